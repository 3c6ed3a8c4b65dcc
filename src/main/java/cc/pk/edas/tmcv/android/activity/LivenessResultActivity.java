/*
 * Shows why the liveness check failed and offers a retry. The reason is the nested result field of
 * the JSON in the extra result, which must be present. Retrying reopens LivenessActivity, passing
 * on the same RName and the other forwarded extra.
 */
package cc.pk.edas.tmcv.android.activity;

import app.support.AuthHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cc.pk.edas.tmcv.android.R;

import com.alibaba.fastjson.JSONObject;

/**
 * Shown when the liveness check fails: the reason, reported once, and a button to try again.
 */
public class LivenessResultActivity extends Activity {

    public TextView resultText;
    public Button retryButton;
    public String rName;
    public String nameExtra;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liveness_result_layout);
        rName = getIntent().getStringExtra("RName");
        nameExtra = getIntent().getStringExtra("");
        String reason = JSONObject.parseObject(getIntent().getStringExtra("result")).getString("result");
        resultText = findViewById(R.id.liveness_result_text);
        resultText.setText(reason);
        // The log is uploaded only on a fresh start: a re-creation, for example after rotation,
        // passes a saved state and skips it, so each failure is reported once.
        if (savedInstanceState == null) {
            AuthHelper.uploadAuthLog("02", reason);
        }
        retryButton = findViewById(R.id.liveness_result_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LivenessResultActivity.this, LivenessActivity.class);
                intent.putExtra("RName", rName);
                intent.putExtra("", nameExtra);
                startActivity(intent);
                // Finishing before the new attempt keeps repeated retries from piling up result
                // screens.
                finish();
            }
        });
    }
}
