/*
 * Robolectric tests for the pages behind the settings rows: notification switches, the about page
 * with its update check, and the worker-app page. Most pages are opened with the intent the
 * settings row starts, using fromSettings. The notification switches are checked against the
 * server's msgSet object, while the voice switch is checked against local preferences. The update
 * check is driven by changing the server's appUpdate record between two clicks.
 */
package com.app.redshirt.activity.mine;

import android.content.Intent;
import android.widget.Switch;

import com.app.redshirt.R;
import com.app.redshirt.TestSupport;
import com.app.redshirt.activity.common.WebBaseActivity;
import com.app.redshirt.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.app.redshirt.TestSupport.next;
import static com.app.redshirt.TestSupport.text;
import static com.app.redshirt.TestSupport.toast;
import static com.app.redshirt.activity.mine.MineScreens.account;
import static com.app.redshirt.activity.mine.MineScreens.click;
import static com.app.redshirt.activity.mine.MineScreens.dialogWith;
import static com.app.redshirt.activity.mine.MineScreens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The pages behind the settings rows: notification settings (MsgSetActivity), about and the update check (AboutUsActivity), the worker-app page (ShareWorkerActivity). */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
        TestSupport.logIn();
    }

    /** The page a settings row opens. */
    private static Intent fromSettings(int row) {
        SetupActivity setup = open(SetupActivity.class);
        click(setup, row);
        return next(setup);
    }

    private static String pref(String key) {
        return SharedPreferencesUtils.getSharedPreferences(key, RuntimeEnvironment.getApplication());
    }

    @Test
    public void notificationSwitchesFollowAndSetTheServer() {
        // newOrderNotice is turned off on the server before the page opens, so the two switches
        // must start in different states.
        account().getJSONObject("msgSet").put("newOrderNotice", false);
        MsgSetActivity set = open(MsgSetActivity.class, fromSettings(R.id.msg_set));
        Switch newOrders = set.findViewById(R.id.switch1);
        Switch service = set.findViewById(R.id.switch2);
        // Waiting until the service switch is checked shows that the load has arrived, so the
        // unchecked newOrders below reflects the server and not just the switch's default.
        assertTrue(TestSupport.waitFor(service::isChecked, 5000));
        assertFalse(newOrders.isChecked());
        newOrders.setChecked(true);
        // Toggling a switch sends the change to the server; it is awaited there, not just read off
        // the switch.
        assertTrue(TestSupport.waitFor(() -> account().getJSONObject("msgSet").getBooleanValue("newOrderNotice"), 5000));
        service.setChecked(false);
        assertTrue(TestSupport.waitFor(() -> !account().getJSONObject("msgSet").getBooleanValue("serviceNotice"), 5000));
        // Turning the service switch off must leave the earlier newOrderNotice change in place.
        assertTrue(account().getJSONObject("msgSet").getBooleanValue("newOrderNotice"));
    }

    @Test
    public void theVoiceSwitchIsKeptOnThePhone() {
        MsgSetActivity set = open(MsgSetActivity.class, fromSettings(R.id.msg_set));
        Switch voice = set.findViewById(R.id.switch3);
        voice.setChecked(true);
        // The voice switch writes "1" or "0" to preferences at once, so no waiting is needed.
        assertEquals("1", pref("voice_reminder"));
        voice.setChecked(false);
        assertEquals("0", pref("voice_reminder"));
        voice.setChecked(true);
        // A newly opened page reads the saved value back, so its switch starts checked.
        assertTrue(open(MsgSetActivity.class).<Switch>findViewById(R.id.switch3).isChecked());
    }

    @Test
    public void theUpdateCheckSaysLatestUntilTheServerHasANewerVersion() {
        AboutUsActivity about = open(AboutUsActivity.class, fromSettings(R.id.about_hbx));
        assertEquals("1.0", text(about, R.id.version));
        click(about, R.id.rl_layout_1);
        assertTrue(toast("当前app版本已是最新版本，无需更新"));
        // Raising the server's versionCode to 2 makes the second check offer an update instead of
        // saying the app is current.
        TestSupport.server().appUpdate().put("versionCode", 2);
        click(about, R.id.rl_layout_1);
        assertNotNull(dialogWith("App版本已更新，请到应用宝下载最新版本App"));
    }

    @Test
    public void aboutOpensThePrivacyAndServiceTexts() {
        // Opened directly, since only its rows are under test.
        AboutUsActivity about = open(AboutUsActivity.class);
        click(about, R.id.rl_layout_2);
        Intent privacy = next(about);
        assertEquals(WebBaseActivity.class.getName(), privacy.getComponent().getClassName());
        // The privacy and service rows both open WebBaseActivity, differing only in the URL path.
        assertTrue(privacy.getStringExtra("web_url").endsWith("app/privacy"));
        click(about, R.id.rl_layout_3);
        assertTrue(next(about).getStringExtra("web_url").endsWith("app/service"));
    }

    @Test
    public void theWorkerAppPageGoesBack() {
        ShareWorkerActivity page = open(ShareWorkerActivity.class, fromSettings(R.id.down_worker));
        assertEquals("红背心工人版", text(page, R.id.title));
        click(page, R.id.back_left);
        assertTrue(page.isFinishing());
    }
}
