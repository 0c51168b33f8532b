/*
 * Splits manifests into folders and resolves display titles, using localized strings for built-in
 * types and the stored name otherwise.
 */
package com.sellelor.tasksdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.SmartManifest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ManifestUtil {
    /**
     * 从manifest集合获取某个文件夹下的list
     */
    public static List<Manifest> getChildList(final Folder folder, List<Manifest> srcList) {
        if (folder == null || TextUtils.isEmpty(folder.uid)) {
            return null;
        }

        List<Manifest> parentList = new ArrayList<>();
        Iterator<Manifest> itr = srcList.iterator();

        while (itr.hasNext()) {
            Manifest mf = itr.next();
            // equals is called on the non-empty folder uid, so a manifest with a null folderUid
            // simply does not match.
            if (folder.uid.equals(mf.folderUid)) {
                parentList.add(mf);

                // 从源列表中移除
                itr.remove();
            }
        }

        return parentList;
    }

    public static String getSmartMfTitle(SmartManifest smartMfItem, Context context) {
        String title;
        // Each built-in smart type shows a fixed localized string; any other type shows its stored
        // mfName, which is returned as is even if null.
        switch (smartMfItem.mfType) {
            case Constants.SMARTMF_TYPE_TODAY:
                title = context.getString(R.string.ts_mf_today_name);
                break;
            case Constants.SMARTMF_TYPE_WEEK:
                title = context.getString(R.string.ts_mf_week_name);
                break;
            case Constants.SMARTMF_TYPE_STAR:
                title = context.getString(R.string.ts_mf_star_name);
                break;
            case Constants.SMARTMF_TYPE_ASSIGN_ME:
                title = context.getString(R.string.ts_mf_assign_me_name);
                break;
            case Constants.SMARTMF_TYPE_EXECUTOR_ME:
                title = context.getString(R.string.ts_smartmf_type_executor_me_name);
                break;
            case Constants.SMARTMF_TYPE_ATTENTION_ME:
                title = context.getString(R.string.ts_smartmf_type_attention_me_name);
                break;
            default:
                title = smartMfItem.mfName;
                break;
        }
        return title;
    }

    public static String getManifestTitle(Manifest mfItem, Context context) {
        // Only the to-assign type gets a localized title; every other manifest shows its own
        // mfName.
        if (mfItem.mfType == Constants.MF_TYPE_TO_ASSIGN) {
            return context.getString(R.string.ts_mf_to_assign_name);
        }

        return mfItem.mfName;
    }
}
