/*
 * Shows a title and a longer block of text in a centered dialog with a single close view. Both
 * strings come from the constructor and are put into the views in initViews. The close view is
 * wired in initListeners, which relies on initViews having found it.
 */
package cn.dranevex.mobileoa.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;

public class MoreWordsDialog extends cn.dranevex.mobileoa.ui.dialog.base.BaseDialog {

    private TextView mCancelBtn;
    private TextView mMoreText;
    private String text;
    private TextView mTitleText;
    private String title;

    /**
     * Leaves text and title null, so both views show empty.
     */
    public MoreWordsDialog(Context context) {
        super(context, Gravity.CENTER, 1.0f, 0.7f);
    }

    public MoreWordsDialog(Context context, String text, String title) {
        this(context);
        this.text = text;
        this.title = title;
    }

    @Override
    protected void initViews() {
        mCancelBtn = (TextView) layoutView.findViewById(R.id.more_cancel_btn);
        mMoreText = (TextView) layoutView.findViewById(R.id.more_word_text);
        mTitleText = (TextView) layoutView.findViewById(R.id.more_title_txt);

        mTitleText.setText(title);
        mMoreText.setText(text);
    }

    @Override
    protected void initListeners() {

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The dialog reports that it cannot be cancelled by an outside touch or by back, so the close
     * view is the way out that this class wires.
     */
    @Override
    protected boolean isCancelableOnTouchOutside() {
        return false;
    }

    @Override
    protected boolean isCancelableOnBack() {
        return false;
    }

    @Override
    protected void onTouchOutside() {

    }

    @Override
    protected void onBackKeyPressed() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_morewords_layout;
    }
}
