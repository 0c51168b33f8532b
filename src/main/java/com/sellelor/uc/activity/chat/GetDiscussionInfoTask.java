/*
 * Loads a discussion group and its members off the UI thread and hands them to a listener as user
 * entities. doInBackground passes the group id and mount id to fetchDiscussion, which asks the
 * server for the discussion, keeps it in a field and then requests its member list. onPostExecute
 * passes that result to deliverResult, which marks the owner as Originator and every other member
 * as Recipient. The discussion field links the two steps, so deliverResult depends on
 * fetchDiscussion having run on the same instance.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnAsyncTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.tang.gnettangsdkui.entity.UserType;

import java.util.ArrayList;

public class GetDiscussionInfoTask extends AsyncTask<Object, Void, ReturnMessage>
{
    private static String TAG = "GetDiscussionInfoTask";
    
    /**
     * Application context, used only for the toast and its string.
     */
    private Context context = MyApplication.getInstance();
    private OnAsyncTaskFinishListener<Discussion> listener;        // 数据获取完成后回调
    private int groupId;
    private int mountId;
    private Discussion discussion;
    
    public GetDiscussionInfoTask(OnAsyncTaskFinishListener<Discussion> listener)
    {
        this.listener = listener;
    }
    
    @Override
    protected ReturnMessage doInBackground(Object... params)
    {
        return fetchDiscussion(params);
    }

    @Override
    protected void onPostExecute(ReturnMessage contacter)
    {
        deliverResult(contacter);
    }
    
    /**
     * Loads the discussion from the server and then its member list.
     *
     * @param params group id and mount id
     * @return the member list result, or null if the discussion could not be loaded
     */
    protected ReturnMessage fetchDiscussion(Object... params)
    {
        // Both params must be Integers, in the order group id then mount id; any other type fails
        // the cast.
        this.groupId = (Integer) params[0];
        this.mountId = (Integer) params[1];
        
        ReturnMessage rm = DiscussionMgr.getInstance().getDiscussionFromServer(groupId, mountId);
        // A failed or empty discussion lookup returns null, so deliverResult only logs and never
        // calls the listener.
        if (rm == null || rm.body == null || !rm.isSuccessFul())
        {
            LogUtil.e(TAG, "getDiscussionFromServer is null, groupId: " + groupId);
            return null;
        }

        this.discussion = (Discussion) rm.body;
        return DiscussionMgr.getInstance().getDiscussionContacterList(groupId);
    }

    /**
     * Converts the members into user entities and passes them to the listener.
     *
     * @param message the member list result
     */
    protected void deliverResult(ReturnMessage message)
    {
        super.onPostExecute(message);
        if (message == null || message.body == null || !message.isSuccessFul())
        {
            LogUtil.e(TAG, "onPostExecute->contacter is null");
        }
        else
        {
            // These two error codes end with a network-error toast and no listener call.
            if (message.errorCode == 170 || message.errorCode == 173)
            {
                PromptUtil.showToastMessage(context.getString(R.string.common_network_error_msg), context, false);                        
                return;
            }
            
            @SuppressWarnings("unchecked")
            ArrayList<Contacter> contacterList = (ArrayList<Contacter>) message.body;
            ArrayList userList = new ArrayList();
            for (int i = 0; i < contacterList.size(); i++)
            {
                Contacter contacterInfo = contacterList.get(i);
                // Null entries are skipped, so the user list can be shorter than the member list.
                if (null != contacterInfo)
                {
                    if (contacterInfo.userID == discussion.ownerId)
                    {
                        userList.add(contacterInfo.createUserEntity(UserType.Originator));
                    }else{
                        userList.add(contacterInfo.createUserEntity(UserType.Recipient));
                    }
                }
            }
            // The listener receives the discussion and the converted list only when both the
            // listener and the discussion are set.
            if (listener != null && discussion != null)
            {
                this.listener.onFinish(discussion, userList);   
            }
        }
    }
}
