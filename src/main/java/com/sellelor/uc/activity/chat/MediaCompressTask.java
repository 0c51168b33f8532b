/*
 * Compresses picked media on a background thread before it is sent. The constructor fixes which
 * kind of input params[0] holds: a list of media info, an image path or a video path. Each branch
 * first checks that the target directory has room, then calls MediaHelper and wraps the outcome in
 * a ReturnMessage. Back on the UI thread, showResult dismisses the optional progress dialog, shows
 * an error when the context is an Activity, and hands the result to the listener.
 */
package com.sellelor.uc.activity.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.thrift.MediaContent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** 
 * <p>
 * 压缩多媒体执行的异步任务
 * <p>
 */
public class MediaCompressTask extends AsyncTask<Object, Void, ReturnMessage>
{
    private final String TAG = MediaCompressTask.class.getSimpleName();

    /**
     * Chooses how compressMedia reads params[0]: a CopyOnWriteArrayList for
     * COMPRESS_TYPE_MEDIAINFO, and a path String for the other two.
     */
    public static final int COMPRESS_TYPE_MEDIAINFO = 1;

    public static final int COMPRESS_TYPE_VIDEOPATH = 2;

    public static final int COMPRESS_TYPE_IMAGEPATH = 3;

    private Context context;

    private Dialog dialog;

    private OnTaskFinishListener<ReturnMessage> listener;

    private boolean dialogShowable;

    private int compressType;

    public MediaCompressTask(Context context, int compressType,
        OnTaskFinishListener<ReturnMessage> listener, boolean dialogShowable)
    {
        this.context = context;
        this.listener = listener;
        this.dialogShowable = dialogShowable;
        this.compressType = compressType;
    }

    @Override
    protected ReturnMessage doInBackground(Object... params)
    {
        return compressMedia(params);
    }

    @Override
    protected void onPostExecute(ReturnMessage result)
    {
        showResult(result);
    }

    protected ReturnMessage compressMedia(Object... params)
    {
        LogUtil.d(TAG, "doinBackground->params = %s", params);
        ReturnMessage rm = new ReturnMessage();
        if (compressType == COMPRESS_TYPE_MEDIAINFO)
        {
            CopyOnWriteArrayList mediaInfoList = (CopyOnWriteArrayList) params[0];

            // 计算多媒体转码所需 空间
            long spaceNeed = MediaHelper.getSpaceNeed(mediaInfoList);
            LogUtil.d(TAG, "compressMediaInfo->need space %d bytes", spaceNeed);
            // Error 201 marks lack of space and skips compression; showResult maps it to a
            // disk-full or SD-card-full message.
            if (!DeviceUtil.isPathHasSpace(Configuration.getRootPath(), spaceNeed))
            {
                rm.errorCode = 201;// 空间不足
            }
            else
            { // 空间够，执行转码
                List<MediaContent> newContentList = MediaHelper.compressMediaInfo(mediaInfoList);
                // A null list from MediaHelper is reported as error -1, which is shown as a
                // generic compression failure.
                if (newContentList != null)
                {
                    rm.errorCode = 0;
                    rm.body = newContentList;
                }
                else
                {
                    rm.errorCode = -1;
                }
            }
        }
        else if (compressType == COMPRESS_TYPE_IMAGEPATH)
        {
            String imagePath = (String) params[0];

            // 计算多媒体转码所需 空间
            long spaceNeed = MediaHelper.getSpaceNeed(imagePath);
            LogUtil.d(TAG, "compressImageInfo->need space %d bytes", spaceNeed);
            // Images are checked against the user image directory rather than the root path.
            if (!DeviceUtil.isPathHasSpace(Configuration.getUserImageDirectoryPath(), spaceNeed))
            {
                rm.errorCode = 201;// 空间不足
            }
            else
            { // 空间够，执行转码
                MediaContent newContent = MediaHelper.compressImage(imagePath);
                if (newContent != null)
                {
                    rm.errorCode = 0;
                    rm.body = newContent;
                }
                else
                {
                    rm.errorCode = -1;
                }
            }
        }
        else if (compressType == COMPRESS_TYPE_VIDEOPATH)
        {
            String videoPath = (String) params[0];

            // 计算多媒体转码所需 空间
            long spaceNeed = MediaHelper.getSpaceNeed(videoPath);
            LogUtil.d(TAG, "compressImageInfo->need space %d bytes", spaceNeed);
            // Videos are checked against the user video directory.
            if (!DeviceUtil.isPathHasSpace(Configuration.getUserVideoDirectoryPath(), spaceNeed))
            {
                rm.errorCode = 201;// 空间不足
            }
            else
            { // 空间够，执行转码
                MediaContent newContent = MediaHelper.compressVideo(videoPath);
                if (newContent != null)
                {
                    rm.errorCode = 0;
                    rm.body = newContent;
                }
                else
                {
                    rm.errorCode = -1;
                }
            }
        }
        // An unknown compressType matches no branch, so rm comes back without its error code or
        // body set here.
        return rm;
    }

    @Override
    protected void onPreExecute()
    {
        // Runs on the UI thread before doInBackground, so the dialog is up while compression runs.
        LogUtil.d(TAG, "onPreExecute->loading dialog showable : %b", dialogShowable);
        if (dialogShowable)
            dialog = PromptUtil.showProgressMessage(
                context.getString(R.string.common_waiting_msg), context, null);
        super.onPreExecute();
    }

    protected void showResult(ReturnMessage rm)
    {
        LogUtil.d(TAG, "onPostExecute-> rm = %s", rm);
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }

        // show error message
        if (!rm.isSuccessFul() && context instanceof Activity)
        {
            if (rm.errorCode != 201)
            {
                PromptUtil.showProgressResult(context,
                    context.getString(R.string.chat_media_compress_failure_msg),
                    -1, null);
            }
            else
            {
                int errorResId = R.string.common_disk_full_msg;
                // With an SD card present, the SD-card-full text replaces the disk-full one.
                if (DeviceUtil.hasSDCard())
                    errorResId = R.string.common_sdcard_full_msg;

                PromptUtil.showProgressResult(context, context.getString(errorResId),
                    -1, null);
            }
        }

        // The listener receives failures too and must check the error code itself.
        if (listener != null)
            listener.onFinish(rm);

        // Dropping these references after delivery keeps the finished task from holding the
        // context or listener.
        listener = null;
        context = null;

        super.onPostExecute(rm);
    }

    @Override
    protected void onCancelled()
    {
        // onPostExecute does not run after a cancel, so the dialog is dismissed here and the
        // listener is never called.
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }

        listener = null;
        context = null;

        super.onCancelled();
    }

}
