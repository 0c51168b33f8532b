/*
 * Receives whatever object a session's loader produced and fills that SessionInfo's title and
 * avatar from it. onFinish picks the handler by runtime type: contacter, discussion, conference or
 * app info. Each handler updates the SessionInfo unconditionally but writes to the list item's
 * views only when the item's chatSessionID still matches the session, so an item now showing
 * another session is left untouched.
 */
package com.sellelor.uc.activity.msgmgr;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.adapter.SessionMsgAdapter;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.settings.AppInfo;

public class SessionLoadListener<T> implements OnTaskFinishListener<T>
{
    private static final String TAG = "SessionLoadListener";

    private SessionInfo sInfo; // 会话所属的 sessionInfo;由SessionLoadListener的创建方传入.
    /**
     * Holds the views the handlers write into; it is compared by chatSessionID before any view
     * update.
     */
    private SessionMsgAdapter.SessionMsgItem sItem; // 显示该会话的item

    public SessionLoadListener(SessionMsgAdapter.SessionMsgItem item, SessionInfo info)
    {
        super();
        sInfo = info;
        sItem = item;
    }

    @Override
    public void onFinish(T result)
    {
        // A null result matches no instanceof test and is logged as invalid.
        if (result instanceof Contacter)
            onContacterLoad((Contacter) result);
        else if (result instanceof Discussion)
            onDiscussionLoad((Discussion) result);
        else if(result instanceof Conference)
            onConferenceLoad((Conference) result);
        else if (result instanceof AppInfo)
            onAppInfoLoad((AppInfo)result);
        else
            LogUtil.w(TAG, "onFinish->invalid result type: %s", result);
    }

    private void onContacterLoad(Contacter contacter)
    {
        // The app user's own session shows the localized "you" string instead of a real name.
        if (MyApplication.getInstance().getAppUserId() == contacter.userID)
            sInfo.sessionTitle = MyApplication.getInstance().getString(R.string.you);
        else
            sInfo.sessionTitle = contacter.realName;
        sInfo.avatarUri = contacter.avatarUrl;

        if (sInfo.getChatSessionID() == sItem.chatSessionID)
        {
            sItem.titleTV.setText(sInfo.sessionTitle);
        }
    }

    private void onAppInfoLoad(AppInfo info){
    	// One app id takes its title from a string resource instead of the app's name.
    	if(info.appId == 10488557){
    		sInfo.sessionTitle = MyApplication.getInstance().getString(R.string.uc_session_bbs_title);
    	} else {
    		sInfo.sessionTitle = info.name;
    	}
        sInfo.avatarUri = info.logoUrl;

        if (sInfo.getChatSessionID() == sItem.chatSessionID)
        {
        	// A status of "0" prefixes the last message title with app_close_msg and grays only
        	// that prefix: for a 6-character prefix the span covers 0 to 6.
        	if("0".equals(info.status)){
        		String tip = MyApplication.getInstance().getText(R.string.app_close_msg).toString();
        		tip += sInfo.getLastMsgTitle();
        		int tipLength = MyApplication.getInstance().getText(R.string.app_close_msg).length();
        		SpannableStringBuilder style = new SpannableStringBuilder(tip);

                style.clearSpans();

                style.setSpan(new ForegroundColorSpan(Color.GRAY), 0,
                		tipLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        		sItem.titleTV.setText(style);
        	} else {
        		sItem.titleTV.setText(sInfo.sessionTitle);
        	}
        }
    }
    
    private void onDiscussionLoad(Discussion discussion)
    {
        sInfo.sessionTitle = discussion.name;
        sInfo.avatarUri = discussion.avatarUrl;

        if (sInfo.getChatSessionID() == sItem.chatSessionID)
        {
        	// Unlike the other handlers, this one checks titleTV for null before writing.
        	if(sItem.titleTV != null)
        	{
        		sItem.titleTV.setText(sInfo.sessionTitle);
        	}
        }
    }

    private void onConferenceLoad(Conference conference)
    {
        if (conference == null)
            return;

        sInfo.sessionTitle = conference.confName;
        sInfo.avatarUri = AvatarUtil.buildConfMsgAvatar(conference);

        // Besides the session id, the title's tag must be this SessionInfo or unset, so a view
        // tagged for another session is not overwritten.
        if (sItem.chatSessionID == sInfo.getChatSessionID()
                && ((sItem.titleTV.getTag() == sInfo || sItem.titleTV.getTag() == null)))
        {
            // item 持有该session,设置显示.
            sItem.titleTV.setText(sInfo.sessionTitle);
            AvatarUtil.showConfMsgIcon(sInfo.avatarUri, sItem.confAvatarIV, sItem.confPhoneIV, sItem.confStartDateTV, sItem.titleTV);
        }
    }

}
