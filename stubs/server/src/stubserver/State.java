// Part of the stand-in replacement server for the app's backend, which can't be had.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server's whole in-memory state, seeded from seed.json. Records are fastjson JSONObjects
 * whose keys are the field names the app's models read; keys starting with "_" are internal and
 * never sent. Strings "@host/..." stand for this server's own URLs and are expanded when a
 * response is written. All access happens under the lock of this object (see StubServer).
 */
public final class State {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final long CODE_TTL_MS = 10 * 60 * 1000L;

    final List<JSONObject> accounts;
    final List<JSONObject> orders;
    final List<JSONObject> workers;
    final List<JSONObject> complaints;
    final List<JSONObject> refunds;
    final List<JSONObject> messages;
    final List<JSONObject> chats;
    final List<JSONObject> banners;
    final List<JSONObject> workOrders;
    final List<JSONObject> logistics;
    final List<JSONObject> feedback = new ArrayList<>();
    final List<JSONObject> payments = new ArrayList<>();
    final JSONObject appUpdate;
    /** fields of an account created by registration */
    final JSONObject accountDefaults;

    /** token -> account recId */
    private final Map<String, String> tokens = new HashMap<>();
    /** phone -> {code, issue time} of the last SMS code sent there */
    private final Map<String, Object[]> sms = new HashMap<>();
    /** captcha text (lower case) -> issue time; the picture is not tied to a session */
    private final Map<String, Long> captchas = new LinkedHashMap<>();
    private String lastCaptcha;
    /** face-verification tickets: ticketId -> {account, type, wkPhone} */
    final Map<String, JSONObject> tickets = new HashMap<>();
    /** uploaded files: name -> upload */
    final Map<String, Req.Upload> files = new HashMap<>();
    /** answer of the payment service for deposit payments; false keeps them unpaid */
    boolean paymentAnswer;
    /** answer of the face-verification service for later checks; false = not verified */
    boolean faceAnswer;

    private final SecureRandom random = new SecureRandom();
    private long nextId = 90000;

    State(String seedText) {
        JSONObject seed = (JSONObject) expand(JSON.parseObject(seedText, Feature.OrderedField));
        accounts = list(seed, "accounts");
        workers = list(seed, "workers");
        complaints = list(seed, "complaints");
        refunds = list(seed, "refunds");
        messages = list(seed, "messages");
        chats = list(seed, "chats");
        banners = list(seed, "banners");
        workOrders = list(seed, "workOrders");
        logistics = list(seed, "logisticsCompanies");
        appUpdate = seed.getJSONObject("appUpdate");
        accountDefaults = seed.getJSONObject("accountDefaults");
        JSONObject defaults = seed.getJSONObject("orderDefaults");
        orders = new ArrayList<>();
        for (JSONObject o : list(seed, "orders")) {
            JSONObject full = new JSONObject(true);
            full.putAll(defaults);
            full.putAll(o);
            orders.add(full);
        }
    }

    private static List<JSONObject> list(JSONObject seed, String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = seed.getJSONArray(key);
        if (a != null) {
            for (int i = 0; i < a.size(); i++) {
                out.add(a.getJSONObject(i));
            }
        }
        return out;
    }

    private static final Pattern RELATIVE = Pattern.compile("@([dth])([+-]\\d+)");

    /**
     * Seed strings starting "@d+N" / "@t+N" / "@h+N" get the date, date-time, or date-time N hours,
     * relative to the server start (N days for d and t), in its place; the rest of the string stays.
     */
    private static Object expand(Object v) {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            for (Map.Entry<String, Object> e : o.entrySet()) {
                e.setValue(expand(e.getValue()));
            }
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.size(); i++) {
                a.set(i, expand(a.get(i)));
            }
        } else if (v instanceof String) {
            Matcher m = RELATIVE.matcher((String) v);
            if (m.lookingAt()) {
                int n = Integer.parseInt(m.group(2));
                String rest = ((String) v).substring(m.end());
                switch (m.group(1)) {
                    case "d":
                        return LocalDate.now().plusDays(n) + rest;
                    case "t":
                        return LocalDateTime.now().plusDays(n).format(TIME) + rest;
                    default:
                        return LocalDateTime.now().plusHours(n).format(TIME) + rest;
                }
            }
        }
        return v;
    }

    // ---------------------------------------------------------------- ids, time, helpers

    String id() {
        return String.valueOf(nextId++);
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String today() {
        return LocalDate.now().toString();
    }

    /** The date part "yyyy-MM-dd" of a date or date-time string, or "". */
    static String day(String s) {
        return s == null || s.length() < 10 ? "" : s.substring(0, 10);
    }

    static long millis(String time) {
        return LocalDateTime.parse(time, TIME).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(random.nextInt(10));
        }
        return b.toString();
    }

    static List<JSONObject> filter(List<JSONObject> in, Predicate<JSONObject> p) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : in) {
            if (p.test(o)) {
                out.add(o);
            }
        }
        return out;
    }

    static JSONObject find(List<JSONObject> in, String key, String value) {
        if (value == null) {
            return null;
        }
        for (JSONObject o : in) {
            if (value.equals(o.getString(key))) {
                return o;
            }
        }
        return null;
    }

    /** Records kept inside another record under an internal key, created on first use. */
    static JSONArray sub(JSONObject o, String key) {
        JSONArray a = o.getJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            o.put(key, a);
        }
        return a;
    }

    /** The records of sub(o, key) themselves (not copies), as a list. */
    static List<JSONObject> items(JSONObject o, String key) {
        JSONArray a = sub(o, key);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.size(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    // ---------------------------------------------------------------- accounts and tokens

    JSONObject account(String token) {
        return token == null ? null : find(accounts, "recId", tokens.get(token));
    }

    JSONObject accountByLogin(String name) {
        JSONObject a = find(accounts, "phone", name);
        return a != null ? a : find(accounts, "spUsername", name);
    }

    String issueToken(JSONObject account) {
        String t = md5(id() + random.nextLong());
        tokens.put(t, account.getString("recId"));
        return t;
    }

    void dropTokens(JSONObject account) {
        tokens.values().removeIf(id -> id.equals(account.getString("recId")));
    }

    void dropToken(String token) {
        tokens.remove(token);
    }

    // ---------------------------------------------------------------- SMS gateway and captcha

    /** Sends a random code through the stand-in SMS gateway: it only goes to the log. */
    String sendSms(String phone, int length) {
        String code = digits(length);
        sms.put(phone, new Object[] {code, System.currentTimeMillis()});
        System.out.println("[sms] to " + phone + ": code " + code);
        return code;
    }

    String lastSms(String phone) {
        Object[] e = sms.get(phone);
        return e == null ? null : (String) e[0];
    }

    /** Checks a code sent to phone; a matching code is used up. */
    boolean checkSms(String phone, String code) {
        Object[] e = phone == null ? null : sms.get(phone);
        if (e == null || code == null || !e[0].equals(code.trim())
                || System.currentTimeMillis() - (Long) e[1] > CODE_TTL_MS) {
            return false;
        }
        sms.remove(phone);
        return true;
    }

    String newCaptcha() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            b.append(chars.charAt(random.nextInt(chars.length())));
        }
        lastCaptcha = b.toString();
        System.out.println("[captcha] " + lastCaptcha);
        captchas.put(lastCaptcha.toLowerCase(), System.currentTimeMillis());
        for (Iterator<Long> it = captchas.values().iterator(); captchas.size() > 50 && it.hasNext(); ) {
            it.next();
            it.remove();
        }
        return lastCaptcha;
    }

    String lastCaptcha() {
        return lastCaptcha;
    }

    /** Checks the text of any recently drawn captcha; a matching one is used up. */
    boolean checkCaptcha(String text) {
        Long t = text == null ? null : captchas.remove(text.trim().toLowerCase());
        return t != null && System.currentTimeMillis() - t <= CODE_TTL_MS;
    }

    // ---------------------------------------------------------------- orders

    static final Map<String, String> STATUS_LABELS = new HashMap<>();

    static {
        String[] labels = {"2", "待报价", "4", "待抢单", "8", "待预约", "9", "待服务", "10", "已完成",
            "11", "已超期", "13", "申请延期", "16", "已放弃", "19", "已结算", "20", "已关闭"};
        for (int i = 0; i < labels.length; i += 2) {
            STATUS_LABELS.put(labels[i], labels[i + 1]);
        }
    }

    JSONObject order(String recId) {
        return find(orders, "recId", recId);
    }

    JSONObject orderByNo(String ordNo) {
        return find(orders, "ordNo", ordNo);
    }

    /** The status the app sees: a service past its appointment date counts as overdue ("11"). */
    static String status(JSONObject o) {
        String s = o.getString("ordStatus");
        if ("9".equals(s) && !empty(o.getString("ordEnddate")) && day(o.getString("ordEnddate")).compareTo(today()) < 0) {
            return "11";
        }
        return s;
    }

    static void setStatus(JSONObject o, String status) {
        o.put("ordStatus", status);
        o.put("_statusTime", now());
    }

    static void log(JSONObject o, String info) {
        o.put("orderLogInfo", info);
        o.put("orderLogDate", now());
    }

    /** The day an order counts for in the day and month statistics and the day filters. */
    static String orderDay(JSONObject o) {
        switch (status(o)) {
            case "9":
            case "11":
            case "13":
                return day(o.getString("ordEnddate"));
            case "10":
                return day(o.getString("ordShopendtime"));
            case "19":
            case "20":
                return day(o.getString("esHbxendTime"));
            default:
                return day(o.getString("_statusTime"));
        }
    }

    /** Orders of the shop (account) in the given statuses. */
    List<JSONObject> shopOrders(JSONObject account, String... statuses) {
        String shop = account.getString("recId");
        return filter(orders, o -> shop.equals(o.getString("shopId"))
                && (statuses.length == 0 || List.of(statuses).contains(status(o))));
    }

    JSONObject bargain(JSONObject order, JSONObject account) {
        return account == null ? null
                : find(items(order, "_bargains"), "shopId", account.getString("recId"));
    }

    // ---------------------------------------------------------------- wallet and red beans

    static int beans(JSONObject account) {
        int sum = 0;
        for (JSONObject b : items(account, "_beans")) {
            int n = b.getIntValue("rbtNumber");
            sum += "2".equals(b.getString("incomePayment")) ? -n : n;
        }
        return sum;
    }

    static double deposit(JSONObject account) {
        return account.getDoubleValue("deposit");
    }
}
