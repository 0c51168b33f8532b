/*
 * Lets a TextView respond to taps on ClickableSpan and DeviceImageSpan ranges. On touch-down the
 * span's text is selected, and on touch-up its onClick runs. A touch that hits no span clears the
 * selection. getInstance creates one shared instance the first time it is called.
 */
package com.sellelor.uc.activity.conf;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableMovementMethod extends LinkMovementMethod {
    public static ClickableMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new ClickableMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            // Converts the touch point from view coordinates to text-layout coordinates by
            // removing the padding and adding the scroll offset.
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Moves the offset one forward when the touch lies right of that character's leading
            // edge, and one back otherwise. Spans are then looked up at this single offset.
            if (layout.getPrimaryHorizontal(off) < x) {
                off = off + 1;
            } else {
                off--;
            }

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            DeviceImageSpan[] imageLink = buffer.getSpans(off, off, DeviceImageSpan.class);
            // When both kinds cover the offset, the ClickableSpan is used. Returning true consumes
            // the touch so the view takes no further action on it.
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                }
                return true;
            } else if (imageLink.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    imageLink[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(imageLink[0]),
                            buffer.getSpanEnd(imageLink[0]));
                }
                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }
        // Other actions, such as moves, return false without calling the LinkMovementMethod
        // handling.
        return false;
    }

    private static ClickableMovementMethod sInstance;
}
