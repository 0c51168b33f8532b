package com.sellelor.uc.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.dranevex.mobileoa.AppConfig;
import cn.dranevex.mobileoa.MoaTests;
import cn.dranevex.mobileoa.ui.acttivity.NavigationActivity;

import com.sellelor.external.swipe.listview.SwipeMenuView;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatRoomActivity;
import com.sellelor.uc.activity.contact.AddressBookJobTest;
import com.sellelor.uc.activity.msgmgr.SessionListActivity;
import com.sellelor.uc.biz.msgmgr.SessionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInRunner;
import standin.im.screens.Peer;

import static org.junit.Assert.assertTrue;

/** The session list: a session appears, follows new messages, is pinned, opened and deleted. */
@RunWith(StandInRunner.class)
public class SessionListJobTest {

    @Test
    public void sessions() {
        MainActivity main = AddressBookJobTest.mainShell();
        Peer.sendText(1002, 1001, false, "你好");
        SessionListActivity list = ImFlow.tab(main, R.id.home_message_radiobtn, SessionListActivity.class);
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
        ImFlow.next(ChatRoomActivity.class);

        clickMenu(lv, row, 1); // 删除
        ImFlow.waitFor(() -> !ImFlow.text(window).contains("李四"));
    }

    /** The OA's message tab (after the OA sign-in, which signs the IM in) embeds the same list, titled by the tab. */
    @Test
    public void inOaImTab() {
        MoaTests.reset();
        ImFlow.fresh();
        NavigationActivity main = MoaTests.signIn("zhangsan", "Zs@2024pass");
        ImFlow.waitFor(() -> AppConfig.getInstance(main).getBeeLoginState());
        ImFlow.startChannel();
        Peer.sendText(1002, 1001, false, "你好");
        MoaTests.click(((ViewGroup) main.findViewById(cn.dranevex.mobileoa.R.id.ll_navigation_tabs)).getChildAt(NavigationActivity.TAB_MESSAGE));
        View content = main.findViewById(cn.dranevex.mobileoa.R.id.fl_navigation_content);
        ImFlow.waitFor(() -> ImFlow.text(content).contains("李四\n你好"));
        assertTrue(ImFlow.text(content).startsWith(main.getString(cn.dranevex.mobileoa.R.string.nav_message)));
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
