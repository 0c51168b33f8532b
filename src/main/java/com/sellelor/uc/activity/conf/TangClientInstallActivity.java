/*
 * Shows a prompt asking the user to install a separate client, with an install button and a close
 * button. The install button opens the download address from ConferenceConstants in a browser
 * through DeviceUtil, and the close button goes through the same path as the back key. The
 * conference passed in by the caller is read at creation and dropped in onDestroy. The lifecycle
 * steps are logged under TAG.
 */
package com.sellelor.uc.activity.conf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.ConferenceConstants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.biz.conf.Conference;

public class TangClientInstallActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = "TangClientInstallActivity";

    private ImageView closeBtn;

    private Button installBtn;

    private Button usePhoneBtn;

    private Conference conf;

    private boolean isLinkOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_tangclient_install);
        // initView has to run before initListener, which attaches listeners to the buttons it
        // finds.
        initView();
        initData();
        initListener();
        LogUtil.i(TAG, "onCreate");
    }

    private void initView()
    {
        closeBtn = (ImageView) findViewById(R.id.common_close_btn);
        installBtn = (Button) findViewById(R.id.common_install_btn);
        usePhoneBtn = (Button) findViewById(R.id.tang_usephone_btn);
    }

    private void initData()
    {
        Intent intent = getIntent();
        // The caller passes the conference as a serializable extra under this key, and it is null
        // if absent.
        conf = (Conference) intent.getSerializableExtra("extra_conference");
    }

    private void initListener()
    {
        installBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
    }

    @Override
    protected void onStart()
    {
        LogUtil.d(TAG,"onStart");
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        LogUtil.d(TAG,"onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        LogUtil.i(TAG, "onDestroy");
        conf = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        LogUtil.i(TAG, "onclick->v.id = %d", v.getId());
        switch (v.getId())
        {
            case R.id.common_install_btn:
            {
                String downloadURL = ConferenceConstants.getTangClientDownloadURL();
                // The page opens in a browser, outside this app, so this activity stays in place
                // behind it.
                DeviceUtil.openLinkByBrowser(Uri.parse(downloadURL), this);
                isLinkOpened = true;
                LogUtil.i(TAG, "onClick->start download tangclient from url: %s", downloadURL);
            }
            break;
            case R.id.common_close_btn:
                // Shares the back-key path, which finishes without calling setResult, so a caller
                // waiting for a result gets the default cancelled code.
                onBackPressed();
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
}
