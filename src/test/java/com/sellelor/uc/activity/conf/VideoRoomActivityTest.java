package com.sellelor.uc.activity.conf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cydelix.sdk.TransitActivity;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.contact.AddressBookJobTest;
import com.sellelor.uc.biz.conf.VideoRoom;
import com.sellelor.uc.biz.contact.Department;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.StandInRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class VideoRoomActivityTest {

    /** The department's video room is listed; its detail shows host and attendees, and starts the cloud meeting. */
    @Test
    public void departmentVideoRoomOpensAndStarts() {
        // 李四's shell has the video room tab (张三's account has no video rooms)
        MainActivity main = AddressBookJobTest.mainShell("lisi@example.com");
        VideoRoomActivity root = ImFlow.tab(main, R.id.home_video_room_radiobtn, VideoRoomActivity.class);
        ListView rootList = (ListView) root.findViewById(R.id.addressbook_organization_list_view);
        final int[] dept = {-1};
        ConfTestSupport.await("the departments listed", () -> {
            for (int i = 0; i < rootList.getAdapter().getCount(); i++) {
                Object o = rootList.getAdapter().getItem(i);
                if (o instanceof Department && "研发部".equals(((Department) o).deptName)) {
                    dept[0] = i;
                    return true;
                }
            }
            return false;
        }, () -> ConfTestSupport.dump(root.getWindow().getDecorView()));
        shadowOf(rootList).performItemClick(dept[0]);
        VideoRoomActivity rooms = ImFlow.next(VideoRoomActivity.class);
        ListView list = (ListView) rooms.findViewById(R.id.addressbook_organization_list_view);
        final int[] row = {-1};
        ConfTestSupport.await("the video room listed", () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof VideoRoom) {
                    row[0] = i;
                    return true;
                }
            }
            return false;
        }, () -> ConfTestSupport.dump(rooms.getWindow().getDecorView()));
        shadowOf(list).performItemClick(row[0]);
        VideoRoomDetailActivity detail = ImFlow.next(VideoRoomDetailActivity.class);
        ConfTestSupport.await("host and attendees shown", () -> ConfTestSupport.texts(detail).contains("李四"),
                () -> ConfTestSupport.dump(detail.getWindow().getDecorView()));
        String screen = ConfTestSupport.texts(detail);
        assertTrue(screen, screen.contains("视频会议室"));
        assertTrue(screen, screen.contains("张三"));

        detail.findViewById(R.id.video_room_start_conf_button).performClick();
        PopupWindow join = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        join.getContentView().findViewById(R.id.join_conference_network_btn).performClick();
        final Intent[] transit = new Intent[1];
        ConfTestSupport.await("the meeting screens started",
                () -> (transit[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                        && transit[0].getComponent() != null); // past the shell's permission questions
        assertEquals(TransitActivity.class.getName(), transit[0].getComponent().getClassName());
    }
}
