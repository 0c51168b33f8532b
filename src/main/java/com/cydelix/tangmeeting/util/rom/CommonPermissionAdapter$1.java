package com.cydelix.tangmeeting.util.rom;

import com.cydelix.net.utils.LogUtil;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.TangCallback;

import java.util.Map;

/**
 * Reports the grant map alone: every entry must equal 0, PackageManager.PERMISSION_GRANTED. An
 * empty map gives true, and no device probe follows.
 */
class CommonPermissionAdapter$1 implements TangCallback<Map<String, Integer>> {
    CommonPermissionAdapter this$0;
    TangCallback val$callback;

    @Override
    public void onCallback(BaseResp<Map<String, Integer>> baseResp) {
        Boolean isGranted = Boolean.valueOf(true);
        for (Map.Entry<String, Integer> entry : baseResp.getData().entrySet()) {
            LogUtil.i("CommonPermissionAdapter", "check perm BaseActivity onCallback key:" + ((String) entry.getKey()) + " ,value:" + entry.getValue());
            isGranted = Boolean.valueOf(isGranted.booleanValue() && ((Integer) entry.getValue()).intValue() == 0);
        }
        LogUtil.i("CommonPermissionAdapter", "-->check perm BaseActivity onCallback ");
        this.this$0.notifyGranted(this.val$callback, isGranted);
    }
}
