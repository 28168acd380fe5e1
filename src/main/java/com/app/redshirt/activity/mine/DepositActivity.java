/*
 * Shows the user's deposit amount and lets them pay more or apply to get it back. initData posts
 * the token and stores the returned "money" string in moneyAmount. It shows the refund button only
 * when that amount parses above zero. initData runs from both onCreate and onResume, and Android
 * always calls onResume after onCreate, so opening the screen sends two requests. The refund
 * button opens a dialog showing moneyAmount; confirming calls returnDeposit, which sends that same
 * string back. On success it resets the amount to "0" and hides the refund button. Both endpoints
 * here use code "0" for success.
 */
package com.app.redshirt.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.views.CustomProgressDialog;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 保证金管理
 */

public class DepositActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Views are bound by hand with findViewById after setContentView, and this activity is the
     * click listener for all four.
     */
    TextView addDepositView, refundDepositView;
    ImageView backView;
    TextView depositDetailView;
    TextView depositMoneyText;
    /**
     * Kept as the server's string so the same text is shown, put in the dialog and sent back on
     * refund; it is null until initData succeeds.
     */
    String moneyAmount; // 保证金数额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is made translucent before the layout is set.
        QMUIStatusBarHelper.translucent(this);
        setContentView(R.layout.deposit_layout);
        addDepositView = findViewById(R.id.add_deposit);
        refundDepositView = findViewById(R.id.update_deposit);
        backView = findViewById(R.id.back_left);
        depositDetailView = findViewById(R.id.deposit_detail);
        depositMoneyText = findViewById(R.id.deposit_money);
        addDepositView.setOnClickListener(this);
        refundDepositView.setOnClickListener(this);
        backView.setOnClickListener(this);
        depositDetailView.setOnClickListener(this);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    public void initData() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        HBXHttpClient.post(ApiUrls.serveEarnestMoneyUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(progressDialog);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    // String.valueOf accepts a numeric or string code, so 0 and "0" both match; a
                    // missing code becomes "null" and takes the message branch.
                    String code = String.valueOf(jsonObject.get("code"));
                    if (code.equals("0")) {
                        moneyAmount = jsonObject.getString("money");
                        depositMoneyText.setText(moneyAmount);
                        // For example "200.00" parses to 200.0 and shows the refund button, while
                        // "0" hides it. A null or non-numeric amount throws and is caught below,
                        // after the label has already been set.
                        if (Float.parseFloat(moneyAmount) > 0) {
                            refundDepositView.setVisibility(View.VISIBLE);
                        } else {
                            refundDepositView.setVisibility(View.GONE);
                        }
                    } else {
                        String content = jsonObject.getString("msg");
                        Toast.makeText(activity, content, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_deposit:
                intent = new Intent();
                intent.setClass(context, PayDepositActivity.class);
                startActivity(intent);
                break;
            case R.id.update_deposit: // 退质保金
                // Builds the confirm dialog from CustomProgressDialog and fills it with the stored
                // amount.
                Dialog depositDialog = CustomProgressDialog.getDepositDialog(context);
                TextView moneyText = depositDialog.findViewById(R.id.money_text);
                Button returnButton = depositDialog.findViewById(R.id.return_button);
                Button stayButton = depositDialog.findViewById(R.id.stay_button);
                moneyText.setText(moneyAmount);
                returnButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 点击退质保金后
                        returnDeposit();
                        // The dialog closes right after the request starts; the request shows its
                        // own progress dialog.
                        depositDialog.dismiss();
                    }
                });
                stayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        depositDialog.dismiss();
                    }
                });
                depositDialog.show();
                break;
            case R.id.back_left: {
                finish();
                break;
            }
        }
    }

    // 申请退回保证金
    public void returnDeposit() {
        // No connect timeout is set, so the HTTP client's default applies.
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        // The whole stored amount is sent; the user cannot choose a part of it.
        params.addBodyParameter("money", moneyAmount);
        HBXHttpClient.post(ApiUrls.retreatGuaranteeMoneyUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(progressDialog);
                JSONObject jsonObject = JSONObject.parseObject(result);
                String code = jsonObject.getString("code");
                String msg = jsonObject.getString("msg");
                if ("0".equals(code)) {
                    // Resetting the local amount keeps the label and any later dialog in step
                    // without another request; the next resume reloads it from the server anyway.
                    moneyAmount = "0";
                    depositMoneyText.setText(moneyAmount);
                    CustomProgressDialog.showMessageDialog(activity, "退质保金成功，已经为您提交申请，我们会在15个工作日内为您处理。", false);
                    refundDepositView.setVisibility(View.GONE);
                } else {
                    // On refusal, the server's "msg" is shown in a message dialog rather than a
                    // toast.
                    CustomProgressDialog.showMessageDialog(activity, msg, false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);
                // Network failure uses the short network_out toast.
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
