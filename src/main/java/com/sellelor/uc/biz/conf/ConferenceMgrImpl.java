/*
 * Manages conferences for the logged-in user or for a user whose calendar is shared with them.
 * Each write operation first calls the server through UCConfClient, and only after it succeeds
 * mirrors the change into the local conference DAO or ConfCalendarMgr. A nonzero shareId replaces
 * the caller's user ID for local lookups and writes, while the server calls receive shareId
 * itself. A recurring conference can be changed as a whole (updateFlag 0) or for one occurrence
 * (updateFlag 1); the one-occurrence path detaches it into a standalone conference and adds an
 * exclusion on the parent. A single lazily created instance holds first-sync state that clearCache
 * resets.
 */
package com.sellelor.uc.biz.conf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.conf.ConferenceMsgActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.CalendarUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfExclude;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.ExternalContact;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.mq.UCACClient;
import com.sellelor.uc.rest.conf.UCConfClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceMgrImpl implements ConferenceMgrInterface {
	public final static String TAG = "ConferenceMgrImpl";
	public static final boolean SIMPLE_QUERY_CONF = true;
	/**
	 * volatile so the unlocked first check in getInstance never sees a partly constructed
	 * instance.
	 */
	private static volatile ConferenceMgrImpl instance;
	// 会议同步信息的缓存
	private SparseArray<ConfSyncInfo> syncCache;
	private int firstSyncConfListState;// 首次同步会议列表的状态
	/**
	 * 0 means not yet fetched or last fetch failed, 1 means a fetch is in flight, 2 means the
	 * share list was saved; read and written through the synchronized accessors below.
	 */
	private int firstSyncShareListState;

	private ConferenceMgrImpl() {
		syncCache = new SparseArray<ConfSyncInfo>();
	}

	public static ConferenceMgrImpl getInstance() {
		if (instance == null) {
			// Locks on the TAG string constant, the same monitor clearCache uses, so creating and
			// clearing the instance cannot interleave.
			synchronized (TAG) {
				if (instance == null) {
					instance = new ConferenceMgrImpl();
				}
			}
		}
		return instance;
	}

	/**
	 * 清除内存的数据
	 */
	public static void clearCache() {
		// Resetting both states to 0 makes the next initRequestShareUserList call fetch from the
		// server again.
		synchronized (TAG) {
			if (instance != null) {
				instance.firstSyncConfListState = 0;
				instance.firstSyncShareListState = 0;
				instance.syncCache.clear();
			}
		}
	}

	/**
	 * 首次请求时，从服务器拉取共享用户列表
	 */
	@Override
	public void initRequestShareUserList() {
		LogUtil.d(TAG, "start request share user list");
		boolean start;
		// Check-and-set under the instance lock, so when callers race only the one that flips 0 to
		// 1 performs the request; the others return without doing anything.
		synchronized (this) {
			start = (getFirstSyncShareListState() == 0);
			if (start) {
				setFirstSyncShareListState(1);
			}
		}
		if (start) {
			int userId = MyApplication.getInstance().getAppUserId();

			// The network call runs outside the lock, so other threads see state 1 and skip the
			// request while it is pending.
			ReturnMessage ret = UCConfClient.getInstance().requestShareList();
			if ((ret != null) && ret.isSuccessFul()) {
				@SuppressWarnings("unchecked")
				List<Integer> list = (List<Integer>) ret.body;

				if (!VerifyUtil.isNullOrEmpty(list)) {
					AppFactory.getConferenceDAO().saveShareList(list);
				} else {
					LogUtil.i(TAG, "no more share user for " + userId);
				}

				// Marked done even when the server list is empty, so later calls skip the request
				// until clearCache runs.
				this.setFirstSyncShareListState(2);
			} else {
				LogUtil.w(TAG, "initRequestShareUserList failed ");
				// Back to 0 so that a later call retries the fetch.
				this.setFirstSyncShareListState(0);
				return;
			}
		}
	}

	@Override
	public ReturnMessage getShareUserListFromLocal() {
		// The body always starts with the login user, followed by a contact for each locally
		// stored share ID; stored IDs with no contact record are logged and left out.
		ReturnMessage ret = new ReturnMessage();
		int myUserId = MyApplication.getInstance().getAppUserId();

		List<Object> shareUserList = new ArrayList<Object>(0);
		shareUserList.add(MyApplication.getInstance().getLoginUser());

		ReturnMessage shareListRet = AppFactory.getConferenceDAO().queryShareList();
		if (shareListRet.isSuccessFul()) {
			@SuppressWarnings("unchecked")
			List<Integer> uidList = (List<Integer>) shareListRet.body;

			if (!VerifyUtil.isNullOrEmpty(uidList)) {
				for (Integer uid : uidList) {
					// Skips the user's own ID so the login user, already added first, does not
					// appear twice.
					if (uid == myUserId) {
						continue;
					}
					Contacter contacter = ContacterMgr.getInstance().getContacter(uid);
					if (contacter != null) {
						shareUserList.add(contacter);
					} else {
						LogUtil.w(TAG, "not foud contacter detail in db.id=%d", uid);
					}
				}
			}
		}

		ret.body = shareUserList;
		return ret;
	}

	/**
	 * 查看会议消息详情
	 * 
	 * @param context
	 *            上下文
	 * @param userId
	 *            对账号的游客用户ID
	 * @param conferenceStartTime
	 *            会议开始时间
	 * @param eventID
	 *            会议id
	 */
	@Override
	public void showConfMsg(Context context, int userId, long conferenceStartTime, long eventID) {
		Intent intent = new Intent(context, ConferenceMsgActivity.class);
		// Starting an activity from a context that is not an Activity (a service or the
		// application) requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra("extra_share_id", userId);
		intent.putExtra("extra_event_id", eventID);
		intent.putExtra("extra_conference_start_time", conferenceStartTime);
		context.startActivity(intent);

	}

	/**
	 * 取消会议
	 * 
	 * @param userId
	 *            当前登录用户
	 * @param shardId
	 *            共享会议用户
	 * @param conf
	 *            会议对象
	 * @param updateFlag
	 *            0：修改全部；1：修改当前
	 * @return 执行结果
	 */
	@Override
	public ReturnMessage cancelConf(int userId, int shardId, Conference conf, int updateFlag) {
		long startTime = 0;
		ReturnMessage ret = new ReturnMessage();

		// With updateFlag 1, the server gets this occurrence's start time, and the local delete
		// excludes that occurrence. Otherwise it gets 0 and oriStartTime is cleared before the local
		// delete.
		if (updateFlag == 1) {
			startTime = conf.startTime;
			conf.oriStartTime = startTime;
		} else {
			conf.oriStartTime = 0;
		}
		ReturnMessage remoteRet = UCConfClient.getInstance().cancelConference(shardId, conf.language, conf.language, startTime,
				conf.eventID);
		// Local deletion happens only after the server confirms; on failure only the server error
		// code is copied into the fresh ReturnMessage that is returned.
		if (remoteRet.isSuccessFul()) {
			LogUtil.i(TAG, "Cancel conf: " + conf.eventID + " , " + conf.confName + " success ,start delete local conf");
			ret = ConfCalendarMgr.getInstance().cancelConf(shardId, conf);
		} else {
			ret.errorCode = remoteRet.errorCode;
			return ret;
		}

		return ret;
	}

	/**
	 * 接受会议
	 * 
	 * @param userID
	 *            对应帐号的游客ID
	 * @param shareId
	 *            作为游客ID使用
	 * @return ReturnMessage对象
	 */
	@Override
	public ReturnMessage acceptConf(int userID, int shareId, Conference conf) {
		ReturnMessage ret = new ReturnMessage();
		// The server receives the raw shareId and accept flag 1; the local invite state, set to 1
		// only on success, is stored under the shared user when shareId is nonzero, else under
		// userID.
		ReturnMessage remoteRet = UCConfClient.getInstance().processConferenceInvitation(shareId, conf.hosterID, 1, conf.eventID, conf.isRecurrent,
				0);

		if (shareId != 0) {
			userID = shareId;
		}
		if (remoteRet.isSuccessFul()) {
			LogUtil.i(TAG, "acceptConf success from ucc server , begin update db");
			AppFactory.getConferenceDAO().updateConfInviteState(conf.eventID, userID, 1);
		} else {
			LogUtil.e(TAG, "acceptConf failed from ucc server");
			ret.errorCode = remoteRet.errorCode;
		}
		return ret;
	}

	/**
	 * 拒绝会议
	 * 
	 * @param userID
	 *            对应帐号的游客ID
	 * @param shardId
	 *            作为游客ID使用
	 * @return ReturnMessage对象
	 */
	@Override
	public ReturnMessage rejectConf(int userID, int shardId, Conference conf) {
		if (shardId != 0) {
			userID = shardId;
		}
		LogUtil.i(TAG, "start reject conf: " + conf.toString());
		// Sends decision 0 and stores invite state 2 on success; a null or failed result is
		// returned as is, which also skips the calendar sync below.
		ReturnMessage ret = UCConfClient.getInstance().processConferenceInvitation(shardId, conf.hosterID, 0, conf.eventID, conf.isRecurrent, 0);
		if (ret != null && ret.isSuccessFul()) {
			AppFactory.getConferenceDAO().updateConfInviteState(conf.eventID, userID, 2);
		} else {
			return ret;
		}

		// 是共享用户操作时不需要请求同步
		if (shardId <= 0) {
			CalendarUtil.syncDeleteCalendar(conf);
		}

		return ret;
	}

	/**
	 * 创建会议
	 * 
	 * @param userID
	 *            对应帐号的游客ID
	 * @param shareId
	 *            共享用户ID
	 * @param conf
	 *            会议对象
	 * @param selectedParts
	 *            会议与会者
	 * @param firstDiscuss
	 *            讨论组对象
	 * @param emails
	 *            邮箱对象
	 * @param phoneContacters
	 *            电话联系人对象
	 */
	@Override
	public ReturnMessage createConf(int userID, int shareId, Conference conf, Map<Integer, Contacter> selectedParts,
			Discussion firstDiscuss, List<ExternalContact> emails, List<PhoneContacter> phoneContacters) {
		LogUtil.i(TAG, "createConf-> start.");

		if (shareId != 0) {
			userID = shareId;
		}

		// me is the acting user (the shared user when shareId is set); its realName supplies the
		// default title and, after creation, the host name.
		Contacter me = ContacterMgr.getInstance().getContacter(userID);

		// 会议标题为空时使用默认标题
		if (TextUtils.isEmpty(conf.confName.trim())) {
			conf.confName = MyApplication.getInstance().getString(R.string.add_confrence_default_subject, me.realName);
		}

		// 保存与会者
		if (conf.partList == null) {
			conf.partList = new ArrayList<ConferencePart>();
		} else {
			conf.partList.clear();
		}

		for (Contacter c : selectedParts.values()) {
			// Only contacts with a positive userID become participants.
			if (c.userID > 0) {
				ConferencePart part = ConferencePart.fromContacter(c);
				conf.partList.add(part);
			}
		}

		if (emails != null && emails.size() > 0) {
			MyApplication context = MyApplication.getInstance();
			for (ExternalContact contact : emails) {
				// Only addresses for which isEmailValid returns 0 are added; the others are
				// dropped without error.
				int code = VerifyUtil.isEmailValid(context, contact.getContent());
				if (code == 0) {
					ConferencePart part = ConferencePart.fromEmail(contact);
					conf.partList.add(part);
				}
			}
		}

		// 保存电话联系人
		if (phoneContacters != null && phoneContacters.size() > 0) {
			for (PhoneContacter phoneContacter : phoneContacters) {
				// Each phone contact becomes a telephone participant whose tag is a JSON string
				// with tel (first number) and email keys; a JSONException is only printed, leaving
				// whatever keys were already put.
				JSONObject json = new JSONObject();
				try {
					json.put("tel", phoneContacter.getFirstNumber());
					json.put("email", phoneContacter.getEmail());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				ConferencePart part = ConferencePart.fromTelephoneTag(phoneContacter.getDisplayName(), json.toString());
				conf.partList.add(part);
			}
		}

		// 对于周期会议，首次开始时间必须取有效的重复会议开始时间
		if (conf.isRecurrent) {
			// Keeps the duration so that moving startTime to the first valid occurrence shifts
			// endTime by the same amount: start 1000 and end 4600 with a valid first start of 5000
			// gives end 8600.
			long confDuration = conf.endTime - conf.startTime;

			conf.startTime = conf.getValidFirstStartTime();

			// With no valid occurrence the method returns error code 100000 before contacting the
			// server.
			if (conf.startTime <= 0) {
				return new ReturnMessage(100000);
			}

			conf.endTime = conf.startTime + confDuration;
			if (conf.recurrentprop != null) {
				conf.recurrentprop.repeatStartTime = conf.startTime;
			}

			conf.updFlag = 0;
		}

		// 先请求服务器创建会议
		ReturnMessage ret = UCConfClient.getInstance().requestCreateConf(shareId, conf);
		if (!ret.isSuccessFul()) {
			LogUtil.i(TAG, "create failed ->" + conf.toString());
			return ret;
		}

		conf.hosterID = userID;
		conf.hosterName = me.realName;

		ConferencePart part = ConferencePart.fromContacter(me);
		conf.partList.add(part);

		// The exclusion is null because a new conference has no occurrence to exclude.
		ret = ConfCalendarMgr.getInstance().saveOrUpdateConference(shareId, conf, null);

		LogUtil.i(TAG, "createConf->create success ->" + conf.toString());
		return ret;
	}

	/**
	 * 更改会议
	 * 
	 * @param userID
	 *            对应帐号的游客ID
	 * @param shareId
	 *            共享Id
	 * @param conf
	 *            会议对象
	 * @param selectedParts
	 *            与会者Map
	 * @param emails
	 *            email
	 * @param phoneContacters
	 *            电话联系人
	 * @param updateFlag
	 *            0：修改全部；1：修改当前
	 * @return ReturnMessage
	 */
	@Override
	public ReturnMessage updateConf(int userID, int shareId, Conference conf, Map<Integer, Contacter> selectedParts, List<ExternalContact> emails,
			List<PhoneContacter> phoneContacters, int updateFlag) {
		if (shareId != 0) {
			userID = shareId;
		}

		Contacter me = ContacterMgr.getInstance().getContacter(userID);

		// 会议标题为空时使用默认标题
		if (TextUtils.isEmpty(conf.confName)) {
			conf.confName = MyApplication.getInstance().getString(R.string.add_confrence_default_subject, me.realName);
		}

		// 保存与会者
		if (conf.partList == null) {
			conf.partList = new ArrayList<ConferencePart>();
		} else {
			conf.partList.clear();
		}

		for (Contacter c : selectedParts.values()) {
			if (c.userID > 0) {
				ConferencePart part = ConferencePart.fromContacter(c);
				conf.partList.add(part);
			}
		}

		if (emails != null && emails.size() > 0) {
			MyApplication context = MyApplication.getInstance();
			for (ExternalContact contact : emails) {
				// Null entries are skipped here, so a list containing nulls is accepted.
				if (contact == null) {
					continue;
				}
				int code = VerifyUtil.isEmailValid(context, contact.getContent());
				if (code == 0) {
					ConferencePart part = ConferencePart.fromEmail(contact);
					conf.partList.add(part);
				}
			}
		}

		// 保存电话联系人
		if (phoneContacters != null && phoneContacters.size() > 0) {
			for (PhoneContacter phoneContacter : phoneContacters) {
				JSONObject json = new JSONObject();
				try {
					// Prefers the number chosen for the meeting and falls back to the contact's
					// first number.
					if (phoneContacter.getMeetingPhoneNum() != null) {
						json.put("tel", phoneContacter.getMeetingPhoneNum());
					} else {
						json.put("tel", phoneContacter.getFirstNumber());
					}
					json.put("email", phoneContacter.getEmail());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				ConferencePart part = ConferencePart.fromTelephoneTag(phoneContacter.getDisplayName(), json.toString());

				conf.partList.add(part);
			}
		}

		conf.updFlag = 0;
		RecurrentConfExclude recurrentConfExcludeItem = null;
		// 仅更新当前
		if (updateFlag == 1) {
			conf.isRecurrent = false;
			conf.recurrentprop = null;
			conf.reConfExcludeList = null;
			conf.recurrentTimeList = null;
			// 指定parentEventId为当前会议的eventID，表示该会议脱离周期，为单独会议
			conf.parentEventId = conf.eventID;
		} else if (conf.isRecurrent && updateFlag == 0) {
			// 可能修改了开始时间。对于周期会议，首次开始时间必须取有效的重复会议开始时间
			long confDuration = conf.endTime - conf.startTime;

			// Same duration-preserving shift as in createConf, returning 100000 when no valid
			// occurrence exists.
			conf.startTime = conf.getValidFirstStartTime();

			if (conf.startTime <= 0) {
				return new ReturnMessage(100000);
			}

			conf.endTime = conf.startTime + confDuration;
			conf.recurrentprop.repeatStartTime = conf.startTime;
		}

		// 1 请求服务器修改
		ReturnMessage ret = UCConfClient.getInstance().requestUpdateConf(shareId, conf, updateFlag);
		if (!ret.isSuccessFul()) {
			LogUtil.i(TAG, "update fialed ->" + conf.toString());
			return ret;
		}

		// The acting user is appended only after the server request, as in createConf.
		conf.partList.add(ConferencePart.fromContacter(me));

		// 补充部分参数
		Conference curDBConf = null;
		// When externalId is empty, eventSource, externalId and lastSyncDate are copied from the
		// stored row for eventID and oriStartTime, so the local save keeps those fields.
		if (TextUtils.isEmpty(conf.externalId)) {
			ret = AppFactory.getConferenceDAO().queryConference(conf.eventID, conf.oriStartTime);
			if (ret != null && ret.isSuccessFul()) {
				curDBConf = (Conference) ret.body;
			}
		}
		// 补充部分参数
		if (curDBConf != null) {
			conf.eventSource = curDBConf.eventSource;
			conf.externalId = curDBConf.externalId;
			conf.lastSyncDate = curDBConf.lastSyncDate;
		}
		// For a single occurrence the exclusion pairs parentEventId (the original eventID, set
		// above) with oriStartTime, so the series no longer shows that date.
		if (updateFlag == 1) {
			recurrentConfExcludeItem = new RecurrentConfExclude(conf.parentEventId, conf.oriStartTime);
		} else if (conf.isRecurrent && updateFlag == 0) {
			// If the recurrence rule changed, the old exclusions are dropped.
			if (conf.isChangedCycleRole()) {
				conf.reConfExcludeList = null;
			}
		}

		// 2 本地日历库操作
		ret = ConfCalendarMgr.getInstance().saveOrUpdateConference(shareId, conf, recurrentConfExcludeItem);

		LogUtil.i(TAG, "update success ->" + conf.toString());
		// On success the body is replaced with the updated conf so the caller gets the saved
		// object.
		if (ret != null && ret.isSuccessFul()) {
			ret.body = conf;
		}
		return ret;
	}

	/**
	 * 返回会议对象
	 */
	public Conference getConferenceFromLocal(int confID, long param) {
		Conference conf = null;
		// Non-positive IDs return null without a query; a failed query also returns null.
		if (confID <= 0) {
			LogUtil.e(TAG, "getConferenceFromLocal->param of confID less or equal than 0");
			return conf;
		}

		ReturnMessage ret = AppFactory.getConferenceDAO().queryConference(confID, param);
		if (ret.isSuccessFul()) {
			conf = (Conference) ret.body;
		}

		return conf;
	}

	/**
	 * 从本地获取会议
	 * 
	 * @param eventID
	 * @param oriStartTime
	 * @param operateWay
	 *            操作方式
	 */
	@Override
	public ReturnMessage getConf(long eventID, long oriStartTime, String operateWay) {
		ReturnMessage ret = AppFactory.getConferenceDAO().queryConference(eventID, oriStartTime);
		LogUtil.i(TAG, " getConf->Query from DAO ret: " + ret.errorCode);
		return ret;
	}

	/**
	 * 转发会议
	 * 
	 * @param userId
	 *            用户id
	 * @param shareId
	 *            用户共享 id
	 * @param forwardList
	 *            转发的联系人
	 * @param conf
	 *            会议对象
	 * @param isNeedNotify
	 *            是否需要通知
	 * @param updateFlag
	 *            0：修改全部；1：修改当前
	 * @return ReturnMessage
	 */
	@Override
	public ReturnMessage forwardConf(int userId, int shareId, List<Object> forwardList, Conference conf, int updateFlag, boolean isNeedNotify) {
		// Converts mixed recipients into parts: external contacts keep their type and content as
		// email, internal contacts get type 1 unless they are the acting user, phone contacts get
		// type 3, and objects of any other type are ignored.
		List<ConferencePart> partList = new ArrayList<ConferencePart>(forwardList.size());
		LogUtil.i(TAG, "forward size: " + forwardList.size());
		int _userId = shareId > 0 ? shareId : userId;
		for (int i = 0; i < forwardList.size(); i++) {
			Object obj = forwardList.get(i);
			ConferencePart p = new ConferencePart();
			if (obj instanceof ExternalContact) {
				ExternalContact ec = (ExternalContact) obj;
				p.partType = ec.getType();
				p.email = ec.getContent();
				partList.add(p);
			} else if (obj instanceof Contacter) {
				Contacter c = (Contacter) obj;
				if (c.userID != _userId) {
					p.partType = 1;
					p.userID = c.userID;
					p.realName = c.realName;
					partList.add(p);
				}
			} else if (obj instanceof PhoneContacter) {
				p.partType = 3;
				p.phoneContacter = (PhoneContacter) obj;
				partList.add(p);
			}
		}

		LogUtil.i(TAG, "parts size: " + partList.size());
		long startTime = 0;
		if (updateFlag == 1) {
			startTime = conf.startTime;
		}
		long tmpEventID = conf.eventID;

		ReturnMessage remoteRet = UCConfClient.getInstance().requestForwardConference(2, shareId, partList, 1, startTime, conf.eventID,
				conf.isRecurrent, conf, isNeedNotify);
		// Error code 4051 is handled the same as success for the local update.
		if (remoteRet.isSuccessFul() || remoteRet.errorCode == 4051) {
			// Forwarding one occurrence detaches it: recurrence data is cleared, the original
			// eventID becomes parentEventId, the new parts are appended, and an exclusion at
			// startTime removes that date from the series.
			if (updateFlag == 1) {
				conf.oriStartTime = 0;
				conf.isRecurrent = false;
				conf.recurrentprop = null;
				conf.reConfExcludeList = null;
				conf.recurrentTimeList = null;
				conf.parentEventId = tmpEventID;
				conf.partList.addAll(partList);
				RecurrentConfExclude exclude = new RecurrentConfExclude(conf.parentEventId, startTime);
				ConfCalendarMgr.getInstance().saveOrUpdateConference(shareId, conf, exclude);
			} else {
				// For the whole series only the stored participant list of the event is updated.
				AppFactory.getConferenceDAO().saveOrUpdateConfPartList(conf.eventID, partList);
			}
		}

		// Returns the server result; the outcome of the local save is not reported.
		return remoteRet;
	}

	/**
	 * 本地计算会议状态
	 */
	@Override
	public int localCalculateConfstate(long startTime, long endTime) {
		// Times are epoch seconds. Returns 4 once the end has passed and more than 85400 s have
		// elapsed since start, 3 once started otherwise, 2 within 900 s before start, and 1
		// earlier; e.g. now 10000 and start 10600 give an interval of 600, which is at most 900,
		// so 2.
		int state = 1;
		long currentTimeSecond = System.currentTimeMillis() / 1000;
		LogUtil.d(TAG, "localCalculateConfstate->startTime:" + startTime + ", endTime: " + endTime);
		// 已结束且开始时间已过去85400秒
		if (currentTimeSecond > endTime && (currentTimeSecond - startTime) > 85400) {
			state = 4;
		} else if (currentTimeSecond >= startTime) {
			state = 3;
		} else {
			long startTimeInterval = startTime - currentTimeSecond;
			// 提前15分钟
			if (startTimeInterval <= 15 * 60) {
				state = 2;
			} else if (startTimeInterval > 15 * 60) {
				state = 1;
			}
		}

		return state;
	}

	public synchronized int getFirstSyncConfListState() {
		return firstSyncConfListState;
	}

	public synchronized void setFirstSyncConfListState(int firstSyncConfListState) {
		this.firstSyncConfListState = firstSyncConfListState;
	}

	/**
	 * These accessors share the instance monitor with the check-and-set in
	 * initRequestShareUserList.
	 */
	public synchronized int getFirstSyncShareListState() {
		return firstSyncShareListState;
	}

	public synchronized void setFirstSyncShareListState(int firstSyncShareListState) {
		this.firstSyncShareListState = firstSyncShareListState;
	}

	// 本地会议更新时间晚于最后在线时间时，将其改为最后在线时间之前
	@Override
	public void updateConfLocalUpdateTime() {
		// If the newest local update time is later than the last online timestamp, every local
		// update time is set to one second before it; e.g. max 1200 and last online 1000 set all
		// rows to 999, while a max of 1000 or less changes nothing.
		ReturnMessage maxLocalUpdateTime = AppFactory.getConferenceDAO().getMaxLocalUpdateTime();

		if (maxLocalUpdateTime.isSuccessFul()) {
			long lastUpdateTime = (Long) maxLocalUpdateTime.body;

			long lastTimestamp = UCACClient.getLastOnlineTimestamp();

			if (lastUpdateTime <= lastTimestamp) {
				return;
			}

			AppFactory.getConferenceDAO().updateAllLocalUpdateTime(lastTimestamp - 1);
		}
	}

	/**
	 * 会议接入码询问
	 * 
	 * @param hostCode
	 *            主持密码
	 * @param userId
	 *            业务中台用户ID
	 */
	public ReturnMessage requstAccessNum(String hostCode, String userKey, String userId) {
		return UCConfClient.getInstance().requstAccessNum(hostCode, userKey, userId);
	}

	/**
	 * 请求服务器外呼
	 * 
	 * @param hostCode
	 *            主持人密码
	 * @param callOutParts
	 *            外呼联系人
	 * @param userId
	 *            会议主持人的业务中台用户ID
	 */
	public ReturnMessage requstCallOut(String hostCode, List<ConfCallOutPart> callOutParts, String userId) {
		return UCConfClient.getInstance().requstCallOut(hostCode, callOutParts, userId);
	}

	/**
	 * 请求服务器挂断,如果userIds为空，则挂断所有与会者
	 * 
	 * @param accessNum
	 *            会议接入码
	 * @param userIds
	 *            挂断的与会人的业务中台用户ID
	 */
	public ReturnMessage requstHangUp(String accessNum, String[] userIds) {
		return UCConfClient.getInstance().requstHangUp(accessNum, userIds);
	}

	public ReturnMessage requestSummaryListByEventId(long eventID, long oriStartTime) {
		LogUtil.i(TAG, "query conf summary eventId = %d", eventID);

		return UCConfClient.getInstance().requestSummaryListByEventId(eventID, oriStartTime);
	}

	public ReturnMessage requestConfSummaryInfo(long eventID) {
		return UCConfClient.getInstance().requestConfSummaryInfo(eventID);
	}

	/**
	 * 判断是否共享会议用户
	 */
	public boolean isShareConfUser(int uId) {
		// Queries the stored share list on every call; returns false when the query fails.
		boolean ret = false;
		ReturnMessage message = AppFactory.getConferenceDAO().queryShareList();
		if (message.isSuccessFul()) {
			@SuppressWarnings("unchecked")
			List<Integer> uidList = (List<Integer>) message.body;
			if (uidList.contains(uId)) {
				ret = true;
			}
		}
		return ret;
	}

}
