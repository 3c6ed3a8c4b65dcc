/*
 * Runs an action-based liveness check on camera preview frames, then routes the user to a result
 * or photo-comparison screen. onCreate loads a raw model into a Detector, and onResume opens the
 * preferred camera and resets the step and transition flags. onSurfaceTextureAvailable attaches
 * the preview and this activity as the frame callback, so onPreviewFrame can hand frames to the
 * detector. The Detector callbacks implemented here show face or orientation prompts and advance
 * stepIndex through the action list with alternating hint views and sounds; a failure opens
 * LivenessResultActivity, and finishing the last action starts a LivenessResultRunnable thread.
 * queryCardPhoto and uploadPhoto fetch a reference photo, compare it with photoLiveness and open
 * CVResultActivity, or fall back to a system camera capture whose result goes to IDCardActivity.
 */
package cc.pk.edas.tmcv.android.activity;

import net.jalvovia.HttpClient;
import net.jalvovia.ResultListener;
import app.support.AccelerometerMonitor;
import app.support.ActionSoundCompletionListener;
import app.support.ActivityDialog;
import app.support.AuthHelper;
import app.support.CameraHelper;
import app.support.DebugLog;
import app.support.ErrorDialogCallback;
import app.support.LivenessActions;
import app.support.ScreenMetrics;
import app.support.SoundPlayer;
import app.liveness.ui.LivenessResultRunnable;
import app.liveness.ui.LivenessStartTask;
import app.liveness.ui.RevealAnimationListener;
import liveness.ui.LoadingDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b.b.a.a.c;

import cc.pk.edas.tmcv.android.R;
import cc.pk.edas.tmcv.android.api.SDKAPI;
import cc.pk.edas.tmcv.android.view.CircleProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.megvii.kas.livenessdetection.Detector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LivenessActivity extends Activity implements Camera.PreviewCallback, Detector.b_2, TextureView.SurfaceTextureListener {

    /**
     * Created in onCreate, so it posts to the thread that created the activity; the detection
     * start and the countdown updates go through it, and onPause drops any that are still pending.
     */
    public Handler handler;
    public SoundPlayer soundPlayer;
    public ActivityDialog errorDialogHelper;
    public RelativeLayout rootLayout;
    public String rName;
    public String nameExtra;
    // 加速器监听
    public AccelerometerMonitor orientationSensor;
    // 提示信息
    public TextView promptText;
    public LinearLayout bottomTipsLayout;
    // 操作类, 管理动作执行时的界面UI
    public LivenessActions stepViewHelper;
    public RelativeLayout timeoutLayout;
    public TextView timeoutText;
    public CircleProgressBar timeoutProgressBar;
    /**
     * Throttle counter for prompt text: it grows once per detector callback while the phone is
     * upright, and the prompt only changes once it passes 10, after which it resets to 0.
     */
    public int failureCount = 0;
    public CameraHelper cameraHelper;
    public TextureView textureView;
    public String photoLiveness; //活体照片
    public String authType = ""; //认证类型

    /**
     * Makes the slide from the bottom tips to the first action hint run once per resume;
     * showFaceTip sets it and onResume clears it.
     */
    public boolean transitionStarted;

    public c faceQualityChecker;

    // 底层检测器, 检测结果回调至本Activity
    public Detector detector;
    /**
     * Position in stepViewHelper.currentActions; startDetectionRunnable resets it to 0 and each
     * completed action increments it until it equals the list size.
     */
    public int stepIndex = 0;
    /**
     * Set while the preview SurfaceTexture exists, and cleared when it is destroyed.
     */
    public boolean surfaceReady = false;
    /**
     * Created fresh when detection starts in showFaceTip; the failure callback fills it and sends
     * it to the result screen as a string.
     */
    public JSONObject resultJson;

    /**
     * Dismissed in the network callbacks and in onDestroy, each time guarded by isShowing so a
     * dialog that is already closed is left alone.
     */
    public LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liveness_layout);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        orientationSensor = new AccelerometerMonitor(this);
        // ScreenMetrics is static, so the metrics are computed only while any of these values is
        // still zero; later activities reuse them.
        if (ScreenMetrics.contentWidth == 0 || ScreenMetrics.contentHeight==0||ScreenMetrics.screenWidth ==0||ScreenMetrics.screenHeight==0
                || ScreenMetrics.density == 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            ScreenMetrics.density = metrics.density;
            ScreenMetrics.screenWidth =  metrics.widthPixels;
            ScreenMetrics.screenHeight = metrics.heightPixels;
            float dp = metrics.density;
            // Margins are given in dp and converted to pixels by multiplying by density; at
            // density 3 this gives 90 px left and right, 150 px top and 120 px bottom.
            ScreenMetrics.leftMargin = 30.0f * dp;
            ScreenMetrics.rightMargin = ScreenMetrics.leftMargin;
            ScreenMetrics.topMargin = 50.0f * dp;
            ScreenMetrics.bottomMargin = 40.0f * dp;
            // 可见区域尺寸
            ScreenMetrics.contentWidth = ScreenMetrics.screenWidth - ScreenMetrics.leftMargin - ScreenMetrics.rightMargin;
            ScreenMetrics.contentHeight = ScreenMetrics.screenHeight - ScreenMetrics.topMargin - ScreenMetrics.bottomMargin;
        }
        handler = new Handler();
        soundPlayer = new SoundPlayer(this);
        errorDialogHelper = new ActivityDialog(this);
        // 布局文件的根视图
        this.rootLayout = findViewById(R.id.liveness_layout_rootRel);
        // UI操作的辅助类
        stepViewHelper = new LivenessActions(this, rootLayout,SDKAPI.getInstance().getTmpTypes());
        cameraHelper = new CameraHelper();

        promptText = findViewById(R.id.liveness_layout_promptText);   // 显示提示信息
        textureView = findViewById(R.id.liveness_layout_textureview);
        textureView.setSurfaceTextureListener(this);
        bottomTipsLayout = findViewById(R.id.liveness_layout_bottom_tips_head);
        bottomTipsLayout.setVisibility(View.VISIBLE);

        // 计时器
        timeoutLayout = findViewById(R.id.detection_step_timeoutRel);
        timeoutText = findViewById(R.id.detection_step_timeout_garden);
        timeoutProgressBar = findViewById(R.id.detection_step_timeout_progressBar);

        // Exactly two hint views are used, and showStep alternates between them; both start hidden
        // until a face passes the quality checks.
        stepViewHelper.hintViews = new View[2];
        stepViewHelper.hintViews[0] = stepViewHelper.rootView.findViewById(R.id.liveness_layout_first_layout);
        stepViewHelper.hintViews[1] = stepViewHelper.rootView.findViewById(R.id.liveness_layout_second_layout);
        for (View view : stepViewHelper.hintViews)
            view.setVisibility(View.INVISIBLE);

        rName = getIntent().getStringExtra("RName");
        nameExtra = getIntent().getStringExtra("");
        b.b.a.a.a_2 cfg = new b.b.a.a.a_2.a_3().a();
        detector = new Detector(this, cfg);

        // 初始化检测器及相关配置
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The whole model resource is copied into memory 1024 bytes at a time; if reading fails,
        // the exception is printed and whatever bytes were read are still passed on.
        byte[] buffer = new byte[1024];
        int len;
        InputStream is = null;
        try {
            is = getResources().openRawResource(R.raw.livenessmodel);
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A false return only raises an alert dialog, and the activity keeps running.
        boolean ret = detector.a(this, baos.toByteArray(), "");
        if (!ret) {
            errorDialogHelper.showAlert(getString(R.string.meglive_detect_initfailed));
        }
        // Runs LivenessStartTask off the main thread, so onCreate returns without waiting for it.
        new Thread(new LivenessStartTask(this)).start();

        loadingDialog = new LoadingDialog(this, "", R.raw.loading1);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dialogs are dismissed first, then helper references back to this activity and its views
        // are nulled and the drawable cache is cleared, so the helpers keep nothing of this
        // instance.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (detector != null) {
            detector.b();
        }
        AlertDialog dlg = errorDialogHelper.dialog;
        if (dlg != null) {
            dlg.dismiss();
        }
        errorDialogHelper.activity = null;
        stepViewHelper.rootView = null;
        stepViewHelper.context = null;
        if (stepViewHelper.drawableCache != null) {
            stepViewHelper.drawableCache.clear();
        }
        // The sensor listener is unregistered only when both the accelerometer and the manager
        // were obtained; otherwise it was never registered.
        if (null != orientationSensor.accelerometer && null != orientationSensor.sensorManager) {
            orientationSensor.sensorManager.unregisterListener(orientationSensor);
        }
        if (null != orientationSensor.handler) {
            orientationSensor.handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing every pending callback stops a queued startDetectionRunnable or countdown
        // update from running against a released camera.
        handler.removeCallbacksAndMessages(null);
        cameraHelper.releaseCamera();
        soundPlayer.context = null;
        // The player is reset, released and nulled, so showStep must create a new MediaPlayer when
        // it next needs one.
        if (soundPlayer.mediaPlayer != null) {
            soundPlayer.mediaPlayer.reset();
            soundPlayer.mediaPlayer.release();
            soundPlayer.mediaPlayer = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Frame rotation is 360 minus the display orientation, turned another 180 degrees for the
        // back camera; a display orientation of 90 gives 270 on the front camera and 90 on the
        // back.
        int orientation = 360 - cameraHelper.getDisplayOrientation(this);
        if (cameraHelper.cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            orientation -= 180;
        }
        // A frame is built only when all five detector field checks pass; otherwise the preview
        // frame is ignored.
        if (detector.b_4 !=0
                && detector.h != null && detector.r != Detector.c.DONE
                && detector.r != null && !detector.i) {
            b.b.a.a.e.a_2 frame = new b.b.a.a.e.a_2(data, size.width, size.height, orientation, detector.r);

            try {
                detector.f.offer(frame);
            } catch (Exception e) {
                // 帧入队失败时直接丢弃
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Clearing this lets the face-accepted transition in showFaceTip run again after the
        // activity returns to the foreground.
        transitionStarted = false;
        // The front camera is preferred, and the back camera is used only when the device reports
        // no front camera.
        int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        if (CameraHelper.hasFrontCamera()) {
            cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        @SuppressWarnings("deprecation") Camera camera = cameraHelper.openCamera(this, cameraId);
        if (camera != null) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            Camera.Parameters params = cameraHelper.camera.getParameters();
            Camera.Size previewSize = params.getPreviewSize();
            // Preview sizes are landscape, so preview height is matched to screen width and
            // preview width to screen height, and the smaller ratio keeps the aspect. For example,
            // a 1080x2340 screen with a 640x480 preview gives ratios 2.25 and about 3.66, so the
            // view becomes 1080x1440.
            float ratioScaleX = ScreenMetrics.screenWidth * 1.0f / previewSize.height;
            float ratioScaleY = ScreenMetrics.screenHeight * 1.0f / previewSize.width;
            int width = (int) (previewSize.height * Math.min(ratioScaleX, ratioScaleY));
            int height = (int) (previewSize.width * Math.min(ratioScaleX, ratioScaleY));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            textureView.setLayoutParams(layoutParams);
            faceQualityChecker = new c(0.5f, 0.5f);
            // With -1, the next showStep hides hint view 0 and then switches to index 0.
            stepViewHelper.currentIndex = -1;
        } else {
            errorDialogHelper.showAlert(getString(R.string.meglive_camera_initfailed));
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceReady = true;
        // The preview texture is bound before this activity is registered as preview callback, so
        // frames only arrive once the surface exists.
        if (surfaceReady)
            cameraHelper.bindPreviewTexture(textureView.getSurfaceTexture());
        detector.a(this);
        cameraHelper.setPreviewCallback(this);
    }


    public void showFaceTip(List<c.a_2> tips) {
        // A null or empty tip list means the face passed every check; the first time this happens
        // per resume, detection starts.
        if (tips == null || tips.size() == 0) {
            if (!transitionStarted) {
                transitionStarted = true;
                Animation rightIn = AnimationUtils.loadAnimation(this, R.anim.liveness_rightin);
                Animation leftOut = AnimationUtils.loadAnimation(this, R.anim.liveness_leftout);
                bottomTipsLayout.startAnimation(leftOut);
                stepViewHelper.hintViews[0].setVisibility(View.VISIBLE);
                stepViewHelper.hintViews[0].startAnimation(rightIn);
                leftOut.setAnimationListener(new RevealAnimationListener(this));
                // startDetectionRunnable is posted rather than run here, so it executes after this
                // callback returns; resultJson is replaced so results from an earlier attempt are
                // not carried over.
                handler.post(startDetectionRunnable);
                resultJson = new JSONObject();
            }
            return;
        }
        String tip = "";
        // Only the first tip is shown. Three framing problems share the face-not-found text, and a
        // tip outside this chain leaves the text empty.
        c.a_2 tip0 = tips.get(0);
        if (tip0 == c.a_2.FACE_NOT_FOUND || tip0 == c.a_2.FACE_POS_DEVIATED || tip0 == c.a_2.FACE_NONINTEGRITY) {
            tip = getString(R.string.face_not_found);
        } else if (tip0 == c.a_2.FACE_TOO_DARK) {
            tip = getString(R.string.face_too_dark);
        } else if (tip0 == c.a_2.FACE_TOO_BRIGHT) {
            tip = getString(R.string.face_too_bright);
        } else if (tip0 == c.a_2.FACE_TOO_SMALL) {
            tip = getString(R.string.face_too_small);
        } else if (tip0 == c.a_2.FACE_TOO_LARGE) {
            tip = getString(R.string.face_too_large);
        } else if (tip0 == c.a_2.FACE_TOO_BLURRY) {
            tip = getString(R.string.face_too_blurry);
        } else if (tip0 == c.a_2.FACE_OUT_OF_RECT) {
            tip = getString(R.string.face_out_of_rect);
        }

        // The prompt changes only when the counter passes 10, so with steady input it updates at
        // most once every 11 callbacks.
        if (failureCount > 10) {
            failureCount = 0;
            promptText.setText(tip);
        }

    }


    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        surfaceReady = false;
        // By the TextureView contract, returning false means the SurfaceTexture is not released by
        // the view at this point.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void updateCountdown(final long timeout) {
        // The timeout is shown in whole seconds and the progress in tenths of a second; 7500 shows
        // "7" with progress 75. A value of zero or less leaves the display unchanged.
        if (timeout > 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    timeoutText.setText(timeout / 1000 + "");
                    timeoutProgressBar.setProgress((int) (timeout / 100));
                }
            });
        }
    }

    @Override
    public void a(Detector.a_2 error) {
        // The failure is chosen by enum ordinal: ordinals 0, 1 and 2 get specific messages, and
        // any other value keeps the generic failure text.
        int message = R.string.liveness_detection_failed;
        switch (error.ordinal()) {
            case 0:
                message = R.string.liveness_detection_failed_action_blend;
                break;
            case 1:
                message = R.string.liveness_detection_failed_not_video;
                break;
            case 2:
                message = R.string.liveness_detection_failed_timeout;
                break;
            default:
                break;
        }
        String res = getResources().getString(message);
        resultJson.put("result", res);
        // The string resource id itself is stored as resultcode, next to the resolved text.
        resultJson.put("resultcode", message);

        // The delta and images extras are sent as null; this activity finishes after starting the
        // result screen.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("RName", rName);
        bundle.putString("", nameExtra);
        bundle.putString("result", resultJson.toString());
        bundle.putString("delta", null);
        bundle.putSerializable("images", null);
        intent.setClass(LivenessActivity.this, LivenessResultActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    public Detector.c a(b.b.a.a.b_2 result) {
        // Resetting the player stops any instruction sound still playing before the next step
        // begins.
        MediaPlayer mediaPlayer = soundPlayer.mediaPlayer;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        // With three actions, completing the first gives stepIndex 1 and shows action 1;
        // completing the third gives 3, which equals the size, so the result thread starts
        // instead.
        stepIndex++;
        if (stepIndex == stepViewHelper.currentActions.size()) {
			new Thread(new LivenessResultRunnable(this)).start();
        } else {
            showStep(stepViewHelper.currentActions.get(stepIndex), 10);
        }

        // The detector receives the action that is now current, or DONE once the list is used up.
        return stepIndex < stepViewHelper.currentActions.size() ? stepViewHelper.currentActions.get(stepIndex) : Detector.c.DONE;
    }

    @Override
    public void a(long timeout, b.b.a.a.b_2 result) {

        // Face feedback and the countdown only run while the Y acceleration reading is at least 8;
        // below that, only an orientation prompt is shown.
        boolean isPass = orientationSensor.accelerationY >= 8;

        if (isPass) {
            failureCount++;
            if (result == null || result.a == null) {
                showFaceTip(faceQualityChecker.a(result));
            } else {
                b.b.a.a.d.b_2 faceInfo = result.a;
                // The checks are ordered: o or p above 0.5 takes priority over q, and the size-tip
                // and quality-tip path runs only when neither applies.
                if (faceInfo.o > 0.5 || faceInfo.p > 0.5) {
                    if (failureCount > 10) {
                        failureCount = 0;
                        promptText.setText(R.string.meglive_keep_eyes_open);
                    }
                } else if (faceInfo.q > 0.5) {
                    if (failureCount > 10) {
                        failureCount = 0;
                        promptText.setText(R.string.meglive_keep_mouth_open);
                    }
                } else {
                    boolean isFaceTooLarge = faceInfo.s;
                    // The step label is swapped to the face-too-large text and back to tipMessage,
                    // and the current text is compared first so it is only rewritten on a change;
                    // steps without a name skip this.
                    if (stepViewHelper.tipMessage != null && stepViewHelper.tipView != null) {
                        if (isFaceTooLarge && !(stepViewHelper.tipView.getText().toString()).equals(stepViewHelper.context.getString(R.string.face_too_large))) {
                            stepViewHelper.tipView.setText(R.string.face_too_large);
                        } else if (!isFaceTooLarge && (stepViewHelper.tipView.getText().toString()).equals(stepViewHelper.context.getString(R.string.face_too_large))) {
                            stepViewHelper.tipView.setText(stepViewHelper.tipMessage);
                        }
                    }
                    showFaceTip(faceQualityChecker.a(result));
                }
            }
            // The countdown is refreshed on every upright callback, whichever prompt branch ran.
            updateCountdown(timeout);

        } else {
            // When the phone is not upright, the prompt is set directly on every call, with no
            // throttling.
            if (orientationSensor.accelerationY == 0 && Build.MANUFACTURER.equals("")) {
                promptText.setText(R.string.meglive_getpermission_motion);
            } else {
                promptText.setText(R.string.meglive_phone_vertical);
            }
        }

    }

    public void showStep(Detector.c actionType, long delayDuration) {
        Animation rightIn = AnimationUtils.loadAnimation(stepViewHelper.context, R.anim.liveness_rightin);
        Animation leftOut = AnimationUtils.loadAnimation(stepViewHelper.context, R.anim.liveness_leftout);
        int drawableId = -1;
        // The view leaving the screen is the current one, or view 0 on the first step after a
        // resume.
        if (stepViewHelper.currentIndex != -1) {
            stepViewHelper.hintViews[stepViewHelper.currentIndex].setVisibility(View.INVISIBLE);
            stepViewHelper.hintViews[stepViewHelper.currentIndex].setAnimation(leftOut);
        } else {
            stepViewHelper.hintViews[0].setVisibility(View.INVISIBLE);
            stepViewHelper.hintViews[0].startAnimation(leftOut);
        }
        // 在两个提示视图之间切换
        int previousIndex = stepViewHelper.currentIndex;
        // Index -1 or 1 goes to 0 and index 0 goes to 1, so the sequence from a resume is -1, 0,
        // 1, 0 and so on.
        stepViewHelper.currentIndex = previousIndex == -1 || previousIndex != 0 ? 0 : 1;
        View stepView = stepViewHelper.hintViews[stepViewHelper.currentIndex];
        ImageView stepImage = stepView.findViewById(R.id.detection_step_image);
        // 按动作类型的序号选择动画
        switch (actionType.ordinal()) {
            case 1:
                drawableId = R.drawable.liveness_eye_open_closed;
                break;
            case 2:
                drawableId = R.drawable.liveness_mouth_open_closed;
                break;
            case 3:
            case 5:
            case 6:
                drawableId = R.drawable.liveness_head_yaw;
                break;
            case 4:
            case 8:
            case 9:
                drawableId = R.drawable.liveness_head_pitch;
                break;
            default:
                break;
        }
        // Drawables are cached by resource id, so repeated steps reuse one instance instead of
        // reloading it.
        Drawable drawable = stepViewHelper.drawableCache.get(drawableId);
        if (drawable == null) {
            drawable = stepViewHelper.context.getResources().getDrawable(drawableId);
            stepViewHelper.drawableCache.put(drawableId, drawable);
        }
        stepImage.setImageDrawable(drawable);
        ((AnimationDrawable) stepImage.getDrawable()).start();
        stepViewHelper.tipView = stepView.findViewById(R.id.detection_step_name);
        String stepName = null;
        // Names exist only for ordinals 1 to 6; ordinals 8 and 9 leave stepName null, so
        // tipMessage is null for those steps.
        switch (actionType.ordinal()) {
            case 1:
                stepName = stepViewHelper.context.getString(R.string.meglive_eye_open_closed);
                break;
            case 2:
                stepName = stepViewHelper.context.getString(R.string.meglive_mouth_open_closed);
                break;
            case 3:
                stepName = stepViewHelper.context.getString(R.string.meglive_yaw);
                break;
            case 4:
                stepName = stepViewHelper.context.getString(R.string.meglive_pitch);
                break;
            case 5:
                stepName = stepViewHelper.context.getString(R.string.meglive_pos_yaw_left);
                break;
            case 6:
                stepName = stepViewHelper.context.getString(R.string.meglive_pos_yaw_right);
                break;
            default:
                break;
        }
        stepViewHelper.tipMessage = stepName;
        stepViewHelper.tipView.setText(stepViewHelper.tipMessage);
        stepViewHelper.hintViews[stepViewHelper.currentIndex].setVisibility(View.VISIBLE);
        stepViewHelper.hintViews[stepViewHelper.currentIndex].startAnimation(rightIn);
        // The first step plays the action's own sound. Later steps play the well-done sound, and
        // an ActionSoundCompletionListener for this action is attached to the player's completion
        // event.
        if (stepIndex == 0) {
            soundPlayer.playRawResource(soundPlayer.getSoundResId(actionType));
        } else {
            soundPlayer.playRawResource(R.raw.meglive_well_done);
            MediaPlayer mediaPlayer = soundPlayer.mediaPlayer;
            // A new player is created only if onPause has released the old one, so the completion
            // listener always has a player to attach to.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                soundPlayer.mediaPlayer = mediaPlayer;
            }
            ActionSoundCompletionListener listener = new ActionSoundCompletionListener(
                    soundPlayer, actionType);
            mediaPlayer.setOnCompletionListener(listener);
        }
    }

    public Runnable startDetectionRunnable = new Runnable() {
        public void run() {
            // Actions are set up and the detector is started only when a camera is open; stepIndex
            // is reset first so the following showStep takes the first-step sound branch.
            if (cameraHelper.camera != null) {
                stepViewHelper.initCurrentActions();
                stepIndex = 0;
                detector.c();
                detector.a(stepViewHelper.currentActions.get(stepIndex));
            }
            // The first hint is shown whenever an action list exists, even if the camera check
            // above failed.
            if (stepViewHelper.currentActions != null) {
                showStep(stepViewHelper.currentActions.get(0), 10);
            }

        }
    };

    /**
     * Static entry used by the error dialog's positive button to open the system camera again.
     */
    public static void restartCapture(LivenessActivity activity) {
        activity.launchPhotoCapture();
    }

    /**
     * The dialog cannot be cancelled, so the user must either retake a photo or finish this
     * activity.
     */
    public final void showErrorDialog(String msg) {
        new AlertDialog.Builder(this).setTitle("").setMessage(msg)
                .setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restartCapture(LivenessActivity.this);
                    }
                })
                .setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LivenessActivity.this.finish();
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
    }

    /**
     * Nothing is sent when the network is unavailable; only a toast appears. The response is
     * handled by the listener built here.
     */
    public final void queryCardPhoto() {
        if (AuthHelper.isNetworkAvailable(LivenessActivity.this)) {
            ResultListener queryResultListener = new ResultListener() {
                @Override
                public void onFail(final String errorMsg) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    showErrorDialog("当前人员未找到社保照片，需上传身份证正面照片");
                }

                @Override
                public void onSuccess(String msg) {
                    // The response is nested: apiResult is a JSON string whose result field is
                    // itself a JSON string, so it is parsed twice.
                    JSONObject mResult = JSONObject.parseObject(msg);
                    String apiResult = mResult.getString("apiResult");
                    if (apiResult != null) {
                        JSONObject apiResultJson = JSONObject.parseObject(apiResult);
                        JSONObject jsonObject = JSONObject.parseObject(apiResultJson.getString("result"));
                        // authType is read only when the code is "10000"; on other codes it keeps
                        // its earlier value.
                        if (jsonObject.getString("code").equals("10000")) {
                            String photoHex = jsonObject.getString("photoHex");
                            authType = jsonObject.getString("authType");
                            if (photoHex != null) {
                                // The loading dialog stays open here, because uploadPhoto
                                // dismisses it when the comparison finishes.
                                uploadPhoto(photoLiveness, photoHex);
                            } else {
                                if (loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                // Process "01" goes straight to the result screen, and "02" offers
                                // a photo retake; any other process value leaves the user on this
                                // screen with the dialog dismissed.
                                if (SDKAPI.getInstance().getProcess().equals("01")) {
                                    Intent intent = new Intent(LivenessActivity.this, CVResultActivity.class);
                                    intent.putExtra("PhotoResult", "未获取到人社照片");
                                    intent.putExtra("authType", authType);
                                    startActivity(intent);
                                    finish();
                                } else if (SDKAPI.getInstance().getProcess().equals("02")) {
                                    showErrorDialog("当前人员未找到社保照片，需上传身份证正面照片");
                                }
                            }
                        } else {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // sub_msg is logged and, in process "01", shown as the photo result.
                            String subMsg = jsonObject.getString("sub_msg");
                            DebugLog.logDebug(subMsg);
                            if (SDKAPI.getInstance().getProcess().equals("01")) {
                                Intent intent = new Intent(LivenessActivity.this, CVResultActivity.class);
                                intent.putExtra("PhotoResult", subMsg);
                                intent.putExtra("authType", authType);
                                startActivity(intent);
                                finish();
                            } else if (SDKAPI.getInstance().getProcess().equals("02")) {
                                showErrorDialog("当前人员未找到社保照片，需上传身份证正面照片");
                            }
                        }
                    } else {
                        // A response without apiResult is handled the same way as a failed
                        // request.
                        onFail(msg);
                    }
                }
            };
            // The outer form carries app credentials and the method name, and the person's fields
            // travel as a JSON string in bizContent.
            Map<String, String> params = new HashMap<>();
            params.put("appId", SDKAPI.getInstance().getAppId());
            params.put("appAuthToken", SDKAPI.getInstance().getAppAuthToken());
            params.put("method", "tmcv.cert.cardphoto.query");
            params.put("version", "1.0");
            params.put("httpMethod", "post");
            Map<String, Object> bizContent = new HashMap<>();
            bizContent.put("authKey", SDKAPI.getInstance().getAuthKey());
            bizContent.put("perCard", SDKAPI.getInstance().getRidcard());
            bizContent.put("perName", SDKAPI.getInstance().getRName());
            params.put("bizContent", JSON.toJSONString(bizContent));
            HttpClient.getInstance().postForm("https://auth-service.example/admin/sdk/index/", params,
                    new ErrorDialogCallback(null, queryResultListener));
        } else {
            AuthHelper.showToast(LivenessActivity.this, "");
        }
    }

    /**
     * Compares the liveness photo with the given reference photo, passed as personPhoto; on
     * success the loading dialog is dismissed and the result is forwarded.
     */
    public final void uploadPhoto(final String photoLiveness, final String personPhoto) {
        if (AuthHelper.isNetworkAvailable(LivenessActivity.this)) {
            AuthHelper.compareFace(null, photoLiveness, personPhoto, new ResultListener() {
                @Override
                public void onFail(final String errorMsg) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // On failure, the activity stays open and the error text is shown as a toast.
                    AuthHelper.showToast(LivenessActivity.this, errorMsg);
                }

                @Override
                public void onSuccess(String msg) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    JSONObject mResult = JSONObject.parseObject(msg);
                    String apiResult = mResult.getString("apiResult");
                    // When apiResult is missing, the dialog is already dismissed and no result
                    // screen opens.
                    if (apiResult != null) {
                        JSONObject apiResultJson = JSONObject.parseObject(apiResult);
                        String result = apiResultJson.getString("result");
                        Intent intent = new Intent(LivenessActivity.this, CVResultActivity.class);
                        intent.putExtra("result", result);
                        intent.putExtra("authType", authType);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        } else {
            AuthHelper.showToast(LivenessActivity.this, "");
        }
    }


    /**
     * Asks the system camera app to write its picture to the file that AuthHelper returns, passed
     * as a file URI.
     */
    public final void launchPhotoCapture() {
        Intent cameraIntent = new Intent();
        cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(AuthHelper.getLivenessImageFile(this)));
        // The same request code is checked in onActivityResult.
        int requestCode = 10;
        startActivityForResult(cameraIntent, requestCode);
    }

    @Override
    public void onActivityResult(final int requestCode,final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For this request, IDCardActivity is launched and this activity finishes, whether the
        // capture was confirmed or cancelled; other request codes are ignored here.
        if (requestCode == 10) {
            Bundle bundle = new Bundle();
            bundle.putString("PhotoLiveness", photoLiveness); //活体照片
            bundle.putString("authType", authType); // 认证类型
            // The raw resultCode is forwarded so the next screen can tell whether a photo was
            // taken.
            bundle.putInt("resultCode", resultCode);
            IDCardActivity.launch(LivenessActivity.this, bundle);
            finish();
        }
    }

}
