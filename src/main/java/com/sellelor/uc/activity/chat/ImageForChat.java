/*
 * Returns the images picked for a chat to the chat room screen: the new items ride on an intent
 * with the session data copied from the bundle, and the calling activity starts it and closes
 * itself.
 */
package com.sellelor.uc.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.VerifyUtil;

import java.util.ArrayList;
import java.util.List;

/** 
 * 用于ChatRoomActivity插入图片的
 */
public class ImageForChat extends ImageForWhat
{

    public ImageForChat()
    {
        super(1);
    }

	@Override
	public <T> void onFinish(Context ctx, Bundle data, List<T> newLst)
	{
		Intent chatIntent = new Intent(ctx, ChatRoomActivity.class);
		// 将新添加的图片带回会话界面。
		if (!VerifyUtil.isNullOrEmpty(newLst))
		{
			// Throws ClassCastException unless the caller passes an ArrayList.
			chatIntent.putExtra("extra_media_content_list", (ArrayList<?>) newLst);
		}
		chatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		IntentUtil.setIntentSession(chatIntent, data);	
		
		if(ctx instanceof Activity)
		{
			Activity activity = (Activity) ctx;
			activity.startActivity(chatIntent);
			activity.finish();
		}
	}

}
