/*
 * A chat input bar inflated from gnet_chat_footer, holding a text field, a send button, a smiley
 * button and three keyboard-switch buttons. Only the two-argument constructor inflates and runs
 * init; the one-argument form reaches it through this(context, null), while the three-argument
 * form leaves the child views null. After construction the host must call initListener,
 * setActivity, setSmileyPanel and setBottomLayout, because the click and touch handlers
 * dereference the listener's views, mActivity, smileyPanel and bottomLayout. The bar switches
 * between a keyboard mode, with the soft keyboard up and the bottom panel hidden, and a smiley
 * mode, with the panel shown and the keyboard hidden. Sending trims, caps and HTML-escapes the
 * text before handing it to OnMessageSendListener.
 */
package com.cydelix.tangmeeting.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cydelix.reference.skin.manager.loader.SkinManager;
import com.cydelix.tangmeeting.R;

public class ChatActionBar extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "ChatActionBar";
    Button keyboardBtnLeftLeft;
    private EditText chatMsgTV;
    Button keyboardBtnLeft;
    Button keyboardBtn;
    Button sendBtn;
    Button smileyBtn;
    View chatTextArea;

    View bottomLayout;
    SmileyPanel smileyPanel;

    private Context context;

    private OnMessageSendListener msgSender;
    private Activity mActivity;
    /**
     * Cached on the first showInputMethodPanel call, which also sets the window's soft input mode
     * once.
     */
    private InputMethodManager imm;

    /**
     * Every place that brings the smiley button back checks this flag, so hiding it through
     * showSmileyBtn lasts across mode switches.
     */
    private boolean showSmiley = true;
    private boolean showVoice = true;
    private boolean showSwitchInput = true;

    /**
     * After each edit, re-checks whether keyboardBtn should be hidden for non-blank text.
     */
    private TextWatcher msgWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateVoipSwitchView();
        }
    };

    public ChatActionBar(Context context) {
        this(context, null);
    }

    public ChatActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public ChatActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.gnet_chat_footer, this, true);
        init();
    }

    private void init() {
        this.keyboardBtn = (Button) findViewById(R.id.chat_keyboard_btn);
        this.keyboardBtnLeft = (Button) findViewById(R.id.chat_keyboard_btn_left);
        this.keyboardBtnLeftLeft = (Button) findViewById(R.id.chat_keyboard_btn_left_left);
        this.sendBtn = (Button) findViewById(R.id.common_send_btn);
        this.smileyBtn = (Button) findViewById(R.id.chat_smiley_btn);
        this.chatTextArea = findViewById(R.id.chat_text_area);
        this.chatMsgTV = (EditText) findViewById(R.id.chat_text_tv);
    }

    public void initListener(OnMessageSendListener msgSender) {
        this.msgSender = msgSender;
        this.sendBtn.setOnClickListener(this);
        this.keyboardBtn.setOnClickListener(this);
        this.keyboardBtnLeft.setOnClickListener(this);
        this.keyboardBtnLeftLeft.setOnClickListener(this);
        this.smileyBtn.setOnClickListener(this);
        this.chatMsgTV.addTextChangedListener(this.msgWatcher);
        // Touching the text field returns to keyboard mode: it collapses the bottom panel and
        // resets the buttons. Returning false lets the EditText still handle the touch itself, for
        // the cursor and the keyboard.
        this.chatMsgTV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                hideBottomLayout();
                resetBtn();

                v.requestFocusFromTouch();

                updateVoipSwitchView();
                keyboardBtn.setVisibility(GONE);
                keyboardBtnLeft.setVisibility(GONE);
                if (showSmiley) {
                    smileyBtn.setVisibility(VISIBLE);
                }
                return false;
            }
        });
    }

    public SmileyPanel getSmileyPanel() {
        return this.smileyPanel;
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public void setSmileyPanel(SmileyPanel smileyPanel) {
        this.smileyPanel = smileyPanel;
        // Hands the panel this bar's EditText; must be called before any handler that hides or
        // shows the panel.
        this.smileyPanel.setChatMsgTV(this.chatMsgTV);
    }

    public View getBottomLayout() {
        return this.bottomLayout;
    }

    public void setBottomLayout(View bottomLayout) {
        this.bottomLayout = bottomLayout;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.common_send_btn) {

            // Whitespace-only text is not sent. Cutting happens before trimming, so a
            // 1005-character message with 10 leading spaces keeps 1000 characters and then trims
            // to 990. Escaping comes last and can lengthen the result beyond 1000.
            String msg = this.chatMsgTV.getText().toString();
            if (!TextUtils.isEmpty(msg.trim())) {
                if (msg.length() > 1000) {
                    msg = msg.substring(0, 1000);
                }
                msg = msg.trim();
                msg = StringEscapeUtil.escapeHtml(msg);
                if (this.msgSender != null) {
                    this.msgSender.onMessageSend(msg);
                }
            }
        } else if (i == R.id.chat_text_tv) {
            // Same collapse as the text-field touch handler, without resetting
            // keyboardBtnLeftLeft.
            hideBottomLayout();
            if (showSmiley) {
                smileyBtn.setVisibility(VISIBLE);
            }
            keyboardBtn.setVisibility(GONE);
            keyboardBtnLeft.setVisibility(GONE);
        } else if (i == R.id.chat_keyboard_btn) {
            // Each keyboard button returns to keyboard mode by showing the text area and then the
            // soft keyboard.
            showChatTextArea();
            showInputMethodPanel();
            updateVoipSwitchView();
        } else if (i == R.id.chat_keyboard_btn_left) {
            showChatTextArea();
            showInputMethodPanel();

            if (showSmiley) {
                smileyBtn.setVisibility(VISIBLE);
            }

        } else if (i == R.id.chat_keyboard_btn_left_left) {
            showChatTextArea();
            showInputMethodPanel();
        } else if (i == R.id.chat_smiley_btn) {
            // Switches to smiley mode.
            showSmileyPanel();
        }
    }

    public void hideInputMethodPanel() {
        // Uses the focused view of the activity's window as the token; does nothing when no view
        // has focus. mActivity must already be set.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && mActivity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void showInputMethodPanel() {
        // The first call fetches the manager and sets the window to show the keyboard and resize
        // the layout above it; later calls skip straight to focusing and showing.
        if (imm == null) {
            imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); // adjustResize()弹出软键盘时使布局大小改变
            chatMsgTV.setFocusableInTouchMode(true);
        }
        // 设置可获得焦点
        chatMsgTV.requestFocus();
        imm.showSoftInput(chatMsgTV, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideBottomLayout() {
        // bottomLayout and smileyPanel must both be set before this runs.
        bottomLayout.setVisibility(GONE);
        smileyPanel.hidden();
        updateSmileyBtnBg();
    }

    public void showSmileyBtn(boolean isShow) {
        smileyBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
        // The flag is stored so later mode switches keep the button hidden.
        showSmiley = isShow;
    }

    public void showVoiceBtn(boolean isShow) {
        showVoice = isShow;
    }

    public void showSwitchInputBtn(boolean isShow) {
        keyboardBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
        showSwitchInput = isShow;
    }

    public void showSwitchLeftBtn(boolean isShow) {
        keyboardBtnLeft.setVisibility(isShow ? View.VISIBLE : View.GONE);
        keyboardBtnLeftLeft.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Keyboard-mode layout: text area visible, every keyboard button gone, smiley panel and bottom
     * layout hidden.
     */
    public void showChatTextArea() {
        chatTextArea.setVisibility(VISIBLE);
        keyboardBtn.setVisibility(GONE);
        keyboardBtnLeft.setVisibility(GONE);
        keyboardBtnLeftLeft.setVisibility(GONE);
        if (showSmiley) {
            smileyBtn.setVisibility(VISIBLE);
        }
        smileyPanel.hidden();
        bottomLayout.setVisibility(GONE);
    }

    /**
     * Puts the buttons back to the keyboard-mode state without touching the panels or the
     * keyboard.
     */
    public void resetBtn() {
        keyboardBtn.setVisibility(GONE);
        keyboardBtnLeft.setVisibility(GONE);
        keyboardBtnLeftLeft.setVisibility(GONE);
        if (showSmiley) {
            smileyBtn.setVisibility(VISIBLE);
        }

        updateVoipSwitchView();
    }

    private void showSmileyPanel() {
        // The soft keyboard is hidden first so it does not cover the bottom layout. The smiley
        // button is swapped for keyboardBtnLeft, which leads back to keyboard mode.
        hideInputMethodPanel();
        bottomLayout.setVisibility(VISIBLE);
        smileyPanel.show();
        chatTextArea.setVisibility(VISIBLE);
        updateVoipSwitchView();
        keyboardBtn.setVisibility(GONE);
        keyboardBtnLeft.setVisibility(VISIBLE);
        keyboardBtnLeftLeft.setVisibility(GONE);
        smileyBtn.setVisibility(GONE);
        updateSmileyBtnBg();
    }

    private void updateSmileyBtnBg() {
        // The background follows the panel's visibility: pressed while it is shown, normal
        // otherwise. On API 16 and up the drawable comes from SkinManager so the active skin
        // applies; older versions use the plain resource.
        if (smileyPanel.getVisibility() == VISIBLE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                smileyBtn.setBackground(SkinManager.getInstance().getDrawable(R.drawable.gnet_chatting_setmode_smiley_btn_pressed));
            } else {
                smileyBtn.setBackgroundResource(R.drawable.gnet_chatting_setmode_smiley_btn_pressed);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                smileyBtn.setBackground(SkinManager.getInstance().getDrawable(R.drawable.gnet_chatting_setmode_smiley_btn_normal));
            } else {
                smileyBtn.setBackgroundResource(R.drawable.gnet_chatting_setmode_smiley_btn_normal);
            }
        }
    }

    private void updateVoipSwitchView() {
        String sendText = this.chatMsgTV.getEditableText().toString();
        // Only hides keyboardBtn for non-blank text; nothing here shows it again when the text is
        // cleared.
        if (!TextUtils.isEmpty(sendText.trim())) {
            keyboardBtn.setVisibility(GONE);
        }
    }

    public EditText getChatMsgTV() {
        return chatMsgTV;
    }
}
