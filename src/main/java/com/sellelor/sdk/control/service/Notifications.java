/*
 * Puts the given context, which must expose the service foreground methods on its class, into and
 * out of the foreground with one fixed notification. resolveForegroundMethods has to run first: it
 * looks up startForeground and stopForeground by reflection, or falls back to setForeground, and
 * the start and stop paths invoke whichever was found. startForegroundNotification builds the
 * notification and hands it to startForegroundCompat, while stopForegroundNotification calls
 * stopForegroundCompat and then cancels the same id. The argument arrays are fields that every
 * reflective call overwrites.
 */
package com.sellelor.sdk.control.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ZalneTia.LogCatAdapter.CLogCatAdapter;
import com.sellelor.sdk.control.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Notifications {
    /**
     * Log lines from this class appear under BackgroundService's simple name, not this class's
     * name.
     */
    private static final String TAG = BackgroundService.class.getSimpleName();

    // Not 0, which startForeground rejects, nor an id of the IM's notifications (NotificationUtil).
    public static final int NOTIF_ID = 1001;
    private static final String CHANNEL_ID = "gsdk_control";

    /**
     * Parameter type lists passed to getMethod; they must match the target signatures exactly or
     * the lookup throws NoSuchMethodException.
     */
    private static final Class<?>[] mSetForegroundSignature = new Class[] {boolean.class};
    private static final Class<?>[] mStartForegroundSignature = new Class[] {
            int.class, Notification.class};
    private static final Class<?>[] mStopForegroundSignature = new Class[] {boolean.class};

    private Context mContext;
    private NotificationManager notificationManager;

    private Method mSetForeground;
    private Method mStartForeground;
    private Method mStopForeground;
    /**
     * Filled in place before each reflective call, so each start or stop overwrites what the
     * previous call left.
     */
    private Object[] mSetForegroundArgs = new Object[1];
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];

    Notifications(Context context) {
        mContext = context;
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void invokeMethod(Method method, Object[] args) {
        try {
            // Invokes on mContext itself; an invocation failure is only logged, so callers get no
            // sign that the foreground state did not change.
            method.invoke(mContext, args);
        } catch (InvocationTargetException e) {
            CLogCatAdapter.w(TAG, "Unable to invoke method");
        } catch (IllegalAccessException e) {
            CLogCatAdapter.w(TAG, "Unable to invoke method");
        }
    }

    /**
     * The intent is not used. The notification is shown under the fixed NOTIF_ID, in a silent
     * channel named after the SDK (channels exist from Android 8 on), with the app's small icon.
     */
    synchronized void startForegroundNotification(Intent intent) {
        String name = mContext.getString(R.string.gsdk_control_app_name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists does not duplicate it, so
            // repeating this on each start is harmless.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_small).setContentTitle(name).build();

        startForegroundCompat(NOTIF_ID, notification);
    }

    void resolveForegroundMethods() {
        try {
            mStartForeground = mContext.getClass().getMethod("startForeground", mStartForegroundSignature);
            mStopForeground = mContext.getClass().getMethod("stopForeground", mStopForegroundSignature);
        } catch (NoSuchMethodException e) {
            // If either lookup fails both are cleared, so the start and stop paths switch to
            // setForeground together rather than mixing APIs.
            mStartForeground = mStopForeground = null;
            try {
                mSetForeground = mContext.getClass().getMethod("setForeground",
                        mSetForegroundSignature);
            } catch (NoSuchMethodException e2) {
                // With neither API present the service cannot be put in the foreground at all, so
                // setup fails with an exception.
                throw new IllegalStateException("OS doesn't have Service.startForeground OR Service.setForeground!");
            }
        }
    }

    void stopForegroundNotification() {
        stopForegroundCompat(Notifications.NOTIF_ID);
        // Cancelling by id after the stop path makes sure the notification is removed whichever
        // API was used.
        notificationManager.cancel(Notifications.NOTIF_ID);
    }

    private void startForegroundCompat(int id, Notification notification) {

        CLogCatAdapter.v(TAG, "starFortegroundCompat id:" + id);
        // If we have the new startForeground API, then use it.
        if (mStartForeground != null) {
            mStartForegroundArgs[0] = Integer.valueOf(id);
            mStartForegroundArgs[1] = notification;
            invokeMethod(mStartForeground, mStartForegroundArgs);
            return;
        }

        // setForeground takes no notification, so the legacy path sets the foreground flag first
        // and posts the notification itself.
        mSetForegroundArgs[0] = Boolean.TRUE;
        invokeMethod(mSetForeground, mSetForegroundArgs);

        notificationManager.notify(id, notification);
    }

    private void stopForegroundCompat(int id) {
        CLogCatAdapter.v(TAG, "stopForegroundCompat id:" + id);

        if (mStopForeground != null) {
            // True asks stopForeground to remove the notification along with the foreground state.
            mStopForegroundArgs[0] = Boolean.TRUE;
            invokeMethod(mStopForeground, mStopForegroundArgs);
            return;
        }

        // The legacy path undoes the start in reverse order: drop the notification, then clear the
        // foreground flag.
        notificationManager.cancel(id);

        mSetForegroundArgs[0] = Boolean.FALSE;
        invokeMethod(mSetForeground, mSetForegroundArgs);
    }
}
