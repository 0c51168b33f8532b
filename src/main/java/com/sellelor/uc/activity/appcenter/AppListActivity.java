package com.sellelor.uc.activity.appcenter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.adapter.AppListAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.settings.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用中心：the user's apps, three to a row, first as stored, then as the server lists them. An
 * app opens its message list (a board list for the BBS app).
 */
public class AppListActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    private AppListAdapter adapter;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_center_list);

        emptyView = findViewById(R.id.app_center_empty_tv);
        GridView gridView = (GridView) findViewById(R.id.app_center_gv);
        adapter = new AppListAdapter(this, R.layout.app_center_item);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        new LoadAppsTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, false);
        new LoadAppsTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, true);
    }

    @Override
    public boolean isEnableSildingFinishLayout()
    {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        AppInfo info = adapter.getItem(position);
        // Blank cells that fill the last row open nothing.
        if (info == null || info.appId <= 0)
        {
            return;
        }
        ChatSessionHelper.startAppChat(this, info.appId, info.name, -1, 0);
    }

    private void showApps(List<AppInfo> apps)
    {
        List<AppInfo> list = new ArrayList<AppInfo>();
        if (apps != null)
        {
            for (AppInfo app : apps)
            {
                if (app != null)
                {
                    list.add(app);
                }
            }
        }
        adapter.setData(list);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy()
    {
        if (adapter != null)
        {
            adapter.clear();
        }
        super.onDestroy();
    }

    /**
     * Loads the stored apps (false) or the server's list, which is stored too (true).
     */
    private class LoadAppsTask extends AsyncTask<Boolean, Void, ReturnMessage>
    {
        @Override
        protected ReturnMessage doInBackground(Boolean... fromServer)
        {
            if (fromServer[0])
            {
                return AppFactory.getSettingsMgr().getAppListFromServer();
            }
            return AppFactory.getAppInfoDAO().queryAppListFromLocal();
        }

        @Override
        protected void onPostExecute(ReturnMessage result)
        {
            if (isFinishing() || adapter == null)
            {
                return;
            }
            if (result != null && result.isSuccessFul() && result.body != null)
            {
                showApps((List<AppInfo>) result.body);
            }
            else if (adapter.getCount() == 0)
            {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }
}
