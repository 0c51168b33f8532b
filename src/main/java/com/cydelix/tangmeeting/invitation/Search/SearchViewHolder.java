/*
 * Holds the views of one search result row. They are looked up once in the constructor, so
 * SearchAdapter can rebind them without searching the layout again.
 */
package com.cydelix.tangmeeting.invitation.Search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

public class SearchViewHolder extends RecyclerView.ViewHolder {

    TextView catalogTv;//分类

    ImageView selectImage;//选定标记

    TextView headTv;//头像

    TextView contactTv;//联系人姓名

    /**
     * The adapter shows divider on rows inside a section, and catalogDivider together with the
     * header on the first row of each section.
     */
    View divider;

    View catalogDivider;

    public SearchViewHolder(View itemView) {
        super(itemView);
        catalogTv = (TextView) itemView.findViewById(R.id.tv_catalog);
        selectImage = (ImageView) itemView.findViewById(R.id.image_select);
        headTv = (TextView) itemView.findViewById(R.id.tv_head);
        contactTv = (TextView) itemView.findViewById(R.id.tv_contact);
        divider = itemView.findViewById(R.id.vDevide);
        catalogDivider = itemView.findViewById(R.id.gnet_catalog_divider);
    }
}
