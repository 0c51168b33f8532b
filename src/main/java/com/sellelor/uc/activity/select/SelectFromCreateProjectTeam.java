/*
 * Configures the picker for creating a project team. It stores the team name and the component to
 * return to, hides groups and requests a result. On completion it returns the selected items under
 * extra_contacter_list with RESULT_OK and finishes the calling Activity.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * 选人逻辑封装，创建项目组
 * 
 */
public class SelectFromCreateProjectTeam extends SelectFromWhere
{

	/**
	 * 类ID
	 */
	private static final long serialVersionUID = -6612423277289162837L;
	private static final String TAG = "SelectFromCreateProject";
	/**
	 * Kept on the object but not put into the returned Intent; only the selection goes back.
	 */
	private String teamName;

	/**
	 * 类构造函数
	 * 
	 * @param fromClass results回传的类或组件
	 */
	public SelectFromCreateProjectTeam(Class fromClass, String teamName)
	{
		super(2, new SelectScope(false, true, true, true, false, true));
		this.teamName = teamName;
		this.fromClass = fromClass;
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
		data.putParcelableArrayList("extra_contacter_list", (ArrayList) selected);
		Intent intent = new Intent();
		intent.putExtras(data);

		// With a non-Activity context the selection is dropped silently.
		if (context instanceof Activity)
		{
			Activity activity = (Activity) context;
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
	}
}
