/*
 * Binds one tag-value search row. The value text is highlighted with the stored keyword, and the
 * icon is chosen from the parent tag's code name.
 */
package com.sellelor.uc.activity.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.TextUtil;
import com.sellelor.uc.biz.contact.HighLevelTag;

public class HighLevelTagHolder implements SearchHolder<HighLevelTag.Value> {

	public TextView title;
	private String keyword;

	private ImageView iv;

	@Override public View createItemView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.addressbook_search_org_item, null);
		title = (TextView) view.findViewById(R.id.title);
		iv = (ImageView) view.findViewById(R.id.common_portrait_iv);
		view.setTag(this);
		return view;
	}

	@Override public void setItemValue(Context context, HighLevelTag.Value hltValue) {
		// A null value leaves the row as it was.
		if (hltValue != null) {
			TextUtil.setHighlightText(title, hltValue.value, keyword);

			// Only the position and region codes set an icon. Any other code, or a missing parent,
			// keeps the image already in the view.
			if (hltValue.parent != null) {
				if ("tag_u_g_position".equals(hltValue.parent.code_name)) {
					iv.setImageResource(R.drawable.uc_position_tag_icon);
				} else if ("tag_u_g_region".equals(hltValue.parent.code_name)) {
					iv.setImageResource(R.drawable.uc_region_tag_icon);
				}
			}
		}
	}

	@Override public void setItemListener(HighLevelTag.Value value) {

	}

	@Override public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
