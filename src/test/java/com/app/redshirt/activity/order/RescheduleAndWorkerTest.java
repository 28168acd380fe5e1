/*
 * Robolectric tests cover rescheduling an appointment and assigning or changing an order's worker.
 * Each test opens its screen with the extras the order detail would pass, some of them copied from
 * the server's order record. The time and worker pickers are driven through DispatchTest's
 * helpers. After submit, the tests check the live order record: date, half-day, worker, dispatch
 * time and history records.
 */
package com.app.redshirt.activity.order;

import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.R;
import com.app.redshirt.TestSupport;
import com.app.redshirt.views.HomeListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import static com.app.redshirt.activity.order.OrderKit.choose;
import static com.app.redshirt.activity.order.OrderKit.click;
import static com.app.redshirt.activity.order.OrderKit.order;
import static com.app.redshirt.activity.order.OrderKit.text;
import static com.app.redshirt.activity.order.OrderKit.toast;
import static com.app.redshirt.activity.order.OrderKit.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The customer's rescheduling (SomeOtherActivity) and assigning or changing the worker (UpdateWorkerActivity). */
@RunWith(RobolectricTestRunner.class)
public class RescheduleAndWorkerTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
        TestSupport.logIn();
    }

    @Test
    public void reschedulingMovesTheAppointmentAndKeepsTheHistory() {
        // o is read again after submit without a new fetch, so it must be the server's live
        // record.
        JSONObject o = order("HBX240105");
        // Opened as OrderDetailActivity.openReschedule() opens it.
        SomeOtherActivity a = OrderKit.open(SomeOtherActivity.class, "isPhone", "1", "recId", "3105",
                "wkName", "李师傅", "wkPhone", "13500000002", "ordEnddate", o.getString("ordEnddate"), "ordEndampm", "下午");
        // The current appointment is the ordEnddate extra and the ordEndampm extra joined by a
        // space.
        assertEquals(o.getString("ordEnddate") + " 下午", text(a, R.id.appointment_time));
        // The history loads asynchronously and holds one record before the change.
        until("the history", () -> ((HomeListView) a.findViewById(R.id.listview)).getAdapter().getCount() == 1);
        // getView with no convert view inflates the first row, so its text can be checked.
        View record = ((HomeListView) a.findViewById(R.id.listview)).getAdapter().getView(0, null, null);
        assertEquals(o.getString("ordEnddate") + " 下午", text(record, R.id.tv_time));
        assertEquals(View.VISIBLE, a.findViewById(R.id.dispatch_history).getVisibility());

        // Picks the slot two days ahead under time_1. The asserts after submit expect today plus
        // two days, in the morning.
        DispatchTest.pickTime(a, 2, R.id.time_1);
        click(a, R.id.appointment_button);
        // A reason is required before anything is sent, even with a new time chosen.
        toast("请选择改约原因");
        click(a, R.id.amendment_reason);
        choose("顾客要求改约");
        ((EditText) a.findViewById(R.id.remark)).setText("顾客出差");
        click(a, R.id.appointment_button);
        toast("改约成功");
        assertTrue(a.isFinishing());
        // LocalDate.toString gives the ISO yyyy-MM-dd form the server stores.
        assertEquals(LocalDate.now().plusDays(2).toString(), o.getString("ordEnddate"));
        assertEquals("上午", o.getString("ordEndampm"));
        // The earlier record plus the one for this change.
        assertEquals(2, o.getJSONArray("_records").size());
    }

    @Test
    public void assigningTheFirstWorker() {
        // Opened as the detail's 指派工人 opens it: worker "0", no worker yet.
        UpdateWorkerActivity a = OrderKit.open(UpdateWorkerActivity.class, "recId", "3106",
                "ordEnddate", order("HBX240106").getString("ordEnddate"), "ordEndampm", "上午", "worker", "0");
        // A "worker" extra of "0" sets the assign title. Without it, as in the next test, the
        // screen shows the change title.
        assertEquals("指派工人", text(a, R.id.title));
        click(a, R.id.appointment_button);
        // Submitting without a chosen worker is rejected.
        toast("请选择工人");

        DispatchTest.pickWorker(a, "王师傅", "13500000003");
        click(a, R.id.appointment_button);
        toast("派工成功");
        assertTrue(a.isFinishing());
        JSONObject o = order("HBX240106");
        assertEquals("王师傅", o.getString("ordwkName"));
        // Assigning also stamps a dispatch time on the order.
        assertTrue(o.getString("esDispatchingTime") != null);
    }

    @Test
    public void changingTheWorker() {
        // Opened as the detail's 更换工人 opens it: the current worker, no "worker" value.
        UpdateWorkerActivity a = OrderKit.open(UpdateWorkerActivity.class, "recId", "3105", "wkName", "李师傅",
                "wkPhone", "13500000002", "ordEnddate", order("HBX240105").getString("ordEnddate"), "ordEndampm", "下午");
        assertEquals("更换工人", text(a, R.id.title));
        // The current worker is shown as name and phone joined by a space.
        assertEquals("李师傅 13500000002", text(a, R.id.select_worker));

        DispatchTest.pickWorker(a, "王师傅", "13500000003");
        click(a, R.id.appointment_button);
        toast("更换成功");
        // The new worker's phone replaces the old one on the order.
        assertEquals("13500000003", order("HBX240105").getString("ordwkPhone"));
    }
}
