/*
 * A presenter base that listens to conference and user events. start registers the instance with
 * MainBusiness as a conference sink and then calls the subclass's onStart, and stop removes that
 * registration. Each listener method is an empty default, so subclasses override only the events
 * they handle.
 */
package com.cydelix.core.base;

import com.cydelix.client.bean.CbChatMessage;
import com.cydelix.client.bean.CbConfProperty;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.callbackBean.CbSessionClosed;
import com.cydelix.client.callbackBean.CbSessionCreated;
import com.cydelix.client.tangsdkwapper.ISdkConfListener;
import com.cydelix.client.tangsdkwapper.ISdkUserListener;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.TANG_JOINCONF_STATUS;
import com.tang.gnettangsdk.TANG_LEFTCONF_REASON;

public abstract class ConfBasePresenter implements ISdkConfListener, ISdkUserListener, IPresenter {

    public abstract void onStart();

    @Override
    public void start() {
        // Registered before onStart, so the presenter is already a sink when onStart runs.
        MainBusiness.getInstance().addSinkConf(this);
        onStart();
    }

    @Override
    public void stop() {
        // No subclass hook runs here; a subclass that needs cleanup overrides stop and calls
        // super.
        MainBusiness.getInstance().removeSinkConf(this);
    }

    /**
     * User callbacks are empty defaults; start adds only a conference sink, so nothing here
     * reaches them through this class.
     */
    @Override
    public void onCbUserAdded(CbTangUser tangUser) {

    }

    @Override
    public void onCbUserPropertyChanged(CbTangUser tangUser) {

    }

    @Override
    public void onCbUserRemoved(CbTangUser tangUser) {

    }

    @Override
    public void onCbChatMessageReceived(CbChatMessage chatMessage) {

    }

    @Override
    public void onCbConfEnded(TANG_LEFTCONF_REASON reason) {

    }

    @Override
    public void onCbConfJoined(TANG_JOINCONF_STATUS status) {

    }

    @Override
    public void onCbConfLeft(TANG_LEFTCONF_REASON reason) {

    }

    @Override
    public void onCbConfPropertyChanged(CbConfProperty ConfProperty) {

    }

    @Override
    public void onCbConfReconnected(TANG_JOINCONF_STATUS status) {

    }

    @Override
    public void onCbSessionClosed(CbSessionClosed cbSessionClosed) {

    }

    @Override
    public void onCbSessionCreated(CbSessionCreated createConf) {

    }

    @Override
    public void onCbSessionErrorHandle(CGNetTangSessionErrorInfo info) {

    }

    @Override
    public void onCbTimeout(String s) {

    }
}
