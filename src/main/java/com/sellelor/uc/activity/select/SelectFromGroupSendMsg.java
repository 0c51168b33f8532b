/*
 * Configures the picker for sending one message to many contacts. Groups are hidden. After a
 * non-empty selection it opens GroupMsgEditActivity with the contacts under extra_contacter, then
 * closes the picker if the context is an Activity.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sellelor.uc.activity.groupsend.GroupMsgEditActivity;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.contact.Contacter;

import java.util.ArrayList;

/**
 * 选人逻辑封装，群发消息
 * 
 */
public class SelectFromGroupSendMsg extends SelectFromWhere
{
    
    private static final long serialVersionUID = 8414487787841813680L;
    private static final String TAG = "SelectFromStartChat";

    /**
     * 类构造函数
     * 
     */
    public SelectFromGroupSendMsg()
    {
        super(13, new SelectScope(false, true, true, true, false, true));
    }

    /**
     * 是否显示群组列表
     * 
     * @return true：显示，false：不显示
     */
    @Override
    public boolean isShowGroup()
    {
        return false;
    }

    @Override
    public <T> void doneSelect(Context context, ArrayList<T> selected)
    {
    	
    	// 判断人员列表是否合法
    	if (selected == null || selected.size() <= 0)
        {
            LogUtil.w(TAG, "selected contact is null or size is 0");
            return;
        }
		Intent intent = new Intent(context, GroupMsgEditActivity.class);
		// An ArrayList argument resolves to the Serializable overload of putExtra. The cast
		// assumes every item is a Contacter.
		intent.putExtra("extra_contacter", (ArrayList<Contacter>) selected);
		// The editor is started before the picker finishes, so the user is handed straight to it.
		context.startActivity(intent);
		if(context instanceof Activity) {
			((Activity)context).finish();
		}
    }
}
