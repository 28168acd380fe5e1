/*
 * Robolectric tests drive the pick-up check screen against a fresh test server for each test. Each
 * test opens the screen with extras copied from the server's record of order "HBX240114". It adds
 * photos or a video through the screen's own pickers and waits until the uploads land in the
 * activity's fields. Then it submits and reads the record back. Setup must run in order: server,
 * login, storage, then the camera and audio grants. That order record is the state the tests
 * share: they seed it and they inspect it.
 */
package com.app.redshirt.activity.order;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;

import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.R;
import com.app.redshirt.TestSupport;
import com.pizidea.imagepicker.bean.ImageItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static com.app.redshirt.activity.order.OrderKit.click;
import static com.app.redshirt.activity.order.OrderKit.order;
import static com.app.redshirt.activity.order.OrderKit.target;
import static com.app.redshirt.activity.order.OrderKit.toast;
import static com.app.redshirt.activity.order.OrderKit.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PickUpActivity (提货检查): switches, the photo grid, the pack video, the abnormal-sign photo. */
@RunWith(RobolectricTestRunner.class)
public class PickUpTest {

    @Before
    public void setUp() {
        // A new server per test keeps order edits made by one test from reaching the next.
        TestSupport.freshServer();
        TestSupport.logIn();
        TestSupport.mountStorage();
        // Granting camera and audio beforehand lets the permission checks in the photo and video
        // flows pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Opened as OrderDetailActivity.pickUp() opens it for the order as the server has it. */
    private static PickUpActivity pickUp(String recId, String ordNo) {
        // The order is read from the server at call time, so fields a test put on it beforehand
        // reach the extras. Note that "picimgs" carries takeImgs, while "takeImgUrl" carries
        // takeImgUrl.
        JSONObject o = order(ordNo);
        return OrderKit.open(PickUpActivity.class, "ordNo", ordNo, "recId", recId, "pgPack", o.getString("pgPack"),
                "ordSignAbnormal", o.getString("ordSignAbnormal"), "ordGoodsAbnormal", o.getString("ordGoodsAbnormal"),
                "picimgs", o.getString("takeImgs"), "takeImgUrl", o.getString("takeImgUrl"));
    }

    /** Adds a camera photo through the grid's add tile (always the last tile). */
    private static void addCameraPhoto(PickUpActivity a) throws Exception {
        GridView grid = a.findViewById(R.id.gridview);
        // The count is taken before the tap so that the wait can tell when exactly one more model
        // has arrived. Two calls in a row each wait for their own photo.
        int models = a.imageModels.size();
        // The add tile sits at index count - 1. On an empty grid it is the only tile, at index 0.
        OrderKit.tapTile(grid, grid.getAdapter().getCount() - 1);
        OrderKit.photoSource(R.id.tv_camera);
        OrderKit.takePhoto(a);
        // Blocks until imageModels holds exactly one entry more than before the tap.
        until("the photo's upload", () -> a.imageModels.size() == models + 1);
    }

    @Test
    public void pickUpWithPhotosAndAPackVideoIsSavedAndShownAgain() throws Exception {
        PickUpActivity a = pickUp("3114", "HBX240114");
        addCameraPhoto(a);
        addCameraPhoto(a);

        click(a, R.id.add_video);
        // The video button starts capture for a result, so the test plays the camera app itself.
        // It reads the requested output Uri, writes a file under that name, and returns RESULT_OK.
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
        // The screen asks for a capture limit of 15 seconds.
        assertEquals(15, camera.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file goes to getExternalFilesDir(null)/SAlbum/<last segment of the output Uri>, so
        // the screen finds it where it told the camera to write.
        OrderKit.picture(new File(new File(a.getExternalFilesDir(null), "SAlbum"), out.getLastPathSegment()));
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertEquals(View.VISIBLE, a.findViewById(R.id.video_layout).getVisibility());
        // packVideoUrl stays null until the video's upload has returned a URL.
        until("the video's upload", () -> a.packVideoUrl != null);

        click(a, R.id.pick_up_submit);
        // Two photos and a video meet the screen's checks, so the save succeeds and the screen
        // closes.
        toast("保存成功");
        assertTrue(a.isFinishing());
        JSONObject o = order("HBX240114");
        assertEquals("1", o.getString("pgIspick"));
        // takeImgs is stored as one comma-joined string, so two photos split into two entries.
        assertEquals(2, o.getString("takeImgs").split(",").length);
        assertEquals(a.packVideoUrl, o.getString("packVideo"));

        // The detail passes the saved photos back when the check is opened again.
        PickUpActivity again = pickUp("3114", "HBX240114");
        // Three tiles: the two saved photos passed back in, plus the add tile.
        assertEquals(3, ((GridView) again.findViewById(R.id.gridview)).getAdapter().getCount());
    }

    @Test
    public void onePhotoIsNotEnough() throws Exception {
        PickUpActivity a = pickUp("3114", "HBX240114");
        addCameraPhoto(a);
        // With one photo, the minimum of two stops the submit before anything reaches the server.
        click(a, R.id.pick_up_submit);
        toast("请最少上传两张提货照片");
        assertTrue(a.findViewById(R.id.pick_up_submit).isEnabled());
        // Written as assertFalse on "1".equals so that a null pgIspick also passes.
        assertFalse("1".equals(order("HBX240114").getString("pgIspick")));
    }

    @Test
    public void anAbnormalSignNeedsItsPhotoAndMarksAProblemOrder() throws Exception {
        JSONObject o = order("HBX240114");
        // Four seeded photo URLs under the server's static path stand in for photos already taken.
        // takeImgUrl gets the same list.
        String pics = TestSupport.server().hostUrl() + "static/";
        o.put("takeImgs", pics + "1.png," + pics + "2.png," + pics + "3.png," + pics + "4.png");
        o.put("takeImgUrl", o.getString("takeImgs"));
        // o is changed before the screen opens and read again after submit without a new fetch.
        // This relies on order() returning the live record the server uses.
        PickUpActivity a = pickUp("3114", "HBX240114");
        GridView grid = a.findViewById(R.id.gridview);
        // Four photos plus the add tile make 5 tiles. The add tile, named "add", stays last at
        // index 4.
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("add", ((ImageItem) grid.getAdapter().getItem(4)).name);

        ((Switch) a.findViewById(R.id.pick_up_switch1)).setChecked(true);
        ((Switch) a.findViewById(R.id.pick_up_switch3)).setChecked(true);
        ((Switch) a.findViewById(R.id.pick_up_switch4)).setChecked(true);
        // With these three switches on, the sign photo section is shown.
        assertEquals(View.VISIBLE, a.findViewById(R.id.sign_layout).getVisibility());
        // The sign photo goes through the same camera flow as the grid photos, but its URL ends up
        // in abnormalSignImgUrl.
        click(a, R.id.abnormal_img);
        OrderKit.photoSource(R.id.tv_camera);
        OrderKit.takePhoto(a);
        until("the sign photo's upload", () -> a.abnormalSignImgUrl != null);
        ((EditText) a.findViewById(R.id.remark)).setText("外箱破损");

        click(a, R.id.pick_up_submit);
        toast("保存成功");
        // The abnormal sign marks the order as a problem order of type "1", with the remark as its
        // problem remark.
        assertEquals("1", o.getString("ordSignAbnormal"));
        assertEquals("1", o.getString("ordProblemType"));
        assertEquals("外箱破损", o.getString("ordProblemRemark"));
        // The four seeded photos are sent back unchanged.
        assertEquals(4, o.getString("takeImgs").split(",").length);
        assertEquals(a.abnormalSignImgUrl, o.getString("abnormalPickSignImg"));
    }
}
