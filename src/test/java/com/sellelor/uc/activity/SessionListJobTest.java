package com.sellelor.uc.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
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
import com.sellelor.uc.activity.msgmgr.CommonMsgListActivity;
import com.sellelor.uc.activity.msgmgr.SessionListActivity;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.DeptTransferConfirmContent;
import com.sellelor.uc.thrift.DeptUpdateContent;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.OrganizeProtoMessageId;
import com.sellelor.uc.thrift.OrganizeProtoMessageType;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInRunner;
import standin.im.ImServer;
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

    /**
     * An organization notice's session opens its list; pulled down at its top, the list shows its
     * loading row while older notices load, and a tap on that row leaves the list as it is.
     */
    @Test
    public void noticeListLoadingRowTapped() {
        MainActivity main = AddressBookJobTest.mainShell();
        UcMessageBody b = new UcMessageBody();
        b.setDeptUpdate(new DeptUpdateContent(2, "研发部", "研发中心"));
        sendOrganize(OrganizeProtoMessageId.DeptUpdate, 1, b);
        SessionListActivity list = ImFlow.tab(main, R.id.home_message_radiobtn, SessionListActivity.class);
        ImFlow.click(list.getWindow().getDecorView(), "组织通知");
        CommonMsgListActivity notices = ImFlow.next(CommonMsgListActivity.class);
        ListView lv = (ListView) notices.findViewById(R.id.msg_system_list_list_view);
        ImFlow.waitFor(() -> lv.getCount() > lv.getHeaderViewsCount());

        View header = (View) notices.findViewById(R.id.common_loading_pbar).getParent();
        synchronized (ImServer.get().state()) { // the server slow to send the older notices
            long t = SystemClock.uptimeMillis();
            int x = lv.getWidth() / 2, y = lv.getHeight() / 4;
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y * 2, 0));
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y * 2, 0));
            ImFlow.waitFor(() -> header.isShown() && header.getHeight() > 0);
            lv.performItemClick(header, 0, lv.getItemIdAtPosition(0));
        }
        ImFlow.waitForCommonTasks();
        assertTrue(!notices.isFinishing() && lv.getCount() > lv.getHeaderViewsCount());
    }

    /** The organisation tells 张三 that 王五's transfer was rejected: the messages tab shows the rejection, not a confirmation. */
    @Test
    public void organizeRejectionShownAsRejected() {
        MainActivity main = AddressBookJobTest.mainShell();
        UcMessageBody b = new UcMessageBody();
        b.setDeptTransferConfirm(new DeptTransferConfirmContent(1003, "王五", "研发部"));
        sendOrganize(OrganizeProtoMessageId.DeptTransferReject, 1002, b);
        SessionListActivity list = ImFlow.tab(main, R.id.home_message_radiobtn, SessionListActivity.class);
        String rejected = list.getString(R.string.msg_org_employee_transfer_reject, "王五");
        ImFlow.waitFor(() -> ImFlow.text(list.getWindow().getDecorView()).contains(rejected));
    }

    /** The server sends 张三 (1001) an organisation message of the given id from the given sender. */
    private static void sendOrganize(OrganizeProtoMessageId id, int from, UcMessageBody b) {
        UcMessageHead h = new UcMessageHead();
        h.setId((int) (System.nanoTime() & 0x7fffffff));
        h.setVersion((short) 256);
        h.setAppid((short) AppId.AppOrganization.getValue());
        h.setProtocoltype((byte) OrganizeProtoMessageType.OrganizeType.getValue());
        h.setProtocolid((short) id.getValue());
        h.setPri((byte) 1);
        h.setControlPri((byte) 15);
        h.setChannelPri((short) 1);
        h.setFromJid(new JID(from, 1, 0));
        h.setTo(new JID(1001, 1, 0));
        ImServer.get().send(h, b);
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
