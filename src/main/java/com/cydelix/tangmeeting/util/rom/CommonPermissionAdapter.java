/*
 * Decides whether contacts, camera, microphone and call permissions can actually be used. It mixes
 * Android runtime permission checks with probes that really touch each resource. Each public check
 * method first validates the activity and gives it a result callback for the asynchronous request
 * path. Then, on Android M and later, it either requests the permission with request code 0 or
 * answers at once; below M it always answers at once. Answers go out through notifyGranted, and
 * each probe turns the failures it catches into false.
 */
package com.cydelix.tangmeeting.util.rom;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.cydelix.TangSdkApp;
import com.cydelix.core.base.IPermissionGrantResults;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.TangCallback;
import com.cydelix.tangmeeting.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;

/**
 * 权限适配基类
 */
public class CommonPermissionAdapter implements IPermissionAdapter {
    private static final String TAG = "CommonPermissionAdapter";

    /**
     * Runs the shell command getprop with the given property name and returns the first line it
     * prints. It returns null when the command prints nothing or reading fails. The reader uses
     * BUFFER_SIZE, 1024 characters, and is closed in finally whatever happens.
     */
    public String getSystemProperty(String property) {
        BufferedReader reader = null;
        String line = null;
        try {
            // Runtime.exec with a single string splits it on whitespace, so a property name
            // containing spaces reaches getprop as several arguments.
            Process process = Runtime.getRuntime().exec("getprop " + property);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), BUFFER_SIZE);
            // Only the first output line is kept; readLine returns null when the process wrote
            // nothing.
            line = reader.readLine();
            reader.close();


        } catch (IOException e) {
            Log.e(TAG, "Unable to read sysprop " + property, e);
            // An IOException from starting the process or reading its output is logged and
            // reported as null, the same result as empty output.
            line = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception while closing InputStream", e);
                }
            }
        }

        return line;

    }

    //region Contacts
    public boolean getContactsReadPermission() {
        // Probes read access by querying every raw contact and reading the "version" column of
        // each row; only the last row's value survives the loop. The result is true when that
        // value is non-empty, so a store with no raw contacts gives false even when reading is
        // allowed. Exceptions, including a null cursor, are caught as false, and the cursor is
        // closed in finally.
        LogUtil.i(TAG, "getContactsReadPermission");
        boolean bIsOpen = false;
        String systemVersion = null;
        Cursor cursor = null;
        try {
            ContentResolver resolver = TangSdkApp.getAppContext().getContentResolver();
            cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null);
            while (cursor.moveToNext()) {
                systemVersion = cursor.getString(cursor.getColumnIndex("version"));
            }
            LogUtil.i(TAG, "contacts version:" + systemVersion);
            // Example: raw contacts with versions "2", "5", "1" leave "1" here and return true;
            // zero rows leave null and return false.
            bIsOpen = !TextUtils.isEmpty(systemVersion);
        } catch (Exception ex) {
            LogUtil.i(TAG, "Failed to getContactsReadPermission ex:" + ex.getLocalizedMessage());
            bIsOpen = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        LogUtil.i(TAG, "getContactsReadPermission Contacts bIsOpen: " + bIsOpen);
        return bIsOpen;
    }
    //endregion

    //region Contacts
    public boolean getContactsWritePermission() {
        // Probes write access by really applying a batch that inserts a raw contact with a name
        // and seven phone numbers. Any exception, including one from applyBatch or a null lookup
        // cursor, lands in the catch and gives false; reaching the end of the try gives true. Each
        // successful call adds another such contact to the store.
        LogUtil.i(TAG, "getContactsWritePermission");
        boolean bIsOpen = false;
        try {
            String phoneNumber = "01000000001";
            ContentResolver cResolver = TangSdkApp.getAppContext().getContentResolver();
            // Looks up existing contacts by the first of the seven numbers through the phone
            // filter URI; the inner finally closes this cursor before the batch is built.
            Cursor phoneCursor = cResolver.query(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(phoneNumber)),
                    new String[]{
                            ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID}, null,
                    null, null);
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            int contactId = 0;
            try {
                if (phoneCursor.moveToNext()) {
                    String name = phoneCursor.getString(1);
                    contactId = phoneCursor.getInt(2);
                }
            } finally {
                phoneCursor.close();
            }
            // The batch always refers back to its own RawContacts insert at index 0. A successful apply
            // leaves the new raw contact, its name and seven numbers in the contacts store.
            ops = buildContactOperations(0);

            // writing the contact only succeeds when the permission is granted
            cResolver.applyBatch(ContactsContract.AUTHORITY, ops);

            // Reached only when applyBatch returned without throwing.
            bIsOpen = true;
        } catch (Exception ex) {
            LogUtil.i(TAG, "Failed to getContactsWritePermission ex:" + ex.getLocalizedMessage());
            bIsOpen = false;
        }

        LogUtil.i(TAG, "getContactsWritePermission  bIsOpen: " + bIsOpen);
        return bIsOpen;
    }

    /**
     * Builds nine insert operations in order. Index 0 creates a raw contact with a null account
     * name, index 1 adds a structured name whose given name is the app name string, and indexes 2
     * to 8 add one mobile number each. withValueBackReference takes the position of an earlier
     * operation in the same batch, not a stored contact id. The name and first three numbers use
     * the contactId argument as that position, while the last four use a literal 0, so only an
     * argument of 0 ties every row to the index 0 insert.
     */
    protected ArrayList<ContentProviderOperation> buildContactOperations(int contactId) {


        String newPhoneNumber1 = "01000000001";
        String newPhoneNumber2 = "01000000002";
        String newPhoneNumber3 = "01000000003";
        String newPhoneNumber4 = "01000000004";
        String newPhoneNumber5 = "01000000005";
        String newPhoneNumber6 = "01000000006";
        String newPhoneNumber7 = "01000000007";

        ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
        // Must stay first in the list, because every later back reference that resolves to 0
        // points at this insert's result.
        list.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_NAME, null).build());

        Uri dataUri = ContactsContract.Data.CONTENT_URI;
        list.add(ContentProviderOperation.newInsert(dataUri)
                .withValueBackReference(Phone.RAW_CONTACT_ID, contactId)
                .withValue(Phone.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.GIVEN_NAME,
                        TangSdkApp.getAppContext().getString(R.string.gnet_app_name))// Put the name in the ContentProvider
                .build());

//        phone
        {
            {
                list.add(ContentProviderOperation.newInsert(dataUri)
                        .withValueBackReference(Phone.RAW_CONTACT_ID, contactId)
                        .withValue(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.NUMBER, newPhoneNumber1)
                        .withValue(Phone.TYPE, String.valueOf(Phone.TYPE_MOBILE))
                        .build());
                list.add(ContentProviderOperation.newInsert(dataUri)
                        .withValueBackReference(Phone.RAW_CONTACT_ID, contactId)
                        .withValue(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.NUMBER, newPhoneNumber2)
                        .withValue(Phone.TYPE, String.valueOf(Phone.TYPE_MOBILE))
                        .build());
                list.add(ContentProviderOperation.newInsert(dataUri)
                        .withValueBackReference(Phone.RAW_CONTACT_ID, contactId)
                        .withValue(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.NUMBER, newPhoneNumber3)
                        .withValue(Phone.TYPE, String.valueOf(Phone.TYPE_MOBILE))
                        .build());
            }
            {
                // From here the back reference is fixed at 0, independent of the contactId
                // argument.
                list.add(ContentProviderOperation.newInsert(dataUri)
                        .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
                        .withValue(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.NUMBER, newPhoneNumber4)
                        .withValue(Phone.TYPE, String.valueOf(Phone.TYPE_MOBILE))
                        .build());
                list.add(ContentProviderOperation.newInsert(dataUri)
                        .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
                        .withValue(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.NUMBER, newPhoneNumber5)
                        .withValue(Phone.TYPE, String.valueOf(Phone.TYPE_MOBILE))
                        .build());
                list.add(ContentProviderOperation.newInsert(dataUri)
                        .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
                        .withValue(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.NUMBER, newPhoneNumber6)
                        .withValue(Phone.TYPE, String.valueOf(Phone.TYPE_MOBILE))
                        .build());
                list.add(ContentProviderOperation.newInsert(dataUri)
                        .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
                        .withValue(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.NUMBER, newPhoneNumber7)
                        .withValue(Phone.TYPE, String.valueOf(Phone.TYPE_MOBILE))
                        .build());
            }

        }
        return list;
    }
    //endregion

    //region Camera
    @Override
    public boolean isCustomRom() {
        // Overridable; this base implementation reports false.
        return false;
    }

    /**
     * Probes camera access by opening and immediately releasing every camera the device reports.
     * Any exception from getCameraInfo or open makes the result false. With zero cameras the loop
     * does not run and the result is true. On FROYO (API 8) or older it returns false at once,
     * since getNumberOfCameras and CameraInfo exist only from API 9.
     */
    protected boolean hasCameraPermission() {
        LogUtil.i(TAG, "getCameraPermission");
        boolean bIsOpen = false;
        Camera c = null;
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                LogUtil.i(TAG, "getCameraPermission Camera bIsOpen: " + bIsOpen);
                return bIsOpen;
            }
            LogUtil.i(TAG, "getCameraPermission up to Android 2.3");

            LogUtil.i(TAG, "getCameraPermission: num " + Camera.getNumberOfCameras());
            for (int camNo = 0; camNo < Camera.getNumberOfCameras(); camNo++) {
                Camera.CameraInfo camInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(camNo, camInfo);

                // 0 is Camera.CameraInfo.CAMERA_FACING_BACK; the branch only changes the log text.
                if (camInfo.facing == 0) {
                    // back facing camera
                    LogUtil.i(TAG, "getCameraPermission " + "Camera " + camNo + ", " +
                            "Facing back, Orientation " + camInfo.orientation);
                } else {
                    // front facing camera
                    LogUtil.i(TAG, "getCameraPermission " + "Camera " + camNo + ", " +
                            "Facing front, Orientation " + camInfo.orientation);
                }
                // init camera
                c = Camera.open(camNo);
                // Released inside the loop so only one camera is held at a time; nulling the
                // reference keeps finally from releasing it a second time.
                c.release();
                c = null;
            }
            bIsOpen = true;
        } catch (Exception ex) {
            LogUtil.i(TAG, "Failed to getCameraPermission ex:" + ex.getLocalizedMessage());
            bIsOpen = false;
        } finally {
            // Releases a camera still held if an exception left the loop between open and release.
            if (c != null) {
                c.release();
                c = null;
            }
        }

        LogUtil.i(TAG, "getCameraPermission Camera bIsOpen: " + bIsOpen);
        return bIsOpen;
    }

    //endregion
    //region audio
    protected boolean hasAudioPermission() {
        // Probes microphone access by starting a real 44100 Hz stereo 16-bit PCM recording. It
        // reports true only if the recorder is in RECORDSTATE_RECORDING after startRecording; any
        // other state gives false. Only IllegalStateException is caught, so other exceptions from
        // construction or recording reach the caller.
        LogUtil.i(TAG, "getAudioPermission");
        boolean bIsOpen = false;
        AudioRecord audioSet = null;
        // This is the minimum buffer size the platform reports for exactly this rate, channel mask
        // and encoding, so the constructor below must use the same three values.
        int mMinBufSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);

        try {
            audioSet = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, mMinBufSize);
            audioSet.startRecording();
            /*
             * 根据开始录音判断是否有录音权限
             */
            if (audioSet.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                bIsOpen = false;
            } else {
                bIsOpen = true;
            }
            // Stops and releases right away; the finally block releases again, which also covers
            // an exception thrown after construction.
            audioSet.stop();
            audioSet.release();
        } catch (IllegalStateException ex) {
            LogUtil.i(TAG, "Failed to getAudioPermission ex:" + ex.getLocalizedMessage());
            bIsOpen = false;
        } finally {
            if (audioSet != null) {
                audioSet.release();
            }
        }

        LogUtil.i(TAG, "getAudioPermission  hasPermission: " + bIsOpen);
        return bIsOpen;
    }
    //endregion

    private static final int BUFFER_SIZE = 1024;

    /**
     * Wraps the flag in a BaseResp via setReturn(true, isGranted) and hands it to the callback;
     * with a null callback the answer is dropped without error. The same callback is reached
     * either directly from a check method or later from the granted callback set on the activity.
     */
    protected void notifyGranted(final TangCallback<Boolean> callback ,Boolean isGranted){
        if (callback != null) {
            BaseResp<Boolean> baseResp = new BaseResp<>();
            baseResp.setReturn(true,isGranted);
            LogUtil.i(TAG,"--> doGrantedCallback granted:%b",isGranted);
            callback.onCallback(baseResp);
        }
    }

    /**
     * Read-contacts check. ensureActivity throws first for a null activity or one not implementing
     * IPermissionGrantResults. So the instanceof test below always passes, and the result callback
     * is set before any permission request is made.
     */
    @Override
    public void checkContactsPermission(Activity activity, final TangCallback<Boolean> callback) {
        LogUtil.i(TAG,"checkContactsPermission");

        ensureActivity(activity);
        if (activity instanceof IPermissionGrantResults) {
            ((IPermissionGrantResults)activity).setGrantedCallback(new TangCallback<Map<String, Integer>>() {
                @Override
                public void onCallback(BaseResp<Map<String, Integer>> baseResp) {
                    // Starts true and ANDs in each entry, so one refused permission makes it
                    // false, while an empty result map leaves it true. Example: {READ_CONTACTS: 0}
                    // stays true because PERMISSION_GRANTED is 0; a value of -1
                    // (PERMISSION_DENIED) makes it false and skips the probe.
                    Boolean isGranted = true;
                    /*需要全部符合才判断为允许*/
                    for (Map.Entry<String, Integer> entry : baseResp.getData().entrySet()) {
                        LogUtil.i(TAG,"check perm BaseActivity onCallback key:"+ entry.getKey()+" ,value:"+entry.getValue());
                        isGranted = isGranted && (entry.getValue() == PackageManager.PERMISSION_GRANTED);
                    }
                    // A granted runtime permission is still followed by the real read probe, so
                    // the reported value can be false.
                    if (isGranted) {
                        /*需要再次判断是否可用了 disbale*/
                        isGranted = getContactsReadPermission();
                    }
                    LogUtil.i(TAG, "-->check perm BaseActivity onCallback ");
                    notifyGranted(callback,isGranted);
                }
            });
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permission checks exist from Android M; before that permissions are settled
            // at install time, and only the probe is consulted.
            int statusCode = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
            LogUtil.i(TAG, "ContextCompat.checkSelfPermission :" + statusCode);
            // When denied, the request is sent with code 0 and nothing reaches the callback here;
            // the answer then depends on the activity invoking the granted callback set above.
            if (statusCode == PackageManager.PERMISSION_DENIED) {
                LogUtil.i(TAG, "ContextCompat.requestPermissions :");
                ActivityCompat.requestPermissions(activity, new String[]{

                        Manifest.permission.READ_CONTACTS,

                }, 0);
            } else {
                // Already granted: answers synchronously with the probe result, not with the plain
                // grant status.
                notifyGranted(callback, getContactsReadPermission());
            }
        } else {
            notifyGranted(callback, getContactsReadPermission());
        }
    }

    /**
     * Same flow as the contacts check, for CAMERA, with hasCameraPermission as the probe both
     * after a granted request and on the direct paths.
     */
    @Override
    public void checkCameraPermission(Activity activity, final TangCallback<Boolean> callback) {
        LogUtil.i(TAG,"checkCameraPermission");
        ensureActivity(activity);
        if (activity instanceof IPermissionGrantResults) {
            ((IPermissionGrantResults)activity).setGrantedCallback(new TangCallback<Map<String, Integer>>() {
                @Override
                public void onCallback(BaseResp<Map<String, Integer>> baseResp) {
                    Boolean isGranted = true;
                    for (Map.Entry<String, Integer> entry : baseResp.getData().entrySet()) {
                        LogUtil.i(TAG,"check perm BaseActivity onCallback key:"+ entry.getKey()+" ,value:"+entry.getValue());
                        isGranted = isGranted && (entry.getValue() == PackageManager.PERMISSION_GRANTED);
                    }
                    if (isGranted) {
                        /*需要再次判断是否可用了 disbale*/
                        isGranted = hasCameraPermission();
                    }
                    LogUtil.i(TAG, "-->check perm BaseActivity onCallback ");
                    notifyGranted(callback,isGranted);
                }
            });
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int statusCode = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            LogUtil.i(TAG, "ContextCompat.checkSelfPermission :" + statusCode);
            if (statusCode == PackageManager.PERMISSION_DENIED) {
                LogUtil.i(TAG, "ContextCompat.requestPermissions :");
                ActivityCompat.requestPermissions(activity, new String[]{

                        Manifest.permission.CAMERA,

                }, 0);
            } else {
                notifyGranted(callback,hasCameraPermission());
            }
        } else {
            notifyGranted(callback,hasCameraPermission());
        }
    }

    /**
     * Same flow for CALL_PHONE but with no probe: the result is true whenever the permission is
     * not denied on M and later, and always true before M. After a request, only the map of grant
     * results decides.
     */
    @Override
    public void checkCallPermission(Activity activity, final TangCallback<Boolean> callback) {
        LogUtil.i(TAG,"checkCallPermission");
        ensureActivity(activity);
        if (activity instanceof IPermissionGrantResults) {
            ((IPermissionGrantResults)activity).setGrantedCallback(new TangCallback<Map<String, Integer>>() {
                @Override
                public void onCallback(BaseResp<Map<String, Integer>> baseResp) {
                    Boolean isGranted = true;
                    for (Map.Entry<String, Integer> entry : baseResp.getData().entrySet()) {
                        LogUtil.i(TAG,"check perm BaseActivity onCallback key:"+ entry.getKey()+" ,value:"+entry.getValue());
                        isGranted = isGranted && (entry.getValue() == PackageManager.PERMISSION_GRANTED);
                    }
                    LogUtil.i(TAG, "-->check perm BaseActivity onCallback ");
                    notifyGranted(callback,isGranted);
                }
            });
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int statusCode = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);
            LogUtil.i(TAG, "ContextCompat.checkSelfPermission :" + statusCode);
            if (statusCode == PackageManager.PERMISSION_DENIED) {
                LogUtil.i(TAG, "ContextCompat.requestPermissions :");
                ActivityCompat.requestPermissions(activity, new String[]{

                        Manifest.permission.CALL_PHONE
                }, 0);
            } else {
                // With no probe for calling, a status other than denied counts as granted.
                notifyGranted(callback, true);
            }
        } else {
            notifyGranted(callback, true);
        }
    }

    /**
     * Same flow for WRITE_CONTACTS. Its probe, getContactsWritePermission, inserts a contact each
     * time it succeeds, so every check that reaches the probe writes to the contacts store.
     */
    @Override
    public void checkWriteContactPermission(Activity activity, final TangCallback<Boolean> callback) {
        LogUtil.i(TAG, "--> checkWriteContactPermission");
        ensureActivity(activity);
        if (activity instanceof IPermissionGrantResults) {
            ((IPermissionGrantResults)activity).setGrantedCallback(new TangCallback<Map<String, Integer>>() {
                @Override
                public void onCallback(BaseResp<Map<String, Integer>> baseResp) {
                    Boolean isGranted = true;
                    for (Map.Entry<String, Integer> entry : baseResp.getData().entrySet()) {
                        LogUtil.i(TAG,"check perm BaseActivity onCallback key:"+ entry.getKey()+" ,value:"+entry.getValue());
                        isGranted = isGranted && (entry.getValue() == PackageManager.PERMISSION_GRANTED);
                    }
                    if (isGranted) {
                        /*需要再次判断是否可用了 disbale*/
                        isGranted = getContactsWritePermission();
                    }
                    LogUtil.i(TAG, "-->check perm BaseActivity onCallback ");
                    notifyGranted(callback,isGranted);
                }
            });
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int statusCode = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS);
            LogUtil.i(TAG, "ContextCompat.checkSelfPermission :" + statusCode);
            if (statusCode == PackageManager.PERMISSION_DENIED) {
                LogUtil.i(TAG, "ContextCompat.requestPermissions :");
                ActivityCompat.requestPermissions(activity, new String[]{

                        Manifest.permission.WRITE_CONTACTS,

                }, 0);
            } else {
                notifyGranted(callback, getContactsWritePermission());
            }
        } else {
            notifyGranted(callback, getContactsWritePermission());
        }
    }

    /**
     * Same flow for RECORD_AUDIO with hasAudioPermission as the probe; exceptions that probe does
     * not catch leave this method or the result callback directly.
     */
    @Override
    public void checkRecordAudioPermission(Activity activity, final TangCallback<Boolean> callback) {
        LogUtil.i(TAG,"checkRecordAudioPermission");
        ensureActivity(activity);
        if (activity instanceof IPermissionGrantResults) {
            ((IPermissionGrantResults)activity).setGrantedCallback(new TangCallback<Map<String, Integer>>() {
                @Override
                public void onCallback(BaseResp<Map<String, Integer>> baseResp) {
                    Boolean isGranted = true;
                    for (Map.Entry<String, Integer> entry : baseResp.getData().entrySet()) {
                        LogUtil.i(TAG,"check perm BaseActivity onCallback key:"+ entry.getKey()+" ,value:"+entry.getValue());
                        isGranted = isGranted && (entry.getValue() == PackageManager.PERMISSION_GRANTED);
                    }
                    if (isGranted) {
                        /*需要再次判断是否可用了 disbale*/
                        isGranted = hasAudioPermission();
                    }
                    LogUtil.i(TAG, "-->check perm BaseActivity onCallback ");
                    notifyGranted(callback,isGranted);
                }
            });
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int statusCode = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
            LogUtil.i(TAG, "ContextCompat.checkSelfPermission :" + statusCode);
            if (statusCode == PackageManager.PERMISSION_DENIED) {
                LogUtil.i(TAG, "ContextCompat.requestPermissions :");
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.RECORD_AUDIO
                }, 0);
            } else {
                notifyGranted(callback, hasAudioPermission());
            }
        } else {
            notifyGranted(callback, hasAudioPermission());
        }
    }

    /**
     * Guards every check method. The first test fails only for null, since the parameter is
     * already typed Activity. The second requires IPermissionGrantResults, because each check
     * method registers its result callback there. Both failures throw IllegalArgumentException.
     */
    protected void ensureActivity(Activity activity) {
        /*数据检查--activity*/
        if (!(activity instanceof Activity)) {
            throw new IllegalArgumentException("context must be activity");
        }
        if (!(activity instanceof IPermissionGrantResults)) {
            throw new IllegalArgumentException("context's  activity  must  implements IPermissionGrantResults");
        }
    }
}
