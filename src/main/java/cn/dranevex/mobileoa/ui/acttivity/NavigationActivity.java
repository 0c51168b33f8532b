package cn.dranevex.mobileoa.ui.acttivity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cn.dranevex.mobileoa.AppConfig;
import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.event.HoneyBeeLoginEvent;
import cn.dranevex.mobileoa.event.LogoutEvent;
import cn.dranevex.mobileoa.event.MessageEvent;
import cn.dranevex.mobileoa.event.SwitchTabEvent;
import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.ui.fragment.Home2NavigationFragment;
import cn.dranevex.mobileoa.ui.fragment.HoneyBeeNavigationFragment;
import cn.dranevex.mobileoa.ui.fragment.ToDoNavigationFragment;
import cn.dranevex.mobileoa.util.AppUtil;
import com.sellelor.uc.sdk.UCError;
import com.sellelor.uc.sdk.UCLoginCallback;
import com.sellelor.uc.sdk.UCSDK;
import me.leolin.shortcutbadger.ShortcutBadger;
import qiu.niorgai.StatusBarCompat;

/**
 * The main screen after login: the home, todo, message (the IM's sessions; the OA notices open
 * from the home's bell) and mine tabs over a bottom bar. It also answers what the tabs and the
 * network layer post: a logout goes back to the login screen, the todo count shows on its tab,
 * and a tab switch returns to home.
 */
public class NavigationActivity extends BaseActivity {

    public static final int TAB_HOME = 0;
    public static final int TAB_TODO = 1;
    public static final int TAB_MESSAGE = 2;
    public static final int TAB_MINE = 3;

    /** These arrays run in parallel: index i of each describes the same tab. */
    private final String[] mFragmentsClass = {Home2NavigationFragment.class.getName(),
            ToDoNavigationFragment.class.getName(), HoneyBeeNavigationFragment.class.getName(),
            "cn.dranevex.mobileoa.ui.fragment.MineNavigationFragment"};
    private final int[] mTitleID = {R.string.home_fragment_title, R.string.todo_fragment_title,
            R.string.message_fragment_title, R.string.mine_fragment_title};
    private final int[] mImageID = {R.drawable.main_nav_home_selector, R.drawable.main_nav_todo_selector,
            R.drawable.main_nav_message_selector, R.drawable.main_nav_mine_selector};

    private final Fragment[] mFragments = new Fragment[mFragmentsClass.length];
    private final View[] mTabs = new View[mFragmentsClass.length];
    private LinearLayout mTabBar;
    private int mCurrent = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        initView();
        loadDataAndShowUi();
        registerListener();
    }

    @Override
    public void initView() {
        mTabBar = (LinearLayout) findViewById(R.id.ll_navigation_tabs);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < mTabs.length; i++) {
            View tab = inflater.inflate(R.layout.view_nav_tab_item, mTabBar, false);
            ((ImageView) tab.findViewById(R.id.tab_item_image)).setImageResource(mImageID[i]);
            ((TextView) tab.findViewById(R.id.tab_item_text)).setText(mTitleID[i]);
            mTabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            mTabs[i] = tab;
        }
    }

    @Override
    public void loadDataAndShowUi() {
        selectTab(TAB_HOME);
    }

    @Override
    public void registerListener() {
        for (int i = 0; i < mTabs.length; i++) {
            final int index = i;
            mTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
        EventBus.getDefault().register(this);
    }

    /** Shows the tab's page (made on its first showing) and hides the one shown before. */
    public void selectTab(int index) {
        if (index == mCurrent) {
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (mCurrent >= 0) {
            transaction.hide(mFragments[mCurrent]);
        }
        if (mFragments[index] == null) {
            mFragments[index] = Fragment.instantiate(this, mFragmentsClass[index]);
            transaction.add(R.id.fl_navigation_content, mFragments[index], mFragmentsClass[index]);
        } else {
            transaction.show(mFragments[index]);
        }
        transaction.commitAllowingStateLoss();
        mCurrent = index;
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == index);
        }
        // The home page draws its head under the status bar; the other tabs have a blue bar.
        if (index == TAB_HOME) {
            StatusBarCompat.translucentStatusBar(this, true);
        } else {
            StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_0099e6));
        }
    }

    public int getCurrentTab() {
        return mCurrent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The app is in front: the count that pushes put on the launcher icon is read.
        if (AppConfig.getInstance(this).getUnreadMsgCount() > 0) {
            AppConfig.getInstance(this).setUnReadMsgCount(0);
            ShortcutBadger.removeCount(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /** The server no longer knows the user, or the user signed out: back to the login screen. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LogoutEvent event) {
        AppUtil.logout2(this);
    }

    /** The todo count on the todo tab. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        TextView todoBadge = (TextView) mTabs[TAB_TODO].findViewById(R.id.tab_item_badge);
        todoBadge.setVisibility(event.isTodoNum() ? View.VISIBLE : View.GONE);
        todoBadge.setText(event.getTodoNum() > 99 ? "99+" : String.valueOf(event.getTodoNum()));
    }

    /** The home page hands on the user's IM id and token: the IM library signs in with them. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHoneyBeeLoginEvent(HoneyBeeLoginEvent event) {
        if (TextUtils.isEmpty(event.getQsUid()) || TextUtils.isEmpty(event.getQsToken())) {
            return;
        }
        final AppConfig config = AppConfig.getInstance(this);
        UCSDK.login(event.getQsUid(), event.getQsToken(), new UCLoginCallback() {
            @Override
            public void onSuccess() {
                config.setBeeLoginState(true);
            }

            @Override
            public void onError(UCError error) {
                config.setBeeLoginState(false);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchTabEvent(SwitchTabEvent event) {
        selectTab(TAB_HOME);
    }
}
