/*
 * Declares user settings access, session setup, login and logout, plus checks of the current login
 * state.
 */
package com.sellelor.tasksdk.core.service;

import com.sellelor.tasksdk.core.entity.AuthorizeInfo;
import com.sellelor.tasksdk.core.entity.User;

public interface IUserService {
    int getSettingValue(String group, String key);
    int getSettings(String key);
    int updateSetting(String group, String key, String value);

    int initSession(User user);

    /**
     * Login state is exposed as separate logged-in and logging-in checks, plus the last login
     * error code.
     */
    boolean isLogined();

    boolean isLogining();

    int getLoginErrCode();

    int login(AuthorizeInfo authInfo);

    int queryTaskStat(long uid);

    /** 清除登录状态*/
    void cleanLoginState();

    /** 刷新登陆状态*/
    void refreshLoginState(int errCode);

    int logout();
}
