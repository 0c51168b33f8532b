/*
 * Scans for one beacon matching a given uuid, major and minor and reports what it finds as JSON.
 * getInfo builds a BrightBeaconUtil that posts its outcomes to messageHandler, starts ranging and
 * starts a ten-second timer thread. A START message turns the message bundle into JSON, passes it
 * to the listener and stops ranging, and FAIL passes null. The timer's STOP message stops ranging
 * and clears the shared Contants.isCollectting flag. Set the listener before calling getInfo,
 * because results that reach a null listener are only logged.
 */
package com.brideria.brightbeacon;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brideria.bluetooth.Contants;

import org.json.JSONException;
import org.json.JSONObject;

public class BrightScanInfoUtil {

    private Context context;

    private int callbackNum;

    private String uuid;
    private int minor;
    private int major;

    private DeviceInfoListener mDeviceInfolistener;
    private BrightBeaconUtil brightBeaconUtil;

    private final int STOP = 2;
    private final int FAIL = 4;
    private final int SUCCESS = 3;
    private final int START = 7;

    private Thread workerThread;
    /**
     * Timer length in milliseconds: ranging is cut off 10000 ms after runThread starts the thread.
     */
    private int THREAD_TIME = 10000;

    public BrightScanInfoUtil(Context context, String uuid, int major, int minor) {
        this.context = context;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }

    public void setDeviceInfoListener(DeviceInfoListener mDeviceInfolistener) {
        this.mDeviceInfolistener = mDeviceInfolistener;
    }

    public void getInfo() {
        Log.e("BRTBeaconsSDK", "开始收集");
        // Each call replaces this field, so later handler messages act on the newest scanner.
        brightBeaconUtil = new BrightBeaconUtil(context, messageHandler, major, minor, this.uuid, "", 2);
        brightBeaconUtil.startRanging();
        runThread();
    }

    public void sendInfo(JSONObject jsonObject) {
        if (mDeviceInfolistener != null) {
            mDeviceInfolistener.onResult(jsonObject);
        } else {
            Log.e("BRTBeaconsSDK", "mDeviceInfolistener==null");
        }
    }

    private void runThread() {
        // A timer still sleeping from an earlier call is kept, so repeated calls within ten
        // seconds do not push the cutoff back.
        if (workerThread == null || !workerThread.isAlive()) {
            workerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(THREAD_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Message m = new Message();
                    m.what = STOP;
                    messageHandler.sendMessage(m);
                }
            });
            workerThread.start();
        }
    }
    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs this object, and every case runs there rather than on the timer thread.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START:
                    Log.e("BRTBeaconsSDK", "扫描成功");
                    JSONObject jsonObject = null;
                    try {
                        // If conversion throws, jsonObject stays null and the listener receives
                        // null, exactly as on FAIL.
                        jsonObject = BRTBeaconsInfo.BRTBeaconSCanToJSONOBJ(msg.getData());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendInfo(jsonObject);
                    brightBeaconUtil.stopRanging();
                    break;
                case STOP:
                    Log.e("BRTBeaconsSDK", "扫描停止");
                    brightBeaconUtil.stopRanging();
                    Contants.isCollectting = false;
                    break;
                case FAIL:
                    Log.e("BRTBeaconsSDK", "扫描失败");
                    sendInfo(null);
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
