/*
 * Robolectric tests drive SignInActivity against a server that is reset and logged into before
 * each test. They read the screen's views and public fields (detailList, listView, currentPage)
 * and the server-side account returned by MineScreens.account(). Each test opens the screen
 * through signIn, which returns only once the bean total and the streak are shown. It then acts by
 * clicks, or by calling the list's pull-up listener directly through pullUp. Sign-ins are kept in
 * the account's _signDays array as ISO dates and bean entries in its _beans array, so a test that
 * seeds either must do so before opening the screen.
 */
package com.app.redshirt.activity.mine;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.R;
import com.app.redshirt.TestSupport;
import com.app.redshirt.activity.common.WebBaseActivity;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.utils.SharedPreferencesUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.LocalDate;

import static com.app.redshirt.TestSupport.next;
import static com.app.redshirt.TestSupport.nextName;
import static com.app.redshirt.TestSupport.toast;
import static com.app.redshirt.activity.mine.MineScreens.account;
import static com.app.redshirt.activity.mine.MineScreens.click;
import static com.app.redshirt.activity.mine.MineScreens.dialogWith;
import static com.app.redshirt.activity.mine.MineScreens.open;
import static com.app.redshirt.activity.mine.MineScreens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Daily sign-in (SignInActivity): the week strip, signing, the success dialog and the paged bean history. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** The strip's status cells, Monday to Sunday. */
    private static final int[] TODAY_CELLS = {R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8};

    /**
     * Every test starts from fresh server data and a logged-in session, so entries one test adds
     * to the account never carry into the next.
     */
    @Before
    public void setUp() {
        TestSupport.freshServer();
        TestSupport.logIn();
    }

    /** The screen once its summary (bean total, days in a row) is in. */
    private SignInActivity signIn(String beans, String days) {
        // Asserting both values before returning means no test acts until the summary is
        // displayed; for the seeded account that is 10 beans and a 2-day streak.
        SignInActivity sign = open(SignInActivity.class);
        assertTrue(shows(sign, R.id.red_bean_number, beans));
        assertTrue(shows(sign, R.id.sign_day_number, days));
        return sign;
    }

    /** Pulls the history list up, as the list's own listener is told. */
    @SuppressWarnings("unchecked")
    private static void pullUp(SignInActivity sign) throws Exception {
        // The listener is a private field of the library's PullToRefreshBase, so it is read by
        // reflection and called directly instead of simulating a drag; renaming that field in the
        // library breaks this helper.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(sign.listView)).onPullUpToRefresh(sign.listView);
    }

    @Test
    public void signingAwardsTheStreakBeansAndClosingTheDialogReloads() {
        SignInActivity sign = signIn("10", "2");
        // The seeded history has four rows; waiting for that count ensures the adapter holds data
        // before row 1 is inflated.
        assertTrue(TestSupport.waitFor(() -> sign.detailList.size() == 4, 5000));
        // Inflates row 1 straight from the adapter with no convertView or parent, so its text can
        // be read without the list being laid out.
        View row = sign.listView.getRefreshableView().getAdapter().getView(1, null, null);
        assertEquals("连续签到", ((TextView) row.findViewById(R.id.content)).getText().toString());
        // getValue() runs from 1 for Monday to 7 for Sunday, so subtracting 1 indexes TODAY_CELLS;
        // on a Wednesday 3 - 1 = 2 picks R.id.tv_4.
        int today = TODAY_CELLS[LocalDate.now().getDayOfWeek().getValue() - 1];
        // Before signing, today's cell shows 3, the same bean count the success dialog shows after
        // the click.
        assertEquals("3", ((TextView) sign.findViewById(today)).getText().toString());
        click(sign, R.id.sign_button);
        Dialog done = dialogWith("3");
        assertNotNull(done);
        assertEquals("3", ((TextView) done.findViewById(R.id.redbean_number)).getText().toString());
        // The server records the sign-in by adding today's ISO date, such as 2024-05-01, to
        // _signDays.
        assertTrue(account().getJSONArray("_signDays").contains(LocalDate.now().toString()));
        // Closing the dialog reloads the screen: the total goes from 10 to 13, the streak from 2
        // to 3, the history gains a fifth row and today's cell is emptied.
        done.findViewById(R.id.close).performClick();
        assertTrue(shows(sign, R.id.red_bean_number, "13"));
        assertTrue(shows(sign, R.id.sign_day_number, "3"));
        assertTrue(TestSupport.waitFor(() -> sign.detailList.size() == 5, 5000));
        assertEquals("", ((TextView) sign.findViewById(today)).getText().toString());
    }

    @Test
    public void theDialogLeadsToTheWallet() {
        SignInActivity sign = signIn("10", "2");
        click(sign, R.id.sign_button);
        Dialog done = dialogWith("3");
        // The dialog's go button starts MyWalletActivity and also finishes the sign-in screen.
        done.findViewById(R.id.go_button).performClick();
        assertEquals(MyWalletActivity.class.getName(), nextName(sign));
        assertTrue(sign.isFinishing());
    }

    @Test
    public void signingTwiceADayIsRefusedAndTheButtonComesBack() {
        // Marking today as signed before opening makes the streak read 3 instead of 2, and the
        // server refuses the click.
        account().getJSONArray("_signDays").add(LocalDate.now().toString());
        SignInActivity sign = signIn("10", "3");
        click(sign, R.id.sign_button);
        assertTrue(toast("今天已经签过到了"));
        // After the refusal the button is enabled again, so it is not left dead.
        assertTrue(sign.findViewById(R.id.sign_button).isEnabled());
        // Counting today's date confirms that the refused attempt added no duplicate.
        assertEquals(1, account().getJSONArray("_signDays").stream().filter(LocalDate.now().toString()::equals).count());
    }

    @Test
    public void historyPagesByFiveAndStaysOnTheLastPage() throws Exception {
        // Three extra entries on top of the seeded four make seven, which with pages of five gives
        // a full first page and two rows on the second; the total becomes 10 + 3 = 13.
        for (int i = 0; i < 3; i++) {
            JSONObject b = new JSONObject();
            b.put("rbtId", "80" + i);
            b.put("rbtNumber", "1");
            // The dates run from 2020-01-01 to 2020-01-03, and the check below expects the oldest,
            // 2020-01-01, last at index 6.
            b.put("rbtTime", "2020-01-0" + (i + 1) + " 08:00:00");
            b.put("rbtReason", "2");
            b.put("incomePayment", "1");
            account().getJSONArray("_beans").add(b);
        }
        SignInActivity sign = signIn("13", "2");
        assertTrue(TestSupport.waitFor(() -> sign.detailList.size() == 5, 5000));
        pullUp(sign);
        assertTrue(TestSupport.waitFor(() -> sign.detailList.size() == 7, 5000));
        assertEquals("2020-01-01 08:00:00", sign.detailList.get(6).getRbtTime());
        pullUp(sign);
        // The second pull finds no further page. The wait's result is not asserted; the idle gives
        // any late response time to append rows before the check that seven rows and page 2
        // remain.
        TestSupport.waitFor(() -> sign.currentPage == 2 && !sign.listView.isRefreshing(), 5000);
        TestSupport.idle(300);
        assertEquals(7, sign.detailList.size());
        assertEquals(2, sign.currentPage);
    }

    @Test
    public void theRulesOpenAsAWebPage() {
        SignInActivity sign = signIn("10", "2");
        click(sign, R.id.right_btn);
        android.content.Intent rules = next(sign);
        assertEquals(WebBaseActivity.class.getName(), rules.getComponent().getClassName());
        // Only the end of web_url is checked, so the host part of the address may differ.
        assertTrue(rules.getStringExtra("web_url").endsWith("app/h5/signRule"));
    }

    @Test
    public void anExpiredTokenOpensLogin() {
        // With the stored token replaced before the screen opens, the screen goes to LoginActivity
        // instead of showing the summary.
        SharedPreferencesUtils.setSharedPreferences("token", "expired", RuntimeEnvironment.getApplication());
        SignInActivity sign = open(SignInActivity.class);
        assertEquals(LoginActivity.class.getName(), nextName(sign));
    }
}
