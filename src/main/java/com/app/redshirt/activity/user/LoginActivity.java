/*
 * Phone-number login screen that uses an SMS code. The user enters the text from a captcha image
 * and a phone number to request a code through getCode, then submits the phone number and code
 * through login once the agreement box is ticked. onCreate wires the clickable views to onClick,
 * which dispatches by view id to navigation, getCode or login. Each request disables the view that
 * started it and shows the shared progressDialog; the callbacks dismiss the dialog and re-enable
 * the view when they fail. A successful login stores the returned user info locally, then opens
 * either RegisterTwoActivity or MainTabActivity depending on ssServset.
 */
package com.app.redshirt.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.RedShirtApplication;
import com.app.redshirt.activity.base.BaseActivity2;
import com.app.redshirt.activity.common.MainTabActivity;
import com.app.redshirt.activity.common.WebBaseActivity;
import com.app.redshirt.activity.study.ExamActivity;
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
import org.xutils.http.RequestParams;

/**
 * 登陆
 */
public class LoginActivity extends BaseActivity2 implements View.OnClickListener {
    private EditText phoneEdit;
    private EditText checkCodeEdit;
    private TextView questionLink;
    private LinearLayout registerLayout;
    private TextView getCodeText;
    private TextView passLoginText;
    private TextView loginText;
    private TextView agreementText;
    /**
     * Must be checked before login() sends a request; getCode() does not look at it.
     */
    private CheckBox agreeCheckBox;
    ImageView codeImage;
    /**
     * Holds the captcha text, which getCode() sends as verifyCode together with the phone number.
     */
    EditText imageCodeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        context = this;
        activity = this;
        // One dialog instance is shared by the login and SMS-code requests; each request shows it
        // in onStart and dismisses it in its callbacks.
        progressDialog = CustomProgressDialog.getProgressDialog(this,"正在登录...");
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        checkCodeEdit = (EditText) findViewById(R.id.et_check_code);
        questionLink = (TextView) findViewById(R.id.tv_question_login1);
        registerLayout = (LinearLayout) findViewById(R.id.ll_login_to_register1);
        getCodeText = (TextView) findViewById(R.id.tv_get_code);
        passLoginText = (TextView) findViewById(R.id.tv_pass_login);
        loginText = (TextView) findViewById(R.id.tv_login_1);
        imageCodeEdit=findViewById(R.id.image_code);
        agreeCheckBox=findViewById(R.id.radio);
        codeImage=findViewById(R.id.code_img);
        agreementText=findViewById(R.id.agreement);
        questionLink.setOnClickListener(this);
        registerLayout.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        passLoginText.setOnClickListener(this);
        loginText.setOnClickListener(this);
        codeImage.setOnClickListener(this);
        imageCodeEdit.setOnClickListener(this);
        SpannableString ss2 = new SpannableString("入驻协议");
        SpannableString privacy = new SpannableString("隐私政策");

        // Overriding updateDrawState without calling super only sets the colour, so the link is
        // drawn blue without the underline that ClickableSpan applies by default.
        privacy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(activity, WebBaseActivity.class);
                // Opens the privacy page in WebBaseActivity; the span covers the whole text, from
                // 0 to privacy.length().
                intent.putExtra("web_url", ApiUrls.rootUrl.concat("/app/privacy"));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.BLUE);
            }
        }, 0, privacy.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        ss2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(activity, WebBaseActivity.class);
                intent.putExtra("web_url", ApiUrls.rootUrl.concat("/app/service"));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.BLUE);
            }
        }, 0, ss2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // The text is built as prompt, service-agreement link, connector, then privacy link; the
        // order of the append calls is the order shown on screen.
        agreementText.setText("请阅读并勾选");
        agreementText.append(ss2);
        agreementText.append("及");
        agreementText.append(privacy);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans, so
        // neither link would open.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());

        // The timestamp appended as the query string makes each captcha URL distinct, so a fresh
        // image is requested instead of a reused one. The same URL form is built when code_img is
        // tapped and after each parsed login response.
        String url= ApiUrls.baseUrl.concat("data/verify?"+ DateUtils.getTimestampByTime());
        ImageUtils.withUrlInfoImage(context,url,codeImage);

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_question_login1:
                // Reuses the inherited intent field; ExamActivity receives a help-page URL and a
                // title.
                intent=new Intent();
                intent.setClass(activity, ExamActivity.class);
                intent.putExtra("web_url", ApiUrls.rootUrl+"/app/h5/problem");
                intent.putExtra("title", "常见问题");
                startActivity(intent);
                break;
            case R.id.ll_login_to_register1:
                goRegister();
                break;
            case R.id.tv_get_code:
                getCode();
                break;
            case R.id.tv_pass_login:
                intent = new Intent();
                intent.setClass(activity, PasswordLoginActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_login_1:
                // The button is disabled before the request to block repeat taps. Every validation
                // failure and error path in login() re-enables it, as does the RegisterTwoActivity
                // path; only the main-tab success path leaves it disabled.
                loginText.setEnabled(false);
                login();
                break;
            case R.id.code_img:
                // Tapping the captcha image loads a new image with a fresh timestamp.
                String url= ApiUrls.baseUrl.concat("data/verify?"+DateUtils.getTimestampByTime());
                ImageUtils.withUrlInfoImage(context,url,codeImage);
                break;
            default:
                break;
        }
    }

    /**
     * Checks the network, phone, code and agreement box in that order. On the first failure it
     * re-enables the login button and shows a toast. Only after all four pass does it gather
     * device details and post the login form.
     */
    public void login() {
        if (!isNetworkConnected(this)){
            loginText.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请检查网络");
            return;
        }
        String phone = phoneEdit.getText().toString().trim();
        String checkCode = checkCodeEdit.getText().toString();
        if (StringUtils.isEmpty(phone)) {
            loginText.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请输入手机号");
            return;
        }

        if (StringUtils.isEmpty(checkCode)) {
            loginText.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请输入验证码");
            return;
        }
        if (!agreeCheckBox.isChecked()){
            loginText.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请勾选协议");
            return;
        }
        // Kept ahead of the PhoneInfo setters, which read their values from Toolkit.
        Toolkit.getTelephonyInfo(context);//初始化手机信息类
        String pushClientId = RedShirtApplication.pushClientId;
        // If the application-wide client id is empty, the push SDK is asked for it directly. The
        // result is sent as cid either way, even if it is still empty.
        if(StringUtils.isEmpty(pushClientId)){
            pushClientId = PushManager.getInstance().getClientid(getApplicationContext());
        }

        // The device details travel as one JSON string in the phoneInfo body field; piShopId is
        // sent empty and piIsLogin as "1".
        PhoneInfo phoneInfo = new PhoneInfo();
        phoneInfo.setCid(pushClientId);
        phoneInfo.setPiAppVersion(OtherUtils.getVersionName(context));
        phoneInfo.setPiCarrieroperator(Toolkit.getProvidersName(context));
        phoneInfo.setPiNetworkStandard(Toolkit.TelephonyManagerInfo.NetworkType+"");
        phoneInfo.setPiOsDisplay(Toolkit.getOsDisplay());
        phoneInfo.setPiPhoneModel(Toolkit.getPhoneModel());
        phoneInfo.setPiVersionRelease(Toolkit.getVersion());
        phoneInfo.setPiShopId("");
        phoneInfo.setPiIsLogin("1");
        RequestParams params = new RequestParams(ApiUrls.loginUrl);
        // 30 * 1000 ms gives a 30-second connect timeout.
        params.setConnectTimeout(30 * 1000);
        params.addBodyParameter("spUsername", phone);
        params.addBodyParameter("code", checkCode);
        params.addBodyParameter("loginType", "mobile");
        params.addBodyParameter("lnLogintype", "3");
        // 登陆设备信息
        params.addBodyParameter("phoneInfo", JSON.toJSONString(phoneInfo));
        // 发送请求
        HBXHttpClient.post(ApiUrls.loginUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                // The dialog is shown only while the activity is not finishing, so it is never
                // attached to a window that is closing.
                if (!isFinishing()){
                    progressDialog.show();
                }
            }

            @Override
            public void onSuccess(final String result) {
                try {
                    // 解析服务器返回的Json数据
                    CustomProgressDialog.dismissDialog(progressDialog);
                    // If parsing throws, the catch below re-enables the button and shows a
                    // network-error toast, and the captcha is not refreshed.
                    ResponseData resp = JSON.parseObject(result, ResponseData.class);
                    String urlInfo=ApiUrls.baseUrl.concat("data/verify?"+DateUtils.getTimestampByTime());
                    // Refreshes the captcha after every parsed response, whether or not the login
                    // succeeded.
                    ImageUtils.withUrlInfoImage(context,urlInfo,codeImage);
                    if ("1".equals(resp.getCode())) {
                        UserInfo userInfo = JSON.parseObject(resp.getData(), UserInfo.class);
                        // The user info is saved locally before branching, so it is stored on both
                        // paths.
                        SharedPreferencesUtils.saveShopInfoToLocal(context,userInfo);
                        // Any ssServset other than "6", including null, opens RegisterTwoActivity
                        // with flag "home", keeps this screen open and re-enables the button. "6"
                        // opens MainTabActivity and finishes this activity.
                        if (!"6".equals(userInfo.getSsServset())) {

                            intent = new Intent();
                            intent.setClass(context, RegisterTwoActivity.class);
                            intent.putExtra("flag", "home");
                            startActivity(intent);
                            loginText.setEnabled(true);
                        } else {
                            intent = new Intent();
                            intent.setClass(context, MainTabActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }else {
                        // Any code other than "1" shows the server's message and lets the user try
                        // again.
                        OtherUtils.showShortToastInAnyThread(activity, resp.getMsg());
                        loginText.setEnabled(true);
                    }
                } catch (Exception e) {
                    loginText.setEnabled(true);
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a transport failure the button is re-enabled and the dialog closed before the
                // timeout toast appears.
                loginText.setEnabled(true);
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

    public void goRegister(){
        Intent intent = new Intent();
        intent.setClass(context, RegisterActivity.class);
        startActivity(intent);
    }
    /**
     * Disables the get-code view first and re-enables it on each validation failure and error
     * path. On success the view is left disabled and handed to a Timer.
     */
    public void getCode(){
        getCodeText.setEnabled(false);
        String phone = phoneEdit.getText().toString().trim();
        String imageCode=imageCodeEdit.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            getCodeText.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请输入手机号");
            return;
        }
        if (StringUtils.isEmpty(imageCode)) {
            getCodeText.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请输入图形码");
            return;
        }
        RequestParams params = new RequestParams(ApiUrls.sendMobileCodeUrl);
        params.setConnectTimeout(30 * 1000);
        // mobileSmsType takes the AppEventNames.login value; verifyCode carries the captcha text
        // typed by the user.
        params.addBodyParameter("mobileSmsType", AppEventNames.login);
        params.addBodyParameter("mobile", phone);
        params.addBodyParameter("verifyCode",imageCode);
        HBXHttpClient.post(ApiUrls.sendMobileCodeUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                if (!isFinishing()){
                    progressDialog.show();
                }
            }

            @Override
            public void onSuccess(final String result) {
                try {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    HBXHttpResponseWithObject resp = JSON.parseObject(result, HBXHttpResponseWithObject.class);
                    if ("1".equals(resp.getCode())) {
                        // The Timer gets getCodeText with a 60000 ms total and a 1000 ms step,
                        // which is 60 one-second ticks.
                        new Timer(getCodeText, 60000L, 1000L).start();// 开始计时
                    } else {
                        OtherUtils.showShortToastInAnyThread(activity, resp.getMsg());
                        getCodeText.setEnabled(true);
                    }
                } catch (Exception e) {
                    // Any exception while parsing or starting the timer closes the dialog and
                    // re-enables the get-code view, so the user can request again.
                    CustomProgressDialog.dismissDialog(progressDialog);
                    getCodeText.setEnabled(true);
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                getCodeText.setEnabled(true);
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
