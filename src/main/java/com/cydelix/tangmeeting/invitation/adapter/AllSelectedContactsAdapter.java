/*
 * Lists the contacts currently selected for invitation and lets the user remove one. Each row
 * shows an organisation icon or a two-character text avatar coloured by ThemeUtil. The delete
 * button removes the entry from this adapter's list and from the shared ContactCollection, then
 * posts three EventBus events so other screens can refresh their count, invitation and record
 * state.
 */
package com.cydelix.tangmeeting.invitation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelix.core.base.BaseAdapter;
import org.greenrobot.eventbus.EventBus;
import org.apache.commons.lang3.StringUtils;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.CircleFillIcon;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;
import com.cydelix.tangmeeting.rxbus.event.DelInvitationEvent;
import com.cydelix.tangmeeting.rxbus.event.DelInvitationRecordEvent;
import com.cydelix.tangmeeting.rxbus.event.InvitationCountEvent;

import java.util.List;

public class AllSelectedContactsAdapter extends BaseAdapter<BeanCollection> {
    public AllSelectedContactsAdapter(Context context, List<BeanCollection> list) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Rows are recycled: the holder is built once per inflated view and kept in its tag, so
        // every field below has to be set again on each bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflate(R.layout.gnet_item_all_selected_contacts, null);
            holder.delLayout = (LinearLayout) convertView.findViewById(R.id.id_item_all_selected_del_ll);
            holder.headText = (TextView) convertView.findViewById(R.id.id_item_all_selected_head_civ);
            holder.nameText = (TextView) convertView.findViewById(R.id.id_item_all_selected_name_tv);
            holder.headIcon = (CircleFillIcon) convertView.findViewById(R.id.id_item_all_selected_head_cfi);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final BeanCollection contact = getItem(position);
        holder.nameText.setText(contact.getName());

        // Organisation entries show the icon and all others the text avatar; both branches set
        // both visibilities because a recycled row may come from the other type.
        if (contact.getType() == BeanCollection.TYPE_ORG) {
            holder.headText.setVisibility(View.GONE);
            holder.headIcon.setVisibility(View.VISIBLE);
        } else {
            holder.headText.setVisibility(View.VISIBLE);
            holder.headIcon.setVisibility(View.GONE);
            // Takes the last two characters of the name, so "Wang Li" gives "Li"; for a
            // one-character name StringUtils.substring counts the negative start from the end and
            // lands on 0, so the whole name shows.
            String name = StringUtils.substring(contact.getName(), contact.getName().length() - 2, contact.getName().length());
            holder.headText.setText(name);
            // The colour key is hashed from the name, so the same name always gets the same
            // background.
            ThemeUtil.setHeadImage(ThemeUtil.getRandomAvator(contact.getName()), holder.headText);
        }

        holder.delLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position and contact are captured at bind time; notifyDataSetChanged rebinds the
                // visible rows, which gives their listeners the new positions.
                getList().remove(position);
                notifyDataSetChanged();
                // The shared collection is updated before the events are posted, so subscribers
                // that read it afterwards see the removal.
                ContactCollection.getInstance().removeContact(contact);
                //更新外面被邀请的人数据
                EventBus.getDefault().post(new InvitationCountEvent());
                //取消邀请
                EventBus.getDefault().post(new DelInvitationEvent());
                //删除邀请记录
                EventBus.getDefault().post(new DelInvitationRecordEvent());
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        LinearLayout delLayout;
        TextView headText;
        TextView nameText;
        CircleFillIcon headIcon;
    }
}
