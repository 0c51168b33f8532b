/*
 * Configures the picker for choosing a user to mention in a discussion. Every SelectScope flag is
 * false, groups are hidden, and multi-selection of both contacts and groups is turned off. The
 * chosen items are returned to the calling Activity under extra_contacter_list with RESULT_OK.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;

import java.util.ArrayList;
import java.util.List;

/**
 * 选人逻辑封装，@某个用户
 * 
 */
public class SelectFromAtUser extends SelectFromWhere
{
    private Discussion discussion;
    private List<Contacter> memberList;

	public SelectFromAtUser(Discussion discussion, List<Contacter> memberList)
	{
		super(0, new SelectScope(false, false, false, false, false, false));
        this.discussion = discussion;
        this.memberList = memberList;
	}

	@Override
	public boolean isShowGroup()
	{
		return false;
	}

	@Override
	public boolean isMultiContacterSelectMode()
	{
		return false;
	}

	@Override
	public boolean isMultiGroupSelectMode()
	{
		return false;
	}

	@Override
	public <T> void doneSelect(Context context, ArrayList<T> selected)
	{
		Bundle data = new Bundle();
		data.putParcelableArrayList("extra_contacter_list", (ArrayList) selected);
		Intent intent = new Intent();
		intent.putExtras(data);

		// With a non-Activity context the selection is dropped without a result.
		if (context instanceof Activity)
		{
			Activity activity = (Activity) context;
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
	}
}
