/*
 * Covers both login screens against a fresh stub server. The tests cover SMS-code login and
 * password login, and the failures for an unticked agreement, a wrong code and a wrong password.
 * They also cover an account without a service profile and the agreement, privacy and FAQ links.
 * Success is judged by the next started activity, by whether the screen finishes, and by what
 * lands in shared preferences under token, ssServset and cont_phone. Every failure must leave the
 * login button enabled and no token stored.
 */
package com.app.redshirt.activity.user;

import android.content.Intent;

import com.app.redshirt.R;
import com.app.redshirt.TestSupport;
import com.app.redshirt.activity.common.MainTabActivity;
import com.app.redshirt.activity.common.WebBaseActivity;
import com.app.redshirt.activity.study.ExamActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static com.app.redshirt.TestSupport.next;
import static com.app.redshirt.TestSupport.nextName;
import static com.app.redshirt.TestSupport.toast;
import static com.app.redshirt.activity.user.Screens.agree;
import static com.app.redshirt.activity.user.Screens.assertPage;
import static com.app.redshirt.activity.user.Screens.click;
import static com.app.redshirt.activity.user.Screens.clickSpan;
import static com.app.redshirt.activity.user.Screens.pref;
import static com.app.redshirt.activity.user.Screens.sms;
import static com.app.redshirt.activity.user.Screens.type;
import static com.app.redshirt.activity.user.Screens.typeCaptcha;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LoginActivity (SMS code) and PasswordLoginActivity, with their agreement, privacy and FAQ links. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Kept so tests can read the captchas and SMS codes the stub issued, and change the seeded
     * account before logging in.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.freshServer();
    }

    /**
     * Fills in user and password, ticks the agreement and taps login. The caller checks the
     * outcome, which is why the screen is returned.
     */
    private PasswordLoginActivity passwordLogin(String user, String password) {
        PasswordLoginActivity login = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        type(login, R.id.et_username, user);
        type(login, R.id.et_password, password);
        agree(login);
        click(login, R.id.tv_login_2);
        return login;
    }

    @Test
    public void smsCodeLoginOpensTheMainTabs() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, StubServer.SEED_PHONE);
        // The image captcha is filled in before the code is requested, since the code request
        // needs it.
        typeCaptcha(login, server);
        click(login, R.id.tv_get_code);
        // Reads the code the stub server sent to the seed phone.
        type(login, R.id.et_check_code, sms(server, StubServer.SEED_PHONE));
        agree(login);
        click(login, R.id.tv_login_1);
        assertEquals(MainTabActivity.class.getName(), nextName(login));
        assertTrue(login.isFinishing());
        assertFalse(pref("token").isEmpty());
        // ssServset is copied from the login reply into preferences. An account with ssServset 0
        // goes to RegisterTwoActivity instead, as
        // loginOfAnAccountWithoutServiceProfileOpensStepTwo shows.
        assertEquals("6", pref("ssServset"));
    }

    @Test
    public void smsCodeLoginNeedsTheAgreementAndTheRightCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, StubServer.SEED_PHONE);
        // No code was ever requested, so 000000 can only be wrong. The agreement check comes
        // first: while the box is unticked the toast asks for it, and only after ticking is the
        // code checked.
        type(login, R.id.et_check_code, "000000");
        click(login, R.id.tv_login_1);
        assertTrue(toast("请勾选协议"));
        agree(login);
        click(login, R.id.tv_login_1);
        assertTrue(toast("验证码错误"));
        assertTrue(login.findViewById(R.id.tv_login_1).isEnabled());
        // Neither failure started an activity or saved a token.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(pref("token").isEmpty());
    }

    @Test
    public void passwordLoginOpensTheMainTabs() {
        // The username logs in as well as the phone does, and cont_phone is filled with the
        // account's phone rather than with what was typed.
        PasswordLoginActivity login = passwordLogin("redshirt01", StubServer.SEED_PASSWORD);
        assertEquals(MainTabActivity.class.getName(), nextName(login));
        assertTrue(login.isFinishing());
        assertEquals(StubServer.SEED_PHONE, pref("cont_phone"));
        assertFalse(pref("token").isEmpty());
    }

    @Test
    public void passwordLoginWithAWrongPasswordStays() {
        PasswordLoginActivity login = passwordLogin(StubServer.SEED_PHONE, "654321");
        assertTrue(toast("账号或密码错误"));
        assertTrue(login.findViewById(R.id.tv_login_2).isEnabled());
        assertTrue(pref("token").isEmpty());
    }

    @Test
    public void loginOfAnAccountWithoutServiceProfileOpensStepTwo() {
        // With ssServset 0, the login still stores a token but opens RegisterTwoActivity with flag
        // home instead of the main tabs, and the login button stays enabled.
        server.account(StubServer.SEED_PHONE).put("ssServset", "0");
        PasswordLoginActivity login = passwordLogin(StubServer.SEED_PHONE, StubServer.SEED_PASSWORD);
        Intent next = next(login);
        assertEquals(RegisterTwoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.findViewById(R.id.tv_login_2).isEnabled());
        assertEquals("home", next.getStringExtra("flag"));
        assertFalse(pref("token").isEmpty());
    }

    @Test
    public void agreementPrivacyAndFaqPagesOpen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Span 0 of the agreement text links the settle-in agreement and span 1 the privacy
        // policy, both in WebBaseActivity. The FAQ button opens ExamActivity with a title.
        clickSpan(login, R.id.agreement, 0);
        Intent agreement = next(login);
        assertEquals(WebBaseActivity.class.getName(), agreement.getComponent().getClassName());
        assertPage(agreement, "入驻协议");
        clickSpan(login, R.id.agreement, 1);
        assertPage(next(login), "隐私政策");
        click(login, R.id.tv_question_login1);
        Intent faq = next(login);
        assertEquals(ExamActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals("常见问题", faq.getStringExtra("title"));
        assertPage(faq, "常见问题");

        // The password screen carries the same three links and must reach the same pages.
        PasswordLoginActivity password = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        clickSpan(password, R.id.agreement, 0);
        assertPage(next(password), "入驻协议");
        clickSpan(password, R.id.agreement, 1);
        assertPage(next(password), "隐私政策");
        click(password, R.id.tv_question);
        assertPage(next(password), "常见问题");
    }
}
