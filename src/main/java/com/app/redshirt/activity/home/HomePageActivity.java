/*
 * Runs the home screen: a banner carousel, a scrolling notice strip, an unread-message badge, and
 * a paged order list with two tabs that share one adapter. Every onResume calls refreshAll, which
 * sends the banner, notice, order-list and unread-count requests without waiting on each other.
 * The lists' paging state lives in the fields orderType, pageIndex and cityName, which are read by
 * loadCurrentPage, the pull-to-refresh and load-more listeners, and both list handlers. Tapping an
 * order asks the server whether the account may take orders. If not, a dialog leads to the exam,
 * the service promise, or the camera-permission, token, RPSDK and result-submission chain, which
 * passes ticketId between its steps.
 */
package com.app.redshirt.activity.home;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.security.rp.RPSDK;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.adapter.OrderListAdapter;
import com.app.redshirt.adapter.BannerPagerAdapter;
import com.app.redshirt.activity.base.BaseActivity3;
import com.app.redshirt.activity.common.WebBaseActivity;
import com.app.redshirt.activity.order.OrderQuoteDetailActivity;
import com.app.redshirt.activity.study.ExamActivity;
import com.app.redshirt.activity.user.PasswordLoginActivity;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.model.home.BannerBean;
import com.app.redshirt.model.order.Order;
import com.app.redshirt.model.order.OrderModel;
import com.app.redshirt.model.user.Authon;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.SharedPreferencesUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.utils.http.HBXHttpResponseWithObject;
import com.app.redshirt.utils.permission.PermissionUtil;
import com.app.redshirt.views.CustomProgressDialog;
import com.app.redshirt.views.VerticalScrollTextView;
import com.app.redshirt.views.nestedscroll.StickyNavLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.IconHintView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 首页activity
 * 1、轮播视图
 * 2、选项卡tab
 * 3、滚动公告
 * 4、订单列表
 * 5、历史订单按钮
 */
public class HomePageActivity extends BaseActivity3 implements View.OnClickListener {

    /**
     * Set by the banner click listener to the tapped item before its link is opened.
     */
    BannerBean selectedBanner;
    /**
     * 轮播视图
     */
    private RollPagerView bannerPager;
    /**
     * The same list object is handed to BannerPagerAdapter. loadBanners empties and refills it
     * rather than replacing it, and banner click positions index into it.
     */
    private List<BannerBean> bannerList = new ArrayList<>();
    private BannerPagerAdapter bannerAdapter = null;

    /**
     * 选项卡
     */
    private TextView grabTabView;
    private TextView quoteTabView;
    /**
     * Shows the server's total order count from the most recent list response, not the number of
     * rows loaded so far.
     */
    private TextView totalNumberText;
    /**
     * 新消息提醒
     */
    TextView messageNumberText;
    private TextView locationAddressText;
    LinearLayout tabLayout;
    private TextView grabActiveIndicator;
    private TextView quoteActiveIndicator;
    /**
     * 滚动公告
     */
    private LinearLayout msgTipsLayout;
    VerticalScrollTextView msgTipsView;
    ImageView msgImage;
    StickyNavLayout stickyNavLayout;
    /**
     * 选项卡类型:
     * 0：报价选项卡
     * 1：抢单选项卡
     */
    int orderType;
    /**
     * 历史订单按钮
     */
    TextView historyButton;
    /**
     * Built over orderList. Its load-more module controls the footer state: enabled, complete, end
     * or failed.
     */
    private OrderListAdapter orderAdapter;
    RecyclerView orderRecyclerView;
    SwipeRefreshLayout refreshLayout;
    /**
     * Item click positions index into this list. reloadOrders empties it, and loadGrabOrders also
     * empties it when a first-page response arrives.
     */
    private ArrayList<Order> orderList = new ArrayList<>();
    /**
     * Recorded on tap and read only when the authorization response comes back, so the order
     * opened is whichever one was tapped last.
     */
    private Order selectedOrder;
    /**
     * One-based page to fetch next. Refresh and tab changes reset it to 1, load-more increments it
     * before requesting, and a failed later page steps it back.
     */
    int pageIndex = 1;
    /**
     * Overwritten with the server's total page count by each successful list response.
     */
    int totalPages = 0;

    /**
     * 空订单
     */
    ImageView emptyOrderImage;

    /**
     * 高德定位相关
     */
    public AMapLocationClient locationClient;
    public AMapLocationListener locationListener;
    AMapLocationClientOption locationOption;
    /**
     * Sent as cityName in both list requests. A saved "city" preference replaces this default in
     * initViews, and a successful location fix replaces it in the listener.
     */
    String cityName = "北京市";

    /**
     * 身份认证类型
     */
    String authTypeCode = "1";
    /**
     * Filled by the startFaceVerify response and posted back by submitAuthResult, so a submission
     * only carries a value after a token request has succeeded.
     */
    String ticketId;

    /**
     * The page length sent as pageNumber by both the quote and the grab requests. Both list
     * handlers compare against it to detect the last page.
     */
    int pageSize = 5;

    /**
     * Only builds views here. Data is loaded by onResume, which follows onCreate in the activity
     * lifecycle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page_layout);
        initViews();
        // Going offline at this point only produces a toast. refreshAll repeats the same check
        // before any request is sent.
        if (!isNetworkConnected(this)) {
            OtherUtils.showShortToastInAnyThread(context, R.string.check_network);
            return;
        }
    }

    /**
     * 初始化视图和数据
     */
    private void initViews() {
        // The views are looked up first, because the listeners and adapters set up below all need
        // them.
        bannerPager = (RollPagerView) findViewById(R.id.home_roll_view_pager);
        grabTabView = (TextView) findViewById(R.id.click_qiangdan);
        quoteTabView = (TextView) findViewById(R.id.click_baojia);
        totalNumberText = (TextView) findViewById(R.id.total_number);
        messageNumberText = (TextView) findViewById(R.id.message_number);
        locationAddressText = (TextView) findViewById(R.id.location_address);
        tabLayout = (LinearLayout) findViewById(R.id.tab_linear_layout);
        grabActiveIndicator = (TextView) findViewById(R.id.qiangdan_active);
        quoteActiveIndicator = (TextView) findViewById(R.id.baojia_active);
        msgTipsLayout = (LinearLayout) findViewById(R.id.ll_msg_tips);
        msgTipsView = (VerticalScrollTextView) findViewById(R.id.tv_msg_tips);
        msgImage = (ImageView) findViewById(R.id.msg_img);
        historyButton = (TextView) findViewById(R.id.history_button);
        emptyOrderImage = (ImageView) findViewById(R.id.not_order);
        stickyNavLayout = (StickyNavLayout) findViewById(R.id.sticky_layout);

        // The banner slide animation lasts 500 ms, and pages advance every 3000 ms.
        bannerPager.setAnimationDurtion(500);
        bannerPager.setPlayDelay(3000);
        bannerAdapter = new BannerPagerAdapter(bannerPager, bannerList, this);
        bannerPager.setAdapter(bannerAdapter);
        bannerPager.setHintView(new IconHintView(this, R.drawable.ic_dot_selected, R.drawable.ic_dot_default));
        bannerPager.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes bannerList directly, so it must still match what the
                // adapter shows.
                selectedBanner = bannerList.get(position);
                String abSecondUrl = selectedBanner.getAbSecondUrl();
                // Banners without a second-level URL do nothing when tapped. Otherwise the URL U
                // is opened as U + "?token=" + token in WebBaseActivity.
                if (StringUtils.isNotEmpty(abSecondUrl)) {
                    intent = new Intent();
                    intent.setClass(activity, WebBaseActivity.class);
                    intent.putExtra("web_url", abSecondUrl + "?token=" + token);
                    startActivity(intent);
                }
            }
        });

        // All five views share the onClick switch below, which branches on the view id.
        grabTabView.setOnClickListener(this);
        quoteTabView.setOnClickListener(this);
        msgTipsLayout.setOnClickListener(this);
        msgImage.setOnClickListener(this);
        historyButton.setOnClickListener(this);

        orderRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.view_pager);
        orderAdapter = new OrderListAdapter(context, orderList);
        //点击item跳转订单详情抢单
        orderAdapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Opening the detail is deferred to checkAuthAndOpenOrder, which decides between
                // the detail screen and the qualification dialog.
                selectedOrder = orderList.get(position);
                checkAuthAndOpenOrder();
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(context);
        orderRecyclerView.setLayoutManager(manager);
        orderRecyclerView.setAdapter(orderAdapter);

        // When a city was saved earlier, no location client is created at all. The label is set
        // here instead of by the location listener.
        String city = SharedPreferencesUtils.getSharedPreferences("city", activity);
        if (StringUtils.isNotEmpty(city)) {
            cityName = city;
            locationAddressText.setText(cityName);
        } else {
            initLocation();
        }
        // Both setups use orderAdapter's load-more module, so they must run after the adapter is
        // constructed.
        initRefresh();
        initLoadMore();
    }

    /**
     * 初始化SwipeRefreshLayout
     */
    private void initRefresh() {
        // Tints the refresh spinner rgb(47, 223, 189).
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Load-more is switched off while page 1 is refetched. A list response with code
                // "1" switches it back on.
                orderAdapter.getLoadMoreModule().setEnableLoadMore(false);
                pageIndex = 1;
                loadCurrentPage();
            }
        });
    }

    /**
     * 加载更多
     */
    private void initLoadMore() {
        //分页加载
        orderAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Stops any pull-to-refresh spinner and moves to the next page. For example, after
                // page 1 has loaded, pageIndex becomes 2 before the request is sent.
                refreshLayout.setRefreshing(false);
                orderAdapter.getLoadMoreModule().setEnableLoadMore(true);
                pageIndex++;
                loadCurrentPage();
            }
        });
        //设置是否自动加载更多
        orderAdapter.getLoadMoreModule().setAutoLoadMore(true);
        //如果不足一页,是否需要自动加载更多
        orderAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    /**
     * 重新加载订单列表
     */
    private void reloadOrders() {
        // Drops the rows already loaded and restarts paging at page 1 for the current orderType,
        // after restyling the tabs to match it.
        if (orderList != null && orderList.size() != 0) {
            orderList.clear();
        }
        orderAdapter.getLoadMoreModule().setEnableLoadMore(false);
        pageIndex = 1;
        // Tab 0 (quote) highlights the quote tab and shows the history button. Tab 1 (grab)
        // highlights the grab tab and hides the history button.
        if (orderType == 0) {
            grabActiveIndicator.setVisibility(View.INVISIBLE);
            quoteActiveIndicator.setVisibility(View.VISIBLE);
            quoteTabView.setTextColor(getResources().getColor(R.color.black_color));
            grabTabView.setTextColor(getResources().getColor(R.color.c666));
            historyButton.setVisibility(View.VISIBLE);
        } else {
            grabActiveIndicator.setVisibility(View.VISIBLE);
            quoteActiveIndicator.setVisibility(View.INVISIBLE);
            quoteTabView.setTextColor(getResources().getColor(R.color.c666));
            grabTabView.setTextColor(getResources().getColor(R.color.black_color));
            historyButton.setVisibility(View.GONE);
        }
        loadCurrentPage();
    }

    /**
     * The single dispatch point used by refresh, load-more and reloadOrders. It picks the request
     * by orderType and always passes the current pageIndex.
     */
    private void loadCurrentPage() {
        if (orderType == 0) {
            loadQuoteOrders(pageIndex);
        } else {
            loadGrabOrders(pageIndex);
        }
    }

    @Override
    public void onClick(View v) {
        // A tab tap does not check whether that tab is already active, so tapping the active tab
        // reloads its first page.
        switch (v.getId()) {
            //历史订单
            case R.id.history_button:
                intent = new Intent();
                intent.setClass(activity, HistoryOrderActivity.class);
                startActivity(intent);
                break;
            //消息中心
            case R.id.msg_img:
                intent = new Intent();
                intent.setClass(activity, MessageActivity.class);
                startActivity(intent);
                break;
            //抢单选项卡
            case R.id.click_qiangdan:
                orderType = 1;
                reloadOrders();
                break;
            //报价选项卡
            case R.id.click_baojia:
                orderType = 0;
                reloadOrders();
                break;
            default:
                break;
        }
    }

    /**
     * 加载页面数据
     */
    @Override
    protected void onResume() {
        // Each return to this screen, for example from an order detail or an exam page, reloads
        // everything and resets the list to page 1 while keeping the selected tab.
        super.onResume();
        refreshAll();
    }

    private void refreshAll() {
        // When offline, no request is sent and whatever is already on screen stays.
        if (!isNetworkConnected(this)) {
            OtherUtils.showShortToastInAnyThread(context, R.string.check_network);
            return;
        }
        // The four requests run concurrently. The banner, order-list and unread-count calls each
        // show progressDialog when they start, and each dismisses it in its own handler.
        loadBanners();
        getTips();
        reloadOrders();
        getMessageNumber();
    }

    @Override
    protected void onDestroy() {
        // locationClient exists only when initLocation ran, which happens when no city was saved.
        // It is stopped, its listener removed and the client released before the field is cleared.
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    /**
     * 查询广告图
     */
    private void loadBanners() {
        // Uses a 30-second connect timeout. The same URL is given both to RequestParams and to the
        // post call.
        RequestParams params = new RequestParams(ApiUrls.findBannerListUrl);
        params.setConnectTimeout(30000);
        HBXHttpClient.post(ApiUrls.findBannerListUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                // The progress dialog is not shown if the activity is already finishing.
                if (isFinishing()) {
                    return;
                }
                progressDialog.show();
            }

            @Override
            public void onSuccess(String responseInfo) {
                try {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    // The response data is serialized back to JSON text and then parsed as an
                    // array of BannerBean.
                    HBXHttpResponseWithObject response = JSON.parseObject(responseInfo, HBXHttpResponseWithObject.class);
                    if ("1".equals(response.getCode())) {
                        String json = JSONObject.toJSONString(response.getData());
                        List<BannerBean> banners = JSONArray.parseArray(json, BannerBean.class);

                        // Clearing and refilling, rather than assigning a new list, keeps the list
                        // the adapter was built with.
                        bannerList.clear();
                        bannerList.addAll(banners);
                        bannerAdapter.notifyDataSetChanged();
                    } else {
                        OtherUtils.showShortToastInAnyThread(context, response.getMsg());
                    }
                } catch (Exception e) {
                    // Any exception during parsing or updating ends here. The banners shown before
                    // are left as they were.
                    Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a transport failure, the dialog is closed and a network-out toast is shown.
                // The banner list is unchanged.
                CustomProgressDialog.dismissDialog(progressDialog);
                OtherUtils.showShortToastInAnyThread(context, R.string.network_out);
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
     * 加载可报价列表
     *
     * @param currentPage 页码
     */
    private void loadQuoteOrders(final int currentPage) {
        // Posts token, currentPage, cityName, ordStatus "2" and pageNumber. pageNumber carries the
        // page length (pageSize, 5), not a page index.
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        //分页加载
        params.addBodyParameter("currentPage", currentPage + "");
        params.addBodyParameter("cityName", cityName);
        params.addBodyParameter("ordStatus", "2");
        params.addBodyParameter("pageNumber", pageSize + "");

        HBXHttpClient.post(ApiUrls.findOrderListByPageUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                CustomProgressDialog.dismissDialog(progressDialog);
                // Code "1" is handled as success and "-1" sends the user to the password login
                // screen. Any other code shows the server's message.
                ResponseData response = JSON.parseObject(responseInfo, ResponseData.class);
                if ("1".equals(response.getCode())) {
                    OrderModel orderModel = JSON.parseObject(response.getData(), OrderModel.class);
                    ArrayList<Order> list = orderModel.getOrderList();

                    totalPages = orderModel.getPage().getTotalPage();
                    totalNumberText.setText("共" + orderModel.getPage().getTotalNumber() + "单");
                    refreshLayout.setRefreshing(false);
                    orderAdapter.getLoadMoreModule().setEnableLoadMore(true);
                    // Page 1 replaces the adapter's rows and toggles the empty-list image. Later
                    // pages append, and the empty image is left untouched.
                    if (currentPage == 1) {
                        orderAdapter.setList(list);
                        if (list == null || list.size() == 0) {
                            emptyOrderImage.setVisibility(View.VISIBLE);
                        } else {
                            emptyOrderImage.setVisibility(View.GONE);
                        }
                    } else {
                        orderAdapter.addData(list);
                    }
                    // A page shorter than pageSize ends paging, and a full page allows another
                    // load. With 12 orders, pages 1 and 2 return 5 each and page 3 returns 2,
                    // which calls loadMoreEnd. With exactly 10, page 3 is still requested and
                    // returns 0.
                    if (list == null || list.size() < pageSize) {
                        orderAdapter.getLoadMoreModule().loadMoreEnd();
                    } else {
                        orderAdapter.getLoadMoreModule().loadMoreComplete();
                    }
                } else if ("-1".equals(response.getCode())) {
                    intent = new Intent();
                    intent.setClass(activity, PasswordLoginActivity.class);
                    startActivity(intent);
                } else {
                    OtherUtils.showShortToastInAnyThread(context, response.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);
                // A failed page closes the spinners, steps the page back and redraws the list; no
                // message is shown.
                refreshLayout.setRefreshing(false);
                // The page is stepped back only if no refresh or tab switch has reset pageIndex in
                // the meantime. If page 3 fails, pageIndex returns to 2, so the next load-more
                // retries page 3. A failed page 1 leaves pageIndex at 1.
                if (currentPage > 1 && pageIndex == currentPage) {
                    pageIndex = currentPage - 1;
                    orderAdapter.getLoadMoreModule().loadMoreFail();
                }
                if (orderAdapter != null) {
                    orderAdapter.notifyDataSetChanged();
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
     * 加载可抢列表
     *
     * @param currentPage 页码
     */
    private void loadGrabOrders(final int currentPage) {
        // Same request as loadQuoteOrders, except that no token is sent and ordStatus is "4".
        RequestParams params = new RequestParams();
        //分页加载
        params.addBodyParameter("currentPage", currentPage + "");
        params.addBodyParameter("cityName", cityName);
        params.addBodyParameter("ordStatus", "4");
        params.addBodyParameter("pageNumber", pageSize + "");

        HBXHttpClient.post(ApiUrls.findOrderListByPageUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                // On page 1, orderList is emptied as soon as any response arrives, before the
                // response code is checked.
                if (currentPage == 1) {
                    orderList.clear();
                }
                CustomProgressDialog.dismissDialog(progressDialog);
                ResponseData response = JSON.parseObject(responseInfo, ResponseData.class);
                if ("1".equals(response.getCode())) {
                    OrderModel orderModel = JSON.parseObject(response.getData(), OrderModel.class);
                    ArrayList<Order> list = orderModel.getOrderList();

                    totalPages = orderModel.getPage().getTotalPage();
                    totalNumberText.setText("共" + orderModel.getPage().getTotalNumber() + "单");
                    refreshLayout.setRefreshing(false);
                    orderAdapter.getLoadMoreModule().setEnableLoadMore(true);
                    if (currentPage == 1) {
                        orderAdapter.setList(list);
                        if (list == null || list.size() == 0) {
                            emptyOrderImage.setVisibility(View.VISIBLE);
                        } else {
                            emptyOrderImage.setVisibility(View.GONE);
                        }
                    } else {
                        orderAdapter.addData(list);
                    }
                    // The same end-of-list rule as the quote list: fewer than pageSize rows, or
                    // none, calls loadMoreEnd.
                    if (list == null || list.size() < pageSize) {
                        orderAdapter.getLoadMoreModule().loadMoreEnd();
                    } else {
                        orderAdapter.getLoadMoreModule().loadMoreComplete();
                    }
                } else if ("-1".equals(response.getCode())) {
                    intent = new Intent();
                    intent.setClass(activity, PasswordLoginActivity.class);
                    startActivity(intent);
                } else {
                    OtherUtils.showShortToastInAnyThread(context, response.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);
                refreshLayout.setRefreshing(false);
                // Pages are stepped back under the same rule as in the quote handler. Unlike that
                // handler, this one also shows a network-error toast.
                if (currentPage > 1 && pageIndex == currentPage) {
                    pageIndex = currentPage - 1;
                    orderAdapter.getLoadMoreModule().loadMoreFail();
                }
                OtherUtils.showShortToastInAnyThread(context, R.string.network_error);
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
     * 初始化定位
     */
    private void initLocation() {
        // cityName changes only on a fix with error code 0. The label is set either way, so a
        // failed fix shows the previous or default city. This listener does not write the "city"
        // preference.
        locationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                OtherUtils.logTestInfo("", aMapLocation.toString());
                if (aMapLocation.getErrorCode() == 0) {
                    cityName = aMapLocation.getCity();
                }
                locationAddressText.setText(cityName);
            }
        };
        //初始化client
        locationClient = new AMapLocationClient(getApplicationContext());
        //设置定位参数
        locationOption = new AMapLocationClientOption();
        // Applies the SignIn purpose to the option before it is handed to the client. The
        // stop/start pair below makes that setting take effect.
        locationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        if (null != locationClient) {
            locationClient.setLocationOption(locationOption);
            //设置场景模式后最好调用一次stop，再调用start以保证场景模式生效
            locationClient.stopLocation();
            locationClient.startLocation();
        }
        //设置定位监听
        locationClient.setLocationOption(locationOption);
        // Fixes are delivered to locationListener, the same object that onDestroy unregisters.
        locationClient.setLocationListener(locationListener);
    }

    /**
     * 抢单检查授权
     */
    private void checkAuthAndOpenOrder() {
        // Posts only the token. The response decides whether the tapped order opens, a dialog of
        // missing steps appears, or the user is sent to log in.
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);

        HBXHttpClient.post(ApiUrls.checkShopInfoAuthUrl, params, new HBXHttpCommonCallback<String>() {

            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                ResponseData response = JSON.parseObject(responseInfo, ResponseData.class);
                if ("1".equals(response.getCode())) {
                    Authon auth = JSON.parseObject(response.getData(), Authon.class);
                    // All three conditions must hold: assessLevel parsed as a number greater than
                    // 0, servidenauthen equal to "1", and hasPromise true. For example, "2", "1",
                    // true opens the detail screen with ordNo and recId, while "0", "1", true
                    // shows the dialog.
                    if (Integer.parseInt(auth.getAssessLevel()) > 0 && "1".equals(auth.getServidenauthen()) && auth.isHasPromise()) {
                        //已考试合格、已提交服务承诺、已实名认证
                        intent = new Intent();
                        intent.setClass(activity, OrderQuoteDetailActivity.class);
                        intent.putExtra("ordNo", selectedOrder.getOrdNo());
                        intent.putExtra("recId", selectedOrder.getRecId());
                        startActivity(intent);
                    } else {
                        // A new holder and dialog are built for each refusal. Only the views
                        // needed by the branches below are looked up into the holder.
                        final Dialog dialog = CustomProgressDialog.getHomeDialog(activity);
                        HomePageActivity.DialogViewHolder holder = new HomePageActivity.DialogViewHolder();
                        holder.examYesLayout = (LinearLayout) dialog.findViewById(R.id.exam_yes_1);
                        holder.goExamButton = (TextView) dialog.findViewById(R.id.go_exam);
                            holder.goExamButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    intent = new Intent();
                                    intent.setClass(activity, ExamActivity.class);
                                    intent.putExtra("title", "入驻考试");
                                    intent.putExtra("web_url", ApiUrls.rootUrl.concat("/app/h5/settledExam?token=" + token));
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            });
                        // The exam row shows either a go-to-exam button or a passed marker,
                        // depending on assessLevel alone.
                        if (Integer.parseInt(auth.getAssessLevel()) > 0) {//考试合格
                            holder.goExamButton.setVisibility(View.GONE);
                            holder.examYesLayout.setVisibility(View.VISIBLE);
                        } else {
                            holder.goExamButton.setVisibility(View.VISIBLE);
                            holder.examYesLayout.setVisibility(View.GONE);
                        }
                        // The identity-verification section appears only once the service promise
                        // exists. Its button is visible only while verification is missing, and it
                        // starts the camera-permission check. Without a promise, the dialog shows
                        // only the promise section, whose button opens the promise page.
                        if (auth.isHasPromise()) {//提交过服务承诺
                            holder.goAuthonButton = (TextView) dialog.findViewById(R.id.go_authon);
                            holder.authenYesLayout = (LinearLayout) dialog.findViewById(R.id.authen_yes_1);
                            holder.authonLayout = (RelativeLayout) dialog.findViewById(R.id.rl_authon);
                            holder.messageLayout = (RelativeLayout) dialog.findViewById(R.id.rl_message);
                            if (!"1".equals(auth.getServidenauthen())) {//未实名认证
                                holder.goAuthonButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        checkCameraPermission();
                                        dialog.dismiss();
                                    }
                                });
                                holder.goAuthonButton.setVisibility(View.VISIBLE);
                                holder.authenYesLayout.setVisibility(View.GONE);
                            } else {
                                holder.goAuthonButton.setVisibility(View.GONE);
                                holder.authenYesLayout.setVisibility(View.VISIBLE);
                            }
                            holder.authonLayout.setVisibility(View.VISIBLE);
                            holder.messageLayout.setVisibility(View.GONE);
                        } else {
                            holder.authonLayout = (RelativeLayout) dialog.findViewById(R.id.rl_authon);
                            holder.messageLayout = (RelativeLayout) dialog.findViewById(R.id.rl_message);
                            holder.authonLayout.setVisibility(View.GONE);
                            holder.messageLayout.setVisibility(View.VISIBLE);
                            holder.goUpdateMessageButton = (TextView) dialog.findViewById(R.id.go_update_message);
                            holder.goUpdateMessageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    intent = new Intent();
                                    intent.setClass(activity, ExamActivity.class);
                                    intent.putExtra("title", "服务承诺");
                                    intent.putExtra("web_url", ApiUrls.rootUrl.concat("app/h5/setServicePromise?token=").concat(token));
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            });
                        }
                        holder.closeButton = (ImageView) dialog.findViewById(R.id.close);
                        holder.closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        // Besides the close icon, a touch outside the dialog also dismisses it.
                        dialog.setCanceledOnTouchOutside(true);

                        dialog.show();
                    }
                } else if ("-1".equals(response.getCode())) {
                    intent = new Intent();
                    intent.setClass(activity, PasswordLoginActivity.class);
                    startActivity(intent);
                } else {
                    // Other response codes show a fixed server-error text rather than the server's
                    // message.
                    Toast.makeText(context, "服务器出错", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A transport failure leaves the order unopened and only shows a toast.
                Toast.makeText(context, R.string.network_out, Toast.LENGTH_SHORT).show();
            }

        }, true);
    }

    /**
     * 检查相机权限
     */
    private void checkCameraPermission() {
        // With the camera permission already granted, verification starts at once. Otherwise the
        // request goes out with code 95, and the answer arrives in onRequestPermissionsResult.
        boolean hasPermission = PermissionUtil.hasPermission(context, Manifest.permission.CAMERA);
        if (hasPermission) {//有权限，开始身份认证
            startFaceVerify(authTypeCode);
        } else {//无权限，申请权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 95);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 95 is handled here. It continues only if the first result is granted,
        // and any other request code is passed to the superclass.
        if (requestCode == 95) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startFaceVerify(authTypeCode);
            } else {
                Toast.makeText(context, "你拒绝了权限，该功能不可用,可在应用设置里授权拍照哦", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * 开启阿里云身份认证
     *
     * @param authType 认证类型
     */
    private void startFaceVerify(final String authType) {
        // Asks the server for an RPBasicToken and a ticketId for the given authType, using a
        // 30-second connect timeout.
        RequestParams params = new RequestParams(ApiUrls.getRPBasicTokenUrl);
        params.setConnectTimeout(30000);
        params.addBodyParameter("token", token);
        params.addBodyParameter("authType", authType);

        HBXHttpClient.post(ApiUrls.getRPBasicTokenUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                try {
                    ResponseData response = JSON.parseObject(responseInfo, ResponseData.class);
                    if ("1".equals(response.getCode())) {
                        JSONObject data = JSON.parseObject(response.getData());
                        String RPBasicToken = data.getString("RPBasicToken");
                        // ticketId is stored even when the token turns out to be blank, and
                        // submitAuthResult later reads this field.
                        ticketId = data.getString("ticketId");
                        // Without a token, RPSDK is not started and a network-error toast is
                        // shown.
                        if (!StringUtils.isBlank(RPBasicToken)) {
                            startRpSdk(RPBasicToken);
                        } else {
                            Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                        }
                    } else if ("-1".equals(response.getCode())) {
                        intent = new Intent();
                        intent.setClass(activity, PasswordLoginActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, response.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Toast.makeText(context, R.string.network_out, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        }, false);
    }

    /**
     * 调用SDK完成认证
     *
     * @param RPBasicToken 认证token
     */
    private void startRpSdk(String RPBasicToken) {
        // Every completion calls submitAuthResult with authTypeCode, whatever the audit value,
        // faceId or obj. The server's reply decides which message is shown.
        RPSDK.start(RPBasicToken, this, new RPSDK.RPCompletedListener() {
            @Override
            public void onAuditResult(RPSDK.AUDIT audit, String faceId, String obj) {
                submitAuthResult(authTypeCode);
            }
        });
    }

    /**
     * 提交认证结果
     *
     * @param authType 认证类型
     */
    private void submitAuthResult(final String authType) {
        // Posts token and the stored ticketId, and adds authType only when it is not blank.
        RequestParams params = new RequestParams(ApiUrls.getStatusCodeUrl);
        params.addBodyParameter("token", token);
        params.addBodyParameter("ticketId", ticketId);
        if (!StringUtils.isBlank(authType)) {
            params.addBodyParameter("authType", authType);
        }
        HBXHttpClient.post(ApiUrls.getStatusCodeUrl, params, new HBXHttpCommonCallback<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                try {
                    ResponseData response = JSON.parseObject(responseInfo, ResponseData.class);
                    if ("1".equals(response.getCode())) {
                        JSONObject data = JSON.parseObject(response.getData());
                        String authen = data.getString("authen");
                        // authen "1" means success. Otherwise authNum gives the remaining
                        // attempts: "0" shows the locked message, and "2" shows that two attempts
                        // remain. A missing or non-numeric authNum makes parseInt throw, and the
                        // catch shows a network-error toast.
                        if ("1".equals(authen)) {
                            Toast.makeText(context, "认证成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            String authNum = data.getString("authNum");
                            if (Integer.parseInt(authNum) == 0) {
                                Toast.makeText(context, "认证失败，您的账号已被锁定，24小时内无法再进行身份认证！", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "认证失败，您还有" + authNum + "次认证机会！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if ("-1".equals(response.getCode())) {
                        intent = new Intent();
                        intent.setClass(activity, PasswordLoginActivity.class);
                        startActivity(intent);
                    } else {
                        OtherUtils.showShortToastInAnyThread(context, response.getMsg());
                    }
                } catch (Exception e) {
                    Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Toast.makeText(context, R.string.network_out, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        }, false);
    }

    /**
     * 查询滚动公告
     */
    public void getTips() {
        // The response data is parsed as an array of strings and handed to the scrolling view,
        // which redraws through updateUI. This request shows no progress dialog.
        RequestParams params = new RequestParams(ApiUrls.indexMessageUrl);
        params.addBodyParameter("token", token);

        HBXHttpClient.post(ApiUrls.indexMessageUrl, params, new HBXHttpCommonCallback<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                try {
                    ResponseData response = JSON.parseObject(responseInfo, ResponseData.class);
                    if ("1".equals(response.getCode())) {
                        List<String> list = JSON.parseArray(response.getData(), String.class);
                        msgTipsView.setList(list);
                        msgTipsView.updateUI();
                    } else if ("-1".equals(response.getCode())) {
                        intent = new Intent();
                        intent.setClass(activity, PasswordLoginActivity.class);
                        startActivity(intent);
                    } else {
                        OtherUtils.showShortToastInAnyThread(context, response.getMsg());
                    }
                } catch (Exception e) {
                    Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Toast.makeText(context, R.string.network_out, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        }, false);
    }

    /**
     * 未读信息统计
     * CHAT、ORDER、NOTICE 三类未读数之和
     */
    public void getMessageNumber() {
        // Sums the unread counts under the keys CHAT, ORDER and NOTICE into one badge.
        RequestParams params = new RequestParams(ApiUrls.unreadMessageStatisticsUrl);
        params.setConnectTimeout(30000);
        params.addBodyParameter("token", token);

        HBXHttpClient.post(ApiUrls.unreadMessageStatisticsUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                CustomProgressDialog.dismissDialog(progressDialog);
                ResponseData response = JSON.parseObject(responseInfo, ResponseData.class);
                if ("1".equals(response.getCode())) {
                    JSONObject map = JSON.parseObject(response.getData());
                    int total = 0;
                    String chat = map.getString("CHAT");
                    // A count is added only when it is non-empty and positive. For example, CHAT
                    // "3", ORDER missing and NOTICE "-1" give a total of 3.
                    if (StringUtils.isNotEmpty(chat) && Integer.parseInt(chat) > 0) {
                        total = total + Integer.parseInt(chat);
                    }
                    String order = map.getString("ORDER");
                    if (StringUtils.isNotEmpty(order) && Integer.parseInt(order) > 0) {
                        total = total + Integer.parseInt(order);
                    }

                    String notice = map.getString("NOTICE");
                    if (StringUtils.isNotEmpty(notice) && Integer.parseInt(notice) > 0) {
                        total = total + Integer.parseInt(notice);
                    }
                    // Totals above 99 show "99+" (40 + 50 + 20 = 110 gives "99+"), totals from 1
                    // to 99 show the number, and 0 hides the badge.
                    if (total > 99) {
                        messageNumberText.setText("99+");
                        messageNumberText.setVisibility(View.VISIBLE);
                    } else if (total > 0) {
                        messageNumberText.setText("" + total);
                        messageNumberText.setVisibility(View.VISIBLE);
                    } else {
                        messageNumberText.setVisibility(View.GONE);
                    }

                } else if ("-1".equals(response.getCode())) {
                    intent = new Intent();
                    intent.setClass(activity, PasswordLoginActivity.class);
                    startActivity(intent);
                } else {
                    OtherUtils.showShortToastInAnyThread(context, response.getMsg());
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On failure, only the dialog is dismissed. The badge keeps its last value.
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

    /**
     * A plain bundle of the home dialog's views. Each dialog gets its own instance, and which
     * fields are filled depends on the branches taken in checkAuthAndOpenOrder.
     */
    final class DialogViewHolder {
        RelativeLayout authonLayout;
        RelativeLayout messageLayout;
        TextView goAuthonButton;
        TextView goExamButton;
        TextView goUpdateMessageButton;
        ImageView closeButton;
        LinearLayout authenYesLayout;
        LinearLayout examYesLayout;
    }

}
