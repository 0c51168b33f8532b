/*
 * Handles JPush broadcasts. When a message or notification arrives and AppConfig counts no running
 * activity, the stored unread count goes up and is shown on the launcher icon; when activities are
 * running, RedDotService is started to refresh the badge data. Opening a notification leads to
 * NavigationActivity if the user is logged in, otherwise to LoginActivity.
 */
package cn.dranevex.mobileoa.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.dranevex.mobileoa.AppConfig;
import cn.dranevex.mobileoa.ui.acttivity.LoginActivity;
import cn.dranevex.mobileoa.ui.acttivity.NavigationActivity;
import cn.jpush.android.api.JPushInterface;

import me.leolin.shortcutbadger.ShortcutBadger;

public class CustomBrocastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())
                || JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

            /**
             * 新的消息到来：应用未运行时更新角标，运行时启动服务刷新数据
             */
            boolean appIsRunning = AppConfig.getInstance(context).getActivityCount() > 0;

            // Badge path: a stored count of 3 becomes 4, is applied to the launcher icon through
            // ShortcutBadger and saved back, so each push while no activity runs adds one.
            if (!appIsRunning) {
                int count = AppConfig.getInstance(context).getUnreadMsgCount();
                count += 1;
                ShortcutBadger.applyCount(context, count);
                AppConfig.getInstance(context).setUnReadMsgCount(count);
            }
            else {
                Intent messageIntent = new Intent(context, RedDotService.class);
                context.startService(messageIntent);
            }
        }
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Intent messageIntent ;
            if(AppConfig.getInstance(context).isLogin()){
                messageIntent = new Intent(context, NavigationActivity.class);

            }else {
                messageIntent = new Intent(context, LoginActivity.class);

            }
            // A receiver's context is not an Activity, so the new-task flag is needed to start an
            // activity from here; setFlags replaces any other flags on the Intent.
            messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(messageIntent);
        }
    }
}
