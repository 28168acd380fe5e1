/*
 * Robolectric tests for the settings screen: its rows, clearing the cache, and identity (face)
 * verification. A face check succeeds only when RPSDK's audit result and the server's face answer
 * are both set; tearDown clears the audit result so it does not carry over into later tests. The
 * unverified helper marks the account unverified with a chosen number of attempts left, grants the
 * camera permission, and waits for the verify row to appear. The last test leaves the permission
 * ungranted and answers the permission request by calling onRequestPermissionsResult itself.
 */
package com.app.redshirt.activity.mine;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import com.alibaba.security.rp.RPSDK;
import com.app.redshirt.R;
import com.app.redshirt.TestSupport;
import com.app.redshirt.activity.user.MyMessageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static com.app.redshirt.TestSupport.next;
import static com.app.redshirt.TestSupport.nextName;
import static com.app.redshirt.TestSupport.toast;
import static com.app.redshirt.activity.mine.MineScreens.account;
import static com.app.redshirt.activity.mine.MineScreens.click;
import static com.app.redshirt.activity.mine.MineScreens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (SetupActivity): its rows, clearing the cache and identity (face) verification. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
        TestSupport.logIn();
    }

    @After
    public void tearDown() {
        // With the audit result cleared, tests that set none get the failing outcome the
        // attempt-counting tests expect.
        RPSDK.setAuditResult(null);
    }

    /** Settings as the mine tab opens them. */
    private SetupActivity settings() {
        // Goes through the mine tab so the settings screen gets the intent the app would give it.
        MineActivity mine = open(MineActivity.class);
        click(mine, R.id.mine_set);
        return open(SetupActivity.class, next(mine));
    }

    /** Settings of a not yet verified account with the camera allowed, once the verify row is known. */
    private SetupActivity unverified(int attemptsLeft) {
        account().put("servidenauthen", "0");
        account().put("authNum", attemptsLeft);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SetupActivity setup = settings();
        TestSupport.idle(300);
        assertEquals(View.VISIBLE, setup.findViewById(R.id.message_setup).getVisibility());
        return setup;
    }

    @Test
    public void rowsOpenTheirScreens() {
        SetupActivity setup = settings();
        click(setup, R.id.person_message);
        assertEquals(MyMessageActivity.class.getName(), nextName(setup));
        click(setup, R.id.account_security);
        assertEquals(AccountActivity.class.getName(), nextName(setup));
        click(setup, R.id.msg_set);
        assertEquals(MsgSetActivity.class.getName(), nextName(setup));
        click(setup, R.id.about_hbx);
        assertEquals(AboutUsActivity.class.getName(), nextName(setup));
        click(setup, R.id.down_worker);
        assertEquals(ShareWorkerActivity.class.getName(), nextName(setup));
    }

    @Test
    public void clearingTheCacheEmptiesIt() throws Exception {
        SetupActivity setup = settings();
        // A subfolder holding one file, so that a clear which left folders behind would still fail
        // the count below.
        File dir = new File(setup.getCacheDir(), "img");
        assertTrue(dir.mkdirs());
        Files.writeString(new File(dir, "a.jpg").toPath(), "x");
        click(setup, R.id.clear_cache);
        assertTrue(toast("清理完成"));
        // After clearing, the cache directory has no entries at all, the img folder included.
        assertEquals(0, setup.getCacheDir().listFiles().length);
    }

    @Test
    public void aVerifiedAccountHasNoVerifyRow() {
        SetupActivity setup = settings();
        // The seeded account is already verified, so once it has loaded the verify row is hidden.
        assertTrue(TestSupport.waitFor(() -> setup.findViewById(R.id.message_setup).getVisibility() == View.GONE, 5000));
    }

    @Test
    public void aPassedFaceCheckVerifiesTheAccountAndHidesTheRow() {
        RPSDK.setAuditResult(RPSDK.AUDIT.AUDIT_PASS);
        // Both this answer and the audit pass are needed; servidenauthen then becomes "1" on the
        // server and the row hides.
        TestSupport.server().setFaceAnswer(true);
        SetupActivity setup = unverified(3);
        click(setup, R.id.message_setup);
        assertTrue(toast("认证成功！"));
        assertEquals("1", account().getString("servidenauthen"));
        assertTrue(TestSupport.waitFor(() -> setup.findViewById(R.id.message_setup).getVisibility() == View.GONE, 5000));
    }

    @Test
    public void anUnverifiedFaceCheckUsesUpAnAttempt() {
        // No audit result is set, so the check fails: 3 attempts become 2, the toast says 2
        // remain, and the row stays visible.
        SetupActivity setup = unverified(3);
        click(setup, R.id.message_setup);
        assertTrue(toast("认证失败，您还有2次认证机会！"));
        assertEquals("0", account().getString("servidenauthen"));
        assertEquals(2, account().getIntValue("authNum"));
        assertEquals(View.VISIBLE, setup.findViewById(R.id.message_setup).getVisibility());
    }

    @Test
    public void theLastFailedAttemptLocksVerification() {
        // With 1 attempt left, the failure locks verification; the next click only reports that no
        // attempts are left.
        SetupActivity setup = unverified(1);
        click(setup, R.id.message_setup);
        assertTrue(toast("认证失败，您的账号已被锁定，24小时内无法再进行身份认证！"));
        click(setup, R.id.message_setup);
        assertTrue(toast("认证次数已用完，请24小时后再试"));
    }

    @Test
    public void theCheckWaitsForTheCameraPermission() {
        // The camera is not granted here, so the click asks for it with request code 95 instead of
        // starting the check.
        account().put("servidenauthen", "0");
        SetupActivity setup = settings();
        click(setup, R.id.message_setup);
        assertEquals(95, shadowOf(setup).getLastRequestedPermission().requestCode);
        // Denial shows the permission toast and uses no attempt, which the unchanged authNum of 3
        // proves.
        setup.onRequestPermissionsResult(95, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(toast("你拒绝了权限，该功能不可用,可在应用设置里授权拍照哦"));
        assertEquals(3, account().getIntValue("authNum"));
        // A later grant runs the check, which fails without an audit result and leaves 2 attempts.
        setup.onRequestPermissionsResult(95, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(toast("认证失败，您还有2次认证机会！"));
        assertFalse(setup.isFinishing());
    }
}
