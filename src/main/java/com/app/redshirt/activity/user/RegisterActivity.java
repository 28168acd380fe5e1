/*
 * Registers a new worker account from a phone number, SMS code, password and optional invitation
 * code. xUtils annotations bind the layout, the views and the click handler getEvent. getEvent
 * either reloads the image captcha, closes the screen, or disables the tapped button and then
 * starts getCode() or register(). getCode() needs the phone number and the captcha text; it asks
 * the server to text a code and, on success, starts a 60-second countdown on the code button.
 * register() sends that SMS code with the MD5 of the password and the device details. After every
 * parsed register response a new captcha image is loaded. On success the returned UserInfo is
 * saved and RegisterTwoActivity replaces this screen.
 */
package com.app.redshirt.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.RedShirtApplication;
import com.app.redshirt.activity.base.BaseActivity2;
import com.app.redshirt.activity.common.WebBaseActivity;
import com.app.redshirt.constants.AppEventNames;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.model.user.PhoneInfo;
import com.app.redshirt.model.user.UserInfo;
import com.app.redshirt.utils.DateUtils;
import com.app.redshirt.utils.ImageUtils;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.SharedPreferencesUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.utils.http.HBXHttpResponseWithObject;
import com.app.redshirt.utils.other.Timer;
import com.app.redshirt.utils.other.Toolkit;
import com.app.redshirt.views.CustomProgressDialog;
import com.igexin.sdk.PushManager;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.register_layout)
public class RegisterActivity extends BaseActivity2 {
    @ViewInject(R.id.cb_text)
    private TextView tv_cb;
    @ViewInject(R.id.tv_register_1)
    private TextView registerButton;
    @ViewInject(R.id.title)
    private TextView titleView;
    @ViewInject(R.id.tv_get_code)
    private TextView tvGetCode;
    @ViewInject(R.id.et_phone)
    private EditText etPhone;
    @ViewInject(R.id.et_password)
    private EditText etPassword;
    @ViewInject(R.id.et_password_confirm)
    private EditText etPasswordConfirm;
    @ViewInject(R.id.et_invitation_code)
    private EditText etInvitation_code;
    @ViewInject(R.id.et_check_code)
    private EditText etCode;
    /**
     * Shows the image captcha; the text the user types from it goes into imageCode and is sent by
     * getCode().
     */
    @ViewInject(R.id.code_img)
    ImageView codeImage;
    @ViewInject(R.id.image_code)
    EditText imageCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("师傅入驻");
        // One dialog is shared by the SMS request and the register request; each request's onStart
        // shows it and its callbacks dismiss it.
        progressDialog= CustomProgressDialog.getProgressDialog(context,"请稍后...");
        initView();
    }

    /**
     * 业务逻辑
     */
    public void initView() {
        // Both spans cover their full strings, so tapping anywhere in either bracketed title opens
        // its page.
        SpannableString spannableString = new SpannableString("《示例师傅入驻协议》");
        SpannableString spannableString2 = new SpannableString("《隐私政策》");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                //跳转商家协议页面
                Intent intent = new Intent();
                intent.setClass(activity, WebBaseActivity.class);
                intent.putExtra("web_url", ApiUrls.rootUrl.concat("/app/service"));
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                // Colour only; super is not called, so ClickableSpan's default styling, including
                // the underline, is not applied.
                ds.setColor(Color.BLUE);
            }
        }, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(activity, WebBaseActivity.class);
                intent.putExtra("web_url", ApiUrls.rootUrl.concat("/app/privacy"));
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.BLUE);
            }
        }, 0, spannableString2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // setText followed by append keeps the spans; LinkMovementMethod is what lets taps reach
        // them.
        tv_cb.setText("阅读并同意");
        tv_cb.append(spannableString);
        tv_cb.append(",");
        tv_cb.append(spannableString2);
        tv_cb.setMovementMethod(LinkMovementMethod.getInstance());
        // The current timestamp is used as the query, so each load requests a different URL. The
        // same URL is rebuilt when the image is tapped and after every parsed register response.
        String url = ApiUrls.baseUrl.concat("data/verify?" + DateUtils.getTimestampByTime());
        ImageUtils.withUrlInfoImage(context, url, codeImage);
    }


    /**
     * xUtils finds this private method through the annotation and calls it for these four view
     * ids, so no listener is set by hand.
     */
    @Event(type = View.OnClickListener.class,value = {R.id.code_img,R.id.back_left,R.id.tv_get_code,R.id.tv_register_1})
    private void  getEvent(View view){
        switch (view.getId()){
            case R.id.code_img:
                String url = ApiUrls.baseUrl.concat("data/verify?" + DateUtils.getTimestampByTime());
                ImageUtils.withUrlInfoImage(context, url, codeImage);
                break;
            case R.id.back_left:
                finish();
                break;
            case R.id.tv_register_1:
                // Disabled before the request to block duplicate submissions; register() and its
                // callback enable it again.
                registerButton.setEnabled(false);
                register();
                break;
            case R.id.tv_get_code:
                // Disabled until the SMS request fails, or is handed to the countdown timer on
                // success.
                tvGetCode.setEnabled(false);
                getCode();
                break;
        }
    }

    /**
     * 师傅入驻注册
     */
    public void register()
    {
        // Only the phone number is trimmed. The passwords, SMS code and invitation code are sent
        // as typed.
        final String phone=etPhone.getText().toString().trim();
        final String password=etPassword.getText().toString();
        final String confirmPassword=etPasswordConfirm.getText().toString();
        String invitationCode=etInvitation_code.getText().toString();
        final String checkCode=etCode.getText().toString();
        // Checks run in order: phone, SMS code, password, then confirmation match. The invitation
        // code is optional and may be sent empty. Each failure re-enables the button.
        if (StringUtils.isEmpty(phone)) {
            registerButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(RegisterActivity.this,"请输入手机号");
            return;
        }
        if (StringUtils.isEmpty(checkCode)) {
            registerButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(RegisterActivity.this,"请输入验证码");
            return;
        }
        if (StringUtils.isEmpty(password)) {
            registerButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(RegisterActivity.this, "请输入密码");
            return;
        }
        // An exact, case-sensitive comparison; "abc" against "abc " fails.
        if (!password.equals(confirmPassword)) {
            registerButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(RegisterActivity.this, "确认密码错误");
            return;
        }
        // Device details are gathered exactly as in the password login, so the server receives the
        // same PhoneInfo shape at registration.
        Toolkit.getTelephonyInfo(context);
        final String cid = RedShirtApplication.pushClientId;
        String clientid = "";
        if (StringUtils.isEmpty(cid)) {
            clientid = PushManager.getInstance().getClientid(getApplicationContext());
        } else {
            clientid = cid;
        }
        PhoneInfo phoneInfo = new PhoneInfo();
        phoneInfo.setCid(clientid);
        phoneInfo.setPiAppVersion(OtherUtils.getVersionName(context));
        phoneInfo.setPiCarrieroperator(Toolkit.getProvidersName(context));
        phoneInfo.setPiNetworkStandard(Toolkit.TelephonyManagerInfo.NetworkType + "");
        phoneInfo.setPiOsDisplay(Toolkit.getOsDisplay());
        phoneInfo.setPiPhoneModel(Toolkit.getPhoneModel());
        phoneInfo.setPiVersionRelease(Toolkit.getVersion());
        phoneInfo.setPiShopId("");
        phoneInfo.setPiIsLogin("1");
        RequestParams requestParams = new RequestParams(ApiUrls.registerUrl);
        // Allows 30000 ms, thirty seconds, to establish the connection.
        requestParams.setConnectTimeout(30000);
        // serviceSet "0" and spPhonelogin "1" are fixed values on every registration.
        requestParams.addBodyParameter("serviceSet", "0");
        requestParams.addBodyParameter("mobile", phone);
        requestParams.addBodyParameter("code", checkCode);
        // Only the MD5 digest of the password leaves the device.
        requestParams.addBodyParameter("password", MD5.md5(password));
        requestParams.addBodyParameter("spPhonelogin", "1");
        requestParams.addBodyParameter("inviteCode", invitationCode);
        requestParams.addBodyParameter("phoneInfo", JSON.toJSONString(phoneInfo));
        HBXHttpClient.post(ApiUrls.registerUrl, requestParams, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                // No dialog is shown if the activity is already finishing.
                if (!activity.isFinishing()) {
                    progressDialog.show();
                }

            }

            @Override
            public void onSuccess(String result) {
                try
                {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    // The button is re-enabled as soon as any response arrives, before the result
                    // code is checked.
                    registerButton.setEnabled(true);
                    ResponseData registerResultData=JSON.parseObject(result, ResponseData.class);
                    // This runs after parsing and before the code check, so the captcha is
                    // replaced on success and failure alike. A parse failure skips it.
                    String url = ApiUrls.baseUrl.concat("data/verify?" + DateUtils.getTimestampByTime());
                    ImageUtils.withUrlInfoImage(context, url, codeImage);
                    // On code "1" the user info is saved, then RegisterTwoActivity is opened
                    // without the "home" flag that the login path adds, and this screen finishes.
                    if("1".equals(registerResultData.getCode()))
                    {
                        UserInfo userInfo = JSON.parseObject(registerResultData.getData(), UserInfo.class);
                        SharedPreferencesUtils.saveShopInfoToLocal(context, userInfo);
                        intent = new Intent();
                        intent.setClass(context, RegisterTwoActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    else {
                        OtherUtils.showShortToastInAnyThread(activity,registerResultData.getMsg());
                    }
                }catch (Exception e)
                {
                    // Handles a parse or navigation exception; the captcha is not refreshed on
                    // this path.
                    CustomProgressDialog.dismissDialog(progressDialog);
                    registerButton.setEnabled(true);
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A transport failure restores the button, closes the dialog and shows the timeout
                // message.
                registerButton.setEnabled(true);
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
     * 获取验证码
     */
    public void getCode()
    {
        // Both the phone number and the image captcha text must be non-empty; otherwise the code
        // button is enabled again and no request is sent.
        String mobile=etPhone.getText().toString().trim();
        if (StringUtils.isEmpty(mobile)) {
            tvGetCode.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(RegisterActivity.this,"请输入手机号");
            return;
        }
        String vCode = imageCode.getText().toString().trim();
        if (StringUtils.isEmpty(vCode)) {
            tvGetCode.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(RegisterActivity.this,"请输入图形码");
            return;
        }
        RequestParams requestParams = new RequestParams(ApiUrls.sendMobileCodeUrl);
        requestParams.setConnectTimeout(30000);
        // The SMS type tells the server which purpose the code is for, here registration.
        requestParams.addBodyParameter("mobileSmsType", AppEventNames.register);
        requestParams.addBodyParameter("mobile", mobile);
        // verifyCode carries the captcha text typed from codeImage.
        requestParams.addBodyParameter("verifyCode", vCode);
        HBXHttpClient.post(ApiUrls.sendMobileCodeUrl, requestParams, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                if (!activity.isFinishing()) {
                    progressDialog.show();
                }

            }

            @Override
            public void onSuccess(String result) {
                try
                {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    // This response is parsed as HBXHttpResponseWithObject rather than
                    // ResponseData; only its code and msg are read.
                    HBXHttpResponseWithObject registerResultData=JSON.parseObject(result, HBXHttpResponseWithObject.class);
                    if("1".equals(registerResultData.getCode()))
                    {
                        // On success the button stays disabled and is handed to a Timer with a
                        // 60000 ms total and a 1000 ms step, that is 60 one-second ticks; this
                        // code never re-enables it.
                        new Timer(tvGetCode,60000L,1000L).start();
                    }
                    else {
                        OtherUtils.showShortToastInAnyThread(activity,registerResultData.getMsg());
                        // Any failure code shows the server message and lets the user request a
                        // code again.
                        tvGetCode.setEnabled(true);
                    }
                }catch (Exception e)
                {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    tvGetCode.setEnabled(true);
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A transport failure re-enables the code button so the user can retry.
                tvGetCode.setEnabled(true);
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
        },true);
    }

}
