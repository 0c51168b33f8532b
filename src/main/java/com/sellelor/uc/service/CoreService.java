/*
 * Sticky service that drives an ANPushClient from int commands sent in the "type" extra. Close
 * stops receiving push messages. Login-success, when the client is running, reloads the push
 * address, user id and session id from preferences and calls connect only on a mismatch; otherwise
 * it calls startConnect. Check-alive restarts a stopped client once five seconds have passed since
 * onCreate. A Handler turns push notify messages into either opening MainActivity or posting a
 * notification.
 */
package com.sellelor.uc.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.NotificationUtil;
import com.sellelor.uc.service.push.ANPushClient;

import java.util.HashMap;

/**
 * @desc CoreService. [Push Service]
 */
public class CoreService extends Service {

    static public final String TAG = "CoreService";

    private ANPushClient client = new ANPushClient();

    static private final int PORT = 443;
    private String pushAddress;

    private int userId;

    private String sessionId;
    /**
     * Because the field is static, it holds the creation time of the latest instance, and
     * check-alive measures against it.
     */
    private static long startTime = 0l;

    public static final int TYPE_CLOSE_PUSH = 0;
    public static final int TYPE_CHECK_ALIVE = 1;
    public static final int TYPE_LOGIN_SUCC = 2;
    public static final String TYPE = "type";

    @Override
    public void onCreate() {
        super.onCreate();
        startConnect();
        startTime = System.currentTimeMillis();
    }

    private void startConnect(){
    }

    private void initParam(){
        pushAddress = PreferenceMgr.getInstance().getStringConfigValue("push");
        userId = PreferenceMgr.getInstance().getIntConfigValue("user_id");
        sessionId = PreferenceMgr.getInstance().getStringConfigValue("session_id");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            // A missing or unknown type reads as -1 and falls to default, which does nothing. A
            // null intent, as a sticky restart can deliver, is also ignored.
            int type = intent.getIntExtra(TYPE, -1);
            if (client != null) {
                switch (type) {
                    case TYPE_CLOSE_PUSH:
                        LogUtil.d(TAG, "onStartCommand -> stop push connect", userId);
                        client.stopRecvPushMsg();
                        break;
                    case TYPE_LOGIN_SUCC:
                        LogUtil.d(TAG, "onStartCommand -> login success userid: %d", userId);
                        if (client.isRunning()) {
                            initParam();
                            // Any one of these triggers connect: a null client session id or
                            // server address, or a different session id, user id or address.
                            // Example: the same session and address with a new user id still calls
                            // connect.
                            if (client.getSessionId() == null || !client.getSessionId().equals(sessionId) ||
                                    client.getUserId() != userId || client.getServerAddress() == null ||
                                    !client.getServerAddress().equals(pushAddress)) {
                                connect();
                            }
                        } else {
                            startConnect();
                        }
                        break;
                    case TYPE_CHECK_ALIVE:
                        // restart the push connection if it is no longer running
                        if (!client.isRunning() && (System.currentTimeMillis() - startTime) > 5000) {
                            client.stopRecvPushMsg();
                            startConnect();
                        }
                        break;
                    default:
                        break;
                }
            } else {
                LogUtil.e(TAG, "onStartCommand -> client is null , this is impossible!!!");
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        client.stopRecvPushMsg();
        stopForeground(true);
    }

    private void connect() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the service,
     * which is the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ANPushClient.NOTFY_MESSAGE_TYPE) {
                try {
                    HashMap data = (HashMap) msg.obj;
                    String msgType = (String) data.get("msgtype");
                    int typeAndSubtype = 0;
                    int subtype = 0;
                    int showMsg = 0;
                    try {
                        // msgtype is read as three underscore-separated integers. Parsing stops at
                        // the first failure, and the later parts stay 0. Example: "11_4_1" gives
                        // 11, 4, 1; "11_x_1" gives 11, 0, 0; a null value gives all zeros.
                        String[] types = msgType.split("_");
                        typeAndSubtype = Integer.parseInt(types[0]);
                        subtype = Integer.parseInt(types[1]);
                        showMsg = Integer.parseInt(types[2]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent notifyIntent = new Intent(CoreService.this, MainActivity.class);
                    // NEW_TASK is required to start an activity from a service context.
                    notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Only type 11 with subtype 1, 4 or 5 and show flag 1 opens MainActivity at
                    // once. Everything else, including parse failures, posts a notification that
                    // passes the alert value twice.
                    if ((typeAndSubtype == 11) && (subtype == 1 || subtype == 4 || subtype == 5) && (showMsg == 1)) {
                        startActivity(notifyIntent);
                    } else {
                        NotificationUtil.showMsgNotify(0L, null, "\u871c\u8702",
                                (String) data.get("alert"), (String) data.get("alert"), notifyIntent, Constants.CHATNOTICE_SOUND_SWITCH, Constants.CHATNOTICE_VIBRATE_SWITCH);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
