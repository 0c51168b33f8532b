/*
 * A presenter base for audio, conference, media and user events. start registers the same instance
 * with MainBusiness as a sink of all four kinds, and stop removes it from each. Every callback is
 * an empty default, so a subclass overrides the events it cares about and gets no-ops for the
 * rest. There is no onStart hook; a subclass that needs setup overrides start and calls super.
 */
package com.cydelix.core.base;

import com.cydelix.client.bean.CbAudioProperty;
import com.cydelix.client.bean.CbChatMessage;
import com.cydelix.client.bean.CbConfProperty;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.callbackBean.CbCustomizedData;
import com.cydelix.client.callbackBean.CbDesktopViewStarted;
import com.cydelix.client.callbackBean.CbSessionClosed;
import com.cydelix.client.callbackBean.CbSessionCreated;
import com.cydelix.client.callbackBean.CbVideoPropertyChanged;
import com.cydelix.client.tangsdkwapper.DocPageInfo;
import com.cydelix.client.tangsdkwapper.ISdkAudioListener;
import com.cydelix.client.tangsdkwapper.ISdkConfListener;
import com.cydelix.client.tangsdkwapper.ISdkMediaListener;
import com.cydelix.client.tangsdkwapper.ISdkUserListener;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.TANG_JOINCONF_STATUS;
import com.tang.gnettangsdk.TANG_LEFTCONF_REASON;

public class MeetingBasePresenter implements ISdkAudioListener, ISdkConfListener,
        ISdkMediaListener, ISdkUserListener, IPresenter {

    @Override
    public void start() {
        // Each registration matches a removal in stop. A new sink kind added here needs its
        // removal there too, or the presenter stays registered after stop.
        MainBusiness.getInstance().addSinkConf(this);
        MainBusiness.getInstance().addSinkAudio(this);
        MainBusiness.getInstance().addSinkMedia(this);
        MainBusiness.getInstance().addSinkUser(this);
    }

    @Override
    public void stop() {
        MainBusiness.getInstance().removeSinkConf(this);
        MainBusiness.getInstance().removeSinkAudio(this);
        MainBusiness.getInstance().removeSinkMedia(this);
        MainBusiness.getInstance().removeSinkUser(this);
    }

    /**
     * Desktop callbacks carry a Long session id, while document, annotation and whiteboard
     * callbacks use Integer, so overrides must use these exact boxed types.
     */
    @Override
    public void onCBDesktopViewStopped(Long sessionId) {

    }

    @Override
    public void onCbAnnotationStarted(Integer sessionId) {

    }

    @Override
    public void onCbAnnotationStopped(Integer sessionId) {

    }

    /**
     * Reached through the audio sink added in start.
     */
    @Override
    public void onCbAudioPropertyChanged(CbAudioProperty cbAudioProperty) {

    }

    @Override
    public void onCbChatMessageReceived(CbChatMessage cbChatMessage) {

    }

    @Override
    public void onCbConfEnded(TANG_LEFTCONF_REASON reason) {

    }

    /**
     * Joined and reconnected callbacks carry a join status; ended and left callbacks carry a leave
     * reason.
     */
    @Override
    public void onCbConfJoined(TANG_JOINCONF_STATUS status) {

    }

    @Override
    public void onCbConfLeft(TANG_LEFTCONF_REASON reason) {

    }

    @Override
    public void onCbConfPropertyChanged(CbConfProperty cbConfProperty) {

    }

    @Override
    public void onCbConfReconnected(TANG_JOINCONF_STATUS status) {

    }

    /**
     * Customized data arrives as a bean, while customized messages arrive as a plain string.
     */
    @Override
    public void onCbCustomizedDataReceived(CbCustomizedData customizedBean) {

    }

    @Override
    public void onCbCustomizedMessageReceived(String message) {

    }

    @Override
    public void onCbDesktopShareStarted(Long sessionId) {

    }

    @Override
    public void onCbDesktopShareStopped(Long sessionId) {

    }

    @Override
    public void onCbDesktopViewStarted(CbDesktopViewStarted desktopViewStartedBean) {

    }

    @Override
    public void onCbDocFocusChanged(Integer sessionId) {

    }

    @Override
    public void onCbDocNameChanged(String name) {

    }

    /**
     * Document callbacks report focus, name, page readiness, share start and stop, and the point
     * before viewing starts.
     */
    @Override
    public void onCbDocPageReady(DocPageInfo info) {

    }

    @Override
    public void onCbDocShareStarted(Integer sessionId) {

    }

    @Override
    public void onCbDocShareStopped(Integer sessionId) {

    }

    @Override
    public void onCbDocStartViewBefore(Integer sessionId) {

    }

    /**
     * Session created, closed, error and timeout callbacks come through the conference sink.
     */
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
    public void onCbSpeakingIdsChanged(String speakingIds) {

    }

    @Override
    public void onCbSpeakingNamesChanged(String speakingNames) {

    }

    @Override
    public void onCbTimeout(String msg) {

    }

    /**
     * User callbacks do reach this class, because start adds a user sink.
     */
    @Override
    public void onCbUserAdded(CbTangUser cbTangUser) {

    }

    @Override
    public void onCbUserAudioSelected(CbTangUser cbTangUser) {

    }

    @Override
    public void onCbUserPropertyChanged(CbTangUser cbTangUser) {

    }

    @Override
    public void onCbUserRemoved(CbTangUser cbTangUser) {

    }

    /**
     * Video instances are identified by a Long id across the added, property-changed and removed
     * callbacks.
     */
    @Override
    public void onCbVideoInstanceAdded(Long id) {

    }

    @Override
    public void onCbVideoInstancePropertyChanged(CbVideoPropertyChanged propertyChangedBean) {

    }

    @Override
    public void onCbVideoInstanceRemoved(Long id) {

    }

    /**
     * The readiness flag arrives as a boxed Boolean.
     */
    @Override
    public void onCbVideoServiceReadyChanged(Boolean ready) {

    }

    @Override
    public void onCbWhiteboardStarted(Integer sessionId) {

    }

    @Override
    public void onCbWhiteboardStopped(Integer sessionId) {

    }

}
