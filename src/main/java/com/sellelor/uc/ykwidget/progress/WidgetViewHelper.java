/*
 * Drives a received-file card inside a host activity. create parses a JSON description of the
 * file, finds the card's views through the activity, wires clicks and shows the size text, so the
 * activity must already display the layout from getWidgetViewId. Progress values from any thread
 * pass through updateProgressCrossThread and progressHandler into onProgressUpdate, which moves
 * the CircleProgressView and the byte counter. onDownloadError, onRetryClick and setIndeterminate
 * switch between the progress, error and loading states by toggling the same views. Clicks on the
 * progress and retry views are also passed on to the caller's listener.
 */
package com.sellelor.uc.ykwidget.progress;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.uc.ykwidget.R;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class WidgetViewHelper implements OnClickListener
{

    /**
     * Reflective handle to Formatter.formatFileSize, shared by all instances and looked up lazily
     * by getFormatFileSize.
     */
    static Method formatFileSizeMethod;

    private boolean loading = true;
    private boolean docLoaded = false;
    private boolean isCanceled = false;
    private boolean isIndeterminate = false;
    private AppCompatActivity mActivity;

    private TextView fileSizeTV;
    private TextView ftStateTV;
    private TextView progressFileSize;

    private TextView popDocNameTV;
    private TextView popDocUpdateTimeTV;
    private TextView popDocSizeTV;
    private TextView popDocFromTV;
    private View fileSizeArea;
    private View exceptionArea;
    private PopupWindow morePopWindow;
    private LinearLayout mPopview;
    private RelativeLayout translucentBgView;
    private ImageView retryBtn;
    private LinearLayout otherOpenLayout;
    private FrameLayout downloadProgressBtn;
    private CircleProgressView circleView;
    private ImageView circleBg;

    private String fileName = "";
    private String fileSizeDesc = "";
    private String fileDatelineDesc = "";

    private long fileSize;
    private OnClickListener mClickListener;
    private String loadingString = "Loading...";
    private BroadcastReceiver receiver;

    /**
     * Built without a Looper argument, so it runs on the thread that constructed this helper. It
     * handles only messages with what 0, so onProgressUpdate always receives status 0 from here.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WidgetViewHelper.MESSAGE_WHAT_SUCCESS) {
                int progressValue = msg.arg1;
                onProgressUpdate(msg.what, progressValue);
            }
        }
    };

    public static final int MESSAGE_WHAT_SUCCESS = 0;

    public WidgetViewHelper(AppCompatActivity activity)
    {
        this.mActivity = activity;
    }

    public void create(String txtParams, OnClickListener clickListener)
    {
        try {
            // Invalid JSON throws here, before any field is set, so all four keep their previous
            // values. A missing key gives an empty string or 0.
            JSONObject paramsJson = new JSONObject(txtParams);
            this.fileName = paramsJson.optString("filename");
            this.fileSizeDesc = paramsJson.optString("filesize_description");
            this.fileDatelineDesc = paramsJson.optString("dateline");
            this.fileSize = paramsJson.optLong("filesize");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The listener and data steps use the views that initView looks up, so it must run first.
        initView();
        initListener(clickListener);
        initData();
    }

    public void setLoadingString(String loadingString1)
    {
        this.loadingString = loadingString1;
    }

    public void initView()
    {
        fileSizeArea = findViewById(R.id.chat_file_size_area);
        fileSizeTV = (TextView) findViewById(R.id.chat_file_size_tv);
        downloadProgressBtn = (FrameLayout) findViewById(R.id.download_progress_bar_ly);
        exceptionArea = findViewById(R.id.exception_desc_area);
        ftStateTV = (TextView) findViewById(R.id.file_state_tv);
        circleView = (CircleProgressView) findViewById(R.id.download_progress_bar);
        circleBg = (ImageView) findViewById(R.id.download_document_img);
        progressFileSize = (TextView) findViewById(R.id.chat_file_progress_size_tv);

        retryBtn = (ImageView) findViewById(R.id.download_retry_img);
        translucentBgView = (RelativeLayout) findViewById(R.id.translucent_bg_view);
    }

    public int getWidgetViewId()
    {
        return R.layout.yk_chat_receive_file;
    }

    private View findViewById(int id)
    {
        return mActivity.findViewById(id);
    }

    private Resources getResources()
    {
        return mActivity.getResources();
    }

    private void initListener(OnClickListener clickListener)
    {
        downloadProgressBtn.setOnClickListener(this);
        retryBtn.setOnClickListener(this);
        this.mClickListener = clickListener;
    }

    private void initData()
    {
        this.fileSizeTV.setText(fileSizeDesc);
        enableForwardFunction();
    }

    // 启用转发功能
    private void enableForwardFunction()
    {

    }

    /**
     * Restores the normal progress layout and posts progress 0 through the handler. The ring
     * therefore resets on a later handler pass, not immediately.
     */
    private void onRetryClick()
    {
        exceptionArea.setVisibility(View.GONE);
        retryBtn.setVisibility(View.GONE);
        ftStateTV.setText("");
        fileSizeArea.setVisibility(View.VISIBLE);
        circleBg.setVisibility(View.VISIBLE);
        circleView.setVisibility(View.VISIBLE);
        updateProgressCrossThread(0);
    }

    /**
     * Opposite of onRetryClick: hides the size text and ring, and shows the error area, the retry
     * button and the given text.
     */
    public void onDownloadError(String desc)
    {
        fileSizeArea.setVisibility(View.GONE);
        circleBg.setVisibility(View.GONE);
        circleView.setVisibility(View.GONE);
        exceptionArea.setVisibility(View.VISIBLE);
        retryBtn.setVisibility(View.VISIBLE);
        ftStateTV.setText(desc);
    }

    public void setIndeterminate(boolean indeterminate)
    {
        // Repeating the current state does nothing. Because the flag starts false, a first call
        // with false leaves the views as they are.
        if (this.isIndeterminate == indeterminate) {
            return;
        }
        if (indeterminate) {
            exceptionArea.setVisibility(View.VISIBLE);
            retryBtn.setVisibility(View.GONE);
            fileSizeArea.setVisibility(View.GONE);
            circleBg.setVisibility(View.VISIBLE);
            circleView.setVisibility(View.VISIBLE);
            ftStateTV.setText(this.loadingString);
        } else {
            exceptionArea.setVisibility(View.GONE);
            retryBtn.setVisibility(View.GONE);
            ftStateTV.setText("");
            fileSizeArea.setVisibility(View.VISIBLE);
            circleBg.setVisibility(View.VISIBLE);
            circleView.setVisibility(View.VISIBLE);
        }
        this.isIndeterminate = indeterminate;
    }

    public void updateProgressCrossThread(int progress)
    {
        // Can be called from any thread. The value travels in arg1 of a what-0 message and is
        // applied when progressHandler handles it.
        progressHandler.obtainMessage(MESSAGE_WHAT_SUCCESS, progress, 0).sendToTarget();
    }

    private void showMorePopupWindow(View v)
    {
        // A popup that is already showing is dismissed, then replaced by a new one with freshly
        // inflated views.
        if (null != morePopWindow && morePopWindow.isShowing()) {
            morePopWindow.dismiss();
        }
        mPopview = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.file_preview_more_dialog, null);
        otherOpenLayout = (LinearLayout) mPopview.findViewById(R.id.pop_doc_open_other_ly);
        popDocNameTV = (TextView) mPopview.findViewById(R.id.pop_doc_name_tv);
        popDocUpdateTimeTV = (TextView) mPopview.findViewById(R.id.pop_doc_update_time_tv);
        popDocSizeTV = (TextView) mPopview.findViewById(R.id.pop_doc_size_tv);
        popDocFromTV = (TextView) mPopview.findViewById(R.id.pop_doc_from_tv);
        morePopWindow = new PopupWindow(mPopview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        translucentBgView.setVisibility(View.VISIBLE);

        // A background drawable lets touches outside the popup dismiss it. The ColorDrawable set
        // below replaces this one.
        morePopWindow.setBackgroundDrawable(new BitmapDrawable());
        morePopWindow.setTouchable(true);
        morePopWindow.setOutsideTouchable(true);

        morePopWindow.setBackgroundDrawable(new ColorDrawable());

        otherOpenLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                morePopWindow.dismiss();
                translucentBgView.setVisibility(View.GONE);
                showFileViewIntent(mActivity, "xx.jpg", "image/jpg");
            }
        });

        // Hides the translucent overlay however the popup closes, including by an outside touch.
        morePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {

            @Override
            public void onDismiss()
            {
                translucentBgView.setVisibility(View.GONE);
            }
        });

        popDocNameTV.setText(this.fileName);
        popDocUpdateTimeTV.setText(this.fileDatelineDesc);
        popDocSizeTV.setText(this.fileSizeDesc);
        popDocFromTV.setText("张三");
        // Shown at the top-left of the window holding the file_receive view, 20 px down.
        morePopWindow.showAtLocation(findViewById(R.id.file_receive), Gravity.LEFT | Gravity.TOP, 0, 20);
    }

    /**
     * Called when the download progress has changed.
     * 
     * @param statusCode
     *            0 on success, any other value shows a failure toast
     * @param progressValue
     *            the progress in percent; 100 or more shows the finished file
     */
    public void onProgressUpdate(int statusCode, int progressValue)
    {
        switch (statusCode) {
            case 0:
                // Values of 100 or more go to showFile and never reach the percentage path. Values
                // below 0 reach setProgress, which throws IllegalArgumentException.
                if (progressValue >= 100) {
                    showFile();
                } else {
                    circleView.setProgress(progressValue);
                    // Bytes received are fileSize × progress / 100 in long arithmetic. A
                    // 2,048,000-byte file at 50 gives 1,024,000 bytes, formatted and followed by a
                    // slash.
                    String desc = getFormatFileSize(mActivity, (fileSize * progressValue / 100)) + "/";
                    progressFileSize.setText(desc);
                }
                break;
            default:
                Toast.makeText(mActivity, "文件下载失败，请确认网络连接是否正常", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void showFile()
    {
        // Pins the ring at full and shows the full size description in place of a computed byte
        // count.
        circleView.setProgress(100);
        progressFileSize.setText(this.fileSizeDesc + "/");

    }

    private void startForwardDocument()
    {
        Toast.makeText(mActivity, "转发文档选择联系人", Toast.LENGTH_SHORT).show();
    }

    public static void showFileViewIntent(Context context, String localFile, String mimetype)
    {
        Intent viewIntent = getFileViewIntent(localFile, mimetype);
        String title = "请选择打开方式";
        Intent chooser = Intent.createChooser(viewIntent, title);
        // If no app can open the file, the exception is swallowed and nothing is shown.
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {

        }
    }

    public static Intent getFileViewIntent(final String localPath, String mimetype)
    {
        final File file = new File(localPath);
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets the intent start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final Uri uri = Uri.fromFile(file);
        // Without a MIME type only the URI is set, and the type is left to be resolved from the
        // data.
        if (TextUtils.isEmpty(mimetype)) {
            intent.setData(uri);
        } else {
            intent.setDataAndType(uri, mimetype);
        }
        return intent;
    }

    @Override
    public void onClick(View v)
    {
        // Within this class only the progress and retry views get this listener, set in
        // initListener. The retry case resets the UI before the caller's listener runs.
        int viewId = v.getId();
        if (viewId == R.id.common_share_btn) {
            startForwardDocument();

        } else if (viewId == R.id.common_more_btn) {
            showMorePopupWindow(v);

        } else if (viewId == R.id.download_retry_img) {
            onRetryClick();
            if (null != mClickListener) {
                mClickListener.onClick(v);
            }

        } else if (viewId == R.id.download_progress_bar_ly) {
            if (null != mClickListener) {
                mClickListener.onClick(v);
            }

        }
    }

    private static void iniCupcakeInterface()
    {
        try {
            Class formatterClass = Class.forName("android.text.format.Formatter");
            // Any failure leaves the handle null, and getFormatFileSize retries the lookup on its
            // next call.
            formatFileSizeMethod = formatterClass.getMethod("formatFileSize", Context.class, Long.TYPE);
        } catch (Exception ex) {
        }
    }

    /**
     * format the given file size (in bytes) into a string &lt;size&gt;&lt;suffix&gt;, using something like 1.2k or
     * 2.0M.
     * 
     * @param context
     *            the context to get a localized string representation
     * @param num
     *            the size of the file in bytes.
     * @return the formatted size string
     */
    private static String getFormatFileSize(final Context context, final long num)
    {
        if (formatFileSizeMethod == null) {
            iniCupcakeInterface();
        }

        java.lang.String retstr = null;
        try {
            // formatFileSize is static, so the receiver is null. If the lookup failed, the null
            // handle makes this throw, and the fallback below is used.
            retstr = (java.lang.String)formatFileSizeMethod.invoke(null, context, num);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (retstr == null) {
                // The fallback is truncated whole kilobytes: 1,024,000 bytes gives "1000KB".
                retstr = "" + java.lang.Long.toString(num / 1024) + "KB";
            }
        }
        return retstr;
    }
}
