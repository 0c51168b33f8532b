package com.cydelix.tangmeeting;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.cydelix.MeetingFlow;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.db.dao.DaoContactInvitation;
import com.cydelix.sdk.BaseResp;
import com.cydelix.tangmeeting.components.ClearEditText;
import com.cydelix.tangmeeting.invitation.InvitationActivity;
import com.cydelix.tangmeeting.invitation.newsearch.InvitationSearchActivity;
import com.cydelix.tangmeeting.meeting.MeetingActivity;
import com.cydelix.tangmeeting.share.ShareManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandInRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inviting from the meeting: the enterprise directory is offered, a contact found by the search
 * is called in by phone and recorded, and the meeting link is shared to WeChat.
 */
@RunWith(StandInRunner.class)
public class MeetingInviteTest {

    @Test
    public void searchInviteAndShare() {
        ActivityController<MeetingActivity> meeting = MeetingFlow.join(new AtomicReference<BaseResp<String>>());
        MeetingFlow.waitFor(() -> MainBusiness.getInstance().isInConf());
        meeting.get().findViewById(R.id.gnet_meeting_invite).performClick();
        Intent open = shadowOf(meeting.get()).getNextStartedActivity();
        assertEquals(InvitationActivity.class.getName(), open.getComponent().getClassName());
        final InvitationActivity invitation = Robolectric.buildActivity(InvitationActivity.class, open).setup().get();

        // the enterprise directory of the IM server is offered
        final TextView enterprise = (TextView) invitation.findViewById(R.id.gnet_invitation_enterprise);
        MeetingFlow.waitFor(() -> enterprise.getVisibility() == View.VISIBLE);
        assertEquals("示例公司", enterprise.getText().toString());

        // search 王 and choose 王五
        invitation.findViewById(R.id.gnet_invitation_search).performClick();
        ShadowActivity.IntentForResult search = shadowOf(invitation).getNextStartedActivityForResult();
        assertEquals(InvitationSearchActivity.class.getName(), search.intent.getComponent().getClassName());
        Activity searchPage = Robolectric.buildActivity(InvitationSearchActivity.class, search.intent).setup().get();
        ClearEditText box = (ClearEditText) searchPage.findViewById(R.id.et_search);
        box.setText("王");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView results = (RecyclerView) searchPage.findViewById(R.id.list);
        MeetingFlow.waitFor(() -> results.getAdapter().getItemCount() == 1);
        results.measure(1080, 1920);
        results.layout(0, 0, 1080, 1920);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        searchPage.findViewById(R.id.btn_invitation).performClick();
        assertTrue(searchPage.isFinishing());
        shadowOf(invitation).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(searchPage).getResultIntent());

        // 王五's phone is called into the meeting
        MeetingFlow.waitFor(() -> MainBusiness.getInstance().getUsers().size() == 2);
        CbTangUser phone = MainBusiness.getInstance().getUsers().get(1);
        assertEquals("13800000003", phone.getUserName());
        assertEquals(1, phone.getUserType());
        assertTrue(invitation.isFinishing());
        // recorded for the "recent invitations" list (newest first)
        assertEquals("13800000003", DaoContactInvitation.getInstance().getAllInvitation(1).get(0).getPhone());

        // share the meeting link to WeChat
        meeting.get().findViewById(R.id.gnet_meeting_invite).performClick();
        InvitationActivity again = Robolectric.buildActivity(InvitationActivity.class,
                shadowOf(meeting.get()).getNextStartedActivity()).setup().get();
        again.findViewById(R.id.gnet_invitation_wechat).performClick();
        final Intent[] shared = new Intent[1];
        // other screens of the running app may start activities meanwhile: look for the share
        MeetingFlow.waitFor(() -> {
            Intent next;
            while ((next = shadowOf(again).getNextStartedActivity()) != null) {
                if (Intent.ACTION_SEND.equals(next.getAction())) {
                    shared[0] = next;
                }
            }
            return shared[0] != null;
        });
        assertEquals(ShareManager.WECHAT_PACKAGE, shared[0].getPackage());
        assertTrue(shared[0].getStringExtra(Intent.EXTRA_TEXT).contains("/meeting/j/" + MeetingFlow.conferenceOf(1001)));

        MainBusiness.getInstance().leaveConf();
        MeetingFlow.waitFor(() -> !MainBusiness.getInstance().isInConf());
    }
}
