/*
 * Turns contact-related inputs into request parameters, mostly as lists of NameValuePair and once
 * as a slash-separated path string. Optional numeric arguments are included only when they are in
 * range, so callers omit a parameter by passing a negative page or sync time, or a count of zero
 * or less. ID arrays become JSON array text, and user IDs are also URL-encoded. Contacts, group
 * members and phone contacts become arrays of JSON objects. The class keeps no state besides its
 * log tag, and each call builds a fresh list.
 */
package com.sellelor.uc.rest.contacter;

import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.PhoneContacter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.james.mime4j.stream.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContacterRequestPacker
{

	/**
	 * 获取系统的日志TAG
	 */
	private String TAG = ContacterRequestPacker.class.getSimpleName();

	public ContacterRequestPacker()
	{
	}

	/**
	 * 封装联系人列表获取请求的参数信息
	 * @param page
	 * @param count
	 * @return List<NameValuePair>
	 */
	public List<NameValuePair> packContacterListParam(int page, int count, long last_sync_time, int filter_type)
	{
		// The capacity is only a hint, since at most four entries are added.
		List<NameValuePair> params = new ArrayList<NameValuePair>(8);

		// Page 0 is kept and only negative pages are dropped, so page -1, count 20, time -1 and
		// filter 0 give [count=20, filter_type=0].
		if (page >= 0)
		{
			params.add(new NameValuePair(ContacterRequestConstant.REQUEST_PAGENUM, String.valueOf(page)));
		}

		if (count > 0)
		{
			params.add(new NameValuePair(ContacterRequestConstant.REQUEST_PAGECOUNT, String.valueOf(count)));
		}

		if (last_sync_time >= 0)
		{
			params.add(new NameValuePair(ContacterRequestConstant.REQUEST_CONTACTER_LASTSYNC_TIME, String.valueOf(last_sync_time)));
		}

		// filter_type is added unconditionally, even when it is 0 or negative.
		params.add(new NameValuePair(ContacterRequestConstant.REQUEST_FILTER_TYPE, filter_type + ""));
		return params;
	}

	/**
	 * 封装关注列表获取请求的参数信息
	 * @param page
	 * @param count
	 * @return String
	 */
	public String packConcernedListParam(int page, int count, long last_sync_time)
	{
		// The current user's id, read from the application singleton, is always the first path
		// segment.
		int userId = MyApplication.getInstance().getAppUserId();

		StringBuilder strBuilder = new StringBuilder();

		// 添加用户id
		strBuilder.append("/" + userId);

		// Segments carry no names, so an omitted one shifts the rest left: user 7, page -1, count
		// 20 and time 5 yield "/7/20/5".
		if (page >= 0)
		{
			strBuilder.append("/" + page);
		}

		if (count > 0)
		{
			strBuilder.append("/" + count);
		}

		if (last_sync_time >= 0)
		{
			strBuilder.append("/" + last_sync_time);
		}

		return strBuilder.toString();
	}

	/**
	 * 封装标签联系人列表的参数信息
	 * @param contactIds 联系人id列表
	 * @param lastSyncTime 最大同步时间戳
	 * @return
	 */
	public List<NameValuePair> packTagListParam(int[] contactIds, long lastSyncTime)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>(5);

		// user ID列表
		if (contactIds != null && contactIds.length > 0)
		{
			// IDs are kept as given, zero and negatives included, and are not URL-encoded, so
			// [3,5] is sent as "[3,5]".
			JSONArray jsonArray = new JSONArray();

			for (int contactId : contactIds)
			{
				jsonArray.put(contactId);
			}

			params.add(new NameValuePair(ContacterRequestConstant.REQUEST_CONTACT_IDS, jsonArray.toString()));
		}

		// The sync time is added whether or not IDs were given, even when it is negative.
		params.add(new NameValuePair(ContacterRequestConstant.REQUEST_CONTACTER_LASTSYNC_TIME, String.valueOf(lastSyncTime)));

		return params;
	}

	/**
	 * 封装获取联系人信息请求参数
	 * @param userIDs
	 * @return
	 */
	public List<NameValuePair> packRequestContacterInfo(int[] userIDs)
	{
		// Both flags default to 0 here.
		return packRequestContacterInfo(userIDs, 0, 0);
	}

	/**
	 * 获取联系人信息请求参数
	 * @param userIDs
	 * @param detail_info
	 * @param need_check_visable
	 * @return
	 */
	public List<NameValuePair> packRequestContacterInfo(int[] userIDs, int detail_info, int need_check_visable)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>(5);

		// user ID列表
		if (userIDs != null && userIDs.length > 0)
		{
			JSONArray jsonArray = new JSONArray();

			// 将uid转换成json数组形式的字符串
			for (int userID : userIDs)
			{
				// IDs of zero or less are dropped; if all of them are dropped, an encoded "[]" is
				// still sent.
				if (userID > 0)
				{
					jsonArray.put(userID);
				}
			}

			String uidsValue = "";

			// 以UTF-8对参数进行encode，失败时退回默认编码
			try
			{
				// For example, [12,34] becomes "%5B12%2C34%5D".
				uidsValue = URLEncoder.encode(jsonArray.toString(), "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				LogUtil.e(TAG, "packRequestContacters->exception", e);
				// This overload encodes with the platform default charset.
				uidsValue = URLEncoder.encode(jsonArray.toString());
			}

			// All three parameters appear only for a non-empty array; null or empty input returns
			// an empty list.
			params.add(new NameValuePair(ContacterRequestConstant.REQUEST_USER_IDS, uidsValue));

			// 是否需要详细信息
			params.add(new NameValuePair(ContacterRequestConstant.REQUEST_DETAIL_INFO, detail_info + ""));

			// 查询时是否需要校验可见范围
			params.add(new NameValuePair(ContacterRequestConstant.REQUEST_NEED_CHECK_VISABLE, need_check_visable + ""));

		}

		return params;
	}

	/**
	 * Returns null for a null or empty list or on a JSONException, and an empty array if every
	 * element is null. A null English name is sent as "".
	 */
	private JSONArray packGroupMemberAddParam(List<Contacter> contacters)
	{
		try
		{
			if (contacters != null && contacters.size() > 0)
			{
				JSONArray memberInfoArray = new JSONArray();

				for (Contacter contacter : contacters)
				{
					if (contacter != null)
					{
						String realNameEn = "";

						if (contacter.realNameEn != null)
						{
							realNameEn = contacter.realNameEn;
						}

						memberInfoArray.put(new JSONObject().put("user_id", contacter.userID)
								.put("name_pinyin", realNameEn)
								.put("is_admin", contacter.isAdmin));
					}
				}

				return memberInfoArray;
			}
		}
		catch (JSONException e)
		{
			LogUtil.e(TAG, "packMemberAdd->exception", e);
		}

		return null;
	}

	public List<NameValuePair> packGroupTagUpdate(int tagID, String data, List<Contacter> contacterList)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>(3);

		// group_id is always sent, while data and member_info are added only when present.
		params.add(new NameValuePair("group_id", tagID + ""));

		if (data != null)
		{
			params.add(new NameValuePair("data", data));
		}

		// A null result leaves member_info out, so an empty contact list sends no member data.
		JSONArray memberInfoArray = packGroupMemberAddParam(contacterList);

		if (memberInfoArray != null)
		{
			params.add(new NameValuePair("member_info", memberInfoArray.toString()));
		}

		return params;
	}

	/**
	 * 封装手机联系人
	 * @param entityList
	 * @return
	 */
	public List<NameValuePair> packPhoneContacter(List<PhoneContacter> entityList)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		JSONArray jsonArray = new JSONArray();

		// data is always added, as "[]" when the list is null or empty.
		if (entityList != null && !entityList.isEmpty())
		{
			try
			{
				for (PhoneContacter contact : entityList)
				{
					String contactNumber = contact.getFirstNumber();
					String contactEmail = contact.getEmail();
					// A contact is skipped only when both number and email are empty, and
					// whichever of them is null is sent as "".
					if (TextUtils.isEmpty(contactNumber) && TextUtils.isEmpty(contactEmail))
					{
						continue;
					}
					JSONObject json = new JSONObject();
					json.put("display_name", contact.getDisplayName());
					json.put("mobile", contactNumber == null ? "" : contactNumber);
					json.put("email", contactEmail == null ? "" : contactEmail);
					json.put("name_pinyin", contact.getPinyin());
					jsonArray.put(json);
				}
			}
			catch (JSONException e)
			{
				LogUtil.e(TAG, e.getMessage());
			}
		}

		params.add(new NameValuePair("data", jsonArray.toString()));
		return params;
	}

}
