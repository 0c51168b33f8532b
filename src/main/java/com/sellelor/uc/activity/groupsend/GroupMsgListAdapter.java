/*
 * Shows broadcast messages that have already been sent as list rows. Each row has the recipient
 * count, the send time, a send-again action and one content body chosen by message kind.
 * getItemViewType sorts each Message into a TYPE_ constant, and getView inflates or reuses a
 * single row layout, shows only the content view that type needs and fills it. Hybrid text, cloud
 * file and document bodies are built into the same LinearLayout by the private helpers. getCount
 * reports zero until setData supplies a list, and the cloud permission flag is read from the
 * logged-in user once, in the constructor.
 */
package com.sellelor.uc.activity.groupsend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.util.Linkify;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatRecordMsgView;
import com.sellelor.uc.activity.chat.MsgEventListener;
import com.sellelor.uc.activity.chat.ViewImageActivity;
import com.sellelor.uc.activity.chat.VoiceMsgHolder;
import com.sellelor.uc.activity.contact.UserListActivity;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.widget.EmojiTextView;
import com.sellelor.uc.base.widget.RoundedImageView;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.event.impl.GetUserId;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.CloudFileContent;
import com.sellelor.uc.thrift.CommentCreateContent;
import com.sellelor.uc.thrift.DocumentContent;
import com.sellelor.uc.thrift.EmojiContent;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupMsgListAdapter extends BaseAdapter
{
    private final String TAG = "GroupMsgListAdapter";
    /**
     * Values returned by getItemViewType and switched on in getView; a TYPE_NONE row is rendered
     * as an empty View.
     */
    public final int TYPE_NONE = 0;
    public final int TYPE_TEXT = 1;
    public final int TYPE_HYBRIDTEXT = 2;
    public final int TYPE_IMG = 3;
    public final int TYPE_VOICE = 4;
    public final int TYPE_CLOUDFILE = 5; // 云盘文件
    public final int TYPE_DOCUMENT = 6; // 协作文档
    /**
     * Gives a 24-hour clock time such as 14:05, which getView appends after the date text of each
     * row.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm");
    private List<Message> data;
    private LayoutInflater inflate;
    private Context context;
    /**
     * Stays true when there is no logged-in user or no config, so cloud file rows then show no
     * missing-permission note.
     */
    private boolean hasPermit = true;

    public GroupMsgListAdapter(Context context)
    {
        this.context = context;
        this.inflate = LayoutInflater.from(context);
        UserInfo userInfo = MyApplication.getInstance().getLoginUser();
        if (userInfo != null && userInfo.config != null)
        {
            this.hasPermit = userInfo.config.canUseCloud();
        }
    }

    @Override
    public int getCount()
    {
        // The list shows no rows until setData has been given a non-null list.
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        int type = TYPE_NONE;
        Message message = getItem(position);
        // Only messages with the broadcast-assist app id get a content type; every other appid
        // stays TYPE_NONE.
        if (message.appid == AppId.AppBroadcastAssist.getValue())
        {
            Object obj = message.getChatContent();
            if (obj instanceof TextContent)
            {
                TextContent textContent = (TextContent)obj;
                // Hybrid text holds a JSON array of text and image parts, which setHybirdTextValue
                // parses; any other text type is shown as plain text.
                if (textContent.getType() == TextContentType.HybridText.getValue())
                {
                    type = TYPE_HYBRIDTEXT;
                }
                else
                {
                    type = TYPE_TEXT;
                }
            }
            else if (obj instanceof MediaContent)
            {
                MediaContent megiaContent = (MediaContent)obj;
                // Video and meeting-record media match no type here, and neither does emoji
                // content below, so those messages stay TYPE_NONE.
                if (megiaContent.getMedia_type() == ChatMediaType.MediaTypeAudio)
                {
                    type = TYPE_VOICE;
                }
                else if (megiaContent.getMedia_type() == ChatMediaType.MediaTypeImage)
                {
                    type = TYPE_IMG;
                }
                else if (megiaContent.getMedia_type() == ChatMediaType.MediaTypeVideo)
                {
                    
                }
                else if (megiaContent.getMedia_type() == ChatMediaType.MediaTypeMeetingRecord)
                {
                    
                }
            }
            else if (obj instanceof EmojiContent)
            {
            }
            else
            {
                // Content that getChatContent did not match is classified from the message.content
                // field. Comment-create payloads stay TYPE_NONE and are hidden, and a cloud file
                // payload counts only when isCloudFileMsg also agrees.
                if (message.content instanceof DocumentContent)
                {
                    type = TYPE_DOCUMENT;
                }
                else if (message.content instanceof CommentCreateContent)
                {// 协作文档评论不展示
                    
                }
                else if (message.content instanceof CloudFileContent)
                {// 云盘文件
                    if (message.isCloudFileMsg())
                    {
                        type = TYPE_CLOUDFILE;
                    }
                }
            }
        }
        return type;
    }

    @Override
    public Message getItem(int position)
    {
        return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row id is the message seq, which getView also reads as the send time in
        // milliseconds.
        return data.get(position).seq;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final Message message = getItem(position);
        ViewHolder holder = null;
        View view = null;
        // A recycled view without a tag cannot supply a holder, so a fresh row is inflated; the
        // else branch therefore always reads a holder from a tagged row.
        if (convertView == null || convertView.getTag() == null)
        {
            holder = new ViewHolder();
            // Every type shares this layout; the switch below picks which of its four content
            // views is visible.
            view = inflate.inflate(R.layout.uc_group_msg_list_item_txt, null);
            holder.contacterCountTv = (TextView)view.findViewById(R.id.contacter_count);
            holder.timeTv = (TextView)view.findViewById(R.id.time_tv);
            holder.contentText = (EmojiTextView)view.findViewById(R.id.group_send_msg_content);
            holder.sendOneMoreTv = (TextView)view.findViewById(R.id.send_one_more);
            holder.contentImage = (RoundedImageView)view.findViewById(R.id.group_send_msg_img);
            holder.voiceLayout = (LinearLayout)view.findViewById(R.id.group_send_msg_voice);
            holder.hybirdLayout = (LinearLayout)view.findViewById(R.id.group_send_msg_hybird_layout);
            view.setTag(holder);
        }
        else
        {
            view = convertView;
            holder = (ViewHolder)convertView.getTag();
        }
        int type = getItemViewType(position);
        // convertView may be the tagless plain View returned for a TYPE_NONE row. In that case a
        // new row is inflated above, so holder is set here.
        if (holder == null)
        {
            return view;
        }

        // setCompoundDrawables draws nothing unless the drawable has bounds, so the arrow is sized
        // to 20 by 35 pixels first and then placed to the right of the count text.
        Drawable drawable = context.getResources().getDrawable(R.drawable.arrow);
        drawable.setBounds(0, 0, 20, 35);
        holder.contacterCountTv.setCompoundDrawables(null, null, drawable, null);
        
        // seq is read as epoch milliseconds: DateUtil supplies the date part, format adds the
        // clock time, and two spaces separate them.
        holder.timeTv.setText(DateUtil.formatToDate(context, message.seq) + "  " + format.format(new Date(message.seq)));
        // 群发名单
        if (message.groupAtUsers != null)
        {
            holder.contacterCountTv.setText(context.getString(R.string.uc_group_msg_edit_contacter_list_title, message.groupAtUsers.size()));
            // A tap copies each recipient's userID into an int array, in list order, and opens the
            // contact list with a GetUserId callback built from those ids.
            holder.contacterCountTv.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    int i = 0;
                    int[] contacterIds = new int[message.groupAtUsers.size()];
                    for (JID jid : message.groupAtUsers)
                    {
                        contacterIds[i] = jid.userID;
                        i++;
                    }
                    // 跳转到联系人列表
                    Intent intent = new Intent(context, UserListActivity.class);
                    intent.putExtra("extra_title", context.getString(R.string.contact_title));
                    intent.putExtra("extra_getuserids_callback", new GetUserId(contacterIds));
                    context.startActivity(intent);
                }
            });
        }
        else
        {
            // Clearing both the text and the listener stops a recycled row from keeping the
            // previous message's recipients.
            holder.contacterCountTv.setText("");
            holder.contacterCountTv.setOnClickListener(null);
        }
        // Send-again opens the group-send editor prefilled with the same recipient ids; when
        // groupAtUsers is null the tap does nothing.
        holder.sendOneMoreTv.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (message.groupAtUsers != null)
                {
                    // 直接跳至群发编辑页
                    Intent intent = new Intent(context, GroupMsgEditActivity.class);
                    int i = 0;
                    int[] contacterIds = new int[message.groupAtUsers.size()];
                    for (JID jid : message.groupAtUsers)
                    {
                        contacterIds[i] = jid.userID;
                        i++;
                    }
                    intent.putExtra("extra_contacter_ids", contacterIds);
                    context.startActivity(intent);
                }
            }
        });

        // Each case sets all four content views because the recycled row may last have shown a
        // different type.
        switch (type)
        {
            case TYPE_TEXT:
                holder.contentText.setVisibility(View.VISIBLE);
                holder.contentImage.setVisibility(View.GONE);
                holder.voiceLayout.setVisibility(View.GONE);
                holder.hybirdLayout.setVisibility(View.GONE);
                MsgHolder.setContentForPlainText(context, holder.contentText, ((TextContent)message.content).getText(), null);
                break;
            case TYPE_HYBRIDTEXT:
                holder.contentText.setVisibility(View.GONE);
                holder.contentImage.setVisibility(View.GONE);
                holder.voiceLayout.setVisibility(View.GONE);
                holder.hybirdLayout.setVisibility(View.VISIBLE);
                holder.hybirdLayout.removeAllViews();
                setHybirdTextValue(context, message, holder.hybirdLayout);
                break;
            case TYPE_IMG:
                holder.contentText.setVisibility(View.GONE);
                holder.contentImage.setVisibility(View.VISIBLE);
                holder.voiceLayout.setVisibility(View.GONE);
                holder.hybirdLayout.setVisibility(View.GONE);
                MediaContent imgContent = (MediaContent)message.content;
                Bitmap imgBitmap = null;
                // An empty media_thumb uses the default album icon; otherwise the Base64 thumbnail
                // is decoded, and a null result from decoding also falls back to that icon.
                if (StringUtil.isEmpty(imgContent.media_thumb))
                {
                    imgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.albums_default_icon);
                }
                else
                {
                    imgBitmap = ImageUtil.getThumbFromBase64Data(imgContent.media_thumb);
                }

                if (imgBitmap != null)
                {
                    holder.contentImage.setImageBitmap(imgBitmap);
                }
                else
                {
                    holder.contentImage.setImageResource(R.drawable.albums_default_icon);
                }
                break;
            case TYPE_VOICE:
                holder.contentText.setVisibility(View.GONE);
                holder.contentImage.setVisibility(View.GONE);
                holder.hybirdLayout.setVisibility(View.GONE);
                holder.voiceLayout.setVisibility(View.VISIBLE);
                if (message.getChatContent() != null)
                {
                    MediaContent mediaContent = (MediaContent)message.getChatContent();
                    // The bubble length follows media_duration in the media content.
                    VoiceMsgHolder.setContentBgLength(holder.voiceLayout, mediaContent.media_duration);
                }
                // The first child of voiceLayout is taken as the ChatRecordMsgView that plays the
                // clip; if there is no child, the binding is skipped.
                ChatRecordMsgView chatRecordMsgView = (ChatRecordMsgView)holder.voiceLayout.getChildAt(0);
                if (chatRecordMsgView != null)
                {
                    // The Message held in the data list is changed in place: its sender id becomes
                    // the current app user before the view receives it.
                    message.from.userID = MyApplication.getInstance().getAppUserId();
                    chatRecordMsgView.setMsg(message);
                }
                break;
            case TYPE_CLOUDFILE: // 云盘文件消息展示
                holder.contentText.setVisibility(View.GONE);
                holder.contentImage.setVisibility(View.GONE);
                holder.voiceLayout.setVisibility(View.GONE);
                holder.hybirdLayout.setVisibility(View.VISIBLE);
                holder.hybirdLayout.removeAllViews();
                // The cloud file and document cases clear the shared layout first, because their
                // helpers inflate into it instead of replacing its contents.
                createCloudFileView(context, message, holder.hybirdLayout);
                break;
            case TYPE_DOCUMENT: // 协作文档展示
                holder.contentText.setVisibility(View.GONE);
                holder.contentImage.setVisibility(View.GONE);
                holder.voiceLayout.setVisibility(View.GONE);
                holder.hybirdLayout.setVisibility(View.VISIBLE);
                holder.hybirdLayout.removeAllViews();
                createDocumentView(context, message, holder.hybirdLayout);
                break;
            default:
                // The empty View has no tag, so when it comes back later as convertView a full row
                // is inflated for it.
                return new View(context);
        }
        return view;
    }

    /**
     * set content data for hybirdtext
     */
    private void setHybirdTextValue(Context context, Message message, LinearLayout hybirdLayout)
    {
        TextContent content = (TextContent)message.getChatContent();
        hybirdLayout.removeAllViews();
        if (content != null)
        {
            try
            {

                // Each array element has an int "type": 0 carries Base64-encoded text in "value",
                // and 1 carries an object whose "thumbnail" holds Base64 image data. Any other
                // type is skipped.
                JSONArray bodyArray = new JSONArray(content.getText());
                // Only image parts advance this counter, so the second image gets index 1 whatever
                // text precedes it; the image tap passes it on as the selected index.
                int imageViewIndex = 0;
                for (int i = 0; i < bodyArray.length(); i++)
                {
                    JSONObject object = bodyArray.getJSONObject(i);
                    int type = object.getInt("type");
                    if (type == 0)
                    {
                        // The decoded bytes are turned into a String with the platform default
                        // charset.
                        String textContent = new String(Base64.decode(object.getString("value"), Base64.DEFAULT));
                        TextView textView = createTextView(context, message, textContent, message.isFromMe(), null);
                        hybirdLayout.addView(textView);
                    }
                    else if (type == 1)
                    {
                        JSONObject imageObject = object.getJSONObject("value");
                        // JSONObject.getString throws when the key is missing, so a part without a
                        // thumbnail falls into the catch below rather than reaching the null
                        // check.
                        String thumbnail = imageObject.getString("thumbnail");
                        if (null == thumbnail)
                        {
                            continue;
                        }
                        ImageView imageView = createImageView(imageViewIndex, message, context, thumbnail, null);
                        hybirdLayout.addView(imageView);
                        imageViewIndex++;
                    }
                }
            }
            catch (Exception e)
            {
                // Parsing stops at the first bad part; views already added stay in the layout, and
                // the raw text is logged.
                e.printStackTrace();
                LogUtil.e(TAG, "msg content is err:" + content.getText());
            }
        }
        else
        {
            LogUtil.e(TAG, "content is null");
        }
    }

    /**
     * The view shows the thumbnail, or the default icon when decoding returns null, with a 5dp
     * bottom margin. A tap caches the adapter's whole message list under extra_view_medialist and
     * opens the image viewer on this message at the given image index.
     */
    private ImageView createImageView(final int position, final Message message, final Context context, String thumbnail, final MsgEventListener msgEventListener)
    {
        ImageView imageView = new ImageView(context);
        Bitmap thumb = ImageUtil.getThumbFromBase64Data(thumbnail);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, DeviceUtil.dip2px(context, 5f));
        imageView.setLayoutParams(layoutParams);
        if (thumb != null)
        {
            imageView.setImageBitmap(thumb);
        }
        else
        {
            imageView.setImageResource(R.drawable.albums_default_icon);
        }
        imageView.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                MyApplication.getInstance().pushToCache("extra_view_medialist", getData());
                
                Intent intent = new Intent(context, ViewImageActivity.class);
                intent.putExtra("extra_message", message);
                // 要选定的下标
                intent.putExtra("extra_custom_index", position);
                // 是不是从剪切板过来的
                intent.putExtra("extra_clip_Msg_Flag", false);
                intent.putExtra("extra_is_from_hybirdtext", true);
                context.startActivity(intent);
            }
        });
        return imageView;
    }

    /**
     * Builds a wrap-content emoji text view padded 3dp on each side, at most 200dp wide and at
     * least 40dp tall, with link detection for all patterns.
     */
    private TextView createTextView(Context context, Message message, String content, boolean isSend, MsgEventListener imageNotifyListener)
    {
        EmojiTextView textView = new EmojiTextView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        int padding = (int)DeviceUtil.convertDipToPx(3f);
        textView.setPadding(padding, 0, padding, 0);
        textView.setMaxWidth((int)DeviceUtil.convertDipToPx(200f));
        textView.setMinHeight((int)DeviceUtil.convertDipToPx(40f));
        int color = R.color.chat_from_textcolor;
        textView.setTextColor(context.getResources().getColor(color));
        MsgHolder.setContentForPlainText(context, textView, content);
        textView.setAutoLinkMask(Linkify.ALL);
        return textView;
    }

    /**
     * Caches the row's child views so a recycled row is rebound without further lookups.
     */
    class ViewHolder
    {
        TextView contacterCountTv, timeTv, sendOneMoreTv;
        RoundedImageView contentImage;
        EmojiTextView contentText;
        LinearLayout voiceLayout, hybirdLayout;
    }

    public List<Message> getData()
    {
        return data;
    }

    /**
     * Stores the caller's list reference as it is and does not notify the list, so the caller must
     * refresh it.
     */
    public void setData(List<Message> data)
    {
        this.data = data;
    }
    
    /**
     *  创建云盘文件显示
     */
    private void createCloudFileView(Context context, Message message, LinearLayout hybirdLayout)
    {
        // With attachToRoot set to true, inflate returns hybirdLayout itself, so the lookups below
        // search the whole layout; getView clears it first so that only this item's ids are found.
        View view = LayoutInflater.from(context).inflate(R.layout.uc_cloud_file_content_item, hybirdLayout, true);
        ImageView iconView = (ImageView)view.findViewById(R.id.chat_file_icon);
        TextView nameView = (TextView)view.findViewById(R.id.chat_file_name_tv);
        TextView sizeView = (TextView)view.findViewById(R.id.chat_file_size_tv);
        TextView yunPanView = (TextView)view.findViewById(R.id.chat_cloud_file);

        CloudFileContent content = (CloudFileContent)message.getChatContent();

        AvatarUtil.setFileIcon(iconView, content.fileName);

        sizeView.setVisibility(View.VISIBLE);
        nameView.setText(content.fileName);
        // The file size is formatted as text by StringUtil.getFileLength.
        sizeView.setText(StringUtil.getFileLength(content.size, 2));

        if (hasPermit)
        {
            yunPanView.setText(context.getString(R.string.yunpan_title));
        }
        else
        {
            // Without cloud permission the label has the no-permission text appended to the cloud
            // drive title.
            yunPanView.setText(context.getString(R.string.yunpan_title) + context.getString(R.string.has_no_yunpan_permit));
        }
        
    }
    
    /**
     * 创建协作文档显示
     */
    private void createDocumentView(Context context, Message message, LinearLayout hybirdLayout)
    {
        // Reuses the cloud file item layout, hides its divider and bottom section, and fills the
        // name, icon and size from the document.
        View view = LayoutInflater.from(context).inflate(R.layout.uc_cloud_file_content_item, hybirdLayout, true);
        ImageView iconView = (ImageView)view.findViewById(R.id.chat_file_icon);
        TextView nameView = (TextView)view.findViewById(R.id.chat_file_name_tv);
        TextView sizeView = (TextView)view.findViewById(R.id.chat_file_size_tv);
        view.findViewById(R.id.line).setVisibility(View.GONE);
        view.findViewById(R.id.bottom).setVisibility(View.GONE);

        DocumentContent content = (DocumentContent)message.getChatContent();

        AvatarUtil.setFileIcon(iconView, content.doc_name);
        nameView.setText(content.doc_name);

        sizeView.setText(StringUtil.getFileLength(content.size, 2));
    }
}
