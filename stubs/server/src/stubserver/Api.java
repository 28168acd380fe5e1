// Part of the stand-in replacement server for the app's backend, which can't be had.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Base of the endpoint groups: the answer shapes the app parses and the paging it expects.
 * Most endpoints answer {code, msg, data} (the app's ResponseData / HBXHttpResponseWithObject):
 * code "1" success, "-1" missing or unknown token, "0" refused with msg shown to the user.
 */
abstract class Api {

    /** Path prefix of ApiUrls.baseUrl endpoints. */
    static final String API = "app/api/";

    /** An endpoint: returns the JSON answer for a request. */
    interface Route {
        Object handle(Req r) throws Exception;
    }

    /** An endpoint for a logged-in account. */
    interface AccountRoute {
        Object handle(Req r, JSONObject account) throws Exception;
    }

    final State s;

    Api(State s) {
        this.s = s;
    }

    abstract void register(Map<String, Route> routes);

    static JSONObject answer(String code, String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        if (data != null) {
            o.put("data", data);
        }
        return o;
    }

    static JSONObject ok(Object data) {
        return answer("1", "操作成功", data);
    }

    static JSONObject fail(String msg) {
        return answer("0", msg, null);
    }

    static JSONObject expired() {
        return answer("-1", "登录已过期，请重新登录", null);
    }

    /** The account the request's token belongs to, or null. */
    JSONObject auth(Req r) {
        return s.account(r.p("token"));
    }

    /** A route that answers "-1" unless the request's token belongs to an account. */
    Route authed(AccountRoute route) {
        return r -> {
            JSONObject a = auth(r);
            return a == null ? expired() : route.handle(r, a);
        };
    }

    /** A copy of a record without its internal ("_") keys. */
    static JSONObject clean(JSONObject o) {
        JSONObject c = new JSONObject(true);
        for (Map.Entry<String, Object> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                c.put(e.getKey(), e.getValue());
            }
        }
        return c;
    }

    /**
     * One page of rows, {listKey: [...], page: {currentPage, pageNumber, totalPage, totalNumber}},
     * from the request's currentPage (from 1; 0 or less counts as 1) and pageNumber.
     */
    static JSONObject page(List<JSONObject> rows, Req r, String listKey, Function<JSONObject, JSONObject> row) {
        int size = Math.max(1, r.i("pageNumber", 10));
        int current = Math.max(1, r.i("currentPage", 1));
        int total = rows.size();
        JSONObject page = new JSONObject(true);
        page.put("currentPage", current);
        page.put("pageNumber", size);
        page.put("totalPage", (total + size - 1) / size);
        page.put("totalNumber", total);
        List<JSONObject> slice = rows.subList(Math.min(total, (current - 1) * size), Math.min(total, current * size));
        JSONObject out = new JSONObject(true);
        out.put(listKey, slice.stream().map(row).collect(java.util.stream.Collectors.toList()));
        out.put("page", page);
        return out;
    }

    /** The date filter of the per-day lists: "date" or "appointmentTime", as "yyyy-MM-dd", or null. */
    static String dayFilter(Req r) {
        String d = r.p("date", r.p("appointmentTime"));
        return State.empty(d) ? null : State.day(d.trim());
    }

    static boolean in(String value, String... set) {
        return List.of(set).contains(value);
    }

    /** Number of entries in a comma-separated list. */
    static int count(String csv) {
        int n = 0;
        if (csv != null) {
            for (String p : csv.split(",")) {
                if (!p.trim().isEmpty()) {
                    n++;
                }
            }
        }
        return n;
    }

    /** The list without empty entries, e.g. ",a,,b," -> "a,b". */
    static String tidy(String csv) {
        if (csv == null) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        for (String p : csv.split(",")) {
            if (!p.trim().isEmpty()) {
                b.append(b.length() > 0 ? "," : "").append(p.trim());
            }
        }
        return b.toString();
    }

    /** A comma-separated list as a JSON array of its non-empty entries. */
    static JSONArray csvArray(String csv) {
        JSONArray a = new JSONArray();
        for (String p : tidy(csv).split(",")) {
            if (!p.isEmpty()) {
                a.add(p);
            }
        }
        return a;
    }
}
