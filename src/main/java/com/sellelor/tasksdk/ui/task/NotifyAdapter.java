/*
 * Lists task notifications newest first. Every change to `list` ends in the overridden
 * `notifyDataSetChanged`, which sorts by `createTime` descending before refreshing the widget. The
 * add paths skip null and entries already present by `equals`, and uid lookups scan the list
 * linearly. `getView` recycles rows through a `ViewHolder` and renders comment notifications with
 * the member's name and avatar, and other types with a fixed icon and no name.
 */
package com.sellelor.tasksdk.ui.task;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.widget.CircleImageView;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.entity.Notify;
import com.sellelor.tasksdk.util.AvatarUtil;
import com.sellelor.tasksdk.util.NotifyUtil;
import com.sellelor.tasksdk.util.UserUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Description: 任务通知列表adapter
 */

public class NotifyAdapter extends BaseAdapter {
    private static final String TAG = NotifyAdapter.class.getSimpleName();
    private Context context;
    /**
     * Owned by the adapter, but handed out live by `getDataSet`.
     */
    private List<Notify> list;

    public NotifyAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Notify getItem(int position) {
        // Out-of-range positions give null here. `getView` reads the list directly instead.
        if (position < 0 || (position >= getCount())) {
            return null;
        }

        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, which changes whenever a re-sort moves a row.
        return position;
    }
    @Override
    public void notifyDataSetChanged() {
        // Larger `createTime` comes first, e.g. 200 before 100. Equal times keep their relative
        // order, because `Collections.sort` is stable.
        Collections.sort(list, new Comparator<Notify>() {
            @Override
            public int compare(Notify lhs, Notify rhs) {
                if (lhs.createTime > rhs.createTime) {
                    return -1;
                } else if (lhs.createTime < rhs.createTime) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        super.notifyDataSetChanged();
    }

    public void add(Notify notify) {
        if (notify == null) {
            return;
        }

        // Duplicates are judged by `Notify.equals`.
        if(list.contains(notify)) {
            return;
        }

        list.add(notify);
        notifyDataSetChanged();
    }

    public void remove(Notify notify) {
        if (notify == null) {
            return;
        }

        if(list.contains(notify)) {
            list.remove(notify);
        }
        // Refreshes even when nothing was removed.
        notifyDataSetChanged();
    }

    public Notify queryByUid(String uid) {
        for(Notify notify : list) {
            // `uid` must not be null, or `equals` throws. Entries with a null uid never match.
            if(uid.equals(notify.uid)) {
                return notify;
            }
        }
        return null;
    }

    public void deleteByUid(String uid) {
        Iterator<Notify> iter = list.iterator();
        while(iter.hasNext()) {
            Notify notify = iter.next();
            if(uid.equals(notify.uid)) {
                // Only the first match is removed. The refresh happens only when something was
                // found.
                iter.remove();
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * 追加数据
     *
     * @param dataSet
     *            数据集
     */
    public void addDataSet(List<Notify> dataSet) {
        if (dataSet == null) {
            LogUtil.e(TAG, "addDataSet->Invalid dataSet null");
            return;
        }

        for(Notify notify : dataSet){
            // Each added entry is already in `list` when the next one is checked, so duplicates
            // inside `dataSet` are skipped too.
            if(!list.contains(notify)) {
                list.add(notify);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 设置数据
     *
     * @param dataSet
     *            数据集
     */
    public void setDataSet(List<Notify> dataSet) {
        if (dataSet == null) {
            LogUtil.e(TAG, "resetDataSet->Invalid dataSet null");
            // A null set leaves the current contents untouched.
            return;
        }
        list.clear();
        // Copies the elements into the adapter's own list, without duplicate checks.
        list.addAll(dataSet);
        notifyDataSetChanged();
    }

    /**
     * 获取数据
     *
     * @return 数据集
     */
    public List<Notify> getDataSet() {
        // Live reference: outside edits are not sorted or shown until the next
        // `notifyDataSetChanged`.
        return list;
    }

    /**
     * 清除数据
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated only for new rows. Recycled rows reuse the holder stored in the tag.
            convertView = View.inflate(context, R.layout.ts_task_detail_notify_list_item, null);
            holder = new ViewHolder();
            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.goldLayout = (RelativeLayout) convertView.findViewById(R.id.rl_gold);
            holder.goldTitleView = (TextView) convertView.findViewById(R.id.tv_gold_title);
            holder.goldContentView = (TextView) convertView.findViewById(R.id.tv_gold_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Unlike `getItem`, this read is not bounds-checked.
        Notify notify = list.get(position);
        CharSequence content = NotifyUtil.parseNotifyDesc(context, notify);

        // 消息描述
        holder.contentView.setText(content);

        // 消息时间
        String time = DateUtil.formatMsgTime(context, notify.createTime);
        // The tag records the user this row is now bound to. Both branches compare it with
        // `operateUserId` before changing the avatar.
        holder.avatarView.setTag(Long.valueOf(notify.operateUserId));
        // 评论消息
        if (notify.dataSubType == Constants.DATA_TYPE_COMMENT) {
            // Comment notifications show the member's name, and the time gets two leading spaces
            // to separate it from the name.
            UserUtil.setMemberName(holder.nameView, notify.operateUserId, true);
            holder.timeView.setText("  " + time);
            if (holder.avatarView.getTag().equals(notify.operateUserId)) {
                AvatarUtil.setMemberAvatar(holder.avatarView, notify.operateUserId);
            }
        } else {
            // Other types clear the name, so a recycled row does not keep a previous commenter's
            // name.
            holder.nameView.setText("");
            holder.timeView.setText(time);
            // 系统通知
            if (holder.avatarView.getTag().equals(notify.operateUserId)) {
                holder.avatarView.setImageResource(R.mipmap.ts_task_detail_notify_icon);
            }
        }
        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    public static class ViewHolder {
        CircleImageView avatarView;
        TextView nameView;
        TextView timeView;
        TextView contentView;
        RelativeLayout goldLayout;
        TextView goldTitleView;
        TextView goldContentView;
    }
}
