/*
 * Robolectric tests that drive the account screens of the mine area against a fresh stub server,
 * with the seeded account logged in before each test. Each test builds an activity, types into its
 * fields and clicks its views through the static helpers, then checks the next started activity,
 * the toast, whether the screen finishes, and the record the server keeps for the seeded phone.
 * Verification codes are read back from the server's sent messages with sms(server, phone), so the
 * code request must be clicked before the code is fetched. The token saved in setUp lets the
 * logout test replay the old session.
 */
package com.app.redshirt.activity.mine;

import android.content.Intent;

import com.app.redshirt.R;
import com.app.redshirt.TestSupport;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.activity.user.PasswordLoginActivity;
import com.app.redshirt.activity.user.UpdateLoginPasswordActivity;
import com.app.redshirt.activity.user.UpdatePhoneActivity;
import com.app.redshirt.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.common.util.MD5;

import stubserver.StubServer;

import static com.app.redshirt.TestSupport.next;
import static com.app.redshirt.TestSupport.nextName;
import static com.app.redshirt.TestSupport.toast;
import static com.app.redshirt.activity.user.Screens.click;
import static com.app.redshirt.activity.user.Screens.pref;
import static com.app.redshirt.activity.user.Screens.sms;
import static com.app.redshirt.activity.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The account jobs of the mine screens: the red-card password (UpdateRedCardPasswordActivity), the emergency
 * contact (UrgentActivity), logging out (SetupActivity) and cancelling the account (DestoryAccountOne/Two).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * A number other than the seeded phone, so the test can show that the code goes to the
     * contact's number and not to the account's own.
     */
    private static final String URGENT_PHONE = "13700000000";

    /**
     * Replaced in every setUp, so a test only sees its own server state.
     */
    private StubServer server;
    /**
     * The session token of this test's login, kept so the logout test can put it back after logout
     * clears it.
     */
    private String token;

    @Before
    public void setUp() {
        // The server is replaced before logging in, so the login and every later check run against
        // the seeded account as first created.
        server = TestSupport.freshServer();
        token = TestSupport.logIn();
    }

    /**
     * Fills the code field with a placeholder "123456" and both password fields. Tests that need a
     * real code overwrite the field after asking for one, while the mismatch test submits with the
     * placeholder, since the mismatch is caught first.
     */
    private static UpdateRedCardPasswordActivity redCard(String password, String confirm) {
        UpdateRedCardPasswordActivity change = Robolectric.buildActivity(UpdateRedCardPasswordActivity.class).setup().get();
        type(change, R.id.et_check_code, "123456");
        type(change, R.id.password, password);
        type(change, R.id.confirm_password, confirm);
        return change;
    }

    /**
     * The two arrays must stay in step: clicking rows[i] has to start screens[i], so adding a row
     * means adding its screen at the same index.
     */
    @Test
    public void accountSecurityMenuOpensItsScreens() {
        AccountActivity menu = Robolectric.buildActivity(AccountActivity.class).setup().get();
        int[] rows = {R.id.update_password_layout, R.id.update_wallet_layout, R.id.update_phone_layout,
            R.id.contact_layout, R.id.unsubscribe_layout};
        Class<?>[] screens = {UpdateLoginPasswordActivity.class, UpdateRedCardPasswordActivity.class,
            UpdatePhoneActivity.class, UrgentActivity.class, DestoryAccountOneActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(menu, rows[i]);
            assertEquals(screens[i].getName(), nextName(menu));
        }
    }

    @Test
    public void redCardPasswordIsChangedWithTheCodeSentToOwnPhone() {
        UpdateRedCardPasswordActivity change = redCard("135790", "135790");
        click(change, R.id.tv_get_code);
        // The code is read only after tv_get_code has been clicked, because that click is what
        // makes the server send a code to the seeded phone.
        type(change, R.id.et_check_code, sms(server, StubServer.SEED_PHONE));
        click(change, R.id.confirm_submit);
        assertTrue(toast("钱包密码修改成功"));
        assertTrue(change.isFinishing());
        // The server keeps the MD5 of the password, so the check hashes "135790" instead of
        // comparing plain text.
        assertEquals(MD5.md5("135790"), server.account(StubServer.SEED_PHONE).getString("redCardPassword"));
    }

    @Test
    public void redCardPasswordsMustMatch() {
        UpdateRedCardPasswordActivity change = redCard("135790", "135791");
        click(change, R.id.confirm_submit);
        assertTrue(toast("密码两次输入不一致"));
        // The button stays enabled after a rejected submit, so the user can correct the input and
        // try again.
        assertTrue(change.findViewById(R.id.confirm_submit).isEnabled());
        // The stored value is still the MD5 of the seed wallet password, which shows that no
        // change reached the server.
        assertEquals(MD5.md5(StubServer.SEED_WALLET_PASSWORD),
                server.account(StubServer.SEED_PHONE).getString("redCardPassword"));
    }

    @Test
    public void emergencyContactIsSetWithTheCodeSentToIt() {
        UrgentActivity urgent = Robolectric.buildActivity(UrgentActivity.class).setup().get();
        type(urgent, R.id.urgent_phone, URGENT_PHONE);
        click(urgent, R.id.havecode);
        // The code sent to URGENT_PHONE is read now but typed only after a wrong code has been
        // tried.
        String code = sms(server, URGENT_PHONE);
        // "000000" serves as a wrong code: the first submit must fail with the code-error toast
        // and leave the button enabled, and then the same screen must accept the real code.
        type(urgent, R.id.verify_code, "000000");
        click(urgent, R.id.urgent_confirm);
        assertTrue(toast("验证码错误"));
        assertTrue(urgent.findViewById(R.id.urgent_confirm).isEnabled());

        type(urgent, R.id.verify_code, code);
        click(urgent, R.id.urgent_confirm);
        assertTrue(toast("设置成功"));
        assertTrue(urgent.isFinishing());
        // The contact number is stored on the seeded account's record, not on a record of its own.
        assertEquals(URGENT_PHONE, server.account(StubServer.SEED_PHONE).getString("urgentPhone"));
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() {
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        click(setup, R.id.quit_login);
        Intent login = next(setup);
        assertEquals(PasswordLoginActivity.class.getName(), login.getComponent().getClassName());
        // Masking with the flag checks only that FLAG_ACTIVITY_CLEAR_TASK is set; other flags on
        // the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertTrue(setup.isFinishing());
        assertEquals("", pref("token"));

        // The server no longer takes the old token: a screen using it is sent back to login ("-1").
        SharedPreferencesUtils.setSharedPreferences("token", token, RuntimeEnvironment.getApplication());
        UpdateRedCardPasswordActivity change = redCard("135790", "135790");
        click(change, R.id.tv_get_code);
        // A rejected token leads to LoginActivity here, while logout itself opened
        // PasswordLoginActivity.
        assertEquals(LoginActivity.class.getName(), nextName(change));
    }

    @Test
    public void accountIsCancelledInTwoSteps() {
        DestoryAccountOneActivity one = Robolectric.buildActivity(DestoryAccountOneActivity.class).setup().get();
        click(one, R.id.urgent_confirm);
        // Step one finishes itself and starts step two; the started intent is handed to step two
        // below so it gets whatever step one put in it.
        Intent second = next(one);
        assertEquals(DestoryAccountTwoActivity.class.getName(), second.getComponent().getClassName());
        assertTrue(one.isFinishing());

        DestoryAccountTwoActivity two = Robolectric.buildActivity(DestoryAccountTwoActivity.class, second).setup().get();
        click(two, R.id.urgent_confirm);
        // Confirming before a code has been typed only prompts for one; the account is still there
        // for the real attempt that follows.
        assertTrue(toast("请输入手机验证码"));
        click(two, R.id.tv_get_code);
        type(two, R.id.verify_code, sms(server, StubServer.SEED_PHONE));
        click(two, R.id.urgent_confirm);
        assertEquals(PasswordLoginActivity.class.getName(), nextName(two));
        assertTrue(two.isFinishing());
        assertEquals("", pref("token"));
        // After cancelling, the server has no record left for the seeded phone, and the local
        // token is empty.
        assertNull(server.account(StubServer.SEED_PHONE));
    }
}
