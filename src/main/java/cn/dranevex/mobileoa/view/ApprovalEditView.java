/*
 * A titled approval-opinion field with a current/max length counter, like ApprovalEditNewView but
 * inflated from its own layout and with an explicit empty-text branch. setEditMaxSize attaches a
 * watcher, and every later change takes one of three paths. Empty text resets the counter to
 * 0/max. Text longer than the limit is cut. Text within the limit is reported with the tag to the
 * optional ApproveEditListener, and the counter is updated.
 */
package cn.dranevex.mobileoa.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;

/**
 * 审批流程审核意见
 * 
 * 
 */
public class ApprovalEditView extends RelativeLayout
{

    private View rootView;

    /**
     * Public, so callers can set the text directly. Once setEditMaxSize has run, that text is
     * counted and limited like typed input.
     */
    public EditText editText;

    private TextView titleView;

    private TextView maxSizeView;

    private String words;

    public ApprovalEditView(Context context)
    {
        super(context);
        init(context);
    }

    public ApprovalEditView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ApprovalEditView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context)
    {
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.approval_edit_view, this);
        editText = (EditText) rootView.findViewById(R.id.appvoal_edit);
        titleView = (TextView) rootView.findViewById(R.id.appvoal_edit_title);
        maxSizeView = (TextView) rootView.findViewById(R.id.appvoal_edit_max_size);
    }

    public TextView getTitle()
    {
        return titleView;
    }

    /**
     * Call it once per field; each call registers another watcher alongside the earlier ones.
     */
    public void setEditMaxSize(final int maxSize, final String tag)
    {
        maxSizeView.setText("0/" + maxSize);
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String ss = s.toString();
                // Empty text resets the counter and tells the listener before returning.
                if(TextUtils.isEmpty(ss))
                {
                    words = "";
                    if (approveEditListener != null)
                    {
                        approveEditListener.onTextChanged(words, tag);
                    }
                    maxSizeView.setText("0/" + maxSize);
                    return ;
                }
                words = s.toString();
                // Example with maxSize 5: typing "abcdef" sets "abcde" back into the field. The
                // re-entrant call reports "abcde" to the listener and shows 5/5.
                if (words.length() > maxSize)
                {
                    editText.setText(words.substring(0, maxSize));
                    maxSizeView.setText(maxSize + "/" + maxSize);
                    // Moves the cursor to the end of the cut text, so typing continues after it.
                    editText.setSelection(maxSize);
                }
                else
                {
                    words = s.toString();
                    if (approveEditListener != null)
                    {
                        approveEditListener.onTextChanged(words, tag);
                    }
                    // Uses the length of the live text: with maxSize 500, 12 characters show as
                    // 12/500.
                    maxSizeView.setText(s.length() + "/" + maxSize);
                }

            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    /**
     * 设置title大标题
     *
     * @param title
     */
    public void setTitle(String title)
    {
        titleView.setText(title);
    }

    public interface ApproveEditListener
    {
        /**
         * editText holds the full current text, or an empty string after clearing. tag is the
         * value given to setEditMaxSize.
         */
        void onTextChanged(String editText, String tag);
    }

    private ApproveEditListener approveEditListener;

    /**
     * May be set before or after setEditMaxSize, because the watcher checks this field on every
     * change.
     */
    public void setApproveEditListener(ApproveEditListener listener)
    {
        this.approveEditListener = listener;
    }

}
