/*
 * Configures the picker to start a new group chat from the selected contacts. Groups are hidden,
 * and a null or empty selection is logged and ignored. Otherwise the items are copied into a
 * Contacter list and passed to ChatSessionHelper.startNewChat.
 */
package com.sellelor.uc.activity.select;

import android.content.Context;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;

import java.util.ArrayList;

/**
 * 选人逻辑封装，创建大群聊天
 * 
 */
public class SelectFromCreateBigGroup extends SelectFromWhere
{
    
    private static final long serialVersionUID = 1270301484971855110L;
    private static final String TAG = "SelectFromCreateBigGroup";

    /**
     * 类构造函数
     * 
     */
    public SelectFromCreateBigGroup()
    {
        super(11, new SelectScope(false, true, true, true, false, true));
        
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
        if (selected == null || selected.size() <= 0)
        {
            LogUtil.w(TAG, "selected contact is null or size is 0");
            return;
        }

        ArrayList<Contacter> list = new ArrayList<Contacter>();
        // This is an unchecked cast, so the items are assumed to be Contacter. The copy gives
        // startNewChat its own list rather than the picker's.
        list.addAll((ArrayList<Contacter>)selected);
        ChatSessionHelper.startNewChat(context, list, null, 2, true);
    }
}
