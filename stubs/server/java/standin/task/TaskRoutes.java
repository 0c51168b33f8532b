/*
 * The task server stand-in's endpoints (see TaskServer): sign-in, batch sync up and sync down,
 * task lists and search, manifests from tasks and from third-party (conference) data, files,
 * calendar events, statistics, contacts, and the task chat under /msg/*.
 */
package standin.task;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class TaskRoutes {

    private TaskRoutes() {
    }

    static void install(final TaskServer s) {
        final TaskState st = s.state;

        // ---------------------------------------------------------------- user
        s.openRoute("/user/authorize", (u, b) -> {
            JSONObject body = (JSONObject) b;
            TaskState.User user = s.userOfToken(body.optString("access_token"));
            if (user == null) {
                throw new TaskServer.Fail(13333);
            }
            JSONObject m = user.member;
            JSONObject data = new JSONObject();
            data.put("id", user.id);
            data.put("loginName", m.optString("user_account"));
            data.put("displayName", m.optString("display_name"));
            data.put("namePinyin", m.optString("name_pinyin"));
            data.put("email", m.optString("email"));
            data.put("mobile", m.optString("mobile"));
            data.put("site_id", m.optInt("site_id"));
            data.put("customer_code", m.optString("custom_code"));
            data.put("position", m.optString("position"));
            data.put("organization_name", m.optString("dept_name"));
            data.put("resource_id", 1);
            data.put("session_id", st.login(user));
            data.put("f_server_url", s.fileServerUrl());
            return data;
        });
        s.route("/user/logout", (u, b) -> {
            st.sessions.values().removeIf(id -> id == u.id);
            return null;
        });
        s.route("/user/permission", (u, b) -> {
            JSONArray out = new JSONArray();
            for (long id : TaskServer.longs(((JSONObject) b).optJSONArray("user_ids"))) {
                out.put(new JSONObject().put("user_id", id).put("permission", st.users.containsKey(id) ? 1 : 0));
            }
            return out;
        });
        s.openRoute("/stat/task", (u, b) -> {
            long member = ((JSONObject) b).optLong("member_id");
            int total = 0, complete = 0, onTime = 0;
            for (TaskState.Rec t : st.of(5).values()) {
                if (t.deleted() || t.data.optLong("executor_id") != member) {
                    continue;
                }
                total++;
                if (t.data.optInt("is_complete") != 0) {
                    complete++;
                    long deadline = t.data.optLong("end_time");
                    if (deadline <= 0 || t.data.optLong("complete_time") <= deadline) {
                        onTime++;
                    }
                }
            }
            JSONObject stat = new JSONObject().put("total_task_count", total).put("complete_task_count", complete)
                    .put("complete_ontime_count", onTime).put("to_donate_count", 0).put("acquired_count", 0)
                    .put("sent_count", 0).put("exchanged_count", 0);
            return new JSONObject().put("user_task_stat", stat);
        });

        // ---------------------------------------------------------------- contacts
        s.route("/contacter/profile", (u, b) -> {
            JSONArray out = new JSONArray();
            for (long id : TaskServer.longs((JSONArray) b)) {
                TaskState.User user = st.users.get(id);
                if (user != null) {
                    out.put(user.member);
                }
            }
            return out;
        });
        s.route("/contacter/list", (u, b) -> {
            JSONObject body = (JSONObject) b;
            int count = Math.max(1, body.optInt("count", 100));
            // pages count from 1, as the client sends them
            int page = Math.max(1, body.optInt("page", 1));
            List<TaskState.User> all = new ArrayList<TaskState.User>(st.users.values());
            JSONArray out = new JSONArray();
            for (int i = (page - 1) * count; i < all.size() && i < page * count; i++) {
                out.put(all.get(i).member);
            }
            return out;
        });

        // ---------------------------------------------------------------- sync
        s.route("/mf/sync", (u, b) -> {
            JSONObject body = (JSONObject) b;
            int type = body.getInt("data_type");
            long start = body.optLong("start_time");
            int count = Math.max(1, body.optInt("count", 200));
            List<TaskState.Rec> list = new ArrayList<TaskState.Rec>();
            for (TaskState.Rec r : st.of(type).values()) {
                if (r.updateTime() > start && st.visible(u.id, r)) {
                    list.add(r);
                }
            }
            TaskServer.sortByUpdate(list);
            JSONArray out = new JSONArray();
            for (int i = 0; i < list.size() && i < count; i++) {
                out.put(list.get(i).data);
            }
            return new JSONObject().put("data_type", type).put("data_list", out);
        });
        s.route("/batch/sync", (u, b) -> {
            JSONArray jobs = ((JSONObject) b).getJSONArray("data_list");
            JSONArray ok = new JSONArray();
            JSONArray failed = new JSONArray();
            for (int i = 0; i < jobs.length(); i++) {
                JSONObject job = jobs.getJSONObject(i);
                JSONObject result = new JSONObject().put("job_id", job.optLong("job_id"))
                        .put("data_id", job.optLong("data_id")).put("old_data_id", job.optLong("data_id"))
                        .put("data_type", job.optInt("data_type")).put("action", job.optInt("action"));
                try {
                    syncJob(st, u, job, result);
                    ok.put(result.put("code", 0));
                } catch (TaskServer.Fail f) {
                    failed.put(result.put("code", f.code).put("msg", f.getMessage()));
                }
            }
            return new JSONObject().put("code", 0).put("success_data", ok).put("failed_data", failed);
        });

        // ---------------------------------------------------------------- tasks
        s.route("/task/info", (u, b) -> {
            TaskState.Rec task = visibleTask(st, u, ((JSONObject) b).optLong("task_id"));
            JSONObject data = new JSONObject(task.data.toString());
            JSONArray attaches = new JSONArray();
            for (TaskState.Rec a : st.of(7).values()) {
                if (a.data.optLong("task_id") == task.id && !a.deleted()) {
                    attaches.put(a.data);
                }
            }
            JSONArray subtasks = new JSONArray();
            for (TaskState.Rec t : st.of(6).values()) {
                if (t.data.optLong("task_id") == task.id && !t.deleted()) {
                    subtasks.put(t.data);
                }
            }
            return data.put("attach_list", attaches).put("subtask_list", subtasks);
        });
        s.route("/task/releinfo", (u, b) -> {
            JSONObject body = (JSONObject) b;
            long id = body.optLong("data_id");
            int type = body.optInt("data_type");
            for (TaskState.Rec r : st.of(18).values()) {
                if (r.deleted()) {
                    continue;
                }
                JSONObject rd = r.data;
                boolean from = rd.optLong("from_tid") == id && rd.optInt("from_data_type", 5) == type;
                boolean to = type == 5 && rd.optLong("to_tid") == id;
                if (!from && !to) {
                    continue;
                }
                // the other end of the relation: its task and manifest
                long taskId = from ? rd.optLong("to_tid") : rd.optLong("from_tid");
                long mfId = from ? rd.optLong("to_mf_id") : rd.optLong("from_mf_id");
                int releType = from ? 5 : rd.optInt("from_data_type", 5);
                TaskState.Rec subtask = null;
                if (releType == 6) {
                    subtask = st.get(6, taskId);
                    taskId = subtask == null ? 0 : subtask.data.optLong("task_id");
                }
                TaskState.Rec task = st.get(5, taskId);
                TaskState.Rec mf = st.get(3, mfId);
                if (task == null || mf == null) {
                    throw new TaskServer.Fail(1012);
                }
                JSONObject data = new JSONObject().put("task", task.data).put("manifest", mf.data)
                        .put("permission", st.isMember(u.id, mfId) ? 1 : 0).put("rele_data_type", releType);
                if (subtask != null) {
                    data.put("subtask", subtask.data);
                }
                return data;
            }
            throw new TaskServer.Fail(1012);
        });
        s.route("/task/listbytime", (u, b) -> {
            JSONObject body = (JSONObject) b;
            long startTime = body.optLong("start_time");
            long endTime = body.optLong("end_time");
            // is_complete 0 = open, 1 = done, 2 (the time list) or absent = both
            int complete = body.optInt("is_complete", 2);
            long mfId = body.optLong("mf_id");
            List<TaskState.Rec> list = new ArrayList<TaskState.Rec>();
            for (TaskState.Rec t : st.visibleTasks(u.id)) {
                long deadline = t.data.optLong("end_time");
                if ((mfId > 0 && t.data.optLong("mf_id") != mfId) || ((complete == 0 || complete == 1) && t.data.optInt("is_complete") != complete)
                        || deadline <= 0 || (startTime > 0 && deadline < startTime) || (endTime > 0 && deadline > endTime)) {
                    continue;
                }
                list.add(t);
            }
            return groupByMf(st, limit(list, body.optInt("count", 200)));
        });
        s.route("/task/completelistbycontacter", (u, b) -> {
            JSONObject body = (JSONObject) b;
            long contacter = body.optLong("contacter_id");
            long endTime = body.optLong("end_time");
            List<TaskState.Rec> list = new ArrayList<TaskState.Rec>();
            for (TaskState.Rec t : st.visibleTasks(u.id)) {
                if (t.data.optInt("is_complete") != 0 && t.data.optLong("executor_id") == contacter
                        && (endTime <= 0 || t.data.optLong("complete_time") < endTime)) {
                    list.add(t);
                }
            }
            sortByCompleteTime(list);
            return groupByMf(st, limit(list, body.optInt("count", 20)));
        });
        s.route("/task/listbytag", (u, b) -> {
            JSONObject body = (JSONObject) b;
            String tag = "#" + body.optString("key_word");
            int complete = body.has("is_complete") ? body.optInt("is_complete") : 1;
            long after = body.optLong("task_id");
            List<TaskState.Rec> list = new ArrayList<TaskState.Rec>();
            for (TaskState.Rec t : st.visibleTasks(u.id)) {
                if (t.data.optString("task_name").contains(tag) && t.data.optInt("is_complete") == complete && t.id > after) {
                    list.add(t);
                }
            }
            return toArray(limit(list, body.optInt("count", 20)));
        });
        s.route("/task/completelist", (u, b) -> {
            JSONObject body = (JSONObject) b;
            long mfId = body.optLong("mf_id");
            if (!st.isMember(u.id, mfId)) {
                throw new TaskServer.Fail(st.get(3, mfId) == null ? 1012 : 1064);
            }
            long endTime = body.optLong("end_time");
            List<TaskState.Rec> list = new ArrayList<TaskState.Rec>();
            for (TaskState.Rec t : st.tasksOfMf(mfId)) {
                if (t.data.optInt("is_complete") != 0 && t.data.optInt("is_archived") == 0
                        && (endTime <= 0 || t.data.optLong("complete_time") < endTime)) {
                    list.add(t);
                }
            }
            sortByCompleteTime(list);
            list = limit(list, body.optInt("count", 20));
            if (list.isEmpty()) {
                throw new TaskServer.Fail(604);
            }
            return new JSONObject().put("task_list", toArray(list));
        });
        s.route("/task/archivelist", (u, b) -> {
            JSONObject body = (JSONObject) b;
            long mfId = body.optLong("mf_id");
            long endTime = body.optLong("end_time");
            JSONArray actions = new JSONArray();
            for (TaskState.Rec t : st.tasksOfMf(mfId)) {
                if (t.data.optInt("is_archived") != 0 && (endTime <= 0 || t.updateTime() < endTime)) {
                    JSONObject a = new JSONObject(t.data.toString());
                    a.put("user_id", t.data.optLong("archive_uid", t.data.optLong("creator_id")));
                    a.put("operate_time", t.updateTime());
                    actions.put(a);
                }
            }
            return new JSONObject().put("action_list", actions);
        });
        s.route("/task/recycle/clear", (u, b) -> {
            long mfId = ((JSONObject) b).optLong("mf_id");
            for (TaskState.Rec t : st.tasksOfMf(mfId)) {
                if (t.data.optInt("is_archived") != 0) {
                    t.data.put("is_deleted", 1);
                    st.touch(t);
                }
            }
            if (st.get(3, mfId) != null) {
                TodoNotices.changed(st, u.id, st.get(3, mfId), 26);
            }
            return null;
        });
        s.route("/search/list", (u, b) -> {
            JSONObject body = (JSONObject) b;
            String keyword = body.optString("keyword");
            // "page" is the 1-based page number the screens count (BaseTaskListFragment, MemSearchActivity)
            int count = Math.max(1, body.optInt("count", 20));
            int offset = (Math.max(1, body.optInt("page", 1)) - 1) * count;
            JSONArray tasks = new JSONArray();
            JSONArray contacters = new JSONArray();
            int total = 0;
            if (body.optInt("scope") == 91) {
                for (TaskState.User user : st.users.values()) {
                    if (user.member.optString("display_name").contains(keyword)
                            || user.member.optString("name_pinyin").contains(keyword.toLowerCase())) {
                        if (total >= offset && contacters.length() < count) {
                            contacters.put(user.member);
                        }
                        total++;
                    }
                }
            } else {
                int complete = body.optInt("is_complete", -1);
                for (TaskState.Rec t : st.visibleTasks(u.id)) {
                    if (t.data.optString("task_name").contains(keyword)
                            && (complete < 0 || t.data.optInt("is_complete") == complete)) {
                        if (total >= offset && tasks.length() < count) {
                            tasks.put(withMfName(st, t));
                        }
                        total++;
                    }
                }
            }
            return new JSONObject().put("task_list", tasks).put("contacter_list", contacters).put("total_count", total);
        });

        // ---------------------------------------------------------------- manifests
        s.route("/mf/createbytasks", (u, b) -> {
            JSONObject body = (JSONObject) b;
            TaskState.Rec mf = newMf(st, u, body.optString("mf_name"), u.id);
            List<Long> members = TaskServer.longs(body.optJSONArray("member_ids"));
            members.add(0, u.id);
            for (long id : TaskServer.longs(body.optJSONArray("task_ids"))) {
                TaskState.Rec task = visibleTask(st, u, id);
                JSONObject copy = new JSONObject(task.data.toString());
                copy.remove("task_id");
                copy.put("mf_id", mf.id);
                st.put(5, u.id, copy);
                if (body.optInt("is_copy_member") != 0) {
                    members.addAll(st.memberIdsOf(task.data.optLong("mf_id")));
                }
            }
            addMembers(st, mf.id, members);
            TodoNotices.changed(st, u.id, mf, 13, 3, 4, 5);
            JSONArray types = new JSONArray().put(3).put(4).put(5);
            return new JSONObject().put("manifest", mf.data).put("update_types", types);
        });
        s.route("/third/query", (u, b) -> {
            JSONObject body = (JSONObject) b;
            TaskState.Rec third = findThird(st, body.optLong("third_id"), body.optInt("third_type"));
            if (third == null) {
                throw new TaskServer.Fail(1012);
            }
            long mfId = third.data.optLong("mf_id");
            // a member may use the manifest (permission), others not
            int member = st.isMember(u.id, mfId) ? 1 : 0;
            return new JSONObject().put("mf_id", mfId).put("is_relevance", member).put("permission", member);
        });
        s.route("/third/create", (u, b) -> {
            JSONObject body = (JSONObject) b;
            long thirdId = body.optLong("third_id");
            int thirdType = body.optInt("third_type");
            if (findThird(st, thirdId, thirdType) != null) {
                throw new TaskServer.Fail(1020);
            }
            long manager = body.optLong("manager_id", u.id);
            TaskState.Rec mf = newMf(st, u, body.optString("mf_name"), manager);
            List<Long> members = TaskServer.longs(body.optJSONArray("member_ids"));
            members.add(0, manager);
            JSONArray mms = addMembers(st, mf.id, members);
            TaskState.Rec third = st.put(20, u.id, new JSONObject().put("mf_id", mf.id).put("third_id", thirdId)
                    .put("third_type", thirdType));
            TodoNotices.changed(st, u.id, mf, 13, 3, 4, 20);
            return new JSONObject().put("manifest", mf.data).put("mf_mem_list", mms).put("mf_third", third.data);
        });

        // ---------------------------------------------------------------- files and events
        s.route("/file/list", (u, b) -> {
            JSONObject body = (JSONObject) b;
            TaskState.Rec task = visibleTask(st, u, body.optLong("task_id"));
            List<TaskState.Rec> files = new ArrayList<TaskState.Rec>();
            for (TaskState.Rec a : st.of(7).values()) {
                if (a.data.optLong("task_id") == task.id && !a.deleted()) {
                    files.add(a);
                }
            }
            int count = Math.max(1, body.optInt("count", 20));
            // pages count from 1 (TaskFileListActivity)
            int page = Math.max(1, body.optInt("page", 1));
            JSONArray out = new JSONArray();
            for (int i = (page - 1) * count; i < files.size() && i < page * count; i++) {
                out.put(files.get(i).data);
            }
            return out;
        });
        s.route("/file/info", (u, b) -> {
            TaskState.Rec a = st.get(7, ((JSONObject) b).optLong("file_id"));
            if (a == null || a.deleted() || !st.visible(u.id, a)) {
                throw new TaskServer.Fail(1012);
            }
            return new JSONArray().put(a.data);
        });
        s.route("/file/del", (u, b) -> {
            TaskState.Rec a = st.get(7, ((JSONObject) b).optLong("file_id"));
            if (a == null || a.deleted() || !st.visible(u.id, a)) {
                throw new TaskServer.Fail(1012);
            }
            a.data.put("is_deleted", 1);
            st.touch(a);
            TodoNotices.changed(st, u.id, a, 14);
            return null;
        });
        s.route("/event/list", (u, b) -> {
            JSONObject body = (JSONObject) b;
            long taskId = body.optLong("task_id");
            long start = body.optLong("start_time");
            long end = body.optLong("end_time");
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject e : st.events) {
                if (e.optLong("task_id") == taskId && (start <= 0 || e.optLong("end_time") >= start)
                        && (end <= 0 || e.optLong("start_time") <= end)) {
                    list.add(e);
                }
            }
            Collections.sort(list, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject c) {
                    return Long.compare(a.optLong("start_time"), c.optLong("start_time"));
                }
            });
            if (body.optInt("reverse") != 0) {
                Collections.reverse(list);
            }
            JSONArray out = new JSONArray();
            int count = Math.max(1, body.optInt("count", 20));
            for (int i = 0; i < list.size() && i < count; i++) {
                out.put(list.get(i));
            }
            return new JSONObject().put("total", list.size()).put("event_list", out);
        });

        MsgRoutes.install(s);
    }

    /**
     * One job of /batch/sync: creates (action 1, 13 or 23 with a local id), deletes (14) or
     * updates (any other action) an entity, resolving local ids it refers to.
     */
    private static void syncJob(TaskState st, TaskState.User u, JSONObject job, JSONObject result) throws Exception {
        int type = job.optInt("data_type");
        int action = job.optInt("action");
        long dataId = job.optLong("data_id");
        JSONObject data = job.optJSONObject("data");
        if (data == null) {
            throw new TaskServer.Fail(11);
        }
        if (type == 9) {
            // user settings are keyed by category and name, not by id
            for (TaskState.Rec r : st.of(9).values()) {
                if (r.owner == u.id && r.data.optString("category").equals(data.optString("category"))
                        && r.data.optString("key_name").equals(data.optString("key_name"))) {
                    r.data.put("key_value", data.opt("key_value"));
                    st.touch(r);
                    return;
                }
            }
            data.put("user_id", u.id);
            st.put(9, u.id, data);
            return;
        }
        if (type == 16 && data.has("atten_mem_list")) {
            JSONObject extra = new JSONObject();
            JSONArray items = data.getJSONArray("atten_mem_list");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (item.optLong("task_id") == 0) { // the items of a batch carry the task in the batch's data
                    item.put("task_id", data.optLong("task_id"));
                }
                long local = item.optLong("tt_id");
                TaskState.Rec r = save(st, u, 16, action, local, item);
                extra.put(String.valueOf(local), String.valueOf(r.id));
            }
            result.put("extra_data", extra);
            return;
        }
        TaskState.Rec r = save(st, u, type, action, dataId, data);
        result.put("data_id", r.id);
        if (type == 16) {
            result.put("extra_data", new JSONObject().put(String.valueOf(dataId), String.valueOf(r.id)));
        }
    }

    private static TaskState.Rec save(TaskState st, TaskState.User u, int type, int action, long dataId, JSONObject data)
            throws Exception {
        String idKey = TaskState.ID_KEYS.get(type);
        if (idKey == null) {
            throw new TaskServer.Fail(11);
        }
        Map<String, Integer> fks = TaskState.FK_KEYS.get(type);
        if (fks != null) {
            for (Map.Entry<String, Integer> fk : fks.entrySet()) {
                long ref = data.optLong(fk.getKey());
                if (ref < 0) {
                    Long server = st.localIds.get(u.id + ":" + fk.getValue() + ":" + ref);
                    if (server == null) {
                        throw new TaskServer.Fail(1010);
                    }
                    data.put(fk.getKey(), server);
                }
            }
        }
        if (type == 5 && data.has("task_name") && data.optString("task_name").trim().isEmpty()) {
            throw new TaskServer.Fail(1020);
        }
        Long known = dataId < 0 ? st.localIds.get(u.id + ":" + type + ":" + dataId) : Long.valueOf(dataId);
        TaskState.Rec rec = known == null ? null : st.get(type, known);
        if (rec == null) {
            if (dataId > 0 || action == 14 || !(action == 1 || action == 13 || action == 23)) {
                throw new TaskServer.Fail(1012);
            }
            data.remove(idKey);
            rec = st.put(type, u.id, data);
            st.localIds.put(u.id + ":" + type + ":" + dataId, rec.id);
            onCreate(st, u, rec, action);
            return rec;
        }
        if (!st.visible(u.id, rec)) {
            throw new TaskServer.Fail(1064);
        }
        if (action == 14) {
            rec.data.put("is_deleted", 1);
        } else {
            for (String key : TaskState.keys(data)) {
                if (!key.equals(idKey) && !key.equals("update_time")) {
                    rec.data.put(key, data.get(key));
                }
            }
        }
        st.touch(rec);
        TodoNotices.changed(st, u.id, rec, action);
        return rec;
    }

    /** A new task is announced in its manifest's notification list; the other users hear of each new entity. */
    private static void onCreate(TaskState st, TaskState.User u, TaskState.Rec rec, int action) throws Exception {
        if (rec.type == 5) {
            TodoNotices.listed(st, st.addMessage(rec.id, 5, 1, 0, rec.data.toString(), u.id, null));
        } else {
            TodoNotices.changed(st, u.id, rec, action);
        }
    }

    private static TaskState.Rec visibleTask(TaskState st, TaskState.User u, long taskId) throws TaskServer.Fail {
        TaskState.Rec task = st.get(5, taskId);
        if (task == null || task.deleted()) {
            throw new TaskServer.Fail(1012);
        }
        if (!st.visible(u.id, task)) {
            throw new TaskServer.Fail(1064);
        }
        return task;
    }

    private static TaskState.Rec newMf(TaskState st, TaskState.User u, String name, long manager) throws Exception {
        if (name == null || name.trim().isEmpty()) {
            throw new TaskServer.Fail(11);
        }
        long now = System.currentTimeMillis();
        JSONObject mf = new JSONObject().put("mf_name", name).put("creator_id", u.id).put("manager_id", manager)
                .put("is_archived", 0).put("is_system_default", 0).put("mf_type", 1).put("is_shared", 1)
                .put("create_time", now).put("complete_count", 0).put("order_num", now).put("site_id", 1);
        return st.put(3, u.id, mf);
    }

    private static JSONArray addMembers(TaskState st, long mfId, List<Long> members) throws Exception {
        JSONArray out = new JSONArray();
        List<Long> added = new ArrayList<Long>();
        for (long id : members) {
            if (!added.contains(id) && st.users.containsKey(id)) {
                added.add(id);
                TaskState.Rec mm = st.put(4, id, new JSONObject().put("mf_id", mfId).put("member_id", id)
                        .put("mem_state", 1).put("order_num", System.currentTimeMillis()).put("new_flag", 1));
                out.put(mm.data);
            }
        }
        return out;
    }

    private static TaskState.Rec findThird(TaskState st, long thirdId, int thirdType) {
        for (TaskState.Rec r : st.of(20).values()) {
            if (!r.deleted() && r.data.optLong("third_id") == thirdId && r.data.optInt("third_type") == thirdType) {
                return r;
            }
        }
        return null;
    }

    private static JSONObject withMfName(TaskState st, TaskState.Rec t) throws Exception {
        JSONObject o = new JSONObject(t.data.toString());
        TaskState.Rec mf = st.get(3, t.data.optLong("mf_id"));
        if (mf != null) {
            o.put("mf_name", mf.data.optString("mf_name"));
            o.put("mf_is_archived", mf.data.optInt("is_archived"));
        }
        return o;
    }

    /** [{mf_id, mf_name, task_list}] in the order the tasks come. */
    private static JSONArray groupByMf(TaskState st, List<TaskState.Rec> tasks) throws Exception {
        JSONArray out = new JSONArray();
        Map<Long, JSONObject> groups = new java.util.LinkedHashMap<Long, JSONObject>();
        for (TaskState.Rec t : tasks) {
            long mfId = t.data.optLong("mf_id");
            JSONObject g = groups.get(mfId);
            if (g == null) {
                TaskState.Rec mf = st.get(3, mfId);
                g = new JSONObject().put("mf_id", mfId).put("mf_name", mf == null ? "" : mf.data.optString("mf_name"))
                        .put("task_list", new JSONArray());
                groups.put(mfId, g);
                out.put(g);
            }
            g.getJSONArray("task_list").put(withMfName(st, t));
        }
        return out;
    }

    private static void sortByCompleteTime(List<TaskState.Rec> list) {
        Collections.sort(list, new Comparator<TaskState.Rec>() {
            @Override
            public int compare(TaskState.Rec a, TaskState.Rec b) {
                return Long.compare(b.data.optLong("complete_time"), a.data.optLong("complete_time"));
            }
        });
    }

    private static List<TaskState.Rec> limit(List<TaskState.Rec> list, int count) {
        return list.size() > count && count > 0 ? new ArrayList<TaskState.Rec>(list.subList(0, count)) : list;
    }

    private static JSONArray toArray(List<TaskState.Rec> list) {
        JSONArray out = new JSONArray();
        for (TaskState.Rec r : list) {
            out.put(r.data);
        }
        return out;
    }

}
