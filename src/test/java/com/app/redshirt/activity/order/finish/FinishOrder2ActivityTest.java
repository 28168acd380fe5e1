/*
 * Robolectric tests cover finishing a return-goods order on a fresh test server. setUp turns order
 * "HBX240106" into a return-goods order on the server before opening the screen, then idles so the
 * first loads finish. Each test adds photos through the grid's add tile, a video, and the finish
 * code taken from the server's SMS log. After submit, the tests check the order's status, labels
 * and media fields. The order record is the live one the server updates.
 */
package com.app.redshirt.activity.order.finish;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.R;
import com.app.redshirt.TestSupport;
import com.pizidea.imagepicker.AndroidImagePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.app.redshirt.activity.order.finish.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finishing a return-goods order (FinishOrder2Activity). */
@RunWith(RobolectricTestRunner.class)
public class FinishOrder2ActivityTest {

    private static final String ORDER = "HBX240106";
    private FinishOrder2Activity screen;
    private JSONObject order;

    @Before
    public void setUp() {
        freshLoggedIn();
        // The type is changed before the screen opens so the screen loads it as a return-goods
        // order.
        order = TestSupport.server().order(ORDER);
        order.put("ordType", "返货");
        order.put("orderType", "RETURN_GOODS");
        screen = open(FinishOrder2Activity.class, finishIntent(FinishOrder2Activity.class, ORDER));
        // Runs pending main-looper work so the screen's first loads have finished before any test
        // taps.
        idle();
    }

    private GridView grid() {
        return screen.findViewById(R.id.gridview);
    }

    private void photos(String... names) {
        // The add tile is always last, at index count - 1.
        tapGrid(grid(), grid().getAdapter().getCount() - 1);
        choose(R.id.tv_photo);
        pickFromPicker(screen, names);
    }

    private void enterCode() {
        click(screen, R.id.tv_get_finish);
        expectToast("返货确认码已发送");
        // The code the screen had sent is read back from the server's SMS log for the customer's
        // phone.
        String code = TestSupport.server().lastSmsCode(order.getString("ordGuestphone"));
        ((EditText) screen.findViewById(R.id.et_finish_code)).setText(code);
    }

    @Test
    public void returnGoodsFinishWithVideoAndAbnormalReturn() {
        photos("pick1.jpg", "pick2.jpg");
        click(screen, R.id.add_video_img);
        recordVideo(screen);
        // Both photo uploads and the video's URL must be in before the code and the submit.
        assertTrue(await(() -> screen.uploadedImages.size() == 2 && screen.videoUrl != null));
        enterCode();
        ((Switch) screen.findViewById(R.id.order_switch2)).setChecked(true);
        // Turning on switch2 reveals the group that holds the pick-up switch.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_switch_group1).getVisibility());
        Switch pickedUp = screen.findViewById(R.id.order_switch3);
        // The label follows the switch both ways, so checking and then unchecking proves it
        // toggles.
        pickedUp.setChecked(true);
        assertEquals("我已提货", ((TextView) screen.findViewById(R.id.label_switch)).getText().toString());
        pickedUp.setChecked(false);
        assertEquals("我未提货", ((TextView) screen.findViewById(R.id.label_switch)).getText().toString());
        ((EditText) screen.findViewById(R.id.abnormal_remark1)).setText("物流未到");
        click(screen, R.id.finish_order_button);
        expectToast("完工成功，请将货返到物流点再添加返货凭证");
        assertTrue(screen.isFinishing());
        assertEquals("10", order.getString("ordStatus"));
        // The abnormal return and the not-picked-up state are stored as one comma-joined label
        // list.
        assertEquals("ABNORMAL_RETURN,NOT_PICK_UP", order.getString("abnormalLabel"));
        assertEquals("物流未到", order.getString("returnRemark"));
        assertEquals(2, order.getString("finishImgs").split(",").length);
        // The video's stored URL points under the server's files path.
        assertTrue(order.getString("ordFinishVideo").contains("/files/"));
    }

    @Test
    public void theCodeIsAskedForBeforeAnythingIsSent() {
        photos("pick1.jpg", "pick2.jpg");
        assertTrue(await(() -> screen.uploadedImages.size() == 2));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.finish_code_layout).getVisibility());
        click(screen, R.id.finish_order_button);
        // Runs the main looper so the toast is posted, then reads it directly. No confirm dialog
        // should be showing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入完工码", toast());
        assertFalse(latestDialog().isShowing());
        assertTrue(screen.findViewById(R.id.finish_order_button).isEnabled());
    }

    @Test
    public void oneCameraPhotoIsNotEnough() {
        tapGrid(grid(), 0);
        choose(R.id.tv_camera);
        takePhoto(screen);
        // One camera photo plus the add tile make 2 tiles, with "add" at index 1.
        assertEquals(2, grid().getAdapter().getCount());
        assertEquals("add", screen.imageItems.get(1).name);
        assertTrue(await(() -> screen.uploadedImages.size() == 1));
        ((EditText) screen.findViewById(R.id.et_finish_code)).setText("000000");
        click(screen, R.id.finish_order_button);
        expectToast("请最少上传两提货凭证");
        assertEquals("9", order.getString("ordStatus"));
    }

    @Test
    public void thePickerOffersEveryFreeCell() {
        tapGrid(grid(), 0);
        choose(R.id.tv_photo);
        // An empty grid lets the picker take 5. After 4 photos only 1 cell is left, so the limit
        // drops to 1.
        assertEquals(5, AndroidImagePicker.getInstance().getSelectLimit());
        pickFromPicker(screen, "p1.jpg", "p2.jpg", "p3.jpg", "p4.jpg");
        tapGrid(grid(), 4);
        choose(R.id.tv_photo);
        assertEquals(1, AndroidImagePicker.getInstance().getSelectLimit());
        pickFromPicker(screen, "p5.jpg");
        // Five photos fill the grid, so no add tile remains.
        assertEquals(5, grid().getAdapter().getCount());
        assertFalse("add".equals(screen.imageItems.get(4).name));
        assertTrue(await(() -> screen.uploadedImages.size() == 5));
    }
}
