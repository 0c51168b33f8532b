package com.cydelix.sdk;

import android.content.Context;
import android.content.Intent;

import com.cydelix.TangSdkApp;
import com.cydelix.http.biz.resp.JoinConferenceResp;
import com.cydelix.http.subscriber.BaseSubscriber;
import com.cydelix.http.util.HttpMethods;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.market.MarketService;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.SharedUtil.SpfUtil;

/**
 * One join of a meeting, from the request to the meeting screen. It asks the meeting server for
 * the meeting (after asking the user's name when the request says so), then hands over to
 * TransitActivity, which picks the audio and opens the meeting; the caller's callback hears the
 * outcome once.
 */
public class ConferenceControl {
    private static final String TAG = "ConferenceControl";
    /** The dialog asking the user's name. */
    public static final int CODE_INPUT_NAME = 1;
    /** The dialog telling why the server refused the join. */
    public static final int CODE_JOIN_REFUSED = 2;
    /** The user cancelled the join. */
    public static final int ERROR_CANCELLED = 40000;
    /** Statuses of a join that the user must be told about before it ends. */
    private static final int FORCE_UPGRADE = 52229;
    private static final int UPGRADE_TO_BEE = 55555;
    private static final int UPGRADE_TO_BEE_2 = 55566;

    private final Context context;
    private final ConferenceReq req;
    private final TangCallback<String> callback;
    private JoinConferenceResp join;
    private boolean done;
    private int refusedCode;
    private String refusedMessage;

    ConferenceControl(Context context, ConferenceReq req, TangCallback<String> callback) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.req = req;
        this.callback = callback;
    }

    void start() {
        if (req.isShowInputName()) {
            showTransit(TransitActivity.INTENT_ACTION_SHOW_INPUT_NAME, new ShowAlertConfig(CODE_INPUT_NAME,
                    context.getString(R.string.gnet_join_input_name_title), null,
                    context.getString(R.string.gnet_join_input_name_hint),
                    context.getString(R.string.gnet_confirm), context.getString(R.string.gnet_cancel)));
        } else {
            requestJoin();
        }
    }

    private void showTransit(String action, ShowAlertConfig config) {
        Intent intent = new Intent(context, TransitActivity.class);
        intent.setAction(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (config != null) {
            intent.putExtra("alertConfig", config);
        }
        context.startActivity(intent);
    }

    private void requestJoin() {
        HttpMethods.getInstance().joinConference(req, new BaseSubscriber<JoinConferenceResp>() {
            @Override
            public void onSuccess(JoinConferenceResp resp) {
                if (resp == null || resp.getJoinKey() == null) {
                    setErrorCallback(-1, context.getString(R.string.gnet_network_has_problem), null);
                    return;
                }
                join = resp;
                TangSdkApp.getmCmdLine().update(resp);
                LoginContext.getInstance().update(resp);
                SpfUtil.getInstance(context).setMeetingInfoData(resp.getMeetingInfo());
                MarketService.getInstance().setMarketInfo(resp.getMarketInfo());
                MarketService.getInstance().udpateCheckCondition(resp.isAfterConferenceMarketing(),
                        resp.getAfterConferenceMarketingMaxNumber(), resp.isHasTimeBook());
                showTransit(TransitActivity.INTENT_ACTION_ENTER_MEETING, null);
            }

            @Override
            public void onFailed(int code, String msg, Object data) {
                LogUtil.i(TAG, "join refused: " + code + " " + msg);
                if (code == FORCE_UPGRADE || code == UPGRADE_TO_BEE || code == UPGRADE_TO_BEE_2) {
                    refusedCode = code;
                    refusedMessage = msg;
                    showTransit(TransitActivity.INTENT_ACTION_SHOW_ALERT, new ShowAlertConfig(CODE_JOIN_REFUSED,
                            context.getString(R.string.gnet_join_failed_title), msg, null,
                            context.getString(R.string.gnet_confirm), context.getString(R.string.gnet_cancel)));
                } else {
                    setErrorCallback(code, msg, data);
                }
            }
        });
    }

    public ConferenceReq getConferenceReq() {
        return req;
    }

    /** The engine's key of the meeting, known once the server accepted the join. */
    public String getJoinKey() {
        return join == null ? null : join.getJoinKey();
    }

    public MeetingInfoResp getMeetingInfo() {
        return join == null ? null : join.getMeetingInfo();
    }

    boolean isDone() {
        return done;
    }

    /**
     * The user's answer to a dialog of this join: the name typed (text), or a refusal read.
     */
    public void handleAlertCallback(boolean positive, int code, String text) {
        if (code == CODE_INPUT_NAME) {
            if (positive && text != null && !text.isEmpty()) {
                req.setName(text);
                requestJoin();
            } else {
                setCancelJoinErrorCallback();
            }
        } else if (code == CODE_JOIN_REFUSED) {
            setErrorCallback(refusedCode, refusedMessage, null);
        }
    }

    private void finish(boolean result, int code, String message) {
        if (done) {
            return;
        }
        done = true;
        BaseResp<String> resp = new BaseResp<>();
        if (result) {
            resp.setReturn(true, req.getConferenceId());
        } else {
            resp.setError(code, message);
        }
        if (callback != null) {
            callback.onCallback(resp);
        }
    }

    public void setSuccessCallback() {
        finish(true, 0, null);
    }

    public void setCancelJoinErrorCallback() {
        finish(false, ERROR_CANCELLED, context.getString(R.string.gnet_join_cancelled));
    }

    public void setErrorCallback(int code, String message, Object data) {
        finish(false, code, message);
    }
}
