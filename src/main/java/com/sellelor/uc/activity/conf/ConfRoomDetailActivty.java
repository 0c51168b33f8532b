/*
 * Shows the details of one conference room taken from the launching intent: its title, usable
 * devices, capacity, city, location with floor, managers, the people holding the room and up to
 * three thumbnails. onCreate runs view lookup, listener setup, extras reading and data binding in
 * that order, so initData always sees the extras. Manager and holder names are resolved off the
 * main thread by QueryUserNameByIdsTask and turned into clickable names by setNames, and the
 * holder ids come first from a busy/free query in QueryScheduleUserTask. mImageLogoUrls is shared
 * by thumbnail loading, the default-picture fallback and the full-screen viewer, and back
 * navigation hands the adapter's device data back to the caller.
 */
package com.sellelor.uc.activity.conf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.chat.ViewImageActivity;
import com.sellelor.uc.adapter.DeviceListAdapter;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DimenUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.rest.conf.UCConfClient;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.view.MaxListView;
import com.sellelor.uc.view.NoLineClickableSpan;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 会议室详情
 */
public class ConfRoomDetailActivty extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = "ConfRoomDetailActivty";

    private Context mContext;
    private TextView titleTv;
    private ImageView backIv;

    //会议设备列表控件
    private LinearLayout deviceListLy;
    private MaxListView deviceListLv;

    private ImageView roomPic1, roomPic2, roomPic3;
    private LinearLayout roomPicLy;

    private LinearLayout deviceLabelLy, capacityLabelLy, cityLabelLy, locationLabelLy, managerLabelLy, scheduleLy;
    private TextView confRoomDeviceTv, confRoomCapacityTv, confRoomInCityTv, confRoomInLocationTv, confRoomManageTv, confRoomSchedulePeopleTv, picCountTv;

    private DeviceListAdapter mDeviceListAdapter;
    /**
     * Read from the "extra_conf_room" extra; when it is null, initData binds nothing and every
     * label layout keeps its layout-file visibility.
     */
    private ConferenceRoomInfo mRoomInfo;
    /**
     * Index 0 to 2 line up with roomPic1 to roomPic3; any further entries only feed the picture
     * count and the full-screen viewer. The room picture, when present, comes first, followed by
     * device pictures.
     */
    private List<String> mImageLogoUrls = new ArrayList<>();
    private boolean isEditMode = false;

    private long mEventId;
    private long mStartTime;
    private long mEndTime;
    /**
     * Defaults to true when the extra is missing and is handed unchanged to DeviceListAdapter.
     */
    private boolean isGnet;
    /**
     * Passed as the first argument of the busy/free query, not used anywhere else here.
     */
    private int mShareUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conf_room_detail_layout);
        mContext = this;

        initView();
        initListener();
        // Must run before initData, which reads mRoomInfo and the time range that processExtras
        // fills.
        processExtras();
        initData();
    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.common_back_btn);
        titleTv = (TextView) findViewById(R.id.common_title_tv);
        backIv.setVisibility(View.VISIBLE);

        deviceListLy = (LinearLayout) findViewById(R.id.conf_select_device_layout);
        deviceListLv = (MaxListView) findViewById(R.id.device_list_lv);


        roomPic1 = (ImageView) findViewById(R.id.room_pic_1);
        roomPic2 = (ImageView) findViewById(R.id.room_pic_2);
        roomPic3 = (ImageView) findViewById(R.id.room_pic_3);
        roomPicLy = (LinearLayout) findViewById(R.id.room_pic_showing_ly);
        deviceLabelLy = (LinearLayout) findViewById(R.id.device_label_list_layout);
        capacityLabelLy = (LinearLayout) findViewById(R.id.capacity_num_layout);
        cityLabelLy = (LinearLayout) findViewById(R.id.room_city_layout);
        locationLabelLy = (LinearLayout) findViewById(R.id.room_location_layout);
        managerLabelLy = (LinearLayout) findViewById(R.id.room_manager_layout);
        scheduleLy = (LinearLayout) findViewById(R.id.conf_room_scheduled_layout);

        confRoomDeviceTv = (TextView) findViewById(R.id.conf_room_device_tv);
        confRoomCapacityTv = (TextView) findViewById(R.id.conf_room_capacity_tv);
        confRoomInCityTv = (TextView) findViewById(R.id.conf_room_in_city_tv);
        confRoomInLocationTv = (TextView) findViewById(R.id.conf_room_in_location_tv);
        confRoomManageTv = (TextView) findViewById(R.id.conf_room_manage_tv);
        confRoomSchedulePeopleTv = (TextView) findViewById(R.id.conf_room_schedule_people_tv);
        picCountTv = (TextView) findViewById(R.id.room_res_pic_count_tv);
    }

    private void initListener() {
        backIv.setOnClickListener(this);
    }

    private void processExtras() {
        Intent intent = getIntent();
        if (intent == null)
        {
            return;
        }
        // Each extra falls back to 0 (or true for the status flag) when absent, so a missing event
        // id or time range reaches the busy/free query as 0.
        mRoomInfo = (ConferenceRoomInfo) intent.getSerializableExtra("extra_conf_room");
        mEventId = intent.getLongExtra("extra_event_id", 0);
        mStartTime = intent.getLongExtra("extra_conf_startTime", 0);
        mEndTime = intent.getLongExtra("extra_conf_endTime", 0);
        isGnet = intent.getBooleanExtra("extra_gnet_check_status", true);
        mShareUserId = intent.getIntExtra("extra_share_id", 0);

    }

    private void initData() {

        if (mRoomInfo == null)
        {
            return;
        }

        // Caps the device list at 180 dp so a long device list cannot push the rest of the page
        // off screen.
        deviceListLv.setListViewHeight(DimenUtil.dp2px(180));

        mDeviceListAdapter = new DeviceListAdapter(this, isGnet);
        deviceListLv.setAdapter(mDeviceListAdapter);
        // The list is shown only when there is at least one device, roomBFStatus is not 1 and at
        // least one device is usable; otherwise the whole device block is hidden. Sorting relies
        // on DeviceInfoBean being Comparable and reorders the room's own list in place.
        if (mRoomInfo.mDeviceInfoList.size() > 0 && (mRoomInfo.roomBFStatus != 1) && !isAllDeviceInvalid(mRoomInfo)) {
            Collections.sort(mRoomInfo.mDeviceInfoList);
            mDeviceListAdapter.setData(mRoomInfo.mDeviceInfoList);
        } else {
            deviceListLy.setVisibility(View.GONE);
        }
        // Called in both branches; in the hidden branch the adapter simply holds no data.
        mDeviceListAdapter.notifyDataSetChanged();

        titleTv.setText(mRoomInfo.roomName);

        // 设备信息
        List<String> deviceNameList = new ArrayList<>();
        for (int i = 0; i < mRoomInfo.mDeviceInfoList.size(); i++) {
            ConferenceRoomInfo.DeviceInfoBean deviceInfo = mRoomInfo.mDeviceInfoList.get(i);
            // Skips nameless and unavailable devices, so the label row stays hidden when no usable
            // device has a name.
            if (!StringUtil.isEmpty(deviceInfo.equipName) && !ConferenceRoomInfo.isDeviceUnavailable(deviceInfo)) {
                deviceNameList.add(deviceInfo.equipName);
            }
        }

        // Joins names with the ideographic comma, e.g. ["Projector", "TV"] becomes "Projector、TV".
        String disPlayDeviceNames = StringUtil.parseListToStr(deviceNameList, "\u3001");
        if (!StringUtil.isEmpty(disPlayDeviceNames)) {
            deviceLabelLy.setVisibility(View.VISIBLE);
            confRoomDeviceTv.setText(disPlayDeviceNames);
        }
        if (mRoomInfo.roomCapacity > 0) {
            capacityLabelLy.setVisibility(View.VISIBLE);
            confRoomCapacityTv.setText(String.format(getString(R.string.uc_meeting_res_people_capacity_num), mRoomInfo.roomCapacity));

            // At 1000 or more the formatted count just set is replaced by a fixed maximum-capacity
            // text, e.g. 1200 shows that text rather than the number.
            if (mRoomInfo.roomCapacity >= 1000) {
                confRoomCapacityTv.setText(getString(R.string.conf_room_max_capacity_text));
            }
        }
        if (!StringUtil.isEmpty(mRoomInfo.roomCity)) {
            cityLabelLy.setVisibility(View.VISIBLE);
            confRoomInCityTv.setText(mRoomInfo.roomCity);
        }
        if (!StringUtil.isEmpty(mRoomInfo.roomLocation)) {
            locationLabelLy.setVisibility(View.VISIBLE);
            String location = mRoomInfo.roomLocation;
            // A floor of 0 means no floor suffix; for floor 3 the text becomes the location, a
            // space, and the floor string formatted with "3".
            if (mRoomInfo.roomFloor != 0) {
                location = mRoomInfo.roomLocation + " " + String.format(getString(R.string.conf_room_location_floor_txt), String.valueOf(mRoomInfo.roomFloor));
            }
            confRoomInLocationTv.setText(location);
        }

        List<Integer> userIdList = new ArrayList<>();
         // Null entries are skipped, but the label row is made visible before the lookup, so it
         // shows even if no name comes back.
         if (mRoomInfo.mManagerInfoList != null && mRoomInfo.mManagerInfoList.size() > 0) {
                managerLabelLy.setVisibility(View.VISIBLE);
                for (int i = 0; i < mRoomInfo.mManagerInfoList.size(); i++) {
                    ConferenceRoomInfo.ManagerInfoBean managerInfoBean = mRoomInfo.mManagerInfoList.get(i);
                    if (managerInfoBean != null) {
                        userIdList.add(managerInfoBean.mangerId);
                    }
                }

                // The lookup runs on the shared pool; its callback fills the manager text view
                // with clickable names.
                new QueryUserNameByIdsTask(new OnTaskFinishListener() {
                    @Override
                    public void onFinish(Object result) {
                        setNames(confRoomManageTv, (List<Contacter>) result);
                    }
                }).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, userIdList);
         }

        List<Long> roomIdList = new ArrayList<>();
        roomIdList.add(mRoomInfo.roomId);
        // Only when roomBFStatus is 1 is the busy/free service asked who holds this room over the
        // event's time range. The vararg order (room ids, event id, start, end) must match the
        // casts in queryBusyFree.
        if (mRoomInfo.roomBFStatus == 1) {
            new QueryScheduleUserTask(new OnTaskFinishListener() {
                @Override
                public void onFinish(Object result) {
                    Set<Long> roomSet = (Set<Long>) result;

                    List<Integer> userIdList = new ArrayList<>();

                    for (Long userId : roomSet) {
                        // Host ids arrive as Long and are narrowed through their decimal text to
                        // the int ids that the name lookup takes.
                        userIdList.add(Integer.parseInt(userId.toString()));
                    }
                    // The holder row appears only if at least one host id came back; the name
                    // lookup still runs on an empty list.
                    if (userIdList.size() > 0) {
                        scheduleLy.setVisibility(View.VISIBLE);
                    }
                    new QueryUserNameByIdsTask(new OnTaskFinishListener() {
                        @Override
                        public void onFinish(Object result) {
                            setNames(confRoomSchedulePeopleTv, (List<Contacter>) result);
                        }
                    }).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, userIdList);
                }
            }).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, roomIdList, mEventId, mStartTime, mEndTime);
        }

        // The room picture, when present, occupies index 0, so device pictures shift to the next
        // slots.
        if (!StringUtil.isEmpty(mRoomInfo.roomBriefUrl)) {
            mImageLogoUrls.add(mRoomInfo.roomBriefUrl);
        }
        for (int i = 0; i < mRoomInfo.mDeviceInfoList.size(); i++) {
            ConferenceRoomInfo.DeviceInfoBean deviceInfo = mRoomInfo.mDeviceInfoList.get(i);
            // Same usability filter as the device names, so pictures of unavailable devices are
            // never shown.
            if (!StringUtil.isEmpty(deviceInfo.equipBriefUrl) && !ConferenceRoomInfo.isDeviceUnavailable(deviceInfo)) {
                mImageLogoUrls.add(deviceInfo.equipBriefUrl);
            }
        }
        if (!VerifyUtil.isNullOrEmpty(mImageLogoUrls)) {
            // With one or two URLs, get on the missing index throws; the catch below logs it and
            // the later thumbnails keep no click listener and no picture.
            try {
                if (!StringUtil.isEmpty(mImageLogoUrls.get(0)))
                {
                    roomPic1.setOnClickListener(this);
                    Glide
                            .with(ConfRoomDetailActivty.this)
                            .load(mImageLogoUrls.get(0))
                            .error(R.drawable.uc_conf_room_default_pic)
                            .into(new GlideDrawableImageViewTarget(roomPic1) {
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    // Replaces the failed URL with the local default image path so
                                    // the viewer shows the same fallback as the thumbnail.
                                    setDefaultPicUrl(0);
                                    LogUtil.e(TAG, "image1 load failed: " + e);
                                }

                            });


                }
                if (!StringUtil.isEmpty(mImageLogoUrls.get(1))) {
                    roomPic2.setOnClickListener(this);
                    Glide
                            .with(ConfRoomDetailActivty.this)
                            .load(mImageLogoUrls.get(1))
                            .error(R.drawable.uc_conf_room_default_pic)
                            .into(new GlideDrawableImageViewTarget(roomPic2) {
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    setDefaultPicUrl(1);
                                    LogUtil.e(TAG, "image2 load failed: " + e);
                                }

                            });
                }
                if (!StringUtil.isEmpty(mImageLogoUrls.get(2))) {
                    roomPic3.setOnClickListener(this);
                    Glide
                            .with(ConfRoomDetailActivty.this)
                            .load(mImageLogoUrls.get(2))
                            .error(R.drawable.uc_conf_room_default_pic)
                            .into(new GlideDrawableImageViewTarget(roomPic3) {
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    setDefaultPicUrl(2);
                                    LogUtil.e(TAG, "image3 load failed: " + e);
                                }

                            });
                }
                // The count label appears only past three pictures, e.g. five URLs show the count
                // text formatted with "5".
                if (mImageLogoUrls.size() > 3) {
                    picCountTv.setText(String.format(getString(R.string.conf_room_res_count_text), String.valueOf(mImageLogoUrls.size())));
                    picCountTv.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "get image url invalid: " + e.getMessage());
            }

        } else {
            // With no pictures at all, the first thumbnail shows the bundled default image and
            // setDefaultPicUrl(0) appends its local path, so tapping it still opens the viewer
            // with one image.
            roomPic1.setOnClickListener(this);
            setDefaultPicUrl(0);
            Glide.with(ConfRoomDetailActivty.this)
                    .load(R.drawable.uc_conf_room_default_pic)
                    .into(roomPic1);
        }
    }

    /**
     * Ensures the bundled default picture exists as a file under the user image directory, writing
     * it only the first time, then puts that path at the given index. If the list is shorter than
     * position+1 the path is appended instead, e.g. an empty list with position 0 gets the path
     * added. A failure while saving is only logged and leaves the list unchanged.
     */
    private void setDefaultPicUrl(int position) {
        BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.uc_conf_room_default_pic);
        String imagePath = Configuration.getUserImageDirectoryPath() + "room_default.png";
        File file = new File(imagePath);
        if (bitmapDrawable != null) {
            try {
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (!file.exists()) {
                    ImageUtil.saveImgFile(bitmap, imagePath);
                }
                if (mImageLogoUrls.size() > 0 && mImageLogoUrls.size() > position) {
                    mImageLogoUrls.set(position, imagePath);
                } else {
                    mImageLogoUrls.add(imagePath);
                }

            } catch (Exception e) {
                LogUtil.e(TAG, "saveImage failed: " + e);
            }
        }

    }

    /**
     * Returns true when the room is null, its device list is empty, or every entry is null or
     * marked unavailable; one usable device is enough to return false.
     */
    private boolean isAllDeviceInvalid(ConferenceRoomInfo conferenceRoomInfo) {
        if (conferenceRoomInfo == null) {
            return true;
        }

        for (int i = 0; i < conferenceRoomInfo.mDeviceInfoList.size(); i++) {
            ConferenceRoomInfo.DeviceInfoBean deviceInfoBean = conferenceRoomInfo.mDeviceInfoList.get(i);
            if (deviceInfoBean != null && (!ConferenceRoomInfo.isDeviceUnavailable(deviceInfoBean))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the busy/free query in the background and reports, on the main thread, the distinct
     * host ids holding the room. Parameters must be passed as room id list, event id, start time,
     * end time, all boxed as Long where scalar.
     */
    public class QueryScheduleUserTask extends AsyncTask {

        private OnTaskFinishListener mListener;

        public QueryScheduleUserTask(OnTaskFinishListener listener) {
            this.mListener = listener;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return queryBusyFree(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResponse((ReturnMessage) result);
        }

        protected ReturnMessage queryBusyFree(Object... params) {
            List<Long> roomIdList = (List<Long>) params[0];
            long eventId = (Long) params[1];
            long startTime = (Long) params[2];
            long endTime = (Long) params[3];
            // Only room ids are given; the other two filter lists are passed as null.
            return UCConfClient.getInstance().getConfBusyFree(mShareUserId, eventId, startTime, endTime, null, roomIdList, null);
        }

        protected void handleResponse(ReturnMessage probeResponse) {
            // A null or invalid response ends the task without calling the listener, so the holder
            // row stays hidden.
            if (probeResponse == null || !probeResponse.isValid()) {
                return;
            }

            // Expects the body to be a map whose "room" entry maps keys to lists of records, each
            // with a Long "hostId".
            HashMap<String, HashMap<String, List<Map<String, Object>>>> response = (HashMap<String, HashMap<String, List<Map<String, Object>>>>) probeResponse.body;
            // A set, so the same holder appearing in several records is reported once.
            Set<Long> hostIdSet = new HashSet<Long>();
            HashMap<String, List<Map<String, Object>>> roomInfo = response.get("room");
            if (roomInfo == null) {
                return;
            }
            for (List<Map<String, Object>> hostRoomList : roomInfo.values()) {
                for (int i = 0; i < hostRoomList.size(); i++) {
                    long hostId = (Long) hostRoomList.get(i).get("hostId");
                    hostIdSet.add(hostId);
                    LogUtil.i(TAG, "room hostId: " + hostId);
                }
            }

            if (mListener != null) {
                mListener.onFinish(hostIdSet);
                // Cleared after the single callback so the listener is invoked at most once per
                // task.
                mListener = null;
            }

        }

    }

    /**
     * Builds one text of real names joined by the ideographic comma, each name clickable to open
     * that contact's card and tinted blue; separators are left outside the spans. A null or empty
     * list leaves the text view untouched.
     */
    private void setNames(final TextView textView, List<Contacter> contacterList) {
        if (contacterList != null) {
            StringBuilder nameStr = new StringBuilder();
            int size = contacterList.size();
            if (size <= 0) {return;}
            List<User> userList = new ArrayList<>(size);
            int spanStart = 0;
            for (int i = 0; i < size; i++)
            {
                int dunType;
                if (i < contacterList.size() - 1) {
                    nameStr.append(contacterList.get(i).realName);
                    nameStr.append("\u3001");
                    dunType = 1;
                } else {
                    nameStr.append(contacterList.get(i).realName);
                    dunType = 0;
                }
                final User user = new User();
                user.spanStart = spanStart;
                // For names "A" and "Bc": the first pass appends "A、" (length 2) and gets span 0
                // to 1, the second appends "Bc" (length 4) and gets span 2 to 4.
                user.spanEnd = nameStr.length() - dunType;
                user.userId = contacterList.get(i).userID;
                spanStart = nameStr.length();
                userList.add(user);
            }
            SpannableStringBuilder style = new SpannableStringBuilder(nameStr.toString());

            int color = getResources().getColor(R.color.base_text_color_blue);

            for (final User user1 : userList)
            {
                style.setSpan(new NoLineClickableSpan()
                {

                    @Override
                    public void onClick(View widget) {
                        IntentUtil.showContacterCard(ConfRoomDetailActivty.this, user1.userId, 0);
                    }
                }, user1.spanStart, user1.spanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                style.setSpan(new ForegroundColorSpan(color), user1.spanStart, user1.spanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            // LinkMovementMethod is needed for the clickable spans to receive taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(style);
        }
    }

    /**
     * One clickable name range in the text built by setNames and the contact id it opens.
     */
    class User {
        int spanStart;
        int spanEnd;
        int userId;
    }


    /**
     * Returns RESULT_OK with the adapter's current device data and the room id; the back button in
     * the title bar goes through here too.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("extra_from_detail_info", true);

        intent.putExtra("extra_device_update_data", (Serializable) mDeviceListAdapter.getDeviceData());
        intent.putExtra("extra_res_room_id", mRoomInfo.roomId);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        if (resId == R.id.common_back_btn) {
            onBackPressed();
        } else if (resId == R.id.room_pic_1) {  //查看大图
                showImageActivity(0);
        } else if (resId == R.id.room_pic_2) {
            showImageActivity(1);
        } else if (resId == R.id.room_pic_3) {
            showImageActivity(2);
        }

    }

    /**
     * Passes every entry of mImageLogoUrls, not just the three thumbnails, so the viewer can page
     * through all pictures starting at the tapped one. Entries may be remote URLs or the local
     * default-image path.
     */
    private void showImageActivity(int currentIndex) {
        List<MediaContent> mediaContentList = new ArrayList<>();

            for (int i = 0; i < mImageLogoUrls.size(); i++) {
                MediaContent mediaContent = new MediaContent();

                mediaContent.media_down_url = mImageLogoUrls.get(i);

                mediaContent.media_type = ChatMediaType.MediaTypeImage;
                mediaContentList.add(mediaContent);
            }
        Intent intent = new Intent(mContext, ViewImageActivity.class);
        intent.putExtra("extra_is_show_title", true);
        intent.putExtra("extra_current_index", currentIndex);
        intent.putExtra("extra_clip_Msg_Flag", false);
        intent.putExtra("extra_need_data", false);
        intent.putExtra("extra_media_content_list", (Serializable) mediaContentList);
        startActivity(intent);
    }

}
