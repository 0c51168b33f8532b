/*
 * Starts a new chat from the picker by copying a non-empty selection and passing it to
 * ChatSessionHelper.startNewChat with the tag JSON parameter held in SelectedDataStore; a null or
 * empty selection is only logged.
 */
package com.sellelor.uc.activity.select;

import android.content.Context;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;

import java.util.ArrayList;

public class SelectFromStartChat extends SelectFromWhere {
    private static final String TAG = "SelectFromStartChat";

    private static final long serialVersionUID = 8414487787841813680L;

    public SelectFromStartChat() {
        super(1, new SelectScope(false, true, true, true, false, true));
    }

    @Override
    public <T> void doneSelect(Context context, ArrayList<T> selectList) {

        if (selectList != null && selectList.size() > 0) {
            ArrayList contacters = new ArrayList();
            contacters.addAll(selectList);
            // The tag parameter is read from the shared SelectedDataStore at the moment of the
            // call, so it reflects whatever was stored before selection finished.
            ChatSessionHelper.startNewChat(context, contacters, null, 2, false,
                    SelectedDataStore.getIntance().getTagJsonParam());
        } else {
            LogUtil.w(TAG, "selected contact is null or size is 0");
        }

    }

    @Override
    public boolean isShowGroup() {
        return false;
    }

}
