/*
 * Holds the liveness actions a user must perform, either passed in or picked at random, along with
 * a drawable cache and hint views. The constructor settles the action list and sets actionCount to
 * its size. loadHintDrawables fills drawableCache keyed by drawable resource id.
 * initCurrentActions then copies the first actionCount actions into currentActions.
 */
package app.support;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import cc.pk.edas.tmcv.android.R;
import cc.pk.edas.tmcv.android.api.AuthMode;
import cc.pk.edas.tmcv.android.api.SDKAPI;

import com.megvii.kas.livenessdetection.Detector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class LivenessActions {
	/**
	 * 需要做的动作
	 */
	public ArrayList<Detector.c> actions;
	/**
	 * This is only the number of random picks in NORMAL mode; the constructor overwrites it with
	 * the final list size.
	 */
	public int actionCount = 3;
	public Context context;
	public View rootView;
	public HashMap<Integer, Drawable> drawableCache;
	public View[] hintViews;
	public TextView tipView;
	public String tipMessage;

	/**
	 * 当前检测所需做到动作列表（随机）
	 */
	public ArrayList<Detector.c> currentActions;
	/**
	 * Starts at -1, meaning no action has begun; nothing here advances it.
	 */
	public int currentIndex = -1;

	public LivenessActions(Context context, View rootView, ArrayList<Detector.c> actions) {
		this.context = context;
		this.rootView = rootView;
		drawableCache = new HashMap<Integer, Drawable>();
		this.actions = actions;

		List<Detector.c> allActions = new ArrayList<Detector.c>();
		allActions.add(Detector.c.BLINK);
		allActions.add(Detector.c.MOUTH);
		allActions.add(Detector.c.POS_YAW);
		allActions.add(Detector.c.POS_YAW_LEFT);
		allActions.add(Detector.c.POS_YAW_RIGHT);
		allActions.add(Detector.c.POS_PITCH);

			// 如果外部没有传人动作
			if (this.actions == null) {
				this.actions = new ArrayList<Detector.c>();

				if (SDKAPI.getInstance().getAuthMode() == AuthMode.NORMAL) {
					// 随机从上面的动作列表中找出actionCount个随机动作
					for (int i = 0; i < actionCount; i++) {
						// Each pick is removed from allActions, so the three actions are distinct:
						// six candidates, three picks, three left.
						Detector.c action = allActions.get(new Random().nextInt(allActions.size()));
						this.actions.add(action);
						allActions.remove(action);
					}
					Collections.shuffle(this.actions);
				} else {
					// Any mode other than NORMAL gets a single random action.
					Detector.c action = allActions.get(new Random().nextInt(allActions.size()));
					this.actions.add(action);
				}
			}

			// Example: a caller list of two actions gives 2, NORMAL mode without a list gives 3,
			// and other modes give 1.
			actionCount = this.actions.size();
	}

	/**
	 * 预加载提示用的drawable
	 */
	public void loadHintDrawables() {
		// Keys are the drawable resource ids, so hint code can fetch a decoded drawable by the
		// same id.
		for (int drawableId : new int[]{R.drawable.liveness_head_pitch,
				R.drawable.liveness_head_yaw,
				R.drawable.liveness_mouth_open_closed,
				R.drawable.liveness_eye_open_closed}) {
			Drawable drawable = context.getResources().getDrawable(drawableId);
			drawableCache.put(drawableId, drawable);
		}
	}

	/**
	 * 初始化动作列表
	 */
	public void initCurrentActions() {
		currentActions = new ArrayList<Detector.c>(actionCount);
		for (int i = 0; i < actionCount; i++) {
			// Copies in list order; with actionCount as the constructor left it, the whole list is
			// copied.
			currentActions.add(this.actions.get(i));
		}
	}
}
