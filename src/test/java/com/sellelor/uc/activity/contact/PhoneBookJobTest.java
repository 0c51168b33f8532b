package com.sellelor.uc.activity.contact;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ListView;

import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.login.SplashActivity;
import com.sellelor.uc.biz.contact.PhoneContacter;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInRunner;
import standin.im.ImServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The desktop client's "sync contacts" link (ucmobile://...goto=contactsync) opens the phone
 * book after the IM start; it lists the phone's contacts, uploads them once the user allows it, and a
 * contact's detail shows its numbers.
 */
@RunWith(StandInRunner.class)
public class PhoneBookJobTest {

    /** The phone's contacts: raw contact id, name, numbers (as typed), e-mail. */
    static final String[][] PHONE = {{"11", "陈七", "139 0000-0007", "chenqi@example.com"},
            {"12", "孙八", "13900000008", ""}, {"12", "孙八", "010-88888888", ""}};

    /** When the phone's user last edited a contact, by raw contact id (1 when not edited since). */
    static final java.util.Map<String, Long> EDITED = new java.util.concurrent.ConcurrentHashMap<String, Long>();

    /** When the phone's user deleted a contact, by contact id (a raw contact's id plus 10: the phone numbers them apart). */
    static final java.util.Map<String, Long> DELETED = new java.util.concurrent.ConcurrentHashMap<String, Long>();

    /** The phone's contacts provider, answering the columns asked for from PHONE. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            String path = uri.getPath();
            java.util.Set<String> seen = new java.util.HashSet<String>();
            for (String[] p : PHONE) {
                boolean contact = path.equals("/contacts"), email = path.equals("/data/emails"), deleted = path.equals("/deleted_contacts");
                String contactId = String.valueOf(Integer.parseInt(p[0]) + 10);
                if (deleted != DELETED.containsKey(contactId) || ((contact || email || deleted) && !seen.add(p[0])) || (email && p[3].isEmpty())
                        || (deleted && DELETED.get(contactId) <= Long.parseLong(args[0]))) {
                    continue;
                }
                if (selection != null && selection.startsWith("contact_last_updated_timestamp")
                        && EDITED.getOrDefault(p[0], 1L) <= Long.parseLong(args[0])) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case "_id": row[i] = contact ? contactId : p[0]; break;
                        case "raw_contact_id": row[i] = p[0]; break;
                        case "contact_id": row[i] = contactId; break;
                        case "display_name": row[i] = p[1]; break;
                        case "has_phone_number": row[i] = 1; break;
                        case "data1": row[i] = email ? p[3] : p[2]; break;
                        default: row[i] = null;
                    }
                }
                c.addRow(row);
            }
            return c;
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
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void syncLinkListsUploadsAndShowsDetail() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        ImFlow.fresh();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS);
        ImFlow.signIn("zhangsan@example.com");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ucmobile://launch?goto=contactsync&userid=1001"))
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        ImFlow.start(SplashActivity.class, link);
        ImFlow.next(MainActivity.class);
        PhoneBookActivity book = ImFlow.next(PhoneBookActivity.class);

        // the list, then the question whether to upload it
        ImFlow.waitFor(() -> ImFlow.text(book.getWindow().getDecorView()).contains("孙八"));
        ImFlow.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ContacterCardJobTest.click(ShadowDialog.getLatestDialog(), book.getString(R.string.uc_phone_sync_dialog_allow));
        ImFlow.waitFor(() -> ImServer.get().hits("/uccserver/uccapi/phonecontact/upload") > 0);
        JSONArray uploaded = new JSONArray(standin.im.contacts.Routes.phoneBook(1001));
        assertEquals(2, uploaded.length());
        assertTrue(uploaded.toString(), uploaded.toString().contains("13900000007") && uploaded.toString().contains("chenqi@example.com"));

        ListView list = ((PullToRefreshListView) book.findViewById(R.id.phone_contacter_listview)).getRefreshableView();
        int p = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof PhoneContacter
                    && "孙八".equals(((PhoneContacter) list.getItemAtPosition(i)).getDisplayName())) {
                p = i;
            }
        }
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
        PhoneBookDetailActivity detail = ImFlow.next(PhoneBookDetailActivity.class);
        String shown = ImFlow.text(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("孙八") && shown.contains("13900000008") && shown.contains("01088888888"));
    }

    @After
    public void phoneAsSeeded() {
        EDITED.clear();
        DELETED.clear();
    }

    /**
     * The address book's 手机通讯录 opened again after 孙八 was edited on the phone: 陈七 (who has an
     * e-mail) is listed once, with his number.
     */
    @Test
    public void reopenedAfterAnEditListsEachContactOnce() {
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        MainActivity main = AddressBookJobTest.mainShell("zhangsan@example.com");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS);
        AddressBookActivity book = ImFlow.tab(main, R.id.home_addressbook_radiobtn, AddressBookActivity.class);
        ImFlow.click(book.getWindow().getDecorView(), book.getString(R.string.contact_telephone_contacts));
        PhoneBookActivity phone = ImFlow.next(PhoneBookActivity.class);
        ImFlow.waitFor(() -> ImFlow.text(phone.getWindow().getDecorView()).contains("陈七"));
        phone.onBackPressed();

        EDITED.put("12", Long.MAX_VALUE / 2);
        ImFlow.click(book.getWindow().getDecorView(), book.getString(R.string.contact_telephone_contacts));
        PhoneBookActivity again = ImFlow.next(PhoneBookActivity.class);
        ListView list = ((PullToRefreshListView) again.findViewById(R.id.phone_contacter_listview)).getRefreshableView();
        ImFlow.waitForCommonTasks();
        ImFlow.waitFor(() -> list.getCount() > list.getHeaderViewsCount());
        java.util.List<String> numbers = new java.util.ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof PhoneContacter
                    && "陈七".equals(((PhoneContacter) list.getItemAtPosition(i)).getDisplayName())) {
                numbers.add(((PhoneContacter) list.getItemAtPosition(i)).getFirstNumber());
            }
        }
        assertEquals(java.util.Collections.singletonList("13900000007"), numbers);
    }

    /**
     * The address book's 手机通讯录 opened again after 陈七 was deleted on the phone: he is gone from
     * the list and 孙八 stays.
     */
    @Test
    public void reopenedAfterADeleteDropsTheContact() {
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        MainActivity main = AddressBookJobTest.mainShell("zhangsan@example.com");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS);
        AddressBookActivity book = ImFlow.tab(main, R.id.home_addressbook_radiobtn, AddressBookActivity.class);
        ImFlow.click(book.getWindow().getDecorView(), book.getString(R.string.contact_telephone_contacts));
        PhoneBookActivity phone = ImFlow.next(PhoneBookActivity.class);
        ImFlow.waitFor(() -> ImFlow.text(phone.getWindow().getDecorView()).contains("陈七"));
        phone.onBackPressed();

        DELETED.put("21", Long.MAX_VALUE / 2);
        ImFlow.click(book.getWindow().getDecorView(), book.getString(R.string.contact_telephone_contacts));
        PhoneBookActivity again = ImFlow.next(PhoneBookActivity.class);
        ListView list = ((PullToRefreshListView) again.findViewById(R.id.phone_contacter_listview)).getRefreshableView();
        ImFlow.waitForCommonTasks();
        ImFlow.waitFor(() -> list.getCount() > list.getHeaderViewsCount());
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof PhoneContacter) {
                names.add(((PhoneContacter) list.getItemAtPosition(i)).getDisplayName());
            }
        }
        assertEquals(java.util.Collections.singletonList("孙八"), names);
    }
}
