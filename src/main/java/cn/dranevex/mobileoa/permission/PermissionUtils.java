/*
 * Asks for one group of permissions behind an explanatory PermissionDialog. requstPermission picks
 * the title, message and permissions for the given PermissionEnum and returns at once if they are
 * already granted. Otherwise it shows the dialog: the confirm button starts PermissionServiceImpl
 * with request code 3 and closes the dialog, while the cancel button only closes it. The callbacks
 * used are empty, so the caller learns nothing about the outcome.
 */
package cn.dranevex.mobileoa.permission;

import android.Manifest;
import android.app.Activity;

public class PermissionUtils {
    public static void requstPermission(Activity context, PermissionEnum permissionEnum) {
        // Stays empty when permissionEnum is null. hasPermission treats an empty list as granted,
        // so the method then returns without showing a dialog.
        String[] deniedpermissons = {};
        String title = "";
        String msg = "";

        if (PermissionEnum.LOCATION == permissionEnum) {
            title = "宜办公想访问您的位置";
            msg = "宜办公需要访问您的位置，以获取业务流所需要的位置信息";
            deniedpermissons = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        } else if (PermissionEnum.STORAGE == permissionEnum) {
            title = "宜办公想访问您的存储权限";
            msg = "宜办公需要访问您的存储，以获取业务流所需要的存储信息";
            deniedpermissons = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
        } else if (PermissionEnum.CALENDAR == permissionEnum) {
            title = "宜办公想访问您的日历";
            msg = "宜办公需要访问您的日历，以同步您的日程安排";
            deniedpermissons = new String[]{Manifest.permission.READ_CALENDAR,
                    Manifest.permission.WRITE_CALENDAR};
        } else if (PermissionEnum.CAMERA == permissionEnum) {
            title = "宜办公想访问您的相机";
            msg = "宜办公需要访问您的相机，以在拍摄业务流所需要的照片时所需要您的摄像头权限";
            deniedpermissons = new String[]{Manifest.permission.CAMERA};
        }

        // Also true on every device below API 23, so no dialog is shown there.
        if (PermissionServiceImpl.hasPermission(context, deniedpermissons)) {
            return;
        }
        PermissionDialog permissionDialog = new PermissionDialog(context);
        // show() comes before the text setters because PermissionDialog binds its views in
        // onCreate, which the first show() triggers.
        permissionDialog.show();
        permissionDialog.setTv_permission_tittle(title);
        permissionDialog.setTv_permission_msg(msg);
        // A copy for the lambda, since deniedpermissons is reassigned and so is not effectively
        // final.
        String[] finalDeniedpermissons = deniedpermissons;
        permissionDialog.getTv_confirm().setOnClickListener(v -> {
            // context must be a BaseActivity for PermissionServiceImpl.request() to get past its
            // activity check.
            permissionService(context, finalDeniedpermissons);
            permissionDialog.cancel();
        });
        permissionDialog.getTv_cancel().setOnClickListener(v -> {
            permissionDialog.cancel();
        });
    }

    private static void permissionService(Activity context, String[] permissions) {
        PermissionServiceImpl.with(context)
                .requestCode(3)
                .permission(permissions)
                .callback(new PermissionService.RequestCallback() {
                    @Override
                    public void userAllowed(int requestCode, String... permissionsAll) {

                    }

                    @Override
                    public void userDenied(int requestCode, String... permission) {
                    }
                })
                .request();
    }

    public enum PermissionEnum {
        STORAGE,
        LOCATION,
        CALENDAR,
        CAMERA,
    }
}
