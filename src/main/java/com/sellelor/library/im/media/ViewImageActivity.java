/*
 * Shows a full-screen swipeable gallery of images, opening on the item the user tapped. The media
 * list arrives through MemoryCache under "extra_media_data_list", and onCreate reads the tapped
 * item, a child index and an auto-copy flag from the intent. A background task runs initData,
 * which flattens image messages, image-type files and the image parts of hybrid text messages into
 * imgList. Back on the main thread, the task either shows an error dialog that finishes the
 * activity or calls showMedia. showMedia builds the pager adapter and wires the tap-to-close,
 * long-press save, download-complete and local-path callbacks. onDestroy nulls context, and the
 * late callbacks check that field before touching the UI.
 */
package com.sellelor.library.im.media;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;

import com.sellelor.base.data.UrlPathHelper;
import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.local.FileUtil;
import com.sellelor.base.local.MediaType;
import com.sellelor.base.local.MemoryCache;
import com.sellelor.base.local.CommonErrCode;
import com.sellelor.base.local.ReturnData;
import com.sellelor.base.local.ThreadUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.touchgallery.GalleryWidget.BasePagerAdapter;
import com.sellelor.base.touchgallery.GalleryWidget.GalleryViewPager;
import com.sellelor.base.touchgallery.GalleryWidget.UrlPagerAdapter;
import com.sellelor.base.touchgallery.TouchView.OnDownLoadOverListener;
import com.sellelor.base.util.DialogUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.base.util.ToastUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.base.widget.BottomMenu;
import com.sellelor.library.im.R;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.FileData;
import com.sellelor.library.im.data.HybirdTextData;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.library.im.util.ChatFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片预览<br/>
 * 该页面需要预览的数据通过{@link MemoryCache}来传递<br/>
 * key值为"extra_media_data_list"
 */
public class ViewImageActivity extends Activity {
    private static final String TAG = "ViewImageActivity";
    private GalleryViewPager viewPager;
    /** 当前显示图片的位置 */
    private int currentItem;
    /** 需要展示的图片数据信息，数据源 */
    private ArrayList<BaseData> imgList;
    /**
     * Rebuilt on every long press by showDialog.
     */
    private BottomMenu bottomMenu;
    private Context context;
    /**
     * Its current position, not currentItem, decides which image saveToDCIM saves.
     */
    private UrlPagerAdapter<BaseData> pagerAdapter;

    // 点击的媒体数据
    private BaseData clickedData;
    // 图文消息中子节点index
    private int curChildIndex;
    // 是否自动复制到剪贴板
    private boolean autoCopy;
    // 是否来自图文消息
    private boolean isFromHybirdMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat_image_view);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Kept in a field so onDestroy can clear it, marking the activity as gone for callbacks
        // that arrive later.
        context = this;

        // 获取点击的图片等媒体数据
        clickedData = (BaseData) getIntent().getParcelableExtra("extra_data_item");
        // The default of 0 selects the first image of a hybrid message.
        curChildIndex = getIntent().getIntExtra("extra_child_index", 0);
        autoCopy = getIntent().getBooleanExtra("extra_auto_copy", false);
        // False when no item was passed, because instanceof is false for null.
        isFromHybirdMsg = clickedData instanceof HybirdTextData;
        // Runs on the shared thread pool so that reading and parsing the list stays off the main
        // thread.
        new DataLoadTask().executeOnExecutor(ThreadUtil.COMMON_THREAD_POOL);
    }

    /**
     * 从预览到图片媒体数据列表中筛选出图片类型的数据列表
     */
    private void initData() {
        // If nothing was stored, or the list is empty, imgList stays empty and onPostExecute shows
        // the not-found dialog.
        List<BaseData> dataList = (List<BaseData>) MemoryCache.instance().pull("extra_media_data_list");
        // currentItem keeps its default of 0 when no entry matches clickedData.
        imgList = new ArrayList<>();

        if (TxtUtil.isEmpty(dataList)) {
            return;
        }

        // Keeps the order of the source list; entries of any other type are skipped and take no
        // gallery slot.
        for (BaseData data : dataList) {
            if (data instanceof ImageData) {
                // 记录当前点击图片的位置
                // 一定要先比较，只有相等才记录，否则imgList size会递增
                if (data.equals(clickedData)) {
                    // Example: if two image entries were added before the tapped one, its gallery
                    // index is 2.
                    currentItem = imgList.size();
                    LogUtil.i(TAG, "initData->currentItem = %d", currentItem);
                }
                imgList.add(data);
            } else if (data instanceof HybirdTextData) {
                parseHybridTextContent((HybirdTextData) data);
            } else if (data instanceof FileData) {
                FileData fileData = (FileData) data;
                // 只有图片类型的文件预览
                if (!MediaType.isImageFileType(fileData.fileName)) {
                    continue;
                }

                // 记录当前点击图片的位置
                // 一定要先比较，只有相等才记录，否则imgList size会递增
                if (fileData.equals(clickedData)) {
                    currentItem = imgList.size();
                    LogUtil.i(TAG, "initData->currentItem = %d", currentItem);
                }
                imgList.add(fileData);
            }
        }

        // Removed after the copy so the cache no longer holds the list.
        MemoryCache.instance().remove("extra_media_data_list");
    }

    /**
     * 解析图文消息中的图片
     * 
     * @param msg 图文消息
     */
    private void parseHybridTextContent(HybirdTextData msg) {
        try {
            // Each element is a part with an integer "type" and a "value" object.
            JSONArray msgs = msg.msgContent;
            if (msgs != null) {
                int imgIndex = 0;
                for (int i = 0; i < msgs.length(); i++) {
                    JSONObject object = msgs.getJSONObject(i);
                    // A missing "type" throws, which the outer catch turns into a log; parsing of
                    // this message stops, but images already added stay in imgList.
                    int type = object.getInt("type");
                    // 类型1为图片
                    if (type == 1) {
                        JSONObject value = object.getJSONObject("value");
                        String url = value.getString("url");
                        // A URL that is not link text is treated as Base64 and decoded. A decode
                        // failure here aborts the rest of this message, unlike a thumbnail
                        // failure.
                        if (!TxtUtil.isLinkText(url)) {
                            url = new String(Base64.decode(url, Base64.DEFAULT));
                        }
                        String thumbString = value.optString("thumbnail");
                        if (!TxtUtil.isEmpty(thumbString)) {
                            // If the thumbnail fails to decode, the raw string is kept as the
                            // thumbnail.
                            try {
                                thumbString = new String(Base64.decode(thumbString, Base64.DEFAULT));
                            } catch (Exception e) {
                                LogUtil.i(TAG, "decode thumbnail by base64 exception: %s, thumbnail: %s", e.getMessage(), thumbString);
                            }
                        }
                        String fileName = value.optString("file_name");
                        // File name fallback order: "file_name", then the name taken from
                        // "imagePath", then a timestamp with a .jpg suffix.
                        if (TxtUtil.isEmpty(fileName)) {
                            String imagePath = value.optString("imagePath");
                            if (!TxtUtil.isEmpty(imagePath)) {
                                fileName = FileUtil.getFullFileName(imagePath);
                            } else {
                                fileName = System.currentTimeMillis() + ".jpg";
                            }
                        }
                        ImageData tempData = new ImageData();
                        tempData.mediaFileName = fileName;
                        tempData.mediaDownUrl = url;
                        tempData.mediaThumb = thumbString;
                        tempData.mediaThumbType = 0;

                        // 记录当前点击图片的位置
                        // 一定要先比较，只有相等才记录，否则imgList size会递增
                        if (isFromHybirdMsg && imgIndex == curChildIndex && msg.equals(clickedData)) {
                            currentItem = imgList.size();
                            LogUtil.i(TAG, "initData->currentItem = %d", currentItem);
                        }
                        imgList.add(tempData);

                        imgIndex++;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "parse from hybird text failed: %s, msg:%s", e.getMessage(), msg);
        }
    }

    /**
     * 使用图片轮播显示媒体
     */
    private void showMedia() {
        viewPager = (GalleryViewPager) findViewById(R.id.albums_gallery_view);
        // Keeps three pages on each side of the visible one alive.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new UrlPagerAdapter<BaseData>(this, imgList) {

            @Override
            public String getMediaPathOrUrl(BaseData item) {
                LogUtil.d(TAG, "getMediaPathOrUrl");
                // A null URL becomes an empty string for the adapter.
                if (item.getDataContentUrl() != null) {
                    return item.getDataContentUrl();
                }
                return "";
            }

            @Override
            public int getMediaType(BaseData item) {
                LogUtil.d(TAG, "getMediaType");
                // Returns the same media type value for every item.
                return 1;
            }
        };

        // 当图片切换时
        pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {

            @Override
            public void onItemChange(int currentPosition) {
                // Only logs; page changes need no other handling here.
                LogUtil.d(TAG, "onItemChange->currentItem = %d", currentPosition);
            }
        });
        
        // 点击图片，关闭图片预览
        pagerAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through onBackPressed, which ends up in the overridden finish and its
                // slide-out animation.
                onBackPressed();
            }
        });

        // 当图片下载完成后的回调
        pagerAdapter.setDownLoadOverListener(new OnDownLoadOverListener() {
            @Override
            public void notifyDownLoadOver(String url, String localPath) {
                // context is null once onDestroy has run, so late downloads are ignored.
                if (context == null) {
                    LogUtil.i(TAG, "notifyDownloadOver->activity already finished, url = %s, localPath = %s", url, localPath);
                    return;
                }

                if (clickedData == null) {
                    return;
                }

                // Only a tapped ImageData can trigger auto-copy; tapped files and hybrid messages
                // never do.
                if (clickedData instanceof ImageData) {
                    ImageData imageData = (ImageData) clickedData;
                    if (StrUtil.isEmpty(imageData.mediaDownUrl)) {
                        return;
                    }
                    // 下载完成后，自动复制到剪贴板
                    if (autoCopy && imageData.mediaDownUrl.equals(url)) {
                        DeviceUtil.copyTextToClipboard(context, localPath);
                        String toastMsg = context.getString(R.string.chat_image_copy_to_clip__msg);
                        ToastUtil.showToast(context, toastMsg, false);
                    }
                }
            }
        });
        // 长按图片，弹出“保存到手机”对话框
        pagerAdapter.setOnItemLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showDialog();
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        // 获取图片的本地路径
        pagerAdapter.setLocalPathListener(new BasePagerAdapter.OnGetLocalPathListener<BaseData>() {
            @Override
            public String onGetLocalPath(BaseData t) {
                // A URL that is already a local path is used as is; otherwise UrlPathHelper
                // derives a path from the file name and the URL.
                String mediaDownUrl = t.getDataContentUrl();
                String fileName = ChatFileUtil.getChatFileName(t);
                if (FileUtil.isLocalPath(mediaDownUrl)) {
                    return mediaDownUrl;
                } else {
                    return UrlPathHelper.getUrlPath(TxtUtil.isEmpty(fileName) ? System.currentTimeMillis() + ".jpg" : fileName, mediaDownUrl);
                }
            }
        });
        viewPager.setAdapter(pagerAdapter);
        // Guards setCurrentItem against an out-of-range index; on failure the pager stays on its
        // first page.
        if (currentItem >= 0 && currentItem < imgList.size()) {
            viewPager.setCurrentItem(currentItem);
        } else {
            LogUtil.w(TAG, "showMedia->invalid currentItem: %d", currentItem);
        }
    }

    private void showDialog() {
        List<String> items = new ArrayList<String>();
        items.add(getString(R.string.chat_mediaview_menu_save_title));
        // The menu has a single save entry, so only index 0 does anything.
        bottomMenu = new BottomMenu(context, items, new BottomMenu.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(View v, int index, String title) {
                switch (index) {
                    case 0:
                        saveToDCIM();
                        break;
                    default:
                        break;
                }
            }
        });

        if (null != bottomMenu && bottomMenu.isShowing()) {
            bottomMenu.dismiss();
        }
        bottomMenu.show();
    }

    private void saveToDCIM() {
        // Saves the page now on screen, which may differ from the image first tapped.
        String filePath = ChatFileUtil.getFilePath(imgList.get(pagerAdapter.getCurrentPosition()));
        ReturnData returnData = ChatFileUtil.saveToDCIM(context, filePath);
        switch (returnData.getCode()) {
            case CommonErrCode.CODE_SUCCESS:
                String message = returnData.getMessage();
                // On success the message holds the saved file path, and the toast shows only its
                // folder. Example: "/sdcard/DCIM/Camera/a.jpg" gives "/sdcard/DCIM/Camera".
                String prompt = getString(R.string.chat_image_savetophone_msg, message.substring(0, message.lastIndexOf(File.separatorChar)));
                ToastUtil.showToast(context, prompt);
                break;
            case CommonErrCode.CODE_FAILURE:
                ToastUtil.showToast(context, getString(R.string.chat_media_save_failure_msg));
                break;
            case CommonErrCode.CODE_DISK_NO_SPACE_ERROR:
                ToastUtil.showToast(context, getString(R.string.common_sdcard_full_msg));
                break;
            case CommonErrCode.CODE_SDCARD_NOTFOUND_ERROR:
                ToastUtil.showToast(context, getString(R.string.common_sdcard_notfound_msg));
                break;
            case CommonErrCode.CODE_FILE_NOTFOUND_ERROR:
                ToastUtil.showToast(context, getString(R.string.chat_mediasave_notfound_msg));
                break;
            // Any other result code gives no feedback.
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // The transition override comes after super.finish so that it applies to this close; a
        // failure only logs.
        super.finish();
        try {
            overridePendingTransition(0, R.anim.base_slide_right_out);
        } catch (Exception e) {
            LogUtil.w(TAG, "overridePending finish exception: %s", e.getMessage());
        }
    }

    /**
     * 图片加载任务
     */
    class DataLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... vd) {
            // Runs on the pool thread and fills imgList before onPostExecute reads it on the main
            // thread.
            initData();
            return null;
        }

        @Override
        protected void onPostExecute(Void vd) {
            // An empty result means nothing was passed or nothing was an image.
            if (TxtUtil.isEmpty(imgList)) {
                showErrorMsg(getString(R.string.chat_mediaview_notfound_msg));
            } else {
                showMedia();
            }
        }
    }

    private void showErrorMsg(String errorMsg) {
        // Skips the dialog once the activity has been destroyed.
        if (context == null) {
            LogUtil.w(TAG, "showErrorMsg->activity has been destroyed");
            return;
        }
        LogUtil.i(TAG, "showErrorMsg->errorMsg: %s", errorMsg);
        DialogInterface.OnClickListener localOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                LogUtil.d(TAG, "showErrorMsg->dialog dismiss");
                // Dismissing the error dialog closes the activity, since there is nothing to show.
                finish();
            }
        };
        DialogUtil.showAlertMessage("", errorMsg, context, localOnClickListener, null, false);
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        viewPager = null;
        // Clearing context tells the download callback and showErrorMsg that the activity is gone.
        context = null;
        imgList = null;
        super.onDestroy();
    }
    
}
