package com.sellelor.uc.activity.settings;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPool;

import java.io.File;

/**
 * 清除本地缓存：显示缓存、下载、图片、视频、语音和临时目录占用的空间，确认后清空这些目录和内存中的图片缓存。
 * 聊天记录不在此清除。
 */
public class ClearLocalCacheActivity extends BaseActivity implements View.OnClickListener {

    private TextView cacheSizeTV;
    private Button clearBtn;

    static String[] getCacheDirs() {
        return new String[]{Configuration.getCacheDirectoryPath(), Configuration.getDownloadDirectoryPath(),
                Configuration.getUserImageDirectoryPath(), Configuration.getUserVideoDirectoryPath(),
                Configuration.getUserVoiceDirectoryPath(), Configuration.getTempDirectoryPath()};
    }

    static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_clear_cache);
        ImageView backBtn = (ImageView) findViewById(R.id.common_back_btn);
        TextView titleTV = (TextView) findViewById(R.id.common_title_tv);
        cacheSizeTV = (TextView) findViewById(R.id.cache_size_tv);
        clearBtn = (Button) findViewById(R.id.clear_cache_btn);
        titleTV.setText(R.string.setting_clear_cache_title);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        new CacheTask(false).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_back_btn) {
            onBackPressed();
        } else if (id == R.id.clear_cache_btn) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        new CacheTask(true).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                    }
                }
            };
            PromptUtil.showAlertMessage(getString(R.string.common_prompt_dialog_title),
                    getString(R.string.setting_clear_cache_confirm_msg), this, listener, listener, false);
        }
    }

    /** 后台计算（clear 为 true 时先清空）缓存大小 */
    class CacheTask extends AsyncTask<Void, Void, Long> {
        private final boolean clear;

        CacheTask(boolean clear) {
            this.clear = clear;
        }

        @Override
        protected Long doInBackground(Void... params) {
            long size = 0;
            for (String dir : getCacheDirs()) {
                if (clear) {
                    FileUtil.clearDir(dir);
                }
                size += sizeOf(new File(dir));
            }
            return size;
        }

        @Override
        protected void onPostExecute(Long size) {
            if (isFinishing()) {
                return;
            }
            cacheSizeTV.setText(StringUtil.getFileLength(size));
            clearBtn.setEnabled(size > 0);
            if (clear) {
                MyApplication.getInstance().clearCache();
                PromptUtil.showToastMessage(getString(R.string.setting_clear_cache_success), ClearLocalCacheActivity.this, false);
            }
        }
    }
}
