/*
 * Finds a beacon described by oldInfo, connects to it and writes newInfo, then reports the written
 * configuration as JSON. getInfo reads uuid, major, minor and decryptKey from oldInfo, builds a
 * BrightBeaconUtil that posts to messageHandler, starts ranging and starts a ten-second timer.
 * When ranging posts START with the found beacon, the handler hands newInfo to the util and
 * connects. SUCCESS converts the message bundle to JSON, delivers it and disconnects, while FAIL
 * delivers null and disconnects. The timer clears Contants.isCollectting and posts STOP, which
 * only stops ranging.
 */
package com.brideria.brightbeacon;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brtbeacon.sdk.BRTBeacon;
import com.brideria.bluetooth.Contants;

import org.json.JSONException;
import org.json.JSONObject;

public class BrightSetInfoUtil {

    private Context context;
    private JSONObject oldInfo;
    private JSONObject newInfo;

    private String decryptKey;

    private int callbackNum;

    private String macAddress;

    private DeviceInfoListener mDeviceInfolistener;
    private BrightBeaconUtil brightBeaconUtil;

    private int isSeekcyBeacon;

    private BRTBeacon beacon;

    private final int STOP = 2;
    private final int SUCCESS = 3;
    private final int FAIL = 4;
    private final int START = 7;

    private Thread workerThread;
    private int THREAD_TIME = 10000;

    public BrightSetInfoUtil(Context context, JSONObject oldInfo, JSONObject newInfo) {
        this.context = context;
        this.oldInfo = oldInfo;
        this.newInfo = newInfo;
    }

    public void setDeviceInfoListener(DeviceInfoListener mDeviceInfolistener) {
        this.mDeviceInfolistener = mDeviceInfolistener;
    }

    /**
     * Missing keys default to "0". Major and minor must parse as integers, or Integer.parseInt
     * throws NumberFormatException before any ranging starts.
     */
    public void getInfo() throws JSONException {
        Log.e("BRTBeaconsSDK", "开始设置");
        String majorString = "0";
        String uuidString = "0";
        String minorString = "0";

        if (oldInfo.has("uuid")) {
            uuidString = oldInfo.getString("uuid");
        }
        if (oldInfo.has("major")) {
            majorString = oldInfo.getString("major");
        }
        if (oldInfo.has("minor")) {
            minorString = oldInfo.getString("minor");
        }
        if (oldInfo.has("decryptKey")) {
            decryptKey = oldInfo.getString("decryptKey");
        } else {
            decryptKey = "YOUR_DECRYPT_KEY";
        }

        // type is 3 when uuid is absent or "0", and 4 otherwise.
        int type;
        //是否提供了 uuid
        if ("0".equals(uuidString)) {
            type = 3;
        } else {
            type = 4;
        }
        // Hyphens are removed only when one appears after the first character, and the uuid is
        // then uppercased: "fda50693-a4e2" becomes "FDA50693A4E2", while "abc" becomes "ABC".
        brightBeaconUtil = new BrightBeaconUtil(context, messageHandler, Integer.parseInt(majorString), Integer.parseInt(minorString), uuidString.indexOf("-") > 0 ? uuidString.replaceAll("-", "").toUpperCase() : uuidString.toUpperCase(), "", type, decryptKey);
        brightBeaconUtil.startRanging();
        runThread();
    }

    public void sendInfo(JSONObject jsonObject, Boolean flag) {
        if (mDeviceInfolistener != null) {
            mDeviceInfolistener.onResult(jsonObject);
        } else {
            Log.e("BRTBeaconsSDK", "mDeviceInfolistener == null");
        }
    }

    private void runThread() {
        // A started thread never returns to NEW, so in practice each call builds and starts a
        // fresh timer; only an unstarted thread left in the field would be started instead.
        if (workerThread == null || workerThread.getState() != Thread.State.NEW) {
            workerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(THREAD_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The flag is cleared here on the timer thread before STOP is posted, unlike
                    // the default case, which clears it on the handler's thread.
                    Contants.isCollectting = false;
                    Message m = new Message();
                    m.what = STOP;
                    messageHandler.sendMessage(m);
                }
            });
        }
        workerThread.start();
    }

    /**
     * Bound to the looper of the thread that constructs this object (no-argument Handler
     * constructor), so every case runs there.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    Log.e("BRTBeaconsSDK", "写入成功");
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = BRTBeaconsInfo.BRTBeaconConfigToJSONOBJ(msg.getData());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendInfo(jsonObject, true);
                    brightBeaconUtil.disconnect();
                    break;
                case STOP:
                    Log.e("BRTBeaconsSDK", "扫描停止");
                    brightBeaconUtil.stopRanging();
                    break;
                case START:
                    Log.e("BRTBeaconsSDK", "扫描成功，开始连接");
                    // START carries the found beacon in msg.obj rather than in the bundle.
                    beacon = (BRTBeacon) msg.obj;
                    // newInfo is handed over before connecting to the ranged beacon, and connect
                    // is called on whatever setInfo returns.
                    brightBeaconUtil.setInfo(newInfo).connect(null, beacon);
                    break;
                case FAIL:
                    Log.e("BRTBeaconsSDK", "失败，断开连接");
                    sendInfo(null, false);
                    brightBeaconUtil.disconnect();
                    break;
                // Any unlisted message code disconnects and clears Contants.isCollectting without
                // notifying the listener.
                default:
                    Log.e("BRTBeaconsSDK", "失败，断开连接");
                    brightBeaconUtil.disconnect();
                    Contants.isCollectting = false;
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
