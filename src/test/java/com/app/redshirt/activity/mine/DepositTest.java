/*
 * Robolectric tests for the deposit screen, the refund of the deposit and the pay screen, run
 * against a fresh stub server whose seeded account holds a deposit of 2000. Payment needs two
 * answers: one from the server, set with setPaymentAnswer, and one from PayTask, set with
 * setPayResult. tearDown clears the PayTask result so that a result set in one test does not carry
 * over. The pay helper always goes through the deposit screen, so the pay screen is opened with
 * the intent that screen starts.
 */
package com.app.redshirt.activity.mine;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.app.redshirt.R;
import com.app.redshirt.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.app.redshirt.TestSupport.next;
import static com.app.redshirt.TestSupport.toast;
import static com.app.redshirt.activity.mine.MineScreens.account;
import static com.app.redshirt.activity.mine.MineScreens.click;
import static com.app.redshirt.activity.mine.MineScreens.dialogWith;
import static com.app.redshirt.activity.mine.MineScreens.open;
import static com.app.redshirt.activity.mine.MineScreens.shows;
import static com.app.redshirt.activity.mine.MineScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The deposit and its refund (DepositActivity) and paying it (PayDepositActivity). */
@RunWith(RobolectricTestRunner.class)
public class DepositTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
        TestSupport.logIn();
    }

    @After
    public void tearDown() {
        // Without this reset, a test that sets no result could inherit the paid result of an
        // earlier one and fail payingEndsUnpaidByDefault.
        PayTask.setPayResult(null);
    }

    /**
     * Opens the deposit screen and waits up to 5 seconds for deposit_money to show the expected
     * amount, so the returned screen has already loaded.
     */
    private DepositActivity deposit(String amount) {
        DepositActivity deposit = open(DepositActivity.class);
        assertTrue(shows(deposit, R.id.deposit_money, amount));
        return deposit;
    }

    /** The pay screen as the deposit screen opens it, with an amount entered and 去支付 tapped. */
    private PayDepositActivity pay(String amount) {
        // Always starts from the seeded 2000.00, which is why the pay tests expect either 2000 or
        // 2000 + 500 = 2500 afterwards.
        DepositActivity deposit = deposit("2000.00");
        click(deposit, R.id.add_deposit);
        PayDepositActivity pay = open(PayDepositActivity.class, next(deposit));
        type(pay, R.id.money, amount);
        click(pay, R.id.go_pay);
        return pay;
    }

    @Test
    public void refundingShowsTheAmountAndEmptiesTheDeposit() {
        DepositActivity deposit = deposit("2000.00");
        // onCreate and onResume each load the amount: the later answer lands before the refund.
        TestSupport.idle(300);
        assertEquals(View.VISIBLE, deposit.findViewById(R.id.update_deposit).getVisibility());
        click(deposit, R.id.update_deposit);
        Dialog ask = dialogWith("确认退还");
        assertNotNull(ask);
        // The confirm dialog shows the amount that will be returned; tapping return_button sends
        // the refund, and a second dialog then appears with the waiting-time notice.
        assertEquals("2000.00", ((TextView) ask.findViewById(R.id.money_text)).getText().toString());
        ask.findViewById(R.id.return_button).performClick();
        assertNotNull(dialogWith("15个工作日"));
        // The server's record drops to 0, the screen shows "0", and the refund button is hidden so
        // the refund cannot be asked for twice.
        assertEquals(0, account().getDoubleValue("deposit"), 0.001);
        assertTrue(shows(deposit, R.id.deposit_money, "0"));
        assertEquals(View.GONE, deposit.findViewById(R.id.update_deposit).getVisibility());
    }

    @Test
    public void withoutDepositThereIsNoRefund() {
        // The deposit is set to zero before the screen opens, so its first load already shows 0.00
        // and hides the refund button.
        account().put("deposit", 0);
        DepositActivity deposit = deposit("0.00");
        assertEquals(View.GONE, deposit.findViewById(R.id.update_deposit).getVisibility());
    }

    @Test
    public void payingEndsUnpaidByDefault() {
        // No server answer and no PayTask result are set, so the payment comes back unpaid: a
        // failure toast, the screen stays open, and the deposit stays at 2000.
        PayDepositActivity pay = pay("500");
        assertTrue(toast("支付失败"));
        assertFalse(pay.isFinishing());
        assertEquals(2000, account().getDoubleValue("deposit"), 0.001);
    }

    @Test
    public void aPaidPaymentAddsToTheDeposit() {
        TestSupport.server().setPaymentAnswer(true);
        // Both answers are needed; with only one of them set, the payment would not end paid.
        PayTask.setPayResult(Map.of("resultStatus", "9000", "result", "ok"));
        PayDepositActivity pay = pay("500");
        assertTrue(toast("支付成功"));
        assertTrue(pay.isFinishing());
        assertEquals(2500, account().getDoubleValue("deposit"), 0.001);
    }

    @Test
    public void onlyWholeAmountsArePaid() {
        // 10.5 is rejected before any payment, so only the whole-number toast appears and the
        // deposit is unchanged.
        pay("10.5");
        assertTrue(toast("缴纳金额只能是整数"));
        assertEquals(2000, account().getDoubleValue("deposit"), 0.001);
    }
}
