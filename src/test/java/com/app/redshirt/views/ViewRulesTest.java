/*
 * Exercises the app's custom views and image helpers under Robolectric, mostly by building them
 * directly on a blank activity instead of through a screen. The upload tests write real image
 * files into a JUnit temporary folder and check PicConvertUtil's size limit, scaling and URI
 * lookup, and that CapturePhoto starts a camera or gallery intent. The rest check the popups'
 * click routing, the signature pad's touch state and saving, list measuring, divider offsets, the
 * scrolling text's timer, bitmap rotation and calendar scheme keys. Timers are driven by idling
 * the main looper rather than by waiting.
 */
package com.app.redshirt.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.redshirt.R;
import com.app.redshirt.activity.wo.AddWorkOrderActivity;
import com.app.redshirt.activity.wo.WorkOrderListActivity;
import com.app.redshirt.views.calendar.GetCalendar;
import com.app.redshirt.views.photo.PictureRotateUtil;
import com.app.redshirt.views.uploadImg.CapturePhoto;
import com.app.redshirt.views.uploadImg.PicConvertUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules of the custom views and image helpers that screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Activity activity() {
        // A bare platform Activity, set up, gives views and popups a window to attach to.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    // ---- uploads: PicConvertUtil, CapturePhoto ----

    @Test
    public void scalKeepsSmallFilesAndShrinksLargeImages() throws Exception {
        File small = tmp.newFile("small.png");
        ImageIO.write(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), "png", small);
        assertTrue(small.length() <= PicConvertUtil.MAX_SIZE);
        // A file already at or under MAX_SIZE must come back as the very same File.
        assertEquals(small, PicConvertUtil.Scal(small.getPath(), app()));

        // Noise does not compress, so this PNG is far above the limit.
        BufferedImage noise = new BufferedImage(800, 800, BufferedImage.TYPE_INT_RGB);
        // A fixed seed makes the noise, and so the file size, the same on every run.
        Random random = new Random(1);
        for (int y = 0; y < 800; y++) {
            for (int x = 0; x < 800; x++) {
                noise.setRGB(x, y, random.nextInt());
            }
        }
        File large = tmp.newFile("large.png");
        ImageIO.write(noise, "png", large);
        assertTrue(large.length() > PicConvertUtil.MAX_SIZE);

        // A file above the limit must give a different, non-empty file that is smaller in bytes
        // and narrower than 800 pixels.
        File scaled = PicConvertUtil.Scal(large.getPath(), app());
        assertNotEquals(large, scaled);
        assertTrue(scaled.exists() && scaled.length() > 0 && scaled.length() < large.length());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth from the file without decoding the pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(scaled.getPath(), bounds);
        assertTrue(bounds.outWidth > 0 && bounds.outWidth < 800);
    }

    @Test
    public void getPathResolvesFileUris() throws Exception {
        File file = tmp.newFile("a.jpg");
        // A file URI must resolve straight to the file's path.
        assertEquals(file.getPath(), PicConvertUtil.getPath(app(), Uri.fromFile(file)));
    }

    @Test
    public void capturePhotoStartsCameraIntoProviderFileOrGallery() {
        Activity activity = activity();
        CapturePhoto capture = new CapturePhoto(activity);

        // A first argument of 1 must start the camera with its output pointed at a file under the
        // app's provider authority; a first argument of 2 starts the picker instead.
        capture.dispatchTakePictureIntent(1, 7);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.app.redshirt.provider", output.getAuthority());
        // The photo file must already exist once the camera intent is sent; its path is read back
        // through getmCurrentPhotoPath.
        assertTrue(new File(capture.getmCurrentPhotoPath()).exists());

        capture.dispatchTakePictureIntent(2, 8);
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    // ---- popups ----

    @Test
    public void uploadPopupPassesCameraAndPhotoTapsToTheListenerAndCancelCloses() {
        Activity activity = activity();
        final StringBuilder clicked = new StringBuilder();
        // The listener records which view was tapped, so the record shows both which taps reached
        // it and their order.
        UploadImagePOP pop = new UploadImagePOP(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked.append(v.getId() == R.id.tv_camera ? "camera " : v.getId() == R.id.tv_photo ? "photo " : "other ");
            }
        });
        pop.showAtLocation(activity.findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
        // Robolectric keeps the latest popup shown, which is how the test reaches the window
        // UploadImagePOP created.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        window.getContentView().findViewById(R.id.tv_camera).performClick();
        window.getContentView().findViewById(R.id.tv_photo).performClick();
        assertEquals("camera photo ", clicked.toString());
        // Cancel must close the popup without reaching the listener, so the record stays
        // unchanged.
        window.getContentView().findViewById(R.id.tv_cancel).performClick();
        assertFalse(window.isShowing());
        assertEquals("camera photo ", clicked.toString());
    }

    @Test
    public void cardPopupOpensTheWorkOrderScreensForTheOrder() {
        Activity activity = activity();
        // Each entry must start its screen with the order number passed to the constructor as the
        // ordNo extra.
        PopWindowCardPopup pop = new PopWindowCardPopup(activity, "NO1", "T");
        pop.getContentView().findViewById(R.id.tv_add_work_order).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddWorkOrderActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("NO1", add.getStringExtra("ordNo"));

        pop.getContentView().findViewById(R.id.tv_work_order_list).performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkOrderListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("NO1", list.getStringExtra("ordNo"));
    }

    // ---- drawing and lists ----

    @Test
    public void signatureViewTracksTouchSavesAndClears() throws Exception {
        SignatureView sign = new SignatureView(activity());
        // Measuring and laying out at 300 by 200 gives the view the size the saved bitmap is
        // checked against.
        sign.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        sign.layout(0, 0, 300, 200);
        assertFalse(sign.getTouched());

        long t = SystemClock.uptimeMillis();
        // One down, move, up stroke must mark the pad as touched.
        sign.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        sign.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 120, 0));
        sign.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 160, 130, 0));
        assertTrue(sign.getTouched());

        File out = new File(tmp.getRoot(), "sign.png");
        // The saved file must decode and be no larger than the view in either side.
        sign.save(out.getPath(), true, 10);
        Bitmap saved = BitmapFactory.decodeFile(out.getPath());
        assertNotNull(saved);
        assertTrue(saved.getWidth() <= 300 && saved.getHeight() <= 200);

        // Clearing must reset the touched state.
        sign.clear();
        assertFalse(sign.getTouched());
    }

    @Test
    public void homeListViewMeasuresEveryRow() {
        HomeListView list = new HomeListView(app());
        // Ten 50-pixel rows with no dividers give 500, five times the AT_MOST limit of 100, so the
        // list must ignore the limit and measure every row.
        list.setDividerHeight(0);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 10;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = new View(parent.getContext());
                // Each row gets a fixed 50-pixel height so the total is known in advance.
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return row;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        assertEquals(500, list.getMeasuredHeight());
    }

    @Test
    public void dividerReservesItsThicknessBelowOrBeside() {
        RecyclerView parent = new RecyclerView(app());
        Rect vertical = new Rect();
        new RecycleViewDivider(app(), LinearLayoutManager.VERTICAL, 3, 0xFFEEEEEE)
                .getItemOffsets(vertical, new View(app()), parent, new RecyclerView.State());
        // A vertical divider reserves its 3-pixel thickness below each item and nothing on the
        // other sides.
        assertEquals(new Rect(0, 0, 0, 3), vertical);
        Rect horizontal = new Rect();
        new RecycleViewDivider(app(), LinearLayoutManager.HORIZONTAL, 3, 0xFFEEEEEE)
                .getItemOffsets(horizontal, new View(app()), parent, new RecyclerView.State());
        // A horizontal divider reserves the same thickness to the right of each item instead.
        assertEquals(new Rect(0, 0, 3, 0), horizontal);
    }

    @Test
    public void scrollTextShowsOneLineAndMovesOnEveryThreeSeconds() {
        Activity activity = activity();
        VerticalScrollTextView text = new VerticalScrollTextView(activity);
        activity.setContentView(text);
        text.setList(Arrays.asList("一", "二"));
        // updateUI shows the first entry; each 3 s of idle time moves to the next one, wrapping
        // from the last back to the first.
        text.updateUI();
        assertEquals("一", text.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("二", text.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("一", text.getText().toString());
    }

    @Test
    public void rotatingAQuarterTurnSwapsTheSides() {
        // A 40 by 20 bitmap turned 90 degrees must come back 20 wide and 40 high.
        Bitmap rotated = PictureRotateUtil.pictureRotate(90, Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        assertEquals(20, rotated.getWidth());
        assertEquals(40, rotated.getHeight());
    }

    // ---- calendar marks ----

    @Test
    public void schemeDatesOfTheSameDayShareTheirKey() {
        com.haibin.calendarview.Calendar day = GetCalendar.getSchemeCalendarByDay(2024, 3, 5);
        assertEquals(2024, day.getYear());
        assertEquals(3, day.getMonth());
        assertEquals(5, day.getDay());
        // Two scheme calendars for the same day must give the same toString, and a different day a
        // different one, since the test treats that string as the day's key.
        assertEquals(day.toString(), GetCalendar.getSchemeCalendarByDay(2024, 3, 5).toString());
        assertNotEquals(day.toString(), GetCalendar.getSchemeCalendarByDay(2024, 3, 6).toString());
    }
}
