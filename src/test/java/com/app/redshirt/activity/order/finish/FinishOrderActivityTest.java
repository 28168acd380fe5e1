/*
 * Tests FinishOrderActivity as a user finishes an order, from the booking-date warning through
 * photos, video, the SMS finish code and the electronic or paper sign path. Each test starts from
 * a fresh logged-in server and opens the screen with the extras finishIntent copies from the
 * server's order. Uploads, SMS sends and submits run asynchronously, so the tests poll with await
 * or expectToast. Results are checked on the server's order: status, labels, remarks, image URLs
 * and the _esign mark.
 */
package com.app.redshirt.activity.order.finish;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.R;
import com.app.redshirt.TestSupport;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.utils.SharedPreferencesUtils;
import com.pizidea.imagepicker.views.PreviewDelActivity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.app.redshirt.activity.order.finish.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finishing an order (FinishOrderActivity): code, photos, video, electronic or paper sign. */
@RunWith(RobolectricTestRunner.class)
public class FinishOrderActivityTest {

    /**
     * Booked so that opening it shows no date warning; used wherever a plain finish is wanted.
     */
    private static final String TODAY_ORDER = "HBX240105";
    /**
     * An order whose finish screen shows the return section.
     */
    private static final String SEND_NEW_BACK_OLD = "HBX240114";

    @Before
    public void setUp() {
        freshLoggedIn();
    }

    private static FinishOrderActivity openFinish(String ordNo) {
        FinishOrderActivity screen = open(FinishOrderActivity.class, finishIntent(FinishOrderActivity.class, ordNo));
        // Lets the work the screen starts on opening settle before the test reads it.
        idle();
        return screen;
    }

    private static JSONObject order(String ordNo) {
        return TestSupport.server().order(ordNo);
    }

    /** Two finish photos from the picker, uploaded. */
    private static void twoPhotos(FinishOrderActivity screen) {
        // Position 0 of the image grid opens the upload popup.
        tapGrid((GridView) screen.findViewById(R.id.gridview), 0);
        choose(R.id.tv_photo);
        pickFromPicker(screen, "finish1.jpg", "finish2.jpg");
        assertTrue(await(() -> screen.uploadedImages.size() == 2));
    }

    /** Sends the finish code to the customer and types what the customer reads out. */
    private static void enterCode(FinishOrderActivity screen, String ordNo) {
        click(screen, R.id.tv_get_finish);
        expectToast("完工码已发送");
        // The server keeps the last SMS code per phone, so the code is looked up by the order's
        // guest phone.
        String code = TestSupport.server().lastSmsCode(order(ordNo).getString("ordGuestphone"));
        ((EditText) screen.findViewById(R.id.et_finish_code)).setText(code);
    }

    @Test
    public void finishingOnAnotherDayThanBookedWarns() {
        openFinish("HBX240107");
        assertEquals("请按预约时间完工", ShadowToast.getTextOfLatestToast());
        // Cleared so the warning from the first screen cannot answer for the second.
        ShadowToast.reset();
        openFinish(TODAY_ORDER);
        assertFalse(ShadowToast.showedToast("请按预约时间完工"));
    }

    @Test
    public void aDepositOf10000OrTmallFlag7NeedsNoFinishCode() {
        FinishOrderActivity withCode = openFinish(TODAY_ORDER);
        assertEquals(View.VISIBLE, withCode.findViewById(R.id.finish_code_layout).getVisibility());
        // Set before opening, because finishIntent copies ordTmallflag into the intent when it is
        // built. With the flag at "7" the code section is hidden at once.
        order("HBX240106").put("ordTmallflag", "7");
        FinishOrderActivity tmall = openFinish("HBX240106");
        assertEquals(View.GONE, tmall.findViewById(R.id.finish_code_layout).getVisibility());
        TestSupport.server().account("13800000000").put("deposit", 10000);
        FinishOrderActivity screen = openFinish(TODAY_ORDER);
        // The deposit lives on the account, not in the intent, so the code section hides only
        // after the screen hears back from the server; hence the wait.
        assertTrue(await(() -> screen.findViewById(R.id.finish_code_layout).getVisibility() == View.GONE));
        twoPhotos(screen);
        click(screen, R.id.finish_order_button);
        assertTrue(await(screen::isFinishing));
        // With no code section, the submit goes straight to the electronic sign path, which the
        // server marks with _esign.
        assertTrue(order(TODAY_ORDER).getBooleanValue("_esign"));
    }

    @Test
    public void sendingTheFinishCodeStartsTheCountdown() {
        FinishOrderActivity screen = openFinish(TODAY_ORDER);
        click(screen, R.id.tv_get_finish);
        expectToast("完工码已发送");
        // The hard-coded number has to be TODAY_ORDER's guest phone in the server's data.
        assertNotNull(TestSupport.server().lastSmsCode("13600000105"));
        TextView button = screen.findViewById(R.id.tv_get_finish);
        assertTrue(await(() -> button.getText().toString().startsWith("重新获取")));
        // While counting down, the button shows the retry text and cannot be clicked.
        assertFalse(button.isClickable());
    }

    @Test
    public void electronicSigningOpensTheSignOffWithTheOrder() {
        FinishOrderActivity screen = openFinish(TODAY_ORDER);
        twoPhotos(screen);
        enterCode(screen, TODAY_ORDER);
        // The first tab is electronic sign, and its submit button reads as a customer-sign action.
        assertEquals("客户签字", ((TextView) screen.findViewById(R.id.finish_order_button)).getText().toString());
        click(screen, R.id.finish_order_button);
        assertTrue(await(screen::isFinishing));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SignStartActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TODAY_ORDER, next.getStringExtra("ordNo"));
        assertEquals("梁先生", next.getStringExtra("ordGuestname"));
        // In the test environment the origins extra comes out as "0.0,0.0".
        assertEquals("0.0,0.0", next.getStringExtra("origins"));
        JSONObject o = order(TODAY_ORDER);
        assertTrue(o.getBooleanValue("_esign"));
        assertEquals(2, o.getString("finishImgs").split(",").length);
        // The status stays at "9": the order is closed only after the sign-off screens finish.
        assertEquals("9", o.getString("ordStatus"));
    }

    @Test
    public void paperFinishSendsTheSignSheetMarksAndReturnInfo() {
        FinishOrderActivity screen = openFinish(SEND_NEW_BACK_OLD);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.return_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.exception_layout).getVisibility());
        // The second tab is paper sign; only on it is the exception section shown.
        click(screen, R.id.tab_finish_2);
        assertEquals("完工", ((TextView) screen.findViewById(R.id.finish_order_button)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.exception_layout).getVisibility());
        twoPhotos(screen);
        click(screen, R.id.add_sign_img);
        choose(R.id.tv_camera);
        takePhoto(screen);
        // The sign sheet uploads on its own and counts as present once signImgUrl is set.
        assertTrue(await(() -> screen.signImgUrl != null));
        enterCode(screen, SEND_NEW_BACK_OLD);
        ((Switch) screen.findViewById(R.id.order_switch1)).setChecked(true);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_switch_group).getVisibility());
        click(screen, R.id.tag_3);
        click(screen, R.id.tag_4);
        ((EditText) screen.findViewById(R.id.abnormal_remark)).setText("客户拒收");
        ((Switch) screen.findViewById(R.id.order_switch2)).setChecked(true);
        ((EditText) screen.findViewById(R.id.abnormal_remark1)).setText("旧件未取");
        click(screen, R.id.finish_order_button);
        // On-site rejection: the tips dialog comes first, the screen closes on its OK.
        assertTrue(await(() -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.confirm_title) != null));
        assertEquals("温馨提示", ((TextView) latestDialog().findViewById(R.id.confirm_title)).getText().toString());
        assertFalse(screen.isFinishing());
        confirmDialog();
        assertTrue(screen.isFinishing());
        JSONObject o = order(SEND_NEW_BACK_OLD);
        assertEquals("10", o.getString("ordStatus"));
        // Two tags and the return switch give three labels, sent comma-joined in this order.
        assertEquals("REJECTION_SITE,ABNORMAL_POSITIONING,ABNORMAL_RETURN", o.getString("abnormalLabel"));
        assertEquals("客户拒收", o.getString("finishRemark"));
        assertEquals("旧件未取", o.getString("returnRemark"));
        assertTrue(o.getString("signImg").contains("/files/"));
    }

    @Test
    public void paperFinishWithoutMarksToastsAndCloses() {
        FinishOrderActivity screen = openFinish(TODAY_ORDER);
        click(screen, R.id.tab_finish_2);
        twoPhotos(screen);
        click(screen, R.id.add_sign_img);
        choose(R.id.tv_photo);
        // Choosing photos for the sign sheet starts a single ACTION_PICK gallery pick, not the
        // multi picker.
        pickFromGallery(screen, "sign.jpg");
        assertTrue(await(() -> screen.signImgUrl != null));
        enterCode(screen, TODAY_ORDER);
        click(screen, R.id.finish_order_button);
        expectToast("完工成功");
        assertTrue(screen.isFinishing());
        assertEquals("10", order(TODAY_ORDER).getString("ordStatus"));
        // With no tags and no switches, the label is sent as an empty string.
        assertEquals("", order(TODAY_ORDER).getString("abnormalLabel"));
    }

    @Test
    public void submitNeedsTwoPhotosTheCodeAndTheSignSheet() {
        FinishOrderActivity screen = openFinish(TODAY_ORDER);
        // TODAY_ORDER does not show tag_2.
        assertEquals(View.GONE, screen.findViewById(R.id.tag_2).getVisibility());
        click(screen, R.id.tab_finish_2);
        ((EditText) screen.findViewById(R.id.et_finish_code)).setText("000000");
        // Checks run in order: at least two photos, then a code, then, on the paper tab, the sign
        // sheet.
        click(screen, R.id.finish_order_button);
        expectToast("请最少上传两张完工图");
        twoPhotos(screen);
        ((EditText) screen.findViewById(R.id.et_finish_code)).setText("");
        click(screen, R.id.finish_order_button);
        expectToast("请输入完工码");
        ((EditText) screen.findViewById(R.id.et_finish_code)).setText("000000");
        click(screen, R.id.finish_order_button);
        expectToast("请上传纸质签收单");
        // Back on the electronic tab no sheet is needed, so the request reaches the server. The
        // server rejects the made-up code and leaves the button enabled for another try.
        click(screen, R.id.tab_finish_1);
        click(screen, R.id.finish_order_button);
        expectToast("完工码错误");
        assertTrue(screen.findViewById(R.id.finish_order_button).isEnabled());
        assertFalse(order(TODAY_ORDER).getBooleanValue("_esign"));
    }

    @Test
    public void aPhotoDeletedInThePreviewIsNotSent() {
        FinishOrderActivity screen = openFinish(TODAY_ORDER);
        twoPhotos(screen);
        // Tapping an existing photo opens the preview, which is told the tapped position.
        tapGrid((GridView) screen.findViewById(R.id.gridview), 1);
        Intent preview = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PreviewDelActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("position", -1));
        ArrayList<String> kept = new ArrayList<>();
        kept.add(((ArrayList<String>) preview.getSerializableExtra("images")).get(0));
        // The preview returns the kept list; here only the first image survives.
        shadowOf(screen).receiveResult(preview, Activity.RESULT_OK, new Intent().putStringArrayListExtra("images", kept));
        assertEquals(2, screen.imageItems.size());
        ((EditText) screen.findViewById(R.id.et_finish_code)).setText("000000");
        click(screen, R.id.finish_order_button);
        // The removed photo no longer counts towards the two needed.
        expectToast("请最少上传两张完工图");
    }

    @Test
    public void aRecordedVideoIsSentWithTheFinish() {
        FinishOrderActivity screen = openFinish(TODAY_ORDER);
        click(screen, R.id.add_video_img);
        recordVideo(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.video_layout).getVisibility());
        assertTrue(await(() -> screen.finishVideoUrl != null));
        click(screen, R.id.close_video);
        assertEquals(View.GONE, screen.findViewById(R.id.video_layout).getVisibility());
        // Closing the clip clears the URL to an empty string, not null, which is why the later
        // wait compares against "".
        assertEquals("", screen.finishVideoUrl);
        click(screen, R.id.add_video_img);
        recordVideo(screen);
        assertTrue(await(() -> !"".equals(screen.finishVideoUrl)));
        twoPhotos(screen);
        enterCode(screen, TODAY_ORDER);
        click(screen, R.id.finish_order_button);
        assertTrue(await(screen::isFinishing));
        assertTrue(order(TODAY_ORDER).getString("ordFinishVideo").contains("/files/"));
    }

    @Test
    public void anExpiredLoginOpensTheLogin() {
        // An unknown token makes the server refuse the code request, and the screen then opens the
        // login.
        SharedPreferencesUtils.setSharedPreferences("token", "expired", RuntimeEnvironment.getApplication());
        FinishOrderActivity screen = openFinish(TODAY_ORDER);
        click(screen, R.id.tv_get_finish);
        // nextStarted pops the queue of started screens on each poll, so the wait ends once the
        // login shows up.
        assertTrue(await(() -> LoginActivity.class.getName().equals(nextStarted(screen))));
    }
}
