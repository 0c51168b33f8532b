/*
 * Shows a full-screen image pager over a list of attachments passed in the launching intent,
 * opening at a given position. onCreate reads the list and start index from the extras, then
 * showMedia builds a pager adapter that supplies each attachment's download URL and local path. It
 * also wires a single tap to close the screen and a long press to a bottom menu. Choosing the
 * menu's save entry copies the image now on screen into the device photo folder through MediaUtil
 * and reports the result in a toast. Closing plays a slide-out animation, and onDestroy drops the
 * view, context and list references.
 */
package com.sellelor.tasksdk.ui.task;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.sellelor.base.data.UrlPathHelper;
import com.sellelor.base.local.FileUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.touchgallery.GalleryWidget.BasePagerAdapter;
import com.sellelor.base.touchgallery.GalleryWidget.GalleryViewPager;
import com.sellelor.base.touchgallery.GalleryWidget.UrlPagerAdapter;
import com.sellelor.base.util.ToastUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.base.widget.BottomMenu;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.entity.Attach;
import com.sellelor.tasksdk.util.MediaUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ViewImageActivity extends Activity
{
    private static final String TAG = ViewImageActivity.class.getSimpleName();

    private GalleryViewPager viewPager;
    private UrlPagerAdapter<Attach> pagerAdapter;
    private BottomMenu bottomMenu;
    private Context context;
    /**
     * The attachments read from the intent. The adapter pages over them, and saveToDCIM indexes
     * into them by the adapter's current position.
     */
    private ArrayList<Attach> imgList;
    /**
     * Start page taken from the intent; showMedia applies it only when it lies within imgList.
     */
    private int currentItem;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        LogUtil.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ts_view_img);

        // 隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        context = this;
        // Both extras are read without checks, so the launching intent must carry them; a missing
        // position key reads as 0.
        Bundle bundle = getIntent().getExtras();
        currentItem = bundle.getInt("extra_task_attach_position");
        imgList = bundle.getParcelableArrayList("extra_task_attach_list");

        showMedia();
    }

    private void showMedia()
    {
        viewPager = (GalleryViewPager)findViewById(R.id.albums_gallery_view);
        // Keeps up to three pages on each side of the current one alive, so nearby images are not
        // rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(3);

        pagerAdapter = new UrlPagerAdapter<Attach>(this, imgList)
        {
            @Override
            public String getMediaPathOrUrl(Attach attach)
            {
                LogUtil.d(TAG, "getMediaPathOrUrl");
                // Display uses the remote URL; the local path comes from the listener set further
                // down.
                return attach.getDownUrl();
            }

            @Override
            public int getMediaType(Attach attach)
            {
                LogUtil.d(TAG, "getMediaType");
                // 图片类型
                return 1;
            }
        };
        pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener()
        {
            @Override
            public void onItemChange(int currentPosition)
            {
                LogUtil.d(TAG, "onItemChange->currentItem = %d", currentPosition);
            }
        });

        pagerAdapter.setOnItemClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A single tap on the image closes the viewer the same way the back key does.
                ViewImageActivity.this.onBackPressed();
            }
        });

        pagerAdapter.setOnItemLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                showDialog();
                // Returning true consumes the long press, so it is not also delivered as a click,
                // which would close the viewer.
                return true;
            }
        });

        pagerAdapter.setLocalPathListener(new BasePagerAdapter.OnGetLocalPathListener<Attach>()
        {
            @Override
            public String onGetLocalPath(Attach attach)
            {
                // A fileUrl that already names a device path is used as is; otherwise the adapter
                // gets the path that UrlPathHelper derives from the file name and URL.
                if (FileUtil.isLocalPath(attach.fileUrl)) {
                    return attach.fileUrl;
                }
                else {
                    return UrlPathHelper.getUrlPath(attach.fileName, attach.fileUrl);
                }
            }
        });
        viewPager.setAdapter(pagerAdapter);
        // An out-of-range start index, including any index into an empty list, is only logged, and
        // the pager stays on its first page.
        if (currentItem >= 0 && currentItem < imgList.size()) {
            viewPager.setCurrentItem(currentItem);
        } else {
            LogUtil.w(TAG, "showMedia->invalid currentItem: %d", currentItem);
        }
    }

    private void showDialog()
    {
        List<String> itemList = new ArrayList<String>();
        itemList.add(getString(R.string.ts_common_save_img));

        // A new menu with a single entry is built on each long press, so position 0 is always the
        // save entry.
        bottomMenu = new BottomMenu(context, itemList, new BottomMenu.OnMenuItemClickListener()
        {
            @Override
            public void onMenuItemClick(View view, int position, String content)
            {
                // 第一项：保存图片
                if (position == 0) {
                    saveToDCIM();
                }
            }
        });

        if (null != bottomMenu && bottomMenu.isShowing()) {
            bottomMenu.dismiss();
        }
        bottomMenu.show();
    }

    private void saveToDCIM()
    {
        // Saves the page showing now, not the page the viewer opened on.
        String srcPath = getMediaPath(imgList.get(pagerAdapter.getCurrentPosition()));
        // On success the ReturnData message holds the destination file path, which the success
        // branch below relies on.
        ReturnData res = MediaUtil.saveToDCIM(context, srcPath);

        switch (res.getCode()) {
            case ErrCode.CODE_SUCCESS:
                String dstPath = res.getMessage();
                // Cuts the file name off so the toast names the folder; for example,
                // "/sdcard/DCIM/Camera/a.jpg" becomes "/sdcard/DCIM/Camera".
                String path = dstPath.substring(0, dstPath.lastIndexOf(File.separatorChar));
                String msg = getString(R.string.chat_image_savetophone_msg, path);
                ToastUtil.showToast(context, msg);
                break;
            case ErrCode.CODE_DISK_NO_SPACE_ERROR:
                ToastUtil.showToast(context, getString(R.string.common_sdcard_full_msg));
                break;
            case ErrCode.CODE_SDCARD_NOTFOUND_ERROR:
                ToastUtil.showToast(context, getString(R.string.common_sdcard_notfound_msg));
                break;
            case ErrCode.CODE_FILE_NOTFOUND_ERROR:
                ToastUtil.showToast(context, getString(R.string.chat_mediasave_notfound_msg));
                break;
            case ErrCode.CODE_FAILURE:
                ToastUtil.showToast(context, getString(R.string.chat_media_save_failure_msg));
                break;
            // Any other result code shows no toast.
            default:
                break;
        }
    }

    /**
     * Resolves the file to copy from the download URL. An empty URL gives "", and a URL starting
     * with "/" is returned as a local path. Otherwise the UrlPathHelper path is returned if that
     * file exists, and null if it does not.
     */
    private String getMediaPath(Attach attach)
    {
        String url = attach.getDownUrl();
        if (TxtUtil.isEmpty(url)) {
            return "";
        }
        if (!url.startsWith("/")) {
            String localPath = UrlPathHelper.getUrlPath(attach.fileName, url);
            if (!FileUtil.fileExists(localPath)) {
                localPath = null;
            }
            url = localPath;
        }
        return url;
    }

    @Override
    public void finish()
    {
        super.finish();
        try {
            // The exit animation runs after finish; any exception is printed and not rethrown.
            overridePendingTransition(0, R.anim.base_slide_right_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy()
    {
        LogUtil.i(TAG, "onDestroy");

        // Clears references so the destroyed activity no longer holds the views, context or
        // attachment list.
        viewPager = null;
        context = null;
        imgList = null;
        super.onDestroy();
    }
}
