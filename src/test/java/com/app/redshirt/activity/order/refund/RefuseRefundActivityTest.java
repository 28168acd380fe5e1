/*
 * Drives the refusal screen. The user types a reason, adds voucher photos from the picker and the
 * camera through the grid, and submits. Afterwards the stub server must hold REFUND_REFUSE and a
 * new negotiation record carrying the reason and the photos. A second test shows that the server
 * turns down refusing an already handled refund, and that the screen stays usable.
 */
package com.app.redshirt.activity.order.refund;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.R;
import com.app.redshirt.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.app.redshirt.activity.order.finish.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Refusing a refund with a reason and voucher photos (RefuseRefundActivity). */
@RunWith(RobolectricTestRunner.class)
public class RefuseRefundActivityTest {

    /**
     * Set by openRefuse. Each test must open the screen before touching grid() or any view.
     */
    private RefuseRefundActivity screen;

    @Before
    public void setUp() {
        freshLoggedIn();
    }

    /** As RefundRefuseDetailActivity's refuse button opens it. */
    private void openRefuse(String refundId) {
        screen = open(RefuseRefundActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RefuseRefundActivity.class).putExtra("refundId", refundId));
    }

    private GridView grid() {
        return screen.findViewById(R.id.gridview);
    }

    @Test
    public void refusingWithReasonAndVouchersRecordsTheRefusal() {
        openRefuse("9001");
        ((EditText) screen.findViewById(R.id.editText)).setText("安装时完好");
        // The counter reads 5/200 after the five-character reason is typed, with 200 as the limit.
        assertEquals("5/200", ((TextView) screen.findViewById(R.id.max_num)).getText().toString());
        // Cell 0 is the only cell while the grid is empty. After two picked photos the next free
        // cell is at index 2, which is why the camera is reached by tapping cell 2.
        tapGrid(grid(), 0);
        choose(R.id.tv_photo);
        pickFromPicker(screen, "v1.jpg", "v2.jpg");
        tapGrid(grid(), 2);
        choose(R.id.tv_camera);
        takePhoto(screen);
        assertEquals(3, grid().getAdapter().getCount());
        // The photos upload in the background. The test waits until all three are in
        // uploadedImages before submitting, so the record can carry all three.
        assertTrue(await(() -> screen.uploadedImages.size() == 3));
        click(screen, R.id.submit);
        expectToast("操作成功");
        assertTrue(screen.isFinishing());
        JSONObject refund = TestSupport.server().refund("9001");
        assertEquals("REFUND_REFUSE", refund.getString("refundStatus"));
        // Record 0 is the original application, so the refusal is appended as record 1. Its
        // content is prefixed with 拒绝退款：, and its voucherImg is a comma-joined list that splits
        // into three entries.
        JSONObject record = ((JSONArray) refund.get("_records")).getJSONObject(1);
        assertEquals("拒绝退款：安装时完好", record.getString("content"));
        assertEquals(3, record.getString("voucherImg").split(",").length);
    }

    @Test
    public void aHandledRefundCannotBeRefused() {
        openRefuse("9002");
        click(screen, R.id.submit);
        expectToast("该退款已处理");
        // After the server's rejection toast, the submit button is still enabled and the refund's
        // status is unchanged.
        assertTrue(screen.findViewById(R.id.submit).isEnabled());
        assertEquals("REFUND_SUCCESS", TestSupport.server().refund("9002").getString("refundStatus"));
    }
}
