package com.cydelix.tangmeeting.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.cydelix.tangmeeting.R;

/**
 * Shares a meeting invitation as text to the QQ or WeChat app, through the system's send intent.
 */
public class ShareManager {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    public boolean qqShare(Context context, ShareModel model) {
        return share(context, model, QQ_PACKAGE, R.string.gnet_share_qq_not_installed);
    }

    public boolean wechatShare(Context context, ShareModel model) {
        return share(context, model, WECHAT_PACKAGE, R.string.gnet_share_wechat_not_installed);
    }

    private boolean share(Context context, ShareModel model, String packageName, int notInstalled) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_SUBJECT, model.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, model.getContent() + "\n" + model.getLink());
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, notInstalled, Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
