package com.cydelix.tangmeeting.meeting.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

/**
 * The header of a group of the attendee list (gnet_meeting_user_list_header); a tap folds the group.
 */
public class HeaderHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;

    public HeaderHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.gnet_user_list_header_title);
    }
}
