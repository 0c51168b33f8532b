/*
 * Shows chat history positioned at an @-mention message, with a tips view listing the remaining
 * mentions. initData reads the mention list, the session and an optional chosen mention from the
 * intent. Each loadMessage loads history around that message's sequence number, drops it from the
 * pending list and runs DelAtMessageTask for it. A tap on the list without vertical movement
 * closes the screen.
 */
package com.sellelor.uc.activity.chat;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.msgmgr.AtMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 聊天@消息界面
 */
public class ChatAtMessageActivity extends ChatHistoryActivity {
    private RelativeLayout commomTopBar;

    private ChatRightTips chatAtMessageTips;

    private float touchDownY;

    private float touchMoveY;

    private List<AtMessage> atMessageList;
    private ChatSession chatSession;

    @Override
    protected void initViews() {
        super.initViews();
        // Replaces the inherited top bar with the mention tips view.
        chatAtMessageTips = (ChatRightTips) findViewById(R.id.chat_at_message_tips);
        chatAtMessageTips.setVisibility(View.VISIBLE);
        commomTopBar = (RelativeLayout) findViewById(R.id.common_top_bar);
        commomTopBar.setVisibility(View.GONE);
        chatAtMessageTips.setClickTipsListener(new ChatRightTips.ClickTipsListener() {
            @Override
            public void clickTips(AtMessage atMessage) {

                loadMessage(atMessage);
            }

            @Override
            public void deleteAll() {
                // Removes all pending mentions through ChatRoomActivity, then hides the tips and
                // empties the local list.
                ChatRoomActivity.removeAllAtMessages(chatSession.chatSessionID, atMessageList);
                chatAtMessageTips.setVisibility(View.GONE);
                atMessageList.clear();
            }
        });

        // 点击列表（未滑动）时关闭页面
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownY = event.getY();
                    break;

                case MotionEvent.ACTION_UP:
                    touchMoveY = event.getY();
                    // An up within 20 px of the down counts as a tap and closes the page,
                    // consuming the event. For example, a down at 300 and an up at 315 closes it.
                    // A larger move is a scroll and passes through.
                    if (Math.abs(touchMoveY - touchDownY) < 20) {
                        onBackPressed();
                        return true;
                    }
                    break;
                default:
                    break;
                }
                return false;
            }
        });

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        atMessageList = (List) intent.getSerializableExtra("extra_at_message_list");
        // A missing extra becomes an empty list, so later remove and clear calls have a list to
        // work on.
        if (atMessageList == null) {
            atMessageList = new ArrayList<AtMessage>();
        }
        chatSession = (ChatSession) intent.getSerializableExtra("extra_chat_session");
        AtMessage atMessage = (AtMessage) intent.getSerializableExtra("extra_at_message");
        // 未指定at消息时，取列表中的第一条展示
        if (atMessage == null && VerifyUtil.isNullOrEmpty(atMessageList)) {
            chatAtMessageTips.setVisibility(View.GONE);
            return;
        } else {
            if (atMessage == null) {
                atMessage = atMessageList.remove(0);
            }
        }

        chatAtMessageTips.setAtMessageList(atMessageList);
        loadMessage(atMessage);
    }

    private void loadMessage(AtMessage atMessage) {
        // Sets inherited fields that loadMessages relies on. msgType 1 means typeID carries the
        // mention's msgSeq. The history itself is loaded for the session's toJID user, not
        // atMessage.toId.
        toUserId = atMessage.toId;
        long typeID = atMessage.msgSeq;
        msgType = 1;

        List<Long> msgIDList = new ArrayList<Long>();
        msgIDList.add(atMessage.msgSeq);

        loadMessages(0, chatSession.toJID.userID, msgType, typeID, 0);
        // The mention is dropped from the pending list after loading; the tips hide once the list
        // is empty.
        atMessageList.remove(atMessage);
        if (VerifyUtil.isNullOrEmpty(atMessageList))
            chatAtMessageTips.setVisibility(View.GONE);
        else
            chatAtMessageTips.setAtMessageList(atMessageList);

        // The local list is already updated whatever the task's outcome. A failure is only logged.
        DelAtMessageTask delTask = new DelAtMessageTask(atMessage.toId, chatSession.chatSessionID, msgType,
                new OnTaskFinishListener<ReturnMessage>() {

                    @Override
                    public void onFinish(ReturnMessage result) {
                        if (result == null || !result.isSuccessFul()) {
                            LogUtil.w("ChatHistoryActivity", "delete at message fail");
                            return;
                        }
                    }
                });
        delTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, msgIDList);
    }

    // 仅允许左侧滑动关闭界面
    @Override
    public boolean isLeftOnlySildingFinishLayout() {
        return true;
    }

}
