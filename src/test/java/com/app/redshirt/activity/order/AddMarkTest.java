/*
 * Robolectric tests cover OrderAddMarkActivity, opened for record 3101, whose server order is
 * HBX240101. Setup mounts storage and grants the camera permission so the camera path can run. The
 * photo test adds one picture from the camera and one from the gallery picker, waiting for each
 * upload. It then saves the remark and reads the order back from the server to check the text and
 * both image paths.
 */
package com.app.redshirt.activity.order;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.R;
import com.app.redshirt.TestSupport;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.bean.ImageItem;
import com.pizidea.imagepicker.views.ImagesGridActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Collections;

import static com.app.redshirt.activity.order.OrderKit.click;
import static com.app.redshirt.activity.order.OrderKit.order;
import static com.app.redshirt.activity.order.OrderKit.target;
import static com.app.redshirt.activity.order.OrderKit.text;
import static com.app.redshirt.activity.order.OrderKit.toast;
import static com.app.redshirt.activity.order.OrderKit.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** OrderAddMarkActivity (添加备注): a remark with photos from the camera and the gallery. */
@RunWith(RobolectricTestRunner.class)
public class AddMarkTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
        TestSupport.logIn();
        TestSupport.mountStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void remarkWithACameraPhotoAndAGalleryPhotoIsSaved() throws Exception {
        OrderAddMarkActivity a = OrderKit.open(OrderAddMarkActivity.class, "recId", "3101");
        ((EditText) a.findViewById(R.id.editText)).setText("顾客要求周末送货");
        // The counter reads 8/50 because the remark has eight characters.
        assertEquals("8/50", text(a, R.id.max_num));
        GridView grid = a.findViewById(R.id.gridview);

        // At first tile 0 is the add tile; after one photo the add tile moves to index 1, which is
        // why the gallery step taps 1.
        OrderKit.tapTile(grid, 0);
        OrderKit.photoSource(R.id.tv_camera);
        OrderKit.takePhoto(a);
        until("the photo's upload", () -> a.uploadedImages.size() == 1);

        OrderKit.tapTile(grid, 1);
        OrderKit.photoSource(R.id.tv_photo);
        ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ImagesGridActivity.class.getName(), target(gallery.intent));
        File picked = OrderKit.picture(new File(a.getCacheDir(), "gallery.jpg"));
        // The picker library returns its selection through its singleton, so the picked file is
        // set there before the result is delivered.
        AndroidImagePicker.getInstance().setSelectedImages(Collections.singletonList(new ImageItem(picked.getPath(), "gallery.jpg", 0)));
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent());
        until("the gallery upload", () -> a.uploadedImages.size() == 2);
        // Two uploaded photos plus the add tile make three grid items.
        assertEquals(3, grid.getAdapter().getCount());

        click(a, R.id.addMark_btn);
        toast("添加成功");
        assertTrue(a.isFinishing());
        JSONObject o = order("HBX240101");
        assertEquals("顾客要求周末送货", o.getString("ordOutletmemo"));
        // otherImgs holds the uploaded paths joined by commas, so splitting it gives 2.
        assertEquals(2, o.getString("otherImgs").split(",").length);
    }

    @Test
    public void anEmptyRemarkIsRefused() {
        OrderAddMarkActivity a = OrderKit.open(OrderAddMarkActivity.class, "recId", "3101");
        click(a, R.id.addMark_btn);
        toast("请填写备注");
        // An empty remark is refused with a prompt and the save button stays enabled.
        assertTrue(a.findViewById(R.id.addMark_btn).isEnabled());
    }
}
