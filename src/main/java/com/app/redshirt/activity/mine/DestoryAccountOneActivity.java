/*
 * First of two account-deletion screens: it sets the title and, on confirm, opens the second step.
 */
package com.app.redshirt.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 注销账户1/2
 */

@ContentView(R.layout.account_destroy1_layout)
public class DestoryAccountOneActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("账户注销");
    }

    @Event(value = {R.id.back_left, R.id.urgent_confirm})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.urgent_confirm:
                intent = new Intent();
                intent.setClass(context, DestoryAccountTwoActivity.class);
                startActivity(intent);
                // Finishing here means Back from the second step leaves the flow instead of
                // returning to this notice.
                finish();
                break;
        }
    }
}
