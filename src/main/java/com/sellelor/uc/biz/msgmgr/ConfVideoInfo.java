/*
 * Serializable holder with no behaviour for a conference video's IDs, timing, title, operator,
 * URLs, thumbnails and length.
 */
package com.sellelor.uc.biz.msgmgr;

import java.io.Serializable;

public class ConfVideoInfo implements Serializable
{
	public long eventId;
	public int conferenceId;
	public long startTime;
	public String title;
	public int operatorId;
	public String videoURL;
	public String thumbnail;
	public String thumb;
	public int videoLength;
	public String videoStreamUrl;
}
