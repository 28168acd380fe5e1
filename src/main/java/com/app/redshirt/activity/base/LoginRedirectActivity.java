/*
 * Sends the user to the password login screen when the token inherited from BaseActivity is empty.
 * The check runs in onCreate after BaseActivity's own setup, and the redirect does not finish this
 * activity, so it stays on the back stack behind the login screen.
 */
package com.app.redshirt.activity.base;

import android.content.Intent;
import android.os.Bundle;

import com.app.redshirt.activity.BaseActivity;
import com.app.redshirt.activity.user.PasswordLoginActivity;
import com.app.redshirt.utils.StringUtils;

public class LoginRedirectActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (StringUtils.isEmpty(token)) {
            launchLogin();
        }
    }

    private void launchLogin() {
        Intent intent = new Intent();
        intent.putExtra("form", "login");
        intent.setClass(LoginRedirectActivity.this, PasswordLoginActivity.class);
        startActivity(intent);
    }

}
