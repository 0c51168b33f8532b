/*
 * Holds one area-code row (name, code and index letter) and a static copy of the last list built
 * by filledData. filledData parses "name+digits" strings and stores the result in
 * mCountryCodeList. getCountryCodeList returns that list, which is null until filledData has run.
 * partCountryCode splits a full number into its code and the rest by prefix-matching the codes in
 * a given list.
 */
package com.sellelor.sdk.control.main.audio;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * <li>文件名：SortModel.java</li>
 * <li>功能：排序实体类</li>
 * <li>入参：String name;String areaCode; String sortLetters;</li>
 */
public class SortModel {
    private String name; //地区名称
    private String code; //地区代码
    private String sortLetters; // 显示数据拼音的首字母

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getCode() {
        return code;
    }
    public void setCode(String areeCode) {
        this.code = areeCode;
    }
    public String getSortLetters() {
        return sortLetters;
    }
    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
    /**
     * Shared by every caller and replaced on each filledData call.
     */
    private static List<SortModel> mCountryCodeList; // 国家代码

    public static List<SortModel> getCountryCodeList() {
        return mCountryCodeList;
    }

    public static List<SortModel> filledData(String[] date) {
        List<SortModel> mSortList = new ArrayList<SortModel>();

        for (int i = 0; i < date.length; i++) {
            if (StringUtils.isNotBlank(date[i])) {
                String name = StringUtils.substringBefore(date[i], "+");
                String phoneCode = "+" + StringUtils.substringAfter(date[i], "+");

                if (StringUtils.isNotBlank(name) && StringUtils.isNotBlank(phoneCode)) {
                    SortModel sortModel = new SortModel();
                    sortModel.setName(name);
                    sortModel.setCode(phoneCode);
                    // 汉字转换成拼音
                    String pinyin = CharacterParser.getInstance().getSelling(name);
                    String sortString = pinyin.substring(0, 1).toUpperCase();

                    // 正则表达式，判断首字母是否是英文字母
                    if (sortString.matches("[A-Z]")) {
                        sortModel.setSortLetters(sortString.toUpperCase());
                    } else {
                        sortModel.setSortLetters("#");
                    }

                    mSortList.add(sortModel);
                }
            }
        }
        // The static field and the return value are the same list object.
        mCountryCodeList = mSortList;
        return mSortList;
    }

    //拆分国家代号 返回Pair(国家代号，后半部分号码)
    public static Pair<String, String> partCountryCode(String countryCode, List<SortModel> sortModelList) {

        // Null or empty input of either kind returns null instead of a pair.
        if (null == countryCode || countryCode.length() == 0 || null == sortModelList || sortModelList.size() == 0) {
            return null;
        }

        // The first code in list order that prefixes the number wins. For example, with "+1"
        // listed before "+1264", the number "+12645551234" yields ("+1", "2645551234"). If nothing
        // matches, the result is null.
        for (SortModel sortModel : sortModelList) {
            if (countryCode.indexOf(sortModel.getCode()) == 0) {
                return new Pair<String, String>(sortModel.getCode(), countryCode.substring(sortModel.getCode().length()));
            }
        }

        return null;

    }
}
