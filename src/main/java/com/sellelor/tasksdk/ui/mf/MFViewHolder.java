/*
 * Fills one row of the manifest list from a manual manifest, a folder or a smart manifest.
 * createItemView inflates the row layout, caches its child views through bindViews and stores this
 * holder in the view's tag, so code holding the view can get the holder back with getTag. The
 * public setItemValue overloads choose a private filler by the object's runtime type. Each filler
 * sets the visibility of the row's optional parts, such as the subtitle, new flag, count area,
 * action area and select box, itself, because one row view can be refilled with a different kind
 * of object.
 */
package com.sellelor.tasksdk.ui.mf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.util.DimenUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.SmartManifest;
import com.sellelor.tasksdk.util.AvatarUtil;
import com.sellelor.tasksdk.util.ManifestUtil;
import com.sellelor.tasksdk.util.NumUtil;
import com.sellelor.tasksdk.util.UserUtil;

import java.util.List;

/**
 * 清单在列表中的视图封装类
 *
 */
public class MFViewHolder {
    public RelativeLayout itemBgRL;
    public ImageView avatarIV;
    public TextView titleTV;
    public TextView newFlagTV;
    public TextView subTitleTV;
    public ViewGroup numArea;
    public TextView totalNumTV;
    public TextView expireNumTV;
    public ViewGroup actionArea;
    public ImageButton menuBtn;
    public ImageView showBtn;
    public View deviderView;
    public ImageView selectBox;
    /**
     * Background color that the layout gives the row, read once in bindViews; nSetItemValue puts
     * it back for non-archived manifests after an archived manifest has replaced the background.
     */
    private int itemBgColor;

    public View createItemView(Context context) {
        // The null parent means the root layout params from the XML are not applied until a list
        // parent adds the view.
        View mfItemView = LayoutInflater.from(context).inflate(R.layout.ts_mf_list_item, null, false);
        bindViews(mfItemView);
        mfItemView.setTag(this);
        return mfItemView;
    }

    protected void bindViews(View convertView) {
        itemBgRL = (RelativeLayout) convertView.findViewById(R.id.ts_mf_item_bg);
        // Requires the layout to give ts_mf_item_bg a plain color background; any other drawable
        // makes this cast throw ClassCastException.
        itemBgColor = ((ColorDrawable) itemBgRL.getBackground()).getColor();
        avatarIV = (ImageView) convertView.findViewById(R.id.ts_common_item_avatar_iv);
        titleTV = (TextView) convertView.findViewById(R.id.ts_common_item_title_tv);
        newFlagTV = (TextView) convertView.findViewById(R.id.ts_common_item_new_flag);
        subTitleTV = (TextView) convertView.findViewById(R.id.ts_common_item_subtitle_tv);
        numArea = (ViewGroup) convertView.findViewById(R.id.ts_mf_item_num_area);
        actionArea = (ViewGroup) convertView.findViewById(R.id.ts_mf_item_action_area);
        totalNumTV = (TextView) convertView.findViewById(R.id.ts_common_item_num_tv);
        expireNumTV = (TextView) convertView.findViewById(R.id.ts_mf_item_expire_num_tv);
        menuBtn = (ImageButton) convertView.findViewById(R.id.ts_common_item_more_btn);
        showBtn = (ImageView) convertView.findViewById(R.id.ts_common_item_show_btn);
        deviderView = convertView.findViewById(R.id.ts_common_item_devider);
        selectBox = (ImageView) convertView.findViewById(R.id.ts_common_item_select_box);
    }

    /**
     * 设置清单行内容
     *
     * @param itemObj
     * @param totalNum
     * @param expireNum
     */
    public void setItemValue(Object itemObj, int totalNum, int expireNum) {
        // An object of none of the three types leaves the row unchanged, still showing whatever it
        // last held.
        if (itemObj instanceof Manifest) {
            setItemValue((Manifest) itemObj, totalNum, expireNum);
        } else if (itemObj instanceof Folder) {
            setItemValue((Folder) itemObj);
        } else if (itemObj instanceof SmartManifest) {
            setItemValue((SmartManifest) itemObj, totalNum, expireNum);
        }
    }

    /**
     * Used in selection mode: manifests show zero counts and their select box follows isSelected.
     * Smart manifests also show zero counts, and their select box is hidden.
     */
    public void setItemValue(Object itemObj, boolean isSelected) {
        if (itemObj instanceof Manifest) {
            // Counts are passed as zero, and the select box is made visible only when isSelected
            // is true.
            nSetItemValue((Manifest) itemObj, 0, 0, isSelected);
        } else if (itemObj instanceof Folder) {
            setItemValue((Folder) itemObj);
        } else if (itemObj instanceof SmartManifest) {
            setItemValue((SmartManifest) itemObj, 0, 0);
        }
    }

    /**
     * 设置手工清单行内容
     *
     * @param manifest
     * @param totalNum
     * @param expireNum
     */
    private void setItemValue(Manifest manifest, int totalNum, int expireNum) {
        // Normal mode passes false, so the select box is always hidden here.
        nSetItemValue(manifest, totalNum, expireNum, false);
    }

    /**
     * 设置手工清单行内容
     *
     * @param manifest
     * @param totalNum
     * @param expireNum
     */
    private void nSetItemValue(Manifest manifest, int totalNum, int expireNum, boolean isSelectedFlag) {
        AvatarUtil.setManifestAvatar(avatarIV, manifest, true);
        String title = ManifestUtil.getManifestTitle(manifest, titleTV.getContext());
        titleTV.setText(title);
        // 显示清单管理者
        if (manifest.isSystemDefault) {
            // System default manifests get no subtitle, and none of the manager text below is
            // written for them.
            subTitleTV.setVisibility(View.GONE);
        } else {
            // Both branches make the subtitle visible; only relationType 1 with the creator as the
            // manager takes the labeled-name path, and every other case shows the manager's plain
            // name.
            if (manifest.relationType == 1) {
                subTitleTV.setVisibility(View.VISIBLE);
                if (manifest.creatorId == manifest.managerId) { // 管理者即创建者时, 清单管理者显示主持人
                    UserUtil.setMemberNameWithText(subTitleTV, manifest.managerId, false, R.string.ts_mf_conf_host);
                } else {
                    UserUtil.setMemberName(subTitleTV, manifest.managerId);
                }
            } else {
                subTitleTV.setVisibility(View.VISIBLE);
                UserUtil.setMemberName(subTitleTV, manifest.managerId);
            }

            // These appends run after the name setter. For a manager who is the current user, the
            // subtitle reads the name, then ts_common_mf_me, then ts_common_mf_end; any other
            // manager gets only the end string.
            if (manifest.managerId == CacheManager.instance().getUserId()) {
                subTitleTV.append(subTitleTV.getContext().getString(R.string.ts_common_mf_me));
            }
            subTitleTV.append(subTitleTV.getContext().getString(R.string.ts_common_mf_end));
        }
        if (manifest.isNewFlag) {
            newFlagTV.setVisibility(View.VISIBLE);
        } else {
            newFlagTV.setVisibility(View.GONE);
            // The 230dp limit is set only when the flag is hidden, and the visible-flag branch
            // never clears it, so a reused row keeps the limit after it was once applied.
            titleTV.setMaxWidth(DimenUtil.dip2px(titleTV.getContext(), 230));
        }
        // Manifest rows show the counts and the divider and hide the folder action area.
        actionArea.setVisibility(View.GONE);
        numArea.setVisibility(View.VISIBLE);
        deviderView.setVisibility(View.VISIBLE);
        NumUtil.setTotalNum(totalNumTV, totalNum);
        NumUtil.setExpireNum(expireNumTV, expireNum);
        if (isSelectedFlag) {
            selectBox.setVisibility(View.VISIBLE);
        } else {
            selectBox.setVisibility(View.GONE);
        }

        // Archived manifests get the expanded background; other manifests get the row's own
        // background back.
        if (manifest.isArchived) {
            // A non-archived manifest must get itemBgColor back here; otherwise a reused row would
            // keep the archived color.
            itemBgRL.setBackgroundColor(itemBgRL.getResources().getColor(R.color.ts_mf_item_expand_bg));
        } else {
            itemBgRL.setBackgroundColor(itemBgColor);
        }
    }

    /**
     * 设置文件夹列表行内容
     *
     * @param folder
     */
    private void setItemValue(Folder folder) {
        // 文件夹名称和头像
        if (folder.folderType == Constants.FOLDER_TYPE_INBOX) {
            // The inbox and calendar folders get fixed titles and icons; every other folder shows
            // its own folderName with the normal icon.
            titleTV.setText(R.string.ts_inbox);
            avatarIV.setImageResource(R.mipmap.ts_folder_inbox_icon);
        } else if (folder.folderType == Constants.FOLDER_TYPE_CALENDAR) {
            titleTV.setText(R.string.ts_conf_folder);
            avatarIV.setImageResource(R.mipmap.ts_folder_conf_icon);
        } else {
            titleTV.setText(folder.folderName);
            avatarIV.setImageResource(R.mipmap.ts_folder_normal_icon);
        }

        // 收件箱和会议夹是否新标记展示
        if (folder.folderType == Constants.FOLDER_TYPE_INBOX || folder.folderType == Constants.FOLDER_TYPE_CALENDAR) {
            // Only the inbox and calendar folders can show the new flag, and only when at least
            // one child manifest has isNewFlag. A null child list or an empty one (the loop never
            // runs) hides it.
            List<Manifest> childList = folder.getChildList();
            if (childList != null) {
                boolean hasNewFlag = false;
                // Stops at the first flagged child, since one is enough to show the flag.
                for (Manifest child : childList) {
                    if (child.isNewFlag) {
                        hasNewFlag = true;
                        break;
                    }
                }
                if (hasNewFlag) {
                    newFlagTV.setVisibility(View.VISIBLE);
                } else {
                    newFlagTV.setVisibility(View.GONE);
                }
            } else {
                newFlagTV.setVisibility(View.GONE);
            }
        } else {
            newFlagTV.setVisibility(View.GONE);
        }

        // 不显示其他不相关信息
        subTitleTV.setVisibility(View.GONE);
        // Folders show the action area instead of counts, and the subtitle, divider and select box
        // are hidden in both normal and selection mode.
        actionArea.setVisibility(View.VISIBLE);
        numArea.setVisibility(View.GONE);
        deviderView.setVisibility(View.GONE);
        selectBox.setVisibility(View.GONE);
    }

    /**
     * 设置智能清单行内容
     *
     * @param smartManifest
     * @param totalNum
     * @param expireNum
     */
    private void setItemValue(SmartManifest smartManifest, int totalNum, int expireNum) {
        // A smart manifest row never shows the new flag or select box.
        newFlagTV.setVisibility(View.GONE);
        selectBox.setVisibility(View.GONE);
        AvatarUtil.setSmartMfAvatar(avatarIV, smartManifest);
        String title = ManifestUtil.getSmartMfTitle(smartManifest, titleTV.getContext());
        titleTV.setText(title);
        subTitleTV.setVisibility(View.GONE);
        actionArea.setVisibility(View.GONE);
        // Unlike the manual manifest filler, this one does not touch the divider, the title's max
        // width or the background color, so those stay as the reused row last had them.
        numArea.setVisibility(View.VISIBLE);
        NumUtil.setTotalNum(totalNumTV, totalNum);
        NumUtil.setExpireNum(expireNumTV, expireNum);
    }

}
