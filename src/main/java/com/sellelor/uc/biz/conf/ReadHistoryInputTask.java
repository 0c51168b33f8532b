/*
 * Reads saved history input values for a set of keys from HistoryInputDAO on a background thread
 * and hands the result to a listener on the main thread. The result body is a map from each key to
 * its list of values. The listener is told only about successful, non-empty lookups.
 */
package com.sellelor.uc.biz.conf;

import android.os.AsyncTask;

import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.HistoryInputDAO;
import com.sellelor.uc.base.util.VerifyUtil;

import java.util.HashMap;
import java.util.List;

public class ReadHistoryInputTask extends AsyncTask<Void, Void, ReturnMessage> {
    private String [] keyArray;
    private OnTaskFinishListener<ReturnMessage> mListener;

    @Override
    protected void onPostExecute(ReturnMessage result) {
        notifyListener(result);
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        return queryHistoryInput(params);
    }
    
    public ReadHistoryInputTask(String [] keyArray, OnTaskFinishListener<ReturnMessage> listener){
        this.keyArray = keyArray;
        this.mListener = listener;
    }
    
    /**
     * Leaves both keyArray and the listener null.
     */
    public ReadHistoryInputTask(){ }
    
    public ReadHistoryInputTask(String [] keyArray){
        this.keyArray = keyArray;
    }
    
    /**
     * A missing DAO gives a fresh ReturnMessage whose status comes from its default constructor.
     * When the query succeeds with a body, an empty map becomes errorCode -1 and a non-empty one
     * becomes errorCode 0. A failed query or a null body is returned unchanged.
     */
    protected ReturnMessage queryHistoryInput(Void... params) {
        ReturnMessage rm = new ReturnMessage();

        HistoryInputDAO dao = AppFactory.getDBDao(HistoryInputDAO.class);
        if (null == dao) {
            return rm;
        }
        
        ReturnMessage ret = dao.queryByKey(keyArray);
        
        if(ret.isSuccessFul() && null != ret.body){
            HashMap<String, List<String>> list = (HashMap<String, List<String>>) ret.body;
            if(VerifyUtil.isNullOrEmpty(list)){
                ret.errorCode = -1;
            }else{
                ret.errorCode = 0;
                ret.body = list;
            }
            
        }
        return ret;
        
    }
    
    /**
     * A null or unsuccessful result, including the -1 empty-map case, never reaches the listener.
     */
    protected void notifyListener(ReturnMessage result){
        if(result == null){
            return;
        }
        if(result.isSuccessFul()){
            if (mListener != null) {
                mListener.onFinish(result);
            }
        }
        super.onPostExecute(result);
    }
}
