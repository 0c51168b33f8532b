/*
 * Reads rows of the tag table for listing, extending SyncDAO with TagInternal as its row type.
 * getInternal maps one cursor row in QUERY_COLUMNS order, and getTagList uses it to build an
 * optionally filtered and paged list, most frequent tags first. delete is overridden to return
 * CODE_LOCAL_NOT_SUPPORT_OPERATION without calling the base method, so this DAO removes no tags.
 */
package com.sellelor.tasksdk.core.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.entity.Tag;
import com.sellelor.tasksdk.core.entity.internal.TagInternal;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 标签数据库操作类
 */
public class TagDAO extends SyncDAO<TagInternal> {
    private final static String TAG = "TagDAO";
    private final static String CHECK_SQL = "select uid from tag where tag_id = ?";
    /**
     * getInternal reads these by position, from 0 (uid) to 7 (sync_state), so any change here must
     * be mirrored there.
     */
    private static final String[] QUERY_COLUMNS = {
            "uid",
            "internal_id",
            "tag_name",
            "site_id",
            "frequency",
            "update_time",
            "action_type",
            "sync_state"
    };

    protected TagDAO(DBManager dbManager) {
        super(dbManager, "tag");
        setTAG(TAG);
    }

    @Override
    protected String[] getQueryColumns() {
        return QUERY_COLUMNS;
    }

    @Override
    public TagInternal getInternal(Cursor cursor) {
        TagInternal tagInternal = new TagInternal();
        tagInternal.uid = cursor.getString(0);
        tagInternal.internalId = cursor.getLong(1);
        tagInternal.tagName = cursor.getString(2);
        tagInternal.siteId = cursor.getInt(3);
        tagInternal.frequency = cursor.getInt(4);
        tagInternal.updateTime = cursor.getLong(5);
        tagInternal.action = (byte) cursor.getInt(6);
        tagInternal.syncState = cursor.getInt(7);
        return tagInternal;
    }

    /**
     * 查询标签列表
     *
     * @param match    模糊匹配参数
     * @param pageNo   页码
     * @param pageSize 条数
     */
    public ReturnData<List<Tag>> getTagList(String match, int pageNo, int pageSize) {
        ReturnData<List<Tag>> retData = new ReturnData<List<Tag>>();
        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = dbManager.getReadableDatabase();
            if (db != null) {
                String selection = null;
                String[] selectionArgs = null;
                // A null or empty match applies no filter. Otherwise the text is wrapped in %
                // signs for a substring LIKE and bound as an argument.
                if (!TextUtils.isEmpty(match)) {
                    selection = "tag_name" + " like ?";
                    selectionArgs = new String[]{"%" + match + "%"};
                }
                String limitSql = null;
                String pageStartIndex = null;
                // A pageSize of 0 or less turns paging off and returns all matches. Pages start at
                // 1: pageNo 3 with pageSize 20 gives startIndex 40 and the limit "40,20". A pageNo
                // of 0 or below is treated as the first page.
                if (pageSize > 0) {
                    int startIndex = 0;
                    if (pageNo > 0) {
                        startIndex = (pageNo - 1) * pageSize;
                    }
                    pageStartIndex = String.valueOf(startIndex);
                    limitSql = pageStartIndex + "," + pageSize;
                }
                // Tags with equal frequency are ordered alphabetically by tag_name.
                String orderBy = "frequency" + " DESC," + "tag_name" + " ASC";
                cursor = db.query("tag", QUERY_COLUMNS, selection, selectionArgs, null, null, orderBy, limitSql);
                List<Tag> dataList = new ArrayList<Tag>();
                while (cursor.moveToNext()) {
                    TagInternal internal = getInternal(cursor);
                    dataList.add(internal);
                }
                retData.setCode(ErrCode.CODE_SUCCESS).setData(dataList);
                LogUtil.i(TAG, "get data list success: count = %d", dataList.size());
            } else {
                LogUtil.w(TAG, "unexpected db null");
                retData.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "get data list exception: %s", e.getMessage());
            retData.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbManager.close(db);
            }
        }
        return retData;
    }

    // 标签不支持删除
    @Override
    public ReturnData delete(String uid) {
        // Opens no database and changes no row. The uid is only logged, and the returned code
        // tells the caller the operation is unsupported.
        LogUtil.e(TAG, "not support this method, uid: %s", uid);
        return new ReturnData<Tag>(ErrCode.CODE_LOCAL_NOT_SUPPORT_OPERATION);
    }
}
