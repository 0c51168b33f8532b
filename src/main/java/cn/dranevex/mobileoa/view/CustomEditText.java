package cn.dranevex.mobileoa.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.enums.CustomEditTextType;

/**
 * An input row of the login screens: the text field, and by its type (attribute cetType) a
 * show/hide switch for a password or the picture of a picture captcha, which the screen fills and
 * makes tappable through getImgCodeView.
 */
public class CustomEditText extends LinearLayout {

    private final EditText mEdit;
    private final ImageView mImgCode;
    private CustomEditTextType mType = CustomEditTextType.ACCOUNT;

    public CustomEditText(Context context) {
        this(context, null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mEdit = new EditText(context);
        mEdit.setSingleLine(true);
        mEdit.setBackground(null);
        mEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(mEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mImgCode = new ImageView(context);
        mImgCode.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int codeWidth = (int) (90 * getResources().getDisplayMetrics().density);
        int codeHeight = (int) (36 * getResources().getDisplayMetrics().density);
        addView(mImgCode, new LayoutParams(codeWidth, codeHeight));
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
            mType = CustomEditTextType.values()[a.getInt(R.styleable.CustomEditText_cetType, 0)];
            mEdit.setHint(a.getString(R.styleable.CustomEditText_android_hint));
            a.recycle();
        }
        applyType();
    }

    private void applyType() {
        mImgCode.setVisibility(mType == CustomEditTextType.IMGCODE || mType == CustomEditTextType.PASSWORD ? VISIBLE : GONE);
        switch (mType) {
            case PASSWORD:
                mEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mImgCode.setImageResource(R.drawable.psd_eye_close);
                mImgCode.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                mImgCode.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean hidden = mEdit.getTransformationMethod() instanceof PasswordTransformationMethod;
                        mEdit.setTransformationMethod(hidden ? HideReturnsTransformationMethod.getInstance()
                                : PasswordTransformationMethod.getInstance());
                        mImgCode.setImageResource(hidden ? R.drawable.psd_eye_open : R.drawable.psd_eye_close);
                        mEdit.setSelection(mEdit.length());
                    }
                });
                break;
            case PHONE:
                mEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case CODE:
                mEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            default:
                mEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }
    }

    public Editable getText() {
        return mEdit.getText();
    }

    public void setText(CharSequence text) {
        mEdit.setText(text);
    }

    /** The text field itself. */
    public EditText getEtText() {
        return mEdit;
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mEdit.addTextChangedListener(watcher);
    }

    /** The picture of a picture captcha. */
    public ImageView getImgCodeView() {
        return mImgCode;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mEdit.setEnabled(enabled);
    }
}
