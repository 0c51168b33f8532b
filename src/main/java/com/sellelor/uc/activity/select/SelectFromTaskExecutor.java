/*
 * Picks contacts in single-contacter mode without groups and returns their user ids to the calling
 * activity under extra_userid_list. loadExtraData records the ids already present from
 * extra_mf_member_ids. doneSelect asks for confirmation only when the pick includes someone
 * outside that set, then sets RESULT_OK and finishes. The selectable count is the configured limit
 * minus the preselected ids.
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

public class SelectFromTaskExecutor extends SelectFromWhere implements Serializable
{
    private static final String TAG = "SelectFromTaskExecutor";

    private final int maximumMemberCount;

    /**
     * Must be set by loadExtraData before doneSelect, which loops over it without a null check.
     */
    private int[] existMemberIds;

    public SelectFromTaskExecutor()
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
        // Ids keep the pick order; a null entry leaves 0 in its slot.
        final int[] selectedIds = new int[size];
        String content = "";
        for (int i = 0; i < size; i++)
        {
            Contacter contacter = (Contacter) selectedList.get(i);
            if (contacter != null)
            {
                selectedIds[i] = contacter.userID;
                // New means the userID matches no entry of existMemberIds; with existing {3} and
                // picks 3 and 8, only contact 8's name reaches content.
                boolean isNew = true;
                for (int j = 0; j < existMemberIds.length; j++)
                {
                    if (contacter.userID == existMemberIds[j])
                    {
                        isNew = false;
                    }
                }
                if (isNew)
                {
                    if (content.isEmpty())
                    {
                        content += contacter.realName;
                    }
                    else
                    {
                        // Several new names are joined with 、 for the confirmation text.
                        content += "、" + contacter.realName;
                    }
                }
            }
        }
        // Confirming returns every picked id, including those already present.
        if (!content.isEmpty())
        {
            UserConfirmDialog dialog =
                    new UserConfirmDialog(context, context.getString(R.string.tudou_select_executor_confirm, content), new View.OnClickListener()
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
                        // Declining does nothing here: no result is set and the activity is not
                        // finished.
                        @Override
                        public void onClick(View v)
                        {
                        }
                    });
            dialog.show();
        }
        else
        {
            // When every pick already exists, the ids are returned at once without asking.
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
    }

    @Override
    public int getSelectableMaximumMemberCount()
    {
        // Unlike the attentions selector, existing ids do not reduce this limit; a limit of 20
        // with 3 preselected ids gives 17.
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
        // Shows the configured base limit rather than the value reduced by preselected ids.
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
