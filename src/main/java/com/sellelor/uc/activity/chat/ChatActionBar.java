/*
 * Inflates the chat footer and runs its input controls: the text field and the send, attachment,
 * smiley, voice and cloud-file buttons. The host injects the panels, the bottom layout and the
 * session through setters. It must call initListener before setIsBigGroupChat or any typing, and
 * set the panels before attachKeyBoardSwitchworkAround. Each text change passes through
 * msgWatcher, which swaps the send button with the voice and cloud buttons, opens the contact
 * picker when "@" is typed in group or conference chats, and pops up a matching dynamic emoji.
 * Mentioned contacts live in atContacterMap. On send they become a JID list, and the delete key
 * removes a whole "@name " at once.
 */
package com.sellelor.uc.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.contact.ContacterListTask;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromAtUser;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.ExpressionUtil;
import com.sellelor.uc.base.util.KPSwitchConflictUtil;
import com.sellelor.uc.base.util.KeyboardUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.base.util.VoiceUtil;
import com.sellelor.uc.base.widget.EmojiIconEditText;
import com.sellelor.uc.base.widget.KPSwitchPanelFrameLayout;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.emojis.DynamicEmojiManager;
import com.sellelor.uc.biz.emojis.EmojiItem;
import com.sellelor.uc.biz.emojis.GifPopView;
import com.sellelor.uc.thrift.APITextContent;
import com.sellelor.uc.thrift.EmojiContent;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 聊天Action Bar
 */
public class ChatActionBar extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "ChatActionBar";
    private Context context;
    /**
     * Set to true when setChatMsgTVText restores a draft.
     */
    boolean hasChatDraft = false;// 是否含有草稿
    private LinearLayout rootChatLayout; // 整体布局
    private ChatMediaPanel mediaPanel; // 附件面板
    private SmileyPanel smileyPanel; // 表情面板
    private ChatRecordPanel chatRecordPanel; // 语音记录面板
    private View bottomLayout;
    private View chatTextArea; // 输入区域
    private EmojiIconEditText chatMsgEt; // 聊天内容
    private Button mediaSwitchBtn; // A: 附件切换按钮
    private Button textSwitchBtn; // B: 切换到输入面板
    private Button textSwitchLeftBtn; // B1: 左移到输入面板
    private Button textSwitchLeftLeftBtn; // B2: 左移到输入面板
    private Button smileyBtn; // C:表情按钮
    private Button sendMsgBtn; // D:发送按钮，仅输入内容不为空时显示
    private Button yunkuBtn; // E:云库按钮
    private Button voipSwitchBtn; // F:语音电话
    private RecordButton recordBtn; // G:录音按钮
    private ChatPasteListener chatPasteListener; // 聊天剪切板监听器
    private OnMessageSendListener msgSender; // 消息发送器
    private ClearLastDraftListener clearLastDraftListener;
    /**
     * Mentioned contacts keyed by userID, so a second mention of the same user does not add an
     * entry. createAtUserList drops entries whose realName is no longer in the text, and clear()
     * empties the map after each send.
     */
    private Map<Integer, Contacter> atContacterMap = new HashMap<Integer, Contacter>();
    private Discussion discussion = null;
    /**
     * True only while a restored draft is exactly "@". This stops the watcher from opening the
     * picker for text set by code. The watcher resets it on the next change that passes its
     * checks.
     */
    private boolean atDraftFlag = false; // At草稿标识
    /**
     * Public flag that addAtUserList(Contacter, String) resets to false after handling a contact.
     */
    public boolean avatarLongClick = false; // @退出标识
    private ChatRoomSession chatSession;
    private boolean isBigGroupChat; // 该群组是否为超大群
    private GifPopView gifPopView; // gif弹窗
    /**
     * While false, afterTextChanged still updates the buttons but shows no emoji popup.
     */
    private boolean bActivityLoaded = false; // 当前聊天界面是否加载
    private int toDelKeyUpIndex = -1; // 删除弹起时需要删除的At索引
    private InputMethodManager imm;
    /**
     * Whether the voice button may reappear when the input is blank. Big groups and
     * showVoiceBtn(false) clear it.
     */
    private boolean showVoice = true;

    public ChatActionBar(Context context) {
        this(context, null);
    }

    public ChatActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates chat_footer into this layout and binds the child views. The panels, bottom layout
     * and session are not set here; they arrive through setters.
     */
    public ChatActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.chat_footer, this, true);
        init();
    }

    public void setClearLastDraftListener(ClearLastDraftListener listener) {
        clearLastDraftListener = listener;
    }

    /**
     * Only looks up views. No listener is attached until initListener runs, so the bar is inert
     * before then.
     */
    private void init() {

        // A: 附件
        rootChatLayout = (LinearLayout) findViewById(R.id.chat_bar_area);
        mediaSwitchBtn = (Button) findViewById(R.id.chat_media_btn);
        // F: 语音电话
        voipSwitchBtn = (Button) findViewById(R.id.chat_voip_btn);

        yunkuBtn = (Button) findViewById(R.id.chat_yunku_btn);
        textSwitchBtn = (Button) findViewById(R.id.chat_keyboard_btn);
        textSwitchLeftBtn = (Button) findViewById(R.id.chat_keyboard_btn_left);
        textSwitchLeftLeftBtn = (Button) findViewById(R.id.chat_keyboard_btn_left_left);
        // D: 发送按钮，仅输入内容不为空时可见
        sendMsgBtn = (Button) findViewById(R.id.common_send_btn);
        // G: 录音按钮
        recordBtn = (RecordButton) findViewById(R.id.chat_record_btn);
        // C: 表情按钮
        smileyBtn = (Button) findViewById(R.id.chat_smiley_btn);
        // 输入控件
        chatTextArea = findViewById(R.id.chat_text_area);
        chatMsgEt = (EmojiIconEditText) findViewById(R.id.chat_text_tv);
    }

    /**
     * Also creates chatPasteListener, which setIsBigGroupChat dereferences, so this call must come
     * first.
     */
    public void initListener(OnMessageSendListener msgSender) {
        this.msgSender = msgSender;

        sendMsgBtn.setOnClickListener(this);
        yunkuBtn.setOnClickListener(this);
        recordBtn.setOnFinishedRecordListener(recordListener);
        chatMsgEt.setOnPasteListener(chatPasteListener = new ChatPasteListener(chatMsgEt, msgSender));
        chatMsgEt.addTextChangedListener(msgWatcher);
        // Refreshes the button row on touch. It returns false so the EditText still handles the
        // touch itself, for focus and cursor placement.
        chatMsgEt.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                updateVoipSwitchView();
                return false;
            }
        });
        recordBtn.setOnStopPreVoicePlayerListener(new OnStopPreVoicePlayerListener() {

            @Override
            public void onStopPreVoice() {
                VoicePlayer.stopAll();
            }
        });

        // 用于处理对@的删除，整体删除@成员
        chatMsgEt.setOnDelKeyCodeListener(new EmojiIconEditText.OnDelKeyCodeListener() {
            @Override
            public void onDelKeyDown(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    checkBlank();
                }
            }

            @Override
            public void onDelKeyUp(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    if (toDelKeyUpIndex >= 0) {
                        int editTextEnd = chatMsgEt.getSelectionStart();
                        Editable editable = chatMsgEt.getText();
                        editable.delete(toDelKeyUpIndex, editTextEnd);

                        chatMsgEt.setSelection(toDelKeyUpIndex);
                    }
                    // Reset on every delete key-up so that a recorded index never applies to a
                    // later delete.
                    toDelKeyUpIndex = -1;
                }
            }
        });
    }

    /**
     * Needs an Activity context, a KPSwitchPanelFrameLayout as bottomLayout, and all three panels
     * already set. Each panel is paired with its trigger button and default drawable: media with
     * mediaSwitchBtn, smiley with smileyBtn, and the record panel with voipSwitchBtn.
     */
    public void attachKeyBoardSwitchworkAround() {
        KeyboardUtil.attach((Activity) context, (KPSwitchPanelFrameLayout) bottomLayout,
                new KeyboardUtil.OnKeyboardShowingListener() {

                    @Override
                    public void onKeyboardShowing(boolean isShowing) {
                        LogUtil.d(TAG, String.format("Keyboard is %s", isShowing ? "showing" : "hiding"));
                    }
                });

        KPSwitchConflictUtil.attach(bottomLayout, chatMsgEt, new KPSwitchConflictUtil.SwitchClickListener() {
            @Override
            public void onClickSwitch(boolean switchToPanel) {
                // Opening a panel drops the text field's focus; going back to the keyboard
                // restores it so typing resumes there.
                if (switchToPanel) {
                    chatMsgEt.clearFocus();
                } else {
                    chatMsgEt.requestFocus();
                }
            }
        }, new KPSwitchConflictUtil.SubPanelAndTrigger(mediaPanel, mediaSwitchBtn, null,
                R.drawable.type_select_btn), new KPSwitchConflictUtil.SubPanelAndTrigger(smileyPanel, smileyBtn,
                new KPSwitchConflictUtil.TriggerViewListener() {
                    @Override
                    public void onAfterTriggerClick() {
                        LogUtil.d(TAG, "after smileBtn click");
                        // Only the smiley trigger has an after-click hook, which explicitly shows
                        // its panel.
                        smileyPanel.show();
                    }
                }, R.drawable.chatting_setmode_smiley_btn), new KPSwitchConflictUtil.SubPanelAndTrigger(
                chatRecordPanel, voipSwitchBtn, null, R.drawable.chatting_setmode_voice_btn));
    }

    public void setActivityLoadFlag(boolean bActivityLoaded) {
        this.bActivityLoaded = bActivityLoaded;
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

    public void setSmileyPanel(SmileyPanel smileyPanel) {
        this.smileyPanel = smileyPanel;
        // Hands the text field to the smiley panel so chosen smileys go into the same input.
        this.smileyPanel.setChatMsgTV(chatMsgEt);
    }

    public View getBottomLayout() {
        return bottomLayout;
    }

    public void setBottomLayout(View bottomLayout) {
        this.bottomLayout = bottomLayout;
    }

    public void setChatRecordPanel(ChatRecordPanel chatRecordPanel) {
        this.chatRecordPanel = chatRecordPanel;
    }

    public void setChatSession(ChatRoomSession session) {
        this.chatSession = session;
    }

    public EmojiIconEditText getChatMsgEt() {
        return chatMsgEt;
    }

    /**
     * Restores the same drawables that attachKeyBoardSwitchworkAround registers as each trigger's
     * default.
     */
    public void resetDefaultIcon() {
        this.mediaSwitchBtn.setBackgroundResource(R.drawable.type_select_btn);
        this.smileyBtn.setBackgroundResource(R.drawable.chatting_setmode_smiley_btn);
        this.voipSwitchBtn.setBackgroundResource(R.drawable.chatting_setmode_voice_btn);
    }

    // 返回键抬起时若底部面板可见，则隐藏面板和键盘
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes only the back key's ACTION_UP while the panel area is visible, hiding both
        // panel and keyboard. Every other event takes the normal path. bottomLayout must be set
        // before any key arrives.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && bottomLayout.getVisibility() == View.VISIBLE) {
            KPSwitchConflictUtil.hidePanelAndKeyboard(bottomLayout);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * For a big group, attachments and voice are hidden and voice is blocked from coming back
     * through showVoice. The cloud button then depends on the session's permission. For any group,
     * image pasting is turned off exactly when the group is big.
     */
    public void setIsBigGroupChat(boolean isBigGroupChat) {
        this.isBigGroupChat = isBigGroupChat;

        if (this.isBigGroupChat) {
            showVoice = false;
            mediaSwitchBtn.setVisibility(View.GONE);
            voipSwitchBtn.setVisibility(View.GONE);
            if (canShowYunkuBtn()) {
                yunkuBtn.setVisibility(View.VISIBLE);
            } else {
                yunkuBtn.setVisibility(View.GONE);
            }
        }

        chatPasteListener.setCanImagePaste(!isBigGroupChat);
    }

    private boolean canShowYunkuBtn() {
        // chatSession is read only when isBigGroupChat is true, so it must be set before a big
        // group is flagged.
        return isBigGroupChat && chatSession.canSelectCloudFile();
    }

    @Override
    public void onClick(View v) {
        LogUtil.d(TAG, "onClick->v.id = %d", v.getId());

        // 窗口发送按钮
        if (v.getId() == R.id.common_send_btn) {
            // Whitespace-only input sends nothing. Longer text is cut to 7000 characters before
            // trimming, so leading spaces count toward the limit: 7005 characters keep the first
            // 7000, and then the result is trimmed and passed through replaceSpecialLetter.
            String msgContent = chatMsgEt.getText().toString();
            if (!TextUtils.isEmpty(msgContent.trim())) {
                int maxTextSize = 7000;
                if (msgContent.length() > maxTextSize) {
                    msgContent = msgContent.substring(0, maxTextSize);
                }

                msgContent = ExpressionUtil.replaceSpecialLetter(msgContent.trim());
                // Application-type sessions send an APITextContent with no mentions. All other
                // sessions send plain TextContent with the mention list, which can be null.
                if (null != chatSession && Constants.SESSION_TYPE_APPLY == chatSession.conversationType) {
                    APITextContent content = new APITextContent(msgContent);
                    msgSender.onApiTextSend(content);
                } else {
                    TextContent content = new TextContent((byte) TextContentType.PlainText.getValue(), msgContent);
                    msgSender.onTextSend(content, createAtUserList());
                }
                // Clearing the text fires msgWatcher, which hides the send button. The draft
                // listener is told afterwards, and the mention map is emptied.
                chatMsgEt.setText("");// 清空聊天内容
                if (clearLastDraftListener != null) {
                    clearLastDraftListener.clearLastDraft();
                }
                clear();
            }
        }
    }

    /**
     * Returns null if no mentions are tracked or the text holds no "@" names. Otherwise it returns
     * JIDs, with 0 as the third argument, for tracked contacts whose realName appears in the text.
     * It also removes the others from atContacterMap, so calling it changes state.
     */
    private List<JID> createAtUserList() {
        List<JID> atUserIDList = null;

        if (VerifyUtil.isNullOrEmpty(atContacterMap)) {
            return atUserIDList;
        }

        List<String> atUserList = StringUtil.regexAtUserStringList(chatMsgEt.getText().toString());
        if (VerifyUtil.isNullOrEmpty(atUserList)) {
            return atUserIDList;
        }
        atUserIDList = new ArrayList<JID>();
        Contacter atContacter;
        JID toJID;
        // The explicit iterator allows it.remove() during the loop; removing through the map would
        // throw ConcurrentModificationException.
        Iterator<Map.Entry<Integer, Contacter>> it = atContacterMap.entrySet().iterator();
        while (it.hasNext()) {
            atContacter = it.next().getValue();
            if (atUserList.contains(atContacter.realName)) {
                toJID = new JID(atContacter.userID, atContacter.siteID, 0);
                atUserIDList.add(toJID);
            } else
                it.remove();
        }
        return atUserIDList;
    }

    public void showSmileyBtn(boolean visible) {
        smileyBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showVoiceBtn(boolean visible) {
        voipSwitchBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.showVoice = visible;
    }

    public void showMediaPanel(boolean visible) {
        mediaSwitchBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Blank or whitespace-only input hides send and shows voice and cloud where allowed. Any other
     * text shows only send. On blank input, the voice and cloud buttons are left as they are when
     * not allowed.
     */
    private void updateVoipSwitchView() {
        if (TextUtils.isEmpty(chatMsgEt.getEditableText().toString().trim())) {
            sendMsgBtn.setVisibility(View.GONE);
            if (showVoice) {
                voipSwitchBtn.setVisibility(View.VISIBLE);
            }
            if (canShowYunkuBtn()) {
                yunkuBtn.setVisibility(View.VISIBLE);
            }
        } else {
            sendMsgBtn.setVisibility(View.VISIBLE);
            voipSwitchBtn.setVisibility(View.GONE);
            yunkuBtn.setVisibility(View.GONE);
        }
    }

    private RecordButton.OnFinishedRecordListenerOld recordListener = new RecordButton.OnFinishedRecordListenerOld() {

        @Override
        public void onFinishedRecord(String voicePath) {
            LogUtil.d(TAG, "onFinishRecord->%s", voicePath);
            // A null result means the recording's media info could not be read. A disk-full toast
            // then appears only when DeviceUtil.isPathHasSpace returns false for the configured
            // root path.
            MediaContent mediaContent = VoiceUtil.getMediaInfoOfVoice(voicePath);
            if (mediaContent != null)
                msgSender.onVoiceSend(mediaContent);
            else if (!DeviceUtil.isPathHasSpace(Configuration.getRootPath())) {
                DeviceUtil.hasSDCard();
                PromptUtil.showToastMessage(
                        ChatActionBar.this.getContext().getString(R.string.common_disk_full_msg),
                        ChatActionBar.this.getContext(), false);
            }
        }
    };

    private TextWatcher msgWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Mention picking applies only to group and conference chats; chatSession must be set
            // before any text changes.
            if (!(chatSession.isGroupChat() || chatSession.isConfChat())) {
                return;
            }

            if (null == s) {
                return;
            }
            // The inserted span is s[start, start+count). Only an insertion of exactly "@" opens
            // the picker: typing "@" does, but pasting "@Ann" gives "@Ann", which does not match.
            String atStr = s.subSequence(start, start + count).toString();
            if (VerifyUtil.isNull(atStr)) {
                return;
            }

            if (!atDraftFlag && atStr.equalsIgnoreCase("@")) {
                showSelectContacterUI();
            }

            // Cleared after any insertion that gets this far, so the draft guard covers only the
            // first change.
            atDraftFlag = false;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // 判断textView是否有内容，是否需要显示tooBar
            updateVoipSwitchView();
            // 查找与输入内容匹配的动态表情
            EmojiItem item = DynamicEmojiManager.getInstance().searchByDes(context, s.toString());

            if (!bActivityLoaded) {
                return;
            }

            // Any previous popup is dismissed, so at most one is open. The new one is anchored to
            // the root bar, and tapping it sends an emoji of type 0 with the item's package ID and
            // index, then empties the input.
            if (null != item) {
                if (gifPopView != null) {
                    gifPopView.dismiss();
                }

                gifPopView = new GifPopView(context);
                gifPopView.createPopWindow(item.path);
                gifPopView.showPopView(rootChatLayout, 0, 10, 5);
                gifPopView.setDyEmojiListener(new GifPopView.EmojiEventListener() {
                    @Override
                    public void emojiPopClick() {
                        EmojiContent emojiContent = new EmojiContent();
                        emojiContent.setType((byte) 0);
                        emojiContent.setPackageId(item.packageID);
                        emojiContent.setPackageIdIsSet(true);
                        emojiContent.setEmIndex(item.emIndex);
                        emojiContent.setEmIndexIsSet(true);

                        msgSender.onEmojiSend(emojiContent);
                        chatMsgEt.setText("");
                    }
                });
            }
        }
    };

    /**
     * Opens the contact picker with request code 7. Context must be an Activity, and the result
     * comes back through that Activity's onActivityResult.
     */
    private void showSelectContacterUI() {
        Intent intent = new Intent(getContext(), SelectContacterActivity.class);
        SelectFromAtUser selectFrom = new SelectFromAtUser(discussion, null);
        intent.putExtra("extra_select_from", selectFrom);
        Bundle bundle = new Bundle();
        bundle.putInt("extra_group_id", chatSession.getToId());
        intent.putExtras(bundle);
        ((Activity) getContext()).startActivityForResult(intent, 7);
    }

    /**
     * Fetches contacts for the given IDs on the common thread pool and fills the map in the
     * callback. Until then, createAtUserList does not see them. A failed or empty result leaves
     * the map unchanged, and repeated IDs overwrite the same key.
     */
    public void addAtUserList(final List<Integer> userIDList) {
        OnTaskFinishListener<ReturnMessage> atCallBack = new OnTaskFinishListener<ReturnMessage>() {
            @Override
            public void onFinish(ReturnMessage result) {
                if (result == null || !result.isSuccessFul() || result.body == null) {
                    return;
                }

                List<Contacter> contacterList = (List<Contacter>) result.body;
                for (Contacter c : contacterList) {
                    atContacterMap.put(c.userID, c);
                }
            }
        };

        ContacterListTask task = new ContacterListTask(userIDList, atCallBack);
        task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    public void addAtUserList(Contacter contacter, String oldText) {
        if (contacter == null) {
            return;
        }

        if (!VerifyUtil.isNull(contacter.realName)) {
            if (atContacterMap.containsKey(contacter.userID)) {
                // 如果存在相同用户，则不进行插入操作
                return;
            }
            atContacterMap.put(contacter.userID, contacter);

            int index = chatMsgEt.getSelectionStart();// 获取光标所在位置
            String addText = oldText + contacter.realName + " ";
            Editable edit = chatMsgEt.getText();// 获取EditText的文字
            edit.insert(index, addText);// 光标所在位置插入文字
        }

        avatarLongClick = false;

        // 弹出软键盘
        KeyboardUtil.showKeyboard(chatMsgEt);
    }

    /**
     * Linear scan that returns the first tracked contact whose realName equals the name. With two
     * contacts of the same name, which one comes back follows HashMap order.
     */
    private Contacter getExistContacter(String contacterName) {
        for (Map.Entry<Integer, Contacter> en : atContacterMap.entrySet()) {
            Contacter contacter = en.getValue();
            if (!VerifyUtil.isNull(contacter.realName) && contacter.realName.equals(contacterName)) {
                return contacter;
            }
        }

        return null;
    }

    /**
     * 删除@成员后的空格时，记录需整体删除的@起始位置
     */
    private void checkBlank() {
        String content = chatMsgEt.getText().toString();
        int editTextCurrIndex = chatMsgEt.getSelectionStart();// 获取光标所在位置
        // Only the selection start is checked. With the cursor at 0 or 1, nothing is recorded.
        if (editTextCurrIndex <= 1) {
            return;
        }

        int blankIndex = editTextCurrIndex - 1;
        char blankChar = content.charAt(blankIndex);
        // 不是空格，不处理
        if (blankChar != ' ') {
            return;
        }

        String atPreContent = content.substring(0, blankIndex);
        // With no "@" before the space, atIndex is -1 and the name runs from offset 0. For "Ann "
        // with the cursor at 4, a match would store -1, which key-up treats as nothing pending.
        int atIndex = atPreContent.lastIndexOf("@");
        String atName = content.substring(atIndex + 1, blankIndex);

        Contacter contacter = getExistContacter(atName);
        if (contacter == null) {
            return;
        }

        toDelKeyUpIndex = atIndex;
    }

    /**
     * 获取当前at的群组成员
     *
     * @return 群组成员用userID并用","分割
     */
    public String getCurrentAtUserString() {
        // Returns null when there are no mentions. Otherwise IDs 5 and 9 give "5,9," with a
        // trailing comma. Through createAtUserList it also prunes the map.
        String currentAts = null;

        if (VerifyUtil.isNullOrEmpty(atContacterMap)) {
            return currentAts;
        }

        List<JID> atUserIDList = createAtUserList();
        if (VerifyUtil.isNullOrEmpty(atUserIDList)) {
            return currentAts;
        }

        StringBuffer sb = new StringBuffer();
        for (JID jid : atUserIDList) {
            if (jid == null) {
                continue;
            }
            sb.append(jid.userID).append(",");
        }

        return sb.toString();
    }

    public void clear() {
        if (atContacterMap != null) {
            atContacterMap.clear();
        }
    }

    public void setChatMsgTVText(String text, List<Integer> atUserList) {
        if (VerifyUtil.isNull(text)) {
            return;
        }

        // A draft that is exactly "@" would otherwise open the picker when setText fires the
        // watcher. Null or empty text is ignored entirely.
        atDraftFlag = text.equals("@");
        hasChatDraft = true;
        chatMsgEt.setText(text);

        if (!VerifyUtil.isNullOrEmpty(atUserList)) {
            // 还原@成员列表
            addAtUserList(atUserList);
        }
    }

    public void setLeftButton(int visiable) {
        // visiable takes a View visibility constant such as View.VISIBLE or View.GONE.
        View fl = findViewById(R.id.fl);
        fl.setVisibility(visiable);
    }

}
