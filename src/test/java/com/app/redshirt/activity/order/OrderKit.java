/*
 * Static helpers that the order-screen tests share. intent and open build an activity from string
 * extras and run it through Robolectric's setup. click asserts the view handled the click and then
 * calls TestSupport.idle, and until and toast poll a condition through TestSupport.waitFor. next
 * and target read the intents a screen started. order returns the live server record, so changes
 * to it alter what a screen loads next. The remaining helpers drive the select dialog, image
 * grids, the photo-source popup and the camera result.
 */
package com.app.redshirt.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers the order-screen tests share: opening screens as their callers do, clicking, waiting. */
final class OrderKit {

    private OrderKit() {
    }

    /** An intent for the screen with string extras given as name, value pairs. */
    static Intent intent(Class<? extends Activity> cls, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        return i;
    }

    static <T extends Activity> T open(Class<T> cls, String... extras) {
        return open(cls, intent(cls, extras));
    }

    static <T extends Activity> T open(Class<T> cls, Intent i) {
        // setup() runs the activity's lifecycle through to visible, so its first load has already
        // been started when open returns.
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Runs the looper until the condition holds; fails the test after 5 s. */
    static void until(String what, BooleanSupplier done) {
        // The limit is 5000 ms; on timeout the assertion names what was awaited.
        assertTrue("timed out waiting for " + what, TestSupport.waitFor(done, 5000));
    }

    static String text(View root, int id) {
        // The view must be a TextView, otherwise the cast fails; String.valueOf turns its
        // CharSequence into a String.
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    static void click(View v) {
        // This fails the test when the view didn't handle the click.
        assertTrue(TestSupport.click(v));
        TestSupport.idle(0);
    }

    /** Waits for the toast with this text. */
    static void toast(String expected) {
        // Only the latest toast is compared, so a later toast hides an earlier match.
        until("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    static Intent next(Activity a) {
        // Each call removes the intent it returns, and returns null once none are queued.
        return shadowOf(a).getNextStartedActivity();
    }

    static String target(Intent i) {
        // An explicit intent yields its class name, and an implicit one such as a call or a
        // permission request yields its action.
        return i == null ? null : i.getComponent() == null ? i.getAction() : i.getComponent().getClassName();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The live server record of an order. */
    static JSONObject order(String ordNo) {
        // This is the server's own object, not a copy, so puts here change what the next request
        // returns.
        return TestSupport.server().order(ordNo);
    }

    /** Picks the item with this text in the app's select dialog (CustomProgressDialog.getSelectDialog). */
    static void choose(String item) {
        Dialog d = latestDialog();
        android.widget.ListView list = d.findViewById(com.app.redshirt.R.id.select_dialog_listview);
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            // Rows are built fresh from the adapter with no recycled view, and the first row whose
            // text matches is clicked, with its position also used as the id.
            View row = list.getAdapter().getView(p, null, list);
            if (containsText(row, item)) {
                list.performItemClick(row, p, p);
                return;
            }
        }
        // A missing item fails the test instead of clicking nothing.
        throw new AssertionError("no item " + item);
    }

    static boolean containsText(View v, String s) {
        // Depth-first search over the view tree, matching the whole text exactly.
        if (v instanceof TextView && s.equals(String.valueOf(((TextView) v).getText()))) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                if (containsText(((ViewGroup) v).getChildAt(k), s)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps a tile of an image grid. */
    static void tapTile(android.widget.GridView grid, int position) {
        // The tile is built fresh from the adapter, then clicked, then the looper is idled as
        // click does.
        View tile = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(tile, position, position);
        TestSupport.idle(0);
    }

    /** Clicks an entry (tv_camera, tv_photo) of the photo source popup (UploadImagePOP) on show. */
    static void photoSource(int id) {
        android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Asserting the popup is showing makes a missing popup fail before its entry is clicked.
        assertTrue(pop.isShowing());
        click(pop.getContentView().findViewById(id));
    }


    /**
     * Answers the camera app the screen started (CapturePhoto): writes the photo to the file it
     * created for it (still empty) and returns RESULT_OK.
     */
    static void takePhoto(Activity a) throws IOException {
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        org.junit.Assert.assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File shot = null;
        // The screen created the target file empty, so the last zero-length file in the pictures
        // directory's listing is taken as the camera's target.
        for (File f : a.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles()) {
            if (f.length() == 0) {
                shot = f;
            }
        }
        picture(shot);
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** Writes a small picture file, as a camera app or the gallery would leave it. */
    static File picture(File file) throws IOException {
        // Parent directories are created first; the file gets eight fixed bytes, which is enough
        // for a non-empty picture file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4});
        }
        return file;
    }
}
