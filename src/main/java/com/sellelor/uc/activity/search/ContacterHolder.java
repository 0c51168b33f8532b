/*
 * Builds the search-result row for an address-book contact. createItemView inflates the contact
 * search layout, makes the status icon visible and tags the view with this holder. setItemValue
 * fills the name with the keyword highlighted, plus the department, position and avatar for one
 * Contacter, and hides the add button. The keyword must be set through setKeyword before binding.
 */
package com.sellelor.uc.activity.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.TextUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;

/**
 * 通讯录联系人显示Holder
 */
public class ContacterHolder implements SearchHolder<Contacter> {
  public ImageView portraitIV;
  public TextView nameTV;
  public TextView addBtn;
  public TextView positionTV;
  public TextView depTV;
  public ImageView pBar;
  public ImageView statusIV;
  public String keyword;

  public boolean isSearchFromMsg;

  public ContacterHolder(boolean isSearchFromMsg) {
    this.isSearchFromMsg = isSearchFromMsg;
  }

  @Override
  public View createItemView(Context context) {
    View view = LayoutInflater.from(context).inflate(R.layout.addressbook_contacter_search_item, null);
    portraitIV = (ImageView) view.findViewById(R.id.common_portrait_iv);
    nameTV = (TextView) view.findViewById(R.id.contact_search_item_name_tv);
    addBtn = (TextView) view.findViewById(R.id.contacter_search_item_isadd);
    positionTV = (TextView) view.findViewById(R.id.contact_search_item_position_tv);
    depTV = (TextView) view.findViewById(R.id.contact_search_item_dep_tv);
    pBar = (ImageView) view.findViewById(R.id.loadProgressBar);
    statusIV = (ImageView) view.findViewById(R.id.common_userstate_iv);
    statusIV.setVisibility(View.VISIBLE);

    view.setTag(this);
    return view;
  }

  /**
   * There is no null check, so contacter must be non-null.
   */
  @Override
  public void setItemValue(Context context, Contacter contacter) {
    TextUtil.setHighlightText(nameTV, contacter.realName, keyword);

    // Empty or null fields are written as an empty string rather than skipped, so a reused row
    // never keeps the previous contact's department or position.
    if (!TextUtils.isEmpty(contacter.deptName)) {
      depTV.setText(contacter.deptName);
    } else {
      depTV.setText("");
    }
    if (!TextUtils.isEmpty(contacter.position)) {
      positionTV.setText(contacter.position);
    } else {
      positionTV.setText("");
    }

    // Prefers the avatar that ContacterMgr holds for this user id and writes it back into the
    // passed-in contacter, so the caller's object is changed; when none is found, the existing
    // avatarUrl is used.
    String avatar = ContacterMgr.getInstance().getAvatar(contacter.userID);
    if (!TextUtils.isEmpty(avatar)) {
      contacter.avatarUrl = avatar;
    }
    AvatarUtil.setContacterAvatar(portraitIV, null, contacter.avatarUrl);
    // Within this holder the add button is always hidden.
    addBtn.setVisibility(View.GONE);
  }

  @Override
  public void setKeyword(String keyword) {
    this.keyword = keyword;
  }

  @Override
  public void setItemListener(Contacter contacter) {

  }
}
