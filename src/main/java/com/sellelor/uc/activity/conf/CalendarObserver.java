package com.sellelor.uc.activity.conf;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.CalendarUtil;
import com.sellelor.uc.biz.settings.CalendarSyncTask;

public class CalendarObserver extends ContentObserver {
	private final String TAG = "CalendarObserver";
	private long sync_time;

	/**
	 * Creates a content observer.
	 *
	 * @param handler The handler to run {@link #onChange} on, or null if none.
	 */
	public CalendarObserver(Handler handler) {
		super(handler);

	}

	/*
	 * Changes reported without a URI are ignored.
	 */
	@Override
	public void onChange(boolean selfChange) {
	}

	/*
	 * Define a method that's called when data in the
	 * observed content provider changes.
	 */
	@Override
	public void onChange(boolean selfChange, Uri uri) {
		super.onChange(selfChange, uri);
		long current_time = System.currentTimeMillis();
		// Sync runs only if at least 3000 ms have passed since this observer's last sync and since
		// CalendarUtil.updateCalendarTime, and 7000 ms since updateRemindCalendarTime. For
		// example, a change at 10000 after a sync at 8000 is dropped.
		if (current_time - sync_time >= INTERVAL_TIME && current_time - CalendarUtil.updateCalendarTime >= INTERVAL_TIME) {
			if ((current_time - CalendarUtil.updateRemindCalendarTime) >= 7000L) {
				LogUtil.i(TAG, "onChange");
				// Stamped before the task starts, so notifications that arrive in a burst during
				// the sync are skipped.
				sync_time = current_time;
				new CalendarSyncTask().execute(CalendarSyncTask.ON_SYNC_STATE_CHANGED);

			}


		}

	}

	@Override
	public boolean deliverSelfNotifications() {
		return super.deliverSelfNotifications();
	}

	public static final long INTERVAL_TIME = 3000L;
}
