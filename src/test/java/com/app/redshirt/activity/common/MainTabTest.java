/*
 * Each test starts from a fresh stub server with the seeded account logged in and the update flag
 * cleared. It then builds MainTabActivity, waits until the flag shows the update check has
 * finished, and reads the screen that check started from the application's started-activity queue.
 * The tests cover tab switching and its restore after a restart, an update offer that downloads a
 * package and ends with a failure toast, the forced-update layout, and a notice shown once and
 * then remembered in the preferences.
 */
package com.app.redshirt.activity.common;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.TestSupport;
import com.app.redshirt.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main tabs, and the update / notice check they run on start (UpdateService, NoticeActivity, UpdateActivity). */
@RunWith(RobolectricTestRunner.class)
public class MainTabTest {

    /**
     * Started screens are read from this application's shadow rather than from the activity's.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.freshServer();
        TestSupport.logIn();
        // A new process: no check has run yet.
        ApiUrls.updateChecked = false;
    }

    /** Starts the tabs, waits for the update check and returns the screen it opened, or null. */
    private Intent startAndCheck(ActivityController<MainTabActivity> main) {
        // setup runs create, start and resume, which begin the check.
        main.setup();
        // The flag is set once the service has the server's answer, just before it opens a screen.
        assertTrue(TestSupport.waitFor(() -> ApiUrls.updateChecked, 5000));
        // Null when the check opened no screen, which the notice test relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void tabsSwitchAndTheChosenTabIsRestoredOnResume() {
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class);
        startAndCheck(controller);
        MainTabActivity main = controller.get();
        // Fresh preferences start on tab 0.
        assertEquals(0, main.getTabHost().getCurrentTab());

        main.findViewById(R.id.rl_mine).performClick();
        assertEquals(3, main.getTabHost().getCurrentTab());
        // The chosen tab is saved as a string under currentPageKey, and resume reads it from
        // there.
        assertEquals("3", SharedPreferencesUtils.getSharedPreferences(ApiUrls.currentPageKey, main));
        assertEquals(main.getResources().getColor(R.color.red_color), ((TextView) main.findViewById(R.id.textView4)).getCurrentTextColor());

        main.findViewById(R.id.rl_order).performClick();
        // Going through restart to resume runs the restore path. Tab 1, with textView2 in
        // red_color, shows that the saved index was applied.
        controller.pause().stop().restart().start().resume();
        assertEquals(1, main.getTabHost().getCurrentTab());
        assertEquals(main.getResources().getColor(R.color.red_color), ((TextView) main.findViewById(R.id.textView2)).getCurrentTextColor());
    }

    @Test
    public void aNewerVersionOpensTheUpdateScreenWhichDownloadsThePackage() {
        // A server versionCode of 99, newer than the installed version, makes the check open
        // UpdateActivity with renew 0, the layout that is not forced.
        TestSupport.server().appUpdate().put("versionCode", 99);
        Intent next = startAndCheck(Robolectric.buildActivity(MainTabActivity.class));
        assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("renew"));

        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, next).setup().get();
        assertTrue(update.findViewById(R.id.update_ll1).isShown());
        update.findViewById(R.id.update_confirm_btn).performClick();
        // The download is expected under this name in the external Download directory. Its nonzero
        // length shows it was written even though installing it then fails.
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/sampleapp.apk");
        // The screen finishes once the download has been handled.
        assertTrue(TestSupport.waitFor(update::isFinishing, 5000));
        assertTrue(apk.length() > 0);
        // The stand-in package is not signed with the app's key, so the signature check refuses it.
        assertEquals("下载未成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aForcedUpdateOffersOnlyTheUpdateButton() {
        // renew 1 selects the forced layout. No button is pressed here, so the url is never
        // fetched.
        Intent intent = new Intent(app, UpdateActivity.class).putExtra("desc", "必须更新").putExtra("url", "x").putExtra("renew", "1");
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        // The forced layout shows update_ll2 and hides update_ll1.
        assertTrue(update.findViewById(R.id.update_ll2).isShown());
        assertTrue(!update.findViewById(R.id.update_ll1).isShown());
        assertEquals("必须更新", ((TextView) update.findViewById(R.id.update_desc_tv)).getText().toString());
    }

    @Test
    public void aNewNoticeIsShownOnceAndClosesWithItsButton() {
        JSONObject vo = TestSupport.server().appUpdate().getJSONObject("appUpdateVO");
        vo.put("msgTitle", "春节服务安排");
        // The two parts separated by ## become two rows of the notice list, as the count of 2
        // below checks.
        vo.put("msgContent", "2月1日起暂停派单##2月8日恢复");
        Intent next = startAndCheck(Robolectric.buildActivity(MainTabActivity.class));
        assertEquals(NoticeActivity.class.getName(), next.getComponent().getClassName());

        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, next).setup().get();
        assertEquals("春节服务安排", ((TextView) notice.findViewById(R.id.tv_notice_title)).getText().toString());
        assertEquals(2, ((ListView) notice.findViewById(R.id.lv_notice_content)).getAdapter().getCount());
        notice.findViewById(R.id.bt_notice_btn).performClick();
        assertTrue(notice.isFinishing());

        // The same title again (a new process) opens nothing.
        ApiUrls.updateChecked = false;
        // Clearing the flag lets a second check run. Null shows that the stored matching title
        // keeps the notice from opening again.
        assertNull(startAndCheck(Robolectric.buildActivity(MainTabActivity.class)));
        assertEquals("春节服务安排", app.getSharedPreferences("hongbeixin_config", Context.MODE_PRIVATE).getString("hbx_notice_msg", ""));
    }
}
