/*
 * Runs an Android runtime permission request for an activity or fragment that resolves to a
 * BaseActivity. The chained setters store the request code, permissions and callback. request()
 * reports success at once when everything is granted; otherwise it registers resultListener with
 * the activity's helper and asks the system for only the ungranted subset. When the result
 * returns, onRequestPermissionsResult reports userAllowed or userDenied, or, once per cycle, shows
 * a RationaleDialog whose positive button calls resume() to ask for the same subset again.
 * deniedpermissons and hasShownRationale carry that state between calls.
 */
package cn.dranevex.mobileoa.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import cn.dranevex.mobileoa.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionServiceImpl implements PermissionService {

    private Object object;
    /**
     * Set when the rationale dialog is shown and cleared when userDenied fires, so the dialog
     * appears at most once before the next denial reaches the callback.
     */
    private boolean hasShownRationale = false;
    /**
     * The subset of permissons that was not granted when request() ran; resultListener and
     * resume() both reuse it.
     */
    private String[] deniedpermissons;
    private int requestCode;
    private String[] permissons;
    private RequestCallback requestCallback;

    public PermissionServiceImpl(Object object) {
        this.object = object;
    }

    public static PermissionServiceImpl with(Activity activity) {
        return new PermissionServiceImpl(activity);
    }

    public static PermissionServiceImpl with(Fragment fragment) {
        return new PermissionServiceImpl(fragment);
    }

    /**
     * request() and resume() need this to be a BaseActivity. Any other non-Activity Context makes
     * getActivity() throw IllegalArgumentException.
     */
    public static PermissionServiceImpl with(android.content.Context context) {
        return new PermissionServiceImpl(context);
    }

    /**
     * Ignores the permissions argument and uses the stored deniedpermissons, the subset request()
     * asked for, so its names line up with grantResults.
     */
    private RequestPermissionResultListener resultListener = new RequestPermissionResultListener() {
        @Override
        public void callback(int requestCode, @NonNull String[] permissions, int[] grantResults) {
            onRequestPermissionsResult(deniedpermissons, grantResults);
        }

    };

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void request() {

        Activity mActivity = getActivity();

        // requestCallback and permissons must be set before this call. When everything is already
        // granted, userAllowed runs synchronously and no system prompt appears.
        if (hasPermission(mActivity, permissons)) {
            requestCallback.userAllowed(requestCode, permissons);
        } else {
            deniedpermissons = getDeniedpermissons(mActivity, permissons);

            // An empty subset after hasPermission failed occurs when an app op is MODE_IGNORED
            // although checkSelfPermission grants the permission. The callback then gets
            // userDenied with an empty array.
            if (deniedpermissons.length > 0) {
                ((BaseActivity) mActivity).getActivityHelper().setPermissionListener(resultListener);
                mActivity.requestPermissions(deniedpermissons, requestCode);
            } else {
                requestCallback.userDenied(requestCode, deniedpermissons);
            }
        }
    }

    /**
     * Does nothing, so pressing the rationale dialog's negative button ends the flow without
     * calling either callback method.
     */
    @Override
    public void cancel() {
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void resume() {
        Activity mActivity = getActivity();
        // Asks again, with the same request code, for the subset saved by request(), so request()
        // must have run first.
        mActivity.requestPermissions(deniedpermissons, requestCode);

    }

    @Override
    public PermissionService requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    @Override
    public PermissionService permission(String... perms) {
        permissons = perms;
        return this;
    }

    @Override
    public PermissionService callback(RequestCallback callback) {
        requestCallback = callback;
        return this;
    }


    /**
     * Below API 23 this always returns true, and so does an empty list. A permission with no app
     * op is checked only with checkSelfPermission. noteProxyOp also records an
     * access of the op.
     */
    public static boolean hasPermission(@NonNull android.content.Context context, @NonNull String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        for (String perm : permissions) {
            String op = AppOpsManagerCompat.permissionToOp(perm);
            if (TextUtils.isEmpty(op)) {
                if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
                continue;
            }
            int result = AppOpsManagerCompat.noteProxyOp(context, op, context.getPackageName());
            // Only MODE_IGNORED fails here; any other mode still needs checkSelfPermission to
            // pass.
            if (result == AppOpsManagerCompat.MODE_IGNORED) {
                return false;
            }
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * android 6.0以下 永远返回false
     * android 6.0以上 任一权限不再显示申请说明(如用户选择了拒绝且不再询问)时返回true
     */
    public static boolean hasAlwaysDeniedPermission(@NonNull Activity activity, @NonNull String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        if (perms.length <= 0) {
            return false;
        }
        for (String perm : perms) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the input order and drops granted entries. For example, {ACCESS_FINE_LOCATION,
     * ACCESS_COARSE_LOCATION} with only coarse granted yields {ACCESS_FINE_LOCATION}.
     */
    public static String[] getDeniedpermissons(Context context, String[] perms) {
        List<String> listPermissions = new ArrayList<>();
        for (String perm : perms) {
            if (ActivityCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                listPermissions.add(perm);
            }
        }
        return listPermissions.toArray(new String[listPermissions.size()]);

    }

    private Activity getActivity(@NonNull Object object) {
        if (object instanceof Fragment) {
            // A fragment that is not attached to an activity yields null here, which getActivity()
            // turns into IllegalArgumentException.
            return ((Fragment) object).getActivity();
        } else if (object instanceof Activity) {
            // An Activity that is not a BaseActivity fails this cast with ClassCastException, so
            // it never reaches the IllegalArgumentException below.
            return (BaseActivity) object;
        }
        return null;
    }

    @NonNull
    private Activity getActivity() {
        Activity mActivity = getActivity(object);
        if (mActivity != null && mActivity instanceof BaseActivity) {
            return mActivity;
        }
        throw new IllegalArgumentException(object.getClass().getName() + " is not supported");
    }

    private void onRequestPermissionsResult(@NonNull String[] permissions,
                                            @NonNull int[] grantResults) {
        List<String> deniedPermissions = new ArrayList<>();

        // permissions and grantResults are matched by index. For {FINE, COARSE} with grantResults
        // {GRANTED, DENIED}, only COARSE goes into deniedPermissions.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }

        if (deniedPermissions.isEmpty()) {
            // Reports the full permissons list the caller asked for, including any permissions
            // granted before request() ran.
            requestCallback.userAllowed(requestCode, permissons);
        } else {
            String[] denied = deniedPermissions.toArray(new String[deniedPermissions.size()]);

            // Shows the rationale only when some denied permission no longer shows a system
            // rationale and none has been shown in this cycle. If the user taps the positive
            // button, resume() asks again and this method runs a second time with
            // hasShownRationale true, so a repeated denial goes to userDenied.
            if (hasAlwaysDeniedPermission(getActivity(), denied) && !hasShownRationale) {
                RationaleDialog dialog = new RationaleDialog(getActivity(), this);
                dialog.show();
                hasShownRationale = true;
            } else {
                requestCallback.userDenied(requestCode, denied);
                // Reset so that the next request cycle can show the rationale again.
                hasShownRationale = false;
            }
        }
    }
}
