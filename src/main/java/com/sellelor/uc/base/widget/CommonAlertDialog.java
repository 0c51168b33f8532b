/*
 * Shows a message with a confirm button and an optional cancel button as a dialog-styled Activity,
 * driven by a CommonAlertFrom read from the intent extra "extra_alert_from". onCreate inflates the
 * layout, finds the three views, wires both buttons to this activity, then copies the extra's
 * texts onto the views. Each button click calls back into that object and finishes the activity.
 */
package com.sellelor.uc.base.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;

/**
 * 自定义样式的AlertDialog,要求固定为消息+确认按钮或消息+确认按钮+取消按钮的样式
 *      本类需要外部实现CommonAlertFrom，以构建实际操作内容，仅操作责任分离
 *
 *      使用本类可以很便捷的显示出一个类似于Dialog风格的公共对话框，且可灵活定制确认和取消按钮被点击后的处理逻辑；
 */
public class CommonAlertDialog extends Activity implements OnClickListener {

    private static final String TAG = "CommonAlertDialog";

    /**
     * Both buttons are plain TextViews used as buttons, and both route their clicks to onClick
     * below.
     */
    private TextView confirmBtn, cancelBtn;
    private TextView msgTV;

    private CommonAlertFrom alertFrom;

    @Override
    protected void onCreate(Bundle bundle) {
        LogUtil.d(TAG, "onCreate");
        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        setContentView(R.layout.common_alert_dialog2);
        // Order matters: views are found first, listeners then attach to them, and initData last
        // writes onto them.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        confirmBtn = (TextView) findViewById(R.id.common_confirm_btn);
        cancelBtn = (TextView) findViewById(R.id.common_cancel_btn);
        msgTV = (TextView) findViewById(R.id.common_alert_msg);
    }

    private void initListener() {
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    private void initData() {
        // The sender must use this same key; if it is absent, the layout's default texts stay and
        // both buttons still just close the dialog.
        alertFrom = (CommonAlertFrom) getIntent().getSerializableExtra("extra_alert_from");
        if (alertFrom == null) {
            LogUtil.e(TAG, "initData->invalid alertFrom extra: null");
            return;
        }
        // Null or empty strings keep whatever text the layout defines, and the same holds for both
        // button labels.
        if (!TextUtils.isEmpty(alertFrom.message)) {
            msgTV.setText(alertFrom.message);
        }
        if (!TextUtils.isEmpty(alertFrom.confirmText)) {
            confirmBtn.setText(alertFrom.confirmText);
        }
        if (!TextUtils.isEmpty(alertFrom.cancelText)) {
            cancelBtn.setText(alertFrom.cancelText);
        }
        // GONE rather than INVISIBLE, so a hidden cancel button takes no space in the layout.
        cancelBtn.setVisibility(alertFrom.showCancel ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_confirm_btn: {
                // The callback runs before finish, so either button notifies the alert source, when
                // present, and closes the dialog.
                if (alertFrom != null) {
                    alertFrom.onConfirmBtnClick();
                }
                this.finish();
            }
            break;
            case R.id.common_cancel_btn: {
                if (alertFrom != null) {
                    alertFrom.onCancelBtnClick();
                }
                this.finish();
            }
            break;
        }

    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        super.onDestroy();
    }
}
