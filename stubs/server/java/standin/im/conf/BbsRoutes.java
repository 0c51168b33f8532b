/*
 * The IM stand-in's work circle (BBS) routes under /bbsapp/bbs (installed by Routes): boards with
 * their posts and feeds, unread counts per user, read marks, comments with replies, task posts with
 * their sub-tasks and each user's answers (what the task page hands the app). Seeded from the "bbs"
 * part of standin/im/conf/conf.json.
 */
package standin.im.conf;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.im.ImServer;
import standin.im.ImState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

final class BbsRoutes {
    private static final String BBS = "/bbsapp/bbs";

    static class Board {
        int id;
        String name, pinyin, avatar = "", category = "";
    }

    static class Post {
        long id, createdAt;
        /** the chat group whose work circle the post is in, 0 for none */
        int boardId, author, groupId;
        String title, elements = "", feedType = "bbs";
        boolean commentEnabled = true;
        /** a task post's definition: {"sub_task_list": [...]}, else null */
        JSONObject task;
        final Set<Integer> readBy = new HashSet<Integer>();
    }

    static class Comment {
        long id, bbsId, rootId, parentId, createdAt;
        int userId, toUserId;
        boolean editor;
        String content;
    }

    final Map<Integer, Board> boards = new LinkedHashMap<Integer, Board>();
    final Map<Long, Post> posts = new LinkedHashMap<Long, Post>();
    final Map<Long, Comment> comments = new LinkedHashMap<Long, Comment>();
    /** answers to task posts: "bbsId/subTaskId/userId" -> items {id, content | src, ...} */
    final Map<String, List<JSONObject>> replies = new LinkedHashMap<String, List<JSONObject>>();
    /** the id of each user's answer to a sub-task, and of the user's answer to a task ("bbsId/userId") */
    final Map<String, Long> replyIds = new LinkedHashMap<String, Long>();
    private final AtomicLong nextId = new AtomicLong(50000);
    private final ImServer server;

    private BbsRoutes(ImServer server) {
        this.server = server;
    }

    /** Boards, posts and comments of the seed (again after a reset of the IM stand-in). */
    private synchronized void seed(JSONObject seed) throws Exception {
        boards.clear();
        posts.clear();
        comments.clear();
        replies.clear();
        replyIds.clear();
        long now = System.currentTimeMillis();
        JSONArray a = seed.getJSONArray("boards");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Board b = new Board();
            b.id = o.getInt("board_id");
            b.name = o.getString("board_name");
            b.pinyin = o.optString("first_pinyin", "#");
            b.category = o.optString("category");
            boards.put(b.id, b);
        }
        a = seed.getJSONArray("posts");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Post p = new Post();
            p.id = o.getLong("bbs_id");
            p.boardId = o.getInt("board_id");
            p.groupId = o.optInt("group_id");
            p.author = o.optInt("author", 1001);
            p.title = o.getString("title");
            p.elements = o.optString("elements", p.title);
            p.feedType = o.optString("feed_type", "bbs");
            p.commentEnabled = o.optInt("comment_enabled", 1) == 1;
            p.task = o.optJSONObject("task");
            p.createdAt = now - o.optInt("hours_ago") * 3600000L;
            for (int id : ConfStore.ints(o.optJSONArray("read_by"))) {
                p.readBy.add(id);
            }
            posts.put(p.id, p);
        }
        a = seed.getJSONArray("comments");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Comment c = new Comment();
            c.id = nextId.incrementAndGet();
            c.bbsId = o.getLong("bbs_id");
            c.userId = o.getInt("user_id");
            c.content = o.getString("content");
            c.createdAt = now - 600000L;
            comments.put(c.id, c);
        }
    }

    static void install(ImServer s, ConfStore st) throws Exception {
        BbsRoutes b = new BbsRoutes(s);
        b.seed(st.bbsSeed);
        st.onReseed.add(() -> {
            try {
                b.seed(st.bbsSeed);
            } catch (Exception e) {
                throw new IllegalStateException("seed of the work circle stand-in", e);
            }
        });
        b.routes(s);
    }

    private void routes(ImServer s) {
        ConfStore.route(s, BBS + "/board/new_lists.json", r -> {
            ImState.User u = r.user();
            JSONArray data = new JSONArray();
            synchronized (this) {
                for (Board b : boards.values()) {
                    JSONObject o = boardJson(b);
                    Post last = last(b.id);
                    o.put("bbs_id", last == null ? 0 : last.id);
                    o.put("title", last == null ? "" : last.title);
                    o.put("created_at", last == null ? 0 : last.createdAt);
                    o.put("unread_count", unread(b.id, u.id));
                    data.put(o);
                }
            }
            return ImServer.ok(data);
        });
        ConfStore.route(s, BBS + "/bbs/list_by_reader.json", r -> {
            ImState.User u = r.user();
            int boardId = r.intParam("board_id", 0);
            long maxId = r.longParam("max_id", 0);
            int count = r.intParam("count", 12);
            JSONArray data = new JSONArray();
            synchronized (this) {
                for (Post p : newestFirst()) {
                    if ((boardId == 0 || p.boardId == boardId) && (maxId <= 0 || p.id < maxId) && data.length() < count) {
                        JSONObject o = postJson(s, p);
                        o.put("read_status", p.readBy.contains(u.id) ? 1 : 0);
                        data.put(o);
                    }
                }
            }
            return ImServer.ok(data);
        });
        ConfStore.route(s, BBS + "/bbs/destroy.json", r -> {
            ImState.User u = r.user();
            synchronized (this) {
                for (Post p : posts.values()) {
                    if (r.intParam("id", 0) == 0 || p.boardId == r.intParam("id", 0)) {
                        p.readBy.add(u.id);
                    }
                }
            }
            return ImServer.ok();
        });
        ConfStore.route(s, BBS + "/stat/total_unread.json", r -> {
            ImState.User u = r.user();
            JSONObject data = new JSONObject();
            synchronized (this) {
                int total = 0;
                for (Board b : boards.values()) {
                    total += unread(b.id, u.id);
                }
                data.put("total_unread_count", total);
                Post last = last(0);
                data.put("last_bbs_info", last == null ? new JSONObject() : lastInfo(last));
            }
            return ImServer.ok(data);
        });
        ConfStore.route(s, BBS + "/stat/board_unread.json", r -> {
            ImState.User u = r.user();
            JSONArray data = new JSONArray();
            synchronized (this) {
                for (int id : ConfStore.ints(r.json().optJSONArray("board_ids"))) {
                    data.put(ConfStore.obj("board_id", id, "unread_count", unread(id, u.id)));
                }
            }
            return ImServer.ok(data);
        });
        ConfStore.route(s, BBS + "/board/info.json", r -> {
            ImState.User u = r.user();
            int boardId = r.intParam("board_id", 0);
            synchronized (this) {
                Board b = boards.get(boardId);
                if (b == null) {
                    return ImServer.fail(70001);
                }
                Post last = last(boardId);
                JSONObject board = ConfStore.obj("unread_count", unread(boardId, u.id), "board_id", boardId,
                        "last_bbs_info", last == null ? new JSONObject() : lastInfo(last));
                return ImServer.ok(ConfStore.obj("board_data", board));
            }
        });
        ConfStore.route(s, BBS + "/bbs/ackread_batch.json", r -> {
            ImState.User u = r.user();
            int boardId = r.intParam("board_id", 0);
            synchronized (this) {
                for (Post p : posts.values()) {
                    if (boardId == 0 || p.boardId == boardId) {
                        p.readBy.add(u.id);
                    }
                }
            }
            return ImServer.ok();
        });
        ConfStore.route(s, BBS + "/feed/lists.json", r -> {
            r.user();
            int boardId = r.intParam("board_id", 0);
            int groupId = r.intParam("group_id", 0);
            long maxId = r.longParam("max_id", 0);
            int count = r.intParam("count", 8);
            int start = r.intParam("start", 0);
            String keyword = r.param("keyword", "");
            String feedType = r.param("feed_type", "");
            JSONArray data = new JSONArray();
            int skipped = 0;
            synchronized (this) {
                for (Post p : newestFirst()) {
                    boolean match = (boardId == 0 || p.boardId == boardId) && (groupId == 0 || p.groupId == groupId)
                            && (maxId <= 0 || p.id < maxId)
                            && (feedType.isEmpty() || feedType.equals(p.feedType))
                            && (keyword.isEmpty() || p.title.contains(keyword) || p.elements.contains(keyword));
                    if (!match) {
                        continue;
                    }
                    if (skipped++ < start) {
                        continue;
                    }
                    if (data.length() < count) {
                        data.put(feedJson(s, p));
                    }
                }
            }
            return ImServer.ok(data);
        });
        ConfStore.route(s, BBS + "/feed/home.json", r -> {
            r.user();
            long feedId = r.longParam("feed_id", 0);
            JSONArray data = new JSONArray();
            synchronized (this) {
                Post p = posts.get(feedId);
                if (p != null) {
                    data.put(feedJson(s, p));
                }
            }
            return ImServer.ok(data);
        });
        ConfStore.route(s, BBS + "/comment/create.json", r -> {
            ImState.User u = r.user();
            JSONObject j = r.json();
            Comment c = new Comment();
            synchronized (this) {
                if (!posts.containsKey(j.optLong("bbs_id"))) {
                    return ImServer.fail(70002);
                }
                c.id = nextId.incrementAndGet();
                c.bbsId = j.optLong("bbs_id");
                c.rootId = j.optLong("comment_id");
                c.parentId = j.optLong("parent_id");
                c.editor = j.optInt("is_editor") == 1;
                c.content = j.optString("content");
                c.userId = u.id;
                Comment parent = comments.get(c.parentId);
                c.toUserId = parent == null ? 0 : parent.userId;
                c.createdAt = System.currentTimeMillis();
                comments.put(c.id, c);
            }
            return ImServer.ok(commentJson(c));
        });
        ConfStore.route(s, BBS + "/comment/lists.json", r -> {
            r.user();
            long bbsId = r.longParam("bbs_id", 0);
            long maxId = r.longParam("max_id", 0);
            int count = r.intParam("count", 8);
            synchronized (this) {
                Post p = posts.get(bbsId);
                JSONArray items = new JSONArray();
                int total = 0;
                List<Comment> roots = new ArrayList<Comment>();
                for (Comment c : comments.values()) {
                    if (c.bbsId == bbsId && c.rootId == 0) {
                        roots.add(0, c);
                    }
                }
                for (Comment c : roots) {
                    total++;
                    if ((maxId <= 0 || c.id < maxId) && items.length() < count) {
                        items.put(withReplies(c));
                    }
                }
                Board b = p == null ? null : boards.get(p.boardId);
                JSONObject board = ConfStore.obj("id", b == null ? 0 : b.id, "board_name", b == null ? "" : b.name,
                        "avatar", "");
                return ImServer.ok(ConfStore.obj("data", items, "board_info", board, "total_count", total));
            }
        });
        ConfStore.route(s, BBS + "/comment/destroy.json", r -> {
            ImState.User u = r.user();
            synchronized (this) {
                Comment c = comments.get(r.longParam("id", 0));
                if (c == null) {
                    return ImServer.fail(70003);
                }
                if (c.userId != u.id) {
                    return ImServer.fail(70004);
                }
                comments.remove(c.id);
                Comment root = comments.get(c.rootId);
                return ImServer.ok(root == null ? commentJson(c) : withReplies(root));
            }
        });
        ConfStore.route(s, BBS + "/stat/bbs_comment_count.json", r -> {
            r.user();
            long bbsId = r.longParam("bbs_id", 0);
            int n = 0;
            synchronized (this) {
                for (Comment c : comments.values()) {
                    if (c.bbsId == bbsId) {
                        n++;
                    }
                }
            }
            return ImServer.ok(n);
        });
        ConfStore.route(s, BBS + "/comment/info.json", r -> {
            r.user();
            synchronized (this) {
                Comment c = comments.get(r.longParam("comment_id", 0));
                return c == null ? ImServer.fail(70003) : ImServer.ok(withReplies(c));
            }
        });
        ConfStore.route(s, BBS + "/bbstask/reply_save.json", r -> {
            ImState.User u = r.user();
            JSONObject j = r.json();
            String key = j.optString("bbs_id") + "/" + j.optString("sub_task_id") + "/" + u.id;
            JSONArray data = new JSONArray();
            long replyId;
            long subReplyId;
            synchronized (this) {
                Post post = posts.get(j.optLong("bbs_id"));
                if (post == null || post.task == null) {
                    return ImServer.fail(70005);
                }
                replyId = replyId(j.optString("bbs_id") + "/" + u.id);
                subReplyId = replyId(key);
                List<JSONObject> items = replies.get(key);
                if (items == null) {
                    items = new ArrayList<JSONObject>();
                    replies.put(key, items);
                }
                JSONArray in = j.optJSONArray("data");
                for (int i = 0; in != null && i < in.length(); i++) {
                    JSONObject item = in.getJSONObject(i);
                    String id = item.optString("id");
                    JSONObject stored = null;
                    for (JSONObject one : items) {
                        if (one.optString("id").equals(id)) {
                            stored = one;
                        }
                    }
                    if ("delete".equals(item.optString("action"))) {
                        items.remove(stored);
                        continue;
                    }
                    if (stored == null) {
                        stored = ConfStore.obj("id", String.valueOf(nextId.incrementAndGet()));
                        items.add(stored);
                    }
                    for (String name : item.keySet()) {
                        if (!"id".equals(name) && !"action".equals(name)) {
                            stored.put(name, item.get(name));
                        }
                    }
                    data.put(stored);
                }
            }
            JSONObject answer = ImServer.ok(data);
            answer.put("id", subReplyId);
            answer.put("reply_id", replyId);
            return answer;
        });
        // what a task post's page reads for the signed-in user and hands the app (processSubTask)
        ConfStore.route(s, BBS + "/bbstask/info.json", r -> {
            ImState.User u = r.user();
            long bbsId = r.longParam("bbs_id", 0);
            synchronized (this) {
                Post p = posts.get(bbsId);
                if (p == null || p.task == null) {
                    return ImServer.fail(70005);
                }
                JSONObject info = new JSONObject(p.task.toString());
                info.put("bbs_id", p.id);
                info.put("title", p.title);
                JSONObject subReplies = new JSONObject();
                JSONArray subTasks = info.optJSONArray("sub_task_list");
                for (int i = 0; subTasks != null && i < subTasks.length(); i++) {
                    String key = bbsId + "/" + subTasks.getJSONObject(i).optInt("id") + "/" + u.id;
                    List<JSONObject> items = replies.get(key);
                    if (items != null && !items.isEmpty()) {
                        subReplies.put(String.valueOf(subTasks.getJSONObject(i).optInt("id")), ConfStore.obj("id",
                                replyIds.get(key), "reply_id", replyIds.get(bbsId + "/" + u.id), "status", 1, "data",
                                new JSONArray(items)));
                    }
                }
                if (subReplies.length() > 0) {
                    // each answered sub-task has its own status (1: no audit needed); the task as a
                    // whole has none until it is audited, so the other sub-tasks stay open
                    info.put("reply_info", ConfStore.obj("sub_reply_list", subReplies));
                }
                return ImServer.ok(info);
            }
        });
        ConfStore.route(s, BBS + "/stat/task_todo_count.json", r -> {
            ImState.User u = r.user();
            int boardId = r.intParam("board_id", 0);
            int n = 0;
            synchronized (this) {
                // a task is to do until the user has answered it
                for (Post p : posts.values()) {
                    if ("task".equals(p.feedType) && (boardId == 0 || p.boardId == boardId)
                            && !replyIds.containsKey(p.id + "/" + u.id)) {
                        n++;
                    }
                }
            }
            return ImServer.ok(n);
        });
        // the page a post's detailURL opens
        ConfStore.prefix(s, BBS + "/detail/", r -> {
            Post p;
            synchronized (this) {
                p = posts.get(Long.parseLong(r.path.substring(r.path.lastIndexOf('/') + 1)));
            }
            ImServer.Reply reply = new ImServer.Reply();
            reply.contentType = "text/html; charset=utf-8";
            String html = p == null ? "<html><body></body></html>"
                    : "<html><body><h3>" + p.title + "</h3>" + p.elements + "</body></html>";
            reply.body = html.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            return reply;
        });
        // what of a chat group's work circle the user has not handled: posts unread, tasks and forms unanswered
        ConfStore.route(s, BBS + "/stat/discuss_unhandled.json", r -> {
            ImState.User u = r.user();
            int groupId = r.intParam("group_id", 0);
            int bbs = 0, task = 0, form = 0;
            synchronized (this) {
                for (Post p : posts.values()) {
                    if (p.groupId != groupId || groupId == 0) {
                        continue;
                    }
                    boolean answered = replyIds.containsKey(p.id + "/" + u.id);
                    if ("task".equals(p.feedType)) {
                        task += answered ? 0 : 1;
                    } else if ("form".equals(p.feedType)) {
                        form += answered ? 0 : 1;
                    } else if (!p.readBy.contains(u.id)) {
                        bbs++;
                    }
                }
            }
            return ImServer.ok(ConfStore.obj("total", bbs + task + form, "bbs", bbs, "task", task, "form", form));
        });
    }

    private long replyId(String key) {
        Long id = replyIds.get(key);
        if (id == null) {
            id = nextId.incrementAndGet();
            replyIds.put(key, id);
        }
        return id;
    }

    private List<Post> newestFirst() {
        List<Post> l = new ArrayList<Post>(posts.values());
        l.sort((a, b) -> Long.compare(b.createdAt, a.createdAt));
        return l;
    }

    private Post last(int boardId) {
        for (Post p : newestFirst()) {
            if (boardId == 0 || p.boardId == boardId) {
                return p;
            }
        }
        return null;
    }

    private int unread(int boardId, int userId) {
        int n = 0;
        for (Post p : posts.values()) {
            if (p.boardId == boardId && !p.readBy.contains(userId)) {
                n++;
            }
        }
        return n;
    }

    private JSONObject boardJson(Board b) {
        return ConfStore.obj("board_id", b.id, "board_name", b.name, "first_pinyin", b.pinyin, "avatar", b.avatar,
                "category", b.category);
    }

    private JSONObject lastInfo(Post p) {
        Board b = boards.get(p.boardId);
        return ConfStore.obj("bbs_id", p.id, "board_id", p.boardId, "title", p.title, "created_at", p.createdAt,
                "board_name", b == null ? "" : b.name);
    }

    /** What the client keeps of a post: its ids, board and time (customizedData). */
    private String custom(Post p) {
        Board b = boards.get(p.boardId);
        return ConfStore.obj("bbs_id", (int) p.id, "board_id", p.boardId, "board_name", b == null ? "" : b.name,
                "category", b == null ? "" : b.category, "avatar", "", "title", p.title, "created_at", p.createdAt,
                "feed_type", p.feedType, "comment_enabled", p.commentEnabled ? 1 : 0).toString();
    }

    /** The post's page; the client reads the post's id from the query (its comment bar). */
    private static String detailUrl(ImServer s, Post p) {
        return s.baseUrl() + BBS + "/detail/" + p.id + "?id=" + p.id;
    }

    private JSONObject postJson(ImServer s, Post p) {
        // an OA message's elements: a list of typed parts (here the post's text); a feed row shows HTML
        JSONArray elements = new JSONArray().put(ConfStore.obj("type", "text", "content", p.elements));
        return ConfStore.obj("title", p.title, "color", "", "status", 0, "elements", elements.toString(), "detailURL",
                detailUrl(s, p), "detailAuth", 0, "customizedType", "bbs", "customizedData",
                custom(p));
    }

    private JSONObject feedJson(ImServer s, Post p) {
        return ConfStore.obj("id", (int) p.id, "board_id", p.boardId, "bbs_id", (int) p.id, "feed_id", (int) p.id,
                "feed_type", p.feedType, "elements", p.elements, "detailAuth", 0, "detailURL",
                detailUrl(s, p), "customizedData", custom(p));
    }

    private JSONObject commentJson(Comment c) {
        return ConfStore.obj("id", c.id, "bbs_id", c.bbsId, "comment_id", c.rootId, "parent_id", c.parentId,
                "is_editor", c.editor ? 1 : 0, "content", c.content, "created_at", c.createdAt, "to_user_id",
                c.toUserId, "user_id", c.userId);
    }

    private JSONObject withReplies(Comment root) throws Exception {
        JSONObject o = commentJson(root);
        JSONArray list = new JSONArray();
        for (Comment c : comments.values()) {
            if (c.rootId == root.id) {
                list.put(commentJson(c));
            }
        }
        o.put("reply_list", list);
        return o;
    }
}
