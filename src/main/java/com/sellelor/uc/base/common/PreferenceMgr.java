/*
 * Wraps Android SharedPreferences in two singletons created on first use. The common one is backed
 * by the app's default preferences file. The per-user one is backed by a file named from the
 * global "global_user_prefname" param or, when that is empty, from the last login account kept in
 * the common file. Typed getters return "", 0 or false for an empty key or a missing store, and
 * setters write through a cached Editor and commit synchronously. clearUserInstance drops the user
 * singleton, so the next getUserInstance rebuilds it against whichever user file is current then.
 */
package com.sellelor.uc.base.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.settings.UserInfo;

import java.util.ArrayList;

/**
 * 应用配置管理类<br/>
 * <p/>
 * 1)应用的配置缺省分为公共配置{@link PreferenceMgr#commonInstance}和用户配置{@link PreferenceMgr#userInstance}<br/>
 * 2)每个用户的配置都是独立存储的<br/>
 * <p/>
 */
public class PreferenceMgr
{
    private static final String TAG = "PreferenceMgr";

    public static final String CALL_PHONE_NUM_LIST = "call_phone_num_list";

    /**
     * 公共配置的实例
     */
    private static volatile PreferenceMgr commonInstance;
    /**
     * 用户配置的实例
     */
    private static volatile PreferenceMgr userInstance;

    /**
     * 实例为用户配置标记
     */
    private boolean isUserInstance;

    /**
     * 配置对象
     */
    private SharedPreferences pref;

    /**
     * editor
     */
    private SharedPreferences.Editor editor;

    /**
     * Joins items in putStringArrayList and splits them in getStringArrayList. As a regex "#"
     * matches only itself.
     */
    private static final String SEPARATE_STR = "#";// phone numbers separate tag

    // 私有构造函数，保证多线程情况下的单例
    private PreferenceMgr()
    {
    }

    /**
     * 从公共配置中获取实例
     * 
     * @return PreferenceMgr
     */
    public static PreferenceMgr getInstance()
    {
        // Double-checked locking: the second null test runs under the class lock, and the volatile
        // field makes another thread's assignment visible to the first test.
        if (commonInstance == null)
        {
            synchronized (PreferenceMgr.class)
            {
                if (commonInstance == null)
                {
                    commonInstance = new PreferenceMgr();
                    commonInstance.isUserInstance = false;
                    commonInstance.createPreference();
                }
            }
        }

        return commonInstance;
    }

    /**
     * Sets pref and editor for this instance. It runs once when the singleton is built and again
     * from getPref whenever pref is null.
     */
    private void createPreference()
    {
        if (this.isUserInstance)
        {
            String userPrefName = MyApplication.getInstance().getGlobalParams().getAsString("global_user_prefname");
            // If no user is logged in, the file name is derived from the last login account in the
            // common store, so the user instance reads and writes the previous user's file.
            if (TextUtils.isEmpty(userPrefName))
            {
                userPrefName = UserInfo.getUserPrefName(getLastUserKey()); // load last used preference
                LogUtil.w(TAG, "getUserInstance->user not login, will use lastUserPref:%s", userPrefName);
            }
            this.pref = MyApplication.getInstance().getSharedPreferences(userPrefName, Context.MODE_PRIVATE);
            this.editor = this.pref.edit();
        }
        else
        {
            this.pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
            this.editor = this.pref.edit();
        }
    }

    /**
     * Retries creation once when pref is missing. If it is still null it logs and returns null,
     * and the typed getters check for that case.
     */
    public SharedPreferences getPref()
    {
        if (null == this.pref)
        {
            createPreference();
            if (null == this.pref)
            {
                LogUtil.w(TAG, "getPref-> create fail");
            }
        }

        return this.pref;
    }

    /**
     * 从用户配置中获取实例
     * 
     * @return PreferenceMgr
     */
    public static PreferenceMgr getUserInstance()
    {
        if (userInstance == null)
        {
            synchronized (PreferenceMgr.class)
            {
                if (userInstance == null)
                {
                    // The object is fully set up in a local variable before it is published to
                    // userInstance, so a thread that passes the outer null check never gets one
                    // without pref.
                    PreferenceMgr instance = new PreferenceMgr();
                    instance.isUserInstance = true;
                    instance.createPreference();
                    userInstance = instance;
                }
            }
        }

        return userInstance;
    }

    /**
     * Reads the account from the common store, so calling it also creates the common instance if
     * it doesn't exist yet.
     */
    public static String getLastUserKey()
    {
        return UserInfo.generateUserKey(getInstance().getStringConfigValue("last_login_user_account"));
    }

    /**
     * On an empty key or missing store the getters return defaults instead of throwing. A key
     * stored under another type still makes SharedPreferences throw ClassCastException.
     */
    public String getStringConfigValue(String key)
    {
        if (TextUtils.isEmpty(key) || getPref() == null)
        {
            return "";
        }

        return getPref().getString(key, "");
    }

    public int getIntConfigValue(String key)
    {
        if (TextUtils.isEmpty(key) || getPref() == null)
        {
            return 0;
        }

        return getPref().getInt(key, 0);
    }

    public long getLongConfigValue(String key)
    {
        if (TextUtils.isEmpty(key) || getPref() == null)
        {
            return 0L;
        }

        return getPref().getLong(key, 0L);
    }

    public boolean getBooleanConfigValue(String key)
    {
        if (TextUtils.isEmpty(key) || getPref() == null)
        {
            return false;
        }

        return getPref().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and returns false on failure. Only this setter and
     * removeConfigValue log that failure; the int, long and boolean setters ignore the result.
     */
    public void setStringConfigValue(String key, String value)
    {
        if (TextUtils.isEmpty(key) || getEditor() == null)
        {
            return;
        }

        editor.putString(key, value);
        if (!editor.commit())
        {
            LogUtil.e(TAG, "setStringConfigValue-> getStringConfigValue failed!key=%s", key);
        }
    }

    public void setIntConfigValue(String key, int value)
    {
        if (TextUtils.isEmpty(key) || getEditor() == null)
        {
            return;
        }

        editor.putInt(key, value);
        editor.commit();
    }

    public void setLongConfigValue(String key, long value)
    {
        if (TextUtils.isEmpty(key) || getEditor() == null)
        {
            return;
        }

        editor.putLong(key, value);
        editor.commit();
    }

    public void setBooleanConfigValue(String key, boolean value)
    {
        if (TextUtils.isEmpty(key) || getEditor() == null)
        {
            return;
        }

        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Splits on "#" and drops empty pieces. Example: "123#456#" gives ["123", "456"], "##" gives
     * an empty list, and a missing key gives an empty list.
     */
    public ArrayList<String> getStringArrayList(String key)
    {
        String allString = getPref().getString(key, "");
        ArrayList<String> retList = new ArrayList<String>();
        if (!allString.isEmpty())
        {
            String[] numArray = allString.split(SEPARATE_STR);
            for (String num : numArray)
            {
                if (!num.isEmpty())
                {
                    retList.add(num);
                }
            }
        }

        return retList;
    }

    /**
     * A null or empty list returns without writing, so the previous value stays stored; use
     * removeConfigValue to clear it. Example: ["123", "456"] is stored as "123#456#". An element
     * that contains "#" is read back as several elements.
     */
    public void putStringArrayList(String key, ArrayList<String> sList)
    {
        String allString = "";
        if (VerifyUtil.isNullOrEmpty(sList) || getEditor() == null)
        {
            return;
        }

        for (String phoneNum : sList)
        {
            allString += phoneNum;
            allString += SEPARATE_STR;
        }
        editor.putString(key, allString);
        editor.commit();

    }

    /**
     * 初始化<br/>
     * 写入缺省的配置<br/>
     * 1)存入是否为首次启动应用的标记——first_start_app<br/>
     * 2)存入是否为首次登陆应用的标记——first_login_app<br/>
     * 3)存入上次是否应用异常退出的标记——last_quit_by_crash<br/>
     * 4)存入上次登陆的帐号名——last_login_user_account<br/>
     * 5)存入上次登陆的帐号的密码——last_login_user_pwd<br/>
     * 6)存入上次手动登录的时间——last_manual_login_time<br/>
     * 7)存入接口版本号——interface_version<br/>
     * 8)存入消息协议的版本号——message_version<br/>
     * 9)存入socket超时秒数——socket_timeout_seconds<br/>
     * 10)存入应用当前的版本号——client_version<br/>
     * 11)存入当前环境——uc_current_env_key<br/>
     */
    public void init()
    {
        // Overwrites every listed key on each call, including blanking the stored account and
        // password. All of them are committed together at the end. It uses the editor field
        // directly, so the store must already have been created.
        editor.putBoolean("first_start_app", true);
        editor.putBoolean("first_login_app", true);
        editor.putBoolean("last_quit_by_crash", false);
        editor.putString("last_login_user_account", "");
        editor.putString("last_login_user_pwd", "");
        editor.putLong("last_manual_login_time", 0);

        // String.valueOf(1.0) stores the text "1.0", not a float.
        editor.putString("interface_version", String.valueOf(1.0));
        editor.putInt("message_version", 0);
        editor.putInt("socket_timeout_seconds", 10);
        editor.putInt("client_version", DeviceUtil.getClientVersionCode());
        editor.putString("uc_current_env_key", Constants.UC_CURRENT_ENV_SERVER);

        editor.commit();
    }

    /**
     * 移除指定的配置对象
     * 
     * @param key 指定要移除的配置key
     * @return void
     */
    public void removeConfigValue(String key)
    {
        if (TextUtils.isEmpty(key) || getEditor() == null)
        {
            return;
        }

        editor.remove(key);
        if (!editor.commit())
        {
            LogUtil.e(TAG, "removeConfigValue-> remove failed!key = %s", key);
        }
    }

    /**
     * When no editor is cached, builds the store and editor with the same file-name rule as
     * createPreference.
     */
    private SharedPreferences.Editor getEditor()
    {
        if (null == this.editor)
        {
            if (this.isUserInstance)
            {
                String userPrefName = MyApplication.getInstance().getGlobalParams().getAsString("global_user_prefname");
                if (TextUtils.isEmpty(userPrefName))
                {
                    userPrefName = UserInfo.getUserPrefName(getLastUserKey()); // load last used preference
                    LogUtil.w(TAG, "getUserInstance->user not login, will use lastUserPref:%s", userPrefName);
                }
                userInstance.pref = MyApplication.getInstance().getSharedPreferences(userPrefName, Context.MODE_PRIVATE);
                userInstance.editor = userInstance.pref.edit();
            }
            else
            {
                commonInstance.pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
                commonInstance.editor = commonInstance.pref.edit();
            }
        }

        return this.editor;
    }

    /**
     * Removes every key in this instance's file. It does nothing if no editor has been created
     * yet.
     */
    public void clear()
    {
        if (this.editor != null)
        {
            this.editor.clear();
            this.editor.commit();
        }
    }

    /**
     * Synchronized on the class, the same lock getUserInstance takes, so a reset can't interleave
     * with creation. Callers that still hold the old object keep using the old user file.
     */
    public synchronized static void clearUserInstance()
    {
        LogUtil.i(TAG, "clearUserInstance");
        userInstance = null;
    }
}
