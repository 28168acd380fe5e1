/*
 * Lets the user ask to give up an order. The reason is chosen from a string-array list shown in a
 * selection dialog, and a written description is also required. When the reason is "无服务能力" and
 * DateUtils.getDifference(assignTime) exceeds 30, a confirmation dialog warning of a 30-minute
 * penalty must be accepted first. Otherwise the request is posted straight away. The screen closes
 * only when the server replies with code "1".
 */
package com.app.redshirt.activity.order;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.model.common.SelectModel;
import com.app.redshirt.utils.DateUtils;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.utils.http.HBXHttpResponseWithObject;
import com.app.redshirt.views.CustomProgressDialog;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.give_up_layout)
public class OrderGiveUpActivity extends BaseActivity {
    @ViewInject(R.id.title)
    TextView titleView;
    @ViewInject(R.id.give_up_reason)
    EditText reasonInput;
    @ViewInject(R.id.give_up_remark)
    EditText remarkInput;

    /**
     * orderId, reason, remark and assignTime are kept in fields because confirmGiveUp may run
     * later from the confirmation dialog and reads them from there.
     */
    String orderId;
    String reason;
    String remark;
    String assignTime;
    ArrayList<SelectModel> reasons = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderId = getIntent().getStringExtra("recId");
        assignTime = getIntent().getStringExtra("assignTime");
        titleView.setText("申请放弃");
        // Each entry of the give_up_reason array becomes one option in the selection dialog.
        String[] items = getResources().getStringArray(R.array.give_up_reason);

        for(String item: items){
            reasons.add(new SelectModel(item));
        }
    }

    @Event(value = {R.id.back_left,R.id.give_up_button,R.id.give_up_reason})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.give_up_button:
                giveUp();
                break;
            case R.id.give_up_reason:
                // giveUp reads the reason back from reasonInput, so whatever this dialog selects
                // must end up in that field.
                CustomProgressDialog.getSelectDialog(context,reasons,false,reasonInput).show();
                break;
        }
    }

    public void giveUp(){
        reason = reasonInput.getText().toString().trim();
        if(StringUtils.isEmpty(reason)) {
            Toast.makeText(activity,"请选择放弃原因", Toast.LENGTH_SHORT).show();
            return ;
        }
        remark = remarkInput.getText().toString().trim();
        if(StringUtils.isEmpty(remark)) {
            Toast.makeText(activity,"请填写放弃描述", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only this one reason combined with a difference above 30 triggers the warning; every
        // other reason posts without asking.
        if("无服务能力".equals(reason) && DateUtils.getDifference(assignTime)>30){
            final Dialog dialog = CustomProgressDialog.getConfirmDialog(context, "申请放弃", "订单指派已超过30分钟，放弃订单将会扣除您服务分2分，并处罚金200元，拉黑7天，如非您自身原因，请联系下单方取消订单");
            Button confirmBtn = (Button) dialog.findViewById(R.id.confirm_button);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmGiveUp();
                    // The request is sent before the dialog closes; tapping anything other than
                    // the confirm button posts nothing.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }else{
            confirmGiveUp();
        }
    }

    public void confirmGiveUp(){
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("orderId", orderId);
        requestParams.addBodyParameter("from", "1");
        requestParams.addBodyParameter("remark", remark);
        requestParams.addBodyParameter("token", token);
        requestParams.addBodyParameter("reason", reason);
        HBXHttpClient.post(ApiUrls.orderAbandonUrl, requestParams, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                if (!OrderGiveUpActivity.this.isFinishing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    HBXHttpResponseWithObject response = JSON.parseObject(result, HBXHttpResponseWithObject.class);
                    // Any code other than "1" shows the server's message and keeps the screen open
                    // so the user can retry.
                    if ("1".equals(response.getCode())) {
                        Toast.makeText(activity, "申请放弃成功", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(activity, response.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The progress dialog is not dismissed here; onFinished does that for every
                // outcome.
                OtherUtils.showShortToastInAnyThread(activity, R.string.network_out);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Dismissing here covers success, error and cancellation alike, so onSuccess's own
                // dismiss is a second call on the same dialog.
                CustomProgressDialog.dismissDialog(progressDialog);
            }

        },true);
    }

}
