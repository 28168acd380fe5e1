/*
 * Shows the order fields and the saved signature from the incoming intent, then posts the
 * signature and the answers to ApiUrls.orderCustomerFinishUrl. onCreate copies the extras written
 * by SignStartActivity, plus "path" from SignActivity, into fields; both the display and submit()
 * read those fields. The server code decides what follows: "1" closes the screen, first through a
 * tips dialog when the on-site rejection flag is "1"; "-1" opens LoginActivity; any other code
 * shows the server message. Cancel sends the same intent back to SignStartActivity so the answers
 * can be redone.
 */
package com.app.redshirt.activity.order.finish;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.utils.DateUtils;
import com.app.redshirt.utils.ImageUtils;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.views.CustomProgressDialog;
import com.app.redshirt.views.uploadImg.PicConvertUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 确认
 */
@ContentView(R.layout.sign_end_layout)
public class SignEndActivity extends BaseActivity {

    @ViewInject(R.id.title)
    TextView titleView;
    @ViewInject(R.id.sign_img)
    ImageView signImgView;
    @ViewInject(R.id.sign_time)
    TextView signTimeView;
    @ViewInject(R.id.order_no)
    TextView orderNoView;
    @ViewInject(R.id.order_guest_name)
    TextView guestNameView;
    @ViewInject(R.id.order_guest_address)
    TextView guestAddressView;
    @ViewInject(R.id.order_goods_name)
    TextView goodsNameView;
    @ViewInject(R.id.order_type)
    TextView orderTypeView;
    @ViewInject(R.id.finished)
    TextView finishedView;
    @ViewInject(R.id.exception_text)
    TextView exceptionTextView;
    @ViewInject(R.id.exception_remark)
    TextView exceptionRemarkView;
    @ViewInject(R.id.confirm_button)
    Button confirmButton;

    String signPath;
    String finishFlag;
    String exceptionFlag;
    String remark;
    String ordType;
    String ordGuestName;
    String ordGuestAddress;
    String ordGoodsName;
    String ordNo;
    String recId;
    //异常
    String abnormalLabel;
    //返回理由
    String returnRemark;
    //源头
    String origins;
    //是否现场拒收
    String rejectionSite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Held so that cancel can hand the unchanged extras back to SignStartActivity.
        intent = getIntent();

        signPath = getIntent().getStringExtra("path");
        String signUri = String.format("file://%s", signPath);

        Bundle bundle = getIntent().getExtras();
        // The path is read outside this check. Without extras, every other field stays null and
        // the text views below are set to null.
        if (bundle != null) {
            finishFlag = bundle.getString("finish");
            // Some keys are read through the bundle and some through getIntent(); both read the
            // same extras. The key spellings (such as "ordGuestname") must match those
            // SignStartActivity received and forwarded.
            exceptionFlag = getIntent().getStringExtra("exception");
            remark = getIntent().getStringExtra("remark");
            ordType = getIntent().getStringExtra("ordType");
            ordGuestName = getIntent().getStringExtra("ordGuestname");
            ordGuestAddress = getIntent().getStringExtra("ordGuestaddress");
            ordGoodsName = getIntent().getStringExtra("ordGoodsname");
            ordNo = getIntent().getStringExtra("ordNo");
            recId = bundle.getString("recId");
            abnormalLabel = bundle.getString("abnormalLabel");
            returnRemark = bundle.getString("returnRemark");
            origins = bundle.getString("origins");
            // SignStartActivity removes this key on each confirm and sets it to "1" only when an
            // exception with the on-site rejection tag was chosen.
            rejectionSite = bundle.getString("REJECTION_SITE");
        }

        ImageUtils.withUrlInfoImage(context, signUri, signImgView);

        orderNoView.setText(ordNo);
        guestNameView.setText(ordGuestName);
        guestAddressView.setText(ordGuestAddress);
        goodsNameView.setText(ordGoodsName);
        orderTypeView.setText(ordType);
        // Only "1" counts as finished; "0", null or any other value shows the not-finished text.
        finishedView.setText("1".equals(finishFlag) ? "已完成" : "未完成");
        // Whether a remark is present, not the exception flag, picks which pair of texts is shown.
        if (StringUtils.isNotEmpty(remark)) {
            exceptionRemarkView.setText(remark);
            exceptionTextView.setText("异常描述");
        } else {
            exceptionTextView.setText("是否异常");
            exceptionRemarkView.setText("无异常");
        }
        // Keeps the first 16 characters of the current time string from DateUtils.getCurr(), so
        // that string must be at least 16 characters long.
        signTimeView.setText(DateUtils.getCurr().substring(0, 16));

        titleView.setText("确认签收");
    }

    @Event({R.id.back_left, R.id.cancel_button, R.id.confirm_button})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.cancel_button:
                // The received intent, still carrying "path" and every answer, restarts
                // SignStartActivity, which restores its starting label from "baseLabel".
                intent.setClass(context, SignStartActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.confirm_button:
                // Disabled before the request so a second tap cannot submit twice. It is
                // re-enabled on an error, a non-success code or the login redirect.
                confirmButton.setEnabled(false);
                submit();
                break;
        }
    }

    public void submit() {
        RequestParams params = new RequestParams();
        // The image sent is PicConvertUtil.Scal's result for the file at signPath, not the path
        // itself.
        params.addBodyParameter("signImg", PicConvertUtil.Scal(signPath, context));
        params.addBodyParameter("orderId", recId);    //recId
        // Flags are sent as text booleans: "1" gives "true", while "0", null or anything else
        // gives "false".
        params.addBodyParameter("hasInstall", "1".equals(finishFlag) ? "true" : "false");
        params.addBodyParameter("hasDamaged", "1".equals(exceptionFlag) ? "true" : "false");
        params.addBodyParameter("feedback", remark);
        params.addBodyParameter("from", "2");
        params.addBodyParameter("token", token);
        params.addBodyParameter("abnormalLabel", abnormalLabel);
        params.addBodyParameter("returnRemark", returnRemark);
        params.addBodyParameter("origins", origins);

        HBXHttpClient.post(ApiUrls.orderCustomerFinishUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog shown here is dismissed in onSuccess and onError.
                progressDialog.show();
            }

            @Override
            public void onSuccess(String returnJSON) {
                super.onSuccess(returnJSON);
                CustomProgressDialog.dismissDialog(progressDialog);
                ResponseData responseData = JSON.parseObject(returnJSON, ResponseData.class);
                // The response code is compared as a string, so a missing code matches none of the
                // branches and falls to the message toast.
                if ("1".equals(responseData.getCode())) { //成功

                    // The confirm button stays disabled on success. With on-site rejection, the
                    // activity finishes only when the user taps the dialog's confirm button.
                    if ("1".equals(rejectionSite)) { // 是否现场拒收
                        //弹出拒收提示框
                        final Dialog dialog = CustomProgressDialog.getTipsDialog(context, "温馨提示","现场拒收的订单，默认返回提货物流。如提货物流拒收，请即时联系下单方确认，避免给您造成经济损失。");
                        dialog.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        dialog.show();
                    } else {
                        OtherUtils.showShortToastInAnyThread(baseContext, "签收完成");
                        //直接关闭页面
                        finish();
                    }

                } else if ("-1".equals(responseData.getCode())) {
                    // The button is re-enabled and this screen stays open under the login screen,
                    // so after logging in the user can come back here and submit again.
                    confirmButton.setEnabled(true);
                    intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Any other code shows the server's msg text and lets the user retry.
                    OtherUtils.showShortToastInAnyThread(baseContext, responseData.getMsg());

                    confirmButton.setEnabled(true);

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);

                // Re-enabled so a network or parse failure does not leave the screen with no way
                // to submit.
                confirmButton.setEnabled(true);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Only calls the base implementations; the button and the progress dialog are not
                // touched here.
                super.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        }, true);

    }

}
