package cn.dranevex.mobileoa;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import cn.dranevex.mobileoa.support.ActSkip;
import cn.dranevex.mobileoa.ui.acttivity.AllApplicationActivity;
import cn.dranevex.mobileoa.ui.acttivity.ApplicationEditActivity;
import cn.dranevex.mobileoa.ui.acttivity.BrowserActivity;
import cn.dranevex.mobileoa.ui.acttivity.NavigationActivity;
import cn.dranevex.mobileoa.ui.acttivity.OfficeRecordActivity;
import cn.dranevex.mobileoa.ui.acttivity.SearchItemActivity;
import cn.dranevex.mobileoa.ui.acttivity.TodoListActivity;
import standin.StandInRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home tab, its applications, editing the often-used set, searching. */
@RunWith(StandInRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        MoaTests.reset();
    }

    @Test
    public void homeOpensEachKindOfApplication() {
        NavigationActivity main = MoaTests.signIn("zhangsan", "Zs@2024pass");
        View home = main.findViewById(R.id.home_root_layout);
        GridView often = main.findViewById(R.id.often_uses);
        MoaTests.waitFor(() -> often.getChildCount() == 3);
        ViewPager banner = main.findViewById(R.id.banner).findViewById(R.id.viewpager);
        assertTrue(banner.getAdapter().getCount() > 1);
        TextView news = main.findViewById(R.id.tv_fragment_home_navigation_news_abstract);
        assertTrue(news.getText().length() > 0);

        MoaTests.tap(often, "公告通知"); // type 1: web view
        assertEquals("https://oa.corp.example/notice", Uri(MoaTests.next(BrowserActivity.class).getIntent().getStringExtra("webViewUrl")));
        MoaTests.tap(often, "考勤打卡"); // type 3: the office record
        MoaTests.next(OfficeRecordActivity.class);
        MoaTests.tap(main.findViewById(R.id.all_applications), "合同审批"); // type 2: the todo list of its code
        TodoListActivity list = MoaTests.next(TodoListActivity.class);
        assertEquals("contract", list.getIntent().getStringExtra("todoTypeCode"));

        ActSkip.toAllApplication(main);
        AllApplicationActivity all = MoaTests.next(AllApplicationActivity.class);
        View content = all.findViewById(R.id.ll_activity_all_application_content);
        MoaTests.waitForText(content, "报销审批");
        MoaTests.waitForText(content, "电子邮箱");
    }

    private static String Uri(String url) {
        return url.substring(0, url.indexOf('?') < 0 ? url.length() : url.indexOf('?'));
    }

    @Test
    public void editTheOftenUsedSetAndSearch() {
        NavigationActivity main = MoaTests.signIn("zhangsan", "Zs@2024pass");
        GridView often = main.findViewById(R.id.often_uses);
        MoaTests.waitFor(() -> often.getChildCount() == 3);

        MoaTests.click(main.findViewById(R.id.tv_often_use_edit));
        ApplicationEditActivity edit = MoaTests.next(ApplicationEditActivity.class);
        View editOften = edit.findViewById(R.id.often_uses);
        MoaTests.click(button(editOften, "考勤打卡"));   // out
        View addContract = button(edit.findViewById(R.id.all_applications), "合同审批");
        assertEquals("the add button of an app not often used shows", View.VISIBLE, addContract.getVisibility());
        MoaTests.click(addContract); // in
        MoaTests.click(button(edit.findViewById(R.id.all_applications), "公告通知")); // already in
        assertEquals("不能重复添加", MoaTests.toast());
        MoaTests.click(edit.findViewById(R.id.done));
        MoaTests.waitFor(edit::isFinishing);
        assertEquals("编辑成功", MoaTests.toast());

        // Back on the home tab, which asks the server again.
        MoaTests.comeBack(main);
        MoaTests.waitFor(() -> MoaTests.find(often, "合同审批") != null && MoaTests.find(often, "考勤打卡") == null);

        MoaTests.click(main.findViewById(R.id.home_ll_search));
        SearchItemActivity search = MoaTests.next(SearchItemActivity.class);
        ListView results = search.findViewById(R.id.search_item_lv_content);
        EditText input = search.findViewById(R.id.search_item_et_input);
        MoaTests.type(input, "审批");
        MoaTests.waitFor(() -> results.getAdapter().getCount() == 3);
        MoaTests.type(input, "会议");
        MoaTests.waitFor(() -> results.getAdapter().getCount() == 0);
        MoaTests.type(input, "报销");
        MoaTests.waitFor(() -> results.getAdapter().getCount() == 1);
        MoaTests.waitFor(() -> results.getChildCount() == 1);
        MoaTests.tap(results, "报销审批");
        assertEquals("expense", MoaTests.next(TodoListActivity.class).getIntent().getStringExtra("todoTypeCode"));
    }

    /** The add or remove button on the tile that shows the name. */
    private static View button(View root, String name) {
        View view = MoaTests.find(root, name);
        while (((View) view.getParent()).findViewById(R.id.iv_button) == null) {
            view = (View) view.getParent();
        }
        return ((ViewGroup) view.getParent()).findViewById(R.id.iv_button);
    }
}
