/*
 * Declares user-module listeners for reading one setting or all settings, updating a setting,
 * logout, authorization and task statistics, each taking a requestId and a ReturnData. IUserEvent
 * extends all six.
 */
package com.sellelor.tasksdk.core.event;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.TaskStatData;
import com.sellelor.tasksdk.core.entity.User;
import com.sellelor.tasksdk.core.entity.UserSetting;

import java.util.List;

/**
 * 用户模块事件侦听
 */
public class UserEvent {
    public interface IGetSettingValueEvent {
        public void onGetSettingValueReturn(int requestId, ReturnData<UserSetting> result);
    }

    public interface IGetSettingsEvent {
        public void onGetSettingsReturn(int requestId, ReturnData<List<UserSetting>> result);
    }

    public interface IUpdateSettingEvent {
        public void onUpdateSettingReturn(int requestId, ReturnData<UserSetting> result);
    }

    public interface IUserLogoutEvent {
        /**
         * Logout is typed ReturnData<Void>, so its payload can hold no value other than null.
         */
        public void onLogoutReturn(int requestId, ReturnData<Void> result);
    }

    public interface IUserAuthorizeEvent {
        /**
         * Authorization has a start callback with the raw ReturnData type and a return callback
         * that delivers the User.
         */
        public void onAuthorizeStart(int requestId, ReturnData result);
        public void onAuthorizeReturn(int requestId, ReturnData<User> result);
    }

    public interface IStatEvent{
        public void onTaskStatQuery(int requestId, ReturnData<TaskStatData> result);
    }

    // TODO: 维护接口继承列表，独立模块也按上面列出的接口继承
    public interface IUserEvent extends IGetSettingValueEvent, IGetSettingsEvent, IUpdateSettingEvent, IUserLogoutEvent,IUserAuthorizeEvent, IStatEvent{
    }
}
