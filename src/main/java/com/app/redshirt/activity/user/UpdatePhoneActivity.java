/*
 * Changes the account's mobile number: the current number is read from shared preferences into a
 * label, getCode asks the server for a verification code for the number typed in, and submit sends
 * that number with the code. Both requests start from getEvent, which disables the tapped view
 * first; the empty-input, error, rejection and parse-failure paths enable it again. Each post
 * carries the base class's token and shows the shared progress dialog, which the error path, any
 * reply and a failed parse dismiss. A reply code of "1" counts as success, and "-1" opens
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

@ContentView(R.layout.update_phone_layout)
public class UpdatePhoneActivity extends BaseActivity {
    @ViewInject(R.id.tv_get_code)
    TextView getCodeView;

    @ViewInject(R.id.et_phone)
    EditText phoneInput;

    @ViewInject(R.id.update_phone_button)
    TextView updateButton;

    @ViewInject(R.id.et_check_code)
    EditText checkCodeInput;

    @ViewInject(R.id.title)
    TextView titleView;

    @ViewInject(R.id.tv_phone)
    TextView phoneLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("修改手机号");
        // Shows the number stored under "cont_phone"; this screen only reads that key and never
        // writes it.
        String mobile = SharedPreferencesUtils.getSharedPreferences("cont_phone",context);
        phoneLabel.setText(mobile);
    }

    @Event({R.id.back_left, R.id.tv_get_code, R.id.update_phone_button})
    private void getEvent(View view) {
        switch(view.getId()){
            case R.id.back_left:
                finish();
                break;
            case R.id.tv_get_code:
                // Disabled before the request; getCode enables it again on an empty number, on
                // errors and on rejected or unreadable replies.
                getCodeView.setEnabled(false);
                getCode();
                break;
            case R.id.update_phone_button:
                updateButton.setEnabled(false);
                submit();
                break;
        }
    }

    public void getCode(){
        String phone = phoneInput.getText().toString().trim();
        // An empty number stops before any request, so the view must be enabled here, because
        // getEvent already disabled it.
        if(StringUtils.isEmpty(phone)){
            getCodeView.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请输入手机号");
            return;
        }
        RequestParams rp = new RequestParams(ApiUrls.sendMobileCodeUrl);
        rp.setConnectTimeout(30000);
        // Unlike the password screen, this request sends the typed number, together with the
        // modifyMobile event type.
        rp.addBodyParameter("mobileSmsType", AppEventNames.modifyMobile);
        rp.addBodyParameter("mobile",phone);
        rp.addBodyParameter("token", token);
        HBXHttpClient.post(ApiUrls.sendMobileCodeUrl, rp, new HBXHttpCommonCallback<String>() {

            @Override
            public void onStart() {
                // The dialog is not shown when the activity is already closing.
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
                // Network or HTTP failure: the view is enabled for a retry and the dialog closed.
                getCodeView.setEnabled(true);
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
                    // A body fastjson can't parse, or one that parses to null, throws into the
                    // catch below.
                    HBXHttpResponseWithObject hresult = JSON.parseObject(result,HBXHttpResponseWithObject.class);
                    if("1".equals(hresult.getCode()) ){
                        // On "1" the view is not enabled here; it is handed to Timer with 60000L
                        // and 1000L.
                        new Timer(getCodeView, 60000L, 1000L).start();
                    }else if("-1".equals(hresult.getCode()) ){
                        // "-1" opens the login screen through the inherited intent field without
                        // closing this one.
                        intent = new Intent();
                        intent.setClass(context, LoginActivity.class);
                        startActivity(intent);
                    }else{
                        // Other codes show the server's msg and let the user ask again.
                        OtherUtils.showShortToastInAnyThread(activity, hresult.getMsg());
                        getCodeView.setEnabled(true);
                    }
                } catch (Exception e) {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    getCodeView.setEnabled(true);
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }
        },true);
    }

    public void submit(){
        // Here newMobile holds the new phone number, trimmed. code is not trimmed, so surrounding
        // spaces are sent as typed.
        String newMobile = phoneInput.getText().toString().trim();
        String code = checkCodeInput.getText().toString();
        // The number is checked before the code, so with both blank the user sees the phone-number
        // prompt.
        if(StringUtils.isEmpty(newMobile)){
            updateButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请输入手机号");
            return;
        }
        if(StringUtils.isEmpty(code)){
            updateButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请输入验证码");
            return;
        }
        RequestParams rp = new RequestParams(ApiUrls.modifyMobileUrl);
        rp.setConnectTimeout(30000);
        // The new number is sent as newMobile here, while getCode sent it as mobile.
        rp.addBodyParameter("newMobile", newMobile);
        rp.addBodyParameter("token", token);
        rp.addBodyParameter("code",code);
        HBXHttpClient.post(ApiUrls.modifyMobileUrl, rp, new HBXHttpCommonCallback<String>() {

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
                updateButton.setEnabled(true);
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
                    // On "1" the screen finishes after a toast; the stored "cont_phone" value is
                    // not changed here, so the label shows the stored number the next time this
                    // screen opens.
                    if("1".equals(hresult.getCode()) ){
                        OtherUtils.showShortToastInAnyThread(activity, "修改成功");
                        finish();
                    }else if("-1".equals(hresult.getCode()) ){
                        // "-1" opens login without finishing this screen or enabling the button.
                        intent = new Intent();
                        intent.setClass(context, LoginActivity.class);
                        startActivity(intent);
                    }else{
                        OtherUtils.showShortToastInAnyThread(activity, hresult.getMsg());
                        updateButton.setEnabled(true);
                    }
                } catch (Exception e) {
                    // A reply that can't be read closes the dialog and enables the button again,
                    // with a long toast.
                    CustomProgressDialog.dismissDialog(progressDialog);
                    updateButton.setEnabled(true);
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }
        },true);
    }
}
