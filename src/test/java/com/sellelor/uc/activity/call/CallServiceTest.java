package com.sellelor.uc.activity.call;

import android.app.Application;
import android.content.Intent;

import com.sellelor.uc.activity.conf.ConfTestSupport;
import com.sellelor.uc.event.impl.AudioChatImpl;
import com.tang.gnettangsdkui.TangSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class CallServiceTest {

    /** The program's start starts the call service, and the service starts the conferencing engine. */
    @Test
    public void startRunsTheCallServiceAndTheEngine() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (CallService.class.getName().equals(i.getComponent().getClassName())) {
                started = i;
            }
        }
        assertNotNull("the start starts CallService", started);

        ServiceController<CallService> controller = Robolectric.buildService(CallService.class, started).create();
        ConfTestSupport.await("conferencing engine start",
                () -> ReflectionHelpers.getStaticField(TangSDKInstance.class, "m_appContext") == app);
        assertSame(app, ReflectionHelpers.getStaticField(TangSDKInstance.class, "m_appContext"));
        assertEquals(Boolean.TRUE, ReflectionHelpers.callInstanceMethod(
                ReflectionHelpers.getField(AudioChatImpl.getInstance().getAudioChatEventListener(), "listeners"),
                "contains", ReflectionHelpers.ClassParameter.from(Object.class, controller.get())));
        controller.destroy();
    }
}
