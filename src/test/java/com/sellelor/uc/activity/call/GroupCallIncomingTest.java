package com.sellelor.uc.activity.call;

import android.content.Intent;

import com.sellelor.uc.activity.conf.ConfTestSupport;
import com.tang.gnettangsdk.GNetTangPeer;
import com.tang.gnettangsdkui.R;
import com.tang.gnettangsdkui.TangSDKInstance;
import com.tang.gnettangsdkui.entity.CallState;
import com.tang.gnettangsdkui.entity.UserStatus;
import com.tang.gnettangsdkui.entity.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInRunner;
import standin.im.conf.CallPeer;
import standin.im.confcalls.GroupCallPeer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A group call to the user, in a JVM of its own (the call engine keeps its last call). */
@RunWith(StandInRunner.class)
public class GroupCallIncomingTest {

    /**
     * 李四 calls the project group: 张三's phone opens the group's call screen; 张三 answers, joins
     * the call beside 李四 and tells the group; then 张三 hangs up and leaves it.
     */
    @Test
    public void groupCallAnswered() {
        CallActivityTest.start();
        String callId = GroupCallPeer.call(1002, 5001);
        GNetTangPeer lisi = GNetTangPeer.join(CallPeer.joinKey(callId, 1002), null);
        final Intent[] incoming = new Intent[1];
        ConfTestSupport.await("the group call screen",
                () -> (incoming[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(CallActivity.class.getName(), incoming[0].getComponent().getClassName());
        CallActivity call = Robolectric.buildActivity(CallActivity.class, incoming[0]).setup().get();
        assertTrue(TangSDKInstance.getInstance().isGroupChat());
        assertEquals("5001", TangSDKInstance.getInstance().getGroup().getGroupId());
        assertEquals(UserType.Recipient, TangSDKInstance.getInstance().getMySelf().getUserType());

        call.findViewById(R.id.tangsdk_call_accept).performClick();
        ConfTestSupport.await("张三 in the call", () -> CallPeer.members(callId).contains(1001));
        ConfTestSupport.await("the call running", () -> TangSDKInstance.getInstance().getCallState() == CallState.CallState_Calling,
                () -> "state " + TangSDKInstance.getInstance().getCallState());
        ConfTestSupport.await("李四 seen in the call", () -> GroupCallTest.status("1002") == UserStatus.UserStatus_Joined,
                () -> "李四 " + GroupCallTest.status("1002"));
        ConfTestSupport.await("the answer told to the group", () -> GroupCallPeer.noticesIn(5001, 1001).contains("accept " + callId),
                () -> GroupCallPeer.noticesIn(5001, 1001).toString());

        call.findViewById(R.id.tangsdk_call_hangup).performClick();
        ConfTestSupport.await("张三 left the call", () -> !CallPeer.members(callId).contains(1001));
        ConfTestSupport.await("the call ended here", () -> !TangSDKInstance.getInstance().isConferenceCreated());
        assertTrue("李四 stays in the call", CallPeer.members(callId).contains(1002));
        lisi.leave();
    }
}
