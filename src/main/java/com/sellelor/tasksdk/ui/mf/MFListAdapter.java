/*
 * Backs a two-level expandable list of local items: top-level rows are folders, manifests with no
 * folder, and smart manifests, while a parent's manifests are shown as its children. The top-level
 * list is kept in comparator order when it is replaced and on some inserts, and rows are addressed
 * by int pairs {group, child} where a negative child means the group row itself. Count maps given
 * to setNumMapData feed each row's total and expired numbers by local ID. The base adapter's drag
 * hooks decide what may be sorted, combined or dropped into a folder, and move does a
 * remove-then-add with rollback. setDragPosition marks the row being dragged so binding hides it.
 */
package com.sellelor.tasksdk.ui.mf;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.ILocal;
import com.sellelor.tasksdk.core.entity.IParent;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.SmartManifest;
import com.yydcdut.sdlv.expand.DragExpandableListAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Items are typed as ILocal; folders and other IParent items hold their own children, so only
 * top-level rows live in this adapter's list.
 */
public class MFListAdapter extends DragExpandableListAdapter<ILocal> {
    private static final String TAG = "MFListAdapter";
    /**
     * View-type ids for group rows; getGroupTypeCount must stay equal to the number of distinct
     * values here (0 to 2).
     */
    private static final int GROUP_TYPE_MANIFEST = 0;
    private static final int GROUP_TYPE_FOLDER = 1;
    private static final int GROUP_TYPE_SMART_MF = 2;
    private Context context;

    /**
     * Top-level rows only. Child manifests are reached through their parent's IParent methods,
     * never through this list.
     */
    private List<ILocal> dataList;
    private MFListComparator comparator;
    /**
     * Position {group, child} of the row being dragged. Null or a length below 2 means no row is
     * being dragged.
     */
    private int[] dragPosition;

    /**
     * One listener is shared by all group menu buttons, so it finds the row from the position tag
     * that getGroupView rewrites on every bind.
     */
    private View.OnClickListener menuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object posObj = v.getTag(posTagId);
            if (posObj == null) {
                LogUtil.e(TAG, "menuBtnClick->invalid tag null");
                return;
            }
            int groupPos = (Integer) posObj;

            if (null != menuBtnClickListener) {
                menuBtnClickListener.onGroupMenuBtnClick(v, groupPos);
            }
        }
    };
    /**
     * Gate for isSupportDragSort and isSupportDragInto. It starts false, so dragging stays off
     * until setSupportDrag(true) is called.
     */
    private boolean isSupportDrag;
    private OnMenuBtnClickListener menuBtnClickListener;
    /**
     * Shared by all rows: hideItem stores a color here and showItem writes it back, so the last
     * hidden view decides it.
     */
    private int itemBgColor;
    private int posTagId;
    private int posChildTagId;
    private int dragItemBgColor;

    private Map<String, Integer> mfNumMap;  // 清单的通知数量表
    private Map<String, Integer> mfExpireNumMap; // 清单的过期通知数量表


    public MFListAdapter(Context context) {
        super();
        this.context = context;
        dataList = new ArrayList<>(0);
        comparator = new MFListComparator();
        posTagId = R.id.ts_item_position_tag;
        posChildTagId = R.id.ts_item_child_position_tag;

        dragItemBgColor = context.getResources().getColor(R.color.base_item_drag_bg_color);
    }


    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false, because sorting and
        // drag moves shift items between positions.
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return dataList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Out-of-range positions give null instead of throwing. getChildrenCount, getChild and the
        // drag checks rely on this and treat such rows as having no item.
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            LogUtil.w(TAG, "get group failed, invalid position:%d", groupPosition);
            return null;
        }
        return dataList.get(groupPosition);
    }

    /**
     * Removes a top-level row without notifying the list; move relies on this because its
     * following add does the notify.
     */
    public Object remove(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            LogUtil.w(TAG, "remove group failed, invalid position:%d", groupPosition);
            return null;
        }
        return dataList.remove(groupPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Manifests and smart manifests that are not IParent, and invalid positions, report zero
        // children.
        Object obj = getGroup(groupPosition);
        if (obj instanceof IParent) {
            return ((IParent) obj).getChildCount();
        }
        return 0;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object obj = getGroup(groupPosition);
        if (obj instanceof IParent) {
            return ((IParent) obj).getChild(childPosition);
        }
        LogUtil.w(TAG, "get child failed, unexpected group item:%s", obj);
        return null;
    }

    public void setSupportDrag(boolean supportDrag) {
        isSupportDrag = supportDrag;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        MFViewHolder holder;
        View groupItem = null;
        if (convertView == null) {
            holder = new MFViewHolder();
            groupItem = holder.createItemView(context);
        } else {
            // A recycled view's tag is read back as its holder, so group and child views must
            // never be swapped between these two methods.
            holder = (MFViewHolder) convertView.getTag();
            groupItem = convertView;
        }

        Object item = getGroup(groupPosition);
        int totalNum = getTotalNum(item);
        int expireNum = getExpireNum(item);
        holder.setItemValue(item, totalNum, expireNum);
        // The position tag is rewritten on every bind because a recycled view may have shown
        // another row before.
        holder.menuBtn.setTag(posTagId, groupPosition);
        holder.menuBtn.setOnClickListener(menuListener);

        // A child of -1 matches only when the dragged row is this group row itself, not one of its
        // children.
        if (isDragPosition(groupPosition, -1)) {
            hideItem(groupItem);
        } else {
            showItem(groupItem);
        }

        // Only expanded parent rows get the split background, the hide icon and a visible menu
        // button. Collapsed rows and non-parent rows hide the menu, so the menu can be reached
        // only on an expanded parent.
        if (isExpanded && item instanceof IParent) {
            groupItem.setBackgroundColor(context.getResources().getColor(R.color.ts_common_split_color));
            holder.showBtn.setImageResource(R.mipmap.ts_common_hide_btn);
            if (item instanceof Folder) {
                holder.menuBtn.setVisibility(View.VISIBLE);
            } else {
                holder.menuBtn.setVisibility(View.VISIBLE);
            }
        } else {
            holder.showBtn.setImageResource(R.mipmap.ts_common_show_btn);
            holder.menuBtn.setVisibility(View.GONE);
            groupItem.setBackgroundColor(context.getResources().getColor(R.color.ts_common_bg_color));
        }
        return groupItem;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        MFViewHolder holder;
        if (convertView == null) {
            // The child holder is stored in an MFViewHolder variable, so MFChildHolder must extend
            // it for the shared setItemValue call.
            holder = new MFChildHolder();
            convertView = holder.createItemView(context);

        } else {
            holder = (MFViewHolder) convertView.getTag();
        }

        Object item = getChild(groupPosition, childPosition);
        // An unresolved child returns the view unbound, so a recycled view keeps whatever it
        // showed before.
        if (item == null) {
            LogUtil.e(TAG, "getChildView->invalid item null at gPos = %d, childPos = %d", groupPosition, childPosition);
            return convertView;
        }

        int totalNum = getTotalNum(item);
        int expireNum = getExpireNum(item);
        holder.setItemValue(item, totalNum, expireNum);
        if (isDragPosition(groupPosition, childPosition)) {
            hideItem(convertView);
        } else {
            showItem(convertView);
        }
        convertView.setBackgroundColor(context.getResources().getColor(R.color.ts_mf_item_expand_bg)); // 被展开的父清单背景有灰色区域，所以子清单背景也要置为灰色

        return convertView;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Unlike getGroup, this indexes the list directly, so an invalid position throws here.
        // Folder is tested first, and unknown types fall back to the manifest type.
        Object item = dataList.get(groupPosition);
        if (item instanceof Folder) {
            return GROUP_TYPE_FOLDER;
        } else if (item instanceof Manifest) {
            return GROUP_TYPE_MANIFEST;
        } else if (item instanceof SmartManifest) {
            return GROUP_TYPE_SMART_MF;
        }
        return GROUP_TYPE_MANIFEST;
    }

    @Override
    public int getGroupTypeCount() {
        return 3;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getChildTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return dataList.isEmpty();
    }

    @Override
    public void setDataSet(Collection<? extends ILocal> list) {
        // A null list leaves the current rows as they are. An empty list clears them all.
        if (null == list) {
            LogUtil.e(TAG, "setDataSet->Invalid dataSet null");
            return;
        }

        dataList.clear();
        dataList.addAll(list);
        // Only this full replacement and some of the insert paths sort the list. addAll and
        // root-manifest adds keep insertion order until notifyDataSetChanged(true) is called.
        Collections.sort(dataList, comparator);
        LogUtil.i(TAG, "setDataSet->size: %d", list.size());
        notifyDataSetChanged();
    }

    public int[] getPosition(ILocal item) {
        // Only top-level positions are reported: a manifest that has a folderUid gets null even if
        // it sits inside a loaded folder.
        if (item instanceof Manifest) {
            Manifest mf = (Manifest) item;
            if (!TextUtils.isEmpty(mf.folderUid)) {
                return null;
            }
        }

        int indexGroup = dataList.indexOf(item);
        if (indexGroup >= 0) {
            return new int[]{indexGroup, -1}; // 第二位-1表示是组条目
        }
        return null;
    }

    /**
     * Upsert by equals. A match is replaced in place and keeps its index, otherwise the item is
     * appended. There is no sort and no notify here, so callers do both.
     */
    private void addGroupItem(ILocal item) {
        int index = dataList.indexOf(item);
        if (index >= 0) {
            dataList.set(index, item);
        } else {
            dataList.add(item);
        }
    }

    public void setNumMapData(Map<String, Integer> totalNum, Map<String, Integer> expireNum) {
        // Both maps must be present. If either is null, neither map is changed and no refresh
        // happens.
        if (totalNum == null || expireNum == null) {
            LogUtil.w(TAG, "invalid param of numMap or expireNumMap null");
            return;
        }
        // The maps are kept by reference, so later changes to them show up on the next rebind.
        this.mfNumMap = totalNum;
        this.mfExpireNumMap = expireNum;
        notifyDataSetChanged();
        LogUtil.i(TAG, "num stat, totalNum.size %d, expireNum.size: %d", totalNum.size(), expireNum.size());
    }

    @Override
    public void addAll(Collection<? extends ILocal> list) {
        if (list == null || list.isEmpty()) {
            LogUtil.w(TAG, "addAll->Invalid param of dataSet empty");
            return;
        }

        // Appends as given, with no sort and no duplicate check, unlike setDataSet and add.
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    public void add(ILocal item) {
        if (item == null) {
            LogUtil.w(TAG, "add->invalid parram obj null");
            return;
        }

        // Every item that is neither a SmartManifest nor a Folder is handled as a Manifest. Its
        // folderUid decides whether it becomes a top-level row or goes into a parent.
        if (item instanceof SmartManifest || item instanceof Folder) {
            addGroupItem(item);
            Collections.sort(dataList, comparator);
            notifyDataSetChanged();

        } else {
            Manifest mf = (Manifest) item;
            if (TextUtils.isEmpty(mf.folderUid)) {
                // A root manifest is upserted but not sorted, so a new one shows at the end until
                // the next sorting call.
                addGroupItem(item);
                notifyDataSetChanged();
            } else { // 插入parent
                ILocal parentItem = getGroupItemById(mf.folderUid);
                // If the parent named by folderUid is not loaded, or is not an IParent, the
                // manifest is dropped with only a warning.
                if (!(parentItem instanceof IParent)) {
                    LogUtil.w(TAG, "unexpected groupItem type: %s", parentItem);
                    return;
                }

                ((IParent) parentItem).insert(mf);

                notifyDataSetChanged();
            }
        }
    }

    /**
     * Searches top-level rows only, comparing uid with each item's local ID. The first match in
     * list order wins.
     */
    public ILocal getGroupItemById(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }

        int groupCount = getGroupCount();
        if (groupCount <= 0) {
            return null;
        }

        for (ILocal iLocal : dataList) {
            if (uid.equals(iLocal.getLocalID())) {
                return iLocal;
            }
        }
        return null;
    }

    /**
     * A null or empty groupId already gives null through getGroupItemById; selfId is handed to the
     * parent's getChildById unchecked.
     */
    public ILocal getChildItemById(String groupId, String selfId) {

        int groupCount = getGroupCount();
        if (groupCount <= 0) {
            return null;
        }

        ILocal groupItem = getGroupItemById(groupId);
        if (groupItem == null) {
            return null;
        }

        if (!(groupItem instanceof IParent)) {
            return null;
        }

        return (ILocal) ((IParent) groupItem).getChildById(selfId);
    }

    /**
     * Looks the uid up among groups and children. Manifests go through remove(Manifest), which
     * finds their place from folderUid. Other items are taken from the top-level list, and a
     * deleted folder's children are moved back to the root.
     */
    public ILocal remove(String uid) {
        if (TextUtils.isEmpty(uid)) {
            LogUtil.e(TAG, "invalid param of uid empty");
            return null;
        }
        int groupCount = getGroupCount();
        if (groupCount <= 0) {
            return null;
        }

        ILocal item = getItemById(uid);
        if (item instanceof Manifest) {
            Manifest mf = (Manifest) item;
            return !remove(mf) ? null : mf;

        } else if (dataList.remove(item)) {
            if (item instanceof Folder) {
                onFolderDelete((Folder) item);

            }
            notifyDataSetChanged();
            return item;
        }
        return null;
    }

    /**
     * The children lose their folderUid so they count as root manifests afterwards. The folder's
     * own child list is left as it is.
     */
    private void onFolderDelete(Folder item) {
        List<Manifest> childMFList = item.getChildList();
        if (TxtUtil.isEmpty(childMFList)) {
            return;
        }
        for (Manifest mf : childMFList) {
            mf.folderUid = null;
        }

        dataList.addAll(childMFList); // 放回清单列表进行排序显示
        Collections.sort(dataList, comparator);
    }

    /**
     * Where the item is removed from depends only on folderUid: empty means the top-level list,
     * otherwise the parent found by that uid. Removal matches by equals.
     */
    public boolean remove(Manifest mf) {
        if (mf == null) {
            return false;
        }

        if (TextUtils.isEmpty(mf.folderUid)) {
            if (dataList.remove(mf)) {
                notifyDataSetChanged();
                return true;
            } else {
                return false;
            }
        }

        IParent parentItem = (IParent) getGroupItemById(mf.folderUid);
        if (parentItem == null) {
            LogUtil.e(TAG, "not found parent by folderUid: %s", mf.folderUid);
            return false;
        }

        if (parentItem.remove(mf)) {
            notifyDataSetChanged();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Goes through the rows in list order, testing each group and then its children before the
     * next group, so a group id wins over a later child with the same id.
     */
    public ILocal getItemById(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        int groupCount = getGroupCount();
        if (groupCount <= 0) {
            return null;
        }

        for (ILocal iLocal : dataList) {
            if (uid.equals(iLocal.getLocalID())) {
                return iLocal;
            }
            if (iLocal instanceof IParent) {
                ILocal child = (ILocal) ((IParent) iLocal).getChildById(uid);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Pass true after changing order fields in place, so the list is sorted again before the views
     * are rebound.
     */
    public void notifyDataSetChanged(boolean needSort) {
        if (needSort) {
            Collections.sort(dataList, comparator);
        }
        super.notifyDataSetChanged();
    }

    public void moveItem(String moveItemUid, String targetFolderId) {
        ILocal moveItem = getItemById(moveItemUid);
        if (moveItem == null) {
            LogUtil.e(TAG, "not found item by childUid = %s", moveItemUid);
            return;
        }

        // Only manifests can move between folders; folders and smart manifests are refused.
        if (!(moveItem instanceof Manifest)) {
            LogUtil.e(TAG, "invalid child item type %s, can't move", moveItem);
            return;
        }

        Manifest item = (Manifest) moveItem;
        String sourceParentUid = item.folderUid;
        // String.valueOf turns a null target into "null". A root manifest with a null target
        // therefore still goes through remove and re-add, which puts it at the end of the root
        // list.
        if (String.valueOf(targetFolderId).equals(sourceParentUid)) {
            LogUtil.w(TAG, "source parentUid[%s] same to targetUid: %s", sourceParentUid, targetFolderId);
            return;
        }

        remove(item);

        // The target is looked up after the removal, so a parent that was just left can still be
        // found by its id.
        ILocal targetParent = getGroupItemById(targetFolderId);
        if (!(targetParent instanceof IParent)) {
            item.folderUid = null;
            LogUtil.w(TAG, "not found parent item by %s, will add [%s] to root list", targetFolderId, moveItemUid);
        } else {
            item.folderUid = targetFolderId;
        }
        // add sends the item by the folderUid set just above: into the target parent, or to the
        // root list when there is no valid target.
        add(item);
    }

    public OnMenuBtnClickListener getMenuBtnClickListener() {
        return menuBtnClickListener;
    }

    public void setMenuBtnClickListener(OnMenuBtnClickListener menuBtnClickListener) {
        this.menuBtnClickListener = menuBtnClickListener;
    }

    /**
     * Gives 0 when no map is set, when the item is not an ILocal (null included), or when its
     * local ID has no entry. getExpireNum follows the same rules on the expired map.
     */
    private int getTotalNum(Object item) {
        if (mfNumMap == null) {
            return 0;
        }

        int totalNum = 0;
        if (item instanceof ILocal) {
            ILocal mf = (ILocal) item;
            Integer num = mfNumMap.get(mf.getLocalID());
            totalNum = null != num ? num: 0;
        }
        return totalNum;
    }

    private int getExpireNum(Object item) {
        if (mfExpireNumMap == null) {
            return 0;
        }

        int expireNum = 0;
        if (item instanceof ILocal) {
            ILocal mf = (ILocal) item;
            Integer num = mfExpireNumMap.get(mf.getLocalID());
            expireNum = null != num ? num : 0;
        }
        return expireNum;
    }

    @Override
    public boolean isSupportCombine(int[] start, int[] end) {
        if (end[1] >= 0) { // 目标为子条目时不支持合并
            return false;
        }

        // Assumes both arrays hold at least two entries, since both indexes are read without a
        // length check.
        Object endItem = getGroup(end[0]);

        Object startItem;
        if (start[1] >= 0) {
            startItem = getChild(start[0], start[1]);
        } else {
            startItem = getGroup(start[0]);
        }

        // A folder can take a combine only while it is empty, and only from a manifest. A manifest
        // target also takes only a manifest, and every other pairing is refused.
        if (endItem instanceof Folder && ((Folder) endItem).isChildEmpty()) {
            return startItem instanceof Manifest;

        } else if (endItem instanceof Manifest) {
            return startItem instanceof Manifest;
        }

        return false;
    }

    @Override
    public boolean isSupportDragSort(int[] param) {
        if (!isSupportDrag) {
            return false;
        }

        // A one-element array passes this check but get then returns null for it, so it still ends
        // up as false.
        if (null == param || param.length <= 0) {
            LogUtil.w(TAG, "invalid param of position: %s", StrUtil.parseIntArrayToStr(param));
            return false;
        }

        ILocal item = get(param);
        // System-default manifests and smart manifests are never sortable, and neither are inbox
        // or calendar folders. Anything that is not a known type is refused.
        if (item instanceof SmartManifest) {
            return !((SmartManifest) item).isSystemDefault;
        } else if (item instanceof Manifest) {
            return !((Manifest) item).isSystemDefault;
        } else if (item instanceof Folder) {
            Folder foler = (Folder) item;
            return !(foler.folderType == Constants.FOLDER_TYPE_INBOX || foler.folderType == Constants.FOLDER_TYPE_CALENDAR);
        }
        return false;
    }

    @Override
    public boolean isSupportDragInto(int[] start, int[] end) {
        if (!isSupportDrag) {
            return false;
        }

        if (null == end || end.length <= 0 || null == start || start.length <= 0) {
            LogUtil.w(TAG, "invalid param of from: %s, to: %s", StrUtil.parseIntArrayToStr(start), StrUtil.parseIntArrayToStr(end));
            return false;
        }

        // Targets that are not folders, and folders other than inbox and calendar, accept any
        // start. Only those two folder types add rules.
        Object endItem = getGroup(end[0]);
        if (endItem instanceof Folder) {
            Folder endFolder = (Folder) endItem;
            // The inbox accepts only a manifest whose start group is an inbox folder, so it is
            // used just for reordering inside the inbox. A root manifest's group is the manifest
            // itself, so it is refused.
            if (endFolder.folderType == Constants.FOLDER_TYPE_INBOX) {
                Object startItem = get(start);
                if (startItem instanceof Manifest) {
                    Object parentItem = getGroup(start[0]);
                    if (parentItem instanceof Folder) {
                        return ((Folder) parentItem).folderType == Constants.FOLDER_TYPE_INBOX;
                    }
                }
                return false;
            }

            // The calendar folder accepts manifests already in a calendar folder. A manifest
            // coming from another folder, or one dragged as a root row (whose group is itself), is
            // accepted only if its mfType is the calendar type.
            if (endFolder.folderType == Constants.FOLDER_TYPE_CALENDAR) {
                Object startItem = get(start);
                if (startItem instanceof Manifest) {
                    Object parentItem = getGroup(start[0]);
                    if (parentItem instanceof Folder) {
                        if (((Folder) parentItem).folderType == Constants.FOLDER_TYPE_CALENDAR) {
                            return true;
                        }

                        Object startParentItem = startItem;
                        if (startParentItem instanceof Manifest) {
                            return ((Manifest) startParentItem).mfType == Constants.MF_TYPE_CALENDAR;

                        } else {
                            LogUtil.w(TAG, "from obj not manifest, %d,%d, %s", start[0], start[1], startParentItem.toString());
                        }
                    } else if (parentItem instanceof Manifest) {
                        return ((Manifest) parentItem).mfType == Constants.MF_TYPE_CALENDAR;

                    } else {
                        LogUtil.w(TAG, "from obj not manifest, %d,%d, %s", start[0], start[1], parentItem.toString());
                    }
                }
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean move(int[] start, int[] end) {
        LogUtil.d(TAG, "move from: %s, to: %s", StrUtil.parseIntArrayToStr(start), StrUtil.parseIntArrayToStr(end));
        // The end position is read against the list as it stands after the removal. For example,
        // start {2,-1} and end {0,-1} take group 2 out and then insert it at index 0.
        ILocal fromItem = remove(start);
        boolean added = add(end, fromItem);
        if (!added) { // 添加失败, 则回退
            // If the start row could not be resolved, fromItem is null, both adds refuse it, and
            // false is returned.
            added = add(start, fromItem);
        }
        return added;
    }

    /**
     * Assumes at least two entries. Children are removed only from Folder parents, and nothing is
     * notified here.
     */
    private ILocal remove(int[] param) {
        int gPos = param[0];
        int cPos = param[1];
        if (cPos < 0) {
            return (ILocal) remove(gPos);
        } else {
            Object parentItem = getGroup(gPos);
            if (!(parentItem instanceof Folder)) {
                return null;
            }
            return ((Folder) parentItem).remove(cPos);
        }
    }

    @Override
    public boolean isSupportExpand(int[] start, int[] end) {
        // The end must be a folder group row: a child end resolves to a folder's child instead of
        // a Folder, so it gives false.
        ILocal mfFrom = get(start);
        ILocal parentTo = get(end);
        if (!(mfFrom instanceof Manifest)) {
            return false;
        }
        if (!(parentTo instanceof Folder)) {
            return false;
        }

        return true;
    }

    /**
     * Averages the orderNum of the rows before and after param. A missing neighbour counts as 0,
     * e.g. neighbours 1000 and 3000 give 2000, and a first row before 3000 gives 1500.
     */
    public long calculateOrderNum(int[] param) {
        if (param == null || param.length < 2) {
            return 0;
        }
        long orderA;
        long orderB;
        if (param[1] < 0) {
            Object itemA = getGroup(param[0] - 1);
            Object itemB = getGroup(param[0] + 1);
            orderA = getOrderNum(itemA);
            orderB = getOrderNum(itemB);
        } else {
            Object itemA = getChild(param[0], param[1] - 1);
            Object itemB = getChild(param[0], param[1] + 1);
            orderA = getOrderNum(itemA);
            orderB = getOrderNum(itemB);
        }

        // Worked cases for the cap constant: both neighbours at or above it give the cap; only the
        // earlier one gives the current time; only the later one with orderA 5000 gives 5000 +
        // 100000 = 105000.
        if (orderA >= 32503651199000L && orderB >= 32503651199000L) { // 时间戳达数字上限均返回上限值
            return 32503651199000L;
        } else if (orderA >= 32503651199000L) { // 对比值中一个时间戳已达上限，返回当前时间戳
            return DateUtil.getCurrentTimeMillis();
        } else if (orderB >= 32503651199000L) {
            return orderA + 100 * 1000;
        } else {
            return (orderA + orderB) / 2;
        }
    }

    /**
     * Null and unknown types count as 0, which calculateOrderNum relies on at both ends of the
     * list.
     */
    private long getOrderNum(Object obj) {
        if (obj == null) {
            return 0L;
        }
        if (obj instanceof Folder) {
            return ((Folder) obj).orderNum;
        } else if (obj instanceof Manifest) {
            return ((Manifest) obj).orderNum;

        } else if (obj instanceof SmartManifest) {
            return ((SmartManifest) obj).orderNum;
        }
        return 0L;
    }

    public ILocal get(int[] param) {
        if (null == param || param.length < 2) {
            LogUtil.w(TAG, "invalid param of position: %s", StrUtil.parseIntArrayToStr(param));
            return null;
        }

        int groupPos = param[0];
        int childPos = param[1];
        if (childPos < 0) {
            return (ILocal) getGroup(groupPos);
        } else {
            // Children are read only from Folder parents, unlike getChild, which accepts any
            // IParent.
            Object parentItem = getGroup(groupPos);
            if (!(parentItem instanceof Folder)) {
                return null;
            }
            return ((Folder) parentItem).getChild(childPos);
        }
    }

    private boolean add(int[] param, ILocal item) {
        if (null == param || param.length < 2 || item == null) {
            LogUtil.w(TAG, "invalid param of position: %s, item: %s", StrUtil.parseIntArrayToStr(param), item);
            return false;
        }

        int groupPos = param[0];
        int childPos = param[1];
        // A manifest with a child index is inserted into the folder at that index. Anything else
        // becomes a group row at groupPos, and for non-manifests the child index is ignored.
        if (item instanceof Manifest && childPos >= 0) {
            Object parentItem = getGroup(groupPos); // 添加清单条目时，groupPos为父条目的位置
            if (parentItem == null || !(parentItem instanceof Folder)) {
                LogUtil.w(TAG, "invalid param of groupItem");
                return false;
            }
            ((Folder) parentItem).insert((Manifest) item, childPos);

        } else {
            // groupPos may equal the group count, which appends the item. For example, with 3
            // groups a groupPos of 3 is accepted.
            if (groupPos < 0 || groupPos > getGroupCount()) {
                LogUtil.w(TAG, "invalid param of position: %s, item: %s", StrUtil.parseIntArrayToStr(param), item);
                return false;
            }
            dataList.add(groupPos, item);
        }

        // The folder insert's outcome is not checked, so once the folder is found this path always
        // reports true.
        notifyDataSetChanged();
        return true;
    }

    /**
     * Example: with dragPosition {1,2}, (1,2) matches and (1,-1) does not; with {1,-1}, (1,-1)
     * matches and (1,0) does not.
     */
    public boolean isDragPosition(int groupPos, int childPos) {
        if (dragPosition == null || dragPosition.length < 2) {
            return false;
        }

        if (groupPos != dragPosition[0]) { // 首先gPos不一样，一定不是同一条目
            return false;
        }
        if (dragPosition[1] >= 0) { // 条目为子孩子时，仅当childPos一致才是同一条目
            return dragPosition[1] == childPos;
        }
        // 比较的一定是父条目情况
        return childPos < 0;
    }

    public int[] getDragPosition() {
        return dragPosition;
    }

    public void setDragPosition(int[] dragPosition) {
        this.dragPosition = dragPosition;
    }

    public void hideItem(View view) {
        // INVISIBLE keeps the row's space, so the list layout does not shift while its content is
        // being dragged.
        view.setVisibility(View.INVISIBLE);

        view.setDrawingCacheEnabled(true);
        itemBgColor = view.getDrawingCacheBackgroundColor();
    }

    public void showItem(View convertView) {
        // Views that are already visible are left alone, so the stored color is applied only to
        // rows that were hidden before.
        if (convertView.getVisibility() == View.VISIBLE) {
            return;
        }

        convertView.setVisibility(View.VISIBLE);
        // In getGroupView and getChildView this background is replaced right away by the row's own
        // background color.
        convertView.setBackgroundColor(itemBgColor);
    }

    /**
     * Called from the shared menu listener with the clicked button and the group position read
     * from its tag.
     */
    public interface OnMenuBtnClickListener {
        void onGroupMenuBtnClick(View view, int position);
    }

}
