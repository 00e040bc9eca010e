/*
 * Part of the backend stand-in (see Backend): the personal center ("我的") area: own profile,
 * invitation code, my publishes, my grabs, my follows, the push inbox, certification, feedback.
 */
package com.garnedor.mep.backend;

import com.alibaba.sdk.android.push.CloudPushService;
import com.netease.nimlib.sdk.NimCloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class MineApi {

    static void register(final Backend b) {
        final Store s = b.store;

        // 个人资料；未设置的性别为 "0"
        b.on("modify_personal_information", req -> {
            Store.Account a = b.auth(req);
            JSONObject json = Backend.ok();
            json.put("nickName", a.nickName);
            json.put("iconUrl", a.urn);
            json.put("sex", a.sex.isEmpty() ? "0" : a.sex);
            return json;
        });

        // 修改昵称、性别、头像："" / "-1" 表示不变；云信资料一并更新
        b.on("update_account_info", req -> {
            Store.Account a = b.auth(req);
            String nickName = req.p("nickName", "");
            for (char c : nickName.toCharArray()) {
                if (mine().getString("nameForbidden").indexOf(c) >= 0) {
                    return Backend.code("198", "昵称包含限制字符");
                }
            }
            if (!nickName.isEmpty()) {
                a.nickName = nickName;
            }
            String sex = req.p("sex", "-1");
            if (sex.equals("1") || sex.equals("2")) {
                a.sex = sex;
            }
            String iconId = req.p("iconId", "-1");
            if (!iconId.equals("-1")) {
                a.urn = iconId;
            }
            NimCloud.registerAccount(a.saId, null, a.nickName, a.urn.isEmpty() ? "" : b.base + a.urn);
            JSONObject json = Backend.code("200", "修改成功");
            json.put("nickName", a.nickName);
            json.put("selectedSaId", a.saId);
            json.put("iconUrl", a.urn);
            json.put("sex", a.sex.isEmpty() ? "0" : a.sex);
            return json;
        });

        // 补填邀请码（邀请码即邀请人的 saId），只能填一次
        b.on("iviteCode", req -> {
            Store.Account a = b.auth(req);
            Store.Account inviter = s.accounts.get(req.p("iviteCode", ""));
            if (inviter == null || inviter == a) {
                return Backend.code("1011", "邀请码不存在或填写的是自己的邀请码");
            }
            if (!a.referrer.isEmpty()) {
                return Backend.code("1012", "您已填过");
            }
            a.referrer = inviter.saId;
            return Backend.ok();
        });

        // 我的发布：进行中 / 已完成 / 已过期
        b.on("getReleaseOngoingList", req -> releases(s, b.auth(req), req, "1"));
        b.on("getReleaseClosedList", req -> releases(s, b.auth(req), req, "2"));
        b.on("getReleaseExpiredList", req -> releases(s, b.auth(req), req, "3"));

        // 刷新：把信息提到最前，每条一天一次、共三次
        b.on("refreshStick", req -> {
            Store.Account a = b.auth(req);
            Store.Post p = InfoApi.post(s, req.p("id"), req.p("Type"));
            InfoApi.mine(p, a);
            List<Long> times = refreshes(s, p.id);
            if (times.size() >= mine().getInt("refreshLimit")) {
                return Backend.code("201", "刷新超过三次");
            }
            if (!times.isEmpty() && dayStart(times.get(times.size() - 1)) == dayStart(System.currentTimeMillis())) {
                return Backend.code("202", "今日已刷新一次");
            }
            p.updateDate = System.currentTimeMillis();
            times.add(p.updateDate);
            return Backend.code("200", "刷新成功");
        });

        // 我的抢单
        b.on("getMyBidList", req -> {
            Store.Account a = b.auth(req);
            List<Store.Bid> mine = new ArrayList<>();
            for (Store.Bid bid : s.bids) {
                if (bid.saId.equals(a.saId) && s.posts.containsKey(bid.postId)) {
                    mine.add(bid);
                }
            }
            mine.sort((x, y) -> Long.compare(y.date, x.date));
            JSONArray arr = new JSONArray();
            long until = cursor(req, mine.isEmpty() ? 0 : mine.get(0).date);
            for (Store.Bid bid : mine) {
                if (bid.date < until && arr.length() < pageSize()) {
                    JSONObject o = row(s.posts.get(bid.postId), bid.date);
                    o.put("statusId", bid.status);
                    o.put("statusName", mine().getJSONObject("bidStatus").getString(bid.status));
                    arr.put(o);
                }
            }
            return list("bidList", arr);
        });

        // 我关注的信息
        b.on("getSubscriptionInfo", req -> {
            Store.Account a = b.auth(req);
            List<String> types = java.util.Arrays.asList(req.p("correlationTypeId", "3,4,5").split(","));
            List<Store.Post> posts = new ArrayList<>();
            for (String id : InfoApi.followed(s, a.saId)) {
                Store.Post p = s.posts.get(id);
                if (p != null && types.contains(p.type)) {
                    posts.add(p);
                }
            }
            return list("getSubscriptionInfo", postRows(s, posts, req));
        });

        // 我关注的企业：按其最新发布的时间排列
        b.on("getSubscriptionBu", req -> {
            Store.Account a = b.auth(req);
            List<Object[]> rows = new ArrayList<>();
            for (String id : s.followedUsers.getOrDefault(a.saId, new ArrayList<>())) {
                Store.Account u = s.accounts.get(id);
                if (u != null) {
                    long latest = 0;
                    for (Store.Post p : s.posts.values()) {
                        if (p.saId.equals(id)) {
                            latest = Math.max(latest, p.insertDate);
                        }
                    }
                    rows.add(new Object[]{u, latest});
                }
            }
            rows.sort((x, y) -> Long.compare((Long) y[1], (Long) x[1]));
            JSONArray arr = new JSONArray();
            long until = cursor(req, rows.isEmpty() ? 0 : (Long) rows.get(0)[1]);
            for (Object[] r : rows) {
                Store.Account u = (Store.Account) r[0];
                if ((Long) r[1] < until && arr.length() < pageSize()) {
                    JSONObject o = new JSONObject();
                    o.put("urn", u.urn);
                    o.put("buName", u.describe.isEmpty() ? u.nickName : u.describe);
                    o.put("insertDate", String.valueOf(r[1]));
                    arr.put(o);
                }
            }
            return list("getSubscriptionBu", arr);
        });

        // 推送消息（小助手），pageIndex 从 1 开始，新的在前
        b.on("getPushMessageRecord", req -> {
            Store.Account a = b.auth(req);
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject m : s.pushMessages) {
                if (m.getString("saId").equals(a.saId)) {
                    mine.add(0, m);
                }
            }
            if (mine.isEmpty()) {
                return Backend.code("45000", "暂无数据");
            }
            int page = req.i("pageIndex", 1);
            int from = (page - 1) * pageSize();
            if (from < 0 || from >= mine.size()) {
                return Backend.code("44000", "暂无更多数据");
            }
            JSONArray arr = new JSONArray();
            for (int i = from; i < Math.min(mine.size(), from + pageSize()); i++) {
                JSONObject m = mine.get(i);
                JSONObject o = new JSONObject();
                o.put("id", m.getString("id"));
                o.put("msgHeader", m.getString("title"));
                o.put("msgDetail", m.getString("content"));
                o.put("insertDate", m.getString("date"));
                o.put("correlationTypeId", m.getString("correlationTypeId"));
                o.put("correlationId", m.getString("correlationId"));
                o.put("readFlag", m.getString("readFlag"));
                o.put("pageIndex", String.valueOf(page));
                arr.put(o);
            }
            JSONObject json = Backend.ok();
            json.put("pushMessageList", arr);
            return json;
        });

        // 置为已读（app 发 readFlag "Y"，列表里已读为 "1"）
        b.on("updatePushMessage", req -> {
            Store.Account a = b.auth(req);
            for (JSONObject m : s.pushMessages) {
                if (m.getString("id").equals(req.p("messageId", "")) && m.getString("saId").equals(a.saId)) {
                    m.put("readFlag", "Y".equals(req.p("readFlag")) ? "1" : "0");
                    return Backend.ok();
                }
            }
            return Backend.code("9999", "消息不存在");
        });

        // 意见反馈、申请成为管理员：记下来
        b.on("addAdvice", req -> {
            Store.Account a = b.auth(req);
            records(s, "advices").add(new JSONObject().put("saId", a.saId).put("content", req.p("content", "")));
            return Backend.code("200", "提交成功");
        });
        b.on("becomeAdmin", req -> {
            Store.Account a = b.auth(req);
            records(s, "adminRequests").add(new JSONObject().put("saId", a.saId).put("name", req.p("name", ""))
                    .put("phoneNum", req.p("phoneNum", "")).put("reason", req.p("reason", "")));
            return Backend.code("200", "申请已提交");
        });

        // 个人认证 / 企业认证：资料齐全即通过，并发一条推送（6 个人、7 企业，打开“我的”）
        b.on("personalVerify", req -> {
            Store.Account a = b.auth(req);
            if (!req.p("idCard", "").matches("\\d{17}[\\dXx]")) {
                return Backend.code("199", "身份证号格式不正确");
            }
            image(s, req, "id");
            if (!a.certificationTypeId.equals("2")) {
                a.certificationTypeId = "1";
            }
            push(s, a, "6", "认证提醒", "您的个人认证已通过");
            return Backend.code("200", "认证成功");
        });
        b.on("companyVerify", req -> {
            Store.Account a = b.auth(req);
            if (req.p("companyName", "").isEmpty() || !req.p("creditCode", "").matches("[0-9A-Z]{18}")) {
                return Backend.code("199", "统一社会信用代码格式不正确");
            }
            image(s, req, "license");
            a.certificationTypeId = "2";
            a.describe = req.p("companyName");
            push(s, a, "7", "认证提醒", "您的企业认证已通过");
            return Backend.code("200", "认证成功");
        });
    }

    static JSONObject mine() throws Exception {
        return Backend.data().getJSONObject("mine");
    }

    static int pageSize() throws Exception {
        return mine().getInt("pageSize");
    }

    /**
     * The beginTime cursor in ms: rows older than it come next. A cursor of the current second, or
     * one not before the newest row's second (a first load or a refresh, however late it arrives),
     * takes everything up to now.
     */
    static long cursor(Backend.Req req, long newest) {
        try {
            long t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(req.p("beginTime", "")).getTime();
            return t + 1000 > System.currentTimeMillis() || t >= newest - newest % 1000 ? Long.MAX_VALUE : t;
        } catch (Exception e) {
            throw new Backend.Reply("9999", "beginTime 格式错误");
        }
    }

    /** 200 with the rows under key, or 3200 when this page has none. */
    static JSONObject list(String key, JSONArray arr) throws Exception {
        if (arr.length() == 0) {
            return Backend.code("3200", "暂无数据");
        }
        JSONObject json = Backend.ok();
        json.put(key, arr);
        return json;
    }

    static JSONObject releases(Store s, Store.Account a, Backend.Req req, String status) throws Exception {
        List<Store.Post> posts = new ArrayList<>();
        for (Store.Post p : s.posts.values()) {
            expire(p);
            if (p.saId.equals(a.saId) && p.statusId.equals(status)) {
                posts.add(p);
            }
        }
        JSONArray arr = postRows(s, posts, req);
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            Store.Post p = s.posts.get(o.getString("correlationId"));
            int bids = 0;
            for (Store.Bid bid : s.bids) {
                if (bid.postId.equals(p.id)) {
                    bids++;
                }
            }
            o.put("countNum", String.valueOf(bids));
            o.put("name", menuName(p));
            o.put("sysMenuId", p.f.optString("sysMmenuId", p.type));
        }
        return list("releaseListVOList", arr);
    }

    /** One page of posts, newest first, from the beginTime cursor. */
    static JSONArray postRows(Store s, List<Store.Post> posts, Backend.Req req) throws Exception {
        posts.sort((x, y) -> Long.compare(y.insertDate, x.insertDate));
        long until = cursor(req, posts.isEmpty() ? 0 : posts.get(0).insertDate);
        JSONArray arr = new JSONArray();
        for (Store.Post p : posts) {
            expire(p);
            if (p.insertDate < until && arr.length() < pageSize()) {
                arr.put(row(p, p.insertDate));
            }
        }
        return arr;
    }

    static JSONObject row(Store.Post p, long date) throws Exception {
        String[] area = areaNames(p);
        JSONObject o = new JSONObject();
        o.put("subject", p.f.optString("subject"));
        o.put("areaName2", area[0]);
        o.put("areaName3", area[1]);
        o.put("areaId2", p.f.optString("areaId2"));
        o.put("areaId3", p.f.optString("areaId3"));
        o.put("correlationTypeId", p.type);
        o.put("correlationId", p.id);
        o.put("statusId", p.statusId);
        o.put("statusName", mine().getJSONObject("postStatus").getString(p.statusId));
        o.put("insertDate", String.valueOf(date));
        JSONArray images = new JSONArray(p.f.optString(p.type.equals("5") ? "imageUrl" : "ImageUrl", "[]"));
        Object first = images.opt(0);
        o.put("urn", first instanceof JSONArray ? ((JSONArray) first).optString(0, "") : images.optString(0, ""));
        return o;
    }

    /** An ongoing post a day past its due date is expired ("3"). */
    static void expire(Store.Post p) {
        long due = InfoApi.date(p.f.optString("expectDeliveryDate", p.f.optString("expectReceiveTime")), p.insertDate + 30 * InfoApi.DAY);
        if (p.statusId.equals("1") && System.currentTimeMillis() - due >= InfoApi.DAY) {
            p.statusId = "3";
        }
    }

    /** {province, city} names of the post's areaId2/areaId3. */
    static String[] areaNames(Store.Post p) throws Exception {
        String[] out = {"", ""};
        JSONArray provinces = Backend.data().getJSONObject("home").getJSONArray("areas").getJSONObject(0).getJSONArray("provinceAreaList");
        for (int i = 0; i < provinces.length(); i++) {
            JSONObject pr = provinces.getJSONObject(i);
            if (pr.getString("areaID").equals(p.f.optString("areaId2"))) {
                out[0] = pr.getString("areaName");
                JSONArray cities = pr.getJSONArray("cityAreaList");
                for (int j = 0; j < cities.length(); j++) {
                    if (cities.getJSONObject(j).getString("areaID").equals(p.f.optString("areaId3"))) {
                        out[1] = cities.getJSONObject(j).getString("areaName");
                    }
                }
            }
        }
        return out;
    }

    static String menuName(Store.Post p) throws Exception {
        String id = p.f.optString("sysMmenuId", p.type);
        JSONArray menus = Backend.data().getJSONObject("home").getJSONArray("menus");
        for (int i = 0; i < menus.length(); i++) {
            if (menus.getJSONObject(i).getString("id").equals(id)) {
                return menus.getJSONObject(i).getString("menuName");
            }
        }
        return "";
    }

    @SuppressWarnings("unchecked")
    static List<Long> refreshes(Store s, String postId) {
        Map<String, List<Long>> all = (Map<String, List<Long>>) s.extra.computeIfAbsent("refreshes", k -> new HashMap<String, List<Long>>());
        return all.computeIfAbsent(postId, k -> new ArrayList<>());
    }

    static long dayStart(long t) {
        Calendar c = Calendar.getInstance(Locale.CHINA);
        c.setTimeInMillis(t);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @SuppressWarnings("unchecked")
    static List<JSONObject> records(Store s, String name) {
        return (List<JSONObject>) s.extra.computeIfAbsent(name, k -> new ArrayList<JSONObject>());
    }

    /** Keeps the certification photo ("jpg:<base64>") as an uploaded file. */
    static void image(Store s, Backend.Req req, String name) {
        String image = req.p("image", "");
        int colon = image.indexOf(':');
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(image.substring(colon + 1));
        } catch (IllegalArgumentException e) {
            data = new byte[0];
        }
        if (colon < 0 || data.length == 0) {
            throw new Backend.Reply("9999", "请上传照片");
        }
        s.files.put("/files/" + name + s.nextId() + "." + image.substring(0, colon), data);
    }

    static void push(Store s, Store.Account a, String type, String title, String content) throws Exception {
        JSONObject m = new JSONObject();
        m.put("id", s.nextId());
        m.put("saId", a.saId);
        m.put("title", title);
        m.put("content", content);
        m.put("correlationTypeId", type);
        m.put("correlationId", a.saId);
        m.put("readFlag", "0");
        m.put("date", String.valueOf(System.currentTimeMillis()));
        s.pushMessages.add(m);
        // 推送到该用户绑定的账号（手机号）
        CloudPushService.pushNoticeToAccount(a.phoneNum, title, content);
    }
}
