/*
 * Lets the user change the red card password using an SMS code. Two buttons each disable
 * themselves on tap and fire one request: getCode asks the server to send the code, and submit
 * validates the inputs and posts the new password's MD5 with the code and the inherited token.
 * Both requests share one reply rule: "1" is success, "-1" opens LoginActivity, and anything else
 * shows the server's message. Every failure path re-enables the button that started the request,
 * so the user can retry.
 */
package com.app.redshirt.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.constants.AppEventNames;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.utils.http.HBXHttpResponseWithObject;
import com.app.redshirt.utils.other.Timer;
import com.app.redshirt.views.CustomProgressDialog;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.update_redcard_password_layout)
public class UpdateRedCardPasswordActivity extends BaseActivity {
    @ViewInject(R.id.tv_get_code)
    TextView getCodeButton;
    @ViewInject(R.id.et_check_code)
    EditText checkCodeInput;
    @ViewInject(R.id.password)
    EditText passwordInput;
    @ViewInject(R.id.confirm_password)
    EditText confirmPasswordInput;
    @ViewInject(R.id.confirm_submit)
    TextView confirmSubmitButton;
    @ViewInject(R.id.title)
    TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("修改红卡密码");
    }

    @Event(value = {R.id.confirm_submit, R.id.back_left, R.id.tv_get_code})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.confirm_submit:
                //点击「提交」后，按钮变为置灰不可点击状态
                confirmSubmitButton.setEnabled(false);
                // submit must re-enable the button on each early return, or one bad entry would
                // lock it for good.
                submit();
                break;
            case R.id.tv_get_code:
                //点击发送验证码
                getCodeButton.setEnabled(false);
                getCode();
                break;
        }
    }

    /**
     * 获取验证码
     */
    public void getCode() {
        RequestParams params = new RequestParams(ApiUrls.sendMobileCodeUrl);
        // A 30-second connect timeout, set the same way in both requests.
        params.setConnectTimeout(30 * 1000);
        // The SMS type tells the server which purpose the code is for. It must match the purpose
        // of modifyRedCardPasswordUrl, or the code sent may not be accepted there.
        params.addBodyParameter("mobileSmsType", AppEventNames.modifyRedCardPwd);
        params.addBodyParameter("token", token);
        HBXHttpClient.post(ApiUrls.sendMobileCodeUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                // The dialog is only shown while the activity is not finishing, because showing
                // one on a closing window can fail.
                if (!activity.isFinishing()) {
                    progressDialog.show();//回调前打开加载框
                }
            }

            @Override
            public void onSuccess(String result) {
                try {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    HBXHttpResponseWithObject _data = JSON.parseObject(result, HBXHttpResponseWithObject.class);
                    if ("1".equals(_data.getCode())) {
                        // On success the button is handed to a Timer with a 60-second span and a
                        // 1-second step, and this code does not re-enable it.
                        new Timer(getCodeButton, 60 * 1000L, 1000L).start();
                    } else if ("-1".equals(_data.getCode())) {
                        // A "-1" code opens LoginActivity. It leaves this screen open and the code
                        // button disabled.
                        intent = new Intent();
                        intent.setClass(context, LoginActivity.class);//跳转界面
                        startActivity(intent);
                    } else {
                        OtherUtils.showShortToastInAnyThread(activity, _data.getMsg());
                        getCodeButton.setEnabled(true);
                    }
                } catch (Exception e) {
                    // Parsing errors or other exceptions in the handler land here. The catch
                    // undoes everything the success path would have kept: it closes the dialog and
                    // frees the button.
                    CustomProgressDialog.dismissDialog(progressDialog);
                    getCodeButton.setEnabled(true);
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On network failure the button is re-enabled before the dialog closes, so a retry
                // is possible at once.
                getCodeButton.setEnabled(true);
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

    /**
     * 提交
     */
    public void submit() {
        // All three inputs are trimmed. "abc " and "abc" therefore count as a match, and a
        // password made only of spaces counts as empty.
        String passwordValue = passwordInput.getText().toString().trim();
        String confirmPasswordValue = confirmPasswordInput.getText().toString().trim();
        String checkCodeValue = checkCodeInput.getText().toString().trim();
        // The checks run in a fixed order: code, then password, then match. Only the first problem
        // found is reported.
        if (StringUtils.isEmpty(checkCodeValue)) {
            OtherUtils.showShortToastInAnyThread(activity, "请输入验证码");
            confirmSubmitButton.setEnabled(true);
            return;
        }
        if (StringUtils.isEmpty(passwordValue)) {
            OtherUtils.showShortToastInAnyThread(activity, "请输入密码");
            confirmSubmitButton.setEnabled(true);
            return;
        }
        // Only the two passwords are compared. An empty confirm field fails here, because the
        // password has already been checked as non-empty.
        if (!passwordValue.equals(confirmPasswordValue)) {
            OtherUtils.showShortToastInAnyThread(activity, "密码两次输入不一致");
            confirmSubmitButton.setEnabled(true);
            return;
        }

        RequestParams params = new RequestParams(ApiUrls.modifyRedCardPasswordUrl);
        params.setConnectTimeout(30 * 1000);
        // Only the MD5 digest of the trimmed password is sent. The check code goes as typed.
        params.addBodyParameter("password", MD5.md5(passwordValue));
        params.addBodyParameter("token", token);
        params.addBodyParameter("code", checkCodeValue);
        HBXHttpClient.post(ApiUrls.modifyRedCardPasswordUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                if (!activity.isFinishing()) {
                    progressDialog.show();//回调前打开加载框
                }
            }

            @Override
            public void onSuccess(String result) {
                try {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    HBXHttpResponseWithObject _data = JSON.parseObject(result, HBXHttpResponseWithObject.class);
                    if ("1".equals(_data.getCode())) {
                        // After a successful change, the activity closes, so the submit button is
                        // never re-enabled.
                        OtherUtils.showShortToastInAnyThread(activity, "钱包密码修改成功");
                        finish();
                    } else if ("-1".equals(_data.getCode())) {
                        // A "-1" code opens LoginActivity as in getCode, leaving submit disabled
                        // behind it.
                        intent = new Intent();
                        intent.setClass(context, LoginActivity.class);//跳转界面
                        startActivity(intent);
                    } else {
                        OtherUtils.showShortToastInAnyThread(activity, _data.getMsg());
                        confirmSubmitButton.setEnabled(true);
                    }
                } catch (Exception e) {
                    // A bad reply leaves the button usable again and shows the generic network
                    // error.
                    CustomProgressDialog.dismissDialog(progressDialog);
                    confirmSubmitButton.setEnabled(true);
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure restores the submit button and shows the timeout message.
                confirmSubmitButton.setEnabled(true);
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
