/*
 * Turns numeric result codes from database and network work into user feedback: a toast, an alert
 * dialog, a login task or no prompt at all. The two BBS handlers first check their own code tables
 * and pass any code they don't list to handleErrorCode, which supplies the generic network
 * messages. mergeDBError and mergeNetError collapse raw codes into fewer values before they are
 * checked. Every method is static; the only state touched is the flag written to the common
 * PreferenceMgr on code 153. Messages are read from string resources through the given Context, so
 * that Context must be able to resolve them.
 */
package com.sellelor.uc.base.common;

import android.content.Context;
import android.content.DialogInterface;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.biz.settings.UserMgr;

public class ErrorHandler
{
    private static final String TAG = "ErrorHandler";

    /**
     * Picks one reaction per database code: 151 shows the disk-full toast, 153 opens an alert, 158
     * stays silent, and any other code logs and shows the generic database toast. Example:
     * mergeDBError(155) returns 156, which has no case here, so it ends in the default branch.
     */
    public static void handleDBErrorCode(final Context context, int errorCode)
    {
        switch (errorCode)
        {
            case 151:
                PromptUtil.showToastMessage(context.getString(R.string.common_disk_full_msg), context, true);
                break;

            case 153:
                LogUtil.w(TAG, "database need check!!!");
                // The flag is stored in the common preferences before the dialog opens, so it is
                // already saved if the user picks the exit button and the process ends.
                PreferenceMgr.getInstance().setBooleanConfigValue("check_user_database", true);
                // The first listener ends the app through MyApplication.exit(). The second
                // listener is left empty, so that button only closes the dialog and the app keeps
                // running.
                PromptUtil.showAlertMessage(context.getString(R.string.common_prompt_dialog_title), context.getString(R.string.common_db_access_error), context,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                MyApplication.getInstance().exit();
                            }
                        }, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                //Don't execute any statement.
                            }
                        }, false);
                break;

            // Here 158 gives no prompt, but handleErrorCode shows the load-empty text for the same
            // code. The two handlers differ on it.
            case 158:
                // empty result, nothing to prompt
                break;

            default:
                LogUtil.w(TAG, "db operate error, errorCode = %d", errorCode);
                PromptUtil.showToastMessage(context.getString(R.string.common_db_operate_error), context, true);
                break;
        }
    }

    /**
     * Maps each code to at most one toast. Codes -1 and 173 share the server-error text, and the
     * default does too. Code 170 gets the no-network text, and 171 and 178 share the network-error
     * text.
     */
    public static void handleErrorCode(final Context context, int errorCode, final DialogInterface.OnDismissListener onDismissListener)
    {
        String errorMessage = null;
        switch (errorCode)
        {
            case -1:
                errorMessage = context.getString(R.string.common_server_errorresponse_msg);
                break;

            case 173:
                errorMessage = context.getString(R.string.common_server_errorresponse_msg);
                break;

            case 170:
                errorMessage = context.getString(R.string.common_nonetwork_msg);
                break;

            case 171:
                errorMessage = context.getString(R.string.common_network_error_msg);
                break;

            // 10101 is one of the codes mergeNetError keeps, so it survives merging and reaches
            // this branch. It sets no message, so the user sees no toast and only the login task
            // runs.
            case 10101:
                LogUtil.i(TAG, "mergeNetError->errorCode = %d, will logout", errorCode);
                UserMgr.getInstance().executeLoginTask();
                break;

            case 178:
                errorMessage = context.getString(R.string.common_network_error_msg);
                break;

            case 158:
                errorMessage = context.getString(R.string.common_load_empty_msg);
                break;
            // Any unlisted code logs and falls back to the server-error text. The other codes that
            // mergeNetError keeps (1010, 10362 and 10387) have no case here, so they end up in
            // this branch as well.
            default:
                LogUtil.w(TAG, "unknown resultCode = %d", errorCode);
                errorMessage = context.getString(R.string.common_server_errorresponse_msg);
                break;
        }

        // The message is null only after the 10101 branch, which is the one path with no toast.
        if (errorMessage != null)
        {
            PromptUtil.showToastMessage(errorMessage, context, true);
        }
    }

    /**
     * Handles the two message-specific codes itself and passes every other code to
     * handleErrorCode. On that path errorMessage stays null, so only one toast is shown.
     */
    public static void handleBBSMsgErrorCode(final Context context, int errorCode, final DialogInterface.OnDismissListener onDismissListener)
    {
        String errorMessage = null;
        switch (errorCode)
        {
            case 710304:
                errorMessage = context.getString(R.string.uc_bbs_msg_not_exist_or_deleted_alert);
                break;
            case 710307:
                errorMessage = context.getString(R.string.uc_bbs_msg_deleted_failed_alert);
                break;

            default:
                handleErrorCode(context, errorCode, onDismissListener);
                break;
        }

        if (errorMessage != null)
        {
            PromptUtil.showToastMessage(errorMessage, context, true);
        }
    }

    /**
     * Task-specific codes each map to their own text. Code 710304 shows the task-deleted text
     * here, while handleBBSMsgErrorCode shows the message-deleted text, so the same code reads
     * differently depending on the caller.
     */
    public static void handleBBSTaskErrorCode(final Context context, int errorCode, final DialogInterface.OnDismissListener onDismissListener)
    {
        String errorMessage = null;
        switch (errorCode)
        {
            case 710328:
                errorMessage = context.getString(R.string.uc_bbs_task_is_audited);
                break;

            case 710327:
                errorMessage = context.getString(R.string.uc_bbs_task_is_sbummited);
                break;

            case 710311:
                errorMessage = context.getString(R.string.uc_bbs_task_expired);
                break;

            case 710313:
                errorMessage = context.getString(R.string.uc_bbs_task_not_exist);
                break;

            case 710322:
                errorMessage = context.getString(R.string.uc_bbs_task_subtask_not_exist);
                break;

            case 710304:
                errorMessage = context.getString(R.string.uc_bbs_task_deleted_alert);
                break;

            case 710323:
                errorMessage = context.getString(R.string.uc_bbs_task_submmit_failed);
                break;

            case 710329:
                errorMessage = context.getString(R.string.uc_bbs_task_no_data);
                break;

            case 710330:
                errorMessage = context.getString(R.string.uc_bbs_task_incorrect_data);
                break;

            case 710324:
                errorMessage = context.getString(R.string.uc_bbs_task_num_incorrect);
                break;

            case 710325:
                errorMessage = context.getString(R.string.uc_bbs_task_txt_num);
                break;

            case 710326:
                errorMessage = context.getString(R.string.uc_bbs_task_subtask_save_failed);
                break;

            case 710335:
                errorMessage = context.getString(R.string.bbs_task_loc_err);
                break;

            case 710312:
                errorMessage = context.getString(R.string.uc_bbs_task_cancelled_alert);
                break;

            case 710314:
                errorMessage = context.getString(R.string.uc_bbs_task_feed_failed);
                break;

            case 710315:
                errorMessage = context.getString(R.string.uc_bbs_task_feed_repeat);
                break;

            case 710316:
                errorMessage = context.getString(R.string.uc_bbs_task_feed_not_exist);
                break;

            case 710317:
                errorMessage = context.getString(R.string.uc_bbs_task_feed_handled);
                break;

            case 710320:
                errorMessage = context.getString(R.string.uc_bbs_task_feed_not_exist_cannot_edit);
                break;

            case 710321:
                errorMessage = context.getString(R.string.uc_bbs_task_feed_cannot_edit);
                break;

            case 710353:
                errorMessage = context.getString(R.string.uc_bbs_task_forbid_feedback);
                break;

            case 710319:
                errorMessage = context.getString(R.string.uc_bbs_task_close_failed);
                break;

            case 710331:
                errorMessage = context.getString(R.string.uc_bbs_task_no_img_desc);
                break;

            case 710318:
                errorMessage = context.getString(R.string.uc_bbs_task_audit_status);
                break;

            default:
                handleErrorCode(context, errorCode, onDismissListener);
                break;
        }
        // A null message means the default branch ran, and handleErrorCode has already shown its
        // own prompt.
        if (errorMessage != null)
        {
            PromptUtil.showToastMessage(errorMessage, context, true);
        }
    }

    /**
     * Maps 150, 152, 154, 155, 156 and 157 to 156 and returns every other code unchanged. Example:
     * 150 gives 156, while 151, 153 and 158 pass through, so their own branches in
     * handleDBErrorCode still apply.
     */
    public static int mergeDBError(int errorCode)
    {
        switch (errorCode)
        {
            case 150:
            case 152:
            case 154:
            case 155:
            case 156:
            case 157:
                errorCode = 156;
                break;
            default:
                break;
        }

        return errorCode;
    }

    /**
     * Keeps only 1010, 10101, 10362 and 10387. Every other value becomes 173, including 0, so a success
     * code passed in here comes back as a failure. Example: 0 and 500 both return 173.
     */
    public static int mergeNetError(int errorCode)
    {
        switch (errorCode)
        {
            case 1010:
            case 10101:
            case 10362:
            case 10387:
                break;

            default:
                errorCode = 173;
                break;
        }

        return errorCode;
    }
}
