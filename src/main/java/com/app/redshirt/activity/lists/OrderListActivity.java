/*
 * Lists orders waiting to be scheduled, five per page, under two tabs for arrived and not-arrived
 * goods. A separate statistics request loads the two tab counts. onCreate reads the "day" extra,
 * sets the title, builds the list in initView and fetches the counts. onResume then clears the
 * list, resets to page 1 and fetches the counts and the first page again. Tab taps and pull-down
 * also restart at page 1, and pull-up requests the next page. getOrders' callbacks fold each reply
 * into the shared orders list and currentPage, ignoring replies older than the latest request.
 */
package com.app.redshirt.activity.lists;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.activity.order.OrderDetailActivity;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.adapter.OrderSearchAdapter;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.model.order.Order;
import com.app.redshirt.model.order.OrderModel;
import com.app.redshirt.model.order.OrderNum;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.views.CustomProgressDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * @Title:OrderListActivity
 * @Description:列表
 */
@ContentView(R.layout.order_list_layout)
public class OrderListActivity extends BaseActivity {


    @ViewInject(R.id.listview)
    PullToRefreshListView orderListView;

    @ViewInject(R.id.arrival_num)
    TextView arrivalNumText;

    @ViewInject(R.id.not_arrival_num)
    TextView notArrivalNumText;

    /**
     * Holds the same list as orders, so changes to orders need notifyDataSetChanged.
     */
    OrderSearchAdapter adapter;

    String status;

    Order selectedOrder;

    /**
     * Rows from every page loaded so far. Success appends to it, and only the page-1 paths empty
     * it.
     */
    ArrayList<Order> orders = new ArrayList<Order>();

    /**
     * Raised before a pull-up request and stepped back by the callbacks when that page fails or
     * passes totalPages.
     */
    int currentPage = 1; //当前页数
    int pageSize = 5;
    int totalPages;

    /**
     * 1 selects the arrived tab and sends arrival "1". 2 selects the not-arrived tab and sends
     * arrival "0".
     */
    int arrivalType = 1;
    /** Increases with every list request; only the reply to the latest request is applied. */
    int requestSeq = 0;
    /**
     * Optional date from the "day" extra. When it is non-empty it is sent as "date" and
     * "appointmentTime" with both requests.
     */
    String day;
    @ViewInject(R.id.not_order)
    ImageView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        day = getIntent().getStringExtra("day");

        progressDialog = CustomProgressDialog.getProgressDialog(activityContext, "加载中...");
        getIntent().getStringExtra("title");
        status = getIntent().getStringExtra("status");
        titleText.setText("待预约的订单");
        initView();
        initData();
    }

    /**
     * xUtils routes clicks on back and on the two tab rows here. Each tab branch moves the
     * underline and highlight, sets arrivalType, resets to page 1, empties the list and reloads.
     */
    @Event({R.id.back_left, R.id.ll_arrival, R.id.ll_no_arrival})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_left:
                finish();
                break;

            case R.id.ll_arrival:
                arrivalTab.setVisibility(View.VISIBLE);
                notArrivalTab.setVisibility(View.INVISIBLE);
                arrivalNumText.setTextColor(getResources().getColor(R.color.black_color));
                notArrivalNumText.setTextColor(getResources().getColor(R.color.c666));
                arrivalType = 1;
                currentPage = 1;
                orders.clear();
                adapter.notifyDataSetChanged();
                getOrders(currentPage);
                break;

            case R.id.ll_no_arrival:
                arrivalTab.setVisibility(View.INVISIBLE);
                notArrivalTab.setVisibility(View.VISIBLE);
                arrivalNumText.setTextColor(getResources().getColor(R.color.c666));
                notArrivalNumText.setTextColor(getResources().getColor(R.color.black_color));
                arrivalType = 2;
                currentPage = 1;
                orders.clear();
                adapter.notifyDataSetChanged();
                getOrders(currentPage);
                break;
        }
    }

    @ViewInject(R.id.title)
    private TextView titleText;

    /**
     * Underline views for the two tabs. Only the active tab's underline is visible.
     */
    @ViewInject(R.id.tv_arrival_active)
    private TextView arrivalTab;

    @ViewInject(R.id.tv_no_arrival_active)
    private TextView notArrivalTab;

    /**
     * Binds the adapter, enables pulling at both ends with separate top and bottom labels, and
     * maps row taps to the detail screen.
     */
    public void initView() {

        adapter = new OrderSearchAdapter(this.context, orders);
        orderListView.setAdapter(adapter);
        orderListView.setMode(PullToRefreshBase.Mode.BOTH);

        orderListView.getLoadingLayoutProxy(true, false).setPullLabel(getResources().getString(R.string.pull_to_refresh_pull_label));
        orderListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getResources().getString(R.string.pull_to_refresh_refreshing_label));
        orderListView.getLoadingLayoutProxy(true, false).setReleaseLabel(getResources().getString(R.string.pull_to_refresh_release_label));

        orderListView.getLoadingLayoutProxy(false, true).setPullLabel(getResources().getString(R.string.pull_to_refresh_more_pull_label));
        orderListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getResources().getString(R.string.pull_to_refresh_more_refreshing_label));
        orderListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getResources().getString(R.string.pull_to_refresh_more_release_label));

        orderListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                /**刷新数据*/
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                /**清空当前列表数据*/
                orders.clear();
                adapter.notifyDataSetChanged();
                // Page 1 after the clear, so the reply fills an empty list rather than appending
                // to stale rows.
                currentPage = 1;
                getOrders(currentPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                /**刷新数据*/
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The next page is requested right away. The callbacks set the field back if that
                // page fails or passes totalPages.
                currentPage++;
                getOrders(currentPage);
            }
        });
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                // Positions are shifted by one against the data: position 1 is orders.get(0).
                selectedOrder = orders.get(postion - 1);

                intent = new Intent();
                intent.setClass(activityContext, OrderDetailActivity.class);
                intent.putExtra("ordNo", selectedOrder.getOrdNo());
                intent.putExtra("recId", selectedOrder.getRecId());
                startActivity(intent);
            }
        });
    }

    /**
     * Loads the arrived and not-arrived counts for the tab labels. Its callbacks skip the sequence
     * check, so every reply that arrives updates them.
     */
    public void initData() {
        String getOrderNumListUrl = ApiUrls.findWaitDispatchStatisticsByArrivalUrl;
        RequestParams params = new RequestParams();
        params.setConnectTimeout(30 * 1000);
        params.addBodyParameter("token", token);
        if (StringUtils.isNotEmpty(day)) {
            params.addBodyParameter("date", day);
            params.addBodyParameter("appointmentTime", day);
        }
        HBXHttpClient.post(getOrderNumListUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                super.onCancelled(e);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(progressDialog);
                ResponseData data = JSON.parseObject(result, ResponseData.class);

                if ("1".equals(data.getCode())) {
                    OrderNum orderNum = JSON.parseObject(data.getData(), OrderNum.class);

                    // Each label shows its count in parentheses, taken from the statistics reply.
                    arrivalNumText.setText("已到货(" + orderNum.getArrived() + ")");
                    notArrivalNumText.setText("未到货(" + orderNum.getNotArrived() + ")");
                } else if ("-1".equals(data.getCode())) {
                    intent = new Intent();
                    intent.setClass(activityContext, LoginActivity.class);
                    startActivity(intent);
                } else {
                    OtherUtils.showShortToastInAnyThread(context, data.getMsg());
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();

            }
        }, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so the first page request comes from here while initData
        // runs twice on first start.
        currentPage = 1;
        if (orders != null) {
            orders.clear();
            adapter.notifyDataSetChanged();
        }
        initData();
        getOrders(currentPage);
    }

    public void getOrders(int currentPage) {
        // The new number marks every earlier request as stale for its callbacks.
        final int seq = ++requestSeq;
        String getOrderListUrl = ApiUrls.findWaitDispatchOrderListsByPageUrl;
        RequestParams params = new RequestParams(getOrderListUrl);
        params.setConnectTimeout(30 * 1000);
        params.addBodyParameter("token", token);
        // Any arrivalType other than 2 is treated as the arrived tab.
        if(arrivalType == 2){
            params.addBodyParameter("arrival", "0");
        }else{
            params.addBodyParameter("arrival", "1");
        }
        // Sends the field rather than the parameter. Each caller passes the field, so both hold
        // the same value.
        params.addBodyParameter("currentPage", this.currentPage + "");
        params.addBodyParameter("pageNumber", "5");
        if (StringUtils.isNotEmpty(day)) {
            params.addBodyParameter("date", day);
            params.addBodyParameter("appointmentTime", day);
        }
        HBXHttpClient.post(getOrderListUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                super.onCancelled(e);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);
                // Replies from superseded requests stop here after hiding the dialog, leaving the
                // list and page alone.
                if (seq != requestSeq) {
                    return;
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (orderListView != null) {
                    orderListView.onRefreshComplete();
                }
                // Steps back a failed pull-up: page 3 failing leaves currentPage at 2, and page 1
                // is never lowered.
                if (currentPage > 1) {
                    OrderListActivity.this.currentPage = currentPage - 1;
                }

            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(progressDialog);
                if (seq != requestSeq) {
                    return;
                }
                // Code "1" means success, "-1" opens login, and other codes show the server
                // message. Unlike success, both of the last two roll back the page.
                ResponseData data = JSON.parseObject(result, ResponseData.class);

                if ("1".equals(data.getCode())) {
                    OrderModel orderModel = JSON.parseObject(data.getData(), OrderModel.class);
                    ArrayList<Order> arrayList = orderModel.getOrderList();
                    // A null or empty page adds no rows, but currentPage and totalPages are still
                    // updated.
                    if (arrayList != null && arrayList.size() != 0) {
                        orders.addAll(arrayList);
                    }
                    OrderListActivity.this.currentPage = currentPage;
                    totalPages = orderModel.getPage().getTotalPage();

                    // Example: with totalPage 2, pulling up to page 3 sets the field to 3 and then
                    // back to 2, so the next pull-up again asks for 3.
                    if (OrderListActivity.this.currentPage > totalPages) {
                        OrderListActivity.this.currentPage--;
                    }

                    if (null != adapter) {
                        adapter.notifyDataSetChanged();
                    }

                    if (orderListView != null) {
                        orderListView.onRefreshComplete();
                    }

                    // The empty image is toggled only here. Failure branches leave it in its last
                    // state.
                    if (orders == null || orders.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } else if ("-1".equals(data.getCode())) {
                    // Rolls back the pull-up before opening login, so returning and pulling up
                    // retries the same page.
                    if (currentPage > 1) {
                        OrderListActivity.this.currentPage = currentPage - 1;
                    }
                    if (orderListView != null) {
                        orderListView.onRefreshComplete();
                    }
                    intent = new Intent();
                    intent.setClass(activityContext, LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (currentPage > 1) {
                        OrderListActivity.this.currentPage = currentPage - 1;
                    }
                    if (orderListView != null) {
                        orderListView.onRefreshComplete();
                    }
                    OtherUtils.showShortToastInAnyThread(context, data.getMsg());
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        }, true);
    }

}
