package cn.dranevex.mobileoa;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.dranevex.mobileoa.ui.acttivity.BrowserActivity;
import cn.dranevex.mobileoa.ui.acttivity.BrowserActivity4Orientation;
import cn.dranevex.mobileoa.ui.acttivity.LoginActivity;
import cn.dranevex.mobileoa.ui.acttivity.MyWebviewActivity;
import cn.dranevex.mobileoa.ui.acttivity.NavigationActivity;
import cn.dranevex.mobileoa.ui.acttivity.SearchItemActivity;
import cn.dranevex.mobileoa.ui.acttivity.SysBrowserActivity;
import cn.dranevex.mobileoa.ui.acttivity.WebViewActivity;
import standin.StandInRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The four web screens, the page's close and invalid-token commands, the robot's answer. */
@RunWith(StandInRunner.class)
public class WebViewTest {

    @Before
    public void setUp() {
        MoaTests.reset();
    }

    private static WebView web(WebViewActivity screen) {
        return screen.findViewById(R.id.wb_activity_webview_view);
    }

    /** What the page loaded last. */
    private static String loaded(WebViewActivity screen) {
        return shadowOf((android.webkit.WebView) web(screen).getView()).getLastLoadedUrl();
    }

    /** The page asks to go to the URL (a link or a script's location change). */
    private static void navigate(WebViewActivity screen, String url) {
        web(screen).getWebViewClient().shouldOverrideUrlLoading(web(screen), url);
        MoaTests.idle();
    }

    private static GridView often(NavigationActivity main) {
        GridView often = main.findViewById(R.id.often_uses);
        MoaTests.waitFor(() -> often.getChildCount() == 3);
        return often;
    }

    @Test
    public void browserLinksCloseAndInvalidToken() {
        NavigationActivity main = MoaTests.signIn("zhangsan", "Zs@2024pass");
        MoaTests.tap(often(main), "公告通知");
        BrowserActivity page = MoaTests.next(BrowserActivity.class);
        assertTrue(loaded(page), loaded(page).startsWith("https://oa.corp.example/notice?userToken="));
        navigate(page, "https://oa.corp.example/notice/12");
        assertEquals("https://oa.corp.example/notice/12", loaded(page));
        navigate(page, "https://command/?type=close");
        assertTrue(page.isFinishing());

        MoaTests.tap(often(main), "公告通知");
        BrowserActivity again = MoaTests.next(BrowserActivity.class);
        navigate(again, "https://command/?type=invalidtoken");
        assertTrue(again.isFinishing());
        assertTrue(main.isFinishing());
        MoaTests.next(LoginActivity.class);
        assertFalse(AppConfig.getInstance(main).isLogin());
    }

    @Test
    public void robotOrientationAndSystemBrowser() {
        NavigationActivity main = MoaTests.signIn("zhangsan", "Zs@2024pass");
        often(main);
        MoaTests.click(main.findViewById(R.id.robot));
        MyWebviewActivity robot = MoaTests.next(MyWebviewActivity.class);
        assertEquals("https://robot.corp.example/chat?q=%E5%BC%A0%E4%B8%89%E4%B8%B0", loaded(robot));

        MoaTests.click(main.findViewById(R.id.home_ll_search));
        SearchItemActivity search = MoaTests.next(SearchItemActivity.class);
        EditText input = search.findViewById(R.id.search_item_et_input);
        ListView results = search.findViewById(R.id.search_item_lv_content);
        MoaTests.type(input, "报表");
        MoaTests.waitFor(() -> results.getChildCount() == 1);
        MoaTests.tap(results, "报表中心");
        BrowserActivity4Orientation report = MoaTests.next(BrowserActivity4Orientation.class);
        assertTrue(loaded(report).startsWith("https://oa.corp.example/report?orientation4moa=all"));

        // The user refuses the phone-state permission the web screens ask for: the plain one opens.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true); // not "never again"
        MoaTests.tap(often(main), "公告通知");
        main.onRequestPermissionsResult(6, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        MoaTests.idle();
        SysBrowserActivity plain = MoaTests.next(SysBrowserActivity.class);
        assertTrue(loaded(plain).startsWith("https://oa.corp.example/notice"));
    }
}
