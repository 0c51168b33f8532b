package com.sellelor.tasksdk;

import android.os.Looper;

import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.ui.notify.TaskNotifyActivity;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;
import com.sellelor.tasksdk.ui.tasklist.TaskListActivity;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.msgmgr.SessionListActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the task SDK tests: signing in to the task stand-in and waiting for async results. */
public final class TaskTests {

    private TaskTests() {
    }

    /**
     * Runs the main looper until the condition holds (services answer from worker threads). The
     * looper's clock moves on 100 ms a round, so delayed work (the 5 s delayed upload after an
     * archive or a delete) comes due as it would on a device.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** waitFor, and a timeout reports the state that detail describes. */
    static void waitFor(String what, BooleanSupplier condition, java.util.function.Supplier<String> detail) {
        try {
            waitFor(what, condition);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ": " + detail.get(), e);
        }
    }

    /**
     * Calls the task stand-in directly as another user's client would (sign-in when session is
     * null), and returns its reply.
     */
    public static org.json.JSONObject call(String path, String session, org.json.JSONObject body) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("task.server") + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (session != null) {
            c.setRequestProperty("Session-Id", session);
        }
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        return new org.json.JSONObject(in.next());
    }

    /**
     * The IM start: user userId logs in to the IM (UCSDK.login, as the host app does), whose
     * completion signs the task SDK in (TudouManager.authorize -> TaskAPI.initEnv + authorizeToken);
     * waits for the task SDK's login and its first sync down.
     */
    static void login(long userId) {
        start(() -> {
            final String[] im = {null};
            com.sellelor.uc.sdk.UCSDK.login(String.valueOf(userId), "host-token-" + userId, new com.sellelor.uc.sdk.UCLoginCallback() {
                @Override
                public void onSuccess() {
                    im[0] = "ok";
                }

                @Override
                public void onError(com.sellelor.uc.sdk.UCError error) {
                    im[0] = "error " + error;
                }
            });
            waitFor("IM login", () -> im[0] != null);
            assertTrue(im[0], "ok".equals(im[0]));
        });
    }

    /** The IM start of the account through the IM's screens up to its main shell (its sign-in signs the task SDK in, as login's does); returns the shell. */
    public static com.sellelor.uc.activity.MainActivity shell(String account) {
        final com.sellelor.uc.activity.MainActivity[] main = {null};
        // the user allows what the shell asks for (the calendar and the phone)
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CALENDAR,
                android.Manifest.permission.WRITE_CALENDAR, android.Manifest.permission.READ_PHONE_NUMBERS,
                android.Manifest.permission.READ_SMS, android.Manifest.permission.READ_PHONE_STATE);
        start(() -> main[0] = com.sellelor.uc.activity.contact.AddressBookJobTest.mainShell(account));
        return main[0];
    }

    /**
     * 李四 adds a task to 产品发布 from his own client (the task server tells its other members over
     * the IM); returns once the signed-in client has run the sync down that the notice schedules
     * (0 to 9 s later), which would otherwise overwrite a local change not yet synced up.
     */
    public static void lisiAdds(String name) throws Exception {
        // a local id of its own (the stand-in keeps the ones it has seen)
        long localId = -(System.currentTimeMillis() % 1000000000L);
        JSONObject job = new JSONObject().put("job_id", 1).put("data_id", localId).put("action", 1).put("data_type", 5)
                .put("data", new JSONObject().put("task_id", localId).put("mf_id", 101).put("task_name", name)
                        .put("creator_id", 1002).put("executor_id", 1002).put("is_complete", 0));
        syncedDownAfter("sync down of the notice",
                () -> call("/batch/sync", session(1002), new JSONObject().put("data_list", new JSONArray().put(job))));
    }

    /** The notification list of 产品发布 from the shell: the message tab's to-do row (there once another member added a task). */
    static TaskNotifyActivity notifyList(MainActivity main) {
        SessionListActivity sessions = ImFlow.tab(main, com.sellelor.uc.R.id.home_message_radiobtn, SessionListActivity.class);
        ImFlow.click(sessions.getWindow().getDecorView(), "产品发布");
        return next(TaskNotifyActivity.class);
    }

    /** 产品发布's task list from the shell: its notification list's menu. */
    static TaskListActivity taskList(MainActivity main) {
        toolbarWord(notifyList(main), R.string.ts_notify_menu_mf_detail_title);
        return next(TaskListActivity.class);
    }

    /** A task's screen from the shell: 产品发布's task list, the task's row. */
    public static TaskContentActivity openTask(MainActivity main, String name) {
        ImFlow.click(taskList(main).findViewById(R.id.ts_common_list_view), name);
        return next(TaskContentActivity.class);
    }

    /** Takes an item of a task screen's menu, a second after the tap that opened the task (the screen ignores quicker taps). */
    static void taskMenu(TaskContentActivity task, String item) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        task.findViewById(R.id.ts_common_more_btn).performClick();
        ImFlow.click(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item);
    }

    /** The first shown view under root, with a size to tap, whose image is the drawable resource, or null. */
    static android.view.View image(android.view.View root, int drawable) {
        if (root.getVisibility() != android.view.View.VISIBLE) {
            return null;
        }
        if (root instanceof android.widget.ImageView && root.isShown() && root.getWidth() > 0 && root.getHeight() > 0) {
            android.graphics.drawable.Drawable shown = ((android.widget.ImageView) root).getDrawable();
            if (shown != null && shadowOf(shown).getCreatedFromResId() == drawable) {
                return root;
            }
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.view.View found = image(((android.view.ViewGroup) root).getChildAt(i), drawable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the image (a drawable resource) that the screen shows under root, as a finger would. */
    public static void tapImage(android.view.View root, int drawable) {
        waitFor("image shown", () -> image(root, drawable) != null);
        com.sellelor.uc.activity.conf.ConfTestSupport.tap(image(root, drawable));
    }

    /** The screen's toolbar shows its own title and its back image, and not the app's label (移动办公). */
    static void ownToolbar(android.app.Activity screen, String title, int back) {
        android.view.View bar = screen.findViewById(R.id.ts_common_tool_bar);
        waitFor("own title and back image", () -> ImFlow.onScreen(bar, title) != null && image(bar, back) != null);
        assertTrue(ImFlow.text(bar), !ImFlow.text(bar).contains(screen.getString(R.string.app_name)));
    }

    /** Taps the word of a screen's toolbar (a menu item), a second after the tap that opened the screen (toolbars ignore quicker taps). */
    static void toolbarWord(android.app.Activity screen, int word) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ImFlow.tap(screen.findViewById(R.id.ts_common_tool_bar), screen.getString(word));
    }

    /** Runs the IM sign-in; waits for the task SDK's login that it brings and the first sync down. */
    private static void start(Runnable imSignIn) {
        com.sellelor.uc.mq.UCACClient.releaseUCAC();
        standin.im.ImServer.start();
        syncedDownAfter("sync down", () -> {
            imSignIn.run();
            waitFor("task SDK login", () -> ServiceFactory.instance().getUserService().isLogined());
            return null;
        });
    }

    /** Runs the action; returns once the task SDK has run a sync down since it began (the one the action brings). */
    static void syncedDownAfter(String what, java.util.concurrent.Callable<?> action) {
        final int[] synced = {0};
        com.sellelor.tasksdk.core.event.SyncEvent.ISyncDownEvent counter = (callId, result) -> synced[0]++;
        ServiceFactory.instance().getSyncListener().registerEvent(counter);
        try {
            action.call();
            waitFor(what, () -> synced[0] > 0);
        } catch (Exception e) {
            throw new AssertionError(what, e);
        } finally {
            ServiceFactory.instance().getSyncListener().unregisterEvent(counter);
        }
    }

    /** The screen of this type that the app started last, started (and closed by settle() at the test's end). */
    static <T extends android.app.Activity> T next(Class<T> screen) {
        return buildActivity(screen, com.sellelor.uc.activity.ImFlow.nextIntent(screen)).setup().get();
    }

    /** Creates a task in the manifest through the task service; returns its uid once the server has given it its id. */
    static String createTask(String name, long mfId) {
        com.sellelor.tasksdk.core.entity.Task task = new com.sellelor.tasksdk.core.entity.Task();
        task.taskName = name;
        task.mfId = com.sellelor.tasksdk.core.data.DBManager.instance().getMfDAO().queryUidByInternalId(mfId).getData();
        final com.sellelor.tasksdk.core.entity.Task[] created = {null};
        com.sellelor.tasksdk.core.event.TaskEvent.ITaskCreateEvent listener = (callId, result) -> created[0] = result.getData();
        ServiceFactory.instance().getTaskListener().registerEvent(listener);
        ServiceFactory.instance().getTaskService().createTask(task);
        waitFor("task created", () -> created[0] != null);
        ServiceFactory.instance().getTaskListener().unregisterEvent(listener);
        final String uid = created[0].uid;
        waitFor("task synced up", () -> ((com.sellelor.tasksdk.core.entity.internal.TaskInternal)
                com.sellelor.tasksdk.core.data.DBManager.instance().getTaskDAO().querySingle(uid).getData()).internalId > 0);
        return uid;
    }

    /** A session of the user at the task stand-in, as the user's own client would sign in. */
    public static String session(long userId) throws Exception {
        return call("/user/authorize", null, new org.json.JSONObject().put("access_token", "task-token-" + userId)
                .put("auth_type", 0).put("consumer_type", 0)).getJSONObject("data").getString("session_id");
    }

    /**
     * Waits until no sync runs. The SDK's services are singletons that outlive a test, and a sync
     * whose result was still queued on the main looper at a test's end would stay "running" for
     * the next test (its busy flag is cleared only by that result). Called after each test.
     */
    public static void settle() {
        final Object sync = ServiceFactory.instance().getSyncService();
        waitFor("sync idle", () -> !flag(sync, "isSyncingUp") && !flag(sync, "isSyncingDown") && !flag(sync, "isSyncingMsg"));
        // the screens of this test leave the SDK's listener lists (which outlive the test) as they would on a device
        for (int i = SCREENS.size() - 1; i >= 0; i--) {
            try {
                SCREENS.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                System.err.println("closing " + SCREENS.get(i).get() + ": " + e);
            }
        }
        SCREENS.clear();
        // the IM channel's threads end with the test
        com.sellelor.uc.mq.UCACClient.releaseUCAC();
        // the next test is a new run of the app: no tap of this one's clock counts as a recent tap
        org.robolectric.util.ReflectionHelpers.setStaticField(com.sellelor.base.util.ViewUtil.class, "lastClickTime", 0L);
    }

    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> SCREENS = new java.util.ArrayList<>();

    /** Robolectric.buildActivity, and the screen is closed by settle() at the test's end. */
    static <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> buildActivity(Class<T> screen, android.content.Intent intent) {
        org.robolectric.android.controller.ActivityController<T> controller = org.robolectric.Robolectric.buildActivity(screen, intent);
        SCREENS.add(controller);
        return controller;
    }

    static <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> buildActivity(Class<T> screen) {
        return buildActivity(screen, null);
    }

    private static boolean flag(Object target, String name) {
        try {
            java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.getBoolean(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
