package com.sellelor.uc.activity.contact;


import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInRunner;

import static org.junit.Assert.assertTrue;

/**
 * The discussion list: the address book's discussions bar lists the user's discussions (not
 * its groups), beside its letter bar (GroupSideBar).
 */
@RunWith(StandInRunner.class)
public class DiscussionListJobTest {

    @Test
    public void listsDiscussionsNotGroups() {
        MainActivity main = AddressBookJobTest.mainShell();
        AddressBookActivity book = ImFlow.tab(main, R.id.home_addressbook_radiobtn, AddressBookActivity.class);
        book.findViewById(R.id.multi_chat_area).performClick();
        DiscussionListActivity discussions = ImFlow.next(DiscussionListActivity.class);
        ImFlow.waitFor(() -> ImFlow.text(discussions.getWindow().getDecorView()).contains("项目讨论组"));
        String shown = ImFlow.text(discussions.getWindow().getDecorView());
        assertTrue(shown, !shown.contains("研发部群"));
        assertTrue(discussions.findViewById(R.id.common_sidebar) instanceof GroupSideBar);
    }
}
