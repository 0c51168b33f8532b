/*
 * Turns text emoticons such as ":)" into inline images and back. A static table maps each emoticon
 * to a drawable id, and a per-position character table built from its keys lets parse scan a
 * string once, recording start, end and drawable of each emoticon. stringToExpression runs parse
 * and then the list form of dealExpression to lay an ImageSpan over each match; the Pattern form
 * instead finds drawables by name through reflection. expressionToString maps a drawable id back
 * to its text.
 */
package com.sellelor.uc.base.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil {

    /**
     * Several keys share a drawable, for example ":(" and ":-(".
     */
    private static Map<String, Integer> eMap = new HashMap<>(17);
    private static final int MAX_EXPRESSION_ESCAPE_CHAR = 4;
    /**
     * letters[i][c] is true when some key has character c at position i.
     */
    private static boolean[][] letters = new boolean[MAX_EXPRESSION_ESCAPE_CHAR][127];
    private static final String REGEX = "\\[a-z](2)";

    static {
        eMap.put(":-(", R.drawable.bkx);
        eMap.put(":)", R.drawable.wx);
        eMap.put(":P", R.drawable.tst);
        eMap.put(":-S", R.drawable.yh);
        eMap.put(";)", R.drawable.zy);
        eMap.put(":(", R.drawable.bkx);
        eMap.put(":-)", R.drawable.wx);
        eMap.put(":-@", R.drawable.fn);
        eMap.put(":^)", R.drawable.bzd);
        eMap.put(":-|", R.drawable.bekc);
        eMap.put(":-D", R.drawable.dx);
        eMap.put(":o)", R.drawable.hx);
        eMap.put(":-*", R.drawable.mm);
        eMap.put("(L)", R.drawable.mxhx);
        eMap.put(";-)", R.drawable.zy);
        eMap.put(":'(", R.drawable.sx);
        eMap.put("(Z)", R.drawable.bns);
        eMap.put(":-#", R.drawable.bz);
        eMap.put("+o(", R.drawable.byy);
        eMap.put(":-P", R.drawable.tst);
        eMap.put("*-)", R.drawable.cs);
        eMap.put("|-)", R.drawable.xs);
        eMap.put(":S", R.drawable.yh);
        eMap.put("(H)", R.drawable.hh);

        // initial letters.
        for (String key : eMap.keySet()) {
            for (int i = 0, len = key.length(); i < len; i++) {
                letters[i][key.charAt(i)] = true;
            }
        }
    }

    /**
     * Skips matches that begin before start. For the first remaining match it strips the match's
     * first and last characters, reads the R.drawable field of that name and spans the image over
     * the match, then recurses from the match's end and stops, so each further match adds one
     * recursion level. A missing field throws NoSuchFieldException to the caller.
     */
    public static void dealExpression(Context context, SpannableString spannableString, Pattern patten, int start)
            throws SecurityException, NoSuchFieldException, NumberFormatException, IllegalArgumentException,
            IllegalAccessException {
        Matcher matcher = patten.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            if (matcher.start() < start) {
                continue;
            }
            LogUtil.i("ExpressionUtil", "key = %s", key);
            Field field = R.drawable.class.getDeclaredField(key.substring(1, key.length() - 1));
            int resId = Integer.parseInt(field.get(null).toString());
            // A zero value skips this match and the loop tries the next one.
            if (resId != 0) {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                // 通过图片资源id来得到bitmap，用一个ImageSpan来包装
                ImageSpan imageSpan = new ImageSpan(context, bitmap, ImageSpan.ALIGN_BASELINE);
                // 计算该图片名字的长度，也就是要替换的字符串的长度
                int end = matcher.start() + key.length();
                // 将该图片替换字符串中规定的位置中
                spannableString.setSpan(imageSpan, matcher.start(), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (end < spannableString.length()) {
                    // 如果整个字符串还未验证完，则继续。。
                    dealExpression(context, spannableString, patten, end);
                }
                break;
            }
        }
    }

    public static void dealExpression(Context context, SpannableString spannableString, List<Expression> expressions,
            boolean eliminateError) {
        Bitmap bitmap;
        ImageSpan imageSpan;
        Resources resources = context.getResources();
        for (Expression expression : expressions) {
            bitmap = BitmapFactory.decodeResource(resources, expression.resId);
            if (eliminateError) {
                imageSpan = new ImageSpan(bitmap);
            } else {
                imageSpan = new ImageSpan(context, bitmap);
            }
            // end is the index of the last emoticon character, so one is added to make the span's
            // end exclusive.
            spannableString.setSpan(imageSpan, expression.start, expression.end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Turns text emoticons such as ":)" into image spans.
     *
     * @return SpannableString
     */
    public static SpannableString stringToExpression(Context context, String str, boolean isOnlyExpression) {
        List<Expression> expressions = parse(str);
        SpannableString spannableString = new SpannableString(str);
        if (!TextUtils.isEmpty(spannableString)) {
            dealExpression(context, spannableString, expressions, isOnlyExpression);
        }
        return spannableString;
    }

    public static List<Expression> parse(String str) {
        List<Expression> expressions = new ArrayList<>(0);
        if (TextUtils.isEmpty(str)) {
            return expressions;
        }

        int len = str.length();
        int index = 0;
        char ch;
        String key;
        char[] chars = new char[MAX_EXPRESSION_ESCAPE_CHAR];
        for (int i = 0; i < len; i++) {
            ch = str.charAt(i);
            // The range check keeps ch inside the 127 columns of letters. A candidate grows while
            // each character is allowed at its position, and is recorded as soon as two or more
            // collected characters form a key.
            if (index < MAX_EXPRESSION_ESCAPE_CHAR && ch > 0 && ch < 127 && letters[index][ch]) {
                chars[index++] = ch;
                if (index >= 2) {
                    key = String.valueOf(chars, 0, index);
                    if (eMap.containsKey(key)) {
                        Expression expression = new Expression();
                        // For "a:)" the match ends at i = 2 with index 2, giving start 1 and end
                        // 2.
                        expression.start = i - index + 1;
                        expression.end = i;
                        expression.resId = eMap.get(key);
                        expressions.add(expression);
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
            } else {
                // On a mismatch, i moves back by the collected length and the loop's increment
                // resumes just after the candidate's first character, so ":x" rescans "x" as a
                // fresh start.
                i = i - index;
            }
            index = 0;
        }

        return expressions;
    }

    public static SpannableString expressionToString(Context context, int resId, String text) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        // 通过图片资源id来得到bitmap，用一个ImageSpan来包装
        ImageSpan imageSpan = new ImageSpan(context, bitmap, ImageSpan.ALIGN_BASELINE);

        // Because several keys share an id, which key comes back depends on HashMap iteration
        // order.
        String key = getKeyByValue(resId);
        if (!TextUtils.isEmpty(key)) {
            SpannableString spannableString = new SpannableString(key);
            spannableString.setSpan(imageSpan, 0, key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return spannableString;
        } else {
            return new SpannableString("");
        }
    }

    private static String getKeyByValue(int resId) {
        for (String key : eMap.keySet()) {
            if (resId == eMap.get(key)) {
                return key;
            }
        }
        return null;
    }

    /**
     * 转化特殊字符
     */
    public static String replaceSpecialLetter(String betransform) {
        if (betransform == null) {
            return betransform;
        }

        // "&" is replaced first so the ampersands added in "&lt;" are not escaped again; "a<b&c"
        // becomes "a&lt;b&amp;c".
        return betransform.replace("&", "&amp;").replace("<", "&lt;");
    }

    /**
     * 恢复特殊字符
     */
    public static String restoreSpecialLetter(String betransform) {
        if (betransform == null) {
            return betransform;
        }

        // "&amp;" is restored last, so "&amp;lt;" becomes the literal "&lt;" rather than "<".
        return betransform.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    /**
     * expression info.
     */
    private static class Expression {
        public int resId;
        /**
         * start and end are inclusive indexes into the parsed string.
         */
        public int start;
        public int end;
    }
}
