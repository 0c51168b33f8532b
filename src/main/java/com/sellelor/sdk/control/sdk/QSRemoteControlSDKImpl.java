/*
 * Implements IQSRemoteControlSDK by forwarding calls to a QSRemoteControllerSDK that each init
 * creates, and relays core events from EventBus to a list of QSRemoteControlListener objects.
 * While mQSRemoteController is null, before init or after unInitSdk, methods that need it return
 * early with no effect, true or 0. The object registers on the default EventBus at construction
 * and on each init. unInitSdk unregisters it and clears all listeners, so listeners must be added
 * again after a re-init. By the greenrobot onEventMainThread naming convention, the three event
 * handlers run on the main thread.
 */
package com.sellelor.sdk.control.sdk;

import android.app.Application;
import android.content.Context;

import com.sellelor.sdk.control.QSRemoteControllerSDK;
import com.sellelor.sdk.control.util.LocaleUtils;
import com.sellelor.sdk.control.util.SDKCoreEvents;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class QSRemoteControlSDKImpl implements IQSRemoteControlSDK {

    /**
     * Null until initSdk or initSdkEx runs and null again after unInitSdk. Each init call assigns
     * a new instance.
     */
    private QSRemoteControllerSDK mQSRemoteController;
    /**
     * Holds listeners in insertion order; addListener keeps nulls and duplicates out, and each
     * event handler walks the list in that order.
     */
    private ArrayList<QSRemoteControlListener> list = new ArrayList<QSRemoteControlListener>();

    public QSRemoteControlSDKImpl() {
        // Registration happens here and again on each initSdk or initSdkEx after unInitSdk
        // unregisters.
        registerEventBus();
    }

    @Override
    public boolean initSdk(Application application, String appkey, QSRemoteControlSDKConstants.Environment env) {
        // registerEventBus does nothing when the object is already registered, so calling it here
        // as well as in the constructor never registers it twice.
        registerEventBus();
        mQSRemoteController = new QSRemoteControllerSDK();
        return mQSRemoteController.initSdk(application,appkey,env.getName(), QSRemoteControllerSdkVersion.BUILD);
    }

    @Override
    public boolean initSdkEx(Application application, String appkey, QSRemoteControlSDKConstants.Environment env) {
        registerEventBus();
        mQSRemoteController = new QSRemoteControllerSDK();
        // Follows the same sequence as initSdk, but the controller's initSdkEx receives only the
        // app key and the build version.
        return mQSRemoteController.initSdkEx(application,appkey,QSRemoteControllerSdkVersion.BUILD);
    }

    @Override
    public boolean unInitSdk() {
        if (mQSRemoteController == null) {
            return true;
        }
        // The controller's own result is returned, while listeners are cleared and the bus
        // registration is dropped whatever that result is.
        boolean ret = mQSRemoteController.unInitSdk();
        removeAll();
        mQSRemoteController = null;
        unRegisterEventBus();
        return ret;
    }

    @Override
    public void setUserId(long userId) {
        if (mQSRemoteController == null) {
            return;
        }
        mQSRemoteController.setUserId(userId);
    }

    @Override
    public void addListener(QSRemoteControlListener listener) {
        // contains uses equals, so adding an equal listener a second time is ignored and it is
        // notified once per event.
        if (null != listener && !list.contains(listener)) {
            this.list.add(listener);
        }
    }

    @Override
    public void removeListener(QSRemoteControlListener listener) {
        // Removing a listener that was never added, or null, has no effect.
        if (null != listener && this.list.contains(listener)) {
            this.list.remove(listener);
        }
    }

    @Override
    public void removeAll() {
        if(list != null) {
          list.clear();
        }
    }

    @Override
    public int uploadLocalLog() {
        if (mQSRemoteController == null) {
            // Without a controller nothing is uploaded and 0 is returned.
            return 0;
        }
        return mQSRemoteController.uploadLocalLog();
    }

    @Override
    public void setLanguage(Context context, QSRemoteControlSDKConstants.Language language) {
        if (mQSRemoteController == null) {
            return;
        }

        switch (language) {
            case ENGLISH:
                mQSRemoteController.setLanguage(context, LocaleUtils.LOCALE_ENGLISH);
                break;
            case CHINESE:
            default:
                mQSRemoteController.setLanguage(context, LocaleUtils.LOCALE_CHINESE);
                break;
        }
    }

    @Override
    public void joinConference(Context context, JoinConferenceInfo info) {
        if (mQSRemoteController == null) {
            return;
        }

        if (info != null) {
            // Only name, pcode, mobile and country code are copied into the implementation object.
            // Box id and conference id are copied only in joinConferenceWithBoxId.
            JoinConferenceInfoImpl joinConferenceInfoImpl = new JoinConferenceInfoImpl(info.getName(), info.getPcode(), info.getMobile());
            joinConferenceInfoImpl.setCountryCode(info.getCountryCode());
            mQSRemoteController.joinConference(context, joinConferenceInfoImpl);
        } else {
            // A null info is passed through unchanged, so the controller decides how to handle it.
            mQSRemoteController.joinConference(context, null);
        }
    }

    @Override
    public void joinConference(Context context) {
        if (mQSRemoteController == null) {
            return;
        }

        mQSRemoteController.joinConference(context);
    }

    @Override
    public void setJoinConferenceParam(String key, String value) {
        if (mQSRemoteController == null) {
            return;
        }
        mQSRemoteController.setJoinConferenceParam(key,value);
    }

    @Override
    public void joinConferenceWithBoxId(Context context, JoinConferenceInfo info) {
        if (mQSRemoteController == null) {
            return;
        }

        if (info != null) {
            // Copies the same four fields as joinConference plus the box id and the conference id.
            JoinConferenceInfoImpl joinConferenceInfoImpl = new JoinConferenceInfoImpl(info.getName(), info.getPcode(), info.getMobile());
            joinConferenceInfoImpl.setCountryCode(info.getCountryCode());
            joinConferenceInfoImpl.setBoxId(info.getBoxId());
            joinConferenceInfoImpl.setConferenceId(info.getConferenceId());
            mQSRemoteController.joinConferenceWithBoxId(context, joinConferenceInfoImpl);
        } else {
            mQSRemoteController.joinConferenceWithBoxId(context, null);
        }
    }

    private void registerEventBus() {
        // The isRegistered check makes repeated calls from the constructor and from both init
        // methods harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unRegisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Passes the event's leave reason to each listener, in list order.
     */
    public void onEventMainThread(SDKCoreEvents.LeaveCallBackEvent event) {
        if (null != event) {
            for (QSRemoteControlListener listener : list) {
                if (null != listener) {
                    listener.onLeave(event.getLeaveReason());
                }
            }
        }
    }

    /**
     * Passes the upload state carried by the event to each listener.
     */
    public void onEventMainThread(SDKCoreEvents.UploadLocalLogCallBackEvent event) {
        if (event != null) {
            for (QSRemoteControlListener listener : list) {
                if (listener != null) {
                    listener.onUploadLocalLog(event.getState());
                }
            }
        }
    }

    /**
     * Passes the failure reason carried by the event to each listener.
     */
    public void onEventMainThread(SDKCoreEvents.JoinConferenceWithBoxIdFailedBackEvent event) {
        if (event != null) {
            for (QSRemoteControlListener listener : list) {
                if (listener != null) {
                    listener.onJoinConferenceWithBoxIdFailed(event.getFailedReason());
                }
            }
        }
    }
}
