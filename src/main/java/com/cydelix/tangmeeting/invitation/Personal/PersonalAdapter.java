/*
 * Binds local contacts to RecyclerView rows and groups them by the first character of each
 * contact's szm value, upper-cased. A row that starts a new group shows a catalog header. Sections
 * are character codes rather than indexes into getSections, which is empty. getPositionForSection
 * and getSectionForPosition both scan the current list. In invitation mode each row shows a check
 * mark that reflects membership in the shared ContactCollection. Row clicks go, with their layout
 * position, to the listener set from outside. updateListView replaces the whole list and redraws
 * it.
 */
package com.cydelix.tangmeeting.invitation.Personal;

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
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

public class PersonalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {
    private Context              mContext;
    /**
     * The constructor assigns the caller's list reference here, so this initial empty list is
     * never bound.
     */
    private List<BeanContactLocal> mDatas = new ArrayList<>();
    /**
     * Defaults to invitation mode. Calling init(false) hides the per-row check marks.
     */
    private boolean               mIsInvitation = true;

    public PersonalAdapter(Context context, List<BeanContactLocal> datas) {
        mContext = context;
        mDatas = datas;
    }

    public void init(boolean isInvitation) {
        mIsInvitation = isInvitation;
    }

    /**
     * Replaces the backing list reference and redraws every row. Section lookups then scan the new
     * list.
     */
    public void updateListView(List<BeanContactLocal> list) {
        mDatas = list;
        notifyDataSetChanged();
    }
    /**
     * Must be set before any row is clicked, since the row click handler calls it directly.
     */
    private OnRecyclerViewItemClickListener mOnItemClick;

    public void setOnItemViewClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClick = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.gnet_layout_invitation_personal_item, parent, false);
        return new PersonalViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BeanContactLocal entity = mDatas.get(holder.getAdapterPosition());
        final PersonalViewHolder viewHolder = (PersonalViewHolder) holder;

        // A row gets the header only when it is the first row of its group. For example, with szm
        // "li" at 3 and "Lu" at 4, both give section 76 and getPositionForSection(76) is 3, so
        // only row 3 shows "li". An empty szm gives section 0, which matches no row, so that row
        // shows no header.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            viewHolder.tv_catalog.setVisibility(View.VISIBLE);
            viewHolder.tv_catalog.setText(entity.getSzm());
            viewHolder.vDevide.setVisibility(View.GONE);
            viewHolder.vlineSpite.setVisibility(View.VISIBLE);
            viewHolder.vBottomSplit.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_catalog.setVisibility(View.GONE);
            viewHolder.vDevide.setVisibility(View.VISIBLE);
            viewHolder.vlineSpite.setVisibility(View.GONE);
            viewHolder.vBottomSplit.setVisibility(View.GONE);
        }

        // Show the name and its first character as the head image; contacts without a phone are dimmed
        String name = entity.getName();
        viewHolder.tv_contact.setText(entity.getName());
        // The head shows the first character of a non-blank name. A blank name leaves the head
        // empty.
        if (StringUtils.isNotBlank(name)) {
            String substring = StringUtils.substring(name, 0, 1);
            viewHolder.tv_head.setText(substring);
        } else {
            viewHolder.tv_head.setText("");
        }

        ThemeUtil.setHeadImage(entity.getAvatar(), viewHolder.tv_head);
        // A contact without a phone gets disabled text and a head background at alpha 76 of 255,
        // about 30 percent. Rows are recycled, so the else branch must restore full opacity.
        if (TextUtils.isEmpty(entity.getPhone())) {
            viewHolder.tv_contact.setTextColor(SkinResourcesUtils.getColor(R.color.gnet_text_disable));
            viewHolder.tv_head.getBackground().setAlpha(76);
        } else {
            viewHolder.tv_contact.setTextColor(SkinResourcesUtils.getColor(R.color.gnet_secondary_text_color));
            viewHolder.tv_head.getBackground().setAlpha(255);
        }

        // Show whether the contact is selected
        final ContactData contactData = new ContactData(entity.getUserId(), entity.getName(), entity.getPhone(), entity.getEmail(), "", "", entity.getCompany());

        if (mIsInvitation) {
            viewHolder.image_select.setVisibility(View.VISIBLE);
            BeanCollection collection = new BeanCollection(contactData);
            if (ContactCollection.getInstance().haveContact(collection)) {
                viewHolder.image_select.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_checked));
            } else {
                viewHolder.image_select.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_uncheck));
            }
        } else {
            viewHolder.image_select.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout position is read at click time, so a row that moved after binding
                // still reports where it is now.
                mOnItemClick.onItemClick(v, viewHolder.getLayoutPosition());
            }
        });
        viewHolder.id_contact_details_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Returns the raw row object. The fragment casts it back to BeanContactLocal in its click
     * handler.
     */
    public Object getItemAtPosition(int position) {
        return mDatas.get(position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Nothing uses section objects here; sections are the character codes that the two methods
     * below produce.
     */
    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    /**
     * Returns the first position whose upper-cased index letter equals the given section, or -1.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < getItemCount(); i++) {
            if (mDatas.get(i) != null) {
                String sortStr = mDatas.get(i).getSzm();
                if (TextUtils.isEmpty(sortStr)) {
                    continue;
                }
                if (TextUtils.isEmpty(sortStr.toUpperCase())) {
                    continue;
                }
                // The char is compared against an int code. For example, a SideBar letter "L"
                // arrives as 76 and matches a szm starting with "l" or "L".
                if (sortStr.toUpperCase().charAt(0) == sectionIndex) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the code of the first szm character, upper-cased; "li" gives 76. Returns 0 when
        // the row is null or its szm is null or empty.
        if (mDatas != null && mDatas.get(position) != null) {
            String szm = mDatas.get(position).getSzm();
            if (!TextUtils.isEmpty(szm)) {
                return szm.toUpperCase().charAt(0);
            }
        }
        return 0;
    }
}
