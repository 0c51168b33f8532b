/*
 * Defines the folder module's listener interfaces for create, update, delete, list query and
 * single-folder query, each receiving a requestId and a typed ReturnData. IFolderEvent extends all
 * five of them.
 */
package com.sellelor.tasksdk.core.event;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;

import java.util.List;

/**
 * 文件夹模块事件侦听
 */
public class FolderEvent {
    public interface IFolderCreateEvent {
        /**
         * Create delivers a ReturnData of Object, so a receiver has to cast the payload itself.
         */
        public void onFolderCreate(int requestId, ReturnData<Object> result);
    }

    public interface IFolderUpdateEvent {
        /**
         * Name and order changes arrive through separate callbacks on the same interface, both
         * carrying an UpdateReturnValue, so an implementer of IFolderUpdateEvent must handle both.
         */
        public void onFolderNameUpdate(int requestId, ReturnData<UpdateReturnValue> result);

        public void onFolderOrderUpdate(int requestId, ReturnData<UpdateReturnValue> result);
    }

    public interface IFolderDeleteEvent {
        public void onFolderDelete(int requestId, ReturnData<String> result);
    }

    public interface IFolderQueryEvent {
        public void onFolderQuery(int requestId, ReturnData<List<Folder>> result);
    }

    public interface ISingleFolderQueryEvent {
        public void onSingleFolderQuery(int requestId, ReturnData<Folder> result);
    }

    // TODO: 维护接口继承列表，独立模块也按上面列出的接口继承
    public interface IFolderEvent extends IFolderQueryEvent, IFolderCreateEvent, IFolderUpdateEvent, IFolderDeleteEvent, ISingleFolderQueryEvent {
    }
}
