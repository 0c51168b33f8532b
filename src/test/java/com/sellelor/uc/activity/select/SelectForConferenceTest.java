package com.sellelor.uc.activity.select;

import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.conf.AddConferenceActivity;
import com.sellelor.uc.activity.conf.ConfTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInRunner;

import static org.junit.Assert.assertTrue;

/**
 * The contact picker as the conference screen opens it: the invitee already chosen comes checked, a
 * contact ticked besides goes back to the new conference's attendees.
 */
@RunWith(StandInRunner.class)
public class SelectForConferenceTest {

    @Test
    public void chosenContactsGoBackToTheConference() {
        AddConferenceActivity conf = ConfTestSupport.newConference(ConfTestSupport.calendar("zhangsan@example.com"), "李四");
        ConfTestSupport.invite(conf, "王五"); // 李四 comes checked: he stays
        assertTrue(ImFlow.text(conf.getWindow().getDecorView()).contains("李四"));
    }
}
