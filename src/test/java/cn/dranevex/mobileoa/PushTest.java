package cn.dranevex.mobileoa;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.dranevex.mobileoa.support.RedDotService;
import cn.dranevex.mobileoa.ui.acttivity.LoginActivity;
import cn.dranevex.mobileoa.ui.acttivity.NavigationActivity;
import cn.jpush.android.service.PushService;
import standin.StandInRunner;
import standin.oa.OaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes through the JPush stand-in: the badge in front, the count behind, the notification opened. */
@RunWith(StandInRunner.class)
public class PushTest {

    @Before
    public void setUp() {
        MoaTests.reset();
    }

    /** The system runs the service the app asked for. */
    private static void runStartedService() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (started != null && !RedDotService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // the IM start's services
        }
        assertEquals(RedDotService.class.getName(), started == null ? null : started.getComponent().getClassName());
        Robolectric.buildIntentService(RedDotService.class, started).create().handleIntent();
    }

    private static Notification lastNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().get(shadowOf(manager).getAllNotifications().size() - 1);
    }

    @Test
    public void inFrontTheBadgeBehindTheCountThenOpened() throws Exception {
        NavigationActivity main = MoaTests.signIn("zhangsan", "Zs@2024pass");
        TextView badge = MainTabsTest.tab(main, NavigationActivity.TAB_TODO).findViewById(R.id.tab_item_badge);
        MoaTests.waitFor(() -> "15".equals(badge.getText().toString()));

        OaServer.fileTodo("zhangsan@corp.example", "周八", "周八请假1天（6月3日）");
        assertTrue(PushService.deliver(main, "新的待办", "周八提交了请假申请"));
        MoaTests.idle();
        runStartedService();
        MoaTests.waitFor(() -> "16".equals(badge.getText().toString()));

        MoaTests.leave(main); // the app goes behind
        OaServer.fileTodo("zhangsan@corp.example", "吴九", "吴九请假1天（6月4日）");
        PushService.deliver(main, "新的待办", "吴九提交了请假申请");
        PushService.deliver(main, "新的待办", "吴九提交了请假申请");
        MoaTests.idle();
        assertEquals(2, AppConfig.getInstance(main).getUnreadMsgCount());

        lastNotification().contentIntent.send();
        MoaTests.idle();
        NavigationActivity opened = MoaTests.next(NavigationActivity.class);
        assertEquals(0, AppConfig.getInstance(opened).getUnreadMsgCount());
    }

    @Test
    public void openedWhenSignedOutLeadsToTheLogin() throws Exception {
        MoaTests.toLogin();
        assertTrue(PushService.deliver(RuntimeEnvironment.getApplication(), "通知", "系统维护"));
        MoaTests.idle();
        lastNotification().contentIntent.send();
        MoaTests.idle();
        MoaTests.next(LoginActivity.class);
    }
}
