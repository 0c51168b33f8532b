/*
 * Runs a camera QR scanner in a CaptureFragment and acts on each decoded text. An optional "type"
 * extra of "property" shows a gallery-image button and returns unrecognised codes to the caller as
 * "qr_result" with result code 200. Text starting with "http" opens a web page, and text that
 * splits into two parts on ':' is sent to the server as a login code. A server reply of 0 opens
 * the result page; every other outcome re-arms the scanner through a Handler message delayed by
 * one second. A connectivity receiver, registered in loadDataAndShowUi and unregistered in
 * onDestroy, and the camera permission check in onResume both set status flags on the fragment's
 * viewfinder.
 */
package cn.dranevex.mobileoa.ui.acttivity.scanlogin;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dranevex.mobileoa.AppConfig;
import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.model.QrLoginModel;
import cn.dranevex.mobileoa.model.RootModel;
import cn.dranevex.mobileoa.permission.PermissionService;
import cn.dranevex.mobileoa.permission.PermissionServiceImpl;
import cn.dranevex.mobileoa.protocol.HttpClient;
import cn.dranevex.mobileoa.protocol.IProcotolCallback;
import cn.dranevex.mobileoa.protocol.MobileOAProtocol;
import cn.dranevex.mobileoa.support.ActSkip;
import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.util.NetWorkUtils;
import cn.dranevex.mobileoa.util.StatusBarUtils;

import com.apkfuns.xprogressdialog.XProgressDialog;
import com.dranevex.qrcode.activity.CaptureFragment;
import com.dranevex.qrcode.activity.CodeUtils;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.io.IOException;

import qiu.niorgai.StatusBarCompat;

/**
 * 扫码页
 */
public class ScanQrCodeActivity extends BaseActivity {
    private static final int RC_CAMERA = 0x02;
    private LinearLayout mBackLayout;
    private TextView mSelectImage;
    private XProgressDialog mDialog;
    private NetCustomChangeReceiver customChangeReceiver;

    /**
     * Fragment
     */
    private CaptureFragment mCaptureFragment;
    private String type = "";
    /**
     * Created during activity construction, so it runs on the main thread. Each rejected scan
     * posts message 0 here after a one-second delay so the fragment starts decoding again.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 重新开始预览和识别
            if (mCaptureFragment != null) {
                mCaptureFragment.restartPreviewAndDecode();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.from(activity)
                    .setTransparentStatusbar(false)
                    .setTransparentNavigationbar(false)
                    .setLightStatusBar(false)
                    .process();
        }
        // Null when the extra is absent. Every use compares it as "property".equals(type), so null
        // simply gives the non-property behaviour.
        type = getIntent().getStringExtra("type");
        StatusBarCompat.translucentStatusBar(this, true);
        setContentView(R.layout.act_scan_qrcode);
        initView();
        loadDataAndShowUi();
        registerListener();
    }

    @Override
    public void initView() {
        mBackLayout = (LinearLayout) findViewById(R.id.act_scan_back_layout);
        mSelectImage = (TextView) findViewById(R.id.act_scan_select_image);
        if ("property".equals(type)) {
            mSelectImage.setVisibility(View.VISIBLE);
        } else {
            mSelectImage.setVisibility(View.GONE);
        }
        // The callback is attached before the fragment is committed, so its first decoded result
        // already reaches analyzeCallback. commitAllowingStateLoss avoids an exception if the
        // state has already been saved.
        mCaptureFragment = new CaptureFragment();
        mCaptureFragment.setAnalyzeCallback(analyzeCallback);
        getFragmentManager().beginTransaction().replace(R.id.act_scan_qr_layout, mCaptureFragment).commitAllowingStateLoss();
    }

    @Override
    public void loadDataAndShowUi() {
        // Listens for connectivity broadcasts until onDestroy. The null check there covers a
        // destroy that happens before this registration.
        customChangeReceiver = new NetCustomChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(NetCustomChangeReceiver.ANDROID_NET_CHANGE_ACTION);
        registerReceiver(customChangeReceiver, filter);
    }

    @Override
    public void registerListener() {
        mBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoSelectImage();
            }
        });
    }

    /**
     * 打开相册
     */
    private void gotoSelectImage() {
        // The request code passed below must match the one checked in onActivityResult.
        Intent intentFromGallery = new Intent(Intent.ACTION_GET_CONTENT);
        intentFromGallery.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intentFromGallery, 1444);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and a non-null intent are checked. A cancelled pick normally
        // returns no data and is ignored.
        if (requestCode == 1444 && data != null) {
            //通过相册获取图片进行扫码
            Uri uri = data.getData();
            Bitmap bitmapImage = null;
            // If the image cannot be read, the error is logged and the scanner stays as it was.
            try {
                bitmapImage = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // Decodes QR and DataMatrix codes, with photo mode for a still bitmap rather than
            // camera frames.
            HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE, HmsScan.DATAMATRIX_SCAN_TYPE).setPhotoMode(true).create();
            HmsScan[] hmsScans = ScanUtil.decodeWithBitmap(context, bitmapImage, options);
            if (hmsScans != null && hmsScans.length > 0) {
                // Only the first code found in the picture is used. It goes back with result code
                // 200 under "qr_result", the same contract as the property branch of the camera
                // path.
                String temp = hmsScans[0].getOriginalValue();
                Log.d("wolf", "=====ScanQrCodeActivity onActivityResult scan temp=====" + temp);
                Intent intent = new Intent();
                intent.putExtra("qr_result", temp);
                this.setResult(200, intent);
                finish();
            } else {
                Toast.makeText(this, "当前二维码无法识别，请扫描有效的二维码", Toast.LENGTH_SHORT).show();
            }
            Log.d("wolf", "=====ScanQrCodeActivity onActivityResult select image=====" + uri.toString());
            Log.d("wolf", "=====ScanQrCodeActivity onActivityResult bitmap size=====" + bitmapImage.getByteCount());
        }
    }

    //qrcode
    private String systemDomian;
    private String qrcode;
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            Log.d("wolf", "===========ScanQrCodeActivity analyzeCallback result============" + result);
            if (!TextUtils.isEmpty(result)) {
                String[] urls = result.split(":");
                if (result.startsWith("http")) {
                    // the user's tokens go only to the OA server's own pages
                    boolean ownServer = Uri.parse(HttpClient.HOST).getHost().equalsIgnoreCase(Uri.parse(result).getHost());
                    ActSkip.toWebView(context, "",
                            "",
                            !ownServer ? result : result + (result.contains("?") ? "&" : "?") + "userToken=" + AppConfig.getInstance(context).userToken()
                                    + "&ssoToken=" + AppConfig.getInstance(context).SSOToken());
                } else if (urls != null && urls.length == 2) {
                    systemDomian = urls[0];
                    qrcode = urls[1];
                    MobileOAProtocol.getInstance().submitQrLoginInfo(qrcode, systemDomian, _callBack);
                } else {
                    Log.d("wolf", "===========ScanQrCodeActivity analyzeCallback type============" + type);
                    // In property mode any other text is handed back raw to the caller instead of
                    // being rejected.
                    if ("property".equals(type)) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("qr_result", result);
                        setResult(200, resultIntent);
                        finish();
                    } else {
                        // Re-arms the scanner after one second, so the same code can be rescanned
                        // once the toast has been seen.
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                        Toast.makeText(ScanQrCodeActivity.this, "当前二维码无法识别，请扫描有效的二维码", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                mHandler.sendEmptyMessageDelayed(0, 1000);
                Toast.makeText(ScanQrCodeActivity.this, "当前二维码无法识别，请扫描有效的二维码", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onAnalyzeFailed() {
            mHandler.sendEmptyMessageDelayed(0, 1000);
            Toast.makeText(ScanQrCodeActivity.this, "当前二维码无法识别，请扫描有效的二维码", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * A new progress dialog is shown only when none is already showing, so repeated onBegin calls
     * do not stack dialogs; onEnd dismisses it.
     */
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
            // Codes 10 and 9 and any other non-zero code behave the same way: they show the server
            // message and restart scanning after one second.
            if (result.getCode() == 10 || result.getCode() == 9) {
                mHandler.sendEmptyMessageDelayed(0, 1000);
                Toast.makeText(ScanQrCodeActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
            } else if (result.getCode() == 0) {
                // Code 0 opens the confirmation page with the stored code and domain, and this
                // scanner closes.
                ActSkip.toScanResult(ScanQrCodeActivity.this, qrcode, systemDomian);
                ScanQrCodeActivity.this.finish();
            } else {
                mHandler.sendEmptyMessageDelayed(0, 1000);
                Toast.makeText(ScanQrCodeActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onEnd() {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    };

    @Override
    protected void onResume() {
        // Permission is checked on every resume, so a camera permission revoked while the app was
        // paused is requested again. The fragment already exists by then because onCreate built
        // it.
        super.onResume();

        // if loss camera permission , request the permission
        String[] permission = {Manifest.permission.CAMERA};
        PermissionServiceImpl.with(this).requestCode(0x4).permission(permission).
                callback(new PermissionService.RequestCallback() {
                    @Override
                    public void userAllowed(int requestCode, String... permissions) {
                        // The granted or denied result only sets the viewfinder's camera flag.
                        mCaptureFragment.viewfinderView.setCamera(true);
                    }

                    @Override
                    public void userDenied(int requestCode, String... permissions) {
                        mCaptureFragment.viewfinderView.setCamera(false);
                    }
                }).request();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (customChangeReceiver != null) {
            unregisterReceiver(customChangeReceiver);
        }
    }


    @Override
    public void onNetChange(boolean isConnected) {
        super.onNetChange(isConnected);
    }

    /**
     * An inner class so it can reach mCaptureFragment.
     */
    public class NetCustomChangeReceiver extends BroadcastReceiver {
        private static final String ANDROID_NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores a null intent and any action other than the connectivity change, compared
            // without regard to case.
            if (intent == null || !intent.getAction().equalsIgnoreCase(ANDROID_NET_CHANGE_ACTION)) {
                return;
            }
            // Reads the current connection state on each broadcast and passes it to the
            // viewfinder's network flag.
            boolean netWorkState = NetWorkUtils.isNetworkConnected(context);
            mCaptureFragment.viewfinderView.setNetWork(netWorkState);
        }
    }
}
