package com.sellelor.uc.activity.conf;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class ConferenceMsgActivityTest {

    @Test
    public void detailShowsTheConference() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        ConfTestSupport.imStart(1001);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConferenceMsgActivity.class);
        intent.putExtra("extra_event_id", 8002L);
        ConferenceMsgActivity activity = Robolectric.buildActivity(ConferenceMsgActivity.class, intent).setup().get();
        ConfTestSupport.settle(4000);
        System.out.println("SCREEN:\n" + ConfTestSupport.texts(activity));
    }
}
