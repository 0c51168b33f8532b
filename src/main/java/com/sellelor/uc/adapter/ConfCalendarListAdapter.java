/*
 * Shows conferences in a list where each run of conferences sharing a formatted date is preceded
 * by a pinned date header. Callers change the source list through setConfList, addConfList,
 * addConf, removeConf or clear, and each of these ends in notifyDataSetChanged. That call rebuilds
 * the flattened row list from the sorted source list, putting a Long millisecond timestamp ahead
 * of the first conference of each date. getItemViewType tells headers from conferences by that
 * Long type, and getView draws each kind. latestNextConf marks one conference with an icon; the
 * add and remove methods keep it pointing at a listed conference.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.external.common.PinnedSectionSwipListView;
import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.conf.Conference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ConfCalendarListAdapter extends ArrayAdapter<Object> implements PinnedSectionSwipListView.PinnedSectionListAdapter {
	private final String TAG = "ConfCalendarListAdapter";
	/**
	 * The two row kinds must stay 0 and 1, because getViewTypeCount returns 2 and ListView expects
	 * types in the range from zero up to that count.
	 */
	public static final int TYPE_SECTION = 0;
	public static final int TYPE_ITEM = 1;
	/**
	 * Source conferences, re-sorted by Conference's natural order after every add or set; the row
	 * grouping depends on that order.
	 */
	private List<Conference> confList = new ArrayList<Conference>();
	/**
	 * Flattened rows mixing Long header timestamps in milliseconds with Conference objects. Every
	 * notifyDataSetChanged rebuilds this list from confList, so change confList rather than this
	 * list.
	 */
	private List<Object> confwraperList = new ArrayList<Object>();
	/**
	 * Shared by wraperConfList and getView; each use resets it with setTimeInMillis before
	 * reading.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Header date pattern for years other than nowYear; format1 drops the year for the current
	 * one.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
	private SimpleDateFormat format1 = new SimpleDateFormat("MM/dd");
	private LayoutInflater inflater;
	private Context context;
	private int grayColor;
	private int yellowColor;
	/**
	 * Read once in the constructor and used to choose between format and format1.
	 */
	private int nowYear;
	/**
	 * Indexed by DAY_OF_WEEK - 1, so Calendar's Sunday (1) maps to index 0; the array needs seven
	 * labels starting with Sunday.
	 */
	private String[] week;
	/**
	 * Set by setConfList and addConfList, then lowered by wraperConfList to the first conference's
	 * start if that is earlier.
	 */
	private long startQueryTime;
	/**
	 * Conference whose row shows the next-conference icon; getView matches rows to it with equals.
	 */
	public Conference latestNextConf = null;
	public int curYear, curMonth;
	boolean wrapped;

	public ConfCalendarListAdapter(Context context, int resource) {
		super(context, resource);
		this.context = context;
		inflater = LayoutInflater.from(context);
		week = context.getResources().getStringArray(R.array.week_arrs);
		grayColor = context.getResources().getColor(R.color.base_bg_grey);
		yellowColor = context.getResources().getColor(R.color.main_tab_text_pressed);
		nowYear = Calendar.getInstance().get(Calendar.YEAR);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		// Counts flattened rows, headers included, not the number of conferences.
		return VerifyUtil.isNullOrEmpty(confwraperList) ? 0 : confwraperList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Headers are the only Long rows, so every other object is drawn as a conference row.
		Object item = getItem(position);
		if (item instanceof Long) {
			return ConfCalendarListAdapter.TYPE_SECTION;
		} else {
			return ConfCalendarListAdapter.TYPE_ITEM;
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Rows are rebuilt before the base call so the ListView reads the new count and items.
		wraperConfList();
		super.notifyDataSetChanged();
	}

	/**
	 * Walks the sorted confList and emits a header whenever DateUtil.formatDate style 2 of a start
	 * time differs from the previous one. Conferences with startTime zero or below get no row at
	 * all.
	 */
	public void wraperConfList() {
		confwraperList.clear();
		wrapped = false;
		if (VerifyUtil.isNullOrEmpty(confList)) {
			return;
		}
		// getFirstConf cannot return null here because the empty case has already returned.
		startQueryTime = Math.min(this.startQueryTime, this.getFirstConf().startTime);
		String datestr = null;
		for (Conference conf : confList) {
			if (conf.startTime <= 0) {
				continue;
			}

			calendar.setTimeInMillis(conf.startTime * 1000);
			String str = DateUtil.formatDate(conf.startTime * 1000L, 2);
			// Example: three conferences whose date strings are A, A, B produce header, conf,
			// conf, header, conf. A null date string adds no header.
			if (str != null && !str.equals(datestr)) {
				// The header keeps its first conference's start, seconds times 1000, which getView
				// turns back into a date.
				confwraperList.add(conf.startTime * 1000);
				datestr = str;
			}
			confwraperList.add(conf);
		}
	}

	@Override
	public Object getItem(int position) {
		return confwraperList.get(position);
	}

	/**
	 * Scans forward from position to the first Conference row, skipping headers. Returns null when
	 * the rows are empty, when position is past the end, or when no conference follows.
	 */
	public Conference getFirstConfItem(int position) {
		Conference retConf = null;
		if (VerifyUtil.isNullOrEmpty(confwraperList)) {
			return null;
		}

		if (position > confwraperList.size()) {
			return null;
		}

		for (int i = position; i < confwraperList.size(); i++) {
			Object obj = getItem(i);
			if (obj instanceof Conference) {
				retConf = (Conference) obj;
				break;
			}
		}

		return retConf;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int rowType = getItemViewType(position);
		final Object item = getItem(position);
		ViewHolder viewHolder;
		switch (rowType) {
			case TYPE_SECTION:
				// ListView only recycles views of the same type, so a reused view's tag holds the
				// holder built for this layout.
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = inflater.inflate(R.layout.conf_calendar_listview_date_item, parent, false);
					viewHolder.title = (TextView) convertView.findViewById(R.id.conf_calendar_listview_date_item_title);
					viewHolder.date = (TextView) convertView.findViewById(R.id.conf_calendar_listview_date_item_date);
					// The original date colors are saved at inflate time, so a recycled row that
					// was once "today" can get its normal color back.
					viewHolder.dateColors = viewHolder.date.getTextColors();
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				calendar.setTimeInMillis((Long) item);
				long timeStamp = (Long) item;
				// Today and tomorrow headers get a label. The first child's background and the
				// date color are set in every branch because recycled headers keep what they had
				// before.
				if (DateUtil.isToday(timeStamp / 1000)) {
					viewHolder.title.setText(R.string.today);
					viewHolder.date.setTextColor(this.context.getResources().getColor(R.color.base_comments_text_color));
					((ViewGroup) convertView).getChildAt(0).setBackgroundColor(yellowColor);
				} else if (DateUtil.isTomorrow(timeStamp)) {
					viewHolder.title.setText(R.string.tomorrow);
					viewHolder.date.setTextColor(viewHolder.dateColors);
					((ViewGroup) convertView).getChildAt(0).setBackgroundColor(grayColor);
				} else {
					viewHolder.title.setText("");
					viewHolder.date.setTextColor(viewHolder.dateColors);
					((ViewGroup) convertView).getChildAt(0).setBackgroundColor(grayColor);
				}
				// Example: a date in the current year shows as MM/dd, two spaces and the weekday
				// label; dates in other years use yyyy/MM/dd.
				if (nowYear == calendar.get(Calendar.YEAR)) {
					viewHolder.date.setText(format1.format(calendar.getTime()) + "  " + week[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
				} else {
					viewHolder.date.setText(format.format(calendar.getTime()) + "  " + week[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
				}

				// Disabled so that header rows cannot be selected.
				convertView.setEnabled(false);// to disable selected
				break;
			case TYPE_ITEM:
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = inflater.inflate(R.layout.conf_calendar_listview_content_item, parent, false);
					viewHolder.title = (TextView) convertView.findViewById(R.id.conf_calendar_listview_content_item_title);
					viewHolder.date = (TextView) convertView.findViewById(R.id.conf_calendar_listview_content_item_time);
					viewHolder.nextConfIcon = (ImageView) convertView.findViewById(R.id.conf_calendar_listview_next_conf_iv);
					viewHolder.gnetIcon = (ImageView) convertView.findViewById(R.id.conf_calendar_listview_content_item_icon);
					viewHolder.line = convertView.findViewById(R.id.conf_calendar_listview_content_item_line);
					viewHolder.importanceIcon = (ImageView) convertView.findViewById(R.id.conf_calendar_listview_content_item_importance_iv);
					((ViewGroup) convertView).getChildAt(0).setBackgroundColor(this.context.getResources().getColor(R.color.white));
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				if (item instanceof Conference) {
					Conference conf = (Conference) item;
					String title = conf.confName;
					viewHolder.title.setText(title);
					viewHolder.date.setText(DateUtil.formatDate(DateUtil.convertTimestampToDate(conf.startTime * 1000), 8));

					// The divider is hidden on the first conference under a header and shown
					// between conferences of the same date.
					int preType = position - 1;
					if (preType >= 0) {
						int type = getItemViewType(preType);
						viewHolder.line.setVisibility(type == TYPE_SECTION ? View.GONE : View.VISIBLE);
					}

					// The icon is only visible on the row equal to latestNextConf. INVISIBLE keeps
					// its space so titles stay aligned.
					if (latestNextConf == null) {
						viewHolder.nextConfIcon.setVisibility(View.INVISIBLE);
					} else {
						if (latestNextConf.equals(conf)) {
							viewHolder.nextConfIcon.setVisibility(View.VISIBLE);
						} else {
							viewHolder.nextConfIcon.setVisibility(View.INVISIBLE);
						}
					}

					if (conf.isGnetConf) {
						viewHolder.gnetIcon.setVisibility(View.VISIBLE);
						viewHolder.gnetIcon.setImageResource(R.drawable.is_gnet_icon);
					} else {
						viewHolder.gnetIcon.setVisibility(View.INVISIBLE);
					}

					if (conf.importance) {
						viewHolder.importanceIcon.setVisibility(View.VISIBLE);
					} else {
						// GONE collapses the importance icon, unlike the other two icons, which
						// keep their space.
						viewHolder.importanceIcon.setVisibility(View.GONE);
					}
				}
				break;
		}
		return convertView;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only date headers stick to the top while scrolling.
		return viewType == TYPE_SECTION;
	}

	/**
	 * Last conference in sorted order, or null when there are none.
	 */
	public Conference getLastConf() {
		if (VerifyUtil.isNullOrEmpty(confList)) {
			return null;
		}
		return confList.get(confList.size() - 1);
	}

	public Conference getFirstConf() {
		if (VerifyUtil.isNullOrEmpty(confList)) {
			return null;
		}
		return confList.get(0);
	}

	/**
	 * if a meeting duplicates, replace old conf.
	 * 
	 * @param confList
	 */
	public void addConfList(List<Conference> confList, long queryStartTime) {
		// The query start is recorded even when the incoming list is null or empty.
		this.startQueryTime = queryStartTime;
		if (VerifyUtil.isNullOrEmpty(confList)) {
			return;
		}

		for (Conference conf : confList) {
			// indexOf uses Conference.equals, so an equal conference is replaced in place and the
			// list gains no duplicate under that equality.
			int index = this.confList.indexOf(conf);
			if (index >= 0) {
				this.confList.set(index, conf);
			} else {
				this.confList.add(conf);
			}
		}

		// Sorting must come before the refresh, since the header grouping assumes date order.
		Collections.sort(this.confList);
		notifyDataSetChanged();
	}

	/**
	 * Replaces all conferences. A null or empty input leaves the list empty but still refreshes;
	 * latestNextConf is not touched.
	 */
	public void setConfList(List<Conference> confList, long queryStartTime) {
		this.confList.clear();
		this.startQueryTime = queryStartTime;
		if (!VerifyUtil.isNullOrEmpty(confList)) {
			this.confList.addAll(confList);
			Collections.sort(this.confList);
		}
		notifyDataSetChanged();
	}

	public List<Conference> getConfList() {
		return this.confList;
	}

	/**
	 * Inserts or replaces the conference, then makes it latestNextConf if it starts now or later
	 * and compares lower than the current one.
	 */
	public void addConf(Conference conf) {
		if (conf == null) {
			return;
		}

		int index = this.confList.indexOf(conf);
		if (index >= 0) {
			this.confList.set(index, conf);
		} else {
			this.confList.add(conf);
		}

		if (conf.startTime >= DateUtil.getCurrentTimeSeconds()) {
			if (this.latestNextConf == null) {
				this.latestNextConf = conf;
			} else if (conf.compareTo(this.latestNextConf) < 0) {
				this.latestNextConf = conf;
			}
		}
		Collections.sort(this.confList);
		notifyDataSetChanged();
	}

	/**
	 * With nextEventId 1 this defers to the equals-based removal. Otherwise it drops every
	 * conference with the same eventID. If the dropped one was latestNextConf, the conference
	 * after it in sorted order takes over. Example: A, B, C with B marked and removed leaves C
	 * marked.
	 */
	public void removeConf(Conference conf, int nextEventId) {
		if (VerifyUtil.isNullOrEmpty(this.confList)) {
			return;
		}

		if (nextEventId == 1) {
			removeConf(conf);
		} else {
			Iterator<Conference> iterator = this.confList.iterator();
			boolean found = false;
			for (; iterator.hasNext();) {
				Conference preConf = iterator.next();
				// The flag is taken up by the element right after the removed one. If the removed
				// conference was last, latestNextConf stays unchanged.
				if (found == true) {
					// after found the conference, set the next conference as
					// latestNextConf, even though it is not the closest
					this.latestNextConf = preConf;
					found = false;
				}
				if (preConf.eventID == conf.eventID) {
					iterator.remove();
					if (VerifyUtil.isNullOrEmpty(this.confList)) {
						this.latestNextConf = null;
					} else {
						if (conf.equals(latestNextConf)) {
							found = true;
						}
					}
				}
			}
			notifyDataSetChanged();
		}

	}

	/**
	 * Removes the first conference equal to conf. After the removal, index points at its
	 * successor, which becomes latestNextConf if the removed one was marked. Example: removing
	 * marked B from A, B, C at index 1 marks C. Removing the last one leaves the marker unchanged.
	 */
	public void removeConf(Conference conf) {
		if (VerifyUtil.isNullOrEmpty(this.confList)) {
			return;
		}

		int index = this.confList.indexOf(conf);
		if (index >= 0) {
			this.confList.remove(index);
			LogUtil.i(TAG, "remove conference from UI " + conf.printSimpleConfInfo());
			if (VerifyUtil.isNullOrEmpty(this.confList)) {
				this.latestNextConf = null;
			} else {
				if (conf.equals(this.latestNextConf) && this.confList.size() > index) {
					// if remove current latest conf and have list, replace it
					// with next one
					this.latestNextConf = this.confList.get(index);
				}
			}
		}
		// Refreshes even when the conference was not found.
		notifyDataSetChanged();
	}

	/**
	 * Empties both lists; latestNextConf keeps its old value.
	 */
	@Override
	public void clear() {
		this.confList.clear();
		this.confwraperList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Skips the refresh when the same conference by equals is already marked. Passing null clears
	 * the marker and always refreshes.
	 */
	public void setLatestNextConf(Conference conf) {
		if (this.latestNextConf != null && conf != null && this.latestNextConf.equals(conf)) {
			return;
		}
		this.latestNextConf = conf;
		this.notifyDataSetChanged();
	}

	/**
	 * Shared by both layouts. Header rows fill only title, date and dateColors.
	 */
	class ViewHolder {
		TextView title;
		TextView date;
		ImageView nextConfIcon;
		ImageView gnetIcon;
		ImageView importanceIcon;
		View line;
		ColorStateList dateColors;
	}
}
