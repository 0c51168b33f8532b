/*
 * Lists phone contacts under letter headers, with optional check marks for selection. In select
 * mode the constructor takes the selected and default-selected lists from the shared
 * SelectedDataStore, and getView draws each row's mark from membership in those lists. A header
 * appears where a contact's phonebook label differs from the row above. getPositionForSection
 * finds the first row whose label starts with a given letter. Contacts without a loaded photo get
 * a coloured circle with text.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.select.SelectedDataStore;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.widget.CircleImageView;
import com.sellelor.uc.biz.contact.PhoneContacter;

import java.util.ArrayList;
import java.util.List;

public class PhoneContacterAdapter extends BaseAdapter implements SectionIndexer {

    private static String TAG = "PhoneContacterAdapter";
    private Context mContext;
    private List<PhoneContacter> contacterArrayList;
    /**
     * Both lists are set only in select mode. While they are null, every row is drawn unchecked.
     */
    public List<PhoneContacter> selectedList;
    public List<PhoneContacter> defaultSelectedList;
    private boolean isSelectMode;

    public PhoneContacterAdapter(Context context, boolean isSelect) {
        this.mContext = context;
        contacterArrayList = new ArrayList<PhoneContacter>();
        isSelectMode = isSelect;
        if (isSelectMode) {
            selectedList = SelectedDataStore.getIntance().getPhoneContacters();
            defaultSelectedList = SelectedDataStore.getIntance().getDefaultPhoneContacters();
        }
    }

    /**
     * Entries are copied into the adapter's own list, and a null list empties it.
     */
    public void setData(List<PhoneContacter> list) {
        contacterArrayList.clear();
        if (list != null) {
            contacterArrayList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, so edits to it show only after notifyDataSetChanged.
     */
    public List<PhoneContacter> getData() {
        return contacterArrayList;
    }

    @Override
    public int getCount() {
        return contacterArrayList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null. getView relies on this for the previous-row lookup as
        // well.
        return position < 0 || position >= getCount() ? null : contacterArrayList.get(position);
    }


    public static class PhonePeopleHolder {
        public CircleImageView portraitIV;
        public TextView nameTV;
        public RelativeLayout catalogArea;
        public TextView catalogTV;
        public TextView colorfulText;
        public CheckBox checkBox;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PhoneContacter occountor = (PhoneContacter) getItem(position);

        PhonePeopleHolder viewHolder;
        // All rows share one layout, so any recycled view is assumed to carry a PhonePeopleHolder.
        if (convertView != null) {
            viewHolder = (PhonePeopleHolder) convertView.getTag();
        } else {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.addressbook_phone_contacter_item, null);
            viewHolder = new PhonePeopleHolder();
            viewHolder.portraitIV = (CircleImageView) convertView.findViewById(R.id.common_portrait_iv);
            viewHolder.nameTV = (TextView) convertView.findViewById(R.id.contacter_name_tv);
            viewHolder.catalogArea = (RelativeLayout) convertView.findViewById(R.id.tag_item_layout);
            viewHolder.catalogTV = (TextView) convertView.findViewById(R.id.tag_item_head_tv);
            viewHolder.colorfulText = (TextView) convertView.findViewById(R.id.colorful_show_text);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.contact_add_item_check_ck);
            convertView.setTag(viewHolder);
        }
        if (null == occountor) {
            LogUtil.e(TAG, "phone user is null");
            return null;
        }
        // The drawable is still chosen below when the checkbox is hidden, because the selection
        // lists stay null outside select mode.
        viewHolder.checkBox.setVisibility(isSelectMode ? View.VISIBLE : View.GONE);
        // Default selection wins over ordinary selection. Membership uses contains, so
        // PhoneContacter equality decides what counts as a match.
        if (defaultSelectedList != null && defaultSelectedList.contains(occountor)) {
            viewHolder.checkBox.setBackgroundResource(R.drawable.app_radio_default_checked);
        } else {
            if (selectedList != null && selectedList.contains(occountor)) {
                viewHolder.checkBox.setBackgroundResource(R.drawable.app_radio_checked);
            } else {
                viewHolder.checkBox.setBackgroundResource(R.drawable.app_radio_not_checked);
            }
        }
        String catagory = occountor.getPhonebook_label();
        // A header shows on the first row and wherever the label differs from the previous row.
        // For example, labels A, A, B give headers at rows 0 and 2. The data must be sorted by
        // label.
        if (position == 0) {
            viewHolder.catalogArea.setVisibility(View.VISIBLE);
            viewHolder.catalogTV.setText(catagory);
        } else {
            PhoneContacter preItem = (PhoneContacter) getItem(position - 1);
            String preCatagroy = preItem.getPhonebook_label();
            if (TextUtils.equals(preCatagroy, catagory)) {
                viewHolder.catalogArea.setVisibility(View.GONE);
            } else {
                viewHolder.catalogArea.setVisibility(View.VISIBLE);
                viewHolder.catalogTV.setText(catagory);
            }
        }

        // The photo is shown only when there is both a photo ID and a loaded bitmap. Otherwise the
        // name text from AvatarUtil.truncateHeadName is laid over a colour chosen from the
        // contact's pinyin.
        if (!TextUtils.isEmpty(occountor.getPhotoId()) && occountor.getPhotoBmp() != null) {
            viewHolder.colorfulText.setVisibility(View.GONE);
            viewHolder.portraitIV.setImageBitmap(occountor.getPhotoBmp());
        } else {
            viewHolder.colorfulText.setVisibility(View.VISIBLE);
            String showText = AvatarUtil.truncateHeadName(occountor.getDisplayName());
            viewHolder.colorfulText.setText(showText);
            int colorID = AvatarUtil.randomPortraitColor(occountor.getPinyin());
            ColorDrawable myGrid = new ColorDrawable(colorID);
            viewHolder.portraitIV.setImageDrawable(myGrid);
        }
        viewHolder.nameTV.setText(occountor.getDisplayName());
        return convertView;
    }

    /**
     * section is compared as a character code. For example, section 'B' (66) matches the first row
     * whose label starts with b or B. Null or empty labels are skipped, and -1 means no row
     * matched.
     */
    @Override
    public int getPositionForSection(int section) {
        int size = contacterArrayList.size();
        for (int i = 0; i < size; i++) {
            String label = contacterArrayList.get(i).getPhonebook_label();
            if (!TextUtils.isEmpty(label) && (Character.toUpperCase(label.charAt(0)) == section)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

}
