/*
 * Maps file extensions to icon resources and loads thumbnails into ImageViews through a
 * ThumbnailLoader. When no thumbnail can be set, it falls back to a default image. Each setIcon
 * first cancels any pending load for the target view, so a reused view does not receive a stale
 * image.
 */
package com.sellelor.library.im.media;

import android.content.Context;
import android.widget.ImageView;

import com.sellelor.base.util.TxtUtil;
import com.sellelor.library.im.R;

import java.util.HashMap;

public class ThumbnailHelper
{
    private static final String TAG = "FileIconHelper";
    /**
     * Shared by all instances; lookups use lower-cased extensions.
     */
    private static HashMap<String, Integer> fileExtToIcons = new HashMap<String, Integer>();
    private ThumbnailLoader mIconLoader;

    public ThumbnailHelper(Context context)
    {
        mIconLoader = new ThumbnailLoader(context);
    }

    public static int getFileIcon(String ext)
    {
        // ext must not be null. The lookup ignores case because the extension is lower-cased
        // first, e.g. "JPG" is looked up as "jpg". Unmapped extensions get albums_icon_bg.
        Integer i = fileExtToIcons.get(ext.toLowerCase());
        if (i != null)
        {
            return i.intValue();
        }
        else
        {
            return R.mipmap.albums_icon_bg;
        }
    }

    public void setIcon(ThumbnailInfo icon, ImageView imageView)
    {
        String path = icon.data;
        long id = icon.id;
        mIconLoader.cancelRequest(imageView);
        boolean set = mIconLoader.loadIcon(imageView, path, id);
        // loadIcon returns false when it could not set an image, and then the default icon is
        // shown instead.
        if (!set)
        {
            // set default icon
            imageView.setImageResource(R.mipmap.albums_default_icon);
        }
    }
    
    public void setIcon(int id, String path, ImageView imageView, int defaultBgResID)
    {
        mIconLoader.cancelRequest(imageView);
        
        // An empty path skips loading entirely and shows the caller's default.
        if(TxtUtil.isEmpty(path))
        {
            imageView.setImageResource(defaultBgResID);
            return;
        }
        
        boolean set = mIconLoader.loadIcon(imageView, path, id);
        if (!set)
        {
            // set default icon
            imageView.setImageResource(defaultBgResID);
        }
    }
}
