/*
 * Shows a static registration-success screen. Its back arrow closes the screen and its button
 * opens MainTabActivity.
 */
package com.app.redshirt.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.activity.common.MainTabActivity;

public class RegisterSuccessActivity extends BaseActivity {
    ImageView backImage;
    TextView titleView;
    TextView goOrderButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the annotated screens, it sets the layout and looks up its views by hand after
        // super.onCreate.
        setContentView(R.layout.register_success_layout);
        titleView= (TextView) findViewById(R.id.title);
        titleView.setText("注册成功");
        backImage= (ImageView) findViewById(R.id.back_left);
        goOrderButton= (TextView) findViewById(R.id.go_order);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // No finish() follows startActivity and no intent flags are set, so this screen stays on
        // the back stack beneath the main tabs.
        goOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, MainTabActivity.class);
                startActivity(intent);
            }
        });
    }
}
