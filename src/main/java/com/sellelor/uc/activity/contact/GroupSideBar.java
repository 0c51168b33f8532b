package com.sellelor.uc.activity.contact;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 讨论组列表的字母索引条，与联系人列表的 SideBar 相同。
 */
public class GroupSideBar extends SideBar {
    public GroupSideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GroupSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupSideBar(Context context) {
        super(context);
    }
}
