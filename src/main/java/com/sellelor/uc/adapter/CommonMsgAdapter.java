package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.biz.msgmgr.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 通知类消息列表（会议、系统、组织、日程共享）：每条由 MsgHolder 按消息类型生成的行显示，
 * 同一天内只在第一条上显示时间。
 */
public class CommonMsgAdapter extends ArrayAdapter<Message> {
    private static final String TAG = CommonMsgAdapter.class.getSimpleName();

    private final Context context;
    private final LayoutInflater inflater;
    private final List<Message> dataList = new ArrayList<Message>();
    /** MsgHolder 以行布局区分视图类型；这里按布局出现的先后编号，上限大于通知行布局数 */
    private static final int MAX_VIEW_TYPE = 8;
    private static final List<Integer> VIEW_TYPE_LAYOUTS = new ArrayList<Integer>();

    public CommonMsgAdapter(Context context) {
        super(context, 0);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Message getItem(int position) {
        return position >= 0 && position < dataList.size() ? dataList.get(position) : null;
    }

    @Override
    public int getPosition(Message item) {
        return dataList.indexOf(item);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return MAX_VIEW_TYPE;
    }

    @Override
    public int getItemViewType(int position) {
        int layout = MsgHolder.getCommonMsgViewType(getItem(position), false);
        synchronized (VIEW_TYPE_LAYOUTS) {
            int index = VIEW_TYPE_LAYOUTS.indexOf(layout);
            if (index < 0) {
                VIEW_TYPE_LAYOUTS.add(layout);
                index = VIEW_TYPE_LAYOUTS.size() - 1;
            }
            return index < MAX_VIEW_TYPE ? index : IGNORE_ITEM_VIEW_TYPE;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Message msg = getItem(position);
        Integer viewType = getItemViewType(position);
        MsgHolder.ViewHolder holder;
        View itemView = convertView;
        if (itemView == null || !viewType.equals(itemView.getTag(R.id.msg_view_type))) {
            holder = MsgHolder.createViewHolder(msg);
            if (holder == null) {
                LogUtil.w(TAG, "getView->no view holder for msg: %s", msg);
                return new View(context);
            }
            itemView = holder.createItemView(inflater, msg);
            itemView.setTag(R.id.msg_view_type, viewType);
        } else {
            holder = (MsgHolder.ViewHolder) itemView.getTag();
        }
        holder.setItemValue(context, msg);
        if (holder.msgTimeTV != null) {
            Message pre = getItem(position - 1);
            holder.msgTimeTV.setText(DateUtil.formatChatMsgTime(context, msg.timestamp));
            holder.msgTimeTV.setVisibility(pre != null && DateUtil.isSameDayOfMillis(pre.timestamp, msg.timestamp)
                    ? View.GONE : View.VISIBLE);
        }
        return itemView;
    }

    /** 新消息：已有同一消息（本地 key 相同）时替换，否则追加 */
    @Override
    public void add(Message message) {
        if (message == null) {
            return;
        }
        int index = dataList.indexOf(message);
        if (index >= 0) {
            dataList.set(index, message);
        } else {
            dataList.add(message);
        }
        notifyDataSetChanged();
    }

    @Override
    public void addAll(Collection<? extends Message> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        dataList.removeAll(messages);
        dataList.addAll(messages);
        Collections.sort(dataList);
        notifyDataSetChanged();
    }

    /** 更早的消息插到 index 处 */
    public void insert(Collection<Message> messages, int index) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        dataList.removeAll(messages);
        List<Message> sorted = new ArrayList<Message>(messages);
        Collections.sort(sorted);
        dataList.addAll(Math.max(0, Math.min(index, dataList.size())), sorted);
        notifyDataSetChanged();
    }

    @Override
    public void remove(Message message) {
        dataList.remove(message);
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public Message getFirstMessage() {
        return dataList.isEmpty() ? null : dataList.get(0);
    }
}
