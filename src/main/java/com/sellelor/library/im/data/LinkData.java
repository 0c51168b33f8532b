/*
 * Shared link message with a title, description, URL and thumbnail. getDataContentUrl returns
 * linkUrl, the layout depends on isFromMe, and feature 2 is granted on top of the base long-click
 * rules.
 */
package com.sellelor.library.im.data;

import com.sellelor.library.im.R;

/**
 * 分享的链接
 */
public class LinkData extends BaseData {

    //链接标题
    public String linkTitle;
    //链接描述
    public String linkDesc;
    //链接URL
    public String linkUrl;
    //链接缩略图
    public String linkThumb;

    @Override
    public int getContentLayoutResId() {
        return isFromMe() ? R.layout.im_chat_linkshare_send_item : R.layout.im_chat_linkshare_receive_item;
    }

    @Override
    public String getDataContentUrl() {
        return linkUrl;
    }

    @Override
    public boolean isSupportLongClickMenu(int feature) {
        if (feature == 2){
            return true;
        }
        return super.isSupportLongClickMenu(feature);
    }
}
