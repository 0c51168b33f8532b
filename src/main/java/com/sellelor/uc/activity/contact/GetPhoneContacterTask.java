/*
 * Loads the device's mobile contacts through PhoneBookMgr, either in full or incrementally, and
 * keeps PhoneBookMgr's sync flag in step with the run. onPreExecute sets the flag to 1, first
 * saving the old value for an incremental run. onPostExecute sets 2 when contacts arrive, 0 when
 * none arrive, and on failure restores or resets the saved value. It then passes the result to the
 * listener.
 */
package com.sellelor.uc.activity.contact;

import android.os.AsyncTask;

import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.contact.PhoneBookMgr;
import com.sellelor.uc.biz.contact.PhoneContacter;

import java.util.List;

public class GetPhoneContacterTask extends AsyncTask<Void, Integer, ReturnMessage> {
    private static final String TAG = "GetPhoneContacterTask";
    private boolean bIncrement = false;
    private OnTaskFinishListener listener;
    /**
     * Saved only for an incremental run. It stays 0 for a full run.
     */
    private int cacheSyncFlag;

    public GetPhoneContacterTask(OnTaskFinishListener listener, boolean bIncrement) {
        this.listener = listener;
        this.bIncrement = bIncrement;
    }

    @Override
    protected void onPreExecute() {
        // 如果是增量同步，就必须取缓存同步标记值(注：无论是增量还是全量，都必须更新为同步状态值)
        if (bIncrement)
        {
            cacheSyncFlag = PhoneBookMgr.getInstance().getSyncFlag();
        }
        PhoneBookMgr.getInstance().setSyncFlag(1);
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        try {
            return PhoneBookMgr.getInstance().getMobileContacterList(bIncrement);
        } catch (Exception ex) {
            LogUtil.e(TAG, "doInBackground->exception: %s", ex);
            // Any exception becomes errorCode -1, so onPostExecute takes the failure branch and
            // the listener still gets called.
            return new ReturnMessage(-1);
        }
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        LogUtil.i(TAG, "onPostExecute, result code: " + result.errorCode);

        if (result.isSuccessFul())
        {
            @SuppressWarnings("unchecked")
            List<PhoneContacter> contacters = (List<PhoneContacter>) result.body;
            if (null == contacters || contacters.isEmpty())
            {
                LogUtil.i(TAG, "contacters is null");
                PhoneBookMgr.getInstance().setSyncFlag(0);
            }
            else
            {
                PhoneBookMgr.getInstance().setSyncFlag(2);
            }

        }
        else
        {
            // For example, an incremental run whose saved flag was 2 restores 2, one saved at 1
            // drops to 0, and a failed full run writes back its saved 0.
            if (bIncrement && cacheSyncFlag != 2)
            {
                PhoneBookMgr.getInstance().setSyncFlag(0);
            }
            else
            {
                PhoneBookMgr.getInstance().setSyncFlag(cacheSyncFlag);
            }
        }

        if (listener != null)
        {
            listener.onFinish(result);
        }
    }

}
