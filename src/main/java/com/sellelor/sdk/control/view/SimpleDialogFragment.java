package com.sellelor.sdk.control.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.Button;

import com.sellelor.sdk.control.R;

/**
 * 提示对话框：一条消息，加一个关闭按钮（makeClose）或确定/取消两个按钮（makeConfirmCancel）。
 * 按钮结果按请求码交给setListener设置的监听者；未设置时交给宿主Activity提供的监听者。
 */
public class SimpleDialogFragment extends DialogFragment {

    public interface SimpleDialogListener {
        void onPositiveButtonClicked(int requestCode);

        void onNeutralButtonClicked(int requestCode);
    }

    /**
     * 宿主Activity实现此接口时，未设置监听者的对话框把结果交给它
     */
    public interface SimpleDialogListenerProvider {
        SimpleDialogListener getDialogListener();
    }

    private static final String ARG_REQUEST_CODE = "request_code";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_CANCELABLE = "cancelable";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_POSITIVE_COLOR = "positive_color";
    private static final String ARG_NEGATIVE = "negative";
    private static final String ARG_NEGATIVE_COLOR = "negative_color";

    private SimpleDialogListener mListener;

    public static SimpleDialogFragment makeClose(int requestCode, Integer title, int messageRes, Context context, boolean cancelable) {
        return makeClose(requestCode, title, context.getString(messageRes), context, cancelable, R.string.gsdk_control_i_know);
    }

    public static SimpleDialogFragment makeClose(int requestCode, Integer title, int messageRes, Context context, boolean cancelable,
                                                 int buttonRes) {
        return makeClose(requestCode, title, context.getString(messageRes), context, cancelable, buttonRes);
    }

    public static SimpleDialogFragment makeClose(int requestCode, Integer title, String message, Context context, boolean cancelable,
                                                 int buttonRes) {
        return make(new SimpleDialogFragment(), requestCode, titleOf(title, context), message, context, cancelable, buttonRes, 0, 0, 0);
    }

    public static SimpleDialogFragment makeClose(int requestCode, Integer title, int messageRes, Context context, boolean cancelable,
                                                 int buttonRes, int buttonColor) {
        return make(new SimpleDialogFragment(), requestCode, titleOf(title, context), context.getString(messageRes), context, cancelable,
                buttonRes, buttonColor, 0, 0);
    }

    public static SimpleDialogFragment makeConfirmCancel(Integer title, int messageRes, Context context, boolean cancelable,
                                                         int positiveRes, int negativeRes) {
        return makeConfirmCancel(0, title, context.getString(messageRes), context, cancelable, positiveRes, negativeRes);
    }

    public static SimpleDialogFragment makeConfirmCancel(Integer title, String message, Context context, boolean cancelable,
                                                         int positiveRes, int negativeRes) {
        return makeConfirmCancel(0, title, message, context, cancelable, positiveRes, negativeRes);
    }

    public static SimpleDialogFragment makeConfirmCancel(int requestCode, Integer title, int messageRes, Context context,
                                                         boolean cancelable, int positiveRes, int negativeRes) {
        return makeConfirmCancel(requestCode, title, context.getString(messageRes), context, cancelable, positiveRes, negativeRes);
    }

    public static SimpleDialogFragment makeConfirmCancel(int requestCode, Integer title, String message, Context context,
                                                         boolean cancelable, int positiveRes, int negativeRes) {
        return make(new SimpleDialogFragment(), requestCode, titleOf(title, context), message, context, cancelable,
                positiveRes, 0, negativeRes, 0);
    }

    public static SimpleDialogFragment makeConfirmCancel(int requestCode, Integer title, int messageRes, Context context,
                                                         boolean cancelable, int positiveRes, int positiveColor,
                                                         int negativeRes, int negativeColor) {
        return make(new SimpleDialogFragment(), requestCode, titleOf(title, context), context.getString(messageRes), context,
                cancelable, positiveRes, positiveColor, negativeRes, negativeColor);
    }

    protected static <T extends SimpleDialogFragment> T make(T fragment, int requestCode, String title, String message,
                                                             Context context, boolean cancelable, int positiveRes,
                                                             int positiveColor, int negativeRes, int negativeColor) {
        Bundle args = new Bundle();
        args.putInt(ARG_REQUEST_CODE, requestCode);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_CANCELABLE, cancelable);
        args.putString(ARG_POSITIVE, positiveRes != 0 ? context.getString(positiveRes) : null);
        args.putInt(ARG_POSITIVE_COLOR, positiveColor);
        args.putString(ARG_NEGATIVE, negativeRes != 0 ? context.getString(negativeRes) : null);
        args.putInt(ARG_NEGATIVE_COLOR, negativeColor);
        fragment.setArguments(args);
        fragment.setCancelable(cancelable);
        return fragment;
    }

    private static String titleOf(Integer title, Context context) {
        return (title == null || title == 0) ? null : context.getString(title);
    }

    public void setListener(SimpleDialogListener listener) {
        mListener = listener;
    }

    /**
     * 在fragment所在的页面显示；未设置监听者时，由该fragment（若提供监听者）接收按钮结果
     */
    public void show(android.app.Fragment fragment) {
        setTargetFragment(fragment, 0);
        show(fragment.getFragmentManager(), "dialog");
    }

    public int getRequestCode() {
        return getArguments().getInt(ARG_REQUEST_CODE);
    }

    private SimpleDialogListener listener() {
        if (mListener != null) {
            return mListener;
        }
        if (getTargetFragment() instanceof SimpleDialogListenerProvider) {
            return ((SimpleDialogListenerProvider) getTargetFragment()).getDialogListener();
        }
        Activity activity = getActivity();
        if (activity instanceof SimpleDialogListenerProvider) {
            return ((SimpleDialogListenerProvider) activity).getDialogListener();
        }
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final int requestCode = args.getInt(ARG_REQUEST_CODE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (args.getString(ARG_TITLE) != null) {
            builder.setTitle(args.getString(ARG_TITLE));
        }
        builder.setMessage(args.getString(ARG_MESSAGE));
        if (args.getString(ARG_POSITIVE) != null) {
            builder.setPositiveButton(args.getString(ARG_POSITIVE), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SimpleDialogListener listener = listener();
                    if (listener != null) {
                        listener.onPositiveButtonClicked(requestCode);
                    }
                }
            });
        }
        if (args.getString(ARG_NEGATIVE) != null) {
            builder.setNegativeButton(args.getString(ARG_NEGATIVE), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SimpleDialogListener listener = listener();
                    if (listener != null) {
                        listener.onNeutralButtonClicked(requestCode);
                    }
                }
            });
        }
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELABLE));
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                colorButton(dialog.getButton(DialogInterface.BUTTON_POSITIVE), args.getInt(ARG_POSITIVE_COLOR));
                colorButton(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), args.getInt(ARG_NEGATIVE_COLOR));
            }
        });
        return dialog;
    }

    private void colorButton(Button button, int colorRes) {
        if (button != null && colorRes != 0) {
            button.setTextColor(ContextCompat.getColor(getActivity(), colorRes));
        }
    }
}
