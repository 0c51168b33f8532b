/*
 * Builds a four-tab bottom navigation with FragmentTabHost. The same index is used across three
 * parallel arrays: fragment class, title string and selector drawable. Each tab's id is its title
 * string, and the tab-change listener compares that id to give the home tab a translucent status
 * bar and the other tabs a solid color.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.ui.fragment.Home2NavigationFragment;
import cn.dranevex.mobileoa.ui.fragment.MessageNavigationFragment;
import cn.dranevex.mobileoa.ui.fragment.MineNavigationFragment;
import cn.dranevex.mobileoa.ui.fragment.ToDoNavigationFragment;

import qiu.niorgai.StatusBarCompat;

/**
 * 已废弃
 */

@Deprecated
public class MainActivity extends FragmentActivity {
    public static final String TAG = "MainActivity";
    private FragmentTabHost mFthHost;
    private LayoutInflater mInflater;

    private Class[] mFragmentsClass = {Home2NavigationFragment.class,
            ToDoNavigationFragment.class, MessageNavigationFragment.class,
            MineNavigationFragment.class};

    private int[] mTitleID = {R.string.home_fragment_title,
            R.string.todo_fragment_title, R.string.message_fragment_title,
            R.string.mine_fragment_title};

    private int[] mImageID = {R.drawable.main_nav_home_selector,
            R.drawable.main_nav_todo_selector,
            R.drawable.main_nav_message_selector,
            R.drawable.main_nav_mine_selector};


    /**
     * The loop in initView reads all three arrays up to this count, so it must not exceed the
     * length of any of them.
     */
    private final int mItemCount = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();

        // The status bar starts translucent because the home fragment is the first tab added.
        StatusBarCompat.translucentStatusBar(this, true);
        mFthHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // This comparison works only because initView uses getString(mTitleID[i]) as the
                // tab id, so the ids and the titles must stay in step.
                if (tabId.equals(getString(R.string.home_fragment_title))) {
                    StatusBarCompat.translucentStatusBar(MainActivity.this, true);
                } else {
                    StatusBarCompat.setStatusBarColor(MainActivity.this, ContextCompat.getColor(MainActivity.this, R.color.color_0099e6));
                }
            }
        });
    }

    private void initView() {
        mInflater = LayoutInflater.from(this);
        mFthHost = (FragmentTabHost) findViewById(R.id.main_tabhost);
        // setup must run before addTab; R.id.main_frame is the container where the selected
        // fragment is placed.
        mFthHost.setup(this, getSupportFragmentManager(), R.id.main_frame);

        for (int i = 0; i < mItemCount; i++) {
            TabHost.TabSpec tabSpec = mFthHost.newTabSpec(getString(mTitleID[i]))
                    .setIndicator(getItemView(i));
            mFthHost.addTab(tabSpec, mFragmentsClass[i], null);
        }
        // Passing null removes the dividers drawn between tab indicators.
        mFthHost.getTabWidget().setDividerDrawable(null);


    }

    @SuppressLint("InflateParams")
    private View getItemView(int index) {
        // The view is inflated with no parent, as the lint suppression allows. Any layout params
        // on the root of view_nav_tab_item are ignored, and the tab widget sizes the view.
        View view = mInflater.inflate(R.layout.view_nav_tab_item, null);
        ((ImageView) view.findViewById(R.id.tab_item_image))
                .setBackgroundResource(mImageID[index]);
        ((TextView) view.findViewById(R.id.tab_item_text))
                .setText(getString(mTitleID[index]));
        return view;
    }


}
