package com.sellelor.sdk.control.main.audio;

/**
 * 选中一个国家/地区区号
 */
public interface ISelectAreaCode {
    void selectAreaCode(String areaCode, String areaCodeName);
}
