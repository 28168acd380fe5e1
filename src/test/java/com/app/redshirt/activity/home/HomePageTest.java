/*
 * Drives the home screen under Robolectric against a freshly reset stub server and a logged-in
 * token, checking what it shows, which market list it loads and which screen each tap starts.
 * setUp resets the server, logs in and stores a city before any activity is built, so every test
 * starts from the same seeded data and may edit it first. open() builds the activity and blocks
 * until the first page of orders and the unread badge are both in place. The helpers read the
 * RecyclerView adapter's data, tap the first order and pop the next started Intent from the
 * application shadow, which tests read right after the click that should start it.
 */
package com.app.redshirt.activity.home;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.TestSupport;
import com.app.redshirt.activity.common.WebBaseActivity;
import com.app.redshirt.activity.order.OrderQuoteDetailActivity;
import com.app.redshirt.activity.study.ExamActivity;
import com.app.redshirt.activity.user.PasswordLoginActivity;
import com.app.redshirt.utils.SharedPreferencesUtils;
import com.jude.rollviewpager.RollPagerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static com.app.redshirt.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HomePageActivity (tab 0): banners, notice, unread badge, the two market lists, opening an order and its steps; and the quote history it leads to. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    /**
     * Kept so tests can edit seeded accounts and orders before the screen loads them, and read an
     * order back to compare it with an Intent's extras.
     */
    private StubServer server;
    /**
     * The token from logIn; tests check that web page URLs end with exactly this value.
     */
    private String token;

    @Before
    public void setUp() {
        server = TestSupport.freshServer();
        token = TestSupport.logIn();
        // The city has to be stored before open() builds the activity, because the stored city
        // picks the market; theStoredCityChoosesTheMarket overwrites it with another city before
        // opening.
        SharedPreferencesUtils.setSharedPreferences("city", "北京市", RuntimeEnvironment.getApplication());
    }

    private HomePageActivity open() {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // Both conditions are needed so that tests see the first page and the badge already set;
        // the 5000 ms limit is longer than the 3000 ms used for later waits.
        assertTrue(TestSupport.waitFor(() -> rows(home) > 0 && text(home, R.id.message_number).length() > 0, 5000));
        return home;
    }

    /** Like TestSupport.waitFor, but lets the clock run too, so layout passes and animations happen. */
    private static boolean settle(BooleanSupplier done) {
        // The check runs after each 20 ms step of the main looper, for up to 3000 ms in all.
        return TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return done.getAsBoolean();
        }, 3000);
    }

    private static RecyclerView list(HomePageActivity home) {
        return home.findViewById(R.id.recyclerView);
    }

    /** Order rows shown (the adapter's count without its load-more row). */
    private static int rows(HomePageActivity home) {
        // The cast throws ClassCastException if the list's adapter is not a BaseQuickAdapter;
        // getData() holds only the loaded orders.
        return ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list(home).getAdapter()).getData().size();
    }

    private static Intent next() {
        // Each call removes one Intent from the application's queue of started activities, so a
        // second call returns the following one, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps the first order row (the shop check then decides what opens). */
    private static void tapFirstOrder(HomePageActivity home) {
        // findViewHolderForAdapterPosition returns null when row 0 has no view holder, and this
        // line would then throw a NullPointerException.
        list(home).findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    private static Dialog stepsDialog(HomePageActivity home) {
        tapFirstOrder(home);
        // Requires the latest dialog to be showing and to hold go_exam, so any other dialog does
        // not count; callers first change the seeded account so that one step is missing.
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.go_exam) != null && ShadowDialog.getLatestDialog().isShowing(), 3000));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void homeShowsBannersNoticeUnreadCountAndPagesTheQuoteList() {
        HomePageActivity home = open();
        // The seeded unread count; open() has already waited for the badge to be non-empty.
        assertEquals("6", text(home, R.id.message_number));
        assertTrue(TestSupport.waitFor(() -> "平台服务规范更新".equals(text(home, R.id.tv_msg_tips)), 3000));
        assertEquals("北京市", text(home, R.id.location_address));
        // The header counts 7 orders while 5 rows load, so the list pages by 5: the second page
        // adds 2 and brings the rows to 7.
        assertEquals("共7单", text(home, R.id.total_number));
        assertEquals(View.VISIBLE, home.findViewById(R.id.history_button).getVisibility());
        assertEquals(5, rows(home));

        // Scrolling to the end loads the second page.
        RecyclerView list = list(home);
        // Idling first lets the list lay out; scrolling to the last adapter item, the load-more
        // row, is what asks for the next page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(settle(() -> rows(home) == 7));

        // A banner opens its page with the token.
        RollPagerView banners = home.findViewById(R.id.home_roll_view_pager);
        // The pager is the first child of the RollPagerView; it only gets children once banners
        // have loaded, hence the wait.
        ViewGroup pager = (ViewGroup) banners.getChildAt(0);
        assertTrue(TestSupport.waitFor(() -> pager.getChildCount() > 0, 3000));
        pager.getChildAt(0).performClick();
        Intent web = next();
        assertEquals(WebBaseActivity.class.getName(), web.getComponent().getClassName());
        // The URL must point at a banner page numbered by one digit and end with this test's
        // token.
        assertTrue(web.getStringExtra("web_url").matches(".*app/h5/banner/\\d\\?token=" + token));

        home.findViewById(R.id.msg_img).performClick();
        assertEquals(MessageActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void theGrabTabListsTheGrabMarketWithoutHistory() {
        HomePageActivity home = open();
        // Switching to the grab market reloads both the header count and the rows, 3 of each, and
        // hides the history button; switching back brings the count back to 7.
        home.findViewById(R.id.click_qiangdan).performClick();
        assertTrue(TestSupport.waitFor(() -> text(home, R.id.total_number).equals("共3单"), 3000));
        assertEquals(3, rows(home));
        assertEquals(View.GONE, home.findViewById(R.id.history_button).getVisibility());
        home.findViewById(R.id.click_baojia).performClick();
        assertTrue(TestSupport.waitFor(() -> text(home, R.id.total_number).equals("共7单"), 3000));
    }

    @Test
    public void theStoredCityChoosesTheMarket() {
        // Overwrites the city stored in setUp, before open() builds the screen.
        SharedPreferencesUtils.setSharedPreferences("city", "上海市", RuntimeEnvironment.getApplication());
        HomePageActivity home = open();
        assertEquals("上海市", text(home, R.id.location_address));
        // The other city's market holds a single order, so count and rows both read 1.
        assertEquals("共1单", text(home, R.id.total_number));
        assertEquals(1, rows(home));
    }

    @Test
    public void pullToRefreshReloadsTheFirstPageInPlace() throws Exception {
        HomePageActivity home = open();
        RecyclerView list = list(home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(settle(() -> rows(home) == 7));

        // The layout with id view_pager is the SwipeRefreshLayout; its private mListener field is
        // read by reflection and fired directly, doing what a pull-down gesture would.
        SwipeRefreshLayout refresh = home.findViewById(R.id.view_pager);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Set to refreshing first, so the wait below only passes once the screen's refresh handler
        // turns it off.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertTrue(TestSupport.waitFor(() -> !refresh.isRefreshing(), 3000));
        // After two pages had loaded 7 rows, the refresh drops back to the first page's 5 rather
        // than adding to them.
        assertEquals(5, rows(home));
    }

    @Test
    public void aQualifiedShopOpensTheTappedOrder() {
        HomePageActivity home = open();
        tapFirstOrder(home);
        // A one-element array lets the lambda keep the Intent it popped, since a lambda cannot
        // assign a local variable.
        Intent[] opened = new Intent[1];
        assertTrue(TestSupport.waitFor(() -> (opened[0] = next()) != null, 3000));
        assertEquals(OrderQuoteDetailActivity.class.getName(), opened[0].getComponent().getClassName());
        // The ordNo extra is used to look the order up on the server, so recId and the seeded
        // ordStatus of "2" are checked against the tapped order itself.
        JSONObject first = server.order(opened[0].getStringExtra("ordNo"));
        assertEquals(first.getString("recId"), opened[0].getStringExtra("recId"));
        assertEquals("2", first.getString("ordStatus"));
    }

    @Test
    public void withoutTheExamTheStepsDialogLeadsToTheExam() {
        // With assessLevel set to "0" the dialog shows go_exam and hides exam_yes_1, as the next
        // assertions check.
        server.account(StubServer.SEED_PHONE).put("assessLevel", "0");
        HomePageActivity home = open();
        Dialog dialog = stepsDialog(home);
        assertTrue(dialog.findViewById(R.id.go_exam).isShown());
        assertFalse(dialog.findViewById(R.id.exam_yes_1).isShown());
        dialog.findViewById(R.id.go_exam).performClick();
        Intent exam = next();
        assertEquals(ExamActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals("入驻考试", exam.getStringExtra("title"));
        assertTrue(exam.getStringExtra("web_url").endsWith("app/h5/settledExam?token=" + token));
        // Starting the exam also closes the steps dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutTheServicePromiseTheStepsDialogLeadsToThePromisePage() {
        // With hasPromise false the dialog hides rl_authon and the promise button opens the page
        // at the exact URL checked below.
        server.account(StubServer.SEED_PHONE).put("hasPromise", false);
        HomePageActivity home = open();
        Dialog dialog = stepsDialog(home);
        assertFalse(dialog.findViewById(R.id.rl_authon).isShown());
        dialog.findViewById(R.id.go_update_message).performClick();
        Intent promise = next();
        assertEquals("服务承诺", promise.getStringExtra("title"));
        assertEquals(ApiUrls.rootUrl + "app/h5/setServicePromise?token=" + token, promise.getStringExtra("web_url"));
    }

    @Test
    public void theRealNameStepVerifiesTheFaceAndCountsFailedAttempts() {
        JSONObject account = server.account(StubServer.SEED_PHONE);
        // servidenauthen "0" leaves the real-name step open; camera permission is granted before
        // the screen is built so the face step has it.
        account.put("servidenauthen", "0");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HomePageActivity home = open();

        stepsDialog(home).findViewById(R.id.go_authon).performClick();
        // The first attempt, before any face answer is set, fails: the toast reports 2 attempts
        // left and the account's flag stays "0".
        assertTrue(TestSupport.waitFor(() -> "认证失败，您还有2次认证机会！".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertEquals("0", account.getString("servidenauthen"));

        // With a passing answer the same step succeeds and the server's account object itself now
        // holds "1".
        server.setFaceAnswer(true);
        stepsDialog(home).findViewById(R.id.go_authon).performClick();
        assertTrue(TestSupport.waitFor(() -> "认证成功！".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertEquals("1", account.getString("servidenauthen"));
    }

    @Test
    public void historyListsQuotesWhoseQuotingIsOver() {
        // The shop quoted 3101 before it was given the order, and quotes 3001, still open.
        bargain("HBX240101", "180.00");
        bargain("HBX240001", "90.00");
        HomePageActivity home = open();
        home.findViewById(R.id.history_button).performClick();
        Intent intent = next();
        assertEquals(HistoryOrderActivity.class.getName(), intent.getComponent().getClassName());

        HistoryOrderActivity history = Robolectric.buildActivity(HistoryOrderActivity.class, intent).setup().get();
        ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) history.findViewById(R.id.listview)).getRefreshableView();
        // The list has a header, so the adapter is wrapped; the wrapped count of 1 means only the
        // order whose quoting is over is listed, not the one still open.
        assertTrue(TestSupport.waitFor(() -> rows.getAdapter() != null
                && ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() == 1, 3000));
        assertEquals(View.GONE, history.findViewById(R.id.not_order).getVisibility());
        // Position 1 is the first data row because position 0 is the header.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("待预约", ((TextView) row.findViewById(R.id.order_status)).getText().toString());
        rows.performItemClick(null, 1, 0);
        Intent detail = next();
        assertEquals(OrderQuoteDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The history row opens the quote detail of order 3101.
        assertEquals("3101", detail.getStringExtra("recId"));
    }

    @Test
    public void anExpiredLoginOpensThePasswordLogin() {
        // Replaces the valid token stored by logIn, so the screen's first load is made with a
        // login the server does not accept.
        SharedPreferencesUtils.setSharedPreferences("token", "expired", RuntimeEnvironment.getApplication());
        // The activity is not kept; only the Intent it starts is checked.
        Robolectric.buildActivity(HomePageActivity.class).setup();
        Intent[] login = new Intent[1];
        assertTrue(TestSupport.waitFor(() -> (login[0] = next()) != null, 3000));
        assertEquals(PasswordLoginActivity.class.getName(), login[0].getComponent().getClassName());
    }

    /**
     * Gives a seeded order one quote from shop 1001 under the _bargains key; put replaces any list
     * the order already had.
     */
    private void bargain(String ordNo, String fee) {
        JSONObject b = new JSONObject();
        b.put("bargainId", "b" + ordNo);
        b.put("shopId", "1001");
        b.put("barFee", fee);
        b.put("barTime", "2024-01-01 10:00:00");
        JSONArray list = new JSONArray();
        list.add(b);
        server.order(ordNo).put("_bargains", list);
    }
}
