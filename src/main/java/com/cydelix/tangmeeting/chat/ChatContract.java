package com.cydelix.tangmeeting.chat;

import android.widget.ImageView;

import com.cydelix.core.base.IPresenter;
import com.cydelix.db.bean.BeanChatMessage;

import java.util.List;

/**
 * The chat page of the meeting: with everyone, or with one attendee.
 */
public interface ChatContract {
    interface View {
        void setPresenter(Presenter presenter);

        void setTitle(String title);

        void clearSendEditBox();

        void initChatListView(List<BeanChatMessage> messageList);

        void loadMoreChat(List<BeanChatMessage> messageList);

        void appendChatListView(List<BeanChatMessage> messageList);

        void appendChatListView(BeanChatMessage bean);

        void showMessage(String message);

        void showQsDialog();

        void cancelQsDialog();

        void closeChatPageByUserLeave();
    }

    interface Presenter extends IPresenter {
        void sendChatMessage(String text);

        void setReadFlag();

        void setAvatar(ImageView imageView, long userId, String defaultLetter);

        void initPage(int start, int count);

        void loadMore(int skip, int count);

        boolean setUserId(long userId);

        long getUserId();
    }
}
