package com.sellelor.sdk.control.main.audio;

import com.sellelor.sdk.control.core.base.IPresenter;

/**
 * 选择国家/地区区号页的约定
 */
public interface AreaCodeContract {

    interface View {
        void setPresenter(Presenter presenter);
    }

    interface Presenter extends IPresenter {
        void selectedAreaCode(String areaCode, String areaCodeName);
    }
}
