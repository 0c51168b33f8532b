/*
 * Stores and reads conference data in the app's SQLite database through DBHelper: conference rows,
 * participants in conf_member_relation, recurrence properties, occurrence times and excluded
 * dates, and also share users, G-NET conference states and recently used addresses. Nearly every
 * public method follows one pattern: open a database from the helper, go on only when isDBNotLock
 * approves it, report the outcome as an errorCode and optional body in a ReturnMessage, and close
 * cursors, statements and the database in finally. Writes that span several tables run in one
 * transaction ended by safeEndTransaction, so an exception rolls back the whole batch. Helpers
 * named WithoutTransaction take an already open database or compiled statement and neither open,
 * commit nor close it. Most public methods are synchronized on the instance and several call one
 * another while holding that lock.
 */
package com.sellelor.uc.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.conf.ConfAddress;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferencePart;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfExclude;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfProperty;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfTime;
import com.sellelor.uc.biz.conf.recurrent.RecurrentHelper;
import com.sellelor.uc.biz.contact.ExternalContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议相关的DAO类
 */
public class ConferenceDAO
{
    private static final String TAG = "ConferenceDAO";
    /**
     * Column order matters: createConferenceFromCursor reads these 35 columns by index, 0 for
     * event_id through 34 for is_allow_lync. Adding, removing or moving a name here means shifting
     * every index there as well. The "device" column at index 31 is read back into the Conference
     * rooms field.
     */
    private final String[] CONFERENCE_QUERY_COLUMNS =
            new String[] { "event_id", "conf_id", "conf_name", "conf_address", "conf_date", "start_time",
                    "end_time", "conf_desc", "conf_pwd", "conf_state", "hoster_id", "hoster_name",
                    "hoster_pwd", "is_gnet_conf", "is_whole_day_conf", "is_recurrent", "timezone",
                    "relate_grpid", "last_update_time", "language", "categories", "billingcode",
                    "local_update_time", "eventSource", "last_sync_date", "external_id", "addr_extrainfo",
                    "parent_event_id", "room_id", "importance", "allow_ext_attend", "device",
                    "is_allow_hardware", "is_allow_box", "is_allow_lync" };

    /**
     * Read by index in queryRecurrentConfPropWithoutTransaction, 0 for event_id through 10 for
     * repeat_end_time. This order differs from INSERT_RECURRENT_SQL, where recurrent_type comes
     * before event_id, so reads and writes must each follow their own list.
     */
    private final String[] QUERY_RECURRENT_CONF_PROPERTY_COLUMNS =
            new String[] { "event_id", "recurrent_type", "interval", "frequency", "bysetpos", "byday",
                    "bymonthday", "bymonth", "repeat_count", "repeat_start_time", "repeat_end_time" };
    /**
     * Lists 35 columns and 35 placeholders, which saveConfWithoutTransaction binds strictly by
     * position (1 is conf_address, 20 is event_id, 35 is is_allow_lync). "insert or replace" lets
     * SQLite drop any existing row that clashes on a unique key before inserting. Changing a
     * column here means renumbering every bind call in that method. The "reserve" column always
     * gets an empty string and "device" gets the rooms field.
     */
    private final static String INSERT_CONF_SQL = new StringBuilder().append("insert or replace into ").append("conference").append("(")
        .append("conf_address").append(",").append("conf_date").append(",")
        .append("conf_desc").append(",").append("conf_pwd").append(",")
        .append("conf_state").append(",").append("end_time").append(",")
        .append("hoster_id").append(",").append("hoster_name").append(",")
        .append("hoster_pwd").append(",").append("conf_id").append(",")
        .append("is_gnet_conf").append(",").append("is_recurrent").append(",")
        .append("is_whole_day_conf").append(",").append("conf_name").append(",")
        .append("relate_grpid").append(",").append("reserve").append(",")
        .append("start_time").append(",").append("timezone").append(",")
        .append("categories").append(",").append("event_id").append(",")
        .append("last_update_time").append(",").append("billingcode").append(",")
        .append("local_update_time").append(",").append("eventSource").append(",")
        .append("last_sync_date").append(",").append("external_id").append(",")
        .append("addr_extrainfo").append(",").append("parent_event_id")
        .append(",").append("room_id").append(",").append("importance").append(",")
        .append("allow_ext_attend").append(",").append("device").append(",")
        .append("is_allow_hardware").append(",").append("is_allow_box").append(",")
        .append("is_allow_lync")
        .append(")")
                    .append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")
                    .toString();

    /**
     * Five positional parameters bound by savePartyWithoutTransaction: 1 event_id, 2 invite_state,
     * 3 user_account, 4 user_type, 5 phone_external_info. user_account holds a user id, an email
     * or a phone display name depending on user_type.
     */
    private final static String INSERT_CMR_SQL = new StringBuilder().append("insert or replace into ")
        .append("conf_member_relation").append("(").append("event_id").append(",")
        .append("invite_state").append(",").append("user_account")
        .append(",").append("user_type").append(",").append(
            "phone_external_info").append(")values(?,?,?,?,?)").toString();

    /**
     * Two parameters, event_id then exclude_date, bound by saveRecurrentExceptWithoutTransaction;
     * shared by saveOrUpdateConferenceList and saveRecurrentConfExcept.
     */
    private final static String INSERT_REC_EXCLUDE_SQL = new StringBuffer().append(" insert or replace into ")
        .append("recurrent_conf_exclude").append("(").append("event_id")
        .append(",").append("exclude_date").append(") values (?,?)").toString();

    /**
     * Three parameters, event_id, start_time, end_time, bound per occurrence by
     * saveRecurrentConfTimeWithoutTransaction; each row is one dated occurrence of a recurrent
     * conference.
     */
    private final static String INSERT_RECURRENT_CONF_TIME_SQL = new StringBuffer().append(" insert or replace into ")
        .append("recurrent_conf_time").append("(").append("event_id").append(",")
        .append("start_time").append(",").append("end_time").append(
            ")").append(" values (?,?,?)").toString();

    /**
     * Eleven parameters in the order saveRecurrentPropertyWithoutTransaction binds them:
     * recurrent_type is first and event_id second. byday and bymonthday hold comma-separated text
     * produced by toWeekDayString and toMonthDayString.
     */
    private final static String INSERT_RECURRENT_SQL = new StringBuilder().append("insert or replace into ")
        .append("recurrent_conf_property").append("(").append("recurrent_type")
        .append(",").append("event_id").append(",")
        .append("interval").append(",")
        .append("frequency").append(",")
        .append("bysetpos").append(",").append("byday")
        .append(",").append("bymonthday").append(",")
        .append("bymonth").append(",")
        .append("repeat_count").append(",")
        .append("repeat_start_time").append(",")
        .append("repeat_end_time").append(")").append("values(?,?,?,?,?,?,?,?,?,?,?)")
        .toString();

    /**
     * Always yields exactly one row; on an empty conference table max() gives NULL, which
     * getMaxLocalUpdateTime turns into 0.
     */
    public static String MAX_LOCAL_UPDATE_TIME_SQL = new StringBuilder().append("select max(")
        .append("local_update_time").append(")").append(" from ").append("conference").toString();

    /**
     * Takes six parameters: startTime, endTime, userId for the non-recurrent branch, then the same
     * three again for the occurrence branch, all bounds inclusive. strftime with
     * 'unixepoch','localtime' turns start_time seconds into a local 'YYYY-MM-DD' string, and UNION
     * with DISTINCT collapses them, so three meetings on one day give one date. Cancelled
     * conferences (state 5) and memberships with invite_state 2 are left out.
     */
    public static String EXIST_CONF_DATE_SQL = new StringBuilder()
        .append(" select distinct re0.start_time from (  SELECT distinct strftime('%Y-%m-%d',datetime(c.start_time,'unixepoch','localtime')) as start_time  from conference c join conf_member_relation cr on (c.event_id=cr.event_id)  where c.is_recurrent=0  and c.start_time>= ? and c.start_time <= ? and cr.user_account=?  and c.conf_state!=5 and cr.invite_state != 2  union  SELECT distinct strftime('%Y-%m-%d',datetime(rct.start_time,'unixepoch','localtime')) as start_time  from conference c join conf_member_relation cr on (c.event_id=cr.event_id)  join recurrent_conf_time rct on c.event_id =rct.event_id  where c.is_recurrent=1  and rct.start_time>= ? and rct.start_time <= ? and cr.user_account=?  and c.conf_state!=5 and cr.invite_state != 2 ) as re0")
        .toString();

    /**
     * 最近使用地址
     */
    private final static String[] HISTORY_ADDRESS_QUERY_COLUMNS = new String[] { "id",
            "type", "name", "address", "latitude",
            "longitude", "updTime", "usedcount" };

    /**
     * Selects 31 columns that getConferenceFromCursor reads by index: 0 is m.invite_state, 2 is
     * event_id, 6 and 7 are the start and end times, 30 is importance. Times come from re0, so a
     * recurrent conference shows the times of one occurrence rather than of the series.
     * createMaxRecurrentConfSql repeats this same layout, so both must change together.
     */
    private static final StringBuilder SELECT_CONF_LIST_STRING = new StringBuilder().append("select m.invite_state, c.conf_id ,c.event_id,c.conf_name,c.conf_address,c.conf_date,re0.start_time,re0.end_time,c.conf_desc,c.conf_pwd,c.conf_state, ")
    .append("  c.hoster_id,c.hoster_name,c.hoster_pwd,c.is_gnet_conf,c.is_whole_day_conf,c.is_recurrent,c.timezone,c.relate_grpid,c.last_update_time,c.language, ")
    .append("  c.categories, c.billingcode,c.local_update_time, c.eventSource,c.last_sync_date,c.external_id,c.addr_extrainfo,c.parent_event_id,c.room_id,c.importance ");

    /**
     * Column order read by createRecurrentConfExcludeFromCursor: index 0 event_id, index 1
     * exclude_date.
     */
    private final static String[] RECURRENT_CONF_EXCLUDE_COLUMN = new String[] { "event_id",
            "exclude_date" };

    private final static String[] RECURRENT_CONF_TIME_COLUMN = new String[] { "event_id",
            "start_time", "end_time" };

    /**
     * Every method gets its database from this helper and returns it through dbHelper.close; the
     * helper also decides through isDBNotLock whether a database may be used.
     */
    protected DBHelper dbHelper;
    
	public ConferenceDAO(Context context)
	{
	    // Obtained through DBHelper.getInstance rather than constructed here, so DAO instances go
	    // through whatever instance the helper hands out for this context.
	    dbHelper = DBHelper.getInstance(context);
	    LogUtil.i(TAG, "Constructor->create ConferenceDAO instance for db: %s", dbHelper);
	}

	
	/**
	 * 保存分享列表
	 * @param userIds
	 * @return
	 */
	public synchronized ReturnMessage saveShareList(List<Integer> userIds)
	{
	    // Replaces the whole share list with the given ids. A null or empty list returns 101
	    // before the database is touched, so this cannot be used to empty the table;
	    // delAllShareUser does that.
	    ReturnMessage ret = new ReturnMessage();
	    if (userIds == null || userIds.size() == 0)
        {
            ret.errorCode = 101;
            return ret;
        }
	    SQLiteDatabase db = null;
	    List<ContentValues> insertValues = null;
	    try
        {
            db = dbHelper.getWritableDatabase();
            // isDBNotLock gates every access in this class; when the database is null or refused,
            // the method reports 155 and writes nothing.
            if (db != null && dbHelper.isDBNotLock(db))
            {
                // The ContentValues are built before the transaction starts so that the
                // transaction holds only database work.
                insertValues = new ArrayList<ContentValues>();
                
                for (Integer userId : userIds)
                {
                    ContentValues initialValues = new ContentValues();
                    initialValues.put("share_userid", userId);
                    
                    insertValues.add(initialValues);
                }

                // The delete of all rows and the inserts commit together; if anything throws
                // before setTransactionSuccessful, safeEndTransaction rolls back and the old list
                // stays in place.
                db.beginTransaction();
                // step 1: clear share list
                db.delete("conf_share_user", "1", null);
                // step 2: insert data
                int count = 0;
                // db.replace returns the new row id, or -1 on error, and these ids are added up;
                // the sum is only tested for being positive below. For ids [7, 9] with row ids 1
                // and 2 the sum is 3, giving errorCode 0.
                for (ContentValues values : insertValues)
                {
                    count += db.replace("conf_share_user", null, values);
                }
                // The transaction is marked successful before the count is checked, so the rows
                // are committed even when the code below reports 159; the commit itself happens in
                // safeEndTransaction.
                db.setTransactionSuccessful();
                
                if (count > 0)
                {
                    ret.errorCode = 0;
                }
                else
                {
                    Log.w(TAG, "saveShareList -> insert failed");
                    ret.errorCode = 159;
                }
            }
            else
            {
                ret.errorCode = 155;
            }
        }
        
        catch (IllegalStateException ex)
        {
            // IllegalStateException is caught first so it reports 150; any other exception is
            // logged and reported as 159.
            ret.errorCode = 150;
            LogUtil.w(TAG, "saveShareList"+"IllegalStateException"+"=>", ex);
        }
        catch(Exception e)
        {
            LogUtil.e(TAG, "saveShareList->", e);
            ret.errorCode = 159;
        }
        finally
        {
            if (insertValues != null && insertValues.size() > 0)
            {
                insertValues.clear();
                insertValues = null;
            }
            
            if (db != null)
            {
                // The transaction must be ended before the helper closes the connection;
                // safeEndTransaction returns at once when no transaction is open.
                safeEndTransaction(db, ret);
                dbHelper.close(db);
            }
        }
	    return ret;
	}
	
	/**
	 * 查询具有会议分享权限的用户列表
	 * @return
	 */
	public synchronized ReturnMessage queryShareList()
	{
        ReturnMessage ret = new ReturnMessage();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            // Opens the writable database even though it only reads.
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db))
            {
                // Queries every column and reads column 0 below, so this depends on share_userid
                // being the table's first column.
                cursor = db.query("conf_share_user", null, null, null, null, null, null);
                
                if (cursor != null)
                {
                    List<Integer> Ids = new ArrayList<Integer>();
                    // On an empty cursor moveToFirst leaves it after the last row, so the loop
                    // runs zero times.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast())
                    {
                        int id = cursor.getInt(0);
                        
                        Ids.add(id);
                        
                        cursor.moveToNext();
                    }
                    
                    // An empty table is reported as failure 157 rather than as success with an
                    // empty list, so callers see 157 for both "no share users" and a query that
                    // found nothing.
                    if (Ids.size() > 0)
                    {
                        ret.body = Ids;
                        ret.errorCode = 0;
                    }
                    else
                    {
                        Log.w(TAG, "queryShareList -> failed");
                        ret.errorCode = 157;
                        ret.errorMessage = "queryShareList --> Can't query result";
                    }
                }
                else
                {
                    ret.errorCode = 157;
                    ret.errorMessage = "queryShareList -- > cursor is null.";
                }
            }
            else
            {
                ret.errorCode = 155;
            }
        }
        
        catch (IllegalStateException ex)
        {
            ret.errorCode = 150;
            ret.errorMessage = ex.getMessage();
            LogUtil.w(TAG, "queryShareList"+"IllegalStateException"+"=>", ex);
        }
        
        catch (Exception e)
        {
            ret.errorCode = 159;
            ret.errorMessage = e.getMessage();
            LogUtil.w(TAG, "queryShareList"+"Exception"+"=>", e);
        }
        
        finally
        {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
            
            if (db != null)
            {
                dbHelper.close(db);
                db = null;
            }
        }
        return ret;
	}

	
    /**
     * 查询会议记录
     * @param eventId 会议ID
     * @param startTime 参会开始时间，用于查询重复性会议下参会人列表使用
     * @return
     */
    public synchronized ReturnMessage queryConference(long eventId, long startTime)
    {
        // Delegates with withoutPartList false, so the participant list is always loaded.
        return queryConference(eventId, startTime, false);
    }
    
	/**
	 * 查询会议记录
	 * @param eventId 会议ID
	 * @param startTime 参会开始时间，用于查询重复性会议下参会人列表使用
	 * @param withoutPartList 为true时不查询参会人列表
	 * @return
	 */
	public synchronized ReturnMessage queryConference(long eventId, long startTime, boolean withoutPartList)
	{
		// Ids of zero or less return 101 at once; the later eventId > 0 test therefore always
		// holds.
		if (eventId <= 0)
		{
		    LogUtil.w(TAG, "queryConference-> param of eventId less than 0");
			return new ReturnMessage(101);
		}
        
		ReturnMessage ret = new ReturnMessage();
		//组织过滤条件
		StringBuffer selection = new StringBuffer();
		selection.append(" 1 = 1");
		
		if (eventId > 0)
		{
			// eventId is a long concatenated as a number, giving " 1 = 1 AND event_id = 42" for id
			// 42.
			selection.append(" AND event_id = " + eventId);
		}
		LogUtil.i(TAG, "queryConference->selection : %s", selection);
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try
		{
            db = dbHelper.getReadableDatabase();
            if (db != null && dbHelper.isDBNotLock(db))
            {
			    cursor = db.query("conference", CONFERENCE_QUERY_COLUMNS, String.valueOf(selection), null, null, null, null);
			    // Only the first matching row is used; no row at all leads to 157 below.
			    if (cursor != null && cursor.moveToFirst())
			    {
			        // Builds the Conference from the 35 CONFERENCE_QUERY_COLUMNS, including
			        // oriStartTime for recurrent rows.
			        Conference conference = createConferenceFromCursor(cursor);
			        cursor.close();

			        // For a recurrent conference the series times read from the conference row are
			        // replaced by one occurrence from recurrent_conf_time. queryRecurrentConfTime
			        // matches startTime exactly when it is positive and otherwise takes the
			        // earliest occurrence.
			        if (conference.isRecurrent)
                    {
                        ReturnMessage ret1 = queryRecurrentConfTime(conference.eventID, startTime);
                        if (ret1 != null && ret1.isSuccessFul())
                        {
                            if (ret1.body != null)
                            {
                                RecurrentConfTime recurrentTime = (RecurrentConfTime)ret1.body;
                                conference.startTime = recurrentTime.startTime;
                                conference.endTime = recurrentTime.endTime;
                            }
                            else
                            {
                                // A caller asking for a specific occurrence (startTime > 0) that
                                // does not exist gets -1; with startTime 0 and no occurrences at
                                // all, the conference is still returned but flagged isVirtual.
                                if (0 < startTime)
                                {
                                    ret.errorCode = -1;
                                    return ret;
                                }
                                else
                                {
                                    // 重复性会议，没有开始时间，设置为虚拟会议
                                     conference.isVirtual = true;
                                }
                            }
                        }
                        else
                        {
                            // The occurrence query itself failed (bad id, locked database or
                            // exception), so the whole lookup fails with -1.
                            ret.errorCode = -1;
                            return ret;
                        }
                        // 获取重复性会议属性
                        ReturnMessage messageREP = queryRecurrentConfPropWithoutTransaction(db, eventId);
                        if(messageREP.isSuccessFul())
                        {
                            conference.recurrentprop = (RecurrentConfProperty) messageREP.body;
                        }
                        else
                        {
                            LogUtil.w(TAG, "queryConference->query recurrent property failure");
                        }
                            
                        // 获取重复性会议不生效时间
                        ReturnMessage messageRECE = queryRecurrentConfExcludeWithoutTransaction(db, eventId);
                        if(messageRECE.isSuccessFul() && messageRECE.body != null)
                        {
                             conference.reConfExcludeList = (List<RecurrentConfExclude>)messageRECE.body;
                        }
                        else
                        {
                            LogUtil.w(TAG, "queryConference->query recurrent Exclude failure");
                        }
                    }
                    // Callers that only need the conference header pass true and save the join
                    // against contacter.
                    if (!withoutPartList)
                    {
                        // 查询参会人列表
    		            ReturnMessage partRet = queryConfPartListWithoutTransaction(db, conference.eventID);
                        if(partRet.isSuccessFul())
                        {
                            conference.partList = (List<ConferencePart>) partRet.body;
                            LogUtil.i(TAG, "eventId="+eventId+",partlist size1："+conference.partList.size());
                        }
                        else
                        {
                            LogUtil.w(TAG, "queryConference->query ConfPartList failure");
                        }
                    }
			        ret.errorCode = 0;
			        ret.body = conference;
			    }
			    else
			    {
	                LogUtil.w(TAG, "queryConference->cursor is null or move to first failure");
			        // No row matched the event id, or the cursor was null.
			        ret.errorCode = 157;
			    }
            }
            else
            {
                LogUtil.w(TAG, "queryConference->db is null or locked");
                ret.errorCode = 155;
            }
		}

		catch (IllegalStateException ex)
		{
	        // Only IllegalStateException (150) and SQLException (156) are caught; any other
	        // runtime exception propagates after finally has closed the cursor and database.
	        ret.errorCode = 150;
            LogUtil.w(TAG, "queryConference->IllegalStateException=>%s", ex.toString());
		}
		catch (SQLException e)
		{
		    LogUtil.w(TAG, "queryConference->exception,%s", e.toString());
		    ret.errorCode = 156;
		}
		finally
		{
			if (cursor != null)
			{
			    cursor.close();
			}
            if (db != null)
            {
                dbHelper.close(db);
            }
		}
		return ret;
	}

	/**
	 * 查询G-NET会议
	 * @param confId 会议ID
	 * @return
	 */
	public synchronized ReturnMessage queryGNetConference(long confId)
	{
		ReturnMessage ret = new ReturnMessage();
		//组织过滤条件
		StringBuilder selection = new StringBuilder();
		// Builds "conf_id=<confId>" with no range check, so an id of zero or less simply matches
		// no row.
		selection.append("conf_id");
        selection.append("=");
		selection.append(confId);
		
        // Only conf_state is read; the G-NET table is keyed by conf_id.
        String[] GNET_CONFERENCE_QUERY_COLUMNS = new String[] { 
                "conf_state" };
        
		LogUtil.i(TAG, "QueryGNetConference selection: " + selection);
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try
		{
            db = dbHelper.getReadableDatabase();
            if (db != null && dbHelper.isDBNotLock(db))
            {
			    cursor = db.query("gnet_conference", GNET_CONFERENCE_QUERY_COLUMNS, selection.toString(), null, null, null, null);
			    if (cursor != null && cursor.moveToFirst())
			    {
			    	ret.errorCode = 0;
			    	// The body is the conf_state as an Integer; a conference without a row reports
			    	// 157.
			    	ret.body = cursor.getInt(0);
			    }
			    else
			    {
			        ret.errorCode = 157;
                    LogUtil.w(TAG, "QueryGNetConference gnet_conf not exist");
			    }
            }
            else
            {
                LogUtil.e(TAG, "QueryGNetConference->db is null or locked");
                ret.errorCode = 155;
            }
		}

		catch (IllegalStateException ex)
		{
	        ret.errorCode = 150;
            LogUtil.e(TAG, "QueryGNetConference->IllegalStateException: " + ex);
		}
		
		catch (SQLException e)
		{
		    LogUtil.e(TAG, "QueryGNetConference->exception: " + e);
		    ret.errorCode = 156;
		}
		
		finally
		{
			if (cursor != null)
			{
			    cursor.close();
			}
            if (db != null)
            {
                dbHelper.close(db);
            }
		}
		return ret;
	}
	
	/**
	 * 查询会议成员邀请状态
	 * @param eventId
	 * @param realUserId
	 * @return
	 */
	public synchronized int queryConfPartInviteState(long eventId, int realUserId)
	{
		// Returns a bare int rather than a ReturnMessage: -1 covers invalid ids, a missing row, a
		// refused database and caught exceptions alike, so callers cannot tell these apart.
		if (eventId <= 0 || realUserId <= 0)
		{
		    LogUtil.w(TAG, "queryConference-> param invalid, eventId: %d, realUserId: %d", eventId, realUserId);
			return -1;
		}
		//组织过滤条件
		StringBuilder selection = new StringBuilder();
		// Both ids are concatenated as numbers, e.g. "event_id=42 AND user_account=7";
		// user_account is stored as text for user participants.
		selection.append("event_id").append('=').append(eventId);
		selection.append(" AND ").append("user_account").append('=').append(realUserId);
		LogUtil.d(TAG, "queryConference->selection = %s", new Object[]{selection});
		
		int result = -1;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try
		{
            db = dbHelper.getReadableDatabase();
            if (db != null && dbHelper.isDBNotLock(db))
            {
			    cursor = db.query("conf_member_relation", new String[]{"invite_state"}, selection.toString(), null, null, null, null);
			    if (cursor != null && cursor.moveToFirst())
			    {
			    	// Only the first row is read, since one user has at most one relation row per
			    	// event in normal use.
			    	result = cursor.getInt(0);
			    }
			    else
			    {
                    LogUtil.w(TAG, "queryConference->cursor is null or move to first failure");
			    }
            }
            else
            {
                LogUtil.w(TAG, "queryConference->db is null or locked");
            }
		}

		catch (IllegalStateException ex)
		{
            LogUtil.w(TAG, "queryConfPartInviteState"+"IllegalStateException"+"=>%s", ex.toString());
		}
		catch (SQLException e)
		{
		    LogUtil.w(TAG, "queryConference->exception,%s", e.toString());
		}
		finally
		{
			if (cursor != null)
			{
			    cursor.close();
			}
            if (db != null)
            {
                dbHelper.close(db);
            }
		}
		return result;
		
	}
	/**
	 * 获取会议列表
	 * @param userId 用户id
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 * @param pageSize 页面大小
	 * @param sortedAsc 是否升序
	 * @param paginationEventId ：分页拉取的查询条件，为分页列表中的最后一条记录
	 * @return
	 */
	public synchronized ReturnMessage queryConferenceList(int userId, long startTime,
            long endTime, int pageSize, boolean sortedAsc, long paginationEventId)
    {
	    // Builds one page in two phases around mainTime, the startTime when ascending or the
	    // endTime when descending. Phase one fetches rows starting exactly at mainTime past
	    // paginationEventId; phase two fills the rest strictly beyond mainTime. Example ascending,
	    // startTime 1000, endTime 5000, pageSize 10, paginationEventId 42: phase one asks
	    // start_time >= 1000 and <= 1000 with event_id > 42, limit 10, and finds 3 rows; phase two
	    // asks start_time > 1000 and <= 5000, limit 7.
	    long mainTime = (sortedAsc ? startTime : endTime);
	    ReturnMessage retMsg = new ReturnMessage();
	    List<Conference> fillList = new ArrayList<Conference>();
	    // With mainTime of zero or less phase one is skipped and phase two gets the full pageSize.
	    if (mainTime > 0)
	    {
	    	LogUtil.i(TAG, "firstStartTime > 0");
	        // 首次获取会议数据
	        retMsg = queryConferenceList(false, true, true, userId, mainTime, mainTime, pageSize, sortedAsc, paginationEventId);
	        // A failure in phase one is returned as is, without trying phase two.
	        if (retMsg == null || !retMsg.isSuccessFul())
	        {
	            return retMsg;
	        }

	        if (retMsg.body != null)
            {
	        	fillList = (List<Conference>)retMsg.body;
            }
        }
	    
	    // Remaining room on the page; when phase one already filled it, the phase-one message is
	    // returned. If phase one was skipped and pageSize is zero or less, the untouched new
	    // ReturnMessage is returned.
	    int listSize = pageSize - fillList.size();
	    if(listSize <= 0)
	    {
	    	return retMsg;
	    }
	    
        // Ascending excludes the left edge (startTime, already covered by phase one) and includes
        // endTime; descending includes startTime and excludes endTime, which phase one covered.
        boolean leftIncluded = (sortedAsc ? false : true);
        boolean rightIncluded = (sortedAsc ? true : false);
        
        LogUtil.i(TAG, "start queryConferenceList..");
        // No paginationEventId here: the strict bound on mainTime already keeps phase two apart
        // from phase one.
        retMsg = queryConferenceList(false, leftIncluded, rightIncluded, userId, startTime, endTime, listSize, sortedAsc, 0);
        if (retMsg == null || !retMsg.isSuccessFul())
        {
            return retMsg;
        }
        
        if (retMsg.body != null)
        {
            fillList.addAll((List<Conference>)retMsg.body);
        }
        // The combined list replaces the phase-two body, so the caller gets phase-one rows first,
        // then phase-two rows.
        retMsg.body = fillList;

        return retMsg;
    }
	
    /**
     * 获取会议列表
     * @param beforeMainTime ：为true时不加载参会人及重复性会议属性
     * @param leftIncluded ：结果集是否包括左侧边界条件
     * @param userId
     * @param startTime ：关键时间
     * @param endTime 结束时间，小于等于0时不限制
     * @param pageSize ：分页大小
     * @return
     */
    public ReturnMessage queryConferenceList(boolean beforeMainTime, boolean leftIncluded, int userId, long startTime, long endTime,
            int pageSize)
    {
        // Ascending, right edge included, no pagination; this overload is not synchronized itself
        // but the one it calls is.
        return queryConferenceList(beforeMainTime, leftIncluded, true, userId, startTime, endTime, pageSize, true, 0);
    }
    
    /**
     * Produces one SQL string: a union of a non-recurrent branch on conference times and a
     * recurrent branch on occurrence times, joined back to conference and sorted and limited again
     * outside. userId and the times are concatenated as numbers.
     */
    private String createQueryConfListSql(boolean leftIncluded, boolean rightIncluded, int userId, long startTime,
            long endTime, int pageSize, boolean sortedAsc, long paginationEventId)
    {
        // The same filter is built twice, once against alias c for plain conferences and once
        // against rct so recurrent conferences are filtered by occurrence start times.
        StringBuffer confWhere =
            createConfWhere("c", leftIncluded, rightIncluded, startTime, endTime, sortedAsc,
                paginationEventId, pageSize);

        StringBuffer recurrentConfWhere =
            createConfWhere("rct", leftIncluded, rightIncluded, startTime, endTime, sortedAsc,
                paginationEventId, pageSize);

        String conflictTime = "re0";
        // sub sql
        StringBuilder re0 = new StringBuilder();
        
        // non recurrent conference
        re0.append(" select * from ( select c.event_id,c.start_time,c.end_time from conference c ")
           .append("  LEFT JOIN conf_member_relation AS mr on c.event_id = mr.event_id ")
           .append(" where c.is_recurrent=0 AND mr.invite_state != 2 and mr.user_account = ").append(userId)
           .append(confWhere)
           .append(")")
           
           .append(" union ")
           
           // recurrent conference
           .append(" select * from ( select c.event_id,rct.start_time,rct.end_time from conference c ")
           .append(" join recurrent_conf_time rct on c.event_id = rct.event_id ")
           .append("  LEFT JOIN conf_member_relation AS mr on c.event_id = mr.event_id ")
           .append(" where c.is_recurrent=1 AND mr.invite_state != 2 and mr.user_account = ").append(userId)
           .append(recurrentConfWhere)
           .append(")");
        
        // Each branch returns at most pageSize rows, UNION drops identical (event_id, start, end)
        // rows, and the outer query sorts and limits again. A recurrent conference appears once
        // per occurrence row from re0.
        StringBuilder selections = new StringBuilder();
        selections.append(SELECT_CONF_LIST_STRING);
        selections.append(" from ").append("conference").append(" as c");
        selections.append(" join ");
        selections.append(" ( ").append(re0).append(" ) as " + conflictTime);
        selections.append(" on c.").append("event_id")
            .append(" = ").append(conflictTime).append(".")
            .append("event_id");
        // left join
        selections.append(" left join ").append("conf_member_relation").append(" as m")
        .append(" on ( c.").append("event_id").append(" = m.").append("event_id").append(" and ")
        .append("  m.").append("user_account").append(" = ").append(userId).append(" ) ");
        // Drops rows whose relation for this user has invite_state 2, as the inner branches
        // already do.
        selections.append(" where ").append(" m.").append("invite_state").append(" != ")
            .append(2);
        // multi sort
        selections.append(" ORDER BY re0.").append("start_time").append(sortedAsc ? " asc " : " desc ")
            .append(" , c.").append("event_id").append(sortedAsc ? " asc " : " desc ");
        selections.append(" LIMIT ").append(String.valueOf(pageSize));
        
        return selections.toString();
    }
    
    /**
     * Builds a WHERE fragment plus ORDER BY and LIMIT to append after an existing condition, so it
     * starts with " AND ". Example source "c", leftIncluded true, rightIncluded false, start 100,
     * end 200, ascending, no pagination, pageSize 5 gives "AND c.start_time>=100 AND c.start_time
     * < 200 AND c.conf_state != 5 ORDER BY c.start_time asc , c.event_id asc LIMIT 5".
     */
    private StringBuffer createConfWhere(String source, boolean leftIncluded, boolean rightIncluded, long startTime,
            long endTime, boolean sortedAsc, long paginationEventId, int pageSize)
    {
        //组织过滤条件
        StringBuffer selection = new StringBuffer();
        
        selection.append("  AND ").append(source).append(".").append("start_time");
        if (leftIncluded)
        {
            selection.append(">=");
        }
        else
        {
            selection.append(">");
        }
        selection.append(startTime);

        // An endTime of zero or less drops the upper bound, so the range is open to the right.
        if(endTime > 0)
        {
            selection.append(" AND ").append(source).append(".").
            append("start_time");
            if (rightIncluded)
            {
                selection.append(" <= ");
            }
            else
            {
                selection.append(" < ");
            }
            selection.append(endTime);
        }
        
        //不显示已取消的会议
        selection.append(" AND " + "c" + "." + "conf_state" + " != " + 5);
        
        // The event id bound applies regardless of start time; queryConferenceList passes a
        // non-zero id only in its first phase, where both time bounds are equal, so it then skips
        // rows already shown among those with the same start time.
        if (paginationEventId > 0)
        {
            selection.append(" AND " + "c" + "." + "event_id");
            if (sortedAsc)
            {
            	selection.append(" > ");
            }
            else
            {
            	selection.append(" < ");
            }
            selection.append(paginationEventId);
        }

        // multi sort
        selection.append(" ORDER BY ");
        selection.append(source).append(".").append("start_time").append(sortedAsc ? " asc " : " desc ")
            .append(" , c.").append("event_id").append(sortedAsc ? " asc " : " desc ");
        selection.append(" LIMIT ").append(String.valueOf(pageSize));
        return selection;
    }
    
	/**
     * 获取会议列表
     * @param isBeforeMainTime ：为true时不加载参会人及重复性会议属性
     * @param leftIncluded ：结果集是否包括左侧边界条件
     * @param rightincluded ：结果集是否包括右侧边界条件
     * @param userId
     * @param startTime ：关键时间
     * @param endTime 结束时间，小于等于0时不限制
     * @param pageSize ：分页大小
     * @param sortedAsc ：是否将结果排序
     * @param paginationEventId ：分页拉取的查询条件，为分页列表中的最后一条记录
     * @return
     */
	public synchronized ReturnMessage queryConferenceList(boolean isBeforeMainTime, boolean leftIncluded, boolean rightincluded, int userId, long startTime,
            long endTime, int pageSize, boolean sortedAsc, long paginationEventId)
    {
        // Start time kept only for the timing log at the end.
        long startMillis = System.currentTimeMillis();
        LogUtil.d(TAG, "queryConferenceList->enter, startMillis = %d", startMillis);
        ReturnMessage ret = new ReturnMessage();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = dbHelper.getReadableDatabase();
            if (db != null && dbHelper.isDBNotLock(db))
            {
                // The SQL carries its own values, so no selection arguments are passed.
                cursor = db.rawQuery(createQueryConfListSql(leftIncluded, rightincluded, userId, startTime, endTime, pageSize, sortedAsc, paginationEventId), null);
                if (cursor != null)
                {
                    // getCount runs the query and sizes the list to the number of rows.
                    List<Conference> fillList = new ArrayList<Conference>(cursor.getCount());
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast())
                    {
                        // Reads the 31-column layout of SELECT_CONF_LIST_STRING; fields outside it
                        // keep Conference defaults.
                        Conference conf = getConferenceFromCursor(cursor);
                        fillList.add(conf);
                        
                        cursor.moveToNext();
                    }
                    // When isBeforeMainTime is false, each conference gets participants and, if
                    // recurrent, its property and exclusions. That costs up to three extra queries
                    // per conference, all on the same db, which is why the list cursor is closed
                    // first.
                    if (!isBeforeMainTime)
                    {
                        cursor.close();
                        // set participants and recurrent definition into conferences
                        for (Conference conf : fillList)
                        {
                            ReturnMessage partRet = queryConfPartListWithoutTransaction(db, conf.eventID);
                            if (partRet.isSuccessFul() && partRet.body != null)
                            {
                                conf.partList = (List<ConferencePart>) partRet.body;
                                LogUtil.d(TAG, "partlist size2："+conf.partList.size());
                            }
                            
                            // Recurrence data is only loaded for recurrent rows; a missing
                            // property or exclusion list is skipped silently and the conference
                            // still stays in the list.
                            if (conf.isRecurrent)
                            {
                                ReturnMessage messageREP = queryRecurrentConfPropWithoutTransaction(db, conf.eventID);
                                if (messageREP.isSuccessFul() && messageREP.body != null)
                                {
                                    conf.recurrentprop = (RecurrentConfProperty) messageREP.body;
                                }
                                
                                messageREP = queryRecurrentConfExcludeWithoutTransaction(db, conf.eventID);
                                if(messageREP != null && messageREP.isSuccessFul() && messageREP.body != null)
                                {
                                    conf.reConfExcludeList = (List<RecurrentConfExclude>)messageREP.body;
                                }
                            }
                            
                        }
                    }

                    LogUtil.i(TAG, "queryConferenceList->result count = %d", fillList.size());
                    
                    ret.body = fillList;
                    ret.errorCode = 0;
                }
                else
                {
                    LogUtil.w(TAG, "queryConferenceList->cursor error");
                    ret.errorCode = 157;
                    ret.errorMessage = "queryConferenceList cursor is null.";
                }
            }
            else
            {
                ret.errorCode = 155;
            }
        }

        catch (IllegalStateException ex)
        {
            // Every exception is caught here: IllegalStateException gives 150, anything else 156,
            // with the message copied into errorMessage.
            ret.errorCode = 150;
            ret.errorMessage = ex.getMessage();
            LogUtil.w(TAG, "queryConferenceList->IllegalStateException,%s", ex.toString());
        }
        catch (Exception e)
        {
            LogUtil.w(TAG, "queryConferenceList->exception,%s", e.toString());
            ret.errorCode = 156;
            ret.errorMessage = e.getMessage();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }

            if (db != null)
            {
                dbHelper.close(db);
                db = null;
            }
        }

        // Logs elapsed milliseconds from entry to exit, including the per-conference follow-up
        // queries.
        long endMillis = System.currentTimeMillis();
        LogUtil.d(TAG, "queryConferenceList->exit, time diff = %d", (endMillis - startMillis));
        return ret;
    }

	/**
	 * 保存单条会议，如存在重复，则强制覆盖
	 * @param confDetail 会议详情对象
	 * @return 成功或失败消息；
	 */
	public synchronized ReturnMessage saveOrUpdateConference(Conference confDetail)
	{
        // A null conference returns -1 before any database work; otherwise it runs the batch path
        // with one element.
        if (confDetail == null)
        {
            return new ReturnMessage(-1);
        }
        
        return saveOrUpdateConferenceList(confDetail);
	}

	/**
	 * 批量保存会议，如存在重复，则强制覆盖；不会清空会议表
	 * @param confDetailList 会议详情对象列表
	 * @return 成功或失败消息；
	 */
	public synchronized ReturnMessage saveOrUpdateConferenceList(List<Conference> confDetailList)
	{
        // Converts to an array so both overloads share the varargs method and its single
        // transaction.
        return saveOrUpdateConferenceList(confDetailList.toArray(new Conference[confDetailList.size()]));
	}

	/**
	 * Deletes the conference row and, only when one existed, its participant, recurrence property,
	 * occurrence and exclusion rows. Child rows whose conference row is already gone are left
	 * untouched. It runs in the caller's transaction and returns how many conference rows were
	 * deleted.
	 */
	private int deleteConfWithoutTransaction(SQLiteDatabase db, long eventId)
    {
	    LogUtil.d(TAG, "deleteConfWithoutTransaction-> save-conf:eventId=%d", eventId);
	    String selection;
        //先删除原数据
        selection = "event_id" + "=" + eventId;
        LogUtil.d(TAG, "saveOrUpdateConferenceList->conf execute delete conf before.");
        int deleteCount = db.delete("conference", selection, null);
        LogUtil.d(TAG, "saveOrUpdateConferenceList->conf execute delete conf after.");
        
        // The child tables are cleared only after a conference row was actually removed.
        if (deleteCount > 0)
        {
            selection = "event_id" + "=" + eventId;
            LogUtil.d(TAG, "saveOrUpdateConferenceList->conf execute delete part before.");
            db.delete("conf_member_relation", selection, null);
            LogUtil.d(TAG, "saveOrUpdateConferenceList->conf execute delete part after.");
            selection = "event_id" + "=" + eventId;
            LogUtil.d(TAG, "saveOrUpdateConferenceList->conf execute delete recurrent-property before.");
            db.delete("recurrent_conf_property",selection,null);
            LogUtil.d(TAG, "saveOrUpdateConferenceList->conf execute delete recurrent-property after.");
            
            selection = "event_id" + "=" + eventId;
            LogUtil.d(TAG, "saveOrUpdateConferenceList->conf execute delete recurrent_conf_time before.");
            db.delete("recurrent_conf_time",selection,null);
            LogUtil.d(TAG, "saveOrUpdateConferenceList->conf execute delete recurrent_conf_time after.");
            
            selection = "event_id" + "=" + eventId;
            LogUtil.d(TAG, "saveOrUpdateConferenceList->conf execute delete recurrent_conf_exclude before.");
            db.delete("recurrent_conf_exclude",selection,null);
            LogUtil.d(TAG, "saveOrUpdateConferenceList->conf execute delete recurrent_conf_exclude  after.");
        }
        else
        {
            LogUtil.i(TAG, "deleteConfWithoutTransaction->delete failure, eventId = %d", eventId);
        }
        
        return deleteCount;
    }
	/**
	 * 批量保存会议，如存在重复，则强制覆盖；不会清空会议表
	 * @param confDetailList 会议详情对象
	 * @return 成功或失败消息；
	 */
	public synchronized ReturnMessage saveOrUpdateConferenceList(Conference... confDetailList)
	{
		// Saves each conference by deleting everything stored for its event id and writing it
		// fresh, all in one transaction for the whole batch. A null or empty array returns 101.
		ReturnMessage ret = new ReturnMessage();
        if (confDetailList == null || confDetailList.length == 0)
        {
            ret.errorCode = 101;
            return ret;
        }

		SQLiteDatabase db = null;
		SQLiteStatement statement = null;
		SQLiteStatement partStatement = null;
	      
		SQLiteStatement recurrentStatement = null;
        SQLiteStatement recurrentExceptStatement = null;
        SQLiteStatement recurrentConfTimeStatement = null;
		try
		{
        	
			db = dbHelper.getWritableDatabase();
			// A null or refused database reports 159 here, unlike the 155 used by most other
			// methods.
			if (db != null && dbHelper.isDBNotLock(db))
			{
				// The five statements are compiled once inside the transaction and reused for
				// every conference; the finally block closes them before the transaction ends.
				db.beginTransaction();
				statement = db.compileStatement(INSERT_CONF_SQL);
	            partStatement = db.compileStatement(INSERT_CMR_SQL);
	            recurrentStatement =  db.compileStatement(INSERT_RECURRENT_SQL);
	            
	            recurrentExceptStatement = db.compileStatement(INSERT_REC_EXCLUDE_SQL);
	            recurrentConfTimeStatement = db.compileStatement(INSERT_RECURRENT_CONF_TIME_SQL);
	            
	            int i = 0;
	            for (Conference confDetail : confDetailList)
	            {
	                // Per conference: delete the old rows, insert the conference row, the
	                // recurrence property, occurrences, exclusions and participants. Deleting
	                // first ensures that participants or occurrences dropped from the new version
	                // do not survive; insert or replace alone only overwrites rows with clashing
	                // keys.
	                i++;
                    // 删除原数据
	                deleteConfWithoutTransaction(db, confDetail.eventID);
                            
	                // 保存会议基本信息:无论是否已存在都强制覆盖
	                saveConfWithoutTransaction(statement, confDetail);
	                LogUtil.d(TAG, "saveOrUpdateConferenceList->conf execute after.i=%d", i);
	                
	                // 保存重复性会议属性
	                saveRecurrentPropertyWithoutTransaction(recurrentStatement, confDetail);
	                
	                LogUtil.d(TAG, "saveOrUpdateConferenceList->conf execute after recurrent.i=%d", i);
		            // 保存重复性会议生效时间表 
	                saveRecurrentConfTimeWithoutTransaction(recurrentConfTimeStatement, confDetail.recurrentTimeList);
                    // 保存重复性会议不生效时间
	                saveRecurrentExceptWithoutTransaction(recurrentExceptStatement, confDetail.reConfExcludeList);
	                LogUtil.d(TAG, "saveOrUpdateConferenceList->conf execute after recurrent except.i=%d", i);
	                // 保存会议参会人信息
	                savePartyWithoutTransaction(partStatement, confDetail);
	                LogUtil.d(TAG, "saveOrUpdateConferenceList->conf execute after part.i=%d", i);
	            }
	            LogUtil.d(TAG, "saveOrUpdateConferenceList->conf execute finish. setTrans before");
				// Reached only if every conference was written; any exception skips it, so
				// safeEndTransaction rolls back the whole batch. Occurrence and exclusion rows
				// that break a constraint are skipped one by one instead and do not abort the
				// batch.
				db.setTransactionSuccessful();
				LogUtil.d(TAG, "saveOrUpdateConferenceList->conf execute finish.setTrans after");
				ret.errorCode = 0;
			}
			else
			{
                LogUtil.w(TAG, "saveConference->db is null");
				ret.errorCode = 159;
			}
		}
		
		catch (IllegalStateException ex)
		{
			// An IllegalStateException gives 150 and any other exception 156; both leave the
			// transaction unmarked, so it rolls back.
			ex.printStackTrace();
			ret.errorCode = 150;
			LogUtil.w(TAG, "saveOrUpdateConferenceList->IllegalStateException=>%s", ex.toString());
		}
	    catch (Exception ex)
	    {
	        LogUtil.e(TAG, "saveOrUpdateConferenceList->exception,%s", ex.toString());
	        ret.errorCode = 156;
	    }
		finally
		{
		    // Statements are closed before the transaction ends and before the database is handed
		    // back to the helper.
		    if (statement != null)
		    {
		    	statement.close();
		    }
            if (partStatement != null)
            {
                partStatement.close();
            }
            
            if (recurrentStatement != null)
            {
                recurrentStatement.close();
            }
            if (recurrentExceptStatement != null)
            {
            	recurrentExceptStatement.close();
            }
            if(recurrentConfTimeStatement != null)
            {
            	recurrentConfTimeStatement.close();
            }
            
			if (db != null)
			{
                LogUtil.d(TAG, "saveOrUpdateConferenceList->conf execute finish.safeEnd before");
				// Commits or rolls back, and can turn a success code into a failure code if the
				// commit fails.
				safeEndTransaction(db, ret);
                LogUtil.d(TAG, "saveOrUpdateConferenceList->conf execute finish.safeEnd after");
                dbHelper.close(db);
			}
		}
		return ret;
	}

	/**
	 * Writes one relation row per participant; confDetail.partList must not be null, since an
	 * exception here reaches the caller's catch and the batch rolls back.
	 */
	private void savePartyWithoutTransaction(SQLiteStatement statement, Conference confDetail)
    {
        String value;
        
        // 保存参会人信息
        for (ConferencePart part : confDetail.partList)
        {
            // Clearing every binding resets parameter 5 to NULL, so non-phone participants do not
            // inherit the phone JSON bound for an earlier row.
            statement.clearBindings();
            statement.bindLong(1, confDetail.eventID);
            statement.bindLong(2, part.inviteState);
            value = null;
            // user_account gets a user id string for type 1, an email for type 2 and a display
            // name for type 3; unknown types store an empty string.
            switch (part.partType)
            {
                case 1:
                    // 普通用户，传入用户ID
                    value = String.valueOf(part.userID);
                    break;
                case 2:
                    // 外部邮件用户，传入邮箱地址
                    value = part.email;
                    break;
                case 3:
                    // 外部电话用户
                    // display name
                    if (part.phoneContacter != null)
                    {
                        value = part.phoneContacter.getDisplayName();
                    }
                    // json object : tel->tel
                    JSONObject jsonObjPhone = new JSONObject();
                    try
                    {
                        if (part.phoneContacter != null)
                        {
                            jsonObjPhone.put("tel", part.phoneContacter.getMeetingPhoneNum());
                            jsonObjPhone.put("email", part.phoneContacter.getEmail());
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    // Phone info is stored as JSON with "tel" from getMeetingPhoneNum and "email";
                    // with no phoneContacter it is "{}". org.json drops a key whose value is null.
                    statement.bindString(5, jsonObjPhone.toString());
                    break;
                default:
                    value = "";
                    break;
            }
            // bindString rejects null, so a missing email or display name is stored as an empty
            // string.
            if (value == null)
            {
                value = "";
            }
            statement.bindString(3, value);
            statement.bindLong(4, part.partType);
            statement.execute();
        }
    }
	
	
 /**
  * Inserts one exclusion row per item using the event id held by each item rather than the
  * conference's; a null or empty list does nothing.
  */
 private void saveRecurrentExceptWithoutTransaction(SQLiteStatement statement, List<RecurrentConfExclude> recurrentConfExcludeList)
    {

        if(VerifyUtil.isNullOrEmpty(recurrentConfExcludeList))
        {
            return;
        }
        
        for(RecurrentConfExclude list : recurrentConfExcludeList)
        {
            try
            {
                // Both parameters are rebound on every pass, so no clearBindings is needed here.
                statement.bindLong(1, list.eventId);
                statement.bindLong(2,list.excludeDate);
                statement.execute();
            }
            catch (SQLiteConstraintException e)
            {
                // 违反约束时跳过该条，继续保存
                LogUtil.w(TAG, "saveRecurrentExceptWithoutTransaction-> SQLiteConstraintException,continue.%s", e.toString());
            }
        }   
    }
    
 /**
  * Same pattern as the exclusion saver: one row per occurrence, skipping rows that break a
  * constraint so the rest still save.
  */
 private void saveRecurrentConfTimeWithoutTransaction(SQLiteStatement statement, List<RecurrentConfTime> recurrentConfTimeList)
    {

       if(VerifyUtil.isNullOrEmpty(recurrentConfTimeList))
       {
    	   return;
       }
       
       for(RecurrentConfTime list : recurrentConfTimeList)
       {
           try
           {
                statement.bindLong(1, list.eventID);
                statement.bindLong(2,list.startTime);
                statement.bindLong(3, list.endTime);
                statement.execute();
           }
           catch (SQLiteConstraintException e)
           {
               // 违反约束时跳过该条，继续保存
               LogUtil.w(TAG, " saveRecurrentConfTime-> sqliteConstraintException,continue.%s", e.toString());
           }
           
       }
        
    }

   /**
    * Writes a property row only for recurrent conferences that carry recurrentprop; a recurrent
    * conference without one is logged and left without a property row.
    */
   private void saveRecurrentPropertyWithoutTransaction(SQLiteStatement statement, Conference confDetail)
    {
       //判断该会议是否是重复性会议 
	   if(confDetail.isRecurrent)
       {
	     if(confDetail.recurrentprop == null) 
	     {
	    	 LogUtil.i(TAG , "single recurrent conference event id :"+confDetail.eventID+
	    			 " ConferenceName:"+confDetail.confName );
	    	 return ;
	     }
	     // Bind order follows INSERT_RECURRENT_SQL: recurrent_type at 1 and event_id at 2. Week
	     // days and month days go out as comma strings that RecurrentHelper parses back on read.
	     statement.bindLong(1,confDetail.recurrentprop.recurrentType);
         statement.bindLong(2,confDetail.eventID);
	     statement.bindLong(3,confDetail.recurrentprop.interval);
	     statement.bindString(4,confDetail.recurrentprop.frequency);
	     statement.bindLong(5, confDetail.recurrentprop.setPos);
	     //以逗号分隔--》星  期
	     statement.bindString(6,confDetail.recurrentprop.toWeekDayString());
	     //以逗号分隔 --》天
	     statement.bindString(7, confDetail.recurrentprop.toMonthDayString());
	     statement.bindLong(8, confDetail.recurrentprop.month);
	     statement.bindLong(9, confDetail.recurrentprop.repeatCount);
	     statement.bindLong(10, confDetail.recurrentprop.repeatStartTime);
	     statement.bindLong(11, confDetail.recurrentprop.repeatEndTime);
	     statement.execute();  
       }
        
    }
	
	/**
	 * Binds all 35 placeholders of INSERT_CONF_SQL by position; nullable strings become empty
	 * strings because bindString rejects null.
	 */
	private void saveConfWithoutTransaction(SQLiteStatement statement, Conference confDetail)
    {
        statement.bindString(1, (confDetail.confAddress == null ? "" : confDetail.confAddress));
        // A conference date of 0 is filled in by createConfDate before binding, which also changes
        // the caller's object.
        if (0 == confDetail.confDate)
        {
            confDetail.createConfDate();
        }
        statement.bindLong(2, confDetail.confDate);
        statement.bindString(3, (confDetail.confDesc == null ? "" : confDetail.confDesc));
        statement.bindString(4, (confDetail.confPwd == null ? "" : confDetail.confPwd));
        statement.bindLong(5, confDetail.confState);
        statement.bindLong(6, confDetail.endTime);
        statement.bindLong(7, confDetail.hosterID);
        statement.bindString(8, (confDetail.hosterName == null ? "" : confDetail.hosterName));
        statement.bindString(9, (confDetail.hosterPwd == null ? "" : confDetail.hosterPwd));
        statement.bindLong(10, confDetail.confID);
        statement.bindLong(11, (confDetail.isGnetConf ? 1 : 0));
        statement.bindLong(12, (confDetail.isRecurrent ? 1 : 0));
        statement.bindLong(13, (confDetail.isWholeDayConf ? 1 : 0));
        statement.bindString(14, (confDetail.confName == null ? "" : confDetail.confName));
        statement.bindLong(15, confDetail.relateDiscussionID);
        statement.bindString(16, "");
        statement.bindLong(17, confDetail.startTime);
        statement.bindString(18, (confDetail.timezone == null ? "" : confDetail.timezone));
        // categories is an int stored through its decimal string.
        statement.bindString(19, String.valueOf(confDetail.categories));
        statement.bindLong(20, confDetail.eventID);
        statement.bindLong(21, confDetail.lastUpdateTime);
        statement.bindLong(22, confDetail.billingCode);
        // local_update_time is set to now on every save; getMaxLocalUpdateTime reads the largest
        // of these.
        statement.bindLong(23, (DateUtil.getNowTimestamp()));
        statement.bindLong(24, confDetail.eventSource);
        statement.bindLong(25, confDetail.lastSyncDate);
        statement.bindString(26, (confDetail.externalId == null ? "" : confDetail.externalId));
        statement.bindString(27, (confDetail.extrasInfo == null ? "" : confDetail.extrasInfo));
        statement.bindLong(28, confDetail.parentEventId);
        statement.bindString(29, (confDetail.roomId == null ? "" : confDetail.roomId));
        statement.bindLong(30, confDetail.importance? 1 : 0);
        statement.bindLong(31, confDetail.allow_ext_attend ? 1 : 0);
        // The rooms field is stored in the device column, and createConferenceFromCursor reads it
        // back into rooms.
        statement.bindString(32, (confDetail.rooms == null ? "" : confDetail.rooms));
        statement.bindLong(33, confDetail.isAllowHardware ? 1 : 0);
        statement.bindLong(34, confDetail.isAllowBox ? 1 : 0);
        statement.bindLong(35, confDetail.isAllowLync ? 1 : 0);
        statement.execute();
    }
	
	
	/**
	 * Builds the overlap test for the interval [startTime, endTime]: a row starts inside it, ends
	 * inside it, or covers it. For 100 to 200: 150-250 matches the first case, 50-120 the second,
	 * 50-300 the third; 200-300 matches none, so back-to-back meetings do not conflict.
	 * Locale.ROOT keeps the %d digits ASCII.
	 */
	private String createExistConfSelection(String source, long startTime, long endTime)
    {
        String selection = " ((" + source + "." + "start_time" + " >= %d  and "
                + source + "." + "start_time" + " < %d ) or ("
                + source + "." + "end_time" + " > %d  and " + source + "."
                + "end_time" + " <= %d ) or (" + source + "." + "start_time"
                + " <= %d  and " + source + "." + "end_time" + " >= %d ))";
        return String.format(Locale.ROOT, selection, startTime, endTime, startTime, endTime, startTime, endTime);
    }
	
	/**
	 * Looks for a non-recurrent conference of userId that overlaps the range, skipping cancelled
	 * ones (state 5), memberships with invite_state 2 and the conference with eventId itself, so
	 * editing a meeting does not conflict with its own stored copy.
	 */
	private String createExistConflictConfSql(String source, long eventId, int userId, long startTime, long endTime)
    {
        StringBuffer selections = new StringBuffer();
        selections.append(" select c.").append("event_id");
        selections.append(" from ").append("conference").append("  as c");
        selections.append(" join ").append("conf_member_relation").append(" as m");
        selections.append(" on (c.").append("event_id");
        selections.append(" = m.").append("event_id");
        selections.append(")");
        selections.append(" where m.").append("user_account");
        selections.append(" = ").append(userId);
        selections.append(" AND " + createExistConfSelection(source, startTime, endTime));
        selections.append(" AND c.").append("conf_state");
        selections.append(" != ").append(5);
        selections.append(" AND m.").append("invite_state");
        selections.append(" != ").append(2);
        // 过滤相同的会议
        selections.append(" AND c.").append("event_id");
        selections.append(" != ").append(eventId);
        selections.append(" AND c.").append("is_recurrent");
        selections.append(" = 0");
        return selections.toString();
    }
	
	/**
	 * Same filters for recurrent conferences, but the overlap is tested on occurrence times
	 * through the rt alias, so each occurrence row is checked.
	 */
	private String createExistRecConflictConfSql(String source, long eventId, int userId, long startTime, long endTime)
    {
        StringBuffer selections = new StringBuffer();
        selections.append(" select c.").append("event_id");
        selections.append(" from ").append("conference").append("  as c");
        selections.append(" join ").append("conf_member_relation").append(" as m");
        selections.append(" on (c.").append("event_id");
        selections.append(" = m.").append("event_id");
        selections.append(") ");
        selections.append("join ").append("recurrent_conf_time").append(" as rt ");
        selections.append(" on c.").append("event_id")
            .append(" = rt.").append("event_id");
        selections.append(" where m.").append("user_account");
        selections.append(" = ").append(userId);
        selections.append(" AND " + createExistConfSelection(source, startTime, endTime));
        selections.append(" AND c.").append("conf_state");
        selections.append(" != ").append(5);
        selections.append(" AND m.").append("invite_state");
        selections.append(" != ").append(2);
        // 过滤相同的会议
        selections.append(" AND c.").append("event_id");
        selections.append(" != ").append(eventId);
        selections.append(" AND c.").append("is_recurrent");
        selections.append(" = 1");

        return selections.toString();
    }
	
	/**
     * 根据startTime，endTime区间判断开会时间是否冲突
     */
    public synchronized ReturnMessage queryExistConflictConf(long eventId, int userId, long startTime, long endTime)
    {
        // errorCode 0 here means a conflict was found; -1 means none was found or an error
        // occurred. If the database is null or refused, errorCode keeps the ReturnMessage default.
        ReturnMessage ret = new ReturnMessage();
        String sql = createExistConflictConfSql("c", eventId, userId, startTime, endTime);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        Cursor recurrentConfCursor = null;
        try
        {
            db = dbHelper.getReadableDatabase();
            if (db != null && dbHelper.isDBNotLock(db))
            {
                // Plain conferences are checked first; occurrences are queried only when no plain
                // conflict exists. The early returns still run finally, which closes both cursors
                // and the database.
                cursor = db.rawQuery(sql, null);
                
                if (cursor != null && cursor.moveToFirst())
                {
                    ret.errorCode = 0;
                    return ret;
                }
                else
                {
                    // 查询重复性会议
                    recurrentConfCursor = db.rawQuery(createExistRecConflictConfSql("rt", eventId, userId, startTime, endTime), null);
                    
                    if (recurrentConfCursor != null && recurrentConfCursor.moveToFirst())
                    {
                        ret.errorCode = 0;
                        return ret;
                    }
                    
                    ret.errorCode = -1;
                }
            }
        }

        catch (Exception ex)
        {
            LogUtil.e(TAG, " queryExsistConflictConf-> db Ecveption!%s", ex.toString());
            ret.errorCode = -1;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
            if (recurrentConfCursor != null)
            {
                recurrentConfCursor.close();
                recurrentConfCursor = null;
            }
            if (db != null)
            {
                dbHelper.close(db);
            }
        }
        return ret;
    }
	
	/**
	 * 删除会议所有的相关信息:会议 参会人
	 * @param eventId 会议ID
	 * @return 成功或失败消息；
	 */
	public synchronized ReturnMessage delConference(long eventId)
	{
        // Ids of zero or less return 101 without touching the database.
        if (eventId <= 0)
        {
            LogUtil.d(TAG, "delConference->param of eventId less or equal than 0");
            return new ReturnMessage(101);
        }
        
		ReturnMessage ret = new ReturnMessage();
		SQLiteDatabase db = null;
		try
		{
			db = dbHelper.getWritableDatabase();
			if (db != null && dbHelper.isDBNotLock(db))
			{
                // The cascading delete runs in a transaction, so either all five tables are
                // cleared for the event or none are.
                db.beginTransaction();
                deleteConfWithoutTransaction(db, eventId);
                
                db.setTransactionSuccessful();
				// Reports 0 even when no conference row existed, because the delete count is not
				// checked.
				ret.errorCode = 0;
				
                LogUtil.i(TAG, "delConference->delete success, eventId = %d", eventId);
			}
			else
			{
                LogUtil.e(TAG, "delConference->db is null or locked");
				ret.errorCode = 155;
			}
		}
		
		catch (IllegalStateException ex)
		{
		    ret.errorCode = 150;
            LogUtil.w(TAG, "delConferenceIllegalStateException=>,%s", ex.toString());
		}
		catch (SQLException e)
		{
		    LogUtil.e(TAG, "delConference->sqlite exception.%s", e.toString());
		    ret.errorCode = 156;
		}
		finally
		{
		    if (db != null)
		    {
		        safeEndTransaction(db, ret);
		        dbHelper.close(db);
		    }
		}
		return ret;
	}
	
	/**
	 * 修改会议出席人邀请状态
	 * @param eventId 会议ID
	 * @param realUserId 出席人ID
	 * @param handleState 邀请状态
	 * @return 成功或失败消息；
	 */
	public synchronized ReturnMessage updateConfInviteState(long eventId, int realUserId, int handleState)
	{
        // Both ids must be positive, otherwise 101.
        if (realUserId <= 0 || eventId <= 0)
        {
            LogUtil.d(TAG, "updateConfInviteState->param of userID or eventId less or equal than 0");
            return new ReturnMessage(101);
        }
        
		ReturnMessage ret = new ReturnMessage();
		String whereClause = "event_id" + '=' + eventId + " and " + "user_account" + '=' + realUserId;
		ContentValues values = new ContentValues();
		
		values.put("invite_state", handleState);
		
		SQLiteDatabase db = null;
		
		try
		{
			db = dbHelper.getWritableDatabase();
			if (db != null && dbHelper.isDBNotLock(db))
			{
				// Only an existing relation row is updated; no row is created for a user who is
				// not yet a participant.
				int result = db.update("conf_member_relation", values, whereClause, null);
				if (result > 0)
				{
				    ret.errorCode = 0;
				    LogUtil.i(TAG, "updateConfInviteState->operate success, eventId = %d, partId = %d, handleState = %d", eventId, realUserId, handleState);
				    // 更新本地更新时间为当前时间
				    updateLocalUpdateTimeWithoutTransaction(db, String.valueOf(eventId), DateUtil.getNowTimestamp());
                    // The local update time is bumped outside any transaction, so the invite
                    // change stays even if this second update changes no row.
                    LogUtil.i(TAG, "delConference-> update local update time, eventId = %d ,result = %d ", eventId, result);
				}
				else
				{
				    ret.errorCode = -1;
				    LogUtil.i(TAG, "updateConfInviteState->result = %d", result);
				}
			}
			else
			{
                LogUtil.e(TAG, "updateConfInviteState->db is null or locked");
				ret.errorCode = 155;
			}
		}
		
		catch (IllegalStateException ex)
		{
		    ret.errorCode = 150;
            LogUtil.w(TAG, "updateConfInviteState"+"IllegalStateException"+"=>%s", ex.toString());
		}
		
		catch (SQLException e)
		{
		    LogUtil.e(TAG, "updateConfInviteState->sqlite exception.%s", e.toString());
		    ret.errorCode = 156;
		}

		finally
		{
		    if (db != null)
		    {
		        dbHelper.close(db);
		    }
		}
		return ret;
	}
	
	/**
	 * Loads the participants of one event on a database the caller keeps open and closes; it is
	 * not synchronized and never closes db. The left join with contacter fills name, avatar,
	 * phones, email, position and department for user participants; other types get NULLs there.
	 * Rows are ordered by real_name_en, which SQLite sorts with NULLs first in ascending order.
	 */
	public ReturnMessage queryConfPartListWithoutTransaction(SQLiteDatabase db, long eventID)
	{
	    ReturnMessage ret = new ReturnMessage();
	    StringBuilder stmt = new StringBuilder();
	    stmt.append("select ").append("m.").append("user_account");
        stmt.append(", m.").append("user_type");
        stmt.append(", m.").append("invite_state");
        stmt.append(", m.").append("phone_external_info");
        stmt.append(", c.").append("real_name");
	    stmt.append(", c.").append("avatar_url");
        stmt.append(", c.").append("mobilephone");
        stmt.append(", c.").append("workphone");
        stmt.append(", c.").append("email");
        stmt.append(", c.").append("position");
        stmt.append(", c.").append("dept_name");
	    stmt.append(" from ").append("conf_member_relation").append(" as m");
	    stmt.append(" left join ").append("contacter").append(" as c");
	    stmt.append(" on c.").append("userid").append(" = m.").append("user_account");
	    stmt.append(" where m.").append("event_id").append(" = ").append(eventID);
	    
        stmt.append(" ORDER BY c.").append("real_name_en");
	    
	    Cursor cursor = null;
        try
        {
            cursor = db.rawQuery(stmt.toString(), null);
            List<ConferencePart> partList = new ArrayList<ConferencePart>();
            
            if (cursor != null)
            {
                // create participants list
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    String key = "";
                    // user_type is narrowed to a byte before the switch; the values used are 1, 2
                    // and 3.
                    byte partType = (byte) cursor.getInt(1);
                    int inviteState = cursor.getInt(2);
                    String phoneExternalInfo = cursor.getString(3);
                    ConferencePart part = null;
                    switch (partType)
                    {
                        case 1:
                        {
                            key = cursor.getString(0);
                            part = new ConferencePart();
                            // user_account is text, so the id is parsed back to an int for user
                            // participants.
                            part.userID = StringUtil.parseStringToInt(key);
                            part.partType = partType;
                            // extra infomation
                            part.realName = cursor.getString(4);
                            part.avatarUrl = cursor.getString(5);
                            part.phoneNumber = cursor.getString(6);
                            part.workphone = cursor.getString(7);
                            part.email = cursor.getString(8);
                            part.position = cursor.getString(9);
                            part.deptName = cursor.getString(10);
                            break;
                        }
                        // for external type
                        case 2:
                        {
                            key = cursor.getString(0);
                            // For email participants the stored user_account is the address,
                            // wrapped in an ExternalContact of the same type.
                            part = ConferencePart.fromEmail(new ExternalContact(partType, key));
                            break;
                        }
                        case 3:
                        {
                            key = cursor.getString(0);
                            // Phone participants are rebuilt from the stored display name and the
                            // JSON in phone_external_info.
                            part = ConferencePart.fromTelephoneTag(key, phoneExternalInfo);
                            break;
                        }
                        // Unknown types still add a null entry to the list, so callers walking
                        // partList must allow null elements.
                        default:
                            part = null;
                            break;
                    }
                    
                    if (part != null)
                    {
                        part.inviteState = inviteState;
                    }
                    partList.add(part);
                    
                    cursor.moveToNext();
                }
                
                // On success errorCode is not set and keeps the ReturnMessage default; callers
                // check isSuccessFul.
                ret.body = partList;
            }
            else
            {
                LogUtil.e(TAG, "queryConfPartListWithoutTransaction cursor is null");
                ret.errorCode = 159;
            }
        }
        
        catch (IllegalStateException ex)
        {
            ret.errorCode = 150;
            LogUtil.w(TAG, "updateConfInviteState"+"IllegalStateException"+"=>%s", ex.toString());
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "queryConfPartListWithoutTransaction error .%s", e.toString());
            ret.errorCode = 159;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
	    
	    return ret;
	}

	/**
	 * 根据会议ID与参会人删除指定参与单位或用户的会议信息
	 * @param eventId 会议ID
	 * @param realUserId 出席人ID
	 * @param part 出席人，外部邮件用户时按Email地址删除
	 * @return 成功或失败消息；
	 */
	public synchronized ReturnMessage delConfPart(long eventId, int realUserId, ConferencePart part)
	{
		// Only the event id is validated; a zero realUserId is allowed and moves the match to the
		// part argument.
		if (eventId <= 0)
		{
            LogUtil.d(TAG, "delConfPart->param of eventId or partId invalid");
			return new ReturnMessage(101);
		}
	    
		ReturnMessage ret = new ReturnMessage();

		String queryValue = null;
		
		// A positive realUserId wins. Otherwise an email participant (type 2) is matched by its
		// address and a phone participant (type 3) by its display name, as savePartyWithoutTransaction
		// stores them in user_account. The value is bound as a parameter.
		if (realUserId > 0)
		{
			queryValue = realUserId + "";
		}
		else if (part != null && part.partType == 2)
		{
			queryValue = String.valueOf(part.email);
		}
		else if (part != null && part.partType == 3 && part.phoneContacter != null)
		{
			queryValue = part.phoneContacter.getDisplayName();
		}
		//组织过滤条件
		StringBuilder selection = new StringBuilder();
		selection.append("event_id").append('=').append(eventId);
		String[] selectionArgs = null;
		// When neither an id, an email nor a phone name was found, the filter is event_id alone.
		// Every participant of the event is then deleted.
		if (!VerifyUtil.isNull(queryValue))
		{
		    selection.append(" AND ").append("user_account").append("=?");
		    selectionArgs = new String[]{queryValue};
		}
		LogUtil.d(TAG, "QueryValue: " + queryValue);
		SQLiteDatabase db = null;
		try
		{
			db = dbHelper.getWritableDatabase();
			if (db != null && dbHelper.isDBNotLock(db))
			{
				// The number of deleted rows is returned in body; zero matches is still success
				// with code 0.
				int count = db.delete("conf_member_relation", selection.toString(), selectionArgs);
				ret.errorCode = 0;
                ret.body = count;
                LogUtil.i(TAG, "delConfPart-> update local update time, eventId = %d ,result = %d ", eventId, count);
                // 更新本地更新时间为当前时间
                updateLocalUpdateTimeWithoutTransaction(db, String.valueOf(eventId), DateUtil.getNowTimestamp());
			}
			else
			{
                LogUtil.e(TAG, "delConfPart->db is null or locked");
				ret.errorCode = 155;
			}
		}
		
		catch (IllegalStateException ex)
		{
            ret.errorCode = 150;
            LogUtil.w(TAG, "delConfPartIllegalStateException=>%s", ex.toString());
		}
		
		catch (SQLException e)
		{
		    LogUtil.e(TAG, "delConfPart->sqlite exception.%s", e.toString());
		    ret.errorCode = 156;
		}

		finally
		{
		    if (db != null)
		    {
		        dbHelper.close(db);
		    }
		}
		return ret;
	}

	/**
	 * 批量插入会议参会人信息
	 * @param eventId 会议ID
	 * @param partList 出席人列表
	 * @return 成功或失败消息；
	 */
	public synchronized ReturnMessage saveOrUpdateConfPartList(long eventId, List<ConferencePart> partList)
	{
	    // Rejects a non-positive event id and a null or empty list with 101.
	    if (eventId <= 0 || partList == null || partList.size() <= 0)
		{
            LogUtil.d(TAG, "savePartList->param of eventId or partList is null");
			return new ReturnMessage(101);
		}
	    
		ReturnMessage ret = new ReturnMessage();
		//开启事务
		SQLiteDatabase db = null;
		
		try
		{
			db = dbHelper.getWritableDatabase();
			if (db != null && dbHelper.isDBNotLock(db))
			{
				// All participant rows and the update-time bump commit together.
				db.beginTransaction();

				// 保存参会人信息
				ContentValues values = new ContentValues();
				for (ConferencePart part : partList)
				{
					// One ContentValues is reused and cleared after each row, so
					// phone_external_info set for a phone participant does not carry over to the
					// next row.
					values.put("event_id", eventId);
					
		            String key = "";
					// Same key mapping as savePartyWithoutTransaction, except that the phone JSON
					// takes "tel" from getFirstNumber. Unknown types store an empty user_account.
					if (1 == part.partType)
					{
	                    key = String.valueOf(part.userID);
					}
					else if (2 == part.partType)
					{
					    key = part.email;
					}
					else if (3 == part.partType)
					{
					    // 外部用户，且为电话邀请方式
					    if (part.phoneContacter != null)
					    {
					        // display name
					        key = part.phoneContacter.getDisplayName();
					        // json object : tel->tel
	                        JSONObject jsonObjPhone = new JSONObject();
	                        try
	                        {
	                            jsonObjPhone.put("tel", part.phoneContacter.getFirstNumber());
	                            jsonObjPhone.put("email", part.phoneContacter.getEmail());
	                        }
	                        catch (JSONException e)
	                        {
	                            e.printStackTrace();
	                        }
	                        values.put("phone_external_info", jsonObjPhone.toString());
					    }
                    }
					
					values.put("user_account",key);
					values.put("invite_state", part.inviteState);
					values.put("user_type", part.partType);
					
					// CONFLICT_REPLACE overwrites a row whose key clashes with this one, so
					// re-saving a participant updates its invite state.
					db.insertWithOnConflict("conf_member_relation", null, values,SQLiteDatabase.CONFLICT_REPLACE);
					values.clear();
				}
                // 更新本地更新时间为当前时间
                updateLocalUpdateTimeWithoutTransaction(db, String.valueOf(eventId), DateUtil.getNowTimestamp());
				// On success errorCode is never set explicitly and keeps the ReturnMessage
				// default.
				db.setTransactionSuccessful();
			}
			else
			{
                LogUtil.e(TAG, "savePartList->db is null or locked");
				ret.errorCode = 155;
			}
		}
		
        catch (IllegalStateException ex)
        {
            ret.errorCode = 150;
            LogUtil.w(TAG, "saveOrUpdateConfPartListIllegalStateException=>%s", ex.toString());
        }
        
        catch (SQLException e)
        {
            LogUtil.e(TAG, "savePartList->sqlite exception.%s", e.toString());
            ret.errorCode = 156;
        }
		
		finally
		{
			if (db != null)
			{
			    safeEndTransaction(db, ret);
				
				dbHelper.close(db);
			}
		}
		return ret;
	}

    /**
     * Returns the event's exclusion rows as a list on the caller's database, which it does not
     * close. A non-positive id or null db gives -1; no rows gives an empty list with the default
     * code.
     */
    public synchronized ReturnMessage queryRecurrentConfExcludeWithoutTransaction(SQLiteDatabase db, long eventId)
    {
        ReturnMessage ret = new ReturnMessage();
        if(eventId <= 0)
        {
        	ret.errorCode = -1;
        	return ret;	
        }
        String selection = "event_id"+" = ? ";
        String []args = new String[]{ String.valueOf(eventId) };
        Cursor cursor = null;
        
        try
        {
        	if(null == db)
        	{
        		ret.errorCode = -1;
        		return ret;
        	}
        		// The first argument true makes this a SELECT DISTINCT, so duplicate (event_id,
        		// exclude_date) rows come back once.
        		cursor = db.query(true, "recurrent_conf_exclude", RECURRENT_CONF_EXCLUDE_COLUMN,
        				selection, args, null, null, null, null);
        	
        	if(cursor != null)
        	{
        	    List<RecurrentConfExclude> recurrentConfExcludeList = new ArrayList<RecurrentConfExclude>();
        		cursor.moveToFirst();
        		while(!cursor.isAfterLast())
        		{
        			RecurrentConfExclude recExcept = createRecurrentConfExcludeFromCursor(cursor);
        			if(recExcept != null)
        			{
        				recurrentConfExcludeList.add(recExcept);
        			}
        			cursor.moveToNext();
        		}
        		ret.body = recurrentConfExcludeList;
        	}
        	else
        	{
        		ret.errorCode = -1;
        	}
        }
        
        catch (Exception e)
        {
        	ret.errorCode = -1;
        	e.printStackTrace();
        	LogUtil.e(TAG, " queryRecurrentConfExcludeWithoutTransaction-> Exception ! %s", e.toString());
        }
        finally
        {
        	if(cursor != null)
        	{
        		cursor.close();
        	}
        }
        
        return ret;
    }

    /**
     * Reads index 0 as event_id and 1 as exclude_date per RECURRENT_CONF_EXCLUDE_COLUMN; it always
     * returns an object.
     */
    private RecurrentConfExclude createRecurrentConfExcludeFromCursor(Cursor cursor)
    {
    	RecurrentConfExclude recurrentConfExcept = new RecurrentConfExclude();
    	recurrentConfExcept.eventId = cursor.getLong(0);
    	recurrentConfExcept.excludeDate = cursor.getLong(1);
        return recurrentConfExcept;
    }
	
    /**
     * Loads the recurrence property on the caller's database, still checked with isDBNotLock, and
     * never closes it. A non-positive id returns 101 and a missing row 157.
     */
    public ReturnMessage queryRecurrentConfPropWithoutTransaction(SQLiteDatabase db, long confId)
    {
        if (confId <= 0)
        {
            LogUtil.w(TAG, "queryRecurrentConfPropWithoutTransaction-> param of eventId less than 0");
            return new ReturnMessage(101);
        }
          
        ReturnMessage ret = new ReturnMessage();
        StringBuffer selection = new StringBuffer();
        
        selection.append("event_id").append(" = ").append(confId);
        
        LogUtil.d(TAG, "queryRecurrentConfPropWithoutTransaction->selection = %s", selection.toString());
        
        Cursor cursor = null;
        try
        {
        	if(db != null && dbHelper.isDBNotLock(db))
        	{
                cursor = db.query("recurrent_conf_property", QUERY_RECURRENT_CONF_PROPERTY_COLUMNS, selection.toString(), null, null, null, null);
                if (cursor != null && cursor.moveToFirst())
                {
                    RecurrentConfProperty recurrentConfProp = new RecurrentConfProperty();
                    recurrentConfProp.eventID = cursor.getLong(0);
                    recurrentConfProp.recurrentType =cursor.getInt(1);
                    recurrentConfProp.interval = cursor.getInt(2);
                    recurrentConfProp.frequency = cursor.getString(3);
                    recurrentConfProp.setPos =cursor.getInt(4);
                    // byday and bymonthday are parsed back from the comma strings written by
                    // saveRecurrentPropertyWithoutTransaction.
                    recurrentConfProp.weekDayList = RecurrentHelper.getWeekDayListByString(cursor.getString(5));
                    recurrentConfProp.monthDayList = RecurrentHelper.getByMonthDayListByString(cursor.getString(6));
                    recurrentConfProp.month = cursor.getInt(7);
                    recurrentConfProp.repeatCount = cursor.getInt(8);
                    recurrentConfProp.repeatStartTime = cursor.getLong(9);
                    recurrentConfProp.repeatEndTime = cursor.getLong(10);
                    ret.errorCode = 0;
                    ret.body = recurrentConfProp;
                }
                else
                {
                    LogUtil.w(TAG, "queryRecurrentConfPropWithoutTransaction->cursor is null or move to first failure");
                    ret.errorCode = 157;
                }
        	} 
        	else
        	{
        		LogUtil.w(TAG, "queryRecurrentConfPropWithoutTransaction->db is null or locked");
        		ret.errorCode = 155;
        	}
        }
        
        catch (IllegalStateException ex)
        {
        	ret.errorCode = 150;
            LogUtil.w(TAG, "queryRecurrentConfPropWithoutTransaction->%s", ex.toString());
        }
        catch(SQLException e)
        {
        	LogUtil.w(TAG, "queryRecurrentConfPropWithoutTransaction->exception.%s", e.toString());
        	ret.errorCode = 156;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
     
        }
        
        return ret;   
    }
   
    /**
     * 保存会议分享人信息
     * @param shareuserId 分享人ID
     * @return 成功或失败消息
     */
    public synchronized ReturnMessage saveShareUser(int shareuserId)
    {
        // A non-positive id returns 101.
        if (shareuserId <= 0)
        {
            LogUtil.d(TAG, "saveShareUser->param of shareUserId less or equal than 0");
            return new ReturnMessage(101);
        }
        
        ReturnMessage ret = new ReturnMessage();
        SQLiteDatabase db = null;
        
        try
        {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db))
            {
                ContentValues values = new ContentValues();
                values.put("share_userid", shareuserId);
                // With CONFLICT_IGNORE, insertWithOnConflict returns -1 when the row is ignored or
                // the insert fails, so adding a user already in the table reports -1.
                long id = db.insertWithOnConflict("conf_share_user", null, values,SQLiteDatabase.CONFLICT_IGNORE);
                if (id > 0)
                {
                    ret.errorCode = 0;
                    LogUtil.i(TAG, "saveShareUser->save success, shareUserId = %d", shareuserId);
                }
                else
                {
                    LogUtil.w(TAG, "saveShareUser->error result = %d", id);
                    ret.errorCode = -1;
                }
            }
            else
            {
                LogUtil.e(TAG, "saveShareUser->db is null or locked");
                ret.errorCode = 155;
            }
        }
        
        catch (IllegalStateException ex)
        {
            ret.errorCode = 150;
            LogUtil.w(TAG, "saveShareUserIllegalStateException=>%s", ex.toString());
        }
        
        catch (SQLException e)
        {
            LogUtil.e(TAG, "saveShareUser->sqlite exception.%s", e.toString());
            ret.errorCode = 156;
        }

        finally
        {
            if (db != null)
            {
                dbHelper.close(db);
            }
        }
        return ret;
    }
    
    /**
     * 删除所有会议分享人
     * @return 成功或失败消息
     */
    public synchronized ReturnMessage delAllShareUser()
    {
       // Passing 0 makes delShareUser use an empty where clause, which SQLiteDatabase.delete
       // treats as "all rows".
       return delShareUser(0);
    }
    
    /**
     * 删除指定会议分享人
     * @param shareuserId 分享人ID
     * @return 成功或失败消息
     */
    public synchronized ReturnMessage delShareUser(int shareuserId)
    {
        // A positive id deletes only that user; zero or less deletes every share user.
        ReturnMessage ret = new ReturnMessage();
        String whereClause = "";
        if(shareuserId > 0)
        {
        	whereClause = "share_userid" + '=' +shareuserId ;
        }
        
        SQLiteDatabase db = null;
        
        try
        {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db))
            {
                int result = db.delete("conf_share_user", whereClause, null);
                // When no row was deleted only a warning is logged and errorCode keeps its
                // default.
                if (result > 0)
                {
                    ret.errorCode = 0;
                    LogUtil.i(TAG, "delShareUser->del success, shareUserId = %d", shareuserId);
                }
                else
                {
                	LogUtil.w(TAG, "delShareUser->del failed, result = %d, shareUserId = %d", result, shareuserId);
                }
            }
            else
            {
                LogUtil.e(TAG, "delShareUser->db is null or locked");
                ret.errorCode = 155;
            }
        }
        
        catch (IllegalStateException ex)
        {
            ret.errorCode = 150;
            LogUtil.w(TAG, "delShareUserIllegalStateException=>%s", ex.toString());
        }
        
        catch (SQLException e)
        {
            LogUtil.e(TAG, "delShareUser->sqlite exception.%s", e.toString());
            ret.errorCode = 156;
        }

        finally
        {
            if (db != null)
            {
                dbHelper.close(db);
            }
        }
        return ret;
    }
    
	
	/**
	 * Maps one row in CONFERENCE_QUERY_COLUMNS order to a Conference; indexes must follow that
	 * array. confDate, startTime and endTime are read with getInt.
	 */
	private Conference createConferenceFromCursor(Cursor cursor)
	{
	    // get information from cursor
		Conference confDetail = new Conference();
		confDetail.eventID = cursor.getLong(0);
		confDetail.confID = cursor.getInt(1);
		confDetail.confName = cursor.getString(2);
		confDetail.confAddress = cursor.getString(3);
		confDetail.confDate = cursor.getInt(4);
		confDetail.startTime = cursor.getInt(5);
		confDetail.endTime = cursor.getInt(6);
		confDetail.confDesc = cursor.getString(7);
		confDetail.confPwd = cursor.getString(8);
		confDetail.confState = cursor.getInt(9);
		confDetail.hosterID = cursor.getInt(10);
		confDetail.hosterName = cursor.getString(11);
		confDetail.hosterPwd = cursor.getString(12);
		confDetail.isGnetConf = (cursor.getInt(13) != 0 ? true : false);
		confDetail.isWholeDayConf = (cursor.getInt(14) != 0 ? true : false);
		confDetail.isRecurrent = (cursor.getInt(15) != 0 ? true : false);
		if (confDetail.isRecurrent)
		{
		    // For recurrent conferences the start time of the series row is also kept in
		    // oriStartTime, before callers replace startTime with an occurrence.
		    confDetail.oriStartTime = confDetail.startTime;
		}
		confDetail.timezone = cursor.getString(16);
		confDetail.relateDiscussionID = cursor.getInt(17);
	    confDetail.lastUpdateTime = cursor.getLong(18);
	    confDetail.language = cursor.getInt(19);
	    confDetail.categories = cursor.getInt(20);
		confDetail.billingCode = cursor.getInt(21);
	    confDetail.localUpdateTime = cursor.getLong(22);
	    confDetail.eventSource = cursor.getInt(23);
	    confDetail.lastSyncDate = cursor.getLong(24);
	    confDetail.externalId = cursor.getString(25);
	    confDetail.extrasInfo = cursor.getString(26);
	    // Must follow the extrasInfo assignment, since the address entity is derived from it.
	    confDetail.addressInfoEntity = confDetail.getConfAddrFromExtraInfo();
	    confDetail.parentEventId = cursor.getLong(27);
        confDetail.roomId = cursor.getString(28);
        confDetail.importance = (cursor.getInt(29) != 0 ? true : false);
        confDetail.allow_ext_attend = (cursor.getInt(30) != 0 ? true : false);
        confDetail.rooms = cursor.getString(31);
        // These three flags are true only for the stored value 1, while the earlier flags treat
        // any non-zero value as true.
        confDetail.isAllowHardware = cursor.getInt(32) == 1;
        confDetail.isAllowBox = cursor.getInt(33) == 1;
        confDetail.isAllowLync = cursor.getInt(34) == 1;
		return confDetail;
	}
	
	/**
	 * Maps the 31-column list layout, shifted by one because column 0 is the user's invite_state.
	 * allow_ext_attend, rooms and the three is_allow flags are not in this layout and keep their
	 * Conference defaults.
	 */
	private Conference getConferenceFromCursor(Cursor cursor)
    {
        // get information from cursor
        Conference confDetail = new Conference();
        confDetail.inviteState = cursor.getInt(0);
        confDetail.confID = cursor.getInt(1);
        confDetail.eventID = cursor.getLong(2);
        confDetail.confName = cursor.getString(3);
        confDetail.confAddress = cursor.getString(4);
        confDetail.confDate = cursor.getInt(5);
        confDetail.startTime = cursor.getInt(6);
        confDetail.endTime = cursor.getInt(7);
        confDetail.confDesc = cursor.getString(8);
        confDetail.confPwd = cursor.getString(9);
        confDetail.confState = cursor.getInt(10);
        confDetail.hosterID = cursor.getInt(11);
        confDetail.hosterName = cursor.getString(12);
        confDetail.hosterPwd = cursor.getString(13);
        confDetail.isGnetConf = (cursor.getInt(14) != 0 ? true : false);
        confDetail.isWholeDayConf = (cursor.getInt(15) != 0 ? true : false);
        confDetail.isRecurrent = (cursor.getInt(16) != 0 ? true : false);
        if (confDetail.isRecurrent)
        {
            confDetail.oriStartTime = confDetail.startTime;
        }
        confDetail.timezone = cursor.getString(17);
        confDetail.relateDiscussionID = cursor.getInt(18);
        confDetail.lastUpdateTime = cursor.getLong(19);
        confDetail.language = cursor.getInt(20);
        confDetail.categories = cursor.getInt(21);
        confDetail.billingCode = cursor.getInt(22);
        confDetail.localUpdateTime = cursor.getLong(23);
        confDetail.eventSource = cursor.getInt(24);
        confDetail.lastSyncDate = cursor.getLong(25);
        confDetail.externalId = cursor.getString(26);
        confDetail.extrasInfo = cursor.getString(27);
        confDetail.addressInfoEntity = confDetail.getConfAddrFromExtraInfo();
        confDetail.parentEventId = cursor.getLong(28);
        confDetail.roomId = cursor.getString(29);
        confDetail.importance = (cursor.getInt(30) != 0 ? true : false);
        return confDetail;
    }
	
    /**
     * 取消父会议ID下的其他会议
     * 
     * @param parentEventId
     * @return 成功或失败消息；
     */
    public synchronized ReturnMessage cancelConfByParentEventId(long parentEventId)
    {
        // Cancels every child of parentEventId by setting state 5 and bumping local_update_time;
        // the parent itself and children already cancelled are left untouched. A non-positive id
        // returns -1.
        ReturnMessage ret = new ReturnMessage();

        if (parentEventId <= 0)
        {
            ret.errorCode = -1;
            return ret;
        }

        SQLiteDatabase db = null;
        try
        {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db))
            {
                ContentValues values = new ContentValues();
                values.put("conf_state", 5);
                values.put("local_update_time", DateUtil.getNowTimestamp());

                String whereClause =
                    "parent_event_id" + "=" + parentEventId + " AND " + "event_id"
                        + " != " + parentEventId + " AND " + "conf_state" + " != " + 5;
                
                // Zero updated rows is still success, because a parent with no children stored
                // locally is a normal case.
                int nUpdateRows = db.update("conference", values, whereClause, null);
                // 更新行数为0或大于0均为成功
                if (nUpdateRows > 0)
                {
                    ret.errorCode = 0;
                }
                else
                {
                    // 更新行数为0，可能为更新的会议在数据库不存在
                    LogUtil.e(TAG, "cancelConfByParentEventId-> cancelConf success updated rows is 0");
                    ret.errorCode = 0;
                }
            }
            else
            {
                ret.errorCode = 159;
                LogUtil.e(TAG, "cancelConfByParentEventId->Cancel conf failed");
            }
        }
        catch (IllegalStateException ex)
        {
            ret.errorCode = 150;
            LogUtil.w(TAG, "cancelConfIllegalStateException=>%s", ex.toString());
        }
        catch (Exception e)
        {
            ret.errorCode = 159;
            LogUtil.e(TAG, " cancelConf failed .%s", e.toString());
        }
        finally
        {
            if (db != null)
            {
                dbHelper.close(db);
            }
        }
        return ret;
    }
	
    /**
     * 取消会议
     * @param eventId
     * @return 成功或失败消息；
     */
    public synchronized ReturnMessage cancelConf(long eventId)
    {
    	// Delegates with isAutoExited false.
    	return cancelConf(eventId, false);
    }
    
	/**
	 * 取消会议，置为已取消状态
	 * @param eventId
	 * @return 成功或失败消息；
	 */
	public synchronized ReturnMessage cancelConf(long eventId, boolean isAutoExited)
	{
		
		ReturnMessage ret = new ReturnMessage();

		SQLiteDatabase db = null;
		try
		{
			db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db))
            {
                ContentValues values = new ContentValues();
                values.put("conf_state", 5);
                
                values.put("local_update_time", DateUtil.getNowTimestamp());
                
                // Skips the row when it is already cancelled, so its local_update_time is not
                // bumped again. The event id is not validated, and success is reported whether or
                // not a row changed.
                String whereClause = "event_id" + "=" + eventId+" AND "+"conf_state"+" != "+5;
                
                db.update("conference", values, whereClause, null);
                ret.errorCode = 0;
            }
            else
            {
                ret.errorCode = 159;
                LogUtil.e(TAG, "Cancel conf failed");
            }
		}
		catch (IllegalStateException ex)
		{
		    ret.errorCode = 150;
            LogUtil.w(TAG, "cancelConfIllegalStateException=>%s", ex.toString());
		}
        catch (Exception e)
        {
        	ret.errorCode = 159;
            LogUtil.e(TAG, " cancelConf failed .%s", e.toString());
        }
		finally
		{
			if (db != null)
			{
				dbHelper.close(db);
			}
		}
		return ret;
	}
	

    /**
     * 更新G-NET会议状态
     */
    public synchronized ReturnMessage updateGNetConfState(long confId, int confState)
    {
        LogUtil.i(TAG, "updateGNetConfState->enter");

        ReturnMessage ret = new ReturnMessage();
        SQLiteDatabase db = null;
        
        try
        {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db))
            {
                ContentValues values = new ContentValues();
                values.put("conf_id", confId);
                values.put("conf_state", confState);
                
                // CONFLICT_REPLACE overwrites an existing row that clashes with this insert.
                long result = db.insertWithOnConflict("gnet_conference", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // insertWithOnConflict returns the new row id, or -1 on failure, which becomes
                // errorCode -1.
                if (result > 0)
                {
                    ret.errorCode = 0;
                    LogUtil.i(TAG, "updateGNetConfState->save succ, confId: " + confId + ", confState: " + confState);
                }
                else
                {
                    LogUtil.e(TAG, "updateGNetConfState->error result: " + result);
                    ret.errorCode = -1;
                }
            }
            else
            {
                ret.errorCode = 155;
                LogUtil.e(TAG, "updateGNetConfState->db is null or locked");
            }
        }
        catch (IllegalStateException ex)
        {
            ret.errorCode = 150;
            LogUtil.w(TAG, "updateGNetConfState IllegalStateException=>%s", ex.toString());
        }
        catch (Exception e)
        {
            ret.errorCode = 159;
            LogUtil.e(TAG, "updateGNetConfState exception: %s", e.toString());
        }
        finally
        {
            if (db != null)
            {
                dbHelper.close(db);
            }
        }

        LogUtil.i(TAG, "updateGNetConfState->exit");
        
        return ret;
    }
    
    /**
     * 更新所有会议的更新时间，作为后续同步起始时间
     * @param updateTimeStamp 刷新时间戳
     * @return 0-成功；-1 失败；
     */
    public synchronized ReturnMessage updateAllLocalUpdateTime(long updateTimeStamp)
    {
        // A null event id list makes the helper update every conference row.
        return updateLocalUpdateTime(null, updateTimeStamp);
    }
    
    /**
     * eventIds is a comma-separated id list placed into IN (...), e.g. "12,15" gives "event_id in
     * ( 12,15)". When it is null or empty the where clause is null and every conference row is
     * updated. Returns 0 if any row changed, otherwise -1.
     */
    private int updateLocalUpdateTimeWithoutTransaction(SQLiteDatabase db, String eventIds, long updateTimeStamp)
    {
        ContentValues values = new ContentValues();
        values.put("local_update_time", updateTimeStamp);
        String whereClause = "event_id"+" in ( "+eventIds+")" ;
        int nCount = db.update("conference", values, VerifyUtil.isNull(eventIds) ? null : whereClause, null);
        LogUtil.i(TAG, " updateLocalUpdateTime-> update local update time, eventId = %s ,result = %d ", eventIds, nCount);
        if (nCount > 0)
        {
           return 0;
        }
        return -1;
    }
    
    /**
     * 更新会议的更新时间，作为后续同步起始时间
     * @param eventIds 需要被更新的会议事件ID，如有多个，以“，”分隔各个eventID。若此字段为空，将更新所有会议的更新时间；
     * @param updateTimeStamp 刷新时间戳
     * @return 0-成功；-1 失败；
     */
    public synchronized ReturnMessage updateLocalUpdateTime(String eventIds, long updateTimeStamp)
    {
    	LogUtil.d(TAG, " updateLocalUpdateTime-> update local update time, eventIds = %s ,updateTimeStamp = %d ", eventIds, updateTimeStamp);
        ReturnMessage ret = new ReturnMessage();
        // A timestamp of zero or less is rejected with -1.
        if (updateTimeStamp <= 0)
        {
            ret.errorCode = -1;
            return ret;
        }
        
        SQLiteDatabase db = null;
        try
        {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db))
            {
                // The helper's 0 or -1 goes into body; errorCode keeps its default unless the
                // database was refused or an exception occurred.
                ret.body = updateLocalUpdateTimeWithoutTransaction(db, eventIds, updateTimeStamp);
            }
            else
            {
                ret.errorCode = 155;
            }
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, " updateLocalUpdateTime-> update failed.%s", e.toString());
            ret.errorCode = -1;
        }
        finally
        {
            if (db != null)
            {
                dbHelper.close(db);
            }
        }
        
        return ret;
    }
    
    /**
     * 更新会议同步信息
     * @param eventId 需要被更新的会议事件ID
     * @param externalId：第三方日历的记录唯一标示
     * @param lastSyncTime：上次同步时间
     * @return 0-成功；-1 失败；
     */
    public synchronized ReturnMessage updateConfSyncData(long eventId, String externalId, Long lastSyncTime)
    {
    	LogUtil.i(TAG, " updateConfSyncData-> eventId =" + eventId + "externalId = " + externalId + ",lastSyncTime =" + lastSyncTime);
    	ReturnMessage ret = new ReturnMessage();
        // Needs a positive event id and at least one of externalId and lastSyncTime.
        if (eventId <= 0 || (externalId == null && lastSyncTime == null))
        {
            ret.errorCode = -1;
            return ret;
        }
        
        String whereClause = "event_id" + " = " + eventId;
        SQLiteDatabase db = null;
        try
        {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db))
            {
                ContentValues values = new ContentValues();
                if(externalId != null)
                {
                	values.put("external_id", externalId);
                }
                // A null or non-positive lastSyncTime is not written. If externalId is also null,
                // values stays empty, SQLiteDatabase.update throws IllegalArgumentException for
                // empty values, and the catch turns that into -1.
                if(lastSyncTime != null && lastSyncTime > 0)
                {
                	values.put("last_sync_date", lastSyncTime);
                }
                // Zero changed rows, such as an unknown event id, reports -1.
                int nCount = db.update("conference", values, whereClause, null);
                LogUtil.i(TAG, " updateConfSyncData-> result = %d ", nCount);
                if (nCount > 0)
                {
                    ret.errorCode = 0;
                    return ret;
                }
                else
                {
                    ret.errorCode = -1;
                }
            }
            else
            {
                ret.errorCode = 155;
            }
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, " updateConfSyncData-> update failed.%s", e.toString());
            ret.errorCode = -1;
        }
        finally
        {
            if (db != null)
            {
                dbHelper.close(db);
            }
        }
        
        return ret;
    }
    
    /**
     * 结束事务
     * @param db
     * @param ret 调用方的返回消息
     */
    private void safeEndTransaction(SQLiteDatabase db, ReturnMessage ret)
    {
        // Runs in finally blocks even when no transaction was begun (database locked, or an
        // exception before beginTransaction); there is nothing to end then. A commit that fails
        // after setTransactionSuccessful turns a success code in ret into 151 or 156. If
        // setTransactionSuccessful was not reached, endTransaction rolls the transaction back.
        if(db == null || !db.inTransaction())
        {
            return;
        }
        
        ret.errorCode = DBHelper.endTransaction(db, ret.errorCode, TAG);
    }
	
    /**
     * 获取最大的update time，作为后续同步起始时间
     * @return 最大时间戳；若异常，错误码为-1；
     */
    public synchronized ReturnMessage getMaxLocalUpdateTime()
    {
        
        // Returns the newest local_update_time as a Long body, 0 when the table is empty.
        ReturnMessage ret = new ReturnMessage();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = dbHelper.getReadableDatabase();
            if (db != null && dbHelper.isDBNotLock(db))
            {
                cursor = db.rawQuery(MAX_LOCAL_UPDATE_TIME_SQL, null);
                // Reading the value as a string lets a NULL from max() on an empty table be told
                // apart from a number.
                if (cursor != null && cursor.moveToFirst())
                {
                    ret.errorCode = 0;
                    String strLocalUpdateTime = cursor.getString(0);
                    if (VerifyUtil.isNull(strLocalUpdateTime))
                    {
                        ret.body = (long) 0;
                    }
                    else
                    {
                        // A value that is not a number throws NumberFormatException, which the
                        // catch reports as -1.
                        ret.body = Long.valueOf(strLocalUpdateTime);
                    }
                }
                else
                {
                    ret.errorCode = -1;
                }
            }
            else
            {
                // Unlike most methods, a refused database gives -1 here rather than 155.
                ret.errorCode = -1;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            LogUtil.e(TAG, " getMaxLocalUpdateTime-> db Exception. %s", ex.toString());
            ret.errorCode = -1;
            
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
            
            if (db != null)
            {
                dbHelper.close(db);
            }
        }
    
        return ret;
        
    }
    
    /**
     * 已有会议的会议日期
     * @param userId
     * @param startTime
     * @param endTime
     * @return
     */
    public synchronized ReturnMessage queyExsistConfDates(int userId, long startTime, long endTime)
    {
        // Returns the distinct local dates in [startTime, endTime] on which userId has a
        // conference or a recurrent occurrence, as 'YYYY-MM-DD' strings.
        ReturnMessage ret = new ReturnMessage();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = dbHelper.getReadableDatabase();
            if (db != null && dbHelper.isDBNotLock(db))
            {
                // The six arguments must follow the order of the placeholders in
                // EXIST_CONF_DATE_SQL: range and user for the plain branch, then again for the
                // occurrence branch.
                String[] selectionArgs = new String[]{String.valueOf(startTime), String.valueOf(endTime), String.valueOf(userId),
                    String.valueOf(startTime), String.valueOf(endTime), String.valueOf(userId)};
                cursor = db.rawQuery(EXIST_CONF_DATE_SQL, selectionArgs);
                if (cursor != null)
                {
                	List<String> datas = new ArrayList<String>();
                	cursor.moveToFirst();
                    while(!cursor.isAfterLast())
                    {
                    	String date = cursor.getString(0);
                        // Null dates are skipped.
                        if(!VerifyUtil.isNull(date))
                        {
                        	datas.add(date);
                        }
                        cursor.moveToNext();
                    }
                    ret.errorCode = 0;
                    ret.body = datas;
                }
                else
                {
                    ret.errorCode = -1;
                }
            }
            else
            {
                ret.errorCode = -1;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            LogUtil.e(TAG, " getMaxLocalUpdateTime-> db Exception. %s", ex.toString());
            ret.errorCode = -1;
            
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
            
            if (db != null)
            {
                dbHelper.close(db);
            }
        }
    
        return ret;
        
    }
    
    /**
     * 查询最近使用的会议地址
     * @return 成功或失败消息
     */
    public synchronized ReturnMessage queryHistoryAddrList()
    {
        //order by updated time
        String orderBy = String.format("%s DESC", "updTime");
        // Reads the whole address history, newest updTime first, and splits it by isOutsideType
        // into the map keys "outside" and "in_company"; each list keeps the newest-first order.
        ReturnMessage ret = new ReturnMessage();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = dbHelper.getReadableDatabase();
            if (db != null && dbHelper.isDBNotLock(db))
            {
                cursor = db.query("conf_address_used", HISTORY_ADDRESS_QUERY_COLUMNS, null, null, null, null, orderBy);
                // An empty table fails moveToFirst and reports 157, not an empty map, because the
                // do-while needs a first row.
                if (cursor != null && cursor.moveToFirst())
                {
                    Map<String, List<ConfAddress>> entityMap = new HashMap<String, List<ConfAddress>>();
                    List<ConfAddress> localList = new ArrayList<ConfAddress>();
                    List<ConfAddress> outsideList = new ArrayList<ConfAddress>();
                    
                    do
                    {
                        ConfAddress entity = createHistoryAddressFromCursor(cursor);
                        if (entity.isOutsideType())
                        {
                            outsideList.add(entity);
                        }
                        else
                        {
                            localList.add(entity);
                        }
                    }
                    while (cursor.moveToNext());
                    
                    ret.errorCode = 0;
                    entityMap.put("in_company", localList);
                    entityMap.put("outside", outsideList);
                    ret.body = entityMap;
                }
                else
                {
                	LogUtil.d(TAG, "queryHistoryAddrList->cursor access error");
                    ret.errorCode = 157;
                }
            }
            else
            {
                ret.errorCode = 155;
                LogUtil.w(TAG, "queryHistoryAddrList->db is null or locked");
            }
        }
        
        catch (IllegalStateException ex)
        {
            ret.errorCode = 150;
            LogUtil.e(TAG, "queryHistoryAddrList->IllegalStateException=>%s", ex.toString());
        }
        catch (Exception ex)
        {
            LogUtil.e(TAG, "queryHistoryAddrList->exception!%s", ex.toString());
            ret.errorCode = 156;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
            
            if (db != null)
            {
                dbHelper.close(db);
            }
        }
        return ret;
    }
    
    /**
     * 保存最近使用的会议地址
     * @return 成功或失败消息
     */
    public synchronized ReturnMessage saveHistoryAddress(ConfAddress entity)
    {
        // Inserts a new address row; CONFLICT_IGNORE makes an existing row that clashes win, and
        // the -1 row id is reported as -1.
        ReturnMessage ret = new ReturnMessage();
        SQLiteDatabase db = null;
        try
        {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db))
            {
                ContentValues values = new ContentValues();
                values.put("address", entity.address);
                values.put("type", entity.type);
                values.put("name", entity.name);
                values.put("latitude", entity.latitude);
                values.put("longitude", entity.longitude);
                values.put("updTime", entity.updTime);
                values.put("usedcount", entity.usedCount);
                
                long id = db.insertWithOnConflict("conf_address_used", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                if (id > 0)
                {
                    ret.errorCode = 0;
                }
                else
                {
                    ret.errorCode = -1;
                }
            }
            else
            {
                ret.errorCode = 155;
            }
        }
        catch (SQLiteConstraintException ex)
        {
            LogUtil.e(TAG, "saveOrUpdateHistoryAddress-> constraint exception:", ex);
            ret.errorCode = 154;
        }
        
        catch (SQLiteFullException ex)
        {
            LogUtil.e(TAG, "saveOrUpdateHistoryAddress-> sqlite full exception: %s", ex.getMessage());
            ret.errorCode = 151;
        }
        
        catch (IllegalStateException ex)
        {
            ret.errorCode = 150;
            LogUtil.w(TAG, "saveOrUpdateHistoryAddress -> IllegalStateException=>%s", ex.toString());
        }
        catch (Exception ex)
        {
            LogUtil.e(TAG, "saveOrUpdateHistoryAddress-> db exception: %s", ex.getMessage());
            ret.errorCode = 156;
        }
        finally
        {
            if (db != null)
            {
                dbHelper.close(db);
            }
        }
        
        return ret;
    }
    
    /**
     * Finds one history address by name and, when address is non-empty, also by address. No match
     * is success with a null body.
     */
    public synchronized ReturnMessage queryUsedLocationByUnionKey(String name, String address)
    {
        ReturnMessage ret = new ReturnMessage();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        StringBuffer selection = new StringBuffer();
        // 转义名称与地址中的引号
        selection.append("name" + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(name)) + " ");
        if(!VerifyUtil.isNull(address))
        {
            selection.append(" AND ");
            selection.append("address" + " = " + DatabaseUtils.sqlEscapeString(address));
        }

        try
        {
            db = dbHelper.getReadableDatabase();
            if (db != null && dbHelper.isDBNotLock(db))
            {
                cursor = db.query("conf_address_used", HISTORY_ADDRESS_QUERY_COLUMNS, String.valueOf(selection), null, null, null, null);
                if (cursor != null)
                {
                    ret.errorCode = 0;
                    if(cursor.moveToFirst())
                    {
                        ConfAddress address1 = createHistoryAddressFromCursor(cursor);
                        if(address1 != null)
                        {
                            ret.body = address1;
                        }
                    }
                }
                else
                {
                    LogUtil.w(TAG, "queryUsedLocationByUnionKey->cursor is null or move to first failure");
                    ret.errorCode = 157;
                }
            }
            else
            {
                ret.errorCode = 155;
                ret.errorMessage = "queryUsedLocationByUnionKey db is null.";
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LogUtil.w(TAG, "queryUsedLocationByUnionKey->exception.%s", e.toString());
            ret.errorCode = 156;
            ret.errorMessage = e.getMessage();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (db != null)
            {
                dbHelper.close(db);
            }
        }
        return ret;
    }

    /**
     * Sets the use count and refreshes updTime to now for the address with this id.
     */
    public synchronized ReturnMessage updateHistoryAddressById(long id, int usedCount)
    {
        ReturnMessage ret = new ReturnMessage();
        //组织过滤条件
        StringBuffer selection = new StringBuffer();
        selection.append(" " + "id" + " = " + id);
        
        SQLiteDatabase db = null;
        
        try
        {
            db = dbHelper.getWritableDatabase();
            if(db != null && dbHelper.isDBNotLock(db))
            {
                ContentValues values = new ContentValues();
                values.put("usedcount", usedCount);
                values.put("updTime", DateUtil.getNowTimestamp());
                
                // db.update returns the number of changed rows, so an id with no row still yields
                // 0 and success.
                int count = db.update("conf_address_used", values, String.valueOf(selection), null);
                if(count < 0)
                {
                    LogUtil.e(TAG, "updateHistoryAddressById->update lead info failure");
                    ret.errorCode = -1;
                }
                else
                {
                    ret.errorCode = 0;
                }
            }
            else
            {
                ret.errorCode = 155;
            }
        }
        
        catch (Exception e)
        {
            LogUtil.e(TAG, "updateHistoryAddressById-> db exception: %s", e.getMessage());
            ret.errorCode = 156;
        }
        finally
        {
            if (db != null)
            {
                dbHelper.close(db);
            }
        }
        
        return ret;
    }
    
    /**
     * Reads the columns in HISTORY_ADDRESS_QUERY_COLUMNS order, id at 0 through usedcount at 7.
     */
    private ConfAddress createHistoryAddressFromCursor(Cursor cursor)
    {
        ConfAddress book = new ConfAddress();
        book.id = cursor.getLong(0);
        book.type = cursor.getInt(1);
        book.name = cursor.getString(2);
        book.address = cursor.getString(3);
        book.latitude = cursor.getDouble(4);
        book.longitude = cursor.getDouble(5);
        book.updTime = cursor.getLong(6);
        book.usedCount = cursor.getInt(7);

        return book;
    }

    /**
     * Finds the conference linked to a discussion group id, first match only. Unlike the event-id
     * lookup it loads no occurrence, recurrence or participant data, so times are those of the
     * conference row.
     */
    public synchronized ReturnMessage queryConference(int relateDiscussionID)
    {
        if (relateDiscussionID <= 0)
        {
            LogUtil.w(TAG, "queryConference-> param of relateDiscussionID less than 0");
            return new ReturnMessage(101);
        }
        
        ReturnMessage ret = new ReturnMessage();
        //组织过滤条件
        String selection = "relate_grpid" + " = " + relateDiscussionID;
        LogUtil.i(TAG, "queryConference->selection : %s", selection);
        
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = dbHelper.getReadableDatabase();
            if (db != null && dbHelper.isDBNotLock(db))
            {
                cursor = db.query("conference", CONFERENCE_QUERY_COLUMNS, selection, null, null, null, null);
                if (cursor != null && cursor.moveToFirst())
                {
                    Conference conference = createConferenceFromCursor(cursor);
                    ret.errorCode = 0;
                    ret.body = conference;
                }
                else
                {
                    LogUtil.w(TAG, "queryConference->cursor is null or move to first failure");
                    ret.errorCode = 157;
                }
            }
            else
            {
                LogUtil.w(TAG, "queryConference->db is null or locked");
                ret.errorCode = 155;
            }
        }
        
        catch (IllegalStateException ex)
        {
            ret.errorCode = 150;
            LogUtil.w(TAG, "queryConference->IllegalStateException: ", ex);
        }
        catch (SQLException e)
        {
            LogUtil.w(TAG, "queryConference->exception: ", e);
            ret.errorCode = 156;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
            
            if (db != null)
            {
                dbHelper.close(db);
            }
        }
        return ret;
        
    }

    /**
     * Builds a list query for recurrent conferences in which each chosen event supplies one
     * occurrence from recurrent_conf_time, grouped per event with max(start_time). With endTime >
     * 0 the HAVING test compares against endTime. Otherwise it compares against startTime and a
     * union adds rows from events with fewer than 12 occurrences after startTime.
     */
    private String createMaxRecurrentConfSql(int userId, long startTime, long endTime, long eventId)
    {
        StringBuffer selectMAX = new StringBuffer();
        if(endTime > 0)
        {
            selectMAX.append("select  event_Id,max(start_time) as start_time,end_time");
            selectMAX.append(" from recurrent_conf_time");
            selectMAX.append(" group by event_id  having start_time <");
            selectMAX.append(endTime);
        }
        else
        {
            selectMAX.append("select  event_Id,max(start_time) as start_time,end_time ");
            selectMAX.append("  from recurrent_conf_time");
            selectMAX.append(" group by event_Id");
            selectMAX.append(" having start_time <");
            selectMAX.append(startTime);
            selectMAX.append(" union");
            selectMAX.append(" select  rct.event_Id,max(rct.start_time) as start_time,rct.end_time");
            selectMAX.append(" from (");
            selectMAX.append(" select  event_Id,count(event_Id) as cnt");
            selectMAX.append(" from recurrent_conf_time");
            selectMAX.append(" where start_time >");
            selectMAX.append(startTime);
            selectMAX.append(" group by event_Id");
            selectMAX.append(" having count(event_Id) < ");
            selectMAX.append(12);
            selectMAX.append(" ) re0 join recurrent_conf_time rct on re0.event_Id = rct.event_Id");
        }
        
        StringBuilder selections = new StringBuilder();
        // Uses the same 31-column layout as SELECT_CONF_LIST_STRING so getConferenceFromCursor can
        // read it, with times taken from the rc subquery.
        selections.append(" select  m.invite_state, c.conf_id ,c.event_id,c.conf_name,c.conf_address,c.conf_date,rc.start_time, ");
        selections.append(" rc.end_time,c.conf_desc,c.conf_pwd,c.conf_state,c.hoster_id,c.hoster_name, ");
        selections.append(" c.hoster_pwd,c.is_gnet_conf,c.is_whole_day_conf,c.is_recurrent,c.timezone, ");
        selections.append(" c.relate_grpid,c.last_update_time,c.language,c.categories, c.billingcode,c.local_update_time, ");
        selections.append(" c.eventSource,c.last_sync_date,c.external_id,c.addr_extrainfo,c.parent_event_id,c.room_id,c.importance ");
        selections.append(" from conference as c  left join conf_member_relation  as m  on c.event_id = m.event_id ");
        selections.append(" join "); 
        selections.append(" (");
        selections.append(selectMAX); 
        selections.append(") as rc  on c.event_id = rc.event_id ");
        selections.append(" join recurrent_conf_property rcp on c.event_id = rcp.event_id ");
        selections.append(" where c.is_recurrent=1 ");
        selections.append("AND c.conf_state != 5 ");
        selections.append(" AND m.invite_state != 2 ");
        // Keeps series whose repeat_end_time is zero or less, or later than startTime.
        selections.append(" and ( rcp.repeat_end_time <=0 or rcp.repeat_end_time>" + startTime + " ) ");
        // The event and user filters are optional; a value of zero or less omits that condition.
        if(eventId > 0)
        {
            selections.append(" and c.event_id = ");
            selections.append(eventId);
        }
        if(userId > 0)
        {
            selections.append(" and m.user_account  = ");
            selections.append(userId);
        }
        return selections.toString();
    }
    
    public synchronized ReturnMessage queryMaxRecurrentConfTimeList(int userId, long startTime, long endTime, long eventId)
    {
        // Returns recurrent conferences from createMaxRecurrentConfSql, each with its recurrence
        // property and exclusions but without participants.
        long startMills = System.currentTimeMillis();
        LogUtil.d(TAG, "queryMaxRecurrentConfTimeList-> enter :%d", startMills);
        ReturnMessage ret = new ReturnMessage();

        // At least one of userId and eventId, and one of startTime and endTime, must be positive,
        // otherwise -1.
        if(userId <= 0 && eventId <= 0)
        {
            ret.errorCode = -1;
            LogUtil.w(TAG, " queryMaxRecurrentConfList->userId <=0&&eventId<=0");
            return ret;
        }
        if(startTime <= 0 && endTime <= 0)
        {
            ret.errorCode = -1;
            LogUtil.w(TAG, " queryMaxRecurrentConfList-> startTime <=0&&endTime<=0");
            return ret;
        }
        StringBuffer sql = new StringBuffer(createMaxRecurrentConfSql(userId, startTime, endTime, eventId));
        Cursor cursor = null;
        SQLiteDatabase db = null;
        
        try
        {
            db = dbHelper.getReadableDatabase();
            if (db != null && dbHelper.isDBNotLock(db))
            {
                cursor = db.rawQuery(sql.toString(), null);
                if (cursor != null)
                {
                    List<Conference> fillList = new ArrayList<Conference>();
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast())
                    {
                        Conference conf = getConferenceFromCursor(cursor);
                        // Only recurrent rows are kept, and each one costs two follow-up queries
                        // on the same db.
                        if(conf.isRecurrent)
                        {
                            ReturnMessage messageREP = queryRecurrentConfPropWithoutTransaction(db, conf.eventID);
                            if (messageREP.isSuccessFul() && messageREP.body != null)
                            {
                                conf.recurrentprop = (RecurrentConfProperty) messageREP.body;
                            }
                            messageREP = queryRecurrentConfExcludeWithoutTransaction(db, conf.eventID);
                            if(messageREP != null && messageREP.isSuccessFul() && messageREP.body != null)
                            {
                                conf.reConfExcludeList = (List<RecurrentConfExclude>)messageREP.body;
                            }
                            fillList.add(conf);
                        }
                        cursor.moveToNext();
                    }
                    ret.body = fillList;
                    ret.errorCode = 0;
                }
                else
                {
                    ret.errorCode = -1;
                }
            }
            else
            {
                ret.errorCode = -1;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ret.errorCode = -1;
            LogUtil.e(TAG, " queryMaxRecurrentConfTimeList-> exception!%s", e.toString());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (db != null)
            {
                dbHelper.close(db);
            }
        }
        long endMills = System.currentTimeMillis();
        LogUtil.d(TAG, "queryMaxRecurrentConfTimeList-> end :%d", endMills);
        return ret;
    }

    public synchronized ReturnMessage saveRecurrentConfTime(List<RecurrentConfTime> recurrentConfTimeList)
    {
    	// A null or empty list counts as success (0) with no database work.
    	ReturnMessage ret = new ReturnMessage();
        if(VerifyUtil.isNullOrEmpty(recurrentConfTimeList))
        {
            ret.errorCode = 0;
            return ret;
        }
        
        SQLiteDatabase db = null;      
        SQLiteStatement statement = null;
        
        try
        {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db))
            {
                // The statement is compiled before the transaction starts; the rows then save
                // inside it, each constraint failure skipped on its own.
                statement = db.compileStatement(INSERT_RECURRENT_CONF_TIME_SQL);

                db.beginTransaction();

                saveRecurrentConfTimeWithoutTransaction(statement, recurrentConfTimeList);
                db.setTransactionSuccessful();

                ret.errorCode = 0;
            }
            else
            {
                ret.errorCode = -1;
            }
        }
        
        catch (Exception ex)
        {
            ex.printStackTrace();
            LogUtil.e(TAG, " saveRecurrentConfTime-> Exception e.%s", ex.toString());
            ret.errorCode = -1;
        }
        finally
        {
            if (statement != null)
            {
                statement.close();
            }
            
            if (db != null)
            {
                safeEndTransaction(db, ret);
                dbHelper.close(db);
            }
        }
        
        return ret;
    }
    
    public synchronized ReturnMessage queryRecurrentConfTime(long eventId, long startTime)
    {
        // Looks up one occurrence: when startTime > 0 the one starting exactly then, otherwise the
        // earliest. No match is success with a null body, which queryConference treats differently
        // from an error.
        ReturnMessage ret = new ReturnMessage();
        
        if(eventId <= 0)
        {
            ret.errorCode = -1;
            LogUtil.w(TAG, " queryMaxRecurrentConfList-> eventId error.eventId = %d",eventId);
            return ret;
        }
        StringBuffer selections = new StringBuffer();
        selections.append("select ").append("event_id").append(",").append("start_time")
            .append(",").append("end_time").append(" from ").append("recurrent_conf_time")
            .append(" where ").append("event_id").append(" =  ").append(eventId);
        if (startTime > 0)
        {
            selections.append(" and ").append("start_time").append(" = ").append(startTime);
        }
        // Ascending order with limit 1 picks the earliest occurrence when no start time is given.
        selections.append(" order by ").append("start_time").append(" asc  ").append("limit 1 ");
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try
        {
            db = dbHelper.getReadableDatabase();
            if (db != null && dbHelper.isDBNotLock(db))
            {
                cursor = db.rawQuery(selections.toString(), null);
                if (cursor != null)
                {
                    if(cursor != null && cursor.moveToFirst())
                    {
                        RecurrentConfTime recurrentConfTime = new RecurrentConfTime();
                        recurrentConfTime.eventID = cursor.getLong(0);
                        recurrentConfTime.startTime = cursor.getLong(1);
                        recurrentConfTime.endTime = cursor.getLong(2);
                        ret.body = recurrentConfTime;
                    }
                    ret.errorCode = 0;
                }
                else
                {
                    ret.errorCode = -1;
                }
            }
            else
            {
                ret.errorCode = -1;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ret.errorCode = -1;
            LogUtil.e(TAG, " queryMaxRecurrentConfTimeList-> exception!%s", e.toString());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (db != null)
            {
                dbHelper.close(db);
            }
        }
        long endTime = System.currentTimeMillis();
        LogUtil.d(TAG, "queryMaxRecurrentConfTimeList-> end :%d", endTime);
        
        return ret;               
    }
    public synchronized ReturnMessage saveRecurrentConfExcept(RecurrentConfExclude recurrentConfExcept)
    {
        // A null exclusion returns -1; otherwise it is wrapped in a one-element list.
        if (recurrentConfExcept == null)
        {
            return new ReturnMessage(-1);
        }
        List<RecurrentConfExclude> recurrentConfExceptList = new ArrayList<RecurrentConfExclude>(1);
        recurrentConfExceptList.add(recurrentConfExcept);
        return saveRecurrentConfExcept(recurrentConfExceptList);
    }
    
    public synchronized ReturnMessage saveRecurrentConfExcept(List<RecurrentConfExclude> recurrentConfExceptList)
    {
        // Stores the excluded dates and, in the same transaction, deletes the occurrences that
        // start on those days. An empty list is success without database work; on success
        // errorCode keeps its default.
        ReturnMessage ret = new ReturnMessage();

    	if(VerifyUtil.isNullOrEmpty(recurrentConfExceptList))
    	{
    		ret.errorCode = 0;
    		return ret;
    	}
    	
    	
    	SQLiteDatabase db = null;      
        SQLiteStatement statement = null;
        
        try
        {
        	
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db))
            {
            	db.beginTransaction();
                statement = db.compileStatement(INSERT_REC_EXCLUDE_SQL);
				saveRecurrentExceptWithoutTransaction(statement, recurrentConfExceptList);
				// 删除不生效当天的重复性会议时间
				for (RecurrentConfExclude recurrentConfExclude : recurrentConfExceptList)
                {
			        // The exclusion date is normalised by getSomeDay00Time and the end is one day
			        // later through addDays. Deleting from excludeDate to endDate-1 inclusive
			        // covers the half-open day [excludeDate, endDate).
			        long excludeDate = DateUtil.getSomeDay00Time(recurrentConfExclude.excludeDate);
			        long endDate = DateUtil.addDays(excludeDate, 1);
			        String selection = "event_id = ? and start_time >= ?  and start_time <= ?";
			        String[] args = new String[] { String.valueOf(recurrentConfExclude.eventId), String.valueOf(excludeDate), String.valueOf(endDate-1)};
			        
	                LogUtil.d(TAG, "saveOrUpdateConferenceList->conf execute delete recurrent_conf_time before.");
			        db.delete("recurrent_conf_time", selection, args);
				}
				
				
				db.setTransactionSuccessful();
            }
            else
            {
            	ret.errorCode = -1;
            }
        }
        
        catch (Exception ex)
        {
        	ex.printStackTrace();
			LogUtil.w(TAG, "saveRecurrentConfExcept-> exception!%s", ex.toString());
			ret.errorCode = -1;
        }
        finally
        {
            if (statement != null)
            {
            	statement.close();
            }
            
            if (db != null)
            {
            	safeEndTransaction(db, ret);
				
				dbHelper.close(db);
            }
        }
    
        return ret;
    }
}
