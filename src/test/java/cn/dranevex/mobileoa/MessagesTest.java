package cn.dranevex.mobileoa;

import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import cn.dranevex.mobileoa.ui.acttivity.BrowserActivity;
import cn.dranevex.mobileoa.ui.acttivity.MessagesActivity;
import cn.dranevex.mobileoa.ui.acttivity.NavigationActivity;
import standin.StandInRunner;

import static org.junit.Assert.assertTrue;

/** The messages, from the home tab's bell: list, more, open one. */
@RunWith(StandInRunner.class)
public class MessagesTest {

    @Before
    public void setUp() {
        MoaTests.reset();
    }

    @Test
    public void listMoreAndOpen() {
        NavigationActivity main = MoaTests.signIn("zhangsan", "Zs@2024pass");
        View bell = main.findViewById(R.id.main_message_badge);
        MoaTests.waitFor(() -> bell.getVisibility() == View.VISIBLE);
        MoaTests.click(main.findViewById(R.id.main_message_layout));
        MessagesActivity messages = MoaTests.next(MessagesActivity.class);
        ListView rows = messages.findViewById(R.id.lv_fragment_message_navigation_content);
        MoaTests.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 10);
        View refresh = messages.findViewById(R.id.srl_fragment_message_navigation_refresh);
        MoaTests.drag(refresh, -600);
        MoaTests.waitFor(() -> rows.getAdapter().getCount() == 12);
        MoaTests.drag(refresh, -600);
        MoaTests.waitFor(() -> messages.getString(R.string.toast_no_more).equals(MoaTests.toast()));

        MoaTests.scrollTo(rows, "信息安全培训");
        MoaTests.tap(rows, "信息安全培训");
        String url = MoaTests.next(BrowserActivity.class).getIntent().getStringExtra("webViewUrl");
        assertTrue(url, url.startsWith("https://oa.corp.example/news/22") && url.contains("userToken="));

        // All read now: no dot on the bell.
        MoaTests.comeBack(main);
        MoaTests.waitFor(() -> bell.getVisibility() == View.GONE);
    }
}
