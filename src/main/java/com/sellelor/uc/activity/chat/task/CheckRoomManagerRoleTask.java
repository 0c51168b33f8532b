/*
 * Fetches the current user's room-manager role from the conference service. When that role differs
 * from the one cached on the logged-in user, it updates the cache and broadcasts the change. The
 * background step only calls UCConfClient. Comparing, changing the shared UserInfo and
 * broadcasting all happen on the UI thread in handleRoleResult.
 */
package com.sellelor.uc.activity.chat.task;

import android.content.Intent;
import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.rest.conf.UCConfClient;
import com.sellelor.uc.thrift.RoomAdminMessageId;

/**
 * 从服务器获取群组里面管理员身份
 */
public class CheckRoomManagerRoleTask extends AsyncTask<Void, Void, ReturnMessage>
{
    /**
     * <Void, Void, ReturnMessage>
     * <ul>
     * <li>参数Void:入参类型</li>
     * <li>参数Void:进度更新或信息的类型</li>
     * <li>参数ReturnMessage:执行结果的类型</li>
     * </ul>
     */
    @SuppressWarnings("unchecked")
    protected ReturnMessage doInBackground(Void... args)
    {
        return checkRoomManagerRoleInBackground(args);
    }
    
    @Override
    protected void onPostExecute(ReturnMessage result)
    {
        handleRoleResult(result);
    }

    protected ReturnMessage checkRoomManagerRoleInBackground(Void... params)
    {
        return UCConfClient.getInstance().checkRoomManagerRole();
    }

    protected void handleRoleResult(ReturnMessage result)
    {
        // Only a successful reply whose body is an Integer is used; any other body type is ignored
        // without a log.
        if (result.isSuccessFul() && result.body instanceof Integer)
        {
            int role = (Integer) result.body;

            // 查询结果中的role值和本地一致则不处理
            UserInfo user = MyApplication.getInstance().getLoginUser();
            // Nothing happens when nobody is logged in, the user has no manager record, or the
            // role matches, so an unchanged role sends no broadcast.
            if (user != null && user.manager != null && role != user.manager.role)
            {
                user.manager.role = role;

                short adminMessageId = (short) RoomAdminMessageId.AdminCancel.getValue();
                // A role of -1 keeps the AdminCancel id; any other value, e.g. 0 or 2, switches to
                // AdminAppoint.
                if(user.manager.role != -1) // 角色为管理员时视为任命
                {
                    adminMessageId = (short) RoomAdminMessageId.AdminAppoint.getValue();
                }

                // 广播通知管理员身份变化
                Intent intent = new Intent("com.sellelor.uc.action.roommanager.msg");

                // The id is stored as a short, so receivers have to read this extra as a short.
                intent.putExtra("extra_data", adminMessageId);

                BroadcastUtil.sendBroadcast(intent);
            }
        }
    }
}
