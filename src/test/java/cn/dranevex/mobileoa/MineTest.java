package cn.dranevex.mobileoa;

import android.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.star.lockpattern.widget.LockPatternView;
import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.dranevex.mobileoa.ui.acttivity.ContactUsActivity;
import cn.dranevex.mobileoa.ui.acttivity.LockPatternActivity;
import cn.dranevex.mobileoa.ui.acttivity.LoginActivity;
import cn.dranevex.mobileoa.ui.acttivity.NavigationActivity;
import cn.dranevex.mobileoa.ui.acttivity.NewOpenAdActivity;
import cn.dranevex.mobileoa.ui.acttivity.QrCodeActivity;
import cn.dranevex.mobileoa.ui.fragment.MineNavigationFragment;
import cn.jpush.android.api.JPushInterface;
import standin.StandInRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mine: the user card, push switch, QR code, contact us, gesture lock, sign out. */
@RunWith(StandInRunner.class)
public class MineTest {

    @Before
    public void setUp() {
        MoaTests.reset();
    }

    static View mine(NavigationActivity main) {
        MoaTests.click(MainTabsTest.tab(main, NavigationActivity.TAB_MINE));
        Fragment mine = main.getFragmentManager().findFragmentByTag(MineNavigationFragment.class.getName());
        return mine.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A finger draws over the dots (0..8, row by row) of the pattern view. */
    static void draw(LockPatternView view, int... dots) {
        MoaTests.idle();
        float size = Math.min(view.getWidth(), view.getHeight()) / 3f;
        assertTrue("the pattern view is laid out", size > 0);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            float x = (dots[i] % 3 + 0.5f) * size;
            float y = (dots[i] / 3 + 0.5f) * size;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        float x = (dots[dots.length - 1] % 3 + 0.5f) * size;
        float y = (dots[dots.length - 1] / 3 + 0.5f) * size;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + dots.length * 10, MotionEvent.ACTION_UP, x, y, 0));
        MoaTests.idle();
    }

    @Test
    public void cardPushQrContactAndSignOut() {
        NavigationActivity main = MoaTests.signIn("zhangsan", "Zs@2024pass");
        // The home page hands the IM login on (HoneyBeeLoginEvent): the IM library signs in.
        MoaTests.waitFor(() -> MyApplication.getInstance().getCurLoginUser() != null);
        View root = mine(main);
        assertEquals("张三丰", text(root, R.id.tv_fragment_mine_navigation_name));
        assertEquals("三丰", text(root, R.id.tv_fragment_mine_navigation_head_name));
        assertEquals("信息技术部", text(root, R.id.tv_fragment_mine_navigation_department));
        assertEquals("A1001", text(root, R.id.tv_fragment_mine_number));
        assertEquals(View.INVISIBLE, root.findViewById(R.id.ll_email_layout).getVisibility()); // type 1

        SwitchButton push = root.findViewById(R.id.mine_push_switch);
        assertTrue(push.isChecked());
        push.toggle();
        assertTrue(JPushInterface.isPushStopped(main));
        push.toggle();
        assertFalse(JPushInterface.isPushStopped(main));

        MoaTests.click(root.findViewById(R.id.mine_ll_share));
        QrCodeActivity qr = MoaTests.next(QrCodeActivity.class);
        qr.finish();
        MoaTests.comeBack(main);
        MoaTests.click(root.findViewById(R.id.mine_ll_mail));
        ContactUsActivity contact = MoaTests.next(ContactUsActivity.class);
        WebView page = contact.findViewById(R.id.activity_contact_us_wv);
        assertEquals("https://oa.example/email.html", shadowOf(page).getLastLoadedUrl());
        contact.finish();
        MoaTests.comeBack(main);

        String token = AppConfig.getInstance(main).userToken();
        MoaTests.click(root.findViewById(R.id.btn_fragment_mine_navigation_logout));
        MoaTests.waitFor(main::isFinishing);
        LoginActivity login = MoaTests.next(LoginActivity.class);
        assertFalse(AppConfig.getInstance(login).isLogin());
        assertNull(MyApplication.getInstance().getCurLoginUser());
        assertFalse(standin.oa.OaServer.signedIn(token));
    }

    @Test
    public void gestureLockMadeInMineThenAskedAtTheNextStart() {
        NavigationActivity main = MoaTests.signIn("zhangsan", "Zs@2024pass");
        View root = mine(main);
        // The gesture switch shows on while no gesture is kept: the first tap turns it off, the
        // second asks for a new gesture.
        android.widget.ListView rows = root.findViewById(R.id.lv_fragment_mine_navigation_items);
        MoaTests.tap(rows, "手势密码");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the switch slides over
        assertFalse(LockPatternConfig.getInstance(main).lockPattern());
        assertNull(MoaTests.peek());
        MoaTests.tap(rows, "手势密码");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LockPatternActivity create = MoaTests.next(LockPatternActivity.class);
        LockPatternView pattern = create.findViewById(R.id.lpv_activity_lock_pattern_view);
        TextView hint = create.findViewById(R.id.tv_activity_lock_pattern_hint);
        draw(pattern, 0, 1, 2, 5);
        assertEquals("至少连接5个点，请重新绘制", hint.getText().toString());
        draw(pattern, 0, 1, 2, 5, 8);
        assertEquals("请再次绘制解锁图案", hint.getText().toString());
        draw(pattern, 0, 1, 2, 5, 4);
        assertEquals("与上次绘制不一致，请重新绘制", hint.getText().toString());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100)); // starts over
        draw(pattern, 0, 1, 2, 5, 8);
        draw(pattern, 0, 1, 2, 5, 8);
        assertTrue(create.isFinishing());
        assertTrue(LockPatternConfig.getInstance(main).lockPattern());
        MoaTests.comeBack(main);

        // The next start asks for the gesture: a wrong one, then the right one opens the tabs.
        ShadowDialog.reset();
        MoaTests.launch();
        NewOpenAdActivity ad = MoaTests.next(NewOpenAdActivity.class);
        MoaTests.click(ad.findViewById(R.id.act_open_ad_desc));
        LockPatternActivity check = MoaTests.next(LockPatternActivity.class);
        LockPatternView lock = check.findViewById(R.id.lpv_activity_lock_pattern_view);
        draw(lock, 0, 1, 2, 5, 4);
        assertEquals("手势密码错误，请重试", ((TextView) check.findViewById(R.id.tv_activity_lock_pattern_hint)).getText().toString());
        draw(lock, 0, 1, 2, 5, 8);
        MoaTests.next(NavigationActivity.class);

        // Five wrong gestures lead to the password login.
        MoaTests.launch();
        MoaTests.click(MoaTests.next(NewOpenAdActivity.class).findViewById(R.id.act_open_ad_desc));
        LockPatternActivity again = MoaTests.next(LockPatternActivity.class);
        for (int i = 0; i < 5; i++) {
            draw(again.findViewById(R.id.lpv_activity_lock_pattern_view), 8, 7, 6, 3, 0);
        }
        MoaTests.waitFor(again::isFinishing);
        LoginActivity login = MoaTests.next(LoginActivity.class);
        assertFalse(AppConfig.getInstance(login).isLogin());
    }
}
