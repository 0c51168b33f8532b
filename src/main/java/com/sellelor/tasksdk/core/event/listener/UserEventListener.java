/*
 * Fans each user result (authorize start and return, logout, settings list, single setting value,
 * setting update, task statistics) out to all registered listeners with the same request code and
 * result. Each callback wraps its loops in an EventRunnable given to
 * MainThreadUtil.runOnMainThread, so listeners run when that helper executes the task. Seven
 * copy-on-write lists are filled by registerEvent. An object implementing the full IUserEvent goes
 * only into mUserEvents and hears all seven callbacks. Any other object goes into every narrow
 * list whose interface it implements. Full listeners are always called before narrow ones, each
 * list in registration order.
 */
package com.sellelor.tasksdk.core.event.listener;

import com.sellelor.base.local.MainThreadUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.TaskStatData;
import com.sellelor.tasksdk.core.entity.User;
import com.sellelor.tasksdk.core.entity.UserSetting;
import com.sellelor.tasksdk.core.event.UserEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 用户事件通知对象
 */
public class UserEventListener implements UserEvent.IUserEvent {
    /**
     * Full IUserEvent listeners; copy-on-write so dispatch loops read a snapshot and concurrent
     * register or unregister calls cannot break an iteration in progress.
     */
    private CopyOnWriteArrayList<UserEvent.IUserEvent> mUserEvents = new CopyOnWriteArrayList<>();
    /**
     * This one narrow list serves two callbacks, onAuthorizeStart and onAuthorizeReturn. The other
     * narrow lists each map to exactly one callback.
     */
    private CopyOnWriteArrayList<UserEvent.IUserAuthorizeEvent> mUserAuthorizeEvents = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<UserEvent.IUserLogoutEvent> mUserLogoutEvents = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<UserEvent.IGetSettingValueEvent> mGetSettingValueEvents = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<UserEvent.IGetSettingsEvent> mGetSettingsEvents = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<UserEvent.IUpdateSettingEvent> mUpdateSettingEvents = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<UserEvent.IStatEvent> mStatEvents = new CopyOnWriteArrayList<>();

    /**
     * Delivers the authorize result carrying a User, first to full listeners, then to
     * authorize-only listeners.
     */
    @Override
    public void onAuthorizeReturn(final int reqCode, final ReturnData<User> returnData) {
        // reqCode and returnData are final and captured by EventRunnable. Its run(reqCode,
        // returnData) override does the fan-out when MainThreadUtil executes it.
        MainThreadUtil.runOnMainThread(new EventRunnable<User>(reqCode, returnData) {
            @Override
            public void run(int reqCode, ReturnData<User> returnData) {
                // Full listeners go first, so an object registered both ways could never exist.
                // registerEvent puts each object in only one group.
                for (UserEvent.IUserEvent e : mUserEvents) {
                    e.onAuthorizeReturn(reqCode, returnData);
                }
                for (UserEvent.IUserAuthorizeEvent e : mUserAuthorizeEvents) {
                    e.onAuthorizeReturn(reqCode, returnData);
                }
            }
        });
    }

    /**
     * Reaches the same authorize-only listeners as onAuthorizeReturn, so such a listener sees both
     * the start and the return of one request under the same reqCode.
     */
    @Override
    public void onAuthorizeStart(final int reqCode, final ReturnData returnData) {
        MainThreadUtil.runOnMainThread(new EventRunnable(reqCode, returnData) {
            @Override
            public void run(int reqCode, ReturnData returnData) {
                for (UserEvent.IUserEvent e : mUserEvents) {
                    e.onAuthorizeStart(reqCode, returnData);
                }
                for (UserEvent.IUserAuthorizeEvent e : mUserAuthorizeEvents) {
                    e.onAuthorizeStart(reqCode, returnData);
                }
            }
        });
    }

    /**
     * The settings list is handed over as one ReturnData. Every listener receives the same
     * instance.
     */
    @Override
    public void onGetSettingsReturn(final int reqCode, final ReturnData<List<UserSetting>> returnData) {
        MainThreadUtil.runOnMainThread(new EventRunnable<List<UserSetting>>(reqCode, returnData) {
            @Override
            public void run(int reqCode, ReturnData<List<UserSetting>> returnData) {
                for (UserEvent.IUserEvent e : mUserEvents) {
                    e.onGetSettingsReturn(reqCode, returnData);
                }
                for (UserEvent.IGetSettingsEvent e : mGetSettingsEvents) {
                    e.onGetSettingsReturn(reqCode, returnData);
                }
            }
        });
    }

    /**
     * Logout carries ReturnData<Void>, so listeners get only the request code and whatever status
     * the ReturnData holds.
     */
    @Override
    public void onLogoutReturn(final int reqCode, final ReturnData<Void> returnData) {
        MainThreadUtil.runOnMainThread(new EventRunnable<Void>(reqCode, returnData) {
            @Override
            public void run(int reqCode, ReturnData<Void> returnData) {
                for (UserEvent.IUserEvent e : mUserEvents) {
                    e.onLogoutReturn(reqCode, returnData);
                }
                for (UserEvent.IUserLogoutEvent e : mUserLogoutEvents) {
                    e.onLogoutReturn(reqCode, returnData);
                }
            }
        });
    }

    /**
     * Single-setting reads go to mGetSettingValueEvents. Updates below go to the separate
     * mUpdateSettingEvents, so one narrow listener can observe one without the other.
     */
    @Override
    public void onGetSettingValueReturn(final int reqCode, final ReturnData<UserSetting> returnData) {
        MainThreadUtil.runOnMainThread(new EventRunnable<UserSetting>(reqCode, returnData) {
            @Override
            public void run(int reqCode, ReturnData<UserSetting> returnData) {
                for (UserEvent.IUserEvent e : mUserEvents) {
                    e.onGetSettingValueReturn(reqCode, returnData);
                }
                for (UserEvent.IGetSettingValueEvent e : mGetSettingValueEvents) {
                    e.onGetSettingValueReturn(reqCode, returnData);
                }
            }
        });
    }

    @Override
    public void onUpdateSettingReturn(final int reqCode, final ReturnData<UserSetting> returnData) {
        MainThreadUtil.runOnMainThread(new EventRunnable<UserSetting>(reqCode, returnData) {
            @Override
            public void run(int reqCode, ReturnData<UserSetting> returnData) {
                for (UserEvent.IUserEvent e : mUserEvents) {
                    e.onUpdateSettingReturn(reqCode, returnData);
                }
                for (UserEvent.IUpdateSettingEvent e : mUpdateSettingEvents) {
                    e.onUpdateSettingReturn(reqCode, returnData);
                }
            }
        });
    }

    /**
     * Routes statistics results to full listeners and to IStatEvent listeners only.
     */
    @Override
    public void onTaskStatQuery(final int reqCode, final ReturnData returnData) {
        MainThreadUtil.runOnMainThread(new EventRunnable<TaskStatData>(reqCode, returnData) {
            @Override
            public void run(int reqCode, ReturnData<TaskStatData> returnData) {
                for (UserEvent.IUserEvent e : mUserEvents) {
                    e.onTaskStatQuery(reqCode, returnData);
                }
                for (UserEvent.IStatEvent e : mStatEvents) {
                    e.onTaskStatQuery(reqCode, returnData);
                }
            }
        });
    }


    /**
     * Null or an object implementing none of the interfaces matches no instanceof test and is
     * ignored. Adding the same object twice makes it receive every callback twice.
     */
    public void registerEvent(Object obj) {
        // The else keeps a full listener out of every narrow list, even if it also implements
        // them, so each callback reaches it once.
        if (obj instanceof UserEvent.IUserEvent) {
            mUserEvents.add((UserEvent.IUserEvent) obj);
        } else {
            // Independent ifs: an object implementing IUserLogoutEvent and IStatEvent ends up in
            // two lists and gets onLogoutReturn and onTaskStatQuery, but no authorize or settings
            // callbacks.
            if (obj instanceof UserEvent.IUserAuthorizeEvent) {
                mUserAuthorizeEvents.add((UserEvent.IUserAuthorizeEvent) obj);
            }
            if (obj instanceof UserEvent.IUserLogoutEvent) {
                mUserLogoutEvents.add((UserEvent.IUserLogoutEvent) obj);
            }
            if (obj instanceof UserEvent.IGetSettingsEvent) {
                mGetSettingsEvents.add((UserEvent.IGetSettingsEvent) obj);
            }
            if (obj instanceof UserEvent.IGetSettingValueEvent) {
                mGetSettingValueEvents.add((UserEvent.IGetSettingValueEvent) obj);
            }
            if (obj instanceof UserEvent.IUpdateSettingEvent) {
                mUpdateSettingEvents.add((UserEvent.IUpdateSettingEvent) obj);
            }
            if (obj instanceof UserEvent.IStatEvent) {
                mStatEvents.add((UserEvent.IStatEvent) obj);
            }
        }
    }

    /**
     * Uses the same branching as registerEvent to find the lists the object was added to. remove
     * drops only the first matching entry, so a twice-registered object needs two calls.
     */
    public void unregisterEvent(Object obj) {
        if (obj instanceof UserEvent.IUserEvent) {
            mUserEvents.remove(obj);
        } else {
            if (obj instanceof UserEvent.IUserAuthorizeEvent) {
                mUserAuthorizeEvents.remove(obj);
            }
            if (obj instanceof UserEvent.IUserLogoutEvent) {
                mUserLogoutEvents.remove(obj);
            }
            if (obj instanceof UserEvent.IGetSettingsEvent) {
                mGetSettingsEvents.remove(obj);
            }
            if (obj instanceof UserEvent.IGetSettingValueEvent) {
                mGetSettingValueEvents.remove(obj);
            }
            if (obj instanceof UserEvent.IUpdateSettingEvent) {
                mUpdateSettingEvents.remove(obj);
            }
            if (obj instanceof UserEvent.IStatEvent) {
                mStatEvents.remove(obj);
            }
        }
    }
}
