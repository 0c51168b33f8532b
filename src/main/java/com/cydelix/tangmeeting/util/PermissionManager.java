package com.cydelix.tangmeeting.util;

import android.app.Activity;

import com.cydelix.sdk.TangCallback;
import com.cydelix.tangmeeting.util.rom.CommonPermissionAdapter;
import com.cydelix.tangmeeting.util.rom.IPermissionAdapter;

/**
 * Checks the permissions of the meeting; the callback gets true when the permission is granted
 * and usable.
 */
public class PermissionManager {
    private static final IPermissionAdapter adapter = new CommonPermissionAdapter();

    public static void checkRecordAudioPermission(Activity activity, TangCallback<Boolean> callback) {
        adapter.checkRecordAudioPermission(activity, callback);
    }

    public static void checkCallPermission(Activity activity, TangCallback<Boolean> callback) {
        adapter.checkCallPermission(activity, callback);
    }

    public static void checkContactsPermission(Activity activity, TangCallback<Boolean> callback) {
        adapter.checkContactsPermission(activity, callback);
    }
}
