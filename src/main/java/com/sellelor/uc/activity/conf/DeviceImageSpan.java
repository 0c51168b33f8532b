package com.sellelor.uc.activity.conf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * An image span that shows a booked room as a badge (room name, an optional second line such as
 * "waiting for approval", on the given background) inside a text field. It carries no room and no
 * action of its own.
 */
public class DeviceImageSpan extends ImageSpan {
    private DeviceImageSpan(Drawable drawable) {
        super(drawable);
    }

    /**
     * A badge no wider than the host text view (or the screen while it has no width yet).
     */
    public static DeviceImageSpan getDeviceImageSpan(Context context, TextView host, String roomName, String subText,
                                                     int backgroundResId) {
        TextView badge = new TextView(context);
        badge.setGravity(Gravity.CENTER_VERTICAL);
        badge.setSingleLine(TextUtils.isEmpty(subText));
        badge.setTextSize(TypedValue.COMPLEX_UNIT_PX, host != null ? host.getTextSize() : badge.getTextSize());
        if (host != null) {
            badge.setTextColor(host.getCurrentTextColor());
        }
        badge.setText(TextUtils.isEmpty(subText) ? roomName : roomName + "\n" + subText);
        if (backgroundResId != 0) {
            badge.setBackgroundResource(backgroundResId);
        }
        int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
        badge.setPadding(padding * 2, padding, padding * 2, padding);

        int maxWidth = host != null && host.getWidth() > 0 ? host.getWidth() - host.getPaddingLeft()
                - host.getPaddingRight() : context.getResources().getDisplayMetrics().widthPixels;
        badge.measure(View.MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 1), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = Math.max(badge.getMeasuredWidth(), 1);
        int height = Math.max(badge.getMeasuredHeight(), 1);
        badge.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        badge.draw(new Canvas(bitmap));

        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setBounds(0, 0, width, height);
        return new DeviceImageSpan(drawable);
    }

    /**
     * A tap on the badge; it has nothing to open.
     */
    public void onClick(View view) {
    }

    /**
     * The room the badge stands for; none is attached.
     */
    public Object getObj() {
        return null;
    }
}
