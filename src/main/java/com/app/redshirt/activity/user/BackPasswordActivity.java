/*
 * Resets the login password for the mobile number passed in by the caller: the user enters a
 * verification code and the new password twice, and submit checks them and posts them to the reset
 * endpoint. The submit button is disabled on tap, and every failure path enables it again, so each
 * tap sends at most one request. When the response code is "1", the screen opens
 * PasswordLoginActivity and finishes; otherwise it shows the server message or a network error.
 */
package com.app.redshirt.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity2;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.utils.http.HBXHttpResponseWithObject;
import com.app.redshirt.views.CustomProgressDialog;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.back_password_layout)
public class BackPasswordActivity extends BaseActivity2{
    @ViewInject(R.id.password)
    EditText passwordInput;
    @ViewInject(R.id.confirm_password)
    EditText confirmPasswordInput;
    @ViewInject(R.id.confirm_submit)
    TextView submitButton;
    @ViewInject(R.id.et_check_code)
    EditText checkCodeInput;
    @ViewInject(R.id.title)
    TextView titleView;

    /**
     * Phone number taken from the "mobile" extra and sent as it stands with the reset request; it
     * is null if the caller gave no such extra.
     */
    String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mobile = getIntent().getStringExtra("mobile");
        titleView.setText("重置登录密码");
    }

    @Event({
            R.id.confirm_submit,
            R.id.back_left,
    })
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_left : {
                finish();
            } break;
            case R.id.confirm_submit:
                // Disabled before any checks so that repeated taps cannot queue duplicate posts;
                // submit must enable it again on every path that does not leave the screen.
                submitButton.setEnabled(false);
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in the order code, password, match, and only the first failure is reported. Both
     * passwords are trimmed before they are compared, so "abc " and "abc" count as equal and "abc"
     * is what gets hashed.
     */
    public void submit() {
        final String password = passwordInput.getText().toString().trim();
        final String passwordConfirm = confirmPasswordInput.getText().toString().trim();
        String checkCode = checkCodeInput.getText().toString().trim();
        if (StringUtils.isEmpty(checkCode)) {
            OtherUtils.showShortToastInAnyThread(activity, "请输入验证码");
            submitButton.setEnabled(true);
            return;
        } else if (StringUtils.isEmpty(password)) {
            OtherUtils.showShortToastInAnyThread(activity, "请输入密码");
            submitButton.setEnabled(true);
            return;
        } else if (!password.equals(passwordConfirm)) {
            OtherUtils.showShortToastInAnyThread(activity, "密码两次输入不一致");
            submitButton.setEnabled(true);
            return;
        } else {
            RequestParams params = new RequestParams(ApiUrls.modifyResetPasswordUrl);
            // Only the MD5 hex digest of the trimmed password goes into the request body, never
            // the plain text.
            params.addBodyParameter("password", MD5.md5(password));
            params.addBodyParameter("code", checkCode);
            params.addBodyParameter("mobile", mobile);

            HBXHttpClient.post(ApiUrls.modifyResetPasswordUrl, params, new HBXHttpCommonCallback<String>() {
                @Override
                public void onStart() {
                    // Skips the dialog when the activity is already finishing, so no window is
                    // shown on a closing screen.
                    if (!activity.isFinishing()) {
                        progressDialog.show();
                    }
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        // Dismissed before parsing so the dialog is gone on both the success and
                        // the error branches below.
                        CustomProgressDialog.dismissDialog(progressDialog);
                        HBXHttpResponseWithObject r = JSON.parseObject(result, HBXHttpResponseWithObject.class);
                        // Only the code "1" counts as success; any other code shows the server's
                        // msg and enables the button again so the user can retry.
                        if ("1".equals(r.getCode())) {
                            OtherUtils.showShortToastInAnyThread(activity, "密码设置成功，请登录");
                            Intent i = new Intent();
                            // The extra "form" set to "login" goes to the login screen, and finish
                            // removes this screen from the back stack.
                            i.putExtra("form", "login");
                            i.setClass(context, PasswordLoginActivity.class);
                            BackPasswordActivity.this.startActivity(i);
                            finish();
                        } else {
                            OtherUtils.showShortToastInAnyThread(activity, r.getMsg());
                            submitButton.setEnabled(true);
                        }
                    } catch (Exception e) {
                        // Reached when parsing the body fails or gives no object, so a malformed
                        // reply is handled like a network failure, with a long toast.
                        CustomProgressDialog.dismissDialog(progressDialog);
                        submitButton.setEnabled(true);
                        Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Transport failures also enable the button again, but they show the
                    // network_out message rather than network_error.
                    submitButton.setEnabled(true);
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
}
