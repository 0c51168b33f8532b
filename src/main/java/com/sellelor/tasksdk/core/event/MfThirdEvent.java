/*
 * Declares five MfThird listener callbacks (create, delete, get, local get and refresh), each
 * taking a requestId and a typed ReturnData, and IMfThirdEvent extends all of them.
 */
package com.sellelor.tasksdk.core.event;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.MfThird;

public class MfThirdEvent {
    public interface IMfThirdCreateEvent {
        public void onMfThirdCreate(int requestId, ReturnData<MfThird> result);
    }

    public interface IMfThirdDeleteEvent {
        public void onMfThirdDelete(int requestId, ReturnData<String> result);
    }

    public interface IMfThirdGetEvent {
        public void onMfThirdGet(int requestId, ReturnData<MfThird> result);
    }

    public interface IMfThirdGetLocalEvent {
        /**
         * Get and local get are separate interfaces with the same MfThird payload, so a listener
         * can implement one without the other.
         */
        public void onMfThirdGetLocal(int requestId, ReturnData<MfThird> result);
    }
    public interface IMfThirdRefreshEvent {
        public void onMfThirdRefresh(int requestId, ReturnData<String> result);
    }
    // TODO: 维护接口继承列表，独立模块也按上面列出的接口继承
    public interface IMfThirdEvent extends IMfThirdCreateEvent, IMfThirdDeleteEvent, IMfThirdGetEvent,IMfThirdGetLocalEvent,IMfThirdRefreshEvent {
    }
}
