/*
 * Receives pass-through push messages from the Getui SDK and turns each one into a system
 * notification; tapping it opens a screen chosen from the message. onReceiveMessageData
 * acknowledges the message, posts a "msg" event on EventBus, parses the JSON payload into a
 * CommonMsg and stores it and the context in fields that dealCommonMsg reads. dealCommonMsg picks
 * the target activity, in one case only after an order lookup on the server. showNotification then
 * posts the notification and may read it aloud. Of the other SDK callbacks, only onReceiveClientId
 * acts, by logging the client id.
 */
package com.app.redshirt.utils.getui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import org.greenrobot.eventbus.EventBus;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.SplashActivity;
import com.app.redshirt.activity.common.MainTabActivity;
import com.app.redshirt.activity.common.WebBaseActivity;
import com.app.redshirt.activity.order.OrderDetailActivity;
import com.app.redshirt.activity.order.OrderQuoteDetailActivity;
import com.app.redshirt.activity.order.refund.RefundRefuseDetailActivity;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.model.home.CommonMsg;
import com.app.redshirt.model.home.MessageCheck;
import com.app.redshirt.model.home.UserEventmsg;
import com.app.redshirt.utils.CommonUtil;
import com.app.redshirt.utils.SharedPreferencesUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.utils.xf.XFSpeechUtils;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 个推消息接收服务
 */
public class MessageIntentService extends GTIntentService {
	/**
	 * These fields hold the latest message and context. dealCommonMsg reads them instead of
	 * taking parameters.
	 */
	private CommonMsg commMsg;
	private Context ctx;
	String type =new String();
	/**
	 * onReceiveMessageData作用：
	 * 1、透传消息的接收及回执
	 * 2、获取接收到的消息数据
	 * 3、普通消息的回执
	 */
	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		// Stored for dealCommonMsg and its asynchronous callback, which read ctx from this field.
		this.ctx = context;
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		byte[] payload = msg.getPayload();
		//回执
		PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
		// The event is posted for every message, including messages without a payload.
		EventBus.getDefault().post(new UserEventmsg("msg"));
		if(payload!=null){
			// The bytes are decoded with the platform default charset.
			String data = new String(payload);
			commMsg = JSON.parseObject(data, CommonMsg.class);
			type = commMsg.getMsgType();
			// Messages with a null or empty type are parsed but get no notification.
			if(!TextUtils.isEmpty(commMsg.getMsgType())) {
				try {
					dealCommonMsg();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 处理订单消息
	 */
	private void dealCommonMsg() {
		// A local final copy, so the server callback below uses the message that triggered the
		// lookup even if a newer message replaces the field before the reply arrives.
		final CommonMsg commMsg = this.commMsg;
		Intent mainIntent = new Intent();
		// SINGLE_TOP reuses the target activity if it is already on top and delivers this intent
		// to it, instead of creating another instance.
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mainIntent.putExtra("msg", commMsg);
		mainIntent.putExtra("come_from", "notification");
		// The background check comes before any type test. Any message then opens the splash
		// screen, with the message in "msg" and come_from set to "notification".
		if(CommonUtil.isAppInBackground(ctx)){
			//客户端后台运行，推送通知栏消息，点击进入启动页
			mainIntent.setClass(ctx , SplashActivity.class);
			showNotification(ctx, commMsg , mainIntent);
		}else if("ORDER_MESSAGE".equals(commMsg.getMsgType())){
			String token = SharedPreferencesUtils.getSharedPreferences("token", ctx);
			mainIntent.setClass(ctx, WebBaseActivity.class);
			// The chat URL is the root URL plus the token and order number as query parameters;
			// e.g. token "t1" and order "N9" give ...app/chat/toChat?token=t1&ordNo=N9.
			mainIntent.putExtra("web_url", ApiUrls.rootUrl.concat("app/chat/toChat?token=").concat(token).concat("&ordNo=").concat(commMsg.getOrdNo()));
			mainIntent.putExtra("title", "联系商家");
			showNotification(ctx, commMsg , mainIntent);
		}else if(StringUtils.isNotEmpty(commMsg.getOrdNo())){
			String token = SharedPreferencesUtils.getSharedPreferences("token", ctx);
			RequestParams params = new RequestParams();
			// Connect timeout in milliseconds, i.e. 30 seconds.
			params.setConnectTimeout(30000);
			params.addBodyParameter("ordNo", commMsg.getOrdNo());
			params.addBodyParameter("token", token);
			HBXHttpClient.post(ApiUrls.checkEntreOrderInfoUrl, params,
					new HBXHttpCommonCallback<String>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(String result) {
							super.onSuccess(result);
							ResponseData responseData = JSON.parseObject(result,
									ResponseData.class);
							// Only code "1" carries usable order data; any other code falls back
							// to the main tab.
							if("1".equals(responseData.getCode())){//返回数据正常
								MessageCheck messagecheck = JSON.parseObject(responseData.getData(), MessageCheck.class);
								// Refund notices go to the refund detail screen whatever the order
								// status.
								if("REFUND_NOTICE".equals(commMsg.getMsgType()) ||"REFUND_RESULT_NOTICE".equals(commMsg.getMsgType())){
									mainIntent.setClass(ctx, RefundRefuseDetailActivity.class);
									mainIntent.putExtra("recId", messagecheck.getOrderId());
									showNotification(ctx,commMsg,mainIntent);
								}else{
									// Status "2" or "4" opens the quote detail. Other statuses
									// depend on whether the order belongs to this user.
									if("2".equals(messagecheck.getOrderStatus())||"4".equals(messagecheck.getOrderStatus())){//报价中
										mainIntent.setClass(ctx, OrderQuoteDetailActivity.class);
										mainIntent.putExtra("recId", messagecheck.getOrderId());
										showNotification(ctx,commMsg,mainIntent);
									}else{
										if(messagecheck.isHasSelf()){//是自己订单
											mainIntent.setClass(ctx, OrderDetailActivity.class);
											mainIntent.putExtra("recId", messagecheck.getOrderId());
											showNotification(ctx,commMsg,mainIntent);
										}else{
											mainIntent.setClass(ctx, MainTabActivity.class);
											showNotification(ctx,commMsg,mainIntent);
										}
									}
								}
							}else{
								mainIntent.setClass(ctx, MainTabActivity.class);
								showNotification(ctx,commMsg,mainIntent);
							}
						}

						@Override
						public void onError(Throwable arg0, boolean arg1) {
							// When the request fails, no notification is shown for this message.
							super.onError(arg0, arg1);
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
		}else{
			// Messages that have a type but no order number open the main tab.
			mainIntent.setClass(ctx, MainTabActivity.class);
			showNotification(ctx, commMsg , mainIntent);
		}
	}

	/**
	 * 公共的类型
	 */
	public void showNotification(Context context, CommonMsg msg, Intent intent) {
		// The title and text come from the msg parameter.
		NotificationManager mNotificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context);
		mBuilder.setSmallIcon(R.mipmap.ic_launcher);
		mBuilder.setContentTitle(msg.getMsgTitle());
		mBuilder.setContentText(msg.getMsgContent());
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
		// Auto-cancel removes the notification once it is tapped.
		mBuilder.setAutoCancel(true).setTicker("红背心消息");

		Intent deleteIntent = new Intent(this, GeTuiNotificationClickReceiver.class);
		deleteIntent.putExtra("message", msg);

		TaskStackBuilder mTaskStackBuilder = TaskStackBuilder.create(context);
		mTaskStackBuilder.addNextIntent(deleteIntent);

		// Request code 0 with FLAG_UPDATE_CURRENT: if a matching pending intent already exists,
		// its extras are replaced by this intent's, so a tap carries the newest message.
		PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(mPendingIntent);
		// This static flag is set every time a notification is posted.
		ApiUrls.showGuideEnabled = true;

		// A fixed id of 0xFFFF means each new notification replaces the previous one instead of
		// stacking.
		mNotificationManager.notify(0xFFFF, mBuilder.build());

		String voice_reminder = SharedPreferencesUtils.getSharedPreferences("voice_reminder", context);
		// Messages are read aloud only when their type is not ORDER_MESSAGE and the stored
		// voice_reminder setting is "1". The spoken text is a fixed prefix followed by the message
		// content.
		if (!"ORDER_MESSAGE".equals(msg.getMsgType())) {
			if ("1".equals(voice_reminder)) {
				XFSpeechUtils.speak(context, "红背心提醒您" + msg.getMsgContent(), "hbx-common");
			}
		}
	}


	/**
	 * onReceiveClientId作用：返回cid
	 */
	@Override
	public void onReceiveClientId(Context context, String clientid) {
		// The client id is logged at error level.
		Log.e("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientid);
	}


	@Override
	public void onReceiveOnlineState(Context context, boolean online) {

	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
	}

	@Override
	public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {

	}


	@Override
	public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {

	}

	@Override
	public void onReceiveServicePid(Context context, int pid) {

	}

}
