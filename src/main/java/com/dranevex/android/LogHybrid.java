package com.dranevex.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogHybrid{
    private static boolean isGameInited;
    private static Context mContext;

    private LogHybrid(){
    }

    public static LogHybrid getInstance(Context context){
        if(context != null){
            mContext = context.getApplicationContext();
        }
        return SingletonHolder.instance;
    }

    public void execute(String url, WebView webView) throws Exception {
        try{
            if(url.startsWith("yxmd")){
                String json = url.substring(7);
                JSONObject object = new JSONObject(json);
                String functionName = object.getString("functionName");
                JSONObject args = object.getJSONObject("arguments");
                if(functionName.equals("getDeviceId")){
                    System.out.println(1);
                } else {
                    LogHybrid.class.getDeclaredMethod(functionName, JSONObject.class).invoke(LogHybrid.getInstance(mContext), args);
                }
            }
        }catch (Exception | Error e) {
        }
    }

    private static class SingletonHolder{
        private static final LogHybrid instance = new LogHybrid();
    }

    private void getDeviceId(JSONArray args, WebView webView){
        Log.d("YRDHybrid", "getDeviceId  args:" + args.toString());
        try {
            if(ActivityCompat.checkSelfPermission(mContext, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED){
                String deviceId = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                webView.loadUrl("javascript:" + args.getString(0) + "('" + deviceId + "')");
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    private void onEvent(JSONArray args) throws JSONException {
        Log.d("YRDHybrid", "onEvent  args:" + args.toString());
        LogAgent.onEvent(args.getString(0), null , null);
    }

    private void onEvent(JSONArray args,String event) throws JSONException {
        Log.d("YRDHybrid", "onEvent  args:" + args.toString());
        LogAgent.onEvent(args.getString(0),event , null);
    }

    private void logWebEvent(JSONObject object) {
        try {
            String act = object.has("act") ? object.getString("act") : "";
            String pagename = object.has("pagename") ? object.getString("pagename") : "";
            String val = object.has("val") ? object.getString("val") : "{}";
            LogAgent.onEventWeb(act, pagename, val);
        } catch (Exception e) {

        }

    }

}
