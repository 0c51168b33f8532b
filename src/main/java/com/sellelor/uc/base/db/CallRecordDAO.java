/*
 * Stores and reads call history rows in the SQLite table call_record through the shared
 * DeviceDBHelper. Each operation follows the same cycle: it gets a database, proceeds only when
 * the database is non-null and dbHelper.isDBNotLock accepts it, runs one statement, then closes
 * any cursor and returns the database through dbHelper.close in finally. Most methods report
 * through a ReturnMessage whose errorCode is 0 on success, 101 for a rejected argument, 150 for a
 * null or locked database, 156 for a thrown exception and 158 when a query finds no row. Saves,
 * queries, searches, deletes and contact updates are limited to the login id from MyApplication.
 * Rows are turned into objects by column position, so every projection must keep the column order
 * of RECORD_QUERY_COLUMNS.
 */
package com.sellelor.uc.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterDetail;
import com.sellelor.uc.biz.contact.PhoneContacter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.ArrayUtils;

/**
 * description: 电话拨打/呼入的通话记录数据库操作
 */
public class CallRecordDAO
{
    /**
     * Log tag used by every LogUtil call in this class, and also passed to
     * DBHelper.endTransaction.
     */
    private static final String TAG = "CallRecordDAO";

    // 保存在数据库的call record返回列名表
    private static final String[] RECORD_QUERY_COLUMNS = {
        "id",
        "call_mode",
        "phone_number",
        "call_type",
        "call_result",
        "timestamp",
        "duration",
        "user_id",
        "user_name",
        "call_uuid",
        "has_record",
        "has_video",
        "contact_type",
        "login_id"
    };

    // 当前登录id和关键字通过参数绑定传入，LIMIT通过String.format填充
    private static final String RECORD_SEARCH_SQL =
        "SELECT DISTINCT r.id, r.call_mode, r.phone_number, r.call_type, r.call_result, r.timestamp, r.duration, "
            + "r.user_id, r.user_name, r.call_uuid, r.has_record, r.has_video, r.contact_type, r.login_id, c.userid, c.user_account, "
            + "c.real_name, c.real_name_en, c.dept_id, c.dept_name, c.position, c.card_version, c.description, "
            + "c.personal_sign, c.my_contacter, c.avatar_local_path, c.avatar_url, c.site_id, c.workphone, "
            + "c.mobilephone, c.email, c.superior_id, c.superior_name, c.fellow_num, c.birthday, c.employed_date, c.sex, c.pbx_number, c.pbx_status "
            + "FROM  (SELECT * FROM call_record WHERE login_id = ? GROUP BY contact_type,user_id"
            + " ORDER BY timestamp) AS r"
            + " LEFT JOIN contacter AS c"
            + " ON r.user_id = c.userid"
            + " WHERE (r.user_name LIKE ?"
            + " OR r.phone_number LIKE ?)"
            + " ORDER BY timestamp DESC"  // 降序排列，最新的在最上面
            + " LIMIT %d";

    /**
     * Shared helper from DeviceDBHelper.getInstance. It hands out databases, reports whether a
     * database is locked, and takes each database back through close.
     */
    private DeviceDBHelper dbHelper;

    /**
     * Only stores the shared helper. No database is opened until one of the methods runs.
     */
    public CallRecordDAO(Context ctx)
    {
        this.dbHelper = DeviceDBHelper.getInstance(ctx);
    }

    /**
     * 保存一条呼叫记录
     *
     * @param record 呼叫记录
     */
    public ReturnMessage saveCallRecord(CallRecord record)
    {
        // A null record is rejected with 101 before any database is opened.
        if (record == null)
        {
            LogUtil.i(TAG, "saveCallRecord->invalid param of record null");
            return new ReturnMessage(101);
        }

        ReturnMessage returnMessage = new ReturnMessage();
        SQLiteDatabase db = null;
        try
        {
            // The handle is released in finally whether the insert succeeds, returns an error or
            // throws.
            db = dbHelper.getWritableDatabase();
            if (null != db && dbHelper.isDBNotLock(db))
            {
                // 插入一条call record数据
                long result = db.insert("call_record", null,
                    this.getContentValues(record, MyApplication.getInstance().getAppUserId()));

                // insert returns the new row id, or -1 on failure. A positive id is cast to int
                // and written back into the caller's record, so the same object comes back as the
                // body with its database id set.
                if (result > 0)   // 插入成功
                {
                    // db生成的自增id赋值给前端以供使用
                    record.id = (int)result;
                    returnMessage.body = record;
                    returnMessage.errorCode = 0;
                }
                else
                {
                    LogUtil.i(TAG, "saveCallRecord->insert failed, reuslt = %d, record = %s", result, record);
                    returnMessage.errorCode = -1;
                }
            }
            else
            {
                // A null database and one that isDBNotLock rejects both end here with 150.
                LogUtil.w(TAG, "saveCallRecord->failure, db is null");
                returnMessage.errorCode = 150;
            }
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "saveCallRecord->exception: %s", e.getMessage());
            returnMessage.errorCode = 156;
        }
        finally
        {
            if (null != db)
            {
                // Closing goes through the helper rather than db.close, so the helper decides what
                // closing a shared database means.
                dbHelper.close(db);
            }
        }
        return returnMessage;
    }

    /**
     * 查询所有通话记录
     *
     * @param startTime 起始时间
     * @param endTime 结束时间
     * @param curPage 当前页
     * @param pageSize 页面大小
     * @param groupByContact 是否按联系人分组
     * @return ReturnMessage
     */
    public ReturnMessage queryAllRecords(long startTime, long endTime, int curPage, int pageSize, boolean groupByContact)
    {
        // userId 0 and contactType -1 switch both filters off, because the overload adds them only
        // for userId > 0 and contactType >= 0.
        return queryAllRecords(0, -1, startTime, endTime, curPage, pageSize, groupByContact);
    }

    /**
     * 根据条件查询所有通话记录
     *
     * @param userId UC账号
     * @param contactType 联系人类型
     * @param startTime 起始时间
     * @param endTime 结束时间
     * @param curPage 当前页
     * @param pageSize 页面大小
     * @param groupByContact 是否按联系人分组
     * @return ReturnMessage
     */
    public ReturnMessage queryAllRecords(int userId, int contactType, long startTime, long endTime, int curPage, int pageSize, boolean groupByContact)
    {
        ReturnMessage returnMessage = new ReturnMessage();
        StringBuilder builder = new StringBuilder();
        builder.append("1 = 1");                    // 先随便添加一个恒等条件，避免没有where导致语法错误

        // 查询登录用户的通话记录
        builder.append(" AND ");
        builder.append("login_id");
        builder.append(" = ");
        // Every condition is added as a literal number, so the selection needs no bound arguments.
        // The login id always limits the results to the current user.
        builder.append(MyApplication.getInstance().getAppUserId());

        // A value of 0 or less turns off that time bound. Both bounds are exclusive: startTime
        // 1000 and endTime 2000 keep only timestamps from 1001 to 1999.
        if (startTime > 0)
        {
            builder.append(" AND ");
            builder.append("timestamp");
            builder.append(" > ");
            builder.append(startTime);
        }
        if (endTime > 0)
        {
            builder.append(" AND ");
            builder.append("timestamp");
            builder.append(" < ");
            builder.append(endTime);
        }
        if (contactType >= 0)
        {
            builder.append(" AND ");
            builder.append("contact_type");
            builder.append(" = ");
            builder.append(contactType);
        }
        // A userId of 0 or less means no per-contact filter. Combined with contactType it narrows
        // the result to one contact's history.
        if (userId > 0)
        {
            builder.append(" AND ");
            builder.append("user_id");
            builder.append("=").append(userId);
        }

        String limit = null;
        // 如果请求页大于0， 且页面大小大于0 ，则添加分页， 否则不设置查询记录限制
        if (curPage > 0 && pageSize > 0)
        {
            // Pages start at 1. curPage 3 with pageSize 20 gives offset 40 and the limit string
            // "40,20", which SQLite reads as skip 40 rows and return at most 20. A curPage or
            // pageSize of 0 or less returns every row.
            int offset = (curPage - 1) * pageSize;
            limit = offset + "," + pageSize;
        }

        String[] projection = RECORD_QUERY_COLUMNS;
        String groupBy = null;
        if (groupByContact)
        {
            groupBy = "contact_type,user_id";
            // Grouping gives one row per (contact_type, user_id) pair and appends groupCount as
            // column 14. That column comes after the fourteen positional columns that
            // createRecordFromCursor reads, so it does not shift them.
            projection = (String[])ArrayUtils.add(projection, "count(user_id) as groupCount");
        }

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try
        {
            // A readable database is enough here because the method only runs a query.
            db = dbHelper.getReadableDatabase();
            if (db != null && dbHelper.isDBNotLock(db))
            {
                cursor = db.query("call_record",
                    projection,
                    builder.toString(),
                    null,
                    groupBy,
                    null,
                    "timestamp DESC",
                    limit);

                // An empty result is reported as 158 with no body, not as success with an empty
                // list.
                if (cursor.moveToFirst())
                {
                    List<CallRecord> records = new ArrayList<CallRecord>(cursor.getCount());
                    do
                    {
                        CallRecord record = createRecordFromCursor(cursor);
                        // getColumnIndex returns -1 when groupCount is absent, so recordCount is
                        // filled only when groupByContact was true.
                        final int count = cursor.getColumnIndex("groupCount");
                        if (count >= 0)
                        {
                            record.recordCount = cursor.getInt(count);
                        }
                        records.add(record);
                    }
                    while (cursor.moveToNext());
                    // The list keeps the cursor's order, newest timestamp first.
                    returnMessage.errorCode = 0;
                    returnMessage.body = records;
                }
                else     // 没有数据
                {
                    LogUtil.w(TAG, "queryAllRecords->no data found from cursor");
                    returnMessage.errorCode = 158;
                }
            }
            else
            {
                LogUtil.w(TAG, "queryAllRecords->invalid db null");
                returnMessage.errorCode = 150;
            }
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "queryAllRecords->exception: %s", e.getMessage());
            returnMessage.errorCode = 156;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (null != db)
            {
                dbHelper.close(db);
            }
        }
        return returnMessage;
    }

    /**
     * 删除一个对象的通话记录
     *
     * @param userId 用户UCID
     * @param contactType 联系人类型
     * @return ReturnMessage
     */
    public ReturnMessage deleteRecord(int userId, int contactType)
    {
        // Only the case where both values are negative is rejected. If just one is negative, it is
        // still used as an equality test in the WHERE clause.
        if (userId < 0 && contactType < 0)
        {
            LogUtil.i(TAG, "deleteRecord->invalid param of userId[%d] and contactType [%d]", userId, contactType);
            return new ReturnMessage(101);
        }

        ReturnMessage returnMessage = new ReturnMessage();
        SQLiteDatabase db = null;
        try
        {
            db = dbHelper.getWritableDatabase();
            if (null != db && dbHelper.isDBNotLock(db))
            {
                // Removes every call row of that contact for the current login. The values are
                // concatenated as numbers, so no bound arguments are needed.
                int result = db.delete("call_record",
                    "user_id=" + userId
                        + " AND contact_type=" + contactType
                        + " AND login_id=" + MyApplication.getInstance().getAppUserId(),
                    null);

                LogUtil.i(TAG, "deleteRecord->result = %d, userId = %d, contactType = %d", result, userId, contactType);

                // Success is reported even when no row matched. The deleted count only goes to the
                // log.
                returnMessage.errorCode = 0;
            }
            else
            {
                LogUtil.w(TAG, "deleteRecord->invalid db null");
                returnMessage.errorCode = 150;
            }
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "deleteRecord->excpetion: %s", e.getMessage());
            returnMessage.errorCode = 156;
        }
        finally
        {
            if (null != db)
            {
                dbHelper.close(db);
            }
        }
        return returnMessage;
    }

    /**
     * 设置一条通话记录是否为已录音
     *
     * @param id 通话记录ID
     * @param hasRecord true表示已录音，false反之
     * @return ReturnMessage
     */
    public ReturnMessage updateHasRecordState(int id, boolean hasRecord)
    {
        // saveCallRecord writes back an id only when it is positive, so an id of 0 or less is
        // rejected with 101.
        if (id <= 0)
        {
            LogUtil.e(TAG, "updateHasRecordState->invalid param of id = %d", id);
            return new ReturnMessage(101);
        }

        ReturnMessage returnMessage = new ReturnMessage();
        String clause = "id=" + id;

        ContentValues values = new ContentValues();
        // The boolean is stored as 1 or 0. createRecordFromCursor reads this same column back into
        // recordType as an int.
        values.put("has_record", hasRecord);
        SQLiteDatabase db = null;
        try
        {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db))
            {
                // Only the id limits this update, not the login. Success is reported even if no
                // row had that id.
                int result = db.update("call_record", values, clause, null);

                LogUtil.i(TAG, "updateHasRecordState->result = %d, id = %d, hasRecord = %s", result, id, hasRecord);

                returnMessage.errorCode = 0;
            }
            else
            {
                LogUtil.i(TAG, "updateHasRecordState->invalid db null");
                returnMessage.errorCode = 150;
            }
        }
        catch (Exception e)
        {
            LogUtil.i(TAG, "updateHasRecordState->exception: %s", e.getMessage());
            returnMessage.errorCode = 156;
        }
        finally
        {
            if (null != db)
            {
                dbHelper.close(db);
            }
        }
        return returnMessage;
    }

    /**
     * 搜索通话记录，使用sql语句left join 所有通话记录和联系人表
     *
     * @param keyword 关键字
     * @param endTime 结束时间
     * @param limit 结果限制
     * @return ReturnMessage
     */
    public ReturnMessage searchRecords(String keyword, long endTime, int limit)
    {
        // A null or empty keyword returns 101 without touching the database.
        if (TextUtils.isEmpty(keyword))
        {
            return new ReturnMessage(101);
        }

        ReturnMessage returnMessage = new ReturnMessage();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = dbHelper.getReadableDatabase();
            // This method leaves early from inside try, and the finally block still runs and
            // returns the database.
            if (null == db || !dbHelper.isDBNotLock(db))
            {
                returnMessage.errorCode = 150;
                LogUtil.w(TAG, "searchRecords->db is null or locked");
                return returnMessage;
            }

            // Wrapping the keyword in % makes LIKE match it anywhere in the text, so keyword 555
            // matches the number 0105551234.
            String param = "%" + keyword + "%";
            // Only the limit is formatted into the SQL; the current login id and the keyword (in
            // both of its placeholders) are passed as bound arguments.
            final String searchSql = String.format(Locale.ROOT, RECORD_SEARCH_SQL, limit);
            // The three strings bind in order to the subquery's login_id, then r.user_name, then
            // r.phone_number. SQLite treats a negative LIMIT as no limit, so a limit of -1 returns
            // every matching group.
            cursor = db.rawQuery(searchSql,
                new String[] {String.valueOf(MyApplication.getInstance().getAppUserId()), param, param});
            if (cursor.moveToFirst())
            {
                // The list holds both CallRecord and Contacter entries, so callers must check the
                // type of each element.
                List<Object> records = new ArrayList<Object>(cursor.getCount());
                do
                {
                    CallRecord record = createRecordFromCursor(cursor);
                    Contacter contacter = null;
                    // Contact columns are read only for a positive userId whose record
                    // isUCAddrRecord accepts. They start at index 14, right after the record's
                    // fourteen columns, and come from the contacter row whose userid equals the
                    // record's user_id.
                    if (record.userId > 0 && record.isUCAddrRecord())
                    {
                        contacter = createContacterFromCursor(cursor, RECORD_QUERY_COLUMNS.length);
                    }

                    if (null == contacter || contacter.userID <= 0)        // 联系人未查到，就返回record
                    {
                        records.add(record);
                    }
                    else    // 否则就返回联系人
                    {
                        records.add(contacter);
                    }
                }
                while (cursor.moveToNext());
                returnMessage.errorCode = 0;
                returnMessage.body = records;
            }
            else        // 没有数据返回
            {
                returnMessage.errorCode = 158;
                LogUtil.i(TAG, "searchRecords->no data exist");
            }
        }
        catch (Exception e)
        {
            returnMessage.errorCode = 156;
            LogUtil.e(TAG, "searchRecords->exception: %s", e.getMessage());
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
            if (null != db)
            {
                dbHelper.close(db);
            }
        }
        return returnMessage;
    }

    /**
     * 搜索通话记录
     *
     * @param keyword 搜索关键词
     * @param endTime 结束时间
     * @param limit 结果限制
     * @param matchUserName true表示根据用户名关键词搜索，false则表示不根据用户名搜索
     * @return ReturnMessage
     */
    public ReturnMessage searchRecords(String keyword, long endTime, int limit, boolean matchUserName)
    {
        if (TextUtils.isEmpty(keyword))
        {
            return new ReturnMessage(101);
        }

        // The selection is built the same way as in queryAllRecords: an always-true start, then
        // the login id as a literal number.
        StringBuilder builder = new StringBuilder();
        builder.append("1 = 1");

        // 查询登录用户的通话记录
        builder.append(" AND ");
        builder.append("login_id");
        builder.append(" = ");
        builder.append(MyApplication.getInstance().getAppUserId());

        // endTime is an exclusive upper bound and is ignored when it is 0 or less. This search has
        // no lower time bound.
        if (endTime > 0)
        {
            builder.append(" AND ");
            builder.append("timestamp");
            builder.append(" < ");
            builder.append(endTime);
        }

        // Both placeholders get the same %keyword% pattern. selectionArgs is sized to match the
        // number of ? in the clause: one when only the number is searched, two when user_name is
        // searched as well.
        String likeArg = "%" + keyword + "%";
        String[] selectionArgs;
        StringBuilder sb = new StringBuilder();
        // 搜索通话号码匹配
        sb.append("phone_number");
        sb.append(" LIKE ?");

        // 搜索名字匹配
        if (matchUserName)
        {
            sb.append(" OR ");
            sb.append("user_name");
            sb.append(" LIKE ?");
            selectionArgs = new String[] {likeArg, likeArg};
        }
        else
        {
            selectionArgs = new String[] {likeArg};
        }

        // The OR is wrapped in parentheses so it cannot escape the AND conditions on login and
        // time.
        builder.append(" AND (");
        builder.append(sb.toString());
        builder.append(")");

        String limitClause = null;
        // A limit of 0 or less leaves limitClause null, which query treats as no limit.
        if (limit > 0)
        {
            limitClause = String.valueOf(limit);
        }

        ReturnMessage ret = new ReturnMessage();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try
        {
            db = dbHelper.getReadableDatabase();
            if (db != null && dbHelper.isDBNotLock(db))
            {
                LogUtil.i(TAG, "searchRecords->selection: %s, groupBy: %s, orderBy: %s, limit: %s",
                    builder.toString(), "contact_type,user_id", "timestamp DESC", limitClause);

                // distinct true plus grouping by contact_type,user_id gives at most one row per
                // contact, sorted newest first.
                cursor = db.query(true,
                    "call_record",
                    RECORD_QUERY_COLUMNS,
                    builder.toString(),
                    selectionArgs,
                    "contact_type,user_id",
                    null,
                    "timestamp DESC",
                    limitClause);

                if (cursor.moveToFirst())
                {
                    List<CallRecord> records = new ArrayList<CallRecord>(cursor.getCount());
                    do
                    {
                        CallRecord record = createRecordFromCursor(cursor);
                        // Only records are returned here, because this query never joins the
                        // contacter table.
                        records.add(record);
                    }
                    while (cursor.moveToNext());
                    ret.errorCode = 0;
                    ret.body = records;
                }
                else        // 没有数据
                {
                    ret.errorCode = 158;
                    LogUtil.i(TAG, "searchRecords->no data exist");
                }
            }
            else
            {
                ret.errorCode = 150;
                LogUtil.w(TAG, "searchRecords->db is null or locked");
            }
        }
        catch (Exception e)
        {
            ret.errorCode = 156;
            LogUtil.e(TAG, "searchRecords->exception: %s", e.getMessage());
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
            if (null != db)
            {
                dbHelper.close(db);
            }
        }
        return ret;
    }

    /**
     * 根据联系人信息更新保存的通话记录
     *
     * @param number 拨打/呼入的号码
     * @param contacter PhoneContacter 通讯录成员对象
     * @return ReturnMessage，body为影响的记录条数
     */
    public ReturnMessage updateRecordByPhoneContacter(String number, PhoneContacter contacter)
    {
        // An empty number and a null contacter both return 101.
        if (TextUtils.isEmpty(number) || null == contacter)
        {
            LogUtil.e(TAG, "updateRecordByPhoneContacter->invalid param of phoneNumber = %s, phoneContacter = %s", number, contacter);
            return new ReturnMessage(101);
        }

        ReturnMessage ret = new ReturnMessage();
        int result = 0;
        // Only rows of the current login whose number matches exactly and whose contact_type is
        // still 0 are changed. The number is bound through ?.
        String clause = "phone_number=? AND "
            + "contact_type=0"
            + " AND "
            + "login_id=" + MyApplication.getInstance().getAppUserId();

        ContentValues values = new ContentValues();
        // Matching rows take the phone contact's raw id and display name and switch contact_type
        // to 2. A repeated call for the same number therefore matches nothing further.
        values.put("user_id", contacter.getPhoneRawIdInt());
        values.put("user_name", contacter.getDisplayName());
        values.put("contact_type", (byte) 2);
        SQLiteDatabase db = null;
        try
        {
            db = dbHelper.getWritableDatabase();
            if (null != db && dbHelper.isDBNotLock(db))
            {
                result = db.update("call_record", values, clause, new String[] {number});
                LogUtil.i(TAG, "updateRecordByPhoneContacter->result = %d, phoneNumber = %s, phoneContacter = %s", result, number, contacter);
                ret.errorCode = 0;
                // The body is the number of affected rows, 0 when nothing matched.
                ret.body = result;
            }
            else
            {
                LogUtil.i(TAG, "updateRecordByPhoneContacter->invalid db null");
                ret.errorCode = 150;
            }
        }
        catch (Exception e)
        {
            LogUtil.i(TAG, "updateRecordByPhoneContacter->exception: %s", e.getMessage());
            ret.errorCode = 156;
        }
        finally
        {
            if (null != db)
            {
                dbHelper.close(db);
            }
        }
        return ret;
    }

    /**
     * 根据sql查询结果集创建一条call record对象
     *
     * @param cursor 记录游标
     * @return CallRecord
     */
    private CallRecord createRecordFromCursor(Cursor cursor)
    {
        CallRecord record = new CallRecord();

        // Reads strictly by position, so indexes 0 to 13 must follow RECORD_QUERY_COLUMNS. The
        // projections built from that array and from RECORD_SEARCH_SQL keep this order, while
        // getAllValues depends on the table's own column order through select *.
        record.id = cursor.getInt(0);
        // callMode, callType and callResult are narrowed to byte, which keeps only the low eight
        // bits of the stored int.
        record.callMode = (byte)cursor.getInt(1);
        record.phoneNumber = cursor.getString(2);
        record.callType = (byte)cursor.getInt(3);
        record.callResult = (byte)cursor.getInt(4);
        record.timestamp = cursor.getLong(5);
        record.duration = cursor.getInt(6);
        record.userId = cursor.getInt(7);
        record.userName = cursor.getString(8);
        record.callUUID = cursor.getString(9);
        // has_record goes into recordType as an int. hasVideo is true for any non-zero value.
        record.recordType = cursor.getInt(10);
        record.hasVideo = cursor.getInt(11) != 0;
        record.contactType = cursor.getInt(12);
        record.loginId = cursor.getInt(13);

        return record;
    }

    /**
     * 从通话记录对象中封装要插入数据库的键值对
     *
     * @param record 要存进db的通话记录对象
     * @param loginId 登录用户ID
     * @return 内容键值对
     */
    private ContentValues getContentValues(CallRecord record, int loginId)
    {
        // id is left out so the database assigns it on insert. loginId comes from the caller, not
        // from the record: saveCallRecord passes the current user, and setAllValues passes each
        // record's own loginId.
        ContentValues values = new ContentValues();

        values.put("call_mode", record.callMode);
        values.put("phone_number", record.phoneNumber);
        values.put("call_type", record.callType);
        values.put("call_result", record.callResult);
        values.put("timestamp", record.timestamp);
        values.put("duration", record.duration);
        values.put("user_id", record.userId);
        values.put("user_name", record.userName);
        values.put("call_uuid", record.callUUID);
        // recordType is written into has_record, the same column that updateHasRecordState sets
        // from a boolean.
        values.put("has_record", record.recordType);
        values.put("has_video", record.hasVideo);
        values.put("contact_type", record.contactType);
        values.put("login_id", loginId);

        return values;
    }

    /**
     * 根据结果集创建一个UC联系人对象
     *
     * @param cursor sql查询结果集
     * @param offset 偏移量，排除record的
     * @return Contacter
     */
    private static Contacter createContacterFromCursor(Cursor cursor, int offset)
    {
        Contacter contacter = new Contacter();
        // offset grows by one after each read, so these reads must stay in the order of the
        // contacter columns in RECORD_SEARCH_SQL: fourteen Contacter fields, then eleven
        // ContacterDetail fields, 25 columns in all.
        contacter.userID = cursor.getInt(offset++);
        contacter.userAccount = cursor.getString(offset++);
        contacter.realName = cursor.getString(offset++);
        contacter.realNameEn = cursor.getString(offset++);
        // realPinyin becomes the uppercased first letter when that letter is A to Z. For example,
        // realNameEn "wang" gives "W", while null, empty, or a first character such as a digit
        // gives "#".
        if (contacter.realNameEn != null && !("").equals(contacter.realNameEn) &&
            contacter.realNameEn.substring(0, 1).toUpperCase()
                .matches("[A-Z]"))
        {
            contacter.realPinyin = contacter.realNameEn.substring(0, 1)
                .toUpperCase();
        }
        else
        {
            contacter.realPinyin = "#";
        }
        contacter.deptID = cursor.getInt(offset++);
        contacter.deptName = cursor.getString(offset++);
        contacter.position = cursor.getString(offset++);
        contacter.cardVersion = cursor.getLong(offset++);
        contacter.description = cursor.getString(offset++);
        contacter.personal_sign = cursor.getString(offset++);
        // my_contacter counts as true only when it is exactly 1.
        contacter.isMyContacter = (cursor.getInt(offset++) == 1);
        contacter.avatarLocalPath = cursor.getString(offset++);
        contacter.avatarUrl = cursor.getString(offset++);
        contacter.siteID = cursor.getInt(offset++);

        // The eleven detail columns follow the contact columns without a gap.
        ContacterDetail detail = new ContacterDetail();
        detail.workPhone = cursor.getString(offset++);
        detail.mobile = cursor.getString(offset++);
        detail.email = cursor.getString(offset++);
        detail.superiorID = cursor.getInt(offset++);
        detail.superiorName = cursor.getString(offset++);
        detail.fellowNum = cursor.getInt(offset++);
        detail.birthday = cursor.getLong(offset++);
        detail.employedDate = cursor.getLong(offset++);
        detail.sex = cursor.getInt(offset++);
        detail.pbxNumber = cursor.getString(offset++);
        detail.pbxStatus = cursor.getInt(offset++);
        contacter.detail = detail;

        return contacter;
    }

    public List<CallRecord> getAllValues()
    {
        // Returns a plain list, not a ReturnMessage. The list is empty when the database is
        // unavailable, when the table has no rows or when the query throws. It covers every row of
        // call_record for all logins.
        List<CallRecord> callRecordList = new ArrayList<CallRecord>();
        SQLiteDatabase db = null;
        Cursor cur = null;
        try
        {
            db = dbHelper.getWritableDatabase();
            if (db == null || !dbHelper.isDBNotLock(db))
            {
                LogUtil.e(TAG, "getAllValues->cursor is null");
                return callRecordList;
            }
            // select * is mapped by position through createRecordFromCursor, so the table's first
            // fourteen columns must be in RECORD_QUERY_COLUMNS order.
            cur = db.rawQuery("select * from call_record", null);
            if (null != cur && cur.moveToFirst())
            {
                do
                {
                    CallRecord callrecord = createRecordFromCursor(cur);
                    callRecordList.add(callrecord);
                }
                while (cur.moveToNext());

            }

        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "getAllValues->sqlite exception", e);
        }

        finally
        {
            if (null != cur)
            {
                cur.close();
            }
            if (null != db)
            {
                dbHelper.close(db);
            }
        }
        return callRecordList;
    }

    public ReturnMessage setAllValues(List<CallRecord> list)
    {
        ReturnMessage msg = new ReturnMessage();
        // A null list gives -1. An empty list still opens a transaction and succeeds with 0.
        if (list == null)
        {
            msg.errorCode = -1;
            return msg;
        }
        SQLiteDatabase db = null;
        try
        {
            db = dbHelper.getWritableDatabase();
            if (null != db && dbHelper.isDBNotLock(db))
            {
                // All inserts share one transaction. CONFLICT_REPLACE makes a row that breaks a
                // table constraint replace the existing row instead of failing, and each row keeps
                // its own loginId.
                db.beginTransaction();
                for (CallRecord record : list)
                {
                    db.insertWithOnConflict("call_record", null, getContentValues(record, record.loginId),
                        SQLiteDatabase.CONFLICT_REPLACE);
                }
                msg.errorCode = 0;
                // setTransactionSuccessful is reached only after every insert returns without
                // throwing. An exception leaves the transaction unmarked, with errorCode 156.
                db.setTransactionSuccessful();
            }
            else
            {
                LogUtil.i(TAG, "setValue failed-->, db locked");
                // A null or locked database gives 155 here, not the 150 used by the other methods.
                msg.errorCode = 155;
            }
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "delMsg->sqlite exception", e);
            msg.errorCode = 156;
        }
        finally
        {
            if (db != null)
            {
                try
                {
                    // The transaction is ended only if it was started, and the code returned by
                    // DBHelper.endTransaction replaces msg.errorCode. Exceptions while ending or
                    // closing are caught and dropped, so msg keeps the code it had.
                    if (db.inTransaction())
                    {
                        msg.errorCode = DBHelper.endTransaction(db, msg.errorCode, TAG);
                    }
                    dbHelper.close(db);
                }
                catch (Exception ex)
                {
                    // 关闭时的异常忽略
                }
            }
        }
        return msg;
    }

}
