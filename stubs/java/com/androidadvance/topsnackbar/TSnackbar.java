/*
 * Stand-in for TSnackbar (com.androidadvance:topsnackbar; not served).
 * Own code written from the callers: a message bar shown at the top of a view's window content for
 * a short or long time, with an optional icon and action button, telling a callback when it goes.
 * Its text view carries the id R.id.snackbar_text, as callers look it up.
 */
package com.androidadvance.topsnackbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TSnackbar {
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private static final long SHORT_MILLIS = 1500;
    private static final long LONG_MILLIS = 2750;

    /** Why the bar went: its action was tapped, or its time ran out. */
    private static final int DISMISS_EVENT_ACTION = 1;
    private static final int DISMISS_EVENT_TIMEOUT = 2;

    public abstract static class Callback {
        public void onDismissed(TSnackbar snackbar, int event) {
        }

        public void onShown(TSnackbar snackbar) {
        }
    }

    private final ViewGroup parent;
    private final LinearLayout view;
    private final TextView textView;
    private final Button actionView;
    private final int duration;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Callback callback;
    private boolean shown;

    private TSnackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        Context context = parent.getContext();
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(context, 12);
        view.setPadding(padding, padding, padding, padding);
        textView = new TextView(context);
        textView.setId(R.id.snackbar_text);
        textView.setText(text);
        view.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        actionView = new Button(context);
        actionView.setVisibility(View.GONE);
        view.addView(actionView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** A bar for the window content that holds view (or for view itself when it is the content). */
    public static TSnackbar make(View view, CharSequence text, int duration) {
        return new TSnackbar(findParent(view), text, duration);
    }

    private static ViewGroup findParent(View view) {
        ViewGroup fallback = null;
        View current = view;
        while (current != null) {
            if (current instanceof FrameLayout) {
                if (current.getId() == android.R.id.content) {
                    return (ViewGroup) current;
                }
                fallback = (ViewGroup) current;
            }
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        return fallback;
    }

    public View getView() {
        return view;
    }

    public TSnackbar setAction(CharSequence text, final View.OnClickListener listener) {
        actionView.setText(text);
        actionView.setVisibility(View.VISIBLE);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dismiss(DISMISS_EVENT_ACTION);
            }
        });
        return this;
    }

    public TSnackbar setActionTextColor(int color) {
        actionView.setTextColor(color);
        return this;
    }

    /** Shows a drawable resource left of the text, scaled to size dp. */
    public TSnackbar setIconLeft(int drawableRes, float size) {
        Drawable icon = view.getContext().getResources().getDrawable(drawableRes);
        int px = dp(view.getContext(), size);
        icon.setBounds(0, 0, px, px);
        textView.setCompoundDrawables(icon, null, null, null);
        return this;
    }

    public TSnackbar setIconPadding(int padding) {
        textView.setCompoundDrawablePadding(padding);
        return this;
    }

    public TSnackbar setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public void show() {
        if (shown || parent == null) {
            return;
        }
        shown = true;
        parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        if (callback != null) {
            callback.onShown(this);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss(DISMISS_EVENT_TIMEOUT);
            }
        }, duration == LENGTH_LONG ? LONG_MILLIS : SHORT_MILLIS);
    }

    private void dismiss(int event) {
        if (!shown) {
            return;
        }
        shown = false;
        handler.removeCallbacksAndMessages(null);
        parent.removeView(view);
        if (callback != null) {
            callback.onDismissed(this, event);
        }
    }

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
