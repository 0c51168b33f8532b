/*
 * Picks exactly one contact and, after the user confirms a prompt naming that contact, returns its
 * user id to the calling activity under extra_userid_list with RESULT_OK. Any pick that is not
 * exactly one contact is ignored. The selectable count is the configured limit minus the
 * preselected ids.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sellelor.tasksdk.ui.view.UserConfirmDialog;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.biz.contact.Contacter;

import java.io.Serializable;
import java.util.ArrayList;

public class SelectFromTaskManager extends SelectFromWhere implements Serializable
{
    private static final String TAG = "SelectFromTaskManager";

    private final int maximumMemberCount;

    private int[] existMemberIds;

    public SelectFromTaskManager()
    {
        super(14, new SelectScope(false, false, true, false, false, false));
        // The limit is read once, when this object is built, from the config of getLoginUser().
        maximumMemberCount = MyApplication.getInstance().getLoginUser().getConfig().getSmallMemberLimit();
    }

    @Override
    public void loadExtraData(Intent intent)
    {
        existMemberIds = intent.getIntArrayExtra("extra_mf_member_ids");
        super.loadExtraData(intent);
    }

    @Override
    public <T> void doneSelect(final Context context, ArrayList<T> selectedList)
    {
        if (isOverMaximumMemberCount(context, selectedList))
        {
            return;
        }
        final int size = selectedList.size();
        // A count other than one returns silently: no message, no result, and the activity stays
        // open.
        if (size != 1)
        {
            return; // 选择管理员不能多于一个
        }
        final int[] selectedIds = new int[size];
        Contacter contacter = (Contacter) selectedList.get(0);
        selectedIds[0] = contacter.userID;
        String content = contacter.realName;
        // Every valid pick needs confirmation, whether or not the contact appears among the
        // existing ids.
        UserConfirmDialog dialog =
                new UserConfirmDialog(context, context.getString(R.string.tudou_select_manager_confirm, content), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Bundle bundle = new Bundle();
                        bundle.putIntArray("extra_userid_list", selectedIds);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        if (context instanceof Activity)
                        {
                            LogUtil.i(TAG, "doneSelect->result %s", StringUtil.parseIntArrayToStr(selectedIds));
                            ((Activity) context).setResult(Activity.RESULT_OK, intent);
                            ((Activity) context).finish();
                        }
                        else
                        {
                            LogUtil.i(TAG, "doneSelect->invalid context type: %s", context);
                        }
                    }

                }, new View.OnClickListener()
                {
                    // Declining does nothing here, so no result is set.
                    @Override
                    public void onClick(View v)
                    {
                    }
                });
        dialog.show();
    }

    @Override
    public int getSelectableMaximumMemberCount()
    {
        int dynamicDefaultSelectUserCount = 0;
        // Limit is the configured value minus the preselected ids; 20 with 1 preselected gives 19.
        if (this.defaultSelectUserIds != null)
        {
            dynamicDefaultSelectUserCount = defaultSelectUserIds.length;
        }
        return this.maximumMemberCount - dynamicDefaultSelectUserCount;
    }

    @Override
    public String getOverMaximumMemberMsg()
    {
        // The message formats the configured base limit, not the reduced value.
        return MyApplication.getInstance().getResources().getString(R.string.mf_member_limit_msg, maximumMemberCount);
    }

    @Override
    public boolean isMultiContacterSelectMode()
    {
        return false;
    }

    @Override
    public boolean isShowGroup()
    {
        return false;
    }

    @Override
    public boolean isSetResult()
    {
        return true;
    }
}
