/*
 * Picks several contacts and returns all of their user ids to the calling activity under
 * extra_userid_list with RESULT_OK. loadExtraData first records the ids already present, taken
 * from extra_mf_member_ids. doneSelect collects the names of picked contacts not in that set and,
 * if there are any, asks the user to confirm them before returning. The selectable count shrinks
 * with the existing ids and grows with the preselected ones.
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

public class SelectFromTaskAttentions extends SelectFromWhere implements Serializable
{
    private static final String TAG = "SelectFromTaskAttentions";

    /**
     * Base limit from the login user's config; it is also the number shown in the over-limit
     * message.
     */
    private final int maximumMemberCount;

    /**
     * Must be set by loadExtraData before doneSelect runs, because doneSelect iterates over it
     * directly.
     */
    private int[] existMemberIds;

    public SelectFromTaskAttentions()
    {
        super(15, new SelectScope(false, true, true, true, false, true));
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
        // selectedIds keeps the pick order; a null entry leaves 0 in its slot.
        final int[] selectedIds = new int[size];
        String content = "";
        for (int i = 0; i < size; i++)
        {
            Contacter contacter = (Contacter) selectedList.get(i);
            if (contacter != null)
            {
                selectedIds[i] = contacter.userID;
                // A contacter counts as new only if its userID matches none of existMemberIds. For
                // example, existing {5, 7} and picks 5 named X and 9 named Y give content "Y" and
                // selectedIds {5, 9}.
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
                        // New names are joined with the ideographic comma 、 to form the text of
                        // the confirmation.
                        content += "、" + contacter.realName;
                    }
                }
            }
        }
        // Confirmation is asked only when someone new is added; the result still carries every
        // picked id, old and new alike.
        if (!content.isEmpty())
        {
            UserConfirmDialog dialog =
                    new UserConfirmDialog(context, context.getString(R.string.tudou_select_attention_confirm, content), new View.OnClickListener()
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
                        // The negative button does nothing here, so no result is set and the
                        // activity stays open.
                        @Override
                        public void onClick(View v)
                        {
                        }
                    });
            dialog.show();
        }
        else
        {
            // With no new names, the same result is returned at once without a dialog.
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
        // Limit is maximumMemberCount minus existing ids plus preselected ids, with a null array
        // counting as 0; for example 20 − 4 + 3 gives 19.
        int dynamicDefaultSelectUserID = 0;
        if (this.existMemberIds != null)
        {
            dynamicDefaultSelectUserID = this.existMemberIds.length;
        }
        int dynamicDefaultSelectUserCount = 0;
        if (this.defaultSelectUserIds != null)
        {
            dynamicDefaultSelectUserCount = defaultSelectUserIds.length;
        }
        return this.maximumMemberCount - dynamicDefaultSelectUserID + dynamicDefaultSelectUserCount;
    }

    @Override
    public String getOverMaximumMemberMsg()
    {
        // Formats the configured base limit, not the adjusted count from
        // getSelectableMaximumMemberCount.
        return MyApplication.getInstance().getResources().getString(R.string.uc_task_attentions_limit_msg, maximumMemberCount);
    }

    @Override
    public boolean isMultiContacterSelectMode()
    {
        return true;
    }

    @Override
    public boolean isShowGroup()
    {
        return true;
    }

    @Override
    public boolean isSetResult()
    {
        return true;
    }
}
