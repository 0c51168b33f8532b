/*
 * List adapter that shows one string per row in the time-history item layout. setDataSet replaces
 * the whole contents and triggers a redraw, and getView reuses recycled rows through a ViewHolder
 * stored as the row's tag.
 */
package com.sellelor.tasksdk.ui.time;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {

  private Context context;
  /**
   * Owned by the adapter; callers' lists are copied in, never kept.
   */
  private List<String> list;
  private static final String TAG = "HistoryAdapter";

  public HistoryAdapter(Context context) {
    this.context = context;
    list = new ArrayList<String>();
  }

  @Override public int getCount() {
    return list.size();
  }

  /**
   * An out-of-range position returns null instead of throwing.
   */
  @Override public Object getItem(int pos) {
    Object obj = null;
    if (pos >= 0 && pos < getCount()) {
      obj = list.get(pos);
    }
    return obj;
  }

  @Override public long getItemId(int pos) {
    return pos;
  }

  /**
   * Inflates only when there is no recycled view. The position must be in range, because list.get
   * is called directly.
   */
  @Override public View getView(int pos, View convertView, ViewGroup parent) {
    ViewHolder viewHolder = null;
    if (convertView == null) {
      viewHolder = new ViewHolder();
      convertView = LayoutInflater.from(context).inflate(R.layout.ts_time_history_list_item, null);
      viewHolder.timeTv = (TextView) convertView.findViewById(R.id.tv_time);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    String item = list.get(pos);
    viewHolder.timeTv.setText(item);
    return convertView;
  }

  /**
   * A null argument is logged and ignored, so the old rows stay. Otherwise the elements are
   * copied, so later changes to the caller's list do not reach the adapter.
   */
  public void setDataSet(List<String> dataSet) {
    if (dataSet == null) {
      LogUtil.i(TAG, "setDataSet->Invalid dataSet null");
      return;
    }
    list.clear();
    list.addAll(dataSet);
    notifyDataSetChanged();
  }

  public static class ViewHolder {
    TextView timeTv;   // 日期
  }
}
