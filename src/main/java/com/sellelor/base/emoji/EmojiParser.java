package com.sellelor.base.emoji;

import android.content.Context;
import android.text.Spannable;

import com.sellelor.base.local.ContextHolder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps emoji names ("1F604", "0031_20E3": the hex code points joined by "_") to their characters
 * and drawables ("emoji_" + lowercase name), and replaces the emoji characters of a text with
 * EmojiIconSpans.
 */
public class EmojiParser {
    /** emoji characters -> emoji; filled from EmojiData.EmojiPanelData */
    private static Map<String, Emoji> emojis;
    private static int maxCharCount;

    public static int getEmojiResource(String name) {
        Context context = ContextHolder.getContext();
        return context.getResources().getIdentifier("emoji_" + name.toLowerCase(), "drawable",
                context.getPackageName());
    }

    public static String getEmojiStrValue(String name) {
        StringBuilder sb = new StringBuilder();
        for (int codePoint : getCodePoints(name)) {
            sb.appendCodePoint(codePoint);
        }
        return sb.toString();
    }

    private static int[] getCodePoints(String name) {
        String[] parts = name.split("_");
        int[] codePoints = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            codePoints[i] = Integer.parseInt(parts[i], 16);
        }
        return codePoints;
    }

    private static synchronized Map<String, Emoji> getEmojis() {
        if (emojis == null) {
            Map<String, Emoji> map = new HashMap<String, Emoji>();
            for (String name : EmojiData.EmojiPanelData) {
                int[] codePoints = getCodePoints(name);
                Emoji emoji = new Emoji(codePoints, getEmojiResource(name), groupByCodePoint(codePoints));
                map.put(emoji.strValue, emoji);
                maxCharCount = Math.max(maxCharCount, emoji.strValue.length());
            }
            emojis = map;
        }
        return emojis;
    }

    /**
     * One row per distinct code point, holding the positions where it occurs.
     */
    private static int[][] groupByCodePoint(int[] codePoints) {
        Map<Integer, int[]> groups = new LinkedHashMap<Integer, int[]>();
        for (int i = 0; i < codePoints.length; i++) {
            int[] positions = groups.get(codePoints[i]);
            int[] grown = positions == null ? new int[1] : Arrays.copyOf(positions, positions.length + 1);
            grown[grown.length - 1] = i;
            groups.put(codePoints[i], grown);
        }
        return groups.values().toArray(new int[groups.size()][]);
    }

    /**
     * Replaces the emojis in text[index, index + length) (length -1: to the end) by spans of the
     * given size and alignment; spans set before in that range are removed.
     */
    public static void decodeEmoji(Context context, Spannable text, int emojiSize, int alignment,
                                   int textSize, int index, int length) {
        int textLength = text.length();
        int end = length < 0 || index + length > textLength ? textLength : index + length;
        EmojiIconSpan[] oldSpans = text.getSpans(index, end, EmojiIconSpan.class);
        for (EmojiIconSpan span : oldSpans) {
            text.removeSpan(span);
        }
        Map<String, Emoji> table = getEmojis();
        int i = index;
        while (i < end) {
            Emoji found = null;
            for (int count = Math.min(maxCharCount, end - i); count > 0 && found == null; count--) {
                found = table.get(text.subSequence(i, i + count).toString());
            }
            if (found != null && found.resId != 0) {
                text.setSpan(new EmojiIconSpan(context, found.resId, emojiSize, alignment), i,
                        i + found.strValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                i += found.strValue.length();
            } else {
                i += Character.charCount(Character.codePointAt(text, i));
            }
        }
    }
}
