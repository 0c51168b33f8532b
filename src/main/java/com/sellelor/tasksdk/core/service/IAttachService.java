/*
 * Declares the attachment operations on a task; AttachService runs each one in the background and
 * returns a call id that the listener callback later echoes.
 */
package com.sellelor.tasksdk.core.service;

import com.sellelor.tasksdk.core.entity.Attach;

public interface IAttachService {

    int queryAttachList(String taskUid, int offset, int count);

    int createAttach(Attach attach);
    int deleteAttach(String uid);
    int updateAttach(Attach attach);
    int undoDeleteAttach(String uid);
}
