/*
 * Task-list variant of the board adapter that keeps messages in the order given: insert appends to
 * the end and setDataSet copies without sorting. Both still grow link and notify, and row
 * rendering is inherited.
 */
package com.sellelor.uc.adapter;

import android.content.Context;

import com.sellelor.uc.activity.appcenter.ImageClickListener;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.msgmgr.Message;

import java.util.Collection;
import java.util.List;

public class BBSMyTaskListAdapter extends BBSMsgListAdapter {
    private static final String TAG = "BBSMyTaskListAdapter";

    public BBSMyTaskListAdapter(Context context, ImageClickListener listener) {
        super(context, listener);
    }

    /**
     * Unlike the parent's insert(list, position), this appends at the end and leaves the caller's
     * list unsorted; null or empty input only logs a warning.
     */
    public void insert(List<? extends Message> msgList) {
        if (msgList == null || msgList.isEmpty()) {
            LogUtil.w(TAG, "insertAll->invalid params of msgList null or empty");
            return;
        }
        dataList.addAll(msgList);
        ensureLinkCapacity();
        notifyDataSetChanged();
    }

    /**
     * Same as the parent except that no sort follows the copy.
     */
    @Override
    public void setDataSet(Collection<? extends Message> collection) {
        dataList.clear();
        if (collection != null) {
            dataList.addAll(collection);
        } else {
            LogUtil.w(TAG, "setDataSet->invalid param of collection null or empty");
        }

        ensureLinkCapacity();
        notifyDataSetChanged();
    }
}
