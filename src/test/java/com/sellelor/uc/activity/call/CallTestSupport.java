package com.sellelor.uc.activity.call;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.sdk.UCError;
import com.sellelor.uc.sdk.UCLoginCallback;
import com.sellelor.uc.sdk.UCSDK;
import com.sellelor.uc.service.NotifyService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the tests of the call screens: the IM start (sign-in of a stand-in user, the message channel
 * and the call service as the system would run them) and waiting for the app's background work.
 */
public final class CallTestSupport {
    private CallTestSupport() {
    }

    static {
        // IMLOG=<file> in the environment copies the app's log there (for looking into a failure)
        String log = System.getenv("IMLOG");
        if (log != null) {
            try {
                org.robolectric.shadows.ShadowLog.stream = new java.io.PrintStream(new java.io.FileOutputStream(log, true), true);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs the IM in as the given stand-in user (from the seed data) and waits for it. */
    public static void imStart(int userId) {
        // the tests share one JVM: the app's singletons outlive each test's Application
        com.sellelor.uc.mq.UCACClient.releaseUCAC();
        com.sellelor.uc.biz.msgmgr.SessionMgr.getInstance().setFirstSyncState(0);
        com.sellelor.uc.biz.contact.ContacterMgr.getInstance().setContacterFirstSyncState(0);
        com.sellelor.uc.biz.contact.DiscussionMgr.getInstance().setDiscussionFirstSyncState(0);
        standin.im.ImServer.get().reset();
        final AtomicReference<String> result = new AtomicReference<String>();
        UCSDK.login(String.valueOf(userId), "token-" + userId, new UCLoginCallback() {
            @Override
            public void onSuccess() {
                result.set("ok");
            }

            @Override
            public void onError(UCError error) {
                result.set("error " + error);
            }
        });
        await("IM sign-in of " + userId, () -> result.get() != null);
        if (!"ok".equals(result.get())) {
            fail("IM sign-in of " + userId + ": " + result.get());
        }
        await("IM user", () -> MyApplication.getInstance().getUser_2() != null
                && MyApplication.getInstance().getUser_2().userID == userId);
    }

    /**
     * Runs the services the start asked for, as the system would: the message channel
     * (NotifyService) and the call service (CallService, which starts the conferencing engine).
     */
    public static CallService startServices() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<NotifyService> channel = null;
        CallService call = null;
        int id = 0;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            String name = i.getComponent() == null ? "" : i.getComponent().getClassName();
            if (NotifyService.class.getName().equals(name)) {
                if (channel == null) {
                    channel = Robolectric.buildService(NotifyService.class, i).create();
                }
                channel.withIntent(i).startCommand(0, ++id);
            } else if (CallService.class.getName().equals(name) && call == null) {
                call = Robolectric.buildService(CallService.class, i).create().startCommand(0, ++id).get();
            }
        }
        if (channel == null || call == null) {
            fail("the start did not start " + (channel == null ? "NotifyService" : "CallService"));
        }
        return call;
    }

    public static void await(String what, BooleanSupplier condition) {
        await(what, condition, () -> "");
    }

    /** Runs the main looper (its clock moving on) and the background work until the condition holds (15 s at most). */
    public static void await(String what, BooleanSupplier condition, Supplier<String> detail) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        fail("timed out waiting for " + what + "\n" + detail.get());
    }

    /** All the texts a view shows, in view order, joined by newlines. */
    public static String texts(View v) {
        StringBuilder b = new StringBuilder();
        texts(v, b);
        return b.toString();
    }

    private static void texts(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            b.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), b);
            }
        }
    }
}
