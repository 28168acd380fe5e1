/*
 * Checks, under Robolectric, the shared helpers the screens use: date formatting and parsing,
 * string and list splitting, the payment auth result parser, the preferences that hold the login,
 * the base activity's token and network checks, the login redirect, and the host swap for API
 * URLs. Most tests first call saveToken, which writes a UserInfo into preferences, and only then
 * read preferences or build an activity, because the code under test reads the login at that
 * point. The server test changes a JVM-wide system property and puts the old value back in a
 * finally block, so later tests see it unchanged.
 */
package com.app.redshirt.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.app.redshirt.ApiUrls;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.activity.base.LoginRedirectActivity;
import com.app.redshirt.activity.user.PasswordLoginActivity;
import com.app.redshirt.model.common.MyTime;
import com.app.redshirt.model.user.UserInfo;
import com.app.redshirt.pay.AuthResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules of the core support classes that the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /** A logged-in screen with no layout of its own. */
    public static class PlainActivity extends BaseActivity {
        /**
         * Exposes the inherited token field so the test can read what BaseActivity loaded from
         * preferences while the activity was set up.
         */
        String token() {
            return token;
        }
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Stores a login through the same call the app uses for a shop's info; the city goes in too,
     * so the test can show that each field lands under its own key.
     */
    private static void saveToken(String token) {
        UserInfo userInfo = new UserInfo();
        userInfo.setToken(token);
        userInfo.setCity("上海");
        SharedPreferencesUtils.saveShopInfoToLocal(app(), userInfo);
    }

    @Test
    public void datesUseTheServerAndPickerFormats() {
        // With no argument, getDay gives today in year-month-day form; the overload with a string
        // takes the day of month from either a full timestamp or a bare date, and the leading zero
        // of a day such as 05 is dropped to give 5.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()), DateUtils.getDay());
        assertTrue(DateUtils.getCurr().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertEquals(5, DateUtils.getDay("2024-03-05 00:00:00"));
        assertEquals(21, DateUtils.getDay("2024-11-21"));
        // getMonth turns the picker's Chinese year-month label into the dash form, while
        // getCNMonth builds that label for the current month with a zero-padded month.
        assertEquals("2024-03", DateUtils.getMonth("2024年03月"));
        assertEquals(String.format("%d年%02d月", DateUtils.getYear(), DateUtils.getMonth()), DateUtils.getCNMonth());
        assertEquals(DateUtils.getCNMonth(), CommonUtil.getMonth());
        // A timestamp 45 minutes and 5 seconds in the past must give 45, so the leftover seconds
        // are dropped; the extra 5 s keeps the value away from the minute boundary.
        String before = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                .format(new Date(System.currentTimeMillis() - 45 * 60 * 1000 - 5000));
        assertEquals(45, DateUtils.getDifference(before));

        // The appointment wheel's day compares equal to today's date.
        Calendar today = Calendar.getInstance();
        // Calendar months start at 0, so one is added to match the month shown in getDay()'s text;
        // toString is expected to print the time label, not the date.
        MyTime myTime = new MyTime();
        myTime.setYear(today.get(Calendar.YEAR));
        myTime.setMonth(today.get(Calendar.MONTH) + 1);
        myTime.setDay(today.get(Calendar.DAY_OF_MONTH));
        myTime.setTime("今天");
        assertEquals(DateUtils.getDay(), myTime.getDate());
        assertEquals("今天", myTime.toString());
    }

    @Test
    public void stringsAndListsAreParsed() {
        assertTrue(StringUtils.isEmpty(null));
        assertTrue(StringUtils.isEmpty(""));
        assertFalse(StringUtils.isEmpty(" "));
        assertTrue(StringUtils.isBlank(" \t"));
        assertTrue(StringUtils.isNotEmpty("a"));

        // StringToList must return a growable ArrayList rather than a fixed-size view, and a
        // string with no comma gives a one-element list.
        assertTrue(CommonUtil.StringToList("a.jpg,b.jpg") instanceof ArrayList);
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), CommonUtil.StringToList("a.jpg,b.jpg"));
        assertEquals(Arrays.asList("one"), CommonUtil.StringToList("one"));

        // The raw map has the shape the payment SDK returns, a status plus a result string of
        // ampersand-separated key="value" pairs; AuthResult must strip the quotes from each value
        // it exposes.
        Map<String, String> raw = new HashMap<>();
        raw.put("resultStatus", "9000");
        raw.put("result", "success=\"true\"&auth_code=\"A1\"&result_code=\"200\"");
        AuthResult authResult = new AuthResult(raw, true);
        assertEquals("200", authResult.getResultCode());
        assertEquals("A1", authResult.getAuthCode());
    }

    @Test
    public void logoutRemovesTheLoginButKeepsSettings() {
        saveToken("T1");
        // The voice setting is saved next to the login so the test can show that logout removes
        // only the login keys.
        SharedPreferencesUtils.setSharedPreferences("voice_reminder", "1", app());
        assertEquals("T1", SharedPreferencesUtils.getSharedPreferences("token", app()));
        assertEquals("上海", SharedPreferencesUtils.getSharedPreferences("city", app()));

        SharedPreferencesUtils.logout(app());
        assertTrue(StringUtils.isEmpty(SharedPreferencesUtils.getSharedPreferences("token", app())));
        assertEquals("1", SharedPreferencesUtils.getSharedPreferences("voice_reminder", app()));
    }

    @Test
    public void baseActivityReadsTheTokenAndNetwork() {
        // The token must be saved before the activity is built, because BaseActivity is expected
        // to read it during setup.
        saveToken("T2");
        PlainActivity activity = Robolectric.buildActivity(PlainActivity.class).setup().get();
        assertEquals("T2", activity.token());
        assertTrue(activity.isNetworkConnected(activity));

        // Clearing the active network info makes isNetworkConnected report false for the same
        // activity.
        ConnectivityManager connectivityManager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        assertFalse(activity.isNetworkConnected(activity));
    }

    @Test
    public void loginRedirectScreensGoToPasswordLoginOnlyWithoutToken() {
        // With no token saved, building the redirect screen starts the password login screen;
        // after a token is saved, a new redirect screen starts nothing.
        Activity redirect = Robolectric.buildActivity(LoginRedirectActivity.class).setup().get();
        assertEquals(PasswordLoginActivity.class.getName(),
                shadowOf(redirect).getNextStartedActivity().getComponent().getClassName());

        saveToken("T3");
        redirect = Robolectric.buildActivity(LoginRedirectActivity.class).setup().get();
        assertNull(shadowOf(redirect).getNextStartedActivity());
    }

    @Test
    public void serverSettingReplacesTheHosts() {
        // The property is process-wide, so its prior value is kept here and restored in finally,
        // whether it was set or absent.
        String saved = System.getProperty("redshirt.server");
        try {
            System.clearProperty("redshirt.server");
            // Without the property, a URL passes through unchanged; with it, the scheme and host
            // of any URL, including the WeChat API, are replaced by the property's value and the
            // path is kept.
            assertEquals("https://www.service-host.example/app/api/x", ApiUrls.server("https://www.service-host.example/app/api/x"));
            System.setProperty("redshirt.server", "http://127.0.0.1:8080/");
            assertEquals("http://127.0.0.1:8080/app/api/x", ApiUrls.server("https://www.service-host.example/app/api/x"));
            assertEquals("http://127.0.0.1:8080/sns/oauth2/access_token",
                    ApiUrls.server("https://api.weixin.qq.com/sns/oauth2/access_token"));
        } finally {
            if (saved == null) {
                System.clearProperty("redshirt.server");
            } else {
                System.setProperty("redshirt.server", saved);
            }
        }
    }
}
