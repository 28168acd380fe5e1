/*
 * Drives FinishOrder4Activity through Robolectric, using the Screens helpers and the in-process
 * test server from TestSupport. Each test starts from a fresh logged-in server and builds the
 * launch intent from that server's order. It then taps views and answers the camera or picker the
 * screen starts. Finally it checks toasts, the screen's upload lists and the server's copy of the
 * order.
 */
package com.app.redshirt.activity.order.finish;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.R;
import com.app.redshirt.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.app.redshirt.activity.order.finish.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** FinishOrder4Activity: nothing in the app starts it, so it is opened as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class FinishOrder4ActivityTest {

    private static final String ORDER = "HBX240114";
    private FinishOrder4Activity screen;
    private JSONObject order;

    @Before
    public void setUp() {
        freshLoggedIn();
        // The later assertions read this same object after submitting, so they rely on the server
        // updating its order in place.
        order = TestSupport.server().order(ORDER);
        screen = open(FinishOrder4Activity.class, finishIntent(FinishOrder4Activity.class, ORDER));
        idle();
    }

    /**
     * Adds one return photo: the return-image button opens the upload popup, the camera choice
     * starts the capture, and takePhoto answers it.
     */
    private void returnPhotoByCamera() {
        click(screen, R.id.add_return_img);
        choose(R.id.tv_camera);
        takePhoto(screen);
    }

    @Test
    public void finishWithCodeSignSheetAndReturnInfo() {
        click(screen, R.id.add_finish_img);
        choose(R.id.tv_photo);
        pickFromPicker(screen, "f1.jpg", "f2.jpg");
        returnPhotoByCamera();
        click(screen, R.id.add_sign_img);
        choose(R.id.tv_camera);
        takePhoto(screen);
        // Two picker photos plus one return photo make three uploads. The sign photo is tracked on
        // its own in signImg and is not counted.
        assertTrue(await(() -> screen.uploadedImages.size() == 3 && screen.signImg != null));
        click(screen, R.id.tv_get_finish);
        expectToast("完工码已发送");
        ((EditText) screen.findViewById(R.id.et_finish_code)).setText(
                TestSupport.server().lastSmsCode(order.getString("ordGuestphone")));
        ((Switch) screen.findViewById(R.id.order_switch1)).setChecked(true);
        // Turning on the first switch is what reveals the group that holds the second switch and
        // the logistics fields.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_switch_group).getVisibility());
        ((Switch) screen.findViewById(R.id.order_switch2)).setChecked(true);
        ((EditText) screen.findViewById(R.id.trunk_name)).setText("德邦物流");
        ((EditText) screen.findViewById(R.id.trunk_no)).setText("DB5566");
        click(screen, R.id.finish_order_button);
        expectToast("完工成功");
        assertTrue(screen.isFinishing());
        assertEquals("10", order.getString("ordStatus"));
        // The finish remark is filled in by the screen, not typed by the test.
        assertEquals("只送未装", order.getString("finishRemark"));
        // Image lists are stored comma-joined, so the number of parts is the number of photos.
        assertEquals(2, order.getString("finishImgs").split(",").length);
        assertEquals(1, order.getString("returnImgs").split(",").length);
        assertEquals("DB5566", order.getString("ordReturnLogisticsno"));
        assertTrue(order.getString("signImg").contains("/files/"));
    }

    @Test
    public void submitNeedsTwoFinishPhotos() {
        ((EditText) screen.findViewById(R.id.et_finish_code)).setText("000000");
        click(screen, R.id.finish_order_button);
        expectToast("请最少上传两张完工图");
        // Refused before reaching the server, so the status stays at the opening value "9".
        assertEquals("9", order.getString("ordStatus"));
    }

    @Test
    public void threeReturnPhotosFillTheReturnProof() {
        for (int i = 0; i < 3; i++) {
            returnPhotoByCamera();
        }
        assertEquals(3, screen.returnImages.size());
        // After the third return photo the add button hides, so three is the most the screen
        // takes.
        assertEquals(View.GONE, screen.findViewById(R.id.add_return_img).getVisibility());
        assertTrue(await(() -> screen.uploadedImages.size() == 3));
    }

    @Test
    public void switchingToReturnGoodsFinishOpensItForTheOrder() {
        // Tapping the other finish type hands the order to FinishOrder2Activity with its number
        // and record id, and closes this screen.
        click(screen, R.id.switch_finish0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(FinishOrder2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(ORDER, next.getStringExtra("ordNo"));
        assertEquals(order.getString("recId"), next.getStringExtra("recId"));
        assertTrue(screen.isFinishing());
    }
}
