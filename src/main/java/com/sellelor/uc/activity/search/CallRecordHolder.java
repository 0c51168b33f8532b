/*
 * Builds the search-result row for a call record: the inflated view is tagged with this holder,
 * and setItemValue binds a CallRecord with the search keyword highlighted in the name and, where
 * it is shown, the number.
 */
package com.sellelor.uc.activity.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.TextUtil;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.call.PBXCallUtil;

/**
 * 通话记录显示Holder
 */
public class CallRecordHolder implements SearchHolder<CallRecord> {
    @SuppressWarnings("unused")
    private static final String TAG = "CallRecordHolder";

    public View avatarArea;
    public ImageView avatarIV;
    public TextView titleTV;
    public TextView contentTV;
    public String keyword;

    @Override
    public View createItemView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.search_call_record_item, null);
        avatarArea = view.findViewById(R.id.common_avatar_area);
        avatarIV = (ImageView) view.findViewById(R.id.common_portrait_iv);
        titleTV = (TextView) view.findViewById(R.id.search_item_title_tv);
        contentTV = (TextView) view.findViewById(R.id.search_item_content_tv);

        view.setTag(this);
        return view;
    }

    /**
     * There is no null check here, so data must be non-null.
     */
    @Override
    public void setItemValue(Context context, CallRecord data) {

        // Only records flagged as UC address-book entries get that user's avatar; every other
        // record loads the avatar for user id 0.
        if (data.isUCAddrRecord()) {
            AvatarUtil.setContacterAvatar(avatarIV, data.userId);
        } else {
            AvatarUtil.setContacterAvatar(avatarIV, 0);
        }

        TextUtil.setHighlightText(titleTV, data.userName, keyword);

        // The number line is hidden for unknown numbers and for numbers PBXCallUtil treats as PBX,
        // so only the remaining numbers are shown and highlighted. Each branch sets visibility, so
        // a rebound row never keeps the previous state.
        if (data.isUnknownNumberRecord()) {
            contentTV.setVisibility(View.GONE);
        } else if (PBXCallUtil.isPBXNumber(data.phoneNumber)) {
            contentTV.setVisibility(View.GONE);
        } else {
            TextUtil.setHighlightText(contentTV, data.phoneNumber, keyword);
            contentTV.setVisibility(View.VISIBLE);
        }

        // Updates the name view's drawable from whether the record is a local address-book entry.
        PBXCallUtil.updateLocalDrawable(titleTV, data.isLocalAddrRecord());
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void setItemListener(CallRecord callRecord) {

    }
}
