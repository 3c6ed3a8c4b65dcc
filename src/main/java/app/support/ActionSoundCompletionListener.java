/*
 * Once a MediaPlayer finishes its clip, plays the owning SoundPlayer's prompt for one liveness
 * action, then detaches itself so it fires once.
 */
package app.support;

import android.media.MediaPlayer;

import com.megvii.kas.livenessdetection.Detector;

public class ActionSoundCompletionListener implements MediaPlayer.OnCompletionListener {
	public final SoundPlayer owner;
	public final Detector.c action;

	public ActionSoundCompletionListener(SoundPlayer owner, Detector.c action) {
		this.owner = owner;
		this.action = action;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// 播放动作指引提示音
		owner.playRawResource(owner.getSoundResId(action));
		// Cleared so later clips played through this player do not retrigger the action prompt.
		owner.mediaPlayer.setOnCompletionListener(null);
	}
}
