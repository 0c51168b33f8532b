/*
 * Builds the localized notice and toast strings shown for group conversation events: members
 * added, quitting, kicked, renamed, a new avatar, the group ending, and role changes. Each method
 * picks a string resource by conversation type. For most events it also picks by whether the
 * current user performed the action, then formats the resource with the caller's args through
 * Context.getString. The notice builders log unknown conversation types and fall back to the
 * GRPCHAT resources, while the two toast methods return null for them. The methods are static and
 * share no state, so they can be called in any order.
 */
package com.sellelor.uc.biz.msgmgr;

import android.content.Context;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.thrift.MemberRoleType;

public class MessageStringUtil {
    private static final String TAG = "MessageStringUtil";

    /**
     * Picks the invite notice by conversation type and isSelfOperate, then formats it with args.
     * Only for CLOUDCHAT does it append the admin suffix, and only when role equals
     * MemberRoleType.Admin's value. Example: a CLOUDCHAT add done by someone else with an Admin
     * role yields chat_cloud_invitebyother_notice formatted with args, followed directly by
     * chat_cloud_memberadd_admin_msg with no separator.
     */
    public static String getGroupMemberAddDesc(Context context, int conversationType, boolean isSelfOperate, byte role, Object... args) {
        int resId;
        // Stays null unless the admin suffix applies; the return statement treats null as no
        // suffix.
        String memberRoleStr = null;

        if (conversationType == Constants.SESSION_TYPE_GRPCHAT) {
            resId = isSelfOperate ? R.string.chat_group_invitebyme_notice : R.string.chat_group_invitebyother_notice;
        } else if (conversationType == Constants.SESSION_TYPE_CLUCHAT) {
            resId = isSelfOperate ? R.string.chat_multi_invitebyme_notice : R.string.chat_multi_invitebyother_notice;
        } else if (conversationType == Constants.SESSION_TYPE_CLOUDCHAT) {
            resId = isSelfOperate ? R.string.chat_cloud_invitebyme_notice : R.string.chat_cloud_invitebyother_notice;

            if (role == MemberRoleType.Admin.getValue()) {
                memberRoleStr = context.getString(R.string.chat_cloud_memberadd_admin_msg);
            }
        } else {
            // Unknown types are logged at info level and treated as GRPCHAT, so the caller still
            // gets a formatted string instead of an error.
            LogUtil.i(TAG, "getGroupMemberAddResId->unknown convType = %d, use default group res id", conversationType);
            resId = isSelfOperate ? R.string.chat_group_invitebyme_notice : R.string.chat_group_invitebyother_notice;
        }
        // args supplies the format arguments, so its order must match the placeholders of
        // whichever resource was chosen above.
        String subject = context.getString(resId, args);
        return memberRoleStr != null ? subject + memberRoleStr : subject;
    }

    /**
     * Chooses only by conversation type; the same resource is returned whether or not the current
     * user quit.
     */
    public static String getGroupMemberQuitDesc(Context context, int conversationType, boolean isSelfOperate, Object... args) {
        int resId;
        if (conversationType == Constants.SESSION_TYPE_GRPCHAT)
            resId = R.string.chat_group_quit_notice;
        else if (conversationType == Constants.SESSION_TYPE_CLUCHAT)
            resId = R.string.chat_multi_quit_notice;
        else if (conversationType == Constants.SESSION_TYPE_CLOUDCHAT)
            resId = R.string.chat_cloud_quit_notice;
        else {
            LogUtil.i(TAG, "getGroupMemberQuitResId->unknown convType = %d, use default group res id", conversationType);
            resId = R.string.chat_group_quit_notice;
        }
        return context.getString(resId, args);
    }

    /**
     * Rename notice, chosen by type and isSelfOperate with the same GRPCHAT fallback as the other
     * builders.
     */
    public static String getGroupNameUpdateDesc(Context context, int conversationType, boolean isSelfOperate, Object... args) {
        int resId;

        if (conversationType == Constants.SESSION_TYPE_GRPCHAT) {
            resId = isSelfOperate ? R.string.chat_group_updatebyme_notice : R.string.chat_group_updatebyother_notice;
        } else if (conversationType == Constants.SESSION_TYPE_CLUCHAT) {
            resId = isSelfOperate ? R.string.chat_multi_updatebyme_notice : R.string.chat_multi_updatebyother_notice;
        } else if (conversationType == Constants.SESSION_TYPE_CLOUDCHAT) {
            resId = isSelfOperate ? R.string.chat_cloud_updatebyme_notice : R.string.chat_cloud_updatebyother_notice;
        } else {
            LogUtil.i(TAG, "getGroupNameUpdateDesc->unknown convType = %d, use default group res id", conversationType);
            resId = isSelfOperate ? R.string.chat_group_updatebyme_notice : R.string.chat_group_updatebyother_notice;
        }
        return context.getString(resId, args);
    }

    /**
     * Creation notices reuse the member-add text, including the CLOUDCHAT admin suffix. args is
     * passed on as the same varargs array, not wrapped in a new one.
     */
    public static String getGroupCreateDesc(Context context, int conversationType, boolean isSelfOperate, byte role, Object... args) {
        return getGroupMemberAddDesc(context, conversationType, isSelfOperate, role, args);
    }

    /**
     * The type checks are exclusive equality tests, so testing CLOUDCHAT before CLUCHAT here gives
     * the same result as the order used elsewhere.
     */
    public static String getGroupEndDesc(Context context, int conversationType, boolean isSelfOperate, Object... args) {
        int resId;

        if (conversationType == Constants.SESSION_TYPE_GRPCHAT) {
            resId = isSelfOperate ? R.string.chat_group_endbyme_notice : R.string.chat_group_endbyother_notice;
        } else if (conversationType == Constants.SESSION_TYPE_CLOUDCHAT) {
            resId = isSelfOperate ? R.string.chat_cloud_endbyme_notice : R.string.chat_cloud_endbyother_notice;
        } else if (conversationType == Constants.SESSION_TYPE_CLUCHAT) {
            resId = isSelfOperate ? R.string.chat_multi_endbyme_notice : R.string.chat_multi_endbyother_notice;
        } else {
            LogUtil.i(TAG, "getGroupEndDesc->unknown convType = %d, use default group res id", conversationType);
            resId = isSelfOperate ? R.string.chat_group_endbyme_notice : R.string.chat_group_endbyother_notice;
        }
        return context.getString(resId, args);
    }

    public static String getGroupMemberKickDesc(Context context, int conversationType, boolean isSelfOperate, Object... args) {
        int resId;

        if (conversationType == Constants.SESSION_TYPE_GRPCHAT) {
            resId = isSelfOperate ? R.string.chat_group_kickbyme_notice : R.string.chat_group_kickbyother_notice;
        } else if (conversationType == Constants.SESSION_TYPE_CLUCHAT) {
            resId = isSelfOperate ? R.string.chat_multi_kickbyme_notice : R.string.chat_multi_kickbyother_notice;
        } else if (conversationType == Constants.SESSION_TYPE_CLOUDCHAT) {
            resId = isSelfOperate ? R.string.chat_cloud_kickbyme_notice : R.string.chat_cloud_kickbyother_notice;
        } else {
            LogUtil.i(TAG, "getGroupMemberKickDesc->unknown convType = %d, use default group res id", conversationType);
            resId = isSelfOperate ? R.string.chat_group_kickbyme_notice : R.string.chat_group_kickbyother_notice;
        }
        return context.getString(resId, args);
    }

    /**
     * For CLUCHAT this uses the chat_multichat_ resources, not the chat_multi_ family used by the
     * other builders.
     */
    public static String getGroupAvatarUpdateDesc(Context context, int conversationType, boolean isSelfOperate, Object... args) {
        int resId;

        if (conversationType == Constants.SESSION_TYPE_GRPCHAT) {
            resId = isSelfOperate ? R.string.chat_group_avatar_setbyme_notice : R.string.chat_group_avatar_setbyother_notice;
        } else if (conversationType == Constants.SESSION_TYPE_CLOUDCHAT) {
            resId = isSelfOperate ? R.string.chat_cloud_avatar_setbyme_notice : R.string.chat_cloud_avatar_setbyother_notice;
        } else if (conversationType == Constants.SESSION_TYPE_CLUCHAT) {
            resId = isSelfOperate ? R.string.chat_multichat_avatar_setbyme_notice : R.string.chat_multichat_avatar_setbyother_notice;
        } else {
            LogUtil.i(TAG, "getGroupAvatarUpdateDesc->unknown convType = %d, use default group res id", conversationType);
            resId = isSelfOperate ? R.string.chat_group_avatar_setbyme_notice : R.string.chat_group_avatar_setbyother_notice;
        }
        return context.getString(resId, args);
    }


    /**
     * Toast for the current user leaving. There is no fallback here, so an unknown type yields
     * null, and a caller showing the result has to handle that.
     */
    public static String getChatQuitToastMsg(Context context, int conversationType) {
        String toastMsg = null;
        if (conversationType == Constants.SESSION_TYPE_GRPCHAT) {
            toastMsg = context.getString(R.string.chat_group_me_quit_notice);
        } else if (conversationType == Constants.SESSION_TYPE_CLUCHAT) {
            toastMsg = context.getString(R.string.chat_multi_me_quit_notice);
        } else if (conversationType == Constants.SESSION_TYPE_CLOUDCHAT) {
            toastMsg = context.getString(R.string.chat_yunku_quit_msg);
        } else {
            // 未知的会话类型
            LogUtil.w(TAG, "getChatQuitToastMsg->unknown conversationType: %d", conversationType);
        }
        return toastMsg;
    }

    /**
     * Same pattern as the quit toast, with an extra CONFERENCE branch; any other type logs a
     * warning and returns null.
     */
    public static String getChatEndToastMsg(Context context, int conversationType) {
        String toastMsg = null;
        if (conversationType == Constants.SESSION_TYPE_GRPCHAT) {
            toastMsg = context.getString(R.string.chatoption_group_already_end);
        } else if (conversationType == Constants.SESSION_TYPE_CLUCHAT) {
            toastMsg = context.getString(R.string.chat_multichat_already_end);
        } else if (conversationType == Constants.SESSION_TYPE_CLOUDCHAT) {
            toastMsg = context.getString(R.string.chat_yunku_already_end);
        } else if (conversationType == Constants.SESSION_TYPE_CONFERENCE) {
            toastMsg = context.getString(R.string.conf_chat_cancel_msg);
        } else {
            // 未知的会话类型
            LogUtil.w(TAG, "getChatEndToastMsg->unknown conversationType: %d", conversationType);
        }
        return toastMsg;
    }

    /**
     * Any role value other than Admin's, including unknown values, produces the cancel-admin text.
     */
    public static String getGroupMemberRoleUpdateDesc(Context context, int role, Object... args) {
        if (role == MemberRoleType.Admin.getValue()) {
            return context.getString(R.string.chat_cloud_set_admin_msg, args);
        } else {
            return context.getString(R.string.chat_cloud_cancel_admin_msg, args);
        }
    }
}
