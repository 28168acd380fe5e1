/*
 * Opens each order status list screen against a freshly reset stub server and a logged-in session,
 * then checks tab counts, row counts, paging and which screen and extras a tapped row starts.
 * open() builds the activity, waits for data rows and lets a frame draw them; tap() clicks data
 * row i past the header and returns the next started Intent; tab() clicks a tab and waits for an
 * exact row count. pullUp fires the list's pull-up listener through reflection to load the next
 * page. Tests that change seeded orders do so before open(), because the screen loads as soon as
 * it starts.
 */
package com.app.redshirt.activity.lists;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.TestSupport;
import com.app.redshirt.activity.order.OrderDetailActivity;
import com.app.redshirt.activity.order.OrderQuoteDetailActivity;
import com.app.redshirt.activity.order.complaint.ComplaintDetailActivity;
import com.app.redshirt.activity.order.refund.RefundRefuseDetailActivity;
import com.app.redshirt.activity.study.ExamActivity;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.utils.SharedPreferencesUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;

import stubserver.StubServer;

import static com.app.redshirt.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The eight status lists OrderActivity opens: their tabs, counts, paging and the screen each row opens. */
@RunWith(RobolectricTestRunner.class)
public class StatusListsTest {

    /**
     * Kept so tests can change seeded orders before a screen loads them.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.freshServer();
        TestSupport.logIn();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T list = Robolectric.buildActivity(screen, intent).setup().get();
        // Waits for data rows only; tab counts are checked by each test with its own wait.
        assertTrue(TestSupport.waitFor(() -> rows(list) > 0, 3000));
        // Let a frame pass so the rows are drawn by the screen's adapter (header row + data rows).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // More than one child means at least one data row was drawn besides the header.
        assertTrue(listView(list).getRefreshableView().getChildCount() > 1);
        return list;
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // Builds the screen with a plain Intent and no extras, so it opens on its default tab and
        // day.
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    private static PullToRefreshListView listView(Activity a) {
        return a.findViewById(R.id.listview);
    }

    private static int rows(Activity a) {
        // Counts only the wrapped adapter's rows, leaving out the header; the cast throws
        // ClassCastException if the ListView's adapter is not a HeaderViewListAdapter.
        return ((HeaderViewListAdapter) listView(a).getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
    }

    /** Taps data row i (the list's header row comes first) and returns the screen it opens. */
    private static Intent tap(Activity a, int i) {
        ListView list = listView(a).getRefreshableView();
        // Position i + 1 skips the header; no view is passed and the id is 0.
        list.performItemClick(null, i + 1, 0);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void click(Activity a, int id) {
        TestSupport.click(a.findViewById(id));
    }

    /** Taps a tab and waits until the list shows the expected number of rows. */
    private static void tab(Activity a, int id, int expectedRows) {
        click(a, id);
        // The wait needs the exact count, so each call names how many rows the tab shows.
        assertTrue(TestSupport.waitFor(() -> rows(a) == expectedRows, 3000));
    }

    private static void pullUp(Activity a) throws Exception {
        // mOnRefreshListener2 is the private field holding the screen's listener; calling
        // onPullUpToRefresh on it does what a drag past the end of the list would.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(listView(a))).onPullUpToRefresh(listView(a));
    }

    /**
     * Compares by class name, as the started Intent only names its component.
     */
    private static void assertOpens(Class<?> screen, Intent next) {
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    @Test
    public void waitingForAppointmentCountsArrivalAndOpensTheOrder() {
        OrderListActivity list = open(OrderListActivity.class);
        // Of the orders waiting for an appointment, 3 have arrived and 1 has not; the default tab
        // lists the arrived 3 and the other tab lists 1.
        assertTrue(TestSupport.waitFor(() -> text(list, R.id.arrival_num).equals("已到货(3)"), 3000));
        assertEquals("未到货(1)", text(list, R.id.not_arrival_num));
        assertEquals(3, rows(list));
        tab(list, R.id.ll_no_arrival, 1);
        Intent next = tap(list, 0);
        assertOpens(OrderDetailActivity.class, next);
        assertEquals("HBX240103", next.getStringExtra("ordNo"));
        assertEquals("3103", next.getStringExtra("recId"));
    }

    @Test
    public void quotedListOpensTheQuoteDetailByOrderId() {
        JSONObject b = new JSONObject();
        b.put("bargainId", "b1");
        b.put("shopId", "1001");
        b.put("barFee", "120.00");
        b.put("barTime", "2024-01-01 10:00:00");
        JSONArray bargains = new JSONArray();
        bargains.add(b);
        // One quote on HBX240002 makes it the list's only row, which opens the quote detail for
        // recId 3002.
        server.order("HBX240002").put("_bargains", bargains);
        QuoteListActivity list = open(QuoteListActivity.class);
        assertEquals(1, rows(list));
        Intent next = tap(list, 0);
        assertOpens(OrderQuoteDetailActivity.class, next);
        assertEquals("3002", next.getStringExtra("recId"));
    }

    @Test
    public void abnormalAndSettledListsOpenTheirOrders() {
        AbnormalListActivity abnormal = open(AbnormalListActivity.class);
        assertEquals(1, rows(abnormal));
        Intent next = tap(abnormal, 0);
        assertOpens(OrderDetailActivity.class, next);
        assertEquals("3104", next.getStringExtra("recId"));

        SettleListActivity settled = open(SettleListActivity.class);
        assertEquals(2, rows(settled));
        // Index 1 is the second of the 2 settled rows.
        next = tap(settled, 1);
        assertOpens(OrderDetailActivity.class, next);
        assertEquals("HBX240113", next.getStringExtra("ordNo"));
    }

    @Test
    public void waitingForServiceHasThreeTabsAndPages() throws Exception {
        // Three more orders waiting for service make six: two pages.
        for (String ordNo : new String[] {"HBX240101", "HBX240102", "HBX240103"}) {
            // The list shows 5 rows a page, so the first page holds 5 and the pull-up loads the
            // sixth.
            server.order(ordNo).put("ordStatus", "9");
        }
        ServeListActivity list = open(ServeListActivity.class);
        assertTrue(TestSupport.waitFor(() -> text(list, R.id.tab_text_1).equals("待服务(6)"), 3000));
        assertEquals("超期(1)", text(list, R.id.tab_text_2));
        assertEquals("申请延期(1)", text(list, R.id.tab_text_3));
        assertEquals(5, rows(list));
        pullUp(list);
        assertTrue(TestSupport.waitFor(() -> rows(list) == 6, 3000));

        // The overdue and delay tabs hold one order each, and tapping each row passes its own
        // order number.
        tab(list, R.id.tab_text_2, 1);
        assertEquals("HBX240107", tap(list, 0).getStringExtra("ordNo"));
        tab(list, R.id.tab_text_3, 1);
        assertEquals("HBX240108", tap(list, 0).getStringExtra("ordNo"));
    }

    @Test
    public void aPullUpThatFailsKeepsThePage() throws Exception {
        ServeListActivity list = open(ServeListActivity.class);
        // Resetting the server after the first page has loaded makes the pull-up fail; the
        // screen's page counter must stay at 1 and not advance to 2.
        TestSupport.freshServer();
        pullUp(list);
        assertTrue(TestSupport.waitFor(() -> list.page == 1, 3000));
    }

    @Test
    public void aDayFromTheCalendarNarrowsListAndCounts() {
        // A day extra set to today narrows both the list and the first tab's count to the 2 orders
        // for that day.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServeListActivity.class).putExtra("day", LocalDate.now().toString());
        ServeListActivity list = open(ServeListActivity.class, intent);
        assertTrue(TestSupport.waitFor(() -> text(list, R.id.tab_text_1).equals("待服务(2)"), 3000));
        assertEquals(2, rows(list));
    }

    @Test
    public void complaintsHaveThreeTabsRulesAndOpenTheComplaint() {
        ComplaintListActivity list = open(ComplaintListActivity.class);
        assertTrue(TestSupport.waitFor(() -> text(list, R.id.tab_text_1).equals("待处理(1)"), 3000));
        assertEquals("已处理(1)", text(list, R.id.tab_text_2));
        assertEquals("申诉中(1)", text(list, R.id.tab_text_3));
        // The first tab's only row is HBX240109; the appeal tab's row opens the complaint detail.
        assertEquals("HBX240109", tap(list, 0).getStringExtra("ordNo"));
        tab(list, R.id.tab_text_3, 1);
        Intent next = tap(list, 0);
        assertOpens(ComplaintDetailActivity.class, next);
        assertEquals("HBX240105", next.getStringExtra("ordNo"));

        // The right button opens the complaint rules page in ExamActivity, with no token in its
        // URL.
        click(list, R.id.right_btn);
        next = shadowOf(list).getNextStartedActivity();
        assertOpens(ExamActivity.class, next);
        assertEquals(ApiUrls.rootUrl + "app/h5/complainRule", next.getStringExtra("web_url"));
    }

    @Test
    public void refundsHaveThreeTabsAndOpenTheRefund() {
        RefundListActivity list = open(RefundListActivity.class);
        assertTrue(TestSupport.waitFor(() -> text(list, R.id.tab_text_1).equals("待处理(1)"), 3000));
        assertEquals("已处理(1)", text(list, R.id.tab_text_2));
        assertEquals("处理中(1)", text(list, R.id.tab_text_3));
        Intent next = tap(list, 0);
        assertOpens(RefundRefuseDetailActivity.class, next);
        // Refund rows pass recId rather than an order number: 9001, 9002 and 9003, one per tab.
        assertEquals("9001", next.getStringExtra("recId"));
        tab(list, R.id.tab_text_2, 1);
        assertEquals("9002", tap(list, 0).getStringExtra("recId"));
        tab(list, R.id.tab_text_3, 1);
        assertEquals("9003", tap(list, 0).getStringExtra("recId"));
    }

    @Test
    public void finishedOrdersHaveAllReturnAndIrregularTabs() {
        FinishListActivity list = open(FinishListActivity.class);
        // All 3 finished orders show on the first tab; the return and irregular tabs each hold one
        // of them.
        assertTrue(TestSupport.waitFor(() -> text(list, R.id.tab_text_1).equals("全部(3)"), 3000));
        assertEquals("返货(1)", text(list, R.id.tab_text_2));
        assertEquals("完工不规范(1)", text(list, R.id.tab_text_3));
        assertEquals(3, rows(list));
        tab(list, R.id.tab_text_2, 1);
        assertEquals("HBX240110", tap(list, 0).getStringExtra("ordNo"));
        tab(list, R.id.tab_text_3, 1);
        Intent next = tap(list, 0);
        assertOpens(OrderDetailActivity.class, next);
        assertEquals("HBX240111", next.getStringExtra("ordNo"));
    }

    @Test
    public void anExpiredLoginOpensTheLoginScreen() {
        // Replaces the valid token stored by logIn; unlike the home screen, which starts
        // PasswordLoginActivity, this list starts LoginActivity.
        SharedPreferencesUtils.setSharedPreferences("token", "expired", RuntimeEnvironment.getApplication());
        SettleListActivity list = Robolectric.buildActivity(SettleListActivity.class).setup().get();
        Intent[] next = new Intent[1];
        assertTrue(TestSupport.waitFor(() -> (next[0] = shadowOf(list).getNextStartedActivity()) != null, 3000));
        assertOpens(LoginActivity.class, next[0]);
    }
}
