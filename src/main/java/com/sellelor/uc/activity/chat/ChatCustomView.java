/*
 * Builds a vertical stack of child views from the content list of a composite message. initData
 * walks the list in order, turns each TextContent into a TextView and each image MediaContent into
 * an ImageView, and appends them. The fromMe flag is fixed when the view is constructed and picks
 * the text color. The click and long-click listeners stored by the setters are copied onto image
 * views as those views are created, so they must be set before initData runs. Every child is
 * tagged with its position in the list, so a handler can tell which part of the message was
 * touched.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.TextContent;

import java.util.List;

/**
 * 处理MimeContent的通用控件
 */
public class ChatCustomView extends LinearLayout
{
    private static final String TAG = "ChatCustomView";
    
    private int commonMargin;
    /**
     * Chooses the text color in createTextView; the two XML constructors leave it at its default
     * of false.
     */
    private boolean fromMe;
    /**
     * Attached only to image children, and only to those created after it is set; changing it
     * later does not update existing views.
     */
    private View.OnClickListener listener;
    private View.OnLongClickListener longClickListener;
    
    public ChatCustomView(Context context)
    {
        super(context);
        setId(R.id.common_custom_view);
        fromMe = false;
        init();
        LogUtil.d(TAG, "Constructor1");
    }
    
    public ChatCustomView(Context context, boolean fromMe)
    {
        super(context);
        setId(R.id.common_custom_view);
        this.fromMe = fromMe;
        init();
        LogUtil.d(TAG, "Constructor1");
    }
    
    public ChatCustomView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setId(R.id.common_custom_view);
        init();
        LogUtil.d(TAG, "Constructor3");
    }
    
    public ChatCustomView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setId(R.id.common_custom_view);
        init();
        LogUtil.d(TAG, "Constructor2");
    }
    
    public OnClickListener getListener()
    {
        return listener;
    }
    
    public void setListener(OnClickListener listener)
    {
        this.listener = listener;
    }
    
    public OnLongClickListener getLongClickListener()
    {
        return longClickListener;
    }
    
    public void setLongClickListener(OnLongClickListener longClickListener)
    {
        this.longClickListener = longClickListener;
    }
    
    /**
     * Shared by every constructor: sets vertical orientation and wrap-content size, and fills
     * commonMargin, the bottom spacing placed under each image item.
     */
    private void init()
    {
        LogUtil.d(TAG, "init");
        commonMargin = getContext().getResources().getDimensionPixelSize(R.dimen.CustomViewMargin);
        commonMargin = 5;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(layoutParams);
    }
    
    /**
     * Appends rather than replaces: existing children are not removed, so a second call adds a
     * second copy. A null list logs and returns without adding anything.
     */
    public void initData(List<Object> contentList)
    {
        if (contentList == null) {
            LogUtil.w(TAG, "initData->param of contentList is null", contentList);
            return;
        }
        
        int itemcount = contentList.size();
        LogUtil.d(TAG, "initData->contentList.size = %d", itemcount);
        // 文本内容
        TextView textView;
        // 多媒体内容
        ImageView imageView;
        // Items that are neither TextContent nor an image MediaContent produce no view, but the
        // index tag is still the list position, so the list [text, audio, image] yields tags 0 and
        // 2.
        for (int i = 0; i < itemcount; i++) {
            Object obj = contentList.get(i);
            if (obj instanceof TextContent) {
                TextContent temp = (TextContent)obj;
                LogUtil.d(TAG, "parseMimeContent->mime textcontent = %s", ((TextContent)obj));
                textView = createTextView(temp);
                textView.setTag(R.id.common_custom_view_index, i); // 用来标识当前View在某个合成消息中的序号
                addView(textView);
            } else if (obj instanceof MediaContent) {
                MediaContent temp = (MediaContent)obj;
                // Enum constants are compared by their numeric value; media of any other type
                // falls through with no view.
                if (temp.media_type.getValue() == ChatMediaType.MediaTypeImage.getValue()) {
                    LogUtil.d(TAG, "parseMimeContent->i = %d, downUrl = %s", i, temp.media_down_url);
                    imageView = createImageView(temp);
                    imageView.setTag(R.id.common_custom_view_index, i);
                    addView(imageView);
                }
            }
        }
    }
    
    private ImageView createImageView(MediaContent temp)
    {
        ImageView imageView;
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setMinimumWidth(getContext().getResources().getDimensionPixelSize(R.dimen.MinMediaWidth));
        imageView.setMinimumHeight(getContext().getResources().getDimensionPixelSize(R.dimen.MinMediaHeight));
        
        int bitmapWidth, bitmapHeight;
        // The thumbnail is decoded from base64 data carried in the message. When it cannot be
        // decoded, the fixed common media size and a default album icon are used instead.
        Bitmap thumbBitmap = ImageUtil.getThumbFromBase64Data(temp.media_thumb);
        if (thumbBitmap != null) {
            // The thumbnail's pixel size is treated as a size in dips and converted, so the view
            // grows with screen density.
            bitmapWidth = (int)DeviceUtil.convertDipToPx(thumbBitmap.getWidth());
            bitmapHeight = (int)DeviceUtil.convertDipToPx(thumbBitmap.getHeight());
            LogUtil.d(TAG, "createImageView->bitmapWidth = %d, bitmapHeight = %d", bitmapWidth, bitmapHeight);
        } else {
            bitmapWidth = getContext().getResources().getDimensionPixelSize(R.dimen.CommonMediaWidth);
            bitmapHeight = getContext().getResources().getDimensionPixelSize(R.dimen.CommonMediaHeight);
        }
        
        LayoutParams layoutParams = new LayoutParams(bitmapWidth, bitmapHeight);
        // Only a bottom margin is set, which spaces stacked items apart without offsetting the
        // first one.
        layoutParams.setMargins(0, 0, 0, commonMargin);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        imageView.setLayoutParams(layoutParams);
        imageView.setMaxWidth((int)DeviceUtil.convertDipToPx(120));
        imageView.setPadding((int)DeviceUtil.convertDipToPx(5),
            0,
            (int)DeviceUtil.convertDipToPx(3),
            0);
        
        if (thumbBitmap != null) {
            imageView.setImageBitmap(thumbBitmap);
        } else {
            imageView.setImageResource(R.drawable.albums_default_icon);
        }
        // Text views never get these listeners, so only image children react to clicks and long
        // clicks.
        if (listener != null) {
            imageView.setOnClickListener(listener);
        }
        
        if (longClickListener != null) {
            imageView.setOnLongClickListener(longClickListener);
        }
        
        return imageView;
    }
    
    private TextView createTextView(TextContent temp)
    {
        TextView textView;
        textView = new TextView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setPadding((int)DeviceUtil.convertDipToPx(3), 0, (int)DeviceUtil.convertDipToPx(3), 0);
        textView.setMaxWidth((int)DeviceUtil.convertDipToPx(200));
        int minHeight = (int)DeviceUtil.convertDipToPx(40);
        textView.setMinHeight(minHeight);
        
        int textColor;
        // A message sent by this user and one received from the peer use different color
        // resources.
        if (fromMe) {
            textColor = R.color.chat_to_textcolor;
        } else {
            textColor = R.color.chat_from_textcolor;
        }
        textView.setTextColor(getContext().getResources().getColor(textColor));
        
        // The text is set through MsgHolder's plain-text helper, and afterwards Linkify.ALL marks
        // web links, emails, phone numbers and map addresses as tappable.
        MsgHolder.setContentForPlainText(getContext(), textView, temp.text);
        textView.setAutoLinkMask(Linkify.ALL);
        
        return textView;
    }
}
