/*
 * Chooses the first real screen by whether a login token is saved: any non-empty value counts as
 * logged in, and the server is not asked whether it is still valid.
 */
package com.app.redshirt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.app.redshirt.activity.common.MainTabActivity;
import com.app.redshirt.activity.user.PasswordLoginActivity;
import com.app.redshirt.utils.SharedPreferencesUtils;
import com.app.redshirt.utils.StringUtils;

/**
 * Launcher, also opened from a push notification while the app is in the background. With a
 * saved token it opens the main tabs, otherwise password login, and then closes.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String token = SharedPreferencesUtils.getSharedPreferences("token", this);
        Intent intent = new Intent();
        if (StringUtils.isNotEmpty(token)) {
            intent.setClass(this, MainTabActivity.class);
        } else {
            intent.setClass(this, PasswordLoginActivity.class);
        }
        startActivity(intent);
        // Finishing removes the launcher from the back stack, so Back on the next screen leaves
        // the app instead of coming back here.
        finish();
    }
}
