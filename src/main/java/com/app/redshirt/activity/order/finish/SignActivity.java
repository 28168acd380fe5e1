/*
 * Captures a handwritten signature, writes it as a PNG file and forwards the received intent to
 * SignEndActivity with the file path added under "path". The intent object from the previous
 * screen is reused, so every extra already on it (order fields, finish and exception answers,
 * labels) reaches the confirmation screen unchanged. Clear resets the pad. Save is refused until
 * the pad reports a touch.
 */
package com.app.redshirt.activity.order.finish;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.utils.DateUtils;
import com.app.redshirt.views.SignatureView;

import java.io.IOException;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 签字
 */
@ContentView(R.layout.sign_layout)
public class SignActivity extends BaseActivity {

    @ViewInject(R.id.title)
    TextView titleView;
    @ViewInject(R.id.sign)
    SignatureView signView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView.setText("签字");

        // Kept in the inherited field so the save branch can redirect this same intent, with all
        // earlier extras, to SignEndActivity.
        intent = getIntent();

    }

    @Event({R.id.back_left, R.id.clear, R.id.save})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.clear:
                signView.clear();
                break;
            case R.id.save:
                if (signView.getTouched()) {
                    String signName = "sign_" +  DateUtils.getTimestamp() +".png";
                    // The file sits directly in the external storage root, named from
                    // DateUtils.getTimestamp(); this absolute path is what SignEndActivity later
                    // displays and uploads.
                    String signPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + signName;
                    try {
                        // The screen moves on and closes only after the file is written; on
                        // IOException it stays open so the user can try again.
                        signView.save(signPath, true, 10);
                        intent.setClass(context, SignEndActivity.class);
                        intent.putExtra("path", signPath);
                        startActivity(intent);
                        finish();
                    } catch (IOException e) {
                        Toast.makeText(baseContext, "签名保存失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(baseContext, "请先签名", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
