/*
 * Grid adapter that shows one cell per entry of a display-value array and tracks which cell
 * positions are selected. getView inflates cells through createItemView and keeps their widgets in
 * a DateGridHolder stored as the view tag. A selected position gets a visible orange circle and
 * white text; any other position gets a hidden image and dark blue text. refreshPosition changes
 * the selectedPosition list in single- or multi-select mode and redraws, and callers read the list
 * back, sorted, through getSelectedPosition.
 */
package com.sellelor.uc.activity.conf;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GridDayOfMonthAdapter extends BaseAdapter {

    private String TAG = GridDayOfMonthAdapter.class.getSimpleName();
    private Context context;
    /**
     * Holds adapter positions, not values. It is the same list object that setSelectedPosition
     * replaces and getSelectedPosition returns.
     */
    private List<Integer> selectedPosition = null;//被选中的position
    private boolean multiSelect = false;//单选或多选
    private Object[] displayValue;//展示的值
    private OnDateItemClickListener onDateItemClickListener;

    /**
     * 构造方法，外部调用
     *
     * @param displayValue          数据
     * @param multiSelect           是否多选[true:多选,false:单选]
     */
    public GridDayOfMonthAdapter(Context context, Object[] displayValue,
                                 boolean multiSelect, OnDateItemClickListener onDateItemClickListener) {
        super();
        this.context = context;
        this.displayValue = displayValue;
        this.multiSelect = multiSelect;
        this.onDateItemClickListener = onDateItemClickListener;
        this.selectedPosition = new ArrayList<Integer>();
    }

    @Override
    public int getCount() {
        // displayValue must not be null here, because length is read without a check.
        return displayValue.length;
    }

    @Override
    public Object getItem(int position) {
        return displayValue[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.i(TAG,"getView ");
        if (convertView == null) {
            Log.i(TAG,"getView null");
            convertView = createItemView(parent, position);
        }

        // Recycled views already carry their holder in the tag, so each inflated cell looks up its
        // widgets only once.
        final DateGridHolder holder = (DateGridHolder) convertView.getTag();

        // Text is set only while position is inside the array; with 31 values, position 30 is the
        // last one filled.
        if (displayValue != null && displayValue.length >= position + 1) {
            String enumStrValue = String.valueOf(displayValue[position]);
            Log.i(TAG,"getView null");
            holder.textView.setText(enumStrValue);
        }

        // Both branches set the image state and the text color because a recycled cell may still
        // carry the previous position's style.
        if (selectedPosition.contains(position)) {
            holder.imageView.setImageResource(R.drawable.cirle_orange_bg);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.textView.setTextColor(context.getResources().getColor(R.color.base_bg_white));
        } else {
            holder.imageView.setVisibility(View.INVISIBLE);
            holder.textView.setTextColor(context.getResources().getColor(R.color.base_bg_dark_blue));
        }

        return convertView;
    }

    /**
     * 生成视图
     */
    private View createItemView(ViewGroup parent, int position) {
        //初始化控件
        final DateGridHolder holder = new DateGridHolder();
        View view = LayoutInflater.from(context).inflate(R.layout.select_date_item, parent, false);
        holder.imageView = (ImageView) view.findViewById(R.id.click_bg_image_view);
        holder.textView = (TextView) view.findViewById(R.id.display_value_text_view);
        holder.layout = (RelativeLayout) view.findViewById(R.id.select_date_item_ly);

        //设置tag
        view.setTag(holder);

        return view;
    }

    /**
     * 刷新被选中的position
     */
    public void refreshPosition(int position) {
        // In multi-select mode a tap toggles the position, but the last remaining selection is
        // kept. With [3], tapping 3 leaves [3]; with [3, 7], tapping 3 leaves [7]; tapping 9 gives
        // [3, 7, 9].
        if (multiSelect) {
            // valueIndex is an int, so the remove call below deletes by list index rather than by
            // value.
            int valueIndex = selectedPosition.indexOf(position);
            if (valueIndex >= 0) {
                if (selectedPosition.size() > 1) {
                    selectedPosition.remove(valueIndex);
                    notifyDataSetChanged();//刷新UI
                }
            } else {
                selectedPosition.add(position);
                notifyDataSetChanged();//刷新UI
            }

        } else {
            // In single-select mode, tapping the position that is already selected does nothing;
            // any other position replaces the whole selection.
            if (!selectedPosition.contains(position)) {
                selectedPosition.clear();
                selectedPosition.add(position);
                notifyDataSetChanged();//刷新UI
            }
        }
    }

    public boolean isSelected(int position) {
        if (selectedPosition.contains(position)) {
            return true;
        }
        return false;
    }

    /**
     * 设置被选中的position
     */
    public void setSelectedPosition(List<Integer> selectedPosition) {
        // The given list is kept and later changed by refreshPosition. It must not be null,
        // because getView and refreshPosition call contains on it.
        this.selectedPosition = selectedPosition;
        //刷新UI
        notifyDataSetChanged();
    }

    /**
     * 获取被选中的position
     */
    public List<Integer> getSelectedPosition() {
        // The sort happens in place, so the adapter's own list is reordered too; [12, 3] becomes
        // [3, 12].
        Collections.sort(selectedPosition);
        return this.selectedPosition;
    }

    class DateGridHolder {
        ImageView imageView;
        TextView textView;
        RelativeLayout layout;
    }

    /**
     * 内部接口
     */
    public interface OnDateItemClickListener {
        void onDateItemClick(List<Integer> selectedPosition);
    }

}
