/*
 * Shows a full-width drop-down menu with one BBS entry below an anchor view. Tapping the entry
 * opens ChatBroadCastListActivity for the constructor's group and closes the popup. The view and
 * window are built once in the constructor, so show can be called again on the same instance.
 */
package com.sellelor.uc.base.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatBroadCastListActivity;

/**
 * 聊天详情右上角菜单（例如新弹出的BBS入口）
 */
public class ChatBBSPopWindow implements View.OnClickListener
{
    private PopupWindow pop;
    private View bbsMenu;
    private Context context;
    private int groupId;

    public ChatBBSPopWindow(Context context, int groupId)
    {
        this.context = context;
        this.groupId = groupId;
        initView();
    }

    private void initView()
    {
        View view = LayoutInflater.from(context).inflate(R.layout.chat_bbs_menu, null);
        bbsMenu = view.findViewById(R.id.chat_bbs_menu_bbs_tv);

        bbsMenu.setOnClickListener(this);

        // The window is focusable and outside-touchable and has a background drawable, so a touch
        // outside the menu or the back key closes it.
        pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.chat_bbs_menu_bbs_tv)
        {
            Intent intent = new Intent(context, ChatBroadCastListActivity.class);
            // The group id and the feed type "bbs" travel as extras to the list screen.
            intent.putExtra("group_id", groupId);
            intent.putExtra("extra_bbs_feed_type", "bbs");
            context.startActivity(intent);
            if (pop.isShowing())
            {
                pop.dismiss();
            }
        }
    }

    public void show(View anchorView)
    {
        pop.showAsDropDown(anchorView);
    }
}
