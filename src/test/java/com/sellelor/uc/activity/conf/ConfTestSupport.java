package com.sellelor.uc.activity.conf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dranevex.mobileoa.MoaTests;

import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.GroupManageJobTest;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.contact.AddressBookJobTest;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.sdk.UCError;
import com.sellelor.uc.sdk.UCLoginCallback;
import com.sellelor.uc.sdk.UCSDK;

import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the tests of the conference, call and app center screens: the IM start (the SDK sign-in of
 * one of the stand-in's users), the conference tab and the screens its taps open, and waiting for
 * the app's background work.
 */
public final class ConfTestSupport {
    private ConfTestSupport() {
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

    /** Signs the IM in as the given stand-in user, as the host app does, and waits for it. */
    public static void imStart(int userId) {
        // the tests of a class share one JVM: the app's singletons outlive each test's Application,
        // and the stand-in keeps its state; start each test from the seed data
        com.sellelor.uc.activity.ImFlow.forgetUser();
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
        await("IM user", () -> MyApplication.getInstance().getLoginUser() != null
                && MyApplication.getInstance().getLoginUser().userID == userId);
    }

    /** The account's conference tab: the IM start up to the main shell, its 会议 tab (calendar access allowed). */
    public static ConferenceCalendarActivity calendar(String account) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        ConferenceCalendarActivity calendar = ImFlow.tab(AddressBookJobTest.mainShell(account), R.id.home_conf_radiobtn,
                ConferenceCalendarActivity.class);
        list(calendar);
        return calendar;
    }

    /** The tab's list of conferences, once it lists some. */
    public static ListView list(ConferenceCalendarActivity calendar) {
        ListView list = ((PullToRefreshListView) calendar.findViewById(R.id.listView)).getRefreshableView();
        ImFlow.waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        return list;
    }

    /** The detail of the conference that the tab lists under that subject (the list scrolled to it), once loaded. */
    public static ConferenceMsgActivity detail(ConferenceCalendarActivity calendar, String subject) {
        MoaTests.scrollTo(list(calendar), subject);
        ImFlow.click(calendar.getWindow().getDecorView(), subject);
        ConferenceMsgActivity detail = ImFlow.next(ConferenceMsgActivity.class);
        await("the conference loaded", () -> texts(detail).contains(subject));
        return detail;
    }

    /** A new conference from the tab's add button, the invitees picked by name in the contact picker. */
    public static AddConferenceActivity newConference(ConferenceCalendarActivity calendar, String... invitees) {
        tap(calendar.findViewById(R.id.add_conference_btn));
        AddConferenceActivity add = ImFlow.next(AddConferenceActivity.class);
        for (String name : invitees) {
            invite(add, name);
        }
        return add;
    }

    /**
     * A day from four days on without any of 张三's seeded conferences (his weekly meeting falls on
     * every seventh day from today), whose month also holds the day two weeks later.
     */
    public static Calendar freeDay() {
        for (int d = 4; ; d++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, d);
            Calendar later = (Calendar) day.clone();
            later.add(Calendar.DAY_OF_MONTH, 14);
            if (d % 7 != 0 && later.get(Calendar.MONTH) == day.get(Calendar.MONTH)) {
                return day;
            }
        }
    }

    /** The editor's start date set as a user does: a tap on the date, the day in its picker, 确定. */
    public static void startOn(AddConferenceActivity add, Calendar day) {
        View field = add.findViewById(R.id.conference_start_date);
        await("the start date shown", () -> field.isShown() && field.getWidth() > 0);
        long t = android.os.SystemClock.uptimeMillis();
        field.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        field.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        android.app.Dialog[] shown = new android.app.Dialog[1];
        await("the date picker", () -> (shown[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog())
                instanceof android.app.DatePickerDialog && shown[0].isShowing());
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) shown[0];
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await("the date picked", () -> !picker.isShowing());
    }

    /**
     * The day on the month that the tab shows, marked as a day with conferences, tapped as a user
     * does: the list then starts at that day and lists the subject under it.
     */
    public static void dayLists(ConferenceCalendarActivity calendar, Calendar day, String subject) {
        View[] cell = new View[1];
        await("the day " + day.getTime() + " marked", () -> {
            frame(calendar);
            cell[0] = dayCell(calendar, day);
            return cell[0] != null && ((ViewGroup) cell[0]).getChildAt(1).isShown();
        }, () -> texts(calendar));
        MoaTests.click(cell[0]);
        boolean thisYear = day.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        String date = new java.text.SimpleDateFormat(thisYear ? "MM/dd" : "yyyy/MM/dd").format(day.getTime());
        ListView list = ((PullToRefreshListView) calendar.findViewById(R.id.listView)).getRefreshableView();
        await("the day's conferences listed from " + date, () -> {
            String[] rows = texts(list).split("\n");
            int i = 0;
            while (i < rows.length && !rows[i].matches("(\\d{4}/)?\\d{2}/\\d{2} .*")) {
                i++;
            }
            if (i == rows.length || !rows[i].startsWith(date + " ")) {
                return false;
            }
            for (i++; i < rows.length && !rows[i].matches("(\\d{4}/)?\\d{2}/\\d{2} .*"); i++) {
                if (rows[i].equals(subject)) {
                    return true;
                }
            }
            return false;
        }, () -> texts(list));
    }

    /**
     * The day no more marked on the month that the tab shows (when it falls in that month), and the
     * subject (unless null) gone from the tab's list.
     */
    public static void dayCleared(ConferenceCalendarActivity calendar, Calendar day, String subject) {
        String month = new java.text.SimpleDateFormat("yyyy/MM").format(day.getTime());
        boolean shown = month.contentEquals(((TextView) calendar.findViewById(R.id.year_month)).getText());
        ListView list = ((PullToRefreshListView) calendar.findViewById(R.id.listView)).getRefreshableView();
        await("the day " + day.getTime() + " unmarked, " + subject + " not listed", () -> {
            frame(calendar);
            View cell = dayCell(calendar, day);
            return (!shown || cell != null && !((ViewGroup) cell).getChildAt(1).isShown())
                    && (subject == null || !texts(list).contains(subject));
        }, () -> texts(calendar));
    }

    /** The invitee accepts the conference on his own device: his client's answer, in a session of his. */
    public static void accepts(int userId, long eventId) throws Exception {
        standin.im.ImServer im = standin.im.ImServer.get();
        String session = im.state().login(im.state().users.get(userId))[0];
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(im.baseUrl()
                + "/uniform/rs/conference/processConferenceInvitation?session_id=" + session).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(("{\"eventId\":" + eventId + ",\"status\":1}").getBytes("UTF-8"));
        String answer = new String(c.getInputStream().readAllBytes(), "UTF-8");
        if (!answer.contains("\"code\":0")) {
            fail("the answer refused: " + answer);
        }
    }

    private static android.graphics.Bitmap screen;

    /**
     * Draws the activity's window as the display does each frame (the runner draws none), so that
     * what scrolls on (the month pager's turn to another month) comes to rest.
     */
    private static void frame(Activity activity) {
        View root = activity.getWindow().getDecorView().getRootView();
        if (screen == null || screen.getWidth() != root.getWidth() || screen.getHeight() != root.getHeight()) {
            screen = android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                    android.graphics.Bitmap.Config.ARGB_8888);
        }
        root.draw(new android.graphics.Canvas(screen));
    }

    /** The shown cell of the day on the month page that the tab shows (its title that month), or null. */
    private static View dayCell(ConferenceCalendarActivity calendar, Calendar day) {
        String month = new java.text.SimpleDateFormat("yyyy/MM").format(day.getTime());
        if (!month.contentEquals(((TextView) calendar.findViewById(R.id.year_month)).getText())) {
            return null;
        }
        ViewGroup pager = (ViewGroup) calendar.findViewById(R.id.view_pager);
        for (int p = 0; p < pager.getChildCount(); p++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(p);
            if (page.getHeight() == 0 || page.getTop() != pager.getScrollY()) {
                continue;
            }
            java.util.List<View> cells = new java.util.ArrayList<View>();
            for (int r = 0; r < page.getChildCount(); r++) {
                ViewGroup row = (ViewGroup) page.getChildAt(r);
                for (int c = 0; c < row.getChildCount(); c++) {
                    cells.add(row.getChildAt(c));
                }
            }
            // the month's days follow its 1st (the cells before it are the last month's)
            for (int i = 0; i < cells.size(); i++) {
                if ("1".contentEquals(((TextView) ((ViewGroup) cells.get(i)).getChildAt(0)).getText())) {
                    View cell = cells.get(i + day.get(Calendar.DAY_OF_MONTH) - 1);
                    return cell.isShown() && cell.getWidth() > 0 ? cell : null;
                }
            }
        }
        return null;
    }

    /** Taps an image control as a finger would: once it is shown, with its image and a size to tap. */
    public static void tap(View image) {
        await("the control shown with its image", () -> image.isShown() && image.getWidth() > 0
                && image.getHeight() > 0 && ((ImageView) image).getDrawable() != null);
        MoaTests.click(image);
    }

    /** Adds an invitee: the attendees' add button, the contact ticked in the picker, its confirm button. */
    public static void invite(AddConferenceActivity add, String name) {
        tap(add.findViewById(R.id.add_conf_operation_img));
        SelectContacterActivity select = ImFlow.next(SelectContacterActivity.class);
        GroupManageJobTest.pick(select, name);
        ImFlow.waitFor(select::isFinishing);
        ImFlow.returnResult(add, select);
        ImFlow.waitFor(() -> ImFlow.text(add.getWindow().getDecorView()).contains(name));
    }

    /**
     * Runs the services the start asked for, as the system would: the message channel
     * (NotifyService) and the call service (CallService, which starts the conferencing engine).
     */
    public static com.sellelor.uc.activity.call.CallService startServices() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.android.controller.ServiceController<com.sellelor.uc.service.NotifyService> channel = null;
        com.sellelor.uc.activity.call.CallService call = null;
        int id = 0;
        for (android.content.Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            String name = i.getComponent() == null ? "" : i.getComponent().getClassName();
            if (com.sellelor.uc.service.NotifyService.class.getName().equals(name)) {
                if (channel == null) {
                    channel = org.robolectric.Robolectric.buildService(com.sellelor.uc.service.NotifyService.class, i).create();
                }
                channel.withIntent(i).startCommand(0, ++id);
            } else if (com.sellelor.uc.activity.call.CallService.class.getName().equals(name) && call == null) {
                call = org.robolectric.Robolectric.buildService(com.sellelor.uc.activity.call.CallService.class, i)
                        .create().startCommand(0, ++id).get();
            }
        }
        if (channel == null || call == null) {
            fail("the start did not start " + (channel == null ? "NotifyService" : "CallService"));
        }
        return call;
    }

    /**
     * Runs the main looper (its clock moving on with the real time, so that animations and delayed
     * posts end) and the background work until the condition holds (30 s at most: a loaded machine
     * runs several test JVMs at once).
     */
    public static void await(String what, BooleanSupplier condition) {
        await(what, condition, () -> "");
    }

    /** As await, with what to tell about the state when the condition never comes (e.g. a screen's texts). */
    public static void await(String what, BooleanSupplier condition, java.util.function.Supplier<String> detail) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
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

    /** Lets pending work finish for a while (for what has no visible end). */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Clicks the shown view whose text is the given one; fails if there is none. */
    public static void click(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            fail("no \"" + text + "\" in:\n" + texts(root));
        }
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** All the texts a screen shows, in view order, joined by newlines. */
    public static String texts(Activity activity) {
        StringBuilder b = new StringBuilder();
        texts(activity.getWindow().getDecorView(), b);
        return b.toString();
    }

    public static String texts(View view) {
        StringBuilder b = new StringBuilder();
        texts(view, b);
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

    /** The shown views with their class, id name and text, one a line, indented by depth (for looking into a failure). */
    public static String dump(View v) {
        StringBuilder b = new StringBuilder();
        dump(v, 0, b);
        return b.toString();
    }

    private static void dump(View v, int depth, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        for (int i = 0; i < depth; i++) {
            b.append("  ");
        }
        b.append(v.getClass().getSimpleName());
        if (v.getId() > 0) {
            try {
                b.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                b.append(" #").append(v.getId());
            }
        }
        if (v instanceof TextView) {
            b.append(" \"").append(((TextView) v).getText()).append('"');
        }
        b.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1, b);
            }
        }
    }
}
