/*
 * Lists refund orders in three status tabs, each loaded page by page with pull to refresh, and
 * shows the count for each status in the tab labels. A tab tap, a pull down and onResume all empty
 * orders, reset page to 1 and call getOrders; a pull up advances page and calls getOrders to
 * append. getOrders sends the selected tab's status code and tags each request with requestSeq, so
 * only the newest reply changes orders and page. initData fetches the per-status counts
 * separately, and both requests share one progress dialog. An optional day extra narrows both
 * requests.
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
import com.app.redshirt.activity.order.refund.RefundRefuseDetailActivity;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.adapter.RefundOrderAdapter;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.model.order.OrderNum;
import com.app.redshirt.model.order.RefundModel;
import com.app.redshirt.model.order.RefundOrder;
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

@ContentView(R.layout.refund_list_layout)
public class RefundListActivity extends BaseActivity {

    @ViewInject(R.id.title)
    TextView titleView;
    /**
     * The three tab labels and their indicators are switched together in getEvent; the label text
     * is replaced by initData with counts.
     */
    @ViewInject(R.id.tab_text_1)
    TextView pendingTab;
    @ViewInject(R.id.tv_active_1)
    TextView tab1Indicator;
    @ViewInject(R.id.tab_text_2)
    TextView handledTab;
    @ViewInject(R.id.tv_active_2)
    TextView tab2Indicator;
    @ViewInject(R.id.tab_text_3)
    TextView handlingTab;
    @ViewInject(R.id.tv_active_3)
    TextView tab3Indicator;
    @ViewInject(R.id.listview)
    PullToRefreshListView listView;
    @ViewInject(R.id.not_order)
    ImageView emptyView;

    /**
     * Built over the orders list itself, so every change to orders needs notifyDataSetChanged.
     */
    RefundOrderAdapter refundAdapter;
    RefundOrder selectedOrder;

    /**
     * Selected tab: 0 sends ordStatus "0", 1 sends "2", and 2 sends "1"; the order of the tabs is
     * not the order of the status codes.
     */
    int tabIndex = 0;

    ArrayList<RefundOrder> orders = new ArrayList<>();
    //当前第几页
    int page = 1;
    //总页数
    int totalPages = 0;
    /** Increases with every list request; only the reply to the latest request is applied. */
    int requestSeq = 0;
    /**
     * Optional filter from the launching intent; when non-empty it is sent as both date and
     * appointmentTime by getOrders and initData.
     */
    String day;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        day = getIntent().getStringExtra("day");

        progressDialog = CustomProgressDialog.getProgressDialog(activity,
                "加载中...");

        // Only the title is set here; the first page of orders is loaded from onResume, which
        // follows onCreate.
        titleView.setText("已退款的订单");
        refundAdapter = new RefundOrderAdapter(context, orders);
        listView.setAdapter(refundAdapter);

        // BOTH enables pull down for a fresh first page and pull up for the next page; the (true,
        // false) proxy labels the top loading layout and the (false, true) proxy the bottom one.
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
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                //刷新一下的话就是重头开始
                orders.clear();
                // Notifying before the request removes the old rows at once instead of leaving
                // them until page 1 arrives.
                refundAdapter.notifyDataSetChanged();
                page = 1;
                getOrders(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // page is advanced before the reply; the callback sets it to the loaded page or
                // steps it back on failure.
                page++;
                getOrders(page);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The -1 offset assumes one header row ahead of the first order in the list view's
                // positions.
                selectedOrder = orders.get(position - 1);
                intent = new Intent();
                // The refund order id is the only extra; the detail screen receives no tab or
                // status.
                intent.putExtra("recId", selectedOrder.getRefundOrderId());
                intent.setClass(activity, RefundRefuseDetailActivity.class);
                startActivity(intent);
            }
        });
        // Fetches the tab counts; onResume runs initData again before it loads the list.
        initData();
    }

    @Event({
            R.id.back_left,
            R.id.tab_text_1,
            R.id.tab_text_2,
            R.id.tab_text_3
    })
    private void getEvent(View view){
        int id = view.getId();
        // Each tab branch highlights its label, shows only its indicator, stores tabIndex and then
        // reloads from page 1 with an empty list.
        if(id == R.id.back_left){
            finish();
        }else if(id == R.id.tab_text_1){
            pendingTab.setTextColor(getResources().getColor(R.color.black_color));
            handledTab.setTextColor(getResources().getColor(R.color.c666));
            handlingTab.setTextColor(getResources().getColor(R.color.c666));
            tab2Indicator.setVisibility(View.INVISIBLE);
            tab1Indicator.setVisibility(View.VISIBLE);
            tab3Indicator.setVisibility(View.INVISIBLE);
            // tabIndex must be set before getOrders, which reads it to pick ordStatus; since
            // getOrders also bumps requestSeq, a reply still on its way for the old tab is dropped
            // rather than appended to the new tab's list.
            tabIndex = 0;
            orders.clear();
            refundAdapter.notifyDataSetChanged();
            page = 1;
            getOrders(page);
        }else if(id == R.id.tab_text_2){
            pendingTab.setTextColor(getResources().getColor(R.color.c666));
            handledTab.setTextColor(getResources().getColor(R.color.black_color));
            handlingTab.setTextColor(getResources().getColor(R.color.c666));
            tab2Indicator.setVisibility(View.VISIBLE);
            tab1Indicator.setVisibility(View.INVISIBLE);
            tab3Indicator.setVisibility(View.INVISIBLE);
            tabIndex = 1;
            orders.clear();
            refundAdapter.notifyDataSetChanged();
            page = 1;
            getOrders(page);
        }else if(id == R.id.tab_text_3){
            pendingTab.setTextColor(getResources().getColor(R.color.c666));
            handledTab.setTextColor(getResources().getColor(R.color.c666));
            handlingTab.setTextColor(getResources().getColor(R.color.black_color));
            tab2Indicator.setVisibility(View.INVISIBLE);
            tab1Indicator.setVisibility(View.INVISIBLE);
            tab3Indicator.setVisibility(View.VISIBLE);
            tabIndex = 2;
            orders.clear();
            refundAdapter.notifyDataSetChanged();
            page = 1;
            getOrders(page);
        }
    }

    public void getOrders(final int targetPage){
        // seq is this request's ticket; every newer call raises requestSeq, and the callbacks
        // compare the two to skip outdated replies.
        final int seq = ++requestSeq;
        RequestParams params = new RequestParams(ApiUrls.findRefundOrderByPageUrl);
        // Connect timeout is 30000 ms, that is 30 seconds, for this request.
        params.setConnectTimeout(30000);
        params.addBodyParameter("token",token);
        // currentPage comes from the field page, which every caller sets equal to targetPage just
        // before calling.
        params.addBodyParameter("currentPage",""+page);
        params.addBodyParameter("pageNumber","5");
        if(tabIndex==0){
            params.addBodyParameter("ordStatus","0");//待处理
        }else if(tabIndex==1){
            params.addBodyParameter("ordStatus","2");//已处理
        }else{
            params.addBodyParameter("ordStatus","1");//处理中
        }
        // Both date and appointmentTime carry the same day value; with no day neither is sent and
        // the list is not narrowed by date.
        if (StringUtils.isNotEmpty(day)) {
            params.addBodyParameter("date", day);
            params.addBodyParameter("appointmentTime", day);
        }
        HBXHttpClient.post(ApiUrls.findRefundOrderByPageUrl, params, new HBXHttpCommonCallback<String>() {

            @Override
            public void onStart() {
                super.onStart();
                // initData shows and dismisses this same dialog, so whichever request ends first
                // closes it for both.
                progressDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Dismissed before the seq check, so an outdated reply also closes the dialog even
                // while a newer request is still running.
                CustomProgressDialog.dismissDialog(progressDialog);
                if (seq != requestSeq) {
                    return;
                }
                ResponseData data = JSON.parseObject(result, ResponseData.class);
                // Code "1" is success; data holds a JSON string that is parsed a second time into
                // RefundModel.
                if("1".equals(data.getCode())){
                    RefundModel model = JSON.parseObject(data.getData(), RefundModel.class);
                    ArrayList<RefundOrder> os = model.getOrderList();
                    // A null or empty orderList adds nothing, but page and totalPages are still
                    // updated.
                    if (os != null && os.size() != 0) {
                        orders.addAll(os);
                    }
                    // Example: with totalPages 2, a pull up from page 2 asks for 3; page becomes
                    // 3, then steps back to 2, so the next pull up asks for page 3 again.
                    page = targetPage;
                    totalPages = model.getPage().getTotalPage();
                    if(page>totalPages){
                        page--;
                    }
                    if (refundAdapter != null)
                        refundAdapter.notifyDataSetChanged();
                    if (listView != null)
                        listView.onRefreshComplete();
                    // The empty image is only updated on a successful reply; failure branches
                    // leave it as it was.
                    if (orders == null || orders.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }else if("-1".equals(data.getCode())){
                    // page steps back to targetPage - 1 with no lower bound, so a failed page 1
                    // leaves page at 0 and a following pull up asks for page 1.
                    page = targetPage - 1;
                    intent = new Intent();
                    intent.setClass(activity, LoginActivity.class);
                    startActivity(intent);
                    if (listView != null)
                        listView.onRefreshComplete();
                }else{
                    // Any other code steps page back the same way and shows the server's msg as a
                    // short toast.
                    page = targetPage - 1;
                    OtherUtils.showShortToastInAnyThread(context, data.getMsg());
                    if (listView != null)
                        listView.onRefreshComplete();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);
                if (seq != requestSeq) {
                    return;
                }
                // orders is not changed on error; page steps back to the last loaded page, and the
                // list is redrawn and the pull indicator ended.
                page = targetPage - 1;
                // Redrawing keeps the adapter in step with orders, which a tab tap or pull down
                // may have cleared before this failed request.
                if (refundAdapter != null)
                    refundAdapter.notifyDataSetChanged();
                if (listView != null)
                    listView.onRefreshComplete();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        },true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and on each return from another screen, reloading counts and page
        // 1 of the current tab; tabIndex is kept.
        page = 1;
        if (orders != null)
            orders.clear();
        if (refundAdapter != null)
            refundAdapter.notifyDataSetChanged();
        initData();
        getOrders(page);
    }

    /**
     * Fetches the number of refund orders per status and writes them into the three tab labels; it
     * has no seq check, so the labels show whichever reply arrives last.
     */
    public void initData(){
        // No URL is given here; the statistics URL is passed to post instead.
        RequestParams params = new RequestParams();
        // Connect timeout is 30000 ms, that is 30 seconds, as for the list request.
        params.setConnectTimeout(30000);
        params.addBodyParameter("token",token);
        if (StringUtils.isNotEmpty(day)) {
            params.addBodyParameter("date", day);
            params.addBodyParameter("appointmentTime", day);
        }
        HBXHttpClient.post(ApiUrls.findRefundOrderStatisticsUrl, params, new HBXHttpCommonCallback<String>() {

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
                if("1".equals(data.getCode())){
                    OrderNum model = JSON.parseObject(data.getData(), OrderNum.class);
                    // Each label is rebuilt from its fixed text plus the count, so repeated calls
                    // do not stack counts.
                    pendingTab.setText("待处理("+model.getWaitHandle()+")");
                    handledTab.setText("已处理("+model.getHandled()+")");
                    handlingTab.setText("处理中("+model.getHandling()+")");
                }else if("-1".equals(data.getCode())){
                    intent = new Intent();
                    intent.setClass(activity, LoginActivity.class);
                    startActivity(intent);
                }else{
                    OtherUtils.showShortToastInAnyThread(context, data.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On error only the dialog is closed; the tab labels keep their previous text.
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
        },true);
    }
}
