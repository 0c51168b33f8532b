/*
 * Declares the conference operations the manager provides: fetching and reading the share list,
 * opening the conference message screen, creating, updating, cancelling, accepting, rejecting and
 * forwarding conferences, computing a state code locally, adjusting local update times and reading
 * one stored conference. The userId and shareId pairs, and updateFlag (0 for the whole series, 1
 * for the current occurrence), follow the same convention across methods.
 */
package com.sellelor.uc.biz.conf;

import android.content.Context;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.ExternalContact;
import com.sellelor.uc.biz.contact.PhoneContacter;

import java.util.List;
import java.util.Map;

public interface ConferenceMgrInterface {

	public abstract void initRequestShareUserList();
 
	public abstract ReturnMessage getShareUserListFromLocal();

	public abstract void showConfMsg(Context context, int userId, long conferenceStartTime, long eventID);

	public abstract ReturnMessage cancelConf(int userId, int shardId, Conference conf, int updateFlag);

	public abstract ReturnMessage acceptConf(int userId, int shardId, Conference conf);

	public abstract ReturnMessage rejectConf(int userId, int shardId, Conference conf);

	public abstract ReturnMessage createConf(int userID, int shareId, Conference conf, Map<Integer, Contacter> selectedParts,
			Discussion firstDiscuss, List<ExternalContact> emails, List<PhoneContacter> phoneContacters);

	public abstract ReturnMessage updateConf(int userID, int shareId, Conference conf, Map<Integer, Contacter> selectedParts,
			List<ExternalContact> emails, List<PhoneContacter> phoneContacters, int updateFlag);

	public abstract ReturnMessage forwardConf(int userId, int shareId, List<Object> forwardList, Conference conf, int updateFlag,
			boolean isNeedNotify);

	/**
	 * Returns state code 1 to 4 from start and end times given in epoch seconds.
	 */
	public int localCalculateConfstate(long startTime, long endTime);

	public void updateConfLocalUpdateTime();

	public abstract ReturnMessage getConf(long eventID, long oriStartTime, String operateWay);
}
