/*
 * Keeps per-user key/value settings in the SQLite table "settings" and reads them back as
 * booleans, strings or integers. Each method gets a writable database from the shared
 * DeviceDBHelper and goes on only if isDBNotLock passes. Reads and writes on a single key filter
 * by the user id from MyApplication.getAppUserId(). Every method closes what it opened through
 * dbHelper.close in a finally block, so callers never hold a database handle. Write methods report
 * through ReturnMessage.errorCode: 0 when the work ran, 155 when the database was null or failed
 * the lock check, and 156 when an exception was caught.
 */
package com.sellelor.uc.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Write methods return a ReturnMessage, and read methods fall back to a default value, so no
 * database exception reaches the caller.
 */
public class SettingsDAO {
    private static final String TAG = SettingsDAO.class.getSimpleName();

    /**
     * Obtained once in the constructor from DeviceDBHelper.getInstance and used by every method
     * both to open and to close the database.
     */
    protected DeviceDBHelper dbHelper;

    public SettingsDAO(Context ctx) {
        dbHelper = DeviceDBHelper.getInstance(ctx);
        LogUtil.i(TAG, "SettingsDAO Constructor->create dbHelper");
    }

    /**
     * Set boolean value
     * 
     * @param key
     * @param value
     */
    public ReturnMessage setValue(String key, boolean value) {
        // The boolean goes into ContentValues as a Boolean, which SQLite stores as the integer 1
        // or 0; getValue later compares the stored number with 1.
        ReturnMessage ret = new ReturnMessage();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();

            if ((db != null) && dbHelper.isDBNotLock(db)) {
                // Get app login uid
                int appUserId = MyApplication.getInstance().getAppUserId();
                ContentValues values = new ContentValues();
                values.put("key", key);
                values.put("value", value);
                values.put("user_id", appUserId);

                long result = db.insert("settings", null, values);
                // errorCode is 0 whenever the insert call returns, and a -1 result from insert is
                // only logged, so callers cannot tell from ret whether a row was written.
                ret.errorCode = 0;
                if (result == -1) {
                    LogUtil.w(TAG, "setValue fail ,key = " + key + " ,value= " + value + "user_id = " + appUserId);
                } else {
                    LogUtil.i(TAG, "setValue succ ,key = " + key + " ,value= " + value + "user_id = " + appUserId);
                }
            } else {
                LogUtil.w(TAG, "setValue failed-->, db locked");
                ret.errorCode = 155;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "setValue->sqlite exception", e);
            ret.errorCode = 156;
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return ret;
    }

    /**
     * Set string value
     * 
     * @param key
     * @param value
     * @return
     */
    public ReturnMessage setValue(String key, String value) {
        ReturnMessage ret = new ReturnMessage();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();

            if ((db != null) && dbHelper.isDBNotLock(db)) {
                // Get app login uid
                int appUserId = MyApplication.getInstance().getAppUserId();
                ContentValues values = new ContentValues();
                values.put("key", key);
                values.put("value", value);
                values.put("user_id", appUserId);

                // The insert result is not checked, so errorCode 0 means only that no exception
                // was thrown and the lock check passed.
                db.insert("settings", null, values);
                ret.errorCode = 0;
            } else {
                LogUtil.d(TAG, "setValue failed-->, db locked");
                ret.errorCode = 155;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "setValue->sqlite exception", e);
            ret.errorCode = 156;
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return ret;
    }

    /**
     * Set Integer value
     * 
     * @param key
     * @param value
     */
    public ReturnMessage setValue(String key, int value) {
        ReturnMessage ret = new ReturnMessage();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();

            if ((db != null) && dbHelper.isDBNotLock(db)) {
                // Get app login uid
                int appUserId = MyApplication.getInstance().getAppUserId();
                ContentValues values = new ContentValues();
                values.put("key", key);
                values.put("value", value);
                values.put("user_id", appUserId);

                // Stores the int as an integer value, which getVoiceValue and getAccessTypeValue
                // read back with getInt.
                long result = db.insert("settings", null, values);
                ret.errorCode = 0;
                if (result == -1) {
                    LogUtil.w(TAG, "setValue fail ,key = " + key + " ,value= " + value + "user_id = " + appUserId);
                } else {
                    LogUtil.i(TAG, "setValue succ ,key = " + key + " ,value= " + value + "user_id = " + appUserId);
                }
            } else {
                LogUtil.d(TAG, "setValue failed-->, db locked");
                ret.errorCode = 155;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "setValue->sqlite exception", e);
            ret.errorCode = 156;
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return ret;
    }

    /**
     * Get the boolean value
     * 
     * @param key
     * @return default: false
     */
    public boolean getValue(String key) {
        // Same as getValue(key, false).
        return getValue(key, false);
    }

    /**
     * Get the boolean value
     * 
     * @param key
     * @param defaultValue returned only when no value is stored for the key
     * @return
     */
    public boolean getValue(String key, boolean defaultValue) {
        // Starts at false rather than defaultValue, so defaultValue is returned only when the
        // query runs and finds no row. A locked database, a null cursor or an exception all yield
        // false.
        boolean ret = false;

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            if ((db != null) && dbHelper.isDBNotLock(db)) {
                // Get app login uid
                int appUserId = MyApplication.getInstance().getAppUserId();
                String[] cols = new String[] {
                        "value", "user_id"
                };
                // Selection arguments must be strings, so the numeric user id is passed as text.
                String selection = "key = ? and user_id = ?";
                cursor = db.query("settings", cols, selection, new String[] {
                        key, "" +appUserId
                }, null, null, null);

                // Check if the query succeed
                if (null != cursor) {
                    // Only the first matching row is read. With true stored as 1, the method
                    // returns true, and any other number returns false.
                    if (cursor.moveToFirst()) {
                        int result = cursor.getInt(0);
                        ret = (result == 1);
                        LogUtil.i(TAG, "getValue-> " + key + " : " + ret+" user_id = " + appUserId);
                    }
                    else {
                        LogUtil.w(TAG, "getValue->no value found of key = %s user_id = "+ appUserId, key);
                        // The early return still runs the finally block, so the cursor and the
                        // database are closed on this path too.
                        return defaultValue;
                    }
                }
                else {
                    LogUtil.e(TAG, "getValue->cursor is null, key = %s user_id = "+ appUserId, key);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getValue->sqlite exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                dbHelper.close(db);
            }
        }

        return ret;
    }

    /**
     * Get the string value
     * 
     * @param key
     * @return
     */
    public String getStringValue(String key) {
        // Stays null when the database is locked, no row matches, or the query throws, so callers
        // must handle null.
        String ret = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.getWritableDatabase();

            if ((db != null) && dbHelper.isDBNotLock(db)) {
                // Get app login uid
                int appUserId = MyApplication.getInstance().getAppUserId();
                String[] cols = new String[] {
                        "value", "user_id"
                };
                String selection = "key = ? and user_id = ?";
                cursor = db.query("settings", cols, selection, new String[] {
                        key, "" + appUserId
                }, null, null, null);

                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        // Takes the value column of the first matching row as text, whatever type
                        // it was stored with.
                        ret = cursor.getString(0);
                    } else {
                        LogUtil.w(TAG, "getStringValue->no value found of key = %s user_id = " + appUserId, key);
                    }
                } else {
                    LogUtil.e(TAG, "getStringValue->cursor is null, key = %s user_id = " + appUserId, key);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getStringValue->sqlite exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return ret;
    }

    /**
     * get access type value
     * 
     * @param key
     * @return
     */
    public boolean getAccessTypeValue(String key) {
        // Unlike getValue, this fallback also applies when the database is locked or the query
        // throws.
        boolean ret = true; // default when no value is stored

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();

            if ((db != null) && dbHelper.isDBNotLock(db)) {
                // Get app login uid
                int appUserId = MyApplication.getInstance().getAppUserId();
                String[] cols = new String[] {
                    "value"
                };
                String selection = "key = ? and user_id = ?";
                cursor = db.query("settings", cols, selection, new String[] {
                        key, "" +appUserId
                }, null, null, null);

                if (null != cursor) {
                    // Inverted reading: a stored 0 returns true. After setValue(key, true) stores
                    // 1, this method returns false.
                    if (cursor.moveToFirst()) {
                        ret = (cursor.getInt(0) == 0); // any non-zero stored value returns false
                    } else {
                        LogUtil.d(TAG, "getAccessTypeValue->no value found of key = %s", key);
                    }
                } else {
                    LogUtil.e(TAG, "getAccessTypeValue->cursor is null, key = %s user_id = "+ appUserId, key);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getAccessTypeValue->sqlite exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                dbHelper.close(db);
            }
        }

        return ret;
    }

    /**
     * Get number string value
     * 
     * @param key
     * @return null or string value
     */
    public String getNumValue(String key) {
        // Does the same lookup as getStringValue but selects only the value column. It returns
        // null whenever no value could be read.
        String ret = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.getWritableDatabase();
            if ((db != null) && dbHelper.isDBNotLock(db)) {
                // Get app login uid
                int appUserId = MyApplication.getInstance().getAppUserId();
                // Bound as key=? and user_id=? with the app user id, so each user's values are
                // kept apart.
                cursor = db.query("settings", new String[] {
                    "value"
                }, "key=? and user_id = ?", new String[] {
                        key, "" +appUserId
                }, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        ret = cursor.getString(0);
                    } else {
                        LogUtil.d(TAG, "getValue->no value found of key = %s", key);
                    }
                } else {
                    LogUtil.e(TAG, "getValue->cursor is null, key = %s user_id = " + appUserId, key);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "delMsg->sqlite exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }

        return ret;
    }

    /**
     * Unlike the single-key readers, this returns the rows of every user, because the query has no
     * user_id filter. If the database is locked or the query throws, the list is empty.
     */
    public List<SettingInfo> getAllValues() {
        List<SettingInfo> ret = new ArrayList<SettingInfo>();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        String keyName = null;
        try {
            db = dbHelper.getWritableDatabase();
            if ((db != null) && dbHelper.isDBNotLock(db)) {
                // Columns are read by position, so this depends on the table's column order being
                // key, value, user_id.
                cursor = db.rawQuery("select * from settings", null);

                if ((cursor != null) && cursor.moveToFirst()) {
                    do {
                        // The value is read as a string, whatever type setValue stored, which
                        // gives setAllValues text it can write back.
                        keyName = cursor.getString(0);
                        ret.add(new SettingInfo(keyName, cursor.getString(1), cursor.getInt(2)));
                    } while (cursor.moveToNext());

                }
            } else {
                LogUtil.e(TAG, "getAllValues->cursor is null");
            }

        } catch (Exception e) {
            LogUtil.e(TAG, "getAllValues->sqlite exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                dbHelper.close(db);
            }
        }
        return ret;
    }

    /**
     * batch set all setting info
     * 
     * @param setting
     * @return
     */
    public ReturnMessage setAllValues(List<SettingInfo> setting) {
        ReturnMessage ret = new ReturnMessage();
        // A null list returns -1 without touching the database. An empty list opens and commits an
        // empty transaction and returns 0.
        if (setting == null) {
            ret.errorCode = -1;
            return ret;
        }

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if ((db != null) && dbHelper.isDBNotLock(db)) {
                // All rows go in one transaction, so an exception partway through rolls back every
                // row written before it.
                db.beginTransaction(); // 手动设置开始事务
                for (SettingInfo mySetting : setting) {
                    ContentValues values = new ContentValues();
                    values.put("key", mySetting.key);
                    values.put("value", mySetting.value);
                    values.put("user_id", mySetting.userId);
                    // Uses each entry's own userId, not the logged-in user's id. CONFLICT_REPLACE
                    // lets a row that collides with an existing one replace it instead of failing.
                    db.insertWithOnConflict("settings", null, values, SQLiteDatabase.CONFLICT_REPLACE);// REPLACE
                }
                ret.errorCode = 0;
                db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
            } else {
                LogUtil.i(TAG, "setValue failed-->, db locked");
                ret.errorCode = 155;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "delMsg->sqlite exception", e);
            ret.errorCode = 156;
        } finally {
            // Exceptions thrown while ending the transaction or closing the database are
            // swallowed, so ret keeps its last errorCode.
            try {
                if (db != null) {
                    if (db.inTransaction()) {
                        // errorCode is replaced by whatever DBHelper.endTransaction returns for
                        // the given code.
                        ret.errorCode = DBHelper.endTransaction(db, ret.errorCode, TAG);// 处理完成
                    }
                    dbHelper.close(db);
                }
            } catch (Exception e) {}
        }
        return ret;
    }

    public Integer getVoiceValue(String key, boolean isVideo) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        // The fallback depends on isVideo: 11 when it is true, 1 when it is false. A stored
        // integer for the key overrides it, and the fallback is kept on a missing row, a locked
        // database or an exception.
        Integer voiceType = isVideo ? 11 : 1;

        try {
            db = dbHelper.getWritableDatabase();

            if ((db != null) && dbHelper.isDBNotLock(db)) {
                // Get app login uid
                int appUserId = MyApplication.getInstance().getAppUserId();
                cursor = db.query("settings", new String[] {
                    "value"
                }, "key=? and user_id = ?", new String[] {
                        key, "" + appUserId
                }, null, null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Read as an int and autoboxed, so the method never returns null.
                        voiceType = cursor.getInt(0);
                    } else {
                        LogUtil.i(TAG, "getVoiceValue->no value found of key = %s user_id = "+ appUserId, key);
                    }
                } else {
                    LogUtil.e(TAG, "getVoiceValue->cursor is null, key = %s user_id = "+ appUserId, key);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getVoiceValue->sqlite exception", e);
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }

            if (cursor != null) {
                cursor.close();
            }
        }
        return voiceType;
    }

    /**
     * Writes each entry of values as its own row for the logged-in user, all inside one
     * transaction. For example, {"a": 1, "b": "x"} becomes the rows ("a", "1") and ("b", "x").
     */
    public ReturnMessage setValue(ContentValues values) {
        ReturnMessage ret = new ReturnMessage();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if ((db != null) && dbHelper.isDBNotLock(db)) {
                // Get app login uid
                int appUserId = MyApplication.getInstance().getAppUserId();
                db.beginTransaction(); // 手动设置开始事务
                Set<Map.Entry<String, Object>> entrySet = values.valueSet();
                // A single ContentValues is reused and cleared after each insert, so no column
                // carries over from one row to the next.
                ContentValues value = new ContentValues();
                for (Map.Entry<String, Object> entry : entrySet) {
                    value.put("key", entry.getKey());
                    // toString turns every value into text. A null entry value throws here, which
                    // makes errorCode 156, and the transaction rolls back because it was never
                    // marked successful.
                    value.put("value", entry.getValue().toString());
                    value.put("user_id", appUserId);
                    // This is a plain insert, not the replace used by setAllValues, and its result
                    // is not checked.
                    db.insert("settings", null, value);
                    value.clear();
                }
                ret.errorCode = 0;
                db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
            } else {
                LogUtil.i(TAG, "setValue failed-->, db locked");
                ret.errorCode = 155;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "setValue->sqlite exception", e);
            ret.errorCode = 156;
        } finally {
            try {
                if (db != null) {
                    if (db.inTransaction()) {
                        ret.errorCode = DBHelper.endTransaction(db, ret.errorCode, TAG);// 处理完成
                    }
                    dbHelper.close(db);
                }
            } catch (Exception e) {}
        }
        return ret;
    }

    /**
     * A row read by getAllValues or written by setAllValues. Its package-private fields are read
     * directly by setAllValues, and as a non-static inner class it can only be created through a
     * SettingsDAO instance.
     */
    public class SettingInfo {
        String key;
        String value;
        int userId;

        public SettingInfo(String k, String v, int userId) {
            key = k;
            value = v;
            this.userId = userId;
        }
    }
}
