/*
 * Builds the result screen from two intent extras. A JSON result, when present, replaces the plain
 * PhotoResult message: code "10000" counts as success, and any other code shows the reply's
 * sub_msg. The outcome sets both the message and the action button's label. Both buttons hand
 * their clicks to listener classes that receive this activity.
 */
package cc.pk.edas.tmcv.android.activity;

import app.liveness.ui.ResultConfirmClickListener;
import app.liveness.ui.ResultSubmitClickListener;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import cc.pk.edas.tmcv.android.R;

import com.alibaba.fastjson.JSONObject;

/**
 * Shows the comparison's result (extra "result", JSON) or why there was none (extra "PhotoResult").
 */
public class CVResultActivity extends Activity {

    public TextView resultText;
    public Button actionButton;
    public Button submitButton;
    public String authType = ""; //认证类型
    public boolean authSuccess;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cv_result_layout);
        authType = getIntent().getStringExtra("authType");
        String message = getIntent().getStringExtra("PhotoResult");
        String result = getIntent().getStringExtra("result");
        // Without result, authSuccess stays false, so the button offers a retry and whatever
        // PhotoResult holds, possibly null, is shown.
        if (result != null) {
            JSONObject jsonObject = JSONObject.parseObject(result);
            authSuccess = "10000".equals(jsonObject.getString("code"));
            message = authSuccess ? "人脸比对成功" : jsonObject.getString("sub_msg");
        }
        resultText = findViewById(R.id.cv_result_text);
        resultText.setText(message);
        actionButton = findViewById(R.id.cv_result_action);
        actionButton.setText(authSuccess ? "完成认证" : "重新认证");
        actionButton.setOnClickListener(new ResultConfirmClickListener(this));
        submitButton = findViewById(R.id.cv_result_submit);
        submitButton.setOnClickListener(new ResultSubmitClickListener(this));
    }
}
