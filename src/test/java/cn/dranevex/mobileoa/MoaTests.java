package cn.dranevex.mobileoa;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.support.v4.view.ViewPager;

import org.robolectric.shadows.ShadowDialog;

import cn.dranevex.mobileoa.protocol.HttpClient;
import cn.dranevex.mobileoa.ui.acttivity.GuideActivity;
import cn.dranevex.mobileoa.ui.acttivity.LoginActivity;
import cn.dranevex.mobileoa.ui.acttivity.NavigationActivity;
import cn.dranevex.mobileoa.ui.acttivity.NewOpenAdActivity;
import cn.dranevex.mobileoa.view.CustomEditText;
import standin.oa.OaServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: a clean start (server data, the app's singletons), waiting for
 * replies of the stand-in server, following the screens the app opens, and reading what a
 * screen or toast shows.
 */
public final class MoaTests {

    private MoaTests() {
    }

    /**
     * The OA stand-in started (the app's settings point at it) and back to its seed; the app's
     * singletons, made with an earlier test's context, dropped.
     */
    public static void reset() {
        OaServer.start();
        OaServer.reset();
        CONTROLLERS.clear();
        STOPPED.clear();
        AppConfig.mInstance = null;
        LastingaConfig.mInstance = null;
        LockPatternConfig.mInstance = null;
        setStatic(HttpClient.class, "mInstance", null);
        setStatic(EventBus.class, "defaultInstance", null);
        // FileProvider keeps its roots from the first test's storage folders.
        ((java.util.Map<?, ?>) getStatic(android.support.v4.content.FileProvider.class, "sCache")).clear();
        // The user allows what the app asks for (camera, storage, phone, location).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.CALL_PHONE);
    }

    private static Object getStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds (at most 60 s), the app's clock moving on
     * 100 ms a round, so that its delayed work (countdowns) runs while replies come back.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        int rounds = 0;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            rounds++;
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting (" + rounds + " rounds; last toast: " + toast() + ")");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Waits until the IM sign-in that the main screen's home page started (NavigationActivity's
     * HoneyBeeLoginEvent) has signed in and run its tasks on the IM's common pool (LoginInitTask:
     * contacts and settings, then 5 s later the shared calendars). Left running past the test, they
     * meet the next test's Application, where no IM user is signed in yet: the shared calendars
     * throw, and the IM's crash handler (MyApplication) closes every screen of the app
     * (MobileOAApplication.exit), the next test's main screen with them.
     */
    public static void waitForImSignIn() {
        waitFor(() -> AppConfig.getInstance(RuntimeEnvironment.getApplication()).getBeeLoginState());
        com.sellelor.uc.activity.ImFlow.waitForCommonTasks();
    }

    /** The next screen the app asked for, started and shown. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null
                && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the system's question
        }
        if (intent == null || intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getName() + " but the app started " + intent);
        }
        return start(type, intent);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // As on a device: the screens that finished go away, the others stop under the new one.
        for (java.util.Map.Entry<Activity, ActivityController<?>> e : new java.util.ArrayList<>(CONTROLLERS.entrySet())) {
            Activity shown = e.getKey();
            if (shown.isDestroyed()) {
                continue;
            }
            if (!STOPPED.contains(shown)) {
                e.getValue().pause().stop();
                STOPPED.add(shown);
            }
            if (shown.isFinishing()) {
                e.getValue().destroy();
            }
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static final java.util.Map<Activity, ActivityController<?>> CONTROLLERS = new java.util.WeakHashMap<>();

    /** The user leaves the app from this screen (home button): it stops. */
    public static void leave(Activity activity) {
        CONTROLLERS.get(activity).pause().stop();
        STOPPED.add(activity);
        idle();
    }

    private static final java.util.Set<Activity> STOPPED = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    /** The user comes back to the screen from the one opened over it (paused, then resumed). */
    public static void comeBack(Activity activity) {
        ActivityController<?> controller = CONTROLLERS.get(activity);
        if (!STOPPED.remove(activity)) {
            controller.pause().stop();
        }
        controller.restart().start().resume();
        idle();
    }

    /** The app started as the home screen starts it: the manifest's MAIN/LAUNCHER activity. */
    public static Activity launch() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new user's way to the login screen: launcher, privacy agreed, the splash's countdown, the
     * guide's last page when the saved version differs.
     */
    public static LoginActivity toLogin() {
        launch();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_confirm));
        NewOpenAdActivity ad = next(NewOpenAdActivity.class);
        waitFor(ad::isFinishing);
        Intent intent = peek();
        if (intent.getComponent().getClassName().equals(GuideActivity.class.getName())) {
            GuideActivity guide = next(GuideActivity.class);
            ViewPager pager = guide.findViewById(R.id.vp_activity_guide_pager);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            idle();
            click(((ViewGroup) pager.getChildAt(pager.getChildCount() - 1)).findViewById(R.id.btn_view_guide_enter));
        }
        return next(LoginActivity.class);
    }

    /** A new user signs in with mail name and password and reaches the main tabs. */
    public static NavigationActivity signIn(String name, String password) {
        return signInOn(toLogin(), name, password);
    }

    public static NavigationActivity signInOn(LoginActivity login, String name, String password) {
        type(login, R.id.cet_activity_login_email, name);
        type(login, R.id.cet_activity_login_password, password);
        click(login.findViewById(R.id.btn_activity_login_privacy));
        click(login.findViewById(R.id.btn_activity_login_login));
        waitFor(login::isFinishing);
        return next(NavigationActivity.class);
    }

    /** The next screen the app asked for, not taken. */
    public static Intent peek() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(View view) {
        if (view == null) {
            throw new AssertionError("no such view");
        }
        if (!view.isEnabled()) {
            return; // a finger's tap does nothing on a disabled control
        }
        // A person's taps are more than half a second apart (the app ignores faster repeats).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        idle();
    }

    /** The first shown TextView under root whose text is exactly text, or null. */
    public static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the shown text as a finger would: the nearest view around it that reacts to a click,
     * or the list row that holds it.
     */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("\"" + text + "\" is not shown in: " + text(root));
        }
        while (view != null) {
            if (view.hasOnClickListeners() || view instanceof android.widget.CompoundButton) {
                click(view);
                return;
            }
            if (view.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        throw new AssertionError("nothing reacts to a tap on \"" + text + "\"");
    }

    /**
     * A finger drags over the view by dy pixels (down for a refresh, up for more); the list inside is
     * first scrolled to its end (up) or its top (down).
     */
    public static void drag(View layout, int dy) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // what moved before settles
        android.widget.AbsListView list = findList(layout);
        if (list != null) {
            list.setSelection(dy < 0 ? list.getCount() - 1 : 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        long t = android.os.SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x, y + dy * i / 5f, 0));
        }
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
        idle();
    }

    private static android.widget.AbsListView findList(View view) {
        if (view instanceof android.widget.AbsListView && view.getVisibility() == View.VISIBLE) {
            return (android.widget.AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.AbsListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view with the id in the same row or tile as the shown text (e.g. a row's button). */
    public static View near(View root, String text, int id) {
        if (root instanceof android.widget.AbsListView) {
            scrollTo((android.widget.AbsListView) root, text);
        }
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("\"" + text + "\" is not shown in: " + text(root));
        }
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    /** Scrolls the list until the row with the text is on screen. */
    public static void scrollTo(android.widget.AbsListView list, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the list settles first
        for (int i = 0; find(list, text) == null && i < list.getCount(); i++) {
            list.setSelection(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The popup window shown last. */
    public static android.widget.PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Waits until the text shows under root. */
    public static TextView waitForText(View root, String text) {
        try {
            waitFor(() -> find(root, text) != null);
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" did not show; shown: " + text(root));
        }
        return find(root, text);
    }

    /** Types into a field of the screen: an EditText or the app's CustomEditText. */
    public static void type(Activity activity, int id, String text) {
        type(activity.findViewById(id), text);
    }

    public static void type(View view, String text) {
        if (view instanceof CustomEditText) {
            ((CustomEditText) view).setText(text);
        } else {
            ((TextView) view).setText(text);
        }
        idle();
    }

    /** Hands the result a finished screen set back to the screen that asked for it. */
    public static void returnResult(Activity finished, Activity caller) {
        org.robolectric.shadows.ShadowActivity shadow = shadowOf(finished);
        shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    /** The text of the latest toast, whether made with Toast.makeText or with a view (MoaToast). */
    public static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        if (text != null) {
            return text;
        }
        View view = ShadowToast.getLatestToast().getView();
        return view == null ? null : text(view);
    }

    /** All text shown in a view tree, joined with " | ". */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            if (out.length() > 0) {
                out.append(" | ");
            }
            out.append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
