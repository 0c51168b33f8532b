/*
 * Routes of the app center's approval messages on the IM server stand-in: the
 * status of OA messages (pending, approved, ...). Each stored OA message has its status: the one
 * the app sent in it (APIOAContent.status) until a client of the user changes it; the message
 * itself stays as it was sent.
 *   POST /uccserver/uccapi/message/oastatusbyid         form session_id, user_id, data=[{app_id, seq}]
 *        -> data [{app_id, seq, status}] for each OA message of the user with that app and seq
 *   POST /uccserver/uccapi/message/oastatuschangebyappid form session_id, user_id, data=[{app_id, seq, status}]
 *        -> the messages' status changed; data [{app_id, seq, status}] of those changed
 * and a plain stand-in for the approval app's own server, which the action buttons of its OA
 * messages call:
 *   GET /oaapp/approve?id=<approval>&result=<status>  decides the approval once: {"code":0,"status":<its status>}
 *        (a decided approval keeps its first decision)
 */
package standin.im.confcalls;

import com.sellelor.uc.thrift.AppId;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.im.ImServer;
import standin.im.ImState;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class Routes {
    private static final String UCC = "/uccserver/uccapi";
    /** Changed statuses of stored OA messages (a reset of the server drops its messages, and with them these). */
    private static final Map<ImState.Msg, Short> changed = Collections.synchronizedMap(new WeakHashMap<ImState.Msg, Short>());
    /** The approval app's decisions (approval id -> status), forgotten with a reset of the server. */
    private static final Map<ImState, Map<String, Integer>> decisions = new WeakHashMap<ImState, Map<String, Integer>>();

    public static void install(final ImServer s) {
        s.route(UCC + "/message/oastatusbyid", r -> {
            ImState.User u = r.user();
            JSONArray asked = new JSONArray(r.param("data", "[]"));
            JSONArray data = new JSONArray();
            for (int i = 0; i < asked.length(); i++) {
                JSONObject q = asked.getJSONObject(i);
                ImState.Msg m = oaMessage(s.state(), u.id, q.optInt("app_id"), q.optLong("seq"));
                if (m != null) {
                    data.put(new JSONObject().put("app_id", q.optInt("app_id")).put("seq", q.optLong("seq"))
                            .put("status", status(m)));
                }
            }
            return ImServer.ok(data);
        });
        s.route(UCC + "/message/oastatuschangebyappid", r -> {
            ImState.User u = r.user();
            JSONArray changes = new JSONArray(r.param("data", "[]"));
            JSONArray data = new JSONArray();
            for (int i = 0; i < changes.length(); i++) {
                JSONObject c = changes.getJSONObject(i);
                if (!c.has("status")) {
                    continue;
                }
                ImState.Msg m = oaMessage(s.state(), u.id, c.optInt("app_id"), c.optLong("seq"));
                if (m != null) {
                    changed.put(m, (short) c.getInt("status"));
                    data.put(new JSONObject().put("app_id", c.optInt("app_id")).put("seq", c.optLong("seq"))
                            .put("status", status(m)));
                }
            }
            return ImServer.ok(data);
        });
        s.route("/oaapp/approve", r -> {
            String id = r.param("id");
            int result = r.intParam("result", -1);
            if (id == null || result < 0) {
                return ImServer.fail(400);
            }
            synchronized (decisions) {
                Map<String, Integer> made = decisions.computeIfAbsent(s.state(), k -> new java.util.HashMap<String, Integer>());
                made.putIfAbsent(id, result);
                return new JSONObject().put("code", 0).put("status", made.get(id));
            }
        });
    }

    /** The status the server keeps for the user's OA message from the app (-1 when there is none). */
    public static int statusOf(int userId, int appId, long seq) {
        ImState.Msg m = oaMessage(ImServer.get().state(), userId, appId, seq);
        return m == null ? -1 : status(m);
    }

    private static short status(ImState.Msg m) {
        Short s = changed.get(m);
        return s != null ? s : m.body.apiOA.status;
    }

    /** The OA message with this sequence number between the user and the app, or null. */
    private static ImState.Msg oaMessage(ImState state, int userId, int appId, long seq) {
        synchronized (state) {
            for (ImState.Msg m : state.messages) {
                if (m.head.seq == seq && m.head.appid == AppId.AppAPI.getValue() && m.body != null
                        && m.body.apiOA != null && m.head.fromJid != null && m.head.to != null
                        && ((m.head.fromJid.userID == appId && m.head.to.userID == userId)
                        || (m.head.fromJid.userID == userId && m.head.to.userID == appId))) {
                    return m;
                }
            }
        }
        return null;
    }
}
