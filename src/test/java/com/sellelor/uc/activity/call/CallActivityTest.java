package com.sellelor.uc.activity.call;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.sellelor.uc.activity.conf.ConfTestSupport;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.tang.gnettangsdk.GNetTangPeer;
import com.tang.gnettangsdkui.R;
import com.tang.gnettangsdkui.TangSDKInstance;
import com.tang.gnettangsdkui.entity.CallState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.StandInRunner;
import standin.im.conf.CallPeer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class CallActivityTest {

    /**
     * 张三 calls 李四 (TangCallUtil): the call screen opens, 李四's phone gets the invitation,
     * answers and joins; the call runs through the conferencing engine until 张三 hangs up.
     */
    @Test
    public void callAnsweredThenHungUp() {
        CallActivity call = startCallTo(1002);
        String callId = invitationTo(1002);

        CallPeer.answer(1002, 1001, callId, true);
        GNetTangPeer other = GNetTangPeer.join(CallPeer.joinKey(callId, 1002), null);
        ConfTestSupport.await("the call running", () -> TangSDKInstance.getInstance().getCallState() == CallState.CallState_Calling,
                () -> "state " + TangSDKInstance.getInstance().getCallState() + "\n" + ConfTestSupport.texts(call.getWindow().getDecorView()));
        assertTrue(CallPeer.members(callId).contains(1001));

        call.findViewById(R.id.tangsdk_call_hangup).performClick();
        ConfTestSupport.await("the call ended", () -> !TangSDKInstance.getInstance().isConferenceCreated());
        ConfTestSupport.await("张三 left the call", () -> !CallPeer.members(callId).contains(1001));
        other.leave();
    }

    /** The IM start of 张三 with the channel and the call service running. */
    static void start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ConfTestSupport.imStart(1001);
        ConfTestSupport.startServices();
        ConfTestSupport.await("conferencing engine start",
                () -> org.robolectric.util.ReflectionHelpers.getStaticField(TangSDKInstance.class, "m_appContext") != null);
    }

    /** Starts a call from 张三 to the user through TangCallUtil; returns the call screen. */
    static CallActivity startCallTo(int userId) {
        start();
        // the contact card (with its detail), as the chat and the card screens load it
        ConfTestSupport.await("the peer known", () -> ContacterMgr.getInstance().getContacter(userId) != null);
        Contacter peer = (Contacter) ContacterMgr.getInstance().getContacterCard(userId, false).body;
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TangCallUtil.startSingleCall(from, peer);
        final Intent[] next = new Intent[1];
        ConfTestSupport.await("the call screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(CallActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(CallActivity.class, next[0]).setup().get();
    }

    /** Waits for the call invitation to the user; returns the call id. */
    static String invitationTo(int userId) {
        final String[] id = new String[1];
        ConfTestSupport.await("the invitation", () -> {
            for (String n : CallPeer.noticesTo(userId, 1001)) {
                if (n.startsWith("invite ")) {
                    id[0] = n.substring(7);
                }
            }
            return id[0] != null;
        });
        List<Integer> members = CallPeer.members(id[0]);
        assertFalse("the callee is not in the call yet", members.contains(userId));
        return id[0];
    }
}
