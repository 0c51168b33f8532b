package com.sellelor.sdk.control;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.FenteFen.RemoteControllerModel.CModelCreator;
import com.sellelor.sdk.control.bean.ConfManageUserInfo;
import com.sellelor.sdk.control.ptz.PTZActivity;
import com.sellelor.sdk.control.ptz.conferenceInfo.ConferenceInfoActivity;
import com.sellelor.sdk.control.ptz.layoutAttendee.LayoutAdjustAttendeeManageFragment;
import com.sellelor.sdk.control.ptz.mettingmanage.MeetingManageFragment;
import com.sellelor.uc.activity.conf.ConferenceMsgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.nativehost.TVBoxHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import standin.StandInRunner;

/**
 * The conference menu of the box: the layout of the room screen (which attendees the box
 * shows, and how), the meeting management of the host (mute all, main speaker, kick out) and the
 * meeting information.
 */
@RunWith(StandInRunner.class)
public class MeetingManageTest extends BoxTestBase {

    @Test
    public void hostAdjustsTheLayoutAndManagesTheAttendees() {
        ConferenceMsgActivity detail = openConference(HOST);
        TVBoxHost.Conference conf = TVBoxHost.getConference(conference().confId);
        TVBoxHost.User lisi = conf.addUser("李四", TVBoxHost.ROLE_COMMON, 1);
        PTZActivity ptz = enterConferenceScreen(detail).get();
        TVBoxHost.userJoins(conf.confID, "王六");
        settle();

        ptz.findViewById(R.id.conf_list).performClick();
        settle();
        FragmentManager fm = ptz.getFragmentManager();
        LayoutAdjustAttendeeManageFragment layout = (LayoutAdjustAttendeeManageFragment) fm.findFragmentById(R.id.left_frame);
        layout.getView().findViewById(R.id.show_mode).performClick();
        layout.getView().findViewById(R.id.publish).performClick();
        settle();
        assertEquals(1, TVBoxHost.getBox(BOX).layout);

        layout.getView().findViewById(R.id.meeting_manage).performClick();
        settle();
        MeetingManageFragment manage = (MeetingManageFragment) fm.findFragmentById(R.id.left_frame);
        manage.getView().findViewById(R.id.all_mute).performClick();
        settle();
        assertTrue(conf.mute);

        manage.onSetSpeakerClick(new ConfManageUserInfo(lisi.userID), 0, 0, null);
        settle();
        assertEquals(TVBoxHost.ROLE_SPEAKER, lisi.role & TVBoxHost.ROLE_SPEAKER);

        manage.onKickOutClick(new ConfManageUserInfo(lisi.userID), 0, 0, null);
        settle();
        DialogFragment confirm = (DialogFragment) fm.findFragmentByTag("dialog");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(conf.users.contains(lisi));
        assertNull(CModelCreator.getRCModel().getConferenceUserInfo(lisi.userID));
    }

    @Test
    public void showsTheMeetingInformationFromTheServer() {
        PTZActivity ptz = enterConferenceScreen().get();
        ptz.findViewById(R.id.conf_list).performClick();
        settle();
        LayoutAdjustAttendeeManageFragment layout =
                (LayoutAdjustAttendeeManageFragment) ptz.getFragmentManager().findFragmentById(R.id.left_frame);
        layout.getView().findViewById(R.id.conf_info).performClick();
        Intent started = shadowOf(ptz).getNextStartedActivity();
        assertEquals(ConferenceInfoActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<ConferenceInfoActivity> info = Robolectric.buildActivity(ConferenceInfoActivity.class, started).setup();
        screens.add(info);
        settle();

        standin.im.conf.ConfStore.Conf conf = conference();
        assertEquals("主持人：张三", text(info.get(), R.id.conference_info_host_name));
        assertEquals("主持人密码：" + conf.pcode1, text(info.get(), R.id.conference_info_host_pwd));
        assertEquals("参会人密码：" + conf.pcode2, text(info.get(), R.id.conference_info_attendee_pwd));
        String time = text(info.get(), R.id.conference_info_time);
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy年MM月dd日"), hour = new java.text.SimpleDateFormat("HH:mm");
        assertTrue(time, time.startsWith(day.format(new java.util.Date(conf.start * 1000)))
                && time.endsWith("（" + hour.format(new java.util.Date(conf.start * 1000)) + "-"
                + hour.format(new java.util.Date(conf.end * 1000)) + "）"));
    }

    @Test
    public void showsTheMeetingInformationAgainAfterTheScreenIsRecreated() {
        PTZActivity ptz = enterConferenceScreen().get();
        ptz.findViewById(R.id.conf_list).performClick();
        settle();
        LayoutAdjustAttendeeManageFragment layout =
                (LayoutAdjustAttendeeManageFragment) ptz.getFragmentManager().findFragmentById(R.id.left_frame);
        layout.getView().findViewById(R.id.conf_info).performClick();
        ActivityController<ConferenceInfoActivity> info =
                open(ConferenceInfoActivity.class, shadowOf(ptz).getNextStartedActivity());

        info.recreate();
        settle();

        assertEquals("主持人：张三", text(info.get(), R.id.conference_info_host_name));
    }

    @Test
    public void adjustsTheLayoutAgainAfterTheConferenceScreenIsRecreated() {
        ConferenceMsgActivity detail = openConference(HOST);
        TVBoxHost.getConference(conference().confId).addUser("李四", TVBoxHost.ROLE_COMMON, 1);
        ActivityController<PTZActivity> screen = enterConferenceScreen(detail);
        screen.get().findViewById(R.id.conf_list).performClick();
        settle();

        screen.recreate();
        settle();
        PTZActivity ptz = screen.get();
        ptz.findViewById(R.id.conf_list).performClick();
        settle();
        LayoutAdjustAttendeeManageFragment layout =
                (LayoutAdjustAttendeeManageFragment) ptz.getFragmentManager().findFragmentById(R.id.left_frame);
        layout.getView().findViewById(R.id.show_mode).performClick();
        layout.getView().findViewById(R.id.publish).performClick();
        settle();

        assertEquals(1, TVBoxHost.getBox(BOX).layout);
    }

    @Test
    public void managesTheMeetingAgainAfterTheConferenceScreenIsRecreated() {
        ActivityController<PTZActivity> screen = enterConferenceScreen();
        screen.get().findViewById(R.id.conf_list).performClick();
        settle();
        ((LayoutAdjustAttendeeManageFragment) screen.get().getFragmentManager().findFragmentById(R.id.left_frame))
                .getView().findViewById(R.id.meeting_manage).performClick();
        settle();

        screen.recreate();
        settle();
        MeetingManageFragment manage = (MeetingManageFragment) screen.get().getFragmentManager().findFragmentById(R.id.left_frame);
        manage.getView().findViewById(R.id.all_mute).performClick();
        settle();

        assertTrue(TVBoxHost.getConference(conference().confId).mute);
    }

    static String text(android.app.Activity activity, int id) {
        View view = activity.findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
