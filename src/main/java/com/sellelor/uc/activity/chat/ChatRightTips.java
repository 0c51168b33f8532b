/*
 * Banner that shows one pending @ mention at a time: the first AtMessage in the list, with the
 * sender's avatar and a text naming the sender. Tapping the text passes that message to the
 * ClickTipsListener and then removes it, so the next one appears. Tapping the delete icon tells
 * the listener to drop all and then clears the list. Each change calls updateShow, which hides the
 * banner when nothing is left and skips null entries.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.base.widget.CircleImageView;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.msgmgr.AtMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天输入框右侧的AT你和提示
 */
public class ChatRightTips extends RelativeLayout implements View.OnClickListener{

    private final String TAG = "ChatRightTips";
    /**
     * 显示@提示的内容
     */
    private TextView tipsTextView;
    /**
     * 显示@提示头像的ImageView
     */
    private ImageView avatarImageView;
    /**
     * 删除提示
     */
    private ImageView deleteIV;
    /**
     * Holds the list passed to setAtMessageList itself, so removals here also change the caller's
     * list.
     */
    private List<AtMessage> atMessageList = new ArrayList<>();
    private Context context;

    public ChatRightTips(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ChatRightTips(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ChatRightTips(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private View chatTipsLy;

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.chat_right_tips, this, true);
        avatarImageView = (CircleImageView) findViewById(R.id.chat_tips_iv);
        tipsTextView = (TextView) findViewById(R.id.chat_tips_tv);
        chatTipsLy = findViewById(R.id.chat_tips_ly);
        tipsTextView.setOnClickListener(this);
        deleteIV = (ImageView) findViewById(R.id.chat_tips_delete);
        deleteIV.setOnClickListener(this);
    }

    public void setAtMessageList(List<AtMessage> atMessageList) {
        this.atMessageList = atMessageList;
        updateShow();
    }

    /**
     * Callbacks that fire before the banner removes messages: clickTips receives the tapped
     * message, and deleteAll follows a tap on the delete icon.
     */
    public interface ClickTipsListener {
        void clickTips(AtMessage atMessage);

        void deleteAll();
    }

    private void updateShow() {
        if (VerifyUtil.isNullOrEmpty(atMessageList)) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            // Only the head of the list is shown; its fromUserinfo must be set, because realName
            // is read from it.
            AtMessage atMessage = atMessageList.get(0);
            if (atMessage != null) {
                Contacter atUserInfo = atMessage.fromUserinfo;
                setTips(atMessage.fromId, context.getString(R.string.msg_chat_somebody_AT, atUserInfo.realName));
            } else {
                // remove and try
                atMessageList.remove(0);
                LogUtil.w(TAG, "at msg is null");
                updateShow();
            }
        }
    }

    private ClickTipsListener clickTipsListener;

    private void setTips(int userId, String tips) {
        AvatarUtil.setContacterAvatar(avatarImageView, userId);
        tipsTextView.setText(tips);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chat_tips_tv) {
            // A tap on an empty list only logs.
            if (!atMessageList.isEmpty()) {
                AtMessage atMessage = atMessageList.get(0);
                if (clickTipsListener != null) {
                    clickTipsListener.clickTips(atMessage);
                }
                // Removal follows the callback, so the listener sees the message while it is still
                // listed; List.remove drops the first equal entry.
                removeAtMessage(atMessage);
            } else {
                LogUtil.w(TAG, "data size is 0");
            }
        } else if (id == R.id.chat_tips_delete) {
            if (clickTipsListener != null) {
                clickTipsListener.deleteAll();
            }
            removeAll();
        }
    }

    public void removeAtMessage(AtMessage atMessage) {
        atMessageList.remove(atMessage);
        updateShow();
    }

    public void removeAll() {
        // Clearing empties the caller's list as well, then hides the banner.
        atMessageList.clear();
        updateShow();
    }

    public void setClickTipsListener(ClickTipsListener clickTipsListener) {
        this.clickTipsListener = clickTipsListener;
    }
}
