/*
 * Hosts a two-tab task search screen: a search bar above a pager of two BaseTaskListFragment pages
 * that is linked to a TabLayout. The keyword comes from the "tag" intent extra, both at creation
 * and on a new intent, and from each text change in the bar. Every change is passed through
 * doSearch to whichever page the adapter last recorded as primary. getSearchKeyword and
 * setSearchEnable let other code read the current keyword and switch the bar's editing on or off.
 * After the tabs are built, their views are resized by reflection.
 */
package com.sellelor.tasksdk.ui.search;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.ViewUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.ui.view.GlobalSearchBar;
import com.sellelor.tasksdk.ui.view.NoScrollViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class GlobalSearchActivity extends BaseActivity implements GlobalSearchBar.onDismissListener, GlobalSearchBar.onTextChangedListener {
    private TabLayout mTabLayout;
    private NoScrollViewPager mViewPager;
    private TabLayout.Tab one;
    private TabLayout.Tab two;
    private Context context;
    private GlobalSearchBar searchBar;
    private MyFragmentPagerAdapter myFragmentPagerAdapter;
    /**
     * Latest search text; it stays null while the launching intent has no "tag" extra and nothing
     * has been typed, and initSearchBar then passes that null to setSearchText.
     */
    private String keyword;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent below reads the new extras instead of the
        // ones the activity was first started with.
        setIntent(intent);

        String keyword = getIntent().getStringExtra("tag");
        if (keyword != null) {
            this.keyword = keyword;
            // Only the page now shown is searched; the other page is not told about the new
            // keyword here. The current fragment is null until the pager has set a primary item,
            // and in that case the keyword is only stored.
            BaseTaskListFragment fragment = myFragmentPagerAdapter.getCurrentFragment();
            if (fragment != null) {
                fragment.doSearch(this.keyword);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_search_tab);
        LogUtil.i(simpleClassName, "onCreate");
        // Must be assigned before initViews, because the adapter's title array reads this field
        // while the adapter is being constructed.
        this.context = this;
        String keywordTmp = getIntent().getStringExtra("tag");
        if (keywordTmp != null) {
            this.keyword = keywordTmp;
        }
        initViews();
        // Runs after the keyword has been read, so the bar starts out filled with it.
        initSearchBar();
    }

    private void initViews() {
        mViewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
        mViewPager.setNoScroll(true);
        myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(myFragmentPagerAdapter);
        mViewPager.setOffscreenPageLimit(0);
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // setupWithViewPager builds one tab per adapter page from getPageTitle, so tabs 0 and 1
        // exist right after this call.
        mTabLayout.setupWithViewPager(mViewPager);
        one = mTabLayout.getTabAt(0);
        two = mTabLayout.getTabAt(1);

        // Posted so the tab restyling runs on a later pass of the message loop, after the tabs
        // built above have been attached.
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(mTabLayout, 15, 15);
            }
        });

    }

    private void initSearchBar() {
        searchBar = (GlobalSearchBar) findViewById(R.id.search_bar);
        searchBar.setSearchText(keyword);
        searchBar.setSearchTip(getString(R.string.ts_main_action_search));
        searchBar.setBackIconVisible(false);

        // Opens the keyboard on the bar's edit field as soon as the screen is created.
        ViewUtil.showSoftInputPanel(context, searchBar.getEditText());
        searchBar.setOnDismissListener(this);
        searchBar.setOnTextChangedListener(this);
    }

    @Override
    public void onDismissListener() {
        // Dismissing the search bar behaves exactly like pressing the back key.
        onBackPressed();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke, including one that empties the field, starts a new search on the visible
        // page with the full current text.
        keyword = s.toString();
        BaseTaskListFragment fragment = myFragmentPagerAdapter.getCurrentFragment();
        if (fragment != null) {
            fragment.doSearch(keyword);
        }
    }


    public String getSearchKeyword() {
        return keyword;
    }

    public void setSearchEnable(boolean enable) {
        if (searchBar != null) {
            searchBar.setEditEnable(enable);
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(simpleClassName, "onDestroy");
        context = null;
        super.onDestroy();
    }

    /**
     * Builds both pages once into a fixed list and records which one the pager last made primary,
     * so the activity can send searches to it.
     */
    public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The two titles pair with the list order below: the getInstance(false) page gets the
         * uncomplete title and the getInstance(true) page gets the all title.
         */
        private String[] mTitles = new String[]{context.getString(R.string.ts_task_list_uncomplete), context.getString(R.string.ts_task_list_all)};
        private List<Fragment> fragmentList = new ArrayList<Fragment>();
        private BaseTaskListFragment mCurrentFragment;

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);

            fragmentList.add(BaseTaskListFragment.getInstance(false));
            fragmentList.add(BaseTaskListFragment.getInstance(true));
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same prebuilt instance on every call instead of creating a new fragment
            // for each position.
            return fragmentList.get(position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this when a page becomes the shown one; the cast holds because every
            // entry in fragmentList is a BaseTaskListFragment.
            mCurrentFragment = (BaseTaskListFragment) object;
            super.setPrimaryItem(container, position, object);
        }

        public BaseTaskListFragment getCurrentFragment() {
            return mCurrentFragment;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
    }

    /**
     * 反射修改指示器宽度
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {

        // Reaches the private tab strip field of TabLayout by reflection, so it depends on that
        // internal name (slidingTabIndicator in the served design 28.0.0; mTabStrip before 28).
        // Each tab gets an equal weight of 1, no padding, and the given side
        // margins.
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Converts dp to pixels with the system display density and truncates the result; 15 dp at
        // density 2.0 gives 30 px, and at density 1.5 it gives 22 px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // A zero width with weight 1 splits the strip evenly, so each of the two tabs gets
            // half of the width left after the margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }
}
