/*
 * A single-choice field built on CustomRadioGroup that holds two kinds of option. Options from
 * addRadioButton are interactive; their check changes reach the optional ApproveRadioListener with
 * the caller's tag and index. Options from addRadioedButton are disabled, show a fixed state and
 * carry no listener. Both kinds are created in code with a 10dp left margin and 14sp text, and are
 * appended to the same group in call order. The constructors run init first, so the group exists
 * before any add call.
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
 * 单项选择控键
 * 
 * 
 */
public class ApprovalCheckBtnView extends LinearLayout
{

    private View rootView;

    private TextView titleView;

    private CustomRadioGroup radioGroup;

    private Context context;

    private ApproveRadioListener approveRadioListener;

    public ApprovalCheckBtnView(Context context)
    {
        super(context);
        init(context);
    }

    public ApprovalCheckBtnView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ApprovalCheckBtnView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context)
    {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.approval_check_btn_view, this);
        titleView = (TextView) rootView.findViewById(R.id.item_title);
        radioGroup = (CustomRadioGroup) rootView.findViewById(R.id.item_radiogroup);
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
     * The text colour is a colour state list, so it can follow the checked or pressed states
     * defined in that selector resource.
     */
    private RadioButton getRadioButton(String value, boolean state)
    {
        RadioButton radioButton = new RadioButton(context);
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = dip2px(context, 10);
        radioButton.setLayoutParams(layoutParams);
        radioButton.setText(value);
        radioButton.setTextSize(14);
        radioButton.setChecked(state);
        radioButton.setTextColor(context.getResources().getColorStateList(R.color.radio_button_text_selector));
        radioButton.setButtonDrawable(context.getResources().getDrawable(R.drawable.radio_button_style));
        return radioButton;
    }

    /**
     * Read-only variant that only displays the given state, because the user cannot toggle a
     * disabled button.
     */
    private RadioButton getRadioedButton(String value, boolean state)
    {
        RadioButton radioButton = new RadioButton(context);
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = dip2px(context, 10);
        radioButton.setLayoutParams(layoutParams);
        radioButton.setText(value);
        radioButton.setTextSize(14);
        radioButton.setChecked(state);
        radioButton.setEnabled(false);
        // getColor applies one single colour, unlike the state list used for interactive options,
        // so the disabled text looks the same in every state.
        radioButton.setTextColor(context.getResources().getColor(R.color.radio_button_text_disable_selector));
        radioButton.setButtonDrawable(context.getResources().getDrawable(R.drawable.radio_button_disable_style));
        return radioButton;
    }

    public void addRadioedButton(String value, boolean state)
    {
        // No change listener is attached, so no state change of this option ever reaches
        // ApproveRadioListener.
        RadioButton radioButton = getRadioedButton(value, state);
        radioGroup.addView(radioButton);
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
        // The listener is attached after setChecked in getRadioButton, so only later changes are
        // reported.
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (approveRadioListener != null)
                {
                    // Fires for both the newly chosen option and the one the group unchecks, with
                    // isChecked true and false respectively.
                    approveRadioListener.onApprovedChecked(tag, index, isChecked);
                }
            }
        });
        // Interactive and read-only options share this group and appear in the order their add
        // methods were called.
        radioGroup.addView(radioButton);
    }

    /**
     * 是否同意
     */
    public interface ApproveRadioListener
    {
        /**
         * tag and index are returned exactly as given to addRadioButton, so a single listener can
         * serve several fields.
         */
        void onApprovedChecked(String tag, int index, boolean isCheck);
    }

    public void setApproveRadioListener(ApproveRadioListener listener)
    {
        this.approveRadioListener = listener;
    }

    /**
     * Rounds to the nearest pixel: 14sp at scaledDensity 1.5 gives 21.5, which truncates to 21.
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
        // Example: the 10dp margin at density 2.0 gives 20.5, which truncates to 20 pixels. Values
        // are truncated toward zero after adding 0.5.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
