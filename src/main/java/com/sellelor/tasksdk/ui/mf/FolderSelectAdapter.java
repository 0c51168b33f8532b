/*
 * Feeds Folder rows to the selection list and marks the chosen folder with a tick. A sentinel
 * no-selection folder, named from a string resource, is kept only for comparison: any folder whose
 * uid string equals the sentinel's is shown without an avatar and is ticked when nothing is
 * selected.
 */
package com.sellelor.tasksdk.ui.mf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.entity.Folder;

import java.util.List;

public class FolderSelectAdapter extends ArrayAdapter<Folder> {

    private Context context;
    private int itemResourceId;
    private Folder selectedItem;

    // 未选择任何文件夹
    private Folder noSelectFolder;

    public FolderSelectAdapter(Context context, int resourceId) {
        super(context, resourceId);
        this.context = context;
        this.itemResourceId = resourceId;
        this.noSelectFolder = createNoSelectFolder(context);
        // Auto-notify is off, so clear, add and addAll do not redraw; setDataSet and
        // setSelectedItem call notifyDataSetChanged themselves.
        this.setNotifyOnChange(false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemResourceId, null, false);

            holder = new ViewHolder();
            // 头像
            holder.avatar = (ImageView) convertView.findViewById(R.id.ts_common_item_avatar_iv);
            // 标题
            holder.title = (TextView) convertView.findViewById(R.id.ts_common_item_title_tv);
            // 选中标记，一个勾
            holder.selectBox = (ImageView) convertView.findViewById(R.id.ts_common_item_select_box);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Folder item = getItem(position);

        holder.title.setText(item.folderName);
        holder.avatar.setVisibility(isNoSelectFolder(item) ? View.GONE : View.VISIBLE);
        int visibility = View.GONE;
        // With a selection, the tick goes on the row whose uid equals the selected uid taken as a
        // string (a null selected uid becomes "null"); with none, it goes on the sentinel row.
        if (selectedItem != null ? String.valueOf(selectedItem.uid).equals(item.uid) : isNoSelectFolder(item)) {
            visibility = View.VISIBLE;
        }
        holder.selectBox.setVisibility(visibility);

        return convertView;
    }

    public void setDataSet(List<Folder> folders) {
        // A list that TxtUtil.isEmpty reports as empty is ignored, so the current rows stay;
        // otherwise the rows are replaced and one redraw follows.
        if (TxtUtil.isEmpty(folders))
            return;
        clear();
        addAll(folders);
        notifyDataSetChanged();
    }

    public Folder getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(Folder folder) {
        // Selecting the sentinel is stored as no selection, which getView shows by ticking the
        // sentinel row.
        if (folder == null || isNoSelectFolder(folder)) {
            selectedItem = null;
        } else {
            selectedItem = folder;
        }
        notifyDataSetChanged();
    }

    private static Folder createNoSelectFolder(Context context) {
        Folder folder = new Folder();
        folder.uid = "";
        folder.folderName = context.getString(R.string.ts_folder_noselect_title);
        return folder;
    }

    private boolean isNoSelectFolder(Folder folder) {
        return String.valueOf(folder.uid).equals(noSelectFolder.uid);
    }

    public static class ViewHolder {
        // 头像
        ImageView avatar;
        // 标题
        TextView title;
        // 勾勾选择
        ImageView selectBox;
    }

}
