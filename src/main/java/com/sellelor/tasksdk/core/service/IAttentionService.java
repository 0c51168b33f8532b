/*
 * Declares a paged lookup and a replacement of the attention member uids of a task.
 */
package com.sellelor.tasksdk.core.service;

public interface IAttentionService {

    int queryAttenMembers(String taskUid, int offset, int count);

    int updateAttenMembers(final String taskUid, long[] uids);
}
