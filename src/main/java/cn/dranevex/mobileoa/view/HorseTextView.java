/*
 * A TextView that always reports itself focused, so marquee scrolling configured in XML keeps
 * running even while another view holds the real focus.
 */
package cn.dranevex.mobileoa.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class HorseTextView extends AppCompatTextView {

    public HorseTextView(Context context) {
        super(context);
    }

    public HorseTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HorseTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 重写此方法，使TextView获取焦点，实现滚动效果
     */
    @Override
    public boolean isFocused() {
        // Unconditional, so every instance behaves as focused at all times.
        return true;
    }
}
