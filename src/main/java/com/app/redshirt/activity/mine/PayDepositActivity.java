/*
 * Collects a whole-number deposit amount and pays it. onClick validates the text field, then
 * requestPayment posts the token and amount to paymentApp/paySure. On code "1" it passes the
 * returned param string to the Alipay SDK's PayTask on a background thread. That thread cannot
 * touch views, so it posts the SDK's result map to handler, which runs on the main thread, shows
 * the outcome and finishes the screen on success. moneyValue is kept in a field so requestPayment
 * sends exactly the text that passed validation.
 */
package com.app.redshirt.activity.mine;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.pay.AuthResult;
import com.app.redshirt.pay.PayResult;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.SharedPreferencesUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.views.CustomProgressDialog;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 缴纳保证金
 */
public class PayDepositActivity extends BaseActivity implements View.OnClickListener {
    private EditText moneyInput;
    ImageView backButton;
    TextView titleView, payButton;
    Dialog progressDialog;
    String token, moneyValue;

    /**
     * These Message.what codes tell handler which kind of SDK result msg.obj carries, so it knows
     * whether to wrap it in PayResult or AuthResult.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Only the exact status string "9000" takes the success branch; any other
                    // value, null included, gives the failure toast.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                        // Closing the screen is the only action on success; no balance or field on
                        // this screen is updated locally.
                        finish();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    // Both the success and failure branches below append the auth code to the
                    // toast text.
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(activity,
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(activity,
                                "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_deposit_layout);
        // Built once here and reused for every payment request made from this screen.
        progressDialog = CustomProgressDialog.getProgressDialog(context, "加载中...");
        // Read once at creation, so a token stored later elsewhere is not picked up until the
        // activity is created again.
        token = SharedPreferencesUtils.getSharedPreferences("token", activity);
        backButton = (ImageView) findViewById(R.id.back_left);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("缴纳保证金");
        payButton = (TextView) findViewById(R.id.go_pay);
        moneyInput = (EditText) findViewById(R.id.money);

        backButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.go_pay:
                moneyValue = moneyInput.getText().toString();
                if (StringUtils.isNotEmpty(moneyValue)) {
                    // matches() needs the whole string to be digits, so "100" passes while
                    // "100.5", "-5" and " 100" are rejected; "0" and leading zeros such as "007"
                    // still pass.
                    Pattern pattern = Pattern.compile("\\d+");
                    Matcher matcher = pattern.matcher(moneyValue);
                    if (matcher.matches()) {
                        // moneyValue is sent verbatim, so the server gets the same digit string
                        // the user typed, leading zeros included.
                        requestPayment();
                    } else {
                        OtherUtils.showShortToastInAnyThread(activity, "缴纳金额只能是整数");
                    }
                } else {
                    OtherUtils.showShortToastInAnyThread(activity, "请输入缴纳金额");
                }
                break;
        }
    }

    private void requestPayment() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("woMoney", moneyValue);
        // The URL is built from the root plus a fixed path here, not taken from a ready-made
        // constant.
        HBXHttpClient.post(ApiUrls.rootUrl + "paymentApp/paySure", params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // Closing the dialog first inside the try means it is already gone before any
                    // parse error or toast.
                    CustomProgressDialog.dismissDialog(progressDialog);
                    JSONObject obj = JSON.parseObject(result);
                    String code = obj.getString("code");
                    // In this reply, success is code "1" and "-1" has its own message. Every other
                    // code, including a missing one, shows the generic network error.
                    if ("1".equals(code)) {
                        String param = obj.getString("param");
                        if (StringUtils.isNotEmpty(param)) {
                            // The anonymous Runnable captures param, which Java allows because
                            // that local is never reassigned.
                            Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    // 构造PayTask 对象
                                    PayTask alipay = new PayTask(PayDepositActivity.this.activity);
                                    // 调用支付接口，获取支付结果
                                    Map<String, String> result = alipay.payV2(param, true);

                                    // The result map travels as msg.obj, and handler casts it back
                                    // to Map<String, String> before building PayResult.
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    handler.sendMessage(msg);
                                }
                            };
                            // 必须异步调用
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                        }
                    } else if ("-1".equals(code)) {
                        Toast.makeText(activity, "用户名不存在", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A transport failure closes the dialog and shows the same generic error as an
                // unrecognised reply code.
                CustomProgressDialog.dismissDialog(progressDialog);
                Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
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
