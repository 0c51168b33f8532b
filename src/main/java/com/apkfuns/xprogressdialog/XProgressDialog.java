package com.apkfuns.xprogressdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A small dialog that shows a message while the app waits: THEME_SPOT with a row of blinking
 * spots, any other theme with a spinning circle. It stays until the caller dismisses it.
 */
public class XProgressDialog extends Dialog {

    public static final int THEME_CIRCLE_PROGRESS = 1;
    public static final int THEME_SPOT = 2;

    private final String mMessage;
    private final int mTheme;

    public XProgressDialog(Context context, String message, int theme) {
        super(context);
        mMessage = message;
        mTheme = theme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mTheme == THEME_SPOT ? R.layout.view_xprogressdialog_spot
                : R.layout.view_xprogressdialog_circle_progress);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.message)).setText(mMessage);
        if (mTheme == THEME_SPOT) {
            addSpots((LinearLayout) findViewById(R.id.progress));
        }
    }

    /** Fills the progress row with spots that light up one after another. */
    private void addSpots(LinearLayout row) {
        int size = getContext().getResources().getDimensionPixelSize(R.dimen.spot_progress_spot_size);
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.spot_progress_margin);
        int width = getContext().getResources().getDimensionPixelSize(R.dimen.spot_progress_width);
        int count = Math.max(1, width / (size + 2 * margin));
        for (int i = 0; i < count; i++) {
            ImageView spot = new ImageView(getContext());
            spot.setImageResource(R.drawable.spot);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            row.addView(spot, lp);
            AlphaAnimation blink = new AlphaAnimation(0.2f, 1f);
            blink.setDuration(600);
            blink.setStartOffset(i * 600L / count);
            blink.setRepeatMode(Animation.REVERSE);
            blink.setRepeatCount(Animation.INFINITE);
            spot.startAnimation(blink);
        }
        row.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
