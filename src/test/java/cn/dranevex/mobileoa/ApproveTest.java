package cn.dranevex.mobileoa;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import cn.dranevex.mobileoa.ui.acttivity.NavigationActivity;
import cn.dranevex.mobileoa.ui.acttivity.TodoListActivity;
import cn.dranevex.mobileoa.view.TabBarView;
import standin.StandInRunner;
import standin.oa.OaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Agree to or reject one todo from the list, batch approval; the list and the badge change. */
@RunWith(StandInRunner.class)
public class ApproveTest {

    @Before
    public void setUp() {
        MoaTests.reset();
    }

    private static void decide(ListView rows, String summary, int button, String reason) {
        MoaTests.click(MoaTests.near(rows, summary, button));
        PopupWindow popup = MoaTests.popup();
        Button send = popup.getContentView().findViewById(R.id.btn_activity_todo_list_reason_button);
        assertTrue("the reason is optional", send.isEnabled());
        MoaTests.type(popup.getContentView().findViewById(R.id.et_activity_todo_list_reason_content), reason);
        MoaTests.click(send);
    }

    @Test
    public void oneByOneThenBatch() {
        NavigationActivity main = MoaTests.signIn("zhangsan", "Zs@2024pass");
        TextView badge = MainTabsTest.tab(main, NavigationActivity.TAB_TODO).findViewById(R.id.tab_item_badge);
        MoaTests.waitFor(() -> "15".equals(badge.getText().toString()));
        View todo = TodoTest.todoTab(main);
        MoaTests.tap(MoaTests.waitForText(todo, "OA系统"), "OA系统");
        MoaTests.tap(todo, "请假");
        TodoListActivity list = MoaTests.next(TodoListActivity.class);
        ListView rows = list.findViewById(R.id.lv_activity_todo_list_content);
        MoaTests.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 10);

        decide(rows, "周八请假1天（5月13日）", R.id.btn_adapter_todo_list_item_unapproved_agree, "同意，请做好交接");
        MoaTests.waitFor(() -> "审批成功".equals(MoaTests.toast()));
        assertEquals("1", OaServer.todo(1011, "action"));
        decide(rows, "吴九请假1天（5月14日）", R.id.btn_adapter_todo_list_item_unapproved_reject, "本周人手不足");
        MoaTests.waitFor(() -> OaServer.todo(1012, "action").equals("2") && MoaTests.find(rows, "吴九请假1天（5月14日）") == null);
        decide(rows, "赵六请假2天（5月10日至5月11日）", R.id.btn_adapter_todo_list_item_unapproved_agree, "同意");
        MoaTests.waitFor(() -> "赵六的请假已被撤回".equals(MoaTests.toast()));

        TabBarView bar = list.findViewById(R.id.tbv_activity_todo_list_bar);
        MoaTests.click(bar.getmTvApprove()); // batch mode
        MoaTests.click(list.findViewById(R.id.iv_check)); // all
        MoaTests.click(list.findViewById(R.id.tv_agree));
        MoaTests.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        MoaTests.waitFor(() -> "已审批成功7项,失败1项".equals(MoaTests.toast()));
        assertEquals("1", OaServer.todo(1001, "status"));
        assertEquals("0", OaServer.todo(1020, "status")); // on the second page, not chosen
        MoaTests.waitFor(() -> rows.getAdapter().getCount() == 4); // the list again: 赵六's and the second page's three

        // A second batch of all leaves 赵六's alone. All of one row, that row unticked, all again: it is chosen.
        MoaTests.click(list.findViewById(R.id.iv_check));
        MoaTests.click(list.findViewById(R.id.tv_agree));
        MoaTests.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        MoaTests.waitFor(() -> rows.getAdapter().getCount() == 1);
        MoaTests.click(list.findViewById(R.id.iv_check));
        MoaTests.tap(list.findViewById(R.id.rl_no_refresh_listview), "赵六请假2天（5月10日至5月11日）");
        MoaTests.click(list.findViewById(R.id.iv_check));
        assertEquals("全选 已选1/1", ((TextView) list.findViewById(R.id.tv_count)).getText().toString());

        MoaTests.comeBack(main);
        MoaTests.waitFor(() -> "3".equals(badge.getText().toString()));
    }
}
