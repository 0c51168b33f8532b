/*
 * Declares a network-change listener with a no-argument callback, wrapped by ISystemEvent.
 */
package com.sellelor.tasksdk.core.event;

/**
 * 系统事件监听接口
 */
public class SystemEvent {
    /**
     * 网络状态监听接口
     */
    public interface INetworkEvent {
        public void onNetworkChange();
    }

    // TODO: 维护接口继承列表，独立模块也按上面列出的接口继承
    public interface ISystemEvent extends INetworkEvent {

    }
}
