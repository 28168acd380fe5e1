/*
 * Drives a push message end to end: deliver builds a JSON payload, hands it to the push SDK's
 * deliverMessage, then runs the MessageIntentService that call started, and the tests inspect the
 * posted notification, the spoken text, the SDK feedback and the intent the notification opens.
 * setUp resets the stub server, logs in and clears the speech record, so each test starts with a
 * known set of orders and nothing spoken. push polls for the notification, because it appears only
 * after the service has run. The last test installs a LocalActivityManager shadow so the main tab
 * screen can reach a home tab the test built itself.
 */
package com.app.redshirt.utils.getui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.LocalActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.SplashActivity;
import com.app.redshirt.TestSupport;
import com.app.redshirt.activity.common.MainTabActivity;
import com.app.redshirt.activity.common.WebBaseActivity;
import com.app.redshirt.activity.home.HomePageActivity;
import com.app.redshirt.activity.order.OrderDetailActivity;
import com.app.redshirt.activity.order.OrderQuoteDetailActivity;
import com.app.redshirt.activity.order.refund.RefundRefuseDetailActivity;
import com.app.redshirt.model.home.CommonMsg;
import com.app.redshirt.utils.SharedPreferencesUtils;
import com.iflytek.cloud.SpeechSynthesizer;
import com.igexin.sdk.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push message delivered to MessageIntentService: notification, speech, target screen, badge. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private Application app;
    /**
     * Token of the logged-in test account, needed to build the expected chat URL.
     */
    private String token;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.freshServer();
        token = TestSupport.logIn();
        // getSpoken records every phrase passed for speech; clearing it lets a test assert that
        // nothing, or exactly one line, was spoken.
        SpeechSynthesizer.getSpoken().clear();
    }

    /** Delivers a payload as the push SDK does and runs the started service. */
    private void deliver(String type, String ordNo, String title, String content) {
        JSONObject msg = new JSONObject();
        msg.put("msgType", type);
        msg.put("ordNo", ordNo);
        msg.put("msgTitle", title);
        msg.put("msgContent", content);
        // Non-ASCII characters go as JSON escapes, so the platform charset that decodes them does not matter.
        byte[] payload = JSON.toJSONString(msg, SerializerFeature.BrowserCompatible).getBytes(StandardCharsets.US_ASCII);
        // Earlier started services are cleared so getNextStartedService returns the one this
        // delivery started.
        shadowOf(app).clearStartedServices();
        // deliverMessage must accept the payload; the started service is then created and given
        // one start command by hand, since Robolectric does not run services by itself.
        assertTrue(PushManager.deliverMessage(app, "task-1", "msg-1", payload));
        Robolectric.buildService(MessageIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    private Notification notification() {
        // The test reads the single notification slot under id 0xFFFF; null means nothing was
        // posted there.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0xFFFF);
    }

    /** Delivers a message and waits for its notification. */
    private Notification push(String type, String ordNo, String title, String content) {
        deliver(type, ordNo, title, content);
        TestSupport.waitFor(() -> notification() != null, 5000);
        return notification();
    }

    /** The intent the notification opens, checked for the screen and the extras every target gets. */
    private Intent opens(Notification n, Class<?> screen) {
        // getSavedIntent unwraps the PendingIntent into the intent it will start; every target
        // must also carry the notification origin and the message object.
        Intent target = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(screen.getName(), target.getComponent().getClassName());
        assertEquals("notification", target.getStringExtra("come_from"));
        assertTrue(target.getSerializableExtra("msg") instanceof CommonMsg);
        return target;
    }

    /**
     * Depth-first search of the view tree for a TextView whose text contains the string; the first
     * match in any branch ends the search.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void opensScreenShowing(Class<? extends Activity> screen, Intent target, String text) {
        Activity a = Robolectric.buildActivity(screen, target).setup().get();
        // The screen loads its data from the stub server, so the text is polled for up to five
        // seconds.
        assertTrue(TestSupport.waitFor(() -> shows(a.getWindow().getDecorView(), text), 5000));
    }

    @Test
    public void ownOrderMessageIsAnnouncedAndOpensOrderDetail() {
        // With the voice reminder on, the content is spoken once behind a fixed prefix, and the
        // SDK receives one feedback entry joining task id, message id and a code with commas.
        SharedPreferencesUtils.setSharedPreferences("voice_reminder", "1", app);
        Notification n = push("ORDER_NOTICE", "HBX240101", "新订单通知", "您有新的订单HBX240101");
        assertEquals("新订单通知", shadowOf(n).getContentTitle().toString());
        assertEquals("您有新的订单HBX240101", shadowOf(n).getContentText().toString());
        assertTrue(PushManager.getInstance().getFeedbacks().contains("task-1,msg-1,90001"));
        assertEquals(Collections.singletonList("红背心提醒您您有新的订单HBX240101"), SpeechSynthesizer.getSpoken());
        Intent target = opens(n, OrderDetailActivity.class);
        // 3101 is the record id the stub server holds for this order; the opened detail screen
        // must then show that order's guest name, fetched from the server.
        assertEquals("3101", target.getStringExtra("recId"));
        opensScreenShowing(OrderDetailActivity.class, target, TestSupport.server().order("HBX240101").getString("ordGuestname"));
    }

    @Test
    public void quotingOrderMessageOpensQuoteDetailWithoutSpeechWhenReminderOff() {
        // The same message type opens the quote screen for an order the server holds in quoting;
        // with no voice setting stored, nothing is spoken.
        Notification n = push("ORDER_NOTICE", "HBX240001", "报价提醒", "订单HBX240001可以报价");
        assertEquals("3001", opens(n, OrderQuoteDetailActivity.class).getStringExtra("recId"));
        assertTrue(SpeechSynthesizer.getSpoken().isEmpty());
    }

    @Test
    public void refundMessageOpensTheRefundDetail() {
        Notification n = push("REFUND_NOTICE", "HBX240109", "退款申请", "订单HBX240109申请退款");
        opensScreenShowing(RefundRefuseDetailActivity.class, opens(n, RefundRefuseDetailActivity.class), "HBX240109");
    }

    @Test
    public void chatMessageOpensTheChatPageAndIsNotSpoken() {
        SharedPreferencesUtils.setSharedPreferences("voice_reminder", "1", app);
        // Chat messages open a web page whose URL is built from rootUrl, the login token and the
        // order number, and they are not spoken even with the voice reminder on.
        Intent target = opens(push("ORDER_MESSAGE", "HBX240101", "商家消息", "请尽快联系顾客"), WebBaseActivity.class);
        assertEquals(ApiUrls.rootUrl + "app/chat/toChat?token=" + token + "&ordNo=HBX240101", target.getStringExtra("web_url"));
        assertEquals("联系商家", target.getStringExtra("title"));
        assertTrue(SpeechSynthesizer.getSpoken().isEmpty());
    }

    @Test
    public void unknownOrderOpensTheMainTabs() {
        // An order number the server does not know falls back to the main tabs.
        opens(push("ORDER_NOTICE", "HBX999999", "订单通知", "订单已变更"), MainTabActivity.class);
    }

    @Test
    public void inTheBackgroundEveryMessageOpensTheSplash() {
        // Listing the app's own process as cached makes the app count as in the background, and
        // then even a chat message opens the splash screen.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        opens(push("ORDER_MESSAGE", "HBX240101", "商家消息", "请尽快联系顾客"), SplashActivity.class);
    }

    /** Robolectric cannot host tab activities; this hands out the home tab the test started. */
    @Implements(LocalActivityManager.class)
    public static class HostedHomeTab {
        /**
         * Set by the test before MainTabActivity is built, so the tab lookup below hands out that
         * home page.
         */
        static Activity home;

        @Implementation
        protected Activity getActivity(String id) {
            // Only tab id "0" is served; any other id gets null.
            return "0".equals(id) ? home : null;
        }
    }

    @Test
    @Config(shadows = HostedHomeTab.class)
    public void anyMessageRefreshesTheHomeBadgeButOneWithoutTypeIsNotNotified() {
        // The home tab must exist before the main tabs are built, since MainTabActivity reaches it
        // through the shadowed getActivity.
        HostedHomeTab.home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        Robolectric.buildActivity(MainTabActivity.class).setup();
        TextView badge = HostedHomeTab.home.findViewById(R.id.message_number);
        assertTrue(TestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE, 5000));
        String unread = badge.getText().toString();
        // Clearing the badge lets the wait see a refresh: the same unread count must come back
        // after a message with no type, yet no notification is posted for it.
        badge.setText("");
        deliver(null, null, "无类型", "不通知");
        assertTrue(TestSupport.waitFor(() -> unread.equals(badge.getText().toString()), 5000));
        assertNull(notification());
    }
}
