package com.sellelor.uc.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.contact.ExternalContact;

import java.util.ArrayList;
import java.util.List;

/**
 * EmailEditText 的实现：文字为“地址+分隔符”的序列，末尾可跟一段正在输入的地址。
 * 删除键：最后一块已标记时删除整块；否则先交给 OnKeyEventListener（可标记最后一块），监听器改变了
 * 文字或标记状态时，删除键不再删除字符。
 */
public class EmailEditTextImpl extends EditText implements EmailEditText {
    /** 与 ExternalContactsActivity.ITEM_SEPARATOR 相同 */
    private static final String SEPARATOR = "   ";
    /** 外部联系人类型：邮箱 */
    private static final byte TYPE_EMAIL = 2;

    private OnKeyEventListener onKeyEventListener;
    private AddedExternalsUpdateListener updateListener;
    private boolean lastSpanDeleteMode;

    public EmailEditTextImpl(Context context) {
        this(context, null);
    }

    public EmailEditTextImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                notifyCount();
            }
        });
    }

    /** 已完成（后接分隔符）的地址 */
    private List<String> completedEntries() {
        List<String> entries = new ArrayList<String>();
        String text = getText().toString();
        int start = 0;
        int index;
        while ((index = text.indexOf(SEPARATOR, start)) >= 0) {
            String entry = text.substring(start, index).trim();
            if (entry.length() > 0) {
                entries.add(entry);
            }
            start = index + SEPARATOR.length();
        }
        return entries;
    }

    /** 最后一个分隔符之后正在输入的内容 */
    private String pendingEntry() {
        String text = getText().toString();
        int index = text.lastIndexOf(SEPARATOR);
        return (index < 0 ? text : text.substring(index + SEPARATOR.length())).trim();
    }

    private boolean isValidPending(String pending, List<String> completed) {
        return pending.length() > 0 && VerifyUtil.isEmailValid(pending) && !completed.contains(pending);
    }

    private void notifyCount() {
        if (updateListener == null) {
            return;
        }
        List<String> completed = completedEntries();
        updateListener.onAddCountUpdate(completed.size() + (isValidPending(pendingEntry(), completed) ? 1 : 0));
    }

    @Override
    public void initExternalList(List<ExternalContact> list) {
        StringBuilder text = new StringBuilder();
        if (list != null) {
            for (ExternalContact contact : list) {
                text.append(contact.getContent()).append(SEPARATOR);
            }
        }
        setText(text);
        setSelection(length());
        refreshSpans(true, false);
    }

    @Override
    public List<ExternalContact> getAllExternalContactList() {
        List<String> entries = completedEntries();
        String pending = pendingEntry();
        if (isValidPending(pending, entries)) {
            entries.add(pending);
        }
        List<ExternalContact> contacts = new ArrayList<ExternalContact>(entries.size());
        for (String entry : entries) {
            contacts.add(new ExternalContact(TYPE_EMAIL, entry));
        }
        return contacts;
    }

    /**
     * 重新显示各地址块。isDel 为 false 时（输入完成一个地址）检查正在输入的地址：为空、不是邮箱或重复时
     * 返回 false；isDels 表示此前最后一块处于删除标记状态。
     */
    @Override
    public boolean refreshSpans(boolean isDel, boolean isDels) {
        Editable text = getText();
        for (BackgroundColorSpan span : text.getSpans(0, text.length(), BackgroundColorSpan.class)) {
            text.removeSpan(span);
        }
        String str = text.toString();
        int start = 0;
        int index;
        int lastStart = -1;
        int lastEnd = -1;
        while ((index = str.indexOf(SEPARATOR, start)) >= 0) {
            if (index > start) {
                text.setSpan(new BackgroundColorSpan(Color.rgb(0xD6, 0xE8, 0xFA)), start, index,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                lastStart = start;
                lastEnd = index;
            }
            start = index + SEPARATOR.length();
        }
        if (lastSpanDeleteMode && lastStart >= 0 && start == str.length()) {
            text.setSpan(new BackgroundColorSpan(Color.rgb(0x4A, 0x90, 0xE2)), lastStart, lastEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        notifyCount();
        if (isDel) {
            return true;
        }
        return isValidPending(pendingEntry(), completedEntries());
    }

    /** 删除被标记的最后一块，返回是否删除了 */
    @Override
    public boolean removeSpan() {
        if (!lastSpanDeleteMode) {
            return false;
        }
        lastSpanDeleteMode = false;
        String str = getText().toString();
        String body = str.endsWith(SEPARATOR) ? str.substring(0, str.length() - SEPARATOR.length()) : str;
        int index = body.lastIndexOf(SEPARATOR);
        setText(index < 0 ? "" : body.substring(0, index + SEPARATOR.length()));
        setSelection(length());
        return true;
    }

    @Override
    public boolean getLastSpanDeleteMode() {
        return lastSpanDeleteMode;
    }

    @Override
    public void setLastSpanDeleteMode(boolean deleteMode) {
        this.lastSpanDeleteMode = deleteMode;
    }

    /** 标记删除后又输入了文字：取消标记 */
    @Override
    public void createNormalSpanFromDeleteSpan() {
        lastSpanDeleteMode = false;
        refreshSpans(true, false);
    }

    @Override
    public void setOnKeyEventListener(OnKeyEventListener listener) {
        this.onKeyEventListener = listener;
    }

    @Override
    public void setExternalsUpdateListener(AddedExternalsUpdateListener listener) {
        this.updateListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                && onKeyEventListener != null) {
            // 最后一块已标记：第二次按删除键时删除整块
            if (lastSpanDeleteMode) {
                removeSpan();
                refreshSpans(true, true);
                return true;
            }
            String before = getText().toString();
            boolean modeBefore = lastSpanDeleteMode;
            onKeyEventListener.onDelClick();
            if (!before.equals(getText().toString()) || modeBefore != lastSpanDeleteMode) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
