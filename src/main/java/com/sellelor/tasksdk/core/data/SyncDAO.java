/*
 * Implements the shared local storage rules for synced SQLite tables, where each row is reachable
 * both by a string uid and by a numeric internal_id. Subclasses supply the table name, the column
 * list and a row-to-entity mapper; every read goes through getQueryColumns and getInternal. Each
 * public method opens its own database handle from dbManager, hands it back through
 * dbManager.close in a finally block, and reports the outcome as an ErrCode inside ReturnData
 * instead of throwing. Local edits set sync_state and update_time so getUnSyncedList can find
 * them; updateSyncState later clears that state once the server has accepted the change.
 */
package com.sellelor.tasksdk.core.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.entity.ILocal;
import com.sellelor.tasksdk.core.entity.internal.Internal;
import com.sellelor.tasksdk.util.DBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base DAO for synced tables, addressing rows by uid or internal_id.
 */
public abstract class SyncDAO<T extends Internal> implements ISyncDAO<T> {
  /**
   * Log tag for every message written here; subclasses can replace it through setTAG so their rows
   * are logged under their own name.
   */
  private             String    TAG = SyncDAO.class.getSimpleName();
  /**
   * Source of readable and writable handles; each handle taken from it is passed back to its close
   * method when the method ends.
   */
  protected           DBManager dbManager;
  /**
   * Concatenated directly into SQL text by the raw queries, so it must be a plain table name and
   * not user input.
   */
  protected           String    tableName;

  public void setTAG(String tag) {
    TAG = tag;
  }

  protected SyncDAO(DBManager dbManager, String tableName) {
    this.dbManager = dbManager;
    this.tableName = tableName;
  }

  /**
   * Inserts one entity as a new row using the insert values built by DBUtil, and returns the same
   * entity on success.
   */
  public ReturnData<T> save(T data) {
    ReturnData<T> result = new ReturnData<>();
    SQLiteDatabase dbWriter = null;
    try {
      dbWriter = dbManager.getWritableDatabase();
      if (dbWriter == null) {
        LogUtil.w(TAG, "unexpected db null");
        return result.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
      }
      ContentValues values = DBUtil.getInternalInsertValues(data);
      long insertId = dbWriter.insert(tableName, null, values);
      // SQLiteDatabase.insert returns -1 on failure, so any positive row id counts as success; the
      // check is strict, so a row id of 0 is also reported as a failure.
      if (insertId > 0) {
        // The times are converted only after the ContentValues were built, so the row keeps the
        // UTC values while the returned object carries local times.
        data.convertUTCTimeToLocal();
        result.setCode(ErrCode.CODE_SUCCESS).setData(data);
        LogUtil.i(TAG, "insert data success, internalId = %s, insertId = %d", data.getDataId(), insertId);
      } else {
        result.setCode(ErrCode.CODE_LOCAL_DB_OPERATE_FAILED);
        LogUtil.w(TAG, "insert data failed: %s", data);
      }
    } catch (Exception e) {
      LogUtil.e(TAG, "insert data exception: %s", e.getMessage());
      result.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
    } finally {
      if (dbWriter != null) {
        dbManager.close(dbWriter);
      }

    }

    return result;
  }

  /**
   * Inserts the entity when no row has its internal_id and otherwise overwrites that row with
   * DBUtil's update values. Entities implementing ILocal are refused up front with
   * CODE_PARAM_ERROR.
   */
  public ReturnData<T> saveOrUpdate(T data) {
    ReturnData<T> result = new ReturnData<>();
    if (data instanceof ILocal) {
      LogUtil.w(TAG, "saveOrUpdate method not support this data: %s", data);
      result.setCode(ErrCode.CODE_PARAM_ERROR);
      return result;
    }

    SQLiteDatabase dbWriter = null;
    try {
      dbWriter = dbManager.getWritableDatabase();
      if (dbWriter == null) {
        LogUtil.w(TAG, "unexpected db null");
        return result.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
      }
      // The existence check keys on data.getDataId() matched against internal_id, not on uid; the
      // uid read here is kept for the update branch.
      Cursor cursor = dbWriter.rawQuery("select uid from " + tableName + " where internal_id = ?", new String[] { String.valueOf(data.getDataId()) });
      boolean hasRow = false;
      String uid = null;
      if (cursor.moveToFirst()) {
        hasRow = true;
        uid = cursor.getString(0);
      }
      cursor.close();
      if (!hasRow) {
        // insert data
        ContentValues values = DBUtil.getInternalInsertValues(data);
        // CONFLICT_FAIL makes a constraint clash return -1 instead of replacing a row, which lands
        // in the CODE_FAILURE branch.
        long insertId = dbWriter.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_FAIL);
        if (insertId > 0) {
          result.setCode(ErrCode.CODE_SUCCESS).setData(data);
          LogUtil.i(TAG, "saveOrUpdatesuccess, internalId = %s, insertId = %d", data.getDataId(), insertId);
        } else {
          result.setCode(ErrCode.CODE_FAILURE);
        }
      } else {
        String[] whereArgs = { String.valueOf(data.getDataId()) };
        ContentValues updateValues = DBUtil.getInternalUpdateValues(data);
        // Only rows whose internal_id equals the entity's data id are touched; zero rows updated
        // is reported as CODE_LOCAL_DB_OPERATE_FAILED.
        int count = dbWriter.update(tableName, updateValues, "internal_id=?", whereArgs);
        if (count > 0) {
          // update local id;
          if (data instanceof ILocal) {
            ((ILocal) data).setLocalID(uid);
          }
          result.setCode(ErrCode.CODE_SUCCESS).setData(data);
          LogUtil.i(TAG, "saveOrUpdate data success: %d", data.getDataId());
        } else {
          LogUtil.w(TAG, "update row failed: %s", data);
          result.setCode(ErrCode.CODE_LOCAL_DB_OPERATE_FAILED);
        }
      }
    } catch (Exception e) {
      LogUtil.e(TAG, "insert data exception: %s", e.getMessage());
      result.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
    } finally {
      if (dbWriter != null) {
        dbManager.close(dbWriter);
      }
    }

    return result;

  }

  /**
   * Same as the three-argument form with updateSyncState true, so the row is flagged for the next
   * sync.
   */
  public ReturnData update(String uid, ContentValues values) {
    return update(uid, values, true);
  }

  /**
   * Applies the caller's column values to the row with this uid and always stamps update_time with
   * the current time. The passed ContentValues object is modified in place (action_type may be
   * removed, sync_state and update_time added), so callers reusing it will see those changes. A
   * uid with no row returns CODE_LOCAL_DB_OPERATE_FAILED without writing anything.
   */
  public ReturnData update(String uid, ContentValues values, boolean updateSyncState) {
    ReturnData result = new ReturnData();
    SQLiteDatabase dbWriter = null;
    Cursor cursor = null;
    try {
      dbWriter = dbManager.getWritableDatabase();
      if (dbWriter == null) {
        LogUtil.w(TAG, "unexpected db null");
        return result.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
      }
      int actionType;
      String[] whereArgs = new String[] { String.valueOf(uid) };
      // Reads the row's current action_type and sync_state first, because whether the caller's
      // action_type is kept depends on what is still pending.
      cursor = dbWriter.query(tableName,
              new String[] { "action_type", "sync_state" },
              "uid= ?",
              whereArgs,
              null,
              null,
              null);
      if (cursor.moveToFirst()) {
        actionType = cursor.getInt(0);
        // a row still waiting for sync keeps its pending action type
        boolean isUnsynced = cursor.getInt(1) == 1;
        // Example: a row created offline has sync_state 1 and a create action; a later edit that
        // passes an update action would otherwise overwrite it, and the next sync would then send
        // an update for a record the server has never seen. Stripping action_type keeps the create
        // pending, and for the task table a pending parent change is protected the same way.
        if (isUnsynced) {
          if (actionType == Constants.DATA_ACTION_CREATE) {
            values.remove("action_type");
          } else if (actionType == Constants.DATA_ACTION_UP_PARENT && "task".equals(tableName)) {
            values.remove("action_type");
          }
        }

        // Callers that pass false keep the existing sync_state, so the edit is saved locally
        // without queueing it for upload.
        if (updateSyncState) {
          values.put("sync_state", Constants.DATA_SYNC_NOT);
        }
        values.put("update_time", DateUtil.getCurrentTimeMillis());
        // The write reuses the same uid filter as the lookup, so it targets exactly the row just
        // inspected.
        int count = dbWriter.update(tableName, values, "uid= ?", whereArgs);
        if (count > 0) {
          result.setCode(ErrCode.CODE_SUCCESS).setData(count);
          LogUtil.i(TAG, "update data success, count: %d", count);
        } else {
          result.setCode(ErrCode.CODE_LOCAL_DB_OPERATE_FAILED);
          LogUtil.w(TAG, "update data failed for uid = %s", uid);
        }
      } else {
        LogUtil.w(TAG, "not found data by uid: %s", uid);
        result.setCode(ErrCode.CODE_LOCAL_DB_OPERATE_FAILED);
      }
    } catch (Exception e) {
      LogUtil.e(TAG, "update data exception: %s", e.getMessage());
      result.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (dbWriter != null) {
        dbManager.close(dbWriter);
      }
    }
    return result;
  }

  public ReturnData batchUpdate(String[] uidArr, ContentValues values) {
    return batchUpdate(uidArr, values, true);
  }

  /**
   * Applies the same values to each uid in one transaction, so either every row is updated or none
   * is. The returned data is the total number of rows changed; an empty array updates nothing and
   * still returns success with 0.
   */
  public ReturnData batchUpdate(String[] uidArr, ContentValues values, boolean updateSyncState) {
    ReturnData result = new ReturnData();
    SQLiteDatabase dbWriter = null;
    try {
      dbWriter = dbManager.getWritableDatabase();
      if (dbWriter == null) {
        LogUtil.w(TAG, "unexpected db null");
        return result.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
      }

      // batch update in one transaction
      dbWriter.beginTransaction();
      int count;
      int total = 0;
      for (String uid : uidArr) {
        if (updateSyncState) {
          // These puts modify the caller's ContentValues and are repeated each pass, so each row
          // gets a fresh timestamp. update_time is only stamped when updateSyncState is true,
          // unlike the single-row update.
          values.put("sync_state", Constants.DATA_SYNC_NOT);
          values.put("update_time", DateUtil.getCurrentTimeMillis());
        }

        String[] whereArgs = new String[] { String.valueOf(uid) };
        count = dbWriter.update(tableName, values, "uid= ?", whereArgs);
        if (count > 0) {
          total += count;
        } else {
          result.setCode(ErrCode.CODE_LOCAL_DB_OPERATE_FAILED);
          LogUtil.w(TAG, "update data failed for uid = %s", uid);
          // Returning here skips setTransactionSuccessful, so the endTransaction in finally rolls
          // back the rows already updated in this batch.
          return result;
        }
      }
      // Reached only when every uid matched at least one row; the commit itself happens in
      // endTransaction in the finally block.
      dbWriter.setTransactionSuccessful();
      result.setCode(ErrCode.CODE_SUCCESS).setData(total);
      LogUtil.i(TAG, "batch update data success, count: %d", total);
    } catch (Exception e) {
      LogUtil.e(TAG, "batch update data exception: %s", e.getMessage());
      result.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
    } finally {
      if (dbWriter != null) {
        // endTransaction must run before the handle is closed; beginTransaction runs right after
        // the null check, so a non-null handle here always has an open transaction.
        dbWriter.endTransaction();
        dbManager.close(dbWriter);
      }
    }
    return result;
  }

  /**
   * Soft delete: the row stays in the table, marked deleted and unsynced with a delete action, so
   * the next sync can send the removal to the server. Use deleteInternal to remove the row itself.
   */
  public ReturnData delete(String uid) {
    ReturnData result = new ReturnData();
    SQLiteDatabase dbWriter = null;
    try {
      dbWriter = dbManager.getWritableDatabase();
      if (dbWriter == null) {
        LogUtil.w(TAG, "unexpected db null, uid = %s", uid);
        return result.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
      }
      ContentValues values = new ContentValues();
      values.put("is_deleted", Constants.COMMON_TRUE_INT);
      values.put("sync_state", Constants.DATA_SYNC_NOT);
      values.put("update_time", DateUtil.getCurrentTimeMillis());
      values.put("action_type", Constants.DATA_ACTION_DEL);
      String[] whereArgs = new String[] { String.valueOf(uid) };
      // A uid matching no row gives count 0 and CODE_LOCAL_DB_OPERATE_FAILED; on success the uid,
      // not the count, is returned as data.
      int count = dbWriter.update(tableName, values, "uid= ?", whereArgs);
      if (count > 0) {
        result.setCode(ErrCode.CODE_SUCCESS).setData(uid);
        LogUtil.i(TAG, "delete data success, uid = %s, count: %d", uid, count);
      } else {
        result.setCode(ErrCode.CODE_LOCAL_DB_OPERATE_FAILED);
        LogUtil.w(TAG, "delete data failed for uid = %s", uid);
      }
    } catch (Exception e) {
      LogUtil.e(TAG, "delete data exception: %s", e.getMessage());
      result.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
    } finally {
      if (dbWriter != null) {
        dbManager.close(dbWriter);
      }
    }
    return result;
  }

  /**
   * Loads every row whose uid is in the array and maps each through getInternal. Uids with no row
   * are simply absent, so the list can be shorter than the array and its order follows the cursor
   * rather than the array.
   */
  public ReturnData<List<T>> queryMulti(String[] uidArr) {
    ReturnData<List<T>> result = new ReturnData<>();
    SQLiteDatabase dbReader = null;
    Cursor cursor = null;
    try {
      dbReader = dbManager.getReadableDatabase();
      if (dbReader == null) {
        LogUtil.w(TAG, "unexpected db null");
        return result.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
      }
      String[] columns = getQueryColumns();
      if (columns == null || columns.length <= 0) {
        LogUtil.w(TAG, "invalid queryColumns empty, Do you implemented it?");
        return result.setCode(ErrCode.CODE_LOCAL_QUERY_FAILED);
      }
      //where
      String whereClause = "uid in (" + buildPlaceholders(uidArr.length) + ")";

      cursor = dbReader.query(tableName, getQueryColumns(), whereClause, uidArr, null, null, null);
      List<T> dataList = new ArrayList<>(cursor.getCount());
      T data;
      while (cursor.moveToNext()) {
        data = getInternal(cursor);
        // A null from the mapper drops that row with an error log instead of failing the whole
        // query.
        if (data == null) {
          LogUtil
                  .e(TAG, "unexpected getInternal method return null for tableName = %s, do you implemented it?",
                          tableName);
          continue;
        }

        dataList.add(data);
      }
      result.setCode(ErrCode.CODE_SUCCESS).setData(dataList);
      LogUtil.i(TAG, "query multi data.count: %d", dataList.size());
    } catch (Exception e) {
      LogUtil.e(TAG, "query multi data exception: %s", e.getMessage());
      result.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
    } finally {
      if (cursor != null) {
        cursor.close();
      }

      if (dbReader != null) {
        dbManager.close(dbReader);
      }
    }
    return result;
  }

  /**
   * Looks up one row by uid and returns it with its times converted to local. A missing row gives
   * CODE_DATA_NOT_EXIST_ERROR, while a row the mapper cannot build gives CODE_LOCAL_QUERY_FAILED,
   * so callers can tell the two apart.
   */
  public ReturnData<T> querySingle(String uid) {
    ReturnData<T> result = new ReturnData<>();
    SQLiteDatabase dbReader = null;
    Cursor cursor = null;
    try {
      dbReader = dbManager.getReadableDatabase();
      if (dbReader == null) {
        LogUtil.w(TAG, "unexpected db null");
        return result.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
      }
      String[] columns = getQueryColumns();
      if (columns == null || columns.length <= 0) {
        LogUtil.w(TAG, "invalid queryColumns empty, Do you implemented it?");
        return result.setCode(ErrCode.CODE_LOCAL_QUERY_FAILED);
      }
      String whereClause = "uid= ? ";
      String[] whereArgs = new String[] { uid };

      T data;
      cursor = dbReader.query(tableName, getQueryColumns(), whereClause, whereArgs, null, null, null);
      // Only the first matching row is read; any further rows with the same uid are ignored.
      if (cursor.moveToFirst()) {
        data = getInternal(cursor);
        if (data != null) {
          data.convertUTCTimeToLocal();
          result.setCode(ErrCode.CODE_SUCCESS).setData(data);
          LogUtil.i(TAG, "get data success for uid: %s", uid);
        } else {
          result.setCode(ErrCode.CODE_LOCAL_QUERY_FAILED);
          LogUtil.e(TAG, "unexpected getInternal method return null for uid = %s, do you implemented it?", uid);
        }

      } else {
        result.setCode(ErrCode.CODE_DATA_NOT_EXIST_ERROR);
        LogUtil.i(TAG, "data empty for uid: %s", uid);
      }

    } catch (Exception e) {
      LogUtil.e(TAG, "get internal id exception: %s", e.getMessage());
      result.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
    } finally {
      if (cursor != null) {
        cursor.close();
      }

      if (dbReader != null) {
        dbManager.close(dbReader);
      }
    }
    return result;
  }

  /**
   * Same lookup as the uid form, but keyed on internal_id, with the same result codes for missing
   * and unmappable rows.
   */
  public ReturnData<T> querySingle(long internalId) {
    ReturnData<T> result = new ReturnData<>();
    SQLiteDatabase dbReader = null;
    Cursor cursor = null;
    try {
      dbReader = dbManager.getReadableDatabase();
      if (dbReader == null) {
        LogUtil.w(TAG, "unexpected db null");
        return result.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
      }
      String[] columns = getQueryColumns();
      if (columns == null || columns.length <= 0) {
        LogUtil.w(TAG, "invalid queryColumns empty, Do you implemented it?");
        return result.setCode(ErrCode.CODE_LOCAL_QUERY_FAILED);
      }
      String whereClause = "internal_id= ? ";
      String[] whereArgs = new String[] { String.valueOf(internalId) };

      T data;
      cursor = dbReader.query(tableName, getQueryColumns(), whereClause, whereArgs, null, null, null);
      if (cursor.moveToFirst()) {
        data = getInternal(cursor);
        if (data != null) {
          data.convertUTCTimeToLocal();
          result.setCode(ErrCode.CODE_SUCCESS).setData(data);
          LogUtil.i(TAG, "get data success for internalId: %d", internalId);
        } else {
          result.setCode(ErrCode.CODE_LOCAL_QUERY_FAILED);
          LogUtil.e(TAG, "unexpected getInternal method return null for internalId = %d, do you implemented it?",
                  internalId);
        }

      } else {
        result.setCode(ErrCode.CODE_DATA_NOT_EXIST_ERROR);
        LogUtil.i(TAG, "data empty for internalId: %s", internalId);
      }

    } catch (Exception e) {
      LogUtil.e(TAG, "get single data exception: %s", e.getMessage());
      result.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
    } finally {
      if (cursor != null) {
        cursor.close();
      }

      if (dbReader != null) {
        dbManager.close(dbReader);
      }
    }
    return result;
  }

  /**
   * Inserts or replaces a list of entities in one transaction, keyed on internal_id. Existing rows
   * are rewritten only when isReplace is true and otherwise left alone. The result counts the rows
   * actually written. Example: three items, one already stored and isReplace false, gives success
   * with data 2.
   */
  @Override
  public ReturnData saveInternalList(List<T> dataList, boolean isReplace) {
    ReturnData dr = new ReturnData();
    // Null or empty lists are refused before any database work, with a message attached to the
    // result.
    if (TxtUtil.isEmpty(dataList)) {
      LogUtil.w(TAG, "save internal list failed, invalid param of dataList empty");
      return dr.setCode(ErrCode.CODE_PARAM_ERROR).setMessage("invalid param of datalist empty");
    }

    SQLiteDatabase dbWriter = null;
    try {
      dbWriter = dbManager.getWritableDatabase();
      if (dbWriter == null) {
        dr.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
        LogUtil.w(TAG, "unexpected db null");
        return dr;
      }
      // All lookups and writes share this transaction, so an exception in any item rolls back
      // every item before it, while a plain insert or update failure only skips that item.
      dbWriter.beginTransaction();
      boolean exist;
      ContentValues values;
      long insertId;
      int rowUpdate;
      int successCount = 0;
      Cursor cursor;
      Iterator<T> iterator = dataList.iterator();
      while (iterator.hasNext()) {
        T data = iterator.next();
        cursor = dbWriter.rawQuery("select uid from " + tableName + " where internal_id = ?",
                new String[] { String.valueOf(data.getDataId()) });
        // Only the count matters here; the cursor is closed at once because a new one is opened
        // for each item.
        exist = cursor.getCount() > 0;
        cursor.close();
        if (exist) {
          if (isReplace) {
            String[] whereArgs = { String.valueOf(data.getDataId()) };
            ContentValues updateValues = DBUtil.getInternalUpdateValues(data);
            rowUpdate = dbWriter.update(tableName, updateValues, "internal_id=?", whereArgs);
            if (rowUpdate > 0) {
              successCount++;
            } else {
              LogUtil.w(TAG, "update row failed: %s", data);
            }
          } else {
            LogUtil.i(TAG, "data already exist, can't update: %s", data);
          }
        } else {
          values = DBUtil.getInternalInsertValues(data);
          insertId = dbWriter.insert(tableName, null, values);
          // This check accepts a row id of 0, whereas save treats only positive row ids as
          // success.
          if (insertId >= 0) {
            successCount++;
          } else {
            LogUtil.w(TAG, "insert row failed : %s", data);
          }
        }

      }
      // The list is committed and reported as CODE_SUCCESS even when some items were skipped or
      // failed; compare the returned count with the list size to detect that.
      dbWriter.setTransactionSuccessful();
      dr.setCode(ErrCode.CODE_SUCCESS).setData(successCount);
      LogUtil.i(TAG, "save data list success, dataList.size: %d, success count: %d", dataList.size(), successCount);
    } catch (Exception e) {
      LogUtil.e(TAG, "save data list exception: %s", e.getMessage());
      dr.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
    } finally {
      if (dbWriter != null) {
        dbWriter.endTransaction();
        dbManager.close(dbWriter);
      }
    }
    return dr;
  }

  /**
   * Marks the row synced using the current time as the cutoff, so any edit already stored is
   * covered.
   */
  public ReturnData updateSyncState(long internalId) {
    return updateSyncState(internalId, DateUtil.getCurrentTimeMillis());
  }

  /**
   * Marks the row with this internal_id as synced and clears its pending action, but only if it
   * has not been edited after updateTime.
   */
  @Override
  public ReturnData updateSyncState(long internalId, long updateTime) {
    ReturnData dr = new ReturnData();
    SQLiteDatabase dbWriter = null;
    try {
      dbWriter = dbManager.getWritableDatabase();
      if (dbWriter == null) {
        dr.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
        LogUtil.w(TAG, "unexpected db null");
        return dr;
      }
      ContentValues values = new ContentValues();
      values.put("sync_state", Constants.DATA_SYNC_OVER);
      // Resetting action_type to 0 is what lets a later update on this row store a new action
      // instead of keeping the old one.
      values.put("action_type", 0);
      // only rows not modified after updateTime are marked as synced
      String[] whereArgs = new String[] { String.valueOf(internalId), String.valueOf(updateTime) };
      // Example: a sync reads the row with update_time 1000 and passes 1000 here; if the user
      // edits it meanwhile, update_time becomes 1005, the filter matches nothing, the method
      // returns CODE_LOCAL_DB_OPERATE_FAILED, and the row stays queued with its newer edit.
      int success = dbWriter.update(tableName, values, "internal_id= ? AND update_time<= ?", whereArgs);
      if (success <= 0) {
        dr.setCode(ErrCode.CODE_LOCAL_DB_OPERATE_FAILED);
        LogUtil.w(TAG, "update sync state failed");
      } else {
        dr.setCode(ErrCode.CODE_SUCCESS).setData(success);
        LogUtil.i(TAG, "update sync state success, count: %d", success);
      }
    } catch (Exception e) {
      LogUtil.e(TAG, "update sync state exception: %s", e.getMessage());
      dr.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
    } finally {
      if (dbWriter != null) {
        dbManager.close(dbWriter);
      }
    }

    return dr;
  }

  /**
   * Physically removes the row with this internal_id, unlike delete, which only marks it; zero
   * rows removed is reported as a failure.
   */
  @Override
  public ReturnData deleteInternal(long internalId) {
    ReturnData dr = new ReturnData();
    SQLiteDatabase dbWriter = null;
    try {
      dbWriter = dbManager.getWritableDatabase();
      if (dbWriter == null) {
        dr.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
        LogUtil.w(TAG, "unexpected db null");
        return dr;
      }
      String[] whereArgs = { String.valueOf(internalId) };
      int rowDelete = dbWriter.delete(tableName, "internal_id= ?", whereArgs);
      if (rowDelete <= 0) {
        dr.setCode(ErrCode.CODE_LOCAL_DB_OPERATE_FAILED);
        LogUtil.w(TAG, "delete data failed");
      } else {
        dr.setCode(ErrCode.CODE_SUCCESS).setData(rowDelete);
        LogUtil.i(TAG, "delete data success, count: %d", rowDelete);
      }

    } catch (Exception e) {
      LogUtil.e(TAG, "delete data exception: %s", e.getMessage());
      dr.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
    } finally {
      if (dbWriter != null) {
        dbManager.close(dbWriter);
      }
    }
    return dr;
  }

  /**
   * Returns up to limit unsynced rows edited after updateTime, oldest first, which lets a caller
   * page through the queue by passing the last returned update_time as the next cutoff.
   */
  @Override
  public ReturnData<List<T>> getUnSyncedList(long updateTime, int limit) {
    ReturnData<List<T>> result = new ReturnData<>();
    SQLiteDatabase dbReader = null;
    Cursor cursor = null;
    try {
      dbReader = dbManager.getReadableDatabase();
      if (dbReader == null) {
        LogUtil.w(TAG, "unexpected db null");
        return result.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
      }
      String[] columns = getQueryColumns();
      if (columns == null || columns.length <= 0) {
        LogUtil.w(TAG, "invalid queryColumns empty, Do you implemented it?");
        return result.setCode(ErrCode.CODE_LOCAL_QUERY_FAILED);
      }
      // The strict greater-than excludes the cutoff row itself, and sync_state is compared with
      // the literal 1, the same value update checks to decide a row is still waiting.
      String selection = "sync_state= ? AND update_time> ?";
      String[] selectionArgs = new String[] { String.valueOf(1), String.valueOf(updateTime) };
      String sortOrder = "update_time ASC";
      String limitStr = String.valueOf(limit);
      // The limit is passed as text to the query; rows the mapper returns null for are dropped, so
      // a page can hold fewer than limit entries.
      cursor = dbReader.query(tableName, columns, selection, selectionArgs, null, null, sortOrder, limitStr);
      List<T> dataList = new ArrayList<>();
      T data;
      while (cursor.moveToNext()) {
        data = getInternal(cursor);
        if (data != null) {
          dataList.add(data);
        }
      }
      result.setCode(ErrCode.CODE_SUCCESS).setData(dataList);
      LogUtil.d(TAG, "get unsynced data success: count = %d", dataList.size());
    } catch (Exception e) {
      LogUtil.e(TAG, "get unsynced data exception: %s", e.getMessage());
      result.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
    } finally {
      if (cursor != null) {
        cursor.close();
      }

      if (dbReader != null) {
        dbManager.close(dbReader);
      }
    }
    return result;
  }

  /**
   * Renumbers a row from oldInternalId to newInternalId and then lets updateInternalFK rewrite
   * references to it, committing both or neither. Success carries no data; the new id is the one
   * the caller passed.
   */
  @Override
  public ReturnData updateInternalId(long oldInternalId, long newInternalId) {
    ReturnData dr = new ReturnData();
    SQLiteDatabase dbWriter = null;
    try {
      dbWriter = dbManager.getWritableDatabase();
      if (dbWriter == null) {
        dr.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
        LogUtil.w(TAG, "unexpected db null");
        return dr;
      }
      // The transaction covers the row update and the hook, so the hook's changes are only kept if
      // the renumbering also succeeds.
      dbWriter.beginTransaction();
      ContentValues values = new ContentValues();
      values.put("internal_id", newInternalId);
      String[] whereArgs = new String[] { String.valueOf(oldInternalId) };
      int rowUpdate = dbWriter.update(tableName, values, "internal_id= ? ", whereArgs);
      if (rowUpdate <= 0) {
        dr.setCode(ErrCode.CODE_LOCAL_DB_OPERATE_FAILED);
        LogUtil.w(TAG, "update internal data_id failed");
        // Returning before setTransactionSuccessful makes the finally block roll back; the same
        // applies when the hook returns false.
        return dr;
      }

      if (!updateInternalFK(dbWriter, oldInternalId, newInternalId)) {
        dr.setCode(ErrCode.CODE_LOCAL_DB_OPERATE_FAILED);
        return dr;
      }

      dbWriter.setTransactionSuccessful();
      dr.setCode(ErrCode.CODE_SUCCESS);
      LogUtil.i(TAG, "update task.data_id count: %d", rowUpdate);
    } catch (SQLiteConstraintException e) {
      LogUtil.e(TAG, "update internal id constraint exception: %s", e.getMessage());
      String[] whereArgs = new String[] { String.valueOf(oldInternalId) };
      // Runs inside the still-open transaction, and setTransactionSuccessful below makes
      // endTransaction in finally commit this delete.
      dbWriter.delete(tableName, "internal_id= ? ", whereArgs);
      dbWriter.setTransactionSuccessful();
      LogUtil.i(TAG, "delete row at constraint internal_id: %d", oldInternalId);
      dr.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
    } catch (Exception e) {
      LogUtil.e(TAG, "update internal id exception: %s", e.getMessage());
      dr.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
    } finally {
      if (dbWriter != null) {
        dbWriter.endTransaction();
        dbManager.close(dbWriter);
      }
    }
    return dr;
  }

  /**
   * Hook for subclasses whose tables are referenced by internal_id elsewhere: it runs on the same
   * handle and inside the same transaction as the renumbering, and returning false rolls the whole
   * change back. The base version changes nothing and reports success.
   */
  protected boolean updateInternalFK(SQLiteDatabase dbWriter, long oldInternalId, long newInternalId) {
    // default do nothing, return true;
    return true;
  }

  /**
   * Resolves a uid to its internal_id, reading only that column.
   */
  public ReturnData<Long> queryInternalIdByUid(String uid) {
    ReturnData<Long> result = new ReturnData<>();
    SQLiteDatabase dbReader = null;
    Cursor cursor = null;
    try {
      dbReader = dbManager.getReadableDatabase();
      if (dbReader == null) {
        LogUtil.w(TAG, "unexpected db null");
        return result.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
      }

      String whereClause = "uid=?";
      String[] columns = { "internal_id" };
      String[] whereArgs = new String[] { uid };
      cursor = dbReader.query(tableName, columns, whereClause, whereArgs, null, null, null);
      long id;
      // A missing uid is reported as CODE_DATA_NOT_EXIST_ERROR rather than as a special id value.
      if (cursor.moveToFirst()) {
        id = cursor.getLong(0);
        result.setCode(ErrCode.CODE_SUCCESS).setData(id);
        LogUtil.i(TAG, "get internal id success, uid = %s, id = %d", uid, id);
      } else {
        result.setCode(ErrCode.CODE_DATA_NOT_EXIST_ERROR);
        LogUtil.i(TAG, "not found internal id by uid = %s", uid);
      }
    } catch (Exception e) {
      LogUtil.e(TAG, "get internal id exception: %s", e.getMessage());
      result.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
    } finally {
      if (cursor != null) {
        cursor.close();
      }

      if (dbReader != null) {
        dbManager.close(dbReader);
      }
    }
    return result;
  }

  /**
   * Resolves many uids at once into a uid-to-internal_id map; uids with no row are absent from the
   * map, so callers must check each key.
   */
  public ReturnData<Map<String, Long>> queryInternalIdByUid(String[] uidArr) {
    ReturnData<Map<String, Long>> result = new ReturnData<>();
    SQLiteDatabase dbReader = null;
    Cursor cursor = null;
    try {
      dbReader = dbManager.getReadableDatabase();
      if (dbReader == null) {
        LogUtil.w(TAG, "unexpected db null");
        return result.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
      }

      // This string is used only in the success log line; the query binds the array itself through
      // placeholders.
      String uidStr = StrUtil.stringArrayToStr(uidArr);
      String whereClause = "uid in (" + buildPlaceholders(uidArr.length) + ")";
      String[] columns = { "uid", "internal_id" };
      cursor = dbReader.query(tableName, columns, whereClause, uidArr, null, null, null);
      // map uid to internal id
      Map<String, Long> uidMap = new HashMap<>(cursor.getCount());
      while (cursor.moveToNext()) {
        uidMap.put(cursor.getString(0), cursor.getLong(1));
      }

      result.setCode(ErrCode.CODE_SUCCESS).setData(uidMap);
      LogUtil.i(TAG, "get uid by internal id array success, uid.count = %d, internalIdArr = %s", uidMap.size(), uidStr);
    } catch (Exception e) {
      LogUtil.e(TAG, "get internal id exception: %s", e.getMessage());
      result.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
    } finally {
      if (cursor != null) {
        cursor.close();
      }

      if (dbReader != null) {
        dbManager.close(dbReader);
      }
    }
    return result;
  }

  /**
   * Resolves an internal_id to its uid from the first matching row.
   */
  public ReturnData<String> queryUidByInternalId(long internalId) {
    ReturnData<String> dr = new ReturnData<>();
    SQLiteDatabase dbReader = null;
    Cursor cursor = null;
    try {
      dbReader = dbManager.getReadableDatabase();
      if (dbReader == null) {
        LogUtil.w(TAG, "unexpected db null");
        return dr.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
      }
      String whereClause = "internal_id = ?";
      String[] whereArgs = { String.valueOf(internalId) };
      String[] columns = { "uid" };
      cursor = dbReader.query(tableName, columns, whereClause, whereArgs, null, null, null);
      String uid;
      if (cursor.moveToFirst()) {
        uid = cursor.getString(0);
        dr.setCode(ErrCode.CODE_SUCCESS).setData(uid);
        LogUtil.i(TAG, "get uid success, uid = %s, id = %d", uid, internalId);
      } else {
        // A missing row here yields CODE_LOCAL_DATA_EMPTY, not the CODE_DATA_NOT_EXIST_ERROR that
        // the other single-row lookups use.
        dr.setCode(ErrCode.CODE_LOCAL_DATA_EMPTY);
        LogUtil.i(TAG, "get uid failed, data empty for internalId: %d", internalId);
      }

    } catch (Exception e) {
      LogUtil.e(TAG, "get internal id exception: %s", e.getMessage());
      dr.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
    } finally {
      if (cursor != null) {
        cursor.close();
      }

      if (dbReader != null) {
        dbManager.close(dbReader);
      }
    }
    return dr;
  }

  /**
   * Builds an internal_id-to-uid map for the given ids; ids with no row are absent from the map.
   */
  public ReturnData<Map<Long, String>> queryUidByInternalIdArray(long[] internalIdArr) {
    ReturnData<Map<Long, String>> result = new ReturnData<>();

    // Null or empty input is refused before opening the database, so an empty IN list is never
    // built.
    if (internalIdArr == null || internalIdArr.length <= 0) {
      LogUtil.w(TAG, "invalid param of internalId empty");
      return result.setCode(ErrCode.CODE_PARAM_ERROR);
    }

    SQLiteDatabase dbReader = null;
    Cursor cursor = null;
    try {
      dbReader = dbManager.getReadableDatabase();
      if (dbReader == null) {
        LogUtil.w(TAG, "unexpected db null");
        return result.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
      }

      String internalIdStr = StrUtil.longArrayToStr(internalIdArr);
      // The ids are inlined into the SQL text rather than bound, so the clause is only valid if
      // longArrayToStr yields the values separated by commas.
      String whereClause = "internal_id in (" + internalIdStr + ")";
      String[] columns = { "internal_id", "uid" };
      cursor = dbReader.query(tableName, columns, whereClause, null, null, null, null);
      Map<Long, String> uidMap = new HashMap<>(cursor.getCount());
      while (cursor.moveToNext()) {
        uidMap.put(cursor.getLong(0), cursor.getString(1));
      }
      result.setCode(ErrCode.CODE_SUCCESS).setData(uidMap);
      LogUtil
              .i(TAG, "get uid by internal id array success, uid.count = %d, internalIdArr = %s", uidMap.size(),
                      internalIdStr);
    } catch (Exception e) {
      LogUtil.e(TAG, "get uid by internal id array exception: %s", e.getMessage());
      result.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
    } finally {
      if (cursor != null) {
        cursor.close();
      }

      if (dbReader != null) {
        dbManager.close(dbReader);
      }
    }
    return result;
  }

  /**
   * Builds a comma-separated run of count question marks for an IN clause; for example 3 gives
   * "?,?,?" and 0 gives an empty string.
   */
  private static String buildPlaceholders(int count) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < count; i++) {
      if (i > 0) {
        sb.append(',');
      }
      sb.append('?');
    }
    return sb.toString();
  }

  /**
   * Columns to load for a full entity; their order must match the indexes that getInternal reads.
   * A null or empty array makes every full-row query return CODE_LOCAL_QUERY_FAILED.
   */
  protected abstract String[] getQueryColumns();

  /**
   * Builds one entity from the cursor's current row without moving the cursor; returning null
   * makes the list queries skip that row and the single-row queries report
   * CODE_LOCAL_QUERY_FAILED.
   */
  protected abstract T getInternal(Cursor cursor);
}
