/*
 * Finds #tags in task text and then highlights, wraps, matches or extracts them. Every scanner
 * runs TAG_HIGHLIGHT_REGEX and passes each match through getTagStartIndex, which accepts a tag
 * only at the start of the text or after whitespace and returns the position of its last '#', so
 * "##work" yields "#work". isInputingTags instead tests the whole text against TAG_INPUT_REGEX.
 */
package com.sellelor.tasksdk.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.sellelor.base.local.ContextHolder;
import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.ui.view.TagSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TagUtil {
    public static final String TAG = TagUtil.class.getSimpleName();
    public static final String TAG_INPUT_REGEX = "(^#\\S*$)|(\\s#\\S*$)";  // 输入时匹配标签的正则表达式
    /**
     * A tag is '#' plus at least one non-space character, matched together with one trailing
     * whitespace character or at the end of the text; extraction trims that trailing character,
     * but spans include it.
     */
    public static final String TAG_HIGHLIGHT_REGEX = "(#\\S+\\s)|(#\\S+$)"; // 高亮时匹配标签的正则表达式

    public static void highLightTag(Spannable s) {
        // Every ForegroundColorSpan is removed first, not only tag ones, so re-running on edited
        // text leaves no stale color on text that is no longer a tag.
        ForegroundColorSpan[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
        for (ForegroundColorSpan span : spans) {
            s.removeSpan(span);
        }

        Pattern pattern = Pattern.compile(TAG_HIGHLIGHT_REGEX);
        Matcher matcher = pattern.matcher(s);
        Context context = ContextHolder.getContext();
        int normalColor = context.getResources().getColor(R.color.ts_tag_highlight_color);
        int startIndex = -1;
        while (matcher.find()) {
            //必须是#号开头或者#号字符前面是空格
            startIndex = getTagStartIndex(s, matcher);
            if (startIndex < 0) {
                continue;
            }

            // The span ends at matcher.end(), so a trailing space after the tag is colored too.
            s.setSpan(new ForegroundColorSpan(normalColor), startIndex, matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static int getTagStartIndex(CharSequence taskName, Matcher matcher) {
        //必须是#号开头或者#号字符前面是空格
        if ((matcher.start() == 0) || (Character.isWhitespace(taskName.charAt(matcher.start() - 1)))) {
            String tagName = taskName.subSequence(matcher.start(), matcher.end()).toString().trim();
            int index = tagName.lastIndexOf('#');
            if ((index >= 0) && (index < tagName.length() - 1)) {
                return index + matcher.start();
            }
        }

        return -1;
    }

    /**
     * 将标签转为可点击Span
     */
    public static SpannableStringBuilder highLightClickableTag(Context context, CharSequence taskName, TagSpan.OnTagClickListener listener) {
        Pattern pattern = Pattern.compile(TAG_HIGHLIGHT_REGEX);
        Matcher matcher = pattern.matcher(taskName);

        // Spans are set on a copy, so taskName is left unchanged; each TagSpan gets the text from
        // the last '#' to the match end.
        SpannableStringBuilder ssb = new SpannableStringBuilder(taskName);
        int startIndex = -1;
        while (matcher.find()) {
            //必须是#号开头或者#号字符前面是空格
            startIndex = getTagStartIndex(taskName, matcher);
            if (startIndex < 0) {
                continue;
            }

            CharSequence tagName = taskName.subSequence(startIndex, matcher.end());
            ssb.setSpan(new TagSpan(context, tagName, listener), startIndex, matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ssb;
    }


    /**
     * 判断是否正在输入标签.
     */
    public static boolean isInputingTags(String text) {
        // matches() must cover the entire string, so only text made of one '#' word, optionally
        // after one whitespace character, matches; e.g. "#milk" and " #milk" match, "buy #milk"
        // does not.
        return text.matches(TAG_INPUT_REGEX);
    }

    /**
     * 判断任务名称中是否包含标签名
     */
    public static boolean isContainsTag(String taskName, String tagName) {
        if (TextUtils.isEmpty(taskName) || TextUtils.isEmpty(tagName)) {
            LogUtil.w(TAG, "invalid param of taskName: %s, tagName: %s",  taskName, tagName);
            return false;
        }

        String trimStr = tagName.trim();
        Pattern pattern = Pattern.compile(TAG_HIGHLIGHT_REGEX);
        Matcher matcher = pattern.matcher(taskName);
        int startIndex = -1;
        String matchStr = null;
        while (matcher.find()) {
            //必须是#号开头或者#号字符前面是空格
            startIndex = getTagStartIndex(taskName, matcher);
            if (startIndex < 0) {
                continue;
            }

            // The comparison is exact and case-sensitive after trimming both sides, so tagName
            // must include its '#'; e.g. "#work" is found in "do #work", but "work" is not.
            matchStr = taskName.substring(startIndex, matcher.end()).trim();
            if (TextUtils.isEmpty(matchStr)) {
                continue;
            }

            if (matchStr.equals(trimStr)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 解析标签.
     */
    public static String[] parseTags(String taskName) {
        // Empty input returns null, while non-empty text without tags returns an empty array.
        if (TextUtils.isEmpty(taskName)) {
            LogUtil.w(TAG, "invalid param of taskName: %s", taskName);
            return null;
        }

        Pattern pattern = Pattern.compile(TAG_HIGHLIGHT_REGEX);
        Matcher matcher = pattern.matcher(taskName);

        List<String> resList = new ArrayList<>();
        int startIndex = -1;
        String matchStr = null;
        while (matcher.find()) {
            //必须是#号开头或者#号字符前面是空格
            if ((matcher.start() != 0) && !(Character.isWhitespace(taskName.charAt(matcher.start() - 1)))) {
                continue;
            }

            startIndex = getTagStartIndex(taskName, matcher);
            if (startIndex < 0) {
                continue;
            }

            // Trimming drops the trailing whitespace the regex captured, e.g. "#a " becomes "#a".
            matchStr = taskName.substring(startIndex, matcher.end()).trim();
            if (TextUtils.isEmpty(matchStr)) {
                continue;
            }

            resList.add(matchStr);
        }

        return resList.toArray(new String[resList.size()]);
    }

    public static String getTagNameNotContainsPound(String tagName) {
        String retTagName = tagName;
        //去掉开头的#号
        if (tagName.startsWith("#")) {
            retTagName = tagName.substring(1);
        }
        retTagName = retTagName.trim();
        return retTagName;
    }
}
