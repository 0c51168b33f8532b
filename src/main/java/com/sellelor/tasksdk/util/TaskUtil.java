/*
 * Static helpers that decide whether a task matches a smart manifest's filter rule, pick the
 * category a task is grouped under, and reshape task data between JSON arrays, category-keyed
 * maps, flat lists and id arrays. parseMfTaskList builds a Category-to-TaskInternal map from JSON.
 * getTaskList, getMfIdArray and convertToUIResult consume a map of that shape, and
 * convertMapToDataList flattens the shape convertToUIResult returns into category headers, each
 * followed by its tasks. The canSort and drag-sort checks look only at the smart manifest's type.
 * No state is kept between calls; convertToUIResult changes its arguments in place, and
 * getInternalTaskId reads through the task DAO.
 */
package com.sellelor.tasksdk.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.core.entity.SmartFilterRule;
import com.sellelor.tasksdk.core.entity.SmartManifest;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.TaskAction;
import com.sellelor.tasksdk.core.entity.internal.Internal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskNotifyInternal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskUtil {
    private static final String TAG = "TaskUtil";

    /**
     * 判断某个任务是否属于某个智能清单
     *
     * @param task
     * @param smartMf
     */
    public static boolean isBelongTo(Task task, SmartManifest smartMf) {
        if (task == null || smartMf == null) {
            LogUtil.w(TAG, "invalid param of task or smartMf empty: %s, %s", task, smartMf);
            return false;
        }

        SmartFilterRule filterRule = smartMf.getSmartRule();
        if (filterRule == null) {
            LogUtil.w(TAG, "invalid filter rule for smartMf: %s", smartMf);
            return false;
        }

        // For ids and times, a condition at or below zero means no filter. For completion, only a
        // negative value disables the check, so 0 is a real condition.
        long creatorId = filterRule.getCreatorIdCondition();
        long executorId = filterRule.getExecutorIdCondition();
        long startTime = filterRule.getStartTimeCondition();
        long endTime = filterRule.getEndTimeCondition();
        int isComplete = filterRule.getCompleteCondition();
        long mfId = filterRule.getMfIdCondition();
        boolean isStar = filterRule.isStar();
        boolean isShowExpired = filterRule.isShowExpired();

        // check task creator
        if (creatorId > 0 && task.creatorId != creatorId) {
            return false;
        }

        // check task executor
        if (executorId > 0 && task.executorId != executorId) {
            return false;
        }

        // With a start condition, a task whose deadline is before it is dropped unless the rule
        // shows expired tasks and the deadline is before today's midnight. A task with no deadline
        // (0) is always below a positive start time, and isExpired treats 0 as not expired, so
        // such a task is always dropped here. Example: startTime is today 00:00, deadline is
        // yesterday noon and isShowExpired is true, so the task is kept.
        if (startTime > 0) {
            if (task.deadline < startTime) {
                if (isShowExpired && isExpired(task.deadline)) { // 逾期任务处理
                    // nothing to do
                } else {
                    return false;
                }
            }
        }

        // check task end time
        if (endTime > 0 && task.deadline > endTime) {
            return false;
        }

        // check is star
        if (isStar && !task.isStar) {
            return false;
        }

        // check is complete
        if (isComplete >= 0 && task.getIsCompleteInt() != isComplete) {
            return false;
        }

        // TODO: 是否匹配mf的条件为0，会导致所有任务都会被展示
        if (task instanceof TaskInternal) {
            return mfId <= 0 || ((TaskInternal)task).internalMfId == mfId;
        }

        return true;
    }


    /**
     * 判断任务是否逾期
     *
     * @param deadline
     */
    public static boolean isExpired(long deadline) {
        // Expired means strictly before the start of today, so a deadline earlier today is not
        // expired.
        if (deadline <= 0) {
            return false; // 未指定deadline的，不算逾期
        }

        long todayStart = DateUtil.getToday00TimeMillis();
        return deadline < todayStart;
    }

    /**
     * 获取任务对应的界面分类: 兼容使用智能清单
     *
     * @param task
     * @param filterRule
     * @return
     */
    public static Category getTaskCategory(Task task, SmartFilterRule filterRule) {
        if (filterRule == null) { // 空智能规则，使用默认的清单分类
            return getTaskCategory(task);
        }

        if (filterRule.isGroupByMf()) { // 根据清单进行分组
            return getTaskCategory(task);
        }

        // 根据日期进行分组
        long deadline00Time = DateUtil.getSomeDay00TimeMillis(task.deadline);
        if (task.deadline > 0) { // 指定了deadline
            return new Category(String.valueOf(deadline00Time), String.valueOf(deadline00Time), Category.CATEGORY_TYPE_DATE,
                    deadline00Time, false);
        }

        // 未指定deadline的排在最后
        return new Category(String.valueOf(deadline00Time), String.valueOf(deadline00Time), Category.CATEGORY_TYPE_DATE,
                Constants.DEADLINE_MAX_VALUE, false);
    }

    /**
     * 获取任务对应的界面分类: 默认使用清单分组
     *
     * @param task
     * @return
     */
    public static Category getTaskCategory(Task task) {
        // Manifest grouping relies on the task's own mfId, mfName and manifest order number, so
        // those fields must be filled in.
        return new Category(task.mfId, task.mfName, Category.CATEGORY_TYPE_MANIFEST, task.getMfOrderNum(), false);
    }

    /**
     * 根据内部数据列表，获取数据ID数组
     *
     * @param internalList
     * @return
     */
    public static long[] getInternalIdArray(List<? extends Internal> internalList) {
        if (internalList == null) {
            return new long[0];
        }

        // The array is sized for the worst case. Null entries are skipped without advancing index,
        // and copyOf trims the unused tail; for example, [a, null, b] yields a length-2 array
        // holding the ids of a and b.
        long[] projIdArray = new long[internalList.size()];
        int index = 0;
        for (Internal internal : internalList) {
            if (internal == null) {
                LogUtil.w(TAG, "unexpected data null");
                continue;
            }

            projIdArray[index] = internal.getDataId();
            index += 1;
        }

        return Arrays.copyOf(projIdArray, index);
    }

    public static long[] getTaskIdArrayFromTaskList(List<TaskNotifyInternal> taskList) {
        if (taskList == null) {
            return new long[0];
        }

        // There is one slot per element, in list order, with no null skipping, so every element
        // must be non-null.
        long[] taskIdArray = new long[taskList.size()];
        int index = 0;
        for (TaskNotifyInternal task : taskList) {
            taskIdArray[index] = task.internalTaskId;
            index++;
        }
        return taskIdArray;
    }

    /**
     * 根据智能清单判断是否支持按照deadline排序
     *
     * @param smartMf
     * @return
     */
    public static boolean canSortByDeadline(SmartManifest smartMf) {
        if (smartMf == null) {
            return false;
        }

        // This returns true for any non-null manifest whose type is neither today nor week;
        // isSupportDragSort applies the same two exclusions.
        if (smartMf.mfType == Constants.SMARTMF_TYPE_TODAY) {
            return false;
        }

        return !(smartMf.mfType == Constants.SMARTMF_TYPE_WEEK);
    }

    /**
     * 根据智能清单判断是否支持按照mf排序
     *
     * @param smartMf
     * @return
     */
    public static boolean canSortByManifest(SmartManifest smartMf) {
        if (smartMf == null) {
            return false;
        }

        // Only the executor-me and attention-me types allow sorting by manifest; canSortByStar
        // uses the identical test.
        if (smartMf.mfType == Constants.SMARTMF_TYPE_EXECUTOR_ME) {
            return true;
        }

        return smartMf.mfType == Constants.SMARTMF_TYPE_ATTENTION_ME;
    }

    /**
     * 根据智能清单判断是否支持按照star排序
     *
     * @param smartMf
     * @return
     */
    public static boolean canSortByStar(SmartManifest smartMf) {
        if (smartMf == null) {
            return false;
        }

        if (smartMf.mfType == Constants.SMARTMF_TYPE_EXECUTOR_ME) {
            return true;
        }

        return smartMf.mfType == Constants.SMARTMF_TYPE_ATTENTION_ME;
    }

    /**
     * 根据对应的智能清单，判断是否支持用户拖动排序
     *
     * @param smartMf
     * @return
     */
    public static boolean isSupportDragSort(SmartManifest smartMf) {
        if (smartMf == null) {
            return false;
        }

        if (smartMf.mfType == Constants.SMARTMF_TYPE_TODAY) {
            return false;
        }

        return smartMf.mfType != Constants.SMARTMF_TYPE_WEEK;
    }

    /**
     * 获取清单列表的清单ID数组
     *
     * @param listData
     * @return
     */
    public static long[] getMfIdArray(Map<Category, List<TaskInternal>> listData) {
        // There is one slot per map entry, filled in the map's key iteration order. Each catId is
        // parsed as a long, with 0L passed as the fallback argument.
        Iterator<Category> iterator = listData.keySet().iterator();

        // 计算清单ID
        long[] mfIds = new long[listData.size()];
        int index = 0;
        Category category;
        while (iterator.hasNext()) {
            category = iterator.next();
            if (category == null) {
                continue;
            }

            mfIds[index] = StrUtil.stringToLong(category.catId, 0L);
            index += 1;
        }

        return mfIds;
    }

    /**
     * 转换任务列表格式：Map转为List
     *
     * @param listData
     * @return
     */
    public static List<TaskInternal> getTaskList(Map<Category, List<TaskInternal>> listData) {
        // 转换任务列表，方便查找
        Collection<List<TaskInternal>> values = listData.values();
        // This concatenates every non-null task list in the map's value iteration order. The same
        // TaskInternal objects are added to the result, not copies.
        List<TaskInternal> taskList = new ArrayList<>();
        Iterator<List<TaskInternal>> iterator = values.iterator();
        List<TaskInternal> tasks;
        while (iterator.hasNext()) {
            tasks = iterator.next();
            if (tasks == null) {
                continue;
            }

            taskList.addAll(tasks);
        }

        return taskList;
    }

    public static List<TaskInternal> getTaskList(List<TaskAction> taskActionList) {
        List<TaskInternal> taskList = new ArrayList<>();
        // This compiles because TaskAction is a TaskInternal subtype; a null list makes addAll
        // throw NullPointerException.
        taskList.addAll(taskActionList);
        return taskList;
    }

    /**
     * 转换成UI上使用的任务/清单数据
     *
     * @param listData
     * @param mfIdNameMap
     * @param taskUidMap
     * @return
     */
    public static Map<Category, List<Task>> convertToUIResult(Map<Category, List<TaskInternal>> listData,
                    Map<Long, String> mfIdNameMap, Map<Long, String> taskUidMap) {
        // The inputs are changed in place. Each non-null Category key gets a new catId when
        // mfIdNameMap holds a non-empty string for its numeric id, and every task gets its mfId
        // and uid rewritten. The returned map holds those same Category and task objects.
        Map<Category, List<Task>> taskData = new HashMap<>(listData.size());
        Iterator<Category> iterator = listData.keySet().iterator();
        List<Task> taskList;
        List<TaskInternal> tasks;
        Category category;
        String mfId;
        String taskId;
        while (iterator.hasNext()) {
            category = iterator.next();
            if (category == null) {
                continue;
            }

            // 更新清单ID和显示名&任务UID
            tasks = listData.get(category);
            // The lookup key is catId parsed to a long with 0L as fallback; a missing or empty
            // mapping leaves catId unchanged.
            mfId = mfIdNameMap.get(StrUtil.stringToLong(category.catId, 0L));
            if (!TextUtils.isEmpty(mfId)) {
                category.catId = mfId;
            }

            // Every non-null key must map to a non-null list, because size() and the loop
            // dereference it.
            taskList = new ArrayList<>(tasks.size());
            for (TaskInternal task : tasks) {
                task.mfId = category.catId;

                // The uid comes from the mapped value for the task's internalId and falls back to
                // its decimal form; for example, internalId 42 with no entry becomes uid "42".
                taskId = taskUidMap.get(task.internalId);
                if (TextUtils.isEmpty(taskId)) {
                    taskId = String.valueOf(task.internalId);
                }
                task.uid = taskId;
                taskList.add(task);
            }

            taskData.put(category, taskList);
        }

        return taskData;
    }

    /**
     * 根据任务id计算内部任务ID: 不使用缓存
     *
     * @param id
     * @return
     */
    public static long getInternalTaskId(String id) {
        long taskId;
        // Strings that SyncUtil recognizes as internal ids are parsed directly. Any other string
        // is treated as a uid and looked up through the task DAO, and a failed lookup returns -1.
        if (SyncUtil.isInternalId(id)) {
            taskId = StrUtil.stringToLong(id, 0L);
        } else { // 查询内部任务ID
            ReturnData<Long> internalId = DBManager.instance().getTaskDAO().queryInternalIdByUid(id);
            if (!internalId.isOK()) {
                LogUtil.w(TAG, "query internal taskid for uid[%s] failed, errCode: %d", id, internalId.getCode());
                return -1;
            }

            taskId = internalId.getData();
        }

        return taskId;
    }

    /**
     * 解析清单任务列表数据
     *
     * @param mfListJson
     * @param sync
     * @return
     * @throws JSONException
     * @throws IOException
     */
    public static Map<Category, List<TaskInternal>> parseMfTaskList(JSONArray mfListJson, boolean sync)
                    throws JSONException, IOException {
        int mfLen = mfListJson.length();
        Map<Category, List<TaskInternal>> resultMap = new HashMap<>(mfLen);
        for (int i = 0; i < mfLen; i++) {
            JSONObject mfJson = mfListJson.getJSONObject(i);
            // Each element must be an object with mf_id, mf_name and task_list, or org.json throws
            // JSONException and the whole parse stops. Jackson errors propagate as IOException.
            long mfId = mfJson.getLong("mf_id");
            String mfName = mfJson.getString("mf_name");
            JSONArray taskListJson = mfJson.getJSONArray("task_list");
            ObjectMapper mapper = JacksonUtil.getJsonDeserializeMapper();
            // The parametric type makes Jackson build a List of TaskInternal rather than a list of
            // maps.
            JavaType javaType = mapper.getTypeFactory().constructParametricType(List.class, TaskInternal.class);

            List<TaskInternal> taskList = mapper.readValue(taskListJson.toString(), javaType);
            // Manifests whose task list is empty are left out. Each one kept becomes a manifest
            // Category that uses mf_id as both id text and order value, with the sync flag passed
            // through.
            if (taskList.isEmpty()) {
                LogUtil.w(TAG, "invalid tasklist empty of mf_id = %d", mfId);
                continue;
            }

            resultMap.put(new Category(String.valueOf(mfId), mfName, Category.CATEGORY_TYPE_MANIFEST, mfId, sync), taskList);
        }

        return resultMap;
    }

    /**
     * 将map转成list
     *
     * @param taskMap
     * @return
     */
    public static List<Object> convertMapToDataList(Map<Category, List<Task>> taskMap) {
        List<Category> mfCatList = new ArrayList<>(taskMap.keySet());
        // Categories are put in their natural order, which requires Category to be Comparable.
        // Each category is then emitted as a header object followed by its tasks; for example,
        // A:[t1,t2] and B:[t3] give [A, t1, t2, B, t3].
        Collections.sort(mfCatList);

        List<Object> dataList = new ArrayList<>();
        List<Task> tasks;
        for (Category category : mfCatList) { // 对不同的清单进行排序
            tasks = taskMap.get(category);
            // A category with a null or empty list adds nothing, not even its header.
            if (tasks == null || tasks.size() <= 0) {
                LogUtil.i(TAG, "invalid task list empty for category: %s", category);
                continue;
            }

            dataList.add(category);
            dataList.addAll(tasks);
        }

        return dataList;
    }

    /**
     * 将List<Task>转成map
     * 
     * @param taskList
     * @return
     */
    public static Map<Long, TaskInternal> convertTaskListToMap(List<TaskInternal> taskList) {
        // Tasks are keyed by getDataId; when two tasks share an id, the later one in the list
        // replaces the earlier.
        Map<Long, TaskInternal> taskMap = new HashMap<>(taskList.size());
        for (TaskInternal task : taskList) {
            taskMap.put(task.getDataId(), task);
        }

        return taskMap;
    }

    public static long parseExecutorFromJson(String taskJson) {
        // 解析参数
        ObjectMapper mapper = JacksonUtil.getJsonDeserializeMapper();
        TaskInternal task;
        try {
            // A parse failure is logged and reported as 0, which looks the same as a task whose
            // executorId is 0.
            task = mapper.readValue(taskJson, TaskInternal.class);
            return task.executorId;
        } catch (IOException e) {
            LogUtil.e(TAG, "parseExecutorFromJson->exception:%s, taskJson: %s", e.getMessage(), taskJson);
        }

        return 0;
    }

    /**
     * 设置任务进度
     *
     * @param context
     * @param view
     * @param progress
     * @param userId
     */
    public static void setTaskProgress(Context context, View view, int progress, int userId) {
        // The width is a percentage of the screen width, or of 800 when the context is not an
        // Activity. Multiplying before dividing keeps integer precision: 1080 * 25 / 100 = 270,
        // while computing 25 / 100 first would give 0. Progress at or below zero sets the width to
        // 0.
        if (progress > 0) {
            int deviceWidth = 800;
            if (context instanceof Activity) {
                deviceWidth = DeviceUtil.getScreenWidth((Activity)context);
            }
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = deviceWidth * progress / 100;
            view.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = 0;
            view.setLayoutParams(params);
        }
    }

    /**
     * 通知筛选
     *
     * @param taskNotifyInternalList
     * @return
     */
    public static List<TaskInternal> getTaskListFromTaskNotifyList(List<TaskNotifyInternal> taskNotifyInternalList) {
        if (TxtUtil.isEmpty(taskNotifyInternalList)) {
            LogUtil.w(TAG, "invalid param of taskNotifyList empty");
            return new ArrayList<>(0);
        }

        List<TaskInternal> taskInternalList = new ArrayList<>(taskNotifyInternalList.size());
        // Each notification's task is unwrapped and those without one are dropped, so the result
        // can be shorter than the input; order is kept.
        for (TaskNotifyInternal taskNotify : taskNotifyInternalList) {
            if (taskNotify.task == null) {
                LogUtil.w(TAG, "unexpected taskNotify.task empty: %s", taskNotify);
                continue;
            }

            taskInternalList.add(taskNotify.task);
        }
        return taskInternalList;
    }
}
