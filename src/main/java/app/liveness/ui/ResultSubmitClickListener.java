/*
 * Sends the authentication outcome to the SDK's data callback as one JSON string, then finishes
 * the result activity, without checking any button label.
 */
package app.liveness.ui;

import android.view.View;

import cc.pk.edas.tmcv.android.activity.CVResultActivity;
import cc.pk.edas.tmcv.android.api.SDKAPI;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public class ResultSubmitClickListener implements View.OnClickListener {
    public final CVResultActivity activity;

    public ResultSubmitClickListener(CVResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // auth_key, per_name and per_card come from the SDK and authType from the activity;
        // auth_result is "03" on success, else "02".
        Map<String ,String> result = new HashMap<>();
        result.put("auth_key",SDKAPI.getInstance().getAuthKey());
        result.put("per_name",SDKAPI.getInstance().getRName());
        result.put("per_card",SDKAPI.getInstance().getRidcard());
        result.put("authType",activity.authType);
        result.put("auth_result",activity.authSuccess?"03":"02");
        SDKAPI.getInstance().getDataCallBack().onResult(JSON.toJSONString(result));
        activity.finish();
    }
}
