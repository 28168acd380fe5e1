/*
 * Lists the work orders for one order number, taken from the ordNo intent extra, and shows a
 * placeholder text when there are none. loadWorkOrders() runs from onCreate and again from
 * onResume. Android calls onResume right after onCreate and whenever the screen returns to the
 * front, so the list is fetched twice on first display and refreshed after returning from another
 * screen. Each successful load replaces the adapter. The back arrow is the only click handled.
 */
package com.app.redshirt.activity.wo;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.R;
import com.app.redshirt.adapter.WorkOrderAdapter;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.utils.http.HBXHttpResponseWithList;
import com.app.redshirt.views.CustomProgressDialog;
import com.app.redshirt.views.RecycleViewDivider;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 问题中心
 */
@ContentView(R.layout.layout_work_order_list)
public class WorkOrderListActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.lv_work_order_list)
    private RecyclerView workOrderList;

    @ViewInject(R.id.tv_work_order_no_list)
    private TextView emptyView;

	@ViewInject(R.id.back_left)
	private ImageView backButton;

    @ViewInject(R.id.title)
    private TextView titleTv;

    /**
     * Read once in onCreate and sent with every load; it is null if the extra is absent.
     */
    private String orderNo;

	/**
	 * Registered only on the back arrow, so the switch has a single case.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_left:
			finish();
			break;
		}
	}

    /**
     * Reloads each time the screen comes back to the front, so the list reflects any change made
     * while it was hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadWorkOrders();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleTv.setText("问题中心");

        orderNo = getIntent().getStringExtra("ordNo");

        backButton.setOnClickListener(this);

        loadWorkOrders();

    }

    /**
     * Posts ordNo and token. On code "0" it switches between the list and the empty view; any
     * other code shows the server's msg.
     */
    private void loadWorkOrders() {

        RequestParams params = new RequestParams();
        params.addParameter("ordNo", orderNo);
        params.addParameter("token", token);

        HBXHttpClient.request(ApiUrls.workOrderListUrl, HttpMethod.POST, params, new HBXHttpCommonCallback<String>(){

            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                CustomProgressDialog.dismissDialog(progressDialog);

                HBXHttpResponseWithList workOrderListResp = JSONObject.parseObject(data, HBXHttpResponseWithList.class);
                String code = workOrderListResp.getCode();
                if("0".equals(code)){
                    List workOrders = workOrderListResp.getData();

                    // getData() is read without a null check, so a reply with code "0" must carry
                    // a list, even an empty one.
                    if(workOrders.size() == 0){
                        emptyView.setVisibility(View.VISIBLE);
                        workOrderList.setVisibility(View.GONE);
                    }else{
                        emptyView.setVisibility(View.GONE);
                        workOrderList.setVisibility(View.VISIBLE);

                        // A new layout manager and adapter are set on each load, replacing the
                        // previous ones.
                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
                        // 增加分隔符，重复加载时不再叠加
                        if (workOrderList.getItemDecorationCount() == 0) {
                            workOrderList.addItemDecoration(new RecycleViewDivider(activity, LinearLayoutManager.VERTICAL, 1, getResources().getColor(R.color.bg_gray)));
                        }
                        workOrderList.setLayoutManager(mLayoutManager);

                        WorkOrderAdapter workOrderAdapter = new WorkOrderAdapter(activity, workOrders);
                        workOrderList.setAdapter(workOrderAdapter);
                    }
                }else{
                    Toast.makeText(activity, workOrderListResp.getMsg(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Errors only close the dialog; the list keeps what it showed before, and no
                // message is shown.
                CustomProgressDialog.dismissDialog(progressDialog);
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
