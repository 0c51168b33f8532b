/*
 * Shows a privacy prompt that spans the full display width and is centered. A tap on its privacy
 * text opens the policy page through ActSkip. Its cancel and confirm buttons are handed out
 * through getters, so the caller decides what each one does.
 */
package cn.dranevex.mobileoa.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.support.ActSkip;

public class PrivacyDialog  extends Dialog {

    private Activity context;
    private TextView tv_privacy_cancel;
    private TextView tv_privacy_confirm;
    private TextView tv_privacy;

    public PrivacyDialog(@NonNull Activity context) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated from the Activity that was passed in, not from getContext().
        View view = View.inflate(context, R.layout.dialog_privacy_layout, null);
        setContentView(view);
        tv_privacy_cancel = view.findViewById(R.id.tv_privacy_cancel);
        tv_privacy_confirm = view.findViewById(R.id.tv_privacy_confirm);
        tv_privacy = view.findViewById(R.id.tv_privacy);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        Display mDisplay =context.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Width is the display width from the Activity's WindowManager; height keeps the window's
        // existing setting.
        p.width = mDisplay.getWidth();
        getWindow().setAttributes(p);
        // A touch outside the dialog will not close it; a choice has to be made through the
        // buttons.
        setCanceledOnTouchOutside(false);


        tv_privacy.setOnClickListener((v) ->{
            // The page opens in a web view with an empty title and a null extra argument.
            ActSkip.toSystemWebView(PrivacyDialog.this.context, "",
                    null, "https://policy.example/privacyPolicy.html");
        });



    }

    /**
     * Both getters return null until onCreate has run, which happens on the first show(), so
     * listeners must be attached after show().
     */
    public TextView getTv_cancel() {
        return tv_privacy_cancel;
    }

    public TextView getTv_confirm() {
        return tv_privacy_confirm;
    }
}
