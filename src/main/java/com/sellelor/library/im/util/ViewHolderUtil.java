/*
 * Creates the view holder that matches a chat message's type and fills text views with message
 * text. createMsgHolder tests the message against each known data class in turn and, on a match,
 * has the holder build its item view. The setContentForPlainText overloads all lead to the
 * six-argument version. That version strips HTML tags, applies an optional pixel text size,
 * chooses between underlining and auto-linking, and sets the text with optional keyword
 * highlighting.
 */
package com.sellelor.library.im.util;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.sellelor.base.util.TxtUtil;
import com.sellelor.library.im.R;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.CloudFileData;
import com.sellelor.library.im.data.FileData;
import com.sellelor.library.im.data.HybirdTextData;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.library.im.data.NoticeData;
import com.sellelor.library.im.data.TextData;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.library.im.data.VoiceData;
import com.sellelor.library.im.holder.BaseHolder;
import com.sellelor.library.im.holder.CloudFileViewHolder;
import com.sellelor.library.im.holder.FileViewHolder;
import com.sellelor.library.im.holder.HybirdTextViewHolder;
import com.sellelor.library.im.holder.ImageViewHolder;
import com.sellelor.library.im.holder.NoticeViewHolder;
import com.sellelor.library.im.holder.TextViewHolder;
import com.sellelor.library.im.holder.VideoViewHolder;
import com.sellelor.library.im.holder.VoiceViewHolder;

public class ViewHolderUtil
{
    public static BaseHolder createMsgHolder(Context context, BaseData data)
    {
        BaseHolder holder = null;
        // The first matching instanceof wins, so order matters if one data class extends another;
        // an unknown type or null data returns null and builds no view.
        if (data instanceof TextData)
        {
            holder = new TextViewHolder();
        }
        else if (data instanceof ImageData)
        {
            holder = new ImageViewHolder();
        }
        else if (data instanceof VoiceData)
        {
            holder = new VoiceViewHolder();
        }
        else if (data instanceof VideoData)
        {
            holder = new VideoViewHolder();
        }
        else if (data instanceof FileData)
        {
            holder = new FileViewHolder();
        }
        else if (data instanceof CloudFileData)
        {
            holder = new CloudFileViewHolder();
        }
        else if (data instanceof NoticeData)
        {
            holder = new NoticeViewHolder();
        }
        else if (data instanceof HybirdTextData)
        {
            holder = new HybirdTextViewHolder();
        }
        
        if (holder != null)
        {
            // createItemView must return a non-null view, because setTag is called on it.
            View view = holder.createItemView(context, data);
            view.setTag(view);
        }
        
        return holder;
    }
    
    public static void setContentForPlainText(Context context, TextView tv, String text)
    {
        // null keywords means no highlighting; the chained call turns auto-link on and passes size
        // 0, which leaves the current text size.
        setContentForPlainText(context, tv, text, null);
    }
    
    public static void setContentForPlainText(Context context, TextView tv, String text, String keyWords)
    {
        setContentForPlainText(context, tv, text, keyWords, true, 0);
    }
    
    public static void setContentForPlainText(Context context, TextView tv, String text, int filterSize)
    {
        // filterSize is in pixels, and 0 or less keeps the view's current size.
        setContentForPlainText(context, tv, text, null, true, filterSize);
    }
    
    /**
     * 
     * 设置文字消息内容
     * @param context
     * @param tv
     * @param text
     * @param keyWords 需要高亮的关键字
     * @param autoLink
     * @param filterSize 文字大小(px)，大于0时生效
     * 
     * @return void
     */
    public static void setContentForPlainText(Context context, TextView tv, String text, String keyWords, boolean autoLink,
            int filterSize)
    {
        // Tags are stripped before both the link test and the display, so both work on the same
        // plain text.
        text = TxtUtil.filterHtmlTags(text);
        
        setCommonPropForText(context, tv, filterSize);
        
        // When the text as a whole is a link, it is underlined through the paint flags and
        // auto-link is switched off, so Linkify does not also mark it.
        if (TxtUtil.isLinkText(text))
        {
            tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tv.setAutoLinkMask(0);
        }
        else
        {
            // Clearing the flags removes any underline left on this view by an earlier call.
            tv.getPaint().setFlags(0);
            if (autoLink)
            {
                tv.setAutoLinkMask(Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES);
            }
            else
            {
                tv.setAutoLinkMask(0);
            }
        }
        
        // setFlags replaced all paint flags, anti-aliasing included, so anti-aliasing is switched
        // back on after either branch.
        tv.getPaint().setAntiAlias(true);
        // Highlighting needs both non-null text and non-empty keywords; the keyword colour
        // resource is passed to TxtUtil.highlightBackground.
        if (text != null && !TextUtils.isEmpty(keyWords))
        {
            tv.setText(TxtUtil.highlightBackground(text,
                    keyWords,
                    context.getResources().getColor(R.color.chat_keyword_text_color)));
        }
        else
        {
            tv.setText(text);
        }
        
    }
    
    public static void setCommonPropForText(Context context, TextView tv, int filterSize)
    {
        // Zero or negative sizes leave the view's size unchanged; a size of 42 sets 42 raw pixels,
        // not scaled units.
        if (filterSize > 0)
        {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, filterSize);
        }
    }
    
}
