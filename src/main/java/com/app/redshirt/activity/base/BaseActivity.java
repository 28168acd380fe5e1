/*
 * Copies the common base's fields under more names once the parent's onCreate has run, so mToken
 * holds the same token the parent read.
 */
package com.app.redshirt.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.app.redshirt.views.CustomProgressDialog;

/**
 * Base of the logged-in screens: adds the other names under which they reach the screen, the
 * token, their intents and a third loading dialog. Set before the subclass's onCreate body runs.
 */
public class BaseActivity extends com.app.redshirt.activity.BaseActivity {

    protected Activity hostActivity;
    protected Context baseContext;
    protected Context mContext;
    protected Activity mActivity;
    protected String mToken;
    protected Intent launchIntent;
    protected Intent pendingIntent;
    protected Intent galleryIntent;
    protected Intent mIntent;
    protected Dialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this;
        baseContext = this;
        mContext = this;
        mActivity = this;
        // Must follow super.onCreate, because token stays null until the parent sets it.
        mToken = token;
        // A separate dialog from the parent's two, so showing or dismissing one leaves the others
        // untouched.
        mProgressDialog = CustomProgressDialog.getProgressDialog(this, "加载中...");
    }
}
