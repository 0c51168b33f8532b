/*
 * Session callbacks that a host registers through UCSDK.addSessionsClickListener, which stores
 * them on the application object.
 */
package com.sellelor.uc.sdk;

import com.sellelor.uc.biz.msgmgr.Message;

/**
 * @desc sessionCallback
 */
public interface UCSessionsCallback {

    /**
     * 提供给外界处理点击事件，如需外界处理点击事件则返回true，否则返回false
     * @param sessionType
     * @param displayName
     */
    public boolean handleTapEvent(int sessionType,String displayName);

    public boolean handleApplyMsg(int sessionType,String displayName,String url, Message msg);
}
