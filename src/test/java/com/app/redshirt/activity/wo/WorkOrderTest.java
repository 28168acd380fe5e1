/*
 * Robolectric tests walk an order's question centre, a question's thread and the new-question form
 * against a fresh stub server. firstThread opens the list for an order, taps its first row and
 * builds AskQuestionActivity from the intent that the tap started, so each later check reads the
 * latest server state through fresh screens. Lists load asynchronously, so settle and toast poll
 * with timeouts, and settle also advances the main looper so that RecyclerViews lay out their
 * rows. shows searches every TextView under the window to find text whichever row or cell holds
 * it.
 */
package com.app.redshirt.activity.wo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.redshirt.R;
import com.app.redshirt.TestSupport;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.bean.ImageItem;
import com.pizidea.imagepicker.views.ImagesGridActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The question centre of an order (WorkOrderListActivity), a question's thread (AskQuestionActivity) and a new question (AddWorkOrderActivity). */
@RunWith(RobolectricTestRunner.class)
public class WorkOrderTest {

    @Before
    public void setUp() {
        // Tests keep no reference to the server and check its state only through screens reopened
        // later.
        TestSupport.freshServer();
        TestSupport.logIn();
    }

    private static Intent forOrder(Class<?> screen, String ordNo) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("ordNo", ordNo);
    }

    /** Runs the looper with the clock moving, so lists get laid out. */
    private static boolean settle(java.util.function.BooleanSupplier done) {
        // Each poll idles the main looper for 20 ms of clock time, then tests the condition, for
        // up to 3000 ms.
        return TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return done.getAsBoolean();
        }, 3000);
    }

    /** Every text shown under a view. */
    private static List<String> texts(View view) {
        // The walk is depth first and ignores visibility, so text in hidden views counts as shown
        // too.
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static boolean shows(Activity a, String text) {
        for (String t : texts(a.getWindow().getDecorView())) {
            // Matching uses contains, so a long message matches on any part of it.
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the question centre of an order and the thread of its first question. */
    private static AskQuestionActivity firstThread(String ordNo) {
        WorkOrderListActivity list = Robolectric.buildActivity(WorkOrderListActivity.class, forOrder(WorkOrderListActivity.class, ordNo)).setup().get();
        RecyclerView rows = list.findViewById(R.id.lv_work_order_list);
        assertTrue(settle(() -> rows.getChildCount() > 0));
        // The row's detail block holds the click listener, and the intent it starts builds the
        // thread screen.
        rows.getChildAt(0).findViewById(R.id.ll_work_order_detail_item).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        AskQuestionActivity thread = Robolectric.buildActivity(AskQuestionActivity.class, next).setup().get();
        // A thread is returned only once its message list has at least one laid-out row.
        assertTrue(settle(() -> ((RecyclerView) thread.findViewById(R.id.ask_requestion_rv)).getChildCount() > 0));
        return thread;
    }

    private static void send(AskQuestionActivity thread, String text) {
        ((EditText) thread.findViewById(R.id.ask_requestion_input_tv)).setText(text);
        thread.findViewById(R.id.ask_requestion_send_bt).performClick();
    }

    private static boolean toast(String text) {
        // Like settle, this waits up to 3000 ms, since the toast appears only after the server
        // answers.
        return TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 3000);
    }

    @Test
    public void theQuestionCentreListsAnOrdersQuestionsAndOpensTheThread() {
        AskQuestionActivity thread = firstThread("HBX240105");
        // The thread's title shows the question's number, not the order number.
        assertEquals("WO9501", ((TextView) thread.findViewById(R.id.title)).getText().toString());
        assertTrue(shows(thread, "已联系商家补发，预计三天内到货"));
        // While a question is open, its thread shows the finish button.
        assertTrue(thread.findViewById(R.id.right_btn).isShown());

        WorkOrderListActivity none = Robolectric.buildActivity(WorkOrderListActivity.class, forOrder(WorkOrderListActivity.class, "HBX240101")).setup().get();
        // An order without questions shows the empty-list view instead of rows.
        assertTrue(TestSupport.waitFor(() -> none.findViewById(R.id.tv_work_order_no_list).getVisibility() == View.VISIBLE, 3000));
    }

    @Test
    public void aReplyIsSentAndShownInTheThread() {
        AskQuestionActivity thread = firstThread("HBX240105");
        send(thread, "  ");
        // A blank message is refused on the spot, so this toast is read at once, without polling.
        assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());

        send(thread, "桌腿今天到了吗？");
        assertTrue(toast("发送成功！"));
        assertTrue(settle(() -> shows(thread, "桌腿今天到了吗？")));
        // After a successful send the input box is cleared, so the next message starts empty.
        assertEquals("", ((EditText) thread.findViewById(R.id.ask_requestion_input_tv)).getText().toString());
    }

    @Test
    public void aRecycledPhotoCellLoadsItsOwnPhoto() throws Exception {
        AskQuestionActivity thread = firstThread("HBX240105");
        GridView photos = ((RecyclerView) thread.findViewById(R.id.ask_requestion_rv)).getChildAt(0).findViewById(R.id.ask_requestion_right_img_block);
        // Position 0 builds a cell, which is then passed as convertView for position 1, as a
        // scrolling grid would reuse it.
        View cell = photos.getAdapter().getView(1, photos.getAdapter().getView(0, null, photos), photos);
        // Glide keeps the cell's request in its tag; the request holds the URL it loads.
        Object request = cell.getTag();
        Field url = request.getClass().getDeclaredField("model");
        url.setAccessible(true);
        // If the reused cell kept its old request, the URL would still be item 0's, and this
        // equality would fail.
        assertEquals(photos.getAdapter().getItem(1), url.get(request));
    }

    @Test
    public void finishingAQuestionClosesItForGood() {
        AskQuestionActivity thread = firstThread("HBX240105");
        thread.findViewById(R.id.right_btn).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the choice dialog finishes the question.
        shadowOf(choice).clickOnItem(0);
        assertTrue(toast("完结成功！"));
        assertFalse(thread.findViewById(R.id.right_btn).isShown());

        // Reopened from the list, the question is finished: no finish button, and no more replies.
        AskQuestionActivity again = firstThread("HBX240105");
        assertFalse(again.findViewById(R.id.right_btn).isShown());
        send(again, "还有问题");
        // The server refuses replies to a finished question, and its refusal text is shown as a
        // toast.
        assertTrue(toast("工单已完结"));
    }

    @Test
    public void aNewQuestionWithTypeAnswersAndPhotoIsSubmitted() throws Exception {
        ShadowActivity.IntentForResult picked;
        AddWorkOrderActivity add = Robolectric.buildActivity(AddWorkOrderActivity.class, forOrder(AddWorkOrderActivity.class, "HBX240105")).setup().get();
        click(add, R.id.add_work_order_btn);
        // Submitting before choosing a service type is refused.
        assertTrue(toast("请先选择服务类型!"));

        // The picker opens on the first type and sub type: 提货异常 - 提货破损.
        click(add, R.id.work_order_type);
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup bar = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) bar.getChildAt(0)).getChildAt(2).performClick();
        assertEquals("提货异常-提货破损", ((TextView) add.findViewById(R.id.work_order_type)).getText().toString());
        // Choosing that type shows the first block of yes/no questions.
        assertTrue(add.findViewById(R.id.add_work_order_layout1).isShown());

        ((Switch) add.findViewById(R.id.work_order_switch1)).setChecked(true);
        ((Switch) add.findViewById(R.id.work_order_switch2)).setChecked(true);
        ((EditText) add.findViewById(R.id.work_order_edittext1)).setText("12.5");
        click(add, R.id.add_work_order_btn);
        // The fee must be digits only, so "12.5" is refused until "120" replaces it.
        assertTrue(toast("维修费用只能填写数字"));
        ((EditText) add.findViewById(R.id.work_order_edittext1)).setText("120");
        ((EditText) add.findViewById(R.id.work_order_desc)).setText("桌腿断裂");

        // A photo from the gallery, through the photo popup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(add, R.id.add_work_order_img);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_photo).performClick();
        picked = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(ImagesGridActivity.class.getName(), picked.intent.getComponent().getClassName());
        File photo = new File(add.getCacheDir(), "broken-leg.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        }
        // The result intent below is empty, so the selection has to be placed on the picker's
        // shared instance before the result arrives.
        AndroidImagePicker.getInstance().setSelectedImages(Collections.singletonList(new ImageItem(photo.getPath(), "", 0)));
        shadowOf(add).receiveResult(picked.intent, Activity.RESULT_OK, new Intent());
        // The grid shows one cell, for the single picked photo.
        assertEquals(1, ((android.widget.GridView) add.findViewById(R.id.gridview)).getAdapter().getCount());

        click(add, R.id.add_work_order_btn);
        assertTrue(toast("提交问题成功，请等待示例公司客服回复"));
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // The order's question centre now starts with it, and its thread holds the answers and the photo.
        AskQuestionActivity thread = firstThread("HBX240105");
        // The answers are joined with " # ", and the description follows after a space, e.g.
        // "维修费用：120 桌腿断裂".
        assertTrue(shows(thread, "是否可以异常签收:是 # 是否可以维修：是 # 维修费用：120 桌腿断裂"));
        // The new question now comes first, so the first thread no longer shows the older
        // question's reply.
        assertFalse(shows(thread, "已联系商家补发"));
        RecyclerView rows = thread.findViewById(R.id.ask_requestion_rv);
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.ask_requestion_right_img_layout).getVisibility());
    }

    @Test
    public void refusingRepairFoldsAwayTheRepairQuestionsAndTheFee() {
        AddWorkOrderActivity add = Robolectric.buildActivity(AddWorkOrderActivity.class, forOrder(AddWorkOrderActivity.class, "HBX240105")).setup().get();
        click(add, R.id.work_order_type);
        ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((android.widget.NumberPicker) ((ViewGroup) root.getChildAt(1)).getChildAt(0)).setValue(1);
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
        assertEquals("安装异常-拆包破损", ((TextView) add.findViewById(R.id.work_order_type)).getText().toString());

        ((Switch) add.findViewById(R.id.work_order_switch4)).setChecked(true);
        ((Switch) add.findViewById(R.id.work_order_switch5)).setChecked(true);
        // Turning switch 5 on shows layout_select_5.
        assertTrue(add.findViewById(R.id.layout_select_5).isShown());
        ((Switch) add.findViewById(R.id.work_order_switch5)).setChecked(false);
        // Turning switch 5 off again hides layout_select_5 and also layout_select_4, so the fee is
        // neither asked for nor sent.
        assertFalse(add.findViewById(R.id.layout_select_4).isShown());
        assertFalse(add.findViewById(R.id.layout_select_5).isShown());

        click(add, R.id.add_work_order_btn);
        assertTrue(toast("提交问题成功，请等待示例公司客服回复"));
        // Only the answers still shown are sent, ending with repair refused and no fee.
        assertTrue(shows(firstThread("HBX240105"), "顾客是否收货：是 # 是否同意维修：否"));
    }

    private static void click(Activity a, int id) {
        TestSupport.click(a.findViewById(id));
    }
}
