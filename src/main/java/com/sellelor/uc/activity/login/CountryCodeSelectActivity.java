/*
 * Shows the country code list from the settings manager and lets the user choose one entry. The
 * entry is preselected from the caller's extra, which can be a CountryCode, a code string, or the
 * "+86" fallback. Row taps only change the adapter's selection. Save writes "last_country_code"
 * and returns the CountryCode as a RESULT_OK result. A search header opens a separate search
 * screen, and its result is applied, returned and the activity finished in one step.
 */
package com.sellelor.uc.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.search.SearchFromCountryCode;
import com.sellelor.uc.adapter.CountryCodeAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.biz.settings.CountryCode;

import java.util.List;

public class CountryCodeSelectActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "CountryCodeSelectActivity";

    /**
     * Request code for the search screen, checked in onActivityResult.
     */
    private static final int REQUESTCODE_SELECT_COUNTRYCODE = 1;

    private ListView listView;
    private TextView titleTV;
    private CountryCodeAdapter adapter;

    private ImageView backBtn;
    private Button completeButton;
    private Context instance;
    private View searchBar;
    /**
     * True between onPause and onResume; row clicks are ignored while it is set.
     */
    private boolean isPaused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate");

        setContentView(R.layout.init_country_code);
        instance = this;
        initView();
        initListener();
        initData();
    }

    private void initView() {

        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        titleTV = (TextView) findViewById(R.id.common_title_tv);
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getResources().getString(
                R.string.setting_confirmphone_gb));
        listView = (ListView) findViewById(R.id.init_country_code_list_view);

        completeButton = (Button) findViewById(R.id.common_complete_btn);
        completeButton.setText(getResources().getString(R.string.chatoption_group_save_title));
        completeButton.setVisibility(View.VISIBLE);

        // The search bar becomes the list's first header row, so list positions are offset by one.
        // Its EditText uses TYPE_NULL, so a tap opens the search screen through onClick instead of
        // the keyboard.
        searchBar = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.common_search_bar, null);
        EditText editTV = (EditText) searchBar.findViewById(R.id.common_search_btn);
        editTV.setInputType(InputType.TYPE_NULL);
        editTV.setHint(getString(R.string.setting_countrycode_search_hint));
        editTV.setOnClickListener(this);
        listView.addHeaderView(searchBar);
    }

    private void initListener() {
        listView.setOnItemClickListener(this);
        backBtn.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        searchBar.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        // The header is removed before the search screen opens, so it is added back on return; the
        // count check prevents adding it twice.
        if (listView.getHeaderViewsCount() < 1) {
            listView.addHeaderView(searchBar);
        }
        isPaused = false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isPaused = true;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        LogUtil.d(TAG, "onBackPressed");
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        // Clears the adapter and drops the view and context references as the activity is
        // destroyed.
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        listView = null;
        backBtn = null;
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;

            case R.id.common_complete_btn:
                // setActivityResult then onBackPressed ends the activity with the result. If
                // nothing is selected, no result is set and the caller gets RESULT_CANCELED with
                // no data.
                setActivityResult();
                onBackPressed();
                break;

            case R.id.common_search_bar:
            case R.id.common_search_btn:
                // The header is removed before launching search, and onResume restores it.
                listView.removeHeaderView(searchBar);
                IntentUtil.showSearchUIForResult(this, new SearchFromCountryCode(adapter.getSelectedCountryCode()),
                        REQUESTCODE_SELECT_COUNTRYCODE);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        LogUtil.d(TAG, "onItemClick->position = %d, id = %d", position, id);

        if (isPaused)
            return;

        // Looks up the entry by row id instead of position, because position counts the search
        // header at 0.
        CountryCode selectedCode = adapter.getItem((int)id);
        adapter.setSelectedCountryCode(selectedCode);
        adapter.notifyDataSetChanged();
    }

    private void setActivityResult() {
        CountryCode selectedCode = adapter.getSelectedCountryCode();
        // Without a selection neither the setting nor the result is written.
        if (selectedCode == null) {
            return;
        }
        AppFactory.getSettingDAO().setValue("last_country_code", selectedCode.countryCode);
        // The whole CountryCode is returned, so ConfirmPhoneNumberActivity takes its Serializable
        // branch.
        setResult(RESULT_OK, new Intent().putExtra("extra_country_code", selectedCode));
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUESTCODE_SELECT_COUNTRYCODE) {
                // A country chosen in search becomes the selection and is saved and returned right
                // away, without a second tap on Save.
                CountryCode countryCode = (CountryCode) data.getSerializableExtra("extra_country_code");
                adapter.setSelectedCountryCode(countryCode);
                adapter.notifyDataSetChanged();
                setActivityResult();
                finish();
            } else {
                LogUtil.i(TAG, "onActivityResult->unknown requestCode for select countryCode: %d", requestCode);
            }
        } else {
            LogUtil.i(TAG, "onActivityResult->invalid resultCode for select countryCode: %d", resultCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化国家码列表，并设置选中的国家码
     */
    private void initData() {
        List<CountryCode> countryCodeList = AppFactory.getSettingsMgr().getCountryCodeList();
        if (countryCodeList != null) {
            // The adapter must exist before getSelectCountryCode runs, because the string and
            // default cases look codes up through it. If the list is null, no adapter is set.
            adapter = new CountryCodeAdapter(this, countryCodeList);
            CountryCode selectedCode = getSelectCountryCode();
            adapter.setSelectedCountryCode(selectedCode);
            listView.setAdapter(adapter);
        }
    }

    private CountryCode getSelectCountryCode() {
        // Reads the extra as Serializable so one key can carry either a CountryCode or a String.
        Object defaultSelectCode = getIntent().getSerializableExtra("extra_country_code");
        LogUtil.d(TAG, "onCreate->defaultSelectCode = %s", defaultSelectCode);

        CountryCode selectCountryCode = null;
        if (defaultSelectCode instanceof CountryCode) {
            // 1、取选中的国家码
            selectCountryCode = (CountryCode)defaultSelectCode;
        } else if (defaultSelectCode instanceof String) {
            // 2、由传入的国家码名称查选中的国家码
            String str = getIntent().getStringExtra("extra_country_code");
            selectCountryCode = adapter.getCountryCode(str);
        }
        // Both an unmatched string and a missing extra fall back to "+86"; this can still be null
        // if the list has no such entry.
        if (selectCountryCode == null) {
            LogUtil.i(TAG, "countrycode from extra is null, check default countrycode ");
            // 3、取默认国家码
            selectCountryCode = adapter.getCountryCode("+86");
        }
        return selectCountryCode;
    }
}
