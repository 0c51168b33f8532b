/*
 * Reads and writes rows of the file table through the shared BaseDBManager helper. Inserts replace
 * any row with the same URL. Lookups by URL, or by directory, name and suffix, each return the
 * first matching row as a FileUrlPath, or null when nothing matches or an error was logged. Each
 * method hands the database back through dbManager.close, which keeps the connection open, while
 * cursors are closed in finally blocks.
 */
package com.sellelor.base.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.LogUtil;

/**
 * UrlPath DAO类，用于访问数据库表Url Path（file_summary_info）
 */
public class FileUrlPathDAO {
	private static final String TAG = FileUrlPathDAO.class.getSimpleName();

	protected BaseDBManager dbManager;
	
	/**
	 * The order here must match the index order read in getFileSummaryInfoFromCursor.
	 */
	private final static String[] QUERY_COLUMNS = {
        BaseDBConfig.FILE_COL_ID,
        BaseDBConfig.FILE_COL_URL,
        BaseDBConfig.FILE_COL_PATH,
        BaseDBConfig.FILE_COL_NAME,
        BaseDBConfig.FILE_COL_COUNT,
        BaseDBConfig.FILE_COL_SUFFIX		
	};

	public FileUrlPathDAO(BaseDBManager dbManager) {
		this.dbManager = dbManager;
	}
	
	public FileUrlPath queryByFileName(String filePath, String fileName, String suffix) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		FileUrlPath serverRestore = null;
		
		StringBuffer buffer = new StringBuffer();
		buffer.append(BaseDBConfig.FILE_COL_PATH);
		buffer.append("= ?");
		buffer.append(" AND ");
		buffer.append(BaseDBConfig.FILE_COL_NAME);
		buffer.append(" = ?");
		
		buffer.append(" AND ");
		buffer.append(BaseDBConfig.FILE_COL_SUFFIX);
		buffer.append(" = ?");
		
		// Bound in the same order as the three placeholders; a null argument makes the query
		// throw, and the generic catch logs it and the method returns null.
		String[] filter = new String[]{filePath, fileName, suffix};
		// Sorting by count descending puts the highest duplicate counter first, so for stored
		// counts 0, 1 and 2 the row with 2 is returned.
		String order = BaseDBConfig.FILE_COL_COUNT +" DESC";
		try {
			db = dbManager.getReadableDatabase();
			if (db == null) {
				LogUtil.w(TAG, "invalid database null.");
				return null;
			}
			
			cursor = db.query(BaseDBConfig.FILE_TB_NAME, 
					QUERY_COLUMNS, 
					buffer.toString(), 
					filter, 
					null, 
					null, 
					order);
			
			// Only the first row is read, and with no rows the result stays null.
			if (cursor.moveToFirst()) {
				serverRestore = getFileSummaryInfoFromCursor(cursor);
			}
		} catch (IllegalStateException e) {
			LogUtil.w(TAG, "queryByFileName->IllegalStateException=>", e);
		} catch(Exception e){
			LogUtil.w(TAG, "queryByFileName->exception", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			
			if (db != null) {
				dbManager.close(db);
			}
		}
				
		return serverRestore;
	}
	
	public int insert(FileUrlPath record) {
		int result = -1;
		SQLiteDatabase db = null;
		long rowId = -1;
		try {
			db = dbManager.getWritableDatabase();
			if (db == null) {
				LogUtil.w(TAG, "invalid database null.");
				return result;
			}
			
			// CONFLICT_REPLACE deletes an existing row with the same file_url before inserting, so
			// the URL ends up in one row, with a new id unless fileId was set.
			rowId = db.insertWithOnConflict(BaseDBConfig.FILE_TB_NAME, null,
					getContentValues(record), SQLiteDatabase.CONFLICT_REPLACE);
			
			// insertWithOnConflict returns -1 on failure; only a positive row id maps to 0, and
			// every other path, exceptions included, returns -1.
			if (rowId > 0) {
				result = 0;
			} else {
				LogUtil.i(TAG, "insert file info failed, invalid rowId: %d", rowId);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "insert file summaryInfo exception: %s", e.getMessage());
		} finally {
			if (db != null) {
				dbManager.close(db);
			}
		}
		return result;
	}
	
	private ContentValues getContentValues(FileUrlPath record) {
		ContentValues cv = new ContentValues();
		// An id of 0 or less is left out so AUTOINCREMENT assigns one; UrlPathHelper always passes
		// 0.
		if (record.getFileId() > 0) {
			cv.put(BaseDBConfig.FILE_COL_ID, Integer
					.valueOf(record.getFileId()));
		}
		
		cv.put(BaseDBConfig.FILE_COL_NAME, record.getFileName());
		cv.put(BaseDBConfig.FILE_COL_PATH, record.getFilePath());
		cv.put(BaseDBConfig.FILE_COL_SUFFIX, record.getFileSuffix());
		cv.put(BaseDBConfig.FILE_COL_URL, record.getFileUrl());
		cv.put(BaseDBConfig.FILE_COL_COUNT, Integer.valueOf(record.getCount()));
		
		return cv;
	}
	
	private FileUrlPath getFileSummaryInfoFromCursor(Cursor cursor) {
		FileUrlPath summaryInfo = new FileUrlPath();
		int index = 0;
		// Indexes follow QUERY_COLUMNS: 0 id, 1 url, 2 path, 3 name, 4 count, 5 suffix.
		summaryInfo.setFileId(cursor.getInt(index++));
		summaryInfo.setFileUrl(cursor.getString(index++));
		summaryInfo.setFilePath(cursor.getString(index++));
		summaryInfo.setFileName(cursor.getString(index++));
		summaryInfo.setCount(cursor.getInt(index++));
		summaryInfo.setFileSuffix(cursor.getString(index++));
		
		return summaryInfo;
	}
	
	public FileUrlPath queryByFileUrl(String url) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		FileUrlPath serverRestore = null;
		try {
			db = dbManager.getReadableDatabase();
			if (db == null) {
				LogUtil.w(TAG, "queryByFileName db is null.");
				return null;
			}
			String[] selectionArgs = { url };
			String selection =  BaseDBConfig.FILE_COL_URL + " = ?";
			cursor = db.query(BaseDBConfig.FILE_TB_NAME, 
					QUERY_COLUMNS, 
					selection, 
					selectionArgs, 
					null, 
					null,
					null);
			
			// file_url is unique, so at most one row can match.
			if (cursor.moveToFirst()) {
				serverRestore = getFileSummaryInfoFromCursor(cursor);
			}
			
		} catch (IllegalStateException e) {
			LogUtil.w(TAG, "queryByFileName->IllegalStateException=>", e);
		} catch (Exception e) {
			LogUtil.w(TAG, "queryByFileName->exception", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			
			if (db != null) {
				dbManager.close(db);
			}
		}
				
		return serverRestore;
	}
}
