package com.cydelix.tangmeeting.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class CommonUtil {
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    public static String dateToString(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    /** null when the text is no date of dateToString's form. */
    public static Date parseDate(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static int getPixelFromDp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + (dp < 0 ? -0.5f : 0.5f));
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }
}
