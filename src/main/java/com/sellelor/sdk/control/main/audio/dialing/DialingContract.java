package com.sellelor.sdk.control.main.audio.dialing;

import com.sellelor.sdk.control.core.base.BaseView;
import com.sellelor.sdk.control.core.base.IPresenter;

/**
 * 电话拨号页的约定
 */
public interface DialingContract {

    interface View extends BaseView<Presenter> {
        void showQsDialog();

        void cancelQsDialog();
    }

    interface Presenter extends IPresenter {
    }
}
