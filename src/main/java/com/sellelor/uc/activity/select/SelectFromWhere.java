/*
 * Base for contact selectors; each subclass decides what finishing a selection does. The three
 * completion entry points, for the org tree, the group picker and the list picker, all check the
 * selection against the size limit first. They then either hand the list to the top-most
 * SelectCallbackListener activity when isSetResult is true, or delegate to the subclass's
 * doneSelect. The default hooks impose no size limit, return no result and allow multi-select.
 * Being Serializable, an instance can travel in an Intent extra.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.biz.contact.Discussion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class SelectFromWhere implements Serializable
{
    private static final long serialVersionUID = 6345148611847852440L;

    /**
     * The only value equals compares; subclasses set it through the two-argument constructor.
     */
    protected int selectFlag;

    public SelectScope scope;

    /**
     * When non-null, completeFromOrg restarts this activity with the selection instead of calling
     * a listener.
     */
    public Class fromClass;

    private static String TAG = "SelectFromWhere";

    /** 默认选中的userid */
    protected int[] defaultSelectUserIds;

    /** 默认选中的groupid */
    protected int[] defaultSelectGroupIds;

    protected SelectFromWhere()
    {
    }

    protected SelectFromWhere(int selectFlag, SelectScope scope)
    {
        this.selectFlag = selectFlag;
        this.scope = scope;
    }

    public int getFlag()
    {
        return selectFlag;
    }

    /**
     * This overloads rather than overrides Object.equals, so it is used only when the argument's
     * static type is SelectFromWhere; collections still use identity equality.
     */
    public boolean equals(SelectFromWhere other)
    {
        if (other == null)
        {
            return false;
        }

        return getFlag() == other.getFlag();
    }

    public final <T> void completeFromOrg(Context context, ArrayList<T> selectedList)
    {
        // Checking the limit first means an oversized selection only shows a toast and goes no
        // further.
        if (isOverMaximumMemberCount(context, selectedList))
        {
            return;
        }

        if (isSetResult())
        {
            // With no target class, the result goes to the top-most listener activity, and then
            // the org activities are closed.
            if (fromClass == null)
            {
                List<Activity> activityList = MyApplication.getInstance().getActivityList();

                SelectCallbackListener selectCallbackListener = null;
                for (int i = activityList.size() - 1; i >= 0; i--)
                {
                    Activity activity = activityList.get(i);
                    if (activity instanceof SelectCallbackListener)
                    {
                        selectCallbackListener = (SelectCallbackListener) activity;
                        break;
                    }
                }

                if (selectCallbackListener != null)
                {
                    selectCallbackListener.callback(context, selectedList);
                }
                else
                {
                    LogUtil.e(TAG, "not found SelectCallbackListener instance");
                }

                MyApplication.getInstance().finishOrgActivity(context);
            }
            else
            {

                // CLEAR_TOP with SINGLE_TOP clears activities above an existing fromClass instance
                // and delivers this intent to it through onNewIntent instead of creating a new
                // one.
                Intent intent = new Intent(context, fromClass);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("extra_contacter_list", selectedList);
                // Phone contacts from SelectedDataStore go along with the selection; the cast
                // assumes the stored list is Serializable.
                intent.putExtra("extra_phone_contacter_list",
                        (Serializable) SelectedDataStore.getIntance().getPhoneContacters());
                context.startActivity(intent);
                MyApplication.getInstance().removeOrgActivity(fromClass);
            }
        }
        else
        {
            doneSelect(context, selectedList);
        }
    }

    public final <T> void completeFromSelectGroup(Context context, ArrayList<T> selectedList)
    {
        if (isOverMaximumMemberCount(context, selectedList))
        {
            return;
        }

        if (isSetResult())
        {

            SelectCallbackListener selectCallbackListener = findSelectCallbackListener();
            if (selectCallbackListener != null)
            {
                selectCallbackListener.callback(context, selectedList);
            }
            else
            {
                LogUtil.e(TAG, " listener  is null ");
            }

            // Only the current activity is finished here, unlike the list path, which unwinds
            // several activities.
            if (context instanceof Activity)
            {
                ((Activity) context).finish();
            }
        }
        else
        {
            doneSelect(context, selectedList);
        }
    }

    /**
     * Empty hook for selectors that finish with a Discussion; subclasses override it as needed.
     */
    public void doneSelect(Context context, Discussion discussion)
    {
    }

    public final <T> void completeFromSelectList(Context context, ArrayList<T> selectedList)
    {
        if (isOverMaximumMemberCount(context, selectedList))
        {
            return;
        }

        if (isSetResult())
        {

            SelectCallbackListener selectCallbackListener = findSelectCallbackListener();
            if (selectCallbackListener != null)
            {
                selectCallbackListener.callback(context, selectedList);
            }
            else
            {
                LogUtil.e(TAG, " listener  is null ");
            }

            // Closes every activity above SelectContacterActivity; if none is in the list, every
            // listed activity is finished.
            finishActivitiesUntil("SelectContacterActivity");
        }
        else
        {
            doneSelect(context, selectedList);
        }
    }

    /**
     * 从栈顶依次关闭Activity，直到遇到指定简单类名的Activity为止（该Activity不关闭）
     */
    protected void finishActivitiesUntil(String name)
    {
        List<Activity> activityList = MyApplication.getInstance().getActivityList();
        // Walks from the top of the stack down, finishing each activity before the named one is
        // reached.
        for (int i = activityList.size() - 1; i >= 0; i--)
        {
            Activity activity = activityList.get(i);
            String currentActivityName = activity.getClass().getSimpleName();
            if (currentActivityName.equals(name))
            {
                break;
            }
            activity.finish();
        }
    }

    public abstract <T> void doneSelect(Context context, ArrayList<T> selectedList);

    /**
     * 获取选人时限制的最大成员数
     *
     * @return 小于0时表示不需要按选中人数做限制
     */
    public int getSelectableMaximumMemberCount()
    {
        // -1 turns the size check off, so isOverMaximumMemberCount returns false for any list.
        return -1;
    }

    public void loadExtraData(Intent intent)
    {
        // getIntArrayExtra returns null when an extra is absent, so both getters may return null.
        defaultSelectUserIds = intent.getIntArrayExtra("extra_userid_list");
        defaultSelectGroupIds = intent.getIntArrayExtra("extra_groupid_list");
        LogUtil.i(TAG, "loadExtraData->defaultSelectedUserIds = %s, defaultSelectedGroupIds = %s",
                StringUtil.parseIntArrayToStr(defaultSelectUserIds), StringUtil.parseIntArrayToStr(defaultSelectGroupIds));
    }

    /**
     * Same top-down scan that completeFromOrg does inline; it returns null when no activity
     * implements the listener.
     */
    private SelectCallbackListener findSelectCallbackListener()
    {
        List<Activity> activityList = MyApplication.getInstance().getActivityList();
        SelectCallbackListener selectCallbackListener = null;
        for (int i = activityList.size() - 1; i >= 0; i--)
        {
            Activity activity = activityList.get(i);
            // 从栈顶开始找到第一个支持回调的Activity
            if (activity instanceof SelectCallbackListener)
            {
                selectCallbackListener = (SelectCallbackListener) activity;
                break;
            }
        }
        return selectCallbackListener;
    }

    public abstract boolean isShowGroup();

    public int[] getDefaultSelectUserIds()
    {
        return defaultSelectUserIds;
    }

    public int[] getDefaultSelectGroupIds()
    {
        return defaultSelectGroupIds;
    }

    /**
     * 是否超过最大人数，超过时提示
     */
    public <T> boolean isOverMaximumMemberCount(Context context, ArrayList<T> selectedList)
    {
        // A null list counts as within the limit, so the callers continue.
        if (selectedList == null)
        {
            return false;
        }

        int maximumCount = getSelectableMaximumMemberCount();
        if (maximumCount < 0)
        {
            return false;
        }

        // With a maximum of 5, six selections show the toast and return true, while five return
        // false; a maximum of 0 rejects any non-empty list.
        if (selectedList.size() > maximumCount)
        {
            LogUtil.i(TAG, "isOverMaximumMemberCount->selected size: %d, maximumCount: %d", selectedList.size(), maximumCount);
            // The default message is an empty string, so the toast shows no text unless a subclass
            // overrides getOverMaximumMemberMsg.
            Toast.makeText(context, getOverMaximumMemberMsg(), Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    /**
     * 当超过最大人数时要显示的消息提示
     */
    public String getOverMaximumMemberMsg()
    {
        return "";
    }

    public boolean isSetResult()
    {
        // false sends every completion path to doneSelect instead of a listener callback.
        return false;
    }

    public boolean isGroupToContacter()
    {
        return true;
    }
    
    public boolean isMultiContacterSelectMode()
    {
        return true;
    }

    public boolean isMultiGroupSelectMode()
    {
        return true;
    }
}
