/*
 * Keeps one process-wide, sorted in-memory cache of device contacts read from the Android contacts
 * provider, and offers single-contact lookups, substring searches and intents that open the system
 * contact editor. getMobileContacterList fills the cache in one of two ways. A full load replaces
 * the cache and broadcasts ACTION_PHONEDATA_UPDATE. An incremental load merges the rows changed
 * since lastTimestamp and drops contacts deleted since then. The search methods scan that cached
 * list, while the lookups by number or raw id query the provider directly and fill in numbers,
 * company and photo on a PhoneContacter.
 */
package com.sellelor.uc.biz.contact;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.CrossProcessCursorWrapper;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.UCPermission;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

public class PhoneBookMgr {
    /**
     * Besides tagging log lines, this string is the monitor for syncFlag reads and writes, which
     * is separate from the instance monitor taken by the synchronized methods.
     */
    private static String TAG = PhoneBookMgr.class.getSimpleName();
    public static final String ACTION_PHONEDATA_UPDATE = "com.sellelor.uc.action.phonedata_updated";
    public static final String EXTRAS_PHONE_DATALIST = "extra_phone_datalist";
    /**
     * These are the values held in syncFlag. getMobileContacterList does not change the flag; it
     * moves only through setSyncFlag and clearCache.
     */
    public static final int DATA_UNLOADED = 0;
    public static final int DATA_LOADING = 1;
    public static final int DATA_LOADED = 2;

    /**
     * This is the shared cache. getCachePhoneList and the body of getMobileContacterList's result
     * hand out this same list object, so callers see later clears and refills.
     */
    private List<PhoneContacter> dataList;
    private int syncFlag;
    /**
     * Wall-clock milliseconds of the last load that reached the end of getMobileContacterList. It
     * is the lower bound for both the update-timestamp and the deletion-timestamp queries; at 0
     * every row qualifies.
     */
    private long lastTimestamp;

    private PhoneBookMgr() {
        dataList = new ArrayList<>();
        syncFlag = DATA_UNLOADED;
        lastTimestamp = 0;
    }

    public static PhoneBookMgr getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The holder class is initialised on the first getInstance call, and the JVM's
     * class-initialisation rules create the single instance exactly once.
     */
    private static class InstanceHolder {
        private static PhoneBookMgr instance = new PhoneBookMgr();
    }

    /**
     * Refills the list in place instead of assigning a new one, so references already given out
     * stay valid. It sorts by PhoneContacter's natural ordering and then notifies listeners.
     */
    private void setCachePhoneList(List<PhoneContacter> contacters) {
        dataList.clear();
        dataList.addAll(contacters);
        Collections.sort(dataList);
        sendDataUpdateBroadcast();
    }

    public List<PhoneContacter> getCachePhoneList() {
        return dataList;
    }

    public int getSyncFlag() {
        synchronized (TAG) {
            return this.syncFlag;
        }
    }

    public void setSyncFlag(int flag) {
        synchronized (TAG) {
            this.syncFlag = flag;
        }
    }

    private void sendDataUpdateBroadcast() {
        Intent intent = new Intent(ACTION_PHONEDATA_UPDATE);
        BroadcastUtil.sendBroadcast(intent);
    }

    public static void addContacterIntent(Context context, String name, String number) {
        addContacterIntent(context, name, number, false, 0);
    }

    /**
     * Each setType call replaces the type set before it, so the intent carries only the
     * raw_contact directory type, with the name and number in plain "name" and "phone" extras.
     */
    public static void addContacterIntent(Context context, String name, String number, boolean needResult, int requestCode) {
        if (!UCPermission.checkContacts())
            return;
        Intent addContatct = new Intent(Intent.ACTION_INSERT);
        addContatct.setType("vnd.android.cursor.dir/person");
        addContatct.setType("vnd.android.cursor.dir/contact");
        addContatct.setType("vnd.android.cursor.dir/raw_contact");
        addContatct.putExtra("name", name);
        addContatct.putExtra("phone", number);
        // startActivityForResult exists only on Activity. A result is requested only when
        // needResult is true and the context is an Activity; any other context falls back to
        // startActivity and gets no result.
        if (!needResult || !(context instanceof Activity)) {
            context.startActivity(addContatct);
        } else {
            ((Activity) context).startActivityForResult(addContatct, requestCode);
        }
    }

    public static void addExistContacterIntent(Context context, String number) {
        addExistContacterIntent(context, number, false, 0);
    }

    public static void addExistContacterIntent(Context context, String number, boolean needResult, int requestCode) {
        if (!UCPermission.checkContacts())
            return;
        // ACTION_INSERT_OR_EDIT lets the user either pick an existing contact or create a new one,
        // with the number prefilled through the standard Insert.PHONE extra.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType("vnd.android.cursor.item/contact");
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        if (!needResult || !(context instanceof Activity)) {
            context.startActivity(intent);
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Instance-synchronized, so it serialises with the search methods. Without contacts permission
     * it returns a default ReturnMessage. It returns -3 when the phone query yields no cursor, or
     * when an empty windowless cursor meets an empty cache. Otherwise it returns 0 with the cache
     * list as body.
     */
    public synchronized ReturnMessage getMobileContacterList(boolean incremental) {
        LogUtil.i(TAG, "getMobileContacterList - > is incremental update: " + incremental);
        if (!UCPermission.checkContacts())
            return new ReturnMessage();

        // Every return path below overwrites this -1: with -3 on failure or 0 on success.
        ReturnMessage rc = new ReturnMessage(-1);

        List<PhoneContacter> phonecontacterlist = new ArrayList<PhoneContacter>();
        List<String> deleteIdList = new ArrayList<String>();
        Cursor phone = null;
        String[] projection = new String[]{CommonDataKinds.Phone.RAW_CONTACT_ID, CommonDataKinds.Phone.DISPLAY_NAME, CommonDataKinds.Phone.HAS_PHONE_NUMBER, CommonDataKinds.Phone.PHOTO_ID, CommonDataKinds.Phone.NUMBER, CommonDataKinds.Phone.CONTACT_ID};

        String selection = null;
        String[] selectionArgs = null;
        // In incremental mode both the phone and the email queries are limited to contacts updated
        // after lastTimestamp. Deletions are collected before the main query.
        if (incremental) {
            LogUtil.i(TAG, "lastTimestamp = " + lastTimestamp);
            selection = CommonDataKinds.Phone.CONTACT_LAST_UPDATED_TIMESTAMP + " > ?";
            selectionArgs = new String[]{String.valueOf(lastTimestamp)};
            deleteIdList = queryDeleteSinceTimeStamp();
        }

        // Builds an aggregate-contact-id to display-name map over all contacts, without the
        // incremental filter. It is used later only to name contacts found through an email row
        // alone.
        Cursor contactCursor = MyApplication.getInstance().getContentResolver()
                .query(ContactsContract.Contacts.CONTENT_URI,
                        new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                        null,
                        null,
                        ContactsContract.Contacts._ID + " DESC");
        Map<String, String> nameMap = new HashMap<String, String>();
        if (contactCursor != null) {
            while (contactCursor.moveToNext()) {
                nameMap.put(contactCursor.getString(0), contactCursor.getString(1));
            }
            contactCursor.close();
        }

        // The SORT_KEY_PRIMARY order does not survive: rows are grouped through a HashMap, and the
        // final list is re-sorted by setCachePhoneList or mergeContacterList.
        phone = MyApplication.getInstance().getContentResolver()
                .query(CommonDataKinds.Phone.CONTENT_URI, projection, selection, selectionArgs, CommonDataKinds.Phone.SORT_KEY_PRIMARY);
        // These are positions in projection: idx_contactId reads RAW_CONTACT_ID and
        // idx_aggregateId reads CONTACT_ID.
        int idx_contactId = 0;
        int idx_name = 1;
        int idx_hasPhone = 2;
        int idx_photo = 3;
        int idx_phoneNumber = 4;
        int idx_aggregateId = 5;
        if (phone == null) {
            rc.errorCode = -3;
            return rc;
        }
        // Keyed by raw contact id. Each phone row carries one number, so a raw contact with two
        // numbers gives two rows that fold into one entry holding both numbers.
        Map<String, PhoneContacter> nameNumberMap = new HashMap<String, PhoneContacter>(phone.getCount());
        while (phone.moveToNext()) {
            String contacterId = phone.getString(idx_contactId);
            if (StringUtil.isEmpty(contacterId)) {
                LogUtil.i(TAG, "contacterID is null");
                continue;
            }

            PhoneContacter pc = nameNumberMap.get(contacterId);
            if (pc == null) {
                pc = new PhoneContacter();
                pc.setPhoneRawId(contacterId);
                pc.setDisplayName(phone.getString(idx_name));
                pc.setPinyin(StringUtil.chinese2py(pc.getDisplayName(), false));
                pc.setHasPhoneNum(phone.getInt(idx_hasPhone));
                pc.setPhonebook_label(pc.getPinyin());
                String mobile = phone.getString(idx_phoneNumber);
                // The pattern drops every whitespace character and hyphen. For example, "555
                // 12-34" becomes "5551234".
                mobile = mobile.replaceAll("\\s*\\-*", "");
                pc.getMobileList().add(mobile);
                pc.setPhotoId(phone.getString(idx_photo));
                pc.contactId = phone.getString(idx_aggregateId);
                nameNumberMap.put(contacterId, pc);
            } else {
                // Looks up the same NUMBER column by name instead of through idx_phoneNumber.
                String mobile = phone.getString(phone.getColumnIndex(Phone.NUMBER));
                mobile = mobile.replaceAll("\\s*\\-*", "");
                pc.getMobileList().add(mobile);
            }
        }

        // emails: fill in missing ones and add contacters that only have an email
        if (nameNumberMap.size() > 0) {
            // Runs only when at least one phone row was grouped, and reuses the phone query's
            // selection, so the incremental limit applies here too. Rows are matched by raw
            // contact id.
            String[] emailProjection = new String[]{Email.RAW_CONTACT_ID, Email.DATA1, Email.CONTACT_ID};
            Cursor emailCursor = MyApplication.getInstance().getContentResolver()
                    .query(Email.CONTENT_URI, emailProjection, selection, selectionArgs, null);
            if (emailCursor != null) {
                if (emailCursor.moveToFirst()) {
                    do {
                        PhoneContacter pc = nameNumberMap.get(emailCursor.getString(0));
                        if (pc != null) {
                            // For a raw contact with several email rows, only the first one that
                            // is read is kept.
                            if (TextUtils.isEmpty(pc.getEmail())) {
                                pc.setEmail(emailCursor.getString(1));
                            }
                        } else {
                            // A raw contact with an email but no matching phone row becomes a new
                            // entry with hasPhoneNum 0. Its name comes from nameMap by aggregate
                            // id and is null when the contact is not there.
                            pc = new PhoneContacter();
                            pc.setPhoneRawId(emailCursor.getString(0));
                            pc.setEmail(emailCursor.getString(1));
                            pc.contactId = emailCursor.getString(2);
                            pc.setDisplayName(nameMap.get(emailCursor.getString(2)));
                            pc.setPinyin(StringUtil.chinese2py(pc.getDisplayName(), false));
                            pc.setHasPhoneNum(0);
                            pc.setPhonebook_label(pc.getPinyin());
                            nameNumberMap.put(pc.getPhoneRawId(), pc);
                        }
                    } while (emailCursor.moveToNext());
                }
                emailCursor.close();
            }
        }

        Collection<PhoneContacter> pcCollection = nameNumberMap.values();
        phonecontacterlist.addAll(pcCollection);
        if (phonecontacterlist.isEmpty()) {
            // an empty result from a cursor without a window counts as a failed query
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                CrossProcessCursorWrapper cpcw = null;
                if (phone instanceof CrossProcessCursorWrapper) {
                    cpcw = ((CrossProcessCursorWrapper) phone);
                    // Reaches the -3 return only when the cursor is a CrossProcessCursorWrapper
                    // with no window and the cache is empty. In every other empty case, processing
                    // continues, so a full load clears the cache and an incremental load merges
                    // nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && cpcw.getWindow() == null) {
                        if (dataList.isEmpty()) { //列表没有数据
                            rc.errorCode = -3;
                            rc.body = null;
                            if (!phone.isClosed()) {
                                phone.close();
                            }
                            return rc;
                        }
                    }
                }
            } else {
                // On SDK levels below 15 an empty result is only logged, and the method continues.
                LogUtil.w(TAG, "getMobileContacterList -> failed, unsupported sdk 14 below");
            }
        }
        if (phone != null && !phone.isClosed()) {
            phone.close();
        }

        // Set on every path that reaches this point, full or incremental, making this load the
        // baseline for the next incremental query.
        lastTimestamp = System.currentTimeMillis();

        // The incremental branch merges without broadcasting, while the full branch replaces the
        // cache and sends ACTION_PHONEDATA_UPDATE.
        if (incremental) {
            mergeContacterList(phonecontacterlist, deleteIdList);
            LogUtil.i(TAG, "getMobileContacterList->end, update contacter count: " + phonecontacterlist.size() + ", delete contacter count:  " + deleteIdList.size());
        } else {
            setCachePhoneList(phonecontacterlist);
            LogUtil.i(TAG, "getMobileContacterList->end, all phone contacter count: " + phonecontacterlist.size());
        }

        rc.errorCode = 0;
        // The body is the live cache list itself.
        rc.body = dataList;
        return rc;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private List<String> queryDeleteSinceTimeStamp() {
        String[] projection = new String[]{ContactsContract.DeletedContacts.CONTACT_ID};
        String selection = ContactsContract.DeletedContacts.CONTACT_DELETED_TIMESTAMP + ">?";
        String[] selectionArgs = new String[]{String.valueOf(lastTimestamp)};
        List<String> deleteIdList = new ArrayList<String>();
        Cursor deleteCur = MyApplication.getInstance().getContentResolver()
                .query(ContactsContract.DeletedContacts.CONTENT_URI, projection, selection, selectionArgs, null);
        if (deleteCur == null) {
            LogUtil.i(TAG, "query delete cursor error");
            return deleteIdList;
        }

        while (deleteCur.moveToNext()) {
            String deleteId = deleteCur.getString(0);
            LogUtil.d(TAG, "deleteId = " + deleteId);
            deleteIdList.add(deleteId);
        }
        deleteCur.close();

        return deleteIdList;
    }

    /**
     * Entries found through PhoneContacter.equals are replaced. New ones are appended, and the
     * list is re-sorted. It then removes entries whose contact id is in deleteIdList. Unlike
     * setCachePhoneList, this sends no update broadcast.
     */
    private List<PhoneContacter> mergeContacterList(List<PhoneContacter> contacterList, List<String> deleteIdList) {
        // With an empty cache every new entry is simply appended. Otherwise each one is matched
        // through equals, so a replaced entry moves to the end until the final sort.
        if (!dataList.isEmpty()) {
            for (int i = 0; i < contacterList.size(); i++) {
                PhoneContacter contacter = contacterList.get(i);
                int existIndex = dataList.indexOf(contacter);
                if (existIndex >= 0) {
                    dataList.remove(existIndex);
                    dataList.add(contacter);
                } else {
                    dataList.add(contacter);
                }
            }
        } else {
            dataList.addAll(contacterList);
        }

        // Removing at j shifts the next element into j, and j-- makes the loop look at that slot
        // again. For example, with two matching entries at 0 and 1, removing index 0 moves the
        // second to 0, and it is checked on the next pass.
        for (int i = 0; i < deleteIdList.size(); i++) {
            for (int j = 0; j < dataList.size(); j++) {
                if (deleteIdList.get(i).equals(dataList.get(j).contactId)) {
                    dataList.remove(j--);
                }
            }
        }

        Collections.sort(dataList);
        return dataList;
    }

    /**
     * Has an empty body, so the call from searchPhoneDataIndistinct neither loads nor refreshes
     * the cache.
     */
    public void syncPhoneContacterList() {

    }

    /**
     * Fills in the given object and returns it. It returns null without permission, for a null
     * argument, or when hasPhoneNum is 0 or less. The mobile list is replaced by all of the raw
     * contact's numbers with whitespace and hyphens removed.
     */
    public PhoneContacter getDetailFromPhoneContacter(PhoneContacter phoneUser) {
        if (!UCPermission.checkContacts())
            return null;

        if (phoneUser == null || phoneUser.getHasPhoneNum() <= 0) {
            LogUtil.i(TAG, "contacter has not mobile num");
            return null;
        }
        Cursor phoneCursor = null;
        String idString = CommonDataKinds.Phone.RAW_CONTACT_ID + "=?";
        String[] idArgs = new String[]{String.valueOf(phoneUser.getPhoneRawId())};
        // A null projection returns every column, which is why NUMBER is looked up by name below.
        phoneCursor = MyApplication.getInstance().getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI, null, idString, idArgs, null);
        List<String> list = new ArrayList<String>();
        while (phoneCursor != null && phoneCursor.moveToNext()) {
            String mobile = phoneCursor.getString(phoneCursor.getColumnIndex(CommonDataKinds.Phone.NUMBER));
            mobile = mobile.replaceAll("\\s*\\-*", "");
            list.add(mobile);
        }
        LogUtil.d(TAG, "--------->raw_id: " + phoneUser.getPhoneRawId() + ", mobilelist: " + list);
        phoneUser.setMobileList(list);
        if (phoneCursor != null && !phoneCursor.isClosed()) {
            phoneCursor.close();
        }

        // company of per contacter
        String[] columns = new String[]{CommonDataKinds.Organization.COMPANY};
        String rawContactId = phoneUser.getPhoneRawId();
        Uri uri = ContactsContract.Data.CONTENT_URI;
        // The MIMETYPE literal limits the Data rows to organization items belonging to this raw
        // contact.
        String condition = CommonDataKinds.Organization.MIMETYPE + "='vnd.android.cursor.item/organization' AND " + ContactsContract.Data.RAW_CONTACT_ID + "=?";
        String[] args = new String[]{rawContactId};
        Cursor organizationCursor = MyApplication.getInstance().getContentResolver()
                .query(uri, columns, condition, args, null);
        // If the raw contact has several organization rows, each one overwrites the company, so
        // the last row read wins.
        while (organizationCursor != null && organizationCursor.moveToNext()) {
            String company = organizationCursor.getString(0);
            LogUtil.d(TAG, "company: " + company);
            phoneUser.setCompany(company);
        }

        if (organizationCursor != null && !organizationCursor.isClosed()) {
            organizationCursor.close();
        }

        return phoneUser;
    }

    /**
     * The id is an aggregate contact id, and the blob comes from data15 under Contacts/<id>/photo.
     * A query exception is printed and gives null. An OutOfMemoryError while decoding also gives
     * null, after a garbage-collection hint. BitmapFactory itself returns null for bytes it cannot
     * decode.
     */
    private Bitmap getContacterPhoto(String id) {
        if (!UCPermission.checkContacts())
            return null;

        Cursor cursor = null;
        byte[] pBytes = null;
        try {
            Uri uri = Uri.withAppendedPath(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id), "photo");
            cursor = MyApplication.getInstance().getContentResolver().query(uri, new String[]{"data15"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                pBytes = cursor.getBlob(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        if (null != pBytes) {
            try {
                return BitmapFactory.decodeByteArray(pBytes, 0, pBytes.length);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                return null;
            }
        }

        return null;
    }

    public PhoneContacter getDataByPhoneNum(String mobile) {
        return getDataByPhoneNum(mobile, true);
    }

    /**
     * Matches the number through PhoneLookup and uses only the first row. Any exception, including
     * a non-numeric HAS_PHONE_NUMBER in parseInt, gives null. With fetchDetail true the result can
     * still become null, when getDetailFromPhoneContacter rejects a contact with no numbers.
     */
    public PhoneContacter getDataByPhoneNum(String mobile, boolean fetchDetail) {
        if (!UCPermission.checkContacts())
            return null;

        // Uri.encode escapes the number into one path segment. For example, "+" becomes "%2B".
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(mobile));
        String[] projection = {PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_ID, PhoneLookup.HAS_PHONE_NUMBER};
        Cursor cursor = null;
        PhoneContacter phoneData;
        try {
            cursor = MyApplication.getInstance().getContentResolver()
                    .query(uri, projection, null, null, null);
            if (cursor == null) {
                LogUtil.e(TAG, "query phoneData by uri[%s] failed, cursor is null", uri);
                return null;
            }
            if (!cursor.moveToFirst()) {
                LogUtil.e(TAG, "query phoneData by uri[%s] failed, cursor is empty", uri);
                return null;
            }

            LogUtil.i(TAG, "find record, phoneNum is: " + mobile + ", id: " + cursor.getString(0));
            phoneData = new PhoneContacter();
            String contactId = cursor.getString(0);
            // PhoneLookup's _ID is the aggregate contact id, so it is turned into a raw id for the
            // detail queries, and the aggregate id is kept for the photo lookup.
            phoneData.setPhoneRawId(getRawIdByContactId(contactId));
            phoneData.setDisplayName(cursor.getString(1));
            phoneData.setPhotoId(cursor.getString(2));
            if (!TextUtils.isEmpty(cursor.getString(2))) {
                phoneData.setPhotoBmp(getContacterPhoto(contactId));
            }
            phoneData.setHasPhoneNum(Integer.parseInt(cursor.getString(3)));
        } catch (Exception e) {
            LogUtil.e(TAG, "query phoneData exception: %s, uri: %s", e.getMessage(), uri);
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        if (fetchDetail) {
            phoneData = getDetailFromPhoneContacter(phoneData);
        }
        LogUtil.d(TAG, "getPhoneData: %s", phoneData);
        return phoneData;
    }

    /**
     * Returns the raw contact id of the first phone row of the aggregate contact, or null when it
     * has no phone rows or the query gives no cursor. A contact with several raw contacts maps to
     * whichever one the provider lists first.
     */
    private String getRawIdByContactId(String contactId) {
        String rawId = null;
        Cursor rawCursor = MyApplication.getInstance().getContentResolver()
                .query(CommonDataKinds.Phone.CONTENT_URI, new String[]{CommonDataKinds.Phone.RAW_CONTACT_ID},
                        CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
        if (rawCursor != null) {
            if (rawCursor.moveToFirst()) {
                rawId = rawCursor.getString(0);
            }
            rawCursor.close();
        }
        return rawId;
    }

    /**
     * Uses the caller's context for the first query, unlike the other lookups. Only the first
     * matching phone row is read, and null comes back when there is none. The photo is fetched by
     * the row's aggregate CONTACT_ID.
     */
    public PhoneContacter getPhoneDataByRawId(Context context, String phoneRawId) {
        if (!UCPermission.checkContacts())
            return null;

        PhoneContacter phoneData = null;
        String[] projection = {CommonDataKinds.Phone.RAW_CONTACT_ID, CommonDataKinds.Phone.HAS_PHONE_NUMBER, CommonDataKinds.Phone.DISPLAY_NAME, CommonDataKinds.Phone.PHOTO_ID, CommonDataKinds.Phone.CONTACT_ID};
        Cursor cursor = context.getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI, projection, CommonDataKinds.Phone.RAW_CONTACT_ID + " = ?", new String[]{phoneRawId}, null);
        if (cursor == null) {
            LogUtil.e(TAG, "cursor by rawId getData error");
            return null;
        }
        if (cursor.moveToFirst()) {
            phoneData = new PhoneContacter();
            String id = cursor.getString(0);
            LogUtil.i(TAG, "find record, id: " + id);
            phoneData.setPhoneRawId(phoneRawId);
            phoneData.setHasPhoneNum(cursor.getInt(1));
            phoneData.setDisplayName(cursor.getString(2));

            phoneData.setPinyin(StringUtil.chinese2py(phoneData.getDisplayName(), false));
            phoneData.setPhonebook_label(phoneData.getPinyin());
            String photoId = cursor.getString(3);
            phoneData.setPhotoId(photoId);
            if (!TextUtils.isEmpty(photoId)) {
                phoneData.setPhotoBmp(getContacterPhoto(cursor.getString(4)));
            }
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        // Numbers and company are fetched only when the contact reports at least one number.
        if (phoneData != null && phoneData.getHasPhoneNum() > 0) {
            LogUtil.i(TAG, "start match telephone num by id");
            phoneData = getDetailFromPhoneContacter(phoneData);
        }
        return phoneData;
    }

    public synchronized List<PhoneContacter> searchPhoneDataIndistinct(String keyword) {
        return searchPhoneDataIndistinct(keyword, null);
    }

    /**
     * Scans the cache as it stands. An entry is listed once, on its first hit: a name hit clears
     * searchNumber, and a number hit stores the matching number. searchNumber is written on the
     * shared cached objects themselves. ArrayUtils.contains returns false for a null excludes
     * array, so nothing is excluded then.
     */
    public synchronized List<PhoneContacter> searchPhoneDataIndistinct(String queryStr, int[] excludes) {
        if (!UCPermission.checkContacts())
            return new ArrayList<PhoneContacter>();

        syncPhoneContacterList();
        List<PhoneContacter> searchList = new ArrayList<PhoneContacter>();
        List<PhoneContacter> orgList = dataList;

        long begin = System.currentTimeMillis();
        for (PhoneContacter contacter : orgList) {
            // Skips only entries with neither a number nor a name, so email-only contacts that
            // have a name can still match by name.
            if (contacter.getHasPhoneNum() <= 0 && TextUtils.isEmpty(contacter.getDisplayName())) {
                LogUtil.i(TAG, "contacter name or phone is null");
                continue;
            }
            // skip excluded contacters
            if (ArrayUtils.contains(excludes, contacter.getPhoneRawIdInt())) {
                LogUtil.d(TAG, "search->contacter exclude: %s", contacter.getPhoneRawId());
                continue;
            }

            String name = contacter.getDisplayName();
            // String.contains is case-sensitive and matches inside the stored text. For example,
            // the query "123" hits a number stored as "0123456".
            if (!TextUtils.isEmpty(name) && name.contains(queryStr)) {
                contacter.setSearchNumber(null);
                searchList.add(contacter);
                continue;
            }

            List<String> mobileList = contacter.getMobileList();
            for (String mobile : mobileList) {
                if (mobile.contains(queryStr)) {
                    contacter.setSearchNumber(mobile);
                    searchList.add(contacter);
                    break;
                }
            }

        }

        long end = System.currentTimeMillis();
        LogUtil.i(TAG, "searchPhoneBook->use time: %d ms", end - begin);
        return searchList;
    }

    /**
     * Unlike searchPhoneDataIndistinct, this triggers a full load when the flag reads
     * DATA_UNLOADED. The nested call is also instance-synchronized, and since the monitor is
     * reentrant, it runs under the lock this method already holds.
     */
    public synchronized List<PhoneContacter> searchPhoneDataFromLocal(String queryStr) {
        if (!UCPermission.checkContacts())
            return new ArrayList<PhoneContacter>();

        if (getInstance().getSyncFlag() == PhoneBookMgr.DATA_UNLOADED) {
            getInstance().getMobileContacterList(false);
        }

        List<PhoneContacter> searchList = new ArrayList<PhoneContacter>();
        List<PhoneContacter> orgList = dataList;

        for (PhoneContacter contacter : orgList) {
            // Stricter than searchPhoneDataIndistinct: any entry without a phone number, including
            // every email-only entry, is skipped.
            if (contacter.getHasPhoneNum() <= 0) {
                LogUtil.i(TAG, "contacter phone is null");
                continue;
            }

            String name = contacter.getDisplayName();
            if (!TextUtils.isEmpty(name) && name.contains(queryStr)) {
                contacter.setSearchNumber(null);
                searchList.add(contacter);
                continue;
            }

            List<String> mobileList = contacter.getMobileList();
            for (String mobile : mobileList) {
                if (mobile.contains(queryStr)) {
                    contacter.setSearchNumber(mobile);
                    searchList.add(contacter);
                    break;
                }
            }

        }

        return searchList;
    }

    /**
     * Empties the list in place, so every reference given out sees it empty. Resetting
     * lastTimestamp to 0 makes the next incremental load take every row. No broadcast is sent.
     */
    public void clearCache() {
        dataList.clear();
        setSyncFlag(DATA_UNLOADED);

        lastTimestamp = 0;
    }
}
