/*
 * Turns an integer select type into a new SelectFromWhere subclass, built with each subclass's
 * no-argument constructor. Types 2, 5 and 8 log a warning and produce null, and any type without a
 * case logs an error and also produces null. Callers must check the result for null before use.
 */
package com.sellelor.uc.activity.select;

import com.sellelor.uc.base.log.LogUtil;

/**
 * 选人管理器，构建不同服务的选人器<br>
 */
public class SelectFromUtil
{
    private static final String TAG = "SelectFromUtil";

    /**
     * 通过选择类型，创建相对应服务的选择器。
     *
     * @param selectType 选择类型
     * @return SelectFromWhere，无法创建时为null
     */
    public static SelectFromWhere createSelectFromByType(int selectType)
    {
        SelectFromWhere selectFrom = null;
        // For example, 14 yields a new SelectFromTaskExecutor, while 10, 11 and 13 have no case,
        // fall to default and return null.
        switch (selectType)
        {
            case 1:
                selectFrom = new SelectFromStartChat();
                break;
            case 2:
                // Null is returned for this type; the selector has to be built another way.
                LogUtil.w(TAG, "createSelectFromByType->can't generate groupchat selectfrom");
                break;
            case 3:
                selectFrom = new SelectFromSingleChatAdd();
                break;
            case 4:
                selectFrom = new SelectFromGrpAddMember();
                break;
            case 5:
                LogUtil.w(TAG, "createSelectFromByType->can't generate msgforward selectfrom");
                break;
            case 6:
                selectFrom = new SelectFromSystemShare();
                break;
            case 7:
                selectFrom = new SelectFromConfForward();
                break;
            case 8:
                LogUtil.w(TAG, "createSelectFromByType->can't generate confpartAdd selectfrom");
                break;
            case 9:
                selectFrom = new SelectFromCloudAddMember();
                break;
            case 12:
                selectFrom = new SelectFromMFAddMember();
                break;
            case 14:
                selectFrom = new SelectFromTaskExecutor();
                break;
            case 15:
                selectFrom = new SelectFromTaskAttentions();
                break;
            case 16:
                selectFrom = new SelectFromTaskManager();
                break;
            case 17:
                selectFrom = new SelectFromTaskInboxRuleManager();
                break;
            default:
                // An unknown type is logged as an error rather than thrown, so null reaches the
                // caller.
                LogUtil.e(TAG, "createSelectFromByType->unknown select type: %d", selectType);
                break;
        }

        return selectFrom;
    }
}
