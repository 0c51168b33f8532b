package com.cydelix.tangmeeting.chat;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Chat texts travel HTML-escaped (<, >, &, " as entities); Chinese text stays as it is.
 */
public class StringEscapeUtil {
    public static String escapeHtml(String text) {
        return StringEscapeUtils.escapeHtml4(text);
    }

    public static String unescapeHtml(String text) {
        return StringEscapeUtils.unescapeHtml4(text);
    }
}
