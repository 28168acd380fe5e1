/*
 * Walks the electronic sign-off from the finish screen through SignStartActivity's questionnaire,
 * SignActivity's pad and SignEndActivity's confirmation. Each screen is opened by hand with the
 * intent the one before it started, taken from shadowOf(...).getNextStartedActivity(). That intent
 * must therefore be taken before anything else is started. The end state is checked on the
 * server's order object, fetched once in setUp and updated in place by the server.
 */
package com.app.redshirt.activity.order.finish;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.R;
import com.app.redshirt.TestSupport;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.app.redshirt.TestSupport.text;
import static com.app.redshirt.activity.order.finish.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Electronic sign-off: SignStartActivity, SignActivity (the sign pad) and SignEndActivity. */
@RunWith(RobolectricTestRunner.class)
public class SignFlowTest {

    private static final String ORDER = "HBX240114";
    private JSONObject order;

    @Before
    public void setUp() {
        freshLoggedIn();
        order = TestSupport.server().order(ORDER);
    }

    /** FinishOrderActivity's electronic-sign step, marking the return abnormal; gives SS's intent. */
    private Intent startSigning() {
        // Finishes on the default electronic tab with two photos and the real SMS code.
        FinishOrderActivity finish = open(FinishOrderActivity.class, finishIntent(FinishOrderActivity.class, ORDER));
        idle();
        tapGrid((GridView) finish.findViewById(R.id.gridview), 0);
        choose(R.id.tv_photo);
        pickFromPicker(finish, "f1.jpg", "f2.jpg");
        assertTrue(await(() -> finish.uploadedImages.size() == 2));
        click(finish, R.id.tv_get_finish);
        expectToast("完工码已发送");
        ((EditText) finish.findViewById(R.id.et_finish_code)).setText(
                TestSupport.server().lastSmsCode(order.getString("ordGuestphone")));
        ((Switch) finish.findViewById(R.id.order_switch2)).setChecked(true);
        click(finish, R.id.finish_order_button);
        assertTrue(await(finish::isFinishing));
        // The finish screen closes and leaves the intent for SignStartActivity.
        return shadowOf(finish).getNextStartedActivity();
    }

    private static void draw(View pad) {
        // All four events share the down time t, with event times 10 ms apart. Together they draw
        // one stroke from (20,20) to (140,90), ending with ACTION_UP.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 80, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 140, 90, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 140, 90, 0));
    }

    /** The customer signs on the pad and saves; gives SE's intent. */
    private static Intent sign(Intent toSign) {
        assertEquals(SignActivity.class.getName(), toSign.getComponent().getClassName());
        SignActivity pad = open(SignActivity.class, toSign);
        draw(pad.findViewById(R.id.sign));
        // Save writes the signature to a file and starts SignEndActivity with its path.
        click(pad, R.id.save);
        assertTrue(pad.isFinishing());
        return shadowOf(pad).getNextStartedActivity();
    }

    @Test
    public void customerSignsOffWithAnExceptionAndOnSiteRejection() {
        Intent toStart = startSigning();
        SignStartActivity start = open(SignStartActivity.class, toStart);
        assertEquals(ORDER, text(start, R.id.order_no));
        assertEquals("彭女士", text(start, R.id.order_guest_name));
        // radio_button1 answers finished and radio_button3 answers exception, which shows the
        // exception section.
        click(start, R.id.radio_button1);
        click(start, R.id.radio_button3);
        assertEquals(View.VISIBLE, start.findViewById(R.id.exception_layout).getVisibility());
        click(start, R.id.tag_1);
        click(start, R.id.tag_3);
        ((EditText) start.findViewById(R.id.abnormal_remark)).setText("门框划伤");
        click(start, R.id.confirm_button);
        assertTrue(start.isFinishing());

        Intent toEnd = sign(shadowOf(start).getNextStartedActivity());
        // The saved signature file must not be empty.
        assertTrue(new File(toEnd.getStringExtra("path")).length() > 0);
        SignEndActivity end = open(SignEndActivity.class, toEnd);
        assertEquals("已完成", text(end, R.id.finished));
        assertEquals("门框划伤", text(end, R.id.exception_remark));
        // The sign time is shown as a 16-character string.
        assertEquals(16, text(end, R.id.sign_time).length());
        click(end, R.id.confirm_button);
        // With an exception, confirming shows the tips dialog first, and the screen closes on its
        // OK.
        assertTrue(await(() -> latestDialog().findViewById(R.id.confirm_title) != null && latestDialog().isShowing()));
        assertEquals("温馨提示", ((TextView) latestDialog().findViewById(R.id.confirm_title)).getText().toString());
        confirmDialog();
        assertTrue(end.isFinishing());
        assertEquals("10", order.getString("ordStatus"));
        // The return flag from the finish screen is joined with the two tags, in the order shown.
        assertEquals("ABNORMAL_RETURN,PRODUCT_ABNORMAL,REJECTION_SITE", order.getString("abnormalLabel"));
        assertEquals("门框划伤", order.getString("finishRemark"));
        assertTrue(order.getString("signImg").contains("/files/"));
    }

    @Test
    public void signOffWithoutExceptionToastsAndCloses() {
        SignStartActivity start = open(SignStartActivity.class, startSigning());
        click(start, R.id.radio_button1);
        click(start, R.id.radio_button4);
        // radio_button4 answers no exception, which hides the section.
        assertEquals(View.GONE, start.findViewById(R.id.exception_layout).getVisibility());
        click(start, R.id.confirm_button);
        SignEndActivity end = open(SignEndActivity.class, sign(shadowOf(start).getNextStartedActivity()));
        assertEquals("无异常", text(end, R.id.exception_remark));
        click(end, R.id.confirm_button);
        expectToast("签收完成");
        assertTrue(end.isFinishing());
        assertEquals("10", order.getString("ordStatus"));
        // Without an exception, the remark is sent as an empty string.
        assertEquals("", order.getString("finishRemark"));
    }

    @Test
    public void aRedoneSignOffCarriesOnlyTheLastAnswers() {
        SignStartActivity first = open(SignStartActivity.class, startSigning());
        click(first, R.id.radio_button1);
        click(first, R.id.radio_button3);
        click(first, R.id.tag_1);
        click(first, R.id.tag_3);
        ((EditText) first.findViewById(R.id.abnormal_remark)).setText("先填了异常");
        click(first, R.id.confirm_button);
        SignEndActivity firstEnd = open(SignEndActivity.class, sign(shadowOf(first).getNextStartedActivity()));
        // Cancelling on the end screen restarts the questionnaire for the same order.
        click(firstEnd, R.id.cancel_button);

        SignStartActivity again = open(SignStartActivity.class, shadowOf(firstEnd).getNextStartedActivity());
        click(again, R.id.radio_button1);
        click(again, R.id.radio_button4);
        click(again, R.id.confirm_button);
        SignEndActivity end = open(SignEndActivity.class, sign(shadowOf(again).getNextStartedActivity()));
        assertEquals("无异常", text(end, R.id.exception_remark));
        click(end, R.id.confirm_button);
        expectToast("签收完成");
        assertEquals("", order.getString("finishRemark"));
        // Only the finish screen's return flag remains; the first round's tags and remark are
        // dropped.
        assertEquals("ABNORMAL_RETURN", order.getString("abnormalLabel"));
    }

    @Test
    public void theQuestionnaireNeedsBothAnswersAndARemark() {
        // Opened directly with finishIntent's extras, so no finish step is needed.
        SignStartActivity start = open(SignStartActivity.class, finishIntent(SignStartActivity.class, ORDER));
        click(start, R.id.confirm_button);
        // Checks run in order: the finished answer, then the exception answer, then the remark.
        expectToast("请选择是否完成");
        click(start, R.id.radio_button1);
        click(start, R.id.confirm_button);
        expectToast("请选择是否异常");
        // Not finished forces "exception" and locks both exception answers.
        click(start, R.id.radio_button2);
        assertTrue(((RadioButton) start.findViewById(R.id.radio_button3)).isChecked());
        assertFalse(start.findViewById(R.id.radio_button4).isEnabled());
        click(start, R.id.confirm_button);
        expectToast("请填写异常描述");
        assertFalse(start.isFinishing());
    }

    @Test
    public void thePadNeedsASignature() {
        SignActivity pad = open(SignActivity.class, finishIntent(SignActivity.class, ORDER));
        // An empty pad refuses to save.
        click(pad, R.id.save);
        expectToast("请先签名");
        draw(pad.findViewById(R.id.sign));
        // Clear empties the pad again, so the save is refused and the pad stays open.
        click(pad, R.id.clear);
        click(pad, R.id.save);
        assertFalse(pad.isFinishing());
    }

    @Test
    public void cancellingTheConfirmationGoesBackToTheQuestionnaire() {
        // Opened directly with finish "1" and exception "0" as extras, skipping the earlier
        // screens.
        Intent toEnd = new Intent(finishIntent(SignEndActivity.class, ORDER)).putExtra("finish", "1").putExtra("exception", "0");
        SignEndActivity end = open(SignEndActivity.class, toEnd);
        click(end, R.id.cancel_button);
        Intent back = shadowOf(end).getNextStartedActivity();
        assertEquals(SignStartActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(ORDER, back.getStringExtra("ordNo"));
        assertTrue(end.isFinishing());
    }
}
