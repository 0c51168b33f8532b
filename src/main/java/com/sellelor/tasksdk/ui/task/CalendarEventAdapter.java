/*
 * Backs a list widget of calendar events with its own `dataList` rather than `ArrayAdapter`'s
 * internal storage. Every mutator edits that list and calls `notifyDataSetChanged`, and
 * `getCount`, `getItem` and `getPosition` read the same list, so the widget sees only it.
 * `getView` inflates the item layout once per new row, caches the child views in an `EventHolder`
 * tag, and `setItemValue` fills in the time range, the date or recurrence text, the icon and the
 * title. The context must be an `Activity`, because the constructor casts it to measure the screen
 * width.
 */
package com.sellelor.tasksdk.ui.task;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.DimenUtil;
import com.sellelor.base.util.ViewUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.entity.EventBean;
import com.sellelor.tasksdk.util.RecurrentUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Description: 日程列表adapter
 */

public class CalendarEventAdapter extends ArrayAdapter<EventBean> {
    private final String TAG = CalendarEventAdapter.class.getSimpleName();
    //日期元素最大宽度，即屏幕宽度减去200dp;
    private int dateViewMaxLength;
    private int itemResourceId;
    private List<EventBean> dataList;
    private Context context;

    public CalendarEventAdapter(Context context, int itemResourceId) {
        // The resource passed to super is 0 because `getView` here inflates `itemResourceId`
        // itself.
        super(context, 0);
        this.itemResourceId = itemResourceId;
        this.context = context;
        this.dataList = new ArrayList<EventBean>(0);
        this.dateViewMaxLength = calculateDateMaxLength();
    }

    /**
     * <计算日期元素的最大宽度>
     */
    private int calculateDateMaxLength() {
        // The cast throws `ClassCastException` if the context is not an `Activity`. For example,
        // if `dip2px` gives 600 px for 200 dp on a 1080 px wide screen, the limit is 480 px.
        return DeviceUtil.getScreenWidth((Activity) context) - DimenUtil.dip2px(context, 200);
    }

    public List<EventBean> getDataList() {
        // Returns the live list, not a copy, so a caller's edits skip `notifyDataSetChanged`.
        return dataList;
    }

    @Override
    public void add(EventBean object) {
        if (object == null) {
            LogUtil.w(TAG, "invalid params of object null");
            return;
        }
        // `indexOf` matches by `EventBean.equals`. An equal entry is replaced in place; otherwise
        // the new one goes to the front, and the sort below then moves it to its ordered slot.
        int position = getPosition(object);
        if (position >= 0) {
            dataList.set(position, object);
        } else {
            dataList.add(0, object);
        }
        /**添加后进行排序*/
        Collections.sort(dataList);
        notifyDataSetChanged();
    }

    public void update(List<EventBean> listEventBean) {
        // Adopts the caller's list by reference without sorting it, so later `add` and `remove`
        // calls change that same list object. Null becomes an empty list.
        this.dataList = listEventBean != null ? listEventBean : new ArrayList<EventBean>(0);
        notifyDataSetChanged();
    }

    @Override
    public void addAll(Collection<? extends EventBean> collection) {
        // Appends at the end, since `getCount()` is the current size.
        addAll(getCount(), collection);
    }

    public void addAll(int index, Collection<? extends EventBean> collection) {
        if (collection != null && collection.size() > 0) {
            // Inserts as given, with no sort or duplicate check. An index outside `0..size` throws
            // from `List.addAll`.
            dataList.addAll(index, collection);
            notifyDataSetChanged();
        }
    }

    @Override
    public void addAll(EventBean... items) {
        // Appends each item in order, with no sort, duplicate check or per-item null check.
        if (items != null && items.length > 0) {
            for (EventBean item : items) {
                dataList.add(item);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public EventBean getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        if (position < 0 || position >= getCount()) return null;
        return dataList.get(position);
    }

    @Override
    public int getPosition(EventBean object) {
        return dataList.indexOf(object);
    }

    @Override
    public void insert(EventBean object, int index) {
        // A negative index or a null object is ignored. An index above the size throws from
        // `List.add`.
        if (index >= 0 && object != null) {
            dataList.add(index, object);
            notifyDataSetChanged();
        }
    }

    /**
     * <查询某日程的具体数据>
     */
    public EventBean getItemById(long mEventId) {
        // Ids of 0 or below never match. Otherwise it does a linear scan on `eventId` and the
        // first match wins.
        if (dataList != null && mEventId > 0) {
            for (EventBean event : dataList) {
                if (mEventId == event.eventId) {
                    return event;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    @Override
    public void remove(EventBean item) {
        // Matches by `equals`. A miss only logs and does not refresh.
        if (dataList.remove(item)) {
            notifyDataSetChanged();
        } else {
            LogUtil.i(TAG, "remove->not found doc object: %s", item);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventHolder viewHolder = null;
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // With a null root, the layout params of the item's root view are not resolved against
            // `parent`.
            convertView = layoutInflater.inflate(itemResourceId, null);
            viewHolder = createItemHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // The tag holds the holder stored when this row was first inflated.
            viewHolder = (EventHolder) convertView.getTag();
        }

        setItemValue(viewHolder, position);

        return convertView;
    }

    /**
     * <为item的中相应view设置数据和属性>
     */
    private void setItemValue(EventHolder holder, int position) {
        EventBean itemData = getItem(position);
        // The times are in seconds and are scaled to milliseconds for formatting, e.g. 1700000000
        // becomes 1700000000000. The `l` literal keeps the product in long arithmetic.
        String startTime = DateUtil.formatDate(itemData.startTime * 1000l, "HH:mm");
        String endTime = DateUtil.formatDate(itemData.endTime * 1000l, "HH:mm");
        String date = null;
        int dateColor;
        //非循环事件或无rRule时，按原日期格式赋值;
        if (!itemData.isRecurrent || itemData.rRule == null) {
            date = DateUtil.formatConfDate(context, itemData.startTime);
            dateColor = context.getResources().getColor(R.color.ts_common_selected_text_color);
        } else   //循环日程，日期显示解析配置的rRule;
        {
            // Recurring events with a rule show a description built from `rRule`, in English or
            // not according to `DeviceUtil.isEn`.
            date = RecurrentUtil.getRecurrentDescSpannableString(context, itemData.rRule, DeviceUtil.isEn(context));
            //循环事件的日期显示正常灰色;
            dateColor = context.getResources().getColor(R.color.ts_item_subtitle_color);
        }
        holder.timeView.setText(startTime + "-" + endTime);
        //调整日期文本的宽度且截断日期;
        int calendarWidth = ViewUtil.refitTextWidth(holder.dateView, date, dateViewMaxLength);
        holder.dateView.setWidth(calendarWidth);
        holder.dateView.setText(date);
        holder.dateView.setTextColor(dateColor);

        //区分gnet日程和普通日程将加载不同的logo头像
        if (itemData.isGnet) {
            holder.avatarView.setImageResource(R.mipmap.ts_cal_event_gnet_icon);
        } else {
            holder.avatarView.setImageResource(R.mipmap.ts_cal_event_common_icon);
        }

        holder.logoDateView.setText(DateUtil.formatConfStartTime(context, itemData.startTime * 1000l));

        holder.titleView.setText(itemData.summary);

    }

    /**
     * <初始化获取item中需要赋值的view>
     */
    private EventHolder createItemHolder(View convertView) {
        // Looks each child up once per inflated row, so rebinding a recycled row skips
        // `findViewById`.
        EventHolder itemHolder = new EventHolder();
        itemHolder.titleView = (TextView) convertView
                .findViewById(R.id.ts_common_item_title_tv);
        itemHolder.timeView = (TextView) convertView
                .findViewById(R.id.ts_common_item_time_tv);
        itemHolder.subAreaView = convertView.findViewById(R.id.ts_common_item_sub_area);
        itemHolder.dateView = (TextView) convertView.findViewById(R.id.ts_common_item_date_tv);

        //存储logo区域item元素引用
        itemHolder.avatarView = (ImageView) convertView.findViewById(R.id.ts_cal_logo_avatar_iv);
        itemHolder.logoDateView = (TextView) convertView.findViewById(R.id.ts_cal_logo_date_tv);
        return itemHolder;
    }

    /**
     * view holder 内部类，存储指定item view内部子view的引用信息
     */
    class EventHolder {
        TextView titleView;//日程主题title;
        TextView timeView;//日程开始结束时间;
        TextView dateView;//日程日期;

        //日程子区域，暂时不用;
        View subAreaView;

        //以下为logo区域
        ImageView avatarView;//logo头像
        /**
         * Shows the start time, formatted by `DateUtil.formatConfStartTime`, in the logo area.
         */
        TextView logoDateView;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever sorting moves an event.
        return position;
    }


}
