/*
 * Adds people to a one-to-one chat. The member list is built from the logged-in user first, then
 * the selection, then the chat peer, skipping duplicates. If that leaves exactly two members, the
 * single chat is reopened; otherwise a group chat is created by NewGroupChatTask on the common
 * thread pool.
 */
package com.sellelor.uc.activity.select;

import android.content.Context;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.msgmgr.NewGroupChatTask;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.settings.UserInfo;

import java.util.ArrayList;

public class SelectFromSingleChatAdd extends SelectFromWhere {
    private static final long serialVersionUID = -3023444161885231783L;

    /**
     * The chat peer; this stays null after the no-argument constructor, and doneSelect then builds
     * a placeholder from userId.
     */
    private Contacter singleContacter;

    private int userId;

    public SelectFromSingleChatAdd() {
        super(3, new SelectScope(false, true, true, true, false, true));
    }

    public SelectFromSingleChatAdd(int userId, Contacter singleContacter) {
        super(3, new SelectScope(false, true, true, true, false, true));

        this.singleContacter = singleContacter;
        this.userId = userId;
    }

    @Override
    public <T> void doneSelect(Context context, ArrayList<T> selectList) {
        if (selectList != null && selectList.size() > 0) {

            // add current user
            ArrayList contacters = new ArrayList();
            contacters.addAll(selectList);
            UserInfo curUser = MyApplication.getInstance().getLoginUser();
            // The duplicate check depends on the elements' equals; the current user is inserted at
            // index 0.
            if (!contacters.contains(curUser)) {
                contacters.add(0, curUser);
            }

            // add user contacter
            if (singleContacter == null) {
                // The placeholder carries only the user ID and an empty name, and its other fields
                // keep their defaults.
                singleContacter = new Contacter();
                singleContacter.userID = userId;
                singleContacter.realName = "";
            }

            if (!contacters.contains(singleContacter)) {
                contacters.add(singleContacter);
            }

            // For example, selecting only the peer gives [current user, peer], size 2, so a single
            // chat opens; selecting one other person gives 3, so a group is created.
            if (contacters.size() == 2) {
                ChatSessionHelper.startSingleChat(context, singleContacter.userID, singleContacter.realName, 0, singleContacter.siteID, null);
            } else {
                // Passes the whole member list as the task's single parameter.
                new NewGroupChatTask(context, 0, 2, false).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, contacters);
            }

        }

    }

    @Override
    public boolean isShowGroup() {
        return false;
    }

}
