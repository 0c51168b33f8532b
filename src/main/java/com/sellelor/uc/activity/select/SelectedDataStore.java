/*
 * Holds the contact picker's current selection as one process-wide instance, reached through
 * getIntance(). Ticked items (contacts, discussions, departments, external contacts) go into a UI
 * list, and the individual people they stand for go into a separate "real" list. Group and
 * department member lists are cached by ID so that unticking one item can remove its members.
 * Before removing a member, the store checks whether another ticked item still covers that person.
 * Static counting helpers combine this state with pre-selected user IDs, tag members and phone
 * contacts to give totals.
 */
package com.sellelor.uc.activity.select;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Department;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.ExternalContact;
import com.sellelor.uc.biz.contact.HighLevelTag;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.biz.settings.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serializable, but callers reach it through the static holder, so every caller shares the same
 * fields.
 */
public class SelectedDataStore implements Serializable {

    public static final int TYPE_GROUP_MAP = 1;

    public static final int TYPE_DEPT_MAP = 2;

    private static final long serialVersionUID = 232656943935093490L;

    /**
     * Items exactly as the user ticked them; the set of people they cover is rebuilt from here by
     * initAllDataSet.
     */
    private ArrayList<Object> checkedUIData = new ArrayList<>();
    /**
     * Individual people (and other objects) the ticked items expand to. Each entry is added at
     * most once, through the contains checks.
     */
    private ArrayList<Object> checkedRealData = new ArrayList<>();

    /**
     * Discussion ID to its members, cached when the group is ticked. Keyed separately from
     * departments because both use plain int IDs.
     */
    private HashMap<Integer, ArrayList<Contacter>> checkedGroupDataMap = new HashMap<>();
    private HashMap<Integer, ArrayList<Contacter>> checkedDeptDataMap = new HashMap<>();
    /**
     * Static, so the flag outlives any per-selection data until clear() resets it.
     */
    public static boolean defaultIncludeMe;

    private Map<HighLevelTag, List<Object>> selectedTagValue = new HashMap<>();
    private List<Contacter> tagMembers; // 标签选中人员
    private List<Contacter> defaultTagMembers; // 标签默认人员
    /**
     * User IDs that were already selected before this picker opened. exist() matches against
     * these, so such people are kept out of checkedRealData.
     */
    private int[] selectedContacters;
    private List<ExternalContact> out;
    /**
     * Number of discussions counted as selected, read by getGroupCount and hasGroup.
     */
    private int discussionNum;

    private List<PhoneContacter> phoneContacters; // 手动选中的通讯录
    private List<PhoneContacter> defaultPhoneContacters; // 默认选中的通讯录
    private String tagJsonParam; // 标签过滤

    /**
     * Holder idiom: the JVM creates the instance the first time getIntance touches this class.
     */
    private static class InstanceHolder {
        private static SelectedDataStore instance = new SelectedDataStore();
    }

    private SelectedDataStore() {

    }

    public static SelectedDataStore getIntance() {
        return InstanceHolder.instance;
    }

    public ArrayList<Object> getCheckedUIData() {
        return this.checkedUIData;
    }

    public ArrayList<Object> getCheckedRealData() {
        return this.checkedRealData;
    }

    public void addCheckedUIData(Object obj) {
        if (!checkedUIData.contains(obj)) {
            checkedUIData.add(obj);
        }
    }

    /**
     * The UI entry must go first, because removeCheckedRealData builds its coverage set from the
     * UI list that remains.
     */
    public void removeCheckedUIData(Object obj) {
        checkedUIData.remove(obj);
        // 将真实数据一起移除
        removeCheckedRealData(obj);
    }

    /**
     * A Contacter whose userID is pre-selected is skipped here, so it is not counted twice
     * alongside selectedContacters.
     */
    public void addCheckedRealData(Object obj) {
        if (!checkedRealData.contains(obj)) {
            if (obj instanceof Discussion) {
                discussionNum++;
            } else if (obj instanceof Contacter) {
                if (!this.exist((Contacter) obj)) {
                    checkedRealData.add(obj);
                }
            } else {
                checkedRealData.add(obj);
            }

        }
    }

    public void removeCheckedRealData(Object obj) {
        // Covers every person still reachable from a remaining ticked item. For example, if Alice
        // belongs to ticked department A and ticked discussion G and A is unticked, G's cached
        // list still holds Alice, so she stays in checkedRealData.
        HashSet<Object> allDataSet = initAllDataSet();
        if (obj instanceof Contacter || obj instanceof ExternalContact) {
            if (!VerifyUtil.isNullOrEmpty(allDataSet)) {
                if (allDataSet.contains(obj)) {
                    // 还有其它关联移除的数据，不能移除人员realData中的实际数据
                } else {
                    checkedRealData.remove(obj);
                }
            } else {
                checkedRealData.remove(obj);
            }
            // Removing a person can drop the logged-in user, so the user is re-added when the
            // default-include flag asks for that.
            checkIncludeMe();
        } else if (obj instanceof Department) {
            checkedRealData.remove(obj);
            int deptId = ((Department) obj).deptID;
            // Literal 2 is TYPE_DEPT_MAP. With no cached member list, the method returns before
            // checkIncludeMe runs.
            ArrayList<Contacter> deptContacters = getContactersFromMap(2, deptId);
            if (VerifyUtil.isNullOrEmpty(deptContacters)) {
                return;
            }

            if (VerifyUtil.isNullOrEmpty(allDataSet)) {
                // No ticked item remains, so every member of the department is removed without
                // checking each one.
                checkedRealData.removeAll(deptContacters);
                checkIncludeMe();

            } else {
                for (Contacter contacter : deptContacters) {
                    if (allDataSet.contains(contacter)) {
                        // 还有其它关联移除的数据
                    } else {
                        checkedRealData.remove(contacter);
                    }
                }

                checkIncludeMe();

            }

        } else if (obj instanceof Discussion) {
            checkedRealData.remove(obj);
            discussionNum--;
            int groupId = ((Discussion) obj).ID;
            // Literal 1 is TYPE_GROUP_MAP, the cache filled by addGroupContacters.
            ArrayList<Contacter> groupContacters = getContactersFromMap(1, groupId);
            if (VerifyUtil.isNullOrEmpty(groupContacters)) {
                return;
            }

            if (VerifyUtil.isNullOrEmpty(allDataSet)) {
                checkedRealData.removeAll(groupContacters);
                checkIncludeMe();
            } else {
                for (Contacter contacter : groupContacters) {
                    if (allDataSet.contains(contacter)) {
                        // 还有其它关联移除的数据
                    } else {
                        checkedRealData.remove(contacter);
                    }
                }

                checkIncludeMe();
            }
        }
    }

    private void checkIncludeMe() {
        // UserInfo is passed to exist(), which takes a Contacter, so it is checked against the
        // pre-selected IDs like any contact.
        UserInfo me = MyApplication.getInstance().getLoginUser();
        // 是否默认包含自己以及过滤，防止中间操作，误删自己
        if (me != null && SelectedDataStore.isDefaultIncludeMe() && !exist(me)) {
            // 如果还有其它关联移除的数据, 又要包括自己
            if (me != null && !checkedRealData.contains(me)) {
                checkedRealData.add(me);
            }
        }
    }

    /**
     * The discussion is appended to the UI list every time it is called. The real list and the
     * counter change only when the discussion was not already there.
     */
    public void addGroup(Discussion inputDiscussion) {
        checkedUIData.add(inputDiscussion);
        if (!checkedRealData.contains(inputDiscussion)) {
            checkedRealData.add(inputDiscussion);
            discussionNum++;
        }
    }

    /**
     * Only the first member list stored for a discussion ID is kept. Later calls do not replace
     * it, but still add to the UI list and the counter.
     */
    public void addGroupContacters(Discussion inputDiscussion, ArrayList<Contacter> groupContacters) {
        if (!checkedGroupDataMap.containsKey(inputDiscussion.ID)) {
            checkedGroupDataMap.put(inputDiscussion.ID, groupContacters);
        }

        checkedUIData.add(inputDiscussion);
        if (groupContacters != null) {
            for (Contacter contacter : groupContacters) {
                if (!checkedRealData.contains(contacter)) {
                    if (!this.exist(contacter)) {
                        checkedRealData.add(contacter);
                    }
                }
            }
        }
        discussionNum++;
    }

    /**
     * 获取高级标签下的选中的数据集
     * 
     * @param key 高级标签
     */
    public List<Object> getHighLevelTag(HighLevelTag key) {
        // Creates and stores an empty list for a tag not seen before. The returned list is live,
        // so the caller's edits change selectedTagValue directly.
        List<Object> tagData = selectedTagValue.get(key);
        if (tagData == null) {
            tagData = new ArrayList<>();
            selectedTagValue.put(key, tagData);
        }
        return tagData;
    }

    public Map<HighLevelTag, List<Object>> getSelectedTagValue() {
        return selectedTagValue;
    }

    public void setTagMembers(List<Contacter> tagMembers) {
        this.tagMembers = tagMembers;
    }

    public List<Contacter> getTagMembers() {
        return tagMembers;
    }

    public List<PhoneContacter> getPhoneContacters() {
        // Created lazily and never returned as null, although clear() sets the field back to null.
        if (phoneContacters == null) {
            phoneContacters = new ArrayList<>();
        }
        return phoneContacters;
    }

    public List<PhoneContacter> getDefaultPhoneContacters() {
        return defaultPhoneContacters;
    }

    public void setDefaultPhoneContacters(List<PhoneContacter> defaultPhoneContacters) {
        this.defaultPhoneContacters = defaultPhoneContacters;
    }

    public void clearHighLevelTag() {
        selectedTagValue.clear();
    }

    /**
     * Linear scan over the pre-selected IDs, compared by userID and not by equals(). A null array
     * means nothing was pre-selected, so the result is false.
     */
    public boolean exist(Contacter contacter) {
        if (selectedContacters != null) {
            for (int i = 0; i < selectedContacters.length; i++) {
                if (contacter.userID == selectedContacters[i]) {
                    // 在选中人员里面
                    return true;
                }
            }
        }
        return false;
    }

    public void addDeptContacters(Department dept, ArrayList<Contacter> deptContacters) {
        // Only the first member list stored for a department ID is kept; repeated calls still
        // append the department to the UI list.
        if (!checkedDeptDataMap.containsKey(dept.deptID)) {
            checkedDeptDataMap.put(dept.deptID, deptContacters);
        }

        checkedUIData.add(dept);
        if (deptContacters != null) {
            for (Contacter contacter : deptContacters) {
                if (!checkedRealData.contains(contacter)) {
                    if (!this.exist(contacter)) {
                        checkedRealData.add(contacter);
                    }
                }
            }
        }
    }

    /**
     * Returns null when the type is neither constant or the ID was never cached, and callers test
     * for this with isNullOrEmpty.
     */
    public ArrayList<Contacter> getContactersFromMap(int mapType, int id) {
        ArrayList<Contacter> result = null;
        if (mapType == TYPE_GROUP_MAP) {
            result = checkedGroupDataMap.get(id);
        } else if (mapType == TYPE_DEPT_MAP) {
            result = checkedDeptDataMap.get(id);
        }
        return result;
    }

    /**
     * Contacters and ExternalContacts are added as they are, and discussions and departments are
     * expanded through the cached member maps. Membership tests then rely on the equals and
     * hashCode of those classes.
     */
    public HashSet<Object> initAllDataSet() {
        HashSet<Object> allDataHashSet = new HashSet<Object>();
        for (int i = 0, l = checkedUIData.size(); i < l; i++) {
            Object obj = checkedUIData.get(i);
            if (obj instanceof Contacter) {
                allDataHashSet.add((Contacter) obj);
            } else if (obj instanceof Discussion) {
                int groupId = ((Discussion) obj).ID;
                ArrayList<Contacter> groupContacters = getContactersFromMap(1, groupId);
                if (!VerifyUtil.isNullOrEmpty(groupContacters)) {
                    allDataHashSet.addAll(groupContacters);
                }
            } else if (obj instanceof Department) {
                ArrayList<Contacter> deptContacters = getContactersFromMap(2, ((Department) obj).deptID);
                if (!VerifyUtil.isNullOrEmpty(deptContacters)) {
                    allDataHashSet.addAll(deptContacters);
                }
            } else if (obj instanceof ExternalContact) {
                allDataHashSet.add(obj);
            }
        }

        return allDataHashSet;
    }

    /**
     * 清除所有点击CB的临时数据
     */
    public void clear() {
        if (checkedUIData != null) {
            checkedUIData.clear();
        }
        if (checkedRealData != null) {
            checkedRealData.clear();
        }
        if (checkedGroupDataMap != null) {
            checkedGroupDataMap.clear();
        }
        if (checkedDeptDataMap != null) {
            checkedDeptDataMap.clear();
        }
        discussionNum = 0;
        // Also resets the static flag, so it has to be set again for the next selection.
        SelectedDataStore.setDefaultIncludeMe(false);
        selectedContacters = null;
        out = null;
        clearHighLevelTag();
        setTagMembers(null);
        setTagJsonParam(null);
        phoneContacters = null;
        setDefaultPhoneContacters(null);
    }

    public int getGroupCount() {
        return discussionNum;
    }

    public boolean hasGroup() {
        return getGroupCount() > 0;
    }

    public static boolean isDefaultIncludeMe() {
        return defaultIncludeMe;
    }

    public static void setDefaultIncludeMe(boolean defaultIncludeMe) {
        SelectedDataStore.defaultIncludeMe = defaultIncludeMe;
    }

    public int[] getSelectedContacters() {
        return selectedContacters;
    }

    public void setSelectedContacters(int[] selectedContacters) {
        this.selectedContacters = selectedContacters;
    }

    public List<ExternalContact> getOut() {
        return out;
    }

    public void setOut(List<ExternalContact> out) {
        this.out = out;
    }

    public static int getOldSelectedContacterCount(int[] selectedContacters) {
        return getOldSelectedContacterCount(selectedContacters, true);
    }

    /**
     * Pre-selected IDs already include the logged-in user, so the user counts as one extra only
     * when the array is null. For example, a null array with the flag on and 2 default phone
     * contacts gives 1 + 2 = 3, while an array of 5 gives 5 + 2 = 7.
     */
    public static int getOldSelectedContacterCount(int[] selectedContacters, boolean isFilterMe) {
        int prevSelectedContacter = 0;
        if (selectedContacters != null) {
            prevSelectedContacter = selectedContacters.length;
        } else if (isFilterMe && SelectedDataStore.getIntance().isDefaultIncludeMe()) {
            prevSelectedContacter += 1;
        }
        List<PhoneContacter> defaultPhoneContacters = SelectedDataStore.getIntance().getDefaultPhoneContacters();
        if (defaultPhoneContacters != null) {
            prevSelectedContacter += defaultPhoneContacters.size();
        }
        return prevSelectedContacter;
    }

    public static int getSelectedContacterCount(int[] selectedContacters) {
        return getSelectedContacterCount(SelectedDataStore.getIntance().getCheckedRealData(), selectedContacters);
    }

    /**
     * Sums dataList, pre-selected IDs, tag members and phone contacts, then subtracts tag members
     * already counted. For example, 3 data items, 2 pre-selected IDs and 2 tag members, one of
     * them in checkedRealData, give 3 + 2 + 2 - 1 = 6.
     */
    public static int getSelectedContacterCount(List<Object> dataList, int[] selectedContacters) {
        int selectedCount = dataList.size();
        if (selectedContacters != null) {
            selectedCount += selectedContacters.length;
        }
        List<Contacter> tagMembers = SelectedDataStore.getIntance().getTagMembers();
        if (tagMembers != null && !tagMembers.isEmpty()) {
            selectedCount += tagMembers.size();

            Iterator<Contacter> itContacter = tagMembers.iterator();
            // Overlap is always tested against checkedRealData, even when a different dataList was
            // passed in.
            List<Object> selectDatas = SelectedDataStore.getIntance().getCheckedRealData();
            while (itContacter.hasNext()) {
                Contacter user = itContacter.next();
                if (selectDatas.contains(user)) {
                    // 有重复
                    selectedCount--;
                }
                // A tag member found both in checkedRealData and in the pre-selected IDs is
                // subtracted once for each.
                if (selectedContacters != null) {
                    for (int userid: selectedContacters) {
                        if (userid == user.userID) {
                            // 有重复
                            selectedCount--;
                            // Stops after the first matching ID, so a tag member is subtracted at
                            // most once for the pre-selected IDs.
                            break;
                        }
                    }
                }
            }
        }

        List<PhoneContacter> phoneContacters = SelectedDataStore.getIntance().getPhoneContacters();
        if (phoneContacters != null) {
            selectedCount += phoneContacters.size();
        }

        List<PhoneContacter> defaultPhoneContacters = SelectedDataStore.getIntance().getDefaultPhoneContacters();
        if (defaultPhoneContacters != null) {
            selectedCount += defaultPhoneContacters.size();
        }

        return selectedCount;
    }

    public String getTagJsonParam() {
       // A null field falls back to the static tag parameters held by HighLevelActivity.
       if (tagJsonParam != null) {
           return tagJsonParam;
       } else {
           return HighLevelActivity.getTagParams();
       }
    }

    public void setTagJsonParam(String tagJsonParam) {
       this.tagJsonParam = tagJsonParam;
    }

    public List<Contacter> getDefaultTagMembers() {
       return defaultTagMembers;
    }

    public void setDefaultTagMembers(List<Contacter> defaultTagMembers) {
       this.defaultTagMembers = defaultTagMembers;
    }

}
