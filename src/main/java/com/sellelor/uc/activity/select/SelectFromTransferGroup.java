/*
 * Lets the user pick one contact and hands a discussion group over to that contact after a
 * confirmation dialog. Both constructors fix the select flag at 0 and pass a SelectScope with
 * every source disabled. The three mode overrides make selection single-contact with groups
 * hidden. doneSelect takes the first selected contact and shows a confirm/cancel prompt. On
 * confirm it runs TransferGroupTask on the common thread pool; success returns the chosen user ID
 * to an Activity caller and finishes it, and failure shows a one-button alert.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.chat.task.TransferGroupTask;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;

import java.util.ArrayList;
import java.util.List;

public class SelectFromTransferGroup extends SelectFromWhere
{

    /**
     * Group being transferred; only its ID is sent to TransferGroupTask.
     */
    private Discussion discussion;

    private List<Contacter> memberList;

    /**
     * Passed unchanged to TransferGroupTask; it keeps the field default 0 when the two-argument
     * constructor is used.
     */
    private int type = 0;

    public SelectFromTransferGroup(Discussion discussion, int type, List<Contacter> memberList)
    {
        // Flag 0 is the only value the base equals compares, so any two selectors built here
        // compare equal through equals(SelectFromWhere).
        super(0, new SelectScope(false, false, false, false, false, false));
        this.discussion = discussion;
        this.memberList = memberList;
        this.type = type;
    }

    /**
     * Leaves type at 0, so the task receives the default transfer type.
     */
    public SelectFromTransferGroup(Discussion discussion, List<Contacter> memberList)
    {
        super(0, new SelectScope(false, false, false, false, false, false));
        this.discussion = discussion;
        this.memberList = memberList;
    }

    /**
     * 单选，选择后确认并将群组转让给选中的联系人<br/>
     *
     * @param context 上下文
     * @param selectedList 选中的联系人列表，只取第一个
     */
    @Override
    public <T> void doneSelect(final Context context, ArrayList<T> selectedList)
    {
        // A null or empty selection returns silently, and no dialog is shown.
        if (selectedList == null || selectedList.isEmpty())
        {
            return;
        }

        // Only element 0 is used, which matches the single-select mode below; the cast assumes the
        // list holds Contacter objects and throws ClassCastException otherwise.
        final Contacter contacter = (Contacter) selectedList.get(0);

        // The contact's realName is inserted into the formatted prompt so the user sees who will
        // receive the group.
        PromptUtil.showCustomAlertMessage(null,
                String.format(context.getString(R.string.uc_chat_transfer_group_msg), contacter.realName),
                context.getString(R.string.common_confirm_btn_title),
                context.getString(R.string.common_cancel_btn_title), context,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        // The confirm dialog is dismissed before the task starts, and the task
                        // reports back through onFinish with a ReturnMessage.
                        new TransferGroupTask(discussion.ID, contacter.userID, type,
                                new OnTaskFinishListener<ReturnMessage>()
                                {
                                    @Override
                                    public void onFinish(ReturnMessage result)
                                    {
                                        // The result is dereferenced directly, so the task is
                                        // expected to always deliver a non-null ReturnMessage.
                                        if (result.isSuccessFul())
                                        {
                                            // If the context is not an Activity, a successful
                                            // transfer produces no result and nothing closes.
                                            if (context instanceof Activity)
                                            {
                                                Intent intent = new Intent();
                                                // The caller reads the new owner's ID from the
                                                // "extra_user_id" extra of the RESULT_OK intent.
                                                intent.putExtra("extra_user_id", contacter.userID);
                                                ((Activity)context).setResult(Activity.RESULT_OK, intent);
                                                ((Activity)context).finish();
                                            }
                                        }
                                        else
                                        {
                                            // 转让失败提示
                                            PromptUtil.showCustomAlertMessage(null,
                                                    context.getString(R.string.uc_chat_transfer_group_fail_msg),
                                                    context.getString(R.string.meeting_record_known), null,
                                                    context, new DialogInterface.OnClickListener()
                                                    {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            dialog.dismiss();
                                                        }

                                                    }, null, false);
                                        }
                                    }
                                }).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                    }
                }, new DialogInterface.OnClickListener()
                {
                    // Cancel only closes the prompt; no task is started.
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }, true);
    }

    @Override
    public boolean isMultiContacterSelectMode()
    {
        // Single selection here pairs with doneSelect reading only the first element.
        return false;
    }

    @Override
    public boolean isMultiGroupSelectMode()
    {
        return false;
    }

    @Override
    public boolean isShowGroup()
    {
        return false;
    }


}
