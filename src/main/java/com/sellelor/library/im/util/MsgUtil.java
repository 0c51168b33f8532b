/*
 * Small independent helpers for chat messages: cutting text to a length, building a text message
 * with mentioned user ids, taking image messages out of a message list, and opening message
 * content as a browser link.
 */
package com.sellelor.library.im.util;

import android.content.Context;
import android.net.Uri;

import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.library.im.data.TextData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MsgUtil
{
    public static String interceptText(String text, int maxLength)
    {
        // text must not be null. With maxLength 5, "abcdefg" becomes "abcde", and shorter text is
        // returned unchanged; a negative maxLength makes substring throw.
        if (text.length() > maxLength)
        {
            text = text.substring(0, maxLength);
        }
        return text;
    }
    
    /**
     * 
     * 构造文字消息
     * @param content
     * @param atUsers
     * 
     * @return TextData
     */
    public static TextData genTextData(String content, long[] atUsers)
    {
        TextData textData = new TextData();
        textData.msgContent = content;
        textData.atUsers = atUsers;
        
        return textData;
    }
    
    /**
     * 
     * 获取聊天列表中的图片列表
     * @param msgDatas
     * 
     * @return List<ImageData>
     */
    public static List<ImageData> getImageDataList(List<BaseData> msgDatas)
    {
        List<ImageData> imagePaths = new ArrayList<ImageData>();
        // Keeps the messages in order and drops all non-image ones; if none match, the result is
        // an empty list.
        for (BaseData data : msgDatas)
        {
            if (data instanceof ImageData)
            {
                imagePaths.add((ImageData)data);
            }
        }
        return imagePaths;
    }
    
    public static void checkAndOpenUrl(Context context, String content)
    {
        if (context == null || TxtUtil.isEmpty(content))
        {
            return;
        }
        
        String newUrl = content;
        String lowerUrl = content.toLowerCase(Locale.getDefault());
        if (!lowerUrl.startsWith("http") && !lowerUrl.startsWith("https"))
        {
            newUrl = "http://" + newUrl;
        }
        
        // HTML tags are removed after the prefix is added, and nothing opens unless
        // TxtUtil.isLinkText accepts the result.
        newUrl = TxtUtil.filterHtmlTags(newUrl);
        
        if (newUrl != null && TxtUtil.isLinkText(newUrl.toString()))
        {
            Uri uri = Uri.parse(newUrl).normalizeScheme();
            DeviceUtil.openLinkByBrowser(uri, context);
        }
    }
    
}
