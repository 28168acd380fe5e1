/*
 * Shows a pull-to-refresh list of orders for one of three tabs, with per-tab order counts,
 * optionally filtered by the "day" Intent extra. onCreate sets up the list, its header and footer
 * labels, and its refresh and click listeners, then asks initData for the tab counts. onResume,
 * which Android runs after onCreate and on every return, clears the list and reloads both the
 * counts and page 1. Tab clicks, pull-down and pull-up change page or tabIndex first and then call
 * getOrders, which appends the fetched page to orders for the adapter to render. Both requests
 * share progressDialog, and requestSeq lets only the newest list response change the rows.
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
 * 待服务订单列表
 */
@ContentView(R.layout.serve_list_layout)
public class ServeListActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView titleView;
    @ViewInject(R.id.listview)
    PullToRefreshListView listView;
    @ViewInject(R.id.not_order)
    ImageView notOrderImage;
    @ViewInject(R.id.tab_text_1)
    TextView tabText1;
    @ViewInject(R.id.tab_text_2)
    TextView tabText2;
    @ViewInject(R.id.tab_text_3)
    TextView tabText3;
    @ViewInject(R.id.tv_active_1)
    TextView indicator1;
    @ViewInject(R.id.tv_active_2)
    TextView indicator2;
    @ViewInject(R.id.tv_active_3)
    TextView indicator3;

    /**
     * Renders the orders list directly, so every change to orders is followed by
     * notifyDataSetChanged to redraw the rows.
     */
    OrderSearchAdapter adapter;
    Order selectedOrder;
    /**
     * Optional date filter from the launching Intent. When non-empty, both requests send it as
     * date and as appointmentTime.
     */
    String day;

    /**
     * Rows from all pages loaded so far. It is cleared whenever loading restarts at page 1.
     */
    ArrayList<Order> orders = new ArrayList<>();
    /**
     * Page last requested or loaded, starting at 1. Pull-up raises it before the request, and the
     * callbacks lower it on failure or when it passes totalPage.
     */
    int page = 1;
    /**
     * Total page count reported by the last successful list response.
     */
    int totalPage = 0;
    /**
     * Selected tab, 0, 1 or 2. getEvent sets it and getOrders reads it to choose ordStatus.
     */
    int tabIndex = 0;
    // Counts order requests so only the latest one's response is applied.
    int requestSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("待服务的订单");
        day = getIntent().getStringExtra("day");

        progressDialog = CustomProgressDialog.getProgressDialog(activity, "加载中...");
        adapter = new OrderSearchAdapter(context, orders);
        listView.setAdapter(adapter);
        // BOTH enables pull-down to reload and pull-up to load the next page. The (true, false)
        // proxies label the start header and the (false, true) proxies label the end footer.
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
                // Stamps the header with the current date and time as the last update.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Rows are cleared before the request so old rows don't stay on screen while page
                // 1 loads.
                orders.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                getOrders(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Advances to the next page before requesting it. If that page is past the end,
                // onSuccess moves it back: with totalPage 3, page 4 becomes 3 again.
                page++;
                getOrders(page);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The refreshable list places its header row before the adapter's items, so the
                // tapped order sits at position - 1 in orders.
                selectedOrder = orders.get(position - 1);
                // Opens the detail screen with the tapped order's ordNo and recId.
                intent = new Intent();
                intent.setClass(activity, OrderDetailActivity.class);
                intent.putExtra("ordNo", selectedOrder.getOrdNo());
                intent.putExtra("recId", selectedOrder.getRecId());
                startActivity(intent);
            }
        });
        initData();
    }

    /**
     * Handles back and the three tabs. Each tab case turns its own text black and the other two
     * c666, shows only its own indicator, records tabIndex, then empties the list and loads page 1
     * for that tab.
     */
    @Event({R.id.back_left, R.id.tab_text_1, R.id.tab_text_2, R.id.tab_text_3})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.tab_text_1:
                tabText1.setTextColor(getResources().getColor(R.color.black_color));
                tabText2.setTextColor(getResources().getColor(R.color.c666));
                tabText3.setTextColor(getResources().getColor(R.color.c666));
                indicator2.setVisibility(View.INVISIBLE);
                indicator1.setVisibility(View.VISIBLE);
                indicator3.setVisibility(View.INVISIBLE);
                tabIndex = 0;
                orders.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                getOrders(page);
                break;
            case R.id.tab_text_2:
                tabText1.setTextColor(getResources().getColor(R.color.c666));
                tabText2.setTextColor(getResources().getColor(R.color.black_color));
                tabText3.setTextColor(getResources().getColor(R.color.c666));
                indicator2.setVisibility(View.VISIBLE);
                indicator1.setVisibility(View.INVISIBLE);
                indicator3.setVisibility(View.INVISIBLE);
                tabIndex = 1;
                orders.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                getOrders(page);
                break;
            case R.id.tab_text_3:
                tabText1.setTextColor(getResources().getColor(R.color.c666));
                tabText2.setTextColor(getResources().getColor(R.color.c666));
                tabText3.setTextColor(getResources().getColor(R.color.black_color));
                indicator2.setVisibility(View.INVISIBLE);
                indicator1.setVisibility(View.INVISIBLE);
                indicator3.setVisibility(View.VISIBLE);
                tabIndex = 2;
                orders.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                getOrders(page);
                break;
        }
    }

    @Override
    protected void onResume() {
        // This runs after onCreate and again on every return to the foreground. Counts and page 1
        // are fetched again, and any further pages loaded earlier are dropped.
        super.onResume();
        page = 1;
        if (orders != null) {
            orders.clear();
            adapter.notifyDataSetChanged();
        }
        initData();
        getOrders(page);
    }

    /**
     * 获取订单列表
     */
    public void getOrders(final int p) {
        // currentPage is read from the page field, not from p. Every caller here sets page to p
        // just before the call, so the two match.
        RequestParams params = new RequestParams(ApiUrls.findOrderListByPageUrl);
        // Taking a new number here makes every earlier in-flight list request stale, because their
        // callbacks compare their own seq with requestSeq.
        final int seq = ++requestSeq;
        params.setConnectTimeout(30000);
        params.addBodyParameter("token", token);
        params.addBodyParameter("currentPage", "" + page);
        params.addBodyParameter("pageNumber", "5");
        if (StringUtils.isNotEmpty(day)) {
            params.addBodyParameter("date", day);
            params.addBodyParameter("appointmentTime", day);
        }
        // tabIndex 1 sends "11", 2 sends "13", and 0 or any other value sends "9".
        if (tabIndex == 1) {
            params.addBodyParameter("ordStatus", "11");// 已超期
        } else if (tabIndex == 2) {
            params.addBodyParameter("ordStatus", "13");// 申请延期
        } else {
            params.addBodyParameter("ordStatus", "9");// 待服务
        }
        HBXHttpClient.post(ApiUrls.findOrderListByPageUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(progressDialog);
                // A stale response is dropped after the dialog closes. Switching tabs during a
                // load therefore can't mix rows from two tabs into orders.
                if (seq != requestSeq) {
                    return;
                }
                ResponseData responseData = JSON.parseObject(result, ResponseData.class);
                // Only code "1" carries data. Any other code shows the server message, steps an
                // advanced page back and completes the refresh.
                if ("1".equals(responseData.getCode())) {
                    OrderModel model = JSON.parseObject(responseData.getData(), OrderModel.class);
                    ArrayList<Order> orders2 = model.getOrderList();
                    // An empty or missing list adds no rows, but page and totalPage are still
                    // updated below.
                    if (orders2 != null && orders2.size() != 0) {
                        orders.addAll(orders2);
                    }
                    // The requested page becomes current only once its data has arrived.
                    page = p;
                    totalPage = model.getPage().getTotalPage();
                    // Past the end, page stays on the last existing page, so the next pull-up asks
                    // for the next page again. For example, p 4 with totalPage 3 leaves page 3.
                    // With totalPage 0, page 1 drops to 0, and the next pull-up requests page 1.
                    if (page > totalPage) {
                        page--;
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (listView != null) {
                        // Releases the pull header or footer so the list can be pulled again.
                        listView.onRefreshComplete();
                    }
                    // The empty-state image depends on all loaded rows, not only on this page.
                    if (orders != null && orders.size() != 0) {
                        notOrderImage.setVisibility(View.GONE);
                    } else {
                        notOrderImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (p > 1) {
                        page = p - 1;
                    }
                    if (listView != null) {
                        listView.onRefreshComplete();
                    }
                    OtherUtils.showShortToastInAnyThread(context, responseData.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);
                // An advanced page is stepped back only for the newest request, so a failed stale
                // pull-up can't undo a newer reset. Page 1 is never stepped back.
                if (seq == requestSeq && p > 1) {
                    page = p - 1;
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (listView != null) {
                    // The pull indicator is released on error whether or not the request is stale.
                    listView.onRefreshComplete();
                }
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
     * 获取各状态的订单数量
     */
    public void initData() {
        // The URL is passed to post below rather than set here. The request carries only token and
        // the optional day, with no page or tab.
        RequestParams params = new RequestParams();
        params.setConnectTimeout(30000);
        params.addBodyParameter("token", token);
        if (StringUtils.isNotEmpty(day)) {
            params.addBodyParameter("date", day);
            params.addBodyParameter("appointmentTime", day);
        }

        HBXHttpClient.post(ApiUrls.findWaitServiceStatisticsUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Shares progressDialog with getOrders: each request shows it on start and
                // dismisses it when a response or error arrives.
                CustomProgressDialog.dismissDialog(progressDialog);
                ResponseData responseData = JSON.parseObject(result, ResponseData.class);
                // Code "1" fills the three tab labels with their counts, "-1" opens LoginActivity,
                // and any other code shows the server message. The list itself is not touched.
                if ("1".equals(responseData.getCode())) {
                    OrderNum orderNum = JSON.parseObject(responseData.getData(), OrderNum.class);
                    tabText1.setText("待服务(" + orderNum.getDispatched() + ")");
                    tabText2.setText("超期(" + orderNum.getDelay() + ")");
                    tabText3.setText("申请延期(" + orderNum.getApplyDelay() + ")");
                } else if ("-1".equals(responseData.getCode())) {
                    intent = new Intent();
                    intent.setClass(activity, LoginActivity.class);
                    startActivity(intent);
                } else {
                    OtherUtils.showShortToastInAnyThread(context, responseData.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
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
