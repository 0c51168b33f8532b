package com.sellelor.uc.activity.conf;

import android.app.Activity;
import android.widget.ListView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.adapter.ConfRoomListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInRunner;
import standin.im.conf.ConfStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class ConferenceRoomDeviceActivityTest {

    /**
     * An invitee books a room for the quarterly review from its detail: room one is taken by the
     * device check at that time, room two is free and gets booked.
     */
    @Test
    public void busyRoomIsRefusedFreeRoomIsBooked() {
        ConferenceMsgActivity review = ConfTestSupport.detail(ConfTestSupport.calendar("lisi@example.com"), "季度总结");
        ConfTestSupport.await("the room button", () -> review.findViewById(R.id.conf_attende_select_room_btn).isShown());
        review.findViewById(R.id.conf_attende_select_room_btn).performClick();
        ConferenceRoomDeviceActivity picker = ImFlow.next(ConferenceRoomDeviceActivity.class);
        ListView list = (ListView) picker.findViewById(R.id.conf_devices_listview);
        ConfTestSupport.await("the rooms listed", () -> list.getAdapter() != null && roomRow(list, "二号会议室") >= 0);
        ConfRoomListAdapter rooms = (ConfRoomListAdapter) list.getAdapter();

        assertEquals("at first only rooms free then are offered", -1, roomRow(list, "一号会议室"));
        // the last row shows all rooms: room one is there, busy, and can't be chosen
        int spread = rooms.getCount() - 1;
        assertEquals(1, ((ConferenceRoomInfo) rooms.getItem(spread)).roomFlag);
        rooms.getView(spread, null, list).performClick();
        int busy = roomRow(list, "一号会议室");
        assertTrue("all rooms shown", busy >= 0);
        assertEquals("room one is busy then", 1, ((ConferenceRoomInfo) rooms.getItem(busy)).roomBFStatus);
        rooms.getView(busy, null, list).findViewById(R.id.select_status_cb).performClick();
        assertTrue("a busy room can't be chosen", !rooms.getCheckList().contains(1));
        int free = roomRow(list, "二号会议室");
        assertEquals(0, ((ConferenceRoomInfo) rooms.getItem(free)).roomBFStatus);
        // its detail (place, capacity, devices, manager) from a tap on the room's row, by its name
        list.setSelection(free);
        ImFlow.click(list, "北京—二号会议室");
        ConfRoomDetailActivty detail = ImFlow.next(ConfRoomDetailActivty.class);
        ConfTestSupport.await("the room's manager", () -> ConfTestSupport.texts(detail).contains("赵六"),
                () -> ConfTestSupport.dump(detail.getWindow().getDecorView()));
        String room = ConfTestSupport.texts(detail);
        assertTrue(room, room.contains("二号会议室") && room.contains("A座5层") && room.contains("视频终端"));
        rooms.getView(free, null, list).findViewById(R.id.select_status_cb).performClick();
        // back keeps the choice
        picker.findViewById(R.id.common_back_btn).performClick();

        ConfTestSupport.await("the room booked", () -> ConfStore.get().confs.get(8003L).rooms.containsKey(2));
        ConfTestSupport.await("the picker closed", picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ConferenceRoomInfo chosen = (ConferenceRoomInfo) shadowOf(picker).getResultIntent().getSerializableExtra("extra_conf_room");
        assertNotNull(chosen);
        assertEquals(2, chosen.roomId);
    }

    /** A room named in Latin letters ("Room A") is found by typing its name in lower case. */
    @Test
    public void searchIgnoresCase() {
        ConferenceCalendarActivity calendar = ConfTestSupport.calendar("lisi@example.com");
        // the company has a room named in Latin letters (after the sign-in, which starts from the seed)
        ConfStore.Room roomA = new ConfStore.Room();
        roomA.id = 4;
        roomA.name = "Room A";
        roomA.city = "上海";
        roomA.capacity = 6;
        ConfStore.get().rooms.put(roomA.id, roomA);
        ConferenceMsgActivity review = ConfTestSupport.detail(calendar, "季度总结");
        ConfTestSupport.await("the room button", () -> review.findViewById(R.id.conf_attende_select_room_btn).isShown());
        review.findViewById(R.id.conf_attende_select_room_btn).performClick();
        ConferenceRoomDeviceActivity picker = ImFlow.next(ConferenceRoomDeviceActivity.class);
        ListView list = (ListView) picker.findViewById(R.id.conf_devices_listview);
        ConfTestSupport.await("the rooms listed", () -> list.getAdapter() != null && roomRow(list, "Room A") >= 0);

        ((android.widget.EditText) picker.findViewById(R.id.input_et)).setText("room");
        ConfTestSupport.await("\"room\" finds Room A, and only it", () -> roomRow(list, "Room A") >= 0
                && roomRow(list, "二号会议室") < 0, () -> ConfTestSupport.texts(picker));
    }

    /** The row of the room of that name in the list, or -1. */
    static int roomRow(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof ConferenceRoomInfo && name.equals(((ConferenceRoomInfo) o).roomName)) {
                return i;
            }
        }
        return -1;
    }
}
