/*
 * Holds one to-do entry for a list screen and turns its stored codes into display values. Both
 * constructors copy their arguments straight into fields, and neither sets checked or flag, so
 * those start as false and 0. getQuickHandlable and getHasDescription read their ints as enum
 * ordinals. getAction maps the action code to a label through a Context. decryptSomeField rewrites
 * summary in place with the result of AESForField.decrypt.
 */
package cn.dranevex.mobileoa.model;

import android.content.Context;
import android.text.TextUtils;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.protocol.enums.DescriptionType;
import cn.dranevex.mobileoa.protocol.enums.QuickHandlableType;
import cn.dranevex.mobileoa.util.AESForField;

/**
 * 代办列表动态化UI用到的Model
 */
public class TodoListModel
{
    /**
     * Action codes that getAction compares with String.equals against the stored action; any code
     * without a constant here is returned unchanged.
     */
    public static final String ACTION_AGREED = "1";
    public static final String ACTION_REJECT = "2";
    public static final String ACTION_CANCEL = "3";
    public static final String ACTION_HAVE = "5";
    public static final String ACTION_AGIN = "6";

    private int todoId;
    private String initiatorName;
    private String summary;
    private String comments;
    private String initTime;
    /**
     * getQuickHandlable uses this as an index into QuickHandlableType.values(), so it must lie
     * between 0 and the number of constants minus one.
     */
    private int quickHandlable; // 0为不能快捷操作,1为可以快捷操作
    private int hasDescription;//附注标志 0-无 1-文字 2-图片
    private String detailUrl;

    private String description;

    /**
     * 快捷同意后的动作,1为同意,2为拒绝,3为取消报销单
     * <p>
     * 定义成 string , 然后在成员方法里解析成 字符串 ;
     */
    @Deprecated
    private String action;

    /**
     * Set only by the twelve-argument constructor or by setActionName; the eleven-argument
     * constructor leaves it null.
     */
    private String actionName;

    private String approveTime;
    /**
     * Selection state for the list UI; no constructor sets it, and toString leaves it out.
     */
    private boolean checked;
    private int flag;

    public boolean isChecked()
    {
        return checked;
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }

    public TodoListModel(int todoId, String initiatorName, String summary, String comments,
                         String initTime, int quickHandlable, int hasDescription, String detailUrl,
                         String description, String action, String approveTime)
    {
        this.todoId = todoId;
        this.initiatorName = initiatorName;
        this.summary = summary;
        this.comments = comments;
        this.initTime = initTime;
        this.quickHandlable = quickHandlable;
        this.hasDescription = hasDescription;
        this.detailUrl = detailUrl;
        this.description = description;
        this.action = action;
        this.approveTime = approveTime;
    }


    public TodoListModel(int todoId, String initiatorName, String summary, String comments,
                         String initTime, int quickHandlable, int hasDescription, String detailUrl,
                         String description, String action, String actionName, String approveTime)
    {
        this.todoId = todoId;
        this.initiatorName = initiatorName;
        this.summary = summary;
        this.comments = comments;
        this.initTime = initTime;
        this.quickHandlable = quickHandlable;
        this.hasDescription = hasDescription;
        this.detailUrl = detailUrl;
        this.description = description;
        this.action = action;
        this.actionName = actionName;
        this.approveTime = approveTime;
    }

    public int getTodoId()
    {
        return todoId;
    }

    public void setTodoId(int todoId)
    {
        this.todoId = todoId;
    }

    public String getInitiatorName()
    {
        return initiatorName;
    }

    public void setInitiatorName(String initiatorName)
    {
        this.initiatorName = initiatorName;
    }

    public String getSummary()
    {
        return summary;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    public String getComments()
    {
        return comments;
    }

    public void setComments(String comments)
    {
        this.comments = comments;
    }

    public String getInitTime()
    {
        return initTime;
    }

    public void setInitTime(String initTime)
    {
        this.initTime = initTime;
    }

    /**
     * Looks the enum up by ordinal, so a stored 1 gives the second QuickHandlableType constant.
     * setQuickHandlable accepts any int, so a negative or too-large value makes this throw
     * ArrayIndexOutOfBoundsException.
     */
    public QuickHandlableType getQuickHandlable()
    {
        return QuickHandlableType.values()[quickHandlable];
    }

    public void setQuickHandlable(int quickHandlable)
    {
        this.quickHandlable = quickHandlable;
    }

    /**
     * Uses the same ordinal lookup as getQuickHandlable: hasDescription 2 gives the third
     * DescriptionType constant, and an out-of-range value throws ArrayIndexOutOfBoundsException.
     */
    public DescriptionType getHasDescription()
    {
        return DescriptionType.values()[hasDescription];
    }

    public void setHasDescription(int hasDescription)
    {
        this.hasDescription = hasDescription;
    }

    public String getDetailUrl()
    {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl)
    {
        this.detailUrl = detailUrl;

    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getAction(Context mContext)
    {
        if (null == mContext)
        {
            return null;
        }
        String result = null;
        if (ACTION_AGREED.equals(action))
        {
            result = mContext.getString(R.string.todo_list_agree);
        }
        else if (ACTION_REJECT.equals(action))
        {
            result = mContext.getString(R.string.todo_list_reject);
        }
        else if (ACTION_CANCEL.equals(action))
        {
            result = mContext.getString(R.string.todo_list_cancel);
        }
        else if (ACTION_HAVE.equals(action))
        {
            result = "有条件同意";
        }
        else if (ACTION_AGIN.equals(action))
        {
            result = "再议";
        }

        // TextUtils.isEmpty catches both the no-match case and a resource that resolves to an
        // empty string; either way the raw code is returned instead.
        return TextUtils.isEmpty(result) ? action : result;
    }

    public void setAction(String action)
    {
        this.action = action;
    }

    public String getActionName()
    {
        return actionName;
    }

    public void setActionName(String actionName)
    {
        this.actionName = actionName;
    }

    public String getApproveTime()
    {
        return approveTime;
    }

    public void setApproveTime(String approveTime)
    {
        this.approveTime = approveTime;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Prints every field except checked.
     */
    @Override
    public String toString()
    {
        return "TodoListModel{" +
                "todoId=" + todoId +
                ", initiatorName='" + initiatorName + '\'' +
                ", summary='" + summary + '\'' +
                ", comments='" + comments + '\'' +
                ", initTime='" + initTime + '\'' +
                ", quickHandlable=" + quickHandlable +
                ", hasDescription=" + hasDescription +
                ", detailUrl='" + detailUrl + '\'' +
                ", description='" + description + '\'' +
                ", action='" + action + '\'' +
                ", actionName='" + actionName + '\'' +
                ", approveTime='" + approveTime + '\'' +
                ", flag=" + flag +
                '}';
    }

    /**
     * 解密 summary 字段,解密结果为空时保留原值
     */
    public void decryptSomeField() {
        // A null or empty summary is left alone, and decrypt is not called.
        if (!TextUtils.isEmpty(summary)) {
            String deValue = AESForField.decrypt(summary);
            // A null or empty result keeps the old summary. Each call decrypts the current value,
            // so a second call passes already decrypted text to decrypt again.
            if (!TextUtils.isEmpty(deValue)) {
                summary = deValue;
            }
        }
    }
}
