/*
 * Reads and updates the local SQLite task table for the task SDK on top of SyncDAO, passing it the
 * table name "task" and supplying the column list and row reader through overrides. The query and
 * update methods each open a handle from DBManager and run either a fixed selection or an SQL
 * string assembled by a private builder. They turn rows into TaskInternal objects through
 * readTaskInternal, with joined queries adding manifest fields by name, and report a success,
 * connect-failed or SQL-exception code through ReturnData. Builders that use placeholders append
 * bind values to a list in placeholder order, and the caller converts that list only after the
 * builder returns. Grouped results are bucketed into a Category map by addContainer, in cursor
 * order.
 */
package com.sellelor.tasksdk.core.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.core.entity.SmartFilterRule;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.internal.Internal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.util.TaskUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库部分-任务表数据访问对象
 */
public class TaskDAO extends SyncDAO
{
    /**
     * Log tag for this class, also handed to the base class through setTAG in the constructor.
     */
    private static final String TAG = "TaskDAO";

    private static final String CHECK_SQL = "select uid from task where task_id = ?";

    /**
     * Column order here is a contract with readTaskInternal, which reads the 24 values by
     * position, not by name. The hand-built SELECT lists in the filter, tag and contact SQL
     * builders repeat the same 24 columns in the same order with a t. prefix, so that reader also
     * works on joined rows. Adding, removing or moving a column means changing this array,
     * readTaskInternal and every one of those builders together.
     */
    private static final String[] QUERY_COLUMNS = new String[] {"uid", "internal_id",
            "task_name", "task_desc", "mf_id", "creator_id",
            "site_id", "executor_id", "order_num", "end_time",
            "is_star", "is_complete", "is_archived", "is_deleted",
            "complete_time", "complete_uid", "complete_pct", "create_time",
            "update_time", "is_exist_comment", "is_exist_attach",
            "no_send_msg", "action_type", "sync_state"};

    /**
     * Source of every handle used here; each handle opened from it goes back through
     * dbOpenHelper.close(db) in a finally block rather than SQLiteDatabase.close.
     */
    private DBManager dbOpenHelper;

    /**
     * The helper goes to the base class along with the table name and is also kept here for this
     * class's own queries; setTAG makes base-class logging use this class's tag.
     */
    public TaskDAO(DBManager dbOpenHelper) 
    {
        super(dbOpenHelper, "task");
        this.dbOpenHelper = dbOpenHelper;
        setTAG(TAG);
    }

    /**
     * Base-class hook for turning one row into an entity. It delegates to readTaskInternal, so any
     * cursor reaching it must start with the QUERY_COLUMNS layout that getQueryColumns hands out.
     */
    @Override
    protected Internal getInternal(Cursor cursor) 
    {
        return readTaskInternal(cursor);
    }
    
    /**
     * Reads strictly by position with a running index, so only the order of the first 24 columns
     * matters, and any columns after them, as in the joined queries, are left for the caller.
     * Integer flags become booleans by comparing with 0, so any nonzero stored value reads as
     * true. Times arrive exactly as stored, and callers decide whether to run
     * convertUTCTimeToLocal. Fields outside the column list, such as mfId and mfName, are not set
     * here.
     */
    protected TaskInternal readTaskInternal(Cursor cursor)
    {
        int index = 0;
        TaskInternal task = new TaskInternal();
        task.uid = cursor.getString(index++);
        task.internalId = cursor.getLong(index++);
        task.taskName = cursor.getString(index++);
        task.taskDesc = cursor.getString(index++);
        // The task row stores the manifest's numeric internal id; the manifest uid string only
        // comes from the joined queries, which set mfId separately.
        task.internalMfId = cursor.getLong(index++);
        task.creatorId = cursor.getLong(index++);
        task.siteId = cursor.getInt(index++);
        task.executorId = cursor.getLong(index++);
        task.orderNum = cursor.getLong(index++);
        task.deadline = cursor.getLong(index++);
        task.isStar = cursor.getInt(index++) != 0;
        task.isComplete = cursor.getInt(index++) != 0;
        task.isArchived = cursor.getInt(index++) != 0;
        task.isDeleted = cursor.getInt(index++) != 0;
        task.completeTime = cursor.getLong(index++);
        task.completeUserId = cursor.getLong(index++);
        task.completePercent = cursor.getInt(index++);
        task.createTime = cursor.getLong(index++);
        task.updateTime = cursor.getLong(index++);
        task.isExistComment = cursor.getInt(index++) != 0;
        task.isExistAttach = cursor.getInt(index++) != 0;
        task.noSendMsg = cursor.getInt(index++);
        // action_type is narrowed to a byte, so only values from -128 to 127 come back unchanged;
        // for example 200 would read back as -56.
        task.action = (byte)cursor.getInt(index++);
        task.syncState = cursor.getInt(index++);
        return task;
    }

    /**
     * Hands out the shared static array itself, so the base class queries with exactly the column
     * order readTaskInternal expects.
     */
    @Override
    protected String[] getQueryColumns() 
    {
        return QUERY_COLUMNS;
    }
    
    /**
     * Row reader for the two filter-rule SELECTs, which append mf_uid, mf_name and mf_order_num
     * after the 24 task columns. Those three are looked up by name because they sit outside the
     * positional layout. mfOrderNum here is the current member's mf_mem_relation.order_num, the
     * same value the filter SQL sorts on first when isGroupByMf is set.
     */
    private TaskInternal getSmartTaskInternal(Cursor cursor)
    {
        TaskInternal task = readTaskInternal(cursor);
        task.mfId = cursor.getString(cursor.getColumnIndex("mf_uid"));
        task.mfName = cursor.getString(cursor.getColumnIndex("mf_name"));
        task.mfOrderNum = cursor.getLong(cursor.getColumnIndex("mf_order_num"));
        return task;
    }
    
    /**
     * The tag SELECT joins only the manifest table and has no relation order column, so mfOrderNum
     * is filled with the task's manifest internal id instead; tasks from one manifest therefore
     * share one value.
     */
    private TaskInternal getTagTaskInternal(Cursor cursor)
    {
        TaskInternal task = readTaskInternal(cursor);
        task.mfId = cursor.getString(cursor.getColumnIndex("mf_uid"));
        task.mfName = cursor.getString(cursor.getColumnIndex("mf_name"));
        task.mfOrderNum = task.internalMfId;
        return task;
    }
    
    /**
     * Same mapping as getTagTaskInternal, for rows from getContactQuerySQL, which also selects
     * mf_uid and mf_name but no mf_order_num.
     */
    private TaskInternal getContactTaskInternal(Cursor cursor)
    {
        TaskInternal task = readTaskInternal(cursor);
        task.mfId = cursor.getString(cursor.getColumnIndex("mf_uid"));
        task.mfName = cursor.getString(cursor.getColumnIndex("mf_name"));
        task.mfOrderNum = task.internalMfId;
        return task;
    }

    /**
     * 根据Manifest，获取任务列表（按orderNum降序排列取回结果）
     * 
     * @param mfId
     * @return 结果
     */
    public ReturnData<List<Task>> queryTaskList(long mfId)
    {
        // Returns the open tasks of one manifest, meaning not deleted, not complete and not
        // archived, highest order_num first, each passed through convertUTCTimeToLocal. The
        // manifest id is written into the selection text as a number, so no bind arguments are
        // passed. Codes: success with a list that may be empty, connect failure when no handle
        // comes back, or SQL exception for anything thrown, in which case no data is set.
        ReturnData<List<Task>> rsp = new ReturnData<List<Task>>();
        Cursor cursor = null;
        SQLiteDatabase db = null;

        try
        {
            db = this.dbOpenHelper.getReadableDatabase();
            if (null != db)
            {
                // For mfId 12 this yields: is_deleted= 0 AND mf_id=12 AND is_complete=0 AND
                // is_archived=0.
                String selection = new StringBuilder().append("is_deleted").append("= ")
                        .append(0).append(" AND ").append("mf_id").append("=")
                        .append(mfId).append(" AND ").append("is_complete").append("=0").append(" AND ")
                    .append("is_archived").append("=0").toString();
                cursor = db.query("task", QUERY_COLUMNS, selection, null, null, null,
                    "order_num" + " DESC");
                List<Task> list = new ArrayList<Task>();
                // The cursor starts before the first row, so moveToNext visits every row, and an
                // empty result simply gives an empty list.
                while (cursor.moveToNext())
                {
                    TaskInternal internal = this.readTaskInternal(cursor); // 取原始数据
                    internal.convertUTCTimeToLocal();
                    list.add(internal);
                }
                rsp.setCode(ErrCode.CODE_SUCCESS).setData(list);
                LogUtil.i(TAG, "get data list success: count = %d", list.size());
            }
            else
            {
                LogUtil.w(TAG, "unexpected db null");
                rsp.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "get data list exception: %s", e.getMessage());
            rsp.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        }
        finally
        {
            // Runs after success, failure and the catch alike; the cursor is closed before the
            // handle it was read from.
            if (null != cursor)
            {
                cursor.close();
            }
            if (null != db)
            {
                this.dbOpenHelper.close(db);
            }
        }
        return rsp;
    }
    
    /**
     * 根据Manifest，查询清单任务
     * @param mfId
     * @return
     */
    public ReturnData<List<TaskInternal>> queryTaskListByMf(long mfId)
    {
        // Same filter, order and time conversion as queryTaskList(long), but typed as TaskInternal
        // so callers such as onMemberQuitMf can read internalId without casting.
        ReturnData<List<TaskInternal>> rsp = new ReturnData<List<TaskInternal>>();
        Cursor cursor = null;
        SQLiteDatabase db = null;

        try
        {
            db = this.dbOpenHelper.getReadableDatabase();
            if (null != db)
            {
                String selection =
                        new StringBuilder().append("is_deleted").append("= ")
                            .append(0).append(" AND ").append("mf_id").append("=")
                            .append(mfId).append(" AND ").append("is_complete")
                            .append("=0").append(" AND ").append("is_archived")
                            .append("=0").toString();

                cursor =
                        db.query("task", QUERY_COLUMNS, selection, null, null,
                            null, "order_num" + " DESC");
                List<TaskInternal> list = new ArrayList<TaskInternal>();
                while (cursor.moveToNext())
                {
                    TaskInternal internal = this.readTaskInternal(cursor); // 取原始数据
                    internal.convertUTCTimeToLocal();
                    list.add(internal);
                }
                rsp.setCode(ErrCode.CODE_SUCCESS).setData(list);
                LogUtil.i(TAG, "get data list success: count = %d", list.size());
            }
            else
            {
                LogUtil.w(TAG, "unexpected db null");
                rsp.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "get data list exception: %s", e.getMessage());
            rsp.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }

            if (null != db)
            {
                this.dbOpenHelper.close(db);
            }
        }

        return rsp;
    }
    
    /**
     * 根据任务ID数组批量获取任务
     * @param internalIds 任务ID数组
     * @return List<TaskInternal> 任务列表
     */
    public ReturnData<List<TaskInternal>> queryTaskList(long[] internalIds)
    {
        // Fetches tasks by internal id with no deleted, complete or archived filter, ordered by
        // order_num descending. Ids not in the table are simply missing from the result, and a
        // repeated id in the array still yields its row only once, as IN matches each row at most
        // once. The IN list text comes from StrUtil.longArrayToStr. Rows keep their stored times,
        // since convertUTCTimeToLocal is not called here.
        ReturnData<List<TaskInternal>> rsp = new ReturnData<List<TaskInternal>>();
        Cursor cursor = null;
        SQLiteDatabase db = null;

        try
        {
            db = this.dbOpenHelper.getReadableDatabase();
            if (null != db)
            {
                String selection = "internal_id" + " in (" + StrUtil.longArrayToStr(internalIds) + ")";
                cursor = db.query("task", QUERY_COLUMNS, selection, null, null, null,
                        "order_num" + " DESC");
                List<TaskInternal> list = new ArrayList<TaskInternal>();
                while (cursor.moveToNext())
                {
                    TaskInternal internal = this.readTaskInternal(cursor); // 取原始数据
                    list.add(internal);
                }
                rsp.setCode(ErrCode.CODE_SUCCESS).setData(list);
                LogUtil.i(TAG, "query task list success: count = %d", list.size());
            }
            else
            {
                LogUtil.w(TAG, "unexpected db null");
                rsp.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "query task list exception: %s", e.getMessage());
            rsp.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }

            if (null != db)
            {
                this.dbOpenHelper.close(db);
            }
        }
        return rsp;
    }
    
    /**
     * 获取清单最近完成的任务列表（按完成时间降序排列取回结果）
     * @param mfId 清单ID
     * @param start 开始时间
     * @param end 结束时间
     * @param count 数量
     * @return 结果
     */
    public ReturnData<List<Task>> queryCompleteTaskList(long mfId, long start, long end, int count)
    {
        // Returns live, completed tasks of one manifest, latest completion first. mfId is always
        // the first bound value. start and end each add an exclusive bound on complete_time only
        // when positive, so 0 leaves that side open. Example: mfId 4, start 100, end 0, count 20
        // gives is_deleted=0 AND is_archived=0 AND is_complete=1 AND mf_id = ? AND complete_time >
        // ? with args ["4", "100"] and LIMIT 20.
        ReturnData<List<Task>> rsp = new ReturnData<List<Task>>();
        Cursor cursor = null;
        SQLiteDatabase db = null;

        try
        {
            db = this.dbOpenHelper.getReadableDatabase();
            if (null != db)
            {
                StringBuilder where = new StringBuilder();
                // Capacity 3 matches the most values this method can bind: mfId, start and end.
                List<String> args = new ArrayList<String>(3);

                where.append("is_deleted").append('=').append(0).append(" AND ")
                    .append("is_archived").append('=').append(0).append(" AND ")
                    .append("is_complete").append("=").append(1);
                    
                // mf_id is bound before any time bound is appended, which keeps args in the same
                // order as the ? marks in the text.
                args.add(String.valueOf(mfId));
                where.append(" AND ").append("mf_id").append(" = ? ");
                if(start > 0)
                {
                    where.append(" AND ").append("complete_time").append(" > ?");
                    args.add(String.valueOf(start));
                }
                if(end > 0)
                {
                    where.append(" AND ").append("complete_time").append(" < ?");
                    args.add(String.valueOf(end));
                }
                // A null limit makes SQLiteDatabase.query leave out LIMIT, so a count of 0 or less
                // returns every match.
                String limit = (count > 0) ? String.valueOf(count) : null;

                cursor =
                        db.query("task", QUERY_COLUMNS, where.toString(),
                            args.toArray(new String[args.size()]), null, null, "complete_time"
                                    + " DESC", limit);
                
                List<Task> list = new ArrayList<Task>();
                while (cursor.moveToNext())
                {
                    TaskInternal internal = this.readTaskInternal(cursor); // 取原始数据
                    internal.convertUTCTimeToLocal(); // 转本地时区时间
                    list.add(internal);
                }
                rsp.setCode(ErrCode.CODE_SUCCESS).setData(list);
                LogUtil.i(TAG, "get complete list success: count = %d", list.size());
            }
            else
            {
                LogUtil.w(TAG, "unexpected db null");
                rsp.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "get complete list exception: %s", e.getMessage());
            rsp.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }

            if (null != db)
            {
                this.dbOpenHelper.close(db);
            }
        }
        return rsp;
    }

    /**
     * 更新自定义ID外键
     * @param db 数据库
     * @param oldId 当前id
     * @param newId 新id
     * @return true：更新成功
     */
    @Override
    protected boolean updateInternalFK(SQLiteDatabase db, long oldId, long newId)
    {
        // Overrides the base-class hook that moves references when a task's internal id changes
        // from oldId to newId. Six tables are repointed, each with an UPDATE matching the column
        // against oldId: sub_task, attach, task_attention and task_source on task_id, notify_msg
        // on data_id and task_relevance on to_tid. The handle belongs to the caller, so nothing is
        // opened, closed or caught here, and an SQL error propagates. Counts are only logged; the
        // method returns true whatever they are, including when no row matched.
        boolean isSuccess = true;
        ContentValues values = new ContentValues();
        values.put("task_id", newId);
        int count = db.update("sub_task", values, "task_id" + "= ? ",
            new String[] {String.valueOf(oldId)});
        LogUtil.i(TAG, "update subtask.task_id count: %d", count);

        // Cleared before each table so the previous column does not end up in the SET list of the
        // next table, which matters where the column name changes to data_id or to_tid.
        values.clear();
        values.put("task_id", newId);
        count = db.update("attach", values, "task_id" + "= ?",
            new String[] {String.valueOf(oldId)});
        LogUtil.i(TAG, "update attach.task_id count: %d", count);
        
        values.clear();
        values.put("data_id", newId);
        count = db.update("notify_msg", values, "data_id" + "= ?",
                new String[] { String.valueOf(oldId)});
        LogUtil.i(TAG, "update notify.data_id count: %d", count);
        
        values.clear();
        values.put("task_id", newId);
        count = db.update("task_attention", values, "task_id" + "= ?",
                new String[] { String.valueOf(oldId)});
        LogUtil.i(TAG, "update task attention.task_id count: %d", count);
        
        values.clear();
        values.put("to_tid", newId);
        count = db.update("task_relevance", values, "to_tid" + "= ?",
                new String[] { String.valueOf(oldId)});
        LogUtil.i(TAG, "update task relevance.to_tid count: %d", count);
        
        values.clear();
        values.put("task_id", newId);
        count = db.update("task_source", values, "task_id" + "= ?",
                new String[] { String.valueOf(oldId) });
        LogUtil.i(TAG, "update task source task id count: %d", count);
        return isSuccess;
    }
    
    /**
     * 成员退出清单时，将该成员在清单中负责的任务及子任务的责任人置为0
     * @param mfId 清单id
     * @param uid 成员ID
     * @return 更新的任务个数
     */
    public ReturnData<Integer> onMemberQuitMf(long mfId, long uid)
    {
        // Works in two steps. First it clears executor_id on every task of the manifest that this
        // member executes, stamping them with DATA_SYNC_OVER, DATA_ACTION_UP_EXECUTOR and the
        // current time; the returned count covers only these tasks. Then it reloads the manifest's
        // open tasks and passes their ids with uid to the sub-task DAO. If the reload fails, the
        // second step is skipped and the code stays success. If anything in the second step
        // throws, the code becomes SQL exception even though the task update has already been
        // written.
        ReturnData<Integer> rsp = new ReturnData<Integer>();
        SQLiteDatabase db = null;
        
        try
        {
            db = this.dbOpenHelper.getWritableDatabase();
            if (null != db)
            {
                // Both values are bound, in the order mf_id then executor_id, matching whereArgs
                // below.
                String where = "mf_id= ? AND executor_id= ?";
                String[] whereArgs = new String[] {String.valueOf(mfId), String.valueOf(uid)};

                // 更新内容
                ContentValues values = new ContentValues();
                values.put("executor_id", 0); // 置为0
                values.put("sync_state", Constants.DATA_SYNC_OVER);
                values.put("update_time", DateUtil.getCurrentTimeMillis()); // 当前时间
                values.put("action_type", Constants.DATA_ACTION_UP_EXECUTOR);

                int count = db.update(this.tableName, values, where, whereArgs);
                rsp.setCode(ErrCode.CODE_SUCCESS).setData(count);
                LogUtil.i(TAG, "update data success, count: %d", count);

                // 处理子任务表中，该成员为责任人的子任务数据
                ReturnData<List<TaskInternal>> taskListRsp = this.queryTaskListByMf(mfId);
                if (taskListRsp.isOK())
                {
                    List<TaskInternal> list = taskListRsp.getData();
                    // Sized to the list, holding one internalId per open task in the list's order.
                    long[] taskIds = new long[list.size()];
                    int idx = 0;
                    for (TaskInternal taskInternal : list)
                    {
                        taskIds[idx] = taskInternal.internalId;
                        idx ++;
                    }
                    
                    // 处理表数据
                    DBManager.instance().getSubTaskDAO().onMemberQuitMf(taskIds, uid);
                }
                
            }
            else
            {
                LogUtil.w(TAG, "unexpected db null");
                rsp.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "update data exception: %s", e.getMessage());
            rsp.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        }
        finally
        {
            if (null != db)
            {
                this.dbOpenHelper.close(db);
            }
        }
        return rsp;
    }
    
    public ReturnData<Map<Category, List<Task>>> queryTaskListByFilter(SmartFilterRule rule, 
            long userId, String filter, int limit) 
    {
        // Runs a smart-filter query for userId and groups the matches into Category buckets chosen
        // by TaskUtil.getTaskCategory with the rule. A negative attention condition switches to
        // the followed-tasks path. Ids are looked up for the user id cached in CacheManager, a
        // failing lookup's code is passed through unchanged, and an empty id list returns success
        // with an empty map without running SQL. The map is delivered through setMultiData as a
        // one-element Map array, not setData. The logged count is the number of categories, not
        // tasks.
        ReturnData<Map<Category, List<Task>>> rsp = new ReturnData<Map<Category, List<Task>>>();
        
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = this.dbOpenHelper.getReadableDatabase();
            if(null != db)
            {
                // Filled by the SQL builder as a side effect. Java evaluates rawQuery's arguments
                // left to right, so the builder has appended every value before args.toArray runs.
                // Splitting the call into separate statements must keep that order, or the bind
                // array would come up short.
                List<String> args = new ArrayList<String>();
                Map<Category, List<Task>> container = new HashMap<Category, List<Task>>();
                if (rule.getAttentionIdCondition() < 0)
                {
                    ReturnData<long[]> queryRsp = DBManager.instance().getAttenDAO().queryTaskIds(
                            CacheManager.instance().getUserId());
                    if (!queryRsp.isOK())
                    {
                        rsp.setCode(queryRsp.getCode());
                        return rsp;
                    }

                    if (queryRsp.getData().length == 0)
                    {
                        // Java forbids creating an array of a generic type, so a raw Map array
                        // carries the container here and below.
                        rsp.setCode(ErrCode.CODE_SUCCESS).setMultiData(new Map[] {container});
                        return rsp;
                    }
                    cursor = db.rawQuery(getFilterRuleQuerySQLByTaskid(rule, userId, queryRsp.getData(), limit, args),
                            args.toArray(new String[args.size()]));
                }
                else
                {
                    cursor = db.rawQuery(getFilterRuleQuerySQL(rule, userId, limit, args), args.toArray(new String[args.size()]));
                }
                    
                while(cursor.moveToNext())
                {
                    // Rows arrive in the SQL's ORDER BY order, so each category list keeps that
                    // order.
                    TaskDAO.addContainer(container, getSmartTaskInternal(cursor), rule);
                }
                rsp.setCode(ErrCode.CODE_SUCCESS).setMultiData(new Map[] {container});
                LogUtil.i(TAG, "query task list by filter success: count = %d", container.size());
            }
            else
            {
                LogUtil.w(TAG, "unexpected db null");
                rsp.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "query task list by filter exception: %s", e.getMessage());
            rsp.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }

            if (null != db)
            {
                this.dbOpenHelper.close(db);
            }
        }
        return rsp;
    }
    
    /**
     * 将Task添加到Category容器中
     */
    public static void addContainer(Map<Category, List<Task>> container, TaskInternal taskInternal, SmartFilterRule rule) {
        // Puts one task in the list of the Category computed from the task and the rule. The first
        // task of a category creates its list, and later ones append to the list already in the
        // map; the put in that branch stores the same list again. Because the container is a
        // HashMap, tasks share a bucket only when their Category values are equal by equals and
        // hashCode. Order within a bucket follows call order.
        Category category = TaskUtil.getTaskCategory(taskInternal, rule);
        List<Task> list = null;
        if(!container.containsKey(category))
        {
            list = new ArrayList<Task>();
            list.add(taskInternal);
            container.put(category, list);
        }
        else
        {
            list = container.get(category);
            list.add(taskInternal);
            container.put(category, list);
        }
    }
    
    /**
     * 将Task添加到Category容器中 注意 没有对list是否为null作检查 容器存在 必定存在List
     */
    private void addContainer(Map<Category, List<Task>> container, TaskInternal taskInternal) 
    {

        // Same bucketing without a rule: the category comes from the one-argument
        // TaskUtil.getTaskCategory. Used for contact task lists, where no SmartFilterRule is at
        // hand.
        Category category = TaskUtil.getTaskCategory(taskInternal);
        List<Task> list = null;
        if(!container.containsKey(category))
        {
            list = new ArrayList<Task>();
            list.add(taskInternal);
            container.put(category, list);
        }
        else
        {
            list = container.get(category);
            list.add(taskInternal);
            container.put(category, list);
        }
    }
    
    /**
     * Builds the list SQL for a smart filter and appends bind values to args in the exact order
     * their ? marks appear; moving a condition without moving its args.add shifts every later
     * value. The joins keep only tasks whose manifest is neither deleted nor archived and in which
     * userId has a live mf_mem_relation row. Optional conditions apply only when set: positive
     * manifest, creator and executor ids, a non-negative completion flag, and isStar. Example:
     * userId 5 with only end 900 and showExpired yields args ["5", "900", today's midnight].
     */
    private String getFilterRuleQuerySQL(SmartFilterRule rule, long userId, int limit, List<String> args)
    {
        StringBuilder sb = new StringBuilder();
        
        // The first 24 columns repeat QUERY_COLUMNS order with a t. prefix for positional reading;
        // the three manifest columns come last under the aliases getSmartTaskInternal looks up by
        // name.
        sb.append("SELECT ").append("t.").append("uid").append(", ").append("t.")
            .append("internal_id").append(", ").append("t.").append("task_name").append(", ")
                .append("t.").append("task_desc").append(", ").append("t.")
                .append("mf_id").append(", ").append("t.").append("creator_id")
                .append(", ").append("t.").append("site_id").append(", ").append("t.")
                .append("executor_id").append(", ").append("t.")
                .append("order_num").append(", ").append("t.").append("end_time").append(", ")
                .append("t.").append("is_star").append(", ").append("t.")
                .append("is_complete").append(", ").append("t.")
                .append("is_archived").append(", ").append("t.")
                .append("is_deleted").append(", ").append("t.")
                .append("complete_time").append(", ").append("t.")
                .append("complete_uid").append(", ").append("t.")
                .append("complete_pct").append(", ").append("t.")
                .append("create_time").append(", ").append("t.")
                .append("update_time").append(", ").append("t.")
                .append("is_exist_comment").append(", ").append("t.")
                .append("is_exist_attach").append(", ").append("t.")
                .append("no_send_msg").append(", ").append("t.")
                .append("action_type").append(", ").append("t.")
                .append("sync_state").append(", ").append("m.")
                .append("uid").append(" as mf_uid").append(", ").append("m.")
                .append("mf_name").append(", ").append("mm.")
                .append("order_num").append(" as mf_order_num");
        sb.append(" from ").append("task").append(" as t");
        sb.append(" inner join ").append("manifest").append(" as m");
        sb.append(" on t.").append("mf_id").append(" = m.").append("internal_id");
        sb.append(" and m.").append("is_deleted").append(" = ").append(0);
        sb.append(" AND m.").append("is_archived").append('=').append(0);
        sb.append(" inner join ").append("mf_mem_relation").append(" as mm");
        sb.append(" on m.").append("internal_id").append(" = mm.").append("mf_id");
        // This is the first ? in the text, which is why userId goes into args before any condition
        // value below.
        sb.append(" and mm.").append("member_id").append(" = ").append("?");
        sb.append(" and mm.").append("is_deleted").append(" = ").append(0);
        sb.append(" where t.").append("is_deleted").append('=').append(0);
        sb.append(" AND t.").append("is_archived").append('=').append(0);
        args.add(String.valueOf(userId));
        
        long start = rule.getStartTimeCondition();
        long end = rule.getEndTimeCondition();
        // The time window applies only when a start or end is set: end_time must fall inside the
        // inclusive bounds, or, with showExpired, lie before today's midnight. The OR sits inside
        // an outer pair of parentheses so the remaining AND conditions still apply to both
        // branches, and 1 = 1 keeps the inner group valid when just one bound exists. With only
        // end 900 the text is AND ( (1 = 1 AND t.end_time <= ?) OR (t.end_time < ? AND t.end_time
        // > 0 )). Without start and end, showExpired has no effect.
        if (start > 0 || end > 0) 
        {
            sb.append(" AND (");
            sb.append(" (").append("1 = 1");
            if(start > 0)
            {
                sb.append(" AND t.").append("end_time").append(" >= ").append("?");
                args.add(String.valueOf(start));
            }
            if(end > 0)
            {
                sb.append(" AND t.").append("end_time").append(" <= ").append("?");
                args.add(String.valueOf(end));
            }
            sb.append(")");
            if (rule.isShowExpired()) 
            {
                sb.append(" OR (");
                sb.append("t.").append("end_time").append(" < ").append("?");
                // Keeps tasks whose end_time is 0 out of the expired branch; every such task would
                // otherwise pass, since 0 is below today's midnight.
                sb.append(" AND t.").append("end_time").append(" > 0 ");
                sb.append(")");
                args.add(String.valueOf(DateUtil.getToday00TimeMillis()));
            }
            sb.append(")");
        }
        
        if (rule.getMfIdCondition() > 0) 
        {
            sb.append(" AND t.").append("mf_id").append(" = ").append("?");
            args.add(String.valueOf(rule.getMfIdCondition()));
        }
        
        if(rule.getCreatorIdCondition() > 0)
        {
            sb.append(" AND t.").append("creator_id").append(" = ").append("?");
            args.add(String.valueOf(rule.getCreatorIdCondition()));
        }
        
        if(rule.getExecutorIdCondition() > 0)
        {
            sb.append(" AND t.").append("executor_id").append(" = ").append("?");
            args.add(String.valueOf(rule.getExecutorIdCondition()));
        }
        
        // A negative completion condition disables the filter; 0 or 1 is bound as text.
        if(rule.getCompleteCondition() >= 0)
        {
            sb.append(" AND t.").append("is_complete").append(" = ").append("?");
            args.add(String.valueOf(rule.getCompleteCondition()));
        }
        
        if (rule.isStar()) 
        {
            sb.append(" AND t.").append("is_star").append(" = ").append(1);
        }
        // With isGroupByMf the member's own manifest order comes first, so tasks of one manifest
        // stay together; then end_time and uid follow, both ascending, since SQLite sorts
        // ascending where no direction is written.
        sb.append(" ORDER BY ");
        if (rule.isGroupByMf()) 
        {
            sb.append(" mm.").append("order_num").append(",");
        }
        sb.append(" t.").append("end_time").append(", ").append("t.")
        .append("uid").append(" ASC");

        // The limit is written into the text as a number; 0 or less leaves out LIMIT.
        if (limit > 0) 
        {
            sb.append(" LIMIT ").append(limit);
        }
        return sb.toString();
    }
    
    private String getFilterRuleQuerySQLByTaskid(SmartFilterRule rule, long userId, long[] taskids,
            int limit, List<String> args)
    {
        // Variant for the followed-tasks path: same select list, joins, time window, completion
        // filter and ordering, plus an internal_id IN list of the given task ids. The rule's
        // manifest, creator, executor and star conditions are not added here. Bind order is
        // userId, then start, end, today's midnight and the completion flag, each only when its
        // condition applies.
        StringBuilder sb = new StringBuilder();
        
        sb.append("SELECT ").append("t.").append("uid").append(", ").append("t.")
        .append("internal_id").append(", ").append("t.").append("task_name").append(", ")
            .append("t.").append("task_desc").append(", ").append("t.")
            .append("mf_id").append(", ").append("t.").append("creator_id")
            .append(", ").append("t.").append("site_id").append(", ").append("t.")
            .append("executor_id").append(", ").append("t.")
            .append("order_num").append(", ").append("t.").append("end_time").append(", ")
            .append("t.").append("is_star").append(", ").append("t.")
            .append("is_complete").append(", ").append("t.")
            .append("is_archived").append(", ").append("t.")
            .append("is_deleted").append(", ").append("t.")
            .append("complete_time").append(", ").append("t.")
            .append("complete_uid").append(", ").append("t.")
            .append("complete_pct").append(", ").append("t.")
            .append("create_time").append(", ").append("t.")
            .append("update_time").append(", ").append("t.")
            .append("is_exist_comment").append(", ").append("t.")
            .append("is_exist_attach").append(", ").append("t.")
            .append("no_send_msg").append(", ").append("t.")
            .append("action_type").append(", ").append("t.")
            .append("sync_state").append(", ").append("m.")
            .append("uid").append(" as mf_uid").append(", ").append("m.")
            .append("mf_name").append(", ").append("mm.")
            .append("order_num").append(" as mf_order_num");
        sb.append(" from ").append("task").append(" as t");
        sb.append(" inner join ").append("manifest").append(" as m");
        sb.append(" on t.").append("mf_id").append(" = m.").append("internal_id");
        sb.append(" and m.").append("is_deleted").append(" = ").append(0);
        sb.append(" AND m.").append("is_archived").append('=').append(0);
        sb.append(" inner join ").append("mf_mem_relation").append(" as mm");
        sb.append(" on m.").append("internal_id").append(" = mm.").append("mf_id");
        sb.append(" and mm.").append("member_id").append(" = ").append("?");
        sb.append(" and mm.").append("is_deleted").append(" = ").append(0);
        sb.append(" where t.").append("is_deleted").append('=').append(0);
        sb.append(" AND t.").append("is_archived").append('=').append(0);
        args.add(String.valueOf(userId));
        
        // An empty array adds no IN clause at all; queryTaskListByFilter returns before reaching
        // here when the followed list is empty.
        if(taskids.length > 0)
        {
            sb.append(" AND t.").append("internal_id").append(" in (").append(StrUtil.longArrayToStr(taskids)).append(")");
        }
        
        long start = rule.getStartTimeCondition();
        long end = rule.getEndTimeCondition();
        if (start > 0 || end > 0) 
        {
            sb.append(" AND (");
            sb.append(" (").append("1 = 1");
            if(start > 0)
            {
                sb.append(" AND t.").append("end_time").append(" >= ").append("?");
                args.add(String.valueOf(start));
            }
            if(end > 0)
            {
                sb.append(" AND t.").append("end_time").append(" <= ").append("?");
                args.add(String.valueOf(end));
            }
            sb.append(")");
            if (rule.isShowExpired()) 
            {
                sb.append(" OR (");
                sb.append("t.").append("end_time").append(" < ").append("?");
                sb.append(" AND t.").append("end_time").append(" > 0 ");
                sb.append(")");
                args.add(String.valueOf(DateUtil.getToday00TimeMillis()));
            }
            sb.append(")");
        }
        
        if(rule.getCompleteCondition() >= 0)
        {
            sb.append(" AND t.").append("is_complete").append(" = ").append("?");
            args.add(String.valueOf(rule.getCompleteCondition()));
        }
        
        sb.append(" ORDER BY ");
        if (rule.isGroupByMf()) 
        {
            sb.append(" mm.").append("order_num").append(",");
        }
        sb.append(" t.").append("end_time").append(", ").append("t.")
        .append("uid").append(" ASC");

        if (limit > 0) 
        {
            sb.append(" LIMIT ").append(limit);
        }
        return sb.toString();
    }
    
    /**
     * 统计清单任务条数
     * @return 结果
     */
    public ReturnData<Map<String, Integer>> queryMfNum(boolean isQueryExpireNum)
    {
        // Counts open tasks per manifest, keyed by manifest uid. A manifest with no matching task
        // yields no row, so it is absent from the map rather than mapped to 0. With
        // isQueryExpireNum only overdue tasks count, meaning end_time is set and before today's
        // midnight. Result codes follow the list queries.
        ReturnData<Map<String, Integer>> rsp = new ReturnData<Map<String, Integer>>();
        Cursor cursor = null;
        SQLiteDatabase db = null;

        try
        {
            db = this.dbOpenHelper.getReadableDatabase();
            if (null != db)
            {
                cursor = db.rawQuery(getNumQuerySQL(isQueryExpireNum), null);
                Map<String, Integer> map = new HashMap<String, Integer>();
                while(cursor.moveToNext())
                {
                    // Column 0 is the manifest uid and column 1 its count, matching the SELECT in
                    // getNumQuerySQL.
                    map.put(cursor.getString(0), cursor.getInt(1));
                }
                rsp.setCode(ErrCode.CODE_SUCCESS).setData(map);
                LogUtil.i(TAG, "query mf num success: %d, isQueryExpireNum: %b", map.size(), isQueryExpireNum);
            }
            else
            {
                LogUtil.e(TAG, "get database failed");
                rsp.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "query mf num exception: %s", e.getMessage());
            rsp.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
            }
            
            if(null != db)
            {
                this.dbOpenHelper.close(db);
            }
        }
        return rsp;
    }
    
    private String getNumQuerySQL(boolean isQueryExpireNum)
    {
        // Produces SELECT m.uid, count(t.internal_id) FROM task t INNER JOIN manifest m ON t.mf_id
        // = m.internal_id, filtered to open, live tasks in manifests not deleted, grouped by
        // m.uid. Today's midnight is written in as a number because the statement runs with no
        // bind arguments.
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ").append("m.").append("uid").append(", count(t.")
        .append("internal_id").append(")");
        sb.append(" FROM ").append("task").append(" t").append(" INNER JOIN ")
            .append("manifest").append(" m ").append(" ON t.")
            .append("mf_id").append(" = m.").append("internal_id");
        sb.append(" WHERE t.").append("is_complete").append(" = ")
            .append(0);
        sb.append(" AND t.").append("is_deleted").append(" = ").append(0);
        sb.append(" AND t.").append("is_archived").append('=').append(0);
        sb.append(" AND m.").append("is_deleted").append(" = ")
            .append(0);
        if (isQueryExpireNum) 
        {
            sb.append(" AND (");
            sb.append(" t.").append("end_time").append(" > 0");
            sb.append(" AND t.").append("end_time");
            sb.append(" < ").append(DateUtil.getToday00TimeMillis());
            sb.append(")");
        }
        sb.append(" GROUP BY m.").append("uid");
        return sb.toString();
    }
    
    /**
     * 获取清单，智能清单下的任务条数。
     * @param rule
     * @param ownerIds 所属清单ID数组.
     * @param isQueryExpireNum 是否只查询表中过期任务的个数.
     * @return
     */
    public ReturnData<Integer> queryNumByFilter(SmartFilterRule rule, long[] ownerIds,
            boolean isQueryExpireNum)
    {
        // Counts tasks matching a smart filter, optionally limited to a set of manifests and to
        // overdue tasks. The followed-tasks path mirrors queryTaskListByFilter: a failing lookup's
        // code is passed through, and an empty followed list gives success with 0 without running
        // SQL. A COUNT with no GROUP BY returns one row even when nothing matches, so the
        // empty-cursor branch is reached only if no row comes back.
        ReturnData<Integer> rsp = new ReturnData<Integer>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        
        try
        {
            db = this.dbOpenHelper.getReadableDatabase();
            if (null != db)
            {
                List<String> args = new ArrayList<String>();
                if (rule.getAttentionIdCondition() < 0)
                {
                    ReturnData<long[]> queryRsp = DBManager.instance().getAttenDAO().queryTaskIds(
                            CacheManager.instance().getUserId());
                    if (!queryRsp.isOK())
                    {
                        rsp.setCode(queryRsp.getCode());
                        return rsp;
                    }

                    if (queryRsp.getData().length == 0)
                    {
                        rsp.setCode(ErrCode.CODE_SUCCESS).setData(0);
                        return rsp;
                    }
                    cursor = db.rawQuery(
                            getFilterQueryNumSQLByTaskid(rule, ownerIds, queryRsp.getData(),
                                    isQueryExpireNum, args), args.toArray(new String[args.size()]));

                }
                else
                {
                    cursor = db.rawQuery(
                            getFilterQueryNumSQL(rule, ownerIds, isQueryExpireNum, args),
                            args.toArray(new String[args.size()]));
                }

                if(cursor.moveToFirst())
                {
                    int count = cursor.getInt(0);
                    rsp.setCode(ErrCode.CODE_SUCCESS).setData(count);
                    LogUtil.d(TAG, "query num success: count = %d", count);
                }
                else
                {
                    rsp.setCode(ErrCode.CODE_LOCAL_QUERY_FAILED);
                    LogUtil.e(TAG, "invalid num query cursor empty");
                }
            }
            else
            {
                LogUtil.w(TAG, "unexpected db null");
                rsp.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "query num exception: %s", e.getMessage());
            rsp.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
            }
            
            if(null != db)
            {
                this.dbOpenHelper.close(db);
            }
        }
        return rsp;
    }
    
    private String getFilterQueryNumSQL(SmartFilterRule rule, long[] ownerIds, boolean isQueryExpireNum, List<String> args) 
    {
        // Counts over the task table alone, without the manifest and membership joins of the list
        // SQL, so manifest state and membership do not affect this number. A positive manifest
        // condition takes priority over ownerIds, which is used only when non-null and non-empty
        // and is written in as an IN list. Bind order: start, end, showExpired midnight, overdue
        // midnight, manifest id, creator, executor, completion flag, each only when its condition
        // applies.
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ").append("COUNT(t.").append("internal_id").append(")");
        sb.append(" from ").append("task").append(" t");
        sb.append(" where t.").append("is_deleted").append('=').append(0);
        sb.append(" AND t.").append("is_archived").append('=').append(0);
        
        long start = rule.getStartTimeCondition();
        long end = rule.getEndTimeCondition();
        if (start > 0 || end > 0) 
        {
            sb.append(" AND (");
            sb.append(" (").append("1 = 1");
            if(start > 0)
            {
                sb.append(" AND t.").append("end_time").append(" >= ").append("?");
                args.add(String.valueOf(start));
            }
            if(end > 0)
            {
                sb.append(" AND t.").append("end_time").append(" <= ").append("?");
                args.add(String.valueOf(end));
            }
            sb.append(")");
            if (rule.isShowExpired()) 
            {
                sb.append(" OR (");
                sb.append("t.").append("end_time").append(" < ").append("?");
                sb.append(" AND t.").append("end_time").append(" > 0 ");
                sb.append(")");
                args.add(String.valueOf(DateUtil.getToday00TimeMillis()));
            }
            sb.append(")");
        }
        
        // Overdue means end_time is above 0 and before today's midnight; when a time window is
        // also present, a task must pass both, since the two groups are joined by AND.
        if (isQueryExpireNum) 
        {
            sb.append(" AND (");
            sb.append(" t.").append("end_time").append(" > 0");
            sb.append(" AND t.").append("end_time").append(" < ")
                .append("?");
            sb.append(")");
            args.add(String.valueOf(DateUtil.getToday00TimeMillis()));
        }
        
        if (rule.getMfIdCondition() > 0) 
        {
            sb.append(" AND t.").append("mf_id").append(" = ").append("?");
            args.add(String.valueOf(rule.getMfIdCondition()));
        }
        else if(null != ownerIds && ownerIds.length > 0)
        {
            sb.append(" AND t.").append("mf_id").append(" in (").append(StrUtil.longArrayToStr(ownerIds)).append(")");
        }
        
        if(rule.getCreatorIdCondition() > 0)
        {
            sb.append(" AND t.").append("creator_id").append(" = ").append("?");
            args.add(String.valueOf(rule.getCreatorIdCondition()));
        }
        
        if(rule.getExecutorIdCondition() > 0)
        {
            sb.append(" AND t.").append("executor_id").append(" = ").append("?");
            args.add(String.valueOf(rule.getExecutorIdCondition()));
        }
        
        if(rule.getCompleteCondition() >= 0)
        {
            sb.append(" AND t.").append("is_complete").append(" = ").append("?");
            args.add(String.valueOf(rule.getCompleteCondition()));
        }
        
        if (rule.isStar())
        {
            sb.append(" AND t.").append("is_star").append(" = ").append(1);
        }
        return sb.toString();
    }
    
    private String getFilterQueryNumSQLByTaskid(SmartFilterRule rule, long[] ownerIds, long[] taskIds, boolean isQueryExpireNum, List<String> args) 
    {
        // Same as getFilterQueryNumSQL plus an internal_id IN list of the followed task ids.
        // Unlike the followed-tasks list SQL, this count keeps the manifest, creator, executor and
        // star conditions.
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ").append("COUNT(t.").append("internal_id").append(")");
        sb.append(" from ").append("task").append(" t");
        sb.append(" where t.").append("is_deleted").append('=').append(0);
        sb.append(" AND t.").append("is_archived").append('=').append(0);
        
        if(taskIds.length > 0)
        {
            sb.append(" AND t.").append("internal_id").append(" in (").append(StrUtil.longArrayToStr(taskIds)).append(")");
        }
        
        long start = rule.getStartTimeCondition();
        long end = rule.getEndTimeCondition();
        if (start > 0 || end > 0) 
        {
            sb.append(" AND (");
            sb.append(" (").append("1 = 1");
            if(start > 0)
            {
                sb.append(" AND t.").append("end_time").append(" >= ").append("?");
                args.add(String.valueOf(start));
            }
            if(end > 0)
            {
                sb.append(" AND t.").append("end_time").append(" <= ").append("?");
                args.add(String.valueOf(end));
            }
            sb.append(")");
            if (rule.isShowExpired()) 
            {
                sb.append(" OR (");
                sb.append("t.").append("end_time").append(" < ").append("?");
                sb.append(" AND t.").append("end_time").append(" > 0 ");
                sb.append(")");
                args.add(String.valueOf(DateUtil.getToday00TimeMillis()));
            }
            sb.append(")");
        }
        
        if (isQueryExpireNum) 
        {
            sb.append(" AND (");
            sb.append(" t.").append("end_time").append(" > 0");
            sb.append(" AND t.").append("end_time").append(" < ")
                .append("?");
            sb.append(")");
            args.add(String.valueOf(DateUtil.getToday00TimeMillis()));
        }
        
        if (rule.getMfIdCondition() > 0) 
        {
            sb.append(" AND t.").append("mf_id").append(" = ").append("?");
            args.add(String.valueOf(rule.getMfIdCondition()));
        }
        else if(null != ownerIds && ownerIds.length > 0)
        {
            sb.append(" AND t.").append("mf_id").append(" in (").append(StrUtil.longArrayToStr(ownerIds)).append(")");
        }
        
        if(rule.getCreatorIdCondition() > 0)
        {
            sb.append(" AND t.").append("creator_id").append(" = ").append("?");
            args.add(String.valueOf(rule.getCreatorIdCondition()));
        }
        
        if(rule.getExecutorIdCondition() > 0)
        {
            sb.append(" AND t.").append("executor_id").append(" = ").append("?");
            args.add(String.valueOf(rule.getExecutorIdCondition()));
        }
        
        if(rule.getCompleteCondition() >= 0)
        {
            sb.append(" AND t.").append("is_complete").append(" = ").append("?");
            args.add(String.valueOf(rule.getCompleteCondition()));
        }
        
        if (rule.isStar())
        {
            sb.append(" AND t.").append("is_star").append(" = ").append(1);
        }
        return sb.toString();
    }
    
    
    public ReturnData<List<TaskInternal>> queryTaskListByTag(String keyword, long[] ownerIds, long start, long end, int count, boolean isComplete)
    {
        // Finds tasks in the given manifests whose name is the keyword or holds it as a
        // space-separated word. The four bound values cover the exact, leading, trailing and
        // middle positions: for keyword foo they are foo, "foo %", "% foo" and "% foo %", so "buy
        // foo now" matches while "food" does not. They must stay in step with the four ? of the
        // tag condition in getTagQuerySQL, its only placeholders. A null keyword becomes the text
        // "null" through String.valueOf.
        ReturnData<List<TaskInternal>> rsp = new ReturnData<List<TaskInternal>>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try
        {
            db = this.dbOpenHelper.getReadableDatabase();
            if (null != db)
            {
                String sql = this.getTagQuerySQL(keyword, ownerIds, start, end, count, isComplete);
                String keywordArg = String.valueOf(keyword);
                String[] args = new String[] {keywordArg, keywordArg + " %", "% " + keywordArg,
                        "% " + keywordArg + " %"};
                cursor = db.rawQuery(sql, args);
                // Sized from the cursor's row count so the list does not need to grow while
                // filling.
                List<TaskInternal> list = new ArrayList<TaskInternal>(cursor.getCount());
                while (cursor.moveToNext())
                {
                    TaskInternal internal = this.getTagTaskInternal(cursor);
                    internal.convertUTCTimeToLocal(); // 转本地时区时间

                    list.add(internal);
                }
                rsp.setCode(ErrCode.CODE_SUCCESS).setData(list);
                LogUtil.i(TAG, "get task list by tag success: count = %d, tag = %s", list.size(), keyword);
            }
            else
            {
                LogUtil.w(TAG, "unexpected db null");
                rsp.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "get task list by tag[%s] exception: %s", keyword, e.getMessage());
            rsp.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }

            if (null != db)
            {
                this.dbOpenHelper.close(db);
            }
        }

        return rsp;
    }
    
    /**
     * Builds the tag search SQL with ownerIds written in as an IN list. When isComplete is false
     * only open tasks are returned, bounded and sorted by end_time. When it is true no completion
     * filter is added, so open and completed tasks both qualify, bounded by complete_time and
     * sorted newest completion first. start and end are exclusive bounds written in as numbers,
     * and 0 or less leaves that side open; a count above 0 adds LIMIT.
     */
    private String getTagQuerySQL(String keyword, long[] ownerIds, long start, long end, int count, boolean isComplete)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ").append("t.").append("uid").append(", ").append("t.")
            .append("internal_id").append(", ").append("t.").append("task_name").append(", ")
                .append("t.").append("task_desc").append(", ").append("t.")
                .append("mf_id").append(", ").append("t.").append("creator_id")
                .append(", ").append("t.").append("site_id").append(", ").append("t.")
                .append("executor_id").append(", ").append("t.")
                .append("order_num").append(", ").append("t.").append("end_time").append(", ")
                .append("t.").append("is_star").append(", ").append("t.")
                .append("is_complete").append(", ").append("t.")
                .append("is_archived").append(", ").append("t.")
                .append("is_deleted").append(", ").append("t.")
                .append("complete_time").append(", ").append("t.")
                .append("complete_uid").append(", ").append("t.")
                .append("complete_pct").append(", ").append("t.")
                .append("create_time").append(", ").append("t.")
                .append("update_time").append(", ").append("t.")
                .append("is_exist_comment").append(", ").append("t.")
                .append("is_exist_attach").append(", ").append("t.")
                .append("no_send_msg").append(", ").append("t.")
                .append("action_type").append(", ").append("t.")
                .append("sync_state").append(", ").append("m.")
                .append("uid").append(" as mf_uid").append(", ").append("m.")
                .append("mf_name");
        sb.append(" from ").append("task").append(" as t");
        sb.append(" inner join ").append("manifest").append(" as m");
        sb.append(" on t.").append("mf_id").append(" = m.").append("internal_id");
        sb.append(" where t.").append("is_deleted").append('=').append(0);
        sb.append(" AND t.").append("is_archived").append('=').append(0);
        // 必定有所有者条件.
        sb.append(" AND t.").append("mf_id").append(" in (").append(StrUtil.longArrayToStr(ownerIds)).append(")");
        
        if(!isComplete)
        {
            sb.append(" AND t.").append("is_complete").append(" = ").append(0);
        }
        
        // Tag 条件
        sb.append(" AND (").
            append(" t.").append("task_name").append(" = ").append("?")
            .append(" OR t.").append("task_name").append(" like ").append("?")
            .append(" OR t.").append("task_name").append(" like ").append("?")
            .append(" OR t.").append("task_name").append(" like ").append("?")
            .append(" )"); 
        
        // 时间条件
        String timeColumn;
        if(isComplete)
        {
            timeColumn = "complete_time";
        }
        else
        {
            timeColumn = "end_time";
        }
        if(start > 0)
        {
            sb.append(" AND t.").append(timeColumn).append(" > ").append(start);
        }
        
        if(end > 0)
        {
            sb.append(" AND t.").append(timeColumn).append(" < ").append(end);
        }
        
        sb.append(" ORDER BY ");
        if(!isComplete)
        {
            // end_time carries no direction, so it sorts ascending with the earliest deadline
            // first; DESC applies only to order_num.
            sb.append(" t.").append("end_time").append(", ").append("t.").append("order_num").append(" DESC");
        }
        else
        {
            sb.append(" t.").append("complete_time").append(" DESC");
        }
        
        if (count > 0) 
        {
            sb.append(" LIMIT ").append(count);
        }
        
        return sb.toString();
    }
    
    /**
     * 将负责人不是该共享清单有效成员的任务的负责人置为0。
     * @param uids 要更新的任务列表的UID.
     * @param mfId 要更新的清单的internalId.
     * @return 成功: code为0, data返回更新任务的个数. 失败: code为601.
     */
    public ReturnData checkAndUpdateExecutor(String[] uids, long mfId)
    {
        // Sets executor_id to 0 on the listed tasks whose executor is not a live member of this
        // manifest while it is shared. One ? is generated per uid and bound from uids, while mfId
        // is written in. If the manifest is not shared, the subquery returns no rows and NOT IN
        // over an empty set holds, so every listed task gets executor 0. sync_state, action_type
        // and update_time are left unchanged, unlike onMemberQuitMf. The data is the updated row
        // count.
        ReturnData rsp = new ReturnData();
        SQLiteDatabase db = null;
        try
        {
            db = this.dbOpenHelper.getWritableDatabase();
            if (null != db)
            {
                StringBuilder placeholders = new StringBuilder();
                // For three uids this produces ?,?,? so the where text has exactly one placeholder
                // per entry of uids.
                for (int i = 0; i < uids.length; i++)
                {
                    if (i > 0)
                    {
                        placeholders.append(',');
                    }
                    placeholders.append('?');
                }
                String where = "uid in (" + placeholders.toString()
                        + ") AND executor_id not in ( select member_id from mf_mem_relation mm inner join manifest m on m.internal_id = mm.mf_id where mm.mf_id= "
                        + mfId + " AND mm.is_deleted=0 AND m.is_shared=1)";

                // 更新内容
                ContentValues values = new ContentValues();
                values.put("executor_id", 0); // 置为0

                int count = db.update(this.tableName, values, where, uids);
                rsp.setCode(ErrCode.CODE_SUCCESS).setData(count);
                LogUtil.i(TAG, "check and update executor success, count: %d", count);
            }
            else
            {
                LogUtil.w(TAG, "unexpected db null");
                rsp.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "check and update executor exception: %s", e.getMessage());
            rsp.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        }
        finally
        {
            if (null != db)
            {
                this.dbOpenHelper.close(db);
            }
        }
        return rsp;
    }
    
    public ReturnData<Map<Category, List<Task>>> queryContactTaskList(long contacterId, long start, long end, int count, boolean isComplete)
    {
        // Lists tasks assigned to one executor across live manifests, grouped into Category
        // buckets by the rule-less addContainer. isComplete selects either completed or open
        // tasks, never both. The map goes out through setData, whereas queryTaskListByFilter uses
        // setMultiData. Times are kept as stored, since convertUTCTimeToLocal is not called, and
        // the logged count is the number of categories.
        Map<Category, List<Task>> container = new HashMap<Category, List<Task>>();
        ReturnData<Map<Category, List<Task>>> rsp = new ReturnData<Map<Category, List<Task>>>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        
        try
        {
            db = this.dbOpenHelper.getReadableDatabase();
            if (null != db)
            {
                String sql = this.getContactQuerySQL(contacterId, start, end, count, isComplete);
                cursor = db.rawQuery(sql, null);
                while(cursor.moveToNext())
                {
                    addContainer(container, getContactTaskInternal(cursor));
                }
                rsp.setCode(ErrCode.CODE_SUCCESS).setData(container);
                LogUtil.i(TAG, "get task list by contacterId[%d] success: count = %d", contacterId, container.size());
            }
            else
            {
                LogUtil.w(TAG, "unexpected db null");
                rsp.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "get task list by contacterId[%d] exception: %s", contacterId, e.getMessage());
            rsp.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }

            if (null != db)
            {
                this.dbOpenHelper.close(db);
            }
        }

        return rsp;
    }
    
    /**
     * Every value, including contacterId and the time bounds, is written in as a number, so the
     * statement runs with null args. Open tasks are ordered by manifest id, then earliest
     * end_time, then highest order_num; completed ones by latest completion. start and end are
     * exclusive bounds on the chosen time column, and count 0 or less means no LIMIT. Example:
     * contacterId 8, isComplete true, end 500 adds t.executor_id = 8 AND t.is_complete = 1 AND
     * t.complete_time < 500.
     */
    private String getContactQuerySQL(long contacterId, long start, long end, int count, boolean isComplete)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ").append("t.").append("uid").append(", ").append("t.")
            .append("internal_id").append(", ").append("t.").append("task_name").append(", ")
                .append("t.").append("task_desc").append(", ").append("t.")
                .append("mf_id").append(", ").append("t.").append("creator_id")
                .append(", ").append("t.").append("site_id").append(", ").append("t.")
                .append("executor_id").append(", ").append("t.")
                .append("order_num").append(", ").append("t.").append("end_time").append(", ")
                .append("t.").append("is_star").append(", ").append("t.")
                .append("is_complete").append(", ").append("t.")
                .append("is_archived").append(", ").append("t.")
                .append("is_deleted").append(", ").append("t.")
                .append("complete_time").append(", ").append("t.")
                .append("complete_uid").append(", ").append("t.")
                .append("complete_pct").append(", ").append("t.")
                .append("create_time").append(", ").append("t.")
                .append("update_time").append(", ").append("t.")
                .append("is_exist_comment").append(", ").append("t.")
                .append("is_exist_attach").append(", ").append("t.")
                .append("no_send_msg").append(", ").append("t.")
                .append("action_type").append(", ").append("t.")
                .append("sync_state").append(", ").append("m.")
                .append("uid").append(" as mf_uid").append(", ").append("m.")
                .append("mf_name");
        sb.append(" from ").append("task").append(" as t");
        sb.append(" inner join ").append("manifest").append(" as m");
        sb.append(" on t.").append("mf_id").append(" = m.").append("internal_id");
        sb.append(" and m.").append("is_deleted").append(" = ").append(0);
        sb.append(" AND m.").append("is_archived").append('=').append(0);
        sb.append(" where t.").append("is_deleted").append('=').append(0);
        sb.append(" AND t.").append("is_archived").append('=').append(0);
        // Executor 条件
        sb.append(" AND t.").append("executor_id").append(" = ").append(contacterId);
        
        sb.append(" AND t.").append("is_complete").append(" = ").append(isComplete?1:0);
        
        // 时间条件
        String timeColumn;
        if(isComplete)
        {
            timeColumn = "complete_time";
        }
        else
        {
            timeColumn = "end_time";
        }
        if(start > 0)
        {
            sb.append(" AND t.").append(timeColumn).append(" > ").append(start);
        }
        
        if(end > 0)
        {
            sb.append(" AND t.").append(timeColumn).append(" < ").append(end);
        }
        
        sb.append(" ORDER BY ");
        if(!isComplete)
        {
            sb.append(" t.").append("mf_id").append(" ASC");
            sb.append(", t.").append("end_time").append(" ASC");
            sb.append(", t.").append("order_num").append(" DESC");
        }
        else
        {
            sb.append(" t.").append("complete_time").append(" DESC");
        }
        
        if (count > 0) 
        {
            sb.append(" LIMIT ").append(count);
        }
        
        return sb.toString();
    }
    
    /**
     * 统计联系人任务条数
     * @return 结果
     */
    public ReturnData<Map<Long, Integer>> queryContactTaskNum(boolean isQueryExpireNum)
    {
        // Counts open tasks per executor. Tasks with executor 0 are filtered out in SQL, so the
        // map holds only positive executor ids, and an executor with no matching task is absent
        // rather than mapped to 0. With isQueryExpireNum only overdue tasks count.
        ReturnData<Map<Long, Integer>> rsp = new ReturnData<Map<Long, Integer>>();
        Cursor cursor = null;
        SQLiteDatabase db = null;

        try
        {
            db = this.dbOpenHelper.getReadableDatabase();
            if (null != db)
            {
                cursor = db.rawQuery(getContactNumQuerySQL(isQueryExpireNum), null);
                Map<Long, Integer> map = new HashMap<Long, Integer>();
                while(cursor.moveToNext())
                {
                    long contacterId = cursor.getLong(0);
                    int num = cursor.getInt(1);
                    map.put(contacterId, num);
                }
                rsp.setCode(ErrCode.CODE_SUCCESS).setData(map);
                LogUtil.i(TAG, "query contact num success: %d, isQueryExpireNum: %b", map.size(), isQueryExpireNum);
            }
            else
            {
                LogUtil.e(TAG, "get database failed");
                rsp.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "query contact num exception: %s", e.getMessage());
            rsp.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
            }
            
            if(null != db)
            {
                this.dbOpenHelper.close(db);
            }
        }
        return rsp;
    }
    
    /**
     * Like getNumQuerySQL, but grouped by t.executor_id and also requiring an unarchived manifest;
     * column 0 is the executor id and column 1 the count. Today's midnight is written in as a
     * number because no bind arguments are passed.
     */
    private String getContactNumQuerySQL(boolean isQueryExpireNum)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ").append("t.").append("executor_id").append(", count(t.")
        .append("internal_id").append(")");
        sb.append(" FROM ").append("task").append(" t").append(" INNER JOIN ")
            .append("manifest").append(" m ").append(" ON t.")
            .append("mf_id").append(" = m.").append("internal_id");
        sb.append(" WHERE t.").append("is_complete").append(" = ")
            .append(0);
        sb.append(" AND t.").append("is_deleted").append(" = ").append(0);
        sb.append(" AND t.").append("is_archived").append('=').append(0);
        sb.append(" AND m.").append("is_deleted").append(" = ")
            .append(0);
        sb.append(" AND m.").append("is_archived").append('=').append(0);
        sb.append(" AND t.").append("executor_id").append(" > 0"); // 过滤为0的
        if (isQueryExpireNum) 
        {
            sb.append(" AND (");
            sb.append(" t.").append("end_time").append(" > 0");
            sb.append(" AND t.").append("end_time");
            sb.append(" < ").append(DateUtil.getToday00TimeMillis());
            sb.append(")");
        }
        sb.append(" GROUP BY t.").append("executor_id");
        return sb.toString();
    }
}
