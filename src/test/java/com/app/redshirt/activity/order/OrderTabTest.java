/*
 * Tests the order tab and the order search against the reset test server. tab() opens the tab and
 * waits until both the badges and the day summary are visible, which means their loads have
 * answered. The calendar is read through cell and cellScheme: each day cell holds the day number,
 * and a mark on a second line. Tests edit order end dates before opening so that days and months
 * get marks. They also check the intents the entries start, the login redirect, the no-network
 * case, and the search list's dedup and keyword match.
 */
package com.app.redshirt.activity.order;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.redshirt.R;
import com.app.redshirt.TestSupport;
import com.app.redshirt.activity.lists.FinishListActivity;
import com.app.redshirt.activity.lists.OrderListActivity;
import com.app.redshirt.activity.lists.QuoteListActivity;
import com.app.redshirt.activity.lists.ServeListActivity;
import com.app.redshirt.activity.lists.SettleListActivity;
import com.app.redshirt.activity.user.PasswordLoginActivity;
import com.app.redshirt.utils.SharedPreferencesUtils;
import com.haibin.calendarview.CalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

import static com.app.redshirt.activity.order.OrderKit.click;
import static com.app.redshirt.activity.order.OrderKit.next;
import static com.app.redshirt.activity.order.OrderKit.order;
import static com.app.redshirt.activity.order.OrderKit.target;
import static com.app.redshirt.activity.order.OrderKit.text;
import static com.app.redshirt.activity.order.OrderKit.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The order tab (OrderActivity): badges, calendar marks, day summary, the lists it opens; and the order search. */
@RunWith(RobolectricTestRunner.class)
public class OrderTabTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
        TestSupport.logIn();
    }

    private static OrderActivity tab() {
        OrderActivity a = OrderKit.open(OrderActivity.class);
        // Both views must be visible because the badges and the day summary arrive on separate
        // loads.
        until("the badges", () -> a.appointmentNum.getVisibility() == View.VISIBLE
                && a.calendarDetail.getVisibility() == View.VISIBLE);
        return a;
    }

    /** The calendar's cell of a day of the shown month. */
    private static TextView cell(View v, int day) {
        // A cell's first line is its day, so "5\nmark" matches day 5; the first TextView found in
        // depth-first order wins.
        if (v instanceof TextView && String.valueOf(((TextView) v).getText()).split("\n")[0].equals(String.valueOf(day))) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                TextView found = cell(((ViewGroup) v).getChildAt(k), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void swipeToNextMonth(View calendar) {
        long t = SystemClock.uptimeMillis();
        // Down at x 600, two moves, then up at x 150, all at y 200 and 15 ms apart: a
        // right-to-left drag that the calendar takes as a move to the next month.
        float[] xs = {600, 450, 300, 150};
        for (int k = 0; k < xs.length; k++) {
            int action = k == 0 ? MotionEvent.ACTION_DOWN : k == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + 15L * k, action, xs[k], 200, 0);
            calendar.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void badgesMarksAndTodaysSummaryComeFromTheServer() {
        OrderActivity a = tab();
        assertEquals("4", text(a, R.id.appointment_num));
        assertEquals("5", text(a, R.id.service_num));
        assertEquals("3", text(a, R.id.complete_num));
        assertEquals("1", text(a, R.id.exception_num));
        // No badge is shown for the quoted entry under these fixtures.
        assertEquals(View.GONE, a.quotedNum.getVisibility());
        // 3105 and 3114 are to be served today.
        assertEquals("待服务(2)", text(a, R.id.service_day));
        // The row for the first entry is hidden in today's summary.
        assertEquals(View.GONE, a.findViewById(R.id.item_1).getVisibility());
        int today = LocalDate.now().getDayOfMonth();
        until("today's mark", () -> "单".equals(cellScheme(a, today)));
    }

    private static String cellScheme(OrderActivity a, int day) {
        String[] parts = String.valueOf(cell(a.findViewById(R.id.calendarView), day).getText()).split("\n");
        // The second line of a cell is its mark; null means the day has no mark.
        return parts.length > 1 ? parts[1] : null;
    }

    @Test
    public void tappingADayShowsItsSummaryAndOpensItsLists() {
        // Day 1 is used, or day 2 when today is the 1st, so the chosen day is always in this month
        // and never today.
        LocalDate other = LocalDate.now().withDayOfMonth(LocalDate.now().getDayOfMonth() == 1 ? 2 : 1);
        order("HBX240106").put("ordEnddate", other.toString());
        OrderActivity a = tab();
        click(cell(a.findViewById(R.id.calendarView), other.getDayOfMonth()));
        until("the day's summary", () -> "待服务(1)".equals(text(a, R.id.service_day)));
        // The selected day is kept as an ISO date string, and the same string goes to the list as
        // its day extra.
        assertEquals(other.toString(), a.selectedDay);

        click(a, R.id.ll_2);
        Intent serve = next(a);
        assertEquals(ServeListActivity.class.getName(), target(serve));
        assertEquals(other.toString(), serve.getStringExtra("day"));
        click(a, R.id.ll_1);
        assertEquals(OrderListActivity.class.getName(), target(next(a)));
    }

    @Test
    public void swipingToTheNextMonthLoadsItsMarks() {
        LocalDate nextMonth = LocalDate.now().plusMonths(1).withDayOfMonth(15);
        order("HBX240106").put("ordEnddate", nextMonth.toString());
        OrderActivity a = tab();
        // this month's marks first, so that their answer can't land after the next month's
        until("today's mark", () -> "单".equals(cellScheme(a, LocalDate.now().getDayOfMonth())));
        swipeToNextMonth(a.findViewById(R.id.calendarView));
        // The header shows the year and a zero-padded month, so month 3 gives "03".
        assertEquals(String.format("%d年%02d月", nextMonth.getYear(), nextMonth.getMonthValue()), text(a, R.id.tv_month));
        until("the next month's mark", () -> "单".equals(cellScheme(a, 15)));
    }

    @Test
    public void statusEntriesOpenTheirListsWithTheirStatus() {
        OrderActivity a = tab();
        // Each row holds an entry's view id, the list screen it must open, and its status extra.
        Object[][] entries = {
            {R.id.ll_appointment, OrderListActivity.class, "8"},
            {R.id.ll_quoted, QuoteListActivity.class, "2"},
            {R.id.ll_service, ServeListActivity.class, "9"},
            {R.id.ll_complete, FinishListActivity.class, "10"},
            {R.id.ll_settle, SettleListActivity.class, "19"},
        };
        for (Object[] e : entries) {
            click(a, (Integer) e[0]);
            Intent list = next(a);
            assertEquals(((Class<?>) e[1]).getName(), target(list));
            assertEquals(e[2], list.getStringExtra("status"));
        }
        click(a, R.id.search);
        assertEquals(OrderSearchActivity.class.getName(), target(next(a)));
    }

    @Test
    public void anExpiredLoginOpensTheLoginScreen() {
        // A token the server rejects sends the user to login; the intent is polled because the
        // redirect only comes after the response.
        SharedPreferencesUtils.setSharedPreferences("token", "expired", RuntimeEnvironment.getApplication());
        OrderActivity a = OrderKit.open(OrderActivity.class);
        until("the login screen", () -> {
            Intent i = next(a);
            return i != null && PasswordLoginActivity.class.getName().equals(target(i));
        });
    }

    @Test
    public void withoutANetworkNothingIsAsked() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the tab toasts and sends nothing, so the badges stay hidden.
        // There is nothing to wait for, hence the fixed idle before asserting.
        shadowOf(cm).setActiveNetworkInfo(null);
        OrderActivity a = OrderKit.open(OrderActivity.class);
        TestSupport.idle(300);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.check_network), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.appointmentNum.getVisibility());
    }

    @Test
    public void searchListsEachOrderOnceFindsByKeywordAndOpensTheDetail() {
        OrderSearchActivity s = OrderKit.open(OrderSearchActivity.class);
        until("the first page", () -> s.orderList.size() >= 5);
        // The extra idle gives any duplicate page time to land before the rows are counted: 5 rows
        // with 5 distinct order numbers.
        TestSupport.idle(300);
        Set<String> distinct = new HashSet<>();
        s.orderList.forEach(o -> distinct.add(o.getOrdNo()));
        assertEquals(5, s.orderList.size());
        assertEquals(5, distinct.size());

        EditText keyword = s.findViewById(R.id.keyword);
        keyword.setText("梁先生");
        // The clear button appears as soon as there is text.
        assertEquals(View.VISIBLE, s.findViewById(R.id.x).getVisibility());
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until("the match", () -> s.orderList.size() == 1);
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) s.findViewById(R.id.listview)).getRefreshableView();
        // Adapter position 1, not 0, holds the first order row of the refreshable list.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("HBX240105", text(row, R.id.order_no));
        list.performItemClick(row, 1, 1);
        // Clearing empties the keyword and hides the button, and the detail intent from the row
        // click stays queued until next reads it.
        click(s, R.id.x);
        assertEquals("", text(s, R.id.keyword));
        assertEquals(View.INVISIBLE, s.findViewById(R.id.x).getVisibility());
        Intent detail = next(s);
        assertEquals(OrderDetailActivity.class.getName(), target(detail));
        assertEquals("3105", detail.getStringExtra("recId"));
        assertNotNull(detail.getStringExtra("ordNo"));
    }
}
