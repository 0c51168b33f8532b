/*
 * Reads and writes the local member table through a DBManager and reports each outcome as an
 * ErrCode inside a ReturnData; exceptions are caught rather than passed on. Each public method
 * opens its own database handle, does its work, and in a finally block closes any cursor and hands
 * the handle back through dbHelper.close, so calls need no set-up order beyond construction.
 * Single saves go through the batch path inside one transaction, and single lookups go through the
 * id-array query. The contact query joins manifest relations to find everyone who shares a live
 * manifest with a given user.
 */
package com.sellelor.tasksdk.core.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员数据访问层
 */
public class MemberDAO {

    /**
     * Fixed to "member" by the constructor; save and the all-members query use it, while the
     * id-array lookup names the table literally.
     */
    private String tableName;

    /**
     * Supplies the readable and writable handles; every handle obtained from it is given back
     * through its close method within the same call.
     */
    private DBManager dbHelper;

    private static final String TAG = "MemberDAO";

    /**
     * 联系人
     */
    private static final String CONTACTER_QUERY_SQL = new StringBuilder("select distinct ")
            // Field
            .append("mem.").append("user_id").append(",")
            .append("mem.").append("user_account").append(",")
            .append("mem.").append("user_name").append(",")
            .append("mem.").append("name_pinyin").append(",")
            .append("mem.").append("avatar_url").append(",")
            .append("mem.").append("email").append(",")
            .append("mem.").append("mobile").append(",")
            .append("mem.").append("site_id").append(",")
            .append("mem.").append("custom_code").append(",")
            .append("mem.").append("dept_name").append(",")
            .append("mem.").append("position").append(",")
            .append("mfmem.").append("member_id").append(" as mfmem_id")

            // Table
            .append(" FROM ").append("mf_mem_relation").append(" mfmem")
            .append(" inner join ").append("manifest").append(" m")
            .append(" on m.").append("internal_id").append("=")
            .append(" mfmem.").append("mf_id")
            .append(" and m.").append("is_deleted").append("=").append(0)
            .append(" left join ").append("member").append(" mem")
            .append(" on mem.").append("user_id").append("=")
            .append(" mfmem.").append("member_id")

            // Manifest Filter
            .append(" where mfmem.").append("mf_id")
            .append(" in (")
            .append(" select ").append("mf_id")
            .append(" from ").append("mf_mem_relation")
            .append(" where ").append("member_id").append("= ?")
            .append(" AND ").append("is_deleted").append("=").append(0)
            .append(")")

            // Extra
            .append(" AND mfmem.").append("is_deleted").append("=").append(0)
            .append(" order by ").append("name_pinyin")
            .append(" ASC")
            .toString();

    /**
     * Protected, so instances come from this package or from subclasses; the table name is set
     * here and never changed afterwards.
     */
    protected MemberDAO(DBManager dbHelper) {
        this.dbHelper = dbHelper;
        this.tableName = "member";
    }

    //------------------------------------------Insert Methods------------------------------------------//

    /**
     * 保存 Member
     */
    public ReturnData save(Member member) {
        // A null member is rejected with CODE_PARAM_ERROR before any database handle is opened.
        if (member == null) {
            LogUtil.w(TAG, "invalid param of member null");
            return new ReturnData(ErrCode.CODE_PARAM_ERROR);
        }
        // Wrapping the single member lets it share the batch path's transaction and counting, so
        // the returned data is a count of 0 or 1.
        List<Member> dataList = new ArrayList<Member>(1);
        dataList.add(member);
        return saveMemberList(dataList);
    }


    /**
     * 批量保存 Member
     */
    public ReturnData saveMemberList(List<Member> dataList) {
        ReturnData rt = new ReturnData();
        // An empty list is rejected up front, so the database is never opened for nothing.
        if (TxtUtil.isEmpty(dataList)) {
            LogUtil.w(TAG, "save internal list failed, invalid param of dataList empty");
            return rt.setCode(ErrCode.CODE_PARAM_ERROR).setMessage("invalid param of datalist empty");
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                rt.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                LogUtil.w(TAG, "unexpected db null");
                return rt;
            }

            // All inserts run in one transaction, so a thrown exception leaves none of this batch
            // applied.
            db.beginTransaction();
            int count = 0;
            for (Member member : dataList) {
                ContentValues values = DBUtil.getMemberInsertValues(member);
                // CONFLICT_REPLACE deletes any row that clashes on a unique or primary key and
                // writes the new one, so saving a known member acts as an update; a failed insert
                // returns -1.
                long result = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // A failed row is logged and skipped instead of aborting the batch; for example,
                // three members with one failed insert give CODE_SUCCESS with data 2.
                if (result < 0) {
                    LogUtil.w(TAG, "insert row failed : %s", member);
                } else {
                    count++;
                }
            }

            // Reached only when no exception was thrown, so rows that did insert are committed
            // even if some were skipped; after an exception, endTransaction rolls everything back.
            db.setTransactionSuccessful();
            rt.setCode(ErrCode.CODE_SUCCESS).setData(count);
            LogUtil.i(TAG, "save data list success, dataList.size: %d, success count: %d",
                    dataList.size(), count);
        } catch (Exception e) {
            LogUtil.e(TAG, "save data list exception: %s", e.getMessage());
            rt.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (db != null) {
                // endTransaction must run before the handle is closed, because it is what commits
                // or rolls back the open transaction.
                db.endTransaction();
                dbHelper.close(db);
            }
        }
        return rt;
    }

    //------------------------------------------Query Methods------------------------------------------//

    /**
     * 查询所有成员
     */
    public ReturnData<List<Member>> queryAllMemberList() {
        ReturnData<List<Member>> rt = new ReturnData<List<Member>>();
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null");
                rt.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return rt;
            }

            // With no selection, the query returns the whole table, sorted by name_pinyin.
            c = db.query(tableName, DBUtil.MEMBER_QUERY_COLUMNS,
                    null, null, null, null, "name_pinyin ASC");
            List<Member> list = new ArrayList<Member>();
            while (c.moveToNext()) {
                Member member = DBUtil.getMemberByCursor(c);
                list.add(member);
            }

            rt.setCode(ErrCode.CODE_SUCCESS).setData(list);
            LogUtil.i(TAG, "get member list success: count = %d", list.size());
        } catch (Exception e) {
            LogUtil.e(TAG, "get member list exception: %s", e.getMessage());
            rt.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return rt;
    }

    /**
     * 根据 成员userId 查询 成员内容
     */
    public ReturnData<Member> queryMember(long memberId) {
        ReturnData<Member> rt = new ReturnData<Member>();
        // A zero or negative id is rejected without touching the database.
        if (memberId <= 0) {
            LogUtil.w(TAG, "invalid param of memberId: %d", memberId);
            return rt.setCode(ErrCode.CODE_PARAM_ERROR);
        }
        // Delegates to the array lookup, so both share the same query, error codes and cleanup; a
        // failure code from it is passed through unchanged.
        ReturnData<List<Member>> memberList = queryMember(new long[]{memberId});
        if (!memberList.isOK()) {
            return rt.setCode(memberList.getCode());
        }
        List<Member> list = memberList.getData();
        // When no row matches, CODE_LOCAL_DATA_EMPTY is returned instead of CODE_SUCCESS with null
        // data.
        if (list.size() > 0) {
            return rt.setCode(ErrCode.CODE_SUCCESS).setData(list.get(0));
        }
        return rt.setCode(ErrCode.CODE_LOCAL_DATA_EMPTY);
    }

    /**
     * 根据 成员userId 查询 成员内容
     */
    public ReturnData<List<Member>> queryMember(long[] memberIds) {
        ReturnData<List<Member>> rt = new ReturnData<List<Member>>();
        // A null or zero-length array is rejected before the database is opened.
        if (memberIds == null || memberIds.length <= 0) {
            LogUtil.w(TAG, "invalid param of memberIds empty");
            return rt.setCode(ErrCode.CODE_PARAM_ERROR);
        }
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null");
                rt.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return rt;
            }

            // The ids are written straight into an IN clause; ids with no row are simply absent,
            // and results come back in name_pinyin order, not in the order of the input array.
            String selection = "user_id in (" + StrUtil.longArrayToStr(memberIds) + ")";
            c = db.query("member", DBUtil.MEMBER_QUERY_COLUMNS,
                    selection, null, null, null, "name_pinyin ASC");
            List<Member> list = new ArrayList<Member>();
            while (c.moveToNext()) {
                Member member = DBUtil.getMemberByCursor(c);
                list.add(member);
            }

            rt.setCode(ErrCode.CODE_SUCCESS).setData(list);
            LogUtil.i(TAG, "get member list success: count = %d", list.size());
        } catch (Exception e) {
            LogUtil.e(TAG, "get member list exception: %s", e.getMessage());
            rt.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return rt;
    }



    /**
     * 查询联系人列表，正常的联系人与非注册用户分开
     */
    public ReturnData<List> queryContacterList(long userId) {
        ReturnData<List> rt = new ReturnData<List>();
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null, userId = %d", userId);
                rt.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return rt;
            }
            // The user id is bound to the only placeholder, which sits in the subquery that
            // selects the manifests this user belongs to.
            String[] args = new String[]{String.valueOf(userId)};
            // The query keeps relation rows whose relation and manifest are both not deleted,
            // restricted to manifests in which the user has a live relation. Because the member
            // table is left-joined, relation rows with no matching member are still returned.
            c = db.rawQuery(CONTACTER_QUERY_SQL, args);
            List<Member> list = new ArrayList<Member>();
            List<Long> unRegList = new ArrayList<Long>();
            while (c.moveToNext()) {
                Member member = DBUtil.getMemberByCursor(c);
                // A member with a positive userId is a registered contact; any other row is
                // counted as a non-registered participant.
                if (member.userId > 0) {
                    list.add(member);
                } else {
                    // The mfmem_id alias comes from the relation side of the join, so it carries
                    // an id even when the joined member columns are empty.
                    long mfThirdId = c.getLong(c.getColumnIndex("mfmem_id"));
                    unRegList.add(mfThirdId);
                }
            }
            // Callers read index 0 for the registered Member list and index 1 for the Long ids of
            // non-registered participants.
            List[] dataList = new List[]{list, unRegList};
            rt.setCode(ErrCode.CODE_SUCCESS).setMultiData(dataList);
            // The logged count covers only registered contacts; non-registered ids are not
            // included.
            LogUtil.i(TAG, "get member list success: count = %d", list.size());
        } catch (Exception e) {
            LogUtil.e(TAG, "get member list exception: %s", e.getMessage());
            rt.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return rt;
    }



}
