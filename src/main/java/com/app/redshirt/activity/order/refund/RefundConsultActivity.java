/*
 * Shows the negotiation history of one refund order as a list. onCreate reads the refund id from
 * the launching intent, binds an adapter to an empty list, and calls initData, which posts the
 * token and id to the record-list endpoint. On a "1" response, the parsed records replace the list
 * contents in place and the adapter is notified. A "-1" response opens the login screen, and any
 * other code shows the server message as a toast. Views are injected through xUtils annotations,
 * and the back button is routed through the @Event handler.
 */
package com.app.redshirt.activity.order.refund;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.adapter.RefundConsultAdapter;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.model.order.RefundConsult;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.views.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 协商历史
 */
@ContentView(R.layout.refund_consult_layout)
public class RefundConsultActivity extends BaseActivity{
    @ViewInject(R.id.title)
    TextView titleView;
    @ViewInject(R.id.listview)
    ListView listView;

    /**
     * Supplied by callers as the "refundId" extra and sent unchanged as refundOrderId; it is null
     * if the extra is absent.
     */
    String refundId;
    RefundConsultAdapter adapter;
    /**
     * The adapter is given this same list instance, so the list must be changed in place rather
     * than reassigned for the ListView to see new rows.
     */
    List<RefundConsult> refundConsults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refundId = getIntent().getStringExtra("refundId");
        titleView.setText("协商历史");
        refundConsults = new ArrayList<>();
        // context, token, activity, progressDialog and intent used in this class are inherited
        // from BaseActivity.
        adapter = new RefundConsultAdapter(context, refundConsults);
        listView.setAdapter(adapter);
        initData();
    }

    public void initData(){
        RequestParams params = new RequestParams();
        // Thirty seconds, given in milliseconds.
        params.setConnectTimeout(30 * 1000);
        params.addBodyParameter("token", token);
        params.addBodyParameter("refundOrderId", refundId);
        HBXHttpClient.post(ApiUrls.findRefundOrderRecordListUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                // Skips showing the dialog when the activity is already finishing, so no dialog is
                // attached to a closing window.
                if (!activity.isFinishing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onSuccess(String result) {
                try {
                    // The dialog is dismissed before parsing so it closes on every outcome; the
                    // catch below dismisses it again if parsing throws.
                    CustomProgressDialog.dismissDialog(progressDialog);
                    ResponseData responseData = JSON.parseObject(result, ResponseData.class);
                    if ("1".equals(responseData.getCode())){
                        // Clearing before addAll makes each successful load a full replacement, so
                        // repeated calls never duplicate rows.
                        refundConsults.clear();
                        refundConsults.addAll(JSON.parseArray(responseData.getData(), RefundConsult.class));
                        adapter.notifyDataSetChanged();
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
    
    @Event(value = {R.id.back_left})
    private void getEvent(View view){
        int id = view.getId();
        if (id == R.id.back_left){
            finish();
        }
    }

}
