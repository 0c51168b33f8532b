/*
 * Declares an attention-member query callback and an update callback, joined by IAttentionEvent.
 */
package com.sellelor.tasksdk.core.event;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.Member;

import java.util.List;

public class AttentionEvent {
    public interface IAttentionQueryEvent {
        public void onAttenMemQueryEvent(int requestId, ReturnData<List<Member>>result);
    }

    public interface IAttentionUpdateEvent {
        /**
         * The update callback uses the raw ReturnData type, so its payload type is not fixed by
         * the signature.
         */
        public void onAttenMemUpdateEvent(int requestId, ReturnData result);
    }

    public interface IAttentionEvent extends IAttentionQueryEvent,IAttentionUpdateEvent{}
}
