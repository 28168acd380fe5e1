// Part of the stand-in replacement server for the app's backend, which can't be had.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;

/**
 * Orders: the market (quote "2" and grab "4"), the shop's order lists and statistics, the detail,
 * and every action on an order (quote, grab, appointment, workers, arrival, pick-up, remarks,
 * giving up, finishing, return proof).
 * Status codes: 2 to quote, 4 to grab, 8 to appoint, 9 to serve (11 when past its date, 13 delay
 * applied), 10 finished, 16 given up, 19/20 settled.
 */
final class OrderApi extends Api {

    private static final String[] ACTIVE = {"8", "9", "11", "13"};
    private static final String[] SERVING = {"9", "11", "13"};

    OrderApi(State s) {
        super(s);
    }

    @Override
    void register(Map<String, Route> m) {
        m.put(API + "findOrderListByPage", this::orderList);
        m.put(API + "findWaitDispatchStatisticsByArrival", authed(this::waitDispatchStatistics));
        m.put(API + "findWaitDispatchOrderListsByPage", authed(this::waitDispatchList));
        m.put(API + "findQuoteOrderByPage", authed((r, a) -> quotedList(r, a, o -> true)));
        m.put(API + "findHistoryQuoteOrderByPage", authed((r, a) -> quotedList(r, a, o -> !"2".equals(State.status(o)) || !open(o))));
        m.put(API + "findProblemOrderListByPage", shopList(o -> !State.empty(o.getString("ordProblemType")), ACTIVE));
        m.put(API + "findWaitServiceStatistics", authed(this::waitServiceStatistics));
        m.put(API + "findFinishedOrderByPage", authed(this::finishedList));
        m.put(API + "findFinishedOrderStatistics", authed(this::finishedStatistics));
        m.put(API + "findSettledOrderByPage", shopList(o -> true, "19", "20"));
        m.put(API + "findEntreOrderStatisticsByStatus", authed(this::statisticsByStatus));
        m.put(API + "findEntreOrderStatisticsByDate", authed(this::statisticsByDate));
        m.put(API + "findEntreOrderStatisticsByMonth", authed(this::statisticsByMonth));
        m.put(API + "findEntreOrderDetail", authed(this::detail));
        m.put(API + "checkEntreOrderInfo", authed(this::checkInfo));
        m.put(API + "orderQuote", authed(this::quote));
        m.put(API + "orderGrab", authed(this::grab));
        m.put(API + "orderAppointmentDispatch", authed(this::dispatch));
        m.put(API + "orderModifyWorker", authed(this::modifyWorker));
        m.put(API + "orderAppointmentFail", authed(this::appointmentFail));
        m.put(API + "findAppointmentRecord", authed(this::appointmentRecords));
        m.put(API + "setArrival", authed(this::setArrival));
        m.put(API + "orderPickup", authed(this::pickup));
        m.put(API + "orderRemarks", authed(this::remarks));
        m.put(API + "orderAbandon", authed(this::abandon));
        m.put(API + "sendOrderCheckCode", authed(this::sendCheckCode));
        m.put(API + "sendElectronicsSign", authed(this::electronicSign));
        m.put(API + "orderCustomerFinish", authed(this::customerFinish));
        m.put(API + "orderDotFinish", authed(this::dotFinish));
        m.put(API + "orderReturnInfo", authed(this::returnInfo));
        m.put(API + "findLogisticsCompany", r -> ok(s.logistics));
        m.put("appOrder/servearnestmoney", authed(this::deposit));
    }

    // ---------------------------------------------------------------- rows

    /** A list row (the app's Order); ordStoptime stays the stop time as text. */
    private static JSONObject row(JSONObject o) {
        JSONObject c = clean(o);
        c.put("ordStatus", State.status(o));
        c.put("ordStatusLabel", State.STATUS_LABELS.get(State.status(o)));
        c.put("ordInnerGdsTail", o.getString("ordInnerGdstail"));
        c.put("imgCount", count(o.getString("allGoodsImgUrl")));
        c.put("takeImgCount", count(o.getString("takeImgs")));
        c.put("finishImgCount", count(o.getString("finishImgs")));
        c.put("otherImgCount", count(o.getString("otherImgs")));
        c.put("returnImgCount", count(o.getString("returnImgs")));
        return c;
    }

    /** The detail (the app's OrderDetail) as the given account sees it; ordStoptime in ms left. */
    private JSONObject detailOf(JSONObject o, JSONObject account) {
        JSONObject c = row(o);
        String stop = o.getString("ordStoptime");
        c.put("ordStoptime", String.valueOf(State.empty(stop) ? 0 : Math.max(0, State.millis(stop) - System.currentTimeMillis())));
        JSONObject bargain = s.bargain(o, account);
        c.put("hasBargain", bargain != null);
        c.put("barFee", bargain == null ? 0 : bargain.getFloatValue("barFee"));
        if (bargain != null) {
            c.put("orderLogDate", bargain.getString("barTime"));
        }
        c.put("hasOneself", account != null && account.getString("recId").equals(o.getString("shopId")));
        String ordNo = o.getString("ordNo");
        c.put("hasComplain", !State.filter(s.complaints, x -> ordNo.equals(x.getString("ordNo"))
                && "LAUNCH".equals(CaseApi.complaintStatus(x))).isEmpty());
        for (JSONObject refund : s.refunds) {
            if (ordNo.equals(refund.getString("ordNo")) && "REFUND_APPLY".equals(CaseApi.refundStatus(refund))) {
                c.put("refundOrderId", refund.getString("refundOrderId"));
            }
        }
        return c;
    }

    // ---------------------------------------------------------------- lists and statistics

    /** Market orders still open: not taken by a shop and before their stop time. */
    private static boolean open(JSONObject o) {
        String stop = o.getString("ordStoptime");
        return o.getString("shopId") == null && (State.empty(stop) || State.millis(stop) > System.currentTimeMillis());
    }

    /** The shop's orders in the statuses, matching the filter and the request's day filter. */
    private List<JSONObject> shopOrders(JSONObject a, Req r, Predicate<JSONObject> f, String... statuses) {
        String day = dayFilter(r);
        return State.filter(s.shopOrders(a, statuses), o -> f.test(o) && (day == null || day.equals(State.orderDay(o))));
    }

    private Route shopList(Predicate<JSONObject> f, String... statuses) {
        return authed((r, a) -> ok(page(shopOrders(a, r, f, statuses), r, "orderList", OrderApi::row)));
    }

    /** Market lists (ordStatus 2 / 4), the service lists (9 / 11 / 13) and the keyword search. */
    private Object orderList(Req r) {
        String status = r.p("ordStatus", "");
        JSONObject a = auth(r);
        if ("4".equals(status) || "2".equals(status)) {
            if (a == null && "2".equals(status)) {
                return expired();
            }
            String city = r.p("cityName");
            return ok(page(State.filter(s.orders, o -> status.equals(State.status(o)) && open(o)
                    && (State.empty(city) || city.equals(o.getString("ordCityName")))
                    && s.bargain(o, a) == null), r, "orderList", OrderApi::row));
        }
        if (a == null) {
            return expired();
        }
        String q = r.p("queryContent", "").trim();
        return ok(page(shopOrders(a, r, o -> q.isEmpty() || matches(o, q), status.isEmpty() ? new String[0] : new String[] {status}),
                r, "orderList", OrderApi::row));
    }

    private static boolean matches(JSONObject o, String q) {
        for (String key : new String[] {"ordNo", "ordGuestname", "ordGuestphone", "ordGuestaddress", "ordLoadno"}) {
            String v = o.getString(key);
            if (v != null && v.contains(q)) {
                return true;
            }
        }
        return false;
    }

    private Object waitDispatchStatistics(Req r, JSONObject a) {
        List<JSONObject> waiting = shopOrders(a, r, o -> true, "8");
        int arrived = State.filter(waiting, o -> "1".equals(o.getString("ordArrival"))).size();
        JSONObject n = new JSONObject(true);
        n.put("arrived", arrived);
        n.put("notArrived", waiting.size() - arrived);
        return ok(n);
    }

    private Object waitDispatchList(Req r, JSONObject a) {
        String arrival = r.p("arrival", "1");
        return ok(page(shopOrders(a, r, o -> arrival.equals("1") == "1".equals(o.getString("ordArrival")), "8"), r, "orderList", OrderApi::row));
    }

    /** The shop's quotes (the app's HistoryOrder rows) on the orders f accepts, newest first; history: quoting is over. */
    private Object quotedList(Req r, JSONObject a, Predicate<JSONObject> f) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : s.orders) {
            JSONObject b = s.bargain(o, a);
            if (b != null && f.test(o)) {
                JSONObject h = new JSONObject(true);
                h.put("orderId", o.getString("recId"));
                h.put("bargainId", b.getString("bargainId"));
                h.put("orderType", o.getString("ordType"));
                h.put("orderStatus", State.status(o));
                h.put("orderStatusName", State.STATUS_LABELS.get(State.status(o)));
                h.put("guestAddress", o.getString("ordGuestaddress"));
                h.put("barTime", b.getString("barTime"));
                h.put("barFee", b.getString("barFee"));
                rows.add(h);
            }
        }
        rows.sort((x, y) -> y.getString("barTime").compareTo(x.getString("barTime")));
        return ok(page(rows, r, "orderList", h -> h));
    }

    private Object waitServiceStatistics(Req r, JSONObject a) {
        JSONObject n = new JSONObject(true);
        n.put("dispatched", shopOrders(a, r, o -> true, "9").size());
        n.put("delay", shopOrders(a, r, o -> true, "11").size());
        n.put("applyDelay", shopOrders(a, r, o -> true, "13").size());
        return ok(n);
    }

    private static boolean returnPending(JSONObject o) {
        return "完工未返货".equals(o.getString("ordVisitClassify"));
    }

    private Object finishedList(Req r, JSONObject a) {
        String type = r.p("selectType", "");
        return ok(page(shopOrders(a, r, o -> type.equals("returnGoods") ? returnPending(o)
                : !type.equals("notNormal") || o.getBooleanValue("_notNormal"), "10"), r, "orderList", OrderApi::row));
    }

    private Object finishedStatistics(Req r, JSONObject a) {
        JSONObject n = new JSONObject(true);
        n.put("waitExamine", shopOrders(a, r, o -> true, "10").size());
        n.put("returnGoods", shopOrders(a, r, OrderApi::returnPending, "10").size());
        n.put("notNormal", shopOrders(a, r, o -> o.getBooleanValue("_notNormal"), "10").size());
        return ok(n);
    }

    /** The badges of the order tab. */
    private Object statisticsByStatus(Req r, JSONObject a) {
        JSONObject n = new JSONObject(true);
        n.put("quoted", State.filter(s.orders, o -> "2".equals(State.status(o)) && s.bargain(o, a) != null).size());
        n.put("exception", State.filter(s.shopOrders(a, ACTIVE), o -> !State.empty(o.getString("ordProblemType"))).size());
        n.put("finished", s.shopOrders(a, "10").size());
        n.put("refund", State.filter(CaseApi.shopRecords(s.refunds, a), x -> "REFUND_APPLY".equals(CaseApi.refundStatus(x))).size());
        n.put("waitAppointment", s.shopOrders(a, "8").size());
        n.put("waitService", s.shopOrders(a, SERVING).size());
        n.put("claimsComplain", State.filter(CaseApi.shopRecords(s.complaints, a), x -> "LAUNCH".equals(CaseApi.complaintStatus(x))).size());
        return ok(n);
    }

    /** Counts for one day ("date" yyyy-MM-dd) of the order tab's calendar. */
    private Object statisticsByDate(Req r, JSONObject a) {
        String day = State.day(r.p("date", State.today()));
        Predicate<JSONObject> onDay = o -> day.equals(State.orderDay(o));
        JSONObject n = new JSONObject(true);
        n.put("waitAppointment", State.filter(s.shopOrders(a, "8"), onDay).size());
        n.put("waitService", State.filter(s.shopOrders(a, SERVING), onDay).size());
        n.put("finished", State.filter(s.shopOrders(a, "10"), onDay).size());
        n.put("settled", State.filter(s.shopOrders(a, "19", "20"), onDay).size());
        n.put("refund", State.filter(CaseApi.shopRecords(s.refunds, a), x -> day.equals(State.day(x.getString("applyTime")))).size());
        n.put("claimsComplain", State.filter(CaseApi.shopRecords(s.complaints, a), x -> day.equals(State.day(x.getString("ecStarttime")))).size());
        return ok(n);
    }

    /** The days of a month ("date" yyyy-MM-01 ...) that have orders, refunds or complaints. */
    private Object statisticsByMonth(Req r, JSONObject a) {
        String month = r.p("date", State.today()).substring(0, 7);
        TreeSet<String> days = new TreeSet<>();
        for (JSONObject o : s.shopOrders(a, "8", "9", "10", "11", "13", "19", "20")) {
            days.add(State.orderDay(o));
        }
        for (JSONObject x : CaseApi.shopRecords(s.refunds, a)) {
            days.add(State.day(x.getString("applyTime")));
        }
        for (JSONObject x : CaseApi.shopRecords(s.complaints, a)) {
            days.add(State.day(x.getString("ecStarttime")));
        }
        days.removeIf(d -> !d.startsWith(month));
        return ok(new ArrayList<>(days));
    }

    // ---------------------------------------------------------------- detail

    private Object detail(Req r, JSONObject a) {
        JSONObject o = s.order(r.p("recId"));
        if (o == null || (o.getString("shopId") != null && !o.getString("shopId").equals(a.getString("recId")))) {
            return fail("订单不存在");
        }
        return ok(detailOf(o, a));
    }

    /** What a message or push about an order leads to (the app's MessageCheck). */
    private Object checkInfo(Req r, JSONObject a) {
        JSONObject o = s.orderByNo(r.p("ordNo"));
        if (o == null) {
            return fail("订单不存在");
        }
        JSONObject c = new JSONObject(true);
        c.put("orderId", o.getString("recId"));
        c.put("orderStatus", State.status(o));
        c.put("hasSelf", a.getString("recId").equals(o.getString("shopId")));
        return ok(c);
    }

    // ---------------------------------------------------------------- market actions

    private Object quote(Req r, JSONObject a) {
        JSONObject o = s.order(r.p("orderId"));
        if (o == null || !"2".equals(State.status(o)) || !open(o)) {
            return fail("该订单已结束报价");
        }
        if (s.bargain(o, a) != null) {
            return fail("您已报过价");
        }
        double price;
        try {
            price = Double.parseDouble(r.p("price", "").trim());
        } catch (NumberFormatException e) {
            price = 0;
        }
        if (price <= 0) {
            return fail("请输入正确的报价金额");
        }
        JSONObject b = new JSONObject(true);
        b.put("bargainId", s.id());
        b.put("shopId", a.getString("recId"));
        b.put("barFee", String.format("%.2f", price));
        b.put("barTime", State.now());
        b.put("remark", r.p("remark", ""));
        State.sub(o, "_bargains").add(b);
        return ok(null);
    }

    private Object grab(Req r, JSONObject a) {
        JSONObject o = s.order(r.p("orderId"));
        if (o == null || !"4".equals(State.status(o)) || !open(o)) {
            return fail("手慢了，订单已被抢走");
        }
        o.put("shopId", a.getString("recId"));
        o.put("esAssignTime", State.now());
        State.setStatus(o, "8");
        State.log(o, "抢单成功，等待预约");
        return ok(null);
    }

    // ---------------------------------------------------------------- appointment and workers

    /** The shop's order named by orderId, or null. */
    private JSONObject own(JSONObject a, Req r) {
        JSONObject o = s.order(r.p("orderId"));
        return o != null && a.getString("recId").equals(o.getString("shopId")) ? o : null;
    }

    private JSONObject worker(JSONObject a, String phone) {
        return State.find(State.filter(s.workers, w -> a.getString("recId").equals(w.getString("shopId"))), "wkPhone", phone);
    }

    private static void record(JSONObject o, String time, String content, boolean success) {
        JSONObject rec = new JSONObject(true);
        rec.put("placeorderTime", time);
        rec.put("content", content);
        rec.put("hasSuccess", success);
        State.sub(o, "_records").add(0, rec);
    }

    /** Appointment (date and/or worker), re-appointment, and assigning the first worker. */
    private Object dispatch(Req r, JSONObject a) {
        JSONObject o = own(a, r);
        if (o == null) {
            return fail("订单不存在");
        }
        String status = State.status(o);
        String date = r.p("endDate");
        String wkPhone = r.p("wkPhone");
        if (!in(status, ACTIVE)) {
            return fail("当前订单状态不能预约");
        }
        if ("8".equals(status) && !"1".equals(o.getString("ordArrival"))) {
            return fail("货物未到，暂不能预约");
        }
        if (State.empty(date) && ("8".equals(status) || State.empty(wkPhone))) {
            return fail("请选择服务时间");
        }
        JSONObject w = null;
        if (!State.empty(wkPhone)) {
            w = worker(a, wkPhone.trim());
            if (w == null) {
                return fail("该工人不存在");
            }
        }
        if (!State.empty(date)) {
            LocalDate d;
            try {
                d = LocalDate.parse(date.trim());
            } catch (RuntimeException e) {
                return fail("服务时间格式错误");
            }
            if (d.isBefore(LocalDate.now())) {
                return fail("服务时间不能早于今天");
            }
            String ampm = r.p("endAmpm", "");
            String reason = r.p("delayReason", "");
            o.put("ordEnddate", d.toString());
            o.put("ordEndampm", ampm);
            o.put("esAssignTime", State.now());
            // A date more than five days ahead with a reason is an application for delay.
            State.setStatus(o, d.isAfter(LocalDate.now().plusDays(5)) && !reason.isEmpty() ? "13" : "9");
            if ("2".equals(o.getString("ordProblemType"))) {
                o.remove("ordProblemType");
                o.remove("ordProblemRemark");
            }
            String note = (reason + " " + r.p("remark", "")).trim();
            record(o, d + " " + ampm, note.isEmpty() ? "预约成功" : note, true);
            State.log(o, "预约成功，服务时间：" + d + " " + ampm);
        }
        if (w != null) {
            setWorker(o, w);
        }
        return ok(null);
    }

    private static void setWorker(JSONObject o, JSONObject w) {
        o.put("ordwkName", w.getString("wkName"));
        o.put("ordwkPhone", w.getString("wkPhone"));
        o.put("esDispatchingTime", State.now());
        State.log(o, "已派工：" + w.getString("wkName"));
    }

    private Object modifyWorker(Req r, JSONObject a) {
        JSONObject o = own(a, r);
        if (o == null || !in(State.status(o), SERVING)) {
            return fail("当前订单状态不能更换工人");
        }
        JSONObject w = worker(a, r.p("wkPhone", "").trim());
        if (w == null) {
            return fail("该工人不存在");
        }
        setWorker(o, w);
        return ok(null);
    }

    private static final Map<String, String> FAIL_REASONS = Map.of(
            "shutdown", "关机/无法接通",
            "actual_order_not_arrival", "订单到货实际未到",
            "logistics_info_error", "物流信息有误",
            "customer_info_error", "顾客信息有误");

    /** A failed appointment marks the order as a problem order ("2") until the next appointment. */
    private Object appointmentFail(Req r, JSONObject a) {
        JSONObject o = own(a, r);
        if (o == null || !in(State.status(o), ACTIVE)) {
            return fail("当前订单状态不能操作");
        }
        String label = FAIL_REASONS.get(r.p("dispatchFailType", ""));
        if (label == null) {
            return fail("请选择预约失败原因");
        }
        String remark = r.p("remark", "");
        o.put("ordProblemType", "2");
        o.put("ordProblemRemark", label);
        record(o, State.now(), remark.isEmpty() ? label : label + "：" + remark, false);
        State.log(o, "预约失败：" + label);
        return ok(null);
    }

    private Object appointmentRecords(Req r, JSONObject a) {
        JSONObject o = own(a, r);
        return o == null ? fail("订单不存在") : ok(State.sub(o, "_records"));
    }

    // ---------------------------------------------------------------- goods, remarks, giving up

    private Object setArrival(Req r, JSONObject a) {
        JSONObject o = own(a, r);
        if (o == null || !"8".equals(State.status(o)) || "1".equals(o.getString("ordArrival"))) {
            return fail("该订单不能设置到货");
        }
        o.put("ordArrival", "1");
        o.put("ordArrivaltime", State.now());
        State.log(o, "货物已到达");
        return ok(null);
    }

    /** Pick-up check; an abnormal pick-up makes the order a problem order ("1"). */
    private Object pickup(Req r, JSONObject a) {
        JSONObject o = own(a, r);
        if (o == null || !in(State.status(o), ACTIVE)) {
            return fail("当前订单状态不能提货");
        }
        for (String key : new String[] {"pgPack", "ordGoodsAbnormal", "pgIspick", "ordSignAbnormal"}) {
            o.put(key, "1".equals(r.p(key)) ? "1" : "0");
        }
        o.put("takeImgs", tidy(r.p("pickupImgs")));
        o.put("packVideo", r.p("packVideo", ""));
        // takeImgUrl: the photos' URLs as sent back on the next check, one for each of takeImgs.
        o.put("takeImgUrl", o.getString("takeImgs"));
        o.put("abnormalPickSignImg", r.p("abnormalPickSignImg", ""));
        if ("1".equals(o.getString("ordGoodsAbnormal")) || "1".equals(o.getString("ordSignAbnormal"))) {
            o.put("ordProblemType", "1");
            o.put("ordProblemRemark", r.p("abnormalRemark", "提货异常"));
        }
        State.log(o, "已提货检查");
        return ok(null);
    }

    private Object remarks(Req r, JSONObject a) {
        JSONObject o = own(a, r);
        if (o == null) {
            return fail("订单不存在");
        }
        String remark = r.p("remark", "").trim();
        String imgs = tidy(r.p("remarkImgs"));
        if (remark.isEmpty() && imgs.isEmpty()) {
            return fail("请填写备注");
        }
        String memo = o.getString("ordOutletmemo");
        if (!remark.isEmpty()) {
            o.put("ordOutletmemo", State.empty(memo) ? remark : memo + "；" + remark);
        }
        o.put("otherImgs", tidy(o.getString("otherImgs") == null ? imgs : o.getString("otherImgs") + "," + imgs));
        State.log(o, "添加备注：" + remark);
        return ok(null);
    }

    private Object abandon(Req r, JSONObject a) {
        JSONObject o = own(a, r);
        if (o == null || !in(State.status(o), ACTIVE)) {
            return fail("当前订单状态不能放弃");
        }
        String reason = r.p("reason", "").trim();
        if (reason.isEmpty()) {
            return fail("请选择放弃原因");
        }
        o.put("_abandon", reason + " " + r.p("remark", ""));
        State.setStatus(o, "16");
        State.log(o, "已放弃服务：" + reason);
        return ok(null);
    }

    // ---------------------------------------------------------------- finishing

    /** Deposit (served under appOrder/, answering code "0" on success). */
    private Object deposit(Req r, JSONObject a) {
        JSONObject out = answer("0", "操作成功", null);
        out.put("money", String.format("%.2f", State.deposit(a)));
        return out;
    }

    /** The customer's finish code is needed unless the deposit reaches 10000 or the order is flagged "7". */
    private static boolean codeRequired(JSONObject o, JSONObject a) {
        return State.deposit(a) < 10000 && !"7".equals(o.getString("ordTmallflag"));
    }

    private static String checkCode(JSONObject o, JSONObject a, String code) {
        if (!codeRequired(o, a)) {
            return null;
        }
        if (State.empty(code)) {
            return "请输入完工码";
        }
        return code.trim().equals(o.getString("_finishCode")) ? null : "完工码错误";
    }

    /** Sends a finish code to the customer's phone through the SMS gateway. */
    private Object sendCheckCode(Req r, JSONObject a) {
        JSONObject o = own(a, r);
        if (o == null || !in(State.status(o), SERVING)) {
            return fail("当前订单状态不能完工");
        }
        o.put("_finishCode", s.sendSms(o.getString("ordGuestphone"), 4));
        return ok(null);
    }

    private Object electronicSign(Req r, JSONObject a) {
        JSONObject o = own(a, r);
        if (o == null || !in(State.status(o), SERVING)) {
            return fail("当前订单状态不能完工");
        }
        String err = checkCode(o, a, r.p("ordwkCheck"));
        if (err != null) {
            return fail(err);
        }
        if (count(r.p("finishImgs")) == 0) {
            return fail("请上传完工照片");
        }
        o.put("finishImgs", tidy(r.p("finishImgs")));
        o.put("ordFinishVideo", r.p("ordFinishVideo", ""));
        o.put("_esign", true);
        State.log(o, "已发起客户电子签收");
        return ok(null);
    }

    /**
     * Finishing by paper sign sheet (signImg URL, code checked), by return-goods finish, or by
     * the customer's electronic signature (signImg file, after sendElectronicsSign).
     */
    private Object customerFinish(Req r, JSONObject a) {
        JSONObject o = own(a, r);
        if (o == null || !in(State.status(o), SERVING)) {
            return fail("当前订单状态不能完工");
        }
        Req.Upload sign = r.file("signImg");
        if (sign == null) {
            String err = checkCode(o, a, r.p("ordwkCheck"));
            if (err != null) {
                return fail(err);
            }
        } else if (!o.getBooleanValue("_esign")) {
            return fail("请先发起电子签收");
        }
        if (count(r.p("finishImgs")) > 0) {
            o.put("finishImgs", tidy(r.p("finishImgs")));
        }
        if (r.p("ordFinishVideo") != null) {
            o.put("ordFinishVideo", r.p("ordFinishVideo"));
        }
        String labels = tidy(r.p("abnormalLabel"));
        boolean abnormal = "1".equals(r.p("endabnormalflag")) || !labels.isEmpty()
                || "true".equals(r.p("hasDamaged")) || "false".equals(r.p("hasInstall"));
        o.put("signImg", sign != null ? StubServer.store(s, sign) : r.p("signImg", ""));
        o.put("abnormalLabel", labels);
        o.put("returnRemark", r.p("returnRemark", ""));
        o.put("finishRemark", r.p("remark", r.p("feedback", "")));
        finish(o, abnormal, !labels.contains("NOT_PICK_UP"));
        return ok(null);
    }

    private static void finish(JSONObject o, boolean abnormal, boolean returnNeeded) {
        State.setStatus(o, "10");
        o.put("ordShopendtime", State.now());
        o.put("_notNormal", abnormal);
        boolean returns = "返货".equals(o.getString("ordType"))
                || in(o.getString("orderType"), "RETURN_GOODS", "SEND_NEW_BACK_OLD");
        o.put("ordVisitClassify", returns && returnNeeded ? "完工未返货" : "正常完工");
        o.remove("_finishCode");
        o.remove("_esign");
        State.log(o, "服务已完工");
    }

    /** Finish with code and return information in one step. */
    private Object dotFinish(Req r, JSONObject a) {
        JSONObject o = own(a, r);
        if (o == null || !in(State.status(o), SERVING)) {
            return fail("当前订单状态不能完工");
        }
        String err = checkCode(o, a, r.p("ordwkCheck"));
        if (err != null) {
            return fail(err);
        }
        o.put("finishImgs", tidy(r.p("finishImgs")));
        o.put("signImg", r.p("signImg", ""));
        o.put("finishRemark", r.p("remark", ""));
        boolean returned = !State.empty(r.p("returnLogisticsno"));
        if (returned) {
            o.put("ordReturnLogisticsname", r.p("returnLogisticsname", ""));
            o.put("ordReturnLogisticsno", r.p("returnLogisticsno"));
            o.put("returnImgs", tidy(r.p("ordReturnImgs")));
        }
        finish(o, "1".equals(r.p("endabnormalflag")), !returned);
        return ok(null);
    }

    /** Return proof for a finished order whose goods still have to go back. */
    private Object returnInfo(Req r, JSONObject a) {
        JSONObject o = own(a, r);
        if (o == null || !"10".equals(State.status(o)) || !returnPending(o)) {
            return fail("该订单无需返货");
        }
        if (State.empty(r.p("returnLogisticsname")) || State.empty(r.p("returnLogisticsno"))) {
            return fail("请填写物流公司和运单号");
        }
        if (count(r.p("ordReturnImgs")) == 0) {
            return fail("请上传返货凭证");
        }
        o.put("ordReturnLogisticsname", r.p("returnLogisticsname").trim());
        o.put("ordReturnLogisticsno", r.p("returnLogisticsno").trim());
        o.put("returnImgs", tidy(r.p("ordReturnImgs")));
        o.put("ordReturnWaybill", r.p("ordReturnWaybill", ""));
        o.put("ordVisitClassify", "完工已返货");
        State.log(o, "已提交返货凭证");
        return ok(null);
    }
}
