package com.sellelor.uc;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;

import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.TimerUtil;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.receiver.AlarmAlertReceiver;
import com.sellelor.uc.receiver.HeatBeatActionReceiver;
import com.sellelor.uc.receiver.MediaMountReceiver;
import com.sellelor.uc.receiver.NetStateChangedReceiver;
import com.sellelor.uc.service.NotifyService;
import com.sellelor.uc.thrift.AppId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.im.ImServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import standin.StandInRunner;

/**
 * Background: the receivers are declared in the manifest and do their work when the
 * system delivers: the heartbeat alarm sends a heartbeat, a group reminder alarm puts the
 * reminder into the group's chat, a network change starts the channel service.
 */
@RunWith(StandInRunner.class)
public class ImBackgroundTest {
    @Test
    public void alarmsAndNetworkChange() {
        Application app = RuntimeEnvironment.getApplication();
        ImKit.fresh();
        assertEquals("ok", ImKit.login("1001"));
        ImKit.startChannel();
        ImKit.await("channel", () -> ImServer.get().state().channel(1001).connected());
        assertTrue(DiscussionMgr.getInstance().syncDiscussionList().isSuccessFul());
        assertReceiver(new Intent("com.sellelor.uc.action.heartbeat").setPackage(app.getPackageName()), HeatBeatActionReceiver.class);
        assertReceiver(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName()), NetStateChangedReceiver.class);

        // the heartbeat alarm that the connected channel set
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ImKit.await("heartbeat alarm", () -> find(alarms, "com.sellelor.uc.action.heartbeat") != null);
        ShadowAlarmManager.ScheduledAlarm heartbeat = find(alarms, "com.sellelor.uc.action.heartbeat");
        ImKit.await("first heartbeat", () -> ImServer.get().hits("/uccserver/uccapi/message/heartbeat") > 0);
        int beats = ImServer.get().hits("/uccserver/uccapi/message/heartbeat");
        alarms.fireAlarm(heartbeat);
        ImKit.await("heartbeat", () -> ImServer.get().hits("/uccserver/uccapi/message/heartbeat") > beats);

        // a group reminder alarm of group 5001
        TimerUtil.registRemindTask(app, (int) (System.currentTimeMillis() / 1000), 1, 5001);
        ShadowAlarmManager.ScheduledAlarm remind = find(alarms, "com.sellelor.uc.action.remind");
        assertNotNull("remind alarm", remind);
        Intent remindIntent = shadowOf(remind.operation).getSavedIntent();
        assertReceiver(remindIntent, AlarmAlertReceiver.class);
        // (Robolectric registers manifest receivers by action only, so an intent with data does not
        // reach them by broadcast; the system hands it to the receiver the manifest names)
        new AlarmAlertReceiver().onReceive(app, remindIntent);
        long groupSession = Message.getChatSessionID(Constants.SESSION_TYPE_GRPCHAT, 5001);
        ImKit.await("group reminder", () -> {
            ReturnMessage last = AppFactory.getMessageDAO().queryLastMsg(groupSession);
            return last.isSuccessFul() && ((Message) last.body).appid == AppId.AppNotify.getValue();
        });

        // a network change starts the channel service again
        while (shadowOf(app).getNextStartedService() != null) {
            // drop the starts so far
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName()));
        ImKit.await("network change", () -> {
            Intent started = shadowOf(app).peekNextStartedService();
            return started != null && NotifyService.class.getName().equals(started.getComponent().getClassName())
                    && started.getBooleanExtra(NotifyService.ACTION_START_UCAC, false);
        });
    }

    /**
     * The card mounted again while the user's voice notes and pictures are in the app's own folder:
     * they move to the card, but the pictures, which the card can't take (a file holds the name of
     * their folder there), stay where they are.
     */
    @Test
    public void mountKeepsWhatTheCardCannotTake() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File voice = new File(Configuration.getInternalROOTPath() + "voice/note.amr");
        File photo = new File(Configuration.getInternalROOTPath() + "image/photo.jpg");
        voice.getParentFile().mkdirs();
        photo.getParentFile().mkdirs();
        Files.write(voice.toPath(), "amr".getBytes());
        Files.write(photo.toPath(), "jpeg".getBytes());
        File cardImages = new File(Configuration.getExternalROOTPath() + "image");
        FileUtil.deleteDir(cardImages.getPath());
        assertTrue(cardImages.createNewFile());

        Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory()));
        assertReceiver(mounted, MediaMountReceiver.class);
        new MediaMountReceiver().onReceive(app, mounted); // (an intent with data: handed to the receiver, as above)
        ImKit.await("the voice note moved", () -> new File(Configuration.getExternalROOTPath() + "voice/note.amr").isFile()
                && !voice.exists() && ProcessHandle.current().children().count() == 0);
        assertTrue("the picture kept", photo.isFile());
    }

    /** The sign-in starts the notify service, which goes to the foreground in a channel that exists. */
    @Test
    public void notifyServiceForegroundInAChannel() {
        Application app = RuntimeEnvironment.getApplication();
        ImKit.fresh();
        assertEquals("ok", ImKit.login("1001"));
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !NotifyService.class.getName().equals(started.getComponent().getClassName())) {
        }
        assertNotNull(started);
        NotifyService service = Robolectric.buildService(NotifyService.class, started).create().get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(String.valueOf(shown.getChannelId())));
    }

    private static void assertReceiver(Intent intent, Class<?> receiver) {
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(intent, 0);
        for (ResolveInfo r : found) {
            if (r.activityInfo != null && receiver.getName().equals(r.activityInfo.name)) {
                return;
            }
        }
        throw new AssertionError(receiver.getSimpleName() + " is not declared for " + intent);
    }

    private static ShadowAlarmManager.ScheduledAlarm find(ShadowAlarmManager alarms, String action) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (a.operation != null && action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }
}
