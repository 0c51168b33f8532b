/*
 * Shows a conference chat room: a paged message list with a date bar pinned to the top, an input
 * bar whose enabled state follows the chat permission, and a registration tip the user can close.
 * onCreate reads the intent extras. The first onCreateView then inflates the layout and runs
 * onInvisible (find views), onReload (attach listeners) and onRefresh2 (adapter and permission
 * state), in that order, before registering for EventBus events. The presenter must already be set
 * through setPresenter, because onCreateView asks it for the first page and the permission check
 * reads its user id. Presenter callbacks fill the list, and EventBus events on the main thread
 * change the permission or close the page.
 */
package com.cydelix.tangmeeting.chat;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.core.base.BaseFragment;
import com.cydelix.core.base.IPresenter;
import com.cydelix.db.bean.BeanChatMessage;
import com.cydelix.net.utils.LogUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.chat.widget.CommonDateLineText;
import com.cydelix.tangmeeting.components.AppBar;
import com.cydelix.tangmeeting.rxbus.event.AccountApplyTipCloseEvent;
import com.cydelix.tangmeeting.rxbus.event.BigConfEvent;
import com.cydelix.tangmeeting.rxbus.event.UserRemovedEvent;
import com.cydelix.tangmeeting.rxbus.event.UserRoleEvent;
import com.cydelix.tangmeeting.survey.AccountApplyActivity;
import com.cydelix.tangmeeting.survey.SurveyService;
import com.cydelix.tangmeeting.util.CommonUtil;
import com.cydelix.tangmeeting.util.SharedUtils;

import java.util.List;

public class ChatFragment extends BaseFragment implements ChatContract.View, OnMessageSendListener {

    /**
     * Page size for every database read: the first page in onCreateView and each pull-to-refresh
     * load.
     */
    public static final int LIMIT = 10; // for db select

    private ChatContract.Presenter mPresenter;

    private AppBar mAppBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout registTipView;
    private CommonDateLineText dateLineBar;
    private RecyclerView chat_room_list_view;
    private LinearLayoutManager mListViewLayoutManager;
    private ChatListAdapter mAdapter;
    private String mTopDateString;
    private ChatActionBar chat_action_bar;
    private Button commonSendBtn;
    private EditText chatEt;
    private Button chatSmileyBtn;
    private View registeTipCloseBtn;
    View bottomBar;
    FrameLayout bottomPanel;
    SmileyPanel smileyPanel;
    /**
     * Set from the intent and again when the close button is tapped; once it is true,
     * checkShowRegistTip no longer changes the tip's visibility.
     */
    private boolean accountApplyTipClosed;

    public static ChatFragment newInstance() {
        Bundle args = new Bundle();
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs here rather than in onCreateView, so layoutInflater and both intent flags are ready
        // before the first inflate and before onRefresh2 applies allowChat.
        onVisible();
    }

    /**
     * Cached root view: when the fragment creates its view again it reuses this one, so view
     * lookups, listeners and the EventBus registration happen only once.
     */
    private View mView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Order matters: onInvisible looks up the views, onReload attaches listeners to them, and
        // onRefresh2 creates the layout manager and adapter and then asks the presenter for the
        // chat permission.
        if(mView==null) {
            mView = layoutInflater.inflate(R.layout.gnet_fragment_chat, container, false);
            onInvisible();
            onReload();
            onRefresh2();
            EventBus.getDefault().register(this);
        }
        // Runs on every view creation, not only the first, so the list is read again from the
        // database starting at offset 0.
        mPresenter.initPage(0, LIMIT);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected int getStartMode() {
        return 3;
    }

    @Override
    protected void onVisible() {
        // Also sets the inflater that onCreateView uses, which is why this must run in onCreate
        // first.
        layoutInflater = getActivity().getLayoutInflater();
        // When the extras are absent, chat is allowed and the tip counts as not closed.
        this.allowChat = getActivity().getIntent().getBooleanExtra("allowChat",true);
        this.accountApplyTipClosed = getActivity().getIntent().getBooleanExtra("accountApplyTipClosed",false);
    }

    @Override
    protected void onInvisible() {
        mAppBar = (AppBar) mView.findViewById(R.id.id_chat_appbar);
        dateLineBar = (CommonDateLineText) mView.findViewById(R.id.common_time_line_view);
        chat_action_bar = (ChatActionBar) mView.findViewById(R.id.chat_action_bar);
        chat_action_bar.setActivity(getActivity());
        chat_room_list_view = (RecyclerView) mView.findViewById(R.id.chat_room_list_view);
        bottomBar = mView.findViewById(R.id.gnet_common_bottom_bar);
        bottomPanel = (FrameLayout) mView.findViewById(R.id.chat_bottom_panel);
        smileyPanel = (SmileyPanel) mView.findViewById(R.id.chat_smiley_panel);
        // The panel starts hidden; chat_action_bar receives references to it and to the smiley
        // panel so it can toggle them itself.
        bottomPanel.setVisibility(View.GONE);
        chat_action_bar.setSmileyPanel(smileyPanel);
        chat_action_bar.setBottomLayout(bottomPanel);

        swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.id_chat_srl);
        chatEt = (EditText) mView.findViewById(R.id.chat_text_tv);
        chatSmileyBtn = (Button) mView.findViewById(R.id.chat_smiley_btn);
        commonSendBtn = (Button) mView.findViewById(R.id.common_send_btn);

        registeTipCloseBtn = mView.findViewById(R.id.gnet_chat_registe_tip_close);
        registTipView = (LinearLayout) mView.findViewById(R.id.gnet_chat_registe_tip);
        // The tip text is written into the first child of the tip layout.
        TextView tipTextView = (TextView) registTipView.getChildAt(0);
        tipTextView.setText(R.string.gnet_chat_regist_tip);
        // Relies on accountApplyTipClosed having been read by onVisible during onCreate.
        checkShowRegistTip();
    }

    @Override
    protected void onRefresh2() {
        chat_room_list_view.setHasFixedSize(true);

        mListViewLayoutManager = new LinearLayoutManager(getActivity());
        mListViewLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        chat_room_list_view.setLayoutManager(mListViewLayoutManager);

        mAdapter = new ChatListAdapter(getActivity());
        chat_room_list_view.setAdapter(mAdapter);
        chat_action_bar.initListener(this);
        // Comes last because setAllowChatStatus changes the send button, smiley button, input box
        // and bottom panel that onInvisible looked up.
        this.setAllowChatStatus(allowChat);
    }

    @Override
    protected void onReload() {
        chat_room_list_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Keeps the date bar in step with the topmost visible message while scrolling; the
                // layout manager it reads is assigned in onRefresh2, which runs before any scroll
                // can happen.
                int fvip = mListViewLayoutManager.findFirstVisibleItemPosition();
                updateFirstItemTime(fvip);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // The number of items already shown becomes the skip offset: with 25 messages listed,
            // the next read skips 25 and fetches up to 10 more; loadMoreChat then stops the
            // spinner.
            @Override
            public void onRefresh() {
                // 从数据库分页加载数据
                mPresenter.loadMore(mAdapter.getItemCount(), LIMIT);
            }
        });

        registeTipCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registTipView.setVisibility(View.GONE);
                // Recording the close stops onResume from showing the tip again, and the posted
                // event tells other subscribers about it.
                accountApplyTipClosed = true;
                EventBus.getDefault().post(new AccountApplyTipCloseEvent());
            }
        });
        registTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the apply screen does not hide the tip; onResume checks login and the
                // stored application flag again on return.
                Intent openApplyActivity = new Intent(getActivity(), AccountApplyActivity.class);
                startActivity(openApplyActivity);
            }
        });
    }

    @Override
    public void setPresenter(@NonNull ChatContract.Presenter presenter) {
        // ChatPresenter's constructor calls this, so the fragment gets its presenter as soon as
        // that presenter exists.
        mPresenter = CommonUtil.checkNotNull(presenter);
    }

    @Override
    protected IPresenter createPresenter() {
        // Hands back the presenter given to setPresenter instead of creating one, so it is null
        // until setPresenter has run.
        return mPresenter;
    }

    @Override
    public void setTitle(String title) {
        mAppBar.setTitle(title);
    }

    @Override
    public void clearSendEditBox() {
        chat_action_bar.getChatMsgTV().setText("");
    }

    @Override
    public void initChatListView(List<BeanChatMessage> messageList) {
        mAdapter.initData(messageList);
        // The session is then marked read, and the list scrolls to index size-1, the newest
        // message of the page, e.g. position 9 for a full page of 10.
        updateFirstItemTime(mListViewLayoutManager.findFirstVisibleItemPosition());
        mPresenter.setReadFlag();
        chat_room_list_view.scrollToPosition(messageList.size() - 1);
    }

    @Override
    public void loadMoreChat(List<BeanChatMessage> messageList) {
        // Stops the pull-to-refresh spinner started by the swipe gesture before the new messages
        // go into the adapter.
        swipeRefreshLayout.setRefreshing(false);
        mAdapter.loadMore(messageList);
        updateFirstItemTime(mListViewLayoutManager.findFirstVisibleItemPosition());
        mPresenter.setReadFlag();
        // Scrolls to index size-1 of the loaded batch, e.g. position 9 for a batch of 10.
        chat_room_list_view.scrollToPosition(messageList.size() - 1);
    }

    @Override
    public void appendChatListView(List<BeanChatMessage> messageList) {
        mAdapter.appendData(messageList);
        // Uses position 0 directly rather than the first visible position, so the bar shows the
        // date of the adapter's first item.
        updateFirstItemTime(0);
    }

    @Override
    public void appendChatListView(BeanChatMessage bean) {
        mAdapter.appendData(bean);
        // A single new message scrolls to the last adapter position and marks the session read,
        // because it is shown at once.
        mListViewLayoutManager.scrollToPosition(mAdapter.getItemCount() - 1);
        mPresenter.setReadFlag();
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showQsDialog() {
        showLoading();
    }

    @Override
    public void cancelQsDialog() {
        hideLoading();
    }

    @Override
    public void closeChatPageByUserLeave() {
        this.getActivity().finish();
    }

    /**
     * 发送信息
     *
     * @param text
     */
    @Override
    public void onMessageSend(String text) {
        mPresenter.sendChatMessage(text);
    }

    private void updateFirstItemTime(int fvip) {
        // A negative position hides the date bar; RecyclerView reports -1 when nothing is visible,
        // as with an empty list.
        if (fvip < 0) {
            dateLineBar.setVisibility(View.GONE);
            return;
        }
        if (dateLineBar.getVisibility() == View.GONE) {
            dateLineBar.setVisibility(View.VISIBLE);
        }
        BeanChatMessage firstVisibleBean = (BeanChatMessage) mAdapter.getItemAtPosition(fvip);
        if (firstVisibleBean == null) { return; }
        String msgDateCurrent = firstVisibleBean.getMsgDate();
        // The bar's text is rewritten only when the date changes, so scrolling between messages of
        // the same day leaves it as it is.
        if (mTopDateString == null || !mTopDateString.equals(msgDateCurrent)) {
            mTopDateString = msgDateCurrent;
            dateLineBar.setText(mTopDateString);
        }
    }

    public void setAvatar(ImageView imageView, long userId, String defaultLetter) {
        mPresenter.setAvatar(imageView, userId, defaultLetter);
    }

    private void setChatAreaVisible(boolean visible) {
        // bottomBar is assigned in onInvisible; before that this returns without changing
        // anything.
        if(bottomBar==null) return;
        int visibility = View.GONE;
        if(visible) {
            visibility = View.VISIBLE;
        }
        bottomBar.setVisibility(visibility);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void allowChat(UserRoleEvent userRoleEvent) {
        if(userRoleEvent!=null) {
            // A null event is ignored; otherwise the event's flag goes through setAllowChatStatus,
            // where a master partner still overrides false.
            this.setAllowChatStatus(userRoleEvent.isAllowChat());
        }
    }

    /**
     * 聊天对象被移出会议时，关闭这个界面
     *
     * @param removedEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userRemove(UserRemovedEvent removedEvent) {
        if(removedEvent!=null) {
            if(removedEvent.getUserId()==mPresenter.getUserId()) {
                closeChatPageByUserLeave();
            }
        }
    }

    /**
     * A partner id of 0 always disables chat. When the dialog is dismissed, the page closes only
     * if the partner is found and is not master. Otherwise chat is disabled when the partner is
     * missing or is not master.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bigConfChanged(BigConfEvent bigConfEvent) {
        long userId = mPresenter.getUserId();
        if(0b0 != userId) {
            // The partner is looked up in MainBusiness again on every event, so a role change made
            // after the page opened is taken into account.
            CbTangUser user = MainBusiness.getInstance().getUserByID(userId);
            if(bigConfEvent.isDialogDismiss()) {
                if(user!=null && !user.isRoleMaster()) {
                    LogUtil.i("tangphone", "big conf changed, leave chat page, userId=" + userId);
                    getActivity().finish();
                }
            }else {
                if(user==null || !user.isRoleMaster()) {
                    this.setAllowChatStatus(false);
                }
            }
        }else {
            this.setAllowChatStatus(false);
        }
    }

    private boolean allowChat;

    private void setAllowChatStatus(boolean allowChat) {
        // The parameter hides the allowChat field, so a master partner forces only this local
        // value to true while the field keeps the intent value; with partner id 0 no lookup
        // happens and the passed value is used as given.
        long userId = mPresenter.getUserId();
        if(0b0 != userId) {
            CbTangUser user = MainBusiness.getInstance().getUserByID(userId);
            if(user!=null && user.isRoleMaster()) {
                allowChat = true;
            }
        }
        // Enabling clears the hint; disabling also empties the input, hides the bottom panel,
        // greys the send button, and picks the conference-max hint when TangSdkApp's command line
        // reports isMax, otherwise the forbidden-by-host hint.
        if(allowChat) {
            commonSendBtn.setEnabled(true);
            commonSendBtn.setTextColor(this.getResources().getColor(R.color.gnet_black));
            chatSmileyBtn.setEnabled(true);
            chatEt.setEnabled(true);
            chatEt.setHint("");
        }else {
            commonSendBtn.setEnabled(false);
            commonSendBtn.setTextColor(Color.parseColor("#ff888888"));
            chatSmileyBtn.setEnabled(false);
            chatEt.setText("");// 不允许聊天，清空输入框
            bottomPanel.setVisibility(View.GONE);
            chatEt.setEnabled(false);
            if (TangSdkApp.getmCmdLine().isMax()) {
                chatEt.setHint(getString(R.string.gnet_chat_forbidden_conf_max));
            }else {
                chatEt.setHint(getString(R.string.gnet_chat_forbidden_by_host));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The registration in onCreateView happens only once per fragment instance, so removing it
        // in onDestroy matches the fragment's lifetime rather than the view's.
        EventBus.getDefault().unregister(this);
    }

    private void checkShowRegistTip() {
        if(accountApplyTipClosed) {
            return;
        }
        // The tip shows only when SurveyService reports no login and the stored
        // "hasAppliedAccount" preference, false by default, is not set; either condition alone
        // hides it.
        if (!SurveyService.isLogin() && !(boolean) SharedUtils.get(getActivity(), "hasAppliedAccount", false)) {
            registTipView.setVisibility(View.VISIBLE);
        }else {
            registTipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on every resume, so coming back from AccountApplyActivity after logging in
        // or applying hides the tip.
        checkShowRegistTip();
    }

}
