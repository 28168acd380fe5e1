/*
 * Gives every screen the same setup: a subclass calls super.onCreate first and then finds the
 * token, the dialogs and its injected views ready. The order inside onCreate matters, because
 * injection runs last.
 */
package com.app.redshirt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.app.redshirt.utils.SharedPreferencesUtils;
import com.app.redshirt.views.CustomProgressDialog;

import org.xutils.x;

/**
 * Base of the app's screens. Before the subclass's onCreate body runs, it sets the fields below
 * (the screen itself under several names, the saved login token, ready-made loading dialogs) and
 * injects the xUtils @ContentView, @ViewInject and @Event annotations.
 */
public class BaseActivity extends Activity {

    /**
     * The screen itself; typed Activity because some screens pass it where an Activity is needed.
     */
    protected Activity context;
    protected Activity activity;
    protected Context activityContext;
    /**
     * Login token from the preferences key "token"; "" when not logged in.
     */
    protected String token;
    protected String loginToken;
    /**
     * Left for the subclass to create or take from getIntent().
     */
    protected Intent intent;
    /**
     * "加载中..." dialogs, built but not shown.
     */
    protected Dialog progressDialog;
    protected Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        activityContext = this;
        // Read once, when the screen is created; this class never refreshes it, so a login or
        // logout elsewhere shows up here only after the screen is recreated.
        token = SharedPreferencesUtils.getSharedPreferences("token", this);
        loginToken = token;
        progressDialog = CustomProgressDialog.getProgressDialog(this, "加载中...");
        loadingDialog = CustomProgressDialog.getProgressDialog(this, "加载中...");
        // Injection comes last, so the views bound by @ViewInject and the handlers bound by @Event
        // exist once the subclass body runs. A subclass that reads those views before calling
        // super.onCreate gets null.
        x.view().inject(this);
    }

    /**
     * True when a network connection is up.
     */
    public boolean isNetworkConnected(Context context) {
        // Returns false both when no network is active, where getActiveNetworkInfo gives null, and
        // when one exists but is not yet connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
