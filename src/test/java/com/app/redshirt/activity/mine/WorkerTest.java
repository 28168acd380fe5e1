/*
 * Robolectric tests cover the worker list and adding a worker. The StubServer returned by
 * freshServer is kept so tests can set its face-check answer and read the SMS code it issued.
 * RPSDK's audit result is set through a static call, so tearDown clears it after every test.
 * workers opens the list and waits for the three seeded workers. addWithCode goes on to the add
 * screen, requests a code for NEW_WORKER and types the code the server recorded, leaving each test
 * only the submit. workersWith counts matching entries in the server's workers list to show
 * whether an add took effect.
 */
package com.app.redshirt.activity.mine;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.security.rp.RPSDK;
import com.app.redshirt.R;
import com.app.redshirt.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static com.app.redshirt.TestSupport.next;
import static com.app.redshirt.TestSupport.toast;
import static com.app.redshirt.activity.mine.MineScreens.click;
import static com.app.redshirt.activity.mine.MineScreens.open;
import static com.app.redshirt.activity.mine.MineScreens.serverList;
import static com.app.redshirt.activity.mine.MineScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My workers (WorkerListActivity): listing, picking one for dispatch, and adding one with a face check (AddWorkerActivity). */
@RunWith(RobolectricTestRunner.class)
public class WorkerTest {

    /**
     * The tests expect this phone's count in the server's workers list to be 0 unless the face
     * check passes.
     */
    private static final String NEW_WORKER = "13500000009";

    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.freshServer();
        TestSupport.logIn();
    }

    @After
    public void tearDown() {
        // Clears the audit result so a value set in one test does not carry into the next.
        RPSDK.setAuditResult(null);
    }

    private static WorkerListActivity workers(Intent intent) {
        WorkerListActivity list = open(WorkerListActivity.class, intent);
        assertTrue(TestSupport.waitFor(() -> list.workerList.size() == 3, 5000));
        return list;
    }

    /** The add screen as the worker list opens it, with the worker's SMS code entered. */
    private AddWorkerActivity addWithCode() {
        WorkerListActivity list = workers(new Intent());
        click(list, R.id.right_btn);
        AddWorkerActivity add = open(AddWorkerActivity.class, next(list));
        type(add, R.id.et_phone, NEW_WORKER);
        click(add, R.id.tv_get_code);
        // The code is read from the server only after it has recorded one for this phone, since
        // the request completes after the click.
        assertTrue(TestSupport.waitFor(() -> server.lastSmsCode(NEW_WORKER) != null, 5000));
        type(add, R.id.et_check_code, server.lastSmsCode(NEW_WORKER));
        return add;
    }

    private static long workersWith(String phone) {
        return serverList("workers").stream().filter(w -> phone.equals(w.getString("wkPhone"))).count();
    }

    @Test
    public void theListShowsTheShopsWorkers() {
        WorkerListActivity list = workers(new Intent());
        assertEquals("张师傅", list.workerList.get(0).getWkName());
        assertEquals("我的工人", TestSupport.text(list, R.id.title));
    }

    @Test
    public void inDispatchModeATappedWorkerIsReturned() {
        WorkerListActivity list = workers(new Intent().putExtra("flag", "dispatch"));
        ListView rows = list.listView.getRefreshableView();
        // Position 2 of the list view gives 李师傅 with phone 13500000002, as the returned extras
        // show.
        rows.performItemClick(null, 2, 2);
        assertTrue(list.isFinishing());
        // In dispatch mode the list finishes with result code 1 and the picked worker's name and
        // phone as extras, the same result DispatchTest.pickWorker feeds back.
        assertEquals(1, shadowOf(list).getResultCode());
        assertEquals("李师傅", shadowOf(list).getResultIntent().getStringExtra("wkName"));
        assertEquals("13500000002", shadowOf(list).getResultIntent().getStringExtra("wkPhone"));
    }

    @Test
    public void leavingDispatchModeReturnsNoWorker() {
        WorkerListActivity list = workers(new Intent().putExtra("flag", "dispatch"));
        click(list, R.id.back_left);
        assertTrue(list.isFinishing());
        // Backing out still returns code 1, but with an empty wkName, so the caller can tell that
        // no worker was chosen.
        assertEquals(1, shadowOf(list).getResultCode());
        assertEquals("", shadowOf(list).getResultIntent().getStringExtra("wkName"));
    }

    @Test
    public void aWorkerWhoseFaceCheckPassesIsAdded() {
        // The SDK audit and the server's face answer are both set to pass; the next test leaves
        // both unset, and the add then fails with three attempts left.
        RPSDK.setAuditResult(RPSDK.AUDIT.AUDIT_PASS);
        server.setFaceAnswer(true);
        AddWorkerActivity add = addWithCode();
        click(add, R.id.confirm_submit);
        assertTrue(toast("认证成功！"));
        assertTrue(add.isFinishing());
        assertEquals(1, workersWith(NEW_WORKER));
    }

    @Test
    public void aWorkerWhoseFaceIsNotVerifiedIsNotAdded() {
        AddWorkerActivity add = addWithCode();
        click(add, R.id.confirm_submit);
        assertTrue(toast("认证失败，您还有3次认证机会！"));
        assertFalse(add.isFinishing());
        assertEquals(0, workersWith(NEW_WORKER));
    }

    @Test
    public void aWrongCodeGetsNoFaceCheck() {
        AddWorkerActivity add = addWithCode();
        // Overwrites the valid code, so the server refuses it with 验证码错误 and no worker is added.
        type(add, R.id.et_check_code, "000000");
        click(add, R.id.confirm_submit);
        assertTrue(toast("验证码错误"));
        assertEquals(0, workersWith(NEW_WORKER));
    }

    @Test
    public void aCodeNeedsAPhone() {
        // Opened directly, without the list; asking for a code with no phone typed is refused by
        // the screen and the button stays enabled.
        AddWorkerActivity add = open(AddWorkerActivity.class);
        click(add, R.id.tv_get_code);
        assertTrue(toast("请输入手机号"));
        assertTrue(add.findViewById(R.id.tv_get_code).isEnabled());
    }
}
