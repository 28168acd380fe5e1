/*
 * Shows one refund order's details with a three-step progress track, a countdown, and actions to
 * refuse or agree to the refund. The order id arrives as the "recId" extra, and initData runs on
 * every onResume, so returning from the refuse or history screens reloads the page. A successful
 * load fills the text fields, restarts the RefundTimer and styles the step dots and lines by
 * refundStatus. Agreeing through the confirmation dialog posts to the confirm endpoint and then
 * calls initData again. The timer field is shared by initData and onDestroy, which cancels it once
 * the screen is gone.
 */
package com.app.redshirt.activity.order.refund;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.model.order.RefundDetail;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.utils.other.RefundTimer;
import com.app.redshirt.views.CustomProgressDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 退款拒绝详情页
 */
@ContentView(R.layout.refund_refuse_detail_layout)
public class RefundRefuseDetailActivity extends BaseActivity{
    @ViewInject(R.id.title)
    TextView titleView;
    @ViewInject(R.id.order_no)
    TextView orderNoView;
    @ViewInject(R.id.refund_type)
    TextView refundTypeView;
    @ViewInject(R.id.refund_money)
    TextView refundMoneyView;
    @ViewInject(R.id.refund_reason)
    TextView refundReasonView;
    @ViewInject(R.id.refund_remark)
    TextView refundRemarkView;
    @ViewInject(R.id.guest_name)
    TextView guestNameView;
    /**
     * The step dots come from view ids 1, 3 and 5 and the lines below from 2, 4, 6 and 7; each
     * status branch in initData restyles all seven.
     */
    @ViewInject(R.id.view_1)
    TextView step1View;
    @ViewInject(R.id.view_3)
    TextView step2View;
    @ViewInject(R.id.view_5)
    TextView step3View;

    @ViewInject(R.id.view_2)
    TextView line1View;
    @ViewInject(R.id.view_4)
    TextView line2View;
    @ViewInject(R.id.view_6)
    TextView line3View;
    @ViewInject(R.id.view_7)
    TextView line4View;
    /**
     * Shown only in the REFUND_APPLY branch and hidden in the success, cancel, refuse and
     * platform-handling branches.
     */
    @ViewInject(R.id.button_layout)
    LinearLayout buttonLayout;
    @ViewInject(R.id.ll_remark)
    LinearLayout remarkLayout;

    @ViewInject(R.id.time_text)
    TextView timeView;

    /**
     * Refund order id from the "recId" extra. It is sent as refundOrderId by both requests and
     * forwarded as the "refundId" extra to the refuse and history screens.
     */
    String recId;
    /**
     * Status from the latest successful load, assigned before the status branches read it.
     */
    String refundStatus;
    /**
     * Current countdown, or null when none runs; initData replaces it and onDestroy cancels it.
     */
    RefundTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("退款详情");
        // No request is sent here, because onResume always follows onCreate and performs the first
        // load.
        recId = getIntent().getStringExtra("recId");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the status after RefuseRefundActivity, the history
        // screen or the login screen returns.
        initData();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the countdown from updating timeView after destruction; setting it to
        // null matches the null checks in initData.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * Posts token and refundOrderId to the detail endpoint. A "1" code binds the detail, "-1"
     * opens login, other codes toast the server message, and any thrown exception shows the
     * network error.
     */
    public void initData(){
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("refundOrderId", recId);
        HBXHttpClient.post(ApiUrls.findRefundOrderDetailUrl, params, new HBXHttpCommonCallback<String>() {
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
                    ResponseData responseData = JSON.parseObject(result, ResponseData.class);
                    if ("1".equals(responseData.getCode())){
                        // If parsing fails or detail is null, the exception goes to the catch
                        // below, which dismisses the already dismissed dialog again and shows the
                        // network error.
                        RefundDetail detail = JSON.parseObject(responseData.getData(),RefundDetail.class);
                        orderNoView.setText(detail.getOrdNo());
                        guestNameView.setText(detail.getOrdGuestname());
                        refundTypeView.setText(detail.getRefundType());
                        refundMoneyView.setText(detail.getRefundAmount());
                        refundReasonView.setText(detail.getReason());

                        // An empty remark hides the whole remark row instead of showing a blank
                        // value.
                        if (StringUtils.isNotEmpty(detail.getRemark())){
                            refundRemarkView.setText(detail.getRemark());
                        } else {
                            remarkLayout.setVisibility(View.GONE);
                        }

                        refundStatus = detail.getRefundStatus();
                        // A countdown above zero replaces any earlier RefundTimer on every successful
                        // load. Zero or less hides the time view.
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        // For example, a countdown of 0 or a negative value hides timeView, while
                        // any positive value starts a RefundTimer on timeView with 1000 as its
                        // interval argument.
                        if (detail.getCountDownTime() > 0){
                            timer = new RefundTimer(timeView, detail.getCountDownTime(), 1000);
                            timer.start();
                        }else {
                            timeView.setVisibility(View.GONE);
                        }

                        // Each branch sets all three dots and all four lines, so the track
                        // reflects only the newest status. A status that matches no branch leaves
                        // the previous styling and button visibility in place.
                        if ("REFUND_APPLY".equals(refundStatus)) {  //退款申请
                            step1View.setBackgroundResource(R.drawable.shape_dot_hollow);
                            step2View.setBackgroundResource(R.drawable.circle_dot_15_gray);
                            step3View.setBackgroundResource(R.drawable.circle_dot_15_gray);
                            line1View.setBackgroundColor(Color.parseColor("#bbbbbb"));
                            line2View.setBackgroundColor(Color.parseColor("#bbbbbb"));
                            line3View.setBackgroundColor(Color.parseColor("#bbbbbb"));
                            line4View.setBackgroundColor(Color.parseColor("#bbbbbb"));
                            buttonLayout.setVisibility(View.VISIBLE);
                        } else if ("REFUND_SUCCESS".equals(refundStatus) || "REFUND_CANCEL".equals(refundStatus)) {  //退款成功或退款已取消
                            step1View.setBackgroundResource(R.drawable.cricle_dot_15);
                            step2View.setBackgroundResource(R.drawable.cricle_dot_15);
                            step3View.setBackgroundResource(R.drawable.shape_dot_hollow);
                            line1View.setBackgroundColor(Color.parseColor("#80FF5252"));
                            line2View.setBackgroundColor(Color.parseColor("#80FF5252"));
                            line3View.setBackgroundColor(Color.parseColor("#80FF5252"));
                            line4View.setBackgroundColor(Color.parseColor("#80FF5252"));
                            buttonLayout.setVisibility(View.GONE);
                        } else if ("REFUND_REFUSE".equals(refundStatus) || "HBX_INVOLVED".equals(refundStatus)) {  //退款拒绝或申请平台处理
                            step1View.setBackgroundResource(R.drawable.cricle_dot_15);
                            step2View.setBackgroundResource(R.drawable.shape_dot_hollow);
                            step3View.setBackgroundResource(R.drawable.circle_dot_15_gray);
                            line1View.setBackgroundColor(Color.parseColor("#80FF5252"));
                            line2View.setBackgroundColor(Color.parseColor("#bbbbbb"));
                            line3View.setBackgroundColor(Color.parseColor("#bbbbbb"));
                            line4View.setBackgroundColor(Color.parseColor("#80FF5252"));
                            buttonLayout.setVisibility(View.GONE);
                        }
                    }else if ("-1".equals(responseData.getCode())){
                        intent = new Intent();
                        intent.setClass(context, LoginActivity.class);
                        startActivity(intent);
                    }else {
                        OtherUtils.showShortToastInAnyThread(activity, responseData.getMsg());
                    }
                } catch (Exception ex) {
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
     * xUtils routes clicks on these four view ids here. The dialog's button shares the
     * confirm_button id, but its listener is set directly below.
     */
    @Event(value = {R.id.back_left, R.id.refuse_button, R.id.confirm_button,R.id.rl_layout})
    private void getEvent(View view){
        switch (view.getId()){
            case R.id.back_left:
                finish();
                break;
            case R.id.refuse_button:
                // Refusing happens on a separate screen, and this page reloads through onResume
                // when the user comes back.
                intent = new Intent();
                intent.setClass(context, RefuseRefundActivity.class);
                intent.putExtra("refundId", recId);
                startActivity(intent);
                break;
            case R.id.confirm_button:
                // The dialog only asks. Nothing is sent until its own confirm button is pressed,
                // which calls confirmRefund and then dismisses the dialog.
                final Dialog confirmDialog = CustomProgressDialog.getConfirmDialog(context, "退款确认" ,"确认取消后，服务费将立即返还下单方，确认后无法撤回，请再次确认。");
                Button confirmButton = (Button)confirmDialog.findViewById(R.id.confirm_button);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmRefund();
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
                break;
            case R.id.rl_layout:
                // The history row opens RefundConsultActivity and passes the same id under the
                // "refundId" extra name that screen reads.
                intent = new Intent();
                intent.setClass(context, RefundConsultActivity.class);
                intent.putExtra("refundId", recId);
                startActivity(intent);
                break;
        }
    }

    /**
     * 同意退款
     */
    public void confirmRefund() {
        // Posts agreement to the refund with a fixed "from" value of "2". On code "1" it calls
        // initData, so the new status, track and buttons come from a fresh server read rather than
        // from local changes.
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("refundOrderId", recId);
        params.addBodyParameter("from", "2");
        HBXHttpClient.post(ApiUrls.handleRefundOrderConfirmUrl, params, new HBXHttpCommonCallback<String>() {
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
                    ResponseData responseData = JSON.parseObject(result, ResponseData.class);
                    if ("1".equals(responseData.getCode())){
                        initData();
                    }else if ("-1".equals(responseData.getCode())){
                        intent = new Intent();
                        intent.setClass(context, LoginActivity.class);
                        startActivity(intent);
                    }else {
                        OtherUtils.showShortToastInAnyThread(activity, responseData.getMsg());
                    }
                } catch (Exception ex) {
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

}
