/*
 * Wraps Android runtime permissions grouped by feature. Each check method returns true only when
 * every permission in its group is granted to the application context. Each request method asks an
 * activity for the same group under a REQ_CODE value. The result comes back to that activity's
 * onRequestPermissionsResult, where isSuccess and showDeniedToast can interpret it. initPermission
 * asks for a mixed set in one RxPermissions call and only logs the combined outcome.
 */
package com.sellelor.uc.base.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 *<p> description: Android6.0引入权限动态申请</p> 
 */
public class UCPermission
{

    private static final String TAG = "UCPermission";

    /**
     * Application context, read once at class load, so the check methods work without an activity.
     */
    private static Context context = MyApplication.getInstance();

    /**
     * 日历读写权限
     * 
     * @return boolean
     */
    public static boolean checkCalendar()
    {
        // Both permissions are needed. If READ_CALENDAR is granted but WRITE_CALENDAR is not, the
        // result is false.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED)
        {
            return false;
        }
        return true;
    }

    /**
     * 定位
     * 
     * @return boolean
     */
    public static boolean checkLocation()
    {
        // Requires fine and coarse location together, not either one.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            return false;
        }
        return true;
    }

    /**
     * 录音权限
     * 
     * @return boolean
     */
    public static boolean checkRecordAudio()
    {
        // A single-permission group, so the result is just that permission's state.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
        {
            return false;
        }
        return true;
    }

    /**
     * 读写联系人
     * 
     * @return boolean
     */
    public static boolean checkContacts()
    {
        // All three contact and account permissions must be granted. Any one missing gives false.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)
        {
            return false;
        }
        return true;
    }

    /**
     * 拨打电话
     * 
     * @return boolean
     */
    public static boolean checkPhone()
    {
        // CALL_PHONE, PROCESS_OUTGOING_CALLS and READ_PHONE_STATE must all be granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
        {
            return false;
        }
        return true;
    }

    /**
     * 相机权限
     * 
     * @return boolean
     */
    public static boolean checkCamera()
    {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            return false;
        }
        return true;
    }

    /**
     * sdcard读写权限
     * 
     * @return boolean
     */
    public static boolean checkStorage()
    {
        // Storage counts as granted only when both read and write are granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            return false;
        }
        return true;
    }

    /**
     * 请求日历读写权限
     * 
     * @param activity 当前页
     */
    public static void requestCalendar(Activity activity)
    {
        // This call returns at once. The grant result arrives later in the activity's
        // onRequestPermissionsResult, tagged with REQ_CODE.CALENDAR.
        ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR}, REQ_CODE.CALENDAR);
    }

    /**
     * 请求定位权限
     * 
     * @param activity 当前页
     */
    public static void requestLocation(Activity activity)
    {
        // Asks for the same pair that checkLocation tests, so a full grant makes checkLocation
        // return true.
        ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, REQ_CODE.LOCATION);
    }

    /**
     * 请求录音权限
     * 
     * @param activity 当前页
     */
    public static void requestRecordAudio(Activity activity)
    {
        ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.RECORD_AUDIO}, REQ_CODE.RECORD_AUDIO);
    }

    /**
     * 请求读写联系人
     * 
     * @param activity 当前页
     */
    public static void requestContacts(Activity activity)
    {
        // The array order matches checkContacts, so grantResults indexes line up with the same
        // three permissions.
        ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS}, REQ_CODE.CONTACTS);
    }

    /**
     * 请求电话数据
     * 
     * @param activity 当前页
     */
    public static void requestPhone(Activity activity)
    {
        // The three phone permissions are requested together under REQ_CODE.PHONE.
        ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.CALL_PHONE,
                Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_PHONE_STATE}, REQ_CODE.PHONE);
    }

    /**
     * 请求相机权限
     * 
     * @param activity 当前页
     */
    public static void requestCamera(Activity activity)
    {
        ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.CAMERA}, REQ_CODE.CAMERA);
    }

    /**
     * 请求文件读写权限
     * 
     * @param activity 当前页
     */
    public static void requestStorage(Activity activity)
    {
        // Uses REQ_CODE.STORAGE, which showDeniedToast maps to the sdcard message.
        ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ_CODE.STORAGE);
    }

    /**
     * 判断是否权限全部授权
     * 
     * @param grantResults 授权信息
     * @return true/false
     */
    public static boolean isSuccess(int[] grantResults)
    {
        // A null array counts as not granted.
        if (grantResults == null)
        {
            return false;
        }
        // An empty array skips the loop and returns true.
        for (int i = 0; i < grantResults.length; i++)
        {
            // Only PERMISSION_DENIED fails the check. Any other value counts as granted.
            if (grantResults[i] == PackageManager.PERMISSION_DENIED)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * 根据请求码显示权限禁止提示信息
     * 
     * @param reqCode 参考UCPermission.REQ_CODE
     */
    public static void showDeniedToast(int reqCode)
    {

        // Zero means "no message" and stops the method before the toast.
        int resId = 0;
        switch (reqCode)
        {
            // Calendar leaves resId at 0, so a denied calendar request shows nothing, the same as
            // an unknown code.
            case REQ_CODE.CALENDAR:
                break;
            case REQ_CODE.LOCATION:
                resId = R.string.uc_gps_location_invalid_msg;
                break;
            case REQ_CODE.RECORD_AUDIO:
                resId = R.string.uc_camera_shoot_no_record_permission;
                break;
            case REQ_CODE.CAMERA:
                resId = R.string.chat_media_no_camera_permission_title;
                break;
            case REQ_CODE.PHONE:
                resId = R.string.nodailpermissionnote;
                break;
            case REQ_CODE.CONTACTS:
                resId = R.string.contact_phone_no_valid_data;
                break;
            case REQ_CODE.STORAGE:
                resId = R.string.common_sdcard_notfound_msg;
                break;
            default:
                break;
        }

        if (resId == 0)
            return;
        // Uses the application context, so the toast does not depend on the requesting activity.
        Toast.makeText(MyApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Request codes 1 to 7, each distinct, shared by the request methods and showDeniedToast.
     */
    public static class REQ_CODE
    {
        /** 日历读写权限 */
        public static final int CALENDAR = 1;
        /** 定位 */
        public static final int LOCATION = 2;
        /** 录音权限 */
        public static final int RECORD_AUDIO = 3;
        /** 读写联系人 */
        public static final int CONTACTS = 4;
        /** 拨打电话 */
        public static final int PHONE = 5;
        /** 相机权限 */
        public static final int CAMERA = 6;
        /** sdcard读写权限 */
        public static final int STORAGE = 7;
    }

    public static void initPermission(Activity activity)
    {
        // RxPermissions.request emits one Boolean, which is true only if all six permissions end
        // up granted.
        new RxPermissions(activity)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CALENDAR,
                        Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Consumer<Boolean>()
                {
                    @Override
                    public void accept(Boolean granted) throws Exception
                    {
                        // The result is only logged, at error level, whether granted or not.
                        // Nothing else reacts to a denial.
                        LogUtil.e(TAG, "initPermission result: " + granted);
                    }
                });
    }

}
