/*
 * Shows one video meeting room, received as a serialized VideoRoom in the launching Intent under
 * "extra_data", and offers actions on it. onCreate inflates the layout, then findViews reads the
 * room, binds the views and fills in the title, remarks and validity period. showNames then looks
 * up contact names off the main thread to fill the host and participant fields. onClick routes
 * taps to the back action, the attendee list, a password copy menu or the start-conference popup.
 * Every handler reads the room stored once in the detail field.
 */
package com.sellelor.uc.activity.conf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.chat.OnMenuClickListener;
import com.sellelor.uc.activity.contact.ContacterListTask;
import com.sellelor.uc.activity.contact.UserListActivity;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.widget.CloudConfPopupWindow;
import com.sellelor.uc.biz.conf.VideoRoom;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.event.impl.GetUserId;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VideoRoomDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "VideoRoomDetailActivity";

    private TextView titleTV;
    private TextView hostNameTV;
    private TextView validTimeTV;
    private TextView parterTV;
    private TextView remarkTV;
    private View startConfBtn;
    private View pwdCopyBtn;

    private VideoRoom detail;
    private View main_layout;
    private View bgTransluteView;
    private boolean isPart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_room_detail);

        findViews();
    }

    private void findViews() {
        // If no room was passed, the activity finishes and returns before any listener is set, so
        // onClick never runs with a null detail.
        detail = (VideoRoom) this.getIntent().getSerializableExtra("extra_data");
        if (detail == null) {
            finish();
            LogUtil.w(TAG, "VideoRoom detail is null");
            return;
        }

        main_layout = findViewById(R.id.main_layout);
        bgTransluteView = findViewById(R.id.translucent_bg_view);

        pwdCopyBtn = findViewById(R.id.conf_password_btn);
        pwdCopyBtn.setVisibility(View.VISIBLE);
        pwdCopyBtn.setOnClickListener(this);

        startConfBtn = findViewById(R.id.video_room_start_conf_button);
        startConfBtn.setOnClickListener(this);
        findViewById(R.id.common_back_btn).setOnClickListener(this);
        findViewById(R.id.video_room_member_layout).setOnClickListener(this);

        titleTV = (TextView) findViewById(R.id.video_room_name);
        hostNameTV = (TextView) findViewById(R.id.video_room_host_name);
        validTimeTV = (TextView) findViewById(R.id.video_room_valid_time);
        parterTV = (TextView) findViewById(R.id.video_room_parter);
        remarkTV = (TextView) findViewById(R.id.video_room_remark);

        titleTV.setText(Html.fromHtml(detail.roomTitle));
        remarkTV.setText(Html.fromHtml(detail.remarks));

        // The pattern comes from a string resource, so the displayed date layout can differ by
        // locale.
        SimpleDateFormat format = new SimpleDateFormat(getString(R.string.date_format));
        // startTime and endTime are in seconds and are multiplied by 1000L to get milliseconds for
        // Date. If either is zero or negative, the field keeps its layout default.
        if (detail.startTime > 0 && detail.endTime > 0) {
            validTimeTV.setText(format.format(new Date(detail.startTime * 1000L)) + "  -  "
                    + format.format(new Date(detail.endTime * 1000L)));
        }

        showNames();

    }

    /**
     * 显示主持人和参与人的真实姓名
     */
    private void showNames() {
        // Holds the host id followed by at most four attendee ids, which is why the initial
        // capacity is 5.
        List<Integer> userList = new ArrayList<Integer>(5);
        userList.add(detail.roomHostId);

        if (detail.attendLists != null) {
            int pzSize = detail.attendLists.length;
            // With more than four attendees only the first four are looked up, and isPart makes
            // the callback add the total count. For example, seven attendees gives four names plus
            // a count of 7.
            isPart = pzSize > 4;
            if (isPart) {
                pzSize = 4;
            }
            for (int i = 0; i < pzSize; i++) {
                userList.add(detail.attendLists[i]);
            }

        }
        ContacterListTask contacterListTask = new ContacterListTask(userList, new OnTaskFinishListener<ReturnMessage>() {

            @SuppressWarnings("unchecked")
            @Override
            public void onFinish(ReturnMessage rm) {
                // The callback casts the result body to a list of contacts. On failure it only
                // logs, and both name fields keep their defaults.
                if (rm.isSuccessFul()) {
                    List<Contacter> contacters = (List<Contacter>) rm.body;
                    Contacter temp;
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < contacters.size(); i++) {
                        temp = contacters.get(i);
                        // The contact matching the host id fills the host field. Every other
                        // contact is appended with a leading "、" separator.
                        if (temp.userID == detail.roomHostId) {
                            hostNameTV.setText(temp.realName);
                        } else {
                            sb.append("、" + temp.realName);
                        }
                    }
                    if (!isPart) {
                        // replaceFirst drops only the leading separator, so "、A、B" becomes "A、B".
                        parterTV.setText(sb.toString().replaceFirst("、", ""));
                    } else {
                        parterTV.setText(sb.toString().replaceFirst("、", "")
                                + String.format(VideoRoomDetailActivity.this.getString(R.string.conf_video_room_parter_count), detail.attendLists.length));
                    }
                } else {
                    LogUtil.w(TAG, "query contacters fail");
                }
            }
        });
        // The lookup runs on the shared common thread pool, not the serial AsyncTask executor.
        contacterListTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new Void[0]);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.common_back_btn) {
            onBackPressed();
        } else if (vid == R.id.video_room_member_layout) {
            // A null or empty attendee array shows a toast instead of opening the list. Otherwise
            // all attendee ids, not just the four shown, are passed to UserListActivity through
            // GetUserId.
            if (detail.attendLists != null && detail.attendLists.length > 0) {
                Intent intent = new Intent(this, UserListActivity.class);
                intent.putExtra("extra_title", getString(R.string.conf_video_room_attent_list));
                intent.putExtra("extra_getuserids_callback", new GetUserId(detail.attendLists));
                startActivity(intent);
            } else {
                PromptUtil.showToastMessage(getString(R.string.conf_video_room_no_attent_list), false);
            }
        } else if (vid == R.id.conf_password_btn) {
            List<Integer> temp = new ArrayList<Integer>();
            List<String> contents = new ArrayList<String>();
            // The current user sees both the host code (pcode1) and the participant code (pcode2)
            // only if they are the room host; everyone else sees only pcode2. The temp list holds
            // string resource ids that serve as menu item ids, and contents is a parallel list of
            // texts, each starting with a newline.
            if (detail.roomHostId == MyApplication.getInstance().getAppUserId()) {
                temp.add(R.string.conf_msg_host_pwd_label);
                temp.add(R.string.conf_msg_part_pwd_label);

                contents.add("\n" + detail.pcode1);
                contents.add("\n" + detail.pcode2);
            } else {
                temp.add(R.string.conf_msg_part_pwd_label);
                contents.add("\n" + detail.pcode2);
            }
            // The cancel item goes last and has no matching entry in contents.
            temp.add(R.string.msg_cancel_menu_title);

            PromptUtil.showMsgMenu(getString(R.string.conf_msg_copy_tip), temp, contents, this, new confPassCopyListener(), true);
        } else if (vid == R.id.video_room_start_conf_button) {
            // The popup is built from the room converted to a conference and anchored on
            // main_layout, with the translucent view behind it. It is told to check the password
            // before starting.
            CloudConfPopupWindow popWindow = new CloudConfPopupWindow(this, main_layout, bgTransluteView, R.layout.join_cloud_conf_start, detail.toConference(), true);
            popWindow.setNeedCheckPassword(true);
            popWindow.showPopupWindow();
        }
    }

    /**
     * Matches clickId against the same resource ids that onClick used as menu items, and copies
     * the matching code to the clipboard.
     */
    private class confPassCopyListener implements OnMenuClickListener {

        @Override
        public void onClick(Dialog dialog, int clickId) {
            if (clickId == R.string.conf_msg_host_pwd_label) { // 主持人密码
                DeviceUtil.copyTextToClipboard(detail.pcode1);
                PromptUtil.showToastMessage(getString(R.string.common_copy_success_msg), appContext, false);
            } else if (clickId == R.string.conf_msg_part_pwd_label) { // 参与人密码
                DeviceUtil.copyTextToClipboard(detail.pcode2);
                PromptUtil.showToastMessage(getString(R.string.common_copy_success_msg), appContext, false);
            }

            // The dialog is dismissed for every choice, including cancel, which copies nothing.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
