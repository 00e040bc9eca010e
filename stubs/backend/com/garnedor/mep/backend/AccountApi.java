/*
 * Part of the backend stand-in (see Backend): version check, login and the account endpoints.
 */
package com.garnedor.mep.backend;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.UUID;

class AccountApi {

    private static final SecureRandom random = new SecureRandom();

    static void register(final Backend b) {
        // 版本检查：backendEnvironement 指回这个后台自己；downloadUrl 处放着这个版本的安装包
        b.on("getVersion", req -> {
            JSONObject v = Backend.data().getJSONObject("version");
            JSONObject json = Backend.ok();
            json.put("version", b.store.extra.containsKey("version") ? b.store.extra.get("version") : v.getString("version"));
            // 这里没有按应用签名的正式包：安装包只是写着版本号的文件，启动页的签名校验会拒绝它
            b.store.files.put(v.getString("downloadUrl"), ("MEP " + json.getString("version")).getBytes(StandardCharsets.UTF_8));
            json.put("downloadUrl", b.base + v.getString("downloadUrl"));
            json.put("backendEnvironement", b.base);
            return json;
        });

        // 手机验证码：每个手机号一个随机六位码，注册、验证码登录、修改密码时核对
        b.on("getCode", req -> {
            String phoneNum = req.p("phoneNum", "");
            if (!phoneNum.matches("^1[3-9]\\d{9}$")) {
                return Backend.code("1010", "生成验证码错误");
            }
            b.store.smsCodes.put(phoneNum, String.format("%06d", random.nextInt(1000000)));
            return Backend.ok();
        });

        // 注册：手机号格式 1101，密码格式 1102，已注册 1103，验证码错误 1005，邀请码不存在 1105
        b.on("register", req -> {
            String phoneNum = req.p("phoneNum", "");
            String password = req.p("password", "");
            String invite = req.p("iviteCode", "");
            JSONObject json;
            Store.Account referrer = null;
            for (Store.Account r : b.store.accounts.values()) {
                if (r.invitationCode.equals(invite)) {
                    referrer = r;
                }
            }
            if (!phoneNum.matches("^1[3-9]\\d{9}$")) {
                json = Backend.code("1101", "手机格式错误");
            } else if (b.store.byPhone(phoneNum) != null) {
                json = Backend.code("1103", "手机号已注册");
            } else if (!codeMatches(b, phoneNum, req.p("dynamicCode"))) {
                json = Backend.code("1005", "手机验证码错误");
            } else if (password.length() < 8 || password.length() > 16 || password.matches("[0-9]*")) {
                json = Backend.code("1102", "密码格式错误");
            } else if (!invite.isEmpty() && referrer == null) {
                json = Backend.code("1105", "邀请码格式错误");
            } else {
                b.store.smsCodes.remove(phoneNum);
                Store.Account a = b.store.createAccount(phoneNum, password);
                if (referrer != null) {
                    a.referrer = invite;
                }
                json = Backend.ok();
                json.put("account", account(a));
                json.put("token", a.token);
                return json;
            }
            json.put("token", "");
            return json;
        });

        // 登录：type 1 密码（六次输错冻结 1006），type 2 手机验证码（错误 1005）
        b.on("Login", req -> {
            Store.Account a = b.store.byPhone(req.p("phoneNum", ""));
            String type = req.p("type", "");
            JSONObject json;
            if (!type.equals("1") && !type.equals("2")) {
                json = Backend.code("1008", "登录类型错误");
            } else if (a == null) {
                json = Backend.code("1009", "该手机号未注册");
            } else if (type.equals("2")) {
                if (codeMatches(b, a.phoneNum, req.p("dynamicCode"))) {
                    b.store.smsCodes.remove(a.phoneNum);
                    a.failedLogins = 0;
                    json = Backend.ok();
                    json.put("account", account(a));
                } else {
                    json = Backend.code("1005", "手机验证码错误");
                }
            } else if (a.failedLogins >= 6) {
                json = Backend.code("1006", "密码输错六次，请联系客服");
            } else if (!a.password.equals(req.p("password"))) {
                a.failedLogins++;
                json = Backend.code(a.failedLogins >= 6 ? "1006" : "1003", "密码错误");
            } else {
                a.failedLogins = 0;
                json = Backend.ok();
                json.put("account", account(a));
            }
            json.put("invalidateAttampts", String.valueOf(a == null ? 0 : a.failedLogins));
            json.put("token", a != null && json.getString("retCode").equals("200") ? a.token : "");
            return json;
        });

        // 自动登录
        b.on("getAccountBySignature", req -> {
            Store.Account a = b.auth(req);
            JSONObject json = Backend.ok();
            json.put("account", account(a));
            return json;
        });

        // 修改密码：本人手机号 + 手机验证码
        b.on("modefyPassword", req -> {
            Store.Account a = b.auth(req);
            String password = req.p("password", "");
            if (!a.phoneNum.equals(req.p("phoneNum"))) {
                return Backend.code("1001", "手机格式错误");
            }
            if (!codeMatches(b, a.phoneNum, req.p("dynamicCode"))) {
                return Backend.code("1005", "手机验证码错误");
            }
            if (password.length() < 8 || password.length() > 16 || password.matches("[0-9]*")) {
                return Backend.code("1002", "密码格式错误");
            }
            b.store.smsCodes.remove(a.phoneNum);
            a.password = password;
            a.failedLogins = 0;
            return Backend.ok();
        });

        // 退出登录：这次登录的 token 作废
        b.on("loginOff", req -> {
            Store.Account a = b.auth(req);
            a.token = UUID.randomUUID().toString();
            JSONObject json = Backend.ok();
            json.put("res", true);
            return json;
        });
    }

    private static boolean codeMatches(Backend b, String phoneNum, String code) {
        String issued = b.store.smsCodes.get(phoneNum);
        return issued != null && issued.equals(code);
    }

    static JSONObject account(Store.Account a) throws org.json.JSONException {
        JSONObject acc = new JSONObject();
        acc.put("saId", a.saId);
        acc.put("phoneNum", a.phoneNum);
        acc.put("invitationCode", a.invitationCode);
        acc.put("baichuanToken", "");
        acc.put("neteaseToken", a.neteaseToken);
        acc.put("nickName", a.nickName);
        return acc;
    }
}
