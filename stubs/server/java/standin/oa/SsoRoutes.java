// Stand-in for the SSO server that the SSO client library asks (com.dranevex.ssoapi.SSOTool, its
// "sso.server.prefix"): the OA stand-in's pages under /sso/, with its state. Both take form
// parameters. sso/login.html signs an account in with its mail name and password, as the OA's own
// sign-in does, and answers that session's SSO token: the ticket. sso/getUserinfo.html answers,
// for the ticket of a session still signed in, the user's info and, under the system code asked
// for when it is the OA's own ("oa"), the OA's applications as menus; for another ticket nothing.
package standin.oa;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static standin.oa.OaAccounts.str;
import static standin.oa.OaServer.obj;

class SsoRoutes {

    /** The system code of the OA itself, the one system whose menus this server keeps. */
    static final String SYSTEM = "oa";

    static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String reply = null;
        synchronized (OaServer.class) {
            if (path.equals("/sso/login.html")) {
                reply = login(form.get("username"), form.get("password"));
            } else if (path.equals("/sso/getUserinfo.html")) {
                reply = userinfo(form.get("ticket"), form.get("syscode"));
            }
        }
        byte[] bytes = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The ticket of a new session of the account, or "" for a wrong name or password. */
    private static String login(String email, String password) {
        JsonObject account = OaServer.accounts.get(email);
        if (account == null || !str(account, "password").equals(password)) {
            return "";
        }
        return OaServer.ssoTokens.get(OaServer.signIn(account));
    }

    private static String userinfo(String ticket, String system) {
        for (Map.Entry<String, String> e : OaServer.ssoTokens.entrySet()) {
            JsonObject account = OaServer.sessions.get(e.getKey());
            if (e.getValue().equals(ticket) && account != null) {
                JsonObject menus = new JsonObject();
                if (SYSTEM.equals(system)) {
                    JsonArray apps = new JsonArray();
                    for (JsonElement group : OaServer.seed.getAsJsonArray("applicationGroups")) {
                        apps.addAll(group.getAsJsonObject().getAsJsonArray("apps"));
                    }
                    menus.add(SYSTEM, apps);
                }
                JsonObject user = obj("userid", Long.parseLong(str(account, "qsUid")), "username", str(account, "email"),
                        "employeeID", str(account, "compno"), "realname", str(account, "name"), "menuinfo", menus);
                return obj("uid", ticket, "userinfo", user).toString();
            }
        }
        return "";
    }

    private SsoRoutes() {
    }
}
