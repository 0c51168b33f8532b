/*
 * Lists inbox rules. Each row shows a title built from the sending manager's user name and the
 * target folder name, plus entry and delete buttons. Button clicks look up the rule by the
 * position stored on the button and pass it to the registered OnItemClickListener. setDataSet
 * replaces all rules and notifies the list once.
 */
package com.sellelor.tasksdk.ui.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.entity.InboxRule;

import java.util.List;

public class InboxRuleListAdapter extends ArrayAdapter<InboxRule> {

    private Context context;
    private int itemResourceId;
    /**
     * Called without a null check from the row buttons, so it has to be set before any row button
     * can be clicked.
     */
    private OnItemClickListener onItemClickListener;

    public InboxRuleListAdapter(Context context, int itemResourceId) {
        super(context, itemResourceId);
        this.context = context;
        this.itemResourceId = itemResourceId;
        // With auto-notify off, clear and addAll in setDataSet do not each trigger a refresh; the
        // single notifyDataSetChanged there does.
        setNotifyOnChange(false);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Read before binding because the title check below needs it.
        InboxRule inboxRule = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemResourceId, null, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.ts_setting_inbox_rule_item_title);
            holder.entryButton = (Button) convertView.findViewById(R.id.ts_setting_inbox_rule_item_entry_button);
            // Button listeners are attached only once, when the row is inflated. They look up the
            // rule by the position tagged on the button at each bind and ignore a null rule.
            holder.entryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final InboxRule inboxRule = getItem((Integer) view.getTag());
                    if (inboxRule != null) {
                        onItemClickListener.onItemEntryClick(inboxRule);
                    }
                }
            });
            holder.deleteButton = (Button) convertView.findViewById(R.id.ts_setting_inbox_rule_item_delete_button);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final InboxRule inboxRule = getItem((Integer) view.getTag());
                    if (inboxRule != null) {
                        onItemClickListener.onItemDeleteClick(inboxRule);
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Tags are refreshed at every bind, so a recycled row's buttons report the position the
        // row now shows.
        holder.entryButton.setTag(position);
        holder.deleteButton.setTag(position);

        // The title is set only when the rule, its manager, the user name, the target folder and
        // the folder name are all non-null.
        if (inboxRule != null && inboxRule.fromManager != null && (inboxRule.fromManager.userName != null) &&
                inboxRule.targetFolder != null && inboxRule.targetFolder.folderName != null) {
            // The manager's user name and the folder name fill the two arguments of the rule-item
            // string, in that order.
            String title = context.getString(R.string.ts_setting_inbox_rule_item, inboxRule.fromManager.userName, inboxRule.targetFolder.folderName);
            holder.title.setText(title);
        }

        return convertView;
    }

    public void setDataSet(List<InboxRule> dataSet) {
        // A null list is ignored and the current rules stay; an empty list clears them.
        if (dataSet == null) {
            return;
        }
        clear();
        addAll(dataSet);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    static interface OnItemClickListener {
        void onItemEntryClick(InboxRule inboxRule);

        void onItemDeleteClick(InboxRule inboxRule);
    }

    public static class ViewHolder {
        TextView title;
        Button entryButton;
        Button deleteButton;
    }
}
