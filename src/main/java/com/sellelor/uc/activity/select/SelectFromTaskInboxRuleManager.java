/*
 * Picks exactly one contact and returns its user id to the calling activity under
 * extra_userid_list. The ids stored by loadExtraData from extra_mf_member_ids mark contacts that
 * may not be chosen. Choosing one of them shows a notice and returns nothing; any other single
 * pick is returned straight away, without confirmation.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sellelor.tasksdk.ui.view.UserConfirmGetDialog;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.biz.contact.Contacter;

import java.io.Serializable;
import java.util.ArrayList;

public class SelectFromTaskInboxRuleManager extends SelectFromWhere implements Serializable
{
    private static final String TAG = "SelectFromTaskManager";

    private final int maximumMemberCount;

    /**
     * Read by doneSelect without a null check, so loadExtraData must have stored it first.
     */
    private int[] existMemberIds;

    public SelectFromTaskInboxRuleManager()
    {
        super(14, new SelectScope(false, false, true, false, false, false));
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
        // Any count other than one returns silently, with no message and no result.
        if (size != 1)
        {
            return; // 选择管理员不能多于一个
        }
        boolean isExist = false;
        final int[] selectedIds = new int[size];
        Contacter contacter = (Contacter) selectedList.get(0);
        selectedIds[0] = contacter.userID;
        String content = contacter.realName;
        // The loop scans the whole array; one match is enough to refuse the pick.
        for (int j = 0; j < existMemberIds.length; j++)
        {
            // 人员已存在
            if (contacter.userID == existMemberIds[j])
            {
                isExist = true;
            }
        }
        // For an existing member, only a notice naming the contact is shown; the activity stays
        // open so the user can pick again.
        if (isExist)
        {
            UserConfirmGetDialog dialog =
                    new UserConfirmGetDialog(context, context.getString(R.string.tudou_select_inbox_rule_manager_not, content), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                        }
                    });
            dialog.show();
            return;
        }
        // A new member is returned at once with RESULT_OK, and no confirmation dialog is shown.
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

    @Override
    public int getSelectableMaximumMemberCount()
    {
        // Limit is the configured value minus the preselected ids; for example 20 with 2
        // preselected gives 18.
        int dynamicDefaultSelectUserCount = 0;
        if (this.defaultSelectUserIds != null)
        {
            dynamicDefaultSelectUserCount = defaultSelectUserIds.length;
        }
        return this.maximumMemberCount - dynamicDefaultSelectUserCount;
    }

    @Override
    public String getOverMaximumMemberMsg()
    {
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
