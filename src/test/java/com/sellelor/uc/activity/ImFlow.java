package com.sellelor.uc.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the IM screens' tests share: running the main looper while the stand-in server answers,
 * following the screens the app opens, and reading what a screen shows.
 */
public final class ImFlow {
    private ImFlow() {
    }

    /** Runs the main looper (the clock moving 100 ms a round) until the condition holds, at most 120 s (a loaded machine is slow). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The app's singletons outlive each test's Application in the shared JVM: stop a channel left by
     * an earlier test and forget its first-sync marks; the stand-in back to its seed.
     */
    public static void fresh() {
        forgetUser();
        standin.im.ImServer.start();
        standin.im.ImServer.get().reset();
        // the user has allowed what the IM screens ask for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_CONTACTS);
    }

    /** Waits until the app's common pool has run every task handed to it (a sign-out's, a draft's save). */
    public static void waitForCommonTasks() {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) com.sellelor.uc.base.util.ThreadPool.COMMON_THREAD_POOL;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /**
     * Lets the tasks of the user signed in before end (a start's task syncs the groups 5 s after the
     * sign-in and marks them synced, so the next user's start would skip that sync), stops that
     * user's channel and forgets the first-sync marks (the app's singletons keep them).
     */
    public static void forgetUser() {
        waitForCommonTasks();
        com.sellelor.uc.mq.UCACClient.releaseUCAC();
        com.sellelor.uc.biz.msgmgr.SessionMgr.getInstance().setFirstSyncState(0);
        com.sellelor.uc.biz.contact.ContacterMgr.getInstance().setContacterFirstSyncState(0);
        com.sellelor.uc.biz.contact.DiscussionMgr.getInstance().setDiscussionFirstSyncState(0);
    }

    /** Runs the NotifyService with each start the app asked for (as the system would): the login's start opens the channel. */
    public static void startChannel() {
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.android.controller.ServiceController<com.sellelor.uc.service.NotifyService> service = null;
        Intent intent;
        int id = 0;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null
                    && com.sellelor.uc.service.NotifyService.class.getName().equals(intent.getComponent().getClassName())) {
                if (service == null) {
                    service = Robolectric.buildService(com.sellelor.uc.service.NotifyService.class, intent).create();
                }
                service.withIntent(intent).startCommand(0, ++id);
            }
        }
    }

    /**
     * Signs the account in as the IM's own login does (its initial password, phone confirmed on this
     * device) and opens the message channel.
     */
    public static void signIn(String account) {
        final com.sellelor.uc.base.common.ReturnMessage[] rm = new com.sellelor.uc.base.common.ReturnMessage[1];
        new Thread(() -> rm[0] = com.sellelor.uc.base.common.AppFactory.getUserMgr().loginProxy(account, "Pass1234", 1, false)).start();
        waitFor(() -> rm[0] != null);
        if (!rm[0].isSuccessFul()) {
            throw new AssertionError("login " + account + ": " + rm[0].errorCode);
        }
        com.sellelor.uc.base.common.AppFactory.getSettingsMgr().updateLocalNumber("13800000000");
        com.sellelor.uc.base.common.ReturnMessage history = com.sellelor.uc.base.common.AppFactory.getDeviceDBHelper().queryHistoryAccount(account);
        com.sellelor.uc.biz.settings.HistoryAccount h = (com.sellelor.uc.biz.settings.HistoryAccount) history.body;
        h.isConfirmed = true;
        com.sellelor.uc.base.common.AppFactory.getDeviceDBHelper().saveHistoryAccount(h);
        startChannel();
    }

    private static final java.util.Map<Activity, ActivityController<?>> CONTROLLERS =
            new java.util.WeakHashMap<Activity, ActivityController<?>>();

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        T activity = controller.setup().get();
        CONTROLLERS.put(activity, controller);
        return activity;
    }

    /** The main shell's tab that a tap on its button shows (the tab host's own activity). */
    public static <T extends Activity> T tab(MainActivity main, int button, Class<T> type) {
        main.findViewById(button).performClick();
        waitFor(() -> type.isInstance(main.getLocalActivityManager().getCurrentActivity()));
        return type.cast(main.getLocalActivityManager().getCurrentActivity());
    }

    /** The screen of that type that the row of the shell's session list opens (a chat, the room-manager list). */
    public static <T extends Activity> T fromSessions(MainActivity main, String name, Class<T> type) {
        Activity sessions = tab(main, com.sellelor.uc.R.id.home_message_radiobtn, com.sellelor.uc.activity.msgmgr.SessionListActivity.class);
        click(sessions.getWindow().getDecorView(), name);
        return next(type);
    }

    /** The controller of an activity that start or next started. */
    public static ActivityController<?> controller(Activity activity) {
        return CONTROLLERS.get(activity);
    }

    /** Starts the activity that the app asked to start last (waiting for it). */
    public static <T extends Activity> T next(Class<T> expected) {
        return start(expected, nextIntent(expected));
    }

    /** The intent with which the app asked for an activity of this type (waiting for it; the others before it dropped). */
    public static Intent nextIntent(Class<? extends Activity> expected) {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            while (i != null && (i.getComponent() == null || !expected.getName().equals(i.getComponent().getClassName()))) {
                i = shadowOf(app).getNextStartedActivity();
            }
            found[0] = i;
            return i != null;
        });
        return found[0];
    }

    /** The next activity the app asked to start (waiting for it). */
    public static Intent nextIntent() {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = shadowOf(app).getNextStartedActivity()) != null);
        return found[0];
    }

    /** All the text the view tree shows, one line a text view. */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    /** The first line shown that contains the part (waiting for it). */
    public static String lineWith(View view, String part) {
        waitFor(() -> text(view).contains(part));
        for (String line : text(view).split("\n")) {
            if (line.contains(part)) {
                return line;
            }
        }
        throw new AssertionError(part);
    }

    /** The texts of all the chat list's text messages, shown or scrolled away (a small screen shows few rows). */
    public static java.util.List<String> messageTexts(android.widget.ListView list) {
        java.util.List<String> texts = new java.util.ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof com.sellelor.uc.biz.msgmgr.Message
                    && ((com.sellelor.uc.biz.msgmgr.Message) o).content instanceof com.sellelor.uc.thrift.TextContent) {
                texts.add(((com.sellelor.uc.thrift.TextContent) ((com.sellelor.uc.biz.msgmgr.Message) o).content).text);
            }
        }
        return texts;
    }

    /** Whether the chat's row of this text is sent as the user sees it: neither the sending mark nor the resend button shows. */
    public static boolean sent(android.widget.ListView chat, String text) {
        for (int i = 0; i < chat.getChildCount(); i++) {
            View row = chat.getChildAt(i);
            if (text(row).contains(text)) {
                return !row.findViewById(com.sellelor.uc.R.id.chat_msg_progress_bar).isShown() && !row.findViewById(com.sellelor.uc.R.id.chat_resend_btn).isShown();
            }
        }
        return false;
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Clicks the text once shown: the nearest view around it that takes clicks, or the row of a
     * list or grid that takes item clicks.
     */
    public static void click(View root, String text) {
        waitFor(() -> find(root, text) != null);
        View v = find(root, text);
        for (View child = v; child != null; child = child.getParent() instanceof View ? (View) child.getParent() : null) {
            if (child.hasOnClickListeners()) {
                child.performClick();
                return;
            }
            if (child.getParent() instanceof android.widget.AdapterView
                    && ((android.widget.AdapterView<?>) child.getParent()).getOnItemClickListener() != null) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) child.getParent();
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        v.performClick();
    }

    /** The shown text view with exactly this text that has a size on the screen, or null (a control without room measures 0x0). */
    public static View onScreen(View root, String text) {
        View v = find(root, text);
        return v != null && v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 ? v : null;
    }

    /** Taps the word as a finger would: once it is shown with a size to tap, the view around it that takes the tap (as click). */
    public static void tap(View root, String text) {
        waitFor(() -> onScreen(root, text) != null);
        click(root, text);
    }

    /** Long-presses the shown message of a chat and takes the menu item. */
    public static void menu(Activity chat, String text, int item) {
        waitFor(() -> find(chat.getWindow().getDecorView(), text) != null);
        View shown = find(chat.getWindow().getDecorView(), text);
        while (!shown.isLongClickable() || !shown.performLongClick()) {
            shown = (View) shown.getParent();
        }
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), chat.getString(item));
    }

    /** The first shown text view with exactly this text, or null. */
    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Hands the result of a finished activity to the one that started it for a result (as the system does). */
    public static void returnResult(Activity caller, Activity finished) {
        org.robolectric.shadows.ShadowActivity done = shadowOf(finished);
        shadowOf(caller).receiveResult(finished.getIntent(), done.getResultCode(), done.getResultIntent());
    }
}
