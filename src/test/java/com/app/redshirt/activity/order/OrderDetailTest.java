/*
 * Checks the order detail screen against the reset test server: the fields and action buttons each
 * order yields, and where each action leads with which extras. It also covers banners, copying,
 * calling and media. detail() opens the screen with the list screens' extras and waits for
 * orderDetail, because the load is asynchronous. Actions are checked by the next started intent,
 * not by running the target screen. Some tests edit the server record with order(...).put before
 * opening, and others change it afterwards and force a reload (resume, or setting goods arrived)
 * to watch the buttons change. Actions that don't fit on the bar sit in the dialog openMore opens.
 */
package com.app.redshirt.activity.order;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.R;
import com.app.redshirt.TestSupport;
import com.app.redshirt.activity.common.WebBaseActivity;
import com.app.redshirt.activity.order.complaint.ComplaintDetailActivity;
import com.app.redshirt.activity.order.finish.FinishOrder3Activity;
import com.app.redshirt.activity.order.finish.FinishOrderActivity;
import com.app.redshirt.activity.order.refund.RefundRefuseDetailActivity;
import com.app.redshirt.activity.wo.WorkOrderListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import static com.app.redshirt.activity.order.OrderKit.click;
import static com.app.redshirt.activity.order.OrderKit.intent;
import static com.app.redshirt.activity.order.OrderKit.next;
import static com.app.redshirt.activity.order.OrderKit.order;
import static com.app.redshirt.activity.order.OrderKit.target;
import static com.app.redshirt.activity.order.OrderKit.text;
import static com.app.redshirt.activity.order.OrderKit.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** OrderDetailActivity: the order as loaded, its banners, copy and call entries, and each status's actions. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

    /**
     * Kept from logIn because the chat URL must carry it.
     */
    private String token;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        token = TestSupport.logIn();
    }

    /** Opens the detail as the order lists do (ordNo and recId) and waits for the load. */
    private static OrderDetailActivity detail(String recId, String ordNo) {
        // A null ordNo opens the screen with recId alone, the way a push opens it.
        OrderDetailActivity a = ordNo == null ? OrderKit.open(OrderDetailActivity.class, "recId", recId)
                : OrderKit.open(OrderDetailActivity.class, "recId", recId, "ordNo", ordNo);
        // Views read before orderDetail is set would still show the unfilled layout.
        until("the detail", () -> a.orderDetail != null);
        return a;
    }

    private static TextView moreButton(Dialog more, int id) {
        return more.findViewById(id);
    }

    private static Dialog openMore(OrderDetailActivity a) {
        // Asserting visibility first makes a status without a more menu fail here, before the
        // click.
        assertEquals(View.VISIBLE, a.findViewById(R.id.moreBtn).getVisibility());
        click(a, R.id.moreBtn);
        Dialog more = OrderKit.latestDialog();
        assertTrue(more.isShowing());
        return more;
    }

    @Test
    public void arrivedOrderShowsItsFieldsAndOpensRemarkAndGiveUp() {
        OrderDetailActivity a = detail("3101", "HBX240101");
        assertEquals("何先生", text(a, R.id.pocontent));
        assertEquals("HBX240101", text(a, R.id.ordno_val));
        assertEquals("预约派工", text(a, R.id.detail_button_1));
        assertEquals("添加备注", text(a, R.id.detail_button_2));
        assertEquals("申请放弃", text(a, R.id.detail_button_3));

        // Each click that starts a screen is followed by exactly one next(a), because next
        // consumes the queued intent and a leftover one would be read by the next check.
        click(a, R.id.detail_button_2);
        Intent remark = next(a);
        assertEquals(OrderAddMarkActivity.class.getName(), target(remark));
        assertEquals("3101", remark.getStringExtra("recId"));
        click(a, R.id.detail_button_3);
        Intent giveUp = next(a);
        assertEquals(OrderGiveUpActivity.class.getName(), target(giveUp));
        // The give-up screen receives the order's esAssignTime, which is what GiveUpTest's penalty
        // case opens with.
        assertEquals(order("HBX240101").getString("esAssignTime"), giveUp.getStringExtra("assignTime"));
    }

    @Test
    public void anUnknownOrderShowsTheServersMessage() {
        // For a recId and ordNo the server has no order for, the screen shows the server's message
        // as a toast.
        OrderKit.open(OrderDetailActivity.class, "recId", "9999", "ordNo", "HBX249999");
        OrderKit.toast("订单不存在");
    }

    @Test
    public void appointmentAsksForTheCallLogFirstThenOpensDispatch() {
        OrderDetailActivity a = detail("3104", "HBX240104");
        assertEquals("再次预约", text(a, R.id.detail_button_1));
        click(a, R.id.detail_button_1);
        // Without call-log permission the first tap only requests it, with request code 102, and a
        // second tap after granting opens dispatch.
        assertEquals(102, shadowOf(a).getLastRequestedPermission().requestCode);
        // Robolectric records the permission request as a started activity, so it must be drained
        // before the dispatch intent can be read.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(a).getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);
        click(a, R.id.detail_button_1);
        Intent dispatch = next(a);
        assertEquals(DispatchedActivity.class.getName(), target(dispatch));
        assertEquals("3104", dispatch.getStringExtra("recId"));
        assertEquals("1", dispatch.getStringExtra("dispatch"));
        assertEquals("0", dispatch.getStringExtra("isPhone"));
    }

    @Test
    public void detailOpenedFromAPushKnowsItsOrderNumber() {
        // The push (MessageIntentService) passes recId alone.
        OrderDetailActivity a = detail("3105", null);
        // The number is shown although only recId was passed, so it comes from the loaded detail.
        assertEquals("HBX240105", text(a, R.id.ordno_val));

        click(a, R.id.connect_business);
        Intent chat = next(a);
        assertEquals(WebBaseActivity.class.getName(), target(chat));
        // The chat URL is built from the login token and the order number taken from the loaded
        // detail.
        assertTrue(chat.getStringExtra("web_url").endsWith("app/chat/toChat?token=" + token + "&ordNo=HBX240105"));

        click(a, R.id.questionCenter);
        // The question center opens a popup window, and its work-order entry opens the list for
        // this order.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(pop.getContentView().findViewById(R.id.tv_work_order_list));
        Intent questions = next(a);
        assertEquals(WorkOrderListActivity.class.getName(), target(questions));
        assertEquals("HBX240105", questions.getStringExtra("ordNo"));
    }

    @Test
    public void invitationNoteCopyCallPhotosAndVideo() {
        // These puts come before opening so the load includes the video and the invitation flag.
        order("HBX240101").put("goodsVideoUrl", "http://video.example/v.mp4");
        order("HBX240101").put("hasInvitation", true);
        OrderDetailActivity a = detail("3101", "HBX240101");
        click(a, R.id.business_level);
        assertTrue(OrderKit.containsText(OrderKit.latestDialog().getWindow().getDecorView(),
                "此商家为特邀商家，将从师傅报价中扣除2%作为邀请师傅佣金"));
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);

        // A long press copies the text; the order number is copied by the control next to it,
        // which also toasts.
        a.findViewById(R.id.pocontent).performLongClick();
        assertEquals("何先生", String.valueOf(clip.getText()));
        View ordNo = a.findViewById(R.id.ordno_val);
        ViewGroup row = (ViewGroup) ordNo.getParent();
        // The copy control is found as the view right after the order number in the same row.
        click(row.getChildAt(row.indexOfChild(ordNo) + 1));
        assertEquals("HBX240101", String.valueOf(clip.getPrimaryClip().getItemAt(0).getText()));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        click(a, R.id.callphone);
        // Calling also asks for permission first; next(a) drains that request intent.
        assertEquals(102, shadowOf(a).getLastRequestedPermission().requestCode);
        next(a);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(a, R.id.callphone);
        Intent call = next(a);
        // The order's phone is called directly with ACTION_CALL, while the customer entry only
        // opens the dialer with ACTION_DIAL.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13600000101", call.getDataString());
        click(a, R.id.connect_customer);
        Intent dial = next(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900001111", dial.getDataString());

        click(a, R.id.shoping);
        Intent photos = next(a);
        assertEquals(BigImageActivity.class.getName(), target(photos));
        // The fixture order has two photos, and all of them go to the viewer as paths.
        assertEquals(2, photos.getStringArrayListExtra("paths").size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_video).getVisibility());
        click(a, R.id.video_check);
        assertEquals("http://video.example/v.mp4", next(a).getStringExtra("web_url"));
    }

    @Test
    public void settingGoodsArrivedReloadsIntoTheAppointmentActions() {
        // Delivery orders need a pick-up check, so their later actions sit in the "more" menu.
        order("HBX240103").put("orderType", "DELIVERY_UPSTAIRS");
        // The goods are not yet arrived, and the more button is INVISIBLE rather than GONE, so it
        // keeps its space.
        OrderDetailActivity a = detail("3103", "HBX240103");
        assertTrue(text(a, R.id.isarrival_val).startsWith("未到货(预计"));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.moreBtn).getVisibility());

        click(a, R.id.set_arrival);
        Dialog confirm = OrderKit.latestDialog();
        click(confirm.findViewById(R.id.confirm_button));
        OrderKit.toast("设置成功");
        // Confirming writes ordArrival "1" to the server, and the screen reloads by itself, so the
        // test waits for the first button to change.
        assertEquals("1", order("HBX240103").getString("ordArrival"));
        until("the reload", () -> "预约派工".equals(text(a, R.id.detail_button_1)));
        assertEquals(View.GONE, a.findViewById(R.id.set_arrival).getVisibility());
        assertEquals("提货检查", text(a, R.id.detail_button_2));

        Dialog more = openMore(a);
        // After the reload, giving up moves into the more dialog as its fourth button.
        assertEquals("申请放弃", moreButton(more, R.id.detail_button_4).getText().toString());
        click(moreButton(more, R.id.detail_button_4));
        assertEquals(OrderGiveUpActivity.class.getName(), target(next(a)));
    }

    @Test
    public void complaintAndRefundBannersOpenTheirScreensAndClose() {
        OrderDetailActivity a = detail("3109", "HBX240109");
        assertEquals("添加备注", text(a, R.id.detail_button_1));
        assertEquals("处理投诉", text(a, R.id.detail_button_2));
        assertEquals(View.VISIBLE, a.findViewById(R.id.complaint_layout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.refund_layout).getVisibility());

        click(a, R.id.tips);
        Intent complaint = next(a);
        assertEquals(ComplaintDetailActivity.class.getName(), target(complaint));
        assertEquals("HBX240109", complaint.getStringExtra("ordNo"));
        click(a, R.id.refund_tips);
        Intent refund = next(a);
        assertEquals(RefundRefuseDetailActivity.class.getName(), target(refund));
        assertEquals("9001", refund.getStringExtra("recId"));

        click(a, R.id.close_tips);
        click(a, R.id.close_refund_tips);
        assertEquals(View.GONE, a.findViewById(R.id.complaint_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.refund_layout).getVisibility());
    }

    @Test
    public void unassignedPickUpServiceKeepsTheComplaintInTheMoreMenu() {
        // Status "9", an end date of tomorrow and the delivery type give this order the unassigned
        // pick-up case. The complaint action then moves into the more dialog at button 6, with
        // button 7 hidden.
        JSONObject o = order("HBX240109");
        o.put("ordStatus", "9");
        o.put("ordEnddate", LocalDate.now().plusDays(1).toString());
        o.put("orderType", "DELIVERY_UPSTAIRS");
        OrderDetailActivity a = detail("3109", "HBX240109");
        assertEquals("指派工人", text(a, R.id.detail_button_1));
        assertEquals("提货检查", text(a, R.id.detail_button_2));

        Dialog more = openMore(a);
        assertEquals("顾客改约", moreButton(more, R.id.detail_button_4).getText().toString());
        assertEquals("申请放弃", moreButton(more, R.id.detail_button_5).getText().toString());
        assertEquals(View.VISIBLE, moreButton(more, R.id.detail_button_6).getVisibility());
        assertEquals("处理投诉", moreButton(more, R.id.detail_button_6).getText().toString());
        assertEquals(View.GONE, moreButton(more, R.id.detail_button_7).getVisibility());
        click(moreButton(more, R.id.detail_button_6));
        assertEquals(ComplaintDetailActivity.class.getName(), target(next(a)));
    }

    @Test
    public void afterAssigningAWorkerTheChangeIsAChange() {
        // The controller is built by hand rather than through open so the test can pause and
        // resume the same activity.
        ActivityController<OrderDetailActivity> c = Robolectric.buildActivity(OrderDetailActivity.class,
                intent(OrderDetailActivity.class, "recId", "3106", "ordNo", "HBX240106")).setup();
        OrderDetailActivity a = c.get();
        until("the detail", () -> a.orderDetail != null);
        assertEquals("指派工人", text(a, R.id.detail_button_1));
        click(a, R.id.detail_button_1);
        Intent assign = next(a);
        assertEquals(UpdateWorkerActivity.class.getName(), target(assign));
        assertEquals("0", assign.getStringExtra("worker"));

        // The worker screen assigns and closes; the detail resumes and reloads.
        JSONObject o = order("HBX240106");
        // These fields stand for what the server holds after an assignment, and the open screen
        // only sees them on its next load.
        o.put("esDispatchingTime", o.getString("esAssignTime"));
        o.put("ordwkName", "李师傅");
        o.put("ordwkPhone", "13500000002");
        // Pausing and resuming makes the screen reload, so the test waits until the first button
        // shows the serving action.
        c.pause().resume();
        until("the reload", () -> "签收完工".equals(text(a, R.id.detail_button_1)));
        Dialog more = openMore(a);
        assertEquals("更换工人", moreButton(more, R.id.detail_button_5).getText().toString());
        click(moreButton(more, R.id.detail_button_5));
        Intent change = next(a);
        assertEquals("李师傅", change.getStringExtra("wkName"));
        // The worker extra is "0" on the first assignment, and on a change it is something else,
        // sent along with the current worker's name.
        assertFalse("0".equals(change.getStringExtra("worker")));
    }

    @Test
    public void finishReturnProofAndPickUpOpenWithTheirOrder() {
        // Three orders in three states are opened one after another, and each one's first button
        // leads to a different screen with its own order data.
        OrderDetailActivity serving = detail("3105", "HBX240105");
        assertEquals("签收完工", text(serving, R.id.detail_button_1));
        click(serving, R.id.detail_button_1);
        Intent finish = next(serving);
        assertEquals(FinishOrderActivity.class.getName(), target(finish));
        assertEquals("HBX240105", finish.getStringExtra("ordNo"));
        assertEquals("13600000105", finish.getStringExtra("ordGuestphone"));

        OrderDetailActivity finished = detail("3110", "HBX240110");
        assertEquals("返货凭证", text(finished, R.id.detail_button_1));
        click(finished, R.id.detail_button_1);
        Intent proof = next(finished);
        assertEquals(FinishOrder3Activity.class.getName(), target(proof));
        assertEquals("德邦物流", proof.getStringExtra("ordReturnLogisticsname"));

        OrderDetailActivity pickUp = detail("3114", "HBX240114");
        assertEquals("提货检查", text(pickUp, R.id.detail_button_1));
        click(pickUp, R.id.detail_button_1);
        Intent check = next(pickUp);
        assertEquals(PickUpActivity.class.getName(), target(check));
        assertEquals("3114", check.getStringExtra("recId"));
    }

    @Test
    public void settledOrderHasNoActionsAndNoContacts() {
        OrderDetailActivity a = detail("3112", "HBX240112");
        // A settled order hides the whole button bar and disables both contact entries.
        assertEquals(View.GONE, a.findViewById(R.id.d_btns_layout).getVisibility());
        assertFalse(a.findViewById(R.id.connect_business).isEnabled());
        assertFalse(a.findViewById(R.id.callphone).isEnabled());
    }
}
