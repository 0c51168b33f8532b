package com.cydelix.tangmeeting.chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelix.db.bean.BeanChatMessage;
import com.cydelix.tangmeeting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of a chat, oldest first: the user's own on the right, the others' on the left
 * with the sender's name.
 */
public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.MessageHolder> {
    private static final int TYPE_OTHER = 0;
    private static final int TYPE_MINE = 1;
    private final Context context;
    private final List<BeanChatMessage> messages = new ArrayList<>();

    static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView time;
        final TextView content;

        MessageHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.gnet_chat_item_name);
            time = (TextView) itemView.findViewById(R.id.gnet_chat_item_time);
            content = (TextView) itemView.findViewById(R.id.gnet_chat_item_content);
        }
    }

    public ChatListAdapter(Context context) {
        this.context = context;
    }

    public void initData(List<BeanChatMessage> list) {
        messages.clear();
        if (list != null) {
            messages.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Older messages, put before the ones shown. */
    public void loadMore(List<BeanChatMessage> list) {
        if (list != null) {
            messages.addAll(0, list);
        }
        notifyDataSetChanged();
    }

    public void appendData(List<BeanChatMessage> list) {
        if (list != null) {
            messages.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void appendData(BeanChatMessage message) {
        messages.add(message);
        notifyItemInserted(messages.size() - 1);
    }

    public Object getItemAtPosition(int position) {
        return position >= 0 && position < messages.size() ? messages.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        return messages.get(position).isMine() ? TYPE_MINE : TYPE_OTHER;
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_MINE ? R.layout.gnet_chat_item_right : R.layout.gnet_chat_item_left;
        return new MessageHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        BeanChatMessage message = messages.get(position);
        holder.name.setText(message.isMine() ? "" : message.getFromUserName());
        holder.name.setVisibility(message.isMine() ? View.GONE : View.VISIBLE);
        holder.time.setText(message.getMsgTime());
        holder.content.setText(StringEscapeUtil.unescapeHtml(message.getContent()));
    }
}
