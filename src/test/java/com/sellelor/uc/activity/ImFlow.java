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

    /** Runs the main looper (the clock moving 100 ms a round) until the condition holds, at most 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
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

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** Starts the activity that the app asked to start last (waiting for it). */
    public static Activity next(Class<? extends Activity> expected) {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            while (i != null && !expected.getName().equals(i.getComponent().getClassName())) {
                i = shadowOf(app).getNextStartedActivity();
            }
            found[0] = i;
            return i != null;
        });
        return start(expected, found[0]);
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
}
