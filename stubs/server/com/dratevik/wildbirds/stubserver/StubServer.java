package com.dratevik.wildbirds.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Replacement for the app's own HTTP server, which can't be had (see README, "Stand-ins").
 * It listens on 127.0.0.1 only and answers the app's JSON envelope for real over an in-memory
 * {@link State} seeded from seed.json:
 * request  {apiName, version, clientVersion, deviceId, deviceInfo, sessionId, networkType, channelId, platform,
 *           data = the request object as a JSON string}, POSTed to any path but the image ones, body maybe
 *           encrypted (the rule of stubs/native/wbsecurity.c), url signed with ?sign=;
 * response {ret, apiName, version, deviceId, errMessage, data = JSON string}, encrypted when the request was.
 * Each area registers its handlers in {@link #register}; GET /img/NAME serves a stored upload or a
 * placeholder image.
 */
public class StubServer {

    /** One apiName's work. Throws {@link ApiError} for a refusal. */
    public interface Api {
        Object call(Call call) throws ApiError;
    }

    /** A refusal: ret and the message the app shows. */
    public static class ApiError extends Exception {
        public final int ret;

        public ApiError(int ret, String message) {
            super(message);
            this.ret = ret;
        }
    }

    /** One request as the handlers see it. */
    public static class Call {
        public String apiName;
        public String version;
        public String deviceId;
        public String sessionId;
        public JsonObject data;
        /** The signed-in user for sessionId, or null. */
        public JsonObject user;

        public String str(String key) {
            JsonElement e = data == null ? null : data.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        public long num(String key, long def) {
            JsonElement e = data == null ? null : data.get(key);
            return e == null || e.isJsonNull() ? def : e.getAsLong();
        }

        /** The signed-in user, or the session error that sends the app back to sign in. */
        public JsonObject requireUser() throws ApiError {
            if (user == null) {
                throw new ApiError(State.ERR_SESSION_INVALID, "please sign in");
            }
            return user;
        }
    }

    private static final byte[] KEY = "wildbirds-stand-in".getBytes(StandardCharsets.US_ASCII);
    private static final Gson GSON = new Gson();

    /**
     * Sessions and tokens of servers stopped in this JVM. The tests start a server per test while the app's
     * background work of an earlier test may still send that test's session or token: such a request is not
     * answered (as if the old server were gone), instead of signing the current test's user out.
     */
    private static final java.util.Set<String> RETIRED = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private static final java.util.concurrent.atomic.AtomicInteger INSTANCES = new java.util.concurrent.atomic.AtomicInteger();

    public final State state;
    private final Map<String, Api> apis = new HashMap<String, Api>();
    /** The apiNames answered so far, in order. */
    public final java.util.List<String> calls = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());
    private HttpServer http;

    public StubServer(State state) {
        this.state = state;
        if (state.idPrefix.isEmpty()) {
            state.idPrefix = "s" + INSTANCES.incrementAndGet() + "-";
        }
        StartApis.registerAll(this);
        LoginApis.registerAll(this);
        HomeApis.registerAll(this);
        ContentApis.registerAll(this);
        GoodsApis.registerAll(this);
        CoinsApis.registerAll(this);
        VideoApis.registerAll(this);
        ForestApis.registerAll(this);
        PostingApis.registerAll(this);
        ProfileApis.registerAll(this);
        SettingsApis.registerAll(this);
        TestEntryApis.registerAll(this);
    }

    public void register(String apiName, Api api) {
        apis.put(apiName, api);
    }

    /** The handler registered so far for apiName, or null (a later area may answer part of an apiName itself). */
    public Api api(String apiName) {
        return apis.get(apiName);
    }

    /** Starts on 127.0.0.1:port (0 = any free port) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        RETIRED.remove(state.idPrefix);
        state.host = "127.0.0.1:" + http.getAddress().getPort();
        log("listening on http://" + state.host);
        return http.getAddress().getPort();
    }

    public void stop() {
        RETIRED.add(state.idPrefix);
        if (http != null) {
            http.stop(0);
        }
    }

    public String baseUrl() {
        return "http://" + state.host;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/") && "GET".equals(ex.getRequestMethod())) {
                byte[] img = state.image(path.substring(5));
                ex.getResponseHeaders().add("Content-Type", "image/png");
                reply(ex, 200, img);
                return;
            }
            if (path.startsWith(State.UPLOAD_PATH)) {
                Upload.handle(this, ex);
                return;
            }
            // a live room's stream addresses (VideoApis)
            if (path.startsWith("/live/") && "GET".equals(ex.getRequestMethod())) {
                VideoApis.stream(this, ex);
                return;
            }
            // the outside pages that test-entry cases fetch from this host (TestEntryApis)
            if (TestEntryApis.outside(this, ex, path)) {
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            boolean encrypted = body.length > 0 && body[0] != '{';
            String json = new String(encrypted ? transform(body) : body, StandardCharsets.UTF_8);
            if (fromRetiredServer(json)) {
                reply(ex, 500, new byte[0]);
                return;
            }
            String query = ex.getRequestURI().getRawQuery();
            String sign = query == null ? null : param(query, "sign");
            byte[] out = dispatch(json, sign, encrypted).getBytes(StandardCharsets.UTF_8);
            reply(ex, 200, encrypted ? transform(out) : out);
        } catch (Throwable t) {
            log("error: " + t);
            reply(ex, 500, new byte[0]);
        }
    }

    /** Answers one envelope; sign is the url's signature (checked when present). */
    public String dispatch(String json, String sign, boolean encrypted) {
        JsonObject req = JsonParser.parseString(json).getAsJsonObject();
        Call call = new Call();
        call.apiName = text(req, "apiName");
        call.version = text(req, "version");
        call.deviceId = text(req, "deviceId");
        call.sessionId = text(req, "sessionId");
        String data = text(req, "data");
        if (data != null && !data.isEmpty() && !"null".equals(data)) {
            JsonElement d = JsonParser.parseString(data);
            call.data = d.isJsonObject() ? d.getAsJsonObject() : null;
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("apiName", call.apiName);
        resp.addProperty("version", call.version);
        resp.addProperty("deviceId", call.deviceId == null || call.deviceId.isEmpty() ? state.newDeviceId() : call.deviceId);
        int ret = 0;
        String err = "";
        Object result = null;
        synchronized (state) {
            call.user = state.userForSession(call.sessionId);
            if (call.sessionId != null) {
                state.encryptedSessions.put(call.sessionId, encrypted);
            }
            Api api = apis.get(call.apiName);
            if (sign != null && !sign(json).equals(sign)) {
                ret = State.ERR_BAD_SIGN;
                err = "bad signature";
            } else if (api == null) {
                ret = State.ERR_UNKNOWN_API;
                err = "unknown api " + call.apiName;
            } else {
                try {
                    result = api.call(call);
                } catch (ApiError e) {
                    ret = e.ret;
                    err = e.getMessage();
                }
            }
        }
        calls.add(call.apiName);
        resp.addProperty("ret", ret);
        resp.addProperty("errMessage", err);
        resp.addProperty("data", result == null ? "" : result instanceof String ? (String) result : GSON.toJson(result));
        log(call.apiName + " " + call.version + " <- " + data + " -> ret " + ret + " " + err + " "
                + abbreviate(resp.get("data").getAsString()));
        return GSON.toJson(resp);
    }

    private static boolean fromRetiredServer(String json) {
        JsonObject req = JsonParser.parseString(json).getAsJsonObject();
        String sid = text(req, "sessionId");
        String data = text(req, "data");
        for (String prefix : RETIRED) {
            if ((sid != null && sid.startsWith(prefix)) || (data != null && data.contains("\"token\":\"" + prefix))) {
                return true;
            }
        }
        return false;
    }

    /** The byte rule of the native stand-in: reversible, so it both encrypts and decrypts. */
    public static byte[] transform(byte[] in) {
        byte[] out = new byte[in.length];
        for (int i = 0; i < in.length; i++) {
            out[i] = (byte) (in[i] ^ KEY[i % KEY.length] ^ (i & 0xff));
        }
        return out;
    }

    /** The signature rule of the native stand-in: 64-bit FNV-1a of the UTF-8 bytes, 16 hex digits. */
    public static String sign(String s) {
        long h = 0xcbf29ce484222325L;
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            h ^= (b & 0xff);
            h *= 0x100000001b3L;
        }
        return String.format("%016x", h);
    }

    static String param(String query, String name) {
        for (String kv : query.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0 && kv.substring(0, eq).equals(name)) {
                try {
                    return java.net.URLDecoder.decode(kv.substring(eq + 1), "UTF-8");
                } catch (IOException e) {
                    return kv.substring(eq + 1);
                }
            }
        }
        return null;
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

    static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
        ex.close();
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String abbreviate(String s) {
        return s.length() > 160 ? s.substring(0, 160) + "..." : s;
    }

    static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    /** A run by hand: java ... StubServer [port], default 18080 (the port the app's host strings name). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        new StubServer(State.seeded()).start(port);
    }
}
