/*
 * Supplies menu rows for a dialog from a list of string resource ids, a list of texts, or both. A
 * non-empty id list drives the count, items, ids and click values, with any text at the same
 * position appended to the label; otherwise the text list and positions are used. The cancel row,
 * found by its resource id or by matching its localized text, gets its own layout through view
 * type 1. Clicks pass the dialog and either the resource id or the position to
 * OnMenuClickListener.
 */
package com.sellelor.uc.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.OnMenuClickListener;
import com.sellelor.uc.base.util.VerifyUtil;

import java.util.List;

public class ChatMsgMenuAdapter extends BaseAdapter {

    /**
     * Taken from the dialog; stays null when no dialog is given.
     */
    private Context context;
    private List<Integer> menuIdList;
    private List<String> menuContentList;
    private OnMenuClickListener listener;
    private Dialog dialog;

    public ChatMsgMenuAdapter(Dialog dialog, List<Integer> menuIdList, List<String> menuContentList, OnMenuClickListener listener) {
        this.dialog = dialog;
        this.menuIdList = menuIdList;
        this.listener = listener;
        this.menuContentList = menuContentList;
        if(null != dialog){
            context = dialog.getContext();
        }
    }

    @Override
    public int getCount() {
        // The id list takes precedence; with 3 ids and 5 texts the count is 3.
        if (!VerifyUtil.isNullOrEmpty(menuIdList)) {
            return menuIdList.size();
        }
        else if (!VerifyUtil.isNullOrEmpty(menuContentList)) {
            return menuContentList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (!VerifyUtil.isNullOrEmpty(menuIdList)) {
            return menuIdList.get(position);
        }
        else if (!VerifyUtil.isNullOrEmpty(menuContentList)) {
            return menuContentList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // With a non-empty id list, as in getCount, the id is the resource id; otherwise it is the
        // position.
        if (!VerifyUtil.isNullOrEmpty(menuIdList)) {
            return menuIdList.get(position);
        }
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The cancel row uses its own layout, so it is recycled only as a cancel row.
        if (VerifyUtil.isNullOrEmpty(menuIdList) && null != getItem(position) && getItem(position).equals(MyApplication.getInstance().getString(R.string.msg_cancel_menu_title))) {
            return 1;
        }
        return getItemId(position) == R.string.msg_cancel_menu_title ? 1 : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChatMagMenuHolder holder;
        if (null == convertView) {
            // The layout follows the row's view type; the click target is set again on every bind.
            convertView = createItemView(position);
        }
        // The holder was stored as the tag by createItemView.
        holder = (ChatMagMenuHolder) convertView.getTag();

        setItemcontent(holder, position);

        return convertView;
    }

    private void setItemcontent(ChatMagMenuHolder holder, int position) {
        String content = "";
        // Labels are the id text plus the text at the same position when both exist, the text
        // alone when there are no ids, or the id text alone when the text list is null or shorter.
        // For ids [A, B] and texts ["x"], row 0 reads A followed by x and row 1 reads B.
        if (null != menuContentList && position < menuContentList.size()) {
            if (!VerifyUtil.isNullOrEmpty(menuIdList)) {
                content = context.getString(menuIdList.get(position)) + menuContentList.get(position);
            } else {
                content = menuContentList.get(position);
            }
        } else {
            content = context.getString(menuIdList.get(position));
        }
        if (holder.menuButton != null) {
            holder.menuButton.setText(content);
            if (!VerifyUtil.isNullOrEmpty(menuIdList)) {
                // A new listener is set on each bind; its value is the resource id when ids exist,
                // otherwise the position.
                holder.menuButton.setOnClickListener(new OnMenuClick(menuIdList.get(position), listener, dialog));
            } else {
                holder.menuButton.setOnClickListener(new OnMenuClick(position, listener, dialog));
            }
        }
    }

    /**
     * Repeats the cancel check of getItemViewType, so the inflated layout matches the view type it
     * is recycled under.
     */
    private View createItemView(int position) {
        ChatMagMenuHolder holder = new ChatMagMenuHolder();
        View v;
        if (VerifyUtil.isNullOrEmpty(menuIdList) && null != getItem(position) && getItem(position).equals(MyApplication.getInstance().getString(R.string.msg_cancel_menu_title))) {
            v = LayoutInflater.from(context).inflate(R.layout.chat_msg_menu_cancle_item, null);
        } else if (getItemId(position) == R.string.msg_cancel_menu_title) {
            v = LayoutInflater.from(context).inflate(R.layout.chat_msg_menu_cancle_item, null);
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.chat_msg_menu_item, null);
        }
        holder.menuButton = (RadioButton) v.findViewById(R.id.menu_item_btn);

        v.setTag(holder);
        return v;
    }

    final class ChatMagMenuHolder {
        RadioButton menuButton;
    }

    /**
     * Forwards the stored dialog and value to the listener; with a null listener the click does
     * nothing.
     */
    class OnMenuClick implements View.OnClickListener {
        private OnMenuClickListener listener;
        private int which;
        private Dialog dialog;

        public OnMenuClick(int which, OnMenuClickListener listener, Dialog dialog) {
            this.which = which;
            this.listener = listener;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            if (null != listener) {
                listener.onClick(this.dialog, this.which);
            }
        }
    }
}
