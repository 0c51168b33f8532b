package com.sellelor.uc.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间戳标记表 timestamp_info：按类型（'s' 会话列表、't' 会话消息、'e' 表情、'r'/'f' 会议日历等）
 * 和键（会话id、用户id）记录同步到的时间点；flag 0 标记已同步区间的上端，flag 1 标记下端（再往前
 * 需要从服务器拉取）。时间为0的参数表示不限。
 */
public class TimestampDAO {
    private static final String TAG = TimestampDAO.class.getSimpleName();
    private static final String TABLE = "timestamp_info";

    protected DBHelper dbHelper;

    public TimestampDAO(Context context) {
        dbHelper = DBHelper.getInstance(context);
    }

    private static void range(StringBuilder where, List<String> args, long start, long end) {
        if (start > 0) {
            where.append(" and timestamp >= ?");
            args.add(String.valueOf(start));
        }
        if (end > 0) {
            where.append(" and timestamp < ?");
            args.add(String.valueOf(end));
        }
    }

    private long queryOne(String sql, String[] args) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, args);
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 0;
        } catch (Exception e) {
            LogUtil.e(TAG, "query->exception: %s", e.getMessage());
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
    }

    /**
     * [start, end) 内标记为flag的时间点，order为1取最大的，0取最小的；没有时为0
     */
    public long query(char type, long key, long start, long end, byte flag, int order) {
        StringBuilder where = new StringBuilder("type = ? and key = ? and flag = ?");
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(type));
        args.add(String.valueOf(key));
        args.add(String.valueOf(flag));
        range(where, args, start, end);
        return queryOne("select timestamp from " + TABLE + " where " + where + " order by timestamp "
                + (order == 1 ? "desc" : "asc") + " limit 1", args.toArray(new String[0]));
    }

    public long queryMax(char type, long key) {
        return queryOne("select max(timestamp) from " + TABLE + " where type = ? and key = ?",
                new String[]{String.valueOf(type), String.valueOf(key)});
    }

    public ReturnMessage insert(char type, long key, long timestamp, byte flag) {
        ReturnMessage rm = new ReturnMessage();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("type", String.valueOf(type));
            cv.put("key", key);
            cv.put("timestamp", timestamp);
            cv.put("flag", flag);
            db.insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            rm.errorCode = 0;
        } catch (Exception e) {
            LogUtil.e(TAG, "insert->exception: %s", e.getMessage());
            rm.errorCode = 150;
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return rm;
    }

    /**
     * 每个(type, key)只保留这一个时间点；返回是否写入成功
     */
    public boolean insertOrUpdate(char type, long key, long timestamp) {
        delete(type, key, 0, 0);
        return insert(type, key, timestamp, (byte) 0).isSuccessFul();
    }

    /**
     * 删除[start, end]内的时间点，0表示不限
     */
    public ReturnMessage delete(char type, long key, long start, long end) {
        ReturnMessage rm = new ReturnMessage();
        StringBuilder where = new StringBuilder("type = ? and key = ?");
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(type));
        args.add(String.valueOf(key));
        if (start > 0) {
            where.append(" and timestamp >= ?");
            args.add(String.valueOf(start));
        }
        if (end > 0) {
            where.append(" and timestamp <= ?");
            args.add(String.valueOf(end));
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            rm.body = db.delete(TABLE, where.toString(), args.toArray(new String[0]));
            rm.errorCode = 0;
        } catch (Exception e) {
            LogUtil.e(TAG, "delete->exception: %s", e.getMessage());
            rm.errorCode = 150;
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return rm;
    }

    /**
     * 把时间点oldTimestamp改为newTimestamp，标记改为flag
     */
    public ReturnMessage update(char type, long key, long oldTimestamp, long newTimestamp, byte flag) {
        ReturnMessage rm = new ReturnMessage();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("timestamp", newTimestamp);
            cv.put("flag", flag);
            rm.body = db.update(TABLE, cv, "type = ? and key = ? and timestamp = ?",
                    new String[]{String.valueOf(type), String.valueOf(key), String.valueOf(oldTimestamp)});
            rm.errorCode = 0;
        } catch (Exception e) {
            LogUtil.e(TAG, "update->exception: %s", e.getMessage());
            rm.errorCode = 150;
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return rm;
    }
}
