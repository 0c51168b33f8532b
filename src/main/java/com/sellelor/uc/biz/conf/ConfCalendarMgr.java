/*
 * Keeps a local database of calendar conferences in step with the conference server and answers
 * calendar and list queries from that database. Loading a date window either runs a full fetch
 * (briefs, then details in batches of 200, then the window is recorded as loaded) or, when a
 * stored range already covers it, a change-only fetch since the last stored server time. Paged
 * lists of 12 conferences read the local cache first and go to the server only when the cache
 * cannot fill a page, recording the newly loaded span afterwards. Shared state lives in static
 * per-user flags plus two timestamp kinds, 'f' and 'r', and stored load ranges in the database. A
 * change fetch needs an 'f' timestamp left by an earlier full load, and saves and cancels for the
 * logged-in user are mirrored to the device calendar.
 */
package com.sellelor.uc.biz.conf;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.conf.LoadAllRecurrenceConfTask;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.ConfUpdateTimeDao;
import com.sellelor.uc.base.db.ConferenceDAO;
import com.sellelor.uc.base.db.TimestampDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.CalendarUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.conf.recurrent.ParseRecurrentTime;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfExclude;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfTime;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.rest.conf.UCConfClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reached only through getInstance; all sync state is held in static fields keyed by the real user
 * id, so it is shared process-wide across the logged-in user and shared users.
 */
public class ConfCalendarMgr
{
    
    /**
     * Doubles as the log tag and as the lock object for lazy creation in getInstance.
     */
    private static String TAG = ConfCalendarMgr.class.getSimpleName();
    
    /**
     * 更新标志。
     */
    private static Map<Integer, Boolean> confUpdateMap = new HashMap<Integer, Boolean>();
    
    private static Map<Integer, Boolean> RecConfLoadMap = new HashMap<Integer, Boolean>();
    
    /**
     * Pull types for requestConfList: PULL_DOWN_HISTORY becomes forward=false on the server
     * request, and any other value, such as PULL_UP_UPDATE, becomes forward=true.
     */
    private static int PULL_DOWN_HISTORY = 0;
    
    private static int PULL_UP_UPDATE = 1;
    
    private ConfCalendarMgr()
    {
        
    }
    
    /**
     * Volatile so a thread that sees a non-null reference also sees the fully constructed instance
     * under double-checked locking.
     */
    private static volatile ConfCalendarMgr instance;
    
    public static ConfCalendarMgr getInstance()
    {
        if (instance == null)
        {
            synchronized (TAG)
            {
                // Second null check inside the lock stops two threads that both saw null outside
                // it from each creating an instance.
                if (instance == null)
                {
                    instance = new ConfCalendarMgr();
                }
            }
        }
        return instance;
    }
    
    /**
     * Returns the dates that have conferences in the window, choosing a change update or a full
     * load; shareUserId <= 0 means the logged-in user, and the answer always comes from
     * queryExistConfDates when either path succeeds.
     */
    public ReturnMessage loadEventIds(long startTime, long endTime, int shareUserId)
    {
        int realUserId = getRealUserId(shareUserId);
        LogUtil.i(TAG, " loadEventIds-> startTime=%d,endTime=%d,realUserId=%d", startTime, endTime, realUserId);
        
        ConfUpdateTimeDao confUpdateTimeDao = AppFactory.getDBDao(ConfUpdateTimeDao.class);
        ReturnMessage returnMsg = confUpdateTimeDao.queryUpdateTime(startTime, endTime, getRealUserId(shareUserId));
        // A stored range covering this window means it was loaded before, so only server-side
        // changes are fetched and the answer comes from the DB. A full load runs when no range
        // covers the window or the change update fails.
        if (returnMsg != null && returnMsg.isSuccessFul() && returnMsg.body != null)
        {
            // changed-update
            returnMsg = getChangedConfInfoList(shareUserId, startTime);
            if (returnMsg != null && returnMsg.isSuccessFul())
            {
                LogUtil.i(TAG, " loadEventIds-> changed-update success.calculateRecurrentTime");
                LogUtil.i(TAG, " loadEventIds-> changed-update success.queryExistConfDates");
                // getInstance() is this same singleton; queryExistConfDates expands recurring
                // conferences up to endTime before reading the dates, so recurrence instances are
                // counted.
                returnMsg = getInstance().queryExistConfDates(realUserId, startTime, endTime);
                return returnMsg;
            }
        }
        
        // Reached when no stored range covered the window or the change update failed; in the
        // latter case returnMsg now holds that failure, so the test sends it to the full load.
        if (returnMsg == null || !returnMsg.isSuccessFul() || returnMsg.body == null)
        {
            LogUtil.i(TAG,
                " loadEventIds-> changed-update failed.getAllConfInfoList startTime=%d,endTime=%d,realUserId=%d",
                startTime,
                endTime,
                realUserId);
            returnMsg = getAllConfInfoList(shareUserId, startTime, endTime);
        }
        return returnMsg;
    }
    
    /**
     * Full load of one window: briefs, then batched details, then the window is recorded as
     * loaded; on a user's first full load it also sets the 'f' baseline and pulls all recurring
     * conferences. After the brief fetch succeeds, the returned message is the queryExistConfDates
     * result whatever the later steps gave.
     */
    public ReturnMessage getAllConfInfoList(int shareUserId, long startTime, long endTime)
    {
        ReturnMessage returnMsg;
        LogUtil.i(TAG, " getAllConfInfoList-> startTime=%d,endTime=%d", startTime, endTime);
        returnMsg = getConfBriefList(shareUserId, startTime, endTime);
        // A failed or empty brief response is handed back unchanged, so loadEventIds returns the
        // server failure to its caller.
        if (returnMsg == null || !returnMsg.isSuccessFul() || returnMsg.body == null)
        {
            return returnMsg;
        }
        
        ConfBriefResponse briefResponse = (ConfBriefResponse)returnMsg.body;
        // Details are requested with the same window and persisted as they arrive, batch by batch.
        returnMsg = getConfDetailByBrief(shareUserId, briefResponse.confBriefBeanList, startTime, endTime);
        int realUserId = getRealUserId(shareUserId);
        if (returnMsg != null && returnMsg.isSuccessFul())
        {
            // The window is stored as loaded only when every detail batch succeeded, so a partial
            // load is not treated as covered and the next loadEventIds repeats the full fetch.
            returnMsg = updateConfUpdateTime(realUserId, startTime, endTime);
        }
        
        TimestampDAO timestampDAO = AppFactory.getDBDao(TimestampDAO.class);
        // A result of 0 is treated as no stored 'f' time, i.e. no change update has a baseline yet
        // for this user.
        long actionTime = timestampDAO.queryMax('f', realUserId);
        if (actionTime == 0)
        {
            LogUtil.i(TAG, "getAllConfInfoList-> actionTime is 0");
            // Stores the server's current time as the 'f' baseline, so the next
            // getChangedConfInfoList asks only for changes after this full load.
            updateKeyTimeStamp(realUserId, briefResponse.curServerTime);
            returnMsg = UCConfClient.getInstance().getAllRecurrenceConf(shareUserId, 0, 0);
            if (returnMsg == null || !returnMsg.isSuccessFul() || returnMsg.body == null)
            {
                LogUtil.e(TAG, "getAllConfInfoList-> failed");
            }
            else
            {
                List<Conference> allRecurrentConfs = (List<Conference>)returnMsg.body;
                // An empty recurring list skips the save but keeps the server's success message,
                // so the 'r' mark below is still written.
                if (!VerifyUtil.isNullOrEmpty(allRecurrentConfs))
                {
                    returnMsg = AppFactory.getConferenceDAO().saveOrUpdateConferenceList(allRecurrentConfs);
                }
                
                if (returnMsg != null && returnMsg.isSuccessFul())
                {
                    // The 'r' mark uses device time in milliseconds; loadAllRecurrenceConf skips
                    // its fetch whenever this value is above 0.
                    AppFactory.getTimestampDAO().insertOrUpdate('r', realUserId, System.currentTimeMillis());
                }
            }
        }
        
        returnMsg = getInstance().queryExistConfDates(realUserId, startTime, endTime);
        return returnMsg;
    }
    
    /**
     * Writes curServerTime as the 'f' value and, only if that write succeeds, deletes the user's
     * 'f' entries from 0 to curServerTime - 1, leaving the new value as the maximum. Example:
     * stored 100 and 200, call with 300: 300 is inserted and 0..299 is deleted. Always returns a
     * fresh ReturnMessage, whatever the DAO calls did.
     */
    public ReturnMessage updateKeyTimeStamp(int realUserId, long curServerTime)
    {
        ReturnMessage returnMsg = new ReturnMessage();
        TimestampDAO timestampDAO = AppFactory.getTimestampDAO();
        if (timestampDAO.insertOrUpdate('f', realUserId, curServerTime))
        {
            AppFactory.getTimestampDAO().delete('f', realUserId, 0, curServerTime - 1);
        }
        return returnMsg;
    }
    
    /**
     * Records [startTime, endTime] as loaded for the user; loadEventIds and both pull methods look
     * these ranges up to decide whether the cache can be used.
     */
    public ReturnMessage updateConfUpdateTime(int realUserId, long startTime, long endTime)
    {
        ConfUpdateTimeDao confUpdateTimeDao = AppFactory.getDBDao(ConfUpdateTimeDao.class);
        return confUpdateTimeDao.insertConfUpdateTime(startTime, endTime, realUserId);
    }
    
    /**
     * Leaves the brief list unchanged and returns the distinct formatted dates of briefs with a
     * positive eventId, in first-seen order. Null or empty input gives null; a list whose eventIds
     * are all <= 0 gives an empty list.
     */
    public List<String> removeDuplicateConfBrief(ConfBriefResponse confBriefResponse)
    {
        if (confBriefResponse == null || VerifyUtil.isNullOrEmpty(confBriefResponse.confBriefBeanList))
        {
            return null;
        }
        
        List<ConfBriefBean> confBriefBeanList = confBriefResponse.confBriefBeanList;
        List<String> monthList = new ArrayList<String>();
        for (Iterator<ConfBriefBean> iterator = confBriefBeanList.iterator(); iterator.hasNext();)
        {
            ConfBriefBean confBriefBean = iterator.next();
            if (confBriefBean.eventId <= 0)
            {
                continue;
            }
            
            // The brief's startTime is multiplied by 1000 before conversion, then formatted with
            // DateUtil pattern code 2; the contains check keeps one entry per distinct string.
            String month = DateUtil.formatDate(DateUtil.convertTimestampToDate(confBriefBean.startTime * 1000L), 2);
            if (!monthList.contains(month))
            {
                monthList.add(month);
            }
        }
        return monthList;
    }
    
    /**
     * Expansion must run first so the occurrences of recurring conferences inside the window are
     * stored before the date query reads them.
     */
    public ReturnMessage queryExistConfDates(int realUserId, long startTime, long endTime)
    {
        calculateRecurrentTime(realUserId, startTime, endTime);
        
        ConferenceDAO conferenceDAO = AppFactory.getDBDao(ConferenceDAO.class);
        return conferenceDAO.queyExsistConfDates(realUserId, startTime, endTime);
    }
    
    /**
     * For each recurring conference that the DAO returns for the window, generates occurrence
     * times up to endTime and saves any it produces. Returns the DAO query message, not the save
     * results, and stops early with that message when the query fails or finds nothing.
     */
    public ReturnMessage calculateRecurrentTime(int realUserId, long startTime, long endTime)
    {
        ReturnMessage returnMsg = AppFactory.getConferenceDAO().queryMaxRecurrentConfTimeList(realUserId,
            startTime,
            endTime,
            0);
        if (returnMsg == null || !returnMsg.isSuccessFul() || returnMsg.body == null)
        {
            return returnMsg;
        }
        List<Conference> confList = (List<Conference>)returnMsg.body;
        if (VerifyUtil.isNullOrEmpty(confList))
        {
            return returnMsg;
        }
        
        for (Conference maxRecurrentConf : confList)
        {
            LogUtil.i(TAG, "calculateRecurrentTime-> need calculate.maxRecurrentConf= %s", maxRecurrentConf.toString());
            List<RecurrentConfTime> timeList = ParseRecurrentTime.getInstance().getCandidates(maxRecurrentConf, endTime);
            if (!VerifyUtil.isNullOrEmpty(timeList))
            {
                AppFactory.getConferenceDAO().saveRecurrentConfTime(timeList);
            }
        }
        return returnMsg;
    }
    
    /**
     * Fetches server-side changes since the stored 'f' time and persists their details. Runs at
     * most once per user until the flag is reset or cleared, needs an earlier full load for its
     * baseline, and on success moves the baseline to the server's current time.
     */
    public ReturnMessage getChangedConfInfoList(int shareUserId, long startTime)
    {
        LogUtil.i(TAG, " getChangedConfInfoList-> start.shareUserId = %d", shareUserId);
        ReturnMessage returnMsg = new ReturnMessage();
        int realUserId = getRealUserId(shareUserId);
        
        Boolean confUpdateValue = getConfUpdateValue(realUserId);
        // Flag already true: no network call; errorCode 0 with a null body, which callers treat as
        // success.
        if (confUpdateValue != null && confUpdateValue)
        {
            LogUtil.i(TAG, " getChangedConfInfoList-> confUpdateValue = true. already updated,return.");
            returnMsg.errorCode = 0;
            return returnMsg;
        }
        
        TimestampDAO timestampDAO = AppFactory.getDBDao(TimestampDAO.class);
        long initTimeStamp = timestampDAO.queryMax('f', realUserId);
        LogUtil.i(TAG, " getChangedConfInfoList-> TimestampDAO MAX ActionTime = %d", initTimeStamp);
        // No baseline yet: errorCode -1 makes loadEventIds fall back to a full load and the pull
        // methods use the stored range edge instead.
        if (initTimeStamp == 0)
        {
            returnMsg.errorCode = -1;
            return returnMsg;
        }
        
        LogUtil.i(TAG, " getChangedConfInfoList-> getChangedConfBriefList begin.");
        returnMsg = getChangedConfBriefList(shareUserId, initTimeStamp);
        if (returnMsg == null || !returnMsg.isSuccessFul() || returnMsg.body == null)
        {
            if (returnMsg != null)
            {
                LogUtil.e(TAG, " getChangedConfInfoList-> getChangedConfBriefList failed.errorCode=%d.return",
                    returnMsg.errorCode);
                // On server error code 4055 the user's ranges, timestamps and flag are reset and
                // the recurring set is reloaded in the background; the failure is still returned.
                if (returnMsg.errorCode == 4055)
                {
                    resetAllTimeStamp(realUserId);
                    // Runs on ThreadPool.COMMON_THREAD_POOL, so this method returns without
                    // waiting for the reload.
                    new LoadAllRecurrenceConfTask(shareUserId, null).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                }
            }
            return returnMsg;
        }
        ConfBriefResponse confBriefResponse = (ConfBriefResponse)returnMsg.body;
        
        LogUtil.i(TAG,
            " getChangedConfInfoList-> getConfDetailByBrief begin.returnCurServerTime = %d",
            confBriefResponse.curServerTime);
        
        long startDate = startTime;
        // A startTime of 0 means today at 00:00. Example: startTime 0 gives a detail window from
        // today's midnight to 180 days later via DateUtil.addDays.
        if (startTime == 0)
        {
            startDate = DateUtil.getToday00Time();
        }
        returnMsg = getConfDetailByBrief(shareUserId, confBriefResponse.confBriefBeanList, startDate,
            DateUtil.addDays(startDate, 180));
        if (returnMsg != null && returnMsg.isSuccessFul())
        {
            LogUtil.i(TAG,
                " getChangedConfInfoList-> getConfDetailByBrief success.update CurServerTime = %d",
                confBriefResponse.curServerTime);
            
            // Baseline is advanced before the flag is set, and both happen only when all detail
            // batches succeeded; on failure the old baseline stays, so the same changes are asked
            // for again.
            updateKeyTimeStamp(realUserId, confBriefResponse.curServerTime);
            LogUtil.i(TAG, " getChangedConfInfoList-> update ConfUpdateKey = true");
            putConfUpdateKey(realUserId, true);
        }
        LogUtil.i(TAG, " getChangedConfInfoList-> end.shareUserId = %d,errorCode=%d", shareUserId, returnMsg.errorCode);
        return returnMsg;
    }
    
    /**
     * Clears the user's stored load ranges, calls delete for the 'f' and 'r' timestamp kinds with
     * bounds 0, 0, and sets the change flag to false so the next getChangedConfInfoList does not
     * skip the server.
     */
    private ReturnMessage resetAllTimeStamp(int realUserId)
    {
        LogUtil.i(TAG, " resetAllTimeStamp-> start.realUserId = %d", realUserId);
        ReturnMessage returnMsg = new ReturnMessage();
        ConfUpdateTimeDao confUpdateTimeDao = AppFactory.getDBDao(ConfUpdateTimeDao.class);
        confUpdateTimeDao.clearConfUpdateTimeByUserId(realUserId);
        
        TimestampDAO timestampDAO = AppFactory.getDBDao(TimestampDAO.class);
        timestampDAO.delete('f', realUserId, 0, 0);
        AppFactory.getTimestampDAO().delete('r', realUserId, 0, 0);
        putConfUpdateKey(realUserId, false);
        LogUtil.i(TAG, " resetAllTimeStamp-> end.realUserId = %d", realUserId);
        return returnMsg;
    }
    
    /**
     * Thin logging wrapper around the REST client's change query from beginTime.
     */
    public ReturnMessage getChangedConfBriefList(int shareUserId, long beginTime)
    {
        LogUtil.i(TAG, " getChangedConfBriefList-> start.shareUserId = %d,actionTime = %d", shareUserId, beginTime);
        ReturnMessage returnMsg = UCConfClient.getInstance().getChangedConfBriefList(shareUserId, beginTime);
        LogUtil.i(TAG, " getChangedConfBriefList-> end.");
        return returnMsg;
    }
    
    /**
     * Thin logging wrapper around the REST client's brief query for the window.
     */
    public ReturnMessage getConfBriefList(int shareUserId, long startTime, long endTime)
    {
        LogUtil.i(TAG,
            " getConfBriefList-> start.shareUserId = %d,startTime = %d,endTime=%d",
            shareUserId,
            startTime,
            endTime);
        ReturnMessage returnMsg = UCConfClient.getInstance().getConfBriefList(shareUserId, startTime, endTime);
        LogUtil.i(TAG, " getConfBriefList-> end");
        return returnMsg;
    }
    
    /**
     * Requests and persists details for the briefs in batches of at most 200 distinct positive
     * event ids. Empty input succeeds with an empty list. A failed batch returns errorCode -1 with
     * no body, although the batches before it are already saved to the database.
     */
    public ReturnMessage getConfDetailByBrief(int shareUserId, List<ConfBriefBean> confBriefBeanList, long startTime,
        long endTime)
    {
        ReturnMessage returnMsg = new ReturnMessage();
        if (VerifyUtil.isNullOrEmpty(confBriefBeanList))
        {
            returnMsg.errorCode = 0;
            returnMsg.body = new ArrayList<Conference>();
            return returnMsg;
        }
        
        LogUtil.i(TAG, " getConfDetailByBrief-> begin.size=%d", confBriefBeanList.size());
        List<Conference> conferenceList = new ArrayList<Conference>();
        List<Long> eventIds = new ArrayList<Long>();
        List<Long> addedEventIds = new ArrayList<Long>();
        for (Iterator<ConfBriefBean> iterator = confBriefBeanList.iterator(); iterator.hasNext();)
        {
            ConfBriefBean confBriefBean = iterator.next();
            if (confBriefBean.eventId <= 0)
            {
                continue;
            }
            
            // addedEventIds is never cleared, so an id seen in an earlier, already sent batch is
            // also skipped.
            if (!addedEventIds.contains(confBriefBean.eventId))
            {
                eventIds.add(confBriefBean.eventId);
                addedEventIds.add(confBriefBean.eventId);
            }
            
            // Checked after each new id. Example: 450 distinct ids gives batches of 200 and 200
            // inside the loop and the last 50 after it.
            if (eventIds.size() >= 200)
            {
                ReturnMessage requestMsg = requestConferenceInfoByIds(shareUserId, startTime, endTime, eventIds);
                if (requestMsg == null || !requestMsg.isSuccessFul())
                {
                    returnMsg.errorCode = -1;
                    return returnMsg;
                }
                else
                {
                    if (requestMsg.body != null)
                        conferenceList.addAll((List<Conference>)requestMsg.body);
                    // Only the pending batch is cleared after a successful request; the
                    // accumulated conferences stay in conferenceList.
                    eventIds.clear();
                }
            }
        }
        
        if (eventIds.size() > 0)
        {
            ReturnMessage requestMsg = requestConferenceInfoByIds(shareUserId, startTime, endTime, eventIds);
            if (requestMsg == null || !requestMsg.isSuccessFul())
            {
                returnMsg.errorCode = -1;
                return returnMsg;
            }
            else
            {
                if (requestMsg.body != null)
                    conferenceList.addAll((List<Conference>)requestMsg.body);
            }
        }
        
        // Sorted once by Conference's natural order after every batch has been merged.
        Collections.sort(conferenceList);
        returnMsg.errorCode = 0;
        returnMsg.body = conferenceList;
        return returnMsg;
    }
    
    // shareUserId<=0 代表当前登录用户，shareUserId>0 代表分享用户
    private int getRealUserId(int shareUserId)
    {
        return shareUserId > 0 ? shareUserId : MyApplication.getInstance().getAppUserId();
    }
    
    /**
     * Loads the page of 12 conferences before start for a pull-down. The cache is used when a
     * stored range matches start and the change update works; the server is asked only for what
     * the cache cannot supply, and the result is always a final database query.
     */
    public ReturnMessage pullDownHistoryConfList(long start, int shareUserId, long pullUpMinEventId)
    {
        int realUserId = getRealUserId(shareUserId);
        // ConfUpdateTime 不存在或 变更已执行（执行完成后更新键值 confUpdateMap 为 true）
        long dbStartTime = start;
        // Stays 0 unless a partially filled cache page supplies the boundary conference's eventID
        // for the server request.
        long realPullUpMinEventId = 0;
        ConfUpdateTimeDao confUpdateTimeDao = AppFactory.getDBDao(ConfUpdateTimeDao.class);
        // Looks for a stored loaded range matching start; without one, the server is asked for
        // history before start itself.
        ReturnMessage result = confUpdateTimeDao.queryExistUpdateTime(start, realUserId);
        if (result != null && result.isSuccessFul() && result.body != null)
        {
            ConfUpdateTime existConfUpdateTime = (ConfUpdateTime)result.body;
            LogUtil.i(TAG, "pullDownHistoryConfList-> Exist conf " + existConfUpdateTime.toString());
            // 将变更的和新加的会议记录更新到本地DB
            result = getChangedConfInfoList(shareUserId, start);
            if (result != null && result.isSuccessFul())
            {
                // 从 DB 中向下加载本地缓存 12 条会议
                result = queryConferenceListFromDB(realUserId,
                    existConfUpdateTime.startTime,
                    start,
                    12,
                    false,
                    pullUpMinEventId);
                if (result != null && result.isSuccessFul() && result.body != null)
                {
                    List<Conference> queryConferenceList = (List<Conference>)result.body;
                    if (VerifyUtil.isNullOrEmpty(queryConferenceList))
                    {
                        // Nothing cached between the range start and start, so the server fetch
                        // begins at the range's older edge.
                        dbStartTime = existConfUpdateTime.startTime;
                    }
                    else if (queryConferenceList.size() >= 12)
                    {
                        // A full page of 12 from the cache is returned as is, with no server
                        // request and no range update.
                        return result;
                    }
                    else
                    {
                        // Fewer than 12 cached: the first returned conference becomes the server
                        // boundary, and its eventID is passed as the filter.
                        Conference firstConf = queryConferenceList.get(0);
                        dbStartTime = firstConf.startTime;
                        realPullUpMinEventId = firstConf.eventID;
                    }
                }
            }
            else
            {
                // Change update failed: the fetch goes from the range's start edge, and the
                // caller's eventId filter is dropped for the final database query.
                dbStartTime = existConfUpdateTime.startTime;
                pullUpMinEventId = 0;
            }
        }
        
        // 加载从 开始时间start 至服务器端 向下加载最近12条数据
        result = requestConfList(shareUserId, (long)0, dbStartTime, PULL_DOWN_HISTORY, realPullUpMinEventId);
        // Only a successful server page with a body updates the stored ranges; otherwise the
        // database query below still runs.
        if (result != null && result.isSuccessFul() && result.body != null)
        {
            // 会议更新时间保存。将已加载的会议信息记录时间保存到本地DB
            Conference[] confArray = getMinMaxStartTimeConf((List<Conference>)result.body);
            if (confArray != null && confArray.length == 2)
            {
                if (confArray[0] != null)
                {
                    // Records from the first non-recurrent fetched conference up to dbStartTime.
                    // Example: dbStartTime 5000 and fetched non-recurrent starts 3000 and 4000
                    // record 3000..5000; an all-recurrent page records nothing.
                    updateConfUpdateTime(realUserId, confArray[0].startTime, dbStartTime);
                }
            }
        }
        
        // The page is read back from the database, so server rows just saved and older cached rows
        // come back together in the DAO's order.
        return queryConferenceListFromDB(realUserId,
            (long)0,
            start,
            12,
            false,
            pullUpMinEventId);
    }
    
    /**
     * Mirror of pullDownHistoryConfList for newer conferences: the cache is read upward from
     * endTime to the range's end edge, the server is asked forward for what remains, and the span
     * fetched is recorded. The result comes from the database unless the cache already held 12.
     */
    public ReturnMessage pullUpUpdateConfList(long endTime, int shareUserId, long pullUpMinEventId)
    {
        LogUtil.i(TAG, "pullUpUpdateConfList-> enter. startTime=%d,eventIdFilter=%d", endTime, pullUpMinEventId);
        long startTime1 = System.currentTimeMillis();
        int realUserId = getRealUserId(shareUserId);
        
        // 当前会议开始时间
        long startTime = endTime;
        // 本次数据库查询时间区间的最小EventID
        long realPullUpMinEventId = 0;
        ConfUpdateTimeDao confUpdateTimeDao = AppFactory.getDBDao(ConfUpdateTimeDao.class);
        // Matches a stored range against endTime; its endTime field is the newer edge from which
        // the server fetch continues.
        ReturnMessage result = confUpdateTimeDao.queryExistUpdateTime(endTime, realUserId);
        if (result != null && result.isSuccessFul() && result.body != null)
        {
            ConfUpdateTime existConfUpdateTime = (ConfUpdateTime)result.body;
            LogUtil.i(TAG, "pullUpUpdateConfList-> Exist conf " + existConfUpdateTime.toString());
            // 将变更的和新加的会议记录更新到本地DB
            result = getChangedConfInfoList(shareUserId, endTime);
            if (result != null && result.isSuccessFul())
            {
                // 从 DB 中向上加载本地缓存 12 条会议
                result = queryConferenceListFromDB(realUserId,
                    endTime,
                    existConfUpdateTime.endTime,
                    12,
                    true,
                    pullUpMinEventId);
                if (result != null && result.isSuccessFul() && result.body != null)
                {
                    List<Conference> queryConferenceList = (List<Conference>)result.body;
                    if (VerifyUtil.isNullOrEmpty(queryConferenceList))
                    {
                        // Nothing cached above endTime: fetch from the range's newer edge with no
                        // eventId filter.
                        startTime = existConfUpdateTime.endTime;
                    }
                    else if (queryConferenceList.size() >= 12)
                    {
                        LogUtil.i(TAG, "pullUpUpdateConfList-> getChangedConfInfoList success.existConfSize = %d",
                            queryConferenceList.size());
                        // 12 cached conferences fill the page, so the server is not asked.
                        return result;
                    }
                    else
                    {
                        // Partial page: the last returned conference's start time and eventID
                        // become the server boundary.
                        Conference lastConf = queryConferenceList.get(queryConferenceList.size() - 1);
                        startTime = lastConf.startTime;
                        realPullUpMinEventId = lastConf.eventID;
                    }
                }
            }
            else
            {
                LogUtil.i(TAG, " pullUpUpdateConfList-> getChangedConfInfoList failed!");
                // Change update failed: the fetch starts at the range's newer edge and cached rows
                // are not read first.
                startTime = existConfUpdateTime.endTime;
            }
        }
        
        // 加载从(最后/当前)会议开始时间 至 结束时间 12条数据
        LogUtil.i(TAG, " pullUpUpdateConfList-> requestConfList count=12.startTime = %d,eventIdFilter = %d",
            startTime,
            pullUpMinEventId);
        // Passes 0 as the end bound with forward=true; the page size of 12 is fixed inside
        // requestConfList.
        result = requestConfList(shareUserId, startTime, 0, PULL_UP_UPDATE, realPullUpMinEventId);
        
        if (result != null && result.isSuccessFul() && result.body != null)
        {
            // 会议更新时间保存。将已加载的会议信息记录时间保存到本地DB
            Conference[] confArray = getMinMaxStartTimeConf((List<Conference>)result.body);
            if (confArray != null && confArray.length == 2)
            {
                // Slot 1 is the last non-recurrent conference after sorting, so the recorded range
                // runs from startTime to its start; an all-recurrent page records nothing.
                if (confArray[1] != null)
                {
                    LogUtil.i(TAG, " pullUpUpdateConfList-> updateConfUpdateTime startTime = %d,endTime=%d",
                        startTime,
                        confArray[1].startTime);
                    updateConfUpdateTime(realUserId, startTime, confArray[1].startTime);
                }
            }
        }
        
        LogUtil.i(TAG, " pullUpUpdateConfList-> queryConferenceListFromDB .end");
        // Passes 0 as the end bound; the caller's eventId filter, not realPullUpMinEventId, is
        // used for the final read.
        result = queryConferenceListFromDB(realUserId,
            endTime,
            0,
            12,
            true,
            pullUpMinEventId);
        
        long endTime1 = System.currentTimeMillis();
        LogUtil.d(TAG, " pullUpUpdateConfList-> time diff =  %d (ms)", (endTime1 - startTime1));
        return result;
    }
    
    /**
     * Null means no entry yet; getChangedConfInfoList treats null the same as false and queries
     * the server.
     */
    public Boolean getConfUpdateValue(Integer realUserId)
    {
        return confUpdateMap.get(realUserId);
    }
    
    public void putConfUpdateKey(Integer realUserId, Boolean value)
    {
        // Recreates the map if it is null before storing the flag.
        if (confUpdateMap == null)
            confUpdateMap = new HashMap<Integer, Boolean>();
        confUpdateMap.put(realUserId, value);
    }
    
    public void removeConfUpdateKey(Integer realUserId)
    {
        if (VerifyUtil.isNullOrEmpty(confUpdateMap))
        {
            return;
        }
        confUpdateMap.remove(realUserId);
    }
    
    /**
     * Clears every user's flag, so each user's next getChangedConfInfoList goes to the server
     * again.
     */
    public void clearConfUpdateKey()
    {
        confUpdateMap.clear();
    }
    
    /**
     * Asks the server for one page of 12 from offset 0, saves it (with calendar sync for the
     * logged-in user), and on success puts the fetched list back as the body because the save
     * message carries no conference list. A failed request is returned unchanged without saving.
     */
    public ReturnMessage requestConfList(int shareUserId, long startTime, long endTime, int pullType,
        long pullUpMinEventId)
    {
        int realUserId = getRealUserId(shareUserId);
        LogUtil.i(TAG, " requestConfList->begin refresh " + realUserId + " start Time:" + startTime + " endTime:"
            + endTime + " limit: 12");
        boolean forward = pullType == PULL_DOWN_HISTORY ? false : true;
        ReturnMessage returnMessage = UCConfClient.getInstance().requestConfList(shareUserId,
            startTime,
            endTime,
            0,
            12,
            pullUpMinEventId,
            forward);
        
        if (returnMessage == null || !returnMessage.isSuccessFul())
        {
            return returnMessage;
        }
        
        List<Conference> conferenceList = (List<Conference>)returnMessage.body;
        returnMessage = saveOrUpdateConferenceList(shareUserId, conferenceList);
        
        if (returnMessage != null && returnMessage.isSuccessFul())
        {
            returnMessage.body = conferenceList;
            return returnMessage;
        }
        
        return returnMessage;
    }
    
    /**
     * Sorts the list in place by Conference's natural order, then returns {first non-recurrent,
     * last non-recurrent}; either slot is null when the list has only recurring conferences, and
     * the result is null for a null or empty list.
     */
    private Conference[] getMinMaxStartTimeConf(List<Conference> confList)
    {
        if (VerifyUtil.isNullOrEmpty(confList))
        {
            return null;
        }
        Conference[] confArray = new Conference[2];
        
        Collections.sort(confList);
        
        // 求MinStartTime
        for (int i = 0; i < confList.size(); i++)
        {
            Conference startConf = confList.get(i);
            if (!startConf.isRecurrent)
            {
                confArray[0] = startConf;
                break;
            }
        }
        
        // 求MaxStartTime
        for (int j = confList.size() - 1; j >= 0; j--)
        {
            Conference endConf = confList.get(j);
            if (!endConf.isRecurrent)
            {
                confArray[1] = endConf;
                break;
            }
        }
        return confArray;
    }
    
    /**
     * Queries the database from the current time in seconds and returns the first conference the
     * DAO gives back, or null when the query fails or finds nothing.
     */
    public Conference queryLatestNextConf(int shareUserId)
    {
        int realShareUserId = getRealUserId(shareUserId);
        long todayTime = DateUtil.getCurrentTimeSeconds();
        ReturnMessage message =
            AppFactory.getDBDao(ConferenceDAO.class).queryConferenceList(false,
                false,
                realShareUserId,
                todayTime,
                0,
                2);
        if (message != null && message.isSuccessFul() && message.body != null)
        {
            List<Conference> confList = (List<Conference>)message.body;
            if (VerifyUtil.isNullOrEmpty(confList))
            {
                return null;
            }
            else
            {
                return confList.get(0);
            }
        }
        return null;
    }
    
    /**
     * Syncs the share-user list and tracks progress through ConferenceMgrImpl's state: 1 while
     * requesting, 2 after a successful sync, 0 on failure. On success a non-empty list is saved
     * and an empty or missing body deletes all share users; the answer is then the locally stored
     * list, not the server message.
     */
    public ReturnMessage requestShareListFromServer()
    {
        ConferenceMgrImpl.getInstance().setFirstSyncShareListState(1);
        ReturnMessage msg = UCConfClient.getInstance().requestShareList();
        if (msg.isSuccessFul())
        {
            
            if (msg.body != null)
            {
                List subscribeList = (List)msg.body;
                if (!VerifyUtil.isNullOrEmpty(subscribeList))
                {
                    ConferenceDAO dao = AppFactory.getConferenceDAO();
                    dao.saveShareList(subscribeList);
                }
                else
                {
                    AppFactory.getConferenceDAO().delAllShareUser();
                }
            }
            else
            {
                AppFactory.getConferenceDAO().delAllShareUser();
            }
            
            ConferenceMgrImpl.getInstance().setFirstSyncShareListState(2);
            
            return ConferenceMgrImpl.getInstance().getShareUserListFromLocal();
            
        }
        else
        {
            ConferenceMgrImpl.getInstance().setFirstSyncShareListState(0);
        }
        return msg;
    }
    
    /**
     * Single-id form: the id is turned into the string form and goes through the same
     * request-and-save path as the batch.
     */
    public ReturnMessage requestConferenceInfoById(int shareUserId, long startTime, long endTime, long eventId)
    {
        LogUtil.i(TAG,
            "requestConfDetailByEventId->shareUderId=%d,startTime=%d,endTime=%d,eventId=%d",
            shareUserId,
            startTime,
            endTime,
            eventId);
        
        ReturnMessage returnMessage = requestConferenceInfoByIds(shareUserId, startTime, endTime, String.valueOf(eventId));
        LogUtil.i(TAG, "requestConfDetailByEventId->saveConference end");
        return returnMessage;
    }
    
    /**
     * Joins the positive ids with ';' and drops the trailing separator. Example: [5, -1, 7]
     * becomes "5;7". A null or empty list, or one with no positive ids, is sent as an empty
     * string.
     */
    public ReturnMessage requestConferenceInfoByIds(int shareUserId, long startTime, long endTime,
        List<Long> eventIds)
    {
        StringBuffer strBuff = new StringBuffer();
        String evenIds = "";
        if (!VerifyUtil.isNullOrEmpty(eventIds))
        {
            for (Long eventId : eventIds)
            {
                if (eventId <= 0)
                    continue;
                strBuff.append(eventId);
                strBuff.append(";");
            }
            evenIds = strBuff.toString();
            
            if (evenIds.endsWith(";"))
            {
                evenIds = evenIds.substring(0, evenIds.length() - 1);
            }
        }
        return requestConferenceInfoByIds(shareUserId, startTime, endTime, evenIds);
    }
    
    /**
     * Requests details for the ';'-separated ids and saves them through
     * saveOrUpdateConferenceList, so the logged-in user's device calendar is updated too. On a
     * successful save the body is reset to the fetched list; a failed or empty response is
     * returned unchanged.
     */
    public ReturnMessage requestConferenceInfoByIds(int shareUserId, long startTime, long endTime, String eventIds)
    {
        LogUtil.d(TAG,
            "requestBatchConfDetail->start request conference detail.shareUserId = %d, eventIds = %s, startTime = %d, endTime = %d, eventId = %s",
            shareUserId,
            eventIds,
            startTime,
            endTime,
            eventIds);
        ReturnMessage returnMessage =
            UCConfClient.getInstance().requestConferenceDetail(shareUserId, startTime, endTime, eventIds);
        
        if (returnMessage != null && returnMessage.isSuccessFul() && returnMessage.body != null)
        {
            
            List<Conference> conferenceList = (List<Conference>)returnMessage.body;
            returnMessage = saveOrUpdateConferenceList(shareUserId, conferenceList);
            
            if (returnMessage != null && returnMessage.isSuccessFul())
            {
                returnMessage.body = conferenceList;
                return returnMessage;
            }
            
            return returnMessage;
            
        }
        else
        {
            LogUtil.i(TAG, "requestBatchConfDetail-> no conf return for");
            
        }
        return returnMessage;
    }
    
    /**
     * Recurring conferences are expanded for the window before the query so their occurrences can
     * appear in the page; both steps are timed for debug logs.
     */
    public ReturnMessage queryConferenceListFromDB(int realUserId, long startTime, long endTime, int limit,
        boolean isPullUp, long pullUpMinEventId)
    {
        //同步产生会议时间表
        long startTime1 = System.currentTimeMillis();
        calculateRecurrentTime(realUserId, startTime, endTime);
        long endTime1 = System.currentTimeMillis();
        LogUtil.d(TAG,
            "queryConferenceListFromDB->calculateRecurrentTime time diff = %d",
            (endTime1 - startTime1));
        
        ConferenceDAO conferenceDAO = AppFactory.getConferenceDAO();
        ReturnMessage returnMessage =
            conferenceDAO.queryConferenceList(realUserId, startTime, endTime, limit, isPullUp, pullUpMinEventId);
        long endTime2 = System.currentTimeMillis();
        LogUtil.d(TAG, "queryConferenceListFromDB->queryConferenceList time diff = %d", (endTime2 - endTime1));
        return returnMessage;
    }
    
    /**
     * 保存和修改会议(单个会议)<br>
     * exclude：对于重复循环会议，此参数只需要在更新会议的某一次循环的情况下非空，其他情况下为null<br>
     */
    public synchronized ReturnMessage saveOrUpdateConference(int shareUserId, Conference conference,
        RecurrentConfExclude exclude)
    {
        if (null == conference)
        {
            return new ReturnMessage(-1);
        }
        
        // A recurring conference that arrives without occurrence times has them generated here,
        // with 0 as the end argument, before it is stored.
        if (conference.isRecurrent && VerifyUtil.isNullOrEmpty(conference.recurrentTimeList))
        {
            conference.recurrentTimeList = ParseRecurrentTime.getInstance().getCandidates(conference, 0);
        }
        
        ReturnMessage returnMessage = AppFactory.getConferenceDAO().saveOrUpdateConference(conference);
        Conference tmpConference = null;
        if (null != exclude)
        {
            returnMessage = AppFactory.getConferenceDAO().saveRecurrentConfExcept(exclude);
            if (returnMessage != null && returnMessage.isSuccessFul())
            {
                ReturnMessage tmpConferenceMsg = AppFactory.getConferenceDAO().queryConference(exclude.eventId, 0);
                if (tmpConferenceMsg != null && tmpConferenceMsg.isSuccessFul())
                {
                    tmpConference = (Conference)tmpConferenceMsg.body;
                }
            }
        }
        
        // Runs whether or not the save succeeded, cancelling the stored instances whose parent is
        // this eventID.
        if (conference.isChangedCycleRole())
        {
            // 若从周期转为非周期，需要取消对应的非周期会议实例
            AppFactory.getConferenceDAO().cancelConfByParentEventId(conference.eventID);
        }
        
        // Only the logged-in user's conferences (shareUserId <= 0) are written to the device
        // calendar, and only after a successful save.
        if ((returnMessage != null && returnMessage.isSuccessFul()) && shareUserId <= 0) // 自身会议管理
        {
            // 更新会议后，同步日历
            List<Conference> conferenceList = new ArrayList<Conference>();
            conferenceList.add(conference);
            if (tmpConference != null)
            {
                conferenceList.add(tmpConference);
            }
            CalendarUtil.syncWriteOrDeleteCalendar(conferenceList, false);
        }
        
        return returnMessage;
    }
    
    /**
     * 更新/保存一组会议<br>
     */
    public ReturnMessage saveOrUpdateConferenceList(int shareUserId, List<Conference> conferenceList)
    {
        LogUtil.i(TAG, "saveOrUpdateConferenceList enter");
        if (VerifyUtil.isNullOrEmpty(conferenceList))
        {
            return new ReturnMessage(0);
        }
        
        ReturnMessage returnMessage = AppFactory.getConferenceDAO().saveOrUpdateConferenceList(conferenceList);
        if ((returnMessage != null && returnMessage.isSuccessFul()) && shareUserId <= 0)
        {
            CalendarUtil.syncWriteOrDeleteCalendar(conferenceList);
        }
        return returnMessage;
    }
    
    /**
     * Loads every recurring conference once per user: a positive 'r' timestamp means done, and
     * errorCode 0 is returned with no request. A failed fetch leaves 'r' unset so the next call
     * tries again.
     */
    public ReturnMessage loadAllRecurrenceConf(int shareUserId)
    {
        LogUtil.i(TAG, " loadAllRecurrenceConf-> shareUserId= %d", shareUserId);
        
        int realUserId = getRealUserId(shareUserId);
        ReturnMessage returnMsg = new ReturnMessage();
        TimestampDAO timestampDAO = AppFactory.getTimestampDAO();
        long actionTime = timestampDAO.queryMax('r', realUserId);
        if (actionTime > 0)
        {
            LogUtil.i(TAG, " loadAllRecurrenceConf-> actionTime= %d.already loaded.return", actionTime);
            returnMsg.errorCode = 0;
            return returnMsg;
        }
        else
        {
            returnMsg = UCConfClient.getInstance().getAllRecurrenceConf(shareUserId, 0, 0);
            if (returnMsg == null || !returnMsg.isSuccessFul() || returnMsg.body == null)
            {
                LogUtil.e(TAG, "loadAllRecurrenceConf-> failed");
            }
            else
            {
                List<Conference> allRecurrentConfs = (List<Conference>)returnMsg.body;
                if (!VerifyUtil.isNullOrEmpty(allRecurrentConfs))
                {
                    returnMsg = AppFactory.getConferenceDAO().saveOrUpdateConferenceList(allRecurrentConfs);
                }
                
                // An empty server list still counts as success and sets the 'r' mark, so it is not
                // fetched again.
                if (returnMsg != null && returnMsg.isSuccessFul())
                {
                    AppFactory.getTimestampDAO().insertOrUpdate('r', realUserId, System.currentTimeMillis());
                }
            }
            return returnMsg;
        }
    }
    
    /**
     * 取消会议(单个数据删除)<br>
     */
    public ReturnMessage cancelConf(int shareUserId, Conference conference)
    {
        ReturnMessage returnMsg = new ReturnMessage();
        if (conference.isRecurrent && conference.oriStartTime > 0) // 循环会议
        {
            RecurrentConfExclude exclude = new RecurrentConfExclude(conference.eventID, conference.oriStartTime);
            returnMsg = AppFactory.getConferenceDAO().saveRecurrentConfExcept(exclude);
        }
        else
        {
            returnMsg = AppFactory.getConferenceDAO().cancelConf(conference.eventID);
            if ((returnMsg != null && returnMsg.isSuccessFul()) && shareUserId <= 0)
            {
                CalendarUtil.syncDeleteCalendar(conference);
            }
            if (conference.isRecurrent) // 循环跟非循环-取消周期
            {
                AppFactory.getConferenceDAO().cancelConfByParentEventId(conference.eventID);
            }
        }
        return returnMsg;
    }
    
    /**
     * Runs loadAllRecurrenceConf for each contact, one after another on the calling thread, and
     * discards the results. The logged-in user is mapped to shareUserId 0 so their conferences use
     * the own-user path.
     */
    public void loadAllRecurrenceConf(List<Contacter> contacterList)
    {
        if (VerifyUtil.isNullOrEmpty(contacterList))
        {
            return;
        }
        
        // 加载所有循环会议
        for (Contacter contacter : contacterList)
        {
            int shareUserId = contacter.userID == MyApplication.getInstance().getAppUserId() ? 0 : contacter.userID;
            ConfCalendarMgr.getInstance().loadAllRecurrenceConf(shareUserId);
        }
    }
    
}
