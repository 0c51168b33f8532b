package com.sellelor.uc.activity.call;

import android.content.Intent;
import android.widget.TextView;

import com.sellelor.uc.activity.conf.ConfTestSupport;
import com.tang.gnettangsdkui.R;
import com.tang.gnettangsdkui.TangSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInRunner;
import standin.im.conf.CallPeer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A call to the user as the first thing after the start, in a JVM of its own: nothing has made the
 * call engine (TangSDKInstance) on the main thread, so the invitation makes it on the message thread.
 */
@RunWith(StandInRunner.class)
public class IncomingCallTest {

    /** 李四 calls 张三: the incoming call screen opens; 张三 rejects, and 李四's phone is told. */
    @Test
    public void incomingCallRejected() {
        CallActivityTest.start();
        String callId = CallPeer.call(1002, 1001);
        final Intent[] incoming = new Intent[1];
        ConfTestSupport.await("the incoming call screen",
                () -> (incoming[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(CallActivity.class.getName(), incoming[0].getComponent().getClassName());
        CallActivity call = Robolectric.buildActivity(CallActivity.class, incoming[0]).setup().get();
        ConfTestSupport.await("the caller shown", () -> ConfTestSupport.texts(call.getWindow().getDecorView()).contains("李四"),
                () -> ConfTestSupport.texts(call.getWindow().getDecorView()));
        assertEquals("邀请你进行通话", ((TextView) call.findViewById(R.id.tangsdk_call_state)).getText().toString());

        call.findViewById(R.id.tangsdk_call_reject).performClick();
        ConfTestSupport.await("the rejection", () -> CallPeer.noticesTo(1002, 1001).contains("reject " + callId),
                () -> CallPeer.noticesTo(1002, 1001).toString());
        ConfTestSupport.await("the call ended", () -> !TangSDKInstance.getInstance().isConferenceCreated());
    }
}
