/*
 * Holds the database file name, the schema version and the creation SQL for the one table that
 * maps a download URL to a local directory, base name, suffix and duplicate counter.
 */
package com.sellelor.base.data;

/**
 * 数据库配置类，用于管理数据库及表的相关配置，如：数据库名称、数据库版本、建表语句
 */
public class BaseDBConfig {
	public static final String BASE_DB_NAME = "task_base.db";
	
	/**
	 * Raising this value makes BaseDBManager.onUpgrade drop and recreate the file table, which
	 * discards its rows.
	 */
	public static final int    BASE_DB_VERSION = 3;
		
	public static final String FILE_TB_NAME = "file_summary_info";

	public static final String FILE_COL_ID = "file_id";

	public static final String FILE_COL_URL = "file_url";

	public static final String FILE_COL_PATH = "file_path";

	public static final String FILE_COL_NAME = "file_name";

	public static final String FILE_COL_COUNT = "count";

	public static final String FILE_COL_SUFFIX = "file_suffix";
	
	/**
	 * Each URL may appear in only one row, and the DAO inserts with CONFLICT_REPLACE, so a
	 * repeated URL replaces its earlier row.
	 */
	public static final String FILE_TB_CREATE_SQL = 
			"CREATE TABLE " + FILE_TB_NAME + " ("
			+ FILE_COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ FILE_COL_URL + "  VARCHAR,"
			+ FILE_COL_PATH + "  VARCHAR,"
			+ FILE_COL_NAME + "  VARCHAR,"
			+ FILE_COL_COUNT + "  NUMERIC,"
			+ FILE_COL_SUFFIX + " VARCHAR,"
			+ "CONSTRAINT uniq_fs_url UNIQUE (" + FILE_COL_URL + ") ON CONFLICT ABORT)"; 
	
	/**
	 * BaseDBManager.initDB runs these in order in one transaction and skips empty entries.
	 */
	public final static String[] BASE_DB_INIT_SQL = {
		FILE_TB_CREATE_SQL
	};
}
