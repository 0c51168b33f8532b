/*
 * Asks for a conference access number in the background and, on success, enters the given
 * conference with it. onPreExecute may show a progress dialog. doInBackground calls
 * fetchAccessNumber, which works out the local client number and requests the access number from
 * the conference manager. onPostExecute passes the result to onJoinResult, which closes the
 * dialog, turns error codes into messages or enters the conference, and then notifies the
 * listener.
 */
package com.sellelor.uc.activity.conf;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceMgrImpl;
import com.sellelor.uc.biz.conf.EnterConferenceUtil;
import com.sellelor.uc.biz.contact.Contacter;

public class JoinMeetingConfTask extends AsyncTask<Void, Integer, ReturnMessage> {
    private Context context;
    private Conference mConference;//发起会议的所有参数
    private Dialog mDialog;
    private OnTaskFinishListener<ReturnMessage> listener;
    private boolean showDialog;

    public JoinMeetingConfTask(Context context, Conference mConference, boolean showDialog, OnTaskFinishListener<ReturnMessage> listener) {
        this.context = context;
        this.mConference = mConference;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showDialog) {
            this.mDialog = PromptUtil.showProgressMessage(context.getString(R.string.conf_join_meeting), context, null);
        }
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        return fetchAccessNumber(params);
    }

    protected ReturnMessage fetchAccessNumber(Void... params) {
        int uid = MyApplication.getInstance().getAppUserId();
        // The configured local number is tried first. Only when it is null or empty does the code
        // fall back to the mobile number in the current user's stored contact details, and that
        // can still leave it null or empty.
        String clientNumber = AppFactory.getSettingsMgr().getLocalNumber(false);
        if (clientNumber == null || "".equals(clientNumber)) {
            ReturnMessage ret = AppFactory.getContacterDAO().queryUserInfo(uid);
            if (ret.isSuccessFul()) {
                Contacter appUser = (Contacter) ret.body;
                if (appUser.detail != null) {
                    clientNumber = appUser.detail.mobile;
                }
            }
        }

        return ConferenceMgrImpl.getInstance().requstAccessNum(clientNumber, "0", "1");
    }

    protected void onJoinResult(ReturnMessage rm) {
        // Only a dialog that is still showing is dismissed; the reference is then cleared.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }

        // A null or empty body is treated as a failure with code -2, even if the request reported
        // success, because the body is the access number that enterConference needs. Code -2 then
        // falls to the default request-failed message.
        if (rm.body == null || rm.body.equals("")) {
            rm.errorCode = -2;
        }

        // Returning here also skips the listener.
        if (context == null) {
            return;
        }

        if (rm.isSuccessFul()) {
            // The body is cast to String as the access number, and the calling context's class
            // name is passed along with it.
            EnterConferenceUtil.enterConference(context, mConference, context.getClass().getName(), (String) rm.body);
        } else {
            String error = "";
            switch (rm.errorCode) {
                case -1: {
                    error = context.getString(R.string.error_conf_param_illegall);
                    break;
                }
                case 1201:
                    error = context.getString(R.string.error_conf_no_support_product);
                    break;
                case 1202:
                    error = context.getString(R.string.error_conf_do_error);
                    break;
                case 1203:
                    error = context.getString(R.string.error_conf_no_ownership);
                    break;
                case 1206: {
                    error = context.getString(R.string.error_conf_part_password_error);
                    break;
                }
                case 4001:
                    error = context.getString(R.string.error_get_acess_num_fail);
                    break;
                case -1104:
                    error = context.getString(R.string.error_conf_is_not_gnet);
                    break;
                default:
                    error = context.getString(R.string.error_request_fail);
            }

            // Code -1104 is shown as a toast; every other error uses the progress-result prompt.
            if (rm.errorCode == -1104) {
                PromptUtil.showToastMessage(error, context, true);
            } else {
                PromptUtil.showProgressResult(context, error, 170, null);
            }
        }
        // The listener gets the result after any error-code change made above, so a blank body
        // reaches it as -2.
        if (listener != null) {
            listener.onFinish(rm);
        }

        super.onPostExecute(rm);
    }

    @Override
    protected void onPostExecute(ReturnMessage rm) {
        onJoinResult(rm);
    }
}
