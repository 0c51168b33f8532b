/*
 * Builds the search-result row for a conference notice. createItemView inflates the conference
 * layout and keeps its logo, phone icon, date, title and content views. setItemValue builds the
 * conference avatar from the data and hands it to AvatarUtil.showConfMsgIcon with four of those
 * views. It then sets the title to the name with the keyword highlighted and writes a description
 * from the start date and host. A null conference is only logged, and the row keeps its old
 * values.
 */
package com.sellelor.uc.activity.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.TextUtil;
import com.sellelor.uc.biz.conf.Conference;

import java.util.Date;

/**
 * 会议通知显示Holder
 */
public class ConferenceHolder implements SearchHolder<Conference> {
  private static final String TAG = "ConferenceHolder";

  public RelativeLayout confMsgLogoArea;
  public ImageView confAvatarIV;
  public ImageView confPhoneIV;
  public TextView confStartDateTV;
  public TextView confTitleTV;
  public TextView contentTV;
  private String keyWord;

  public boolean isSearchFromMsg;

  public ConferenceHolder(boolean isSearchFromMsg) {
    this.isSearchFromMsg = isSearchFromMsg;
  }

  @Override
  public View createItemView(Context context) {
    View view = LayoutInflater.from(context).inflate(R.layout.message_search_conference_item, null);
    confMsgLogoArea = (RelativeLayout) view.findViewById(R.id.conf_msg_logo_area);
    confAvatarIV = (ImageView) view.findViewById(R.id.conf_avatar_iv);
    confPhoneIV = (ImageView) view.findViewById(R.id.conf_avatar_phone_iv);
    confStartDateTV = (TextView) view.findViewById(R.id.conf_start_date_tv);
    confTitleTV = (TextView) view.findViewById(R.id.conf_title_tv);
    contentTV = (TextView) view.findViewById(R.id.conf_content_tv);

    view.setTag(this);
    return view;
  }

  @Override
  public void setItemValue(Context context, Conference data) {
    if (data != null) {
      AvatarUtil.showConfMsgIcon(AvatarUtil.buildConfMsgAvatar(data), confAvatarIV, confPhoneIV, confStartDateTV, confTitleTV);

      // This runs after showConfMsgIcon, which also receives the title view, so the highlighted
      // name is what the title finally shows.
      TextUtil.setHighlightText(confTitleTV, data.confName, keyWord);
      // startTime is in seconds; multiplying by the long 1000L gives the milliseconds Date expects
      // without int overflow, e.g. 1700000000 becomes 1700000000000.
      String date = DateUtil.formatDate(new Date(data.startTime * 1000L), 3);
      String hostName = data.hosterName;
      // The format string takes the formatted date first and the host name second.
      String desc = String.format(context.getString(R.string.search_conf_msg_desc), date, hostName);
      contentTV.setText(desc);
    } else {
      LogUtil.w(TAG, "setItemValue->conference is null");
    }
  }

  @Override
  public void setKeyword(String keyword) {
    this.keyWord = keyword;
  }

  @Override
  public void setItemListener(Conference conf) {

  }
}
