/*
 * Lets the user pick one meeting room, with optional devices, for a conference time slot, and
 * returns or saves the choice. Rooms load on a worker thread into roomInfos. refreshList narrows
 * them by the search text into realRooms, and getRealFilterData then applies the capacity,
 * device-type and status filters in that order and feeds the adapter. Picking a row sets
 * selectedRoom and writes its name into the search box through setRoomEt, so that text starts no
 * search. Device choices made on the detail page are copied back in onActivityResult, and every
 * back path ends in saveMeetingRoom.
 */
package com.sellelor.uc.activity.conf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.adapter.ConfFilterAdapter;
import com.sellelor.uc.adapter.ConfRoomListAdapter;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AnimationUtil;
import com.sellelor.uc.base.util.DimenUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.base.util.ViewUtil;
import com.sellelor.uc.base.widget.DeviceEditText;
import com.sellelor.uc.rest.conf.UCConfClient;
import com.sellelor.uc.view.MaxListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the title buttons and filter tabs. It is also MeetingResDialog's
 * delete callback, so removing a room in that dialog rebuilds the selection here.
 */
public class ConferenceRoomDeviceActivity extends BaseActivity implements View.OnClickListener, MeetingResDialog.EmulateDelClick
{
    private static String TAG = "ConferenceRoomDeviceActivity";
    /**
     * Shared by every instance because isFastClick is static; holds the time in milliseconds of
     * the last accepted click.
     */
    private static long lastClickTime;
    private final String devcieSpanTag = "@_UCDEVICETAG_@";
    private ImageView backBtn;
    private Button saveBtn;
    private TextView titleTv;
    private ListView roomLv;
    /**
     * Dimming overlay shown under an open filter popup and hidden again when the popup is
     * dismissed.
     */
    private View maskView;

    /**
     * Holds only the most recently opened filter popup; the filter callbacks dismiss it through
     * this field.
     */
    private PopupWindow mPopupWindow;

    private DeviceEditText roomEt;
    private LinearLayout capacityLy;
    private LinearLayout deviceTypeLy;
    private LinearLayout currentStatusLy;
    private ImageButton capacityIb;
    private ImageButton deviceIb;
    private ImageButton statusIb;
    private TextView capacityTv;
    private TextView deviceTypeTv;
    private TextView statusTv;

    private LinearLayout noDataLy;
    private TextView noDataTv;
    private Button showAllBtn;

    /**
     * Full room list from the last successful load; refreshList always starts from it.
     */
    private List<ConferenceRoomInfo> roomInfos = new ArrayList<>();
    /**
     * Rooms from roomInfos that pass the invalid-room check and the search text. The filters, the
     * detail-page result and saving all look rooms up here.
     */
    private List<ConferenceRoomInfo> realRooms = new ArrayList<>();
    /**
     * Room the user has picked. It starts as the caller's default room and becomes null when the
     * search text is changed by hand or the pick is undone.
     */
    private ConferenceRoomInfo selectedRoom = new ConferenceRoomInfo();
    private ConfRoomListAdapter roomListAdapter;
    private Context mContext;
    /**
     * Conference time slot, event and user identifiers from the launching intent; they are sent
     * with every server call and forwarded to the detail page.
     */
    private long startTime;
    private long endTime;
    private long eventId;
    private int mShareUserId;
    private int mHostId;

    /**
     * Current user-typed search text; any programmatic text change sets it to empty.
     */
    private String searchKey = "";

    /**
     * True from initData until onAttachedToWindow starts the first load, which keeps onResume from
     * starting a second load.
     */
    private boolean bFirstIn = false;

    /**
     * Labels of the device-type filter: six fixed entries, then extra type names. The list is
     * rebuilt each time that filter opens and is indexed in step with deviceCheckList.
     */
    private List<String> deviceFilters;
    /**
     * One 0/1 flag per deviceFilters entry, taken from the filter adapter; index 0 means no device
     * limit.
     */
    private List<Integer> deviceCheckList = new ArrayList<>();
    private List<Integer> statusCheckList = new ArrayList<>();

    /**
     * Selected entries of the capacity, device-type and status filters, where 0 means no limit;
     * status starts at 1 so only schedulable rooms show at first.
     */
    private int capacityIdx = 0;
    private int deviceTypeIdx = 0;
    private int statusIdx = 1;

    /**
     * Set from the detail page result, so the following onResume skips reloading and keeps the
     * device choices just copied in.
     */
    private boolean bBackFromDetail = false;

    /**
     * Cleared by setRoomEt while it sets text, so the text watcher ignores programmatic changes.
     */
    private boolean bUserInput = true;
    /**
     * When set, opening the default room's detail page first marks the default room's devices as
     * selected.
     */
    private boolean bFromConfMsg = false;

    /**
     * Either flag switches off the busy-room handling in refreshList; hasSpread is set by show-all
     * and is never cleared in this class.
     */
    private boolean hasSearchInput = false;
    private boolean hasSpread = false;
    /**
     * Only forwarded to the detail page; defaults to true when the extra is missing.
     */
    private boolean isGnet;
    /**
     * When true, saving posts the room to the server before returning it.
     */
    private boolean isAttendeeUpdate;

    /**
     * Room passed in by the caller; it is null when the intent carries none.
     */
    private ConferenceRoomInfo defaultRoom;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The activity itself, used as the context for adapters, dialogs and the progress popup.
        mContext = this;
        setContentView(R.layout.conference_room_devices_layout);

        roomEt = (DeviceEditText) findViewById(R.id.input_et);
        titleTv = (TextView) findViewById(R.id.common_title_tv);
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        saveBtn = (Button) findViewById(R.id.common_complete_btn);
        roomLv = (ListView) findViewById(R.id.conf_devices_listview);
        capacityLy = (LinearLayout) findViewById(R.id.capacity_select_layout);
        deviceTypeLy = (LinearLayout) findViewById(R.id.device_select_layout);
        currentStatusLy = (LinearLayout) findViewById(R.id.status_select_layout);
        capacityTv = (TextView) findViewById(R.id.filter_capacity_tv);
        deviceTypeTv = (TextView) findViewById(R.id.device_filter_tv);
        statusTv = (TextView) findViewById(R.id.status_filter_tv);
        noDataLy = (LinearLayout) findViewById(R.id.filter_no_data_ly);
        noDataTv = (TextView) findViewById(R.id.room_no_data_tip_tv);
        showAllBtn = (Button) findViewById(R.id.show_all_rooms_btn);
        capacityIb = (ImageButton) findViewById(R.id.capacity_more_ib);
        deviceIb = (ImageButton) findViewById(R.id.device_more_ib);
        statusIb = (ImageButton) findViewById(R.id.current_status_more_ib);
        maskView = findViewById(R.id.list_mask_view);

        backBtn.setVisibility(View.VISIBLE);
        titleTv.setText(getString(R.string.uc_conference_devices_select_label));

        // processExtras must run first, because initListener builds the adapter from defaultRoom
        // and initData writes defaultRoom's name into roomEt.
        processExtras();
        initListener();
        initData();
    }

    /**
     * Reads the launch parameters. Missing numeric extras default to 0, a missing gnet flag
     * defaults to true, and the default room becomes the initial selection.
     */
    private void processExtras()
    {
        if (getIntent() == null) { return; }
        startTime = getIntent().getLongExtra("extra_conf_startTime", 0);
        endTime = getIntent().getLongExtra("extra_conf_endTime", 0);
        eventId = getIntent().getLongExtra("extra_event_id", 0);
        mShareUserId = getIntent().getIntExtra("extra_share_id", 0);
        mHostId = getIntent().getIntExtra("extra_conf_host_id", 0);
        isGnet = getIntent().getBooleanExtra("extra_gnet_check_status", true);
        bFromConfMsg = getIntent().getBooleanExtra("extra_room_from_conf_msg", false);
        defaultRoom = (ConferenceRoomInfo) getIntent().getSerializableExtra("extra_default_conf_rooms");
        isAttendeeUpdate = getIntent().getBooleanExtra("extra_attendee_update_room", false);

        // Because selectedRoom starts as the default room, pressing back without touching anything
        // returns that room again.
        selectedRoom = defaultRoom;
    }

    /**
     * Shows the default room as "city—name", or just the name when it has no city, without
     * starting a search.
     */
    private void initData()
    {
        bFirstIn = true;

        if (defaultRoom != null)
        {
            String name = defaultRoom.roomName;
            if (!StringUtil.isEmpty(defaultRoom.roomCity))
            {
                name = defaultRoom.roomCity + "—" + defaultRoom.roomName;
            }
            setRoomEt(name);
        }
    }

    /**
     * Starts the first room load once the window is attached, then clears bFirstIn so later
     * onResume calls reload on their own.
     */
    @Override
    public void onAttachedToWindow()
    {
        new GetRoomDeviceStatus().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);

        bFirstIn = false;
    }

    /**
     * Loads every room with its device state for the slot behind a progress popup, then replaces
     * roomInfos and realRooms and redraws. A failed or empty response leaves the current lists
     * unchanged.
     */
    public class GetRoomDeviceStatus extends AsyncTask<Void, Void, ReturnMessage>
    {
        private PopupWindow pop;

        @Override
        protected ReturnMessage doInBackground(Void... params)
        {
            return requestDeviceStatus(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage result)
        {
            handleDeviceStatus(result);
        }

        @Override
        protected void onPreExecute()
        {
            if (mContext != null)
            {
                // mContext is this activity, set in onCreate, so the cast holds.
                pop = PromptUtil.showProgressMsg((Activity) mContext, getString(R.string.common_waiting_msg));
            }
        }

        protected ReturnMessage requestDeviceStatus(Void... params)
        {
            return UCConfClient.getInstance().getAllDevice(mShareUserId, startTime, endTime, eventId);
        }

        protected void handleDeviceStatus(ReturnMessage result)
        {
            super.onPostExecute(result);

            // The popup is dismissed only while the activity is alive, since it belongs to the
            // activity's window.
            if (pop != null && !ViewUtil.isActivityDead(mContext))
            {
                pop.dismiss();
            }

            if (result != null && result.body != null && result.isSuccessFul())
            {
                // A successful body is cast straight to a room list.
                roomInfos = (List<ConferenceRoomInfo>) result.body;
                ConferenceRoomInfo.setAllDevice(roomInfos);
                // realRooms starts as the whole list; refreshList then narrows it by the current
                // search text.
                realRooms.clear();
                realRooms.addAll(roomInfos);
                refreshList();
            }
        }
    }

    /**
     * Wires the click handlers, the search watcher and the list adapter with its three callbacks.
     */
    private void initListener()
    {
        backBtn.setOnClickListener(this);
        capacityLy.setOnClickListener(this);
        deviceTypeLy.setOnClickListener(this);
        currentStatusLy.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        showAllBtn.setOnClickListener(this);

        roomEt.addTextChangedListener(new TextWatcher()
        {

            // Each change resets searchKey, so programmatic text from setRoomEt leaves the key
            // empty without a refresh. User text becomes the new key, redraws the list and drops
            // the current pick.
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count)
            {

                searchKey = "";
                if (bUserInput)
                {
                    searchKey = cs.toString();

                    if (searchKey.length() > 0)
                    {
                        hasSearchInput = true;
                    }
                    // Clearing the box removes the adapter's highlighted room. The busy-room
                    // handling in refreshList returns only if every filter is also back at its
                    // default.
                    if (searchKey.equals(""))
                    {
                        roomListAdapter.setDefaultSelect(0);

                        if (capacityIdx == 0 && deviceTypeIdx == 0 && statusIdx == 1)
                        {
                            hasSearchInput = false;
                        }
                    }
                    refreshList();
                    // Any typed change drops the pick, so saving after typing without picking
                    // again finishes with no result set.
                    selectedRoom = null;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }

        });

        // The adapter starts with the default room's id highlighted, or 0 when there is none.
        if (defaultRoom != null)
        {
            roomListAdapter = new ConfRoomListAdapter(mContext, defaultRoom.roomId);
        }
        else
        {
            roomListAdapter = new ConfRoomListAdapter(mContext, 0);
        }

        roomLv.setAdapter(roomListAdapter);
        roomListAdapter.setDeviceSelectInterface(new ConfRoomListAdapter.IDeviceSelectInterface()
        {

            // Toggles the room's selector. Rooms with roomBFStatus 1, the value the "cannot
            // schedule" status filter keeps, cannot be picked.
            @Override
            public void onClick(ConferenceRoomInfo info, int pos)
            {
                if (info == null || pos < 0) { return; }

                if (info.roomBFStatus == 1) { return; }

                List<Integer> cl = roomListAdapter.getCheckList();

                // Check flags are 0 or 1. Unpicking clears the box and the selection; picking
                // writes the room name, sets selectedRoom and passes the row to the adapter. For
                // example, row 2 flagged 0 becomes 1 and that room becomes selectedRoom.
                if (cl.get(pos) == 1)
                {
                    cl.set(pos, 0);
                    setRoomEt("");
                    selectedRoom = null;
                }
                else if (cl.get(pos) == 0)
                {
                    cl.set(pos, 1);

                    String name = info.roomName;
                    if (!StringUtil.isEmpty(info.roomCity))
                    {
                        name = info.roomCity + "—" + info.roomName;
                    }
                    setRoomEt(name);

                    selectedRoom = info;

                    roomListAdapter.checkPosition(pos);

                    roomListAdapter.setDefaultSelect(selectedRoom.roomId);
                }
                roomListAdapter.notifyDataSetChanged();

            }

        });

        roomListAdapter.setDeviceItemInterface(new ConfRoomListAdapter.IDeviceItemInterface()
        {
            // Opens the room detail page and ignores taps within one second of the last accepted
            // tap.
            @Override
            public void onItemClick(int position)
            {

                if (isFastClick(1000)) { return; }
                ConferenceRoomInfo info = (ConferenceRoomInfo) roomListAdapter.getItem(position);

                if (info == null) { return; }
                Intent intent = new Intent(mContext, ConfRoomDetailActivty.class);
                Bundle bundle = new Bundle();
                // For the caller's default room, the detail page gets one of two rooms. When
                // opened from a conference message it gets the live row with the default room's
                // device choices applied; otherwise it gets the default room object itself. Other
                // rooms are passed as they are.
                if (defaultRoom != null && defaultRoom.roomId == info.roomId)
                {
                    if (bFromConfMsg)
                    {
                        // Both device lists must be non-empty, otherwise the tap does nothing.
                        if (VerifyUtil.isNullOrEmpty(defaultRoom.mDeviceInfoList))
                        {
                            return;
                        }

                        if (VerifyUtil.isNullOrEmpty(info.mDeviceInfoList))
                        {
                            return;
                        }

                        // Resetting first means only devices whose equipId also appears in the
                        // default room end up selected. For example, default devices 5 and 7
                        // against row devices 5, 6 and 7 select 5 and 7 and clear 6.
                        setAllDeviceUnselect(info);

                        for (int i = 0; i < defaultRoom.mDeviceInfoList.size(); i++)
                        {
                            ConferenceRoomInfo.DeviceInfoBean defaultd = defaultRoom.mDeviceInfoList.get(i);

                            for (int j = 0; j < info.mDeviceInfoList.size(); j++)
                            {
                                ConferenceRoomInfo.DeviceInfoBean infod = info.mDeviceInfoList.get(j);
                                if (defaultd != null && infod != null && defaultd.equipId == infod.equipId)
                                {
                                    infod.isSelected = true;
                                }
                            }
                        }

                        bundle.putSerializable("extra_conf_room", info);
                    }
                    else
                    {
                        bundle.putSerializable("extra_conf_room", defaultRoom);
                    }
                }
                else
                {
                    bundle.putSerializable("extra_conf_room", info);
                }

                intent.putExtras(bundle);
                intent.putExtra("extra_event_id", eventId);
                intent.putExtra("extra_conf_startTime", startTime);
                intent.putExtra("extra_conf_endTime", endTime);
                intent.putExtra("extra_share_id", mShareUserId);
                intent.putExtra("extra_gnet_check_status", isGnet);
                // SINGLE_TOP avoids stacking a second copy of the detail page when it is already
                // on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // 27: request code for the room detail page
                startActivityForResult(intent, 27);
            }
        });

        // The show-all row inside the list does the same as the show-all button.
        roomListAdapter.setDeviceShowAllInterface(new ConfRoomListAdapter.IDeviceShowAllInterface()
        {

            @Override
            public void onClick()
            {
                spreadRoomList();
            }
        });

    }

    /**
     * Switches the status filter to no limit and turns off the busy-room handling, then scrolls to
     * the end of the widened list.
     */
    private void spreadRoomList()
    {
        hasSpread = true;

        statusIdx = 0;
        refreshList();

        roomLv.setSelection(roomListAdapter.getCount() - 1);
    }

    /**
     * Clears isSelected on every non-null device of the room; the room's device list must not be
     * null.
     */
    public static void setAllDeviceUnselect(ConferenceRoomInfo info)
    {
        for (int i = 0; i < info.mDeviceInfoList.size(); i++)
        {
            ConferenceRoomInfo.DeviceInfoBean d = info.mDeviceInfoList.get(i);
            if (d == null)
                continue;
            d.isSelected = false;
        }
    }

    /**
     * Copies the detail page's device choices onto the matching room in realRooms by equipId. This
     * runs before onResume, and bBackFromDetail then stops onResume from reloading and losing
     * these choices.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Without data, nothing changes here and the next onResume reloads as usual.
        if (data == null) { return; }

        switch (requestCode)
        {
            case 27:
                bBackFromDetail = data.getBooleanExtra("extra_from_detail_info", false);
                List<ConferenceRoomInfo.DeviceInfoBean> retList =
                    (List<ConferenceRoomInfo.DeviceInfoBean>) data.getSerializableExtra("extra_device_update_data");
                long roomId = data.getLongExtra("extra_res_room_id", 0);

                // Falls back to a fresh room when roomId is not found in realRooms, so the copy
                // below touches no listed room.
                ConferenceRoomInfo curRoom = new ConferenceRoomInfo();
                for (int i = 0; i < realRooms.size(); i++)
                {
                    ConferenceRoomInfo r = realRooms.get(i);
                    if (r != null && roomId == r.roomId)
                    {
                        curRoom = r;
                        break;
                    }
                }

                if (VerifyUtil.isNullOrEmpty(curRoom.mDeviceInfoList) || VerifyUtil.isNullOrEmpty(retList))
                {
                    return;
                }

                // Each device takes isSelected from the returned device with the same equipId;
                // devices missing from the result keep their flag.
                for (int i = 0; i < curRoom.mDeviceInfoList.size(); i++)
                {
                    ConferenceRoomInfo.DeviceInfoBean curd = curRoom.mDeviceInfoList.get(i);

                    for (int j = 0; j < retList.size(); j++)
                    {
                        ConferenceRoomInfo.DeviceInfoBean ret = retList.get(j);
                        if (curd != null && ret != null && curd.equipId == ret.equipId)
                        {
                            curd.isSelected = ret.isSelected;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Sets the box text with the watcher muted. The watcher still empties searchKey, so the next
     * refreshList shows rooms unfiltered by text.
     */
    private void setRoomEt(String mline)
    {
        bUserInput = false;

        roomEt.setText(mline);

        bUserInput = true;

    }

    /**
     * Collects the rooms attached to DeviceImageSpan markers in the box. Each span object is cast
     * to a room, and null objects are skipped.
     */
    private List<ConferenceRoomInfo> getAllSelDevice()
    {
        List<ConferenceRoomInfo> result = new ArrayList<ConferenceRoomInfo>();
        DeviceImageSpan[] spans = roomEt.getText().getSpans(0, roomEt.getText().length(), DeviceImageSpan.class);

        for (DeviceImageSpan d : spans)
        {
            Object o = d.getObj();

            ConferenceRoomInfo r = (ConferenceRoomInfo) o;
            if (r != null)
            {
                result.add(r);
            }

        }
        return result;
    }

    /**
     * Runs the three filters on realRooms and keeps the realRooms entries whose roomId appears in
     * the result, so the list follows realRooms order rather than the sorted filter order.
     * getRealFilterData also pushes its own sorted result into the adapter and the no-data views.
     */
    private List<ConferenceRoomInfo> getInterSectionSearchFilterList()
    {
        List<ConferenceRoomInfo> valid = new ArrayList<ConferenceRoomInfo>();

        List<ConferenceRoomInfo> searchResult = getRealFilterData();

        for (int i = 0; i < realRooms.size(); i++)
        {
            ConferenceRoomInfo s = realRooms.get(i);
            for (int j = 0; j < searchResult.size(); j++)
            {
                ConferenceRoomInfo r = searchResult.get(j);

                if (s != null && r != null && s.roomId == r.roomId)
                {

                    valid.add(s);
                    break;
                }

            }

        }

        return valid;
    }

    /**
     * Rebuilds the visible list in stages: it drops invalid rooms, applies the search text to fill
     * realRooms, intersects with the filters and decides how busy rooms appear.
     */
    private void refreshList()
    {
        List<ConferenceRoomInfo> data = new ArrayList<ConferenceRoomInfo>();

        // The show-all button is hidden up front and shown again only by the all-busy branch
        // below.
        showAllBtn.setVisibility(View.GONE);
        // When no rooms are loaded at all, the no-room tip is shown instead of the filter tip.
        if (VerifyUtil.isNullOrEmpty(roomInfos))
        {
            roomLv.setVisibility(View.GONE);
            noDataLy.setVisibility(View.VISIBLE);
            noDataTv.setText(getString(R.string.conf_room_no_room_data_tip));
            return;
        }

        for (ConferenceRoomInfo r : roomInfos)
        {
            if (ConferenceRoomInfo.isRoomInValid(r))
                continue;

            boolean bInsert = false;
            if (!StringUtil.isEmpty(searchKey))
            {
                // Both the key and the names are lower-cased, so matching ignores case; for
                // example, "PROJ" matches a device type "Projector".
                String upper = searchKey.toLowerCase();

                boolean bhas = false;
                // Name and city are tested only when both are non-null; otherwise the room can
                // still match through its devices.
                if (r != null && r.roomName != null && r.roomCity != null)
                {

                    if (r.roomName.toLowerCase().contains(upper) || r.roomCity.toLowerCase().contains(upper))
                    {
                        bhas = true;
                        data.add(r);
                    }
                }

                // Device matching skips devices with missing names and unavailable devices, and
                // adds the room once on the first hit.
                if (!bhas)
                {
                    for (int i = 0; i < r.mDeviceInfoList.size(); i++)
                    {
                        ConferenceRoomInfo.DeviceInfoBean drt = r.mDeviceInfoList.get(i);

                        if (drt == null || drt.equipName == null || drt.equipTypeName == null)
                        {
                            continue;
                        }

                        if (ConferenceRoomInfo.isDeviceUnavailable(drt))
                        {
                            continue;
                        }

                        if (drt.equipTypeName.toLowerCase().contains(upper) || drt.equipName.toLowerCase().contains(upper))
                        {
                            data.add(r);
                            bhas = true;
                            break;
                        }
                    }
                }
                // with a search key only matching rooms are kept
                bInsert = true;
            }

            // With no key every valid room is added; with a key only the rooms added above remain.
            if (!bInsert)
                data.add(r);
        }

        // realRooms is replaced, so later filter runs and saving see only rooms that match the
        // current text.
        realRooms.clear();
        realRooms.addAll(data);

        List<ConferenceRoomInfo> intersectionData = getInterSectionSearchFilterList();

        // Runs only while hasSpread and hasSearchInput are both false. If some rooms are busy and
        // some are free, a marker entry with roomFlag 1 is added and sorted into place. If every
        // room is busy, the no-suitable-room tip and the show-all button appear and the adapter is
        // left untouched.
        if (!hasSpread && !hasSearchInput)
        {
            int busyRoomCount = ConferenceRoomInfo.getBusyRoomCount(roomInfos);
            if (busyRoomCount > 0)
            {
                if (ConferenceRoomInfo.getFreeRoomCount(roomInfos) > 0)
                {
                    ConferenceRoomInfo r = new ConferenceRoomInfo();
                    r.roomFlag = 1;
                    intersectionData.add(r);
                    Collections.sort(intersectionData);
                }
                else
                {
                    noDataLy.setVisibility(View.VISIBLE);
                    noDataTv.setText(getString(R.string.conf_room_no_proper_data_in_current_time));
                    showAllBtn.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }

        // This replaces the data getRealFilterData set a moment earlier with the intersection in
        // realRooms order, which is sorted only when the marker was added.
        roomListAdapter.setData(intersectionData, false);

        if (intersectionData.size() <= 0)
        {
            roomLv.setVisibility(View.GONE);
            noDataLy.setVisibility(View.VISIBLE);
            noDataTv.setText(getString(R.string.conf_room_no_expectation_data));
        }
        else
        {
            roomLv.setVisibility(View.VISIBLE);
            noDataLy.setVisibility(View.GONE);
        }

    }

    /**
     * Called by MeetingResDialog when a room is removed. It drops the first span room with the
     * same roomId and rebuilds the box from the rest.
     */
    @Override
    public void delClickEvent(ConferenceRoomInfo info)
    {
        List<ConferenceRoomInfo> selres = getAllSelDevice();
        if (!VerifyUtil.isNullOrEmpty(selres) && info != null)
        {
            for (int i = 0; i < selres.size(); i++)
            {
                if (info.roomId == selres.get(i).roomId)
                {
                    selres.remove(i);
                    break;
                }
            }

            // This bypasses setRoomEt, so the watcher treats it as user input: searchKey empties,
            // the list refreshes and selectedRoom becomes null.
            roomEt.setText("");

            for (int j = 0; j < selres.size(); j++)
            {
                addTagImageSpan(selres.get(j));
            }

        }
        else
        {
            LogUtil.e(TAG, "selected res is empty");
        }

    }

    private void addTagImageSpan(ConferenceRoomInfo info)
    {

    }

    /**
     * Click handler for a room span. It checks the room's busy/free state for the slot and, on a
     * valid reply, opens MeetingResDialog with this activity as the delete listener.
     */
    public class DeviceImageSpanClickListener implements View.OnClickListener
    {
        private ConferenceRoomInfo info;

        public DeviceImageSpanClickListener(ConferenceRoomInfo info)
        {
            this.info = info;
        }

        @Override
        public void onClick(View v)
        {

            new AsyncTask<Object, Void, ReturnMessage>()
            {
                @Override
                protected ReturnMessage doInBackground(Object... params)
                {
                    return queryBusyFree(params);
                }

                @Override
                protected void onPostExecute(ReturnMessage result)
                {
                    handleBusyFree(result);
                }

                // Only the room list carries an entry, this span's room id; the two other list
                // arguments are null.
                protected ReturnMessage queryBusyFree(Object... params)
                {
                    List<Long> rooms = new ArrayList<Long>();
                    rooms.add(info.roomId);
                    return UCConfClient.getInstance().getConfBusyFree(
                        mShareUserId,
                        eventId,
                        startTime,
                        endTime,
                        null,
                        rooms,
                        null);
                }

                protected void handleBusyFree(ReturnMessage result)
                {

                    super.onPostExecute(result);

                    // Only the reply's validity is checked; its content is not passed to the
                    // dialog.
                    if (result == null || !result.isValid()) { return; }
                    MeetingResDialog dialog = new MeetingResDialog(mContext, info);
                    dialog.setConfParams(eventId, startTime, endTime);
                    dialog.setDelListener(ConferenceRoomDeviceActivity.this);
                    dialog.show();

                }
            }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);

        }

    }

    /**
     * Opens a filter list under tabView and dims the list behind it. The arrow icon turns up on
     * open, and on dismiss it turns back down and the mask hides again.
     */
    private void showFilterPopupWindow(View tabView, final View valueIcon, int xoff, int yoff,
        final ConfFilterAdapter adapter)
    {
        LinearLayout pwLv =
            (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.conf_resource_filter_list, null);
        final MaxListView lv = (MaxListView) pwLv.findViewById(R.id.conf_resource_filter_listview);
        AnimationUtil.startCommonSettingAnimation(mContext, valueIcon, R.anim.share_iv_up);
        mPopupWindow = new PopupWindow(pwLv, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {

            @Override
            public void onDismiss()
            {
                AnimationUtil.startCommonSettingAnimation(mContext, valueIcon, R.anim.share_iv_down);
                maskView.setVisibility(View.GONE);
            }

        });
        lv.setListViewHeight(DimenUtil.dp2px(300));
        lv.setAdapter(adapter);

        Animation animation = AnimationUtil.loadAnimation(mContext, R.anim.fading_visibility_in);
        maskView.setVisibility(View.VISIBLE);
        maskView.startAnimation(animation);
        // A background together with outside-touchable and focusable lets a touch outside the
        // popup, or Back, dismiss it, which fires the dismiss listener.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setContentView(pwLv);
        mPopupWindow.showAsDropDown(tabView, xoff, yoff);
    }

    /**
     * Finishes the page with the pick. Text without a pick, such as a typed search, finishes with
     * no result set. Otherwise the pick is swapped for the same room in realRooms, so device
     * choices from the detail page go along with it.
     */
    private void saveMeetingRoom()
    {
        Intent intent = new Intent();
        String mline = roomEt.getText().toString();

        if (!StringUtil.isEmpty(mline) && selectedRoom == null)
        {
            finish();
            return;
        }

        // For a plain pick, empty text returns RESULT_OK with no room extra, and non-empty text
        // returns the room.
        if (!isAttendeeUpdate)
        {
            if (!StringUtil.isEmpty(mline))
            {
                for (int i = 0; i < realRooms.size(); i++)
                {
                    // If the room is not in realRooms, for example because the search hid it, the
                    // existing selectedRoom object is returned as it is.
                    ConferenceRoomInfo r = realRooms.get(i);
                    if (r != null && selectedRoom != null && r.roomId == selectedRoom.roomId)
                    {
                        selectedRoom = r;
                        break;
                    }
                }
                intent.putExtra("extra_conf_room", selectedRoom);
            }

            setResult(RESULT_OK, intent);
            hideInputMethodPanel();
            finish();
        }
        else
        {
            // For an attendee update, the same lookup runs first, and the server call must succeed
            // before the page closes.
            for (int i = 0; i < realRooms.size(); i++)
            {
                ConferenceRoomInfo r = realRooms.get(i);
                if (r != null && selectedRoom != null && r.roomId == selectedRoom.roomId)
                {
                    selectedRoom = r;
                    break;
                }
            }
            new AsyncTask<Void, Void, ReturnMessage>()
            {
                @Override
                protected ReturnMessage doInBackground(Void... params)
                {
                    return saveRoomInfo(params);
                }

                @Override
                protected void onPostExecute(ReturnMessage result)
                {
                    handleSaveResult(result);
                }

                // Builds a one-element JSON array holding roomId and equipIdList, the ids of the
                // selected, available devices; with no pick an empty string is sent instead. For
                // example, room 12 with devices 3 and 4 selected gives
                // [{"roomId":12,"equipIdList":[3,4]}].
                protected ReturnMessage saveRoomInfo(Void... params)
                {
                    JSONArray jsonRoomInfos = new JSONArray();
                    JSONArray dIds = new JSONArray();

                    ConferenceRoomInfo r = selectedRoom;
                    if (r != null)
                    {
                        JSONObject json = new JSONObject();
                        try
                        {
                            json.put("roomId", r.roomId);
                            for (int i = 0; i < r.mDeviceInfoList.size(); i++)
                            {
                                ConferenceRoomInfo.DeviceInfoBean drtl = r.mDeviceInfoList.get(i);
                                if (drtl != null && drtl.isSelected)
                                {
                                    if (!ConferenceRoomInfo.isDeviceUnavailable(drtl))
                                    {
                                        dIds.put(drtl.equipId);
                                    }
                                }
                            }
                            json.put("equipIdList", dIds);
                            jsonRoomInfos.put(json);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        return UCConfClient.getInstance().updateRoomInfo(mShareUserId, mHostId, eventId,
                            jsonRoomInfos.toString());
                    }
                    return UCConfClient.getInstance().updateRoomInfo(mShareUserId, mHostId, eventId, "");
                }

                // A null reply leaves the page open, and a failure is shown through showErrorMsg
                // and also leaves it open. Success returns the room with RESULT_OK and closes the
                // page.
                protected void handleSaveResult(ReturnMessage result)
                {
                    if (result == null)
                        return;
                    if (!result.isSuccessFul())
                    {
                        showErrorMsg(result.errorCode, result.body);
                        return;
                    }

                    Intent rIntent = new Intent();
                    rIntent.putExtra("extra_conf_room", selectedRoom);
                    setResult(RESULT_OK, rIntent);
                    hideInputMethodPanel();
                    finish();
                }

            }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        }

    }

    /**
     * Handles the back button and the three filter tabs. Each tab builds a fresh adapter,
     * preselects entries from its current label and index, and opens the list in the popup.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.common_back_btn)
        {
            onBackPressed();
        }
        else if (id == R.id.capacity_select_layout)
        {
            final ConfFilterAdapter capacityAdapter = new ConfFilterAdapter(mContext, false);
            final List<String> capacityItems = new ArrayList<>();
            capacityItems.add(getString(R.string.conf_room_resource_no_limit));
            capacityItems.add(getString(R.string.conf_room_resource_less_10));
            capacityItems.add(getString(R.string.conf_room_resource_less_20_more_10));
            capacityItems.add(getString(R.string.conf_room_resource_less_50_more_21));
            capacityItems.add(getString(R.string.conf_room_resource_more_50));

            // The entry whose label equals the tab text is preselected, and entry 0 is also
            // preselected while no capacity limit is set.
            String tvCap = capacityTv.getText().toString();
            List<Integer> cslc = capacityAdapter.getDefaultSelected();

            for (int i = 0; i < capacityItems.size(); i++)
            {
                if (tvCap.equals(capacityItems.get(i)))
                {
                    cslc.add(i);
                }
            }

            if (capacityIdx == 0)
            {
                cslc.add(0);
            }

            capacityAdapter.setData(capacityItems);

            capacityAdapter.setFilterSelection(new ConfFilterAdapter.IFilterSelection()
            {

                @Override
                public void onComplete(int idx)
                {
                    if (mPopupWindow != null && mPopupWindow.isShowing())
                    {
                        mPopupWindow.dismiss();
                    }
                    // The popup closes on a single pick, and getRealFilterData redraws the list
                    // itself, so its return value is not needed here.
                    capacityIdx = idx;
                    capacityTv.setText(capacityItems.get(idx));
                    capacityTv.setTextColor(getResources().getColor(R.color.base_text_color_blue));

                    getRealFilterData();
                }
            });
            showFilterPopupWindow(capacityLy, capacityIb, 0, 0, capacityAdapter);
        }
        else if (id == R.id.device_select_layout)
        {
            final ConfFilterAdapter deviceAdapter = new ConfFilterAdapter(mContext, true);
            // The six fixed types take indexes 0–5, and getRealFilterData matches entries up to 5
            // by equipTypeId. Available devices of type 256 add their type names after these, in
            // HashSet order and without duplicates.
            deviceFilters = new ArrayList<>();

            Set<String> cIds = new HashSet<>();

            for (int i = 0; i < roomInfos.size(); i++)
            {
                ConferenceRoomInfo r = roomInfos.get(i);

                if (r != null)
                {
                    for (int j = 0; j < r.mDeviceInfoList.size(); j++)
                    {
                        ConferenceRoomInfo.DeviceInfoBean d = r.mDeviceInfoList.get(j);

                        if (d == null)
                            continue;

                        // 256: device type "other", listed by its own type name
                        if (d.equipTypeId == 256)
                        {
                            if (!ConferenceRoomInfo.isDeviceUnavailable(d))
                            {
                                cIds.add(d.equipTypeName);
                            }
                        }
                    }
                }
            }

            deviceFilters.add(getString(R.string.conf_room_resource_no_limit));
            deviceFilters.add(getString(R.string.conf_room_device_box_label));
            deviceFilters.add(getString(R.string.conf_room_device_hardware_label));
            deviceFilters.add(getString(R.string.conf_room_device_projector_label));
            deviceFilters.add(getString(R.string.conf_room_device_tv_touch_label));
            deviceFilters.add(getString(R.string.conf_room_device_phone_label));

            for (String s : cIds)
            {
                deviceFilters.add(s);
            }

            List<Integer> cl = deviceAdapter.getDefaultSelected();
            String selectItems = deviceTypeTv.getText().toString();

            // The tab shows the picked labels joined by "/", so splitting the tab text restores
            // the checked entries.
            String[] items = selectItems.split("/");

            for (int i = 0; i < items.length; i++)
            {
                for (int j = 0; j < deviceFilters.size(); j++)
                {
                    if (items[i].equals(deviceFilters.get(j)))
                    {
                        cl.add(j);
                        break;
                    }
                }
            }

            // Entry 0 is also preselected while no device type is set.
            if (deviceTypeIdx == 0)
            {
                cl.add(0);
            }

            deviceAdapter.setData(deviceFilters);

            deviceAdapter.setFilterSelection(new ConfFilterAdapter.IFilterSelection()
            {
                @Override
                public void onComplete(int idx)
                {
                    deviceCheckList = deviceAdapter.getCheckList();

                    // An empty check list ends the callback without changes.
                    if (VerifyUtil.isNullOrEmpty(deviceCheckList))
                        return;

                    deviceTypeIdx = idx;

                    String text = "";
                    // Picking "no limit" while the popup is open clears every other entry and
                    // closes the popup. Any other entry toggles, clears "no limit" and keeps the
                    // popup open, and the label lists all checked entries. For example, checking
                    // entries 2 and 3 shows both labels joined by "/"; unchecking both falls back
                    // to "no limit".
                    if (mPopupWindow != null && mPopupWindow.isShowing() && idx == 0)
                    {
                        for (int j = 1; j < deviceCheckList.size(); j++)
                        {
                            deviceCheckList.set(j, 0);
                        }

                        deviceCheckList.set(0, 1);

                        mPopupWindow.dismiss();
                        text = getString(R.string.conf_room_resource_no_limit);
                    }
                    else
                    {
                        StringBuilder sb = new StringBuilder();

                        int check = deviceCheckList.get(idx) == 1 ? 0 : 1;

                        deviceCheckList.set(idx, check);
                        deviceCheckList.set(0, 0);

                        boolean bhas = false;
                        for (int i = 0; i < deviceCheckList.size(); i++)
                        {
                            if (deviceCheckList.get(i) == 1)
                            {
                                bhas = true;
                                sb.append(deviceFilters.get(i));
                                sb.append("/");
                            }

                        }
                        text = sb.toString();
                        // Drops the trailing separator left by the loop.
                        if (!StringUtil.isEmpty(text) && text.endsWith("/"))
                        {
                            text = text.substring(0, text.length() - 1);
                        }

                        if (!bhas)
                        {
                            deviceTypeIdx = 0;
                            text = getString(R.string.conf_room_resource_no_limit);
                            deviceCheckList.set(0, 1);
                            deviceAdapter.notifyDataSetChanged();
                        }
                    }

                    deviceTypeTv.setText(text);
                    deviceTypeTv.setTextColor(getResources().getColor(R.color.base_text_color_blue));

                    getRealFilterData();
                }
            });
            showFilterPopupWindow(deviceTypeLy, deviceIb, 0, 0, deviceAdapter);
        }
        else if (id == R.id.status_select_layout)
        {
            final ConfFilterAdapter curStatusAdapter = new ConfFilterAdapter(mContext, false);
            final List<String> currentItems = new ArrayList<>();
            currentItems.add(getString(R.string.conf_room_resource_no_limit));
            currentItems.add(getString(R.string.conf_room_resource_can_schedule));
            currentItems.add(getString(R.string.conf_room_resource_can_not_schedule));

            // Both the entry matching the current label and the entry at statusIdx are
            // preselected.
            String tvCuStus = statusTv.getText().toString();
            List<Integer> cusl = curStatusAdapter.getDefaultSelected();

            for (int i = 0; i < currentItems.size(); i++)
            {
                if (tvCuStus.equals(currentItems.get(i)))
                {
                    cusl.add(i);
                }
            }

            cusl.add(statusIdx);

            statusCheckList = curStatusAdapter.getCheckList();
            curStatusAdapter.setData(currentItems);

            curStatusAdapter.setFilterSelection(new ConfFilterAdapter.IFilterSelection()
            {

                @Override
                public void onComplete(int idx)
                {
                    if (mPopupWindow != null && mPopupWindow.isShowing())
                    {
                        mPopupWindow.dismiss();
                    }

                    statusIdx = idx;

                    statusTv.setText(currentItems.get(idx));
                    statusTv.setTextColor(getResources().getColor(R.color.base_text_color_blue));
                    getRealFilterData();
                }
            });
            showFilterPopupWindow(currentStatusLy, statusIb, 0, 0, curStatusAdapter);
        }
        else if (id == R.id.show_all_rooms_btn)
        {
            spreadRoomList();
        }

    }

    /**
     * Shows why saving failed. Codes 6000 and 4020 carry a room in the body and raise an alert
     * only when it concerns the picked room or its devices; any other code shows a generic toast.
     */
    private void showErrorMsg(int errCode, Object body)
    {
        LogUtil.i(TAG, "errCode : " + errCode);
        switch (errCode)
        {
            case 6000:
                ConferenceRoomInfo r = (ConferenceRoomInfo) body;

                if (r == null || selectedRoom == null)
                {
                    LogUtil.i(TAG, "check res failed");
                    return;
                }

                // The engaged-room alert appears only when the reply names the picked room; a
                // different room id shows nothing.
                if (selectedRoom.roomId == r.roomId)
                {
                    PromptUtil.showAlertMessage(null,
                        getString(R.string.uc_meeting_room_engaged_err),
                        mContext,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {

                            }
                        },
                        null,
                        false);
                }

                break;

            case 4020:
                ConferenceRoomInfo rm = (ConferenceRoomInfo) body;

                if (rm == null || selectedRoom == null)
                {
                    LogUtil.i(TAG, "check res failed");
                    return;
                }

                String msg = "";

                // The same room id means the room itself is disabled. Otherwise the message names
                // the picked room's devices whose equipId appears in the reply, joined by "/",
                // such as "Camera/Mic".
                if (rm.roomId == selectedRoom.roomId)
                {
                    msg = mContext.getString(R.string.uc_meeting_room_disable_err);
                }
                else
                {
                    if (selectedRoom.mDeviceInfoList == null || rm.mDeviceInfoList == null)
                    {
                        return;
                    }

                    String str = "";
                    for (int j = 0; j < selectedRoom.mDeviceInfoList.size(); j++)
                    {
                        ConferenceRoomInfo.DeviceInfoBean sd = selectedRoom.mDeviceInfoList.get(j);
                        if (sd == null)
                        {
                            continue;
                        }
                        for (int l = 0; l < rm.mDeviceInfoList.size(); l++)
                        {
                            ConferenceRoomInfo.DeviceInfoBean rd = rm.mDeviceInfoList.get(l);

                            if (rd != null && sd.equipId == rd.equipId)
                            {
                                str += sd.equipName + "/";
                            }
                        }
                    }

                    if (str.endsWith("/"))
                    {
                        str = str.substring(0, str.length() - 1);
                    }

                    msg = String.format(mContext.getString(R.string.uc_meeting_device_disabled_err), str);
                }

                PromptUtil.showAlertMessage(null, msg, mContext, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                }, null, false);

                break;

            default:
                PromptUtil.showToastMessage(getString(R.string.conf_room_update_failed_tip), false);
                break;
        }
    }

    /**
     * Applies capacity, then device type, then status to a copy of realRooms. It shows either the
     * no-match tip or the sorted result in the adapter, and returns the filtered list.
     */
    private List<ConferenceRoomInfo> getRealFilterData()
    {
        List<ConferenceRoomInfo> rf = new ArrayList<>();
        List<ConferenceRoomInfo> df = new ArrayList<>();
        List<ConferenceRoomInfo> sf = new ArrayList<>();
        List<ConferenceRoomInfo> curs = new ArrayList<>();

        curs.addAll(realRooms);

        LogUtil.d(TAG, "capacity filter index: " + capacityIdx);

        // Capacity bands are: 1 under 10, 2 from 10 to 20, 3 from 21 to 50, and 4 over 50. A room
        // for 20 lands in band 2 and a room for 21 in band 3.
        switch (capacityIdx)
        {
            case 0:
                rf.addAll(curs);
                break;
            case 1:
                for (int i = 0; i < curs.size(); i++)
                {
                    ConferenceRoomInfo r = curs.get(i);
                    if (r != null && r.roomCapacity < 10)
                    {
                        rf.add(r);
                    }
                }

                break;
            case 2:
                for (int i = 0; i < curs.size(); i++)
                {
                    ConferenceRoomInfo r = curs.get(i);
                    if (r != null && r.roomCapacity >= 10 && r.roomCapacity <= 20)
                    {
                        rf.add(r);
                    }
                }

                break;
            case 3:
                for (int i = 0; i < curs.size(); i++)
                {
                    ConferenceRoomInfo r = curs.get(i);
                    if (r != null && r.roomCapacity >= 21 && r.roomCapacity <= 50)
                    {
                        rf.add(r);
                    }
                }

                break;
            case 4:
                for (int i = 0; i < curs.size(); i++)
                {
                    ConferenceRoomInfo r = curs.get(i);
                    if (r != null && r.roomCapacity > 50)
                    {
                        rf.add(r);
                    }
                }
                break;
            default:
                break;
        }

        // A room passes the device filter when any available device matches any checked entry, by
        // equipTypeId for entries up to 5 or by type name. The set removes rooms matched by
        // several entries, and the sort below restores an order.
        if (deviceTypeIdx == 0)
        {
            df.addAll(rf);
        }
        else
        {
            Set<ConferenceRoomInfo> drf = new HashSet<>();
            for (int i = 0; i < deviceCheckList.size(); i++)
            {
                if (deviceCheckList.get(i) != 0)
                {
                    LogUtil.d(TAG, "device type filter: " + deviceFilters.get(i));
                    for (int l = 0; l < rf.size(); l++)
                    {
                        ConferenceRoomInfo r = rf.get(l);

                        for (int m = 0; r != null && m < r.mDeviceInfoList.size(); m++)
                        {
                            ConferenceRoomInfo.DeviceInfoBean d = r.mDeviceInfoList.get(m);

                            if (d == null || d.equipTypeName == null)
                            {
                                continue;
                            }

                            if (ConferenceRoomInfo.isDeviceUnavailable(d))
                            {
                                continue;
                            }

                            if ((i <= 5 && i == d.equipTypeId)
                                || (d.equipTypeName.equals(deviceFilters.get(i))))
                            {
                                drf.add(r);
                                break;
                            }
                        }
                    }
                }
            }

            for (ConferenceRoomInfo f : drf)
            {
                df.add(f);
            }
        }

        LogUtil.d(TAG, "device use status index: " + statusIdx);

        // Status 1 keeps rooms with roomBFStatus 0, and status 2 keeps rooms with roomBFStatus 1;
        // any index outside 0–2 keeps nothing.
        switch (statusIdx)
        {
            case 0:
                sf.addAll(df);
                break;

            case 1:
                for (int i = 0; i < df.size(); i++)
                {
                    ConferenceRoomInfo r = df.get(i);
                    if (r != null && r.roomBFStatus == 0)
                    {
                        sf.add(r);
                    }
                }

                break;

            case 2:
                for (int i = 0; i < df.size(); i++)
                {
                    ConferenceRoomInfo r = df.get(i);
                    if (r != null && r.roomBFStatus == 1)
                    {
                        sf.add(r);
                    }
                }

                break;
            default:
                break;
        }

        // An empty result hides the list and the show-all button and shows the no-match tip;
        // otherwise the result is sorted and sent to the adapter.
        if (sf.size() <= 0)
        {
            roomLv.setVisibility(View.GONE);
            noDataLy.setVisibility(View.VISIBLE);
            showAllBtn.setVisibility(View.GONE);

            noDataTv.setText(getString(R.string.conf_room_no_expectation_data));
        }
        else
        {
            roomLv.setVisibility(View.VISIBLE);
            noDataLy.setVisibility(View.GONE);

            Collections.sort(sf);

            roomListAdapter.setData(sf, true);

        }

        return sf;

    }

    /**
     * Back never closes the page directly: it goes through saveMeetingRoom, which may wait for a
     * server reply before finishing.
     */
    @Override
    public void onBackPressed()
    {
        saveMeetingRoom();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Reloads rooms on each return to the page, with two exceptions. On the first start
        // onAttachedToWindow does the load, and right after the detail page a reload would lose
        // the device choices just copied in.
        if (!bFirstIn && !bBackFromDetail)
        {
            new GetRoomDeviceStatus().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        }
        bBackFromDetail = false;

    }

    /**
     * 快速点击判断
     *
     * @param timeLong 两次点击的最小间隔（毫秒）
     * @return 是否为快速点击
     */
    public static synchronized boolean isFastClick(int timeLong)
    {
        // lastClickTime moves only on an accepted click. With 1000 ms, an accepted tap at 0 blocks
        // a tap at 600, and a tap at 1100 is accepted.
        long time = System.currentTimeMillis();
        if (time - lastClickTime < timeLong)
        {
            return true;
        }
        lastClickTime = time;
        return false;
    }

}
