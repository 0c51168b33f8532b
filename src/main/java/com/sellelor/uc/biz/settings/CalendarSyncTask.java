/*
 * Runs one calendar sync operation off the main thread, chosen by the action string passed as the
 * first execute argument. The constructor used supplies the data that action reads:
 * lastBindAccountId for unbind, startTime for the Exchange sync trigger, and conference for
 * create, update, cancel and sync-info queries. Actions that call the server return their
 * ReturnMessage; the others return null. onPreExecute can show a progress dialog, and handleResult
 * dismisses it, passes the result to the listener and drops the context and dialog references.
 */
package com.sellelor.uc.biz.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.CalendarUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceMgrImpl;
import com.sellelor.uc.rest.conf.UCConfClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarSyncTask extends AsyncTask<String, Void, ReturnMessage> {
    private static final String TAG = "CalendarSyncTask";
    public static String ON_BIND_ACTION = "on_bind_action";
    public static String ON_UNBIND_ACTION = "on_unbind_action";
    public static String CREATE_CONF_BY_SYNC_ACTION = "create_conf_by_sync_action";
    public static String UPDATE_CONF_BY_SYNC_ACTION = "update_conf_by_sync_action";
    public static String CANCEL_CREATE_CONF_BY_SYNC_ACTION = "cancel_create_conf_by_sync_action";
    public static String ON_SYNC_STATE_CHANGED = "on_sync_state_changed";
    public static String GET_CONF_SYNC_INFO = "get_conf_sync_info";
    public static String CHECK_BIND_STATE = "check_bind_state";
    public static String TRIGGER_GNET_CONF_SYNC = "trigger_gnet_conf_sync";
    private String action;
    Conference conference;
    private long startTime;
    private Context context;
    private Dialog pDialog;
    /**
     * Account id passed to CalendarUtil.onCalendarUnBind for ON_UNBIND_ACTION.
     */
    private long lastBindAccountId = 0L;
    private boolean needDialog;
    private IOnCalendarTask listener;

    public CalendarSyncTask() {
    }

    public CalendarSyncTask(long lastId) {
        lastBindAccountId = lastId;
    }

    public CalendarSyncTask(long time, boolean alarmExcute) {
        startTime = time;
    }

    public CalendarSyncTask(Context context) {
        this.context = context;
        needDialog = false;
    }

    /**
     * Only this constructor can enable the progress dialog, so it needs a context able to show
     * one.
     */
    public CalendarSyncTask(Context ctx, boolean showDialog) {
        context = ctx;
        needDialog = showDialog;
    }

    public CalendarSyncTask(Conference conf) {
        conference = conf;
    }

    /**
     * The only constructor that sets a listener; tasks built any other way report their result to
     * no one.
     */
    public CalendarSyncTask(Conference conf, IOnCalendarTask calendarTask) {
        conference = conf;
        listener = calendarTask;
    }

    @Override
    protected ReturnMessage doInBackground(String... params) {
        ReturnMessage ret = null;
        UserInfo user = MyApplication.getInstance().getLoginUser();
        // execute must be given at least one argument; the first selects the action.
        action = params[0];
        LogUtil.i(TAG, " doInBackground-> action=%s", action);
        if (ON_BIND_ACTION.equals(action)) {
            CalendarUtil.onCalendarBind();
        }
        else if (ON_UNBIND_ACTION.equals(action)) {
            CalendarUtil.onCalendarUnBind(lastBindAccountId);
        }
        else if (CREATE_CONF_BY_SYNC_ACTION.equals(action)) {
            LogUtil.i(TAG, "doInBackground-> conference = " + conference.printSimpleConfInfo());
            // An existing sync record means the event was already handled, so nothing is created.
            if (CalendarUtil.getCalendarEventSyncInfoMap(conference.externalId) != null) {
                CalendarUtil.removeCalendarSyncingMap(conference.externalId);
                return null;
            }
            JSONArray jsonArray = null;
            if (!conference.isEmptyExternalId()) {
                ret = UCConfClient.getInstance().requestGetEventsByExternalIds(new String[] { conference.externalId });
                if (!ret.isSuccessFul()) {
                    CalendarUtil.removeCalendarSyncingMap(conference.externalId);
                    return null;
                }
                jsonArray = (JSONArray) ret.body;
            }
            // The server already has an event with this externalId; creation continues only if no
            // valid eventId can be parsed, the lookup fails or returns no body, or the conference
            // state is 5.
            if (jsonArray != null && jsonArray.length() > 0) {// already exist
                                                              // in server
                LogUtil.i(TAG, " doInBackground-> already exist in server.getConfDetail");
                long evnetId = 0;
                try {
                    JSONObject json = (JSONObject) jsonArray.get(0);
                    if (json != null) {
                        evnetId = Long.valueOf(json.getString("eventId")).longValue();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, " doInBackground->jsonException!");
                }
                // A parse failure leaves evnetId at 0, which also ends the branch here without
                // creating anything.
                if (evnetId <= 0) {
                    CalendarUtil.removeCalendarSyncingMap(conference.externalId);
                    return null;
                }
                ret = ConferenceMgrImpl.getInstance().getConf(evnetId, 0, null);
                if (ret.isSuccessFul() && ret.body != null
                        && 5 != ((Conference) ret.body).confState) {
                    CalendarUtil.removeCalendarSyncingMap(conference.externalId);
                    return null;
                }
            }
            // The copy holds externalId and eventID as they were before requestCreateConf; the
            // sync record and the syncing-map removal read from the copy.
            Conference copyConf = (Conference) conference.clone();
            ret = UCConfClient.getInstance().requestCreateConf(0, conference);
            if (ret.isSuccessFul() && ret.body != null) {
                Conference retConf = (Conference) ret.body;
                // Uses the logged-in user read at the start, so this action needs a signed-in
                // user.
                conference.hosterID = user.userID;
                conference.hosterName = user.realName;
                ret = UCConfClient.getInstance().requestSetExchangeSyncInfo(retConf.eventID, copyConf.externalId);
                if (ret.isSuccessFul()) {
                    // The new server id becomes eventId and the conference's previous id becomes
                    // localEventId, so both can be found later.
                    CalendarEventSyncInfo syncInfo = new CalendarEventSyncInfo(copyConf.eventSource,
                            System.currentTimeMillis(), copyConf.externalId, retConf.eventID, copyConf.eventID);
                    CalendarUtil.addToCalendarEventSyncInfoMap(copyConf.externalId, syncInfo);
                }
                retConf.externalId = copyConf.externalId;
            }
            CalendarUtil.removeCalendarSyncingMap(copyConf.externalId);

        }
        else if (ON_SYNC_STATE_CHANGED.equals(action)) {
            CalendarUtil.onSyncStateChange();
        }
        else if (GET_CONF_SYNC_INFO.equals(action)) {
            // Only queries the server when a calendar is bound and a conference was supplied;
            // otherwise the result is null.
            if (CalendarUtil.isBind()) {
                if (conference != null) {
                    ret = UCConfClient.getInstance().requestGetExchangeSyncInfo(new long[] { conference.eventID });
                }
            }
        }
        else if (CANCEL_CREATE_CONF_BY_SYNC_ACTION.equals(action)) {
            LogUtil.i(TAG, " doInBackground-> conference = " + conference.printSimpleConfInfo());
            ret = UCConfClient.getInstance().cancelConference(0, conference.language, conference.language,
                    conference.startTime, conference.eventID);
            // Local traces are removed only after the server confirms the cancellation: first the
            // sync record for the externalId, then the stored conference.
            if (ret.isSuccessFul()) {
                CalendarUtil.removeCalendarEventSyncInfoMap(conference.externalId);
                AppFactory.getConferenceDAO().delConference(conference.eventID);
            }
        }
        else if (UPDATE_CONF_BY_SYNC_ACTION.equals(action)) {
            LogUtil.i(TAG, "doInBackground-> conference = " + conference.printSimpleConfInfo());
            ret = UCConfClient.getInstance().requestUpdateConf(0, conference, 0);
        }
        else if (TRIGGER_GNET_CONF_SYNC.equals(action)) {
            LogUtil.i(TAG, "doInBackground-> time = " + startTime + "And timenow = " + System.currentTimeMillis()
                    );
            CalendarUtil.syncWithExchange(startTime);
        }
        else if (CHECK_BIND_STATE.equals(action)) {
            AppFactory.getSettingsMgr().getAccountBindInfo();
        }
        return ret;
    }

    @Override
    protected void onPreExecute() {
        if (needDialog) {
            // The cancel listener only closes the dialog; the background work keeps running and
            // handleResult later finds no dialog to dismiss.
            pDialog = PromptUtil.showProgressMessage(context.getString(R.string.common_waiting_msg), context,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (pDialog != null) {
                                pDialog.dismiss();
                                pDialog = null;
                            }
                        }
                    });
        }

        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        handleResult(result);
    }

    /**
     * Dismisses the dialog before notifying the listener, then clears the dialog and context so
     * the task keeps no reference to them.
     */
    protected void handleResult(ReturnMessage result) {
        super.onPostExecute(result);
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        if (listener != null) {
            listener.onResult(result);
        }
        pDialog = null;
        context = null;
    }

    @Override
    protected void onCancelled() {
        LogUtil.i(TAG, "onCancelled->user has cancelled the upgrade task");
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        pDialog = null;
        context = null;
        super.onCancelled();
    }

    public interface IOnCalendarTask {
        void onResult(ReturnMessage result);
    }

}
