/*
 * Robolectric tests drive the profile screens against a stub server and check both what is shown
 * and what the server stored. Each test starts from a fresh server and a logged-in session, builds
 * the activity it needs, taps views through the Screens and TestSupport helpers, and then reads
 * the account JSON. Screens that hand work to one another are chained by hand: the intent one
 * activity starts is captured, used to build the next activity, and that activity's result is
 * delivered back with receiveResult, in the order the app would pass it.
 */
package com.app.redshirt.activity.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.R;
import com.app.redshirt.TestSupport;
import com.app.redshirt.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import stubserver.StubServer;

import static com.app.redshirt.TestSupport.next;
import static com.app.redshirt.TestSupport.nextName;
import static com.app.redshirt.TestSupport.text;
import static com.app.redshirt.TestSupport.toast;
import static com.app.redshirt.activity.user.Screens.click;
import static com.app.redshirt.activity.user.Screens.clickInDialog;
import static com.app.redshirt.activity.user.Screens.select;
import static com.app.redshirt.activity.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Personal info: MyMessageActivity, the avatar change (HeadPhotoActivity, CropImageActivity), one profile field
 * (UpdatePersonDataActivity) and the bank card (UpdateBankCardActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Fresh per test, so one test's edits, such as a changed sex or a removed bank card, cannot
     * reach the next.
     */
    private StubServer server;
    /**
     * The server's record for the seed phone; tests read it after a submit to see what was stored,
     * and some change it first to set up a case.
     */
    private JSONObject account;

    @Before
    public void setUp() {
        server = TestSupport.freshServer();
        // The account is taken from the new server before logIn.
        account = server.account(StubServer.SEED_PHONE);
        TestSupport.logIn();
    }

    private MyMessageActivity loadedProfile() {
        MyMessageActivity profile = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        // The contacts field fills only once the profile request has answered, so waiting up to
        // 5000 ms for it means the other fields are loaded when callers read them.
        assertTrue(TestSupport.waitFor(() -> "张师傅".equals(text(profile, R.id.contacts)), 5000));
        return profile;
    }

    /**
     * The "type" extra picks which field the editor changes and "content" carries its current
     * value, e.g. field("sex", "男") opens the sex editor with 男 already chosen.
     */
    private UpdatePersonDataActivity field(String type, String content) {
        return Robolectric.buildActivity(UpdatePersonDataActivity.class,
                new Intent().putExtra("type", type).putExtra("content", content)).setup().get();
    }

    /** A photo file, as the camera or the gallery leaves it. */
    private static void photo(File file) throws Exception {
        // The parent folder may not exist yet, and ImageIO needs it to write a real 400x300 PNG
        // that later steps can decode and crop.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    /** Opens the avatar screen from the profile and taps 上传头像, then camera or gallery in its popup. */
    private HeadPhotoActivity pickSource(MyMessageActivity profile, Intent[] head, int source) {
        // The camera permission is granted before the popup is used, so a permission request does
        // not stop the chosen source from opening.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(profile, R.id.person_head);
        // head is an out parameter: callers keep the avatar intent so that HeadPhotoActivity's
        // result can later be delivered to the profile as its reply.
        head[0] = next(profile);
        assertEquals(account.getString("spSxpopic1").replace("@host/", "http://127.0.0.1:"
                + server.port() + "/"), head[0].getStringExtra("head"));
        HeadPhotoActivity photo = Robolectric.buildActivity(HeadPhotoActivity.class, head[0]).setup().get();
        click(photo, R.id.tv_uploading);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // performClick returns true only when a click listener is set, so this checks that the
        // chosen option is wired before returning.
        assertTrue(popup.getContentView().findViewById(source).performClick());
        return photo;
    }

    @Test
    public void personalInfoShowsTheProfile() {
        MyMessageActivity profile = loadedProfile();
        assertEquals("男", text(profile, R.id.sex));
        // The birthday is shown as month and day only, and the long address is cut short with
        // "...".
        assertEquals("05-20", text(profile, R.id.birthday));
        assertEquals("北京市朝阳区建国路8...", text(profile, R.id.address));
        click(profile, R.id.person_sex);
        // Tapping the sex row must open the same editor with the same extras that field() builds,
        // which is what the other edit tests rely on.
        Intent edit = next(profile);
        assertEquals(UpdatePersonDataActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("sex", edit.getStringExtra("type"));
        assertEquals("男", edit.getStringExtra("content"));
    }

    @Test
    public void anExpiredTokenLeadsBackToLogin() {
        // An invalid token makes the server reject the next request.
        SharedPreferencesUtils.setSharedPreferences("token", "expired", RuntimeEnvironment.getApplication());
        UpdatePersonDataActivity address = field("deliveryAddress", "x");
        click(address, R.id.confirm_submit);
        // A rejected submit on the field editor leads to PasswordLoginActivity, while the profile
        // below, loaded with the same token, leads to LoginActivity.
        assertEquals(PasswordLoginActivity.class.getName(), nextName(address));

        MyMessageActivity profile = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextName(profile));
        // There is no assertion after this tap; the test passes as long as it throws nothing once
        // the profile has sent the user to login.
        click(profile, R.id.person_sex);
    }

    @Test
    public void avatarIsChangedWithACameraShot() throws Exception {
        TestSupport.mountStorage();
        MyMessageActivity profile = loadedProfile();
        Intent[] head = new Intent[1];
        HeadPhotoActivity photo = pickSource(profile, head, R.id.tv_camera);
        ShadowActivity.IntentForResult camera = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is started with request code 6, while the crop that follows the gallery uses
        // 7.
        assertEquals(6, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No camera runs here, so the test writes the picture itself under screenshotDir, using
        // the file name from the EXTRA_OUTPUT URI.
        photo(new File(HeadPhotoActivity.screenshotDir, output.getLastPathSegment()));
        // The result carries no data because the shot is found through the output file, not
        // through the returned intent.
        shadowOf(photo).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // right_btn confirms the crop; the cropper must answer RESULT_OK with a "path" extra that
        // points at a file that is not empty.
        click(cropper, R.id.right_btn);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Intent cropped = shadowOf(cropper).getResultIntent();
        assertTrue(new File(cropped.getStringExtra("path")).length() > 0);
        shadowOf(photo).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
        // After the crop result, HeadPhotoActivity finishes itself, and its result is then handed
        // to the profile as the reply to head[0].
        assertTrue(photo.isFinishing());

        // The old value is captured so the test can show that the upload replaced the stored
        // avatar URL with a stored file path under "/files/".
        String before = account.getString("spSxpopic1");
        shadowOf(profile).receiveResult(head[0], shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
        assertTrue(toast("上传头像成功"));
        assertNotEquals(before, account.getString("spSxpopic1"));
        assertTrue(account.getString("spSxpopic1").contains("/files/"));
    }

    @Test
    public void avatarCanBeTakenFromTheGallery() throws Exception {
        MyMessageActivity profile = loadedProfile();
        HeadPhotoActivity photo = pickSource(profile, new Intent[1], R.id.tv_photo);
        ShadowActivity.IntentForResult gallery = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        photo(picked);
        // The gallery answers with a content URI, not a path, so the activity has to resolve it
        // through the content resolver.
        Uri image = Uri.parse("content://com.example.gallery/images/7");
        RoboCursor cursor = new RoboCursor();
        // A one-column cursor with the DATA column, registered for that URI, resolves it to the
        // absolute path of the picked file.
        cursor.setColumnNames(java.util.Collections.singletonList(MediaStore.Images.ImageColumns.DATA));
        cursor.setResults(new Object[][] {{picked.getAbsolutePath()}});
        shadowOf(photo.getContentResolver()).setCursor(image, cursor);
        shadowOf(photo).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(image));
        ShadowActivity.IntentForResult crop = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop request must carry the resolved file path, and its request code 7 keeps it
        // apart from the camera's 6.
        assertEquals(picked.getAbsolutePath(), crop.intent.getStringExtra("path"));
        assertEquals(7, crop.requestCode);
    }

    @Test
    public void sexIsChangedBySingleChoice() {
        UpdatePersonDataActivity sex = field("sex", "男");
        click(sex, R.id.select_text);
        // In the single-choice dialog, index 1 turns 男 into 女, as the final check on the account
        // shows.
        select(false, 1);
        click(sex, R.id.confirm_submit);
        assertTrue(toast("修改成功"));
        assertTrue(sex.isFinishing());
        assertEquals("女", account.getString("sex"));
    }

    @Test
    public void coverageRegionIsNarrowedByMultiChoice() {
        UpdatePersonDataActivity region = field("spCoverRegion", "朝阳区,东城区");
        click(region, R.id.select_text);
        // Index 0 is unchecked, so "朝阳区,东城区" narrows to "东城区" on screen before anything is sent.
        select(true, 0);
        assertEquals("东城区", text(region, R.id.select_text));
        click(region, R.id.confirm_submit);
        assertTrue(toast("修改成功"));
        assertEquals("东城区", account.getString("spCoverRegion"));
    }

    @Test
    public void birthdayScreenKeepsTheSavedDate() {
        UpdatePersonDataActivity birthday = field("birthday", "05-20");
        assertEquals("05-20", text(birthday, R.id.select_text));
        // The server's birthday is blanked, so only the date the screen sends can make it "05-20"
        // again.
        account.put("birthday", "");
        click(birthday, R.id.confirm_submit);
        assertTrue(toast("修改成功"));
        assertEquals("05-20", account.getString("birthday"));
    }

    @Test
    public void addressIsChangedByText() {
        UpdatePersonDataActivity address = field("deliveryAddress", "北京市朝阳区建国路88号");
        type(address, R.id.edit_text, "上海市浦东新区世纪大道1号");
        click(address, R.id.confirm_submit);
        assertTrue(toast("修改成功"));
        assertEquals("上海市浦东新区世纪大道1号", account.getString("deliveryAddress"));
    }

    @Test
    public void bankCardIsPrefilledAndSaved() {
        UpdateBankCardActivity card = Robolectric.buildActivity(UpdateBankCardActivity.class).setup().get();
        // The card screen fills its fields asynchronously; the account number showing means the
        // saved card has loaded.
        assertTrue(TestSupport.waitFor(() -> "6222020200001234567".equals(text(card, R.id.et_bank_account)), 5000));
        assertEquals("中国工商银行", text(card, R.id.et_bank));
        assertEquals("北京市 北京市", text(card, R.id.et_bank_address));
        assertEquals("张三", text(card, R.id.et_contacts));

        // An empty card number is refused with a toast before anything is saved.
        type(card, R.id.et_bank_account, "");
        click(card, R.id.confirm_submit);
        assertTrue(toast("请输入银行卡号"));

        click(card, R.id.et_bank);
        // Index 3 of the bank list is 中国建设银行, the name checked on the saved card.
        select(false, 3);
        click(card, R.id.et_bank_address);
        // The region dialog is confirmed with its current choice, which keeps the city 北京市.
        clickInDialog("确定");
        type(card, R.id.et_bank_account, "6217000010001234");
        click(card, R.id.confirm_submit);
        assertTrue(toast("设置成功"));
        assertTrue(card.isFinishing());
        JSONObject saved = account.getJSONObject("bankCard");
        assertEquals("中国建设银行", saved.getString("spAccountBankname"));
        assertEquals("6217000010001234", saved.getString("spAccountNumber"));
        assertEquals("北京市", saved.getString("spBankCity"));
        assertEquals("5001", saved.getString("saId"));
    }

    @Test
    public void firstBankCardIsSaved() {
        // Without a saved card, the screen loads with nothing to fill in.
        account.remove("bankCard");
        UpdateBankCardActivity card = Robolectric.buildActivity(UpdateBankCardActivity.class).setup().get();
        // The address field fills with blank text, so waitFor treats it as loaded while trim shows
        // that no region is set, matching the "province city" form with both parts empty.
        assertTrue(TestSupport.waitFor(() -> !text(card, R.id.et_bank_address).isEmpty(), 5000));
        assertEquals("", text(card, R.id.et_bank_address).trim());
        click(card, R.id.et_bank);
        select(false, 0);
        click(card, R.id.et_bank_address);
        clickInDialog("确定");
        type(card, R.id.et_bank_account, "6222000011112222");
        type(card, R.id.et_contacts, "张师傅");
        click(card, R.id.confirm_submit);
        assertTrue(toast("设置成功"));
        JSONObject saved = account.getJSONObject("bankCard");
        assertEquals("6222000011112222", saved.getString("spAccountNumber"));
        assertEquals("张师傅", saved.getString("spAccountName"));
    }
}
