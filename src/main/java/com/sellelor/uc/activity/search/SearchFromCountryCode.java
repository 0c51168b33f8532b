/*
 * Picker search for country calling codes that runs only against the local device database.
 * searchLocal queries DeviceDBHelper and wraps the list in a ReturnMessage with code 0, and
 * searchServer just returns code -1. Clicking a CountryCode hands it back to the calling screen
 * under extra_country_code and closes the screen. The code chosen when the picker opened is only
 * stored and read back through getSelectedCountryCode.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.DeviceDBHelper;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.settings.CountryCode;

import java.util.List;

/**
 * 搜索来源：选择国家号码
 *
 */
public class SearchFromCountryCode extends SearchFrom {
    private static final String TAG = "SearchFromPhoneCall";

    private static final long serialVersionUID = -8315604991530482578L;

    /**
     * Page size reported by getPageSize.
     */
    private static final int SEARCH_COUNTRYCODE_PAGE_COUNT = 15;

    /**
     * No row cap for any scope type in the multi adapter.
     */
    private static final int SEARCH_COUNTRYCODE_MAX_COUNT = Integer.MAX_VALUE;

    /** 当前选择的国家号码 */
    private CountryCode selectedCountryCode;

    /**
     * The selected code is stored as given and takes no part in the search itself.
     */
    public SearchFromCountryCode(CountryCode selectedCountryCode) {
        super(9, new SearchScope(SearchScopeType.SEARCH_SCOPE_COUNTRYCODE));
        this.selectedCountryCode = selectedCountryCode;
    }

    @Override
    public boolean canSearchLocal() {
        return true;
    }

    @Override
    public boolean canSearchServer() {
        return false;
    }

    @Override
    public void onItemClick(Activity activity, Object item) {
        // Any other item type is only logged, and the screen stays open.
        if (item instanceof CountryCode) {
            Intent intent = new Intent();
            CountryCode code = (CountryCode) item;
            intent.putExtra("extra_country_code", code);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
        else {
            LogUtil.w(TAG, "onItemClick->invalid item type: %s", item);
        }
    }

    @Override
    public ReturnMessage searchLocal(String keyWord) {
        Context context = MyApplication.getInstance();
        DeviceDBHelper dbHelper = DeviceDBHelper.getInstance(context);
        List<CountryCode> countryCodeList = dbHelper.searchCountryCode(keyWord, 0, 0);
        // The list is wrapped as is, so a null or empty list still carries error code 0.
        return new ReturnMessage(0, null, countryCodeList);
    }

    @Override
    public ReturnMessage searchServer(String keyWord, int index, int count) {
        // Server search is disabled for this source, so this only returns error code -1.
        return new ReturnMessage(-1);
    }

    @Override
    public int getPageSize() {
        return SEARCH_COUNTRYCODE_PAGE_COUNT;
    }

    @Override
    public boolean isSupportMultiAdapter() {
        return false;
    }

    @Override
    public int getMultiAdapterMaxCount(SearchScopeType type) {
        return SEARCH_COUNTRYCODE_MAX_COUNT;
    }

    @Override
    public boolean canShowHeaderView() {
        return false;
    }

    /**
     * handle result if need
     */
    @Override
    protected ReturnMessage handleResult(ReturnMessage result) {
        // Only single-scope results get base handling. Other results are returned unchanged.
        if (scope.isSearchSingleItem()) {
            return super.handleResult(result);
        }
        else {
            return result;
        }
    }

    /**
     * @return the selectedCountryCode
     */
    public CountryCode getSelectedCountryCode() {
        return selectedCountryCode;
    }
}
