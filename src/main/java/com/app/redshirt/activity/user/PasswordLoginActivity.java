/*
 * Signs a user in with an account name or phone number plus a password. onCreate binds the views,
 * routes their taps to onClick and builds a tappable agreement line. The login tap disables the
 * button and then calls login(). login() checks the input and the agreement box, collects device
 * details into a PhoneInfo, and posts them with the hashed credentials. Its callback saves the
 * returned UserInfo and opens either RegisterTwoActivity or MainTabActivity, depending on the
 * account's ssServset value. From the tap onward the button stays disabled until an early return
 * or a callback branch turns it back on, or the activity finishes.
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
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.model.user.PhoneInfo;
import com.app.redshirt.model.user.UserInfo;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.SharedPreferencesUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.utils.other.Toolkit;
import com.app.redshirt.views.CustomProgressDialog;
import com.igexin.sdk.PushManager;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;

public class PasswordLoginActivity extends BaseActivity2 implements View.OnClickListener{
    EditText etUsername;
    EditText etPassword;
    LinearLayout goRegisterLayout;
    TextView questionView;
    TextView loginButton;
    TextView forgetPassView;
    TextView phoneLoginView;
    /**
     * Agreement checkbox; login() refuses to send any request until it is ticked.
     */
    private CheckBox rg_yes;
    TextView TvXieyi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_login_layout);
        // One dialog is created here and reused by every login attempt: the request's onStart
        // shows it, and the success and error callbacks dismiss it.
        progressDialog= CustomProgressDialog.getProgressDialog(this,"正在登录...");
        etUsername= (EditText) findViewById(R.id.et_username);
        etPassword= (EditText) findViewById(R.id.et_password);
        goRegisterLayout= (LinearLayout) findViewById(R.id.go_register);
        loginButton= (TextView) findViewById(R.id.tv_login_2);
        questionView= (TextView) findViewById(R.id.tv_question);
        forgetPassView= (TextView) findViewById(R.id.forget_pass);
        phoneLoginView= (TextView) findViewById(R.id.tv_phone_login);
        TvXieyi = (TextView) findViewById(R.id.agreement);
        rg_yes = (CheckBox) findViewById(R.id.radio);
        goRegisterLayout.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        questionView.setOnClickListener(this);
        forgetPassView.setOnClickListener(this);
        phoneLoginView.setOnClickListener(this);
        // Each span covers its whole string, from 0 to length, so the entire phrase is the tap
        // target rather than part of it.
        final SpannableString spannableString = new SpannableString("入驻协议");
        final SpannableString spannableString2= new SpannableString("隐私政策");
        spannableString2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(activity, WebBaseActivity.class);
                // WebBaseActivity receives the page to load through the web_url extra, built from
                // ApiUrls.rootUrl.
                intent.putExtra("web_url", ApiUrls.rootUrl.concat("/app/privacy"));
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                // Sets only the colour and never calls super, so ClickableSpan's default link
                // styling, including the underline, is not applied.
                ds.setColor(Color.BLUE);
            }
        }, 0, spannableString2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                //跳转商家协议页面
                Intent intent = new Intent();
                // Same pattern as the privacy link, but it loads the service path.
                intent.setClass(activity, WebBaseActivity.class);
                intent.putExtra("web_url", ApiUrls.rootUrl.concat("/app/service"));
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.BLUE);
            }
        }, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The prompt is built with setText followed by append calls; append keeps the spans,
        // whereas joining plain Strings would drop them.
        TvXieyi.setText("请阅读并勾选");
        TvXieyi.append(spannableString);
        TvXieyi.append("及");
        TvXieyi.append(spannableString2);
        // Without LinkMovementMethod the TextView does not pass taps to its ClickableSpans, so
        // both links would do nothing.
        TvXieyi.setMovementMethod(LinkMovementMethod.getInstance());
    }



    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.go_register:
                goRegister();
                break;
            case R.id.tv_login_2:
                // Disabled before login() so a second tap cannot send a duplicate request; every
                // failure path in login() and its callback enables it again.
                loginButton.setEnabled(false);
                login();
                break;
            case R.id.tv_question:
                //常见问题
                intent = new Intent();
                // Reuses the inherited intent field; ExamActivity gets both the help page URL and
                // its title as extras.
                intent.setClass(context, ExamActivity.class);
                intent.putExtra("web_url", ApiUrls.rootUrl + "/app/h5/problem");
                intent.putExtra("title", "常见问题");
                startActivity(intent);
                break;
            case R.id.forget_pass:
                intent=new Intent();
                intent.setClass(activity,VerifyIdentityActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_phone_login:
                intent=new Intent();
                intent.setClass(activity,LoginActivity.class);
                startActivity(intent);
                break;
        }
    }
    public void goRegister()
    {
        Intent intent = new Intent();
        intent.setClass(context, RegisterActivity.class);
        startActivity(intent);
    }
    /**
     * 登录密码登录
     */
    public void login()
    {
        // Checks run in this order: connectivity, non-empty account, non-empty password, agreement
        // ticked. Each one re-enables the button, because onClick disabled it before calling here.
        if (!isNetworkConnected(PasswordLoginActivity.this)) {
            loginButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(PasswordLoginActivity.this, R.string.check_network);
            return;
        }
        // Only the account is trimmed. The password is used exactly as typed, so leading or
        // trailing spaces count as part of it.
        final String phone=etUsername.getText().toString().trim();
        String password=etPassword.getText().toString();
        if (StringUtils.isEmpty(phone)) {
            loginButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(PasswordLoginActivity.this,"请输入手机号或用户名");
            return;
        }
        if (StringUtils.isEmpty(password)) {
            loginButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(PasswordLoginActivity.this,"请输入密码");
            return;
        }
        if (!rg_yes.isChecked()) {
            loginButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(PasswordLoginActivity.this, "请勾选协议");
            return;
        }
        // Called before any PhoneInfo field is read, including the static
        // Toolkit.TelephonyManagerInfo.NetworkType used below.
        Toolkit.getTelephonyInfo(context);
        final String cid = RedShirtApplication.pushClientId;
        String clientid = "";
        // The push client id kept on RedShirtApplication comes first. If that id is empty,
        // PushManager is asked directly, so an id can still be sent when the application field was
        // never set.
        if (StringUtils.isEmpty(cid)) {
            clientid = PushManager.getInstance().getClientid(getApplicationContext());
        } else {
            clientid = cid;
        }
        PhoneInfo phoneInfo = new PhoneInfo();
        phoneInfo.setCid(clientid);
        phoneInfo.setPiAppVersion(OtherUtils.getVersionName(context));
        phoneInfo.setPiCarrieroperator(Toolkit.getProvidersName(context));
        // Appending "" turns the network type value into its string form for the JSON payload.
        phoneInfo.setPiNetworkStandard(Toolkit.TelephonyManagerInfo.NetworkType + "");
        phoneInfo.setPiOsDisplay(Toolkit.getOsDisplay());
        phoneInfo.setPiPhoneModel(Toolkit.getPhoneModel());
        phoneInfo.setPiVersionRelease(Toolkit.getVersion());
        phoneInfo.setPiShopId("");
        phoneInfo.setPiIsLogin("1");
        RequestParams requestParams=new RequestParams(ApiUrls.loginUrl);
        requestParams.addBodyParameter("spUsername",phone);
        // The body carries the MD5 digest of the password, never the typed text.
        requestParams.addBodyParameter("spPassword", MD5.md5(password));
        requestParams.addBodyParameter("loginType", "account_password");
        requestParams.addBodyParameter("lnLogintype", "3");
        // fastjson serialises the whole PhoneInfo into one string field of the form body.
        requestParams.addBodyParameter("phoneInfo", JSON.toJSONString(phoneInfo));
        HBXHttpClient.post(ApiUrls.loginUrl, requestParams, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                // The dialog is not shown if the activity is already finishing by the time the
                // request starts.
                if (!isFinishing()) {
                    progressDialog.show();
                }
            }
            @Override
            public void onSuccess(String result) {
                try
                {
                    // The dialog is dismissed first, so it is closed whichever branch follows.
                    CustomProgressDialog.dismissDialog(progressDialog);
                    ResponseData responseData=JSON.parseObject(result,ResponseData.class);
                    // A code of "1" means success; any other code shows the server's msg and
                    // re-enables the button.
                    if("1".equals(responseData.getCode()))
                    {
                        UserInfo userInfo = JSON.parseObject(responseData.getData(), UserInfo.class);
                        // The user info is saved before navigation, so the next screen can read
                        // it.
                        SharedPreferencesUtils.saveShopInfoToLocal(context, userInfo);
                        // Any ssServset other than "6", including null, opens RegisterTwoActivity
                        // with flag "home" and keeps this screen open, which is why the button is
                        // re-enabled. "6" opens the main tabs and finishes this screen, so back
                        // does not return to it.
                        if(!"6".equals(userInfo.getSsServset())){
                            intent = new Intent();
                            intent.setClass(context, RegisterTwoActivity.class);
                            intent.putExtra("flag","home");
                            startActivity(intent);
                            loginButton.setEnabled(true);
                        }
                        else{
                            intent = new Intent();
                            intent.setClass(context, MainTabActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                    else
                    {
                        OtherUtils.showShortToastInAnyThread(activity,responseData.getMsg());
                        loginButton.setEnabled(true);
                    }
                }catch (Exception e)
                {
                    // Reached if parsing or navigation throws, for example on a body that is not
                    // JSON. It restores the button and shows a generic error.
                    loginButton.setEnabled(true);
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A transport failure restores the button, closes the dialog and shows the timeout
                // message.
                loginButton.setEnabled(true);
                CustomProgressDialog.dismissDialog(progressDialog);
                OtherUtils.showShortToastInAnyThread(activity, R.string.network_out);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Cancellation and completion are left to HBXHttpCommonCallback's own handling.
                super.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        },true);

    }
}
