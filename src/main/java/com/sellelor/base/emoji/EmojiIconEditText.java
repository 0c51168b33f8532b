/*
 * An EditText that re-renders the emoji in its text after every change by passing its Editable,
 * with the configured size, alignment and text size, to EmojiParser.decodeEmoji, unless
 * system-default rendering is chosen. It lets a listener take over a paste from the context menu
 * and reports delete-key down and up events to a second listener before normal key handling.
 */
package com.sellelor.base.emoji;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.sellelor.base.R;
import com.sellelor.base.log.LogUtil;

public class EmojiIconEditText extends EditText {

    private OnDelKeyCodeListener onDelKeyCodeListener;

    private OnPasteListener listener;

    private static final int ID_PASTE = android.R.id.paste;
    private int mEmojiconSize;  //emoji表情大小
    private int mEmojiconTextSize;  //被替换的Emoji-unicode文字大小
    private int mEmojiconAlignment; //emoji显示对齐方式
    /**
     * When true, updateText returns at once and emoji stay plain characters.
     */
    private boolean mUseSystemDefault = false;


    public EmojiIconEditText(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public EmojiIconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public EmojiIconEditText(Context context) {
        super(context);
        // This constructor skips init, so no XML attributes are read and the alignment stays 0,
        // unlike the default of 1 used by init.
        mEmojiconSize = (int) getTextSize();
        mEmojiconTextSize = (int) getTextSize();
    }

    private void init(AttributeSet attrs) {

        TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.EmojiIcon);
        // When an attribute is absent, the size falls back to the current text size and the
        // alignment to 1.
        mEmojiconSize = (int) a.getDimension(R.styleable.EmojiIcon_emojiIconSize, getTextSize());
        mEmojiconAlignment = a.getInt(R.styleable.EmojiIcon_emojiIconAlignment, 1);
        mUseSystemDefault = a.getBoolean(R.styleable.EmojiIcon_emojiIconUseSystemDefault, false);
        a.recycle();
        mEmojiconTextSize = (int) getTextSize();
        // Setting the view's own text again triggers onTextChanged, so emoji already supplied from
        // XML are decoded with the settings just read.
        setText(getText());
    }

    @Override
    public boolean onTextContextMenuItem(int id)
    {
        LogUtil.d("ChatEditText", "onTextContextMenuItem->id = %d", Integer.valueOf(id));
        // The paste is consumed only if a listener is set, the clipboard holds text and
        // onPasteEvent returns true; otherwise the default paste runs.
        if ((id == ID_PASTE) && (this.listener != null))
        {
            ClipboardManager cmb = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence text = cmb.getText();
            if ((text != null) && (this.listener.onPasteEvent(text))) {
                return true;
            }
        }
        return super.onTextContextMenuItem(id);
    }

    public void setOnPasteListener(OnPasteListener listener)
    {
        this.listener = listener;
    }

    public OnPasteListener getListener()
    {
        return listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
                                 int lengthBefore, int lengthAfter) {
        updateText();
    }

    /**
     * Set the size of emojicon in pixels.
     */
    public void setEmojiconSize(int pixels) {
        mEmojiconSize = pixels;
        // Changing the size re-decodes at once, while setUseSystemDefault below takes effect only
        // at the next text change.
        updateText();
    }

    private void updateText() {
        if (mUseSystemDefault) {
            return;
        }
        EmojiParser.decodeEmoji(getContext(), getText(), mEmojiconSize, mEmojiconAlignment, mEmojiconTextSize, 0, -1);
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        mUseSystemDefault = useSystemDefault;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The listener is called for both the down and the up action before the normal dispatch;
        // it cannot consume the event, because super's result is always returned.
        if(event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            if(event.getAction() == KeyEvent.ACTION_DOWN) {
                if(onDelKeyCodeListener != null)
                    onDelKeyCodeListener.onDelKeyDown(event);
            }
            if(KeyEvent.ACTION_UP == event.getAction()) {
                if(onDelKeyCodeListener != null)
                    onDelKeyCodeListener.onDelKeyUp(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void setOnDelKeyCodeListener(OnDelKeyCodeListener onDelKeyCodeListener) {
        this.onDelKeyCodeListener = onDelKeyCodeListener;
    }

    public static interface OnDelKeyCodeListener {
        public void onDelKeyUp(KeyEvent event);
        public void onDelKeyDown(KeyEvent event);
    }

    public void dealDelClick(){

    }

    /**
     * A true return means the listener has handled the pasted text and the default paste is
     * skipped.
     */
    public static abstract interface OnPasteListener
    {
        public abstract boolean onPasteEvent(CharSequence text);
    }
}
