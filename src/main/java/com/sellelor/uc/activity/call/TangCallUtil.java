/*
 * Guards the start of a one-to-one audio/video call with a chain of checks, any of which can stop
 * the flow with a prompt. startSingleCall rejects a contact that has no detail.
 * startTangSingleCall then refuses while the SDK reports a call in progress or a created
 * conference, and asks for confirmation when the user's own cached presence is Meeting or Call.
 * handlePeerStatus queries the peer's presence on a thread pool behind a progress popup; depending
 * on that status it stops with a warning, asks before continuing, or starts CallActivity.
 * startCallActivity fills the shared call record just before it launches the activity.
 */
package com.sellelor.uc.activity.call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.PopupWindow;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.chat.QueryUserStatusTask;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.state.UserStatusManager;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.mq.msgprocessor.AudioMsgProcessor;
import com.sellelor.uc.thrift.PresenceType;
import com.tang.gnettangsdkui.TangSDKInstance;
import com.tang.gnettangsdkui.entity.CallState;
import com.tang.gnettangsdkui.entity.UserType;

import java.util.List;

public class TangCallUtil {
    private static final String TAG = "TangCallUtil";

    public static void startTangSingleCall(final Activity context, final Contacter peer) {
        // 当前设备是否处于通话中，如果是，提示用户，不能进行另一个通话
        CallState state = TangSDKInstance.getInstance().getCallState();
        // Only the Idle and Ended states count as free; any other SDK call state blocks a new
        // call.
        boolean rtuValid = state == CallState.CallState_Idle || state == CallState.CallState_Ended;
        if (!rtuValid) {
            LogUtil.e(TAG, "current device in call!");
            PromptUtil.showAlertMessage(context.getString(R.string.call_prompt_title_text), context.getString(R.string.call_owner_incall_error), context, null, null, true);
            return;
        }

        boolean valid = true;
        // Read from the status cache, not by a fresh query, and used only after the conference
        // check.
        PresenceType myStatus = UserStatusManager.getInstance().getCachedStatus(MyApplication.getInstance().getAppUserId());
        // 当前设备是否处于会议中，如果是，提示用户，不能进行单聊音视频
        if( TangSDKInstance.getInstance().isConferenceCreated() ) {
            // Unlike the busy-status prompt below, this alert gives no way to go on with the call.
            PromptUtil.showAlertMessage(null, context.getString(R.string.call_in_meeting_instance_cannot_call), context);
            return;
        }
        // 判断自身当前状态是否可以进行音视频单聊，提示不可操作信息
        if (myStatus == PresenceType.Meeting || myStatus == PresenceType.Call) {
            // If the user is already in a meeting or call, the confirm button goes on to the peer
            // check; cancel does nothing more.
            PromptUtil.showCustomAlertMessage(context.getString(R.string.call_prompt_title_text), context.getString(R.string.call_owner_busy_tips),
                    context.getString(R.string.common_cancel_btn_title), context.getString(R.string.common_confirm_btn_title), context, null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handlePeerStatus(context, peer);
                        }
                    }, true);
            // Returning here means the peer check runs only from the dialog's confirm button, not
            // also right away.
            valid = false;
        }

        if (!valid)
            return;

        handlePeerStatus(context, peer);
    }

    /**拨打音视频单聊，判断通话对方状态，对不同状态弹出不同的提示*/
    private static void handlePeerStatus(final Activity context, final Contacter peer) {
        // The popup stays up until the status query finishes and is the first thing dismissed in
        // onFinish.
        final PopupWindow progressPopup = PromptUtil.showProgressMsg(context, context.getString(R.string.call_peer_starting_progress));
        OnTaskFinishListener listener = new OnTaskFinishListener<List<UserStatusManager.UserStatus>>() {

            @Override
            public void onFinish(List<UserStatusManager.UserStatus> statusList) {
                // If dismissing throws, the result is dropped and no prompt or call follows.
                try {
                    progressPopup.dismiss();
                } catch (Exception e) {
                    LogUtil.e(TAG, "dismiss exception: " + e);
                    return;
                }

                // A null or empty status list is treated as a failed query and reported with a
                // toast.
                if (statusList == null || statusList.isEmpty()) {
                    PromptUtil.showToastMessage(context.getString(R.string.call_failed_prompt), true);
                    return;
                }
                UserStatusManager.UserStatus us = statusList.get(0);
                // Only the first status is used, and it is silently ignored if it belongs to a
                // user other than the peer.
                if (us.userID != peer.userID) return;

                PresenceType peerStatus = us.status;
                if (peerStatus != null) {
                    LogUtil.i(TAG, "peerStatus: " + peerStatus);
                }
                // 对方处于会议或者会议电话状态，提示用户
                if ((peerStatus == PresenceType.Meeting || peerStatus == PresenceType.Meeting_Phone || peerStatus == PresenceType.Meeting_Ctrl)) {
                    PromptUtil.showCustomAlertMessage(context.getString(R.string.call_prompt_title_text), context.getString(R.string.call_peer_inconf_tips), context.getString(R.string.common_cancel_btn_title),
                            context.getString(R.string.common_continue_btn_title), context, null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startCallActivity(context, peer);
                        }
                    }, true);
                } else if (peerStatus == PresenceType.Call) {// 当对方处于音视频单聊状态，提示不可操作
                    // The Call and Busy alerts have only an acknowledge button, so the call is not
                    // started.
                    PromptUtil.showCustomAlertMessage(context.getString(R.string.call_prompt_title_text), context.getString(R.string.call_peer_incall_error), context.getString(R.string.call_iknow_text), null, context, null, null, true);
                } else if (peerStatus == PresenceType.Busy) {// 当对方处于勿扰状态，提示不可操作
                    PromptUtil.showCustomAlertMessage(context.getString(R.string.call_prompt_title_text), context.getString(R.string.call_peer_nodisturb_error), context.getString(R.string.call_iknow_text), null, context, null, null, true);
                } else {
                    // Any other status, including null, starts the call at once.
                    LogUtil.i(TAG, "can normal start call");
                    // 可以拨打单聊
                    startCallActivity(context, peer);
                }

            }
        };
        // Queries only the peer's id, on the common thread pool instead of AsyncTask's default
        // serial executor.
        QueryUserStatusTask task = new QueryUserStatusTask(new int[]{peer.userID}, listener);
        task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    private static void startCallActivity(Context context, Contacter peer) {
        LogUtil.i(TAG, "startCallActitity from TangCallUtil");
        Intent intent = new Intent(context, CallActivity.class);
        // The login user goes in as originator and the peer as recipient; CallActivity reads both
        // from these extras.
        intent.putExtra("extra_myself_entity", MyApplication.getInstance().getLoginUser().createUserEntity(UserType.Originator));
        intent.putExtra("extra_peer_entity", peer.createUserEntity(UserType.Recipient));
        intent.putExtra("extra_audio_chat_type", Constants.SESSION_TYPE_SINGLECHAT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        LogUtil.i(TAG, "startCallActivity action write log");
        // Sets callType 1, contactType 1 and the peer's id on the shared call record before the
        // activity starts.
        CallRecord mCallRecord = AudioMsgProcessor.getInstance().getCallRecord();
        mCallRecord.callType = 1;
        mCallRecord.contactType = 1;
        mCallRecord.userId = peer.userID;
        context.startActivity(intent);
    }

    public static void startSingleCall(Activity activity, Contacter contacter) {
        // A contact without detail is rejected with a toast before any call-state check runs.
        if (contacter == null || contacter.detail == null) {
            LogUtil.w(TAG, "onClickMediaCall->invalid contacter: %s", contacter);
            PromptUtil.showToastMessage(activity.getString(R.string.phone_call_menu_user_null), false);
            return;
        }
        TangCallUtil.startTangSingleCall(activity, contacter);
    }
}
