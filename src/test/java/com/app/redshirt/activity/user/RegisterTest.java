/*
 * Drives registration screen by screen under Robolectric against a stub server that is rebuilt for
 * every test, then checks both the account the server stores and the screen each step starts.
 * stepOne fills step one in the order the screen needs: the captcha must be loaded before the code
 * is requested, and the SMS code exists only after the get-code tap reaches the server.
 * fillStepTwo then picks rows in the step-two dialogs. Each later screen is built from the Intent
 * the previous one started, so its extras arrive just as the app passed them.
 */
package com.app.redshirt.activity.user;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.R;
import com.app.redshirt.TestSupport;
import com.app.redshirt.activity.common.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xutils.common.util.MD5;

import stubserver.StubServer;

import static com.app.redshirt.TestSupport.next;
import static com.app.redshirt.TestSupport.nextName;
import static com.app.redshirt.TestSupport.toast;
import static com.app.redshirt.activity.user.Screens.click;
import static com.app.redshirt.activity.user.Screens.clickInDialog;
import static com.app.redshirt.activity.user.Screens.pref;
import static com.app.redshirt.activity.user.Screens.select;
import static com.app.redshirt.activity.user.Screens.sms;
import static com.app.redshirt.activity.user.Screens.type;
import static com.app.redshirt.activity.user.Screens.typeCaptcha;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** RegisterActivity (step 1), RegisterTwoActivity (step 2, the service profile) and RegisterSuccessActivity. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * The tests expect server.account(PHONE) to be null until step one succeeds, so this number
     * must not be one of the stub server's seeded accounts.
     */
    private static final String PHONE = "13900000001";

    private StubServer server;

    @Before
    public void setUp() {
        // A new server per test, so accounts, captchas and SMS codes from one test never reach
        // another; stepOne's helpers read captcha and code from this field.
        server = TestSupport.freshServer();
    }

    /** Step 1 up to the submit tap, with the code the server sent to phone. */
    private RegisterActivity stepOne(String phone, String password, String confirm) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.et_phone, phone);
        // The captcha has to be typed before the get-code tap, and the SMS code can only be read
        // after that tap, so these three calls cannot be reordered.
        typeCaptcha(register, server);
        click(register, R.id.tv_get_code);
        type(register, R.id.et_check_code, sms(server, phone));
        type(register, R.id.et_password, password);
        type(register, R.id.et_password_confirm, confirm);
        click(register, R.id.tv_register_1);
        return register;
    }

    /** Step 2 filled in: contact, first class, first type, first province/city/district, first district covered. */
    private void fillStepTwo(RegisterTwoActivity two) {
        type(two, R.id.et_contacts, "李师傅");
        click(two, R.id.spinner_class);
        // select(true, row) taps the row and then the dialog's confirm; the row indexes here fix
        // the class, type and coverage values that registerInTwoStepsAndSeeTheSuccessPage asserts.
        select(true, 0);
        click(two, R.id.spinner_type);
        select(true, 1);
        click(two, R.id.spinner_address);
        // The address picker is confirmed without moving it, so the values it starts on become
        // operaAddress.
        clickInDialog("确定");
        click(two, R.id.spinner_address_more);
        select(true, 2);
    }

    @Test
    public void registerInTwoStepsAndSeeTheSuccessPage() {
        RegisterActivity register = stepOne(PHONE, "abc123", "abc123");
        // next returns the Intent that step one started, which is then used to build step two.
        Intent stepTwo = next(register);
        assertEquals(RegisterTwoActivity.class.getName(), stepTwo.getComponent().getClassName());
        assertTrue(register.isFinishing());
        // The same JSONObject is asserted again after step two, so the test relies on the server
        // changing this record in place rather than replacing it.
        JSONObject account = server.account(PHONE);
        // The server keeps the MD5 of the typed password, not the text itself.
        assertEquals(MD5.md5("abc123"), account.getString("password"));
        assertEquals("0", account.getString("ssServset"));

        RegisterTwoActivity two = Robolectric.buildActivity(RegisterTwoActivity.class, stepTwo).setup().get();
        fillStepTwo(two);
        click(two, R.id.tv_register_2);
        Intent success = next(two);
        assertEquals(RegisterSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("6", account.getString("ssServset"));
        assertEquals("家具", account.getString("spServclass"));
        assertEquals("安装", account.getString("spServtype"));
        assertEquals("北京市 北京市 东城区", account.getString("operaAddress"));
        assertEquals("朝阳区", account.getString("spCoverRegion"));
        assertEquals("李师傅", account.getString("contacts"));
        // Step two also writes to local preferences, and the success page is checked only after
        // these are in place.
        assertEquals("6", pref("ssServset"));
        assertEquals("北京市", pref("city"));

        RegisterSuccessActivity done = Robolectric.buildActivity(RegisterSuccessActivity.class, success).setup().get();
        click(done, R.id.go_order);
        assertEquals(MainTabActivity.class.getName(), nextName(done));
    }

    @Test
    public void stepOneChecksThePasswordsAndTheFreePhone() {
        // A confirm that differs by one character must stop step one before any account is
        // created.
        RegisterActivity register = stepOne(PHONE, "abc123", "abc124");
        assertTrue(toast("确认密码错误"));
        assertNull(server.account(PHONE));

        RegisterActivity taken = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // A phone that is already registered is refused at the get-code tap, and the button stays
        // enabled instead of locking.
        type(taken, R.id.et_phone, StubServer.SEED_PHONE);
        typeCaptcha(taken, server);
        click(taken, R.id.tv_get_code);
        assertTrue(toast("该手机号已注册"));
        assertTrue(taken.findViewById(R.id.tv_get_code).isEnabled());
    }

    @Test
    public void stepTwoFromLoginOpensTheMainTabs() {
        // Puts the seeded account back to its step-one value so the test can check the value that
        // step two writes.
        server.account(StubServer.SEED_PHONE).put("ssServset", "0");
        TestSupport.logIn();
        RegisterTwoActivity two = Robolectric.buildActivity(RegisterTwoActivity.class,
                new Intent().putExtra("flag", "home")).setup().get();
        fillStepTwo(two);
        click(two, R.id.tv_register_2);
        assertEquals(MainTabActivity.class.getName(), nextName(two));
        assertTrue(toast("设置成功"));
        assertEquals("6", server.account(StubServer.SEED_PHONE).getString("ssServset"));
    }

    @Test
    public void stepTwoNeedsTheServiceArea() {
        // No service area is picked; the submit button must stay enabled so the user can pick one
        // and try again.
        TestSupport.logIn();
        RegisterTwoActivity two = Robolectric.buildActivity(RegisterTwoActivity.class).setup().get();
        type(two, R.id.et_contacts, "李师傅");
        click(two, R.id.spinner_class);
        select(true, 0);
        click(two, R.id.spinner_type);
        select(true, 0);
        click(two, R.id.tv_register_2);
        assertTrue(toast("请选择服务地区"));
        assertTrue(two.findViewById(R.id.tv_register_2).isEnabled());
    }
}
