/*
 * Robolectric tests cover the wallet screen and the two history screens it opens, against a
 * freshly reset server with a logged-in user. A test opens MyWalletActivity, clicks a row, and
 * opens the child screen with the intent captured by next, so the child gets exactly the extras
 * the wallet sent. Server data is changed through MineScreens.account() before any screen opens.
 * Paging is driven by calling the list's private pull-up listener by reflection in pullUp.
 */
package com.app.redshirt.activity.mine;

import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.R;
import com.app.redshirt.TestSupport;
import com.app.redshirt.activity.user.UpdateBankCardActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

import static com.app.redshirt.TestSupport.next;
import static com.app.redshirt.TestSupport.nextName;
import static com.app.redshirt.TestSupport.text;
import static com.app.redshirt.activity.mine.MineScreens.account;
import static com.app.redshirt.activity.mine.MineScreens.click;
import static com.app.redshirt.activity.mine.MineScreens.open;
import static com.app.redshirt.activity.mine.MineScreens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The wallet (MyWalletActivity), its balance history by month (WalletDetailActivity) and the red-bean history (RedBeanDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
        TestSupport.logIn();
    }

    @SuppressWarnings("unchecked")
    private static void pullUp(PullToRefreshBase<ListView> list) throws Exception {
        // Reads PullToRefreshBase's private mOnRefreshListener2 and calls its pull-up callback to
        // load the next page without a touch gesture; a rename of that field in the library breaks
        // this.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list)).onPullUpToRefresh(list);
    }

    /**
     * Builds one successful trade in the given month. The day is zero-padded, so day 5 of 2024-03
     * gives trTime 2024-03-05 10:00:00, and it also makes trOrdno unique within the month.
     */
    private static JSONObject trade(YearMonth month, int day) {
        JSONObject t = new JSONObject();
        t.put("trTime", month + String.format("-%02d 10:00:00", day));
        t.put("trDesc", "订单服务费");
        t.put("trOrdno", "HBX" + day);
        t.put("trMoney", 10.0);
        t.put("trSumMoney", "100.00");
        t.put("trPaymode", "ORDER_PAY");
        t.put("trRespcode", "SUCCESS_PAY");
        t.put("trFailedRecharge", "0");
        t.put("flag", "1");
        return t;
    }

    @Test
    public void walletShowsBalanceAndBeansAndOpensItsRows() {
        MyWalletActivity wallet = open(MyWalletActivity.class);
        // The balance arrives from the server, so shows is used for it; once it is in, the bean
        // balance is read directly.
        assertTrue(shows(wallet, R.id.wallet_balance, "1288.5"));
        assertEquals("10", text(wallet, R.id.red_balance));
        // Each row is clicked and nextName then reads the activity that click started, so every
        // click must stay paired with its check.
        click(wallet, R.id.go_item1);
        assertEquals(WalletDetailActivity.class.getName(), nextName(wallet));
        click(wallet, R.id.go_item2);
        assertEquals(RedBeanDetailActivity.class.getName(), nextName(wallet));
        click(wallet, R.id.go_item3);
        assertEquals(DepositActivity.class.getName(), nextName(wallet));
        click(wallet, R.id.go_item4);
        assertEquals(UpdateBankCardActivity.class.getName(), nextName(wallet));
        click(wallet, R.id.start_mention);
        assertEquals(CashWithdrawalActivity.class.getName(), nextName(wallet));
    }

    @Test
    public void balanceHistoryPagesByTenAndFollowsThePickedMonth() throws Exception {
        YearMonth now = YearMonth.now();
        JSONArray trades = new JSONArray();
        // Eleven trades this month exceed a page of ten, so the first load gives 10 and one
        // pull-up adds the eleventh; a single trade last month tests the month filter.
        for (int day = 1; day <= 11; day++) {
            trades.add(trade(now, day));
        }
        trades.add(trade(now.minusMonths(1), 15));
        // Replaces the seeded _trades, so the counts below depend only on these twelve records.
        account().put("_trades", trades);

        MyWalletActivity wallet = open(MyWalletActivity.class);
        click(wallet, R.id.go_item1);
        WalletDetailActivity detail = open(WalletDetailActivity.class, next(wallet));
        // The date line opens on the current month, formatted like 2024年05月.
        assertEquals(now.format(DateTimeFormatter.ofPattern("yyyy年MM月")), text(detail, R.id.date));
        assertTrue(TestSupport.waitFor(() -> detail.details.size() == 10, 5000));
        pullUp(detail.listView);
        assertTrue(TestSupport.waitFor(() -> detail.details.size() == 11, 5000));

        click(detail, R.id.date);
        assertTrue(detail.monthPicker.isShowing());
        // the month wheel stopping on last month writes it into the date line, then 确定
        detail.dateView.setText(now.minusMonths(1).format(DateTimeFormatter.ofPattern("yyyy年MM月")));
        // After OK the list reloads for the month in the date line and holds only last month's
        // trade, whose trTime starts with a prefix such as 2024-04.
        detail.monthPicker.findViewById(R.id.btn_ok).performClick();
        assertTrue(TestSupport.waitFor(() -> detail.details.size() == 1, 5000));
        assertTrue(detail.details.get(0).getTrTime().startsWith(now.minusMonths(1).toString()));
    }

    @Test
    public void redBeanHistoryShowsIncomeAndExpenseTabs() {
        MyWalletActivity wallet = open(MyWalletActivity.class);
        click(wallet, R.id.go_item2);
        RedBeanDetailActivity beans = open(RedBeanDetailActivity.class, next(wallet));
        // The income tab loads first with four rows; the expense tab then shows one row, 兑换商品, and
        // going back shows four again, so each tab click replaces the list rather than adding to
        // it.
        assertTrue(TestSupport.waitFor(() -> beans.details.size() == 4, 5000));
        click(beans, R.id.click_expend);
        assertTrue(TestSupport.waitFor(() -> beans.details.size() == 1, 5000));
        assertEquals("兑换商品", beans.details.get(0).getContent());
        click(beans, R.id.click_income);
        assertTrue(TestSupport.waitFor(() -> beans.details.size() == 4, 5000));
    }
}
