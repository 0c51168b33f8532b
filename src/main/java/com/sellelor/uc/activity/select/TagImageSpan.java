/*
 * Renders a tag layout, holding a text and an optional delete mark, into a bitmap and uses it as
 * an ImageSpan so the tag can sit inline in text. getImageSpan inflates the view with getSpanView,
 * turns it into a drawable with convertViewToDrawable, and wraps it together with the click
 * listener. onClick, called from TagClickableMovementMethod, hands the attached obj to that
 * listener through the view's tag.
 */
package com.sellelor.uc.activity.select;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;

/**
 * 生成 图片 Span
 */
public class TagImageSpan extends ImageSpan {
    /**
     * Payload set by callers through setObj. onClick places it as the tapped view's tag, so the
     * listener can read it back with getTag.
     */
    private Object obj;
    private View.OnClickListener listener;

    /**
     * 生成 默认背景颜色 和 删除标识不隐藏 的Span
     * @param context   上下文环境
     * @param textValue 显示的字符串值
     * @return 生成Span
     */
    public static TagImageSpan getImageSpan(Context context, String textValue, View.OnClickListener listener, int mWidth) {
        // Defaults: a color ID of 0 leaves the background as inflated, and true keeps the delete
        // mark visible.
        return getImageSpan(context, textValue, 0, true, listener, mWidth);
    }

    /**
     * @param context          上下文环境
     * @param textValue        显示的字符串值
     * @param backGroundColorID textview 背景颜色 ID
     * @param deleteHide       是否显示删除标识 true 显示 false 隐藏
     * @return 生成Span
     */
    public static TagImageSpan getImageSpan(Context context, String textValue, int backGroundColorID, boolean deleteHide, View.OnClickListener listener, int mWidth) {
        View clickableLayout = getSpanView(context, textValue, backGroundColorID, deleteHide);
        Drawable drawable = convertViewToDrawable(clickableLayout, mWidth);
        // Setting the bounds to the bitmap's intrinsic size makes the span occupy exactly the
        // rendered tag's size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        return new TagImageSpan(drawable, listener);
    }

    private TagImageSpan(Drawable d, View.OnClickListener listener) {
        super(d);
        this.listener = listener;
    }

    /**
     * 把一个view转换成图片
     *
     * @param view 要转换的视图流口
     * @return 生成的drawable
     */
    public static Drawable convertViewToDrawable(View view, int mHintWidth) {
        // Width is capped at the screen width minus mHintWidth, while height is left free to fit
        // the text. Example: on a 1080 px screen with mHintWidth 200, a long tag is limited to 880
        // px.
        int widthSpec;
        int heightSpec;

        // 固定某个标签的最大显示宽度
        widthSpec = View.MeasureSpec.makeMeasureSpec(MyApplication.getInstance().getResources().getDisplayMetrics().widthPixels
                - mHintWidth, View.MeasureSpec.AT_MOST);

        // 自适应高度
        heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // 当任意一个参数为自适应时，计算自适应大小
        view.measure(widthSpec, heightSpec);

        // 自适应大小计算完成后，调用layout来告诉视图它的实际大小
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        // 把视图转换成图片
        view.setDrawingCacheEnabled(true);
        // The drawing cache is copied into a mutable ARGB_8888 bitmap before the cache is recycled
        // and destroyed, so the returned drawable does not depend on the view's cache.
        Bitmap bitmap2 = view.getDrawingCache();
        Bitmap convertViewBitmap = bitmap2.copy(Bitmap.Config.ARGB_8888, true);
        bitmap2.recycle();

        view.setDrawingCacheEnabled(false);
        view.destroyDrawingCache();

        BitmapDrawable customDrawable = new BitmapDrawable(convertViewBitmap);
        // Targeting the display's density keeps the bitmap at its pixel size rather than rescaling
        // it.
        customDrawable.setTargetDensity(MyApplication.getInstance().getResources().getDisplayMetrics());
        return customDrawable;
    }

    /**
     * @param context          上下文环境
     * @param textValue        显示的字符串值
     * @param backGroundColorID textview 背景颜色 ID
     * @param deleteHide       是否显示删除标识 true 显示 false 隐藏
     * @return 生成Span的 View 布局
     */
    public static View getSpanView(Context context, String textValue, int backGroundColorID, boolean deleteHide) {
        ViewGroup clickableLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.selected_high_level_item_tag, null);
        // measure(0, 0) gives the freshly inflated layout UNSPECIFIED specs of size 0.
        clickableLayout.measure(0, 0);

        // The color is applied only for positive resource IDs, and it goes on the layout's first
        // child.
        if (backGroundColorID > 0) {
            clickableLayout.getChildAt(0).setBackgroundColor(context.getResources().getColor(backGroundColorID));
        }
        TextView tagTextView = (TextView) clickableLayout.findViewById(R.id.text);
        tagTextView.setText(textValue);

        if (!deleteHide) {
            View delView = clickableLayout.findViewById(R.id.delete);
            delView.setVisibility(View.GONE);
        }
        return clickableLayout;
    }

    public void onClick(View view) {
        // With no listener, a click does nothing and the view's tag is left unchanged.
        if (listener != null) {
            view.setTag(obj);
            listener.onClick(view);
        }
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }


}
