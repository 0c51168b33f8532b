/*
 * Lists BBSBoardMsg boards grouped under first-letter headers, with a type badge for "bbs" and
 * "task" categories. It keeps its own dataList instead of ArrayAdapter's storage, and it overrides
 * add, insert, addAll, remove, clear, getCount, getItem and getPosition to act on that list. A row
 * shows a header when it is the first row whose upper-cased first pinyin character matches its
 * own. Contiguous grouping relies on the list being ordered by that letter.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.biz.appcenter.BBSBoardMsg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * <p>
 * 应用中心适配器类
 * </p>
 *
 */
public class IBroadAdapter extends ArrayAdapter<BBSBoardMsg> implements SectionIndexer {
    private static final String TAG = IBroadAdapter.class.getSimpleName();
    private Context context;
    /**
     * The only store the overridden methods read and write; the base class is built with no list.
     */
    private List<BBSBoardMsg> dataList;

    public static class ViewHolder {
        ImageView avatar;
        RelativeLayout letterLayout;
        TextView letterTv;
        TextView name;
        TextView typeTv;
    }

    public IBroadAdapter(Context context) {
        super(context, 0);
        this.context = context;
        dataList = new ArrayList<>(0);
    }

    @Override
    public void add(BBSBoardMsg t) {
        // Null items are ignored without any notification.
        if (t == null) {
            return;
        }
        dataList.add(t);
        notifyDataSetChanged();
    }

    @Override
    public void insert(BBSBoardMsg t, int index) {
        if (t == null) {
            return;
        }
        if (index < 0) {
            index = 0;
        }

        // Clamps the index to 0 through size. With 3 items, inserting at 7 appends at 3, and
        // inserting at -2 puts the item first.
        index = index > dataList.size() ? dataList.size() : index;
        dataList.add(index, t);
        notifyDataSetChanged();
    }

    /**
     * Moves an existing item to the front, or adds a new one there. Matching uses
     * BBSBoardMsg.equals, so [a,b,c] updated with c becomes [c,a,b].
     */
    public void update(BBSBoardMsg t) {
        if (t == null) {
            return;
        }
        int currentIndex = dataList.indexOf(t);
        if (currentIndex >= 0) {
            dataList.remove(currentIndex);
        }

        dataList.add(0, t);
        notifyDataSetChanged();
    }

    @Override
    public void addAll(Collection<? extends BBSBoardMsg> collection) {

        // A null or empty collection is ignored with a warning and no notification.
        if (collection == null || collection.isEmpty()) {
            LogUtil.w(TAG, "addAll->invalid param of collection null or empty");
            return;
        }

        LogUtil.i(TAG, "addAll-> size is " + collection.size());

        dataList.addAll(collection);
        notifyDataSetChanged();
    }

    /**
     * Replaces the adapter's data with the given BBSBoardMsg objects.
     *
     * @param collection the BBSBoardMsg objects to show
     */
    public void setDataSet(Collection<? extends BBSBoardMsg> collection) {
        // Clears before adding, so a null collection leaves the adapter empty and still notifies.
        dataList.clear();

        if (collection != null) {
            LogUtil.i(TAG, "setDataSet-> size is " + collection.size());

            dataList.addAll(collection);
        } else {
            LogUtil.w(TAG, "setDataSet->invalid param of collection null or empty");
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public BBSBoardMsg getItem(int position) {
        if (position < 0 || position >= getCount()) {
            LogUtil.w(TAG, "getItem->Invalid position: %d", position);
            return null;
        }
        return dataList.get(position);
    }

    @Override
    public int getPosition(BBSBoardMsg t) {
        if (t == null) {
            return -1;
        }

        return dataList.indexOf(t);
    }

    @Override
    public void remove(BBSBoardMsg t) {
        if (t == null) {
            return;
        }
        if (dataList.remove(t)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void clear() {
        LogUtil.i(TAG, "clear");
        dataList.clear();
        notifyDataSetChanged();
    }

    public BBSBoardMsg getLastItem() {
        int count = getCount();
        // Returns null for an empty list.
        return (count > 0) ? dataList.get(getCount() - 1) : null;
    }

    @Override
    public int getPositionForSection(int section) {
        // Scans linearly and returns the first index whose upper-cased first pinyin character
        // equals the section code, or -1 if none does. An empty or null firstPinyin throws.
        for (int i = 0; i < getCount(); i++) {
            char firstLetter = dataList.get(i).firstPinyin.toUpperCase().charAt(0);
            if (firstLetter == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section is the char code of the upper-cased first pinyin character, e.g. 'B' gives 66.
        return dataList.get(position).firstPinyin.toUpperCase().charAt(0);
    }

    @Override
    public Object[] getSections() {
        // No section objects are supplied; the section numbers come from getSectionForPosition.
        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        View view = convertView;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.addressbook_ibroadcast_item, null, false);
            vh = new ViewHolder();
            vh.avatar = (ImageView) view.findViewById(R.id.iv_avatar);
            vh.name = (TextView) view.findViewById(R.id.tv_name);
            vh.typeTv = (TextView) view.findViewById(R.id.tv_type);
            vh.letterLayout = (RelativeLayout) view.findViewById(R.id.rl_letter);
            vh.letterTv = (TextView) view.findViewById(R.id.tv_letter);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        BBSBoardMsg ibroadBoard = getItem(position);
        // A header shows only on the first row of its letter. For letters B,B,C, rows 0 and 2 get
        // headers and row 1 does not. Each check scans from the start of the list, so the cost
        // grows with position.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            vh.letterLayout.setVisibility(View.VISIBLE);
            // The header text is the whole firstPinyin string, not just its first letter.
            vh.letterTv.setText(ibroadBoard.firstPinyin);
        } else {
            vh.letterLayout.setVisibility(View.GONE);
        }

        vh.name.setText(ibroadBoard.boardName);
        AvatarUtil.setContacterAvatar(vh.avatar, null, ibroadBoard.avatar);

        // Resets visibility first because a recycled row may have hidden the badge.
        vh.typeTv.setVisibility(View.VISIBLE);
        if ("bbs".equals(ibroadBoard.category)) {
            vh.typeTv.setText(R.string.uc_bbs_type_bbs);
            vh.typeTv.setBackgroundResource(R.drawable.addressbook_blue_corner_bg);
            vh.typeTv.setTextColor(context.getResources().getColor(R.color.soft_blue));
        } else if ("task".equals(ibroadBoard.category)) {
            vh.typeTv.setText(R.string.uc_bbs_type_task);
            vh.typeTv.setBackgroundResource(R.drawable.addressbook_mango_corner_bg);
            vh.typeTv.setTextColor(context.getResources().getColor(R.color.mango));
        } else {
            vh.typeTv.setVisibility(View.GONE);
        }

        return view;
    }
}
