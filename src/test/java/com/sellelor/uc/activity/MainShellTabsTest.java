package com.sellelor.uc.activity;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.conf.ConferenceCalendarActivity;
import com.sellelor.uc.activity.conf.VideoRoomActivity;
import com.sellelor.uc.activity.contact.AddressBookActivity;
import com.sellelor.uc.activity.contact.AddressBookJobTest;
import com.sellelor.uc.activity.contact.PhoneBookActivity;
import com.sellelor.uc.activity.contact.PhoneBookJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main shell's tabs that the account's modules grant: the conference tab (calendar, no app
 * center) and the address book's phone-book bar (conferences with outside participants) for
 * 张三, the video-room tab for 李四.
 */
@RunWith(StandInRunner.class)
public class MainShellTabsTest {

    private static Activity tab(MainActivity main) {
        return main.getLocalActivityManager().getCurrentActivity();
    }

    @Test
    public void conferenceTabAndPhoneBookBar() {
        Robolectric.setupContentProvider(PhoneBookJobTest.Contacts.class, "com.android.contacts");
        MainActivity main = AddressBookJobTest.mainShell("zhangsan@example.com");
        // the phone's contacts may be read and synced
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS);
        assertEquals(View.GONE, main.findViewById(R.id.oa_setting).getVisibility());
        ImFlow.tab(main, R.id.home_conf_radiobtn, ConferenceCalendarActivity.class);

        AddressBookActivity book = ImFlow.tab(main, R.id.home_addressbook_radiobtn, AddressBookActivity.class);
        ImFlow.click(book.getWindow().getDecorView(), book.getString(R.string.contact_telephone_contacts));
        PhoneBookActivity phone = ImFlow.next(PhoneBookActivity.class);
        ImFlow.waitFor(() -> ImFlow.text(phone.getWindow().getDecorView()).contains("孙八"));
    }

    @Test
    public void videoRoomTab() {
        MainActivity main = AddressBookJobTest.mainShell("lisi@example.com");
        // shown by itself on the first start; the rooms' departments listed
        ImFlow.waitFor(() -> tab(main) instanceof VideoRoomActivity);
        assertEquals(View.VISIBLE, main.findViewById(R.id.video_room).getVisibility());
        ImFlow.waitFor(() -> ImFlow.text(tab(main).getWindow().getDecorView()).contains("研发部"));
    }
}
