/*
 * Builds the search-result row for a country calling code and marks the code currently selected.
 * The constructor reads the OS language type and the selected code once, from a SearchFrom that
 * must be a SearchFromCountryCode or the cast throws ClassCastException. setItemValue highlights
 * the keyword in both the code and the country name for that language, and shows the check mark
 * only on the selected entry.
 */
package com.sellelor.uc.activity.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.TextUtil;
import com.sellelor.uc.biz.settings.CountryCode;

/**
 * 国家码搜索显示Holder
 */
public class CountryCodeHolder implements SearchHolder<CountryCode> {
    @SuppressWarnings("unused")
    private static final String TAG = "CountryCodeHolder";

    public CountryCode selectedCountryCode;
    public ImageView checkBtn;
    public TextView countryNameTV;
    public TextView codeTV;
    public String keyword;

    public int languageType;

    public CountryCodeHolder(SearchFrom searchFrom) {
        languageType = DeviceUtil.getOsLangugeType();
        SearchFromCountryCode searchFromCountryCode = (SearchFromCountryCode) searchFrom;
        selectedCountryCode = searchFromCountryCode.getSelectedCountryCode();
    }

    @Override
    public View createItemView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.setting_countrycode_item, null);
        checkBtn = (ImageView) view.findViewById(R.id.settings_country_check_btn);
        countryNameTV = (TextView) view.findViewById(R.id.settings_country_name_tv);
        codeTV = (TextView) view.findViewById(R.id.settings_country_code_tv);

        view.setTag(this);
        return view;
    }

    @Override
    public void setItemValue(Context context, CountryCode countryCode) {

        TextUtil.setHighlightText(codeTV, countryCode.countryCode, keyword);
        // A languageType of 1 selects countryCHName; any other value selects countryENName.
        String countryName = (languageType == 1 ? countryCode.countryCHName : countryCode.countryENName);
        TextUtil.setHighlightText(countryNameTV, countryName, keyword);
        // The match uses CountryCode's equals, so it depends on how that class defines equality; a
        // null selectedCountryCode marks no row.
        if (countryCode.equals(selectedCountryCode)) {
            checkBtn.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the check mark's space, so text lines up across
            // rows.
            checkBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void setItemListener(CountryCode object) {

    }
}
