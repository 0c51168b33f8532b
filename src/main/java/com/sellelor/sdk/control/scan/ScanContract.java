/*
 * Pairs the scan screen's view with its presenter. The presenter drives connecting to a box,
 * checking a box account and entering a conference, and reports progress and failures back through
 * the view callbacks.
 */
package com.sellelor.sdk.control.scan;

import com.sellelor.sdk.control.core.base.BaseView;
import com.sellelor.sdk.control.core.base.IPresenter;

/**
 * This specifies the contract between the view and the presenter.
 */
public class ScanContract {

    /**
     * Dialog show/cancel calls bracket each asynchronous request the presenter starts.
     */
    interface View extends BaseView<Presenter> {
        void showDialog();

        void cancelDialog();

        void showErrorMessage(String msg);
        void showMainActivity();
        void showEnterConferenceFailed(long result, String nickName);
        void showBDevGetServerListFailed();
        void invalidNetwork();
        void showQsAlertMessage(String msg, String btnText);
        void showBindStatus(long status);

        void boxAccountStatus(boolean isValid);
        void finishView(String msg);
    }

    /**
     * The boolean results report whether a request was actually issued or a state holds, not the
     * final outcome.
     */
    interface Presenter extends IPresenter {
        void connectBox(String data, boolean needGetAudio);
        boolean checkBoxAccountStatus(String data);
        void connectBoxWitchBoxID(String data, boolean needGetAudio);

        void unBindFromBox();
        boolean isConferenceDataReady();

        boolean getRemoteControl();
    }

}
