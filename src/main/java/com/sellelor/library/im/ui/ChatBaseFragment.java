/*
 * Runs a chat screen: a message list over a bottom action bar with smiley, media and voice-record
 * panels, all wired together once the view is inflated. Configs and listeners given by the host
 * are kept in fields and pushed into the views by applyConfigToViews, at once if the views exist
 * or else at the end of initInnerListener. The host's query listener is asked for initial data
 * and, when the list rests at its top, for older messages, which insertHistoryMsgs puts in without
 * moving the visible rows. Picked or captured media come back through onActivityResult and go to
 * the send listener. Voice-record callbacks add or remove a placeholder row through a main-thread
 * handler. While a voice message plays, the proximity sensor switches the audio mode.
 */
package com.sellelor.library.im.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sellelor.base.file.UploadCallBack;
import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.local.FileUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.DialogUtil;
import com.sellelor.base.util.DimenUtil;
import com.sellelor.base.util.TimerUtil;
import com.sellelor.base.util.ToastUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.base.util.ViewUtil;
import com.sellelor.library.im.R;
import com.sellelor.library.im.config.ChatFuncConfig;
import com.sellelor.library.im.config.ChatUIConfig;
import com.sellelor.library.im.data.AtData;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.library.im.data.VoiceData;
import com.sellelor.library.im.listener.IAtInputContainer;
import com.sellelor.library.im.listener.IOnKeyDownListener;
import com.sellelor.library.im.listener.MsgEventListener;
import com.sellelor.library.im.listener.OnCaptureMenuClickListener;
import com.sellelor.library.im.listener.OnChatRecordListener;
import com.sellelor.library.im.listener.OnDataQueryListener;
import com.sellelor.library.im.listener.OnInputTextChangeListener;
import com.sellelor.library.im.listener.OnMediaPanelClickListener;
import com.sellelor.library.im.listener.OnMessageSendListener;
import com.sellelor.library.im.listener.OnMsgShowListener;
import com.sellelor.library.im.media.ChatMediaHelper;
import com.sellelor.library.im.media.MediaConstants;
import com.sellelor.library.im.media.ShootImagePreviewActivity;
import com.sellelor.library.im.media.VideoPreviewActivity;
import com.sellelor.library.im.widget.ChatActionBar;
import com.sellelor.library.im.widget.ChatDateLineText;
import com.sellelor.library.im.widget.ChatMediaPanel;
import com.sellelor.library.im.widget.ChatRecordPanel;
import com.sellelor.library.im.widget.ChatRightTips;
import com.sellelor.library.im.widget.RecordWaveView;
import com.sellelor.library.im.widget.SmileyPanel;
import com.sellelor.library.im.widget.VoicePlayer;

import java.io.File;
import java.util.List;

/**
 * Base fragment that also serves as the chat tool chain, handing its configs, player, send
 * handler, adapter-backed cache and listeners to the parts that need them.
 */
public abstract class ChatBaseFragment extends Fragment
        implements SensorEventListener,
        ViewTreeObserver.OnGlobalLayoutListener,
        AbsListView.OnScrollListener,
        OnMediaPanelClickListener,
        IChatToolChain {

    public static final String TAG = "ChatBaseFragment";

    /**
     * Only read here, in setDataQueryListener; nothing in this class sets it.
     */
    protected boolean isDataInited;

    /**
     * Both configs start as default instances, so their getters give non-null values before
     * setArguments is called.
     */
    private ChatUIConfig uiConfig = new ChatUIConfig();
    private ChatFuncConfig funcConfig = new ChatFuncConfig();

    protected Context context;

    protected View rootView;
    protected ListView listView;
    protected ChatDateLineText dateLineText;
    protected FrameLayout bottomPanel;
    protected View loadingProgressView;
    protected View bottomBar;
    protected SmileyPanel smileyPanel;
    protected ChatMediaPanel mediaPanel;
    protected ChatActionBar actionBar;
    protected ChatRecordPanel recordPanel;
    protected ChatRightTips rightTips;

    /**
     * Input container for mentions, passed to the action bar by applyConfigToViews.
     */
    private IAtInputContainer atContainer;
    protected List<AtData> atDataList;

    /**
     * True when the first visible adapter position is 0, which is the loading header row;
     * onScrollStateChanged reads it to decide on a history request.
     */
    protected boolean isFirstRow;
    /**
     * Read through isLoadingHistory; while true, reaching the top requests no more history.
     */
    protected boolean loadingHistory = false;
    protected boolean isChatPaused = false;

    /**
     * Created in initInnerListener on the thread that runs onCreateView, so record-state messages
     * are handled on that thread's looper.
     */
    protected Handler recordStateHandler;
    protected ChatSendHandler sendHandler;

    private OnDataQueryListener dataQueryListener;
    private OnInputTextChangeListener textChangeListener;
    private OnMessageSendListener msgSendListener;
    private OnMsgShowListener msgShowListener;
    private MsgEventListener eventListener;

    /**
     * Day of the last date shown in dateLineText; it starts at 0, so the first real message always
     * sets the date line.
     */
    protected long lastItemTimestamp;
    protected IOnKeyDownListener keyDownListener;
    protected VoicePlayer voicePlayer;
    protected ChatBaseAdapter adapter;
    protected SensorManager sensorManager;
    /**
     * Default proximity sensor; getDefaultSensor gives null on a device that has none.
     */
    private Sensor mProximiny = null;

    /**
     * Set true only after the adapter and panels exist; until then the setters just store their
     * values.
     */
    private boolean isViewInited;
    private UploadCallBack uploadCallBack;

    /**
     * Stores both configs; before the views exist they are applied later by initInnerListener.
     */
    public void setArguments(ChatUIConfig uiConfig, ChatFuncConfig funcConfig) {
        this.uiConfig = uiConfig;
        this.funcConfig = funcConfig;
        if (isViewInited) {
            applyConfigToViews();
        }
    }

    @Override
    public ChatFuncConfig getFuncConfig() {
        return funcConfig;
    }

    @Override
    public ChatUIConfig getUiConfig() {
        return uiConfig;
    }

    @Override
    public VoicePlayer getVoicePlayer() {
        return voicePlayer;
    }

    @Override
    public UploadCallBack getUploadCallBack() {
        return uploadCallBack;
    }

    @Override
    public ChatSendHandler getSendHandler() {
        return sendHandler;
    }

    /**
     * The adapter doubles as the message data cache, so this is null after onDetach.
     */
    @Override
    public IChatDataCache getDataCache() {
        return adapter;
    }

    public IAtInputContainer getAtContainer() {
        return atContainer;
    }

    /**
     * Like the other listener setters, it pushes every stored value to the views again, not just
     * this one.
     */
    public void setMsgSendListener(OnMessageSendListener msgSendListener) {
        this.msgSendListener = msgSendListener;
        if (isViewInited) {
            applyConfigToViews();
        }
    }

    @Override
    public MsgEventListener getEventListener() {
        return eventListener;
    }

    @Override
    public OnMsgShowListener getMsgShowListener() {
        return msgShowListener;
    }

    @Override
    public OnMessageSendListener getMsgSendListener() {
        return msgSendListener;
    }

    public void setEventListener(MsgEventListener eventListener) {
        this.eventListener = eventListener;
        if (isViewInited) {
            applyConfigToViews();
        }
    }

    public void setUploadCallBack(UploadCallBack uploadCallBack) {
        this.uploadCallBack = uploadCallBack;
        if (isViewInited) {
            applyConfigToViews();
        }
    }

    /**
     * Unlike the other setters this does not wait for the views; it asks the new listener for
     * initial data right away while isDataInited is false.
     */
    public void setDataQueryListener(OnDataQueryListener dataQueryListener) {
        this.dataQueryListener = dataQueryListener;
        if (!isDataInited) {
            initData();
        }
    }

    public void setTextChangeListener(OnInputTextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
        if (isViewInited) {
            applyConfigToViews();
        }
    }

    public void setMsgShowListener(OnMsgShowListener msgShowListener) {
        this.msgShowListener = msgShowListener;
        if (isViewInited) {
            applyConfigToViews();
        }
    }

    public void setAtContainer(IAtInputContainer atContainer) {
        this.atContainer = atContainer;
        if (isViewInited) {
            applyConfigToViews();
        }
    }

    /**
     * Both onAttach overloads keep the context, so it is set whichever one the platform calls.
     */
    @Override
    public void onAttach(Context context) {
        LogUtil.i(TAG, "onAttach-context");
        this.context = context;
        super.onAttach(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        LogUtil.i(TAG, "onAttach-activity");
        this.context = activity;
        super.onAttach(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Steps must run in this order: initView finds the panels, initInnerListener needs them
        // and the adapter, and initData may ask for data that fills the adapter.
        rootView = inflater.inflate(R.layout.im_chat_room_fragment, container, false);
        initView(rootView);
        initInnerListener();
        initData();

        return rootView;
    }

    /**
     * Looks up the child views and links the panels to each other, so the action bar can toggle
     * the smiley, media and record panels and the bottom frame that holds them.
     */
    private void initView(View rootView) {
        listView = rootView.findViewById(R.id.chat_room_list_view);
        bottomBar = rootView.findViewById(R.id.common_bottom_bar);
        bottomPanel = rootView.findViewById(R.id.chat_bottom_panel);
        smileyPanel = rootView.findViewById(R.id.chat_smiley_panel);
        mediaPanel = rootView.findViewById(R.id.chat_media_panel);
        actionBar = rootView.findViewById(R.id.chat_action_bar);
        dateLineText = rootView.findViewById(R.id.chat_date_line_tv);

        // The bottom panel starts hidden until the action bar opens it.
        bottomPanel.setVisibility(View.GONE);
        recordPanel = rootView.findViewById(R.id.chat_record_panel);
        RecordWaveView recordWaveView = rootView.findViewById(R.id.chat_record_wave_view);

        recordPanel.setRecordWaveView(recordWaveView);
        recordPanel.setChatActionBar(actionBar);
        mediaPanel.setSmileyPanel(smileyPanel);
        actionBar.setSmileyPanel(smileyPanel);
        actionBar.setBottomLayout(bottomPanel);
        actionBar.setMediaPanel(mediaPanel);
        actionBar.setChatRecordPanel(recordPanel);
        rightTips = rootView.findViewById(R.id.chat_at_message_tips);
    }

    /**
     * Builds the adapter, send handler, touch and scroll handling, voice player and sensor, then
     * marks the views ready and applies the stored configs last, since applyConfigToViews needs
     * the adapter.
     */
    private void initInnerListener() {
        // 添加loading progress bar
        addLoadingPBar();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        adapter = new ChatBaseAdapter(context);
        listView.setAdapter(adapter);

        // The send handler works on the same adapter the list shows.
        sendHandler = new ChatSendHandler(adapter);

        initGlobalTouchListener();

        listView.setOnScrollListener(this);
        recordPanel.setOnChatRecordListener(recordListener);

        // A blank 2 dp footer gives a small gap under the last message.
        View footer = new View(context);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams
                (AbsListView.LayoutParams.MATCH_PARENT, DimenUtil.dip2px(context, 2));
        footer.setLayoutParams(layoutParams);
        listView.addFooterView(footer);

        listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View view, int l, int t, int r, int b, int oldL,
                                       int oldT, int oldR, int oldB) {
                // A negative change of bottom means the list got shorter, for example when the
                // keyboard or a panel opens; it then scrolls down so the newest message stays in
                // view. Example: oldB 1800, b 1200 gives -600, so it scrolls.
                if (b - oldB < 0) {
                    scrollToBottom();
                }
            }
        });

        recordStateHandler = new RecordStateHandler();
        rightTips.setClickTipsListener(new ChatRightTips.ClickTipsListener() {

            @Override
            public void clickTips(AtData data) {
                // Uses the current show listener, which onDetach sets to null.
                msgShowListener.onAtTipsClicked(data);
            }
        });

        // The player gets the adapter; the third argument is null.
        voicePlayer = new VoicePlayer(context, adapter, null);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mProximiny = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        isViewInited = true;
        // Pushes every config and listener stored before the views existed.
        applyConfigToViews();
    }

    protected void updateChatAreaVisibility() {
        // The bottom input bar shows only when the function config grants send permission;
        // otherwise it is GONE.
        setChatAreaVisible(funcConfig.hasMsgSendPermission);
    }

    /**
     * Taps on the message list close the bottom panels and the keyboard.
     */
    private void initGlobalTouchListener() {
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
				/*
                 * 在录音中，不响应事件直接拦截
				 */
                if (ChatBaseFragment.this.recordPanel.isRecording()) {
                    // Returning true consumes every touch, so the list neither scrolls nor reacts
                    // while recording.
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideBottomLayout();
                    // During an avatar long-click the keyboard is left open.
                    if (!ChatBaseFragment.this.actionBar.avatarLongClick) {
                        ViewUtil.hideSoftInputPanel(context, actionBar.getChatMsgTV());
                    }
                    v.performClick();
                }
                // Returning false lets the list go on with its own scrolling and clicks.
                return false;
            }
        });
    }

    /**
     * Hands the current configs and listeners to the adapter, panels, action bar and mention tips;
     * it reads the adapter and panels without null checks, so it only runs once isViewInited is
     * true.
     */
    protected void applyConfigToViews() {
        adapter.setMessageEventListener(eventListener);
        adapter.setShowListener(msgShowListener);
        adapter.setUiConfig(uiConfig);
        smileyPanel.initListener(msgSendListener);
        smileyPanel.setEnableDynamicEmoji(funcConfig.dyemojiAvailable);
        mediaPanel.setFuncConfig(funcConfig);
        // This fragment receives media menu clicks in onMenuItemClick.
        mediaPanel.setMenuClickListener(this);
        actionBar.setMsgSender(msgSendListener);
        actionBar.setInputTextListener(textChangeListener);
        actionBar.setFuncConfig(funcConfig);
        actionBar.setAtContainer(atContainer);
        rightTips.setUserShowListener(msgShowListener);
    }

    /**
     * Asks for the initial data with both arguments 0L; with no listener yet it does nothing, and
     * setDataQueryListener calls it again once one is given.
     */
    private void initData() {
        if (dataQueryListener != null) {
            dataQueryListener.onDataQueryInit(0L, 0L);
        }
    }

    private void setChatAreaVisible(boolean visible) {
        // Before onCreateView, bottomBar is null, so the call is ignored.
        if (bottomBar == null) {
            return;
        }

        int visibility = visible ? View.VISIBLE : View.GONE;
        bottomBar.setVisibility(visibility);
    }

    public void setAtDataList(List<AtData> atDataList) {
        this.atDataList = atDataList;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start begins with all bottom panels closed and the action bar buttons reset.
        hideBottomLayout();
    }

    public void onBackPressed() {
        LogUtil.d(ChatBaseFragment.TAG, "onBackPressed");
        // 点击返回时隐藏键盘
        ViewUtil.hideSoftInputPanel(context, actionBar.getChatMsgTV());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so sensor events arrive only while the
        // fragment is resumed.
        sensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
        // Leaving the screen also closes the input method.
        actionBar.hideInputMethodPanel();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Shows the date of the top visible message in the floating date line, changing it only when
     * the day changes.
     */
    protected void updateFirstItemTime(int firstVisibleItem) {
        if (adapter.isEmpty()) {
            return;
        }

        // List positions count the loading header, so its count is taken away to get the adapter
        // index, and the header itself maps to index 0. Example: with one header, position 5 gives
        // item 4 and position 0 gives item 0.
        BaseData msg = adapter.getItem(Math.max(firstVisibleItem - listView.getHeaderViewsCount(), 0));
        if (msg == null) {
            LogUtil.w(TAG, "updateFirstItemTime->not found item at %d", firstVisibleItem);
            return;
        }

        // A message on the same day as the last shown one leaves the date line as it is.
        if (!DateUtil.isSameDay(lastItemTimestamp, msg.timestamp)) {
            lastItemTimestamp = msg.timestamp;
            dateLineText.setText(DateUtil.formatMonthDay(context, msg.timestamp));
            dateLineText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

        LogUtil.v(TAG, "first: %d, visibleCount: %d, totalCount: %d",
                firstVisibleItem, visibleItemCount, totalItemCount);

        // Position 0 is the loading header, so this is true once the top of the list is visible.
        isFirstRow = firstVisibleItem == 0;
        updateFirstItemTime(firstVisibleItem);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        LogUtil.v(TAG, "isFirstRow: %b, scrollState: %d", isFirstRow, scrollState);
        // History is requested only when scrolling stops at the top, no load is running and a
        // query listener exists.
        if (isFirstRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoadingHistory()
                && dataQueryListener != null) {
            // fetch history msg
            BaseData first = adapter.getItem(0);
            // Older messages are asked for by the timestamp of the current first message, or 0
            // when the list is empty.
            long time = (first == null) ? 0 : first.timestamp;
            dataQueryListener.onDataQueryHistory(time);
        }
    }

    @Override
    public void onGlobalLayout() {

    }

    /**
     * Subclasses can set loadingHistory to hold back repeat history requests while one is running.
     */
    protected boolean isLoadingHistory() {
        return loadingHistory;
    }

    /**
     * Chooses the action by the menu item's label resource: the photo label opens the image
     * picker, the shoot label opens the capture menu, and other items do nothing here.
     */
    @Override
    public void onMenuItemClick(ChatMediaPanel.MediaMenu mediaItem) {
        LogUtil.i(TAG, "onMenuItemClick->mediaItem: %s", mediaItem);
        // 点击了图片菜单
        if (mediaItem.txtId == R.string.im_chat_media_photo_label) {
            ChatMediaHelper.chooseImageForResult(getActivity(), MediaConstants.REQUESTCODE_SELECT_IMAGE, null);
        }
        // 点击了拍照菜单
        else if (mediaItem.txtId == R.string.im_chat_media_shoot_label) {
            showCaptureMenu();
        }
    }

    protected void showCaptureMenu() {
        OnCaptureMenuClickListener listener = new OnCaptureMenuClickListener() {

            @Override
            public void onVideoMenuClick(Dialog dialog) {
                ChatMediaHelper.startCaptureVideo(getActivity(), MediaConstants.REQUESTCODE_CAPTURE_VIDEO, null);
            }

            @Override
            public void onImageMenuClick(Dialog dialog) {
                startCaptureImage();
            }
        };

        // The dialog gets the image and video capture switches from the function config.
        ChatMediaHelper.showCaptureMenuDialog(getActivity(),
                getFuncConfig().imageCaptureAvailable,
                getFuncConfig().videoCaptureAvailable,
                listener);
    }

    /**
     * Starts the camera and keeps the returned file path on the media panel, where
     * onActivityResult reads it back for REQUESTCODE_CAPTURE_IMAGE.
     */
    private void startCaptureImage() {
        // 启动拍照界面
        String filePath = ChatMediaHelper.startCaptureImage(getActivity(), MediaConstants.REQUESTCODE_CAPTURE_IMAGE, null);
        LogUtil.i(TAG, "start capture image, imagePath: %s", filePath);
        // 保存filePath,以在拍摄结果返回时使用
        mediaPanel.setCurShootFileName(filePath);
    }

    protected void showLoadingProgress() {
        loadingProgressView.setVisibility(View.VISIBLE);
        // The date line is hidden while the loading header shows.
        dateLineText.setVisibility(View.GONE);
    }

    protected void hideLoadingProgress() {
        loadingProgressView.setVisibility(View.GONE);
        // The date line returns only when there is at least one message to date.
        if (adapter.getCount() > 0) {
            dateLineText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Inserts older messages at the top and keeps the rows the user was reading at the same place
     * on screen.
     */
    protected void insertHistoryMsgs(List<BaseData> insertTemp) {
        if (TxtUtil.isEmpty(insertTemp)) {
            // An empty or null batch means no older messages; the user gets a toast and nothing
            // changes.
            ToastUtil.showToast(context, context.getString(R.string.chat_no_more_msg), false);
            return;
        }

        BaseData firstMsg = adapter.getFirstItem();
        BaseData newFirstMsg = (insertTemp != null && insertTemp.size() > 0) ? insertTemp.get(0)
                : null;

        int headerViewSize = listView.getHeaderViewsCount();
        int insertSize = insertTemp.size();
        // The offset must be measured before the insert, while the old first row is still laid
        // out.
        int top = getOffsetY(listView.getFirstVisiblePosition(), firstMsg, newFirstMsg);
        adapter.insert(insertTemp, 0);
        // 记录插入前的第一位置,用于保持界面停留在插入前的对应位置
        if (top > 0) {
            // After the insert the old first row sits at insertSize plus the header count; it is
            // put back at its old top. Example: 20 new messages and 1 header give position 21.
            // With a top of 0 or less the list is left where it is.
            listView.setSelectionFromTop(insertSize + headerViewSize, top);
        }
    }

    /**
     * Sends on results from the picker, camera and preview screens; retakes start the camera
     * again. Every request code is passed on to super at the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "onActivityResult->requestCode = %d, resultCode = %d",
                requestCode, resultCode);

        switch (requestCode) {
            //拍摄回来的视频
            case MediaConstants.REQUESTCODE_CAPTURE_VIDEO:
                // 拍摄成功时
                if (resultCode == Activity.RESULT_OK) {
                    VideoData videoData = data.getParcelableExtra("extra_media_data");
                    if (videoData != null) {
                        // The video send runs on the UI thread 300 ms later rather than at once.
                        TimerUtil.executeOnUI(new Runnable() {

                            @Override
                            public void run() {
                                msgSendListener.onVideoSend(videoData);
                            }
                        }, 300);
                    } else {
                        LogUtil.e(TAG, "onActivityResult->capture video: content is null");
                    }
                }

                // 用户取消了视频拍摄时
                else if (resultCode == Activity.RESULT_CANCELED) {
                    LogUtil.i(TAG, "onActviityResult->capture video: canceled");
                }

                // 用户要求重新拍摄时
                else if (resultCode == MediaConstants.RESULTCODE_CAPTURE_RETAKE) {
                    LogUtil.i(TAG, "onActviityResult->capture video: retake");
                    // 重新拍摄视频
                    ChatMediaHelper.startCaptureVideo(getActivity(), MediaConstants.REQUESTCODE_CAPTURE_VIDEO, null);
                }
                // Results other than OK, cancel or retake are ignored for this request.
                break;
            //拍摄回来的图片
            case MediaConstants.REQUESTCODE_CAPTURE_IMAGE:
                // 拍摄成功后
                if (resultCode == Activity.RESULT_OK) {
                    // This path was stored by startCaptureImage. It is cleared after each result
                    // for request 17 other than a retake, so it is not reused for a later result.
                    String shootFilePath = mediaPanel.getCurShootFileName();
                    // 对拍摄的图片进行预览
                    if (!TextUtils.isEmpty(shootFilePath)
                            && FileUtil.fileExists(shootFilePath)) {
                        // 启动拍摄图片预览界面
                        Intent previewIntent = new Intent(this.context,
                                ShootImagePreviewActivity.class);
                        // The preview screen reports back under REQUESTCODE_PREVIEW_CAPTURE_IMAGE,
                        // handled further down.
                        previewIntent.putExtra("extra_file_path", shootFilePath);
                        startActivityForResult(previewIntent, MediaConstants.REQUESTCODE_PREVIEW_CAPTURE_IMAGE);
                    } else {
                        LogUtil.i(TAG, "onActivityResult->invalid curShootFile: %s",
                                shootFilePath);
                    }
                }

                // 用户要求重新拍摄时
                else if (resultCode == MediaConstants.RESULTCODE_CAPTURE_RETAKE) {
                    LogUtil.i(TAG, "onActviityResult->capture image: retake");
                    // This break skips the clearing below, so the path just saved by
                    // startCaptureImage stays for the next result.
                    startCaptureImage();
                    break;
                }

                // 用户取消拍摄后
                else if (resultCode == Activity.RESULT_CANCELED) {
                    LogUtil.i(TAG, "onActivityResult->user canceled thre image capture");
                }

                // 清除当前拍摄的图片文件路径
                mediaPanel.setCurShootFileName(null);
                break;
            //从媒体选择器返回的
            case MediaConstants.REQUESTCODE_SELECT_IMAGE:
                // 从选择列表返回
                if (resultCode == Activity.RESULT_OK) {
                    // Each picked item is sent by type; items that are neither ImageData nor
                    // VideoData are skipped.
                    List<BaseData> mediaList = data.getParcelableArrayListExtra("extra_media_data_list");
                    // 逐个发送选中的图片和视频
                    for (BaseData baseData : mediaList) {
                        if (baseData instanceof ImageData) {
                            msgSendListener.onImageSend((ImageData) baseData);
                        } else if (baseData instanceof VideoData) {
                            msgSendListener.onVideoSend((VideoData) baseData);
                        }
                    }
                    LogUtil.i(TAG, "image select: %s", mediaList);
                }

                // 用户取消了选择
                else if (resultCode == Activity.RESULT_CANCELED) {
                    LogUtil.i(TAG, "user cancel media select");
                }
                break;
            //预览界面之后，返回来发出的图
            case MediaConstants.REQUESTCODE_PREVIEW_CAPTURE_IMAGE:
                // 类型为拍摄预览时
                if (resultCode == Activity.RESULT_OK) {
                    ImageData imageData = data.getParcelableExtra("extra_media_data");
                    if (imageData != null) {
                        // Like the video case, the image send runs on the UI thread after 300 ms.
                        TimerUtil.executeOnUI(new Runnable() {

                            @Override
                            public void run() {
                                msgSendListener.onImageSend(imageData);
                            }
                        }, 300);
                    } else {
                        LogUtil.e(TAG, "onActivityResult->preview image: content is null");
                    }
                }

                // 状态是图片拍摄预览后的重新拍摄
                else if (resultCode == MediaConstants.RESULTCODE_CAPTURE_RETAKE) {
                    LogUtil.i(TAG, "onActviityResult->preview image: retake");
                    // A retake from the preview starts a new capture, which saves a new path for
                    // the next capture result.
                    startCaptureImage();
                }

                // 取消预览
                else if (resultCode == Activity.RESULT_CANCELED) {
                    LogUtil.i(TAG, "onActviityResult->preview image: canceled");
                }
                break;

            case MediaConstants.REQUESTCODE_CAPTURE_VIDEO_SYSTEM:
                if (resultCode == Activity.RESULT_OK) {
                    // The system recorder may give no Uri in its result, so the newest video in
                    // the media store is used then.
                    Uri uri = data.getData();
                    if (uri == null) {
                        // intent没有数据时,读取本地最后一次拍摄的视频
                        uri = getLatestVideoUri(ChatBaseFragment.this.context);
                        if (uri == null) {
                            LogUtil.i(TAG, "onActivityResult->no video found");
                            break;
                        }
                    }
                    String path = null;
                    // Asks the content resolver for the file path column; when no row comes back,
                    // the Uri's own path is used.
                    String[] filePathColumn = {MediaStore.Video.Media.DATA};
                    Cursor cursor = ChatBaseFragment.this.context.getContentResolver().query(uri,
                            filePathColumn, null, null, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        path = cursor.getString(0);
                    } else {
                        path = uri.getPath();
                    }
                    // The cursor is closed on every path once the path has been read.
                    if (cursor != null) {
                        cursor.close();
                    }

                    // The recorded video opens in the preview screen as a shoot preview, with the
                    // file path it found, and answers under REQUESTCODE_PREVIEW_CAPTURE_VIDEO.
                    Intent previewIntent = new Intent(ChatBaseFragment.this.context,
                            VideoPreviewActivity.class);
                    previewIntent.putExtra("extra_video_preview_type", MediaConstants.VIDEO_PREVIEW_TYPE_SHOOT);
                    previewIntent.putExtra("extra_file_path", path);
                    ChatBaseFragment.this.startActivityForResult(previewIntent, MediaConstants.REQUESTCODE_PREVIEW_CAPTURE_VIDEO);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    LogUtil.i(TAG, "onActivityResult->user canceled the video capture");
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rows are sorted by DATE_ADDED descending, so the first row is the newest video. Returns a
     * file Uri for its path, or null when the query gives no cursor or no path.
     */
    Uri getLatestVideoUri(Context context) {
        String[] projection = new String[]{
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_ADDED};
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            // 视频数据缓存路径
            int dataIdx = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            String path = cursor.moveToFirst() ? cursor.getString(dataIdx) : null;

            cursor.close();
            return path == null ? null : Uri.fromFile(new File(path));
        }
        return null;
    }

    /**
     * Stored for subclasses; onKeyDown here sends keys to the voice player instead.
     */
    public void setOnKeyDownListener(IOnKeyDownListener keyDownListener) {
        this.keyDownListener = keyDownListener;
    }

    /**
     * 录音回调
     */
    private OnChatRecordListener recordListener = new OnChatRecordListener() {

        @Override
        public void onFinishedRecord(VoiceData data, String content) {
            LogUtil.d(TAG, " OnChatRecordListener-> onFinishRecord->%s", content);
            if (data == null) {
                return;
            }
            VoiceData contentVoice = ChatMediaHelper.genVoiceData(content);

            if (contentVoice != null) {
                LogUtil.d(TAG, "data.localId= %s , recordState = %d,", data.localId, data.recordState);
                // The parsed duration, file name, size and download address are copied onto the
                // placeholder, so the message sent is the same object already in the list.
                data.mediaDuration = contentVoice.mediaDuration;
                data.mediaFileName = contentVoice.mediaFileName;
                data.mediaSize = contentVoice.mediaSize;
                data.mediaDownUrl = contentVoice.mediaDownUrl;
                msgSendListener.onVoiceSend(data);
            } else {
                LogUtil.d(TAG, " OnChatRecordListener-> onFinishedRecord ,content is null");

                // A failed parse with no free internal space gets a disk-full toast; either way
                // the placeholder row is removed.
                if (!DeviceUtil.isPathHasSpace(DeviceUtil.getInternalFilesDir(context))) {
                    int resId = R.string.common_disk_full_msg;
                    ToastUtil.showToast(context, context.getString(resId), false);
                }
                removeRecordMsg(data);
            }
        }

        @Override
        public void onCanceledRecord(VoiceData data) {
            if (data == null) {
                return;
            }
            LogUtil.d(TAG, "data.localId = %s, recordState = %d,", data.localId, data.recordState);
            //删除录音假消息
            removeRecordMsg(data);
        }

        @Override
        public void noVolumeRecord(VoiceData data) {
            if (data == null) {
                return;
            }
            LogUtil.d(TAG, "data.localId= %s, recordState = %d,", data.localId, data.recordState);
            // A recording with no volume is taken as missing permission: an alert is shown and the
            // placeholder is dropped.
            DialogUtil.showAlertMessage(context.getString(R.string.common_record_permission_title),
                    context.getString(R.string.common_record_permission_error),
                    context);

            removeRecordMsg(data);
        }

        @Override
        public void onStartRecord(VoiceData data) {
            if (data == null) return;
            LogUtil.d(TAG, "data.localId= %s,msgState = %d", data.localId, data.msgState);
            // When recording starts, the placeholder is added to the list.
            updateRecordMsg(data);
        }

        @Override
        public void onStopPlayVoice() {
            // Stops any voice playback when the record panel asks.
            voicePlayer.stop();
        }

        // Posts the add (what 12) to recordStateHandler instead of touching the adapter directly,
        // so the list changes on the handler's thread.
        private void updateRecordMsg(VoiceData inData) {
            if (inData == null) return;
            Message msg = new Message();
            msg.what = 12;
            msg.obj = inData;
            recordStateHandler.sendMessage(msg);
        }

        // Posts the remove (what 11) the same way.
        private void removeRecordMsg(VoiceData data) {
            if (data == null) return;
            Message msg = new Message();
            msg.what = 11;
            msg.obj = data;
            recordStateHandler.sendMessage(msg);
        }
    };

    //录音涉及到的主线程的更新动作
    class RecordStateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) return;
            int what = msg.what;
            BaseData data = (BaseData) msg.obj;
            switch (what) {
                case 12:
                    LogUtil.d(TAG, "update data, localId =%s", data.localId);
                    // The adapter null check covers messages handled after onDetach has cleared
                    // it.
                    if (adapter != null) {
                        adapter.add(data);
                    }
                    break;
                case 11:
                    LogUtil.d(TAG, "remove data , localId = %s", data.localId);
                    // Only a row still in the adapter is removed, so a second remove for the same
                    // data does nothing.
                    if (adapter != null && adapter.contains(data)) {
                        adapter.remove(data);
                    }
                    break;
            }
        }
    }

    /**
     * Inflates the loading indicator as the list's header row, hidden until showLoadingProgress.
     */
    private void addLoadingPBar() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingProgressView = inflater.inflate(R.layout.im_common_loading_progress, null, false);
        listView.addHeaderView(loadingProgressView);
        loadingProgressView.setVisibility(View.GONE);
    }

    /**
     * 显示底部媒体面板,隐藏表情面板和软键盘
     */
    private void showBottomLayout() {
        // Opens the media panel in the bottom frame and closes the smiley panel and keyboard, so
        // only one input area shows.
        bottomPanel.setVisibility(View.VISIBLE);
        mediaPanel.setVisibility(View.VISIBLE);
        smileyPanel.hidden();
        ViewUtil.hideSoftInputPanel(context, actionBar.getChatMsgTV());
    }

    /**
     * 隐藏底部区域,还原按钮背景和弹出输入区域
     */
    private void hideBottomLayout() {
        // Collapses the bottom frame and every panel, including the record panel, and resets the
        // action bar buttons.
        bottomPanel.setVisibility(View.GONE);
        mediaPanel.setVisibility(View.GONE);
        smileyPanel.hidden();
        recordPanel.hidden();
        actionBar.resetBtn();
    }

    protected void scrollToBottom() {
        // getCount includes the header and footer, so this selects past the last message row and
        // the list moves to its end.
        listView.setSelection(listView.getCount());
    }

    /**
     * Gives the pixel top of the first message row on screen, used to restore its place after
     * history is inserted.
     */
    private int getOffsetY(int firstVisibleItem, BaseData firstMsg, BaseData newFirstMsg) {
        View itemView;
        // At position 0 child 0 is the loading header, so the first message row is child 1.
        if (firstVisibleItem == 0) {
            itemView = listView.getChildAt(1);
        } else {
            itemView = listView.getChildAt(0);
        }

        if (itemView == null) {
            // With no row laid out the offset is 0, and insertHistoryMsgs then does not
            // reposition.
            return 0;
        }

        int top = itemView.getTop();
        View dateTv = itemView.findViewById(R.id.chat_date_line_tv);
        if (dateTv != null && (dateTv.getVisibility() == View.VISIBLE) && firstMsg != null
                && newFirstMsg != null) {
            if (DateUtil.isSameDay(newFirstMsg.timestamp, firstMsg.timestamp)) {
                // The cast assumes the date line sits in a LinearLayout inside the row.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dateTv
                        .getLayoutParams();
                top += dateTv.getHeight() + params.topMargin + params.bottomMargin;
            }
        }

        return top;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Switches voice playback audio by how near the proximity sensor reads, but only while the
     * player is playing and earphone mode is off.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        LogUtil.v(TAG, "onSensorChanged->");
        // 听筒模式下不切换音频模式
        if (isEarphoneMode()) {
            return;
        }
        if (!voicePlayer.isPlaying()) {
            return;
        }

        AudioManager mAudioManager = voicePlayer.getAudioManager();
        if (mAudioManager == null) {
            return;
        }

        float f_proximiny = event.values[0];
        LogUtil.d(TAG, " onSensorChanged--> f_proximiny = %f,MaximumRange= %f", f_proximiny, mProximiny.getMaximumRange());
        // A reading at or above the sensor's maximum range counts as far and uses normal mode;
        // anything nearer uses in-communication mode. Example: with a maximum of 5.0, a reading of
        // 0.0 picks in-communication and 5.0 picks normal.
        if (f_proximiny >= mProximiny.getMaximumRange()) {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        } else {
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    /**
     * Passes key presses to the voice player; after onDetach there is no player and false is
     * returned.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (voicePlayer == null) {
            return false;
        }

        return voicePlayer.onKeyDown(keyCode, event);
    }

    /**
     * 是否用听筒模式
     */
    @Override
    public boolean isEarphoneMode() {
        // Returns false here; subclasses can override it, and a true value stops onSensorChanged
        // from changing the audio mode.
        return false;
    }

    private boolean isSingleChat() {
        return false;
    }

    /**
     * Clears and drops the send handler, adapter and player, and the event, send and show
     * listeners; after this getDataCache, getVoicePlayer and getSendHandler return null.
     */
    @Override
    public void onDetach() {
        LogUtil.i(TAG, "onDetach");
        // The send handler is cleared before the adapter it was built on.
        if (sendHandler != null) {
            sendHandler.clear();
            sendHandler = null;
        }

        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }

        if (voicePlayer != null) {
            voicePlayer.clear();
            voicePlayer = null;
        }

        eventListener = null;
        msgSendListener = null;
        msgShowListener = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Only logs; the views and helpers are released in onDetach.
        LogUtil.i(TAG, "onDestroyView");
        super.onDestroyView();
    }
}
