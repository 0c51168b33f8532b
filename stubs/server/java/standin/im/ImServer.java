/*
 * Stand-in for the IM server that the uc client talks to: REST under /uccserver/uccapi and
 * /presenceserver/presenceapi, CAS and SDK sign-in under /cas/casapi, the message channel (long
 * poll GET /stream, batch POST /uccserver/uccapi/message/send), the file server under /ucfserver
 * and the HTTP-DNS lookup /d. Real state (ImState), seeded from standin/im/seed.json, served over
 * plain HTTP on 127.0.0.1 with a free port. start() sets the system properties uc.server (the
 * client's environment host) and uc.httpdns (its HTTP-DNS lookup) to this server.
 *
 * API for routes of other parts (in their own files, package standin.im.<part>):
 *   public class Routes { public static void install(ImServer server) { ... } }
 *   start() looks up standin.im.conf.Routes, standin.im.screens.Routes, standin.im.contacts.Routes, standin.im.meeting.Routes and
 *   standin.im.lib.Routes, standin.im.confcalls.Routes by name and calls install(server) of each one present, before the first
 *   request is served.
 *   server.route("/uniform/rs/conference/list", handler)  exact path (query string aside)
 *   server.prefix("/uniform/room/", handler)               every path starting so (longest wins)
 *   Handler: Object handle(ImServer.Req req) throws Exception; return ImServer.ok(data) for
 *     {"code":0,"data":data}, ImServer.fail(code), any JSONObject/JSONArray/String, byte[] or a Reply.
 *   req.user() the signed-in ImState.User of the request (form session_id, JSON sessionId, or the
 *     channel token); throws Unauthorized, answered with code 10101 (session timeout).
 *   req.param(name) (query, form or JSON body), req.json() (JSON body), req.body (raw bytes).
 *   server.hits(path) counts the answered requests to a path (tests wait on it); server.reset()
 *   goes back to the seed data.
 *   server.state() users, departments, groups, files, messages; server.deliver(userId, head, body)
 *   pushes a thrift message to the user's /stream; server.send(head, body) routes a message from
 *   one user as /message/send does (stored, sequenced, delivered to the peer or group members).
 */
package standin.im;

import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.thrift.TDeserializer;
import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;
import java.util.zip.InflaterInputStream;

public class ImServer {
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** Thrown by Req.user() when the request carries no valid session. */
    public static class Unauthorized extends RuntimeException {
    }

    private static final String[] ROUTE_CLASSES = {"standin.im.conf.Routes", "standin.im.screens.Routes", "standin.im.contacts.Routes",
            "standin.im.meeting.Routes", "standin.im.lib.Routes", "standin.im.confcalls.Routes"};
    private static ImServer instance;

    private final HttpServer http;
    private final String baseUrl;
    private volatile ImState state;
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final TreeMap<String, Handler> prefixes = new TreeMap<String, Handler>();
    private final Map<String, Integer> hits = new HashMap<String, Integer>();

    public static synchronized String start() {
        if (instance == null) {
            try {
                instance = new ImServer();
            } catch (IOException e) {
                throw new IllegalStateException("IM stand-in cannot start", e);
            }
        }
        System.setProperty("uc.server", instance.baseUrl);
        System.setProperty("uc.httpdns", instance.baseUrl + "/d");
        return instance.baseUrl;
    }

    public static synchronized ImServer get() {
        start();
        return instance;
    }

    private ImServer() throws IOException {
        state = new ImState(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        ImRoutes.install(this);
        ImApi.install(this);
        GroupOwnerRoutes.install(this);
        for (String name : ROUTE_CLASSES) {
            try {
                Class.forName(name).getMethod("install", ImServer.class).invoke(null, this);
            } catch (ClassNotFoundException e) {
                // that part adds no routes
            } catch (Exception e) {
                throw new IllegalStateException("routes of " + name, e);
            }
        }
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "im-standin");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /**
     * The IM user id of an access token that this server granted (/user/authorize), else null; the
     * task server stand-in resolves the tokens the task SDK hands to it this way.
     */
    public static Integer accessTokenUser(String accessToken) {
        ImServer s = instance;
        return s == null ? null : s.state.userByAccessToken(accessToken);
    }

    /**
     * Back to the seed data (tests that share one JVM start each from the same data): a new
     * ImState, no sessions, messages or files, the request counts at 0. Open channels of the old
     * state end by themselves.
     */
    public synchronized void reset() {
        state = new ImState(this);
        synchronized (hits) {
            hits.clear();
        }
    }

    /** How many requests to this path were answered so far (tests wait on it). */
    public int hits(String path) {
        synchronized (hits) {
            return hits.getOrDefault(path, 0);
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    public ImState state() {
        return state;
    }

    public synchronized void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public synchronized void prefix(String pathPrefix, Handler handler) {
        prefixes.put(pathPrefix, handler);
    }

    private synchronized Handler find(String path) {
        Handler h = routes.get(path);
        if (h != null) {
            return h;
        }
        String best = null;
        for (String p : prefixes.keySet()) {
            if (path.startsWith(p) && (best == null || p.length() > best.length())) {
                best = p;
            }
        }
        return best == null ? null : prefixes.get(best);
    }

    // ---------------------------------------------------------------- replies

    public static class Reply {
        public int status = 200;
        public String contentType = "application/json; charset=utf-8";
        public byte[] body = new byte[0];
        public final Map<String, String> headers = new HashMap<String, String>();

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public static JSONObject ok(Object data) {
        JSONObject o = new JSONObject();
        try {
            o.put("code", 0);
            if (data != null) {
                o.put("data", data);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    public static JSONObject ok() {
        return ok(null);
    }

    public static JSONObject fail(int code) {
        JSONObject o = new JSONObject();
        try {
            o.put("code", code);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    // ---------------------------------------------------------------- requests

    public class Req {
        public final String method;
        public final String path;
        public final byte[] body;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final HttpExchange exchange;
        private JSONObject json;

        Req(HttpExchange ex) throws IOException {
            exchange = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            body = readAll(ex.getRequestBody());
            query = parseForm(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                form = parseForm(new String(body, StandardCharsets.UTF_8));
            } else {
                form = new HashMap<String, String>();
                if (body.length > 0 && body[0] == '{') {
                    try {
                        json = new JSONObject(new String(body, StandardCharsets.UTF_8));
                    } catch (Exception e) {
                        json = null;
                    }
                }
            }
        }

        public JSONObject json() {
            return json != null ? json : new JSONObject();
        }

        public String param(String name) {
            if (query.containsKey(name)) {
                return query.get(name);
            }
            if (form.containsKey(name)) {
                return form.get(name);
            }
            if (json != null && json.has(name) && !json.isNull(name)) {
                return json.opt(name).toString();
            }
            return null;
        }

        public String param(String name, String dflt) {
            String v = param(name);
            return v == null ? dflt : v;
        }

        public int intParam(String name, int dflt) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (Exception e) {
                return dflt;
            }
        }

        public long longParam(String name, long dflt) {
            try {
                return Long.parseLong(param(name).trim());
            } catch (Exception e) {
                return dflt;
            }
        }

        /** The signed-in user; the request's session id must be current. */
        public ImState.User user() {
            String sid = param("session_id");
            if (sid == null) {
                sid = param("sessionId");
            }
            ImState.User u = state.userBySession(sid);
            if (u == null) {
                throw new Unauthorized();
            }
            return u;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<String, String>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                m.put(k, v);
            }
        }
        return m;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req req = new Req(ex);
            if ("/stream".equals(req.path)) {
                stream(req);
                return;
            }
            Handler h = find(req.path);
            Object result;
            if (h == null) {
                Reply r = new Reply();
                r.status = 404;
                r.body = ("{\"code\":404,\"path\":\"" + req.path + "\"}").getBytes(StandardCharsets.UTF_8);
                result = r;
            } else {
                try {
                    result = h.handle(req);
                } catch (Unauthorized e) {
                    result = fail(10101);
                }
            }
            write(ex, toReply(result));
            synchronized (hits) {
                hits.merge(req.path, 1, Integer::sum);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Reply r = new Reply();
            r.status = 500;
            r.body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            write(ex, r);
        } finally {
            ex.close();
        }
    }

    private static Reply toReply(Object result) {
        if (result instanceof Reply) {
            return (Reply) result;
        }
        Reply r = new Reply();
        if (result instanceof byte[]) {
            r.contentType = "application/octet-stream";
            r.body = (byte[]) result;
        } else if (result != null) {
            r.body = result.toString().getBytes(StandardCharsets.UTF_8);
        }
        return r;
    }

    private static void write(HttpExchange ex, Reply r) throws IOException {
        ex.getResponseHeaders().set("Content-Type", r.contentType);
        for (Map.Entry<String, String> e : r.headers.entrySet()) {
            ex.getResponseHeaders().set(e.getKey(), e.getValue());
        }
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        if (r.body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(r.body);
            out.flush();
        }
    }

    // ---------------------------------------------------------------- message channel

    /**
     * GET /stream?cname=..&token=..: one JSON object a line, {"type":"data","content":base64 of the
     * raw-deflated head and body} or {"type":"noop"} every 20 s; the answer ends after 60 s and the
     * client connects again.
     */
    private void stream(Req req) throws IOException {
        HttpExchange ex = req.exchange;
        ImState.User user = state.userByToken(req.param("token"));
        if (user == null) {
            // a channel token that is no longer valid (session ended): refused, the client retries
            Reply r = toReply(fail(10101));
            r.status = 401;
            write(ex, r);
            ex.close();
            return;
        }
        ImState.Channel channel = state.channel(user.id);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        long end = System.currentTimeMillis() + 60000;
        long lastWrite = System.currentTimeMillis();
        int gen = channel.open();
        try {
            while (System.currentTimeMillis() < end && channel.current(gen)) {
                byte[] frame = channel.poll(gen, 1, TimeUnit.SECONDS);
                String line;
                if (frame != null) {
                    line = "{\"type\":\"data\",\"content\":\"" + Base64.getEncoder().encodeToString(rawDeflate(frame)) + "\"}";
                } else if (System.currentTimeMillis() - lastWrite >= 20000) {
                    line = "{\"type\":\"noop\"}";
                } else {
                    continue;
                }
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                lastWrite = System.currentTimeMillis();
            }
        } catch (IOException e) {
            // the client went away
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            channel.close();
            try {
                out.close();
            } catch (IOException e) {
                // already closed
            }
            ex.close();
        }
    }

    static byte[] rawDeflate(byte[] data) {
        Deflater d = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        d.setInput(data);
        d.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) {
            out.write(buf, 0, d.deflate(buf));
        }
        d.end();
        return out.toByteArray();
    }

    static byte[] inflate(byte[] data) throws IOException {
        return readAll(new InflaterInputStream(new java.io.ByteArrayInputStream(data)));
    }

    /** A message as the channel carries it: the head (length = body size) then the body. */
    public static byte[] frame(UcMessageHead head, UcMessageBody body) {
        try {
            TSerializer ser = new TSerializer(new TBinaryProtocol.Factory(false, true));
            byte[] b = ser.serialize(body);
            head.length = b.length;
            head.setLengthIsSet(true);
            byte[] h = ser.serialize(head);
            byte[] all = new byte[h.length + b.length];
            System.arraycopy(h, 0, all, 0, h.length);
            System.arraycopy(b, 0, all, h.length, b.length);
            return all;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Splits a frame into head and body; null if it is not one. */
    public static Object[] unframe(byte[] data) {
        try {
            TDeserializer des = new TDeserializer(new TBinaryProtocol.Factory(false, true));
            UcMessageHead head = new UcMessageHead();
            des.deserialize(head, data);
            if (head.length <= 0 || head.length >= data.length) {
                return null;
            }
            UcMessageBody body = new UcMessageBody();
            byte[] b = new byte[head.length];
            System.arraycopy(data, data.length - head.length, b, 0, head.length);
            des.deserialize(body, b);
            return new Object[]{head, body};
        } catch (Exception e) {
            return null;
        }
    }

    /** Pushes a message to one user's channel as it is (no new sequence number). */
    public void deliver(int userId, UcMessageHead head, UcMessageBody body) {
        state.channel(userId).offer(frame(head, body));
    }

    /** Routes a message as /message/send does; returns the stored message. */
    public ImState.Msg send(UcMessageHead head, UcMessageBody body) {
        return state.route(head, body);
    }

    /**
     * POST /uccserver/uccapi/message/send?user_id=..&session_id=<channel token>: zlib data of
     * [u32 little-endian length][frame]...; answers success_data / failed_data.
     */
    Object messageSend(Req req) throws Exception {
        ImState.User user = state.userByToken(req.param("session_id"));
        byte[] data = inflate(req.body);
        JSONArray ok = new JSONArray();
        JSONArray failed = new JSONArray();
        int off = 0;
        while (off + 4 <= data.length) {
            int len = (data[off] & 0xff) | (data[off + 1] & 0xff) << 8 | (data[off + 2] & 0xff) << 16
                    | (data[off + 3] & 0xff) << 24;
            off += 4;
            byte[] f = new byte[Math.min(len, data.length - off)];
            System.arraycopy(data, off, f, 0, f.length);
            off += len;
            Object[] hb = unframe(f);
            if (hb == null) {
                continue;
            }
            UcMessageHead head = (UcMessageHead) hb[0];
            JSONObject one = new JSONObject();
            one.put("app_id", head.appid);
            one.put("msg_id", head.id);
            if (user == null || head.fromJid == null || head.fromJid.userID != user.id) {
                one.put("code", 10101);
                one.put("conversation", head.conversation);
                one.put("seq", 0);
                one.put("timestamp", 0);
                failed.put(one);
                continue;
            }
            int code = state.check(head);
            if (code != 0) {
                one.put("code", code);
                one.put("conversation", head.conversation);
                one.put("seq", 0);
                one.put("timestamp", 0);
                failed.put(one);
                continue;
            }
            ImState.Msg m = state.route(head, (UcMessageBody) hb[1]);
            one.put("code", 0);
            one.put("conversation", m.head.conversation);
            one.put("seq", m.head.seq);
            one.put("timestamp", m.head.timestamp);
            ok.put(one);
        }
        JSONObject r = new JSONObject();
        r.put("success_data", ok);
        r.put("failed_data", failed);
        return r;
    }

    static boolean isApp(short appid, AppId app) {
        return appid == app.getValue();
    }

    static List<Integer> ints(JSONArray a) {
        List<Integer> l = new ArrayList<Integer>();
        if (a != null) {
            for (int i = 0; i < a.length(); i++) {
                l.add(a.optInt(i));
            }
        }
        return l;
    }
}
