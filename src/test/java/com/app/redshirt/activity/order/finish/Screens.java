/*
 * Shared Robolectric helpers for the finishing screens' tests. They reset the test server and log
 * in, and build the launch intent from the server's order. They also act as the user and as the
 * camera, picker and gallery the screens start. Each answering helper pops the activity's next
 * started-for-result intent, checks its kind, puts a file in place and feeds the result back, so
 * it must follow right after the tap that started it. Waits poll through TestSupport with fixed
 * limits.
 */
package com.app.redshirt.activity.order.finish;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.R;
import com.app.redshirt.TestSupport;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the finishing, refund and complaint screens as a user and their callers do. */
public final class Screens {

    private Screens() {
    }

    /** Fresh server, logged in, camera allowed, storage mounted. */
    public static void freshLoggedIn() {
        // The server is reset before logging in, so the login goes to the fresh server.
        TestSupport.freshServer();
        TestSupport.logIn();
        TestSupport.mountStorage();
        // Camera and record-audio permissions are granted so photo and video capture can be
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Clears toasts so expectToast cannot match one left from an earlier test.
        ShadowToast.reset();
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The extras OrderDetailActivity.finished() gives, from the server's order. */
    public static Intent finishIntent(Class<?> cls, String ordNo) {
        // Values are read from the server now, so a later edit to the order does not reach this
        // intent.
        JSONObject o = TestSupport.server().order(ordNo);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        i.putExtra("ordNo", ordNo);
        i.putExtra("recId", o.getString("recId"));
        i.putExtra("ordGuestphone", o.getString("ordGuestphone"));
        i.putExtra("ordGuestname", o.getString("ordGuestname"));
        i.putExtra("ordTmallflag", o.getString("ordTmallflag"));
        // Some keys differ from the server field names: ordGoodsname takes goodsAllName and
        // ordertype takes orderType.
        i.putExtra("ordGoodsname", o.getString("goodsAllName"));
        i.putExtra("ordGuestaddress", o.getString("ordGuestaddress"));
        i.putExtra("ordertype", o.getString("orderType"));
        i.putExtra("ordType", o.getString("ordType"));
        i.putExtra("ordEnddate", o.getString("ordEnddate"));
        return i;
    }

    public static boolean await(BooleanSupplier done) {
        // Polls for up to 8000 ms; callers assert the returned flag.
        return TestSupport.waitFor(done, 8000);
    }

    public static void idle() {
        TestSupport.idle(300);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the toast and asserts it. */
    public static void expectToast(String text) {
        // Only the latest toast is compared, so a matching toast followed by another one fails.
        // The failure message shows what was there.
        assertTrue("toast " + text + " but was " + toast(), await(() -> text.equals(toast())));
    }

    public static void click(android.view.View v) {
        // Clicking a disabled view fails the test instead of doing nothing.
        assertTrue(v.isEnabled());
        TestSupport.click(v);
    }

    public static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    public static void tapGrid(AdapterView<?> grid, int position) {
        // The grid's item-click listener receives a null view and the position as the item id.
        grid.performItemClick(null, position, position);
    }

    /** Taps "camera" (R.id.tv_camera) or "photos" (R.id.tv_photo) in the open upload popup. */
    public static void choose(int id) {
        // The upload popup is taken to be the application's latest popup window.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /** A small picture file standing for a photo on the device. */
    public static File picture(String name) {
        try {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                // The bytes are only a label, not image data.
                out.write(("picture " + name).getBytes());
            }
            return f;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Answers the multi picker (ImagesGridActivity) the screen started, with these pictures. */
    public static void pickFromPicker(Activity a, String... names) {
        // Pops the next started-for-result intent, so it must be the picker the last tap opened.
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertTrue(started.getComponent().getClassName().endsWith("ImagesGridActivity"));
        List<ImageItem> items = new ArrayList<>();
        for (String n : names) {
            items.add(new ImageItem(picture(n).getAbsolutePath(), n, 0));
        }
        // The picker hands its choice back through the AndroidImagePicker singleton, so the result
        // intent carries no data.
        AndroidImagePicker.getInstance().setSelectedImages(items);
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, null);
    }

    /** Answers the single gallery pick (ACTION_PICK) the screen started, with this picture. */
    public static void pickFromGallery(Activity a, String name) {
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertTrue(Intent.ACTION_PICK.equals(started.getAction()));
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(name))));
    }

    /** Answers the camera the screen started: the photo lands in the file CapturePhoto made. */
    public static void takePhoto(Activity a) {
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertTrue(android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(started.getAction()));
        File newest = null;
        // The screen made an empty output file before starting the camera. The newest zero-length
        // file is taken, and ties go to the one listed later.
        for (File f : a.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()) {
            if (f.length() == 0 && (newest == null || f.lastModified() >= newest.lastModified())) {
                newest = f;
            }
        }
        // Writing makes the file non-empty, so the next takePhoto will not pick it again. If no
        // empty file exists, newest is null and opening the stream throws.
        try (FileOutputStream out = new FileOutputStream(newest)) {
            out.write("camera photo".getBytes());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent());
    }

    /** Answers the video camera SAlbum started: a clip lands in the file it asked for. */
    public static void recordVideo(Activity a) {
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertTrue(android.provider.MediaStore.ACTION_VIDEO_CAPTURE.equals(camera.intent.getAction()));
        Uri output = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The clip is written into the SAlbum folder of the app's external files dir, named by the
        // last segment of the requested output URI.
        File video = new File(new File(a.getExternalFilesDir(null), "SAlbum"), output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write("video clip".getBytes());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the confirm button of the latest dialog (dialog_confirm / dialog_tips_one). */
    public static void confirmDialog() {
        // Goes through click, so a disabled confirm button fails the test.
        click(latestDialog().findViewById(R.id.confirm_button));
    }

    public static String nextStarted(Activity a) {
        // Each call pops one started intent and returns null when none is queued.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
