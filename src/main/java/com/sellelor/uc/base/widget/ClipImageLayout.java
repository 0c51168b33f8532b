/*
 * Stacks a ClipZoomImageView and a ClipImageBorderView, both filling the layout, so the crop frame
 * and its dimmed overlay sit over the image. clip and setSrc pass straight through to the image
 * view, and the attribute-set constructor is the one used when inflating from XML.
 */
package com.sellelor.uc.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.sellelor.uc.R;

public class ClipImageLayout extends RelativeLayout {

	private ClipZoomImageView mZoomImageView;
	private ClipImageBorderView mClipImageView;

	/**
	 * 宽
	 */
	private int width = 500;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mZoomImageView = new ClipZoomImageView(context);
		mClipImageView = new ClipImageBorderView(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		this.addView(mZoomImageView, lp);
		// Added second, so the frame view draws on top of the image.
		this.addView(mClipImageView, lp);
		
		//设置遮罩层
		mClipImageView.setBackgroundResource(R.color.black);
		// The black background at 0.4 alpha dims the image around the cleared circle, and the same
		// alpha also applies to the white ring.
		mClipImageView.setAlpha(0.4f);
	}

	public Bitmap clip()
	{
		return mZoomImageView.clip();
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public void setSrc(Drawable resId)
	{
		mZoomImageView.setImageDrawable(resId);
	}
	public void setSrc(Bitmap bitmap) {
		mZoomImageView.setImageBitmap(bitmap);
	}
}
