/*
 * Builds the search-result row for a broadcast post on the same item layout as the board row, but
 * it also uses the content line. setItemValue highlights the keyword in the post title, shows the
 * avatar, and puts the board name in the content line, which it makes visible while it hides the
 * type label. The keyword comes from setKeyword and must be set before binding.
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
import com.sellelor.uc.biz.appcenter.BBSContent;

/**
 * 广播中搜索出的内容Holder
 */
public class BBSContentHolder implements SearchHolder<BBSContent> {

    private ImageView ivAvatar;
    private TextView tvName;
    private TextView tvType;
    private String keyword;
    private TextView tvContent;

    @Override
    public View createItemView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.addressbook_ibroadcast_item, null);
        ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvType = (TextView) view.findViewById(R.id.tv_type);
        tvContent = (TextView) view.findViewById(R.id.tv_content);
        view.setTag(this);
        return view;
    }

    @Override
    public void setItemValue(Context context, BBSContent content) {
        // A null post leaves every view unchanged, including the content line's visibility.
        if (content != null) {

            TextUtil.setHighlightText(tvName, content.title, keyword);
            AvatarUtil.setContacterAvatar(ivAvatar, null, content.avatar);
            tvContent.setText(content.boardName);
            tvContent.setVisibility(View.VISIBLE);
            tvType.setVisibility(View.GONE);
        }
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void setItemListener(BBSContent object) {

    }
}
