/*
 * Serves as the single SQLiteOpenHelper for the current user's database file and owns one DAO per
 * table, each built with this helper so all of them share the same connection. instance() hands
 * out the cached helper and builds a new one when the user database name from CacheManager changes
 * or after clear(). When the file is first opened, onCreate runs the table SQL batch and then the
 * index SQL batch. Moving to a higher DB_VERSION drops the listed tables, clears the saved sync
 * time and runs onCreate again. getSyncDAO maps a sync data-type byte to the DAO that stores that
 * data.
 */
package com.sellelor.tasksdk.core.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.sellelor.base.local.ContextHolder;
import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.common.config.DBConfig;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.util.SyncUtil;

/**
 * Description:DB模块管理类
 */
public class DBManager extends SQLiteOpenHelper {
    private static final String TAG = "DBManager";
    /**
     * volatile so that a thread reading it outside the lock in instance() sees a fully built
     * helper.
     */
    private static volatile DBManager instance;
    /**
     * Besides holding the context, a null value here marks a helper emptied by clear().
     */
    private Context context;
    /**
     * Compared with the current user's database name on every instance() call.
     */
    private String dbName;
    private ManifestDAO mfDAO;
    private SmartManifestDAO smartMfDAO;
    private TaskDAO taskDAO;
    private SubTaskDAO subTaskDAO;
    private FolderDAO folderDAO;
    private NotifyDAO notifyDAO;
    private MfMemDAO mfMemDAO;
    private UserSetDAO uSetDAO;
    private MemTopDAO mTopDAO;
    private AtMsgDAO atDAO;
    private TaskAttentionDAO mAttenDAO;
    private TaskChatDraftDAO mDraftDAO;
    private TaskRelevanceDAO mTaskRelevanceDAO;
    private InboxRuleDAO mInboxRuleDAO;
    private TaskSourceDAO taskSourceDAO;
    private MfThirdDAO mfThirdDAO;

    /**
     * constructor.
     */
    private DBManager(Context context, String name, int version) {
        // SQLiteOpenHelper does not open the file here. onCreate, onUpgrade or onDowngrade run
        // later, on the first getReadableDatabase or getWritableDatabase call.
        super(context, name, null, version);
        LogUtil.i(TAG, "constructor, dbName = %s, version = %d", name, version);
        this.context = context;
        this.dbName = name;
        this.mfDAO = new ManifestDAO(this);
        // userDAO, tagDAO and attachDAO are declared further down. Because they have no
        // initializers, these assignments are not overwritten.
        this.userDAO = new MemberDAO(this);
        this.smartMfDAO = new SmartManifestDAO(this);
        this.tagDAO = new TagDAO(this);
        this.taskDAO = new TaskDAO(this);
        this.subTaskDAO = new SubTaskDAO(this);
        this.attachDAO = new AttachDAO(this);
        this.notifyDAO = new NotifyDAO(this);
        this.folderDAO = new FolderDAO(this);
        this.mfMemDAO = new MfMemDAO(this);
        this.uSetDAO = new UserSetDAO(this);
        this.mTopDAO = new MemTopDAO(this);
        this.atDAO = new AtMsgDAO(this);
        this.mAttenDAO = new TaskAttentionDAO(this);
        this.mDraftDAO = new TaskChatDraftDAO(this);
        this.mTaskRelevanceDAO = new TaskRelevanceDAO(this);
        this.mInboxRuleDAO = new InboxRuleDAO(this);
        this.mfThirdDAO = new MfThirdDAO(this);
        this.taskSourceDAO = new TaskSourceDAO(this);
    }

    /**
     * 用户数据库版本号
     */
    public static final int DB_VERSION = 56;

    /**
     * get instance
     */
    public static DBManager instance() {
        // The cached instance is tied to the current user's database name. When that name changes,
        // a new helper is built for the new file. TextUtils.equals treats two null names as equal,
        // and a helper emptied by clear() is built again.
        String dbName = CacheManager.instance().getUserDBName();
        // This first check runs without the lock, so the usual call with an unchanged name costs
        // no synchronization.
        if (instance == null || instance.context == null || !TextUtils.equals(dbName, instance.dbName)) {
            // The second check inside the lock lets only one of several racing threads build the
            // new helper.
            synchronized (TAG) {
                if (instance == null || instance.context == null || !TextUtils.equals(dbName, instance.dbName)) {
                    // The context comes from ContextHolder rather than from the caller, so any
                    // thread can ask for the helper.
                    instance = new DBManager(ContextHolder.getContext(),
                            dbName, DB_VERSION);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each batch runs in its own transaction. If the index batch fails, it rolls back alone
        // and the committed tables stay.
        initDB(db, DBConfig.USER_DB_INIT_SQL);
        initDB(db, DBConfig.USER_DB_INDEX_INIT_SQL);
        LogUtil.i(TAG, "onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.i(TAG, "db upgrade, oldVer = %d, newVer = %d", oldVersion, newVersion);
        try {
            // The upgrade ignores oldVersion: going from 55 to 56 drops the same tables as going
            // from 1 to 56. A SQLException stops the remaining drops and is only logged. The sync
            // flag clear and onCreate still run afterwards.
            db.execSQL("drop table if exists folder");
            db.execSQL("drop table if exists manifest");
            db.execSQL("drop table if exists member");
            db.execSQL("drop table if exists smart_manifest");
            db.execSQL("drop table if exists mf_mem_relation");
            db.execSQL("drop table if exists task");
            db.execSQL("drop table if exists sub_task");
            db.execSQL("drop table if exists attach");
            db.execSQL("drop table if exists tag");
            db.execSQL("drop table if exists user_settings");
            db.execSQL("drop table if exists notify_msg");
            db.execSQL("drop table if exists member_top");
            db.execSQL("drop table if exists at_msg");
            db.execSQL("drop table if exists task_attention");
            db.execSQL("drop table if exists task_chat_draft");
            db.execSQL("drop table if exists task_relevance");
            db.execSQL("drop table if exists inbox_rule");
            db.execSQL("drop table mf_third");
            db.execSQL("drop table task_source");
        } catch (SQLException e) {
            LogUtil.e(TAG, "drop table exception: ", e);
        }
        // 清除同步时间标识
        SyncUtil.clearSyncTimeFlag(CacheManager.instance().getUserPref(), Constants.SYNC_ORDER);
        // If an init batch throws, initDB rethrows it. The error then reaches the caller of
        // getReadableDatabase or getWritableDatabase.
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overriding this replaces SQLiteOpenHelper's default, which throws on a downgrade. Here
        // the file is kept as it is, with its newer schema and version.
        LogUtil.i(TAG, "nothing to do for db downgrade, oldVer = %d, newVer = %d, do nothing", oldVersion, newVersion);
    }

    /**
     * 建表
     */
    private void initDB(final SQLiteDatabase db, final String[] initSqls) {
        // The whole batch runs in one transaction. If any statement throws,
        // setTransactionSuccessful is skipped, endTransaction rolls back every statement in the
        // batch, and the error is logged and rethrown.
        try {
            db.beginTransaction();
            for (String sql : initSqls) {
                // Null or empty entries in the SQL array are skipped instead of being passed to
                // execSQL.
                if (!TextUtils.isEmpty(sql)) {
                    db.execSQL(sql);
                }
            }
            db.setTransactionSuccessful();
            LogUtil.i(TAG, "init db successful");
        } catch (SQLException e) {
            LogUtil.e(TAG, "init db failure: ", e);
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * get Manifest DAO
     */
    public ManifestDAO getMfDAO() {
        return this.mfDAO;
    }

    /**
     * Member DAO
     */
    private MemberDAO userDAO;

    /**
     * Tag DAO
     */
    private TagDAO tagDAO;

    /**
     * get Tag DAO
     */
    public TagDAO getTagDAO() {
        return this.tagDAO;
    }

    /**
     * attach dao
     */
    private AttachDAO attachDAO;

    /**
     * get DAO of Member
     */
    public MemberDAO getUserDAO() {
        return this.userDAO;
    }

    /**
     * get DAO of Smart Manifest
     */
    public SmartManifestDAO getSmartMfDAO() {
        return this.smartMfDAO;
    }

    /**
     * @return Task DAO
     */
    public TaskDAO getTaskDAO() {
        return this.taskDAO;
    }

    /**
     * @return Sub Task DAO
     */
    public SubTaskDAO getSubTaskDAO() {
        return this.subTaskDAO;
    }

    /**
     * @return Attach DAO
     */
    public AttachDAO getAttachDAO() {
        return this.attachDAO;
    }

    /**
     * @return Folder DAO
     */
    public FolderDAO getFolderDAO() {
        return this.folderDAO;
    }

    /**
     * @return Notify DAO
     */
    public NotifyDAO getNotifyDAO() {
        return this.notifyDAO;
    }

    /**
     * @return 清单成员关系关联表 DAO
     */
    public MfMemDAO getMfMemDAO() {
        return this.mfMemDAO;
    }

    /**
     * 获取用户设置dao
     */
    public UserSetDAO getuSetDAO() {
        return uSetDAO;
    }

    /**
     * 获取成员置顶dao
     */
    public MemTopDAO getmTopDAO() {
        return mTopDAO;
    }

    /**
     * 获取at dao
     */
    public AtMsgDAO getAtDAO() {
        return atDAO;
    }

    public TaskAttentionDAO getAttenDAO() {
        return mAttenDAO;
    }

    public TaskChatDraftDAO getDraftDAO() {
        return mDraftDAO;
    }

    public TaskRelevanceDAO getTaskRelevanceDAO() {
        return mTaskRelevanceDAO;
    }

    public  InboxRuleDAO getInboxRuleDAO() {
        return mInboxRuleDAO;
    }

    public MfThirdDAO getMfThirdDAO() {
        return mfThirdDAO;
    }

    public TaskSourceDAO getTaskSourceDAO() {
        return taskSourceDAO;
    }

    /**
     * 清空用户数据库的相关dao
     */
    public void clear() {
        // After this call, every getter and getSyncDAO return null. The null context makes the next
        // instance() call build a fresh helper.
        this.context = null;
        this.dbName = null;

        // Only the Java references are dropped. The database handle that SQLiteOpenHelper may hold
        // open is not closed by this method.
        this.mfDAO = null;
        this.smartMfDAO = null;
        this.taskDAO = null;
        this.tagDAO = null;
        this.subTaskDAO = null;
        this.attachDAO = null;
        this.folderDAO = null;
        this.notifyDAO = null;
        this.mfMemDAO = null;
        this.userDAO = null;
        this.uSetDAO = null;
        this.mTopDAO = null;
        this.atDAO = null;
        this.mAttenDAO = null;
        this.mDraftDAO = null;
        this.mTaskRelevanceDAO = null;
        this.mInboxRuleDAO = null;
        this.mfThirdDAO = null;
        this.taskSourceDAO = null;
        LogUtil.i(TAG, "clear");
    }

    /**
     * 不关闭数据库连接
     */
    public void close(SQLiteDatabase db) {
    }

    @Override
    protected void finalize() throws Throwable {
        // This is SQLiteOpenHelper's no-argument close, not the one-argument close(SQLiteDatabase)
        // above, which does nothing. So the open database is released when this helper is
        // finalized.
        close();
        super.finalize();
    }

    /**
     * 按同步类型获取dao
     */
    public ISyncDAO getSyncDAO(byte type) {
        // For example, DATA_TYPE_FOLDER yields folderDAO. userDAO, atDAO and mDraftDAO have no
        // case, so no type reaches them.
        ISyncDAO dao;
        switch (type) {
            case Constants.DATA_TYPE_SMART_MF:
                dao = smartMfDAO;
                break;
            case Constants.DATA_TYPE_FOLDER:
                dao = folderDAO;
                break;
            case Constants.DATA_TYPE_MF:
                dao = mfDAO;
                break;
            case Constants.DATA_TYPE_MF_MEMBER:
                dao = mfMemDAO;
                break;
            case Constants.DATA_TYPE_TASK:
                dao = taskDAO;
                break;
            case Constants.DATA_TYPE_SUBTASK:
                dao = subTaskDAO;
                break;
            case Constants.DATA_TYPE_ATTACH:
                dao = attachDAO;
                break;
            case Constants.DATA_TYPE_TAG:
                dao = tagDAO;
                break;
            case Constants.DATA_TYPE_USER_SET:
                dao = uSetDAO;
                break;
            case Constants.DATA_TYPE_COMMENT:
                // Comment data is synced through notifyDAO.
                dao = notifyDAO;
                break;
            case Constants.DATA_TYPE_MEMBER_TOP:
                dao = mTopDAO;
                break;
            case Constants.DATA_TYPE_TASK_ATTENTION:
                dao = mAttenDAO;
                break;
            case Constants.DATA_TYPE_TASK_RELEVANCE:
                dao = mTaskRelevanceDAO;
                break;
            case Constants.DATA_TYPE_INBOX_RULE:
                dao = mInboxRuleDAO;
                break;
            case Constants.DATA_TYPE_MF_THIRD:
                dao = mfThirdDAO;
                break;
            case Constants.DATA_TYPE_TASK_SOURCE:
                dao = taskSourceDAO;
                break;
            default:
                // Unknown types give null, and after clear() every case also gives null, so
                // callers must check the result.
                dao = null;
                break;
        }
        return dao;
    }
}
