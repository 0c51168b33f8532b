/*
 * Backs a two-group expandable list for arranging which attendees appear in a shared video layout.
 * Map key 0 holds the shown attendees and key 1 the hidden ones. Two box preview objects are kept:
 * mNewPreviewInfo is the working layout that switchShowMode, switchToBigShow and updateShowState
 * edit in place, and mOldPreviewInfo is a cloned snapshot. confirmAdjust copies the working layout
 * into the snapshot and sends it to the presenter, while cancelAdjust restores the working layout
 * from the snapshot. initData rebuilds both groups from the working layout and the presenter's
 * sorted, filtered attendee list. Row and header clicks are passed through ButtonListener to a
 * LayoutAdjustClickListener.
 */
package com.sellelor.sdk.control.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.sellelor.sdk.control.QSRemoteControllerSDK;
import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.ptz.filter.UserFilter;
import com.sellelor.sdk.control.ptz.layoutAttendee.LayoutAdjustAttendeeManageContract;
import com.sellelor.sdk.control.util.CommonUtil;
import com.sellelor.sdk.control.util.LocaleUtils;
import com.sellelor.sdk.control.view.IconButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Group count follows the size of the attendees map, so it is 0, 1 or 2 depending on what initData
 * managed to build.
 */
public class LayoutAdjustAdapter extends BaseExpandableListAdapter {
    /**
     * Log tag
     */
    private static final String TAG = LayoutAdjustAdapter.class.getSimpleName();

    /**
     * group names.
     */
    private String[] groupTypes = null;

    /**
     * holder.
     */
    private AttendeeItemHolder holder = null;

    /**
     * app context.
     */
    private Context mContext = null;

    /**
     * Working layout; initPreviewInfo takes it directly from the presenter, the adjust methods
     * edit it, and sendAdjust hands this same object to the presenter.
     */
    private CBoxPreviewInfo mNewPreviewInfo;
    /**
     * Snapshot cloned from the working layout. It stays null when the presenter returns no preview
     * info, so confirmAdjust, cancelAdjust and removeAttendee need a non-null preview before they
     * are called.
     */
    private CBoxPreviewInfo mOldPreviewInfo;

    /**
     * Key 0 is the shown group and key 1 the hidden group. initData fills it with new preview
     * entries built from user ID and preview type, not with the objects held in the working
     * layout.
     */
    private HashMap<Integer, ArrayList<CConfUserPreviewInfo>> attendees = new HashMap<>();

    /**
     * attendee management's presenter.
     */
    private LayoutAdjustAttendeeManageContract.Presenter mPresenter;
    /**
     * Set through setClickListener and may stay null; every callback site checks for null first.
     */
    private LayoutAdjustClickListener listener;

    /**
     * onShowChange fires for the show-state icon and its area, onShowMode for the attendee state
     * area and the show-mode label, and onSwitchShowMode for the group header button.
     */
    public interface LayoutAdjustClickListener {
        void onShowMode(CConfUserPreviewInfo attendees, int groupPosition, int childPosition, View view);

        void onShowChange(CConfUserPreviewInfo attendees, int groupPosition, int childPosition, View view);

        void onSwitchShowMode();
    }

    /**
     * LayoutAdjustAdapter constructor.
     *
     * @param context         : app context.
     * @param attendeePresenter : attendee management presenter, which is used for common operate.
     */
    public LayoutAdjustAdapter(Context context, LayoutAdjustAttendeeManageContract.Presenter attendeePresenter) {
        // The application context is stored and used for strings, drawables and inflating row
        // layouts.
        this.mContext = context.getApplicationContext();
        this.mPresenter = attendeePresenter;
        // Must run before loadData, because initData reads mNewPreviewInfo and returns with empty
        // groups while it is null.
        initPreviewInfo();
        // Array index matches the attendees map keys: 0 is the shown-group title and 1 the
        // hidden-group title.
        groupTypes = new String[]{mContext.getString(R.string.gsdk_control_show_video),
                mContext.getString(R.string.gsdk_control_hidden_video)};
        this.loadData();
    }

    /**
     * Returns the live map, so changes made by a caller show up in the list on the next
     * notifyDataSetChanged.
     */
    public HashMap<Integer, ArrayList<CConfUserPreviewInfo>> getAttendees() {
        return this.attendees;
    }

    /**
     * The working copy is whatever object the presenter returns, and only the snapshot is a clone.
     * If cloning fails, the error is printed and the snapshot keeps its previous value, which is
     * null on the first call.
     */
    private void initPreviewInfo() {
        this.mNewPreviewInfo = this.mPresenter.previewInfo();
        try {
            if (this.mNewPreviewInfo != null) {
                this.mOldPreviewInfo = (CBoxPreviewInfo)this.mNewPreviewInfo.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both overloads ignore their arguments apart from the null check and only rebuild the groups.
     * They do not notify the list, so the caller has to call notifyDataSetChanged.
     */
    public void newJoinConf(long userID, boolean isSelf) {
        initData();
    }

    public void newJoinConf(ArrayList<CConfUserInfo> userInfoArrayList) {
        // A null list leaves the groups unchanged.
        if (null == userInfoArrayList) {
            return;
        }
        this.initData();
    }

    private void loadData() {
        initData();
    }

    /**
     * Layout type 0 becomes 1, and any other type becomes 0. Only the local working layout changes
     * here; nothing reaches the presenter until confirmAdjust.
     */
    public void switchShowMode() {
        if (isFullScreen()) {
            this.mNewPreviewInfo.setPreviewLayoutType(1L);
        } else {
            this.mNewPreviewInfo.setPreviewLayoutType(0L);
        }
        this.notifyDataSetChanged();
    }

    public boolean isFullScreen() {
        // Full screen means layout type 0. A missing working layout counts as not full screen
        // rather than throwing.
        return null != this.mNewPreviewInfo && this.mNewPreviewInfo.getPreviewLayoutType() == 0;
    }

    public long getCurrentPreviewLayoutType() {
        // Dereferences the working layout without a null check.
        return this.mNewPreviewInfo.getPreviewLayoutType();
    }

    /**
     * is support adjust.
     *
     * @return support adjust.
     */
    public boolean canAdjust() {
        // True when the working layout holds at least one preview entry.
        return this.mNewPreviewInfo.getPreviewInfoList().size() != 0;
    }

    public void confirmAdjust() {
        // The snapshot's type and entries are overwritten from the working layout. Each entry is
        // cloned so that later edits to the working layout cannot change the snapshot.
        this.mOldPreviewInfo.setPreviewLayoutType(this.mNewPreviewInfo.getPreviewLayoutType());
        this.mOldPreviewInfo.getPreviewInfoList().clear();

        if (null != this.mNewPreviewInfo.getPreviewInfoList()) {
            for (CConfUserPreviewInfo info : this.mNewPreviewInfo.getPreviewInfoList()) {
                try {
                    this.mOldPreviewInfo.addUserPreviewInfo((CConfUserPreviewInfo)(info.clone()));
                } catch (CloneNotSupportedException e) {
                    CLogCatAdapter.e(TAG, e.toString());
                }
            }
        }

        printLog(this.mOldPreviewInfo.getPreviewInfoList(), "mOriginalShowList");
        // The snapshot is updated before sending, so isAdjustVideoShow reports no pending edits
        // once this returns.
        sendAdjust();
    }

    private void sendAdjust() {
        // Sends the working object itself, not a copy.
        this.mPresenter.adjustBoxPreviewInfo(this.mNewPreviewInfo);

        printLog(this.mNewPreviewInfo.getPreviewInfoList(), "mCurrentShowList");
    }

    /**
     * Logs entries as "id(name)," with names resolved by the presenter. For example, IDs 5 and 7,
     * where only 5 resolves to user A, give "5(A),7(unknow),". Null entries are skipped, and a
     * null list logs a single notice instead.
     */
    private void printLog(ArrayList<CConfUserPreviewInfo> arrayList, String tag) {
        String showList = "";
        if (arrayList == null) {
            CLogCatAdapter.i(TAG, "list is null");
            return;
        }

        for (CConfUserPreviewInfo pInfo : arrayList) {
            if (null == pInfo) {
                continue;
            }
            CConfUserPreviewInfo previewInfo = new CConfUserPreviewInfo(pInfo.getUserID(), pInfo.getPreviewType());
            CConfUserInfo curUserInfo = this.mPresenter.getUserInfo(previewInfo.getUserID());
            if (curUserInfo != null) {
                showList += (previewInfo.getUserID() + "(" + curUserInfo.getUserName() + "),");
            } else {
                showList += (previewInfo.getUserID() + "(unknow),");
            }
        }

        CLogCatAdapter.i(tag, showList);
    }

    public void cancelAdjust() {
        // Discards the current groups, copies the snapshot's type and cloned entries back into the
        // working layout, then rebuilds the groups. It does not notify the list.
        this.attendees.clear();
        this.mNewPreviewInfo.setPreviewLayoutType(this.mOldPreviewInfo.getPreviewLayoutType());
        this.mNewPreviewInfo.getPreviewInfoList().clear();

        printLog(this.mOldPreviewInfo.getPreviewInfoList(), "mOriginalShowList");

        for (CConfUserPreviewInfo info : this.mOldPreviewInfo.getPreviewInfoList()) {
            if (info != null) {
                try {
                    // Cloning keeps the snapshot independent, so edits made after cancelling do
                    // not leak into it.
                    this.mNewPreviewInfo.addUserPreviewInfo((CConfUserPreviewInfo)info.clone());
                } catch (CloneNotSupportedException e) {
                    CLogCatAdapter.e(TAG, e.toString());
                }
            }
        }
        printLog(this.mNewPreviewInfo.getPreviewInfoList(), "mCurrentShowList");

        this.initData();
    }

    public boolean isAdjustVideoShow() {
        // Relies on CBoxPreviewInfo.equals to detect unsaved edits, and refresh uses it to decide
        // whether to skip reloading.
        return !this.mNewPreviewInfo.equals(this.mOldPreviewInfo);
    }

    /**
     * remove attendee item.
     *
     * @param userId : id of the attendee to remove.
     * @return boolean
     */
    public boolean removeAttendee(long userId) {
        // Removes every entry for the user from both groups and from both preview layouts. This
        // way cancelAdjust cannot restore the user and confirmAdjust cannot send them. The list is
        // notified only when a group row was removed, and the result is true in every case.
        boolean modify = false;
        // Group lists are assumed to hold no null entries here, unlike the preview lists below.
        ArrayList<CConfUserPreviewInfo> aList = this.attendees.get(0);
        if (null != aList) {
            Iterator<CConfUserPreviewInfo> aInfoList = aList.iterator();
            while (aInfoList.hasNext()) {
                CConfUserPreviewInfo item = aInfoList.next();
                if (item.getUserID() == userId) {
                    aInfoList.remove();
                    modify = true;
                }
            }
        }

        aList = this.attendees.get(1);
        if (null != aList) {
            Iterator<CConfUserPreviewInfo> aInfoList = aList.iterator();
            while (aInfoList.hasNext()) {
                CConfUserPreviewInfo item = aInfoList.next();
                if (item.getUserID() == userId) {
                    aInfoList.remove();
                    if (!modify) {
                        modify = true;
                    }
                }
            }
        }

        // The snapshot is also purged so a later cancel does not bring the departed user back.
        ArrayList<CConfUserPreviewInfo> list = this.mOldPreviewInfo.getPreviewInfoList();
        if (null != list) {
            Iterator<CConfUserPreviewInfo> aInfoList = list.iterator();
            while (aInfoList.hasNext()) {
                CConfUserPreviewInfo item = aInfoList.next();
                if (item == null) {
                    continue;
                }
                if (userId == item.getUserID()) {
                    aInfoList.remove();
                }
            }
        }

        list = this.mNewPreviewInfo.getPreviewInfoList();
        if (null != list) {
            Iterator<CConfUserPreviewInfo> aInfoList = list.iterator();
            while (aInfoList.hasNext()) {
                CConfUserPreviewInfo item = aInfoList.next();
                if (item == null) {
                    continue;
                }
                if (userId == item.getUserID()) {
                    aInfoList.remove();
                }
            }
        }

        if (modify) {
            this.notifyDataSetChanged();
        }

        return true;
    }

    /**
     * Bounds-checked lookup: size >= position + 1 is the same as position < size. For the
     * placeholder row of an empty group, or a user the presenter does not know, it returns null,
     * and getChildView then draws the empty-message row.
     */
    private CConfUserInfo getUserInf(int groupPosition, int childPosition) {
        if ((this.attendees != null) && (this.attendees.size() >= (groupPosition + 1))) {
            ArrayList<CConfUserPreviewInfo> curGourd = this.attendees.get(groupPosition);
            if ((curGourd != null) && (curGourd.size() >= (childPosition + 1))) {
                CConfUserPreviewInfo curInfo = curGourd.get(childPosition);
                if (curInfo != null) {
                    return this.mPresenter.getUserInfo(curInfo.getUserID());
                }
            }
        }

        return null;
    }

    /**
     * Moves an entry into the first, big slot or toggles full screen. Example with working list
     * [A,B,C] and type 0: tapping C keeps type 0 and swaps to [C,B,A]. Tapping A, which is already
     * first, switches to type 1 with no swap. With type 1, any tap sets type 0, and a non-first
     * entry is also moved to the front.
     */
    public boolean switchToBigShow(CConfUserPreviewInfo info) {
        int showIndex = this.mNewPreviewInfo.getPreviewInfoList().indexOf(info);
        // Returns false when the entry is null or not in the working layout.
        if (showIndex == -1 || info == null) {
            return false;
        }

        if (this.mNewPreviewInfo.getPreviewLayoutType() == 1L) {
            this.mNewPreviewInfo.setPreviewLayoutType(0L);
        } else if (showIndex == 0) {
            this.mNewPreviewInfo.setPreviewLayoutType(1L);
        }

        if (showIndex != 0) {
            Collections.swap(this.mNewPreviewInfo.getPreviewInfoList(), 0, showIndex);

            // The shown group is swapped the same way so the row order matches the working layout.
            ArrayList<CConfUserPreviewInfo> showList = this.attendees.get(0);
            if (showList != null) {
                int index = showList.indexOf(info);
                if (index == 0 || index == -1) {
                    return false;
                }
                Collections.swap(showList, 0, index);
            }
        }

        this.notifyDataSetChanged();
        return true;
    }

    /**
     * groupId is the group the tapped row is in: 0 hides the attendee and 1 shows it. Other values
     * change nothing and return true. Neither branch notifies the list, so the caller refreshes
     * the view.
     */
    public boolean updateShowState(CConfUserPreviewInfo info, int groupId) {
        if (groupId == 0) {
            // At least one attendee must stay shown, so hiding is refused when the working layout
            // has one entry or none.
            if (this.mNewPreviewInfo.getPreviewInfoList().size() <= 1) {
                return false;
            }

            ArrayList<CConfUserPreviewInfo> unShowList = this.attendees.get(1);
            if (unShowList != null) {
                CConfUserPreviewInfo newInfo = new CConfUserPreviewInfo(info.getUserID(), info.getPreviewType());
                // The new hidden entry is placed first and then re-sorted, so its final position
                // follows the ranking in sortUnShowList.
                unShowList.add(0, newInfo);
                this.sortUnShowList(unShowList);
            }
            ArrayList<CConfUserPreviewInfo> showList = this.attendees.get(groupId);
            if (showList != null) {
                if (showList.contains(info)) {
                    showList.remove(info);
                }
            }
            this.mNewPreviewInfo.getPreviewInfoList().remove(info);
        } else if (groupId == 1) {
            // Showing is refused once four entries are already shown.
            if (this.mNewPreviewInfo.getPreviewInfoList().size() >= 4) {
                return false;
            }

            CConfUserPreviewInfo newInfo = new CConfUserPreviewInfo(info.getUserID(), info.getPreviewType());
            // Key 0 always exists after initData has run with a working layout, which this branch
            // requires.
            ArrayList<CConfUserPreviewInfo> showList = this.attendees.get(0);
            // The default insert point is 1 in full screen, which keeps the big first slot, and 0
            // otherwise. The loop moves it to just after the last shown main speaker. Example:
            // shown [A,B,C] in full screen with B as main speaker gives addIndex 2, so the result
            // is [A,B,new,C]. With no main speaker the result is [A,new,B,C].
            int addIndex = this.isFullScreen() ? 1 : 0;
            for (int j = showList.size() - 1; j >= 0; --j) {
                CConfUserPreviewInfo curInfo = showList.get(j);
                CConfUserInfo userInfo = this.mPresenter.getUserInfo(curInfo.getUserID());
                if (userInfo != null && userInfo.isRoleMainSpeaker()) {
                    addIndex = j + 1;
                    break;
                }
            }

            CLogCatAdapter.i(TAG, "addIndex = " + addIndex);
            // An index at or past the end appends instead, as when the group is empty in full
            // screen (index 1, size 0).
            if (addIndex < showList.size()) {
                showList.add(addIndex, newInfo);
                // The same new object goes into both the group and the working layout, so later
                // indexOf lookups line up.
                this.mNewPreviewInfo.getPreviewInfoList().add(addIndex, newInfo);
            } else {
                showList.add(newInfo);
                this.mNewPreviewInfo.getPreviewInfoList().add(newInfo);
            }

            ArrayList<CConfUserPreviewInfo> unShowList = this.attendees.get(groupId);
            if (unShowList != null) {
                if (unShowList.contains(info)) {
                    unShowList.remove(info);
                }
            }
        }

        return true;
    }

    private void initData() {
        // The map is cleared first, so with no working layout it stays empty and getGroupCount
        // returns 0.
        this.attendees.clear();

        ArrayList<CConfUserPreviewInfo> showList = new ArrayList<>();
        ArrayList<CConfUserPreviewInfo> unShowList = new ArrayList<>();

        if (null == this.mNewPreviewInfo) {
            return;
        }

        if (null != this.mNewPreviewInfo.getPreviewInfoList()) {
            for (CConfUserPreviewInfo info : this.mNewPreviewInfo.getPreviewInfoList()) {
                showList.add(new CConfUserPreviewInfo(info.getUserID(), info.getPreviewType()));
            }
        }

        // All presenter attendees are sorted before being passed to the filter, together with the
        // local user, the share flags and the shown list.
        ArrayList<Map.Entry<Long, CConfUserInfo>> arraylist = new ArrayList<>(this.mPresenter.getAttendeeList().entrySet());
        this.sortUnShowList(arraylist);

        ArrayList<CConfUserPreviewInfo> nullList = UserFilter.getInstance().getUnShowUser(arraylist, mPresenter.getUserInfo(mPresenter.getLocalUserID()),
                mPresenter.isAllowShareVideo(), mPresenter.isConferenceRoomMonitor(), showList);

        // The hidden group is added only when the filter returns a list. Otherwise the map holds
        // only key 0 and the list shows one group.
        if (nullList != null) {
            unShowList.addAll(nullList);
            this.attendees.put(1, unShowList);
        }
        this.attendees.put(0, showList);
    }

    /**
     * Ranks preview entries by the presenter's user records. Unresolved users come first and the
     * local user comes next. Among equal roles, media share status 2 comes first, then the higher
     * status, then client types in the order 13, 14, 2, 6, then the higher index. Differing roles
     * put the higher role first.
     */
    private void sortUnShowList(ArrayList<CConfUserPreviewInfo> list) {
        Collections.sort(list, new Comparator<CConfUserPreviewInfo>() {
            @Override
            public int compare(CConfUserPreviewInfo lhs, CConfUserPreviewInfo rhs) {
                if (lhs == null) {
                    return -1;
                } else if (lhs == null) {
                    return 1;
                }
                // Each comparison calls the presenter twice, so sorting depends on user records
                // being available at that moment.
                CConfUserInfo left = mPresenter.getUserInfo(lhs.getUserID());
                CConfUserInfo right = mPresenter.getUserInfo(rhs.getUserID());
                if (left == null) {
                    return -1;
                } else if (right == null) {
                    return 1;
                }
                if (left.getUserID() == mPresenter.getLocalUserID()) {
                    return -1;
                } else if (right.getUserID() == mPresenter.getLocalUserID()) {
                    return 1;
                }
                if (left.getUserRole() == right.getUserRole()) {
                    if (right.getMediaShareStatus() == 2L) {
                        return 1;
                    } else if (left.getMediaShareStatus() == 2L) {
                        return -1;
                    }

                    if (right.getMediaShareStatus() != left.getMediaShareStatus()) {
                        // Differences are reduced to 1 or -1 rather than returned directly,
                        // because compare must return an int.
                        return (right.getMediaShareStatus() - left.getMediaShareStatus()) > 0 ? 1 : -1;
                    } else if (right.getMediaShareStatus() == left.getMediaShareStatus()) {
                        // If the client types differ but neither is one of the four listed,
                        // control reaches the final role comparison.
                        if (right.getUserClientType() != left.getUserClientType()) {
                            if (right.getUserClientType() == 13L) {
                                return 1;
                            } else if (left.getUserClientType() == 13L) {
                                return -1;
                            }
                            if (right.getUserClientType() == 14L) {
                                return 1;
                            } else if (left.getUserClientType() == 14L) {
                                return -1;
                            }
                            if (right.getUserClientType() == 2L) {
                                return 1;
                            } else if (left.getUserClientType() == 2L) {
                                return -1;
                            }
                            if (right.getUserClientType() == 6L) {
                                return 1;
                            } else if (left.getUserClientType() == 6L) {
                                return -1;
                            }
                        } else {
                            if (right.getIndex() == left.getIndex()) {
                                return 0;
                            }
                            return (right.getIndex() - left.getIndex()) > 0 ? 1 : -1;
                        }
                    }
                }
                return (right.getUserRole() - left.getUserRole()) > 0 ? 1 : -1;
            }
        });
    }

    /**
     * Applies the same ranking to attendee map entries, reading each user record from the entry
     * instead of asking the presenter. initData uses this overload.
     */
    private void sortUnShowList(List<Map.Entry<Long, CConfUserInfo>> list) {
        Collections.sort(list, new Comparator<Map.Entry<Long, CConfUserInfo>>() {
            @Override
            public int compare(Map.Entry<Long, CConfUserInfo> lhs, Map.Entry<Long, CConfUserInfo> rhs) {
                if (lhs == null) {
                    return -1;
                } else if (rhs == null) {
                    return 1;
                }
                CConfUserInfo left = lhs.getValue();
                CConfUserInfo right = rhs.getValue();
                if (left == null) {
                    return -1;
                } else if (right == null) {
                    return 1;
                }
                if (left.getUserID() == mPresenter.getLocalUserID()) {
                    return -1;
                } else if (right.getUserID() == mPresenter.getLocalUserID()) {
                    return 1;
                }
                if (left.getUserRole() == right.getUserRole()) {
                    if (right.getMediaShareStatus() == 2L) {
                        return 1;
                    } else if (left.getMediaShareStatus() == 2L) {
                        return -1;
                    }

                    if (right.getMediaShareStatus() != left.getMediaShareStatus()) {
                        return (right.getMediaShareStatus() - left.getMediaShareStatus()) > 0 ? 1 : -1;
                    } else if (right.getMediaShareStatus() == left.getMediaShareStatus()) {
                        if (right.getUserClientType() != left.getUserClientType()) {
                            if (right.getUserClientType() == 13L) {
                                return 1;
                            } else if (left.getUserClientType() == 13L) {
                                return -1;
                            }
                            if (right.getUserClientType() == 14L) {
                                return 1;
                            } else if (left.getUserClientType() == 14L) {
                                return -1;
                            }
                            if (right.getUserClientType() == 2L) {
                                return 1;
                            } else if (left.getUserClientType() == 2L) {
                                return -1;
                            }
                            if (right.getUserClientType() == 6L) {
                                return 1;
                            } else if (left.getUserClientType() == 6L) {
                                return -1;
                            }
                        } else {
                            if (right.getIndex() == left.getIndex()) {
                                return 0;
                            }
                            return (right.getIndex() - left.getIndex()) > 0 ? 1 : -1;
                        }
                    }
                }
                return (right.getUserRole() - left.getUserRole()) > 0 ? 1 : -1;
            }
        });
    }

    /**
     * Without force, a reload is skipped while there are unsaved edits, so a remote update does
     * not overwrite them. Otherwise the working layout and snapshot are re-read, the groups
     * rebuilt and the list notified.
     */
    public void refresh(boolean isForce) {
        if (!isForce && isAdjustVideoShow()) {
            return;
        }

        initPreviewInfo();
        this.initData();
        this.notifyDataSetChanged();
    }

    /**
     * Chooses the button text and left icon from the full-screen state. Each icon is sized to its
     * minimum width and height before it is attached.
     */
    private void updateShowModeState(IconButton modeView, boolean isFullState) {
        if (!isFullState) {
            modeView.setText(mContext.getString(R.string.gsdk_control_switch_zoom));
            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.gsdk_control_show_mode_zoom);

            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                modeView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        } else {
            modeView.setText(mContext.getString(R.string.gsdk_control_average));

            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.gsdk_control_show_mode_average);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                modeView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }
    }

    @Override
    public int getGroupCount() {
        return this.attendees.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An empty shown or hidden group still reports one child, so a placeholder row with a
        // message is drawn. getChild returns null for that row.
        if (groupPosition == 0 || groupPosition == 1) {
            if (this.attendees.get(groupPosition).size() == 0) {
                return 1;
            } else {
                return this.attendees.get(groupPosition).size();
            }
        } else {
            return this.attendees.get(groupPosition).size();
        }
    }

    @Override
    public String getGroup(int groupPosition) {
        // Positions come from the map keys 0 and 1, which match the two titles.
        return groupTypes[groupPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        // IDs are plain positions, which hasStableIds reports as stable.
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupHolder groupHolder = null;
        final int position = groupPosition;

        // The header button's listener is attached only when the view is first inflated. A
        // recycled header keeps it.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gsdk_control_layout_adjust_group, parent, false);
            groupHolder = new GroupHolder();
            groupHolder.txt = (TextView) convertView.findViewById(R.id.txt);
            groupHolder.showMode = (IconButton) convertView.findViewById(R.id.show_mode);
            groupHolder.showMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onSwitchShowMode();
                    }
                }
            });
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        // Sets the label and enabled state for the shown group. Its visibility is decided again by
        // the block below.
        if (position == 0) {
            groupHolder.showMode.setVisibility(View.VISIBLE);
            groupHolder.showMode.setEnabled(true);
            updateShowModeState(groupHolder.showMode, isFullScreen());
            if (canAdjustDisplayMode()) {
                groupHolder.showMode.setVisibility(View.VISIBLE);
            } else {
                groupHolder.showMode.setVisibility(View.GONE);
            }
        } else {
            groupHolder.showMode.setVisibility(View.INVISIBLE);
            groupHolder.showMode.setText("");
            groupHolder.showMode.setEnabled(false);
        }

        // Final visibility for every group: hidden when exactly one attendee is shown, and
        // otherwise visible only in full screen when the display mode may be changed.
        if (isOnlyOneShow()) {
            groupHolder.showMode.setVisibility(View.GONE);
        } else if (this.isFullScreen() && canAdjustDisplayMode()) {
            groupHolder.showMode.setVisibility(View.VISIBLE);
        } else {
            groupHolder.showMode.setVisibility(View.GONE);
        }
        groupHolder.txt.setText(groupTypes[groupPosition]);

        return convertView;
    }

    /**
     * True when the shown group holds exactly one entry, which also disables hiding that entry.
     */
    private boolean isOnlyOneShow() {
        return this.attendees.get(0) != null && this.attendees.get(0).size() == 1;
    }

    @Override
    public CConfUserPreviewInfo getChild(int groupPosition, int childPosition) {
        // Returns null for a missing or empty group, which is the placeholder row.
        List<CConfUserPreviewInfo> childList = this.attendees.get(groupPosition);
        if ((childList != null) && (childList.size() > 0)) {
            return this.attendees.get(groupPosition).get(childPosition);
        } else {
            return null;
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Same as the position, matching the stable-ID claim.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {
        View newView = convertView;

        // Assigns the shared holder field to this row's holder. updateShowButtonState and
        // setOnClickListener write through that field, so they must run during this call for the
        // same row.
        if (newView == null) {
            newView = LayoutInflater.from(mContext).inflate(R.layout.gsdk_control_attendee_item, parent, false);
            holder = new AttendeeItemHolder();
            holder.title = (TextView) newView.findViewById(R.id.tvTitle);
            holder.empty = (TextView) newView.findViewById(R.id.empty);
            holder.noVideo = (TextView) newView.findViewById(R.id.no_video);
            holder.identity = (TextView) newView.findViewById(R.id.tvIdentity);
            holder.showState = (ImageView) newView.findViewById(R.id.show_state);
            holder.attendeeStateArea = (PercentRelativeLayout) newView.findViewById(R.id.attendee_state_area);
            holder.showMode = (TextView) newView.findViewById(R.id.show_mode);
            holder.cellLine = (ImageView) newView.findViewById(R.id.cellLine);
            holder.showStateArea = (LinearLayout) newView.findViewById(R.id.show_state_area);
            holder.line = newView.findViewById(R.id.line);
            newView.setTag(holder);
        } else {
            holder = (AttendeeItemHolder) newView.getTag();
        }
        // Null for the placeholder row or an unknown user, which selects the empty-message branch
        // below.
        final CConfUserInfo userInfo = getUserInf(groupPosition, childPosition);
        int count = 0;
        // The cell line ends up hidden on every path.
        if (groupPosition > 1) {
            holder.cellLine.setVisibility(View.GONE);
        } else {
            if (this.attendees.get(groupPosition) != null) {
                count = this.attendees.get(groupPosition).size();
            }
            if (((childPosition + 1) != count) && (count > 0)) {
                holder.cellLine.setVisibility(View.GONE);
            } else {
                holder.cellLine.setVisibility(View.GONE);
            }
        }

        // Recycled rows can carry a previous identity icon and text, so both are cleared before
        // binding.
        holder.identity.setCompoundDrawables(null, null, null, null);
        holder.identity.setText("");
        if (userInfo != null) {
            holder.empty.setText("");
            holder.empty.setVisibility(View.GONE);
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setTextColor(Color.BLACK);
            holder.identity.setTextColor(Color.BLACK);
            // Not null here, because a user record was found at this same position.
            final CConfUserPreviewInfo info = getChild(groupPosition, childPosition);

            StringBuilder identityBuilder = CommonUtil.getUserIdentity(mContext, userInfo, mPresenter.getLocalUserID(), info);

            holder.title.setText(getUserName(userInfo, info));
            if (identityBuilder.length() > 0) {
                holder.identity.setText(identityBuilder);
            } else {
                holder.identity.setText("");
            }
            holder.attendeeStateArea.setVisibility(View.VISIBLE);
            holder.showStateArea.setVisibility(View.VISIBLE);
            holder.noVideo.setVisibility(View.GONE);
            // A shown row gets the checked icon. It switches to the disabled icon when it is the
            // only shown row or when layout changes are not allowed, yet the view stays enabled.
            if (groupPosition == 0) {
                this.updateShowButtonState(R.drawable.gsdk_control_check_on, true);
                if (isOnlyOneShow()) {
                    holder.showMode.setVisibility(View.GONE);
                    holder.attendeeStateArea.setVisibility(View.GONE);
                    this.updateShowButtonState(R.drawable.gsdk_control_check_disable, true);
                } else {
                    if (!canAdjustDisplayLayout()) {
                        this.updateShowButtonState(R.drawable.gsdk_control_check_disable, true);
                    }

                    if (canAdjustDisplayMode()) {
                        holder.showMode.setVisibility(View.VISIBLE);
                        holder.attendeeStateArea.setVisibility(View.VISIBLE);
                    } else {
                        holder.showMode.setVisibility(View.GONE);
                        holder.attendeeStateArea.setVisibility(View.GONE);
                    }
                }
            } else if ((2L == info.getPreviewType()) ||
                    (1L == info.getPreviewType())) {
                if (canAdjustDisplayLayout()) {
                    this.updateShowButtonState(R.drawable.gsdk_control_check_off, true);
                } else {
                    this.updateShowButtonState(R.drawable.gsdk_control_no_video, true);
                }
            } else {
                holder.noVideo.setVisibility(View.VISIBLE);
                this.updateShowButtonState(R.drawable.gsdk_control_no_video, false);
            }

            if (groupPosition == 0) {
                holder.showMode.setVisibility(View.VISIBLE);
                // In full screen the first row is the big slot and gets the zoom background with
                // white text. Other rows get the averaging background.
                if (this.isFullScreen() && childPosition == 0) {
                    holder.showMode.setText(R.string.gsdk_control_zoom);
                    holder.showMode.setBackground(null);
                    holder.showMode.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                    holder.showMode.setBackground(ContextCompat.getDrawable(mContext, R.drawable.gsdk_control_zoom_bg));
                    holder.showMode.setTextColor(ContextCompat.getColorStateList(mContext, R.color.gsdk_control_white));
                } else {
                    holder.showMode.setText(R.string.gsdk_control_zoom);
                    holder.showMode.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                    holder.showMode.setBackground(ContextCompat.getDrawable(mContext, R.drawable.gsdk_control_averagin_bg));
                    holder.showMode.setTextColor(ContextCompat.getColorStateList(mContext, R.color.gsdk_control_mute_selector));
                }

                // The mode controls are hidden again when only one attendee is shown or display
                // mode changes are not allowed.
                if (isOnlyOneShow() || !canAdjustDisplayMode()) {
                    holder.showMode.setVisibility(View.GONE);
                    holder.attendeeStateArea.setVisibility(View.GONE);
                }
            } else {
                holder.showMode.setVisibility(View.GONE);
                holder.attendeeStateArea.setVisibility(View.GONE);
            }
            Drawable drawable = null;
            // A preview type 2 entry gets the desktop icon. Otherwise PC or phone icons follow the
            // client type, and other types get none.
            if (info.getPreviewType() == 2L) {
                drawable = ContextCompat.getDrawable(this.mContext, R.drawable.gsdk_control_clent_type_desktop);
            } else if (CConfUserInfo.ClientType.isPc(userInfo.getUserClientType())) {
                drawable = ContextCompat.getDrawable(this.mContext, R.drawable.gsdk_control_clent_type_pc);
            } else if (CConfUserInfo.ClientType.isPhone(userInfo.getUserClientType())) {
                drawable = ContextCompat.getDrawable(this.mContext, R.drawable.gsdk_control_clent_type_phone);
            }

            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.identity.setCompoundDrawables(null, null, drawable, null);
                holder.identity.setCompoundDrawablePadding(10);
            }

            // Listeners are rebound on every bind so a recycled row reports its current entry and
            // position.
            setOnClickListener(groupPosition, childPosition, getChild(groupPosition, childPosition), newView);

            // Only the last row of the shown group drops its bottom divider.
            if ((getChildrenCount(groupPosition) == (childPosition + 1)) && (groupPosition == 0)) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
        } else {
            // Placeholder row: the message depends on the presenter's packet-display flag and on
            // which group is empty.
            holder.showStateArea.setVisibility(View.GONE);
            holder.empty.setVisibility(View.VISIBLE);
            holder.title.setText("");
            holder.title.setVisibility(View.GONE);
            holder.showState.setImageResource(0);
            holder.showMode.setVisibility(View.GONE);
            holder.attendeeStateArea.setVisibility(View.GONE);
            holder.attendeeStateArea.setVisibility(View.GONE);
            holder.noVideo.setVisibility(View.GONE);
            if (mPresenter != null && mPresenter.isPacketDisplay()) {
                if (groupPosition == 0) {
                    holder.empty.setTextColor(ContextCompat.getColor(mContext, R.color.gsdk_control_white_bg));
                    holder.empty.setText(R.string.gsdk_control_no_share_please_wait);
                } else if (groupPosition == 1) {
                    holder.empty.setTextColor(ContextCompat.getColor(mContext, R.color.gsdk_control_white_bg));
                    holder.empty.setText(R.string.gsdk_control_no_more_conference_rooms);
                }
            } else {
                if (groupPosition == 0) {
                    holder.empty.setTextColor(ContextCompat.getColor(mContext, R.color.gsdk_control_white_bg));
                    holder.empty.setText(R.string.gsdk_control_want_show_the_meeting_room);
                } else if (groupPosition == 1) {
                    holder.empty.setTextColor(ContextCompat.getColor(mContext, R.color.gsdk_control_white_bg));
                    holder.empty.setText(R.string.gsdk_control_no_more_conference_rooms);
                }
            }

            holder.empty.setCompoundDrawables(null, null, null, null);
            // The placeholder is the only row in its group, so this usually hides the divider.
            if ((getChildrenCount(groupPosition)) == (childPosition + 1)) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
        }
        return newView;
    }

    /**
     * Writes to the holder of the row currently being bound. A resId of 0 or less leaves the row
     * unchanged.
     */
    private void updateShowButtonState(int resId, boolean isEnable) {
        if (resId > 0) {
            this.holder.showState.setImageResource(resId);
            this.holder.showState.setEnabled(isEnable);
            this.holder.showStateArea.setEnabled(isEnable);
        }
    }

    /**
     * Layout changes are restricted only while the conference room is synced. There a self
     * attendee, or a speaker who is not master, may not change the layout, and everyone else may.
     */
    public boolean canAdjustDisplayLayout() {
        if (mPresenter != null && mPresenter.isConferenceRoomSync()) {
            if (mPresenter.getSelfAttendee()) {
                return false;
            }

            if (mPresenter.getSelfSpeaker()) {
                // conference speaker
                if (!mPresenter.getSelfMaster()) {
                    // not master
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Mode changes are refused only for a self attendee while the conference room is synced.
     */
    private boolean canAdjustDisplayMode() {
        if (mPresenter != null && mPresenter.isConferenceRoomSync() && mPresenter.getSelfAttendee()) {
            return false;
        }

        return true;
    }

    private String getUserName(CConfUserInfo userInfo, CConfUserPreviewInfo previewInfo) {
        String userName = null;

        // A desktop-share entry (preview type 2) shows the user name inside the share-desktop
        // string, formatted with the user's locale.
        if (previewInfo != null && previewInfo.getPreviewType() == 2L) {
            Locale locale = LocaleUtils.getUserLocale(QSRemoteControllerSDK.getContext());
            userName = String.format(locale, mContext.getString(R.string.gsdk_control_share_desktop),
                    userInfo.getUserName());
        } else {
            userName = userInfo.getUserName();
        }

        return userName;
    }

    /**
     * set click on one show button.
     *
     * @param groupPosition : groupId.
     * @param childPosition : childId.
     * @param info          : info.
     */
    private void setOnClickListener(
            final int groupPosition,
            final int childPosition,
            final CConfUserPreviewInfo info,
            final View view) {

        // All four views share one listener type, which routes the click by view ID.
        holder.showState.setOnClickListener(new ButtonListener(info, groupPosition, childPosition, view));
        holder.showStateArea.setOnClickListener(new ButtonListener(info, groupPosition, childPosition, view));
        holder.attendeeStateArea.setOnClickListener(new ButtonListener(info, groupPosition, childPosition, view));
        holder.showMode.setOnClickListener(new ButtonListener(info, groupPosition, childPosition, view));
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public void setClickListener(LayoutAdjustClickListener listener) {
        this.listener = listener;
    }

    /**
     * Caches one row's views in its tag so recycled rows skip the findViewById calls.
     */
    public class AttendeeItemHolder {
        TextView title = null;
        TextView noVideo = null;
        TextView identity = null;
        ImageView showState = null;
        TextView showMode = null;
        ImageView cellLine = null;
        TextView empty = null;
        View line = null;
        LinearLayout showStateArea = null;
        PercentRelativeLayout attendeeStateArea = null;
    }

    class GroupHolder {
        public TextView txt;
        public IconButton showMode;
    }

    /**
     * Captures the row's entry and positions at bind time, so a click reports the data of the row
     * that was bound.
     */
    class ButtonListener implements View.OnClickListener {
        private CConfUserPreviewInfo info;
        private int mChildPosition;
        private int mGroupPosition;
        private View mChildView;

        ButtonListener(CConfUserPreviewInfo previewInfo, int groupId, int childId, View view) {
            this.info = previewInfo;
            this.mGroupPosition = groupId;
            this.mChildPosition = childId;
            this.mChildView = view;
        }

        @Override
        public void onClick(View v) {
            // The IDs come from the row layout and are the same for every row, so comparing
            // against the shared holder works whichever row was bound last. A click matching
            // neither pair does nothing.
            if ((v.getId() == holder.showStateArea.getId() || v.getId() == holder.showState.getId())
                    && listener != null) {
                listener.onShowChange(info, mGroupPosition, mChildPosition, v);
            }
            if ((v.getId() == holder.attendeeStateArea.getId() || v.getId() == holder.showMode.getId())
                    && listener != null) {
                listener.onShowMode(info, mGroupPosition, mChildPosition, v);
            }
        }
    }
}
