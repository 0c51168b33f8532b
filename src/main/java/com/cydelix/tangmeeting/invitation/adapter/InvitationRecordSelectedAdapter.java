/*
 * Lists the individual contacts of an invitation record with a text avatar and a check image. A
 * contact shows as checked when the shared ContactCollection reports it through haveContact,
 * probed with a BeanCollection built from its name and phone. The adapter sets no click handling,
 * so a row's check changes only when the collection changes and the list is redrawn.
 */
package com.cydelix.tangmeeting.invitation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelix.core.base.BaseAdapter;
import com.cydelix.db.bean.BeanContactInvitation;
import org.apache.commons.lang3.StringUtils;
import com.cydelix.reference.skin.manager.utils.SkinResourcesUtils;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;

import java.util.List;

public class InvitationRecordSelectedAdapter extends BaseAdapter<BeanContactInvitation> {
    public InvitationRecordSelectedAdapter(Context context, List<BeanContactInvitation> list) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflate(R.layout.gnet_item_invitation_record_selected, null);
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.id_item_invitation_selected_iv);
            holder.headText = (TextView) convertView.findViewById(R.id.id_invitation_record_selected_civ);
            holder.nameText = (TextView) convertView.findViewById(R.id.id_item_invitation_selected_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BeanContactInvitation contact = getItem(position);
        holder.nameText.setText(contact.getName());
        // Uses the same avatar rule as the selected-contacts list: the last two characters of the
        // name as text and a background keyed by the name's hash, so a person keeps one colour on
        // both screens.
        String name = StringUtils.substring(contact.getName(), contact.getName().length() - 2, contact.getName().length());
        holder.headText.setText(name);
        ThemeUtil.setHeadImage(ThemeUtil.getRandomAvator(contact.getName()), holder.headText);

        // Only name and phone are copied into the probe; email and the other fields are empty
        // strings, even when the record holds an email.
        BeanCollection beanCollection = new BeanCollection("", contact.getName(), contact.getPhone(), "", "");

        if (ContactCollection.getInstance().haveContact(beanCollection)) {
            holder.selectedIcon.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_checked));
        } else {
            holder.selectedIcon.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_uncheck));
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView selectedIcon;
        TextView headText;
        TextView nameText;
    }
}
