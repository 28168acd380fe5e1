// Part of the stand-in replacement server for the app's backend, which can't be had.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in backend for the app, on 127.0.0.1, holding its state in memory (seeded from
 * seed.json). The app reaches it when the host part of ApiUrls.baseUrl/rootUrl
 * ("https://www.service-host.example/") is replaced by {@link #hostUrl()}.
 *
 * <p>Seeded shop account: phone 13800000000, password 123456 (user name redshirt01),
 * withdrawal password 888888. Every POST to an API path must carry appId = appSecret,
 * timestamp and signature = lowercase hex MD5(appSecret + timestamp + appKey); the keys come from
 * the system properties stub.appKey / stub.appSecret (default "YOUR_APP_KEY" /
 * "YOUR_APP_SECRET"). The work-order list (sent without them) and the WeChat token exchange are
 * exempt.
 *
 * <p>Also stands for the outside services: the SMS gateway (codes go to System.out, see
 * {@link #lastSmsCode}), the picture captcha (app/api/data/verify), file storage (uploads are
 * served back under files/), the H5 pages, the APK download, the WeChat token exchange
 * (sns/oauth2/access_token), the payment service (unpaid unless {@link #setPaymentAnswer}) and the
 * face-verification service (not verified unless {@link #setFaceAnswer}).
 *
 * <p>Run: {@code java -cp <classes>:<fastjson.jar> [-Dstub.port=8080] stubserver.StubServer}
 * from the repository root (seed.json is read from the class path, else from
 * stubs/server/src/stubserver/seed.json).
 */
public final class StubServer {

    public static final String SEED_PHONE = "13800000000";
    public static final String SEED_PASSWORD = "123456";
    public static final String SEED_WALLET_PASSWORD = "888888";

    private static final String SEED_RESOURCE = "/stubserver/seed.json";
    private static final String SEED_FILE = "stubs/server/src/stubserver/seed.json";

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final State state;
    private final CaseApi cases;
    private final Map<String, Api.Route> routes = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final String appKey = System.getProperty("stub.appKey", "YOUR_APP_KEY");
    private final String appSecret = System.getProperty("stub.appSecret", "YOUR_APP_SECRET");

    private StubServer(int port, String seed) throws IOException {
        state = new State(seed);
        cases = new CaseApi(state);
        new UserApi(state).register(routes);
        new OrderApi(state).register(routes);
        cases.register(routes);
        routes.put(Api.API + "uploadImg", this::upload);
        routes.put(Api.API + "batch/uploadImg", this::upload);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    // ---------------------------------------------------------------- public API

    public static void main(String[] args) throws IOException {
        StubServer server = start(Integer.getInteger("stub.port", 8080));
        System.out.println("Stub server listening on " + server.hostUrl()
                + " (account " + SEED_PHONE + " / " + SEED_PASSWORD + ")");
    }

    /** Starts a server with freshly seeded state; port 0 picks a free port. */
    public static StubServer start(int port) throws IOException {
        String seed;
        try (InputStream in = StubServer.class.getResourceAsStream(SEED_RESOURCE)) {
            seed = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    : Files.readString(Path.of(SEED_FILE));
        }
        return new StubServer(port, seed);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/", the replacement for the app's host part. */
    public String hostUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The live state, for tests in this package. */
    public State state() {
        return state;
    }

    /** The last SMS code sent to a phone (login, registration, finish codes to customers ...), or null. */
    public String lastSmsCode(String phone) {
        synchronized (state) {
            return state.lastSms(phone);
        }
    }

    /** The text of the last captcha picture drawn, or null. */
    public String lastCaptcha() {
        synchronized (state) {
            return state.lastCaptcha();
        }
    }

    /** The live record of an order (status in "ordStatus"), or null. */
    public JSONObject order(String ordNo) {
        synchronized (state) {
            return state.orderByNo(ordNo);
        }
    }

    /** The live record of a refund (by refundOrderId) or a complaint (by ecId), or null. */
    public JSONObject refund(String refundOrderId) {
        synchronized (state) {
            return State.find(state.refunds, "refundOrderId", refundOrderId);
        }
    }

    public JSONObject complaint(String ecId) {
        synchronized (state) {
            return State.find(state.complaints, "ecId", ecId);
        }
    }

    /** The live record of an account by phone or user name, or null. */
    public JSONObject account(String login) {
        synchronized (state) {
            return state.accountByLogin(login);
        }
    }

    /** Logs an account in without the app: a token to put in the app's "token" preference. */
    public String issueToken(String login) {
        synchronized (state) {
            return state.issueToken(state.accountByLogin(login));
        }
    }

    /** What the payment service answers for later deposit payments: true = paid. Default false. */
    public void setPaymentAnswer(boolean paid) {
        synchronized (state) {
            state.paymentAnswer = paid;
        }
    }

    /** What the face-verification service answers for later checks: true = passed. Default false. */
    public void setFaceAnswer(boolean passed) {
        synchronized (state) {
            state.faceAnswer = passed;
        }
    }

    /** The live update information: versionCode (newer than the app's = update) and appUpdateVO. */
    public JSONObject appUpdate() {
        return state.appUpdate;
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = Req.parse(ex, hostUrl());
            System.out.println(r.method + " /" + r.path + " " + r.params.keySet());
            String p = r.path;
            if (p.startsWith("files/")) {
                Req.Upload f;
                synchronized (state) {
                    f = state.files.get(p.substring(6));
                }
                send(ex, f == null ? 404 : 200, f == null ? "text/plain" : f.type, f == null ? new byte[0] : f.data);
            } else if (p.startsWith("static/")) {
                send(ex, 200, "image/png", picture(p.substring(7)));
            } else if (p.startsWith("download/")) {
                send(ex, 200, "application/vnd.android.package-archive", apk());
            } else if (p.equals(Api.API + "data/verify")) {
                String text;
                synchronized (state) {
                    text = state.newCaptcha();
                }
                send(ex, 200, "image/png", captcha(text));
            } else if (p.startsWith("app/h5/") || p.startsWith("app/chat/") || p.equals("app/privacy") || p.equals("app/service")) {
                String page;
                synchronized (state) {
                    page = page(r);
                }
                send(ex, page == null ? 404 : 200, "text/html;charset=UTF-8",
                        (page == null ? "not found" : page).getBytes(StandardCharsets.UTF_8));
            } else if (p.equals("sns/oauth2/access_token")) {
                json(ex, r, weChatToken(r));
            } else if (routes.containsKey(p)) {
                if (!p.equals("appOrder/wo/getWorkOrderList") && !signed(r)) {
                    json(ex, r, Api.answer("403", "签名校验失败", null));
                    return;
                }
                Object out;
                synchronized (state) {
                    out = routes.get(p).handle(r);
                }
                json(ex, r, out);
            } else {
                send(ex, 404, "text/plain", ("no such path: /" + p).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private boolean signed(Req r) {
        String ts = r.p("timestamp");
        String sig = r.p("signature");
        return appSecret.equals(r.p("appId")) && ts != null && ts.matches("\\d+")
                && State.md5(appSecret + ts + appKey).equals(sig);
    }

    /** Writes a JSON answer; "@host/" in it becomes the address the client used. */
    private static void json(HttpExchange ex, Req r, Object out) throws IOException {
        String text = JSON.toJSONString(out).replace("@host/", r.host);
        send(ex, 200, "application/json;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---------------------------------------------------------------- file storage

    /** Keeps an uploaded file and returns its URL under this server. */
    static String store(State s, Req.Upload f) {
        String name = f.filename == null ? "" : f.filename;
        String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : "";
        if (!ext.matches("\\.[a-z0-9]{1,5}")) {
            ext = f.type.startsWith("video") ? ".mp4" : ".jpg";
        }
        String key = s.id() + ext;
        s.files.put(key, f);
        return "@host/files/" + key;
    }

    /** uploadImg (one "file") and batch/uploadImg (repeated "file"): data = URL(s), comma-separated. */
    private Object upload(Req r) {
        StringBuilder urls = new StringBuilder();
        for (Req.Upload f : r.files("file")) {
            urls.append(urls.length() > 0 ? "," : "").append(store(state, f));
        }
        return urls.length() == 0 ? Api.fail("请选择图片") : Api.ok(urls.toString());
    }

    // ---------------------------------------------------------------- pictures, apk

    private synchronized byte[] picture(String name) throws IOException {
        byte[] png = images.get(name);
        if (png == null) {
            BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0xC0000000 | name.hashCode() & 0x7F7F7F, false));
            g.fillRect(0, 0, 320, 200);
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
            g.drawString(name.replace(".png", ""), 20, 110);
            g.dispose();
            png = png(img);
            images.put(name, png);
        }
        return png;
    }

    private static byte[] captcha(String text) throws IOException {
        Random rnd = new Random();
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, 100, 40);
        g.setStroke(new BasicStroke(1.2f));
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(rnd.nextInt(0xAAAAAA)));
            g.drawLine(rnd.nextInt(100), rnd.nextInt(40), rnd.nextInt(100), rnd.nextInt(40));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        for (int i = 0; i < text.length(); i++) {
            g.setColor(new Color(rnd.nextInt(0x777777)));
            double angle = (rnd.nextDouble() - 0.5) * 0.5;
            g.rotate(angle, 12 + i * 22, 20);
            g.drawString(String.valueOf(text.charAt(i)), 5 + i * 22, 30);
            g.rotate(-angle, 12 + i * 22, 20);
        }
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The update download: a small zip (APKs are zips) holding a note. */
    private static byte[] apk() throws IOException {
        // The zip holds only a text note and no AndroidManifest.xml or signature, so Android's
        // package installer cannot install it, unlike a real APK.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("README.txt"));
            zip.write("stand-in update package".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    // ---------------------------------------------------------------- H5 pages, WeChat

    private static final Map<String, String> PAGES = new HashMap<>();

    static {
        String[] titles = {"settledExam", "入驻考试", "setServicePromise", "服务承诺", "complainRule", "投诉规则",
            "servscore", "我的服务分", "signRule", "签到规则", "problem", "常见问题", "serviceManual", "服务手册",
            "helpCenter", "帮助中心", "activtyCenter", "活动中心", "gradeMall", "红豆商城", "newHandle", "新手必读",
            "start", "学习", "studyCenter", "学习中心", "maintain", "维修技巧"};
        for (int i = 0; i < titles.length; i += 2) {
            PAGES.put("app/h5/" + titles[i], titles[i + 1]);
        }
        PAGES.put("app/privacy", "隐私政策");
        PAGES.put("app/service", "入驻协议");
        PAGES.put("app/chat/toChat", "联系商家");
    }

    static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * The web pages the app opens. The exam and the service promise are passed by the form on
     * their page (posted back with the token); the chat page shows and reads the order's chat.
     */
    private String page(Req r) {
        String title = r.path.startsWith("app/h5/banner/") ? "活动详情" : PAGES.get(r.path);
        if (title == null) {
            return null;
        }
        JSONObject a = state.account(r.p("token"));
        String body = "<p>" + title + "</p>";
        boolean exam = r.path.equals("app/h5/settledExam");
        if (exam || r.path.equals("app/h5/setServicePromise")) {
            if (a == null) {
                body = "<p>请先登录</p>";
            } else if ("POST".equals(r.method)) {
                if (exam) {
                    a.put("assessLevel", String.valueOf(Math.max(a.getIntValue("assessLevel"), r.i("rank", 1))));
                } else {
                    a.put("hasPromise", true);
                }
                body = "<p>" + (exam ? "考试通过" : "已签署服务承诺") + "</p>";
            } else {
                body = "<form method=\"post\"><input type=\"hidden\" name=\"token\" value=\"" + html(r.p("token"))
                        + "\"><input type=\"hidden\" name=\"rank\" value=\"" + html(r.p("rank", "1")) + "\"><button type=\"submit\">"
                        + (exam ? "交卷" : "同意并签署") + "</button></form>";
            }
        } else if (r.path.equals("app/chat/toChat")) {
            body = cases.chatPage(r);
        } else if (a != null && r.path.equals("app/h5/servscore")) {
            body = "<p>当前服务分：" + html(a.getString("ssServscore")) + "</p>";
        } else if (a != null && r.path.equals("app/h5/gradeMall")) {
            body = "<p>可用红豆：" + State.beans(a) + "</p>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    /** WeChat's OAuth code exchange: the identity is derived from the code. */
    private static JSONObject weChatToken(Req r) {
        // The WeChat endpoint this stands for needs appid, secret and grant_type and takes each
        // code only once, while this stub reads only the code, so the same code gives the same
        // tokens and openid every time.
        String code = r.p("code");
        JSONObject out = new JSONObject(true);
        if (State.empty(code)) {
            out.put("errcode", 40029);
            out.put("errmsg", "invalid code");
            return out;
        }
        out.put("access_token", "wx-at-" + State.md5("token" + code));
        out.put("expires_in", 7200);
        out.put("refresh_token", "wx-rt-" + State.md5("refresh" + code));
        out.put("openid", "o" + State.md5("openid" + code).substring(0, 27));
        out.put("scope", "snsapi_userinfo");
        out.put("unionid", "u" + State.md5("unionid" + code).substring(0, 27));
        return out;
    }
}
