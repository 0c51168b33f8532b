/*
 * Chat list row holder for a meeting-recording message. It shows the recording's name, its
 * duration as mm:ss and a thumbnail-backed play area, and it forwards bubble clicks to the message
 * listener. createItemView inflates the send or receive layout and caches the child views in the
 * holder. setItemValue fills those views from the message's MediaContent. setItemListener then
 * wires the bubble. The base ChatViewHolder handles the time line, avatar, checkbox and forwarding
 * area through the super calls.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.MediaContent;

import java.net.URLDecoder;

public class MeetingRecordHolder extends MsgHolder.ChatViewHolder {
    private static final String TAG = "MeetingRecordHolder";

    public RelativeLayout record_rl;
    public TextView nameTV;
    public ImageView thumb;
    public TextView sizeTV;

    @Override
    public View createItemView(LayoutInflater inflater, Message msg, boolean isSend) {
        // 构造列表项视图
        View convertView;
        // Sent and received rows use different layouts, but both must provide the same view ids
        // bound below.
        if (isSend) {
            convertView = inflater.inflate(R.layout.chat_meeting_record_send_item, null);
        } else {
            convertView = inflater.inflate(R.layout.chat_meeting_record_receive_item, null);
        }

        // 绑定复选框区域
        bindCheckboxArea(convertView);

        // 绑定会议录制项视图
        record_rl = (RelativeLayout) convertView.findViewById(R.id.chat_record_rl);

        msgTimeTV = (CommonDateLineText) convertView.findViewById(R.id.common_time_line_view);
        msgAvatarImg = (ImageView) convertView.findViewById(R.id.common_portrait_iv);
        userStatusImg = (ImageView) convertView.findViewById(R.id.common_userstate_iv);
        // 绑定消息气泡
        msgContentArea = convertView.findViewById(R.id.chat_msg_content_area);
        // 绑定文件名、缩略图、大小
        thumb = (ImageView) convertView.findViewById(R.id.chat_file_icon);
        nameTV = (TextView) convertView.findViewById(R.id.chat_file_name_tv);
        sizeTV = (TextView) convertView.findViewById(R.id.chat_file_size_tv);

        // 绑定转发来源区域
        msgFromArea = convertView.findViewById(R.id.chat_from_area);
        fromNameTV = (TextView) convertView.findViewById(R.id.chat_from_name_tv);
        fromTimeTV = (TextView) convertView.findViewById(R.id.chat_from_time_tv);

        // Tagging the view with this holder lets the list find the cached views again when the row
        // is reused.
        convertView.setTag(this);

        return convertView;
    }

    @Override
    public void setItemValue(Context context, Message msg, boolean isSend, Object... params) {
        super.setItemValue(context, msg, isSend, params);

        // 更新会议录制项属性
        MediaContent mc = null;
        // Chat messages carry the MediaContent directly in msg.content. Meeting messages expose it
        // through getChatContent(). Any other appid leaves mc null.
        if (msg.appid == AppId.AppChat.getValue()) {
            mc = ((MediaContent) msg.content);
        } else if (msg.appid == AppId.AppMeeting.getValue()) {
            mc = (MediaContent) msg.getChatContent();
        }

        if (mc == null) {
            LogUtil.w(TAG, "setItemView->Invalid Meeting Record msg content null, msg = %s", msg);
            // In that case the method returns early, and the rows name, duration and background
            // keep whatever values an earlier message set.
            return;
        }

        if (TextUtils.isEmpty(mc.getMedia_filename())) {
            LogUtil.w(TAG, "setItemView->Invalid Meeting Record name", mc.getMedia_down_url());
        }

        // This plain colour is the fallback. It is replaced below only when a thumbnail decodes
        // successfully.
        record_rl.setBackgroundColor(context.getResources().getColor(R.color.chat_bar_border));
        if (!TextUtils.isEmpty(mc.getMedia_thumb())) {
            // 读取缩略图
            Bitmap bm = ImageUtil.getThumbFromBase64Data(mc.getMedia_thumb());
            if (bm != null) {
                // The icon is taken from the first child of record_rl, so the layout must keep an
                // ImageView in that position.
                record_rl.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bm));
                Bitmap bitmap =
                        BitmapFactory
                                .decodeResource(context.getResources(), R.drawable.record);
                ((ImageView) record_rl.getChildAt(0)).setImageBitmap(bitmap);
            } else {
                Bitmap bitmap =
                        BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.record_no_shadow);
                ((ImageView) record_rl.getChildAt(0)).setImageBitmap(bitmap);
            }
        } else {
            Bitmap bitmap =
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.record_no_shadow);
            ((ImageView) record_rl.getChildAt(0)).setImageBitmap(bitmap);
        }
        // 设置文件名与时长
        nameTV.setText(decodedName(mc.getMedia_filename()));
        // Duration is in seconds, so 125 shows "时长 02:05". Minutes do not roll into hours, so 3725
        // shows "62:05". Zero or a negative value clears sizeTV.
        int duration = mc.getMedia_duration();
        if (duration > 0) {
            int second = duration % 60;
            int minute = duration / 60;
            sizeTV.setText("时长 " + ((minute > 9) ? minute : ("0" + minute)) + ":"
                    + ((second > 9) ? second : ("0" + second)));
        } else {
            sizeTV.setText("");
        }

    }

    @Override
    public void setItemListener(final Message msg, final MsgEventListener listener) {
        // 为内容区域绑定点击事件监听器
        msgContentArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onMsgClick(v, msg);
            }
        });

        // 为内容区域绑定长按事件监听器
        msgContentArea.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                listener.onMsgLongClick(msg);
                // Returning true consumes the long press, so no ordinary click fires after it.
                return true;
            }
        });

        // The super call runs last so the base class can wire the shared parts of the row, such as
        // the avatar, after the bubble.
        super.setItemListener(msg, listener);
    }

    /**
     * The recording's name as shown. The message keeps it URL-encoded, so each read decodes the
     * same text; a malformed percent sequence leaves the name as it is.
     */
    static String decodedName(String name) {
        // The charset name is one the platform always supports. In practice, malformed input or a
        // null name is the failure this catches.
        try {
            return URLDecoder.decode(name, "utf-8");
        } catch (Exception e) {
            return name;
        }
    }
}
