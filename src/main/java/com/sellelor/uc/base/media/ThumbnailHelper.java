/*
 * Puts album thumbnails into ImageViews through a ThumbnailLoader and falls back to fixed
 * drawables. Before each load, setIcon cancels any request the loader already holds for that view.
 * When loadIcon returns false, it shows a default drawable instead. getFileIcon maps a file
 * extension to a drawable through a static lookup table.
 */
package com.sellelor.uc.base.media;

import android.content.Context;
import android.widget.ImageView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.StringUtil;

import java.util.HashMap;

/**
 * helper to seting album thumb icon
 */
public class ThumbnailHelper {
    private static final String TAG = "FileIconHelper";
    private static HashMap<String, Integer> fileExtToIcons = new HashMap<>();
    private ThumbnailLoader mIconLoader;

    public ThumbnailHelper(Context context) {
        mIconLoader = new ThumbnailLoader(context);
    }

    /**
     * The extension is lowercased before lookup, so it must be non-null; "JPG" and "jpg" find the
     * same entry. Extensions not in the table get albums_icon_bg.
     */
    public static int getFileIcon(String ext) {
        Integer i = fileExtToIcons.get(ext.toLowerCase());
        if (i != null) {
            return i;
        } else {
            return R.drawable.albums_icon_bg;
        }
    }

    public void setIcon(ThumbnailInfo info, ImageView mFileImage) {
        String filePath = info.data;
        long fileId = info.id;
        mIconLoader.cancelRequest(mFileImage);

        boolean set = mIconLoader
                .loadIcon(mFileImage, filePath, fileId);
        if (!set) {
            // 如果没有图片资源,则显示默认图片
            mFileImage.setImageResource(R.drawable.albums_default_icon);
        }

    }

    /**
     * An empty path skips the loader and shows defaultRes at once.
     */
    public void setIcon(int id, String filePath, ImageView iconView, int defaultRes) {
        mIconLoader.cancelRequest(iconView);
        if (StringUtil.isEmpty(filePath)) {
            iconView.setImageResource(defaultRes);
            return;
        }

        boolean set = mIconLoader.loadIcon(iconView, filePath, id);
        if (!set) {
            iconView.setImageResource(defaultRes);
        }

    }

}
