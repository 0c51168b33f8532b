/*
 * Holds a video meeting room's fields and converts them into a Conference through toConference.
 * The conversion copies the id, title, host id and the two pcodes (pcode1 as host password, pcode2
 * as conference password) and marks the result as a Gnet conference. It looks up the host's
 * display name through ContacterMgr. Times, room password, attendee list, remarks and org id are
 * not carried over.
 */
package com.sellelor.uc.biz.conf;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;

import java.io.Serializable;

/**
 * @ClassName: VideoRoom
 * @Description: 视频会议室
 */
public class VideoRoom implements Serializable {

    public String roomId;
    public String roomTitle;
    public int roomHostId;
    public String billingCode;
    public String conferenceId;
    public int isSetPassword;
    public String pcode1;
    public String pcode2;
    public int defaultAttendsVisible;
    public int defaultAttendsJoin;
    public int[] attendLists;
    public int orgId;
    public String remarks;

    public long startTime;
    public long endTime;
    public String roomPassword;


    public VideoRoom() {}
    /**
     * 
     * toConference: 将VideoRoom对象转化成Conference对象<br/>
     * 
     * @return 转化后的Conference对象
     */
    public Conference toConference() {
    	Conference conference = new Conference();
    	conference.roomId = roomId;
    	conference.confName = roomTitle;
    	conference.isGnetConf = true;
		conference.hosterID = roomHostId;
		conference.hosterPwd = pcode1;
    	conference.confPwd = pcode2;
		conference.hosterName = ContacterMgr.getInstance().getName(conference.hosterID);
		// When the name lookup yields null, the contact's realName is used; if no contact exists
		// either, hosterName stays null.
		if (conference.hosterName == null) {
			Contacter contacter = ContacterMgr.getInstance().getContacter(conference.hosterID);
			if (contacter != null) {
				conference.hosterName = contacter.realName;
			}
		}
		// Both parses share one try, so a bad billingCode also leaves confID unset; null or
		// non-numeric values are only logged.
		try{
			conference.billingCode = Integer.valueOf(billingCode);
			conference.confID = Integer.valueOf(conferenceId);
		}catch(Exception e){
			LogUtil.w("VideoRoom", "toConference ->   err to convert to integer number "+billingCode+"/ "+conferenceId);
		}
    	
    	return conference;
    }
    
}
