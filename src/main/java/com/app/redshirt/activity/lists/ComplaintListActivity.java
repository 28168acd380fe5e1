/*
 * Shows complaint and claim orders split across three status tabs, with a count on each tab and an
 * optional day filter from the launching intent. initData fetches the three counts into the tab
 * labels, and getOrders fetches one page of the selected tab's rows into the complaints list,
 * which the adapter displays. Tab taps, pull-down and onResume clear the list and reload page 1,
 * pull-up appends the next page, and tabState decides which status the request asks for. A
 * sequence number discards list replies overtaken by a newer request, so switching tabs quickly
 * cannot mix two tabs' rows. Tapping a row opens its complaint detail.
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
import com.app.redshirt.activity.order.complaint.ComplaintDetailActivity;
import com.app.redshirt.activity.study.ExamActivity;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.adapter.ComplaintAdapter;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.model.order.Complaint;
import com.app.redshirt.model.order.ComplaintModel;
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

@ContentView(R.layout.complaint_list_layout)
public class ComplaintListActivity extends BaseActivity {
    @ViewInject(R.id.title)
    TextView titleView;
    @ViewInject(R.id.tab_text_1)
    TextView waitTab;
    @ViewInject(R.id.tab_text_2)
    TextView handledTab;
    @ViewInject(R.id.tab_text_3)
    TextView handlingTab;
    @ViewInject(R.id.listview)
    PullToRefreshListView listView;
    ComplaintAdapter adapter;
    Complaint selectedComplaint;
    @ViewInject(R.id.tv_active_1)
    TextView tabIndicator1;
    @ViewInject(R.id.tv_active_2)
    TextView tabIndicator2;
    @ViewInject(R.id.tv_active_3)
    TextView tabIndicator3;
    /**
     * Optional day filter from the intent; it is sent as date to both the list and the count
     * requests only when it is not empty.
     */
    String day;
    @ViewInject(R.id.not_order)
    ImageView emptyView;
    @ViewInject(R.id.right_btn)
    TextView ruleButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        day = getIntent().getStringExtra("day");
        titleView.setText("投诉理赔的订单");
        // The header's right button is reused as a link to the complaint rules page; getEvent
        // opens it.
        ruleButton.setText("投诉规则");
        // The adapter is given the complaints list itself, so a clear or addAll on that list,
        // followed by notifyDataSetChanged, is what changes the rows.
        adapter = new ComplaintAdapter(context, complaints);
        listView.setAdapter(adapter);
        // BOTH enables pull-down reload and pull-up paging; the proxy calls set labels for the
        // start loading layout (true, false) and the end one (false, true).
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
                // The list is cleared and currentPage reset before the call because the request
                // body reads the field; the current tabState is kept, so the same tab reloads.
                complaints.clear();
                adapter.notifyDataSetChanged();
                currentPage = 1;
                getOrders(currentPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The field is raised before the request so it names the page asked for; onError
                // or the overshoot check in onSuccess lower it again.
                currentPage++;
                getOrders(currentPage);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are offset by one, so position 1 is complaints.get(0); only the ordNo
                // is passed to the detail screen.
                selectedComplaint = complaints.get(position - 1);
                intent = new Intent();
                intent.setClass(activity, ComplaintDetailActivity.class);
                intent.putExtra("ordNo", selectedComplaint.getOrdNo());
                startActivity(intent);
            }
        });
        // Loads the tab counts; onResume, which follows onCreate, also calls it and starts the
        // first list request.
        initData();
    }

    /**
     * Back closes the screen, and the right button opens the rules page. Each tab tap darkens its
     * own label, greys the other two, shows only its own indicator, sets tabState and reloads page
     * 1 of that tab.
     */
    @Event({R.id.back_left, R.id.tab_text_1, R.id.tab_text_2, R.id.tab_text_3, R.id.right_btn})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.right_btn:
                intent = new Intent();
                intent.setClass(activity, ExamActivity.class);
                // The rules page address is rootUrl followed by a fixed relative path, passed
                // under "web_url".
                intent.putExtra("web_url", ApiUrls.rootUrl.concat("app/h5/complainRule"));
                intent.putExtra("title", "投诉规则");
                startActivity(intent);
                break;
            case R.id.tab_text_1:
                waitTab.setTextColor(getResources().getColor(R.color.black_color));
                handledTab.setTextColor(getResources().getColor(R.color.c666));
                handlingTab.setTextColor(getResources().getColor(R.color.c666));
                tabIndicator2.setVisibility(View.INVISIBLE);
                tabIndicator1.setVisibility(View.VISIBLE);
                tabIndicator3.setVisibility(View.INVISIBLE);
                // tabState must be set before getOrders because the request reads it to choose
                // ecStatus; clearing first means the old tab's rows do not linger while the new
                // tab loads.
                tabState = 0;
                complaints.clear();
                adapter.notifyDataSetChanged();
                currentPage = 1;
                getOrders(currentPage);
                break;
            case R.id.tab_text_2:
                waitTab.setTextColor(getResources().getColor(R.color.c666));
                handledTab.setTextColor(getResources().getColor(R.color.black_color));
                handlingTab.setTextColor(getResources().getColor(R.color.c666));
                tabIndicator2.setVisibility(View.VISIBLE);
                tabIndicator1.setVisibility(View.INVISIBLE);
                tabIndicator3.setVisibility(View.INVISIBLE);
                tabState = 1;
                complaints.clear();
                adapter.notifyDataSetChanged();
                currentPage = 1;
                getOrders(currentPage);
                break;
            case R.id.tab_text_3:
                waitTab.setTextColor(getResources().getColor(R.color.c666));
                handledTab.setTextColor(getResources().getColor(R.color.c666));
                handlingTab.setTextColor(getResources().getColor(R.color.black_color));
                tabIndicator2.setVisibility(View.INVISIBLE);
                tabIndicator1.setVisibility(View.INVISIBLE);
                tabIndicator3.setVisibility(View.VISIBLE);
                tabState = 2;
                complaints.clear();
                adapter.notifyDataSetChanged();
                currentPage = 1;
                getOrders(currentPage);
                break;
        }
    }

    ArrayList<Complaint> complaints = new ArrayList<>();
    int currentPage = 1;
    int totalPages = 0;
    /**
     * Selected tab: 0, 1 and 2 for the first, second and third tab, mapped to ecStatus 1, 2 and 4
     * in getOrders.
     */
    int tabState = 0;
    /** Increases with every list request; only the reply to the latest request is applied. */
    int requestSeq = 0;

    /**
     * Requests one page of 5 rows for the selected tab. The page argument is what the callbacks
     * commit to currentPage, while the body sends the field, which every caller sets to the same
     * value before calling.
     */
    public void getOrders(final int page) {
        // The callbacks capture seq, and any later call raises requestSeq. Example: tapping tab 2
        // and then tab 3 issues seq 1 and seq 2; if reply 1 arrives after seq 2 was issued, it is
        // dropped.
        final int seq = ++requestSeq;
        RequestParams params = new RequestParams(ApiUrls.findComplainOrderListByPageUrl);
        params.setConnectTimeout(30000);
        params.addBodyParameter("token", token);
        params.addBodyParameter("currentPage", currentPage + "");
        params.addBodyParameter("pageNumber", 5 + "");
        // Tab 0 asks for status 1 and tab 1 for status 2; any other tabState value, which here is
        // only 2, asks for status 4.
        if(tabState == 0){
            params.addBodyParameter("ecStatus", "1");
        }else if(tabState == 1){
            params.addBodyParameter("ecStatus", "2");
        }else {
            params.addBodyParameter("ecStatus", "4");
        }
        if(StringUtils.isNotEmpty(day)){
            params.addBodyParameter("date", day);
        }
        HBXHttpClient.post(ApiUrls.findComplainOrderListByPageUrl, params, new HBXHttpCommonCallback<String>() {

            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(progressDialog);
                // The dialog is closed before this check, so a superseded reply still closes it;
                // only the list and page state are protected.
                if (seq != requestSeq) {
                    return;
                }
                ResponseData data = JSON.parseObject(result, ResponseData.class);
                // Code "1" merges rows, "-1" ends the pull animation and opens the login screen,
                // and other codes end it and show the server message as a toast.
                if ("1".equals(data.getCode())) {
                    ComplaintModel complaintModel = JSON.parseObject(data.getData(), ComplaintModel.class);
                    ArrayList<Complaint> complainList = complaintModel.getComplainList();
                    if (complainList != null && complainList.size() != 0) {
                        complaints.addAll(complainList);
                    }
                    // Example: with a total of 2 pages, a pull-up asking for page 3 gets no rows,
                    // so currentPage becomes 3 and then 2, and the next pull-up asks for 3 again.
                    // A total of 0 leaves currentPage at 0 after a page-1 load.
                    currentPage = page;
                    totalPages = complaintModel.getPage().getTotalPage();
                    if (currentPage > totalPages) {
                        --currentPage;
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (listView != null) {
                        listView.onRefreshComplete();
                    }
                    // The empty image appears only when the list is still empty after a successful
                    // merge, for example a tab with no complaints; other replies leave it
                    // unchanged.
                    if(complaints == null || complaints.size() == 0){
                        emptyView.setVisibility(View.VISIBLE);
                    }else {
                        emptyView.setVisibility(View.GONE);
                    }
                } else if ("-1".equals(data.getCode())) {
                    if (listView != null) {
                        listView.onRefreshComplete();
                    }
                    intent = new Intent();
                    intent.setClass(activity, LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (listView != null) {
                        listView.onRefreshComplete();
                    }
                    OtherUtils.showShortToastInAnyThread(context, data.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);
                // A stale failure is ignored, so it cannot roll back the page counter that a newer
                // request now owns.
                if (seq != requestSeq) {
                    return;
                }
                // On failure, rows already shown stay in place, the page counter steps back to
                // the last loaded page, and the pull animation is ended.
                if (page > 1) {
                    // Example: a pull-up to page 4 that fails sets currentPage back to 3, so the
                    // next pull-up retries 4; a failed page-1 load leaves it at 1.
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
     * On every return to the screen, the counts and the selected tab's first page are both
     * reloaded; tabState is not reset, so the last chosen tab stays active.
     */
    @Override
    protected void onResume() {
        super.onResume();
        currentPage = 1;
        if (complaints != null) {
            complaints.clear();
            adapter.notifyDataSetChanged();
        }
        initData();
        getOrders(currentPage);
    }

    /**
     * Fetches the three per-status counts for the tab labels. It ignores tabState and has no
     * sequence check, so it changes only the label text and never the list.
     */
    public void initData() {
        RequestParams params = new RequestParams();
        params.setConnectTimeout(30000);
        params.addBodyParameter("token", token);
        if(StringUtils.isNotEmpty(day)){
            params.addBodyParameter("date", day);
        }
        HBXHttpClient.post(ApiUrls.findComplainOrderStatisticsUrl, params, new HBXHttpCommonCallback<String>() {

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
                if ("1".equals(data.getCode())) {
                    OrderNum orderNum = JSON.parseObject(data.getData(), OrderNum.class);
                    // The waitHandle, handled and handling counts go to the first, second and
                    // third tab labels, in that order.
                    waitTab.setText("待处理("+orderNum.getWaitHandle()+")");
                    handledTab.setText("已处理("+orderNum.getHandled()+")");
                    handlingTab.setText("申诉中("+orderNum.getHandling()+")");
                } else if ("-1".equals(data.getCode())) {
                    intent = new Intent();
                    intent.setClass(activity, LoginActivity.class);
                    startActivity(intent);
                }else {
                    OtherUtils.showShortToastInAnyThread(context, data.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On failure, the tab labels keep whatever text they had before.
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
