package com.sellelor.uc.activity.settings;

import android.widget.Switch;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.contact.AddressBookJobTest;
import com.sellelor.uc.thrift.PresenceType;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInRunner;
import standin.im.ImServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main shell's portrait opens "Me"; the presence screen sets the user busy on the server
 * and "Me" shows it; the settings screen turns the login notice off on the server.
 */
@RunWith(StandInRunner.class)
public class MeSettingsJobTest {

    @Test
    public void presenceAndLoginNotice() {
        MainActivity main = AddressBookJobTest.mainShell();
        main.findViewById(R.id.userIconEntry).performClick();
        MeActivity me = ImFlow.next(MeActivity.class);
        TextView status = (TextView) me.findViewById(R.id.setting_me_status);
        ImFlow.waitFor(() -> status.getText().length() > 0);

        me.findViewById(R.id.status_layout).performClick();
        UserStatusActivity presence = ImFlow.next(UserStatusActivity.class);
        presence.findViewById(R.id.busy_rl).performClick();
        ImFlow.waitFor(() -> ImServer.get().state().users.get(1001).status == PresenceType.Busy.getValue());
        ImFlow.waitFor(presence::isFinishing);
        // the result goes back to "Me" (as the system hands it back)
        shadowOf(me).receiveResult(presence.getIntent(), shadowOf(presence).getResultCode(), shadowOf(presence).getResultIntent());
        ImFlow.waitFor(() -> me.getString(R.string.common_userstatus_busy).contentEquals(status.getText()));

        me.findViewById(R.id.setting_layout).performClick();
        SettingsActivity settings = ImFlow.next(SettingsActivity.class);
        Switch loginNotice = (Switch) settings.findViewById(R.id.setting_loginnotify_cb);
        ImFlow.waitFor(() -> loginNotice.isChecked());
        loginNotice.performClick();
        ImFlow.waitFor(() -> "0".equals(ImServer.get().state().users.get(1001).settings.get("login_notify")));
        assertEquals("张三", ((TextView) settings.findViewById(R.id.setting_user_name_tv)).getText().toString());
    }
}
