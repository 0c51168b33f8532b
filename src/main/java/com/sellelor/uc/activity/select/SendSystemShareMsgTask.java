/*
 * Forwards shared content to the selected receivers in the background. For each content item it
 * starts a file-server upload, and when an upload reports completion it sends the item to every
 * receiver in selectedList. Media items go through MessageSender; documents go to contacts through
 * SessionMgr and to discussions through a conference upload or a document request. The upload
 * callbacks advance sendMsgCount and failedCount and compare them with needSendMsgCount. Once that
 * check passes, onFinishAll reports to the listener, and clear then releases the lists and zeroes
 * the counters.
 */
package com.sellelor.uc.activity.select;

import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.UmengUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.biz.msgmgr.MessageSender;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.rest.UCClient;
import com.sellelor.uc.rest.conf.UCConfClient;
import com.sellelor.uc.thrift.DocumentContent;
import com.sellelor.uc.thrift.MediaContent;

import java.util.ArrayList;

import org.json.JSONObject;

public class SendSystemShareMsgTask extends AsyncTask<Void, Void, ReturnMessage> {
    private String TAG = SendSystemShareMsgTask.class.getSimpleName();

    private Context context;
    private ArrayList<Object> selectedList;
    private ArrayList<Object> contentList;
    private OnTaskFinishListener<ReturnMessage> onTaskFinishListener;
    /**
     * Number of receiver deliveries attempted so far. One is counted per receiver for each
     * finished content item, whether or not the send succeeded.
     */
    private int sendMsgCount = 0;
    /**
     * Total number of deliveries expected, which is receivers times content items. It is set once
     * in doInBackground.
     */
    private int needSendMsgCount = 0;
    /**
     * Number of failure reports for content uploads. A report comes either from a failed start in
     * doInBackground or from a callback with a nonzero error code.
     */
    private long failedCount = 0;

    /**
     * Both lists are stored by reference through unchecked casts, so element types are checked
     * only later with instanceof. Content items that are neither MediaContent nor DocumentContent
     * are passed over by doInBackground.
     */
    public <T, C> SendSystemShareMsgTask(Context context, ArrayList<T> selectedList, ArrayList<C> contentList, OnTaskFinishListener<ReturnMessage> onTaskFinishListener) {
        this.context = context;
        this.selectedList = (ArrayList<Object>) selectedList;
        this.contentList = (ArrayList<Object>) contentList;
        this.onTaskFinishListener = onTaskFinishListener;

    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        ReturnMessage ret = new ReturnMessage();
        // If either list is null or empty, nothing is uploaded and the empty ReturnMessage is
        // returned. The listener is not called on this path, since onFinishAll is reached only
        // from the counting paths.
        if (VerifyUtil.isNullOrEmpty(selectedList) || VerifyUtil.isNullOrEmpty(contentList)) {
            return ret;
        }

        // Example: 3 receivers and 2 content items give 6 expected deliveries. Each finished item
        // then adds 3 to sendMsgCount.
        needSendMsgCount = selectedList.size() * contentList.size();
        LogUtil.i(TAG, " FileTransportFS.callBack.selectedList.size()=%d, contentList.size() = %d,needSendMsgCount=%d",
                selectedList.size(), contentList.size(), needSendMsgCount);
        //在线转发
        for (Object object : contentList) {
            if (object instanceof MediaContent) {
                final MediaContent mediaContent = (MediaContent) object;
                // Starts uploading from the item's current download URL, with a task id from
                // Math.round(Math.random() * 1000), which is 0 to 1000. Results arrive later
                // through the callback; ret holds only the immediate outcome of starting the
                // upload.
                ret = FileTransportManager.instance().fsUpload(mediaContent.media_down_url, Math.round(Math.random()
                        * 1000), 8, new FileTransportFS.FSUploadCallBack() {
                    @Override
                    public void callBack(long taskId, String filePath, String morebiz, int errorCode, int progress,
                                         String down, String trancount) {
                        // Reports with error code zero and progress below 100 are intermediate and
                        // are ignored. Only the completed report swaps in the new download URL and
                        // fans the item out to the receivers.
                        if (errorCode == 0) {
                            if (progress >= 100) {
                                mediaContent.media_down_url = down;
                                sendMediaMsg(mediaContent);
                                UmengUtil.record(context, "uploadfile", "success", String.valueOf(true));
                            }
                        } else {
                            LogUtil.w(TAG, " FileTransportFS.callBack failed!result=%d", errorCode);
                            updateFSFailedCount();
                            UmengUtil.record(context, "uploadfile", "othererrorreason", String.valueOf(true));
                        }
                    }
                });
                // A null or unsuccessful start counts as one failed item, the same as a failing
                // callback, so the finish check can still be reached.
                if (null == ret || !ret.isSuccessFul()) {
                    LogUtil.w(TAG, " fsUpload failed!errorCode=%d", null == ret ? null : ret.errorCode);
                    updateFSFailedCount();
                }
            } else if (object instanceof DocumentContent) {
                final DocumentContent docContent = (DocumentContent) object;
                ret = FileTransportManager.instance().fsUpload(docContent.down_url, Math.round(Math.random() * 1000),
                        8, new FileTransportFS.FSUploadCallBack() {
                            @Override
                            public void callBack(long taskId, String filePath, String morebiz, int errorCode, int progress, String url, String trancount) {
                                if (errorCode == 0) {
                                    if (progress >= 100) {
                                        // The uploaded URL replaces the document's own URL before
                                        // sending, so each receiver gets the new location.
                                        docContent.setDown_url(url);
                                        for (Object receiver : selectedList) {
                                            if (receiver instanceof Contacter) {
                                                // A failed send is logged here and is
                                                // still counted in sendMsgCount below.
                                                ReturnMessage ret = SessionMgr.getInstance().sendDocumentP2P(docContent, ((Contacter) receiver).userID, 0);
                                                if (!ret.isSuccessFul()) {
                                                    LogUtil.w(TAG, " sendDocumentP2P failed!errorCode=%d", ret.errorCode);
                                                }
                                            } else if (receiver instanceof Discussion) {
                                                // For a discussion, the document is rebuilt as a
                                                // DocumentInfo, stamped with the current user as
                                                // uploader and the discussion as its group.
                                                ReturnMessage ret;
                                                DocumentInfo fileInfo = DocumentInfo.fromMsgContent(docContent);
                                                // An invalid document or a missing login skips the
                                                // send. sendMsgCount is still raised here, because
                                                // continue bypasses the shared increment further
                                                // down, and this keeps the finish arithmetic in
                                                // step.
                                                if (fileInfo == null) {
                                                    LogUtil.w(TAG, "forwardDocumentMsg->Invalid document msg = %s", docContent);
                                                    sendMsgCount++;
                                                    continue;
                                                }
                                                UserInfo currentUser = MyApplication.getInstance().getCurLoginUser();
                                                if (currentUser == null) {
                                                    LogUtil.w(TAG, "forwardDocumentMsg->current user not login");
                                                    sendMsgCount++;
                                                    continue;
                                                }

                                                Discussion discussion = (Discussion) receiver;

                                                fileInfo.uploadUserId = currentUser.userID;
                                                fileInfo.uploadUserName = currentUser.realName;
                                                fileInfo.groupId = discussion.ID;
                                                // Discussions with a positive eventId get the file
                                                // details as a JSON object through the conference
                                                // client. All other discussions get a document
                                                // request through UCClient.
                                                if (discussion.eventId > 0) {
                                                    JSONObject detailContent = new JSONObject();
                                                    // If a put throws, the exception is only printed,
                                                    // and the upload is still made with the keys added
                                                    // so far.
                                                    try {
                                                        detailContent.put("user_id", fileInfo.uploadUserId);
                                                        detailContent.put("user_name", fileInfo.uploadUserName);
                                                        detailContent.put("file_url", fileInfo.url);
                                                        detailContent.put("title", fileInfo.title);
                                                        detailContent.put("format", fileInfo.format);
                                                        detailContent.put("total_lines", fileInfo.lines);
                                                        detailContent.put("thumbnail", fileInfo.contentThumb);
                                                        detailContent.put("description", fileInfo.desciption);
                                                        detailContent.put("size", fileInfo.size);
                                                        detailContent.put("cloud_type", fileInfo.cloudType);
                                                        detailContent.put("detail_type", fileInfo.contentType);
                                                        detailContent.put("detail_content", fileInfo.detailContent);
                                                        detailContent.put("is_dir", fileInfo.isDir);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    ret = UCConfClient.getInstance().uploadFile(discussion.eventId, detailContent, 2);
                                                } else {
                                                    ret = UCClient.getInstance().requestSendDocument(discussion.ID, 0, fileInfo, 1);
                                                }

                                                if (!ret.isSuccessFul()) {
                                                    LogUtil.w(TAG, " send document to discussion failed!errorCode=%d", ret.errorCode);
                                                }
                                            }

                                            // Reached for contacts, for discussions whose send
                                            // succeeded or failed, and for receivers of any other
                                            // type. As a result, every receiver adds one delivery
                                            // per finished document.
                                            sendMsgCount++;
                                            LogUtil.i(TAG, " MessageSender.sendMessage success!sendMsgCount=%d", sendMsgCount);
                                        }

                                        // This is the same finish test used in sendMediaMsg and
                                        // updateFSFailedCount. Whichever counting path completes
                                        // the total calls onFinishAll.
                                        if (failedCount >= contentList.size() || sendMsgCount + failedCount * selectedList.size() >= needSendMsgCount) {
                                            LogUtil.i(TAG, " FileTransportFS.callBack .onFinishAll!");
                                            onFinishAll();
                                        }

                                        UmengUtil.record(context, "uploadfile", "success", String.valueOf(true));
                                    }
                                } else {
                                    LogUtil.w(TAG, " FileTransportFS.callBack failed!result=%d", errorCode);
                                    updateFSFailedCount();
                                    UmengUtil.record(context, "uploadfile", "othererrorreason", String.valueOf(true));
                                }
                            }
                        }
                );

                if (null == ret || !ret.isSuccessFul()) {
                    LogUtil.w(TAG, " fsUpload failed!errorCode=%d", null == ret ? null : ret.errorCode);
                    updateFSFailedCount();
                }
            }
        }

        // Returns the start result of the last upload begun, not a summary of the run. The overall
        // outcome reaches the caller through the listener.
        return ret;
    }

    /**
     * Each failed item stands in for selectedList.size() deliveries that will not happen. Example:
     * with 2 receivers and 3 items, one failure plus two delivered items gives 4 + 1 * 2 = 6,
     * which reaches needSendMsgCount. If all 3 items fail, failedCount reaches contentList.size()
     * and the task finishes with an error.
     */
    private void updateFSFailedCount() {
        failedCount++;
        LogUtil.w(TAG, " updateFSFailedCount.upload failed!failedCount=%d", failedCount);
        if (failedCount >= contentList.size() || sendMsgCount + failedCount * selectedList.size() >= needSendMsgCount) {
            LogUtil.w(TAG, " updateFSFailedCount.onFinishAll()");
            onFinishAll();
        }
    }

    /**
     * Every receiver is counted as sent once MessageSender.sendMessage returns, because no result
     * is read from that call.
     */
    private void sendMediaMsg(MediaContent mediaContent) {
        for (Object receiver : selectedList) {
            MessageSender.sendMessage(receiver, mediaContent);
            sendMsgCount++;
            LogUtil.i(TAG, " MessageSender.sendMessage success!sendMsgCount=%d", sendMsgCount);
        }

        if (failedCount >= contentList.size() || sendMsgCount + failedCount * selectedList.size() >= needSendMsgCount) {
            LogUtil.i(TAG, " FileTransportFS.callBack .onFinishAll!");
            onFinishAll();
        }
    }

    private void onFinishAll() {
        ReturnMessage msg = new ReturnMessage();
        // The result gets errorCode -1 only when failures reach the number of content items. Any
        // other outcome passes on the freshly built ReturnMessage untouched.
        if (failedCount >= contentList.size()) {
            msg.errorCode = -1;
        }
        if (onTaskFinishListener != null) {
            onTaskFinishListener.onFinish(msg);
        }
        // Runs after the listener has been told, so the lists are released and the counters zeroed
        // only once the result has been delivered.
        clear();
    }

    /**
     * Returns the task to its unstarted state: both lists released and all three counters zeroed.
     */
    public void clear() {
        selectedList = null;
        contentList = null;
        sendMsgCount = 0;
        needSendMsgCount = 0;
        failedCount = 0;
    }
}
