/*
 * Shows an image chat message that has no thumbnail by decoding the image from a local file, and
 * labels it with the sending app's name instead of a person's. setItemValue runs the parent's
 * binding first. getBitmap then checks the image cache, resolves the path and decodes a
 * size-capped bitmap through loadBitmapFromURL. setBitmap puts the result into the content image,
 * or marks the content area when no bitmap was produced.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sellelor.external.touchgallery.TouchView.InputStreamWrapper;
import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.biz.msgmgr.ComplexViewEngine;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.AppInfo;
import com.sellelor.uc.biz.settings.AppInfoMgr;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageDownloadedMsgHolder extends ImageMsgHolder
{
    private static final String TAG = "ImageDownloadedMsgHolder";
    /**
     * Side of the target square in dp; getBitmap squares its pixel size to get the decode limit.
     */
    public int MAX_NUM_OF_PIXELS = 120;

    @Override
    public void setItemValue(Context context, final Message message, boolean isSend, Object... paramObjs)
    {
        super.setItemValue(context, message, isSend, paramObjs);

        if (!getHasThumb() && null != mediaDownUrl)
        {
            // Runs only when the parent found no thumbnail and a media URL is set.
            Bitmap bitmap = getBitmap(context, mediaDownUrl);
            setBitmap(context, bitmap);
        }
        // The sender name is replaced with the name of the app the message belongs to, when
        // AppInfoMgr knows that app.
        int appID = ComplexViewEngine.getAppIdByMsg(message);

        AppInfo appInfo = AppInfoMgr.getInstance().getAppInfo(appID);
        if (appInfo != null)
        {
            fromNameTV.setText(appInfo.name);
        }
    }

    private Bitmap getBitmap(Context context, String localFilePath)
    {
        Bitmap bitmap = null;
        bitmap = ImageUtil.getBitmapFromCache(localFilePath, false);
        if (bitmap != null)
        {
            return bitmap;
        }
        // A path beginning with '/' is read as an absolute file; anything else is resolved through
        // ImageUtil.getImageLocalPath and used only if that file exists.
        if (localFilePath.startsWith("/"))
        {
            // If dip2px turns 120 dp into 240 px, the limit is 240 × 240 = 57,600 pixels, which
            // getBitmapOptions uses to choose the decode options.
            int maxPixels = DeviceUtil.dip2px(context, MAX_NUM_OF_PIXELS) * DeviceUtil.dip2px(context, MAX_NUM_OF_PIXELS);
            BitmapFactory.Options option = ImageUtil.getBitmapOptions(localFilePath, maxPixels);
            bitmap = loadBitmapFromURL("file://" + mediaDownUrl, option);
        }
        else
        {
            localFilePath = ImageUtil.getImageLocalPath(localFilePath);
            if (FileUtil.fileExists(localFilePath))
            {
                int maxPixels = DeviceUtil.dip2px(context, MAX_NUM_OF_PIXELS) * DeviceUtil.dip2px(context, MAX_NUM_OF_PIXELS);
                BitmapFactory.Options option = ImageUtil.getBitmapOptions(localFilePath, maxPixels);
                bitmap = loadBitmapFromURL("file://" + localFilePath, option);
            }
        }
        if (bitmap != null)
        {
            bitmap = ImageUtil.rotaingImageView(localFilePath, bitmap);
            // The rotated bitmap is cached under mediaDownUrl, the same key the cache check at the
            // top looks up on the next bind.
            ImageUtil.addImageToCache(mediaDownUrl, bitmap);
        }
        return bitmap;
    }

    private void setBitmap(Context context, Bitmap bitmap)
    {
        if (bitmap == null)
        {
            // The tag, keyed by the area's own id, is true when no image was decoded and false
            // otherwise.
            msgContentArea.setTag(R.id.chat_msg_content_area, true);
            return;
        }
        else
        {
            msgContentArea.setTag(R.id.chat_msg_content_area, false);
        }
        msgContentImg.setImageBitmap(bitmap);
    }

    private Bitmap loadBitmapFromURL(String mediaContent, BitmapFactory.Options options)
    {
        Bitmap bm = null;
        InputStream in = null;
        try
        {
            URL url = new URL(mediaContent);
            URLConnection conn = url.openConnection();
            int timeout = 10000;
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.connect();
            in = conn.getInputStream();
            int length = conn.getContentLength();
            // The stream is wrapped with an 8192-byte buffer and the reported content length
            // before decoding; connect and read timeouts are 10 seconds each.
            InputStreamWrapper isw = new InputStreamWrapper(in, 8192, length);
            // Any failure while opening or decoding returns null, and the stream is closed in
            // finally either way.
            bm = BitmapFactory.decodeStream(isw, null, options);
            LogUtil.d(TAG, "loading bitmap, bm.length = %d , bm.width = %d  , bm.heigth = %d",
                    bm.getByteCount(), bm.getWidth(), bm.getHeight());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        return bm;
    }
}
