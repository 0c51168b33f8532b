/*
 * Shares content received from outside the app to chosen contacts or discussions. Selection allows
 * groups and is capped at nine. An empty or over-limit selection is dropped. Otherwise
 * SendSystemLinkShareMsgTask sends the content on the common thread pool and closes the hosting
 * activity when it finishes.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class SelectFromSystemLinkShare extends SelectFromWhere {
    private final String TAG = "SelectFromSystemLinkShare";
    /**
     * Passed unchanged to the send task; the constructor accepts null.
     */
    protected Serializable content;

    public SelectFromSystemLinkShare(Serializable content) {
        super(6, new SelectScope(false, true, true, true, false, true));
        this.content = content;
    }

    @Override
    public String getOverMaximumMemberMsg() {
        return MyApplication.getInstance().getResources().getString(R.string.msg_forward_max_count);
    }

    @Override
    public <T> void doneSelect(final Context context, ArrayList<T> selectedList) {
        // An empty selection is only logged, and an over-limit one returns after the inherited
        // check, so neither starts a send.
        if (VerifyUtil.isNullOrEmpty(selectedList)) {
            LogUtil.w(TAG, "doneSelect->Invalid param of selectedList null or empty");
            return;
        }

        if (isOverMaximumMemberCount(context, selectedList)) {
            return;
        }

        if (VerifyUtil.isNullOrEmpty(selectedList)) {
            LogUtil.w(TAG, "onForward->Invalid param of selectedList null or empty");
            return;
        }

        // The finish listener closes the activity whatever the ReturnMessage holds; the result is
        // not inspected here.
        new SendSystemLinkShareMsgTask(context, selectedList, content, new OnTaskFinishListener<ReturnMessage>() {
            @Override
            public void onFinish(ReturnMessage result) {
                if (context instanceof Activity) {
                    ((Activity)context).finish();
                }
            }
        })
        .executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    @Override
    public int getSelectableMaximumMemberCount() {
        // This share flow caps the selection at nine destinations.
        return 9;
    }

    @Override
    public boolean isGroupToContacter() {
        return false;
    }

    @Override
    public boolean isShowGroup() {
        return true;
    }

    @Override
    public boolean isSetResult() {
        return true;
    }
}
