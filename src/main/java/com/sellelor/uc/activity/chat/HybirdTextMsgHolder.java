/*
 * Renders a chat message whose text is a JSON array of mixed parts, adding one text view or
 * thumbnail image per part to a vertical content layout. createItemView inflates either the sent
 * or the received layout; only the sent layout has the resend button, sending bar and clock-hand
 * views, so those fields stay null for received items. setItemValue shows either the sending
 * animation or the resend button for unsent messages of my own. setItemListener wires the
 * long-press and resend handlers and then rebuilds the parts through setTextValue. handleSendStart
 * and handleSendEnd switch the same send-state views while a message is going out.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.util.Linkify;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.base.widget.EmojiTextView;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.TextContent;

import org.json.JSONArray;
import org.json.JSONObject;

public class HybirdTextMsgHolder extends MsgHolder.ChatViewHolder
{
    private static final String TAG = "TextMsgHolder";
    /**
     * resendImg, sendingBar, the animations and the hand views are set only for sent items;
     * received holders leave them null.
     */
    public ImageView resendImg;
    public FrameLayout sendingBar;
    public Animation hourAnim;
    public Animation minuteAnim;
    public ImageView hourIV; // 时针
    public ImageView minuteIV; // 分针
    private LinearLayout contentLayout;

    @Override
    public View createItemView(LayoutInflater inflater, Message message, boolean isSend)
    {
        View convertView = null;
        if (isSend)
        {
            convertView = inflater.inflate(R.layout.chat_hybird_text_send_item, null);
            resendImg = (ImageView) convertView.findViewById(R.id.chat_resend_btn);
            sendingBar = (FrameLayout) convertView.findViewById(R.id.chat_msg_progress_bar);
            hourIV = (ImageView) convertView.findViewById(R.id.hour_hand_iv);
            minuteIV = (ImageView) convertView.findViewById(R.id.minute_hand_iv);
            // The animations are loaded once per sent holder and reused by every startAnim call.
            initAnim();
        }
        else
        {
            convertView = inflater.inflate(R.layout.chat_hybird_text_receive_item, null);
        }

        bindCheckboxArea(convertView);

        unreadsTV = (TextView) convertView.findViewById(R.id.chat_unread_tv);
        msgFromArea = convertView.findViewById(R.id.chat_from_area);
        fromNameTV = (TextView) convertView.findViewById(R.id.chat_from_name_tv);
        fromTimeTV = (TextView) convertView.findViewById(R.id.chat_from_time_tv);
        msgAvatarImg = (ImageView) convertView.findViewById(R.id.common_portrait_iv);
        contentLayout = (LinearLayout) convertView.findViewById(R.id.chat_msg_content_layout);
        msgTimeTV = (CommonDateLineText) convertView.findViewById(R.id.common_time_line_view);
        msgContentArea = convertView.findViewById(R.id.chat_msg_content_area);
        convertView.setTag(this);
        return convertView;
    }

    @Override
    public void setItemValue(Context context, final Message message, boolean isSend, Object... paramObjs)
    {
        super.setItemValue(context, message, isSend, paramObjs);
        // 只有我发送的消息的状态是未发送的时候才显示，其他状态均隐藏
        if (isSend && message.state == 0)
        {
            // A message still being sent shows the turning clock; one in state 0 that is no longer
            // sending shows the resend button instead.
            if (message.isSending())
            {
                startAnim();
                sendingBar.setVisibility(View.VISIBLE);
                resendImg.setVisibility(View.GONE);
            }
            else
            {
                stopAnim();
                resendImg.setVisibility(View.VISIBLE);
                sendingBar.setVisibility(View.GONE);
            }
        }
        else
        {
            // Received holders have no send views, hence the null checks before hiding them.
            if (resendImg != null)
                resendImg.setVisibility(View.GONE);
            if (sendingBar != null)
            {
                sendingBar.setVisibility(View.GONE);
                stopAnim();
            }
        }
    }

    private void setTextValue(Message message, Context context, MsgEventListener listener, String longSource)
    {
        // Counts only image parts, so each image gets its position among images: parts text,
        // image, text, image give image indices 0 and 1.
        int imgIndex = 0;
        TextContent messageContent = (TextContent) message.getChatContent();
        // Clearing first keeps parts from piling up when the same holder is bound again.
        contentLayout.removeAllViews();
        if (messageContent != null)
        {
            try
            {
                // Each element has an integer type and a value: type 0 holds Base64-encoded text,
                // type 1 holds an object whose thumbnail field goes to
                // ImageUtil.getThumbFromBase64Data, and any other type is skipped.
                JSONArray jsonArray = new JSONArray(messageContent.getText());
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    // getJSONObject, getInt and getString throw when an element or key is missing,
                    // which ends the loop through the catch below.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    int type = jsonObject.getInt("type");
                    if (type == 0)
                    {
                        String decodeValue = new String(Base64.decode(jsonObject.getString("value"),
                                Base64.DEFAULT));
                        TextView textView = createTextView(context, message, decodeValue, message.isFromMe(),
                                listener);
                        contentLayout.addView(textView);
                    }
                    else if (type == 1)
                    {
                        JSONObject valueObject = jsonObject.getJSONObject("value");
                        String thumbnail = valueObject.getString("thumbnail");
                        if (thumbnail != null)
                        {
                            ImageView imageView = createImageView(imgIndex, message, context, thumbnail, listener);
                            contentLayout.addView(imageView);
                            imgIndex++;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // A parse or decode error stops at the failing part; parts already added stay in
                // the layout, and the raw text is logged.
                e.printStackTrace();
                LogUtil.e(TAG, "msg content is err:" + messageContent.getText());
            }
        }
        else
        {
            LogUtil.e(TAG, "content is null");
        }

    }

    @Override
    public void setItemListener(final Message message, final MsgEventListener listener)
    {

        super.setItemListener(message, listener);
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                listener.onMsgLongClick(message);
                return true;
            }
        };

        // The same long-press listener is set on the area and on the inner layout, so the message
        // is reported whichever of them receives the press.
        msgContentArea.setOnLongClickListener(onLongClickListener);
        contentLayout.setOnLongClickListener(onLongClickListener);
        // Content is rebuilt here, where the listener is available, because the part views need it
        // for their own handlers.
        setTextValue(message, msgContentArea.getContext(), listener, message.keyWord);

        if (resendImg != null)
        {
            resendImg.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onResendClick(message);
                }
            });
        }
    }

    /**
     * 消息发送中
     */
    @Override
    public void handleSendStart()
    {
        // Like handleSendEnd, this uses the send-only views without null checks, so it must only
        // be called on holders built with isSend true.
        LogUtil.d(TAG, "handleSendStart->text");
        sendingBar.setVisibility(View.VISIBLE);
        startAnim();
        resendImg.setVisibility(View.GONE);
    }

    /**
     * 消息发送结束
     */
    @Override
    public void handleSendEnd(int result)
    {
        LogUtil.d(TAG, "handleSendEnd->text");
        sendingBar.setVisibility(View.GONE);
        stopAnim();
        // Result 0 means the send finished, so the resend button stays hidden; any other result
        // shows it so the user can retry.
        if (result == 0)
        {
            resendImg.setVisibility(View.GONE);
        }
        else
        {
            resendImg.setVisibility(View.VISIBLE);
        }
    }

    private void initAnim()
    {
        hourAnim = AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.hour_anim);
        minuteAnim = AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.minute_anim);
        // A linear interpolator keeps the hands turning at a constant speed instead of easing
        // within each cycle.
        LinearInterpolator lir = new LinearInterpolator();
        hourAnim.setInterpolator(lir);
        minuteAnim.setInterpolator(lir);
    }

    private void startAnim()
    {
        // The animations exist only after initAnim, so a holder built for a received item does
        // nothing here.
        if (null != hourAnim && null != minuteAnim)
        {
            hourIV.startAnimation(hourAnim);
            minuteIV.startAnimation(minuteAnim);
        }
    }

    private void stopAnim()
    {
        hourIV.clearAnimation();
        minuteIV.clearAnimation();
    }

    private ImageView createImageView(final int index, final Message message, final Context context,
            String thumbnail, final MsgEventListener listener)
    {
        ImageView imageView = new ImageView(context);
        // A thumbnail that doesn't decode falls back to the default album icon.
        Bitmap bitmap = ImageUtil.getThumbFromBase64Data(thumbnail);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 5 dp bottom margin separates stacked parts.
        lp.setMargins(0, 0, 0, DeviceUtil.dip2px(context, 5));
        imageView.setLayoutParams(lp);
        if (bitmap != null)
        {
            imageView.setImageBitmap(bitmap);
            imageView.setAlpha(254);
        }
        else
        {
            imageView.setImageResource(R.drawable.albums_default_icon);
        }
        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onMsgClick(v, message);
                // Tapping opens ViewImageActivity with the whole message and this image's index,
                // flagged as coming from a hybrid text message.
                Intent intent = new Intent(context, ViewImageActivity.class);
                intent.putExtra("extra_message", message);
                intent.putExtra("extra_custom_index", index);
                intent.putExtra("extra_clip_Msg_Flag", false);
                intent.putExtra("extra_is_from_hybirdtext", true);
                context.startActivity(intent);
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                listener.onMsgLongClick(message);
                return true;
            }
        });
        return imageView;
    }

    private TextView createTextView(Context context, final Message message, String decodeValue, boolean isHtmlTxt,
            final MsgEventListener listener)
    {

        EmojiTextView textView = new EmojiTextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setPadding((int) DeviceUtil.convertDipToPx(3), 0, (int) DeviceUtil.convertDipToPx(3), 0);
        // Text parts wrap at 200 dp wide and are at least 40 dp high.
        textView.setMaxWidth((int) DeviceUtil.convertDipToPx(200));
        textView.setMinHeight((int) DeviceUtil.convertDipToPx(40));
        int fromResId = R.color.chat_from_textcolor;
        textView.setTextColor(context.getResources().getColor(fromResId));
        MsgHolder.setContentForPlainText(context, textView, decodeValue);
        // 识别url、邮箱、电话及地址链接
        textView.setAutoLinkMask(Linkify.ALL);
        // Setting a listener, even an empty one, makes the view clickable, so taps on the text are
        // handled here rather than passed to the parent.
        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });
        textView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                listener.onMsgLongClick(message);
                // Returning false leaves the long press unconsumed, unlike the image and container
                // listeners, which return true.
                return false;
            }
        });

        return textView;
    }

}
