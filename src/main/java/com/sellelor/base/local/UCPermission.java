/*
 * Checks, requests and reports Android runtime permissions in groups. Each check method tests
 * every permission of its group, and each request method asks for the same group under a fixed
 * code from REQ_CODE. The request code ties the pieces together: a result for REQ_CODE.LOCATION
 * can be tested with isSuccess and, if denied, passed to showDeniedToast(context,
 * REQ_CODE.LOCATION) to pick the matching message.
 */
package com.sellelor.base.local;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.sellelor.base.R;

public class UCPermission {
    /**
     * Request codes, one per permission group. showDeniedToast switches on these same values, so
     * changing one changes which message it shows; MAIN matches no case there and shows nothing.
     */
    public static class REQ_CODE {
        public static final int MAIN = 8;
        
        public static final int CALENDAR = 1;
        public static final int LOCATION = 2;
        public static final int RECORD_AUDIO = 3;
        public static final int CONTACTS = 4;
        public static final int PHONE = 5;
        public static final int CAMERA = 6;
        public static final int STORAGE = 7;
    }
    
    /**
     * Results are combined with bitwise OR. PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1,
     * so the total stays 0 only when every permission is granted; for example 0 | -1 gives -1 and
     * the method returns false.
     */
    public static boolean checkCalendar(Context context) {
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR);
        result |= ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR);
        return (result == PackageManager.PERMISSION_GRANTED);
    }
    /**
     * Both fine and coarse location must be granted, so either one alone still yields false
     * through the OR.
     */
    public static boolean checkLocation(Context context) {
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        result |= ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        return (result == PackageManager.PERMISSION_GRANTED);
    }
    public static boolean checkRecordAudio(Context context) {
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        return (result == PackageManager.PERMISSION_GRANTED);
    }
    /**
     * All three contacts-related permissions must be granted, including GET_ACCOUNTS.
     */
    public static boolean checkContacts(Context context) {
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS);
        result |= ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
        result |= ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS);
        return (result == PackageManager.PERMISSION_GRANTED);
    }
    /**
     * This uses the same OR pattern over three phone permissions, so any single denial makes the
     * result non-zero.
     */
    public static boolean checkPhone(Context context) {
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
        result |= ContextCompat.checkSelfPermission(context, Manifest.permission.PROCESS_OUTGOING_CALLS);
        result |= ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        return (result == PackageManager.PERMISSION_GRANTED);
    }
    public static boolean checkCamera(Context context) {
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        return (result == PackageManager.PERMISSION_GRANTED);
    }
    public static boolean checkStorage(Context context) {
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        result |= ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return (result == PackageManager.PERMISSION_GRANTED);
    }
    
    /**
     * Asks for both calendar permissions in one request. The outcome arrives later,
     * asynchronously, in the activity's onRequestPermissionsResult with request code CALENDAR (1).
     */
    public static void requestCalendar(Activity activity) {
        String[] perArray = {
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR
        };
        ActivityCompat.requestPermissions(activity, perArray, REQ_CODE.CALENDAR);
    }
    public static void requestLocation(Activity activity) {
        String[] perArray = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        ActivityCompat.requestPermissions(activity, perArray, REQ_CODE.LOCATION);
    }
    /**
     * Only a single permission is involved, so no OR is needed and its result is compared
     * directly.
     */
    public static void requestRecordAudio(Activity activity) {
        String[] perArray = {
                Manifest.permission.RECORD_AUDIO
        };
        ActivityCompat.requestPermissions(activity, perArray, REQ_CODE.RECORD_AUDIO);
    }
    public static void requestContacts(Activity activity) {
        String[] perArray = {
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.GET_ACCOUNTS
        };
        ActivityCompat.requestPermissions(activity, perArray, REQ_CODE.CONTACTS);
    }
    public static void requestPhone(Activity activity) {
        String[] perArray = {
                Manifest.permission.CALL_PHONE,
                Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.READ_PHONE_STATE
        };
        ActivityCompat.requestPermissions(activity, perArray, REQ_CODE.PHONE);
    }
    public static void requestCamera(Activity activity) {
        String[] perArray = {
                Manifest.permission.CAMERA
        };
        ActivityCompat.requestPermissions(activity, perArray, REQ_CODE.CAMERA);
    }
    public static void requestStorage(Activity activity) {
        String[] perArray = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        ActivityCompat.requestPermissions(activity, perArray, REQ_CODE.STORAGE);
    }
    
    /**
     * Returns true only if no entry equals PERMISSION_DENIED. A null array gives false, while an
     * empty array has nothing to reject and gives true; for example {0, -1} returns false at the
     * second entry.
     */
    public static boolean isSuccess(int[] grantResults) {
        if (null == grantResults) {
            return false;
        }

        // Entries other than PERMISSION_DENIED, including any unexpected value, count as granted.
        for (int i = 0; i < grantResults.length; ++i) {
            if (PackageManager.PERMISSION_DENIED == grantResults[i]) {
                return false;
            }
        }

        return true;
    }
    
    /**
     * Maps a request code to a denial message resource and shows it as a short toast. res stays 0
     * for CALENDAR, MAIN or any unknown code, and the early return below then shows nothing.
     */
    public static void showDeniedToast(Context context, int permType) {
        int res = 0;
        switch (permType) {
        case UCPermission.REQ_CODE.CALENDAR:
            break;
        case UCPermission.REQ_CODE.LOCATION:
            res = R.string.uc_no_gps_permission;
            break;
        case UCPermission.REQ_CODE.RECORD_AUDIO:
            res = R.string.uc_camera_shoot_no_record_permission;
            break;
        case UCPermission.REQ_CODE.CONTACTS:
            res = R.string.uc_no_contacts_permission_to_use_function;
            break;
        case UCPermission.REQ_CODE.PHONE:
            res = R.string.uc_permission_request_phone_failed;
            break;
        case UCPermission.REQ_CODE.CAMERA:
            res = R.string.no_camera_open_permission_operation_tip;
            break;
        case UCPermission.REQ_CODE.STORAGE:
            res = R.string.uc_permission_request_storage_failed;
            break;
        default:
            break;
        }
        
        // 0 is never a valid resource id, so it marks the cases that have no message.
        if (0 == res) {
            return;
        }
        
        Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
    }
    
}
