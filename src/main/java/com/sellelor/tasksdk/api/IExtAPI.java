package com.sellelor.tasksdk.api;

import android.app.Activity;
import android.content.Context;

import com.sellelor.library.im.data.BaseData;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Task;

/**
 * 此接口作为模块客户端，依赖第三方的一些接口，比如选择成员，展示用户卡片等
 * 第三方客户端通过extAPI的实现类注入这些功能实现给模块实现层
 */
public abstract class IExtAPI {

    /**
     * 显示聊天详情页面
     */
    public abstract void showChatDetail(Context context, long mfId, long msgId, String searchKey);

    /**
     * 显示用户详情页面
     */
    public abstract void showUserCard(Context context, long userId);

    /**
     * 选择管理者
     */
    public abstract void selectManager(Context context, int requestCode, long[] memberIds);

    /**
     * 选择执行者
     */
    public abstract void selectExecutor(Context context, int requestCode, long[] memberIds);

    /**
     * 选择联系人
     */
    public abstract void selectContacter(Context context, int requestCode, long[] memberIds);

    /**
     * 选择关注人
     */
    public abstract void selectAttentions(Context context, int requestCode, long[] selectedIds, long[] unSelectIds);

    /**
     * 更新听筒模式
     */
    public abstract void updateEarphoneMode(boolean isEarphoneMode);


    /**
     * 显示日程详情
     *
     * @param calendarId 日程id
     * @param eventId    事件id
     */
    public abstract void showCalendarDetail(Context context, long calendarId, long eventId);

    /**
     * 由清单规则导致的添加日程
     *
     * @param ctx      Context
     * @param manifest 清单
     * @param days     提前天数
     */
    public abstract void addCalendarEvent(Context ctx, Manifest manifest, int[] days);

    /**
     * 由任务规则导致的添加日程
     *
     * @param ctx        Context
     * @param task       任务
     * @param detailIds  detail list
     * @param remindType 提醒类型
     */
    public abstract void addCalendarEvent(Context ctx, Task task, long[] detailIds, int remindType);

    /**
     * 选择管家规则
     */
    public abstract void selectInboxRuleManager(Context context, int requestCode, long[] selectedIds);

    /**
     * 保存文件到云盘
     * @param file 文件数据
     */
    public abstract void saveFileToCloud(Context context, BaseData file);

    /**
     * 预览云盘文件
     * @param jcloudUrl 云盘链接
     */
    public abstract void previewCloudFile(Context context, String jcloudUrl);

    /**
     * 选择云盘文件
     */
    public abstract void selectCloudFile(Activity activity, int requestCode);
}
