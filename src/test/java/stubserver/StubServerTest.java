// Tests of the stand-in replacement server for the app's backend, which can't be had.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The server rules the app's jobs rest on: the signature, the token, the SMS code, state changes
 * showing in later lists and statistics, and paging. Each test runs on a freshly seeded server.
 */
public class StubServerTest {

    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_SECRET = "YOUR_APP_SECRET";

    private StubServer server;

    @Before
    public void startServer() throws IOException {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // ---------------------------------------------------------------- signature

    @Test
    public void postsWithoutTheRightSignatureAreRefused() throws Exception {
        // An empty body carries no appId, timestamp or signature. The refusal arrives as code
        // "403" inside the JSON body, not as an HTTP error (see send).
        assertEquals("403", code(send("app/api/findBannerList", "")));
        // Signing with APP_KEY as appId is refused, while post() signs with APP_SECRET as appId,
        // so the two are not interchangeable.
        assertEquals("403", code(send("app/api/findBannerList",
                "appId=" + APP_KEY + "&timestamp=1&signature=" + md5(APP_KEY + "1" + APP_KEY))));
        // The appId is right, but the signature was made over timestamp "2" while the body sends
        // "1", so the server must hash the timestamp it received.
        assertEquals("403", code(send("app/api/findBannerList",
                "appId=" + APP_SECRET + "&timestamp=1&signature=" + md5(APP_SECRET + "2" + APP_KEY))));
        // The same path through post(), signed as md5(APP_SECRET + timestamp + APP_KEY), is
        // accepted.
        assertEquals("1", code(post("app/api/findBannerList")));
    }

    // ---------------------------------------------------------------- token

    @Test
    public void callsNeedATokenIssuedByLoginUntilLogout() throws Exception {
        // A missing token and an unknown token both give "-1", while a wrong password gives "0".
        assertEquals("-1", code(post("app/api/userCenter")));
        assertEquals("-1", code(post("app/api/userCenter", "token", "unknown")));
        assertEquals("0", code(post("app/api/appLogin", "spUsername", StubServer.SEED_PHONE,
                "spPassword", md5("wrong"), "loginType", "account_password")));

        String token = passwordLogin();
        assertEquals("1", code(post("app/api/userCenter", "token", token)));
        assertEquals("1", code(post("app/api/appLoginOut", "token", token)));
        // The token that passed before appLoginOut is now rejected, so logout ends it on the
        // server side.
        assertEquals("-1", code(post("app/api/userCenter", "token", token)));
    }

    // ---------------------------------------------------------------- SMS code

    @Test
    public void smsLoginAcceptsOnlyTheCodeSentToThatPhoneOnce() throws Exception {
        String phone = StubServer.SEED_PHONE;
        // Before any captcha image has been fetched, a guessed captcha is refused with "0".
        assertEquals("0", code(post("app/api/sendMobileCode", "mobileSmsType", "app_login", "mobile", phone, "verifyCode", "zzzz")));
        get("app/api/data/verify?1");
        assertEquals("1", code(post("app/api/sendMobileCode", "mobileSmsType", "app_login", "mobile", phone,
                "verifyCode", server.lastCaptcha())));
        String sms = server.lastSmsCode(phone);
        assertNotNull(sms);

        // Any code other than the sent one will do: if the SMS code were 000000 the test tries
        // 111111, otherwise 000000.
        String wrong = sms.equals("000000") ? "111111" : "000000";
        assertEquals("0", code(post("app/api/appLogin", "spUsername", phone, "code", wrong, "loginType", "mobile")));
        JSONObject ok = post("app/api/appLogin", "spUsername", phone, "code", sms, "loginType", "mobile");
        assertEquals("1", code(ok));
        // The token sits in data, a JSON string nested in the reply that must be parsed a second
        // time.
        assertNotNull(JSON.parseObject(ok.getString("data")).getString("token"));
        // Reusing the code that just worked is refused, so one successful login spends a sent
        // code.
        assertEquals("0", code(post("app/api/appLogin", "spUsername", phone, "code", sms, "loginType", "mobile")));
    }

    // ---------------------------------------------------------------- state changes seen later

    @Test
    public void grabbedOrderLeavesTheMarketAndWaitsForAppointment() throws Exception {
        String token = passwordLogin();
        // totalNumber counts matches over all pages, so the page size of 5 does not cap this
        // baseline. Both baselines are read before the grab, so the test holds whatever counts the
        // seed has.
        int market = page(post("app/api/findOrderListByPage", "ordStatus", "4", "cityName", "北京市",
                "currentPage", "1", "pageNumber", "5")).getIntValue("totalNumber");
        int waiting = data(post("app/api/findEntreOrderStatisticsByStatus", "token", token)).getIntValue("waitAppointment");

        assertEquals("1", code(post("app/api/orderGrab", "token", token, "orderId", "3011", "from", "1")));
        // A second grab of the same order is refused with "0".
        assertEquals("0", code(post("app/api/orderGrab", "token", token, "orderId", "3011", "from", "1")));

        assertEquals(market - 1, page(post("app/api/findOrderListByPage", "ordStatus", "4", "cityName", "北京市",
                "currentPage", "1", "pageNumber", "5")).getIntValue("totalNumber"));
        assertEquals(waiting + 1, data(post("app/api/findEntreOrderStatisticsByStatus", "token", token)).getIntValue("waitAppointment"));
        // server.order finds the order by its order number, here the one the test pairs with id
        // 3011, and reads the status the grab left.
        assertEquals("8", server.order("HBX240011").getString("ordStatus"));
    }

    @Test
    public void finishingNeedsTheCustomersCodeAndMovesTheOrderToFinished() throws Exception {
        String token = passwordLogin();
        int serving = data(post("app/api/findWaitServiceStatistics", "token", token)).getIntValue("dispatched");
        int finished = data(post("app/api/findFinishedOrderStatistics", "token", token)).getIntValue("waitExamine");
        // The last value stays null until it is set before each post, because post hands every
        // value to URLEncoder.encode, which throws on null.
        String[] finish = {"token", token, "orderId", "3105", "from", "1", "signImg", "http://x/s.jpg",
            "finishImgs", "http://x/1.jpg,http://x/2.jpg", "endabnormalflag", "0", "ordwkCheck", null};

        assertEquals("1", code(post("app/api/sendOrderCheckCode", "token", token, "orderId", "3105")));
        // The check code is texted to the order's guest phone, which is where lastSmsCode looks it
        // up.
        String customerCode = server.lastSmsCode(server.order("HBX240105").getString("ordGuestphone"));
        // A code other than the customer's (1111 if it were 0000, else 0000) must be refused
        // before the right one is tried.
        finish[finish.length - 1] = customerCode.equals("0000") ? "1111" : "0000";
        assertEquals("0", code(post("app/api/orderCustomerFinish", finish)));
        finish[finish.length - 1] = customerCode;
        assertEquals("1", code(post("app/api/orderCustomerFinish", finish)));

        // The finished order leaves the dispatched count and is added to waitExamine among
        // finished orders.
        assertEquals(serving - 1, data(post("app/api/findWaitServiceStatistics", "token", token)).getIntValue("dispatched"));
        assertEquals(finished + 1, data(post("app/api/findFinishedOrderStatistics", "token", token)).getIntValue("waitExamine"));
    }

    // ---------------------------------------------------------------- paging

    @Test
    public void listsArePagedFromTheCurrentState() throws Exception {
        String token = passwordLogin();
        // currentPage is the last pair, so list[list.length - 1] switches pages; the same array is
        // posted again after the quote.
        String[] list = {"token", token, "ordStatus", "2", "cityName", "北京市", "pageNumber", "5", "currentPage", "1"};
        JSONObject first = data(post("app/api/findOrderListByPage", list));
        assertEquals(5, first.getJSONArray("orderList").size());
        // 7 matching orders at 5 a page give 2 pages, the second holding 7 - 5 = 2.
        assertEquals(2, first.getJSONObject("page").getIntValue("totalPage"));
        assertEquals(7, first.getJSONObject("page").getIntValue("totalNumber"));
        list[list.length - 1] = "2";
        assertEquals(2, data(post("app/api/findOrderListByPage", list)).getJSONArray("orderList").size());

        // A quoted order is no longer offered for quoting.
        assertEquals("1", code(post("app/api/orderQuote", "token", token, "orderId", "3001", "from", "2", "price", "150", "remark", "")));
        // Quoting order 3001 drops the matches to 6, so page 2 now holds 6 - 5 = 1; lists are
        // built from the state at call time.
        assertEquals(1, data(post("app/api/findOrderListByPage", list)).getJSONArray("orderList").size());
        assertEquals(6, page(post("app/api/findOrderListByPage", list)).getIntValue("totalNumber"));
    }

    // ---------------------------------------------------------------- helpers

    private String passwordLogin() throws IOException {
        // The password is sent as its MD5 hex, the same form the wrong-password case in the token
        // test uses.
        JSONObject r = post("app/api/appLogin", "spUsername", StubServer.SEED_PHONE,
                "spPassword", md5(StubServer.SEED_PASSWORD), "loginType", "account_password");
        assertEquals("1", code(r));
        return JSON.parseObject(r.getString("data")).getString("token");
    }

    private static String code(JSONObject r) {
        return r.getString("code");
    }

    private static JSONObject data(JSONObject r) {
        // Success is asserted first, so a refused call fails here rather than later on a missing
        // data field.
        assertEquals("1", code(r));
        return JSON.parseObject(r.getString("data"));
    }

    private static JSONObject page(JSONObject r) {
        return data(r).getJSONObject("page");
    }

    /** A signed form POST, as the app's HBXHttpClient.post sends it. */
    private JSONObject post(String path, String... pairs) throws IOException {
        // The same millisecond string is both sent as timestamp and hashed into the signature,
        // which is what the server compares.
        String ts = String.valueOf(System.currentTimeMillis());
        StringBuilder body = new StringBuilder("appId=" + APP_SECRET + "&timestamp=" + ts + "&signature=" + md5(APP_SECRET + ts + APP_KEY));
        for (int i = 0; i < pairs.length; i += 2) {
            // Names are sent as they are and values are URL-encoded as UTF-8, so 北京市 goes out
            // percent-encoded. Pairs must alternate name and value; an odd count throws
            // ArrayIndexOutOfBoundsException.
            body.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
        }
        return send(path, body.toString());
    }

    private JSONObject send(String path, String body) throws IOException {
        // The path is appended to hostUrl() unchanged, so callers pass it without a leading slash.
        HttpURLConnection c = (HttpURLConnection) new URL(server.hostUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException for an HTTP status of 400 or more, so every code()
        // check depends on refusals (403, -1, 0) arriving in the JSON body of a successful
        // response.
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private void get(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.hostUrl() + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            assertEquals(200, c.getResponseCode());
            in.readAllBytes();
        }
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as positive, and %032x pads with zeros, so a digest whose
            // first byte is 0 still gives all 32 hex digits.
            return String.format("%032x", new BigInteger(1, d));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
