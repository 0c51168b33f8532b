/*
 * Keeps a process-wide cache of users' presence states, starts background tasks that query or
 * subscribe to presence, and passes incoming presence messages to registered listeners on the
 * application handler. Most entry points first call isShow(), which passes when no user is logged
 * in or when the logged-in user's config allows chat; when it fails, caching, registration and
 * queries are skipped. processStatusMsg caches the new state, posts a notification to every
 * listener, and, for the app's own user, updates a do-not-disturb flag stored under a per-user
 * preference key. unsuballUserStatus drops all listeners and cached entries before it starts the
 * unsubscribe task.
 */
package com.sellelor.uc.base.state;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.chat.QueryUserStatusTask;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.MessagePresence;
import com.sellelor.uc.thrift.PresenceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserStatusManager {
    
    private static final String TAG = "UserStatusManager";
    
    /**
     * Created lazily by getInstance; because that getter is synchronized, threads racing on the
     * first call still get one shared instance.
     */
    private static UserStatusManager instance;
    
    /**
     * Maps a user id to the last known presence; reads and writes go through the synchronized
     * accessors below, so they share this object's monitor.
     */
    private HashMap<Integer, PresenceType> cacheStatus = new HashMap<Integer, PresenceType>();
    
    /**
     * Registration order matters: notifyLastListener delivers only to the most recently added
     * entry.
     */
    private List<OnUserStatusChangeListener> listeners = new ArrayList<OnUserStatusChangeListener>(5);
    
    /**
     * Only a true value is effectively cached: while the field is false, isNoDisturb re-reads the
     * preference on every call.
     */
    private boolean no_disturb;
    
    private UserStatusManager() {
        
    }
    
    public static synchronized UserStatusManager getInstance() {
        if (null == instance) {
            instance = new UserStatusManager();
        }
        return instance;
    }
    
    public boolean isShow() {
        UserInfo userInfo = MyApplication.getInstance().getLoginUser();
        // A null login user counts as showable, so calls made before login still cache and query.
        return userInfo == null || userInfo.config.canChat();
    }
    
    public synchronized PresenceType getCachedStatus(int userId) {
        return cacheStatus.get(userId);
    }
    
    public synchronized void clearCache() {
        cacheStatus.clear();
    }
    
    /**
     * Inserts or overwrites; updateCachedStatus below only replaces an existing entry, so a status
     * for a user who was never cached is ignored there.
     */
    public synchronized void addCachedStatus(int userId, PresenceType status) {
        if (!isShow()) {
            return;
        }
        cacheStatus.put(userId, status);
    }
    
    public synchronized void updateCachedStatus(int userId, PresenceType status) {
        if (isShow() && cacheStatus.containsKey(userId)) {
            cacheStatus.put(userId, status);
        }
    }
    
    public void registerUserStatusChangedListener(OnUserStatusChangeListener l) {
        if (!isShow()) {
            return;
        }
        // The contains check makes a repeated registration a no-op, with equality decided by the
        // listener's equals method.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }
    
    public void unRegisterUserStatusChangedListener(OnUserStatusChangeListener l) {
        listeners.remove(l);
    }
    
    public void queryUserStatus(int userId) {
        queryUserStatus(new int[] {userId});
    }
    
    /**
     * Query-only task: the ids go in the first slot, with no second or third id array and no
     * unsubscribe-all; results are handled inside the task.
     */
    public void queryUserStatus(int[] userIds) {
        if (!isShow()) {
            return;
        }
        new QueryUserStatusTask(userIds, null, null, false).executeOnExecutor(
                ThreadPool.COMMON_THREAD_POOL, new Void[0]);
    }
    
    public void queryUserStatus(int[] userIds, OnTaskFinishListener<List<UserStatus>> listener) {
        if (!isShow()) {
            return;
        }
        new QueryUserStatusTask(userIds, listener).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL,
                new Void[0]);
    }
    
    /**
     * Same task, but the ids go in the second slot, which this method uses for subscription.
     */
    public void subscribeUserStatus(int[] userIds) {
        if (!isShow()) {
            return;
        }
        
        new QueryUserStatusTask(null, userIds, null, false).executeOnExecutor(
                ThreadPool.COMMON_THREAD_POOL, new Void[0]);
    }
    
    /*重置所有的订阅信息(即unsubscribe所有群组和人的状态消息)*/
    public void unsuballUserStatus() {
        if (!isShow()) {
            return;
        }
        // Listeners and cache are emptied before the task is queued, so listeners registered
        // before this call get no further notifications unless they register again.
        listeners.clear();
        clearCache();
        new QueryUserStatusTask(null, null, null, true).executeOnExecutor(
                ThreadPool.COMMON_THREAD_POOL, new Void[0]);
    }
    
    /**
     * General form: the three id arrays and the unsubscribe flag are handed to the task unchanged.
     */
    public void queryUserStatus(int[] userIds, int[] friendIds, int[] discussIds,
            boolean unsuballGrp) {
        if (!isShow()) {
            return;
        }
        new QueryUserStatusTask(userIds, friendIds, discussIds, unsuballGrp).executeOnExecutor(
                ThreadPool.COMMON_THREAD_POOL, new Void[0]);
    }
    
    public void processStatusMsg(final Message message) {
        if (null == message || !isShow()) {
            LogUtil.e(TAG, "processStatusMsg-> msg is null or no show");
            return;
        }
        final MessagePresence content = (MessagePresence) message.content;
        if (null == content || content.status == null) {
            LogUtil.w(TAG, "processStatusMsg->error presence content = %s", content);
            return;
        }
        
        final int userID = message.from.userID;
        // The status is resolved again from its numeric value; an unknown value gives null, and
        // the message is then dropped without caching or notifying.
        PresenceType status = PresenceType.findByValue(content.status.getValue());
        if (status != null) {
            addCachedStatus(userID, status);
            // Example: a Busy presence from user 42 yields the one-element list [42 → Busy].
            final List<UserStatus> userStatusList = new ArrayList<UserStatus>(1);
            userStatusList.add(new UserStatus(userID, status));
            // Listeners run on the application handler's thread, not the caller's; the cache is
            // written first, so a listener calling getCachedStatus sees the new value.
            MyApplication.getInstance().getHandler().post(new Runnable() {
                
                @Override
                public void run() {
                    UserStatusManager.getInstance().notifyAllListener(true, userStatusList);
                    
                }
            });
            // Only the logged-in user's own presence changes the do-not-disturb flag.
            if (userID == MyApplication.getInstance().getAppUserId()) {
                setNoDisturb(status);
            }
        }
        
    }
    
    /**
     * call is passed through as given: processStatusMsg sends true, notifyLastListener sends
     * false.
     */
    public void notifyAllListener(boolean call, List<UserStatus> userStatusList) {
        for (OnUserStatusChangeListener l : listeners) {
            l.onReceive(call, userStatusList);
        }
    }
    
    public void notifyLastListener(List<UserStatus> userStatusList) {
        if (!listeners.isEmpty()) {
            listeners.get(listeners.size() - 1).onReceive(false, userStatusList);
        }
    }
    
    /**
     * Once true, the field stays true until setNoDisturb clears it; while false, each call
     * consults the preference stored under "status" plus the app user id.
     */
    public boolean isNoDisturb() {
        if (!no_disturb) {
            no_disturb = PreferenceMgr.getInstance().getBooleanConfigValue(
                    "status" + MyApplication.getInstance().getAppUserId());
        }
        return no_disturb;
    }
    
    public void setNoDisturb(PresenceType type) {
        if (type != null) {
            // Busy and Meeting count as do-not-disturb, and every other type, for example Away or
            // Call, clears it; a null type leaves both the field and the preference untouched.
            no_disturb = (type == PresenceType.Busy || type == PresenceType.Meeting);
            PreferenceMgr.getInstance().setBooleanConfigValue(
                    "status" + MyApplication.getInstance().getAppUserId(), no_disturb);
        }
    }
    
    /**
     * Call, Meeting_Phone and Meeting_Ctrl share the call icon; any enum value not listed is
     * logged and falls back to the online icon.
     */
    public static int getResourceId(PresenceType presenceType) {
        switch (presenceType) {
        case Online:
            return R.drawable.user_status_online_icon;
        case Busy:
            return R.drawable.user_status_busy_icon;
        case Away:
            return R.drawable.user_status_away_icon;
        case Meeting:
            return R.drawable.user_status_conf_icon;
        case Call:
        case Meeting_Phone:
        case Meeting_Ctrl:
            return R.drawable.user_status_call_icon;
        case Offline:
            return R.drawable.user_status_offline_icon;
        default:
            LogUtil.w(TAG, "getResourceId->unkown PresenceType " + presenceType.getValue());
            return R.drawable.user_status_online_icon;
        }
    }
    
    public static interface OnUserStatusChangeListener {
        
        public void onReceive(boolean call, List<UserStatus> userStatusList);
        
    }
    
    /**
     * Pairs a user id with its presence, in the form listeners receive.
     */
    public static class UserStatus {
        
        public int userID;
        
        public PresenceType status;
        
        public UserStatus(int userID, PresenceType status) {
            this.userID = userID;
            this.status = status;
        }
    }
    
}
