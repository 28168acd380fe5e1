/*
 * Covers the forgotten-password flow, changing the login password and changing the phone number,
 * each against a fresh stub server. The server stores passwords as their MD5, so a test proves a
 * change by comparing the stored value with MD5.md5 of the new password. Verification codes are
 * read back from the stub with sms(). Flows that need a session call TestSupport.logIn() first.
 * The expired-token test shows that both change screens send the user back to LoginActivity when
 * the server rejects the token.
 */
package com.app.redshirt.activity.user;

import android.content.Intent;
import android.widget.TextView;

import com.app.redshirt.R;
import com.app.redshirt.TestSupport;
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
import static com.app.redshirt.activity.user.Screens.sms;
import static com.app.redshirt.activity.user.Screens.type;
import static com.app.redshirt.activity.user.Screens.typeCaptcha;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The password and phone screens: VerifyIdentityActivity and BackPasswordActivity (forgotten password),
 * UpdateLoginPasswordActivity and UpdatePhoneActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /**
     * The number the phone change moves the account to. The code sent to it is read back with
     * sms().
     */
    private static final String NEW_PHONE = "13900000002";

    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.freshServer();
    }

    private String password() {
        // Returns the stored, hashed password of the account redshirt01.
        return server.account("redshirt01").getString("password");
    }

    private VerifyIdentityActivity verify(String phone) {
        // Fills in the phone and captcha on the identity screen and submits. A registered phone
        // moves on to BackPasswordActivity, while an unknown one gets a toast.
        VerifyIdentityActivity verify = Robolectric.buildActivity(VerifyIdentityActivity.class).setup().get();
        type(verify, R.id.et_phone, phone);
        typeCaptcha(verify, server);
        click(verify, R.id.tv_btn);
        return verify;
    }

    @Test
    public void forgottenPasswordIsResetAfterVerifyingThePhone() {
        VerifyIdentityActivity verify = verify(StubServer.SEED_PHONE);
        // The verified phone is handed on as the mobile extra, and the identity screen finishes.
        Intent reset = next(verify);
        assertEquals(BackPasswordActivity.class.getName(), reset.getComponent().getClassName());
        assertEquals(StubServer.SEED_PHONE, reset.getStringExtra("mobile"));
        assertTrue(verify.isFinishing());

        BackPasswordActivity back = Robolectric.buildActivity(BackPasswordActivity.class, reset).setup().get();
        type(back, R.id.et_check_code, sms(server, StubServer.SEED_PHONE));
        type(back, R.id.password, "654321");
        type(back, R.id.confirm_password, "654321");
        click(back, R.id.confirm_submit);
        assertEquals(PasswordLoginActivity.class.getName(), nextName(back));
        assertTrue(toast("密码设置成功，请登录"));
        // The server now holds the hash of the new password, MD5.md5("654321").
        assertEquals(MD5.md5("654321"), password());
    }

    @Test
    public void forgottenPasswordChecksThePhoneAndThePasswords() {
        verify("13911112222");
        assertTrue(toast("该手机号未注册"));

        // Opened directly with the mobile extra, as the identity screen would open it. The
        // mismatch between 654321 and 654322 is caught before anything is saved, so the stored
        // password is still the seed one.
        BackPasswordActivity back = Robolectric.buildActivity(BackPasswordActivity.class,
                new Intent().putExtra("mobile", StubServer.SEED_PHONE)).setup().get();
        type(back, R.id.et_check_code, "123456");
        type(back, R.id.password, "654321");
        type(back, R.id.confirm_password, "654322");
        click(back, R.id.confirm_submit);
        assertTrue(toast("密码两次输入不一致"));
        assertEquals(MD5.md5(StubServer.SEED_PASSWORD), password());
    }

    @Test
    public void loginPasswordIsChangedWithTheCodeSentToOwnPhone() {
        TestSupport.logIn();
        UpdateLoginPasswordActivity change = Robolectric.buildActivity(UpdateLoginPasswordActivity.class).setup().get();
        // No phone is typed: the code goes to the logged-in account's own phone, which is why
        // sms() is read for the seed phone.
        click(change, R.id.tv_get_code);
        type(change, R.id.et_check_code, sms(server, StubServer.SEED_PHONE));
        type(change, R.id.password, "abc999");
        type(change, R.id.confirm_password, "abc999");
        click(change, R.id.confirm_submit);
        // After the change the user must log in again, hence LoginActivity is started and the
        // screen finishes.
        assertEquals(LoginActivity.class.getName(), nextName(change));
        assertTrue(toast("密码修改成功，请重新登录"));
        assertTrue(change.isFinishing());
        assertEquals(MD5.md5("abc999"), password());
    }

    @Test
    public void anExpiredTokenLeadsBackToLogin() {
        // With a rejected token, both screens open LoginActivity. One does so from the code
        // request, the other from the submit.
        SharedPreferencesUtils.setSharedPreferences("token", "expired", RuntimeEnvironment.getApplication());
        UpdateLoginPasswordActivity change = Robolectric.buildActivity(UpdateLoginPasswordActivity.class).setup().get();
        click(change, R.id.tv_get_code);
        assertEquals(LoginActivity.class.getName(), nextName(change));

        UpdatePhoneActivity phone = Robolectric.buildActivity(UpdatePhoneActivity.class).setup().get();
        type(phone, R.id.et_phone, NEW_PHONE);
        type(phone, R.id.et_check_code, "123456");
        click(phone, R.id.update_phone_button);
        assertEquals(LoginActivity.class.getName(), nextName(phone));
    }

    @Test
    public void phoneNumberIsChangedWithTheCodeSentToTheNewNumber() {
        TestSupport.logIn();
        // The current phone shown at the top comes from cont_phone in preferences, so it is set
        // before the screen opens.
        SharedPreferencesUtils.setSharedPreferences("cont_phone", StubServer.SEED_PHONE, RuntimeEnvironment.getApplication());
        UpdatePhoneActivity change = Robolectric.buildActivity(UpdatePhoneActivity.class).setup().get();
        assertEquals(StubServer.SEED_PHONE, ((TextView) change.findViewById(R.id.tv_phone)).getText().toString());
        type(change, R.id.et_phone, NEW_PHONE);
        click(change, R.id.tv_get_code);
        String code = sms(server, NEW_PHONE);
        TextView countdown = change.findViewById(R.id.tv_get_code);
        // After a send, the code button counts down and then returns to a text starting with 重新获取.
        // Waiting up to 5000 ms for that shows the countdown ends while the screen stays open.
        assertTrue(TestSupport.waitFor(() -> countdown.getText().toString().startsWith("重新获取"), 5000));
        assertFalse(change.isFinishing());

        // A wrong code is rejected with the button left enabled, so the right code can then be
        // submitted on the same screen.
        type(change, R.id.et_check_code, "000000");
        click(change, R.id.update_phone_button);
        assertTrue(toast("验证码错误"));
        assertTrue(change.findViewById(R.id.update_phone_button).isEnabled());

        type(change, R.id.et_check_code, code);
        click(change, R.id.update_phone_button);
        assertTrue(toast("修改成功"));
        assertTrue(change.isFinishing());
        // The account's phone now holds the new number.
        assertEquals(NEW_PHONE, server.account("redshirt01").getString("phone"));
    }
}
