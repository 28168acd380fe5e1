/*
 * Shows finished orders in a pull-to-refresh list, five per page, under three filter tabs whose
 * counts come from a separate statistics request. onCreate wires the list, the pull handlers and
 * item clicks. onResume then resets to page 1 and fires both the statistics request and the first
 * page request. Tab taps and pull-down also clear the list and restart at page 1, while pull-up
 * asks for the next page. The HTTP callbacks share currentPage, totalPages, statusFilter and the
 * orders list with these handlers, and requestSeq lets only the newest page reply change them.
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
 * @Title:FinishListActivity
 * @Description:已完成
 */
@ContentView(R.layout.finish_list_layout)
public class FinishListActivity extends BaseActivity {

    @ViewInject(R.id.title)
    TextView titleText;

    /**
     * The three tab labels show the counts filled in by initData, and tapping one of them switches
     * statusFilter.
     */
    @ViewInject(R.id.tab_text_1)
    TextView tab1Text;

    @ViewInject(R.id.tab_text_2)
    TextView tab2Text;

    @ViewInject(R.id.tab_text_3)
    TextView tab3Text;

    @ViewInject(R.id.listview)
    PullToRefreshListView orderListView;

    /**
     * Wraps the orders list itself, so every change to orders must be followed by
     * notifyDataSetChanged for the rows to update.
     */
    OrderSearchAdapter adapter;

    /**
     * The row last tapped, kept only to build the detail intent.
     */
    Order selectedOrder;

    @ViewInject(R.id.tv_active_1)
    TextView tabActive1;

    @ViewInject(R.id.tv_active_2)
    TextView tabActive2;

    @ViewInject(R.id.tv_active_3)
    TextView tabActive3;

    /**
     * Optional date from the "day" extra. When it is non-empty, both requests send it as "date"
     * and as "appointmentTime". When it is null or empty, neither parameter is sent.
     */
    String day;
    @ViewInject(R.id.not_order)
    ImageView emptyView;

    /**
     * 0 is the all tab and sends no selectType. 1 sends returnGoods and 2 sends notNormal.
     */
    int statusFilter = 0;//已完成状态


    /**
     * Rows from every page loaded so far. Each success appends to it, and only page-1 reloads
     * empty it.
     */
    ArrayList<Order> orders = new ArrayList<Order>();

    /**
     * Page last requested or confirmed. Pull-up raises it before the request, and the callbacks
     * step it back on failure or overshoot.
     */
    int currentPage = 1; //当前页数
    /**
     * Total page count from the latest successful reply, used to pull currentPage back when it
     * passes the end.
     */
    int totalPages = 0;  //总的页数
    /** Increases with every list request; only the reply to the latest request is applied. */
    int requestSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        day = getIntent().getStringExtra("day");

        // One dialog serves both requests: each shows it on start and dismisses it on success or
        // error.
        progressDialog = CustomProgressDialog.getProgressDialog(activityContext, "加载中...");

        titleText.setText("已完成");


        adapter = new OrderSearchAdapter(this.context, orders);
        orderListView.setAdapter(adapter);
        // BOTH turns on pull-down refresh and pull-up load-more. The (true, false) proxies label
        // the top indicator and the (false, true) proxies label the bottom one.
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
                // Restarting at page 1 after the clear means the reply fills an empty list instead
                // of appending to stale rows.
                currentPage = 1;
                getOrders(currentPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                /**刷新数据*/
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Raised before the request. If page 3 fails, or the server reports only 2 pages,
                // the callbacks set it back to 2, so the next pull-up asks for 3 again.
                currentPage++;
                getOrders(currentPage);
            }
        });
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                // List positions are one ahead of the data: position 1 maps to orders.get(0).
                selectedOrder = orders.get(postion - 1);

                intent = new Intent();
                intent.setClass(activityContext, OrderDetailActivity.class);
                // The detail screen gets only the order number and recId of the tapped row.
                intent.putExtra("ordNo", selectedOrder.getOrdNo());
                intent.putExtra("recId", selectedOrder.getRecId());
                startActivity(intent);
            }
        });
        initData();
    }


    /**
     * xUtils calls this for clicks on the back button and the three tabs. Each tab branch
     * highlights its own label and underline, sets statusFilter, empties the list and reloads page
     * 1.
     */
    @Event({R.id.back_left, R.id.tab_text_1, R.id.tab_text_2, R.id.tab_text_3})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_left:
                finish();
                break;

            case R.id.tab_text_1:
                tab1Text.setTextColor(getResources().getColor(R.color.black_color));
                tab2Text.setTextColor(getResources().getColor(R.color.c666));
                tab3Text.setTextColor(getResources().getColor(R.color.c666));


                tabActive2.setVisibility(View.INVISIBLE);
                tabActive1.setVisibility(View.VISIBLE);
                tabActive3.setVisibility(View.INVISIBLE);
                statusFilter = 0;
                orders.clear();
                adapter.notifyDataSetChanged();
                currentPage = 1;
                getOrders(currentPage);
                break;
            case R.id.tab_text_2:
                tab1Text.setTextColor(getResources().getColor(R.color.c666));
                tab2Text.setTextColor(getResources().getColor(R.color.black_color));
                tab3Text.setTextColor(getResources().getColor(R.color.c666));


                tabActive2.setVisibility(View.VISIBLE);
                tabActive1.setVisibility(View.INVISIBLE);
                tabActive3.setVisibility(View.INVISIBLE);
                statusFilter = 1;
                orders.clear();
                adapter.notifyDataSetChanged();
                currentPage = 1;
                getOrders(currentPage);
                break;

            case R.id.tab_text_3:
                tab1Text.setTextColor(getResources().getColor(R.color.c666));
                tab2Text.setTextColor(getResources().getColor(R.color.c666));
                tab3Text.setTextColor(getResources().getColor(R.color.black_color));


                tabActive2.setVisibility(View.INVISIBLE);
                tabActive1.setVisibility(View.INVISIBLE);
                tabActive3.setVisibility(View.VISIBLE);
                statusFilter = 2;
                orders.clear();
                adapter.notifyDataSetChanged();
                currentPage = 1;
                getOrders(currentPage);
                break;

        }
    }

    /**
     * 列表查询
     */

    public void getOrders(int currentPage) {
        // Taking a new number here makes any reply still in flight stale, so its callbacks return
        // early.
        final int seq = ++requestSeq;
        String getOrderListUrl = ApiUrls.findFinishedOrderByPageUrl;
        RequestParams params = new RequestParams(getOrderListUrl);
        params.setConnectTimeout(30 * 1000);
        params.addBodyParameter("token", token);
        // The field is sent, not the parameter. Every caller passes the field itself, so both hold
        // the same page number.
        params.addBodyParameter("currentPage", this.currentPage + "");
        // Five rows per page, and ordStatus "10" is sent for every tab. Only selectType below
        // varies with the tab.
        params.addBodyParameter("pageNumber", "5");
        params.addBodyParameter("ordStatus", "10");
        if (statusFilter == 1) {
            params.addBodyParameter("selectType", "returnGoods");
        } else if (statusFilter == 2) {
            params.addBodyParameter("selectType", "notNormal");
        }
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
                // Dismissed before the staleness check, so a superseded reply still hides the
                // dialog.
                CustomProgressDialog.dismissDialog(progressDialog);
                // A superseded reply must not roll back the page or touch the list that a newer
                // request now owns.
                if (seq != requestSeq) {
                    return;
                }
                // Undoes the pull-up increment. A failed page 4 restores 3, and a failed page 1
                // stays at 1.
                if (currentPage > 1) {
                    FinishListActivity.this.currentPage = currentPage - 1;
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (orderListView != null) {
                    // Ends the pull animation so the list can be pulled again.
                    orderListView.onRefreshComplete();
                }

            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(progressDialog);
                if (seq != requestSeq) {
                    return;
                }
                // Code "1" means success, "-1" sends the user to login, and any other code shows
                // the server message.
                ResponseData data = JSON.parseObject(result, ResponseData.class);

                if ("1".equals(data.getCode())) {
                    OrderModel orderModel = JSON.parseObject(data.getData(), OrderModel.class);
                    ArrayList<Order> arrayList = orderModel.getOrderList();
                    // An empty or null page adds nothing, but the page bookkeeping below still
                    // runs.
                    if (arrayList != null && arrayList.size() != 0) {
                        orders.addAll(arrayList);
                    }
                    FinishListActivity.this.currentPage = currentPage;
                    totalPages = orderModel.getPage().getTotalPage();

                    // Example: pull-up asks for page 4 when totalPage is 3. The field is set to 4
                    // and then drops to 3, so the next pull-up requests 4 again.
                    if (FinishListActivity.this.currentPage > totalPages) {
                        FinishListActivity.this.currentPage--;
                    }
                    if (null != adapter) {
                        adapter.notifyDataSetChanged();
                    }
                    if (orderListView != null) {
                        orderListView.onRefreshComplete();
                    }

                    // The empty image is updated only on success, so failure branches leave it as
                    // it was.
                    if (orders == null || orders.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }

                } else if ("-1".equals(data.getCode())) {
                    if (orderListView != null) {
                        orderListView.onRefreshComplete();
                    }
                    // On "-1" the list and currentPage are left unchanged before the login screen
                    // opens.
                    intent = new Intent();
                    intent.setClass(activityContext, LoginActivity.class);
                    startActivity(intent);
                } else {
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

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on first start as well, so this is where the first page is
        // requested.
        currentPage = 1;
        if (orders != null) {
            orders.clear();
            adapter.notifyDataSetChanged();
        }
        initData();
        getOrders(currentPage);
    }

    /**
     * Fetches the tab counts. It has no sequence check, so each reply that arrives rewrites the
     * labels.
     */
    public void initData() {
        String statisticsUrl = ApiUrls.findFinishedOrderStatisticsUrl;
        // No URL is given here. The statistics URL is passed to post instead.
        RequestParams params = new RequestParams();
        params.setConnectTimeout(30 * 1000);
        params.addBodyParameter("token", token);
        if (StringUtils.isNotEmpty(day)) {
            params.addBodyParameter("date", day);
            params.addBodyParameter("appointmentTime", day);
        }
        HBXHttpClient.post(statisticsUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onFinished() {
                super.onFinished();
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

                    // The first tab takes its count from getWaitExamine, and the other two from
                    // the return-goods and not-normal counts.
                    tab1Text.setText("全部(" + orderNum.getWaitExamine() + ")");
                    tab2Text.setText("返货(" + orderNum.getReturnGoods() + ")");
                    tab3Text.setText("完工不规范(" + orderNum.getNotNormal() + ")");
                } else if ("-1".equals(data.getCode())) {
                    intent = new Intent();
                    intent.setClass(activityContext, LoginActivity.class);
                    startActivity(intent);
                } else {
                    OtherUtils.showShortToastInAnyThread(context, data.getMsg());
                }
            }
        }, true);
    }
}
