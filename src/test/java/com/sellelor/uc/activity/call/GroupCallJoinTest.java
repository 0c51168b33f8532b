package com.sellelor.uc.activity.call;

import android.app.Dialog;

import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.conf.ConfTestSupport;
import com.tang.gnettangsdk.GNetTangPeer;
import com.tang.gnettangsdkui.TangSDKInstance;
import com.tang.gnettangsdkui.entity.CallState;
import com.tang.gnettangsdkui.entity.UserStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInRunner;
import standin.im.conf.CallPeer;
import standin.im.confcalls.GroupCallPeer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Joining a running group call, in a JVM of its own (the call engine keeps its last call). */
@RunWith(StandInRunner.class)
public class GroupCallJoinTest {

    /**
     * 李四 is in a call of the project group; 张三 taps the group's call button: he is told the group
     * is in a call and offered to join it, and joins that call (no second call, no invitation).
     */
    @Test
    public void runningGroupCallJoined() {
        MainActivity main = CallActivityTest.shell();
        String callId = GroupCallPeer.start(1002, 5001);
        GNetTangPeer lisi = GNetTangPeer.join(CallPeer.joinKey(callId, 1002), null);
        GroupCallTest.callButtonOfTheGroup(main);
        final Dialog[] offer = new Dialog[1];
        ConfTestSupport.await("the offer to join", () -> (offer[0] = ShadowDialog.getLatestDialog()) != null
                && ConfTestSupport.texts(offer[0].getWindow().getDecorView()).contains("群组正在通话中"));
        ConfTestSupport.click(offer[0].getWindow().getDecorView(), "加入通话");

        CallActivity call = ImFlow.next(CallActivity.class);
        ConfTestSupport.await("张三 in the group's call", () -> CallPeer.members(callId).contains(1001));
        ConfTestSupport.await("the call running", () -> TangSDKInstance.getInstance().getCallState() == CallState.CallState_Calling,
                () -> "state " + TangSDKInstance.getInstance().getCallState());
        ConfTestSupport.await("李四 seen in the call", () -> GroupCallTest.status("1002") == UserStatus.UserStatus_Joined,
                () -> "李四 " + GroupCallTest.status("1002"));
        assertEquals(String.valueOf(TangSDKInstance.getInstance().getTempConferenceID()), callId);
        assertTrue("no invitation", GroupCallPeer.noticesIn(5001, 1001).isEmpty());
        call.findViewById(com.tang.gnettangsdkui.R.id.tangsdk_call_hangup).performClick();
        ConfTestSupport.await("张三 left the call", () -> !CallPeer.members(callId).contains(1001));
        lisi.leave();
    }
}
