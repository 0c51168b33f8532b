package com.sellelor.uc.activity.call;

import android.widget.ListView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.chat.ChatRoomActivity;
import com.sellelor.uc.activity.conf.ConfTestSupport;
import com.sellelor.uc.activity.contact.AddressBookJobTest;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.biz.contact.Contacter;
import com.tang.gnettangsdk.GNetTangPeer;
import com.tang.gnettangsdkui.TangSDKInstance;
import com.tang.gnettangsdkui.entity.CallState;
import com.tang.gnettangsdkui.entity.UserListItemData;
import com.tang.gnettangsdkui.entity.UserStatus;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInRunner;
import standin.im.conf.CallPeer;
import standin.im.confcalls.GroupCallPeer;

import static org.junit.Assert.assertEquals;

/** A group call, in a JVM of its own (the call engine keeps its last call). */
@RunWith(StandInRunner.class)
public class GroupCallTest {
    private static final int GROUP = 5001; // 项目讨论组: 张三, 李四, 王五

    /**
     * 张三 calls the project group from its chat and keeps the members picked (李四, 王五): one
     * invitation goes to the group; 李四 joins, 王五 declines, 李四 hangs up, and 张三 ends the call.
     */
    @Test
    public void groupCallFromTheGroupChat() {
        SelectContacterActivity select = pickForGroupCall();
        // a group of up to nine comes with every member picked
        ConfTestSupport.await("the pick confirmable", () -> select.findViewById(R.id.confirm_btn).isEnabled());
        select.findViewById(R.id.confirm_btn).performClick();

        CallActivity call = ImFlow.next(CallActivity.class);
        final String[] id = new String[1];
        ConfTestSupport.await("the invitation to the group", () -> {
            for (String n : GroupCallPeer.noticesIn(GROUP, 1001)) {
                if (n.startsWith("invite ")) {
                    id[0] = n.substring(7);
                }
            }
            return id[0] != null;
        }, () -> ConfTestSupport.texts(call));
        String callId = id[0];
        assertEquals("the call belongs to the group", GROUP, GroupCallPeer.groupOf(callId));
        ConfTestSupport.await("the call running", () -> TangSDKInstance.getInstance().getCallState() == CallState.CallState_Calling,
                () -> "state " + TangSDKInstance.getInstance().getCallState());

        GroupCallPeer.answer(1002, GROUP, callId, true);
        GNetTangPeer lisi = GNetTangPeer.join(CallPeer.joinKey(callId, 1002), null);
        ConfTestSupport.await("李四 in the call", () -> status("1002") == UserStatus.UserStatus_Joined,
                () -> "李四 " + status("1002"));
        GroupCallPeer.answer(1003, GROUP, callId, false);
        ConfTestSupport.await("王五 declined", () -> status("1003") == UserStatus.UserStatus_Rejected,
                () -> "王五 " + status("1003"));
        lisi.leave();
        GroupCallPeer.leave(1002, callId);
        ConfTestSupport.await("李四 left", () -> status("1002") == UserStatus.UserStatus_Left, () -> "李四 " + status("1002"));
        assertEquals("the call goes on for 张三", CallState.CallState_Calling, TangSDKInstance.getInstance().getCallState());

        call.findViewById(com.tang.gnettangsdkui.R.id.tangsdk_call_hangup).performClick();
        ConfTestSupport.await("the call ended", () -> !TangSDKInstance.getInstance().isConferenceCreated());
        ConfTestSupport.await("张三 left the call", () -> !CallPeer.members(callId).contains(1001));
        ConfTestSupport.await("the call screen closed", call::isFinishing);
    }

    /** The IM start of 张三, the project group's chat, its call button: the pick of the call's members. */
    static SelectContacterActivity pickForGroupCall() {
        callButtonOfTheGroup(CallActivityTest.shell());
        SelectContacterActivity select = ImFlow.next(SelectContacterActivity.class);
        ListView list = (ListView) select.findViewById(R.id.addressbook_contacter_select_list_view);
        ConfTestSupport.await("the group's members to pick", () -> row(list, "李四") >= 0 && row(list, "王五") >= 0,
                () -> ConfTestSupport.texts(select));
        return select;
    }

    /** Opens the project group's chat from the shell and taps its call button; returns the chat. */
    static ChatRoomActivity callButtonOfTheGroup(MainActivity main) {
        ChatRoomActivity chat = AddressBookJobTest.groupChat(main, "项目", "项目讨论组");
        chat.findViewById(R.id.head_call_btn).performClick();
        return chat;
    }

    static UserStatus status(String userId) {
        for (UserListItemData d : TangSDKInstance.getInstance().getUserItemDataList()) {
            if (d.getUserEntity() != null && userId.equals(d.getUserEntity().getUserId())) {
                return d.getUserStatus();
            }
        }
        return null;
    }

    static int row(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof Contacter && name.equals(((Contacter) o).realName)) {
                return i;
            }
        }
        return -1;
    }
}
