package com.cydelix.tangmeeting;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydelix.MeetingFlow;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.sdk.BaseResp;
import com.cydelix.tangmeeting.invitation.InvitationActivity;
import com.cydelix.tangmeeting.invitation.newnode.InvitationNodeActivity;
import com.cydelix.tangmeeting.meeting.MeetingActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandInRunner;
import standin.im.meeting.Routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inviting from the contact lists: a contact of a department of the enterprise directory, and a
 * contact of the phone's address book (read, uploaded to the meeting server, chosen).
 */
@RunWith(StandInRunner.class)
public class MeetingInviteListsTest {

    private static InvitationActivity openInvitation(ActivityController<MeetingActivity> meeting) {
        meeting.get().findViewById(R.id.gnet_meeting_invite).performClick();
        Intent open = shadowOf(meeting.get()).getNextStartedActivity();
        return Robolectric.buildActivity(InvitationActivity.class, open).setup().get();
    }

    /** The row of the list whose name view (id) shows name, bound by the adapter. */
    private static View row(ListView list, int id, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            TextView text = (TextView) v.findViewById(id);
            if (text.getVisibility() == View.VISIBLE && name.equals(text.getText().toString())) {
                v.setTag(R.id.list, i);
                return v;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static CbTangUser waitForPhoneUser(String phone) {
        final CbTangUser[] found = new CbTangUser[1];
        MeetingFlow.waitFor(() -> {
            for (CbTangUser u : MainBusiness.getInstance().getUsers()) {
                if (phone.equals(u.getUserName())) {
                    found[0] = u;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void enterpriseDepartmentContact() {
        ActivityController<MeetingActivity> meeting = MeetingFlow.join(new AtomicReference<BaseResp<String>>());
        MeetingFlow.waitFor(() -> MainBusiness.getInstance().isInConf());
        InvitationActivity invitation = openInvitation(meeting);
        final TextView enterprise = (TextView) invitation.findViewById(R.id.gnet_invitation_enterprise);
        MeetingFlow.waitFor(() -> enterprise.getVisibility() == View.VISIBLE);

        // 示例公司 lists its departments; 市场部 lists 王五 and 赵六
        enterprise.performClick();
        ShadowActivity.IntentForResult company = shadowOf(invitation).getNextStartedActivityForResult();
        assertEquals(InvitationNodeActivity.class.getName(), company.intent.getComponent().getClassName());
        Activity companyPage = Robolectric.buildActivity(InvitationNodeActivity.class, company.intent).setup().get();
        final ListView departments = (ListView) companyPage.findViewById(R.id.list);
        MeetingFlow.waitFor(() -> departments.getAdapter().getCount() == 2);
        View market = row(departments, R.id.tv_node, "市场部");
        departments.performItemClick(market, (Integer) market.getTag(R.id.list), 0);
        ShadowActivity.IntentForResult dept = shadowOf(companyPage).getNextStartedActivityForResult();
        Activity deptPage = Robolectric.buildActivity(InvitationNodeActivity.class, dept.intent).setup().get();
        final ListView people = (ListView) deptPage.findViewById(R.id.list);
        MeetingFlow.waitFor(() -> people.getAdapter().getCount() == 2);
        row(people, R.id.tv_contact, "赵六").findViewById(R.id.id_item_invitation_view).performClick();
        deptPage.findViewById(R.id.id_invitation_count_choose_tv).performClick();
        assertTrue(deptPage.isFinishing());

        // the results go back up: department page, company page, invitation
        shadowOf(companyPage).receiveResult(dept.intent, Activity.RESULT_OK, shadowOf(deptPage).getResultIntent());
        assertTrue(companyPage.isFinishing());
        shadowOf(invitation).receiveResult(company.intent, Activity.RESULT_OK, shadowOf(companyPage).getResultIntent());
        assertTrue(invitation.isFinishing());
        CbTangUser phone = waitForPhoneUser("13800000004");
        assertEquals(1, phone.getUserType());

        MainBusiness.getInstance().leaveConf();
        MeetingFlow.waitFor(() -> !MainBusiness.getInstance().isInConf());
    }

    @Test
    public void phoneBookContact() throws Exception {
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        ActivityController<MeetingActivity> meeting = MeetingFlow.join(new AtomicReference<BaseResp<String>>());
        MeetingFlow.waitFor(() -> MainBusiness.getInstance().isInConf());
        final InvitationActivity invitation = openInvitation(meeting);
        shadowOf(invitation.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        // nothing on the meeting server yet: the page offers to read the phone's address book
        invitation.findViewById(R.id.gnet_invitation_personal).performClick();
        MeetingFlow.waitFor(() -> invitation.findViewById(R.id.id_contact_sync_tv) != null);
        invitation.findViewById(R.id.id_contact_sync_tv).performClick();

        // read: listed, and uploaded to the meeting server when the user agrees
        // (the list is out of the page while the loading view stands in its place)
        MeetingFlow.waitFor(() -> {
            RecyclerView shown = (RecyclerView) invitation.findViewById(R.id.list);
            return shown != null && shown.getAdapter() != null && shown.getAdapter().getItemCount() == 2
                    && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MeetingFlow.waitFor(() -> !Routes.ADDRESS_BOOKS.isEmpty());
        // the page is back from its loading view once the upload has been answered
        MeetingFlow.waitFor(() -> invitation.findViewById(R.id.id_invitation_count_choose_tv) != null
                && ((RecyclerView) invitation.findViewById(R.id.list)).getAdapter().getItemCount() == 2);
        final RecyclerView list = (RecyclerView) invitation.findViewById(R.id.list);
        JSONArray uploaded = new JSONArray(Routes.ADDRESS_BOOKS.values().iterator().next());
        assertEquals(2, uploaded.length());

        // choose 周七 and invite
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView name = (TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.gnet_personal_item_name);
            if ("周七".equals(name.getText().toString())) {
                position = i;
            }
        }
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        invitation.findViewById(R.id.id_invitation_count_choose_tv).performClick();
        assertTrue(invitation.isFinishing());
        CbTangUser phone = waitForPhoneUser("13900000007");
        assertEquals(1, phone.getUserType());

        MainBusiness.getInstance().leaveConf();
        MeetingFlow.waitFor(() -> !MainBusiness.getInstance().isInConf());
    }

    /** The phone's address book: two people with a mobile number each. */
    public static class PhoneBook extends ContentProvider {
        private static final String[][] PEOPLE = {{"7", "周七", "13900000007"}, {"8", "吴八", "13900000008"}};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String path = uri.getPath();
            if (path.startsWith("/raw_contacts")) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "version"});
                for (String[] p : PEOPLE) {
                    c.addRow(new Object[]{p[0], "1"});
                }
                return c;
            }
            if (path.startsWith("/contacts")) {
                MatrixCursor c = new MatrixCursor(projection);
                for (String[] p : PEOPLE) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        row[i] = ContactsContract.Contacts.NAME_RAW_CONTACT_ID.equals(projection[i]) ? p[0]
                                : ContactsContract.Data.DISPLAY_NAME.equals(projection[i]) ? p[1] : "";
                    }
                    c.addRow(row);
                }
                return c;
            }
            if (path.startsWith("/data")) {
                MatrixCursor c = new MatrixCursor(projection);
                for (String[] p : PEOPLE) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        String col = projection[i];
                        row[i] = ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID.equals(col) ? p[0]
                                : ContactsContract.CommonDataKinds.Phone.MIMETYPE.equals(col)
                                        ? ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                                : ContactsContract.CommonDataKinds.Phone.TYPE.equals(col)
                                        ? ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
                                : p[2];
                    }
                    c.addRow(row);
                }
                return c;
            }
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
