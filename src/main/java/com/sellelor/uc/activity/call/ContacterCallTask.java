/*
 * Looks up a contact in the background, then on the main thread either places a call or shows
 * UserCallMenu. taskType picks both the query in queryContacter and the handling in handleResult.
 * TASKTYPE_CALLMENU reads an Integer id from execute's params; TASKTYPE_CALL_LASTNUMBER reads a
 * CallRecord from the first constructor extra argument. An optional progress popup opens in
 * onPreExecute and closes before handling, and recycle then drops the activity and arguments, so
 * each instance serves one execution.
 */
package com.sellelor.uc.activity.call;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.PopupWindow;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.call.PBXCallUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.PhoneBookMgr;
import com.sellelor.uc.biz.contact.PhoneContacter;

import java.util.List;

/**
 * @description: 根据用户ID或通话记录查询联系人并发起呼叫
 */
public class ContacterCallTask extends AsyncTask {
    private static final String TAG = "ContacterCallTask";

    /**
     * Activity used for the popup, strings, the menu and call placement; recycle clears it after
     * the result is handled.
     */
    private Activity context;
    public static final int TASKTYPE_CALLMENU = 1;
    public static final int TASKTYPE_CALL_LASTNUMBER = 2;

    private int taskType;
    /**
     * For TASKTYPE_CALLMENU, index 0 may hold a fallback Contacter; for TASKTYPE_CALL_LASTNUMBER,
     * index 0 must hold the CallRecord.
     */
    private Object[] extraArgs;
    private boolean showDialog;
    /**
     * Non-null only when showDialog was true; it is dismissed before the result is handled.
     */
    private PopupWindow dialog;

    @Override
    protected Object doInBackground(Object[] params) {
        return queryContacter(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((ReturnMessage) result);
    }

    public ContacterCallTask(int taskType, boolean showDialog, Activity activity, Object... extraArgs) {
        this.taskType = taskType;
        this.showDialog = showDialog;
        this.context = activity;
        this.extraArgs = extraArgs;
    }

    @Override
    protected void onPreExecute() {
        if (showDialog) {
            dialog = PromptUtil.showProgressMsg(context, context.getString(R.string.common_waiting_msg));
        }

        super.onPreExecute();
    }

    protected void handleResult(ReturnMessage ret) {
        if (null != dialog) {
            dialog.dismiss();
            dialog = null;
        }

        switch (taskType) {
            case TASKTYPE_CALLMENU:
                Contacter contacter;
                // On success, queryContacter has replaced the body with a single Contacter.
                // Otherwise the first extra argument is used if it is a Contacter; if not, a toast
                // is shown and no menu opens.
                if (ret.isSuccessFul()) {
                    contacter = (Contacter) ret.body;
                } else {
                    if (extraArgs.length > 0 && extraArgs[0] instanceof Contacter) {
                        contacter = (Contacter) extraArgs[0];
                    } else {
                        PromptUtil.showToastMessage(context.getString(R.string.phone_call_menu_user_null), true);
                        break;
                    }
                }
                // A NullPointerException while building or showing the menu is reported to the
                // user as an empty phone number.
                try {
                    UserCallMenu usercallMenu = new UserCallMenu(context, contacter);
                    usercallMenu.show();
                } catch (NullPointerException e) {
                    LogUtil.e(TAG, "onDialClick->exception %s", e.getMessage());
                    PromptUtil.showToastMessage(context.getString(R.string.phone_call_number_empty), false);
                }
                break;

            case TASKTYPE_CALL_LASTNUMBER:
                CallRecord lastRecord = (CallRecord) extraArgs[0];

                if (ret.isSuccessFul()) {
                    // callUseLastRecord reports whether it handled the call; when it did not and
                    // the body is a Contacter, the user is offered the call menu instead.
                    boolean doResult = PBXCallUtil.callUseLastRecord(context, lastRecord, ret.body);
                    if (!doResult && ret.body instanceof Contacter) {
                        try {
                            UserCallMenu usercallMenu = new UserCallMenu(context, (Contacter) ret.body);
                            usercallMenu.show();
                        } catch (NullPointerException e) {
                            LogUtil.e(TAG, "onDialClick->exception %s", e.getMessage());
                            PromptUtil.showToastMessage(context.getString(R.string.phone_call_number_empty), false);
                        }
                    }
                } else {
                    LogUtil.w(TAG, "onPostExecute->task execute failure, errorCode = %d, record = %s", ret.errorCode, lastRecord);
                    // Even when the lookup fails, the call is attempted from the record alone,
                    // with a null contact.
                    PBXCallUtil.callUseLastRecord(context, lastRecord, null);
                }
                break;
            default:
        }

        // Runs for every task type, including the toast-and-break path, so the activity reference
        // is released once the result is handled.
        recycle();
        super.onPostExecute(ret);
    }

    protected ReturnMessage queryContacter(Object... args) {
        ReturnMessage ret;
        switch (taskType) {
            case TASKTYPE_CALLMENU:
                // The single id from execute's params is wrapped in an array.
                ret = ContacterMgr.getInstance().getContacterList(new int[]{(Integer) args[0]}, 1);
                if (ret.isSuccessFul()) {
                    List<Contacter> contacters = (List<Contacter>) ret.body;
                    if (null != contacters && contacters.size() > 0) {
                        ret.body = contacters.get(0);
                    } else {
                        // An empty or null list becomes errorCode -1, which sends handleResult to
                        // its fallback Contacter.
                        ret.errorCode = -1;
                    }
                } else {
                    LogUtil.w(TAG, "doInBackground-> err " + ret.toString());
                }
                break;

            case TASKTYPE_CALL_LASTNUMBER:
                CallRecord lastRecord = (CallRecord) extraArgs[0];
                // UC records are resolved by contact card and local records through the phone
                // book; any other record yields a -1 failure.
                if (lastRecord.isUCAddrRecord()) {
                    // 联系人是UC
                    ret = ContacterMgr.getInstance().getContacterCard(lastRecord.userId);
                } else if (lastRecord.isLocalAddrRecord()) {
                    // 联系人是本地
                    PhoneContacter cachePhoneInfo;
                    // A positive userId is treated as a raw id; for example, userId 0 falls back
                    // to a lookup by phoneNumber.
                    if (lastRecord.userId > 0) {
                        // 本地联系人录入了rawId，通过rawId查询联系人
                        cachePhoneInfo = PhoneBookMgr.getInstance().getPhoneDataByRawId(context, String.valueOf(lastRecord.userId));
                    } else {
                        // 本地联系人未录入rawId，通过电话号码查询
                        cachePhoneInfo = PhoneBookMgr.getInstance().getDataByPhoneNum(lastRecord.phoneNumber);
                    }

                    if (cachePhoneInfo != null) {
                        // Success is code 0, with the PhoneContacter as the body.
                        ret = new ReturnMessage(0, null, cachePhoneInfo);
                    } else {
                        ret = new ReturnMessage(-1);
                    }
                } else {
                    ret = new ReturnMessage(-1);
                }
                break;
            default:
                ret = new ReturnMessage(-1);
        }
        return ret;
    }

    private void recycle() {
        context = null;
        extraArgs = null;
        dialog = null;
    }

}
