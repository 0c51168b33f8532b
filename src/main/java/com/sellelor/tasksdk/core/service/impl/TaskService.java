/*
 * Runs task operations asynchronously against the local database, and sometimes the server, then
 * reports each result to a TaskEventListener. Each public method packs its arguments (often a
 * ContentValues of column changes plus a return-value object) and starts a LoadTask on the shared
 * thread pool, returning a call id straight away. LoadTask.runAction picks the matching n-prefixed
 * worker by action code. The worker writes through the DAOs from DBManager and keeps manifest
 * complete counts, tags, members and source or relevance rows in step. dispatchResult then hands
 * the ReturnData to the listener callback for that action, tagged with the same call id.
 */
package com.sellelor.tasksdk.core.service.impl;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sellelor.base.local.ThreadUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.NumberUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.api.TaskListenerAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.config.ServerConfig;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.conn.ConnectionProxy;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.data.TagDAO;
import com.sellelor.tasksdk.core.entity.BatchReturnValue;
import com.sellelor.tasksdk.core.entity.CopyOperateReturnValue;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.SubTask;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.entity.internal.AttachInternal;
import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;
import com.sellelor.tasksdk.core.entity.internal.SubTaskInternal;
import com.sellelor.tasksdk.core.entity.internal.TagInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskRelevanceInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskSourceInternal;
import com.sellelor.tasksdk.core.event.listener.TaskEventListener;
import com.sellelor.tasksdk.core.service.ITaskService;
import com.sellelor.tasksdk.net.UCJSONRequest;
import com.sellelor.tasksdk.util.DBUtil;
import com.sellelor.tasksdk.util.HttpUtil;
import com.sellelor.tasksdk.util.JacksonUtil;
import com.sellelor.tasksdk.util.SyncUtil;
import com.sellelor.tasksdk.util.TagUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public operation returns the call id that its listener callback will later carry, so
 * callers match results to requests by that number rather than by order of arrival.
 */
public class TaskService implements ITaskService {
	private static final String TAG = "TaskService";
	/**
	 * These codes are only used inside this class: executeTask stores one in LoadTask, and both
	 * runAction and dispatchResult switch on it, so a new action needs a case in both switches.
	 */
	private static final int ACTION_TASK_CREATE = 1; //创建任务
	private static final int ACTION_TASK_UPDATE = 2; //更新任务的基本信息
	private static final int ACTION_TASK_DELETE = 3; //删除任务
	private static final int ACTION_TASK_DELETE_UNDO = 4; //撤销删除任务
	private static final int ACTION_TASK_TAG_QUERY = 5; //查询标签列表
	private static final int ACTION_TASK_INFO_QUERY = 6; //查询任务详情
	private static final int ACTION_TASK_BATCH_UPDATE = 7; //批量更新任务
	private static final int ACTION_TASK_BATCH_COPY = 8; //批量复制任务
	private static final int ACTION_TASK_SUBTASK_COPY = 9; //子任务复制
	private static final int ACTION_TASK_ARCHIVE = 10; //归档任务
	private static final int ACTION_TASK_UNARCHIVE = 11; //撤销归档任务
	private static final int ACTION_TASK_UNDO_COMPLETE = 12; //撤销完成任务
	private static final int ACTION_TASK_CREATE_WITH_SOURCE = 13; //创建任务并关联来源

	private static final int ACTION_TASK_CREATE_WITH_SOURCE_TASK = 15; //创建任务并关联来源任务

	private static final int ACTION_TASK_BATCH_TAG = 16; //批量打标签
	/**
	 * Receives every result on the thread that runs AsyncTask.onPostExecute; it is never replaced
	 * after construction.
	 */
	private TaskEventListener mListener;
	/**
	 * Static, so every TaskService instance draws from one counter. Each public method passes the
	 * current value to executeTask and then post-increments it: the first call uses and returns 1,
	 * the next uses and returns 2.
	 */
	private static int mCallId = 1;

	/**
	 * Shared pool that every LoadTask is submitted to, so several operations can run at once and
	 * may finish out of order.
	 */
	private Executor mExecutor = ThreadUtil.COMMON_THREAD_POOL;



	/**
	 * The listener must be non-null, because dispatchResult calls it without a check.
	 */
	public TaskService(TaskEventListener listener) {
		this.mListener = listener;
	}

	@Override
	public int getTaskInfo(String taskUID) {
		// The uid may be a local uid or an internal id in string form; runAction decides which
		// path to take.
		executeTask(mCallId, ACTION_TASK_INFO_QUERY, taskUID);
		return mCallId++;
	}

	@Override
	public int createTask(Task task) {
		executeTask(mCallId, ACTION_TASK_CREATE, task);
		return mCallId++;
	}

	@Override
	public int createTaskWithSource(Task task, long sourceId, long sourceType) {
		// The two longs are autoboxed to Long here, and runAction unboxes them from positions 1
		// and 2.
		executeTask(mCallId, ACTION_TASK_CREATE_WITH_SOURCE, task, sourceId, sourceType);
		return mCallId++;
	}

	@Override
	public int createTaskWithSourceTask(Task task, String taskUid) {
		// The source is given by task uid; nSaveTaskWithSourceTask resolves it to an internal id
		// on the background thread.
		executeTask(mCallId, ACTION_TASK_CREATE_WITH_SOURCE_TASK, task, taskUid);
		return mCallId++;
	}

	@Override
	public int deleteTask(String taskUid) {
		executeTask(mCallId, ACTION_TASK_DELETE, taskUid);
		return mCallId++;
	}

	@Override
	public int queryTagList(String taskUid, int startPageNum, int recordPerPage) {
		// Both ints are boxed to Integer, and runAction casts them back before passing them to
		// TagDAO.getTagList.
		executeTask(mCallId, ACTION_TASK_TAG_QUERY, taskUid, startPageNum, recordPerPage);
		return mCallId++;
	}

	@Override
	public int undoDeleteTask(String taskUid) {
		executeTask(mCallId, ACTION_TASK_DELETE_UNDO, taskUid);
		return mCallId++;
	}

	@Override
	public int updateTaskName(String taskUid, String taskName) {
		// The action_type column travels with the changed columns, so the DAO update records which
		// kind of change this was. The UpdateReturnValue built next is returned as the result data
		// and also tells nUpdateTask which side effects to run, here tag parsing of the new name.
		ContentValues values = new ContentValues();
		values.put("task_name", taskName);
		values.put("action_type", Constants.DATA_ACTION_UP_NAME);
		UpdateReturnValue updateReturnValue = new UpdateReturnValue(Constants.DATA_ACTION_UP_NAME, taskUid, taskName);
		executeTask(mCallId, ACTION_TASK_UPDATE, taskUid, values, updateReturnValue);
		return mCallId++;
	}

	@Override
	public int batchTagTask(String[] taskUids, String tag) {
		// The tag string is put in front of each task name by nTagTask; tasks whose new name would
		// be too long are skipped and counted.
		executeTask(mCallId, ACTION_TASK_BATCH_TAG, taskUids, tag);
		return mCallId++;
	}

	@Override
	public int updateExecutor(String taskUid, long executorId) {
		// A positive executorId makes nUpdateTask add that user as a member of the task's manifest
		// and to its atten list once the update succeeds.
		ContentValues values = new ContentValues();
		values.put("executor_id", executorId);
		values.put("action_type", Constants.DATA_ACTION_UP_EXECUTOR);
		UpdateReturnValue updateReturnValue = new UpdateReturnValue(Constants.DATA_ACTION_UP_EXECUTOR, taskUid, executorId);
		executeTask(mCallId, ACTION_TASK_UPDATE, taskUid, values, updateReturnValue);
		return mCallId++;
	}

	@Override
	public int updateDeadline(String taskUid, long deadline) {
		ContentValues values = new ContentValues();
		values.put("end_time", deadline);
		values.put("action_type", Constants.DATA_ACTION_UP_DEADLINE);
		UpdateReturnValue updateReturnValue = new UpdateReturnValue(Constants.DATA_ACTION_UP_DEADLINE, taskUid, deadline);
		executeTask(mCallId, ACTION_TASK_UPDATE, taskUid, values, updateReturnValue);
		return mCallId++;
	}

	@Override
	public int updateTaskDesc(String taskUid, String desc) {
		ContentValues values = new ContentValues();
		values.put("task_desc", desc);
		values.put("action_type", Constants.DATA_ACTION_UP_DESC);
		UpdateReturnValue updateReturnValue = new UpdateReturnValue(Constants.DATA_ACTION_UP_DESC, taskUid, desc);
		executeTask(mCallId, ACTION_TASK_UPDATE, taskUid, values, updateReturnValue);
		return mCallId++;
	}

	@Override
	public int moveToMf(String taskUid, String mfId) {
		// mfId is the target uid at this point; because the action is DATA_ACTION_UP_PARENT,
		// runAction routes the call to nMoveToMf, which swaps in the internal id.
		ContentValues values = new ContentValues();
		values.put("mf_id", mfId);
		values.put("action_type", Constants.DATA_ACTION_UP_PARENT);
		UpdateReturnValue updateReturnValue = new UpdateReturnValue(Constants.DATA_ACTION_UP_PARENT, taskUid, mfId);
		executeTask(mCallId, ACTION_TASK_UPDATE, taskUid, values, updateReturnValue);
		return mCallId++;
	}

	@Override
	public int updateStar(String taskUid, boolean isStar) {
		ContentValues values = new ContentValues();
		// Stored as a boolean; the other boolean-like columns in this class, such as is_archived,
		// use the COMMON_TRUE_INT or COMMON_FALSE_INT constants instead.
		values.put("is_star", isStar);
		values.put("action_type", Constants.DATA_ACTION_UP_STAR);
		UpdateReturnValue updateReturnValue = new UpdateReturnValue(Constants.DATA_ACTION_UP_STAR, taskUid, isStar);
		executeTask(mCallId, ACTION_TASK_UPDATE, taskUid, values, updateReturnValue);
		return mCallId++;
	}

	@Override
	public int completeTask(String taskUid) {
		// The completer id and completion time are taken on the calling thread when the request is
		// made, not when the background work runs. nUpdateTask later copies complete_time into the
		// result timestamp and adds one to the manifest's complete count.
		ContentValues values = new ContentValues();
		values.put("is_complete", true);
		values.put("complete_uid", CacheManager.instance().getUserId());
		values.put("complete_time", DateUtil.getCurrentTimeMillis());
		values.put("action_type", Constants.DATA_ACTION_UP_COMPLETE);
		UpdateReturnValue updateReturnValue = new UpdateReturnValue(Constants.DATA_ACTION_UP_COMPLETE, taskUid, true);
		executeTask(mCallId, ACTION_TASK_UPDATE, taskUid, values, updateReturnValue);
		return mCallId++;
	}

	@Override
	public int undoCompleteTask(String taskUid) {
		// Undo goes through its own worker instead of ACTION_TASK_UPDATE, because it has to
		// re-read the task and its manifest to return a full Task.
		executeTask(mCallId, ACTION_TASK_UNDO_COMPLETE, taskUid);
		return mCallId++;
	}

	@Override
	public int updateOrderNum(String taskUid, long orderNum) {
		ContentValues values = new ContentValues();
		values.put("order_num", orderNum);
		values.put("action_type", Constants.DATA_ACTION_UP_ORDER);
		UpdateReturnValue updateReturnValue = new UpdateReturnValue(Constants.DATA_ACTION_UP_ORDER, taskUid, orderNum);
		executeTask(mCallId, ACTION_TASK_UPDATE, taskUid, values, updateReturnValue);
		return mCallId++;
	}

	@Override
	public int batchCompleteTask(String[] taskUids) {
		// Uses the same column values as completeTask, but nBatchUpdate writes them to every uid
		// at once, and the complete count is raised by the number of uids.
		ContentValues values = new ContentValues();
		values.put("is_complete", true);
		values.put("complete_uid", CacheManager.instance().getUserId());
		values.put("complete_time", DateUtil.getCurrentTimeMillis());
		values.put("action_type", Constants.DATA_ACTION_UP_COMPLETE);
		BatchReturnValue batchReturnValue = new BatchReturnValue(Constants.DATA_ACTION_UP_COMPLETE, taskUids, true);
		executeTask(mCallId, ACTION_TASK_BATCH_UPDATE, taskUids, values, batchReturnValue);
		return mCallId++;
	}

	@Override
	public int batchArchiveTask(String[] taskUids) {
		ContentValues values = new ContentValues();
		// The value TRUE in the BatchReturnValue below makes nBatchUpdate treat this as
		// DATA_ACTION_ARCHIVE, so only the tasks that are already complete are taken off their
		// manifest's complete count.
		values.put("is_archived", Constants.COMMON_TRUE_INT);
		values.put("action_type", Constants.DATA_ACTION_UP_ARCHIVED);
		BatchReturnValue batchReturnValue = new BatchReturnValue(Constants.DATA_ACTION_UP_ARCHIVED, taskUids, true);
		executeTask(mCallId, ACTION_TASK_BATCH_UPDATE, taskUids, values, batchReturnValue);
		return mCallId++;
	}

	@Override
	public int batchMoveToMf(String[] taskUids, String mfId) {
		ContentValues values = new ContentValues();
		values.put("mf_id", mfId);
		values.put("action_type", Constants.DATA_ACTION_UP_PARENT);
		// Routed to nMoveToMf by runAction, because its action is DATA_ACTION_UP_PARENT.
		BatchReturnValue batchReturnValue = new BatchReturnValue(Constants.DATA_ACTION_UP_PARENT, taskUids, mfId);
		executeTask(mCallId, ACTION_TASK_BATCH_UPDATE, taskUids, values, batchReturnValue);
		return mCallId++;
	}

	@Override
	public int batchCopyToMf(String[] taskUids, String mfId, boolean isKeepPrincipal, boolean isKeepCorrelation) {
		// The CopyOperateReturnValue starts with no manifest name; nCopyToMf fills in newMfName
		// from the target manifest before returning it.
		ContentValues values = new ContentValues();
		values.put("mf_id", mfId);
		values.put("action_type", Constants.DATA_ACTION_CREATE);
		CopyOperateReturnValue copyOperateReturnValue = new CopyOperateReturnValue(Constants.DATA_ACTION_CREATE, taskUids, isKeepCorrelation, null);
		executeTask(mCallId, ACTION_TASK_BATCH_COPY, taskUids, values, isKeepPrincipal, isKeepCorrelation, copyOperateReturnValue);
		return mCallId++;
	}

	@Override
	public int subtaskCopyToMf(String[] taskUids, String mfId, boolean isKeepPrincipal, boolean isKeepCorrelation) {
		// Only the first element of taskUids is read by nSubtaskCopyToMf, and it is treated as a
		// subtask uid rather than a task uid.
		ContentValues values = new ContentValues();
		values.put("mf_id", mfId);
		values.put("action_type", Constants.DATA_ACTION_CREATE);
		CopyOperateReturnValue copyOperateReturnValue = new CopyOperateReturnValue(Constants.DATA_ACTION_CREATE, taskUids, isKeepCorrelation, null);
		executeTask(mCallId, ACTION_TASK_SUBTASK_COPY, taskUids, values, isKeepPrincipal, isKeepCorrelation, copyOperateReturnValue);
		return mCallId++;
	}

	@Override
	public int archiveTask(String taskUid) {
		executeTask(mCallId, ACTION_TASK_ARCHIVE, taskUid);
		return mCallId++;
	}

	@Override
	public int undoArchiveTask(String taskUid) {
		executeTask(mCallId, ACTION_TASK_UNARCHIVE, taskUid);
		return mCallId++;
	}

	private void executeTask(int callId, int action, Object... params) {
		// params keeps the positional order chosen by the public caller, and runAction casts each
		// slot back by index, so caller and case must agree on order and types.
		new LoadTask(callId, action).executeOnExecutor(mExecutor, params);
	}

	/**
	 * isNoSend becomes the noSendMsg flag (1 or 0) on the new row. Copy operations pass true;
	 * plain creation passes false.
	 */
	private ReturnData<Task> nSaveTask(Task task, boolean isNoSend) {
		ReturnData<Task> ret = new ReturnData<Task>();
		if (null == task) {
			LogUtil.w(TAG, "invalid param of task null");
			return ret.setCode(ErrCode.CODE_PARAM_ERROR);
		}

		long mfId;
		// With no manifest given, the DAO picks one: index 0 of its result is the internal id and
		// index 1 the uid, and the uid is written back into the caller's Task object.
		if (TextUtils.isEmpty(task.mfId)) {
			ReturnData<Object> res = DBManager.instance().getMfDAO().queryToAssignMfId();
			if (!res.isOK()) {
				LogUtil.w(TAG, "query to assign mfid failed, errCode = %d", res.getCode());
				return ret.setCode(res.getCode());
			}
			mfId = (Long) res.getData(0);
			task.mfId = (String) res.getData(1);
		} else {
			ReturnData<Long> res = DBManager.instance().getMfDAO().queryInternalIdByUid(task.mfId);
			if (!res.isOK()) {
				LogUtil.w(TAG, "query mf internalId failed, errCode = %d", res.getCode());
				return ret.setCode(res.getCode());
			}
			mfId = res.getData();
		}

		// Time fields are converted to UTC before storing. createTime, updateTime and orderNum are
		// then all set to the same current millis, so a new task sorts by its creation moment
		// whatever the caller put in those fields.
		TaskInternal taskInternal = new TaskInternal(task);
		taskInternal.convertLocalTimeToUTC();
		taskInternal.internalMfId = mfId;
		taskInternal.internalId = DBUtil.genLocalInternalId();
		taskInternal.siteId = CacheManager.instance().getSiteId();

		taskInternal.creatorId = CacheManager.instance().getUserId();
		taskInternal.isDeleted = false;
		taskInternal.noSendMsg = isNoSend ? 1 : 0;
		taskInternal.action = Constants.DATA_ACTION_CREATE;
		// syncState 1 together with action DATA_ACTION_CREATE marks the row as a local creation;
		// the same pair is used for every new row this class saves.
		taskInternal.syncState = 1;
		taskInternal.createTime = DateUtil.getCurrentTimeMillis();
		taskInternal.updateTime = taskInternal.createTime;
		taskInternal.orderNum = taskInternal.createTime;

		// Callers cast the result data to TaskInternal, so this save has to return the stored
		// internal object.
		ReturnData res = DBManager.instance().getTaskDAO().save(taskInternal);
		if (!res.isOK()) {
			return ret.setCode(res.getCode());
		}

		// Tag parsing and member setup come after a successful save because nAddMember re-reads
		// the task by uid to find its manifest and internal ids.
		nParseTag(taskInternal.taskName); //解析新建任务标签
		// For example, creator 7 and executor 9 give memberIds {7, 9}; an executor id of 0 leaves
		// only {7}.
		long[] memberIds = new long[]{taskInternal.creatorId}; //创建者默认为参与人
		if (taskInternal.executorId > 0) { //执行者也作为参与人
			memberIds = NumberUtil.addElement(memberIds, taskInternal.executorId);
		}
		nAddMember(taskInternal.uid, memberIds, true);
		return ret.setCode(res.getCode()).setData((Task) res.getData());
	}

	private ReturnData<Task> nSaveTaskWithSourceTask(Task task, boolean isNoSend, String sourceTaskId) {
		ReturnData<Task> ret = new ReturnData<Task>();
		// The source task is referred to by uid, but the source row stores its internal id, so the
		// lookup must succeed before anything is created.
		ReturnData idRet = DBManager.instance().getTaskDAO().queryInternalIdByUid(sourceTaskId);
		if(!idRet.isOK()){
			LogUtil.w(TAG, "get task id failed, uid: "+sourceTaskId+", errCode: "+idRet.getCode());
			return ret.setCode(idRet.getCode());
		}
		return nSaveTaskWithSource(task, isNoSend, (Long) idRet.getData(), 5L); //来源类型为任务
	}

	private ReturnData<Task> nSaveTaskWithSource(Task task, boolean isNoSend, long sourceId, long sourceType) {
		// The task is created first, because the source row needs the new task's internal id and
		// internal manifest id.
		ReturnData<Task> ret = nSaveTask(task, isNoSend);

		if (!ret.isOK()) {
			LogUtil.w(TAG, "create task failed, result:" + ret);
			return ret;
		}
		TaskInternal createdTask = (TaskInternal) ret.getData();

		TaskSourceInternal taskSourceInternal = new TaskSourceInternal();
		taskSourceInternal.internalId = DBUtil.genLocalInternalId();
		taskSourceInternal.taskId = createdTask.internalId;
		taskSourceInternal.mfId = createdTask.internalMfId;
		taskSourceInternal.sourceId = sourceId;
		taskSourceInternal.sourceType = sourceType;

		taskSourceInternal.isDeleted = false;
		// The source row is always marked noSendMsg 1, whatever isNoSend was for the task itself.
		taskSourceInternal.noSendMsg = 1;
		taskSourceInternal.updateTime = DateUtil.getCurrentTimeMillis();
		taskSourceInternal.action = Constants.DATA_ACTION_CREATE;
		taskSourceInternal.syncState = 1;

		ReturnData<TaskSourceInternal> sourceRet = DBManager.instance().getTaskSourceDAO().save(taskSourceInternal);
		if (!sourceRet.isOK()) {
			LogUtil.w(TAG, "save new task source failed: %s", sourceRet.toString());
			return ret.setCode(sourceRet.getCode());
		}
		TaskSourceInternal saved = sourceRet.getData();
		// On success the task's ReturnData is returned unchanged, so the listener receives the
		// created task rather than the source row.
		return ret;
	}

	/**
	 * Builds a task detail from local data and returns it as multi-data with the task as its
	 * single element. Tasks that are complete are refreshed from the server first.
	 */
	private ReturnData nQueryTaskInfo(String taskUid) {
		ReturnData ret = new ReturnData();
		if (TextUtils.isEmpty(taskUid)) {
			LogUtil.w(TAG, "invalid param of taskUid null");
			return ret.setCode(ErrCode.CODE_PARAM_ERROR);
		}
		ReturnData<TaskInternal> result = DBManager.instance().getTaskDAO().querySingle(taskUid);
		if (!result.isOK()) {
			return ret.setCode(result.getCode());
		}
		TaskInternal taskInternal = result.getData();
		// A soft-deleted row still exists locally, so it is reported with CODE_DATA_DELETE_ERROR
		// instead of being returned.
		if (taskInternal.isDeleted) {
			return ret.setCode(ErrCode.CODE_DATA_DELETE_ERROR);
		}

		if (taskInternal.isComplete) {
			// A complete task is fetched again from the server, and that copy replaces the local
			// one for the rest of this method.
			ReturnData<TaskInternal> res = nQueryTaskInfoFromServer(taskInternal.internalId);
			if (!res.isOK()) {
				LogUtil.w(TAG, "query complete task failed, taskId: %d, errCode: %s",
						taskInternal.internalId, res.getCode());
				return ret.setCode(res.getCode());
			}
			taskInternal = res.getData();
		}

		ReturnData<ManifestInternal> manifestResult = DBManager.instance().getMfDAO().querySingle(taskInternal.internalMfId);
		if (!manifestResult.isOK()) {
			return ret.setCode(manifestResult.getCode());
		}
		taskInternal.mfId = manifestResult.getData().uid;
		taskInternal.mfName = manifestResult.getData().mfName;

		ReturnData<Boolean> relevanceResult = DBManager.instance().getTaskRelevanceDAO().isTaskRelevance(taskInternal.internalId);
		// A failed relevance lookup is not an error; the task keeps whatever isRelevance value it
		// already had.
		if (relevanceResult.isOK()) {
			taskInternal.isRelevance = relevanceResult.getData();
		}

		ReturnData<TaskSourceInternal> sourceResult = DBManager.instance().getTaskSourceDAO().getTaskSourceByTaskId(taskInternal.internalId);
		// An empty result is checked before isOK, so a task with no source row gets sourceType 0
		// and no failure is logged; only a non-empty failed result is logged.
		if (!sourceResult.isEmpty()) {
			if (!sourceResult.isOK()) {
				LogUtil.w(TAG, "get task source failed");
			} else {
				taskInternal.sourceId = sourceResult.getData().sourceId;
				taskInternal.sourceType = sourceResult.getData().sourceType;


				// For a task source, sourceId is the source task's internal id, and its name is
				// shown only when the current user is in that task's manifest and the source task
				// is neither deleted nor archived.
				if (taskInternal.sourceType == 5L) { //来源为任务
					ReturnData<TaskInternal> task = DBManager.instance().getTaskDAO().querySingle(taskInternal.sourceId);
					if (!task.isOK()) {
						LogUtil.w(TAG, "get source task failed: %d", taskInternal.sourceId);
						taskInternal.sourceName = null;
					} else {
						boolean isInMf = isUserInMf(task.getData().internalMfId, CacheManager.instance().getUserId());
						if (isInMf) { //相关人才能看到源任务
							// The source task is read a second time with the same id, and the
							// deleted and archived checks are made on this second copy.
							task = DBManager.instance().getTaskDAO().querySingle(taskInternal.sourceId);
							if (!task.isOK()) {
								taskInternal.sourceName = null;
							} else {
								TaskInternal sourceTask = task.getData();
								if (sourceTask.isDeleted || sourceTask.isArchived) {
									taskInternal.sourceName = null;
								} else {
									taskInternal.sourceName = sourceTask.taskName;
								}
							}
						} else {
							taskInternal.sourceName = null;
						}
					}
				} else if (taskInternal.sourceType == 1L) {
					// For source type 1, the creator sees the name for sourceId. If sourceId is
					// the current user, sourceId is replaced by the creator's id so the name shown
					// is the creator's. Anyone else sees no name.
					if (taskInternal.creatorId == CacheManager.instance().getUserId()) {

						taskInternal.sourceName = TaskListenerAPI.instance().getChatName(taskInternal.sourceId, taskInternal.sourceType);
					} else if (taskInternal.sourceId == CacheManager.instance().getUserId()) {
						taskInternal.sourceId = taskInternal.creatorId;
						taskInternal.sourceName = TaskListenerAPI.instance().getChatName(taskInternal.creatorId, taskInternal.sourceType);
					} else { //非相关人不显示来源名称
						taskInternal.sourceName = null;
					}
				} else {
					// Every other source type takes its name straight from
					// TaskListenerAPI.getChatName for the stored id and type.
					taskInternal.sourceName = TaskListenerAPI.instance().getChatName(taskInternal.sourceId, taskInternal.sourceType);
				}
			}
		} else {
			taskInternal.sourceType = 0;
		}

		return ret.setCode(ErrCode.CODE_SUCCESS).setMultiData(taskInternal);
	}

	/**
	 * Fetches one task by internal id from the server, stores it and its subtasks locally, and
	 * returns the stored task filled in with its manifest uid, name and relevance flag.
	 */
	private ReturnData<TaskInternal> nQueryTaskInfoFromServer(long taskId) {
		ReturnData<TaskInternal> ret = new ReturnData<TaskInternal>();
		// Zero is what runAction passes when the uid string cannot be parsed, so it ends up here
		// as a parameter error.
		if (taskId <= 0) {
			LogUtil.w(TAG, "invalid param of taskId: %d", taskId);
			return ret.setCode(ErrCode.CODE_PARAM_ERROR);
		}

		ReturnData<Object> netRet = requestTaskInfo(taskId);
		if (!netRet.isOK()) {
			LogUtil.w(TAG, "request task info failed: %d", netRet.getCode());
			return ret.setCode(netRet.getCode());
		}

		// requestTaskInfo returns multi-data in the order task, subtasks, attachments; this method
		// reads index 0 here and index 1 further down.
		TaskInternal taskInternal = (TaskInternal) netRet.getData(0);
		ReturnData<TaskInternal> saveRet = DBManager.instance().getTaskDAO().saveOrUpdate(taskInternal);
		// If the save fails, the row already in the database is used instead, so the result still
		// reflects stored data; only when that read also fails does the call fail.
		if (saveRet.isOK()) {
			taskInternal = saveRet.getData();
		} else {
			// 保存失败时重新查库取任务数据
			saveRet = DBManager.instance().getTaskDAO().querySingle(taskInternal.internalId);
			if (!saveRet.isOK()) {
				LogUtil.w(TAG, "query data by internal id %s failed, errCode = %d",
						taskInternal.internalId, saveRet.getCode());
				return ret.setCode(saveRet.getCode());
			}
			taskInternal = saveRet.getData();
		}

		//设置mfId
		ReturnData<ManifestInternal> manifestResult = DBManager.instance().getMfDAO().querySingle(taskInternal.internalMfId);
		if (!manifestResult.isOK()) {
			return ret.setCode(manifestResult.getCode());
		}
		taskInternal.mfId = manifestResult.getData().uid;
		taskInternal.mfName = manifestResult.getData().mfName;

		// 任务关联情况
		ReturnData<Boolean> taskRsp = DBManager.instance().getTaskRelevanceDAO().isTaskRelevance(taskInternal.internalId);
		if (taskRsp.isOK()) {
			taskInternal.isRelevance = taskRsp.getData();
		}

		//子任务入库
		DBManager.instance().getSubTaskDAO().saveInternalList((List) netRet.getData(1), false);

		return ret.setCode(ErrCode.CODE_SUCCESS).setMultiData(taskInternal);
	}

	/**
	 * The result data is always the updateRet passed in; only the code changes. The original row
	 * is read before updating because the complete-count changes need its internal manifest id.
	 */
	private ReturnData<UpdateReturnValue> nUpdateTask(String taskUid, ContentValues values, UpdateReturnValue updateRet) {
		ReturnData<UpdateReturnValue> ret = new ReturnData<UpdateReturnValue>(ErrCode.CODE_SUCCESS, updateRet);
		TaskInternal taskInternal;
		//获取原task
		ReturnData<TaskInternal> ori = DBManager.instance().getTaskDAO().querySingle(taskUid);
		if (!ori.isOK()) {
			return ret.setCode(ori.getCode());
		}
		taskInternal = ori.getData();
		ReturnData res = DBManager.instance().getTaskDAO().update(taskUid, values);
		if (res.isOK()) {
			// Side effects run only when the DAO update succeeds, and they depend on
			// updateRet.action, not on which columns are in values. Any other action, such as
			// DATA_ACTION_UP_ARCHIVED from nUnArchiveTask, runs none of them.
			if (updateRet.action == Constants.DATA_ACTION_UP_NAME) {
				String tag = (String) updateRet.value;
				nParseTag(tag);
			} else if (updateRet.action == Constants.DATA_ACTION_UP_COMPLETE) {
				Long time = values.getAsLong("complete_time");
				// A missing or zero complete_time is only logged; the count is still raised by
				// one.
				if (time != null && time != 0) {
					ret.setTimestamp(time);
				} else {
					LogUtil.w(TAG, "invalid param of completeTime: %s", time);
				}
				nUpdateCompleteCount(new String[]{taskUid}, true, taskInternal.internalMfId);
			} else if (updateRet.action == Constants.DATA_ACTION_UP_EXECUTOR) {
				Long executorId = (Long) updateRet.value;
				if (executorId != null && executorId > 0) { //添加执行者为任务参与者
					nAddMember(taskUid, new long[]{executorId}, false);
				}
			} else if (updateRet.action == Constants.DATA_ACTION_UNDO_COMPLETE) {
				nUpdateCompleteCount(new String[]{taskUid}, false, taskInternal.internalMfId);
			}
		}
		return ret.setCode(res.getCode());
	}

	/**
	 * Puts the tag in front of each task's name and returns how many tasks were skipped because
	 * the new name was too long.
	 */
	private ReturnData<Integer> nTagTask(String[] taskUidArr, String tag) {
		ReturnData<Integer> ret = new ReturnData<Integer>();
		ReturnData<List<TaskInternal>> res = DBManager.instance().getTaskDAO().queryMulti(taskUidArr);
		if (!res.isOK()) {
			LogUtil.e(TAG, "query tasklist failed: %d", res.getCode());
			return ret.setCode(res.getCode());
		}
		List<TaskInternal> list = res.getData();
		int failCount = 0; //标签内容超长的错误数目
		// One ContentValues is reused for every task; task_name is overwritten on each pass, and
		// action_type stays DATA_ACTION_UP_NAME.
		ContentValues values = new ContentValues();
		values.put("action_type", Constants.DATA_ACTION_UP_NAME);
		for (TaskInternal task : list) {
			String newTaskName = tag + task.taskName;
			int length = TxtUtil.getChineseLength(newTaskName);
			// Names whose TxtUtil.getChineseLength is above 100 are skipped. For example, with
			// three tasks of which one is too long, two are renamed and the result data is 1.
			if (length > 100) {
				LogUtil.w(TAG, "tag task name length too long, new task name: %s, length: %d", newTaskName, length);
				failCount++;
				continue;
			}

			values.put("task_name", newTaskName);
			ReturnData updateRes = DBManager.instance().getTaskDAO().update(task.uid, values);
			if (!updateRes.isOK()) {
				LogUtil.e(TAG, "tag task update failed, task uid: %s, length: %s", task.uid, values);
				// The first update that fails stops the loop and returns its code; tasks renamed
				// before it keep their new names.
				return ret.setCode(updateRes.getCode());
			}
		}
		// The tag is parsed once after the loop, even when every task was skipped.
		nParseTag(tag);
		return ret.setData(failCount).setCode(ErrCode.CODE_SUCCESS);
	}

	/**
	 * Adds the given users as manifest members and to the task's atten list, then raises an
	 * atten-member event. It returns nothing, so failures are only logged and callers go on
	 * regardless.
	 */
	private void nAddMember(String taskUid, long[] memberIds, boolean isCreate) {
		if (null == memberIds || memberIds.length <= 0) {
			return;
		}
		// The task is read again by uid to get both its internal manifest id and its internal task
		// id.
		ReturnData<TaskInternal> taskInternal = DBManager.instance().getTaskDAO().querySingle(taskUid);
		if (!taskInternal.isOK()) {
			LogUtil.w(TAG, "query task by taskUid[%s] failed:%d ", taskUid, taskInternal.getCode());
			return;
		}
		TaskInternal task = taskInternal.getData();
		//添加到参与人列表中
		ReturnData res = DBUtil.addMfMembers(task.internalMfId, memberIds);
		if (!res.isOK()) {
			LogUtil.w(TAG, "add member failed, mfId: %d, memberIds: %s, code: %d",
					task.internalMfId, StrUtil.longArrayToStr(memberIds), res.getCode());
			return;
		}
		//添加到关注列表中
		res = DBManager.instance().getAttenDAO().save(task.internalId, memberIds, false, isCreate);
		if (!res.isOK()) {
			LogUtil.w(TAG, "add member failed, mfId: %d, memberIds: %s, code: %d",
					task.internalId, StrUtil.longArrayToStr(memberIds), res.getCode());
			return;
		}
		// The event carries call id -1 because it comes from a side effect rather than a caller's
		// request; its data is the task uid and the member id array.
		ServiceFactory.instance().getAttenListener().onAttenMemUpdateEvent(-1,
				new ReturnData<Object>(ErrCode.CODE_SUCCESS).setMultiData(task.uid, memberIds));
	}

	/**
	 * Moves one or more tasks to the manifest named in values. updateRet is typed Object because
	 * both single moves (UpdateReturnValue) and batch moves (BatchReturnValue) come through here,
	 * and it is returned as the result data.
	 */
	private ReturnData<UpdateReturnValue> nMoveToMf(String[] taskUidArr, ContentValues values, Object updateRet) {
		ReturnData ret = new ReturnData(ErrCode.CODE_SUCCESS, updateRet);
		if (TxtUtil.isEmpty(taskUidArr)) {
			return ret.setCode(ErrCode.CODE_PARAM_ERROR);
		}

		// The tasks are read before the update because the complete-count adjustment needs each
		// task's old manifest id and complete flag.
		ReturnData<List<TaskInternal>> original = DBManager.instance().getTaskDAO().queryMulti(taskUidArr);
		if (!original.isOK()) {
			LogUtil.w(TAG, "query tasklist failed: %d", original.getCode());
			return ret.setCode(original.getCode());
		}
		List<TaskInternal> oriList = original.getData();

		String mfUid = values.getAsString("mf_id");
		ReturnData<Long> res = DBManager.instance().getMfDAO().queryInternalIdByUid(mfUid);
		if (!res.isOK()) {
			LogUtil.w(TAG, "query mf internal id failed, uid = %s, errCode = %d", mfUid, res.getCode());
			return ret.setCode(res.getCode());
		}
		long mfId = res.getData();
		// Replaces the uid string with the internal id in the caller's ContentValues, so the batch
		// update stores the internal id.
		values.put("mf_id", mfId);
		ReturnData updateRes = DBManager.instance().getTaskDAO().batchUpdate(taskUidArr, values);
		if (!updateRes.isOK()) {
			return ret.setCode(updateRes.getCode());
		}
		// Runs only after the batch update succeeds. Counts are moved only for complete tasks; see
		// nProcessBatchMoveCompleteCount.
		nProcessBatchMoveCompleteCount(oriList, mfId);

		return ret.setCode(ErrCode.CODE_SUCCESS);
	}

	/**
	 * Copies each task into the target manifest as a new task with new subtasks, optionally with
	 * its executor and atten members, and links each copy to its original with a relevance row.
	 */
	private ReturnData<CopyOperateReturnValue> nCopyToMf(String[] taskUidArr, boolean isKeepPrincipal, boolean isKeepCorrelation,
														 ContentValues values, CopyOperateReturnValue updateRet) {
		ReturnData<CopyOperateReturnValue> ret = new ReturnData<CopyOperateReturnValue>();
		if (TxtUtil.isEmpty(taskUidArr)) {
			LogUtil.w(TAG, "taskUidArr empty");
			return ret.setCode(ErrCode.CODE_PARAM_ERROR);
		}

		ReturnData<List<TaskInternal>> original = DBManager.instance().getTaskDAO().queryMulti(taskUidArr);
		if (!original.isOK()) {
			LogUtil.w(TAG, "query tasklist failed: %d", original.getCode());
			return ret.setCode(original.getCode());
		}
		List<TaskInternal> oriList = original.getData(); //被复制对象列表
		// An empty result for a non-empty uid array is treated as a parameter error.
		if (oriList.isEmpty()) {
			LogUtil.w(TAG, "query task list failed, uid = %s", StrUtil.stringArrayToStr(taskUidArr));
			return ret.setCode(ErrCode.CODE_PARAM_ERROR);
		}

		String newMfUid = values.getAsString("mf_id");   //新分组ID
		long newMfId = 0; //新分组内部ID
		ReturnData<ManifestInternal> getMf = DBManager.instance().getMfDAO().querySingle(newMfUid);
		if (getMf.isOK()) {
			newMfId = getMf.getData().internalId;
			updateRet.newMfName = getMf.getData().mfName;
		} else {
			LogUtil.w(TAG, "query mf internal id failed, uid = %s, errCode = %d", newMfUid, getMf.getCode());
			return ret.setCode(getMf.getCode());
		}

		for (int i = 0; i < oriList.size(); i++) {
			// Only the name, star flag, deadline and, if isKeepPrincipal is set, the executor are
			// copied; createTime and orderNum are set again inside nSaveTask.
			Task task = new Task(); //新任务对象
			TaskInternal oriTask = oriList.get(i);
			task.taskName = oriTask.taskName;
			task.isStar = oriTask.isStar;
			task.mfId = newMfUid;
			task.createTime = System.currentTimeMillis();
			task.orderNum = task.createTime;
			task.deadline = oriTask.deadline;
			if (isKeepPrincipal) {
				task.executorId = oriTask.executorId;
			}

			// isNoSend is true for copies, so the new task row gets noSendMsg 1.
			ReturnData<Task> newTaskRet = nSaveTask(task, true);
			if (!newTaskRet.isOK()) {
				LogUtil.w(TAG, "save new task failed: %s", newTaskRet.toString());
				// Any failure inside the loop returns at once; copies made for earlier tasks, and
				// any rows saved for the current one, stay in the database.
				return ret.setCode(newTaskRet.getCode());
			}
			TaskInternal newTask = (TaskInternal) newTaskRet.getData(); //获取新任务对象

			ReturnData<List<SubTask>> getOldSubTasks = DBManager.instance().getSubTaskDAO().getSubTaskList(oriTask.internalId);
			if (!getOldSubTasks.isOK()) {
				LogUtil.w(TAG, "get old subtask failed: %s", getOldSubTasks.toString());
				return ret.setCode(getOldSubTasks.getCode());
			}
			List<SubTask> oldSubTasks = getOldSubTasks.getData(); //获取原任务的子任务
			// Each subtask gets a new internal id and points at the new task's internal id; the
			// executor is copied only when isKeepPrincipal is set.
			for (int j = 0; j < oldSubTasks.size(); j++) { //遍历原任务的子任务
				SubTask original_sub_task = oldSubTasks.get(j);
				SubTaskInternal create_sub_task = new SubTaskInternal(); //准备构造子任务
				create_sub_task.internalId = DBUtil.genLocalInternalId();
				create_sub_task.subtaskName = original_sub_task.subtaskName;
				create_sub_task.internalTaskId = newTask.internalId;
				if (isKeepPrincipal) {
					create_sub_task.executorId = original_sub_task.executorId;
				}
				create_sub_task.deadline = original_sub_task.deadline;
				create_sub_task.isDeleted = false;
				create_sub_task.noSendMsg = 1;
				create_sub_task.action = Constants.DATA_ACTION_CREATE;
				create_sub_task.syncState = 1;
				create_sub_task.createTime = DateUtil.getCurrentTimeMillis();
				create_sub_task.updateTime = create_sub_task.createTime;
				//保存子任务入库
				ReturnData<SubTaskInternal> subTaskInternalRet = DBManager.instance().getSubTaskDAO().save(create_sub_task);
				if (!subTaskInternalRet.isOK()) {
					LogUtil.w(TAG, "create subtask failed: %s", subTaskInternalRet.toString());
					return ret.setCode(subTaskInternalRet.getCode());
				}
			}

			// When principals are kept, the original task's atten ids are added to the new task as
			// well, on top of the creator and executor that nSaveTask already added.
			if (isKeepPrincipal) {
				ReturnData getAttentionIds =
						DBManager.instance().getAttenDAO().queryTaskAttentionIds(oriTask.internalId);//获取原任务关注者id
				if (!getAttentionIds.isOK()) {
					LogUtil.w(TAG, "query task attention ids failed: %s", getAttentionIds.toString());
					return ret.setCode(getAttentionIds.getCode());
				} else {
					long[] attentionIds = (long[]) getAttentionIds.getData();
					nAddMember(newTask.uid, attentionIds, true);
				}
			}

			TaskRelevanceInternal relevance = new TaskRelevanceInternal();
			relevance.internalId = DBUtil.genLocalInternalId();
			relevance.fromDataType = 5;
			relevance.fromTaskId = oriTask.internalId;
			relevance.fromMfId = oriTask.internalMfId;
			relevance.toTaskId = newTask.internalId;
			relevance.toMfId = newMfId;
			relevance.isDeleted = false;
			// relationType is 0 when isKeepCorrelation is true and 1 otherwise; fromDataType 5 is
			// used for copies made from tasks.
			relevance.relationType = isKeepCorrelation ? 0 : 1;
			relevance.noSendMsg = 1;
			relevance.createTime = DateUtil.getCurrentTimeMillis();
			relevance.updateTime = relevance.createTime;
			relevance.action = Constants.DATA_ACTION_CREATE;
			relevance.syncState = 1;
			ReturnData<TaskRelevanceInternal> relationRet = DBManager.instance().getTaskRelevanceDAO().save(relevance);
			if (!relationRet.isOK()) {
				LogUtil.w(TAG, "save new task relevance failed: %s", relationRet.toString());
				return ret.setCode(relationRet.getCode());
			}
		}
		return ret.setCode(ErrCode.CODE_SUCCESS).setData(updateRet);
	}

	/**
	 * Turns one subtask into a new top-level task in the target manifest and records a relevance
	 * row from the subtask to the new task.
	 */
	private ReturnData<CopyOperateReturnValue> nSubtaskCopyToMf(String[] taskUidArr, boolean isKeepPrincipal, boolean isKeepCorrelation,
																ContentValues values, CopyOperateReturnValue updateRet) {
		ReturnData<CopyOperateReturnValue> ret = new ReturnData<CopyOperateReturnValue>();
		if (TxtUtil.isEmpty(taskUidArr)) {
			LogUtil.w(TAG, "subtaskUidArr empty");
			return ret.setCode(ErrCode.CODE_PARAM_ERROR);
		}

		// Only the first uid is used; any further elements of the array are ignored.
		String subtaskUid = taskUidArr[0];
		SubTaskInternal oriSubTask; //被复制对象(原子任务)
		ReturnData<SubTaskInternal> original = DBManager.instance().getSubTaskDAO().querySingle(subtaskUid);
		if (!original.isOK()) {
			LogUtil.w(TAG, "query subtask failed: %d", original.getCode());
			return ret.setCode(original.getCode());
		}
		oriSubTask = original.getData();
		if (null == oriSubTask) {
			LogUtil.w(TAG, "query subtask failed, uid = %s", subtaskUid);
			return ret.setCode(ErrCode.CODE_PARAM_ERROR);
		}

		TaskInternal oriParentTask;//被复制子任务所属任务
		ReturnData<TaskInternal> oriParent = DBManager.instance().getTaskDAO().querySingle(oriSubTask.internalTaskId);
		if (!oriParent.isOK()) {
			LogUtil.w(TAG, "query task failed: %d", oriParent.getCode());
			return ret.setCode(oriParent.getCode());
		}
		oriParentTask = oriParent.getData();
		if (null == oriParentTask) {
			LogUtil.w(TAG, "query task list failed, uid = %d", oriSubTask.internalTaskId);
			return ret.setCode(ErrCode.CODE_PARAM_ERROR);
		}
		// The subtask has no manifest of its own, so the relevance row uses its parent task's
		// manifest as the from-manifest.
		long oldMfId = oriParentTask.internalMfId; //被复制子任务所属任务内部分组id

		String newMfUid = values.getAsString("mf_id");   //新分组ID
		long newMfId = 0; //新分组内部ID
		ReturnData<ManifestInternal> getMf = DBManager.instance().getMfDAO().querySingle(newMfUid);
		if (getMf.isOK()) {
			newMfId = getMf.getData().internalId;
			updateRet.newMfName = getMf.getData().mfName;
		} else {
			LogUtil.w(TAG, "query mf internal id failed, uid = %s, errCode = %d", newMfUid, getMf.getCode());
			return ret.setCode(getMf.getCode());
		}

		Task newTask = new Task(); //新任务对象
		// The subtask name becomes the task name, and the deadline and, if isKeepPrincipal is set,
		// the executor are carried over; unlike nCopyToMf, no atten members are copied.
		newTask.taskName = oriSubTask.subtaskName;
		newTask.mfId = newMfUid;
		newTask.createTime = System.currentTimeMillis();
		newTask.orderNum = newTask.createTime;
		newTask.deadline = oriSubTask.deadline;
		if (isKeepPrincipal) {
			newTask.executorId = oriSubTask.executorId;
		}

		ReturnData<Task> newTaskRet = nSaveTask(newTask, true); //保存新任务对象
		if (!newTaskRet.isOK()) {
			LogUtil.w(TAG, "save new task failed: %s", newTaskRet.toString());
			return ret.setCode(newTaskRet.getCode());
		}
		TaskInternal resTask = (TaskInternal) newTaskRet.getData(); //获取新任务对象

		TaskRelevanceInternal relevance = new TaskRelevanceInternal();
		relevance.internalId = DBUtil.genLocalInternalId();
		// fromDataType 6 is used when the source is a subtask, and fromTaskId then holds the
		// subtask's internal id.
		relevance.fromDataType = 6;
		relevance.fromTaskId = oriSubTask.internalId;
		relevance.fromMfId = oldMfId;
		relevance.toTaskId = resTask.internalId;
		relevance.toMfId = newMfId;
		relevance.isDeleted = false;
		relevance.relationType = isKeepCorrelation ? 0 : 1;
		relevance.noSendMsg = 1;
		relevance.createTime = DateUtil.getCurrentTimeMillis();
		relevance.updateTime = relevance.createTime;
		relevance.action = Constants.DATA_ACTION_CREATE;
		relevance.syncState = 1;
		ReturnData<TaskRelevanceInternal> relationRet = DBManager.instance().getTaskRelevanceDAO().save(relevance);
		if (!relationRet.isOK()) {
			LogUtil.w(TAG, "save new task relevance failed: %s", relationRet.toString());
			return ret.setCode(relationRet.getCode());
		}
		return ret.setCode(ErrCode.CODE_SUCCESS).setData(updateRet);
	}

	/**
	 * Removes the task's source row first, if it has one, and then deletes the task; if the source
	 * step fails, the task is not deleted.
	 */
	private ReturnData<String> nDeleteTask(String taskUid) {
		if (TextUtils.isEmpty(taskUid)) { //参数校验
			LogUtil.w(TAG, "invalid param of uid null");
			return new ReturnData<>(ErrCode.CODE_PARAM_ERROR);
		}

		//查询任务来源信息，删除任务来源
		ReturnData<TaskInternal> taskInternalRet = DBManager.instance().getTaskDAO().querySingle(taskUid);
		if (!taskInternalRet.isOK()) {
			LogUtil.w(TAG, "get task failed, uid: %s", taskUid);
			return new ReturnData<>(taskInternalRet.getCode());
		}
		TaskInternal taskInternal = taskInternalRet.getData();
		// sourceType 0 means there is no source row; nQueryTaskInfo sets that same value when none
		// is found.
		if (0 != taskInternal.sourceType) {
			ReturnData<TaskSourceInternal> sourceRet = DBManager.instance().getTaskSourceDAO().getTaskSourceByTaskId(taskInternal.internalId);
			if (!sourceRet.isOK()) {
				LogUtil.w(TAG, "get task source failed, task id: %d", taskInternal.internalId);
				return new ReturnData<>(sourceRet.getCode());
			}
			TaskSourceInternal sourceInternal = sourceRet.getData();
			ReturnData delete = DBManager.instance().getTaskSourceDAO().delete(sourceInternal.getLocalID());
			if (!delete.isOK()) {
				LogUtil.w(TAG, "delete task source failed, task id: %d", taskInternal.internalId);
				return new ReturnData<>(delete.getCode());
			}
		}
		//删除任务
		return DBManager.instance().getTaskDAO().delete(taskUid);
	}

	/**
	 * Clears is_deleted and returns the restored task filled in with its manifest uid and name, so
	 * the caller can show where it came back to.
	 */
	private ReturnData<Task> nUndoDeleteTask(String uid) {
		ReturnData<Task> ret = new ReturnData<Task>();
		if (TextUtils.isEmpty(uid)) {
			LogUtil.w(TAG, "invalid param of uid null");
			return ret.setCode(ErrCode.CODE_PARAM_ERROR);
		}

		ContentValues value = new ContentValues();
		value.put("is_deleted", Constants.COMMON_FALSE_INT);
		value.put("action_type", Constants.DATA_ACTION_UNDO_DEL);
		ReturnData res = DBManager.instance().getTaskDAO().update(uid, value);
		if (!res.isOK()) {
			LogUtil.w(TAG, "undo delete failed, uid = %s, errCode = %d", uid, res.getCode());
			return ret.setCode(res.getCode());
		}

		ReturnData<TaskInternal> taskRet = DBManager.instance().getTaskDAO().querySingle(uid);
		if (!taskRet.isOK()) {
			LogUtil.w(TAG, "query notify internal failed for uid:%s", uid);
			return ret.setCode(taskRet.getCode());
		}

		TaskInternal taskInternal = taskRet.getData();
		ReturnData<ManifestInternal> oldMfName = DBManager.instance().getMfDAO().querySingle(taskInternal.internalMfId);
		if (!oldMfName.isOK()) {
			LogUtil.w(TAG, "query manifest failed for internalMfId[%d], errCode = %d", taskInternal.internalMfId, oldMfName.getCode());
			return ret.setCode(oldMfName.getCode());
		}

		taskInternal.mfId = oldMfName.getData().uid;
		taskInternal.mfName = oldMfName.getData().mfName;
		return ret.setCode(taskRet.getCode()).setData(taskInternal);
	}

	/**
	 * Clears is_complete, lowers the manifest's complete count by one, and returns the task with
	 * its manifest uid and name. complete_uid and complete_time are left as they were.
	 */
	private ReturnData<Task> nUndoCompleteTask(String uid) {
		ReturnData<Task> ret = new ReturnData<Task>();
		if (TextUtils.isEmpty(uid)) {
			LogUtil.w(TAG, "invalid param of uid null");
			return ret.setCode(ErrCode.CODE_PARAM_ERROR);
		}

		ContentValues value = new ContentValues();
		value.put("is_complete", Constants.COMMON_FALSE_INT);
		value.put("action_type", Constants.DATA_ACTION_UNDO_COMPLETE);
		ReturnData res = DBManager.instance().getTaskDAO().update(uid, value);
		if (!res.isOK()) {
			LogUtil.w(TAG, "undo delete failed, uid = %s, errCode = %d", uid, res.getCode());
			return ret.setCode(res.getCode());
		}

		ReturnData<TaskInternal> internalRes = DBManager.instance().getTaskDAO().querySingle(uid);
		if (!internalRes.isOK()) {
			LogUtil.w(TAG, "query notify internal failed for uid:%s", uid);
			return ret.setCode(internalRes.getCode());
		}

		TaskInternal taskInternal = internalRes.getData();
		ReturnData<ManifestInternal> oldMfName = DBManager.instance().getMfDAO().querySingle(taskInternal.internalMfId);
		if (!oldMfName.isOK()) {
			LogUtil.w(TAG, "query manifest failed for internalMfId[%d], errCode = %d", taskInternal.internalMfId, oldMfName.getCode());
			return ret.setCode(oldMfName.getCode());
		}
		taskInternal.mfId = oldMfName.getData().uid;
		taskInternal.mfName = oldMfName.getData().mfName;

		// The decrement happens only after the update and both reads succeed; nUpdateCompleteCount
		// keeps the count from going below zero.
		nUpdateCompleteCount(new String[]{uid}, false, taskInternal.internalMfId);
		return ret.setCode(internalRes.getCode()).setData(taskInternal);
	}

	/**
	 * Handles the batch complete and batch archive requests; batch moves go to nMoveToMf instead.
	 * Whatever the outcome, the result data is the BatchReturnValue passed in.
	 */
	private ReturnData<BatchReturnValue> nBatchUpdate(String[] uids, ContentValues values, BatchReturnValue updateRet) {
		ReturnData<BatchReturnValue> ret = new ReturnData<BatchReturnValue>(ErrCode.CODE_SUCCESS, updateRet);
		ReturnData res = DBManager.instance().getTaskDAO().batchUpdate(uids, values);
		if (res.isOK()) {
			int action = updateRet.action;
			// An archive change is turned into DATA_ACTION_ARCHIVE or DATA_ACTION_UNDO_ARCHIVE
			// from the boolean in the return value, because nProcessBatchUpdateCompleteCount
			// switches on those codes and not on DATA_ACTION_UP_ARCHIVED.
			if (updateRet.action == Constants.DATA_ACTION_UP_ARCHIVED) {
				if (Boolean.TRUE.equals(updateRet.value)) {
					action = Constants.DATA_ACTION_ARCHIVE;
				} else {
					action = Constants.DATA_ACTION_UNDO_ARCHIVE;
				}
			}
			// mfId 0 makes the count step use the first task's manifest for the whole batch.
			nProcessBatchUpdateCompleteCount(uids, action, 0);
		}

		return ret.setCode(res.getCode());
	}

	/**
	 * The result data is the uid, set before any lookup, so even a failed result still says which
	 * task it was about.
	 */
	private ReturnData<String> nArchiveTask(String uid) {
		ReturnData<String> ret = new ReturnData<String>().setData(uid);

		// The task is read before archiving because only a complete task changes its manifest's
		// complete count.
		ReturnData<TaskInternal> result = DBManager.instance().getTaskDAO().querySingle(uid);
		if (!result.isOK()) {
			LogUtil.w(TAG, "query single task failed by uid = %s, code = %d", uid, result.getCode());
			return ret.setCode(result.getCode());
		}
		TaskInternal taskInternal = result.getData();

		ContentValues values = new ContentValues();
		values.put("is_archived", Constants.COMMON_TRUE_INT);
		values.put("action_type", Constants.DATA_ACTION_UP_ARCHIVED);
		ReturnData res = DBManager.instance().getTaskDAO().update(uid, values);

		//若完成，更新分组完成数
		if (res.isOK() && taskInternal.isComplete) {
			// Archiving a complete task takes it off the count: for example, a count of 4 becomes
			// 3.
			nUpdateCompleteCount(new String[]{uid}, false, taskInternal.internalMfId);
		}
		return ret.setCode(res.getCode());
	}

	/**
	 * Goes through nUpdateTask with DATA_ACTION_UP_ARCHIVED, for which nUpdateTask runs no side
	 * effects, so this method adjusts the complete count itself.
	 */
	private ReturnData<Task> nUnArchiveTask(String uid) {
		ReturnData<Task> ret = new ReturnData<Task>();

		UpdateReturnValue updateRet = new UpdateReturnValue(Constants.DATA_ACTION_UP_ARCHIVED, uid, false);
		ContentValues uValues = new ContentValues();
		uValues.put("is_archived", Constants.COMMON_FALSE_INT);
		uValues.put("action_type", Constants.DATA_ACTION_UP_ARCHIVED);
		ReturnData<UpdateReturnValue> res = nUpdateTask(uid, uValues, updateRet);
		if (!res.isOK()) {
			LogUtil.w(TAG, "undo archive task failed, uid = %s, code: %d", uid, res.getCode());
			return ret.setCode(res.getCode());
		}

		ReturnData<TaskInternal> taskRet = DBManager.instance().getTaskDAO().querySingle(uid);
		if (!taskRet.isOK()) {
			LogUtil.e(TAG, "query task failed, uid = %s, code: %d", uid, taskRet.getCode());
			return ret.setCode(taskRet.getCode());
		}
		TaskInternal taskInternal = taskRet.getData();
		ReturnData<ManifestInternal> manifestInternalRet = DBManager.instance().getMfDAO()
				.querySingle(taskInternal.internalMfId);
		if (!manifestInternalRet.isOK()) {
			LogUtil.w(TAG, "query manifest failed for internalMfId[%d], errCode = %d",
					taskInternal.internalMfId, manifestInternalRet.getCode());
			return ret.setCode(manifestInternalRet.getCode());
		}
		ManifestInternal manifestInternal = manifestInternalRet.getData();
		// A complete task is counted again after unarchiving, which mirrors the decrement in
		// nArchiveTask.
		if (taskInternal.isComplete) {
			nUpdateCompleteCount(new String[]{taskInternal.uid}, true, manifestInternal.internalId);
		}

		taskInternal.mfId = manifestInternal.uid;
		taskInternal.mfName = manifestInternal.mfName;
		return ret.setCode(ErrCode.CODE_SUCCESS).setData(taskInternal);
	}

	/**
	 * Saves one new tag row, with frequency 1 and the pound sign removed from its name, for each
	 * tag that TagUtil finds in the text. The save results are ignored, so a failed tag save never
	 * fails the operation that called this.
	 */
	private void nParseTag(String original) {
		String[] tags = TagUtil.parseTags(original);
		if (null != tags && tags.length > 0) {
			TagDAO tagDAO = DBManager.instance().getTagDAO();
			for (String tagName : tags) {
				TagInternal tagInternal = new TagInternal();
				tagInternal.internalId = DBUtil.genLocalInternalId();
				tagInternal.siteId = CacheManager.instance().getSiteId();
				tagInternal.action = Constants.DATA_ACTION_CREATE;
				tagInternal.syncState = 1;
				tagInternal.updateTime = DateUtil.getCurrentTimeMillis();
				tagInternal.tagName = TagUtil.getTagNameNotContainsPound(tagName);
				tagInternal.frequency = 1;
				tagDAO.save(tagInternal);
			}
		}
	}

	/**
	 * Sends a blocking request for one task's detail, so it must run off the main thread, as it
	 * does inside LoadTask.doInBackground.
	 */
	private static ReturnData<Object> requestTaskInfo(long taskId) {
		JSONObject param = new JSONObject();
		try {
			param.put("task_id", taskId);
		} catch (JSONException e) {
			LogUtil.e(TAG, "wrap param to json failed: %s", e.getMessage());
			return new ReturnData<Object>(ErrCode.CODE_PARAM_ERROR);
		}

		String url = ServerConfig.getTaskUrl("/task/info");
		Map<String, String> headers = HttpUtil.getHeaderList();
		UCJSONRequest request = new UCJSONRequest(url, param, headers);
		JSONObject object = ConnectionProxy.instance().sendCommonRequest(request);

		ReturnData<Object> ret = new ReturnData<Object>();
		try {
			// getInt throws when the response has no code, and that lands in the catch below as a
			// JSON parse error; the other fields use opt getters and fall back to defaults.
			ret.setCode(object.getInt("code"));
			ret.setMessage(object.optString("msg"));
			ret.setRequestId(object.optString("request_id"));
			ret.setTimestamp(object.optLong("timestamp"));
			if (ret.isOK()) {
				JSONObject data = object.getJSONObject("data");
				ObjectMapper objectMapper = JacksonUtil.getJsonDeserializeMapper();
				// The data object is deserialized into TaskInternal as a whole; the attachment and
				// subtask arrays inside it are read separately below.
				TaskInternal task = objectMapper.readValue(data.toString(), TaskInternal.class);

				List<AttachInternal> attaches;
				JSONArray attachJson = data.optJSONArray("attach_list");
				// A missing attach_list or subtask_list gives an empty list instead of null, so
				// readers of indexes 1 and 2 never see null.
				if (null != attachJson) {
					JavaType type = objectMapper.getTypeFactory().constructParametricType(List.class, AttachInternal.class);
					attaches = objectMapper.readValue(attachJson.toString(), type);
				} else {
					attaches = new ArrayList<AttachInternal>(0);
				}

				List<SubTaskInternal> subTasks;
				JSONArray subtaskJson = data.optJSONArray("subtask_list");
				if (null != subtaskJson) {
					JavaType type = objectMapper.getTypeFactory().constructParametricType(List.class, SubTaskInternal.class);
					subTasks = objectMapper.readValue(subtaskJson.toString(), type);
				} else {
					subTasks = new ArrayList<SubTaskInternal>(0);
				}

				// The order task, subtasks, attachments is the one nQueryTaskInfoFromServer relies
				// on when it reads indexes 0 and 1.
				ret.setMultiData(task, subTasks, attaches);
				LogUtil.i(TAG, "get task info success, task: %s", task);
			} else {
				LogUtil.w(TAG, "get task info failed, errCode = %d", ret.getCode());
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "response parse exception: ", e);
			// Any failure while parsing or mapping the response, including a missing data object
			// on a success code, replaces the server's code with CODE_JSON_PARSE_ERROR.
			ret.setCode(ErrCode.CODE_JSON_PARSE_ERROR).setMessage(e.getMessage());
		}
		return ret;
	}

	/**
	 * Groups the complete tasks by their old manifest and takes each group off its own manifest's
	 * count, then adds the total to the target. For example, with complete tasks A and B in
	 * manifest 10, complete C and open D in manifest 20, and target 30: manifest 10 loses 2,
	 * manifest 20 loses 1, and manifest 30 gains 3.
	 */
	private void nProcessBatchMoveCompleteCount(List<TaskInternal> originalTasks, long desMfId) {
		Map<Long, String[]> uidMap = new HashMap<Long, String[]>();
		String[] completedTaskUids = null;
		for (TaskInternal task : originalTasks) {
			if (!task.isComplete) { //仅处理已完成任务
				continue;
			}
			// TxtUtil.addElement is given null for the first uid of each manifest and builds the
			// array from there.
			String[] uids = TxtUtil.addElement(uidMap.get(task.internalMfId), task.uid);
			uidMap.put(task.internalMfId, uids);

			completedTaskUids = TxtUtil.addElement(completedTaskUids, task.uid);
		}
		//更新旧分组完成数
		for (long mfId : uidMap.keySet()) {
			nUpdateCompleteCount(uidMap.get(mfId), false, mfId);
		}
		//更新新分组完成数
		if (!TxtUtil.isEmpty(completedTaskUids)) {
			nUpdateCompleteCount(completedTaskUids, true, desMfId);
		}
	}

	/**
	 * 处理批量更新时影响的完成数
	 *
	 * @param uidArr 任务uid列表
	 * @param action 更新行为
	 * @param mfId   分组内部ID，不大于0时取第一个任务的分组
	 */
	private void nProcessBatchUpdateCompleteCount(String[] uidArr, int action, long mfId) {
		// The tasks are read after the batch update, so for archive actions the complete flag
		// tested below is still the task's current completion state.
		ReturnData<List<TaskInternal>> res = DBManager.instance().getTaskDAO().queryMulti(uidArr);
		if (!res.isOK()) {
			LogUtil.w(TAG, "query multi task failed: %d", res.getCode());
			return;
		}
		List<TaskInternal> internalList = res.getData();
		if (TxtUtil.isEmpty(internalList)) {
			LogUtil.w(TAG, "not found any task by taskUidArr: %s", StrUtil.stringArrayToStr(uidArr));
			return;
		}

		boolean isAdd = true;
		String[] uids = null;
		switch (action) {
			// Completion counts every uid in the array, whether or not it was already complete, so
			// three uids raise the count by 3.
			case Constants.DATA_ACTION_UP_COMPLETE:
				uids = uidArr;
				break;

			case Constants.DATA_ACTION_UNDO_COMPLETE:
				isAdd = false;
				uids = uidArr;
				break;

			// Archiving takes only the complete tasks off the count, and unarchiving puts only
			// those back on; open tasks do not affect the count.
			case Constants.DATA_ACTION_ARCHIVE:
				isAdd = false;
				for (TaskInternal internal : internalList) {
					if (internal.isComplete) { //处理已完成的任务
						uids = TxtUtil.addElement(uids, internal.uid);
					}
				}
				break;

			case Constants.DATA_ACTION_UNDO_ARCHIVE:
				for (TaskInternal internal : internalList) {
					if (internal.isComplete) { //处理已完成的任务
						uids = TxtUtil.addElement(uids, internal.uid);
					}
				}
				break;

			default:
				// Any other action leaves complete counts alone.
				return;
		}

		if (mfId <= 0) {
			mfId = internalList.get(0).internalMfId; //批量操作的任务都属于同一分组
		}
		// When no task needs a change, for example archiving only open tasks, nothing is written
		// and no event is raised.
		if (TxtUtil.isEmpty(uids)) { //没有需要更新完成数的任务
			return;
		}
		nUpdateCompleteCount(uids, isAdd, mfId);
	}

	/**
	 * Adds or removes uidArr.length to or from the manifest's complete count; only the array's
	 * length matters, not the uids in it.
	 */
	private void nUpdateCompleteCount(String[] uidArr, boolean isAdd, long internalMfId) {
		ReturnData<ManifestInternal> res = DBManager.instance().getMfDAO().querySingle(internalMfId);
		if (!res.isOK()) {
			LogUtil.e(TAG, "query manifest failed: %d, mfid: %s", res.getCode(), internalMfId);
			return;
		}
		ManifestInternal mf = res.getData();
		int before = mf.completeCount;
		if (isAdd) {
			mf.completeCount += uidArr.length;
		} else {
			mf.completeCount -= uidArr.length;
		}
		// The count is clamped at zero. For example, a count of 2 minus 3 gives -1, which is
		// stored as 0.
		if (mf.completeCount < 0) {
			mf.completeCount = 0;
		}

		// When nothing changes, for example a count of 0 minus 1, which clamps back to 0, nothing
		// is written and no event is raised.
		if (before == mf.completeCount) { //完成数无变化，无需更新
			return;
		}
		ContentValues values = new ContentValues();
		values.put("complete_count", mf.completeCount);
		DBManager.instance().getMfDAO().update(mf.uid, values, false);

		// The manifest listener gets call id -1 and the updated manifest, since this change is a
		// side effect rather than a requested operation.
		ServiceFactory.instance().getMfListener().onMfUpdate(-1,
				new ReturnData<>(ErrCode.CODE_SUCCESS, mf));
	}

	//检查用户是否是分组成员
	private boolean isUserInMf(long internalMfId, long userId) {
		// The member list result holds Member objects at index 0 and plain user ids at index 1; a
		// match in either list counts as membership, and a failed lookup counts as not a member.
		ReturnData res = DBManager.instance().getMfMemDAO().getMemberList(internalMfId);
		if (!res.isOK()) {
			LogUtil.w(TAG, "get mem failed, error code: " + res.getCode());
			return false;
		}
		List<Member> allList = (List<Member>) res.getData(0);
		List<Long> users = (List<Long>) res.getData(1);
		boolean isInMf = false;
		for (Member member : allList) {
			if (member.userId == userId) {
				isInMf = true;
			}
		}
		for (long mem : users) {
			if (mem == userId) {
				isInMf = true;
			}
		}
		return isInMf;
	}


	/**
	 * 任务异步操作
	 */
	private class LoadTask extends AsyncTask {
		/**
		 * callId and action are fixed when the task is created, and the same values decide both
		 * which worker runs and which listener callback receives the result.
		 */
		private int callId;
		private int action;
		public LoadTask(int callId, int action){
			this.callId = callId;
			this.action = action;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// Runs on the executor's thread, so every database and network call in the workers
			// happens off the main thread.
			return runAction(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Per the AsyncTask contract this runs on the main thread, so listener callbacks
			// arrive there.
			dispatchResult((ReturnData) result);
		}

		protected void dispatchResult(ReturnData result) {
			switch (action) {
				case ACTION_TASK_CREATE:
				case ACTION_TASK_CREATE_WITH_SOURCE:
				case ACTION_TASK_CREATE_WITH_SOURCE_TASK:
					mListener.onTaskCreate(callId, result);
					break;

				case ACTION_TASK_UPDATE:
					mListener.onTaskUpdate(callId, result);
					break;

				case ACTION_TASK_DELETE:
					mListener.onTaskDelete(callId, result);
					break;

				case ACTION_TASK_DELETE_UNDO:
					mListener.onTaskUndoDelete(callId, result);
					break;

				case ACTION_TASK_TAG_QUERY:
					mListener.onTagQueryResult(callId, result);
					break;

				case ACTION_TASK_INFO_QUERY:
					mListener.onTaskInfo(callId, result);
					break;

				case ACTION_TASK_BATCH_UPDATE:
					mListener.onTaskBatchOperate(callId, result);
					break;

				case ACTION_TASK_BATCH_COPY:
					mListener.onTaskCopyOperate(callId, result);
					break;

				// Subtask copies report through the same callback as batch copies, so callers tell
				// them apart only by call id.
				case ACTION_TASK_SUBTASK_COPY:
					mListener.onTaskCopyOperate(callId, result);
					break;

				case ACTION_TASK_ARCHIVE:
					mListener.onTaskArchive(callId, result);
					break;

				case ACTION_TASK_UNARCHIVE:
					mListener.onTaskUndoArchive(callId, result);
					break;

				case ACTION_TASK_UNDO_COMPLETE:
					mListener.onTaskUndoComplete(callId, result);
					break;

				case ACTION_TASK_BATCH_TAG:
					mListener.onTaskTag(callId, result);
					break;

				// An unknown action is not reported to the listener at all, even though runAction
				// produced a CODE_FAILURE result for it.
				default:
					break;
			}

			super.onPostExecute(result);
		}

		/**
		 * Unpacks params by position in the order the matching public method passed them to
		 * executeTask, then calls the worker for this action.
		 */
		protected ReturnData runAction(Object... params) {
			ReturnData ret;
			switch (action) {
				case ACTION_TASK_CREATE:
					ret = nSaveTask((Task) params[0], false);
					break;

				case ACTION_TASK_CREATE_WITH_SOURCE:
					ret = nSaveTaskWithSource((Task) params[0], false, ((Long) params[1]).longValue(), ((Long) params[2]).longValue());
					break;

				case ACTION_TASK_UPDATE:
					String uid = (String) params[0];
					ContentValues values = (ContentValues) params[1];
					UpdateReturnValue value = (UpdateReturnValue) params[2];
					// A single-task update whose action is DATA_ACTION_UP_PARENT is wrapped in a
					// one-element array so moves share nMoveToMf with batch moves.
					if (value.action == Constants.DATA_ACTION_UP_PARENT) {
						ret = nMoveToMf(new String[]{uid}, values, value);
					} else {
						ret = nUpdateTask(uid, values, value);
					}
					break;
				case ACTION_TASK_CREATE_WITH_SOURCE_TASK:
					ret = nSaveTaskWithSourceTask((Task) params[0], false, (String) params[1]);
					break;

				case ACTION_TASK_BATCH_TAG:
					ret = nTagTask((String[]) params[0], (String) params[1]);
					break;

				case ACTION_TASK_BATCH_UPDATE:
					String[] uidArr = (String[]) params[0];
					ContentValues uValues = (ContentValues) params[1];
					BatchReturnValue batchRet = (BatchReturnValue) params[2];
					if (batchRet.action == Constants.DATA_ACTION_UP_PARENT) {
						ret = nMoveToMf(uidArr, uValues, batchRet);
					} else {
						ret = nBatchUpdate(uidArr, uValues, batchRet);
					}
					break;

				case ACTION_TASK_BATCH_COPY:
					uidArr = (String[]) params[0];
					ContentValues taskValues = (ContentValues) params[1];
					// The booleans were autoboxed by executeTask's varargs, and these casts unbox
					// them again.
					boolean isKeepPrincipal = (boolean) params[2];
					boolean isKeepCorrelation = (boolean) params[3];
					CopyOperateReturnValue copyOperateReturnValue = (CopyOperateReturnValue) params[4];
					ret = nCopyToMf(uidArr, isKeepPrincipal, isKeepCorrelation, taskValues, copyOperateReturnValue);
					break;

				case ACTION_TASK_SUBTASK_COPY:
					uidArr = (String[]) params[0];
					ContentValues subtaskValues = (ContentValues) params[1];
					isKeepPrincipal = (boolean) params[2];
					isKeepCorrelation = (boolean) params[3];
					copyOperateReturnValue = (CopyOperateReturnValue) params[4];
					ret = nSubtaskCopyToMf(uidArr, isKeepPrincipal, isKeepCorrelation, subtaskValues, copyOperateReturnValue);
					break;

				case ACTION_TASK_DELETE:
					ret = nDeleteTask((String) params[0]);
					break;

				case ACTION_TASK_DELETE_UNDO:
					ret = nUndoDeleteTask((String) params[0]);
					break;

				case ACTION_TASK_TAG_QUERY:
					// The tag list query calls the DAO directly, because it needs no extra
					// bookkeeping.
					ret = DBManager.instance().getTagDAO().getTagList((String) params[0],
							(Integer) params[1], (Integer) params[2]);
					break;

				case ACTION_TASK_INFO_QUERY:
					String taskUid = (String) params[0];
					// An internal-id string is fetched from the server directly; if it does not
					// parse, the id becomes 0 and nQueryTaskInfoFromServer returns
					// CODE_PARAM_ERROR.
					if (SyncUtil.isInternalId(taskUid)) { //内部ID，直接从服务端拉详情
						ret = nQueryTaskInfoFromServer(StrUtil.stringToLong(taskUid, 0L));
					} else {
						ret = nQueryTaskInfo(taskUid); //查询本地，已完成任务再从服务端拉详情
					}
					break;

				case ACTION_TASK_ARCHIVE:
					ret = nArchiveTask((String) params[0]);
					break;

				case ACTION_TASK_UNARCHIVE:
					ret = nUnArchiveTask((String) params[0]);
					break;

				case ACTION_TASK_UNDO_COMPLETE:
					ret = nUndoCompleteTask((String) params[0]);
					break;

				default:
					LogUtil.w(TAG, "unknown action: %d", action);
					ret = new ReturnData<>(ErrCode.CODE_FAILURE);
					break;
			}

			return ret;
		}

	}

}
