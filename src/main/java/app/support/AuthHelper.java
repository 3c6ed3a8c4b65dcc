/*
 * Static helpers for the liveness flow: a fixed path for the saved face image, toasts, a network
 * check and two calls to the SDK endpoint. Both calls build the same form envelope of appId,
 * appAuthToken, method, version and httpMethod. The call's own fields go into it as a bizContent
 * JSON string, and the form is posted through the shared HttpClient. compareFace reports through
 * the given dialog and listener, while uploadAuthLog discards the outcome.
 */
package app.support;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import cc.pk.edas.tmcv.android.api.SDKAPI;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.jalvovia.HttpClient;
import net.jalvovia.ResultListener;

/**
 * Auth Helper
 *
 */
public class AuthHelper {
    /**
     * Gets the face image file.
     *
     * @param context
     *            the context
     * @return the face image file
     */
    public static File getLivenessImageFile(Context context) {
        // The file name is always the same, so a new image replaces the previous one. Null is
        // returned if external storage is unavailable or the directory cannot be created.
        File dir = context.getExternalFilesDir("livenessDemo_campareimage");
        if (dir == null) {
            return null;
        }
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }
        // Only a path such as <dir>/IMG_ID.jpg is built here, and the file itself exists only once
        // something writes the image to it.
        File file = new File(dir.getPath() + File.separator + "IMG_ID"
                + ".jpg");
        return file;
    }

    public static void showToast(Context context, String message) {
        // A null context is ignored silently instead of throwing.
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The dialog is shown when the request starts and dismissed before the listener gets the
     * response text or failure message. Both images are passed as Base64 text.
     */
    public static void compareFace(Dialog dialog,String imageBestBase64, String imageIdcardBase64,ResultListener listener) {
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("appId", SDKAPI.getInstance().getAppId());
        mapParams.put("appAuthToken", SDKAPI.getInstance().getAppAuthToken());
        mapParams.put("method", "tmcv.compare.face.comparison");
        mapParams.put("version", "1.0");
        mapParams.put("httpMethod", "post");
        Map<String, Object> bizContentParams = new HashMap<>();
        bizContentParams.put("imageBestBase64", imageBestBase64);
        bizContentParams.put("imageIdcardBase64", imageIdcardBase64);
        bizContentParams.put("authKey", SDKAPI.getInstance().getAuthKey());
        mapParams.put("bizContent", JSON.toJSONString(bizContentParams));
        HttpClient.getInstance().postForm("https://sdk-api.example/admin/sdk/index/", mapParams, new DialogCallback(dialog,listener));
    }
    /**
     * Fire-and-forget log call, because NoOpCallback drops the response and any error.
     */
    public static void uploadAuthLog(String auth_result,String msg) {
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("appId", SDKAPI.getInstance().getAppId());
        mapParams.put("appAuthToken", SDKAPI.getInstance().getAppAuthToken());
        mapParams.put("method", "tmcv.live.auth.log");
        mapParams.put("version", "1.0");
        mapParams.put("httpMethod", "post");
        Map<String, Object> bizContentParams = new HashMap<>();
        bizContentParams.put("authResult", auth_result);
        bizContentParams.put("authKey", SDKAPI.getInstance().getAuthKey());
        // failReason is sent only for result "02"; for any other result msg is ignored.
        if(auth_result.equals("02")) {
            bizContentParams.put("failReason", msg);
        }
        mapParams.put("bizContent", JSON.toJSONString(bizContentParams));
        HttpClient.getInstance().postForm("https://sdk-api.example/admin/sdk/index/", mapParams, new NoOpCallback());
    }
    public static boolean isNetworkAvailable(Context con) {
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // unavailable.
        NetworkInfo info = ((ConnectivityManager) con
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }
}
