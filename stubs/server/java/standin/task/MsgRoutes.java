/*
 * The task chat endpoints of the task server stand-in (see TaskServer): sending, history, the
 * per-manifest notification list, unread counts and unread members, read and played receipts,
 * @ messages and recall. A message's read state is kept per reader.
 */
package standin.task;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MsgRoutes {

    private MsgRoutes() {
    }

    static void install(final TaskServer s) {
        final TaskState st = s.state;

        s.route("/msg/send", (u, b) -> {
            JSONArray list = ((JSONObject) b).getJSONArray("data_list");
            JSONArray out = new JSONArray();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                JSONObject result = new JSONObject().put("old_data_id", item.optLong("data_id"))
                        .put("data_id", item.optLong("data_id")).put("msg_type", item.optInt("msg_type"));
                TaskState.Rec task = st.get(5, item.optLong("target_id"));
                if (task == null || task.deleted()) {
                    out.put(result.put("code", 1012));
                    continue;
                }
                if (!st.visible(u.id, task)) {
                    out.put(result.put("code", 1064));
                    continue;
                }
                JSONObject content = item.optJSONObject("data");
                if (content == null) {
                    out.put(result.put("code", 11));
                    continue;
                }
                if (item.optInt("msg_type") == 5) {
                    // a file message also lists the file among the task's attachments
                    TaskState.Rec file = st.put(7, u.id, new JSONObject().put("task_id", task.id)
                            .put("file_name", content.optString("file_name")).put("file_size", content.optLong("file_size"))
                            .put("file_info", content.optString("file_info")).put("file_type", content.optInt("file_type"))
                            .put("file_suffix", content.optString("file_suffix")).put("file_owner_id", u.id)
                            .put("file_owner_name", st.userName(u.id)).put("create_time", System.currentTimeMillis()));
                    content.put("file_id", file.id);
                    result.put("content_id", file.id);
                }
                TaskState.Msg m = st.addMessage(task.id, 15, 13, item.optInt("msg_type"), content.toString(), u.id,
                        content.optJSONArray("at_user_ids"));
                out.put(result.put("data_id", m.seq).put("code", 0));
            }
            return out;
        });

        s.route("/msg/listbytaskid", (u, b) -> {
            JSONObject body = (JSONObject) b;
            TaskState.Rec task = task(st, u, body.optLong("task_id"));
            long seq = body.optLong("seq");
            long endTime = body.optLong("end_time");
            int count = Math.max(1, body.optInt("count", 20));
            List<TaskState.Msg> list = new ArrayList<TaskState.Msg>();
            for (TaskState.Msg m : st.msgsOfTask(task.id)) {
                if (m.subType == 15 && m.seq > seq && (endTime <= 0 || m.createTime < endTime)) {
                    list.add(m);
                }
            }
            // ascending pages start after seq; otherwise the newest page before end_time
            if (body.optInt("is_asc") != 0) {
                list = list.size() > count ? list.subList(0, count) : list;
            } else {
                list = list.size() > count ? list.subList(list.size() - count, list.size()) : list;
            }
            JSONArray out = new JSONArray();
            for (TaskState.Msg m : list) {
                out.put(st.msgJson(m, u.id));
            }
            return out;
        });

        s.route("/msg/list", (u, b) -> {
            JSONObject body = (JSONObject) b;
            long mfId = body.optLong("mf_id");
            TaskState.Rec mf = st.get(3, mfId);
            if (mf == null || mf.deleted()) {
                throw new TaskServer.Fail(mf == null ? 1012 : 1016);
            }
            if (!st.isMember(u.id, mfId)) {
                throw new TaskServer.Fail(1064);
            }
            long endTime = body.optLong("end_time");
            // the latest message of each task, newest first
            Map<Long, TaskState.Msg> last = new LinkedHashMap<Long, TaskState.Msg>();
            for (TaskState.Msg m : st.msgs) {
                if (m.mfId == mfId && !m.revoked && (endTime <= 0 || m.createTime < endTime)) {
                    last.put(m.taskId, m);
                }
            }
            List<TaskState.Msg> latest = new ArrayList<TaskState.Msg>(last.values());
            Collections.sort(latest, (a, c) -> Long.compare(c.createTime, a.createTime));
            JSONArray out = new JSONArray();
            int count = Math.max(1, body.optInt("count", 10));
            for (TaskState.Msg m : latest) {
                TaskState.Rec task = st.get(5, m.taskId);
                if (task == null || task.deleted()) {
                    continue;
                }
                JSONObject o = st.msgJson(m, u.id);
                o.put("unread_count", st.unreadCount(u.id, st.msgsOfTask(m.taskId)));
                o.put("mf_is_archived", mf.data.optInt("is_archived"));
                o.put("task", task.data);
                out.put(o);
                if (out.length() >= count) {
                    break;
                }
            }
            return out;
        });

        s.route("/msg/unreadcount", (u, b) -> {
            JSONObject body = (JSONObject) b;
            JSONObject out = new JSONObject();
            for (long taskId : TaskServer.longs(body.optJSONArray("task_ids"))) {
                out.put(String.valueOf(taskId), st.unreadCount(u.id, st.msgsOfTask(taskId)));
            }
            for (long mfId : TaskServer.longs(body.optJSONArray("mf_ids"))) {
                int count = 0;
                for (TaskState.Rec task : st.tasksOfMf(mfId)) {
                    count += st.unreadCount(u.id, st.msgsOfTask(task.id));
                }
                out.put(String.valueOf(mfId), count);
            }
            return out;
        });

        s.route("/msg/unreadsessions", (u, b) -> {
            JSONArray out = new JSONArray();
            for (long mfId : TaskServer.longs(((JSONObject) b).optJSONArray("mf_ids"))) {
                TaskState.Rec mf = st.get(3, mfId);
                int count = 0;
                for (TaskState.Rec task : st.tasksOfMf(mfId)) {
                    count += st.unreadCount(u.id, st.msgsOfTask(task.id));
                }
                out.put(new JSONObject().put("mf_id", mfId).put("unread_count", count)
                        .put("is_deleted", mf == null || mf.deleted() || !st.isMember(u.id, mfId) ? 1 : 0)
                        .put("is_archived", mf == null ? 0 : mf.data.optInt("is_archived")));
            }
            return out;
        });

        s.route("/msg/ackread", (u, b) -> {
            TaskState.Rec task = task(st, u, ((JSONObject) b).optLong("task_id"));
            for (TaskState.Msg m : st.msgsOfTask(task.id)) {
                m.readers.add(u.id);
            }
            return null;
        });

        s.route("/msg/ackplay", (u, b) -> {
            TaskState.Msg m = msg(st, u, (JSONObject) b);
            m.readers.add(u.id);
            m.players.add(u.id);
            return null;
        });

        s.route("/msg/unreadusercount", (u, b) -> {
            JSONObject body = (JSONObject) b;
            task(st, u, body.optLong("task_id"));
            JSONObject out = new JSONObject();
            for (long seq : TaskServer.longs(body.optJSONArray("seq_list"))) {
                TaskState.Msg m = st.msg(seq);
                if (m != null && !m.revoked) {
                    out.put(String.valueOf(seq), st.unreadUsers(m).size());
                }
            }
            return out;
        });

        s.route("/msg/unreaduserlist", (u, b) -> {
            JSONObject body = (JSONObject) b;
            task(st, u, body.optLong("task_id"));
            JSONObject out = new JSONObject();
            for (long seq : TaskServer.longs(body.optJSONArray("seq_list"))) {
                TaskState.Msg m = st.msg(seq);
                if (m != null && !m.revoked) {
                    out.put(String.valueOf(seq), new JSONArray(st.unreadUsers(m)));
                }
            }
            return out;
        });

        s.route("/msg/atmsglist", (u, b) -> {
            JSONObject body = (JSONObject) b;
            TaskState.Rec task = task(st, u, body.optLong("task_id"));
            JSONArray out = new JSONArray();
            int count = Math.max(1, body.optInt("count", 200));
            for (TaskState.Msg m : st.msgsOfTask(task.id)) {
                if (m.atUsers.contains(u.id) && out.length() < count) {
                    out.put(new JSONObject().put("sender", m.sender).put("seq", m.seq));
                }
            }
            return out;
        });

        s.route("/msg/atmsgdel", (u, b) -> {
            JSONObject body = (JSONObject) b;
            task(st, u, body.optLong("task_id"));
            for (long seq : TaskServer.longs(body.optJSONArray("seq_list"))) {
                TaskState.Msg m = st.msg(seq);
                if (m != null) {
                    m.atUsers.remove(u.id);
                }
            }
            return null;
        });

        s.route("/msg/revocation", (u, b) -> {
            TaskState.Msg m = msg(st, u, (JSONObject) b);
            if (m.sender != u.id) {
                throw new TaskServer.Fail(1064);
            }
            m.revoked = true;
            return null;
        });
    }

    private static TaskState.Rec task(TaskState st, TaskState.User u, long taskId) throws TaskServer.Fail {
        TaskState.Rec task = st.get(5, taskId);
        if (task == null || task.deleted()) {
            throw new TaskServer.Fail(1012);
        }
        if (!st.visible(u.id, task)) {
            throw new TaskServer.Fail(1064);
        }
        return task;
    }

    private static TaskState.Msg msg(TaskState st, TaskState.User u, JSONObject body) throws TaskServer.Fail {
        task(st, u, body.optLong("task_id"));
        TaskState.Msg m = st.msg(body.optLong("seq"));
        if (m == null || m.revoked || m.taskId != body.optLong("task_id")) {
            throw new TaskServer.Fail(1012);
        }
        return m;
    }
}
