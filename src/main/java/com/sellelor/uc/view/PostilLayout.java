/*
 * Shows one image fitted to the screen, with numbered markers laid over it at fractional
 * positions. setData stores the markers and starts an ImageLoadTask on the shared thread pool. The
 * task's background step picks a local file, a cached copy or a fresh download through the
 * supplied FSDownloader, and decodes it while reporting progress to the progress bar. Its
 * UI-thread step gives the image and the marker layer the same fitted size and then places the
 * markers on that layer.
 */
package com.sellelor.uc.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellelor.external.common.FSDownloader;
import com.sellelor.external.touchgallery.TouchView.InputStreamWrapper;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.appcenter.PostilDot;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class PostilLayout extends FrameLayout {

    /**
     * Pixel budget passed to ImageUtil.getBitmapOptions for each decode: 1920 * 1080 = 2,073,600
     * pixels.
     */
    private static final int MaxPixels = 1920 * 1080;
    private Context context;
    private ImageView imageView;
    private FrameLayout pointsLayout;
    private ArrayList<PostilDot> dots;
    private int maxWidth;
    private int maxHeight;
    private ProgressBar progressBar;
    private FSDownloader downloader;

    public PostilLayout(Context context) {
        this(context, null);
    }

    public PostilLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context is cast to Activity, so this view can only be built with an Activity context.
     * The fit box is the full screen width by the screen height less dip2px(107); for example, a
     * 1920-pixel-tall screen where dip2px(107) returns 321 leaves 1599 pixels.
     */
    public PostilLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        Activity activity = (Activity) context;
        maxWidth = DeviceUtil.getScreenWidth(activity);
        maxHeight = DeviceUtil.getScreenHeight(activity) - DeviceUtil.dip2px(context, 107);
    }

    private void initView(Context context) {
        this.context = context;
        View view = View.inflate(context, R.layout.bbs_postil, this);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        pointsLayout = (FrameLayout) view.findViewById(R.id.dotLayout);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    }

    /**
     * Stores the markers for addDotView to read after the image is shown, then starts a new load
     * on ThreadPool.COMMON_THREAD_POOL with url as the task's only parameter.
     */
    public void setData(String url, ArrayList<PostilDot> dots) {
        this.dots = dots;
        new ImageLoadTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, url);
    }

    public void setDownloader(FSDownloader downloader) {
        this.downloader = downloader;
    }

    private void addDotView(int width, int height) {
        // Clears the markers from any earlier load so that repeated loads do not stack them.
        pointsLayout.removeAllViews();

        if (dots == null || dots.isEmpty()) {
            return;
        }

        for (int i = 0; i < dots.size(); i++) {
            LinearLayout dotView = (LinearLayout) LayoutInflater.from(context).inflate(
                    R.layout.bbs_img_dot, this, false);
            double x = dots.get(i).left;
            double y = dots.get(i).top;

            TextView tv = (TextView) dotView.findViewById(R.id.tv_point);
            // Markers are labelled in list order, starting at 1.
            tv.setText(String.valueOf((i + 1)));
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) dotView.getLayoutParams();
            // left and top are fractions of the displayed image, so each margin is size * fraction
            // minus dip2px(12). For example, width 1080, left 0.5 and dip2px(12) = 36 give 540 -
            // 36 = 504.
            lp.leftMargin = (int) (width * x - DeviceUtil.dip2px(context, 12));
            lp.topMargin = (int) (height * y - DeviceUtil.dip2px(context, 12));
            pointsLayout.addView(dotView, lp);
        }
    }

    /**
     * Decodes off the UI thread in doInBackground and shows the result on the UI thread. url and
     * localPath hold the current source and the file that was decoded, which the rotation step
     * reads.
     */
    private class ImageLoadTask extends AsyncTask< String, Integer, Bitmap > {

        private String url;
        private String localPath;

        @Override
        protected Bitmap doInBackground(String... values) {
            return decodeBitmap(values);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showBitmap(result);
        }

        protected Bitmap decodeBitmap(String... params) {
            Bitmap bitmap = null;
            url = params[0];

            if (TextUtils.isEmpty(url)) {
                return bitmap;
            }
            if (url.startsWith("/")) {
                bitmap = loadBitmapFromURL("file://" + url, ImageUtil.getBitmapOptions(url, MaxPixels));
                localPath = url;
            } else {
                localPath = ImageUtil.getImageLocalPath(url);
                if (FileUtil.fileExists(localPath)) {
                    bitmap = loadBitmapFromURL("file://" + localPath, ImageUtil.getBitmapOptions(localPath, MaxPixels));
                } else {
                    ReturnMessage rm = downloadBitmap(url, localPath);
                    // A failed download returns null at once and skips rotation; showBitmap then
                    // shows the default icon.
                    if (!rm.isSuccessFul()) {
                        return null;
                    }
                    bitmap = loadBitmapFromURL("file://" + localPath, ImageUtil.getBitmapOptions(localPath, MaxPixels));
                }
            }

            // 旋转照片
            bitmap = ImageUtil.rotaingImageView(localPath, bitmap);
            return bitmap;
        }

        protected void updateProgress(Integer... values) {
            progressBar.setProgress(values[0]);
        }

        /**
         * Runs on the UI thread after decoding and hides the progress bar in every case. A null
         * result shows the default icon, centered, and places no markers.
         */
        protected void showBitmap(Bitmap result) {
            progressBar.setVisibility(View.GONE);
            if (result == null) {
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.albums_default_icon);
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageBitmap(result);

                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                double boundHeight = (double) maxHeight;
                double boundWidth = (double) maxWidth;
                // rate is height over width. Images wider than the box's shape fill maxWidth and
                // the rest fill maxHeight, keeping the ratio. With a 1080x1600 box, a 2000x1000
                // image has rate 0.5 and becomes 1080x540, while a 1000x3000 image has rate 3 and
                // becomes 533x1600.
                double rate = (double) result.getHeight() / (double) result.getWidth();
                if (rate < boundHeight / boundWidth) {
                    lp.width = maxWidth;
                    lp.height = (int) (boundWidth * rate);
                } else {
                    lp.width = (int) (boundHeight / rate);
                    lp.height = maxHeight;
                }
                imageView.setLayoutParams(lp);

                // The marker layer takes the image's size so that the fractional marker positions
                // line up with the image.
                ViewGroup.LayoutParams lp1 = pointsLayout.getLayoutParams();
                lp1.width = lp.width;
                lp1.height = lp.height;
                pointsLayout.setLayoutParams(lp1);

                addDotView(lp.width, lp.height);
            }
        }

        private ReturnMessage downloadBitmap(String url, String savePath) {
            // Without a downloader the result code is -1, which is wrapped in ReturnMessage like
            // any other code.
            int result = downloader != null ? downloader.download(url, savePath) : -1;
            return new ReturnMessage(result);
        }

        /**
         * Opens the URL with 10-second connect and read timeouts and wraps the stream in an
         * InputStreamWrapper sized by the content length, so reads report progress. It then
         * decodes with the given options. Any exception is printed and yields null, and both the
         * wrapper and the raw stream are closed afterwards.
         */
        private Bitmap loadBitmapFromURL(String url, BitmapFactory.Options opts) {

            Bitmap bitmap = null;
            InputStream is = null;
            InputStreamWrapper isw = null;

            try {
                URL aURL = new URL(url);
                URLConnection conn = aURL.openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.connect();

                is = conn.getInputStream();
                int bufferSize = 8192;

                isw = new InputStreamWrapper(is, bufferSize, conn.getContentLength());
                isw.setProgressListener(new InputStreamWrapper.InputStreamProgressListener() {
                    @Override
                    public void onProgress(float progressRatio, long bytesRead, long fileSize) {
                        // The 0–1 ratio becomes a whole percent, so 0.42 becomes 42.
                        // publishProgress routes it to onProgressUpdate on the UI thread.
                        publishProgress((int) (progressRatio * 100));

                    }
                });

                bitmap = BitmapFactory.decodeStream(isw, null, opts);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (isw != null) {
                        isw.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return bitmap;
        }
    }
}
