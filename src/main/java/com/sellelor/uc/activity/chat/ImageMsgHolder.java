/*
 * Binds an image chat message to a list row. createItemView inflates the send or receive layout
 * and caches its views in this holder. setItemValue then fills the row from the message's content,
 * which may be MIME text, a MediaContent or an APIImageContent. setItemListener forwards taps to a
 * MsgEventListener, and the handleSend methods update the sending controls while an upload runs.
 * The thumbnail state and download URL found while binding are kept in fields for subclasses.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.APIMessageSender;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.util.MimeMsgUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.base.widget.SendingProgressView;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.APIImageContent;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.TextContent;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class ImageMsgHolder extends MsgHolder.ChatViewHolder {
	private static final String TAG = "ImageMsgHolder";
	
	public GifImageView msgContentImg;
	public SendingProgressView sendingBar;
	public ImageView resendImg;
	public ImageView cancelSendBtn;
	public View progressArea;
	protected String mediaDownUrl; /* 多媒体下载url */
	private boolean hasThumb; /* 是否有缩略图数据 */
	
	@Override
	public View createItemView(final LayoutInflater inflater, final Message message, final boolean isSend)
	{
		// setItemValue only assigns it on some branches, so this reset keeps a URL from an earlier
		// bind from carrying over to a new view.
		mediaDownUrl = null;
		
		View convertView;
		if (isSend)
		{
			// Only the send layout has the resend, progress and cancel views; on received rows
			// these fields are not assigned, which is why later code checks them for null.
			convertView = inflater.inflate(R.layout.chat_image_send_item,null);
			resendImg = (ImageView) convertView.findViewById(R.id.chat_resend_btn);
			sendingBar = (SendingProgressView) convertView.findViewById(R.id.chat_msg_progress_bar);
			progressArea = convertView.findViewById(R.id.chat_msg_progress_area);
			cancelSendBtn = (ImageView) convertView.findViewById(R.id.chat_msg_cancel_btn);
		}
		else
		{
			convertView = inflater.inflate(R.layout.chat_image_receive_item,null);
		}
		
		bindCheckboxArea(convertView);
		
		unreadsTV = (TextView) convertView.findViewById(R.id.chat_unread_tv);
		
		msgFromArea = convertView.findViewById(R.id.chat_from_area);
		fromNameTV = (TextView) convertView.findViewById(R.id.chat_from_name_tv);
		fromTimeTV = (TextView) convertView.findViewById(R.id.chat_from_time_tv);
		msgAvatarImg = (ImageView) convertView.findViewById(R.id.common_portrait_iv);
		msgContentImg = (GifImageView) convertView.findViewById(R.id.chat_msg_content_iv);
		msgTimeTV = (CommonDateLineText) convertView.findViewById(R.id.common_time_line_view);
		msgContentArea = convertView.findViewById(R.id.chat_msg_content_area);
		
		// Stores the holder on the view so it can be fetched back with getTag when the row is
		// reused.
		convertView.setTag(this);
		return convertView;
	}

	@Override
	public void setItemValue(final Context context, final Message message, final boolean isSend,Object... objects)
	{
		super.setItemValue(context, message, isSend, objects);
		
		// Resets the image size to wrap content on every bind, so the bitmap set below decides the
		// size.
		ViewGroup.LayoutParams layoutParams = msgContentImg.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		msgContentImg.setLayoutParams(layoutParams);
		
		boolean isSending = message.isSending();
		
		// Only a sent message with state 0 shows either the resend button or the progress
		// controls, picked by isSending; any other message hides both.
		if(isSend && message.state == 0){
			resendImg.setVisibility(isSending ? View.GONE : View.VISIBLE);
			progressArea.setVisibility(isSending ? View.VISIBLE : View.GONE);
			sendingBar.setVisibility(isSending? View.VISIBLE : View.GONE);
			cancelSendBtn.setVisibility(isSending? View.VISIBLE : View.GONE);
		}else{
			if(resendImg != null){
				resendImg.setVisibility(View.GONE);
			}
			
			if(progressArea != null){
				progressArea.setVisibility(View.GONE);
			}
		}
		
		Object chatContent = message.getChatContent();
		// Reset on each bind so a reused holder never reports an earlier message's thumbnail.
		hasThumb = false;
		if(chatContent != null){
			if(chatContent instanceof TextContent){
				TextContent textContent = (TextContent) chatContent;
				List<Object> list = null;
				try
				{
					list = MimeMsgUtil.parseMimeContent(textContent.text);
				}
				catch (Exception e)
				{
					// On a parse failure the method returns early, leaving the image view as it
					// was.
					LogUtil.e(TAG, "setItemValue->parse mime content exception", e);
					return;
				}
				
				String base64Data = null;
				int size = list.size();
				// If several parts are MediaContent, the last one wins: with two media parts, the
				// second one's thumbnail and URL are kept.
				for(int i = 0; i < size; i++)
				{
					Object object = list.get(i);
					if(object instanceof MediaContent)
					{
						MediaContent media = (MediaContent) object;
						base64Data = media.media_thumb;
						mediaDownUrl = media.media_down_url;
						hasThumb = true;
					}
				}
				
				// base64Data is still null when no media part was found; the image is only
				// replaced when a bitmap comes back.
				Bitmap bitmap = ImageUtil.getThumbFromBase64Data(base64Data);
				if(bitmap != null)
					msgContentImg.setImageBitmap(bitmap);
				
			}else if(chatContent instanceof MediaContent){
				
				MediaContent mediaContent = (MediaContent) chatContent;
				// With no thumbnail a bundled placeholder is shown, one for the user's own
				// messages and another for others, and the download URL is recorded; with a
				// thumbnail the URL is left unset here.
				if(StringUtil.isEmpty(mediaContent.media_thumb)){
					Bitmap bitmap = null;
					if(message.isFromMe())
					{
						bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.chatting_thumb_not_exist_right);
					}
					else
					{
						bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.albums_default_icon);
					}
					msgContentImg.setImageBitmap(bitmap);
					mediaDownUrl = mediaContent.media_down_url;
				}else{
					hasThumb = true;
					ImageUtil.setThumbByBase64Data(msgContentImg, mediaContent.media_thumb);
				}
				
			}else if(chatContent instanceof APIImageContent){
				
				APIImageContent content = (APIImageContent) chatContent;
				if(StringUtil.isEmpty(content.mediaThumb)){
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.albums_default_icon);
					// The download URL is built from the media id and the detail type narrowed to
					// short.
					mediaDownUrl = APIMessageSender.getUrlByFid(content.mediaId, (short) content.detailType);
					msgContentImg.setImageBitmap(bitmap);
				}else{
					Bitmap bitmap = ImageUtil.getThumbFromBase64Data(content.mediaThumb);
					if(bitmap != null)
						msgContentImg.setImageBitmap(bitmap);
					hasThumb = true;
				}
			}
		}

	}

	@Override
	public void setItemListener(final Message message,final MsgEventListener listener)
	{
		super.setItemListener(message, listener);
		msgContentArea.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onMsgClick(v, message);
			}
		});
		
		msgContentArea.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				listener.onMsgLongClick(message);
				// Returning true consumes the long press, so the click listener does not also
				// fire.
				return true;
			}
		});
		
		// Null on received rows, so no listener is attached there.
		if (resendImg != null)
		{
			resendImg.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					listener.onResendClick(message);
				}
			});
		}
		
		if(cancelSendBtn != null){
			cancelSendBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					listener.onCancelSendClick(message);
				}
			});
		}
	}

	
	@Override
	public void handleSendStart()
	{
		LogUtil.d(TAG, "handleSendStart->image");
		// Expects a sent row: these views are only bound from the send layout.
		resendImg.setVisibility(View.GONE);
		progressArea.setVisibility(View.VISIBLE);
		sendingBar.setVisibility(View.VISIBLE);
		cancelSendBtn.setVisibility(View.VISIBLE);
		// Progress restarts from 0 for each new send.
		sendingBar.setProgress(0);
	}

	@Override
	public void handleSendEnd(int errorCode)
	{
		LogUtil.d(TAG, "handleSendEnd->image");
		progressArea.setVisibility(View.GONE);
		sendingBar.setVisibility(View.GONE);
		cancelSendBtn.setVisibility(View.GONE);
		// Error code 0 means the send succeeded; any other code leaves the resend button visible.
		if (errorCode == 0)
			resendImg.setVisibility(View.GONE);
		else
			resendImg.setVisibility(View.VISIBLE);
	}

	@Override
	public void handleSendProgress(int progress)
	{
		LogUtil.v(TAG, "handleSendProgress->image, progress= %d", progress);
		// Clamps to 0..100 before display: 130 becomes 100 and -5 becomes 0, and the parent then
		// receives the clamped value.
		progress = Math.min(Math.max(progress, 0), 100);
		sendingBar.setProgress(progress);
		super.handleSendProgress(progress);
	}
	
	
	/**
	 * Lets subclasses see whether the last bind found thumbnail data.
	 */
	protected boolean getHasThumb(){
		return hasThumb;
	}
	
}
