/*
 * Lets the user pick how long before a conference the reminder fires, from a fixed list of values,
 * and saves the choice on the server. findViews checks the row whose value matches the interval
 * the caller passed in, and tapping another row starts UpdateConfAlertTimeTask with that row's
 * value. On success the value is stored in the local setting table and in the logged-in user's
 * config, returned to the caller as extra_data, and the screen closes. On failure the previous row
 * is checked again.
 */
package com.sellelor.uc.activity.settings;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.rest.UCClient;

/**
 * 会议提醒时间设置
 */
public class ConfAlertActivity extends BaseActivity implements View.OnClickListener
{
	private ListView listview;
	private AlertAdapter adapter;

	/**
	 * Position of the checked row, shared by the adapter, the click listener and the task, which
	 * rolls it back on failure.
	 */
	private int selectIndex = 0;
	/**
	 * True while an update request is pending, so taps are ignored until handleUpdateResult clears
	 * it.
	 */
	private boolean isLoading = false;
	/**
	 * Numeric alert values, one per label in R.array.conf_alert at the same position; getCount
	 * counts the labels while clicks index this array, so both arrays must be the same length.
	 */
	private int[] confAertValue;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uc_setting_conf_alert);

		findViews();
	}

	private void findViews()
	{
		((TextView)findViewById(R.id.common_title_tv)).setText(getString(R.string.setting_conf_alert));
		View back = findViewById(R.id.common_back_btn);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);

		confAertValue = getResources().getIntArray(R.array.conf_alert_value);

		// A missing extra falls back to 500. The loop has no break, so if a value appears twice
		// the last match wins. If nothing matches, selectIndex stays 0 and the first row is
		// checked.
		int interval = getIntent().getIntExtra("extra_data", 500);
		for (int i = 0; i < confAertValue.length; i++)
		{
			if (interval == confAertValue[i])
			{
				selectIndex = i;
			}
		}

		listview = (ListView)findViewById(R.id.listview);
		listview.setAdapter(adapter = new AlertAdapter());
		listview.setOnItemClickListener(new ListView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Tapping the row that is already checked, or any row while a request is pending,
				// does nothing.
				if (position != selectIndex && !isLoading)
				{
					isLoading = true;
					UpdateConfAlertTimeTask task = new UpdateConfAlertTimeTask();
					// The old position is kept on the task so a failed request can restore it;
					// selectIndex moves now, but the list is only redrawn once the result arrives.
					task.previousIndex = selectIndex;
					selectIndex = position;
					task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL,
							new Integer[]{confAertValue[position]});
				}
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.common_back_btn)
		{
			onBackPressed();
		}
	}

	class ViewHolder
	{
		TextView title;
		ImageView icon;
	}

	class AlertAdapter extends BaseAdapter
	{
		String[] labels = getResources().getStringArray(R.array.conf_alert);

		public AlertAdapter()
		{
		}

		public int getCount()
		{
			return labels != null ? labels.length : 0;
		}

		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return 0;
		}

		ViewHolder holder = null;

		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.uc_setting_conf_alert_item, null);
				holder = new ViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.icon = (ImageView)convertView.findViewById(R.id.imageview);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}

			holder.title.setText(labels[position]);
			// Only the row at selectIndex shows the check icon and every other row hides it, which
			// matters because recycled views keep the icon state of the row they last showed.
			if (position == selectIndex)
			{
				holder.icon.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.icon.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	class UpdateConfAlertTimeTask extends AsyncTask<Object, Void, Object>
	{
		int alertValue;
		int previousIndex;

		protected void onPreExecute()
		{
		}

		protected Object doInBackground(Object... params)
		{
			return updateAlertTime((Integer[])params);
		}

		protected void onPostExecute(Object result)
		{
			handleUpdateResult((ReturnMessage)result);
		}

		protected ReturnMessage updateAlertTime(Integer... params)
		{
			// Runs on the pool thread; alertValue is kept so handleUpdateResult can use it on the
			// UI thread.
			alertValue = params[0];
			ReturnMessage r = UCClient.getInstance().updateConfAlertTime(alertValue);
			// The local setting table is written only after the server accepts the change, so a
			// failed call leaves it as it was.
			if (r.isSuccessFul())
			{
				ContentValues values = new ContentValues();
				values.put("alert_interval_time", params[0]);
				AppFactory.getSettingDAO().setValue(values);
			}
			return r;
		}

		protected void handleUpdateResult(ReturnMessage r)
		{
			// Cleared first so the list accepts taps again however the request ended.
			isLoading = false;
			if (r.isSuccessFul())
			{
				adapter.notifyDataSetChanged();

				UserInfo userInfo = MyApplication.getInstance().getLoginUser();
				if (userInfo != null && userInfo.config != null)
				{
					// Keeps the in-memory login user in step with the server value without another
					// request; skipped when no user or config is loaded.
					userInfo.config.calendar_alarm_second = alertValue;
				}

				Intent data = new Intent();
				// Same extra key the caller used to pass the current interval in.
				data.putExtra("extra_data", alertValue);
				setResult(Activity.RESULT_OK, data);
				ConfAlertActivity.this.finish();
			}
			else
			{
				// Undoes the move made in the click listener so the check returns to the previous
				// row.
				selectIndex = previousIndex;
				adapter.notifyDataSetChanged();
				PromptUtil.showToastMessage(getString(R.string.common_operate_failure_msg), ConfAlertActivity.this, true);
			}
		}

	}

}
