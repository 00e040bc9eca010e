/*
 * Part of the backend stand-in (see Backend): the endpoints of this area, groups (IM teams).
 *
 * State kept in Store.extra:
 *   "groups"             Map<String neteaseGroupId, JSONObject> the group records the server keeps:
 *                        {groupId, neteaseGroupId, groupName, groupIcon, groupType "standard"/"vip",
 *                         areaId1, areaId2, areaId3, domainId, groupSize (seats)}.
 *   "groupReservations"  Map<String neteaseGroupId + "/" + saId, Long until> seats held for a paid join.
 *   "groupAccusations"   List<JSONObject> reports {saId, accuseSaId, neteaseGroupID, accusationTypeID, gallery}.
 *   "groupAccess"        List<JSONObject> enter/leave records {neteaseGroupId, enterOrLeave, effectSaId, saId, date}.
 *   "groupFreeShares"    List<JSONObject> free shares allowed {saId, infoID, neteaseGroupId, date}.
 * Paying (groupPay / groupPaySimultaneousCallbackByAli / getGroupInventory) is PayApi's.
 * Reference data (data.json "group"): industries (domains), report reasons, share texts.
 */
package com.garnedor.mep.backend;

import com.netease.nimlib.sdk.NimCloud;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.TeamMember;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class GroupApi {

    /** 占坑保留30分钟 */
    static final long RESERVED = 30 * 60 * 1000L;
    /** 同一条信息免费分享到同一个群，24小时一次 */
    static final long FREE_SHARE = 24 * 60 * 60 * 1000L;
    /** 我的发布每页条数 */
    static final int PAGE = 10;

    /**
     * Group records are operator data: nothing in the app creates a group, so this (for tests and the
     * launcher) is the one place groups come from. It creates the IM team too, owned by owner, with
     * extServer {"isVip": "0"|"1"}. Answers the record.
     */
    public static JSONObject createGroup(Store store, String name, String owner, boolean vip, String areaId2, String areaId3,
                                         String domainId, int groupSize) throws JSONException {
        String tid = NimCloud.createTeam(null, name, owner, TeamTypeEnum.Advanced, Collections.singletonList(owner));
        NimCloud.setTeamInfo(tid, null, "/files/group" + tid + ".png", name + "的群介绍", new JSONObject().put("isVip", vip ? "1" : "0").toString());
        JSONObject g = new JSONObject();
        g.put("groupId", store.nextId());
        g.put("neteaseGroupId", tid);
        g.put("groupName", name);
        g.put("groupIcon", "/files/group" + tid + ".png");
        g.put("groupType", vip ? "vip" : "standard");
        g.put("areaId1", "1");
        g.put("areaId2", areaId2);
        g.put("areaId3", areaId3);
        g.put("domainId", domainId);
        g.put("groupSize", groupSize);
        groups(store).put(tid, g);
        return g;
    }

    static void register(final Backend b) {
        // 群列表：按群类型、地区、行业，无结果199
        b.on("getGroupList", req -> {
            b.auth(req);
            JSONArray list = new JSONArray();
            for (JSONObject g : groups(b.store).values()) {
                if (g.getString("groupType").equals(req.p("groupType", "standard")) && any(req.p("areaId1", "0"), g.getString("areaId1"))
                        && any(req.p("areaId2", "0"), g.getString("areaId2")) && any(req.p("areaId3", "0"), g.getString("areaId3"))
                        && any(req.p("domainId", "0"), g.getString("domainId")) && NimCloud.getTeam(g.getString("neteaseGroupId")) != null) {
                    list.put(new JSONObject().put("groupId", g.getString("groupId")).put("groupSize", String.valueOf(g.getInt("groupSize")))
                            .put("neteaseGroupId", g.getString("neteaseGroupId")).put("groupIcon", g.getString("groupIcon"))
                            .put("groupName", g.getString("groupName")));
                }
            }
            if (list.length() == 0) {
                return Backend.code("199", "暂无群聊");
            }
            JSONObject fields = new JSONObject();
            JSONArray domains = group().getJSONArray("domains");
            for (int i = 0; i < domains.length(); i++) {
                fields.put(domains.getJSONObject(i).getString("domainName"), domains.getJSONObject(i).getString("id"));
            }
            return Backend.ok().put("list", list).put("field_list", new JSONArray().put(fields));
        });

        // 按群名搜索
        b.on("searchGroup", req -> {
            Store.Account a = b.auth(req);
            String name = req.p("groupName", "");
            JSONArray list = new JSONArray();
            for (JSONObject g : groups(b.store).values()) {
                String tid = g.getString("neteaseGroupId");
                if (!name.isEmpty() && g.getString("groupName").contains(name) && NimCloud.getTeam(tid) != null) {
                    list.put(new JSONObject().put("groupName", g.getString("groupName")).put("groupId", g.getString("groupId"))
                            .put("neteaseGroupId", tid).put("groupStatus", member(tid, a.saId) != null ? "joined" : "unjoined")
                            .put("groupIconUrl", g.getString("groupIcon")).put("isVipGroup", g.getString("groupType").equals("vip") ? "1" : "0"));
                }
            }
            if (list.length() == 0) {
                return Backend.code("199", "无结果");
            }
            return Backend.ok().put("list", list);
        });

        // 分享到微信的标题、描述、图标和群的公开页
        b.on("getWXGroupSharingTitle", req -> {
            Store.Account a = b.auth(req);
            JSONObject g = groups(b.store).get(req.p("neteaseGroupID", ""));
            if (g == null) {
                return Backend.code("199", "群不存在");
            }
            JSONObject share = group().getJSONObject("share");
            return Backend.ok().put("groupIconURL", b.base + g.getString("groupIcon"))
                    .put("wxGroupSharingTitle", share.getString("title").replace("{name}", g.getString("groupName")))
                    .put("wxGroupSharingDesc", share.getString("desc").replace("{name}", a.nickName))
                    .put("publicURL", b.base + "/group/" + g.getString("neteaseGroupId"));
        });

        // 付费群占坑：群里有空位时为本人保留30分钟，答复价格和支付方式
        b.on("reservationGroupQuota", req -> {
            Store.Account a = b.auth(req);
            String tid = req.p("neteaseGroupID", "");
            JSONObject g = groups(b.store).get(tid);
            if (g == null || !g.getString("groupType").equals("vip") || NimCloud.getTeam(tid) == null) {
                return Backend.code("199", "检查参数");
            }
            if (member(tid, a.saId) != null) {
                return Backend.code("3002", "您已在该群中");
            }
            Map<String, Long> held = reservations(b.store);
            long now = System.currentTimeMillis();
            int taken = NimCloud.teamMembers(tid).size();
            for (Map.Entry<String, Long> e : held.entrySet()) {
                if (e.getKey().startsWith(tid + "/") && !e.getKey().equals(tid + "/" + a.saId) && e.getValue() > now) {
                    taken++;
                }
            }
            if (taken >= g.getInt("groupSize")) {
                return Backend.code("3004", "该群名额已满");
            }
            held.put(tid + "/" + a.saId, now + RESERVED);
            return Backend.ok().put("groupAllocationID", tid + "/" + a.saId).put("inventoryAndPaymentList", PayApi.inventory());
        });

        // 群主设置管理员
        b.on("setGroupAdmin", req -> {
            Store.Account a = b.auth(req);
            String tid = req.p("groupId", "");
            TeamMember m = owned(tid, a, req.p("setAdminId", ""));
            if (m == null || m.getType() != TeamMemberType.Normal) {
                return Backend.code("199", "设置失败");
            }
            NimCloud.setTeamMemberType(tid, m.getAccount(), TeamMemberType.Manager);
            return Backend.ok();
        });

        // 群主取消管理员
        b.on("cancelGroupAdmin", req -> {
            Store.Account a = b.auth(req);
            String tid = req.p("groupId", "");
            TeamMember m = owned(tid, a, req.p("cancelAdminId", ""));
            if (m == null || m.getType() != TeamMemberType.Manager) {
                return Backend.code("199", "取消失败");
            }
            NimCloud.setTeamMemberType(tid, m.getAccount(), TeamMemberType.Normal);
            return Backend.ok();
        });

        // 群主转让群
        b.on("changeGroupOwner", req -> {
            Store.Account a = b.auth(req);
            String tid = req.p("groupId", "");
            TeamMember m = owned(tid, a, req.p("newownerId", ""));
            if (m == null) {
                return Backend.code("199", "转让失败");
            }
            NimCloud.transferTeam(tid, m.getAccount());
            return Backend.ok();
        });

        // 退出付费群(kickSaID为本人)或踢人(群主踢任何人，管理员踢普通成员)
        b.on("requestLeaveGroup", req -> {
            Store.Account a = b.auth(req);
            String tid = req.p("neteaseGroupID", "");
            String kick = req.p("kickSaID", "");
            TeamMember me = member(tid, a.saId);
            TeamMember m = member(tid, kick);
            if (me == null || m == null) {
                return Backend.code("199", "不在群中");
            }
            boolean self = kick.equals(a.saId);
            if (self ? me.getType() == TeamMemberType.Owner
                    : !(me.getType() == TeamMemberType.Owner || me.getType() == TeamMemberType.Manager && m.getType() == TeamMemberType.Normal)) {
                return Backend.code("198", "无权操作");
            }
            NimCloud.removeTeamMember(tid, kick);
            access(b.store, tid, "Leave", kick, a.saId);
            return Backend.ok();
        });

        // 举报理由
        b.on("groupAccusationTextList", req -> {
            b.auth(req);
            return Backend.ok().put("returnList", group().getJSONArray("reasons"));
        });

        // 举报群成员：理由和至少一张截图
        b.on("groupAccusation", req -> {
            Store.Account a = b.auth(req);
            String tid = req.p("neteaseGroupID", "");
            JSONArray gallery = new JSONArray(req.p("galleryUrlJsonArray", "[]"));
            boolean reason = false;
            JSONArray reasons = group().getJSONArray("reasons");
            for (int i = 0; i < reasons.length(); i++) {
                reason |= reasons.getJSONObject(i).getString("id").equals(req.p("accusationTypeID"));
            }
            if (!reason || gallery.length() == 0 || member(tid, a.saId) == null || member(tid, req.p("accuseSaId", "")) == null) {
                return Backend.code("199", "检查参数");
            }
            list(b.store, "groupAccusations").add(new JSONObject().put("saId", a.saId).put("accuseSaId", req.p("accuseSaId"))
                    .put("neteaseGroupID", tid).put("accusationTypeID", req.p("accusationTypeID")).put("gallery", gallery));
            return Backend.ok();
        });

        // 进群/退群记录
        b.on("addAccessToGroupRecord", req -> {
            Store.Account a = b.auth(req);
            String what = req.p("enterOrLeave", "");
            if (!what.equals("Enter") && !what.equals("Leave")) {
                return Backend.code("199", "检查参数");
            }
            access(b.store, req.p("neteaseGroupId", ""), what, req.p("effectSaId", a.saId), a.saId);
            return Backend.ok();
        });

        // 免费分享：本人的信息，本人所在的群，同一信息同一群24小时一次
        b.on("sharingInfoValidation", req -> {
            Store.Account a = b.auth(req);
            Store.Post p = b.store.posts.get(req.p("infoID", ""));
            if (p == null || !p.saId.equals(a.saId) || !p.type.equals(req.p("infoType"))) {
                return Backend.code("199", "检查参数");
            }
            JSONArray ids = new JSONArray(req.p("neteaseGroupIDJsonArray", "[]"));
            JSONArray yes = new JSONArray();
            JSONArray no = new JSONArray();
            List<JSONObject> shares = list(b.store, "groupFreeShares");
            long now = System.currentTimeMillis();
            for (int i = 0; i < ids.length(); i++) {
                String tid = ids.getString(i);
                boolean ok = member(tid, a.saId) != null;
                for (JSONObject s : shares) {
                    if (s.getString("infoID").equals(p.id) && s.getString("neteaseGroupId").equals(tid) && s.getLong("date") > now - FREE_SHARE) {
                        ok = false;
                    }
                }
                if (ok) {
                    yes.put(tid);
                    shares.add(new JSONObject().put("saId", a.saId).put("infoID", p.id).put("neteaseGroupId", tid).put("date", now));
                } else {
                    no.put(tid);
                }
            }
            return Backend.ok().put("neteaseGroupListAvailableToShare", yes).put("neteaseGroupListInavailableToShare", no);
        });

        // 分享资源进群的价格和支付方式
        b.on("getInventorywhileSharingAD", req -> {
            b.auth(req);
            JSONObject share = PayApi.shareInventory();
            JSONArray list = new JSONArray().put(PayApi.pay().getJSONObject("payment"))
                    .put(new JSONObject().put("id", share.getString("id")).put("price", share.getString("price")));
            return Backend.ok().put("list", list);
        });

        // 我的发布(进行中)，按页，没有更多3200
        b.on("getMySendList", req -> {
            Store.Account a = b.auth(req);
            List<Store.Post> mine = new ArrayList<>();
            for (Store.Post p : b.store.posts.values()) {
                if (p.saId.equals(a.saId) && p.statusId.equals("1")) {
                    mine.add(0, p);
                }
            }
            int from = req.i("pageNum", 0) * PAGE;
            if (from >= mine.size()) {
                return Backend.code("3200", "暂无数据");
            }
            JSONArray list = new JSONArray();
            for (Store.Post p : mine.subList(from, Math.min(mine.size(), from + PAGE))) {
                JSONArray gallery = new JSONArray(p.f.optString("ImageUrl", p.f.optString("imageUrl", "[]")).isEmpty() ? "[]"
                        : p.f.optString("ImageUrl", p.f.optString("imageUrl", "[]")));
                Object first = gallery.length() == 0 ? "" : gallery.get(0);
                list.put(new JSONObject().put("subject", p.f.optString("subject")).put("provinceName", areaName(p.f.optString("areaId2")))
                        .put("cityName", areaName(p.f.optString("areaId3"))).put("correlationTypeId", p.type).put("correlationId", p.id)
                        .put("urn", first instanceof JSONObject ? ((JSONObject) first).optString("urn") : String.valueOf(first))
                        .put("period", new SimpleDateFormat("yyyy-MM-dd").format(new Date(p.insertDate))));
            }
            return Backend.ok().put("getSharingInfoList", list);
        });
    }

    private static boolean any(String asked, String value) {
        return asked.equals("0") || asked.equals(value);
    }

    private static TeamMember member(String tid, String account) {
        if (NimCloud.getTeam(tid) == null) {
            return null;
        }
        for (TeamMember m : NimCloud.teamMembers(tid)) {
            if (m.getAccount().equals(account) && m.isInTeam()) {
                return m;
            }
        }
        return null;
    }

    /** The other member, when a is the team's owner; null otherwise. */
    private static TeamMember owned(String tid, Store.Account a, String other) {
        TeamMember me = member(tid, a.saId);
        TeamMember m = member(tid, other);
        return me == null || me.getType() != TeamMemberType.Owner || m == null || other.equals(a.saId) ? null : m;
    }

    private static void access(Store store, String tid, String what, String effect, String saId) throws JSONException {
        list(store, "groupAccess").add(new JSONObject().put("neteaseGroupId", tid).put("enterOrLeave", what)
                .put("effectSaId", effect).put("saId", saId).put("date", System.currentTimeMillis()));
    }

    private static String areaName(String id) throws JSONException {
        JSONArray provinces = Backend.data().getJSONObject("home").getJSONArray("areas").getJSONObject(0).getJSONArray("provinceAreaList");
        for (int i = 0; i < provinces.length(); i++) {
            JSONObject pr = provinces.getJSONObject(i);
            if (pr.getString("areaID").equals(id)) {
                return pr.getString("areaName");
            }
            JSONArray cities = pr.getJSONArray("cityAreaList");
            for (int j = 0; j < cities.length(); j++) {
                if (cities.getJSONObject(j).getString("areaID").equals(id)) {
                    return cities.getJSONObject(j).getString("areaName");
                }
            }
        }
        return "";
    }

    private static JSONObject group() throws JSONException {
        return Backend.data().getJSONObject("group");
    }

    static Map<String, JSONObject> groups(Store store) {
        @SuppressWarnings("unchecked")
        Map<String, JSONObject> m = (Map<String, JSONObject>) store.extra.computeIfAbsent("groups", k -> new java.util.LinkedHashMap<String, JSONObject>());
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Long> reservations(Store store) {
        return (Map<String, Long>) store.extra.computeIfAbsent("groupReservations", k -> new java.util.HashMap<String, Long>());
    }

    @SuppressWarnings("unchecked")
    static List<JSONObject> list(Store store, String key) {
        return (List<JSONObject>) store.extra.computeIfAbsent(key, k -> new ArrayList<JSONObject>());
    }
}
