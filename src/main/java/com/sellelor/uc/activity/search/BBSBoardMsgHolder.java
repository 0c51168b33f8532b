/*
 * Builds the search-result row for a broadcast board. createItemView inflates the broadcast item
 * layout, keeps its avatar, name and type views, and tags the view with this holder; setItemValue
 * then fills the row from a BBSBoardMsg, with the stored keyword highlighted in the board name.
 * setKeyword must be called before setItemValue for the highlight to apply.
 */
package com.sellelor.uc.activity.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.TextUtil;
import com.sellelor.uc.biz.appcenter.BBSBoardMsg;

/**
 * 广播中搜索出的分组Holder
 */
public class BBSBoardMsgHolder implements SearchHolder<BBSBoardMsg> {
    private ImageView ivAvatar;
    private TextView tvName;
    private TextView tvType;
    private String keyword;

    @Override
    public View createItemView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.addressbook_ibroadcast_item, null);
        ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvType = (TextView) view.findViewById(R.id.tv_type);

        view.setTag(this);
        return view;
    }

    @Override
    public void setItemValue(Context context, BBSBoardMsg msg) {
        // A null message leaves all views as they were.
        if (msg != null) {
            TextUtil.setHighlightText(tvName, msg.boardName, keyword);
            AvatarUtil.setContacterAvatar(ivAvatar, null, msg.avatar);
            tvType.setVisibility(View.GONE);
        }
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void setItemListener(BBSBoardMsg object) {

    }
}
