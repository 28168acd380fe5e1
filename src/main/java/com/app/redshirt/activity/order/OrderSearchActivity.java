/*
 * Shows a keyword search over the user's orders as a paged pull-to-refresh list, and opens an
 * order's detail screen when a row is tapped. Pull-down, the keyboard's search action and every
 * onResume reset the shared orderList and currentPage and call search for page 1; pull-up
 * increments currentPage and calls search for the next page. search posts the token, page number,
 * page size and keyword, then appends the returned orders to orderList. It keeps currentPage
 * within the reported page count on success, and rolls it back on error. Each reply ends by
 * refreshing the adapter and stopping the pull indicator.
 */
package com.app.redshirt.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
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
 * Layout views are injected by the ContentView and ViewInject annotations, so listView,
 * keywordInput and clearIcon are usable by the time onCreate runs after super.onCreate.
 */
@ContentView(R.layout.order_search_layout)
public class OrderSearchActivity extends BaseActivity {
    @ViewInject(R.id.listview)
    PullToRefreshListView listView;//订单列表
    @ViewInject(R.id.keyword)
    EditText keywordInput;//搜索时的关键字
    @ViewInject(R.id.x)
    ImageView clearIcon;//清除关键字输入框时的x图标
    OrderSearchAdapter orderAdapter;//订单列表适配器
    /**
     * The same list instance is handed to the adapter, so it is only cleared or appended in place
     * and then the adapter is notified; replacing it would detach the adapter.
     */
    ArrayList<Order> orderList=new ArrayList<Order>();//订单列表
    Order selectedOrder;//选定的订单
    /**
     * Page numbers start at 1; search sends this field rather than its argument, so every caller
     * sets it to the page before calling search.
     */
    private int currentPage=1;
    /**
     * Taken from each successful reply and used to pull currentPage back when a request goes past
     * the last page.
     */
    int totalPage = 0;//总页数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog is shown when a request starts and dismissed on success or error.
        progressDialog = CustomProgressDialog.getProgressDialog(activityContext,"加载中...");
        orderAdapter=new OrderSearchAdapter(context, this.orderList);
        listView.setAdapter(orderAdapter);

        // BOTH enables pull-down (reload page 1) and pull-up (load the next page).
        listView.setMode(PullToRefreshBase.Mode.BOTH);//上下拉都支持

        // 设置下拉刷新文本
        listView.getLoadingLayoutProxy(true, false).setPullLabel(getResources().getString(R.string.pull_to_refresh_pull_label));
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getResources().getString(R.string.pull_to_refresh_refreshing_label));
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel(getResources().getString(R.string.pull_to_refresh_release_label));
        // 设置上拉加载文本
        listView.getLoadingLayoutProxy(false, true).setPullLabel(getResources().getString(R.string.pull_to_refresh_more_pull_label));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getResources().getString(R.string.pull_to_refresh_more_refreshing_label));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(getResources().getString(R.string.pull_to_refresh_more_release_label));

        // 设置刷新监听器
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // 下拉刷新监听器
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //更新时间
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE |DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                //清空列表
                orderList.clear();
                // Notifying right after clearing empties the visible rows at once instead of
                // leaving stale orders until the reply arrives.
                orderAdapter.notifyDataSetChanged();
                //下拉刷新 始终是第一页
                currentPage=1;
                search(currentPage);
            }

            // 上拉加载监听器
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //更新时间
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE |DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                //页号递增
                currentPage++;
                //加载数据
                search(currentPage);
            }
        });

        //点击item跳转到订单详情
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The list reports positions with one row ahead of the first order, so position 1 maps
            // to orderList index 0.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //选定的订单
                selectedOrder = orderList.get(position - 1);

                //跳转
                intent = new Intent();
                intent.setClass(activityContext, OrderDetailActivity.class);
                // The detail screen gets only the order number and record id, not the Order
                // object.
                intent.putExtra("ordNo", selectedOrder.getOrdNo());
                intent.putExtra("recId", selectedOrder.getRecId());
                startActivity(intent);
            }
        });

        //输入关键字过程中开关叉叉
        this.keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the clear icon when the box is empty and shows it otherwise, re-checked
                // after every edit.
                if(StringUtils.isEmpty(String.valueOf(keywordInput.getText()))){
                    clearIcon.setVisibility(View.INVISIBLE);
                }else{
                    clearIcon.setVisibility(View.VISIBLE);
                }
            }
        });

        //监听软键盘的搜索/回车按下事件
        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Any editor action, not just search, restarts from page 1 with the current keyword;
            // returning true consumes the action.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //搜索操作
                currentPage=1;//重置当前页号
                orderList.clear();//清空列表
                orderAdapter.notifyDataSetChanged();
                search(currentPage);
                return true;
            }
        });
    }

    //每次重新进入订单搜索页时 都请求刷新
    @Override
    protected void onResume() {
        // onResume runs after onCreate as well, so this is also where the first page is loaded
        // when the screen opens.
        super.onResume();

        if(orderList!=null){
            orderList.clear();
            orderAdapter.notifyDataSetChanged();
        }
        //第一页重新获取
        currentPage=1;
        search(currentPage);
    }

    /**
     * Both clicks are bound through the Event annotation rather than explicit listeners.
     */
    @Event({R.id.cancel_btn,R.id.x})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn://取消按钮
                finish();
                break;
            case R.id.x://关键字输入框的叉叉
                // Clearing the text also fires afterTextChanged, which hides the icon too; the
                // explicit call keeps it hidden regardless.
                keywordInput.setText("");
                clearIcon.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * 按关键字搜索
     * @param page 页号
     */
    public void search(final int page) {
        RequestParams params = new RequestParams(ApiUrls.findOrderListByPageUrl);// 请求接口
        params.setConnectTimeout(30000);
        params.addBodyParameter("token", token);
        params.addBodyParameter("currentPage", "" + currentPage);//当前页号
        // Five orders per page, so page 3 covers orders 11 to 15.
        params.addBodyParameter("pageNumber","5");//每页数量
        params.addBodyParameter("queryContent",keywordInput.getText().toString());//按关键字搜索

        //成功 失败 错误 结束回调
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

                // Code "1" means success, "-1" sends the user to login, and any other code shows
                // the server message as a toast.
                ResponseData response = JSON.parseObject(result, ResponseData.class);// 解析
                // 成功
                if ("1".equals(response.getCode())) {
                    OrderModel model = JSON.parseObject(response.getData(), OrderModel.class);

                    //订单列表
                    ArrayList<Order> orderArr = model.getOrderList();
                    // Page 1 replaces the list even if something was appended since it was
                    // cleared, so a reload never shows duplicated rows.
                    if (page == 1) {
                        orderList.clear();
                    }
                    if (orderArr != null && orderArr.size() != 0) {
                        //设置搜索标识
                        for (Order order:orderArr){
                            // Each order fetched here is flagged as a search result before it is
                            // appended.
                            order.setSearch(true);
                        }

                        // After this, currentPage takes the returned page and is decremented if it
                        // passes totalPage. For example, with totalPage 3, a pull-up from page 3
                        // requests 4, gets nothing, and currentPage returns to 3, so the next
                        // pull-up asks for 4 again. With no results, totalPage 0 makes currentPage
                        // 0, and a pull-up then requests page 1.
                        orderList.addAll(orderArr);
                    }

                    //页号
                    currentPage = page;

                    //总页数
                    totalPage = model.getPage().getTotalPage();

                    //超出总页数时回退一页
                    if (currentPage > totalPage) {
                        //递减当前页号
                        currentPage--;
                    }
                } else if ("-1".equals(response.getCode())) {// 需要重新登录
                    // Login is started without finishing this screen, so returning resumes it and
                    // onResume searches again.
                    intent = new Intent();
                    intent.setClass(activityContext, LoginActivity.class);
                    startActivity(intent);
                } else {
                    OtherUtils.showShortToastInAnyThread(context, response.getMsg());
                }

                //通知列表刷新
                if (orderAdapter != null) {
                    // Runs for every reply code so the list and the pull indicator never stay in a
                    // loading state.
                    orderAdapter.notifyDataSetChanged();
                }
                if (listView != null) {
                    //列表刷完了
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);

                // A failed pull-up rolls the page back. For example, if loading page 3 fails,
                // currentPage returns to 2 and the next pull-up retries page 3. Page 1 needs no
                // rollback.
                if (page > 1) {
                    currentPage = page - 1;
                }

                CustomProgressDialog.dismissDialog(progressDialog);

                //通知列表刷新
                if (orderAdapter != null) {
                    orderAdapter.notifyDataSetChanged();
                }
                if (listView != null) {
                    //列表刷完了
                    listView.onRefreshComplete();
                }
            }

            // Cancelled and finished callbacks only delegate to the base callback.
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
