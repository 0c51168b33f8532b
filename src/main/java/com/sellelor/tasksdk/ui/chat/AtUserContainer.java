/*
 * Tracks the members mentioned with @ in a chat input bar. addAtUserList records a member by
 * userId and inserts the caller's prefix, the user name and a space at the cursor. getAtUsers
 * reconciles the map with the mentions still found in the input text, drops members whose names
 * were deleted, and returns the remaining ids. getCurrentAtUserString turns that result into a
 * comma-separated string, and clear empties the map.
 */
package com.sellelor.tasksdk.ui.chat;

import com.sellelor.base.util.NumberUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.library.im.listener.IAtInputContainer;
import com.sellelor.library.im.widget.ChatActionBar;
import com.sellelor.tasksdk.core.entity.Member;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AtUserContainer implements IAtInputContainer<Member> {
    private static final String TAG = "AtUserContainer";
    /**
     * Keyed by userId, so adding the same member twice leaves a single entry.
     */
    private Map<Long, Member> atMemberMap = new HashMap<>();
    private ChatActionBar chatBar;

    public AtUserContainer(ChatActionBar chatBar) {
        this.chatBar = chatBar;
    }

    @Override
    public void addAtUserList(Member atUser, String insertText) {
        if (atUser == null) {
            return;
        }
        // Members without a name are neither recorded nor inserted, but the input panel is still
        // shown below.
        if (!TxtUtil.isEmpty(atUser.userName)) {
            atMemberMap.put(atUser.userId, atUser);
            int index = chatBar.getChatMsgTV().getSelectionStart(); //获取光标所在位置
            // With insertText "@" and userName "Ann", the text "@Ann " is inserted at the cursor
            // position.
            insertText += atUser.userName + " ";
            chatBar.getChatMsgTV().getText().insert(index, insertText);  // 光标所在位置插入文字
        }
        chatBar.avatarLongClick = false;
        chatBar.showInputMethodPanel();
    }

    @Override
    public long[] getAtUsers() {
        if (TxtUtil.isEmpty(atMemberMap)) {
            return null;
        }
        List<String> content = TxtUtil.regexAtUserStringList(chatBar.getChatMsgTV().getText().toString());
        if (TxtUtil.isEmpty(content)) {
            return null;
        }
        List<Long> userList = new ArrayList<>();
        // The iterator's remove is used because entries are dropped while walking the keys;
        // removing through the map here would throw ConcurrentModificationException. As a result,
        // calling getAtUsers also prunes the map.
        Iterator<Long> it = atMemberMap.keySet().iterator();
        while (it.hasNext()) {
            Long atKey = it.next();
            Member atUser = atMemberMap.get(atKey);
            if (content.contains(atUser.userName)) {
                userList.add(atUser.userId);
            } else {
                it.remove();
            }
        }
        return StrUtil.collectionsToLongArray(userList);
    }

    @Override
    public Member getExistAtUser(String userName) {
        Iterator<Member> it=atMemberMap.values().iterator();
        while(it.hasNext()){
            Member atUser=it.next();
            if(!TxtUtil.isEmpty(atUser.userName)&& atUser.userName.equals(userName)){
               return atUser;
            }
        }
        return null;
    }

    @Override
    public String getCurrentAtUserString() {
        if (TxtUtil.isEmpty(atMemberMap)) {
            return null;
        }
        // Because this goes through getAtUsers, it prunes stale members too. Ids 12 and 34 give
        // "12,34,", with a trailing comma.
        long[] userList = getAtUsers();
        if (NumberUtil.isEmpty(userList)) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        for (long userId : userList) {
            buffer.append(userId);
            buffer.append(",");
        }
        return buffer.toString();
    }

    @Override
    public void clear() {
        if(atMemberMap!=null){
            atMemberMap.clear();
        }
    }
}
