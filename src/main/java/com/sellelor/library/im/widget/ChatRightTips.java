package com.sellelor.library.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.base.widget.CircleImageView;
import com.sellelor.library.im.R;
import com.sellelor.library.im.data.AtData;
import com.sellelor.library.im.listener.OnUserShowListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 消息页面的右侧气泡
 * */
public class ChatRightTips extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = ChatRightTips.class.getSimpleName();

    private Context context;
    private View chatTipsLy;
    private ImageView avatarIV;
    private TextView tipsTV;
    private List<AtData> atList = new ArrayList<>();
    private ClickTipsListener clickTipsListener;
    private OnUserShowListener userShowListener;

    public ChatRightTips(Context context) {
        super(context);
        this.context = context;
        this.init();
    }

    public ChatRightTips(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.init();
    }

    public ChatRightTips(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.init();
    }

    private void init() {
        LayoutInflater.from(this.context).inflate(R.layout.im_chat_right_tips, this, true);
        avatarIV = (CircleImageView) findViewById(R.id.chat_tips_iv);
        tipsTV = (TextView) findViewById(R.id.chat_tips_tv);
        chatTipsLy = findViewById(R.id.chat_tips_ly);
        chatTipsLy.setOnClickListener(this);
    }

    /**
     * Description: 添加未读@消息
     * <p/>
     * Params: messages 未读@消息列表
     * Return: void
     */
    public void addAtList(List<AtData> messages) {
        if (atList == null) {
            atList = new ArrayList<>();
        }

        atList.addAll(messages);
        updateShow(); // 需要更新未读@小气泡的显示
    }

    /**
     * Description: 设置未读@消息
     * <p/>
     * Params: messages 未读@消息列表
     * Return: void
     */
    public void setAtList(List<AtData> messages) {
        if (atList == null) {
            atList = new ArrayList<>();
        }

        // Keeps the caller's list itself, so later removals change that list too. The null check
        // above has no effect on the result.
        atList = messages;
        updateShow(); // 需要更新未读@小气泡的显示
    }

    private void updateShow() {
        if (TxtUtil.isEmpty(atList)) { // 如果未读@ 消息为空,更新未读@小气泡
            setVisibility(GONE);
            return;
        }

        // Only the head entry is shown. A null head is removed, and the bubble keeps its current
        // content until the next update.
        AtData upAt = atList.get(0);
        if (upAt == null) { // 移除null的
            atList.remove(0);
            return;
        }

        setTips(upAt.fromId, context.getString(R.string.msg_chat_somebody_AT, upAt.fromName));
        setVisibility(VISIBLE);
    }

    private void setTips(long userId, String text) {
        if (userShowListener != null) {
            userShowListener.onUserInfoShow(avatarIV, null, userId);
        } else {
            LogUtil.w(TAG, "unexpected user show listener null");
        }

        tipsTV.setText(text);
    }


    @Override
    public void onClick(View v) {
        if (atList.isEmpty()) {
            LogUtil.w(TAG, "invalid atList empty");
            return;
        }

        // Reports the head entry, then removes it so the next entry is shown, or the bubble hides
        // when none is left.
        AtData upAt = atList.get(0);
        if (clickTipsListener != null) {
            clickTipsListener.clickTips(upAt);
        }
        this.removeAtMessage(upAt);
    }

    public void removeAtMessage(AtData message) {
        // remove(Object) drops only the first entry equal to message.
        atList.remove(message);
        updateShow(); // 需要更新未读@小气泡的显示
    }

    public void setClickTipsListener(ClickTipsListener listener) {
        this.clickTipsListener = listener;
    }

    public interface ClickTipsListener {
        void clickTips(AtData data);
    }

    public OnUserShowListener getUserShowListener() {
        return userShowListener;
    }

    public void setUserShowListener(OnUserShowListener userShowListener) {
        this.userShowListener = userShowListener;
        // Re-run so the avatar loads now that a listener exists. Without a listener, setTips sets
        // the text but loads no avatar.
        updateShow();
    }
}
