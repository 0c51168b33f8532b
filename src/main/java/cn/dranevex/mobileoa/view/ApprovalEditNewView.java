/*
 * A titled text field for approval opinions, with a live length counter shown as current/max.
 * setEditMaxSize turns the limit on: it shows 0/max and attaches a watcher. The watcher cuts text
 * that is too long, and for text within the limit it updates the counter and passes the text and
 * the caller's tag to the optional ApproveEditListener. The listener may be set at any time,
 * because the watcher reads the field on each change.
 */
package cn.dranevex.mobileoa.view;

import android.content.Context;
import android.text.Editable;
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
public class ApprovalEditNewView extends RelativeLayout
{

    private View rootView;

    /**
     * Public, so callers can read or replace the text directly. After setEditMaxSize, any such
     * setText also passes through the watcher.
     */
    public EditText editText;

    private TextView titleView;

    private TextView maxSizeView;

    private String words;

    public ApprovalEditNewView(Context context)
    {
        super(context);
        init(context);
    }

    public ApprovalEditNewView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ApprovalEditNewView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context)
    {
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.approval_edit_new_view,
                this);
        editText = (EditText) rootView.findViewById(R.id.appvoal_edit);
        titleView = (TextView) rootView.findViewById(R.id.appvoal_edit_title);
        maxSizeView = (TextView) rootView.findViewById(R.id.appvoal_edit_max_size);
    }

    public TextView getTitle()
    {
        return titleView;
    }

    /**
     * Each call adds another watcher and keeps the earlier ones, so calling it twice with
     * different limits leaves both limits in force.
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
                words = s.toString();
                // Example with maxSize 200: pasting a 205-character text sets its first 200
                // characters back into the field. That runs this method again with 200 characters,
                // which takes the else branch, notifies the listener and shows 200/200.
                if (words.length() > maxSize)
                {
                    editText.setText(words.substring(0, maxSize));
                    maxSizeView.setText(maxSize + "/" + maxSize);
                    // Puts the cursor at the end of the cut text, since replacing the text does
                    // not keep it there.
                    editText.setSelection(maxSize);
                }
                else
                {
                    words = s.toString();
                    if (approveEditListener != null)
                    {
                        approveEditListener.onTextChanged(words, tag);
                    }
                    // Empty text also reaches this branch: the counter shows 0/max and the
                    // listener receives an empty string.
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
         * Receives text only when it is within the limit. For over-long input, the call comes from
         * the re-entrant pass over the cut text.
         */
        void onTextChanged(String editText, String tag);
    }

    private ApproveEditListener approveEditListener;

    /**
     * Reading happens inside the watcher on every change, so a listener set after setEditMaxSize
     * still receives later edits.
     */
    public void setApproveEditListener(ApproveEditListener listener)
    {
        this.approveEditListener = listener;
    }

}
