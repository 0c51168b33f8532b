/*
 * Stores and reads contacts, organization staff, departments, department-to-staff links and
 * per-user tags in a local SQLite database obtained from DBHelper. Most public methods follow one
 * pattern: get a handle from dbHelper, check it with isDBNotLock, do the work, then release the
 * handle with dbHelper.close in a finally block. The outcome comes back in a ReturnMessage whose
 * errorCode is 0 on success, 101 for rejected arguments, 155 for a missing or locked database, and
 * 150, 151, 154 or 156 for caught exceptions. Batch writes run in one transaction that
 * DBHelper.endTransaction finishes, so a failure partway through undoes the whole batch. Private
 * cursor readers map rows by column index, so the static column arrays and those readers must
 * change together.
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
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterDetail;
import com.sellelor.uc.biz.contact.CustomTag;
import com.sellelor.uc.biz.contact.Department;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.ArrayUtils;

/**
 * Data-access object with no state of its own beyond the shared dbHelper. Each call opens and
 * closes its own database handle, so calls do not depend on one another except through the rows
 * they leave in the tables.
 */
public class ContacterDAO {

    /**
     * Tag for every log line written here. It is also passed to DBHelper.endTransaction, so
     * transaction messages are logged under the same tag.
     */
    private static String TAG = "ContacterDAO";

    /**
     * Built once at class load. It upserts one row of user_detail_extend per call. The seven
     * columns are bound positionally, so the value array in saveOrUpdateCustomTags must list the
     * tag fields in exactly this column order.
     */
    private static final String CONTACTER_EXTEND_INSERT_SQL;
    /**
     * Full-row upsert into contacter with 28 columns. saveOrUpdateContacterList uses it only when
     * an update by userid touched no row. It binds values by position, so adding or moving a
     * column here means editing the value array there in step.
     */
    private static final String CONTACTER_LIST_INSERT_UPDATE_SQL;
    /**
     * Upsert of one organization_staff row, with 11 positional columns. The value array in
     * saveOrUpdateStaffList and the read order in createStaffFromCursor both follow this list.
     */
    private static final String STAFF_LIST_INSERT_UPDATE_SQL;
    /**
     * Column list for user_detail_extend in the same order as the extend insert, minus the userid
     * column.
     */
    private static final String[] CONTACTER_EXTEND_QUERY_COLUMNS;
    /**
     * Base contacter columns. createContacterFromCursor reads them by index, 0 to 13, so the order
     * here is a contract: index 10 must stay my_contacter and index 13 must stay site_id.
     * Reordering silently puts values into the wrong fields.
     */
    private static final String[] CONTACTER_QUERY_COLUMNS;
    /**
     * Detail columns. createContacterDetailFromCursor reads them from index 0.
     * createContacterFullFromCursor reads them from index 14, after the 14 base columns.
     */
    private static final String[] CONTACTER_DETAIL_QUERY_COLUMNS;
    /**
     * Concatenation of the base and detail column lists, 27 columns in all.
     * createContacterFullFromCursor depends on this exact order.
     */
    private static final String[] CONTACTER_QUERY_ALL_COLUMNS;
    /**
     * Adds one department-to-user link. Bound as deptid then userid.
     */
    private static final String INSERT_DEPT_STAFF_RELATION_SQL;
    /**
     * Removes every link of one department. saveDeptStaffRelation runs it first so that the
     * inserts that follow replace the department's whole membership.
     */
    private static final String DELETE_DEPT_STAFF_RELATION_SQL;

    static {
        // Every SQL string is assembled once in this static initializer and shared by all
        // instances, so no statement text is rebuilt per call.
        StringBuilder builder = new StringBuilder();
        builder.append("insert or replace into user_detail_extend");
        builder.append("(");
        builder.append("_id");
        builder.append(',').append("label");
        builder.append(',').append("state");
        builder.append(',').append("userid");
        builder.append(',').append("value");
        builder.append(',').append("scope");
        builder.append(',').append("type");
        builder.append(')');
        // Seven placeholders, one for each listed column.
        builder.append(" values(?, ?, ?, ?, ?, ?, ?)");
        CONTACTER_EXTEND_INSERT_SQL = builder.toString();


        builder = new StringBuilder();
        builder.append("insert or replace into ").append("contacter");
        builder.append("(");
        builder.append("userid");
        builder.append(',').append("user_account");
        builder.append(',').append("real_name");
        builder.append(',').append("real_name_en");
        builder.append(',').append("dept_id");
        builder.append(',').append("dept_name");
        builder.append(',').append("position");
        builder.append(',').append("card_version");
        builder.append(',').append("description");
        builder.append(',').append("personal_sign");
        builder.append(',').append("fellow_num");
        builder.append(',').append("avatar_local_path");
        builder.append(',').append("avatar_url");
        builder.append(',').append("workphone");
        builder.append(',').append("mobilephone");
        builder.append(',').append("email");
        builder.append(',').append("superior_id");
        builder.append(',').append("superior_name");
        builder.append(',').append("birthday");
        builder.append(',').append("employed_date");
        builder.append(',').append("sex");
        builder.append(',').append("role");
        builder.append(',').append("ldap_flag");
        builder.append(',').append("site_id");
        builder.append(',').append("pbx_number");
        builder.append(',').append("pbx_status");
        builder.append(',').append("todo_task_status");
        builder.append(',').append("real_name_en_full");
        // The number of placeholders must equal the 28 columns above, or SQLite rejects the
        // statement when it is executed.
        builder.append(") values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        CONTACTER_LIST_INSERT_UPDATE_SQL = builder.toString();

        builder = new StringBuilder();
        builder.append("insert or replace into ").append("organization_staff");
        builder.append("(").append("user_id");
        builder.append(',').append("user_account");
        builder.append(',').append("display_name");
        builder.append(',').append("position");
        builder.append(',').append("mobile");
        builder.append(',').append("is_admin");
        builder.append(',').append("card_version");
        builder.append(',').append("avatar");
        builder.append(',').append("site_id");
        builder.append(',').append("email");
        builder.append(',').append("org_id");
        builder.append(") values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        STAFF_LIST_INSERT_UPDATE_SQL = builder.toString();


        CONTACTER_EXTEND_QUERY_COLUMNS = new String[] {
                "_id",
                "label",
                "state",
                "value",
                "scope",
                "type",
        };

        CONTACTER_QUERY_COLUMNS = new String[] {
                "userid",
                "user_account",
                "real_name",
                "real_name_en",
                "dept_id",
                "dept_name",
                "position",
                "card_version",
                "description",
                "personal_sign",
                "my_contacter",
                "avatar_local_path",
                "avatar_url",
                "site_id"
        };

        CONTACTER_DETAIL_QUERY_COLUMNS = new String[] {
                "workphone",
                "mobilephone",
                "email",
                "superior_id",
                "superior_name",
                "fellow_num",
                "birthday",
                "employed_date",
                "sex",
                "pbx_number",
                "pbx_status",
                "todo_task_status",
                "real_name_en_full"
        };

        // In commons-lang, ArrayUtils.addAll creates the result array with the component type of
        // the first argument, so the cast to String[] holds at runtime even though the declared
        // return type is Object[].
        CONTACTER_QUERY_ALL_COLUMNS = (String[]) ArrayUtils.addAll(CONTACTER_QUERY_COLUMNS,
                CONTACTER_DETAIL_QUERY_COLUMNS);

        // 部门员工关系表：插入与删除
        builder = new StringBuilder();
        // With "or ignore", a row that would break a table constraint is skipped instead of
        // failing the statement. The loop in saveDeptStaffRelation can therefore carry repeated
        // user ids without aborting the transaction.
        builder.append("insert or ignore into ").append("dept_staff_relation");
        builder.append("(");
        builder.append("deptid");
        builder.append(",").append("userid");
        builder.append(") values(?,?)");
        INSERT_DEPT_STAFF_RELATION_SQL = builder.toString();

        builder = new StringBuilder();
        // The department id is bound as a parameter, not concatenated.
        builder.append("DELETE FROM ").append("dept_staff_relation");
        builder.append(" WHERE ").append("deptid").append(" = ?");
        DELETE_DEPT_STAFF_RELATION_SQL = builder.toString();
    }


    /**
     * Source of every handle used here. Each method pairs a getReadableDatabase or
     * getWritableDatabase call with dbHelper.close, and does not close the SQLiteDatabase
     * directly.
     */
    protected DBHelper dbHelper;


    /**
     * The helper comes from DBHelper.getInstance, so instances of this class built from the same
     * context use the helper it returns.
     */
    public ContacterDAO(Context context) {
        this.dbHelper = DBHelper.getInstance(context);
        LogUtil.i(TAG, "Constructor->create ContacterDAO instance for db: %s", dbHelper);
    }




    /**
     * 保存/更新联系人信息
     *
     * @param contacter 联系人信息
     */
    public ReturnMessage saveOrUpdateContacter(Contacter contacter) {
        // A contact without a display name is rejected with 101 before any database work.
        // saveOrUpdateContacterList and saveOrUpdateStaffList skip such entries in the same way.
        if (contacter == null || TextUtils.isEmpty(contacter.realName)) {
            LogUtil.w(TAG, "saveOrUpdateContacter->displayName of this user is empty, not save");
            return new ReturnMessage(101);
        }

        ReturnMessage result = new ReturnMessage();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                // getContentValues leaves out null or non-positive fields. An update therefore
                // changes only the columns the caller actually filled and keeps the rest,
                // including my_contacter, which is never written here.
                ContentValues values = getContentValues(contacter);
                // Update first. A row count of 0 means no row exists for this userid, and only
                // then does the insert branch run.
                int count = db.update("contacter", values, "userid=" + contacter.userID, null);
                if (count <= 0) {
                    // CONFLICT_REPLACE turns the insert into a replace if a conflicting row
                    // appears in the meantime. insertWithOnConflict returns -1 on failure, which
                    // becomes errorCode -1.
                    long insertID = db.insertWithOnConflict("contacter", null, values,
                            SQLiteDatabase.CONFLICT_REPLACE);
                    if (insertID > 0) {
                        result.errorCode = 0;
                    } else {
                        result.errorCode = -1;
                    }
                } else {
                    // 更新自定义标签
                    if (contacter.detail != null
                            && !VerifyUtil.isNullOrEmpty(contacter.detail.user_tags)) {
                        // saveTags replaces the user's whole tag set in its own transaction on its
                        // own handle, and its ReturnMessage is not checked. A tag failure does not
                        // change the 0 returned here.
                        saveTags(contacter.userID, contacter.detail.user_tags);
                    }
                    result.errorCode = 0;
                }
            } else {
                // 155 covers both a null handle and isDBNotLock reporting a lock. Callers cannot
                // tell the two apart from the code.
                result.errorCode = 155;
            }
        } catch (SQLiteConstraintException e) {
            result.errorCode = 154;
            LogUtil.e(TAG, "saveOrUpdateContacter-> constraint exception:", e);
        } catch (SQLiteFullException e) {
            result.errorCode = 151;
            LogUtil.e(TAG, "saveOrUpdateContacter-> sqlite full exception: %s", e.getMessage());
        } catch (IllegalStateException e) {
            result.errorCode = 150;
            LogUtil.w(TAG, "saveOrUpdateContacterIllegalStateException=>", e);
        } catch (Exception e) {
            result.errorCode = 156;
            LogUtil.e(TAG, "saveOrUpdateContacter-> db exception: %s", e.getMessage());
        } finally {
            // The handle is released even when an exception was caught, so a failed call does not
            // hold the database open.
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return result;
    }

    /**更新联系人直接领导信息*/
    public ReturnMessage updateContacterLeader(int leaderID, String leaderName, int userID) {
        // Changes only the two superior columns of one row. The values are bound through
        // ContentValues, while the where clause is formatted from the int id.
        ReturnMessage result = new ReturnMessage();
        ContentValues values = new ContentValues();
        values.put("superior_id", leaderID);
        values.put("superior_name", leaderName);

        // Locale.ROOT keeps %d in ASCII digits. Under a locale with other digit characters the
        // where clause could otherwise fail to match. Example: userID 42 gives "userid = 42".
        String where_params = String.format(Locale.ROOT, "%s = %d" , "userid", userID);
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                int count = db.update("contacter", values, where_params, null);
                // Zero updated rows, meaning no contact with this id, is reported as -1, not as
                // success.
                if (count > 0) {
                    LogUtil.d(TAG, "updateContacterLeader->update lead info success");
                    result.errorCode = 0;
                } else {
                    LogUtil.e(TAG, "updateContacterLeader->update lead info failure");
                    result.errorCode = -1;
                }
            } else {
                result.errorCode = 155;
            }
        } catch (SQLiteConstraintException e) {
            result.errorCode = 154;
            LogUtil.e(TAG, "updateContacterLeader-> constraint exception:", e);
        } catch (SQLiteFullException e) {
            result.errorCode = 151;
            LogUtil.e(TAG, "updateContacterLeader-> sqlite full exception: %s", e.getMessage());
        } catch (IllegalStateException e) {
            result.errorCode = 150;
            LogUtil.w(TAG, "updateContacterLeaderIllegalStateException=>", e);
        } catch (Exception e) {
            result.errorCode = 156;
            LogUtil.e(TAG, "updateContacterLeader-> db exception: %s", e.getMessage());
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return result;
    }

    /**更新部门内其他联系人的直接领导信息*/
    public ReturnMessage saveOrUpdateContacter(int leaderID, String leaderName, int departmentID) {
        // Sets the leader for every other member of a department. Example: leaderID 7 and
        // departmentID 12 give "dept_id = 12 and userid != 7", so the leader is never made his own
        // superior. Any number of matched rows counts as success.
        ReturnMessage result = new ReturnMessage();
        ContentValues values = new ContentValues();
        values.put("superior_id", leaderID);
        values.put("superior_name", leaderName);

        // Both ids are ints formatted with Locale.ROOT, so the where clause holds only ASCII
        // digits and fixed text.
        String where_params = String.format(Locale.ROOT, "%s = %d and %s != %d", "dept_id",
                departmentID, "userid", leaderID);
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                int count = db.update("contacter", values, where_params, null);
                if (count > 0) {
                    LogUtil.d(TAG, "saveOrUpdateContacter->update lead info success");
                    result.errorCode = 0;
                } else {
                    LogUtil.e(TAG, "saveOrUpdateContacter->update lead info failure");
                    // A department with no members other than the leader also ends here with -1,
                    // because the update matched nothing.
                    result.errorCode = -1;
                }
            } else {
                result.errorCode = 155;
            }
        } catch (SQLiteConstraintException e) {
            result.errorCode = 154;
            LogUtil.e(TAG, "saveOrUpdateContacter-> constraint exception:", e);
        } catch (SQLiteFullException e) {
            result.errorCode = 151;
            LogUtil.e(TAG, "saveOrUpdateContacter-> sqlite full exception: %s", e.getMessage());
        } catch (IllegalStateException e) {
            result.errorCode = 150;
            LogUtil.e(TAG, "saveOrUpdateContacterIllegalStateException=>", e);
        } catch (Exception e) {
            result.errorCode = 156;
            LogUtil.e(TAG, "saveOrUpdateContacter-> db exception: %s", e.getMessage());
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return result;
    }

    /** 批量保存或更新联系人 */
    public ReturnMessage saveOrUpdateContacterList(List<Contacter> data) {
        // Upserts a list of contacts in one transaction. For each entry it tries an update by
        // userid and falls back to a full-row insert when no row matched.
        ReturnMessage result = new ReturnMessage();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                int count = 0;
                // Every write from here on belongs to one transaction. An exception in any entry
                // leaves setTransactionSuccessful uncalled, so the finally block rolls back the
                // whole list, not just the failing entry.
                db.beginTransaction();
                for (Contacter contacter : data) {
                    // Entries without a display name are skipped and logged. The rest of the batch
                    // still goes on.
                    if (TextUtils.isEmpty(contacter.realName)) {
                        LogUtil.w(TAG, "saveOrUpdateContacterList->displayName of this user[%d] is empty, not save", contacter.userID);
                        continue;
                    }

                    // The update path writes only the non-empty fields from getContentValues, so
                    // existing columns that the incoming object leaves null are kept.
                    int row = db.update("contacter", getContentValues(contacter), "userid=" + contacter.userID, null);
                    if (row <= 0)  {
                        // The insert path writes every column from the fields directly, including
                        // detail fields. It is reached only for contacts with no stored row. A
                        // null namePinyinFull is stored as an empty string rather than NULL.
                        db.execSQL(CONTACTER_LIST_INSERT_UPDATE_SQL, new Object[] {
                                contacter.userID,
                                contacter.userAccount,
                                contacter.realName,
                                contacter.realNameEn,
                                contacter.deptID,
                                contacter.deptName,
                                contacter.position,
                                contacter.cardVersion,
                                contacter.description,
                                contacter.personal_sign,
                                contacter.detail.fellowNum,
                                contacter.avatarLocalPath,
                                contacter.avatarUrl,
                                contacter.detail.workPhone,
                                contacter.detail.mobile,
                                contacter.detail.email,
                                contacter.detail.superiorID,
                                contacter.detail.superiorName,
                                contacter.detail.birthday,
                                contacter.detail.employedDate,
                                contacter.detail.sex,
                                contacter.detail.role,
                                contacter.detail.isLDAP,
                                contacter.siteID,
                                contacter.detail.pbxNumber,
                                contacter.detail.pbxStatus,
                                contacter.detail.todoTaskStatus,
                                contacter.detail.namePinyinFull == null ? "" : contacter.detail.namePinyinFull});
                    }
                    // Counts entries that were either updated or inserted. Skipped unnamed entries
                    // are not counted, so the logged number can be lower than the list size.
                    count++;
                }
                // Marks the batch for commit. The actual commit happens in endTransaction in the
                // finally block, which can still replace this 0 with an error code.
                db.setTransactionSuccessful();
                result.errorCode = 0;
                LogUtil.d(TAG, "saveOrUpdateContacterList -> insert rows = %d", count);
            } else {
                LogUtil.d(TAG, "saveOrUpdateContacterList->db is null or locked");
                result.errorCode = 155;
            }
        } catch (SQLiteConstraintException e) {
            result.errorCode = 154;
            LogUtil.e(TAG, "saveOrUpdateContacterList-> constraint exception:",  e);
        } catch (SQLiteFullException e) {
            result.errorCode = 151;
            LogUtil.e(TAG, "saveOrUpdateContacterList-> sqlite full exception: %s", e.getMessage());
        } catch (IllegalStateException e) {
            result.errorCode = 150;
            LogUtil.e(TAG, "saveOrUpdateContacterListIllegalStateException=>", e);
        } catch (Exception e) {
            result.errorCode = 156;
            LogUtil.e(TAG, "saveOrUpdateContacterList-> exception", e);
        } finally {
            try {
                if (db != null) {
                    // endTransaction without a prior setTransactionSuccessful rolls back every
                    // write of the batch. The inTransaction check skips the call when
                    // beginTransaction never ran. A failed commit replaces a success code; errors
                    // while closing are swallowed, so the code set in the try is otherwise the one
                    // returned.
                    if (db.inTransaction()) {
                        result.errorCode = DBHelper.endTransaction(db, result.errorCode, TAG);
                    }
                    dbHelper.close(db);
                }
            } catch (Exception e2) {
                //ignore
            }
        }
        return result;
    }

    /**
     * Replaces the stored staff of one organization. The rows that share the first entry's org_id
     * are deleted, then every named entry is upserted, all in one transaction.
     */
    public ReturnMessage saveOrUpdateStaffList(List<Contacter> data) {
        ReturnMessage result = new ReturnMessage();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                db.beginTransaction();
                // The whole list is assumed to belong to one organization: only the first entry's
                // deptID picks which rows are cleared. Example: a list whose first entry has
                // deptID 30 deletes every organization_staff row with org_id 30 before the
                // inserts.
                if (data != null && data.size() > 0) {
                    db.delete("organization_staff", "org_id=" + data.get(0).deptID, null);
                }
                int count = 0;
                for (Contacter contacter : data) {
                    if (TextUtils.isEmpty(contacter.realName)) {
                        LogUtil.w(TAG, "saveOrUpdateStaffList->displayName of this user[%d] is empty, not save", contacter.userID);
                        continue;
                    }
                    // Values follow STAFF_LIST_INSERT_UPDATE_SQL position by position. Each
                    // entry's own deptID is stored as org_id.
                    db.execSQL(STAFF_LIST_INSERT_UPDATE_SQL, new Object[] {
                            contacter.userID,
                            contacter.userAccount,
                            contacter.realName,
                            contacter.position,
                            contacter.detail.mobile,
                            contacter.isAdmin,
                            contacter.cardVersion,
                            contacter.avatarUrl,
                            contacter.siteID,
                            contacter.detail.email,
                            contacter.deptID
                    });
                    count++;
                }
                // The delete and all inserts commit together. A failure on any row keeps the old
                // staff rows, because the delete is rolled back with the rest.
                db.setTransactionSuccessful();
                result.errorCode = 0;
                LogUtil.d(TAG, "saveOrUpdateStaffList -> insert rows = %d", count);
            } else {
                LogUtil.d(TAG, "saveOrUpdateStaffList->db is null or locked");
                result.errorCode = 155;
            }
        } catch (SQLiteConstraintException e) {
            result.errorCode = 154;
            LogUtil.e(TAG, "saveOrUpdateStaffList-> constraint exception:",  e);
        } catch (SQLiteFullException e) {
            result.errorCode = 151;
            LogUtil.e(TAG, "saveOrUpdateStaffList-> sqlite full exception: %s", e.getMessage());
        } catch (IllegalStateException e) {
            result.errorCode = 150;
            LogUtil.e(TAG, "saveOrUpdateStaffList->IllegalStateException=>", e);
        } catch (Exception e) {
            result.errorCode = 156;
            LogUtil.e(TAG, "saveOrUpdateStaffList-> exception", e);
        } finally {
            try {
                if (db != null) {
                    if (db.inTransaction()) {
                        result.errorCode = DBHelper.endTransaction(db, result.errorCode, TAG);
                    }
                    dbHelper.close(db);
                }
            } catch (Exception e2) {
                //ignore
            }
        }
        return result;
    }

    /**
     * Loads staff rows for the given user ids from organization_staff. A null or empty array is
     * answered with -1 and no database access.
     */
    public ReturnMessage queryStaffListByIds(int[] ids) {
        if (ids != null && ids.length > 0) {
            // The id list comes from StringUtil.parseIntArrayToStr and is placed in an IN clause.
            // Only int values go into the SQL text.
            String  where = String.format("%s IN (%s)", "user_id",
                    StringUtil.parseIntArrayToStr(ids));
            String[] queryColumns = {
                    "user_id",
                    "user_account",
                    "display_name",
                    "position",
                    "mobile",
                    "is_admin",
                    "card_version",
                    "avatar",
                    "site_id",
                    "email",
                    "org_id",
            };
            ReturnMessage result = new ReturnMessage();
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                if (db != null && dbHelper.isDBNotLock(db)) {
                    cursor = db.query(
                            "organization_staff",
                            queryColumns,
                            where, null, null, null, null);
                    // A query that finds none of the ids is reported as 157, not as an empty list.
                    // Callers must treat 157 as "nothing found" as well as a cursor failure.
                    if (cursor != null && cursor.moveToFirst()) {
                        // Rows come back in the database's own order, not the order of the ids
                        // array.
                        List<Contacter> contacterList = new ArrayList<>(cursor.getCount());
                        do {
                            Contacter contacter = createStaffFromCursor(cursor);
                            contacterList.add(contacter);
                        } while (cursor.moveToNext());
                        result.body = contacterList;
                        result.errorCode = 0;
                    } else {
                        LogUtil.w(TAG, "queryStaffListByIds->cursor is null or move to first fail");
                        result.errorCode = 157;
                    }
                } else {
                    LogUtil.w(TAG, "queryStaffListByIds->db is null or locked");
                    result.errorCode = 155;
                }
            } catch (IllegalStateException e) {
                result.errorCode = 150;
                LogUtil.e(TAG, "queryStaffListByIds->IllegalStateException=>", e);
            } catch (Exception e) {
                result.errorCode = 156;
                LogUtil.e(TAG, "queryStaffListByIds->exception", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    dbHelper.close(db);
                }
            }
            return result;
        }
        return new ReturnMessage(-1);
    }

    /**
     * Inserts contacts that are not stored yet and leaves existing ones untouched. Unlike the
     * upsert methods above, this never refreshes a stored row.
     */
    public ReturnMessage saveContacterList(List<Contacter> data) {
        ReturnMessage result = new ReturnMessage();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                db.beginTransaction();
                for (Contacter contacter : data) {
                    // With CONFLICT_IGNORE, an entry whose row already exists yields -1 and is
                    // only logged. The batch still commits, and the overall code stays 0.
                    long count = db.insertWithOnConflict(
                            "contacter", null, getContentValues(contacter),
                            SQLiteDatabase.CONFLICT_IGNORE);
                    if (count <= 0) {
                        LogUtil.w(TAG, "saveContacterList->save contacter failure: %s", contacter);
                    }
                }
                db.setTransactionSuccessful();
                result.errorCode = 0;
            } else {
                LogUtil.d(TAG, "saveContacterList->db is null or locked");
                result.errorCode = 155;
            }
        } catch (SQLiteConstraintException e) {
            result.errorCode = 154;
            LogUtil.e(TAG, "saveContacterList-> constraint exception:",  e);
        } catch (SQLiteFullException e) {
            result.errorCode = 151;
            LogUtil.e(TAG, "saveContacterList-> sqlite full exception: %s", e.getMessage());
        } catch (IllegalStateException e) {
            result.errorCode = 150;
            LogUtil.e(TAG, "saveContacterListIllegalStateException=>", e);
        } catch (Exception e) {
            result.errorCode = 156;
            LogUtil.e(TAG, "saveContacterList-> exception", e);
        } finally {
            try {
                if (db != null) {
                    if (db.inTransaction()) {
                        result.errorCode = DBHelper.endTransaction(db, result.errorCode, TAG);
                    }
                    dbHelper.close(db);
                }
            } catch (Exception e2) {
                //ignore
            }
        }
        return result;
    }

    /**
     * Collects the userid of every contact flagged my_contacter = 1 into an int array.
     */
    public ReturnMessage queryContacterUserIds() {
        ReturnMessage result = new ReturnMessage();
        String where_params = String.format("%s = 1", "my_contacter");
        String[] queryColumns = { "userid" };
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                cursor = db.query("contacter", queryColumns, where_params, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // The array is sized from the cursor's row count, so each row fills exactly
                    // one slot.
                    int[] ids = new int[cursor.getCount()];
                    int index = 0;
                    do {
                        ids[index] = cursor.getInt(0);
                        index++;
                    } while (cursor.moveToNext());
                    result.body = ids;
                    result.errorCode = 0;
                    LogUtil.d(TAG, "queryContacterUserIds->query Contacter Ids success");
                } else {
                    // No flagged contacts produces 158 with no body, not an empty array. An empty
                    // contact list and a cursor failure look the same to the caller.
                    result.errorCode = 158;
                    LogUtil.w(TAG, "queryContacterUserIds->query Contacter Ids failure, cursor is null or move to first failure");
                }
            } else {
                result.errorCode = 155;
            }
        } catch (IllegalStateException e) {
            result.errorCode = 150;
            LogUtil.e(TAG, "queryContacterUserIdsIllegalStateException=>", e);
        } catch (Exception e) {
            result.errorCode = 156;
            LogUtil.e(TAG, "queryContacterUserIds->exception: %s", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return result;
    }

    /**
     * 查询指定userID联系人信息
     *
     * @param userID 待查询的联系人ID
     */
    public ReturnMessage queryContacter(int userID) {
        // Reads the base columns of one contact. The detail block is not loaded here;
        // queryUserInfo combines this with queryContacterDetail.
        String where_params = String.format(Locale.ROOT, "%s = %d", "userid", userID);

        ReturnMessage result = new ReturnMessage();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                cursor = db.query(
                        "contacter",
                        CONTACTER_QUERY_COLUMNS,
                        where_params, null, null, null, null);
                // Only the first matching row is used. A missing contact gives 157.
                if (cursor != null && cursor.moveToFirst()) {
                    Contacter contacter = createContacterFromCursor(cursor);
                    result.body = contacter;
                    result.errorCode = 0;
                } else {
                    LogUtil.w(TAG, "queryContacter->cursor is null or move to first fail");
                    result.errorCode = 157;
                }
            } else {
                LogUtil.w(TAG, "queryContacter->db is null or locked");
                result.errorCode = 155;
            }
        } catch (IllegalStateException e) {
            result.errorCode = 150;
            LogUtil.e(TAG, "queryContacterIllegalStateException=>", e);
        } catch (Exception e) {
            result.errorCode = 156;
            LogUtil.e(TAG, "queryContacter->exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return result;
    }

    /**
     * Reads the member ids of one department from the links saved by saveDeptStaffRelation.
     */
    public ReturnMessage queryStaffUserIds(int deptID) {
        ReturnMessage result = new ReturnMessage();
        // The array goes in as the format varargs, so "%s = %d" with deptID 5 becomes "deptid =
        // 5".
        Object[] where_params_values = { "deptid", deptID };
        String where_params = String.format(Locale.ROOT, "%s = %d", where_params_values);
        String[] queryColumns = { "userid" };
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if(db != null && dbHelper.isDBNotLock(db)) {
                cursor = db.query("dept_staff_relation", queryColumns,
                        where_params, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int[] ids = new int[cursor.getCount()];
                    int index = 0;
                    do {
                        ids[index] = cursor.getInt(0);
                        index++;
                    } while (cursor.moveToNext());
                    result.body = ids;
                    result.errorCode = 0;
                    LogUtil.d(TAG, "queryStaffUserIds->query staff Ids success");
                } else {
                    // A department with no stored links gives 158, the same code as a cursor
                    // failure.
                    result.errorCode = 158;
                    LogUtil.w(TAG, "queryStaffUserIds->query staff Ids failure, cursor is null or move to first failure");
                }
            }else {
                result.errorCode = 155;
            }
        }catch (IllegalStateException e) {
            result.errorCode = 150;
            LogUtil.e(TAG, "queryStaffUserIds->IllegalStateException=>", e);
        }catch (Exception e) {
            result.errorCode = 156;
            LogUtil.e(TAG, "queryStaffUserIds->exception: %s", e.getMessage());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return result;
    }


    /**
     * Reads only the detail columns of one contact into a ContacterDetail. Ids of zero or less are
     * rejected with 101 before any query.
     */
    public ReturnMessage queryContacterDetail(int userID) {
        if (userID <= 0) {
            return new ReturnMessage(101);
        }
        String where_params = String.format(Locale.ROOT, "%s = %d", "userid", userID);

        ReturnMessage result = new ReturnMessage();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                // Same row as queryContacter, but only the detail columns, so
                // createContacterDetailFromCursor reads from index 0.
                cursor = db.query("contacter", CONTACTER_DETAIL_QUERY_COLUMNS,
                        where_params, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    ContacterDetail detail = createContacterDetailFromCursor(cursor);
                    result.body = detail;
                    result.errorCode = 0;
                } else {
                    result.errorCode = 157;
                }
            } else {
                result.errorCode = 155;
            }
        } catch (IllegalStateException e) {
            result.errorCode = 150;
            LogUtil.e(TAG, "queryContacterDetail IllegalStateException=>", e);
        } catch (Exception e) {
            result.errorCode = 156;
            LogUtil.e(TAG, "queryConacterDetail->exception", e);
        } finally {
            // Closing the cursor and releasing the handle are each wrapped separately, so a
            // failure closing one does not skip the other or replace the result.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {}
            try {
                if (db != null) {
                    dbHelper.close(db);
                }
            } catch (Exception e) {}
        }
        return result;
    }

    /**
     * 查找用户信息，包括用户基础信息、用户详情信息、用户标签
     * @param userId  用户ID
     * @return 若查询成功的话，返回一个Contacter对象，否则返回失败的查询结果。
     */
    public ReturnMessage queryUserInfo(int userId) {
        // Builds a full contact from three separate reads, each opening and releasing its own
        // handle. The steps run one after another with no transaction around them.
        if (userId <= 0) {
            return new ReturnMessage(101);
        }
        // The base row must exist first. Its failure code, for example 157 for an unknown id, is
        // passed straight back to the caller.
        ReturnMessage userRet = queryContacter(userId);
        if (!userRet.isSuccessFul()) {
            return userRet;
        }
        // The detail comes from the same contacter row. In practice it fails only on database
        // errors, and its code is returned as is.
        ReturnMessage userDetailRet = queryContacterDetail(userId);
        if (!userDetailRet.isSuccessFul()) {
            return userDetailRet;
        }
        ReturnMessage customTagsRet = queryUserTags(userId);
        // Tags are optional. A user with no tags, which gives 157 from queryUserTags, still yields
        // success here with user_tags set to null.
        @SuppressWarnings("unchecked")
        List<CustomTag> tags = customTagsRet.isSuccessFul() ? (List<CustomTag>) customTagsRet.body
                : null;

        ReturnMessage result = new ReturnMessage();
        result.errorCode = 0;
        Contacter contacter = (Contacter) userRet.body;
        ContacterDetail detail = (ContacterDetail) userDetailRet.body;
        // The detail is attached to the contact, so the body is one Contacter with its detail and
        // tags filled.
        detail.user_tags = tags;
        contacter.detail = detail;
        result.body = contacter;
        return result;
    }

    /**
     * Lists the flagged contacts sorted by real_name_en ascending, leaving out the signed-in user.
     */
    public ReturnMessage queryContacterList() {
        String where_params = String.format("%s = 1", "my_contacter");
        String orderBy = String.format("%s asc", "real_name_en");
        ReturnMessage result = new ReturnMessage();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                cursor = db.query("contacter", CONTACTER_QUERY_COLUMNS, where_params, null, null, null, orderBy);
                if (cursor != null && cursor.moveToFirst()) {
                    List<Contacter> contacterList = new ArrayList<>(cursor.getCount());
                    // The current user id is read once per query from MyApplication, then compared
                    // with each row.
                    int myID = MyApplication.getInstance().getAppUserId();
                    do {
                        Contacter contacter = createContacterFromCursor(cursor);
                        // 过滤掉自己
                        if (myID != contacter.userID) {
                            contacterList.add(contacter);
                        }
                    } while (cursor.moveToNext());
                    // If the only flagged row is the current user, the result is success with an
                    // empty list. A query with no rows at all gives 157 instead.
                    result.errorCode = 0;
                    result.body = contacterList;
                    LogUtil.i(TAG, "queryContacterList->contacterList count:" + contacterList.size());
                } else {
                    LogUtil.d(TAG, "queryContacterList->cursor access error");
                    result.errorCode = 157;
                }
            } else {
                LogUtil.w(TAG, "queryContacterList->db is null or locked");
                result.errorCode = 155;
            }
        } catch (IllegalStateException e) {
            result.errorCode = 150;
            LogUtil.e(TAG, "queryContacterListIllegalStateException=>", e);
        } catch (Exception e) {
            result.errorCode = 156;
            LogUtil.d(TAG, "queryContacterList->exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return result;
    }

    /**
     * Writes only personal_sign for one user. An id with no row still ends with 0, because a count
     * of zero passes the check below.
     */
    public ReturnMessage updatePersonSign(int userID, String personSign) {
        ReturnMessage result = new ReturnMessage();
        ContentValues values = new ContentValues();
        String where_params = String.format(Locale.ROOT, "%s = %d", "userid", userID);
        values.put("personal_sign", personSign);
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                int UpdatedCount = db.update("contacter", values, where_params, null);
                if (UpdatedCount >= 0) {
                    result.errorCode = 0;
                } else {
                    LogUtil.e(TAG, "updatePersonSign-> update row: %d ", UpdatedCount);
                    result.errorCode = 159;
                }
            } else {
                result.errorCode = 155;
            }
        } catch (SQLiteConstraintException e) {
            result.errorCode = 154;
            LogUtil.e(TAG, "updatePersonSign-> constraint exception", e);
        } catch (IllegalStateException e) {
            result.errorCode = 150;
            LogUtil.e(TAG, "updatePersonSign" + "=>", e);
        } catch (Exception e) {
            result.errorCode = 156;
            LogUtil.e(TAG, "updatePersonSign-> db exception", e);
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return result;
    }

    /**
     * 设置或取消Contacter为用户的好友
     *
     * @param userID 待设置的用户ID
     */
    public void setMyContacter(int userID, boolean value) {
        // Sets or clears the my_contacter flag on one contact. The method returns nothing;
        // failures and zero-row updates show up only in the log.
        ContentValues values = new ContentValues();
        // The flag is stored as 1 or 0, which is what createContacterFromCursor and the
        // my_contacter = 1 filters read back.
        values.put("my_contacter", value ? 1 : 0);
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                int count = db.update("contacter", values,
                        String.format(Locale.ROOT, "%s = %d", "userid",
                                userID).toString(), null);
                if (count >= 0) {
                    LogUtil.i(TAG, "setMyContacter-> update row: %d ", count);
                }
            }
        } catch (SQLiteConstraintException e) {
            LogUtil.e(TAG, "setMyContacter-> constraint exception", e);
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "setMyContacter" + "=>", e);
        } catch (Exception e) {
            LogUtil.e(TAG, "setMyContacter-> db exception", e);
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }
    }

    /**
     * Same flag change for many contacts in one UPDATE. A null or empty array is logged and
     * ignored.
     */
    public void setMyContacter(int[] userIDs, boolean value) {
        if (userIDs == null || userIDs.length <= 0) {
            LogUtil.e(TAG, "setMyContacterFlag->param of contacterIds is null");
            return;
        }
        ReturnMessage result = new ReturnMessage();
        ContentValues values = new ContentValues();
        values.put("my_contacter", value ? 1 : 0);
        StringBuilder builder = new StringBuilder();
        // Builds the IN list by appending each id and a comma. Example: [3, 8] gives "userid in
        // (3,8,".
        builder.append("userid").append(" in (");
        for (int id : userIDs) {
            builder.append(id).append(',');
        }
        // The trailing comma is overwritten with the closing bracket, giving "userid in (3,8)".
        // The empty-array guard above ensures there is always a comma to replace.
        builder.setCharAt(builder.length() - 1, ')');
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                int count = db.update("contacter", values, builder.toString(), null);
                if (count >= 0) {
                    result.errorCode = 0;
                    LogUtil.i(TAG, "setMyContacterFlag-> update row: %d ", count);
                } else {
                    result.errorCode = 159;
                }
            } else {
                result.errorCode = 155;
            }
        } catch (SQLiteConstraintException e) {
            result.errorCode = 154;
            LogUtil.e(TAG, "setMyContacterFlag-> constraint exception", e);
        } catch (IllegalStateException e) {
            result.errorCode = 150;
            LogUtil.e(TAG, "setMyContacterFlag->", e);
        } catch (Exception e) {
            result.errorCode = 156;
            LogUtil.e(TAG, "setMyContacterFlag-> db exception", e);
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }
    }

    /**
     * 修改用户头像本地路径
     *
     * @param userID    Contacter id
     * @param avatarUrl 新的头像
     */
    public ReturnMessage updateHeadPortrait(int userID, String avatarUrl) {
        // Stores a new avatar value for one user. An id of zero or less, or an empty value, is
        // rejected with 101.
        if (userID <= 0 || TextUtils.isEmpty(avatarUrl)) {
            LogUtil.d(TAG, "updateHeadPortrait->userId = %d, avatarUrl = %s", userID, avatarUrl);
            return new ReturnMessage(101);
        }

        ReturnMessage result = new ReturnMessage();

        String where_params = String.format(Locale.ROOT, "%s = %d", "userid", userID);
        ContentValues values = new ContentValues();
        // The value is written to avatar_local_path; avatar_url is not changed by this method.
        values.put("avatar_local_path", avatarUrl);

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                int updatedCount = db.update("contacter", values,
                        where_params, null);
                // A user with no stored row ends with -1.
                if (updatedCount > 0) {
                    result.errorCode = 0;
                } else {
                    LogUtil.d(TAG, "updateHeadPortrait->error count = %d", updatedCount);
                    result.errorCode = -1;
                }
            } else {
                LogUtil.d(TAG, "updateHeadPortrait->db is null or locked");
                result.errorCode = 155;
            }
        } catch (IllegalStateException e) {
            result.errorCode = 150;
            LogUtil.e(TAG, "updateHeadPortraitIllegalStateException=>", e);
        } catch (Exception e) {
            result.errorCode = 156;
            LogUtil.e(TAG, "updateHeadPortrait-> db exception", e);
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }

        return result;
    }

    /**
     * Replaces the mobilephone column of one contact. Invalid input gives 101, and a missing row
     * gives -1.
     */
    public ReturnMessage updateMobileNumber(int userID, String number) {
        ReturnMessage result = new ReturnMessage();
        if (userID <= 0 || TextUtils.isEmpty(number)) {
            LogUtil.w(TAG, "updateMobileNumber->param not invalid, userId = %d, number = %s",
                    userID, number);
            result.errorCode = 101;
            return result;
        }
        ContentValues values = new ContentValues();
        values.put("mobilephone", number);
        String where_params = String.format(Locale.ROOT, "%s = %d", "userid", userID);
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                int count = db.update("contacter", values, where_params, null);
                if (count > 0) {
                    result.errorCode = 0;
                } else {
                    result.errorCode = -1;
                }
            } else {
                LogUtil.e(TAG, "updateMobileNumber->db is null or locked");
                result.errorCode = 155;
            }
        } catch (SQLException e) {
            result.errorCode = 156;
            LogUtil.e(TAG, "updateMobileNumber->exception", e);
        } catch (IllegalStateException e) {
            result.errorCode = 150;
            LogUtil.e(TAG, "updateMobileNumberIllegalStateException=>", e);
        } catch (Exception e) {
            result.errorCode = 156;
            LogUtil.e(TAG, "updateMobileNumberException=>", e);
        } finally {
            // The ContentValues is cleared even when an error occurred. It is local, so this only
            // empties the map before it goes out of scope.
            values.clear();
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return result;
    }

    /**根据用户账号查找联系人*/
    public ReturnMessage queryContacterByAccount(String userAccount) {
        // Looks up one contact by account through the many-account query. Empty input gives 101.
        if (TextUtils.isEmpty(userAccount)) {
            LogUtil.w(TAG, "queryContacterByAccount-> param of userAccount is null");
            return new ReturnMessage(101);
        }
        // The account is trimmed and escaped inside queryContactersByAccount, so surrounding
        // spaces do not affect the match.
        ReturnMessage result = queryContactersByAccount(new String[] {userAccount});

        if (result.isSuccessFul()) {
            @SuppressWarnings("unchecked")
            List<Contacter> data = (List<Contacter>) result.body;
            // If several rows share the account, the one that sorts first by real_name_en is
            // returned. A successful query with no rows turns into -1 with a null body.
            if (data != null && data.size() > 0) {
                result.body = data.get(0);
            } else {
                result.errorCode = -1;
                result.body = null;
            }
        }

        return result;
    }

    /**
     * 根据用户账号数组，查找用户的头像等基本信息
     * @param userAccounts 待查找的用户，表现类型为：String 数组
     * @return contacter object list
     */
    public ReturnMessage queryContactersByAccount(String[] userAccounts) {
        // Finds base contact rows for a set of accounts, sorted by real_name_en. A null or empty
        // array gives 101.
        if (userAccounts == null || userAccounts.length <= 0) {
            LogUtil.w(TAG, "queryContactersByAccount-> param of accounts is null or length less than 0");
            return new ReturnMessage(101);
        }


        StringBuilder builder = new StringBuilder();
        builder.append("user_account").append(" in (");
        // Each account is trimmed and quoted as a SQL string literal. Example: ["bob", "o'neil"]
        // becomes "user_account in ('bob','o''neil')", with the embedded quote doubled.
        for (String userAccount : userAccounts) {
            // 账号转义后作为字符串字面量拼接
            builder.append(DatabaseUtils.sqlEscapeString(userAccount.trim())).append(',');
        }
        // Drops the comma after the last literal before the bracket is closed. The guard above
        // ensures at least one literal, so this always removes a comma.
        builder.deleteCharAt(builder.length() - 1);
        builder.append(')');

        String orderBy = String.format("%s asc", "real_name_en");
        ReturnMessage result = new ReturnMessage();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                cursor = db.query(
                        "contacter",
                        CONTACTER_QUERY_COLUMNS,
                        builder.toString(),
                        null, null, null, orderBy);
                // Accounts with no stored row are simply missing from the list. If none match, the
                // result is 157 with no body.
                if (cursor != null && cursor.moveToFirst()) {
                    List<Contacter> contacterList = new ArrayList<Contacter>(cursor.getCount());
                    boolean hasNext = false;
                    do {
                        Contacter contacter = createContacterFromCursor(cursor);
                        contacterList.add(contacter);
                        hasNext = cursor.moveToNext();
                    } while (hasNext);
                    result.body = contacterList;
                    result.errorCode = 0;
                } else {
                    LogUtil.d(TAG, "queryContacterList->cursor access error");
                    result.errorCode = 157;
                }
            } else {
                LogUtil.w(TAG, "queryContacterList->db is null or locked");
                result.errorCode = 155;
            }
        } catch (IllegalStateException e) {
            result.errorCode = 150;
            LogUtil.e(TAG, "queryContacterListIllegalStateException=>", e);
        } catch (Exception e) {
            result.errorCode = 156;
            LogUtil.d(TAG, "queryContacterList->exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return result;
    }

    /**
     * 根据用户ID，查找用户的头像等基本信息
     * @param userIds 待查找的用户，表现类型为：ID数组
     * @return contacter object list
     */
    public ReturnMessage queryContactersByUserIds(int[] userIds) {
        // Finds base contact rows for a set of user ids, sorted by real_name_en. A null or empty
        // array gives 101.
        if (userIds == null || userIds.length <= 0) {
            LogUtil.w(TAG, "queryContactersByUserIds-> param of userIds is null or length less than 0");
            return new ReturnMessage(101);
        }


        StringBuilder builder = new StringBuilder();
        builder.append("userid").append(" in (");
        // Only ints go into the clause. Example: [5, 9] gives "userid in (5,9," before the
        // trailing comma is removed.
        for (int userId : userIds) {
            builder.append(userId).append(',');
        }
        builder.deleteCharAt(builder.length() - 1);
        builder.append(')');

        String orderBy = String.format("%s asc", "real_name_en");
        ReturnMessage result = new ReturnMessage();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                cursor = db.query(
                        "contacter",
                        CONTACTER_QUERY_COLUMNS,
                        builder.toString(),
                        null, null, null, orderBy);
                // Ids that are not stored are left out of the list without notice. Callers that
                // need the missing ones can use queryLocalNotExistsIds.
                if (cursor != null && cursor.moveToFirst()) {
                    List<Contacter> contacterList = new ArrayList<Contacter>(cursor.getCount());
                    boolean hasNext = false;
                    do {
                        Contacter contacter = createContacterFromCursor(cursor);
                        contacterList.add(contacter);
                        hasNext = cursor.moveToNext();
                    } while (hasNext);
                    result.body = contacterList;
                    result.errorCode = 0;
                } else {
                    LogUtil.d(TAG, "queryContacterList->cursor access error");
                    result.errorCode = 157;
                }
            } else {
                LogUtil.w(TAG, "queryContacterList->db is null or locked");
                result.errorCode = 155;
            }
        } catch (IllegalStateException e) {
            result.errorCode = 150;
            LogUtil.e(TAG, "queryContacterListIllegalStateException=>", e);
        } catch (Exception e) {
            result.errorCode = 156;
            LogUtil.d(TAG, "queryContacterList->exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return result;
    }

    /**
     * 根据分机号，查找联系人
     * @param pbxNumber 分机号
     * @return a contacter object.
     */
    public ReturnMessage queryContacterByPBXNumber(String pbxNumber) {
        // Finds one contact by extension number and returns it with its detail filled. An empty
        // number gives 101.
        if (TextUtils.isEmpty(pbxNumber)) {
            LogUtil.w(TAG, "queryContacterByPBXNumber->invalid param of pbxNumber empty");
            return new ReturnMessage(101);
        }

        ReturnMessage result = new ReturnMessage();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                // The number is bound as a selection argument, so it is compared as a string and
                // any quotes in it need no escaping.
                cursor = db.query(
                        "contacter",
                        CONTACTER_QUERY_ALL_COLUMNS,
                        "pbx_number=?",
                        new String[] {pbxNumber}, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // All 27 columns were selected, so the full reader fills both the contact and
                    // its detail from one row. Only the first match is used.
                    Contacter contacter = createContacterFullFromCursor(cursor);
                    result.body = contacter;
                    result.errorCode = 0;
                } else {
                    // No matching row gives 158.
                    result.errorCode = 158;
                    LogUtil.w(TAG, "queryContacterByPBXNumber->not found contacter by pbxNumber: %s", pbxNumber);
                }
            } else {
                LogUtil.w(TAG, "queryContacterByPBXNumber->db is null or locked, pbxNumber = %s", pbxNumber);
                // In this method and the mobile lookup below, a missing or locked database is
                // reported as 150, not 155.
                result.errorCode = 150;
            }
        } catch (Exception e) {
            result.errorCode = 156;
            LogUtil.e(TAG, "queryContacterByPBXNumber->exception: %s", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return result;
    }
    /**
     * 根据手机号码，查找联系人
     * @param mobile 手机号码
     * @return a contacter object.
     */
    public ReturnMessage queryContacterByMobileNumber(String mobile) {
        // Same lookup as by extension, but matches the mobilephone column exactly. An empty mobile
        // gives 101.
        if (TextUtils.isEmpty(mobile)) {
            LogUtil.w(TAG, "queryContacterByMobileNumber->invalid param of pbxNumber empty");
            return new ReturnMessage(101);
        }

        ReturnMessage result = new ReturnMessage();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                // Exact string equality: a number stored with other spacing or a prefix does not
                // match.
                cursor = db.query(
                        "contacter",
                        CONTACTER_QUERY_ALL_COLUMNS,
                        "mobilephone=?",
                        new String[] {mobile}, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    Contacter contacter = createContacterFullFromCursor(cursor);
                    result.body = contacter;
                    result.errorCode = 0;
                } else {
                    result.errorCode = 158;
                    LogUtil.w(TAG, "queryContacterByMobileNumber->not found contacter by pbxNumber: %s", mobile);
                }
            } else {
                LogUtil.w(TAG, "queryContacterByMobileNumber->db is null or locked, pbxNumber = %s", mobile);
                result.errorCode = 150;
            }
        } catch (Exception e) {
            result.errorCode = 156;
            LogUtil.e(TAG, "queryContacterByMobileNumber->exception: %s", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return result;
    }

    /**
     * Changes tag_value of one stored tag, picked by both user_id and tag_id. A null tag gives
     * 101.
     */
    public ReturnMessage updateTag(CustomTag tag){
        if (tag == null) {
            LogUtil.d(TAG, "updateTags->param is empty, tag is null");
            return new ReturnMessage(101);
        }
        ReturnMessage result = new ReturnMessage();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                // A transaction around a single update makes it commit through the same
                // endTransaction path as the batch writers.
                db.beginTransaction();
                ContentValues contentValues = new ContentValues();
                contentValues.put("tag_value", tag.tagValue);
                // Example: userId 4 and tagId 2 give "user_id = 4 and tag_id = 2". Both values are
                // ints formatted with Locale.ROOT.
                String where_params = String.format(Locale.ROOT, "%s = %d and %s = %d", "user_id",tag.userId,"tag_id", tag.tagId);
                int count = db.update("user_detail_tags", contentValues, where_params, null);
                if(count >= 0){
                    result.errorCode = 0;
                }
                db.setTransactionSuccessful();
                LogUtil.i(TAG, "updateTags->update custom tag successful,user_id = %d,tagValue =s%",
                        tag.userId, tag.tagValue);
                // The code is set to 0 whatever the row count, so a tag that does not exist still
                // reports success.
                result.errorCode = 0;
            } else {
                LogUtil.e(TAG, "updateTags->db is null or locked");
                result.errorCode = 155;
            }
        } catch (SQLException e) {
            LogUtil.e(TAG, "updateTags->sql exception", e);
            result.errorCode = 156;
        } catch (IllegalStateException e) {
            result.errorCode = 150;
            LogUtil.e(TAG, "updateTags->IllegalStateException=>", e);
        } catch (Exception e) {
            LogUtil.e(TAG, "updateTags->exception", e);
            result.errorCode = 156;
        } finally {
            try {
                if (db != null) {
                    if (db.inTransaction()) {
                        result.errorCode = DBHelper.endTransaction(db, result.errorCode, TAG);
                    }
                    dbHelper.close(db);
                }
            } catch (Exception e2) {
                //ignore
            }
        }
        return result;

    }

    /**
     * Replaces all stored tags of one user: it deletes the user's rows, then inserts each given
     * tag, in one transaction. A non-positive id or an empty list gives 101 and leaves the stored
     * tags untouched.
     */
    public ReturnMessage saveTags(int userId, List<CustomTag> data) {
        if (userId <= 0 || data == null || data.size() <= 0) {
            LogUtil.d(TAG, "saveOrUpdateTags->param is empty, userId = "
                    + userId + ",data = " + data);
            return new ReturnMessage(101);
        }
        ReturnMessage result = new ReturnMessage();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                db.beginTransaction();
                // The delete uses the userId parameter, while each inserted row takes its user_id
                // from tag.userId. The two must agree, or the new tags land under another user.
                db.delete("user_detail_tags", "user_id="+userId, null);
                StringBuilder builder = new StringBuilder();
                builder.append("insert into user_detail_tags");
                builder.append("(");
                builder.append("tag_id");
                builder.append(',').append("tag_name");
                builder.append(',').append("tag_value");
                builder.append(',').append("is_edit");
                builder.append(',').append("tag_order");
                builder.append(',').append("user_id");
                builder.append(',').append("tag_value_length");
                builder.append(',').append("tag_code");
                builder.append(") values(?, ?, ?, ?, ?, ?, ?, ?)");
                // The insert text is rebuilt on every call but does not change. It is a plain
                // insert, so a tag that breaks a table constraint throws and rolls back the delete
                // too.
                String sql = builder.toString();
                for (CustomTag tag : data) {
                    db.execSQL(sql, new Object[] {
                            tag.tagId,
                            tag.tagName,
                            tag.tagValue,
                            tag.is_edit,
                            tag.tag_order,
                            tag.userId,
                            tag.value_length,
                            tag.tag_code});
                }
                // The delete and all inserts commit together. If any insert fails, the user's old
                // tags are kept.
                db.setTransactionSuccessful();
                result.errorCode = 0;
            } else {
                LogUtil.e(TAG, "saveOrUpdateTags->db is null or locked");
                result.errorCode = 155;
            }
        } catch (SQLException e) {
            LogUtil.e(TAG, "saveOrUpdateTags->sql exception", e);
            result.errorCode = 156;
        } catch (IllegalStateException e) {
            result.errorCode = 150;
            LogUtil.e(TAG, "saveOrUpdateTags->IllegalStateException=>", e);
        } catch (Exception e) {
            LogUtil.e(TAG, "saveOrUpdateTags->exception", e);
            result.errorCode = 156;
        } finally {
            try {
                if (db != null) {
                    if (db.inTransaction()) {
                        result.errorCode = DBHelper.endTransaction(db, result.errorCode, TAG);
                    }
                    dbHelper.close(db);
                }
            } catch (Exception e2) {
                //ignore
            }
        }
        return result;
    }

    /**
     * Upserts tags into user_detail_extend, one row each, in a single transaction. A null or empty
     * collection gives 101.
     */
    public ReturnMessage saveOrUpdateCustomTags(Collection<CustomTag> data) {
        if (data == null || data.size() <= 0) {
            LogUtil.d(TAG, "saveOrUpdateCustomTags->param is empty, data = " + data);
            return new ReturnMessage(101);
        }

        ReturnMessage result = new ReturnMessage();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                db.beginTransaction();
                for (CustomTag contacterTag : data) {
                    // The order of this array must match CONTACTER_EXTEND_INSERT_SQL: id, label,
                    // state, userid, value, scope, type.
                    Object[] values = { contacterTag.tagId, contacterTag.tagName,
                            contacterTag.state, contacterTag.userId, contacterTag.tagValue,
                            contacterTag.tagScope, contacterTag.tagType };
                    // "insert or replace" overwrites a row that conflicts on a table key, so
                    // saving the same tag twice updates it in place.
                    db.execSQL(CONTACTER_EXTEND_INSERT_SQL, values);
                }
                db.setTransactionSuccessful();
                result.errorCode = 0;
            } else {
                LogUtil.e(TAG, "saveCustomTags->db is null or locked");
                result.errorCode = 155;
            }
        } catch (SQLException e) {
            LogUtil.e(TAG, "saveCustomTags->sql exception", e);
            result.errorCode = 156;
        } catch (IllegalStateException e) {
            result.errorCode = 150;
            LogUtil.e(TAG, "saveCustomTagsIllegalStateException=>", e);
        } catch (Exception e) {
            LogUtil.e(TAG, "saveCustomTags->exception", e);
            result.errorCode = 156;
        } finally {
            try {
                if (db != null) {
                    if (db.inTransaction()) {
                        result.errorCode = DBHelper.endTransaction(db, result.errorCode, TAG);
                    }
                    dbHelper.close(db);
                }
            } catch (Exception e2) {
                //ignore
            }
        }
        return result;
    }

    /**
     * Finds the first stored tag with a given code and value, across all users. Both strings are
     * bound as parameters.
     */
    public ReturnMessage queryTagByTagValue(String tagCode, String tag_value){
        ReturnMessage result = new ReturnMessage();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            // This reader checks only that a handle exists; it does not call isDBNotLock. A null
            // handle is reported as 157.
            if (db != null) {
                cursor = db.query("user_detail_tags",
                        new String[]{
                                "tag_id",//id
                                "tag_name",//name
                                "tag_value",//value
                                "is_edit",//is_edit
                                "tag_value_length",//length
                                "tag_code",//code
                                "user_id"//user_id
                        },
                        "tag_code=? AND tag_value=?", new String[] {tagCode, tag_value}, null,
                        null, null);

                // Only the first matching row is read, and unlike queryUserTags its user_id is
                // copied into the tag.
                if (cursor != null && cursor.moveToFirst()) {
                    CustomTag tag = new CustomTag();
                    tag.tagId = cursor.getInt(0);
                    tag.tagName = cursor.getString(1);
                    tag.tagValue = cursor.getString(2);
                    tag.is_edit = cursor.getInt(3);
                    tag.value_length = cursor.getInt(4);
                    tag.tag_code = cursor.getString(5);
                    tag.userId = cursor.getInt(6);
                    result.errorCode = 0;
                    result.body = tag;
                } else {
                    LogUtil.d(TAG, "queryTagByTagValue->cursor access error");
                    result.errorCode = 157;
                }
            } else {
                result.errorCode = 157;
                LogUtil.w(TAG, "queryTagByTagValue->db is null");
            }
        } catch (IllegalStateException e) {
            result.errorCode = 150;
            LogUtil.e(TAG, "queryTagByTagValue IllegalStateException=>", e);
        } catch (Exception e) {
            result.errorCode = 156;
            LogUtil.d(TAG, "queryTagByTagValue->exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return result;
    }

    /**
     * Lists one user's tags ordered by tag_order ascending. queryUserInfo uses it and treats any
     * failure as "no tags".
     */
    public ReturnMessage queryUserTags(int userId) {

        String where_params = String.format(Locale.ROOT, "%s = %d", "user_id", userId);
        String orderBy = String.format("%s asc", "tag_order");
        ReturnMessage result = new ReturnMessage();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                cursor = db.query("user_detail_tags",
                        new String[]{
                                "tag_id",//id
                                "tag_name",//name
                                "tag_value",//value
                                "is_edit",//is_edit
                                "tag_value_length",//length
                                "tag_code",//code
                                "tag_order"//order
                        },
                        where_params, null, null,
                        null, orderBy);

                // A user with no tags gives 157, not an empty list. queryUserInfo depends on that
                // to leave user_tags null.
                if (cursor != null && cursor.moveToFirst()) {
                    List<CustomTag> tags = new ArrayList<CustomTag>(cursor.getCount());
                    do {
                        CustomTag tag = new CustomTag();
                        tag.tagId = cursor.getInt(0);
                        tag.tagName = cursor.getString(1);
                        tag.tagValue = cursor.getString(2);
                        tag.is_edit = cursor.getInt(3);
                        tag.value_length = cursor.getInt(4);
                        tag.tag_code = cursor.getString(5);
                        tags.add(tag);
                    } while (cursor.moveToNext());
                    result.errorCode = 0;
                    result.body = tags;
                } else {
                    LogUtil.d(TAG, "queryUserTags->cursor access error");
                    result.errorCode = 157;
                }
            } else {
                result.errorCode = 157;
                LogUtil.w(TAG, "queryUserTags->db is null");
            }
        } catch (IllegalStateException e) {
            result.errorCode = 150;
            LogUtil.e(TAG, "queryUserTags IllegalStateException=>", e);
        } catch (Exception e) {
            result.errorCode = 156;
            LogUtil.d(TAG, "queryUserTags->exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return result;
    }

    /**
     * Returns the ids in the input that have no contacter row. A null or empty input is returned
     * unchanged.
     */
    public int[] queryLocalNotExistsIds(int[] ids) {

        if (ids == null || ids.length <= 0) {
            LogUtil.w(TAG, "queryLocalNotExistsIds->invalid param of userids null");
            return ids;
        }

        int[] result = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // The IN clause is built inside the try, so a failure building the id string is also
            // caught and turns into a null result.
            String where_params = "userid in (" + StringUtil.parseIntArrayToStr(ids) + ")";
            db = dbHelper.getReadableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                cursor = db.query("contacter",
                        new String[]{
                                "userid"
                        },
                        where_params, null, null,
                        null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            // ArrayUtils.removeElement returns a new array without the first
                            // occurrence of the found id. Example: input [1, 2, 3] with stored
                            // rows 1 and 3 leaves [2].
                            ids = ArrayUtils.removeElement(ids, cursor.getInt(0));
                        } while (cursor.moveToNext());
                    }  else {
                        LogUtil.w(TAG, "queryLocalNotExistsIds->cursor move to first fail");
                    }
                    // When no input id is stored, the cursor is empty and the input array itself
                    // is returned as the set of missing ids.
                    result = ids;
                } else {
                    LogUtil.w(TAG, "queryLocalNotExistsIds->cursor is null");
                }
            } else {
                LogUtil.w(TAG, "queryLocalNotExistsIds->db is null");
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "queryLocalNotExistsIds->exception: %s", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                dbHelper.close(db);
            }
        }
        // Null means the check could not run (no handle, locked database, null cursor or
        // exception), which is different from an empty array, meaning every id is stored.
        return result;
    }


    /**
     * Maps a row selected with CONTACTER_QUERY_COLUMNS, by index, into a Contacter without detail.
     * It also derives the index letter realPinyin from real_name_en.
     */
    private Contacter createContacterFromCursor(Cursor cursor) {
        Contacter contacter = new Contacter();
        contacter.userID = cursor.getInt(0);
        contacter.userAccount = cursor.getString(1);
        contacter.realName = cursor.getString(2);
        contacter.realNameEn = cursor.getString(3);
        // realPinyin is the upper-cased first letter of real_name_en when that letter is A to Z,
        // and "#" otherwise. Examples: "zhangsan" gives "Z", "1abc" gives "#", and a null or empty
        // value gives "#" without substring being reached.
        if (contacter.realNameEn == null || "".equals(contacter.realNameEn)
                || !contacter.realNameEn.substring(0, 1).toUpperCase().matches("[A-Z]")) {
            contacter.realPinyin = "#";
        } else {
            contacter.realPinyin = contacter.realNameEn.substring(0, 1).toUpperCase();
        }
        contacter.deptID = cursor.getInt(4);
        contacter.deptName = cursor.getString(5);
        contacter.position = cursor.getString(6);
        contacter.cardVersion = cursor.getLong(7);
        contacter.description = cursor.getString(8);
        contacter.personal_sign = cursor.getString(9);
        // my_contacter is stored as 1 or 0, so only the exact value 1 counts as a flagged contact.
        contacter.isMyContacter = cursor.getInt(10) == 1 ? true : false;
        contacter.avatarLocalPath = cursor.getString(11);
        contacter.avatarUrl = cursor.getString(12);
        contacter.siteID = cursor.getInt(13);
        return contacter;
    }

    /**
     * Maps a row selected with CONTACTER_DETAIL_QUERY_COLUMNS, so index 0 here is workphone. Tags
     * are not read here; queryUserInfo adds them afterwards.
     */
    private ContacterDetail createContacterDetailFromCursor(Cursor cursor) {
        ContacterDetail detail = new ContacterDetail();
        detail.workPhone = cursor.getString(0);
        detail.mobile = cursor.getString(1);
        detail.email = cursor.getString(2);
        detail.superiorID = cursor.getInt(3);
        detail.superiorName = cursor.getString(4);
        detail.fellowNum = cursor.getInt(5);
        detail.birthday = cursor.getLong(6);
        detail.employedDate = cursor.getLong(7);
        detail.sex = cursor.getInt(8);
        detail.pbxNumber = cursor.getString(9);
        detail.pbxStatus = cursor.getInt(10);
        detail.todoTaskStatus = cursor.getInt(11);
        detail.namePinyinFull = cursor.getString(12);
        return detail;
    }

    /**
     * Reads a row selected with CONTACTER_QUERY_ALL_COLUMNS: indexes 0 to 13 are the base columns,
     * read as in createContacterFromCursor, and 14 to 26 are the detail columns. It is static
     * because it uses no instance state.
     */
    private static Contacter createContacterFullFromCursor(Cursor cursor) {
        Contacter contacter = new Contacter();
        contacter.userID = cursor.getInt(0);
        contacter.userAccount = cursor.getString(1);
        contacter.realName = cursor.getString(2);
        contacter.realNameEn = cursor.getString(3);
        if (contacter.realNameEn == null || "".equals(contacter.realNameEn)
                || !contacter.realNameEn.substring(0, 1).toUpperCase().matches("[A-Z]")) {
            contacter.realPinyin = "#";
        } else {
            contacter.realPinyin = contacter.realNameEn.substring(0, 1).toUpperCase();
        }
        contacter.deptID = cursor.getInt(4);
        contacter.deptName = cursor.getString(5);
        contacter.position = cursor.getString(6);
        contacter.cardVersion = cursor.getLong(7);
        contacter.description = cursor.getString(8);
        contacter.personal_sign = cursor.getString(9);
        contacter.isMyContacter = cursor.getInt(10) == 1 ? true : false;
        contacter.avatarLocalPath = cursor.getString(11);
        contacter.avatarUrl = cursor.getString(12);
        contacter.siteID = cursor.getInt(13);

        // The detail indexes are the createContacterDetailFromCursor indexes shifted by the 14
        // base columns, for example workphone at 0 there and 14 here.
        ContacterDetail detail = new ContacterDetail();
        detail.workPhone = cursor.getString(14);
        detail.mobile = cursor.getString(15);
        detail.email = cursor.getString(16);
        detail.superiorID = cursor.getInt(17);
        detail.superiorName = cursor.getString(18);
        detail.fellowNum = cursor.getInt(19);
        detail.birthday = cursor.getLong(20);
        detail.employedDate = cursor.getLong(21);
        detail.sex = cursor.getInt(22);
        detail.pbxNumber = cursor.getString(23);
        detail.pbxStatus = cursor.getInt(24);
        detail.todoTaskStatus = cursor.getInt(25);
        detail.namePinyinFull = cursor.getString(26);
        contacter.detail = detail;
        return contacter;
    }

    /**
     * Builds the column values for an insert or partial update of one contact. Unset fields are
     * left out so that an update keeps the stored value. A null contact or an id of zero or less
     * is logged and gives null.
     */
    private ContentValues getContentValues(Contacter contacter) {
        if (contacter == null || contacter.userID <= 0) {
            LogUtil.e(TAG, "contacter is null or userID equal or less than 0");
            return null;
        }

        ContentValues values = new ContentValues();
        values.put("userid", contacter.userID);
        values.put("user_account", contacter.userAccount);
        // Zero or negative numbers count as unset for site_id, dept_id and card_version. A value
        // of 0 cannot be written through this map.
        if (contacter.siteID > 0) {
            values.put("site_id", contacter.siteID);
        }
        // Null strings are left out, but empty strings are written, so "" does overwrite a stored
        // value.
        if (contacter.realName != null) {
            values.put("real_name", contacter.realName);
        }
        if (contacter.realNameEn != null) {
            values.put("real_name_en", contacter.realNameEn);
        }
        if (contacter.deptID > 0) {
            values.put("dept_id", contacter.deptID);
        }
        if (contacter.deptName != null) {
            values.put("dept_name", contacter.deptName);
        }
        if (contacter.position != null) {
            values.put("position", contacter.position);
        }
        if (contacter.cardVersion > 0) {
            values.put("card_version", contacter.cardVersion);
        }
        if (contacter.description != null) {
            values.put("description", contacter.description);
        }
        if (contacter.personal_sign != null) {
            values.put("personal_sign", contacter.personal_sign);
        }
        if (contacter.avatarLocalPath != null) {
            values.put("avatar_local_path", contacter.avatarLocalPath);
        }
        if (contacter.avatarUrl != null) {
            values.put("avatar_url", contacter.avatarUrl);
        }

        // Without a detail object no detail column is written, so an update keeps all stored
        // detail values.
        if (contacter.detail != null) {
            if (contacter.detail.workPhone != null) {
                values.put("workphone", contacter.detail.workPhone);
            }
            if (contacter.detail.mobile != null) {
                values.put("mobilephone", contacter.detail.mobile);
            }
            if (contacter.detail.email != null) {
                values.put("email", contacter.detail.email);
            }
            values.put("superior_id", contacter.detail.superiorID);
            if (contacter.detail.superiorName != null) {
                values.put("superior_name", contacter.detail.superiorName);
            }
            values.put("fellow_num", contacter.detail.fellowNum);
            if (contacter.detail.birthday > 0) {
                values.put("birthday", contacter.detail.birthday);
            }
            if (contacter.detail.employedDate > 0) {
                values.put("employed_date", contacter.detail.employedDate);
            }
            // pbx_number and real_name_en_full are skipped when empty, not only when null.
            if (!TextUtils.isEmpty(contacter.detail.pbxNumber)) {
                values.put("pbx_number", contacter.detail.pbxNumber);
            }
            values.put("pbx_status", contacter.detail.pbxStatus);
            values.put("role", contacter.detail.role);
            values.put("sex", contacter.detail.sex);
            values.put("todo_task_status", contacter.detail.todoTaskStatus);
            if (!TextUtils.isEmpty(contacter.detail.namePinyinFull)) {
                values.put("real_name_en_full", contacter.detail.namePinyinFull);
            }
        }
        return values;
    }

    /**
     * Refreshes the child departments of one parent. The parent's stored children are deleted,
     * then each department is inserted, or updated if its id already exists elsewhere, in one
     * transaction.
     */
    public ReturnMessage saveOrUpdateDeptList(List<Department> data) {
        ReturnMessage result = new ReturnMessage();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                db.beginTransaction();
                // 删除父部门（取列表最后一项的parent_id）下已有的子部门信息
                Department parent = data.get(data.size() - 1);
                db.delete("department", "parent_id=" + parent.parentID, null);

                int count = 0;
                for (Department department : data) {
                    ContentValues values = new ContentValues();
                    values.put("dept_id", department.deptID);
                    values.put("dept_name", department.deptName);
                    values.put("parent_id", department.parentID);
                    values.put("staff_number", department.totalNum);
                    values.put("cache_time", department.cacheTime);

                    // CONFLICT_IGNORE yields -1 when a row with this dept_id survived the delete,
                    // for example one stored under a different parent. That case falls through to
                    // the update below.
                    long result_code = db.insertWithOnConflict("department", null, values,
                            SQLiteDatabase.CONFLICT_IGNORE);
                    if (result_code <= 0) {
                        // cache_time is removed before the update, so a department that already
                        // exists keeps its stored cache time. The update still moves it to the new
                        // parent_id.
                        values.remove("cache_time");
                        if (db.update("department", values, "dept_id=" + department.deptID, null) > 0) {
                            // Only rows that took the update path are counted; fresh inserts are
                            // not. The logged "insert rows" is that update count.
                            count++;
                        }
                    }
                }
                db.setTransactionSuccessful();
                result.errorCode = 0;
                LogUtil.d(TAG, "saveOrUpdateDeptList -> insert rows = %d", count);
            } else {
                LogUtil.d(TAG, "saveOrUpdateDeptList->db is null or locked");
                result.errorCode = 155;
            }
        } catch (SQLiteConstraintException e) {
            result.errorCode = 154;
            LogUtil.e(TAG, "saveOrUpdateDeptList-> constraint exception:",  e);
        } catch (SQLiteFullException e) {
            result.errorCode = 151;
            LogUtil.e(TAG, "saveOrUpdateDeptList-> sqlite full exception: %s", e.getMessage());
        } catch (IllegalStateException e) {
            result.errorCode = 150;
            LogUtil.e(TAG, "saveOrUpdateDeptList->IllegalStateException=>", e);
        } catch (Exception e) {
            result.errorCode = 156;
            LogUtil.e(TAG, "saveOrUpdateDeptList-> exception", e);
        } finally {
            try {
                if (db != null) {
                    if (db.inTransaction()) {
                        result.errorCode = DBHelper.endTransaction(db, result.errorCode, TAG);
                    }
                    dbHelper.close(db);
                }
            } catch (Exception e2) {
                //ignore
            }
        }
        return result;
    }

    /**
     * Sets cache_time of one department. A missing department gives -1. Only SQLException is
     * caught, so other runtime exceptions reach the caller after the handle is released.
     */
    public ReturnMessage updateDeptCacheTime(int deptID, long cacheTime) {
        ReturnMessage result = new ReturnMessage();
        String where_params = String.format(Locale.ROOT, "%s = %d", "dept_id", deptID);
        ContentValues values = new ContentValues();
        values.put("cache_time", cacheTime);

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                int updatedCount = db.update("department", values,
                        where_params, null);
                if (updatedCount > 0) {
                    result.errorCode = 0;
                    LogUtil.i(TAG, "updateDeptCacheTime->update depid = %d success, cacheTime = %d", deptID, cacheTime);
                } else {
                    LogUtil.w(TAG, "updateDeptCacheTime->Error result = %d", updatedCount);
                    result.errorCode = -1;
                }
            } else {
                LogUtil.e(TAG, "updateDeptCacheTime->db is null or locked");
                result.errorCode = 155;
            }
        } catch (SQLException e) {
            LogUtil.e(TAG, "updateDeptCacheTime-> sql exception", e);
            result.errorCode = 156;
        } finally {
            values.clear();
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return result;
    }

    /**
     * Lists the departments whose parent_id equals parentID. No children gives 157.
     */
    public ReturnMessage querySonDepartmentList(int parentID) {
        Object[] where_params_va = new Object[] { "parent_id", parentID };
        // The two-element array is passed as the format varargs. Example: parentID 8 gives
        // "parent_id = 8".
        String where_params = String.format(Locale.ROOT, "%s = %d", where_params_va);
        // Column order must match createDepartmentFromCursor: id, name, parent, staff count, cache
        // time.
        String[] queryColumns = {
                "dept_id",
                "dept_name",
                "parent_id",
                "staff_number",
                "cache_time"
        };
        ReturnMessage result = new ReturnMessage();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                cursor = db.query(
                        "department",
                        queryColumns,
                        where_params, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    List<Department> departments = new ArrayList<>(cursor.getCount());
                    do {
                        Department department = createDepartmentFromCursor(cursor);
                        departments.add(department);
                    } while (cursor.moveToNext());
                    result.body = departments;
                    result.errorCode = 0;
                } else {
                    LogUtil.w(TAG, "querySonDepartmentList->cursor is null or move to first fail");
                    result.errorCode = 157;
                }
            } else {
                LogUtil.w(TAG, "querySonDepartmentList->db is null or locked");
                result.errorCode = 155;
            }
        } catch (IllegalStateException e) {
            result.errorCode = 150;
            LogUtil.e(TAG, "querySonDepartmentList->IllegalStateException=>", e);
        } catch (Exception e) {
            result.errorCode = 156;
            LogUtil.e(TAG, "querySonDepartmentList->exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return result;
    }

    /**
     * Reads one department by dept_id with the same column layout. A missing department gives 157.
     */
    public ReturnMessage queryDepartmentInfo(int departmentID) {
        Object[] where_params_va = new Object[] { "dept_id", departmentID };
        String where_params = String.format(Locale.ROOT, "%s = %d", where_params_va);
        String[] queryColumns = {
                "dept_id",
                "dept_name",
                "parent_id",
                "staff_number",
                "cache_time"
        };
        ReturnMessage result = new ReturnMessage();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                cursor = db.query(
                        "department",
                        queryColumns,
                        where_params, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    Department department = createDepartmentFromCursor(cursor);
                    result.body = department;
                    result.errorCode = 0;
                } else {
                    LogUtil.w(TAG, "queryDepartmentInfo->cursor is null or move to first fail");
                    result.errorCode = 157;
                }
            } else {
                LogUtil.w(TAG, "queryDepartmentInfo->db is null or locked");
                result.errorCode = 155;
            }
        } catch (IllegalStateException e) {
            result.errorCode = 150;
            LogUtil.e(TAG, "queryDepartmentInfo->IllegalStateException=>", e);
        } catch (Exception e) {
            result.errorCode = 156;
            LogUtil.e(TAG, "queryDepartmentInfo->exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return result;
    }

    /**
     * 查询某个部门下的员工信息
     */
    public ReturnMessage querySonStaffList(int orgId) {
        // Example: orgId 30 gives "org_id = 30". These are the rows that saveOrUpdateStaffList
        // replaced for that organization.
        String where_params = String.format(Locale.ROOT, "%s = %d", "org_id", orgId);
        // The order matches STAFF_LIST_INSERT_UPDATE_SQL and the indexes read in
        // createStaffFromCursor.
        String[] queryColumns = {
                "user_id",
                "user_account",
                "display_name",
                "position",
                "mobile",
                "is_admin",
                "card_version",
                "avatar",
                "site_id",
                "email",
                "org_id"
        };
        ReturnMessage result = new ReturnMessage();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                cursor = db.query(
                        "organization_staff",
                        queryColumns,
                        where_params, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    List<Contacter> contacters = new ArrayList<>(cursor.getCount());
                    do {
                        Contacter staff = createStaffFromCursor(cursor);
                        contacters.add(staff);
                    } while (cursor.moveToNext());
                    result.body = contacters;
                    result.errorCode = 0;
                } else {
                    LogUtil.w(TAG, "querySonStaffList->cursor is null or move to first fail");
                    result.errorCode = 157;
                }
            } else {
                LogUtil.w(TAG, "querySonStaffList->db is null or locked");
                result.errorCode = 155;
            }
        } catch (IllegalStateException e) {
            result.errorCode = 150;
            LogUtil.e(TAG, "querySonStaffList->IllegalStateException=>", e);
        } catch (Exception e) {
            result.errorCode = 156;
            LogUtil.e(TAG, "querySonStaffList->exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return result;
    }

    /**
     * Maps a row selected with the five department columns, in that order.
     */
    private Department createDepartmentFromCursor(Cursor cursor) {
        Department department = new Department();
        department.deptID = cursor.getInt(0);
        department.deptName = cursor.getString(1);
        department.parentID = cursor.getInt(2);
        department.totalNum = cursor.getInt(3);
        department.cacheTime = cursor.getLong(4);
        return department;
    }

    /**
     * Maps an organization_staff row into a Contacter. mobile and email go into a new
     * ContacterDetail; the other detail fields keep their defaults. display_name becomes realName,
     * and avatar becomes avatarUrl.
     */
    private Contacter createStaffFromCursor(Cursor cursor) {
        Contacter contacter = new Contacter();
        ContacterDetail detail = new ContacterDetail();
        contacter.userID = cursor.getInt(0);
        contacter.userAccount = cursor.getString(1);
        contacter.realName = cursor.getString(2);
        contacter.position = cursor.getString(3);
        detail.mobile = cursor.getString(4);
        contacter.isAdmin = cursor.getInt(5);
        contacter.cardVersion = cursor.getLong(6);
        contacter.avatarUrl = cursor.getString(7);
        contacter.siteID = cursor.getInt(8);
        detail.email = cursor.getString(9);
        contacter.deptID = cursor.getInt(10);
        contacter.detail = detail;
        return contacter;
    }

    /**
     * Replaces the stored membership of one department with the given user ids: all existing links
     * are deleted, then one link is inserted per id, in one transaction.
     */
    public ReturnMessage saveDeptStaffRelation(int departmentID, int[] userIDArray) {
        ReturnMessage result = new ReturnMessage();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                db.beginTransaction();
                // The delete runs first inside the transaction, so a failing insert restores the
                // old links instead of leaving the department with a partial member list.
                db.execSQL(DELETE_DEPT_STAFF_RELATION_SQL, new Object[]{ departmentID });
                for (int userID : userIDArray) {
                    // Repeated ids in the array pass through "insert or ignore", so a link that
                    // would break a constraint is skipped instead of aborting the batch.
                    db.execSQL(INSERT_DEPT_STAFF_RELATION_SQL, new Object[]{ departmentID, userID});
                }
                db.setTransactionSuccessful();
            } else {
                result.errorCode = 155;
            }
        } catch (SQLiteConstraintException e) {
            result.errorCode = 154;
            LogUtil.e(TAG, "saveDeptStaffRelation-> constraint exception:",  e);
        } catch (SQLiteFullException e) {
            result.errorCode = 151;
            LogUtil.e(TAG, "saveDeptStaffRelation-> sqlite full exception: %s", e.getMessage());
        } catch (Exception e) {
            result.errorCode = 156;
            LogUtil.e(TAG, "saveDeptStaffRelation-> db exception: %s", e.getMessage());
        } finally {
            try {
                if (db != null) {
                    if (db.inTransaction()) {
                        result.errorCode = DBHelper.endTransaction(db, result.errorCode, TAG);
                    }
                    dbHelper.close(db);
                }
            } catch (Exception e2) {
                //ignore
            }
        }
        return result;
    }
}
