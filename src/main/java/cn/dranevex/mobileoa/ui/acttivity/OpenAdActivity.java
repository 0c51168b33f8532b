/*
 * Splash ad screen that shows a locally stored image for a set number of seconds, then opens the
 * lock pattern or login screen according to the "fromtype" extra. loadDataAndShowUi reads the
 * second count and the image name from AppConfig. If the JPEG is missing from the "images" folder
 * under the app's external files directory, it routes at once and finishes. Otherwise the image is
 * scaled to the screen width, and a Handler started in onResume ticks once a second until zero.
 * Tapping the label, or a matching web view result, takes the same route early.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dranevex.mobileoa.AppConfig;
import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.constant.ActSkipConstants;
import cn.dranevex.mobileoa.support.ActSkip;
import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.util.DensityUtil;
import cn.dranevex.mobileoa.util.FileUtils;

import java.io.File;

/**
 * 开屏广告页
 */
public class OpenAdActivity extends BaseActivity {

    private TextView mTextView;
    /**
     * Replaced in loadDataAndShowUi by the configured count; 3 is the fallback.
     */
    private int count = 3;
    /**
     * Same object as this, set in onCreate before loadDataAndShowUi uses it.
     */
    private Context context;
    private ImageView mImageView;
    /**
     * Intent extra key whose int value is read into type.
     */
    public static String FROMTYPE = "fromtype";


    // -1 默认，0 跳转手势解锁，1 跳转登录
    private int type;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_open_ad_layout);
        context = this;
        initView();
        loadDataAndShowUi();
        registerListener();
    }

    @Override
    public void initView() {
        mImageView = (ImageView) findViewById(R.id.act_opem_ad_image);
        mTextView = (TextView) findViewById(R.id.act_open_ad_desc);
    }

    @Override
    public void loadDataAndShowUi() {
        // A stored count of 0 is treated as unset and becomes 3 seconds.
        count = AppConfig.getInstance(this).geAdvertCount();
        if (count == 0)
            count = 3;  //默认Splash 3s
        // Any type other than 0 or 1, including the default -1, starts no screen in any of the
        // routing branches; those branches then only finish.
        type = getIntent().getIntExtra(FROMTYPE, -1);
        String str = String.valueOf(count);
        SpannableString spannableString = new SpannableString(str + " 跳过广告");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#0099E6"));
        spannableString.setSpan(colorSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextView.setText(spannableString);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int windowWidth = dm.widthPixels;
        int windowHeight = dm.heightPixels;

        //启动屏显示
        String advertName = AppConfig.getInstance(this).getAdvertName();
        // For advertName "spring" this gives <external files dir>/images/spring.jpg.
        String advertPath = context.getExternalFilesDir(null) + File.separator + "images" + File.separator + advertName + ".jpg";
        if (FileUtils.isFileExist(advertPath)) {
            mTextView.setVisibility(View.VISIBLE);
            Bitmap mBitmap = BitmapFactory.decodeFile(advertPath);
            // Scales to the full window width and keeps the aspect ratio. On a 1080x1920 screen, a
            // 720x960 bitmap gives 960*1080/720 = 1440. Multiplying before dividing keeps integer
            // precision.
            int bHeight = mBitmap.getHeight();
            int bwidth = mBitmap.getWidth();
            int adHeight =  bHeight*windowWidth / bwidth;
            int maxAdHeight = windowHeight - DensityUtil.dip2px(this, 60f);
            // Caps the height so at least 60dp of the window stays free. At density 3 that is
            // 1920-180 = 1740, so 1440 is kept as it is.
            if (adHeight > maxAdHeight){
                adHeight = maxAdHeight;
            }
            mImageView.setImageBitmap(Bitmap.createScaledBitmap(mBitmap, windowWidth, adHeight, true));

        } else {
            // With no cached image nothing is shown, and the user is routed right away.
            if (type == 0) {
                ActSkip.toLockPattern(this);
            } else if (type == 1) {
                ActSkip.toLogin(this);
            }
            finish();
        }
    }


    @Override
    public void registerListener() {
        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 0) {
                    ActSkip.toLockPattern(OpenAdActivity.this);
                } else if (type == 1) {
                    ActSkip.toLogin(OpenAdActivity.this);
                }
                finish();
            }
        });
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the web view request code paired with its specific result code; all other
        // results are ignored.
        if (requestCode == ActSkipConstants.ACT_SKIP_WEBVIEW_REQUEST_CODE && resultCode == ActSkipConstants.ACT_SKIP_WEBVIEW_RESULT_CODE) {
            if (type == 0) {
                ActSkip.toLockPattern(this);
            } else if (type == 1) {
                ActSkip.toLogin(this);
            }
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes ticking from the remaining count, and only while seconds remain.
        if (count > 0) mHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Each tick lowers count. At zero it routes and finishes without queuing another tick;
     * otherwise it redraws the label and queues the next one. Starting from 3, the ticks at 1s and
     * 2s show 2 and 1, and the tick at 3s leaves.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            count--;
            if (count == 0) {
                if (type == 0) {
                    ActSkip.toLockPattern(OpenAdActivity.this);
                } else if (type == 1) {
                    ActSkip.toLogin(OpenAdActivity.this);
                }
                finish();
            } else {
                String str = String.valueOf(count);
                SpannableString spannableString = new SpannableString(str + " 跳过广告");
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#0099E6"));
                spannableString.setSpan(colorSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTextView.setText(spannableString);
                mHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };
}
