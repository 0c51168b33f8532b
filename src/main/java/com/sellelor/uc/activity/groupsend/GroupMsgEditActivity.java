/*
 * An Android screen that composes one message and sends it to many users at once. The recipient
 * IDs come from the launching intent, either as a list of contacts or as a plain int array. Text,
 * custom emoji, camera photos, media items delivered by a new intent and finished voice recordings
 * are each turned into a JSON payload and posted through UCMessageClient.sendGroupMsg. Media first
 * passes through FSUploadTask, which uploads the file and publishes progress so the JSON is built
 * and handed to sendMsg on the UI thread. SendAsyncTask does the network send off the UI thread
 * and, on success, returns to GroupMsgListActivity. A single shared dialog field holds whichever
 * progress dialog was shown last, and closeDialog dismisses it.
 */
package com.sellelor.uc.activity.groupsend;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.chat.ChatActionBar;
import com.sellelor.uc.activity.chat.ChatMediaPanel;
import com.sellelor.uc.activity.chat.ChatRecordPanel;
import com.sellelor.uc.activity.chat.ChatRoomSession;
import com.sellelor.uc.activity.chat.ExpressionManagerActivity;
import com.sellelor.uc.activity.chat.MediaCompressTask;
import com.sellelor.uc.activity.chat.OnChatRecordListener;
import com.sellelor.uc.activity.chat.OnMessageSendListener;
import com.sellelor.uc.activity.chat.RecordWaveView;
import com.sellelor.uc.activity.chat.SmileyPanel;
import com.sellelor.uc.activity.contact.UserListActivity;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VoiceUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.emojis.CustomEmojiGridView;
import com.sellelor.uc.biz.emojis.CustomEmojiItem;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.event.impl.GetUserId;
import com.sellelor.uc.rest.message.UCMessageClient;
import com.sellelor.uc.thrift.APITextContent;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.EmojiContent;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.TextContent;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMsgEditActivity extends BaseActivity implements View.OnClickListener, OnChatRecordListener, OnMessageSendListener
{

    /**
     * Key for an int[] of recipient user IDs; initData reads it only when EXTRA_CONTACTER is
     * absent.
     */
    public final static String EXTRA_CONTACTER_IDS = "extra_contacter_ids";  // 传递用户ID用该参数
    /**
     * Key for a serialized ArrayList of Contacter; when present it takes priority over
     * EXTRA_CONTACTER_IDS.
     */
    public final static String EXTRA_CONTACTER = "extra_contacter";  // 传递Contacter用该参数

    private final String TAG = GroupMsgEditActivity.class.getSimpleName();

    private ImageView backBtn;

    // bottom panel
    private FrameLayout bottomLayout;
    private RecordWaveView recordWaveView;
    private ChatRecordPanel chatRecordPanel;
    private SmileyPanel smileyPanel;
    private ChatMediaPanel mediaPanel;
    private ChatActionBar chatBar;
    private ChatRoomSession chatSession;
    private TextView contacterCountTV;

    /**
     * Null when the screen was started with bare IDs, and that decides what onClick hands on to
     * UserListActivity.
     */
    private ArrayList<Contacter> contacterList;
    /**
     * Sent unchanged with every group message; stays null if neither extra was supplied.
     */
    private int[] userIDs;
    /**
     * Holds only the most recently shown progress dialog, which is the one closeDialog dismisses.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.uc_group_send_edit);

        // findViews must run before initData, because initData writes to contacterCountTV.
        findViews();
        initData();
        reqPermissions();
    }

    private void findViews()
    {
        TextView titleTV = (TextView)findViewById(R.id.common_title_tv);
        titleTV.setText(getString(R.string.uc_group_msg_edit_title));
        backBtn = (ImageView)findViewById(R.id.common_back_btn);

        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        contacterCountTV = (TextView)findViewById(R.id.uc_group_send_edit_contacter_tv);

        // bottom panel
        bottomLayout = (FrameLayout)findViewById(R.id.chat_bottom_panel);
        chatRecordPanel = (ChatRecordPanel)findViewById(R.id.chat_record_panel);
        smileyPanel = (SmileyPanel)findViewById(R.id.chat_smiley_panel);
        // The resource item opens the emoji manager under request code 255, and a successful
        // result reloads the custom emoji. Any other item is sent at once as an image message that
        // points at the emoji's existing URL, so no upload step is involved.
        smileyPanel.setOnCustomEmojiItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                CustomEmojiGridView gridView = (CustomEmojiGridView)parent;
                CustomEmojiItem emojiItem = gridView.data.get(position);

                boolean isEmojiManage = emojiItem.isResource;
                if (isEmojiManage)
                {
                    Intent intent = new Intent(GroupMsgEditActivity.this, ExpressionManagerActivity.class);
                    startActivityForResult(intent, 255);
                }
                else
                {
                    JSONObject jsonData = new JSONObject();
                    JSONObject content_desc = new JSONObject();
                    try
                    {
                        // 256 is the same content type FSUploadTask is given for photos, so the
                        // emoji goes out as an image; its media_filesize is 0 because no file is
                        // uploaded.
                        jsonData.put("content_type", 256);

                        content_desc.put("media_filename", emojiItem.name);
                        content_desc.put("media_filesize", 0);
                        content_desc.put("media_type", ChatMediaType.MediaTypeImage.getValue());
                        content_desc.put("media_down_url", emojiItem.url);
                        content_desc.put("media_thumb", emojiItem.thumbnail);
                        jsonData.put("content_desc", content_desc);
                    }
                    catch (JSONException e)
                    {
                        // On a JSONException the partly filled object is still sent by the next
                        // line.
                        e.printStackTrace();
                    }

                    sendMsg(jsonData.toString(), true);
                }
            }
        });
        smileyPanel.setEnableCustomEmoji(true);
        mediaPanel = (ChatMediaPanel)findViewById(R.id.chat_media_panel);
        chatBar = (ChatActionBar)findViewById(R.id.chat_action_bar);

        recordWaveView = (RecordWaveView)findViewById(R.id.chat_record_wave_view);

        // The media panel is limited to taking or picking pictures, and the action bar, record
        // panel and media panel all receive the single ChatRoomSession created below.
        mediaPanel.setSmileyPanel(smileyPanel);
        mediaPanel.setCanVideo(false);
        mediaPanel.setOnlyPicture(true); // 多人发消息时，只选择拍照或发图片
        mediaPanel.setLoadVideo(false);

        chatBar.setSmileyPanel(smileyPanel);
        chatBar.setBottomLayout(bottomLayout);
        chatBar.setMediaPanel(mediaPanel);
        chatBar.setChatRecordPanel(chatRecordPanel);
        chatBar.attachKeyBoardSwitchworkAround();

        chatSession = new ChatRoomSession();
        chatRecordPanel.setChatSession(chatSession);
        mediaPanel.setChatSession(chatSession);

        ImageForGroupSend task = new ImageForGroupSend(GroupMsgEditActivity.this.getClass());
        mediaPanel.setImageForWhat(task);

        chatRecordPanel.setChatActionBar(chatBar);
        chatRecordPanel.setRecordWaveView(recordWaveView);
        chatRecordPanel.setOnChatRecordListener(this);

        chatBar.setChatSession(chatSession);
        chatBar.initListener(this);

        // The left button of the action bar is hidden only when a logged-in user exists, has a
        // config, and that config disallows documents; otherwise it stays visible.
        UserInfo user_2 = MyApplication.getInstance().getLoginUser();
        if (user_2 != null && user_2.config != null)
        {
            if (!user_2.config.canUseDocument())
            {
                chatBar.setLeftButton(View.GONE);
            }
        }
    }

    private void initData()
    {
        // An absent extra gives null and falls through to the int array. A list of three contacts
        // yields a userIDs array of length 3 in list order.
        contacterList = (ArrayList<Contacter>)getIntent().getSerializableExtra(EXTRA_CONTACTER);
        if (contacterList != null)
        {
            // 设置一遍userID
            userIDs = new int[contacterList.size()];
            for (int i = 0; i < contacterList.size(); i++)
            {
                userIDs[i] = contacterList.get(i).userID;
            }
        }
        else
        { // 传的 整型id
            userIDs = getIntent().getIntArrayExtra(EXTRA_CONTACTER_IDS);
        }

        // With neither extra present, userIDs stays null and the counter text gets no text and no
        // click listener.
        if (userIDs != null)
        {
            contacterCountTV.setText(getString(R.string.uc_group_msg_edit_contacter_hint, userIDs.length));
            contacterCountTV.setOnClickListener(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Only the first item of the delivered list is uploaded, always as content type 256, and
        // the upload task shows its own progress dialog.
        if (intent.hasExtra("extra_media_content_list"))
        {
            @SuppressWarnings("unchecked")
            List<MediaContent> mediaList = (List<MediaContent>)intent.getSerializableExtra("extra_media_content_list");

            if (mediaList != null && !mediaList.isEmpty())
            {
                MediaContent media = mediaList.get(0);
                FSUploadTask task = new FSUploadTask(media, 256);
                task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        int vid = v.getId();
        if (vid == R.id.common_back_btn)
        {
            onBackPressed();
        }
        else if (vid == R.id.uc_group_send_edit_contacter_tv)
        {
            Intent intent = new Intent(this, UserListActivity.class);
            intent.putExtra("extra_from_class", getClass());

            // UserListActivity gets the full contact list when one exists, otherwise a GetUserId
            // wrapper around the bare IDs.
            if (contacterList != null)
            {
                intent.putExtra("extra_contacter_data", contacterList);
            }
            else
            {
                intent.putExtra("extra_getuserids_callback", new GetUserId(userIDs));
            }
            intent.putExtra("extra_title", getString(R.string.contact_title));
            startActivity(intent);
        }
    }

    @Override
    public boolean isLeftOnlySildingFinishLayout()
    {
        return true;
    }

    private void reqPermissions()
    {
        // The grant result is ignored; every send path stays reachable whatever the user answers.
        RxPermissions rxPermission = new RxPermissions(this);
        rxPermission.request("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA", "android.permission.RECORD_AUDIO").subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception
            {

            }
        });
    }

    @Override
    public void onTextSend(TextContent content, List<JID> mentionJIDs)
    {
        // content_type comes from the TextContent itself, the text goes under "content" and its
        // style under content_desc.
        JSONObject jsonData = new JSONObject();
        JSONObject content_desc = new JSONObject();
        try
        {
            jsonData.put("content_type", content.getType());
            jsonData.put("content", content.getText());
            content_desc.put("text_style", content.getText_style());
            jsonData.put("content_desc", content_desc);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        sendMsg(jsonData.toString(), true);
    }

    /**
     * Image, voice, video, mime, API text and emoji callbacks from the shared panels do nothing
     * here. Pictures arrive through onNewIntent or onActivityResult, and voice through
     * onFinishedRecord.
     */
    @Override
    public void onImageSend(MediaContent mediaContent)
    {
        // ignore do nothing
    }

    @Override
    public void onVoiceSend(MediaContent audioContent)
    {
        // ignore  do nothing
    }

    @Override
    public void onStartRecord(Message cloudEchoMsg)
    {
        // ignore  do nothing
    }

    @Override
    public void onCanceledRecord(Message cloudEchoMsg)
    {
        // ignore  do nothing
    }

    @Override
    public void onFinishedRecord(Message cloudEchoMsg, String filePath)
    {
        // The recording is described by VoiceUtil and uploaded as content type 768; the
        // two-argument constructor leaves showDialog true, so the upload shows the progress
        // dialog.
        MediaContent voiceContent = VoiceUtil.getMediaInfoOfVoice(filePath);
        FSUploadTask task = new FSUploadTask(voiceContent, 768);
        task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    @Override
    public void noVolumeRecord(Message cloudEchoMsg)
    {
        // ignore  do nothing
    }

    @Override
    public void onVideoSend(MediaContent videoContent)
    {
        // ignore  do nothing
    }

    @Override
    public void onMimeSend(TextContent mimeContent)
    {
        // ignore  do nothing
    }

    @Override
    public void onApiTextSend(APITextContent textContent)
    {
        // ignore  do nothing
    }

    @Override
    public void onEmojiSend(EmojiContent emojiContent)
    {
        // ignore  do nothing
    }

    /**
     * Work handed to SendAsyncTask; it runs on the background thread and its ReturnMessage decides
     * success or failure.
     */
    abstract interface MyRunnable
    {
        abstract ReturnMessage run();
    }

    class SendAsyncTask extends AsyncTask<Void, Void, ReturnMessage>
    {
        MyRunnable r;

        SendAsyncTask(MyRunnable runnable)
        {
            this.r = runnable;
        }

        @Override
        protected ReturnMessage doInBackground(Void... params)
        {
            // A null runnable returns null, which onPostExecute reports as a failed send.
            return r != null ? r.run() : null;
        }

        @Override
        protected void onPostExecute(ReturnMessage rm)
        {
            // The dialog is dismissed before either toast, whether the send succeeded or not.
            closeDialog();
            if (rm != null && rm.isSuccessFul())
            {
                PromptUtil.showToastMessage(GroupMsgEditActivity.this.getString(R.string.common_sendok_msg), false);

                Intent intent = new Intent(GroupMsgEditActivity.this, GroupMsgListActivity.class);
                // With CLEAR_TOP plus SINGLE_TOP, an existing GroupMsgListActivity in the task has
                // every activity above it finished, this editor included, and receives the intent
                // instead of a new instance being created.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
            else
            {
                PromptUtil.showToastMessage(GroupMsgEditActivity.this.getString(R.string.common_send_failure_msg), false);
            }
        }
    }

    /**
     * Callers that already show a dialog pass false, so that dialog stays up until
     * SendAsyncTask.onPostExecute closes it.
     */
    private void sendMsg(final String msgData, boolean showDialog)
    {
        if (showDialog)
        {
            dialog = PromptUtil.showProgressMessage(getString(R.string.common_sending_msg), this, null);
        }

        SendAsyncTask task = new SendAsyncTask(new MyRunnable() {
            public ReturnMessage run()
            {
                // 批量发消息时，时间戳用秒，不用毫秒
                int ts = (int)(System.currentTimeMillis() / 1000L);
                // userIDs is read on the background thread at send time, and the same array goes
                // to every recipient in one request.
                return UCMessageClient.getInstance().sendGroupMsg(ts, userIDs, msgData);
            }
        });

        task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    private void closeDialog()
    {
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 2 handles a photo taken through the media panel; code 255 handles a return from the
        // emoji manager.
        switch (requestCode)
        {
            case 2:
                if (resultCode == RESULT_OK)
                {
                    final String name = mediaPanel.getCurShootFileName();
                    // A photo is sent only when the panel recorded a non-empty file name and that
                    // file exists; otherwise the result is silently dropped.
                    if (!TextUtils.isEmpty(name) && FileUtil.fileExists(name))
                    {
                        // The dialog is shown here, before compression, so the upload task below
                        // is created with showDialog false and this dialog covers compression,
                        // upload and send.
                        dialog = PromptUtil.showProgressMessage(getString(R.string.common_sending_msg), this, null);

                        OnTaskFinishListener<ReturnMessage> l = new OnTaskFinishListener<ReturnMessage>() {

                            @Override
                            public void onFinish(ReturnMessage rm)
                            {
                                if (rm.isSuccessFul())
                                {
                                    // On success the body is the MediaContent of the compressed
                                    // file, whose media_down_url is the local path FSUploadTask
                                    // uploads.
                                    final MediaContent content = (MediaContent)rm.body;
                                    FSUploadTask task = new FSUploadTask(content, 256, false);
                                    task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                                }
                                else
                                {
                                    // Compression failure ends the flow here: the toast is shown
                                    // and the dialog dismissed without any upload.
                                    PromptUtil.showToastMessage(getString(R.string.common_send_failure_msg), false);
                                    closeDialog();
                                }
                            }
                        };

                        // Compresses the file at the given name on the common pool, then calls the
                        // listener with the result.
                        MediaCompressTask task = new MediaCompressTask(this, 3, l, true);
                        task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, name);
                    }
                }
                break;

            case 255:
                if (resultCode == RESULT_OK)
                {
                    smileyPanel.reloadCustomEmoji(false);
                }
                break;
        }
    }

    class FSUploadTask extends AsyncTask<Void, Integer, ReturnMessage>
    {
        /**
         * Defaults to true; the three-argument constructor turns it off when the caller already
         * shows a dialog.
         */
        boolean showDialog = true;

        MediaContent content;

        int contentType;

        public FSUploadTask(MediaContent content, int contentType)
        {
            this.content = content;
            this.contentType = contentType;
        }

        @Override
        protected void onPreExecute()
        {
            // onPreExecute runs on the UI thread before doInBackground, so the dialog is up before
            // the upload starts.
            if (showDialog)
            {
                dialog = PromptUtil.showProgressMessage(getString(R.string.common_sending_msg), GroupMsgEditActivity.this, null);
            }
        }

        public FSUploadTask(MediaContent content, int contentType, boolean showDialog)
        {
            this(content, contentType);
            this.showDialog = showDialog;
        }

        @Override
        protected ReturnMessage doInBackground(Void... params)
        {
            // Before the upload, media_down_url holds a local file path; on success the callback
            // replaces it with the server file ID, and that value is what the message carries.
            ReturnMessage rm = FileTransportManager.instance().fsUpload(content.getMedia_down_url(), 0L,
                    8, new FileTransportFS.FSUploadCallBack() {

                @Override
                public void callBack(long taskId, String fileName, String fsUrl, int readBytes, int total, String fileId, String url)
                {
                    // A readBytes value of 0 with a total of at least 100 counts as success and
                    // publishes 0, and a readBytes value of 1 publishes 1. Any other combination
                    // publishes nothing, so no message is sent.
                    if (readBytes == 0)
                    {
                        if (total >= 100)
                        {
                            content.setMedia_down_url(fileId);
                            // publishProgress hands control to onProgressUpdate on the UI thread,
                            // where the JSON is built and sendMsg starts the network task.
                            publishProgress(0);
                        }
                    }
                    else if (readBytes == 1)
                    {
                        publishProgress(1);
                    }
                }
            });

            return rm;
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            if (values != null && values.length > 0)
            {
                int p = values[0]; // 0正常1失败
                if (p == 0)
                {
                    // The payload copies every media field, including thumbnail and duration, so
                    // photos and voice share one format and differ only in contentType.
                    JSONObject jsonData = new JSONObject();
                    JSONObject content_desc = new JSONObject();
                    try
                    {
                        jsonData.put("content_type", contentType);

                        content_desc.put("media_filename", content.media_filename);
                        content_desc.put("media_filesize", content.media_filesize);
                        content_desc.put("media_type", content.media_type.getValue());
                        content_desc.put("media_down_url", content.media_down_url);
                        content_desc.put("media_thumb", content.media_thumb);
                        content_desc.put("media_thumb_url", content.media_thumb_url);
                        content_desc.put("media_duration", content.media_duration);
                        jsonData.put("content_desc", content_desc);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    // false keeps the dialog already shown for the upload; SendAsyncTask dismisses
                    // it when the send completes.
                    sendMsg(jsonData.toString(), false);
                }
                else if (p == 1)
                {
                    // An upload failure dismisses the current dialog and shows the failure toast;
                    // no message is sent.
                    closeDialog();
                    PromptUtil.showToastMessage(GroupMsgEditActivity.this.getString(R.string.common_send_failure_msg), false);
                }
            }
        }
    }
}
