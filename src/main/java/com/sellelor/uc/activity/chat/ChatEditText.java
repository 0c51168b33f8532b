/*
 * Chat input field that lets its owner take over paste. When the paste item of the context menu is
 * chosen and an OnPasteListener is set, the clipboard text is offered to the listener first. The
 * normal paste runs only if the listener declines it or the clipboard holds no text. The
 * TextWatcher callbacks only log, and afterTextChanged also requests a redraw.
 */
package com.sellelor.uc.activity.chat;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.sellelor.uc.base.log.LogUtil;

@SuppressLint("NewApi")
public class ChatEditText extends EditText implements TextWatcher
{
    private static final String TAG = "ChatEditText";
    private static final int ID_PASTE = android.R.id.paste;
    /**
     * Null until setOnPasteListener is called; while it is null, paste behaves exactly as in a
     * plain EditText.
     */
    private OnPasteListener listener;
    
    public ChatEditText(Context context)
    {
        super(context);
    }
    
    public ChatEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public ChatEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    @Override
    public void afterTextChanged(Editable s)
    {
        LogUtil.d(TAG, "afterTextChanged->s = %s", s);
        invalidate();
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        LogUtil.d(TAG, "onTextChanged->s = %s, start = %d, before = %d, count = %d", s, start, before, count);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        LogUtil.d(TAG, "onSizeChanged->");
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event)
    {
        LogUtil.i(TAG, "onKeyShortCut->keycode = %d, event.action = %d", keyCode, event.getAction());
        return super.onKeyShortcut(keyCode, event);
    }
    
    @Override
    public boolean onTextContextMenuItem(int id)
    {
        LogUtil.d(TAG, "onTextContextMenuItem->id = %d", id);
        // Only the paste item is intercepted; every other menu id, and a paste with no listener,
        // goes straight to the default handling.
        if (id == ID_PASTE && listener != null) {
            ClipboardManager clipboard =
                    (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence text = clipboard.getText();
            // A true return skips the default paste, so the listener must then insert the text
            // itself; false lets the standard paste proceed.
            if (text != null && listener.onPasteEvent(text)) {
                return true;
            }
        }
        return super.onTextContextMenuItem(id);
    }
    
    public void setOnPasteListener(OnPasteListener listener)
    {
        this.listener = listener;
    }
    
    public interface OnPasteListener
    {
        /**
         * Return true to consume the paste, or false to let the field paste normally.
         */
        boolean onPasteEvent(CharSequence text);
    }
}
