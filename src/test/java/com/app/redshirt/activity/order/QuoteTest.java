/*
 * Robolectric tests cover the market-order detail screen, for both quoting and grabbing. Each test
 * opens the screen with only a recId and waits until the order data and its status label are both
 * filled. The main looper's clock is advanced with seconds() so that the countdowns tick without
 * real waiting. The server's order records are read back after the actions to check what was
 * stored.
 */
package com.app.redshirt.activity.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.R;
import com.app.redshirt.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.app.redshirt.activity.order.OrderKit.click;
import static com.app.redshirt.activity.order.OrderKit.next;
import static com.app.redshirt.activity.order.OrderKit.order;
import static com.app.redshirt.activity.order.OrderKit.target;
import static com.app.redshirt.activity.order.OrderKit.text;
import static com.app.redshirt.activity.order.OrderKit.toast;
import static com.app.redshirt.activity.order.OrderKit.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** OrderQuoteDetailActivity: quoting and grabbing market orders, with their countdowns. */
@RunWith(RobolectricTestRunner.class)
public class QuoteTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
        TestSupport.logIn();
    }

    /** Opened as the quote list and the push open it: recId alone. */
    private static OrderQuoteDetailActivity quote(String recId, String status) {
        OrderQuoteDetailActivity a = OrderKit.open(OrderQuoteDetailActivity.class, "recId", recId);
        // Waiting on the status text as well as orderDetail makes sure the views are filled, not
        // just the data loaded.
        until("the order", () -> a.orderDetail != null && status.equals(text(a, R.id.quote_status)));
        return a;
    }

    private static void seconds(int n) {
        // idleFor moves the main looper's clock forward by n seconds and runs the delayed posts
        // that fall due, such as countdown ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
    }

    @Test
    public void quotingSendsThePriceAndThenShowsIt() {
        OrderQuoteDetailActivity a = quote("3001", "待报价");
        // One simulated second lets the countdown write its first text.
        seconds(1);
        assertTrue(text(a, R.id.quoteText), text(a, R.id.quoteText).startsWith("距离报价结束："));

        click(a, R.id.quoted_button);
        Dialog form = OrderKit.latestDialog();
        // An empty price is rejected on the form itself, before any request is sent.
        click(form.findViewById(R.id.submit_quote));
        toast("请填写报价");
        ((EditText) form.findViewById(R.id.quotePrice)).setText("350");
        ((EditText) form.findViewById(R.id.quote_remark)).setText("含安装");
        click(form.findViewById(R.id.submit_quote));
        toast("报价成功");
        JSONObject bargain = order("HBX240001").getJSONArray("_bargains").getJSONObject(0);
        // The price entered as "350" is stored in the order's first bargain as "350.00".
        assertEquals("350.00", bargain.getString("barFee"));

        // After the quote the screen reloads. The status moves on and the quote button is hidden.
        until("the reload", () -> "等待指派".equals(text(a, R.id.quote_status)));
        assertEquals(View.GONE, a.findViewById(R.id.quoted_button).getVisibility());
        seconds(2);
        // Once quoted, the countdown text gives way to the quoted amount.
        assertEquals("报价金额：350.0", text(a, R.id.quoteText));
    }

    @Test
    public void grabbingTakesTheOrder() {
        OrderQuoteDetailActivity a = quote("3011", "待抢单");
        assertEquals("抢单", text(a, R.id.quoted_button));
        seconds(1);
        assertTrue(text(a, R.id.quoteText), text(a, R.id.quoteText).startsWith("距离抢单结束："));
        // The order's picture opens the full-screen image viewer.
        click(a, R.id.qgpic);
        Intent photos = next(a);
        assertEquals(BigImageActivity.class.getName(), target(photos));

        click(a, R.id.quoted_button);
        toast("抢单成功");
        assertTrue(a.isFinishing());
        JSONObject o = order("HBX240011");
        // A successful grab leaves the order with status "8" and shopId "1001".
        assertEquals("8", o.getString("ordStatus"));
        assertEquals("1001", o.getString("shopId"));
    }

    @Test
    public void anOrderGrabbedMeanwhileShowsWhyAndCanBeTriedAgain() {
        OrderQuoteDetailActivity a = quote("3012", "待抢单");
        // Setting another shopId on the live record before the click makes the order look already
        // taken. The button stays enabled so the grab can be tried again.
        order("HBX240012").put("shopId", "1002");
        click(a, R.id.quoted_button);
        toast("手慢了，订单已被抢走");
        assertTrue(a.findViewById(R.id.quoted_button).isEnabled());
    }
}
