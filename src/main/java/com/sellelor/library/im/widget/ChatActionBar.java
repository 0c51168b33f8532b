/*
 * Chat footer bar that lets the user type and send text, switch to a voice-record panel, open a
 * media panel or a smiley panel, and see a GIF popup when the typed text matches a dynamic emoji.
 * The constructor inflates the layout, finds the views and wires the click, touch, paste, text and
 * delete-key listeners. Panels, bottom layout, config, sender and listeners come in later through
 * setters, and most switching methods use them without null checks, so callers must set them
 * before the user interacts. Each mode switch hides or shows the bottom panels and the keyboard,
 * swaps which toggle buttons are visible, and then lets updateVoipSwitchView pick the send or
 * voice button from the current text.
 */
package com.sellelor.library.im.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sellelor.base.emoji.EmojiIconEditText;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.library.im.R;
import com.sellelor.library.im.config.ChatFuncConfig;
import com.sellelor.library.im.data.DyEmojiData;
import com.sellelor.library.im.dyemoji.DynamicEmojiManager;
import com.sellelor.library.im.dyemoji.EmojiItem;
import com.sellelor.library.im.dyemoji.GifPopView;
import com.sellelor.library.im.listener.ChatPasteListener;
import com.sellelor.library.im.listener.IAtInputContainer;
import com.sellelor.library.im.listener.OnInputTextChangeListener;
import com.sellelor.library.im.listener.OnMessageSendListener;
import com.sellelor.library.im.util.MsgUtil;

import java.util.List;

/**
 * 底部操作区域控件
 * 
 */
public class ChatActionBar extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "ChatActionBar";

    private LinearLayout rootChatLayout;
    private Button mediaSwitchBtn;
    private Button voipSwitchBtn;
    private Button yunkuBtn;
    private Button textSwitchBtn;
    private Button textSwitchLeftBtn;
    private Button textSwitchLeftLeftBtn;

    private Button sendMsgBtn;
    private Button smileyBtn;
    private View chatTextArea;
    private EmojiIconEditText chatMsgTV;
    private ChatRecordPanel chatRecordPanel;
    private ChatPasteListener chatPasteListener;
    private int toDelKeyUpIndex = -1;

    private InputMethodManager imm;
    private ChatMediaPanel mediaPanel;
    private SmileyPanel smileyPanel;
    private View bottomLayout;

    private OnInputTextChangeListener inputTextListener;
    private OnMessageSendListener msgSender;
    private ChatFuncConfig funcConfig;

    private IAtInputContainer atContainer;

    private Context context;
    private GifPopView gifPopView;
    /**
     * True while a restored draft is exactly the at character, so the watcher skips one
     * at-trigger. It is cleared after the next non-empty insertion.
     */
    private boolean atDraftFlag = false;
    private boolean lastDraftFlag = false;
    public boolean avatarLongClick = false;

    /**
     * Gates the GIF popup. Until setActivityLoadFlag(true) is called, a matching emoji description
     * shows nothing.
     */
    private boolean bActivityLoaded = false;

    private TextWatcher msgWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s == null) {
                return;
            }
            // Only the newly inserted chunk is checked: typing "@" after "hi " gives start 3 and
            // count 1, so the value is "@". Pure deletions have count 0, give an empty string and
            // return early.
            String currentValue = s.subSequence(start, start + count).toString();
            if (TxtUtil.isEmpty(currentValue)) {
                return;
            }

            // Fires only when the whole inserted chunk equals the at character, so pasting "@bob"
            // does not trigger it. inputTextListener is called without a null check, so it must be
            // set before the user can type the at character.
            if (!atDraftFlag && currentValue.equalsIgnoreCase(funcConfig.TEXT_AT_CHAR)) {
                inputTextListener.onAtCharInput();
            }
            // Cleared after any non-empty insertion, so the restored draft suppresses the
            // at-trigger only once.
            atDraftFlag = false;
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // Runs on every edit so the send button and the voice button track whether the field
            // holds non-blank text.
            updateVoipSwitchView();
            final String currentValue = s.toString();

            // The lookup uses the entire field content, not just the inserted chunk, and it runs
            // even before the load flag allows a popup.
            final EmojiItem emojiItem = DynamicEmojiManager.getInstance().searchByDes(context,
                    currentValue);

            if(!bActivityLoaded)
                return;
            
            // The previous popup is dismissed first, so at most one GIF popup from this bar is on
            // screen.
            if (emojiItem != null) {
                if (gifPopView != null) {
                    gifPopView.dismiss();
                }
                gifPopView = new GifPopView(context);
                gifPopView.createPopWindow(emojiItem.path);
                gifPopView.showPopView(rootChatLayout, 0, 10, 5);
                gifPopView.setDyEmojiListener(new GifPopView.EmojiEventListener() {
                    @Override
                    public void emojiPopClick() {
                        // The message payload identifies the GIF by the matched item's package id
                        // and emoji index.
                        DyEmojiData data = new DyEmojiData();
                        data.type = 0;
                        data.packageId = emojiItem.packageID;
                        data.emIndex = emojiItem.emIndex;

                        // 发送GIF
                        msgSender.onEmojiSend(data);
                        // Clearing the field re-runs afterTextChanged, which hides the send button
                        // again through updateVoipSwitchView.
                        chatMsgTV.setText("");
                    }
                });
            }
        }
    };

    public void setActivityLoadFlag(boolean bLoaded){
        this.bActivityLoaded = bLoaded;
    }
    
    public ChatActionBar(Context context) {
        this(context, null);
    }

    public ChatActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflation must come before init and initListener, because both look up child views of the
     * inflated layout. funcConfig is still null at this point.
     */
    public ChatActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // 从xml中获得布局
        LayoutInflater.from(context).inflate(R.layout.im_chat_footer, this, true);

        init();
        initListener();
    }

    private void init() {
        rootChatLayout = (LinearLayout) this.findViewById(R.id.chat_bar_area);
        mediaSwitchBtn = (Button) findViewById(R.id.chat_media_btn);
        voipSwitchBtn = (Button) findViewById(R.id.chat_voip_btn);
        yunkuBtn = (Button) findViewById(R.id.chat_yunku_btn);
        textSwitchBtn = (Button) findViewById(R.id.chat_keyboard_btn);
        textSwitchLeftBtn = (Button) findViewById(R.id.chat_keyboard_btn_left);
        textSwitchLeftLeftBtn = (Button) findViewById(R.id.chat_keyboard_btn_left_left);

        sendMsgBtn = (Button) findViewById(R.id.common_send_btn);
        smileyBtn = (Button) findViewById(R.id.chat_smiley_btn);
        chatTextArea = findViewById(R.id.chat_text_area);
        chatMsgTV = (EmojiIconEditText) findViewById(R.id.chat_text_tv);

    }

    /**
     * The keyboard toggle follows the voice button only when the config enables it. funcConfig
     * must already be set.
     */
    public void setvoipSwitchBtnVisible(int visible) {
        voipSwitchBtn.setVisibility(visible);
        if (funcConfig.textSwitchVisible) {
            textSwitchBtn.setVisibility(visible);
        }
    }

    /**
     * When this runs from the constructor, msgSender is still null. setMsgSender later passes the
     * real sender to the paste listener.
     */
    public void initListener() {
        sendMsgBtn.setOnClickListener(this);
        mediaSwitchBtn.setOnClickListener(this);
        voipSwitchBtn.setOnClickListener(this);
        textSwitchBtn.setOnClickListener(this);
        textSwitchLeftBtn.setOnClickListener(this);
        textSwitchLeftLeftBtn.setOnClickListener(this);
        yunkuBtn.setOnClickListener(this);
        smileyBtn.setOnClickListener(this);

        // 处理粘贴
        chatPasteListener = new ChatPasteListener(chatMsgTV, msgSender);
        chatMsgTV.setOnPasteListener(chatPasteListener);

        // 输入框监听事件。
        chatMsgTV.addTextChangedListener(msgWatcher);
        // Returning false lets the edit text still handle the touch itself, so it can focus and
        // place the cursor.
        chatMsgTV.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the input leaves any panel mode: the bottom panels close and the button
                // row returns to the plain text state.
                hideBottomLayout();
                resetBtn();
                updateVoipSwitchView();
                textSwitchBtn.setVisibility(View.GONE);
                textSwitchLeftBtn.setVisibility(View.GONE);

                if (funcConfig.smileyAvailable) {
                    smileyBtn.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        // Deleting a mention is split across key-down and key-up: key-down records where the
        // mention starts, and key-up removes the range.
        chatMsgTV.setOnDelKeyCodeListener(new EmojiIconEditText.OnDelKeyCodeListener() {

            @Override
            public void onDelKeyDown(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    checkBlank();
                }
            }

            @Override
            public void onDelKeyUp(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    // Removes the text from the recorded mention start up to the current cursor,
                    // then puts the cursor at that start so the mention disappears as one unit.
                    if (toDelKeyUpIndex >= 0) {
                        int cursorIndex = chatMsgTV.getSelectionStart();
                        chatMsgTV.getText().delete(toDelKeyUpIndex, cursorIndex);
                        chatMsgTV.setSelection(toDelKeyUpIndex);
                    }
                    // Reset after every DEL key-up, so an index recorded for one key press is
                    // never reused by a later one.
                    toDelKeyUpIndex = -1;
                }
            }
        });
    }

    public ChatMediaPanel getMediaPanel() {
        return mediaPanel;
    }

    public void setMediaPanel(ChatMediaPanel mediaPanel) {
        this.mediaPanel = mediaPanel;
    }

    public SmileyPanel getSmileyPanel() {
        return smileyPanel;
    }

    /**
     * Gives the panel the input field so smiley picks can be written into it.
     */
    public void setSmileyPanel(SmileyPanel smileyPanel) {
        this.smileyPanel = smileyPanel;
        this.smileyPanel.setChatMsgTV(chatMsgTV);
    }

    public View getBottomLayout() {
        return bottomLayout;
    }

    public void setBottomLayout(View bottomLayout) {
        this.bottomLayout = bottomLayout;
    }

    public void setInputTextListener(OnInputTextChangeListener inputTextListener) {
        this.inputTextListener = inputTextListener;
    }

    /**
     * The paste listener is updated as well, because it was built in initListener before a sender
     * existed.
     */
    public void setMsgSender(OnMessageSendListener msgSender) {
        this.msgSender = msgSender;
        chatPasteListener.setMsgSendListener(this.msgSender);
    }

    /**
     * A null config is ignored and the previous config is kept; a non-null one immediately applies
     * its button visibility.
     */
    public void setFuncConfig(ChatFuncConfig config) {
        if (config != null) {
            this.funcConfig = config;
            updateFuncVisible();
        }
    }

    public void setAtContainer(IAtInputContainer container) {
        atContainer = container;
    }

    private boolean canShowYunkuBtn() {
        return false;
    }

    /**
     * Sets the starting visibility of the smiley, keyboard-toggle and voice buttons from the
     * config; the media button is not changed here.
     */
    private void updateFuncVisible() {
        smileyBtn.setVisibility(funcConfig.smileyAvailable ? View.VISIBLE : View.GONE);
        textSwitchBtn.setVisibility(funcConfig.textSwitchVisible ? View.VISIBLE : View.GONE);
        voipSwitchBtn.setVisibility(funcConfig.voiceAvailable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        LogUtil.d(TAG, "onClick->v.id = %d", v.getId());
        int id = v.getId();
        if (id == R.id.common_send_btn) {
            // 1. Send text message
            onSendBtnClick();
        } else if (id == R.id.chat_text_tv) {
            hideBottomLayout();
            if (funcConfig.smileyAvailable) {
                smileyBtn.setVisibility(View.VISIBLE);
            }
            textSwitchBtn.setVisibility(View.GONE);
            textSwitchLeftBtn.setVisibility(View.GONE);
        } else if (id == R.id.chat_keyboard_btn) {
            // Returns to text mode with the keyboard up, then lets updateVoipSwitchView choose
            // send or voice for any text already typed.
            showChatTextArea();
            showInputMethodPanel();
            updateVoipSwitchView();
        } else if (id == R.id.chat_keyboard_btn_left) {
            showChatTextArea();
            showInputMethodPanel();
            if (funcConfig.smileyAvailable) {
                smileyBtn.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.chat_keyboard_btn_left_left) {
            showChatTextArea();
            showInputMethodPanel();
            mediaSwitchBtn.setVisibility(View.VISIBLE);
        } else if (id == R.id.chat_voip_btn) {// 2. Show voice message type
            onVoipBtnClick();
        } else if (id == R.id.chat_media_btn) {// 3. Show add file type
            showMediaPanel();
        } else if (id == R.id.chat_smiley_btn) {
            showSmileyPanel();
        } else if (id == R.id.chat_yunku_btn) {
        }
    }

    /**
     * Switches to voice-record mode: the record panel opens in the bottom layout, the voice button
     * is swapped for the keyboard toggle, the send button hides and the soft keyboard closes.
     */
    private void onVoipBtnClick() {
        chatTextArea.setVisibility(View.VISIBLE);

        showRecordStartLayout();
        voipSwitchBtn.setVisibility(View.GONE);
        if (funcConfig.textSwitchVisible) {
            textSwitchBtn.setVisibility(View.VISIBLE);
        }
        textSwitchLeftBtn.setVisibility(View.GONE);
        textSwitchLeftLeftBtn.setVisibility(View.GONE);

        if (funcConfig.smileyAvailable) {
            smileyBtn.setVisibility(View.VISIBLE);
        }
        mediaSwitchBtn.setVisibility(View.VISIBLE);
        sendMsgBtn.setVisibility(View.GONE);

        hideInputMethodPanel();
    }

    /**
     * Whitespace-only input is not sent. Mentioned user ids are collected only when an at
     * container is set; otherwise null is passed to genTextData.
     */
    private void onSendBtnClick() {
        String msgText = chatMsgTV.getText().toString();
        if (TextUtils.isEmpty(msgText.trim())) {
            LogUtil.d(TAG, "onSendBtnClick->empty text can't send");
            return;
        }

        msgText = MsgUtil.interceptText(msgText, funcConfig.TEXT_MAX_LENGTH);
        msgText = TxtUtil.replaceSpecialLetter(msgText.trim());
        long[] atUsers = null;
        if (atContainer != null) {
            atUsers = atContainer.getAtUsers();
        }

        msgSender.onTextSend(MsgUtil.genTextData(msgText, atUsers));

        // After sending, the field, the stored draft and the mention list are all cleared, so none
        // of them carry over into the next message.
        chatMsgTV.setText("");
        if (inputTextListener != null) {
            inputTextListener.onClearLastDraft();
        }
        if (atContainer != null) {
            atContainer.clear();
        }
    }

    /**
     * chatRecordPanel is used here without the null check that showChatTextArea and showMediaPanel
     * make, so it must be set before voice mode is entered.
     */
    private void showRecordStartLayout() {
        hideInputMethodPanel();
        bottomLayout.setVisibility(View.VISIBLE);
        chatRecordPanel.setVisibility(View.VISIBLE);
        mediaPanel.setVisibility(View.GONE);
        smileyPanel.hidden();
        updateSmileyBtnBg();
    }

    /**
     * The InputMethodManager is fetched once and then cached, and the keyboard is hidden using
     * this bar's window token.
     */
    public void hideInputMethodPanel() {
        if (imm == null) {
            imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public void showInputMethodPanel() {
        if (imm == null) {
            imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // Posting defers focus and showSoftInput until after the current visibility changes have
        // been processed. imm is cached before the post so the Runnable can use it.
        chatMsgTV.post(new Runnable() {
            @Override
            public void run() {
                chatMsgTV.requestFocus();
                imm.showSoftInput(chatMsgTV, 0);
            }
        });
    }

    private void hideBottomLayout() {
        bottomLayout.setVisibility(View.GONE);
        mediaPanel.setVisibility(View.GONE);
        smileyPanel.hidden();
        updateSmileyBtnBg();
    }

    /**
     * Shows or hides both left-side keyboard toggles together.
     */
    public void showSwitchLeftBtn(boolean show) {
        textSwitchLeftBtn.setVisibility(show ? View.VISIBLE : View.GONE);
        textSwitchLeftLeftBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Leaves the record and smiley modes for plain text mode and closes the bottom layout. The
     * keyboard is not shown here; callers do that separately.
     */
    public void showChatTextArea() {
        if (chatRecordPanel != null) {
            chatRecordPanel.setVisibility(View.GONE);
        }
        chatTextArea.setVisibility(View.VISIBLE);
        textSwitchBtn.setVisibility(View.GONE);
        textSwitchLeftBtn.setVisibility(View.GONE);
        textSwitchLeftLeftBtn.setVisibility(View.GONE);

        if (funcConfig.smileyAvailable) {
            smileyBtn.setVisibility(View.VISIBLE);
        }
        smileyPanel.hidden();

        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * Unlike most methods here, this one tolerates a null funcConfig for the smiley and media
     * buttons.
     */
    public void resetBtn() {
        textSwitchBtn.setVisibility(View.GONE);
        textSwitchLeftBtn.setVisibility(View.GONE);
        textSwitchLeftLeftBtn.setVisibility(View.GONE);

        if (funcConfig != null && funcConfig.smileyAvailable) {
            smileyBtn.setVisibility(View.VISIBLE);
        }
        if (funcConfig != null && funcConfig.mediaPanelVisible) {
            mediaSwitchBtn.setVisibility(View.VISIBLE);
        }
        updateVoipSwitchView();
    }

    /**
     * While the smiley panel is open, the left keyboard toggle is the way back to typing, so it is
     * shown and the smiley button is hidden.
     */
    private void showSmileyPanel() {
        hideInputMethodPanel();
        bottomLayout.setVisibility(View.VISIBLE);
        smileyPanel.show();
        mediaPanel.setVisibility(View.GONE);

        chatRecordPanel.setVisibility(View.GONE);
        chatTextArea.setVisibility(View.VISIBLE);
        updateVoipSwitchView();
        textSwitchBtn.setVisibility(View.GONE);
        textSwitchLeftBtn.setVisibility(View.VISIBLE);
        textSwitchLeftLeftBtn.setVisibility(View.GONE);
        smileyBtn.setVisibility(View.GONE);

        if (funcConfig.mediaPanelVisible) {
            mediaSwitchBtn.setVisibility(View.VISIBLE);
        }
        updateSmileyBtnBg();
    }

    /**
     * While the media panel is open, the far-left keyboard toggle is the way back; its click
     * restores the media button that is hidden here.
     */
    private void showMediaPanel() {
        hideInputMethodPanel();
        bottomLayout.setVisibility(View.VISIBLE);
        mediaPanel.setVisibility(View.VISIBLE);

        if (chatRecordPanel != null) {
            chatRecordPanel.setVisibility(View.GONE);
        }
        smileyPanel.hidden();
        textSwitchBtn.setVisibility(View.GONE);
        textSwitchLeftBtn.setVisibility(View.GONE);
        textSwitchLeftLeftBtn.setVisibility(View.VISIBLE);
        if (funcConfig.smileyAvailable) {
            smileyBtn.setVisibility(View.VISIBLE);
        }
        mediaSwitchBtn.setVisibility(View.GONE);
        updateSmileyBtnBg();
        updateVoipSwitchView();
    }

    /**
     * Blank text after trimming, such as "  ", hides the send button and shows the voice button if
     * the config enables voice. Any other text shows the send button and hides the voice,
     * keyboard-toggle and yunku buttons.
     */
    private void updateVoipSwitchView() {
        Editable editable = chatMsgTV.getEditableText();
        String msgText = editable.toString().trim();
        if (TextUtils.isEmpty(msgText)) {
            sendMsgBtn.setVisibility(View.GONE);
            if (funcConfig.voiceAvailable) {
                voipSwitchBtn.setVisibility(View.VISIBLE);
            }
            if (canShowYunkuBtn()) {
                yunkuBtn.setVisibility(View.VISIBLE);
            }
        } else {
            sendMsgBtn.setVisibility(View.VISIBLE);
            voipSwitchBtn.setVisibility(View.GONE);
            textSwitchBtn.setVisibility(View.GONE);
            yunkuBtn.setVisibility(View.GONE);
        }
    }

    public void setChatRecordPanel(ChatRecordPanel chatRecordPanel) {
        this.chatRecordPanel = chatRecordPanel;
    }

    private void updateSmileyBtnBg() {
    }

    public EmojiIconEditText getChatMsgTV() {
        return chatMsgTV;
    }

    private void checkBlank() {
        String text = chatMsgTV.getText().toString();
        int currentCursor = chatMsgTV.getSelectionStart();
        if (currentCursor <= 1) {
            return;
        }

        char blankChar = text.charAt(currentCursor - 1);
        if (blankChar != ' ') {
            return;
        }

        String previousText = text.substring(0, currentCursor - 1);
        int atBeginIndex = previousText.lastIndexOf(funcConfig.TEXT_AT_CHAR);
        String appendAtValue = text.substring(atBeginIndex + 1, currentCursor - 1);
        if (atContainer == null) {
            return;
        }

        if (atContainer.getExistAtUser(appendAtValue) != null) {
            toDelKeyUpIndex = atBeginIndex;
        }
    }

    /**
     * An empty draft is ignored. A draft that is exactly the at character sets atDraftFlag, so
     * setText does not open the mention picker again.
     */
    public void setChatMsgTVText(String draft, List<Integer> atList) {
        if (TxtUtil.isEmpty(draft)) {
            return;
        }

        if (draft.equals(funcConfig.TEXT_AT_CHAR)) {
            atDraftFlag = true;
        } else {
            atDraftFlag = false;
        }

        lastDraftFlag = true;
        chatMsgTV.setText(draft);
    }

    public void setLeftButton(int visible) {
        findViewById(R.id.fl).setVisibility(visible);
    }
}
