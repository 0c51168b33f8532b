package com.sellelor.tasksdk.api;

import android.content.Context;
import android.widget.ImageView;

import com.sellelor.base.local.ContextHolder;
import com.sellelor.base.log.ILogListener;
import com.sellelor.base.log.LogConfig;
import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.MfThird;
import com.sellelor.tasksdk.core.entity.User;
import com.sellelor.tasksdk.core.event.MfThirdEvent;
import com.sellelor.tasksdk.core.event.NotifyEvent;
import com.sellelor.tasksdk.core.event.UserEvent;
import com.sellelor.tasksdk.util.ScheduleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * task listener api
 */
@SuppressWarnings("unused")
public class TaskListenerAPI implements MfThirdEvent.IMfThirdGetEvent,
        MfThirdEvent.IMfThirdGetLocalEvent,MfThirdEvent.IMfThirdRefreshEvent,
        NotifyEvent.ISessionStatusQueryEvent, NotifyEvent.IUnreadCountQueryEvent,
        UserEvent.IUserAuthorizeEvent, UserEvent.IUserLogoutEvent {
    /**
     * Login and notify listeners are lists, and each object is added only once. Cloud-file, caller
     * and conf-mf listeners are single slots, so a later registration replaces an earlier one.
     */
    private static final String TAG = TaskListenerAPI.class.getSimpleName();

    private List<ILoginListener> loginListeners = new ArrayList<>(1);
    private List<INotifyListener> notifyListeners = new ArrayList<>(1);
    private ICloudFileListener cloudFileListener;
    private ICallerCallBack callerCallBack;
    private IConfMfCallBack confMfCallBack;

    /**
     * Runs once, when instance() is first called. It subscribes this object to user, notify and
     * mfThird events so the callbacks below fire.
     */
    private TaskListenerAPI() {
        // register event
        ServiceFactory.instance().getUserListener().registerEvent(this);
        ServiceFactory.instance().getNotifyListener().registerEvent(this);
        ServiceFactory.instance().getMfThirdListener().registerEvent(this);
    }

    /**
     * The holder class is initialised on first use of instance(). Class initialisation makes
     * creation lazy and done exactly once, even with several threads.
     */
    private static class InstanceHolder {
        private static TaskListenerAPI instance = new TaskListenerAPI();
    }

    public static TaskListenerAPI instance() {
        return InstanceHolder.instance;
    }

    /**
     * register listener
     *
     * @param listener listener
     */
    public void registerListener(Object listener) {
        // A null listener is logged and ignored.
        if (listener == null) {
            LogUtil.w(TAG, "invalid param of listener null");
            return;
        }
        // One object may implement several interfaces and is registered under each of them. The
        // contains check stops the same listener from being notified twice per event.
        if (listener instanceof ILoginListener && !loginListeners.contains(listener))
            loginListeners.add((ILoginListener) listener);
        if (listener instanceof INotifyListener && !notifyListeners.contains(listener))
            notifyListeners.add((INotifyListener) listener);
        if (listener instanceof ICloudFileListener)
            cloudFileListener = (ICloudFileListener) listener;
        // The log listener is handed to LogConfig and not kept in this class.
        if (listener instanceof ILogFileListener)
            LogConfig.configLogListener((ILogFileListener) listener);
        if (listener instanceof ICallerCallBack)
            callerCallBack = (ICallerCallBack) listener;

        if(listener instanceof IConfMfCallBack) {
            confMfCallBack = (IConfMfCallBack)listener;
        }

        LogUtil.i(TAG, "register listener type: %s", listener);
    }

    /**
     * unregister listener
     *
     * @param listener listener
     */
    public void unregisterListener(Object listener) {
        // A null listener is logged and ignored.
        if (listener == null) {
            LogUtil.w(TAG, "invalid param of listener null");
            return;
        }
        // List entries are removed one object at a time. A slot is cleared whenever the argument
        // has the slot's type, whichever object currently fills it.
        if (listener instanceof ILoginListener)
            loginListeners.remove(listener);
        if (listener instanceof INotifyListener)
            notifyListeners.remove(listener);
        if (listener instanceof ICloudFileListener)
            cloudFileListener = null;
        if (listener instanceof ILogFileListener)
            LogConfig.configLogListener(null);
        if (listener instanceof ICallerCallBack)
            callerCallBack = null;

        if (listener instanceof IConfMfCallBack) {
            confMfCallBack = null;
        }

        LogUtil.i(TAG, "unregister listener type: %s", listener);
    }

    @Override
    public void onAuthorizeStart(int callId, ReturnData data) {
        for (ILoginListener listener : loginListeners) {
            listener.onLoginStart();
        }
    }

    /**
     * Listeners hear the result before the session is initialised.
     */
    @Override
    public void onAuthorizeReturn(int callId, ReturnData<User> data) {
        for (ILoginListener listener : loginListeners) {
            // outdate is true only when the result's timestamp is exactly 1.
            listener.onLoginResult(data.getCode(), data.getTimestamp() == 1);
        }
        // A session is started only for an OK result carrying the user.
        if (data.isOK()) {
            ServiceFactory.instance().getUserService().initSession(data.getData());
        }
        LogUtil.i(TAG, "start sync down service, callId = %d", callId);
    }

    @Override
    public void onLogoutReturn(int callId, ReturnData data) {
        LogUtil.i(TAG, "onLogoutReturn->callId = %d, result = %s", callId, data);
        // The scheduled sync is cancelled whatever the logout result.
        ScheduleUtil.cancelSyncTask(ContextHolder.getContext());
    }

    @Override
    public void onUnreadCountsQuery(int callId, ReturnData<Map<String, Integer>> data) {
        LogUtil.i(TAG, "onUnreadCountQuery, callId = %d, rs = %s", callId, data);
        // A failed query is only logged; listeners get no callback.
        if (!data.isOK()) {
            return;
        }
        for (INotifyListener notifyListener : notifyListeners) {
            notifyListener.onUnreadCountQuery(data.getData());
        }
    }

    @Override
    public void onSessionStatusQuery(int callId, ReturnData<List<SessionStatus>> data) {
        LogUtil.i(TAG, "onSessionStatusQuery, callId = %d, rs = %s", callId, data);
        // A failed query is only logged; listeners get no callback.
        if (!data.isOK()) {
            return;
        }
        for (INotifyListener notifyListener : notifyListeners) {
            notifyListener.onSessionStatusQuery(data.getData());
        }
    }

    /**
     * Returns 0 when no caller callback is registered.
     */
    public long getCallerUserId() {
        long userId = 0;
        if(callerCallBack != null) {
            userId =  callerCallBack.getCallerUserId();
        }
        return userId;
    }

    public boolean setUserAvatar(ImageView imageView, long imid, int userId) {
        // Returns false when no caller callback is registered.
        boolean result = false;
        if(callerCallBack != null) {
            result =  callerCallBack.setUserAvatar(imageView, imid, userId);
        }
        return result;
    }

    public String getChatName(long sessionId, long chatType) {
        // Returns null when no caller callback is registered.
        String result = null;
        if(callerCallBack != null) {
            LogUtil.i(TAG, "getChatName, chatId = %d, chatType = %d", sessionId, chatType);
            result =  callerCallBack.getChatName(sessionId, chatType);
        }
        return result;
    }

    public long[] getConfMem(long sessionId) {

        // Returns null when no caller callback is registered.
        long[] result = null;
        if(callerCallBack != null) {
            LogUtil.i(TAG, "getConfMem, confId = %d", sessionId);
            result =  callerCallBack.getConfMem(sessionId);
        }
        return result;
    }

    public ICloudFileListener getCloudFileListener() {
        return cloudFileListener;
    }

    public ICallerCallBack getCallerCallBack() {
        return callerCallBack;
    }

    /**
     * Maps the result to onGetConfMf(isResultValid, isForbiddenOrNotExist, wxMfUid, isLocal). A
     * success with no data gives (true, true, null). A success with data passes mfUid. Code 609
     * gives (true, false, null) and code 608 gives (false, false, null). Any other failure code
     * gets no callback.
     */
    @Override
    public void onMfThirdGet(int callId, ReturnData<MfThird> data) {
        LogUtil.i(TAG, "onMfThirdGet, callId = %d, rs = %s", callId, data);
        if(confMfCallBack != null) {
            if(data.isSuccess()) {
                if(data.isEmpty()) {
                    confMfCallBack.onGetConfMf(true,true,null,false);
                }else{
                    MfThird mfThird = data.getData();
                    confMfCallBack.onGetConfMf(true,true,mfThird.mfUid,false);
                }
            } else {
                if(data.getCode() == 609) {
                    confMfCallBack.onGetConfMf(true,false,null,false);
                } else if(data.getCode() == 608) {
                    confMfCallBack.onGetConfMf(false,false,null,false);
                }
            }
        }
    }

    /**
     * Same mapping as onMfThirdGet, with isLocal set to true.
     */
    @Override
    public void onMfThirdGetLocal(int callId, ReturnData<MfThird> data) {
        LogUtil.i(TAG, "onMfThirdGet, callId = %d, rs = %s", callId, data);
        if(confMfCallBack != null) {
            if(data.isSuccess()) {
                if(data.isEmpty()) {
                    confMfCallBack.onGetConfMf(true,true,null,true);
                }else{
                    MfThird mfThird = data.getData();
                    confMfCallBack.onGetConfMf(true,true,mfThird.mfUid,true);
                }
            } else {
                if(data.getCode() == 609) {
                    confMfCallBack.onGetConfMf(true,false,null,true);
                } else if(data.getCode() == 608) {
                    confMfCallBack.onGetConfMf(false,false,null,true);
                }
            }
        }
    }

    @Override
    public void onMfThirdRefresh(int callId, ReturnData<String> data) {
        LogUtil.i(TAG, "onMfThirdGet, callId = %d, rs = %s", callId, data);
        // Only an OK refresh is forwarded.
        if(confMfCallBack != null && data.isOK()) {
            confMfCallBack.onConfMfRefresh();
        }
    }
    

    /**
     * Implemented by the host. The getters above fall back to 0, false or null when it is absent.
     */
    @SuppressWarnings("EmptyMethod")
    public interface ICallerCallBack {

        long getCallerUserId();
        boolean setUserAvatar(ImageView imageView, long id, int avatarUserId);
        String getChatName(long sessionId, long chatType);
        long[] getConfMem(long sessionId);
        void onEarphoneModeUpdate(boolean result);
    }

    public interface ILoginListener {
        void onLoginStart();

        void onLoginResult(int result, boolean outdate);
    }

    public interface INotifyListener {
        void onLastNotifyDelete(long timeLong);

        void onUnreadCountQuery(Map<String, Integer> counts);

        void onAtCountQuery(Map<String, Integer> result);

        void onSessionStatusQuery(List<SessionStatus> statuses);
    }

    public interface ICloudFileListener {
        void onCloudFilePreview(Context context, String path);

        void onSaveCloudJsonToCloud(Context context, String path);

        void onSaveLocalFileToCloud(Context context, String path);

        void onSaveLinkToCloud(Context context, String path, String fileName);
    }

    public interface ILogFileListener extends ILogListener {
    }

    public interface IConfMfCallBack {
        /**
         * Argument order is validity, forbidden-or-not-exist, uid, local; the two flags are easy
         * to swap.
         */
        void onGetConfMf(boolean isResultValid, boolean isForbiddenOrNotExist, String wxMfUid,boolean isLocal);
        void onConfMfRefresh();
    }

}
