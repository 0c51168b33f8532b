/*
 * Lets the user pick chat recipients for content handed in by a system share, then sends that
 * content to them. The constructor used decides the payload: either a ready Serializable message
 * or a list of file names. Both of these constructors install OnDefaultSystemShareListener to do
 * the sending. doneSelect checks the picked list and passes it to the listener, taking the file
 * path whenever file names were given; picking a discussion first asks for confirmation. On the
 * file path the listener loads the files, turns documents into DocumentContent, compresses media,
 * sends everything with SendSystemShareMsgTask and reports the outcome through disMissDialog.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.chat.MediaCompressTask;
import com.sellelor.uc.activity.chat.MediaInfo;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.TimerUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.thrift.DocumentContent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SelectFromSystemShare extends SelectFromWhere
{
    private String TAG = SelectFromSystemShare.class.getSimpleName();
    /**
     * Set only by the file-name constructor; when non-null it takes precedence over msg in
     * doneSelect.
     */
    private List<String> shareFileNameList;
    /**
     * Payload for the message path: a single Serializable, or an ArrayList of them that the
     * default listener treats as a batch.
     */
    protected Serializable msg;
    /**
     * Stays null after the no-argument constructor unless a subclass assigns it, and then
     * doneSelect does nothing after its checks.
     */
    protected OnSystemShareListener listener;

    /**
     * All three constructors pass the same type code and scope to the base class; they differ only
     * in payload and listener.
     */
    public SelectFromSystemShare()
    {
        super(6, new SelectScope(false, true, true, true, false, true));
    }

    public SelectFromSystemShare(Serializable msg)
    {
        super(6, new SelectScope(false, true, true, true, false, true));
        this.msg = msg;
        this.listener = new OnDefaultSystemShareListener();
    }

    public SelectFromSystemShare(List<String> shareFileNameList)
    {
        super(6, new SelectScope(false, true, true, true, false, true));
        this.shareFileNameList = shareFileNameList;
        this.listener = new OnDefaultSystemShareListener();
    }

    @Override
    public String getOverMaximumMemberMsg()
    {
        // Pairs with the fixed cap of nine returned by getSelectableMaximumMemberCount.
        return MyApplication.getInstance().getResources().getString(R.string.msg_forward_max_count);
    }

    @Override
    public <T> void doneSelect(final Context context, ArrayList<T> selectedList)
    {
        // A null or empty pick ends here with only a warning; nothing is sent and the activity is
        // not finished.
        if (VerifyUtil.isNullOrEmpty(selectedList))
        {
            LogUtil.w(TAG, "doneSelect->Invalid param of selectedList null or empty");
            return;
        }
        // When isOverMaximumMemberCount reports true, nothing is handed to the listener.
        if (this.isOverMaximumMemberCount(context, selectedList))
        {
            return;
        }
        if (this.listener != null)
        {
            // File names go to the file pipeline; otherwise the ready message is sent.
            if (shareFileNameList != null)
            {
                this.listener.onSystemShare(context, selectedList, shareFileNameList);
            }
            else
            {
                this.listener.onSystemShare(context, selectedList, msg);
            }
        }
    }

    @Override
    public void doneSelect(final Context context, Discussion discussion)
    {
        // The discussion name is formatted into the prompt, and only the positive button sends.
        // Only msg is forwarded on this path; shareFileNameList plays no part here.
        PromptUtil.showAlertMessage(null, String.format(context.getString(R.string.chat_forward_group_msg), discussion.name), context, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                LogUtil.i(TAG, "doneSelect->msg = %s", msg);
                if (listener != null)
                {
                    // The default listener opens the group chat with msg through
                    // ChatSessionHelper.startGroupChat.
                    listener.onSystemShareToDiscussion(context, discussion, msg);
                }
                else
                {
                    LogUtil.w(TAG, "doneSelect->Invalid listener null");
                }
            }
        }, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Cancelling only logs, so the selection screen is left as it is.
                LogUtil.d(TAG, "doneSelect->user canceled dialog");
            }
        }, false);
    }

    @Override
    public int getSelectableMaximumMemberCount()
    {
        // Fixed cap of nine recipients, not read from the user's config as the task selectors do.
        return 9;
    }

    @Override
    public boolean isShowGroup()
    {
        return true;
    }

    @Override
    public boolean isGroupToContacter()
    {
        return false;
    }

    @Override
    public boolean isSetResult()
    {
        return true;
    }

    /**
     * The two onSystemShare overloads split the payload kinds: a prepared message versus file
     * names that still have to be loaded.
     */
    public interface OnSystemShareListener extends Serializable
    {
        public void onSystemShareToContacters(Context context, ArrayList<Contacter> contacterList, Serializable msg);

        public void onSystemShareToDiscussion(Context context, Discussion discussion, Serializable msg);

        public <T> void onSystemShare(Context context, ArrayList<T> selectedList, Serializable msg);

        public <T> void onSystemShare(Context context, ArrayList<T> selectedList, List<String> fileNames);
    }

    /**
     * Default sender used by the payload constructors; as an inner class it uses the enclosing
     * selector's TAG.
     */
    public class OnDefaultSystemShareListener implements OnSystemShareListener
    {
        private static final long serialVersionUID = 1434283594408177331L;

        @Override
        public void onSystemShareToContacters(Context context, ArrayList<Contacter> contacterList, Serializable msg)
        {
            // ChatSessionHelper receives a new list built from contacterList rather than the
            // caller's own list.
            ArrayList<Contacter> tempContacterList = new ArrayList<Contacter>(contacterList);
            ChatSessionHelper.startNewChat(context, tempContacterList, msg, 2, false);
        }

        @Override
        public void onSystemShareToDiscussion(Context context, Discussion discussion, final Serializable msg)
        {
            ChatSessionHelper.startGroupChat(context, discussion, msg);
        }

        @Override
        public <T> void onSystemShare(final Context context, ArrayList<T> selectedList, Serializable msg)
        {
            if (VerifyUtil.isNullOrEmpty(selectedList))
            {
                LogUtil.w(TAG, "onForward->Invalid param of selectedList null or empty");
                return;
            }

            ArrayList<Serializable> sendList = new ArrayList<Serializable>();
            // An ArrayList msg is taken as a batch, so three forwarded messages become three
            // entries; any other value becomes a one-element list.
            if (msg instanceof ArrayList<?>)
            {
                sendList = (ArrayList<Serializable>) msg;
            }
            else
            {
                sendList.add(msg);
            }

            // The second check stops an empty ArrayList passed as msg, which would leave nothing
            // to send.
            if (VerifyUtil.isNullOrEmpty(selectedList) || VerifyUtil.isNullOrEmpty(sendList))
            {
                return;
            }
            // When sending finishes, the hosting activity is closed whatever the outcome, because
            // the ReturnMessage is not examined.
            SendSystemShareMsgTask task = new SendSystemShareMsgTask(context, selectedList, sendList, new OnTaskFinishListener<ReturnMessage>()
            {
                @Override
                public void onFinish(ReturnMessage Object)
                {
                    if (context instanceof Activity)
                    {
                        ((Activity) context).finish();
                    }
                }
            });
            task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        }

        @Override
        public <T> void onSystemShare(final Context context, final ArrayList<T> selectedList, List<String> fileNames)
        {
            try
            {
                // A waiting dialog covers the whole load, compress and send chain. Cancelling it
                // only logs and finishes the activity; tasks already started are not stopped here.
                final Dialog dialog = PromptUtil.showProgressMessage(context.getString(R.string.common_waiting_msg), context, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        LogUtil.i(TAG, " cancel System Share task");
                        if (context instanceof Activity)
                        {
                            ((Activity) context).finish();
                        }
                    }
                });

                // Step one loads fileNames. On success the body is a list that mixes MediaInfo and
                // DocumentInfo entries; on failure the message goes straight to disMissDialog.
                LocalFileLoadTask task = new LocalFileLoadTask(context, new OnTaskFinishListener<ReturnMessage>() {
                    @Override
                    public void onFinish(ReturnMessage message) {
                        if (message != null && message.isSuccessFul())
                        {
                            CopyOnWriteArrayList<Object> mediaInfoList = (CopyOnWriteArrayList<Object>) message.body;
                            if (VerifyUtil.isNullOrEmpty(mediaInfoList))
                            {
                                // No file could be loaded (missing or empty), so nothing is sent.
                                disMissDialog(context, dialog, null);
                            }
                            else
                            {
                                CopyOnWriteArrayList<MediaInfo> mediaInfos = new CopyOnWriteArrayList<MediaInfo>();
                                ArrayList<DocumentInfo> documentInfos = new ArrayList<DocumentInfo>();
                                final ArrayList<Serializable>sendList = new ArrayList<Serializable>();
                                // Anything that is not a MediaInfo is cast to DocumentInfo, so the
                                // load result must hold only these two kinds.
                                for (Object obj : mediaInfoList)
                                {
                                    if (obj instanceof MediaInfo)
                                    {
                                        mediaInfos.add((MediaInfo) obj);
                                    }
                                    else
                                    {
                                        documentInfos.add((DocumentInfo) obj);
                                    }
                                }
                                ArrayList<DocumentContent> documentContents = new ArrayList<DocumentContent>();
                                // Each document is sent as a DocumentContent carrying its title,
                                // URL, size and the current app user as operator.
                                for (DocumentInfo info : documentInfos)
                                {
                                    DocumentContent documentContent = new DocumentContent();
                                    documentContent.setDoc_name(info.title);
                                    documentContent.setDown_url(info.url);
                                    documentContent.setSize((int)info.size);
                                    documentContent.setOperatorid(MyApplication.getInstance().getAppUserId());
                                    documentContents.add(documentContent);
                                }
                                // Documents enter sendList before compression starts, so they come
                                // before the compressed media in send order.
                                sendList.addAll(documentContents);
                                // Step two compresses the media entries; its body is a list of
                                // ready messages that is appended to sendList.
                                MediaCompressTask mediaCompressTask = new MediaCompressTask(context, 1, new OnTaskFinishListener<ReturnMessage>() {
                                    @Override
                                    public void onFinish(ReturnMessage Object) {
                                        // If compression fails, the result goes to disMissDialog
                                        // and nothing is sent, not even the documents already
                                        // prepared.
                                        if (Object.isSuccessFul())
                                        {
                                            ArrayList<Serializable> picMsgList = (ArrayList<Serializable>) Object.body;
                                            sendList.addAll(picMsgList);

                                            // Step three sends everything to the picked
                                            // recipients, and its result decides between the
                                            // success and failure text.
                                            SendSystemShareMsgTask task = new SendSystemShareMsgTask(context, selectedList, sendList, new OnTaskFinishListener<ReturnMessage>() {
                                                @Override
                                                public void onFinish(ReturnMessage returnMessage) {
                                                    disMissDialog(context, dialog, returnMessage);
                                                }
                                            });

                                            task.executeOnExecutor((ThreadPool.COMMON_THREAD_POOL));
                                        }
                                        else
                                        {
                                            disMissDialog(context, dialog, Object);
                                        }
                                    }
                                }, false);
                                // Compression runs even when only documents were loaded, with an
                                // empty mediaInfos list, because the documents are sent only from
                                // its callback.
                                mediaCompressTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, mediaInfos);
                            }
                        }
                        else
                        {
                            disMissDialog(context, dialog, message);
                        }

                    }
                });

                // All three tasks run on COMMON_THREAD_POOL, and each one is started from the
                // previous one's callback, so the steps run one after another.
                task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, fileNames);
            }
            catch (Exception e)
            {
                // Catches failures thrown while setting up the dialog and the first task; nothing
                // is shown to the user and the activity is not finished here.
                LogUtil.e(TAG, " onSystemShare failed");
            }
        }

        /**
         * Single exit for the file path. It shows success only when message is non-null and
         * successful; otherwise it shows failure with errorCode, or -1 when message is null. The
         * activity finishes once the result prompt is dismissed.
         */
        private void disMissDialog(final Context context, final Dialog dialog, final ReturnMessage message)
        {
            TimerUtil.execute(new Runnable()
            {

                @Override
                public void run()
                {
                    // The dialog is dismissed only if it is still showing, for example not after
                    // the user has cancelled it.
                    if (dialog != null)
                        if (dialog.isShowing())
                        {
                            dialog.dismiss();
                        }
                    String msg = context.getString(R.string.msg_share_success);
                    if (message == null || !message.isSuccessFul())
                    {
                        msg = context.getString(R.string.msg_share_failed);
                    }
                    PromptUtil.showProgressResult(context, msg, message == null ? -1 : message.errorCode, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (context instanceof Activity)
                            {
                                ((Activity) context).finish();
                            }
                        }
                    });
                }
            });
        }
    }
}
