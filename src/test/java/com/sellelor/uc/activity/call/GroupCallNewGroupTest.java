package com.sellelor.uc.activity.call;

import android.widget.ListView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.conf.ConfTestSupport;
import com.sellelor.uc.activity.select.SelectContacterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.HashSet;

import com.tang.gnettangsdkui.TangSDKInstance;
import com.tang.gnettangsdkui.entity.CallState;

import standin.StandInRunner;
import standin.im.ImServer;
import standin.im.ImState;
import standin.im.confcalls.GroupCallPeer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A group call with fewer people than the group, in a JVM of its own (the call engine keeps its last call). */
@RunWith(StandInRunner.class)
public class GroupCallNewGroupTest {

    /**
     * 张三 calls the project group but drops 王五 from the pick: the call is not made in the group
     * but in a new discussion of 张三 and 李四, which alone gets the invitation. 王五 added from the
     * call later joins the discussion and is invited.
     */
    @Test
    public void memberDroppedGivesANewDiscussion() {
        SelectContacterActivity select = GroupCallTest.pickForGroupCall();
        ListView list = (ListView) select.findViewById(R.id.addressbook_contacter_select_list_view);
        int i = GroupCallTest.row(list, "王五");
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
        ConfTestSupport.await("the pick confirmable", () -> select.findViewById(R.id.confirm_btn).isEnabled());
        select.findViewById(R.id.confirm_btn).performClick();

        CallActivity call = ImFlow.next(CallActivity.class);
        final int[] group = new int[1];
        ConfTestSupport.await("the call's invitation in a new discussion", () -> {
            synchronized (ImServer.get().state()) {
                for (ImState.Group g : ImServer.get().state().groups.values()) {
                    if (g.id != 5001 && g.members.contains(1001) && !GroupCallPeer.noticesIn(g.id, 1001).isEmpty()) {
                        group[0] = g.id;
                    }
                }
            }
            return group[0] != 0;
        });
        assertEquals(new HashSet<Integer>(Arrays.asList(1001, 1002)),
                new HashSet<Integer>(ImServer.get().state().groups.get(group[0]).members));
        String invite = GroupCallPeer.noticesIn(group[0], 1001).get(0);
        assertTrue(invite, invite.startsWith("invite "));
        assertEquals(group[0], GroupCallPeer.groupOf(invite.substring(7)));
        assertTrue("nothing in the project group", GroupCallPeer.noticesIn(5001, 1001).isEmpty());

        // 王五 added in the call after all: he joins the new discussion and is invited in it
        ConfTestSupport.await("the call running", () -> TangSDKInstance.getInstance().getCallState() == CallState.CallState_Calling);
        SelectContacterActivity more = CallToGroupTest.pick(call, "王五");
        shadowOf(call).receiveResult(shadowOf(call).getNextStartedActivityForResult().intent,
                shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
        ConfTestSupport.await("王五 in the new discussion", () -> ImServer.get().state().groups.get(group[0]).members.contains(1003));
        ConfTestSupport.await("王五 invited", () -> GroupCallPeer.noticesIn(group[0], 1001).size() == 2,
                () -> GroupCallPeer.noticesIn(group[0], 1001).toString());
        assertEquals(invite, GroupCallPeer.noticesIn(group[0], 1001).get(1));
        ConfTestSupport.await("王五 listed in the call", () -> GroupCallTest.status("1003") != null);
    }
}
