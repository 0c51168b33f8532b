package com.sellelor.uc.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.dranevex.mobileoa.ui.fragment.HoneyBeeNavigationFragment;

import com.sellelor.external.swipe.listview.SwipeMenuView;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatRoomActivity;
import com.sellelor.uc.activity.msgmgr.SessionListActivity;
import com.sellelor.uc.biz.msgmgr.SessionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInRunner;
import standin.im.screens.Peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The session list: a session appears, follows new messages, is pinned, opened and deleted. */
@RunWith(StandInRunner.class)
public class SessionListJobTest {

    @Test
    public void sessions() {
        ImFlow.fresh();
        ImFlow.signIn("zhangsan@example.com");
        Peer.sendText(1002, 1001, false, "你好");
        SessionListActivity list = ImFlow.start(SessionListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SessionListActivity.class));
        View window = list.getWindow().getDecorView();
        ImFlow.waitFor(() -> ImFlow.text(window).contains("李四\n你好"));
        Peer.sendText(1002, 1001, false, "在吗");
        ImFlow.waitFor(() -> ImFlow.text(window).contains("2\n") && ImFlow.text(window).contains("李四\n在吗"));

        ListView lv = (ListView) list.findViewById(android.R.id.list);
        int row = lv.getHeaderViewsCount();
        SessionInfo session = (SessionInfo) lv.getItemAtPosition(row);
        clickMenu(lv, row, 0); // 置顶
        ImFlow.waitFor(session::isTopSession);

        lv.performItemClick(lv.getChildAt(row), row, row);
        Intent chat = ImFlow.nextIntent();
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());

        clickMenu(lv, row, 1); // 删除
        ImFlow.waitFor(() -> !ImFlow.text(window).contains("李四"));
    }

    /** The OA's IM tab embeds the same list (SessionListFragment), titled by the tab. */
    @Test
    public void inOaImTab() {
        ImFlow.fresh();
        ImFlow.signIn("zhangsan@example.com");
        Peer.sendText(1002, 1001, false, "你好");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        container.setId(View.generateViewId());
        host.setContentView(container);
        host.getFragmentManager().beginTransaction().add(container.getId(), new HoneyBeeNavigationFragment()).commit();
        ImFlow.waitFor(() -> ImFlow.text(container).contains("李四\n你好"));
        assertTrue(ImFlow.text(container).startsWith(host.getString(cn.dranevex.mobileoa.R.string.nav_message)));
    }

    /** Clicks button index of the swipe menu of the list row. */
    private static void clickMenu(ListView lv, int position, int index) {
        View rowView = lv.getChildAt(position - lv.getFirstVisiblePosition());
        SwipeMenuView menu = find(rowView);
        ((ViewGroup) menu).getChildAt(index).performClick();
    }

    private static SwipeMenuView find(View v) {
        if (v instanceof SwipeMenuView) {
            return (SwipeMenuView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                SwipeMenuView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
