/*
 * Gathers the notification module's listener interfaces. They cover pushed and sent notifications,
 * queries, unread counts, session status, read state, edits, deletion, revocation and at-messages.
 * Every callback takes an int requestId and a ReturnData typed to its result. Several interfaces
 * bundle two related callbacks, so implementing one of them means handling both. INotifyEvent
 * extends all fourteen interfaces, so one object can receive every notification result.
 */
package com.sellelor.tasksdk.core.event;

import com.sellelor.tasksdk.api.SessionStatus;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.AtMsg;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.Notify;
import com.sellelor.tasksdk.core.entity.TaskNotify;

import java.util.List;
import java.util.Map;

/**
 * 通知模块事件侦听
 */
public class NotifyEvent {
    public interface INotifyPushEvent {
        public void onNotifyPush(int requestId, ReturnData<Notify> result);
    }

    public interface INotifySendEvent {
        public void onNotifySend(int requestId, ReturnData<Notify> result);
        /**
         * Send and create both deliver a Notify, so only the method called tells them apart.
         */
        public void onNotifyCreate(int requestId, ReturnData<Notify> result);
    }

    public interface IUnreadCountQueryLocalEvent {
        /**
         * Local and non-local unread-count queries share the Map of String to Integer payload but
         * have separate interfaces, so each can be implemented alone.
         */
        public void onUnreadCountsQueryLocal(int requestId, ReturnData<Map<String, Integer>> result);
    }

    public interface IUnreadCountQueryEvent {
        public void onUnreadCountsQuery(int requestId, ReturnData<Map<String, Integer>> result);
    }

    public interface INotifyQueryEvent {
        public void onNotifyQuery(int requestId, ReturnData<List<Notify>> result);
    }

    public interface ISessionStatusQueryEvent {
        public void onSessionStatusQuery(int requestId, ReturnData<List<SessionStatus>> result);
    }

    public interface ITaskNotifyQueryListEvent {
        public void onTaskNotifyQueryList(int requestId, ReturnData<List<TaskNotify>> result);
    }

    public interface ICommentUndoDeleteEvent {
        public void onCommentUndoDelete(int requestId, ReturnData<Notify> result);
    }

    public interface INotifyDeleteEvent {
        public void onNotifyDelete(int requestId, ReturnData<String> result);
    }

    public interface ITaskNotifyReadEvent {
        public void onTaskNotifyRead(int requestId, ReturnData<String> result);
        /**
         * The read callback returns a String, while the paired unread count returns a Map of
         * String to Integer.
         */
        public void onTaskUnreadCountQuery(int requestId, ReturnData<Map<String, Integer>> result);
    }

    public interface INotifyUnreadEvent {
        /**
         * The user-list callback maps String keys to Lists of Member, and the count callback maps
         * String keys to Integers.
         */
        public void onUnreadUserListQuery(int requestId, ReturnData<Map<String, List<Member>>> result);
        public void onUnreadUserCountQuery(int requestId, ReturnData<Map<String, Integer>> result);
    }

    public interface INotifyUpdateEvent {

        public void onNotifyStateUpdate(int requestId, ReturnData<Notify> result);
        public void onNotifyContentUpdate(int requestId, ReturnData<Notify> result);

    }

    public interface INotifyRevocationEvent {
        public void onNotifyRevocation(int requestId, ReturnData<String> result);
    }

    public interface INotifyAtMsgEvent {
        /**
         * At-message deletion reports a long array payload, while the list query reports a List of
         * AtMsg.
         */
        public void onAtMsgDel(int requestId, ReturnData<long[]> result);
        public void onAtMsgListQuery(int requestId, ReturnData<List<AtMsg>> result);
    }

    // TODO: 维护接口继承列表，独立模块也按上面列出的接口继承
    public interface INotifyEvent extends INotifyPushEvent, INotifySendEvent, INotifyQueryEvent, IUnreadCountQueryEvent, IUnreadCountQueryLocalEvent,
            ISessionStatusQueryEvent, ITaskNotifyQueryListEvent, ICommentUndoDeleteEvent, INotifyDeleteEvent, ITaskNotifyReadEvent, INotifyUnreadEvent,
            INotifyUpdateEvent, INotifyRevocationEvent, INotifyAtMsgEvent {
    }
}
