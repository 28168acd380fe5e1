/*
 * Static helpers shared by the mine-area tests. open builds an activity through Robolectric's
 * setup, so it has been created, started and resumed. account and serverList read the stub
 * server's live state directly, and values a test puts into them before opening a screen are what
 * that screen then loads. shows and dialogWith poll for up to 5 seconds through
 * TestSupport.waitFor, because answers arrive asynchronously.
 */
package com.app.redshirt.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;

/** What the mine-area tests do on the screens: open, type, tap, and wait for the answer. */
public final class MineScreens {

    private MineScreens() {
    }

    public static <T extends Activity> T open(Class<T> cls) {
        // An empty intent is used when the test has no intent from an earlier screen.
        return open(cls, new Intent());
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The seeded account's live record on the server. */
    public static JSONObject account() {
        // Returns the record the server answers from, so changes made with put take effect for
        // screens opened afterwards.
        return TestSupport.server().account(StubServer.SEED_PHONE);
    }

    /** A list the server keeps (a field of its State, e.g. "feedback", "workers"). */
    @SuppressWarnings("unchecked")
    public static List<JSONObject> serverList(String name) {
        // The list is read by reflection from the field of State with the given name. A wrong name
        // raises an AssertionError, which fails the test instead of forcing callers to handle a
        // checked exception.
        try {
            Field f = State.class.getDeclaredField(name);
            f.setAccessible(true);
            return (List<JSONObject>) f.get(TestSupport.server().state());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        // The click must report true; a view that does not take the click fails the test here
        // rather than at a later check.
        assertTrue(TestSupport.click(a.findViewById(id)));
    }

    /** Waits until the view shows this text. */
    public static boolean shows(Activity a, int id, String text) {
        // Returns false if the text has not appeared within 5000 ms; callers wrap it in
        // assertTrue.
        return TestSupport.waitFor(() -> text.equals(TestSupport.text(a, id)), 5000);
    }

    /** Waits for a shown dialog holding a view with this text. */
    public static Dialog dialogWith(String text) {
        // A one-element array lets the lambda hand out the dialog it found, since a lambda cannot
        // assign a local variable.
        Dialog[] d = new Dialog[1];
        TestSupport.waitFor(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing()
                && find(d[0].getWindow().getDecorView(), text) != null, 5000);
        // Checks again after the wait, so a timeout, or a dialog that has since closed or changed,
        // gives null instead of a stale dialog.
        return d[0] != null && d[0].isShowing() && find(d[0].getWindow().getDecorView(), text) != null ? d[0] : null;
    }

    /**
     * Searches depth-first and returns the first TextView whose text contains the string. Buttons
     * and EditTexts are TextViews too, so their text matches as well.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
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
