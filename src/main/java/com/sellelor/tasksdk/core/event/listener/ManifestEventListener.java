/*
 * Fans out task-set (manifest) results to registered listeners, posting every dispatch through
 * MainThreadUtil.runOnMainThread so listeners are called from there and not from the reporting
 * thread. Listeners are kept in one catch-all list of full IManifestEvent implementers plus one
 * list per narrower interface, and some lists serve several events: the personal-property list
 * gets folder, order and disturb updates, the member list gets add, delete and quit, and the
 * update list gets both property and whole-manifest updates. registerEvent sorts an object into
 * lists by the interfaces it implements, and unregisterEvent undoes that with the same rules.
 * Every list is a CopyOnWriteArrayList, so each dispatch loop walks a snapshot and registration
 * can change from any thread while a dispatch runs.
 */
package com.sellelor.tasksdk.core.event.listener;

import com.sellelor.base.local.MainThreadUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.ILocal;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.MfMemRelation;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.event.ManifestEvent;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 任务集事件监听类，将事件在主线程分发给已注册的监听者
 */
public class ManifestEventListener implements ManifestEvent.IManifestEvent {
    private static final String TAG = "ManifestEventListener";

    /** 所有事件监听 **/
    private CopyOnWriteArrayList<ManifestEvent.IManifestEvent> mfEvents = new CopyOnWriteArrayList<>();

    /** 加载（主要）数据事件监听 **/
    private CopyOnWriteArrayList<ManifestEvent.IMainListLoadEvent> mainLoadEvents = new CopyOnWriteArrayList<>();

    /** 创建任务集事件监听 **/
    private CopyOnWriteArrayList<ManifestEvent.IManifestCreateEvent> mfCreateEvents = new CopyOnWriteArrayList<>();

    /** 更新任务集事件监听 **/
    private CopyOnWriteArrayList<ManifestEvent.IManifestUpdateEvent> mfUpdateEvents = new CopyOnWriteArrayList<>();

    /** 删除任务集事件监听 **/
    private CopyOnWriteArrayList<ManifestEvent.IManifestDeleteEvent> mfDeleteEvents = new CopyOnWriteArrayList<>();

    /** 任务集成员加载事件监听 **/
    private CopyOnWriteArrayList<ManifestEvent.IMFMembersLoadEvent> mfMemLoadEvents = new CopyOnWriteArrayList<>();

    /** 任务集个人属性事件监听 **/
    private CopyOnWriteArrayList<ManifestEvent.IMFPersonalPropertyEvent> mfPersonlEvents = new CopyOnWriteArrayList<>();

    /** 任务集成员操作事件监听 **/
    private CopyOnWriteArrayList<ManifestEvent.IManifestMemEvent> mfMemEvents = new CopyOnWriteArrayList<>();

    /** 任务集列表事件监听 **/
    private CopyOnWriteArrayList<ManifestEvent.IManifestListLoadEvent> mfListLoadEvents = new CopyOnWriteArrayList<>();

    /** 单个任务集信息加载事件监听 **/
    private CopyOnWriteArrayList<ManifestEvent.IManifestLoadEvent> mfLoadEvents = new CopyOnWriteArrayList<>();

    /** 任务集管理员事件监听 **/
    private CopyOnWriteArrayList<ManifestEvent.IManifestListManagerLoadEvent> mfListManagerLoadEvent = new CopyOnWriteArrayList<>();

    /** 文件夹下任务集排序更新事件监听 **/
    private CopyOnWriteArrayList<ManifestEvent.IFolderManifestOrderUpdateEvent> folderManifestOrderUpdateEvents = new CopyOnWriteArrayList<>();

    /** 是否可以显示会议事件监听 **/
    private CopyOnWriteArrayList<ManifestEvent.ICanShowConfEvent> canShowConfEvents = new CopyOnWriteArrayList<>();

    /**
     * Each on* method below follows the same pattern: wrap the code and result in an
     * EventRunnable, post it with MainThreadUtil.runOnMainThread, and inside run notify the
     * catch-all list first and the event's specific list second.
     */
    @Override
    public void onMainListLoad(final int code, final ReturnData returnData) {
        // The loops use run's own code and o parameters rather than the captured finals, so the
        // values listeners see are whatever EventRunnable hands to run.
        MainThreadUtil.runOnMainThread(new EventRunnable(code, returnData) {
            @Override
            public void run(int code, ReturnData o) {
                // Catch-all listeners always hear an event before specific ones. A listener that
                // throws ends run early, so every listener after it, including the whole specific
                // list, misses that event.
                for (ManifestEvent.IManifestEvent mfEvent : mfEvents){
                    mfEvent.onMainListLoad(code, o);
                }

                // A listener is never in both lists, because registerEvent returns after adding an
                // IManifestEvent, so each listener is called once per event.
                for (ManifestEvent.IMainListLoadEvent event : mainLoadEvents){
                    event.onMainListLoad(code, o);
                }
            }
        });
    }

    @Override
    public void onManifestCreate(final int code, final ReturnData returnData) {
        // Same posting pattern as onMainListLoad, with mfCreateEvents as the specific list.
        MainThreadUtil.runOnMainThread(new EventRunnable(code, returnData) {
            @Override
            public void run(int code, ReturnData o) {
                for (ManifestEvent.IManifestEvent mfEvent : mfEvents){
                    mfEvent.onManifestCreate(code, o);
                }

                for (ManifestEvent.IManifestCreateEvent event : mfCreateEvents){
                    event.onManifestCreate(code, o);
                }
            }
        });
    }

    @Override
    public void onMFMembersLoad(final int code, final ReturnData<List<Member>> returnData) {
        // The generic List<Member> type is dropped here because EventRunnable is used raw, so run
        // receives a plain ReturnData.
        MainThreadUtil.runOnMainThread(new EventRunnable(code, returnData) {
            @Override
            public void run(int code, ReturnData o) {
                for (ManifestEvent.IManifestEvent mfEvent : mfEvents){
                    mfEvent.onMFMembersLoad(code, o);
                }

                for (ManifestEvent.IMFMembersLoadEvent event : mfMemLoadEvents){
                    event.onMFMembersLoad(code, o);
                }
            }
        });
    }

    /**
     * Folder, order and disturb updates all go to mfPersonlEvents, so one IMFPersonalPropertyEvent
     * listener receives all three and must tell them apart by which callback fires.
     */
    @Override
    public void onMfUpdateFolder(final int code, final ReturnData<UpdateReturnValue> returnData) {
        MainThreadUtil.runOnMainThread(new EventRunnable(code, returnData) {
            @Override
            public void run(int code, ReturnData o) {
                for (ManifestEvent.IManifestEvent mfEvent : mfEvents) {
                    mfEvent.onMfUpdateFolder(code, o);
                }

                for (ManifestEvent.IMFPersonalPropertyEvent event : mfPersonlEvents) {
                    event.onMfUpdateFolder(code, o);
                }
            }
        });
    }

    @Override
    public void onMfUpdateOrder(final int code, final ReturnData<UpdateReturnValue> returnData) {
        // Second of the three personal-property events sharing mfPersonlEvents.
        MainThreadUtil.runOnMainThread(new EventRunnable(code, returnData) {
            @Override
            public void run(int code, ReturnData o) {
                for (ManifestEvent.IManifestEvent mfEvent : mfEvents) {
                    mfEvent.onMfUpdateOrder(code, o);
                }

                for (ManifestEvent.IMFPersonalPropertyEvent event : mfPersonlEvents) {
                    event.onMfUpdateOrder(code, o);
                }
            }
        });
    }

    @Override
    public void onMfUpdateDisturb(final int code, final ReturnData<UpdateReturnValue> returnData) {
        // Third of the three personal-property events sharing mfPersonlEvents.
        MainThreadUtil.runOnMainThread(new EventRunnable(code, returnData) {
            @Override
            public void run(int code, ReturnData o) {
                for (ManifestEvent.IManifestEvent mfEvent : mfEvents) {
                    mfEvent.onMfUpdateDisturb(code, o);
                }

                for (ManifestEvent.IMFPersonalPropertyEvent event : mfPersonlEvents) {
                    event.onMfUpdateDisturb(code, o);
                }
            }
        });
    }

    @Override
    public void onManifestDelete(final int code, final ReturnData<String> returnData) {
        // Delivers a ReturnData<String> to delete listeners through mfDeleteEvents.
        MainThreadUtil.runOnMainThread(new EventRunnable(code, returnData) {
            @Override
            public void run(int code, ReturnData o) {
                for (ManifestEvent.IManifestEvent mfEvent : mfEvents){
                    mfEvent.onManifestDelete(code, o);
                }

                for (ManifestEvent.IManifestDeleteEvent event : mfDeleteEvents){
                    event.onManifestDelete(code, o);
                }
            }
        });
    }

    @Override
    public void onMfListLoad(final int code, final ReturnData<List<ILocal>> returnData) {
        // The result carries List<ILocal>, delivered raw to both the catch-all list and
        // mfListLoadEvents.
        MainThreadUtil.runOnMainThread(new EventRunnable(code, returnData) {
            @Override
            public void run(int code, ReturnData o) {
                for (ManifestEvent.IManifestEvent mfEvent : mfEvents){
                    mfEvent.onMfListLoad(code, o);
                }

                for (ManifestEvent.IManifestListLoadEvent event : mfListLoadEvents){
                    event.onMfListLoad(code, o);
                }
            }
        });
    }

    /**
     * Member add, delete and quit share mfMemEvents. Only add carries an UpdateReturnValue of a
     * long array; delete and quit carry an MfMemRelation.
     */
    @Override
    public void onMfMemAdd(final int code, final ReturnData<UpdateReturnValue<long []>> returnData) {
        MainThreadUtil.runOnMainThread(new EventRunnable(code, returnData) {
            @Override
            public void run(int code, ReturnData o) {
                for (ManifestEvent.IManifestEvent mfEvent : mfEvents){
                    mfEvent.onMfMemAdd(code, o);
                }

                for (ManifestEvent.IManifestMemEvent event : mfMemEvents){
                    event.onMfMemAdd(code, o);
                }
            }
        });
    }

    @Override
    public void onMfMemDel(final int code, final ReturnData<MfMemRelation> returnData) {
        // Delete uses the same member list as add and quit, after the catch-all list.
        MainThreadUtil.runOnMainThread(new EventRunnable(code, returnData) {
            @Override
            public void run(int code, ReturnData o) {
                for (ManifestEvent.IManifestEvent mfEvent : mfEvents){
                    mfEvent.onMfMemDel(code, o);
                }

                for (ManifestEvent.IManifestMemEvent event : mfMemEvents){
                    event.onMfMemDel(code, o);
                }
            }
        });
    }

    @Override
    public void onMfMemQuit(final int code, final ReturnData<MfMemRelation> returnData) {
        // Quit uses the same member list as add and delete, after the catch-all list.
        MainThreadUtil.runOnMainThread(new EventRunnable(code, returnData) {
            @Override
            public void run(int code, ReturnData o) {
                for (ManifestEvent.IManifestEvent mfEvent : mfEvents){
                    mfEvent.onMfMemQuit(code, o);
                }

                for (ManifestEvent.IManifestMemEvent event : mfMemEvents){
                    event.onMfMemQuit(code, o);
                }
            }
        });
    }

    /**
     * Property updates share mfUpdateEvents with onMfUpdate, so an IManifestUpdateEvent listener
     * gets both the partial UpdateReturnValue and the full Manifest form.
     */
    @Override
    public void onMfPropUpdate(final int code, final ReturnData<UpdateReturnValue> returnData) {
        MainThreadUtil.runOnMainThread(new EventRunnable(code, returnData) {
            @Override
            public void run(int code, ReturnData o) {
                for (ManifestEvent.IManifestEvent mfEvent : mfEvents){
                    mfEvent.onMfPropUpdate(code, o);
                }

                for (ManifestEvent.IManifestUpdateEvent event : mfUpdateEvents){
                    event.onMfPropUpdate(code, o);
                }
            }
        });
    }

    @Override
    public void onFolderManifestOrderUpdate(final int errorCode, final ReturnData<List<Manifest>> returnData) {
        // The outer parameter is named errorCode but is passed as the same code value that every
        // other event uses.
        MainThreadUtil.runOnMainThread(new EventRunnable(errorCode, returnData) {
            @Override
            public void run(int code, ReturnData o) {
                for (ManifestEvent.IManifestEvent mfEvent : mfEvents){
                    mfEvent.onFolderManifestOrderUpdate(code, o);
                }

                for (ManifestEvent.IFolderManifestOrderUpdateEvent event : folderManifestOrderUpdateEvents){
                    event.onFolderManifestOrderUpdate(code, o);
                }
            }
        });
    }

    @Override
    public void onManifestLoad(final int code, final ReturnData<Manifest> returnData) {
        // Single-manifest load, sent to the catch-all list and then mfLoadEvents.
        MainThreadUtil.runOnMainThread(new EventRunnable(code, returnData) {
            @Override
            public void run(int code, ReturnData o) {
                for (ManifestEvent.IManifestEvent mfEvent : mfEvents){
                    mfEvent.onManifestLoad(code, o);
                }

                for (ManifestEvent.IManifestLoadEvent event : mfLoadEvents){
                    event.onManifestLoad(code, o);
                }
            }
        });
    }

    @Override
    public void onMfUpdate(final int code, final ReturnData<Manifest> returnData) {
        // Full-manifest update, sent to the same mfUpdateEvents list as onMfPropUpdate.
        MainThreadUtil.runOnMainThread(new EventRunnable(code, returnData) {
            @Override
            public void run(int code, ReturnData o) {
                for (ManifestEvent.IManifestEvent mfEvent : mfEvents){
                    mfEvent.onMfUpdate(code, o);
                }

                for (ManifestEvent.IManifestUpdateEvent event : mfUpdateEvents){
                    event.onMfUpdate(code, o);
                }
            }
        });
    }

    @Override
    public void onManifestListManagerLoad(final int code, final ReturnData<List<Member>> returnData) {
        MainThreadUtil.runOnMainThread(new EventRunnable(code, returnData) {
            @Override
            public void run(int code, ReturnData o) {
                // The loop types catch-all entries as IManifestListManagerLoadEvent, which
                // compiles only because IManifestEvent is a subtype of that interface.
                for (ManifestEvent.IManifestListManagerLoadEvent mfEvent : mfEvents){
                    mfEvent.onManifestListManagerLoad(code, o);
                }

                for (ManifestEvent.IManifestListManagerLoadEvent event : mfListManagerLoadEvent){
                    event.onManifestListManagerLoad(code, o);
                }
            }
        });
    }

    @Override
    public void onCanShowConf(final int code, final ReturnData<Boolean> returnData) {
        // The only dispatch that uses EventRunnable with a type argument, so run receives
        // ReturnData<Boolean> and not a raw ReturnData.
        MainThreadUtil.runOnMainThread(new EventRunnable<Boolean>(code, returnData) {
            @Override
            public void run(int code, ReturnData<Boolean> o) {
                // As with the manager event, catch-all entries are typed as ICanShowConfEvent,
                // which IManifestEvent must extend for this loop to compile.
                for (ManifestEvent.ICanShowConfEvent mfEvent : mfEvents){
                    mfEvent.onCanShowConf(code, o);
                }

                for (ManifestEvent.ICanShowConfEvent event : canShowConfEvents){
                    event.onCanShowConf(code, o);
                }
            }
        });
    }

    /**
     * 注册事件监听：实现了IManifestEvent的监听者只加入全部事件列表，其余按实现的各个接口分别加入
     * @param event 监听者
     */
    public void registerEvent(Object event){
        // A null argument or an object that implements none of these interfaces fails every
        // instanceof check and is silently ignored.
        if (event instanceof ManifestEvent.IManifestEvent){
            // contains compares with equals, so registering the same listener twice leaves one
            // entry and it is still notified once per event.
            if (!mfEvents.contains(event)){
                mfEvents.add((ManifestEvent.IManifestEvent) event);
            }

            // Returning here keeps full implementers out of the narrow lists. Each dispatch
            // already calls the catch-all list, so adding them to a narrow list as well would call
            // them twice for the same event.
            return;
        }

        // These checks are independent ifs, not else-ifs. For example, an object implementing both
        // IManifestCreateEvent and IManifestDeleteEvent is added to mfCreateEvents and
        // mfDeleteEvents and then hears both events.
        if (event instanceof ManifestEvent.IMainListLoadEvent && !mainLoadEvents.contains(event)){
            mainLoadEvents.add((ManifestEvent.IMainListLoadEvent) event);
        }

        if (event instanceof ManifestEvent.IManifestCreateEvent && !mfCreateEvents.contains(event)){
            mfCreateEvents.add((ManifestEvent.IManifestCreateEvent) event);
        }

        if (event instanceof ManifestEvent.IManifestUpdateEvent && !mfUpdateEvents.contains(event)){
            mfUpdateEvents.add((ManifestEvent.IManifestUpdateEvent) event);
        }

        if (event instanceof ManifestEvent.IManifestDeleteEvent && !mfDeleteEvents.contains(event)){
            mfDeleteEvents.add((ManifestEvent.IManifestDeleteEvent) event);
        }

        if (event instanceof ManifestEvent.IMFMembersLoadEvent && !mfMemLoadEvents.contains(event)){
            mfMemLoadEvents.add((ManifestEvent.IMFMembersLoadEvent) event);
        }

        // One personal-property registration covers all three update callbacks that share
        // mfPersonlEvents.
        if (event instanceof  ManifestEvent.IMFPersonalPropertyEvent && !mfPersonlEvents.contains(event)){
            mfPersonlEvents.add((ManifestEvent.IMFPersonalPropertyEvent) event);
        }

        if (event instanceof ManifestEvent.IFolderManifestOrderUpdateEvent && !folderManifestOrderUpdateEvents.contains(event)){
            folderManifestOrderUpdateEvents.add((ManifestEvent.IFolderManifestOrderUpdateEvent) event);
        }

        // One member-event registration covers add, delete and quit.
        if (event instanceof ManifestEvent.IManifestMemEvent && !mfMemEvents.contains(event)){
            mfMemEvents.add((ManifestEvent.IManifestMemEvent) event);
        }

        if (event instanceof ManifestEvent.IManifestListLoadEvent && !mfListLoadEvents.contains(event)){
            mfListLoadEvents.add((ManifestEvent.IManifestListLoadEvent) event);
        }

        if (event instanceof ManifestEvent.IManifestLoadEvent && !mfLoadEvents.contains(event)){
            mfLoadEvents.add((ManifestEvent.IManifestLoadEvent) event);
        }

        if (event instanceof ManifestEvent.IManifestListManagerLoadEvent && !mfListManagerLoadEvent.contains(event)){
            mfListManagerLoadEvent.add((ManifestEvent.IManifestListManagerLoadEvent) event);
        }

        // Last narrow list; an object that matched none of the checks above ends up in no list.
        if (event instanceof ManifestEvent.ICanShowConfEvent && !canShowConfEvents.contains(event)){
            canShowConfEvents.add((ManifestEvent.ICanShowConfEvent) event);
        }
    }

    /**
     * 解除事件监听
     * @param event 监听者
     */
    public void unregisterEvent(Object event){

        // Removal mirrors registration: a full IManifestEvent implementer was stored only in
        // mfEvents, so only that list is touched.
        if (event instanceof ManifestEvent.IManifestEvent){
            // remove matches with equals and drops the first match only. That is enough because
            // registerEvent never stores duplicates. An object that was never registered is a
            // no-op.
            mfEvents.remove(event);
            // Returning early matches registerEvent, which put full implementers in no other list.
            return;
        }

        // As in registration, every matching interface is checked, so an object registered under
        // several narrow interfaces is removed from all of them in one call.
        if (event instanceof ManifestEvent.IMainListLoadEvent){
            mainLoadEvents.remove(event);
        }

        if (event instanceof ManifestEvent.IManifestCreateEvent){
            mfCreateEvents.remove(event);
        }

        if (event instanceof ManifestEvent.IManifestUpdateEvent){
            mfUpdateEvents.remove(event);
        }

        if (event instanceof ManifestEvent.IManifestDeleteEvent){
            mfDeleteEvents.remove(event);
        }

        if (event instanceof ManifestEvent.IMFMembersLoadEvent){
            mfMemLoadEvents.remove(event);
        }

        if (event instanceof ManifestEvent.IManifestListLoadEvent){
            mfListLoadEvents.remove(event);
        }

        if (event instanceof ManifestEvent.IManifestMemEvent){
            mfMemEvents.remove(event);
        }

        // Removing from mfPersonlEvents stops all three personal-property callbacks at once.
        if (event instanceof  ManifestEvent.IMFPersonalPropertyEvent){
            mfPersonlEvents.remove(event);
        }

        if (event instanceof  ManifestEvent.IFolderManifestOrderUpdateEvent){
            folderManifestOrderUpdateEvents.remove(event);
        }

        if (event instanceof ManifestEvent.IManifestLoadEvent){
            mfLoadEvents.remove(event);
        }

        if (event instanceof ManifestEvent.IManifestListManagerLoadEvent){
            mfListManagerLoadEvent.remove(event);
        }

        // A dispatch already in progress iterates its own snapshot, so a listener removed while it
        // runs may still receive that one event.
        if (event instanceof ManifestEvent.ICanShowConfEvent){
            canShowConfEvents.remove(event);
        }
    }
}
