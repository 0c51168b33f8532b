/*
 * Voice chat message on top of BaseData: it holds the recording state, media file name, download
 * URL, duration, thumbnail and size, picks a send or receive layout by direction, and travels
 * through Parcel. writeToParcel and the Parcel constructor both let BaseData handle its own part
 * first. Then they write and read the seven fields in the same order, so a field added to one must
 * go in at the same position in the other.
 */
package com.sellelor.library.im.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.library.im.R;

/**
 * 语音数据
 */
public class VoiceData extends BaseData
{
	/** 说话状态 */
	public int recordState;

	/** 媒体文件名称 */
	public String mediaFileName;

	/** 文件下载url */
	public String mediaDownUrl;

	/** 时长 */
	public int mediaDuration;

	/** 缩略图的类型 */
	public int mediaThumbType;

	/** 缩略图的内容 */
	public String mediaThumb;

	/** 媒体文件大小 */
	public int mediaSize;

	/** 覆盖实现，输出对象信息，主要用于调试 */
	@Override
	public String toString() {
		// The thumbnail goes through StrUtil.subString with bounds 0 and 20 instead of being
		// printed whole, so debug output stays short.
		return "VoiceData{" +
				"recordState=" + recordState +
				", mediaFileName='" + mediaFileName + '\'' +
				", mediaDownUrl='" + mediaDownUrl + '\'' +
				", mediaDuration=" + mediaDuration +
				", mediaThumbType=" + mediaThumbType +
				", mediaThumb='" + StrUtil.subString(mediaThumb, 0, 20) + '\'' +
				", mediaSize=" + mediaSize +
				"} " + super.toString();
	}

	/** 获取内容布局资源ID，按是否我发来区分 */
	@Override
	public int getContentLayoutResId() {
		return isFromMe() ? R.layout.im_chat_voice_send_item : R.layout.im_chat_voice_receive_item;
	}

	/** 语音是否正在录制中 */
	public boolean isRecording() {
		// Only state 1 counts as recording; any other value, including the default 0, does not.
		return this.recordState == 1;
	}

	/** 获取数据内容的Url地址 */
	@Override
	public String getDataContentUrl() {
		return this.mediaDownUrl;
	}

	@Override
	public void setDataContentUrl(String url) {
		// localId is logged next to the URL so a changed content URL can be matched to its
		// message.
		LogUtil.i(TAG, "set content url for localId: %s, url: %s", localId, url);
		this.mediaDownUrl = url;
	}

	/** 序列化 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The superclass data must come first, because the Parcel constructor reads it first
		// through super(in).
		super.writeToParcel(dest, flags);
		dest.writeInt(this.recordState);
		dest.writeString(this.mediaFileName);
		dest.writeString(this.mediaDownUrl);
		dest.writeInt(this.mediaDuration);
		dest.writeInt(this.mediaThumbType);
		dest.writeString(this.mediaThumb);
		dest.writeInt(this.mediaSize);
	}

	/** 覆盖以支持序列化 */
	@Override
	public int describeContents() {
		return 0;
	}

	public VoiceData() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel wrote them; a mismatch would shift every
	 * later value.
	 */
	protected VoiceData(Parcel in) {
		super(in);
		this.recordState = in.readInt();
		this.mediaFileName = in.readString();
		this.mediaDownUrl = in.readString();
		this.mediaDuration = in.readInt();
		this.mediaThumbType = in.readInt();
		this.mediaThumb = in.readString();
		this.mediaSize = in.readInt();
	}

	/**
	 * 说明：判断指定的菜单类型是否支持长按操作
	 */
	@Override
	public boolean isSupportLongClickMenu(int menuItemId) {
		// Menu ids 4 and 8 are allowed for every voice message, 6 only for a local temporary
		// message, 7 only for a message sent by me, and any other id is refused.
		switch(menuItemId) {
			case 4:
			case 8:
				return true;

			case 6:
				return isLocalTempMsg();

			case 7:
				return isFromMe();

			default:
				return false;
		}
	}

	/** CREATOR */
	public static final Parcelable.Creator<VoiceData> CREATOR = new Parcelable.Creator<VoiceData>() {
		@Override
		public VoiceData createFromParcel(Parcel source) {
			// The Parcelable framework rebuilds each VoiceData through the protected Parcel
			// constructor.
			return new VoiceData(source);
		}

		@Override
		public VoiceData[] newArray(int size) {
			return new VoiceData[size];
		}
	};
}
