/*
 * Robolectric tests cover DispatchedActivity, opened with the extras
 * OrderDetailActivity.dispatched() passes and checked by reading the order back from the server.
 * pickTime drives the date wheel dialog. pickWorker answers the worker-list request with the
 * result WorkerListActivity gives in dispatch mode, so neither screen has to run for real. Most
 * tests press the appointment button first with input missing and expect a refusal. They then
 * complete the input and check the saved status, date, half-day, worker or failure reason. A
 * dispatch extra of 1 opens a repeated appointment, which shows the list of earlier ones.
 */
package com.app.redshirt.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.R;
import com.app.redshirt.TestSupport;
import com.app.redshirt.activity.mine.WorkerListActivity;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.views.HomeListView;
import com.itheima.wheelpicker.WheelPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;

import static com.app.redshirt.activity.order.OrderKit.choose;
import static com.app.redshirt.activity.order.OrderKit.click;
import static com.app.redshirt.activity.order.OrderKit.order;
import static com.app.redshirt.activity.order.OrderKit.target;
import static com.app.redshirt.activity.order.OrderKit.text;
import static com.app.redshirt.activity.order.OrderKit.toast;
import static com.app.redshirt.activity.order.OrderKit.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DispatchedActivity (预约派工): time wheel, worker choice, delay reason, failure and history. */
@RunWith(RobolectricTestRunner.class)
public class DispatchTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
        TestSupport.logIn();
    }

    /** Opened as OrderDetailActivity.dispatched() opens it. */
    private static DispatchedActivity dispatch(String recId, String ordNo, String dispatchFlag) {
        // The dispatch extra is 0 for a first appointment and 1 for a repeated one; isPhone is 0
        // in every test.
        DispatchedActivity a = OrderKit.open(DispatchedActivity.class, "ordNo", ordNo, "recId", recId,
                "isPhone", "0", "dispatch", dispatchFlag);
        // A short idle lets the screen's startup work settle before the test acts on it.
        TestSupport.idle(200);
        return a;
    }

    /** Picks the day that many days from today on the wheel, then the half-day button. */
    static void pickTime(Activity a, int daysAhead, int halfDay) {
        click(a, R.id.appointment_time);
        // The wheel's value is a day offset from today, so 1 gives tomorrow and 7 a week ahead.
        Dialog wheel = OrderKit.latestDialog();
        ((WheelPicker) wheel.findViewById(R.id.select_time)).setValue(daysAhead);
        // Tapping a half-day button both sets the time and dismisses the wheel, as the next assert
        // confirms.
        click(wheel.findViewById(halfDay));
        assertTrue(!wheel.isShowing());
    }

    /** Picks a worker in the worker list the screen opens, as WorkerListActivity returns it. */
    static void pickWorker(Activity a, String name, String phone) {
        click(a, R.id.select_worker);
        ShadowActivity.IntentForResult list = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(WorkerListActivity.class.getName(), target(list.intent));
        assertEquals("dispatch", list.intent.getStringExtra("flag"));
        // Delivers result code 1 with wkName and wkPhone, the result WorkerListActivity sets when
        // a worker is tapped in dispatch mode.
        shadowOf(a).receiveResult(list.intent, 1, new Intent().putExtra("wkName", name).putExtra("wkPhone", phone));
    }

    @Test
    public void appointmentWithTimeAndWorkerPutsTheOrderInService() {
        DispatchedActivity a = dispatch("3101", "HBX240101", "0");
        // On a first appointment (dispatch 0) the history section stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.dispatch_history).getVisibility());
        click(a, R.id.appointment_button);
        // With neither a time nor a worker chosen, the button is refused.
        toast("请选择上门时间或派工工人");

        String tomorrow = LocalDate.now().plusDays(1).toString();
        pickTime(a, 1, R.id.time_3);
        // time_3 is shown as 晚上, so one day ahead reads, for example, 2024-05-02 晚上.
        assertEquals(tomorrow + " 晚上", text(a, R.id.appointment_time));
        pickWorker(a, "李师傅", "13500000002");
        assertEquals("李师傅 13500000002", text(a, R.id.select_worker));
        click(a, R.id.appointment_button);
        toast("操作成功");
        assertTrue(a.isFinishing());
        JSONObject o = order("HBX240101");
        // A normal appointment sets ordStatus 9 and stores the date, the half-day and the worker
        // name in separate fields.
        assertEquals("9", o.getString("ordStatus"));
        assertEquals(tomorrow, o.getString("ordEnddate"));
        assertEquals("晚上", o.getString("ordEndampm"));
        assertEquals("李师傅", o.getString("ordwkName"));
    }

    @Test
    public void aDayMoreThanFiveAheadNeedsADelayReason() {
        DispatchedActivity a = dispatch("3102", "HBX240102", "0");
        pickTime(a, 7, R.id.time_1);
        // Seven days ahead is more than five, so the delay-reason row appears and saving needs a
        // reason.
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_yanqi).getVisibility());
        click(a, R.id.appointment_button);
        toast("请选择延期原因");

        click(a, R.id.select_yanqi_reason);
        choose("顾客要求延期");
        ((EditText) a.findViewById(R.id.remark)).setText("出差");
        click(a, R.id.appointment_button);
        toast("操作成功");
        JSONObject o = order("HBX240102");
        // A delayed appointment is saved with status 13 instead of 9.
        assertEquals("13", o.getString("ordStatus"));
        assertEquals(LocalDate.now().plusDays(7).toString(), o.getString("ordEnddate"));
    }

    @Test
    public void aFailedAppointmentMarksTheOrderWithItsReason() {
        DispatchedActivity a = dispatch("3101", "HBX240101", "0");
        ((Switch) a.findViewById(R.id.appointment_switch)).setChecked(true);
        assertEquals("预约失败", text(a, R.id.appointmentStatus));
        assertEquals(View.VISIBLE, a.findViewById(R.id.reason_layout).getVisibility());
        click(a, R.id.select_reason);
        choose("物流信息有误");
        click(a, R.id.appointment_button);
        // A picked reason alone is not enough; a description is required too.
        toast("请填写预约失败描述");

        ((EditText) a.findViewById(R.id.edit_reason)).setText("运单号查不到");
        click(a, R.id.appointment_button);
        toast("操作成功");
        JSONObject o = order("HBX240101");
        // The reason 物流信息有误 is saved as ordProblemType 2, with its label in ordProblemRemark; the
        // typed description is not checked here.
        assertEquals("2", o.getString("ordProblemType"));
        assertEquals("物流信息有误", o.getString("ordProblemRemark"));
    }

    @Test
    public void aRepeatedAppointmentShowsTheEarlierOnes() {
        DispatchedActivity a = dispatch("3104", "HBX240104", "1");
        HomeListView history = a.findViewById(R.id.listview);
        // Order 3104 opened as a repeat has one earlier record, and the wait lasts until it has
        // loaded.
        until("the history", () -> history.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.dispatch_history).getVisibility());
        View row = history.getAdapter().getView(0, null, history);
        // A history row joins the reason and its description with a colon and labels the outcome.
        assertEquals("关机/无法接通：顾客电话关机", text(row, R.id.tv_content));
        assertEquals("预约失败", text(row, R.id.tv_label));
    }

    @Test
    public void anExpiredLoginOpensTheLoginScreen() {
        com.app.redshirt.utils.SharedPreferencesUtils.setSharedPreferences("token", "expired", RuntimeEnvironment.getApplication());
        DispatchedActivity a = dispatch("3101", "HBX240101", "0");
        // until polls the next started intent until it targets LoginActivity, since the redirect
        // is not checked as immediate.
        until("the login screen", () -> {
            Intent i = OrderKit.next(a);
            return i != null && LoginActivity.class.getName().equals(target(i));
        });
    }
}
