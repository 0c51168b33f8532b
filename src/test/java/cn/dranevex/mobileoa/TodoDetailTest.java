package cn.dranevex.mobileoa;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import cn.dranevex.mobileoa.ui.acttivity.ApprovedNewProgressActivity;
import cn.dranevex.mobileoa.ui.acttivity.ApprovedProgressActivity;
import cn.dranevex.mobileoa.ui.acttivity.NavigationActivity;
import cn.dranevex.mobileoa.ui.acttivity.TodoDetailImageShowActivity;
import cn.dranevex.mobileoa.ui.acttivity.TodoDetailInfoActivity;
import cn.dranevex.mobileoa.ui.acttivity.TodoDetailInfoNewActivity;
import cn.dranevex.mobileoa.ui.acttivity.TodoDetailListShowActivity;
import cn.dranevex.mobileoa.ui.acttivity.TodoDetailSelectPeopleActivity;
import cn.dranevex.mobileoa.ui.acttivity.TodoListActivity;
import cn.dranevex.mobileoa.ui.dialog.PhotoViewDialog;
import standin.StandInRunner;
import standin.oa.OaServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The classic and the BPM todo detail, their attachments, people and progress screens. */
@RunWith(StandInRunner.class)
public class TodoDetailTest {

    @Before
    public void setUp() {
        MoaTests.reset();
    }

    static TodoListActivity list(NavigationActivity main, String group, String type) {
        View todo = TodoTest.todoTab(main);
        MoaTests.tap(MoaTests.waitForText(todo, group), group);
        MoaTests.tap(todo, type);
        TodoListActivity list = MoaTests.next(TodoListActivity.class);
        ListView rows = list.findViewById(R.id.lv_activity_todo_list_content);
        MoaTests.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        return list;
    }

    /** The attachment is saved and handed to a viewer app, with the server's bytes. */
    private static void opensInAnotherApp(Activity detail, String name) throws Exception {
        MoaTests.tap(detail.getWindow().getDecorView(), name);
        MoaTests.waitFor(() -> MoaTests.peek() != null);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("cn.dranevex.mobileoa.fileprovider", view.getData().getAuthority());
        File saved = new File(Environment.getExternalStorageDirectory(), "file/" + name);
        assertArrayEquals(OaServer.file(name), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void classic() throws Exception {
        NavigationActivity main = MoaTests.signIn("zhangsan", "Zs@2024pass");
        TodoListActivity list = list(main, "OA系统", "请假");
        MoaTests.tap(list.findViewById(R.id.lv_activity_todo_list_content), "李四光请假3天（5月6日至5月8日）");
        TodoDetailInfoActivity detail = MoaTests.next(TodoDetailInfoActivity.class);
        View screen = detail.getWindow().getDecorView();
        MoaTests.waitForText(screen, "请假申请");

        opensInAnotherApp(detail, "leave-1001.txt");
        MoaTests.tap(screen, "photo-1001.png");
        MoaTests.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PhotoViewDialog);
        ShadowDialog.getLatestDialog().dismiss();

        MoaTests.tap(screen, "审批进度");
        ApprovedProgressActivity progress = MoaTests.next(ApprovedProgressActivity.class);
        MoaTests.waitFor(() -> MoaTests.text(progress.getWindow().getDecorView()).contains("张三丰 | 待审批"));

        MoaTests.tap(screen, "驳回");
        assertEquals("您尚未填写审批意见", MoaTests.toast());
        EditText opinion = screen.findViewById(R.id.appvoal_edit);
        MoaTests.type(opinion, "不同意");
        MoaTests.type(opinion, ""); // cleared again: rejecting still needs an opinion
        ShadowToast.reset();
        MoaTests.tap(screen, "驳回");
        assertEquals("您尚未填写审批意见", MoaTests.toast());
        MoaTests.type(opinion, "同意，注意交接");
        MoaTests.tap(screen, "同意");
        MoaTests.waitFor(detail::isFinishing);
        assertEquals(10008, shadowOf(detail).getResultCode());
        assertEquals("1", OaServer.todo(1001, "status"));
        assertEquals("同意，注意交接", OaServer.todo(1001, "description"));
    }

    @Test
    public void bpmWithNextApprover() throws Exception {
        NavigationActivity main = MoaTests.signIn("zhangsan", "Zs@2024pass");
        TodoListActivity list = list(main, "OA系统", "报销");
        MoaTests.tap(list.findViewById(R.id.lv_activity_todo_list_content), "李四光差旅报销2380.00元");
        TodoDetailInfoNewActivity detail = MoaTests.next(TodoDetailInfoNewActivity.class);
        View screen = detail.getWindow().getDecorView();
        MoaTests.waitForText(screen, "差旅报销流程");

        MoaTests.tap(screen, "交通");
        TodoDetailListShowActivity rows = MoaTests.next(TodoDetailListShowActivity.class);
        MoaTests.waitForText(rows.getWindow().getDecorView(), "1580.00");
        opensInAnotherApp(detail, "expense-1004.txt");
        MoaTests.tap(screen, "ticket-1004.png");
        MoaTests.waitFor(() -> MoaTests.peek() != null);
        assertTrue(MoaTests.next(TodoDetailImageShowActivity.class) != null);
        MoaTests.tap(screen, "审批进度");
        ApprovedNewProgressActivity progress = MoaTests.next(ApprovedNewProgressActivity.class);
        MoaTests.waitForText(progress.getWindow().getDecorView(), "当前张三丰<zhangsan>正在审批中");

        MoaTests.click(detail.findViewById(R.id.act_todo_detail_submit));
        assertEquals("请选择审批结论", MoaTests.toast());
        MoaTests.tap(screen, "驳回");
        MoaTests.click(detail.findViewById(R.id.act_todo_detail_submit));
        assertEquals("请填写审批意见", MoaTests.toast());
        MoaTests.tap(screen, "同意");
        MoaTests.click(detail.findViewById(R.id.act_todo_detail_submit));
        MoaTests.waitFor(() -> MoaTests.peek() != null);

        TodoDetailSelectPeopleActivity people = MoaTests.next(TodoDetailSelectPeopleActivity.class);
        MoaTests.click(people.findViewById(R.id.act_todo_detail_submit));
        assertEquals("请选择审批人", MoaTests.toast());
        MoaTests.tap(people.findViewById(R.id.todo_select_lv_content), "王五");
        MoaTests.click(people.findViewById(R.id.act_todo_detail_submit));
        MoaTests.waitFor(people::isFinishing);
        MoaTests.returnResult(people, detail);
        assertTrue(detail.isFinishing());
        assertEquals("1", OaServer.todo(1004, "status"));
    }
}
