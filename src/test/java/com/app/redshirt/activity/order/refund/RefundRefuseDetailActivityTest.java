/*
 * Drives the refund detail screen under Robolectric against the stub server. It checks what the
 * screen shows for an open and for a handled refund, and that agreeing goes through a confirm
 * dialog before the server's status changes. It also checks where the refuse and history buttons
 * lead, and that a rejected token sends the user to login. The seeded refund 9001 is still open
 * and 9002 is already decided. openRefund waits for the order number to fill in before any
 * assertion, because the screen's data arrives only after its request answers.
 */
package com.app.redshirt.activity.order.refund;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.R;
import com.app.redshirt.TestSupport;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.app.redshirt.TestSupport.text;
import static com.app.redshirt.activity.order.finish.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Refund detail (RefundRefuseDetailActivity): countdown, agreeing, and the negotiation history. */
@RunWith(RobolectricTestRunner.class)
public class RefundRefuseDetailActivityTest {

    @Before
    public void setUp() {
        // Called before every test, so the refund states the tests assert on start from the same
        // seed each time.
        freshLoggedIn();
    }

    /** As RefundListActivity and the order detail's refund banner open it. */
    private static RefundRefuseDetailActivity openRefund(String refundId) {
        // The refund id travels under the extra key recId. RefuseRefundActivity, opened from this
        // screen, expects the key refundId instead.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RefundRefuseDetailActivity.class).putExtra("recId", refundId);
        RefundRefuseDetailActivity screen = open(RefundRefuseDetailActivity.class, i);
        // The order number stays empty until the detail request answers, so waiting for it keeps
        // callers from asserting on an unloaded screen.
        assertTrue(await(() -> text(screen, R.id.order_no).length() > 0));
        return screen;
    }

    private static JSONObject refund(String id) {
        // Reads the refund as the stub server currently holds it, so a test can check a button's
        // effect on server state and not only on the UI.
        return TestSupport.server().refund(id);
    }

    @Test
    public void anOpenApplicationShowsItsDetailCountdownAndButtons() {
        // 9001 is an application still awaiting a decision, so all its fields, the countdown and
        // the agree/refuse buttons show.
        RefundRefuseDetailActivity screen = openRefund("9001");
        assertEquals("HBX240109", text(screen, R.id.order_no));
        assertEquals("韩先生", text(screen, R.id.guest_name));
        assertEquals("50.00", text(screen, R.id.refund_money));
        assertEquals("师傅迟到", text(screen, R.id.refund_remark));
        // The countdown text is filled separately from the fields, hence a second wait beyond the
        // one in openRefund.
        assertTrue(await(() -> text(screen, R.id.time_text).startsWith("* 系统将于")));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.button_layout).getVisibility());

        // 9002 has already been decided, so the buttons, the remark row and the countdown are all
        // hidden.
        RefundRefuseDetailActivity done = openRefund("9002");
        assertEquals(View.GONE, done.findViewById(R.id.button_layout).getVisibility());
        assertEquals(View.GONE, done.findViewById(R.id.ll_remark).getVisibility());
        assertEquals(View.GONE, done.findViewById(R.id.time_text).getVisibility());
    }

    @Test
    public void agreeingAfterConfirmingRefundsAndHidesTheButtons() {
        RefundRefuseDetailActivity screen = openRefund("9001");
        click(screen, R.id.confirm_button);
        // Tapping agree only opens the confirm dialog. The status is still REFUND_APPLY here,
        // which shows nothing was sent before confirming.
        assertEquals("REFUND_APPLY", refund("9001").getString("refundStatus"));
        assertEquals("退款确认", ((TextView) latestDialog().findViewById(R.id.confirm_title)).getText().toString());
        // Confirming sends the agreement. The buttons hide once the answer arrives, and the server
        // then holds REFUND_SUCCESS.
        confirmDialog();
        assertTrue(await(() -> screen.findViewById(R.id.button_layout).getVisibility() == View.GONE));
        assertEquals("REFUND_SUCCESS", refund("9001").getString("refundStatus"));
    }

    @Test
    public void refusingAndTheHistoryOpenForThisRefund() {
        RefundRefuseDetailActivity screen = openRefund("9001");
        click(screen, R.id.refuse_button);
        // getNextStartedActivity consumes the recorded intent, so the call after clicking
        // rl_layout returns the history intent and not the refuse one again.
        Intent refuse = shadowOf(screen).getNextStartedActivity();
        assertEquals(RefuseRefundActivity.class.getName(), refuse.getComponent().getClassName());
        assertEquals("9001", refuse.getStringExtra("refundId"));
        click(screen, R.id.rl_layout);
        Intent history = shadowOf(screen).getNextStartedActivity();
        assertEquals(RefundConsultActivity.class.getName(), history.getComponent().getClassName());

        // The history screen is opened with exactly the intent the detail screen built, so its one
        // listed record shows that intent is enough to load this refund's history.
        RefundConsultActivity consult = open(RefundConsultActivity.class, history);
        ListView list = consult.findViewById(R.id.listview);
        assertTrue(await(() -> list.getAdapter().getCount() == 1));
        assertEquals("申请退款50.00元：服务不满意", ((com.app.redshirt.model.order.RefundConsult) list.getAdapter().getItem(0)).getContent());
    }

    @Test
    public void anExpiredLoginOpensTheLogin() {
        // This test does not use openRefund, because with a rejected token the order number never
        // fills. The screen starts LoginActivity instead, and that is awaited because the
        // rejection arrives after the request.
        SharedPreferencesUtils.setSharedPreferences("token", "expired", RuntimeEnvironment.getApplication());
        RefundRefuseDetailActivity screen = open(RefundRefuseDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RefundRefuseDetailActivity.class).putExtra("recId", "9001"));
        assertTrue(await(() -> LoginActivity.class.getName().equals(nextStarted(screen))));
    }
}
