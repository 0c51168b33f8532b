/*
 * Binds one department search row, highlighting the stored keyword in the department name.
 */
package com.sellelor.uc.activity.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.TextUtil;
import com.sellelor.uc.biz.contact.Department;

public class OrgHolder implements SearchHolder<Department> {

	public TextView title;
	private String keyword;

	@Override public View createItemView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.addressbook_search_org_item, null);
		title = (TextView) view.findViewById(R.id.title);
		view.setTag(this);
		return view;
	}

	@Override public void setItemValue(Context context, Department value) {
		// A null department leaves the row's text unchanged.
		if (value != null) {
			TextUtil.setHighlightText(title, value.deptName, keyword);
		}
	}

	@Override public void setItemListener(Department value) {

	}

	@Override public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
