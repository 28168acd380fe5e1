// Part of the stand-in replacement server for the app's backend, which can't be had.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * After-sales and communication: complaints and appeals, refunds, messages and chats, the home
 * banners and notices, and the work orders (problem tickets) under appOrder/, which answer code
 * "0" on success.
 */
final class CaseApi extends Api {

    private static final long COMPLAINT_CONFIRM_MS = 72 * 3600 * 1000L;
    private static final long REFUND_CONFIRM_MS = 48 * 3600 * 1000L;
    private static final Map<String, String> COMPLAINT_LABELS = Map.of(
            "LAUNCH", "待处理", "CONFIRM", "已确认", "CANCEL", "已取消",
            "IN_COMPLAINT", "申诉中", "HBX_INVOLVED", "客服介入");
    private static final Map<String, String> REFUND_LABELS = Map.of(
            "REFUND_APPLY", "退款申请", "REFUND_SUCCESS", "退款成功", "REFUND_CANCEL", "退款取消",
            "REFUND_REFUSE", "退款拒绝", "HBX_INVOLVED", "客服介入");

    CaseApi(State s) {
        super(s);
    }

    @Override
    void register(Map<String, Route> m) {
        m.put(API + "findComplainOrderListByPage", authed(this::complaintList));
        m.put(API + "findComplainOrderStatistics", authed(this::complaintStatistics));
        m.put(API + "findAppealDetail", this::complaintDetail);
        m.put(API + "confirmComplain", authed(this::confirmComplaint));
        m.put(API + "submitAppeal", authed(this::appeal));
        m.put(API + "findEntreComplainRecordByPage", authed(this::complaintRecords));
        m.put(API + "findRefundOrderByPage", authed(this::refundList));
        m.put(API + "findRefundOrderStatistics", authed(this::refundStatistics));
        m.put(API + "findRefundOrderDetail", authed(this::refundDetail));
        m.put(API + "handleRefundOrderConfirm", authed((r, a) -> handleRefund(r, a, "REFUND_SUCCESS")));
        m.put(API + "handleRefundOrderRefuse", authed((r, a) -> handleRefund(r, a, "REFUND_REFUSE")));
        m.put(API + "findRefundOrderRecordList", authed(this::refundRecords));
        m.put(API + "findBannerList", this::banners);
        m.put(API + "indexMessage", authed(this::indexMessage));
        m.put(API + "unreadMessageStatistics", authed(this::unread));
        m.put(API + "findChatRecordByPage", authed(this::chatList));
        m.put(API + "findMessageListByPage", authed(this::messageList));
        m.put(API + "updateMessageRead", this::markRead);
        m.put(API + "updateMessageReadAll", authed(this::markAllRead));
        m.put("appOrder/wo/getWorkOrderList", authed(this::workOrderList));
        m.put("appOrder/wo/records", authed(this::workOrderRecords));
        m.put("appOrder/wo/records/send", authed(this::workOrderSend));
        m.put("appOrder/finish/work/order", authed(this::workOrderFinish));
        m.put("appOrder/addWorkOrder", authed(this::addWorkOrder));
    }

    static List<JSONObject> shopRecords(List<JSONObject> records, JSONObject a) {
        return State.filter(records, x -> a.getString("recId").equals(x.getString("shopId")));
    }

    private static JSONObject own(List<JSONObject> records, JSONObject a, String key, String id) {
        JSONObject x = State.find(records, key, id);
        return x != null && a.getString("recId").equals(x.getString("shopId")) ? x : null;
    }

    /** A refund by its id, or by its order's id (what a refund push's checkEntreOrderInfo hands on). */
    private JSONObject refund(JSONObject a, String id) {
        JSONObject x = own(s.refunds, a, "refundOrderId", id);
        JSONObject o = x == null ? s.order(id) : null;
        return o == null ? x : own(s.refunds, a, "ordNo", o.getString("ordNo"));
    }

    private static JSONObject consult(JSONObject a, String statusLabel, String content, String images) {
        JSONObject c = new JSONObject(true);
        c.put("realName", a.getString("contacts"));
        c.put("userName", a.getString("spUsername"));
        c.put("headerImg", a.getString("spSxpopic1"));
        c.put("createDate", State.now());
        c.put("content", content);
        c.put("voucherImg", tidy(images));
        c.put("complainStatusLabel", statusLabel);
        c.put("refundStatusLabel", statusLabel);
        return c;
    }

    // ---------------------------------------------------------------- complaints

    /** The complaint's status; an open complaint past its deadline is confirmed by the system. */
    static String complaintStatus(JSONObject c) {
        if ("LAUNCH".equals(c.getString("ecAppealStatus")) && complaintLeft(c) == 0) {
            c.put("ecAppealStatus", "CONFIRM");
            c.put("ecEndtime", State.now());
            c.put("ecResult", "超时未处理，系统自动确认投诉");
        }
        return c.getString("ecAppealStatus");
    }

    private static long complaintLeft(JSONObject c) {
        return Math.max(0, State.millis(c.getString("ecStarttime")) + COMPLAINT_CONFIRM_MS - System.currentTimeMillis());
    }

    /** Tab code of the list: 1 to handle, 2 handled (3 cancelled), 4 appealing. */
    private static int complaintTab(JSONObject c) {
        switch (complaintStatus(c)) {
            case "LAUNCH":
                return 1;
            case "CANCEL":
                return 3;
            case "CONFIRM":
                return 2;
            default:
                return 4;
        }
    }

    private static JSONObject complaintRow(JSONObject c) {
        JSONObject row = clean(c);
        row.put("ecStatus", complaintTab(c));
        row.put("ecStatusLabel", COMPLAINT_LABELS.get(complaintStatus(c)));
        row.remove("ecAppealImgs");
        return row;
    }

    private List<JSONObject> complaints(JSONObject a, Req r) {
        String day = dayFilter(r);
        return State.filter(shopRecords(s.complaints, a), c -> day == null || day.equals(State.day(c.getString("ecStarttime"))));
    }

    private Object complaintList(Req r, JSONObject a) {
        int tab = r.i("ecStatus", 1);
        return ok(page(State.filter(complaints(a, r), c -> complaintTab(c) == tab || (tab == 2 && complaintTab(c) == 3)),
                r, "complainList", CaseApi::complaintRow));
    }

    private Object complaintStatistics(Req r, JSONObject a) {
        List<JSONObject> list = complaints(a, r);
        JSONObject n = new JSONObject(true);
        n.put("waitHandle", State.filter(list, c -> complaintTab(c) == 1).size());
        n.put("handled", State.filter(list, c -> complaintTab(c) == 2 || complaintTab(c) == 3).size());
        n.put("handling", State.filter(list, c -> complaintTab(c) == 4).size());
        return ok(n);
    }

    /** The newest complaint on an order (the app sends only ordNo, no token). */
    private Object complaintDetail(Req r) {
        JSONObject c = null;
        for (JSONObject x : s.complaints) {
            if (x.getString("ordNo").equals(r.p("ordNo"))) {
                c = x;
            }
        }
        if (c == null) {
            return fail("该订单没有投诉");
        }
        JSONObject d = clean(c);
        d.put("ecAppealStatus", complaintStatus(c));
        d.put("ecAppealStatusLabel", COMPLAINT_LABELS.get(complaintStatus(c)));
        d.put("countDownTime", "LAUNCH".equals(complaintStatus(c)) ? (int) complaintLeft(c) : 0);
        d.put("ecAppealImgs", State.sub(c, "ecAppealImgs").toJSONString());
        return ok(d);
    }

    private Object confirmComplaint(Req r, JSONObject a) {
        JSONObject c = own(s.complaints, a, "ecId", r.p("ecId"));
        if (c == null || !"LAUNCH".equals(complaintStatus(c))) {
            return fail("该投诉不能确认");
        }
        c.put("ecAppealStatus", "CONFIRM");
        c.put("ecEndtime", State.now());
        c.put("ecResult", "服务商已确认投诉：" + c.getString("expectResult"));
        State.sub(c, "_records").add(consult(a, "已确认", "确认投诉", ""));
        return ok(null);
    }

    private Object appeal(Req r, JSONObject a) {
        JSONObject c = own(s.complaints, a, "ecId", r.p("ecId"));
        if (c == null || !"LAUNCH".equals(complaintStatus(c))) {
            return fail("该投诉不能申诉");
        }
        String reason = r.p("appealReason", "").trim();
        if (reason.isEmpty()) {
            return fail("请填写申诉理由");
        }
        c.put("ecAppealStatus", "IN_COMPLAINT");
        c.put("ecAppealDate", State.now());
        c.put("ecAppealReason", reason);
        c.put("ecAppealImgs", csvArray(r.p("appealImgs")));
        State.sub(c, "_records").add(consult(a, "申诉中", reason, r.p("appealImgs")));
        return ok(null);
    }

    private Object complaintRecords(Req r, JSONObject a) {
        JSONObject c = own(s.complaints, a, "ecId", r.p("ecId"));
        return c == null ? fail("投诉不存在") : ok(page(State.items(c, "_records"), r, "entreComplainRecords", x -> x));
    }

    // ---------------------------------------------------------------- refunds

    /** The refund's status; an application past its deadline succeeds automatically. */
    static String refundStatus(JSONObject x) {
        if ("REFUND_APPLY".equals(x.getString("refundStatus")) && refundLeft(x) == 0) {
            x.put("refundStatus", "REFUND_SUCCESS");
            x.put("handleDate", State.now());
        }
        return x.getString("refundStatus");
    }

    private static long refundLeft(JSONObject x) {
        return Math.max(0, State.millis(x.getString("applyTime")) + REFUND_CONFIRM_MS - System.currentTimeMillis());
    }

    /** Tab code of the list: 0 to handle, 1 in process (customer service), 2 handled. */
    private static String refundTab(JSONObject x) {
        switch (refundStatus(x)) {
            case "REFUND_APPLY":
                return "0";
            case "HBX_INVOLVED":
                return "1";
            default:
                return "2";
        }
    }

    private static JSONObject refundRow(JSONObject x) {
        JSONObject row = clean(x);
        long left = refundLeft(x) / 60000;
        row.put("refundStatus", refundStatus(x));
        row.put("countDownTime", "剩余" + left / 60 + "小时" + left % 60 + "分");
        return row;
    }

    private List<JSONObject> refunds(JSONObject a, Req r) {
        String day = dayFilter(r);
        return State.filter(shopRecords(s.refunds, a), x -> day == null || day.equals(State.day(x.getString("applyTime"))));
    }

    private Object refundList(Req r, JSONObject a) {
        String tab = r.p("ordStatus", "0");
        return ok(page(State.filter(refunds(a, r), x -> tab.equals(refundTab(x))), r, "orderList", CaseApi::refundRow));
    }

    private Object refundStatistics(Req r, JSONObject a) {
        List<JSONObject> list = refunds(a, r);
        JSONObject n = new JSONObject(true);
        n.put("waitHandle", State.filter(list, x -> "0".equals(refundTab(x))).size());
        n.put("handling", State.filter(list, x -> "1".equals(refundTab(x))).size());
        n.put("handled", State.filter(list, x -> "2".equals(refundTab(x))).size());
        return ok(n);
    }

    private Object refundDetail(Req r, JSONObject a) {
        JSONObject x = refund(a, r.p("refundOrderId"));
        if (x == null) {
            return fail("退款单不存在");
        }
        JSONObject d = clean(x);
        d.put("refundStatus", refundStatus(x));
        d.put("countDownTime", "REFUND_APPLY".equals(refundStatus(x)) ? refundLeft(x) : 0);
        return ok(d);
    }

    private Object handleRefund(Req r, JSONObject a, String result) {
        JSONObject x = refund(a, r.p("refundOrderId"));
        if (x == null || !"REFUND_APPLY".equals(refundStatus(x))) {
            return fail("该退款已处理");
        }
        x.put("refundStatus", result);
        x.put("handleDate", State.now());
        String reason = r.p("reason", "");
        State.sub(x, "_records").add(consult(a, REFUND_LABELS.get(result),
                "REFUND_SUCCESS".equals(result) ? "同意退款" : "拒绝退款：" + reason, r.p("voucherImg")));
        return ok(null);
    }

    private Object refundRecords(Req r, JSONObject a) {
        JSONObject x = refund(a, r.p("refundOrderId"));
        return x == null ? fail("退款单不存在") : ok(State.sub(x, "_records"));
    }

    // ---------------------------------------------------------------- home, messages, chats

    private Object banners(Req r) {
        List<JSONObject> list = new ArrayList<>(s.banners);
        list.sort((x, y) -> Integer.compare(x.getIntValue("abOrder"), y.getIntValue("abOrder")));
        return ok(list);
    }

    /** The scrolling notice lines: titles of the newest notices. */
    private Object indexMessage(Req r, JSONObject a) {
        JSONArray lines = new JSONArray();
        for (JSONObject m : newest(shopRecords(s.messages, a), "createTime")) {
            if ("NOTICE".equals(m.getString("messageType")) && lines.size() < 5) {
                lines.add(m.getString("messageTitle"));
            }
        }
        return ok(lines);
    }

    private static List<JSONObject> newest(List<JSONObject> list, String timeKey) {
        List<JSONObject> out = new ArrayList<>(list);
        out.sort((x, y) -> y.getString(timeKey).compareTo(x.getString(timeKey)));
        return out;
    }

    private Object unread(Req r, JSONObject a) {
        List<JSONObject> msgs = State.filter(shopRecords(s.messages, a), m -> "0".equals(m.getString("messageStatus")));
        JSONObject n = new JSONObject(true);
        n.put("CHAT", State.filter(shopRecords(s.chats, a), c -> "0".equals(c.getString("crStatus"))).size());
        n.put("ORDER", State.filter(msgs, m -> "ORDER".equals(m.getString("messageType"))).size());
        n.put("NOTICE", State.filter(msgs, m -> "NOTICE".equals(m.getString("messageType"))).size());
        return ok(n);
    }

    private Object chatList(Req r, JSONObject a) {
        String status = r.p("crStatus");
        return ok(page(State.filter(newest(shopRecords(s.chats, a), "crTime"), c -> status == null || status.equals(c.getString("crStatus"))),
                r, "chatRecordList", Api::clean));
    }

    private Object messageList(Req r, JSONObject a) {
        String type = r.p("messageType", "");
        String status = r.p("messageStatus");
        return ok(page(State.filter(newest(shopRecords(s.messages, a), "createTime"), m -> type.equals(m.getString("messageType"))
                && (status == null || status.equals(m.getString("messageStatus")))), r, "messageList", Api::clean));
    }

    /** Marks one message read; the app sends only msgId. */
    private Object markRead(Req r) {
        JSONObject m = State.find(s.messages, "msgId", r.p("msgId"));
        if (m == null) {
            return fail("消息不存在");
        }
        m.put("messageStatus", "1");
        return ok(null);
    }

    private Object markAllRead(Req r, JSONObject a) {
        shopRecords(s.messages, a).forEach(m -> m.put("messageStatus", "1"));
        shopRecords(s.chats, a).forEach(c -> c.put("crStatus", "1"));
        return ok(null);
    }

    /** The chat page of an order: shows its messages and marks them read. */
    String chatPage(Req r) {
        JSONObject a = auth(r);
        StringBuilder b = new StringBuilder();
        if (a != null) {
            for (JSONObject c : shopRecords(s.chats, a)) {
                if (c.getString("crOrdNo").equals(r.p("ordNo"))) {
                    c.put("crStatus", "1");
                    b.append("<p><b>").append(StubServer.html(c.getString("crCompanyName"))).append("</b> ")
                            .append(StubServer.html(c.getString("crTime"))).append("<br>")
                            .append(StubServer.html(c.getString("crContent"))).append("</p>");
                }
            }
        }
        return b.length() == 0 ? "<p>暂无消息</p>" : b.toString();
    }

    // ---------------------------------------------------------------- work orders (code "0" = success)

    private Object workOrderList(Req r, JSONObject a) {
        String ordNo = r.p("ordNo");
        List<JSONObject> list = State.filter(newest(shopRecords(s.workOrders, a), "woTime"),
                w -> State.empty(ordNo) || ordNo.equals(w.getString("ordNo")));
        return answer("0", "操作成功", list.stream().map(Api::clean).collect(java.util.stream.Collectors.toList()));
    }

    private Object workOrderRecords(Req r, JSONObject a) {
        JSONObject w = own(s.workOrders, a, "recId", r.p("woId"));
        return w == null ? answer("2", "工单不存在", null) : answer("0", "操作成功", State.sub(w, "_tails"));
    }

    private static JSONObject tail(JSONObject a, String content) {
        JSONObject t = new JSONObject(true);
        t.put("username", a.getString("spUsername"));
        t.put("content", content);
        t.put("createTime", State.now());
        return t;
    }

    private Object workOrderSend(Req r, JSONObject a) {
        JSONObject w = own(s.workOrders, a, "recId", r.p("woId"));
        String content = r.p("content", "").trim();
        if (w == null || w.getString("woStationStatus").contains("完结")) {
            return answer("2", "工单已完结", null);
        }
        if (content.isEmpty()) {
            return answer("2", "请输入内容", null);
        }
        State.sub(w, "_tails").add(tail(a, content));
        w.put("woStationStatus", "待处理");
        w.put("woUpdateTime", State.now());
        return answer("0", "发送成功", null);
    }

    private Object workOrderFinish(Req r, JSONObject a) {
        JSONObject w = own(s.workOrders, a, "recId", r.p("id"));
        if (w == null || !in(w.getString("woStationStatus"), "待处理", "已处理")) {
            return answer("2", "工单不能完结", null);
        }
        if (!in(r.p("woSolve"), "1", "2")) {
            return answer("2", "请选择是否解决", null);
        }
        w.put("woSolve", Integer.valueOf(r.p("woSolve")));
        w.put("woStationStatus", "已完结");
        w.put("woUpdateTime", State.now());
        return answer("0", "完结成功", null);
    }

    private Object addWorkOrder(Req r, JSONObject a) {
        JSONObject o = s.orderByNo(r.p("ordNo"));
        if (o == null || !a.getString("recId").equals(o.getString("shopId"))) {
            return answer("2", "订单不存在", null);
        }
        if (State.empty(r.p("secondLevel")) || State.empty(r.p("woRemark"))) {
            return answer("2", "请填写问题类型和描述", null);
        }
        JSONObject w = new JSONObject(true);
        w.put("recId", s.id());
        w.put("shopId", a.getString("recId"));
        w.put("woNo", "WO" + w.getString("recId"));
        w.put("ordNo", o.getString("ordNo"));
        w.put("woType", 1);
        w.put("firstLevel", r.p("firstLevel", ""));
        w.put("secondLevel", r.p("secondLevel"));
        w.put("thirdLevel", r.p("thirdLevel", ""));
        w.put("woRemark", r.p("woRemark"));
        w.put("woTime", State.now());
        w.put("woUpdateTime", State.now());
        w.put("woStationStatus", "待处理");
        JSONObject t = tail(a, r.p("woRemark"));
        for (int i = 1; i <= 6; i++) {
            Req.Upload f = r.file("file" + i);
            if (f != null && f.data.length > 0) {
                t.put("file" + i + "OSS", StubServer.store(s, f));
            }
        }
        State.sub(w, "_tails").add(t);
        s.workOrders.add(w);
        return answer("0", "提交成功", null);
    }
}
