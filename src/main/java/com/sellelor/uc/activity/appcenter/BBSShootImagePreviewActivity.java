/*
 * Shows a captured image file in a zoomable view and lets the user send it, retake it or back out,
 * each with its own result code. The file path comes from the "extra_file_path" extra. Sending
 * returns the path under "extra_media_content" with RESULT_OK and keeps the file. Retaking deletes
 * the file and returns RESULT_FIRST_USER, while back deletes it and returns RESULT_CANCELED.
 * Tapping the image shows or hides the bottom bar.
 */
package com.sellelor.uc.activity.appcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sellelor.external.touchgallery.TouchView.FileTouchImageView;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileUtil;

public class BBSShootImagePreviewActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = BBSShootImagePreviewActivity.class.getSimpleName();
    private FileTouchImageView imageIV;
    private View bottomBar;
    private TextView reTakeBtn;
    private TextView sendBtn;

    private String mPath;

    /**
     * Tracks whether the bottom bar is shown. It starts true, and each tap on the image flips it.
     */
    private boolean showControlBar = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_shoot_image_preview);

        initView();
        showMedia();
    }

    private void initView() {
        imageIV = (FileTouchImageView) findViewById(R.id.common_touch_view);
        reTakeBtn = (TextView) findViewById(R.id.common_retake_btn);
        sendBtn = (TextView) findViewById(R.id.common_send_btn);
        bottomBar = findViewById(R.id.common_select_bar);

        reTakeBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        imageIV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.common_touch_view) {
            showControlBar();
        } else if (i == R.id.common_send_btn) {
            sendMedia();
        } else if (i == R.id.common_retake_btn) {
            retakeMedia();
        }
    }

    @Override
    public void onBackPressed() {
        LogUtil.d(TAG, "onBackPressed");
        // Deletes the image so a backed-out capture leaves no file; the caller sees
        // RESULT_CANCELED.
        FileUtil.deleteFile(mPath);
        setResult(RESULT_CANCELED);
        finish();
    }

    private void showMedia() {
        mPath = getIntent().getStringExtra("extra_file_path");

        LogUtil.i(TAG, "showMedia, mPath = %s", mPath);

        imageIV.setUrl(mPath, 1);
    }

    private void retakeMedia() {
        // 删除文件，通知拍摄其他图片
        FileUtil.deleteFile(mPath);
        // RESULT_FIRST_USER lets the caller tell a retake apart from a cancel, which uses
        // RESULT_CANCELED.
        setResult(RESULT_FIRST_USER);
        finish();
    }

    private void sendMedia() {
        LogUtil.d(TAG, "sendMedia->mPath = %s", mPath);

        Intent intent = new Intent();
        // Only the path is returned; the file itself stays on disk for the caller.
        intent.putExtra("extra_media_content", mPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showControlBar() {
        if (showControlBar) {
            // INVISIBLE hides the bar but keeps its layout space, so the image does not move when
            // the bar is toggled.
            bottomBar.setVisibility(View.INVISIBLE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }
        showControlBar = !showControlBar;
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean isEnableSildingFinishLayout() {
        return false;
    }
}
