/*
 * Configures the picker for adding meeting participants. Groups are hidden, a result is requested,
 * and doneSelect returns the selection unchanged under extra_contacter_list with RESULT_OK,
 * finishing the caller only when the context is an Activity.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * 选人逻辑封装，新增与会人员
 * 
 */
public class SelectFromAddInMeeting extends SelectFromWhere
{

	/**
	 * 类ID
	 */
	private static final long serialVersionUID = -6612423277289162837L;

    /**
	 * 类构造函数
	 */
	public SelectFromAddInMeeting()
	{
		super(1, new SelectScope(false, true, true,true, false, true));
	}

	@Override
	public boolean isShowGroup()
	{
		return false;
	}

	@Override
	public boolean isSetResult()
	{
		return true;
	}

	@Override
	public <T> void doneSelect(Context context, ArrayList<T> selected)
	{
        Bundle data = new Bundle();
        // There is no null or size check, so an empty selection is still returned as RESULT_OK.
        data.putParcelableArrayList("extra_contacter_list", (ArrayList) selected);

        Intent intent = new Intent();
        intent.putExtras(data);

        if (context instanceof Activity)
        {
            Activity activity = (Activity) context;
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
	}
}
