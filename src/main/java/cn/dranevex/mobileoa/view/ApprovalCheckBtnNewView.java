/*
 * A single-choice field for the approval flow: a title above a RadioGroup that callers fill one
 * option at a time. Each option is a RadioButton styled in code. Its check changes are forwarded
 * to the optional ApproveRadioListener together with the tag and index the caller supplied, so one
 * listener can tell several fields and options apart. The listener may be set before or after
 * options are added, because each button reads the field at the moment its state changes.
 */
package cn.dranevex.mobileoa.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;

/**
 * 审批流程单项选择控件（新样式）
 * 
 * 
 */
public class ApprovalCheckBtnNewView extends LinearLayout
{

    private View rootView;

    private TextView titleView;

    private RadioGroup radioGroup;

    private Context context;

    private ApproveRadioListener approveRadioListener;

    public ApprovalCheckBtnNewView(Context context)
    {
        super(context);
        init(context);
    }

    public ApprovalCheckBtnNewView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ApprovalCheckBtnNewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context)
    {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.approval_check_btn_new_view, this);
        titleView = (TextView) rootView.findViewById(R.id.item_title);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.item_radiogroup);
    }

    /**
     * 设置left 大标题
     *
     * @param title
     */
    public void setTitle(String title)
    {
        titleView.setText(title);
    }

    /**
     * Builds one option with a 16dp top margin, 14sp text, a fixed grey colour, the custom button
     * drawable, and 8dp of left padding between the drawable and the text.
     */
    private RadioButton getRadioButton(String value, boolean state)
    {
        RadioButton radioButton = new RadioButton(context);
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = dip2px(context, 16);
        radioButton.setLayoutParams(layoutParams);
        radioButton.setText(value);
        radioButton.setTextSize(14);
        // The initial state is applied before addRadioButton attaches the change listener, so it
        // never produces a callback.
        radioButton.setChecked(state);
        radioButton.setTextColor(0xFF86888B);
        radioButton.setButtonDrawable(context.getResources().getDrawable(R.drawable.radio_button_style_new));
        radioButton.setPadding(dip2px(context, 8), 0, 0, 0);
        return radioButton;
    }

    /**
     * 添加radiobutton
     *
     * @param value
     * @param state
     */

    public void addRadioButton(String value, boolean state, final String tag, final int index)
    {
        RadioButton radioButton = getRadioButton(value, state);
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (approveRadioListener != null)
                {
                    // When the user picks another option, the group unchecks the previous one, so
                    // the listener receives a false call for that option and a true call for the
                    // new one.
                    approveRadioListener.onApprovedChecked(tag, index, isChecked);
                }
            }
        });
        // Options appear in the order they are added. index is only the caller's value and is not
        // checked against the option's position in the group.
        radioGroup.addView(radioButton);
    }

    /**
     * 是否同意
     */
    public interface ApproveRadioListener
    {
        /**
         * tag and index are passed back exactly as given to addRadioButton; isCheck is the
         * option's new state.
         */
        void onApprovedChecked(String tag, int index, boolean isCheck);
    }

    public void setApproveRadioListener(ApproveRadioListener listener)
    {
        this.approveRadioListener = listener;
    }

    /**
     * Adding 0.5 before truncation rounds positive values to the nearest pixel: 14sp at
     * scaledDensity 2.0 gives 28.5, which becomes 28.
     */
    private int sp2px(Context context, float spValue)
    {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     *
     * @param context
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, float dpValue)
    {
        // Uses display density, not font scale. For example, 16dp at density 3.0 gives 48.5, which
        // truncates to 48, and at 1.5 it gives 24.5, which becomes 24.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
