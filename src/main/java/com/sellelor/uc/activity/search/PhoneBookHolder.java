/*
 * Binds one phone-contact search row. When the contact has a photo it is shown; otherwise a
 * colored circle with shortened initials is drawn. The name and a phone number are highlighted
 * with the stored keyword. setDeleteClickListener can switch the row to show a delete button.
 */
package com.sellelor.uc.activity.search;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.TextUtil;
import com.sellelor.uc.base.widget.CircleImageView;
import com.sellelor.uc.biz.contact.PhoneContacter;

public class PhoneBookHolder implements SearchHolder<PhoneContacter> {
	private static String TAG = PhoneBookHolder.class.getSimpleName();
	private String keyword;
	private RelativeLayout groupTagLayout;
	private TextView colorfulTv;
	private CircleImageView portraitImg;
	private TextView nameTv;
	private TextView contentTV;

	public View delete;
	public View space;

	@Override
	public View createItemView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.addressbook_phone_contacter_item, null);
		groupTagLayout = (RelativeLayout) view.findViewById(R.id.tag_item_layout);
		portraitImg = (CircleImageView) view.findViewById(R.id.common_portrait_iv);
		nameTv = (TextView) view.findViewById(R.id.contacter_name_tv);
		colorfulTv = (TextView) view.findViewById(R.id.colorful_show_text);
		contentTV = (TextView) view.findViewById(R.id.phone_item_content_tv);
		// The content line is always visible and the tag layout always hidden for these rows.
		contentTV.setVisibility(View.VISIBLE);
		groupTagLayout.setVisibility(View.GONE);

		delete = view.findViewById(R.id.contacter_delete_btn_area);
		space = view.findViewById(R.id.space);
		return view;
	}

	@Override
	public void setItemValue(Context context, PhoneContacter phoneContacter) {
		// 有头像显示头像
		if (!TextUtils.isEmpty(phoneContacter.getPhotoId()) && phoneContacter.getPhotoBmp() != null) {
			colorfulTv.setVisibility(View.GONE);
			portraitImg.setImageBitmap(phoneContacter.getPhotoBmp());
		} else {
			colorfulTv.setVisibility(View.VISIBLE);
			String name = phoneContacter.getDisplayName();
			name = AvatarUtil.truncateHeadName(name);
			colorfulTv.setText(name);

			// The color is derived from pinyin. When the contact has none stored, it is converted
			// from the display name, so the same name gets the same color.
			String choosePINYIN = phoneContacter.getPinyin();
			if (TextUtils.isEmpty(choosePINYIN)) {
				choosePINYIN = StringUtil.chinese2py(phoneContacter.getDisplayName(), false);
			}
			ColorDrawable drawable = new ColorDrawable(AvatarUtil.randomPortraitColor(choosePINYIN));
			portraitImg.setImageDrawable(drawable);
		}

		String name;
		name = phoneContacter.getDisplayName();
		TextUtil.setHighlightText(nameTv, name, keyword);

		// A number recorded by the search wins, then all mobile numbers joined into one string. If
		// that is empty, the meeting phone number is used.
		String num = phoneContacter.getSearchNumber() != null ? phoneContacter.getSearchNumber()
				: phoneContacter.getAllMobileNumberStr();
		if (TextUtils.isEmpty(num)) {
			num = phoneContacter.getMeetingPhoneNum();
		}
		TextUtil.setHighlightText(contentTV, num, keyword);
	}

	@Override
	public void setItemListener(PhoneContacter phoneContacter) {

	}

	@Override
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Needs createItemView to have run first, because delete and space are assigned there. The
	 * button becomes visible and the spacer is removed.
	 */
	public void setDeleteClickListener(View.OnClickListener listener) {
		delete.setOnClickListener(listener);
		delete.setVisibility(View.VISIBLE);
		space.setVisibility(View.GONE);
	}

}
