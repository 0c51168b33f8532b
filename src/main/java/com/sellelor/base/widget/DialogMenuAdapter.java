/*
 * Builds the rows of a dialog menu whose items are string resource ids, with optional extra text
 * for each row. A cancel row can be added at the end. The constructor may append the cancel id,
 * and getView uses getItemViewType to choose a normal or cancel layout for each row. Every row's
 * RadioButton shares one click listener and carries its menu id as its tag. Clicking cancel
 * dismisses the dialog, and any other click forwards the dialog and the id to OnMenuClickListener.
 */
package com.sellelor.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.sellelor.base.R;
import com.sellelor.base.util.TxtUtil;

import java.util.List;

public class DialogMenuAdapter extends BaseAdapter {
    public interface OnMenuClickListener {
        public void onClick(Dialog dialog, int menuId);
    }

    private Dialog dialog;
    private List<Integer> menuIdList;
    private List<String> menuContentList;
    private OnMenuClickListener listener;
    private Context context;
    private boolean isCancelMenuVisible = true;

    public DialogMenuAdapter(Dialog dialog, List<Integer> menuIdList,
            List<String> menuContentList, OnMenuClickListener listener,
            boolean isCancelMenuVisible) {
        this.dialog = dialog;
        this.menuIdList = menuIdList;
        this.listener = listener;
        this.menuContentList = menuContentList;
        this.isCancelMenuVisible = isCancelMenuVisible;
        // The cancel id is added to the caller's own list, so that list must be mutable and its
        // last entry becomes the cancel row.
        if (isCancelMenuVisible) {
            this.menuIdList.add(R.string.base_menu_dialog_cancel_title);
        }
        if (dialog != null) {
            // This context inflates the rows and resolves the string ids in setItemContent.
            this.context = dialog.getContext();
        }
    }

    @Override
    public int getCount() {
        if (TxtUtil.isEmpty(menuIdList) == false) {
            return menuIdList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (TxtUtil.isEmpty(menuIdList) == false) {
            return menuIdList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Menu ids are string resource ids, so each row's id is its string resource.
        return menuIdList.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // These are the two types returned by getItemViewType: 0 for ordinary rows and 1 for the
        // cancel row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The cancel row uses its own layout, so it is recycled only as a cancel row.
        return menuIdList.get(position) == R.string.base_menu_dialog_cancel_title ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Recycling is separated by view type, so a non-null convertView already has the layout
        // that createItemView would choose for this position.
        if (convertView == null) {
            view = createItemView(position);
        } else {
            view = convertView;
        }
        ChatMagMenuHolder holder = (ChatMagMenuHolder) view.getTag();
        setItemContent(holder, position);

        return view;
    }

    private void setItemContent(ChatMagMenuHolder holder, int position) {
        String content = "";
        // The row text is the string for the id followed by the content entry at the same index.
        // For example, ids [A, cancel] with the content list ["x"] give row 0 the text of A plus
        // "x", and the cancel row only its title.
        if (menuContentList != null && position < menuContentList.size()) {
            content = context.getString(menuIdList.get(position));
            content += menuContentList.get(position);
        } else {
            content = context.getString(menuIdList.get(position));
        }

        if (holder.radioButton != null) {
            // The button is re-tagged on every bind, so after recycling the click handler reports
            // the id of the row now shown.
            holder.radioButton.setTag(menuIdList.get(position));
            holder.radioButton.setText(content);
        }
    }

    private View createItemView(int position) {
        View view = null;
        ChatMagMenuHolder holder = new ChatMagMenuHolder();

        int menuId = menuIdList.get(position);
        if (menuId == R.string.base_menu_dialog_cancel_title) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.base_menu_dialog_cancle_item, null);
        } else {
            view = LayoutInflater.from(context).inflate(
                    R.layout.base_menu_dialog_item, null);
        }
        holder.radioButton = (RadioButton) view
                .findViewById(R.id.base_menu_item_btn);
        if (holder.radioButton != null) {
            holder.radioButton.setTag(menuId);
            // One listener serves all rows. It tells rows apart only by the button's tag.
            holder.radioButton.setOnClickListener(menuListener);
        }
        view.setTag(holder);

        return view;
    }

    final class ChatMagMenuHolder {
        RadioButton radioButton;
    }

    private View.OnClickListener menuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer menuId = (Integer) v.getTag();
            // The Integer tag is unboxed for the comparison. Any other id goes to the listener,
            // and the dialog stays open unless the listener dismisses it.
            if (menuId == R.string.base_menu_dialog_cancel_title) {
                dialog.dismiss();
            } else {
                if (listener != null) {
                    listener.onClick(dialog, menuId);
                }
            }
        }
    };

    public void setCancelMenuVisible(boolean isCancelMenuVisible) {
        this.isCancelMenuVisible = isCancelMenuVisible;
    }

    public void setMenuIdList(List<Integer> menuIdList) {
        this.menuIdList = menuIdList;
    }
}
