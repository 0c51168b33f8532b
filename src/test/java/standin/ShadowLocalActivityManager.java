package standin;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The host's embedded-activity support, part of every run (StandInRunner registers it), as a device
 * has it. Robolectric cannot launch embedded activities on SDK 35 (ActivityThread.performLaunchActivity
 * has no system context there), so the tabs of a TabActivity and the session list embedded in a host
 * page run their activities through Robolectric's activity controllers instead: created, started
 * and resumed as the local activity manager asks, with the host as their parent. Robolectric's own
 * shadows of the tab classes (which show no tab content) are replaced by the nested empty shadows,
 * so that the real TabHost, TabActivity and ActivityGroup run.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
    @Implements(android.widget.TabHost.class)
    public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
    }

    @Implements(android.widget.TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(android.app.TabActivity.class)
    public static class RealTabActivity extends org.robolectric.shadows.ShadowActivity {
    }

    @Implements(android.app.ActivityGroup.class)
    public static class RealActivityGroup extends org.robolectric.shadows.ShadowActivity {
    }

    private Activity parent;
    private final Map<String, ActivityController<? extends Activity>> controllers =
            new LinkedHashMap<String, ActivityController<? extends Activity>>();
    private String currentId;
    private boolean resumed;

    @Implementation
    protected void __constructor__(Activity parent, boolean singleMode) {
        this.parent = parent;
    }

    @Implementation
    protected void dispatchCreate(Bundle state) {
    }

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        ActivityController<? extends Activity> controller = controllers.get(id);
        if (controller == null) {
            Class<? extends Activity> type;
            try {
                type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            controller = Robolectric.buildActivity(type, intent);
            ((org.robolectric.shadows.ShadowActivity) Shadow.extract(controller.get())).setParent(parent);
            controller.create().start().postCreate(null);
            controllers.put(id, controller);
        }
        if (currentId != null && !currentId.equals(id) && resumed) {
            controllers.get(currentId).pause();
        }
        currentId = id;
        if (resumed) {
            controller.resume();
        }
        return controller.get().getWindow();
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> controller = controllers.get(id);
        return controller == null ? null : controller.get();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return currentId == null ? null : getActivity(currentId);
    }

    @Implementation
    protected String getCurrentId() {
        return currentId;
    }

    @Implementation
    protected void dispatchResume() {
        resumed = true;
        if (currentId != null) {
            controllers.get(currentId).resume();
        }
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        if (resumed && currentId != null) {
            controllers.get(currentId).pause();
        }
        resumed = false;
    }

    @Implementation
    protected void dispatchStop() {
        for (ActivityController<? extends Activity> controller : controllers.values()) {
            controller.stop();
        }
    }

    @Implementation
    protected Bundle saveInstanceState() {
        return null;
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        for (ActivityController<? extends Activity> controller : controllers.values()) {
            controller.destroy();
        }
        controllers.clear();
        currentId = null;
    }
}
