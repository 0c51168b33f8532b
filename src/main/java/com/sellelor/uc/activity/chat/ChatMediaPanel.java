/*
 * Builds a grid of chat actions (conference, album picture, shooting, call, cloud) from a fixed
 * list of ChatMedia entries. setChatSession then trims that list by session type and the login
 * user's config, and sets the grid's column count from what remains. A tap is matched by the
 * entry's drawable id, so removing entries does not change what a tap does. Conference creation
 * first looks up the chat target on a background pool through ConfAddTask, while the picture,
 * photo and video actions start other activities with fixed request codes, so the hosting Context
 * must be an Activity. setChatSession must run before any tap, because the tap paths read
 * chatSession.
 */
package com.sellelor.uc.activity.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnAsyncTaskFinishListener;
import com.sellelor.uc.activity.call.CallService;
import com.sellelor.uc.activity.call.TangCallUtil;
import com.sellelor.uc.activity.conf.AddConferenceActivity;
import com.sellelor.uc.activity.contact.ContacterTask;
import com.sellelor.uc.adapter.ChatMediaPanelAdapter;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.UCPermission;
import com.sellelor.uc.base.util.UniqueKeyUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.settings.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Discription: 聊天消息的多媒体面板, 包含会议、图片、拍摄、电话、云盘等标签和功能.
 */
public class ChatMediaPanel extends LinearLayout {
    private static final String TAG = "ChatMediaPanel";
    /**
     * When false, the shoot menu built on a tap leaves out the video-capture choice.
     */
    private boolean canVideo = true;        // 是否可以拍摄视频
    /**
     * Sent to AlbumsActivity by chooseImage as extra_albums_is_load_video; it starts as true.
     */
    private boolean loadVideo = true;       // List show can video
    /**
     * Only the setter acts on this flag: setting it to true cuts the grid down to the photo and
     * shoot entries.
     */
    private boolean onlyPicture;            // 是否是图片发送
    /**
     * Absolute path of the JPEG that shootImage creates and passes to the camera as EXTRA_OUTPUT,
     * so the caller can read the picture back through getCurShootFileName after request code 2
     * returns.
     */
    private String curShootFileName;

    /**
     * Entries the grid shows, in display order. This same list object is given to the adapter and
     * is changed in place, with notifyDataSetChanged after each round of changes.
     */
    private List<ChatMedia> list;
    private Context mContext;
    private ChatMediaPanelAdapter adapter;
    private GridView gridView;
    private ChatRoomSession chatSession;
    private SmileyPanel smileyPanel;

    /**
     * The five entries are kept as fields so that setChatSession and setOnlyPicture can remove or
     * re-add a given entry by identity.
     */
    private ChatMedia cloudChatMedia;
    private ChatMedia confChatMedia;
    private ChatMedia photoChatMedia;
    private ChatMedia shootChatMedia;
    private ChatMedia callChatMedia;

    /**
     * Null until setImageForWhat is called; getImageForWhat then falls back to a new ImageForChat.
     */
    private ImageForWhat imageForWhat;

    public ChatMediaPanel(Context context) {
        this(context, null);
    }

    public ChatMediaPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatMediaPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // The layout is inflated with attachToRoot true so that R.id.gridView can be found in this
        // view when init runs next.
        LayoutInflater.from(context).inflate(R.layout.chat_media_panel, this, true);
        init();
    }

    private void init() {
        initData();
        initGridView();
    }

    /**
     * Entry ids run 1 to 5 in display order. The click handler matches on imgId, not on id.
     */
    private void initData() {
        list = new ArrayList<>();
        confChatMedia = new ChatMedia(1, R.drawable.app_panel_conf, R.string.chatmedia_conf_label);
        list.add(confChatMedia);
        photoChatMedia = new ChatMedia(2, R.drawable.app_panel_pic, R.string.chatmedia_photo_label);
        list.add(photoChatMedia);
        shootChatMedia = new ChatMedia(3, R.drawable.app_panel_video, R.string.chatmedia_shoot_label);
        list.add(shootChatMedia);
        callChatMedia = new ChatMedia(4, R.drawable.app_panel_phone_call, R.string.chatmedia_audiocall_label);
        list.add(callChatMedia);
        cloudChatMedia = new ChatMedia(5, R.drawable.app_panel_cloud, R.string.chatmedia_cloud_label);
        list.add(cloudChatMedia);
    }

    private void initGridView() {
        adapter = new ChatMediaPanelAdapter(mContext, list);
        gridView = (GridView) this.findViewById(R.id.gridView);
        gridView.setAdapter(adapter);
        // The action is found from the tapped entry's imgId rather than its position, because
        // setChatSession may have removed entries and shifted the positions.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChatMedia media = list.get(position);
                if (media.imgId == R.drawable.app_panel_conf) { //多人会议
                    // If the session cannot create a conference, the tap does nothing and gives no
                    // prompt.
                    if (chatSession.cannotCreateConf()) { //不能创建会议
                        return;
                    }
                    new ConfAddTask(getContext(), chatSession).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                } else if (media.imgId == R.drawable.app_panel_pic) {
                    chooseImage();
                } else if (media.imgId == R.drawable.app_panel_video) { //拍摄
                    // This local list shadows the field. Its items are string resource ids, and
                    // mediaMenuClickListener compares its position argument against these same
                    // ids.
                    List<Integer> list = new ArrayList<>(3);
                    list.add(R.string.chatmedia_shoot_photo);
                    if (canVideo) {
                        list.add(R.string.chatmedia_video_capture_label);
                    }
                    list.add(R.string.msg_cancel_menu_title);
                    // The camera permission is checked before the menu is built, so without the
                    // permission only the alert appears.
                    if (!DeviceUtil.checkDeviceCameraPermission()) {
                        PromptUtil.showAlertMessage(mContext.getString(R.string.uc_camera_shoot_start_failed), mContext.getString(R.string.no_camera_open_permission_operation_tip), mContext);
                        return;
                    }
                    PromptUtil.showMsgMenu(null, list, mContext, new mediaMenuClickListener(), false);
                } else if (media.imgId == R.drawable.app_panel_phone_call) {
                    // In a single chat whose contact info is already synced, the call starts at
                    // once. Otherwise the contact is fetched first, with a progress popup shown
                    // during the fetch.
                    if (chatSession.isSingleChat()) {
                        if (chatSession.hasSyncContacterInfo) {
                            TangCallUtil.startSingleCall((Activity) getContext(), chatSession.getChatToContactor());
                        } else {
                            final PopupWindow progressPopup = PromptUtil.showProgressMsg(getContext(), ChatMediaPanel.this, getContext().getString(R.string.contact_start_loading_data));

                            // On success the session is marked as synced and given the fetched
                            // contact, so the next tap starts the call without fetching again.
                            ContacterTask task = new ContacterTask<>(null, chatSession.getIdentifyFromChatSessionID(), new OnAsyncTaskFinishListener<Contacter>() {
                                @Override
                                public void onFinish(Contacter contacter, Object param2) {
                                    if (progressPopup != null && progressPopup.isShowing()) {
                                        progressPopup.dismiss();
                                    }
                                    chatSession.hasSyncContacterInfo = true;
                                    chatSession.setChatToObj(contacter);
                                    TangCallUtil.startSingleCall((Activity) getContext(), chatSession.getChatToContactor());
                                }
                            });
                            // Local data is skipped so the contact comes fresh from the server.
                            task.setQueryLocalFirst(false);
                            // On failure the call still starts with the session's current contact.
                            // hasSyncContacterInfo stays false, so the next tap tries the fetch
                            // again.
                            task.setErrListener(new ContacterTask.OnFailureListener() {
                                @Override
                                public void onErr() {
                                    if (progressPopup != null && progressPopup.isShowing()) {
                                        progressPopup.dismiss();
                                    }
                                    TangCallUtil.startSingleCall((Activity) getContext(), chatSession.getChatToContactor());
                                }
                            });
                            task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                        }
                    } else {
                        // Calls in chats other than single chats go through CallService with the
                        // whole session.
                        CallService.startUpCall(getContext(), chatSession);
                    }
                }
            }
        });
    }

    /**
     * Each filter below removes an entry only if it is present, so the checks may overlap and be
     * applied in any order. For example, a single chat with every permission and cloud allowed
     * keeps all 5 entries and gets 4 columns, which wraps to two rows. A conference chat whose
     * user cannot use documents and cannot pick cloud files ends with an empty list, and then
     * isAvailable returns false.
     */
    public void setChatSession(ChatRoomSession chatSession) {
        this.chatSession = chatSession;
        UserInfo user = MyApplication.getInstance().getLoginUser();

        // Conference and app chats never show the conference or call entries.
        if (chatSession.isConfChat() || chatSession.isAppChat()) {
            if (list.contains(confChatMedia)) {
                list.remove(confChatMedia);
            }
            if (list.contains(callChatMedia)) {
                list.remove(callChatMedia);
            }
        }

        // The user's config is applied only when a login user with a config exists; otherwise
        // these three filters leave every entry in place.
        if (user != null && user.config != null) {
            if (!user.config.canUseConf() && list.contains(confChatMedia)) {
                list.remove(confChatMedia);
            }

            if (!user.config.canUseCall() && list.contains(callChatMedia)) {
                list.remove(callChatMedia);
            }

            // Without document rights, both ways of sending pictures (album and shoot) are
            // removed.
            if (!user.config.canUseDocument()) {
                if (list.contains(photoChatMedia)) {
                    list.remove(photoChatMedia);
                }
                if (list.contains(shootChatMedia)) {
                    list.remove(shootChatMedia);
                }
            }
        }

        // When cloud files are allowed and the entry is missing, it is added back at the end of
        // the list.
        if (chatSession.canSelectCloudFile()) {
            if (!list.contains(cloudChatMedia)) {
                list.add(cloudChatMedia);
            }
        } else {
            if (list.contains(cloudChatMedia)) {
                list.remove(cloudChatMedia);
            }
        }

        // Cloud-chat sessions never show the call entry.
        if (chatSession.conversationType == Constants.SESSION_TYPE_CLOUDCHAT) {
            if (list.contains(callChatMedia)) {
                list.remove(callChatMedia);
            }
        }

        // Columns are capped at 4: 5 entries give 4 columns and 2 rows, and 3 entries give 3
        // columns. An empty list leaves the column count unchanged.
        if (list != null && !list.isEmpty()) {
            if (list.size() > 4) {
                gridView.setNumColumns(4);
            } else {
                gridView.setNumColumns(list.size());
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * True while at least one action is left after filtering.
     */
    public boolean isAvailable() {
        return !list.isEmpty();
    }

    public String getCurShootFileName() {
        return curShootFileName;
    }

    public void setCurShootFileName(String curShootFileName) {
        this.curShootFileName = curShootFileName;
    }

    public SmileyPanel getSmileyPanel() {
        return smileyPanel;
    }

    public void setSmileyPanel(SmileyPanel smileyPanel) {
        this.smileyPanel = smileyPanel;
    }

    /**
     * Request code 4. The session travels as a Serializable extra, and getContext must be an
     * Activity.
     */
    public void captureVideoIntent() {
        Intent intent = new Intent(getContext(), VideoCaptureActivity.class);
        intent.putExtra("extra_chat_session", chatSession);
        ((Activity) getContext()).startActivityForResult(intent, 4);
    }

    /**
     * 从相册中选图片
     */
    public void chooseImage() {
        // hasSdcard has already shown the alert when it returns false.
        if (!hasSdcard()) {
            return;
        }
        Intent intent = new Intent(getContext(), AlbumsActivity.class);
        setChatExtra(intent);
        intent.putExtra("extra_media_type", 1);
        intent.putExtra("extra_chat_session", chatSession);
        intent.putExtra("extra_image_for_what", getImageForWhat());
        intent.putExtra("extra_albums_is_load_video", isLoadVideo());
        // App chats pick an image for a result under request code 100, using the CHOOSE_IMG
        // action. Other chats open the album as a plain activity with no result.
        if (chatSession.isAppChat()) {
            intent.putExtra("picture_picken_action_name", AlbumsActivity.PicturePickenAction.CHOOSE_IMG.getValue());
            ((Activity) getContext()).startActivityForResult(intent, 100);
        } else {
            ((Activity) getContext()).startActivity(intent);
        }
    }

    /**
     * Without a value that was set, each call returns a new ImageForChat rather than caching one.
     */
    public ImageForWhat getImageForWhat() {
        if (imageForWhat == null) {
            return new ImageForChat();
        }
        return imageForWhat;
    }

    public void setImageForWhat(ImageForWhat imageForWhat) {
        this.imageForWhat = imageForWhat;
    }

    public boolean isLoadVideo() {
        return loadVideo;
    }

    public void setLoadVideo(boolean loadVideo) {
        this.loadVideo = loadVideo;
    }

    /**
     * 从相册界面直接拍摄照片
     */
    public void takeImageByAlbumView() {
        // Unlike chooseImage, no chat extras are sent here: only the TAKE_IMG action, under
        // request code 101.
        if (!hasSdcard()) {
            return;
        }
        Intent intent = new Intent(getContext(), AlbumsActivity.class);
        intent.putExtra("picture_picken_action_name", AlbumsActivity.PicturePickenAction.TAKE_IMG.getValue());
        ((Activity) getContext()).startActivityForResult(intent, 101);
    }

    /**
     * 拍摄图片的Intent
     */
    public void shootImage() {
        LogUtil.i(TAG, "shootImage");
        if (!hasSdcard()) {
            return;
        }

        // The denied toast gets the code 6.
        if (!DeviceUtil.checkDeviceCameraPermission()) {
            UCPermission.showDeniedToast(6);
            return;
        }

        StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
        StrictMode.setVmPolicy(vmPolicy);

        // App chats take the picture through the album screen instead of the system camera.
        if (chatSession.isAppChat()) {
            takeImageByAlbumView();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A random UUID name, such as the temp directory followed by a UUID and .jpg, keeps each
        // shot from overwriting the previous one.
        curShootFileName = Configuration.getTempDirectoryPath() + UniqueKeyUtil.generateRandomUUID() + ".jpg";
        File f = new File(curShootFileName);
        try {
            // The empty file is created before the camera starts so it can write to it. If
            // creation throws, the error is logged and the camera is not started, but
            // curShootFileName still holds the path.
            f.createNewFile();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
            ((Activity) getContext()).startActivityForResult(intent, 2);
        } catch (Exception e) {
            LogUtil.e(TAG, "shootImage->io exception: %s", e.getMessage());
        }
    }

    /**
     * 拍摄视频的Intent
     */
    public void shootVideo() {
        LogUtil.d(TAG, "shootVideo");
        if (!hasSdcard()) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        //判断摄像头是否可用
        boolean isTakeCameraAvailable = (intent.resolveActivity(getContext().getPackageManager()) != null);

        // Recording is limited to 60 seconds, and quality 1 asks for high quality.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra("android.intent.extra.quickCapture", true);
        // With no app to handle video capture, nothing happens and no prompt is shown.
        if (isTakeCameraAvailable) {
            ((Activity) getContext()).startActivityForResult(intent, 3);
        }
    }

    /**
     * 是否存在sdcard
     * @return True: 存在; False: 否
     */
    private boolean hasSdcard() {
        // Besides returning false, this logs a warning and shows an alert, so callers just return.
        if (!DeviceUtil.hasSDCard()) {
            LogUtil.w(TAG, "hasSdcard->sdcard not found");
            PromptUtil.showAlertMessage(null, getContext().getString(R.string.common_sdcard_notfound_msg), getContext());
            return false;
        }

        return true;
    }

    /**
     * Copies the session fields AlbumsActivity reads into the intent, next to the serialized
     * session itself.
     */
    private void setChatExtra(Intent intent) {
        intent.putExtra("extra_session_id", chatSession.chatSessionID);
        intent.putExtra("extra_session_title", chatSession.sessionTitle);
        intent.putExtra("extra_conversation", chatSession.conversation);
        intent.putExtra("extra_chat_tojid", chatSession.toJID);
        intent.putExtra("no_send_msg", chatSession.noSendMsg);
        intent.putExtra("extra_conf_id", chatSession.confId);
    }

    public boolean isCanVideo() {
        return canVideo;
    }

    public void setCanVideo(boolean canVideo) {
        this.canVideo = canVideo;
    }

    public boolean isOnlyPicture() {
        return onlyPicture;
    }

    public void setOnlyPicture(boolean onlyPicture) {
        this.onlyPicture = onlyPicture;
        // Setting it to true leaves exactly photo and shoot, in 2 columns. Setting it to false
        // changes nothing in the list.
        if (onlyPicture) {
            list.clear();
            list.add(photoChatMedia);
            list.add(shootChatMedia);
            gridView.setNumColumns(list.size());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * One grid cell: id is a sequence number, imgId a drawable resource and txtId a string
     * resource.
     */
    public static class ChatMedia {
        public int id;
        public int imgId;
        public int txtId;

        public ChatMedia(int id, int imgId, int txtId) {
            this.id = id;
            this.imgId = imgId;
            this.txtId = txtId;
        }
    }

    /**
     * mediaMenuClickListener功能描述：手机摄像
     */
    private class mediaMenuClickListener implements OnMenuClickListener {
        @Override
        public void onClick(Dialog dialog, int position) {
            // position holds the string id of the tapped menu item. The cancel id matches neither
            // branch, so it just dismisses the menu.
            if (position == R.string.chatmedia_shoot_photo) { //拍照片
                shootImage();
            } else if (position == R.string.chatmedia_video_capture_label) { //录制视频
                // The audio permission is checked only for video. Returning here skips the dismiss
                // below.
                if (!DeviceUtil.checkAudioPermission(mContext)) {
                    PromptUtil.showAlertMessage(mContext.getString(R.string.uc_camera_shoot_start_failed), mContext.getString(R.string.uc_camera_shoot_no_record_permission), mContext);
                    return;
                } else {
                    captureVideoIntent();
                }
            }

            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Keeps its own copies of the session and context, taken when the task is built.
     */
    class ConfAddTask extends AsyncTask<Void, Void, Object> {
        private ChatRoomSession chatSession;
        private Context context;

        private ConfAddTask(Context context, ChatRoomSession chatSession) {
            this.chatSession = chatSession;
            this.context = context;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Object doInBackground(Void... params) {
            return queryChatTarget(params);
        }

        /**
         * Single chat: a one-element list holding the contact card. Group or conference chat: the
         * Discussion from the body. Any other type, or a failed request, gives null.
         */
        protected Object queryChatTarget(Void... params) {
            Object targetObj = null;
            if (chatSession.isSingleChat()) {
                ReturnMessage message = ContacterMgr.getInstance().getContacterCard(chatSession.getToId());
                if (message.isSuccessFul()) {
                    Contacter contacter = (Contacter) message.body;
                    ArrayList<Contacter> list = new ArrayList<Contacter>(1);
                    list.add(contacter);
                    targetObj = list;
                }
            } else if (chatSession.isGroupChat() || chatSession.isConfChat()) {
                ReturnMessage message = DiscussionMgr.getInstance().getDiscussionGroup(chatSession.getToId());
                if (message.isSuccessFul()) {
                    targetObj = message.body;
                }
            }

            return targetObj;
        }

        @Override
        protected void onPostExecute(Object result) {
            // A null result, from a failed lookup or an unsupported chat type, shows a failure
            // toast and opens nothing.
            if (result == null) {
                LogUtil.w(TAG, "onPostExecute->result is null");
                PromptUtil.showToastMessage(context.getString(R.string.common_operate_failure_msg), context, false);
                return;
            }

            // The extra type depends on the chat: single chats send extra_contacter_list, and
            // group or conference chats send extra_discussion, matching the result queryChatTarget
            // built.
            Intent intent = new Intent(mContext, AddConferenceActivity.class);
            intent.putExtra("extra_from_chat_room", true);
            if (chatSession.conversationType == Constants.SESSION_TYPE_SINGLECHAT) {
                @SuppressWarnings("unchecked")
                ArrayList<Contacter> list = (ArrayList<Contacter>) result;
                intent.putExtra("extra_contacter_list", list);
            } else if (chatSession.isGroupChat() || chatSession.isConfChat()) {
                Discussion discussion = (Discussion) result;
                intent.putExtra("extra_discussion", discussion);
            }
            getContext().startActivity(intent);
            super.onPostExecute(result);
        }
    }
}
