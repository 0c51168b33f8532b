/*
 * Tracks live activities so they can all be finished at once. Each activity is stored under its
 * toString() value inside a weak reference, so the map does not keep it alive. destory walks the
 * stored references, finishes every activity still reachable and not already finishing, and then
 * empties the map.
 */
package cn.dranevex.mobileoa;

import android.app.Activity;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;

public class ActivityCollection {

    /**
     * Keyed by Activity.toString(), so one activity instance maps to a single entry.
     */
    private HashMap<String,ActivityRefrence> mActivitys = new HashMap<String,ActivityRefrence>();

    private static volatile ActivityCollection instance = null;

    public static ActivityCollection getInstance() {
        if (instance == null) {
            synchronized (ActivityCollection.class) {
                instance = new ActivityCollection();
            }
        }
        return instance;
    }

    public void destory() {
        Collection<ActivityRefrence> list = mActivitys.values();
        if(list.isEmpty())
            return;

        for (ActivityRefrence refrence : list) {
            Activity activity = refrence.get();
            // A reference whose activity has been collected returns null and is skipped.
            if (activity != null && !activity.isFinishing())
                activity.finish();
        }
        mActivitys.clear();
    }

    public void recordActivity(@NonNull Activity activity){
        String name = activity.toString();
        // A repeated call for the same activity keeps the first entry.
        if(!mActivitys.containsKey(name))
            mActivitys.put(name,new ActivityRefrence(activity));

    }

    class ActivityRefrence extends WeakReference<Activity>{

        public ActivityRefrence(Activity activity) {
            super(activity);
        }
    }
}
