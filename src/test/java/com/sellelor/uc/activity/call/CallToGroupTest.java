package com.sellelor.uc.activity.call;

import android.content.Intent;
import android.widget.ListView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.conf.ConfTestSupport;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.tang.gnettangsdk.GNetTangPeer;
import com.tang.gnettangsdkui.TangSDKInstance;
import com.tang.gnettangsdkui.entity.CallState;
import com.tang.gnettangsdkui.entity.UserStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashSet;

import standin.StandInRunner;
import standin.im.ImServer;
import standin.im.conf.CallPeer;
import standin.im.confcalls.GroupCallPeer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A call of two widened to a group, in a JVM of its own (the call engine keeps its last call). */
@RunWith(StandInRunner.class)
public class CallToGroupTest {

    /**
     * 张三 and 李四 are in a call; 张三 adds 王五 from the contact selection: a discussion of the three
     * is made, the call moves to it and 王五 is invited, who joins.
     */
    @Test
    public void memberAddedToACallOfTwo() {
        CallActivity call = CallActivityTest.startCallTo(1002);
        String callId = CallActivityTest.invitationTo(1002);
        CallPeer.answer(1002, 1001, callId, true);
        GNetTangPeer lisi = GNetTangPeer.join(CallPeer.joinKey(callId, 1002), null);
        ConfTestSupport.await("the call running", () -> TangSDKInstance.getInstance().getCallState() == CallState.CallState_Calling);

        SelectContacterActivity select = pick(call, "王五");
        shadowOf(call).receiveResult(shadowOf(call).getNextStartedActivityForResult().intent,
                shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        ConfTestSupport.await("the call in a group", () -> GroupCallPeer.groupOf(callId) != 0);
        int group = GroupCallPeer.groupOf(callId);
        assertEquals(new HashSet<Integer>(Arrays.asList(1001, 1002, 1003)),
                new HashSet<Integer>(ImServer.get().state().groups.get(group).members));
        ConfTestSupport.await("王五 invited in the group", () -> GroupCallPeer.noticesIn(group, 1001).contains("invite " + callId),
                () -> GroupCallPeer.noticesIn(group, 1001).toString());
        ConfTestSupport.await("the call a group call", () -> TangSDKInstance.getInstance().isGroupChat());

        GroupCallPeer.answer(1003, group, callId, true);
        GNetTangPeer wangwu = GNetTangPeer.join(CallPeer.joinKey(callId, 1003), null);
        ConfTestSupport.await("王五 in the call", () -> GroupCallTest.status("1003") == UserStatus.UserStatus_Joined,
                () -> "王五 " + GroupCallTest.status("1003"));
        assertEquals(CallState.CallState_Calling, TangSDKInstance.getInstance().getCallState());

        wangwu.leave();
        lisi.leave();
    }

    /** The call's add button, the contact selection, the contact ticked and confirmed; returns the finished selection. */
    static SelectContacterActivity pick(CallActivity call, String name) {
        call.findViewById(com.tang.gnettangsdkui.R.id.tangsdk_call_add_member).performClick();
        Intent pick = shadowOf(call).peekNextStartedActivityForResult().intent;
        SelectContacterActivity select = Robolectric.buildActivity(SelectContacterActivity.class, pick).setup().get();
        ListView list = (ListView) select.findViewById(R.id.addressbook_contacter_select_list_view);
        ConfTestSupport.await(name + " to pick", () -> GroupCallTest.row(list, name) >= 0, () -> ConfTestSupport.texts(select));
        int i = GroupCallTest.row(list, name);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
        ConfTestSupport.await("the pick confirmable", () -> select.findViewById(R.id.confirm_btn).isEnabled());
        // the selection takes one confirmation in 3 s (across its screens): tap until it is taken
        ConfTestSupport.await("the pick returned", () -> {
            select.findViewById(R.id.confirm_btn).performClick();
            return select.isFinishing();
        });
        return select;
    }
}
