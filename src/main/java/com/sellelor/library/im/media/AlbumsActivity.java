/*
 * Lets the user pick photos and videos from the device's shared media store and hands the chosen
 * items back, either as the activity result or through the SelectForWhat callback. On creation it
 * reads its options from the launching intent, then starts two background tasks on the shared
 * thread pool: one fills the grid with the media of the current bucket and one fills the album
 * list. Taps on the grid add items to or remove them from selectedAdapter, which is the single
 * source of truth for the selection, capped at maxSelectCount. The preview screen and the result
 * path both read that selection. Confirming runs MediaConvertTask on the selection and returns its
 * converted list.
 */
package com.sellelor.library.im.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.local.LocalBitmapLoader;
import com.sellelor.base.local.MemoryCache;
import com.sellelor.base.local.CommonErrCode;
import com.sellelor.base.local.ReturnData;
import com.sellelor.base.local.ThreadUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.ui.BaseSlideActivity;
import com.sellelor.base.util.AnimationUtil;
import com.sellelor.base.util.DialogUtil;
import com.sellelor.base.util.ToastUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.base.widget.HorizontalListView;
import com.sellelor.library.im.R;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.listener.OnTaskFinishListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumsActivity extends BaseSlideActivity implements View.OnClickListener
    , AbsListView.OnScrollListener, AdapterView.OnItemClickListener, CheckedImgAdapter.OnItemShowListener<MediaInfo>, MediaListAdapter.IMediaSelectedListener {
    private static final String TAG = AlbumsActivity.class.getSimpleName();

    // 目标数据
    private static final Uri mBaseUri = MediaStore.Files.getContentUri("external");
    /**
     * Bundle key under which the grid's current media list is saved, so a recreated activity can
     * show it again without a new query.
     */
    private static final String EXTRA_DATASET = "media_dataset";

    private View blank;
    private Context instance;
    private View folderView;
    private GridView mediaGV;
    private TextView titleTV;
    private TextView selectTv;
    private HorizontalListView selectedBar;
    private ImageButton folderBtn;
    private Button selectConfirmBtn;
    private Button previewBtn;
    private View bottomBar;
    private ImageView backBtn;

    /**
     * Synthetic "all media" entry shown first in the album list; it is built lazily the first time
     * the panel opens.
     */
    private AlbumsMediaInfo albumsInfo;

    private MediaListAdapter adapter;
    private CheckedImgAdapter<MediaInfo> selectedAdapter;

    /**
     * Media type used by the first load and by the album query; defaults to 1 when the intent has
     * no extra_media_type.
     */
    private int mediaType;
    private SelectForWhat selectForWhat;
    private ListView albumsListView;

    private List<AlbumsMediaInfo> albumsSet;
    private PhotoAlbumAdapter albumAdapter;
    /**
     * Bucket whose media the grid shows; -1 means every bucket, and it also drives the title text
     * and the album-entry id.
     */
    private int bucketID;
    private boolean isLoadVideo = true;
    private int maxSelectCount;

    /**
     * Tracks whether the album panel is open; only updateFolderShowing flips it.
     */
    private boolean folderShowing = false;
    private ThumbnailHelper mThumbnailHelper;
    /**
     * Latest media-loading task, kept so onDestroy can cancel it and dismiss its progress popup.
     */
    private DataLoadTask dataLoadTask;
    /**
     * Pending action that shows the progress popup once the window gains focus; set by
     * DataLoadTask.onPreExecute when the window is not yet focused.
     */
    private Runnable uiTask;

    // 专辑索引
    private AdapterView.OnItemClickListener albumClickLister = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicking the album that is already shown only closes the panel. Picking another
            // bucket retitles the screen and reloads the grid, passing the album's own type as the
            // load parameter.
            AlbumsMediaInfo albumInfo = (AlbumsMediaInfo) albumAdapter.getItem(position);
            if (bucketID != albumInfo.albumsId) {
                bucketID = albumInfo.albumsId;
                titleTV.setText(albumInfo.albumsName);
                DataLoadTask loadTask = new DataLoadTask(isLoadVideo);
                dataLoadTask = loadTask;
                loadTask.executeOnExecutor(ThreadUtil.COMMON_THREAD_POOL, albumInfo.albumsType);
            }
            updateFolderShowing();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept as a Context field because the adapters, dialogs and anonymous listeners below all
        // take it.
        this.instance = this;
        setContentView(R.layout.im_albums_media_list);

        // The helper is shared by the media grid adapter and the album adapter created in
        // findView.
        mThumbnailHelper = new ThumbnailHelper(this);
        // findView must run before initData, because initData writes into titleTV, bottomBar,
        // selectConfirmBtn and adapter.
        findView();
        // 初始化数据
        initData(savedInstanceState);
    }

    private void findView() {
        this.bottomBar = this.findViewById(R.id.common_bottom_bar);
        this.mediaGV = (GridView) findViewById(R.id.albums_media_list);
        this.albumsListView = (ListView) findViewById(R.id.album_listView);
        this.folderView = findViewById(R.id.albums_folder_view);

        this.titleTV = (TextView) findViewById(R.id.common_title_tv);
        this.titleTV.setOnClickListener(this);
        this.selectTv = (TextView) findViewById(R.id.common_select_tv);
        this.backBtn = (ImageView) findViewById(R.id.common_back_btn);
        this.selectedBar = (HorizontalListView) findViewById(R.id.common_select_bar);
        this.selectConfirmBtn = (Button) findViewById(R.id.common_select_confirm_btn);
        this.previewBtn = (Button) findViewById(R.id.common_preview_btn);

        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        selectConfirmBtn.setOnClickListener(this);
        previewBtn.setOnClickListener(this);

        this.folderBtn = (ImageButton) findViewById(R.id.show_setting_btn);
        folderBtn.setOnClickListener(this);

        this.blank = findViewById(R.id.blank_listView);
        this.blank.setOnClickListener(this);

        // The grid adapter receives this activity as its selection listener, so each cell asks
        // isItemSelected to draw its checked state.
        this.adapter = new MediaListAdapter(instance, R.layout.im_albums_media_item, mThumbnailHelper, this);
        // 列表init
        this.selectedAdapter = new CheckedImgAdapter<MediaInfo>(instance, new ArrayList<MediaInfo>(), this);
        this.selectedBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a thumbnail in the selected bar removes it from the selection. The grid
                // is then redrawn so that item's checkbox clears, and the counter text is updated.
                MediaInfo deleteInfo = selectedAdapter.remove(position);
                if (deleteInfo != null) {
                    adapter.notifyDataSetChanged();
                    updateConfirmBtnText();
                }
            }
        });

        this.mediaGV.setAdapter(adapter);
        this.mediaGV.setOnItemClickListener(this);
        this.mediaGV.setOnScrollListener(this);

        // albumsSet is still null here; the list is filled later by setAlbumData when
        // LoadAlbumTask finishes.
        albumAdapter = new PhotoAlbumAdapter(instance, albumsSet, mThumbnailHelper);
        albumsListView.setAdapter(albumAdapter);
        albumsListView.setOnItemClickListener(albumClickLister);
        // The album list shares the grid's scroll listener, so scrolling either view toggles image
        // loading on both adapters.
        albumsListView.setOnScrollListener(this);
    }

    private void initData(Bundle savedInstanceState) {
        LogUtil.i(TAG, "initData");
        // 获取参数
        this.mediaType = getIntent().getIntExtra("extra_media_type", 1);
        this.bucketID = getIntent().getIntExtra("extra_albums_bucketid", -1);
        if (getIntent().hasExtra("extra_select_for_what")) {
            this.selectForWhat = (SelectForWhat) getIntent().getSerializableExtra("extra_select_for_what");
        } else {
            // 默认配置
            this.selectForWhat = new SelectForWhat();
        }

        // maxSelectCount and isLoadVideo are copied out of selectForWhat once here; later checks
        // read the copies.
        isLoadVideo = selectForWhat.isLoadVideo();
        maxSelectCount = selectForWhat.getMaxCount();
        // 处理底栏显示
        if (selectForWhat.isShowBottomBar()) {
            if (TxtUtil.isEmpty(selectForWhat.getConfirmSelectBtnText())) {
                this.selectConfirmBtn.setText(getString(R.string.common_send_btn_title));
            } else {
                this.selectConfirmBtn.setText(selectForWhat.getConfirmSelectBtnText());
            }
        } else {
            this.bottomBar.setVisibility(View.GONE);
        }

        setFolderName();
        // 处理列表状态
        this.adapter.setCheckBoxVisible(!selectForWhat.isSingleSelect());

        // 设置媒体列表集
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_DATASET)) {
            // A saved list skips the media query on recreation. The album list below is still
            // reloaded in both branches.
            showDataSet((List<MediaInfo>) savedInstanceState.get(EXTRA_DATASET));
        } else {
            // No parameter is passed, so loadMedia falls back to the mediaType read from the
            // intent.
            DataLoadTask loadTask = new DataLoadTask(selectForWhat.isLoadVideo());
            dataLoadTask = loadTask;
            loadTask.executeOnExecutor(ThreadUtil.COMMON_THREAD_POOL);
        }
        // 加载相册
        new LoadAlbumTask().executeOnExecutor(ThreadUtil.COMMON_THREAD_POOL);
    }

    @Override
    protected void onStart() {
        // Refreshes counters and both lists whenever the screen becomes visible again, for example
        // after the preview screen changed the selection.
        updateConfirmBtnText();
        adapter.notifyDataSetChanged();
        selectedAdapter.notifyDataSetChanged();
        super.onStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs the deferred progress-popup action at most once: it is cleared right after running,
        // and the task clears it when it ends.
        if (hasFocus && uiTask != null) {
            uiTask.run();
            uiTask = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 保存列表
        ArrayList<MediaInfo> list = (ArrayList<MediaInfo>) adapter.getDataSet();
        if (list != null) {
            outState.putSerializable(EXTRA_DATASET, list);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        // Clearing uiTask stops a late focus change from opening a popup on a dying activity.
        uiTask = null;
        if (dataLoadTask != null) {
            // cancel(true) keeps onPostExecute from running, so the load result never reaches the
            // adapters nulled below.
            dataLoadTask.cancel(true);
            if (dataLoadTask.dialog != null) {
                dataLoadTask.dialog.dismiss();
                dataLoadTask.dialog = null;
            }
            dataLoadTask = null;
        }
        // Adapters are nulled after clearing. LoadAlbumTask is never cancelled, so setAlbumData
        // checks albumAdapter for null when a late result arrives.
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

    /**
     * 选择照片项
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        View selectBtn = view.findViewById(R.id.albums_media_box);
        View selectView = view.findViewById(R.id.albums_selected_mask);
        // The clicked cell's checkbox is updated directly, and the grid is then refreshed inside
        // selectMediaItem.
        selectMediaItem((CheckBox) selectBtn, selectView, position);
        // In single-select mode the tap also confirms. Tapping the item that is already selected
        // deselects it, so returnResult finds an empty selection and shows the empty-selection
        // toast.
        if (selectForWhat.isSingleSelect()) {
            returnResult();
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Each branch returns early; title, blank area and folder button all fall through to the
        // last check and toggle the album panel.
        if (vId == R.id.common_back_btn) {
            // 返回
            onBackPressed();
            return;
        }
        if (vId == R.id.common_preview_btn) {
            // 预览
            previewItem();
            return;
        }
        if (vId == R.id.common_select_confirm_btn) {
            // 确定
            returnResult();
            return;
        }
        if (vId == R.id.common_title_tv || vId == R.id.blank_listView || vId == R.id.show_setting_btn) {
            // 相册
            updateFolderShowing();
        }
    }

    private void previewItem() {
        if (selectedAdapter.size() > 0) {
            // The selection is passed to the preview screen through MemoryCache rather than the
            // intent; onPreviewResult pulls the same key back when the preview returns.
            MemoryCache.instance().push("extra_preview_selected_medialist", selectedAdapter.getDataSet());

            Intent intent = new Intent(instance, ImageSelectPreviewActivity.class);
            // 这里是为了把原先传进来的参数也带过去，剔除掉原先的selectForWhat参数
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                intent.putExtras(extras);
            }
            // These two putExtra calls come after putExtras, so they overwrite any same-named keys
            // copied from the incoming extras.
            intent.putExtra("extra_image_preview_type", MediaConstants.IMAGE_PREVIEW_TYPE_SELECTED);
            intent.putExtra("extra_select_for_what", selectForWhat);
            startActivityForResult(intent, MediaConstants.REQUESTCODE_PREVIEW_SELECTED_ITEM);
        } else {
            Toast.makeText(instance, getString(R.string.chat_albums_preview_null_msg), Toast.LENGTH_LONG).show();
        }
    }

    private void returnResult() {
        // Nothing is converted or returned while the selection is empty; the user only sees a
        // toast.
        if (selectedAdapter.size() > 0) {
            // 确定所选项
            OnTaskFinishListener<ReturnData> callback = new OnTaskFinishListener<ReturnData>() {
                @Override
                public void onFinish(ReturnData result) {
                    // When conversion fails, the error is logged and the screen stays open with
                    // the selection intact.
                    if (!result.isSuccess()) {
                        LogUtil.e(TAG, "returnCallBack->invalid compress result: %d", result.getCode());
                        return;
                    }

                    List<BaseData> dataList = (List<BaseData>) result.getData();
                    // In return-for-result mode the converted list becomes this activity's result
                    // and the screen closes; otherwise SelectForWhat handles delivery with the
                    // original extras.
                    if (selectForWhat.isReturnForResult()) {
                        setSelectedResult(dataList);
                    } else {
                        selectForWhat.onFinish(instance, getIntent().getExtras(), dataList);
                    }
                }
            };

            // 压缩图片
            MediaConvertTask mediaTask = new MediaConvertTask(instance, 1, callback, selectForWhat.isAutoCompress());
            // The task receives the adapter's live selection list, not a copy made here.
            mediaTask.executeOnExecutor(ThreadUtil.COMMON_THREAD_POOL, selectedAdapter.getDataSet());

        } else {
            Toast.makeText(instance, getString(R.string.chat_albums_selectedmedia_null_msg), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 调整列表
        setMediaGVNumColumns(newConfig.orientation);
        mediaGV.invalidateViews();

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean isItemSelected(MediaInfo info) {
        // The grid adapter calls this for each cell, so the checked marks always follow
        // selectedAdapter's contents.
        return selectedAdapter.contains(info);
    }

    private void setMediaGVNumColumns(int screenOrientation) {
        switch (screenOrientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                mediaGV.setNumColumns(4);
                break;
            default:
                mediaGV.setNumColumns(2);
                break;
        }
    }

    private void setFolderName() {
        // -1 stands for the "all" view, which takes a fixed title instead of a database lookup.
        if (bucketID == -1) {
            titleTV.setText(getText(R.string.chat_all_photo_title));
        } else {
            // 获取相册名
            Cursor cursor = getContentResolver().query(mBaseUri, new String[]{"bucket_display_name"}, "bucket_id=" + bucketID
                    , null, "datetaken DESC limit 1");
            // The cursor is closed on both branches; an unknown bucket leaves the title empty.
            if (cursor != null && cursor.moveToFirst()) {
                String displayName = cursor.getString(0);
                titleTV.setText(displayName);
                cursor.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                titleTV.setText("");
            }
        }
    }

    /**
     * 预览视频专辑
     */
    private void previewVideoAlbum(int position) {
        MediaInfo vidInfo = adapter.getItem(position);
        Intent intent = new Intent(instance, VideoPreviewActivity.class);
        intent.putExtra("extra_video_preview_type", 1);
        intent.putExtra("extra_file_path", vidInfo.data);

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    /**
     * 异步任务数据读取
     */
    class DataLoadTask extends AsyncTask<Integer, Void, ReturnData<List<MediaInfo>>> {
        /**
         * Progress popup owned by this task; the task end and onDestroy both dismiss it and null
         * the field.
         */
        private PopupWindow dialog;
        /**
         * Per-task copy of the video flag, so a task keeps the value it started with.
         */
        private boolean isLoadVideo;

        public DataLoadTask(boolean isLoadvedio) {
            this.isLoadVideo = isLoadvedio;
        }

        /**
         * 显示媒体集
         */
        protected void showMediaResult(ReturnData<List<MediaInfo>> result) {
            LogUtil.i(TAG, "dataloadTask->onPostExecute");
            // The load has finished, so a popup still waiting for window focus must not appear.
            uiTask = null;
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            if (result.isSuccess()) {
                List<MediaInfo> list = result.getData();
                // An empty result still replaces the grid contents, after a toast tells the user
                // nothing was found.
                if (list.size() == 0) {
                    ToastUtil.showToast(instance, getString(R.string.chat_albums_invalid_picture), true);
                }
                showDataSet(list);
            } else {
                LogUtil.e(TAG, "dataloadTask->onPostExecute->error resultCode = %d", result.getCode());
                ToastUtil.showToast(instance, getString(R.string.chat_albums_empty_msg), true);
            }
            super.onPostExecute(result);
        }

        /**
         * 取消读取
         */
        protected void handleCancel(ReturnData<List<MediaInfo>> result) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            uiTask = null;
            super.onCancelled();
        }

        /**
         * 媒体集读取
         */
        protected ReturnData<List<MediaInfo>> loadMedia(Integer... params) {
            LogUtil.i(TAG, "dataLoadTask->background");
            // The first load passes no parameters, so the requested media type (extra_media_type,
            // 1 by default) is used there. An album switch passes the album's type instead.
            int mediaType = AlbumsActivity.this.mediaType;
            if (params != null && params.length != 0) {
                mediaType = params[0];
            }
            // Reads bucketID from the activity at run time, so an album click that changes it
            // before this runs affects the query.
            List<MediaInfo> list = AlbumsLoader.loadMediaList(getApplicationContext(), isLoadVideo, mediaType, bucketID);
            // The result is always marked successful, so the error branch in showMediaResult only
            // runs if ReturnData reports otherwise.
            return new ReturnData<>(CommonErrCode.CODE_SUCCESS, list);
        }

        @Override
        protected ReturnData<List<MediaInfo>> doInBackground(Integer... params) {
            return loadMedia(params);
        }

        @Override
        protected void onCancelled(ReturnData<List<MediaInfo>> result) {
            handleCancel(result);
        }

        @Override
        protected void onPostExecute(ReturnData<List<MediaInfo>> result) {
            showMediaResult(result);
        }

        @Override
        protected void onPreExecute() {
            // During onCreate the window usually has no focus yet, so the popup is deferred to
            // onWindowFocusChanged through uiTask.
            if (hasWindowFocus()) {
                dialog = DialogUtil.showProgressMsg((Activity) instance, instance.getString(R.string.common_waiting_msg));
            } else {
                uiTask = new Runnable() {
                    @Override
                    public void run() {
                        dialog = DialogUtil.showProgressMsg((Activity) instance, instance.getString(R.string.common_waiting_msg));
                    }
                };
            }
        }
    }

    class LoadAlbumTask extends AsyncTask<Void, Void, ReturnData<List<AlbumsMediaInfo>>> {

        @Override
        protected ReturnData<List<AlbumsMediaInfo>> doInBackground(Void... params) {
            return loadAlbums(params);
        }

        @Override
        protected void onPostExecute(ReturnData<List<AlbumsMediaInfo>> result) {
            showAlbums(result);
        }

        protected ReturnData<List<AlbumsMediaInfo>> loadAlbums(Void... params) {
            // The result is built with ReturnData's no-argument constructor, and showAlbums checks
            // its success flag before using the data.
            ReturnData<List<AlbumsMediaInfo>> result = new ReturnData<>();

            Context context = getApplicationContext();
            List<AlbumsMediaInfo> list = AlbumsLoader.loadAlbumsList(context, mediaType);
            // Video folders are appended to the regular album list, and Collections.sort orders
            // the combined list by AlbumsMediaInfo's natural ordering.
            if (isLoadVideo) {
                list.addAll(AlbumsLoader.traverseVideoFolder(context));
            }
            Collections.sort(list);
            return result.setData(list);
        }

        protected void showAlbums(ReturnData<List<AlbumsMediaInfo>> result) {
            if (result.isSuccess()) {
                List<AlbumsMediaInfo> list = result.getData();
                setAlbumData(list);
            } else {
                LogUtil.e(TAG, "dataloadTask->onPostExecute->error resultCode = %d", result.getCode());
            }
        }
    }

    /**
     * 设置媒体专辑
     */
    void showDataSet(List<MediaInfo> dataset) {
        if (adapter != null) {
            // The adapter receives bucketID along with the list.
            adapter.setDataSet(dataset, bucketID);
        } else {
            LogUtil.e(TAG, "showDataSet->adapter is null");
        }
    }

    /**
     * 获取SD卡是否存在
     */
    private boolean hasSdcard(Context context) {
        boolean hasSdcard = DeviceUtil.hasSDCard(context);
        if (!hasSdcard) {
            LogUtil.w(TAG, "hasSdcard->sdcard not found");
            DialogUtil.showAlertMessage(null, instance.getString(R.string.common_sdcard_notfound_msg), instance);
        }
        return hasSdcard;
    }

    private void setAlbumData(List<AlbumsMediaInfo> albumsSet) {
        // The list is stored even when albumAdapter is gone, so the field stays current after
        // onDestroy.
        this.albumsSet = albumsSet;
        if (albumAdapter != null) {
            albumAdapter.setData(this.albumsSet);
        }
    }

    private void selectMediaItem(CheckBox selectBtn, View selectView, int position) {
        MediaInfo selectInfo = adapter.getItem(position);
        // Adding is checked in this order: the count cap first, then the video size limit. For
        // example, with maxSelectCount 9 and nine items already chosen, a tenth tap shows the cap
        // toast, whatever the item's size.
        if (!isItemSelected(selectInfo)) {
            if (selectedAdapter.size() >= maxSelectCount) {
                ToastUtil.showToast(instance, getString(R.string.chat_mediaselect_max_count_msg, maxSelectCount), true);
            } else if (selectInfo.mediaType == 3 && selectInfo.size > 209715200L) {
                // 视频文件超过大小上限
                ToastUtil.showToast(instance, getString(R.string.chat_mediaselect_max_size_msg), true);
            } else {
                if (selectForWhat.isSingleSelect()) {
                    // Single-select mode clears any earlier pick first, so the selection never
                    // holds more than one item.
                    selectedAdapter.removeAll();
                }
                selectedAdapter.add(selectInfo);
                selectBtn.setChecked(true);
            }
        } else {
            selectedAdapter.remove(selectInfo);
            selectBtn.setChecked(false);
        }
        updateConfirmBtnText();
        // Both branches end here, so the counter and the grid's checked marks stay in step with
        // the selection.
        adapter.notifyDataSetChanged();
    }

    /**
     * 更新确认按钮文本
     */
    public void updateConfirmBtnText() {
        int count = selectedAdapter.size();
        // With items selected, the counter shows the formatted count, and the preview and confirm
        // buttons switch from grey to their active colors.
        if (count > 0) {
            String msg = getString(R.string.chat_photo_select_msg, count);
            selectTv.setText(msg);
            previewBtn.setTextColor(getResources().getColor(R.color.common_text_color));
            selectConfirmBtn.setTextColor(getResources().getColor(R.color.mg_text_yellow_color));
        } else {
            selectTv.setText("");
            previewBtn.setTextColor(getResources().getColor(R.color.mg_text_grey_color));
            selectConfirmBtn.setTextColor(getResources().getColor(R.color.mg_text_grey_color));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // 滚动结束后，通知图片加载
                if (!adapter.isCanShowImage()) {
                    adapter.setCanShowImage(true);
                    adapter.notifyDataSetChanged();
                }
                if (albumAdapter != null && !albumAdapter.isCanShowImage()) {
                    albumAdapter.setCanShowImage(true);
                    albumAdapter.notifyDataSetChanged();
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                // 滚动前，通知图片加载
                adapter.setCanShowImage(true);
                if (albumAdapter != null) {
                    albumAdapter.setCanShowImage(true);
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                // 滚动过程中，拒绝图片加载
                adapter.setCanShowImage(false);
                if (albumAdapter != null) {
                    albumAdapter.setCanShowImage(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onItemShow(View image, TextView videoSize, MediaInfo info) {
        ImageView imageView = (ImageView) image;
        videoSize.setVisibility(View.GONE);
        // 设置数值
        Bitmap iconBmp = null;
        // A cached thumbnail is used while its reference still holds a bitmap. Otherwise a micro
        // thumbnail is fetched from MediaStore by the item's id, using the video store for type 3
        // and the image store for everything else.
        if (info.thumbRef != null && info.thumbRef.get() != null) {
            iconBmp = info.thumbRef.get();
        } else if (info.mediaType == 3) {
            iconBmp = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), info.id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
        } else {
            iconBmp = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), info.id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
        }

        // When no bitmap is found, the view keeps whatever image it already shows.
        if (iconBmp != null) {
            imageView.setImageBitmap(iconBmp);
        }
    }

    /**
     * 更新文件目录显示
     */
    private void updateFolderShowing() {
        if (folderShowing) {
            // Closing hides the panel and rotates the folder button back down.
            folderView.setVisibility(View.GONE);
            AnimationUtil.startCommonSettingAnimation(instance, folderBtn, R.anim.share_iv_down);
        } else {
            AnimationUtil.startCommonSettingAnimation(instance, folderBtn, R.anim.share_iv_up);
            // 安全性检测
            if (adapter == null) {
                return;
            }
            // With the "all" view empty there is no first item to build the synthetic entry from,
            // so the panel is not shown and folderShowing stays as it was.
            if (bucketID == -1 && 0 >= adapter.getCount()) {
                return;
            }

            // 设置专辑首图
            MediaInfo firstInfo = adapter.getItem(0);
            // Built once and then reused. Its count is the grid size at first opening, and its
            // cover is the grid's first item.
            if (albumsInfo == null && firstInfo != null) {
                albumsInfo = new AlbumsMediaInfo();
                albumsInfo.albumsName = instance.getString(R.string.chat_all_photo_title);
                albumsInfo.albumsId = -1;
                albumsInfo.count = adapter.getCount();
                albumsInfo.albumsType = firstInfo.mediaType;
                albumsInfo.id = firstInfo.id;
                albumsInfo.data = firstInfo.data;
            }

            if (albumAdapter != null) {
                // The synthetic "all" entry is handed to the album adapter each time the panel
                // opens.
                albumAdapter.setFirstItem(albumsInfo);
            }
            folderView.setVisibility(View.VISIBLE);
        }
        folderShowing = !folderShowing;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MediaConstants.REQUESTCODE_PREVIEW_SELECTED_ITEM) {
            // Both results replace the selection with the list the preview screen left in
            // MemoryCache. Only RESULT_OK then goes on to convert and return it.
            if (resultCode == RESULT_OK) {
                onPreviewResult();

                // 确认返回结果
                returnResult();
            } else if (resultCode == RESULT_CANCELED) {
                LogUtil.i(TAG, "onActivityResult->user canceled preview selected item");
                // find out the deleted item, remove from selected datalist.
                onPreviewResult();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 处理预览图片列表数据
     */
    private void onPreviewResult() {
        List<MediaInfo> previewDataList = (List<MediaInfo>) MemoryCache.instance().pull("extra_preview_selected_medialist");
        // Whatever list the pull returns becomes the selection, including items the user removed
        // in the preview.
        selectedAdapter.setData(previewDataList);
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED and finishes without calling super.
        setResult(RESULT_CANCELED);
        finish();
    }

    private void setSelectedResult(List<BaseData> result) {
        Intent intent = new Intent();
        // The caller's original extras are echoed back, and the converted list is added under
        // extra_media_data_list.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        // The cast assumes MediaConvertTask delivers an ArrayList of Parcelable BaseData items.
        intent.putParcelableArrayListExtra("extra_media_data_list", (ArrayList<BaseData>) result);
        setResult(RESULT_OK, intent);
        finish();
    }
}
