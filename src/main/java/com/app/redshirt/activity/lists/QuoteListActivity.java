/*
 * Shows the user's quoted orders as a pull-to-refresh list and opens a detail screen when a row is
 * tapped. onCreate only wires the views, and the first load comes from onResume, which Android
 * runs after onCreate. onResume and a pull down both empty orders, set page to 1 and call
 * getOrders, while a pull up advances page and calls getOrders to add the next page. getOrders
 * posts the request, and its callback appends the result to orders, which the adapter shares, then
 * corrects page and totalPages from the reply. A reply code of -1 opens the login screen.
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
import com.app.redshirt.activity.order.OrderQuoteDetailActivity;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.adapter.HistoryOrderAdapter;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.model.home.HistoryModel;
import com.app.redshirt.model.home.HistoryOrder;
import com.app.redshirt.utils.OtherUtils;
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

@ContentView(R.layout.quote_list_layout)
public class QuoteListActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView titleView;
    @ViewInject(R.id.listview)
    private PullToRefreshListView listView;
    @ViewInject(R.id.not_order)
    ImageView emptyView;

    /**
     * Built over the orders list itself, so every change to orders needs notifyDataSetChanged
     * before the rows change.
     */
    HistoryOrderAdapter adapter;
    HistoryOrder selectedOrder;
    //列表接口
    protected String listUrl = ApiUrls.findQuoteOrderByPageUrl;


    /**
     * Holds every page loaded since the last reset; pages are appended, never replaced.
     */
    ArrayList<HistoryOrder> orders = new ArrayList<>();
    //当前第几页
    int page = 1;
    //总页数
    int totalPages = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("已报价列表");

        // progressDialog is an inherited field; getOrders shows it when a request starts and
        // dismisses it on success or error.
        progressDialog = CustomProgressDialog.getProgressDialog(activity,
                "加载中...");

        adapter = new HistoryOrderAdapter(context,orders);
        listView.setAdapter(adapter);

        // BOTH enables pull down for a fresh first page and pull up for the next page; the (true,
        // false) proxy below labels the top loading layout and the (false, true) proxy the bottom
        // one.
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
                // them until the first page arrives.
                adapter.notifyDataSetChanged();
                page = 1;
                getOrders(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // page is advanced before the reply; the callback then sets it to the loaded page
                // or steps it back if the load fails.
                page++;
                getOrders(page);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The -1 offset assumes one header row ahead of the first order in the list view's
                // positions.
                selectedOrder = orders.get(position-1);
                intent = new Intent();
                intent.setClass(activity, OrderQuoteDetailActivity.class);
                // ordNo goes out empty; only recId carries the selected order's id.
                intent.putExtra("ordNo","");
                intent.putExtra("recId", selectedOrder.getOrderId());
                startActivity(intent);
            }
        });
    }

    @Event({
            R.id.back_left,
    })
    private void getEvent(View view){
        int id = view.getId();
        if(id == R.id.back_left){
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and on every return from the detail or login screen, so the list
        // is rebuilt from page 1 each time.
        page = 1;
        if (orders != null)
            orders.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();

        getOrders(page);
    }

    /**
     * targetPage is the page this request is for; the field page is set from it only once the
     * reply is known.
     */
    public void getOrders(final int targetPage){
        RequestParams params = new RequestParams(listUrl);
        params.addBodyParameter("token",token);
        // currentPage comes from the field page, which every caller sets equal to targetPage just
        // before calling.
        params.addBodyParameter("currentPage",""+page);
        params.addBodyParameter("pageNumber","5");
        HBXHttpClient.post(listUrl, params, new HBXHttpCommonCallback<String>() {

            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // The dialog is dismissed before the reply is parsed, so it closes on every code.
                CustomProgressDialog.dismissDialog(progressDialog);
                ResponseData data = JSON.parseObject(result, ResponseData.class);
                if("1".equals(data.getCode())){
                    HistoryModel model = JSON.parseObject(data.getData(), HistoryModel.class);
                    ArrayList<HistoryOrder> os = model.getOrderList();
                    // A null or empty orderList adds nothing, but page and totalPages are still
                    // updated below.
                    if (os != null && os.size() != 0) {
                        orders.addAll(os);
                    }
                    // Example: with totalPages 3, a pull up from page 3 asks for 4; page is set to
                    // 4, then stepped back to 3, so the next pull up asks for page 4 again.
                    page = targetPage;
                    totalPages = model.getPage().getTotalPage();
                    if(page>totalPages){
                        page--;
                    }
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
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
                    // Steps page back to the last loaded page so that the next pull up asks again
                    // for the page that failed; page 1 is left as is.
                    if (targetPage > 1)
                        page = targetPage - 1;
                    if (listView != null)
                        listView.onRefreshComplete();
                    // Code -1 is handled by opening the login screen; no message is shown.
                    intent = new Intent();
                    intent.setClass(activity, LoginActivity.class);
                    startActivity(intent);
                }else{
                    if (targetPage > 1)
                        page = targetPage - 1;
                    if (listView != null)
                        listView.onRefreshComplete();
                    // Any other code shows the server's msg as a short toast.
                    OtherUtils.showShortToastInAnyThread(context, data.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);
                // orders is not changed on error; this steps page back, redraws the list and ends
                // the pull indicator.
                if (targetPage > 1)
                    page = targetPage - 1;
                // Redrawing here keeps the adapter in step with orders, which a pull down may have
                // cleared before this failed request.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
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
}
