package com.app.redshirt.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.activity.order.OrderDetailActivity;
import com.app.redshirt.activity.study.ExamActivity;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.activity.user.PasswordLoginActivity;
import com.app.redshirt.adapter.MessageListAdapter;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.model.home.Message;
import com.app.redshirt.model.home.MessageCheck;
import com.app.redshirt.model.home.MessageModel;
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

@ContentView(R.layout.message_layout)
public class MessageActivity extends BaseActivity {
    @ViewInject(R.id.title)
    TextView titleView;
    @ViewInject(R.id.msg_1)
    TextView chatCountView;
    @ViewInject(R.id.msg_2)
    TextView orderCountView;
    @ViewInject(R.id.msg_3)
    TextView noticeCountView;
    @ViewInject(R.id.no_msg)
    LinearLayout emptyView;
    @ViewInject(R.id.radio)
    CheckBox unreadCheckBox;
    @ViewInject(R.id.sys_msg_img)
    ImageView chatMsgImage;
    @ViewInject(R.id.order_msg_img)
    ImageView orderMsgImage;
    @ViewInject(R.id.notice_msg_img)
    ImageView noticeMsgImage;

    @ViewInject(R.id.listview)
    private PullToRefreshListView listView;
    private int currentPage = 1;
    int totalPages = 0;
    int msgType = 0; //消息种类：0 聊天消息，1 订单消息，2 公告
    boolean unreadOnly = false;
    /** Increases with every list request; only the reply to the latest request is applied. */
    int requestSeq = 0;
    MessageListAdapter adapter;
    ArrayList<Message> messageList;
    Message selectedMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView.setText("消息中心");

        messageList = new ArrayList<Message>();
        adapter = new MessageListAdapter(this, messageList);
        listView.setAdapter(adapter);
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
                String label = DateUtils.formatDateTime(getApplicationContext(), System
                        .currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                messageList.clear();
                adapter.notifyDataSetChanged();
                currentPage = 1;
                getMessage(currentPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System
                        .currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                getMessage(currentPage + 1);

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedMessage = messageList.get(position - 1);
                if ("ORDER".equals(selectedMessage.getMessageType())) {
                    addRead(selectedMessage.getMsgId());
                    checkOrder(selectedMessage.getBusinessId());

                } else if ("NOTICE".equals(selectedMessage.getMessageType())) {
                    addRead(selectedMessage.getMsgId());
                } else {

                    intent = new Intent();
                    intent.setClass(context, ExamActivity.class);
                    intent.putExtra("web_url", ApiUrls.rootUrl.concat("app/chat/toChat?token=").concat(token).concat("&ordNo=").concat(selectedMessage.getCrOrdNo()));
                    intent.putExtra("title", "联系商家");
                    startActivity(intent);
                }

            }
        });
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (messageList != null) {
            messageList.clear();
            adapter.notifyDataSetChanged();
        }
        currentPage = 1;
        initData();
        getMessage(currentPage);
    }

    @Event({R.id.back_left, R.id.notice_msg_img, R.id.order_msg_img,
            R.id.sys_msg_img, R.id.rl_button1, R.id.rl_button2})
    private void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.back_left:
                finish();
                break;
            case R.id.order_msg_img:
                messageList.clear();
                adapter.notifyDataSetChanged();
                currentPage = 1;
                msgType = 1;
                chatMsgImage.setImageResource(R.drawable.message_1_2);
                orderMsgImage.setImageResource(R.drawable.message_2_1);
                noticeMsgImage.setImageResource(R.drawable.message_3_2);
                getMessage(currentPage);
                break;
            case R.id.sys_msg_img:
                messageList.clear();
                adapter.notifyDataSetChanged();
                currentPage = 1;
                msgType = 0;
                chatMsgImage.setImageResource(R.drawable.message_1_1);
                orderMsgImage.setImageResource(R.drawable.message_2_2);
                noticeMsgImage.setImageResource(R.drawable.message_3_2);
                getMessage(currentPage);
                break;
            case R.id.notice_msg_img:
                messageList.clear();
                adapter.notifyDataSetChanged();
                currentPage = 1;
                msgType = 2;
                chatMsgImage.setImageResource(R.drawable.message_1_2);
                orderMsgImage.setImageResource(R.drawable.message_2_2);
                noticeMsgImage.setImageResource(R.drawable.message_3_1);
                getMessage(currentPage);
                break;
            case R.id.rl_button1:
                messageList.clear();
                adapter.notifyDataSetChanged();
                currentPage = 1;
                if (unreadOnly) {
                    unreadOnly = false;
                    unreadCheckBox.setChecked(false);

                } else {
                    unreadOnly = true;
                    unreadCheckBox.setChecked(true);
                }
                getMessage(currentPage);
                break;
            case R.id.rl_button2:
                markAllRead();
                break;
            default:
                break;
        }
    }

    public void getMessage(final int page) {
        final int seq = ++requestSeq;
        RequestParams requestParams = new RequestParams();
        requestParams.setConnectTimeout(30000);
        requestParams.addBodyParameter("token", token);
        requestParams.addBodyParameter("currentPage", "" + page);
        requestParams.addBodyParameter("pageNumber", "5");

        String url = "";
        if (msgType == 1) {
            url = ApiUrls.findMessageListByPageUrl;
            requestParams.addBodyParameter("messageType", "ORDER");
            if (unreadOnly) {
                requestParams.addBodyParameter("messageStatus", "0");

            }

        } else if (msgType == 0) {
            url = ApiUrls.findChatRecordByPageUrl;
            if (unreadOnly) {
                requestParams.addBodyParameter("crStatus", "0");
            }

        } else {
            url = ApiUrls.findMessageListByPageUrl;
            requestParams.addBodyParameter("messageType", "NOTICE");
            if (unreadOnly) {
                requestParams.addBodyParameter("messageStatus", "0");
            }

        }

        HBXHttpClient.post(url, requestParams, new HBXHttpCommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);
                if (seq != requestSeq) {
                    return;
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (listView != null) {
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();

            }

            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();

            }

            @Override
            public void onSuccess(String string) {
                super.onSuccess(string);
                CustomProgressDialog.dismissDialog(progressDialog);
                if (seq != requestSeq) {
                    return;
                }

                ResponseData res = JSON.parseObject(string, ResponseData.class);
                if ("1".equals(res.getCode())) {
                    MessageModel mm = JSON.parseObject(res.getData(), MessageModel.class);
                    ArrayList<Message> messageArrayList = null;
                    if (msgType == 0) {
                        messageArrayList = mm.getChatRecordList();

                    } else {
                        messageArrayList = mm.getMessageList();
                    }
                    if (messageArrayList != null && messageArrayList.size()!= 0) {
                        messageList.addAll(messageArrayList);
                    }
                    currentPage = page;
                    totalPages = mm.getPage().getTotalPage();
                    if (currentPage > totalPages) {
                        currentPage = currentPage - 1;
                    }
                    if (messageList == null || messageList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);

                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (listView != null) {
                        listView.onRefreshComplete();
                    }


                } else if ("-1".equals(res.getCode())) {
                    intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    startActivity(intent);
                    if (listView != null) {
                        listView.onRefreshComplete();
                    }

                } else {
                    OtherUtils.showShortToastInAnyThread(activity, res.getMsg());
                    if (listView != null) {
                        listView.onRefreshComplete();
                    }
                }

            }
        }, true);

    }

    public void initData() {

        RequestParams requestParams = new RequestParams(ApiUrls.unreadMessageStatisticsUrl);
        requestParams.setConnectTimeout(30000);
        requestParams.addBodyParameter("token", token);

        HBXHttpClient.post(ApiUrls.unreadMessageStatisticsUrl, requestParams, new HBXHttpCommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);

            }

            @Override
            public void onFinished() {
                super.onFinished();

            }

            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();

            }

            @Override
            public void onSuccess(String string) {
                super.onSuccess(string);
                CustomProgressDialog.dismissDialog(progressDialog);

                ResponseData res = JSON.parseObject(string, ResponseData.class);
                if ("1".equals(res.getCode())) {
                    JSONObject statusObj = JSON.parseObject(res.getData());
                    String chatStr = statusObj.getString("CHAT");
                    if (StringUtils.isNotEmpty(chatStr) && Integer.parseInt(chatStr) > 0) {
                        chatCountView.setText(chatStr);
                        chatCountView.setVisibility(View.VISIBLE);
                    } else {
                        chatCountView.setVisibility(View.GONE);
                    }
                    String orderStr = statusObj.getString("ORDER");
                    if (StringUtils.isNotEmpty(orderStr) && Integer.parseInt(orderStr) > 0) {
                        orderCountView.setText(orderStr);
                        orderCountView.setVisibility(View.VISIBLE);
                    } else {
                        orderCountView.setVisibility(View.GONE);
                    }
                    String noticeStr = statusObj.getString("NOTICE");
                    if (StringUtils.isNotEmpty(noticeStr) && Integer.parseInt(noticeStr) > 0) {
                        noticeCountView.setText(noticeStr);
                        noticeCountView.setVisibility(View.VISIBLE);
                    } else {
                        noticeCountView.setVisibility(View.GONE);
                    }

                } else if ("-1".equals(res.getCode())) {
                    intent = new Intent();
                    intent.setClass(context, PasswordLoginActivity.class);
                    startActivity(intent);

                } else {
                    OtherUtils.showShortToastInAnyThread(activity, res.getMsg());

                }

            }
        }, true);

    }

    public void addRead(String msgId) {

        RequestParams requestParams = new RequestParams(ApiUrls.updateMessageReadUrl);
        requestParams.setConnectTimeout(30000);
        requestParams.addBodyParameter("msgId", msgId);

        HBXHttpClient.post(ApiUrls.updateMessageReadUrl, requestParams, new HBXHttpCommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);

            }

            @Override
            public void onFinished() {
                super.onFinished();

            }

            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();

            }

            @Override
            public void onSuccess(String string) {
                super.onSuccess(string);
                CustomProgressDialog.dismissDialog(progressDialog);

                ResponseData res = JSON.parseObject(string, ResponseData.class);
                if ("1".equals(res.getCode())) {
                    initData();
                    messageList.clear();
                    adapter.notifyDataSetChanged();
                    currentPage = 1;
                    getMessage(currentPage);

                } else if ("-1".equals(res.getCode())) {
                    intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    startActivity(intent);

                } else {
                    OtherUtils.showShortToastInAnyThread(activity, res.getMsg());
                }

            }
        }, true);

    }

    public void checkOrder(String ordNo) {

        RequestParams requestParams = new RequestParams();
        requestParams.setConnectTimeout(30000);
        requestParams.addBodyParameter("ordNo", ordNo);
        requestParams.addBodyParameter("token", token);

        HBXHttpClient.post(ApiUrls.checkEntreOrderInfoUrl, requestParams, new HBXHttpCommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);

            }

            @Override
            public void onFinished() {
                super.onFinished();

            }

            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();

            }

            @Override
            public void onSuccess(String string) {
                super.onSuccess(string);
                CustomProgressDialog.dismissDialog(progressDialog);

                ResponseData res = JSON.parseObject(string, ResponseData.class);
                if ("1".equals(res.getCode())) {
                    MessageCheck messageCheck = JSON.parseObject(res.getData(), MessageCheck.class);
                    if (messageCheck.isHasSelf()) {
                        intent = new Intent();
                        intent.setClass(context, OrderDetailActivity.class);
                        intent.putExtra("recId", messageCheck.getOrderId());
                        startActivity(intent);
                    } else {
                        OtherUtils.showShortToastInAnyThread(activity, "该订单已指派其他师傅");
                    }

                } else if ("-1".equals(res.getCode())) {
                    intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    startActivity(intent);

                } else {
                    OtherUtils.showShortToastInAnyThread(activity, res.getMsg());

                }

            }
        }, true);

    }

    public void markAllRead() {

        RequestParams requestParams = new RequestParams();
        requestParams.setConnectTimeout(30000);
        requestParams.addBodyParameter("token", token);

        HBXHttpClient.post(ApiUrls.updateMessageReadAllUrl, requestParams, new HBXHttpCommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);

            }

            @Override
            public void onFinished() {
                super.onFinished();

            }

            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();

            }

            @Override
            public void onSuccess(String string) {
                super.onSuccess(string);
                CustomProgressDialog.dismissDialog(progressDialog);

                ResponseData res = JSON.parseObject(string, ResponseData.class);
                if ("1".equals(res.getCode())) {

                    initData();


                } else if ("-1".equals(res.getCode())) {
                    intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    startActivity(intent);

                } else {
                    OtherUtils.showShortToastInAnyThread(activity, res.getMsg());
                }

            }
        }, true);

    }
}
