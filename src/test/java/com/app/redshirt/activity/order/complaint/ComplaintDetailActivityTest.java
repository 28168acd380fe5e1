/*
 * Robolectric tests cover the complaint detail screen and its records screen, against a fresh test
 * server. openComplaint starts the detail with an order number and waits until the screen has
 * filled it in. Then the tests check status labels, images, countdown and buttons, and the intents
 * the screen starts. Confirming a complaint changes the server's complaint record. The screen
 * reloads afterwards, and the test waits on that reload before checking the new text.
 */
package com.app.redshirt.activity.order.complaint;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.R;
import com.app.redshirt.TestSupport;
import com.app.redshirt.activity.order.BigImageActivity;
import com.app.redshirt.model.order.ComplaintConsult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.app.redshirt.TestSupport.text;
import static com.app.redshirt.activity.order.finish.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Complaint detail (ComplaintDetailActivity) with its countdown and confirming, and the records (ComplaintConsultActivity). */
@RunWith(RobolectricTestRunner.class)
public class ComplaintDetailActivityTest {

    @Before
    public void setUp() {
        freshLoggedIn();
    }

    /** As ComplaintListActivity and the order detail open it. */
    private static ComplaintDetailActivity openComplaint(String ordNo) {
        ComplaintDetailActivity screen = open(ComplaintDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ComplaintDetailActivity.class).putExtra("ordNo", ordNo));
        // The detail loads asynchronously. A non-empty order number means it has been shown.
        assertTrue(await(() -> text(screen, R.id.order_no).length() > 0));
        return screen;
    }

    @Test
    public void anOpenComplaintShowsItsDetailImagesCountdownAndButtons() {
        ComplaintDetailActivity screen = openComplaint("HBX240109");
        assertEquals("待处理", text(screen, R.id.complaint_result));
        assertEquals("服务态度", text(screen, R.id.complaint_reason));
        assertEquals("师傅上门迟到一个小时，也没有提前打电话说明", text(screen, R.id.complaint_remark));
        // An open complaint has no result description yet, so that part stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.complaint_desc_layout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.refuse_image_1).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.button_layout).getVisibility());
        // The countdown writes its text after loading, so the test waits for it.
        assertTrue(await(() -> text(screen, R.id.time_text).length() > 0));

        // The complaint on HBX240105 is under appeal, so there are no buttons and no countdown.
        ComplaintDetailActivity appealed = openComplaint("HBX240105");
        assertEquals("申诉中", text(appealed, R.id.complaint_result));
        assertEquals(View.GONE, appealed.findViewById(R.id.button_layout).getVisibility());
        assertEquals(View.GONE, appealed.findViewById(R.id.time_text).getVisibility());
    }

    @Test
    public void anImageOpensFullScreen() {
        ComplaintDetailActivity screen = openComplaint("HBX240109");
        click(screen, R.id.refuse_image_1);
        Intent big = shadowOf(screen).getNextStartedActivity();
        assertEquals(BigImageActivity.class.getName(), big.getComponent().getClassName());
        // The first image opens the viewer at position 0, with its URL first in "paths".
        assertEquals(0, big.getIntExtra("position", -1));
        assertTrue(big.getStringArrayListExtra("paths").get(0).endsWith("/static/complaint1.png"));
    }

    @Test
    public void confirmingAcceptsTheComplaintAndReloads() {
        ComplaintDetailActivity screen = openComplaint("HBX240109");
        click(screen, R.id.confirm_button);
        Dialog dialog = latestDialog();
        // The dialog shows the outcome that confirming accepts.
        assertEquals("赔偿50元", ((TextView) dialog.findViewById(R.id.confirm_content)).getText().toString());
        confirmDialog();
        expectToast("确认成功");
        // The dialog closes once the confirmation succeeds.
        assertFalse(dialog.isShowing());
        JSONObject complaint = TestSupport.server().complaint("8001");
        assertEquals("CONFIRM", complaint.getString("ecAppealStatus"));
        // The screen reloads after confirming. The buttons disappear and the description shows the
        // accepted outcome after a fixed prefix.
        assertTrue(await(() -> screen.findViewById(R.id.button_layout).getVisibility() == View.GONE));
        assertEquals("服务商已确认投诉：赔偿50元", text(screen, R.id.complaint_desc));
    }

    @Test
    public void appealAndRecordsOpenForThisComplaint() {
        ComplaintDetailActivity screen = openComplaint("HBX240105");
        click(screen, R.id.go_appeal);
        Intent appeal = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppealActivity.class.getName(), appeal.getComponent().getClassName());
        // The appeal screen receives this complaint's ecId, "8003".
        assertEquals("8003", appeal.getStringExtra("ecId"));
        click(screen, R.id.rl_consult);
        Intent records = shadowOf(screen).getNextStartedActivity();
        assertEquals(ComplaintConsultActivity.class.getName(), records.getComponent().getClassName());

        // The records screen is opened with the intent the detail built, so it gets the same
        // extras.
        ComplaintConsultActivity consult = open(ComplaintConsultActivity.class, records);
        ListView list = consult.findViewById(R.id.listview);
        assertTrue(await(() -> list.getAdapter().getCount() == 2));
        // The second of the two records carries the under-appeal status label.
        assertEquals("申诉中", ((ComplaintConsult) list.getAdapter().getItem(1)).getComplainStatusLabel());
    }
}
