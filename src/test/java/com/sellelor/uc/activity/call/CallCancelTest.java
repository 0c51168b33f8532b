package com.sellelor.uc.activity.call;

import com.sellelor.uc.activity.conf.ConfTestSupport;
import com.tang.gnettangsdkui.R;
import com.tang.gnettangsdkui.TangSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInRunner;
import standin.im.conf.CallPeer;

/** A call cancelled before the answer, in a JVM of its own (the call engine keeps its last call). */
@RunWith(StandInRunner.class)
public class CallCancelTest {

    /** 张三 calls 李四 and hangs up before the answer: 李四's phone is told the call was cancelled. */
    @Test
    public void callCancelledBeforeTheAnswer() {
        CallActivity call = CallActivityTest.startCallTo(1002);
        String callId = CallActivityTest.invitationTo(1002);

        call.findViewById(R.id.tangsdk_call_hangup).performClick();
        // the cancellation names no call: the callee's phone goes by its sender
        ConfTestSupport.await("the cancellation", () -> CallPeer.noticesTo(1002, 1001).contains("cancel"),
                () -> CallPeer.noticesTo(1002, 1001).toString());
        ConfTestSupport.await("the call ended", () -> !TangSDKInstance.getInstance().isConferenceCreated());
    }

}
