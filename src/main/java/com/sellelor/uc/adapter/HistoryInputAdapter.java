package com.sellelor.uc.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sellelor.uc.R;

import java.util.List;

/**
 * <p>
 * 历史数据适配器
 * </p>
 */
public class HistoryInputAdapter extends ArrayAdapter<String> {
	/**
	 * Adapter that shows each string from the list given to the base class in the row's TextView.
	 */
	private String TAG = HistoryInputAdapter.class.getName();
	private LayoutInflater inflater;
	private int textViewResourceId;

	public HistoryInputAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
		textViewResourceId = resource;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reads from the list passed to the ArrayAdapter constructor.
		String item = getItem(position);
		// Inflates a fresh row on every call and ignores convertView, hence the suppressed
		// ViewHolder warning.
		View rowView = inflater.inflate(textViewResourceId, null);
		TextView tv = (TextView) rowView.findViewById(R.id.common_autocomplete_item_tv);
		tv.setText(item);
		return rowView;
	}

}
