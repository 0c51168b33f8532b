package com.tang.gnettangsdkui.utils;

import android.content.Context;
import android.util.TypedValue;

public class PromptUtil {
    public static float convertDipToPx(Context context, float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }
}
