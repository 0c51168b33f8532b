/*
 * Looks up a contact's display name in the system contacts provider by phone number or email
 * address. Each method runs one ContentResolver query and closes its cursor. The exact-match
 * lookups return an empty string when nothing matches, while the fuzzy number search returns null.
 */
package com.sellelor.base.local;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class PhoneContacterUtil {

    /**
     * Matches Phone.NUMBER exactly as stored, so a number saved with spaces or dashes does not
     * match a bare digit string. The name comes from the first matching row.
     */
    public static String getNameByPhoneNumFromPhoneBook(Context context, String phoneNum) {
        Cursor mCursor2 = context.getContentResolver().query(Phone.CONTENT_URI, null, Phone.NUMBER + " = ?", new String[] {phoneNum}, null);
        String name = "";
        if (mCursor2.moveToFirst()) {
            name = mCursor2.getString(mCursor2.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        }
        mCursor2.close();
        return name;
    }
    public static String getNameByEmailFromPhoneBook(Context context, String email) {

        Cursor cursor =
                context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null, ContactsContract.CommonDataKinds.Email.DATA + " = ?", new String[] {email}, null);
        String name = "";
        // Loops over every match, so when several contacts share the email, the name from the last
        // row wins.
        while (cursor.moveToNext()) {
            name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        }
        cursor.close();
        return name;
    }
    /*按电话号码模糊查询联系人姓名*/
    public static String queryNameByNum(String number, Context context) {
          /*Android系统默认支持的联系人数据库列*/
        String[] fields = {Phone.DISPLAY_NAME};
            /*android进行数据库操作的类*/
        ContentResolver resolver = context.getContentResolver();
            /*按照电话号码进行模糊查询*/
        Cursor cursor = resolver.query(Phone.CONTENT_URI, fields, Phone.NUMBER + " "
                + "like ?", new String[] {"%" + number + "%"}, null);
        if (cursor != null) {
            // Returns the name from the first row. For number 1234, the pattern %1234% also
            // matches any longer number that contains it.
            if (cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
                String name = cursor.getString(nameIndex);
                cursor.close();
                return name;
            }
            cursor.close();
        }
        return null;
    }


}
