/*
 * Holds the tasks shown for one contact in two maps keyed by Category, one for completed tasks and
 * one for uncompleted ones, and flattens them into a single list for display. getDataList puts the
 * uncompleted groups first, then the completeCategory given to the constructor as one item, then
 * the completed groups. A task is matched to a group by comparing its mfId with each category's
 * catId, searching the uncompleted map before the completed one. When neither map has a match,
 * TaskUtil.getTaskCategory builds the category. addTask and updateTask re-sort the affected group
 * with a ContacterTaskComparator, built with true for completed tasks and false for uncompleted
 * ones.
 */
package com.sellelor.tasksdk.ui.contact;

import android.text.TextUtils;

import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.comparator.ContacterTaskComparator;
import com.sellelor.tasksdk.util.TaskUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemTaskDataStore {

    private static final String TAG = "MemTaskDataStore";

    /**
     * Lookups and containsKey on these HashMaps depend on Category's equals and hashCode.
     */
    private Map<Category, List<Task>> cmplMap = new HashMap<>();
    private Map<Category, List<Task>> unCmplMap = new HashMap<>();

    private Category completeCategory;

    private Comparator cmplComparator = new ContacterTaskComparator(true);
    private Comparator unCmplComparator = new ContacterTaskComparator(false);

    public MemTaskDataStore(Category category) {
        this.completeCategory = category;
    }

    /**
     * Replaces the map's contents rather than merging. Null or empty input leaves the map empty,
     * and putAll stores the given lists themselves.
     */
    public void refreshUnCompleteData(Map<Category, List<Task>> unCmplData) {
        unCmplMap.clear();
        if (unCmplData != null && !unCmplData.isEmpty()) {
            unCmplMap.putAll(unCmplData);
        }
    }

    /**
     * Scans the keys one by one. A null or empty catId returns null without scanning.
     */
    private Category getCategoryByCatId(Map<Category, List<Task>> data, String catId) {
        if (TextUtils.isEmpty(catId)) {
            return null;
        }
        for (Category category : data.keySet()) {
            if (catId.equals(category.catId)) {
                return category;
            }
        }
        return null;
    }

    /**
     * Appends to the list of a group that already exists, or stores the given list for a new
     * group. Nothing is re-sorted here, so appended tasks keep the order they came in.
     */
    public void addCompleteData(Map<Category, List<Task>> cmplData) {
        if (cmplData == null) {
            return;
        }
        Set<Category> catSet = cmplData.keySet();
        for (Category category : catSet) {
            if (cmplMap.containsKey(category)) {
                List<Task> dataList = cmplMap.get(category);
                dataList.addAll(cmplData.get(category));
                cmplMap.put(category, dataList);
            } else {
                cmplMap.put(category, cmplData.get(category));
            }
        }
    }

    public void refreshCompleteData(Map<Category, List<Task>> cmplData) {
        cmplMap.clear();
        if (cmplData != null && !cmplData.isEmpty()) {
            cmplMap.putAll(cmplData);
        }
    }

    /**
     * Always contains completeCategory, even when both maps are empty.
     */
    public List<Object> getDataList() {
        List<Object> dataList = TaskUtil.convertMapToDataList(unCmplMap);
        dataList.add(completeCategory);
        dataList.addAll(TaskUtil.convertMapToDataList(cmplMap));

        return dataList;
    }

    public void clearCompleteData() {
        cmplMap.clear();
        LogUtil.d(TAG, "clear complete data");
    }

    public void clear() {
        cmplMap.clear();
        unCmplMap.clear();
        LogUtil.d(TAG, "clear data");
    }

    /**
     * There is no duplicate check, so adding the same task twice lists it twice. A group that does
     * not exist yet starts as a one-element list.
     */
    public void addTask(Task task, boolean isComplete) {
        if (task == null) {
            return;
        }

        Map<Category, List<Task>> dataMap = isComplete ? cmplMap : unCmplMap;
        Comparator comparator = isComplete ? cmplComparator : unCmplComparator;

        Category category = getCategoryByMfUid(task.mfId);
        if (category == null) {
            LogUtil.i(TAG, "not found category by mfId: %s, will generate a category", task.mfId);
            category = TaskUtil.getTaskCategory(task);
        }

        List<Task> dataList = dataMap.get(category);
        if (dataList == null) {
            dataList = new ArrayList<>(1);
        }

        dataList.add(task);
        // Sorting after every insert keeps each group ordered for getDataList.
        Collections.sort(dataList, comparator);
        dataMap.put(category, dataList);
    }

    /**
     * Replaces a task only if it is already in the chosen map, matched by Task.equals. A missing
     * group or task makes this a no-op, and the task is never moved between the two maps.
     */
    public void updateTask(Task task, boolean isComplete) {
        if (task == null) {
            return;
        }

        Map<Category, List<Task>> dataMap = isComplete ? cmplMap : unCmplMap;
        Comparator comparator = isComplete ? cmplComparator : unCmplComparator;

        Category category = getCategoryByMfUid(task.mfId);
        if (category == null) {
            LogUtil.i(TAG, "not found category by mfId: %s, will generate a category", task.mfId);
            category = TaskUtil.getTaskCategory(task);
        }

        List<Task> dataList = dataMap.get(category);
        if (dataList == null || dataList.isEmpty()) {
            return;
        }

        int index = dataList.indexOf(task);
        if (index < 0) {
            return;
        }

        dataList.set(index, task);
        Collections.sort(dataList, comparator);
        dataMap.put(category, dataList);

    }

    /**
     * task.mfId is read right away, so task must be non-null. When a group is found, a blank
     * mfName on the task is filled in from the group's catTitle.
     */
    public void removeTask(Task task, boolean isComplete) {
        Map<Category, List<Task>> dataMap = isComplete ? cmplMap : unCmplMap;

        Category category = getCategoryByMfUid(task.mfId);
        if (category == null) {
            LogUtil.i(TAG, "not found category by mfId: %s, will generate a category", task.mfId);
            category = TaskUtil.getTaskCategory(task);
        } else {
            if (TextUtils.isEmpty(task.mfName)) {
                task.mfName = category.catTitle;
            }
        }

        List<Task> dataList = dataMap.get(category);
        if (dataList == null || dataList.isEmpty()) {
            return;
        }

        dataList.remove(task);

        // An empty group is removed, so getDataList shows no empty category and getCategoryByMfUid
        // stops matching it.
        if (dataList.isEmpty()) {
            dataMap.remove(category);
        }

    }

    public Category getCategoryByMfUid(String mfId) {
        Category category = null;
        category = getCategoryByCatId(unCmplMap, mfId);
        if (category != null) {
            return category;
        }
        category = getCategoryByCatId(cmplMap, mfId);
        return category;
    }

}
