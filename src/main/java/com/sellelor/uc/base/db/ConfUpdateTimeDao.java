/*
 * Keeps per-user time ranges in the conf_update_time table and answers whether a stored range
 * covers an instant or a span. Each public method gets a handle from the shared DBHelper and waits
 * on isDBNotLock. It then runs its query or statement and passes the handle to dbHelper.close.
 * insertConfUpdateTime reads the rows overlapping the new range first. In a separate write
 * transaction it then deletes them, inserts one merged row, and logs the user's remaining rows
 * through traceUserConfUpdateTime.
 */
package com.sellelor.uc.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.conf.ConfUpdateTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * DAO for the conf_update_time table, where each row is a [start_time, end_time] range for one
 * user_id. Every method returns a ReturnMessage whose errorCode is -1 on failure (151 or 156 when
 * the commit of insertConfUpdateTime fails); otherwise it is left as constructed, and the query
 * methods set 0 explicitly on a hit.
 */
public class ConfUpdateTimeDao {
	private String TAG = ConfUpdateTimeDao.class.getSimpleName();
	protected DBHelper dbHelper;
	/**
	 * createConfUpdateTime reads these columns by position 0, 1 and 2, so reordering or inserting
	 * a column here shifts those reads.
	 */
	private String [] conf_update_time_columns = { 
			"user_id", 
			"start_time",
			"end_time"
	};

	public ConfUpdateTimeDao(Context context) {
		this.dbHelper = DBHelper.getInstance(context);
	}

	/**
	 * Reads the current row by index, so the cursor must already sit on a row of a query built
	 * from conf_update_time_columns; it never returns null.
	 */
	private ConfUpdateTime createConfUpdateTime(Cursor cursor) {
		ConfUpdateTime confUpdateTime = new ConfUpdateTime();		
		confUpdateTime.userId = cursor.getInt(0);
		confUpdateTime.startTime = cursor.getLong(1);
		confUpdateTime.endTime = cursor.getLong(2);
		return confUpdateTime;
	}
	
	/**
	 * Deletes every range stored for userId. Deleting zero rows is not an error and the count is
	 * not checked, so errorCode becomes -1 only when no handle is obtained or the delete throws.
	 */
	public ReturnMessage clearConfUpdateTimeByUserId(int userId) {
		ReturnMessage localReturnMessage = new ReturnMessage();
		SQLiteDatabase localSQLiteDatabase = null;
		try {
			localSQLiteDatabase = this.dbHelper.getWritableDatabase();
			if ((localSQLiteDatabase == null) || (!dbHelper.isDBNotLock(localSQLiteDatabase))) {
				localReturnMessage.errorCode = -1;
				return localReturnMessage;
			}
			// Locale.ROOT keeps %d as ASCII digits, so a locale with other digit shapes cannot
			// yield SQL that SQLite fails to parse; the same holds for every formatted selection
			// in this class.
			localSQLiteDatabase
					.delete( 
							"conf_update_time", 
							String.format(Locale.ROOT, "%s=%d", "user_id", 
							Integer.valueOf(userId)),
							null);
		} catch (Exception e) {
			LogUtil.e(this.TAG, " deleteConfUpdateTime-> exception! "+ e.getMessage());
	        localReturnMessage.errorCode = -1;
		}finally {
			// dbHelper.close only records the handle for DBHelper.recycle, so the database stays
			// open after this method.
			if (localSQLiteDatabase != null) {
				this.dbHelper.close(localSQLiteDatabase);
			}
		}
		return localReturnMessage;
	}
	


	/**
	 * Finds a range containing the instant time for the user, with both bounds inclusive.
	 * Only the first matching row goes into body; errorCode is -1 when nothing matches.
	 */
	public ReturnMessage queryExistUpdateTime(long time, int userId) {
		ReturnMessage localReturnMessage = new ReturnMessage();
		Cursor localCursor = null;
		SQLiteDatabase localSQLiteDatabase = null;
		try {
			localSQLiteDatabase = this.dbHelper.getReadableDatabase();
			if ((localSQLiteDatabase == null) || (!dbHelper.isDBNotLock(localSQLiteDatabase))) {
				localReturnMessage.errorCode = -1;
				return localReturnMessage;
			}
			
			// The same instant fills both bounds: with a stored 100..500, time 500 matches and 501
			// does not. No ORDER BY is given, so when several rows contain the instant, SQLite
			// decides which comes first.
			String str = String.format(Locale.ROOT, "start_time <= %d  and end_time >= %d  and user_id = %d ",
					new Object[] { 
							Long.valueOf(time), 
							Long.valueOf(time), 
							Integer.valueOf(userId) });
			localCursor = localSQLiteDatabase.query( "conf_update_time",
					this.conf_update_time_columns, 
					str, 
					null, null, null, null);
			if ((localCursor != null) && (localCursor.moveToFirst())) {
				ConfUpdateTime localConfUpdateTime = createConfUpdateTime(localCursor);
				localReturnMessage.body = localConfUpdateTime;
				localReturnMessage.errorCode = 0;
				return localReturnMessage;
			}
			localReturnMessage.errorCode = -1;
			return localReturnMessage;
		} catch (Exception e) {
			LogUtil.e(this.TAG, " queryExistUpdateTime-> exception: "+ e.getMessage());
			localReturnMessage.errorCode = -1;
		}finally {
			if (localCursor != null) {
				localCursor.close();
			}
			if (localSQLiteDatabase != null) {
				this.dbHelper.close(localSQLiteDatabase);
			}
		}
		return localReturnMessage;
	}
	

	/**
	 * Finds a stored range that covers all of [startTime, endTime]. For example, a stored
	 * 100..500 matches 200..300 but not 200..600. Only the first match is returned.
	 */
	public ReturnMessage queryUpdateTime(long startTime, long endTime, int userId) {
		ReturnMessage localReturnMessage = new ReturnMessage();
		Cursor localCursor = null;
		SQLiteDatabase localSQLiteDatabase = null;
		try {
			localSQLiteDatabase = this.dbHelper.getReadableDatabase();
			if ((localSQLiteDatabase == null) || (!dbHelper.isDBNotLock(localSQLiteDatabase))) {
				localReturnMessage.errorCode = -1;
				return localReturnMessage;
			}
			
			// start_time is compared with startTime and end_time with endTime, so the row must
			// span the whole request. The order of the two bounds is not checked, so a reversed
			// request such as 300..200 still matches a stored 100..500.
			String str = String.format(Locale.ROOT, 
					"start_time <= %d  and end_time >= %d  and user_id = %d ",
					new Object[] { 
							Long.valueOf(startTime), 
							Long.valueOf(endTime), 
							Integer.valueOf(userId) });
			localCursor = localSQLiteDatabase.query( "conf_update_time",
					this.conf_update_time_columns, 
					str, 
					null, null, null, null);
			if ((localCursor != null) && (localCursor.moveToFirst())) {
				ConfUpdateTime localConfUpdateTime = createConfUpdateTime(localCursor);
				localReturnMessage.body = localConfUpdateTime;
				localReturnMessage.errorCode = 0;
				return localReturnMessage;
			}
			localReturnMessage.errorCode = -1;
			return localReturnMessage;
		} catch (Exception e) {
			LogUtil.e( this.TAG, " queryUpdateTime-> exception: "+ e.getMessage());
			localReturnMessage.errorCode = -1;
		}finally {
			if (localCursor != null) {
				localCursor.close();
			}
			if (localSQLiteDatabase != null) {
				this.dbHelper.close(localSQLiteDatabase);
			}
		}
		return localReturnMessage;
	}
	
	/**
	 * Stores [startTime, endTime] for the user and merges every stored range it touches into a
	 * single row. With stored 100..200 and 300..400, a new 150..350 replaces both with 100..400.
	 * Bounds are inclusive, so a stored 100..200 merges with 200..250 but not with 201..250.
	 */
	public ReturnMessage insertConfUpdateTime(long startTime, long endTime, int userId) {
		ReturnMessage localReturnMessage = new ReturnMessage();
		// Rejects reversed ranges, negative bounds and a userId of zero or below before any
		// database work; a single-instant range such as 5..5 for user 1 passes.
		boolean flag = (endTime >= startTime && userId > 0 && endTime >= 0 && startTime >= 0);
		if (!flag) {
			LogUtil.e(this.TAG, " insertConfUpdateTime-> paras error ! startTime = %d, endTime = %d, userId = %d ",
					new Object[] { Long.valueOf(startTime), Long.valueOf(endTime), Integer.valueOf(userId) });
			localReturnMessage.errorCode = -1;
			return localReturnMessage;
		}
		
		// The three alternatives select every row that overlaps or touches the new range: its
		// start lies inside it, its end lies inside it, or it covers it. For new 100..300, stored
		// 250..400 hits the first, 50..120 the second, 0..500 the third, and 301..400 none.
		String queryStr = String.format(Locale.ROOT, 
				"user_id = %d and ((start_time >= %d  and start_time <= %d ) or (end_time >= %d  and end_time <= %d ) or (start_time <= %d  and end_time >= %d ))",
				new Object[] { 
						Integer.valueOf(userId), 
						Long.valueOf(startTime),Long.valueOf(endTime), 
						Long.valueOf(startTime), Long.valueOf(endTime),
						Long.valueOf(startTime), Long.valueOf(endTime) });
		
		List<ConfUpdateTime> overlappingTimes = new ArrayList();
		Cursor localCursor = null;
		SQLiteDatabase localSQLiteDatabase = null;
		try {
			// The read uses its own handle and runs before any transaction is begun; the rows are
			// only collected here and are changed in the write phase.
			localSQLiteDatabase = this.dbHelper.getReadableDatabase();
			if ((localSQLiteDatabase == null) || (!dbHelper.isDBNotLock(localSQLiteDatabase))) {
				localReturnMessage.errorCode = -1;
				return localReturnMessage;
			}else {
				localCursor = localSQLiteDatabase.query( "conf_update_time",
						this.conf_update_time_columns, 
						queryStr, 
						null, null, null, null);
				if ((localCursor != null) && (localCursor.moveToFirst())) {
					do {
						ConfUpdateTime localConfUpdateTime = createConfUpdateTime(localCursor);
						if (localConfUpdateTime == null) {
							continue;
						}
						overlappingTimes.add(localConfUpdateTime);
					} while ((localCursor.moveToNext()));
				}
			}
		} catch (Exception localException1) {
			LogUtil.e(this.TAG, " insertConfUpdateTime-> query exception! " + localException1.getMessage());
			localReturnMessage.errorCode = -1;
			return localReturnMessage;
		} finally {
			if (localCursor != null) {	
				localCursor.close();
			}
			if (localSQLiteDatabase != null) {
				this.dbHelper.close(localSQLiteDatabase);
				// Clearing the variable keeps the write-phase finally from ending a transaction
				// on, or closing, the read handle if getWritableDatabase throws.
				localSQLiteDatabase = null;
			}
		}
			
		try {
			localSQLiteDatabase = this.dbHelper.getWritableDatabase();
			if ((localSQLiteDatabase == null) || (!dbHelper.isDBNotLock(localSQLiteDatabase))) {
				localReturnMessage.errorCode = -1;
				return localReturnMessage;
			} else {
				// The delete and insert share one transaction, so an exception before
				// setTransactionSuccessful rolls both back when the finally block ends it.
				localSQLiteDatabase.beginTransaction();
				// 删除与新区间重叠的记录，并合并为一条
				if (overlappingTimes.size() > 0) {
					// queryStr is reused, so the delete removes rows by the same overlap condition
					// as the read, not by the collected objects.
					localSQLiteDatabase.delete("conf_update_time", queryStr, null);
					for (ConfUpdateTime confUpdateTime :  overlappingTimes) {
						// The merged row takes the smallest start and largest end. For example,
						// new 100..300 with stored 50..120 and 250..400 becomes 50..400, while
						// with no overlaps the range is inserted unchanged.
						startTime = Math.min(startTime, confUpdateTime.startTime);
						endTime = Math.max(endTime, confUpdateTime.endTime);
					}
				}
				ContentValues localContentValues = new ContentValues();
				localContentValues.put("start_time", Long.valueOf(startTime));
				localContentValues.put("end_time", Long.valueOf(endTime));
				localContentValues.put("user_id", Integer.valueOf(userId));
				
				localSQLiteDatabase.insert("conf_update_time", null, localContentValues);
				localSQLiteDatabase.setTransactionSuccessful();
			}
		} catch (Exception ex) {
			LogUtil.e(this.TAG, " insertConfUpdateTime-> exception! " + ex.getMessage());
			localReturnMessage.errorCode = -1;
		} finally {
			try {
				if (localSQLiteDatabase != null) {
					// endTransaction runs only if a transaction was begun. A failed commit replaces
					// the success code; other exceptions here are logged and leave errorCode
					// unchanged.
					if (localSQLiteDatabase.inTransaction()) {
						localReturnMessage.errorCode = DBHelper.endTransaction(localSQLiteDatabase, localReturnMessage.errorCode, TAG);
					}
					this.dbHelper.close(localSQLiteDatabase);
				}
			} catch(Exception ex) {
				LogUtil.w(TAG, "insertConfUpdateTime->finally exception: %s", ex.getMessage());
			}
		}
		// Reached after the write phase whether it succeeded or not, but not after the early
		// returns for bad arguments, an unavailable handle or a failed read.
		traceUserConfUpdateTime(userId);
		return localReturnMessage;
	}
	
	/**
	 * Logs every range stored for userId at error level, one line per row; its exceptions are
	 * logged and swallowed, so it never changes the caller's result.
	 */
	private void traceUserConfUpdateTime(int userId){
		LogUtil.e(this.TAG, " ------------------traceUserConfUpdateTime-----------------");
		
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = this.dbHelper.getReadableDatabase();
			if ((db != null) && (dbHelper.isDBNotLock(db))) {
				String str = String.format(Locale.ROOT, "user_id = %d ",	userId );
				cursor = db.query( "conf_update_time", this.conf_update_time_columns, str, null, null, null, null);
				if ((cursor != null) && (cursor.moveToFirst())) {
					do {
						ConfUpdateTime localConfUpdateTime = createConfUpdateTime(cursor);

						// Multiplying by 1000 formats the stored values as seconds since the
						// epoch, in the default locale and time zone.
						LogUtil.e(TAG, " %s ------  %s", 
								(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date(localConfUpdateTime.startTime * 1000L)),
								(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date(localConfUpdateTime.endTime * 1000L)));

					} while (cursor.moveToNext());
				}
			}
		} catch (Exception ex) {
			LogUtil.e(this.TAG, " traceUserConfUpdateTime-> exception: " + ex.getMessage());
		}finally {
			if (cursor != null) {	cursor.close();	}
			if (db != null) {	this.dbHelper.close(db);	}
		}
		
		LogUtil.e(this.TAG, " ---------------------------------------------------------");
	}
	
	/**
	 * Rewrites every row matching oldConfUpdateTime on all three columns with newConfUpdateTime's
	 * values, user_id included. With no match nothing changes and errorCode stays as constructed.
	 * Unlike insertConfUpdateTime, no bounds are checked and no ranges are merged.
	 */
	public ReturnMessage updateConfUpdateTimeDao(ConfUpdateTime oldConfUpdateTime, ConfUpdateTime newConfUpdateTime) {
		ReturnMessage localReturnMessage = new ReturnMessage();
		if ((oldConfUpdateTime == null) || (newConfUpdateTime == null)) {
			localReturnMessage.errorCode = -1;
			return localReturnMessage;
		}
		SQLiteDatabase db = null;
		
		StringBuffer localStringBuffer = new StringBuffer()
		.append("update conf_update_time").append(" set ")
		.append("user_id = " + newConfUpdateTime.userId + ",")
		.append("start_time = " + newConfUpdateTime.startTime + ",")
		.append("end_time = " + newConfUpdateTime.endTime)
		.append(" where ")
		.append("user_id = " + oldConfUpdateTime.userId + " and ")
		.append("start_time = " + oldConfUpdateTime.startTime + " and ")
		.append("end_time = " + oldConfUpdateTime.endTime);
		try {
			db = this.dbHelper.getWritableDatabase();
			if ((db == null) || (!dbHelper.isDBNotLock(db))) {
				localReturnMessage.errorCode = -1;
			}else {
				db.beginTransaction();
				db.execSQL(localStringBuffer.toString());
				db.setTransactionSuccessful();
			}
		} catch (Exception localException) {
			// Exceptions are not logged here; the only sign of failure is errorCode -1.
			localReturnMessage.errorCode = -1;
		} finally {
			if (db != null) {
				if (db.inTransaction()) {
					db.endTransaction();
				}
				this.dbHelper.close(db);
			}
		}
		return localReturnMessage;
	}
}
