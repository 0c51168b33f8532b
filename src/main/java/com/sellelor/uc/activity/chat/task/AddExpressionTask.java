/*
 * Saves an expression to the server off the UI thread. The constructor captures the name,
 * description, tag, URL and type. onPreExecute shows a progress dialog, and the background step
 * sends all five values through UCClient.saveExpression. The UI-thread step then closes the dialog
 * and hands the result to the listener. The dialog field is the only state shared between the
 * pre-execute and post-execute steps.
 */
package com.sellelor.uc.activity.chat.task;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.rest.UCClient;

public class AddExpressionTask extends AsyncTask<Void, Void, ReturnMessage>
{
    Context context;
    
    String expressionName;
    
    String expressionDesc;
    
    String expressionTag;
    
    String expressionUrl;
    
    int expressionType;

    Dialog progressDialog;

    OnTaskFinishListener<ReturnMessage> resultListener;
    
    @Override
    @SuppressWarnings("unchecked")
    protected ReturnMessage doInBackground(Void... params)
    {
        return saveExpressionInBackground(params);
    }
    
    @Override
    protected void onPostExecute(ReturnMessage result)
    {
        handleSaveResult(result);
    }
    
    public AddExpressionTask(Context context, String expressionName, String expressionDesc, String expressionTag,
            String expressionUrl, int expressionType, OnTaskFinishListener<ReturnMessage> resultListener)
    {
        this.context = context;
        this.expressionName = expressionName;
        this.expressionDesc = expressionDesc;
        this.expressionTag = expressionTag;
        this.expressionUrl = expressionUrl;
        this.expressionType = expressionType;
        this.resultListener = resultListener;
    }
    
    protected void onPreExecute()
    {
        // Kept in a field so handleSaveResult can dismiss this same dialog; the null check there
        // covers a dialog that PromptUtil did not return.
        progressDialog = PromptUtil.showProgressMessage(context.getString(R.string.common_contact_adding_msg), context, null);
    }

    protected ReturnMessage saveExpressionInBackground(Void... params)
    {
        return UCClient.getInstance().saveExpression(expressionName, expressionDesc, expressionTag, expressionUrl, expressionType);
    }
    
    protected void handleSaveResult(ReturnMessage result)
    {
        // The dialog is closed before any result check, so it goes away on success, on failure and
        // on the 12000 case alike.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        
        // A result with errorCode 12000 ends here once the dialog is closed, so the listener never
        // hears about it; every other code, success or failure, reaches the listener.
        if(result.errorCode == 12000)
            return;
        
        if(resultListener!= null)
            resultListener.onFinish(result);
    }
}
