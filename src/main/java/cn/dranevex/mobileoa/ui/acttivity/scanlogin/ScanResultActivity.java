/*
 * Asks the user to confirm or decline a scanned login, using the code and system domain read from
 * the QRCODE and SYSTEM_DOMAIN extras. Both choices call submitOkQrLoginInfo: confirm sends flag
 * 1, and every cancel path sends flag 0. The cancel paths are the cancel text, the title-bar back
 * and close buttons, and the hardware back key. A cancel reply, whatever its code, reopens the
 * scanner and closes this page. A confirm reply closes the page on code 0, shows a toast on most
 * codes, and on code 11 switches the page into a rescan state. Both callbacks share one progress
 * dialog field.
 */
package cn.dranevex.mobileoa.ui.acttivity.scanlogin;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.model.QrLoginModel;
import cn.dranevex.mobileoa.model.RootModel;
import cn.dranevex.mobileoa.protocol.IProcotolCallback;
import cn.dranevex.mobileoa.protocol.MobileOAProtocol;
import cn.dranevex.mobileoa.support.ActSkip;
import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.view.TabBarView;

import com.apkfuns.xprogressdialog.XProgressDialog;

/**
 * 扫取用户信息页，确认是否登录
 */
public class ScanResultActivity extends BaseActivity {
    /**
     * Extra keys under which the scanner passes the code and the system domain.
     */
    public static final String QRCODE = "qrcode";
    public static final String SYSTEM_DOMAIN = "system_domain";
    private TabBarView titleBar;
    private TextView mDescTextView;
    private TextView mInvaliedateTextView;
    private TextView mSureBtn;
    private TextView mCancelView;
    private XProgressDialog mDialog;
    private String qrcode;
    private String systemDomain;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_scan_result_layout);

        initView();
        loadDataAndShowUi();
        registerListener();
    }

    @Override
    public void initView() {
        titleBar = (TabBarView) findViewById(R.id.act_scan_result_title);
        titleBar.mTvTitle.setText("登录确认");
        titleBar.setOrigin("返回");
        mDescTextView = (TextView) findViewById(R.id.scan_result_desc_text);
        mInvaliedateTextView = (TextView) findViewById(R.id.scan_result_validate_text);
        mSureBtn = (TextView) findViewById(R.id.scan_result_sure_text);
        mCancelView = (TextView) findViewById(R.id.scan_result_cancel_text);
    }

    @Override
    public void loadDataAndShowUi() {
        // Read once here and reused by every submit below.
        qrcode = this.getIntent().getStringExtra(QRCODE);
        systemDomain = this.getIntent().getStringExtra(SYSTEM_DOMAIN);
    }

    @Override
    public void registerListener() {
        titleBar.setBackListener(_backListener);
        titleBar.setCloseListener(_backListener);
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobileOAProtocol.getInstance().submitOkQrLoginInfo(qrcode, systemDomain, 0, _cancelCallBack);
            }
        });
        mSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The button's label holds the page's state. After a code 11 reply it reads "重新扫码",
              // and a click then opens the scanner instead of submitting again.
              if (TextUtils.equals("重新扫码", mSureBtn.getText().toString())) {
                  ActSkip.toScanQrCode(getContext());
                  finish();
              } else {
                  MobileOAProtocol.getInstance().submitOkQrLoginInfo(qrcode, systemDomain, 1, _callBack);
              }
            }
        });
    }

    private View.OnClickListener _backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MobileOAProtocol.getInstance().submitOkQrLoginInfo(qrcode,systemDomain, 0, _cancelCallBack);
        }
    };

    @Override
    public void onBackPressed() {
        MobileOAProtocol.getInstance().submitOkQrLoginInfo(qrcode,systemDomain, 0, _cancelCallBack);
    }

    /**
     * Shared by all cancel paths. onResult ignores the code and always returns to a fresh scanner.
     */
    private IProcotolCallback<RootModel<QrLoginModel>> _cancelCallBack = new IProcotolCallback<RootModel<QrLoginModel>>() {
        @Override
        public void onBegin() {
            // A dialog is created only when none is showing, so rapid repeated submits do not
            // stack dialogs.
            if (mDialog == null || !mDialog.isShowing()) {
                mDialog = new XProgressDialog(context, getString(R.string.progress_submit), XProgressDialog.THEME_SPOT);
                mDialog.show();
            }
        }

        @Override
        public void onResult(RootModel<QrLoginModel> result) {
            ActSkip.toScanQrCode(getContext());
            finish();
        }

        @Override
        public void onEnd() {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    };

    private IProcotolCallback<RootModel<QrLoginModel>> _callBack = new IProcotolCallback<RootModel<QrLoginModel>>() {
        @Override
        public void onBegin() {
            if (mDialog == null || !mDialog.isShowing()) {
                mDialog = new XProgressDialog(context, getString(R.string.progress_submit), XProgressDialog.THEME_SPOT);
                mDialog.show();
            }
        }

        @Override
        public void onResult(RootModel<QrLoginModel> result) {
            // Codes 10 and 9 only show the message and keep the page open, so the user can try
            // again.
            if (result.getCode() == 10 || result.getCode() == 9) {
                Toast.makeText(ScanResultActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
            } else if (result.getCode() == 0) {
                Toast.makeText(ScanResultActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                ScanResultActivity.this.finish();
            } else if (result.getCode() == 11) {
                mDescTextView.setTextColor(Color.parseColor("#ACB9BF"));
                mInvaliedateTextView.setVisibility(View.VISIBLE);
                mSureBtn.setText("重新扫码");
                mCancelView.setVisibility(View.GONE);
            } else {
                Toast.makeText(ScanResultActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onEnd() {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    };

    /**
     * Returns this activity for the anonymous listeners, where "this" would mean the listener
     * itself.
     */
    public ScanResultActivity getContext() {
        return this;
    }
}
