/*
 * Shows the workers fetched with the session token in a pull-to-refresh list, five per page, and,
 * when opened with flag "dispatch", hands the tapped worker's name and phone back to the caller as
 * result code 1. onResume and pull-down both clear the list, reset page to 1 and call
 * getWorkerList, while pull-up increments page first. The request callback appends rows, settles
 * page against the server's total page count and stops the refresh spinner. In dispatch mode the
 * back arrow and the system back button also return result code 1, but with empty strings, meaning
 * no worker was picked.
 */
package com.app.redshirt.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.adapter.WorkerAdapter;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.model.user.Worker;
import com.app.redshirt.model.user.WorkerModel;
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

@ContentView(R.layout.worker_list_layout)
public class WorkerListActivity extends BaseActivity {

    @ViewInject(R.id.title)
    TextView titleView;
    @ViewInject(R.id.listview)
    PullToRefreshListView listView;

    WorkerAdapter adapter;
    /**
     * Page number last requested or loaded; the success and error callbacks pull it back when a
     * pull-up overshoots or fails.
     */
    int page = 1;
    /**
     * Total page count reported by the server on the last successful load, used to cap page.
     */
    int totalPage = 0;
    /**
     * The same list instance is handed to the adapter, so changing it and then calling
     * notifyDataSetChanged is what refreshes the rows.
     */
    ArrayList<Worker> workerList = new ArrayList<>();
    /**
     * Caller's mode from the "flag" extra; only "dispatch" turns item taps and back navigation
     * into a returned result.
     */
    String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("我的工人");
        flag = getIntent().getStringExtra("flag");
        adapter = new WorkerAdapter(context, workerList);
        listView.setAdapter(adapter);


        //下拉刷新与上拉加载
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // The (true, false) proxy addresses only the header labels; the (false, true) calls below
        // address only the footer.
        listView.getLoadingLayoutProxy(true, false).setPullLabel(getResources().getString(R.string.pull_to_refresh_pull_label));
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getResources().getString(R.string.pull_to_refresh_refreshing_label));
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel(getResources().getString(R.string.pull_to_refresh_release_label));
        listView.getLoadingLayoutProxy(false, true).setPullLabel(getResources().getString(R.string.pull_to_refresh_more_pull_label));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getResources().getString(R.string.pull_to_refresh_more_refreshing_label));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(getResources().getString(R.string.pull_to_refresh_more_release_label));
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The current date and time become the "last updated" text under the spinner.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Clearing first makes page 1 replace the rows instead of being appended after
                // them.
                workerList.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                getWorkerList(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Advanced before the request; the callbacks step it back if the page is past the
                // end or the load fails.
                page++;
                getWorkerList(page);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside dispatch mode a tap does nothing.
                if ("dispatch".equals(flag)) {
                    intent = new Intent();
                    // The click position is one higher than the matching index in workerList, so
                    // one is subtracted for both the name and the phone.
                    intent.putExtra("wkName", workerList.get(position - 1).getWkName());
                    intent.putExtra("wkPhone", workerList.get(position - 1).getWkPhone());
                    setResult(1, intent);
                    finish();
                }
            }
        });
    }

    @Event({R.id.back_left, R.id.right_btn})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.back_left:
                // Empty name and phone still come back with result code 1, so the caller always
                // receives a result in dispatch mode.
                if ("dispatch".equals(flag)) {
                    intent = new Intent();
                    intent.putExtra("wkName", "");
                    intent.putExtra("wkPhone", "");
                    setResult(1, intent);
                    finish();
                } else {
                    finish();
                }
                break;
            case R.id.right_btn:
                intent = new Intent();
                // After AddWorkerActivity closes, onResume reloads from page 1, so a newly added
                // worker shows up.
                intent.setClass(activity, AddWorkerActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if ("dispatch".equals(flag)) {
            intent = new Intent();
            intent.putExtra("wkName", "");
            intent.putExtra("wkPhone", "");
            setResult(1, intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this is the screen's first load as well as
        // the reload on every return.
        workerList.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        getWorkerList(page);
    }

    /**
     * Posts a request for five workers and, on success, appends them to workerList; targetPage is
     * the page the caller meant to load.
     */
    public void getWorkerList(final int targetPage) {
        RequestParams params = new RequestParams(ApiUrls.findWorkerListByPageUrl);
        params.addBodyParameter("token", token);
        params.addBodyParameter("currentPage", page + "");
        // Page size of five rows per request.
        params.addBodyParameter("pageNumber", "5");
        HBXHttpClient.post(ApiUrls.findWorkerListByPageUrl, params, new HBXHttpCommonCallback<String>() {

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
                // Code "1" means data, "-1" sends the user to the login screen, and any other code
                // shows the server's message as a toast.
                if ("1".equals(responseData.getCode())) {
                    WorkerModel workerModel = JSON.parseObject(responseData.getData(), WorkerModel.class);
                    ArrayList<Worker> workerInfoList = workerModel.getWorkerInfoList();
                    workerList.addAll(workerInfoList);
                    // Example: with page 2 loaded, a pull-up asks for 3; if totalPage is 2, page
                    // drops back to 2, so the next pull-up asks for 3 again.
                    page = targetPage;
                    totalPage = workerModel.getPage().getTotalPage();
                    if (page > totalPage) {
                        page--;
                    }
                } else if ("-1".equals(responseData.getCode())) {
                    intent = new Intent();
                    intent.setClass(activity, LoginActivity.class);
                    startActivity(intent);
                } else {
                    OtherUtils.showShortToastInAnyThread(context, responseData.getMsg());
                }
                // Runs for every response code, so the spinner stops even when no rows were added.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (listView != null) {
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);
                // On a network error the rows stay as they are, a pull-up's page advance is undone,
                // and the spinner and dialog are cleared.
                if (targetPage > 1) {
                    page = targetPage - 1;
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
}
