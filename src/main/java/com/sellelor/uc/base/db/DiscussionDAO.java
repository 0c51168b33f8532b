/*
 * Persists group-chat data in local SQLite tables: group rows in discussion_group, membership rows
 * in group_member_relation and reminder rows in group_alert_rule, with read-only joins against
 * contacter. Most methods open a handle from the shared DBHelper and give up when the handle is
 * null or isDBNotLock rejects it. They then run one statement or a short batch and close the
 * handle in finally. Results come back in a ReturnMessage, whose errorCode is 0 on success and
 * whose body holds the rows, or as plain values with fixed fallbacks. Group writes that carry
 * members run in one transaction, and the private member helpers reuse the caller's handle to join
 * it.
 */
package com.sellelor.uc.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.MemberInfo;
import com.sellelor.uc.mq.msgparser.MessageParserUtil;
import com.sellelor.uc.thrift.GroupMemberInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps no cached rows: the only instance state is the helper reference and the log tag, so every
 * call reads or writes the database afresh.
 */
public class DiscussionDAO {
    /**
     * Prefix for every log line below, also handed to DBHelper.endTransaction by each method that
     * runs a transaction.
     */
    final String logTag = DiscussionDAO.class.getSimpleName();
    /**
     * Set once by the constructor; each method opens its handle here and returns it through
     * dbHelper.close, so no handle is kept between calls.
     */
    protected DBHelper dbHelper = null;
    /**
     * Positional insert for saveOrUpdateDiscussions: its 22 placeholders follow the column order
     * written here, and the Object[] built there must list values in exactly that order. With
     * 'insert or replace', SQLite deletes a row that clashes on a unique key before inserting, so
     * a re-synced group overwrites the stored one instead of failing.
     */
    private static final String INSERT_GROUP_SQL = "insert or replace into " + "discussion_group" + "("
            + "grpid" + "," + "grpname" + "," + "grpname_en"
            + "," + "member_count" + "," + "avatar_url" + ","
            + "join_state" + "," + "create_time" + ","
            + "update_version" + "," + "site_id" + ","
            + "alert_switch" + "," + "name_flag" + ","
            + "is_display" + "," + "msg_not_disturb" + ","
            + "state" + "," + "owner_id" + "," + "mount_id"
            + "," + "external_type" + "," + "tag_info" + ","
            + "onlyAdminInvite" + "," + "reachCountLimit"
            + "," + "invite_status" + "," + "watermark"
            + ") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Used only by saveOrUpdateGroupRemindRule, binding group id, rule and time in that order; a
     * clash on a unique key replaces the earlier rule.
     */
    private static final String INSERT_GROUP_REMIND_RULE_SQL = "insert or replace into "
            + "group_alert_rule" + "(" + "groupId" + ","
            + "alert_rule" + "," + "alert_time" + ")"
            + " values(?,?,?)";
    /**
     * Shared by both private member writers; the five values bind as group id, user id, join time,
     * display scope and member status, so callers must pass them in that order.
     */
    private static final String INSERT_MEMBER_SQL = "insert or replace into " + "group_member_relation"
            + "(" + "grpid" + "," + "userid" + ","
            + "join_time" + "," + "display_scope" + ","
            + "member_status" + ")" + " values(?,?,?,?,?)";
    /**
     * Removes the one membership row identified by the pair of group id and user id; the private
     * saveOrUpdateMemberList runs it for members whose joinState is not 0.
     */
    private static final String DELETE_MEMBER_SQL =
            "DELETE FROM " + "group_member_relation" + " WHERE " + "grpid"
                    + " = ?" + " AND " + "userid" + " = ?";

    public DiscussionDAO(Context context) {
        // DBHelper.getInstance supplies the helper; database handles are opened later, per call,
        // not here.
        this.dbHelper = DBHelper.getInstance(context);
        LogUtil.i(logTag, "Constructor->create DiscussionDAO instance for db: %s", this.dbHelper);
    }


    /**
     * 将本地所有已加入的讨论组标记为未加入
     *
     * @return
     */
    public ReturnMessage clearJoinState() {
        // Sets join_state to false on every row where it is 1, in one update, and leaves the group
        // and member rows in place; callers learn the outcome only from errorCode.
        ReturnMessage ret = new ReturnMessage();
        SQLiteDatabase db = null;
        try {
            // 获取本地数据库DB
            db = dbHelper.getWritableDatabase();
            // A null handle or a locked database gives 155 without touching any row; the same
            // guard opens nearly every method below.
            if (db == null || !dbHelper.isDBNotLock(db)) {
                ret.errorCode = 155;
            } else {

                ContentValues values = new ContentValues();
                values.put("join_state", false);
                // Locale.ROOT keeps the %d digits ASCII whatever the device language, so the
                // clause reads exactly 'join_state = 1'.
                String whereClause = String.format(Locale.ROOT, "%s = %d", "join_state", 1);
                int result = db.update("discussion_group", values, whereClause, null);
                // update returns the number of changed rows, so 0, when no group was joined, still
                // counts as success; only a negative count takes the 159 branch.
                if (result >= 0) {
                    ret.errorCode = 0;
                } else {
                    ret.errorCode = 159;
                    LogUtil.e(logTag, "clearJoinState-> update row: %d ", result);
                }
            }
            // Returning inside try still runs finally, which closes the handle before the caller
            // sees ret.
            return ret;
        } catch (SQLiteConstraintException e) {
            LogUtil.e(logTag, "clearJoinState-> constraint exception:", e);
            ret.errorCode = 154;
            return ret;
        } catch (Exception e) {
            LogUtil.e(logTag, "clearJoinState-> db exception: %s", e.getMessage());
            ret.errorCode = 156;
            return ret;
        } finally {
            // Only a handle that was actually obtained is closed; if getWritableDatabase threw, db
            // is still null.
            if (db != null) {
                dbHelper.close(db);
            }
        }
    }


    /**
     * <h2  class=EN>queryDiscussionJoinState</h2>
     * <p  class=EN>Query group state according to group ID,if join in return true,otherwise return false.<p>
     *
     * @param grpId
     * @return
     */
    public boolean getDiscussionJoinState(int grpId) {
        Cursor c = null;
        // flag starts true, so a null or locked database and any exception all report the group as
        // joined; only a missing row yields false.
        boolean flag = true;
        SQLiteDatabase db = null;
        try {
            // A read-only handle is enough for this lookup; it is still returned through
            // dbHelper.close in finally.
            db = dbHelper.getReadableDatabase();
            if (db == null || !dbHelper.isDBNotLock(db)) {
                LogUtil.e(logTag, "getDiscussionJoinState-> db is null or locked");
            } else {
                // The current app user id goes into the clause, so only a group this user has a
                // membership row for can match.
                int appUserId = MyApplication.getInstance().getAppUserId();
                // For user 42 and group 7 this builds 'g.grpid = gmr.grpid AND gmr.userid = 42 AND
                // g.grpid=7', tying the group row to this user's membership row.
                String w = new StringBuffer().append("g").append(".").append("grpid").append(" = ").append("gmr").append(".")
                        .append("grpid").append(" AND ").append("gmr").append(".")
                        .append("userid").append(" = ").append(appUserId).append(" AND ").append("g")
                        .append(".").append("grpid").append("=").append(grpId).toString();
                // Both tables are listed in FROM under the aliases g and gmr; with the join
                // condition in the where clause this acts as an inner join, so a missing
                // membership row gives an empty cursor.
                c = db.query("discussion_group" + " as g" + ", " + "group_member_relation" + " as gmr",
                        new String[] {"join_state"}, w, null, null, null, null);

                // Either no group row or no membership row for the current user ends here with
                // false.
                if (c == null || !c.moveToFirst()) {
                    flag = false;
                    LogUtil.e(logTag, "getDiscussionJoinState-> cursor is null or move to first fail");
                } else {
                    // Only the first matching row is read; join_state 1 maps to true and any other
                    // value to false.
                    flag = c.getInt(0) == 1 ? true : false;
                }
            }
        } catch (Exception e) {
            flag = true;
            LogUtil.e(logTag, "getDiscussionJoinState-> db exception: %s", e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return flag;
    }


    /**
     * <h2 class=EN>isDiscussionDisplayed</h2>
     * <p class=EN/>
     * <h2 class=CN>是否在首页显示群讨论组</h2>
     * <p class=CN>true:显示;false:不显示</p>
     *
     * @param grpId
     * @return
     */
    public boolean isDiscussionDisplay(int grpId) {
        Cursor c = null;
        // display starts true and stays true after a locked database or an exception; only a group
        // with no row turns it false.
        boolean display = true;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null || !dbHelper.isDBNotLock(db)) {
                LogUtil.e(logTag, "isDiscussionDisplay-> db is null or locked");
            } else {
                // grpId is concatenated straight into the clause; as an int it always forms a
                // plain numeric comparison such as 'grpid=12'.
                c = db.query("discussion_group", new String[] {"is_display"}, "grpid" + "=" + grpId, null, null, null, null);

                if (c == null || !c.moveToFirst()) {
                    LogUtil.e(logTag, "isDiscussionDisplay-> cursor is null or move to first fail，return default value false, grpId = %d",
                            grpId);
                    display = false;
                } else {
                    // Only is_display equal to 1 counts as shown; 0 or any other stored value
                    // returns false.
                    display = c.getInt(0) == 1 ? true : false;
                }
            }
        } catch (Exception e) {
            LogUtil.e(logTag, "isDiscussionDisplay-> db exception, return default value false, grpId = %d, \n %s", grpId, e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return display;
    }


    /**
     * 根据群id判断是否为消息免打扰
     * 
     * @param groupId
     *            群id
     * @return boolean
     */
    public boolean getDiscussionMsgNotDisturb(int groupId) {
        Cursor cursor = null;
        // Every failure path, including a missing row, leaves state false, so an unknown group is
        // treated as not muted.
        boolean state = false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null || !dbHelper.isDBNotLock(db)) {
                LogUtil.e(logTag, "getDiscussionMsgNotDisturb-> db is null or locked");
            } else {
                cursor = db
                        .query("discussion_group", new String[] {"msg_not_disturb"}, "grpid" + "=" + groupId, null, null, null, null);

                if (cursor == null || !cursor.moveToFirst()) {
                    LogUtil.e(logTag, "getDiscussionMsgNotDisturb-> cursor is null or move to first fail");
                } else {
                    // Reads the value written by updateDiscussionNotDisturb: 1 becomes true,
                    // anything else false.
                    state = cursor.getInt(0) == 1 ? true : false;
                }
            }
        } catch (Exception e) {
            LogUtil.e(logTag, "getDiscussionMsgNotDisturb-> db exception: %s", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return state;
    }
    
    
    /**
     * 返回消息免打扰的讨论组ID
     * @return
     */
   public List<Integer> getDiscussionIdsNotDisturb() {
	   // Returns null, not an empty list, when the database is unusable, no group has
	   // msg_not_disturb = 1, or the query throws; callers must check for null.
	   Cursor cursor = null;
	   SQLiteDatabase db = null;
	   try {
		   db = dbHelper.getReadableDatabase();
		   if (db == null || !dbHelper.isDBNotLock(db)) {
			   LogUtil.e(logTag, "getDiscussionIdsNotDisturb-> db is null or locked");
		   } else {
			   // Matches only the exact value 1, the same value getDiscussionMsgNotDisturb treats
			   // as muted.
			   cursor = db.query("discussion_group", new String[]{"grpid"},
					   "msg_not_disturb=1", null,null,null,null
					   );
			   if (cursor == null || !cursor.moveToFirst()) {
				   LogUtil.e(logTag, "getDiscussionIdsNotDisturb-> cursor is null or move to first fail");
			   } else {
				   // The cursor count sizes the list up front, and the do-while starts with the
				   // row that moveToFirst already selected.
				   List<Integer> ids = new ArrayList<Integer>(cursor.getCount());
				   do {
					   ids.add(cursor.getInt(0));
				   } while (cursor.moveToNext());
				   // Returning from inside try still runs finally, so the cursor and handle are
				   // closed after the list has been filled.
				   return ids;
			   }
		   }
	   } catch (Exception e) {
		   LogUtil.e(logTag, "getDiscussionIdsNotDisturb-> db exception: %s", e.getMessage());
	   } finally {
		   if (cursor != null) {
			   cursor.close();
		   }
		   if (db != null) {
			   dbHelper.close(db);
		   }
	   }
	   return null;
   }
   
   /**
    * 群状态为1时表示已结束；查不到群时也视为已结束
    * @param groupId
    * @return
    */
   public boolean isDiscussionStateEnded(int groupId) {
	   Cursor cursor = null;
	   // state defaults to 0, so a locked database or an exception reports the group as not ended,
	   // while a missing row reports it as ended.
	   int state = 0;
	   SQLiteDatabase db = null;
	   try {
		   db = dbHelper.getReadableDatabase();
		   if (db == null || !dbHelper.isDBNotLock(db)) {
			   LogUtil.e(logTag, "getDiscussionEndState-> db is null or locked");
		   } else {
			   cursor = db
					   .query("discussion_group", new String[] {"state"}, "grpid" + "=" + groupId, null, null, null, null);
			   
			   if (cursor == null || !cursor.moveToFirst()) {
				   LogUtil.e(logTag, "getDiscussionEndState-> cursor is null or move to first fail");
				   // Setting 1 here sends the missing-row case through the same state == 1 test as
				   // a stored end state.
				   state = 1;
			   } else {
				   state = cursor.getInt(0);
			   }
		   }
	   } catch (Exception e) {
		   LogUtil.e(logTag, "getDiscussionEndState-> db exception: %s", e.getMessage());
	   } finally {
		   if (cursor != null) {
			   cursor.close();
		   }
		   if (db != null) {
			   dbHelper.close(db);
		   }
	   }
	   // An exact comparison: a stored state of 3 returns false here, even though queryDiscussions
	   // hides such a group through its (state & 1) test.
	   return state == 1;
   }   



    /**
     * 批量更新讨论组的加入状态
     *
     * @param grpIds
     * @return
     */
    public ReturnMessage updateDiscussionJoinState(int[] grpIds, boolean dmAlertSwitch) {
        // Rejects null or empty input with 101 before any SQL is built; the clause builder below
        // relies on at least one id.
        if (grpIds == null || grpIds.length == 0) {
            return new ReturnMessage(101);
        }

        ReturnMessage ret = new ReturnMessage();
        SQLiteDatabase db = null;
        ContentValues values = new ContentValues();
        // dmAlertSwitch is the value written into join_state for every listed group.
        values.put("join_state", dmAlertSwitch);
        // All ids go into one IN clause, so the whole list is changed by a single update
        // statement.
        StringBuilder where = new StringBuilder();
        where.append("grpid").append(" in (");
        // For {3, 7, 9} the loop yields 'grpid in (3,7,9,' and setCharAt turns the trailing comma
        // into ')', giving 'grpid in (3,7,9)'.
        for (int id : grpIds) {
            where.append(id).append(',');
        }
        where.setCharAt(where.length() - 1, ')');

        try {
            db = this.dbHelper.getWritableDatabase();
            if (db == null || !dbHelper.isDBNotLock(db)) {
                ret.errorCode = 155;
            } else {
                // Ids without a local row are simply not matched and do not change the result
                // code.
                int effect = db.update("discussion_group", values, where.toString(), null);
                // Any non-negative count is success, including 0 when none of the ids is stored.
                if (effect >= 0) {
                    ret.errorCode = 0;
                } else {
                    ret.errorCode = 159;
                    LogUtil.e(logTag, "updateDiscussionJoinState-> update row: %d ", effect);
                }
            }
        } catch (SQLiteConstraintException e) {
            LogUtil.e(logTag, "updateDiscussionJoinState-> constraint exception:", e);
            ret.errorCode = 154;
        } catch (Exception e) {
            LogUtil.e(logTag, "updateDiscussionJoinState-> db exception: %s", e.getMessage());
            ret.errorCode = 156;
        } finally {
            if (db != null) {
                this.dbHelper.close(db);
            }
        }
        return ret;
    }


    /**
     * 群讨论组批量插入操作
     *
     * @param grps
     * @return
     */
    public ReturnMessage saveOrUpdateDiscussions(List<Discussion> grps) {
        // The whole batch runs between beginTransaction and a single setTransactionSuccessful
        // call, which is skipped when any row throws.
        ReturnMessage ret = new ReturnMessage();
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                // beginTransaction runs only after the lock check, so the inTransaction test in
                // finally is false when the guard failed.
                db.beginTransaction();
                // A null grps throws here, inside the transaction; the general Exception clause
                // sets 156 and finally still ends the transaction.
                for (Discussion grp : grps) {
                    // Values follow the column order of INSERT_GROUP_SQL; joinState is turned into
                    // 1 or 0 here because the array is bound by position.
                    db.execSQL(INSERT_GROUP_SQL,
                            new Object[] {grp.ID, grp.name, grp.namePinyin, grp.count, grp.avatarUrl, grp.joinState ? 1 : 0,
                                    grp.createTime, grp.updateVersion, grp.siteID, grp.alert_switch, grp.nameFlag, grp.is_display,
                                    grp.msgNotDisturb, grp.state, grp.ownerId, grp.mountId, grp.external_type, grp.tag_info,
                                    grp.onlyAdminInvite, grp.reachCountLimit, grp.inviteStatus, grp.watermark});
                    // Members are written through the same handle, so they share this transaction;
                    // the helper returns 101 without throwing for a null or empty member list, so
                    // such a group is still saved.
                    saveOrUpdateMemberList(grp.ID, grp.memberList, db);
                }
                // Reached only when every group insert and member write succeeded; each catch
                // clause jumps past it.
                db.setTransactionSuccessful();
            } else {
                ret.errorCode = 155;
            }
        } catch (SQLiteFullException e) {
            LogUtil.e(logTag, "saveOrUpdateDiscussions-> sqlite full exception: %s", e.getMessage());
            ret.errorCode = 151;
        } catch (SQLiteConstraintException e) {
            LogUtil.e(logTag, "saveOrUpdateDiscussions-> constraint exception:", e);
            ret.errorCode = 154;
        } catch (Exception e) {
            LogUtil.e(logTag, "saveOrUpdateDiscussions-> db exception: %s", e.getMessage());
            ret.errorCode = 156;
        } finally {
            // The cleanup is wrapped so that a failure while closing cannot replace the return
            // value. A failed commit while ending the transaction replaces a success code.
            try {
                if (db != null) {
                    // True only when beginTransaction ran; on the locked-database path nothing is
                    // ended and the handle is only closed.
                    if (db.inTransaction()) {
                        // The current code goes into DBHelper.endTransaction, and whatever it
                        // returns becomes the final errorCode.
                        ret.errorCode = DBHelper.endTransaction(db, ret.errorCode, logTag);
                    }
                    this.dbHelper.close(db);
                }
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * 群讨论组提醒规则表插入操作
     *
     * @param grps
     * @return
     */
    public ReturnMessage saveOrUpdateGroupRemindRule(List<Discussion> grps) {
        // Rules are written only for groups whose alert_switch is 1; existing rows of other groups
        // in group_alert_rule are neither inserted nor removed here.
        ReturnMessage ret = new ReturnMessage();
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                db.beginTransaction();
                for (Discussion grp : grps) {
                    if (grp.alert_switch == 1) { // 设置过关注规则的继续插入提醒规则表
                        db.execSQL(INSERT_GROUP_REMIND_RULE_SQL, new Object[] {grp.ID, grp.rule, grp.remindTime});
                    }
                }
                // Commits even when no group qualified, so a list in which no group has
                // alert_switch 1 still returns 0.
                db.setTransactionSuccessful();
            } else {
                ret.errorCode = 155;
            }
        } catch (SQLiteFullException e) {
            LogUtil.e(logTag, "saveOrUpdateGroupRemindRule-> sqlite full exception: %s", e.getMessage());
            ret.errorCode = 151;
        } catch (SQLiteConstraintException e) {
            LogUtil.e(logTag, "saveOrUpdateGroupRemindRule-> constraint exception:", e);
            ret.errorCode = 154;
        } catch (Exception e) {
            LogUtil.e(logTag, "saveOrUpdateGroupRemindRule-> db exception: %s", e.getMessage());
            ret.errorCode = 156;
        } finally {
            try {
                if (db != null) {
                    if (db.inTransaction()) {
                        ret.errorCode = DBHelper.endTransaction(db, ret.errorCode, logTag);
                    }
                    this.dbHelper.close(db);
                }
            } catch (Exception e) {
            }
        }
        return ret;
    }


    /**
     * 查询多人讨论组
     * 
     * @return 返回类型ReturnMessage body为List<Discussion>
     */
    public ReturnMessage queryDiscussions(int is_display) {
        // Wraps the single flag in a one-element array for the array overload, which does all the
        // work.
        return queryDiscussions(new int[] {is_display});
    }
    
    /**
     * 查询多人讨论组
     * 
     * @return 返回类型ReturnMessage body为List<Discussion>
     */
    @SuppressWarnings("deprecation")
	public ReturnMessage queryDiscussions(int[] is_display) {
        LogUtil.i(logTag, "queryDiscussions->enter");
        long currentTime = System.currentTimeMillis();
        
        // Keeps joined groups whose state has bit 0 clear: state 2 passes because 2 & 1 is 0,
        // while states 1 and 3 are dropped.
        StringBuffer where = new StringBuffer();
        where.append("join_state" + " = 1 ");
        where.append(" and (" + "state" + " & 1) = 0");
        // 对 显示标识 is_display进行过滤
        String s = StringUtil.parseIntArrayToStr(is_display);
        where.append(" and is_display in (" + s + ")");

        // 指明按群組名次排序
        String order = String.format(" %s asc", "grpname_en");
        ReturnMessage ret = new ReturnMessage();
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null || !dbHelper.isDBNotLock(db)) {
                ret.errorCode = 155;
            } else {
                String columns = TextUtils.join(",", QueryDiscussionColumns()); // names, not quoted literals
                // The current app user must have a membership row with display_scope = 1 for a
                // group to be listed; the id is written directly into the subquery.
                int userId = MyApplication.getInstance().getAppUserId();
                // The full statement reads 'select <columns> from discussion_group where <filters>
                // and grpid in (select grpid ...) order by grpname_en asc'; order starts with a
                // space, which ' order by' needs because it has no trailing one.
                String whereSQL = "select " + columns + " from " + "discussion_group" + " where " + where.toString()
                		+ " and grpid in (select grpid from group_member_relation where userid = "+userId
                		+ " and display_scope = 1)"
                		;
                whereSQL += " order by" + order;
                // Nothing is bound: every value is already part of the SQL text, so the argument
                // array is null.
                c = db.rawQuery(whereSQL, null);
                // When no group matches, the result is 157 with no body, not an empty list.
                if (c == null || !c.moveToFirst()) {
                    LogUtil.e(logTag, "queryDiscussions->cursor access error");
                    ret.errorCode = 157;
                } else {
                    Discussion grp;
                    // Rows map through getDiscussionFromCursor, which reads by index and so needs
                    // the column list in QueryDiscussionColumns order, as joined above.
                    List<Discussion> grps = new ArrayList<Discussion>(c.getCount());
                    do {
                        grp = getDiscussionFromCursor(c);
                        grps.add(grp);
                    } while (c.moveToNext());
                    ret.errorCode = 0;
                    ret.body = grps;
                    LogUtil.i(logTag, "queryDiscussions-> discussions size" +grps.size());
                }
            }
        } catch (Exception e) {
            // Failures are logged at debug level here and reported as 156.
            LogUtil.d(logTag, "queryDiscussions->exception: %s", e.getMessage());
            ret.errorCode = 156;
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return ret;
    }
    
    /**
     * 查询所有已加入的讨论组
     * 
     * @return
     */
    public ReturnMessage upLoadDiscussion() {
        // Selects every joined group without the state, is_display or membership filters that
        // queryDiscussions applies, sorted by grpname_en.
        String selection = String.format("%s = 1", "join_state");
        // 指明按群組名次排序
        String order = String.format("%s asc", "grpname_en");
        LogUtil.d(logTag, "selection-->%s   orderby-->%s", selection, order);
        ReturnMessage ret = new ReturnMessage();
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null || !dbHelper.isDBNotLock(db)) {
                ret.errorCode = 155;
            } else {
                // The column order from QueryDiscussionColumns lets getDiscussionFromCursor read
                // each row by index.
                c = db.query("discussion_group", QueryDiscussionColumns(), selection, null, null, null, order);
                // An empty result gives 157 and no body.
                if (c == null || !c.moveToFirst()) {
                    LogUtil.d(logTag, "queryDiscussions->cursor access error");
                    ret.errorCode = 157;
                } else {
                    Discussion grp;
                    List<Discussion> grps = new ArrayList<Discussion>(c.getCount());
                    do {
                        grp = getDiscussionFromCursor(c);
                        grps.add(grp);
                    } while (c.moveToNext());
                    ret.errorCode = 0;
                    ret.body = grps;
                }
            }
        } catch (Exception e) {
            LogUtil.d(logTag, "queryDiscussions->exception: %s", e.getMessage());
            ret.errorCode = 156;
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return ret;
    }

    /**
     * 查询某个讨论组的成员id
     * 
     * @return 返回类型ReturnMessage body为int[]
     */
    public ReturnMessage queryDiscussionMembers(int groupId) {
        // Matches the member rows of this group and sorts them by user id, so the returned int[]
        // is ascending.
        String selection = String.format(Locale.ROOT, "%s = %d", "grpid", groupId);
        // 按用户id排序
        String order = String.format("%s asc", "userid");
        ReturnMessage ret = new ReturnMessage();
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null || !dbHelper.isDBNotLock(db)) {
                ret.errorCode = 155;
            } else {
                c = db.query("group_member_relation", QueryDiscussionMemberColumns(), selection, null, null, null, order);
                if (c != null && c.moveToFirst()) {
                    // The array is sized from the cursor count and filled in cursor order, so
                    // index never runs past its end.
                    int[] memIds = new int[c.getCount()];
                    int index = 0;

                    do {
                        // 查询列为(群id/用户id/成员状态)，所以userId下标为1
                        memIds[index++] = c.getInt(1);
                    } while (c.moveToNext());
                    ret.errorCode = 0;
                    ret.body = memIds;
                } else {
                    // A group with no member rows returns 157 and no body.
                    LogUtil.d(logTag, "queryDiscussionMembers->cursor access error");
                    ret.errorCode = 157;
                }
            }
        } catch (Exception e) {
            LogUtil.d(logTag, "queryDiscussionMembers->exception: %s", e.getMessage());
            ret.errorCode = 156;
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return ret;
    }


    /**
     * 查询所有加入的多人讨论组id
     * 
     * @return 返回类型ReturnMessage body为SparseArray<Boolean>
     */
    public ReturnMessage queryDiscussionUserIdArray() {
        // Returns the ids of joined groups as keys of a SparseArray, each mapped to false; the
        // values carry no data from the table.
        String selection = String.format("%s = 1", "join_state");
        String[] columns = new String[] {"grpid"};
        ReturnMessage ret = new ReturnMessage();
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null || !dbHelper.isDBNotLock(db)) {
                ret.errorCode = 155;
            } else {
                c = db.query("discussion_group", columns, selection, null, null, null, null);
                // No joined group at all gives 158.
                if (c == null || !c.moveToFirst()) {
                    LogUtil.w(logTag,
                            "queryDiscussionUserIdArray->query members failure, cursor is null or move to first failure");
                    ret.errorCode = 158;
                } else {
                    // SparseArray是android内建的类，该类提供以int为key的array数据结构。千万注意其默认初始化容量为10（不同于List），所以使用new
                    // SparseArray()便会使用默认的10容量，如果需要维持更多或更少可以，在初始化时使用参数调整capacity
                    SparseArray<Boolean> memSA = new SparseArray<Boolean>(c.getCount());
                    do {
                        // A grpid that appeared twice would collapse into one key.
                        memSA.put(c.getInt(0), false);
                    } while (c.moveToNext());
                    ret.errorCode = 0;
                    ret.body = memSA;
                    LogUtil.d(logTag, "queryDiscussionUserIdArray->query discussion Id_Array success");
                }
            }
        } catch (Exception e) {
            LogUtil.e(logTag, "queryDiscussionUserIdArray->exception: %s", e.getMessage());
            ret.errorCode = 156;
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return ret;
    }


    /**
     * 更新单个多人讨论组在本地的信息
     *
     * @param ref
     * @return
     */
    public ReturnMessage saveOrUpdateDiscussionAfterAdd(Discussion ref) {
        // A null discussion returns 101 before any database work.
        if (ref == null) {
            LogUtil.d(logTag, "saveOrUpdateDiscussion->param of disgrp is null");
            return new ReturnMessage(101);
        }

        ReturnMessage ret = new ReturnMessage();
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            if (db == null || !dbHelper.isDBNotLock(db)) {
                ret.errorCode = 155;
                LogUtil.w(logTag, "saveOrUpdateDiscussionAfterAdd->db is null or clicked");
            } else {
                // The row update and the member writes share this transaction.
                db.beginTransaction();
                // 只更新头像及群成员数量
                ContentValues values = new ContentValues();
                values.put("avatar_url", ref.avatarUrl);
                values.put("member_count", ref.count);
                // Only avatar_url and member_count change; the other columns stay as stored.
                // execSQL reports no row count, so a grpid with no local row updates nothing yet
                // the method still returns 0.
                db.execSQL("update " + "discussion_group" + " set " + "avatar_url" + " = ? , " + "member_count"
                        + " = ?  where " + "grpid" + " = ?",
                        new Object[] {ref.avatarUrl, ref.count, ref.ID});
                // Members with joinState 0 are inserted or replaced and the rest deleted, all
                // through the same handle.
                saveOrUpdateMemberList(ref.ID, ref.memberList, db);
                db.setTransactionSuccessful();
                ret.errorCode = 0;
                LogUtil.i(logTag, "saveOrUpdateDiscussionAfterAdd is ok (discussion.id = %d)!!", ref.ID);
            }


        } catch (SQLiteFullException e) {
            // Only SQLiteFullException, SQLException and IllegalStateException are mapped; the
            // full-disk type is listed first because it is itself an SQLException, and other
            // runtime exceptions pass through finally to the caller.
            ret.errorCode = 151;
            LogUtil.e(logTag, "saveOrUpdateDiscussionAfterAdd->sqlite full exception: %s", e.getMessage());
        } catch (SQLException e) {
            ret.errorCode = 156;
            LogUtil.d(logTag, "saveOrUpdateDiscussionAfterAdd->sql exception: %s", e.getMessage());
        } catch (IllegalStateException e) {
            ret.errorCode = 150;
            LogUtil.e(logTag, "saveOrUpdateDiscussionAfterAdd-> IllegalStateException", e);
        } finally {
            try {
                if (db != null) {
                    // Ends the transaction only when it was begun, feeding the current code to
                    // DBHelper.endTransaction and keeping what it returns.
                    if (db.inTransaction()) {
                        ret.errorCode = DBHelper.endTransaction(db, ret.errorCode, logTag);
                    }
                    dbHelper.close(db);
                }
            } catch (Exception e) {
            }
        }
        return ret;
    }


    /**
     * 根据群id对是否置顶进行操作
     * 
     * @param groudId
     *            群id
     * @param alert_switch
     *            是否置顶
     */
    public ReturnMessage updateDiscussionIstop(int groudId, int alert_switch) {
        ReturnMessage ret = new ReturnMessage();
        // For group 12 the clause is 'grpid = 12'; Locale.ROOT keeps the digits ASCII.
        String sql = String.format(Locale.ROOT, "%s = %d", "grpid", groudId);
        ContentValues values = new ContentValues();
        // Written into alert_switch, the same column updateDiscussionAlertSwitch changes;
        // getDiscussionFromCursor replaces realPinyin with a string resource when it is 1.
        values.put("alert_switch", alert_switch);
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            if (db == null || !dbHelper.isDBNotLock(db)) {
                ret.errorCode = 155;
                LogUtil.e(logTag, "updateDiscussionIstop->db is null or locked");
            } else {
                int result = db.update("discussion_group", values, sql, null);
                // No matching row returns -1, kept apart from 155 for a locked database and 156
                // for an SQL error.
                if (result <= 0) {
                    ret.errorCode = -1;
                    LogUtil.w(logTag, "updateDiscussionIstop->Error result = %d", result);
                } else {
                    ret.errorCode = 0;
                    LogUtil.d(logTag, "updateDiscussionIstop->update groupId = %d success, is_top = %d", groudId, alert_switch);
                }
            }
        } catch (SQLException e) {
            ret.errorCode = 156;
            LogUtil.e(logTag, "updateDiscussionIstop-> sql exception", e);
        } finally {
            if (values != null) {
                values.clear();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return ret;
    }


    /**
     * 消息免打扰设置
     * 
     * @param discussionId 群id
     * @param state msgNotDisturb值 1-消息免打扰 0-消息提醒
     */
    public ReturnMessage updateDiscussionNotDisturb(int discussionId, int state) {
        ReturnMessage ret = new ReturnMessage();
        String sql = String.format(Locale.ROOT, "%s = %d", "grpid", discussionId);
        ContentValues values = new ContentValues();
        // Stored as given; readers treat only 1 as muted, so any other value behaves like 0.
        values.put("msg_not_disturb", state);
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            if (db == null || !dbHelper.isDBNotLock(db)) {
                LogUtil.e(logTag, "updateDiscussionNotDisturb->db is null or locked");
                ret.errorCode = 155;
            } else {
                int result = db.update("discussion_group", values, sql, null);
                // Zero changed rows, meaning an unknown group, gives -1.
                if (result <= 0) {
                    ret.errorCode = -1;
                    LogUtil.w(logTag, "updateDiscussionNotDisturb->Error result = %d", result);
                } else {
                    ret.errorCode = 0;
                    LogUtil.d(logTag, "updateDiscussionNotDisturb->update groupId = %d success, msg_not_disturb = %d",
                            discussionId, state);
                }
            }
        } catch (SQLException e) {
            ret.errorCode = 156;
            LogUtil.e(logTag, "updateDiscussionNotDisturb-> sql exception", e);
        } finally {
            if (values != null) {
                values.clear();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return ret;
    }


    /**
     * 更新群的关注开关(alert_switch)
     * 
     * @param discussionId 群id
     * @param alert_switch 关注开关
     */
    public ReturnMessage updateDiscussionAlertSwitch(int discussionId, int alert_switch) {
        ReturnMessage ret = new ReturnMessage();
        String sql = String.format(Locale.ROOT, "%s = %d", "grpid", discussionId);
        ContentValues values = new ContentValues();
        // saveOrUpdateGroupRemindRule writes reminder rules only for groups where this column is
        // 1.
        values.put("alert_switch", alert_switch);
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            if (db == null || !dbHelper.isDBNotLock(db)) {
                ret.errorCode = 155;
                LogUtil.e(logTag, "updateDiscussionAlertSwitch->db is null or locked");
            } else {
                int result = db.update("discussion_group", values, sql, null);
                // -1 when no row has this grpid.
                if (result <= 0) {
                    ret.errorCode = -1;
                    LogUtil.w(logTag, "updateDiscussionAlertSwitch->Error result = %d", result);
                } else {
                    ret.errorCode = 0;
                    LogUtil.d(logTag, "updateDiscussionAlertSwitch->update groupId = %d success, alert_switch = %d",
                            discussionId, alert_switch);
                }
            }
        } catch (SQLException e) {
            ret.errorCode = 156;
            LogUtil.e(logTag, "updateDiscussionAlertSwitch-> sql exception", e);
        } finally {
            if (values != null) {
                values.clear();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return ret;
    }
    
    
    // 更新群状态(state)，1 表示已结束
    public ReturnMessage updateDiscussionEndState(int discussionId, int endState) {
        ReturnMessage ret = new ReturnMessage();
        String sql = String.format(Locale.ROOT, "%s = %d", "grpid", discussionId);
        ContentValues values = new ContentValues();
        // Readers test this column in different ways: isDiscussionStateEnded wants exactly 1,
        // queryDiscussions hides any odd value, and queryDiscussionList keeps only exactly 0.
        values.put("state", endState);
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            if (db == null || !dbHelper.isDBNotLock(db)) {
                ret.errorCode = 155;
                LogUtil.e(logTag, "updateDiscussionEndState->db is null or locked");
            } else {
                int result = db.update("discussion_group", values, sql, null);
                // -1 when the group has no row.
                if (result <= 0) {
                    ret.errorCode = -1;
                    LogUtil.w(logTag, "updateDiscussionEndState->Error result = %d", result);
                } else {
                    ret.errorCode = 0;
                    LogUtil.d(logTag, "updateDiscussionEndState->update groupId = %d success, state = %d",
                            discussionId, endState);
                }
            }
        } catch (SQLException e) {
            ret.errorCode = 156;
            LogUtil.e(logTag, "updateDiscussionEndState-> sql exception", e);
        } finally {
            if (values != null) {
                values.clear();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return ret;
    }


    /**
     * 更新并保存单个多人讨论组信息-拉取或者接受到的,本地插入或更新
     *
     * @param disgrp
     * @return
     */
    public ReturnMessage saveOrUpdateDiscussion(Discussion disgrp) {
        // Null input returns 101 before any values are built.
        if (disgrp == null) {
            LogUtil.d(logTag, "saveOrUpdateDiscussion->param of disgrp is null");
            return new ReturnMessage(101);
        }

        ReturnMessage ret = new ReturnMessage();
        // Built before the handle is opened; grpname is left out when empty and avatar_url when
        // null.
        ContentValues values = getContentValues(disgrp);
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            if (db == null || !dbHelper.isDBNotLock(db)) {
                ret.errorCode = 155;
                LogUtil.w(logTag, "saveOrUpdateDiscussion->db is null or clicked");
            } else {
                db.beginTransaction();
                    // CONFLICT_REPLACE deletes a clashing row before inserting, so a column left
                    // out of values takes its default rather than keeping the old stored value.
                    db.insertWithOnConflict("discussion_group", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    // 对群成员进行操作
                    if (disgrp.memberList != null) {
                        saveOrUpdateMemberList(disgrp.ID, disgrp.memberList, db);
                    } else if (disgrp.memberIds != null) {// 创建群讨论组，需要保存群成员id
                        // Inserts each id with the current time in seconds and with display scope
                        // and status both 0.
                        saveMemberList(disgrp.ID, disgrp.memberIds, db);
                    } else {
                        LogUtil.w(logTag, "saveOrUpdateDiscussion->memberIds is null");
                    }
                db.setTransactionSuccessful();
                ret.errorCode = 0;
                LogUtil.i(logTag, "saveOrUpdateDiscussion is ok (discussion.id = %d)!!", disgrp.ID);
            }
        } catch (SQLiteFullException e) {
            ret.errorCode = 151;
            LogUtil.e(logTag, "saveOrUpdateDiscussion->sqlite full exception: %s", e.getMessage());
        } catch (SQLException e) {
            ret.errorCode = 156;
            LogUtil.d(logTag, "saveOrUpdateDiscussion->sql exception: %s", e.getMessage());
        } catch (IllegalStateException e) {
            ret.errorCode = 150;
            LogUtil.e(logTag, "saveOrUpdateDiscussion-> IllegalStateException", e);
        } finally {
            if (values != null) {
                values.clear();
            }
            try {
                if (db != null) {
                    // On the locked path no transaction was begun, so only close runs.
                    if (db.inTransaction()) {
                        ret.errorCode = DBHelper.endTransaction(db, ret.errorCode, logTag);
                    }
                    this.dbHelper.close(db);
                }
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * 更新讨论组当前登录用户加入或退出群组
     *
     * @param grpId
     * @return
     */
    public ReturnMessage updateDiscussionJoinState(int grpId, boolean joinState) {
        ReturnMessage ret = new ReturnMessage();
        String sql = String.format(Locale.ROOT, "%s = %d", "grpid", grpId);
        ContentValues values = new ContentValues();
        // The boolean is written into join_state; readers in this class compare that column with
        // 1.
        values.put("join_state", joinState);
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            if (db == null || !dbHelper.isDBNotLock(db)) {
                ret.errorCode = 155;
                LogUtil.e(logTag, "updateDiscussionJoinState->db is null or locked");
            } else {
                int result = db.update("discussion_group", values, sql, null);
                // -1 when the group has no row.
                if (result <= 0) {
                    ret.errorCode = -1;
                    LogUtil.w(logTag, "updateDiscussionJoinState->Error result = %d", result);
                } else {
                    ret.errorCode = 0;
                    LogUtil.d(logTag, "updateDiscussionJoinState->success, joinState = %b", joinState);
                }
            }
        } catch (SQLException e) {
            ret.errorCode = 156;
            LogUtil.e(logTag, "updateDiscussionJoinState-> sql exception", e);
        } finally {
            if (values != null) {
                values.clear();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return ret;
    }

    /**
     * 更新群主信息
     *
     * @param grpId
     * @return
     */
    public ReturnMessage updateDiscussionOwner(int grpId, int ownerId) {
        ReturnMessage ret = new ReturnMessage();
        String sql = String.format(Locale.ROOT, "%s = %d", "grpid", grpId);
        ContentValues values = new ContentValues();
        // queryDisgrpInfo later compares owner_id with the member ids to set isOwnerQuit.
        values.put("owner_id", ownerId);
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            if (db == null || !dbHelper.isDBNotLock(db)) {
                LogUtil.e(logTag, "updateDiscussionOwner->db is null");
                // A null or locked handle maps to 156 here, not 155 as in the neighbouring
                // updates.
                ret.errorCode = 156;
            } else {
                int result = db.update("discussion_group", values, sql, null);
                // Only a positive row count is success; an unknown group gives -1.
                if (result > 0) {
                    LogUtil.i(logTag, "updateDiscussionOwner->success, groupId = %d ,ownerId = %d", grpId, ownerId);
                    ret.errorCode = 0;
                } else {
                    LogUtil.i(logTag, "updateDiscussionOwner->fail, groupId = %d ,ownerId = %d", grpId, ownerId);
                    ret.errorCode = -1;
                }
            }
        } catch (SQLException e) {
            ret.errorCode = 156;
            LogUtil.e(logTag, "updateDiscussionOwner-> sql exception", e);
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return ret;
    }

    public ReturnMessage updateGroupLOGO(int groupId, String avatarUrl) {
        // Rejects non-positive ids and null or empty URLs with 101, so this method never clears
        // avatar_url.
        if (groupId <= 0 || TextUtils.isEmpty(avatarUrl)) {
            LogUtil.e(logTag, "updateGroupLogo->Invalid param of groupId = %d, avatarUrl = %s", groupId, avatarUrl);
            return new ReturnMessage(101);
        }
        SQLiteDatabase db = null;
        ReturnMessage ret = new ReturnMessage();
        try {
            db = this.dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                ContentValues values = new ContentValues();
                values.put("avatar_url", avatarUrl);
                // The id is concatenated as an int, giving for example 'grpid=12'.
                int result = db.update("discussion_group", values, "grpid" + "=" + groupId, null);
                if (result > 0) {
                    LogUtil.i(logTag, "updateGroupLOGO->success, result = %d ，groupId = %d ,avatarUrl = %s", result, groupId,
                            avatarUrl);
                    ret.errorCode = 0;
                } else {
                    LogUtil.e(logTag, "updateGroupLOGO->failure, result = %d", result);
                    ret.errorCode = -1;
                }
            } else {
                LogUtil.e(logTag, "updateGroupLOGO->db is null or locked");
                ret.errorCode = 155;
            }
        } catch (Exception e) {
            // Any exception, not only SQLException, becomes 156.
            LogUtil.e(logTag, "updateGroupLOGO->exception: %s", e.getMessage());
            ret.errorCode = 156;
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return ret;

    }

    /**
     * <h2 class=CN>根据消息更新讨论组头像、成员数量及名称</h2>
     *
     * @param groupId 群组Id
     * @param avatarUrl 群组头像
     * @param count 群成员数量
     * @param name 群组名称
     * @param namePinyin 群组拼音
     * @return ReturnMessage
     */
    public ReturnMessage updateDiscussionFromMsg(int groupId, String avatarUrl, int count, String name,
                                                 String namePinyin) {
        ReturnMessage ret = new ReturnMessage();
        String sql = String.format(Locale.ROOT, "%s = %d", "grpid", groupId);
        // All four columns are written as given, so a null name or URL stores NULL;
        // updateDiscussionName, by contrast, refuses an empty name.
        ContentValues values = new ContentValues();
        values.put("avatar_url", avatarUrl);
        values.put("member_count", count);
        values.put("grpname", name);
        values.put("grpname_en", namePinyin);
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            if (db == null || !dbHelper.isDBNotLock(db)) {
                LogUtil.e(logTag, "updateDiscussionAfterQuit->db is null or locked");
                ret.errorCode = 155;
            } else {
                int result = db.update("discussion_group", values, sql, null);
                // -1 when no row has this grpid.
                if (result <= 0) {
                    ret.errorCode = -1;
                    LogUtil.w(logTag, "updateDiscussionAfterQuit->Error result = %d", result);
                } else {
                    ret.errorCode = 0;
                }
            }
        } catch (SQLException e) {
            ret.errorCode = 156;
            LogUtil.e(logTag, "updateDiscussionAfterQuit-> sql exception", e);
        } finally {
            if (values != null) {
                values.clear();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return ret;
    }

    /**
     * <h2 class=EN>queryDiscussionList</h2>
     * <p class=EN></p>
     * <h2 class=CN>根据姓名查询群讨论组列表</h2>
     * <p class=CN></p>
     *
     * @return ReturnMessage
     */
    public ReturnMessage queryDiscussionList(String grpName, int[] is_display) {
        // Only null is rejected; an empty grpName builds '%%' and so matches every non-null name.
        if (grpName == null) {
            LogUtil.w(logTag, "queryDisgrpInfo-> param of keyword is null !");
            return new ReturnMessage(101);
        }
        ReturnMessage ret = new ReturnMessage();
        Cursor c = null;
        SQLiteDatabase db = null;
        String order = String.format("%s asc", "grpname_en");
        // Keeps joined groups with state exactly 0 whose name or grpname_en contains the keyword,
        // so 'ab' matches 'Lab team'; SQLite LIKE ignores ASCII case, and % or _ inside the
        // keyword act as wildcards.
        String w = String.format("%s = 1 and %s=0 and (%s like ? or %s like ?) ", "join_state", "state",
                "grpname", "grpname_en");
        // The keyword is bound through args, so its text never becomes part of the SQL; only the
        // is_display list is written inline.
        String[] args = new String[] {"%" + grpName + "%", "%" + grpName + "%"};
        // 对 显示标识 is_display进行过滤
        w +=  String.format(" and  %s in( %s )  ", "is_display", StringUtil.parseIntArrayToStr(is_display));

        try {
            db = this.dbHelper.getReadableDatabase();
            if (db == null || !dbHelper.isDBNotLock(db)) {
                LogUtil.e(logTag, "queryDisgrpInfo-> db is null or locked");
                ret.errorCode = 155;
            } else {
                // Unlike queryDiscussions, there is no membership subquery here, so groups the
                // current user has no row for are included.
                c = db.query("discussion_group", QueryDiscussionColumns(), w, args, null, null, order);
                // No match yields 158 and no body.
                if (c == null || !c.moveToFirst()) {
                    LogUtil.w(logTag, "queryDisgrpInfo->cursor is null or no data exist");
                    ret.errorCode = 158;
                } else {
                    List<Discussion> grps = new ArrayList<Discussion>(c.getCount());
                    do {
                        grps.add(getDiscussionFromCursor(c));
                    } while (c.moveToNext());
                    LogUtil.d(logTag, "queryDiscussionInfo->query members success");
                    ret.body = grps;
                    ret.errorCode = 0;
                    LogUtil.d(logTag, "queryDiscussionInfo->query discussion success");
                }
            }
        } catch (SQLException e) {
            LogUtil.e(logTag, "queryDisgrpInfo->sql exception", e);
            ret.errorCode = 156;
        } catch (IllegalStateException e) {
            LogUtil.e(logTag, "queryDiscussionInfo-> IllegalStateException", e);
            ret.errorCode = 150;
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return ret;
    }

    /**
     * <h2 class=EN>queryDisgrpInfo</h2>
     * <p class=EN></p>
     * <h2 class=CN>根据群Id或挂载Id查询群信息</h2>
     * <p class=CN></p>
     *
     * @param grpId
     * @param mountId
     * @return ReturnMessage
     */
    public ReturnMessage queryDisgrpInfo(int grpId, int mountId) {
        // At least one positive id is needed; otherwise 101 before any database work.
        if (grpId <= 0 && mountId <= 0) {
            LogUtil.w(logTag, "queryDisgrpInfo-> param invalid groupId: %d, mountId:%d", grpId, mountId);
            return new ReturnMessage(101);
        }
        LogUtil.d(logTag, "queryDisGrpInfo->grpId = %d", grpId);
        ReturnMessage ret = new ReturnMessage();
        Cursor c = null;
        SQLiteDatabase db = null;
        String where = null;
        try {
            // grpId wins when both are positive: (5, 9) searches 'grpid = 5', while (0, 9)
            // searches 'mount_id = 9'.
            if (grpId > 0) {
                where = String.format(Locale.ROOT, "%s = %d", "grpid", grpId);
            } else if (mountId > 0) {
                where = String.format(Locale.ROOT, "%s = %d", "mount_id", mountId);
            } else {
                return new ReturnMessage(101);
            }
            // The handle is opened only after the where clause is chosen, so the early 101 returns
            // have nothing to close.
            db = this.dbHelper.getReadableDatabase();
            if (db == null || !dbHelper.isDBNotLock(db)) {
                LogUtil.e(logTag, "queryDisgrpInfo-> db is null or locked");
                ret.errorCode = 155;
            } else {
                // Only the first row is used, so several groups sharing a mount_id yield whichever
                // one SQLite returns first.
                c = db.query("discussion_group", QueryDiscussionColumns(), where, null, null, null, null);
                if (c == null || !c.moveToFirst()) {
                    LogUtil.w(logTag, "queryDisgrpInfo->cursor is null or no data exist");
                    ret.errorCode = 158;
                } else {
                    // The Discussion is built before the cursor is reused for the member query.
                    Discussion disgrpInfo = getDiscussionFromCursor(c);
                    // 再次查询前先关闭游标
                    c.close();
                    // Members are looked up by the found group's own ID, which also covers the
                    // mountId path.
                    String sql = String.format(Locale.ROOT, "%s = %d", "grpid", disgrpInfo.ID);
                    c = db.query("group_member_relation", new String[] {"userid"}, sql, null, null,
                            null, null);
                    // A member query with no rows leaves memberIds as the new Discussion had it
                    // and does not change the success code.
                    if (c == null || !c.moveToFirst()) {
                        LogUtil.w(logTag, "queryDiscussionInfo->query members failure, cursor is null or move to first failure");
                    } else {
                        // Sized from the member count; user ids are stored in cursor order.
                        disgrpInfo.memberIds = new int[c.getCount()];
                        int index = 0;
                        do {
                            disgrpInfo.memberIds[index++] = c.getInt(0);
                        } while (c.moveToNext());
                        LogUtil.d(logTag, "queryDiscussionInfo->query members success");
                    }
                    
                    // With no member ids the owner is treated as having quit.
                    if (disgrpInfo.memberIds == null) {
                        disgrpInfo.isOwnerQuit = true;
                    } else {
                        // Example: members {4, 8} with owner 8 gives isOwnerQuit false, while
                        // owner 5 gives true.
                        boolean ownerInGroup = false;
                        for (int memberId : disgrpInfo.memberIds) {
                            if (memberId == disgrpInfo.ownerId) {
                                ownerInGroup = true;
                                break;
                            }
                        }
                        disgrpInfo.isOwnerQuit = !ownerInGroup;
                    }
                    
                    ret.errorCode = 0;
                    ret.body = disgrpInfo;
                    LogUtil.d(logTag, "queryDiscussionInfo->query discussion success");
                    
                }
            }
        } catch (SQLException e) {
            LogUtil.e(logTag, "queryDisgrpInfo->sql exception", e);
            ret.errorCode = 156;
        } catch (IllegalStateException e) {
            LogUtil.e(logTag, "queryDiscussionInfo-> IllegalStateException", e);
            ret.errorCode = 150;
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return ret;
    }


    /**
     * <h2 class=EN>updateDiscussionCount</h2>
     * <p class=EN></p>
     * <h2 class=CN>更新群成员数量</h2>
     * <p class=CN></p>
     *
     * @param groupID
     * @return
     */
    public ReturnMessage updateDiscussionCount(int groupID) {
        ReturnMessage ret = new ReturnMessage();
        SQLiteDatabase db = null;
        // For group 7 the statement sets member_count to the number of group_member_relation rows
        // with grpid 7, so three member rows store 3.
        String sql = String.format(Locale.ROOT, "update %s set %s = (select count(*) from %s where %s = %d) where %s = %d",
                "discussion_group", "member_count", "group_member_relation", "grpid", groupID,
                "grpid", groupID);
        try {
            db = this.dbHelper.getWritableDatabase();
            // A null or locked handle sets no code here, so ret keeps whatever errorCode a new
            // ReturnMessage starts with.
            if (db != null && dbHelper.isDBNotLock(db)) {
                // execSQL returns nothing, so an unknown group still yields 0.
                db.execSQL(sql);
                ret.errorCode = 0;
            }
        } catch (SQLException e) {
            LogUtil.e(logTag, "updateDiscussionAfterQuit-> sql exception", e);
            ret.errorCode = 156;
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }

        return ret;
    }


    /**
     * <h2 class=EN>updateDiscussionName</h2>
     * <p class=EN></p>
     * <h2 class=CN>更新群名称</h2>
     *
     * @param groupId 群组Id
     * @param name 群组名称
     * @param namePinyin 群组拼音
     * @return ReturnMessage
     */
    public ReturnMessage updateDiscussionName(int groupId, String name, String namePinyin) {
        // A non-positive id or an empty name returns 101.
        if (groupId <= 0 || TextUtils.isEmpty(name)) {
            return new ReturnMessage(101);
        }
        ReturnMessage ret = new ReturnMessage();
        String sql = String.format(Locale.ROOT, "%s = %d", "grpid", groupId);
        ContentValues values = new ContentValues();
        values.put("grpname", name);
        // An empty pinyin leaves grpname_en untouched, since update changes only the columns
        // present in values.
        if (!TextUtils.isEmpty(namePinyin)) {
            values.put("grpname_en", namePinyin);
        }

        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                int result = db.update("discussion_group", values, sql, null);
                // -1 when no row has this grpid.
                if (result > 0) {
                    ret.errorCode = 0;
                } else {
                    ret.errorCode = -1;
                }
            } else {
                LogUtil.e(logTag, "updateDiscussionName->db is null or locked");
                ret.errorCode = 155;
            }
        } catch (SQLiteFullException e) {
            ret.errorCode = 151;
            LogUtil.e(logTag, "saveOrUpdateMemberList->sqlite full exception: %s", e.getMessage());
        } catch (SQLException e) {
            ret.errorCode = 156;
            LogUtil.d(logTag, "saveOrUpdateMemberList->sql exception: %s", e.getMessage());
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return ret;
    }


    /**
     * 批量保存群成员
     *
     * @param grpId
     * @param memInfos
     * @return
     */
    public ReturnMessage saveOrUpdateMemberList(int grpId, List<GroupMemberInfo> memInfos) {
        // Requires a positive id and at least one member; otherwise 101 without opening the
        // database.
        if (grpId <= 0 || memInfos == null || memInfos.size() <= 0) {
            LogUtil.d(logTag, "saveOrUpdateMemberList->param of disgrp is null");
            return new ReturnMessage(101);
        }

        ReturnMessage ret = new ReturnMessage();
        SQLiteDatabase db = null;
        ContentValues values = new ContentValues();

        try {
            db = this.dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                // All member rows go into one transaction.
                db.beginTransaction();
                if (memInfos != null && memInfos.size() >= 1) {
                    for (GroupMemberInfo memberInfo : memInfos) {
                        // values is reused across members and cleared first, so each insert
                        // carries exactly this member's four keys.
                        values.clear();
                        values.put("userid", memberInfo.memberId);
                        values.put("join_time", memberInfo.join_time);
                        values.put("grpid", grpId);
                        values.put("member_status", memberInfo.member_status);
                        // display_scope is not set here; when REPLACE removes a clashing row, the
                        // new row takes the column's default, or NULL, instead of the old scope.
                        db.insertWithOnConflict("group_member_relation", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
                // Reached only when every insert succeeded.
                db.setTransactionSuccessful();
                ret.errorCode = 0;
            } else {
                LogUtil.e(logTag, "saveOrUpdateMemberList-> db is null or locked");
                ret.errorCode = 155;
            }
        } catch (SQLiteFullException e) {
            LogUtil.e(logTag, "saveOrUpdateMemberList->sqlite full exception: %s", e.getMessage());
            ret.errorCode = 151;
        } catch (SQLException e) {
            LogUtil.d(logTag, "saveOrUpdateMemberList->sql exception: %s", e.getMessage());
            ret.errorCode = 156;
        } catch (IllegalStateException e) {
            ret.errorCode = 150;
            LogUtil.e(logTag, "saveOrUpdateMemberList-> IllegalStateException", e);
        } finally {
            // values is cleared even after an exception, before the transaction is ended.
            values.clear();
            try {
                if (db != null) {
                    if (db.inTransaction()) {
                        ret.errorCode = DBHelper.endTransaction(db, ret.errorCode, logTag);
                    }
                    this.dbHelper.close(db);
                }
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * 批量保存/更新群成员记录
     * 
     * @param grpId
     *            群组id
     * @param mInfos
     *            成员
     * @param db
     *            SQLiteDatabase对象
     * @return 操作结果
     */
    private ReturnMessage saveOrUpdateMemberList(int grpId, List<MemberInfo> mInfos, SQLiteDatabase db) {
        // Returns 101 without throwing for a null handle, a non-positive id or an empty list, so a
        // caller inside a transaction carries on; the callers shown ignore the returned object.
        if (db == null || grpId <= 0 || mInfos == null || mInfos.size() <= 0) {
            LogUtil.w(logTag, "saveOrUpdateMemberList->param invalid, grpId = " + grpId + ", mList = " + mInfos + ", db = " + db);
            return new ReturnMessage(101);
        }
        ReturnMessage ret = new ReturnMessage();
        for (MemberInfo mInfo : mInfos) {
            // joinState 0 inserts or replaces the membership row, and any other value deletes it:
            // user 15 with joinState 1 removes the row for this group and user 15.
            if (mInfo.joinState == 0) {
                // The Integer[] binds in INSERT_MEMBER_SQL order; an SQL error propagates to the
                // caller's catch, which then skips setTransactionSuccessful.
                db.execSQL(INSERT_MEMBER_SQL,
                        new Integer[] {grpId, mInfo.userID, mInfo.joinTime, mInfo.display_scope, mInfo.member_status});
            } else {
                db.execSQL(DELETE_MEMBER_SQL, new Integer[] {grpId, mInfo.userID});
            }
        }
        return ret;
    }

    /**
     * 查询成员展示范围
     */
    public int queryDisplayScope(int discussionId, int userId) {
        // -1 is returned when the row is missing, the database is null or locked, or an
        // SQLException occurs, so these cases look the same as a stored -1.
        int state = -1;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                // For group 5 and user 9 the SQL is 'select display_scope from
                // group_member_relation where grpid=5 and userid=9'.
                String sql = String.format(Locale.ROOT, "select %s from %s where %s=%d and %s=%d", "display_scope", "group_member_relation",
                        "grpid", discussionId, "userid", userId);
                Cursor c = db.rawQuery(sql, null);
                // The inner try closes the cursor even if reading it throws, before the outer
                // finally closes the handle.
                try {
                    if (c != null && c.moveToFirst()) {
                        state = c.getInt(0);
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        } catch (SQLException e) {
            LogUtil.d(logTag, "queryDisplayScope->sql exception: %s", e.getMessage());
        } finally {
            if (db != null) {
                // A failure while closing is swallowed so it cannot replace the value being
                // returned.
                try {
                    dbHelper.close(db);
                } catch (Exception e) {
                }
            }
        }

        return state;
    }


    /**
     * 修改用户在一个讨论组中的展示范围
     * 
     * @param discussionId
     *            讨论组
     * @param userId
     *            用户
     * @param displayScope
     *            展示范围
     */
    public void updateDisplayScope(int discussionId, int userId, int displayScope) {
        // Returns nothing; a locked database, no matching row and SQL errors are only logged.
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                ContentValues value = new ContentValues();
                // queryDiscussions(int[]) lists a group only when the current user's row here has
                // display_scope 1.
                value.put("display_scope", displayScope);
                int result = db.update("group_member_relation", value,
                        String.format(Locale.ROOT, "%s = %d and %s = %d", "grpid", discussionId,
                                "userid", userId),
                        null);
                if (result <= 0) {
                    LogUtil.w(logTag, "updateDisplayScope-> no affected " + discussionId + "/" + userId + "/" + displayScope);
                }
            }
        } catch (SQLException e) {
            LogUtil.d(logTag, "updateDisplayScope->sql exception: %s", e.getMessage());
        } finally {
            if (db != null) {
                try {
                    dbHelper.close(db);
                } catch (Exception e) {
                }
            }
        }
    }

    private ReturnMessage saveMemberList(int grpId, int[] memberIds, SQLiteDatabase db) {
        // Same guard as the private saveOrUpdateMemberList: invalid input returns 101 without
        // throwing.
        if (db == null || grpId <= 0 || memberIds == null || memberIds.length <= 0) {
            LogUtil.w(logTag, "saveOrUpdateMemberList->param invalid, grpId = " + grpId + ", memberIds = " + memberIds + ", db = " + db);
            return new ReturnMessage(101);
        }
        // One timestamp, in seconds, is shared by every member inserted in this call.
        int joinTime = DateUtil.getCurrentTimeSeconds();
        ReturnMessage ret = new ReturnMessage();
        for (int userId : memberIds) {
            // Each member gets display_scope 0 and member_status 0; the queryDiscussions subquery
            // matches only display_scope 1, so such a group stays out of that list until
            // updateDisplayScope sets 1 for the current user.
            db.execSQL(INSERT_MEMBER_SQL, new Integer[] {grpId, userId, joinTime, 0, 0});
        }
        return ret;
    }


    /**
     * <h2  class=EN>deleteAllMobileGroups</h2>
     * <p  class=EN>Delete all group data in the local database<p>
     * <p  class=CN>删除本地数据库中的所有群讨论信息</p>
     * @return
     */
    public ReturnMessage delAllDiscussions() {
        // Removes every discussion_group row; group_member_relation and group_alert_rule are not
        // touched.
        ReturnMessage ret = new ReturnMessage();
        // No try block wraps this method, so exceptions from opening the database or deleting
        // reach the caller.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null || !dbHelper.isDBNotLock(db)) {
            LogUtil.d(logTag, "delAllDiscussions->del Discussions failure, db locked");
            ret.errorCode = 155;
        } else {
            // The where clause '1' matches every row and makes delete return how many were
            // removed.
            int ms = db.delete("discussion_group", "1", null);
            // An already empty table counts as failure and gives -1.
            if (ms >= 1) {
                ret.errorCode = 0;
            } else {
                LogUtil.d(logTag, "delAllDiscussions->del Discussions failure, error count = %d", ms);
                ret.errorCode = -1;
            }
        }
        if (db != null) {
            dbHelper.close(db);
        }
        return ret;
    }


    public ReturnMessage delMember(int grpId, List<Integer> memberId) {
        // MessageParserUtil.getMemberIds turns the list into an int array for the array overload.
        return delMember(grpId, MessageParserUtil.getMemberIds(memberId));
    }

    public ReturnMessage delMember(int grpId, int memberId) {
        // Both ids must be positive; the single id is then wrapped in a one-element array.
        if (grpId <= 0 || memberId <= 0) {
            LogUtil.d(logTag, "delMember->param of grpID or memberID less than 0");
            return new ReturnMessage(101);
        }
        return delMember(grpId, new int[] {memberId});
    }

    public ReturnMessage delMember(int grpId, int[] memberIds) {
        // Only a non-positive group id or a null array is rejected here.
        if (grpId <= 0 || memberIds == null) {
            LogUtil.d(logTag, "delMember->param of grpID or memberID less than 0");
            return new ReturnMessage(101);
        }

        // The ids are written inline through StringUtil.parseIntArrayToStr into a clause of the
        // form 'grpid = 5 and userid in (...)'.
        String idsStr = StringUtil.parseIntArrayToStr(memberIds);
        String sql = String.format(Locale.ROOT, "%s = %d and %s in (%s)", "grpid", grpId,
                "userid", idsStr);

        ReturnMessage ret = new ReturnMessage();
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            // A null or locked handle sets no code, leaving the new ReturnMessage's starting
            // errorCode.
            if (db != null && dbHelper.isDBNotLock(db)) {
                int result = db.delete("group_member_relation", sql, null);
                // Success needs at least one deleted row; ids with no stored row give -1.
                if (result > 0) {
                    LogUtil.d(logTag, "delMember->operate success, del count = %d", result);
                    ret.errorCode = 0;
                } else {
                    LogUtil.e(logTag, "delMember->operate failure, result = %d", result);
                    ret.errorCode = -1;
                }
            }
        } catch (SQLException e) {
            LogUtil.d(logTag, "delMember->sql exception: %s", e.getMessage());
            ret.errorCode = 156;
        } catch (IllegalStateException e) {
            LogUtil.e(logTag, "delMember-> IllegalStateException", e);
            ret.errorCode = 150;
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return ret;
    }


    /**
     * <h2 class=EN>queryLocalNotExistMember</h2>
     * <p class=EN></p>
     * <h2 class=CN>查询本地数据库中不存在的群成员</h2>
     * <p class=CN>如果groupId参数不存在,那么就查询全部没有的成员列表</p>
     * 
     * @param groupId 群组Id
     * @return int数组
     */
    public int[] queryLocalNotExistMember(int groupId) {
        // Finds member user ids with no contacter row: the left join leaves slave NULL for them,
        // and distinct collapses a user who belongs to several groups.
        StringBuilder sql = new StringBuilder();
        sql.append("select distinct master from ");
        sql.append("(");
        sql.append("select r.").append("userid").append(" as master, ");
        sql.append("c.").append("userid").append(" as slave, ");
        sql.append("r.").append("grpid").append(" as gid from ");
        sql.append("group_member_relation").append(" as r ");
        sql.append("left join ").append("contacter").append(" as c ");
        sql.append("on ");
        sql.append("c.").append("userid").append(" = ");
        sql.append("r.").append("userid");
        sql.append(")");
        sql.append(" where slave IS NULL");
        // A positive groupId limits the check to that group; 0 or below checks every group.
        if (groupId > 0) {
            sql.append(" and gid = ");
            sql.append(groupId);
        }
        LogUtil.d(logTag, "queryLocalNotExistMember->sql = %s", sql.toString());
        SQLiteDatabase db = null;
        // Stays null when no member is missing, the database is unusable or the SQL fails.
        int[] userIds = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                c = db.rawQuery(sql.toString(), null);
                // Example: group 5 holds users 10 and 11 and contacter has only 10, so the result
                // is {11}.
                if (c != null && c.moveToFirst()) {
                    userIds = new int[c.getCount()];
                    int index = 0;
                    do {
                        userIds[index++] = c.getInt(0);
                    } while (c.moveToNext());
                }
            }
        } catch (SQLException e) {
            LogUtil.e(logTag, "queryDiscussionAvatar->exception", e);
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return userIds;
    }


    /**
     * <h2 class=EN>queryMemberList</h2>
     * <p class=EN></p>
     * <h2 class=CN>根据GroupId查询群成员集合</h2>
     * <p class=CN>返回结果ReturnMessage的body为List<MemberInfo>结构</p>
     *
     * @param groupId 群组Id
     * @return ReturnMessage
     */
    public ReturnMessage queryMemberList(int groupId) {
        // Non-positive ids return 101 before any query.
        if (groupId <= 0) {
            LogUtil.e(logTag, "queryMemberList->param of grpID less than 0");
            return new ReturnMessage(101);
        }

        Discussion discussion = null;
        ReturnMessage rm = new ReturnMessage();
        // The group must exist: a failed queryDisgrpInfo result is returned as it is, and on
        // success rm is that same object, whose body holds the Discussion until the member list
        // replaces it.
        rm = queryDisgrpInfo(groupId);
        if (!rm.isSuccessFul()) {
            return rm;
        }
        discussion = (Discussion) rm.body;
        // sqlFormat consumes these by position: nine column names, then the two tables, the two
        // join columns, the grpid column with groupId, and the sort column.
        Object colNames[] = new Object[] {
                // 群成员表字段名(成员用户Id/加入群组时间/成员状态)
                "userid",
                "join_time",
                "member_status",
                // 联系人表字段名
                "real_name",
                "avatar_url",
                "avatar_local_path",
                "dept_name",
                "position",
                "personal_sign",
                //
                "group_member_relation", "contacter", "userid",
                "userid", "grpid", groupId,
                "join_time"};
        String sqlFormat = "select "
                // 群成员表字段名(成员用户Id/加入群组时间/成员状态)
                + "m.%s, m.%s,m.%s, "
                // 联系人表字段名
                + "c.%s, c.%s, c.%s, c.%s, c.%s, c.%s "
                //
                + " from %s as m left join %s as c on c.%s = m.%s where m.%s = %d order by " + "m.%s";

        // For group 5 this yields 'select m.userid, m.join_time,m.member_status, c.real_name, ...
        // from group_member_relation as m left join contacter as c on c.userid = m.userid where
        // m.grpid = 5 order by m.join_time'.
        String sql = String.format(Locale.ROOT, sqlFormat, colNames);
        LogUtil.d(logTag, "queryMemberList->sql = %s", sql);
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = this.dbHelper.getReadableDatabase();
            if (db == null || !dbHelper.isDBNotLock(db)) {
                LogUtil.e(logTag, "queryMemberList->db is null or db locked");
                rm.errorCode = 155;
            } else {
                c = db.rawQuery(sql, null);
                if (c != null && c.moveToFirst()) {
                    List<MemberInfo> members = new ArrayList<MemberInfo>(c.getCount());
                    do {
                        MemberInfo member = new MemberInfo();
                        // Indices follow the select order; a member with no contacter row has NULL
                        // contact columns, which getString returns as null.
                        member.userID = c.getInt(0);
                        member.joinTime = c.getInt(1);
                        member.member_status = c.getInt(2);
                        member.realName = c.getString(3);
                        member.avatarUrl = c.getString(4);
                        member.avatarLocalPath = c.getString(5);
                        member.deptName = c.getString(6);
                        member.position = c.getString(7);
                        member.personal_sign = c.getString(8);
                        members.add(member);
                    } while (c.moveToNext());
                    rm.errorCode = 0;
                    rm.body = members;
                } else {
                    LogUtil.e(logTag, "queryMemberList->cursor is null or can't move to first");
                    // No member rows gives 158.
                    rm.errorCode = 158;
                }

            }

        } catch (SQLException e) {
            LogUtil.e(logTag, "queryMemberList->exception", e);
            rm.errorCode = 156;
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return rm;
    }


    /**
     * <h2  class=EN>queryDisgrpInfo</h2>
     * <p  class=EN>query group information according to group ID .<p>
     * <p  class=CN>根据 grp id查询，群讨论组信息</p>
     *
     * @return
     */
    public ReturnMessage queryDisgrpInfo(int grpId) {
        // Looks up by group id only; a grpId of 0 or below returns 101 from the two-argument
        // overload.
        return queryDisgrpInfo(grpId, 0);
    }

    /**
     * 创建ContentValues实体
     *
     * @param disgrp
     * @return
     */
    private ContentValues getContentValues(Discussion disgrp) {
        // Builds the column set for the replace insert in saveOrUpdateDiscussion.
        ContentValues values = new ContentValues();
        values.put("grpid", disgrp.ID);
        // grpname is added only when non-empty and avatar_url only when non-null; grpname_en and
        // the remaining columns are always present, even when null.
        if (!TextUtils.isEmpty(disgrp.name)) {
            values.put("grpname", disgrp.name);
        }
        if (disgrp.avatarUrl != null ) {
            values.put("avatar_url", disgrp.avatarUrl);
        }
        values.put("grpname_en", disgrp.namePinyin);
        values.put("member_count", disgrp.count);
        // joinState is put as a Boolean here, whereas saveOrUpdateDiscussions converts it to 1 or
        // 0 itself.
        values.put("join_state", disgrp.joinState);
        values.put("create_time", disgrp.createTime);
        values.put("update_version", disgrp.updateVersion);
        values.put("site_id", disgrp.siteID);
        values.put("alert_switch", disgrp.alert_switch);
        values.put("name_flag", disgrp.nameFlag);
        values.put("is_display", disgrp.is_display);
        values.put("msg_not_disturb",disgrp.msgNotDisturb);
        values.put("state", disgrp.state);
        values.put("owner_id", disgrp.ownerId);
        values.put("mount_id", disgrp.mountId);
        values.put("external_type", disgrp.external_type);
        values.put("tag_info", disgrp.tag_info);
        values.put("onlyAdminInvite", disgrp.onlyAdminInvite);
        values.put("reachCountLimit", disgrp.reachCountLimit);
        values.put("invite_status", disgrp.inviteStatus);
        values.put("watermark", disgrp.watermark);
        
        return values;
    }


    /**
     * 根据Cursor游标，返回多人讨论组
     *
     * @param cursor
     * @return
     */
    private Discussion getDiscussionFromCursor(Cursor cursor) {
        // Reads by fixed index, so the cursor must follow QueryDiscussionColumns order, from grpid
        // at 0 to watermark at 20.
        Discussion disgrp = new Discussion();
        disgrp.ID = cursor.getInt(0);
        disgrp.name = cursor.getString(1);
        disgrp.namePinyin = cursor.getString(2);
        // realPinyin becomes the first character as stored when it is a letter, otherwise '#':
        // 'beta' gives 'b', while '9x', an empty string and null give '#'.
        if (disgrp.namePinyin == null || "".equals(disgrp.namePinyin)
                || !disgrp.namePinyin.substring(0, 1).toUpperCase().matches("[A-Z]")) {
            disgrp.realPinyin = "#";
        } else {
            disgrp.realPinyin = disgrp.namePinyin.substring(0, 1);
        }
        disgrp.count = cursor.getInt(3);
        disgrp.avatarUrl = cursor.getString(4);
        // Any non-zero join_state counts as joined.
        disgrp.joinState = cursor.getInt(5) == 0 ? false : true;
        disgrp.createTime = cursor.getLong(6);
        disgrp.updateVersion = cursor.getInt(7);
        disgrp.siteID = cursor.getInt(8);
        disgrp.alert_switch = cursor.getInt(9);
        // A group with alert_switch 1 gets the string resource as its index key, replacing the
        // letter set above.
        if (disgrp.alert_switch == 1) {
            disgrp.realPinyin = MyApplication.getInstance().getString(R.string.project_team_need_follow);
        }
        // name_flag is not among the selected columns, so it is never read back here.
        disgrp.is_display = cursor.getInt(10);
        disgrp.msgNotDisturb = cursor.getInt(11);
        disgrp.state = cursor.getInt(12);
        disgrp.ownerId = cursor.getInt(13);
        disgrp.mountId = cursor.getInt(14);
        disgrp.external_type = cursor.getInt(15);
        disgrp.tag_info = cursor.getString(16);
        disgrp.onlyAdminInvite = cursor.getInt(17);
        disgrp.reachCountLimit = cursor.getInt(18);
        disgrp.inviteStatus = cursor.getInt(19);
        disgrp.watermark = cursor.getInt(20);
        return disgrp;
    }

    /*
     * QueryDiscussionColumns等辅助函数
     */
    private String[] QueryDiscussionColumns() {
        // Twenty-one names whose order is the index map used by getDiscussionFromCursor; inserting
        // or removing one shifts every later index there.
        return new String[] {"grpid", "grpname", "grpname_en", "member_count", "avatar_url",
                "join_state", "create_time", "update_version", "site_id",
                "alert_switch", 
                "is_display","msg_not_disturb" ,"state", "owner_id", "mount_id",
                "external_type", "tag_info", "onlyAdminInvite",
                "reachCountLimit", "invite_status", "watermark"};
    }


    private String[] QueryRemindRuleColumns() {
        // queryDisgrpRemindInfo reads these as indices 0, 1 and 2.
        return new String[] {"groupId", "alert_rule", "alert_time"};
    }


    private String[] QueryDiscussionMemberColumns() {
        // queryDiscussionMembers reads userid from index 1 of this list.
        return new String[] {"grpid", "userid",
                "member_status"};
    }

    /**
     * 插入一条群关注信息
     * 
     * @param groudId
     * @param reminderRule
     * @param remindTime
     * @return
     */
    public ReturnMessage saveOrUpdateGroupRemindInfo(int groudId, int reminderRule, String remindTime) {
        // Only negative ids are rejected; 0 passes through.
        if (groudId < 0) {
            LogUtil.e(logTag, "saveOrUpdateGroupRemindInfo->param of grpId is empty");
            return new ReturnMessage(101);
        }
        ReturnMessage ret = new ReturnMessage();
        SQLiteDatabase db = null;
        ContentValues values = new ContentValues();
        values.put("groupId", groudId);
        values.put("alert_rule", reminderRule);
        // remindTime is stored as given, while queryDisgrpRemindInfo reads this column with
        // getInt.
        values.put("alert_time", remindTime);
        try {
            db = this.dbHelper.getWritableDatabase();
            if (db == null || !dbHelper.isDBNotLock(db)) {
                ret.errorCode = 155;
                LogUtil.w(logTag, "saveOrUpdateGroupRemindInfo->db is null or clicked");
            } else {
                // A single insert still runs inside a transaction, which finally ends through
                // DBHelper.endTransaction.
                db.beginTransaction();
                // Replaces an existing rule that clashes on a unique key.
                db.insertWithOnConflict("group_alert_rule", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                db.setTransactionSuccessful();
                ret.errorCode = 0;
                LogUtil.i(logTag, "saveOrUpdateGroupRemindInfo is ok (discussion.id = %d , rule = %s , time = %s)!!", groudId,
                        reminderRule, remindTime);
            }
        } catch (SQLiteFullException e) {
            ret.errorCode = 151;
            LogUtil.e(logTag, "saveOrUpdateGroupRemindInfo->sqlite full exception: %s", e.getMessage());
        } catch (SQLException e) {
            ret.errorCode = 156;
            LogUtil.d(logTag, "saveOrUpdateGroupRemindInfo->sql exception: %s", e.getMessage());
        } catch (IllegalStateException e) {
            ret.errorCode = 150;
            LogUtil.e(logTag, "saveOrUpdateGroupRemindInfo-> IllegalStateException", e);
        } finally {
            if (values != null) {
                values.clear();
            }
            try {
                if (db != null) {
                    if (db.inTransaction()) {
                        ret.errorCode = DBHelper.endTransaction(db, ret.errorCode, logTag);
                    }
                    this.dbHelper.close(db);
                }
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * 根据群id查询群关注提醒规则
     * 
     * @param groupId
     *            群id
     * @return body为 "群id#规则#时间" 格式的字符串
     */
    public ReturnMessage queryDisgrpRemindInfo(int groupId) {
        if (groupId <= 0) {
            LogUtil.w(logTag, "queryDisgrpRemindInfo-> param of grpID less or equal than 0");
            return new ReturnMessage(101);
        }

        LogUtil.d(logTag, "queryDisgrpRemindInfo->grpId = %d", groupId);
        ReturnMessage ret = new ReturnMessage();
        Cursor c = null;
        SQLiteDatabase db = null;
        // Matches on groupId, the column name used in group_alert_rule.
        String where = String.format(Locale.ROOT, "%s = %d", "groupId", groupId);
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null || !dbHelper.isDBNotLock(db)) {
                LogUtil.e(logTag, "queryDisgrpRemindInfo-> db is null or locked");
                ret.errorCode = 155;
            } else {
                c = db.query("group_alert_rule", QueryRemindRuleColumns(), where, null, null, null, null);
                if (c == null || !c.moveToFirst()) {
                    LogUtil.w(logTag, "queryDisgrpRemindInfo->cursor is null or no data exist");
                    // No stored rule gives 158.
                    ret.errorCode = 158;
                } else {
                    // Joins group id, rule and time with '#': group 12, rule 5 and time 9 give
                    // '12#5#9'. Only the first matching row is used.
                    String rule = c.getInt(0) + "#" + c.getInt(1) + "#" + c.getInt(2);
                    ret.body = rule;
                    ret.errorCode = 0;
                    LogUtil.d(logTag, "queryDisgrpRemindInfo->query discussion remind rule success");
                }
            }
        } catch (SQLException e) {
            LogUtil.e(logTag, "queryDisgrpRemindInfo->sql exception", e);
            ret.errorCode = 156;
        } catch (IllegalStateException e) {
            LogUtil.e(logTag, "queryDisgrpRemindInfo-> IllegalStateException", e);
            ret.errorCode = 150;
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return ret;
    }

    /**
     * 根据规则查询需要提示的群Id
     * 
     * @param dayOrWeek
     *            与提醒规则按位与的值
     * @param index
     *            提醒时间
     * @return
     */
    public ReturnMessage queryGroupIdsByTime(int dayOrWeek, int index) {
        // Selects rules whose alert_time equals index and whose alert_rule shares a bit with
        // dayOrWeek: rule 5 (binary 101) matches dayOrWeek 4 because 4 & 5 is 4, but not dayOrWeek
        // 2 because 2 & 5 is 0.
        String sql = String.format(Locale.ROOT, "%s = %d and ((%d & %s) !=0) ", "alert_time", index, dayOrWeek, "alert_rule");
        String colNames[] = new String[] {"groupId"};
        ReturnMessage ret = new ReturnMessage();
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = this.dbHelper.getReadableDatabase();
            if (db == null || !dbHelper.isDBNotLock(db)) {
                ret.errorCode = 155;
            } else {
                c = db.query("group_alert_rule", colNames, sql, null, null, null, null);
                if (c == null || !c.moveToFirst()) {
                    LogUtil.w(logTag, "queryGroupIdsByTime->query need notice grpIds failure, cursor is null or move to first failure");
                    // No matching rule gives 158.
                    ret.errorCode = 158;
                } else {
                    List<Integer> grpIds = new ArrayList<Integer>(c.getCount());
                    do {
                        grpIds.add(c.getInt(0));
                    } while (c.moveToNext());
                    ret.errorCode = 0;
                    ret.body = grpIds;
                    LogUtil.d(logTag, "queryGroupIdsByTime->query need notice grpIds success");
                }
            }
        } catch (Exception e) {
            LogUtil.e(logTag, "queryGroupIdsByTime->exception: %s", e.getMessage());
            ret.errorCode = 156;
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return ret;
    }
    
    
    /**
     * 判断用户在本地数据库里是否为该群成员
     * 
     * @return
     */
    public ReturnMessage isMemberExistInGroup(int userId, int groupId) {
    	// Both ids must be positive, else 101.
    	if(userId <= 0 || groupId <= 0) {
    		LogUtil.w(logTag, "isMemberExistInGroup -> invalid param: userid %d, groupid %d ", userId, groupId);
    		return new ReturnMessage(101);
    	}
    	
    	String sql = String.format(Locale.ROOT, "%s = %d and %s = %d", "userid", userId, "grpid", groupId);
    	String colNames[] = new String[] {"grpid"};
    	ReturnMessage ret = new ReturnMessage();
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
        	db = this.dbHelper.getReadableDatabase();
        	if (db == null || !dbHelper.isDBNotLock(db)) {
        		ret.errorCode = 155;
        	} else {
        		c = db.query("group_member_relation", colNames, sql, null, null, null, null);
        		// A found row sets body to true; a missing one gives 158 with no body, so callers
        		// must check errorCode rather than expect false.
        		if(c != null && c.moveToFirst()) {
        			ret.body = true;
        			ret.errorCode = 0;
        			LogUtil.i(logTag, "isMemberExistInGroup -> this user:%d is exist in group:%d", userId, groupId);
        		} else {
        			LogUtil.w(logTag, "isMemberExistInGroup->cursor is null or no data exist");
        			ret.errorCode = 158;
        		}
        	}
        } catch (Exception e) {
        	LogUtil.e(logTag, "isMemberExistInGroup->exception: %s", e.getMessage());
        	ret.errorCode = 156;
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return ret;
    }

    public ReturnMessage queryContanctList(List<Integer> userIds) {
        // Null or empty input returns 101.
        if (VerifyUtil.isNullOrEmpty(userIds)) {
            LogUtil.e(logTag, "queryMemberList->param of grpID less than 0");
            return new ReturnMessage(101);
        }

        StringBuffer ids = new StringBuffer();
        // For ids [4, 8] this builds '4,8,' and the step below drops the trailing comma, giving
        // '4,8'.
        for (Integer id : userIds) {
            ids.append(id.intValue()).append(",");
        }

        String userIdsStr = ids.toString();
        if (userIdsStr.endsWith(",")) {
            userIdsStr = userIdsStr.substring(0, userIdsStr.length() - 1);
        }

        ReturnMessage rm = new ReturnMessage();
        // select distinct removes identical rows before they are mapped.
        String sqlFormat = "select distinct "
                // 联系人表字段名
                + "c.%s, "
                + "c.%s, " + "c.%s, " + "c.%s"
                //
                + " from %s as m left join %s as c on c.%s = m.%s where m.%s in( %s )";

        String sql = String.format(sqlFormat, "userid", "real_name", "avatar_url",
                "avatar_local_path",
                // group_member_relation=群成员表
                // contacter=联系人表
                "group_member_relation", "contacter", "userid", "userid",
                "grpid", userIdsStr);
        LogUtil.d(logTag, "queryMemberList->sql = %s", sql);
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = this.dbHelper.getReadableDatabase();
            if (db == null || !dbHelper.isDBNotLock(db)) {
                LogUtil.e(logTag, "queryMemberList->db is null or db locked");
                rm.errorCode = 155;
            } else {
                c = db.rawQuery(sql, null);
                if (c != null && c.moveToFirst()) {
                    // The map keeps the first Contacter per userID and ignores later ones.
                    Map<Integer, Contacter> contactors = new HashMap<Integer, Contacter>();
                    do {
                        Contacter contacter = getContacterFromCursor(c);
                        if (contacter != null && !contactors.containsKey(contacter.userID)) {
                            contactors.put(contacter.userID, contacter);
                        }
                    } while (c.moveToNext());
                    rm.body = contactors;
                }
                // errorCode is 0 even when no row matched; body is then left unset.
                rm.errorCode = 0;
            }

        } catch (SQLException e) {
            LogUtil.e(logTag, "queryMemberList->exception", e);
            rm.errorCode = 156;
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }

        return rm;
    }


    private Contacter getContacterFromCursor(Cursor cursor) {
        // Reads indices 0 to 3 in the select order of queryContanctList: user id, real name,
        // avatar URL and local avatar path.
        Contacter contacter = new Contacter();
        contacter.userID = cursor.getInt(0);
        contacter.realName = cursor.getString(1);
        contacter.avatarUrl = cursor.getString(2);
        contacter.avatarLocalPath = cursor.getString(3);
        return contacter;
    }
    
    /**
     * 查询群成员集合
     * 
     * @param groupId
     * @return
     */
    public ReturnMessage queryGroupMemberList(int groupId) {
        // Non-positive ids return 101.
        if (groupId <= 0) {
            LogUtil.e(logTag, "queryGroupMemberList->param of grpID less than 0");
            return new ReturnMessage(101);
        }

        ReturnMessage rm = new ReturnMessage();
        // Positional arguments for sqlFormat: the member user id and seven contact columns, then
        // the tables, the join columns, grpid with groupId, and join_time for sorting.
        Object colNames[] =
                new Object[] {
                        // group_member_relation=群成员表字段名
                        "userid",
                        // contacter=联系人表字段名
                        "real_name_en",
                        "real_name",
                        "avatar_url",
                        "avatar_local_path",
                        "dept_name",
                        "position",
                        "personal_sign",

                        "group_member_relation", "contacter", "userid", "userid",
                        "grpid", groupId, "join_time"};
        String sqlFormat = "select "
                // group_member_relation=群成员表字段名
                + "m.%s, "
                // contacter=联系人表字段名
                + "c.%s, " + "c.%s, " + "c.%s, " + "c.%s, " + "c.%s, " + "c.%s, " + "c.%s "

                + " from %s as m left join %s as c on c.%s = m.%s where m.%s = %d order by " + "m.%s";

        // Members come back in join_time order, with contact columns NULL for users missing from
        // contacter.
        String sql = String.format(Locale.ROOT, sqlFormat, colNames);
        LogUtil.d(logTag, "queryGroupMemberList->sql = %s", sql);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.dbHelper.getReadableDatabase();
            if (db == null || !dbHelper.isDBNotLock(db)) {
                LogUtil.e(logTag, "queryGroupMemberList->db is null or db locked");
                rm.errorCode = 155;
            } else {
                cursor = db.rawQuery(sql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    List<Contacter> dbContacters = new ArrayList<Contacter>(cursor.getCount());
                    do {
                        Contacter contacter = new Contacter();
                        contacter.userID = cursor.getInt(0);
                        contacter.realNameEn = cursor.getString(1);
                        contacter.realName = cursor.getString(2);
                        contacter.avatarUrl = cursor.getString(3);
                        contacter.avatarLocalPath = cursor.getString(4);
                        contacter.deptName = cursor.getString(5);
                        contacter.position = cursor.getString(6);
                        contacter.personal_sign = cursor.getString(7);

                        // 设置关键字
                        if (contacter.realNameEn == null || "".equals(contacter.realNameEn)
                                || !contacter.realNameEn.substring(0, 1).toUpperCase().matches("[A-Z]")) {
                            // Reached for a null or empty realNameEn or one that starts with a
                            // non-letter, such as '1abc'.
                            contacter.realPinyin = "#";
                        } else {
                            // Uppercased here, unlike getDiscussionFromCursor: 'smith' gives 'S'.
                            contacter.realPinyin = contacter.realNameEn.substring(0, 1).toUpperCase();
                        }
                        dbContacters.add(contacter);
                    } while (cursor.moveToNext());
                    rm.errorCode = 0;
                    // 当前登录用户置于首位
                    int length = dbContacters.size();
                    // The current user's entry is moved to position 0: ids [7, 3, 9] with user 9
                    // become [9, 7, 3].
                    int userId = MyApplication.getInstance().getAppUserId();
                    for (int i = 0; i < length; i++) {
                        if (dbContacters.get(i).userID == userId) {
                            Contacter contacter = dbContacters.get(i);
                            dbContacters.remove(i);
                            dbContacters.add(0, contacter);
                            // Breaking right after the move keeps the loop from using indices
                            // shifted by remove and add.
                            break;
                        }
                    }
                    rm.body = dbContacters;
                } else {
                    LogUtil.e(logTag, "queryGroupMemberList->cursor is null or can't move to first");
                    // No member rows gives 158.
                    rm.errorCode = 158;
                }
            }
        } catch (SQLException e) {
            LogUtil.e(logTag, "queryGroupMemberList->exception", e);
            rm.errorCode = 156;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return rm;
    }

    /**
     * 根据群状态查询群id
     * @return
     */
    public List<Integer> queryBigDiscussion(int state){
        // Returns null when no group has exactly this state or the query throws; otherwise the
        // matching grpid values.
        List<Integer> ids = null;
        String sql = "select grpid from discussion_group where state = "+state;
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getReadableDatabase();
            if (db != null){
                // The cursor is closed inside the try body, once the loop has finished.
                Cursor cursor = db.rawQuery(sql,null);
                if(cursor != null && cursor.moveToFirst()){
                    ids = new ArrayList<Integer>(cursor.getCount());
                    do{
                        ids.add(cursor.getInt(0));
                    }while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            LogUtil.i(logTag, "queryBigDiscussion err ->"+e.getMessage());
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return ids;
    }


    public void updateGroupTag(int groupId, String tag_info) {
        // Returns nothing; a missing row and SQL errors are only logged, and close failures are
        // swallowed.
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                ContentValues value = new ContentValues();
                // A null tag_info stores NULL.
                value.put("tag_info", tag_info);
                int result = db.update("discussion_group", value,
                        String.format(Locale.ROOT, "%s = %d", "grpid", groupId),
                        null);
                if (result <= 0) {
                    LogUtil.w(logTag, "updateGroupTag-> no affected " + groupId + "/" + tag_info);
                }
            }
        } catch (SQLException e) {
            LogUtil.e(logTag, "updateGroupTag->sql exception: %s", e.getMessage());
        } finally {
            if (db != null) {
                try {
                    dbHelper.close(db);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 更新群最大人数限制
     *
     * @param groupId
     * @param reachCountLimit
     */
    public void updateGroupReachCountLimt(int groupId, int reachCountLimit) {
        // Writes reachCountLimit for one grpid; getDiscussionFromCursor reads it back at index 18.
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                ContentValues value = new ContentValues();
                value.put("reachCountLimit", reachCountLimit);
                int result = db.update("discussion_group", value,
                        String.format(Locale.ROOT, "%s = %d", "grpid", groupId),
                        null);
                if (result <= 0) {
                    LogUtil.w(logTag, "updateGroupReachCountLimt-> no affected " + groupId + "/" + reachCountLimit);
                }
            }
        } catch (SQLException e) {
            LogUtil.e(logTag, "updateGroupReachCountLimt->sql exception: %s", e.getMessage());
        } finally {
            if (db != null) {
                try {
                    dbHelper.close(db);
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * 更新群邀请状态
     *
     * @param groupId
     * @param inviteStatus
     */
    public void updateGroupInviteStatus(int groupId, int inviteStatus) {
        // Writes invite_status for one grpid; an unknown group only logs a warning.
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                ContentValues value = new ContentValues();
                value.put("invite_status", inviteStatus);
                int result = db.update("discussion_group", value,
                        String.format(Locale.ROOT, "%s = %d", "grpid", groupId),
                        null);
                if (result <= 0) {
                    LogUtil.w(logTag, "updateGroupInviteStatus-> no affected " + groupId + "/" + inviteStatus);
                }
            }
        } catch (SQLException e) {
            LogUtil.e(logTag, "updateGroupInviteStatus->sql exception: %s", e.getMessage());
        } finally {
            if (db != null) {
                try {
                    dbHelper.close(db);
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * 更新群水印标识
     *
     * @param groupId
     * @param watermark
     */
    public void updateWatermark(int groupId, int watermark) {
        // Writes watermark for one grpid; getDiscussionFromCursor reads it back at index 20.
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                ContentValues value = new ContentValues();
                value.put("watermark", watermark);
                int result = db.update("discussion_group", value,
                        String.format(Locale.ROOT, "%s = %d", "grpid", groupId),
                        null);
                if (result <= 0) {
                    LogUtil.w(logTag, "updateWatermark-> no affected " + groupId + "/" + watermark);
                }
            }
        } catch (SQLException e) {
            LogUtil.e(logTag, "updateWatermark->sql exception: %s", e.getMessage());
        } finally {
            if (db != null) {
                try {
                    dbHelper.close(db);
                } catch (Exception e) {
                }
            }
        }
        
    }
}
