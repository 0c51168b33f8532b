/*
 * Collects free text in a centered, screen-wide dialog with a title, a name line, an edit field
 * and a right-hand button whose label the caller chooses. The three strings are fixed at
 * construction and copied into the views in onCreate. The caller reads the typed text through
 * getEtContent and wires the right button through getTvRightmesg, while cancel dismisses.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;

public class ApproveDescribtionDialog extends Dialog {
    private EditText et_content;
    private TextView tv_title;
    private TextView tv_cancel;
    private TextView tv_name;
    private Button tv_rightmesg;
    private Activity context;
    private String tittle;
    private String name;
    private String rightmesg;


    /**
     * Null before onCreate.
     */
    public EditText getEtContent() {
        return et_content;
    }

    /**
     * A value set before onCreate is overwritten there by the layout's own field.
     */
    public void setEtContent(EditText et_content) {
        this.et_content = et_content;
    }

    /**
     * Returns null until onCreate has run. Callers set the right button's action through this.
     */
    public Button getTvRightmesg() {
        return tv_rightmesg;
    }

    /**
     * tittle, name and rightmesg are copied into the views only in onCreate, so changing them
     * afterwards has no visible effect.
     */
    public ApproveDescribtionDialog(@NonNull Activity context, String tittle, String name, String rightmesg) {
        super(context, R.style.MyDialogStyle);
        this.tittle = tittle;
        this.name = name;
        this.rightmesg = rightmesg;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_approvedescription_layout);
        et_content = (EditText) findViewById(R.id.tv_reason_content);
        tv_title = (TextView) findViewById(R.id.tv_reason_title);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_cancel = (TextView) findViewById(R.id.btn_cancel);
        tv_rightmesg = (Button) findViewById(R.id.btn_rightmesg);
        // Only cancel gets a listener here; the right button does nothing until the caller sets
        // one.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // A null tittle, name or rightmesg leaves that view empty.
        tv_title.setText(tittle);
        tv_name.setText(name);
        tv_rightmesg.setText(rightmesg);


        // 设置窗口显示的位置
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        // 获取屏幕的宽度
        Display d = context.getWindowManager().getDefaultDisplay();
        // 获取对话框当前的布局参数
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();
        getWindow().setAttributes(p);
        // A tap outside closes the dialog without running the right button's action.
        setCanceledOnTouchOutside(true);


    }
}
