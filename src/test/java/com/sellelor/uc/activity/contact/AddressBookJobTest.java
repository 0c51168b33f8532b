package com.sellelor.uc.activity.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.chat.ChatRoomActivity;
import com.sellelor.uc.activity.login.SplashActivity;
import com.sellelor.uc.activity.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.StandInRunner;
import standin.im.ImServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The address book tab lists the signed-in user's contacts under their letters, the letter
 * side bar jumps to a letter, and the organisation tree opens department by department.
 */
@RunWith(StandInRunner.class)
public class AddressBookJobTest {

    /** The IM start up to the main shell; returns the shell. */
    public static MainActivity mainShell() {
        return mainShell("zhangsan@example.com");
    }

    /** The IM start of this account up to the main shell; returns the shell. */
    public static MainActivity mainShell(String account) {
        ImFlow.fresh();
        return shell(account);
    }

    /** The IM start of this account up to the main shell, the stand-ins as they are. */
    public static MainActivity shell(String account) {
        ImFlow.signIn(account);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        ImFlow.start(SplashActivity.class, launch);
        return ImFlow.next(MainActivity.class);
    }

    /** The user's card from the shell's address book, its detail loaded. */
    public static ContacterCardActivity card(MainActivity main, int userId) {
        AddressBookActivity book = ImFlow.tab(main, R.id.home_addressbook_radiobtn, AddressBookActivity.class);
        ImFlow.click(book.getWindow().getDecorView(), standin.im.ImServer.get().state().users.get(userId).name);
        ContacterCardActivity card = ImFlow.next(ContacterCardActivity.class);
        ImFlow.waitFor(() -> ImFlow.text(card.getWindow().getDecorView()).contains("同事（"));
        return card;
    }

    /** The group's chat from the address book's search: the keyword searched, the group's row tapped. */
    public static ChatRoomActivity groupChat(MainActivity main, String keyword, String group) {
        AddressBookActivity book = ImFlow.tab(main, R.id.home_addressbook_radiobtn, AddressBookActivity.class);
        book.findViewById(R.id.common_search_btn).performClick();
        Activity search = ImFlow.next(SearchActivity.class);
        EditText box = (EditText) search.findViewById(R.id.layer_search_et);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ImFlow.click(search.getWindow().getDecorView(), group);
        return ImFlow.next(ChatRoomActivity.class);
    }

    /** The chat with the user from the card's send-message button. */
    public static ChatRoomActivity chatWith(MainActivity main, int userId) {
        card(main, userId).findViewById(R.id.start_chat_tv).performClick();
        return ImFlow.next(ChatRoomActivity.class);
    }

    @Test
    public void contactsLettersAndOrganisationTree() {
        MainActivity main = mainShell();
        AddressBookActivity book = ImFlow.tab(main, R.id.home_addressbook_radiobtn, AddressBookActivity.class);
        ImFlow.waitFor(() -> ImFlow.text(book.getWindow().getDecorView()).contains("李四"));
        String shown = ImFlow.text(book.getWindow().getDecorView());
        assertTrue(shown, shown.contains("L\n")); // 王五's W group lies below the tab's fold

        SideBar bar = (SideBar) book.findViewById(R.id.common_sidebar);
        // the rows may come from the database at resume, before the load shows the side bar
        ImFlow.waitFor(() -> bar.getVisibility() == View.VISIBLE);
        // a finger on the side bar's "W" row (row 23 of 28) moves the list to 王五's group
        float y = bar.getHeight() * 23.5f / bar.getLetter().length;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        ListView list = (ListView) ((com.sellelor.external.pulltorefresh.library.PullToRefreshListView)
                book.findViewById(R.id.addressbook_contacter_list_view)).getRefreshableView();
        ImFlow.waitFor(() -> true);
        assertEquals("W", ((android.widget.TextView) book.findViewById(R.id.common_sidebar_dialog)).getText().toString());
        Object selected = list.getItemAtPosition(list.getSelectedItemPosition());
        assertEquals("王五", ((com.sellelor.uc.biz.contact.Contacter) selected).realName);

        book.findViewById(R.id.org_tree_area).performClick();
        OrganizationActivity top = ImFlow.next(OrganizationActivity.class);
        ImFlow.waitFor(() -> ImFlow.text(top.getWindow().getDecorView()).contains("市场部"));
        ListView depts = (ListView) top.findViewById(R.id.addressbook_organization_list_view);
        int rd = -1;
        for (int i = 0; i < depts.getCount(); i++) {
            if (depts.getItemAtPosition(i) instanceof com.sellelor.uc.biz.contact.Department
                    && "研发部".equals(((com.sellelor.uc.biz.contact.Department) depts.getItemAtPosition(i)).deptName)) {
                rd = i;
            }
        }
        assertTrue("研发部 listed", rd >= 0);
        depts.performItemClick(depts.getAdapter().getView(rd, null, depts), rd, depts.getItemIdAtPosition(rd));
        OrganizationActivity dept = ImFlow.next(OrganizationActivity.class);
        ImFlow.waitFor(() -> ImFlow.text(dept.getWindow().getDecorView()).contains("李四"));
        String members = ImFlow.text(dept.getWindow().getDecorView());
        assertTrue(members, members.contains("张三") && members.contains("测试工程师") && !members.contains("王五"));
    }

    /** A department page left before the server has sent its list leaves the next page's breadcrumb alone. */
    @Test
    public void departmentLeftEarlyLeavesNoBreadcrumb() {
        MainActivity main = mainShell();
        AddressBookActivity book = ImFlow.tab(main, R.id.home_addressbook_radiobtn, AddressBookActivity.class);
        book.findViewById(R.id.org_tree_area).performClick();
        OrganizationActivity top = ImFlow.next(OrganizationActivity.class);
        ImFlow.waitFor(() -> ImFlow.text(top.getWindow().getDecorView()).contains("市场部"));
        synchronized (ImServer.get().state()) { // the server slow to answer: the user backs out meanwhile
            ImFlow.click(top.getWindow().getDecorView(), "研发部");
            OrganizationActivity dept = ImFlow.next(OrganizationActivity.class);
            dept.findViewById(R.id.common_back_btn).performClick();
            ImFlow.controller(dept).pause().stop().destroy();
        }
        ImFlow.waitForCommonTasks();
        long left = System.currentTimeMillis(), leftUp = SystemClock.uptimeMillis();
        // past the list's double-tap guard
        ImFlow.waitFor(() -> System.currentTimeMillis() - left > 1000 && SystemClock.uptimeMillis() - leftUp > 1000);

        ImFlow.click(top.getWindow().getDecorView(), "市场部");
        OrganizationActivity market = ImFlow.next(OrganizationActivity.class);
        View bar = market.findViewById(R.id.horizontal_slip_container);
        ImFlow.waitFor(() -> ImFlow.text(bar).contains("市场部"));
        assertEquals("通讯录\n组织架构\n市场部", ImFlow.text(bar).trim());
    }
}
