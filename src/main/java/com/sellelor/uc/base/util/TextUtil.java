package com.sellelor.uc.base.util;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.Locale;

/**
 * 文本显示工具
 */
public class TextUtil {
    /** 搜索关键字的高亮颜色 */
    public static final int HIGHLIGHT_COLOR = Color.rgb(0x1e, 0x8b, 0xe6);

    /**
     * 显示text，其中与keyword相同的部分（不区分大小写）高亮
     */
    public static void setHighlightText(TextView textView, String text, String keyword) {
        if (textView == null) {
            return;
        }
        if (text == null) {
            text = "";
        }
        if (TextUtils.isEmpty(keyword)) {
            textView.setText(text);
            return;
        }
        SpannableString span = new SpannableString(text);
        String lowerText = text.toLowerCase(Locale.getDefault());
        String lowerKey = keyword.toLowerCase(Locale.getDefault());
        int start = lowerText.indexOf(lowerKey);
        while (start >= 0) {
            span.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), start, start + lowerKey.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = lowerText.indexOf(lowerKey, start + lowerKey.length());
        }
        textView.setText(span);
    }
}
