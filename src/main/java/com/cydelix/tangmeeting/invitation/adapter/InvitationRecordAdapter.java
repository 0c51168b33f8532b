/*
 * Shows past invitation records, each holding several contacts stored as names, emails and phones
 * joined with the "、" separator. A row shows up to three names, an overlapping head view and a
 * count when there is more than one name. Its check image is on only when every contact of the
 * record is in the shared ContactCollection. Clicks go to an InvitationListener: the content area
 * reports the row and its checked state, and the item area, shown only for records with more than
 * one name, reports the row through gotoNext.
 */
package com.cydelix.tangmeeting.invitation.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelix.core.base.BaseAdapter;
import com.cydelix.db.bean.BeanContactInvitation;
import com.cydelix.reference.skin.manager.utils.SkinResourcesUtils;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.widget.OverLapHeadView;

import java.util.LinkedList;
import java.util.List;

public class InvitationRecordAdapter extends BaseAdapter<BeanContactInvitation> {
    /**
     * Taken from the ContactCollection singleton when the adapter is built and used for the
     * checked state of every row.
     */
    private List<BeanCollection> collectionList = ContactCollection.getInstance().getContacts();
    /**
     * Optional; while it is null, clicks do nothing.
     */
    private InvitationListener mListener;

    public InvitationRecordAdapter(Context context, List<BeanContactInvitation> list) {
        super(context, list);
    }

    public void setInvitationListener(InvitationListener listener) {
        this.mListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflate(R.layout.gnet_item_invitation_record, null);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.id_item_invitation_cb);
            holder.overLapHead = (OverLapHeadView) convertView.findViewById(R.id.id_invitation_record_olv);
            holder.nameText = (TextView) convertView.findViewById(R.id.id_item_invitation_name_tv);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.id_item_invitation_ll);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.id_invitation_record_ll);
            holder.countText = (TextView) convertView.findViewById(R.id.id_item_invitation_name_count_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BeanContactInvitation contact = getItem(position);
        holder.nameText.setText(getNames(contact.getName()));
        // Splits the joined name string again to feed the head view and the count: "A、B、C、D" gives
        // four heads and the text "(4)", while a single name hides the count.
        String[] headNames = contact.getName().split("、");
        holder.overLapHead.setTwoIv(headNames);
        if (headNames.length > 1) {
            holder.countText.setVisibility(View.VISIBLE);
            holder.countText.setText("(" + headNames.length + ")");
        } else {
            holder.countText.setVisibility(View.GONE);
        }
        final List<BeanCollection> contactList = getContactList(position);
        // containsAll is true for an empty list, so a record with no phone entries shows as
        // checked.
        final boolean allChecked = collectionList.containsAll(contactList);
        if (allChecked) {
            holder.checkBox.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_checked));
        } else {
            holder.checkBox.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_uncheck));
        }
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Passes the allChecked value computed for this bind, so the listener learns
                    // whether the whole record was selected when the row was drawn.
                    mListener.chooseItem(position, allChecked);
                }
            }
        });
        // Records with a single name hide the item area, so gotoNext is reachable only for records
        // of two or more names.
        if (this.onlyOne(contact.getName())) {
            holder.itemLayout.setVisibility(View.GONE);
        } else {
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.gotoNext(position);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Rebuilds the record's contacts by splitting the three joined strings and pairing them by
     * index, one BeanCollection per phone entry. The name and email lists need at least as many
     * entries as the phone list, and an empty phone string yields an empty list.
     */
    public List<BeanCollection> getContactList(int position) {
        BeanContactInvitation invitation = getList().get(position);
        List<BeanCollection> contactList = new LinkedList<>();
        String names = invitation.getName();
        String emails = invitation.getEmail();
        String phones = invitation.getPhone();
        String[] nameList = new String[0];
        String[] emailList = new String[0];
        String[] phoneList = new String[0];
        if (!TextUtils.isEmpty(names)) {
            nameList = names.split("、");
        }
        if (!TextUtils.isEmpty(emails)) {
            emailList = emails.split("、");
        }

        if (!TextUtils.isEmpty(phones)) {
            phoneList = phones.split("、");
        }

        for (int i = 0, len = phoneList.length; i < len; i++) {
            // Example: names "A、B", emails "e1、e2" and phones "1、2" give two contacts, (A, 1, e1)
            // and (B, 2, e2).
            contactList.add(new BeanCollection("", nameList[i], phoneList[i], emailList[i], ""));
        }

        return contactList;
    }

    /**
     * Keeps at most the first three names, joined again with "、": "A、B、C、D" becomes "A、B、C" and
     * "A" stays "A". An empty string still splits into one empty element, so it returns "".
     */
    public String getNames(String nameStr) {
        String[] strArr = nameStr.split("、");
        int len = strArr.length;
        if (len >= 3) {
            return strArr[0] + "、" + strArr[1] + "、" + strArr[2];
        } else if (len == 2) {
            return strArr[0] + "、" + strArr[1];
        } else {
            return strArr[0];
        }
    }

    /**
     * True when splitting gives one piece; split drops trailing empty pieces, so "A、" also counts
     * as one name.
     */
    private boolean onlyOne(String nameStr) {
        String[] strArr = nameStr.split("、");
        int len = strArr.length;
        return len == 1;
    }

    static class ViewHolder {
        ImageView checkBox;
        OverLapHeadView overLapHead;
        TextView nameText;
        LinearLayout itemLayout;
        LinearLayout contentLayout;
        TextView countText;
    }
}
