package com.cydelix.tangmeeting.meeting.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

/**
 * A row of the attendee list (gnet_user_list_item).
 */
public class UserListViewHolder extends RecyclerView.ViewHolder {
    public final TextView txtUserName;
    public final TextView txtHostSpeaker;
    public final TextView txtCallResult;
    public final ImageView imgUserPhoto;
    public final ImageView imgVoice;
    public final ImageView imgVideo;
    public final ImageView imgClientType;
    public final View mDotView;

    public UserListViewHolder(View itemView) {
        super(itemView);
        txtUserName = (TextView) itemView.findViewById(R.id.gnet_user_item_name);
        txtHostSpeaker = (TextView) itemView.findViewById(R.id.gnet_user_item_host_speaker);
        txtCallResult = (TextView) itemView.findViewById(R.id.gnet_user_item_call_result);
        imgUserPhoto = (ImageView) itemView.findViewById(R.id.gnet_user_item_photo);
        imgVoice = (ImageView) itemView.findViewById(R.id.gnet_user_item_voice);
        imgVideo = (ImageView) itemView.findViewById(R.id.gnet_user_item_video);
        imgClientType = (ImageView) itemView.findViewById(R.id.gnet_user_item_client_type);
        mDotView = itemView.findViewById(R.id.gnet_user_item_dot);
    }
}
