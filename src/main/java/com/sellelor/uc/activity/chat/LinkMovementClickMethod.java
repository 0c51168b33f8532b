/*
 * Movement method for a TextView that follows URL spans but still lets the text be selected and
 * copied. A press on a span selects it and stamps the time. Release fires the span only if it
 * comes within CLICK_DELAY of the press. Touches off any span clear the selection and fall back to
 * LinkMovementMethod.
 */
package com.sellelor.uc.activity.chat;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 使得文本中的url地址可以被点击，同时又可以支持TextView被选中进行复制。
 * 替代TextView.setMovementMethod(LinkMovementMethod.getInstance());
 */
public class LinkMovementClickMethod extends LinkMovementMethod {
    private long lastClickTime;
    private static final long CLICK_DELAY = 500;
    private static LinkMovementClickMethod sInstance;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Maps the touch point into the text layout's coordinates by removing padding and
            // adding scroll.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                	long now = System.currentTimeMillis();
                	// Example: a press at 1000 ms and a release at 1400 ms give 400, under 500,
                	// and open the link; a release at 1600 ms gives 600, so the link is not
                	// opened.
                	if(now - lastClickTime < CLICK_DELAY)
                		link[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    lastClickTime = System.currentTimeMillis();
                }

                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * Lazily creates one shared instance on the first call.
     */
    public static LinkMovementClickMethod getInstance() {
        if (sInstance == null)
            sInstance = new LinkMovementClickMethod();

        return sInstance;
    }
}
