/*
 * Robolectric tests cover appealing a complaint, against the server's live record of complaint
 * "8001". Each test opens the appeal screen with only the complaint's ecId, as the detail's appeal
 * button does. It fills the reason and adds photos from the picker or the camera through the
 * Screens helpers, then waits for the uploads before submitting. The complaint record read in
 * setUp is checked afterwards for status, reason and images.
 */
package com.app.redshirt.activity.order.complaint;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.R;
import com.app.redshirt.TestSupport;
import com.app.redshirt.activity.user.PasswordLoginActivity;
import com.app.redshirt.utils.SharedPreferencesUtils;
import com.pizidea.imagepicker.AndroidImagePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.app.redshirt.activity.order.finish.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Appealing a complaint with a reason and photos (AppealActivity). */
@RunWith(RobolectricTestRunner.class)
public class AppealActivityTest {

    private AppealActivity screen;
    private JSONObject complaint;

    @Before
    public void setUp() {
        freshLoggedIn();
        // The complaint is read once and checked after submit, so it must be the record the server
        // updates.
        complaint = TestSupport.server().complaint("8001");
    }

    /** As ComplaintDetailActivity's appeal button opens it. */
    private void openAppeal() {
        screen = open(AppealActivity.class, new Intent(RuntimeEnvironment.getApplication(), AppealActivity.class).putExtra("ecId", "8001"));
    }

    private GridView grid() {
        return screen.findViewById(R.id.gridview);
    }

    @Test
    public void appealingWithReasonAndPhotosPutsTheComplaintUnderAppeal() {
        openAppeal();
        ((EditText) screen.findViewById(R.id.appeal_content)).setText("顾客改约时间，已电话说明");
        // On an empty grid, tile 0 is the add tile.
        tapGrid(grid(), 0);
        choose(R.id.tv_photo);
        // With no photos yet, the picker allows up to 5.
        assertEquals(5, AndroidImagePicker.getInstance().getSelectLimit());
        pickFromPicker(screen, "a1.jpg", "a2.jpg");
        // After two picked photos, the add tile has moved to index 2.
        tapGrid(grid(), 2);
        choose(R.id.tv_camera);
        takePhoto(screen);
        // Three uploads: two from the picker and one from the camera.
        assertTrue(await(() -> screen.uploadedImages.size() == 3));
        click(screen, R.id.submit_appeal);
        expectToast("申诉成功");
        assertTrue(screen.isFinishing());
        // A successful appeal moves the status from "LAUNCH" to "IN_COMPLAINT".
        assertEquals("IN_COMPLAINT", complaint.getString("ecAppealStatus"));
        assertEquals("顾客改约时间，已电话说明", complaint.getString("ecAppealReason"));
        assertEquals(3, complaint.getJSONArray("ecAppealImgs").size());
    }

    @Test
    public void anAppealNeedsAReasonAndAPhoto() {
        openAppeal();
        click(screen, R.id.submit_appeal);
        // The reason is checked before the photos, so each missing part brings its own message.
        expectToast("请填写申诉原因");
        ((EditText) screen.findViewById(R.id.appeal_content)).setText("顾客改约时间");
        click(screen, R.id.submit_appeal);
        expectToast("请最少上传一张申诉凭证");
        assertEquals("LAUNCH", complaint.getString("ecAppealStatus"));
    }

    @Test
    public void anExpiredLoginOpensThePasswordLogin() {
        // With an expired token stored, the photo upload still completes here, but the submit
        // sends the user to password login.
        SharedPreferencesUtils.setSharedPreferences("token", "expired", RuntimeEnvironment.getApplication());
        openAppeal();
        ((EditText) screen.findViewById(R.id.appeal_content)).setText("顾客改约时间");
        tapGrid(grid(), 0);
        choose(R.id.tv_photo);
        pickFromPicker(screen, "a1.jpg");
        assertTrue(await(() -> screen.uploadedImages.size() == 1));
        click(screen, R.id.submit_appeal);
        assertTrue(await(() -> PasswordLoginActivity.class.getName().equals(nextStarted(screen))));
        // After the redirect the submit button is usable again.
        assertTrue(screen.findViewById(R.id.submit_appeal).isEnabled());
    }
}
