package cc.pk.edas.tmcv.android.api;

public enum AuthMode {
	//普通模式
	NORMAL,
	//静默模式
	SIMPLE
}
