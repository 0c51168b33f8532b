/*
 * EditText whose copy and cut actions strip every match of a configurable pattern from the
 * clipboard text. It lets the framework copy or cut first, then reads the primary clip, removes
 * matches of tag and writes the result back as plain text; other menu actions pass straight
 * through.
 */
package com.sellelor.uc.base.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 自定义的EditText控件，在文本选择功能中，弹出浮动框，显示“复制，剪切，粘贴，全选”等功能时
 * 复制剪切时做相关过滤
 */
public class DeviceEditText extends EditText{

    private String tag = "";

    public DeviceEditText(Context context) {
        super(context);
    }

    public DeviceEditText(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    public DeviceEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Passing a String picks this overload over View.setTag(Object), so View's own tag is not set;
     * the value is used as a regular expression by replaceAll, so characters like dot or brackets
     * act as pattern syntax.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // For copy and cut this returns true regardless of what the framework call returned.
        if (id == android.R.id.copy || id == android.R.id.cut) {
            super.onTextContextMenuItem(id);

            ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = clip.getPrimaryClip();
            // Only the first clip item's text is filtered; clips without text are left as the
            // framework wrote them.
            if (clipData != null && clipData.getItemCount() > 0 && clipData.getItemAt(0).getText() != null) {
                ClipData.Item item = clipData.getItemAt(0);
                String string = item.getText().toString();
                string = string.replaceAll(tag, "");
                clip.setPrimaryClip(ClipData.newPlainText(null, string));
            }
            return true;
        }
        return super.onTextContextMenuItem(id);
    }
}
