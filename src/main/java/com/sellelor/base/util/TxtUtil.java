package com.sellelor.base.util;

import android.graphics.Paint;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本工具类: 字符串工具(StrUtil)之外的判空、长度、高亮等方法
 */
public class TxtUtil extends StrUtil {

    private static final String[] FILE_LENGTH_UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * 中文长度: 非ASCII字符计2, 其他计1
     */
    public static int getChineseLength(String str) {
        if (str == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < str.length(); i++) {
            length += str.charAt(i) > 0x7f ? 2 : 1;
        }
        return length;
    }

    /**
     * 按中文长度(见getChineseLength)截取, 结果的中文长度不超过maxLength
     */
    public static String subStringChinese(String str, int maxLength) {
        if (str == null) {
            return null;
        }
        int length = 0;
        for (int i = 0; i < str.length(); i++) {
            length += str.charAt(i) > 0x7f ? 2 : 1;
            if (length > maxLength) {
                return str.substring(0, i);
            }
        }
        return str;
    }

    public static String getFileLength(long size) {
        return getFileLength(size, 2);
    }

    /**
     * 文件大小的显示文本, 如 1.25MB; scale为小数位数
     */
    public static String getFileLength(long size, int scale) {
        double value = size < 0 ? 0 : size;
        int unit = 0;
        while (value >= 1024 && unit < FILE_LENGTH_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        StringBuilder pattern = new StringBuilder("0");
        if (scale > 0) {
            pattern.append('.');
            for (int i = 0; i < scale; i++) {
                pattern.append('#');
            }
        }
        return new DecimalFormat(pattern.toString()).format(value) + FILE_LENGTH_UNITS[unit];
    }

    /**
     * 去掉html标签, 并恢复转义的特殊字符
     */
    public static String filterHtmlTags(String content) {
        if (isHtmlFormat(content)) {
            content = Html.fromHtml(content).toString();
            content = content.replaceAll("<br/>", "\n");
        }
        if (content == null) {
            return null;
        }
        return content.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    /**
     * 转义特殊字符 & 和 <
     */
    public static String replaceSpecialLetter(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("&", "&amp;").replace("<", "&lt;");
    }

    public static boolean isLinkText(String text) {
        return text != null && Patterns.WEB_URL.matcher(text.trim()).matches();
    }

    /**
     * 关键字(忽略大小写)背景高亮
     */
    public static CharSequence highlightBackground(CharSequence text, String keyWords, int color) {
        SpannableString span = new SpannableString(text);
        String lower = text.toString().toLowerCase(Locale.getDefault());
        String key = keyWords.toLowerCase(Locale.getDefault());
        int index = key.isEmpty() ? -1 : lower.indexOf(key);
        while (index >= 0) {
            span.setSpan(new BackgroundColorSpan(color), index, index + key.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = lower.indexOf(key, index + key.length());
        }
        return span;
    }

    /**
     * 文本中的数字用color高亮显示
     */
    public static void highlightNum(TextView textView, String text, int color) {
        SpannableString span = new SpannableString(text);
        Matcher matcher = Pattern.compile("\\d+").matcher(text);
        while (matcher.find()) {
            span.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(span);
    }

    /**
     * 完成状态的文本加删除线
     */
    public static void setDesaltVisible(TextView textView, boolean desalt) {
        int flags = textView.getPaintFlags();
        textView.setPaintFlags(desalt ? flags | Paint.STRIKE_THRU_TEXT_FLAG
                : flags & ~Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public static String[] addElement(String[] array, String element) {
        if (array == null) {
            return new String[]{element};
        }
        String[] result = new String[array.length + 1];
        System.arraycopy(array, 0, result, 0, array.length);
        result[array.length] = element;
        return result;
    }
}
