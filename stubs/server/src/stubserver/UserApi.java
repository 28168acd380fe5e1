// Part of the stand-in replacement server for the app's backend, which can't be had.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Accounts and the "mine" area: SMS codes, login, registration, passwords, profile, face
 * verification, settings, workers, sign-in and red beans, wallet and withdrawal, deposit, WeChat
 * binding and the update check.
 */
final class UserApi extends Api {

    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private static final String[] LEVELS = {"", "普通站点", "银牌站点", "金牌站点", "钻石站点"};

    UserApi(State s) {
        super(s);
    }

    @Override
    void register(Map<String, Route> m) {
        m.put(API + "sendMobileCode", this::sendCode);
        m.put(API + "appLogin", this::login);
        m.put(API + "appRegister", this::registerAccount);
        m.put(API + "modifyResetPassword", this::resetPassword);
        m.put(API + "modifyPassword", withCode(null, (r, a) -> {
            a.put("password", r.p("password"));
            s.dropTokens(a);
        }));
        m.put(API + "modifyRedCardPassword", withCode(null, (r, a) -> a.put("redCardPassword", r.p("password"))));
        m.put(API + "modifyMobile", authed(this::modifyMobile));
        m.put(API + "installOtherPhone", withCode(r -> r.p("mobile"), (r, a) -> a.put("urgentPhone", r.p("mobile"))));
        m.put(API + "cancellation", withCode(null, (r, a) -> {
            s.dropTokens(a);
            s.accounts.remove(a);
        }));
        m.put(API + "appLoginOut", authed((r, a) -> {
            s.dropToken(r.p("token"));
            return ok(null);
        }));
        m.put(API + "userCenter", authed(this::userCenter));
        m.put(API + "getShopDetailInfo", authed(this::shopDetail));
        m.put(API + "updateShopUserInfo", authed(this::updateProfile));
        m.put(API + "findShopAccountInfo", authed(this::bankCard));
        m.put(API + "saveShopAccountInfo", authed(this::saveBankCard));
        m.put(API + "checkShopInfoAuth", authed(this::authInfo));
        m.put(API + "getRPBasicToken", authed(this::faceTicket));
        m.put(API + "getStatusCode", authed(this::faceResult));
        m.put(API + "findShopStationInfo", authed(this::stationInfo));
        m.put(API + "findShopMessageInfo", authed(this::messageSettings));
        m.put(API + "setShopMessageInfo", authed(this::setMessageSettings));
        m.put(API + "customerSay", authed(this::feedback));
        m.put(API + "findUserSignInfo", authed(this::signInfo));
        m.put(API + "findUserSignList", authed(this::signList));
        m.put(API + "userSign", authed(this::sign));
        m.put(API + "findWorkerList", authed(this::workerList));
        m.put(API + "findWorkerListByPage", authed(this::workerPage));
        m.put(API + "appBindingWeChat", authed(this::bindWeChat));
        m.put("userApp/checkAPPIsUpdate", this::checkUpdate);
        m.put("paymentApp/paySure", authed(this::payDeposit));
        m.put("paymentApp/retreatGuaranteeMoney", authed(this::refundDeposit));
        m.put("walletApp/checkMyWallet", authed(this::wallet));
        m.put("walletApp/checkMyWalletTail", authed(this::walletDetail));
        m.put("walletApp/checkMyRedBeantail", authed(this::redBeanDetail));
        m.put("walletApp/findRedcardMessage", authed(this::withdrawInfo));
        m.put("walletApp/startMentionNow", this::withdraw);
    }

    // ---------------------------------------------------------------- codes, login, registration

    /**
     * Sends an SMS code. Codes for login, registration and a forgotten password need the picture
     * captcha; codes for the logged-in account go to its own phone.
     */
    private Object sendCode(Req r) {
        String type = r.p("mobileSmsType", "");
        JSONObject a = State.empty(r.p("token")) ? null : auth(r);
        if (!State.empty(r.p("token")) && a == null) {
            return expired();
        }
        String mobile = r.p("mobile", "").trim();
        boolean registered = State.find(s.accounts, "phone", mobile) != null;
        switch (type) {
            case "app_login":
            case "app_register":
            case "app_modify_password":
                if (a != null && type.equals("app_modify_password")) {
                    mobile = a.getString("phone");
                    break;
                }
                if (mobile.isEmpty()) {
                    return fail("请输入手机号");
                }
                if (!s.checkCaptcha(r.p("verifyCode"))) {
                    return fail("图形验证码错误");
                }
                if (type.equals("app_register") == registered) {
                    return fail(registered ? "该手机号已注册" : "该手机号未注册");
                }
                break;
            case "app_modify_mobile":
                if (a == null) {
                    return expired();
                }
                if (mobile.isEmpty() || registered) {
                    return fail(registered ? "该手机号已注册" : "请输入手机号");
                }
                break;
            case "app_cancellation":
            case "app_modify_red_card_pwd":
                if (a == null) {
                    return expired();
                }
                mobile = a.getString("phone");
                break;
            case "app_add_worker_info":
            case "app_install_other_phone":
                if (mobile.isEmpty()) {
                    return fail("请输入手机号");
                }
                break;
            default:
                return fail("短信类型错误");
        }
        s.sendSms(mobile, 6);
        return ok(null);
    }

    private static JSONObject userInfo(JSONObject a, String token) {
        JSONObject u = new JSONObject(true);
        u.put("recId", a.getString("recId"));
        u.put("spUsername", a.getString("spUsername"));
        u.put("ssName", a.getString("ssName"));
        u.put("ssContacts", a.getString("contacts"));
        u.put("contPhone", a.getString("phone"));
        u.put("ssServset", a.getString("ssServset"));
        u.put("city", a.getString("city"));
        u.put("token", token);
        return u;
    }

    /** Login by SMS code (loginType "mobile") or by password (MD5 hex, phone or user name). */
    private Object login(Req r) {
        String name = r.p("spUsername", "").trim();
        JSONObject a;
        if ("mobile".equals(r.p("loginType"))) {
            a = State.find(s.accounts, "phone", name);
            if (a == null) {
                return fail("该手机号未注册");
            }
            if (!s.checkSms(name, r.p("code"))) {
                return fail("验证码错误");
            }
        } else {
            a = s.accountByLogin(name);
            if (a == null || !a.getString("password").equalsIgnoreCase(r.p("spPassword", ""))) {
                return fail("账号或密码错误");
            }
        }
        a.put("_phoneInfo", r.p("phoneInfo"));
        return ok(userInfo(a, s.issueToken(a)));
    }

    /** Step 1 (serviceSet 0) creates the account; step 2 (serviceSet 1) sets its service profile. */
    private Object registerAccount(Req r) {
        if ("1".equals(r.p("serviceSet"))) {
            JSONObject a = auth(r);
            if (a == null) {
                return expired();
            }
            for (String key : new String[] {"contacts", "serviceClass", "serviceType", "coverRegion", "city", "county"}) {
                if (State.empty(r.p(key))) {
                    return fail("请完善服务信息");
                }
            }
            a.put("contacts", r.p("contacts"));
            a.put("spServclass", r.p("serviceClass"));
            a.put("spServtype", r.p("serviceType"));
            a.put("spCoverRegion", r.p("coverRegion"));
            a.put("operaAddress", r.p("operaAddress"));
            a.put("province", r.p("province"));
            a.put("city", r.p("city"));
            a.put("county", r.p("county"));
            if (State.empty(a.getString("ssName"))) {
                a.put("ssName", r.p("contacts") + "服务站");
            }
            a.put("ssServset", "6");
            return ok(null);
        }
        String mobile = r.p("mobile", "").trim();
        if (mobile.isEmpty() || State.empty(r.p("password"))) {
            return fail("请输入手机号和密码");
        }
        if (State.find(s.accounts, "phone", mobile) != null) {
            return fail("该手机号已注册");
        }
        if (!s.checkSms(mobile, r.p("code"))) {
            return fail("验证码错误");
        }
        JSONObject a = JSON.parseObject(s.accountDefaults.toJSONString());
        a.put("recId", s.id());
        a.put("phone", mobile);
        a.put("spUsername", mobile);
        a.put("password", r.p("password"));
        a.put("inviteCode", r.p("inviteCode", ""));
        s.accounts.add(a);
        return ok(userInfo(a, s.issueToken(a)));
    }

    private Object resetPassword(Req r) {
        JSONObject a = State.find(s.accounts, "phone", r.p("mobile"));
        if (a == null) {
            return fail("该手机号未注册");
        }
        if (State.empty(r.p("password"))) {
            return fail("请输入密码");
        }
        if (!s.checkSms(a.getString("phone"), r.p("code"))) {
            return fail("验证码错误");
        }
        a.put("password", r.p("password"));
        s.dropTokens(a);
        return ok(null);
    }

    /** A change for the logged-in account, made once the SMS code sent to phone (null: its own) checks. */
    private Route withCode(Function<Req, String> phone, BiConsumer<Req, JSONObject> change) {
        return authed((r, a) -> {
            String p = phone == null ? a.getString("phone") : phone.apply(r);
            if (!s.checkSms(p, r.p("code"))) {
                return fail("验证码错误");
            }
            change.accept(r, a);
            return ok(null);
        });
    }

    private Object modifyMobile(Req r, JSONObject a) {
        String mobile = r.p("newMobile", "").trim();
        if (mobile.isEmpty() || State.find(s.accounts, "phone", mobile) != null) {
            return fail(mobile.isEmpty() ? "请输入新手机号" : "该手机号已注册");
        }
        if (!s.checkSms(mobile, r.p("code"))) {
            return fail("验证码错误");
        }
        a.put("phone", mobile);
        return ok(null);
    }

    // ---------------------------------------------------------------- profile and settings

    private List<JSONObject> workers(JSONObject a) {
        return State.filter(s.workers, w -> a.getString("recId").equals(w.getString("shopId")));
    }

    /** Income: the positive wallet records. */
    private static double income(JSONObject a) {
        double sum = 0;
        for (JSONObject t : State.items(a, "_trades")) {
            sum += Math.max(0, t.getDoubleValue("trMoney"));
        }
        return sum;
    }

    private Object userCenter(Req r, JSONObject a) {
        JSONObject u = new JSONObject(true);
        for (String key : new String[] {"ssServscore", "spSxpopic1", "spSumScore", "contacts", "sex", "birthday", "deliveryAddress"}) {
            u.put(key, a.getString(key));
        }
        u.put("spUserName", a.getString("spUsername"));
        u.put("spServsacc", String.valueOf(s.shopOrders(a, "10", "19", "20").size()));
        u.put("spServearnestmoney", (int) State.deposit(a));
        u.put("stationType", LEVELS[a.getIntValue("stationType")]);
        u.put("totalIncome", String.format("%.2f", income(a)));
        u.put("integralTotal", String.valueOf(State.beans(a)));
        u.put("hasMobileOpenId", !State.empty(a.getString("openId")));
        u.put("hasPubOpenid", a.getBooleanValue("hasPubOpenid"));
        return ok(u);
    }

    private Object shopDetail(Req r, JSONObject a) {
        JSONObject d = new JSONObject(true);
        for (String key : new String[] {"spUsername", "contacts", "spServmobileauthen", "spServnetauthen", "spServspotauthen",
            "spServsignedauthen", "spServclass", "spServtype", "praiseRat", "scCarNumber", "ssServscore",
            "scStorage", "spSxpopic1"}) {
            d.put(key, a.getString(key));
        }
        d.put("spSumscore", a.getString("spSumScore"));
        d.put("spServidenauthen", a.getString("servidenauthen"));
        d.put("spServearnestmoney", String.format("%.2f", State.deposit(a)));
        d.put("spServsacc", String.valueOf(s.shopOrders(a, "10", "19", "20").size()));
        d.put("scBindRegion", a.getString("spCoverRegion"));
        d.put("ssCityName", a.getString("city"));
        d.put("workerNumber", String.valueOf(workers(a).size()));
        JSONObject eval = new JSONObject(true);
        eval.put("everyoneElseSaidYes", a.getString("evalYes"));
        eval.put("everyoneElseSaidNo", a.getString("evalNo"));
        d.put("evalInfo", eval.toJSONString());
        return ok(d);
    }

    private static final Map<String, String> PROFILE_FIELDS = Map.of(
            "1", "sex", "2", "birthday", "3", "deliveryAddress", "4", "spServtype",
            "5", "spCoverRegion", "8", "spServclass", "9", "spSxpopic1");

    /** One profile field per call, named by setUp (sex comes as 0 = 女 / 1 = 男). */
    private Object updateProfile(Req r, JSONObject a) {
        String field = PROFILE_FIELDS.get(r.p("setUp", ""));
        if (field == null) {
            return fail("参数错误");
        }
        String value = r.p(field, "").trim();
        if (value.isEmpty()) {
            return fail("内容不能为空");
        }
        a.put(field, "sex".equals(field) ? ("0".equals(value) ? "女" : "男") : value);
        return ok(null);
    }

    private static final String[] CARD_FIELDS = {"spAccountName", "spAccountBankname", "spAccountNumber", "spBankProvince", "spBankCity"};

    /** The shop's card; a shop without one gets the card's text fields empty. */
    private Object bankCard(Req r, JSONObject a) {
        JSONObject card = a.getJSONObject("bankCard");
        if (card == null) {
            card = new JSONObject(true);
            for (String key : CARD_FIELDS) {
                card.put(key, "");
            }
        }
        return ok(card);
    }

    private Object saveBankCard(Req r, JSONObject a) {
        JSONObject card = new JSONObject(true);
        for (String key : CARD_FIELDS) {
            String v = r.p(key, "").trim();
            if (v.isEmpty() || v.equals("null")) {
                return fail("请完善银行卡信息");
            }
            card.put(key, v);
        }
        JSONObject old = a.getJSONObject("bankCard");
        card.put("saId", old != null ? old.getString("saId") : s.id());
        a.put("bankCard", card);
        return ok(null);
    }

    private Object authInfo(Req r, JSONObject a) {
        JSONObject u = new JSONObject(true);
        u.put("assessLevel", a.getString("assessLevel"));
        u.put("ssServset", a.getString("ssServset"));
        u.put("servidenauthen", a.getString("servidenauthen"));
        u.put("hasPromise", a.getBooleanValue("hasPromise"));
        return ok(u);
    }

    /**
     * A face-verification ticket: authType 3 adds a worker (after the SMS code sent to wkPhone),
     * other types verify the account holder.
     */
    private Object faceTicket(Req r, JSONObject a) {
        String type = r.p("authType", "1");
        String phone = r.p("wkPhone", "").trim();
        if ("3".equals(type)) {
            if (State.find(workers(a), "wkPhone", phone) != null) {
                return fail("该工人已添加");
            }
            if (!s.checkSms(phone, r.p("code"))) {
                return fail("验证码错误");
            }
        } else if (a.getIntValue("authNum") <= 0) {
            return fail("认证次数已用完，请24小时后再试");
        }
        JSONObject t = new JSONObject(true);
        t.put("ticketId", s.id());
        t.put("account", a.getString("recId"));
        t.put("type", type);
        t.put("wkPhone", phone);
        s.tickets.put(t.getString("ticketId"), t);
        JSONObject d = new JSONObject(true);
        d.put("RPBasicToken", "rp-" + State.md5(t.getString("ticketId")));
        d.put("ticketId", t.getString("ticketId"));
        return ok(d);
    }

    /**
     * The result of a verification, once per ticket, as the face service answers (not verified
     * unless {@link StubServer#setFaceAnswer} says passed); a failed check of the holder uses up an attempt.
     */
    private Object faceResult(Req r, JSONObject a) {
        JSONObject t = s.tickets.remove(r.p("ticketId", ""));
        if (t == null || !a.getString("recId").equals(t.getString("account"))) {
            return fail("认证单据无效");
        }
        if (!s.faceAnswer) {
            if (!"3".equals(t.getString("type"))) {
                a.put("authNum", Math.max(0, a.getIntValue("authNum") - 1));
            }
        } else if ("3".equals(t.getString("type"))) {
            String phone = t.getString("wkPhone");
            JSONObject w = new JSONObject(true);
            w.put("id", s.id());
            w.put("shopId", a.getString("recId"));
            w.put("wkName", "工人" + phone.substring(Math.max(0, phone.length() - 4)));
            w.put("wkPhone", phone);
            w.put("wkCdid", "W" + w.getString("id"));
            w.put("wkPhoto", "@host/static/worker.png");
            w.put("hasSelf", false);
            s.workers.add(w);
        } else {
            a.put("servidenauthen", "1");
        }
        JSONObject d = new JSONObject(true);
        d.put("authen", s.faceAnswer ? "1" : "0");
        d.put("authNum", a.getString("authNum"));
        return ok(d);
    }

    private Object stationInfo(Req r, JSONObject a) {
        JSONObject d = new JSONObject(true);
        int level = a.getIntValue("stationType");
        d.put("stationType", level);
        d.put("stationTypeLabel", LEVELS[level]);
        for (String key : new String[] {"stationTypeTime", "validDate", "currentFraction", "nextFraction",
            "currentServiceScore", "nextServiceScore"}) {
            d.put(key, a.get(key));
        }
        d.put("deposit", (int) State.deposit(a));
        d.put("hasDeposit", State.deposit(a) > 0);
        d.put("hasExam", a.getIntValue("assessLevel") > 0);
        return ok(d);
    }

    private Object messageSettings(Req r, JSONObject a) {
        return ok(a.getJSONObject("msgSet"));
    }

    private Object setMessageSettings(Req r, JSONObject a) {
        for (String key : new String[] {"newOrderNotice", "serviceNotice"}) {
            if (r.p(key) != null) {
                a.getJSONObject("msgSet").put(key, "true".equals(r.p(key)));
            }
        }
        return ok(null);
    }

    private Object feedback(Req r, JSONObject a) {
        if (State.empty(r.p("content"))) {
            return fail("请输入内容");
        }
        JSONObject f = new JSONObject(true);
        f.put("shopId", a.getString("recId"));
        f.put("content", r.p("content"));
        f.put("contact", r.p("contact", ""));
        f.put("anonymous", "true".equals(r.p("anonymous")));
        f.put("sayMode", r.p("sayMode"));
        f.put("time", State.now());
        s.feedback.add(f);
        return ok(null);
    }

    // ---------------------------------------------------------------- sign-in and red beans

    private static Set<String> signDays(JSONObject a) {
        return new HashSet<>(State.sub(a, "_signDays").toJavaList(String.class));
    }

    /** Consecutive signed days ending on the given day. */
    private static int streak(Set<String> days, LocalDate end) {
        int n = 0;
        while (days.contains(end.minusDays(n).toString())) {
            n++;
        }
        return n;
    }

    /** Beans for the n-th day in a row: n, at most 7. */
    private static int award(int n) {
        return Math.min(7, n);
    }

    private Object signInfo(Req r, JSONObject a) {
        LocalDate today = LocalDate.now();
        Set<String> days = signDays(a);
        boolean signedToday = days.contains(today.toString());
        int streak = streak(days, signedToday ? today : today.minusDays(1));
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        JSONArray week = new JSONArray();
        for (int i = 0; i < 7; i++) {
            LocalDate d = monday.plusDays(i);
            long ahead = ChronoUnit.DAYS.between(today, d);
            boolean signed = days.contains(d.toString());
            JSONObject day = new JSONObject(true);
            day.put("week", WEEK[i]);
            day.put("hasSign", signed);
            day.put("redBeanCount", signed || ahead < 0 || (ahead == 0 && signedToday) ? 0
                    : award(streak + (int) ahead + (signedToday ? 0 : 1)));
            week.add(day);
        }
        JSONObject d = new JSONObject(true);
        d.put("continuitySign", streak);
        d.put("redBeanNumber", State.beans(a));
        d.put("signList", week);
        return ok(d);
    }

    private static List<JSONObject> beans(JSONObject a, String incomePayment) {
        List<JSONObject> list = State.filter(State.items(a, "_beans"), b -> incomePayment.equals(b.getString("incomePayment")));
        list.sort((x, y) -> y.getString("rbtTime").compareTo(x.getString("rbtTime")));
        return list;
    }

    private Object signList(Req r, JSONObject a) {
        return ok(page(beans(a, "1"), r, "redBeantails", Api::clean));
    }

    private Object sign(Req r, JSONObject a) {
        LocalDate today = LocalDate.now();
        Set<String> days = signDays(a);
        if (days.contains(today.toString())) {
            return fail("今天已经签过到了");
        }
        int n = streak(days, today.minusDays(1)) + 1;
        State.sub(a, "_signDays").add(today.toString());
        JSONObject b = new JSONObject(true);
        b.put("rbtId", s.id());
        b.put("rbtNumber", String.valueOf(award(n)));
        b.put("rbtTime", State.now());
        b.put("rbtReason", n > 1 ? "1" : "2");
        b.put("content", n > 1 ? "连续签到" + n + "天" : "签到");
        b.put("incomePayment", "1");
        State.sub(a, "_beans").add(b);
        return ok(String.valueOf(award(n)));
    }

    private Object redBeanDetail(Req r, JSONObject a) {
        JSONObject out = page(beans(a, r.p("incomePayment", "1")), r, "redBeanInOutVOs", Api::clean);
        out.put("code", "200");
        out.put("msg", "成功");
        return out;
    }

    // ---------------------------------------------------------------- workers

    private Object workerList(Req r, JSONObject a) {
        return ok(workers(a));
    }

    private Object workerPage(Req r, JSONObject a) {
        return ok(page(workers(a), r, "workerInfoList", Api::clean));
    }

    // ---------------------------------------------------------------- WeChat, update check

    /** Binds the WeChat identity; one bound to another account needs hasCover (code "2" asks). */
    private Object bindWeChat(Req r, JSONObject a) {
        String openId = r.p("openId", "").trim();
        if (openId.isEmpty()) {
            return fail("微信授权失败");
        }
        JSONObject other = State.find(s.accounts, "openId", openId);
        if (other != null && other != a) {
            if (!"true".equals(r.p("hasCover"))) {
                return answer("2", "该微信已绑定其他账号，是否改为绑定当前账号？", null);
            }
            other.remove("openId");
            other.remove("unionId");
        }
        a.put("openId", openId);
        a.put("unionId", r.p("unionId", ""));
        return ok(null);
    }

    /** The status is in msg: "200" = a newer version or a notice, "415" = nothing new. */
    private Object checkUpdate(Req r) {
        JSONObject vo = s.appUpdate.getJSONObject("appUpdateVO");
        boolean news = s.appUpdate.getIntValue("versionCode") > r.i("versionCode", 0) || !State.empty(vo.getString("msgTitle"));
        JSONObject out = answer("1", news ? "200" : "415", null);
        if (news) {
            out.put("appUpdateVO", vo);
        }
        return out;
    }

    // ---------------------------------------------------------------- deposit and wallet

    /** Starts a deposit payment; it stays unpaid unless the payment answer says paid. */
    private Object payDeposit(Req r, JSONObject a) {
        String money = r.p("woMoney", "").trim();
        if (!money.matches("[1-9]\\d{0,6}")) {
            return fail("缴纳金额有误");
        }
        JSONObject p = new JSONObject(true);
        p.put("payNo", "PAY" + s.id());
        p.put("shopId", a.getString("recId"));
        p.put("amount", Integer.parseInt(money));
        p.put("time", State.now());
        p.put("paid", s.paymentAnswer);
        s.payments.add(p);
        if (s.paymentAnswer) {
            a.put("deposit", State.deposit(a) + Integer.parseInt(money));
        }
        JSONObject out = ok(null);
        // The order string carries the fixed values "stub" for app_id and sign. Alipay accepts an
        // alipay.trade.app.pay order string only when it holds the merchant's real app_id and a
        // valid signature over the other parameters, so this string cannot start a real payment.
        out.put("param", "app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + p.getString("payNo")
                + "&total_amount=" + money + "&subject=%E6%9C%8D%E5%8A%A1%E4%BF%9D%E8%AF%81%E9%87%91&sign=stub");
        return out;
    }

    private Object refundDeposit(Req r, JSONObject a) {
        if (State.deposit(a) <= 0) {
            return answer("1", "暂无可退的保证金", null); // "0" means success here
        }
        a.put("deposit", 0);
        return answer("0", "退保证金申请已提交", null);
    }

    private Object wallet(Req r, JSONObject a) {
        JSONObject w = new JSONObject(true);
        w.put("balance", a.getDoubleValue("balance"));
        w.put("frozen", 0);
        JSONObject out = answer("200", "成功", null);
        out.put("walletVO", w);
        out.put("recBeanSum", String.valueOf(State.beans(a)));
        return out;
    }

    /** Wallet records of one month ("month" in any form holding year and month digits). */
    private Object walletDetail(Req r, JSONObject a) {
        String digits = r.p("month", "").replaceAll("\\D", "");
        String month = digits.length() >= 5 ? digits.substring(0, 4) + "-" + (digits.length() == 5 ? "0" : "")
                + digits.substring(4, Math.min(6, digits.length())) : "";
        List<JSONObject> list = State.filter(State.items(a, "_trades"), t -> t.getString("trTime").startsWith(month));
        list.sort((x, y) -> y.getString("trTime").compareTo(x.getString("trTime")));
        JSONObject out = page(list, r, "tranceRecords", Api::clean);
        out.put("code", "200");
        out.put("msg", "成功");
        return out;
    }

    private static String tail(String number) {
        return number.substring(Math.max(0, number.length() - 4));
    }

    private Object withdrawInfo(Req r, JSONObject a) {
        JSONObject card = a.getJSONObject("bankCard");
        if (card == null) {
            return fail("请先设置银行卡");
        }
        JSONObject m = new JSONObject(true);
        m.put("spAccountName", card.getString("spAccountName"));
        m.put("spAccountNumber", tail(card.getString("spAccountNumber")));
        m.put("balance", a.getDoubleValue("balance"));
        JSONObject out = ok(null);
        out.put("mentionNowVO", m);
        return out;
    }

    /** Withdrawal; the status is in msg: "1" done, "14" no withdrawal password, others explained in desc. */
    private Object withdraw(Req r) {
        JSONObject a = auth(r);
        if (a == null) {
            return withdrawAnswer("-1", "登录已过期，请重新登录");
        }
        if (State.empty(a.getString("redCardPassword"))) {
            return withdrawAnswer("14", "请先设置提现密码");
        }
        if (!a.getString("redCardPassword").equalsIgnoreCase(r.p("mentionPassword", ""))) {
            return withdrawAnswer("15", "提现密码错误");
        }
        JSONObject card = a.getJSONObject("bankCard");
        if (card == null) {
            return withdrawAnswer("16", "请先设置银行卡");
        }
        double money;
        try {
            money = Double.parseDouble(r.p("mentionMoney", "").trim());
        } catch (NumberFormatException e) {
            money = 0;
        }
        double balance = a.getDoubleValue("balance");
        if (money <= 0 || money > balance) {
            return withdrawAnswer("17", money <= 0 ? "请输入提现金额" : "余额不足");
        }
        a.put("balance", Math.round((balance - money) * 100) / 100.0);
        JSONObject t = new JSONObject(true);
        t.put("trTime", State.now());
        t.put("trDesc", "提现到" + card.getString("spAccountBankname") + "(" + tail(card.getString("spAccountNumber")) + ")");
        t.put("trOrdno", "");
        t.put("trMoney", -money);
        t.put("trSumMoney", String.format("%.2f", a.getDoubleValue("balance")));
        t.put("trPaymode", "WITHDROW");
        t.put("trRespcode", "PROCESSING");
        t.put("trFailedRecharge", "0");
        t.put("flag", "2");
        State.sub(a, "_trades").add(t);
        return withdrawAnswer("1", "提现成功");
    }

    private static JSONObject withdrawAnswer(String status, String desc) {
        JSONObject out = answer("1".equals(status) ? "1" : "0", status, null);
        out.put("desc", desc);
        return out;
    }
}
