/*
 * Robolectric tests for the mine tab and the screens it opens: the profile summary, the deposit
 * picture, WeChat binding and the public-account page, the shop centre and the station level. They
 * run against a fresh stub server whose seeded account's values appear in the assertions. Some
 * tests change the account with account().put before opening a screen to reach another branch. The
 * login token is kept because several rows open web pages whose URL ends in that token.
 */
package com.app.redshirt.activity.mine;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.app.redshirt.R;
import com.app.redshirt.TestSupport;
import com.app.redshirt.activity.study.ExamActivity;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.activity.user.PasswordLoginActivity;
import com.app.redshirt.activity.user.UpdatePersonDataActivity;
import com.app.redshirt.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static com.app.redshirt.TestSupport.next;
import static com.app.redshirt.TestSupport.nextName;
import static com.app.redshirt.TestSupport.text;
import static com.app.redshirt.TestSupport.toast;
import static com.app.redshirt.activity.mine.MineScreens.account;
import static com.app.redshirt.activity.mine.MineScreens.click;
import static com.app.redshirt.activity.mine.MineScreens.open;
import static com.app.redshirt.activity.mine.MineScreens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab (MineActivity), WeChat binding and the public account page, the shop centre and the station level. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    /**
     * Compared against the end of the web_url extras, which carry the token of this login.
     */
    private String token;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        token = TestSupport.logIn();
    }

    @Test
    public void profileShowsTheAccountAndTheMenuOpensItsScreens() {
        MineActivity mine = open(MineActivity.class);
        // Waiting for the contact name shows the account has loaded; the checks that follow read
        // the screen at once, which relies on the same answer having filled those fields.
        assertTrue(shows(mine, R.id.mine_contacts, "张师傅"));
        assertEquals("银牌站点", text(mine, R.id.mine_level));
        assertEquals("98", text(mine, R.id.my_servscore));
        assertEquals("580.00", text(mine, R.id.my_money));
        // The seeded account has a deposit, so the deposit picture stays hidden.
        assertEquals(View.GONE, mine.findViewById(R.id.mine_center_img).getVisibility());
        // The loaded contact name is also saved in preferences under ss_contacts.
        assertEquals("张师傅", SharedPreferencesUtils.getSharedPreferences("ss_contacts", RuntimeEnvironment.getApplication()));
        click(mine, R.id.mine_list_go1);
        assertEquals(MyWalletActivity.class.getName(), nextName(mine));
        click(mine, R.id.mine_msg_icon);
        assertEquals(SignInActivity.class.getName(), nextName(mine));
        click(mine, R.id.rl_layout_3);
        Intent score = next(mine);
        assertEquals(ExamActivity.class.getName(), score.getComponent().getClassName());
        // The score row opens ExamActivity with a servscore URL that ends in this test's token.
        assertTrue(score.getStringExtra("web_url").endsWith("app/h5/servscore?token=" + token));
    }

    @Test
    public void withoutDepositTheDepositPictureShowsAndOpensTheDeposit() {
        // With the deposit set to 0 before opening, the picture becomes visible once the account
        // has loaded.
        account().put("deposit", 0);
        MineActivity mine = open(MineActivity.class);
        assertTrue(TestSupport.waitFor(() -> mine.findViewById(R.id.mine_center_img).getVisibility() == View.VISIBLE, 5000));
        click(mine, R.id.mine_center_img);
        assertEquals(DepositActivity.class.getName(), nextName(mine));
    }

    @Test
    public void anExpiredTokenOpensPasswordLogin() {
        // The mine tab answers a rejected token with PasswordLoginActivity, while the shop centre
        // below opens LoginActivity.
        SharedPreferencesUtils.setSharedPreferences("token", "expired", RuntimeEnvironment.getApplication());
        MineActivity mine = open(MineActivity.class);
        assertEquals(PasswordLoginActivity.class.getName(), nextName(mine));
    }

    @Test
    public void bindingWeChatNeedsTheWeChatApp() {
        MineActivity mine = open(MineActivity.class);
        // the row acts on the loaded account, whose contact shows once it has come
        assertTrue(shows(mine, R.id.mine_contacts, "张师傅"));
        assertTrue(shows(mine, R.id.wx_text, "账号绑定微信"));
        click(mine, R.id.band_wx_layout);
        // The test environment has no WeChat app installed, so binding stops with this toast.
        assertTrue(toast("未安装微信不能绑定"));
    }

    @Test
    public void withWeChatBoundTheRowOpensThePublicAccountWhoseImageIsSaved() throws Exception {
        // A bound openId changes the row's text and its action: it now opens the public-account
        // page.
        account().put("openId", "o-bound");
        MineActivity mine = open(MineActivity.class);
        assertTrue(shows(mine, R.id.wx_text, "关注红背心微信公众号"));
        click(mine, R.id.band_wx_layout);
        Intent publicPage = next(mine);
        assertEquals(WeixinPublicActivity.class.getName(), publicPage.getComponent().getClassName());

        WeixinPublicActivity page = open(WeixinPublicActivity.class, publicPage);
        click(page, R.id.right_btn);
        assertTrue(toast("保存成功"));
        ContentResolver resolver = page.getContentResolver();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The saved image must appear in the media store under a DCIM relative path, and the file
        // at its DATA path must not be empty.
        try (Cursor row = resolver.query(images, new String[] {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.RELATIVE_PATH}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertTrue(row.getString(1).startsWith("DCIM"));
            assertTrue(new File(row.getString(0)).length() > 0);
        }
    }

    @Test
    public void withWeChatAndThePublicAccountFollowedTheRowHides() {
        account().put("openId", "o-bound");
        // With WeChat bound and the public account followed, the row has nothing left to offer and
        // is hidden.
        account().put("hasPubOpenid", true);
        MineActivity mine = open(MineActivity.class);
        assertTrue(TestSupport.waitFor(() -> mine.findViewById(R.id.band_wx_layout).getVisibility() == View.GONE, 5000));
    }

    @Test
    public void shopCentreShowsTheShopAndOpensItsRows() {
        MineActivity mine = open(MineActivity.class);
        click(mine, R.id.header_img);
        ShopCenterActivity shop = open(ShopCenterActivity.class, next(mine));
        assertTrue(shows(shop, R.id.header_contacts, "张师傅"));
        // The deposit is shown with two decimals and a 元 suffix, unlike the plain 2000 on the
        // station level screen.
        assertEquals("2000.00元", text(shop, R.id.servearnestmoney));
        assertEquals("126", text(shop, R.id.good_eval));
        assertEquals("3", text(shop, R.id.worker_num));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.my_authon_4).getVisibility());
        click(shop, R.id.right_wordernum);
        assertEquals(WorkerListActivity.class.getName(), nextName(shop));
        click(shop, R.id.right_servclass);
        Intent edit = next(shop);
        assertEquals(UpdatePersonDataActivity.class.getName(), edit.getComponent().getClassName());
        // The service-class row passes the current classes, joined by a comma, to the edit screen
        // as content.
        assertEquals("家具,家电", edit.getStringExtra("content"));
        click(shop, R.id.set_service_promis);
        assertTrue(next(shop).getStringExtra("web_url").endsWith("app/h5/setServicePromise?token=" + token));
    }

    @Test
    public void shopCentreWithAnExpiredTokenOpensLogin() {
        SharedPreferencesUtils.setSharedPreferences("token", "expired", RuntimeEnvironment.getApplication());
        // Opened directly with an unknown token, the shop centre goes to LoginActivity.
        ShopCenterActivity shop = open(ShopCenterActivity.class);
        assertEquals(LoginActivity.class.getName(), nextName(shop));
    }

    @Test
    public void stationLevelShowsProgressDepositAndExam() {
        MineActivity mine = open(MineActivity.class);
        click(mine, R.id.ll_mine_level);
        StationLevelActivity level = open(StationLevelActivity.class, next(mine));
        // Only the first field is waited for; the other three are read at once, so they must be
        // filled by the same load.
        assertTrue(shows(level, R.id.tv_text4, "620/1000"));
        assertEquals("98/100", text(level, R.id.tv_text5));
        assertEquals("2000", text(level, R.id.tv_text6));
        assertEquals("已通过", text(level, R.id.tv_text7));
    }
}
