/*
 * Lists the app's version history, newest first, in a pull-to-refresh list whose pulling is turned
 * off. onCreate binds the views, attaches the adapter and then loads the records from DeviceUtil,
 * reversing their order before handing them over. The inner adapter draws each record's version
 * name, formatted time and description, and reuses row views through a holder.
 */
package com.sellelor.uc.activity.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelor.external.pulltorefresh.library.PullToRefreshBase;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.biz.settings.VersionInfo;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class VersionRecordActivity extends BaseActivity implements
        View.OnClickListener
{

    private static final String TAG = "VersionRecordActivity";

    private Context context;
    private View backBtn;

    private TextView titleTV;
    private PullToRefreshListView dataListView;
    private VersionRecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_bbs_list);
        // Stored before the adapter exists, because getView inflates rows with it.
        context = this;
        LogUtil.i(TAG, "onCreate");
        initView();
        // initListener must run before initData, which hands the data to the adapter created here.
        initListener();
        initData();
    }

    /**
     * 功能描述:初始化控件
     */
    private void initView()
    {
        dataListView = (PullToRefreshListView)findViewById(R.id.chat_bbs_listview);
        titleTV = (TextView)findViewById(R.id.common_title_tv);
        backBtn = findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        // Mode.DISABLED turns off pulling, so the list only shows the records loaded once.
        dataListView.setMode(PullToRefreshBase.Mode.DISABLED);
        dataListView.getRefreshableView().setDivider(null);
    }

    /**
     * 功能描述:初始化监听器和Adapter
     */
    private void initListener()
    {
        backBtn.setOnClickListener(this);
        adapter = new VersionRecordAdapter();
        dataListView.setAdapter(adapter);
    }

    private void initData()
    {
        titleTV.setText(getString(R.string.setting_version_record));
        List<VersionInfo> data = DeviceUtil.getVersionRecords();
        // Reverses the returned list in place, so the record that came last is shown first.
        Collections.reverse(data);
        adapter.setData(data);
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.common_back_btn)
            onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        LogUtil.i(TAG, "onDestroy");
        // After this, getView no longer has a context for inflating rows.
        context = null;
        super.onDestroy();
    }

    private class VersionRecordAdapter extends BaseAdapter
    {
        private List<VersionInfo> data;
        /**
         * Built once with the pattern from the date_format string resource and reused for every
         * row.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.date_format));

        @Override
        public int getCount()
        {
            // Null data counts as zero rows, so the list stays empty until setData is called.
            return data != null ? data.size() : 0;
        }

        @Override
        public VersionInfo getItem(int position)
        {
            return data.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // A new row view is inflated only when there is none to reuse; reused views keep their
            // holder in the tag.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.setting_version_record_item, null);
                holder.versionNameTV = (TextView)convertView.findViewById(R.id.tv_version);
                holder.timeTV = (TextView)convertView.findViewById(R.id.tv_time);
                holder.descTV = (TextView)convertView.findViewById(R.id.tv_desc);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            VersionInfo item = getItem(position);
            holder.versionNameTV.setText(item.versionName);
            // Date reads timestamp as milliseconds since the epoch.
            holder.timeTV.setText(dateFormat.format(new Date(item.timestamp)));
            holder.descTV.setText(item.description);

            return convertView;
        }

        class ViewHolder
        {
            TextView versionNameTV;
            TextView timeTV;
            TextView descTV;
        }

        public List<VersionInfo> getData()
        {
            return data;
        }

        /**
         * Replaces the list reference instead of copying it, then notifies the list so it redraws.
         */
        public void setData(List<VersionInfo> data)
        {
            this.data = data;
            notifyDataSetChanged();
        }
    }

}
