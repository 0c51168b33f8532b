/*
 * Shows a full-screen pager of guide pages. Tapping the last page opens login or the lock-pattern
 * screen, chosen by an int extra, and then closes. On load it records the app version code in
 * LastingaConfig, builds one GuideView per GuideModel and hands them to GuideAdapter.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.dranevex.mobileoa.LastingaConfig;
import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.adapter.GuideAdapter;
import cn.dranevex.mobileoa.model.GuideModel;
import cn.dranevex.mobileoa.support.ActSkip;
import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.util.AppUtil;
import cn.dranevex.mobileoa.view.GuideView;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页。
 */
public class GuideActivity extends BaseActivity {

    // Debugging
    private static final String TAG = "GuideActivity";

    private ViewPager  mVpPager;
    private GuideAdapter mAdapter;
    /**
     * Filled once in loadDataAndShowUi and shared with the adapter.
     */
    private List<View> mViews = new ArrayList<>();

    /**
     * Expected values of the SKIP_TO_WHERE_KEY extra read into index.
     */
    public static final int    SKIP_TO_LOGIN_INDEX        = 1;
    public static final int    SKIP_TO_LOCK_PATTERN_INDEX = 2;
    public static final String SKIP_TO_WHERE_KEY          = "skipToWhere";
    /**
     * -1 when the extra is absent.
     */
    private int index;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 隐藏状态栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Requesting the window feature and flags comes before super.onCreate and setContentView,
        // because requestWindowFeature must run before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager
                .LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_layout);

        initView();
        loadDataAndShowUi();
        registerListener();
    }

    @Override
    protected int getDefaultStatusBarColor() {
        return ContextCompat.getColor(context, R.color.color_ffffff);
    }

    @Override
    public void initView() {
        mVpPager = (ViewPager) findViewById(R.id.vp_activity_guide_pager);
    }

    @Override
    public void loadDataAndShowUi() {
        // Stores the running version code, for example 12, in LastingaConfig.
        LastingaConfig.getInstance(context).versionCode(AppUtil.getAppVersionCode(context));

        index = getIntent().getIntExtra(SKIP_TO_WHERE_KEY, -1);

        // 添加引导页View
        List<GuideModel> list = GuideModel.createGuides();
        GuideView        guide;
        for (int i = 0; i < list.size(); i++) {
            guide = new GuideView(context, list.get(i));

            // Only the last page gets the click listener; with three guides, only the page at
            // position 2 reacts.
            if (i == list.size() - 1) {
                guide.setOnClick(_click);
            }
            mViews.add(guide);
        }

        mAdapter = new GuideAdapter(context, mViews);
        mVpPager.setAdapter(mAdapter);
    }

    @Override
    public void registerListener() {
    }

    /**
     * Any index other than 1 or 2, including the default -1, opens nothing and just closes the
     * guide.
     */
    private View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (index == SKIP_TO_LOGIN_INDEX) {
                ActSkip.toLogin(context);
            } else if (index == SKIP_TO_LOCK_PATTERN_INDEX) {
                ActSkip.toLockPattern(context);
            }
            // Closes the guide whether or not another screen was started.
            finish();
        }
    };
}
