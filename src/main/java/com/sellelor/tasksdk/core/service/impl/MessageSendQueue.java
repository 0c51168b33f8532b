/*
 * Tracks notifications by local uid in two stages: a queue of uids waiting to be sent and a pool
 * of NotifyInternal objects that are currently sending. deliverMessage adds a uid only if neither
 * stage holds it, and then asks the sync service to push messages up. pullDeliveredMessage removes
 * queued uids in pages. putSendingQueue and clearSendingQueue fill and empty the pool, and
 * pullSendingQueue finds a pool entry by internal id. Both stages are copy-on-write lists, so a
 * loop over either one sees a stable snapshot while other threads add or remove entries.
 */
package com.sellelor.tasksdk.core.service.impl;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.core.service.IMessageQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 消息发送队列
 */
public class MessageSendQueue implements IMessageQueue {
    private static final String TAG = MessageSendQueue.class.getSimpleName();
    /**
     * Entries are matched by local ID in isInSendingPool and by internalId in pullSendingQueue.
     */
    private CopyOnWriteArrayList<NotifyInternal> sendingPool = new CopyOnWriteArrayList<NotifyInternal>();
    /**
     * addIfAbsent keeps each uid here at most once, in arrival order.
     */
    private CopyOnWriteArrayList<String> deliverQueue = new CopyOnWriteArrayList<String>();

    @Override
    public void deliverMessage(String notifyUid) {
        // A uid that is already being sent is not queued again, and no sync is requested for it.
        if (isInSendingPool(notifyUid)) {
            return;
        }

        // addIfAbsent returns false for a duplicate, so a sync is requested only when the queue
        // actually grew.
        if (!deliverQueue.addIfAbsent(notifyUid)) {
            LogUtil.i(TAG, "deliverMessage->notifyUid already exist: %s", notifyUid);
            return;
        }

        ServiceFactory.instance().getSyncService().syncMsgUp();

        LogUtil.d(TAG, "deliverMessage, notifyUid: %s", notifyUid);
    }

    @Override
    public boolean isMessageSending(String notifyUid) {
        if (isInSendingPool(notifyUid)) {
            return true;
        }

        if (deliverQueue.contains(notifyUid)) {
            return true;
        }

        return false;
    }

    private boolean isInSendingPool(String notifyUid) {
        // An empty or null uid never matches, which also keeps equals from being called on null.
        if (TxtUtil.isEmpty(notifyUid)) {
            return false;
        }

        for (NotifyInternal internal : sendingPool) {
            if (notifyUid.equals(internal.getLocalID())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean cancelDeliver(String notifyUid) {
        LogUtil.i(TAG, "putSendingQueue, notifyUid: %s", notifyUid);
        // Returns true only if the uid was still waiting; a uid already taken into the pool is not
        // affected.
        return deliverQueue.remove(notifyUid);
    }

    @Override
    public void putSendingQueue(List<NotifyInternal> notifyList) {
        if (notifyList.isEmpty()) {
            return;
        }

        sendingPool.addAll(notifyList);

        LogUtil.d(TAG, "putSendingQueue, size: %d", notifyList.size());
    }

    @Override
    public void clearSendingQueue() {
        sendingPool.clear();

        LogUtil.d(TAG, "clearSendingQueue");
    }

    @Override
    public List<String> pullDeliveredMessage(int pageCount) {
        if (deliverQueue.isEmpty()) {
            return new ArrayList<String>(0);
        }

        // Example: a pageCount of 0 becomes 10, and with 3 uids queued it is cut to 3 below, so
        // all three are returned.
        if (pageCount <= 0) {
            pageCount = 10;
        }

        // The copy keeps the size and indices fixed while other threads keep adding uids.
        List<String> snapshot = new ArrayList<String>(deliverQueue);
        if (snapshot.size() < pageCount) {
            pageCount = snapshot.size();
        }

        List<String> deliveredList = new ArrayList<String>(pageCount);
        for (int i = 0; i < pageCount; i++) {
            deliveredList.add(snapshot.get(i));
        }

        // Uids that arrived after the snapshot stay in the queue for the next pull.
        deliverQueue.removeAll(deliveredList);

        LogUtil.d(TAG, "pullDeliveredMessage: pageCount = %d, realSize = %d", pageCount, deliveredList.size());

        return deliveredList;
    }

    @Override
    public NotifyInternal pullSendingQueue(long internalId) {
        for (NotifyInternal internal : sendingPool) {
            // Returns the first matching entry, or null if none matches.
            if (internalId == internal.internalId) {
                return internal;
            }
        }

        return null;
    }
}
