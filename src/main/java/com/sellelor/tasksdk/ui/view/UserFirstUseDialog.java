/*
 * Shows a first-use introduction dialog whose image area, title, message and confirm label are
 * supplied by the caller. onCreate inflates ts_common_firstuse_view, and initView applies the
 * values; a null text argument keeps the layout's text. The confirm button and the cancel image
 * each close the dialog before running their listener, if one was given. Unlike the confirm
 * dialogs, it uses the support-library AlertDialog with the BasicDialog style and does not resize
 * its window.
 */
package com.sellelor.tasksdk.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.util.LangUtil;

public class UserFirstUseDialog extends AlertDialog implements View.OnClickListener {
    /**
     * A drawable resource that becomes the background of the image area, not the source of an
     * ImageView.
     */
    private int mImageResId;
    private Context mContext;
    private ImageView mNegativeIV;
    private TextView mTitleTV;
    private TextView mMessageTV;
    private Button mPositiveBTN;

    private String mTitle;
    private String mMessage;
    private String mConfirm;
    private View.OnClickListener onPositiveClickListener;
    private View.OnClickListener onNegativeClickListener;

    public UserFirstUseDialog(Context context, int imageResId, String title, String message, String confirm,
                              View.OnClickListener positiveClickListener, View.OnClickListener negativeClickListener) {
        super(context, R.style.BasicDialog);
        mImageResId = imageResId;
        mContext = context;
        mTitle = title;
        mMessage = message;
        mConfirm = confirm;
        onPositiveClickListener = positiveClickListener;
        onNegativeClickListener = negativeClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(mContext, R.layout.ts_common_firstuse_view, null);
        setContentView(view);
        initView(view);
    }

    private void initView(View contentView) {
        RelativeLayout imageLayout = (RelativeLayout) contentView.findViewById(R.id.ts_firstuse_area);
        imageLayout.setBackgroundResource(mImageResId);

        mTitleTV = (TextView) contentView.findViewById(R.id.ts_firstuse_title);
        mMessageTV = (TextView) contentView.findViewById(R.id.ts_firstuse_content);

        mPositiveBTN = (Button) contentView.findViewById(R.id.ts_firstuse_confirm);
        mNegativeIV = (ImageView) contentView.findViewById(R.id.ts_firstuse_cancel);

        // When LangUtil.isLunarSetting() returns false, the title and message drop to 14 and 11
        // scaled pixels, because TextView.setTextSize with a single float uses sp units.
        if(! LangUtil.isLunarSetting()){
            mTitleTV.setTextSize(14);
            mMessageTV.setTextSize(11);
        }
        if (mTitle != null) {
            mTitleTV.setText(mTitle);
        }
        if (mMessage != null) {
            mMessageTV.setText(mMessage);
        }
        if (mConfirm != null) {
            mPositiveBTN.setText(mConfirm);
        }

        // The cancel control is an ImageView, yet it shares this click handler with the button.
        mPositiveBTN.setOnClickListener(this);
        mNegativeIV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The view id selects the action; with a null listener the tapped control only dismisses
        // the dialog.
        if (v.getId() == R.id.ts_firstuse_confirm) {
            dismiss();

            if (onPositiveClickListener != null) {
                onPositiveClickListener.onClick(v);
            }
        } else if (v.getId() == R.id.ts_firstuse_cancel) {
            dismiss();

            if (onNegativeClickListener != null) {
                onNegativeClickListener.onClick(v);
            }
        }
    }
}
