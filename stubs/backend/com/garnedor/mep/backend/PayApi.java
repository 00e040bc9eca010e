/*
 * Part of the backend stand-in (see Backend): MEP beans (脉点), coin orders, bills, and paying for
 * groups (join, renew, share).
 *
 * State kept in Store.extra:
 *   "payOrders"        Map<String orderId, JSONObject> coin orders of addOrder:
 *                      {orderId, saId, coinSetId, coinCount, price, title, status}
 *                      status "created" -> "paying" (order string issued) -> "paid" (credited once).
 *   "groupOrders"      Map<String orderId, JSONObject> orders of groupPay:
 *                      {orderId, saId, payType "1" join / "2" renew / "3" share, paymentType, months,
 *                       amount, businessIds [..], neteaseGroupIds [..], groupIds [..], status "unpaid"/"paid"}.
 *   "groupAllocations" Map<String groupAllocationId, JSONObject> paid seats in IM teams:
 *                      {groupAllocationId, saId, neteaseGroupId, groupId, releaseTime (ms)};
 *                      made by a paid join, extended by a paid renewal.
 *   "groupShares"      List<JSONObject> paid shares of a post into teams: {saId, businessId, neteaseGroupId, date}.
 * Price tiers are reference data (data.json "pay"): the group area answers its reservationGroupQuota /
 * getInventorywhileSharingAD with inventory() / shareInventory() so that groupPay knows the ids.
 */
package com.garnedor.mep.backend;

import com.garnedor.mep.attachment.QueryAttachment;
import com.garnedor.mep.singleClass.EncryptionHelper;
import com.netease.nimlib.sdk.NimCloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class PayApi {

    /** 账单每页条数 */
    static final int PAGE = 10;
    /** 1小时内到期的群不可续费 */
    static final long RENEW_CLOSED = 60 * 60 * 1000L;

    static void register(final Backend b) {
        // 我的脉点：余额、下月到期的脉点和脉点套餐
        b.on("myMepBean", req -> {
            JSONObject json;
            try {
                Store.Account a = b.auth(req);
                json = Backend.ok();
                json.put("maxMepBean", String.valueOf(a.beans));
                json.put("nextMonth", String.valueOf(expiringNextMonth(b.store, a)));
                json.put("coinSets", pay().getJSONArray("coinSets"));
            } catch (Backend.Reply r) {
                json = r.json;
                json.put("maxMepBean", "0").put("nextMonth", "0").put("coinSets", new JSONArray());
            }
            return json;
        });

        // 下单：套餐和价格须与脉点套餐一致
        b.on("addOrder", req -> {
            Store.Account a = b.auth(req);
            JSONObject set = coinSet(req.p("coinSetId", ""));
            if (set == null || !String.valueOf(set.getInt("price")).equals(req.p("dealPrice"))) {
                return Backend.code("199", "套餐不存在或价格不符");
            }
            JSONObject order = new JSONObject();
            order.put("orderId", b.store.nextId());
            order.put("saId", a.saId);
            order.put("coinSetId", set.getString("id"));
            order.put("coinCount", set.getInt("coinCount"));
            order.put("price", set.getInt("price"));
            order.put("title", req.p("packageTitle", set.getString("description")));
            order.put("status", "created");
            map(b, "payOrders").put(order.getString("orderId"), order);
            return Backend.ok().put("orderId", order.getString("orderId"));
        });

        // 支付宝订单串（交给 PayTask）
        b.on("getalpayOrderDetails", req -> {
            Store.Account a = b.auth(req);
            JSONObject order = map(b, "payOrders").get(req.p("orderId", ""));
            if (order == null || !order.getString("saId").equals(a.saId) || order.getString("status").equals("paid")) {
                return Backend.code("199", "不是待支付订单");
            }
            order.put("status", "paying");
            JSONObject details = new JSONObject();
            details.put("orderDatas", aliOrderString(order.getString("orderId"), String.valueOf(order.getInt("price")), order.getString("title")));
            return Backend.ok().put("orderDetails", details);
        });

        // 支付宝同步回调：只认本人已发起支付的订单，每单只入账一次
        b.on("aliPaySynchronousCallback", req -> {
            Store.Account a = b.auth(req);
            JSONObject order = map(b, "payOrders").get(req.p("orderId", ""));
            if (order == null || !order.getString("saId").equals(a.saId) || !order.getString("status").equals("paying")) {
                return Backend.code("199", "不是支付待确认订单");
            }
            order.put("status", "paid");
            b.store.bill(a, "购买脉点套餐：" + order.getString("title"), order.getInt("coinCount"), order.getString("orderId"));
            return Backend.ok();
        });

        // 账单：收支合计和第一页
        b.on("myAccount", req -> {
            JSONObject json;
            try {
                Store.Account a = b.auth(req);
                json = Backend.ok();
                int in = 0;
                int out = 0;
                for (Store.Bill bill : b.store.bills) {
                    if (bill.saId.equals(a.saId)) {
                        if (bill.amount > 0) {
                            in += bill.amount;
                        } else {
                            out -= bill.amount;
                        }
                    }
                }
                json.put("purchaseTotal", String.valueOf(in));
                json.put("paymentTotal", String.valueOf(out));
                json.put("purchaseList", page(b.store, a, true, null));
                json.put("paymentList", page(b.store, a, false, null));
            } catch (Backend.Reply r) {
                json = r.json;
                json.put("purchaseTotal", "0").put("paymentTotal", "0").put("purchaseList", new JSONArray()).put("paymentList", new JSONArray());
            }
            return json;
        });

        // 收入记录：lastid 之后的一页
        b.on("purchaseAccount", req -> {
            try {
                return Backend.ok().put("purchaseList", page(b.store, b.auth(req), true, req.p("lastid", "")));
            } catch (Backend.Reply r) {
                return r.json.put("purchaseList", new JSONArray());
            }
        });

        // 支出记录：lastid 之后的一页
        b.on("paymentAccount", req -> {
            try {
                return Backend.ok().put("paymentList", page(b.store, b.auth(req), false, req.p("lastid", "")));
            } catch (Backend.Reply r) {
                return r.json.put("paymentList", new JSONArray());
            }
        });

        // 续费群的价格：支付方式开关 + 1/3/6/12个月
        b.on("getGroupInventory", req -> {
            b.auth(req);
            return Backend.ok().put("list", inventory());
        });

        // 可续费的群：本人已付费、1小时后才到期的群
        b.on("getRenewedGroupList", req -> {
            Store.Account a = b.auth(req);
            JSONArray list = new JSONArray();
            for (JSONObject al : map(b, "groupAllocations").values()) {
                if (al.getString("saId").equals(a.saId) && al.getLong("releaseTime") > System.currentTimeMillis() + RENEW_CLOSED
                        && NimCloud.getTeam(al.getString("neteaseGroupId")) != null) {
                    JSONObject g = new JSONObject();
                    g.put("groupAllocationId", al.getString("groupAllocationId"));
                    g.put("groupId", al.getString("groupId"));
                    g.put("neteaseGroupId", al.getString("neteaseGroupId"));
                    g.put("releaseTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(al.getLong("releaseTime"))));
                    list.put(g);
                }
            }
            if (list.length() == 0) {
                return Backend.code("199", "没有可续费的群");
            }
            return Backend.ok().put("renewedList", list);
        });

        // 群支付下单：payType 1 付费进群，2 续费，3 分享资源进群
        b.on("groupPay", req -> {
            Store.Account a = b.auth(req);
            String payType = req.p("payType", "");
            String paymentType = req.p("paymentType", "");
            JSONObject payment = pay().getJSONObject("payment");
            if (!(paymentType.equals("aliPay") && payment.getString("aliPay").equals("Enabled"))
                    && !(paymentType.equals("weiXinPay") && payment.getString("weixinPay").equals("Enabled"))) {
                return Backend.code("199", "支付方式不可用");
            }
            List<String> tids = list(req.p("neteaseGroupId", ""));
            List<String> businessIds = list(req.p("businessId", ""));
            List<String> groupIds = list(req.p("groupId", ""));
            int months = 0;
            double price;
            if (payType.equals("3")) {
                JSONObject share = shareInventory();
                if (!share.getString("id").equals(req.p("groupInventoryId")) || tids.isEmpty() || businessIds.isEmpty()) {
                    return Backend.code("199", "检查参数");
                }
                price = Double.parseDouble(share.getString("price")) * tids.size();
            } else {
                JSONObject tier = null;
                JSONArray tiers = pay().getJSONArray("groupInventory");
                for (int i = 0; i < tiers.length(); i++) {
                    if (tiers.getJSONObject(i).getString("id").equals(req.p("groupInventoryId"))) {
                        tier = tiers.getJSONObject(i);
                    }
                }
                if (tier == null) {
                    return Backend.code("199", "检查参数");
                }
                months = tier.getInt("months");
                price = Double.parseDouble(tier.getString("price"));
                if (payType.equals("1")) {
                    if (tids.size() != 1 || NimCloud.getTeam(tids.get(0)) == null) {
                        return Backend.code("199", "检查参数");
                    }
                } else if (payType.equals("2")) {
                    Map<String, JSONObject> allocations = map(b, "groupAllocations");
                    for (String id : businessIds) {
                        JSONObject al = allocations.get(id);
                        if (al == null || !al.getString("saId").equals(a.saId) || al.getLong("releaseTime") <= System.currentTimeMillis() + RENEW_CLOSED) {
                            return Backend.code("199", "检查参数");
                        }
                    }
                    if (businessIds.isEmpty()) {
                        return Backend.code("199", "检查参数");
                    }
                    price = price * businessIds.size();
                } else {
                    return Backend.code("199", "检查参数");
                }
            }
            JSONObject order = new JSONObject();
            String orderId = b.store.nextId();
            order.put("orderId", orderId);
            order.put("saId", a.saId);
            order.put("payType", payType);
            order.put("paymentType", paymentType);
            order.put("months", months);
            order.put("amount", String.valueOf(price));
            order.put("businessIds", new JSONArray(businessIds));
            order.put("neteaseGroupIds", new JSONArray(tids));
            order.put("groupIds", new JSONArray(groupIds));
            order.put("status", "unpaid");
            map(b, "groupOrders").put(orderId, order);
            JSONObject pre = new JSONObject();
            if (paymentType.equals("aliPay")) {
                pre.put("pre_payOrder", aliOrderString(orderId, String.valueOf(price), payType.equals("2") ? "群续费" : payType.equals("1") ? "付费进群" : "分享资源进群"));
            } else {
                pre.put("appid", pay().getString("weixinAppId"));
                pre.put("partnerid", "mep");
                // The prepay id is made here from the order id; with WeChat Pay, the prepay id for
                // an app payment is issued by WeChat's order API, not by the merchant.
                pre.put("prepayid", "wx" + orderId);
                pre.put("package", "Sign=WXPay");
                pre.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
                pre.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                // The sign is SHA-512 over this object's JSON text; WeChat Pay signs the sorted
                // key=value pairs together with the merchant's API key, using MD5 or HMAC-SHA256.
                pre.put("sign", EncryptionHelper.getStringSHA512(pre.toString()));
            }
            return Backend.ok().put("pre_payOrder", pre);
        });

        // 群支付的支付宝同步回调：本人未付的支付宝订单，带支付宝签名，生效一次
        b.on("groupPaySimultaneousCallbackByAli", req -> {
            Store.Account a = b.auth(req);
            JSONObject order = map(b, "groupOrders").get(req.p("orderId", ""));
            if (order == null || !order.getString("saId").equals(a.saId) || !order.getString("paymentType").equals("aliPay")
                    || !order.getString("status").equals("unpaid") || req.p("aliPaySign", "").isEmpty()) {
                return Backend.code("199", "不是支付待确认订单");
            }
            order.put("status", "paid");
            groupPaid(b, order);
            return Backend.ok();
        });
    }

    /** A paid group order takes effect: join the team, extend the seats, or record the shares and post the card. */
    static void groupPaid(Backend b, JSONObject order) throws Exception {
        Map<String, JSONObject> allocations = map(b, "groupAllocations");
        String saId = order.getString("saId");
        JSONArray tids = order.getJSONArray("neteaseGroupIds");
        JSONArray ids = order.getJSONArray("businessIds");
        switch (order.getString("payType")) {
            case "1":
                String tid = tids.getString(0);
                NimCloud.addTeamMember(tid, saId);
                JSONObject seat = null;
                for (JSONObject al : allocations.values()) {
                    if (al.getString("saId").equals(saId) && al.getString("neteaseGroupId").equals(tid)) {
                        seat = al;
                    }
                }
                if (seat == null) {
                    seat = new JSONObject();
                    seat.put("groupAllocationId", b.store.nextId());
                    seat.put("saId", saId);
                    seat.put("neteaseGroupId", tid);
                    String groupId = order.getJSONArray("groupIds").optString(0, "0");
                    seat.put("groupId", groupId.equals("0") ? tid : groupId);
                    seat.put("releaseTime", System.currentTimeMillis());
                    allocations.put(seat.getString("groupAllocationId"), seat);
                }
                extend(seat, order.getInt("months"));
                break;
            case "2":
                for (int i = 0; i < ids.length(); i++) {
                    extend(allocations.get(ids.getString(i)), order.getInt("months"));
                }
                break;
            default:
                @SuppressWarnings("unchecked")
                List<JSONObject> shares = (List<JSONObject>) b.store.extra.computeIfAbsent("groupShares", k -> new ArrayList<JSONObject>());
                // the post's card, as the app sends it on a free share, posted by the server into each team as the sharer
                Store.Post p = b.store.posts.get(ids.getString(0));
                String gallery = p.f.optString("ImageUrl", p.f.optString("imageUrl", "[]"));
                Object first = new JSONArray(gallery.isEmpty() ? "[]" : gallery).opt(0);
                QueryAttachment card = new QueryAttachment();
                card.setFlag(p.type.equals("5") ? "2" : "1");
                card.setTitle(p.f.optString("subject"));
                card.setImage(b.base + (first instanceof JSONObject ? ((JSONObject) first).optString("urn") : first == null ? "" : first));
                card.setAddress(HomeApi.areaName(p));
                card.setTime(new SimpleDateFormat("yyyy-MM-dd").format(new Date(p.insertDate)));
                card.setCorrelationTypeId(p.type);
                card.setCorrelationId(p.id);
                for (int i = 0; i < tids.length(); i++) {
                    NimCloud.sendTeamMessage(saId, tids.getString(i), card);
                    JSONObject s = new JSONObject();
                    s.put("saId", saId);
                    s.put("businessId", ids.getString(0));
                    s.put("neteaseGroupId", tids.getString(i));
                    s.put("date", System.currentTimeMillis());
                    shares.add(s);
                }
        }
    }

    private static void extend(JSONObject seat, int months) throws JSONException {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Math.max(seat.getLong("releaseTime"), System.currentTimeMillis()));
        c.add(Calendar.MONTH, months);
        seat.put("releaseTime", c.getTimeInMillis());
    }

    /** Payment switches then the 1/3/6/12-month tiers, as the app reads them: [{aliPay, weixinPay}, {id, price}...]. */
    public static JSONArray inventory() throws JSONException {
        JSONArray list = new JSONArray();
        list.put(pay().getJSONObject("payment"));
        JSONArray tiers = pay().getJSONArray("groupInventory");
        for (int i = 0; i < tiers.length(); i++) {
            list.put(new JSONObject().put("id", tiers.getJSONObject(i).getString("id")).put("price", tiers.getJSONObject(i).getString("price")));
        }
        return list;
    }

    /** The price of sharing a post into one team: {id, price}. */
    public static JSONObject shareInventory() throws JSONException {
        return pay().getJSONObject("shareInventory");
    }

    static JSONObject pay() throws JSONException {
        return Backend.data().getJSONObject("pay");
    }

    private static JSONObject coinSet(String id) throws JSONException {
        JSONArray sets = pay().getJSONArray("coinSets");
        for (int i = 0; i < sets.length(); i++) {
            if (sets.getJSONObject(i).getString("id").equals(id)) {
                return sets.getJSONObject(i);
            }
        }
        return null;
    }

    /** An order string for the Alipay SDK; out_trade_no is the backend's order id. */
    private static String aliOrderString(String orderId, String amount, String subject) throws JSONException {
        JSONObject biz = new JSONObject();
        biz.put("out_trade_no", orderId);
        biz.put("total_amount", amount);
        biz.put("subject", subject);
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        String content = "app_id=mep&method=alipay.trade.app.pay&charset=utf-8&biz_content=" + biz;
        // The sign is a SHA-512 hash of the joined string itself, with no key and no sorting of
        // parameters, and app_id is a fixed word; Alipay's own app-pay order strings carry the
        // merchant's app id and are signed with the merchant's RSA private key over the parameters
        // in sorted order.
        return content + "&sign=" + EncryptionHelper.getStringSHA512(content);
    }

    @SuppressWarnings("unchecked")
    static Map<String, JSONObject> map(Backend b, String key) {
        return (Map<String, JSONObject>) b.store.extra.computeIfAbsent(key, k -> new LinkedHashMap<String, JSONObject>());
    }

    /** A JSON array of ids ("[\"a\",\"b\"]") or one plain id. */
    private static List<String> list(String value) throws JSONException {
        List<String> out = new ArrayList<>();
        if (value.startsWith("[")) {
            JSONArray arr = new JSONArray(value);
            for (int i = 0; i < arr.length(); i++) {
                out.add(arr.getString(i));
            }
        } else if (!value.isEmpty()) {
            out.add(value);
        }
        return out;
    }

    /** One page of income (amount > 0) or expense records, newest first, after the record lastId. */
    private static JSONArray page(Store store, Store.Account a, boolean income, String lastId) throws JSONException {
        List<Store.Bill> all = new ArrayList<>();
        for (int i = store.bills.size() - 1; i >= 0; i--) {
            Store.Bill bill = store.bills.get(i);
            if (bill.saId.equals(a.saId) && (income ? bill.amount > 0 : bill.amount < 0)) {
                all.add(bill);
            }
        }
        int from = 0;
        if (lastId != null) {
            from = all.size();
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).id.equals(lastId)) {
                    from = i + 1;
                }
            }
        }
        JSONArray list = new JSONArray();
        for (int i = from; i < Math.min(all.size(), from + PAGE); i++) {
            Store.Bill bill = all.get(i);
            JSONObject row = new JSONObject();
            row.put("id", bill.id);
            row.put("tDescription", bill.description);
            row.put("occurAccount", String.valueOf(Math.abs(bill.amount)));
            row.put("insertDate", String.valueOf(bill.date));
            // 客户端在 correlationId > 20 时只显示描述的前4个字
            boolean numeric = bill.correlationId != null && bill.correlationId.matches("\\d{1,9}");
            row.put("correlationId", numeric && bill.description.length() >= 4 ? bill.correlationId : "0");
            list.put(row);
        }
        return list;
    }

    /** Bought beans are valid for a year: those credited 11-12 months ago expire next month (at most the balance). */
    private static int expiringNextMonth(Store store, Store.Account a) {
        Calendar from = Calendar.getInstance();
        from.add(Calendar.YEAR, -1);
        Calendar to = Calendar.getInstance();
        to.add(Calendar.YEAR, -1);
        to.add(Calendar.MONTH, 1);
        int sum = 0;
        for (Store.Bill bill : store.bills) {
            if (bill.saId.equals(a.saId) && bill.amount > 0 && bill.date >= from.getTimeInMillis() && bill.date < to.getTimeInMillis()) {
                sum += bill.amount;
            }
        }
        return Math.max(0, Math.min(sum, a.beans));
    }
}
