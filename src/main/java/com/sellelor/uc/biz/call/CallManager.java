/*
 * Routes call-record work to the record DAO from AppFactory and sends broadcast intents when
 * records change. Saving a record broadcasts the saved record, while updating records from a local
 * contact broadcasts only when at least one row changed. Search results are first packed into a
 * map under fixed string keys together with a count. The list variant then unpacks that map into
 * one flat list, so both methods must agree on the key names. One lazily created instance is
 * shared through getInstance.
 */
package com.sellelor.uc.biz.call;

import android.content.Intent;

import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.CallRecordDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.biz.contact.PhoneContacter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

public class CallManager
{
    /**
     * Holder idiom: the instance is built when InstanceHolder is first touched, which is the first
     * getInstance call, and JVM class initialization makes that creation thread-safe without
     * locking.
     */
    private static class InstanceHolder
    {
        private static CallManager instance = new CallManager();
    }

    private CallManager()
    {
    }

    public static CallManager getInstance()
    {
        return InstanceHolder.instance;
    }

    private static final String TAG = "CallManager";

    /**
     * 插入呼叫纪律
     */
    public ReturnMessage saveRecord(CallRecord callRecord)
    {
        // On success the broadcast carries the DAO's body, cast to CallRecord, not the argument
        // passed in.
        ReturnMessage rm = AppFactory.getDBDao(CallRecordDAO.class).saveCallRecord(callRecord);
        if (rm.isSuccessFul())
        {
            // 发送广播通知界面
            Intent intent = new Intent("com.sellelor.uc.action.newCallRecord");
            CallRecord extraData = (CallRecord) rm.body;
            // Receivers read the record under the "extra_data" key; CallRecord being Serializable
            // is what lets it travel inside the intent.
            intent.putExtra("extra_data", extraData);
            BroadcastUtil.sendBroadcast(intent);
        }
        else
        {
            LogUtil.w(TAG, "onNewCallLog->save record failure, errorCode: %d", rm.errorCode);
        }
        return rm;
    }

    /**
     * 获取呼叫记录
     */
    public ReturnMessage getCallRecords(long lastid, long lastMinid, int pageCount, int pageIndex)
    {
        return AppFactory.getCallRecordDAO().queryAllRecords(lastid, lastMinid, pageCount,
                pageIndex, true);
    }

    public ReturnMessage getCallRecordsByUserName(int offset, int pageCount, long currentTime,
            int loginId)
    {
        return AppFactory.getCallRecordDAO().queryAllRecords(offset, pageCount, 0L, currentTime, 1, loginId,
                false);
    }

    /**
     * 搜索呼叫记录
     */
    public ReturnMessage searchRecords(String key, long timeStamp, int pageSize)
    {
        return AppFactory.getCallRecordDAO().searchRecords(key, timeStamp, pageSize);
    }

    /**
     * 搜索呼叫记录
     */
    public ReturnMessage searchRecords(String key, long timeStamp, int pageSize,
            boolean matchPhoneNum)
    {
        return AppFactory.getCallRecordDAO().searchRecords(key, timeStamp, pageSize,
                matchPhoneNum);
    }


    /**
     * 更新呼叫记录中的本地头像
     */
    public ReturnMessage updateCallRecordByPhoneContacter(String phoneNumber,
            PhoneContacter phoneListenerData)
    {
        ReturnMessage rm = AppFactory.getCallRecordDAO().updateRecordByPhoneContacter(phoneNumber,
                phoneListenerData);
        // The instanceof test also rejects a null body, and the broadcast fires only for a
        // positive count, so an update touching 0 rows sends nothing.
        if (rm.isSuccessFul() && rm.body instanceof Integer)
        {
            Integer count = (Integer) rm.body;
            if (count != null && count > 0)
            {
                Intent broadcast = new Intent("com.sellelor.uc.action.updateCallRecord");
                BroadcastUtil.sendBroadcast(broadcast);
            }
        }
        return rm;
    }

    /**
     * 根据搜索关键字搜索联系人电话号码
     */
    public ReturnMessage searchRecordsAndPhoneAddrForMap(String key, int pageSize,
            boolean matchPhoneNum, boolean findLocalCalllog)
    {
        Map<String, Object> map = new HashMap<String, Object>(2);
        int currentPageCount = 0;

        // The search always starts at timestamp 0 and uses the fixed limit
        // DEFAULT_SEARCH_RECORDS_PAGECOUNT, which is 3.
        ReturnMessage rm2 = AppFactory.getCallRecordDAO().searchRecords(key, 0L,
                CallConstants.DEFAULT_SEARCH_RECORDS_PAGECOUNT, matchPhoneNum);
        if (rm2.isSuccessFul())
        {
            @SuppressWarnings("unchecked")
            List<CallRecord> returnRecords = (List<CallRecord>) rm2.body;

            if (findLocalCalllog)
            {
                getLocalContacterIds(returnRecords);
            }
            map.put("return_call_record", returnRecords);
            // Since the counter starts at 0, it ends up equal to the number of records found, or
            // stays 0 when the search failed.
            currentPageCount = currentPageCount + returnRecords.size();
        }

        // The result copies the search's error code, so callers still see a DAO failure even
        // though the body is always a map holding at least "cur_page_count".
        ReturnMessage rm = new ReturnMessage(rm2.errorCode);
        map.put("cur_page_count", currentPageCount);
        rm.body = map;
        return rm;
    }

    /**
     * 根据搜索关键字搜索联系人电话号码
     */
    public ReturnMessage searchRecordsAndPhoneAddrForList(String key, boolean matchPhoneNum)
    {
        // Passes Integer.MAX_VALUE as the page size and turns on the local-address scan.
        ReturnMessage rm = searchRecordsAndPhoneAddrForMap(key, Integer.MAX_VALUE, matchPhoneNum,
                true);
        if (rm.isSuccessFul())
        {
            @SuppressWarnings("unchecked")
            Map<String, Object> data = (Map<String, Object>) rm.body;
            int pageCount = (Integer) data.get("cur_page_count");
            // The stored count sizes the list up front; with 2 records found the list starts with
            // capacity 2.
            List<Object> fullDatas = new ArrayList<Object>(pageCount);

            // Each key is checked before it is read, because after a failed search the map holds
            // only the count. On success the body becomes the call records followed by any
            // PhoneContacter entries stored under "return_phonebook".
            if (data.containsKey("return_call_record"))
            {
                @SuppressWarnings("unchecked")
                List<CallRecord> callRecords =
                        (List<CallRecord>) data.get("return_call_record");
                fullDatas.addAll(callRecords);
            }

            if (data.containsKey("return_phonebook"))
            {
                @SuppressWarnings("unchecked")
                List<PhoneContacter> phoneBooks =
                        (List<PhoneContacter>) data.get("return_phonebook");
                fullDatas.addAll(phoneBooks);
            }

            rm.body = fullDatas;
        }

        return rm;
    }

    /**
     * Copies the userId of each local-address-book record to the front of an array sized for all
     * records, then trims the array. Example: records [local 7, UC 3, local 9] fill {7, 9, 0} with
     * i = 2, and subarray returns {7, 9}. The result is null both for a null list and when no
     * record is local.
     */
    private static int[] getLocalContacterIds(List<CallRecord> records)
    {
        if (records == null)
        {
            return null;
        }
        int[] ids = new int[records.size()];
        int i = 0;
        for (CallRecord callRecord : records)
        {
            if (callRecord.isLocalAddrRecord())
            {
                ids[i] = callRecord.userId;
                i = i + 1;
            }
        }
        return i > 0 ? ArrayUtils.subarray(ids, 0, i) : null;
    }
}
