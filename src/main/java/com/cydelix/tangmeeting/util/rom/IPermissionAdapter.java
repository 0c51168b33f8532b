package com.cydelix.tangmeeting.util.rom;

import android.app.Activity;

import com.cydelix.sdk.TangCallback;

/**
 * Checks (and asks for) the permissions the meeting needs, the way a phone's system allows it.
 * The activity must implement IPermissionGrantResults.
 */
public interface IPermissionAdapter {
    boolean isCustomRom();

    void checkContactsPermission(Activity activity, TangCallback<Boolean> callback);

    void checkCameraPermission(Activity activity, TangCallback<Boolean> callback);

    void checkCallPermission(Activity activity, TangCallback<Boolean> callback);

    void checkWriteContactPermission(Activity activity, TangCallback<Boolean> callback);

    void checkRecordAudioPermission(Activity activity, TangCallback<Boolean> callback);
}
