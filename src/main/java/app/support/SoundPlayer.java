/*
 * Plays short raw-resource voice prompts through one reusable MediaPlayer and maps each liveness
 * action to its prompt. playRawResource resets the player, loads the resource, and starts playback
 * asynchronously once preparation completes.
 */
package app.support;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import cc.pk.edas.tmcv.android.R;

import com.megvii.kas.livenessdetection.Detector;

public class SoundPlayer {
	public Context context;
	public MediaPlayer mediaPlayer;

	public SoundPlayer(Context context) {
		this.context = context;
		this.mediaPlayer = new MediaPlayer();
	}

	/**
	 * 根据动作返回对应的RAW语音资源
	 */
	public int getSoundResId(Detector.c action) {
		// All three yaw variants share one prompt. Any other action gives -1, which makes
		// openRawResourceFd throw in playRawResource, where the exception is only logged.
		switch (action) {
			case BLINK:
				return R.raw.meglive_eye_blink;
			case MOUTH:
				return R.raw.meglive_mouth_open;

			case POS_PITCH:
				return R.raw.meglive_pitch_down;

			case POS_YAW:
			case POS_YAW_LEFT:
			case POS_YAW_RIGHT:
				return R.raw.meglive_yaw;
			default:
				return -1;
		}
	}


	/**
	 * 播放raw资源的语音。
	 */
	public void playRawResource(int rawResId) {
		// The constructor always creates a player, so this only skips playback if the field was
		// set to null elsewhere.
		if (mediaPlayer == null) {
			return;
		}
		// 重置
		mediaPlayer.reset();
		try {
			// 获取指向对应raw资源的AssetFileDescriptor对象
			AssetFileDescriptor sound = context.getResources().openRawResourceFd(rawResId);
			mediaPlayer.setDataSource(sound.getFileDescriptor(), sound.getStartOffset(), sound.getLength());
			sound.close();
			// 设置准备完成监听，准备好后执行start
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					SoundPlayer.this.mediaPlayer.start();
				}
			});
			// 准备工作
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
