/*
 * Tests WXEntryActivity by building it with the intent WeChat sends back after a SendAuth request,
 * then checking the toasts and dialogs it shows and the openId each account holds on the stub
 * server. setUp resets the server and logs in the seeded account before each test. The move test
 * binds the seeded account first, then registers a second account through signed form posts
 * straight to the server and saves its token, so the next answer arrives while the new account is
 * logged in.
 */
package com.app.redshirt.wxapi;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.TestSupport;
import com.app.redshirt.constants.SignKeys;
import com.app.redshirt.utils.SharedPreferencesUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.util.MD5;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** WXEntryActivity: WeChat's answer to the bind request sent from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryTest {

    /**
     * Phone of the second account; it differs from the seeded one so registration creates a new
     * record.
     */
    private static final String OTHER_PHONE = "13900000009";
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.freshServer();
        TestSupport.logIn();
    }

    /** Opens the screen with the intent WeChat sends back for a SendAuth request. */
    private static WXEntryActivity answer(int errCode, String code) {
        // The response is written into extras with toBundle, and the message fields naming the
        // WeChat package and SDK version are added beside it for the SDK handler inside the
        // screen.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "wechat_sdk_demo_test";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        int sdkVersion = 0x27000D41;
        Intent intent = new Intent().putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", resp.getType());
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    /** A signed API call straight to the server, as the app's HTTP client makes it. */
    private static String post(String path, String... params) throws Exception {
        // Every call is signed: the body starts with appId, the current millisecond timestamp and
        // the MD5 of appSecret, timestamp and appKey joined in that order.
        String ts = String.valueOf(System.currentTimeMillis());
        StringBuilder body = new StringBuilder("appId=" + SignKeys.appSecret + "&timestamp=" + ts
                + "&signature=" + MD5.md5(SignKeys.appSecret + ts + SignKeys.appKey));
        // params holds name, value pairs in turn, so its length must be even; each value is
        // URL-encoded as UTF-8.
        for (int i = 0; i < params.length; i += 2) {
            body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create(ApiUrls.baseUrl + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    /** A second shop registers (step 1 of registration) and becomes the logged-in account. */
    private void switchToANewAccount() throws Exception {
        // The verify page is fetched first and its body dropped, so lastCaptcha has a value for
        // the SMS request that follows.
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(ApiUrls.baseUrl + "data/verify")).build(),
                HttpResponse.BodyHandlers.discarding());
        post("sendMobileCode", "mobile", OTHER_PHONE, "mobileSmsType", "app_register", "verifyCode", server.lastCaptcha());
        // Registration sends the MD5 of the password and the SMS code the server recorded for this
        // phone; a code of "1" in the reply means it succeeded.
        String reply = post("appRegister", "mobile", OTHER_PHONE, "password", MD5.md5("123456"),
                "code", server.lastSmsCode(OTHER_PHONE), "serviceSet", "0");
        assertEquals("1", JSON.parseObject(reply).getString("code"));
        // The new token replaces the seeded login, so the next answer binds to the new account.
        SharedPreferencesUtils.setSharedPreferences("token", server.issueToken(OTHER_PHONE), RuntimeEnvironment.getApplication());
    }

    /** Waits for the toast that ends a bind (the n-th toast of the test) and the screen closing. */
    private static void bound(WXEntryActivity entry, int n) {
        // The toast count must equal n, so the second bind in a test waits for its own toast
        // instead of matching the first one.
        assertTrue(TestSupport.waitFor(() -> ShadowToast.shownToastCount() == n && entry.isFinishing(), 5000));
        assertEquals("您已成功绑定微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAuthCodeBindsWeChatToTheAccount() {
        bound(answer(BaseResp.ErrCode.ERR_OK, "wx-code-1"), 1);
        // After the bind, the seeded account holds an openId starting with "o".
        assertTrue(server.account(StubServer.SEED_PHONE).getString("openId").startsWith("o"));
    }

    @Test
    public void aWeChatBoundElsewhereIsMovedAfterConfirming() throws Exception {
        bound(answer(BaseResp.ErrCode.ERR_OK, "wx-code-1"), 1);
        String openId = server.account(StubServer.SEED_PHONE).getString("openId");
        switchToANewAccount();

        // The same auth code on the new account must keep the screen open and ask before moving
        // the binding.
        WXEntryActivity entry = answer(BaseResp.ErrCode.ERR_OK, "wx-code-1");
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertFalse(entry.isFinishing());
        assertEquals("该微信已绑定其他账号，是否改为绑定当前账号？", ((TextView) confirm.findViewById(R.id.confirm_content)).getText().toString());

        // Confirming must move the same openId to the new account, close the dialog, show a second
        // success toast and leave the seeded account with no openId.
        confirm.findViewById(R.id.confirm_button).performClick();
        assertTrue(TestSupport.waitFor(() -> openId.equals(server.account(OTHER_PHONE).getString("openId")), 5000));
        assertFalse(confirm.isShowing());
        bound(entry, 2);
        assertNull(server.account(StubServer.SEED_PHONE).getString("openId"));
    }

    @Test
    public void aCancelledAuthorisationBindsNothing() {
        // A cancelled answer must close the screen at once with the cancel toast and store no
        // openId.
        WXEntryActivity entry = answer(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertTrue(entry.isFinishing());
        assertEquals("微信授权被取消", ShadowToast.getTextOfLatestToast());
        assertNull(server.account(StubServer.SEED_PHONE).getString("openId"));
    }
}
