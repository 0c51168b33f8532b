/*
 * Shows a contact's phone numbers, and optionally one email as the last row, each with a title and
 * a call button. setData replaces the numbers and clears the email index. addEmail appends an
 * address and records its row. getView and isEmailPosition compare positions with that index to
 * label the email row and hide its call button.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;

import java.util.ArrayList;
import java.util.List;

public class PhoneUserDetailAdapter extends BaseAdapter {

    private static String TAG = "PhoneUserDetailAdapter";
    private Context mContext;
    private List<String> telephoneArrayList;
    /**
     * The row holding the email, or -1 when there is none. Only the most recent addEmail call is
     * remembered.
     */
    private int emailIndex = -1;

    public PhoneUserDetailAdapter(Context context) {
        this.mContext = context;
        telephoneArrayList = new ArrayList<String>();
    }

    /**
     * list must not be null. Neither this method nor addEmail notifies the list view.
     */
    public void setData(List<String> list) {
        telephoneArrayList.clear();
        telephoneArrayList.addAll(list);
        emailIndex = -1;
    }

    /**
     * Call this after setData, since setData resets the index. For example, two numbers followed
     * by an email put the email at row 2.
     */
    public void addEmail(String email) {
        telephoneArrayList.add(email);
        emailIndex = telephoneArrayList.size() - 1;
    }

    @Override
    public int getCount() {
        return telephoneArrayList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return telephoneArrayList.get(position);
    }

    public static class mobileHolder {
        public TextView title;
        public TextView phoneNumTv;
        public TextView showTitle;
        public ImageView callBtn;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String number = (String) getItem(position);

        mobileHolder viewHolder;
        if (convertView != null) {
            viewHolder = (mobileHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.addressbook_telephone_num_item, null);
            viewHolder = new mobileHolder();
            viewHolder.phoneNumTv = (TextView) convertView.findViewById(R.id.mobile_num_text);
            viewHolder.callBtn = (ImageView) convertView.findViewById(R.id.mobile_call_btn);
            viewHolder.title = (TextView) convertView.findViewById(R.id.telephone_title);
            convertView.setTag(viewHolder);
        }

        viewHolder.phoneNumTv.setText(number);
        // Rows are recycled, so both branches set the call button's visibility and the title.
        if (position != emailIndex) {
            viewHolder.callBtn.setVisibility(View.VISIBLE);
            viewHolder.title.setText(mContext.getString(R.string.uc_phone_number));
        } else {
            viewHolder.callBtn.setVisibility(View.GONE);
            viewHolder.title.setText(mContext.getString(R.string.uc_phone_email));
        }
        return convertView;
    }

    public boolean isEmailPosition(int position)
    {
        return position == emailIndex;
    }
}
