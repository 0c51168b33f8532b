package cn.dranevex.mobileoa;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import cn.dranevex.mobileoa.ui.acttivity.KeySearchActivity;
import cn.dranevex.mobileoa.ui.acttivity.NavigationActivity;
import cn.dranevex.mobileoa.ui.acttivity.TodoListActivity;
import standin.StandInRunner;

import static org.junit.Assert.assertEquals;

/** The todo overview's three tabs, the todo list with paging and refresh, the keyword search. */
@RunWith(StandInRunner.class)
public class TodoTest {

    @Before
    public void setUp() {
        MoaTests.reset();
    }

    static View todoTab(NavigationActivity main) {
        MoaTests.click(MainTabsTest.tab(main, NavigationActivity.TAB_TODO));
        return main.findViewById(R.id.fl_navigation_content);
    }

    @Test
    public void overviewListPagingAndSearch() {
        NavigationActivity main = MoaTests.signIn("zhangsan", "Zs@2024pass");
        View todo = todoTab(main);
        MoaTests.waitForText(todo, "OA系统");
        MoaTests.tap(todo, "OA系统"); // the group opens
        MoaTests.tap(todo, "合同系统");
        MoaTests.waitForText(todo, "报销");
        MoaTests.waitForText(todo, "合同");

        MoaTests.click(main.findViewById(R.id.rb_fragment_todo_navigation_approved));
        MoaTests.waitFor(() -> MoaTests.text(todo).contains("OA系统 | 1"));
        MoaTests.click(main.findViewById(R.id.rb_fragment_todo_navigation_mine));
        MoaTests.waitFor(() -> MoaTests.text(todo).contains("OA系统 | 1"));
        MoaTests.click(main.findViewById(R.id.rb_fragment_todo_navigation_unapproved));

        MoaTests.tap(todo, "请假");
        TodoListActivity list = MoaTests.next(TodoListActivity.class);
        ListView rows = list.findViewById(R.id.lv_activity_todo_list_content);
        MoaTests.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 10);
        View refresh = list.findViewById(R.id.srl_activity_todo_list_refresh);
        MoaTests.drag(refresh, -600); // more
        MoaTests.waitFor(() -> rows.getAdapter().getCount() == 13);
        MoaTests.drag(refresh, -600); // nothing more
        MoaTests.waitFor(() -> list.getString(R.string.toast_no_more).equals(MoaTests.toast()));
        MoaTests.drag(refresh, 600); // refresh: the first page again
        MoaTests.waitFor(() -> rows.getAdapter().getCount() == 10);

        MoaTests.click(main.findViewById(R.id.todo_iv_search));
        KeySearchActivity search = MoaTests.next(KeySearchActivity.class);
        EditText key = search.findViewById(R.id.et_key_search);
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        MoaTests.idle();
        assertEquals("请输入搜索关键字", MoaTests.toast());
        MoaTests.type(key, "周八");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View found = search.findViewById(R.id.fl_key_search_content);
        MoaTests.waitForText(found, "周八请假1天（5月13日）");
        ListView results = found.findViewById(R.id.lv_activity_todo_list_content);
        assertEquals(1, results.getAdapter().getCount());
    }
}

