package com.dranevex.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dranevex.qrcode.activity.ZXingLibrary;

/**
 * Darkens the camera picture around a square frame in the middle, where the code is to be held,
 * and says below it when the camera may not be used or there is no network.
 */
public class ViewfinderView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mCamera = true;
    private boolean mNetWork = true;

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCamera(boolean camera) {
        mCamera = camera;
        invalidate();
    }

    public void setNetWork(boolean netWork) {
        mNetWork = netWork;
        invalidate();
    }

    /** The text shown under the frame. */
    public String getHint() {
        if (!mCamera) {
            return "请在设置中允许使用相机";
        }
        if (!mNetWork) {
            return "网络不可用，请检查网络设置";
        }
        return "将二维码放入框内，即可自动扫描";
    }

    public Rect getFrame() {
        int size = Math.min(ZXingLibrary.frameSize(), Math.min(getWidth(), getHeight()));
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        return new Rect(left, top, left + size, top + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = getFrame();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x99000000);
        canvas.drawRect(0, 0, getWidth(), frame.top, mPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, mPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        mPaint.setColor(0xFF0099E6);
        canvas.drawRect(frame, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        canvas.drawText(getHint(), getWidth() / 2f, frame.bottom + mPaint.getTextSize() * 2, mPaint);
    }
}
