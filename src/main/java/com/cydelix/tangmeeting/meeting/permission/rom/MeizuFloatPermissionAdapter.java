package com.cydelix.tangmeeting.meeting.permission.rom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * The floating-window permission on Meizu phones: asked for in the system's own manager page, or in
 * the standard settings page where that page is missing.
 */
public class MeizuFloatPermissionAdapter extends CommonFloatPermissionAdapter {
    @Override
    public boolean isVaild() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("meizu");
    }

    @Override
    public void apply(Context context) {
        Intent intent = new Intent();
        intent.setComponent(ComponentName.unflattenFromString("com.meizu.safe/.security.AppSecActivity"));
        intent.putExtra("packageName", context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            super.apply(context);
        }
    }
}
