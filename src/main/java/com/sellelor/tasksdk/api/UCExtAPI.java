/*
 * Implements IExtAPI as a singleton that hands task-SDK requests to the host app. Contact pickers,
 * conference creation and viewing, chat, the user card and cloud-file selection are launched as
 * Android intents, by action string or gnet URI. Cloud-file preview and save, and earphone-mode
 * changes, go to listeners registered on TaskListenerAPI instead. Picker results come back to the
 * calling Activity under the given requestCode. ID arrays are converted from long to int before
 * they go into extras, and a missing listener is only logged.
 */
package com.sellelor.tasksdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sellelor.base.local.FileUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.NumberUtil;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.CloudFileData;
import com.sellelor.library.im.util.ChatFileUtil;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.User;
import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;

/**
 * uc extend api
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class UCExtAPI extends IExtAPI {
    private static final String TAG = UCExtAPI.class.getSimpleName();

    // The holder class is not loaded until instance() first reads it, so the singleton is created
    // lazily, and JVM class initialization keeps that creation thread-safe without locks.
    private static class InstanceHolder {
        private static final UCExtAPI instance = new UCExtAPI();
    }

    public static IExtAPI instance() {
        return InstanceHolder.instance;
    }

    private UCExtAPI() {
    }

    // The Context must actually be an Activity, because the cast below throws ClassCastException
    // otherwise; the picked contacts arrive in that Activity's onActivityResult under requestCode.
    @Override
    public void selectContacter(Context activity, int requestCode, long[] idList) {
        Intent intent = new Intent("com.sellelor.uc.action.selectContacter");
        intent.putExtra("extra_select_from_type", SELECT_TYPE_TASK_MF_ADDMEMBER);
        // The picker reads IDs as an int array, so the long IDs are converted before they are put
        // in the extra.
        intent.putExtra("extra_userid_list", NumberUtil.longToInt(idList));
        ((Activity) activity).startActivityForResult(intent, requestCode);
    }

    // This uses the same picker action as selectContacter, but the existing IDs go under the
    // member-ids key and the limit extra caps the pick at one person.
    @Override
    public void selectExecutor(Context activity, int requestCode, long[] idList) {
        Intent intent = new Intent("com.sellelor.uc.action.selectContacter");
        intent.putExtra("extra_select_from_type", SELECT_TYPE_TASK_SELECT_EXECUTOR);
        intent.putExtra("extra_member_count_limit", 1);// 最多只能选择一个
        intent.putExtra("extra_mf_member_ids", NumberUtil.longToInt(idList));
        ((Activity) activity).startActivityForResult(intent, requestCode);
    }

    @Override
    public void selectManager(Context activity, int requestCode, long[] idList) {
        Intent intent = new Intent("com.sellelor.uc.action.selectContacter");
        intent.putExtra("extra_select_from_type", SELECT_TYPE_TASK_SELECT_MANAGER);
        intent.putExtra("extra_member_count_limit", 1);// 最多只能选择一个
        intent.putExtra("extra_mf_member_ids", NumberUtil.longToInt(idList));
        ((Activity) activity).startActivityForResult(intent, requestCode);
    }

    @Override
    public void selectInboxRuleManager(Context activity, int requestCode, long[] idList) {
        Intent intent = new Intent("com.sellelor.uc.action.selectContacter");
        intent.putExtra("extra_select_from_type", SELECT_TYPE_TASK_SELECT_INBOX_RULE_MANAGER);
        intent.putExtra("extra_member_count_limit", 1);// 最多只能选择一个
        intent.putExtra("extra_mf_member_ids", NumberUtil.longToInt(idList));
        ((Activity) activity).startActivityForResult(intent, requestCode);
    }

    // Two lists are passed: idList under the user-id key and the current attentions under the
    // member-ids key, which lets the picker tell the two groups apart.
    @Override
    public void selectAttentions(Context activity, int requestCode, long[] idList, long[] attentions) {
        Intent intent = new Intent("com.sellelor.uc.action.selectContacter");
        intent.putExtra("extra_select_from_type", SELECT_TYPE_TASK_SELECT_ATTENTIONS);
        intent.putExtra("extra_userid_list", NumberUtil.longToInt(idList));
        intent.putExtra("extra_mf_member_ids", NumberUtil.longToInt(attentions));
        ((Activity) activity).startActivityForResult(intent, requestCode);
    }

    // Opens the host's new-conference screen, prefilled with the task name, its participants and
    // the third-party app and sub-IDs. The screen is started for a result when the context is an
    // Activity, and otherwise as a new task.
    @Override
    public void addCalendarEvent(Context context, Task task, long[] idList, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("gnet://com.sellelor.uc/conference/new/"));
        intent.putExtra("extra_conf_add_from_type", SELECT_TYPE_SINGLECHAT_ADDMEMBER);
        intent.putExtra("extra_conf_add_conf_name", task.taskName);
        NumberUtil.addElement(idList, task.executorId);
        // Appends the executor only when its ID is positive and not already present: executorId 7
        // with idList {3,5} gives {3,5,7}, while executorId 0 or 3 leaves the list unchanged.
        idList = task.executorId > 0 && !NumberUtil.contains(idList, task.executorId) ? NumberUtil.addElement(idList, task.executorId) : idList;
        int[] list = NumberUtil.longToInt(idList);
        // The participant extra is left out entirely when the converted list is empty.
        if (!NumberUtil.isEmpty(list)) {
            intent.putExtra("extra_conf_add_party_ids", list);
        }
        // The third-party app ID is attached only when a cached user exists; otherwise the extra
        // is omitted.
        User caller = CacheManager.instance().getUser();
        if (caller != null) {
            intent.putExtra("extra_conf_add_third_app_id", caller.ucThirdAppId);
        }
        // Only TaskInternal carries the internal manifest and task IDs that identify the task as
        // the conference's sub-source.
        if (task instanceof TaskInternal) {
            TaskInternal temp = (TaskInternal) task;
            intent.putExtra("extra_conf_add_third_sub_type", temp.internalMfId);
            intent.putExtra("extra_conf_add_third_sub_id", temp.internalId);
        }
        // Outside an Activity there is no task to launch into, and Android requires
        // FLAG_ACTIVITY_NEW_TASK there; such callers also cannot receive a result, so
        // extra_for_result is set only in the Activity branch.
        if (context instanceof Activity) {
            intent.putExtra("extra_for_result", Boolean.TRUE);
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    // This is the manifest variant. It passes the host list as-is, already an int array, and
    // launches with a plain startActivity, so no result is returned.
    @Override
    public void addCalendarEvent(Context context, Manifest mainfest, int[] mfHostList) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("gnet://com.sellelor.uc/conference/new/"));
        intent.putExtra("extra_conf_add_from_type", SELECT_TYPE_SINGLECHAT_ADDMEMBER);
        intent.putExtra("extra_conf_add_conf_name", mainfest.mfName);
        intent.putExtra("extra_conf_add_party_ids", mfHostList);
        User caller = CacheManager.instance().getUser();
        if (caller != null) {
            intent.putExtra("extra_conf_add_third_app_id", caller.ucThirdAppId);
        }
        // For an internal manifest there is no single task, so the sub-ID is fixed at 0.
        if (mainfest instanceof ManifestInternal) {
            intent.putExtra("extra_conf_add_third_sub_type", ((ManifestInternal) mainfest).internalId);
            intent.putExtra("extra_conf_add_third_sub_id", 0);
        }
        context.startActivity(intent);
    }


    // Both values are boxed to Long before they go into the intent extras.
    @Override
    public void showCalendarDetail(Context activity, long id, long timestamp) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("gnet://com.sellelor.uc/conference/view/"));
        intent.putExtra("extra_event_id", Long.valueOf(id));
        intent.putExtra("extra_conference_start_time", Long.valueOf(timestamp));
        activity.startActivity(intent);
    }

    @Override
    public void showChatDetail(Context context, long sessionId, long chatType, String topic) {
        Intent intent = new Intent("com.sellelor.uc.action.externalChat");
        intent.putExtra("extra_session_id", sessionId);
        intent.putExtra("extra_chat_type", chatType);
        intent.putExtra("extra_session_title", topic);
        context.startActivity(intent);
    }

    // The file picker is an external embedded component reached by its own action; its selection
    // comes back through onActivityResult with requestCode.
    @Override
    public void selectCloudFile(Activity activity, int requestCode) {
        Intent intent = new Intent("com.gokuai.yunku.embed.fileSelect");
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void previewCloudFile(Context activity, String fileUrl) {
        TaskListenerAPI.ICloudFileListener listener = TaskListenerAPI.instance().getCloudFileListener();
        if (listener != null) {
            listener.onCloudFilePreview(activity, fileUrl);
        } else {
            LogUtil.i(TAG, "invalid cloud file listener null");
        }
    }

    // Routes by the kind of data: cloud-file JSON, a local file path, or a remote link. The link
    // case also passes a display name taken from the chat data.
    @Override
    public void saveFileToCloud(Context activity, BaseData dataSource) {
        TaskListenerAPI.ICloudFileListener listener = TaskListenerAPI.instance().getCloudFileListener();
        if (listener == null) {
            LogUtil.w(TAG, "Invalid cloud file listener null, Do you register it ?");
            return;
        }
        String fileUrl = dataSource.getDataContentUrl();
        // CloudFileData is checked first, so its content URL is never tested as a local path.
        if (dataSource instanceof CloudFileData) {
            listener.onSaveCloudJsonToCloud(activity, fileUrl);
        } else {
            if (FileUtil.isLocalPath(fileUrl)) {
                listener.onSaveLocalFileToCloud(activity, fileUrl);
            } else {
                listener.onSaveLinkToCloud(activity, fileUrl, ChatFileUtil.getChatFileName(dataSource));
            }
        }
    }

    @Override
    public void showUserCard(Context activity, long userId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("gnet://com.sellelor.uc/contacter/" + userId));
        activity.startActivity(intent);
    }

    // This only forwards the flag to the caller's registered callback; it is dropped with a
    // warning when none is registered.
    @Override
    public void updateEarphoneMode(boolean isEarphone) {
        TaskListenerAPI.ICallerCallBack listenerAFNCallBack = TaskListenerAPI.instance().getCallerCallBack();
        if(listenerAFNCallBack == null) {
            LogUtil.w(TAG, "Invalid caller callBack null, Do you register it ?");
            return;
        }
        listenerAFNCallBack.onEarphoneModeUpdate(isEarphone);
    }

    // Selection-type codes sent as extra_select_from_type or extra_conf_add_from_type tell the
    // host screen which flow is calling it. The conference methods reuse the single-chat code.
    private static final int SELECT_TYPE_SINGLECHAT_ADDMEMBER = 3;// 单聊添加成员
    private static final int SELECT_TYPE_TASK_MF_ADDMEMBER = 12;// 友邻新增协作者
    private static final int SELECT_TYPE_TASK_SELECT_EXECUTOR = 14;// 选择责任人(负责人)
    private static final int SELECT_TYPE_TASK_SELECT_MANAGER = 16;// 选择管理员
    private static final int SELECT_TYPE_TASK_SELECT_ATTENTIONS = 15;// 选择关注人
    private static final int SELECT_TYPE_TASK_SELECT_INBOX_RULE_MANAGER = 17;// 选择默认收件箱的多个管理者
}
