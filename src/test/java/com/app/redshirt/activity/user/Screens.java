/*
 * Static helpers that the account tests call to work the screens: type text, tap views, choose in
 * dialogs and wait for the stub server. type sets text straight into an EditText, and click
 * asserts that TestSupport.click reported the tap as done. select and clickInDialog first run the
 * main looper's pending work and then act on ShadowDialog.getLatestDialog(), so they must come
 * right after the tap that opens the dialog. sms and typeCaptcha poll the server for up to 5 s,
 * because its values appear only when the screen's request arrives.
 */
package com.app.redshirt.activity.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.redshirt.R;
import com.app.redshirt.TestSupport;
import com.app.redshirt.utils.SharedPreferencesUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What the account-job tests do on the screens: type, tap, pick in dialogs, and wait for the answer. */
public final class Screens {

    private Screens() {
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }


    /** Taps a view; xUtils drops an @Event click that comes within 300 ms of the one before, as a user's double tap. */
    public static void click(Activity a, int id) {
        // Fails the test at once if TestSupport.click reports the tap as not done, rather than
        // letting a later assertion fail further away.
        assertTrue(TestSupport.click(a.findViewById(id)));
    }

    public static void agree(Activity a) {
        ((CheckBox) a.findViewById(R.id.radio)).setChecked(true);
    }

    public static String pref(String key) {
        // Reads the value stored under key in the app's shared preferences, as the screens left
        // it.
        return SharedPreferencesUtils.getSharedPreferences(key, RuntimeEnvironment.getApplication());
    }

    /** Waits for the SMS code the server sent to the phone. */
    public static String sms(StubServer server, String phone) {
        // Polls because the code is made only when the get-code request reaches the server; the
        // last code is returned, so a second request replaces the first.
        assertTrue(TestSupport.waitFor(() -> server.lastSmsCode(phone) != null, 5000));
        return server.lastSmsCode(phone);
    }

    /** Enters the picture code once the screen has loaded its captcha from the server. */
    public static void typeCaptcha(Activity a, StubServer server) {
        assertTrue(TestSupport.waitFor(() -> server.lastCaptcha() != null, 5000));
        // Runs after the screen's captcha request has reached the server, then types the captcha
        // that the server last issued.
        type(a, R.id.image_code, server.lastCaptcha());
    }

    /** The page a web screen would load answers from the server with its title. */
    public static void assertPage(Intent web, String title) throws Exception {
        // Opens the web_url extra over a real HTTP connection; the check fails unless the status
        // is 200 and the UTF-8 body contains the title.
        HttpURLConnection c = (HttpURLConnection) new URL(web.getStringExtra("web_url")).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(title));
        }
    }

    /** Taps the n-th link (ClickableSpan) of a text. */
    public static void clickSpan(Activity a, int id, int n) {
        TextView text = a.findViewById(id);
        Spanned s = (Spanned) text.getText();
        // n indexes the array that getSpans returns; a text with fewer links throws
        // ArrayIndexOutOfBoundsException.
        s.getSpans(0, s.length(), ClickableSpan.class)[n].onClick(text);
    }

    /** In the open select dialog (CustomProgressDialog.getSelectDialog): taps the rows, then 确定 if multi-select. */
    public static void select(boolean multi, int... rows) {
        // Runs pending main-looper work so the dialog opened by the last tap exists before it is
        // looked up.
        TestSupport.idle(0);
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = d.findViewById(R.id.select_dialog_listview);
        for (int row : rows) {
            // Each row index is passed as both position and id, with no row view.
            list.performItemClick(null, row, row);
        }
        // Only multi-select dialogs get the confirm tap; for single-select, the row taps are all
        // that is done.
        if (multi) {
            d.findViewById(R.id.select_confirm).performClick();
        }
    }

    /** Taps the view showing this text in the latest dialog (e.g. the option picker's 确定). */
    public static void clickInDialog(String text) {
        TestSupport.idle(0);
        // Searches the whole window of the latest dialog, so buttons and option pickers without an
        // id can still be found.
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertTrue("no " + text, v != null && v.performClick());
    }

    private static View find(View v, String text) {
        // Depth-first in child order, and the first match wins; contentEquals lets styled texts
        // match plain strings.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
