/*
 * Shows a conference system notice saying that a device or room used by a meeting was deleted or
 * disabled. setItemValue checks four lists in a fixed order (deleted equipment, deleted rooms,
 * disabled equipment, disabled rooms) and uses the first device of the first non-empty list. It
 * picks a title and a description depending on whether the current user sent the message, and
 * colors the device name. It also starts a background lookup of the conference by event id and
 * start time. The Conference found is kept in mConference for the edit button, which opens
 * AddConferenceActivity in edit mode and is shown only to the sender.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.conf.AddConferenceActivity;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.biz.conf.ConfCalendarMgr;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ConfChatContent;
import com.sellelor.uc.thrift.ConfSystemNotifyContent;
import com.sellelor.uc.thrift.DeviceInfo;

import java.util.List;

public class ConfSystemNotifyHolder extends MsgHolder.ChatViewHolder {
    private static final String TAG = "ConfSystemNotifyHolder";

    private TextView titleTV;
    private TextView contentTV;
    private Button editBtn;

    /**
     * Conference found by the latest query, or null until it finishes. It is passed as-is to the
     * edit screen.
     */
    private Conference mConference;
    /**
     * The query started by the latest bind; only its result may set mConference.
     */
    private queryConferenceInfoTask mQueryTask;

    @Override
    public View createItemView(LayoutInflater inflater, Message message, boolean isMeSend) {
        View convertView = inflater.inflate(R.layout.chat_conf_system_notify_item, null);
        bindCheckboxArea(convertView);
        msgTimeTV = (CommonDateLineText) convertView.findViewById(R.id.common_time_line_view);
        titleTV = (TextView) convertView.findViewById(R.id.title);
        contentTV = (TextView) convertView.findViewById(R.id.content);
        editBtn = (Button) convertView.findViewById(R.id.edit_btn);
        convertView.setTag(this);
        return convertView;
    }

    @Override
    public void setItemValue(final Context context, Message message, boolean isMeSend, Object... datas) {
        super.setItemValue(context, message, isMeSend, datas);
        ConfChatContent chatContent = (ConfChatContent) message.content;

        ConfSystemNotifyContent systemNotify = chatContent.getSystemNotify();

        // The sender sees the detailed description and the edit button; other users get the
        // general part-resource description.
        boolean isSelf = message.from.userID == MyApplication.getInstance().getAppUserId();

        DeviceInfo deviceInfo = null;
        String title = null;
        String content = null;
        // Lists are checked in order and only the first device of the first non-empty list is
        // used. If all four are empty, title and content stay null.
        if (!VerifyUtil.isNullOrEmpty(systemNotify.deletedEquip)) {
            deviceInfo = systemNotify.deletedEquip.get(0);
            title = context.getString(R.string.uc_conf_system_notify_equip_delete);
            if (isSelf) {
                content = context.getString(R.string.uc_conf_system_notify_equip_delete_desc, deviceInfo.getName());
            } else {
                content = context.getString(R.string.uc_conf_system_notify_part_res_delete_desc, deviceInfo.getName());
            }
        } else if (!VerifyUtil.isNullOrEmpty(systemNotify.deletedRoom)) {
            deviceInfo = systemNotify.deletedRoom.get(0);
            title = context.getString(R.string.uc_conf_system_notify_room_delete);
            if (isSelf) {
                content = context.getString(R.string.uc_conf_system_notify_room_delete_desc, deviceInfo.getName());
            } else {
                content = context.getString(R.string.uc_conf_system_notify_part_res_delete_desc, deviceInfo.getName());
            }
        } else if (!VerifyUtil.isNullOrEmpty(systemNotify.disabledEquip)) {
            deviceInfo = systemNotify.disabledEquip.get(0);
            title = context.getString(R.string.uc_conf_system_notify_equip_disable);
            if (isSelf) {
                content = context.getString(R.string.uc_conf_system_notify_equip_disable_desc, deviceInfo.getName());
            } else {
                content = context.getString(R.string.uc_conf_system_notify_part_res_disable_desc, deviceInfo.getName());
            }
        } else if (!VerifyUtil.isNullOrEmpty(systemNotify.disabledRoom)) {
            deviceInfo = systemNotify.disabledRoom.get(0);
            title = context.getString(R.string.uc_conf_system_notify_room_disable);
            if (isSelf) {
                content = context.getString(R.string.uc_conf_system_notify_room_disable_desc, deviceInfo.getName());
            } else {
                content = context.getString(R.string.uc_conf_system_notify_part_res_disable_desc, deviceInfo.getName());
            }
        }

        // A null title leaves the title view empty, but a null content leaves the previous content
        // text in place.
        titleTV.setText(title);

        if (content != null) {
            if (deviceInfo != null && deviceInfo.getName() != null) {
                SpannableStringBuilder spannableString = new SpannableStringBuilder(content);
                // Colors the device name inside the formatted text. For example, if the name "Room
                // A" starts at index 0, the span covers 0 to 6.
                int idx = content.indexOf(deviceInfo.getName());
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.base_text_color_blue)),
                        idx,
                        idx + deviceInfo.getName().length(),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                contentTV.setText(spannableString);
            } else {
                contentTV.setText(content);
            }
        }

        // The click listener is set for every row, but the button can only be clicked where it is
        // visible, which is on the sender's rows.
        editBtn.setVisibility(isSelf ? View.VISIBLE : View.GONE);

        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditConfMode(context);
            }
        });

        if (mQueryTask != null) {
            // cancel(false) does not interrupt the work, but a cancelled AsyncTask skips
            // onPostExecute, so an old result cannot replace the new one.
            mQueryTask.cancel(false);
        }
        // Clearing mConference here means a tap before the new query finishes sends null to the
        // edit screen instead of the previous row's conference.
        mConference = null;
        mQueryTask = new queryConferenceInfoTask();
        // queryConferenceInfo reads params[0] as a Long and params[1] as an Integer, so this order
        // and these boxed types must be kept.
        mQueryTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, chatContent.eventId, chatContent.startTime);
    }

    private void openEditConfMode(Context context) {
        Intent intent = new Intent(context, AddConferenceActivity.class);
        intent.putExtra("is_edit_mode", true);
        intent.putExtra("edit_type", 0);
        intent.putExtra("extra_conference", mConference);
        // NEW_TASK allows the activity to be started from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Binds nothing; the only click handler, the edit button's, is set in setItemValue.
     */
    @Override
    public void setItemListener(Message message, MsgEventListener listener) {
    }

    private class queryConferenceInfoTask extends AsyncTask<Object, Void, ReturnMessage> {

        /**
         * Written on the background thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground has completed.
         */
        private Conference mResult;

        @Override
        protected ReturnMessage doInBackground(Object... params) {
            return queryConferenceInfo(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage ret) {
            // Only the task that is still current publishes its result; a task replaced by a later
            // bind is ignored.
            if (this == mQueryTask && mResult != null) {
                mConference = mResult;
            }
        }

        /**
         * Checks the local conference DAO first and uses its body directly when valid. Otherwise
         * it asks ConfCalendarMgr by event id and accepts only the first returned conference, and
         * only if its eventID matches. It returns null when the server reply is missing or
         * invalid.
         */
        protected ReturnMessage queryConferenceInfo(Object... params) {
            long eventId = (Long) params[0];
            int startTime = (Integer) params[1];

            LogUtil.i(TAG, "query confInfo task start");
            //1:先查本地
            ReturnMessage ret = AppFactory.getConferenceDAO().queryConference(eventId, startTime);

            if (ret == null || !ret.isValid()) {
                //2:查服务端
                ret = ConfCalendarMgr.getInstance().requestConferenceInfoById(0, 0L, 0L, eventId);
                if (ret != null && ret.isValid()) {
                    List<Conference> conferences = (List<Conference>) ret.body;
                    if (!VerifyUtil.isNullOrEmpty(conferences)) {
                        Conference info = conferences.get(0);
                        if (info.eventID == eventId) {
                            mResult = info;
                        }
                    }
                } else {
                    LogUtil.e(TAG, "query conference info null");
                    return null;
                }
            } else {
                mResult = (Conference) ret.body;
            }
            return ret;
        }
    }

}
