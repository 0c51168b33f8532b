/*
 * Looks up contacts for a list of user ids off the main thread and hands the result body to a
 * listener. Only params[0] is read, and it must be a List<Integer>; it is converted to an int
 * array for ContacterMgr.getContacterByIds. A null or failed result is only logged; on success the
 * listener is called once and then dropped.
 */
package com.sellelor.uc.activity.conf;

import android.os.AsyncTask;

import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.biz.contact.ContacterMgr;

import java.util.List;

public class QueryUserNameByIdsTask extends AsyncTask<Object, Void, ReturnMessage>
{
    private static final String TAG = "QueryUserNameByIdsTask";
    private OnTaskFinishListener listener;

    public QueryUserNameByIdsTask(OnTaskFinishListener listener)
    {
        super();
        this.listener = listener;
    }

    @Override
    protected ReturnMessage doInBackground(Object... params)
    {
        List<Integer> ids = (List<Integer>) params[0];
        return ContacterMgr.getInstance().getContacterByIds(StringUtil.arrayList2IntArray(ids));
    }

    @Override
    protected void onPostExecute(ReturnMessage ret)
    {
        if (ret == null || !ret.isSuccessFul())
        {
            LogUtil.e(TAG, "QueryManagerIDUserTask return failed");
            return;
        }

        if (listener != null)
        {
            listener.onFinish(ret.body);
            listener = null; //clear referrence
        }

    }
}
