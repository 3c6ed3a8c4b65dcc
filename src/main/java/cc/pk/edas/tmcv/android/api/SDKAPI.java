/*
 * Holds one liveness-check session in a lazily created singleton and drives its start-up.
 * startTMCV checks the caller's mode, detection list, credentials, person data and callback,
 * stores them, then makes sure the camera permission is granted; onRequestPermissionsResult
 * resumes the same path after a permission prompt. initSDK posts an init request built from the
 * stored fields and, on a success code, saves the returned authKey and process and opens
 * LivenessActivity. Rejected input, a missing network, a denied permission and an error code are
 * each shown as a toast rather than passed to the callback.
 */
package cc.pk.edas.tmcv.android.api;

import net.jalvovia.ResultListener;
import net.jalvovia.HttpClient;
import app.support.AuthHelper;
import app.support.ProgressDialogCallback;
import app.support.DebugLog;
import liveness.ui.LoadingDialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cc.pk.edas.tmcv.android.activity.LivenessActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.megvii.kas.livenessdetection.Detector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SDKAPI{
	//默认参数设置
	public String AppId = "", AppAuthToken = "", RName = "", Ridcard = "", authKey = "", process = "";
	public AuthMode authMode;
	public DataCallBack dataCallBack;
	/**
	 * Detector action types converted from the caller's DetectionType list; left unchanged when
	 * startTMCV receives a null list, so an earlier session's list can remain.
	 */
	public ArrayList<Detector.c> tmpTypes;
	public static SDKAPI instance;
	/**
	 * Request code passed to requestPermissions for the camera prompt and matched again in
	 * onRequestPermissionsResult.
	 */
	public static final int EXTERNAL_STORAGE_REQ_CAMERA_CODE = 10;

	/**
	 * Double-checked creation: the outer null test skips locking once the instance exists, and the
	 * inner one stops two threads that both saw null from each creating an instance.
	 */
	public static SDKAPI getInstance() {
		if (instance == null) {
			synchronized (SDKAPI.class) {
				if (instance == null) {
					instance = new SDKAPI();
				}
			}
		}
		return instance;
	}

	/**
	 * Stores the mode and maps each DetectionType onto the Detector action of the same name,
	 * keeping list order and duplicates; a null list keeps the previous tmpTypes.
	 */
	private void setAuthMode(AuthMode authMode, ArrayList<DetectionType> list) {
		this.authMode = authMode;
		if (list != null) {
			tmpTypes = new ArrayList<>();
			for (int i = 0; i < list.size(); i++) {
				switch (list.get(i)) {
					case BLINK:
						tmpTypes.add(Detector.c.BLINK);
						break;
					case MOUTH:
						tmpTypes.add(Detector.c.MOUTH);
						break;
					case POS_YAW:
						tmpTypes.add(Detector.c.POS_YAW);
						break;
					case POS_PITCH:
						tmpTypes.add(Detector.c.POS_PITCH);
						break;
					case POS_YAW_LEFT:
						tmpTypes.add(Detector.c.POS_YAW_LEFT);
						break;
					case POS_YAW_RIGHT:
						tmpTypes.add(Detector.c.POS_YAW_RIGHT);
						break;
				}
			}
		}
	}

	private void setTmpTypes(ArrayList<DetectionType> list) {
		tmpTypes = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			switch (list.get(i)) {
				case BLINK:
					tmpTypes.add(Detector.c.BLINK);
					break;
				case MOUTH:
					tmpTypes.add(Detector.c.MOUTH);
					break;
				case POS_YAW:
					tmpTypes.add(Detector.c.POS_YAW);
					break;
				case POS_PITCH:
					tmpTypes.add(Detector.c.POS_PITCH);
					break;
				case POS_YAW_LEFT:
					tmpTypes.add(Detector.c.POS_YAW_LEFT);
					break;
				case POS_YAW_RIGHT:
					tmpTypes.add(Detector.c.POS_YAW_RIGHT);
					break;
			}
		}
	}

	public String getAppAuthToken() {
		return AppAuthToken;
	}

	public String getAppId() {
		return AppId;
	}

	public String getAuthKey() {
		return authKey;
	}

	public AuthMode getAuthMode() {
		return authMode;
	}

	public DataCallBack getDataCallBack() {
		return dataCallBack;
	}

	public String getProcess() {
		return process;
	}

	public String getRName() {
		return RName;
	}

	public String getRidcard() {
		return Ridcard;
	}

	public ArrayList<Detector.c> getTmpTypes() {
		return tmpTypes;
	}


	/**
	 * Sets the static DebugLog flag rather than a field of this object.
	 */
	public void isDebug(boolean isDebug){
		DebugLog.debugEnabled = isDebug;
	}

	public void initSDK(final Context context) {
		// With no network the request is never sent and only a toast is shown.
		if (AuthHelper.isNetworkAvailable(context)) {
			final LoadingDialog loadingDialog = new LoadingDialog(context);
			ResultListener resultListener = new ResultListener() {

				public void onFail(String result) {
					AuthHelper.showToast(context, result);
				}

				public void onSuccess(String str) {
					// The response nests JSON inside strings: the body's apiResult field is itself
					// JSON text, and its result field is parsed a third time; a body without
					// apiResult is ignored.
					String apiResult = JSONObject.parseObject(str).getString("apiResult");
					if (apiResult != null) {
						JSONObject result = JSONObject.parseObject(JSONObject.parseObject(apiResult).getString("result"));
						// Only code 10000 counts as success; authKey and process are stored first
						// so they are already set when LivenessActivity starts.
						if (result.getString("code").equals("10000")) {
							authKey = result.getString("authKey");
							process = result.getString("process");
							context.startActivity(new Intent(context, LivenessActivity.class));
						} else {
							String sub_msg = result.getString("sub_msg");
							AuthHelper.showToast(context, sub_msg);
						}
					}
				}
			};
			Map<String, String> params = new HashMap<>();
			//数据
			params.put("appId", SDKAPI.getInstance().getAppId());
			params.put("appAuthToken", SDKAPI.getInstance().getAppAuthToken());
			params.put("method", "tmcv.auth.sdk.init");
			params.put("version", "1.0");
			params.put("httpMethod", "post");
			Map<String, String> biz_content = new HashMap<>();
			biz_content.put("authSource", "02");
			biz_content.put("perCard", SDKAPI.getInstance().getRidcard());
			biz_content.put("perName", SDKAPI.getInstance().getRName());
			params.put("bizContent", JSON.toJSONString(biz_content));
			HttpClient.getInstance().postForm("https://api.example/admin/sdk/index/", params, new ProgressDialogCallback(loadingDialog, resultListener));
		} else {
			AuthHelper.showToast(context, "");
		}
	}

	/********************
	 * 识别类别
	 * @param list
	 * 普通模式最少3种，静默模式可以单个
	 * 必须参数：
	 * DetectionType
	 * BLINK       眨眼
	 * MOUTH       张嘴
	 * POS_YAW     摇头
	 * POS_PITCH   点头
	 * AppId
	 * AppAuthToken
	 * RName
	 * Ridcard
	 * ********************/
	public void startTMCV(Activity context, AuthMode authMode, ArrayList<DetectionType> list, String AppId, String AppAuthToken, String RName, String Ridcard, DataCallBack sdkCallBack) {
		// Runs before validation, so authMode and tmpTypes are replaced even when a check below
		// rejects the call.
		setAuthMode(authMode, list);
		// Checks run in order; the first failure shows a toast and ends the call without storing
		// the credentials or the callback.
		if (authMode == null) {
			AuthHelper.showToast(context, "");
		} else if (TextUtils.isEmpty(AppId)) {
			AuthHelper.showToast(context, "");
		} else if (TextUtils.isEmpty(AppAuthToken)) {
			AuthHelper.showToast(context, "");
		} else if (TextUtils.isEmpty(RName)) {
			AuthHelper.showToast(context, "");
		} else if (TextUtils.isEmpty(Ridcard)) {
			AuthHelper.showToast(context, "");
		} else if (sdkCallBack == null) {
			AuthHelper.showToast(context, "");
		} else if (authMode == AuthMode.NORMAL && tmpTypes != null && tmpTypes.size() < 3) {
			AuthHelper.showToast(context, "");
		} else {
			this.AppId = AppId;
			this.AppAuthToken = AppAuthToken;
			this.RName = RName;
			this.Ridcard = Ridcard;
			dataCallBack = sdkCallBack;
			// Runtime permissions exist from API 23 on; on earlier versions the install-time grant
			// lets initSDK run at once.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
					initSDK(context);
				} else {
					// initSDK then runs only once the grant reaches onRequestPermissionsResult.
					ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA}, EXTERNAL_STORAGE_REQ_CAMERA_CODE);
				}
			} else {
				initSDK(context);
			}
		}
	}

	public void onRequestPermissionsResult(Context context, int requestCode, int[] grantResults) {
		// Other request codes are ignored, so the host activity's other permission prompts are
		// left alone.
		if (requestCode == EXTERNAL_STORAGE_REQ_CAMERA_CODE) {
			// An empty result array, which Android delivers when the prompt is cancelled, counts
			// as a denial.
			if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				AuthHelper.showToast(context, "");
			} else {
				initSDK(context);
			}
		}
	}
}
