/*
 * Converts picked media into chat data objects on an AsyncTask worker thread. The dataType given
 * at construction decides the work: a MediaInfo list becomes a list of BaseData, an image path
 * becomes ImageData, and a video path becomes VideoData. Each branch first asks ChatMediaHelper
 * how many bytes it will need and checks that the temp directory has that much room, so a full
 * disk gives CODE_DISK_NO_SPACE_ERROR instead of a conversion attempt. On the UI thread,
 * onPreExecute may show a progress popup. onPostExecute or onCancelled then dismisses it and hands
 * the ReturnData to the listener through callBackResult, which afterwards drops the listener and
 * the context.
 */
package com.sellelor.library.im.media;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.PopupWindow;

import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.local.LocalFileHelper;
import com.sellelor.base.local.CommonErrCode;
import com.sellelor.base.local.ReturnData;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DialogUtil;
import com.sellelor.base.util.ToastUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.library.im.R;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.library.im.listener.OnTaskFinishListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaConvertTask extends AsyncTask<Object, Integer, ReturnData<?>> {
    /**
     * Values for dataType that runConvertTask branches on; any other value ends with
     * CODE_PARAM_ERROR without reading params.
     */
    public static final int DATA_TYPE_MEDIAINFO_LIST = 1;
    public static final int DATA_TYPE_VIDEOPATH = 2;
    public static final int DATA_TYPE_IMAGEPATH = 3;
    private final String TAG = MediaConvertTask.class.getSimpleName();
    private int dataType;
    private Context context;
    private PopupWindow dialog;
    private OnTaskFinishListener<ReturnData> listener;
    /**
     * When true, onPreExecute shows a progress popup, so context must then be an Activity because
     * of the cast made there.
     */
    private boolean dialogShowable;
    private boolean isCompress;

    public MediaConvertTask(Context context, int dataType, OnTaskFinishListener<ReturnData> listener, boolean dialogShowable, boolean isCompress) {
        this.context = context;
        this.listener = listener;
        this.dialogShowable = dialogShowable;
        this.dataType = dataType;
        this.isCompress = isCompress;
    }

    /**
     * Shorthand that always shows the progress popup.
     */
    public MediaConvertTask(Context context, int dataType, OnTaskFinishListener<ReturnData> listener, boolean isCompress) {
        this(context, dataType, listener, true, isCompress);
    }

    /**
     * Runs on the worker thread through doInBackground. params[0] must match dataType: a List of
     * MediaInfo for DATA_TYPE_MEDIAINFO_LIST, or a String path for the two path types. A mismatch
     * fails the cast.
     */
    protected ReturnData<?> runConvertTask(Object... params) {
        LogUtil.d(TAG, "doinBackground->params is empty:%b", TxtUtil.isEmpty(params));
        if (dataType == DATA_TYPE_MEDIAINFO_LIST) {
            return handleMediaInfoList(params);
        } else if (dataType == DATA_TYPE_IMAGEPATH) {
            return processImagePath(params);
        } else if (dataType == DATA_TYPE_VIDEOPATH) {
            return processVideoPath(params);
        } else {
            return new ReturnData<>(CommonErrCode.CODE_PARAM_ERROR);
        }

    }
    @Override
    protected ReturnData<?> doInBackground(Object... params) {
        return runConvertTask(params);
    }

    private ReturnData<List<BaseData>> handleMediaInfoList(Object... params){
        ReturnData<List<BaseData>> rm = new ReturnData<>();
        // Copies the caller's list into a CopyOnWriteArrayList, so the space estimate and the
        // conversion both read this snapshot even if the caller's list changes meanwhile.
        CopyOnWriteArrayList<MediaInfo> mediaList = new CopyOnWriteArrayList<>((List<MediaInfo>)params[0]);
        long space = ChatMediaHelper.getSpaceNeed(mediaList);
        LogUtil.d(TAG, "convertMediaInfoToData->need space %d bytes", space);
        // Converts only when the temp dir can hold the estimated bytes. A null result from the
        // helper becomes a plain CODE_FAILURE, kept distinct from the no-space code.
        if (DeviceUtil.isPathHasSpace(LocalFileHelper.getTempDir(), space)) {
            List<BaseData> dataList = ChatMediaHelper.convertMediaInfoToData(mediaList);
            if (dataList != null) {
                rm.setCode(CommonErrCode.CODE_SUCCESS).setData(dataList);
            } else {
                rm.setCode(CommonErrCode.CODE_FAILURE);
            }
        } else {
            rm.setCode(CommonErrCode.CODE_DISK_NO_SPACE_ERROR);
        }
        return rm;
    }

    /**
     * Same space check and result codes as the list case, but for a single image path, with the
     * ImageData from ChatMediaHelper as the data.
     */
    private ReturnData<BaseData> processImagePath(Object... params){
        ReturnData<BaseData> rm = new ReturnData<>();
        String imgPath = (String)params[0];
        long space = ChatMediaHelper.getSpaceNeed(imgPath);
        LogUtil.d(TAG, "compressImageInfo->need space %d bytes", space);
        if (DeviceUtil.isPathHasSpace(LocalFileHelper.getTempDir(), space)) {
            ImageData data = ChatMediaHelper.genImageData(imgPath);
            if (data != null) {
                rm.setCode(CommonErrCode.CODE_SUCCESS).setData(data);
            } else {
                rm.setCode(CommonErrCode.CODE_FAILURE);
            }
        } else {
            rm.setCode(CommonErrCode.CODE_DISK_NO_SPACE_ERROR);
        }
        return rm;
    }
    /**
     * Mirrors processImagePath for a video path and produces VideoData.
     */
    private ReturnData<BaseData> processVideoPath(Object... params){
        ReturnData<BaseData> rm = new ReturnData<>();
        String videoPath = (String)params[0];
        long space = ChatMediaHelper.getSpaceNeed(videoPath);
        LogUtil.d(TAG, "compressImageInfo->need space %d bytes", space);
        if (DeviceUtil.isPathHasSpace(LocalFileHelper.getTempDir(), space)) {
            VideoData data = ChatMediaHelper.genVideoData(videoPath);
            if (data != null) {
                rm.setCode(CommonErrCode.CODE_SUCCESS).setData(data);
            } else {
                rm.setCode(CommonErrCode.CODE_FAILURE);
            }
        } else {
            rm.setCode(CommonErrCode.CODE_DISK_NO_SPACE_ERROR);
        }
        return rm;
    }

    @Override
    protected void onPreExecute() {
        LogUtil.d(TAG, "onPreExecute->loading dialog showable : %b", dialogShowable);
        if (dialogShowable) {
            // Kept in the field so handlePostResult and onCancelled can dismiss it. It stays null
            // when dialogShowable is false, which their null checks allow.
            dialog = DialogUtil.showProgressMsg((Activity) context, context.getString(R.string.common_waiting_msg));
        }
        super.onPreExecute();
    }

    /**
     * Runs on the UI thread after the work. The popup is closed first so that the toast or alert
     * that follows is not left behind it.
     */
    protected void handlePostResult(ReturnData<?> rm) {
        LogUtil.d(TAG, "onPostExecute-> rm = %s", rm);

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        // 150: not enough free space
        if (!rm.isSuccess() && context instanceof Activity) {
            // Failures are surfaced to the user only while context is an Activity. A no-space
            // result shows an alert and holds back the listener until the user presses its button.
            // Any other failure shows a toast and calls back at once. Successes, and failures with
            // a non-Activity context, go straight to the listener.
            if (rm.getCode() != CommonErrCode.CODE_DISK_NO_SPACE_ERROR) {
                ToastUtil.showToast(context, context.getString(R.string.chat_media_convert_failure_msg), true);
                callBackResult(rm);
            } else {
                handleNoSpaceResult(context, rm);
            }
        } else {
            callBackResult(rm);
        }
        super.onPostExecute(rm);
    }

    @Override
    protected void onPostExecute(ReturnData<?> rm) {
        handlePostResult(rm);
    }

    /**
     * Delivers the result at most once. Both fields are cleared after the call, so a later call
     * reaches no listener and the task stops holding the Context.
     */
    private void callBackResult(ReturnData<?> rm) {
        if (listener != null) {
            listener.onFinish(rm);
        }
        listener = null;
        context = null;
    }

    private void handleNoSpaceResult(Context context, final ReturnData<?> rm) {
        // Picks the SD-card message when the device reports a card, otherwise the general
        // disk-full message.
        int msgId = DeviceUtil.hasSDCard(context) ? R.string.common_sdcard_full_msg : R.string.common_disk_full_msg;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                callBackResult(rm);
            }
        };
        DialogUtil.showAlertMessage(null, context.getString(msgId), context, listener, null, false);
    }

    @Override
    protected void onCancelled() {
        LogUtil.w(TAG, "onCancelled->unexpected convert task cancelled");
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        callBackResult(new ReturnData<>(CommonErrCode.CODE_FAILURE));
        super.onCancelled();
    }
}
