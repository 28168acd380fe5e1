/*
 * Shows a pull-to-refresh list of settled orders, optionally filtered by the "day" Intent extra,
 * and opens OrderDetailActivity for a tapped row. onCreate only sets up the list, so the first
 * load comes from onResume. Android runs onResume after onCreate and on each return, and it clears
 * orders and fetches page 1. Pull-down restarts at page 1, pull-up raises page and requests it,
 * and getOrders appends each successful page to orders for the adapter to render. restorePage
 * undoes an advanced page and releases the pull indicator whenever a request brings no data.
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
 * 已结算列表
 */
@ContentView(R.layout.settle_list_layout)
public class SettleListActivity extends BaseActivity {
    @ViewInject(R.id.title)
    TextView titleView;
    @ViewInject(R.id.listview)
    PullToRefreshListView listView;
    @ViewInject(R.id.not_order)
    ImageView notOrderImage;

    OrderSearchAdapter adapter;
    Order selectedOrder;
    /**
     * Optional date filter from the launching Intent, sent as both date and appointmentTime when
     * non-empty.
     */
    String day;

    /**
     * Rows from all loaded pages, cleared on every restart at page 1.
     */
    ArrayList<Order> orders = new ArrayList<Order>();
    /**
     * Page last requested or loaded. Pull-up raises it before the request, restorePage lowers it
     * on failure, and onSuccess caps it at totalPage.
     */
    int page = 1;
    int totalPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        day=getIntent().getStringExtra("day");
        progressDialog = CustomProgressDialog.getProgressDialog(activity, "加载中...");
        titleView.setText("已结算的订单");
        adapter = new OrderSearchAdapter(context, orders);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.getLoadingLayoutProxy(true, false).setPullLabel(getResources().getString(R.string.pull_to_refresh_pull_label));
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getResources().getString(R.string.pull_to_refresh_refreshing_label));
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel(getResources().getString(R.string.pull_to_refresh_release_label));

        listView.getLoadingLayoutProxy(false, true).setPullLabel(getResources().getString(R.string.pull_to_refresh_more_pull_label));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getResources().getString(R.string.pull_to_refresh_more_refreshing_label));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(getResources().getString(R.string.pull_to_refresh_more_release_label));
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                orders.clear();// 清空数据
                adapter.notifyDataSetChanged();
                page = 1;
                getOrders(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {// 加载更多
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The pre-increment means page already holds the new number when getOrders reads
                // it for currentPage.
                getOrders(++page);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's header row comes before the adapter's items, so the order index is
                // position - 1.
                selectedOrder = orders.get(position - 1);
                intent = new Intent();
                intent.setClass(activity, OrderDetailActivity.class);
                intent.putExtra("ordNo", selectedOrder.getOrdNo());
                intent.putExtra("recId", selectedOrder.getRecId());
                startActivity(intent);
            }
        });
    }

    @Event({R.id.back_left})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_left:
                finish();
                break;
        }
    }

    /**
     * 获取订单列表
     */
    public void getOrders(final int p) {

        RequestParams params = new RequestParams(ApiUrls.findSettledOrderByPageUrl);
        params.setConnectTimeout(30000);
        params.addBodyParameter("token", token);
        // currentPage is read from the page field. Both callers set it to p before the call.
        params.addBodyParameter("currentPage", "" + page);
        params.addBodyParameter("pageNumber", "5");
        if (StringUtils.isNotEmpty(day)) {
            params.addBodyParameter("date", day);
            params.addBodyParameter("appointmentTime", day);
        }
        HBXHttpClient.post(ApiUrls.findSettledOrderByPageUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(progressDialog);
                ResponseData responseData = JSON.parseObject(result, ResponseData.class);
                // Code "1" carries the page of orders. "-1" opens LoginActivity. Anything else
                // shows the server message. Only the first case touches the list; the others
                // step page back and release the pull indicator.
                if ("1".equals(responseData.getCode())) {
                    OrderModel model = JSON.parseObject(responseData.getData(), OrderModel.class);
                    ArrayList<Order> orders2 = model.getOrderList();
                    if (orders2 != null && orders2.size() != 0) {
                        orders.addAll(orders2);
                    }
                    // The requested page becomes current only after its data arrived.
                    page = p;
                    totalPage = model.getPage().getTotalPage();
                    // Past the end, page drops back to the last page so a later pull-up retries
                    // the next one. For example, p 3 with totalPage 2 leaves page 2.
                    if (page > totalPage) {
                        page--;
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (listView != null) {
                        listView.onRefreshComplete();
                    }
                    // The empty-state image depends on all loaded rows, not only on this page.
                    if (orders != null && orders.size() != 0) {
                        notOrderImage.setVisibility(View.GONE);
                    } else {
                        notOrderImage.setVisibility(View.VISIBLE);
                    }
                } else if ("-1".equals(responseData.getCode())) {
                    restorePage(p);
                    intent = new Intent();
                    intent.setClass(activity, LoginActivity.class);
                    startActivity(intent);
                } else {
                    restorePage(p);
                    OtherUtils.showShortToastInAnyThread(context, responseData.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);
                // Redraws on error even though the rows themselves are unchanged.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                restorePage(p);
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
     * Undoes a pull-up that brought no data. Page is lowered only if it still equals p, meaning no
     * later reset or pull-up has moved it, and only if p > 1, so page 1 is never lowered. For
     * example, p 3 with page 3 gives 2, while a reset to 1 made in the meantime is kept.
     */
    private void restorePage(int p) {
        if (page == p && p > 1) {
            page--;
        }
        // Completes the refresh in every failure path so the header or footer can be pulled again.
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    @Override
    protected void onResume() {
        // This also runs after onCreate, so it makes the first load. Coming back from
        // OrderDetailActivity likewise reloads from page 1 and drops any further pages.
        super.onResume();
        page = 1;
        if (orders != null) {
            orders.clear();
            adapter.notifyDataSetChanged();
        }
        getOrders(page);
    }
}
