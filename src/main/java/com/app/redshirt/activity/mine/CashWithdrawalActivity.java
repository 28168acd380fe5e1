/*
 * Shows the user's bank account and balance, then submits a withdrawal of the typed amount
 * protected by the withdrawal password. initData runs on every resume: it posts the token and
 * fills the bank and balance labels from the nested mentionNowVO object. startMention checks the
 * inputs and posts the amount with an MD5 digest of the password. The submit button is disabled on
 * tap. It is re-enabled after validation failures, refused replies, parse failures and network
 * errors. A successful reply closes the screen, and reply "14" offers a dialog leading to the
 * password-setting screen.
 */
package com.app.redshirt.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.activity.user.UpdateBankCardActivity;
import com.app.redshirt.model.mine.MentionNow;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.views.CustomProgressDialog;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 提现申请
 */

@ContentView(R.layout.cash_withdrawal_layout)
public class CashWithdrawalActivity extends BaseActivity {

    /**
     * These views are filled by xUtils injection from cash_withdrawal_layout; onCreate uses
     * titleText right after super.onCreate, so injection must be done by then.
     */
    @ViewInject(R.id.title)
    TextView titleText;

    @ViewInject(R.id.bank)
    TextView bankText;

    @ViewInject(R.id.balance)
    TextView balanceText;

    /**
     * Serves as the repeat-submission guard: startMention's failure paths re-enable it, while a
     * successful submission leaves it disabled because the activity finishes.
     */
    @ViewInject(R.id.cash_withdrawal_submit)
    TextView submitView;

    @ViewInject(R.id.money)
    EditText moneyInput;

    /**
     * Unlike the amount, the password is not trimmed, so spaces count; only its MD5 digest is
     * sent.
     */
    @ViewInject(R.id.password)
    EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("提现");
    }

    @Override
    protected void onResume() {
        // Loading in onResume rather than onCreate refreshes the bank label after returning from
        // UpdateBankCardActivity via the my_account button.
        super.onResume();
        initData();
    }

    public void initData() {
        RequestParams params = new RequestParams(ApiUrls.findRedcardMessageUrl);
        // 30000 ms connect timeout for the account lookup.
        params.setConnectTimeout(30000);
        params.addBodyParameter("token", token);

        HBXHttpClient.post(ApiUrls.findRedcardMessageUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                // Showing a dialog on a finishing activity fails with a window error in Android,
                // so the progress dialog is skipped then.
                if (!activity.isFinishing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onSuccess(String bankString) {
                try {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    JSONObject bankJson = JSON.parseObject(bankString);
                    String code = bankJson.getString("code");
                    // For this endpoint the status is in "code", and "1" means success; any other
                    // code shows the server's "msg" text.
                    if ("1".equals(code)) {
                        // mentionNowVO is read as a string and parsed a second time into
                        // MentionNow; if it is missing or malformed, the failure lands in the
                        // catch block and shows network_error.
                        MentionNow mention = JSON.parseObject(bankJson.getString("mentionNowVO"), MentionNow.class);
                        String shortAccountNumber = mention.getSpAccountNumber();
                        // The label joins the account name and short number, e.g. "Bank A" and
                        // "1234" show as "Bank A(1234)".
                        bankText.setText(mention.getSpAccountName() + "(" + shortAccountNumber + ")");
                        balanceText.setText(String.valueOf( mention.getBalance() ));
                    } else {
                        OtherUtils.showShortToastInAnyThread(activity, bankJson.getString("msg"));
                    }
                } catch (Exception e) {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
     * xUtils binds clicks on these three ids to this private method.
     */
    @Event({R.id.back_left, R.id.cash_withdrawal_submit, R.id.my_account})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.my_account:
                // Reuses the intent field of the base activity.
                intent = new Intent();
                intent.setClass(context, UpdateBankCardActivity.class);
                startActivity(intent);
                break;
            case R.id.cash_withdrawal_submit:
                // 防止重复点击
                submitView.setEnabled(false);
                // This is the last case, so the missing break has no effect.
                startMention();
        }
    }

    public void startMention() {
        // 获取提现金额
        String money = moneyInput.getText().toString().trim();
        // Only emptiness is checked here; the amount is sent as the typed text, e.g. "100.5".
        if (StringUtils.isEmpty(money)) {
            submitView.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(activity, "请输入提现金额");
            return;
        }
        // 获取提现密码
        String password = passwordInput.getText().toString();
        if (StringUtils.isEmpty(password)) {
            submitView.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(activity, "请输入提现密码");
            return;
        }
        // The URL is not set on the params here; it is passed to post below instead.
        RequestParams params = new RequestParams();
        params.setConnectTimeout(30000);
        params.addBodyParameter("token", token);
        params.addBodyParameter("mentionPassword", MD5.md5(password));
        params.addBodyParameter("mentionMoney", money);

        HBXHttpClient.post(ApiUrls.startMentionNowUrl, params, new HBXHttpCommonCallback<String>() {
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
                    JSONObject jsonObject = JSON.parseObject(result);
                    String msg = jsonObject.getString("msg");
                    // This endpoint puts its status in "msg": "1" is success, "14" means no
                    // payment password is set, and any other value shows the "desc" text.
                    if ("1".equals(msg)) { // 成功
                        OtherUtils.showShortToastInAnyThread(activity, "提现成功");
                        // The button is not re-enabled here because the screen closes.
                        finish();
                    }
                    else if ("14".equals(msg)) {
                        submitView.setEnabled(true);
                        // The confirm button is relabelled and set to open the password screen.
                        // This listener does not dismiss the dialog.
                        Dialog dialog = CustomProgressDialog.getTipsDialog(context, "设置支付密码", "您尚未设置支付密码，请设置支付密码后，在进行提现。");
                        Button confirmButton = dialog.findViewById(R.id.confirm_button);
                        confirmButton.setText("我知道了");
                        confirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 去设置密码
                                intent = new Intent();
                                intent.setClass(context, UpdateRedCardPasswordActivity.class);
                                startActivity(intent);
                            }
                        });
                        dialog.show();
                    }
                    else {
                        submitView.setEnabled(true);
                        OtherUtils.showShortToastInAnyThread(activity, jsonObject.getString("desc"));
                    }
                } catch (Exception e) {
                    // Re-enable so the user can retry after an unreadable reply.
                    submitView.setEnabled(true);
                    CustomProgressDialog.dismissDialog(progressDialog);
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure also re-enables the button for another attempt.
                submitView.setEnabled(true);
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
