/*
 * Handles the result screen's action button. When its text equals the fixed label compared here,
 * the authentication outcome goes as JSON to the SDK's data callback. Otherwise the SDK is
 * initialised again from this activity, and either way the activity then finishes.
 */
package app.liveness.ui;

import android.view.View;

import cc.pk.edas.tmcv.android.activity.CVResultActivity;
import cc.pk.edas.tmcv.android.api.SDKAPI;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public class ResultConfirmClickListener implements View.OnClickListener {
    public final CVResultActivity activity;

    public ResultConfirmClickListener(CVResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if(activity.actionButton.getText().equals("完成认证")){
        Map<String ,String> result = new HashMap<>();
        result.put("auth_key",SDKAPI.getInstance().getAuthKey());
        result.put("per_name",SDKAPI.getInstance().getRName());
        result.put("per_card",SDKAPI.getInstance().getRidcard());
        result.put("authType",activity.authType);
        // auth_result is "03" when authSuccess is true and "02" otherwise.
        result.put("auth_result",activity.authSuccess?"03":"02");
            SDKAPI.getInstance().getDataCallBack().onResult(JSON.toJSONString(result));
        }else{
                SDKAPI.getInstance().initSDK(activity);
        }
        activity.finish();
    }
}
