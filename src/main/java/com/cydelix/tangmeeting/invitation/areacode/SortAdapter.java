/*
 * Renders area-code rows and treats each row's sort letter as its section, so a letter header
 * appears only at the first row with that letter. Sections are identified by the letter's char
 * value, not by an index. getPositionForSection maps a letter to the first row that has it; both
 * getView and the side bar in AreaCodeActivity use it.
 */
package com.cydelix.tangmeeting.invitation.areacode;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cydelix.core.base.BaseAdapter;
import com.cydelix.tangmeeting.R;

import java.util.List;

public class SortAdapter extends BaseAdapter<SortModel> implements SectionIndexer {

    public SortAdapter(Context context, List<SortModel> list) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SortModel mContent = getItem(position);
        ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            // Views are inflated once and reused through the ViewHolder tag, so findViewById runs
            // only for new rows.
            convertView = inflateView(R.layout.gnet_layout_areacode_item, null);
            viewHolder.catalog = (TextView) convertView.findViewById(R.id.tv_catalog);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.code = (TextView) convertView.findViewById(R.id.tv_code);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //显示字母定位
        int section = getSectionForPosition(position);
        //如果当前位置等于该分类首字母的Char的位置, 则认为是第一次出现
        if (position == getPositionForSection(section)) {
            // The header is shown only when this row is the first with its letter. For letters A,
            // A, B at rows 0 to 2, rows 0 and 2 get headers and row 1 hides it.
            viewHolder.catalog.setVisibility(View.VISIBLE);
            viewHolder.catalog.setText(mContent.getSortLetters());
        } else {
            viewHolder.catalog.setVisibility(View.GONE);
        }
        viewHolder.title.setText(this.getItem(position).getName());
        viewHolder.code.setText(this.getItem(position).getCode());
        return convertView;
    }

    static final class ViewHolder {
        TextView catalog;
        TextView title;
        TextView code;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getSectionForPosition(int pos) {
        // Returns the char code of the first sort letter, so 'B' gives 66; getPositionForSection
        // compares against this value.
        return getItem(pos).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // A linear scan from the top, so each call reads up to getCount items, and getView calls
        // it for every row. A result of -1 means no row has that letter.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = getItem(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }
}
