/*
 * Shows one tag's values as a checkable list and keeps the inherited selected collection in step
 * with the check boxes. The values come from the "extra_data" argument. Each check change adds or
 * removes the value and then calls queryMemberWithTag.queryMember, so the hosting activity re-runs
 * its member query. A tap on a row just toggles its check box, which goes through the same
 * listener.
 */
package com.sellelor.uc.activity.select;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.biz.contact.HighLevelTag;

import java.util.List;

public class HighLevelTagFragment extends BaseTagFragment implements AdapterView.OnItemClickListener {
	private ListView listview;

	private List<HighLevelTag.Value> tagList;

	private TagAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.high_level_tag_fragment, container, false);
		listview = (ListView) v.findViewById(R.id.listview);
		// The argument may hold null, in which case getCount returns 0 and the list is empty.
		tagList = (List<HighLevelTag.Value>) getArguments().getSerializable("extra_data");
		adapter = new TagAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws so that values added to selected while this fragment was hidden are shown as
		// checked.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void refreshUI() {
		// The adapter is null until onCreateView has run, so calls made before the view exists are
		// ignored.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	class TagAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tagList == null ? 0 : tagList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.high_level_fragment_tag_item, null);
				holder = new ViewHolder();
				holder.contentView = (TextView) convertView.findViewById(R.id.content);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final HighLevelTag.Value tagValue = tagList.get(position);
			holder.contentView.setText(tagValue.value);

			// The old listener is removed before setChecked, so that binding a recycled row does
			// not fire the previous row's listener, change its selection and start a query.
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(selected.contains(tagValue));

			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						selected.add(tagValue);
					} else {
						selected.remove(tagValue);
					}
					if (queryMemberWithTag != null) {
						queryMemberWithTag.queryMember();
					}
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView contentView;

			CheckBox checkBox;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
		// Toggling the box fires the change listener set in getView, so a row tap updates selected
		// and re-queries exactly as a direct check would.
		checkBox.setChecked(!checkBox.isChecked());
	}

}
