/*
 * Turns notification records into short, readable summary strings, and provides small helpers for
 * notifications and chat messages. parseNotifyDesc is the entry point and branches on the data
 * subtype to a parser for that type. Each parser works out the operator's display name, with the
 * signed-in user shown in the first person. It then reads extra fields from the JSON dataContent,
 * either by key or by deserializing it into an internal entity, and picks a localized string
 * resource by action code. Executor and member names come from CacheManager, so the wording
 * depends on what that cache holds for the current user and members. The remaining helpers map
 * message types to content classes, pull ids out of slash-separated target ids, pair id lists with
 * Member lists and rewrite msgState codes.
 */
package com.sellelor.tasksdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.JSONUtil;
import com.sellelor.base.util.NumberUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.constants.MsgConstants;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.entity.AtMsg;
import com.sellelor.tasksdk.core.entity.MFNotify;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.Notify;
import com.sellelor.tasksdk.core.entity.SubTask;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.TaskAttention;
import com.sellelor.tasksdk.core.entity.User;
import com.sellelor.tasksdk.core.entity.content.FileContent;
import com.sellelor.tasksdk.core.entity.content.IContent;
import com.sellelor.tasksdk.core.entity.content.ImageContent;
import com.sellelor.tasksdk.core.entity.content.TextContent;
import com.sellelor.tasksdk.core.entity.content.VideoContent;
import com.sellelor.tasksdk.core.entity.content.VoiceContent;
import com.sellelor.tasksdk.core.entity.internal.AttachInternal;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.core.entity.internal.SubTaskInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskAttentionInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods; the log tag below is its only field.
 */
public class NotifyUtil
{
    private static final String TAG = NotifyUtil.class.getSimpleName();

    /**
     * Returns an empty string for a null notify without touching the context. Otherwise the text
     * comes from exactly one branch per data subtype.
     */
    public static CharSequence parseNotifyDesc(Context context, Notify notify)
    {
        if (notify == null)
        {
            return "";
        }
        String desc = null;
        switch (notify.dataSubType)
        {
            case Constants.DATA_TYPE_TASK:
                desc = parseTaskNotifyDesc(context, notify);
                break;
            case Constants.DATA_TYPE_SUBTASK:
                desc = parseSubTaskNotifyDesc(context, notify);
                break;
            case Constants.DATA_TYPE_TASK_RELEVANCE:
                desc = parseRelevanceNotifyDesc(context, notify);
                break;
            case Constants.DATA_TYPE_TASK_ATTENTION:
                desc = parseAttenNotifyDesc(context, notify);
                break;
            case Constants.DATA_TYPE_ATTACH:
                desc = parseAttachNotifyDesc(context, notify);
                break;
            case Constants.DATA_TYPE_COMMENT:
                // Comments are the one subtype whose text is taken straight from the "cmt_content"
                // key rather than built from a resource string.
                desc = JSONUtil.getValueByKey(notify.dataContent, "cmt_content");
                break;
            case Constants.DATA_TYPE_IM:
                desc = parseIMNotifyDesc(context, notify);
                break;
            default:
                // An unrecognized subtype is logged with the whole notify and gets the generic
                // unknown-type text rather than an empty string.
                LogUtil.w(TAG, "unknown datatype: %d for notify:%s", notify.dataSubType, notify);
                desc = context.getString(R.string.ts_msg_unknown_type_desc);
                break;
        }
        return desc;
    }

    /**
     * Builds the task activity sentence. The operator is the first-person string when they are the
     * signed-in user. Otherwise the name carried on the notify is used, or the cached member name
     * when that is empty. Every branch guards against a failed deserialization, so a malformed
     * payload still gives a sentence built from defaults: no executor, no deadline, empty name,
     * not starred and archived.
     */
    private static String parseTaskNotifyDesc(Context context, Notify notify)
    {
        String desc = "";
        String operateUserName = "";
        if (CacheManager.instance().getUserId() == notify.operateUserId)
        {
            operateUserName = context.getString(R.string.ts_common_i);
        }
        else
        {
            operateUserName = TxtUtil.isEmpty(notify.operateUserName) ? CacheManager.instance().getMemberName(notify.operateUserId) : notify.operateUserName;
        }
        String dataContent = notify.dataContent;
        // Deserialized once before the switch, even for actions that never read it, such as
        // description or completion changes.
        Task taskDto = (Task) JacksonUtil.deserialize(dataContent, TaskInternal.class);
        switch (notify.dataAction)
        {
            // Creation text is built from up to three fragments: the created-by base, an executor
            // fragment when the executor id is positive, and a deadline fragment when the deadline
            // is positive. For example, executor 0 and deadline 0 use the single full create
            // string, while executor 42 with a positive deadline concatenates all three fragments.
            case Constants.DATA_ACTION_CREATE:
                if (taskDto == null || taskDto.executorId <= 0)
                {
                    if (taskDto == null || taskDto.deadline <= 0)
                    {
                        desc = context.getString(R.string.ts_notify_task_create_msg, operateUserName);
                    }
                    else
                    {
                        // Deadlines are always rendered in the fixed yyyy/MM/dd pattern.
                        String deadline = DateUtil.formatDate(taskDto.deadline, "yyyy/MM/dd");
                        desc = context.getString(R.string.ts_notify_task_create_basic_msg, operateUserName) + context.getString(R.string.ts_notify_task_deadline_basic_msg, deadline);
                    }
                }
                else
                {
                    String executorName = getNotifyExecutorName(context, taskDto.executorId, notify.operateUserId);
                    // When the creator assigned the task to themselves, the executor fragment uses
                    // the reflexive self string.
                    if (notify.operateUserId == taskDto.executorId)
                    {
                        executorName = context.getString(R.string.ts_common_self);
                    }
                    if (taskDto.deadline > 0)
                    {
                        String deadline = DateUtil.formatDate(taskDto.deadline, "yyyy/MM/dd");
                        desc = context.getString(R.string.ts_notify_task_create_basic_msg, operateUserName) + context.getString(R.string.ts_notify_task_executor_basic_msg, executorName) + context
                                .getString(R.string.ts_notify_task_deadline_basic_msg, deadline);
                    }
                    else
                    {
                        desc = context.getString(R.string.ts_notify_task_create_basic_msg, operateUserName) + context.getString(R.string.ts_notify_task_executor_basic_msg, executorName);
                    }
                }
                break;
            case Constants.DATA_ACTION_UP_NAME:
                // An unreadable payload puts an empty task name into the rename text.
                String taskName = taskDto != null ? taskDto.taskName : "";
                desc = context.getString(R.string.ts_notify_task_up_name_msg, operateUserName, taskName);
                break;
            case Constants.DATA_ACTION_UP_DESC:
                desc = context.getString(R.string.ts_notify_task_up_desc_msg, operateUserName);
                break;
            // The new executor comes from the deserialized task. The previous one comes from the
            // raw "old_executor_id" key, with 0 passed as the fallback when it is absent or
            // unparsable. Both ids become names relative to the operator and the current user.
            // Whether the old name is empty decides between first-assignment and change wording.
            case Constants.DATA_ACTION_UP_EXECUTOR:
            {
                long executorId = taskDto != null ? taskDto.executorId : 0;
                long selfUserId = CacheManager.instance().getUserId();
                long oldExecutorId = StrUtil.stringToLong(JSONUtil.getValueByKey(notify.dataContent, "old_executor_id"), 0);
                String oldExecutorName = getNotifyExecutorName(context, oldExecutorId, notify.operateUserId);
                String executorName = getNotifyExecutorName(context, executorId, notify.operateUserId);
                LogUtil.d(TAG, "parse executorId: %d, executorName: %s, oldExecutorId: %d, oldExecutorName: %s", executorId, executorName, oldExecutorId, oldExecutorName);
                // With no new executor there are three cases. If the operator was the old
                // executor, they removed themselves. Otherwise the old executor is named when a
                // name is known, and the generic removal text is used when it is not.
                if (executorId <= 0)
                {
                    if (notify.operateUserId == oldExecutorId)
                    {
                        desc = context.getString(R.string.ts_notify_task_self_cancel_executor_msg, operateUserName);
                    }
                    else if (!TxtUtil.isEmpty(oldExecutorName))
                    {
                        desc = context.getString(R.string.ts_notify_task_cancel_executor_msg, operateUserName, oldExecutorName);
                    }
                    else
                    {
                        desc = context.getString(R.string.ts_notify_task_del_executor_msg, operateUserName);
                    }
                }
                else
                {
                    // A new executor with a known old name gives the from-to change text. With no
                    // old name it is a first assignment, worded as taking the task when the
                    // operator assigned themselves.
                    if (!TxtUtil.isEmpty(oldExecutorName))
                    {
                        desc = context.getString(R.string.ts_notify_task_up_executor_msg, operateUserName, oldExecutorName, executorName);
                    }
                    else
                    {
                        if (executorId == notify.operateUserId)
                        {
                            desc = context.getString(R.string.ts_notify_task_self_up_executor_msg, operateUserName);
                        }
                        else
                        {
                            desc = context.getString(R.string.ts_notify_task_set_executor_msg, operateUserName, executorName);
                        }
                    }
                }
            }
            break;
            case Constants.DATA_ACTION_UP_DEADLINE:
                // A missing task or a non-positive deadline is reported as the deadline being
                // cleared.
                long deadline = taskDto != null ? taskDto.deadline : 0;
                if (deadline <= 0)
                {
                    desc = context.getString(R.string.ts_notify_task_cancel_deadline_msg, operateUserName);
                }
                else
                {
                    String deadline_str = DateUtil.formatDate(deadline, "yyyy/MM/dd");
                    desc = context.getString(R.string.ts_notify_task_up_deadline_msg, operateUserName, deadline_str);
                }
                break;
            case Constants.DATA_ACTION_UP_PARENT:
                // Moving to another parent reads the destination name from the "mf_name" key of
                // the raw content, not from the deserialized task.
                dataContent = notify.dataContent;
                String moveName = JSONUtil.getValueByKey(dataContent, "mf_name");
                desc = context.getString(R.string.ts_notify_task_move_msg, operateUserName, moveName);
                break;
            case Constants.DATA_ACTION_UP_STAR:
                // If the payload fails to deserialize, the star flag defaults to false, so the
                // text reads as an unstar.
                boolean isStar = taskDto != null ? taskDto.isStar : false;
                if (isStar)
                {
                    desc = context.getString(R.string.ts_notify_task_star_msg, operateUserName);
                }
                else
                {
                    desc = context.getString(R.string.ts_notify_task_undo_star_msg, operateUserName);
                }
                break;
            case Constants.DATA_ACTION_UP_COMPLETE:
                desc = context.getString(R.string.ts_notify_task_complete_msg, operateUserName);
                break;
            case Constants.DATA_ACTION_UNDO_COMPLETE:
                desc = context.getString(R.string.ts_notify_task_undo_complete_msg, operateUserName);
                break;
            case Constants.DATA_ACTION_UP_ARCHIVED:
                // Unlike the star case, a missing task defaults to archived, so an unreadable
                // payload is described as a deletion rather than a recovery.
                boolean isArchived = taskDto != null ? taskDto.isArchived : true;
                if (isArchived)
                {
                    desc = context.getString(R.string.ts_notify_task_delete_msg, operateUserName);
                }
                else
                {
                    desc = context.getString(R.string.ts_notify_task_recover_msg, operateUserName);
                }
                break;
            // Unknown actions get the generic unknown-type text and a warning.
            default:
                desc = context.getString(R.string.ts_msg_unknown_type_desc);
                LogUtil.w(TAG, "unknown action: %d, will show as update", notify.dataAction);
                break;
        }
        return desc;
    }

    /**
     * Describes links and copies between tasks and subtasks. Everything except the operator name
     * comes from keys in the raw dataContent JSON; nothing is deserialized into an entity.
     */
    private static String parseRelevanceNotifyDesc(Context context, Notify notify)
    {
        String desc = "";
        String dataContent = notify.dataContent;
        String operateUserName = "";
        // Operator name resolution is the same as in the task parser.
        if (CacheManager.instance().getUserId() == notify.operateUserId)
        {
            operateUserName = context.getString(R.string.ts_common_i);
        }
        else
        {
            operateUserName = TxtUtil.isEmpty(notify.operateUserName) ? CacheManager.instance().getMemberName(notify.operateUserId) : notify.operateUserName;
        }
        switch (notify.dataAction)
        {
            case Constants.DATA_ACTION_CREATE:
            {
                // from_data_type selects task or subtask wording, and relation_type selects link
                // or copy wording. Any other value in either falls through to the unknown-type
                // text.
                int dataType = StrUtil.stringToInt(JSONUtil.getValueByKey(dataContent, "from_data_type"));
                String relevanceDataName = JSONUtil.getValueByKey(dataContent, "to_mf_name");
                String relevanceTaskName = JSONUtil.getValueByKey(dataContent, "to_tname");
                int relationType = StrUtil.stringToInt(JSONUtil.getValueByKey(dataContent, "relation_type"));
                // isProjectTask is true when the notify's own data id differs from "to_tid", where
                // an absent or unparsable value counts as 0. In that case the wording that names
                // the other item is chosen, using "to_mf_name" and, for subtasks, also "to_tname".
                // When the ids match, the shorter text without names is used.
                boolean isProjectTask = notify.getInternalDataId() != StrUtil.stringToLong(JSONUtil.getValueByKey(dataContent, "to_tid"), 0) ? true : false;
                if (dataType == Constants.DATA_TYPE_TASK)
                {
                    if (relationType == Constants.RELATIAON_TYPE_RELEVANCE)
                    {
                        if (isProjectTask)
                        {
                            desc = context.getString(R.string.ts_notify_task_relevance_old_msg, operateUserName, relevanceDataName);
                        }
                        else
                        {
                            desc = context.getString(R.string.ts_notify_task_relevance_new_msg, operateUserName);
                        }
                    }
                    else if (relationType == Constants.RELATIAON_TYPE_COPY)
                    {
                        if (isProjectTask)
                        {
                            desc = context.getString(R.string.ts_notify_task_copy_old_msg, operateUserName, relevanceDataName);
                        }
                        else
                        {
                            desc = context.getString(R.string.ts_notify_task_copy_new_msg, operateUserName);
                        }
                    }
                    else
                    {
                        desc = context.getString(R.string.ts_msg_unknown_type_desc);
                        LogUtil.w(TAG, "unknown action: %d, will show as update", notify.dataAction);
                    }
                }
                else if (dataType == Constants.DATA_TYPE_SUBTASK)
                {
                    if (relationType == Constants.RELATIAON_TYPE_RELEVANCE)
                    {
                        if (isProjectTask)
                        {
                            desc = context.getString(R.string.ts_notify_subtask_relevance_old_msg, operateUserName, relevanceTaskName, relevanceDataName);
                        }
                        else
                        {
                            // Subtask links and copies without names reuse the task-level strings.
                            desc = context.getString(R.string.ts_notify_task_relevance_new_msg, operateUserName);
                        }
                    }
                    else if (relationType == Constants.RELATIAON_TYPE_COPY)
                    {
                        if (isProjectTask)
                        {
                            desc = context.getString(R.string.ts_notify_subtask_copy_old_msg, operateUserName, relevanceTaskName, relevanceDataName);
                        }
                        else
                        {
                            desc = context.getString(R.string.ts_notify_task_copy_new_msg, operateUserName);
                        }
                    }
                    else
                    {
                        desc = context.getString(R.string.ts_msg_unknown_type_desc);
                        LogUtil.w(TAG, "unknown action: %d, will show as update", notify.dataAction);
                    }
                }
                else
                {
                    desc = context.getString(R.string.ts_msg_unknown_type_desc);
                    LogUtil.w(TAG, "unknown action: %d, will show as update", notify.dataAction);
                }
                break;
            }
            case Constants.DATA_ACTION_DEL:
                // Removing a link names the linked task from the "to_tname" key; the operator does
                // not appear in this text.
                String relevanceDataName = JSONUtil.getValueByKey(dataContent, "to_tname");
                desc = context.getString(R.string.ts_notify_task_relevance_del_msg, relevanceDataName);
                break;
            case Constants.DATA_ACTION_UP_COMPLETE:
                // Completion changes of a linked task use fixed strings with no names at all.
                desc = context.getString(R.string.ts_notify_task_relevance_complete_msg);
                break;
            case Constants.DATA_ACTION_UNDO_COMPLETE:
                desc = context.getString(R.string.ts_notify_task_relevance_uncomplete_msg);
                break;
            default:
                desc = context.getString(R.string.ts_msg_unknown_type_desc);
                LogUtil.w(TAG, "unknown action: %d, will show as update", notify.dataAction);
                break;
        }
        return desc;
    }


    /**
     * For chat messages, text and notices are parsed further. Image, voice, video and file
     * messages only show a fixed placeholder, so their content payload is never read here.
     */
    private static String parseIMNotifyDesc(Context context, Notify notify)
    {
        String desc = "";

        switch (notify.msgType)
        {
            case MsgConstants.MSG_TYPE_TEXT:
                desc = parseIMTextNotifyDesc(context, notify);
                break;
            case MsgConstants.MSG_TYPE_IMAGE:
                desc = context.getString(R.string.ts_common_image_iv_hint);
                break;
            case MsgConstants.MSG_TYPE_VOICE:
                desc = context.getString(R.string.ts_common_voice_iv_hint);
                break;
            case MsgConstants.MSG_TYPE_VIDEO:
                desc = context.getString(R.string.ts_common_video_iv_hint);
                break;
            case MsgConstants.MSG_TYPE_FILE:
                desc = context.getString(R.string.ts_common_file_iv_hint);
                break;
            case MsgConstants.MSG_TYPE_NOTICE:
                desc = parseIMNoticeDesc(context, notify);
                break;
            default:
                desc = context.getString(R.string.ts_msg_unknown_type_desc);
                LogUtil.w(TAG, "unknown msgType: %s", notify);
                break;
        }

        return desc;
    }

    /**
     * Accepts only TextContent; anything else, including a null content, is logged and gives an
     * empty string. Plain text has its HTML tags stripped. Hybrid and OA text are JSON and go to
     * the two public helpers below. Any other text type gives an empty string.
     */
    private static String parseIMTextNotifyDesc(Context context, Notify notify)
    {
        IContent content = notify.getContent();
        if (!(content instanceof TextContent))
        {
            LogUtil.w(TAG, "invalid content for text msgType: %s", notify);
            return "";
        }
        TextContent textContent = (TextContent) content;
        if (textContent.type == MsgConstants.TEXT_TYPE_PLAIN)
        {
            return TxtUtil.filterHtmlTags(textContent.text);
        }
        else if (textContent.type == MsgConstants.TEXT_TYPE_HYBRID)
        {
            return getDescFromHybirdContent(context, textContent.text);
        }
        else if (textContent.type == MsgConstants.TEXT_TYPE_OA)
        {
            return getDescFromOAContent(context, textContent.text);
        }
        return "";
    }

    /**
     * Expects a JSON array of unit objects, each with an integer "type", and joins them in array
     * order with no separator. Type 0 adds its decoded "value", type 1 adds the image placeholder,
     * and other types add nothing. For example, an image unit followed by a text unit gives the
     * placeholder immediately followed by the decoded text.
     */
    public static String getDescFromHybirdContent(Context context, String content)
    {
        String desc = null;

        try
        {
            StringBuilder sb = new StringBuilder();
            JSONArray unitArray = new JSONArray(content);
            for (int i = 0; i < unitArray.length(); i++)
            {
                JSONObject unitObj = unitArray.getJSONObject(i);
                int type = unitObj.getInt("type");
                // 0: base64 encoded text, 1: image
                if (type == 0)
                {
                    String value = unitObj.getString("value");
                    byte[] decodeBytes = Base64.decode(value, Base64.DEFAULT);
                    // new String(byte[]) decodes with the platform default charset.
                    String decodeStr = new String(decodeBytes);
                    sb.append(decodeStr);
                }
                else if (type == 1)
                {
                    sb.append(context.getString(R.string.ts_common_image_iv_hint));
                }
            }
            desc = sb.toString();
        }
        catch (Exception e)
        {
            // Any failure, whether bad JSON, a missing key or invalid Base64, drops the partly
            // built text and returns an empty string, never a truncated prefix.
            desc = "";
            LogUtil.e(TAG, "getDescFromHybirdContent->exception:", e);
        }

        return desc;
    }

    /**
     * OA content is a JSON object whose "title" is the whole description. A parse error or a
     * missing title gives an empty string.
     */
    public static String getDescFromOAContent(Context context, String content)
    {
        String desc = null;

        try
        {
            JSONObject contObj = new JSONObject(content);
            desc = contObj.getString("title");
        }
        catch (Exception e)
        {
            desc = "";
            LogUtil.e(TAG, "getDescFromHybirdContent->exception:", e);
        }

        return desc;
    }

    /**
     * Looks up the operator name only in the member cache, leaving it empty when not cached; the
     * task parser also consults notify.operateUserName. A payload that cannot become a
     * SubTaskInternal gives the unknown-type text for every action, so the branches below can use
     * subTask without null checks.
     */
    private static String parseSubTaskNotifyDesc(Context context, Notify notify)
    {
        String desc = "";
        Member member = CacheManager.instance().getMember(notify.operateUserId);
        String operateUserName = "";
        if (CacheManager.instance().getUserId() == notify.operateUserId)
        {
            operateUserName = context.getString(R.string.ts_common_i);
        }
        else
        {
            operateUserName = member != null ? member.userName : "";
        }
        SubTask subTask = JacksonUtil.deserialize(notify.dataContent, SubTaskInternal.class);
        if (subTask == null)
        {
            return context.getString(R.string.ts_msg_unknown_type_desc);
        }
        // A null subtask name becomes a single space, so the length check and the formatting below
        // still work.
        String name = (null == subTask.subtaskName) ? " " : subTask.subtaskName;
        /**
         * 只显示10个字
         */
        if (name.length() > 10)
        {
            // For example, a 12-character name keeps its first 10 characters plus "...", giving 13
            // characters; names of 10 or fewer characters are left as they are.
            name = name.substring(0, 10) + "...";
        }

        switch (notify.dataAction)
        {
            case Constants.DATA_ACTION_CREATE:
                // Uses the same three-fragment assembly as task creation, with the subtask name
                // inserted into the base fragment.
                if (subTask.executorId <= 0)
                {
                    if (subTask.deadline <= 0)
                    {
                        desc = context.getString(R.string.ts_notify_subtask_create_msg, operateUserName, name);
                    }
                    else
                    {
                        String deadline = DateUtil.formatDate(subTask.deadline, "yyyy/MM/dd");
                        desc = context.getString(R.string.ts_notify_subtask_create_basic_msg, operateUserName, name) + context.getString(R.string.ts_notify_task_deadline_basic_msg, deadline);
                    }
                }
                else
                {
                    String executorName = getNotifyExecutorName(context, subTask.executorId, notify.operateUserId);
                    if (notify.operateUserId == subTask.executorId)
                    {
                        executorName = context.getString(R.string.ts_common_self);
                    }
                    if (subTask.deadline > 0)
                    {
                        String deadline = DateUtil.formatDate(subTask.deadline, "yyyy/MM/dd");
                        desc = context.getString(R.string.ts_notify_subtask_create_basic_msg, operateUserName, name) + context.getString(R.string.ts_notify_task_executor_basic_msg, executorName) + context
                                .getString(R.string.ts_notify_task_deadline_basic_msg, deadline);
                    }
                    else
                    {
                        desc = context.getString(R.string.ts_notify_subtask_create_basic_msg, operateUserName, name) + context.getString(R.string.ts_notify_task_executor_basic_msg, executorName);
                    }
                }
                break;
            case Constants.DATA_ACTION_DEL:
                desc = context.getString(R.string.ts_notify_subtask_delete_msg, operateUserName, name);
                break;
            case Constants.DATA_ACTION_UP_NAME:
                desc = context.getString(R.string.ts_notify_subtask_up_name_msg, operateUserName, name);
                break;
            case Constants.DATA_ACTION_UP_EXECUTOR:
                // Follows the same decision table as the task parser, but the subtask name goes
                // into every string. The argument order differs: the change text takes the name
                // before the old and new executor names.
                long executorId = subTask.executorId;
                long oldExecutorId = StrUtil.stringToLong(JSONUtil.getValueByKey(notify.dataContent, "old_executor_id"), 0);
                String oldExecutorName = getNotifyExecutorName(context, oldExecutorId, notify.operateUserId);
                String executorName = getNotifyExecutorName(context, executorId, notify.operateUserId);
                LogUtil.d(TAG, "parse executorId: %d, executorName: %s, oldExecutorId: %d, oldExecutorName: %s", executorId, executorName, oldExecutorId, oldExecutorName);
                if (executorId <= 0)
                {
                    if (notify.operateUserId == oldExecutorId)
                    {
                        desc = context.getString(R.string.ts_notify_subtask_self_cancel_executor_msg, operateUserName, name);
                    }
                    else if (!TxtUtil.isEmpty(oldExecutorName))
                    {
                        desc = context.getString(R.string.ts_notify_subtask_cancel_executor_msg, operateUserName, oldExecutorName, name);
                    }
                    else
                    {
                        desc = context.getString(R.string.ts_notify_subtask_del_executor_msg, operateUserName, name);
                    }
                }
                else
                {
                    if (TxtUtil.isEmpty(oldExecutorName))
                    {
                        if (executorId == notify.operateUserId)
                        {
                            desc = context.getString(R.string.ts_notify_subtask_self_up_executor_msg, operateUserName, name);
                        }
                        else
                        {
                            desc = context.getString(R.string.ts_notify_subtask_set_executor_msg, operateUserName, executorName, name);
                        }
                    }
                    else
                    {
                        desc = context.getString(R.string.ts_notify_subtask_up_executor_msg, operateUserName, name, oldExecutorName, executorName);
                    }
                }
                break;
            case Constants.DATA_ACTION_UP_DEADLINE:
                // A non-positive deadline is reported as cleared; otherwise the date is shown as
                // yyyy/MM/dd.
                if (subTask.deadline <= 0)
                {
                    desc = context.getString(R.string.ts_notify_subtask_cancel_deadline_msg, operateUserName, name);
                }
                else
                {
                    String time = DateUtil.formatDate(subTask.deadline, "yyyy/MM/dd");
                    desc = context.getString(R.string.ts_notify_subtask_up_deadline_msg, operateUserName, name, time);
                }
                break;
            case Constants.DATA_ACTION_UP_COMPLETE:
                desc = context.getString(R.string.ts_notify_subtask_complete_msg, operateUserName, name);
                break;
            case Constants.DATA_ACTION_UNDO_COMPLETE:
                desc = context.getString(R.string.ts_notify_subtask_undo_complete_msg, operateUserName, name);
                break;
            default:
                desc = context.getString(R.string.ts_msg_unknown_type_desc);
                LogUtil.w(TAG, "unknown action: %d, will show as update", notify.dataAction);
                break;
        }
        return desc;
    }

    /**
     * The operator name prefers the cached member and falls back to the name carried on the
     * notify. Only creation and deletion are described, and creation needs nothing from the
     * payload.
     */
    private static String parseAttachNotifyDesc(Context context, Notify notify)
    {
        String desc = "";
        Member member = CacheManager.instance().getMember(notify.operateUserId);
        String operateUserName = "";
        if (CacheManager.instance().getUserId() == notify.operateUserId)
        {
            operateUserName = context.getString(R.string.ts_common_i);
        }
        else
        {
            operateUserName = member != null ? member.userName : notify.operateUserName;
        }
        switch (notify.dataAction)
        {
            case Constants.DATA_ACTION_CREATE:
                desc = context.getString(R.string.ts_notify_attach_create_msg, operateUserName);
                break;
            case Constants.DATA_ACTION_DEL:
                String attachName = "";
                // Deletion reads the file name from the deserialized payload. On failure it logs
                // and still formats the sentence, with an empty name.
                AttachInternal attach = JacksonUtil.deserialize(notify.dataContent, AttachInternal.class);
                if (attach == null)
                {
                    LogUtil.w(TAG, "deserialize data content to attach failed, dataContent: %s", notify.dataContent);
                }
                else
                {
                    attachName = attach.fileName;
                }
                desc = context.getString(R.string.ts_notify_attach_delete_msg, operateUserName, attachName);
                break;
            default:
                desc = context.getString(R.string.ts_msg_unknown_type_desc);
                LogUtil.w(TAG, "unknown action: %d", notify.dataAction);
                break;
        }
        return desc;
    }

    /**
     * Describes follower changes. Member ids come from a "member_ids" JSON array when one is
     * present and non-empty, which covers batch operations. Otherwise the payload is read as a
     * single TaskAttentionInternal and its one memberId is used.
     */
    private static String parseAttenNotifyDesc(Context context, Notify notify)
    {
        String desc = "";
        Member member = CacheManager.instance().getMember(notify.operateUserId);
        String operateUserName = "";
        if (CacheManager.instance().getUserId() == notify.operateUserId)
        {
            operateUserName = context.getString(R.string.ts_common_i);
        }
        else
        {
            operateUserName = member != null ? member.userName : "";
        }
        long[] memberIds = null;
        // The raw value is type-checked with instanceof before conversion; a missing key or a
        // non-array value leaves memberIds null.
        Object memberIdObject = JSONUtil.getValue(notify.dataContent, "member_ids");
        if (memberIdObject instanceof JSONArray)
        {
            try
            {
                memberIds = JSONUtil.jsonArrayToLongArray((JSONArray) memberIdObject);
            }
            catch (JSONException e)
            {
                LogUtil.i(TAG, "parse long array from json failed: %s, dataContent: %s", e.getMessage(), notify.dataContent);
            }
        }
        if (NumberUtil.isEmpty(memberIds))
        {

            TaskAttention attentionDto = JacksonUtil.deserialize(notify.dataContent, TaskAttentionInternal.class);
            // When this fallback deserialization also fails, the ids become an empty array rather
            // than null.
            memberIds = attentionDto != null ? new long[] {attentionDto.memberId} : new long[0];
        }
        // Names are listed relative to the current user and the operator and capped at three. The
        // operator may appear in the list as the self string.
        String membersStr = getMembersStr(context, memberIds, CacheManager.instance().getUserId(), notify.operateUserId, 3, true);
        switch (notify.dataAction)
        {
            // Creation, single add and batch add share one text; single and batch removal share
            // another.
            case Constants.DATA_ACTION_CREATE:
            case Constants.DATA_ACTION_ADD:
            case Constants.DATA_ACTION_BATCH_ADD:
                desc = context.getString(R.string.ts_notify_atten_add_msg, operateUserName, membersStr);
                break;
            case Constants.DATA_ACTION_DEL:
            case Constants.DATA_ACTION_BATCH_DEL:
                desc = context.getString(R.string.ts_notify_atten_del_msg, operateUserName, membersStr);
                break;
            default:
                desc = context.getString(R.string.ts_msg_unknown_type_desc);
                LogUtil.w(TAG, "unknown action: %d, will show as update", notify.dataAction);
                break;
        }
        return desc;
    }

    /**
     * Only revocation notices produce text. The sender sees the by-me string, and others see the
     * revoker's name taken from notify.operateUserName. Any other action is logged and gives an
     * empty string.
     */
    private static String parseIMNoticeDesc(Context context, Notify notify)
    {
        String desc = "";
        // 21: message revoked
        if (notify.dataAction == Constants.DATA_ACTION_REVOCATION)
        {
            if(notify.isFromMe()){
                desc = context.getString(R.string.ts_msg_revocation_by_me_desc);
            }
            else{
                desc =  context.getString(R.string.ts_msg_revocation_by_other_desc, notify.operateUserName);
            }
        }
        else
        {
            LogUtil.w(TAG, "unknown dataAction for notify: %s", notify);
        }
        return desc;
    }


    /**
     * Joins member display names with the localized separator. selfId is the signed-in user and
     * sourceId is the operator. When self is false, the operator is left out entirely. The current
     * user, if present, is always written first, as "you" or as "self" when they are also the
     * operator, and counts toward maxCount; a non-positive maxCount means no cap.
     */
    private static String getMembersStr(Context ctx, long[] memberIds, long selfId, long sourceId, int maxCount, boolean self)
    {
        StringBuilder sb = new StringBuilder();

        String sSep = ctx.getString(R.string.ts_common_separatrix_mark);
        long[] items = memberIds;
        // The operator is removed only when self is false; the loop below also skips the operator
        // in that case.
        if (!self && NumberUtil.contains(memberIds, sourceId))
        {
            items = NumberUtil.removeElement(memberIds, sourceId);
        }
        // size is taken after any removal. It is the total count shown in the overflow mark, not
        // the number of hidden names.
        int size = items.length;

        int showCount = 0;

        if (NumberUtil.contains(items, selfId))
        {
            sb.append(ctx.getString(selfId == sourceId ? R.string.ts_common_self : R.string.ts_common_you));
            showCount++;
        }

        // Trace with items {5, 7, 9, 11}, selfId 7, sourceId 5, maxCount 3 and self true. 7 is
        // written first as "you" (count 1). 5 becomes "self" (count 2), 7 is skipped, and 9 adds
        // its cached name (count 3). At 11 the cap is reached, so a space and the more-than mark
        // built with size 4 are appended and the loop stops.
        for (long memberId : items)
        {
            if ((memberId == sourceId && !self))
            {

            }
            else
            {
                if (maxCount > 0 && showCount >= maxCount)
                {
                    sb.append(' ').append(ctx.getString(R.string.ts_common_more_than_maxcount_mark, size));
                    break;
                }

                // The current user was already written before the loop, so it is skipped here and
                // not counted again.
                if (memberId != selfId)
                {
                    if (sb.length() > 0)
                    {
                        sb.append(sSep);
                    }

                    String name;
                    if (memberId == sourceId)
                    {
                        name = ctx.getString(R.string.ts_common_self);
                    }
                    else
                    {
                        name = CacheManager.instance().getMemberName(memberId);
                    }
                    // A member with no cached name still takes a slot: a space is written in its
                    // place and a warning is logged.
                    if (!TextUtils.isEmpty(name))
                    {
                        sb.append(name);
                    }
                    else
                    {
                        sb.append(' ');
                        LogUtil.w(TAG, "getContentDesc->realName of memberId = %d is null", memberId);
                    }

                    showCount++;
                }
            }
        }

        return sb.toString();
    }

    /**
     * The operator check comes first, so an executor who is both the operator and the current user
     * is shown as "self", not "you". Any other id, including 0, is looked up in the member cache.
     * Whether that lookup returns an empty name decides which wording the executor branches pick.
     */
    public static String getNotifyExecutorName(Context context, long executorId, long operateUserId)
    {
        String executorName = "";
        if (executorId == operateUserId)
        {
            executorName = context.getString(R.string.ts_common_self);
        }
        else if (executorId == CacheManager.instance().getUserId())
        {
            executorName = context.getString(R.string.ts_common_you);
        }
        else
        {
            executorName = CacheManager.instance().getMemberName(executorId);
        }
        return executorName;
    }

    /**
     * Wraps one key/value pair in a new JSONObject. If put throws, the error is logged and the
     * object is returned without the pair.
     */
    public static JSONObject getCommentJson(String key, String text)
    {
        JSONObject commentJson = new JSONObject();
        try
        {
            commentJson.put(key, text);
        }
        catch (JSONException e)
        {
            LogUtil.e(TAG, "unexpected comment json failed: %s", e.getMessage());
        }
        return commentJson;
    }

    public static boolean isReadState(byte state)
    {
        // Only state codes 3 and 4 count as read. isPlayState below accepts just 4, so every state
        // it accepts is also a read state.
        return state == 3 || state == 4;
    }

    public static boolean isPlayState(byte state)
    {
        return state == 4;
    }

    public static byte getSendScopeByDataType(byte dataType)
    {
        // Only DATA_TYPE_MF maps to the MF scope; every other data type, known or not, uses the
        // task scope.
        byte sendScope = MsgConstants.SEND_SCOPE_TASK;
        if (dataType == Constants.DATA_TYPE_MF)
        {
            sendScope = MsgConstants.SEND_SCOPE_MF;
        }
        return sendScope;
    }

    /**
     * True only when all of these hold: the notify carries a positive resId, a current user is
     * cached, the operator is that user, and the resId equals the user's resourceId. A missing
     * cached user is logged and treated as not from this device.
     */
    public static boolean isNotifyFromCurrentDevice(NotifyInternal notify)
    {
        if (notify.resId <= 0)
        {
            return false;
        }
        User user = CacheManager.instance().getUser();
        if (user == null)
        {
            LogUtil.w(TAG, "not found current user from cache");
            return false;
        }
        if (notify.operateUserId != user.userId)
        {
            return false;
        }
        return notify.resId == user.resourceId;
    }

    /**
     * Builds an MFNotify from a serialized notification. Empty input or failed deserialization is
     * logged and returns null instead of an object.
     */
    public static MFNotify parseMfNotify(String dataContent)
    {
        if (TextUtils.isEmpty(dataContent))
        {
            LogUtil.e(TAG, "unexpected notify json is empty");
            return null;
        }
        NotifyInternal notifyDto = JacksonUtil.deserialize(dataContent, NotifyInternal.class);
        if (notifyDto == null)
        {
            LogUtil.e(TAG, "deserialize notify failed, dataContent: %s", dataContent);
            return null;
        }
        MFNotify mfNotify = new MFNotify();
        mfNotify.mfId = notifyDto.internalMfId;
        mfNotify.mfName = notifyDto.mfName;
        mfNotify.mfIsDeleted = notifyDto.mfIsDeleted;
        // The task name prefers the nested task object. When no nested task is present it logs a
        // warning and falls back to the top-level taskName.
        if (notifyDto.task != null)
        {
            mfNotify.taskName = notifyDto.task.taskName;
        }
        else
        {
            LogUtil.w(TAG, "unexpected notify.task null: %s", notifyDto);
            mfNotify.taskName = notifyDto.taskName;
        }
        return mfNotify;
    }

    /**
     * Maps the five message types that carry a content payload to their content class. Types
     * without a case, such as notices, return null.
     */
    public static Class getContentClass(byte msgType)
    {
        switch (msgType)
        {
            case MsgConstants.MSG_TYPE_TEXT:
                return TextContent.class;
            case MsgConstants.MSG_TYPE_IMAGE:
                return ImageContent.class;
            case MsgConstants.MSG_TYPE_VOICE:
                return VoiceContent.class;
            case MsgConstants.MSG_TYPE_VIDEO:
                return VideoContent.class;
            case MsgConstants.MSG_TYPE_FILE:
                return FileContent.class;
            default:
                return null;
        }
    }

    /**
     * Reverses getContentClass for the five content classes. Anything else, including null because
     * instanceof is false for null, is reported as a notice.
     */
    public static byte getMsgTypeByContent(IContent content)
    {
        if (content instanceof TextContent)
        {
            return MsgConstants.MSG_TYPE_TEXT;
        }
        else if (content instanceof ImageContent)
        {
            return MsgConstants.MSG_TYPE_IMAGE;
        }
        else if (content instanceof VoiceContent)
        {
            return MsgConstants.MSG_TYPE_VOICE;
        }
        else if (content instanceof VideoContent)
        {
            return MsgConstants.MSG_TYPE_VIDEO;
        }
        else if (content instanceof FileContent)
        {
            return MsgConstants.MSG_TYPE_FILE;
        }
        else
        {
            return MsgConstants.MSG_TYPE_NOTICE;
        }
    }

    /**
     * Concatenates the id lists of all entries in map iteration order. Nothing is deduplicated, so
     * an id listed under several keys appears once per key. An empty map gives an empty array.
     */
    public static long[] getMemberIds(Map<String, List<Long>> unreadMap)
    {
        if (TxtUtil.isEmpty(unreadMap))
        {
            return new long[0];
        }
        List<Long> allMemberIdList = new ArrayList<>();
        for (List<Long> memberIdList : unreadMap.values())
        {
            allMemberIdList.addAll(memberIdList);
        }
        return StrUtil.collectionsToLongArray(allMemberIdList);
    }

    /**
     * Produces one entry per key of unreadMap. Each id list is replaced by the Members that
     * UserUtil.subMemberList picks from memberList for those ids. An empty map gives an empty map.
     */
    public static Map<String, List<Member>> convertToUnreadMemberMap(Map<String, List<Long>> unreadMap, List<Member> memberList)
    {
        if (TxtUtil.isEmpty(unreadMap))
        {
            return new HashMap<>(0);
        }
        Map<String, List<Member>> unreadMemberMap = new HashMap<>(unreadMap.size());
        for (String type : unreadMap.keySet())
        {
            List<Long> idList = unreadMap.get(type);
            List<Member> subMemberList = UserUtil.subMemberList(memberList, StrUtil.collectionsToLongArray(idList));
            unreadMemberMap.put(type, subMemberList);
        }
        return unreadMemberMap;
    }

    /**
     * Returns the sender id of each message in list order, one slot per message, so repeated
     * senders repeat in the array.
     */
    public static long[] getMemberIds(List<AtMsg> atMsgList)
    {
        if (TxtUtil.isEmpty(atMsgList))
        {
            return new long[0];
        }
        long[] memberIds = new long[atMsgList.size()];
        int index = 0;
        for (AtMsg atMsg : atMsgList)
        {
            memberIds[index++] = atMsg.fromId;
        }
        return memberIds;
    }

    /**
     * Sets fromUser on each message by looking up its fromId in memberList, overwriting any
     * previous value. If either list is empty, nothing is changed and a warning is logged.
     */
    public static void setMemberForAtMsgList(List<AtMsg> atMsgList, List<Member> memberList)
    {
        if (TxtUtil.isEmpty(atMsgList) || TxtUtil.isEmpty(memberList))
        {
            LogUtil.w(TAG, "invalid param of atMsgList: %s or memberList: %s", atMsgList, memberList);
            return;
        }
        for (AtMsg atMsg : atMsgList)
        {
            atMsg.fromUser = UserUtil.getMember(memberList, atMsg.fromId);
        }
    }

    /**
     * Takes the last slash-separated segment as the task id, so "12/34" gives 34 and "34" gives
     * 34. A string of only slashes splits into zero parts, because String.split drops trailing
     * empty strings, and the length check returns 0. 0 is also passed as the fallback for an
     * unparsable segment.
     */
    public static long getTaskIdFromToId(String toId)
    {
        long taskId = 0;
        if (TxtUtil.isEmpty(toId))
        {
            return taskId;
        }
        String[] splitStrs = toId.split("/");
        if (splitStrs.length <= 0)
        {
            return taskId;
        }
        taskId = StrUtil.stringToLong(splitStrs[splitStrs.length - 1], 0);
        return taskId;
    }

    /**
     * Takes the second-to-last segment, so "12/34" gives 12, while "34" gives 0 because there are
     * fewer than two parts.
     */
    public static long getMfIdFromToId(String toId)
    {
        long taskId = 0;
        if (TxtUtil.isEmpty(toId))
        {
            return taskId;
        }
        String[] splitStrs = toId.split("/");
        if (splitStrs.length < 2)
        {
            return taskId;
        }
        taskId = StrUtil.stringToLong(splitStrs[splitStrs.length - 2], 0);
        return taskId;
    }

    /**
     * Rewrites each msgState in place: 0 becomes 2, 1 becomes 3, 2 becomes 4, and every other
     * value, including 3 and 4, becomes 2. Checked against isReadState, inputs 1 and 2 end in a
     * read state, while 0 and all other values do not. An empty list returns at once.
     */
    public static void processReadState(List<NotifyInternal> notifyList)
    {
        if (TxtUtil.isEmpty(notifyList))
        {
            return;
        }
        for (NotifyInternal notify : notifyList)
        {
            if (notify.msgState == 0)
            {
                notify.msgState = 2;
            }
            else if (notify.msgState == 1)
            {
                notify.msgState = 3;
            }
            else if (notify.msgState == 2)
            {
                notify.msgState = 4;
            }
            else
            {
                notify.msgState = 2;
            }
        }
    }
}
