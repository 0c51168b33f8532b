package cn.dranevex.mobileoa;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import cn.dranevex.mobileoa.event.MessageEvent;
import cn.dranevex.mobileoa.event.SwitchTabEvent;
import cn.dranevex.mobileoa.ui.acttivity.LoginActivity;
import cn.dranevex.mobileoa.ui.acttivity.NavigationActivity;
import cn.dranevex.mobileoa.ui.fragment.Home2NavigationFragment;
import cn.dranevex.mobileoa.ui.fragment.HoneyBeeNavigationFragment;
import cn.dranevex.mobileoa.ui.fragment.ToDoNavigationFragment;
import standin.StandInRunner;
import standin.oa.OaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main tabs and the events they post (logout codes 1 and 2, badge, tab switch). */
@RunWith(StandInRunner.class)
public class MainTabsTest {

    @Before
    public void setUp() {
        MoaTests.reset();
    }

    static View tab(NavigationActivity main, int index) {
        return ((ViewGroup) main.findViewById(R.id.ll_navigation_tabs)).getChildAt(index);
    }

    static Fragment shown(NavigationActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.fl_navigation_content) == null ? null
                : visible(main);
    }

    private static Fragment visible(NavigationActivity main) {
        for (Class<?> type : new Class<?>[]{Home2NavigationFragment.class, ToDoNavigationFragment.class,
                HoneyBeeNavigationFragment.class}) {
            Fragment f = main.getFragmentManager().findFragmentByTag(type.getName());
            if (f != null && f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void tabsBadgesAndSwitching() {
        NavigationActivity main = MoaTests.signIn("zhangsan", "Zs@2024pass");
        assertTrue(shown(main) instanceof Home2NavigationFragment);
        TextView todoBadge = tab(main, NavigationActivity.TAB_TODO).findViewById(R.id.tab_item_badge);
        MoaTests.waitFor(() -> todoBadge.getVisibility() == View.VISIBLE);
        assertEquals("15", todoBadge.getText().toString());
        assertEquals("待办", ((TextView) tab(main, 1).findViewById(R.id.tab_item_text)).getText().toString());

        MoaTests.click(tab(main, NavigationActivity.TAB_TODO));
        assertTrue(shown(main) instanceof ToDoNavigationFragment);
        MoaTests.click(tab(main, NavigationActivity.TAB_MESSAGE));
        assertTrue(shown(main) instanceof HoneyBeeNavigationFragment);

        EventBus.getDefault().post(new MessageEvent(120, MessageEvent.NEW_MESSAGE));
        MoaTests.idle();
        assertEquals("99+", todoBadge.getText().toString());

        EventBus.getDefault().post(new SwitchTabEvent());
        MoaTests.idle();
        assertEquals(NavigationActivity.TAB_HOME, main.getCurrentTab());
        assertTrue(shown(main) instanceof Home2NavigationFragment);
    }

    @Test
    public void signedOutByTheServerCode1AndCode2() {
        NavigationActivity main = MoaTests.signIn("zhangsan", "Zs@2024pass");
        MoaTests.waitFor(() -> MyApplication.getInstance().getCurLoginUser() != null); // the IM signed in from the home
        membersLoaded();
        OaServer.endSessions(); // code 1
        MoaTests.click(tab(main, NavigationActivity.TAB_TODO));
        MoaTests.waitFor(main::isFinishing);
        LoginActivity login = MoaTests.next(LoginActivity.class);
        assertFalse(AppConfig.getInstance(main).isLogin());
        assertNull(MyApplication.getInstance().getCurLoginUser()); // the IM's session ended too
        assertEquals("zhangsan", ((cn.dranevex.mobileoa.view.CustomEditText)
                login.findViewById(R.id.cet_activity_login_email)).getText().toString());

        NavigationActivity again = MoaTests.signInOn(login, "zhangsan", "Zs@2024pass");
        membersLoaded();
        OaServer.signInElsewhere("zhangsan@corp.example"); // code 2
        MoaTests.click(tab(again, NavigationActivity.TAB_TODO));
        MoaTests.waitFor(again::isFinishing);
        MoaTests.next(LoginActivity.class);
        assertFalse(AppConfig.getInstance(again).isLogin());
    }

    /** The task SDK's member load, which the IM's sign-in starts, is done: a sign-out clears that cache on another thread. */
    private static void membersLoaded() {
        MoaTests.waitFor(() -> com.sellelor.tasksdk.core.CacheManager.instance().getMember(1001) != null);
    }
}
