/*
 * Helpers for the signed-in user and for team members. They build the client-info JSON for
 * authorization, show a member's avatar and name in views, decide whether cached data may be used
 * offline, pick members out of lists and rerun login from cached credentials. Showing a member by
 * id first tags the views and draws at once from CacheManager's member cache. Otherwise it starts
 * a MemberLoadTask, whose callback redraws only if the view's tag still matches the loaded member.
 * The overloads that take a Member do the actual drawing, and when replaceMe is set they show a
 * capitalized, localized "me" for the current user.
 */
package com.sellelor.tasksdk.util;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.NumberUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户相关工具类
 *
 */
public class UserUtil {
    private static final String TAG = "UserUtil";

    public static String getAuthClientInfo(Context context) {
        JSONObject clientInfo = new JSONObject();
        try {
            // If a JSONException occurs, the fields put so far stay and the object's text is still
            // returned, so the result is a JSON object string.
            clientInfo.put("os_version", String.valueOf(DeviceUtil.getSDKVersion()))
                            .put("client_type", 2).put("client_id", DeviceUtil.getClientID())
                            .put("client_version", DeviceUtil.getClientVersionName(context));
        } catch (JSONException e) {
            LogUtil.e(TAG, "getClientInfo->json exception: %s", e.getMessage());
        }

        return clientInfo.toString();
    }

    /**
     * The defaults differ: setMemberName does not replace the current user with "me", while
     * setMemberNameWithText does.
     */
    public static void setMemberName(TextView nameView, long memberId) {
        setMemberName(nameView, memberId, false);
    }

    public static void setMemberNameWithText(TextView nameView, long memberId, int stringId) {
        setMemberNameWithText(nameView, memberId, true, stringId);
    }

    /**
     * 显示用户名
     * 
     * @param nameView 用户名控件
     * @param memberId 用户ID
     * @param replaceMe true-替换为me false-不替换
     */
    public static void setMemberName(TextView nameView, long memberId, boolean replaceMe) {
        setMemberInfo(null, nameView, memberId, replaceMe);
    }

    public static void setMemberNameWithText(TextView nameView, long uid, boolean replaceMe, int stringId) {
        setMemberInfoWithText(null, nameView, uid, replaceMe, stringId);
    }


    /**
     * 显示用户信息: 头像 + 名字
     * 
     * @param avatarView 头像
     * @param nameView 姓名
     * @param memberId 用户ID
     * @param replaceMe true-替换为me false-不替换
     */
    public static void setMemberInfo(ImageView avatarView, TextView nameView, long memberId, boolean replaceMe) {
        // A cached member is drawn at once. The views are always tagged with memberId so an
        // async result can confirm they still show this member.
        if (nameView != null) {
            nameView.setTag(R.id.ts_item_id_tag, memberId);
        }

        if (avatarView != null) {
            avatarView.setTag(R.id.ts_item_id_tag, memberId);
        }

        Member member = CacheManager.instance().getMember(memberId);
        if (member != null) {
            setMemberInfo(avatarView, nameView, member, replaceMe);
            return;
        }

        // 缓存中不存在，则加载用户信息
        MemberLoadTask loadTask = new MemberLoadTask(avatarView, nameView, replaceMe) {
            @Override
            protected void onMemberResult(boolean success, Member member, Object... params) {
                // The params are cast by position, in the order the three values were given to the
                // MemberLoadTask constructor.
                ImageView ivAvatar = (ImageView)params[0];
                TextView tvName = (TextView)params[1];
                boolean replace = (boolean)params[2];
                Long viewId;
                // The name view's tag is read first and the avatar's only when there is no name
                // view. If both views are null and the member is not cached, this dereference
                // fails.
                if (tvName != null) {
                    viewId = (Long)tvName.getTag(R.id.ts_item_id_tag);
                } else {
                    viewId = (Long)ivAvatar.getTag(R.id.ts_item_id_tag);
                }

                if (success) {
                    // 判断是否是原来正确的id
                    if (viewId != null && viewId == member.userId) {
                        UserUtil.setMemberInfo(ivAvatar, tvName, member, replace);
                        return;
                    } else {
                        LogUtil.d(TAG, "onMemberLoad->memberId of %s not the original id %d", viewId, member.userId);
                    }
                } else {
                    LogUtil.w(TAG, "onMemberLoad->load member[id = %s] failed", viewId);
                }
            }
        };

        loadTask.loadMember(memberId);
    }

    public static void setMemberInfoWithText(ImageView avatarView, TextView nameView, long memberId, boolean replaceMe,
                    int stringId) {
        if (nameView != null) {
            nameView.setTag(R.id.ts_item_id_tag, memberId);
        }

        if (avatarView != null) {
            avatarView.setTag(R.id.ts_item_id_tag, memberId);
        }

        Member member = CacheManager.instance().getMember(memberId);
        if (member != null) {
            setMemberInfoWithText(avatarView, nameView, member, replaceMe, stringId);
            return;
        }

        // 缓存中不存在，则加载用户信息
        MemberLoadTask loadTask = new MemberLoadTask(avatarView, nameView, replaceMe) {
            @Override
            protected void onMemberResult(boolean success, Member member, Object... params) {
                ImageView ivAvatar = (ImageView)params[0];
                TextView tvName = (TextView)params[1];
                boolean replace = (boolean)params[2];
                Long viewId;
                if (tvName != null) {
                    viewId = (Long)tvName.getTag(R.id.ts_item_id_tag);
                } else {
                    viewId = (Long)ivAvatar.getTag(R.id.ts_item_id_tag);
                }

                if (success) {
                    // 判断是否是原来正确的id
                    if (viewId != null && viewId == member.userId) {
                        // This is the same callback as in setMemberInfo; stringId is captured from
                        // the enclosing call and applied again on redraw.
                        UserUtil.setMemberInfoWithText(ivAvatar, tvName, member, replace, stringId);
                        return;
                    } else {
                        LogUtil.d(TAG, "onMemberLoad->memberId of %s not the original id %d", viewId, member.userId);
                    }
                } else {
                    LogUtil.w(TAG, "onMemberLoad->load member[id = %s] failed", viewId);
                }
            }
        };

        loadTask.loadMember(memberId);
    }

    /**
     * 显示用户信息: 头像 + 姓名
     * 
     * @param avatarView 头像
     * @param nameView 姓名
     * @param member 用户
     * @param replaceMe true-替换为me false-不替换
     */
    public static void setMemberInfo(ImageView avatarView, TextView nameView, Member member, boolean replaceMe) {
        // member must be non-null, since avatarUrl, userId and userName are read from it without a
        // check.
        if (avatarView != null) {
            AvatarUtil.setAvatar(avatarView, member.avatarUrl);
        }

        // isMe needs both the flag and an id match with CacheManager's user; with replaceMe false,
        // userName is shown even for the current user.
        boolean isMe = replaceMe && (member.userId == CacheManager.instance().getUserId());
        if (nameView != null) {
            String memberName;
            if (isMe) {
                memberName = nameView.getContext().getString(R.string.ts_common_me);
                memberName = StrUtil.capitalize(memberName);
            } else {
                memberName = member.userName;
            }
            nameView.setText(memberName);
        }
    }

    public static void setMemberInfoWithText(ImageView avatarView, TextView nameView, Member member, boolean replaceMe,
                    int stringId) {
        if (avatarView != null) {
            AvatarUtil.setAvatar(avatarView, member.avatarUrl);
        }

        boolean isMe = replaceMe && (member.userId == CacheManager.instance().getUserId());
        if (nameView != null) {
            String memberName;
            if (isMe) {
                memberName = nameView.getContext().getString(R.string.ts_common_me);
                memberName = StrUtil.capitalize(memberName);
            } else {
                memberName = member.userName;
            }
            // stringId must be a format string that takes one argument, which receives the chosen
            // name.
            String title = nameView.getContext().getString(stringId, memberName);
            nameView.setText(title);
        }
    }


    /**
     * 检测是否可以使用缓存数据
     *
     * @param userId 调用者用户ID
     * @return
     */
    public static boolean canUseCacheIfOffline(long userId) {
        long cachedUid = CacheManager.instance().getUserId();
        LogUtil.d(TAG, "callerUserId: %d, cacheUserId: %d", userId, cachedUid);
        // The result is true only when the caller's and cached ids are both positive and equal and
        // the login error code is not the excluded one. For example, caller 7 with cached 7
        // passes, while caller 7 with cached 0 fails.
        if (userId <= 0) {
            return false;
        }

        if (cachedUid <= 0) {
            return false;
        }

        // 登录错误码为15555时不使用缓存数据
        int errCode = ServiceFactory.instance().getUserService().getLoginErrCode();
        if (errCode == 15555) {
            return false;
        }

        return cachedUid == userId;
    }


    /**
     * 截取指定的用户列表
     *
     * @param memberList
     * @param selectedUserIds
     * @return
     */
    public static List<Member> subMemberList(List<Member> memberList, long[] selectedUserIds) {
        if (TxtUtil.isEmpty(memberList) || NumberUtil.isEmpty(selectedUserIds)) {
            return new ArrayList<>(0);
        }

        List<Member> selectedMemberList = new ArrayList<>(selectedUserIds.length);
        // The result keeps memberList order, not the order of selectedUserIds, and keeps every
        // entry whose id is selected, duplicates included.
        for (Member member : memberList) {
            if (NumberUtil.contains(selectedUserIds, member.userId)) {
                selectedMemberList.add(member);
            }
        }

        return selectedMemberList;
    }

    public static Member getMember(List<Member> memberList, long memId) {
        if (TxtUtil.isEmpty(memberList) || memId <= 0) {
            LogUtil.w(TAG, "invalid param of memberList: %s or memId: %d", memberList, memId);
            return null;
        }

        // This returns the first member with a matching id, or null when none matches.
        for (Member member : memberList) {
            if (member.userId == memId) {
                return member;
            }
        }

        return null;
    }

    /**
     * 根据缓存用户信息，重新登陆
     */
    public static void retryLogin() {
        User user = CacheManager.instance().getUser();
        // Without a cached user or auth info, no login is attempted; instead the listener's
        // onAuthorizeReturn receives the fixed ReturnData built here.
        if (user == null || user.authInfo == null) {
            LogUtil.e(TAG, "processSessionTimeout->not found user or authinfo from cache, user: %s", user);
            ReturnData<User> ret = new ReturnData<>(13333);
            ret.setTimestamp(1);
            ServiceFactory.instance().getUserListener().onAuthorizeReturn(-1, ret);
            return;
        }

        // The cached authInfo object is marked as a manual login in place before it is passed to
        // login; the returned callId is only logged.
        user.authInfo.isManualLogin = true;
        int callId = ServiceFactory.instance().getUserService().login(user.authInfo);
        LogUtil.i(TAG, "retry login callId: %d", callId);
    }

    public static long[] parseMemberIdsFromMembers(List<Member> memberList) {
        if (TxtUtil.isEmpty(memberList)) {
            LogUtil.w(TAG, "invalid param of memberList empty");
            return new long[0];
        }

        // Ids are returned in list order, one per member.
        long[] memberIds = new long[memberList.size()];
        int index = 0;
        for (Member member : memberList) {
            memberIds[index] = member.userId;
            index++;
        }

        return memberIds;
    }
}
