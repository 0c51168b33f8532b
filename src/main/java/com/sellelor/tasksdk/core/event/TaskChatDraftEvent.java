/*
 * Declares load and save listeners for comment drafts, each taking a requestId, combined in
 * IDraftEvent.
 */
package com.sellelor.tasksdk.core.event;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.TaskChatDraft;

/**
 * 评论草稿事件侦听
 */
public class TaskChatDraftEvent {
    public interface IDraftLoadEvent {
        public void onDraftLoadEvent(int requestId, ReturnData<TaskChatDraft> result);
    }

    public interface IDraftSaveEvent {
        /**
         * Save uses the raw ReturnData type, while load is typed to TaskChatDraft.
         */
        public void onDraftSaveEvent(int requestId, ReturnData result);
    }

    // TODO: 维护接口继承列表，独立模块也按上面列出的接口继承
    public interface IDraftEvent extends IDraftSaveEvent, IDraftLoadEvent {
    }
}
