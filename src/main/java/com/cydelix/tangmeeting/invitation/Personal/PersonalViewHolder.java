package com.cydelix.tangmeeting.invitation.Personal;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

/**
 * A row of an address-book list (gnet_layout_invitation_personal_item).
 */
public class PersonalViewHolder extends RecyclerView.ViewHolder {
    public final TextView tv_catalog;
    public final TextView tv_head;
    public final TextView tv_contact;
    public final ImageView image_select;
    public final ImageView id_contact_details_iv;
    public final View vDevide;
    public final View vlineSpite;
    public final View vBottomSplit;

    public PersonalViewHolder(View itemView) {
        super(itemView);
        tv_catalog = (TextView) itemView.findViewById(R.id.gnet_personal_item_catalog);
        tv_head = (TextView) itemView.findViewById(R.id.gnet_personal_item_head);
        tv_contact = (TextView) itemView.findViewById(R.id.gnet_personal_item_name);
        image_select = (ImageView) itemView.findViewById(R.id.gnet_personal_item_select);
        id_contact_details_iv = (ImageView) itemView.findViewById(R.id.gnet_personal_item_details);
        vDevide = itemView.findViewById(R.id.gnet_personal_item_divide);
        vlineSpite = itemView.findViewById(R.id.gnet_personal_item_line_split);
        vBottomSplit = itemView.findViewById(R.id.gnet_personal_item_bottom_split);
    }
}
