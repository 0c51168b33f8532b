/*
 * Keeps the phone's system calendar and the app's conference records in step, in both directions.
 * Outbound, modifyConferenceFromCalendar decides for each conference whether to insert, update or
 * delete a calendar event. It builds rows with createCalendarContentValues and writes them through
 * the ContentResolver; initCalendar stores that resolver, its URIs and the target calendar id in
 * static fields. Inbound, parseICalendar turns iCalendar text into Conference objects, and
 * checkLocalAfterSyncFromExchange reads the bound account's events in a time window, matches them
 * to database conferences by external id or event id, and queues CalendarSyncTask jobs that
 * create, update or cancel server conferences. Most public methods are static synchronized, so
 * they share one class lock over these static fields, and initCalendar must run before any method
 * that uses the fields directly.
 */
package com.sellelor.uc.base.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.ConferenceDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferencePart;
import com.sellelor.uc.biz.conf.SyncCalendarTask;
import com.sellelor.uc.biz.conf.recurrent.ParseRecurrentTime;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfExclude;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfProperty;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.biz.settings.CalendarBindInfo;
import com.sellelor.uc.biz.settings.CalendarEventSyncInfo;
import com.sellelor.uc.biz.settings.CalendarSyncTask;
import com.sellelor.uc.biz.settings.UserInfo;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.ComponentList;
import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.DateList;
import net.fortuna.ical4j.model.NumberList;
import net.fortuna.ical4j.model.Parameter;
import net.fortuna.ical4j.model.ParameterList;
import net.fortuna.ical4j.model.Period;
import net.fortuna.ical4j.model.PeriodList;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.TimeZone;
import net.fortuna.ical4j.model.WeekDay;
import net.fortuna.ical4j.model.WeekDayList;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.parameter.PartStat;
import net.fortuna.ical4j.model.parameter.Role;
import net.fortuna.ical4j.model.property.Attendee;
import net.fortuna.ical4j.model.property.ExDate;
import net.fortuna.ical4j.model.property.RDate;
import net.fortuna.ical4j.model.property.RRule;
import net.fortuna.ical4j.model.property.Status;
import net.fortuna.ical4j.model.property.XProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state: the provider URIs, the resolver, the chosen calendar id and the two
 * sync maps are all static. Every synchronized static method locks on CalendarUtil.class, so a
 * slow provider query in one of them blocks all the other synchronized calls.
 */
public class CalendarUtil {
    private static String TAG = "CalendarUtil";
    /**
     * Null until initCalendar runs. getLocatAccountId, getCalendarByAccountId, isConferenceExist,
     * initCalendarId and checkLocalAfterSyncFromExchange test this field for null to decide
     * whether initialization is still needed.
     */
    private static String calanderURL;
    /**
     * Events table URI set by initCalendar. _delConferenceByIdFromCalendar,
     * addConferenceToCalendarByAPI, updateConferenceToCalendarByAPI and isConferenceExist build
     * their URIs from it, so they depend on initCalendar having run.
     */
    private static String calanderEventURL;
    /**
     * The reminders and attendees URIs start as empty strings rather than null, and initCalendar
     * fills them together with the two fields above.
     */
    private static String calanderRemiderURL = "";
    private static String calanderAttendeesURL = "";
    // exchange 账户类型
    public static final String HTC_MAIL_TYPE = "com.htc.android.mail.eas";
    /**
     * accountExist matches these account-type constants against Account.type. HTC_MAIL_TYPE is
     * also compared with the bound source id, to pick the iCalGUID sync column and to skip the
     * tasks calendar when choosing a target calendar.
     */
    public static final String SAMSUNG_EXCHANGE_TYPE = "com.samsung.android.exchange";
    public static final String COMMON_EXCHANGE_TYPE = "com.android.exchange";
    public static final String GOOGLE_EXCHANGE_TYPE = "com.google.android.gm.exchange";
    private static CalendarBuilder calendarBuild;
    /**
     * Provider _id of the calendar that new events go into, kept as a string. initCalendar clears
     * it and then picks the bound account's calendar or the first calendar row;
     * createCalendarContentValues writes it into calendar_id.
     */
    private static String calId;
    /**
     * Resolver taken from the context passed to the most recent initCalendar call.
     */
    private static ContentResolver contentResolver;
    /**
     * Millisecond wall-clock stamps. updateCalendarTime is set just before each event write or
     * delete, and updateRemindCalendarTime just after each reminder insert. They are volatile, so
     * other threads see the latest value without taking the class lock.
     */
    public static volatile long updateCalendarTime = 0;
    public static volatile long updateRemindCalendarTime = 0;
    /**
     * Path of a temp.ics file under external storage, assigned by initCalendar when it finds a
     * calendar.
     */
    private static String filePath;

    /**
     * Shortcut that deletes one conference from the calendar without a completion listener.
     */
    public synchronized static void syncDeleteCalendar(Conference conference) {
        syncDeleteCalendar(conference, null);
    }

    /**
     * A null conference is ignored. Otherwise it is wrapped in a one-item list and handed to the
     * background task with the delete event type, so the work runs off the caller's thread.
     */
    public synchronized static void syncDeleteCalendar(Conference conference, OnTaskFinishListener<ReturnMessage> listener) {
        if (conference == null) {
            return;
        }
        List<Conference> conferences = new ArrayList<Conference>();
        conferences.add(conference);
        syncCalendar(conferences, false, SyncCalendarTask.EVENT_TYPE_DELETE, listener);
    }

    /**
     * Queues write-or-delete sync for the list in its given order, without a listener.
     */
    public synchronized static void syncWriteOrDeleteCalendar(List<Conference> conferences) {
        syncWriteOrDeleteCalendar(conferences, false, null);
    }

    public synchronized static void syncWriteOrDeleteCalendar(List<Conference> conferences, boolean descendSort) {
        syncWriteOrDeleteCalendar(conferences, descendSort, null);
    }

    /**
     * Forwards with EVENT_TYPE_DEFAULT; descendSort and the listener pass unchanged to
     * SyncCalendarTask.
     */
    public synchronized static void syncWriteOrDeleteCalendar(List<Conference> conferences, boolean descendSort,
                                                              OnTaskFinishListener<ReturnMessage> listener) {
        syncCalendar(conferences, descendSort, SyncCalendarTask.EVENT_TYPE_DEFAULT, listener);
    }

    /**
     * 启动同步日程线程
     */
    private synchronized static void syncCalendar(List<Conference> conferences, boolean descendSort, int syncType,
                                                  OnTaskFinishListener<ReturnMessage> listener) {
        // Copies the references into a new list before the task starts, so later adds or removes
        // on the caller's list do not change what the background task iterates. The Conference
        // objects themselves are still shared.
        List<Conference> datas = new ArrayList<Conference>();
        for (Conference confItem : conferences) {
            datas.add(confItem);
        }
        // Runs on the shared COMMON_THREAD_POOL executor; this method returns as soon as the task
        // is queued.
        new SyncCalendarTask(datas, descendSort, syncType, listener).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    /**
     * 将会议同步到系统日历（插入、更新或删除）
     */
    public synchronized static int modifyConferenceFromCalendar(Context context, Conference conference) {
        // Returns -2 without calendar permission and -1 when start and end times are equal. Every
        // other case returns 0, including a dropped change or a write that failed inside the add
        // or update helpers, so 0 does not prove the calendar changed.
        if (!UCPermission.checkCalendar()) {
            LogUtil.w(TAG, "modifyConferenceFromCalendar -> failed, no permission");
            return -2;
        }

        // 会议开始时间和结束时间相同,不合法，不能插入到日历
        if (conference.startTime == conference.endTime) {
            LogUtil.e(
                    TAG,
                    "modifyConferenceFromCalendar->the information of conference is error,startTime is equals the endtime,eventID = %d,startTime&endTime = %d",
                    conference.eventID, conference.startTime);
            return -1;
        }

        // 已取消的会议，或自己拒绝的会议，则删除会议
        if (conference.isCanceled(MyApplication.getInstance().getAppUserId())
                || (conference.getPartInviteState(MyApplication.getInstance().getAppUserId()) == 2)) {
            // A cancelled conference, or one whose invite state for the current user is 2
            // (declined in getConfPartState), is removed from the calendar instead of written. The
            // delete result is ignored and 0 is returned.
            delConferenceByIdFromCalendar(context, conference.eventID);
            return 0;
        }

        // Calendar id 1 is the fallback when no bind exists; when bound, getBindCalId returns the
        // id initCalendar stored in the bind info. This value is only compared with the existing
        // event's calendar_id below, while inserts and updates use the calId field.
        int calendarId = 1; // 如果没有绑定，则使用第一个账户
        // 初始化登录用户的 calId
        if (isBind()) {
            calendarId = (int) CalendarUtil.getBindCalId();
        }
        LogUtil.i(TAG, "modifyConferenceFromCalendar-> calendarId=%d", calendarId);

        // 查找绑定用户下
        OriginalEventsData oldEvent = null;
        // With an external id, the three-argument isExistConference prefers the row carrying that
        // sync id and may delete a second row keyed by eventID. Without one, only the row whose
        // _id equals eventID is found.
        if (!conference.isEmptyExternalId()) { // 有 externalId，查找绑定用户下
            oldEvent = isExistConference(context, conference.eventID, conference.externalId); // 查找绑定用户下是否有相同
        } else {
            // 没有externalId，只查找绑定用户下是否有相同eventID事件，这时的eventID是已在uc服务器创建
            oldEvent = isExistConference(context, conference.eventID);
        }
        if (oldEvent != null) {
            // exchange的会议在exchange中修改
            if (conference.eventSource == 1) {
                LogUtil.i(TAG, "modifyConferenceFromCalendar->Exchange中的会议只能在Exchange中修改，不接受蜜蜂中的修改 conf="
                        + conference.printSimpleConfInfo());
                return 0;
            }

            // In the same calendar, the write happens only when the conference is newer. The
            // calendar side's lastUpdateTime is read from originalInstanceTime, where
            // createCalendarContentValues stores conf.lastUpdateTime, and a zero on either side
            // forces the write. Example: stored 100 and conference 120 gives an update; conference
            // 100 or 90 is dropped with a warning.
            if (oldEvent.calendarId == calendarId) { // 该事件在账户下创建
                if ((conference.lastUpdateTime == 0 || oldEvent.lastUpdateTime == 0)
                        || (oldEvent.lastUpdateTime < conference.lastUpdateTime)) {
                    // Recurring rows are written with rrule and duration but no dtend. So an
                    // existing row that lacks either field, or has a positive dtend, is treated as
                    // a single event. It is replaced by delete then insert, and the insert also
                    // issues a fresh reminder.
                    if (conference.isRecurrent) {
                        if (TextUtils.isEmpty(oldEvent.rRule) || TextUtils.isEmpty(oldEvent.duration)
                                || oldEvent.endtime > 0) {
                            // 原来纪录不是周期事件，需要删除使用新的周期事件
                            delConferenceByIdFromCalendar(context, conference.eventID);
                            addConferenceToCalendarByAPI(context, conference);
                        } else {
                            // Both sides are recurring, so the row is updated in place under its
                            // existing id. The reminders table is not touched on this path.
                            updateConferenceToCalendarByAPI(context, conference, oldEvent.eventId);
                        }
                    } else {
                        if (!TextUtils.isEmpty(oldEvent.rRule) || !TextUtils.isEmpty(oldEvent.duration)) {
                            // 原有纪录是周期事件，不能直接更新，先删除，再写入。
                            LogUtil.i(TAG, "modifyConferenceFromCalendar->原有纪录是周期，不能直接更新，先删除，再写入 conf="
                                    + conference.printSimpleConfInfo());
                            delConferenceByIdFromCalendar(context, conference.eventID);
                            addConferenceToCalendarByAPI(context, conference);
                        } else { // 单场可以直接更新
                            LogUtil.i(TAG, "modifyConferenceFromCalendar->单场可以直接更新 id " + oldEvent.eventId
                                    + "conf=" + conference.printSimpleConfInfo());
                            updateConferenceToCalendarByAPI(context, conference, oldEvent.eventId);
                        }
                    }
                } else {
                    LogUtil.w(TAG,
                            "modifyConferenceFromCalendar -> this conf.lastUpdateTime <= the lastUpdateTime from Calendar, so drop it, eventID = %d",
                            conference.eventID);
                }
            } else { // 该纪录非本客户端插入，更新会议到该账户下。
                // The row sits in a calendar other than the current target. No lastUpdateTime
                // comparison is made here, and the update values carry calendar_id = calId, so the
                // row also moves into the target calendar.
                LogUtil.i(
                        TAG,
                        "modifyConferenceFromCalendar->该条记录非本客户端插入，更新会议到该账户下： event.calendarId =%d,bindCalendarId=%d,conf=%s",
                        oldEvent.calendarId, calendarId, conference.printSimpleConfInfo());
                updateConferenceToCalendarByAPI(context, conference, oldEvent.eventId);
            }
        } else { // 不存在，则插入。
            LogUtil.i(TAG, "modifyConferenceFromCalendar->不存在，则插入. conf=" + conference.printSimpleConfInfo());
            // No matching row, so insert. addConferenceToCalendarByAPI still skips the insert if
            // an event with the same calendar, start, end and title exists.
            addConferenceToCalendarByAPI(context, conference);
        }

        return 0;
    }

    /**
     * Returns true when no event has this _id or after the delete runs, and false when
     * initialization or permission fails. It looks the row up first so that absence counts as
     * success. It initializes afterwards because the private delete needs the URIs and resolver
     * that initCalendar sets.
     */
    public synchronized static boolean delConferenceByIdFromCalendar(Context context, long eventId) {
        LogUtil.i(TAG, " delConferenceByIdFromCalendar-> eventId=%d", eventId);
        OriginalEventsData event = isExistConference(context, eventId);
        if (event == null) {
            LogUtil.e(TAG, " delConferenceByIdFromCalendar-> Conference not Exist. eventId:" + eventId);
            return true;
        }

        if (!initCalendar(context)) {
            LogUtil.e(TAG, " delConferenceByIdFromCalendar-> initCalendar failed.");
            return false;
        } else {
            return _delConferenceByIdFromCalendar(context, eventId);
        }
    }

    /**
     * Deletes the event row whose _id is eventId, then calls delete on the reminders URI with the
     * same number appended. Callers must already have run initCalendar, since both URIs and the
     * resolver are static fields it sets. Returns false only when permission is missing; the
     * provider's row counts are not checked.
     */
    private synchronized static boolean _delConferenceByIdFromCalendar(Context context, long eventId) {
        LogUtil.e(TAG, " _delConferenceByIdFromCalendar-> eventId=%d", eventId);
        if (!UCPermission.checkCalendar()) {
            LogUtil.w(TAG, "_delConferenceByIdFromCalendar -> failed, no permission");
            return false;
        }
        Uri deleteUri = null;
        // 删除日历中会议
        deleteUri = ContentUris.withAppendedId(Uri.parse(calanderEventURL), Long.parseLong(eventId + ""));
        // The stamp is taken before each provider call, so it marks the start of this class's own
        // write.
        updateCalendarTime = System.currentTimeMillis();
        contentResolver.delete(deleteUri, null, null);
        // 删除提醒
        Uri deleteRemindUri = ContentUris.withAppendedId(Uri.parse(calanderRemiderURL), Long.parseLong(eventId + ""));
        updateCalendarTime = System.currentTimeMillis();
        contentResolver.delete(deleteRemindUri, null, null);

        return true;
    }

    /**
     * 判断用户是否绑定
     *
     * @return
     */
    public synchronized static boolean isBind() {
        if (!UCPermission.checkCalendar()) {
            LogUtil.w(TAG, "isBind -> failed, no permission");
            return false;
        }

        CalendarBindInfo calendarBindInfo = MyApplication.getInstance().getBindInfo();
        if (calendarBindInfo == null) {
            LogUtil.i(TAG, "isBind-> calendarBindInfo is null.getAccountBindInfo");
            AppFactory.getSettingsMgr().getAccountBindInfo();
        }

        if (calendarBindInfo == null || !calendarBindInfo.isLocalBind()) {
            LogUtil.i(TAG, "isBind->return false");
            return false;
        } else {
            LogUtil.i(TAG, "isBind-> return true");
            return true;
        }
    }

    /**
     * <p>
     * Title: getBindCalId
     * </p>
     * <p>
     * Description: 获取绑定的日历ID
     * </p>
     *
     * @return 未绑定时，返回-1
     */
    public synchronized static long getBindCalId() {
        // Returns the calendar id stored in the bind info only when locally bound. initCalendar
        // and initCalendarId overwrite info.calId with the calendar they pick, so the value
        // reflects the last of those calls. checkLocalAfterSyncFromExchange treats -1 as unbound.
        CalendarBindInfo info = MyApplication.getInstance().getBindInfo();

        if (info != null && info.isLocalBind()) {
            return info.calId;
        }

        LogUtil.i(TAG, info == null ? "calendarBindInfo is null" : "isLocalBind = " + info.isLocalBind()
                + " calendarBindInfo deviceId: " + info.deviceId + " clientId: " + DeviceUtil.getClientID());
        return -1;
    }

    /**
     * Description: 获取绑定的用户名或账号名
     *
     * @return
     */
    public synchronized static String getBindName() {
        // Null unless locally bound. checkLocalAfterSyncFromExchange passes this title to
        // accountExist, which compares it with system account names.
        String username = null;
        CalendarBindInfo info = MyApplication.getInstance().getBindInfo();

        if (info != null && info.isLocalBind()) {
            username = info.getBindTitle();
        }
        return username;
    }

    /**
     * 初始化日历信息
     *
     * @return false 为获取不到要插入的日历;反之则返回ture;
     */
    public synchronized static boolean initCalendar(Context context) {
        // Returns true only when the provider lists at least one calendar; then the four URI
        // fields, the resolver, calId and filePath are all set. With no rows, the URIs and
        // resolver are still replaced but calId stays null.
        if (!UCPermission.checkCalendar()) {
            LogUtil.w(TAG, "initCalendar -> failed, no permission");
            return false;
        }

        // Build.VERSION.SDK is the API level as a string. Level 8 and above use the
        // com.android.calendar authority; older levels use the bare calendar authority.
        if (Integer.parseInt(Build.VERSION.SDK) >= 8) { // SDK 8 及以上版本使用
            calanderURL = "content://com.android.calendar/calendars";
            calanderEventURL = "content://com.android.calendar/events";
            calanderRemiderURL = "content://com.android.calendar/reminders";
            calanderAttendeesURL = "content://com.android.calendar/attendees";
        } else {
            calanderURL = "content://calendar/calendars";
            calanderEventURL = "content://calendar/events";
            calanderRemiderURL = "content://calendar/reminders";
            calanderAttendeesURL = "content://calendar/attendees";
        }

        contentResolver = context.getContentResolver();

        // 获取手机日历账户ID（如果绑定某个用户，则默认为绑定用户的ID）
        calId = null;
        String tmpCalId = null;
        CalendarBindInfo info = MyApplication.getInstance().getBindInfo();
        Cursor userCursor = contentResolver.query(Uri.parse(calanderURL), null, null, null, null);
        if ((userCursor != null) && (userCursor.getCount() > 0)) {
            String srcId;
            if ((info != null) && info.isLocalBind()) {
                srcId = info.getBindSrcId();// 日历账户类型

                // 在有绑定的情况下，只要有一个匹配的日历账户即可
                userCursor.moveToFirst();
                for (; !userCursor.isAfterLast(); userCursor.moveToNext()) {
                    String account = userCursor.getString(userCursor.getColumnIndex("ACCOUNT_NAME"));
                    String displayName = userCursor.getString(userCursor.getColumnIndex("calendar_displayName"));

                    if (tmpCalId == null) {
                        tmpCalId = userCursor.getString(userCursor.getColumnIndex("_id"));
                    }
                    if ((info.getBindTitle() != null) && (info.getBindTitle().equals(account))) {
                        // HTC 账户的 Exchange tasks 日历中不添加日程
                        if ((HTC_MAIL_TYPE.equals(srcId)) && ("Exchange tasks".equalsIgnoreCase(displayName))) {
                            continue;
                        }

                        calId = userCursor.getString(userCursor.getColumnIndex("_id"));
                        break;
                    }
                }
                // The bound account has no usable calendar, so the first calendar row is used and
                // events still have a target.
                if (calId == null) {
                    calId = tmpCalId;
                }

                // Writes the chosen id into the shared bind info, where getBindCalId reads it. A
                // non-numeric _id leaves the old value in place.
                try {
                    // 更新绑定日历ID
                    info.calId = Long.valueOf(calId);
                } catch (NumberFormatException e) {
                    // do nothing
                }
            } else {
                // Unbound: the first calendar row is used, whichever account it belongs to.
                userCursor.moveToFirst();
                calId = userCursor.getString(userCursor.getColumnIndex("_id"));
            }

            LogUtil.i(TAG, "calId ==> %s", calId);
            filePath = Environment.getExternalStorageDirectory().getPath() + "/temp.ics";
            LogUtil.d(TAG, "Calendar Id = " + calId);
            if (!userCursor.isClosed()) {
                userCursor.close();
            }

            return true;
        } else {
            LogUtil.e(TAG, "Not found Calendar from current device!");
            if (userCursor != null && !userCursor.isClosed()) {
                userCursor.close();
            }
            return false;
        }
    }

    /**
     * Builds an RRULE line from recurrentprop, ending each part with a semicolon. COUNT wins over
     * UNTIL when both are set, and UNTIL comes from repeatEndTime in seconds, converted to
     * milliseconds before formatting. Example: frequency daily, interval 2, repeatCount 5 gives
     * RRULE:FREQ=DAILY;INTERVAL=2;COUNT=5; and createCalendarContentValues drops the first six
     * characters, RRULE:, before storing it.
     */
    private synchronized static String parseRecurrentProperty(final Conference conf) {
        final StringBuffer builder = new StringBuffer();
        builder.append("RRULE:FREQ=").append(conf.recurrentprop.frequency.toUpperCase()).append(";");
        final RecurrentConfProperty property = conf.recurrentprop;
        if (property.interval > 0) {
            builder.append("INTERVAL=").append(property.interval).append(";");
        }
        // The switch matches the lower-case frequency names that getRecurrentConfPropertyByRRule
        // assigns. Any other value adds only FREQ and INTERVAL.
        switch (property.frequency) {
            case "daily":
                break;
            case "monthly":
                if (!VerifyUtil.isNullOrEmpty(property.monthDayList)) {
                    builder.append("BYMONTHDAY=").append(property.toMonthDayString()).append(";");
                } else if (property.month > 0) {
                    builder.append("BYSETPOS").append(property.setPos).append(";BYMONTH=").append(property.month)
                            .append(";");
                }
                break;
            // The weekly BYDAY value comes from toWeekDayString.
            case "weekly":
                builder.append("BYDAY=").append(property.toWeekDayString()).append(";");
                break;
            case "yearly":
                builder.append("BYMONTH=").append(property.month).append(";");
                if (!VerifyUtil.isNullOrEmpty(property.monthDayList)) {
                    builder.append("BYMONTHDAY=").append(property.toMonthDayString()).append(";");
                } else if (property.setPos > 0) {
                    builder.append("BYSETPOS").append(property.setPos).append(";")
                            .append("BYDAY=").append(property.toWeekDayString()).append(";");
                }
                break;
        }
        if (property.repeatCount > 0) {
            builder.append("COUNT=").append(property.repeatCount).append((";"));
        } else if (property.repeatEndTime > 0) {
            builder.append("UNTIL=")
                    .append(DateUtil.convertTimeStringForCalendar(property.repeatEndTime * 1000))
                    .append(";");
        }
        LogUtil.i(TAG, "parseRecurrentProperty->recurrentStr=%s", builder);
        return builder.toString();
    }

    /**
     * Converts every exclusion date from seconds to milliseconds, formats it with
     * DateUtil.convertTimeStringForCalendar and joins the results with commas. Entries whose
     * formatted text is null are skipped, and the trailing comma is cut. Example: two exclusions
     * give A,B; none gives the empty string, which createCalendarContentValues still stores in
     * exdate.
     */
    private static String parseExcludeDateStr(final Conference conf) {
        String excludeDate = "";
        if (VerifyUtil.isNullOrEmpty(conf.reConfExcludeList)) {
            return excludeDate;
        }
        for (RecurrentConfExclude exclude : conf.reConfExcludeList) {
            String exDateStr = DateUtil.convertTimeStringForCalendar(exclude.excludeDate * 1000);
            if (VerifyUtil.isNotNull(exDateStr)) {
                excludeDate += exDateStr + ",";
            }
        }
        if (VerifyUtil.isNull(excludeDate)) {
            return excludeDate;
        } else {
            return excludeDate.substring(0, excludeDate.length() - 1);
        }
    }

    /**
     * Inserts one conference as a new event whose _id is the conference eventID, then adds a
     * reminder for it. That shared id is what lets queryByEventId and
     * delConferenceByIdFromCalendar find the row again. Any exception is logged and swallowed.
     */
    public synchronized static void addConferenceToCalendarByAPI(Context context, Conference conf) {
        if (!UCPermission.checkCalendar()) {
            LogUtil.w(TAG, "addConferenceToCalendarByAPI -> failed, no permission");
            return;
        }

        try {
            // Building the values runs initCalendar, so calId and the URIs are current before the
            // duplicate check and the insert that follow.
            ContentValues values = createCalendarContentValues(context, conf, true);
            if (values == null || values.size() == 0) {
                LogUtil.w(TAG, " addConferenceToCalendarByAPI-> create Calendar Content failed!");
                return;
            }

            // Skips the insert when the target calendar already has an event with the same start,
            // end and title. calId is parsed with 0 as its fallback.
            if (isConferenceExist(conf.startTime, conf.endTime, conf.confName,
                    StringUtil.parseStringToLong(calId, 0l))) {
                LogUtil.w(TAG, " addConferenceToCalendarByAPI->  Calendar Has  Existed!");
                return;
            }

            updateCalendarTime = System.currentTimeMillis();
            // When insert returns null, the same values, including _id, are applied as an update
            // to the row whose _id is eventID. Zero updated rows are only logged.
            Uri newEvent = contentResolver.insert(Uri.parse(calanderEventURL), values);
            if (null != newEvent) {
                LogUtil.i(TAG, "addConferenceToCalendarToAPI -> insert success.addCalendarReminderEvent.");
                // The reminder is keyed by conf.eventID, not by the id in the returned URI; the
                // two match because _id was put into the values.
                addCalendarReminderEvent(conf.eventID);
            } else {
                LogUtil.i(TAG, "addConferenceToCalendarToAPI -> insert failure so try to update!(this.eventId = %d)",
                        conf.eventID);
                String updateSelection = String.format("_id = %s", conf.eventID);
                updateCalendarTime = System.currentTimeMillis();
                int res = contentResolver.update(Uri.parse(calanderEventURL), values, updateSelection, null);
                if (res == 0) {
                    LogUtil.e(TAG, "addConferenceToCalendarToAPI->insert & update event data failure , event = %s",
                            values.toString());
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "addConferenceToCalendarToAPI exception ->error:%s", e.getMessage());
        }
    }

    /**
     * Returns null when initCalendar fails, otherwise one event row. isWrite adds _id = eventID
     * for inserts; updates leave it out so the row keeps its id. There are three text layouts: on
     * devices matched by isSpecialDevice the join link goes into the title, on devices chosen by
     * isDeviceOfWriteToLocation it is appended to the location, and otherwise to the description.
     */
    private static ContentValues createCalendarContentValues(Context context, Conference conf,
                                                             boolean isWrite) {
        if (!initCalendar(context)) {
            LogUtil.w(TAG, " createCalendarContentValues-> init Calendar failed");
            return null;
        }
        String description;
        String title;
        String eventLocation;
        UserInfo userInfoEntity = MyApplication.getInstance().getLoginUser();
        // The join link is the login user's meetingBootUrl followed by
        // /conference?eid=<eventID>&sid=<siteID>. With no logged-in user the link is empty, but
        // the label text is still written.
        String bootUrl = userInfoEntity != null ? userInfoEntity.meetingBootUrl + "/conference?eid="
                + conf.eventID + "&sid=" + userInfoEntity.siteID : "";
        if (DeviceUtil.isSpecialDevice("meizu")) {
            title = String.format("%s \n%s:\n%s", conf.confName, context.getString(R.string.conf_calendar_join_conference),
                    bootUrl);
            description = conf.confDesc;
            eventLocation = conf.confAddress;
        } else if (DeviceUtil.isDeviceOfWriteToLocation()) {
            title = conf.confName;
            description = (conf.confDesc == null) ? "" : conf.confDesc;
            eventLocation = String.format("%s. %s: %s", conf.confAddress == null ? "" : conf.confAddress,
                    context.getString(R.string.conf_calendar_click), bootUrl);
        } else {
            title = conf.confName;
            description = String.format("%s. %s: %s", conf.confDesc == null ? "" : conf.confDesc,
                    context.getString(R.string.conf_calendar_click), bootUrl);
            eventLocation = conf.confAddress;
        }
        int allDay = conf.isWholeDayConf ? 1 : 0;

        ContentValues event = new ContentValues();
        event.put("calendar_id", calId);
        // 新增时使用会议的 eventID 作为日历事件ID
        if (isWrite) {
            event.put("_id", conf.eventID);
        }
        // originalInstanceTime carries conf.lastUpdateTime. queryByEventId and queryByExternalId
        // read it back as OriginalEventsData.lastUpdateTime for the newer-than check in
        // modifyConferenceFromCalendar.
        event.put("originalInstanceTime", conf.lastUpdateTime);
        event.put("title", title);
        event.put("description", description);
        event.put("eventLocation", eventLocation);
        event.put("allDay", allDay);

        // 是否是周期性事件
        if (conf.isRecurrent && conf.recurrentprop != null) {
            event.put("dtstart", conf.startTime * 1000);
            event.put("rrule", parseRecurrentProperty(conf).substring(6)); // 去掉 "RRULE:" 前缀
            // 持续时间当做时间间隔处理，相应的结束时间没有。
            event.put("duration", "P" + ((conf.endTime * 1000 - conf.startTime * 1000) / 1000) + "S");
            // 除外事件表
            event.put("exdate", parseExcludeDateStr(conf));
        } else {
            event.put("dtend", conf.endTime * 1000);
            event.put("dtstart", conf.startTime * 1000);
        }
        // 会议时区
        String timezone = conf.timezone;
        // When VerifyUtil.isNull reports no timezone, the device default zone id is used; ical4j's
        // TimeZone inherits getDefault from java.util.TimeZone.
        if (VerifyUtil.isNull(timezone)) {
            timezone = "" + TimeZone.getDefault().getID();
        }
        event.put("eventTimezone", timezone);

        return event;
    }

    /**
     * 添加提醒
     *
     * @param eid
     */
    private static void addCalendarReminderEvent(long eid) {
        if (!UCPermission.checkCalendar()) {
            LogUtil.w(TAG, "addCalendarReminderEvent -> failed, no permission");
            return;
        }
        // Reminder row for the event, with the user's configured lead time in minutes; method 1 is
        // the provider's alert method. It uses the static resolver and reminders URI, which
        // addConferenceToCalendarByAPI has already initialized before calling it.
        ContentValues event = new ContentValues();
        event.put("event_id", eid);
        event.put("minutes", MyApplication.getInstance().getLoginUser().config.getCalendarAlarmMinutes());
        event.put("method", 1);
        contentResolver.insert(Uri.parse(calanderRemiderURL), event);
        updateRemindCalendarTime = System.currentTimeMillis();
    }

    /**
     * Overwrites the row whose _id is id, using values built without _id. Because the values
     * include calendar_id = calId, the row is also placed in the current target calendar. Zero
     * updated rows and exceptions are only logged.
     */
    public synchronized static void updateConferenceToCalendarByAPI(Context context, Conference conf, long id) {
        if (!UCPermission.checkCalendar()) {
            LogUtil.w(TAG, "updateConferenceToCalendarByAPI -> failed, no permission");
            return;
        }

        try {
            // Create the calendar event in the database
            ContentValues values = createCalendarContentValues(context, conf, false);
            if (values == null || values.size() == 0) {
                LogUtil.w(TAG, " updateConferenceToCalendarByAPI-> create Calendar Content failed!");
                return;
            }
            String updateSelection = String.format("_id = %s", id);
            updateCalendarTime = System.currentTimeMillis();
            int res = contentResolver.update(Uri.parse(calanderEventURL), values, updateSelection, null);
            if (res == 0) {
                LogUtil.e(TAG, "updateConferenceToCalendarByAPI->insert event data failure , event = %s",
                        values.toString());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "updateConferenceToCalendarByAPI.exception!%s", e.toString());
        }
    }

    /////////////////////////////////////////////////////////////////////
    public static class OriginalEventsData {
        /**
         * Snapshot of one provider event row, filled by queryByEventId or queryByExternalId in
         * projection order. eventId is _id, lastUpdateTime comes from originalInstanceTime,
         * starttime and endtime are the raw millisecond dtstart and dtend, and extenalId is the
         * value of the sync id column chosen by getSyncIdName.
         */
        public long eventId;
        public int calendarId;
        public long lastUpdateTime;
        public long starttime;
        public long endtime;
        public String duration;
        public String rRule;
        public String extenalId;
    }

    /**
     * 查找日历数据库中是否有 conference 存在(未检查 uid )
     *
     * @param context
     * @param eventId
     * @return
     */
    private synchronized static OriginalEventsData isExistConference(Context context, long eventId) {
        // Matches on _id alone, so a row with that id in any calendar counts.
        return queryByEventId(context, eventId);
    }

    /**
     * <p>
     * Title: isExistConference
     * </p>
     * <p>
     * Description: 是否存在会议, 先按 externalId 查找已绑定账户下的会议，找不到再按 eventId 查找。
     * </p>
     *
     * @param context
     * @param eventId
     * @param extenalId
     * @return
     */
    private static synchronized OriginalEventsData isExistConference(final Context context, final long eventId,
                                                                     final String extenalId) {
        // Without permission this returns a blank record instead of null.
        if (!UCPermission.checkCalendar()) {
            return new OriginalEventsData();
        }

        OriginalEventsData tempEvent = null;
        OriginalEventsData event = null;

        // 没有eventID是正常情况,周期性会议没有eventID,只有externalId
        if (!VerifyUtil.isNull(extenalId) && !"null".equalsIgnoreCase(extenalId)) {
            LogUtil.i(TAG, " isExistConference-> query by externalId.eventId=%d,externalId=%s", eventId, extenalId);
            // If a row carries the external id and a different row has _id equal to eventId, the
            // second row is deleted. This happens when its own sync id is null, or when that sync
            // id is neither the text null nor this external id. Example: row 5 holds X and row 12
            // (eventId) holds Y, so row 12 is deleted and row 5 returned.
            event = queryByExternalId(context, extenalId);
            if (event != null) {
                LogUtil.i(TAG, " isExistConference-> event by externalId is not null.query by eventId.eventId=%d", eventId);
                tempEvent = queryByEventId(context, eventId);
                if (tempEvent != null && event.eventId != tempEvent.eventId) {
                    if (tempEvent.extenalId == null
                            || !"null".equalsIgnoreCase(tempEvent.extenalId)
                            && !tempEvent.extenalId.equals(extenalId)) {
                        // 当eventId以及externalId同时存在，需要删除掉一个没有用的数据信息，避免数据重复。
                        LogUtil.i(
                                TAG,
                                " isExistConference-> eventId is different.delete calendar.event. eventId=%s,event.externalId=%s,tempEvent.eventId=%d,tempEvent.extenalId=%s",
                                event.eventId, event.extenalId, tempEvent.eventId, tempEvent.extenalId);
                        _delConferenceByIdFromCalendar(context, tempEvent.eventId);
                    }
                } else {
                    LogUtil.i(TAG, " isExistConference-> query by eventId is null.not exist double conf-data");
                }
                return event;
            }
        }
        // There is no external id, or no row carries it, so the lookup falls back to _id.
        LogUtil.i(TAG, " isExistConference-> event by externalId is null. query by event.eventId=%d", eventId);
        return queryByEventId(context, eventId);
    }

    /**
     * 通过事件ID查找。
     *
     * @param context
     * @param eventId
     * @return null为不存在
     */
    private synchronized static OriginalEventsData queryByEventId(Context context, long eventId) {
        // Returns null when no row has this _id, and a blank record when permission is missing. It
        // builds the events URI itself, so it does not need initCalendar, and reads the eight
        // projected columns by position.
        LogUtil.i(TAG, " queryByEventId-> .eventId=%d", eventId);
        if (!UCPermission.checkCalendar()) {
            LogUtil.w(TAG, "queryByEventId -> failed, no permission");
            return new OriginalEventsData();
        }

        String result = "content://calendar/events";
        OriginalEventsData event = null;
        if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
            result = "content://com.android.calendar/events";
        }

        ContentResolver cr = context.getContentResolver();
        // The last projection column is sync_data2 or iCalGUID depending on the bind source, so
        // index 7 below holds the account's sync id.
        String[] projection = new String[]{"_id", "calendar_id", "originalInstanceTime", "dtstart", "dtend",
                "duration", "rrule", getSyncIdName()};
        Cursor cursor = cr.query(Uri.parse(result), projection, "_id=" + eventId, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            event = new OriginalEventsData();
            event.eventId = cursor.getLong(0);
            event.calendarId = cursor.getInt(1);
            event.lastUpdateTime = cursor.getLong(2);
            event.starttime = cursor.getLong(3);
            event.endtime = cursor.getLong(4);
            event.duration = cursor.getString(5);
            event.rRule = cursor.getString(6);
            event.extenalId = cursor.getString(7);
            LogUtil.i(TAG, " queryByEventId-> success..eventId=%d.event.externalId=%s", event.eventId, event.extenalId);
        } else {
            LogUtil.i(TAG, " queryByEventId-> failed..eventId=%d", eventId);
        }

        if (cursor != null && !cursor.isClosed())
            cursor.close();
        return event;
    }

    /**
     * 通过传入的externalId在绑定日历中查找。
     *
     * @param context
     * @param exteranlId
     * @return null为不存在
     */
    private synchronized static OriginalEventsData queryByExternalId(Context context, String exteranlId) {
        // An empty id returns null before the permission check. Otherwise each returned row's sync
        // id column is compared, and the first exact match comes back as a new record, or null if
        // none matches.
        if (VerifyUtil.isNull(exteranlId)) {
            return null;
        }
        if (!UCPermission.checkCalendar()) {
            return new OriginalEventsData();
        }

        String result = "content://calendar/events";
        OriginalEventsData event = null;
        if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
            result = "content://com.android.calendar/events";
        }

        ContentResolver cr = context.getContentResolver();
        String[] projection = new String[]{"_id", "calendar_id", "originalInstanceTime", "dtstart", "dtend",
                "duration", "rrule", getSyncIdName()};
        Cursor userCursor = cr.query(Uri.parse(result), projection, null, null,
                "calendar_id=" + CalendarUtil.getBindCalId());
        if (userCursor != null) {
            LogUtil.i(TAG, "queryByExternalId-> userCursor is not null");
            userCursor.moveToFirst();
            while (!userCursor.isAfterLast()) {
                String extenal_id = userCursor.getString(userCursor.getColumnIndex(getSyncIdName()));
                if (extenal_id != null && extenal_id.equals(exteranlId)) {
                    event = new OriginalEventsData();
                    event.eventId = userCursor.getLong(0);
                    event.calendarId = userCursor.getInt(1);
                    event.lastUpdateTime = userCursor.getLong(2);
                    event.starttime = userCursor.getLong(3);
                    event.endtime = userCursor.getLong(4);
                    event.duration = userCursor.getString(5);
                    event.rRule = userCursor.getString(6);
                    event.extenalId = extenal_id;
                    LogUtil.i(
                            TAG,
                            "queryByExternalId-> find the same externalId Event .event.eventId=%d,event.calendarId=%d,event.extenalId=%s",
                            event.eventId, event.calendarId, event.extenalId);
                    break;
                }
                userCursor.moveToNext();
            }
        }

        if (userCursor != null && !userCursor.isClosed())
            userCursor.close();
        return event;
    }

    /**
     * 解析 ICAL 格式数据
     *
     * @param strVevent
     * @return
     */
    public static Conference parseIcalendar(String strVevent) {
        Conference conf = null;
        // Returns the first conference parsed from the text. It returns null when the text is
        // empty, nothing is parsed or parsing throws; exceptions are logged, not rethrown.
        try {
            if (!TextUtils.isEmpty(strVevent)) {
                List<Conference> confs = parseICalendar(strVevent);
                LogUtil.v(TAG, "[1]parseIcalendar...");

                if (confs != null && confs.size() > 0) {
                    conf = confs.get(0);
                } else {
                    LogUtil.w(TAG, "parseIcalendar->can't parse any conf from icalendar: %s", strVevent);
                    conf = null;
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "parseIcalendar->exception: %s", e.getMessage());
        }
        return conf;
    }

    /**
     * Same as the two-argument form with bToImport true.
     */
    public static List<Conference> parseICalendar(String strVevent) throws IOException, ParserException {
        return parseICalendar(strVevent, true);
    }

    /**
     * 解析 iCalendar 文本
     *
     * @param strVevent iCalendar
     * @param bToImport
     * @return 会议集合
     * @throws IOException
     * @throws ParserException
     */
    public static List<Conference> parseICalendar(String strVevent, boolean bToImport) throws IOException,
            ParserException {
        // Empty input gives an empty list without running the parser. Malformed text reaches the
        // caller as ParserException or IOException.
        if (VerifyUtil.isNull(strVevent)) {
            return new ArrayList<>(1);
        }
        // 解析 Calendar文本, 不指定ICAL版本，按默认操作
        final StringReader smap = new StringReader(strVevent);
        // The whole calendar model is built in memory before any event is read.
        Calendar calendar = new CalendarBuilder().build(smap);
        smap.close();
        return parseICalendar(calendar, bToImport);
    }

    /**
     * Converts each VEVENT into a Conference from its standard fields and its X-WR-* extension
     * properties. Events whose X-WR-EVENTID is missing or parses to 0 are skipped. An exception
     * while reading one event drops only that event. The result keeps document order and may be
     * empty.
     */
    public synchronized static List<Conference> parseICalendar(Calendar calendar, boolean bToImport) {
        // 从calendar中取得ComponentList
        final ComponentList components = calendar.getComponents("VEVENT");
        Iterator<?> iterator = components.iterator();
        final List<Conference> listConference = new ArrayList<>(components.size());
        new HashMap<String, String>();
        LogUtil.d(TAG, "parseICalendar->begin iterate list...");
        while (iterator.hasNext()) {
            VEvent event = (VEvent) iterator.next();
            try {
                Property property;
                // The RRULE is fetched here but applied only at the end, after startTime, timezone
                // and exclusions are set, because the recurrence uses conf.startTime.
                RRule rrule = (RRule) event.getProperty(Property.RRULE);
                Conference conf = new Conference();

                property = event.getProperty("X-WR-EVENTID");
                if (property != null) {
                    conf.eventID = StringUtil.parseStringToLong(property.getValue(), 0);
                }
                if (conf.eventID == 0) {
                    continue;
                }

                // SUMMARY
                if (event.getSummary() != null) {
                    conf.confName = StringUtil.urlDecode(event.getSummary().getValue());
                }

                // DESCRIPTION
                if (event.getDescription() != null) {
                    conf.confDesc = StringUtil.urlDecode(event.getDescription().getValue());
                }

                // DTSTART/DTEND
                if (event.getStartDate() != null) {
                    // The timezone is taken from DTSTART, falling back to the device default.
                    // DTEND and EXDATE are read in this same zone, which is why the start is
                    // parsed first.
                    TimeZone timeZone = event.getStartDate().getTimeZone();
                    if (timeZone != null) {
                        conf.timezone = timeZone.getID();
                        LogUtil.d(TAG, "parseICalendar->timeZone = %s,isUTC = %s", conf.timezone,
                                event.getStartDate().isUtc());
                    } else {
                        LogUtil.d(TAG, "parseICalendar->timeZone is null,isUTC = %s", event.getStartDate().isUtc());
                        conf.timezone = TimeZone.getDefault().getID();
                    }
                    // UTC values use the instant directly; other values are converted from their
                    // text using the conference timezone. Both are cut to whole seconds, e.g.
                    // 1234567 ms becomes 1234.
                    if (event.getStartDate().isUtc()) {
                        conf.startTime = event.getStartDate().getDate().getTime() / 1000;
                    } else {
                        conf.startTime = DateUtil.getTimeStampForCalendar(event.getStartDate().getValue(), conf.timezone) / 1000;
                    }
                    LogUtil.d(TAG, "parseICalendar->conf.startTime = %d", conf.startTime);
                    // Runs right after startTime is set, and only when DTSTART exists.
                    conf.createConfDate();
                }
                if (event.getEndDate() != null) {
                    if (event.getEndDate().isUtc()) {
                        conf.endTime = event.getEndDate().getDate().getTime() / 1000;
                    } else {
                        conf.endTime = DateUtil.getTimeStampForCalendar(event.getEndDate().getValue(), conf.timezone) / 1000;
                    }
                }

                // LOCATION
                if (event.getLocation() != null) {
                    conf.confAddress = StringUtil.urlDecode(event.getLocation().getValue());
                }

                // LAST-MODIFED
                if (event.getLastModified() != null) {
                    conf.lastUpdateTime = event.getLastModified().getDate().getTime() / 1000;
                }

                // STATUS
                if (Status.VEVENT_CONFIRMED.equals(event.getStatus())) {
                    conf.confState = 1;
                } else if (Status.VEVENT_TENTATIVE.equals(event.getStatus())) {
                    conf.confState = 1;
                } else if (Status.VEVENT_CANCELLED.equals(event.getStatus())) {
                    conf.confState = 5;
                }

                LogUtil.d(TAG, "parseICalendar->parse customized property ...");
                // X-WR-CONFERENCEID:Conference ID.
                if ((property = event.getProperty("X-WR-CONFERENCEID")) != null) {
                    conf.confID = StringUtil.parseStringToInt(property.getValue(), 0);
                } else {
                    conf.confID = 0;
                }

                // X-WR-HOSTID:host ID.
                if ((property = event.getProperty("X-WR-HOSTID")) != null) {
                    conf.hosterID = StringUtil.parseStringToInt(property.getValue(), 0);
                }

                // X-WR-BILLINGCODE: billing code for conference
                if ((property = event.getProperty("X-WR-BILLINGCODE")) != null) {
                    conf.billingCode = StringUtil.parseStringToInt(property.getValue(), 0);
                }

                // X-WR-ISGNET:if it is the gnet conference
                if ((property = event.getProperty("X-WR-ISGNET")) != null
                        && StringUtil.parseStringToInt(property.getValue(), 0) > 0) {
                    conf.isGnetConf = true;
                } else {
                    conf.isGnetConf = false;
                }

                // X-WR-ALLOWHARDVIDEO:allow hardware video device
                if ((property = event.getProperty("X-WR-ALLOWHARDVIDEO")) != null
                        && StringUtil.parseStringToInt(property.getValue(), 0) > 0) {
                    conf.isAllowHardware = true;
                } else {
                    conf.isAllowHardware = false;
                }

                // X-WR-ALLOWBOX:allow box device
                if ((property = event.getProperty("X-WR-ALLOWBOX")) != null
                        && StringUtil.parseStringToInt(property.getValue(), 0) > 0) {
                    conf.isAllowBox = true;
                } else {
                    conf.isAllowBox = false;
                }

                // X-WR-ALLOWLYNC:allow lync user join the conference
                if ((property = event.getProperty("X-WR-ALLOWLYNC")) != null
                        && StringUtil.parseStringToInt(property.getValue(), 0) > 0) {
                    conf.isAllowLync = true;
                } else {
                    conf.isAllowLync = false;
                }

                // X-WR-ALLOW-EXTERNAL-ATTEND:external join the conference
                if ((property = event.getProperty("X-WR-ALLOW-EXTERNAL-ATTEND")) != null
                        && StringUtil.parseStringToInt(property.getValue(), 0) > 0) {
                    conf.allow_ext_attend = true;
                } else {
                    conf.allow_ext_attend = false;
                }
                // X-WR-MEETINGROOM:the room to hold the meeting
                if ((property = event.getProperty("X-WR-MEETINGROOM")) != null) {
                    conf.rooms = property.getValue();
                } else {
                    conf.rooms = "";
                }
                // X-WR-IMPORTANCE:the importance of meeting.
                if ((property = event.getProperty("X-WR-IMPORTANCE")) != null
                        && StringUtil.parseStringToInt(property.getValue(), 0) > 0) {
                    conf.importance = true;
                } else {
                    conf.importance = false;
                }
                // X-WR-PCODE1:password for host.
                if ((property = event.getProperty("X-WR-PCODE1")) != null) {
                    conf.hosterPwd = property.getValue();
                } else {
                    conf.hosterPwd = "";
                }
                // X-WR-HOSTNAME:
                if ((property = event.getProperty("X-WR-HOSTNAME")) != null) {
                    conf.hosterName = property.getValue();
                }
                // X-WR-PCODE2:password for other partner.
                if ((property = event.getProperty("X-WR-PCODE2")) != null) {
                    conf.confPwd = property.getValue();
                } else {
                    conf.confPwd = "";
                }
                // X-WR-UPD-FLAG
                if ((property = event.getProperty("X-WR-UPD-FLAG")) != null) {
                    conf.updFlag = StringUtil.parseStringToInt(property.getValue());
                } else {
                    conf.updFlag = 0;
                }
                // X-WR-EXCHANGE-EXTERNAL-ID
                if ((property = event.getProperty("X-WR-EXCHANGE-EXTERNAL-ID")) != null) {
                    // The literal text null is stored as a real null.
                    conf.externalId = property.getValue();
                    if (conf.externalId != null && "null".equalsIgnoreCase(conf.externalId)) {
                        conf.externalId = null;
                    }
                } else {
                    conf.externalId = null;
                }
                // X-WR-EXTRASINFO
                if ((property = event.getProperty("X-WR-EXTRASINFO")) != null) {
                    conf.extrasInfo = property.getValue();
                    conf.addressInfoEntity = conf.getConfAddrFromExtraInfo();
                } else {
                    conf.extrasInfo = null;
                    conf.addressInfoEntity = null;
                }
                // X-WR-EVENTSOURCE
                if ((property = event.getProperty("X-WR-EVENTSOURCE")) != null) {
                    conf.eventSource = StringUtil.parseStringToInt(property.getValue());
                }
                // X-WR-EXCHANGE-LAST-SYNC-DATE
                if ((property = event.getProperty("X-WR-EXCHANGE-LAST-SYNC-DATE")) != null) {
                    conf.lastSyncDate = StringUtil.parseStringToLong(property.getValue(), 0L);
                }

                //解析预约会议室回传参数
                if ((property = event.getProperty("X-WR-ROOMID")) != null) {
                    conf.roomId = property.getValue();
                } else {
                    conf.roomId = "";
                }

                // 解析 X-WR-IMPORTANCE
                if ((property = event.getProperty("X-WR-IMPORTANCE")) != null
                        && StringUtil.parseStringToInt(property.getValue(), 0) > 0) {
                    conf.importance = true;
                } else {
                    conf.importance = false;
                }

                //categories
                if ((property = event.getProperty("CATEGORIES")) != null) {
                    // CATEGORIES uses 1 as its parse fallback, unlike the 0 used by the X-WR
                    // numeric fields.
                    conf.categories = StringUtil.parseStringToInt(property.getValue(), 1);
                }

                //X-WR-GROUP-ID
                if ((property = event.getProperty("X-WR-GROUP-ID")) != null) {
                    conf.relateDiscussionID = StringUtil.parseStringToInt(property.getValue(), 0);
                }

                //X-WR-PARENTID
                if ((property = event.getProperty("X-WR-PARENTID")) != null) {
                    conf.parentEventId = StringUtil.parseStringToInt(property.getValue(), 0);
                }

                //X-WR-ORI-START-TIME
                if ((property = event.getProperty("X-WR-ORI-START-TIME")) != null) {
                    conf.oriStartTime = StringUtil.parseStringToLong(property.getValue(), 0);
                }

                // X-WR-WHOLETYPE
                if ((property = event.getProperty("X-WR-WHOLETYPE")) != null
                        && StringUtil.parseStringToInt(property.getValue(), 0) > 0) {
                    conf.isWholeDayConf = true;
                } else {
                    conf.isWholeDayConf = false;
                }

                // 取例外日期
                ExDate exDate = (ExDate) event.getProperty("EXDATE");
                if (exDate != null) {
                    // Exclusion dates are read with DTSTART's UTC flag and the conference timezone
                    // set above.
                    conf.reConfExcludeList = parseRecurrentConfExclude(exDate, conf.eventID, conf.timezone, event
                            .getStartDate().isUtc());
                }

                LogUtil.d(TAG, "parseICalendar->parse recurrent property ...");
                if (rrule != null) {
                    // For a recurring event, recurrentprop starts at startTime, oriStartTime is
                    // cleared, and ParseRecurrentTime computes the occurrence list from the
                    // conference as filled so far.
                    conf.recurrentprop = getRecurrentConfPropertyByRRule(rrule);
                    conf.recurrentprop.repeatStartTime = conf.startTime;
                    conf.isRecurrent = true;
                    conf.oriStartTime = 0;
                    conf.recurrentTimeList = ParseRecurrentTime.getInstance().getCandidates(conf, 0);
                } else {
                    conf.isRecurrent = false;
                }

                // 解析会议参与者
                conf.partList = getPartList(event.getProperties("ATTENDEE"));
                PropertyList phoneList;
                phoneList = event.getProperties("X-PHONE-ATTENDEE");
                conf.partList.addAll(getPhonePartList(phoneList));
                LogUtil.i(TAG, "parseICalendar->partList: " + conf.partList.size());

                listConference.add(conf);
                LogUtil.i(TAG, "parseICalendar->" + conf.toString());
            } catch (Exception e) {
                LogUtil.e(TAG, "parseICalendar->execption:", e);
            }
        }

        LogUtil.d(TAG, "parseICalendar->end iterate list...");
        return listConference;
    }

    /**
     * Turns EXDATE values into per-event exclusion records in seconds. Returns null when exDate is
     * null or holds no dates, and an empty list without calendar permission. Null entries are
     * skipped, and non-UTC dates are re-read from their text in the conference timezone.
     */
    private static List<RecurrentConfExclude> parseRecurrentConfExclude(final ExDate exDate, final long eventId,
                                                                        final String timezone, final boolean isUtc) {
        if (!UCPermission.checkCalendar()) {
            return new ArrayList<>();
        }

        List<RecurrentConfExclude> excludeList = null;
        if (exDate == null) {
            return excludeList;
        }
        DateList dateList = exDate.getDates();
        RecurrentConfExclude exclude;
        if (!VerifyUtil.isNullOrEmpty(dateList)) {
            final int size = dateList.size();
            excludeList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                Date date = (Date) dateList.get(i);
                if (date != null) {
                    exclude = new RecurrentConfExclude();
                    if (isUtc) {
                        exclude.excludeDate = date.getTime() / 1000;
                    } else {
                        exclude.excludeDate = DateUtil.getTimeStampForCalendar(date.toString(), timezone) / 1000;
                    }
                    exclude.eventId = eventId;
                    excludeList.add(exclude);
                }
            }
        }
        return excludeList;
    }

    /**
     * 取会议参与人（当不是系统用户时，保存邮箱地址）
     *
     * @param attendeeProperties
     * @return
     */
    private synchronized static List<ConferencePart> getPartList(PropertyList attendeeProperties) {
        // A CN holding a positive number becomes a user id with partType 1. Any other CN, such as
        // text that is not a number, is kept as the email with partType 2 and userID 0; example:
        // CN=1024 gives userID 1024. ROLE REQ-PARTICIPANT maps to 0, CHAIR to 2, and other roles
        // keep the default.
        int size = attendeeProperties.size();
        List<ConferencePart> partList = new ArrayList<>(size);
        Attendee attendee;
        ConferencePart part;
        ParameterList paramList;
        for (int i = 0; i < size; i++) {
            attendee = (Attendee) attendeeProperties.get(i);
            part = new ConferencePart();
            paramList = attendee.getParameters();
            LogUtil.d(TAG, " getPartList->paramList=%s", paramList.toString());
            part.inviteState = getConfPartState((PartStat) paramList.getParameter(Parameter.PARTSTAT));
            String uidStr = paramList.getParameter(Parameter.CN).getValue();
            part.userID = StringUtil.parseStringToInt(uidStr, 0);
            if (part.userID <= 0) {
                part.email = uidStr;
                part.partType = 2;
            } else {
                part.partType = 1;
            }
            // ROLE=REQ-PARTICIPANT|CHAIR
            if (Role.REQ_PARTICIPANT.equals(paramList.getParameter(Parameter.ROLE))) {
                part.role = 0;
            } else if (Role.CHAIR.equals(paramList.getParameter(Parameter.ROLE))) {
                part.role = 2;
            }
            partList.add(part);
        }
        return partList;
    }

    /**
     * 取会议电话会场
     *
     * @param phoneProperties
     * @return
     */
    private synchronized static List<ConferencePart> getPhonePartList(PropertyList phoneProperties) {
        // Each X-PHONE-ATTENDEE that has parameters becomes a partType 3 part holding a
        // PhoneContacter. CN gives the dial number, X-NAME the display name and X-EMAIL the email.
        // Entries without a parameter list are dropped.
        int size = phoneProperties.size();
        List<ConferencePart> partList = new ArrayList<>(size);
        XProperty phone;
        ConferencePart part;
        ParameterList paramList;
        Parameter phoneNumParam;
        Parameter phoneNameParam;
        Parameter emailParam;
        for (int i = 0; i < size; i++) {
            phone = (XProperty) phoneProperties.get(i);
            part = new ConferencePart();
            paramList = phone.getParameters();
            if (paramList != null) {
                LogUtil.i(TAG, " getPhonePartList->paramList=%s", paramList.toString());
                // ROLE=REQ-PARTICIPANT|CHAIR
                if (Role.REQ_PARTICIPANT.equals(paramList.getParameter(Parameter.ROLE))) {
                    part.role = 0;
                } else if (Role.CHAIR.equals(paramList.getParameter(Parameter.ROLE))) {
                    part.role = 2;
                }
                // PARTSTAT=ACCEPTED|DECLINED|TENTATIVE|DELEGATED|COMPLETED|INPROCESS|NEEDS-ACTION
                part.inviteState = getConfPartState((PartStat) paramList.getParameter(Parameter.PARTSTAT));
                // CN 为电话号码
                phoneNumParam = paramList.getParameter(Parameter.CN);
                part.phoneContacter = new PhoneContacter();
                if (phoneNumParam != null) {
                    part.phoneContacter.setMeetingPhoneNum(phoneNumParam.getValue());
                }
                phoneNameParam = paramList.getParameter("X-NAME");
                if (phoneNameParam != null) {
                    part.phoneContacter.setDisplayName(phoneNameParam.getValue());
                }
                emailParam = paramList.getParameter("X-EMAIL");
                if (emailParam != null) {
                    part.phoneContacter.setEmail(emailParam.getValue());
                }
                part.partType = 3;
                partList.add(part);
            }
        }

        return partList;
    }

    /**
     * 获取会议参与人状态
     *
     * @param value Accept|Decline|Need-Action|Tentative
     * @return
     */
    private synchronized static int getConfPartState(PartStat value) {
        // Maps PARTSTAT to the app's invite state: ACCEPTED is 1, DECLINED is 2, and anything
        // else, including null, is 0. modifyConferenceFromCalendar tests for 2 to remove declined
        // meetings.
        int state = 0;
        if (PartStat.ACCEPTED.equals(value)) {
            state = 1;
        } else if (PartStat.DECLINED.equals(value)) {
            state = 2;
        }
        return state;
    }

    private synchronized static RecurrentConfProperty getRecurrentConfPropertyByRDate(final RDate rDate) {
        RecurrentConfProperty property = null;
        property = null;
        // FIXME:暂时不考虑
        final PeriodList periodList = rDate.getPeriods();
        if (periodList != null) {
            int tentativeSize = periodList.size();
            for (Iterator<?> iterator = periodList.iterator(); iterator.hasNext(); ) {
                Period period = (Period) iterator.next();

            }

        }
        return property;
    }

    /**
     * Maps an ical4j Recur to the app's recurrence model. Interval values of 0 or below become 1;
     * repeatCount is copied as is, and parseRecurrentProperty writes COUNT only when it is above
     * 0. UNTIL is stored in seconds. DAILY is type 0, WEEKLY type 1 with its BYDAY days, and
     * MONTHLY type 2 for BYMONTHDAY or type 3 for BYDAY plus a set position. Other frequencies
     * leave frequency unset.
     */
    private synchronized static RecurrentConfProperty getRecurrentConfPropertyByRRule(final RRule rrule) {
        RecurrentConfProperty property = new RecurrentConfProperty();
        Recur recur = rrule.getRecur();
        property.interval = recur.getInterval();
        property.repeatCount = recur.getCount();
        String frequency = recur.getFrequency();

        if (property.interval <= 0) {
            property.interval = 1;
        }

        if (recur.getUntil() != null) {
            property.repeatEndTime = recur.getUntil().getTime() / 1000;
        }

        if ("DAILY".equals(frequency)) {
            property.recurrentType = 0;
            property.frequency = "daily";
        } else if ("WEEKLY".equals(frequency)) {
            property.recurrentType = 1;
            property.frequency = "weekly";
            // BYDAY
            if (!recur.getDayList().isEmpty()) {
                property.weekDayList = property.toWeekDayList(recur.getDayList());
            }
        } else if ("MONTHLY".equals(frequency)) {
            property.frequency = "monthly";
            if (!recur.getMonthDayList().isEmpty()) {
                property.recurrentType = 2;
                property.monthDayList = property.toMonthDayList(recur.getMonthDayList());
            } else if (!recur.getDayList().isEmpty()) {
                property.recurrentType = 3;
                property.setPos = getSetPos(recur);
                property.weekDayList = property.toWeekDayList(recur.getDayList());
            }
        }

        return property;
    }

    /**
     * Builds a weekday bit mask from WeekDay.getCalendarDay, which returns java.util.Calendar day
     * numbers with Sunday as 1; day n sets bit n − 1. Example: MO and WE give 2 | 8 = 10. Day
     * numbers of 0 or below are logged and add nothing.
     */
    private synchronized static int getDayOfWeekMask(final WeekDayList weekDays) {
        int weekDayMask = 0;
        int offset = 0;
        WeekDay weekDay;
        int size = weekDays.size();
        for (int i = 0; i < size; i++) {
            weekDay = (WeekDay) weekDays.get(i);
            offset = WeekDay.getCalendarDay(weekDay);
            if (offset > 0) {
                weekDayMask |= (1 << (offset - 1));
            } else {
                LogUtil.w(TAG, "getDayOfWeekMask->invalid wOffset: %d", offset);
            }
        }
        return weekDayMask;
    }

    /**
     * Returns the first BYSETPOS entry when it is a positive Integer, otherwise 1. Example:
     * BYSETPOS=2 gives 2; BYSETPOS=-1 or no BYSETPOS gives 1.
     */
    private synchronized static int getSetPos(Recur recurrent) {
        final int defSetPos = 1;
        int setPos = defSetPos;
        final NumberList numberList = recurrent.getSetPosList();
        if (numberList != null && numberList.size() > 0) {
            Object setPosObj = numberList.get(0);
            if (setPosObj instanceof Integer) {
                setPos = ((Integer) setPosObj).intValue();
                if (setPos <= 0) {
                    setPos = defSetPos;
                }
            }
        }
        return setPos;
    }

    /**
     * Reads a JSON array of objects with PARTSTAT and CN keys into parts, using the same CN rule
     * as getPartList. A missing PARTSTAT gives state 0. A missing CN or malformed JSON throws
     * JSONException, which makes the whole result null.
     */
    private static synchronized List<ConferencePart> parseRepeatConfPart(final String strRepeatParts) {
        List<ConferencePart> parts = null;
        try {
            JSONObject jsonObject;
            JSONArray jsonArr = new JSONArray(strRepeatParts);
            int size = jsonArr.length();
            ConferencePart part;
            parts = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                jsonObject = jsonArr.getJSONObject(i);
                part = new ConferencePart();
                new PartStat("");
                part.inviteState = getConfPartState(new PartStat(jsonObject.optString(Parameter.PARTSTAT)));
                String cn = jsonObject.getString(Parameter.CN);
                part.userID = StringUtil.parseStringToInt(cn, 0);
                if (part.userID <= 0) {
                    part.email = cn;
                    part.partType = 2;
                } else {
                    part.partType = 1;
                }
                parts.add(part);
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "parseRepeatConfPart->json exception", e);
            parts = null;
        }
        return parts;
    }

    /**
     * <p>
     * Title: triggleSystemAccountSync
     * </p>
     * <p>
     * Description: 请求系统立即同步绑定账户的日历
     * </p>
     */
    public synchronized static void triggleSystemAccountSync() {
        // Asks the system to sync the calendar authority for the first account whose name equals
        // the bind title. The extras request an immediate manual sync that ignores the user's sync
        // settings and any backoff. Does nothing when unbound or without permission.
        if (!UCPermission.checkCalendar()) {
            return;
        }

        CalendarBindInfo info = MyApplication.getInstance().getBindInfo();
        if ((info == null) || !info.isLocalBind()) {
            return;
        }

        Context c = MyApplication.getInstance().getApplicationContext();
        AccountManager manager = AccountManager.get(c);
        for (Account account : manager.getAccounts()) {
            if ((info.getBindTitle() != null) && info.getBindTitle().equals(account.name)) {
                Bundle extras = new Bundle();
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_IGNORE_SETTINGS, true);
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);// 请求立即同步
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_IGNORE_BACKOFF, true);
                extras.putInt("sync_priority", 0);
                ContentResolver.requestSync(account, CalendarContract.AUTHORITY, extras);
                break;
            }
        }
    }

    /**
     * <p>
     * Title: checkBindStateFromServer
     * </p>
     * <p>
     * Description: 校验日历绑定状态
     * </p>
     */
    public synchronized static void checkBindStateFromServer() {
        if (!UCPermission.checkCalendar()) {
            return;
        }

        // Runs the bind-state check on the sync executor and returns before it finishes.
        new CalendarSyncTask().executeOnExecutor(ThreadPool.EXCHANGE_SYNC_THREAD_POOL,
                CalendarSyncTask.CHECK_BIND_STATE);
    }

    /**
     * <p>
     * Title: getLocatAccountId
     * </p>
     * <p>
     * Description: 取本地账户ID
     * </p>
     *
     * @return
     */
    public synchronized static long getLocatAccountId() {
        // Returns 0 when initialization fails, -1 when the provider lists no calendars, and
        // otherwise the _id of the first calendar row, whether or not it belongs to the bound
        // account.
        if (calanderURL == null) {
            if (!initCalendar(MyApplication.getInstance().getApplicationContext())) {
                return 0;
            }
        }
        long id = -1;
        Cursor userCursor = contentResolver.query(Uri.parse(calanderURL), null, null, null, null);
        if ((userCursor != null) && (userCursor.getCount() > 0)) {
            userCursor.moveToFirst();
            id = userCursor.getLong(userCursor.getColumnIndex("_id"));
        }

        if (userCursor != null && !userCursor.isClosed()) {
            userCursor.close();
        }
        return id;
    }

    /**
     * <p>
     * Title: onCalendarBind
     * </p>
     * <p>
     * Description: 日历绑定流程
     * </p>
     */
    public synchronized static void onCalendarBind() {
        triggleSystemAccountSync();
    }

    /**
     * <p>
     * Title: onCalendarUnBind
     * </p>
     * <p>
     * Description: 日历解除绑定流程
     * </p>
     */
    public synchronized static void onCalendarUnBind(long accountId) {
    }

    /**
     * <p>
     * Title: onSyncStateChange
     * </p>
     * <p>
     * Description: sync state changed by system
     * </p>
     */
    public synchronized static void onSyncStateChange() {
        // The window runs from two hours ago to seven days after that. Example: now =
        // 10,000,000,000 ms gives start 9,992,800,000 and end 10,597,600,000. The int
        // multiplication for seven days, 604,800,000, stays within int range.
        long currentTime = System.currentTimeMillis();
        long startTime = currentTime - 2 * 60 * 60 * 1000;
        long endTime = startTime + 24 * 60 * 60 * 1000 * 7;
        LogUtil.i(TAG, " by sync state changed, exchange sync start between " + startTime + " to " + endTime);
        checkLocalAfterSyncFromExchange(startTime, endTime);
    }

    /**
     * <p>
     * Title: syncWithExchange
     * </p>
     * <p>
     * Description: try to sync
     * </p>
     *
     * @param confStartTime
     */
    public synchronized static void syncWithExchange(long confStartTime) {
        // confStartTime 也是传 -> seconds
        long currentTime = System.currentTimeMillis();
        // confStartTime is in seconds. The window opens one day before the conference and spans
        // six days. It is skipped if it closed more than two hours ago, and its start is clamped
        // to two hours ago. Example: start 100,000 s and now 100,000,000 ms give a window of
        // 13,600,000 to 532,000,000 ms, and the start is then clamped to 92,800,000.
        long syncStartTime = confStartTime * 1000;
        long startTime = syncStartTime - 24 * 60 * 60 * 1000;
        long endTime = startTime + 24 * 60 * 60 * 1000 * 6;
        if (endTime < currentTime - 2 * 60 * 60 * 1000) {
            return;
        }

        long offsetTime = currentTime - 2 * 60 * 60 * 1000;
        if (startTime < offsetTime) {
            startTime = offsetTime;
        }
        LogUtil.i(TAG, " syncWithExchange->by user trigger, exchange sync start between " + startTime + " to " + endTime);
        checkLocalAfterSyncFromExchange(startTime, endTime);

    }

    /**
     * Sync links between a calendar event and a server conference, keyed by the event's external
     * id and loaded from SharedPreferences whenever the map is empty. The accessors below are not
     * synchronized, so the concurrent map provides the thread safety.
     */
    private static Map<String, CalendarEventSyncInfo> calendarEventSyncInfoMap = new ConcurrentHashMap<>();
    /**
     * External ids whose create task is already queued. syncConference and createConfForLocalConf
     * check it so that a later pass does not queue the same creation twice; entries leave only
     * through removeCalendarSyncingMap.
     */
    private static Map<String, Conference> calendarSyncingMap = new ConcurrentHashMap<>();
    private static final String Calendar_Event_SyncInfo_Key = "Calendar_Event_SyncInfo_Key";

    /**
     * The preference file name combines the class simple name, the app user id and the bind title,
     * so each user and bound account has its own file. The value is a JSON array of sync-info
     * objects; those without externalId are skipped, and a JSON error keeps whatever was added
     * before it. An unbound state loads nothing.
     */
    private static void initCalendarEventSyncInfoMap() {
        CalendarBindInfo calendarBindInfo = MyApplication.getInstance().getBindInfo();
        if ((calendarBindInfo == null) || !calendarBindInfo.isLocalBind()) {
            return;
        }

        Context context = MyApplication.getInstance().getBaseContext();
        String tag = CalendarEventSyncInfo.class.getSimpleName() + MyApplication.getInstance().getAppUserId() + calendarBindInfo.getBindTitle();
        String value = context.getSharedPreferences(tag, Context.MODE_PRIVATE).getString(Calendar_Event_SyncInfo_Key, "");
        if (value.length() > 0) {
            JSONArray jsonA;
            try {
                jsonA = new JSONArray(value);
                for (int i = 0; i < jsonA.length(); i++) {
                    CalendarEventSyncInfo eventSyncInfo = new CalendarEventSyncInfo(jsonA.optJSONObject(i));
                    if (eventSyncInfo.externalId != null) {
                        calendarEventSyncInfoMap.put(eventSyncInfo.externalId, eventSyncInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After a reset, the next get or add reloads from preferences because the map is empty again.
     */
    public static void resetCalendarEventSyncInfoMap() {
        calendarEventSyncInfoMap.clear();
    }

    /**
     * Loads the persisted entries before the first put. After a put the map is no longer empty, so
     * the lazy load would never run again.
     */
    public static void addToCalendarEventSyncInfoMap(String externalId, CalendarEventSyncInfo calendarEventSyncInfo) {
        if (calendarEventSyncInfoMap.size() == 0) {
            initCalendarEventSyncInfoMap();
        }
        if ((externalId != null) && (calendarEventSyncInfo != null)) {
            calendarEventSyncInfoMap.put(externalId, calendarEventSyncInfo);
        }
    }

    public static void removeCalendarEventSyncInfoMap(String externalId) {
        if (externalId != null) {
            calendarEventSyncInfoMap.remove(externalId);
        }
    }

    public static void addToCalendarSyncingMap(String externalId, Conference conf) {
        if ((externalId != null) && (conf != null)) {
            calendarSyncingMap.put(externalId, conf);
        }
    }

    public static void removeCalendarSyncingMap(String externalId) {
        if (externalId != null) {
            calendarSyncingMap.remove(externalId);
        }
    }

    public static CalendarEventSyncInfo getCalendarEventSyncInfoMap(String externalId) {
        // An empty map means not yet loaded; if the preferences hold nothing either, every call
        // retries the load.
        if (calendarEventSyncInfoMap.size() == 0) {
            initCalendarEventSyncInfoMap();
        }
        CalendarEventSyncInfo value = null;
        if (externalId != null) {
            value = calendarEventSyncInfoMap.get(externalId);
        }
        return value;
    }

    public static Conference getCalendarSyncingMap(String externalId) {
        Conference value = null;
        if (externalId != null) {
            value = calendarSyncingMap.get(externalId);
        }
        return value;
    }

    /**
     * 获取一段时间内的日程信息.
     *
     * @param startTime 毫秒为单位的起始时间
     * @param endTime   毫秒为单位的结束时间
     * @return confList 结果列表
     */
    public synchronized static ReturnMessage getCalendarByAccountId(long startTime, long endTime, long calendarId) {
        // Lists events of one calendar whose dtstart lies in [startTime, endTime] in milliseconds,
        // inclusive and ordered by _id, as Conference objects with times in seconds. errorCode is
        // -1 when initialization fails or nothing is bound. It is 0 on success, and also when the
        // query returns no cursor, in which case body stays null. Without permission the
        // ReturnMessage is returned untouched.
        ReturnMessage rm = new ReturnMessage();
        if (!UCPermission.checkCalendar()) {
            LogUtil.w(TAG, "getCalendarByAccountId -> failed, no permission");
            return rm;
        }

        if (calanderURL == null) {
            if (!initCalendar(MyApplication.getInstance().getApplicationContext())) {
                rm.errorCode = -1;
                return rm;
            }
        }
        Uri calendarEvent = CalendarContract.Events.CONTENT_URI;
        if (calendarEvent == null) {
            rm.errorCode = -1;
            return rm;
        }
        String[] projection = null;
        String selection = "calendar_id = " + calendarId + " AND dtstart BETWEEN " + startTime + " AND " + endTime;

        Cursor cursor = contentResolver.query(calendarEvent, projection, selection, null,
                CalendarContract.Events._ID + " ASC");
        if (cursor == null) {
            rm.errorCode = 0;
            return rm;
        }

        List<Conference> confList = new ArrayList<Conference>();

        int index = 0;
        Conference conference;
        // The external id column follows the same rule as getSyncIdName: iCalGUID for
        // HTC_MAIL_TYPE binds, sync_data2 otherwise.
        String identity = "sync_data2";
        StringBuilder builder = new StringBuilder();
        CalendarBindInfo info = MyApplication.getInstance().getBindInfo();
        if ((info != null) && info.isLocalBind()) {
            if (CalendarUtil.HTC_MAIL_TYPE.equals(info.getBindSrcId())) {
                identity = "iCalGUID";
            }
        } else {
            if (!cursor.isClosed()) {
                cursor.close();
            }
            rm.errorCode = -1;
            return rm;
        }

        rm.errorCode = 0;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.CALENDAR_ID));

            index++;
            conference = new Conference();
            conference.eventID = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events._ID));
            conference.externalId = cursor.getString(cursor.getColumnIndex(identity));
            conference.confName = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE));
            conference.timezone = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.EVENT_TIMEZONE));
            conference.confAddress = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.EVENT_LOCATION));
            cursor.getLong(cursor.getColumnIndex("deleted"));
            cursor.getLong(cursor.getColumnIndex("dirty"));
            if (conference.confAddress == null)
                conference.confAddress = "";
            conference.confDesc = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DESCRIPTION));
            if (conference.confDesc == null)
                conference.confDesc = "";
            // Provider times are milliseconds; dividing by 1000 gives the seconds used by
            // Conference and by the database query in checkLocalAfterSyncFromExchange.
            conference.startTime = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTSTART)) / 1000;
            conference.endTime = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTEND)) / 1000;
            confList.add(conference);
            builder.append("index = " + index + "," + conference.printSimpleConfInfo());
            cursor.moveToNext();
        }
        if ((cursor != null) && !cursor.isClosed()) {
            cursor.close();
        }
        LogUtil.i(TAG, "getCalendarByAccountId-> startTime= " + startTime + " ,endTime= " + endTime + ", accountId = "
                + calendarId + ",\nlocal-confInfo= " + builder.toString());
        rm.body = confList;
        return rm;
    }

    /**
     * True when calendarId holds an event with exactly these dtstart and dtend values and this
     * title. The title is passed as a selection argument rather than spliced into the SQL text.
     * Returns false when initialization fails or the query returns no cursor.
     */
    public synchronized static boolean isConferenceExist(long startTime, long endTime, String confname, long calendarId) {
        if (calanderURL == null) {
            if (!initCalendar(MyApplication.getInstance().getApplicationContext())) {
                return false;
            }
        }
        boolean exist = false;
        String[] projection = null;
        String selection = "calendar_id = " + calendarId + " AND dtstart = " + startTime + " AND dtend = " + endTime
                + " AND title = ?";
        String[] selectionArgs = {confname};
        Cursor cursor = contentResolver.query(Uri.parse(calanderEventURL), projection, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                exist = true;
            } else {
                exist = false;
            }
            cursor.close();
        }
        return exist;
    }

    /**
     * Re-picks calId the same way initCalendar does, but through
     * CalendarContract.Calendars.CONTENT_URI and without clearing calId first. If the bound
     * account has no matching calendar and calId is already set, the old value stays. On the very
     * first call it only runs initCalendar.
     */
    public synchronized static void initCalendarId() {
        if (!UCPermission.checkCalendar()) {
            LogUtil.w(TAG, "initCalendarId -> failed, no permission");
            return;
        }

        if (calanderURL == null) {
            initCalendar(MyApplication.getInstance().getApplicationContext());
            return;
        }

        CalendarBindInfo info = MyApplication.getInstance().getBindInfo();
        String[] projection = null;
        Uri calendarEvent = CalendarContract.Calendars.CONTENT_URI;
        if (calendarEvent == null) {
            return;
        }
        Cursor userCursor = contentResolver.query(calendarEvent, projection, null, null, null);
        if ((userCursor != null) && (userCursor.getCount() > 0)) {
            String srcId;
            String tmpCalId = null;
            String account;
            String displayName;
            if ((info != null) && info.isLocalBind()) {
                srcId = info.getBindSrcId();

                // 在有绑定的情况下，只要有一个匹配的日历账户即可
                userCursor.moveToFirst();
                for (; !userCursor.isAfterLast(); userCursor.moveToNext()) {
                    account = userCursor.getString(userCursor.getColumnIndex("ACCOUNT_NAME"));
                    displayName = userCursor.getString(userCursor.getColumnIndex("calendar_displayName"));

                    if (tmpCalId == null) {
                        tmpCalId = userCursor.getString(userCursor.getColumnIndex("_id"));
                    }
                    if (info.getBindTitle().equals(account)) {
                        // HTC 账户的 Exchange tasks 日历中不添加日程
                        if ((HTC_MAIL_TYPE.equals(srcId)) && ("Exchange tasks".equalsIgnoreCase(displayName))) {
                            continue;
                        }

                        calId = userCursor.getString(userCursor.getColumnIndex("_id"));
                        break;
                    }
                }
                if (calId == null) {
                    calId = tmpCalId;
                }
                try {
                    // 更新绑定日历ID
                    info.calId = Long.valueOf(calId);
                } catch (NumberFormatException e) {
                    // do nothing
                }
            } else {
                userCursor.moveToFirst();
                calId = userCursor.getString(userCursor.getColumnIndex("_id"));
            }
        }

        if ((userCursor != null) && !userCursor.isClosed())
            userCursor.close();
    }

    /**
     * Cancels server conferences that came from the bound calendar (eventSource 1) but have no
     * local event with the same external id, by queueing a CANCEL_CREATE_CONF_BY_SYNC_ACTION task.
     * Each is removed from dbConfList so later steps ignore it. With an empty local list, every
     * eventSource 1 conference is cancelled, and isRecurrent is set false before each task is
     * queued.
     */
    private static void delInvalidConferences(List<Conference> localList, List<Conference> dbConfList) {
        LogUtil.i(TAG, "delInvalidConferences-> start");
        if (VerifyUtil.isNullOrEmpty(dbConfList)) {
            LogUtil.i(TAG, "delInvalidConferences-> dbConfList is null.return");
            return;
        }
        if (!UCPermission.checkCalendar()) {
            return;
        }

        if (VerifyUtil.isNullOrEmpty(localList)) {
            LogUtil.i(TAG, "delInvalidConferences-> localList is null,delete all-confs which eventsource=1 in db.");
            String dbStr = "";
            Conference conference;
            Iterator<Conference> iterator = dbConfList.iterator();
            while (iterator.hasNext()) {
                conference = iterator.next();
                dbStr += "index=1,dbConf=" + conference.printSimpleConfInfo();
                if (conference.eventSource == 1) {
                    conference.isRecurrent = false;
                    LogUtil.i(TAG, "delInvalidConferences-> localList is null.Cancel-conf .dbConf=%s", conference.printSimpleConfInfo());
                    new CalendarSyncTask(conference).executeOnExecutor(ThreadPool.EXCHANGE_SYNC_THREAD_POOL,
                            CalendarSyncTask.CANCEL_CREATE_CONF_BY_SYNC_ACTION);
                    iterator.remove();
                }
            }
            LogUtil.i(TAG, "delInvalidConferences-> dbConf=%s", dbStr);
            return;
        } else {
            LogUtil.i(TAG, "delInvalidConferences-> localList is not null.dbConfList is not null");
        }

        Conference conference;
        boolean finded=false;
        Iterator<Conference> iterator = dbConfList.iterator();
        while (iterator.hasNext()) {
            conference = iterator.next();
            // eventSource 1 conferences without an external id are kept, since nothing can match
            // them.
            if (conference.eventSource == 1 && !conference.isEmptyExternalId()) {
                finded = false;
                for (Conference localConf : localList) {
                    if (conference.externalId.equals(localConf.externalId)) {
                        finded = true;
                        break;
                    }
                }
                if (!finded) {
                    LogUtil.i(TAG,
                            "delInvalidConferences->a db-conf is not be found from local.Cancel-conf,dbConf=%s",
                            conference.printSimpleConfInfo());
                    conference.isRecurrent = false;
                    new CalendarSyncTask(conference).executeOnExecutor(ThreadPool.EXCHANGE_SYNC_THREAD_POOL,
                            CalendarSyncTask.CANCEL_CREATE_CONF_BY_SYNC_ACTION);
                    iterator.remove();
                }
            }
        }
        LogUtil.i(TAG, "delInvalidConferences end");
    }

    // 设置会议同步关系
    private static void setGnetConferencesSyncRelation(List<Conference> localList, List<Conference> dbConfList) {
        LogUtil.i(TAG, "setGnetConferencesSyncRelation-> start");
        if ((dbConfList == null) || (dbConfList.size() <= 0)) {
            LogUtil.i(TAG, "setGnetConferencesSyncRelation->  dbConfList is null.return");
            return;
        }
        if ((localList == null) || (localList.size() <= 0)) {
            LogUtil.i(TAG, "setGnetConferencesSyncRelation->  localList is null.return");
            return;
        }
        if (!UCPermission.checkCalendar()) {
            return;
        }

        Conference conference;
        ReturnMessage info = null;
        Conference tempConf = null;
        Iterator<Conference> iterator = dbConfList.iterator();
        while (iterator.hasNext()) {
            conference = iterator.next();
            tempConf = null;
            if (conference.eventSource == 0) {
                // externalid可能会缺省，需要从本地日历中按eventID查找同步关系
                if (conference.isEmptyExternalId()) {
                    Iterator<Conference> localCallEventIterator = localList.iterator();
                    while (localCallEventIterator.hasNext()) {
                        Conference localConf = localCallEventIterator.next();
                        if (conference.eventID == localConf.eventID) {
                            conference.externalId = localConf.externalId;
                            iterator.remove();
                            localCallEventIterator.remove();
                            tempConf = localConf;
                            LogUtil.i(TAG,
                                    " setGnetConferencesSyncRelation-> fond conf in db,break!dbConfStr=%s,localConfStr=%s",
                                    conference.printSimpleConfInfo(), localConf.printSimpleConfInfo());
                            break;
                        }
                    }

                    if ((tempConf == null) || tempConf.isEmptyExternalId()) {
                        continue;
                    }

                    if (conference.eventSource == 0) {
                        LogUtil.i(TAG,
                                " setGnetConferencesSyncRelation-> fond conf in db,requestSetExchangeSyncInfo");
                        info = AppFactory.getSettingsMgr().requestSetExchangeSyncInfo(conference.eventID,
                                tempConf.externalId, conference.lastSyncDate);
                        if ((info != null) && info.isSuccessFul()) {
                            CalendarEventSyncInfo calendarEventSyncInfo = new CalendarEventSyncInfo(
                                    conference.eventSource, System.currentTimeMillis(), tempConf.externalId,
                                    conference.eventID, tempConf.eventID);
                            CalendarUtil.addToCalendarEventSyncInfoMap(tempConf.externalId, calendarEventSyncInfo);
                        }
                    }
                }
            } else if (conference.eventSource == 1) {
                if (conference.isEmptyExternalId()) {
                    LogUtil.i(TAG,
                            " setGnetConferencesSyncRelation->  dbConf.eventSource=1,externalId is null.dbConf=%s",
                            conference.printSimpleConfInfo());
                    AppFactory.getSettingsMgr().requestGetExchangeSyncInfo(conference);
                }
            }
        }
        LogUtil.i(TAG, "setGnetConferencesSyncRelation end");
    }

    /**
     * 获取日程绑定的会议参与人
     *
     * @param eventId
     * @return
     */
    private static List<ConferencePart> getAttendeesByEventId(long eventId) {
        // Reads one event's attendee rows as email participants (partType 2) with name and email.
        // It uses the static resolver and attendees URI, so initCalendar must already have run. An
        // event without attendees gives an empty list.
        if (!UCPermission.checkCalendar()) {
            return new ArrayList<>();
        }

        List<ConferencePart> conferenceParts = new ArrayList<ConferencePart>();
        Cursor cursor = contentResolver.query(Uri.parse(calanderAttendeesURL), null, "event_id = " + eventId, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                ConferencePart conferenceAttendee = new ConferencePart();
                conferenceAttendee.partType = 2;
                conferenceAttendee.realName = cursor.getString(cursor.getColumnIndex(CalendarContract.Attendees.ATTENDEE_NAME));
                conferenceAttendee.email = cursor.getString(cursor.getColumnIndex(CalendarContract.Attendees.ATTENDEE_EMAIL));
                conferenceParts.add(conferenceAttendee);
            }
        }

        if ((cursor != null) && !cursor.isClosed()) {
            cursor.close();
        }

        return conferenceParts;
    }

    /**
     * True when some account has one of the four *_TYPE types and exactly this name. Null entries
     * from the account manager are skipped.
     */
    public static boolean accountExist(String accountName) {
        LogUtil.i(TAG, "input name: " + accountName);

        Context c = MyApplication.getInstance().getApplicationContext();
        AccountManager manager = AccountManager.get(c);
        for (Account account : manager.getAccounts()) {
            if (account == null) {
                LogUtil.e(TAG, "account is null");
                continue;
            }
            LogUtil.i(TAG, "account type: " + account.type + ", name: " + account.name);
            if ((COMMON_EXCHANGE_TYPE.equals(account.type) || GOOGLE_EXCHANGE_TYPE.equals(account.type)
                    || SAMSUNG_EXCHANGE_TYPE.equals(account.type) || HTC_MAIL_TYPE.equals(account.type))
                    && account.name.equals(accountName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Name of the events column that holds the account's own event id; the query helpers and
     * getCalendarByAccountId read external ids from it.
     */
    private static String getSyncIdName() {
        String identity = "sync_data2";
        CalendarBindInfo info = MyApplication.getInstance().getBindInfo();
        if ((info != null) && info.isLocalBind()) {
            if (HTC_MAIL_TYPE.equals(info.getBindSrcId())) {
                identity = "iCalGUID";
            }
        }

        return identity;
    }

    /**
     * Reconciles local bound-calendar events with database conferences over a millisecond window,
     * in a fixed order. calId is refreshed first; an unbound state queues a bind check and stops,
     * and a missing system account resets the sync-info cache and stops. Then local events and up
     * to 1000 database conferences, with the window converted to seconds, are loaded.
     * Deduplication, linking and the invalid-conference step each remove matched items, so the
     * final create or sync step sees only what is still unmatched.
     */
    public synchronized static void checkLocalAfterSyncFromExchange(long startTime, long endTime) {
        if (calanderURL == null) {
            if (!initCalendar(MyApplication.getInstance().getApplicationContext())) {
                return;
            }
        }
        initCalendarId();
        List<Conference> eventList;
        List<Conference> dbConfList = null;
        ReturnMessage rm = null;
        long bindCid = getBindCalId();
        if(bindCid==-1){
            LogUtil.i(TAG, "syncLocalAndDbConf-> return bindCid =  " + bindCid + ",need CHECK_BIND_STATE.return");
            new CalendarSyncTask().executeOnExecutor(ThreadPool.EXCHANGE_SYNC_THREAD_POOL,
                    CalendarSyncTask.CHECK_BIND_STATE);
            return;
        }
        if(!accountExist(getBindName())){
            resetCalendarEventSyncInfoMap();
            LogUtil.i(TAG, "syncLocalAndDbConf-> return accountExist  not exsit  ");
            return;
        }
        rm = getCalendarByAccountId(startTime, endTime, bindCid);
        if ((rm != null) && rm.isSuccessFul()) {
            eventList = (rm.body != null) ? (List<Conference>) rm.body : null;
        } else {
            LogUtil.i(TAG, "syncLocalAndDbConf-> getCalendarByAccountId failed.  ");
            return;
        }
        rm = AppFactory.getDBDao(ConferenceDAO.class).queryConferenceList(false, true, true,
                MyApplication.getInstance().getAppUserId(), startTime / 1000, endTime / 1000, 1000, false, 0);
        if ((rm != null) && rm.isSuccessFul()) {
            dbConfList = (List<Conference>) rm.body;
            LogUtil.i(TAG, "syncLocalAndDbConf-> get conf from db.size=%d", dbConfList.size());
        }
        
        // Deduplication runs before linking, so each external id maps to a single local event.
        List<Conference> localList = removeDuplicateLocalConfList(eventList);
        // 设置会议同步关系
        setGnetConferencesSyncRelation(localList, dbConfList);
        // 删除非法的exchange类型会议,如果exchange端删除会议为周期性，则将其cancel.
        delInvalidConferences(localList, dbConfList);

        if (VerifyUtil.isNullOrEmpty(localList)) {
            LogUtil.i(TAG, "syncLocalAndDbConf-> localList is null.return");
            return;
        }
        // 如果db为null,则处理是localList item(externalid 存在) create
        if (VerifyUtil.isNullOrEmpty(dbConfList)) {
            LogUtil.i(TAG, "syncLocalAndDbConf->dbConfList is null.all localList need request create-conf");
            createConfForLocalConf(localList);
        } else {
            // 一一核对，修改or 创建
            syncConference(localList, dbConfList);
        }
    }


    /**
     * Keeps every event without an external id. For each external id it keeps the last event
     * carrying it in list order, which is the highest _id since getCalendarByAccountId sorts by
     * _id. The result is then sorted by Conference's own ordering. Example: ids 5 and 9 both
     * carrying X keep only 9.
     */
    private synchronized static List<Conference> removeDuplicateLocalConfList(List<Conference> localList) {
        if (VerifyUtil.isNullOrEmpty(localList)) {
            return localList;
        }
        Map<String, Conference> externalMap = new HashMap<>();
        List<Conference> singleList = new ArrayList<>();
        Conference conference;
        for (Iterator<Conference> iterator = localList.iterator(); iterator.hasNext(); ) {
            conference = iterator.next();
            if (!conference.isEmptyExternalId()) {
                externalMap.put(conference.externalId, conference);
            } else {
                singleList.add(conference);
            }
        }
        singleList.addAll(externalMap.values());
        Collections.sort(singleList);
        return singleList;
    }

    /**
     * For each local event with an external id, finds the database conference with the same id and
     * removes it from dbConfList. It then records the link in the sync-info map and passes both to
     * modifyConf. With no match, a create task is queued unless one is already pending for that
     * id, after marking the event eventSource 1 and attaching its attendees.
     */
    private synchronized static void syncConference(List<Conference> localList, List<Conference> dbConfList) {
        LogUtil.i(TAG, "syncConference-> start. ");
        if (!UCPermission.checkCalendar()) {
            return;
        }

        Conference conference;
        Conference tempConf;
        Iterator<Conference> iterator ;
        CalendarEventSyncInfo calendarEventSyncInfo;
        for (Iterator<Conference> localCallEventIterator = localList.iterator(); localCallEventIterator.hasNext(); ) {
            conference = localCallEventIterator.next();
            if (conference.isEmptyExternalId()) {
                LogUtil.w(TAG,
                        "syncConference-> unSync-Conf.conference.externalId is null.continue. ");
                continue;
            }
            tempConf = null;
            iterator = dbConfList.iterator();
            while (iterator.hasNext()) {
                Conference conf = iterator.next();
                if (!conf.isEmptyExternalId() && conference.externalId.equals(conf.externalId)) {
                    LogUtil.i(
                            TAG,
                            "syncConference-> unSync-Conf-in-local find in dbList.localConf = %s,dbConf=%s",
                            conference.printSimpleConfInfo(), conf.printSimpleConfInfo());
                    iterator.remove();
                    tempConf = conf;
                    break;
                }
            }

            if (tempConf != null) { // localItem find in dbList.
                calendarEventSyncInfo = new CalendarEventSyncInfo(tempConf.eventSource, System.currentTimeMillis(),
                        conference.externalId, tempConf.eventID, conference.eventID);
                addToCalendarEventSyncInfoMap(conference.externalId, calendarEventSyncInfo);
                LogUtil.i(TAG, "syncConference-> localConf find in dbList. may modify conf.");
                modifyConf(conference, tempConf); // db中有。判断是否有改变过。区分不同来源的会议
            } else { // unfind from dbList
                LogUtil.i(
                        TAG,
                        "syncConference-> localConf not find in dbList.may create-conf.localConf = %s",
                        conference.printSimpleConfInfo());
                if (getCalendarSyncingMap(conference.externalId) == null) {
                    conference.eventSource = 1;
                    conference.partList = getAttendeesByEventId(conference.eventID);
                    addToCalendarSyncingMap(conference.externalId, conference);
                    new CalendarSyncTask(conference).executeOnExecutor(ThreadPool.EXCHANGE_SYNC_THREAD_POOL,
                            CalendarSyncTask.CREATE_CONF_BY_SYNC_ACTION);
                } else {
                    LogUtil.i(TAG, "syncConference-> not need create-conf.calendarSyncingMap contains ExtenalId=%s",
                            conference.externalId);
                }
            }
        }
        LogUtil.i(TAG, "syncConference-> end. ");
    }

    /**
     * Only conferences that came from the bound calendar (eventSource 1) are pushed back. When
     * equalsByContent reports a difference, the database copy takes the local title, description,
     * address, times, timezone and attendees, and an update task is queued. localConf's attendees
     * are loaded before the comparison.
     */
    private synchronized static void modifyConf(Conference localConf, Conference tempConf) {
        LogUtil.i(TAG, "modifyConf-> localConf=%s.dbConf=%s", localConf.printSimpleConfInfo(),
                tempConf.printSimpleConfInfo());
        if (!UCPermission.checkCalendar()) {
            return;
        }
        localConf.partList = getAttendeesByEventId(localConf.eventID);
        if (tempConf.eventSource == 1) {
            if (!tempConf.equalsByContent(localConf)) {
                LogUtil.i(TAG,
                        "modifyConf->   localConf is not equals dbConf,need modify.localConf=%s,dbConf=%s",
                        localConf.printSimpleConfInfo(), tempConf.printSimpleConfInfo());
                tempConf.confAddress = localConf.confAddress;
                tempConf.confDesc = localConf.confDesc;
                tempConf.confName = localConf.confName;
                tempConf.endTime = localConf.endTime;
                tempConf.startTime = localConf.startTime;
                tempConf.timezone = localConf.timezone;
                tempConf.eventSource = 1;
                tempConf.partList = getAttendeesByEventId(localConf.eventID);
                new CalendarSyncTask(tempConf).executeOnExecutor(ThreadPool.EXCHANGE_SYNC_THREAD_POOL,
                        CalendarSyncTask.UPDATE_CONF_BY_SYNC_ACTION);
            }
        }
    }

    /**
     * Queues a create task for every local event with an external id unless one is already
     * pending. Each processed item, pending ones included, is removed from localList; events
     * without an external id stay in the list.
     */
    private synchronized static void createConfForLocalConf(List<Conference> localList) {
        if (VerifyUtil.isNullOrEmpty(localList)) {
            return;
        }
        if (!UCPermission.checkCalendar()) {
            return;
        }

        Iterator<Conference> iterator = localList.iterator();
        while (iterator.hasNext()) {
            Conference conference = iterator.next();
            if (conference.externalId == null) {
                continue;
            }
            LogUtil.i(TAG, "createConf-> create-conf.localConf=%s", conference.printSimpleConfInfo());
            if (getCalendarSyncingMap(conference.externalId) == null) {
                conference.eventSource = 1;
                conference.partList = getAttendeesByEventId(conference.eventID);
                addToCalendarSyncingMap(conference.externalId, conference);
                new CalendarSyncTask(conference).executeOnExecutor(ThreadPool.EXCHANGE_SYNC_THREAD_POOL,
                        CalendarSyncTask.CREATE_CONF_BY_SYNC_ACTION);
            } else {
                LogUtil.i(TAG, "createConf-> calendarSyncingMap contains ExtenalId=%s", conference.externalId);
            }
            iterator.remove();
        }
    }
}
