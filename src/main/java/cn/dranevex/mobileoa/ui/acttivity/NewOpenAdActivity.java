/*
 * Shows a full-screen ad image for a five-second countdown and then moves to the lock pattern,
 * guide or login screen. The image URL comes in the "guanggaoUrl" intent extra, and its last path
 * segment names a cache file under AD_PATH. initView decodes that file if it exists; otherwise it
 * loads the URL with Picasso and also downloads the bytes to the cache for the next launch.
 * onResume queues a message one second ahead, and each handled message lowers count, redraws the
 * label and queues the next one. At zero, or when the label is tapped, gotoNextActivity picks the
 * target and the activity finishes.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dranevex.mobileoa.AppConfig;
import cn.dranevex.mobileoa.LastingaConfig;
import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.protocol.MobileOAProtocol;
import cn.dranevex.mobileoa.support.ActSkip;
import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.util.AppUtil;
import cn.dranevex.mobileoa.util.FileUtils;

import com.squareup.picasso.Picasso;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewOpenAdActivity extends BaseActivity {

    /**
     * Cache directory on external storage, shared by initView (read) and downLoadFile (write).
     * Both build the file name from the text after the URL's last slash.
     */
    public  static String AD_PATH = Environment.getExternalStorageDirectory().getPath() + "/northwind/";

    private ImageView mImageView;
    private TextView mTextView;
    private String guanggaoUrl;
    /**
     * Seconds left on the countdown, starting at 5. loadDataAndShowUi draws it and mHandler counts
     * it down.
     */
    private int count = 5;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView, which needs the URL to find the cache file.
        guanggaoUrl = getIntent().getStringExtra("guanggaoUrl");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_open_new_ad_layout);
        initView();
        loadDataAndShowUi();
        registerListener();
    }

    @Override
    public void initView() {
        mImageView = (ImageView) findViewById(R.id.act_opem_ad_image);
        mTextView = (TextView) findViewById(R.id.act_open_ad_desc);

        // With no URL nothing is loaded, and the image view keeps whatever the layout gives it.
        if (TextUtils.isEmpty(guanggaoUrl)) {
            return;
        }
        // A URL ending in "/img/ad1.jpg" gives "ad1.jpg", so the cache file is AD_PATH +
        // "ad1.jpg". A string made only of slashes splits to an empty array, which the length
        // check skips.
        String[] split = guanggaoUrl.split("/");
        if (split.length > 0) {
            String name = split[split.length - 1];
            String filePath = AD_PATH + name;
            if (FileUtils.isFileExist(filePath)) {
                Log.d("devtag", "NewOpenAdActivity==========get sdcard:" + filePath);
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                // decodeFile returns null for an unreadable file. In that case the image comes
                // from the network and a new download overwrites the cached copy.
                if (bitmap != null) {
                    mImageView.setImageBitmap(bitmap);
                } else {
                    Picasso.with(this).load(guanggaoUrl).placeholder(R.drawable.ad).
                            error(R.drawable.ad).into(mImageView);
                    downLoadFile(guanggaoUrl);
                }
            } else {
                Log.d("devtag", "NewOpenAdActivity==========get net");
                //加载广告图片
                Picasso.with(this).load(guanggaoUrl).placeholder(R.drawable.ad).
                        error(R.drawable.ad).into(mImageView);
                downLoadFile(guanggaoUrl);
            }
        }
    }

    /**
     * Runs asynchronously through MobileOAProtocol. On a response it reads the whole body into
     * memory and writes it to AD_PATH under the URL's last segment. A failed call or any exception
     * while writing leaves the screen unchanged.
     */
    private void downLoadFile(final String url) {
        MobileOAProtocol.getInstance().downloadFileFromNet(url, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String path = AD_PATH;
                    String[] split = url.split("/");
                    if (split.length > 0) {
                        String name = split[split.length - 1];
                        byte[] bytes = response.body().bytes();
                        FileUtils.byte2File(bytes, path, name);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    @Override
    public void loadDataAndShowUi() {
        // Builds a label like "5 跳过" with only the digits in blue. For count 5 the span covers
        // index 0 to 1.
        String str = String.valueOf(count);
        SpannableString spannableString = new SpannableString(str + " 跳过");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#0099E6"));
        spannableString.setSpan(colorSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextView.setText(spannableString);
    }

    @Override
    public void registerListener() {
        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next screen is started before finish so the task is not left empty.
                gotoNextActivity();
                finish();
            }
        });
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void gotoNextActivity() {
        // A logged-in user always goes to the lock pattern. Otherwise, a stored version of -1 or
        // one that differs from the installed version code opens the guide with 1; any other case
        // opens login. For example, stored 12, installed 13 and not logged in leads to the guide.
        int lastversion = LastingaConfig.getInstance(this).versionCode();
        //未保存版本(-1)或与当前版本不同时进入引导页
        boolean isNew = false;
        if (lastversion == -1 || lastversion != AppUtil.getAppVersionCode(context)) {
            isNew = true;
        }
        if (AppConfig.getInstance(this).isLogin()) {
            ActSkip.toLockPattern(this);
        } else if (isNew) {
            ActSkip.toGuide(this, 1);
        } else {
            ActSkip.toLogin(this);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the timer from the remaining count when the activity comes back. It does
        // nothing once count has reached zero.
        if (count > 0) mHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops pending ticks so the countdown pauses while the activity is not in the foreground.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so ticks
     * run on that thread. Each tick lowers count, redraws the label and queues the next tick
     * before checking for zero. The tick that reaches zero navigates and finishes, and onDestroy
     * then removes anything still queued.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            count--;
            String str = String.valueOf(count);
            SpannableString spannableString = new SpannableString(str + " 跳过");
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#0099E6"));
            spannableString.setSpan(colorSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTextView.setText(spannableString);
            mHandler.sendEmptyMessageDelayed(0, 1000);

            if (count == 0) {
                gotoNextActivity();
                finish();
            }

        }
    };
}
