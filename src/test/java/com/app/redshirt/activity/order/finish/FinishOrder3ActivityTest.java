/*
 * Robolectric tests cover the return-proof screen and its two example screens. setUp opens the
 * screen with the order number, recId and requested logistics company taken from the server's
 * record of "HBX240110". fill adds one proof photo to the grid and the waybill photo from the
 * gallery, waits for both uploads, then types the company and waybill number. After submit, the
 * tests read the live order record. A company other than the requested one must be confirmed in a
 * dialog before anything is saved.
 */
package com.app.redshirt.activity.order.finish;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Return proof (FinishOrder3Activity), its logistics autocomplete and the example screens. */
@RunWith(RobolectricTestRunner.class)
public class FinishOrder3ActivityTest {

    private FinishOrder3Activity screen;
    private JSONObject order;

    @Before
    public void setUp() {
        freshLoggedIn();
        order = TestSupport.server().order("HBX240110");
        // As OrderDetailActivity.returnGoods() opens it.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FinishOrder3Activity.class);
        i.putExtra("ordNo", "HBX240110");
        i.putExtra("recId", order.getString("recId"));
        // The requested company is passed in so the screen can compare it with the one typed.
        i.putExtra("ordReturnLogisticsname", order.getString("ordReturnLogisticsname"));
        screen = open(FinishOrder3Activity.class, i);
    }

    /** One proof photo from the picker and the waybill photo from the gallery, then the form. */
    private void fill(String company) {
        // Proof photos go through gridview1. The waybill photo has its own button and comes from
        // the gallery, not the picker.
        tapGrid((GridView) screen.findViewById(R.id.gridview1), 0);
        choose(R.id.tv_photo);
        pickFromPicker(screen, "proof1.jpg");
        click(screen, R.id.add_return_img);
        choose(R.id.tv_photo);
        pickFromGallery(screen, "waybill.jpg");
        // Waits for both uploads: one proof image and the waybill URL.
        assertTrue(await(() -> screen.returnImages.size() == 1 && screen.waybillImageUrl != null));
        ((AutoCompleteTextView) screen.findViewById(R.id.auto_complete)).setText(company);
        ((EditText) screen.findViewById(R.id.trunk_no)).setText("DB778899");
    }

    @Test
    public void logisticsCompaniesAreOffered() {
        AutoCompleteTextView company = screen.findViewById(R.id.auto_complete);
        // The company list is attached only after it loads, so the adapter starts out null.
        assertTrue(await(() -> company.getAdapter() != null));
        assertEquals(6, company.getAdapter().getCount());
        assertEquals("德邦物流", company.getAdapter().getItem(0));
    }

    @Test
    public void submittingTheReturnProofRecordsTheReturn() {
        fill("德邦物流");
        click(screen, R.id.finish_order_button);
        expectToast("完工成功");
        assertTrue(screen.isFinishing());
        // Submitting proof marks the order as finished and returned.
        assertEquals("完工已返货", order.getString("ordVisitClassify"));
        assertEquals("DB778899", order.getString("ordReturnLogisticsno"));
        assertTrue(order.getString("returnImgs").contains("/files/"));
        assertTrue(order.getString("ordReturnWaybill").contains("/files/"));
    }

    @Test
    public void anotherCompanyThanAskedNeedsConfirming() {
        fill("顺丰速运");
        // Unlike the company in the previous test, this one differs from the requested one, so a
        // confirm dialog appears.
        click(screen, R.id.finish_order_button);
        assertEquals("返货信息有误", ((TextView) latestDialog().findViewById(R.id.confirm_title)).getText().toString());
        // Until the dialog is confirmed, the order still reads finished but not returned.
        assertEquals("完工未返货", order.getString("ordVisitClassify"));
        confirmDialog();
        expectToast("完工成功");
        // Confirming saves the company that was typed in place of the requested one.
        assertEquals("顺丰速运", order.getString("ordReturnLogisticsname"));
    }

    @Test
    public void withoutTheWaybillPhotoNothingIsSent() {
        tapGrid((GridView) screen.findViewById(R.id.gridview1), 0);
        choose(R.id.tv_camera);
        takePhoto(screen);
        // Only the proof photo is added. The waybill photo is left out on purpose.
        assertTrue(await(() -> screen.returnImages.size() == 1));
        ((AutoCompleteTextView) screen.findViewById(R.id.auto_complete)).setText("德邦物流");
        ((EditText) screen.findViewById(R.id.trunk_no)).setText("DB778899");
        click(screen, R.id.finish_order_button);
        expectToast("请上传物流运单照片");
        assertTrue(screen.findViewById(R.id.finish_order_button).isEnabled());
        // The waybill number is never stored, which shows the request was not sent.
        assertNull(order.getString("ordReturnLogisticsno"));
    }

    @Test
    public void examplesOpen() {
        click(screen, R.id.examples);
        Intent ex = shadowOf(screen).getNextStartedActivity();
        assertEquals(ExamplesActivity.class.getName(), ex.getComponent().getClassName());
        ExamplesActivity examples = open(ExamplesActivity.class, ex);
        assertEquals("返货示例", ((TextView) examples.findViewById(R.id.title)).getText().toString());
        // The Robolectric shadow reports which drawable resource the image was built from.
        assertEquals(R.drawable.example_return, shadowOf(((ImageView) examples.findViewById(R.id.exam_img1)).getDrawable()).getCreatedFromResId());
        // back_left finishes the first example screen. The second is never closed, so it stays
        // open.
        click(examples, R.id.back_left);
        assertTrue(examples.isFinishing());

        click(screen, R.id.examples1);
        Intent ex1 = shadowOf(screen).getNextStartedActivity();
        assertEquals(Examples1Activity.class.getName(), ex1.getComponent().getClassName());
        Examples1Activity examples1 = open(Examples1Activity.class, ex1);
        assertEquals("物流运单示例", ((TextView) examples1.findViewById(R.id.title)).getText().toString());
        assertEquals(R.drawable.example_waybill, shadowOf(((ImageView) examples1.findViewById(R.id.exam_img2)).getDrawable()).getCreatedFromResId());
        assertFalse(examples1.isFinishing());
    }
}
