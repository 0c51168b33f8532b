/*
 * Auto-complete field that filters its adapter on every keystroke, including with empty text, and
 * tells an optional listener whenever its drop-down is shown or dismissed. The listener is called
 * before the framework method in both cases.
 */
package com.sellelor.uc.activity.login;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;

import com.sellelor.uc.base.log.LogUtil;

public class LoginCompleteTextView
		extends AutoCompleteTextView
{
	private static final String TAG = "LoginCompleteTextView";
	private OnDropDownListener listener;
	
	public interface OnDropDownListener
	{
		/**
		 * 自动填充框下拉框展示事件
		 */
		public void onDropDownShow();
		
		/**
		 * 自动填充框下拉框隐藏事件
		 */
		public void onDropDownDismiss();
	}
	
	public LoginCompleteTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public LoginCompleteTextView(Context context)
	{
		super(context);
	}
	
	public LoginCompleteTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
	{
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		LogUtil.d(LoginCompleteTextView.class.getSimpleName(), "onFocusChanged");
	}
	
	@Override
	protected void performFiltering(CharSequence text, int keyCode)
	{
		ListAdapter adapter = getAdapter();
		if (adapter != null)
		{
			LogUtil.d(TAG, "performFiltering->text = %s", text);
			((Filterable) adapter).getFilter().filter(text, this);
		}
	}
	
	public OnDropDownListener getListener()
	{
		return listener;
	}

	public void setListener(OnDropDownListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Notifies the listener first, then lets AutoCompleteTextView hide the list.
	 */
	public void dismissDropDown()
	{
		LogUtil.d(TAG, "onDropDownDismiss");
		if (listener != null)
		{
			listener.onDropDownDismiss();
		}
		super.dismissDropDown();
	}
	
	public void showDropDown()
	{
		LogUtil.d(TAG, "onDropDownShow");
		if (listener != null)
		{
			listener.onDropDownShow();
		}
		super.showDropDown();
	}
	
	/**
	 * Always true, so filtering and the drop-down are not held back by the usual character
	 * threshold.
	 */
	@Override
	public boolean enoughToFilter()
	{
		return true;
	}
}
