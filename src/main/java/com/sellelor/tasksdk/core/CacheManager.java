/*
 * Process-wide singleton holding the logged-in user and an in-memory member table keyed by user
 * id. It registers itself on the member listener when first created, then fills the table from
 * asynchronous member-service results delivered through the event callbacks. A full load replaces
 * the table, and only the result for the latest requested callId is accepted while that load is
 * pending. A sync result with a positive count starts a fresh full load. User id and session id
 * are also written to shared preferences, so they can be read back before setUser runs.
 */
package com.sellelor.tasksdk.core;

import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.sellelor.base.local.ContextHolder;
import com.sellelor.base.local.PreferenceMgr;
import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.config.LocalConfig;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.User;
import com.sellelor.tasksdk.core.event.MemberEvent;

import java.util.List;

public class CacheManager implements MemberEvent.IAllMembersLoadEvent, MemberEvent.ISyncMemberEvent {

    private static final String TAG = CacheManager.class.getSimpleName();

    private User user;

    private LongSparseArray<Member> memberCache = new LongSparseArray<Member>();

    // 标记当前用户加载成员结果的callId
    private int callId;

    // callId is only valid while a load started for the current user is pending
    private boolean membersLoadPending;

    /**
     * Registration happens once, when InstanceHolder is first initialized, so member events reach
     * this cache only after instance() has been called.
     */
    private CacheManager() {
        ServiceFactory.instance().getMemberListener().registerEvent(this);
    }

    private static class InstanceHolder {
        private final static CacheManager instance = new CacheManager();
    }

    public static CacheManager instance() {
        return InstanceHolder.instance;
    }

    public Member getMember(long memberId) {

        return memberCache.get(memberId);
    }

    public String getMemberName(long memberId) {

        Member member = getMember(memberId);

        return ((member == null) ? "" : member.userName);
    }

    public void putMember(Member member) {

        memberCache.put(member.userId, member);
    }

    public void clear() {

        PreferenceMgr pref = PreferenceMgr.getInstance(ContextHolder.getContext());
        // Only the session id is removed. The last user id stays in preferences, so getUserId
        // still returns it after clear.
        pref.remove("g_key_last_user_sessionid");

        memberCache.clear();
        // Resetting the flag makes onAllMembersLoad drop the result of any full load still in
        // flight.
        membersLoadPending = false;
        user = null;

    }

    public void loadData() {

        loadAllMembers();
    }

    private void loadAllMembers() {

        callId = ServiceFactory.instance().getMemberService().loadAllMembers();
        membersLoadPending = true;

        LogUtil.i(TAG, "start load members, callId = %d", callId);
    }

    @Override
    public void onAllMembersLoad(int callId, ReturnData<List<Member>> result) {

        LogUtil.i(TAG, "members load result, callId = %d, resultCode = %d", callId, result
            .getCode());

        // A result is applied only if it answers the most recent loadAllMembers call and has not
        // been handled yet. For example, if loads with callId 5 and then 6 were started, the
        // result for 5 is ignored.
        if (!membersLoadPending || callId != this.callId) {
            return;
        }
        membersLoadPending = false;

        if (!result.isOK()) {
            return;
        }

        // Clearing before refilling drops members missing from the new list, unlike
        // onMemberRequestLoad, which only adds.
        memberCache.clear();

        for (Member member : result.getData()) {
            memberCache.put(member.userId, member);
        }

    }

    @Override
    public void onMemberRequestLoad(int callId, ReturnData<List<Member>> result) {

        if (!result.isOK()) {
            return;
        }
        int count = 0;
        for (Member member : result.getData()) {
            // Entries already cached are kept as they are; only ids not yet present are added and
            // counted.
            if (memberCache.indexOfKey(member.userId) < 0) {
                memberCache.put(member.userId, member);
                count++;
            }
        }

        LogUtil.d(TAG, "new cache member count: %d", count);
    }

    @Override
    public void onMembersSync(int callId, ReturnData<Integer> result) {

        LogUtil.i(TAG, "callId = %d, result: %s", callId, result);

        if (!result.isOK())
            return;

        // 同步更新后，重新加载全部
        if (result.getData().intValue() > 0) {
            // Starting a new load replaces callId, so any older pending load result is ignored
            // when it arrives.
            loadAllMembers();
        }
    }

    public User getUser() {

        return user;
    }

    public void setUser(User user) {

        this.user = user;
        LogUtil.i(TAG, "setUser->%s", user);

        PreferenceMgr pref = PreferenceMgr.getInstance(ContextHolder.getContext());
        // The user argument must be non-null because its fields are read here; the ids are
        // persisted for the fallback reads below.
        pref.setLong("g_key_last_user_id", user.userId);
        pref.setString("g_key_last_user_sessionid", user.sessionId);

    }

    public String getSessionId() {

        // With no user in memory, this falls back to the session id last stored by setUser, or to
        // whatever remains after clear removed it.
        if (user != null) {
            return user.sessionId;
        }

        PreferenceMgr pref = PreferenceMgr.getInstance(ContextHolder.getContext());
        return pref.getString("g_key_last_user_sessionid");
    }

    public long getUserId() {

        if (user != null) {
            return user.userId;
        }

        PreferenceMgr pref = PreferenceMgr.getInstance(ContextHolder.getContext());
        return pref.getLong("g_key_last_user_id");
    }

    public String getUserName() {
        return (user == null) ? "" : user.userName;
    }

    public long getUserlastLoginTime() {

        return (user == null) ? 0 : user.lastLoginTime;
    }

    public int getSiteId() {
        return (user == null) ? 0 : user.siteId;
    }

    public String getUserDBName() {

        // Per-user names derive from getUserId, so they can resolve from the persisted id before
        // any user is set.
        return LocalConfig.getUserDBName(getUserId());
    }

    public String getUserPrefName() {

        return LocalConfig.getUserPrefName(getUserId());
    }

    /**
     * 获取用户私有配置信息
     */
    public PreferenceMgr getUserPref() {
        return PreferenceMgr.getUserInstance(ContextHolder.getContext(), getUserPrefName());
    }

    /**
     * 获取全局公共配置信息
     */
    public PreferenceMgr getCommonPref() {
        return PreferenceMgr.getInstance(ContextHolder.getContext());
    }

    /**
     * 判断当前用户是否已经登录
     */
    public boolean isLogined() {
        // Being logged in requires a user object, a non-empty session id and a positive user id.
        if (user == null) {
            return false;
        }
        if (TextUtils.isEmpty(user.sessionId)) {
            return false;
        }
        if (user.userId <= 0) {
            return false;
        }
        return true;
    }

}
