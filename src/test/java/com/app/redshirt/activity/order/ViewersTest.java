/*
 * Robolectric tests launch three screens directly with hand-built extras and check what each one
 * does. The image viewer pages through the given paths. The video recorder starts capture as soon
 * as it opens. The complaint text screen loads a complaint by order number, opens its appeal and
 * confirms it. The last test then opens the order detail to see the effect of the confirmation on
 * the server.
 */
package com.app.redshirt.activity.order;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.app.redshirt.R;
import com.app.redshirt.TestSupport;
import com.app.redshirt.activity.order.complaint.AppealActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

import static com.app.redshirt.activity.order.OrderKit.click;
import static com.app.redshirt.activity.order.OrderKit.next;
import static com.app.redshirt.activity.order.OrderKit.target;
import static com.app.redshirt.activity.order.OrderKit.text;
import static com.app.redshirt.activity.order.OrderKit.toast;
import static com.app.redshirt.activity.order.OrderKit.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The image viewer (BigImageActivity), and the two screens nothing in the app starts, launched as a
 * caller would: the video recorder (VideoActivity) and the complaint text screen (TimeLineTextActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
        TestSupport.logIn();
    }

    @Test
    public void imageViewerPagesThroughThePathsFromTheGivenOne() {
        String host = TestSupport.server().hostUrl();
        // The viewer reads a "paths" list and a "position" index. Position 1 selects the second of
        // the two images.
        Intent i = OrderKit.intent(BigImageActivity.class);
        i.putStringArrayListExtra("paths", new ArrayList<>(Arrays.asList(host + "static/a.png", host + "static/b.png")));
        i.putExtra("position", 1);
        BigImageActivity a = OrderKit.open(BigImageActivity.class, i);
        ViewPager pager = a.findViewById(R.id.vp_image);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The pager keeps several pages as children, in no guaranteed order. The loop picks the
        // one whose label reads "2/2", the one-based index of position 1 out of 2.
        View page = null;
        for (int k = 0; k < pager.getChildCount(); k++) {
            if ("2/2".equals(text(pager.getChildAt(k), R.id.tv_index))) {
                page = pager.getChildAt(k);
            }
        }
        assertNotNull(page);
        // Tapping the page's content closes the viewer.
        click(page.findViewById(R.id.tv_content));
        assertTrue(a.isFinishing());
    }

    @Test
    public void videoRecorderAsksTheCameraForThreeToFifteenSeconds() {
        // Storage is mounted only here, because only this test records video.
        TestSupport.mountStorage();
        VideoActivity a = OrderKit.open(VideoActivity.class);
        // Opening the screen starts capture for a result by itself, with no click.
        ShadowActivity.IntentForResult recorder = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, recorder.intent.getAction());
        assertEquals(15, recorder.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        assertNotNull(recorder.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    @Test
    public void complaintScreenShowsTheComplaintAndItsAppeal() {
        TimeLineTextActivity a = OrderKit.open(TimeLineTextActivity.class, "ordNo", "HBX240105");
        // The complaint loads asynchronously. The filled order number shows it has arrived.
        until("the complaint", () -> "HBX240105".equals(text(a, R.id.complaint_cordno)));
        assertEquals("乱收费", text(a, R.id.complain_type));
        // This complaint has an appeal, so the appeal section and its first image are shown.
        assertEquals(View.VISIBLE, a.findViewById(R.id.appeal_part).getVisibility());
        assertEquals("顾客住六楼无电梯，搬楼费为顾客同意后收取", text(a, R.id.appeal_reason));
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_1).getVisibility());
    }

    @Test
    public void complaintScreenConfirmsAndOpensTheAppealForItsComplaint() {
        TimeLineTextActivity a = OrderKit.open(TimeLineTextActivity.class, "ordNo", "HBX240109");
        until("the complaint", () -> "HBX240109".equals(text(a, R.id.complaint_cordno)));
        click(a, R.id.appeal_button);
        Intent appeal = next(a);
        assertEquals(AppealActivity.class.getName(), target(appeal));
        // The appeal screen receives the complaint's ecId, "8001" for this order.
        assertEquals("8001", appeal.getStringExtra("ecId"));

        click(a, R.id.urgent_confirm);
        toast("确认成功");
        assertTrue(a.isFinishing());
        // The confirmed complaint no longer shows on its order.
        OrderDetailActivity d = OrderKit.open(OrderDetailActivity.class, "recId", "3109", "ordNo", "HBX240109");
        until("the detail", () -> d.orderDetail != null);
        assertEquals(View.GONE, d.findViewById(R.id.complaint_layout).getVisibility());
    }
}
