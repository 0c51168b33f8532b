package com.sellelor.uc.activity.select;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.chat.ChatRoomActivity;
import com.sellelor.uc.activity.contact.AddressBookActivity;
import com.sellelor.uc.activity.contact.AddressBookJobTest;
import com.sellelor.uc.activity.search.SearchActivity;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Department;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInRunner;
import standin.im.ImServer;
import standin.im.ImState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The address book's start-chat button opens the contact picker; two chosen contacts start
 * a discussion with them and open its chat. The session list's 发起聊天 opens the picker with its
 * tags screen (高级搜索).
 */
@RunWith(StandInRunner.class)
public class SelectContacterJobTest {

    @Test
    public void twoContactsStartADiscussion() {
        MainActivity main = AddressBookJobTest.mainShell();
        AddressBookActivity book = ImFlow.tab(main, R.id.home_addressbook_radiobtn, AddressBookActivity.class);
        book.findViewById(R.id.common_option_btn).performClick();
        SelectContacterActivity select = ImFlow.next(SelectContacterActivity.class);

        ListView list = (ListView) select.findViewById(R.id.addressbook_contacter_select_list_view);
        ImFlow.waitFor(() -> tap(list, "王五", false) >= 0);
        tap(list, "李四", true);
        tap(list, "王五", true);
        ImFlow.waitFor(() -> select.findViewById(R.id.confirm_btn).isEnabled());
        select.findViewById(R.id.confirm_btn).performClick();

        // the chat of the new discussion is asked for
        Intent chat = ImFlow.nextIntent();
        while (chat.getComponent() == null || !ChatRoomActivity.class.getName().equals(chat.getComponent().getClassName())) {
            chat = ImFlow.nextIntent();
        }
        ImState.Group made = null;
        for (ImState.Group g : ImServer.get().state().groupsOf(1001)) {
            if (g.members.contains(1002) && g.members.contains(1003) && g.id != 5001) {
                made = g;
            }
        }
        assertTrue("a new discussion with 李四 and 王五", made != null);
        assertEquals(3, made.members.size());
    }

    /** The picker's search offers the server search for a typed keyword; a tap on it finds the contact. */
    @Test
    public void pickerSearchFindsContact() {
        MainActivity main = AddressBookJobTest.mainShell();
        AddressBookActivity book = ImFlow.tab(main, R.id.home_addressbook_radiobtn, AddressBookActivity.class);
        book.findViewById(R.id.common_option_btn).performClick();
        SelectContacterActivity select = ImFlow.next(SelectContacterActivity.class);
        select.findViewById(R.id.common_search_btn).performClick();
        SearchActivity search = ImFlow.next(SearchActivity.class);

        ((EditText) search.findViewById(R.id.layer_search_et)).setText("li");
        ImFlow.click(search.getWindow().getDecorView(), "搜索服务器：");
        ImFlow.waitFor(() -> ImFlow.text(search.getWindow().getDecorView()).contains("李四"));
    }

    /** The tags screen's search bar opens the search, its part hidden meanwhile and shown again on the way back. */
    @Test
    public void tagsScreenFromStartChat() {
        MainActivity main = AddressBookJobTest.mainShell();
        main.findViewById(R.id.home_message_radiobtn).performClick();
        main.getCurrentActivity().findViewById(R.id.common_complete_btn).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // the menu's entries, each with its word
        for (String word : new String[] {"发起聊天", "召开会议", "新建项目组"}) {
            ImFlow.waitFor(() -> ImFlow.onScreen(menu, word) != null);
        }
        ImFlow.tap(menu, "发起聊天");
        SelectContacterActivity select = ImFlow.next(SelectContacterActivity.class);
        select.findViewById(R.id.high_level_rl).performClick();
        HighLevelActivity tags = ImFlow.next(HighLevelActivity.class);

        View hidden = tags.findViewById(R.id.hidden_bar);
        tags.findViewById(R.id.search_bar).performClick();
        assertEquals(View.GONE, hidden.getVisibility());
        assertEquals(com.sellelor.uc.activity.search.SearchActivity.class.getName(), ImFlow.nextIntent().getComponent().getClassName());
        ImFlow.controller(tags).pause().resume();
        assertEquals(View.VISIBLE, hidden.getVisibility());
        View back = tags.findViewById(R.id.common_back_btn);
        assertTrue("the back button has a size to tap", back.getWidth() > 0 && back.getHeight() > 0);
        back.performClick();
        assertTrue(tags.isFinishing());
    }

    /** On the tags screen's department tag, a department with people but no sub-departments says so and stays listed. */
    @Test
    public void departmentWithPeopleOnly() {
        View box = departmentTag(AddressBookJobTest.mainShell());
        ImFlow.tap(box, "研发部");
        ImFlow.waitFor(() -> "没有下级部门".equals(ShadowToast.getTextOfLatestToast()));
        ImFlow.waitForCommonTasks();
        ImFlow.waitFor(() -> ImFlow.onScreen(box, "市场部") != null);
    }

    /**
     * On the tags screen's department tag, a group with nothing under it picked from a breadcrumb's
     * menu leaves that breadcrumb's department listed (its two groups), and its menu opens again.
     */
    @Test
    public void departmentMenuPicksGroupWithoutSubGroups() {
        MainActivity main = AddressBookJobTest.mainShell();
        // 研发部 gets two groups, and 前端组 one of its own
        String[][] groups = {{"4", "前端组", "2"}, {"5", "测试组", "2"}, {"6", "组件组", "4"}};
        for (String[] g : groups) {
            ImState.Dept d = new ImState.Dept();
            d.id = Integer.parseInt(g[0]);
            d.name = g[1];
            d.parent = Integer.parseInt(g[2]);
            ImServer.get().state().depts.put(d.id, d);
        }
        View box = departmentTag(main);
        ImFlow.tap(box, "研发部");
        ImFlow.waitForCommonTasks();
        ImFlow.tap(box, "前端组");
        ImFlow.waitForCommonTasks();
        ImFlow.waitFor(() -> ImFlow.onScreen(box, "组件组") != null);
        View bar = box.findViewById(R.id.horizontal_slip_container);

        ImFlow.onScreen(bar, "研发部").performLongClick();
        ImFlow.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "测试组");
        ImFlow.waitForCommonTasks();
        ImFlow.waitFor(() -> ImFlow.onScreen(bar, "研发部") != null);
        ImFlow.onScreen(bar, "研发部").performLongClick();
        ListView list = (ListView) box.findViewById(R.id.listview);
        assertEquals(2, list.getCount());
        assertEquals("测试组", ((Department) list.getItemAtPosition(1)).deptName);
    }

    /** The tags screen left while a department of its department tag is still loading: its answer, come late, is let be. */
    @Test
    public void departmentTagLeftWhileLoading() {
        View box = departmentTag(AddressBookJobTest.mainShell());
        HighLevelActivity tags = (HighLevelActivity) box.getContext();
        ImFlow.waitForCommonTasks();
        synchronized (ImServer.get().state()) { // the server slow to answer: the user backs out meanwhile
            ImFlow.tap(box, "市场部");
            tags.findViewById(R.id.common_back_btn).performClick();
            ImFlow.controller(tags).pause().stop().destroy();
        }
        ImFlow.waitForCommonTasks();
        ImFlow.waitFor(() -> true);
    }

    /** The department tag of the tags screen that the session list's 发起聊天 picker opens. */
    static View departmentTag(MainActivity main) {
        main.findViewById(R.id.home_message_radiobtn).performClick();
        main.getCurrentActivity().findViewById(R.id.common_complete_btn).performClick();
        ImFlow.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "发起聊天");
        ImFlow.next(SelectContacterActivity.class).findViewById(R.id.high_level_rl).performClick();
        return ImFlow.next(HighLevelActivity.class).findViewById(R.id.container);
    }

    /** A checked contact shows in the chosen bar at the bottom; tapped there, it is chosen no more. */
    @Test
    public void chosenBarShowsAndDrops() {
        MainActivity main = AddressBookJobTest.mainShell();
        AddressBookActivity book = ImFlow.tab(main, R.id.home_addressbook_radiobtn, AddressBookActivity.class);
        book.findViewById(R.id.common_option_btn).performClick();
        SelectContacterActivity select = ImFlow.next(SelectContacterActivity.class);
        ListView list = (ListView) select.findViewById(R.id.addressbook_contacter_select_list_view);
        ImFlow.waitFor(() -> tap(list, "李四", false) >= 0);
        tap(list, "李四", true);
        AdapterView<?> bar = (AdapterView<?>) select.findViewById(R.id.common_select_bar);
        ImFlow.waitFor(() -> select.findViewById(R.id.confirm_btn).isEnabled());
        assertEquals(1, bar.getAdapter().getCount());
        assertEquals("李四", ((Contacter) bar.getAdapter().getItem(0)).realName);

        bar.performItemClick(bar.getAdapter().getView(0, null, bar), 0, 0);
        assertEquals(0, bar.getAdapter().getCount());
        assertTrue(!select.findViewById(R.id.confirm_btn).isEnabled());
    }

    /** Finds the contact's row (and taps it); returns its position or -1. */
    static int tap(ListView list, String name, boolean click) {
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof Contacter && name.equals(((Contacter) o).realName)) {
                if (click) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                }
                return i;
            }
        }
        return -1;
    }
}
