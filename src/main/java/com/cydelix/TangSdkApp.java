package com.cydelix;

import android.content.Context;

import com.cydelix.db.DbManager;
import com.cydelix.net.http.HttpErrorCode;
import com.cydelix.reference.skin.manager.loader.SkinManager;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.share.ShareManager;

/**
 * The meeting SDK's application state: its context, database, configuration, the settings of the
 * meeting being joined and the hosts of the meeting servers.
 */
public class TangSdkApp {
    /** The meeting servers of the online and the test environment. */
    static final String ONLINE_HOST = "https://meeting.server.example";
    static final String OFFLINE_HOST = "https://testmeeting.server.example";

    private static Context appContext;
    private static DbManager dbManager;
    private static QsConfig qsConfig;
    private static final CmdLine cmdLine = new CmdLine();
    private static final ShareManager shareManager = new ShareManager();
    private static TangInterface.Environment environment = TangInterface.Environment.ONLINE;

    public static synchronized void initSdk(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        qsConfig = new QsConfig(appContext);
        if (dbManager == null) {
            dbManager = new DbManager(appContext);
        }
        HttpErrorCode.init(appContext);
        SkinManager.getInstance().init(appContext);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static DbManager getDbManager() {
        return dbManager;
    }

    public static QsConfig getQsConfig() {
        return qsConfig;
    }

    public static CmdLine getmCmdLine() {
        return cmdLine;
    }

    public static ShareManager getShareManger() {
        return shareManager;
    }

    public static void setEnvironment(TangInterface.Environment env) {
        environment = env;
    }

    /**
     * The meeting server: the setting uc.server (the IM server, which serves the meeting paths
     * too) when given, else the host of the environment.
     */
    private static String server() {
        String server = System.getProperty("uc.server");
        if (server == null || server.isEmpty()) {
            return environment == TangInterface.Environment.ONLINE ? ONLINE_HOST : OFFLINE_HOST;
        }
        return server.contains("://") ? server : "https://" + server;
    }

    public static String getUniformHostUrl() {
        return server() + "/meeting/uniform/";
    }

    public static String getMeetserviceHostUrl() {
        return server() + "/meeting/meetservice/";
    }

    public static String getMeetnowHostUrl() {
        return server() + "/meeting/meetnow/";
    }

    public static String getStatisticHostUrl() {
        return server() + "/meeting/statistic/";
    }
}
