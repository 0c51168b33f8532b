/*
 * Loads and sends chat messages for one session on behalf of a ChatContract.View. The session id
 * is "0" for the group chat, or the partner's user id as text once setUserId has set it. Page
 * loads read the database on a new thread and pass the list back through mHandler, where code 1
 * calls initChatListView and code 2 calls loadMoreChat. Sending goes through MainBusiness after
 * the conference state is checked; received chat callbacks are matched to the session and looked
 * up in the database by cid before they are appended. The constructor registers the presenter with
 * the view, so the view can call it right away.
 */
package com.cydelix.tangmeeting.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.cydelix.client.bean.CbChatMessage;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.callbackBean.CbCustomizedData;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.core.base.ConfBasePresenter;
import com.cydelix.db.bean.BeanChatMessage;
import com.cydelix.db.dao.DaoChatMessage;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.util.CommonUtil;
import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;

import java.util.List;

public class ChatPresenter extends ConfBasePresenter implements ChatContract.Presenter {

    public static final String tag = "ChatPresenter";

    private final ChatContract.View mView;
    DaoChatMessage daoChatMessage = null;
    /**
     * -1 means no partner has been chosen; setUserId maps any id of 0 or below to the group
     * session "0".
     */
    private long mUserId = -1;
    private String mSessionID = "0";
    private Context mContext;

    public ChatPresenter(@NonNull ChatContract.View mView, Context mContext) {
        this.mView = CommonUtil.checkNotNull(mView, "mView cannot be null!");
        // Gives the view its presenter before any view lifecycle call that needs it.
        this.mView.setPresenter(this);
        this.daoChatMessage = DaoChatMessage.getInstance();
        this.mContext = mContext;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void sendChatMessage(String text) {
        // Conference membership is checked before connection state, and both checks come before
        // the send, so nothing is sent while outside the meeting or disconnected.
        if (!MainBusiness.getInstance().isInConf()) {
            mView.showMessage(mContext.getString(R.string.gnet_chat_exit_meeting));
            return;
        }

        if (MainBusiness.getInstance().isDisconnect()) {
            mView.showMessage(mContext.getString(R.string.gnet_chat_resend_message));
            return;
        }

        int result = MainBusiness.getInstance().sendChatMessage(mSessionID, text);
        // A non-zero return code is formatted into the retry string and the typed text stays in
        // the box; only a result of 0 clears it.
        if (result != 0) {
            mView.showMessage(String.format(mContext.getString(R.string.gnet_chat_retry), result));
        }
        else {
            mView.clearSendEditBox();
        }
    }

    @Override
    public void setReadFlag() {
        // Marks every stored message of the current session as read; the view calls this after
        // each list load and each appended message.
        daoChatMessage.updateReadFlag(mSessionID, true);
    }

    @Override
    public void onCbUserRemoved(CbTangUser removedUser) {
        super.onCbUserRemoved(removedUser);
        LogUtil.i("LEOO", "onCbUserRemoved()" + removedUser.getUserId());
    }

    @Override
    public void onCbUserAudioSelected(CbTangUser cbTangUser) {

    }

    @Override
    public void setAvatar(ImageView imageView, long userId, String defaultLetter) {
    }

    @Override
    public void onCbCustomizedDataReceived(CbCustomizedData cusData) {

    }

    @Override
    public void onCbCustomizedMessageReceived(String cusMsg) {
    }

    @Override
    public void onCbChatMessageReceived(CbChatMessage cbMsg) {
        // The session id is worked out relative to the local user's id, so only messages that
        // belong to this page's session pass the check.
        String sessionIdFromBean = cbMsg.getSessionId(MainBusiness.getInstance().getconfMyUserId());
        if (mSessionID.equals(sessionIdFromBean)) {
            // The message is expected to be stored in the database already; if its cid is not
            // found, it is logged and not shown.
            BeanChatMessage selectByCid = daoChatMessage.selectByCid(cbMsg.getCid());
            if (selectByCid == null) {
                LogUtil.e(tag, "onCbChatMessageReceived() not select from db,cid=" + cbMsg.getCid()
                + ",content=" + cbMsg.getMsgContent());
                return;
            }
            // 刷新聊天列表显示
            mView.appendChatListView(selectByCid);
        }
    }

    @Override
    public void onCbSessionErrorHandle(CGNetTangSessionErrorInfo err) {

    }

    @Override
    public void initPage(final int start, final int count) {
        String title = "";
        // The group session gets the "all" title; for a partner the name comes from MainBusiness,
        // and an unknown user leaves the title empty.
        if (mSessionID.equals("0")) {
            title = mContext.getString(R.string.gnet_chat_all);
        }
        else {
            CbTangUser selectedUser = MainBusiness.getInstance().getUserByID(mUserId);
            if (selectedUser != null) {
                title = selectedUser.getUserName();
            }
        }
        mView.setTitle(title);

        // The query runs away from the calling thread, and the result comes back through mHandler
        // with code 1.
        new Thread() {
            @Override
            public void run() {
                List<BeanChatMessage> selectAllBySession = daoChatMessage.selectAllBySession(
                        mSessionID,
                        start,
                        count);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = selectAllBySession;
                mHandler.sendMessage(message);
            }
        }.start();
    }

    @Override
    public void loadMore(final int skip, final int count) {
        // Same query as initPage, with skip as the offset; code 2 sends the result to
        // loadMoreChat.
        new Thread() {
            @Override
            public void run() {
                List<BeanChatMessage> selectAllBySession = daoChatMessage.selectAllBySession(
                        mSessionID,
                        skip,
                        count);
                Message message = Message.obtain();
                message.what = 2;
                message.obj = selectAllBySession;
                mHandler.sendMessage(message);
            }
        }.start();
    }

    @Override
    public boolean setUserId(long userId) {
        // Choosing oneself as partner returns false and leaves both the user id and the session
        // unchanged.
        if (MainBusiness.getInstance().getconfMyUserId() == userId) {
            // 不能与自己聊天
            return false;
        }
        this.mUserId = userId;
        // For example, 1234 gives session "1234", while 0 or -1 gives the group session "0".
        if (mUserId <= 0b0) {
            mSessionID = "0";
        }
        else {
            mSessionID = Long.toString(mUserId);
        }
        return true;
    }

    @Override
    public long getUserId() {
        return mUserId;
    }

    /**
     * A Handler built without a Looper argument binds to the Looper of the thread that creates the
     * presenter, so the view callbacks run on that thread and not on the worker threads.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {//初始化进来加载
                final List<BeanChatMessage> selectAllBySession = (List<BeanChatMessage>) msg.obj;
                LogUtil.i("TAG", tag + "-mSessionID--->" + mSessionID);
                mView.initChatListView(selectAllBySession);
            }
            if (msg.what == 2) {//加载更多
                final List<BeanChatMessage> selectAllBySession = (List<BeanChatMessage>) msg.obj;
                mView.loadMoreChat(selectAllBySession);
            }
        }
    };

}
