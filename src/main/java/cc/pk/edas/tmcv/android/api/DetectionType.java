package cc.pk.edas.tmcv.android.api;

public enum DetectionType {
	// 眨眼
	BLINK,
	//张嘴
	MOUTH,
	// 摇头
	POS_YAW,
	// 低头
	POS_PITCH,
	//向左摇头
	POS_YAW_LEFT,
	//向右摇头
	POS_YAW_RIGHT
}
