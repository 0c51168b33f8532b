/*
 * Lets the user select contacts by tag. TagTask loads every tag, which fills a list on the left,
 * and the selected row's fragment is shown in the container. When a fragment changes its
 * selection, it calls queryMemberWithTag. That builds a JSON parameter from all selected tag
 * values in the SelectedDataStore singleton and runs QueryTagMemberTask. onFinish then stores the
 * returned members and refreshes the selected count. The SelectedDataStore singleton holds the
 * state shared with the fragments, the search screen and SelectedListActivity. Confirm hands the
 * checked data to paramFrom.doneSelect.
 */
package com.sellelor.uc.activity.select;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.search.SearchFromOrgInTag;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Department;
import com.sellelor.uc.biz.contact.HighLevelTag;
import com.sellelor.uc.rest.contacter.UCContacterClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HighLevelActivity extends BaseActivity implements View.OnClickListener, OnTaskFinishListener<ReturnMessage> {
	/**
	 * Holds the last member query that was started. It is cancelled before a new one starts, so
	 * that only the newest selection's result is delivered.
	 */
	private QueryTagMemberTask queryMemberTask;

	private ListView listView;

	private TextView selectedCountTV;

	private TextView confirmTV;

	private LinearLayout hiddenBar;

	/**
	 * Read from the launching intent. It supplies the default user ids, is passed on to the search
	 * and selected-list screens, and finishes the selection.
	 */
	private SelectFromWhere paramFrom;

	/**
	 * Integer.MAX_VALUE means there is no limit, and no "/limit" suffix is shown.
	 */
	private int memberLimitCount;

	private int filter_type;

	/**
	 * Ids that are already selected by default. They are subtracted from the count before the
	 * large-selection prompt and set the threshold for enabling confirm.
	 */
	private int[] selDefaultContactIDs;

	/**
	 * Index into both tags and menu. It starts at 0, so the first tag is shown once the tags load.
	 */
	private int selectedPosition;

	private Dialog dialog;

	private TagAdapter adapter;

	private View searchBar;

	private List<HighLevelTag> tags;

	/**
	 * Runs parallel to tags, one slot per tag. Each fragment is created the first time its row is
	 * selected and then reused.
	 */
	private BaseTagFragment[] menu;

	private View selected_rl;

	private QueryMemberWithTag queryMemberWithTag;

	/**
	 * The implementation below always returns null. Members arrive later through onFinish instead.
	 */
	public interface QueryMemberWithTag {
		List<Contacter> queryMember();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.high_level);
		findViews();
		initData();
	}

	private void findViews() {
		findViewById(R.id.common_back_btn).setOnClickListener(this);
		((ImageView) findViewById(R.id.common_back_btn)).setVisibility(View.VISIBLE);

		ImageView filterBtn = (ImageView) findViewById(R.id.common_more_btn);
		filterBtn.setImageResource(R.drawable.uc_high_level_help_icon);
		filterBtn.setVisibility(View.VISIBLE);
		filterBtn.setOnClickListener(this);

		((TextView) findViewById(R.id.common_title_tv)).setText(getString(R.string.uc_high_level));

		EditText edit = (EditText) findViewById(R.id.common_search_btn);
		edit.setHint(R.string.uc_high_level_search_hint);
		edit.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listview);

		selected_rl = findViewById(R.id.selected_rl);
		findViewById(R.id.selected_rl).setOnClickListener(this);
		selectedCountTV = (TextView) findViewById(R.id.selected_contact_btn);
		selectedCountTV.setOnClickListener(this);

		confirmTV = (TextView) findViewById(R.id.confirm_btn);
		confirmTV.setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the row that is already selected does nothing, so the fragment is not
				// shown again.
				if (position != selectedPosition) {
					selectedPosition = position;
					adapter.notifyDataSetChanged();
					setSelectedMenu();
				}
			}
		});
		searchBar = findViewById(R.id.search_bar);
		searchBar.setOnClickListener(this);
		hiddenBar = (LinearLayout) searchBar.findViewById(R.id.hidden_bar);

		queryMemberWithTag = new QueryMemberWithTag() {
			@Override
			public List<Contacter> queryMember() {
				// The parameter comes from every tag's selection in the store, not just the
				// current fragment's tag.
				String params = getTagParams();
				if (queryMemberTask != null) {
					queryMemberTask.cancel(true);
				}
				// cancel(true) on an AsyncTask makes it skip onPostExecute, so a slower, older
				// query cannot overwrite the result of this one.
				if (params != null) {
					queryMemberTask = new QueryTagMemberTask(HighLevelActivity.this, HighLevelActivity.this, paramFrom);
					queryMemberTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, params);
				} else {
					//没有标签选中，查询不返回，立即更新成员数量
					SelectedDataStore.getIntance().setTagJsonParam(null);
					SelectedDataStore.getIntance().setTagMembers(null);
					refreshSelectedCount();
				}
				// Always null, because the member list is delivered asynchronously.
				return null;
			}
		};
	}

	private void initData() {
		filter_type = getIntent().getIntExtra("extra_filter_type", 0);
		memberLimitCount = getIntent().getIntExtra("extra_member_count_limit", 0);
		paramFrom = (SelectFromWhere) getIntent().getSerializableExtra("extra_select_from");
		// Assumes the intent carries extra_select_from. Without it, paramFrom is null and this
		// call throws.
		paramFrom.loadExtraData(getIntent());
		selDefaultContactIDs = paramFrom.getDefaultSelectUserIds();
		TagTask task = new TagTask();
		// The tags load asynchronously, so tags, adapter and menu stay null until handleTagsResult
		// runs.
		task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Anything sent back before the tags have loaded is ignored.
		if (intent != null && tags != null) {
			Serializable data = intent.getSerializableExtra("extra_data");
			// A Department is added under the first tag whose code_name marks it as the department
			// tag. The early return keeps it from also being tested as a tag value.
			if (data instanceof Department) {
				for (HighLevelTag tag : tags) {
					if ("tag_u_g_department".equals(tag.code_name)) {
						refresh(tag, data);
						break;
					}
				}
				return;
			}
			// A tag value carries its own parent tag, so no lookup is needed.
			if (data instanceof HighLevelTag.Value) {
				refresh(((HighLevelTag.Value) data).parent, data);
			}

		}
	}

	private void refresh(HighLevelTag tag, Object obj) {
		// contains uses equals, so a value that is already selected is not added twice and causes
		// no redraw.
		List<Object> selectedValues = SelectedDataStore.getIntance().getHighLevelTag(tag);
		if (!selectedValues.contains(obj)) {
			selectedValues.add(obj);
			// Only the fragment on screen is redrawn here. Other fragments show the change when
			// their own onResume refreshes the list.
			if (tag.equals(tags.get(selectedPosition)) && menu[selectedPosition] != null) {
				menu[selectedPosition].refreshUI();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recounts after coming back from the selected-list or search screens, which can change
		// the store. It also shows the search hint bar again, which is hidden when search opens.
		refreshSelectedCount();
		hiddenBar.setVisibility(View.VISIBLE);
	}

	class TagAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tags == null ? 0 : tags.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.high_level_tag_item, null);
				holder = new ViewHolder();
				holder.lineView = convertView.findViewById(R.id.line);
				holder.contentView = (TextView) convertView.findViewById(R.id.content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The selected row gets the underline and the accent colour. Every other row gets them
			// cleared, because recycled views keep their old state.
			HighLevelTag tag = tags.get(position);
			holder.contentView.setText(tag.name);
			if (selectedPosition == position) {
				holder.lineView.setVisibility(View.VISIBLE);
				holder.contentView.setTextColor(getResources().getColor(R.color.soft_blue));
			} else {
				holder.lineView.setVisibility(View.GONE);
				holder.contentView.setTextColor(getResources().getColor(R.color.common_msg_content_color));
			}
			return convertView;
		}

		class ViewHolder {
			View lineView;

			TextView contentView;
		}

	}

	class TagTask extends AsyncTask<Void, Void, ReturnMessage> {

		@Override
		protected ReturnMessage doInBackground(Void... params) {
			return queryTags(params);
		}

		@Override
		protected void onPostExecute(ReturnMessage result) {
			handleTagsResult(result);
		}

		/**
		 * Runs on the background thread. Results are applied in handleTagsResult on the UI thread.
		 */
		protected ReturnMessage queryTags(Void... params) {
			return UCContacterClient.getInstance().queryAllTag();
		}

		protected void handleTagsResult(ReturnMessage result) {
			if (result.isSuccessFul()) {
				tags = (List<HighLevelTag>) result.body;
				// An empty or missing list returns early, so no adapter or fragments are created
				// and the list stays blank.
				if (tags == null || tags.isEmpty()) {
					return;
				}
				adapter = new TagAdapter();
				listView.setAdapter(adapter);
				// One fragment slot per tag. setSelectedMenu then shows the fragment for position
				// 0.
				menu = new BaseTagFragment[tags.size()];
				setSelectedMenu();
			} else {
				PromptUtil.showToastMessage(getString(R.string.common_query_fail), false);
			}
		}

	}

	/**
	 * Builds the member query from the store's current selection. Tags with no values are skipped.
	 * A Department contributes its deptID, and any other value is cast to HighLevelTag.Value and
	 * contributes its id. For example, tag 5 with department 12 and value 7 gives
	 * [{"tag_id":5,"tag_value":[12,7]}]. With nothing selected it returns null, which queryMember
	 * treats as clearing the tag members. A JSONException is only logged, and the partly filled
	 * object is still appended.
	 */
	public static String getTagParams() {
		JSONArray tagArray = new JSONArray();
		Map<HighLevelTag, List<Object>> tags = SelectedDataStore.getIntance().getSelectedTagValue();
		for (Map.Entry<HighLevelTag, List<Object>> entry : tags.entrySet()) {
			List<Object> values = entry.getValue();
			if (values == null || values.isEmpty()) {
				continue;
			}
			JSONObject o = new JSONObject();
			try {
				o.put("tag_id", entry.getKey().id);
				JSONArray valueArray = new JSONArray();
				for (Object value : values) {
					if (value instanceof Department) {
						valueArray.put(((Department) value).deptID);
					} else {
						valueArray.put(((HighLevelTag.Value) value).id);
					}
				}
				o.put("tag_value", valueArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			tagArray.put(o);
		}
		if (tagArray.length() > 0) {
			return tagArray.toString();
		} else {
			return null;
		}
	}

	/**
	 * 转换已经存在的标签为请求参数
	 * @param tags 完整的标签列表
	 */
	public static String getTagParams(List<HighLevelTag> tags) {
		// Same output format as the no-argument version, but built from each tag's own valueList
		// rather than the store. A null list, or tags that all lack values, give null.
		if (tags == null) {
			return null;
		}
		JSONArray tagArray = new JSONArray();
		for (HighLevelTag tag : tags) {
			List<HighLevelTag.Value> values = tag.valueList;
			if (values == null || values.isEmpty()) {
				continue;
			}
			JSONObject o = new JSONObject();
			try {
				o.put("tag_id", tag.id);
				JSONArray valueArray = new JSONArray();
				for (Object value : values) {
					if (value instanceof Department) {
						valueArray.put(((Department) value).deptID);
					} else {
						valueArray.put(((HighLevelTag.Value) value).id);
					}
				}
				o.put("tag_value", valueArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			tagArray.put(o);
		}
		if (tagArray.length() > 0) {
			return tagArray.toString();
		} else {
			return null;
		}

	}

	/**
	 * Called with the result of QueryTagMemberTask. On success the member list replaces the stored
	 * tag members before the count is redrawn. On failure the previous members are kept and a
	 * toast is shown.
	 */
	@Override
	public void onFinish(ReturnMessage result) {
		if (result.isSuccessFul()) {
			List<Contacter> contacters = (List<Contacter>) result.body;
			SelectedDataStore.getIntance().setTagMembers(contacters);
			refreshSelectedCount();
		} else {
			PromptUtil.showToastMessage(getString(R.string.common_query_fail), false);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.common_back_btn:
				onBackPressed();
				break;
			case R.id.selected_contact_btn:
			case R.id.selected_rl:
				// The selected-list screen gets the same source, limit and default ids, so it can
				// show and count the selection the same way.
				Intent intent = new Intent(this, SelectedListActivity.class);
				intent.putExtra("extra_select_from", paramFrom);
				intent.putExtra("extra_member_count_limit", memberLimitCount);
				intent.putExtra("extra_userid_list", selDefaultContactIDs);
				startActivity(intent);
				overridePendingTransition(R.anim.push_bottom_in, 0);
				break;
			case R.id.confirm_btn:
				// 完成操作
				int selectMemberCount = SelectedDataStore.getSelectedContacterCount(selDefaultContactIDs);
				// Only newly added members count toward the prompt. For example, 40 selected minus
				// 5 default ids minus 3 default tag members gives 32, which is above 30 and asks
				// the user for confirmation first.
				if (selDefaultContactIDs != null) {
					selectMemberCount -= selDefaultContactIDs.length;
				}
				if (SelectedDataStore.getIntance().getDefaultTagMembers() != null) {
					selectMemberCount -= SelectedDataStore.getIntance().getDefaultTagMembers().size();
				}

				if (selectMemberCount > 30) {
					PromptUtil.showCustomAlertMessage(getString(R.string.common_prompt_dialog_title),
							String.format(getString(R.string.uc_contact_confirm_member_count_msg), selectMemberCount),
							getString(R.string.common_confirm_btn_title), getString(R.string.common_cancel_btn_title), this,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ArrayList<Object> results = SelectedDataStore.getIntance().getCheckedRealData();
									// The selection is finished only if there are checked items, a
									// tag parameter or phone contacts. Otherwise confirming does
									// nothing.
									if (!VerifyUtil.isNullOrEmpty(results) || !TextUtils.isEmpty(SelectedDataStore.getIntance().getTagJsonParam())
											|| !SelectedDataStore.getIntance().getPhoneContacters().isEmpty()) {
										paramFrom.doneSelect(HighLevelActivity.this, results);
									}
								}

							}, new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}, true);
				} else {
					ArrayList<Object> results = SelectedDataStore.getIntance().getCheckedRealData();
					if (!VerifyUtil.isNullOrEmpty(results) || !TextUtils.isEmpty(SelectedDataStore.getIntance().getTagJsonParam())
							|| !SelectedDataStore.getIntance().getPhoneContacters().isEmpty()) {
						paramFrom.doneSelect(HighLevelActivity.this, results);
					}
				}

				break;
			case R.id.search_bar:
			case R.id.common_search_btn:
				// Hidden while the search screen is open and shown again in onResume.
				hiddenBar.setVisibility(View.GONE);
				IntentUtil.showSearchUI(HighLevelActivity.this, new SearchFromOrgInTag(tags).setParamFrom(paramFrom));
				break;
			case R.id.common_more_btn:
				PromptUtil.showHighLevelHint(HighLevelActivity.this);
				break;
			default:
				break;
		}
	}

	private void setSelectedMenu() {
		// Fragments are created only for positions the user has visited. The department tag gets
		// DepartmentTagFragment with the filter type, and any other tag gets HighLevelTagFragment
		// with that tag's value list.
		if (menu[selectedPosition] == null) {
			Bundle extras = new Bundle();
			if ("tag_u_g_department".equals(tags.get(selectedPosition).code_name)) {
				menu[selectedPosition] = new DepartmentTagFragment();
				extras.putInt("extra_filter_type", filter_type);
			} else {
				menu[selectedPosition] = new HighLevelTagFragment();
				extras.putSerializable("extra_data", (Serializable) tags.get(selectedPosition).valueList);
			}
			menu[selectedPosition].setArguments(extras);
			HighLevelTag tag = tags.get(selectedPosition);
			menu[selectedPosition].setQueryMemberWithTag(queryMemberWithTag).setTagId(tag.id);
			// Hands the fragment the store's selection list for this tag, the same list that
			// refresh adds to.
			menu[selectedPosition].setSelected(SelectedDataStore.getIntance().getHighLevelTag(tag));
		}
		// Switching hides every other created fragment, then adds this one the first time or
		// shows it afterwards, so their views and state survive.
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		for (int i = 0; i < menu.length; i++) {
			if (i == selectedPosition) {
				continue;
			}
			if (menu[i] == null) {
				continue;
			}
			transaction.hide(menu[i]);
		}
		if (!menu[selectedPosition].isAdded()) {
			transaction.add(R.id.container, menu[selectedPosition], "").commit();
		} else {
			transaction.show(menu[selectedPosition]).commit();
		}
	}

	private String getMemberLimitCountDesc() {
		// With a limit of 50 and 12 selected, the label reads "12/50". With Integer.MAX_VALUE it
		// reads "12".
		return (memberLimitCount < Integer.MAX_VALUE) ? "/" + memberLimitCount : "";
	}

	private void refreshSelectedCount() {
		int count = SelectedDataStore.getSelectedContacterCount(selDefaultContactIDs);
		selectedCountTV.setText(count + getMemberLimitCountDesc());
		// When there are no default ids but the user is included by default, the user counts as
		// one default member, so selecting only yourself does not enable confirm.
		int defaultMemberCount = (selDefaultContactIDs != null) ? selDefaultContactIDs.length : 0;
		if (defaultMemberCount == 0 && SelectedDataStore.getIntance().isDefaultIncludeMe()) {
			defaultMemberCount += 1;
		}
		// Confirm and the selected list are enabled once more contacts are selected than the
		// defaults, or when a tag parameter exists. For example, 3 default ids with a count of 3
		// stays disabled unless a tag is selected.
		if (count > defaultMemberCount || !TextUtils.isEmpty(SelectedDataStore.getIntance().getTagJsonParam())) {
			selectedCountTV.setEnabled(true);
			confirmTV.setEnabled(true);
			selected_rl.setEnabled(true);
		} else {
			selectedCountTV.setEnabled(false);
			confirmTV.setEnabled(false);
			selected_rl.setEnabled(false);
		}
	}

	@Override
	public boolean isLeftOnlySildingFinishLayout() {
		return true;
	}
}
