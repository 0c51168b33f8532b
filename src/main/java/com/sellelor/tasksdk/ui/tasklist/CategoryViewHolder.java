/*
 * Inflates a category header row, keeps references to its title, add button and two divider lines,
 * and fills them from a Category. createTtemView must run before setItemValue, because
 * setItemValue writes through the fields that createTtemView assigns.
 */
package com.sellelor.tasksdk.ui.tasklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.util.TimeUtil;

public class CategoryViewHolder {
	public TextView titleTV;

	public ImageView smartAddBtn;

	private int groupByType;
	private View line;
	private View line1;

	public CategoryViewHolder(int groupByType) {
		super();
		this.groupByType = groupByType;
	}

	public View createTtemView(Context context, int resID) {
		View convertView = LayoutInflater.from(context).inflate(resID, null,
				false);

		this.titleTV = (TextView) convertView.findViewById(R.id.ts_common_item_title_tv);
		this.smartAddBtn = (ImageView) convertView
				.findViewById(R.id.ts_task_item_group_add_btn);
		this.line = convertView.findViewById(R.id.line);
		this.line1 = convertView.findViewById(R.id.line1);

		// Storing the holder as the view's tag lets a reused row give back this holder through
		// getTag without repeating the view lookups.
		convertView.setTag(this);
		return convertView;
	}

	public void setItemValue(Category category, boolean shouldWorkDelta) {
		if (category.catType == Category.CATEGORY_TYPE_DATE) {
			// deadline category; this order value marks the "no deadline" group
			if (category.orderNum == Constants.DEADLINE_MAX_VALUE) {
				titleTV.setText(titleTV.getContext().getString(
						R.string.ts_mf_no_deadline));
				titleTV.setBackgroundResource(R.drawable.ts_task_category_title_bg);
			} else {
				// Other date categories get their title from TimeUtil, based on the category's
				// time in milliseconds.
				TimeUtil.setDeadlineCategory(titleTV.getContext(), titleTV,
						category.getCatTimeMillis());
			}
		} else {
			Context context = titleTV.getContext();
			// A title equal to the old to-assign string resource is shown with the current
			// to-assign string; any other title is shown as stored.
			if (category.catTitle.equals(context
					.getString(R.string.ts_mf_to_assign_name_old))) {
				titleTV.setText(context
						.getString(R.string.ts_mf_to_assign_name));
			} else {
				titleTV.setText(category.catTitle);
			}
		}
		// Both divider lines follow shouldWorkDelta together, while the add button is hidden in
		// every case.
		int visibilityValue = (shouldWorkDelta) ? View.VISIBLE : View.GONE;
		line.setVisibility(visibilityValue);
		line1.setVisibility(visibilityValue);
		smartAddBtn.setVisibility(View.GONE);
	}
}
