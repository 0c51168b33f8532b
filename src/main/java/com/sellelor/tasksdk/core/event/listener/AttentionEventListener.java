/*
 * Delivers attention-member query and update results on the main thread. Full IAttentionEvent
 * listeners are called first, then the narrow query or update listeners. registerEvent routes an
 * object by the interfaces it implements, and unregisterEvent removes it along the same route.
 */
package com.sellelor.tasksdk.core.event.listener;

import com.sellelor.base.local.MainThreadUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.event.AttentionEvent.IAttentionEvent;
import com.sellelor.tasksdk.core.event.AttentionEvent.IAttentionQueryEvent;
import com.sellelor.tasksdk.core.event.AttentionEvent.IAttentionUpdateEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AttentionEventListener implements IAttentionEvent {
    /**
     * These narrow lists are kept free of duplicates by the contains checks in registerEvent.
     * attentionEvents has no such check.
     */
    private CopyOnWriteArrayList<IAttentionQueryEvent> attenQueryEvents = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<IAttentionUpdateEvent> attenUpdateEvents = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<IAttentionEvent> attentionEvents = new CopyOnWriteArrayList<>();

    @Override
    public void onAttenMemQueryEvent(int callId, final ReturnData<List<Member>> rs) {
        // Query results keep their List<Member> type through the runnable to both groups of
        // listeners.
        MainThreadUtil.runOnMainThread(new EventRunnable<List<Member>>(callId, rs) {
            @Override
            public void run(int callId, ReturnData<List<Member>> rs) {
                for (IAttentionEvent e : attentionEvents) {
                    e.onAttenMemQueryEvent(callId, rs);
                }
                for (IAttentionQueryEvent e : attenQueryEvents) {
                    e.onAttenMemQueryEvent(callId, rs);
                }
            }
        });
    }

    @Override
    public void onAttenMemUpdateEvent(int callId, final ReturnData rs) {
        // The Long type argument is not checked against the raw rs. Listeners receive rs
        // unchanged, whatever it holds.
        MainThreadUtil.runOnMainThread(new EventRunnable<Long>(callId, rs) {
            @Override
            public void run(int callId, ReturnData rs) {
                for (IAttentionEvent e : attentionEvents) {
                    e.onAttenMemUpdateEvent(callId, rs);
                }
                for (IAttentionUpdateEvent e : attenUpdateEvents) {
                    e.onAttenMemUpdateEvent(callId, rs);
                }
            }
        });
    }

    /**
     * A full listener is appended to attentionEvents without a duplicate check, so registering it
     * twice means two calls per event. A narrow listener is added only if contains, which uses
     * equals, finds no equal entry. A second registration of a narrow listener therefore changes
     * nothing.
     */
    public void registerEvent(Object obj) {
        if (obj instanceof IAttentionEvent) {
            attentionEvents.add((IAttentionEvent) obj);
            return;
        }

        if (obj instanceof IAttentionQueryEvent && !attenQueryEvents.contains(obj)) {
            attenQueryEvents.add((IAttentionQueryEvent) obj);
        }

        if (obj instanceof IAttentionUpdateEvent && !attenUpdateEvents.contains(obj)) {
            attenUpdateEvents.add((IAttentionUpdateEvent) obj);
        }
    }

    /**
     * An IAttentionEvent is removed only from attentionEvents, matching where registerEvent put
     * it. Other objects are removed from each narrow list whose interface they implement.
     */
    public void unregisterEvent(Object obj) {
        if (obj instanceof IAttentionEvent) {
            attentionEvents.remove(obj);
            return;
        }

        if (obj instanceof IAttentionQueryEvent) {
            attenQueryEvents.remove(obj);
        }

        if (obj instanceof IAttentionUpdateEvent) {
            attenUpdateEvents.remove(obj);
        }
    }
}
