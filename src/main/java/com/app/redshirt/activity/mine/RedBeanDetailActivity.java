/*
 * Lists the signed-in user's red bean records in pages, split into two tabs that share one list
 * and one adapter. onCreate sets up a pull-to-refresh list in both directions, then query loads
 * page 1. Pulling down clears the list and reloads page 1, and pulling up asks for the next page.
 * Tapping a tab clears the list, resets to page 1, records tabType and tells the adapter which tab
 * is shown. query appends each successful page to details, so the list shows every page fetched
 * since the last reset. currentPage is shared state: callers advance it before a request, and the
 * callbacks roll it back when a page is past the end or fails.
 */
package com.app.redshirt.activity.mine;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.adapter.RedBeanDetailAdapter;
import com.app.redshirt.model.mine.RedBeanDetail;
import com.app.redshirt.model.mine.RedBeanModel;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.views.CustomProgressDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;

public class RedBeanDetailActivity extends BaseActivity implements View.OnClickListener {
    ImageView backButton;
    TextView titleView;
    PullToRefreshListView listView;
    RedBeanDetailAdapter adapter;
    /**
     * This list belongs to the activity and is handed to the adapter. It is cleared and appended
     * in place, so the adapter must be notified after each change.
     */
    ArrayList<RedBeanDetail> details;
    LinearLayout incomeTab, expendTab;
    TextView expendActiveView, incomeActiveView;
    /**
     * These two fields are also assigned by findViewById in onCreate, so they hold the views
     * whether or not annotation injection runs.
     */
    @ViewInject(R.id.tab_online)
    TextView incomeTabText;
    @ViewInject(R.id.tab_assess)
    TextView expenseTabText;
    /**
     * currentPage starts at 1, totalPages stays 0 until the first successful reply, and tabType 0
     * matches the click_income tab while 1 matches the click_expend tab.
     */
    int currentPage = 1, totalPages = 0, tabType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.red_bean_detail_layout);
        backButton = (ImageView) findViewById(R.id.back_left);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("红豆明细");
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        incomeTab = (LinearLayout) findViewById(R.id.click_income);
        expendTab = (LinearLayout) findViewById(R.id.click_expend);
        expendActiveView = (TextView) findViewById(R.id.expend_active);
        incomeActiveView = (TextView) findViewById(R.id.income_active);
        incomeTabText = (TextView) findViewById(R.id.tab_online);
        expenseTabText = (TextView) findViewById(R.id.tab_assess);

        details = new ArrayList<>();
        adapter = new RedBeanDetailAdapter(this, details, 0);
        listView.setAdapter(adapter);

        // BOTH turns on pull-down refresh and pull-up loading. The proxy calls below set labels
        // separately for the header (true, false) and the footer (false, true).
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.getLoadingLayoutProxy(true, false).setPullLabel(
                getResources().getString(R.string.pull_to_refresh_pull_label));
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
                getResources().getString(R.string.pull_to_refresh_refreshing_label));
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel(
                getResources().getString(R.string.pull_to_refresh_release_label));

        listView.getLoadingLayoutProxy(false, true).setPullLabel(
                getResources().getString(R.string.pull_to_refresh_more_pull_label));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                getResources().getString(R.string.pull_to_refresh_more_refreshing_label));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(
                getResources().getString(R.string.pull_to_refresh_more_release_label));
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Clearing before the request keeps a refresh from appending page 1 again on top
                // of the old rows.
                details.clear();
                adapter.notifyDataSetChanged();
                currentPage = 1;
                query(currentPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Advanced before the reply arrives; query's callbacks move it back if the page is
                // beyond totalPages or the request fails.
                currentPage += 1;
                query(currentPage);
            }
        });
        incomeTab.setOnClickListener(this);
        expendTab.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // First load, for the default tab with tabType 0 and page 1.
        query(currentPage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_income:
                incomeActiveView.setVisibility(View.VISIBLE);
                expendActiveView.setVisibility(View.INVISIBLE);
                incomeTabText.setTextColor(getResources().getColor(R.color.black_color));
                expenseTabText.setTextColor(getResources().getColor(R.color.c666));
                // Both tabs share details, so each tab switch throws away the other tab's rows
                // before loading.
                details.clear();
                adapter.notifyDataSetChanged();
                currentPage = 1;
                tabType = 0;
                adapter.setTab(0);
                query(currentPage);
                break;
            case R.id.click_expend:
                incomeActiveView.setVisibility(View.INVISIBLE);
                expendActiveView.setVisibility(View.VISIBLE);
                incomeTabText.setTextColor(getResources().getColor(R.color.c666));
                expenseTabText.setTextColor(getResources().getColor(R.color.black_color));
                details.clear();
                adapter.notifyDataSetChanged();
                currentPage = 1;
                tabType = 1;
                adapter.setTab(1);
                query(currentPage);
                break;
            case R.id.back_left:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sends the currentPage field rather than the page argument. Every caller sets currentPage to
     * that page just before calling, so the two match when sent, and the callbacks use page to
     * roll back.
     */
    public void query(final int page) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", loginToken);
        // tabType 1 sends incomePayment "2"; any other value, including the default 0, sends "1".
        if (tabType == 1) {
            params.addBodyParameter("incomePayment", "2");
        } else {
            params.addBodyParameter("incomePayment", "1");
        }
        params.addBodyParameter("currentPage", currentPage + "");
        params.addBodyParameter("pageNumber", "10");
        HBXHttpClient.post(ApiUrls.checkMyRedBeanTailUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(loadingDialog);
                try {
                    RedBeanModel redBeanModel = JSON.parseObject(result, RedBeanModel.class);
                    if ("200".equals(redBeanModel.getCode())) {
                        // Pages are always appended, never replaced; a reset works only because
                        // the callers clear details first. A null list makes addAll throw, and the
                        // catch below turns that into the error toast.
                        ArrayList<RedBeanDetail> temp = redBeanModel.getRedBeanInOutVOs();
                        details.addAll(temp);
                        totalPages = redBeanModel.getPage().getTotalPage();
                        currentPage = page;
                        // Example: with totalPages 3, a pull-up from page 3 requests page 4. The
                        // reply sets currentPage to 4, then this check drops it back to 3, so the
                        // next pull-up asks for page 4 again.
                        if (currentPage > totalPages) {
                            currentPage = currentPage - 1;
                        }
                    } else {
                        // A code other than "200" shows the server's msg, then still goes on to
                        // notify the adapter and end the refresh animation.
                        Toast.makeText(activity, redBeanModel.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (listView != null) {
                        // onRefreshComplete hides the header or footer spinner; without it the
                        // list stays in its refreshing state.
                        listView.onRefreshComplete();
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(loadingDialog);
                // Rolls back only a page that is still current and above 1. Example: a failed
                // request for page 4 sets currentPage back to 3, while a failed page 1 stays at 1.
                if (page > 1 && currentPage == page) {
                    currentPage = page - 1;
                }
                if (listView != null) {
                    listView.onRefreshComplete();
                }
                Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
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
