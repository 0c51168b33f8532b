/*
 * Describes one row of a settings list: an icon resource, a title, a MineItemType that selects how
 * the row is shown, and an on/off state for switch rows. createItems builds the fixed list of
 * rows. It reads the current switch states from the push service and the lock pattern settings at
 * the moment of the call, so a list built earlier does not follow later changes.
 */
package cn.dranevex.mobileoa.model;

import android.content.Context;

import cn.dranevex.mobileoa.LockPatternConfig;
import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.enums.MineItemType;
import cn.dranevex.mobileoa.util.AppUtil;
import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;
import java.util.List;

public class MineItemModel {
    private static final String TAG = "MineItemModel";

    private int icon;
    private String title;
    private MineItemType type;

    private boolean isOpen;

    /**
     * Leaves icon at 0 and isOpen at false.
     */
    public MineItemModel(String title, MineItemType type) {
        this.title = title;
        this.type = type;
    }

    /**
     * Leaves isOpen at false, the state used by the rows that are not switches.
     */
    public MineItemModel(int icon, String title, MineItemType type) {
        this.icon = icon;
        this.title = title;
        this.type = type;
    }

    public MineItemModel(int icon, String title, MineItemType type, boolean isOpen) {
        this.icon = icon;
        this.title = title;
        this.type = type;
        this.isOpen = isOpen;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public MineItemType getType() {
        return type;
    }

    public void setType(MineItemType type) {
        this.type = type;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    @Override
    public String toString() {
        // Omits isOpen.
        return "MineItemModel{" +
                "icon=" + icon +
                ", title='" + title + '\'' +
                ", type=" + type +
                '}';
    }

    /**
     * Returns a new ArrayList on each call with six rows in a fixed order: two SWITCH rows, then
     * three ARROW rows, then one VERSION row.
     */
    public static List<MineItemModel> createItems(Context context){
        List<MineItemModel> tempList = new ArrayList<>();
        // The push switch shows as on when JPushInterface reports that push is not stopped, hence
        // the negation.
        tempList.add(new MineItemModel(R.mipmap.mine_new_msg_notice_icon, context.getString(R.string.mine_new_msg_notice_item_info), MineItemType.SWITCH, !JPushInterface.isPushStopped(context)));
        tempList.add(new MineItemModel(R.mipmap.mine_gestures_unlock_icon, context.getString(R.string.mine_gestures_unlock_item_info), MineItemType.SWITCH, LockPatternConfig.getInstance(context).lockPattern()));
        tempList.add(new MineItemModel(R.mipmap.share_icon, context.getString(R.string.mine_share_item_info), MineItemType.ARROW));
        // This row and the next one share the change_password icon.
        tempList.add(new MineItemModel(R.mipmap.change_password, context.getString(R.string.mine_share_item_customer_service_email), MineItemType.ARROW));
        tempList.add(new MineItemModel(R.mipmap.change_password, context.getString(R.string.mine_change_phone_num_login_password), MineItemType.ARROW));
        // The title is a format string resource filled with the app version name taken from
        // AppUtil.
        tempList.add(new MineItemModel(R.mipmap.mine_version_icon, context.getString(R.string.mine_version_item_info, AppUtil.getAppVersionName(context)), MineItemType.VERSION));
        return tempList;
    }
}
