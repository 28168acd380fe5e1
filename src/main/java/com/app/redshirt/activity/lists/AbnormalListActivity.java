/*
 * Shows a paged, pull-to-refresh list of problem orders, optionally narrowed to the day passed in
 * the launching intent's "day" extra. onCreate binds the adapter to the orders list and wires the
 * gestures: pull-down clears the list and reloads page 1, and pull-up advances currentPage and
 * appends the next page. onCreate loads nothing itself, so the first load comes from onResume,
 * which also rebuilds the list from page 1 on every return to the screen. getOrders posts the
 * request, and its callbacks merge rows, keep the page counter within the server's page total,
 * toggle the empty-state image and end the pull animation. Tapping a row opens that order's detail
 * screen.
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

@ContentView(R.layout.abnormal_list_layout)
public class AbnormalListActivity extends BaseActivity {
    @ViewInject(R.id.title)
    TextView titleView;
    @ViewInject(R.id.listview)
    PullToRefreshListView listView;
    OrderSearchAdapter adapter;
    Order selectedOrder;
    /**
     * Optional day filter read from the intent; when it is null or empty, getOrders sends no date
     * fields at all.
     */
    String day;
    @ViewInject(R.id.not_order)
    ImageView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        day = getIntent().getStringExtra("day");
        progressDialog = CustomProgressDialog.getProgressDialog(activity, "加载中...");
        titleView.setText("异常单");
        // The adapter is given the orders list itself, so every later clear or addAll on that
        // list, followed by notifyDataSetChanged, is what changes the visible rows.
        adapter = new OrderSearchAdapter(context, orders);
        listView.setAdapter(adapter);
        // BOTH enables pull-down (reload) and pull-up (next page); the proxy calls below set
        // labels for the start loading layout (true, false) and the end one (false, true).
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
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The list is emptied before the request, so a reload never mixes old and new
                // rows. currentPage must be set before getOrders because the request body reads
                // the field, not the argument.
                orders.clear();
                adapter.notifyDataSetChanged();
                currentPage = 1;
                getOrders(currentPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The field is raised first so it holds the page being requested; onError steps it
                // back on failure, and onSuccess steps it back when it passes the page total.
                currentPage++;
                getOrders(currentPage);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are offset by one here, so position 1 maps to orders.get(0); the
                // selected order's ordNo and recId are handed to the detail screen.
                selectedOrder = orders.get(position - 1);
                intent = new Intent();
                intent.setClass(activity, OrderDetailActivity.class);
                intent.putExtra("ordNo", selectedOrder.getOrdNo());
                intent.putExtra("recId", selectedOrder.getRecId());
                startActivity(intent);
            }
        });
    }

    /**
     * Only the back button is bound here; it closes the screen.
     */
    @Event({R.id.back_left})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_left:
                finish();
                break;
        }
    }

    /**
     * Backing list shared with the adapter; rows are only appended by a successful reply and only
     * removed by the reload paths.
     */
    ArrayList<Order> orders = new ArrayList<>();
    /**
     * Last page requested or loaded, starting at 1; pull-up requests currentPage + 1.
     */
    int currentPage = 1;
    /**
     * Page total from the latest successful reply; used only to pull currentPage back when it
     * overshoots.
     */
    int totalPages = 0;

    /**
     * Requests one page of 5 rows. The page argument is what the callbacks commit to currentPage,
     * while the body's page number is the field's value, which every caller sets to the same
     * number before calling.
     */
    public void getOrders(final int page) {
        RequestParams params = new RequestParams();
        params.setConnectTimeout(30000);
        params.addBodyParameter("token", token);
        params.addBodyParameter("currentPage", currentPage + "");
        params.addBodyParameter("pageNumber", 5 + "");
        // Both date and appointmentTime carry the same day string; neither is sent when day is
        // null or empty.
        if(StringUtils.isNotEmpty(day)){
            params.addBodyParameter("date", day);
            params.addBodyParameter("appointmentTime", day);
        }
        HBXHttpClient.post(ApiUrls.findProblemOrderListByPageUrl, params, new HBXHttpCommonCallback<String>() {

            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(progressDialog);
                ResponseData data = JSON.parseObject(result, ResponseData.class);
                // Code "1" means rows came back, "-1" sends the user to the login screen, and any
                // other code shows the server message as a toast; only the "1" branch changes the
                // list.
                if ("1".equals(data.getCode())) {
                    OrderModel orderModel = JSON.parseObject(data.getData(), OrderModel.class);
                    ArrayList<Order> orderList = orderModel.getOrderList();
                    if (orderList != null && orderList.size() != 0) {
                        orders.addAll(orderList);
                    }
                    // Example: with a total of 3 pages, a pull-up asking for page 4 gets no rows,
                    // so currentPage becomes 4 and then 3, and the next pull-up asks for 4 again.
                    // With a total of 0, a page-1 load leaves currentPage at 0, so the next
                    // pull-up asks for page 1.
                    currentPage = page;
                    totalPages = orderModel.getPage().getTotalPage();
                    if (currentPage > totalPages) {
                        --currentPage;
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (listView != null) {
                        listView.onRefreshComplete();
                    }
                    // The empty image is shown only when the list is still empty after merging,
                    // such as a page-1 load with no rows; error and non-"1" replies leave it as it
                    // was.
                    if(orders == null || orders.size() == 0){
                        emptyView.setVisibility(View.VISIBLE);
                    }else {
                        emptyView.setVisibility(View.GONE);
                    }
                } else if ("-1".equals(data.getCode())) {
                    // The session reply leaves the list as it is and only opens the login screen
                    // and ends the pull animation.
                    intent = new Intent();
                    intent.setClass(activity, LoginActivity.class);
                    startActivity(intent);
                    if (listView != null) {
                        listView.onRefreshComplete();
                    }
                } else {
                    OtherUtils.showShortToastInAnyThread(context, data.getMsg());
                    if (listView != null) {
                        listView.onRefreshComplete();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);
                // On failure the list keeps the rows it already had, a pull-up's page advance is
                // undone, and the pull animation is stopped.
                if (page > 1) {
                    // Example: a pull-up to page 3 that fails sets currentPage back to 2, so the
                    // next pull-up retries page 3; a failed page-1 load leaves it at 1.
                    currentPage = page - 1;
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (listView != null) {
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
     * Runs after onCreate and on every return, for example back from the detail screen, so the
     * list is rebuilt from page 1 each time the screen comes into view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        currentPage = 1;
        if (orders != null) {
            orders.clear();
            adapter.notifyDataSetChanged();
        }
        getOrders(currentPage);
    }
}
