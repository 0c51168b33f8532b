package com.sellelor.uc.activity.contact;

import android.content.Intent;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInRunner;

import static org.junit.Assert.assertTrue;

/**
 * Job 1, the discussion list: the address book's discussions bar lists the user's discussions (not
 * its groups), beside its letter bar (GroupSideBar).
 */
@RunWith(StandInRunner.class)
public class DiscussionListJobTest {

    @Test
    public void listsDiscussionsNotGroups() {
        MainActivity main = AddressBookJobTest.mainShell();
        Intent tab = ReflectionHelpers.getField(main, "addrIntent");
        AddressBookActivity book = ImFlow.start(AddressBookActivity.class, tab);
        book.findViewById(R.id.multi_chat_area).performClick();
        DiscussionListActivity discussions = (DiscussionListActivity) ImFlow.next(DiscussionListActivity.class);
        ImFlow.waitFor(() -> ImFlow.text(discussions.getWindow().getDecorView()).contains("项目讨论组"));
        String shown = ImFlow.text(discussions.getWindow().getDecorView());
        assertTrue(shown, !shown.contains("研发部群"));
        assertTrue(discussions.findViewById(R.id.common_sidebar) instanceof GroupSideBar);
    }
}
