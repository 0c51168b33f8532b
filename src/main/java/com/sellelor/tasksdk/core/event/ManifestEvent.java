/*
 * Collects the manifest module's listener interfaces. They cover loading a manifest, its members,
 * the manifest and main lists and list managers, as well as create, update, delete, member
 * changes, personal properties, folder ordering and the onCanShowConf check. Each callback takes
 * an int requestId and a ReturnData typed to its result. IManifestEvent extends all twelve
 * interfaces.
 */
package com.sellelor.tasksdk.core.event;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.ILocal;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.MfMemRelation;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;

import java.util.List;

/**
 * 清单模块事件侦听
 */
public class ManifestEvent {
    public interface IManifestLoadEvent {
        public void onManifestLoad(int requestId, ReturnData<Manifest> result);
    }

    public interface IManifestCreateEvent {
        public void onManifestCreate(int requestId, ReturnData<Manifest> result);
    }

    public interface IManifestUpdateEvent {
        /**
         * onMfUpdate returns the whole Manifest, while onMfPropUpdate returns only an
         * UpdateReturnValue.
         */
        public void onMfUpdate(int requestId, ReturnData<Manifest> result);

        public void onMfPropUpdate(int requestId, ReturnData<UpdateReturnValue> result);
    }

    public interface IMFMembersLoadEvent {
        public void onMFMembersLoad(int requestId, ReturnData<List<Member>> result);
    }

    public interface IManifestMemEvent {
        public void onMfMemQuit(int requestId, ReturnData<MfMemRelation> result);

        /**
         * Member add is typed UpdateReturnValue<long[]>, whereas quit and delete return an
         * MfMemRelation.
         */
        public void onMfMemAdd(int requestId, ReturnData<UpdateReturnValue<long[]>> result);

        public void onMfMemDel(int requestId, ReturnData<MfMemRelation> result);
    }

    public interface IManifestDeleteEvent {
        public void onManifestDelete(int requestId, ReturnData<String> result);
    }

    public interface IManifestListLoadEvent {
        /**
         * List and main-list loads both deliver List<ILocal>, so items arrive behind the ILocal
         * interface rather than as Manifest objects.
         */
        public void onMfListLoad(int requestId, ReturnData<List<ILocal>> result);
    }

    public interface IMainListLoadEvent {
        public void onMainListLoad(int requestId, ReturnData<List<ILocal>> result);
    }
    public interface IManifestListManagerLoadEvent {
        public void onManifestListManagerLoad(int requestId, ReturnData<List<Member>> result);
    }

    /**
     * All three personal-property callbacks share the UpdateReturnValue payload, so only the
     * method called tells them apart.
     */
    public interface IMFPersonalPropertyEvent {
        /**
         * 更新清单置于顶层
         */
        public void onMfUpdateOrder(int requestId, ReturnData<UpdateReturnValue> result);

        /**
         * 更新清单置于分组
         */
        public void onMfUpdateFolder(int requestId, ReturnData<UpdateReturnValue> result);

        /**
         * 更新清单勿扰
         */
        public void onMfUpdateDisturb(int requestId, ReturnData<UpdateReturnValue> result);
    }

    public interface IFolderManifestOrderUpdateEvent {
        /**
         * Folder reordering returns a List of Manifest rather than an UpdateReturnValue.
         */
        public void onFolderManifestOrderUpdate(int requestId, ReturnData<List<Manifest>> result);
    }

    public interface ICanShowConfEvent {
        /**
         * onCanShowConf reports only a Boolean payload.
         */
        public void onCanShowConf(int requestId, ReturnData<Boolean> result);
    }

    // TODO: 维护接口继承列表，独立模块也按上面列出的接口继承
    public interface IManifestEvent extends IManifestLoadEvent, IManifestCreateEvent, IManifestUpdateEvent, IMFMembersLoadEvent,
            IManifestMemEvent, IManifestDeleteEvent, IMFPersonalPropertyEvent, IManifestListLoadEvent, IMainListLoadEvent
    ,IManifestListManagerLoadEvent
    ,IFolderManifestOrderUpdateEvent
    ,ICanShowConfEvent{
    }

}
