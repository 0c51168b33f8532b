/*
 * Turns taps in a TextView into span actions. The touch point is converted to a text offset and
 * shifted one step toward the tap. A ClickableSpan is looked for first, then a TaskSpan; a press
 * selects the span's text and a release fires it. Audio TaskSpans fire only when the tap's x lies
 * in a fixed band, and image TaskSpans never fire here. Handled events return true; other
 * positions clear the selection and return false, without passing the event to LinkMovementMethod.
 */
package com.sellelor.uc.activity.appcenter;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.biz.appcenter.BBSConstants;

public class TaskMovementMethod extends LinkMovementMethod
{
    private static final String TAG = "TaskMovementMethod";

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
    {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)
        {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Removing padding and adding scroll puts x and y in the layout's coordinate space.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // 根据点击位置调整偏移
            float startX = layout.getPrimaryHorizontal(off);
            // getOffsetForHorizontal gives the nearest character boundary. If that boundary is at
            // or right of the tap, off steps back one, otherwise forward one. Example: a tap at x
            // 50 with the boundary at 52 gives off minus one.
            if (startX >= x)
            {
                off--;
            } else
            {
                off++;
            }

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            // 例如附件字样或者语音播放进度对象
            TaskSpan[] taskSpans = buffer.getSpans(off, off, TaskSpan.class);

            if (link.length != 0)
            {
                if (action == MotionEvent.ACTION_UP)
                {
                    link[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN)
                {
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                }
                return true;
            } else if (taskSpans.length != 0)
            {
                if (action == MotionEvent.ACTION_UP)
                {
                    if (isTaskAudioSpan(taskSpans[0]))
                    {
                        // Audio fires only for x from 15 dp up to a sixth of the screen width, in
                        // layout coordinates. Example: a 1080 px screen at density 3 gives a band
                        // from 45 to 180 px.
                        int minDx = DeviceUtil.dip2px(MyApplication.getInstance(), 15);
                        int maxDx = BBSConstants.SCREEN_WIDTH / 6; // 语音最大宽度为屏幕宽度的1/6
                        if (x >= minDx && x <= maxDx)
                        {
                            taskSpans[0].onClick(widget);
                            LogUtil.i(TAG, "audio clicked, now play or stop.");
                        } else
                        {
                            LogUtil.i(TAG, "audio clicked, but not the correct click, nothing to do.");
                        }
                    } else if (isTaskImageSpan(taskSpans[0]))
                    {
                        LogUtil.i(TAG, "image clicked, nothing to do.");
                    } else
                    {
                        taskSpans[0].onClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN)
                {
                    Selection.setSelection(buffer, buffer.getSpanStart(taskSpans[0]), buffer.getSpanEnd(taskSpans[0]));
                }

                return true;
            } else
            {
                Selection.removeSelection(buffer);
            }
        }

        return false;
    }

    /**
     * 是否为任务语音播放进度对象
     * 
     * @param span 对象
     * @return true/false
     */
    private boolean isTaskAudioSpan(TaskSpan span)
    {
        return span.type == 11 || span.type == 12;
    }

    /**
     * 是否任务图片对象
     * 
     * @param span 对象
     * @return true/false
     */
    private boolean isTaskImageSpan(TaskSpan span)
    {
        return span.type == -2 || span.type == -3
                || span.type == -1 || span.type == 2
                || span.type == 1 || span.type == 3;
    }
}
