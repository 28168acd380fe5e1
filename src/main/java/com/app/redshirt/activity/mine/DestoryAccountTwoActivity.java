/*
 * Second account-deletion step: it requests an SMS code for the cancellation event, then posts the
 * typed code with the token to the cancellation endpoint. getCode and submit each disable their
 * button on tap. They re-enable it after a refused reply, a parse failure or a network error. A
 * "1" reply to the code request starts a Timer on the get-code view instead of re-enabling it. A
 * "1" reply to the cancellation clears stored login data and starts the login screen in a fresh
 * task.
 */
package com.app.redshirt.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.activity.user.PasswordLoginActivity;
import com.app.redshirt.constants.AppEventNames;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.SharedPreferencesUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.utils.http.HBXHttpResponseWithObject;
import com.app.redshirt.utils.other.Timer;
import com.app.redshirt.views.CustomProgressDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 注销账户2/2
 */

@ContentView(R.layout.account_destroy2_layout)
public class DestoryAccountTwoActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView titleText;

    /**
     * After a code is sent, this view is handed to the Timer rather than re-enabled here.
     */
    @ViewInject(R.id.tv_get_code)
    TextView getCodeView;

    @ViewInject(R.id.verify_code)
    EditText verifyCodeInput;

    @ViewInject(R.id.urgent_confirm)
    Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("账户注销");
    }

    @Event(value = {R.id.back_left, R.id.urgent_confirm, R.id.tv_get_code})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.tv_get_code:
                // Disabled before the request so a second tap cannot send another SMS while the
                // first is pending.
                getCodeView.setEnabled(false);
                getCode();
                break;
            case R.id.urgent_confirm:
                // Same guard for the deletion request.
                confirmButton.setEnabled(false);
                submit();
                break;
        }
    }

    public void getCode() {
        RequestParams params = new RequestParams(ApiUrls.sendMobileCodeUrl);
        params.setConnectTimeout(30000);
        // The SMS type is the cancellation event name from AppEventNames.
        params.addBodyParameter("mobileSmsType", AppEventNames.cancellation);
        params.addBodyParameter("token", token);

        HBXHttpClient.post(ApiUrls.sendMobileCodeUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                if (!activity.isFinishing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onSuccess(String result) {
                try {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    // The reply is mapped onto HBXHttpResponseWithObject; only its code and msg
                    // are read.
                    HBXHttpResponseWithObject jsonObject = JSON.parseObject(result, HBXHttpResponseWithObject.class);
                    String code = jsonObject.getCode();
                    if ("1".equals(code)) {
                        // The Timer receives the view plus 60000 ms and 1000 ms, i.e. one minute
                        // in one-second steps.
                        new Timer(getCodeView, 60000L, 1000L).start();
                    } else {
                        OtherUtils.showShortToastInAnyThread(activity, jsonObject.getMsg());
                        // A refused request frees the button so the user can ask again.
                        getCodeView.setEnabled(true);
                    }
                } catch (Exception e) {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    getCodeView.setEnabled(true);
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                getCodeView.setEnabled(true);
                CustomProgressDialog.dismissDialog(progressDialog);
                OtherUtils.showShortToastInAnyThread(activity, R.string.network_out);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        }, true);
    }

    public void submit() {
        String code = verifyCodeInput.getText().toString().trim();
        // Only emptiness is checked; the code's length and format are left to the server reply.
        if (StringUtils.isEmpty(code)) {
            confirmButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请输入手机验证码");
            return;
        }
        RequestParams params = new RequestParams();
        params.setConnectTimeout(30000);
        params.addBodyParameter("code", code);
        params.addBodyParameter("token", token);

        HBXHttpClient.post(ApiUrls.cancellationUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                if (!activity.isFinishing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onSuccess(String result) {
                try {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    HBXHttpResponseWithObject jsonObject = JSON.parseObject(result, HBXHttpResponseWithObject.class);
                    String code = jsonObject.getCode();
                    if ("1".equals(code)) {
                        // 清空登录信息
                        SharedPreferencesUtils.logout(context);
                        // This local Intent shadows the inherited intent field.
                        Intent intent = new Intent();
                        intent.setClass(context, PasswordLoginActivity.class);
                        // CLEAR_TASK removes every activity in the back stack so the login
                        // screen starts alone.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        // This screen finishes too, so the confirm button is not re-enabled on
                        // success.
                        finish();
                    } else {
                        OtherUtils.showShortToastInAnyThread(activity, jsonObject.getMsg());
                        confirmButton.setEnabled(true);
                    }
                } catch (Exception e) {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    confirmButton.setEnabled(true);
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure frees the confirm button for a retry.
                confirmButton.setEnabled(true);
                CustomProgressDialog.dismissDialog(progressDialog);
                OtherUtils.showShortToastInAnyThread(activity, R.string.network_out);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        }, true);
    }
}
