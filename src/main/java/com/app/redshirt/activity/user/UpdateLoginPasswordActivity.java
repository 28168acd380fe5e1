/*
 * Lets a signed-in user change the login password in two server calls: getCode asks for a
 * verification code for the password-change event, and submit sends the new password together with
 * that code. Each call starts from getEvent, which disables the tapped button first; the error,
 * rejection and parse-failure paths turn it back on. Both requests carry the token and share the
 * progress dialog from the base class, shown on start and dismissed on error, on any reply and
 * when a reply can't be parsed. A reply code of "1" counts as success, and "-1" sends the user to
 * LoginActivity.
 */
package com.app.redshirt.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.R;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.activity.base.BaseActivity;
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

@ContentView(R.layout.update_login_password)
public class UpdateLoginPasswordActivity extends BaseActivity {
    @ViewInject(R.id.tv_get_code)
    TextView getCodeButton;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("修改登录密码");
    }

    @Event({R.id.back_left, R.id.confirm_submit, R.id.tv_get_code})
    private void getEvent(View view) {
        switch(view.getId()){
            case R.id.back_left:
                finish();
                break;
            case R.id.tv_get_code:
                // Disabled before the request so a quick second tap can't post a second code
                // request while the first is running; getCode's callbacks decide when it comes
                // back.
                getCodeButton.setEnabled(false);
                getCode();
                break;
            case R.id.confirm_submit:
                submitButton.setEnabled(false);
                submit();
                break;
        }
    }

    public void getCode(){
        RequestParams rp = new RequestParams(ApiUrls.sendMobileCodeUrl);
        // xUtils takes this timeout in milliseconds, so connecting may take up to 30 seconds.
        rp.setConnectTimeout(30000);
        // Only the event type and the token are sent; no phone number goes with this request.
        rp.addBodyParameter("mobileSmsType", AppEventNames.modifyPassword);
        rp.addBodyParameter("token", token);
        HBXHttpClient.post(ApiUrls.sendMobileCodeUrl, rp, new HBXHttpCommonCallback<String>() {

            @Override
            public void onStart() {
                // Skips the dialog when the activity is already closing, because showing a dialog
                // on a finishing activity's window can fail.
                if(!activity.isFinishing()){
                    progressDialog.show();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                super.onCancelled(e);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Network or HTTP failure: the button is enabled again so the user can retry, then
                // the dialog is closed.
                getCodeButton.setEnabled(true);
                CustomProgressDialog.dismissDialog(progressDialog);
                OtherUtils.showShortToastInAnyThread(activity, R.string.network_out);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    // The reply is read as a code/msg envelope; a body fastjson can't parse, or
                    // one that parses to null, throws and ends in the catch below.
                    HBXHttpResponseWithObject hresult = JSON.parseObject(result,HBXHttpResponseWithObject.class);
                    if("1".equals(hresult.getCode())){
                        // On "1" this branch does not enable the button itself; it hands the
                        // button to Timer with 60000 and 1000.
                        new Timer(getCodeButton,60000, 1000).start();
                    }else if("-1".equals(hresult.getCode()) ){
                        // On "-1" the login screen opens through the inherited intent field, while
                        // this screen stays open and the button stays disabled.
                        intent = new Intent();
                        intent.setClass(context, LoginActivity.class);
                        startActivity(intent);
                    }else{
                        // Any other code shows the server's msg and allows another try.
                        OtherUtils.showShortToastInAnyThread(activity, hresult.getMsg());
                        getCodeButton.setEnabled(true);
                    }
                } catch (Exception e) {
                    // A reply that can't be read ends here with a long toast, while network errors
                    // above use a short one.
                    CustomProgressDialog.dismissDialog(progressDialog);
                    getCodeButton.setEnabled(true);
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }
        },true);
    }

    /**
     * Inputs are trimmed, so "abc " and "abc" count as the same password. Checks run in the order
     * code, password, match, so with several fields blank only the first missing one is reported;
     * each failed check enables the submit button again, since getEvent disabled it.
     */
    public void submit(){
        String password = passwordInput.getText().toString().trim();
        String confirmPassword = confirmPasswordInput.getText().toString().trim();
        String code = checkCodeInput.getText().toString().trim();
        if(StringUtils.isEmpty(code)){
            OtherUtils.showShortToastInAnyThread(activity, "请输入验证码");
            submitButton.setEnabled(true);
            return;
        }
        if(StringUtils.isEmpty(password)){
            OtherUtils.showShortToastInAnyThread(activity, "请输入密码");
            submitButton.setEnabled(true);
            return;
        }
        // A blank confirm with a filled password fails here: password "abc" and confirm "" give
        // the mismatch message.
        if(!password.equals(confirmPassword)){
            OtherUtils.showShortToastInAnyThread(activity, "密码两次输入不一致");
            submitButton.setEnabled(true);
            return;
        }
        RequestParams rp = new RequestParams(ApiUrls.modifyPasswordUrl);
        rp.setConnectTimeout(30000);
        // The password goes out as the MD5 digest from xUtils, not as typed.
        rp.addBodyParameter("password", MD5.md5(password));
        rp.addBodyParameter("token", token);
        rp.addBodyParameter("code", code);
        HBXHttpClient.post(ApiUrls.modifyPasswordUrl, rp, new HBXHttpCommonCallback<String>() {

            @Override
            public void onStart() {
                if(!activity.isFinishing()){
                    progressDialog.show();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                super.onCancelled(e);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                submitButton.setEnabled(true);
                CustomProgressDialog.dismissDialog(progressDialog);
                OtherUtils.showShortToastInAnyThread(activity, R.string.network_out);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    HBXHttpResponseWithObject hresult = JSON.parseObject(result,HBXHttpResponseWithObject.class);
                    if("1".equals(hresult.getCode()) ){
                        OtherUtils.showShortToastInAnyThread(activity, "密码修改成功，请重新登录");
                        Intent intent = new Intent();
                        // On success the login screen gets the extra "form" = "login" and this
                        // screen finishes, so back does not return here; this local Intent shadows
                        // the inherited intent field used in the "-1" branch.
                        intent.putExtra("form","login");
                        intent.setClass(context, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }else if("-1".equals(hresult.getCode()) ){
                        // "-1" opens login without finishing this screen or enabling the button.
                        intent = new Intent();
                        intent.setClass(context, LoginActivity.class);
                        startActivity(intent);
                    }else{
                        OtherUtils.showShortToastInAnyThread(activity, hresult.getMsg());
                        submitButton.setEnabled(true);
                    }
                } catch (Exception e) {
                    // Parse failures close the dialog and enable the button, so the user can
                    // submit again.
                    CustomProgressDialog.dismissDialog(progressDialog);
                    submitButton.setEnabled(true);
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }
        },true);
    }
}
