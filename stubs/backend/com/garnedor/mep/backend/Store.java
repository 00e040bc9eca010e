/*
 * In-memory state of the backend stand-in (see Backend). Only what the app's own jobs create lives
 * here; reference data comes from data.json. Each endpoint runs while holding this object's lock.
 */
package com.garnedor.mep.backend;

import com.netease.nimlib.sdk.NimCloud;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

    public static class Account {
        public String saId;
        public String phoneNum;
        public String password;
        /** Login token: sign = SHA-512(uuid + token). */
        public String token;
        /** IM token, registered with the NetEase stand-in under the account saId. */
        public String neteaseToken;
        public String nickName = "";
        public String sex = "";
        /** Avatar path, relative to Urls.url. */
        public String urn = "";
        public String describe = "";
        public String invitationCode;
        /** Invitation code of whoever invited this account ("" while none was entered). */
        public String referrer = "";
        /** "0" none, "1" personal, "2" company. */
        public String certificationTypeId = "0";
        /** MEP beans (脉点). */
        public int beans;
        public int failedLogins;
    }

    /** A post: 外协 order (type 3, manufacture), 需求 demand (type 4, service) or 招商 resource (type 5, ad). */
    public static class Post {
        public String id;
        public String type;
        public String saId;
        /** The fields the app sent when publishing (and later edits), by their request names. */
        public JSONObject f = new JSONObject();
        public long insertDate = System.currentTimeMillis();
        public long updateDate = insertDate;
        /** "1" ongoing, "2" finished/closed, "3" expired. */
        public String statusId = "1";
        public int readCount;
        public long stickUntil;
        public boolean pushFlag = true;
    }

    /** A bid (抢单) or a message on a post. */
    public static class Bid {
        public String id;
        public String postId;
        public String saId;
        public String text;
        public String price = "";
        public boolean anonymous;
        /** "0" open, "1" adopted. */
        public String status = "0";
        public long date = System.currentTimeMillis();
    }

    /** A bean record of the bill: positive amounts are income, negative expense. */
    public static class Bill {
        public String id;
        public String saId;
        public String description;
        public int amount;
        public String correlationId = "0";
        public long date = System.currentTimeMillis();
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Post> posts = new LinkedHashMap<>();
    public final List<Bid> bids = new ArrayList<>();
    public final List<Bill> bills = new ArrayList<>();
    /** saId -> ids of followed posts / followed accounts. */
    public final Map<String, List<String>> followedPosts = new HashMap<>();
    public final Map<String, List<String>> followedUsers = new HashMap<>();
    /** Push inbox: JSON records with id, saId, title, content, correlationTypeId, correlationId, readFlag, date. */
    public final List<JSONObject> pushMessages = new ArrayList<>();
    /** SMS codes issued by getCode, by phone number. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Uploaded files by their path ("/files/..."), served back under Urls.url + path. */
    public final Map<String, byte[]> files = new HashMap<>();
    /** Anything else an area keeps (orders, groups, check-ins, reports ...), by name. */
    public final Map<String, Object> extra = new HashMap<>();

    private int seq = 1000;

    public synchronized String nextId() {
        return String.valueOf(++seq);
    }

    /** Creates an account and its IM account in the NetEase stand-in. */
    public Account createAccount(String phoneNum, String password) {
        Account a = new Account();
        a.saId = nextId();
        a.phoneNum = phoneNum;
        a.password = password;
        a.token = UUID.randomUUID().toString();
        a.neteaseToken = UUID.randomUUID().toString();
        a.invitationCode = "MEP" + a.saId;
        a.nickName = "用户" + phoneNum.substring(Math.max(0, phoneNum.length() - 4));
        accounts.put(a.saId, a);
        NimCloud.registerAccount(a.saId, a.neteaseToken, a.nickName, "");
        return a;
    }

    public Account byPhone(String phoneNum) {
        for (Account a : accounts.values()) {
            if (a.phoneNum.equals(phoneNum)) {
                return a;
            }
        }
        return null;
    }

    /** Adds a bill record and changes the balance. */
    public Bill bill(Account a, String description, int amount, String correlationId) {
        Bill b = new Bill();
        b.id = nextId();
        b.saId = a.saId;
        b.description = description;
        b.amount = amount;
        b.correlationId = correlationId;
        a.beans += amount;
        bills.add(b);
        return b;
    }

    /** Forgets everything the app created (tests call it between tests). */
    public synchronized void reset() {
        accounts.clear();
        posts.clear();
        bids.clear();
        bills.clear();
        followedPosts.clear();
        followedUsers.clear();
        pushMessages.clear();
        smsCodes.clear();
        files.clear();
        extra.clear();
        NimCloud.reset();
    }
}
