package com.dranevex.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogAgent {
    private static LogAgent infoCollector;
    public static Context scontext;
    public static final String PAGE_LEAVE = "leave";
    public static final String PAGE_ENTER = "enter";
    private String mLastPageName = "";
    private long mPageInTime;
    private String mInputText = "";
    private String mLastInputText = "";
    private InputJson mInput;
    private boolean mInputCollecting = false;
    private String mLastInputName = "";
    private static int sActNum;
    ExecutorService executor = Executors.newFixedThreadPool(2);


    private LogAgent(Context context) {
        Logger2.log("init YRDAgent ........");
        if (scontext == null) {
            scontext = context;
        }
        Intent intent = new Intent(context, InfoService.class);
        intent.putExtra("info_tag", "phone_info");
        context.startService(intent);
    }


    public void pageStart() {
        sActNum++;
    }

    public void pageStop() {
        sActNum--;
        if (sActNum == 0) {
            String json = Config.quotedPair("name", "Application") + "," + Config.quotedPair("what", "stop");
        }

    }

    public static void setId(String id) {
        InfoData.id = id;
        if (scontext != null) {
            InfoData.updateGeneralHeader(scontext);
        }
    }

    public static void setChannelId(String channelId) {
        InfoData.channelId = channelId;
        if (scontext != null) {
            InfoData.updateGeneralHeader(scontext);
        }
    }

    public static void setTdid(String tdid) {
        InfoData.tdid = tdid;
        if (scontext != null) {
            InfoData.updateGeneralHeader(scontext);
        }
    }

    public void setLocation(double longitude, double latitude) {
        InfoData.setLocation(longitude, latitude);
    }

    public String getVersion() {
        return "";
    }

    public String getDeviceId(Context context) {
        return "METHOD_DEPRECATED";
    }

    public static LogAgent onCreate(Context context) {
        if (infoCollector != null) {
            return infoCollector;
        }
        infoCollector = new LogAgent(context);
        return infoCollector;
    }

    public void onInput(InputJson input) {
        String str = input.toString();
        str = "{" + str + "}";
        if (str == null) {
            return;
        }
        final String json = String.format("{\"info.type\":\"%s\",\"info.category\":\"%s\",\"info.pagename\":\"%s\",\"info.act\":\"%s\",\"info.val\":%s,\"info.tm\":%s}",
                "INPUT", "input", "", "input", str,
                String.valueOf(System.currentTimeMillis()));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String sql = String.format("insert into events(data,created_at) values('%s',%d)", json.replace("'", "''"), System.currentTimeMillis());
                    EventApi.insert(scontext.getApplicationContext(), sql);
                } catch (Throwable e) {
                }
            }
        });
    }


    private void collectInput(InputJson input, boolean saveToFile) {
        String str = input.toString();
        str = "{" + str + "}";
        if (str == null) {
            return;
        }
        try {
            String sql = String.format("insert into events(data,created_at) values('%s',%d)", str.replace("'", "''"), System.currentTimeMillis());
            EventApi.insert(scontext.getApplicationContext(), sql);
        } catch (Throwable e) {
        }
    }

    // Builds the event JSON for known types and stores it in the events table off the calling thread.
    private void collect(String type, String val, String pageName, String act, String time, String category, Boolean use) {
        String str;
        if (type != null && type.equals("PAGE")) {
            str = String.format("{\"info.type\":\"%s\",\"info.category\":\"%s\",\"info.pagename\":\"%s\",\"info.act\":\"%s\",\"info.val\":%s,\"info.tm\":%s}",
                    type, category, pageName, act, val, time);
        } else if (type != null && type.equals("EVENT")) {
            str = String.format("{\"info.type\":\"%s\",\"info.category\":\"%s\",\"info.pagename\":\"%s\",\"info.act\":\"%s\",\"info.val\":%s,\"info.tm\":%s}",
                    type, category, pageName, act, val, time);
        } else if (type == null || !type.equals("REPORT")) {
            str = null;
        } else {
            str = String.format("{\"info.type\":\"%s\",\"info.category\":\"%s\",\"info.pagename\":\"%s\",\"info.act\":\"%s\",\"info.val\":%s,\"info.tm\":%s}",
                    type, category, pageName, act, val, time);
        }
        if (str == null) {
            return;
        }
        final String json = str;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String sql = String.format("insert into events(data,created_at) values('%s',%d)", json.replace("'", "''"), System.currentTimeMillis());
                    EventApi.insert(scontext.getApplicationContext(), sql);
                } catch (Throwable e) {
                }
            }
        });
    }


    public static void onEvent(String eventName, String pageName, Map<String, String> data) {
        if (infoCollector != null) {
            infoCollector.collectAction(eventName, pageName, data, Config.testMode);
        }
    }


    /**
     * 输入框添加focus,blur事件监听
     */
    public static void collectEditText(EditText editText) {
        EditTextListener editTextListener = new EditTextListener();
        editText.addTextChangedListener(editTextListener);
        editText.setOnFocusChangeListener(editTextListener);
    }


    public static void onEventWeb(String action, String pageName, String val) {
        if (infoCollector != null) {
            infoCollector.collectAction(action, pageName, val, Config.testMode);
        }
    }

    public static void onEvent(String eventName, Map<String, String> data) {
        if (infoCollector != null) {
            infoCollector.collectAction(eventName, "", data, Config.testMode);
        }
    }

    public static void logEnterEventOfPageNamed(String eventName, Map<String, String> data) {
        if (infoCollector != null) {
            infoCollector.collectPage(eventName, PAGE_ENTER, data, Config.testMode);
        }
    }

    public static void logLeaveEventOfPageNamed(String eventName, Map<String, String> data) {
        if (infoCollector != null) {
            infoCollector.collectPage(eventName, PAGE_LEAVE, data, Config.testMode);
        }
    }

    private static void onPage(String eventName, String action, Map<String, String> data) {
        if (infoCollector != null) {
            infoCollector.collectPage(eventName, action, data, Config.testMode);
        }
    }


    public void collectPage(String pageName, String action) {
        long ctm = System.currentTimeMillis();
        String _ct = String.valueOf(ctm);
        if (action.equals(PAGE_ENTER)) {
            mLastPageName = pageName;
            mPageInTime = System.currentTimeMillis();
        } else if (action.equals(PAGE_LEAVE)) {
            mInputCollecting = false;
        }
        if (mInputCollecting) {
            collectInputLoseFocusInfo(null);
        }
        collect("PAGE", "{}", pageName, "", _ct, action, false);


    }

    public void collectPage(String custom_param, String source_act, Map<String, String> args, boolean use) {
        long ctm = System.currentTimeMillis();
        if (source_act.equals(PAGE_LEAVE)) {
            mInputCollecting = false;
        }
        if (mInputCollecting) {
            collectInputLoseFocusInfo(null);
            mPageInTime = System.currentTimeMillis();
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("{");
        if (args != null && !args.isEmpty()) {
            Iterator iter = args.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                String val = (String) entry.getValue();
                stringBuffer.append(Config.quotedPair(key, val));
                stringBuffer.append(",");
            }
        }
        String object = stringBuffer.toString();
        if (object.charAt(object.length() - 1) == ',') {
            object = object.substring(0, object.length() - 1);
        }
        object += "}";
        collect("PAGE", object, custom_param, "", "" + ctm, source_act, use);
    }

    public void collectInputGetFocusInfo(String inputName, String text) {

        mInputText = text;

        mInputCollecting = true;

        mInput = new InputJson();
        mInput.action = inputName;
        mInput.text = mInputText;
        mLastInputName = inputName;
        mInput.pageName = mLastPageName;
        mInput.startTime = System.currentTimeMillis();
        mInput.timestamp = mPageInTime;
        Logger2.log("collectInputGetFocusInfo: " + inputName + ": " + mInput.toString());
    }

    public void collectInputGetFocusInfo(String pageName, String inputName, String text) {

        this.mLastPageName = pageName;

        collectInputGetFocusInfo(inputName, text);

    }


    public void collectInputLoseFocusInfo(String extraInfo) {

        mInputCollecting = false;
        if (mInput != null) {
            mInput.endTime = System.currentTimeMillis();
            mInput.text = mInputText.replace("\"","").replace("\\","");
            if (!"".equals(mInput.text)) {
                Logger2.log("collectInputLoseFocusInfo: " + mInput.toString());
                collectInput(mInput, false);
            }

        }
        mInputText = "";
    }

    public void collectInputString(String name, String value) {
        if (!mInputCollecting) {
            if (mLastInputName.equals(name)) {
                collectInputGetFocusInfo(mLastInputName, mLastInputText);
            }
        }

        if ("".equals(mInputText)) {
            mInputText = value;
        } else {
            mInputText += "," + value;
        }
        mLastInputText = value;
        Logger2.log("collectInputString: mInputText:" + mInputText);
    }

    public void setDebugEnable(boolean enable) {
        LogUploader.debugMode = enable;
    }

    public void collectAction(String action, String pageName, String val, boolean use) {

        if (mInputCollecting) {
            collectInputLoseFocusInfo(null);
        }
        collect("EVENT", val, pageName, action, String.valueOf(System.currentTimeMillis()), "click", use);
    }

    public void collectAction(String action, String extraInfo, Map<String, String> extraInfo2, boolean use) {

        if (mInputCollecting) {
            collectInputLoseFocusInfo(null);
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");

        if (extraInfo2 != null) {
            Iterator iter = extraInfo2.entrySet().iterator();
            String key;
            String val;
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                key = (String) entry.getKey();
                val = (String) entry.getValue();
                stringBuilder.append(Config.quotedPair(key, val));
                stringBuilder.append(",");
            }
        }

        String object = stringBuilder.toString();
        if (object.charAt(object.length() - 1) == ',') {
            object = object.substring(0, object.length() - 1);
        }
        object += "}";
        collect("EVENT", object, extraInfo, action, String.valueOf(System.currentTimeMillis()), "click", use);
    }

    public void collectAction(String action, Map<String, String> extraInfo, String args, boolean use) {

        if (mInputCollecting) {
            collectInputLoseFocusInfo(null);
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");

        if (extraInfo != null) {
            Iterator iter = extraInfo.entrySet().iterator();
            String key;
            String val;
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                key = (String) entry.getKey();
                val = (String) entry.getValue();
                stringBuilder.append(Config.quotedPair(key, val));
                stringBuilder.append(",");
            }
        }

        String object = stringBuilder.toString();
        if (object.charAt(object.length() - 1) == ',') {
            object = object.substring(0, object.length() - 1);
        }
        object += "}";

        collect("EVENT", object, args, action, String.valueOf(System.currentTimeMillis()), "click", use);
    }

    public void collectAction(String librarySync, boolean use) {

        if (mInputCollecting) {
            collectInputLoseFocusInfo(null);
        }
        collect("EVENT", "{}", "", librarySync, String.valueOf(System.currentTimeMillis()), "click", false);
    }

    public static void setSendNum(int transmissionFrequency) {
        if (transmissionFrequency > 0) {
            Config.batchSize = transmissionFrequency;
        }
    }

    public void setUId(String id) {
        InfoData.separator = id;
    }

    public void setLogEnable(boolean enable) {
        Config.debugEnabled = enable;
    }

    static class EditTextListener implements TextWatcher, View.OnFocusChangeListener {

        String str = null;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (str == null) {
                str = s.toString().replace("\"","").replace("\\","");
            } else {
                str = str + "," + s.toString().replace("\"","").replace("\\","");
            }

        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                Logger2.log("---------yes--------");
            } else {
                Logger2.log("---------no--------");
                Intent intent = new Intent(scontext, InfoService.class);
                intent.putExtra("info_tag", "phone_input");
                intent.putExtra("input", str);
                scontext.startService(intent);
            }
        }
    }

    public static void setJGRegisterId(String jgRegisterId) {
        if (scontext != null) {
            SharedPreferences sharedPreferences = scontext.getSharedPreferences("_SDK", Context.MODE_APPEND);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("jg_register_id", jgRegisterId);
            editor.commit();
        } else {
            System.err.println("please after init, add this method! ");
        }
    }

    public static void init(Context context, String appId, String userId) {
        InfoData.appId = appId;
        InfoData.extraInfo = userId;
        init(context);
    }

    private static void init(Context context) {
        CallBack callBack;
        if (context instanceof Activity) {
            callBack = new CallBack();
            Application app = ((Activity) context).getApplication();
            app.registerActivityLifecycleCallbacks(callBack);
        } else if (context instanceof Application) {
            callBack = new CallBack();
            Application app = (Application) context;
            app.registerActivityLifecycleCallbacks(callBack);
        }

        infoCollector = new LogAgent(context);
        scontext = context;
    }

    public static void setWebView(WebView webView) {
        String UserAgent = webView.getSettings().getUserAgentString();
        UserAgent += " yrd007agent";
        webView.getSettings().setUserAgentString(UserAgent);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new LogWebClient(webView.getContext()));
    }


    public static int getRiskScore() {
        return getRiskScore("", true);
    }

    public static int getRiskScore(String t) {
        return getRiskScore(t, false);
    }

    public static int getRiskScore(String t, boolean report) {
        Intent intent = new Intent(scontext, InfoService.class);
        intent.putExtra("info_tag", "risk_score");
        intent.putExtra("other", t);
        scontext.startService(intent);
        return 0;
    }

    public static int getRiskScore2(Context context, String t, boolean report) {
        return 0;
    }

    public static String getRiskResults() {
        return getRiskResults("", false);
    }

    public static String getRiskResults(String t) {
        return getRiskResults(t, false);
    }

    public static String getRiskResults(String t, boolean report) {
        return null;
    }

    public static void sendEnv(String env) {
        Intent intent = new Intent(scontext, InfoService.class);
        intent.putExtra("info_tag", "phone_env");
        intent.putExtra("other", env);
        scontext.startService(intent);
    }


    //生命周期回调类
    static class CallBack implements Application.ActivityLifecycleCallbacks {

        long lastPausedTime = 0L;

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

            onResume(activity);

            // Start a new session after 30 minutes or more since the last pause.
            if (lastPausedTime > 0L) {
                if ((System.currentTimeMillis() / 1000 - lastPausedTime ) / 60L >= 30L) {
                    InfoData.sessionId = UUID.randomUUID().toString();
                    if (scontext != null) {
                        InfoData.updateGeneralHeader(scontext);
                    }
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            onPause(activity);
            lastPausedTime = System.currentTimeMillis() / 1000;
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    /**
     * 在Activity的onResume方法中调用，记录当前Activity
     */
    public static void onResume(Activity activity) {
        String name;
        PackageManager packageManager = activity.getPackageManager();
        try {
            name = packageManager.getActivityInfo(activity.getComponentName(), 0).name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            name = activity.getClass().getSimpleName();
        }
        if (infoCollector == null) {
            infoCollector = new LogAgent(activity);
        }
        infoCollector.collectReport(name, "start");
        Config.testMode = true;
    }

    /**
     * 在Activity的onPause方法中调用，记录当前Activity
     */
    public static void onPause(Activity activity) {
        String name;
        PackageManager packageManager = activity.getPackageManager();
        try {
            name = packageManager.getActivityInfo(activity.getComponentName(), 0).name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            name = activity.getClass().getSimpleName();
        }
        if (infoCollector == null) {
            infoCollector = new LogAgent(activity);
        }
        infoCollector.collectReport(name, "quit");
        Config.testMode = true;
    }

    public void collectReport(String pageName, String report) {
        collect("REPORT", "{}", pageName, "", String.valueOf(System.currentTimeMillis()), report, false);
    }

    public String getChannelID(Context context) {
        return InfoData.getChannel(context);
    }
}
