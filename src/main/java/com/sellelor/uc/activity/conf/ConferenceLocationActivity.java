package com.sellelor.uc.activity.conf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.adapter.HistoryAddressAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.ConferenceDAO;
import com.sellelor.uc.base.util.GisUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.conf.ConfAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 会议地点：a place typed in, the current location, or one used before (outside places first).
 * Returns the chosen ConfAddress as extra_conf_address. Opened with conf_location_remind_action
 * it asks for the starting point of a trip reminder instead.
 */
public class ConferenceLocationActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, GisUtil.OnLocateActionListener
{
    private EditText nameEt;
    private TextView currentTv;
    private HistoryAddressAdapter historyAdapter;
    private GisUtil gisUtil;
    /** the place of the current location, while the typed name is still the located one */
    private ConfAddress located;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conf_location_activity);

        boolean remindAction = getIntent().getBooleanExtra("conf_location_remind_action", false);
        ((TextView) findViewById(R.id.common_title_tv)).setText(remindAction ? R.string.conf_location_origin_title
                : R.string.conf_location_title);
        findViewById(R.id.common_back_btn).setOnClickListener(this);
        findViewById(R.id.common_option_tv).setOnClickListener(this);

        nameEt = (EditText) findViewById(R.id.conf_location_name_et);
        currentTv = (TextView) findViewById(R.id.conf_location_current_tv);
        currentTv.setOnClickListener(this);

        ConfAddress address = (ConfAddress) getIntent().getSerializableExtra("extra_conf_address");
        if (address != null && !TextUtils.isEmpty(address.name))
        {
            nameEt.setText(address.name);
            if (address.isOutsideType())
            {
                located = address;
            }
        }

        ListView historyLv = (ListView) findViewById(R.id.conf_location_history_lv);
        historyAdapter = new HistoryAddressAdapter(this, R.layout.conf_location_history_item);
        historyLv.setAdapter(historyAdapter);
        historyLv.setOnItemClickListener(this);
        loadHistory();

        gisUtil = new GisUtil(this);
        gisUtil.setLocateListener(this);
        // The starting point of a trip is where the user is now.
        if (remindAction)
        {
            gisUtil.start();
        }
    }

    private void loadHistory()
    {
        new AsyncTask<Void, Void, List<ConfAddress>>()
        {
            @Override
            protected List<ConfAddress> doInBackground(Void... params)
            {
                List<ConfAddress> list = new ArrayList<ConfAddress>();
                ReturnMessage ret = AppFactory.getDBDao(ConferenceDAO.class).queryHistoryAddrList();
                if (ret != null && ret.isSuccessFul() && ret.body != null)
                {
                    Map<String, List<ConfAddress>> map = (Map<String, List<ConfAddress>>) ret.body;
                    if (map.get("outside") != null)
                    {
                        list.addAll(map.get("outside"));
                    }
                    if (map.get("in_company") != null)
                    {
                        list.addAll(map.get("in_company"));
                    }
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<ConfAddress> list)
            {
                if (historyAdapter != null)
                {
                    historyAdapter.update(list);
                }
            }
        }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.common_back_btn)
        {
            onBackPressed();
        }
        else if (id == R.id.conf_location_current_tv)
        {
            if (gisUtil.isStarted())
            {
                gisUtil.requestLocation();
            }
            else
            {
                gisUtil.start();
            }
        }
        else if (id == R.id.common_option_tv)
        {
            String name = nameEt.getText().toString().trim();
            if (TextUtils.isEmpty(name))
            {
                PromptUtil.showToastMessage(getString(R.string.conf_location_empty_msg), false);
                return;
            }
            ConfAddress address;
            if (located != null && name.equals(located.name))
            {
                address = located;
            }
            else
            {
                address = new ConfAddress();
                address.type = ConfAddress.TYPE_IN_COMPANY;
                address.name = name;
                address.address = name;
            }
            finishWith(address);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        finishWith(historyAdapter.getItem(position));
    }

    private void finishWith(ConfAddress address)
    {
        Intent data = new Intent();
        data.putExtra("extra_conf_address", address);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onLocateStart()
    {
        currentTv.setText(R.string.conf_location_locating);
    }

    @Override
    public void onLocateOK(BDLocation location)
    {
        currentTv.setText(R.string.conf_location_current);
        ConfAddress address = new ConfAddress();
        address.type = ConfAddress.TYPE_OUTSIDE;
        address.name = gisUtil.getLocationAddr();
        address.address = TextUtils.isEmpty(location.getAddrStr()) ? address.name : location.getAddrStr();
        address.latitude = location.getLatitude();
        address.longitude = location.getLongitude();
        if (TextUtils.isEmpty(address.name))
        {
            address.name = address.address;
        }
        located = address;
        nameEt.setText(address.name);
    }

    @Override
    public void onLocateFail()
    {
        currentTv.setText(R.string.conf_location_current);
        PromptUtil.showToastMessage(getString(R.string.uc_gps_location_invalid_msg), false);
    }

    @Override
    protected void onDestroy()
    {
        if (gisUtil != null)
        {
            gisUtil.stop();
        }
        if (historyAdapter != null)
        {
            historyAdapter.clear();
            historyAdapter = null;
        }
        super.onDestroy();
    }
}
