/*
 * Lists conferences, showing a date label, a start time and a URL-decoded title on each row. The
 * adapter holds the given list by reference; update swaps in a new list and refreshes. New rows
 * come from createConverView, which needs the context to be an Activity.
 */
package com.sellelor.uc.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.biz.conf.Conference;

import java.util.Date;
import java.util.List;

public class ConfListForgGroupAdapter extends BaseAdapter {
    public static final String TAG = "ConfListForgGroupAdapter";
    Context context;
    /**
     * May be null, in which case getCount reports 0.
     */
    List<Conference> confList;

    public ConfListForgGroupAdapter(Context context, List<Conference> confList) {
        this.context = context;
        this.confList = confList;
    }

    @Override
    public int getCount() {
        return confList != null ? confList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Conference getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position >= 0 && position < getCount()) {
            return confList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Every new row gets a ViewCache tag, so the getTag below always finds a holder.
            view = createConverView();
        }
        // update the content
        ViewCache holder = (ViewCache) view.getTag();

        Conference conference = confList.get(position);
        // startTime is in seconds, so it is scaled to milliseconds for Date and then formatted
        // with DateUtil style 3.
        String time = DateUtil.formatDate(new Date(conference.startTime * 1000L), 3);
        // This helper takes the start time in seconds directly.
        String confMsgDateStr = DateUtil.getConfMsgDateStr(conference.startTime);
        holder.confStartDateTV.setText(confMsgDateStr);
        holder.confSummaryTime.setText(time);
        // Conference names are decoded from URL encoding before display.
        String confName = StringUtil.urlDecode(conference.confName);
        holder.confSummarySubject.setText(confName);

        return view;
    }

    private View createConverView() {
        // The cast throws ClassCastException if the context is not an Activity.
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.conf_list_for_group_item, null);

        ViewCache holder = new ViewCache();

        holder.confSummarySubject = (TextView) view.findViewById(R.id.tv_conf_title);
        holder.confSummaryTime = (TextView) view.findViewById(R.id.tv_conf_start_time);
        holder.confStartDateTV = (TextView) view.findViewById(R.id.summary_conf_starttime);

        view.setTag(holder);

        return view;
    }

    /**
     * Keeps the passed reference, so later changes to that list appear on the next refresh.
     */
    public void update(List<Conference> conferences) {
        this.confList = conferences;
        notifyDataSetChanged();
    }

    public class ViewCache {
        public TextView confSummarySubject; // 会议主题
        public TextView confSummaryTime; // 开始时间
        public TextView confStartDateTV; // 开始时间-日期
    }
}
