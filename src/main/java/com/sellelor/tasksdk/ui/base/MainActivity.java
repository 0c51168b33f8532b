/*
 * Main SDK page hosting a tab bar over a ViewPager whose adapter can supply manifest-list, member
 * and time fragments. As set up here the adapter exposes one section and the tab bar is hidden, so
 * only the manifest list shows. onCreate builds the toolbar and the pager, registers for sync
 * events and may launch the first-use guide. Sync callbacks switch the toolbar title to a syncing
 * title when a first-login sync starts. They switch it back when the downstream sync ends, and
 * events are unregistered in onDestroy.
 */
package com.sellelor.tasksdk.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellelor.base.local.ContextHolder;
import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.SystemInit;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.event.SyncEvent;
import com.sellelor.tasksdk.ui.contact.MemFragment;
import com.sellelor.tasksdk.ui.mf.MFListFragment;
import com.sellelor.tasksdk.ui.mf.MfFirstUseGuideActivity;
import com.sellelor.tasksdk.ui.search.GlobalSearchActivity;
import com.sellelor.tasksdk.ui.time.TimeFragment;

/**
 * 主页面，包含3个页面：任务清单、成员、按时间
 *
 */
public class MainActivity extends BaseActivity implements SyncEvent.ISyncEvent, MFListFragment.OnFragmentInteractionListener {
    private static final String TAG = "MainActivity";

    /**
     * Set in initToolBar and rewritten by the sync callbacks, which is why initToolBar runs before
     * registerEvents.
     */
    private TextView titleTV;

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;

    private TabLayout mTabBar;

    /**
     * Holds this activity so the anonymous menu listener and the inner adapter can use it as a
     * Context; it is assigned before initToolBar and initTabView so both see it set.
     */
    private Context instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_main);

        instance = this;

        initToolBar();
        initTabView();
        registerEvents();

        checkFirstGuide();
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
        setSupportActionBar(toolbar);

        titleTV = (TextView) toolbar.findViewById(R.id.ts_common_title_tv);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the search item is handled; every click, known or not, returns true and so
                // counts as consumed.
                int uid = item.getItemId();

                if(uid == R.id.ts_main_menu_search) {
                    Intent intent = new Intent(instance, GlobalSearchActivity.class);
                    startActivity(intent);
                } else {
                    LogUtil.w(TAG, "unknown click item uid:%d, title:%s", uid, item.getTitle());
                }

                return true;
            }
        });

    }

    private void initTabView() {
        mTabBar = (TabLayout) findViewById(R.id.ts_common_tab_bar);

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mTabBar.setVisibility(View.GONE);
        if(ContextHolder.isUCApp(this)) {
            mTabBar.setVisibility(View.GONE);
        }

        // Lowers the adapter's default of 3 to 1, so only position 0, the MFListFragment, is
        // created and reachable.
        mSectionsPagerAdapter.setSectionCount(1);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.ts_common_container);
        // Keeps up to 3 pages on each side of the current one alive; with a count of 1 there are
        // no neighbours to keep.
        mViewPager.setOffscreenPageLimit(3); // 设置预加载的页面数
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout mTabBar = (TabLayout) findViewById(R.id.ts_common_tab_bar);
        // setupWithViewPager builds the tabs from the adapter's getCount and getPageTitle, so the
        // tab labels come from the adapter.
        mTabBar.setupWithViewPager(mViewPager);
    }

    private void checkFirstGuide() {
        // When SystemInit.needFirstUseGuide is true, the guide activity opens over this page right
        // after creation.
        if (SystemInit.needFirstUseGuide(this)) {
            Intent intent = new Intent(this, MfFirstUseGuideActivity.class);
            startActivity(intent);
        }
    }

    private void registerEvents() {
        ServiceFactory.instance().getSyncListener().registerEvent(this);
    }

    private void unregisterEvents() {
        ServiceFactory.instance().getSyncListener().unregisterEvent(this);
    }

    @Override
    public void onSyncStart(int callId, boolean isFirstLogin) {
        // Only a first-login sync changes the title; later syncs leave it unchanged.
        if(isFirstLogin) {
            titleTV.setText(R.string.ts_main_ui_syncing_title);
            LogUtil.d(TAG, "callId = %d, start syncing down", callId);

        }

    }

    @Override
    public void onSyncDown(int callId, ReturnData<Integer> data) {
        LogUtil.d(TAG, "callId = %d, sync down over", callId);
        // The title is reset whenever the downstream sync ends, since the result data is not
        // inspected.
        titleTV.setText(R.string.ts_main_ui_title);
    }

    @Override
    public void onSyncUp(int callId, ReturnData data) {
    }

    @Override
    public void onSyncMsg(int callId, ReturnData data) {
    }

    @Override
    public void onFragmentInteraction(String id) {
    }

    /**
     * Maps page positions to fragments and titles, with positions 0 to 2 fixed and getCount
     * limiting which ones the pager requests. It is a non-static inner class so getPageTitle can
     * reach the activity's instance field.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * The default of 3 matches the fixed cases 0 to 2. initTabView changes it before
         * setAdapter; a change after that would need notifyDataSetChanged for the pager to notice.
         */
        private int sectionCount = 3;
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = MFListFragment.newInstance();
                    break;
                case 1:
                    fragment = MemFragment.newInstance();
                    break;

                case 2:
                    fragment = TimeFragment.newInstance();
                    break;

                default:
                    // Any position of 3 or more gets a placeholder numbered position + 1, for
                    // example position 3 becomes section 4.
                    fragment = PlaceholderFragment.newInstance(position + 1);
                    break;
            }
            return fragment;
        }


        public void setSectionCount(int count) {
            sectionCount = count;
        }

        @Override
        public int getCount() {
            return sectionCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence tab = null;
            switch (position) {
                case 0:
                    tab = instance.getString(R.string.ts_main_tab_mf_title);
                    break;
                case 1:
                    tab = instance.getString(R.string.ts_main_tab_member_title);
                    break;

                case 2:
                    tab = instance.getString(R.string.ts_main_tab_time_title);
                    break;

                // Positions past 2 get a null title.
                default:
                    break;
            }
            return tab;
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Fragments need a public no-argument constructor so the framework can re-create them,
         * which is why the section number travels in the arguments Bundle.
         */
        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.ts_fragment_temp, container, false);
            TextView textView = (TextView) rootView.findViewById(R.id.section_label);
            textView.setText(getString(R.string.section_format));
            return rootView;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ts_menu_main, menu);
        // Returning true shows the inflated menu, whose search item is handled by the toolbar
        // listener set in initToolBar.
        return true;
    }


    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        // Unregistering before super.onDestroy stops sync callbacks from reaching titleTV after
        // the activity is gone.
        unregisterEvents();
        super.onDestroy();
    }

}
