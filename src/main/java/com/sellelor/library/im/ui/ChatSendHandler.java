/*
 * Sends the progress of a message send job to that message's on-screen row. Each callback looks up
 * the BaseHolder in the IChatDataCache by local id. It then calls handleSendStart or
 * handleSendProgress, or handleSendEnd with 0 for success and 1 for failure. A missing holder is
 * only logged. Once clear() nulls the cache, handleMessage drops every message.
 */
package com.sellelor.library.im.ui;

import android.os.Message;

import com.sellelor.base.local.JobHandler;
import com.sellelor.base.log.LogUtil;
import com.sellelor.library.im.holder.BaseHolder;

public class ChatSendHandler extends JobHandler {
    private static final String TAG = "ChatSendHandler";

    private IChatDataCache cache;

    public ChatSendHandler(IChatDataCache cache) {
        this.cache = cache;
    }

    @Override
    protected void onStart(Object localId) {
        LogUtil.d(TAG, "jobHandler->start");
        BaseHolder holder = cache.getViewHolder(localId);
        if (null != holder) {
            holder.handleSendStart();
        } else {
            LogUtil.w(TAG, "can't get ViewHolder by localId: %s", localId);
        }
        // The holder is updated before the base onStart runs; onSuccess uses the same order.
        super.onStart(localId);
    }

    @Override
    protected void onSuccess(Object localId) {
        LogUtil.d(TAG, "jobHandler->succeed, object = %s", localId);
        BaseHolder viewHolder = cache.getViewHolder(localId);
        if (null != viewHolder) {
            viewHolder.handleSendEnd(0);
        } else {
            LogUtil.w(TAG, "can't get ViewHolder of localId: %s", localId);
        }
        super.onSuccess(localId);
    }

    @Override
    protected void onFailure(Object localId) {
        LogUtil.d(TAG, "jobHandler->failed, object: %s", localId);
        BaseHolder viewHolder = cache.getViewHolder(localId);
        if (null != viewHolder) {
            viewHolder.handleSendEnd(1);
        } else {
            LogUtil.w(TAG, "can't get ViewHolder of localKey: %s", localId);
        }
    }

    @Override
    protected void onProgress(Object localId, int progress) {
        LogUtil.d(TAG, "progress->object = %s, progress = %d", localId, progress);
        BaseHolder holder = cache.getViewHolder(localId);
        if (null != holder) {
            holder.handleSendProgress(progress);
        } else {
            LogUtil.w(TAG, "can't get ViewHolder by localId: %s", localId);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Checked before dispatch so callbacks never reach a null cache after clear().
        if (null != cache) {
            super.handleMessage(msg);
        } else {
            LogUtil.w(TAG, "handleMessage->activity has been destroyed, adapter is null");
        }
    }

    public IChatDataCache getCache() {
        return cache;
    }

    /**
     * Call when the owning screen goes away; later job messages are then ignored.
     */
    public void clear() {
        LogUtil.d(TAG, "clear");
        cache = null;
    }
}
