/*
 * Resolves one contact by id, first through ContacterMgr's lookup and then through a server list
 * request, and shows the contact's avatar in an optional ImageView. doInBackground runs
 * loadContacter, and onPostExecute runs showAvatar on the UI thread, which also notifies the
 * listener. The view is tagged with the contact id, so a view retagged for someone else is not
 * overwritten.
 */
package com.sellelor.uc.activity.contact;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;

import java.util.List;

public class ContacterAvatarTask extends
        AsyncTask<Object, Integer, Contacter>
{
    private static final String TAG = "ContacterAvatarTask";
    private int contactId;
    private OnTaskFinishListener<Contacter> listener;
    private ImageView avatarIV;
    
    public ContacterAvatarTask(ImageView avatarIV, int contactId, OnTaskFinishListener<Contacter> listener){
        this.avatarIV = avatarIV;
        this.contactId = contactId;
        this.listener = listener;
        if(this.avatarIV != null){
            this.avatarIV.setTag(contactId);
        }
    }
    
    protected Contacter loadContacter(Object... params){
        // The server is asked only when this lookup returns null.
        Contacter contacter = ContacterMgr.getInstance().getContacter(contactId);
        
        if (contacter == null)
        {
            ReturnMessage result = ContacterMgr.getInstance().getContacterList(new int[]{contactId});
            if(result.isSuccessFul()){
                // Only the first contact of the returned list is used; an empty or null list
                // leaves the result null.
                List<Contacter> list = (List<Contacter>)result.body;
                if(list != null && list.size() > 0){
                    contacter = list.get(0);
                }
            }
        }
        
        return contacter;
    }
    
    protected void showAvatar(Contacter contact) {
        // A missing contact or null avatarUrl is only logged; the listener is not called and the
        // default portrait from onPreExecute remains.
        if(contact == null || contact.avatarUrl == null){
            LogUtil.w(TAG, "doInBackground->not found contacter or contact.avatarUrl from local and server");
        }else{
            if(listener != null){
                listener.onFinish(contact);
            }
            // A non-empty URL loads the avatar and an empty one shows the default bitmap. Either
            // way the view's tag must still equal the contact's userID (the tag was set from
            // contactId).
            if(!TextUtils.isEmpty(contact.avatarUrl)){
                if(avatarIV != null 
                        && Integer.valueOf(contact.userID).equals(avatarIV.getTag())){
                    AvatarUtil.setContacterAvatar(avatarIV, null, contact.avatarUrl);
                }
            }else{
                if(avatarIV != null 
                        && Integer.valueOf(contact.userID).equals(avatarIV.getTag())){
                    avatarIV.setImageBitmap(AvatarUtil.getDefaultBitmap());
                }
            }
        }
    }
    
    @Override
    protected void onPreExecute()
    {
        if (avatarIV != null)
        {
            avatarIV.setVisibility(View.VISIBLE);
            // The placeholder is shown while the lookup runs.
            avatarIV.setImageResource(R.drawable.im_contacter_card_default_portrait);
        }
    }

	@Override
	protected Contacter doInBackground(Object... params) {
		return loadContacter(params);
	}

	@Override
	protected void onPostExecute(Contacter result) {
		showAvatar(result);
	}
}
