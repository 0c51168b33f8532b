/*
 * Reads and writes custom emoji rows in the "expression" table through the shared DBHelper.
 * getExpressions maps every row by column position into a CustomEmojiItem and returns the sorted
 * list. saveExpressions applies a whole batch in one transaction: items with status 1 are
 * upserted, and any other item deletes the rows sharing its index. Each call opens its own
 * database handle and gives it back through dbHelper.close before returning.
 */
package com.sellelor.uc.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.emojis.CustomEmojiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ExpressionDAO {

    final String tag = ExpressionDAO.class.getSimpleName();

    protected DBHelper dbHelper;

    public ExpressionDAO(Context context) {
        // The helper comes from DBHelper.getInstance, so every ExpressionDAO built from any
        // Context works on the same helper.
        this.dbHelper = DBHelper.getInstance(context);
        LogUtil.i(tag, "Constructor->create ExpressionDAO instance for db: %s",
            this.dbHelper);
    }
    /**
     * Returns null, never an empty list, in three cases: no database handle, an empty table, or
     * any exception while reading. Callers must null-check.
     */
    public List<CustomEmojiItem> getExpressions(){
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.e(tag,
                    "getExpressions->cursor is null");
                return null;
            }
            // "select *" depends on the table's physical column order matching indices 0 to 9
            // below; adding or reordering columns in the table shifts every field read.
            cursor = db.rawQuery("select * from expression", null);
            if (cursor != null && cursor.moveToFirst()) {
                List<CustomEmojiItem> list = new ArrayList<>(cursor.getCount());
                do {
                    CustomEmojiItem item = new CustomEmojiItem();
                    item.id = cursor.getInt(0);
                    item.userId = cursor.getInt(1);
                    item.index = cursor.getInt(2);
                    item.describe = cursor.getString(3);
                    item.url = cursor.getString(4);
                    item.thumbnail = cursor.getString(5);
                    item.type = cursor.getInt(6);
                    item.status = cursor.getInt(7);
                    item.created = cursor.getLong(8);
                    item.modified = cursor.getLong(9);
                    list.add(item);
                } while (cursor.moveToNext());
                // Sorting uses CustomEmojiItem's own Comparable ordering, not the order the rows
                // came back in.
                Collections.sort(list);
                return list;
            }
        } catch (Exception e) {
            LogUtil.e(tag, "getExpressions->sqlite exception", e);
        } finally{
            if (cursor != null) {
                cursor.close();
            }
            if(db != null){
                dbHelper.close(db);
            }
        }
        return null;
    }

    /**
     * A null or empty list returns at once without opening the database.
     */
    public void saveExpressions(List<CustomEmojiItem> expressionList){
        if(expressionList == null || expressionList.isEmpty()){
            return ;
        }
        SQLiteDatabase db = null;
        ReturnMessage rsp = new ReturnMessage();
        // One ContentValues is reused for every row; clear() at the top of each upsert stops keys
        // from a previous item leaking into the next.
        ContentValues values = new ContentValues();
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null) {
                db.beginTransaction();
                for (CustomEmojiItem emoji : expressionList) {
                    if(emoji.status == 1){
                        values.clear();
                        values.put("id", emoji.id);
                        values.put("user_id", emoji.userId);
                        values.put("indexs", emoji.index);
                        values.put("describe", emoji.describe);
                        values.put("url", emoji.url);
                        values.put("thumbnail", emoji.thumbnail);
                        values.put("type", emoji.type);
                        values.put("status", emoji.status);
                        values.put("created", emoji.created);
                        values.put("modified", emoji.modified);
                        // CONFLICT_REPLACE means a row that clashes on a unique or primary key is
                        // deleted and rewritten, so saving the same id twice leaves one row with
                        // the newer values.
                        db.insertWithOnConflict("expression", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    }else{//表情已被删除
                        // Builds a where clause such as "indexs = 5" for index 5; Locale.ROOT
                        // keeps the number in ASCII digits whatever the device locale is.
                        String sql = String.format(Locale.ROOT, "%s = %d", "indexs", emoji.index);
                        db.delete("expression", sql, null);
                    }
                }
                // Marked successful only after the loop finishes. If any insert or delete throws,
                // endTransaction in the finally block rolls back the whole batch, including rows
                // already written.
                db.setTransactionSuccessful();
                rsp.errorCode = 0;
            } else {
                LogUtil.e(tag, "saveExpressions-> db is null or locked");
                rsp.errorCode = 155;
            }
        } catch (SQLiteFullException e1) {
            LogUtil.e(tag, "saveExpressions->sqlite full exception: %s", e1.getMessage());
            rsp.errorCode = 151;
        } catch (IllegalStateException e4) {
            LogUtil.e(tag, "saveExpressions-> IllegalStateException", e4);
            rsp.errorCode = 150;
        } catch (SQLException e3) {
            LogUtil.d(tag, "saveOrUpdateMemberList->sql exception: %s", e3.getMessage());
            rsp.errorCode = 156;
        } finally {
            // Errors while ending the transaction or closing the handle are swallowed, so they
            // never replace an exception already being thrown.
            try {
                if (db != null) {
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    dbHelper.close(db);
                }
            } catch (Exception e) {
            }
        }
    }
}
