/*
 * Routes touches on LongClickableSpan text to onClick or onLongClick, depending on the time
 * between press and release. A press on a span selects the span's text and records the time. On
 * release it calls onClick if less than 500 ms have passed, otherwise onLongClick. Touches off any
 * span, and other actions, go to the framework's Touch scrolling.
 */
package com.sellelor.tasksdk.ui.view;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkMovementClickMethod extends LinkMovementMethod {
    /**
     * Milliseconds between press and release below which a release counts as a tap rather than a
     * long click.
     */
    private static final long CLICK_DELAY = 500L;
    /**
     * One instance is handed out by getInstance, so lastClickTime is shared by every TextView that
     * uses it.
     */
    private static LinkMovementClickMethod sInstance;

    private long lastClickTime;

    public static LinkMovementClickMethod getInstance() {
        if (sInstance == null) {
            sInstance = new LinkMovementClickMethod();
        }

        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts the touch point to layout coordinates by removing padding and adding the
            // scroll offset, so the layout can map it to a character offset.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            LongClickableSpan[] spans = buffer.getSpans(off, off, LongClickableSpan.class);

            // When several spans cover the offset, only spans[0] is selected or called.
            if (spans.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // Example: a press at 1000 ms and a release at 1300 ms gives 300 < 500, so
                    // onClick; a release at 1600 ms gives onLongClick. The time is that of the
                    // last press on any span.
                    if (System.currentTimeMillis() - lastClickTime < CLICK_DELAY) {
                        spans[0].onClick(widget);
                    } else {
                        spans[0].onLongClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(spans[0]),
                            buffer.getSpanEnd(spans[0]));

                    lastClickTime = System.currentTimeMillis();
                }

                // Sets touchHandledByTag on a TagLinkTextView when a span took the touch.
                if (widget instanceof TagLinkTextView) {
                    ((TagLinkTextView) widget).touchHandledByTag = true;
                }

                return true;
            } else {
                // Clears the selection and lets Touch scroll, but returns false whatever Touch
                // returns.
                Selection.removeSelection(buffer);
                Touch.onTouchEvent(widget, buffer, event);
                return false;
            }
        }

        return Touch.onTouchEvent(widget, buffer, event);
    }
}
