/*
 * Stand-in for the task server that the task SDK (com.sellelor.tasksdk) talks to: every call is a
 * POST with a JSON body, answered {code, msg, request_id, timestamp, data}. Real state (TaskState),
 * seeded from standin/task/seed.json, served over plain HTTP on 127.0.0.1 with a free port.
 * start() sets the system property task.server, from which the SDK takes its server URL.
 *
 * Sign-in: /user/authorize takes an access token. A token of the seed, or one that the IM
 * stand-in issued (asked through standin.im.ImServer.accessTokenUser(String) when that exists),
 * opens a session; every other call must carry its Session-Id header, else code 14444 (session
 * timeout). expireSessions() ends all sessions, as the server does when they time out. The other
 * users concerned by a change hear of it over the IM stand-in's channel (TodoNotices).
 */
package standin.task;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public class TaskServer {

    interface Handler {
        Object handle(TaskState.User user, Object body) throws Exception;
    }

    /** A reply with a code other than 0. */
    static class Fail extends Exception {
        final int code;

        Fail(int code) {
            super("code " + code);
            this.code = code;
        }
    }

    private static TaskServer instance;

    private final HttpServer http;
    private final String baseUrl;
    final TaskState state;
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final Set<String> open = new HashSet<String>();

    public static synchronized String start() {
        if (instance == null) {
            try {
                instance = new TaskServer();
            } catch (Exception e) {
                throw new IllegalStateException("task stand-in cannot start", e);
            }
        }
        System.setProperty("task.server", instance.baseUrl);
        return instance.baseUrl;
    }

    /** Ends every session, as a server-side session timeout does: the next call gets 14444. */
    public static synchronized void expireSessions() {
        start();
        synchronized (instance.state) {
            instance.state.sessions.clear();
        }
    }

    private TaskServer() throws Exception {
        state = TaskState.load("standin/task/seed.json");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/taskserver";
        TaskRoutes.install(this);
        http.createContext("/taskserver/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "task-standin");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** A route that needs a session. */
    void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** A route that is answered without a session. */
    void openRoute(String path, Handler handler) {
        routes.put(path, handler);
        open.add(path);
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] out;
        try {
            out = respond(ex).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            out = ("{\"code\":500,\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private JSONObject respond(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath().substring("/taskserver".length());
        JSONObject reply = new JSONObject();
        reply.put("request_id", UUID.randomUUID().toString());
        try {
            Handler handler = routes.get(path);
            if (handler == null) {
                throw new Fail(404);
            }
            String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            Object body = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text.isEmpty() ? "{}" : text);
            Object data;
            synchronized (state) {
                TaskState.User user = state.userOfSession(ex.getRequestHeaders().getFirst("Session-Id"));
                if (user == null && !open.contains(path)) {
                    throw new Fail(14444);
                }
                data = handler.handle(user, body);
                reply.put("timestamp", state.tick());
            }
            if (data instanceof JSONObject && ((JSONObject) data).has("code")) {
                JSONObject full = (JSONObject) data;
                for (String key : TaskState.keys(full)) {
                    reply.put(key, full.get(key));
                }
            } else {
                reply.put("code", 0);
                if (data != null) {
                    reply.put("data", data);
                }
            }
        } catch (Fail f) {
            reply.put("code", f.code);
            reply.put("msg", f.getMessage());
        }
        return reply;
    }

    /** The user of an access token: the seed's tokens, else the IM stand-in's sign-in tokens. */
    TaskState.User userOfToken(String token) {
        for (TaskState.User u : state.users.values()) {
            if (u.token != null && u.token.equals(token)) {
                return u;
            }
        }
        try {
            Class<?> im = Class.forName("standin.im.ImServer");
            Method m = im.getMethod("accessTokenUser", String.class);
            Object id = m.invoke(null, token);
            if (id instanceof Number) {
                return state.users.get(((Number) id).longValue());
            }
        } catch (ReflectiveOperationException e) {
            // no IM stand-in, or it issues no access tokens
        }
        return null;
    }

    String fileServerUrl() {
        String im = System.getProperty("uc.server");
        return im == null ? baseUrl + "/ucfserver" : im + "/ucfserver";
    }

    static List<TaskState.Rec> sortByUpdate(List<TaskState.Rec> list) {
        Collections.sort(list, new Comparator<TaskState.Rec>() {
            @Override
            public int compare(TaskState.Rec a, TaskState.Rec b) {
                return Long.compare(a.updateTime(), b.updateTime());
            }
        });
        return list;
    }

    static List<Long> longs(JSONArray array) {
        List<Long> list = new ArrayList<Long>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optLong(i));
        }
        return list;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
