/*
 * Builds a two-group expandable list of conference participants for management. initData fills
 * group 0 from the presenter's preview list. It fills group 1 from the attendee map, sorted by
 * value, with users not already in group 0, and stores both under keys 0 and 1 of attendees. Each
 * child row resolves its live user record through the presenter, draws it, and shows a toolbar
 * only for the single user held in expandList; that toolbar's buttons report to the
 * MeetingManageListener. An empty group still shows one placeholder row with a hint. refreshData
 * rebuilds the groups, while removeAttendee edits them in place.
 */
package com.sellelor.sdk.control.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserPreviewInfo;
import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.bean.ConfManageUserInfo;
import com.sellelor.sdk.control.ptz.mettingmanage.MeetingManageContract;
import com.sellelor.sdk.control.util.CommonUtil;
import com.sellelor.sdk.control.view.IconButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 成員管理列表适配器
 *
 */
public class MeetingManageAdapter extends BaseExpandableListAdapter {

    private static final String TAG = "MeetingManageAdapter";
    private Context mContext = null;
    private String[] groupTypes = null; //會場類型（正在顯示、未顯示）

    private MeetingManageListener listener;
    /**
     * Group lists keyed by group index, 0 for shown and 1 for not shown. getGroupCount returns its
     * size, so a missing group 1 leaves a single group.
     */
    private WeakHashMap<Integer, ArrayList<ConfManageUserInfo>> attendees = new WeakHashMap<>();
    /**
     * Users whose toolbar is open; expandToolbar keeps it at zero or one entry.
     */
    private List<ConfManageUserInfo> expandList;

    /**
     * Holder of the row bound most recently. getChildView sets it before updateExpandToolBar and
     * setOnClickListener, and both of those write through it.
     */
    private MeetingManageItemHolder holder = null;
    private MeetingManageContract.Presenter mPresenter;

    public MeetingManageAdapter(Context context, MeetingManageContract.Presenter presenter) {
        super();
        mContext = context.getApplicationContext();
        mPresenter = presenter;
        groupTypes = new String[] {mContext.getString(R.string.gsdk_control_show_video),
                    mContext.getString(R.string.gsdk_control_hidden_video)};
        expandList = new ArrayList<>();
        // Groups are loaded right away, so the presenter is queried during construction.
        initData();
    }

    /**
     * 點中展開按鈕，出現操作栏
     * 
     */
    public void expandToolbar(ConfManageUserInfo u) {
        if (u == null) {
            return;
        }

        // The local user who is main speaker cannot open a toolbar on their own row. The check is
        // skipped when the presenter has no record for the user.
        CConfUserInfo userinfo = mPresenter.getUserInfo(u.getUserID());
        if (userinfo != null) {
            if (userinfo.getUserID() == mPresenter.getLocalUserID() && userinfo.isRoleMainSpeaker()) {
                return;
            }
        }

        //expandList 保持当前选中一个item，所以为清空添加
        if (expandList.contains(u)) {
            // Tapping the open user again closes the toolbar, and tapping user B while A is open
            // moves it to B. The full redraw below hides the previous row's toolbar.
            expandList.clear();
        } else {
            expandList.clear();
            expandList.add(u);
        }
        notifyDataSetChanged();
    }

    /**
     * 重新加载数据
     * 
     */
    public void refreshData() {
        initData();
        notifyDataSetChanged();
    }

    /**
     * 装载數據
     * 
     */
    private void initData() {
        // Rebuilds both groups from scratch with new lists, so lists fetched from attendees
        // earlier are no longer the adapter's.
        attendees.clear();
        final ArrayList<ConfManageUserInfo> perserInfo = new ArrayList<>();

        final ArrayList<ConfManageUserInfo> preNotVideo = new ArrayList<>();

        //数据填充顺序：perserInfo（正在显示的会场）-> preNotVideo（未显示的会场）
        if (mPresenter.previewInfo().getPreviewInfoList() != null) {
            // Preview entries become group 0 in presenter order, with repeats skipped by
            // ConfManageUserInfo equality, e.g. preview IDs 5, 9, 5 give 5, 9.
            for (CConfUserPreviewInfo conPre : mPresenter.previewInfo().getPreviewInfoList()) {
                ConfManageUserInfo userInfo = new ConfManageUserInfo(conPre.getUserID());
                if (perserInfo.contains(userInfo)) {
                    continue;
                }
                perserInfo.add(userInfo);
            }
        }

        // Attendees are reordered by their values' natural order before grouping. A null map
        // leaves group 1 out, so only group 0 exists.
        HashMap conuserinflist = sortByValues(mPresenter.getAttendeeList());
        CConfUserInfo inf;
        if (conuserinflist != null) {
            attendees.clear();
            for (Map.Entry<Long, CConfUserInfo> ent : ((Map<Long, CConfUserInfo>) conuserinflist).entrySet()) {
                inf = ent.getValue();
                //perserInfo 中包含正在显示的所有会场
                if (perserInfo.contains(new ConfManageUserInfo(inf.getUserID()))) {
                    continue;
                }
                final CConfUserInfo userinfo;
                // A user enters group 1 only while the presenter still has a record for them.
                // Entries are added in sorted order and stored by ID.
                userinfo = mPresenter.getUserInfo(inf.getUserID());

                if (userinfo != null && !perserInfo.contains(userinfo)) {
                    preNotVideo.add(new ConfManageUserInfo(userinfo.getUserID()));
                }
            }

            // Group 1 is stored only when the attendee map was non-null; group 0 is always stored.
            attendees.put(1, preNotVideo);
        }
        attendees.put(0, perserInfo);
    }

    /**
     * Returns a LinkedHashMap whose iteration follows the entries sorted by value through
     * Comparable; values that are not Comparable make the sort throw ClassCastException. The input
     * map is not modified, and null gives null.
     */
    private static HashMap sortByValues(HashMap map) {
        if (map == null) {
            return null;
        }
        List list = new LinkedList(map.entrySet());

        //需要強制轉換
        Collections.sort(list, new Comparator() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(Object o1, Object o2) {
                return ((Comparable) ((Map.Entry) o1).getValue())
                        .compareTo(((Map.Entry) (o2)).getValue());
            }
        });

        HashMap sortedHashMap = new LinkedHashMap();
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            sortedHashMap.put(entry.getKey(), entry.getValue());
        }
        return sortedHashMap;
    }

    @Override
    public int getGroupCount() {
        return attendees.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Groups 0 and 1 report one child when empty so that a placeholder row is drawn; getChild
        // returns null for that row. Example: with no preview users, group 0 reports 1 and shows a
        // hint row.
        if (groupPosition == 0 || groupPosition == 1) {
            if (attendees.get(groupPosition).size() == 0) {
                return 1;
            } else {
                return attendees.get(groupPosition).size();
            }
        } else {
            return attendees.get(groupPosition).size();
        }
    }

    @Override
    public String getGroup(int groupPosition) {
        // Position 0 gives the shown label and 1 the hidden label; any other position is out of
        // range.
        return groupTypes[groupPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.gsdk_control_attende_group, parent, false);
            holder = new GroupHolder();
            holder.txt = (TextView) convertView.findViewById(R.id.txt);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        holder.txt.setText(groupTypes[groupPosition]);
        return convertView;
    }

    class GroupHolder {
        public TextView txt;
    }

    @Override
    public ConfManageUserInfo getChild(int groupPosition, int childPosition) {
        // Returns null for an empty or missing group, which marks the placeholder row.
        if (attendees.get(groupPosition) != null && attendees.get(groupPosition).size() > 0) {
            return attendees.get(groupPosition).get(childPosition);
        } else {
            return null;
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gsdk_control_meeting_manage_item, parent, false);
            holder = new MeetingManageItemHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.identity = (TextView) convertView.findViewById(R.id.tvIdentity);
            holder.headPortrait = (ImageView) convertView.findViewById(R.id.head_portrait);
            holder.micState = (ImageView) convertView.findViewById(R.id.mic_state);
            holder.cellLine = (ImageView) convertView.findViewById(R.id.cellLine);
            holder.expandTool = (LinearLayout) convertView.findViewById(R.id.expandTool);
            holder.kickoutConf = (IconButton) convertView.findViewById(R.id.kickoutConf);
            holder.setSpeaker = (IconButton) convertView.findViewById(R.id.set_speaker);
            holder.splitLine1 = convertView.findViewById(R.id.split_line1);
            holder.line = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (MeetingManageItemHolder) convertView.getTag();
        }

        // Looks up the live record. Null means the placeholder row or a user the presenter no
        // longer knows, and both take the hint branch below.
        CConfUserInfo c = getUserInf(groupPosition, childPosition);
        if (groupPosition > 1) {
            holder.cellLine.setVisibility(View.GONE);
        } else {
            if (childPosition == attendees.get(groupPosition).size() - 1
                    || attendees.get(groupPosition).size() <= 0) { //最后一项或列表为空
                holder.cellLine.setVisibility(View.GONE);
            } else {
                holder.cellLine.setVisibility(View.GONE);
            }
        }
        // Sets toolbar, mic and portrait visibility before the text is filled; a null user hides
        // them.
        updateExpandToolBar(c);

        // Clears the icon and text first because a recycled row may still show another user's.
        holder.identity.setCompoundDrawables(null, null, null, null);
        holder.identity.setText("");

        if (c != null) {
            holder.title.setTextColor(Color.BLACK);  //设置字符颜色为黑色
            holder.identity.setTextColor(Color.BLACK);
            StringBuilder identityBuilder = CommonUtil.getUserIdentity(mContext, c, mPresenter.getLocalUserID(), null);
            holder.title.setText(c.getUserName());
            holder.identity.setCompoundDrawables(null, null, null, null);
            // Client type 6 gets a right-hand icon. setCompoundDrawables draws with the drawable's
            // own bounds, so they are set to its minimum size first.
            if (c.getUserClientType() == 6L) {
                Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.gsdk_control_clent_type_phone);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.identity.setCompoundDrawables(null, null, drawable, null);
                holder.identity.setCompoundDrawablePadding(10);
            }
            if (identityBuilder.length() > 0) {
                holder.identity.setText(identityBuilder);
            } else {
                holder.identity.setText("");
            }
            // The portrait follows client type. Other clients alternate by user ID parity, e.g. ID
            // 7 is odd and gets scenery 2.
            if (CConfUserInfo.ClientType.isPc(c.getUserClientType())) {
                holder.headPortrait.setImageResource(R.drawable.gsdk_control_clent_type_pc);
            } else if (CConfUserInfo.ClientType.isBox(c.getUserClientType())) {
                holder.headPortrait.setImageResource(R.drawable.gsdk_control_client_box);
            } else {
                if (c.getUserID() % 2 == 0) {
                    holder.headPortrait.setImageResource(R.drawable.gsdk_control_avatar_scenery_1);
                } else {
                    holder.headPortrait.setImageResource(R.drawable.gsdk_control_avatar_scenery_2);
                }
            }
            // Each button carries a new ConfManageUserInfo for this user plus the row position.
            setOnClickListener(groupPosition, childPosition, new ConfManageUserInfo(c.getUserID()), convertView);

            //第一组的最后一项隐藏底线
            if (getChildrenCount(groupPosition) == childPosition + 1 && groupPosition == 0) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
        } else {  //分组为空时显示提示文字
            holder.headPortrait.setVisibility(View.INVISIBLE);
            holder.headPortrait.setImageResource(0);
            if (groupPosition == 0) {
                holder.title.setTextColor(ContextCompat.getColor(mContext, R.color.gsdk_control_white_bg)); //白色
                holder.title.setText(R.string.gsdk_control_want_show_the_meeting_room);
            } else if (groupPosition == 1) {
                holder.title.setTextColor(ContextCompat.getColor(mContext, R.color.gsdk_control_white_bg) );
                holder.title.setText(R.string.gsdk_control_no_more_conference_rooms);
            }

            holder.title.setCompoundDrawables(null, null, null, null);
            // An empty group reports one child, so the hint row at position 0 is also the last and
            // hides its line.
            if (getChildrenCount(groupPosition) == childPosition + 1) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * 根据分组和子项位置取得用户信息。分组 0:正在显示的会场，1:未显示的会场
     * 
     */
    private CConfUserInfo getUserInf(int groupPosition, int childPosition) {
        CConfUserInfo c;

        // These bounds checks return null instead of throwing, e.g. childPosition 3 in a 3-item
        // group fails because 3 < 4.
        if (attendees == null || attendees.size() < groupPosition + 1) {
            return null;
        }

        ArrayList<ConfManageUserInfo> list = attendees.get(groupPosition);
        if (list == null || list.size() < childPosition + 1) {
            return null;
        }

        ConfManageUserInfo user = list.get(childPosition);
        if (user != null) {
            c = mPresenter.getUserInfo(user.getUserID());
        } else {
            return null;
        }
        return c;
    }

    private void setOnClickListener(int groupPosition, int childPosition, ConfManageUserInfo info, View view) {
        // Writes through the shared holder, which at this point is the row being bound, and gives
        // each button its own listener.
        holder.micState.setOnClickListener(new lvButtonListener(info, groupPosition, childPosition, view));
        holder.kickoutConf.setOnClickListener(new lvButtonListener(info, groupPosition, childPosition, view));
        holder.setSpeaker.setOnClickListener(new lvButtonListener(info, groupPosition, childPosition, view));
    }

    class lvButtonListener implements View.OnClickListener {
        private int mGroupPosition;
        private int mChildPosition;
        private View mChildView;
        private ConfManageUserInfo info;

        lvButtonListener(ConfManageUserInfo info, int groupPosition, int childPosition, View view) {
            this.info = info;
            this.mGroupPosition = groupPosition;
            this.mChildPosition = childPosition;
            this.mChildView = view;
        }

        @Override
        public void onClick(View view) {
            // Button ids are the same in every row inflated from the item layout, so comparing
            // with the shared holder's ids identifies the pressed button whichever row was bound
            // last.
            if (view.getId() == holder.micState.getId()) {
                if (listener != null) {
                    listener.onMuteClick(info, mGroupPosition, mChildPosition, view);
                }
            }

            if (view.getId() == holder.kickoutConf.getId()) {
                if (listener != null) {
                    listener.onKickOutClick(info, mGroupPosition, mChildPosition, view);
                }
            }

            if (view.getId() == holder.setSpeaker.getId()) {
                if (listener != null) {
                    listener.onSetSpeakerClick(info, mGroupPosition, mChildPosition, view);
                    // Setting the speaker also empties expandList, but the toolbar only disappears
                    // once the list redraws, since nothing is notified here.
                    expandList.clear();
                }
            }

        }
    }

    /**
     * Removes every entry with this ID from both groups, using the iterator so removal during the
     * loop is allowed. expandList is left as is, and the result is always true.
     */
    public boolean removeAttendee(long UserID) {
        final ArrayList<ConfManageUserInfo> perserInfo = attendees.get(0);
        if (perserInfo != null) {
            for (Iterator<ConfManageUserInfo> it = perserInfo.iterator(); it.hasNext(); ) {
                if (it.next().getUserID() == UserID) {
                    it.remove();
                }
            }

        }

        final ArrayList<ConfManageUserInfo> preNotVideoInfo = attendees.get(1);
        if (preNotVideoInfo != null) {
            for (Iterator<ConfManageUserInfo> it = preNotVideoInfo.iterator(); it.hasNext(); ) {
                if (it.next().getUserID() == UserID) {
                    it.remove();
                }
            }
        }

        notifyDataSetChanged();
        return true;
    }

    /**
     * 是否在正在显示的列表中
     * 
     */
    public boolean atShowList(ConfManageUserInfo info) {
        if (info == null) {
            return false;
        }

        // Only group 0 is searched, using ConfManageUserInfo equality.
        List<ConfManageUserInfo> PersonList = attendees.get(0);
        if (PersonList != null && PersonList.contains(info)) {
            return true;
        }
        return false;
    }

    /**
     * 更新操作栏
     * 
     */
    private void updateExpandToolBar(CConfUserInfo user) {
        // A null user (the placeholder) hides the mic, toolbar and portrait and plays the
        // dropdown-out animation.
        if (user == null) {
            holder.micState.setVisibility(View.GONE);
            holder.expandTool.setVisibility(View.GONE);
            holder.expandTool.clearAnimation();
            holder.expandTool.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.gsdk_control_dropdown_out));
            holder.headPortrait.setVisibility(View.GONE);
            return;

        } else {
            // Shows the row's controls first; the toolbar visibility set here is replaced by the
            // expandList check below.
            holder.micState.setVisibility(View.VISIBLE);
            holder.expandTool.clearAnimation();
            holder.expandTool.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.gsdk_control_dropdown_in));
            holder.expandTool.setVisibility(View.VISIBLE);
            holder.headPortrait.setVisibility(View.VISIBLE);
        }

        // The set-speaker button is hidden for a user who already holds the main speaker role.
        if (user.isRoleMainSpeaker()) {
            holder.setSpeaker.setVisibility(View.GONE);
        } else {
            holder.setSpeaker.setVisibility(View.VISIBLE);
        }

        // Kick-out is hidden on the local user's own row and whenever the presenter's
        // getSelfSpeaker reports true.
        if (user.getUserID() == mPresenter.getLocalUserID() || localUserIsOnlyMainSpeaker()) {
            holder.kickoutConf.setVisibility(View.GONE);
        } else {
            holder.kickoutConf.setVisibility(View.VISIBLE);
        }

        //显示操作条
        if (expandList.contains(new ConfManageUserInfo(user.getUserID()))) {
            holder.expandTool.setVisibility(View.VISIBLE);
        } else {
            holder.expandTool.setVisibility(View.GONE);
        }

        //是否可以设置静音
        if (user.isAudioOpen() && !localUserIsOnlyMainSpeaker()) {
            holder.micState.setVisibility(View.VISIBLE);
            // Selected means the microphone is live: an unmuted user is drawn selected.
            if (!user.isAudioMute()) {  //未静音
                holder.micState.setSelected(true);
            } else { //已静音
                holder.micState.setSelected(false);
            }
        } else {
            holder.micState.setVisibility(View.GONE);
        }
    }

    /**
     * 自己為MainSpeaker
     * 
     */
    private boolean localUserIsOnlyMainSpeaker() {
        // Without a presenter this reports false, which leaves the mute and kick-out buttons
        // available.
        if (mPresenter != null) {
            return mPresenter.getSelfSpeaker();
        }
        return false;
    }

    /**
     * 绑定行为
     * 
     */
    public interface MeetingManageListener {

        /**
         * Each callback receives the row's user, its group and child positions, and the pressed
         * button.
         */
        void onMuteClick(ConfManageUserInfo info, int groupPosition, int childPosition, View convertView);

        void onKickOutClick(ConfManageUserInfo info, int groupPosition, int childPosition, View convertView);

        void onSetSpeakerClick(ConfManageUserInfo info, int groupPosition, int childPosition, View convertView);
    }

    public void setClickListener(MeetingManageListener listener) {
        this.listener = listener;
    }

    public class MeetingManageItemHolder {
        TextView title = null;
        TextView identity = null;
        View splitLine1 = null;
        ImageView cellLine = null;
        ImageView micState = null;
        ImageView headPortrait = null;
        LinearLayout expandTool = null;
        IconButton kickoutConf = null;
        View line = null;
        IconButton setSpeaker = null;
    }
}
