/*
 * Supplies the media panel's GridView with MediaMenu cells from a list the adapter keeps itself,
 * instead of ArrayAdapter's own storage, for count, item lookup and views. Every data change is
 * sorted ascending by id before the grid is told to redraw. Cells are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.sellelor.library.im.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.util.TxtUtil;
import com.sellelor.library.im.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 底部扩展面板：适配器类，ArrayAdapter<MediaMenu>
 */
public class ChatMediaPanelAdapter extends ArrayAdapter<ChatMediaPanel.MediaMenu> {
  private List<ChatMediaPanel.MediaMenu> list;
  private Context context;

  public ChatMediaPanelAdapter(Context context) {
    // Resource id 0 is passed because getView inflates its own item layout. The empty list keeps
    // getCount at zero until setDataSet runs.
    super(context, 0);
    this.context = context;
    this.list = new ArrayList<>(0);
  }

  /**
   * @param dataList 数据集合
   */
  public void setDataSet(List<ChatMediaPanel.MediaMenu> dataList) {
    // Null or empty input throws instead of blanking the grid. The given list is kept by reference
    // and is sorted in place by notifyDataSetChanged.
    if (TxtUtil.isEmpty(dataList)) {
      throw new NullPointerException("invalid dataList null or empty");
    }
    this.list = dataList;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return list.size();
  }

  @Override
  public ChatMediaPanel.MediaMenu getItem(int position) {
    return list.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so an entry's id changes whenever a sort moves it.
    return position;
  }

  /**
   * 通知数据变化
   */
  @Override
  public void notifyDataSetChanged() {
    // Sorting here rather than in setDataSet means any refresh reorders the list: ids 5, 2, 4 show
    // as 2, 4, 5. Collections.sort is stable, so equal ids keep their relative order.
    Collections.sort(list, new Comparator<ChatMediaPanel.MediaMenu>() {
      @Override
      public int compare(ChatMediaPanel.MediaMenu lhs, ChatMediaPanel.MediaMenu rhs) {
        if (lhs.id > rhs.id) {
          return 1;
        } else if (lhs.id < rhs.id) {
          return -1;
        } else {
          return 0;
        }
      }

    });

    super.notifyDataSetChanged();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;
    // A null convertView means there is no recycled cell, so one is inflated and its two child
    // views are cached in the tag; later reuse then skips findViewById.
    if (convertView == null) {
      convertView = View.inflate(context, R.layout.im_chat_media_panel_item, null);
      viewHolder = new ViewHolder();
      viewHolder.iv_chat_panel = convertView.findViewById(R.id.chat_panel_item_iv);
      viewHolder.tv_chat_panel = convertView.findViewById(R.id.chat_panel_item_tv);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    ChatMediaPanel.MediaMenu menu = list.get(position);
    viewHolder.iv_chat_panel.setImageResource(menu.imgId);
    viewHolder.tv_chat_panel.setText(menu.txtId);
    return convertView;
  }

  public static class ViewHolder {
    public ImageView iv_chat_panel;
    public TextView tv_chat_panel;
  }

}
