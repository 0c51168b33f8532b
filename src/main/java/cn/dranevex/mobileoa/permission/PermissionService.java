/*
 * A fluent contract for a runtime permission request. requestCode, permission and callback each
 * return the service, so they can be chained before request() starts the prompt. resume() asks
 * again, cancel() ends the flow, and RequestCallback receives the outcome.
 */
package cn.dranevex.mobileoa.permission;

import android.support.annotation.NonNull;

public interface PermissionService {
    PermissionService requestCode(int requestCode);

    PermissionService permission(String... permissionsAll);

    PermissionService callback(PermissionService.RequestCallback callback);

    void request();

    void resume();

    void cancel();

    interface RequestCallback {
        void userAllowed(int requestCode, String... permissionsAll);

        void userDenied(int requestCode, String... permission);
    }

    interface RequestPermissionResultListener {
        void callback(int requestCode, @NonNull String[] permissions, int[] grantResults);

    }
}
