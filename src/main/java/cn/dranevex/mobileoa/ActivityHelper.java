/*
 * Per-activity helper: constructing it registers the activity with ActivityCollection. It then
 * hands permission-request results to whatever listener setPermissionListener last stored.
 */
package cn.dranevex.mobileoa;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.annotation.NonNull;

import cn.dranevex.mobileoa.permission.PermissionService;

public class ActivityHelper {

    private Activity mActivity;

    public ActivityHelper(@NonNull Activity activity){
        mActivity = activity;
        ActivityCollection.getInstance().recordActivity(activity);
    }

    private PermissionService.RequestPermissionResultListener resultListener;

    /**
     * Results that arrive before any listener is set are dropped. Otherwise all three arguments
     * pass through unchanged.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        if(resultListener != null)
            resultListener.callback(requestCode,permissions,grantResults);
    }

    public void setPermissionListener(@NonNull PermissionService.RequestPermissionResultListener listener){
        resultListener = listener;
    }
}
