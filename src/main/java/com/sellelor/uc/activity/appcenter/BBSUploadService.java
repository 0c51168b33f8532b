/*
 * Uploads sub-task attachments in the background and reports each progress callback as an
 * "action_bbs_upload" broadcast. upload() first records the attach in the static cache under its
 * subTaskId, so getAttachList can report what is still pending, and then starts the service.
 * onHandleIntent hands the local file to FileTransportManager and copies resultCode and percent
 * into the attach on every callback. An upload that finishes or fails with code 1 leaves the
 * cache. When needSaveTask finds no matching screen in front, a finished video is also saved to
 * the server here, and the reply is merged into the cached sub-task through TimerUtil.
 */
package com.sellelor.uc.activity.appcenter;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.TimerUtil;
import com.sellelor.uc.base.util.UniqueKeyUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.appcenter.BBSConstants;
import com.sellelor.uc.biz.appcenter.BBSManager;
import com.sellelor.uc.biz.appcenter.BBSSubTask;
import com.sellelor.uc.biz.appcenter.BBSTaskHelper;
import com.sellelor.uc.biz.appcenter.BBSVideo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBSUploadService extends IntentService {

    public static final String TAG = "BBSUploadService";

    /**
     * Shared across threads. Each read-modify sequence runs inside synchronized(cache), and
     * getAttachList hands out copies so callers never iterate a list the service is changing.
     * Entries are never removed from the map; only their lists are emptied.
     */
    public static Hashtable<Long, ArrayList<BBSUploadAttach>> cache = new Hashtable<>();

    public BBSUploadService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i(TAG, "onCreate");
    }

    public static void upload(Context cxt, BBSUploadAttach attach) {
        synchronized (cache) {
            if (cache.containsKey(attach.subTaskId)) {
                cache.get(attach.subTaskId).add(attach);
            } else {
                ArrayList<BBSUploadAttach> idList = new ArrayList<>();
                idList.add(attach);
                cache.put(attach.subTaskId, idList);
            }
        }

        Intent intent = new Intent(cxt, BBSUploadService.class);
        intent.putExtra("extra_bbs_upload_attach", attach);
        // startService can throw, for example when the app may not start services from the
        // background. The attach is then removed and broadcast with resultCode 1, the same code a
        // failed upload reports.
        try {
            cxt.startService(intent);
        } catch (Exception e) {
            LogUtil.w(TAG, "startService -> failed, exception :", e);
            removeFromCache(attach);
            attach.resultCode = 1;
            Intent broadcastIntent = new Intent("action_bbs_upload");
            broadcastIntent.putExtra("extra_bbs_upload_attach", attach);
            BroadcastUtil.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Drops the attach from its sub-task's pending uploads.
     */
    private static void removeFromCache(BBSUploadAttach attach) {
        synchronized (cache) {
            // Relies on equals by uid, so removal works on the copy read back from the intent.
            ArrayList<BBSUploadAttach> idList = cache.get(attach.subTaskId);
            if (!VerifyUtil.isNullOrEmpty(idList)) {
                idList.remove(attach);
            }
        }
    }

    public static ArrayList<BBSUploadAttach> getAttachList(long subTaskId) {
        synchronized (cache) {
            ArrayList<BBSUploadAttach> idList = cache.get(subTaskId);
            // Returns a snapshot. It is null when nothing was ever queued for the id, and an empty
            // list once every upload has finished, because lists stay in the map.
            return idList == null ? null : new ArrayList<>(idList);
        }
    }

    @Override
    protected void onHandleIntent(@Nullable final Intent intent) {
        final BBSUploadAttach attach = (BBSUploadAttach) intent.getSerializableExtra("extra_bbs_upload_attach");
        FileTransportManager.instance().fsUpload(attach.localPath, 0, 8, new FileTransportFS.FSUploadCallBack() {
            @Override
            public void callBack(long seq, String localPath, String attachId, int resultCode, int percent, String downUrl, String fid) {
                Intent broadcastIntent = new Intent("action_bbs_upload");
                attach.resultCode = resultCode;
                attach.percent = percent;
                // Counts as finished only when resultCode is 0 and percent has reached 100.
                // Earlier callbacks just broadcast progress.
                if (attach.resultCode == 0 && percent >= 100) {
                    removeFromCache(attach);
                    attach.downUrl = downUrl;

                    // Saving runs inside the callback before the broadcast, so listeners get the
                    // final broadcast only after the save request returns.
                    if (needSaveTask(attach)) {
                        LogUtil.i(TAG, "onHandleIntent->need saveTask in background, attach = %s", attach.toString());
                        if (attach.type.equals("video")) {
                            JSONArray params = packVideoParam(attach);
                            final ReturnMessage message = BBSManager.getInstance().saveBBSSubTask(attach.subTask.taskId, attach.subTaskId,
                                    attach.subTask.replyId, attach.subTask.subTaskReplyId, params);
                            if (message.isSuccessFul()) {
                                // Fields of the shared sub-task are updated through TimerUtil, not
                                // in this callback.
                                TimerUtil.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        BBSTaskHelper.getInstance().notifyRefreshWebView();
                                        JSONObject resp = (JSONObject) message.body;
                                        BBSVideo video = BBSTaskHelper.parseVideoResp(resp);
                                        BBSSubTask subTask = BBSTaskHelper.getInstance().getSubTaskByUid(attach.subTaskId);
                                        if (subTask != null) {
                                            subTask.video = video;
                                            subTask.subTaskReplyId = resp.optLong("id");
                                            // When the reply has no "status", a status of 2
                                            // becomes 9 and any other status is left as is.
                                            if (resp.has("status")) {
                                                subTask.status = resp.optInt("status");
                                            } else {
                                                if (subTask.status == 2) {
                                                    subTask.status = 9;
                                                }
                                            }
                                        }
                                    }
                                });

                            } else {
                                LogUtil.e(TAG, "handleResult->dataLoad failure, invalid resultCode= %d", message.errorCode);
                            }
                        }
                    }
                } else if (attach.resultCode == 1) {
                    removeFromCache(attach);
                }
                broadcastIntent.putExtra("extra_bbs_upload_attach", attach);
                BroadcastUtil.sendBroadcast(broadcastIntent);
            }
        });

    }

    private JSONArray packVideoParam(BBSUploadAttach attach) {
        JSONArray param = new JSONArray();
        try {
            JSONObject obj = new JSONObject();
            if (attach.subTask.video != null && !TextUtils.isEmpty(attach.subTask.video.uid)) {
                obj.put("id", attach.subTask.video.uid);
            }
            obj.put("file_name", UniqueKeyUtil.generateRandomUUID() + ".mp4");
            obj.put("action", attach.action);
            obj.put("thumb", attach.thumb);
            obj.put("src", attach.downUrl);
            // The stored duration is multiplied by 1000, so 15 is sent as 15000.
            obj.put("duration", attach.duration * 1000);
            if (TextUtils.isEmpty(BBSConstants.EXTRA_VIDEO_DESC)) {
                obj.put("description", "");
            } else {
                obj.put("description", BBSConstants.EXTRA_VIDEO_DESC);
            }
            // Cleared after one use so the next video does not reuse the same description.
            BBSConstants.EXTRA_VIDEO_DESC = null;

            JSONObject locObj = new JSONObject();
            locObj.put("latitude", attach.latitude);
            locObj.put("longitude", attach.longitude);
            obj.put("location", locObj);
            // Uses the time of this save, not the time the video was recorded.
            obj.put("shoot_time", System.currentTimeMillis());

            obj.put("address", attach.address);
            param.put(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    private boolean needSaveTask(BBSUploadAttach attach) {
        Context cxt = MyApplication.getInstance().getTopActivity();
        // With no activity in front, no screen can save the result, so the service saves it.
        if (cxt == null) {
            return true;
        }
        String topClassName = cxt.getClass().getSimpleName();
        if (attach.type.equals("video") && BBSVideoTaskActivity.class.getSimpleName().equals(topClassName)) {
            // 当前上传构件与BBSVideoTaskActivity的一致时,不做后台保存
            if (attach.subTaskId != 0 && attach.subTaskId == BBSVideoTaskActivity.SUB_TASK_ID) {
                return false;
            }
        }
        if (attach.type.equals("image") && BBSImgTaskActivity.class.getSimpleName().equals(topClassName)) {
            // BBSImgTaskActivity 界面保存图片构件时不做后台保存
            return false;
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy");
    }
}
