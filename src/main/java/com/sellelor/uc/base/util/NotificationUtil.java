/*
 * Posts the app's status-bar notifications for new chat messages, invitations, conference alerts
 * and trip reminders, plus a foreground-service notification, and cancels them by fixed id.
 * Message and invitation notifications share NEW_MSG_NOTIFY_ID, so each replaces the previous one.
 * On Android O and later, createChannelId registers a channel whose id encodes the vibrate and
 * sound choice, and the compat builders use it unless the app config sets isBJCG. A static
 * per-message counter is incremented by showMsgNotify and cleared when the message notification is
 * cancelled, and it supplies the number shown on message notifications.
 */
package com.sellelor.uc.base.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.LongSparseArray;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.sdk.UCConfig;

public class NotificationUtil {
    private static final String TAG = "NotificationUtil";
    public static final int NEW_MSG_NOTIFY_ID = 1;
    public static final int CONF_MONITOR_NOTIFY_ID = 2;
    /** 会议出行提醒通知 */
    public static final int CONF_TRIP_REMIND_NOTIFY_ID = 4;
    /**
     * Maps a message id to how many times showMsgNotify has shown it since the message
     * notification was last cancelled.
     */
    private static LongSparseArray<Integer> numberStatistic = new LongSparseArray<Integer>();

    /**
     * Puts service in the foreground with notification id 666. On O and later it first registers
     * channel "cydelix" at default importance and attaches it, since a foreground notification
     * there needs a valid channel. Below O the builder is used without a channel.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void createChannelIdForGround(Service service) {
        Notification.Builder builder = new Notification.Builder(service);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "cydelix";
            NotificationChannel channel = new NotificationChannel(id, "testname", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) MyApplication.getInstance().getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not create a second one, so repeated
            // calls reuse "cydelix".
            manager.createNotificationChannel(channel);
            builder.setChannelId(id);
        }
        Notification notification = builder.getNotification();
        service.startForeground(666, notification);
    }

    /**
     * 显示新消息通知
     */
    public static void showMsgNotify(long msgId, Bitmap largeIcon, String title, String content, String ticker, Intent i,
            boolean sound, boolean vibrate) {
        try {
            Context context = MyApplication.getInstance();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is registered even when the isBJCG branch below builds without it.
            String channelId = createChannelId(vibrate, sound, context, manager);
            NotificationCompat.Builder mBuilder;
            UCConfig config = MyApplication.getInstance().getConfig();
            if (config != null && config.isBJCG) {
                mBuilder = new NotificationCompat.Builder(context);
            } else {
                mBuilder = new NotificationCompat.Builder(context, channelId);
            }

            mBuilder.setContentTitle(title);
            mBuilder.setContentText(content);
            mBuilder.setOnlyAlertOnce(false);
            mBuilder.setOngoing(false);
            mBuilder.setAutoCancel(true);
            // The first notification for a message id counts 1 and shows no number, the second
            // shows 2, and so on. The count restarts after cancelNotify(NEW_MSG_NOTIFY_ID) or
            // cancelAllNotify.
            int peopleNum = getNumAndAutoIncrease(msgId);

            if (peopleNum > 1) {
                mBuilder.setNumber(peopleNum);
            }

            if (i != null) {
                // setFlags replaces any flags the caller put on the intent, unlike the addFlags
                // used for the conference notifications.
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Request code 0 with FLAG_UPDATE_CURRENT means equal intents share one
                // PendingIntent, and its extras are overwritten by the latest call.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(contentIntent);
            }
            mBuilder.setSmallIcon(R.drawable.icon_notify_icon_small);

            if (largeIcon != null) {
                mBuilder.setLargeIcon(largeIcon);
            } else {
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_notify_icon));
            }

            if (ticker != null) {
                mBuilder.setTicker(ticker);
            }

            // Vibration and lights go through defaults. Sound is set directly so the app's own
            // tone plays, since DEFAULT_SOUND is never added.
            int defaults = 0;
            if (vibrate) {
                defaults = Notification.DEFAULT_VIBRATE;
            }

            if (sound) {
                // 使用自定义的提醒声音，而不使用系统的提醒声音
                String packageName = context.getPackageName();
                Uri soundUri = Uri.parse("android.resource://" + packageName + "/" + Constants.CHATNOTICE_SOUND_RESID);
                mBuilder.setSound(soundUri);
            }

            boolean screenOn = DeviceUtil.isScreenOn(context);
            // Lights are added only while the screen is off. For example, vibrate with the screen
            // off gives DEFAULT_VIBRATE | DEFAULT_LIGHTS.
            if (!screenOn) {
                defaults |= Notification.DEFAULT_LIGHTS;
            }

            mBuilder.setDefaults(defaults);
            Notification notification = mBuilder.build();
            // The fixed id makes a newer message replace the shown one instead of stacking.
            manager.notify(NEW_MSG_NOTIFY_ID, notification); // 通过通知管理器来发起通知。
        } catch (Exception ex) {
            LogUtil.e(TAG, "showMsgNotify erro: " + ex.getMessage());
        }

    }

    /**
     * A channel's sound and vibration cannot be changed once it is created, so each combination
     * gets its own id. Vibrate on with sound off gives "im_10"; both on gives "im_11" followed by
     * the sound resource id. Returns an empty string below O, where channels do not exist.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static String createChannelId(boolean vibrate, boolean sound, Context context,
            NotificationManager manager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "im_" + (vibrate ? "1" : "0") + (sound ? "1" : "0");
            if (sound) {
                id += Constants.CHATNOTICE_SOUND_RESID;
            }
            String name = context.getString(R.string.home_message_label);
            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(vibrate);
            if (sound) {
                String packageName = context.getPackageName();
                Uri soundUri = Uri.parse("android.resource://" + packageName + "/" + Constants.CHATNOTICE_SOUND_RESID);
                channel.setSound(soundUri, new AudioAttributes.Builder().build());
            } else {
                // The channel is silenced explicitly, since a channel left without a sound setting
                // uses the default notification sound.
                channel.setSound(null, new AudioAttributes.Builder().build());
            }
            manager.createNotificationChannel(channel);
            return id;
        } else {
            return "";
        }

    }

    /**
     * 显示邀请通知
     */
    public static void showInviteMsgNotify(Bitmap largeIcon, String title, String content, Intent i) {
        Context context = MyApplication.getInstance();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the platform builder with no channel and always vibrates and plays the app tone. It
        // shares NEW_MSG_NOTIFY_ID with message notifications but leaves the message counter
        // untouched.
        Notification.Builder mBuilder = new Notification.Builder(context);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(content);
        mBuilder.setOnlyAlertOnce(false);
        mBuilder.setOngoing(false);
        mBuilder.setAutoCancel(true);

        if (i != null) {
            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(contentIntent);
        }
        mBuilder.setSmallIcon(R.drawable.icon_small);
        // largeIcon is passed as given, null included, with no fallback image.
        mBuilder.setLargeIcon(largeIcon);
        mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/"
                + Constants.CHATNOTICE_SOUND_RESID));

        boolean screenOn = DeviceUtil.isScreenOn(context);
        int defaults = Notification.DEFAULT_VIBRATE;
        if (!screenOn) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        mBuilder.setDefaults(defaults);
        manager.notify(NEW_MSG_NOTIFY_ID, buildNotification(mBuilder)); // 通过通知管理器来发起通知。
    }

    /**
     * 播放声音提示
     */
    public static void playSoundPrompt() {
        // Plays the tone only in normal ringer mode, so silent and vibrate modes stay quiet.
        AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        int ringermode = audioManager.getRingerMode();
        if (ringermode == AudioManager.RINGER_MODE_NORMAL) {
            VoiceUtil.playShortPrompt(MyApplication.getInstance(), Constants.CHATNOTICE_SOUND_RESID, false);
        }
    }

    /**
     * build() exists from Jelly Bean on; older platforms offer only getNotification.
     */
    private static Notification buildNotification(Notification.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return builder.build();
        } else {
            return builder.getNotification();
        }
    }

    /**
     * 显示会议通知
     */
    public static void showConfNotify(String title, String content, String ticker, Intent i) {
        Context context = MyApplication.getInstance();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder mBuilder = new Notification.Builder(context);
        mBuilder.setSmallIcon(R.drawable.conf_calendar_up);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(content);
        // Ongoing keeps the notification from being swiped away, and only-alert-once suppresses
        // repeat alerts when the same id is reposted. A tap still clears it through auto-cancel.
        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setOngoing(true);
        mBuilder.setAutoCancel(true);

        if (i != null) {
            // addFlags keeps the caller's flags and only adds reorder-to-front.
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(contentIntent);
        }

        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_launcher);
        mBuilder.setLargeIcon(bm);
        if (ticker != null) {
            mBuilder.setTicker(ticker);
        }

        manager.notify(CONF_MONITOR_NOTIFY_ID, buildNotification(mBuilder));
    }

    /**
     * 会议出行提醒通知
     */
    public static void showTripRemindNotify(String title, String content, String ticker, Intent i) {
        Context context = MyApplication.getInstance();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Always asks for a vibrating, sounding channel. On O and later it therefore shares the
        // channel that showMsgNotify uses for messages with both options on.
        String channelId = createChannelId(true, true, context, manager);
        NotificationCompat.Builder mBuilder;
        UCConfig config = MyApplication.getInstance().getConfig();
        if (config != null && config.isBJCG) {
            mBuilder = new NotificationCompat.Builder(context);
        } else {
            mBuilder = new NotificationCompat.Builder(context, channelId);
        }
        mBuilder.setSmallIcon(R.drawable.icon_launcher);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(content);
        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setOngoing(true);
        mBuilder.setAutoCancel(true);

        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_launcher);
        mBuilder.setLargeIcon(bm);
        if (ticker != null) {
            mBuilder.setTicker(ticker);
        }

        if (i != null) {
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(contentIntent);
        }

        mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/"
                + Constants.CHATNOTICE_SOUND_RESID));
        // Vibration and lights are forced whatever the screen state, unlike the message
        // notification.
        mBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        Notification notification = mBuilder.build();
        // Its own id lets it coexist with message and conference notifications. cancelAllNotify
        // leaves it in place; only cancelNotify with this id removes it.
        manager.notify(CONF_TRIP_REMIND_NOTIFY_ID, notification);
    }

    /**
     * 取消指定ID的通知
     */
    public static void cancelNotify(int id) {
        // Counts reset only for the message id, so the next message notification starts again at
        // 1.
        NotificationManager manager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
        if (id == NEW_MSG_NOTIFY_ID) {
            numberStatistic.clear();
        }
    }

    /**
     * 取消会议通知和新消息通知
     */
    public static void cancelAllNotify() {
        NotificationManager manager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(CONF_MONITOR_NOTIFY_ID);
        manager.cancel(NEW_MSG_NOTIFY_ID);
        numberStatistic.clear();
    }

    /**
     * Example: with nothing stored for id 7 this returns 1 and stores 1; the next call for 7
     * returns 2.
     */
    private static int getNumAndAutoIncrease(long msgId) {
        Integer peopleInteger = numberStatistic.get(msgId);
        int peopleNum = peopleInteger == null ? 1 : peopleInteger + 1;
        numberStatistic.put(msgId, peopleNum);
        return peopleNum;
    }
}
