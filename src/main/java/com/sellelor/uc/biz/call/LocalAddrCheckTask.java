/*
 * Looks up one phone number in the local phone book on a background thread and reports the result
 * to a listener on the main thread. When the number maps to a local contact with a positive raw
 * id, it also updates matching call records through CallManager, which broadcasts if rows changed.
 * The listener is cleared after the first delivery.
 */
package com.sellelor.uc.biz.call;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.contact.PhoneBookMgr;
import com.sellelor.uc.biz.contact.PhoneContacter;

/**
 * 本地地址本地址检测任务
 */
public class LocalAddrCheckTask extends AsyncTask<Object, String, ReturnMessage>
{

    private static final String TAG = "LocalAddrCheckTask";

    private OnTaskFinishListener listener;

    @Override
    protected void onPostExecute(ReturnMessage returnMessage)
    {
        deliverResult(returnMessage);
    }

    @Override
    protected ReturnMessage doInBackground(Object[] params)
    {
        return checkLocalAddr(params);
    }

    public LocalAddrCheckTask(OnTaskFinishListener listener)
    {
        this.listener = listener;
    }

    /**
     * Clears the listener after calling it, so the finished task keeps no reference to the caller.
     */
    protected void deliverResult(ReturnMessage returnMessage)
    {
        if (listener != null)
        {
            this.listener.onFinish(returnMessage);
        }
        this.listener = null;
        super.onPostExecute(returnMessage);
    }

    /**
     * 检查输入是否为本地地址
     *
     * @return 找到本地联系人时body为PhoneContacter，否则返回错误码
     */
    protected ReturnMessage checkLocalAddr(Object... params)
    {
        // Codes: 101 means no String first argument, 102 an empty number, 158 no local contact; 0
        // carries the PhoneContacter as body.
        if ((params == null) || (params.length <= 0) || !(params[0] instanceof String))
        {
            LogUtil.i(TAG, "doInBackground->invalid params empty: %s", params);
            return new ReturnMessage(101);
        }

        String phoneNumber = (String) params[0];
        if (TextUtils.isEmpty(phoneNumber))
        {
            return new ReturnMessage(102);
        }

        ReturnMessage returnMessage = null;

        PhoneContacter phoneContacter =
                PhoneBookMgr.getInstance().getDataByPhoneNum(phoneNumber);


        // A contact whose raw id is zero or negative is treated as not found.
        if (phoneContacter != null && phoneContacter.getPhoneRawIdInt() > 0)
        {
            returnMessage = new ReturnMessage(0, null, phoneContacter);
            // This runs on the background thread, so the record update and any broadcast happen
            // before the listener receives the result.
            CallManager.getInstance().updateCallRecordByPhoneContacter(phoneNumber,
                    phoneContacter);
        }
        else
        {
            returnMessage = new ReturnMessage(158);
        }
        return returnMessage;
    }
}
