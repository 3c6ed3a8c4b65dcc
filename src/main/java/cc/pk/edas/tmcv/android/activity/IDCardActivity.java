/*
 * Displays the ID card photo from the file that AuthHelper returns. Confirming sends that photo,
 * together with the liveness photo from the intent, to the face comparison, then opens
 * CVResultActivity with the comparison's result. launch copies the caller's extras, which must
 * include resultCode, PhotoLiveness and authType. A resultCode other than RESULT_OK closes the
 * screen before any layout is set. handleConfirm is static and reads the activity's fields, so it
 * depends on onCreate having filled them.
 */
package cc.pk.edas.tmcv.android.activity;

import net.jalvovia.ResultListener;
import app.liveness.ui.IdCardClickListener;
import app.liveness.ui.IdCardFinishClickListener;
import app.support.AuthHelper;
import liveness.ui.LoadingDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;

import cc.pk.edas.tmcv.android.R;
import cc.pk.edas.tmcv.android.view.AutoRatioImageview;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Shows the ID card photo that the camera app took; confirming compares it with the live face.
 */
public class IDCardActivity extends Activity {

    public AutoRatioImageview photoView;
    public File photoFile;
    public String photoLiveness; //活体照片
    public String authType = ""; //认证类型
    public LoadingDialog loadingDialog;

    public static void launch(Activity from, Bundle extras) {
        Intent intent = new Intent(from, IDCardActivity.class);
        intent.putExtras(extras);
        from.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // 拍照被取消
        if (extras.getInt("resultCode") != RESULT_OK) {
            // Returning here skips the layout and the click listeners, so nothing can reach
            // handleConfirm with the fields unset.
            finish();
            return;
        }
        setContentView(R.layout.idcard_layout);
        photoLiveness = extras.getString("PhotoLiveness");
        authType = extras.getString("authType");
        // The path is derived from this activity rather than passed in, so the photo must already
        // sit in that same file.
        photoFile = AuthHelper.getLivenessImageFile(this);
        photoView = findViewById(R.id.idcard_photo);
        photoView.setImageBitmap(BitmapFactory.decodeFile(photoFile.getPath()));
        findViewById(R.id.idcard_confirm).setOnClickListener(new IdCardClickListener(this));
        findViewById(R.id.idcard_close).setOnClickListener(new IdCardFinishClickListener(this));
        loadingDialog = new LoadingDialog(this);
    }

    public static void handleConfirm(final IDCardActivity activity) {
        if (AuthHelper.isNetworkAvailable(activity)) {
            String idCardBase64;
            try {
                // The whole file is read into memory and encoded with NO_WRAP, which gives one
                // unbroken Base64 line. If the read fails, its message is shown and nothing is
                // sent.
                idCardBase64 = Base64.encodeToString(Files.readAllBytes(activity.photoFile.toPath()), Base64.NO_WRAP);
            } catch (IOException e) {
                AuthHelper.showToast(activity, e.getMessage());
                return;
            }
            AuthHelper.compareFace(activity.loadingDialog, activity.photoLiveness, idCardBase64, new ResultListener() {
                @Override
                public void onFail(String errorMsg) {
                    AuthHelper.showToast(activity, errorMsg);
                }

                @Override
                public void onSuccess(String msg) {
                    // Only a reply that carries apiResult moves on, and only the nested result
                    // string inside it is forwarded; any other reply leaves this screen as it is.
                    String apiResult = JSONObject.parseObject(msg).getString("apiResult");
                    if (apiResult != null) {
                        Intent intent = new Intent(activity, CVResultActivity.class);
                        intent.putExtra("result", JSONObject.parseObject(apiResult).getString("result"));
                        intent.putExtra("authType", activity.authType);
                        activity.startActivity(intent);
                        // Finishing takes this screen off the back stack, so going back from the
                        // result does not return to the photo.
                        activity.finish();
                    }
                }
            });
        } else {
            AuthHelper.showToast(activity, "");
        }
    }
}
