package com.sellelor.tasksdk;


import com.sellelor.tasksdk.api.TaskAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.entity.AtMsg;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.Notify;
import com.sellelor.tasksdk.core.entity.content.TextContent;
import com.sellelor.tasksdk.core.event.NotifyEvent;
import com.sellelor.tasksdk.core.service.INotifyService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import standin.StandInRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;



import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The task chat through NotifyService: send, history, unread counts, read receipts, @ messages. */
@RunWith(StandInRunner.class)
public class ChatServiceTest {
    private final Map<String, ReturnData<?>> results = new HashMap<>();
    private INotifyService service;
    private String taskUid;
    private final Recorder recorder = new Recorder();

    @Before
    public void start() {
        TaskTests.login(1001);
        service = ServiceFactory.instance().getNotifyService();
        taskUid = (String) DBManager.instance().getTaskDAO().queryUidByInternalId(1101).getData();
        ServiceFactory.instance().getNotifyListener().registerEvent(recorder);
    }

    @After
    public void settle() {
        ServiceFactory.instance().getNotifyListener().unregisterEvent(recorder);
        TaskTests.settle();
    }

    private ReturnData<?> await(String event) {
        TaskTests.waitFor(event, () -> results.containsKey(event));
        return results.remove(event);
    }

    @Test
    public void sentMessageReachesTheServerAndTheHistory() {
        TextContent text = new TextContent();
        text.text = "发布时间定在周五";
        service.createNotify(taskUid, text);
        Notify created = (Notify) await("create").getData();
        ServiceFactory.instance().getMsgQueue().deliverMessage(created.uid);
        ReturnData<?> sent = await("send");
        assertTrue("code " + sent.getCode(), sent.isOK());
        assertTrue(((Notify) sent.getData()).getSeq() > 0);

        service.queryMsgListByTaskId(taskUid, 0, 0, 20, false);
        List<?> history = (List<?>) await("query").getData();
        Notify last = (Notify) history.get(history.size() - 1);
        assertEquals(created.uid, last.uid);
        assertTrue(last.dataContent.contains("发布时间定在周五"));

        // the other two members of the manifest have not read it yet
        service.queryUnreadUserCount(taskUid, new long[]{last.getSeq()});
        Map<?, ?> counts = (Map<?, ?>) await("unreadUserCount").getData();
        assertEquals(2, counts.get(String.valueOf(last.getSeq())));
    }

    @Test
    public void readingTheChatClearsItsUnreadCount() throws Exception {
        // 李四 writes in the chat from his own client
        String session = TaskTests.session(1002);
        TaskTests.call("/msg/send", session, new JSONObject().put("data_list", new JSONArray().put(new JSONObject()
                .put("data_id", -1).put("target_id", 1101).put("msg_type", 1)
                .put("data", new JSONObject().put("text_type", 1).put("text", "文档已更新")))));
        service.queryUnreadCountByTaskId(taskUid);
        assertTrue((Integer) ((Map<?, ?>) await("taskUnread").getData()).get(taskUid) > 0);
        service.changeNotifyUnread(taskUid);
        assertTrue(await("read").isOK());
        service.queryUnreadCountByTaskId(taskUid);
        assertEquals(0, ((Map<?, ?>) await("taskUnread").getData()).get(taskUid));
    }

    @Test
    public void atMessagesListTheSenderAndGoOnceSeen() throws Exception {
        // 王五 @-mentions 张三 in the chat of 设计评审 from his own client
        String session = TaskTests.session(1003);
        TaskTests.call("/msg/send", session, new JSONObject().put("data_list", new JSONArray().put(new JSONObject()
                .put("data_id", -3).put("target_id", 1102).put("msg_type", 1).put("data", new JSONObject()
                        .put("text_type", 1).put("text", "@张三 评审材料发你了").put("at_user_ids", new JSONArray().put(1001))))));
        String taskUid = (String) DBManager.instance().getTaskDAO().queryUidByInternalId(1102).getData();
        service.queryAtMsgList(taskUid, 1, 200);
        List<?> atList = (List<?>) await("atList").getData();
        assertEquals(1, atList.size());
        AtMsg at = (AtMsg) atList.get(0);
        assertEquals("王五", at.fromUser.userName);
        service.deleteAtMsg(taskUid, new long[]{at.seq});
        assertTrue(await("atDel").isOK());
        service.queryAtMsgList(taskUid, 1, 200);
        assertTrue(((List<?>) await("atList").getData()).isEmpty());
    }

    private class Recorder implements NotifyEvent.INotifySendEvent, NotifyEvent.INotifyQueryEvent,
            NotifyEvent.INotifyUnreadEvent, NotifyEvent.ITaskNotifyReadEvent, NotifyEvent.INotifyAtMsgEvent {
        public void onNotifyCreate(int id, ReturnData<Notify> r) { results.put("create", r); }
        public void onNotifySend(int id, ReturnData<Notify> r) { results.put("send", r); }
        public void onNotifyQuery(int id, ReturnData<List<Notify>> r) { results.put("query", r); }
        public void onUnreadUserListQuery(int id, ReturnData<Map<String, List<Member>>> r) { results.put("unreadUserList", r); }
        public void onUnreadUserCountQuery(int id, ReturnData<Map<String, Integer>> r) { results.put("unreadUserCount", r); }
        public void onTaskNotifyRead(int id, ReturnData<String> r) { results.put("read", r); }
        public void onTaskUnreadCountQuery(int id, ReturnData<Map<String, Integer>> r) { results.put("taskUnread", r); }
        public void onAtMsgDel(int id, ReturnData<long[]> r) { results.put("atDel", r); }
        public void onAtMsgListQuery(int id, ReturnData<List<AtMsg>> r) { results.put("atList", r); }
    }
}
