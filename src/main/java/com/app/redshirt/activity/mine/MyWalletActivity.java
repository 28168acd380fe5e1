/*
 * Shows the signed-in user's wallet screen. onCreate binds four menu rows, the back arrow and the
 * withdrawal button to this activity as their one click listener, and onClick maps each view id
 * either to finishing or to starting another screen. Each time the screen comes to the foreground,
 * onResume calls initData, which posts the inherited loginToken to the wallet endpoint and fills
 * the two balance labels from the JSON reply. The shared intent field is replaced on every click,
 * so it only ever holds the last destination launched.
 */
package com.app.redshirt.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.LoginRedirectActivity;
import com.app.redshirt.activity.user.UpdateBankCardActivity;
import com.app.redshirt.model.Wallet;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.views.CustomProgressDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * Extends LoginRedirectActivity, whose inherited context, activity, loginToken and loadingDialog
 * fields are used below but not declared in this class.
 */
public class MyWalletActivity extends LoginRedirectActivity implements View.OnClickListener {
    RelativeLayout walletDetailItem, redBeanItem, depositItem, bankCardItem;
    ImageView backButton;
    TextView titleView, redBalanceView, walletBalanceView, cashWithdrawalButton;
    /**
     * A fresh Intent is built and stored here on each navigation click, so no extras or flags
     * carry over from an earlier launch.
     */
    Intent intent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_wallet_layout);
        walletDetailItem = (RelativeLayout) findViewById(R.id.go_item1);
        redBeanItem = (RelativeLayout) findViewById(R.id.go_item2);
        depositItem = (RelativeLayout) findViewById(R.id.go_item3);
        bankCardItem = (RelativeLayout) findViewById(R.id.go_item4);
        redBalanceView = (TextView) findViewById(R.id.red_balance);
        walletBalanceView = (TextView) findViewById(R.id.wallet_balance);
        backButton = (ImageView) findViewById(R.id.back_left);
        titleView = (TextView) findViewById(R.id.title);
        cashWithdrawalButton = (TextView) findViewById(R.id.start_mention);
        titleView.setText("我的钱包");
        walletDetailItem.setOnClickListener(this);
        backButton.setOnClickListener(this);
        redBeanItem.setOnClickListener(this);
        depositItem.setOnClickListener(this);
        bankCardItem.setOnClickListener(this);
        cashWithdrawalButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // A clicked view whose id is not one of the listed cases falls through the switch and does
        // nothing.
        switch (v.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.go_item1:
                //钱包明细
                intent = new Intent();
                intent.setClass(context, WalletDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.start_mention:
                //我要提现
                intent = new Intent();
                intent.setClass(context, CashWithdrawalActivity.class);
                startActivity(intent);
                break;
            case R.id.go_item2:
                //红豆明细
                intent = new Intent();
                intent.setClass(context, RedBeanDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.go_item3:
                //缴纳保证金（冲值）
                intent = new Intent();
                intent.setClass(context, DepositActivity.class);
                startActivity(intent);
                break;
            case R.id.go_item4:
                //银行卡修改
                intent = new Intent();
                intent.setClass(context, UpdateBankCardActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the balances every time the user returns
        // from the withdrawal, deposit or bank card screens, at the cost of one request and one
        // loading dialog per resume.
        initData();
    }

    /**
     * Posts only the token. Only a reply whose code field is the string "200" updates the screen;
     * any other code leaves both labels unchanged and shows no message.
     */
    public void initData() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", loginToken);
        HBXHttpClient.post(ApiUrls.checkMyWalletUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // The dialog is closed before the body is parsed, so it goes away whatever the
                // reply contains.
                CustomProgressDialog.dismissDialog(loadingDialog);
                JSONObject obj = JSONObject.parseObject(result);
                String resultCode = obj.getString("code");
                if ("200".equals(resultCode)) {
                    String wallet = obj.getString("walletVO");
                    Wallet wallete = JSON.parseObject(wallet, Wallet.class);
                    double balance = wallete.getBalance();
                    // String.valueOf uses Java's default double text, so a balance of 100 shows as
                    // "100.0" and 12.5 as "12.5", not a currency format.
                    walletBalanceView.setText(String.valueOf(balance));
                    String redBeanSum = obj.getString("recBeanSum");
                    // recBeanSum is shown exactly as the server returned it, with no parsing or
                    // formatting.
                    redBalanceView.setText(redBeanSum);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(loadingDialog);
                // A network failure only shows a toast. The labels keep their previous text, which
                // on the first open is whatever the layout defines.
                Toast.makeText(activity, R.string.network_out, Toast.LENGTH_SHORT).show();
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
