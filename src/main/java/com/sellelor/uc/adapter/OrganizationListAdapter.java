/*
 * Feeds an organization list view whose rows are departments, staff contacts or video rooms, with
 * the row type chosen from each object's runtime class. setData copies the caller's list into
 * orgList. getView then reuses or inflates a layout for the row's type and fills it from the
 * object at that position. In select mode, check marks come from one of three sources: the
 * all-checked flag, the shared SelectedDataStore, or the default user IDs. Taps on a selectable
 * department row go to the listener with the row position. Staff presence icons are read from the
 * userStatus map, which callers fill through getUserStatus.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.select.SelectFromWhere;
import com.sellelor.uc.activity.select.SelectedDataStore;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.state.UserStatusManager;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.conf.VideoRoom;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Department;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.PresenceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The list view gets rows only through getCount, getItem and getView overridden here, so
 * ArrayAdapter's own item storage stays empty and unused.
 */
public class OrganizationListAdapter extends ArrayAdapter<Object> {
    private final String TAG = "OrganizationListAdapter";
    private Context mContext;
    private List<Object> orgList;
    private LayoutInflater inflater;
    private boolean isSelectMode;
    /**
     * User IDs drawn as checked by default in select mode. It may be null, which isDefaultChecked
     * treats as an empty set.
     */
    public int[] selectDefault;

    /**
     * When true, every checkbox in select mode is drawn checked with the default-checked drawable,
     * and the selected store is not consulted.
     */
    private boolean isAllCheckDefault;
    private onItemViewClickListener listener;

    /**
     * Returned by getItemViewType. The list view uses these as indexes into its recycled-view
     * pools, so they must stay between 0 and MAX_TYPE_COUNT - 1.
     */
    private final static int TAG_DEPT = 0;
    private final static int TAG_STAFF = 1;
    private final static int TAG_VIDEO_ROOM = 2;
    private final static int MAX_TYPE_COUNT = 3;
    /**
     * Its scope decides whether departments get a checkbox. getView dereferences it whenever
     * isSelectMode is true, so it must be non-null then.
     */
    public SelectFromWhere selectFromWhere;

    private boolean isSingleSelectMode;
    /**
     * A value above 0 stops the logged-in user from being checked by default; see
     * isDefaultChecked.
     */
    private int shareUserId;
    /**
     * Cleared in the constructor only when the logged-in user's config says app moments can't be
     * used.
     */
    private boolean canShowConcern = true;

    /**
     * res reaches ArrayAdapter only. Rows are inflated from fixed layouts in getView and read from
     * orgList.
     */
    public OrganizationListAdapter(Context context, int res, boolean isSelect, int[] selectDefault, int shareUserId, boolean isAllCheckDefault, SelectFromWhere selectFromWhere) {
        super(context, res);
        mContext = context;
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.isSelectMode = isSelect;
        this.selectDefault = selectDefault;
        this.shareUserId = shareUserId;
        this.isAllCheckDefault = isAllCheckDefault;
        this.selectFromWhere = selectFromWhere;

        // A missing login user or config leaves canShowConcern at true.
        UserInfo user = MyApplication.getInstance().getLoginUser();
        if(user != null && user.config != null && !user.config.canUseAppMoments()){
            canShowConcern = false;
        }
    }

    @Override
    public int getCount() {
        // orgList stays null until setData or getData first runs, so the list shows no rows before
        // then.
        return orgList != null ? orgList.size() : 0;
    }

    public void setSingleSelectMode(boolean isSingleSelectMode) {
        this.isSingleSelectMode = isSingleSelectMode;
    }

    public void setData(List<Object> list) {
        if (orgList == null) {
            orgList = new ArrayList<Object>();
        }
        // The copy keeps later edits to the caller's list out of the rows until setData runs
        // again. A null list clears the rows.
        list = list == null ? new ArrayList<Object>(0) : new ArrayList<Object>(list);
        orgList.clear();
        orgList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, creating it if needed. Edits made through it reach the screen
     * only after notifyDataSetChanged.
     */
    public List<Object> getData() {
        if (orgList == null) {
            orgList = new ArrayList<Object>();
        }
        return orgList;
    }

    @Override
    public int getPosition(Object item) {
        // indexOf compares by equals. The result is -1 for a null item, before any data is set, or
        // when the item is absent.
        int position = -1;
        if (item != null) {
            position = orgList != null ? orgList.indexOf(item) : -1;
        }
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return MAX_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // An object that is none of the three types falls back to 0, the department type.
        int vtype = 0;
        Object object = orgList.get(position);
        if (object instanceof Department) {
            vtype = TAG_DEPT;
        } else if (object instanceof Contacter) {
            vtype = TAG_STAFF;
        } else if (object instanceof VideoRoom) {
            vtype = TAG_VIDEO_ROOM;
        }

        return vtype;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return position < 0 || position >= getCount() ? null : orgList.get(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }


    /**
     * Callbacks for the two tap areas of a selectable department row. onCheckboxClick also
     * receives the whole row view, while onInfoClick receives only the position.
     */
    public interface onItemViewClickListener {
        void onCheckboxClick(int position, View view);

        void onInfoClick(int position);
    }

    /**
     * The department click handlers call listener without a null check, so this must be set before
     * such rows are tapped.
     */
    public void setItemViewClickListener(onItemViewClickListener itemView) {
        listener = itemView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int itemViewType = this.getItemViewType(position);

        final DeptViewHolder deptViewHolder;
        final StaffViewHolder staffViewHolder;
        switch (itemViewType) {
            case TAG_DEPT:
                // A recycled view is reused only if it holds a department holder under
                // R.id.tag_org_dept. A view built for a staff row carries no such tag, so a new
                // layout is inflated instead.
                if (convertView == null || convertView.getTag(R.id.tag_org_dept) == null) {
                    // The select layout, with a checkbox and two tap areas, is used only when
                    // departments can be selected. Otherwise a plain row with name and staff count
                    // is inflated.
                    if (isSelectMode && selectFromWhere.scope.canSelectDepartment()) {
                        convertView = inflater.inflate(R.layout.org_dept_select_item, null);
                        deptViewHolder = new DeptViewHolder();
                        deptViewHolder.checkboxArea = (RelativeLayout) convertView.findViewById(R.id.dept_checkbox_area);
                        deptViewHolder.deptInfoArea = (RelativeLayout) convertView.findViewById(R.id.dept_info_area);

                        deptViewHolder.deptDivider = convertView.findViewById(R.id.dept_item_devider_view);
                        deptViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.check_ck);
                        deptViewHolder.nameTV = (TextView) convertView.findViewById(R.id.addressbook_org_dept_item_name_tv);
                        deptViewHolder.staffnoTV = (TextView) convertView.findViewById(R.id.addressbook_org_dept_item_staffno_tv);
                        // A new checkbox starts unchecked, and the binding below sets its real
                        // state.
                        deptViewHolder.checkBox.setBackgroundResource(R.drawable.app_radio_not_checked);
                        deptViewHolder.checkBox.setChecked(false);
                    } else {
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.addressbook_organization_dept_item, null);
                        deptViewHolder = new DeptViewHolder();

                        deptViewHolder.deptDivider = convertView.findViewById(R.id.dept_item_devider_view);
                        deptViewHolder.nameTV = (TextView) convertView.findViewById(R.id.addressbook_org_dept_item_name_tv);
                        deptViewHolder.staffnoTV = (TextView) convertView.findViewById(R.id.addressbook_org_dept_item_staffno_tv);
                    }

                    // A keyed tag lets the department and staff holders sit under separate keys,
                    // so the type check above can tell the two apart.
                    convertView.setTag(R.id.tag_org_dept, deptViewHolder);
                } else {
                    deptViewHolder = (DeptViewHolder) convertView.getTag(R.id.tag_org_dept);
                }
                Department dept = (Department) orgList.get(position);
                if (dept != null) {
                    // The top divider is hidden on the first row only.
                    deptViewHolder.deptDivider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                    // The boss department is labelled with a fixed string rather than its own
                    // name.
                    if (dept.isBoss) {
                        deptViewHolder.nameTV.setText(R.string.contact_organization_mydept);
                    } else {
                        deptViewHolder.nameTV.setText(dept.deptName);
                    }
                    // This must match the inflation condition, because checkBox, checkboxArea and
                    // deptInfoArea exist only in the select layout.
                    if (isSelectMode && selectFromWhere.scope.canSelectDepartment()) {
                        if (isAllCheckDefault) {
                            deptViewHolder.checkBox.setBackgroundResource(R.drawable.app_radio_default_checked);
                            deptViewHolder.checkBox.setChecked(true);
                        } else {
                            // The deptID is matched only against departments in the selected store.
                            if (isAlreadyChecked(dept.deptID, true)) //判断该成员是否被选中
                            {
                                deptViewHolder.checkBox.setBackgroundResource(R.drawable.app_radio_checked);
                                deptViewHolder.checkBox.setChecked(true);
                            } else {
                                deptViewHolder.checkBox.setBackgroundResource(R.drawable.app_radio_not_checked);
                                deptViewHolder.checkBox.setChecked(false);
                            }
                        }
                        // The listeners are replaced on every bind. A recycled row therefore
                        // reports its current position, not the one it was first built for.
                        final View itemView = convertView;
                        deptViewHolder.checkboxArea.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                listener.onCheckboxClick(position, itemView);
                            }
                        });
                        deptViewHolder.deptInfoArea.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                listener.onInfoClick(position);
                            }
                        });
                    }
                } else {
                    LogUtil.i(TAG, "data is null " + position + "/" + getCount());
                }
                break;
            case TAG_STAFF:
                // Staff rows are reused only if they carry the holder under R.id.tag_org_staff.
                // The select layout is chosen by isSelectMode alone, so box is null outside select
                // mode.
                if (convertView != null && convertView.getTag(R.id.tag_org_staff) != null) {
                    staffViewHolder = (StaffViewHolder) convertView.getTag(R.id.tag_org_staff);
                } else {
                    if (isSelectMode) {
                        convertView = inflater.inflate(R.layout.addressbook_contacter_select_item, null);
                        staffViewHolder = new StaffViewHolder();
                        staffViewHolder.portraitIV = (ImageView) convertView.findViewById(R.id.common_portrait_iv);
                        //小红点view
                        staffViewHolder.statusIV = (ImageView) convertView.findViewById(R.id.common_userstate_iv);
                        staffViewHolder.nameTV = (TextView) convertView.findViewById(R.id.contact_add_item_name_tv);
                        staffViewHolder.depTV = (TextView) convertView.findViewById(R.id.contact_add_item_dep_tv);
                        staffViewHolder.postTV = (TextView) convertView.findViewById(R.id.contact_add_item_post_tv);
                        staffViewHolder.box = (CheckBox) convertView.findViewById(R.id.contact_add_item_check_ck);
                        staffViewHolder.box.setBackgroundResource(R.drawable.app_radio_not_checked);
                        staffViewHolder.box.setChecked(false);
                        // The shared select layout has a catalog header and a swipe head, which
                        // are hidden for organization rows.
                        RelativeLayout reLayout = (RelativeLayout) convertView.findViewById(R.id.swipe_item_head);
                        TextView itemTagTV = (TextView) convertView.findViewById(R.id.contact_add_item_catalog_tv);
                        reLayout.setVisibility(View.GONE);
                        itemTagTV.setVisibility(View.GONE);

                    } else {
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.addressbook_org_item, null);
                        staffViewHolder = new StaffViewHolder();
                        staffViewHolder.portraitIV = (ImageView) convertView.findViewById(R.id.common_portrait_iv);
                        staffViewHolder.statusIV = (ImageView) convertView.findViewById(R.id.common_userstate_iv);

                        staffViewHolder.nameTV = (TextView) convertView.findViewById(R.id.contact_add_item_name_tv);
                        staffViewHolder.depTV = (TextView) convertView.findViewById(R.id.contact_add_item_dep_tv);
                        staffViewHolder.postTV = (TextView) convertView.findViewById(R.id.contact_add_item_post_tv);
                    }

                    convertView.setTag(R.id.tag_org_staff, staffViewHolder);
                }

                Contacter contacter = (Contacter) orgList.get(position);
                AvatarUtil.setContacterAvatar(staffViewHolder.portraitIV, null, contacter.avatarUrl);

                // Presence is looked up by user ID. A missing entry, or select mode, hides the
                // icon. Both branches set visibility because the view may be recycled.
                PresenceType presence = userStatus.get(contacter.userID);
                if (presence != null && !isSelectMode) {
                    staffViewHolder.statusIV.setVisibility(View.VISIBLE);
                    staffViewHolder.statusIV.setImageResource(UserStatusManager.getResourceId(presence));
                } else {
                    staffViewHolder.statusIV.setVisibility(View.GONE);
                }

                // postTV is made visible on every bind, even when position is empty.
                staffViewHolder.nameTV.setText(contacter.realName);
                staffViewHolder.postTV.setText(contacter.position);
                staffViewHolder.postTV.setVisibility(View.VISIBLE);

                // Checked-state priority is: the all-checked flag, then the selected store, then
                // the default IDs. For example, a default user who is also in the store gets the
                // checked drawable, not the default-checked one.
                if (isSelectMode) {
                    if (isAllCheckDefault) {
                        staffViewHolder.box.setBackgroundResource(R.drawable.app_radio_default_checked);
                        staffViewHolder.box.setChecked(true);
                    } else {
                        if (isAlreadyChecked(contacter.userID)) //判断该成员是否被选中
                        {
                            staffViewHolder.box.setBackgroundResource(R.drawable.app_radio_checked);
                            staffViewHolder.box.setChecked(true);
                        } else if (isDefaultChecked(contacter.userID))//判断是否需要默认选中
                        {
                            staffViewHolder.box.setBackgroundResource(R.drawable.app_radio_default_checked);
                            staffViewHolder.box.setChecked(true);
                        } else {
                            staffViewHolder.box.setBackgroundResource(R.drawable.app_radio_not_checked);
                            staffViewHolder.box.setChecked(false);
                        }
                    }
                    // In single-select mode the checkbox is hidden, but its checked state is still
                    // set above.
                    staffViewHolder.box.setVisibility(isSingleSelectMode ? View.GONE : View.VISIBLE);
                }
                break;
            case TAG_VIDEO_ROOM:
                DeptViewHolder viewHolder;
                // Video room rows reuse DeptViewHolder with only nameTV filled, stored under the
                // plain view tag rather than a keyed one.
                if (convertView == null) {
                    viewHolder = new DeptViewHolder();
                    convertView = inflater.inflate(R.layout.org_video_room_item, null);
                    viewHolder.nameTV = (TextView) convertView.findViewById(R.id.title);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (DeptViewHolder) convertView.getTag();
                }

                // roomTitle is parsed as HTML, so any markup in it is rendered rather than shown
                // as text.
                viewHolder.nameTV.setText(Html.fromHtml(((VideoRoom) orgList.get(position)).roomTitle));
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * 根据用户ID判断该用户是否选中
     *
     * @param userID
     * @return 选中返回true，否则false
     */
    public boolean isAlreadyChecked(int userID) {
        return isAlreadyChecked(userID, false);
    }

    /**
     * Scans the shared checked list in order and stops at the first match. isDept picks whether id
     * is compared with Department.deptID or Contacter.userID, so department 7 and user 7 never
     * match each other. Returns false when VerifyUtil reports the list null or empty.
     */
    public boolean isAlreadyChecked(int id, boolean isDept) {
        List<Object> list = SelectedDataStore.getIntance().getCheckedUIData();
        if (VerifyUtil.isNullOrEmpty(list)) return false;
        for (Object obj : list) {
            if (!isDept && obj instanceof Contacter) {
                if (((Contacter) obj).userID == id) {
                    return true;
                }
            } else if (isDept && obj instanceof Department) {
                if (((Department) obj).deptID == id)
                    return true;
            }
        }
        return false;
    }

    /**
     * 根据用户ID判断该用户是否需要默认选中，比如创建讨论组，默认加入自己
     *
     * @param userID
     * @return true 表示该用户需要默认选中
     */
    public boolean isDefaultChecked(int userID) {
        // The logged-in user is checked by default only when shareUserId is 0 or less. With
        // shareUserId 0 the user is checked. With 42, the user is checked only if selectDefault
        // contains their ID.
        if (userID == MyApplication.getInstance().getAppUserId() && shareUserId <= 0) {
            return true;
        }
        if (selectDefault == null) {
            return false;
        }
        for (int defaultUserID : selectDefault) {
            if (defaultUserID == userID) {
                return true;
            }
        }
        return false;
    }

    /**
     * Written by callers through getUserStatus and only read here. New entries show up the next
     * time a row is bound.
     */
    private Map<Integer, PresenceType> userStatus = new HashMap<Integer, PresenceType>();

    public Map<Integer, PresenceType> getUserStatus() {
        return userStatus;
    }

    /**
     * Holds the views of a staff row. box exists only in the select layout.
     */
    public class StaffViewHolder {
        public ImageView portraitIV;
        public ImageView statusIV;
        public TextView nameTV;
        public TextView depTV;
        public TextView postTV;
        public CheckBox box;
    }

    /**
     * checkBox, checkboxArea and deptInfoArea are set only for the department select layout. Video
     * room rows use nameTV alone.
     */
    public class DeptViewHolder {
        public TextView nameTV;
        public TextView staffnoTV;
        public CheckBox checkBox;
        public View deptDivider;
        public RelativeLayout checkboxArea;
        public RelativeLayout deptInfoArea;
    }
}
