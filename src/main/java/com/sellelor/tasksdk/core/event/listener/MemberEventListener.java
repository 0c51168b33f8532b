/*
 * Fans member callbacks out to registered listeners. Each callback wraps its errCode and data in
 * an EventRunnable that is handed to MainThreadUtil.runOnMainThread. That runnable's run override
 * calls every full-interface listener, then every listener of the one narrow interface that
 * matches the callback. registerEvent and unregisterEvent sort callers' objects into the seven
 * CopyOnWriteArrayList fields by the interfaces they implement. Those lists are the only state
 * shared between registration and dispatch.
 */
package com.sellelor.tasksdk.core.event.listener;

import com.sellelor.base.local.MainThreadUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.event.MemberEvent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 成员事件监听器
 */
public class MemberEventListener implements MemberEvent.IMemberEvent
{
    /**
     * Holds listeners for the whole IMemberEvent interface, and every dispatch loop runs over this
     * list before its narrow list. A for-each over a CopyOnWriteArrayList walks a snapshot. A
     * listener that registers or unregisters from inside a callback therefore neither throws
     * ConcurrentModificationException nor changes who is called in that pass.
     */
    private CopyOnWriteArrayList<MemberEvent.IMemberEvent> memberEvents = new CopyOnWriteArrayList<MemberEvent.IMemberEvent>();
    /**
     * Each narrow list below holds objects that implement only part of the callbacks, and only the
     * dispatch methods for those callbacks read it. One object can sit in several of these lists.
     */
    private CopyOnWriteArrayList<MemberEvent.IMemberLoadEvent> memberLoadEvents = new CopyOnWriteArrayList<MemberEvent.IMemberLoadEvent>();
    private CopyOnWriteArrayList<MemberEvent.IAllMembersLoadEvent> allMemLoadEvents = new CopyOnWriteArrayList<MemberEvent.IAllMembersLoadEvent>();
    private CopyOnWriteArrayList<MemberEvent.ISyncMemberEvent> memSyncEvents = new CopyOnWriteArrayList<MemberEvent.ISyncMemberEvent>();
    private CopyOnWriteArrayList<MemberEvent.IMemberListLoadEvent> memListLoadEvents = new CopyOnWriteArrayList<MemberEvent.IMemberListLoadEvent>();
    private CopyOnWriteArrayList<MemberEvent.IContacterListLoadEvent> contacterListEvents = new CopyOnWriteArrayList<MemberEvent.IContacterListLoadEvent>();
    private CopyOnWriteArrayList<MemberEvent.IMemTopEvent> memTopEvents = new CopyOnWriteArrayList<MemberEvent.IMemTopEvent>();

    @Override
    public void onMemberInfoLoad(int errCode, final ReturnData<Member> data)
    {
        // Listeners are reached only when MainThreadUtil runs this runnable, which need not happen
        // before this method returns. Callers should not rely on listeners having seen the result
        // yet.
        MainThreadUtil.runOnMainThread(new EventRunnable<Member>(errCode, data)
        {
            @Override
            public void run(int errCode, ReturnData<Member> data)
            {
                // Within one event, full-interface listeners are called in registration order,
                // then IMemberLoadEvent listeners in registration order. An object registered
                // twice is called twice.
                for (MemberEvent.IMemberEvent event : memberEvents)
                {
                    event.onMemberInfoLoad(errCode, data);
                }

                for (MemberEvent.IMemberLoadEvent event : memberLoadEvents)
                {
                    event.onMemberInfoLoad(errCode, data);
                }
            }
        });
    }

    @Override
    public void onAllMembersLoad(int errCode, final ReturnData<List<Member>> data)
    {
        MainThreadUtil.runOnMainThread(new EventRunnable<List<Member>>(errCode, data)
        {
            @Override
            public void run(int errCode, ReturnData<List<Member>> data)
            {
                for (MemberEvent.IMemberEvent event : memberEvents)
                {
                    event.onAllMembersLoad(errCode, data);
                }

                for (MemberEvent.IAllMembersLoadEvent event : allMemLoadEvents)
                {
                    event.onAllMembersLoad(errCode, data);
                }
            }
        });
    }

    @Override
    public void onMemberRequestLoad(int errCode, final ReturnData<List<Member>> data)
    {
        MainThreadUtil.runOnMainThread(new EventRunnable<List<Member>>(errCode, data)
        {
            @Override
            public void run(int errCode, ReturnData<List<Member>> data)
            {
                for (MemberEvent.IMemberEvent event : memberEvents)
                {
                    event.onMemberRequestLoad(errCode, data);
                }

                // There is no separate list for request loads. They go to the same
                // IAllMembersLoadEvent listeners as onAllMembersLoad, so such a listener receives
                // both callbacks.
                for (MemberEvent.IAllMembersLoadEvent event : allMemLoadEvents)
                {
                    event.onMemberRequestLoad(errCode, data);
                }
            }
        });
    }

    @Override
    public void onMembersSync(int errCode, final ReturnData<Integer> data)
    {
        MainThreadUtil.runOnMainThread(new EventRunnable<Integer>(errCode, data)
        {
            @Override
            public void run(int errCode, ReturnData<Integer> data)
            {
                for (MemberEvent.IMemberEvent event : memberEvents)
                {
                    event.onMembersSync(errCode, data);
                }

                // ISyncMemberEvent listeners receive only this callback. The Integer payload
                // arrives in the same ReturnData object that every listener in both loops gets.
                for (MemberEvent.ISyncMemberEvent event : memSyncEvents)
                {
                    event.onMembersSync(errCode, data);
                }
            }
        });
    }

    @Override
    public void onMemberListLoad(int errCode, final ReturnData<List<Member>> data)
    {
        MainThreadUtil.runOnMainThread(new EventRunnable<List<Member>>(errCode, data)
        {
            @Override
            public void run(int errCode, ReturnData<List<Member>> data)
            {
                for (MemberEvent.IMemberEvent event : memberEvents)
                {
                    event.onMemberListLoad(errCode, data);
                }

                for (MemberEvent.IMemberListLoadEvent event : memListLoadEvents)
                {
                    event.onMemberListLoad(errCode, data);
                }
            }
        });
    }

    @Override
    public void onContacterListLoad(int errCode, final ReturnData<List<Member>> data)
    {
        MainThreadUtil.runOnMainThread(new EventRunnable<List<Member>>(errCode, data)
        {
            @Override
            public void run(int errCode, ReturnData<List<Member>> data)
            {
                for (MemberEvent.IMemberEvent event : memberEvents)
                {
                    event.onContacterListLoad(errCode, data);
                }

                for (MemberEvent.IContacterListLoadEvent event : contacterListEvents)
                {
                    event.onContacterListLoad(errCode, data);
                }
            }
        });
    }

    @Override
    public void onMemTopAdd(int errCode, final ReturnData<Long> data)
    {
        MainThreadUtil.runOnMainThread(new EventRunnable<Long>(errCode, data)
        {
            @Override
            public void run(int errCode, ReturnData<Long> data)
            {
                for (MemberEvent.IMemberEvent event : memberEvents)
                {
                    event.onMemTopAdd(errCode, data);
                }

                // memTopEvents is read by onMemTopAdd, onMemTopDel and onMemTopLoad, so an
                // IMemTopEvent listener sees all three callbacks.
                for (MemberEvent.IMemTopEvent event : memTopEvents)
                {
                    event.onMemTopAdd(errCode, data);
                }
            }
        });
    }

    @Override
    public void onMemTopDel(int errCode, final ReturnData<Long> data)
    {
        MainThreadUtil.runOnMainThread(new EventRunnable<Long>(errCode, data)
        {
            @Override
            public void run(int errCode, ReturnData<Long> data)
            {
                for (MemberEvent.IMemberEvent event : memberEvents)
                {
                    event.onMemTopDel(errCode, data);
                }

                for (MemberEvent.IMemTopEvent event : memTopEvents)
                {
                    event.onMemTopDel(errCode, data);
                }
            }
        });
    }

    @Override
    public void onMemTopLoad(int errCode, final ReturnData<Map<Long, Boolean>> data)
    {
        // The same ReturnData object reaches every listener in both loops. A listener that changes
        // it or its map alters what later listeners see.
        MainThreadUtil.runOnMainThread(new EventRunnable<Map<Long, Boolean>>(errCode, data)
        {
            @Override
            public void run(int errCode, ReturnData<Map<Long, Boolean>> data)
            {
                for (MemberEvent.IMemberEvent event : memberEvents)
                {
                    event.onMemTopLoad(errCode, data);
                }

                for (MemberEvent.IMemTopEvent event : memTopEvents)
                {
                    event.onMemTopLoad(errCode, data);
                }
            }
        });
    }

    /**
     * Sorts a listener into lists by the interfaces it implements. A null argument, or an object
     * implementing none of them, matches no instanceof test and is ignored without error. add does
     * not check for an existing entry, so registering the same object twice makes it receive each
     * event twice.
     */
    public void registerEvent(Object event)
    {
        if (event instanceof MemberEvent.IMemberEvent)
        {
            memberEvents.add((MemberEvent.IMemberEvent)event);
            // Returning here keeps a full-interface listener out of the narrow lists. Even if it
            // also implements a narrow interface, it is called once per event through
            // memberEvents, not once from each loop.
            return;
        }

        // These tests are independent ifs, not else-ifs. An object implementing, for example,
        // IMemberLoadEvent and IMemTopEvent is added to both lists and hears both groups of
        // callbacks.
        if (event instanceof MemberEvent.IMemberLoadEvent)
        {
            memberLoadEvents.add((MemberEvent.IMemberLoadEvent)event);
        }

        if (event instanceof MemberEvent.IAllMembersLoadEvent)
        {
            allMemLoadEvents.add((MemberEvent.IAllMembersLoadEvent)event);
        }

        if (event instanceof MemberEvent.ISyncMemberEvent)
        {
            memSyncEvents.add((MemberEvent.ISyncMemberEvent)event);
        }

        if (event instanceof MemberEvent.IMemberListLoadEvent)
        {
            memListLoadEvents.add((MemberEvent.IMemberListLoadEvent)event);
        }

        if (event instanceof MemberEvent.IContacterListLoadEvent)
        {
            contacterListEvents.add((MemberEvent.IContacterListLoadEvent)event);
        }

        if (event instanceof MemberEvent.IMemTopEvent)
        {
            memTopEvents.add((MemberEvent.IMemTopEvent)event);
        }
    }

    /**
     * Uses the same instanceof tests as registerEvent to pick the lists.
     * CopyOnWriteArrayList.remove drops only the first entry equal to the argument, so an object
     * registered twice must be unregistered twice. Null, unknown or never-registered objects leave
     * every list unchanged.
     */
    public void unregisterEvent(Object event)
    {
        if (event instanceof MemberEvent.IMemberEvent)
        {
            memberEvents.remove(event);
            // Matches the early return in registerEvent, since a full-interface listener was never
            // put in any narrow list.
            return;
        }

        if (event instanceof MemberEvent.IMemberLoadEvent)
        {
            memberLoadEvents.remove(event);
        }

        if (event instanceof MemberEvent.IAllMembersLoadEvent)
        {
            allMemLoadEvents.remove(event);
        }

        if (event instanceof MemberEvent.ISyncMemberEvent)
        {
            memSyncEvents.remove(event);
        }

        if (event instanceof MemberEvent.IMemberListLoadEvent)
        {
            memListLoadEvents.remove(event);
        }

        if (event instanceof MemberEvent.IContacterListLoadEvent)
        {
            contacterListEvents.remove(event);
        }

        if (event instanceof MemberEvent.IMemTopEvent)
        {
            memTopEvents.remove(event);
        }
    }
}
