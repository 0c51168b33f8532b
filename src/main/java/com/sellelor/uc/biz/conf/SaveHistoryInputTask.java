/*
 * Stores history input values per key through HistoryInputDAO on a background thread, counting
 * repeats. It passes the outcome to an optional listener on the main thread. Each trimmed value
 * either raises the count of its existing row or is inserted as a new row with count 1.
 */
package com.sellelor.uc.biz.conf;

import android.os.AsyncTask;

import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.HistoryInputDAO;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.VerifyUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class SaveHistoryInputTask extends AsyncTask<Void, Void, ReturnMessage> {
    private Map<String , List<String>> keyMap;
    private OnTaskFinishListener<ReturnMessage> mListener;

    @Override
    protected void onPostExecute(ReturnMessage result) {
        notifyResult(result);
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        return saveHistoryInput(params);
    }

    public SaveHistoryInputTask(Map<String , List<String>> keyMap) {
        this.keyMap = keyMap;
    }
    
    public SaveHistoryInputTask(Map<String , List<String>> keyMap , OnTaskFinishListener<ReturnMessage> listener) {
        this.keyMap = keyMap;
        this.mListener = listener;
    }

    /**
     * A null or empty map returns null, and a missing DAO returns errorCode -1. Empty value lists
     * and null values are skipped.
     */
    protected ReturnMessage saveHistoryInput(Void... params) {

        ReturnMessage mret = new ReturnMessage();

        if(VerifyUtil.isNullOrEmpty(keyMap)){
            return null;
        }

        HistoryInputDAO dao = AppFactory.getDBDao(HistoryInputDAO.class);
        if (null == dao) {
            mret.errorCode = -1;
            return mret;
        }

        ReturnMessage failed = null;
        Set<Map.Entry<String , List<String>>> set = keyMap.entrySet();
        for (Map.Entry<String , List<String>> entry : set){
            String key = entry.getKey();
            List<String> values = entry.getValue();
            if(VerifyUtil.isNullOrEmpty(values)){
                continue;
            }

            for(String value : values){ // 遍历集合，进行保存操作

                if(VerifyUtil.isNull(value)){
                    continue;
                }
             
                // Both the lookup and the stored row use the trimmed value, so "abc " and "abc"
                // share one row.
                ReturnMessage ret = dao.queryEqValueByKey(key,value.trim());

                if (ret.isSuccessFul() && null != ret.body) {

                    HistoryInput oldinfo = (HistoryInput)ret.body;

                    // The count is incremented before the call, so a row with count 3 is stored as
                    // 4. Only the count is passed, not a new timestamp.
                    mret = dao.updateHistoryInputById(oldinfo.id, ++oldinfo.count);
                } else {
                    HistoryInput hinput = new HistoryInput();
                    hinput.count = 1;
                    hinput.key = key;
                    hinput.value = value.trim();
                    hinput.updatetimestamp = DateUtil.getNowTimestamp();
                    mret = dao.insert(hinput);
                }
                // A failure does not stop the loop; the last failing result is kept and returned.
                if (!mret.isSuccessFul()) {
                    failed = mret;
                }
            }// end for
        }

        if (null != failed) {
            return failed;
        }
        // With no failure, the last DAO result is returned with errorCode 0. If every value was
        // skipped, the fresh message is returned instead, also with errorCode 0.
        mret.errorCode = 0;

        return mret;

    }
    
    /**
     * Unlike ReadHistoryInputTask, this passes every result to the listener, including null and
     * failures.
     */
    protected void notifyResult(ReturnMessage result){
        if (mListener != null) {
            mListener.onFinish(result);
        }
        super.onPostExecute(result);
    }
}
