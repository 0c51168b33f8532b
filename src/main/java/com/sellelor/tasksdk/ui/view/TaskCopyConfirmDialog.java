/*
 * A confirm dialog for copying a task, with checkboxes for including members and for relevance,
 * and confirm and cancel buttons. The constructor with subtask counts lets initView either disable
 * the relevance option with an explanation or hide it. The short constructor sets isOnlyCopy and
 * hides all relevance views. The views exist only after onCreate, which also sizes the window in
 * dp. Confirm dismisses the dialog and reports both checkbox states; cancel dismisses it and
 * forwards the click.
 */
package com.sellelor.tasksdk.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sellelor.base.util.DimenUtil;
import com.sellelor.tasksdk.R;

/**
 * 任务复制自定义对话框
 */
public class TaskCopyConfirmDialog extends AlertDialog implements View.OnClickListener{

    private Context mContext;

    /** 标题 */
    private TextView mTitleTV;
    /** 确认提示信息 */
    private TextView mMessageTV;

    /** 是否只复制 */
    private boolean isOnlyCopy = false;

    private OnTaskCopyConfirmListener onTaskCopyConfirmListener;

    private View.OnClickListener onNegativeClickListener;

    private String mTitle;
    private String mMessage;

    private Button mPositiveBTN;
    private Button mNegativeBTN;

    private TextView mPositiveTV;
    private TextView mNegativeTV;

    /** 是否包含成员 */
    private CheckBox mIsIncludeMemberCB;

    /** 是否关联 */
    private CheckBox mIsRelevanceCB;

    /** 非关联子任务数量 */
    private int mNormalNum;

    /** 关联子任务数量 */
    private int mRelevanceNum;

    /** 已完成子任务数量 */
    private int mCompleteNum;

    /**
     * 构造函数
     * @param context - 上下文
     * @param title - 标题
     * @param message - 消息
     */
    public TaskCopyConfirmDialog(Context context, String title, String message, int mNormalNum,
                            int mRelevanceNum, int mCompleteNum, OnTaskCopyConfirmListener onTaskCopyConfirmListener,
                                 View.OnClickListener onNegativeClickListener) {
        // A null title or message leaves the layout's own text in place, because of the checks in
        // initView.
        super(context, R.style.UserConfirmDialog);
        this.mContext = context;
        this.mTitle = title;
        this.mMessage = message;
        this.mNormalNum = mNormalNum;
        this.mRelevanceNum = mRelevanceNum;
        this.mCompleteNum = mCompleteNum;
        this.onTaskCopyConfirmListener = onTaskCopyConfirmListener;
        this.onNegativeClickListener = onNegativeClickListener;
    }

    /**
     * Copy-only form: the three counts stay 0 and initView takes the branch that hides the
     * relevance views.
     */
    public TaskCopyConfirmDialog(Context context, String title, String message,
                                 OnTaskCopyConfirmListener onTaskCopyConfirmListener, View.OnClickListener onNegativeClickListener) {
        super(context, R.style.UserConfirmDialog);
        this.mContext = context;
        this.isOnlyCopy = true;
        this.mTitle = title;
        this.mMessage = message;
        this.onTaskCopyConfirmListener = onTaskCopyConfirmListener;
        this.onNegativeClickListener = onNegativeClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is built here, not in the constructor, so the views and the window size
        // exist only once the dialog is created.
        View view = View.inflate(mContext, R.layout.ts_common_task_copy_confirm_dialog, null);
        setContentView(view);
        initView(view);
    }

    private void initView(View parentView) {

        mTitleTV = parentView.findViewById(R.id.ts_task_copy_confirm_title);
        mMessageTV = parentView.findViewById(R.id.ts_task_copy_confirm_msg);

        mPositiveBTN = parentView.findViewById(R.id.ts_common_positive_btn);
        mPositiveTV = parentView.findViewById(R.id.ts_common_positive_tv);
        mNegativeBTN = parentView.findViewById(R.id.ts_common_negative_btn);
        mNegativeTV = parentView.findViewById(R.id.ts_common_negative_tv);

        mIsIncludeMemberCB = parentView.findViewById(R.id.ts_task_copy_confirm_include_member);
        mIsRelevanceCB = parentView.findViewById(R.id.ts_task_copy_confirm_relevance);

        TextView relevanceTV = parentView.findViewById(R.id.ts_task_copy_confirm_not_allow);

        if (mTitle != null) {
            mTitleTV.setText(mTitle);
        }

        if(mMessage != null) {
            mMessageTV.setText(mMessage);
        }

        mPositiveTV.setText(R.string.ts_common_confirm);
        mNegativeTV.setText(R.string.ts_common_cancel);

        // The branches are tested in order and the first match wins. Example: normal 3, relevance
        // 2, complete 0 disables relevance with the count 2 and keeps the 294 dp height. Normal 0,
        // relevance 2 reaches the fourth branch, which hides the checkbox and gives 223 dp. With
        // all three counts at 0 no branch matches, and the checkbox keeps its layout state.
        boolean isShortLayout = false;
        if(!isOnlyCopy) {
            if (mRelevanceNum > 0 && mCompleteNum > 0) {
                relevanceTV.setText(mContext.getString(R.string.ts_task_list_setting_relevance_not_allow_relevance_and_complete,
                        mRelevanceNum, mCompleteNum));
                // Unchecking before disabling means the confirm callback reports false for
                // relevance when the option is blocked.
                mIsRelevanceCB.setChecked(false);
                mIsRelevanceCB.setEnabled(false);
            } else if (mRelevanceNum > 0 && mNormalNum > 0) {
                relevanceTV.setText(mContext.getString(R.string.ts_task_list_setting_relevance_not_allow_only_relevance,
                        mRelevanceNum));
                mIsRelevanceCB.setChecked(false);
                mIsRelevanceCB.setEnabled(false);
            } else if (mCompleteNum > 0 && mNormalNum > 0) {
                relevanceTV.setText(mContext.getString(R.string.ts_task_list_setting_relevance_not_allow_only_complete,
                        mCompleteNum));
                mIsRelevanceCB.setChecked(false);
                mIsRelevanceCB.setEnabled(false);
            } else if ((mRelevanceNum > 0 || mCompleteNum > 0) && mNormalNum <= 0) {
                isShortLayout = true;
                mIsRelevanceCB.setChecked(false);
                mIsRelevanceCB.setVisibility(View.GONE);
            }
        }else {
            isShortLayout = true;
            relevanceTV.setVisibility(View.GONE);
            mIsRelevanceCB.setVisibility(View.GONE);
        }

        mPositiveBTN.setOnClickListener(this);
        mNegativeBTN.setOnClickListener(this);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;

        if(isShortLayout){
            // Heights and width are given in dp and converted to pixels for the current screen.
            params.height = DimenUtil.dip2px(mContext, 223);
        }else {
            params.height = DimenUtil.dip2px(mContext, 294);
        }

        params.width = DimenUtil.dip2px(mContext, 275);

        window.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ts_common_positive_btn) {
            // The dialog is dismissed before the callback runs. The checkbox states are still read
            // from views that remain in memory.
            this.dismiss();
            if(this.onTaskCopyConfirmListener != null) {
                onTaskCopyConfirmListener.onTaskCopyConfirmResult(v,
                        mIsIncludeMemberCB.isChecked(),
                        mIsRelevanceCB.isChecked());
            }
        } else if(v.getId() == R.id.ts_common_negative_btn) {
            this.dismiss();
            if(this.onNegativeClickListener != null) {
                onNegativeClickListener.onClick(v);
            }
        }
    }

    /**
     * 接口：任务复制确认监听器
     */
    public interface OnTaskCopyConfirmListener {
        /**
         * 任务复制确认结果
         * @param views 被点击的确认按钮
         * @param isIncludeMember 是否包含成员
         * @param isRelevance 是否关联
         */
        public void onTaskCopyConfirmResult(View views,boolean isIncludeMember, boolean isRelevance);
    }

    /**
     * 工具方法：dp转成px（浮点数）
     * @param dipValue dp值
     * @return 对应的px值
     */
    public static float dip2px(float dipValue) {
        // Uses the system display density rather than the dialog's context, and adds 0.5 so that a
        // caller casting to int rounds to the nearest pixel. Example: 11 dp at density 1.5 gives
        // 16.5 + 0.5 = 17.0.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return (dipValue * dm.density + 0.5f);
    }
}
