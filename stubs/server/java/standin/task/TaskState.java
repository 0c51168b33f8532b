/*
 * Stand-in for the task server's data (part of the task server stand-in, see TaskServer): users
 * and sessions, the synced entities of every data type (manifests, members, tasks, subtasks,
 * attachments, settings ...) with their update times, the task chat messages with each reader's
 * read state and @ marks, and the calendar events of tasks. Seeded from standin/task/seed.json.
 */
package standin.task;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class TaskState {

    /** The key that holds the id of an entity of each data type (type 9 keys by setting name). */
    static final Map<Integer, String> ID_KEYS = new HashMap<Integer, String>();
    /** Keys of each data type that refer to an entity of another type: key -> referenced type. */
    static final Map<Integer, Map<String, Integer>> FK_KEYS = new HashMap<Integer, Map<String, Integer>>();

    static {
        ID_KEYS.put(1, "mf_id");
        ID_KEYS.put(2, "folder_id");
        ID_KEYS.put(3, "mf_id");
        ID_KEYS.put(4, "mm_id");
        ID_KEYS.put(5, "task_id");
        ID_KEYS.put(6, "subtask_id");
        ID_KEYS.put(7, "file_id");
        ID_KEYS.put(8, "tag_id");
        ID_KEYS.put(14, "mt_id");
        ID_KEYS.put(16, "tt_id");
        ID_KEYS.put(18, "tr_id");
        ID_KEYS.put(19, "rule_id");
        ID_KEYS.put(20, "mt_id");
        ID_KEYS.put(21, "ts_id");
        fk(4, "mf_id", 3, "folder_id", 2);
        fk(5, "mf_id", 3);
        fk(6, "task_id", 5);
        fk(7, "task_id", 5);
        fk(16, "task_id", 5);
        fk(18, "to_mf_id", 3, "to_tid", 5, "from_mf_id", 3, "from_tid", 5);
        fk(19, "target_folder_id", 2);
        fk(20, "mf_id", 3);
        fk(21, "task_id", 5, "mf_id", 3);
    }

    private static void fk(int type, Object... keyTypes) {
        Map<String, Integer> keys = new LinkedHashMap<String, Integer>();
        for (int i = 0; i < keyTypes.length; i += 2) {
            keys.put((String) keyTypes[i], (Integer) keyTypes[i + 1]);
        }
        FK_KEYS.put(type, keys);
    }

    static class User {
        long id;
        String token;
        JSONObject member;
    }

    /** One entity: the JSON the clients sync, plus who owns it. */
    static class Rec {
        int type;
        long id;
        long owner;
        JSONObject data;

        long updateTime() {
            return data.optLong("update_time");
        }

        boolean deleted() {
            return data.optInt("is_deleted") != 0;
        }
    }

    /** One message of a task: a chat message (sub type 15) or a notification of a change. */
    static class Msg {
        long seq;
        long taskId;
        long mfId;
        int subType;
        int action;
        int msgType;
        String content;
        long sender;
        String senderName;
        long createTime;
        boolean revoked;
        final Set<Long> readers = new HashSet<Long>();
        final Set<Long> players = new HashSet<Long>();
        final Set<Long> atUsers = new HashSet<Long>();
    }

    final Map<Long, User> users = new LinkedHashMap<Long, User>();
    final Map<String, Long> sessions = new HashMap<String, Long>();
    final Map<Integer, Map<Long, Rec>> records = new HashMap<Integer, Map<Long, Rec>>();
    /** user:type:localId -> server id, for entities created from a client's local id. */
    final Map<String, Long> localIds = new HashMap<String, Long>();
    final List<Msg> msgs = new ArrayList<Msg>();
    final List<JSONObject> events = new ArrayList<JSONObject>();
    private long nextId = 200000;
    private long nextSeq = 1;
    private long clock;

    static TaskState load(String resource) throws Exception {
        InputStream in = TaskState.class.getClassLoader().getResourceAsStream(resource);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        JSONObject seed = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        TaskState state = new TaskState();
        JSONArray users = seed.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            User user = new User();
            user.id = u.getLong("user_id");
            user.token = u.optString("token", null);
            user.member = new JSONObject(u.toString());
            user.member.remove("token");
            state.users.put(user.id, user);
        }
        JSONArray recs = seed.getJSONArray("records");
        for (int i = 0; i < recs.length(); i++) {
            JSONObject r = recs.getJSONObject(i);
            state.put(r.getInt("data_type"), r.optLong("owner"), r.getJSONObject("data"));
        }
        JSONArray msgs = seed.optJSONArray("messages");
        for (int i = 0; msgs != null && i < msgs.length(); i++) {
            JSONObject m = msgs.getJSONObject(i);
            state.addMessage(m.getLong("task_id"), 15, 13, m.getInt("msg_type"), m.getJSONObject("content").toString(),
                    m.getLong("sender"), m.optJSONArray("at"));
        }
        JSONArray events = seed.optJSONArray("events");
        for (int i = 0; events != null && i < events.length(); i++) {
            state.events.add(events.getJSONObject(i));
        }
        return state;
    }

    /** A strictly increasing time in milliseconds, so no two changes share an update time. */
    synchronized long tick() {
        clock = Math.max(System.currentTimeMillis(), clock + 1);
        return clock;
    }

    synchronized long newId() {
        return nextId++;
    }

    Map<Long, Rec> of(int type) {
        Map<Long, Rec> map = records.get(type);
        if (map == null) {
            map = new LinkedHashMap<Long, Rec>();
            records.put(type, map);
        }
        return map;
    }

    Rec get(int type, long id) {
        return of(type).get(id);
    }

    Rec put(int type, long owner, JSONObject data) throws JSONException {
        Rec rec = new Rec();
        rec.type = type;
        rec.owner = owner;
        rec.data = data;
        String idKey = ID_KEYS.get(type);
        rec.id = idKey == null ? newId() : data.optLong(idKey);
        if (rec.id <= 0) {
            rec.id = newId();
            if (idKey != null) {
                data.put(idKey, rec.id);
            }
        }
        if (!data.has("is_deleted")) {
            data.put("is_deleted", 0);
        }
        data.put("update_time", tick());
        of(type).put(rec.id, rec);
        return rec;
    }

    void touch(Rec rec) throws JSONException {
        rec.data.put("update_time", tick());
    }

    // ------------------------------------------------------------------ sessions

    String login(User user) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, user.id);
        return sid;
    }

    User userOfSession(String sid) {
        Long id = sid == null ? null : sessions.get(sid);
        return id == null ? null : users.get(id);
    }

    // ------------------------------------------------------------------ visibility

    /** Manifests the user belongs or belonged to (deleted memberships too, so removals reach him). */
    Set<Long> mfIdsOf(long userId, boolean everMember) {
        Set<Long> ids = new HashSet<Long>();
        for (Rec mm : of(4).values()) {
            if (mm.data.optLong("member_id") == userId && (everMember || !mm.deleted())) {
                ids.add(mm.data.optLong("mf_id"));
            }
        }
        return ids;
    }

    boolean isMember(long userId, long mfId) {
        return mfIdsOf(userId, false).contains(mfId);
    }

    boolean visible(long userId, Rec rec) {
        Set<Long> mfs = mfIdsOf(userId, true);
        if (rec.type == 18) {
            return mfs.contains(rec.data.optLong("from_mf_id")) || mfs.contains(rec.data.optLong("to_mf_id"));
        }
        long mfId = mfOf(rec);
        return mfId < 0 ? rec.owner == userId : mfs.contains(mfId);
    }

    /** The manifest of an entity (0 if its task is gone); -1 for a user's own data (folders, tags, settings ...). */
    long mfOf(Rec rec) {
        switch (rec.type) {
            case 3:
                return rec.id;
            case 4:
            case 5:
            case 20:
                return rec.data.optLong("mf_id");
            case 6:
            case 7:
            case 16:
            case 21:
                Rec task = get(5, rec.data.optLong("task_id"));
                return task == null ? 0 : task.data.optLong("mf_id");
            case 18:
                return rec.data.optLong("to_mf_id");
            default:
                return -1;
        }
    }

    List<Rec> tasksOfMf(long mfId) {
        List<Rec> list = new ArrayList<Rec>();
        for (Rec t : of(5).values()) {
            if (t.data.optLong("mf_id") == mfId && !t.deleted()) {
                list.add(t);
            }
        }
        return list;
    }

    List<Rec> visibleTasks(long userId) {
        Set<Long> mfs = mfIdsOf(userId, false);
        List<Rec> list = new ArrayList<Rec>();
        for (Rec t : of(5).values()) {
            if (mfs.contains(t.data.optLong("mf_id")) && !t.deleted()) {
                list.add(t);
            }
        }
        return list;
    }

    List<Long> memberIdsOf(long mfId) {
        List<Long> ids = new ArrayList<Long>();
        for (Rec mm : of(4).values()) {
            if (mm.data.optLong("mf_id") == mfId && !mm.deleted()) {
                ids.add(mm.data.optLong("member_id"));
            }
        }
        return ids;
    }

    String userName(long userId) {
        User u = users.get(userId);
        return u == null ? "" : u.member.optString("display_name");
    }

    // ------------------------------------------------------------------ messages

    Msg addMessage(long taskId, int subType, int action, int msgType, String content, long sender, JSONArray at)
            throws JSONException {
        Rec task = get(5, taskId);
        Msg m = new Msg();
        m.seq = nextSeq++;
        m.taskId = taskId;
        m.mfId = task == null ? 0 : task.data.optLong("mf_id");
        m.subType = subType;
        m.action = action;
        m.msgType = msgType;
        m.content = content;
        m.sender = sender;
        m.senderName = userName(sender);
        m.createTime = tick();
        m.readers.add(sender);
        for (int i = 0; at != null && i < at.length(); i++) {
            m.atUsers.add(at.optLong(i));
        }
        msgs.add(m);
        if (task != null && subType == 15 && task.data.optInt("is_exist_comment") == 0) {
            task.data.put("is_exist_comment", 1);
            touch(task);
        }
        return m;
    }

    Msg msg(long seq) {
        for (Msg m : msgs) {
            if (m.seq == seq) {
                return m;
            }
        }
        return null;
    }

    List<Msg> msgsOfTask(long taskId) {
        List<Msg> list = new ArrayList<Msg>();
        for (Msg m : msgs) {
            if (m.taskId == taskId && !m.revoked) {
                list.add(m);
            }
        }
        return list;
    }

    int unreadCount(long userId, Iterable<Msg> list) {
        int count = 0;
        for (Msg m : list) {
            if (!m.revoked && (m.subType == 15 || m.subType == 5) && !m.readers.contains(userId)) {
                count++;
            }
        }
        return count;
    }

    /** The members of the message's manifest who have not read it. */
    List<Long> unreadUsers(Msg m) {
        List<Long> ids = new ArrayList<Long>();
        for (long id : memberIdsOf(m.mfId)) {
            if (!m.readers.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** The message as the client's NotifyInternal reads it, with msg_state for this reader. */
    JSONObject msgJson(Msg m, long userId) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("seq", m.seq);
        o.put("data_id", m.taskId);
        o.put("mf_id", m.mfId);
        o.put("data_type", 5);
        o.put("data_sub_type", m.subType);
        o.put("action", m.action);
        o.put("msg_type", m.msgType);
        o.put("data_content", m.content);
        o.put("operate_user_id", m.sender);
        o.put("operate_user_name", m.senderName);
        o.put("create_time", m.createTime);
        o.put("update_time", m.createTime);
        o.put("msg_state", m.players.contains(userId) ? 2 : m.readers.contains(userId) ? 1 : 0);
        Rec mf = get(3, m.mfId);
        if (mf != null) {
            o.put("mf_name", mf.data.optString("mf_name"));
        }
        return o;
    }

    static void removeKeys(JSONObject o, String... keys) {
        for (String key : keys) {
            o.remove(key);
        }
    }

    static List<String> keys(JSONObject o) {
        List<String> list = new ArrayList<String>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            list.add(it.next());
        }
        return list;
    }
}
