/*
 * Drives the give-up screen under Robolectric against the test server, which setUp resets and logs
 * into before each test. The giveUp helper opens the screen with the extras the detail screen
 * passes. It then picks a reason from the app's select dialog and checks that the reason is shown.
 * Each test submits, then checks the toast, whether the screen is finishing, and the order's
 * status on the server. When the assign time is the order's stored one rather than one five
 * minutes old, submitting shows a penalty dialog first.
 */
package com.app.redshirt.activity.order;

import android.app.Dialog;
import android.widget.EditText;

import com.app.redshirt.R;
import com.app.redshirt.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import static com.app.redshirt.activity.order.OrderKit.choose;
import static com.app.redshirt.activity.order.OrderKit.click;
import static com.app.redshirt.activity.order.OrderKit.order;
import static com.app.redshirt.activity.order.OrderKit.text;
import static com.app.redshirt.activity.order.OrderKit.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** OrderGiveUpActivity (申请放弃): reason, description and the penalty confirmation. */
@RunWith(RobolectricTestRunner.class)
public class GiveUpTest {

    @Before
    public void setUp() {
        // Resetting first means records edited by an earlier test don't leak in, and the login
        // then runs against the fresh server.
        TestSupport.freshServer();
        TestSupport.logIn();
    }

    /** Opened as the detail's 申请放弃 opens it, with the order's assign time. */
    private static OrderGiveUpActivity giveUp(String recId, String assignTime, String reason) {
        OrderGiveUpActivity a = OrderKit.open(OrderGiveUpActivity.class, "recId", recId, "assignTime", assignTime);
        click(a, R.id.give_up_reason);
        choose(reason);
        assertEquals(reason, text(a, R.id.give_up_reason));
        return a;
    }

    @Test
    public void givingUpWithReasonAndDescription() {
        // The assign time is five minutes back in yyyy-MM-dd HH:mm:ss form, and with it submitting
        // goes straight through, with no penalty dialog as in the second test.
        String justNow = LocalDateTime.now().minusMinutes(5).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        OrderGiveUpActivity a = giveUp("3101", justNow, "无服务能力");
        // The first submit has an empty description, so it is refused with a toast and the screen
        // stays open.
        click(a, R.id.give_up_button);
        toast("请填写放弃描述");

        ((EditText) a.findViewById(R.id.give_up_remark)).setText("师傅受伤");
        click(a, R.id.give_up_button);
        toast("申请放弃成功");
        assertTrue(a.isFinishing());
        // The status is read from the server record, so it shows the request really reached the
        // server.
        assertEquals("16", order("HBX240101").getString("ordStatus"));
    }

    @Test
    public void givingUpLateForLackOfAbilityAsksToAcceptThePenalty() {
        OrderGiveUpActivity a = giveUp("3102", order("HBX240102").getString("esAssignTime"), "无服务能力");
        ((EditText) a.findViewById(R.id.give_up_remark)).setText("师傅受伤");
        click(a, R.id.give_up_button);
        // Until the penalty dialog is confirmed the status stays "8", so the request is only sent
        // after confirmation.
        Dialog penalty = OrderKit.latestDialog();
        assertTrue(penalty.isShowing());
        assertEquals("8", order("HBX240102").getString("ordStatus"));

        click(penalty.findViewById(R.id.confirm_button));
        toast("申请放弃成功");
        assertEquals("16", order("HBX240102").getString("ordStatus"));
    }
}
