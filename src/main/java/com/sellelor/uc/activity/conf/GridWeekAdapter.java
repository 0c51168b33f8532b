/*
 * Grid adapter that shows one cell per display value and tracks selected positions. A selected
 * cell gets an orange rectangle as its layout background and white text, and the circle image is
 * never used. Cells are inflated once by createItemView and reused through the DateGridHolder
 * stored in their tag. The inner OnClickListener ties a click to one position. It runs
 * refreshPosition, which changes the selectedPosition list in single- or multi-select mode and
 * redraws, and then passes that same list to the OnDateItemClickListener.
 */
package com.sellelor.uc.activity.conf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.VerifyUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GridWeekAdapter extends BaseAdapter {

    private String TAG = GridWeekAdapter.class.getSimpleName();
    private Context context;
    /**
     * Holds adapter positions, not values. It is the same object that setSelectedPosition
     * replaces, getSelectedPosition returns and the click callback receives.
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
    public GridWeekAdapter(Context context, Object[] displayValue,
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
        if (convertView == null) {
            convertView = createItemView(parent, position);
        }

        // Recycled views already carry their holder, so each inflated cell looks up its widgets
        // only once.
        final DateGridHolder holder = (DateGridHolder) convertView.getTag();
        // The image is hidden in every cell; selection shows only through the layout background.
        holder.imageView.setVisibility(View.INVISIBLE);

        // Text is set only while position is inside the array; with 7 values, position 6 is the
        // last one filled.
        if (displayValue != null && displayValue.length >= position + 1) {
            String enumStrValue = String.valueOf(displayValue[position]);
            holder.textView.setText(enumStrValue);
        }

        // A cell takes the selected style only when the list passes the VerifyUtil check and
        // contains the position. Every other case resets a recycled cell to a white background and
        // dark blue text.
        if (!VerifyUtil.isNullOrEmpty(selectedPosition) && selectedPosition.contains(position)) {
            holder.layout.setBackgroundResource(R.drawable.rectangle_orange_bg);
            holder.textView.setTextColor(context.getResources().getColor(R.color.base_bg_white));
        } else {
            holder.layout.setBackgroundResource(R.color.base_bg_white);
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
        // Multi-select toggles the tapped position but keeps the last remaining one: with [2, 4],
        // tapping 2 leaves [4], and tapping 4 again leaves [4].
        if (multiSelect) {
            // valueIndex is an int, so the remove call below deletes by index, not by value.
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
            // Single-select ignores a tap on the current selection; any other tap replaces the
            // selection.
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
        // The given list is kept and later changed by refreshPosition rather than copied.
        this.selectedPosition = selectedPosition;
        //刷新UI
        notifyDataSetChanged();
    }

    /**
     * 获取被选中的position
     */
    public List<Integer> getSelectedPosition() {
        // Sorting reorders the adapter's own list in place; [5, 1] becomes [1, 5].
        Collections.sort(selectedPosition);
        return this.selectedPosition;
    }

    class DateGridHolder {
        TextView textView;
        ImageView imageView;
        RelativeLayout layout;
    }

    /**
     * 内部接口
     */
    public interface OnDateItemClickListener {
        void onDateItemClick(List<Integer> selectedPosition);
    }

    /**
     * 内部类，控件选中与反选事件监听
     */
    public class OnClickListener implements View.OnClickListener {
        /**
         * The adapter position this listener was built for; it is fixed for the listener's
         * lifetime.
         */
        private int position;

        /**
         * 构造器
         */
        public OnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The selection is updated before the callback, so the listener sees the new list. If
            // the only selected position is tapped in multi-select mode, the list stays the same
            // but the callback still runs.
            refreshPosition(position);//刷新被选中的position

            if (null != onDateItemClickListener) {
                onDateItemClickListener.onDateItemClick(selectedPosition);
            }
        }
    }

}
