/*
 * Shows the bitmap held in the static mShowBitmap in a preview screen with a title bar. onCreate
 * inflates the layout, initView finds the views and shows the bitmap when one is set, and
 * registerListener sets the title text. It also shows the title bar's text-only load area as a
 * close label, and that label and the bar's back action both finish the activity.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.view.TabBarView;

public class TodoDetailImageShowActivity extends BaseActivity {

    /**
     * Static and shared by every instance; it is read only in initView, so a caller must set it
     * before the activity is created, and nothing here clears it.
     */
    public static Bitmap mShowBitmap = null;
    private ImageView ivContent;
    private TabBarView titleBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_todo_detail_image_show_layout);

        initView();

        loadDataAndShowUi();

        registerListener();
    }

    /**
     * One listener serves both the close label and the title bar's back action.
     */
    private android.view.View.OnClickListener _backListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    public void initView() {
        titleBar = (TabBarView) findViewById(R.id.act_todo_detail_title);
        ivContent = (ImageView) findViewById(R.id.act_todo_detail_image_iv_content);
        // With no bitmap set, the image view keeps whatever the layout gives it.
        if (mShowBitmap != null) {
            ivContent.setImageBitmap(mShowBitmap);
        }

    }

    @Override
    public void loadDataAndShowUi() {

    }

    @Override
    public void registerListener() {
        titleBar.mTvTitle.setText("图片预览");
        titleBar.mLlLoadRoot.setVisibility(View.VISIBLE);
        titleBar.mIvLoadIcon.setVisibility(View.GONE);
        titleBar.mTvLoadTitle.setVisibility(View.VISIBLE);
        titleBar.mTvLoadTitle.setText("关闭");
        titleBar.mTvLoadTitle.setOnClickListener(_backListener);
        titleBar.setBackListener(_backListener);
    }
}
