/*
 * Feeds a dropdown of box entries that can be narrowed by typing, and keeps at most maxMatch rows.
 * setmItems(List) replaces the master list mOriginDatas under mLock without redrawing. setmItems()
 * copies the first maxMatch master entries into the shown list mItems and notifies. The Filter
 * reads mOriginDatas under the same lock on its worker thread. On the UI thread it then swaps in
 * the matches as mItems and records the typed text in inputStr, which getView uses to colour the
 * matched part of each row. Touching a row reports its entry to the OnItemClickListener.
 */
package com.sellelor.sdk.control.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZalneTia.LogCatAdapter.CLogCatAdapter;
import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.bean.ConnectBoxInfo;
import com.sellelor.sdk.control.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ConnectBoxInfoAdapter extends BaseAdapter implements Filterable {

    private Context context;

    private ArrayFilter arrayFilter;

    /**
     * Rows currently shown; publishResults replaces this list with the filter's result list rather
     * than filling it.
     */
    private List<ConnectBoxInfo> mItems;

    /**
     * Master list that filtering and setmItems() read; the constructor stores the passed list
     * itself.
     */
    private List<ConnectBoxInfo> mOriginDatas;

    /**
     * Guards mOriginDatas, because performFiltering runs off the UI thread while setmItems(List)
     * may run on it.
     */
    private Object mLock = new Object();

    /**
     * Row cap. The filter stops collecting at this many matches; zero or below lifts the cap only
     * for non-empty input.
     */
    private int maxMatch;

    /**
     * Last constraint published by the filter; getView highlights its first occurrence in each
     * row.
     */
    private String inputStr = "";

    public boolean isGoingShowPopup = false;

    /**
     * One dp converted to pixels, used as the margin of the first and last rows.
     */
    private int margin;

    private OnItemClickListener clickListener;

    /**
     * Copies items into the master list under the lock; the displayed rows change only after
     * setmItems() or the next filter pass.
     */
    public void setmItems(List<ConnectBoxInfo> items) {
        if (mOriginDatas == null) {
            mOriginDatas = new ArrayList<>();
        }
        synchronized (mLock) {
            List<ConnectBoxInfo> copy = new ArrayList<>(items);
            mOriginDatas.clear();
            mOriginDatas.addAll(copy);
        }
    }

    public ConnectBoxInfoAdapter(Context context, int maxMatch,
            ArrayList<ConnectBoxInfo> datas) {
        super();
        this.context = context;
        this.maxMatch = maxMatch;
        this.mOriginDatas = datas;
        mItems = new ArrayList<>();
        margin = CommonUtil.getPixelFromDp(this.context, 1.0F);
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Resets the shown rows to the first maxMatch master entries, e.g. 8 entries with maxMatch 5
     * show the first 5. A null master list leaves the rows unchanged.
     */
    public void setmItems() {
        if (mOriginDatas == null) {
            return;
        }
        if (mOriginDatas.size() <= maxMatch) {
            mItems.clear();
            mItems.addAll(mOriginDatas);
        } else {
            mItems = new ArrayList<>(mOriginDatas.subList(0, maxMatch));
        }
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the entry's hashCode rather than from its position.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates a row once and caches its views and the layout's original text margins. The
        // margins are kept because reused rows have theirs overwritten below and must be restored.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.gsdk_control_box_id_list_item, null);
            viewHolder.text = (TextView) convertView.findViewById(R.id.box_id);
            viewHolder.split = convertView.findViewById(R.id.item_split);
            LinearLayout.LayoutParams defaultParams = (LinearLayout.LayoutParams) viewHolder
                    .text.getLayoutParams();
            viewHolder.defaultMargins = new int[]{defaultParams.leftMargin, defaultParams
                    .topMargin, defaultParams.rightMargin, defaultParams.bottomMargin};
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A fresh listener is set on every bind so it carries this position. It reads mItems only
        // when touched, and it returns false so the touch still reaches normal click handling.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (clickListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    clickListener.onItemClicked(mItems.get(position));
                }
                return false;
            }
        });

        ConnectBoxInfo info = mItems.get(position);
        if (info != null) {
            String finalStr = info.toString();
            if (!TextUtils.isEmpty(finalStr)) {
                // Highlights the first occurrence of the last filter text, ignoring case. For
                // "AB1234" and input "12", the span covers indexes 2 to 4. Empty input matches at
                // 0 and gives an empty span.
                int startIndex = finalStr.toLowerCase().indexOf(inputStr == null ? "" : inputStr.toLowerCase());
                int endIndex;
                if (startIndex > -1) {
                    endIndex = startIndex + inputStr.length();
                } else {
                    endIndex = 0;
                }
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder
                        (finalStr);
                if (startIndex > -1) {
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources()
                                    .getColor(R.color
                                            .gsdk_control_tip_msg_yellow)),
                            startIndex, endIndex,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    // No match: the whole text takes the plain colour. endIndex is 0 here, so the
                    // span runs from 0 to the text length.
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources()
                                    .getColor(R.color
                                            .gsdk_control_dialing_font_color)),
                            0, endIndex + finalStr.length(),
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                viewHolder.text.setText(spannableStringBuilder);
            } else {
                viewHolder.text.setText("");
            }
        } else {
            viewHolder.text.setText("");
        }

        // Edge rows get 1 dp margins: the last row on all sides, the first with no bottom margin.
        // The last-row test comes first, so a single row gets all four. Middle rows restore the
        // saved defaults.
        if (position == mItems.size() - 1) {
            viewHolder.split.setVisibility(View.INVISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder
                    .text.getLayoutParams();
            layoutParams.setMargins(margin, margin, margin, margin);
            viewHolder.text.setLayoutParams(layoutParams);
        } else if (position == 0) {
            viewHolder.split.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder
                    .text.getLayoutParams();
            layoutParams.setMargins(margin, margin, margin, 0);
            viewHolder.text.setLayoutParams(layoutParams);
        } else {
            viewHolder.split.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder
                    .text.getLayoutParams();
            layoutParams.setMargins(viewHolder.defaultMargins[0], viewHolder.defaultMargins[1],
                    viewHolder.defaultMargins[2], viewHolder.defaultMargins[3]);
            viewHolder.text.setLayoutParams(layoutParams);
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Creates the filter lazily and reuses it, so every filtering request goes through one
        // Filter instance.
        if (arrayFilter == null) {
            arrayFilter = new ArrayFilter();
        }
        return arrayFilter;
    }

    class ViewHolder {
        TextView text;

        View split;

        int[] defaultMargins;
    }

    private class ArrayFilter extends Filter {

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // A chosen result is turned into its box ID; null gives an empty string.
            ConnectBoxInfo cBoxInfo = (ConnectBoxInfo) resultValue;
            return cBoxInfo != null ? cBoxInfo.getBoxID() : "";
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // Empty input restores the first maxMatch master entries, copied into a new list so
            // the published rows are not a view of mOriginDatas.
            if (prefix == null || prefix.length() == 0) {
                synchronized (mLock) {
                    List<ConnectBoxInfo> list = new ArrayList<>();
                    if (mOriginDatas.size() <= maxMatch) {
                        list.addAll(mOriginDatas);
                    } else {
                        list.addAll(mOriginDatas.subList(0, maxMatch));
                    }
                    results.values = list;
                    results.count = list.size();
                }
                return results;
            } else {
                // A box ID matches when it contains the input anywhere, ignoring case, not only at
                // its start.
                String prefixString = prefix.toString().toLowerCase();
                final List<ConnectBoxInfo> newValues = new ArrayList<>();
                synchronized (mLock) {
                    int count = mOriginDatas.size();

                    for (int i = 0; i < count; i++) {
                        final ConnectBoxInfo value = mOriginDatas.get(i);
                        final String valueText = value.getBoxID().toLowerCase();
                        int index = valueText.indexOf(prefixString);
                        if (index >= 0) {
                            newValues.add(mOriginDatas.get(i));
                        }
                        // Stops once maxMatch matches are collected; with maxMatch 3 the loop
                        // breaks right after the third match. A value of zero or below never
                        // breaks.
                        if (maxMatch > 0 && newValues.size() > maxMatch - 1) {
                            break;
                        }
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
                return results;
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            CLogCatAdapter.i("tangphone", "mItems.size=" + (mItems != null ? mItems.size() : 0));
            // Saves the constraint for getView's highlight before the rows change. An empty result
            // invalidates the list instead of only notifying a change.
            inputStr = constraint.toString();
            mItems = (List<ConnectBoxInfo>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    public interface OnItemClickListener {
        public void onItemClicked(ConnectBoxInfo cBoxInfo);
    }
}
