/*
 * Declares the member module's listeners for single-member info, all members and member requests,
 * sync, member and contacter lists, and top-marking. Each callback takes a requestId and a typed
 * ReturnData, and IMemberEvent extends all six interfaces.
 */
package com.sellelor.tasksdk.core.event;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.Member;

import java.util.List;
import java.util.Map;

/**
 * 成员模块事件侦听
 */
public class MemberEvent {
    public interface IMemberLoadEvent {
        public void onMemberInfoLoad(int requestId, ReturnData<Member> result);
    }

    public interface IAllMembersLoadEvent {
        public void onAllMembersLoad(int requestId, ReturnData<List<Member>> result);

        public void onMemberRequestLoad(int requestId, ReturnData<List<Member>> result);
    }

    public interface ISyncMemberEvent {
        /**
         * Sync reports an Integer payload rather than the members themselves.
         */
        public void onMembersSync(int requestId, ReturnData<Integer> result);
    }

    public interface IMemberListLoadEvent {
        public void onMemberListLoad(int requestId, ReturnData<List<Member>> result);
    }

    public interface IContacterListLoadEvent {
        public void onContacterListLoad(int requestId, ReturnData<List<Member>> result);
    }

    public interface IMemTopEvent {
        public void onMemTopDel(int requestId, ReturnData<Long> result);

        public void onMemTopAdd(int requestId, ReturnData<Long> result);

        /**
         * Top-mark delete and add each return a single Long, while load returns a Map of Long to
         * Boolean.
         */
        public void onMemTopLoad(int requestId, ReturnData<Map<Long, Boolean>> result);
    }

    // TODO: 维护接口继承列表，独立模块也按上面列出的接口继承
    public interface IMemberEvent extends IMemberLoadEvent, IAllMembersLoadEvent, ISyncMemberEvent, IMemberListLoadEvent, IContacterListLoadEvent, IMemTopEvent {
    }
}
