/*
 * Tracks where a tag name is being typed in an editable text box and lets a chosen tag replace it.
 * A text watcher, added by every constructor through init, looks back from each edit to the last
 * space, asks TagUtil whether that stretch is a tag being typed, and either records its start and
 * end and reports the typed prefix to the tag input listener, or resets both indexes to 0 and
 * reports the end of input. onTagSelected then uses those indexes to replace the typed prefix, or
 * inserts at the cursor when no range is held. Every text change also reapplies
 * TagUtil.highLightTag to the whole text.
 */
package com.sellelor.tasksdk.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.util.TagUtil;

/**
 * 标签输入控件
 *      编辑文本框, 识别正在输入的标签并支持插入选中的标签
 */
public class TagEditText extends EditText {

    private static final String TAG = "TagEditText";

    /** 输入法处理前的按键监听 */
    private OnKeyListener keyListener;

    /** 正在输入标签名的起始位置 **/
    private int inputTagStartIndex;

    /** 正在输入标签名的结束位置 **/
    private int inputTagEndIndex;


    /**
     * 标签输入监听器
     */
    private OnTagInputListener tagInputListener;


    public TagEditText(Context context) {
        super(context);
        init();
    }

    public TagEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TagEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addTextChangedListener(inputTextWather);
    }

    /**
     * Worked example: typing 'b' at index 4 to make "a #ab" gives start 4, count 1, end 5. The
     * last space before index 5 is at 1, so " #ab", with its leading space, goes to
     * TagUtil.isInputingTags. If TagUtil accepts it, the range becomes 2..5 and the filter is
     * "#ab". With no space before the cursor, the check and the range both start at 0.
     */
    private TextWatcher inputTextWather = new TextWatcher() {
        private int beforeLength;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeLength = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            LogUtil.d(TAG, "onTextChanged->start = %d, before = %d, count = %d, s= %s", start, before, count, s);
            int end = start + count;
            String prefixText = s.subSequence(0, end).toString();
            int lastIndex = prefixText.lastIndexOf(' ');
            int tagStart = lastIndex < 0 ? 0 : lastIndex;
            String nowAddedText = s.subSequence(tagStart, end).toString();
            if (TagUtil.isInputingTags(nowAddedText)) {
                inputTagStartIndex = (lastIndex < 0) ? 0 : lastIndex + 1;
                inputTagEndIndex = end;
                String tagFilter = s.subSequence(inputTagStartIndex, end).toString();
                if (tagInputListener != null) {
                    tagInputListener.onTagInputStart(tagFilter);
                }
                LogUtil.d(TAG, "inputTagStartIndex: %d, inputTagEndIndex = %d", inputTagStartIndex, inputTagEndIndex);
            } else {
                if (tagInputListener != null) {
                    tagInputListener.onTagInputEnd();
                }
                // A 0..0 range fails the end-greater-than-start test in onTagSelected, so a tag
                // picked after this point is inserted at the cursor and replaces nothing.
                inputTagStartIndex = inputTagEndIndex = 0;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Runs for every change, including the replace and insert done by onTagSelected. The highlight
     * is applied to the editable itself before the superclass sees the change.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        LogUtil.d(TAG, "onTextChanged->text:%s, start: %d", text, start);
        /* 标签高亮 */
        TagUtil.highLightTag(getText());
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    /**
     * 标签选中
     * @param tagName 选中的标签
     */
    public void onTagSelected(String tagName) {
        int newSelectionIndex;
        // The trailing space means text typed after the inserted tag begins after a space, so the
        // watcher's search back to the last space stops there.
        if (!tagName.endsWith(" ")) {
            tagName = tagName + " ";
        }
        LogUtil.d(TAG, "inputTagStartIndex: %d, inputTagEndIndex = %d", inputTagStartIndex, inputTagEndIndex);
        // The length check drops a recorded range that no longer fits the text, and the method
        // falls back to inserting at the cursor.
        if (inputTagEndIndex > inputTagStartIndex && inputTagEndIndex <= getText().length()) {
            // Computed before the replace because the replace fires the text watcher, which can
            // overwrite inputTagStartIndex. Example: range 2..5 holding "#ab", tag "#abc " gives
            // "a #abc " with the cursor at 2 + 5 = 7.
            newSelectionIndex = inputTagStartIndex + tagName.length();
            getText().replace(inputTagStartIndex, inputTagEndIndex, tagName);
            setSelection(newSelectionIndex);
            LogUtil.d(TAG, "tagStart: %d, tagEnd: %d, new selection index: %d", inputTagStartIndex, inputTagEndIndex, newSelectionIndex);
        } else {
            int selectionIndex = getSelectionStart();

            // At index 0 there is no previous character to test. Otherwise a space is put in front
            // when the previous character isn't one. Example: cursor 3 after "abc" inserts " #x "
            // and moves the cursor to 3 + 4 = 7.
            if (selectionIndex != 0) {
                boolean isSpace = Character.isSpaceChar(getText().charAt(selectionIndex - 1));
                if (!isSpace) {
                    tagName = " " + tagName;
                }
            }

            newSelectionIndex = selectionIndex + tagName.length();
            getText().insert(selectionIndex, tagName);
            setSelection(newSelectionIndex);
            LogUtil.d(TAG, "selectionIndex: %d, newSelectionIndex:%d", selectionIndex, newSelectionIndex);
        }
    }

    /**
     * Takes a View.OnKeyListener, so this overloads rather than replaces
     * TextView.setKeyListener(KeyListener). It only stores the listener for onKeyPreIme and
     * doesn't change how the view handles keys.
     */
    public void setKeyListener(OnKeyListener listener) {
        this.keyListener = listener;
    }

    /**
     * Passes every key to the stored listener before the input method gets it. The listener's
     * result is ignored and false is always returned, so the event carries on through normal
     * handling.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyListener != null) {
            keyListener.onKey(this, keyCode, event);
        }
        return false;
    }

    public OnTagInputListener getTagInputListener() {
        return tagInputListener;
    }

    public void setTagInputListener(OnTagInputListener tagInputListener) {
        this.tagInputListener = tagInputListener;
    }

    public interface OnBackListener {
        void back(TextView backView);
    }

    /**
     * 标签输入监听器
     */
    public interface OnTagInputListener {

        /**
         * 标签输入开始
         * @param tagNameFilter 已输入的标签前缀
         */
        void onTagInputStart(String tagNameFilter);

        /**
         * 标签输入结束
         */
        void onTagInputEnd();
    }
}
