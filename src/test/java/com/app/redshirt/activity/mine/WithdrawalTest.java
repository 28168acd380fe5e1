/*
 * Robolectric tests cover CashWithdrawalActivity, each reaching it from the wallet with the intent
 * the wallet sends. They wait until the seeded card 张三(4567) and the balance 1288.5 are shown.
 * submit types an amount and a password and presses the button. The outcome is checked by toast,
 * by whether the screen finishes, and by the balance kept in the server's account.
 * StubServer.SEED_WALLET_PASSWORD is the password that succeeds, and other values are refused.
 */
package com.app.redshirt.activity.mine;

import android.app.Dialog;

import com.app.redshirt.R;
import com.app.redshirt.TestSupport;
import com.app.redshirt.activity.user.UpdateBankCardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static com.app.redshirt.TestSupport.next;
import static com.app.redshirt.TestSupport.nextName;
import static com.app.redshirt.TestSupport.text;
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

/** Cash withdrawal (CashWithdrawalActivity), reached from the wallet. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawalTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
        TestSupport.logIn();
    }

    /** The withdrawal screen as the wallet opens it, once the card and balance are shown. */
    private CashWithdrawalActivity withdrawal() {
        MyWalletActivity wallet = open(MyWalletActivity.class);
        click(wallet, R.id.start_mention);
        CashWithdrawalActivity cash = open(CashWithdrawalActivity.class, next(wallet));
        // The card text comes in after the screen opens, so shows is used for it; the balance is
        // then read directly.
        assertTrue(shows(cash, R.id.bank, "张三(4567)"));
        assertEquals("1288.5", text(cash, R.id.balance));
        return cash;
    }

    private static void submit(CashWithdrawalActivity cash, String money, String password) {
        // An empty string leaves a field blank, which the empty-amount test relies on.
        type(cash, R.id.money, money);
        type(cash, R.id.password, password);
        click(cash, R.id.cash_withdrawal_submit);
    }

    @Test
    public void withdrawingTakesTheAmountOffTheBalance() {
        CashWithdrawalActivity cash = withdrawal();
        submit(cash, "100", StubServer.SEED_WALLET_PASSWORD);
        assertTrue(toast("提现成功"));
        assertTrue(cash.isFinishing());
        // Withdrawing 100 from 1288.5 leaves 1188.5; the 0.001 delta allows for the double stored
        // in the account.
        assertEquals(1188.5, account().getDoubleValue("balance"), 0.001);
    }

    @Test
    public void aWrongPasswordIsRefusedAndSubmitComesBack() {
        CashWithdrawalActivity cash = withdrawal();
        submit(cash, "100", "000000");
        assertTrue(toast("提现密码错误"));
        // After a refused password the button is usable again and the balance stays at 1288.5.
        assertTrue(cash.findViewById(R.id.cash_withdrawal_submit).isEnabled());
        assertFalse(cash.isFinishing());
        assertEquals(1288.5, account().getDoubleValue("balance"), 0.001);
    }

    @Test
    public void anEmptyAmountSendsNothing() {
        CashWithdrawalActivity cash = withdrawal();
        submit(cash, "", StubServer.SEED_WALLET_PASSWORD);
        // A blank amount is caught by the screen with a prompt, and the button stays enabled.
        assertTrue(toast("请输入提现金额"));
        assertTrue(cash.findViewById(R.id.cash_withdrawal_submit).isEnabled());
    }

    @Test
    public void withoutAWithdrawalPasswordTheDialogLeadsToSettingOneAndSubmitStaysUsable() {
        // Removing redCardPassword from the account makes the submit show the dialog for setting a
        // payment password instead of withdrawing.
        account().remove("redCardPassword");
        CashWithdrawalActivity cash = withdrawal();
        submit(cash, "100", "123456");
        Dialog tips = dialogWith("您尚未设置支付密码");
        assertNotNull(tips);
        tips.findViewById(R.id.confirm_button).performClick();
        assertEquals(UpdateRedCardPasswordActivity.class.getName(), nextName(cash));
        // The button remains enabled after the dialog leads to UpdateRedCardPasswordActivity, so
        // the user can submit again on return.
        assertTrue(cash.findViewById(R.id.cash_withdrawal_submit).isEnabled());
    }

    @Test
    public void theCardRowOpensTheBankCardScreen() {
        CashWithdrawalActivity cash = withdrawal();
        click(cash, R.id.my_account);
        assertEquals(UpdateBankCardActivity.class.getName(), nextName(cash));
    }
}
