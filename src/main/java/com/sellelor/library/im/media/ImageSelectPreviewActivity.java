/*
 * Shows a swipeable full-screen preview of media items with a checkbox that adds the current item
 * to a selection or removes it, capped by a maximum count and, for one media type, a maximum
 * duration. The item lists come from MemoryCache or, for a single file, from an intent path, and
 * are read in onCreate before the pager adapter is built over them. Paging updates the checkbox
 * and the title. Confirm either stores the selection back in MemoryCache and finishes with
 * RESULT_OK, or runs MediaConvertTask on a thread pool and hands its output to SelectForWhat.
 */
package com.sellelor.library.im.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.base.local.MemoryCache;
import com.sellelor.base.local.ReturnData;
import com.sellelor.base.local.ThreadUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.touchgallery.GalleryWidget.BasePagerAdapter;
import com.sellelor.base.touchgallery.GalleryWidget.FilePagerAdapter;
import com.sellelor.base.touchgallery.GalleryWidget.GalleryViewPager;
import com.sellelor.base.ui.BaseSlideActivity;
import com.sellelor.library.im.R;
import com.sellelor.library.im.listener.OnTaskFinishListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImageSelectPreviewActivity extends BaseSlideActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "ImageSelectPreviewActivity";

    Context context;

    /**
     * Tracks whether the top and bottom bars are visible; each tap on the page content flips it.
     */
    private boolean showControlBar = true;
    GalleryViewPager galleryViewPager;
    FilePagerAdapter<MediaInfo> pagerAdapter;
    View commonTopBar;
    TextView titleView;
    ImageView backButton;
    Button confirmButton;
    CheckBox selectBox;
    ImageView videoMask;

    /**
     * The items the pager pages through; positions reported by the adapter index into this list.
     */
    List<MediaInfo> allMediaList;
    /**
     * The checked subset, held as a CopyOnWriteArrayList so that iterating it, as the background
     * conversion does, sees a snapshot while the checkbox adds or removes items.
     */
    List<MediaInfo> selectedMediaList;

    int previewType;
    int clickedPosition;

    //request params
    private int maxSelectCount;
    private int maxDuration;
    private View bottomBar;
    private View topBar;
    private SelectForWhat selectForWhat;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.im_albums_media_preview);

        context = this;

        // Order matters: processExtra fills the lists that initListener builds the adapter on,
        // initView finds the views that initListener attaches to, and initData needs the adapter
        // that initListener creates.
        processExtra();

        initView();

        initListener();

        initData();
    }

    private void processExtra() {
        previewType = getIntent().getIntExtra(MediaConstants.EXTRA_IMAGE_PREVIEW_TYPE,
                MediaConstants.IMAGE_PREVIEW_TYPE_SELECTED);
        maxDuration = getIntent().getIntExtra(MediaConstants.EXTRA_MEDIA_MAX_DURATION, MediaConstants.MEDIA_SELECT_DEFAULT_MAX_DURATION);
        maxSelectCount = getIntent().getIntExtra(MediaConstants.EXTRA_MEDIA_SELECT_MAX_COUNT, MediaConstants.MEDIA_SELECT_DEFAULT_MAX_COUNT);
        clickedPosition = getIntent().getIntExtra(MediaConstants.EXTRA_PREVIEW_CLICKED_POSITION, 0);
        selectForWhat = (SelectForWhat) getIntent().getSerializableExtra(MediaConstants.EXTRA_SELECT_FOR_WHAT);

        // Three sources. A click preview reads all items and the current selection from
        // MemoryCache, copying the selection or starting empty if none is cached. A selected
        // preview without a file path pages through the cached selection itself. A selected
        // preview with a file path shows one item built from that path, already selected.
        if (previewType == MediaConstants.IMAGE_PREVIEW_TYPE_CLICK) {
            allMediaList = (List<MediaInfo>) MemoryCache.instance().pull(MediaConstants.EXTRA_PREVIEW_ALL_MEDIALIST);
            List<MediaInfo> selected = (List<MediaInfo>) MemoryCache.instance().pull(MediaConstants.EXTRA_PREVIEW_SELECTED_MEDIALIST);
            selectedMediaList = (selected != null) ? new CopyOnWriteArrayList<>(selected) : new CopyOnWriteArrayList<MediaInfo>();
        } else if (previewType == MediaConstants.IMAGE_PREVIEW_TYPE_SELECTED && !getIntent().hasExtra(MediaConstants.EXTRA_FILE_PATH)) {
            List<MediaInfo> list = (List<MediaInfo>) MemoryCache.instance().pull(MediaConstants.EXTRA_PREVIEW_SELECTED_MEDIALIST);
            selectedMediaList = new CopyOnWriteArrayList<>(list);
            // The all-list is a separate copy, so unchecking an item removes it from the selection
            // but keeps its page.
            allMediaList = new ArrayList<>(selectedMediaList);
        } else if (previewType == MediaConstants.IMAGE_PREVIEW_TYPE_SELECTED) {
            String filePth = getIntent().getStringExtra(MediaConstants.EXTRA_FILE_PATH);
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.data = filePth;

            selectedMediaList = new CopyOnWriteArrayList<>();
            selectedMediaList.add(mediaInfo);

            allMediaList = new ArrayList<>(selectedMediaList);

        }
    }

    private void initView() {
        galleryViewPager = (GalleryViewPager) findViewById(R.id.albums_gallery_view);
        commonTopBar = findViewById(R.id.common_top_bar);
        titleView = (TextView) findViewById(R.id.common_title_tv);

        backButton = (ImageView) findViewById(R.id.common_back_btn);
        selectBox = (CheckBox) findViewById(R.id.media_select_box);
        confirmButton = (Button) findViewById(R.id.common_select_confirm_btn);
        videoMask = (ImageView) findViewById(R.id.albums_video_mask);
        topBar = findViewById(R.id.common_action_bar);
        bottomBar = findViewById(R.id.common_bottom_bar);
    }

    private void initListener() {
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        selectBox.setOnCheckedChangeListener(this);

        pagerAdapter = new FilePagerAdapter<MediaInfo>(this, allMediaList) {

            @Override
            public String getMediaPathOrUrl(MediaInfo file) {
                return file.data;
            }

            @Override
            public int getMediaType(MediaInfo data) {
                return data.mediaType;
            }
        };

        pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
            @Override
            public void onItemChange(int currentPosition) {
                // The checkbox follows whether this page's item is in the selection. Setting it
                // fires onCheckedChanged only when the state actually changes, and there the add
                // or remove does nothing because membership already matches.
                if (currentPosition < allMediaList.size()) {
                    MediaInfo mediaInfo = allMediaList.get(currentPosition);
                    if (mediaInfo != null && selectedMediaList.indexOf(mediaInfo) >= 0) {
                        selectBox.setChecked(true);
                    } else {
                        selectBox.setChecked(false);
                    }

                    // One-based counter: position 2 of 10 items shows 3/10.
                    titleView.setText(String.format("%d/%d", currentPosition + 1, allMediaList.size()));
                }
            }
        });

        pagerAdapter.setOnPlayBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int curPosition = pagerAdapter.getCurrentPosition();
                if (curPosition >= 0 && curPosition < allMediaList.size()) {
                    MediaInfo mediaInfo = allMediaList.get(curPosition);
                    Intent intent = new Intent(context, VideoPreviewActivity.class);
                    // Forwards every extra this activity received, then sets the file path to the
                    // current item, replacing any path already among them.
                    Bundle bundle = getIntent().getExtras();
                    if (bundle != null) {
                        intent.putExtras(bundle);
                    }
                    intent.putExtra(MediaConstants.EXTRA_FILE_PATH, mediaInfo.data);
                    startActivity(intent);
                } else {
                    LogUtil.w(TAG, "onClick->clickVideoMask->error curposition = %d", curPosition);
                }
            }
        });

        pagerAdapter.setContentViewClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showControlBar();
            }
        });
    }

    private void initData() {
        galleryViewPager.setOffscreenPageLimit(3);
        galleryViewPager.setAdapter(pagerAdapter);
        // The pager starts on page 0, so only a later position needs setting.
        if (clickedPosition > 0) {
            galleryViewPager.setCurrentItem(clickedPosition);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_back_btn) {
            onBackPressed();
        } else if (id == R.id.common_select_confirm_btn) {
            // Confirm with nothing selected only shows a message, and the activity stays open.
            if (selectedMediaList.size() <= 0) {
                Toast.makeText(context, getString(R.string.chat_albums_selectedmedia_null_msg), Toast.LENGTH_LONG).show();
                return;
            }

            if (selectForWhat.isReturnForResult()) {
                setSelectedResult();
            } else {
                returnCallBack();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The selection is stored even on back, so the caller can read the edited selection
        // despite RESULT_CANCELED.
        MemoryCache.instance().push(MediaConstants.EXTRA_PREVIEW_SELECTED_MEDIALIST, selectedMediaList);
        setResult(Activity.RESULT_CANCELED, new Intent());
        super.onBackPressed();
    }

    private void returnCallBack() {
        new MediaConvertTask(context, 1, new OnTaskFinishListener<ReturnData>() {

            @Override
            public void onFinish(ReturnData data) {
                // On failure only the code is logged and the activity stays open.
                if (!data.isSuccess()) {
                    LogUtil.e(TAG, "returnCallBack->invalid compress result: %d", data.getCode());
                    return;
                }
                // Passes the converted list and this activity's original extras to SelectForWhat.
                selectForWhat.onFinish(context, getIntent().getExtras(), (List) data.getData());
            }
        }, selectForWhat.isAutoCompress()).executeOnExecutor(ThreadUtil.COMMON_THREAD_POOL, selectedMediaList);
    }

    @Override
    protected void onStart() {
        // Refreshes the button label on every start, for example after returning from
        // VideoPreviewActivity, and counts a null list as zero.
        int sendCount = (selectedMediaList != null) ? selectedMediaList.size() : 0;
        setSendBtnTitle(sendCount);

        super.onStart();
    }

    private void setSendBtnTitle(int selectCount) {
        if (selectCount > 0) {
            String prefix = getString(R.string.common_send_btn_title);
            // For example, 2 selected items give the send title followed by (2).
            confirmButton.setText(String.format("%s(%d)", prefix, selectCount));
        } else {
            confirmButton.setText(getString(R.string.common_send_btn_title));
        }
    }


    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        // Removes both entries, including the selection pushed on back or confirm.
        MemoryCache.instance().remove(MediaConstants.EXTRA_PREVIEW_ALL_MEDIALIST);
        MemoryCache.instance().remove(MediaConstants.EXTRA_PREVIEW_SELECTED_MEDIALIST);
        super.onDestroy();
    }

    private void showControlBar() {
        if (showControlBar) {
            // INVISIBLE keeps the bars' space, unlike GONE, so the pager layout does not shift.
            topBar.setVisibility(View.INVISIBLE);
            bottomBar.setVisibility(View.INVISIBLE);
        } else {
            topBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        }
        showControlBar = !showControlBar;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LogUtil.d(TAG, "onCheckedChanged->checked = %b", isChecked);

        int curPosition = pagerAdapter.getCurrentPosition();
        LogUtil.d(TAG, "onCheckedChanged->curPosition = %d", curPosition);
        if (curPosition >= 0 && curPosition < allMediaList.size()) {
            MediaInfo mediaInfo = allMediaList.get(curPosition);
            if (isChecked) {
                if (!selectedMediaList.contains(mediaInfo)) {
                    // A rejected check resets the checkbox. That calls back here with false, which
                    // removes nothing because the item was never added, and only refreshes the
                    // count. Example: with maxSelectCount 8 and 8 items selected, a ninth check is
                    // refused.
                    if (selectedMediaList.size() >= maxSelectCount) {
                        Toast.makeText(context, getString(R.string.chat_mediaselect_max_count_msg, maxSelectCount), Toast.LENGTH_LONG).show();
                        buttonView.setChecked(false);
                    } else if (mediaInfo.mediaType == 3 && mediaInfo.duration > maxDuration) {
                        Toast.makeText(context, getString(R.string.chat_mediaselect_max_duration_msg), Toast.LENGTH_LONG).show();
                        buttonView.setChecked(false);
                    } else {
                        selectedMediaList.add(mediaInfo);
                    }
                }
            } else {
                selectedMediaList.remove(mediaInfo);
            }

            // Runs after every change, including rejected ones, so the button label always matches
            // the list size.
            setSendBtnTitle(selectedMediaList.size());
        }
    }

    private void setSelectedResult() {
        // Stored under the same key the click and selected previews read from, so the caller finds
        // the final selection there.
        MemoryCache.instance().push(MediaConstants.EXTRA_PREVIEW_SELECTED_MEDIALIST, selectedMediaList);
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    public boolean isLeftOnlySlidingFinishLayout() {
        return true;
    }

}
