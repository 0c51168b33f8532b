// Stand-in for the OA server (see OaServer): the office routes. The home page (banners, the
// user's often-used applications, news, the todo count), all applications and the often-used
// set, the news (messages) with read state, the todos of each user by type and status with
// paging and keyword search, quick, batch and form approval that change a todo's status, the
// classic and BPM details with their attachments and progress, the people a BPM step can go to,
// the service robot and the visit record.
package standin.oa;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.oa.OaAccounts.str;
import static standin.oa.OaServer.aesEncrypt;
import static standin.oa.OaServer.fail;
import static standin.oa.OaServer.obj;
import static standin.oa.OaServer.ok;
import static standin.oa.OaServer.route;
import static standin.oa.OaServer.seed;
import static standin.oa.OaServer.signedIn;
import static standin.oa.OaServer.signedOut;

class OaOffice {

    static final int PAGE_SIZE = 10;

    static Map<Integer, JsonObject> todos = new LinkedHashMap<>();
    static Map<String, Set<String>> readNews = new HashMap<>();        // compno -> news ids read
    static Map<String, List<String>> oftenUsed = new HashMap<>();      // compno -> application codes
    static List<JsonObject> visits = new ArrayList<>();

    static void reset() {
        todos.clear();
        for (JsonElement e : seed.getAsJsonArray("todos")) {
            JsonObject todo = e.getAsJsonObject().deepCopy();
            todos.put(todo.get("todoId").getAsInt(), todo);
        }
        readNews.clear();
        oftenUsed.clear();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("oftenUsed").entrySet()) {
            List<String> codes = new ArrayList<>();
            for (JsonElement c : e.getValue().getAsJsonArray()) {
                codes.add(c.getAsString());
            }
            oftenUsed.put(e.getKey(), codes);
        }
        visits.clear();
        // pictures of the applications and banners, and the attachments, as the server serves them
        for (JsonElement g : seed.getAsJsonArray("applicationGroups")) {
            for (JsonElement a : g.getAsJsonObject().getAsJsonArray("apps")) {
                OaServer.files.put("app-" + str(a.getAsJsonObject(), "code") + ".png", Pictures.png(0x0099E6));
            }
        }
        OaServer.files.put("banner.png", Pictures.png(0x00CC88));
        OaServer.files.put("news.png", Pictures.png(0xFF9900));
        OaServer.files.put("photo-1001.png", Pictures.png(0x3366CC)); // picture attachments
        OaServer.files.put("ticket-1004.png", Pictures.png(0xCC3366));
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("files").entrySet()) {
            OaServer.files.put(e.getKey(), e.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A route for signed-in users only. */
    interface UserRoute {
        JsonObject handle(OaServer.Request request, JsonObject account) throws Exception;
    }

    static void user(String path, UserRoute route) {
        route(path, r -> {
            JsonObject account = signedIn(r);
            return account == null ? signedOut() : route.handle(r, account);
        });
    }

    static void register() {
        user("api/app/homepage/v1/getHomePageInfoNew", OaOffice::home);
        user("api/app/homepage/getApplicationInfoNew", (r, a) -> ok(obj("applicationList", groups(a))));
        user("api/app/homepage/setDefaultIcon", (r, a) -> {
            List<String> codes = new ArrayList<>();
            for (String code : String.valueOf(r.str("code")).split(",")) {
                if (!code.isEmpty() && app(code) != null) {
                    codes.add(code);
                }
            }
            oftenUsed.put(str(a, "compno"), codes);
            return ok("");
        });
        user("api/app/news/hasMoreNews", (r, a) -> ok(obj("hasNewMessage", unread(a) ? "1" : "0")));
        user("api/app/news/getNewsList", OaOffice::newsList);
        user("api/app/todocenter/getTodoAndMsgSign", (r, a) -> ok(obj("todoNum", pending(a), "hasNewMessage", unread(a) ? "1" : "0")));
        user("api/app/todocenter/getTodoTypeGroupList", (r, a) -> ok(obj("todoTypeGroupList", typeGroups(a, r.str("todoStatus")))));
        user("api/app/todocenter/getTodoList_V2", (r, a) ->
                ok(obj("todoList", page(todosOf(a, r.str("todoStatus"), r.str("todoType"), r.str("queryParam")), intOf(r.str("pageIndex"), 1), PAGE_SIZE))));
        user("api/app/todocenter/getMyInitiateList", (r, a) ->
                ok(obj("todoList", page(todosOf(a, "100", r.str("todoType"), r.str("queryParam")), intOf(r.str("pageIndex"), 1),
                        intOf(r.str("pageSize"), PAGE_SIZE)))));
        user("api/app/todocenter/approve", (r, a) -> {
            JsonObject todo = todos.get(intOf(r.str("todoId"), -1));
            return ok(obj("result", decide(todo, a, intOf(r.str("action"), 1), r.str("description"))));
        });
        user("api/app/todocenter/batchApprove", (r, a) -> {
            int done = 0;
            int failed = 0;
            for (JsonElement e : r.body.getAsJsonArray("todoIdList")) {
                JsonObject item = e.getAsJsonObject();
                JsonObject todo = todos.get(intOf(str(item, "todoId"), -1));
                if ("0".equals(decide(todo, a, intOf(r.str("action"), 1), str(item, "description")))) {
                    done++;
                } else {
                    failed++;
                }
            }
            return ok(obj("errorCode", "0", "errorMessage", "已审批成功" + done + "项,失败" + failed + "项", "result", failed == 0 ? "0" : "1",
                    "successCount", String.valueOf(done), "errorCount", String.valueOf(failed)));
        });
        user("api/app/todocenter/gethavaDoneData", (r, a) -> {
            JsonObject todo = todos.get(intOf(r.str("todoId"), -1));
            if (todo == null || !todo.has("detail")) {
                return fail(3, "该待办不存在");
            }
            return ok(obj("detailInfo", todo.get("detail")));
        });
        user("api/app/todocenter/approveDetail", (r, a) -> {
            JsonObject todo = todos.get(intOf(r.str("todoId"), -1));
            JsonObject params = r.body.has("submitParam") ? r.body.getAsJsonObject("submitParam") : new JsonObject();
            String operation = todo == null ? "" : str(params, str(todo, "operationCode"));
            String comment = todo == null ? "" : str(params, str(todo, "commentCode"));
            if (todo != null && !params.has(str(todo, "operationCode"))) {
                return ok(obj("errorCode", "1", "errorMessage", "请选择审批操作"));
            }
            String result = decide(todo, a, intOf(operation, 1), comment);
            return "0".equals(result) ? ok(obj("errorCode", "0", "errorMessage", "审批成功"))
                    : ok(obj("errorCode", result, "errorMessage", "该待办已处理"));
        });
        user("api/app/todocenter/getFileInputStream", (r, a) -> file(r.str("fileUrl")));
        user("api/app/todocenter/getFileInputStreamV2", (r, a) -> file(r.str("file_no")));
        user("api/app/todocenter/getApprovalProgress", (r, a) -> {
            JsonObject todo = todos.get(intOf(r.str("todoId"), -1));
            return todo == null ? fail(3, "该待办不存在") : ok(todo.getAsJsonArray("progress"));
        });
        user("api/app/todocenter/gethavaDoneDataNew", (r, a) -> {
            JsonObject todo = todos.get(intOf(r.str("todoId"), -1));
            if (todo == null || !todo.has("bpm")) {
                return ok(obj("status", "500", "errmsg", "该流程不存在"));
            }
            JsonObject bpm = todo.getAsJsonObject("bpm").deepCopy();
            bpm.addProperty("status", "200");
            if (!"0".equals(str(todo, "status"))) {
                bpm.remove("myMenu");
            }
            return ok(bpm);
        });
        user("api/app/todocenter/getTripartiteApvPro", (r, a) -> {
            JsonObject todo = todos.get(intOf(r.str("todoId"), -1));
            if (todo == null || !todo.has("bpm")) {
                return ok(obj("status", "500", "errmsg", "该流程不存在"));
            }
            JsonArray data = new JsonArray();
            int i = 0;
            for (JsonElement step : todo.getAsJsonArray("progress")) {
                JsonObject s = step.getAsJsonObject();
                JsonArray value = new JsonArray();
                value.add(kv("审批人", fullName(str(s, "initiator_name"))));
                value.add(kv("审批操作", "0".equals(str(s, "status")) ? "待审批" : ("2".equals(str(s, "status")) ? "驳回" : "同意")));
                value.add(kv("审批时间", str(s, "init_time")));
                value.add(kv("流程节点", str(s, "node")));
                value.add(kv("审批内容", str(s, "description")));
                data.add(obj("id", String.valueOf(i++), "value", value));
            }
            return ok(obj("status", "200", "data", data));
        });
        user("api/app/todocenter/getApproveMembers", (r, a) -> {
            JsonObject todo = todos.get(intOf(r.str("todoId"), -1));
            JsonObject param = r.body.getAsJsonObject("submitParam");
            if (todo == null || !todo.has("bpm") || !"0".equals(str(todo, "status"))) {
                return ok(obj("status", "500", "errmsg", "该待办已处理"));
            }
            if ("2".equals(str(param, "action"))) {
                decide(todo, a, 2, str(param, "comment"));
                return ok(obj("status", "201", "errmsg", "已驳回"));
            }
            todo.addProperty("pendingComment", str(param, "comment"));
            JsonArray next = todo.getAsJsonObject("bpm").getAsJsonArray("nextApprovers");
            return next == null || next.size() == 0 ? ok(obj("status", "202", "errmsg", ""))
                    : ok(obj("status", "200", "errmsg", "", "approverList", next));
        });
        user("api/app/todocenter/submitApproveMembers", (r, a) -> {
            JsonObject todo = todos.get(intOf(r.str("todoId"), -1));
            JsonObject param = r.body.getAsJsonObject("submitParam");
            if (str(param, "participants").isEmpty()) {
                return ok(obj("status", "500", "errmsg", "请选择审批人"));
            }
            String result = decide(todo, a, 1, todo == null ? "" : str(todo, "pendingComment"));
            if (!"0".equals(result)) {
                return ok(obj("status", "500", "errmsg", "该待办已处理"));
            }
            todo.addProperty("nextParticipants", str(param, "participants"));
            return ok(obj("status", "200", "errmsg", "提交成功"));
        });
        user("api/app/todocenter/getUsers", (r, a) -> {
            String key = String.valueOf(r.str("key") == null ? "" : r.str("key"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("members")) {
                JsonObject m = e.getAsJsonObject();
                if (key.isEmpty() || str(m, "userName").contains(key) || str(m, "userId").contains(key)) {
                    found.add(m);
                }
            }
            int index = intOf(r.str("pageIndex"), 1);
            int size = intOf(r.str("pageSize"), PAGE_SIZE);
            JsonArray data = page(found, index, size);
            return ok(obj("status", "200", "errmsg", "", "size", data.size(), "total", found.size(), "page", index,
                    "pageCnt", (found.size() + size - 1) / size, "start", (index - 1) * size, "data", data));
        });
        // the attendance system's route for the beacons its page collects (routeUrl of the JS bridge)
        OaServer.route("attendance/beacons", r -> {
            OaServer.beaconReports.add(r.body.toString());
            return ok("");
        });
        user("api/nlpNew", (r, a) -> {
            String question = OaServer.rsaDecrypt(r.str("question"));
            JsonObject reply = ok(str(seed, "robotUrl") + "?q=" + URLEncoder.encode(String.valueOf(question), "UTF-8"));
            reply.addProperty("message", "OK");
            return reply;
        });
        user("api/his/save", (r, a) -> {
            visits.add(r.body);
            return ok("");
        });
    }

    // ---- home and applications ----

    private static JsonObject home(OaServer.Request r, JsonObject account) {
        JsonArray banners = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            b.addProperty("bannerPicAddr", OaServer.base() + "files/banner.png");
            banners.add(b);
        }
        JsonArray news = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("news")) {
            JsonObject n = e.getAsJsonObject();
            news.add(obj("title", str(n, "title"), "abstract", aesEncrypt(str(n, "content")), "informationUrl", str(n, "url")));
            if (news.size() == 3) {
                break;
            }
        }
        JsonArray often = new JsonArray();
        for (String code : oftenUsed.getOrDefault(str(account, "compno"), new ArrayList<>())) {
            often.add(appModel(app(code), account));
        }
        return ok(obj("bannerRatio", 0.4f, "qsUid", str(account, "qsUid"), "qsToken", str(account, "qsToken"),
                "todoNum", String.valueOf(pending(account)), "unreadNews", unread(account) ? "1" : "0",
                "personalUrl", str(seed, "personalUrl"), "showMoreBtn", "1", "showSSOQrLoginBtn", "1",
                "allApplicationList", groups(account), "bannerList", banners, "news", news, "applicationList", often));
    }

    private static JsonArray groups(JsonObject account) {
        JsonArray groups = new JsonArray();
        for (JsonElement g : seed.getAsJsonArray("applicationGroups")) {
            JsonArray apps = new JsonArray();
            for (JsonElement a : g.getAsJsonObject().getAsJsonArray("apps")) {
                apps.add(appModel(a.getAsJsonObject(), account));
            }
            groups.add(obj("applicationTypeName", str(g.getAsJsonObject(), "name"), "applicationDetailList", apps));
        }
        return groups;
    }

    static JsonObject app(String code) {
        for (JsonElement g : seed.getAsJsonArray("applicationGroups")) {
            for (JsonElement a : g.getAsJsonObject().getAsJsonArray("apps")) {
                if (str(a.getAsJsonObject(), "code").equals(code)) {
                    return a.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** An ApplicationModel; a todo application ("type code,type name") carries its pending count. */
    private static JsonObject appModel(JsonObject app, JsonObject account) {
        String url = str(app, "url");
        String count = "";
        if (!"1".equals(str(app, "type")) && !"3".equals(str(app, "type")) && url.contains(",")) {
            count = String.valueOf(todosOf(account, "0", url.split(",")[0], null).size());
        }
        String picture = OaServer.base() + "files/app-" + str(app, "code") + ".png";
        return obj("applicationName", str(app, "name"), "applicationCode", str(app, "code"),
                "applicationPicAddr", picture, "applicationPicAddrF", picture, "applicationUrl", url,
                "applicationType", str(app, "type"), "todoCount", count, "more", false);
    }

    // ---- news ----

    private static boolean unread(JsonObject account) {
        Set<String> read = readNews.getOrDefault(str(account, "compno"), new HashSet<>());
        for (JsonElement e : seed.getAsJsonArray("news")) {
            if (!read.contains(str(e.getAsJsonObject(), "id"))) {
                return true;
            }
        }
        return false;
    }

    /** loadType "0": the newest; "1": those after lastNewsId. What is sent counts as read. */
    private static JsonObject newsList(OaServer.Request r, JsonObject account) {
        int limit = intOf(r.str("limit"), PAGE_SIZE);
        boolean after = "1".equals(r.str("loadType"));
        boolean started = !after;
        JsonArray list = new JsonArray();
        Set<String> read = readNews.computeIfAbsent(str(account, "compno"), k -> new HashSet<>());
        for (JsonElement e : seed.getAsJsonArray("news")) {
            JsonObject n = e.getAsJsonObject();
            if (!started) {
                started = str(n, "id").equals(r.str("lastNewsId"));
                continue;
            }
            if (list.size() == limit) {
                break;
            }
            list.add(obj("id", str(n, "id"), "title", str(n, "title"), "content", aesEncrypt(str(n, "content")),
                    "icon", OaServer.base() + "files/news.png", "url", str(n, "url"), "createDate", str(n, "createDate")));
            read.add(str(n, "id"));
        }
        return ok(obj("newsList", list));
    }

    // ---- todos ----

    /** The pending todos that wait for this user. */
    static int pending(JsonObject account) {
        return todosOf(account, "0", null, null).size();
    }

    /** status "0" waiting for the user, "1" the user decided, "100" the user started. */
    static List<JsonObject> todosOf(JsonObject account, String status, String type, String query) {
        List<JsonObject> list = new ArrayList<>();
        String me = str(account, "compno");
        for (JsonObject todo : todos.values()) {
            boolean mine = "100".equals(status) ? me.equals(str(todo, "starter"))
                    : me.equals(str(todo, "owner")) && String.valueOf(status).equals(str(todo, "status"));
            if (!mine || (type != null && !type.isEmpty() && !type.equals(str(todo, "typeCode")))) {
                continue;
            }
            if (query != null && !query.isEmpty() && !(str(todo, "initiatorName") + str(todo, "summary") + str(todo, "comments")).contains(query)) {
                continue;
            }
            list.add(todo);
        }
        return list;
    }

    private static JsonArray typeGroups(JsonObject account, String status) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonElement e : seed.getAsJsonArray("todoTypes")) {
            JsonObject type = e.getAsJsonObject();
            int count = todosOf(account, status, str(type, "code"), null).size();
            if (count == 0 && !"0".equals(status)) {
                continue;
            }
            JsonObject group = groups.computeIfAbsent(str(type, "systemName"),
                    name -> obj("systemName", name, "totalTodoNum", 0, "todoTypeList", new JsonArray()));
            group.addProperty("totalTodoNum", group.get("totalTodoNum").getAsInt() + count);
            group.getAsJsonArray("todoTypeList").add(obj("todoTypeCode", str(type, "code"), "todoTypeName", str(type, "name"),
                    "todoNum", count, "iconUrl", "", "batchApprovalFlag", str(type, "batch")));
        }
        JsonArray list = new JsonArray();
        for (JsonObject g : groups.values()) {
            list.add(g);
        }
        return list;
    }

    /** A page (1-based) of the todos as TodoListModels; the summary goes encrypted. */
    private static JsonArray page(List<JsonObject> items, int index, int size) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(index - 1, 0) * size; i < items.size() && page.size() < size; i++) {
            JsonObject item = items.get(i);
            if (item.has("todoId")) {
                JsonObject t = obj("todoId", item.get("todoId"), "initiatorName", str(item, "initiatorName"),
                        "summary", aesEncrypt(str(item, "summary")), "comments", str(item, "comments"),
                        "initTime", str(item, "initTime"), "quickHandlable", item.get("quickHandlable"),
                        "hasDescription", item.get("hasDescription"), "detailUrl", str(item, "detailUrl"),
                        "description", str(item, "description"), "action", str(item, "action"),
                        "actionName", str(item, "actionName"), "approveTime", str(item, "approveTime"), "flag", item.get("flag"));
                page.add(t);
            } else {
                page.add(item);
            }
        }
        return page;
    }

    /**
     * The user decides a todo: action 1 agrees, 2 rejects. Returns "0" when done, "4" when it was
     * decided already (or is not the user's), "7" when its starter withdrew it.
     */
    static String decide(JsonObject todo, JsonObject account, int action, String comment) {
        if (todo == null || !str(account, "compno").equals(str(todo, "owner"))) {
            return "4";
        }
        if (todo.has("withdrawn") && todo.get("withdrawn").getAsBoolean()) {
            return "7";
        }
        if (!"0".equals(str(todo, "status"))) {
            return "4";
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        todo.addProperty("status", "1");
        todo.addProperty("action", String.valueOf(action));
        todo.addProperty("actionName", action == 2 ? "驳回" : "同意");
        todo.addProperty("description", comment == null ? "" : comment);
        todo.addProperty("approveTime", time);
        for (JsonElement e : todo.getAsJsonArray("progress")) {
            JsonObject step = e.getAsJsonObject();
            if ("0".equals(str(step, "status")) && str(account, "name").equals(str(step, "initiator_name"))) {
                step.addProperty("status", action == 2 ? "2" : "1");
                step.addProperty("init_time", time);
                step.addProperty("description", comment == null ? "" : comment);
                break;
            }
        }
        return "0";
    }

    private static JsonObject file(String name) {
        byte[] bytes = OaServer.files.get(String.valueOf(name));
        return bytes == null ? fail(3, "附件不存在") : ok(Base64.getEncoder().encodeToString(bytes));
    }

    private static JsonObject kv(String key, String value) {
        return obj("key", key, "value", value);
    }

    static int intOf(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /** Solid one-colour PNG pictures for the applications and banners. */
    /** "name&nbsp;mailname" as the BPM system shows a person it knows, else the bare name. */
    private static String fullName(String name) {
        for (JsonObject account : OaServer.accounts.values()) {
            if (name.equals(str(account, "name"))) {
                String email = str(account, "email");
                return name + "&nbsp;" + email.substring(0, email.indexOf('@'));
            }
        }
        return name;
    }

    static class Pictures {
        static byte[] png(int rgb) {
            try {
                java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D g = image.createGraphics();
                g.setColor(new java.awt.Color(rgb));
                g.fillRect(0, 0, 48, 48);
                g.dispose();
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                javax.imageio.ImageIO.write(image, "png", out);
                return out.toByteArray();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private OaOffice() {
    }
}
