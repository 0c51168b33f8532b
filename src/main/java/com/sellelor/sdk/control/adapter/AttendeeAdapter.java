/*
 * Feeds an expandable list of conference attendees in two groups: group 0 lists the preview
 * entries currently shown, and group 1 lists the other video, desktop-share or no-video entries
 * that can still be picked. Two preview snapshots are kept. mNewPreviewInfo is the working copy
 * that switchShowMode, switchToBigShow and updateShowState edit, and mOldPreviewInfo is the last
 * confirmed copy. confirmAdjust copies the working copy into the saved one and sends it to the
 * presenter, and cancelAdjust restores the working copy from the saved one. initData rebuilds both
 * groups from the working copy and the presenter's attendee map, and getChildView binds each row
 * and routes its clicks to an AttendeeClickListener.
 */
package com.sellelor.sdk.control.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxPreviewInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserPreviewInfo;
import com.ZalneTia.LogCatAdapter.CLogCatAdapter;
import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.ptz.attendee.AttendeeContract;
import com.sellelor.sdk.control.util.CommonUtil;
import com.sellelor.sdk.control.view.IconButton;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 会控成员列表Adapter
 */
public class AttendeeAdapter extends BaseExpandableListAdapter {
  private static final String TAG = "AttendeeAdapter";
  /**
   * Group header titles indexed by group position: index 0 is the shown-video title and index 1
   * the hidden-video title.
   */
  private String[] groupTypes = null;
  /**
   * Holder of the row bound most recently; getChildView reassigns it, and setOnClickListener and
   * ButtonListener.onClick read it.
   */
  private AttendeeItemHolder holder = null;
  private AttendeeClickListener listener;
  private Context mContext = null;
  /**
   * Keyed by group position: key 0 holds the shown entries and key 1 the selectable ones. initData
   * clears and refills it.
   */
  private HashMap<Integer, ArrayList<CConfUserPreviewInfo>> attendees =
      new HashMap<Integer, ArrayList<CConfUserPreviewInfo>>();

  /**
   * Last confirmed layout; a clone, so edits to the working copy do not reach it until
   * confirmAdjust.
   */
  private CBoxPreviewInfo mOldPreviewInfo;
  /**
   * Working layout edited by the UI. isAdjustVideoShow compares it with the saved copy to detect
   * unsaved changes.
   */
  private CBoxPreviewInfo mNewPreviewInfo;

  private AttendeeContract.Presenter mPresenter;

  /**
   * initPreviewInfo must run before loadData, because initData reads mNewPreviewInfo and leaves
   * the map empty when it is null.
   */
  public AttendeeAdapter(Context context, AttendeeContract.Presenter presenter) {
    mContext = context.getApplicationContext();
    mPresenter = presenter;

    initPreviewInfo();

    groupTypes = new String[] {
        mContext.getString(R.string.gsdk_control_show_video),
        mContext.getString(R.string.gsdk_control_hidden_video)
    };

    loadData();

  }

  /**
   * Returns the live map itself, so changes a caller makes show up in the adapter.
   */
  public HashMap<Integer, ArrayList<CConfUserPreviewInfo>> getAttendees() {
    return attendees;
  }

  /**
   * 初始化预览信息
   */
  private void initPreviewInfo() {
    // The presenter's object becomes the working copy, and a clone of it becomes the baseline. If
    // the presenter returns null, the baseline keeps its previous value. If clone throws, the
    // trace is printed and the baseline is also left unchanged.
    mNewPreviewInfo = mPresenter.previewInfo();

    try {
      if (mNewPreviewInfo != null) {
        mOldPreviewInfo = (CBoxPreviewInfo) mNewPreviewInfo.clone();
      }
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
  }

  /**
   * 更新参会人员列表
   */
  public void newJoinConf(long confId, boolean result) {
    // Both arguments are ignored. The groups are rebuilt, but notifyDataSetChanged is left to the
    // caller.
    initData();
  }

  /**
   * Rebuilds only when a list is passed; its contents are not read.
   */
  public void newJoinConf(ArrayList<CConfUserInfo> confUserInfo) {
    if (confUserInfo != null) {
      initData();
    }
  }

  /**
   * 加载参会人员列表
   */
  private void loadData() {
    initData();
  }

  /***
   * 普通模式与放大模式之间的切换
   */
  public void switchShowMode() {
    // Toggles between the two layout types: type 0 (enlarged) becomes 1, and any other value
    // becomes 0. The list is then redrawn.
    if (isFullScreen()) {
      mNewPreviewInfo.setPreviewLayoutType(1);
    } else {
      mNewPreviewInfo.setPreviewLayoutType(0);
    }
    notifyDataSetChanged();
  }

  /***
   * 是否放大模式
   */
  public boolean isFullScreen() {
    // Layout type 0 is treated as the enlarged, full-screen mode everywhere in this adapter.
    return mNewPreviewInfo.getPreviewLayoutType() == 0;
  }

  /**
   * 获取当前预览模式
   */
  public long getCurrentPreviewLayoutType() {
    return this.mNewPreviewInfo.getPreviewLayoutType();
  }

  /**
   * 选看人员之前，需要确认当前显示人员数是否为0
   */
  public boolean canAdjust() {
    // True only when the working copy has no shown entries at all.
    return this.mNewPreviewInfo.getPreviewInfoList().size() == 0;
  }

  /**
   * 保存当前界面配置
   */
  public void confirmAdjust() {
    // Layout type and entries are copied into the baseline. Each entry is cloned, so later edits
    // to the working list cannot alter the saved state. An entry whose clone fails is logged and
    // left out.
    mOldPreviewInfo.setPreviewLayoutType(mNewPreviewInfo.getPreviewLayoutType());
    mOldPreviewInfo.getPreviewInfoList().clear();

    if (mNewPreviewInfo.getPreviewInfoList() != null) {
      for (CConfUserPreviewInfo info : mNewPreviewInfo.getPreviewInfoList()) {
        try {
          mOldPreviewInfo.addUserPreviewInfo((CConfUserPreviewInfo) info.clone());
        } catch (CloneNotSupportedException e) {
          CLogCatAdapter.e(TAG, e.toString());
        }
      }
    }

    printLog(mOldPreviewInfo.getPreviewInfoList(), "mOriginalShowList");
    // The working copy, not the baseline, is what gets sent to the presenter.
    sendAdjust();
  }

  private void sendAdjust() {
    mPresenter.adjustBoxPreviewInfo(mNewPreviewInfo);
    printLog(mNewPreviewInfo.getPreviewInfoList(), "mCurrentShowList");
  }

  /**
   * Builds one log line of "id(name)," pairs, for example "5(A),7(unknow)," when user 7 is not
   * known to the presenter. Null entries are skipped, and a null list logs only a notice.
   */
  private void printLog(ArrayList<CConfUserPreviewInfo> previewInfoList, String prefix) {
    String temp = "";
    if (previewInfoList == null) {
      CLogCatAdapter.i(TAG, "list is null");
      return;
    }
    for (CConfUserPreviewInfo info : previewInfoList) {
      if (info != null) {
        CConfUserPreviewInfo userPreviewInfo =
            new CConfUserPreviewInfo(info.getUserID(), info.getPreviewType());
        CConfUserInfo userInfo = mPresenter.getUserInfo(userPreviewInfo.getUserID());
        if (userInfo != null) {
          temp += userPreviewInfo.getUserID() + "(" + userInfo.getUserName() + "),";
        } else {
          temp += userPreviewInfo.getUserID() + "(" + "unknow" + "),";
        }
      }
    }
    CLogCatAdapter.i(prefix, temp);
  }

  /**
   * 取消调整，返回上次保存的界面配置
   */
  public void cancelAdjust() {
    // Restores the working copy from the baseline using clones, so the two stay independent.
    // initData then rebuilds both groups, but the list is not notified here.
    attendees.clear();
    mNewPreviewInfo.setPreviewLayoutType(mOldPreviewInfo.getPreviewLayoutType());
    mNewPreviewInfo.getPreviewInfoList().clear();

    printLog(mOldPreviewInfo.getPreviewInfoList(), "mOriginalShowList");

    for (CConfUserPreviewInfo info : mOldPreviewInfo.getPreviewInfoList()) {
      if (info != null) {
        try {
          mNewPreviewInfo.addUserPreviewInfo((CConfUserPreviewInfo) info.clone());
        } catch (CloneNotSupportedException e) {
          CLogCatAdapter.e(TAG, e.toString());
        }
      }
    }

    printLog(mNewPreviewInfo.getPreviewInfoList(), "mCurrentShowList");

    initData();
  }

  /**
   * 判断是否发生变化
   */
  public boolean isAdjustVideoShow() {
    // Depends on equals of CConfUserPreviewInfo/CBoxPreviewInfo. refresh and removeAttendee use
    // this result to protect unsaved edits.
    return !mNewPreviewInfo.equals(mOldPreviewInfo);
  }

  /**
   * 移除会议成员
   */
  public boolean removeAttendee(long userId) {

    // The shown group is pruned only when there are no unsaved edits, so a pending layout keeps
    // its entries. The selectable group is always pruned.
    if (!isAdjustVideoShow()) {
      ArrayList<CConfUserPreviewInfo> primaryGroups = attendees.get(0);
      if (primaryGroups != null) {
        // Iterator.remove is used so that every entry with this user id (video and desktop alike)
        // can be dropped while iterating, without ConcurrentModificationException.
        for (Iterator<CConfUserPreviewInfo> iterator = primaryGroups.iterator(); iterator.hasNext(); ) {
          CConfUserPreviewInfo info = iterator.next();
          if (info.getUserID() == userId) {
            iterator.remove();
          }
        }
      }
    }

    ArrayList<CConfUserPreviewInfo> lowerGroups = attendees.get(1);
    if (lowerGroups != null) {
      for (Iterator<CConfUserPreviewInfo> iterator = lowerGroups.iterator(); iterator.hasNext(); ) {
        CConfUserPreviewInfo info = iterator.next();
        if (info.getUserID() == userId) {
          iterator.remove();
        }
      }
    }

    notifyDataSetChanged();
    // Always reports success, even when no entry matched.
    return true;
  }

  /**
   * 获取指定位置的参会用户
   */
  private CConfUserInfo getUserInf(int groupPosition, int childPosition) {
    // The map size serves as the group count here. A position past either bound returns null, and
    // that null is what makes getChildView draw the placeholder row.
    if ((this.attendees == null) || (this.attendees.size() < groupPosition + 1)) {
      return null;
    }

    ArrayList<CConfUserPreviewInfo> attendeeList = this.attendees.get(groupPosition);
    if ((attendeeList == null) || (attendeeList.size() < childPosition + 1)) {
      return null;
    }
    CConfUserPreviewInfo preInfo = attendeeList.get(childPosition);

    if (preInfo != null) {
      return mPresenter.getUserInfo(preInfo.getUserID());
    }

    return null;
  }

  /**
   * 切换大画面
   */
  public boolean switchToBigShow(CConfUserPreviewInfo userPreviewInfo) {

    // The entry is found with equals. An entry that is not shown, or a null entry, is rejected.
    int index = mNewPreviewInfo.getPreviewInfoList().indexOf(userPreviewInfo);
    if (index == -1 || userPreviewInfo == null) {
      return false;
    }

    // Layout 1 always switches to enlarged mode. In enlarged mode, clicking the entry already at
    // the front (index 0) returns to layout 1. Clicking any other entry keeps layout 0 and only
    // moves that entry to the front.
    if (mNewPreviewInfo.getPreviewLayoutType() == 1) {
      mNewPreviewInfo.setPreviewLayoutType(0);
    } else if (index == 0) {
      mNewPreviewInfo.setPreviewLayoutType(1);
    }

    if (index != 0) {
      // swap, not move: with [A,B,C] in layout 1, clicking C gives layout 0 and [C,B,A]. The same
      // swap is applied to group 0 so the rows follow the working order.
      Collections.swap(mNewPreviewInfo.getPreviewInfoList(), 0, index);
      ArrayList<CConfUserPreviewInfo> previewInfos = this.attendees.get(0);
      if (previewInfos != null) {
        int i = previewInfos.indexOf(userPreviewInfo);
        // i == 0 means the entry is already first in group 0; -1 means it is absent, so nothing is
        // swapped.
        if (i > 0) {
          Collections.swap(previewInfos, 0, i);
        }
      }
    }
    notifyDataSetChanged();

    return true;
  }

  /**
   * 添加(新增窗口)，删除(切换到上层)，选看成员
   *
   * @param userPreviewInfo 选看成员
   * @param groupPosition   分类
   */
  public boolean updateShowState(CConfUserPreviewInfo userPreviewInfo, int groupPosition) {

    if (groupPosition == 0) {//想要隐藏的

      // At least one shown entry must remain, so hiding the last one is refused.
      if (mNewPreviewInfo.getPreviewInfoList().size() <= 1) {
        return false;
      }
      ArrayList<CConfUserPreviewInfo> lowPreviewInfos = this.attendees.get(1);
      if (lowPreviewInfos != null) {
        // A fresh copy goes to the top of the selectable group, so the entry just hidden appears
        // first there.
        lowPreviewInfos.add(0, new CConfUserPreviewInfo(userPreviewInfo.getUserID(), userPreviewInfo.getPreviewType()));
      }

      ArrayList<CConfUserPreviewInfo> previewInfos = this.attendees.get(groupPosition);
      if (previewInfos != null && previewInfos.contains(userPreviewInfo)) {
        previewInfos.remove(userPreviewInfo);
      }

      // The working copy is edited here, but notifyDataSetChanged is left to the caller.
      mNewPreviewInfo.getPreviewInfoList().remove(userPreviewInfo);

    } else if (groupPosition == 1) //想要选看的
    {
      // At most four entries can be shown; a fifth pick is refused.
      if (mNewPreviewInfo.getPreviewInfoList().size() >= 4) {
        return false;
      }
      CConfUserPreviewInfo newPreviewInfo = new CConfUserPreviewInfo(userPreviewInfo.getUserID(), userPreviewInfo.getPreviewType());
      // The same new object is placed in both the working list and group 0.
      mNewPreviewInfo.getPreviewInfoList().add(newPreviewInfo);

      ArrayList<CConfUserPreviewInfo> lowPreviewInfos = this.attendees.get(0);
      // 存在普通角色成员时插入到首位，否则追加到末尾
      int index = -1;
      // Group 0 must already exist, which initData guarantees once it has run with a non-null
      // working copy.
      for (CConfUserPreviewInfo info : lowPreviewInfos) {
        CConfUserInfo userInfo = mPresenter.getUserInfo(info.getUserID());
        if (userInfo != null && userInfo.isRoleCommon()) {
          index = 0;
          break;
        }
      }
      // index is 0 only when group 0 holds a common-role user; in that case the size test passes,
      // so the entry goes first. Otherwise it is appended at the end.
      if (index != -1 && (index < lowPreviewInfos.size() || !isFullScreen())) {
        lowPreviewInfos.add(index, newPreviewInfo);
      } else {
        lowPreviewInfos.add(newPreviewInfo);
      }

      ArrayList<CConfUserPreviewInfo> previewInfos = this.attendees.get(groupPosition);
      if (previewInfos != null && previewInfos.contains(userPreviewInfo)) {
        previewInfos.remove(userPreviewInfo);
      }
    }
    return true;
  }

  /**
   * 初始化数据，所有参会用户列表
   */
  private void initData() {
    // Cleared first. If there is no working copy, the map stays empty and getGroupCount returns 0.
    attendees.clear();

    // 用于显示在“主会场”列表中的数据
    ArrayList<CConfUserPreviewInfo> primaryAttendee = new ArrayList<CConfUserPreviewInfo>();

    // 用于显示在“下层会场”列表中的数据
    ArrayList<CConfUserPreviewInfo> lowerAttendee = new ArrayList<CConfUserPreviewInfo>();

    if (mNewPreviewInfo == null) {
      return;
    }

    if (mNewPreviewInfo.getPreviewInfoList() != null) {
      for (CConfUserPreviewInfo info : mNewPreviewInfo.getPreviewInfoList()) {
        // Group 0 mirrors the working list in its order, using fresh copies.
        primaryAttendee.add(new CConfUserPreviewInfo(info.getUserID(), info.getPreviewType()));
      }
    }

    List<Map.Entry<Long, CConfUserInfo>> userList = new ArrayList<>(mPresenter.getAttendeeList().entrySet());
    // Sort order: null entries first, then the local user. Within the same role, media share
    // status 2 comes first, then higher status, then higher client type, then higher index.
    // Between different roles, the higher role comes first.
    Collections.sort(userList, new Comparator<Map.Entry<Long, CConfUserInfo>>() {
      @Override
      public int compare(Map.Entry<Long, CConfUserInfo> o1, Map.Entry<Long, CConfUserInfo> o2) {
        if (o1 == null) {
          return -1;
        }

        if (o2 == null) {
          return 1;
        }

        CConfUserInfo info1 = o1.getValue();
        CConfUserInfo info2 = o2.getValue();

        if (info1 == null) {
          return -1;
        }

        if (info2 == null) {
          return 1;
        }

        // 自己排第一
        if (info1.getUserID() == mPresenter.getLocalUserID()) {
          return -1;
        }

        if (info2.getUserID() == mPresenter.getLocalUserID()) {
          return 1;
        }

        if (info1.getUserRole() == info2.getUserRole()) {
          if (info2.getMediaShareStatus() == 2 && info1.getMediaShareStatus() != 2) {
            return 1;
          }

          if (info1.getMediaShareStatus() == 2 && info2.getMediaShareStatus() != 2) {
            return -1;
          }

          if (info2.getMediaShareStatus() != info1.getMediaShareStatus()) {
            return info2.getMediaShareStatus() - info1.getMediaShareStatus() > 0 ? 1 : -1;
          } else if (info2.getMediaShareStatus() == info1.getMediaShareStatus()) {
            if (info2.getUserClientType() == info1.getUserClientType()) {
              if (info2.getIndex() == info1.getIndex()) {
                return 0;
              } else {
                return info2.getIndex() - info1.getIndex() > 0 ? 1 : -1;
              }
            } else {
              return info2.getUserClientType() - info1.getUserClientType() > 0 ? 1 : -1;
            }
          }
        }

        return info2.getUserRole() - info1.getUserRole() > 0 ? 1 : -1;
      }
    });

    for (Map.Entry<Long, CConfUserInfo> entry : userList) {
      CConfUserInfo info = entry.getValue();
      if (info == null) {
        continue;
      }

      // One user can yield up to two selectable entries: preview type 2 for desktop share and type
      // 1 for video. Entries already shown are skipped; for example, a user sharing both with
      // video shown adds only the type 2 entry.
      if (info.isDesktopShare()) {
        CConfUserPreviewInfo userInfo = new CConfUserPreviewInfo(info.getUserID(), 2L);
        if (!mNewPreviewInfo.getPreviewInfoList().contains(userInfo)) {
          lowerAttendee.add(userInfo);
        }
      }

      if (info.isVideoShare()) {
        CConfUserPreviewInfo userInfo = new CConfUserPreviewInfo(info.getUserID(), 1L);
        if (!mNewPreviewInfo.getPreviewInfoList().contains(userInfo)) {
          lowerAttendee.add(userInfo);
        }
      }

      // A type 0 (no-video) entry is added for users without video whose role is not 1. It is
      // skipped while that user's type 1 entry is still in the working list.
      if (!info.isVideoShare() && info.getUserRole() != 1L) {
        CConfUserPreviewInfo userInfo = new CConfUserPreviewInfo(info.getUserID(), 0L);
        if (!mNewPreviewInfo.getPreviewInfoList().contains(new CConfUserPreviewInfo(info.getUserID(), 1L))) {
          lowerAttendee.add(userInfo);
        }
      }
    }

    // HashMap keys set the group, so the insertion order of these two puts has no effect.
    attendees.put(1, lowerAttendee);
    attendees.put(0, primaryAttendee);
  }

  public void refresh(boolean anyway) {
    // 非强制刷新且配置已被调整时不刷新
    if (!anyway && isAdjustVideoShow()) {
      return;
    }

    initPreviewInfo();

    initData();

    notifyDataSetChanged();
  }

  @Override
  public int getGroupCount() {
    // 2 after a normal initData; 0 when there was no preview info.
    return attendees.size();
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    // Groups 0 and 1 report at least one child, so an empty group still draws a placeholder row.
    if (groupPosition != 0 && groupPosition != 1) {
      return attendees.get(groupPosition).size();
    }
    if (attendees.get(groupPosition).size() == 0) {
      return 1;
    } else {
      return attendees.get(groupPosition).size();
    }
  }

  @Override
  public String getGroup(int groupPosition) {
    return groupTypes[groupPosition];
  }

  @Override
  public long getGroupId(int groupPosition) {
    // Group and child ids are their positions, which hasStableIds declares stable.
    return groupPosition;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
      ViewGroup parent) {
    GroupHolder holder;
    if (convertView == null) {
      convertView =
          LayoutInflater.from(mContext).inflate(R.layout.gsdk_control_attende_group, parent, false);
      holder = new GroupHolder();
      holder.txt = (TextView) convertView.findViewById(R.id.txt);
      holder.showMode = (IconButton) convertView.findViewById(R.id.show_mode);
      convertView.setTag(holder);
    } else {
      holder = (GroupHolder) convertView.getTag();
    }

    // 非第二组时隐藏切换模式按钮
    if (groupPosition != 1) {
      holder.showMode.setVisibility(View.GONE);
    } else {
      holder.showMode.setVisibility(View.VISIBLE);
    }
    holder.txt.setText(groupTypes[groupPosition]);

    return convertView;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public CConfUserPreviewInfo getChild(int groupPosition, int childPosition) {
    // Null for an empty group's placeholder row; otherwise childPosition must be within the list.
    if (attendees.get(groupPosition) != null && attendees.get(groupPosition).size() > 0) {
      return attendees.get(groupPosition).get(childPosition);
    }
    return null;
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return childPosition;
  }

  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
      View convertView, ViewGroup parent) {
    // Views are recycled through the tag, so every field set below must be reset on each bind.
    View view = null;
    if (convertView == null) {
      view = LayoutInflater.from(mContext).inflate(R.layout.gsdk_control_attendee_item, parent, false);
      holder = new AttendeeItemHolder();

      holder.title = (TextView) view.findViewById(R.id.tvTitle);
      holder.noVideo = (TextView) view.findViewById(R.id.no_video);
      holder.identity = (TextView) view.findViewById(R.id.tvIdentity);
      holder.showState = (ImageView) view.findViewById(R.id.show_state);
      holder.attendeeStateArea = (PercentRelativeLayout) view.findViewById(R.id.attendee_state_area);
      holder.showModeView = (TextView) view.findViewById(R.id.show_mode);
      holder.cellLine = (ImageView) view.findViewById(R.id.cellLine);
      holder.showStateArea = (LinearLayout) view.findViewById(R.id.show_state_area);
      holder.line = view.findViewById(R.id.line);

      view.setTag(holder);
    } else {
      view = convertView;
      holder = (AttendeeItemHolder) view.getTag();
    }

    // The local name shadows the field; the map is reached through this.attendees. Null means this
    // row is a placeholder.
    CConfUserInfo attendees = getUserInf(groupPosition, childPosition);
    int count = 0;

    if (groupPosition > 1) {
      holder.cellLine.setVisibility(View.GONE);
    } else {
      if (this.attendees.get(groupPosition) != null) {
        count = this.attendees.get(groupPosition).size();
      }
      if ((childPosition + 1) != count || (count <= 0)) {
        holder.cellLine.setVisibility(View.GONE);
      } else {
        holder.cellLine.setVisibility(View.GONE);
      }

    }

    // Cleared because a recycled view may still carry the previous row's icon and text.
    holder.identity.setCompoundDrawables(null, null, null, null);
    holder.identity.setText("");

    if (attendees != null) {
      holder.title.setTextColor(0xff000000); // TextView 颜色调整黑色
      holder.identity.setTextColor(0xff000000);
      CConfUserPreviewInfo preInfo = getChild(groupPosition, childPosition);

      //会议角色+主持人+举手+共享等组合信息
      StringBuilder memberHint =
          CommonUtil.getUserIdentity(mContext, attendees, mPresenter.getLocalUserID(), preInfo);

      //显示成员名字
      holder.title.setText(getUserName(attendees, preInfo));
      if (memberHint.length() > 0) {
        holder.identity.setText(memberHint);
      } else {
        holder.identity.setText("");
      }

      holder.showStateArea.setVisibility(View.VISIBLE);
      holder.noVideo.setVisibility(View.GONE);

      //主会场不区分客户端类型
      if (groupPosition == 0) {
        holder.showState.setImageResource(R.drawable.gsdk_control_check_on);
        holder.showState.setEnabled(true);
        holder.showStateArea.setEnabled(true);
      } else { // 下层会场
        // 选看的，包括共享
        if (2L == preInfo.getPreviewType() ||
            1L == preInfo.getPreviewType()) {
          holder.showState.setImageResource(R.drawable.gsdk_control_check_off);
          holder.showState.setEnabled(true);
          holder.showStateArea.setEnabled(true);
        } else { // 已关闭视频的用户
          holder.noVideo.setVisibility(View.VISIBLE);
          holder.showState.setImageResource(R.drawable.gsdk_control_no_video);
          holder.showState.setEnabled(false);
          holder.showStateArea.setEnabled(false);
        }
      }

      // 显示大小画面切换按钮
      if (groupPosition == 0) {
        holder.showModeView.setVisibility(View.VISIBLE);
        if (isFullScreen() && childPosition == 0) {
          holder.showModeView.setText(R.string.gsdk_control_zoom);
          holder.showModeView.setBackground(null);
          holder.showModeView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
          holder.showModeView.setBackground(ContextCompat.getDrawable(
              mContext, R.drawable.gsdk_control_zoom_bg));
          holder.showModeView.setTextColor(ContextCompat.getColorStateList(
              mContext, R.color.gsdk_control_white));
        } else {
          holder.showModeView.setText(R.string.gsdk_control_zoom);
          holder.showModeView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
          holder.showModeView.setBackground(ContextCompat.getDrawable(
              mContext, R.drawable.gsdk_control_averagin_bg));
          holder.showModeView.setTextColor(ContextCompat.getColorStateList(
              mContext, R.color.gsdk_control_mute_selector));
        }
      } else {
        holder.showModeView.setVisibility(View.GONE);
      }

      //显示客户端类型
      Drawable clientType = null;
      // The desktop-share icon takes precedence over the PC or phone icon.
      if (2L == preInfo.getPreviewType()) {
        clientType = ContextCompat.getDrawable(mContext, R.drawable.gsdk_control_clent_type_desktop);
      } else if (CConfUserInfo.ClientType.isPc(attendees.getUserClientType())) {
        clientType = ContextCompat.getDrawable(mContext, R.drawable.gsdk_control_clent_type_pc);
      } else if (CConfUserInfo.ClientType.isPhone(attendees.getUserClientType())) {
        clientType = ContextCompat.getDrawable(mContext, R.drawable.gsdk_control_clent_type_phone);
      }

      // 共享桌面时: 1.显示共享图片; 2.设置ImageView不可用
      if (2L == preInfo.getPreviewType()) {
        holder.showState.setImageResource(R.drawable.gsdk_control_check_disable);
        holder.showState.setEnabled(false);
        holder.showStateArea.setEnabled(false);
      } else {
        holder.showState.setEnabled(true);
        holder.showStateArea.setEnabled(true);
      }

      if (null != clientType) {
        int i = clientType.getMinimumWidth();
        int j = clientType.getMinimumHeight();
        // setCompoundDrawables draws only within set bounds, so the minimum size is applied first.
        clientType.setBounds(0, 0, i, j);
        holder.identity.setCompoundDrawables(null, null, clientType, null);
        holder.identity.setCompoundDrawablePadding(10);
      }

      // Listeners are rebound on every bind so clicks carry this row's entry and positions.
      setOnClickListener(groupPosition, childPosition, getChild(groupPosition, childPosition), view);

      // 分界线特殊处理，主会场最后一行不显示分界线
      int count1 = getChildrenCount(groupPosition);
      // The last row of group 0 hides its divider.
      if (count1 == (childPosition + 1) && groupPosition == 0) {
        holder.line.setVisibility(View.GONE);
      } else {
        holder.line.setVisibility(View.VISIBLE);
      }
    } else {//无人时，显示内容

      // Placeholder row: the toggle is hidden and a group-specific hint text is shown.
      holder.showStateArea.setVisibility(View.INVISIBLE);
      holder.showState.setImageResource(0);
      holder.showModeView.setVisibility(View.GONE);
      holder.noVideo.setVisibility(View.GONE);

      if (groupPosition == 0) {
        holder.title.setTextColor(ContextCompat.getColor(mContext, R.color.gsdk_control_white_bg));
        holder.title.setText(R.string.gsdk_control_want_show_the_meeting_room);
      } else if (groupPosition == 1) {
        holder.title.setTextColor(ContextCompat.getColor(mContext, R.color.gsdk_control_white_bg));
        holder.title.setText(R.string.gsdk_control_no_more_conference_rooms);
      }

      holder.title.setCompoundDrawables(null, null, null, null);

      int count2 = getChildrenCount(groupPosition);
      // A placeholder is the only child, so its divider is hidden.
      if (count2 == childPosition + 1) {
        holder.line.setVisibility(View.GONE);
      } else {
        holder.line.setVisibility(View.VISIBLE);
      }
    }

    return view;
  }

  private String getUserName(CConfUserInfo userInfo, CConfUserPreviewInfo preInfo) {
    //共享桌面时，名字按共享格式显示
    if (preInfo == null || preInfo.getPreviewType() != 2L) {
      return userInfo.getUserName();
    } else {
      return MessageFormat.format(mContext.getString(R.string.gsdk_control_share_desktop), userInfo.getUserName());
    }
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }

  private void setOnClickListener(int groupPosition, int childPosition, CConfUserPreviewInfo info,
                                  View view) {
    // Each of the four views gets its own listener carrying the same row data.
    holder.showState.setOnClickListener(new ButtonListener(info, groupPosition, childPosition, view));
    holder.showStateArea.setOnClickListener(new ButtonListener(info, groupPosition, childPosition, view));
    holder.attendeeStateArea.setOnClickListener(new ButtonListener(info, groupPosition, childPosition, view));
    holder.showModeView.setOnClickListener(new ButtonListener(info, groupPosition, childPosition, view));
  }

  /**
   * Holds the row data captured at bind time, so a click reports the row as it was when last
   * bound.
   */
  class ButtonListener implements View.OnClickListener {

    private CConfUserPreviewInfo info;
    private int mGroupPosition;
    private int mChildPosition;
    private View mChildView;

    ButtonListener(CConfUserPreviewInfo info, int groupPosition, int childPositioin, View view) {
      this.info = info;
      mGroupPosition = groupPosition;
      mChildPosition = childPositioin;
      mChildView = view;
    }

    @Override
    public void onClick(View v) {

      // Dispatches by view id: the toggle or its area calls onShowChange, and the row area or mode
      // label calls onShowMode. Ids are checked against the shared holder, which works because
      // every row inflates the same layout. Nothing happens when no listener is set.
      if (v.getId() == holder.showStateArea.getId() || v.getId() == holder.showState.getId()) {
        if (listener != null) {
          listener.onShowChange(info, mGroupPosition, mChildPosition, v);
        }
      }

      if (v.getId() == holder.attendeeStateArea.getId() || v.getId() == holder.showModeView.getId()) {
        if (listener != null) {
          listener.onShowMode(info, mGroupPosition, mChildPosition, v);
        }
      }
    }
  }

  /**
   * Replaces any previous listener; rows bound afterwards pass clicks to it.
   */
  public void setClickListener(AttendeeClickListener listener) {
    this.listener = listener;
  }

  public interface AttendeeClickListener {
    void onShowChange(CConfUserPreviewInfo info, int groupPosition, int childPosition, View view);

    void onShowMode(CConfUserPreviewInfo info, int groupPosition, int childPosition, View view);
  }

  class GroupHolder {
    public IconButton showMode;
    public TextView txt;
  }

  /**
   * Row view references cached in the view tag so recycled rows skip findViewById.
   */
  public class AttendeeItemHolder {
    TextView title = null;
    TextView noVideo = null;
    TextView identity = null;
    ImageView showState = null;
    TextView showModeView = null;
    ImageView cellLine = null;
    View line = null;
    LinearLayout showStateArea = null;
    PercentRelativeLayout attendeeStateArea = null;
  }
}
