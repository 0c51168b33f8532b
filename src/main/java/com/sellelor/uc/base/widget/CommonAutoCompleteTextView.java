/*
 * Sizes the suggestion dropdown to the number of filter matches, capped at three rows, each time
 * filtering completes.
 */
package com.sellelor.uc.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;

public class CommonAutoCompleteTextView extends AutoCompleteTextView {
	public CommonAutoCompleteTextView(Context context) {
		super(context);
	}

	public CommonAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommonAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onFilterComplete(int count) {
		// For example, 5 matches give 3 rows of height itemHeight; 0 matches give height 0.
		int itemCount = count > 3 ? 3 : count;
		float itemHeight = MyApplication.getInstance()
				.getResources()
				.getDimension(R.dimen.DropDownItemHeight);
		// A single match gets a row 15 pixels taller.
		if (count == 1) {
			itemHeight += 15.0;
		}
		int dropderHeight = (int) (itemCount * itemHeight);
		this.setDropDownHeight(dropderHeight);
		// The height is set before super runs, so the popup it shows or updates uses the new
		// height.
		super.onFilterComplete(count);
	}
}
