/*
 * Declares saving and loading of the chat draft for a task.
 */
package com.sellelor.tasksdk.core.service;

import com.sellelor.tasksdk.core.entity.TaskChatDraft;

public interface ITaskChatDraftService {

    int saveDraft(TaskChatDraft taskChatDraft);

    int loadDraft(String taskUid);

}
