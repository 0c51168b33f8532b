/*
 * Configures the picker for adding members, capped by the logged-in user's small-member limit.
 * getSelectableMaximumMemberCount takes the preselected defaultSelectUserIds off that cap.
 * doneSelect stops when the base isOverMaximumMemberCount check reports the limit is passed.
 * Otherwise it turns each selected Contacter into its user id and returns the int array under
 * extra_userid_list with RESULT_OK. When the context is not an Activity, it only logs.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.biz.contact.Contacter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 选人逻辑封装，新增成员
 * 
 */
public class SelectFromMFAddMember extends SelectFromWhere implements Serializable
{
	private static final String	TAG					= "SelectFromMFAddMember";
	/**
	 * The cap is captured at construction from the login user's config, which must be available
	 * then.
	 */
	private final int			maximumMemberCount	= MyApplication.getInstance().getLoginUser().getConfig()
															.getSmallMemberLimit();

	/**
	 * 类构造函数
	 */
	public SelectFromMFAddMember()
	{
		super(12, new SelectScope(false, true, true, true, false, true));
	}

	@Override
	public boolean isShowGroup()
	{
		return true;
	}

	@Override
	public void loadExtraData(Intent intent)
	{
		super.loadExtraData(intent);
	}

	@Override
	public boolean isSetResult()
	{
		return true;
	}

	@Override
	public <T> void doneSelect(Context context, ArrayList<T> selected)
	{
		if (isOverMaximumMemberCount(context, selected))
		{
			return;
		}
		else
		{
			int selectlen = selected.size();
			// Indexes match the selection, and a null entry stays 0 in its slot. Every item is
			// cast to Contacter.
			int[] selectUserids = new int[selectlen];

			for (int i = 0; i < selectlen; i++)
			{
				Contacter newmember = ((Contacter) selected.get(i));
				if (newmember != null)
				{
					selectUserids[i] = newmember.userID;
				}
			}

			Bundle data = new Bundle();
			data.putIntArray("extra_userid_list", selectUserids);
			Intent intent = new Intent();
			intent.putExtras(data);

			if (context instanceof Activity)
			{
				LogUtil.i(TAG, "doneSelect->result %s", StringUtil.parseIntArrayToStr(selectUserids));
				Activity activity = (Activity) context;
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}
			else
			{
				LogUtil.i(TAG, "doneSelect->invalid context type: %s", context);
			}
		}
	}

	@Override
	public int getSelectableMaximumMemberCount()
	{
		// Example: a cap of 20 with 3 preselected ids leaves 17. A null array counts as 0, and the
		// result goes negative if more ids are preselected than the cap allows.
		int selectedlen = 0;
		selectedlen += (defaultSelectUserIds != null ? defaultSelectUserIds.length : 0);

		return maximumMemberCount - selectedlen;
	}

	@Override
	public String getOverMaximumMemberMsg()
	{
		// The message shows the full cap, not the remaining count.
		return MyApplication.getInstance().getResources().getString(R.string.mf_member_limit_msg, maximumMemberCount);
	}
}
