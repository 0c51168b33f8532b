/*
 * Creates a discussion from a list of members on a background thread and, on success, opens its
 * group chat. A waiting dialog is shown in onPreExecute and dismissed when the result arrives.
 * Execute takes the member list first and an optional name second. On success the chat is started
 * with any content given to the constructor, and an Activity context is finished; on failure a
 * toast or the shared error handler reports the code. setTag_data must be called before execute,
 * since the background step reads tag_data.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;

import java.io.Serializable;
import java.util.List;

public class NewGroupChatTask extends AsyncTask<Object, Void, ReturnMessage>
{
    private final String TAG = NewGroupChatTask.class.getSimpleName();

    private Dialog dialog;
    private Context context;
    private String grpname;
    private int logoLevel;
    private int isDisplay;
    private boolean isCreateBigGroup;
    /**
     * Content handed to the new chat once it opens; it stays null with the first two constructors.
     */
    private Serializable toSendContent;
    private String tag_data;
    
    /**
     * Leaves isDisplay at 0 and isCreateBigGroup false, so the discussion is created with those
     * defaults.
     */
    public NewGroupChatTask(Context context)
    {
        this.context = context;
    }

    public NewGroupChatTask(Context context, int logoLevel, int isDisplay, final boolean isCreateBigGroup)
    {
        this.context = context;
        this.logoLevel = logoLevel;
        this.isDisplay = isDisplay;
        this.isCreateBigGroup = isCreateBigGroup;
    }

    public NewGroupChatTask(Context context, int logoLevel, int isDisplay, final boolean isCreateBigGroup, Serializable content)
    {
        this.context = context;
        this.logoLevel = logoLevel;
        this.isDisplay = isDisplay;
        this.isCreateBigGroup = isCreateBigGroup;
        this.toSendContent = content; 
    }

    /**
     * args[0] must be a List of members or the cast throws; args[1] is used as the name only when
     * it is a String.
     */
    protected ReturnMessage createGroupChat(Object... args)
    {
        List contacters = (List) args[0];

        // Get the discussion's name-string.
        if (args.length >= 2 && (args[1] instanceof String))
            grpname = (String) args[1];

        // 1 when a group name was given, otherwise 0; a name built from the members' names below
        // stays a default name.
        int isDefinedGroupName = !TextUtils.isEmpty(grpname) ? 1 : 0;

        // With no given name, the name is built from the members' names.
        if (TextUtils.isEmpty(grpname))
        {
            grpname = ContacterMgr.getContacterNameStr(contacters);
        }

        // This is a blocking call on the background thread; its ReturnMessage reaches
        // onGroupCreated through onPostExecute.
        return DiscussionMgr.getInstance().createDiscussion(contacters, grpname, isDefinedGroupName, isDisplay, null, 0, isCreateBigGroup,tag_data);
    }

    @Override
    protected ReturnMessage doInBackground(Object... params)
    {
        return createGroupChat(params);
    }

    @Override
    protected void onPostExecute(ReturnMessage result)
    {
        onGroupCreated(result);
    }

    protected void onGroupCreated(ReturnMessage result)
    {
        // 取消等待进度提示。
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }

        if (result.isSuccessFul())
        {
            Discussion discussion = (Discussion) result.body;
            ChatSessionHelper.startGroupChat(context, discussion, toSendContent);

            // Only an Activity context is closed after the chat opens; other contexts are left as
            // they are.
            if (context instanceof Activity)
                ((Activity) context).finish();
        }
        else
        {
            LogUtil.w(TAG, " onPostExecute-> startGroupChat failed.errorCode = %d", result.errorCode);
            
			// Three known codes get their own toast, with 10362 and 10387 sharing one message;
			// every other code goes to ErrorHandler.
			if( result.errorCode == 10369 ){
				PromptUtil.showToastMessage( context.getString( R.string.multi_chat_count_reach_limit ), context , false );
			}else if( result.errorCode == 10363 ){
		    	PromptUtil.showToastMessage( context.getString( R.string.project_team_count_reach_limit ), context , false );
			}else if( result.errorCode == 10362 || result.errorCode == 10387 ){
		    	PromptUtil.showToastMessage( context.getString( R.string.group_member_reach_limit_msg ), context , false );
			}else{
				ErrorHandler.handleErrorCode(context, result.errorCode, null);
			}
        }
        
        // Dropped after delivery so the finished task no longer holds the context.
        context = null;
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        dialog = PromptUtil.showProgressMessage(context.getString(R.string.common_waiting_msg), context, null);
    }
    
    /**
     * Returns this for chaining, e.g. new NewGroupChatTask(ctx, 0, 1,
     * false).setTag_data(t).execute(members).
     */
    public NewGroupChatTask setTag_data(String tag_data) {
		this.tag_data = tag_data;
		return this;
	}
}
