/*
 * Loads a discussion group by ID off the UI thread, then on the UI thread draws its avatar into a
 * given ImageView and notifies a listener. doInBackground asks DiscussionMgr for the group and
 * returns null on any failure, and onPostExecute then does nothing. Before drawing, the view's
 * group_avatar_tag is compared with the ID, so a view that has been reassigned to another group is
 * not overwritten, while the listener is still called.
 */
package com.sellelor.uc.activity.contact;

import android.os.AsyncTask;
import android.widget.ImageView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;

public class DiscussionAvatarTask extends AsyncTask<Object, Integer, Discussion> {

    private static final String TAG = DiscussionAvatarTask.class.getSimpleName();
    
    private ImageView avatarIV;
    private int discussionID;
    /**
     * May be null, in which case no one is notified.
     */
    private OnTaskFinishListener<Discussion> listener;
    
    public DiscussionAvatarTask(ImageView avatarIV, int discussionID, OnTaskFinishListener<Discussion> listener){
        this.avatarIV = avatarIV;
        this.discussionID = discussionID;
        this.listener = listener;
    }
    
    @Override
    protected Discussion doInBackground(Object... params) {
        LogUtil.i(TAG, "doInBackground, discussionID = %d", discussionID);
        ReturnMessage resultMessage = DiscussionMgr.getInstance().getDiscussionGroup(discussionID);
        Discussion discussion = null;
        // Needs both the success flag and a non-null body; otherwise the error code is logged and
        // null is returned.
        if(resultMessage.isSuccessFul() && resultMessage.body != null){
            discussion = (Discussion) resultMessage.body;
        }else{
            LogUtil.w(TAG, "getDiscussionGroup->get discussion failed: errorCode = %d", resultMessage.errorCode);
        }
        return discussion;
    }
    
    @Override
    protected void onPostExecute(Discussion discussion) {
        if(discussion != null){
            Integer tagId = (Integer) avatarIV.getTag(R.id.group_avatar_tag);
            // A missing tag counts as a match; for example, tag 12 against ID 7 skips drawing.
            if(tagId != null && discussionID != tagId)
            {
                LogUtil.i(TAG, "onPostExecute->tag of view not match: tagId = %s, discussionId = %d", tagId, discussionID);
            }else
            {
                LogUtil.i(TAG, "is_display =" + discussion.is_display);
                // Project groups are checked first, then cloud-file groups; a group of neither
                // kind leaves the view unchanged.
                if(discussion.isProjectGroup()){
                    AvatarUtil.setProjectAvatar(avatarIV, discussion.avatarUrl);
                }else if(discussion.isCloudFileGroup()){
                    AvatarUtil.setCloudGroupAvatar(avatarIV, discussion.avatarUrl);
                }
            }
            
            // Called for every discussion that loaded, even when a tag mismatch skipped the
            // avatar.
            if(listener != null){
                listener.onFinish(discussion);
            }
        }
    }
}
