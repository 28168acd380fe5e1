/*
 * Checks which screen SplashActivity opens. With no saved token it opens PasswordLoginActivity.
 * With a token from a freshly seeded stub server it opens MainTabActivity, which is still open
 * after half a second of looper time. launch asserts that the splash finishes itself and returns
 * the intent it started.
 */
package com.app.redshirt;

import android.content.Intent;

import com.app.redshirt.activity.common.MainTabActivity;
import com.app.redshirt.activity.user.PasswordLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Intent launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.app.redshirt");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertTrue(splash.isFinishing());
        // The intent is read straight after setup with no looper time, so the splash has to start
        // its next screen during setup.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withoutTokenTheLauncherOpensLogin() {
        // No logIn runs here, so no token is saved and the login screen is expected.
        assertEquals(PasswordLoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void withSavedTokenTheLauncherOpensTheMainTabs() {
        // freshServer runs before logIn so the token is issued by a server with newly seeded
        // state.
        TestSupport.freshServer();
        TestSupport.logIn();
        Intent next = launch();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        TestSupport.idle(500);
        assertTrue(!main.isFinishing());
    }
}
