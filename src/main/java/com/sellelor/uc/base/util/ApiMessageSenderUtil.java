/*
 * Singleton that links the JS API's send calls to APIMessageSender and tracks upload progress.
 * Each send method builds its content, starts the send, then shows a waiting dialog. The result
 * callbacks run through TimerUtil.execute, dismiss that dialog if it is showing, and report to the
 * JS callback holder: success with an empty string, failure with the UNKNOWN error string. upload
 * starts a file-service upload and records percentages per id in progressList, which
 * getProgressPercent reads, returning -1 for unknown ids.
 */
package com.sellelor.uc.base.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.common.BeeJSApi;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.jsbridge.ApiErrorCode;
import com.sellelor.uc.thrift.APIFileContent;
import com.sellelor.uc.thrift.APIFileDetailType;
import com.sellelor.uc.thrift.APIImageContent;

/** 
 * <p>Description: 调用api发送信息
 * <p> 
 */  
public class ApiMessageSenderUtil {
    
	private static final String TAG = "ApiMessageSenderUtil";
	
    /**
     * Maps an upload id to its last reported percent; a successful start seeds the entry with 0.
     */
    private LongSparseArray<Integer> progressList = new LongSparseArray<Integer>();
    
    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and class
     * initialization runs only once.
     */
    private static final class SingletonHolder {
        private static ApiMessageSenderUtil instance = new ApiMessageSenderUtil();
    }

    private ApiMessageSenderUtil() {
    }
    
    public static ApiMessageSenderUtil getInstance() {
        return SingletonHolder.instance;
    }

    public ReturnMessage upload(String filePath) {
    	Log.e(TAG, "upload file "+ filePath);
    	// Math.round(Math.random() * 1000) gives a key from 0 to 1000 inclusive, so two uploads
    	// can get the same key.
    	ReturnMessage rsp = FileTransportManager.instance().fsUpload(filePath, Math.round(Math.random() * 1000), 8, new FileTransportFS.FSUploadCallBack() {
			
			@Override
			public void callBack(long seq, String url, String localSavePath, int result,
					int percent, String uuid, String name) {
				Log.e(TAG, "upload callBack  precent ="+percent+" url = "+uuid);
				// Each callback overwrites the percent stored under its seq.
				progressList.put(seq, percent);
			}
		});
    	if (rsp.isSuccessFul()) {
            // On a successful start the body is read as the Long task id and seeded with 0, so
            // getProgressPercent returns 0 instead of -1 before the first callback.
            Long taskId = (Long) rsp.body;
            progressList.put(taskId, 0);
        }
    	return rsp;
    }
    
    // 发送Api文本消息
    public void sendApiTextMessage(final String text, final Context context, final BeeJSApi.CallBackHolder callBackHolder, final int userId) {
    	
    	APIMessageSender messageSender = new APIMessageSender(context);
    	// Each text send keeps its own dialog in a holder, so its result handlers dismiss only that one.
    	final Dialog[] sendDialog = new Dialog[1];
    	// Failures found inside the send call are reported before the dialog below exists; the
    	// posted runnable only dismisses a dialog that exists and is showing when it runs.
    	messageSender.sendApiTextMsg(userId, text, new APIMessageSender.IMessageSendState() {
			
			@Override
			public void onStart(long key) {
				Log.d(TAG, "start sending msg with key "+ key);
				
			}
			
			@Override
			public void onFail(final long key) {
				Log.d(TAG, "send msg failed with key "+ key);
				TimerUtil.execute(new Runnable() {
					
					@Override
					public void run() {
						// The null-and-showing check makes a repeated callback or an already
						// dismissed dialog harmless, and setting the slot to null drops the
						// reference.
						if (sendDialog[0] != null && sendDialog[0].isShowing()) {
							sendDialog[0].dismiss();
							sendDialog[0] = null;
						}
						// Every failure is reported as UNKNOWN, whatever its cause.
						callBackHolder.fail.onCallBack(BeeJSApi.errorString(ApiErrorCode.UNKNOWN.getValue()));
					}
				});
			}
			
			@Override
			public void onSuccess(long key) {
				Log.d(TAG, "send msg success with key "+ key);
				TimerUtil.execute(new Runnable() {
					
					@Override
					public void run() {
						if (sendDialog[0] != null && sendDialog[0].isShowing()) {
							sendDialog[0].dismiss();
							sendDialog[0] = null;
						}
						callBackHolder.success.onCallBack("");
					}
				});
				
				
			}
			
			// Progress is ignored for text sends.
			@Override
			public void onPercent(int result, int percent) {
				
				
			}
		});
    	// The cancel listener does nothing, so cancelling the dialog does not stop the send, and
    	// the result callbacks still fire.
    	sendDialog[0] = PromptUtil.showProgressMessage(context.getString(R.string.common_waiting_msg), context,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
    }
    
    // 发送Api图片消息
    public void sendApiImageMessage(final String filePath, final Context context,  final BeeJSApi.CallBackHolder callBackHolder, final int userId) {
    	APIMessageSender messageSender = new APIMessageSender(context);
    	// filePath goes into mediaId as a local path; APIMessageSender uploads it and replaces
    	// mediaId with the uploaded id before delivery.
    	APIImageContent imageContent = new APIImageContent();
    	imageContent.mediaId = filePath;
    	imageContent.detailType = (byte)APIFileDetailType.FSType.getValue();
    	// A thumbnail is generated from the local file and embedded as Base64 data.
    	imageContent.mediaThumb = ImageUtil.convertThumbToBase64Data(ImageUtil.generateImgThumb(filePath));
    	final Dialog[] sendDialog = new Dialog[1];
    	messageSender.sendApiImageMsg(userId, imageContent, new APIMessageSender.IMessageSendState() {
			
			@Override
			public void onStart(long key) {
				Log.d(TAG, "start sending msg with key "+ key);
			}
			
			@Override
			public void onSuccess(long key) {
				Log.d(TAG, "send msg success with key "+ key);
				TimerUtil.execute(new Runnable() {
					
					@Override
					public void run() {
						if (sendDialog[0] != null && sendDialog[0].isShowing()) {
							sendDialog[0].dismiss();
							sendDialog[0] = null;
						}
						callBackHolder.success.onCallBack("");
					}
				});
				
			}
			
			@Override
			public void onPercent(int result, int percent) {
				
				
			}
			
			@Override
			public void onFail(final long key) {
				Log.d(TAG, "send msg failed with key "+ key);
				TimerUtil.execute(new Runnable() {
					
					@Override
					public void run() {
						if (sendDialog[0] != null && sendDialog[0].isShowing()) {
							sendDialog[0].dismiss();
							sendDialog[0] = null;
						}
						callBackHolder.fail.onCallBack(BeeJSApi.errorString(ApiErrorCode.UNKNOWN.getValue()));
					}
				});
				
			}
		});
    	sendDialog[0] = PromptUtil.showProgressMessage(context.getString(R.string.common_waiting_msg), context,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
    	
    }
    
    // 发送Api文件消息
    public void sendApiFileMessage(final String fileId, final Context context,  final BeeJSApi.CallBackHolder callBackHolder, final int userId) {
    	APIMessageSender messageSender = new APIMessageSender(context);
    	APIFileContent fileContent = new APIFileContent();
    	// The same string serves as name and mediaId; after the upload mediaId is replaced, while
    	// fileName keeps the value given here.
    	fileContent.fileName = fileId;
    	fileContent.mediaId = fileId;
    	fileContent.detailType = (byte)APIFileDetailType.FSType.getValue();
    	
    	final Dialog[] sendDialog = new Dialog[1];
    	messageSender.sendApiFileMsg(userId, fileContent, new APIMessageSender.IMessageSendState() {
			
			@Override
			public void onStart(long key) {
				Log.d(TAG, "start sending msg with key "+ key);
			}
			
			@Override
			public void onSuccess(long key) {
				Log.d(TAG, "send msg success with key "+ key);
				TimerUtil.execute(new Runnable() {
					
					@Override
					public void run() {
						if (sendDialog[0] != null && sendDialog[0].isShowing()) {
							sendDialog[0].dismiss();
							sendDialog[0] = null;
						}
						callBackHolder.success.onCallBack("");
					}
				});
			}
			
			@Override
			public void onPercent(int result, int percent) {
				
				
			}
			
			@Override
			public void onFail(final long key) {
				Log.d(TAG, "send msg failed with key "+ key);
				TimerUtil.execute(new Runnable() {
					
					@Override
					public void run() {
						if (sendDialog[0] != null && sendDialog[0].isShowing()) {
							sendDialog[0].dismiss();
							sendDialog[0] = null;
						}
						callBackHolder.fail.onCallBack(BeeJSApi.errorString(ApiErrorCode.UNKNOWN.getValue()));
					}
				});
			}
		});
    	sendDialog[0] = PromptUtil.showProgressMessage(context.getString(R.string.common_waiting_msg), context,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
    }
    
    /**
     * Returns the last recorded percent, or -1 if the id was never recorded; for example, a task
     * that started and reported 55 returns 55.
     */
    public int getProgressPercent(Long taskId) {
        if (progressList.indexOfKey(taskId) >= 0) {
            return progressList.get(taskId);
        }
        return -1;
    }
}
