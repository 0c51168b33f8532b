/*
 * Starts SDK screens directly when the user is logged in, or when cached data can serve the caller
 * while offline. Otherwise it wraps the intent and opens LoadingActivity with it.
 */
package com.sellelor.tasksdk.api;

import android.content.Context;
import android.content.Intent;

import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.ui.base.LoadingActivity;
import com.sellelor.tasksdk.util.UserUtil;

/**
 * ui intent proxy
 */
class UIIntentProxy {
    private static final String TAG = UIIntentProxy.class.getSimpleName();

    /**
     * A null context or intent is logged and ignored, so nothing is started.
     */
    public static void showUI(Context context, Intent intent) {
        if (context == null || intent == null) {
            LogUtil.e(TAG, "invalid param of context %s, intent %s", context, intent);
            return;
        }
        if (ServiceFactory.instance().getUserService().isLogined()) {// already login
            context.startActivity(intent);
        } else {// not logged in
            // When not logged in, the caller's user ID decides whether cached data can stand in
            // for a live session.
            long userId = TaskListenerAPI.instance().getCallerUserId();
            boolean canUseCache = UserUtil.canUseCacheIfOffline(userId);
            if (canUseCache) {
                context.startActivity(intent);
            } else {
                Intent loadIntent = new Intent(context, LoadingActivity.class);
                // The original intent travels as the extra_intent parcelable, so LoadingActivity
                // can open the requested screen once loading is done.
                loadIntent.putExtra("extra_intent", intent);
                context.startActivity(loadIntent);
            }
        }
    }
}
