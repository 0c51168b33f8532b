/*
 * Linear layout that treats a same-width height change of more than a quarter of the screen height
 * as the layout shrinking or regrowing. It reports each such change to a listener and then
 * re-measures itself. The screen size is read only in the two-argument constructor, which requires
 * an Activity context.
 */
package com.sellelor.uc.activity.login;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.widget.LinearLayout;

public class LoginLinearLayout
		extends LinearLayout
{
	private int screenWidth;
	private int screenHeight;
	private int width;
	private int height;
	protected OnSizeChangedListenner sizeChangedListener;
	private boolean sizeChanged = false;
	
	public LoginLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
	}
	
	public LoginLinearLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Keeps the last measure specs so that onSizeChanged can re-measure with them afterwards.
		width = widthMeasureSpec;
		height = heightMeasureSpec;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		
		if (sizeChangedListener != null)
		{
			if (w == oldw && oldw != 0 && oldh != 0)
			{
				if (h < oldh)
				{
					if (Math.abs(h - oldh) > screenHeight * 1/4)
					{
						sizeChanged = true;
					}
					else
					{
						return;
					}
				}
				else if (h > oldh)
				{
					if (Math.abs(h - oldh) > screenHeight * 1/4)
					{
						sizeChanged = false;
					}
					else
					{
						return;
					}
				}
				else
				{
					return;
				}
				sizeChangedListener.onSizeChange(sizeChanged, oldh, h);
				// Re-measures with the stored specs adjusted by the difference between the new
				// size and the current width and height.
				this.measure(width - w + getWidth(), height - h + getHeight());
			}
		}
		
	}
	
	public void setOnSizeChangedListenner(OnSizeChangedListenner l)
	{
		sizeChangedListener = l;
	}
	
	public interface OnSizeChangedListenner
	{
		public void onSizeChange(boolean sizeChanged, int oldH, int newH);
	}
}
