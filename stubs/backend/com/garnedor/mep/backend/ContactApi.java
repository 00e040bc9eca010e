/*
 * Part of the backend stand-in (see Backend): finding a registered user by phone to add as a
 * friend. Friends themselves live in the NetEase IM stand-in.
 */
package com.garnedor.mep.backend;

import org.json.JSONObject;

class ContactApi {

    static void register(final Backend b) {
        // 手机号找人：找不到时 flag 为 false，其余字段为空（app 总是读全部字段）
        b.on("AddFriendsByPhone", req -> {
            JSONObject r;
            Store.Account found = null;
            try {
                b.auth(req);
                found = b.store.byPhone(req.p("phoneNum", ""));
                r = Backend.ok();
            } catch (Backend.Reply e) {
                // 签名失效时也带齐这些字段，app 读完才处理 8888
                r = e.json;
            }
            r.put("flag", String.valueOf(found != null));
            r.put("selectedSaId", found == null ? "" : found.saId);
            r.put("nickName", found == null ? "" : found.nickName);
            r.put("urn", found == null ? "" : found.urn);
            return r;
        });
    }
}
