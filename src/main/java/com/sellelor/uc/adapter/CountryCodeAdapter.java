package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.biz.settings.CountryCode;

import java.util.List;

/**
 * 国家区号列表，选中的区号打勾。
 */
public class CountryCodeAdapter extends ArrayAdapter<CountryCode> {
    private CountryCode selectedCountryCode;
    private final int languageType;

    public CountryCodeAdapter(Context context, List<CountryCode> list) {
        super(context, R.layout.setting_countrycode_item, list);
        languageType = DeviceUtil.getOsLangugeType();
    }

    public CountryCode getSelectedCountryCode() {
        return selectedCountryCode;
    }

    public void setSelectedCountryCode(CountryCode countryCode) {
        this.selectedCountryCode = countryCode;
    }

    /** 按区号（如 "+86"）查找，找不到时返回 null */
    public CountryCode getCountryCode(String code) {
        for (int i = 0; i < getCount(); i++) {
            CountryCode countryCode = getItem(i);
            if (countryCode.countryCode != null && countryCode.countryCode.equals(code)) {
                return countryCode;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.setting_countrycode_item, parent, false);
        }
        CountryCode countryCode = getItem(position);
        ((TextView) view.findViewById(R.id.settings_country_code_tv)).setText(countryCode.countryCode);
        // 语言类型 1 为中文
        ((TextView) view.findViewById(R.id.settings_country_name_tv)).setText(
                languageType == 1 ? countryCode.countryCHName : countryCode.countryENName);
        ImageView checkBtn = (ImageView) view.findViewById(R.id.settings_country_check_btn);
        checkBtn.setVisibility(countryCode.equals(selectedCountryCode) ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
