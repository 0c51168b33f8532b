/*
 * Lists local contacts, grouping them by the first letter of each contact's szm so that a catalog
 * header shows only on the first row of a group. onBindViewHolder computes the row's section with
 * getSectionForPosition and compares the result with getPositionForSection to decide on the
 * header. In invitation mode, set through init, the check icon mirrors whether ContactCollection
 * holds the contact. Row clicks go to the OnRecyclerViewItemClickListener, which must be set
 * before any row is clicked because it is called without a null check.
 */
package com.cydelix.tangmeeting.invitation.newpersonal;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.net.http.resp.bean.ContactData;
import org.apache.commons.lang3.StringUtils;
import com.cydelix.reference.skin.manager.utils.SkinResourcesUtils;
import com.cydelix.tangmeeting.OnRecyclerViewItemClickListener;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.Personal.PersonalViewHolder;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

public class InvitationPersonalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements SectionIndexer {

    private List<BeanContactLocal> mDatas;
    /**
     * Defaults to invitation mode, so the check icons show unless init(false) is called.
     */
    private boolean mIsInvitation = true;
    private OnRecyclerViewItemClickListener mOnItemClick;

    public InvitationPersonalAdapter(Context context, List<BeanContactLocal> data) {
        mDatas = new ArrayList<>();
        mDatas = data;

    }


    public void init(boolean isInvitation) {
        mIsInvitation = isInvitation;
    }

    /**
     * Keeps the given list by reference and redraws all rows; a null list would fail in
     * getItemCount.
     */
    public void updateListView(List<BeanContactLocal> list) {
        mDatas = list;
        notifyDataSetChanged();
    }

    public void setOnItemViewClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClick = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gnet_layout_invitation_personal_item, parent, false);
        final PersonalViewHolder personalViewHolder = new PersonalViewHolder(view);

        return personalViewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        BeanContactLocal bean = mDatas.get(holder.getAdapterPosition());
        final PersonalViewHolder personalViewHolder = (PersonalViewHolder) holder;

        // Example: for szm values ["a", "B", "b"], position 2 has section 'B' (66), whose first
        // position is 1, so row 2 shows no header.
        int section = getSectionForPosition(position);
        //如果当前位置等于该分组第一次出现的位置
        if (position == getPositionForSection(section)) {
            personalViewHolder.tv_catalog.setVisibility(View.VISIBLE);
            personalViewHolder.tv_catalog.setText(bean.getSzm());
            personalViewHolder.vDevide.setVisibility(View.GONE);
            personalViewHolder.vlineSpite.setVisibility(View.VISIBLE);
            personalViewHolder.vBottomSplit.setVisibility(View.VISIBLE);
        } else {
            personalViewHolder.tv_catalog.setVisibility(View.GONE);
            personalViewHolder.vDevide.setVisibility(View.VISIBLE);
            personalViewHolder.vlineSpite.setVisibility(View.GONE);
            personalViewHolder.vBottomSplit.setVisibility(View.GONE);
        }
        String name = bean.getName();
        personalViewHolder.tv_contact.setText(bean.getName());
        if (StringUtils.isNotBlank(name)) {
            String nickName = StringUtils.substring(name, 0, 1);
            personalViewHolder.tv_head.setText(nickName);
        } else {
            personalViewHolder.tv_head.setText("");
        }
        ThemeUtil.setHeadImage(bean.getAvatar(), personalViewHolder.tv_head);

        // Builds a ContactData from the local bean only so it can be wrapped in BeanCollection for
        // the membership check.
        ContactData beanContact = new ContactData(bean.getUserId(), bean.getName(), bean.getPhone(), bean.getEmail(), bean.getAvatar(), "", bean.getCompany());
        if (mIsInvitation) {
            personalViewHolder.image_select.setVisibility(View.VISIBLE);
            BeanCollection collection = new BeanCollection(beanContact);
            if (ContactCollection.getInstance().haveContact(collection)) {
                personalViewHolder.image_select.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_checked));
            } else {
                personalViewHolder.image_select.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_uncheck));
            }

        } else {
            personalViewHolder.image_select.setVisibility(View.GONE);
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The layout position is read at click time, so it reflects moves made after the
                // bind.
                mOnItemClick.onItemClick(personalViewHolder.tv_head, personalViewHolder.getLayoutPosition());

            }
        });

        personalViewHolder.id_contact_details_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public Object getItemAtPosition(int position) {
        return mDatas.get(position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    /**
     * 根据ListView的当前位置获取分类的首字母的char ascii值
     */
    @Override
    public int getSectionForPosition(int position) {
        // This returns the upper-cased first character, matching what getPositionForSection
        // compares. So a header appears whatever the case of the szm's first letter.
        if (mDatas != null && mDatas.get(position) != null && !TextUtils.isEmpty(mDatas.get(position).getSzm())) {
            // The char code is the section id, e.g. szm "w" gives 87.
            return mDatas.get(position).getSzm().toUpperCase().charAt(0);
        } else return 0;
    }


    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    @Override
    public int getPositionForSection(int sectionIndex) {

        // Linear scan per call, and onBindViewHolder calls this on every bind; rows with an empty
        // szm are skipped, so section 0 never matches and such rows never show a header.
        for (int i = 0; i < getItemCount(); i++) {
            if (mDatas.get(i) != null) {
                String szm = mDatas.get(i).getSzm();
                if (TextUtils.isEmpty(szm))
                    continue;
                if (TextUtils.isEmpty(szm.toUpperCase()))
                    continue;

                char firstChar = szm.toUpperCase().charAt(0);
                if (firstChar == sectionIndex) {
                    return i;
                }
            }
        }
        // No row has this first letter.
        return -1;
    }

    @Override
    public Object[] getSections() {
        // Sections here are char codes from getSectionForPosition, not indices into this array.
        return new Object[0];
    }


}
