/*
 * Handles system notifications by switching on msg.protocoltype. Password-change and complete-info
 * messages act locally and always return null. A password change from another terminal disables
 * auto login and shows a quit dialog. Complete-info tags are merged into the login UserInfo and
 * may open CompleteUserInfoActivity. Rule-update, client-update and install-guide messages are
 * returned unchanged only for one protocolid each, and welcome messages always are. A null message
 * or an unlisted protocoltype gives null. Handlers read and change the shared login UserInfo held
 * by MyApplication.
 */
package com.sellelor.uc.mq.msgprocessor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.login.CompleteUserInfoActivity;
import com.sellelor.uc.activity.login.InitialPwdModifyActivity;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.UniqueKeyUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.contact.CustomTag;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.ClientGuideMessageId;
import com.sellelor.uc.thrift.ClientUpdateProtoMessageId;
import com.sellelor.uc.thrift.CompleteInfoContent;
import com.sellelor.uc.thrift.InfoCell;
import com.sellelor.uc.thrift.InputType;
import com.sellelor.uc.thrift.PasswordModifyContent;
import com.sellelor.uc.thrift.PwdComplexType;
import com.sellelor.uc.thrift.PwdComplexUpdateContent;
import com.sellelor.uc.thrift.PwdRuleUpdateMessageId;
import com.sellelor.uc.thrift.SystemProtoMessageType;

import java.util.ArrayList;
import java.util.List;

public class SystemMsgProcessor extends AbsMessageProcessor
{
    private static final String TAG = SystemMsgProcessor.class.getSimpleName();

    private SystemMsgProcessor()
    {
    }

    /**
     * The JVM initialises this holder class, and so the instance, once, on first access from
     * getInstance.
     */
    private static class InstanceHolder
    {
        private final static SystemMsgProcessor instance = new SystemMsgProcessor();
    }

    public static SystemMsgProcessor getInstance()
    {
        return InstanceHolder.instance;
    }

    @Override
    protected Message handleMessage(Message msg)
    {

        if (msg == null)
        {
            LogUtil.e(TAG, "msg is null");
            return null;
        }
        else if (msg.protocoltype == SystemProtoMessageType.CompleteInfoType.getValue())
        { // 补全信息消息

            return processCompleteInfoMsg(msg);
        }
        else if (msg.protocoltype == SystemProtoMessageType.PasswordModify.getValue())
        { // 密码修改
            return processPwdModifyMsg(msg);
        }
        // 密码规则修改消息
        else if (msg.protocoltype == SystemProtoMessageType.PwdRuleUpdate.getValue())
        {
            return processPwdRuleUpdatedMsg(msg);
        }
        else if (msg.protocoltype == SystemProtoMessageType.ClientUpdate.getValue())
        {
            // 客户端升级
            return processClientUpdateMsg(msg);
        }
        else if (msg.protocoltype == SystemProtoMessageType.clientInstallGuide.getValue())
        {
            // 客户端安装指导
            return processClientInstallGuideMsg(msg);
        }
        else if (msg.protocoltype == SystemProtoMessageType.SystemWelcome.getValue())
        {
            // 欢迎消息
            return processSystemWelcomeMsg(msg);
        }

        return null;
    }

    /**
     * 处理密码修改消息，非本终端修改密码时提示用户重新登录<br/>
     * 
     * @param msg
     */
    private Message processPwdModifyMsg(Message msg)
    {
        LogUtil.i(TAG, "processPwdModifyMsg->content = %s", msg.content);

        // 稍作等待后再处理
        try
        {
            // Blocks the calling thread for two seconds before the content is read. If the sleep
            // is interrupted, the interrupt flag is restored and processing goes on at once.
            Thread.sleep(2000);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }

        PasswordModifyContent content = (PasswordModifyContent)msg.content;
        if (content == null)
        {
            LogUtil.w(TAG, "processPwdModifyMsg->invalid msg content null %s", msg.toString());
            return null;
        }

        // getLoginUser is dereferenced with no null check, so a login user must exist whenever
        // this message arrives.
        UserInfo userInfo = MyApplication.getInstance().getLoginUser();
        if (userInfo.resourceId == msg.to.resID)
        {// 修改消息推送给多个终端时，修改密码的终端不走修改密码的流程
            LogUtil.i(TAG, "processPwdModifyMsg->current user has modified password, method return");
            return null;
        }

        // The stored password is hashed with MD5 and compared case-insensitively, so a digest that
        // differs only in letter case still counts as the same password.
        String currPwd = String.valueOf(UniqueKeyUtil.generateMD5(userInfo.password));
        if (currPwd.equalsIgnoreCase(content.password))
        {// 消息中的密码和当前密码一致，不需要处理
            LogUtil.i(TAG, "processPwdModifyMsg->pwd in msg same as current user pwd, content = %s", content);
            return null;
        }

        Context context = MyApplication.getInstance();
        // Only reached when the resource ids differ and the hashes differ. Auto login is switched
        // off first, then the quit dialog is shown, and null is still returned.
        PreferenceMgr.getInstance().setBooleanConfigValue("auto_login_app", false);
        PromptUtil.showQuitDialog(context.getString(R.string.password_updated_afterlogin_msg));

        return null;
    }

    /**
     * 处理补全信息消息
     * 
     * @param msg
     */
    private Message processCompleteInfoMsg(Message msg)
    {
        CompleteInfoContent content = (CompleteInfoContent)msg.content;
        Message notifyMessage = null;
        // A missing content or a missing cell list returns null after only a warning.
        if (content == null || content.info_cell_list == null)
        {
            LogUtil.w(TAG, "processCompleteInfoMsg->completeInfo content is null", msg);
            return notifyMessage;
        }

        List<InfoCell> info_cell_list = content.info_cell_list;
        // The list is presized to the incoming cell count. Cells with tagId 0 or below are logged
        // and left out; for example, cells with ids 5, 0 and 7 give a list holding tags 5 and 7.
        List<CustomTag> list = new ArrayList<CustomTag>(info_cell_list.size());

        for (InfoCell cell : info_cell_list)
        {
            CustomTag tag = new CustomTag();
            tag.tagId = cell.tagId;
            tag.tagName = cell.label;
            // findByValue gives null for an inputType that InputType does not define, which leaves
            // tag.inputType null.
            tag.inputType = InputType.findByValue(cell.inputType);
            tag.tagScope = cell.scope;
            tag.tagType = cell.type;
            tag.state = cell.state;

            if (tag.tagId > 0)
            {
                list.add(tag);
            }
            else
            {
                LogUtil.w(TAG, "processCompleteInfoMsg->not invalid cell:%s", cell);
            }
        }

        if (list.size() > 0)
        {
            UserInfo userInfo = MyApplication.getInstance().getLoginUser();
            // Tags already held are kept, and only incoming tags that contains (and so
            // CustomTag.equals) does not find are appended. When the user has no list yet, the new
            // list object itself is stored.
            if (userInfo.toCompleteTagList != null)
            {
                for (CustomTag tag : list)
                {
                    /* Update the list by each tag taken from msg.
                     * For those tag which is in UserInfo but doesn't taken from msg, is remained */
                    
                    if (!userInfo.toCompleteTagList.contains(tag))
                    {
                        userInfo.toCompleteTagList.add(tag);
                    }
                }
            }
            else
            {
                userInfo.toCompleteTagList = list;
            }

            // needCompleteInfo decides on the merged list. The activity is started from the top
            // activity, which must be non-null here.
            if (userInfo.needCompleteInfo())
            { // 需要补全信息，则提示用户
                Context context = MyApplication.getInstance().getTopActivity();
                Intent intent = new Intent(context, CompleteUserInfoActivity.class);
                context.startActivity(intent);
            }
        }
        else
        {
            LogUtil.w(TAG, "processCompleteInfoMsg->tagList is empty");
        }

        // Always null on this path; the complete-info message itself is never returned.
        return notifyMessage;
    }

    /**
     * 处理密码策略更新消息，仅密码过期消息透传<br/>
     * 
     * @param msg
     */
    private Message processPwdRuleUpdatedMsg(Message msg)
    {
        Message notifyMessage = null;
        if (msg.protocolid == PwdRuleUpdateMessageId.OutOfDateType.getValue())
        {// 密码过期, 直接透传到应用层, 由应用层来做相关处理
            notifyMessage = msg;
        }

        return notifyMessage;
    }

    /**
     * 处理密码复杂度变更消息<br>
     * 
     * @param msg
     */
    private Message processPwdComplexUpdateMsg(Message msg)
    {
        PwdComplexUpdateContent content = (PwdComplexUpdateContent)msg.content;
        // The login user's password is read before content is null-checked, so a login user is
        // needed even for empty content.
        String password = MyApplication.getInstance().getLoginUser().password;
        Message notifyMessage = null;

        if (content == null)
        {
            LogUtil.w(TAG, "processPwdComplexMsg->content is null, msg = %s", msg);
            return notifyMessage;
        }

        // If the current password already meets content.type, only a log line is written.
        // Otherwise a background dialog names the required complexity and offers to change the
        // password.
        if (VerifyUtil.isPasswordComplexValid(password, content.type))
        {
            LogUtil.i(TAG, "processPwdComplexMsg->current pwd same as rule, content = %s", content);
        }
        else
        {
            Context context = MyApplication.getInstance();
            String complexStr = null;
            if (content.type == PwdComplexType.type_1)
            {
                complexStr = context.getString(R.string.password_complex_type_1);
            }
            else if (content.type == PwdComplexType.type_2)
            {
                complexStr = context.getString(R.string.password_complex_type_2);
            }
            else if (content.type == PwdComplexType.type_3)
            {
                complexStr = context.getString(R.string.password_complex_type_3);
            }
            String msg_str = context.getString(R.string.password_complex_modify_msg, complexStr);

            PromptUtil.showBackgroundDialog(msg_str, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    LogUtil.d(TAG, "pwdComplexMsg->onDialogClick");
                    Intent intent = new Intent(MyApplication.getInstance(), InitialPwdModifyActivity.class);
                    // The activity is started from the application context, which Android allows
                    // only with FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.getInstance().startActivity(intent);
                }
            });
        }

        // Returns null in every case; the only effect is the dialog.
        return notifyMessage;
    }

    /**
     * 处理客户端升级消息
     * 
     * @param msg
     */
    private Message processClientUpdateMsg(Message msg)
    {
        Message notifyMessage = null;

        // Any other protocolid gives null, so only the Android update id is returned.
        if (msg.protocolid == ClientUpdateProtoMessageId.AndroidType.getValue())
        {// Android版本更新
            notifyMessage = msg;
        }

        return notifyMessage;
    }

    /**
     * 客户端指导安装消息
     * 
     * @param msg
     */
    private Message processClientInstallGuideMsg(Message msg)
    {
        Message notifyMessage = null;

        // Any other guide id gives null.
        if (msg.protocolid == ClientGuideMessageId.PCClientGuide.getValue())
        {// pc 端
            notifyMessage = msg;
        }

        return notifyMessage;
    }

    /**
     * 处理客户端欢迎消息<br>
     * 
     * @param msg
     */
    private Message processSystemWelcomeMsg(Message msg)
    {
        // Returned unchanged whatever its protocolid.
        return msg;
    }

}
