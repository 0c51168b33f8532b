/*
 * Renders the invitation list, one layout per BeanInvitation row, showing either a department node
 * header or a selectable contact. Contact rows read their checked state from the ContactCollection
 * singleton, the same selection that InvitationPresenter.chooseItem edits, so redrawing a row
 * reflects the current picks.
 */
package com.cydelix.tangmeeting.invitation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelix.core.base.BaseAdapter;
import com.cydelix.net.http.resp.bean.ContactData;
import org.apache.commons.lang3.StringUtils;
import com.cydelix.reference.skin.manager.utils.SkinResourcesUtils;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.BeanInvitation;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;

import java.util.List;

public class MulitInvitationAdapter extends BaseAdapter<BeanInvitation> {

    public MulitInvitationAdapter(Context context, List<BeanInvitation> list) {
        super(context, list);
    }

    /**
     * Passes the new items to the inherited addAll.
     */
    public void updateListView(List<BeanInvitation> datas) {
        addAll(datas);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Holder pattern: a new row inflates the layout and caches its child views in the tag,
        // while a recycled row reuses them. Any property set below must therefore be set again for
        // each position.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflate(R.layout.gnet_layout_invitation_item, null);
            holder.nodeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_node);
            holder.nodeText = (TextView) convertView.findViewById(R.id.tv_node);
            holder.contactLayout = (RelativeLayout) convertView.findViewById(R.id.rl_contact);
            holder.selectImage = (ImageView) convertView.findViewById(R.id.image_select);
            holder.headText = (TextView) convertView.findViewById(R.id.tv_head);
            holder.contactText = (TextView) convertView.findViewById(R.id.tv_contact);
            holder.splitLine = convertView.findViewById(R.id.id_line_split_color_view);
            holder.divider = convertView.findViewById(R.id.vDevide);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BeanInvitation invitation = getItem(position);

        // Node rows show only the header and hide the divider. A type other than TYPE_NODE or
        // TYPE_CONTACT changes neither layout and keeps what the recycled view had.
        if (invitation.getType() == BeanInvitation.TYPE_NODE) {
            holder.nodeLayout.setVisibility(View.VISIBLE);
            holder.contactLayout.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
            holder.nodeText.setText(invitation.getmNode().getName());
        } else if (invitation.getType() == BeanInvitation.TYPE_CONTACT) {
            holder.nodeLayout.setVisibility(View.GONE);
            holder.contactLayout.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            ContactData contactData = invitation.getmContact();
            // Wrapping the contact in a BeanCollection gives the key used to look it up in
            // ContactCollection.
            BeanCollection beanCollection = new BeanCollection(contactData);
            // A contact without a phone is disabled and drawn with the disabled check image,
            // whatever the selection holds.
            if (TextUtils.isEmpty(invitation.getmContact().getPhone())) {
                //不能选择
                convertView.setEnabled(false);
                holder.selectImage.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_disable));
            } else {
                convertView.setEnabled(true);
                //是否选中
                if (ContactCollection.getInstance().haveContact(beanCollection)) {
                    holder.selectImage.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_checked));
                } else {
                    holder.selectImage.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_uncheck));
                }
            }

            String name = invitation.getmContact().getName();
            holder.contactText.setText(name);
            // Blank names get no initial. Otherwise the first character is shown as the head text.
            if (StringUtils.isNotBlank(name)) {
                // For the name "Alice", the head text becomes "A".
                String first = StringUtils.substring(name, 0, 1);
                holder.headText.setText(first);
            } else {
                holder.headText.setText("");
            }
            ThemeUtil.setHeadImage(contactData.getAvatar(), holder.headText);
        }

        // The split line is visible only on the last row.
        holder.splitLine.setVisibility(position == getList().size() - 1 ? View.VISIBLE : View.GONE);

        return convertView;
    }

    static final class ViewHolder {
        RelativeLayout nodeLayout;
        TextView nodeText;
        RelativeLayout contactLayout;
        ImageView selectImage;
        TextView headText;
        TextView contactText;
        View splitLine;
        View divider;
    }
}
