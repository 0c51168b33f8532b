/*
 * Shows a just-captured image file in a touch image view and lets the user send it, retake it or
 * abandon it, reporting the choice to the calling activity as a result. onCreate reads the file
 * path from the "extra_file_path" extra and displays it. The send button converts the file on a
 * background pool and returns the converted data with RESULT_OK. Retake and back each ask for
 * confirmation first. The send, retake and back paths each delete the source file at mPath before
 * finishing.
 */
package com.sellelor.library.im.media;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sellelor.base.local.FileUtil;
import com.sellelor.base.local.ReturnData;
import com.sellelor.base.local.ThreadUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.touchgallery.TouchView.FileTouchImageView;
import com.sellelor.base.ui.BaseSlideActivity;
import com.sellelor.base.util.DialogUtil;
import com.sellelor.library.im.R;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.listener.OnTaskFinishListener;

/** 预览拍摄的图片，对用户给去回馈 */
public class ShootImagePreviewActivity extends BaseSlideActivity implements View.OnClickListener
{
    private final static String TAG = ShootImagePreviewActivity.class.getSimpleName();

    Context activityContext;
    FileTouchImageView previewView;
    Button retakeBtn;
    Button sendBtn;
    /**
     * Path of the captured image, set once in onCreate and then used for display, conversion and
     * deletion.
     */
    private String mPath;

    private View topBar;
    private View bottomBar;
    /**
     * Tracks whether the bottom bar is visible; it starts true, so the first tap on the image
     * hides the bar.
     */
    private boolean showControlBar = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        LogUtil.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat_image_preview);
        activityContext = this;

        findView();

        // Must be read before showMedia, which passes this path to the preview view.
        mPath = getIntent().getStringExtra("extra_file_path");
        showMedia();
    }

    @Override
    protected void onDestroy()
    {
        LogUtil.i(TAG, "onDestroy");

        previewView = null;

        super.onDestroy();
    }

    private void findView()
    {
        previewView = (FileTouchImageView) findViewById(R.id.common_touch_view);
        // Tapping the image toggles the bottom control bar.
        previewView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showControlBar();
            }
        });

        retakeBtn = (Button) findViewById(R.id.common_retake_btn);
        sendBtn = (Button) findViewById(R.id.common_send_btn);
        sendBtn.setOnClickListener(this);
        retakeBtn.setOnClickListener(this);

        topBar = findViewById(R.id.common_top_bar);
        bottomBar = findViewById(R.id.common_select_bar);
    }

    @Override
    public void onClick(View v)
    {
        LogUtil.d(TAG, "onClick");
        int id = v.getId();
        if (id == R.id.common_send_btn)
        {
            sendMedia();
        }
        else if (id == R.id.common_retake_btn)
        {
            retakeMedia();
        }
    }

    @Override
    public void onBackPressed()
    {
        LogUtil.d(TAG, "onBackPressed");

        // One listener serves both dialog buttons. Only the positive button deletes the image and
        // closes with RESULT_CANCELED; any other button just dismisses the dialog and keeps the
        // preview open. super.onBackPressed is not called, so back alone never closes this screen.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (which == DialogInterface.BUTTON_POSITIVE)
                {
                    FileUtil.deleteFile(mPath);

                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        };

        DialogUtil.showAlertMessage(getString(R.string.common_prompt_dialog_title), getString(R.string.chat_image_return_prompt_msg), activityContext, listener, listener,
                false);
    }

    /**
     * 显示图片
     */
    private void showMedia()
    {
        LogUtil.d(TAG, "showMedia, mPath = %s", mPath);

        previewView.setUrl(mPath, 1);
    }

    /** 重新获取图片 */
    private void retakeMedia()
    {
        LogUtil.d(TAG, "retakeMedia");

        // Confirming deletes the image and returns MediaConstants.RESULTCODE_CAPTURE_RETAKE so the
        // caller can start another capture; cancelling leaves the preview open with the file
        // intact.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (which == DialogInterface.BUTTON_POSITIVE)
                {
                    FileUtil.deleteFile(mPath);
                    setResult(MediaConstants.RESULTCODE_CAPTURE_RETAKE);
                    finish();
                }
            }
        };

        DialogUtil.showAlertMessage(getString(R.string.common_prompt_dialog_title), getString(R.string.chat_image_retake_prompt_msg), activityContext, listener, listener,
                false);
    }

    /** 发送图片 */
    private void sendMedia()
    {
        LogUtil.d(TAG, "sendMedia->mPath = %s", mPath);

        (new MediaConvertTask(activityContext, 3, new OnTaskFinishListener<ReturnData>()
        {
            @Override
            public void onFinish(ReturnData returnData)
            {
                // Nothing happens here on failure, so the activity stays open and the source file
                // is kept.
                if (returnData.isSuccess())
                {
                    BaseData baseData = (BaseData) returnData.getData();

                    Intent intent = new Intent();
                    intent.putExtra("extra_media_data", baseData);
                    setResult(RESULT_OK, intent);

                    // The source file is deleted only after conversion succeeded and the result
                    // intent is set.
                    FileUtil.deleteFile(mPath); // 删除源文件

                    finish();
                }

            }
        }, true)).executeOnExecutor(ThreadUtil.COMMON_THREAD_POOL, mPath);
    }

    private void showErrorMsg(String errorMsg)
    {
        LogUtil.i(TAG, "showErrorMsg->errorMsg: %s", errorMsg);

        // The dialog's only button handler closes the activity once the message is dismissed.
        DialogUtil.showAlertMessage(null, errorMsg, activityContext, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int witch)
            {
                LogUtil.d(TAG, "showErrorMsg->dialog dismiss");
                finish();
            }
        }, null, false);
    }

    private void showControlBar()
    {
        // Switches the bottom bar between INVISIBLE and VISIBLE, then flips the flag. INVISIBLE
        // keeps the bar's layout space, so the image does not shift.
        if (showControlBar)
        {
            bottomBar.setVisibility(View.INVISIBLE);
        }
        else
        {
            bottomBar.setVisibility(View.VISIBLE);
        }
        showControlBar = !showControlBar;
    }
}
