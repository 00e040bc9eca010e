/*
 * Part of the backend stand-in (see Backend): post details, following, bids (抢单/留言) and the
 * owner's actions on a post, reports, other users' profiles and the certification state.
 */
package com.garnedor.mep.backend;

import com.alibaba.sdk.android.push.CloudPushService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class InfoApi {

    static final long DAY = 24L * 3600 * 1000;

    static void register(final Backend b) {
        final Store s = b.store;

        // 详情：外协 / 需求 / 资源
        b.on("getManufactureDetailById", req -> detail(s, b.auth(req), post(s, req.p("mID"), "3"), "manufactureDetail"));
        b.on("getServiceDetailById", req -> detail(s, b.auth(req), post(s, req.p("sID"), "4"), "serviceDetailVO"));
        b.on("getAdDetailById", req -> detail(s, b.auth(req), post(s, req.p("adID"), "5"), "adDetail"));

        // 关注 / 取消关注
        b.on("addSubscription", req -> {
            Store.Account a = b.auth(req);
            Store.Post p = post(s, req.p("businessID"), null);
            List<String> l = followed(s, a.saId);
            if (!l.contains(p.id)) {
                l.add(p.id);
            }
            return res(true);
        });
        b.on("deleteSubscription", req -> {
            Store.Account a = b.auth(req);
            return res(followed(s, a.saId).remove(req.p("businessID", "")));
        });

        // 认证状态（抢单前的检查）和个人中心
        b.on("getPersonalCenter", req -> {
            Store.Account a = b.auth(req);
            boolean personal = a.certificationTypeId.equals("1") || a.certificationTypeId.equals("2");
            boolean company = a.certificationTypeId.equals("2");
            JSONObject json = Backend.ok();
            json.put("suId", personal ? a.saId : "");
            json.put("buId", company ? a.saId : "");
            json.put("urn", a.urn);
            json.put("certificationTypeId", a.certificationTypeId);
            json.put("name", a.nickName);
            json.put("describe", a.describe);
            json.put("suIsCertified", personal ? "2" : "0");
            json.put("sabIsCertified", company ? "2" : "0");
            json.put("buAlphaId", "");
            json.put("buAlphaVerifyStatus", company ? "2" : "0");
            json.put("suVerifyStatus", personal ? "2" : "0");
            int released = 0;
            for (Store.Post p : s.posts.values()) {
                if (p.saId.equals(a.saId)) {
                    released++;
                }
            }
            int bids = 0;
            for (Store.Bid bid : s.bids) {
                if (bid.saId.equals(a.saId)) {
                    bids++;
                }
            }
            json.put("countRelease", String.valueOf(released));
            json.put("countBid", String.valueOf(bids));
            json.put("coinBalance", String.valueOf(a.beans));
            return json;
        });

        // 抢单/留言要花的脉点；余额不够时 5200
        b.on("getCommentaryCoinValue", req -> {
            Store.Account a = b.auth(req);
            int coin = coin(req.p("menuID", ""));
            JSONObject json = a.beans < coin ? Backend.code("5200", "您的脉点余额不足，请前往个人中心充值") : Backend.ok();
            json.put("coinValue", String.valueOf(coin));
            return json;
        });

        // 抢单/留言：扣脉点，给发布人一条推送
        b.on("bidManufactureById", req -> {
            Store.Account a = b.auth(req);
            Store.Post p = post(s, req.p("mID"), null);
            if (p.saId.equals(a.saId)) {
                return Backend.code("4007", "不能抢自己发布的信息");
            }
            if (!p.statusId.equals("1")) {
                return Backend.code("4008", "该信息已结束");
            }
            if (bidOf(s, p.id, a.saId) != null) {
                return Backend.code("5000", "已经抢过单/留过言");
            }
            int coin = coin(req.p("businessType", p.type));
            if (a.beans < coin) {
                return Backend.code("4009", "您的脉点余额不足，请前往个人中心充值");
            }
            Store.Bid bid = new Store.Bid();
            bid.id = s.nextId();
            bid.postId = p.id;
            bid.saId = a.saId;
            bid.text = req.p("context", "");
            bid.anonymous = "1".equals(req.p("isAnonymous"));
            s.bids.add(bid);
            boolean grab = p.type.equals("3") || p.type.equals("4");
            if (coin > 0) {
                s.bill(a, grab ? "抢单" : "留言", -coin, p.id);
            }
            push(s, p.saId, grab ? "抢单提醒" : "留言提醒",
                    (bid.anonymous ? "匿名用户" : a.nickName) + (grab ? "抢了您的" : "给您留言：") + p.f.optString("subject"), p);
            return Backend.code("200", grab ? "抢单成功" : "留言成功");
        });

        // 编辑自己的抢单/留言
        b.on("updateBidManufactureById", req -> {
            Store.Account a = b.auth(req);
            Store.Bid bid = bidById(s, req.p("id", ""));
            boolean ok = bid != null && bid.saId.equals(a.saId);
            if (ok) {
                bid.text = req.p("context", bid.text);
                bid.anonymous = "1".equals(req.p("isAnonymous"));
                bid.date = System.currentTimeMillis();
            }
            return res(ok);
        });

        // 抢单/留言列表，beginId 为页号；自己的排在最前
        b.on("getInfoCommentary", req -> {
            Store.Account a = b.auth(req);
            Store.Post p = post(s, req.p("correlationId"), null);
            List<Store.Bid> list = new ArrayList<>();
            for (Store.Bid bid : s.bids) {
                if (bid.postId.equals(p.id)) {
                    if (bid.saId.equals(a.saId)) {
                        list.add(0, bid);
                    } else {
                        list.add(bid);
                    }
                }
            }
            int size = Backend.data().getJSONObject("info").getInt("pageSize");
            int from = req.i("beginId", 0) * size;
            JSONArray arr = new JSONArray();
            for (int i = from; i < Math.min(list.size(), from + size); i++) {
                Store.Bid bid = list.get(i);
                Store.Account u = s.accounts.get(bid.saId);
                boolean hide = bid.anonymous && !bid.saId.equals(a.saId) && !p.saId.equals(a.saId);
                JSONObject o = new JSONObject();
                o.put("commentaryId", bid.id);
                o.put("commentaryText", bid.text);
                o.put("commentaryStatus", bid.status);
                o.put("certificationTypeId", hide ? "0" : u.certificationTypeId);
                o.put("describe", hide ? "" : u.describe);
                o.put("icInsertDate", String.valueOf(bid.date));
                o.put("name", hide ? "匿名用户" : u.nickName);
                o.put("releaseSaId", p.saId);
                o.put("saId", hide ? "" : bid.saId);
                o.put("urn", hide ? "" : u.urn);
                o.put("deleted", "0");
                o.put("enabled", "1");
                o.put("price", bid.price);
                o.put("remarkList", new JSONArray());
                arr.put(o);
            }
            JSONObject json = Backend.ok();
            json.put("infoCommentaryCount", String.valueOf(list.size()));
            json.put("getInfoCommentaryVOList", arr);
            return json;
        });

        // 删除抢单：id 为 [{"<抢单id>":"1"}]；发布人或抢单人自己可删
        b.on("deleteBidManufactureById", req -> {
            Store.Account a = b.auth(req);
            JSONArray ids = new JSONArray(req.p("id", "[]"));
            boolean any = false;
            for (int i = 0; i < ids.length(); i++) {
                for (String cid : keys(ids.getJSONObject(i))) {
                    Store.Bid bid = bidById(s, cid);
                    if (bid != null && (bid.saId.equals(a.saId) || s.posts.get(bid.postId).saId.equals(a.saId))) {
                        s.bids.remove(bid);
                        any = true;
                    }
                }
            }
            JSONObject json = Backend.code("200", any ? "删除成功" : "没有可删除的抢单");
            json.put("res", String.valueOf(any));
            return json;
        });

        // 采纳抢单：commIDS 为 [{"<抢单id>":"<价格>"}]
        b.on("selectByTypeAndID", req -> {
            Store.Account a = b.auth(req);
            Store.Post p = post(s, req.p("businessID"), null);
            if (!p.saId.equals(a.saId)) {
                JSONObject json = Backend.code("200", "只有发布人可以采纳");
                json.put("res", "false");
                return json;
            }
            JSONArray ids = new JSONArray(req.p("commIDS", "[]"));
            int n = 0;
            for (int i = 0; i < ids.length(); i++) {
                JSONObject o = ids.getJSONObject(i);
                for (String cid : keys(o)) {
                    Store.Bid bid = bidById(s, cid);
                    if (bid != null && bid.postId.equals(p.id)) {
                        bid.status = "1";
                        bid.price = o.getString(cid);
                        push(s, bid.saId, "采纳提醒", "您的抢单已被采纳：" + p.f.optString("subject") + "，价格" + bid.price, p);
                        n++;
                    }
                }
            }
            JSONObject json = Backend.code("200", n > 0 ? "采纳成功，已通知抢单人" : "请选择要采纳的抢单");
            json.put("res", String.valueOf(n > 0));
            return json;
        });

        // 抢单人或发布人确认完成（Y，获脉点奖励）或终止合作（N）
        b.on("demandConfirmCompletion", req -> {
            // 这个请求不带 saId：签名的是 saId_B（当前用户）
            Store.Account a = s.accounts.get(req.p("saId", req.p("saId_B", "")));
            if (a == null || a.token == null || !com.garnedor.mep.singleClass.EncryptionHelper.getStringSHA512(req.p("uuid", "") + a.token).equals(req.p("sign"))) {
                throw new Backend.Reply("8888", "签名无效，请重新登录");
            }
            Store.Post p = post(s, req.p("demandId"), null);
            Store.Bid bid = bidOf(s, p.id, req.p("saId_B", a.saId));
            if (p.saId.equals(a.saId)) {
                // 发布人确认的是他采纳的那条抢单
                for (Store.Bid adopted : s.bids) {
                    if (adopted.postId.equals(p.id) && adopted.status.equals("1")) {
                        bid = adopted;
                    }
                }
            }
            if (bid == null || !bid.status.equals("1")) {
                return Backend.code("4008", "没有进行中的合作");
            }
            int coin = 0;
            if ("Y".equals(req.p("demandStatus"))) {
                coin = Backend.data().getJSONObject("info").getInt("completionReward");
                bid.status = "3";
                p.statusId = "2";
                s.bill(a, "合作完成奖励", coin, p.id);
            } else {
                // "2"：合作已终止
                bid.status = "2";
            }
            JSONObject json = Backend.code("200", coin > 0 ? "合作完成" : "合作已终止");
            json.put("coinCount", String.valueOf(coin));
            return json;
        });

        // 发布人结束信息
        b.on("overManufactureById", req -> {
            Store.Account a = b.auth(req);
            Store.Post p = post(s, req.p("businessID", req.p("businessId")), null);
            mine(p, a);
            p.statusId = "2";
            p.updateDate = System.currentTimeMillis();
            JSONObject json = Backend.code("200", "订单已结束");
            json.put("subID", "");
            return json;
        });

        // 发布人删除（放弃）信息
        b.on("deleteDemand", req -> {
            Store.Account a = b.auth(req);
            Store.Post p = post(s, req.p("demandId"), null);
            mine(p, a);
            s.posts.remove(p.id);
            s.bids.removeIf(bid -> bid.postId.equals(p.id));
            for (List<String> l : s.followedPosts.values()) {
                l.remove(p.id);
            }
            return Backend.code("200", "删除成功");
        });

        // 信息推送开关
        b.on("setMSGPushFlag", req -> {
            Store.Account a = b.auth(req);
            Store.Post p = post(s, req.p("correlationID"), null);
            mine(p, a);
            p.pushFlag = "1".equals(req.p("acceptPushMSG"));
            return Backend.ok();
        });

        // 举报
        b.on("addAccusation", req -> {
            Store.Account a = b.auth(req);
            Store.Post p = post(s, req.p("businessID"), null);
            JSONObject r = new JSONObject();
            r.put("saId", a.saId);
            r.put("businessID", p.id);
            r.put("businessType", req.p("businessType", ""));
            r.put("context", req.p("context", ""));
            accusations(s).add(r);
            return res(true);
        });

        // 发布前检查：有过期未处理的信息时 4002
        b.on("addDemandVerification", req -> {
            Store.Account a = b.auth(req);
            for (Store.Post p : s.posts.values()) {
                if (p.saId.equals(a.saId) && p.statusId.equals("3")) {
                    return Backend.code("4002", "您有过期未处理的信息");
                }
            }
            return Backend.code("200", "可以发布");
        });

        // 他人主页
        b.on("getAccountInfoForOthersBySaId", req -> {
            // saId 是被查看的人；签名是查看者的
            viewer(s, req);
            return other(s, req.p("saId", ""));
        });
        b.on("getAccountInfoForOthers", req -> {
            b.auth(req);
            // 云信帐号即 saId
            return other(s, req.p("baichuanToken", ""));
        });
    }

    /** Checks that the sign was made with some logged-in account's token (the request's saId is not the viewer's). */
    static void viewer(Store s, Backend.Req req) {
        for (Store.Account a : s.accounts.values()) {
            if (a.token != null && com.garnedor.mep.singleClass.EncryptionHelper.getStringSHA512(req.p("uuid", "") + a.token).equals(req.p("sign"))) {
                return;
            }
        }
        throw new Backend.Reply("8888", "签名无效，请重新登录");
    }

    static Store.Post post(Store s, String id, String type) {
        Store.Post p = id == null ? null : s.posts.get(id);
        if (p == null || (type != null && !p.type.equals(type))) {
            throw new Backend.Reply("9999", "信息不存在");
        }
        return p;
    }

    static void mine(Store.Post p, Store.Account a) {
        if (!p.saId.equals(a.saId)) {
            throw new Backend.Reply("9999", "只有发布人可以操作");
        }
    }

    static List<String> followed(Store s, String saId) {
        return s.followedPosts.computeIfAbsent(saId, k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    static List<JSONObject> accusations(Store s) {
        return (List<JSONObject>) s.extra.computeIfAbsent("accusations", k -> new ArrayList<JSONObject>());
    }

    static Store.Bid bidOf(Store s, String postId, String saId) {
        for (Store.Bid bid : s.bids) {
            if (bid.postId.equals(postId) && bid.saId.equals(saId)) {
                return bid;
            }
        }
        return null;
    }

    static Store.Bid bidById(Store s, String id) {
        for (Store.Bid bid : s.bids) {
            if (bid.id.equals(id)) {
                return bid;
            }
        }
        return null;
    }

    static int coin(String menuID) throws Exception {
        JSONObject c = Backend.data().getJSONObject("info").getJSONObject("commentaryCoin");
        return c.has(menuID) ? c.getInt(menuID) : c.getInt("default");
    }

    static JSONObject res(boolean ok) throws Exception {
        JSONObject json = Backend.ok();
        json.put("res", String.valueOf(ok));
        return json;
    }

    static List<String> keys(JSONObject o) {
        List<String> l = new ArrayList<>();
        java.util.Iterator<String> it = o.keys();
        while (it.hasNext()) {
            l.add(it.next());
        }
        return l;
    }

    static void push(Store s, String saId, String title, String content, Store.Post p) throws Exception {
        JSONObject m = new JSONObject();
        m.put("id", s.nextId());
        m.put("saId", saId);
        m.put("title", title);
        m.put("content", content);
        m.put("correlationTypeId", p.type);
        m.put("correlationId", p.id);
        m.put("readFlag", "0");
        m.put("date", String.valueOf(System.currentTimeMillis()));
        s.pushMessages.add(m);
        // 推送到该用户绑定的账号（手机号）
        CloudPushService.pushNoticeToAccount(s.accounts.get(saId).phoneNum, title, content);
    }

    /** The detail of a post as the viewer a sees it; a viewer other than the owner counts as a read (once). */
    @SuppressWarnings("unchecked")
    static JSONObject detail(Store s, Store.Account a, Store.Post p, String key) throws Exception {
        Map<String, Set<String>> readers = (Map<String, Set<String>>) s.extra.computeIfAbsent("readers", k -> new HashMap<String, Set<String>>());
        Set<String> r = readers.computeIfAbsent(p.id, k -> new HashSet<>());
        if (!p.saId.equals(a.saId) && r.add(a.saId)) {
            p.readCount++;
        }
        Store.Account owner = s.accounts.get(p.saId);
        boolean own = p.saId.equals(a.saId);
        boolean followed = followed(s, a.saId).contains(p.id);
        boolean open = p.statusId.equals("1");
        Store.Bid mine = bidOf(s, p.id, a.saId);
        int bids = 0;
        boolean openBids = false;
        for (Store.Bid bid : s.bids) {
            if (bid.postId.equals(p.id)) {
                bids++;
                openBids |= bid.status.equals("0");
            }
        }
        int followers = 0;
        for (List<String> l : s.followedPosts.values()) {
            if (l.contains(p.id)) {
                followers++;
            }
        }
        JSONObject f = p.f;
        long due = date(f.optString("expectDeliveryDate"), p.insertDate + 30 * DAY);
        JSONObject json = Backend.ok();
        json.put("whetherCollection", !own && !followed ? "1" : "0");
        json.put("whetherCancleCollection", followed ? "1" : "0");
        json.put("wehterDelete", own ? "1" : "0");
        json.put("whetherBid", !own && mine == null && open ? "1" : "0");
        json.put("whetherDeleteCommentray", !own && mine != null && mine.status.equals("0") && open ? "1" : "0");
        json.put("whetherEditCommentray", !own && mine != null && mine.status.equals("0") && open ? "1" : "0");
        json.put("whetherAcctptCommentray", own && openBids && open ? "1" : "0");
        json.put("whetherOver", !own && mine != null && mine.status.equals("1") && open ? "1" : "0");
        json.put("overCooperation", !open ? "1" : "0");
        json.put("confimOver", mine != null && mine.status.equals("3") ? "1" : "0");
        long left = (due - System.currentTimeMillis()) / DAY;
        json.put("overDays", !open || left < 0 ? "已过期" : "剩余" + (left + 1) + "天");

        // 图片、视频；资源的第一组为主图，其余每组一段介绍
        JSONArray groups = new JSONArray();
        JSONArray media;
        String introduction = f.optString("introduction");
        if (p.type.equals("5")) {
            JSONArray all = new JSONArray(f.optString("imageUrl", "[]"));
            JSONArray des = new JSONArray(introduction.startsWith("[") ? introduction : "[]");
            introduction = des.optString(0, introduction);
            media = all.optJSONArray(0) == null ? new JSONArray() : all.getJSONArray(0);
            for (int i = 1; i < all.length(); i++) {
                JSONArray g = all.getJSONArray(i);
                JSONObject intro = new JSONObject().put("infoAdExtend", new JSONObject().put("introduction", des.optString(i)));
                JSONObject group = new JSONObject();
                group.put("group", new JSONArray().put(intro)
                        .put(new JSONObject().put("imageList", urns(g, false)))
                        .put(new JSONObject().put("videoList", urns(g, true))));
                groups.put(group);
            }
        } else {
            media = new JSONArray(f.optString("ImageUrl", "[]"));
        }
        json.put("imageList", urns(media, false));
        json.put("videoList", urns(media, true));
        json.put("groupList", groups);
        json.put("tagList", tags(f, p.type));
        json.put("repeatList", new JSONArray());

        String[] certs = certs(owner);
        JSONObject d = new JSONObject();
        d.put("id", p.id);
        d.put("saId", p.saId);
        d.put("urn", owner.urn);
        d.put("nickName", owner.nickName);
        d.put("personName", owner.nickName);
        d.put("suName", owner.nickName);
        d.put("buName", f.optString("buName", owner.nickName));
        d.put("phoneNum", owner.phoneNum);
        d.put("uIsCertified", certs[0]);
        d.put("suIsCertified", certs[0]);
        d.put("buIsCertified", certs[1]);
        d.put("subject", f.optString("subject"));
        d.put("introduction", introduction);
        d.put("pronAreaName", f.optString("pronAreaName", f.optString("areaName2", "")));
        d.put("cityAreaName", f.optString("cityAreaName", f.optString("areaName3", "")));
        d.put("areaId1", f.optString("areaId1", "1"));
        d.put("areaId2", f.optString("areaId2"));
        d.put("areaId3", f.optString("areaId3"));
        d.put("sysMenuId", f.optString("sysMmenuId", p.type));
        d.put("dueDate", due);
        d.put("updateDate", String.valueOf(p.updateDate));
        d.put("material", f.optString("material"));
        d.put("unit", f.optString("unit"));
        d.put("quantity", f.optString("quantity"));
        d.put("address", f.optString("address"));
        d.put("audienceOrientation", f.optString("audienceOrientation", "全部"));
        d.put("includingMaterial", f.optString("includingMaterial", "0"));
        d.put("includingTax", f.optString("includingTax", "0"));
        d.put("includingFreightage", f.optString("includingFreightage", "0"));
        d.put("contactNum", f.optString("contactNum", owner.phoneNum));
        d.put("acceptPushMsg", p.pushFlag ? "1" : "0");
        // "5" 已发布（进行中），其余照信息状态
        d.put("statusId", open ? "5" : p.statusId);
        d.put("readCount", p.readCount);
        d.put("collectCount", followers);
        d.put("bidCount", bids);
        if (p.type.equals("4")) {
            d.put("expectCompleteDate", f.optString("expectDeliveryDate"));
            d.put("dueDate", String.valueOf(due));
        } else {
            d.put("expectDeliveryDate", due);
        }
        json.put(key, d);
        return json;
    }

    /** {个人认证, 企业认证}: "2" certified, "0" not. */
    static String[] certs(Store.Account a) {
        boolean personal = a.certificationTypeId.equals("1") || a.certificationTypeId.equals("2");
        return new String[]{personal ? "2" : "0", a.certificationTypeId.equals("2") ? "2" : "0"};
    }

    static JSONArray urns(JSONArray list, boolean video) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            String urn = list.getString(i);
            if (urn.endsWith(".mp4") == video) {
                out.put(new JSONObject().put("urn", urn));
            }
        }
        return out;
    }

    static JSONArray tags(JSONObject f, String type) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray ids = new JSONArray(f.optString("tagId", "[]"));
        JSONArray popular = Backend.data().getJSONObject("publish").getJSONObject("popularTags").optJSONArray(type);
        for (int i = 0; i < ids.length(); i++) {
            for (int j = 0; popular != null && j < popular.length(); j++) {
                if (popular.getJSONObject(j).getString("id").equals(ids.getString(i))) {
                    out.put(new JSONObject().put("tagName", popular.getJSONObject(j).getString("tagName")));
                }
            }
        }
        JSONArray custom = new JSONArray(f.optString("customLabel", "[]"));
        for (int i = 0; i < custom.length(); i++) {
            out.put(new JSONObject().put("tagName", custom.getString(i)));
        }
        return out;
    }

    static long date(String text, long def) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(text).getTime();
        } catch (Exception e) {
            return def;
        }
    }

    static JSONObject other(Store s, String saId) throws Exception {
        Store.Account u = s.accounts.get(saId);
        if (u == null) {
            throw new Backend.Reply("9999", "用户不存在");
        }
        int[] counts = new int[3];
        for (Store.Post p : s.posts.values()) {
            if (p.saId.equals(saId)) {
                counts[p.type.equals("3") ? 0 : p.type.equals("4") ? 1 : 2]++;
            }
        }
        JSONObject json = Backend.ok();
        json.put("urn", u.urn);
        json.put("certificationTypeId", u.certificationTypeId);
        json.put("name", u.nickName);
        json.put("describe", u.describe.isEmpty() ? "null" : u.describe);
        json.put("countManu", String.valueOf(counts[0]));
        json.put("countService", String.valueOf(counts[1]));
        json.put("countAd", String.valueOf(counts[2]));
        json.put("brief", u.describe);
        return json;
    }
}
