/*
 * Turns emoji names into Android drawable resource ids. A lazily created singleton stores the
 * Context in a static field and, on first construction, fills the shared static map with a
 * "people" category by resolving each People.DATA name as an "emoji_"+name drawable. Two further
 * static methods convert the EmojiData tables into id arrays through EmojiIconHandler and
 * EmojiParser, and neither uses the Context.
 */
package com.sellelor.base.emoji;

import android.content.Context;

import com.sellelor.base.util.TxtUtil;

import java.util.HashMap;
import java.util.Map;

public class EmojiFactory {
    private static String TAG = "EmojiFactory";
    private static EmojiFactory emojiFactory;
    private static Context mContext;
    /**
     * Public, mutable and static, so every caller shares and can change the same map.
     */
    public static Map<String, Integer[]> emojiMap = new HashMap<String, Integer[]>();

    private EmojiFactory(Context context) {
        mContext = context;
        readEmojiMap(context);
    }

    public static EmojiFactory getInstance(Context context) {
        // Only the first call's context is kept; any context passed to later calls is ignored.
        emojiFactory = (emojiFactory == null ? new EmojiFactory(context) : emojiFactory);
        return emojiFactory;
    }

    /**
     * The context parameter is unused; readEmoji reads mContext, so getInstance must have run
     * first. The map is filled only while it is empty, so repeated calls do not resolve the names
     * again.
     */
    public static void readEmojiMap(Context context) {
        if (emojiMap == null) {
            emojiMap = new HashMap<String, Integer[]>();
        }
        if (emojiMap.size() == 0) {
            emojiMap.put("people", readEmoji(People.DATA));
        }
    }

    private static Integer[] readEmoji(String[] data) {
        if (TxtUtil.isEmpty(data))
            return null;

        Integer[] iconId = new Integer[data.length];
        for (int i = 0; i < data.length; i++) {
            String case_name = data[i];
            // getIdentifier returns 0 when no drawable of that name exists, so a missing image
            // appears as a 0 entry rather than an error.
            iconId[i] = mContext.getResources().getIdentifier("emoji_" + case_name, "drawable", mContext.getPackageName());
        }
        return iconId;
    }

    public static Map<String, Integer[]> getEmojiMap() {
        return emojiMap;
    }

    /**
     * 获取Emoji表情对应的资源id值
     */
    public static Integer[] getEmojiResourceIdArray() {
        // Index i of the result matches EmojiData.EmojiData[i].
        Integer[] iconId = new Integer[EmojiData.EmojiData.length];
        int len = iconId.length;
        int emojichar;
        for (int i = 0; i < len; i++) {
            emojichar = EmojiData.EmojiData[i];
            iconId[i] = EmojiIconHandler.getEmojiResource(emojichar);
        }
        return iconId;
    }

    public static Integer[] getEmojiResIdArray(){
        // Index i of the result matches EmojiData.EmojiPanelData[i].
        Integer[] iconId = new Integer[EmojiData.EmojiPanelData.length];
        int len = iconId.length;
        String emojiName;
        for (int i = 0; i < len; i++) {
            emojiName = EmojiData.EmojiPanelData[i];
            iconId[i] = EmojiParser.getEmojiResource(emojiName);
        }
        return iconId;
    }
}
