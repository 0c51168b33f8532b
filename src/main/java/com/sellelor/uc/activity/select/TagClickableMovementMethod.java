/*
 * Link movement that makes both ClickableSpan and TagImageSpan tappable inside a TextView. On
 * touch down it selects the span under the finger, on touch up it fires that span's click, and
 * when no span is there it clears the selection.
 */
package com.sellelor.uc.activity.select;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 定制标签
 */
public class TagClickableMovementMethod extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts the touch point to layout coordinates by removing the padding and adding
            // the scroll, so it matches getLineForVertical and getOffsetForHorizontal.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // Nudges the offset toward the touched side. If the character's left edge lies left of
            // x, the next offset is used; otherwise the previous one is used.
            if (layout.getPrimaryHorizontal(off) < x) {
                off += 1;
            } else {
                off -= 1;
            }

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            TagImageSpan[] tagLink = buffer.getSpans(off, off, TagImageSpan.class);

            // A ClickableSpan wins over a TagImageSpan when both cover the offset. Returning true
            // consumes the event.
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                }
                return true;
            } else if (tagLink.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    tagLink[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(tagLink[0]), buffer.getSpanEnd(tagLink[0]));
                }
                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }

        return false;
    }
}
