/*
 * Lets the user pick images and MP4 videos from the device's external media store, or take a
 * photo, and then sends them into a chat, hands them to an ImageForWhat handler, or returns their
 * paths to the calling screen. Once storage permission is granted, intent extras set the mode.
 * DataLoadTask then fills the grid for the current bucket, and LoadAlbumTask builds the folder
 * list shown in a toggled overlay. The selection lives in selectedAdapter, which the grid, the
 * bottom thumbnail bar and the preview screen all share; the preview gets and returns it through
 * the application cache. Results from the preview, camera and photo-preview screens come back
 * through onActivityResult, which reuses the same finishing paths as the confirm button.
 */
package com.sellelor.uc.activity.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.contact.ImageForAvatar;
import com.sellelor.uc.activity.groupsend.ImageForGroupSend;
import com.sellelor.uc.adapter.CheckedImgAdapter;
import com.sellelor.uc.adapter.PhotoAlbumAdapter;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.media.AlbumsMediaInfo;
import com.sellelor.uc.base.media.ThumbnailHelper;
import com.sellelor.uc.base.util.AnimationUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.ExifUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.LocalBitmapLoader;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.TimerUtil;
import com.sellelor.uc.base.util.UCPermission;
import com.sellelor.uc.base.util.UniqueKeyUtil;
import com.sellelor.uc.base.widget.HorizontalListView;
import com.sellelor.uc.thrift.MediaContent;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 媒体文件展示类，支持多图选择
 */
public class AlbumsActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    /* 媒体文件最大选择数 */
    private int MAX_SELECTED_COUNT = 9;
    private static final String TAG = "AlbumsActivity";
    private Context instance;
    private GridView mediaGV;
    private TextView selectTv;
    private ImageView backBtn;
    private HorizontalListView selectedBar;
    private Button selectConfirmBtn;
    private Button previewBtn;
    private MediaListAdapter adapter;
    /**
     * MediaStore media_type value the queries filter on, taken from the extra_media_type extra
     * with 1 (images) as the default. A value of 3 hides the bottom bar, and only a value of 1
     * shows checkboxes in the grid.
     */
    private int mediaType;
    /**
     * Whether the folder overlay is visible; only showAlbums flips it.
     */
    private boolean folderShowing = false;
    /**
     * The "all photos" row, built once the first time the overlay opens. Its albumsId is -1, so
     * picking it reloads the list with no bucket filter.
     */
    private AlbumsMediaInfo summaryInfo;
    /**
     * Bucket whose media the grid shows; -1 means no bucket filter. DataLoadTask reads it in its
     * field initialisers, so it must be updated before a new task is constructed.
     */
    private int bucketID;
    private ListView listView;
    private View folderView;
    private PhotoAlbumAdapter albumAdapter;
    private TextView titleTV;
    private ImageButton folderBtn;
    private ThumbnailHelper mThumbnailHelper;
    /**
     * Null until LoadAlbumTask delivers its result, so PhotoAlbumAdapter is first created with no
     * data.
     */
    private List<AlbumsMediaInfo> albumsSet;
    /**
     * Ordered list of chosen items. Its order gives the numbers drawn on grid checkboxes and the
     * order in which media are sent or returned.
     */
    private CheckedImgAdapter<MediaInfo> selectedAdapter;
    /**
     * When true, the unfiltered query also lists MP4 videos and the folder list gets a video
     * entry. initData forces it to false for avatars.
     */
    private boolean isLoadVideo = true;
    private boolean isOnlyVideo;//只查询视频
    private boolean isShowNum;//是否显示数字序号
    /**
     * When set, an item can be chosen only if its EXIF data yields both coordinates and a date.
     */
    private boolean isSelectExif;
    /**
     * Decides what confirming does. Its comboxFlag decides between multi-selection and single
     * selection.
     */
    private ImageForWhat imageForWhat;

    private View bottomBar;
    private String takeImgePath;
    /**
     * Parsed from extra_media_size_type. COMPRESSED routes the chosen files through
     * MediaCompressTask before returning. Any other value, including null from an unknown code,
     * returns plain file paths.
     */
    private MediaSizeType mediaSizeType;

    /**
     * The Files table holds both images and videos, so one query can filter both by media_type.
     */
    private static final Uri mBaseUri = MediaStore.Files.getContentUri("external");
    /**
     * Session passed to ChatRoomActivity when a single previewed photo is sent.
     */
    private ChatRoomSession chatSession;
    /**
     * Request code for the camera. The photo path is not read from the result but from
     * curShootFileName.
     */
    public static final int REQUESTCODE_IMAGE_FROM_CAMERA = 2;
    /**
     * Temporary path generated by shootImage before the camera opens. onActivityResult reads it
     * back to check that the photo was written.
     */
    private String curShootFileName;
    /**
     * Only videos with this MIME type are ever listed or counted.
     */
    private static String SUPPORT_VIDEO_FORMAT_MP4 = "video/mp4";
    /**
     * Intent extra key holding the PicturePickenAction integer code, used both on the way in and
     * on the way back from the preview.
     */
    public static final String PicturePickenActionName = "picture_picken_action_name";
    /**
     * Result extra key for the String array of chosen paths or uploaded URLs.
     */
    public static final String PicturePickenData = "picture_picken_data";
    /**
     * Result extra key for the list of MediaContent produced by compression.
     */
    public static final String PicturePickenMediaContent = "picture_picken_media_content";
    /**
     * Starts as DEFAULT. CHOOSE_IMG, TAKE_IMG and TAKE_VIDEO make confirming return a result to
     * the caller instead of sending.
     */
    private PicturePickenAction requestAction = PicturePickenAction.DEFAULT;
    private View blank;
    /**
     * Saved-state key for the grid's media list, so a recreated screen can skip the media query.
     */
    private static final String EXTRA_DATASET = "media_dataset";
    public static final int REQUEST_PHOTO_PREVIEW_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.albums_media_list);
        mThumbnailHelper = new ThumbnailHelper(this);
        // Views and adapters are set up before the permission request, so click handlers and
        // adapters exist even when permission is denied.
        findView();
        // The permission result arrives asynchronously. Only when every permission is granted does
        // the screen load. In TAKE_IMG mode initAction opens the camera and initData is skipped,
        // so no media is loaded. On denial the screen stays empty and only shows a toast.
        new RxPermissions(this).request(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            // 所有请求的权限都被授予
                            if (!initAction(getIntent()))
                                initData(savedInstanceState);
                        } else {
                            UCPermission.showDeniedToast(7);
                        }
                    }
                });
    }

    private void findView() {
        bottomBar = findViewById(R.id.common_bottom_bar);
        mediaGV = (GridView) findViewById(R.id.albums_media_list);
        listView = (ListView) findViewById(R.id.album_listView);
        folderView = findViewById(R.id.albums_folder_view);
        titleTV = (TextView) findViewById(R.id.common_title_tv);
        titleTV.setOnClickListener(this);
        selectTv = (TextView) findViewById(R.id.common_select_tv);
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        selectedBar = (HorizontalListView) findViewById(R.id.common_select_bar);
        selectConfirmBtn = (Button) findViewById(R.id.common_select_confirm_btn);
        previewBtn = (Button) findViewById(R.id.common_preview_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        selectConfirmBtn.setOnClickListener(this);
        previewBtn.setOnClickListener(this);
        folderBtn = (ImageButton) findViewById(R.id.show_setting_btn);
        folderBtn.setOnClickListener(this);
        blank = findViewById(R.id.blank_listView);
        blank.setOnClickListener(this);

        // The grid adapter has no data until showDataSet passes it a list.
        adapter = new MediaListAdapter(instance, R.layout.albums_media_item, mThumbnailHelper);
        // Draws each selected item in the bottom bar as a thumbnail with its text hidden. A cached
        // bitmap is used when present; otherwise a placeholder is shown and the path is handed to
        // LocalBitmapLoader.
        selectedAdapter = new CheckedImgAdapter<MediaInfo>(instance, new ArrayList<MediaInfo>(), new CheckedImgAdapter.OnItemShowListener<MediaInfo>() {
            @Override
            public void onItemShow(View convertView, TextView tv, MediaInfo item) {
                ImageView imgIv = (ImageView) convertView;
                tv.setVisibility(View.GONE);
                if (item.data != null) {
                    Bitmap bitmap = LocalBitmapLoader.getBitmapFromCache(item.data);
                    if (bitmap != null) {
                        imgIv.setImageBitmap(bitmap);
                        imgIv.setTag(item.data);
                    } else {
                        imgIv.setImageResource(R.drawable.albums_default_icon);
                        LocalBitmapLoader.setBitmap(AlbumsActivity.this, item.data, imgIv, R.drawable.albums_default_icon);
                    }
                } else {
                    imgIv.setImageResource(R.drawable.albums_default_icon);
                }
            }
        });
        // Tapping a thumbnail in the bottom bar removes that item from the selection. Refreshing
        // the grid clears its mark and renumbers the remaining items.
        selectedBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MediaInfo mediaItem = selectedAdapter.remove(position);
                if (mediaItem != null) {
                    adapter.notifyDataSetChanged();
                    updateConfirmBtnText();
                }
            }
        });
        mediaGV.setAdapter(adapter);
        mediaGV.setOnItemClickListener(this);
        // The grid and the folder list share this activity's scroll listener, so both adapters'
        // canShowImage flags follow the same scroll state.
        mediaGV.setOnScrollListener(this);
        albumAdapter = new PhotoAlbumAdapter(instance, albumsSet, mThumbnailHelper);
        listView.setAdapter(albumAdapter);
        listView.setOnItemClickListener(albumClickLister);
        listView.setOnScrollListener(this);

    }

    private void initData(Bundle savedInstanceState) {
        LogUtil.i(TAG, "initData");
        // Defaults to 1, so images are loaded when no type is given.
        mediaType = getIntent().getIntExtra("extra_media_type",
                1);
        bucketID = getIntent().getIntExtra("extra_albums_bucketid", -1);
        isLoadVideo = getIntent().getBooleanExtra("extra_albums_is_load_video", true);
        isOnlyVideo = getIntent().getBooleanExtra("extra_albums_only_load_video", false);
        isShowNum = getIntent().getBooleanExtra("extra_albums_show_num", false);
        isSelectExif = getIntent().getBooleanExtra("extra_albums_select_exif", false);
        if (getIntent().hasExtra("extra_image_for_what")) {
            imageForWhat = (ImageForWhat) getIntent().getSerializableExtra("extra_image_for_what");
        } else {
            // Chat behaviour is used when the caller gives no handler.
            imageForWhat = new ImageForChat();
        }
        // Chat and group send label the button as send. Avatars hide the bottom bar and drop
        // videos, because a single tap finishes there. Every other handler gets a next-step label.
        // isLoadVideo must be set here, before DataLoadTask is constructed below.
        if (imageForWhat instanceof ImageForChat || imageForWhat instanceof ImageForGroupSend) {
            selectConfirmBtn.setText(getString(R.string.common_send_btn_title));
        } else if (imageForWhat instanceof ImageForAvatar) {
            bottomBar.setVisibility(View.GONE);
            isLoadVideo = false;//不加载视频
        } else {
            selectConfirmBtn.setText(getString(R.string.chatoption_group_next_step));
        }
        if (getIntent().hasExtra("extra_chat_session")) {
            chatSession = (ChatRoomSession) getIntent().getSerializableExtra("extra_chat_session");
        }
        // Must follow the reads of bucketID and isOnlyVideo above, since it branches on both.
        setFolderName();
        if (mediaType == 3) {
            bottomBar.setVisibility(View.GONE);
        }
        adapter.setCheckBoxVisible(mediaType == 1);
        // On recreation the saved list is reused and the media query is skipped. The folder list
        // is always queried again below.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(EXTRA_DATASET)) {
            List<MediaInfo> mediaDataSet = (List<MediaInfo>) savedInstanceState
                    .get(EXTRA_DATASET);
            showDataSet(mediaDataSet);
        } else {
            // Empty params leave fileType at 1, unless isOnlyVideo forces videos.
            new DataLoadTask(isLoadVideo).executeOnExecutor(
                    ThreadPool.COMMON_THREAD_POOL, new Integer[0]);
        }
        new LoadAlbumTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new Void[0]);
    }


    @Override
    protected void onStart() {
        // Refreshes the counter, the grid and the bar when returning from the preview, where the
        // selection may have been replaced.
        updateConfirmBtnText();
        adapter.notifyDataSetChanged();
        selectedAdapter.notifyDataSetChanged();
        super.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The cast holds because queryMedia builds an ArrayList. A null list, before loading or
        // after onDestroy, saves nothing, so a restore queries again.
        List<MediaInfo> dataset = adapter.getDataSet();
        if (dataset != null) {
            outState.putSerializable(EXTRA_DATASET, (ArrayList<MediaInfo>) dataset);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        // The adapters are set to null here, so task results that arrive later hit the null check
        // in showDataSet instead of refilling a destroyed screen.
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        if (selectedAdapter != null) {
            selectedAdapter.clear();
            selectedAdapter = null;
        }
        if (albumAdapter != null) {
            albumAdapter.clear();
            albumAdapter = null;
        }
        LocalBitmapLoader.release();
        super.onDestroy();
        System.gc();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckBox box = (CheckBox) view
                .findViewById(R.id.albums_media_box);
        View selectedMask = view.findViewById(R.id.albums_selected_mask);

        // Passes the tapped cell's checkbox and mask along; selectMediaItem updates the selection
        // and redraws the grid.
        selectMediaItem(box, selectedMask, position);

        // For avatars one tap proceeds at once. If that tap removed the item, doNexStep finds the
        // selection empty and shows its toast.
        if (imageForWhat instanceof ImageForAvatar) {
            doNexStep();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.common_back_btn || viewId == R.id.common_complete_btn) {//返回按钮
            // In the pick-for-result modes RESULT_CANCELED is set explicitly so the caller sees a
            // cancellation; other modes use the default back behaviour.
            if (PicturePickenAction.CHOOSE_IMG.equals(requestAction) ||
                    PicturePickenAction.TAKE_IMG.equals(requestAction)) {
                cancelAndFinish();
            } else {
                onBackPressed();
            }
        } else if (viewId == R.id.common_preview_btn) {//预览按钮
            if (selectedAdapter.size() <= 0) {
                Toast.makeText(instance, getString(R.string.chat_albums_preview_null_msg), Toast.LENGTH_LONG).show();
                return;
            }
            // The selection travels through the application cache rather than the intent. The
            // preview's changes come back under the same key, read in onActivityResult.
            MyApplication.getInstance().pushToCache("extra_preview_selected_medialist", selectedAdapter.getDataSet());
            Intent intent = new Intent(instance, ChooseImagePreviewActivity.class);

            intent.putExtra("extra_preview_type", 1);
            IntentUtil.setIntentSession(intent, getIntent());
            // The action code is sent along so the preview can echo it. Getting DEFAULT back means
            // only the selection should be updated.
            intent.putExtra(PicturePickenActionName, requestAction.getValue());
            intent.putExtra("extra_image_for_what", imageForWhat);
            startActivityForResult(intent, REQUEST_PHOTO_PREVIEW_CODE);
        } else if (viewId == R.id.common_select_confirm_btn) {//最终确定按钮
            doNexStep();
        } else if (viewId == R.id.common_title_tv//弹出框标题栏,
                || viewId == R.id.blank_listView//listview下面的空白处
                || viewId == R.id.show_setting_btn) {//显示相册文件夹
            showAlbums();
        }
    }

    //完成选择媒体文件这一步,转向下一步
    private void doNexStep() {
        if (selectedAdapter.size() <= 0) {
            Toast.makeText(instance, getString(R.string.chat_albums_selectedmedia_null_msg), Toast.LENGTH_LONG).show();
            return;
        } else if (PicturePickenAction.CHOOSE_IMG.equals(requestAction) ||
                PicturePickenAction.TAKE_IMG.equals(requestAction)
                || PicturePickenAction.TAKE_VIDEO.equals(requestAction)) {
            setAndFinish();
            return;
        }
        // Handlers other than chat and group send receive the raw MediaInfo list and no extras.
        if (!(imageForWhat instanceof ImageForChat || imageForWhat instanceof ImageForGroupSend)) {
            imageForWhat.onFinish(instance, null, selectedAdapter.getDataSet());
            return;
        }
        // Sums the byte sizes of all selected items to decide whether to warn about data use.
        int mediaLength = 0;
        Iterator it = selectedAdapter.getDataSet().iterator();
        while (it.hasNext()) {
            MediaInfo info = (MediaInfo) it.next();
            mediaLength += info.size;
        }
        LogUtil.i(TAG, "select media size: "
                + StringUtil.getFileLength(mediaLength));
        // Off Wi-Fi, a total above 1,000,000 bytes asks first. For example, three 400,000-byte
        // photos total 1,200,000 and show the dialog. The positive button sends; the negative
        // button finishes without sending.
        if (!NetworkUtil.isWifi(instance)
                && mediaLength > 1 * 1000 * 1000) {
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case Dialog.BUTTON_POSITIVE:
                            sendMediaMsg();
                            break;
                        case Dialog.BUTTON_NEGATIVE:
                            finish();
                            break;
                    }
                }
            };
            PromptUtil.showAlertMessage(
                    getString(R.string.common_prompt_dialog_title),
                    getString(R.string.chat_largemedia_send_prompt_msg,
                            StringUtil.getFileLength(mediaLength)), instance,
                    clickListener, clickListener, false);
        } else {
            sendMediaMsg();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 设置GridView的列数
        setMediaGVNumColumns(newConfig.orientation);
        // Redraws the existing cells so they fit the new column count.
        mediaGV.invalidateViews();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Membership test against selectedAdapter, used by both the grid renderer and the tap handler.
     */
    public boolean isItemSelected(MediaInfo item) {
        return (selectedAdapter.contains(item));
    }

    /**
     * Zero-based position in selection order, or -1 when the item is not selected.
     */
    private int getSelectedIndex(MediaInfo item) {
        return selectedAdapter.getDataSet().indexOf(item);
    }

    /**
     * Four columns in landscape, two otherwise. It is only called on configuration changes, so the
     * initial count comes from the layout.
     */
    private void setMediaGVNumColumns(int screenOrientation) {
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏,设置GridView的列数为4
            mediaGV.setNumColumns(4);
        } else {
            mediaGV.setNumColumns(2);
        }
    }


    private void setFolderName() {
        // Video-only mode has no folder switching, so the folder button is hidden and title clicks
        // are removed.
        if (isOnlyVideo) {
            titleTV.setText(getText(R.string.chat_all_video_title));
            folderBtn.setVisibility(View.GONE);
            titleTV.setOnClickListener(null);
            return;
        }
        // The "all" view needs no query; it uses the fixed title.
        if (bucketID == -1) {
            titleTV.setText(getText(R.string.chat_all_photo_title));
            return;
        }
        // Reads the bucket's display name. Appending " limit 1" to the sort order means only the
        // newest row is fetched.
        final String[] COLUMN_ID = {"bucket_display_name"};
        final String BUCKET_GROUP_BY =
                "bucket_id" + "=" + bucketID;

        Cursor cursor = getContentResolver().query(mBaseUri, COLUMN_ID, BUCKET_GROUP_BY,
                null, "datetaken" + " DESC" + " limit 1");
        if (cursor != null && cursor.moveToFirst()) {
            String folderName = cursor.getString(0);
            titleTV.setText(folderName);
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // An unknown or empty bucket leaves the title blank. The cursor is closed on both
            // branches.
            titleTV.setText("");
        }
    }

    private void previewVideoAlbum(int position) {
        MediaInfo mediaInfo = adapter.getItem(position);
        Intent intent = new Intent(instance, VideoPreviewActivity.class);
        intent.putExtra("extra_video_preview_type", 1);
        intent.putExtra("extra_file_path", mediaInfo.data);
        IntentUtil.setIntentSession(intent, getIntent());
        startActivity(intent);
    }

    void showDataSet(List<MediaInfo> dataset) {
        // The adapter is null after onDestroy; a late result is then dropped with a log line.
        if (adapter != null) {
            adapter.setDataSet(dataset, bucketID);
        } else {
            LogUtil.e(TAG, "showDataSet->adapter is null");
        }
    }

    /**
     * 选择/去掉媒体文件
     *
     * @param box
     * @param selectedMask
     */
    private void selectMediaItem(CheckBox box, View selectedMask, int position) {
        MediaInfo mediaItem = adapter.getItem(position);
        // A tap on an unselected item tries to add it; a tap on a selected item removes it.
        if (!isItemSelected(mediaItem)) {
            // The limit is checked before the single-selection clear below. So when the selection
            // is already at the limit, a new tap shows the toast instead of replacing the chosen
            // item.
            if (selectedAdapter.size() >= MAX_SELECTED_COUNT) {
                PromptUtil.showToastMessage(getString(R.string.chat_mediaselect_max_count_msg, MAX_SELECTED_COUNT), instance, true);
            } else if (isSelectExif) {
                // A value of -1 for either coordinate or for the date means the EXIF field is
                // missing, and the item is refused with a tip. This branch skips the video-size
                // and single-selection rules below.
                Double[] latlng = ExifUtil.getLatLng(mediaItem.data);
                long datetime = ExifUtil.getDateTime(mediaItem.data);
                if (latlng[0] == -1 || latlng[1] == -1 || datetime == -1) {
                    PromptUtil.showToastMessage(getString(R.string.bbs_select_exif_image_tip), instance, true);
                } else {
                    selectedAdapter.add(mediaItem);
                    box.setChecked(true);
                }
            } else if (mediaItem.mediaType == 3 && mediaItem.size > 200 * 1000 * 1000) {
                if (isOnlyVideo) {
                    selectedAdapter.add(mediaItem);
                    box.setChecked(true);
                } else {
                    PromptUtil.showToastMessage(getString(R.string.chat_mediaselect_max_size_msg), instance, true);
                }
            } else {
                // With comboxFlag false, selection works as single choice: the previous item is
                // cleared before the new one is added.
                if (!imageForWhat.comboxFlag) {
                    selectedAdapter.removeAll();
                }
                selectedAdapter.add(mediaItem);
                box.setChecked(true);
            }
        } else {
            selectedAdapter.remove(mediaItem);
            box.setChecked(false);
        }
        // The counter and grid are refreshed on every tap, including refused ones, so the tapped
        // cell is redrawn from the actual selection.
        updateConfirmBtnText();
        adapter.notifyDataSetChanged();
    }


    /**
     * 把选取的所有媒体文件按指定的消息类型一个个发送出去
     */
    private void sendMediaMsg() {
        // The selection is copied into a new list passed as the task's single parameter, so later
        // changes to the selection do not alter what is compressed.
        CopyOnWriteArrayList<Object> all = new CopyOnWriteArrayList<Object>(selectedAdapter.getDataSet().toArray());

        // On success the resulting MediaContent list goes, with this activity's own extras, to
        // imageForWhat.onFinish. On failure nothing happens here.
        new MediaCompressTask(instance, 1, new OnTaskFinishListener<ReturnMessage>() {
            @Override
            public void onFinish(ReturnMessage returnMessage) {
                if (returnMessage.isSuccessFul()) {
                    ArrayList<MediaContent> mediaContentList = (ArrayList<MediaContent>) returnMessage.body;
                    imageForWhat.onFinish(instance, getIntent().getExtras(), mediaContentList);
                }
            }
        }, true).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, all);
    }

    /**
     * 设置选中媒体文件的数量和confirm按钮可点击状态
     */
    public void updateConfirmBtnText() {
        int count = selectedAdapter.size();
        // A count above zero shows the count and highlights both buttons. Zero clears the text and
        // greys them. The buttons stay clickable; an empty selection is handled in the click
        // handlers with toasts.
        if (count > 0) {
            selectTv.setText(getString(R.string.chat_photo_select_msg, count));
            int color = getResources().getColor(R.color.common_text_color);
            int confirmColor = getResources().getColor(R.color.mg_text_yellow_color);
            previewBtn.setTextColor(color);
            selectConfirmBtn.setTextColor(confirmColor);
        } else {
            selectTv.setText("");
            int color = getResources().getColor(R.color.mg_text_grey_color);
            previewBtn.setTextColor(color);
            selectConfirmBtn.setTextColor(color);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // When scrolling stops, the flag is restored and the list redrawn only if it had been
            // turned off, which avoids needless redraws.
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                if (!adapter.isCanShowImage()) {
                    adapter.setCanShowImage(true);
                    adapter.notifyDataSetChanged();
                }
                // albumAdapter is set to null in onDestroy, so it is checked before use.
                if (albumAdapter != null && !albumAdapter.isCanShowImage()) {
                    albumAdapter.setCanShowImage(true);
                    albumAdapter.notifyDataSetChanged();
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                adapter.setCanShowImage(true);
                if (albumAdapter != null) {
                    albumAdapter.setCanShowImage(true);
                }
                break;
            // During a fling both adapters get canShowImage false until the scroll state changes
            // again.
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                adapter.setCanShowImage(false);
                if (albumAdapter != null) {
                    albumAdapter.setCanShowImage(false);
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        return;
    }

    /**
     * Keeps its own list in mediaList and overrides count, item and position lookups, so reads
     * never go through ArrayAdapter's internal storage. The super constructor gets resource 0
     * because getView inflates resourceId itself.
     */
    class MediaListAdapter extends ArrayAdapter<MediaInfo> {
        private Context context;
        private int resourceId;
        private boolean canShowImage = true;//控制是否显示图片
        private boolean checkBoxVisible;
        private ThumbnailHelper helper;
        private int bucketId = -100;

        private List<MediaInfo> mediaList;

        private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtil.d(TAG, "onCheckedChanged, tag = %s, isChecked = %b", buttonView.getTag(), isChecked);
                Integer position = (Integer) buttonView.getTag();
                if (position != null) {
                    MediaInfo mediaItem = getItem(position);
                    if (mediaItem != null) {
                        if (isChecked) {
                            if (selectedAdapter.size() >= MAX_SELECTED_COUNT) {
                                PromptUtil.showToastMessage(getString(R.string.chat_mediaselect_max_count_msg, MAX_SELECTED_COUNT), instance, true);
                            } else if (mediaItem.mediaType == 3 && mediaItem.duration > 60) {
                                PromptUtil.showToastMessage(getString(R.string.chat_mediaselect_max_duration_msg), instance, true);
                            } else {
                                selectedAdapter.add(mediaItem);
                            }
                        } else {
                            selectedAdapter.remove(mediaItem);
                        }
                        updateConfirmBtnText();
                    }
                }
            }
        };

        public MediaListAdapter(Context context, int resourceId, ThumbnailHelper thumbanilHelper) {
            super(context, 0);
            this.context = context;
            this.resourceId = resourceId;
            checkBoxVisible = true;
            this.helper = thumbanilHelper;
        }

        public boolean isCanShowImage() {
            return canShowImage;
        }

        public void setCanShowImage(boolean canShowImage) {
            this.canShowImage = canShowImage;
        }

        public void setCheckBoxVisible(boolean visible) {
            this.checkBoxVisible = visible;
        }

        /**
         * Zero before any list is set and after clear.
         */
        public int getCount() {
            if (mediaList != null) {
                return mediaList.size();
            }
            return 0;
        }

        /**
         * An out-of-range position, or having no list, yields null instead of throwing.
         */
        public MediaInfo getItem(int position) {
            if (position >= 0 && position < getCount()) {
                return mediaList.get(position);
            }
            return null;
        }

        /**
         * -1 when there is no list or the item is not in it.
         */
        public int getPosition(MediaInfo item) {
            if (mediaList != null) {
                return mediaList.indexOf(item);
            }
            return -1;
        }

        /**
         * Stores the caller's list reference as is and redraws. bucketId is recorded alongside it.
         */
        public void setDataSet(List<MediaInfo> mediaList, int bucketId) {
            this.mediaList = mediaList;
            this.bucketId = bucketId;
            notifyDataSetChanged();
        }

        /**
         * Returns the live list, which onSaveInstanceState writes into the saved state.
         */
        public List<MediaInfo> getDataSet() {
            return mediaList;
        }

        /**
         * Drops this adapter's own list first, then ArrayAdapter's storage.
         */
        public void clear() {
            if (mediaList != null) {
                recycle();
                mediaList.clear();
                mediaList = null;
            }
            super.clear();
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a cell only when there is none to recycle, and caches its child views in an
         * AlbumsItem stored as the view's tag. A recycled view reuses that holder.
         */
        @SuppressLint("NewApi")
        public View getView(int position, View convertView, ViewGroup parent) {
            MediaInfo mediaItem = getItem(position);
            AlbumsItem albumsItem = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(resourceId, null);
                albumsItem = new AlbumsItem();
                albumsItem.contentIV = (ImageView) convertView.findViewById(R.id.albums_media_thumb);
                albumsItem.videoInfoLy = (RelativeLayout) convertView.findViewById(R.id.video_info_panel_layout);
                albumsItem.timeDurationTv = (TextView) convertView.findViewById(R.id.video_time_duration_tv);
                albumsItem.sizeInfoTv = (TextView) convertView.findViewById(R.id.video_size_tv);
                albumsItem.selectBox = (CheckBox) convertView.findViewById(R.id.albums_media_box);
                albumsItem.selectedMask = convertView.findViewById(R.id.albums_selected_mask);
                convertView.setTag(albumsItem);
            } else {
                albumsItem = (AlbumsItem) convertView.getTag();
            }

            // Visibility is reset on every call because cells are recycled; otherwise a video's
            // panel would stay on an image cell.
            int visibility = View.GONE;
            if (mediaItem.mediaType == 3) {
                visibility = View.VISIBLE;
            }
            albumsItem.videoInfoLy.setVisibility(visibility);
            albumsItem.sizeInfoTv.setVisibility(visibility);
            if (mediaItem.data != null) {
                String filePath = mediaItem.data;
                if (mediaItem.mediaType == 3) {
                    // The duration is already in seconds from queryMedia; the size is formatted
                    // from bytes.
                    albumsItem.timeDurationTv.setText(DateUtil.getDurationTime(mediaItem.duration, false));
                    albumsItem.sizeInfoTv.setText(StringUtil.getFileLength(mediaItem.size));
                }
                // 显示缩略图
                if (filePath != null) {
                    // A cache hit draws the bitmap at once. A miss shows the placeholder and hands
                    // the path and view to LocalBitmapLoader.
                    Bitmap bitmap = LocalBitmapLoader.getBitmapFromCache(filePath);
                    if (bitmap != null) {
                        albumsItem.contentIV.setImageBitmap(bitmap);
                        albumsItem.contentIV.setTag(mediaItem.data);
                    } else {
                        albumsItem.contentIV.setImageResource(R.drawable.albums_default_icon);
                        LocalBitmapLoader.setBitmap(AlbumsActivity.this, filePath, albumsItem.contentIV, R.drawable.albums_default_icon);
                    }
                }
            } else {
                // 显示默认图标
                albumsItem.contentIV.setImageResource(R.drawable.albums_default_icon);
            }

            // Checkboxes are used only when checkBoxVisible, which is set for media type 1.
            // Unselected cells hide both the box and the mask, so the box acts as a selection
            // marker rather than a tap target.
            if (checkBoxVisible) {
                if (isItemSelected(mediaItem)) {

                    albumsItem.selectBox.setChecked(true);
                    albumsItem.selectBox.setVisibility(View.VISIBLE);
                    albumsItem.selectedMask.setVisibility(View.VISIBLE);
                    // Numbered mode shows the 1-based selection order; the third item chosen shows
                    // "3". The index is recomputed on each draw, so removing an earlier item
                    // renumbers the rest.
                    if (isShowNum) {
                        albumsItem.selectBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_with_num_checkbox));
                        albumsItem.selectBox.setTextSize(14);
                        albumsItem.selectBox.setTextColor(getResources().getColor(R.color.white));
                        // setTextAlignment exists only from API 17, so older devices skip
                        // centring.
                        if (Build.VERSION.SDK_INT >= 17) {
                            albumsItem.selectBox.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        }
                        albumsItem.selectBox.setText(getSelectedIndex(mediaItem) + 1 + "");
                    }
                } else {
                    albumsItem.selectBox.setVisibility(View.GONE);
                    albumsItem.selectedMask.setVisibility(View.GONE);
                }
            } else {
                albumsItem.selectBox.setVisibility(View.GONE);
                albumsItem.selectedMask.setVisibility(View.GONE);
            }
            return convertView;
        }

        private void recycle() {
        }

        /**
         * Holder for one grid cell's child views, kept as the cell's tag.
         */
        class AlbumsItem {
            private ImageView contentIV;
            private RelativeLayout videoInfoLy;
            private TextView timeDurationTv;
            private TextView sizeInfoTv;
            private CheckBox selectBox;
            private View selectedMask;
        }
    }

    private AdapterView.OnItemClickListener albumClickLister = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AlbumsMediaInfo album = (AlbumsMediaInfo) albumAdapter.getItem(position);
            // Reloads only when a different folder is picked. bucketID is set before the task is
            // constructed, because the task reads it in its field initialisers. The album's type
            // becomes fileType, so the video entry (type 3) loads MP4 videos.
            if (bucketID != album.albumsId) {
                bucketID = album.albumsId;
                titleTV.setText(album.albumsName);
                new DataLoadTask(isLoadVideo).executeOnExecutor(
                        ThreadPool.COMMON_THREAD_POOL, new Integer[]{album.albumsType});
            }
            // Called in both branches, so the overlay closes after any pick.
            showAlbums();
        }
    };

    private boolean hasSdcard() {
        // When no card is found, an alert is shown and false is returned, so the caller stops.
        if (!DeviceUtil.hasSDCard()) {
            LogUtil.w(TAG, "hasSdcard->sdcard not found");
            PromptUtil
                    .showAlertMessage(
                            null,
                            instance.getString(R.string.common_sdcard_notfound_msg),
                            instance);
            return false;
        }
        return true;
    }

    public void shootImage() {

        LogUtil.i(TAG, "shootImage");

        if (!hasSdcard()) {
            return;
        }
        // The path is generated before the permission check and kept in a field. onActivityResult
        // matches the camera result against it.
        curShootFileName = com.sellelor.uc.base.common.Configuration.getTempDirectoryPath() + UniqueKeyUtil.generateRandomUUID() + ".jpg";

        if (!DeviceUtil.checkDeviceCameraPermission()) {
            PromptUtil.showAlertMessage(getString(R.string.no_camera_permission_prompt),
                    getString(R.string.no_camera_open_permission_operation_tip),
                    instance);
            return;
        }
        // Hands this activity and the target path to ImageUtil; the result arrives in
        // onActivityResult.
        ImageUtil.takePhoto(this, curShootFileName);
    }

    private void showAlbums() {
        // Hides the overlay and plays the arrow-down animation.
        if (folderShowing) {
            folderView.setVisibility(View.GONE);
            AnimationUtil.startCommonSettingAnimation(instance, folderBtn, R.anim.share_iv_down);
        } else {
            AnimationUtil.startCommonSettingAnimation(instance, folderBtn, R.anim.share_iv_up);

            // These early returns skip flipping folderShowing, so the overlay stays closed and the
            // next tap tries again. The arrow animation has already run by then.
            if (adapter == null) {
                return;
            }
            if (bucketID == -1 && adapter.getCount() <= 0) {
                return;
            }
            MediaInfo mediaInfo = adapter.getItem(0);
            // Built only once, from the grid's first item and the count at that moment; for
            // example, 120 items loaded in the "all" view give a count of 120.
            if (summaryInfo == null && mediaInfo != null) {
                summaryInfo = new AlbumsMediaInfo();
                summaryInfo.albumsName = instance.getString(R.string.chat_all_photo_title);
                summaryInfo.albumsId = -1;
                summaryInfo.count = adapter.getCount();
                summaryInfo.albumsType = mediaInfo.mediaType;
                summaryInfo.id = mediaInfo.id;
                summaryInfo.data = mediaInfo.data;
            }
            if (albumAdapter != null) {
                // Placed as the first row every time the overlay opens.
                albumAdapter.setFirstItem(summaryInfo);
            }
            folderView.setVisibility(View.VISIBLE);
        }
        folderShowing = !folderShowing;

    }

    private void setAlbumData(List<AlbumsMediaInfo> albumsSet) {
        // Kept in the field and pushed to the overlay adapter if it still exists.
        this.albumsSet = albumsSet;
        if (albumAdapter != null) {
            albumAdapter.setData(albumsSet);
        }
    }

    /**
     * Integer codes that travel through intents. getValue and buildAction map between codes and
     * constants.
     */
    public enum PicturePickenAction {
        CHOOSE_IMG(0),
        TAKE_IMG(1),
        CHOOSE_IMG_AND_SEND(2),
        TAKE_IMG_AND_SEND(3),
        TAKE_VIDEO(4),
        DEFAULT(100);


        private final int intVal;

        PicturePickenAction(int val) {
            this.intVal = val;
        }

        /**
         * @return the intValue
         */
        public int getValue() {
            return intVal;
        }

        /**
         * An unknown code yields null rather than DEFAULT.
         */
        public static PicturePickenAction buildAction(int value) {
            switch (value) {
                case 0:
                    return CHOOSE_IMG;
                case 1:
                    return TAKE_IMG;
                case 2:
                    return CHOOSE_IMG_AND_SEND;
                case 3:
                    return TAKE_IMG_AND_SEND;
                case 4:
                    return TAKE_VIDEO;
                case 100:
                    return DEFAULT;
                default:
                    return null;
            }
        }
    }


    /**
     * A raw AsyncTask. Every call site in this class passes an Integer array, which doInBackground
     * casts back.
     */
    class DataLoadTask extends AsyncTask {
        private Dialog dialog;
        /**
         * Column positions 0 to 5 are read by index in queryMedia, so the order here must match.
         */
        private final String[] queryColumns = {
                "_id", "media_type", "_size",
                "_display_name", "duration",
                "_data"};
        /**
         * The default filter selects one media type within one bucket.
         */
        private String selection = String
                .format("%s = ? and %s = ?", "media_type",
                        "bucket_id");
        /**
         * Captured when the task is constructed, using mediaType and bucketID as they are at that
         * moment.
         */
        private String[] seletionArg = {String.valueOf(mediaType),
                String.valueOf(bucketID)};
        /**
         * Newest first, capped at 1000 rows through the sort-order string.
         */
        private String orderby = "datetaken" + " DESC limit 1000";
        private int fileType = 1;
        private boolean isLoadVideo;

        public DataLoadTask(boolean isLoadVideo) {
            this.isLoadVideo = isLoadVideo;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is dismissed in onMediaLoaded or in handleCancelled.
            dialog = PromptUtil
                    .showProgressMessage(
                            instance.getString(R.string.common_waiting_msg),
                            instance, null);
        }

        @Override
        protected Object doInBackground(Object... params) {
            return queryMedia((Integer[]) params);
        }

        @Override
        protected void onCancelled(Object result) {
            handleCancelled((ReturnMessage) result);
        }

        @Override
        protected void onPostExecute(Object result) {
            onMediaLoaded((ReturnMessage) result);

        }

        //查询媒体
        protected ReturnMessage queryMedia(Integer... params) {
            LogUtil.i(TAG, "dataLoadTask->background");
            // The first parameter, when given, overrides the default type.
            if (params != null && params.length != 0) {
                fileType = params[0];
            }
            // Video-only mode always queries videos, whatever was passed.
            if (isOnlyVideo) {
                fileType = 3;
            }
            ReturnMessage returnMessage = new ReturnMessage();
            // Returns error code -1 without querying when there is no context.
            if (instance == null) {
                returnMessage.errorCode = -1;
                return returnMessage;
            }
            // The video filter drops the bucket condition, so every MP4 video on the device is
            // listed whichever folder was picked.
            if (fileType == 3) {
                selection = String.format("%s = ? and %s = ?", "media_type", "mime_type");
                seletionArg = new String[]{String.valueOf(3), SUPPORT_VIDEO_FORMAT_MP4};
            }
            // In the "all" view, SQL binds AND before OR, so the filter reads as MP4 videos or any
            // image. Without video, it is images only. This replaces any filter chosen above.
            if (bucketID == -1 && !isOnlyVideo) {
                if (isLoadVideo) {
                    selection = String.format("%s = ? and %s = ? or %s = ?", "media_type", "mime_type", "media_type");
                    seletionArg = new String[]{String.valueOf(3), SUPPORT_VIDEO_FORMAT_MP4, String.valueOf(1)};
                } else {
                    selection = String.format("%s = ?", "media_type");
                    seletionArg = new String[]{String.valueOf(1)};
                }
            }
            Cursor cursor = null;
            try {
                cursor = instance.getContentResolver().query(
                        mBaseUri, queryColumns, selection, seletionArg,
                        orderby);
                if (cursor != null && cursor.moveToFirst()) {
                    List<MediaInfo> mediaList = new ArrayList<MediaInfo>();
                    do {
                        MediaInfo item = new MediaInfo();
                        // Indices follow queryColumns.
                        item.id = cursor.getInt(0);
                        item.mediaType = cursor.getInt(1);
                        item.size = (int) cursor.getLong(2);
                        item.fileName = cursor.getString(3);
                        // The provider gives milliseconds; for example 95,400 becomes 95 seconds.
                        item.duration = cursor.getInt(4) / 1000;
                        item.data = cursor.getString(5);

                        // Videos with zero size or duration are skipped, as are images whose file
                        // no longer exists. continue in a do-while jumps to the loop condition, so
                        // the cursor still advances.
                        if (item.mediaType == 3) {
                            if (item.size <= 0 || item.duration <= 0) {
                                continue;
                            }
                        } else {
                            File imageFile = new File(item.data);
                            if (!imageFile.exists()) {
                                LogUtil.i(TAG, "media not exist: " + item.data);
                                continue;
                            }
                        }
                        mediaList.add(item);
                    } while (cursor.moveToNext());

                    // Closed here on success; the finally block only closes a cursor that is still
                    // open.
                    cursor.close();

                    // Code 0 is set even when every row was filtered out, leaving an empty list.
                    returnMessage.errorCode = 0;
                    returnMessage.body = mediaList;
                    LogUtil.i(TAG, "query media count: " + mediaList.size());
                } else {
                    // 158 marks a null or empty cursor; 159 below marks an exception from the
                    // provider.
                    returnMessage.errorCode = 158;
                    LogUtil.w(TAG, "cursor is null or move to first fail, cursor = %s", cursor);
                }
            } catch (Exception ex) {
                returnMessage.errorCode = 159;
                LogUtil.e(TAG, "contentResolver exception: " + ex);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return returnMessage;
        }


        /*
         * 完成媒介加载(未取缩略图)
         */
        protected void onMediaLoaded(ReturnMessage returnMessage) {
            LogUtil.i(TAG, "dataloadTask->onPostExecute");
            // The dialog is dismissed before the result is handled, whether it succeeded or not.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            if (returnMessage.isSuccessFul()) {
                List<MediaInfo> mediaList = (List<MediaInfo>) returnMessage.body;
                // An empty list still gets a toast and is passed on, so the grid clears the
                // previous folder's items.
                if (mediaList.size() == 0) {
                    PromptUtil.showToastMessage(getString(R.string.chat_albums_invalid_picture), instance, true);
                }
                showDataSet(mediaList);
            } else {
                LogUtil.e(TAG,
                        "dataloadTask->onPostExecute->error resultCode = %d",
                        returnMessage.errorCode);
                // On failure the grid keeps whatever it showed before.
                PromptUtil.showToastMessage(getString(R.string.chat_albums_empty_msg), instance, true);
            }
            super.onPostExecute(returnMessage);

        }

        protected void handleCancelled(ReturnMessage returnMessage) {
            // Dismisses the dialog so a cancelled load does not leave it on screen.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            super.onCancelled();
        }

    }

    /**
     * Builds the folder list with one grouped query for the current media type, plus an optional
     * single entry for all MP4 videos.
     */
    class LoadAlbumTask extends AsyncTask<Void, Integer, ReturnMessage> {
        private final Uri mBaseUri = MediaStore.Files.getContentUri("external");
        /**
         * count(_id) is an aggregate, so each returned row carries the number of items in its
         * bucket.
         */
        private final String[] PROJECTION_BUCKET = {
                "bucket_id",
                "media_type",
                "bucket_display_name", "_data",
                "_id",
                "count(_id)"};
        /**
         * Produces "media_type = ?) GROUP BY (1": it relies on the provider wrapping the selection
         * in parentheses, closes that parenthesis, and groups by the first column, bucket_id,
         * giving one row per folder. The extra format argument is ignored.
         */
        private String BUCKET_GROUP_BY = String.format("%s = ?", "media_type", 1) + ")"
                + " GROUP BY (" + "1";
        /**
         * Folders with the most recently taken item come first.
         */
        private final String BUCKET_ORDER_BY = "MAX(datetaken) DESC";

        @Override
        protected ReturnMessage doInBackground(Void... voids) {
            return queryAlbums(voids);
        }

        @Override
        protected void onPostExecute(ReturnMessage returnMessage) {
            onAlbumsLoaded(returnMessage);
        }

        //按文件夹进行查询,同时提取出每个文件夹的第一张图片为封面
        protected ReturnMessage queryAlbums(Void... params) {
            ReturnMessage returnMessage = new ReturnMessage();
            if (instance == null) {
                returnMessage.errorCode = -1;
                return returnMessage;
            }
            List<AlbumsMediaInfo> albumList = new ArrayList<AlbumsMediaInfo>();

            // Passing mediaType as the argument means folders are counted by that type only.
            Cursor cursor = instance.getContentResolver().query(mBaseUri, PROJECTION_BUCKET, BUCKET_GROUP_BY,
                    new String[]{String.valueOf(mediaType)}, BUCKET_ORDER_BY);
            if (cursor != null && cursor.moveToFirst()) {
                do {

                    AlbumsMediaInfo albumInfo = new AlbumsMediaInfo();
                    albumInfo.albumsId = cursor.getInt(0);
                    albumInfo.albumsType = cursor.getInt(1);
                    albumInfo.albumsName = cursor.getString(2);
                    albumInfo.data = cursor.getString(3);
                    albumInfo.id = cursor.getInt(4);
                    albumInfo.count = cursor.getInt(5);
                    // Folders with a count of zero are left out.
                    if (albumInfo.count > 0) {
                        albumList.add(albumInfo);
                    }
                } while (cursor.moveToNext());
                // The error code is set from the folder query. If that query returns no rows,
                // the code stays 158 unless a video entry is appended below.
                returnMessage.errorCode = 0;


            } else {
                returnMessage.errorCode = 158;
                LogUtil.e(TAG, "cursor is null or move to first fail, cursor = %s", cursor);
            }

            if (cursor != null) {
                cursor.close();
            }

            // The video entry is appended after the folder rows. A non-empty video list counts as
            // success even when the folder query found nothing.
            if (isLoadVideo) {
                List<AlbumsMediaInfo> videoAlbums = traverseVideoFolder();
                albumList.addAll(videoAlbums);
                if (!videoAlbums.isEmpty()) {
                    returnMessage.errorCode = 0;
                }
            }

            // 排序，优先级： 相机 > MEDIA100 > 下载 > 视频 > 其他
            Collections.sort(albumList, new Comparator<AlbumsMediaInfo>() {
                @Override
                public int compare(AlbumsMediaInfo o1, AlbumsMediaInfo o2) {
                    if (o1.albumsId == Constants.CAMERA_BUCKET_ID) {
                        return -1;
                    } else if (o2.albumsId == Constants.CAMERA_BUCKET_ID) {
                        return 1;
                    } else if (o1.albumsId == Constants.MEDIA100_BUCKET_ID) {
                        return -1;
                    } else if (o2.albumsId == Constants.MEDIA100_BUCKET_ID) {
                        return 1;
                    } else if (o1.albumsId == Constants.DOWNLOAD_BUCKET_ID) {
                        return -1;
                    } else if (o2.albumsId == Constants.DOWNLOAD_BUCKET_ID) {
                        return 1;
                    } else if (o1.albumsType == 3) {
                        return -1;
                    } else if (o2.albumsType == 3) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            returnMessage.body = albumList;
            return returnMessage;
        }

        private List<AlbumsMediaInfo> traverseVideoFolder() {
            // count(_id) without GROUP BY yields a single row covering every MP4 video. The other
            // columns come from one of the matching rows.
            final String[] COLUMNS = {"bucket_id", "_data", "_id", "count(_id)"};
            Cursor cursor = null;
            cursor = instance
                    .getContentResolver()
                    .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, COLUMNS,
                            String.format("%s = ?", "mime_type"),
                            new String[]{SUPPORT_VIDEO_FORMAT_MP4}, null);
            List<AlbumsMediaInfo> albumList = new ArrayList<AlbumsMediaInfo>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AlbumsMediaInfo albumInfo = new AlbumsMediaInfo();
                    // The stored id is that row's bucket id plus one.
                    albumInfo.albumsId = cursor.getInt(0) + 1;
                    albumInfo.data = cursor.getString(1);
                    albumInfo.id = cursor.getInt(2);
                    albumInfo.count = cursor.getInt(3);
                    // Named as the video entry with type 3, so picking it makes DataLoadTask query
                    // videos.
                    albumInfo.albumsName = getString(R.string.chat_mediaview_video_title);
                    albumInfo.albumsType = 3;
                    // With no MP4 videos the count is zero and no entry is added, so the list
                    // comes back empty.
                    if (albumInfo.count > 0) {
                        albumList.add(albumInfo);
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            return albumList;
        }

        protected void onAlbumsLoaded(ReturnMessage returnMessage) {

            // On failure only a log line is written, and the overlay keeps its earlier data.
            if (returnMessage.isSuccessFul()) {
                List<AlbumsMediaInfo> albumsSet = (List<AlbumsMediaInfo>) returnMessage.body;
                setAlbumData(albumsSet);
            } else {
                LogUtil.e(TAG,
                        "dataloadTask->onPostExecute->error resultCode = %d",
                        returnMessage.errorCode);

            }
        }
    }

    /**
     * Chooses whether picked files are returned as they are or compressed first.
     */
    public static enum MediaSizeType {
        ORIGINAL(0), COMPRESSED(1);

        private final int intVal;

        MediaSizeType(int i) {
            intVal = i;
        }

        public int getValue() {
            return intVal;
        }

        /**
         * Any code other than 0 or 1 yields null.
         */
        public static MediaSizeType buildType(int value) {
            switch (value) {
                case 0:
                    return ORIGINAL;
                case 1:
                    return COMPRESSED;
            }

            return null;
        }
    }

    @Override
    protected void onActivityPostCreate(Activity activity) {
    }

    /**
     * 提供拍照和选择照片处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_PHOTO_PREVIEW_CODE:
                // When the group-send preview answers 111, the media are sent at once.
                if (resultCode == 111 && imageForWhat instanceof ImageForGroupSend) {
                    doNexStep();
                    break;
                }
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // An echoed DEFAULT action means the preview only edited the selection, so it
                    // is replaced from the application cache and the screen stays open.
                    if (data.getIntExtra(PicturePickenActionName, -1) == PicturePickenAction.DEFAULT.intVal) {
                        List<MediaInfo> allList = (List) MyApplication.getInstance().pullFromCache("extra_preview_selected_medialist");
                        selectedAdapter.setData(allList);
                    } else if (mediaSizeType != null && mediaSizeType.equals(MediaSizeType.COMPRESSED)) {
                        ArrayList<Object> all = (ArrayList<Object>) data.getSerializableExtra("extra_preview_all_medialist");
                        if (all == null) return;
                        CopyOnWriteArrayList<Object> allMedia = new CopyOnWriteArrayList<>(all);

                        new MediaCompressTask(instance, 1, new OnTaskFinishListener<ReturnMessage>() {
                            @Override
                            public void onFinish(ReturnMessage returnMessage) {
                                if (returnMessage.isSuccessFul()) {
                                    Intent intent = new Intent();
                                    ArrayList<MediaContent> mediaContentList = (ArrayList<MediaContent>) returnMessage.body;
                                    if (mediaContentList != null && mediaContentList.size() > 0) {
                                        int index = 0;
                                        String[] mediaPath = new String[mediaContentList.size()];
                                        for (MediaContent content : mediaContentList) {
                                            mediaPath[index++] = content.media_down_url;
                                        }
                                        intent.putExtra(PicturePickenData, mediaPath);
                                        intent.putExtra(PicturePickenMediaContent, mediaContentList);
                                    }
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }
                        }, true).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, allMedia);
                    } else {
                        // Otherwise the preview's own path array is returned unchanged.
                        setAndFinish(data.getStringArrayExtra(PicturePickenData));
                    }
                }
                break;
            case REQUESTCODE_IMAGE_FROM_CAMERA:
                // The camera succeeded only if the temporary file exists. Avatars get its path
                // back under extra_file_name; other uses go on to the photo preview.
                if (resultCode == Activity.RESULT_OK) {
                    // 转向显示拍摄的照片界面
                    if (!TextUtils.isEmpty(curShootFileName) && FileUtil.fileExists(curShootFileName)) {
                        if (imageForWhat instanceof ImageForAvatar) {
                            Intent intent = new Intent();
                            intent.putExtra("extra_file_name", curShootFileName);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            previewTakenPhoto();
                        }
                    }

                } else {
                    // In TAKE_IMG mode no media was ever loaded, so a cancelled camera finishes
                    // with a cancellation.
                    if (requestAction.equals(PicturePickenAction.TAKE_IMG)) {
                        cancelAndFinish();
                    }
                }

                break;

            case 5:
                if (resultCode == Activity.RESULT_OK) {
                    // Result of the photo preview, carrying the prepared MediaContent.
                    final MediaContent mc = (MediaContent) data.getSerializableExtra("extra_media_content");
                    if (mc != null) {
                        // Pick modes return that item's download URL. Other modes send it into the
                        // chat after a 300 ms delay through TimerUtil.
                        if (requestAction.equals(PicturePickenAction.TAKE_IMG) || requestAction.equals(PicturePickenAction.CHOOSE_IMG)) {
                            setAndFinish(new String[]{mc.getMedia_down_url()});
                        } else {
                            TimerUtil.execute(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      sendMediaMsg(mc);
                                                  }
                                              }
                                    , 300);
                        }
                    } else {
                        // A missing result in pick mode cancels; in other modes it is only logged.
                        if (requestAction.equals(PicturePickenAction.TAKE_IMG) || requestAction.equals(PicturePickenAction.CHOOSE_IMG)) {
                            cancelAndFinish();
                        }
                        LogUtil.e(TAG, "onActivityResult->preview image: content is null");
                    }
                } else if (resultCode == 1) {
                    // A result code of 1 asks to retake, which generates a new path and opens the
                    // camera again.
                    LogUtil.i(TAG, "onActviityResult->preview image: retake");
                    shootImage();

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    LogUtil.i(TAG, "onActviityResult->preview image: canceled");
                }
                break;

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    private void previewTakenPhoto() {
        // Avatars go to cropping; everything else goes to the photo preview.
        if (imageForWhat instanceof ImageForAvatar) {
            ImageUtil.doCropPhoto(this, curShootFileName);
        } else {
            ImageUtil.doPreviewPhone(this, curShootFileName);
        }
    }

    /**
     * 跳转到聊天界面发送单个媒体内容
     *
     * @param mc
     */

    public void sendMediaMsg(MediaContent mc) {

        // Wraps the single item in a list, the form ChatRoomActivity reads from
        // extra_media_content_list.
        List<MediaContent> mediaContentList = new ArrayList<MediaContent>();
        mediaContentList.add(mc);

        final Intent intent = new Intent(this, ChatRoomActivity.class);
        intent.putExtra("extra_media_content_list", (ArrayList<MediaContent>) mediaContentList);
        // CLEAR_TOP removes activities above an existing ChatRoomActivity in the task instead of
        // stacking a new copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        IntentUtil.setIntentSession(intent, chatSession, 1);
        startActivity(intent);
        finish();
    }


    private boolean initAction(Intent intent) {
        int actionValue = intent.getIntExtra(PicturePickenActionName, -1);
        // Overwrites the selection limit before any item can be chosen; 9 when the extra is
        // missing.
        MAX_SELECTED_COUNT = intent.getIntExtra("extra_media_count", 9);
        mediaSizeType = MediaSizeType.buildType(intent.getIntExtra("extra_media_size_type", 0));
        // A missing action (-1) keeps DEFAULT.
        if (actionValue != -1) {
            requestAction = PicturePickenAction.buildAction(actionValue);
        }
        // TAKE_IMG opens the camera and returns true, which makes onCreate skip initData.
        if (requestAction != null && requestAction.equals(PicturePickenAction.TAKE_IMG)) {
            shootImage();
            return true;
        }
        return false;
    }


    private void cancelAndFinish() {
        // Ends with RESULT_CANCELED and no data.
        setResult(RESULT_CANCELED);
        finish();
    }

    private void setAndFinish() {
        // Compressed mode returns both the URL array and the MediaContent list. A failed
        // compression leaves the screen open.
        if (mediaSizeType != null && mediaSizeType.equals(MediaSizeType.COMPRESSED)) {
            CopyOnWriteArrayList<Object> allMedia = new CopyOnWriteArrayList<>(selectedAdapter.getDataSet().toArray());

            new MediaCompressTask(instance, 1, new OnTaskFinishListener<ReturnMessage>() {
                @Override
                public void onFinish(ReturnMessage returnMessage) {
                    if (returnMessage.isSuccessFul()) {
                        Intent intent = new Intent();
                        ArrayList<MediaContent> mediaContentList = (ArrayList<MediaContent>) returnMessage.body;
                        if (mediaContentList != null && mediaContentList.size() > 0) {
                            int index = 0;
                            String[] mediaPath = new String[mediaContentList.size()];
                            for (MediaContent content : mediaContentList) {
                                mediaPath[index++] = content.media_down_url;
                            }
                            intent.putExtra(PicturePickenData, mediaPath);
                            intent.putExtra(PicturePickenMediaContent, mediaContentList);
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }, true).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, allMedia);
        } else {
            // Original mode returns the local file paths in selection order. An empty selection
            // leaves the extra out.
            Intent intent = new Intent();
            List<MediaInfo> selectList = selectedAdapter.getDataSet();
            if (selectList != null && selectList.size() > 0) {
                String[] mediaPath = new String[selectList.size()];
                int index = 0;
                for (MediaInfo info : selectList) {
                    mediaPath[index++] = info.data;
                }
                intent.putExtra(PicturePickenData, mediaPath);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void setAndFinish(String[] mediaPath) {
        // Returns the given array as is, even null.
        Intent intent = new Intent();
        intent.putExtra(PicturePickenData, mediaPath);
        setResult(RESULT_OK, intent);
        finish();
    }
}
