/*
 * Stand-in for the app's own REST backend (every Urls.* address and StartActivity.getVersionUrl):
 * the real server is not part of this project and can't be had here. A small HTTP server on
 * 127.0.0.1 with in-memory state; each endpoint takes the fields the app sends and answers the
 * fields the app reads. Areas register their endpoints by the last segment of the address.
 */
package com.garnedor.mep.backend;

import com.garnedor.mep.singleClass.EncryptionHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {

    /** One endpoint: answers a request with the JSON the app reads. */
    public interface Endpoint {
        JSONObject handle(Req req) throws Exception;
    }

    /** A request: its form, query and multipart fields, and uploaded files. */
    public static class Req {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        Req(String path) {
            this.path = path;
        }

        public String p(String name) {
            return params.get(name);
        }

        public String p(String name, String def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        public int i(String name, int def) {
            try {
                return Integer.parseInt(p(name, String.valueOf(def)));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** Thrown by an endpoint to answer at once with a retCode (and message). */
    public static class Reply extends RuntimeException {
        public final JSONObject json;

        public Reply(String retCode, String retMessage) {
            super(retCode);
            json = code(retCode, retMessage);
        }
    }

    private static Backend instance;

    public final Store store = new Store();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final HttpServer server;
    public final String base;

    /** The one backend of this JVM (the app's static fields outlive a test), started on first use. */
    public static synchronized Backend get() {
        if (instance == null) {
            try {
                instance = new Backend(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        AccountApi.register(this);
        HomeApi.register(this);
        InfoApi.register(this);
        PublishApi.register(this);
        MineApi.register(this);
        PayApi.register(this);
        GroupApi.register(this);
        ContactApi.register(this);
    }

    /** The version-check address the app is pointed at (StartActivity.getVersionUrl). */
    public String versionUrl() {
        return base + "/restful/setting/getVersion";
    }

    public void on(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    /** Checks sign == SHA-512(uuid + token) of the account saId; answers 8888 otherwise. */
    public Store.Account auth(Req req) {
        Store.Account a = store.accounts.get(req.p("saId", ""));
        String uuid = req.p("uuid", "");
        if (a == null || a.token == null || !EncryptionHelper.getStringSHA512(uuid + a.token).equals(req.p("sign"))) {
            throw new Reply("8888", "签名无效，请重新登录");
        }
        return a;
    }

    public static JSONObject code(String retCode, String retMessage) {
        JSONObject json = new JSONObject();
        try {
            json.put("retCode", retCode);
            json.put("retMessage", retMessage);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public static JSONObject ok() {
        return code("200", "成功");
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            if (path.startsWith("/files/")) {
                byte[] f = store.files.get(path);
                if (f == null) {
                    status = 404;
                    out = new byte[0];
                } else {
                    out = f;
                    type = "application/octet-stream";
                }
            } else {
                Req req = new Req(path);
                parse(ex.getRequestURI().getRawQuery(), req);
                byte[] body = readAll(ex.getRequestBody());
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                if (ct != null && ct.startsWith("multipart/form-data")) {
                    Multipart.parse(body, ct, req);
                } else {
                    parse(new String(body, StandardCharsets.UTF_8), req);
                }
                String name = path.substring(path.lastIndexOf('/') + 1);
                Endpoint e = endpoints.get(name);
                JSONObject json;
                if (e == null) {
                    status = 404;
                    json = code("404", "no such endpoint " + path);
                } else {
                    try {
                        synchronized (store) {
                            json = e.handle(req);
                        }
                    } catch (Reply r) {
                        json = r.json;
                    }
                }
                out = json.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = code("9999", "系统异常").toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parse(String form, Req req) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            req.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    /** The reference data the app cannot create itself (data.json beside this file). */
    public static JSONObject data() {
        try {
            File f = new File("stubs/backend/data.json");
            return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
