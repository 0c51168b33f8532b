/*
 * Configures the contact picker for adding conference participants. Groups are shown and a result
 * is requested. When selection is done, the selected items and the phone contacts held in
 * SelectedDataStore are packed into an Intent, the result is set to RESULT_OK and the calling
 * Activity is finished. The second constructor lets the caller choose the fifth SelectScope flag
 * instead of fixing it to true.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 选人逻辑封装，新增与会人员
 * 
 */
public class SelectFromAddConfPart extends SelectFromWhere
{

	/**
	 * 类ID
	 */
	private static final long serialVersionUID = -6612423277289162837L;

	/**
	 * 类构造函数
	 * 
	 * @param fromClass results回传的类或组件
	 */
	public SelectFromAddConfPart(Class fromClass)
	{
		super(8, new SelectScope(false, true, true, true, true, true));
		this.fromClass = fromClass;
	}
	
	public SelectFromAddConfPart(Class fromClass, boolean isTransfer)
	{
		super(8, new SelectScope(false, true, true, true, isTransfer, true));
		this.fromClass = fromClass;
	}

	@Override
	public boolean isShowGroup()
	{
		return true;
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
		data.putSerializable("extra_contacter_list", selected);
        // Phone contacts come from the shared SelectedDataStore singleton, not from the selected
        // list, so they must already be stored there when this runs. The cast throws if the
        // returned collection is not Serializable.
        data.putSerializable("extra_phone_contacter_list", (Serializable) SelectedDataStore.getIntance().getPhoneContacters());
		Intent intent = new Intent();
		intent.putExtras(data);

		// With a non-Activity context nothing is returned and nothing is finished.
		if (context instanceof Activity)
		{
			Activity activity = (Activity) context;
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
	}
}
