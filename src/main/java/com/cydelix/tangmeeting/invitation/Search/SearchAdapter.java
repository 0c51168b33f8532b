/*
 * Binds search results to RecyclerView rows, where each BeanSearchItem is either a local contact
 * (type 1) or a server contact (type 2). The first row of each type shows a section header. Every
 * row shows the name with its first character as an avatar letter. A check mark shows whether the
 * contact is in the shared ContactCollection singleton. The adapter only reads that collection; it
 * forwards clicks to the listener set through setOnItemViewClickListener, and the fragment makes
 * the selection changes.
 */
package com.cydelix.tangmeeting.invitation.Search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydelix.db.bean.BeanContact;
import com.cydelix.net.http.resp.bean.ContactData;
import org.apache.commons.lang3.StringUtils;
import com.cydelix.reference.skin.manager.utils.SkinResourcesUtils;
import com.cydelix.tangmeeting.OnRecyclerViewItemClickListener;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext = null;
    /**
     * The list is held by reference; updateListView swaps it and redraws all rows.
     */
    private List<BeanSearchItem> mDatas = null;

    /**
     * Default true. In invitation mode rows show the select mark; otherwise contacts without a
     * phone number are dimmed instead.
     */
    private boolean mIsInvitation = true;//标记是否为邀请模式（显示选择标记）

    public SearchAdapter(Context mContext, List<BeanSearchItem> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
    }

    public void init(boolean mIsInvitation) {
        this.mIsInvitation = mIsInvitation;
    }

    /**
     * 设定数据
     *
     * @param mDatas
     */
    public void updateListView(List<BeanSearchItem> mDatas) {
        // Replaces the backing list and rebinds every row, which also recomputes the section
        // headers.
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    private OnRecyclerViewItemClickListener mOnItemClick;

    public void setOnItemViewClickListener(OnRecyclerViewItemClickListener mOnItemClick) {
        this.mOnItemClick = mOnItemClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.gnet_layout_invitation_search_item, parent, false));

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final BeanSearchItem mContact = mDatas.get(viewHolder.getAdapterPosition());
        final SearchViewHolder holder = (SearchViewHolder) viewHolder;
        //分类的显示布局规则
        int section = getSectionForPosition(position);
        // Headers work because results are grouped by type: getPositionForSection returns the
        // first index that has this type. E.g. with types [1,1,2,2], positions 0 and 2 get
        // headers, while 1 and 3 get a divider instead.
        final int firstPosition = getPositionForSection(section);
        if (position == firstPosition) {
            holder.catalogTv.setVisibility(View.VISIBLE);
            holder.catalogDivider.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.GONE);
            // Types other than 1 and 2 get a header with empty text.
            if (mContact.getType() == 1) {
                holder.catalogTv.setText(mContext.getString(R.string.gnet_meeting_invitation_personal_address));
            } else if (mContact.getType() == 2) {
                holder.catalogTv.setText(mContext.getString(R.string.gnet_meeting_invitation_company_address));
            } else {
                holder.catalogTv.setText("");
            }
        } else {
            holder.catalogTv.setVisibility(View.GONE);
            holder.catalogDivider.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        }

        if (mContact.getType() == 1) {
            BeanContact contact = mContact.getContact();
            if (contact != null) {
                String name = contact.getName();
                holder.contactTv.setText(name);
                // The avatar shows the first character of the name; a blank name leaves the
                // letter empty.
                if (StringUtils.isNotBlank(name)) {
                    String key = StringUtils.substring(name, 0, 1);
                    holder.headTv.setText(key);
                } else {
                    holder.headTv.setText("");
                }
                ThemeUtil.setHeadImage(contact.getAvatar(), holder.headTv);
                // A local contact is rebuilt as ContactData with an empty position so it can be
                // checked against the selected set. The fragment uses the same conversion when the
                // row is clicked.
                ContactData contactData = new ContactData(contact.getUserId(), contact.getName(), contact.getPhone(),
                        contact.getEmail(), contact.getAvatar(), "", contact.getCompany());
                BeanCollection beanCollection = new BeanCollection(contactData);
                if (ContactCollection.getInstance().haveContact(beanCollection)) {
                    holder.selectImage.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_checked));
                } else {
                    holder.selectImage.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_uncheck));
                }
            }
        } else if (mContact.getType() == 2) {
            ContactData contact = mContact.getContactData();
            if (contact != null) {
                String name = contact.getName();
                holder.contactTv.setText(name);
                if (StringUtils.isNotBlank(name)) {
                    String key = StringUtils.substring(name, 0, 1);
                    holder.headTv.setText(key);
                } else {
                    holder.headTv.setText("");
                }
                ThemeUtil.setHeadImage(contact.getAvatar(), holder.headTv);
                BeanCollection beanCollection = new BeanCollection(contact);

                if (ContactCollection.getInstance().haveContact(beanCollection)) {
                    holder.selectImage.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_checked));
                } else {
                    holder.selectImage.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_uncheck));
                }
            }
        }
        // Both the text color and the avatar alpha are set in each branch, because a recycled row
        // keeps whatever its previous bind left.
        if (!mIsInvitation) {
            //非邀请模式下无电话号码的搜索结果显示为不可用
            if ((mContact.getContact() != null && TextUtils.isEmpty(mContact.getContact().getPhone())) || (mContact.getContactData() != null && TextUtils.isEmpty(mContact.getContactData().getPhone()))) {
                holder.contactTv.setTextColor(SkinResourcesUtils.getColor(R.color.gnet_text_disable));
                // Alpha is 255 * 0.3 = 76.5, truncated to 76, about 30% opacity.
                holder.headTv.getBackground().setAlpha((int) (255 * 0.3f));
            } else {
                holder.contactTv.setTextColor(SkinResourcesUtils.getColor(R.color.gnet_secondary_text_color));
                holder.headTv.getBackground().setAlpha(255);
            }
        }
        // Visibility is set on every bind so that recycled rows follow the current mode.
        holder.selectImage.setVisibility(mIsInvitation ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time. The layout position is passed so the
                // fragment can look the item up with getItemAtPosition.
                mOnItemClick.onItemClick(v, holder.getLayoutPosition());
            }
        });
    }

    //获取指定下标的item对象
    public Object getItemAtPosition(int position) {
        // Returns Object; callers cast the result to BeanSearchItem.
        return mDatas.get(position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Scans linearly from the top, so each bind can cost one pass over the list. Returns -1 when
     * no item has the type, and -1 never equals a valid position.
     */
    private int getPositionForSection(int section) {
        for (int i = 0; i < getItemCount(); i++) {
            int sortStr = mDatas.get(i).getType();
            if (sortStr == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The section of a row is just its type value, which is 1 or 2 for the items the presenter
     * builds.
     */
    public int getSectionForPosition(int position) {
        return mDatas.get(position).getType();
    }
}
