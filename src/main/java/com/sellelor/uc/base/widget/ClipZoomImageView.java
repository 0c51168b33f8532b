package com.sellelor.uc.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 头像裁剪时的图片：可拖动、双指缩放，clip 取出中间裁剪框（与 ClipImageBorderView 的圆同心，
 * 边长为短边减 40 像素）内的图像。
 */
public class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private boolean initialized;
    private float lastX;
    private float lastY;

    public ClipZoomImageView(Context context) {
        this(context, null);
    }

    public ClipZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, this);
    }

    private int clipSide() {
        return Math.max(1, Math.min(getWidth(), getHeight()) - 40);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Drawable d = getDrawable();
        if (!initialized && d != null && getWidth() > 0 && d.getIntrinsicWidth() > 0) {
            // 图片短边铺满裁剪框并居中
            float scale = (float) clipSide() / Math.min(d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2,
                    (getHeight() - d.getIntrinsicHeight() * scale) / 2);
            setImageMatrix(matrix);
            initialized = true;
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        initialized = false;
        super.setImageDrawable(drawable);
        requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(),
                detector.getFocusY());
        setImageMatrix(matrix);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    /** 裁剪框内的图像 */
    public Bitmap clip() {
        int side = clipSide();
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-(getWidth() - side) / 2f, -(getHeight() - side) / 2f);
        draw(canvas);
        return bitmap;
    }
}
