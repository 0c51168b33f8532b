/*
 * Shows the message list of one app conversation: it loads stored and server history in pages,
 * appends live messages from broadcasts, keeps an unsent draft, and lets the user act on
 * approval-style (OA) messages. onCreate reads the session from the launching Intent, wires the
 * list, adapter, transceiver and operation helpers, registers one broadcast receiver and starts an
 * initial DataLoadTask whose result chains a second load. DataLoadTask runs on
 * ThreadPool.COMMON_THREAD_POOL and hands pages to the adapter, while flags such as
 * historyLoading, noMoreHistory and initLoading coordinate scrolling with background loads. OA
 * actions report back through the IOaActionListener callbacks, which update message status
 * locally, in the database and on the server through OAStatusTask, and animate progress through
 * uiHandler.
 */
package com.sellelor.uc.activity.appcenter;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.external.common.FSBitmapDownloader;
import com.sellelor.external.common.FSDownloader;
import com.sellelor.external.touchgallery.TouchView.UrlTouchImageView;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.chat.ChatActionBar;
import com.sellelor.uc.activity.chat.ChatMediaPanel;
import com.sellelor.uc.activity.chat.ChatRoomSession;
import com.sellelor.uc.activity.chat.ClearLastDraftListener;
import com.sellelor.uc.activity.chat.SmileyPanel;
import com.sellelor.uc.activity.chat.task.QueryNewMsgNumTask;
import com.sellelor.uc.activity.contact.AppLogoTask;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.adapter.AppMsgListAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.util.JSONUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.base.widget.ChoiceWindow;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.base.widget.EditTextWindow;
import com.sellelor.uc.base.widget.MsgPopupMenu;
import com.sellelor.uc.biz.msgmgr.ComplexViewEngine;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.OaActionHelper;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.biz.settings.AppInfo;
import com.sellelor.uc.biz.settings.AppInfoMgr;
import com.sellelor.uc.mq.msgsender.MessageDeliver;
import com.sellelor.uc.rest.UCClient;
import com.sellelor.uc.thrift.APIControlMessageId;
import com.sellelor.uc.thrift.APIFileDetailType;
import com.sellelor.uc.thrift.APIImageContent;
import com.sellelor.uc.thrift.APIMessageType;
import com.sellelor.uc.thrift.APIOAContent;
import com.sellelor.uc.thrift.APIOAStatusChangeContent;
import com.sellelor.uc.thrift.AckMessageID;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one app session's messages; it is the click, scroll, image-click and OA-action
 * listener for its own views and adapter, so most UI events come back into this class.
 */
public class AppMsgListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
        ImageClickListener, OaActionHelper.IOaActionListener
{
    /**
     * Log tag used by every LogUtil call in this class and its inner tasks.
     */
    private static final String TAG = "AppMsgListActivity";

    /**
     * Set to null in onDestroy; background callbacks check it before touching the list.
     */
    private ListView mListView;
    /**
     * Holds the displayed messages plus the active filter and the pending OA status requests;
     * onDestroy clears it and sets it to null, and late task callbacks test for that null.
     */
    private AppMsgListAdapter mAdapter;
    ChatActionBar actionBar;
    ProgressBar loadingProgressBar;
    private ImageView backBtn;
    TextView msgNumTv;

    /**
     * Rebuilt on every showOptionsMenu call; onClick dismisses and nulls it before the
     * clear-messages action so a stale popup is not reused.
     */
    private MsgPopupMenu optionsMenu;
    /**
     * Popup for the extra OA actions, rebuilt on each showMoreActionMenu call and dismissed from
     * inside its own item handlers.
     */
    private MsgPopupMenu oaMenu;

    AppMsgTransceiver transceiver;
    AppMsgOperation operation;
    /**
     * Full-screen image viewer laid over the list; while it is visible, Back and a tap on it close
     * it instead of leaving the activity.
     */
    UrlTouchImageView mImgViewer;
    /**
     * Created lazily on the first image click and reused for later clicks.
     */
    private FSDownloader downloader;

    CommonDateLineText dateLineText;

    /**
     * Delay in milliseconds between redraws of an OA action's progress drawable in
     * updateOaLoading.
     */
    private static final int loading_interval = 100;
    /**
     * Updated by onScroll; true while row 0, the loading header, is on screen, which lets
     * onScrollStateChanged start a history page load.
     */
    private boolean atListTop = false;
    /**
     * Checked and cleared in onStart so the adapter is redrawn once when the activity becomes
     * visible again.
     */
    boolean needDataRefresh = false;
    /**
     * Handler message code for the OA progress refresh loop; it shares the value 100 with
     * loading_interval but the two are unrelated.
     */
    private static final int UPDATE_OA_LOADING = 100;

    int conversationType;
    /**
     * High 32 bits carry the session type and low 32 bits a second id; e.g. a sessionId of (5L <<
     * 32) | 9 gives sessionType 5 and low part 9.
     */
    long sessionId;
    int sessionType;
    /**
     * Reset to 0 in onNewIntent; startTime and endTime are passed as the range of every
     * DATALOAD_INIT run but loadInit does not read them.
     */
    long startTime;
    long endTime;
    /**
     * Direction passed to the local message query in loadInit; the refresh broadcasts set it back
     * to 1 before reloading.
     */
    int queryDirection = 1;
    /**
     * Set by handleProgressResult when a non-initial load returns error code 158; while true,
     * scrolling to the top no longer shows the loading header or starts a load.
     */
    boolean noMoreHistory;
    /**
     * Guards against overlapping pull-down loads; set when a history load starts and cleared when
     * its rows are inserted or the task finishes.
     */
    boolean historyLoading = false;
    /**
     * Set by a DATALOAD_INIT task so the first error 158 after it does not mark history as
     * exhausted; also gates loadLastDraft.
     */
    boolean initLoading;

    private String sessionTitle;
    TextView titleTv;

    ChatMediaPanel mediaPanel;
    SmileyPanel smileyPanel;
    FrameLayout bottomPanel;
    private View filterLayout;
    private TextView filterTv;
    private ImageView filterBtn;
    View bottomBar;
    /**
     * True once a saved draft has been put into the input box, so clearLastDraft only writes to
     * storage when there is something to clear.
     */
    boolean hasLastDraft = false;

    ChatRoomSession chatSession;
    BroadcastReceiver newMsgReceiver;
    View loadingHeader;

    /**
     * Four filter labels whose indexes match the positions offered by ChoiceWindow and passed to
     * FilterType.buildAction.
     */
    private String[] filterName;
    private ChoiceWindow choiceWindow;

    Context context;

    /**
     * Setup order matters: initView calls onNewIntent, which fills sessionId and sessionType
     * before registerNewMsgReceiver builds its authority from them, and initRoomSesssion needs the
     * panels found by initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before any content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_msg_list);

        context = this;

        initView();

        initRoomSesssion(getIntent());

        initListener();

        registerNewMsgReceiver();

        initData();

        getAppInfo();

        // Starts a background count of unread messages; the result is shown through the
        // newmsgnumber broadcast handled in registerNewMsgReceiver.
        updateTotalNewMsgNum();
    }

    /**
     * Finds all views, configures the input bar without video, smiley or voice buttons, attaches
     * the adapter and the image viewer, and applies the launching Intent.
     */
    private void initView()
    {
        mListView = (ListView)findViewById(R.id.app_msg_list_view);

        backBtn = (ImageView)findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        msgNumTv = (TextView)findViewById(R.id.msg_num_tv);

        filterLayout = findViewById(R.id.filter_lay);
        // The filter bar starts hidden; showFilter and the OA popups still use it as their anchor
        // view.
        filterLayout.setVisibility(View.GONE);
        filterLayout.setOnClickListener(this);
        filterBtn = (ImageView)findViewById(R.id.filter_btn);
        filterTv = (TextView)findViewById(R.id.filter_tv);
        titleTv = (TextView)findViewById(R.id.common_title_tv);
        bottomBar = findViewById(R.id.common_bottom_bar);

        bottomPanel = (FrameLayout)findViewById(R.id.chat_bottom_panel);

        smileyPanel = (SmileyPanel)findViewById(R.id.chat_smiley_panel);
        smileyPanel.setVisibility(View.GONE);

        mediaPanel = (ChatMediaPanel)findViewById(R.id.chat_media_panel);
        // This screen offers no video, so the media panel has both video switches turned off.
        mediaPanel.setCanVideo(false);
        mediaPanel.setLoadVideo(false);

        actionBar = (ChatActionBar)findViewById(R.id.chat_action_bar);

        bottomPanel.setVisibility(View.VISIBLE);
        actionBar.setBottomLayout(bottomPanel);
        actionBar.setMediaPanel(mediaPanel);
        actionBar.attachKeyBoardSwitchworkAround();
        // The loading header is added before setAdapter below, which older Android versions
        // require for header views.
        addLoadingPBar();

        // The activity is passed twice, as the image-click listener and as the OA action listener
        // the adapter reports to.
        mAdapter = new AppMsgListAdapter(context, this, this);
        mListView.setAdapter(mAdapter);

        dateLineText = (CommonDateLineText)findViewById(R.id.common_time_line_view);

        mImgViewer = (UrlTouchImageView)findViewById(R.id.imageViewer);
        mImgViewer.setBackgroundColor(getResources().getColor(R.color.black));
        mImgViewer.setVisibility(View.GONE);

        // Tapping the full-screen image closes it and restores the normal window, the same path as
        // the Back key.
        mImgViewer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mImgViewer.setVisibility(View.GONE);
                setNotFullScreen();
            }
        });
        actionBar.showSmileyBtn(false);
        actionBar.showVoiceBtn(false);
        // Applies the session id, type and title from the launching Intent; titleTv must already
        // be found at this point because onNewIntent writes to it.
        onNewIntent(getIntent());
        initFilterName();
    }

    /**
     * Builds the message send and operation helpers around a fresh ChatRoomSession and installs
     * list touch handling and draft clearing.
     */
    private void initListener()
    {
        mListView.setOnScrollListener(this);
        backBtn.setOnClickListener(this);

        // Replaces the chatSession made in initRoomSesssion with a new one from the same Intent;
        // transceiver and operation use this instance, while the media panel and action bar keep
        // the earlier one.
        chatSession = new ChatRoomSession(context, getIntent());
        transceiver = new AppMsgTransceiver(chatSession, mListView, mAdapter);
        operation = new AppMsgOperation(this, chatSession, transceiver, mAdapter);
        // sessionTitle is already set here because initView ran onNewIntent earlier.
        operation.setSessionTitle(sessionTitle);

        mAdapter.setMessageClickListener(operation);

        actionBar.initListener(transceiver);

        // Any touch on the list closes the bottom panels and the keyboard; returning false lets
        // the ListView still scroll and handle clicks.
        mListView.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                hideBottomLayout();
                actionBar.resetDefaultIcon();
                hideInputMethodPanel();
                v.performClick();
                return false;
            }
        });

        mListView.setOnScrollListener(this);
        // Called by the action bar when its draft should be dropped; the stored draft is cleared
        // in the background only if one was loaded into the input box.
        actionBar.setClearLastDraftListener(new ClearLastDraftListener()
        {
            @Override
            public void clearLastDraft()
            {
                if (!hasLastDraft)
                {
                    return;
                }

                // The session id is handed in as a task parameter so the background thread does
                // not read chatSession later.
                AsyncTask task = new AsyncTask()
                {
                    protected ReturnMessage clearLastDraftInBackground(Object... params)
                    {
                        long sessionID = (Long)params[0];

                        return SessionMgr.getInstance().clearLastDraft(sessionID);
                    }

                    @Override
                    protected Object doInBackground(Object[] params)
                    {
                        return clearLastDraftInBackground(params);
                    }
                };
                task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, chatSession.chatSessionID);

                // The flag is reset at once, before the background clear finishes, so repeated
                // calls do not queue more clears.
                hasLastDraft = false;
            }
        });
    }

    /**
     * Builds the session from the Intent and shares it with the media panel and action bar before
     * any listener needs it.
     */
    private void initRoomSesssion(Intent intent)
    {
        chatSession = new ChatRoomSession(context, intent);

        mediaPanel.setChatSession(chatSession);
        actionBar.setChatSession(chatSession);
    }

    /**
     * Starts the first page load; its completion in handleLoadResult starts the
     * DATALOAD_INIT_LAST_MSGS load that follows.
     */
    private void initData()
    {
        DataLoadTask dataLoadTask =
            new DataLoadTask(DataLoadTask.DATALOAD_INIT, chatSession);
        dataLoadTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new Long[] { startTime, endTime });
    }

    public void updateTotalNewMsgNum()
    {
        QueryNewMsgNumTask task = new QueryNewMsgNumTask();
        task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new Void[0]);
    }

    /**
     * Inflates a progress row and adds it as list header position 0; it stays hidden until a
     * pull-down history load runs, which is why list positions add getHeaderViewsCount.
     */
    private void addLoadingPBar()
    {
        loadingHeader =
            ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.common_loading_progress, null);
        loadingProgressBar = (ProgressBar)loadingHeader.findViewById(R.id.common_loading_pbar);
        loadingHeader.setVisibility(View.GONE);
        loadingProgressBar.setVisibility(View.GONE);
        mListView.addHeaderView(loadingHeader);
        mListView.setHeaderDividersEnabled(false);
    }

    /**
     * Reads the session from the Intent on launch and on re-delivery, shows the title and clears
     * the session's unread counter in SessionMgr.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        conversationType = intent.getIntExtra("extra_conversation", 0);
        sessionId = intent.getLongExtra("extra_session_id", 0);
        // Keeps the high 32 bits of the id; the receiver registration and the clear-messages
        // prompt both branch on this value.
        sessionType = (int)(sessionId >> 32);
        sessionTitle = intent.getStringExtra("extra_session_title");
        // String.valueOf turns a missing title into the text "null" instead of failing.
        titleTv.setText(String.valueOf(sessionTitle));

        // operation is still null when initView calls this during onCreate; on later Intents the
        // title is pushed to it.
        if (operation != null)
        {
            operation.setSessionTitle(sessionTitle);
        }

        startTime = 0;
        SessionMgr.getInstance().clearNewMsgNum(sessionId);

        LogUtil.d(TAG, "chatSessionID = %d", sessionId);
    }

    /**
     * Marks this session as the one being viewed in SessionMgr, and redraws the list once if
     * needDataRefresh was set while hidden.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        SessionMgr.getInstance().setCurChatSessionID(sessionId);

        if (needDataRefresh)
        {
            mAdapter.notifyDataSetChanged();
            needDataRefresh = false;
        }
    }

    /**
     * Saves the current input text as the session draft in the background and tells SessionMgr
     * this session is no longer on screen.
     */
    @Override
    protected void onStop()
    {
        // Whitespace is trimmed, so an input holding only spaces is saved as an empty draft.
        String draftTxt = actionBar.getChatMsgEt().getText().toString().trim();
        new AsyncTask()
        {
            protected ReturnMessage updateDraftInBackground(Object... params)
            {
                String draftTxt = (String)params[0];
                long sessionID = (Long)params[1];

                return SessionMgr.getInstance().updateLastDraft(sessionID, draftTxt, "");
            }

            @Override
            protected Object doInBackground(Object[] params)
            {
                return updateDraftInBackground(params);
            }
        }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, draftTxt, chatSession.chatSessionID);

        SessionMgr.getInstance().resetCurChatSessionID(sessionId);

        super.onStop();
    }

    /**
     * Back first closes an open image viewer; only when it is hidden does the activity handle Back
     * normally.
     */
    @Override
    public void onBackPressed()
    {
        if (mImgViewer.getVisibility() == View.VISIBLE)
        {
            mImgViewer.setVisibility(View.GONE);
            setNotFullScreen();
        }

        else
        {
            super.onBackPressed();
        }

    }

    /**
     * Unregisters the receiver and nulls the adapter, list and context; pending task callbacks
     * test these for null and stop instead of touching a destroyed screen.
     */
    @Override
    protected void onDestroy()
    {
        LogUtil.i(TAG, "onDestroy");
        BroadcastUtil.unregisterReceiver(newMsgReceiver);
        if (mAdapter != null)
        {
            mAdapter.clear();
            mAdapter = null;
        }
        mListView = null;
        newMsgReceiver = null;
        context = null;
        super.onDestroy();
    }

    /**
     * Builds the options popup without showing it so optionsMenu exists before the option button
     * is used.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        showOptionsMenu(false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Dispatches by view id: the option button toggles the popup, Back goes through onBackPressed,
     * menu item 1 asks to clear all messages, and the filter bar opens the filter chooser.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.common_option_btn)
        {
            if (optionsMenu != null && optionsMenu.isShowing())
            {
                optionsMenu.dismiss();
                optionsMenu = null;
            }
            else
            {
                showOptionsMenu(true);
            }
        }
        else if (id == R.id.common_back_btn)
        {
            onBackPressed();
        }
        else if (id == R.id.common_menu_btn1)
        {
            // The popup is closed first so the confirmation dialog is not shown beneath it.
            if (optionsMenu != null)
            {
                optionsMenu.dismiss();
                optionsMenu = null;
            }
            String msg = null;
            // The prompt text is picked by session type; any type not listed here leaves msg null.
            if (sessionType == Constants.SESSION_TYPE_SYSTEM)
            {
                msg = getString(R.string.msg_clear_system_msg);
            }
            else if (sessionType == Constants.SESSION_TYPE_ORGANIZE)
            {
                msg = getString(R.string.msg_clear_organize_msg);
            }
            else if (sessionType == Constants.SESSION_TYPE_APPLY)
            {
                msg = getString(R.string.msg_clear_apply_msg);
            }
            else if (sessionType == Constants.SESSION_TYPE_CONFERENCE)
            {
                msg = getString(R.string.msg_clear_conf_msg);
            }
            else if (sessionType == Constants.SESSION_TYPE_CONF_SHARE)
            {
                msg = getString(R.string.msg_clear_confshare_msg);
            }

            // On confirmation, messages are removed from storage first and then from the adapter
            // in the same click.
            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    SessionMgr.getInstance().clearSessionMsg(sessionId);
                    mAdapter.clear();
                }
            };
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {

                }
            };
            PromptUtil.showAlertMessage(getString(R.string.msg_clear_dialog_title), msg, context, okListener,
                cancelListener, false);
        }
        else if (id == R.id.filter_lay)
        {
            showFilter();
        }
    }

    /**
     * Copies a status-change message's new status onto the stored OA message; returns false only
     * when both contents match the expected types and the status is already equal, and true
     * otherwise, including when the types do not match.
     */
    private boolean syncOaStatus(Message newMsg, Message oldMsg)
    {
        boolean doReq = true;
        if (oldMsg.content instanceof APIOAContent && newMsg.content instanceof APIOAStatusChangeContent)
        {
            APIOAContent oldContent = (APIOAContent)oldMsg.content;
            if (oldContent.status != ((APIOAStatusChangeContent)newMsg.content).newStatus)
            {
                oldContent.status = ((APIOAStatusChangeContent)newMsg.content).newStatus;

                updateOAExternalData(oldContent, ((APIOAStatusChangeContent)newMsg.content).externalData);

                // Persists the changed message through OAStatusTask in the background.
                updateOaStaDb(oldMsg);
            }
            else
            {
                doReq = false;
            }
        }
        return doReq;
    }

    /**
     * Appends an element of type oa_external_data wrapping the new JSON object to the OA content's
     * elements array; if either string fails to parse, the exception is caught before the
     * assignment, so elements stays unchanged.
     */
    private void updateOAExternalData(APIOAContent oldContent, String newExtenalData)
    {
        try
        {
            JSONArray array = new JSONArray(oldContent.elements);
            JSONObject objElement = new JSONObject(newExtenalData);
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("type", "oa_external_data");
            jsonObj.put("oa_external_data", objElement);
            array.put(jsonObj);
            oldContent.elements = array.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Adds a live message to the adapter, updates its counters, acknowledges it as read to the
     * sender and marks the session's stored messages with state 4.
     */
    public void onNewMsgReceive(Message addMsg)
    {
        if (addMsg != null)
        {
            mAdapter.add(addMsg);
            mAdapter.needUpdateCnt(addMsg);
            MessageDeliver.sendAckMessage(addMsg, AckMessageID.AckRead);

            // 更新消息已读状体

            AppFactory.getMessageDAO().updateState(addMsg.getChatSessionID(), null, 4);
        }
    }

    /**
     * Show "OptionsMenu" popupWindow
     * 
     * @param show true-show now; false-popupWindow instance
     */
    private void showOptionsMenu(boolean show)
    {
        optionsMenu = new MsgPopupMenu(this);
        optionsMenu.setCancelMenuVisibility(true);
        optionsMenu.setMenu1(getString(R.string.msg_clear_menu_title), this);
        if (show)
        {
            optionsMenu.show();
        }
    }

    /**
     * Deletes one message from storage; on failure it shows a toast and leaves the list unchanged.
     */
    public void delMessage(Message message)
    {
        if (message != null)
        {
            ReturnMessage rm = SessionMgr.getInstance().delMsg(message);
            if (!rm.isSuccessFul())
            {
                LogUtil.w(TAG, "delMessage->msg: %s", message);
                PromptUtil.showToastMessage(getString(R.string.msg_delete_failure_msg), context, false);
                return;
            }

            // The adapter's own instance is looked up by message id and sender user id, because
            // the message passed in may be a different object than the one the list holds.
            message =
                mAdapter.getMsg(message.id, message.from.userID);
            mAdapter.remove(message);
        }
    }

    /**
     * Builds one receiver for all message events of this session and registers it twice: scoped to
     * a message authority for new messages and acks, and by action only for refresh, OA state, app
     * change and unread count events.
     */
    private void registerNewMsgReceiver()
    {
        newMsgReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                LogUtil.d(TAG, "onReceive, action = %s", intent.getAction());
                Message message;
                if ("com.sellelor.uc.action.newmsg".equals(intent.getAction()))
                {
                    message = (Message)intent.getSerializableExtra("extra_message");

                    onNewMsgReceive(message);
                    // Scrolls after every new message so the latest one is shown.
                    scrollListViewToBottom();
                }
                else if ("com.sellelor.uc.action.refreshMsgList".equals(intent.getAction())
                    || "com.sellelor.uc.action.refreshChatRoom".equals(intent.getAction()))
                {
                    // Refresh broadcasts rerun the full initial load, which clears and refills the
                    // adapter and chains the last-messages load.
                    queryDirection = 1;
                    DataLoadTask dataLoadTask = new DataLoadTask(DataLoadTask.DATALOAD_INIT, chatSession);
                    dataLoadTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new Long[] { startTime, endTime });
                }
                else if ("com.sellelor.uc.action.oastate.newmsg".equals(intent.getAction()))
                {
                    message = (Message)intent.getSerializableExtra("extra_message");
                    onNewOaStateMsg(message);
                }
                else if ("com.sellelor.uc.action.ack".equals(intent.getAction()))
                {
                    message = (Message)intent.getSerializableExtra("extra_message");
                    transceiver.onAckMsgReceive(message);
                }
                else if ("com.sellelor.uc.action.app.change.event".equals(intent.getAction()))
                {
                    onAppChangeMsg();
                }
                else if ("com.sellelor.uc.action.newmsgnumber".equals(intent.getAction()))
                {
                    int msgNum = intent.getIntExtra("extra_newmsg_num", 0);
                    // Shows the unread count of other sessions in the title bar.
                    MsgHolder.setContentForNewNumTV(msgNumTv, msgNum, true);
                }

            }
        };
        // Apply sessions are scoped to their exact id, as type/low-part, for example "5/9"; all
        // other sessions are scoped by type only, for example "5".
        String typeAuthority = "";
        if (sessionType == Constants.SESSION_TYPE_APPLY)
        {
            typeAuthority = (int)(sessionId >> 32) + "/" + (int)sessionId;
        }
        else
        {
            typeAuthority = "" + (int)(sessionId >> 32);
        }

        String newMsgAuthority = "gnet://com.sellelor.uc/message/" + typeAuthority;

        BroadcastUtil.registerNewMsgReceiver(context, newMsgReceiver, "com.sellelor.uc.action.newmsg", newMsgAuthority);
        BroadcastUtil.registerNewMsgReceiver(context, newMsgReceiver, "com.sellelor.uc.action.ack", newMsgAuthority);

        IntentFilter intFilter = new IntentFilter();
        intFilter.addAction("com.sellelor.uc.action.refreshChatRoom");
        intFilter.addAction("com.sellelor.uc.action.refreshMsgList");
        intFilter.addAction("com.sellelor.uc.action.oastate.newmsg");
        intFilter.addAction("com.sellelor.uc.action.app.change.event");
        intFilter.addAction("com.sellelor.uc.action.newmsgnumber");
        BroadcastUtil.registerReceiver(newMsgReceiver, intFilter);
    }

    /**
     * Row 0 is the loading header, so firstVisibleItem 0 means the oldest loaded message is fully
     * in view.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        if (firstVisibleItem == 0)
        {
            atListTop = true;
        }
        else
        {
            atListTop = false;
        }

    }

	/**
	 * Reveals the loading header whenever the top is reached and more history may exist, and
	 * starts a pull-down load once scrolling stops and no load is running.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (atListTop && !noMoreHistory) {
			loadingHeader.setVisibility(View.VISIBLE);
			loadingProgressBar.setVisibility(View.VISIBLE);
			if ((scrollState == SCROLL_STATE_IDLE) && !historyLoading) {
				Message firstMsg = mAdapter.getListItem(0);
				// The oldest displayed message's timestamp becomes the end of the range for the
				// older page.
				long endTime = (firstMsg == null ? 0 : firstMsg.timestamp);
				LogUtil.d(TAG, "onScrollStateChanged-> first msg = %s", firstMsg);
				// With an empty list there is nothing older to anchor on, so no load starts and
				// the header stays shown.
				if (firstMsg != null) {
					DataLoadTask dataLoadTask = new DataLoadTask(
							DataLoadTask.DATALOAD_HISTORY_PULLDOWN, chatSession);
					dataLoadTask.executeOnExecutor(
							ThreadPool.COMMON_THREAD_POOL, new Long[] { 0L,
									endTime });
					historyLoading = true;
				}
			}
		}
	}

    /**
     * Returns the pixel top of the first visible message row so the view can be restored after
     * older rows are inserted above it; e.g. top 20, with a visible time label 30 high and margins
     * 4 and 4, gives 58.
     */
    private int getOffsetY(int firstItemPosition, Message firstItem, Message secondItem)
    {

        View firstV = null;
        // At position 0 child 0 is the loading header, so the first message row is child 1.
        if (firstItemPosition == 0)
        {
            firstV = mListView.getChildAt(1);
        }
        else
        {
            firstV = mListView.getChildAt(0);
        }

        if (firstV == null)
        {
            return 0;
        }
        int offsetY = firstV.getTop();

        View timeV = firstV.findViewById(R.id.common_msg_time_tv);
        // The label height is only added when the two messages are less than 5 minutes (300000 ms)
        // apart.
        if (timeV != null && timeV.getVisibility() == View.VISIBLE && firstItem != null && secondItem != null
            && Math.abs(firstItem.timestamp - secondItem.timestamp) < 5 * 60 * 1000)
        {
            if (timeV instanceof LinearLayout)
            {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)timeV.getLayoutParams();
                offsetY = offsetY + timeV.getHeight() + lp.topMargin + lp.bottomMargin;
            }
            else if (timeV instanceof RelativeLayout)
            {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)timeV.getLayoutParams();
                offsetY = offsetY + timeV.getHeight() + lp.topMargin + lp.bottomMargin;
            }
        }
        return offsetY;
    }

    /**
     * Background loader with three modes: the initial local page, one older page on pull-down, and
     * the last messages fetched after the initial page; results reach the list through
     * onProgressUpdate or onPostExecute depending on the mode.
     */
    class DataLoadTask extends AsyncTask<Long, ReturnMessage, ReturnMessage>
    {
        public static final int DATALOAD_INIT = 1;
        public static final int DATALOAD_HISTORY_PULLDOWN = 2;
        public static final int DATALOAD_INIT_LAST_MSGS = 3;
        private int loadType;
        private ChatRoomSession roomSession;

        private Dialog dialog;
        private String lastDraft = "";

        public DataLoadTask(int loadType, ChatRoomSession roomSession)
        {
            this.loadType = loadType;
            this.roomSession = roomSession;
        }

        /**
         * Runs the branch for loadType; a null result is replaced by a ReturnMessage with error
         * code 173 so onPostExecute always gets an object.
         */
        protected ReturnMessage loadInBackground(Long... params)
        {
            ReturnMessage rm = null;

            switch (loadType)
            {
                case DATALOAD_INIT:
                    // Set on the worker thread before the page is published so
                    // handleProgressResult sees it for this load.
                    initLoading = true;

                    loadLastDraft();

                    rm = loadInit(params);
            	break;

                case DATALOAD_HISTORY_PULLDOWN:
                    rm = loadHistory(params);
                    break;

                case DATALOAD_INIT_LAST_MSGS:
                    rm = loadLastInitMsgs();
                default:
                    break;
            }
            return (rm == null) ? new ReturnMessage(173) : rm;
        }

        @Override
        protected ReturnMessage doInBackground(Long... params)
        {
            return loadInBackground(params);
        }

        /**
         * Runs on the UI thread after the load: hides the pull-down header, applies a saved draft
         * and chains the last-messages load after DATALOAD_INIT, or appends the fetched messages
         * after DATALOAD_INIT_LAST_MSGS.
         */
        protected void handleLoadResult(ReturnMessage rm)
        {
            super.onPostExecute(rm);

            LogUtil.d(TAG, "onPostExecute, rm.errorCode = %d", rm.errorCode);

            if (dialog != null)
            {
                dialog.dismiss();
                dialog = null;
            }

            // The activity may have been destroyed while the task ran; onDestroy nulls these
            // fields.
            if (context == null || mAdapter == null)
            {
                LogUtil.w(TAG, "onPostExecute->instance already been destoryed");
                return;
            }

            if (loadType == DATALOAD_HISTORY_PULLDOWN)
            {
                loadingHeader.setVisibility(View.GONE);
                loadingProgressBar.setVisibility(View.GONE);
            }
            else if (loadType == DATALOAD_INIT)
            {
                if (!VerifyUtil.isNull(lastDraft))
                {
                    actionBar.getChatMsgEt().setText(lastDraft);
                    hasLastDraft = true;
                }

                // The second load has no time range, so it gets an empty parameter array.
                new DataLoadTask(
                    DataLoadTask.DATALOAD_INIT_LAST_MSGS, chatSession).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL,
                    new Long[] {});
            }
            else if (loadType == DATALOAD_INIT_LAST_MSGS && rm != null && rm.isSuccessFul())
            {
                // Fetched messages are appended after the local page, OA statuses are requested
                // for them, and the list jumps to the last row.
                mAdapter.addAll((List<Message>)rm.body);
                reqOaStas(mAdapter.getOaStaReqList());
                mListView.setSelection(mAdapter.getCount() - 1 + mListView.getHeaderViewsCount());
            }
            roomSession = null;
            // Cleared here as well so a history load that never published rows still allows the
            // next pull-down.
            historyLoading = false;
            lastDraft = null;

        }

        /**
         * Receives the page published by loadInit or loadHistory; a successful list body is passed
         * on, and error 158 updates noMoreHistory.
         */
        protected void handleProgressResult(ReturnMessage... values)
        {
            LogUtil.d(TAG, "DataLoadTask->onProgressUpdate");

            ReturnMessage rm = values[0];
            List<Message> allMsgList = null;
            if (rm.isSuccessFul())
            {
                if (rm.body instanceof List<?>)
                {
                    allMsgList = (List<Message>)rm.body;
                }
            }
            else
            {
                // After an initial load, 158 only clears initLoading and keeps history loading
                // enabled; a later 158 stops further pull-down loads.
                if (rm.errorCode == 158)
                {
                    if (initLoading)
                    {
                        noMoreHistory = false;
                        initLoading = false;
                    }
                    else
                    {
                        noMoreHistory = true;
                    }

                }
            }
            processProgressUpdate(allMsgList);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onProgressUpdate(ReturnMessage... values)
        {
            handleProgressResult(values);
        }

        /**
         * During an initial load, reads the session's saved draft from the session info table; an
         * empty draft leaves lastDraft as "".
         */
        private void loadLastDraft()
        {
            if (initLoading)
            {
                ReturnMessage rm1 = AppFactory.getSessionInfoDAO().querySessionInfo(roomSession.chatSessionID);
                if (rm1.isSuccessFul() && rm1.body != null)
                {
                    SessionInfo sessionInfo = (SessionInfo)rm1.body;
                    if (sessionInfo != null && !VerifyUtil.isNull(sessionInfo.lastDraft))
                    {
                        lastDraft = sessionInfo.lastDraft;
                    }

                }
            }
        }

        /**
         * Applies a published page on the UI thread: an initial page replaces the list and scrolls
         * to the end, a history page is inserted at the top while keeping the visible rows in
         * place.
         */
        private void processProgressUpdate(List<Message> allMsgList)
        {
            if (mAdapter == null || mListView == null)
            {
                LogUtil.w(TAG, "DataLoadTask->processProgressUpdate->activity has been destroyed");
                return;
            }

            switch (loadType)
            {
                case DATALOAD_INIT:
                    mAdapter.clear();
                    mAdapter.addAll(allMsgList);
                    reqOaStas(mAdapter.getOaStaReqList());
                    // The last row index adds the header count; e.g. 12 messages and 1 header
                    // select position 12.
                    mListView.setSelection(mAdapter.getCount() - 1 + mListView.getHeaderViewsCount());
                    break;

                case DATALOAD_HISTORY_PULLDOWN:
                    Message firstMsg = mAdapter.getFirstMessage();
                    Message secondMsg = null;
                    int displayMsgCount = 0;

		                    if (allMsgList != null) {
		                        // Counts only the loaded messages that pass the current filter,
		                        // since only those create rows above the old first one.
		                        displayMsgCount = mAdapter.validFilterDataNumber(allMsgList);
		                    }

                    if (displayMsgCount > 0)
                    {
                        secondMsg = allMsgList.get(0);
                    }

                    int headerViewCnt = mListView.getHeaderViewsCount();
                    int firstVisiblePosition = mListView.getFirstVisiblePosition();
                    // The offset is measured before insert, while the old first row is still on
                    // screen.
                    int offsetY = getOffsetY(firstVisiblePosition, firstMsg, secondMsg);

                    mAdapter.insert(allMsgList, 0);
                    loadingHeader.setVisibility(View.GONE);
                    historyLoading = false;

                    // Selects the old first message's new position, loaded rows plus header; e.g.
                    // 5 shown rows and 1 header select position 6 at the saved offset, so the view
                    // does not jump.
                    mListView.setSelectionFromTop(displayMsgCount + headerViewCnt, offsetY);

                    mAdapter.hasValidFilterData(allMsgList);
                    break;

                default:
                    break;
            }
        }

        /**
         * For pull-down loads the header and the historyLoading flag are set on the UI thread
         * before the worker starts.
         */
        @Override
        protected void onPreExecute()
        {
            if (loadType == DATALOAD_HISTORY_PULLDOWN)
            {
                loadingHeader.setVisibility(View.VISIBLE);
                loadingProgressBar.setVisibility(View.VISIBLE);
                historyLoading = true;
            }

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ReturnMessage result)
        {
            handleLoadResult(result);
        }

        /**
         * Reads the newest local page of up to 12 messages for sessionId in queryDirection,
         * ignoring the passed range, and publishes it at once so it shows before the task ends.
         */
        private ReturnMessage loadInit(Long... params)
        {
            ReturnMessage rm =
                SessionMgr.getInstance()
                    .getMsgListFromLocal(sessionId, null, 0, 0, queryDirection,
                        12);

            publishProgress(rm);
            return rm;
        }

        /**
         * Fetches the app session's latest messages through SessionMgr; the result is applied only
         * in handleLoadResult, not through publishProgress.
         */
        private ReturnMessage loadLastInitMsgs()
        {
            ReturnMessage result = null;
            int appId = MyApplication.getInstance().getAppUserId();
            result =
                SessionMgr.getInstance().getHistoryMsgList(appId, roomSession.getToId(),
                    3, 0L, 0L, 1,
                    12);
            return result;
        }

        /**
         * Builds one page of up to 12 older messages ending at eTime: first from local rows newer
         * than the newest stored server timestamp, then, if the page is still short, by pulling
         * from the server and reading what was stored.
         */
        private ReturnMessage loadHistory(Long... params)
        {
            long sTime = params[0];
            long eTime = params[1];
            ReturnMessage rm = null;
            ReturnMessage result = null;
            ReturnMessage result1 = null;
            long serverEndTime = 0;

            long startTime;
            long startTimePlus = 0;

            int historyCount = 0;
            int count = 0;
            if (eTime > 0)
            {
                // The bound is one past eTime so a timestamp equal to eTime is still included.
                startTimePlus = eTime + 1;
            }

            serverEndTime =
                AppFactory.getTimestampDAO().query('t', roomSession.chatSessionID,
                    0L, startTimePlus, (byte)1, 1);

            LogUtil.i(
                TAG,
                "loadHistory->serverEndTime = %d, endTime = %d,startTime = %d",
                serverEndTime, eTime, sTime);

            // Messages between serverEndTime and eTime exist only locally; e.g. 5 are found, so
            // historyCount becomes 5 and the server step may add up to 7.
            if (eTime > serverEndTime)
            {
                result1 = //如果结束时间已经大于服务器时间戳最大值，取本地库中结束时间到服务器时间最大值中间记录
                    SessionMgr.getInstance().getMsgListFromLocal(roomSession.chatSessionID,
                        roomSession.getMsgTypeCondition(), serverEndTime, eTime, 1,
                        12);

                if (result1.isSuccessFul())
                {
                    historyCount += ((List<Message>)result1.body).size();

                    // With no stored server timestamp, the last message of the local batch becomes
                    // the upper bound for the server pull.
                    if (serverEndTime <= 0)
                    {
                        serverEndTime = ((List<Message>)result1.body).get(historyCount - 1).timestamp;
                    }
                }
                else
                {
                    if (serverEndTime <= 0)
                    {
                        serverEndTime = eTime;
                    }
                }
            }

            // The server step runs only while the page is short and an upper bound is known.
            if ((12 - historyCount) > 0 && serverEndTime > 0)
            {
                count = 12 - historyCount;

                startTime =
                    AppFactory.getTimestampDAO().query('t', roomSession.chatSessionID,
                        0L, serverEndTime, (byte)0, 1);
                int appId = MyApplication.getInstance().getAppUserId();

                rm =
                    SessionMgr.getInstance().pullHistoryMsg(roomSession.chatSessionID, appId, roomSession.getToId(),
                        3, startTime, serverEndTime, 1,
                        12);

                if (rm.isSuccessFul())
                {
                    // Recomputes the lower bound after the pull, then reads at most count messages
                    // in that range from the local store.
                    long tmpStartTime =
                        AppFactory.getTimestampDAO().query('t', roomSession.chatSessionID,
                            0L, serverEndTime, (byte)1, 1);

                    result =
                        SessionMgr.getInstance().getMsgListFromLocal(roomSession.chatSessionID,
                            roomSession.getMsgTypeCondition(), tmpStartTime, serverEndTime, 1,
                            count);

                    // Server-range messages are appended after the local batch, or become the
                    // whole page when the local step found none.
                    if (historyCount <= 0)
                    {
                        result1 = result;
                    }
                    else if (result.isSuccessFul())
                    {
                        ((List<Message>)result1.body).addAll((List<Message>)result.body);
                    }

                    rm = result1;
                    result1 = null;
                    result = null;
                }
                else if (historyCount > 0)
                {
                    rm = result1;
                }
            }
            else
            {
                rm = result1;
            }
            publishProgress(rm);
            return rm;
        }

    }

    /**
     * Posted to the list so it runs after the pending adapter change is laid out and getCount
     * includes the new message.
     */
    private void scrollListViewToBottom()
    {
        mListView.post(new Runnable()
        {

            @Override
            public void run()
            {
                // 选择列表的最后一个项
                mListView.setSelection(mAdapter.getCount() - 1 + mListView.getHeaderViewsCount());
            }
        });

    }

    /**
     * Hides the bottom container, the media panel and the smiley panel together, as the list's
     * touch handler needs.
     */
    private void hideBottomLayout()
    {
        bottomPanel.setVisibility(View.GONE);
        mediaPanel.setVisibility(View.GONE);
        smileyPanel.hidden();
    }

    /**
     * Request codes 100 and 101 both deliver picked image paths; each path is sent as an image
     * message with a Base64 thumbnail, and a path whose thumbnail fails only shows a toast.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        LogUtil.d(TAG, "onActivityResult->requestCode = %d, resultCode = %d", requestCode, resultCode);
        switch (requestCode)
        {
            case 100:
            {
                LogUtil.d(TAG, "image from image browser, resultCode = %d", resultCode);
                if (resultCode == RESULT_OK)
                {
                    String[] picList = data.getStringArrayExtra("picture_picken_data");
                    for (String picPath : picList)
                    {
                        APIImageContent imgContent = new APIImageContent();
                        imgContent.mediaId = picPath;
                        // Every picked image is tagged with the FSType detail type.
                        imgContent.detailType = (byte)APIFileDetailType.FSType.getValue();

                        String thumb = ImageUtil.convertThumbToBase64Data(ImageUtil.generateImgThumb(picPath));
                        if (thumb != null)
                        {
                            imgContent.mediaThumb = thumb;
                            transceiver.sendApiImageMsg(imgContent);
                        }
                        else
                        {
                            Toast.makeText(context, context.getString(R.string.common_fail_get_thumb), Toast.LENGTH_SHORT)
                                .show();
                        }
                    }
                }
                break;
            }
            case 101:
            {
                LogUtil.d(TAG, "image from camera, resultCode = %d", resultCode);
                if (resultCode == RESULT_OK)
                {
                    String[] picList = data.getStringArrayExtra("picture_picken_data");
                    for (String picPath : picList)
                    {
                        APIImageContent imgContent = new APIImageContent();
                        imgContent.mediaId = picPath;
                        imgContent.detailType = (byte)APIFileDetailType.FSType.getValue();

                        String thumb = ImageUtil.convertThumbToBase64Data(ImageUtil.generateImgThumb(picPath));
                        if (thumb != null)
                        {
                            imgContent.mediaThumb = thumb;
                            transceiver.sendApiImageMsg(imgContent);
                        }
                        else
                        {
                            Toast.makeText(context, context.getString(R.string.common_fail_get_thumb), Toast.LENGTH_SHORT)
                                .show();
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Opens the tapped image in the full-screen viewer; the downloader's size limit is 10% of the
     * app's memory, taken from the 0.1f factor.
     */
    @Override
    public void onImageClick(String imgUrl)
    {
        if (downloader == null)
        {
            downloader = new FSBitmapDownloader();
            downloader.updateMaxFileSize(DeviceUtil.getMemorySizeOfApp(context, 0.1f));
        }

        if (downloader != null)
        {
            mImgViewer.setDownloader(downloader);
        }

        mImgViewer.setUrl(imgUrl, 1);

        mImgViewer.setVisibility(View.VISIBLE);

        setFullScreen();
    }

    /**
     * Redraws the list and starts the progress loop for the OA action identified by localKey and
     * state; the state is stored under the key "index", which updateOaLoading reads back.
     */
    @Override
    public void onStateChanged(long localKey, int state)
    {
        Bundle bundle = new Bundle();
        bundle.putLong("localKey", localKey);
        bundle.putInt("index", state);
        if (mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
        }

        android.os.Message msg = uiHandler.obtainMessage(UPDATE_OA_LOADING);

        msg.setData(bundle);
        msg.arg1 = state;
        msg.obj = localKey;

        uiHandler.sendMessage(msg);

    }

    /**
     * Applies an OA action's final status to the message, persists it, reports it to the server
     * and then redraws through onStateChanged.
     */
    @Override
    public void onStateChangedWithStatus(long localKey, int state, int status, String external)
    {
        if (mAdapter == null)
        {
            return;
        }

        // The message is taken from the adapter by its local key, so a message that is no longer
        // loaded is not found here.
        Message msg = mAdapter.getMessageByLocalKey(localKey);
        if (msg.content instanceof APIOAContent)
        {
            APIOAContent content = (APIOAContent)msg.content;
            noticeStateChange(msg, status);
            content.status = (short)status;
            updateOAExternalData(content, external);
            updateOaStaDb(msg);
        }

        try
        {
            JSONObject statusJson = new JSONObject();
            int myUserId = MyApplication.getInstance().getAppUserId();
            // app_id is the other party; e.g. with my id 100, a message from 100 to 200 reports
            // 200, and one from 200 to 100 also reports 200.
            if (msg.from.userID == myUserId)
            {
                statusJson.put("app_id", msg.to.userID);
            }
            else
            {
                statusJson.put("app_id", msg.from.userID);
            }
            statusJson.put("seq", msg.seq);
            statusJson.put("status", status);

            JSONArray array = new JSONArray();
            array.put(statusJson);

            updateOaStas(array);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        onStateChanged(localKey, state);
    }

    @Override
    public void onCommand(String string, Object objValue)
    {

    }

    @Override
    public void onMoreAction(final JSONArray array, final long localKey, final int state,
        final OaActionHelper.IOaActionListener listener)
    {
        showMoreActionMenu(array, localKey, state, listener);

    }

    /**
     * While the action is DOING, sets the progress drawable's level and re-posts itself every
     * loading_interval ms; once the state changes, it drops the loading view and the loop ends.
     */
    private void updateOaLoading(Bundle bundle)
    {
        long localKey = bundle.getLong("localKey");
        int state = bundle.getInt("index");
        OaActionHelper.ActionState actionState = OaActionHelper.getInstance().getActionState(localKey, state);
        if (actionState.equals(OaActionHelper.ActionState.DOING))
        {
            ImageView loadView = OaActionHelper.getInstance().getActionLoading(localKey, state);
            if (loadView != null)
            {
                loadView.getDrawable().setLevel(OaActionHelper.getInstance().getActionProgress(localKey, state));
            }
            // A new message is needed each time because the current one is recycled after
            // handleMessage returns.
            android.os.Message msg = uiHandler.obtainMessage(UPDATE_OA_LOADING);
            msg.setData(bundle);
            uiHandler.sendMessageDelayed(msg, loading_interval);
        }
        else
        {
            OaActionHelper.getInstance().setActionLoading(localKey, state, null);
        }
    }

    /**
     * Created with the thread that constructs the activity, the main thread, so its callbacks may
     * touch views.
     */
    Handler uiHandler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case UPDATE_OA_LOADING:
                {
                    updateOaLoading(msg.getData());
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Asks the server for the current status of the given OA messages; with no parameter the task
     * takes the GET_STA action, and it runs on AsyncTask's default executor, not
     * COMMON_THREAD_POOL.
     */
    private void reqOaStas(JSONArray statusArray)
    {
        OAStatusTask statusTask =
            new OAStatusTask(MyApplication.getInstance().getAppUserId(), MyApplication.getInstance()
                .getLoginSessionID(), statusArray);
        statusTask.execute(new Integer[0]);
    }

    /**
     * Sends status changes built in onStateChangedWithStatus to the server.
     */
    private void updateOaStas(JSONArray statusArray)
    {
        OAStatusTask statusTask =
            new OAStatusTask(MyApplication.getInstance().getAppUserId(), MyApplication.getInstance()
                .getLoginSessionID(), statusArray);
        statusTask.execute(OAStatusTask.UPDATE_STA);
    }

    /**
     * Writes the message, keyed by its seq, back to the message table in the background.
     */
    private void updateOaStaDb(Message msg)
    {
        OAStatusTask statusTask =
            new OAStatusTask(msg);
        statusTask.execute(OAStatusTask.UPDATE_DB);
    }

    /**
     * Runs one OA status request chosen by the first execute parameter: query server status,
     * update server status or write one message to the database; only the query result is handled
     * afterwards.
     */
    class OAStatusTask extends AsyncTask<Integer, ReturnMessage, ReturnMessage>
    {

        public static final int GET_STA = 0;

        public static final int UPDATE_STA = 1;

        public static final int UPDATE_DB = 2;

        int action;

        int userId;

        String loginSessionId;

        JSONArray statusArray;

        Message msg;

        /**
         * Constructor for the two server actions; msg stays null, so it must not be run with
         * UPDATE_DB.
         */
        public OAStatusTask(int userId, String loginSessionId, JSONArray statusArray)
        {
            super();

            this.userId = userId;
            this.loginSessionId = loginSessionId;
            this.statusArray = statusArray;

        }

        /**
         * Constructor for UPDATE_DB only; the server fields stay unset.
         */
        public OAStatusTask(Message msg)
        {
            super();
            this.msg = msg;
        }

        @Override
        protected ReturnMessage doInBackground(Integer... params)
        {
            return runRequest(params);
        }

        protected ReturnMessage runRequest(Integer... params)
        {
            Integer inputAction = params.length > 0 ? params[0] : null;
            // No parameter or a null one falls back to GET_STA.
            action = (null == inputAction) ? GET_STA : inputAction.intValue();
            ReturnMessage rm = new ReturnMessage();
            if (action == GET_STA)
            {
                rm = UCClient.getInstance().requestOaMsgStatus(loginSessionId, userId, statusArray);
            }
            else if (action == UPDATE_STA)
            {
                rm = UCClient.getInstance().updateOaMsgStatus(loginSessionId, userId, statusArray);
            }
            else if (action == UPDATE_DB)
            {
                rm = AppFactory.getMessageDAO().updateMsg(msg.seq, msg);
            }
            return rm;
        }

        @Override
        protected void onPostExecute(ReturnMessage result)
        {
            handleStatusResult(result);
        }

        /**
         * For GET_STA, copies each non-negative server status that differs onto the matching
         * message, persists it and removes it from the pending request list; e.g. a reply
         * [{"seq":42,"status":3}] for a message at status 1 sets it to 3.
         */
        protected void handleStatusResult(ReturnMessage result)
        {
            super.onPostExecute(result);

            if (action == GET_STA)
            {
                if (mAdapter == null)
                {
                    return;
                }
                boolean needUpdate = false;
                if (result.isSuccessFul())
                {
                    if (result.body != null)
                    {
                        JSONArray statusArray = (JSONArray)result.body;
                        for (int i = 0; i < statusArray.length(); i++)
                        {
                            JSONObject statusObj = statusArray.optJSONObject(i);
                            if (statusObj != null)
                            {
                                long seq = statusObj.optLong("seq");
                                Integer status = JSONUtil.getInteger(statusObj, "status");
                                if (status != null)
                                {
                                    Message oaMsg =
                                        mAdapter.getMsgBySeq(seq);
                                    if (status.intValue() >= 0
                                        && ((APIOAContent)oaMsg.content).status != status.shortValue())
                                    {
                                        ((APIOAContent)oaMsg.content).status = status.shortValue();
                                        needUpdate = true;
                                        updateOaStaDb(oaMsg);
                                        mAdapter.removeOaStaReqByKey(oaMsg.getLocalKey());
                                    }
                                }
                            }

                        }
                    }
                }

                // The list is redrawn once after all entries, not per changed message.
                if (needUpdate)
                {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Builds the OA action popup from entries 2 and 3 of the action array, as menu items 1 and 2;
     * entries that are missing or not objects add no item.
     */
    private void showMoreActionMenu(final JSONArray array, final long localKey, final int state,
        final OaActionHelper.IOaActionListener listener)
    {
        oaMenu = new MsgPopupMenu(this);
        oaMenu.setTitle(getString(R.string.msg_applytype_title));
        if (array.length() > 2)
        {
            JSONObject json = array.optJSONObject(2);
            if (null != json)
            {
                final String url = json.optString("url");
                // urlauth selects how ComplexViewEngine.addAuth adds credentials to the action URL
                // when the item is clicked.
                final byte urlAuth = (byte)json.optInt("urlauth");
                final Integer needSuggestion = JSONUtil.getInteger(json, "needSuggestion");
                final Integer noEmptySuggestion = JSONUtil.getInteger(json, "noEmptySuggestion");
                final String suggestionName = json.optString("suggestionName");
                final String signatureName = json.optString("signatureName");
                final Integer needSignature = JSONUtil.getInteger(json, "needSignature");
                oaMenu.setMenu1(json.optString("title"), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        final String newUrl = ComplexViewEngine.addAuth(urlAuth, url);

                        // A flag counts as set only when present and equal to 1; if either the
                        // suggestion or the signature is needed, an input window collects them
                        // before the action runs.
                        if ((needSuggestion != null && needSuggestion.intValue() == 1)
                            || (needSignature != null && needSignature.intValue() == 1))
                        {
                            boolean hasSugg = (needSuggestion != null && needSuggestion.intValue() == 1);
                            boolean noEmptySugg = (noEmptySuggestion != null && noEmptySuggestion.intValue() == 1);
                            boolean hasSignature = (needSignature != null && needSignature.intValue() == 1);
                            // The input window is placed under the status bar, anchored to the
                            // filter bar view.
                            EditTextWindow agreeWindow =
                                new EditTextWindow(AppMsgListActivity.this, filterLayout,
                                    DeviceUtil.getStatusBarHeight(AppMsgListActivity.this), hasSugg, noEmptySugg,
                                    hasSignature, new EditTextWindow.EditTextListener()
                                    {
                                        @Override
                                        public void onResult(String suggestionString)
                                        {
                                            OaActionHelper.getInstance().doAction(AppMsgListActivity.this, localKey,
                                                state, newUrl, listener, suggestionName, suggestionString);
                                        }

                                        @Override
                                        public void onResult(String suggestionString, String signatureString)
                                        {
                                            OaActionHelper.getInstance().doAction(AppMsgListActivity.this, localKey,
                                                state, newUrl, listener, suggestionName, suggestionString,
                                                signatureName, signatureString);
                                        }

                                        @Override
                                        public void onFail()
                                        {
                                        }

                                        @Override
                                        public void onCancel()
                                        {
                                        }
                                    });
                            agreeWindow.showPopupWindow(true);
                        }
                        else
                        {
                            // Without input fields, the action runs at once with a null
                            // suggestion.
                            OaActionHelper.getInstance().doAction(AppMsgListActivity.this, localKey, state, newUrl,
                                listener, suggestionName, null);
                        }
                        // The popup closes after every click, while an input window may still be
                        // open.
                        oaMenu.dismiss();
                    }
                }, false);
            }
        }

        // The second action is built the same way as the first, from entry 3 and its own URL and
        // flags.
        if (array.length() > 3)
        {
            JSONObject json = array.optJSONObject(3);
            if (null != json)
            {
                final String refuseUrl = json.optString("url");
                final byte urlAuth = (byte)json.optInt("urlauth");
                final Integer needSuggestion = JSONUtil.getInteger(json, "needSuggestion");
                final Integer noEmptySuggestion = JSONUtil.getInteger(json, "noEmptySuggestion");
                final String suggestionName = json.optString("suggestionName");
                final String signatureName = json.optString("signatureName");
                final Integer needSignature = JSONUtil.getInteger(json, "needSignature");
                oaMenu.setMenu2(json.optString("title"), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        final String newUrl = ComplexViewEngine.addAuth(urlAuth, refuseUrl);
                        if ((needSuggestion != null && needSuggestion.intValue() == 1)
                            || (needSignature != null && needSignature.intValue() == 1))
                        {
                            boolean hasSugg = (needSuggestion != null && needSuggestion.intValue() == 1);
                            boolean noEmptySugg = (noEmptySuggestion != null && noEmptySuggestion.intValue() == 1);
                            boolean hasSignature = (needSignature != null && needSignature.intValue() == 1);
                            EditTextWindow refuseWindow =
                                new EditTextWindow(AppMsgListActivity.this, filterLayout,
                                    DeviceUtil.getStatusBarHeight(AppMsgListActivity.this), hasSugg, noEmptySugg,
                                    hasSignature, new EditTextWindow.EditTextListener()
                                    {
                                        @Override
                                        public void onResult(String suggestionString)
                                        {
                                            OaActionHelper.getInstance().doAction(AppMsgListActivity.this, localKey,
                                                state, newUrl, listener, suggestionName, suggestionString);
                                        }

                                        @Override
                                        public void onResult(String suggestionString, String signatureString)
                                        {
                                            OaActionHelper.getInstance().doAction(AppMsgListActivity.this, localKey,
                                                state, newUrl, listener, suggestionName, suggestionString,
                                                signatureName, signatureString);
                                        }

                                        @Override
                                        public void onFail()
                                        {
                                        }

                                        @Override
                                        public void onCancel()
                                        {
                                        }
                                    });
                            refuseWindow.showPopupWindow(true);
                        }
                        else
                        {
                            OaActionHelper.getInstance().doAction(AppMsgListActivity.this, localKey, state, newUrl,
                                listener, suggestionName, null);
                        }
                        oaMenu.dismiss();
                    }
                }, false);
            }
        }

        // Shown even if no item was added.
        oaMenu.show();
    }

    /**
     * Handles only AppControl messages with the OAStatusChange id; the original OA message is
     * looked up by the seq in the change and is ignored if it is not in the adapter.
     */
    private void onNewOaStateMsg(Message message)
    {
        if (message.protocoltype == APIMessageType.AppControl.getValue()
            && message.protocolid == APIControlMessageId.OAStatusChange.getValue())
        {
            Message oaMsg =
                mAdapter.getMsgBySeq(((APIOAStatusChangeContent)message.content).seq);

            if (oaMsg != null)
            {
                noticeStateChange(oaMsg, ((APIOAStatusChangeContent)message.content).newStatus);

                // The list is redrawn unless the status was already equal.
                if (syncOaStatus(message, oaMsg))
                {
                    mAdapter.notifyDataSetChanged();
                }

            }
        }
    }

    /**
     * Shows the first visible message's time in the floating date line, then lets the adapter
     * decide whether the next row keeps its own time label; each missing item, holder or label
     * ends the method early.
     */
    private void updateFirstItemTime(int firstVisibleItem)
    {
        Message firstVisiblemsg = mAdapter.getItem(firstVisibleItem);
        if (firstVisiblemsg == null)
        {
            LogUtil.i(TAG, "updateFirstItemTime->not found item at %d", firstVisibleItem);
            return;
        }
        dateLineText.setText(DateUtil.formatChatMsgTime(context, firstVisiblemsg.timestamp));
        // The date line is only made visible while the loading header is hidden.
        if (loadingHeader.getVisibility() != View.VISIBLE)
        {
            dateLineText.setVisibility(View.VISIBLE);
            LogUtil.v(TAG, "updateFirstItemTime->set dateline visible");
        }

        Message secondVisiblemsg = mAdapter.getItem(firstVisibleItem + 1);
        if (secondVisiblemsg == null)
        {
            return;
        }
        MsgHolder.ChatViewHolder secondHolder = mAdapter.getViewHolder(secondVisiblemsg.getLocalKey());

        if (secondHolder == null)
        {
            return;
        }

        if (secondHolder.msgTimeTV == null)
        {
            LogUtil.w(TAG, "updateFirstItemTime-> nextHolder.msgTimeTV is null.nextHolder = %s", secondHolder.getClass()
                .getName());
            return;
        }

        mAdapter.setItemTimeVisible(secondHolder, secondVisiblemsg, firstVisiblemsg);

    }

    /**
     * Shows or hides the bottom input bar, doing nothing if that view is missing.
     */
    private void setChatAreaVisible(boolean show)
    {

        final int value = show ? View.VISIBLE : View.GONE;
        if (bottomBar == null)
        {
            return;
        }
        bottomBar.setVisibility(value);
    }

    /**
     * Sets the input bar from cached app info, visible only with ALL permission and sending
     * enabled, then fetches fresh info and updates the bar if the permission or sending flag
     * changed.
     */
    private void getAppInfo()
    {
        AppInfo localInfo = AppInfoMgr.getInstance().getAppInfo(chatSession.toJID.userID);
        if (null != localInfo
            && localInfo.getPermission().equals(AppInfo.PermissionType.ALL)
            && localInfo.enableSendMessage)
        {
            setChatAreaVisible(true);
        }
        else
        {
            setChatAreaVisible(false);
        }

        AppLogoTask task = new AppLogoTask(chatSession.toJID.userID, new OnTaskFinishListener<AppInfo>()
        {

            @Override
            public void onFinish(AppInfo obj)
            {
                if (obj != null)
                {
                    // With no cached info the bar stays hidden here; the fresh info is only
                    // cached, to be read on the next app change event.
                    if (null != localInfo)
                    {
                        if (!(obj.getPermission().equals(localInfo.getPermission()))
                            || obj.enableSendMessage != localInfo.enableSendMessage)
                        {
                            if (obj.getPermission().equals(AppInfo.PermissionType.ALL) && obj.enableSendMessage)
                            {
                                setChatAreaVisible(true);
                            }
                            else
                            {
                                setChatAreaVisible(false);
                            }
                        }
                    }

                    // The fresh info replaces the cached entry under its app id.
                    AppInfoMgr.getInstance().putAppInfo(obj.appId, obj);
                }

            }
        });
        task.execute();

    }

    /**
     * Checks whether a visible OA message moves from status 0 or 11 to 20 into 1 to 10 while the
     * unprocessed filter is active.
     */
    private void noticeStateChange(Message msg, int status)
    {
        APIOAContent oldContent = (APIOAContent)msg.content;
        int oldState = oldContent.status;

        if (mAdapter.isVisible(mListView.getFirstVisiblePosition(), mListView.getLastVisiblePosition(), msg))
        {
            if ((oldState == 0 || (oldState <= 20 && oldState >= 11)) && (status <= 10 && status >= 1))
            {
                if (mAdapter.getFilterType().equals(AppMsgListAdapter.FilterType.UNPROCESS))
                {
                    return;
                }
            }
        }
    }

    /**
     * Index 0, all messages, is the label shown before any choice is made.
     */
    private void initFilterName()
    {
        filterName = new String[4];
        filterName[0] = context.getString(R.string.app_filter_all_msg);
        filterName[1] = context.getString(R.string.app_filter_done_msg);
        filterName[2] = context.getString(R.string.app_filter_undo_msg);
        filterName[3] = context.getString(R.string.app_filter_other_msg);
        filterTv.setText(filterName[0]);
    }

    /**
     * Opens the filter chooser on the current filter with the unread count; a choice sets the
     * adapter filter, jumps to the last row and updates the label.
     */
    private void showFilter()
    {
        choiceWindow =
            new ChoiceWindow(this, filterLayout, DeviceUtil.getStatusBarHeight(this), mAdapter.getFilterType().getValue(),
                filterName, mAdapter.getNewMsgCount(), new AdapterView.OnItemClickListener()
                {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {

                        mAdapter.setFilterType(AppMsgListAdapter.FilterType.buildAction(position));

                        // The last row is selected after refiltering because the row count changes
                        // with the filter.
                        mListView.setSelection(mAdapter.getCount() - 1 + mListView.getHeaderViewsCount());

                        filterTv.setText(filterName[position]);

                        choiceWindow.showPopupWindow(false);
                    }
                });

        choiceWindow.showPopupWindow(true);
    }

    /**
     * On an app change broadcast, re-reads the cached app info and shows the input bar only for
     * ALL permission with sending enabled.
     */
    private void onAppChangeMsg()
    {
        AppInfo latestInfo = AppInfoMgr.getInstance().getAppInfo(chatSession.toJID.userID);
        if (null != latestInfo && AppInfo.PermissionType.ALL.equals(latestInfo.getPermission())
            && latestInfo.enableSendMessage)
        {
            setChatAreaVisible(true);
        }
        else
        {
            setChatAreaVisible(false);
        }
    }

}
