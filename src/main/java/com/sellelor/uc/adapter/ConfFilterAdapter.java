/*
 * Shows filter labels with a check marker that is visible on rows whose checkList entry is 1.
 * setData rebuilds checkList from defaultSelected, so callers fill the list returned by
 * getDefaultSelected before calling setData. A row click reports its position to the
 * IFilterSelection listener. In single-select mode the click also moves the mark to that row and
 * makes it the only default.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sellelor.uc.R;

import java.util.ArrayList;
import java.util.List;

public class ConfFilterAdapter extends BaseAdapter {
    private List<String> filterList = new ArrayList<String>();
    private Context mContext;
    private IFilterSelection mFilterSelection;
    /**
     * Runs parallel to filterList: 1 means checked, 0 means not.
     */
    private List<Integer> checkList = new ArrayList<Integer>();
    /**
     * Positions marked when setData runs. Inside the adapter, only single-select clicks change it.
     */
    private List<Integer> defaultSelected = new ArrayList<Integer>();
    /**
     * When true, clicks only notify the listener and leave checkList and defaultSelected as they
     * are.
     */
    private boolean isSupportMutli;

    public interface IFilterSelection {
        void onComplete(int index);
    }

    public ConfFilterAdapter(Context context, boolean isSupportMutli) {
        this.mContext = context;
        this.isSupportMutli = isSupportMutli;
    }

    /**
     * The list must be non-null for addAll. Example: defaultSelected [2] and three labels give
     * checkList [0, 0, 1].
     */
    public void setData(List<String> list) {
        filterList.clear();
        filterList.addAll(list);
        checkList.clear();
        for (int i = 0; i < filterList.size(); i ++) {
            if (isDefaultChecked(i)) {
                checkList.add(i, 1);
            } else {
                checkList.add(i, 0);
            }
        }
        notifyDataSetChanged();
    }

    public List<Integer> getCheckList() {
        return checkList;
    }

    public List<Integer> getDefaultSelected() {
        return this.defaultSelected;
    }

    /**
     * Linear scan; a null defaultSelected means no position is checked.
     */
    private boolean isDefaultChecked(int position) {
        for (int i = 0; this.defaultSelected != null && i < this.defaultSelected.size(); i++) {
            if (position == this.defaultSelected.get(i)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int getCount() {
        return filterList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return filterList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ConfFilterHolder mHolder;

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.conf_res_filter_item, null);
            mHolder = new ConfFilterHolder();
            mHolder.filterContent = (TextView) view.findViewById(R.id.filter_tv);
            mHolder.selectBox = (CheckBox) view.findViewById(R.id.device_select_cb);
            view.setTag(mHolder);
        } else {
            mHolder = (ConfFilterHolder) view.getTag();
        }

        mHolder.filterContent.setText(filterList.get(position));
        // Rows beyond checkList keep whatever marker visibility the recycled view had.
        if (checkList != null && position < checkList.size()) {
            if (checkList.get(position) == 1) {
                mHolder.selectBox.setVisibility(View.VISIBLE);
            } else {
                mHolder.selectBox.setVisibility(View.GONE);
            }
        }
        // The listener is replaced on every bind so it captures this row's current position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires setFilterSelection to have been called before the first click. The
                // callback runs before checkList changes, so it sees the old marks.
                mFilterSelection.onComplete(position);
                if (!isSupportMutli) {
                    // Example: clicking row 1 of three gives checkList [0, 1, 0] and
                    // defaultSelected [1].
                    for (int i = 0; i < checkList.size(); i++) {
                        checkList.set(i, 0);
                    }
                    checkList.set(position, 1);
                    defaultSelected.clear();
                    defaultSelected.add(position);
                }
                notifyDataSetChanged();
            }
        });
        return view;
    }

    public void setFilterSelection(IFilterSelection filterSelection) {
        this.mFilterSelection = filterSelection;
    }

    public class ConfFilterHolder {
        private TextView filterContent;
        private CheckBox selectBox;
    }
}
