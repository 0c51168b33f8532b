package com.sellelor.uc.activity.select;

import android.content.Intent;
import android.widget.ListView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.conf.AddConferenceActivity;
import com.sellelor.uc.activity.contact.AddressBookJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.StandInRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 5 as the conference screen opens the picker: the invitee already chosen comes checked, a
 * contact ticked besides goes back to the new conference's attendees.
 */
@RunWith(StandInRunner.class)
public class SelectForConferenceTest {

    @Test
    public void chosenContactsGoBackToTheConference() {
        AddressBookJobTest.mainShell();
        Intent add = new Intent(RuntimeEnvironment.getApplication(), AddConferenceActivity.class)
                .putExtra("extra_conf_add_from_type", 3).putExtra("extra_conf_add_conf_name", "周会")
                .putExtra("extra_conf_add_party_ids", new int[]{1002});
        AddConferenceActivity conf = ImFlow.start(AddConferenceActivity.class, add);
        ImFlow.waitFor(() -> ImFlow.text(conf.getWindow().getDecorView()).contains("李四"));
        conf.startSelectContacter();
        SelectContacterActivity select = (SelectContacterActivity) ImFlow.next(SelectContacterActivity.class);

        ListView list = (ListView) select.findViewById(R.id.addressbook_contacter_select_list_view);
        ImFlow.waitFor(() -> SelectContacterJobTest.tap(list, "王五", false) >= 0);
        SelectContacterJobTest.tap(list, "王五", true);
        ImFlow.waitFor(() -> select.findViewById(R.id.confirm_btn).isEnabled());
        select.findViewById(R.id.confirm_btn).performClick();
        ImFlow.waitFor(select::isFinishing);
        shadowOf(conf).receiveResult(shadowOf(conf).getNextStartedActivityForResult().intent,
                shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        ImFlow.waitFor(() -> ImFlow.text(conf.getWindow().getDecorView()).contains("王五"));
        assertTrue(ImFlow.text(conf.getWindow().getDecorView()).contains("李四"));
    }
}
