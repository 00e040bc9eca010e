/*
 * Part of the backend stand-in (see Backend): publishing (orders, demands, resources), uploads,
 * popular tags, the bean cost of a resource and top placement.
 */
package com.garnedor.mep.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Map;

class PublishApi {

    private static final long DAY = 24L * 3600 * 1000;

    static void register(final Backend b) {
        // 发布资源的花费（脉点），按菜单
        b.on("getRealeaseCoinByID", req -> {
            Store.Account a = b.auth(req);
            int coin = releaseCoin(req.p("menuID", ""));
            JSONObject json = a.beans < coin ? Backend.code("5200", "脉点余额不足") : Backend.ok();
            json.put("coinValue", String.valueOf(coin));
            return json;
        });

        // 上传文件：存下每个文件，回答它的路径（Urls.url + 路径取回）
        b.on("uploadFiles", req -> {
            if (req.files.isEmpty()) {
                throw new Backend.Reply("9999", "没有文件");
            }
            JSONArray paths = new JSONArray();
            for (Map.Entry<String, byte[]> e : req.files.entrySet()) {
                String name = e.getKey();
                String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "bin";
                String path = "/files/" + b.store.nextId() + "." + ext;
                b.store.files.put(path, e.getValue());
                paths.put(path);
            }
            JSONObject json = Backend.ok();
            json.put("filePath", paths);
            return json;
        });

        // 发布外协（3）、需求（4）、招商资源（5）
        b.on("addManufacture_v2", req -> {
            Store.Account a = b.auth(req);
            checkDate(req.p("expectDeliveryDate", ""));
            post(b, a, "3", req);
            return Backend.ok();
        });
        b.on("addService_v2", req -> {
            Store.Account a = b.auth(req);
            checkDate(req.p("expectDeliveryDate", ""));
            post(b, a, "4", req);
            return Backend.ok();
        });
        b.on("addAD_v2", req -> {
            Store.Account a = b.auth(req);
            for (String d : jsonStrings(req.p("introduction", "[]"))) {
                if (d.length() > 500) {
                    throw new Backend.Reply("4005", "详情字数限制6~500字");
                }
            }
            int coin = releaseCoin(req.p("sysMmenuId", ""));
            if (a.beans < coin) {
                throw new Backend.Reply("4006", "脉点余额不足");
            }
            Store.Post p = post(b, a, "5", req);
            if (coin > 0) {
                b.store.bill(a, "发布产业资源", -coin, p.id);
            }
            return Backend.ok();
        });

        // 旧版两步发布与修改（图片以 base64 的 imageList 送来）
        b.on("addDemand2", req -> {
            Store.Account a = b.auth(req);
            checkDate(req.p("expectReceiveTime", ""));
            String type = req.p("demandType", "");
            Store.Post p = post(b, a, type.equals("3") || type.equals("4") ? type : "5", req);
            p.f.put("ImageUrl", new JSONArray(images(b, req.p("imageList", ""))));
            listNames(p);
            return Backend.ok();
        });
        b.on("updateDemand", req -> {
            Store.Account a = b.auth(req);
            Store.Post p = b.store.posts.get(req.p("demandId", ""));
            if (p == null || !p.saId.equals(a.saId)) {
                throw new Backend.Reply("9999", "信息不存在");
            }
            checkDate(req.p("expectReceiveTime", ""));
            JSONArray oldImages = p.f.optJSONArray("ImageUrl");
            String oldLabels = p.f.optString("label");
            for (Map.Entry<String, String> e : req.params.entrySet()) {
                if (!e.getKey().equals("uuid") && !e.getKey().equals("sign")) {
                    p.f.put(e.getKey(), e.getValue());
                }
            }
            // 图片：保留未删的，加上新的；标签：保留未删的，加上新的
            java.util.List<String> del = java.util.Arrays.asList(req.p("delGalleryIds", "").split(","));
            JSONArray images = new JSONArray();
            for (int i = 0; oldImages != null && i < oldImages.length(); i++) {
                if (!del.contains(p.id + "-" + i)) {
                    images.put(oldImages.getString(i));
                }
            }
            for (String path : images(b, req.p("imageList", ""))) {
                images.put(path);
            }
            p.f.put("ImageUrl", images);
            java.util.List<String> delTags = java.util.Arrays.asList(req.p("delTagIds", "").split(","));
            StringBuilder labels = new StringBuilder();
            String[] old = oldLabels.isEmpty() ? new String[0] : oldLabels.split(",");
            for (int i = 0; i < old.length; i++) {
                if (!delTags.contains(p.id + "-" + i)) {
                    labels.append(labels.length() == 0 ? "" : ",").append(old[i]);
                }
            }
            for (String l : req.p("label", "").split(",")) {
                if (!l.isEmpty()) {
                    labels.append(labels.length() == 0 ? "" : ",").append(l);
                }
            }
            p.f.put("label", labels.toString());
            listNames(p);
            p.updateDate = System.currentTimeMillis();
            return Backend.ok();
        });

        // 编辑时回显
        b.on("getDemandDetailsById", req -> {
            Store.Account a = b.auth(req);
            Store.Post p = b.store.posts.get(req.p("conrrelantionId", ""));
            if (p == null || !p.saId.equals(a.saId)) {
                throw new Backend.Reply("9999", "信息不存在");
            }
            JSONObject f = p.f;
            JSONObject o = new JSONObject();
            o.put("id", p.id);
            o.put("subject", f.optString("subject", f.optString("title")));
            o.put("introduction", f.optString("introduction", f.optString("describe")));
            o.put("sysMenuId", f.optString("menuId", f.optString("sysMmenuId", p.type)));
            o.put("material", f.optString("material"));
            o.put("quantity", f.optString("quantity", f.optString("num")));
            o.put("unit", f.optString("unit"));
            o.put("areaId2", f.optString("areaId2"));
            o.put("areaId3", f.optString("areaId3"));
            o.put("address", f.optString("address", f.optString("place")));
            long due = day(f.optString("offerendTime"));
            long expect = day(f.optString("expectReceiveTime", f.optString("expectDeliveryDate")));
            o.put("dueDate", due);
            o.put("expectDeliveryDate", expect);
            o.put("expectCompleteDate", expect);
            o.put("audienceOrientation", f.optString("audienceOrientation"));
            JSONArray tags = new JSONArray();
            String label = f.optString("label");
            String[] names = label.isEmpty() ? new String[0] : label.split(",");
            for (int i = 0; i < names.length; i++) {
                tags.put(new JSONObject().put("id", p.id + "-" + i).put("tagName", names[i]));
            }
            JSONArray gallery = new JSONArray();
            JSONArray images = f.optJSONArray("ImageUrl");
            for (int i = 0; images != null && i < images.length(); i++) {
                gallery.put(new JSONObject().put("id", p.id + "-" + i).put("urn", images.getString(i)));
            }
            JSONObject json = Backend.ok();
            json.put("areaName", f.optString("areaName", HomeApi.areaName(p)));
            json.put("object", o);
            json.put("tag", tags);
            json.put("gallery", gallery);
            return json;
        });

        // 热门标签（按信息类型）
        b.on("getPopularTags", req -> {
            b.auth(req);
            JSONObject tags = publish().getJSONObject("popularTags");
            JSONObject json = Backend.ok();
            json.put("srvAdviceTagList", tags.optJSONArray(req.p("correlationTypeId", "3")) != null
                    ? tags.getJSONArray(req.p("correlationTypeId", "3")) : new JSONArray());
            return json;
        });

        // 置顶报价与购买
        b.on("getStickCoinValueByArea", req -> {
            b.auth(req);
            JSONObject json = Backend.ok();
            json.put("coinValue", String.valueOf(stickPrice(req.p("menuID", "")) * Math.max(0, req.i("countDay", 0))));
            return json;
        });
        b.on("addInfoStickImmediately", req -> {
            Store.Account a = b.auth(req);
            long now = System.currentTimeMillis();
            return stick(b, a, req, now, req.i("countDays", 0));
        });
        b.on("addInfoStick", req -> {
            Store.Account a = b.auth(req);
            long start = day(req.p("startDate", ""));
            long end = day(req.p("endDate", ""));
            if (start == 0 || end == 0) {
                throw new Backend.Reply("9999", "日期错误");
            }
            return stick(b, a, req, start, (int) ((end - start) / DAY));
        });
    }

    private static JSONObject stick(Backend b, Store.Account a, Backend.Req req, long start, int days) throws Exception {
        Store.Post p = b.store.posts.get(req.p("correlationId", ""));
        if (p == null || !p.saId.equals(a.saId) || !p.type.equals(req.p("correlationTypeId", ""))) {
            throw new Backend.Reply("9999", "信息不存在");
        }
        if (a.certificationTypeId.equals("0")) {
            throw new Backend.Reply("6200", "未认证用户不可置顶订单");
        }
        String area = req.p("correlateAreaId", "");
        if (!area.equals(p.f.optString("areaId2")) && !area.equals(p.f.optString("areaId3"))) {
            throw new Backend.Reply("13200", "置顶地区不符");
        }
        int price = stickPrice(req.p("sysMenuId", "")) * days;
        if (days <= 0 || !String.valueOf(price).equals(req.p("checkMoney"))) {
            throw new Backend.Reply("7200", "金额出错");
        }
        if (p.stickUntil > start) {
            throw new Backend.Reply("9200", "置顶重复");
        }
        long due = day(p.f.optString("expectDeliveryDate", p.f.optString("expectReceiveTime")));
        if (due > 0 && start + days * DAY > due + DAY) {
            throw new Backend.Reply("8200", "置顶天数不能大于订单有效期");
        }
        if (a.beans < price) {
            throw new Backend.Reply("5200", "账户余额不足");
        }
        b.store.bill(a, "信息置顶", -price, p.id);
        p.stickUntil = start + days * DAY;
        JSONObject json = Backend.ok();
        json.put("res", true);
        return json;
    }

    private static Store.Post post(Backend b, Store.Account a, String type, Backend.Req req) throws Exception {
        Store.Post p = new Store.Post();
        p.id = b.store.nextId();
        p.type = type;
        p.saId = a.saId;
        for (Map.Entry<String, String> e : req.params.entrySet()) {
            if (!e.getKey().equals("uuid") && !e.getKey().equals("sign")) {
                p.f.put(e.getKey(), e.getValue());
            }
        }
        b.store.posts.put(p.id, p);
        return p;
    }

    /** 旧版表单送 title/describe/place：列表与详情按 subject/introduction/address 读。 */
    private static void listNames(Store.Post p) throws org.json.JSONException {
        p.f.put("subject", p.f.optString("title"));
        p.f.put("introduction", p.f.optString("describe"));
        p.f.put("address", p.f.optString("place"));
    }

    /** 期望日期不可超过 90 天（4005）。 */
    private static void checkDate(String date) {
        long d = day(date);
        if (d > 0 && d > System.currentTimeMillis() + 90 * DAY) {
            throw new Backend.Reply("4005", "期望收货日期不可以超过90天");
        }
    }

    /** "jpg:<base64>,png:<base64>..." into stored files; answers their paths. */
    private static java.util.List<String> images(Backend b, String imageList) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (String item : imageList.split(",")) {
            int c = item.indexOf(':');
            if (c < 0) {
                continue;
            }
            String path = "/files/" + b.store.nextId() + "." + item.substring(0, c);
            b.store.files.put(path, Base64.getMimeDecoder().decode(item.substring(c + 1)));
            out.add(path);
        }
        return out;
    }

    private static java.util.List<String> jsonStrings(String json) {
        java.util.List<String> out = new java.util.ArrayList<>();
        try {
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                out.add(arr.optString(i));
            }
        } catch (org.json.JSONException e) {
            throw new Backend.Reply("9999", "参数错误");
        }
        return out;
    }

    private static long day(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    private static JSONObject publish() throws org.json.JSONException {
        return Backend.data().getJSONObject("publish");
    }

    private static int releaseCoin(String menuId) throws org.json.JSONException {
        JSONObject c = publish().getJSONObject("releaseCoin");
        return c.optInt(menuId, c.getInt("default"));
    }

    private static int stickPrice(String menuId) throws org.json.JSONException {
        JSONObject c = publish().getJSONObject("stickCoinPerDay");
        return c.optInt(menuId, c.getInt("default"));
    }
}
