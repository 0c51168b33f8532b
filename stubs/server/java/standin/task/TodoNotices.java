/*
 * Part of the task server stand-in (see TaskServer): tells the other users concerned by a change
 * of the task data, as the task server does, over the IM server stand-in's message channel
 * (standin.im.ImServer.deliver). The notice is a third-party IM message (AppThirdparty) of the to-do
 * service, whose id is the IM stand-in's message app gnet_uc_todo_task (the sign-in's app_config),
 * with the change in the form of the task SDK's NotifyInternal as its custom content; the client
 * hands it on (ThirdPartyMsgProcessor -> TudouManager.onReceiveTudouMessage ->
 * TaskAPI.onNotifyReceived), syncs the changed data types down and keeps the notices of the
 * notification list. A notice that the list does not keep (a plain data change) carries
 * control_type 1 and no control bits; a notice of the list carries a displayed message's, so the
 * client shows it in the manifest's to-do session.
 */
package standin.task;

import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.CustomContent;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.PriType;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.im.ImServer;

final class TodoNotices {

    private TodoNotices() {
    }

    /**
     * The actor changed the entity (action as the sync job names it): every other user who sees it
     * syncs the given data types (the entity's own if none) down.
     */
    static void changed(TaskState st, long actor, TaskState.Rec rec, int action, int... updateTypes) throws JSONException {
        JSONArray types = new JSONArray();
        for (int type : updateTypes.length == 0 ? new int[]{rec.type} : updateTypes) {
            types.put(type);
        }
        long taskId = rec.type == 5 ? rec.id : rec.data.optLong("task_id");
        JSONObject notice = new JSONObject().put("data_type", rec.type).put("data_sub_type", rec.type).put("action", action)
                .put("data_id", taskId).put("data_sub_id", rec.id).put("mf_id", Math.max(0, st.mfOf(rec)))
                .put("data_content", rec.data.toString()).put("operate_user_id", actor)
                .put("operate_user_name", st.userName(actor)).put("create_time", rec.updateTime())
                .put("update_time", rec.updateTime()).put("update_types", types).put("control_type", 1);
        for (TaskState.User u : st.users.values()) {
            if (u.id != actor && st.visible(u.id, rec)) {
                send(u.id, notice);
            }
        }
    }

    /** A notice of a task's notification list (a new task, carried as /msg/list does): to the manifest's members but its sender. */
    static void listed(TaskState st, TaskState.Msg m) throws JSONException {
        for (long id : st.memberIdsOf(m.mfId)) {
            if (id != m.sender) {
                send(id, st.msgJson(m, id).put("update_types", new JSONArray().put(m.subType)).put("task", st.get(5, m.taskId).data));
            }
        }
    }

    private static void send(long userId, JSONObject notice) {
        ImServer im = ImServer.get();
        int site = im.state().siteId;
        UcMessageHead h = new UcMessageHead();
        h.setId((int) (System.nanoTime() & 0x7fffffff));
        h.setVersion((short) 256);
        long service = im.state().msgAppId("gnet_uc_todo_task");
        h.setAppid((short) AppId.AppThirdparty.getValue());
        h.setServiceid(service);
        h.setPri((byte) PriType.thrift_type.getValue());
        // a notice of the notification list is displayed (the to-do session), a plain data change is not
        h.setControlPri((byte) (notice.optInt("control_type") == 1 ? 0 : 15));
        h.setFromJid(new JID((int) notice.optLong("operate_user_id"), site, 0));
        // a to-do session is the manifest's
        h.setTo(new JID((int) notice.optLong("mf_id"), site, 0));
        // numbered as the IM server numbers the messages it routes
        im.state().sequence(h);
        UcMessageBody b = new UcMessageBody();
        b.setCustomContent(new CustomContent(service, notice.optInt("data_sub_type"), notice.toString()));
        im.deliver((int) userId, h, b);
    }
}
