package com.sellelor.uc.adapter;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.activity.chat.MsgEventListener;
import com.sellelor.uc.activity.msgmgr.MessageViewCache;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.biz.msgmgr.AtMessage;
import com.sellelor.uc.biz.msgmgr.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 聊天消息列表：按时间排序的消息，每条由 MsgHolder 按消息类型生成的行显示；同一天内只在第一条上
 * 显示时间。多选转发时进入选择模式，行前显示复选框。
 */
public class ChatRoomAdapter extends ArrayAdapter<Message> implements MessageViewCache {
    private static final String TAG = ChatRoomAdapter.class.getSimpleName();

    private final Context context;
    private final LayoutInflater inflater;
    private final int unreadFlag; // 已读未读的显示方式，由会话类型决定
    private List<Message> dataList = new ArrayList<Message>();
    private final LongSparseArray<MsgHolder.ChatViewHolder> msgViewMap = new LongSparseArray<MsgHolder.ChatViewHolder>();
    private MsgEventListener listener;
    private String searchKeyWord;
    private List<AtMessage> atList;
    private boolean chooseMode;
    private final List<Message> choosedList = new ArrayList<Message>();

    /**
     * @param chatSession 当前会话；为 null 时（历史、合并消息）不显示已读未读
     */
    public ChatRoomAdapter(Context context, ChatSession chatSession) {
        super(context, 0);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        if (chatSession == null) {
            unreadFlag = MsgHolder.ChatViewHolder.UNREAD_FLAG_NONE;
        } else if (chatSession.isSingleChat()) {
            unreadFlag = MsgHolder.ChatViewHolder.UNREAD_FLAG_SINGLE;
        } else if (chatSession.isGroupChat() || chatSession.isCloudChat()) {
            unreadFlag = MsgHolder.ChatViewHolder.UNREAD_FLAG_GROUP;
        } else {
            unreadFlag = MsgHolder.ChatViewHolder.UNREAD_FLAG_NONE;
        }
    }

    private int getUserId() {
        return MyApplication.getInstance().getAppUserId();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Message getItem(int position) {
        if (position >= 0 && position < dataList.size()) {
            return dataList.get(position);
        }
        return null;
    }

    @Override
    public int getPosition(Message message) {
        return dataList.indexOf(message);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * MsgHolder 以行布局区分消息视图；列表的视图类型是 0 起的序号，这里按布局出现的先后编号。
     * 上限 64 大于 MsgHolder 的聊天行布局数。
     */
    private static final int MAX_VIEW_TYPE = 64;
    private static final List<Integer> VIEW_TYPE_LAYOUTS = new ArrayList<Integer>();

    @Override
    public int getViewTypeCount() {
        return MAX_VIEW_TYPE;
    }

    @Override
    public int getItemViewType(int position) {
        Message msg = getItem(position);
        int layout = MsgHolder.getChatMsgViewType(msg, msg.from.userID == getUserId());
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
        boolean isSelf = msg.from.userID == getUserId();
        int viewType = getItemViewType(position);
        MsgHolder.ChatViewHolder holder;
        View itemView = convertView;
        if (itemView == null || !Integer.valueOf(viewType).equals(itemView.getTag(R.id.msg_view_type))) {
            holder = MsgHolder.createChatViewHolder(msg);
            if (holder == null) {
                LogUtil.e(TAG, "getView->no view holder for msg: %s", msg);
                return new View(context);
            }
            itemView = holder.createItemView(inflater, msg, isSelf);
            itemView.setTag(R.id.msg_view_type, Integer.valueOf(viewType));
        } else {
            holder = (MsgHolder.ChatViewHolder) itemView.getTag();
        }
        msg.keyWord = searchKeyWord;
        holder.setShowUnreadFlag(unreadFlag);
        holder.setItemListener(msg, listener);
        int chooseState = !chooseMode ? MsgHolder.ChatViewHolder.CHOOSE_NONE
                : (choosedList.contains(msg) ? MsgHolder.ChatViewHolder.CHOOSE_SELECTED
                : MsgHolder.ChatViewHolder.CHOOSE_UNSELECTED);
        holder.setItemValue(context, msg, isSelf, chooseState);
        if (holder.msgTimeTV != null) {
            Message pre = getItem(position - 1);
            holder.msgTimeTV.setVisibility(pre != null && DateUtil.isSameDayOfMillis(pre.timestamp, msg.timestamp)
                    ? View.GONE : View.VISIBLE);
        }
        int staleIndex;
        while ((staleIndex = msgViewMap.indexOfValue(holder)) >= 0) {
            msgViewMap.removeAt(staleIndex);
        }
        msgViewMap.put(msg.getLocalKey(), holder);
        return itemView;
    }

    public void setMessageClickListener(MsgEventListener listener) {
        this.listener = listener;
    }

    /** 历史消息搜索：关键字在消息内容中高亮 */
    public void setSearchKeyWord(String keyWord) {
        this.searchKeyWord = keyWord;
    }

    /** 当前会话中 @我 的消息 */
    public void setAtList(List<AtMessage> atList) {
        this.atList = atList;
    }

    public List<Message> getDataSet() {
        return dataList;
    }

    public void setDataSet(List<Message> list) {
        dataList = list != null ? list : new ArrayList<Message>();
        Collections.sort(dataList);
        notifyDataSetChanged();
    }

    /** 新消息或状态更新：已有同一消息（本地 key 或 seq 相同）时替换，否则追加 */
    @Override
    public void add(Message message) {
        if (message == null) {
            return;
        }
        int index = dataList.indexOf(message);
        if (index < 0) {
            Message old = getMsgBySeq(message.seq);
            if (old == null) {
                old = getMessageByLocalKey(message.getLocalKey());
            }
            index = dataList.indexOf(old);
        }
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
        removeDuplicate(messages);
        dataList.addAll(messages);
        Collections.sort(dataList);
        notifyDataSetChanged();
    }

    /** 在 index 处插入（加载更早的消息时插到头部） */
    public void insert(Collection<Message> messages, int index) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        removeDuplicate(messages);
        List<Message> sorted = new ArrayList<Message>(messages);
        Collections.sort(sorted);
        dataList.addAll(Math.max(0, Math.min(index, dataList.size())), sorted);
        notifyDataSetChanged();
    }

    private void removeDuplicate(Collection<? extends Message> messages) {
        for (Message message : messages) {
            Message old = getMsgBySeq(message.seq);
            if (old == null) {
                old = getMessageByLocalKey(message.getLocalKey());
            }
            if (old != null) {
                dataList.remove(old);
            }
        }
    }

    @Override
    public void remove(Message message) {
        dataList.remove(message);
        choosedList.remove(message);
        removeMsgViewMap(message);
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        dataList.clear();
        choosedList.clear();
        msgViewMap.clear();
        notifyDataSetChanged();
    }

    public void removeMsgViewMap(Message message) {
        msgViewMap.remove(message.getLocalKey());
    }

    @Override
    public boolean contains(Message message) {
        return dataList.contains(message);
    }

    @Override
    public MsgHolder.ChatViewHolder getViewHolder(long localKey) {
        return msgViewMap.get(localKey);
    }

    /** 自己发出的、编号为 msgId 的消息 */
    @Override
    public Message getMsg(int msgId, int userId) {
        for (Message message : dataList) {
            if (message.id == msgId && message.from.userID == userId) {
                return message;
            }
        }
        return null;
    }

    public Message getMsgBySeq(long seq) {
        if (seq == 0) {
            return null;
        }
        for (Message message : dataList) {
            if (message.seq == seq) {
                return message;
            }
        }
        return null;
    }

    private Message getMessageByLocalKey(long localKey) {
        for (Message message : dataList) {
            if (message.getLocalKey() == localKey) {
                return message;
            }
        }
        return null;
    }

    @Override
    public Message getFirstMessage() {
        return dataList.isEmpty() ? null : dataList.get(0);
    }

    @Override
    public Message getLastMessage() {
        return dataList.isEmpty() ? null : dataList.get(dataList.size() - 1);
    }

    /** 已读回执：更新列表中同一 seq 的消息的未读人数并刷新该行 */
    public void updateMsgUnreadCount(Message message) {
        if (message == null) {
            return;
        }
        Message msg = getMsgBySeq(message.seq);
        if (msg == null) {
            return;
        }
        msg.unReadCount = message.unReadCount;
        MsgHolder.ChatViewHolder holder = getViewHolder(msg.getLocalKey());
        if (holder != null) {
            holder.showUnreadCount(context, msg);
        }
    }

    /** 进入或退出多选模式；退出时清空已选 */
    public void showChooseMode(boolean show) {
        chooseMode = show;
        if (!show) {
            choosedList.clear();
        }
        notifyDataSetChanged();
    }

    public void setChoosed(Message msg) {
        if (!choosedList.contains(msg)) {
            choosedList.add(msg);
        }
        notifyDataSetChanged();
    }

    public void removeChoosed(Message msg) {
        choosedList.remove(msg);
        notifyDataSetChanged();
    }

    public boolean isChoosed(Message msg) {
        return choosedList.contains(msg);
    }

    public boolean hasChoosed() {
        return !choosedList.isEmpty();
    }

    /** 已选消息，按时间先后 */
    public List<Message> getChoosed() {
        List<Message> list = new ArrayList<Message>(choosedList);
        Collections.sort(list);
        return list;
    }
}
