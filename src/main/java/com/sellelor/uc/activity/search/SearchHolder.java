/*
 * Contract for one search result row of type T: it builds the row's view, binds a value to it,
 * attaches the row's listener for that value and receives the current keyword.
 */
package com.sellelor.uc.activity.search;

import android.content.Context;
import android.view.View;

public interface SearchHolder<T> {
	View createItemView(Context context);
	
	void setItemListener(final T value);
	
	void setKeyword(String keyword);
	
	void setItemValue(Context context, T value);
}
