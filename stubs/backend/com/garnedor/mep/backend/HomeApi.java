/*
 * Part of the backend stand-in (see Backend): home feeds (hot / 外协 / 需求 / 招商), areas, menus,
 * banners, the daily check-in and the search by tag or title. The lists are built from the posts
 * the publish jobs created, newest first (stuck posts on top), ten to a page (beginID = page).
 */
package com.garnedor.mep.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

class HomeApi {

    private static final int PAGE = 10;

    static void register(final Backend b) {
        // 首页的列表、地区、菜单和活动开关游客（saId -1）也能看
        on(b, "getHotIndexList", new String[]{"systemDate", "list"}, req -> {
            guestOr(b, req);
            JSONArray list = new JSONArray();
            for (Store.Post p : page(posts(b, req, "area", null, null), req)) {
                list.put(hotItem(p));
            }
            return listReply(list);
        });
        on(b, "getManufactureList", new String[]{"systemDate", "list"}, req -> {
            guestOr(b, req);
            return listReply(feed(b, req, "3", null, "getManufactureList"));
        });
        on(b, "getServiceList", new String[]{"systemDate", "list"}, req -> {
            guestOr(b, req);
            return listReply(feed(b, req, "4", null, "getServiceList"));
        });
        // adType 5 是全部产业资源，6..14 是其下的分类（发布时的 sysMmenuId）
        on(b, "getAdListByType", new String[]{"systemDate", "list"}, req -> {
            guestOr(b, req);
            String adType = req.p("adType", "5");
            return listReply(feed(b, req, "5", adType.equals("5") ? null : adType, "getAdList"));
        });
        on(b, "getAreaList", new String[]{"list"}, req -> {
            guestOr(b, req);
            JSONObject json = Backend.ok();
            json.put("list", home().getJSONArray("areas"));
            return json;
        });
        on(b, "getMenuList", new String[]{"list"}, req -> {
            guestOr(b, req);
            JSONObject json = Backend.ok();
            json.put("list", home().getJSONArray("menus"));
            return json;
        });
        on(b, "getBannerList", new String[]{"list"}, req -> {
            guestOr(b, req);
            JSONObject json = Backend.ok();
            json.put("list", home().getJSONArray("banners"));
            return json;
        });
        // 签到活动：设置了每日脉点就开启
        on(b, "wetherBegin", new String[]{"res"}, req -> {
            guestOr(b, req);
            JSONObject json = Backend.ok();
            json.put("res", home().getJSONArray("checkIn").length() == 7 ? "true" : "false");
            return json;
        });

        // 签到：本周七天（周一起）每天的脉点，和本人本周已领取的记录
        on(b, "getActivityList", new String[]{"systemDate", "coinSetlist", "coinSetDetaillist"}, req -> {
            Store.Account a = b.auth(req);
            JSONArray amounts = home().getJSONArray("checkIn");
            long monday = monday();
            JSONArray slots = new JSONArray();
            JSONArray claimed = new JSONArray();
            for (int i = 0; i < 7; i++) {
                long start = dayStart(monday, i);
                JSONObject slot = new JSONObject();
                slot.put("id", day(start));
                slot.put("coinCount", amounts.getInt(i));
                slot.put("startTime", start);
                slots.put(slot);
                if (checkIns(b).contains(a.saId + "/" + day(start))) {
                    JSONObject c = new JSONObject();
                    c.put("coinCount", amounts.getInt(i));
                    c.put("startTime", start);
                    claimed.put(c);
                }
            }
            JSONObject json = Backend.ok();
            json.put("systemDate", String.valueOf(System.currentTimeMillis()));
            json.put("coinSetlist", slots);
            json.put("coinSetDetaillist", claimed);
            return json;
        });
        // 领取今天的脉点：只有今天的那一天可领，一天一次（4005）
        on(b, "getMepBean", new String[]{}, req -> {
            Store.Account a = b.auth(req);
            long today = day(System.currentTimeMillis());
            if (!String.valueOf(today).equals(req.p("coinSetID", ""))) {
                return Backend.code("4006", "只能领取今天的脉点");
            }
            String key = a.saId + "/" + today;
            if (checkIns(b).contains(key)) {
                return Backend.code("4005", "今日已领取");
            }
            long monday = monday();
            int amount = 0;
            for (int i = 0; i < 7; i++) {
                if (day(dayStart(monday, i)) == today) {
                    amount = home().getJSONArray("checkIn").getInt(i);
                }
            }
            checkIns(b).add(key);
            b.store.bill(a, "签到领取脉点", amount, "0");
            return Backend.ok();
        });

        // 搜索
        on(b, "getHotTagList", new String[]{"systemDate", "list"}, req -> {
            b.auth(req);
            JSONObject json = Backend.ok();
            json.put("systemDate", String.valueOf(System.currentTimeMillis()));
            json.put("list", home().getJSONArray("hotTags"));
            return json;
        });
        // type 2 全部，3 外协，4 需求，其它为产业资源
        on(b, "queryInfoByTag", new String[]{"systemDate", "list"}, req -> {
            b.auth(req);
            String tag = req.p("tagName", "");
            JSONArray list = new JSONArray();
            List<Store.Post> found = new ArrayList<>();
            for (Store.Post p : posts(b, req, "areaID", searchType(req), null)) {
                if (tags(p).contains(tag)) {
                    found.add(p);
                }
            }
            for (Store.Post p : page(found, req)) {
                list.put(hotItem(p));
            }
            return listReply(list);
        });
        on(b, "queryInfoByTitle", new String[]{"systemDate", "list"}, req -> {
            b.auth(req);
            String title = req.p("title", "");
            JSONArray list = new JSONArray();
            List<Store.Post> found = new ArrayList<>();
            for (Store.Post p : posts(b, req, "areaID", searchType(req), null)) {
                if (!title.isEmpty() && p.f.optString("subject").contains(title)) {
                    found.add(p);
                }
            }
            for (Store.Post p : page(found, req)) {
                list.put(hotItem(p));
            }
            return listReply(list);
        });
    }

    /**
     * Registers an endpoint whose error replies (8888 ...) still carry the fields the app reads
     * before it looks at retCode (empty lists, the time, res "false").
     */
    private static void on(Backend b, String name, String[] fields, Backend.Endpoint e) {
        b.on(name, req -> {
            try {
                return e.handle(req);
            } catch (Backend.Reply r) {
                for (String f : fields) {
                    r.json.put(f, f.equals("systemDate") ? String.valueOf(System.currentTimeMillis()) : f.equals("res") ? "false" : new JSONArray());
                }
                return r.json;
            }
        });
    }

    /** Guests (saId -1) may browse; anyone else must sign. */
    private static Store.Account guestOr(Backend b, Backend.Req req) {
        return "-1".equals(req.p("saId")) ? null : b.auth(req);
    }

    private static JSONObject home() throws Exception {
        return Backend.data().getJSONObject("home");
    }

    private static JSONObject listReply(JSONArray list) throws Exception {
        JSONObject json = Backend.ok();
        json.put("systemDate", String.valueOf(System.currentTimeMillis()));
        json.put("list", list);
        return json;
    }

    private static String searchType(Backend.Req req) {
        String type = req.p("type", "2");
        return type.equals("2") ? null : type.equals("3") || type.equals("4") ? type : "5";
    }

    /**
     * Ongoing posts of a type (null: all) and ad menu (null: all), in the area the request names
     * (prefix "area" → area2/area3, "areaID" → areaID2/areaID3), stuck ones first, then newest.
     */
    private static List<Store.Post> posts(Backend b, Backend.Req req, String prefix, String type, String menu) {
        String area2 = req.p(prefix + "2", "");
        String area3 = req.p(prefix + "3", "");
        long now = System.currentTimeMillis();
        List<Store.Post> out = new ArrayList<>();
        for (Store.Post p : b.store.posts.values()) {
            if (!"1".equals(p.statusId) || (type != null && !type.equals(p.type))
                    || (menu != null && !menu.equals(p.f.optString("sysMmenuId")))
                    || (!area2.isEmpty() && !area2.equals(p.f.optString("areaId2")))
                    || (!area3.isEmpty() && !area3.equals(p.f.optString("areaId3")))) {
                continue;
            }
            out.add(p);
        }
        out.sort((x, y) -> {
            boolean sx = x.stickUntil > now, sy = y.stickUntil > now;
            if (sx != sy) {
                return sx ? -1 : 1;
            }
            return Long.compare(y.updateDate, x.updateDate);
        });
        return out;
    }

    private static List<Store.Post> page(List<Store.Post> all, Backend.Req req) {
        int from = Math.max(0, req.i("beginID", 0)) * PAGE;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + PAGE));
    }

    /** A page of 外协 / 需求 / 资源 rows: {getGalleryCorrelationList, <key>: {id, subject, ...}}. */
    private static JSONArray feed(Backend b, Backend.Req req, String type, String menu, String key) throws Exception {
        JSONArray list = new JSONArray();
        for (Store.Post p : page(posts(b, req, "area", type, menu), req)) {
            JSONObject info = new JSONObject();
            info.put("id", p.id);
            info.put("subject", p.f.optString("subject"));
            info.put("introduction", introduction(p));
            info.put("areaName", areaName(p));
            info.put("enabled", p.stickUntil > System.currentTimeMillis() ? 1 : 0);
            info.put("readCount", p.readCount);
            info.put("updateDate", String.valueOf(p.updateDate));
            JSONObject row = new JSONObject();
            row.put("getGalleryCorrelationList", gallery(p));
            row.put(key, info);
            list.put(row);
        }
        return list;
    }

    /** A hot / search row; type is 3, 4 or, for resources, their menu (the detail's businessType). */
    private static JSONObject hotItem(Store.Post p) throws Exception {
        JSONObject row = new JSONObject();
        row.put("id", p.id);
        row.put("type", p.type.equals("5") ? p.f.optString("sysMmenuId", "5") : p.type);
        row.put("title", p.f.optString("subject"));
        row.put("context", introduction(p));
        row.put("area", areaName(p));
        row.put("zhiding", p.stickUntil > System.currentTimeMillis() ? "1" : "0");
        row.put("readCount", p.readCount);
        row.put("updateDate", String.valueOf(p.updateDate));
        row.put("getGalleryCorrelation", gallery(p));
        return row;
    }

    /** Resources send their introduction as a JSON array of picture descriptions. */
    private static String introduction(Store.Post p) {
        String s = p.f.optString("introduction");
        if (s.startsWith("[")) {
            try {
                JSONArray a = new JSONArray(s);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < a.length(); i++) {
                    if (!a.optString(i).isEmpty()) {
                        sb.append(sb.length() == 0 ? "" : " ").append(a.optString(i));
                    }
                }
                return sb.toString();
            } catch (Exception e) {
                return s;
            }
        }
        return s;
    }

    private static JSONArray gallery(Store.Post p) throws Exception {
        String s = p.f.optString("ImageUrl", p.f.optString("imageUrl", "[]"));
        JSONArray out = new JSONArray();
        JSONArray a = new JSONArray(s.isEmpty() ? "[]" : s);
        for (int i = 0; i < a.length(); i++) {
            Object o = a.get(i);
            String urn = o instanceof JSONObject ? ((JSONObject) o).optString("urn") : String.valueOf(o);
            if (urn.contains(".")) {
                out.put(new JSONObject().put("urn", urn));
            }
        }
        return out;
    }

    /** The city's name when the post has one, else its province's. */
    static String areaName(Store.Post p) throws Exception {
        String area2 = p.f.optString("areaId2"), area3 = p.f.optString("areaId3");
        String name = "";
        JSONArray provinces = home().getJSONArray("areas").getJSONObject(0).getJSONArray("provinceAreaList");
        for (int i = 0; i < provinces.length(); i++) {
            JSONObject pr = provinces.getJSONObject(i);
            if (pr.getString("areaID").equals(area2)) {
                name = pr.getString("areaName");
                JSONArray cities = pr.getJSONArray("cityAreaList");
                for (int j = 0; j < cities.length(); j++) {
                    if (cities.getJSONObject(j).getString("areaID").equals(area3)) {
                        name = cities.getJSONObject(j).getString("areaName");
                    }
                }
            }
        }
        return name;
    }

    /** The names of a post's tags: chosen ones (ids of publish.popularTags) and custom ones. */
    private static List<String> tags(Store.Post p) {
        List<String> out = new ArrayList<>();
        try {
            JSONArray ids = new JSONArray(p.f.optString("tagId", "[]"));
            JSONObject popular = Backend.data().optJSONObject("publish");
            popular = popular == null ? null : popular.optJSONObject("popularTags");
            for (int i = 0; popular != null && i < ids.length(); i++) {
                for (java.util.Iterator<String> k = popular.keys(); k.hasNext(); ) {
                    JSONArray menuTags = popular.getJSONArray(k.next());
                    for (int j = 0; j < menuTags.length(); j++) {
                        if (menuTags.getJSONObject(j).optString("id").equals(ids.optString(i))) {
                            out.add(menuTags.getJSONObject(j).optString("tagName"));
                        }
                    }
                }
            }
            JSONArray custom = new JSONArray(p.f.optString("customLabel", "[]"));
            for (int i = 0; i < custom.length(); i++) {
                out.add(custom.optString(i));
            }
        } catch (Exception e) {
            // a post without readable tags has none
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static List<String> checkIns(Backend b) {
        return (List<String>) b.store.extra.computeIfAbsent("home.checkIns", k -> new ArrayList<String>());
    }

    private static long monday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        int dow = c.get(Calendar.DAY_OF_WEEK);
        c.add(Calendar.DAY_OF_MONTH, -((dow + 5) % 7));
        return c.getTimeInMillis();
    }

    private static long dayStart(long monday, int i) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(monday);
        c.add(Calendar.DAY_OF_MONTH, i);
        return c.getTimeInMillis();
    }

    /** A day's number (local date), the id of its check-in slot. */
    private static int day(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
    }
}
