package com.sellelor.uc.activity.conf;

import android.Manifest;
import android.content.Intent;

import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import standin.StandInRunner;
import standin.im.conf.ConfStore;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class ForwardConferenceTest {

    /** The host forwards the weekly meeting to a colleague, who then is an attendee and is invited. */
    @Test
    public void forwardAddsTheColleague() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        ConfTestSupport.imStart(1001);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConferenceMsgActivity.class);
        intent.putExtra("extra_event_id", 8001L);
        ConferenceMsgActivity detail = Robolectric.buildActivity(ConferenceMsgActivity.class, intent).setup().get();
        ConfTestSupport.await("the conference loaded", () -> ConfTestSupport.texts(detail).contains("项目周会"));
        Conference conference = ReflectionHelpers.getField(detail, "mConference");

        ConfTestSupport.await("the colleague known", () -> ContacterMgr.getInstance().getContacter(1004) != null);
        Contacter colleague = ContacterMgr.getInstance().getContacter(1004);
        assertNotNull(colleague);
        ArrayList<Object> to = new ArrayList<Object>();
        to.add(colleague);
        new ForwardConfTask(detail, 0, conference, 0, to, false, null).execute();
        ConfTestSupport.await("the colleague attends", () -> ConfStore.get().confs.get(8001L).parts.containsKey(1004));
        ConfTestSupport.await("the colleague invited", () -> ConfStore.get().noticesAbout(1004, 8001L).contains("invite"));
        assertTrue(ConfStore.get().confs.get(8001L).isRecurrent());
    }
}
