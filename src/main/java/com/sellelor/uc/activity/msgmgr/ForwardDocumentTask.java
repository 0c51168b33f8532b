/*
 * Sends a document message content to one or more destinations in the background and shows the
 * outcome on the UI thread. A forwardFlag of 1 walks forwardList: contacters get a one-to-one
 * document message, and discussions get either a meeting-event upload or a group document message.
 * Any other flag sends to one discussion, creating it from memberList first when none was given.
 * The single-contacter constructor also sets isP2P, which makes a successful send return with no
 * prompt. For flag 1 the prompt finishes the hosting activity on dismiss; otherwise success opens
 * the group chat and failure goes to ErrorHandler.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.rest.conf.UCConfClient;
import com.sellelor.uc.thrift.CloudFileContent;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class ForwardDocumentTask extends AsyncTask<Object, Void, ReturnMessage> {
    private final String TAG = ForwardDocumentTask.class.getSimpleName();

    /**
     * The message content being forwarded; when it is a CloudFileContent, meeting-event uploads
     * use type 3 instead of 2.
     */
    private Serializable content;
    private Context context;
    /**
     * Passed through to saveDocumentMsgToGroup for group sends.
     */
    private int operationType;
    private Discussion discussion;
    private ArrayList<Contacter> memberList;
    private ArrayList<Object> forwardList;// can be List<Discussion> or List<Contacter>
    private boolean isP2P;
    private Dialog dialog;
    private int forwardFlag = 0;// 1: forward to the items of forwardList, others: forward to a discussion
    private String groupName;

    /**
     * Leaves forwardFlag at 0, so the content is saved into this discussion.
     */
    public ForwardDocumentTask(Context context, Serializable content, Discussion discussion, int operationType) {
        this.context = context;
        this.content = content;
        this.discussion = discussion;
        this.operationType = operationType;
    }

    /**
     * Leaves forwardFlag at 0 and discussion null, so sendForward first creates a discussion from
     * these members.
     */
    public ForwardDocumentTask(Context context, Serializable content, ArrayList<Contacter> memberList, int operationType) {
        this.context = context;
        this.content = content;
        this.memberList = memberList;
        this.operationType = operationType;
    }

    /**
     * @param list: discussion or contacter list
     * */
    public <T> ForwardDocumentTask(Context context, Serializable content,
                                   ArrayList<T> list, int operationType, int forwardFlag) {
        this.context = context;
        this.content = content;

        // Items are copied into an Object list so that Discussion and Contacter entries can share
        // it; a null or empty list leaves forwardList null.
        if(!VerifyUtil.isNullOrEmpty(list) && forwardList == null) {
            forwardList = new ArrayList<Object>(list.size());
             for(T item : list) {
                forwardList.add(item);
            }
        }

        this.operationType = operationType;
        this.forwardFlag = forwardFlag;
    }


    /**
     * A null user leaves the list empty, so nothing is sent and the default ReturnMessage is
     * returned.
     */
    public ForwardDocumentTask(Context context, Serializable content, Contacter user) {
        this.context = context;
        this.content = content;
        this.forwardFlag = 1;

        this.forwardList = new ArrayList<Object>(1);
        if(user != null) {
            forwardList.add(user);
        }

        isP2P = true;
    }

    @Override
    protected ReturnMessage doInBackground(Object... criticals) {
        return sendForward(criticals);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        showForwardResult(result);
    }

    protected ReturnMessage sendForward(Object... destinations) {
        // Returned unchanged when no send is attempted.
        ReturnMessage msgsendResult = new ReturnMessage();
        if(forwardFlag == 1) {
            // Every target is tried. The first failed result is returned when any send fails;
            // otherwise the result of the last target is returned.
            ReturnMessage failedResult = null;
            for(Object item : forwardList) {
                if(item instanceof Contacter) {
                    Contacter contacter = (Contacter) item;
                    // Each contacter gets a one-to-one document message addressed by its userID.
                    msgsendResult = SessionMgr.getInstance().sendDocumentP2P(content, contacter.userID, 0);
                    if(failedResult == null && msgsendResult != null && !msgsendResult.isSuccessFul()) {
                        failedResult = msgsendResult;
                    }
                    continue;
                }

                if(item instanceof Discussion) {
                    Discussion discuss = (Discussion) item;
                    // A discussion with a positive eventId is treated as a meeting event: the
                    // document's fields are packed into JSON and uploaded to that event.
                    if(discuss.eventId > 0) {
                        DocumentInfo doc = DocumentInfo.fromMsgContent(content);
                        JSONObject json = new JSONObject();
                        try {
                            json.put("user_id", doc.uploadUserId);
                            json.put("user_name", doc.uploadUserName);
                            json.put("file_url", doc.url);
                            json.put("title", doc.title);
                            json.put("format", doc.format);
                            json.put("total_lines", doc.lines);
                            json.put("thumbnail", doc.contentThumb);
                            json.put("description", doc.desciption);
                            json.put("size", doc.size);
                            json.put("cloud_type", doc.cloudType);
                            json.put("detail_type", doc.contentType);
                            json.put("detail_content", doc.detailContent);
                            json.put("is_dir", doc.isDir);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        msgsendResult =  UCConfClient.getInstance().uploadFile(discuss.eventId, json, content instanceof CloudFileContent ? 3 : 2);
                    } else {
                        // A discussion without an event gets the content saved as a group document
                        // message.
                        msgsendResult = SessionMgr.getInstance().saveDocumentMsgToGroup(content, discuss, operationType, 1);
                    }
                    if(failedResult == null && msgsendResult != null && !msgsendResult.isSuccessFul()) {
                        failedResult = msgsendResult;
                    }
                }
            }
            if(failedResult != null) {
                msgsendResult = failedResult;
            }
        } else {
            // When no discussion was given, one is created from memberList with the name string
            // ContacterMgr builds from those members.
            if(discussion == null && !VerifyUtil.isNullOrEmpty(memberList)) {
                msgsendResult = DiscussionMgr.getInstance().createDiscussion(memberList,
                        ContacterMgr.getContacterNameStr(memberList), 0, 2, null, 0, false);
                // The new discussion is taken from the body only on success; otherwise the
                // creation failure is what gets returned.
                if(msgsendResult.isSuccessFul() && msgsendResult.body != null) {
                    discussion = (Discussion) msgsendResult.body;
                }
            }

            // With neither a discussion nor members, the default ReturnMessage is returned.
            if(discussion != null) {
                msgsendResult = SessionMgr.getInstance().saveDocumentMsgToGroup(content, discussion, operationType, 1);
            }
        }
        return msgsendResult;
    }

    protected void showForwardResult(ReturnMessage result) {
        if(dialog != null) {
            dialog.dismiss();
        }

        if(forwardFlag == 1) {
            String msg;
            if(result != null && result.isSuccessFul()) {
                msg = context.getString(R.string.msg_forward_success);
                // A successful one-to-one forward shows no prompt and leaves the activity open.
                if(isP2P) {
                    return;
                }
            } else {
                msg = context.getString(R.string.msg_forward_failed);
            }

            // The prompt carries the result's error code, and dismissing it finishes the hosting
            // activity after both success and failure.
            PromptUtil.showProgressResult(context, msg, result.errorCode, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(context instanceof Activity) {
                        ((Activity)context).finish();
                    }
                }
            });
        } else {
            if(result.isSuccessFul()) {
                // Opens the chat of the target discussion, which may be the one created in
                // sendForward.
                ChatSessionHelper.startGroupChat(context, discussion, null);
            } else {
                ErrorHandler.handleErrorCode(context, result.errorCode, null);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        // Shown on the UI thread before sending starts, and dismissed in showForwardResult.
        this.dialog = PromptUtil.showProgressMessage(context.getString(R.string.common_sending_msg), context, null);
    }
}
