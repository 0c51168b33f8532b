/*
 * Performs a one-shot member lookup. loadMember registers this object with the shared member
 * listener and stores the call id of the request. The callback ignores replies for other ids,
 * caches a successful member, hands the result and the constructor args to the subclass, then
 * unregisters itself.
 */
package com.sellelor.tasksdk.util;

import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.event.MemberEvent;

public abstract class MemberLoadTask implements MemberEvent.IMemberLoadEvent {
  private static final String TAG = "MemberLoadTask";

  /**
   * Passed back untouched to onMemberResult and cleared after the first matching reply.
   */
  private Object[] args;
  private int mCallId;

  public MemberLoadTask(Object... args) {
    this.args = args;
  }

  public void loadMember(long memberId) {
    // Registering before the request means the listener is already in place when getMemberInfo is
    // issued.
    ServiceFactory.instance().getMemberListener().registerEvent(this);
    this.mCallId = ServiceFactory.instance().getMemberService().getMemberInfo(memberId);
  }

  @Override
  public void onMemberInfoLoad(int callId, ReturnData<Member> result) {
    // The listener is shared, so replies for other tasks' requests arrive here too and are dropped
    // by id.
    if (mCallId != callId) {
      return;
    }

    if (result.isOK()) {
      CacheManager.instance().putMember(result.getData());
      onMemberResult(true, result.getData(), args);
    } else {
      LogUtil.i(TAG, "onMemberInfoLoad->invalid resultCode = %d for callId = %d", result.getCode(), callId);
      onMemberResult(false, null, args);
    }
    
    // Clearing args and unregistering makes each load deliver at most one result. A later
    // loadMember would register again, but args would then be null.
    args = null;
    ServiceFactory.instance().getMemberListener().unregisterEvent(this);
  }

  /**
   * On failure, member is null and success is false.
   */
  protected abstract void onMemberResult(boolean success, Member member, Object... result);
}
