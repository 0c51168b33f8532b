package com.tang.gnettangsdkui.activitys;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tang.gnettangsdkui.R;
import com.tang.gnettangsdkui.TangSDKInstance;
import com.tang.gnettangsdkui.entity.CallState;
import com.tang.gnettangsdkui.entity.GroupEntity;
import com.tang.gnettangsdkui.entity.PhoneState;
import com.tang.gnettangsdkui.entity.UserEntity;
import com.tang.gnettangsdkui.entity.UserListItemData;
import com.tang.gnettangsdkui.entity.UserStatus;
import com.tang.gnettangsdkui.entity.UserType;
import com.tang.gnettangsdkui.entity.VoiceType;
import com.tang.gnettangsdkui.interfaces.ICallDelegate;
import com.tang.gnettangsdkui.interfaces.ICallDelegatePrivate;
import com.tang.gnettangsdkui.utils.LogUtil;
import com.tang.gnettangsdkui.widget.TangVideoView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 通话界面: the screen of a one-to-one or group call run by TangSDKInstance. It shows the call
 * state, time, participants, videos and the shared desktop, and turns the buttons into calls on
 * TangSDKInstance. The host activity gives the call (initPeerCall/initGroupCall), the join key and
 * the profiles.
 */
public class CallFragment extends Fragment implements ICallDelegatePrivate, View.OnClickListener,
        TangVideoView.VideoAnnotationStateListener {
    private static final String TAG = "CallFragment";

    private TextView titleView;
    private TextView stateView;
    private TextView timeView;
    private TextView speakingView;
    private ListView userListView;
    private ArrayAdapter<String> userAdapter;
    private ImageView desktopView;
    private LinearLayout videoContainer;
    private Button muteButton;
    private Button speakerButton;
    private Button videoButton;
    private Button hangUpButton;
    private Button acceptButton;
    private Button rejectButton;
    private Button addMemberButton;
    private Button minimizeButton;
    private boolean muted;
    private boolean hideAddMember;
    private final Map<String, TangVideoView> videoViews = new HashMap<>();

    public static CallFragment newInstance(Context appContext, String logPath) {
        TangSDKInstance.init(appContext, logPath);
        return new CallFragment();
    }

    public void setDelegate(ICallDelegate delegate) {
        TangSDKInstance.getInstance().setDelegate(delegate);
    }

    public void initPeerCall(int callType, UserEntity mySelf, UserEntity peer) {
        TangSDKInstance.getInstance().initPeerCall(callType, mySelf, peer);
    }

    public void initGroupCall(int callType, UserEntity mySelf, GroupEntity group) {
        TangSDKInstance.getInstance().initGroupCall(callType, mySelf, group);
    }

    public void startCallByJoinkey(String joinKey) {
        TangSDKInstance.getInstance().startCallWithJoinKey(joinKey);
    }

    /**
     * The JSON names the functions to change, e.g. {"FuntionAddMember":{"Hide":1}}.
     */
    public void configCallUI(String json) {
        TangSDKInstance.getInstance().setJsonConfigUI(json);
        try {
            JSONObject addMember = new JSONObject(json).optJSONObject("FuntionAddMember");
            hideAddMember = addMember != null && addMember.optInt("Hide") == 1;
        } catch (Exception e) {
            LogUtil.info(TAG, "configCallUI bad json: " + json);
        }
        refreshButtons();
    }

    public void addParticipants(ArrayList<UserEntity> participants) {
        TangSDKInstance.getInstance().addParticipants(participants);
    }

    public void refreshUserProfile(UserEntity user) {
        TangSDKInstance.getInstance().refreshUserProfile(user);
    }

    public void refreshGroupProfile(GroupEntity group) {
        TangSDKInstance.getInstance().refreshGroupProfile(group);
        refreshTitle();
    }

    /**
     * Detaches the screen from the call; the call itself goes on.
     */
    public void clearData() {
        if (TangSDKInstance.getInstance().getDelegatePrivate() == this) {
            TangSDKInstance.getInstance().setDelegatePrivate(null);
        }
        for (TangVideoView view : videoViews.values()) {
            view.recycle();
        }
        videoViews.clear();
        if (videoContainer != null) {
            videoContainer.removeAllViews();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tangsdk_fragment_call, container, false);
        titleView = (TextView) root.findViewById(R.id.tangsdk_call_title);
        stateView = (TextView) root.findViewById(R.id.tangsdk_call_state);
        timeView = (TextView) root.findViewById(R.id.tangsdk_call_time);
        speakingView = (TextView) root.findViewById(R.id.tangsdk_call_speaking);
        userListView = (ListView) root.findViewById(R.id.tangsdk_call_users);
        desktopView = (ImageView) root.findViewById(R.id.tangsdk_call_desktop);
        videoContainer = (LinearLayout) root.findViewById(R.id.tangsdk_call_videos);
        muteButton = (Button) root.findViewById(R.id.tangsdk_call_mute);
        speakerButton = (Button) root.findViewById(R.id.tangsdk_call_speaker);
        videoButton = (Button) root.findViewById(R.id.tangsdk_call_video);
        hangUpButton = (Button) root.findViewById(R.id.tangsdk_call_hangup);
        acceptButton = (Button) root.findViewById(R.id.tangsdk_call_accept);
        rejectButton = (Button) root.findViewById(R.id.tangsdk_call_reject);
        addMemberButton = (Button) root.findViewById(R.id.tangsdk_call_add_member);
        minimizeButton = (Button) root.findViewById(R.id.tangsdk_call_minimize);
        for (View v : new View[]{muteButton, speakerButton, videoButton, hangUpButton, acceptButton,
                rejectButton, addMemberButton, minimizeButton}) {
            v.setOnClickListener(this);
        }
        userAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        userListView.setAdapter(userAdapter);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityManager.addActivity(getActivity());
        TangSDKInstance.getInstance().setDelegatePrivate(this);
        refreshTitle();
        onCallStateChanged(TangSDKInstance.getInstance().getCallState());
        onUserListUpdated();
        onLoudSpeakerStatusChanged(TangSDKInstance.getInstance().isLoudSpeakerStatusOn());
        if (TangSDKInstance.getInstance().isDesktopSharing()) {
            onDesktopShareStarted();
        }
    }

    @Override
    public void onDestroyView() {
        ActivityManager.removeActivity(getActivity());
        clearData();
        super.onDestroyView();
    }

    private void refreshTitle() {
        if (titleView == null) {
            return;
        }
        TangSDKInstance sdk = TangSDKInstance.getInstance();
        if (sdk.isGroupChat() && sdk.getGroup() != null) {
            titleView.setText(sdk.getGroup().getGroupName());
        } else if (sdk.getPeer() != null) {
            titleView.setText(sdk.getPeer().getUserName());
        }
    }

    private void refreshButtons() {
        if (hangUpButton == null) {
            return;
        }
        TangSDKInstance sdk = TangSDKInstance.getInstance();
        CallState state = sdk.getCallState();
        boolean incoming = isIncoming(sdk, state);
        acceptButton.setVisibility(incoming ? View.VISIBLE : View.GONE);
        rejectButton.setVisibility(incoming ? View.VISIBLE : View.GONE);
        hangUpButton.setVisibility(incoming ? View.GONE : View.VISIBLE);
        boolean inCall = state == CallState.CallState_Calling;
        muteButton.setEnabled(inCall);
        videoButton.setEnabled(inCall);
        addMemberButton.setVisibility(hideAddMember ? View.GONE : View.VISIBLE);
        muteButton.setText(muted ? R.string.tangsdk_unmute : R.string.tangsdk_mute);
        videoButton.setText(sdk.isVideoCallOpened() ? R.string.tangsdk_close_video : R.string.tangsdk_open_video);
    }

    /** A one-to-one call to this user that has not been answered yet. */
    private static boolean isIncoming(TangSDKInstance sdk, CallState state) {
        return !sdk.isGroupChat() && sdk.getMySelf() != null
                && sdk.getMySelf().getUserType() == UserType.Recipient && state == CallState.CallState_Init;
    }

    @Override
    public void onClick(View v) {
        TangSDKInstance sdk = TangSDKInstance.getInstance();
        ICallDelegate delegate = sdk.getDelegate();
        int id = v.getId();
        if (id == R.id.tangsdk_call_hangup) {
            sdk.finishCall();
        } else if (id == R.id.tangsdk_call_accept) {
            sdk.acceptCall();
        } else if (id == R.id.tangsdk_call_reject) {
            sdk.finishCall();
        } else if (id == R.id.tangsdk_call_mute) {
            muted = !muted;
            sdk.muteMySelf(muted);
        } else if (id == R.id.tangsdk_call_speaker) {
            sdk.enableLoudSpeaker(!sdk.isLoudSpeakerStatusOn());
        } else if (id == R.id.tangsdk_call_video) {
            if (sdk.isVideoCallOpened()) {
                sdk.closeVideoCall();
            } else {
                sdk.openVideoCall();
                sdk.videoShowVideoItem(sdk.getMySelf().getUserId());
            }
        } else if (id == R.id.tangsdk_call_add_member) {
            if (delegate != null) {
                delegate.onInviteMember();
            }
        } else if (id == R.id.tangsdk_call_minimize) {
            if (delegate != null) {
                delegate.onHideView();
            }
        }
        refreshButtons();
    }

    @Override
    public void onCallStateChanged(CallState callState) {
        if (stateView == null) {
            return;
        }
        int text;
        switch (callState) {
            case CallState_Init:
            case CallState_StartCall:
            case CallState_Waiting:
                text = isIncoming(TangSDKInstance.getInstance(), callState) ? R.string.tangsdk_call_incoming
                        : R.string.tangsdk_call_waiting;
                break;
            case CallState_Calling:
                text = R.string.tangsdk_call_calling;
                break;
            case CallState_ReConnecting:
            case CallState_Disconnected:
                text = R.string.tangsdk_call_reconnecting;
                break;
            case CallState_Ending:
            case CallState_Ended:
                text = R.string.tangsdk_call_ended;
                break;
            default:
                text = R.string.tangsdk_call_idle;
                break;
        }
        stateView.setText(text);
        refreshButtons();
    }

    @Override
    public void onCallingTimeElpased(long elapsedTime) {
        if (timeView != null) {
            timeView.setText(String.format(Locale.getDefault(), "%02d:%02d", elapsedTime / 60, elapsedTime % 60));
        }
    }

    @Override
    public void onUserListUpdated() {
        if (userAdapter == null) {
            return;
        }
        List<String> rows = new ArrayList<>();
        List<UserListItemData> users = TangSDKInstance.getInstance().getUserItemDataList();
        if (users != null) {
            for (UserListItemData data : users) {
                UserEntity user = data.getUserEntity();
                String name = user == null ? "" : (TextUtils.isEmpty(user.getUserName()) ? user.getUserId() : user.getUserName());
                String status;
                if (user != null && user.getUserStatus() != UserStatus.UserStatus_Joined) {
                    status = getString(user.getUserStatus() == UserStatus.UserStatus_Left ? R.string.tangsdk_user_left
                            : user.getUserStatus() == UserStatus.UserStatus_Rejected ? R.string.tangsdk_user_rejected
                            : R.string.tangsdk_user_not_joined);
                } else if (data.getVoiceType() == VoiceType.NONE) {
                    status = getString(R.string.tangsdk_user_no_audio);
                } else {
                    status = getString(data.isMute() ? R.string.tangsdk_user_muted : R.string.tangsdk_user_talking);
                }
                rows.add(name + "  " + status);
            }
        }
        userAdapter.clear();
        userAdapter.addAll(rows);
        userAdapter.notifyDataSetChanged();
    }

    @Override
    public void onIsSpeakingChanged(String speakingUserNames) {
        if (speakingView != null) {
            speakingView.setText(speakingUserNames);
        }
    }

    @Override
    public void onLoudSpeakerStatusChanged(boolean loudSpeakerOn) {
        if (speakerButton != null) {
            speakerButton.setText(loudSpeakerOn ? R.string.tangsdk_speaker_off : R.string.tangsdk_speaker_on);
        }
    }

    @Override
    public void onPhoneStateChanged(PhoneState phoneState) {
        onUserListUpdated();
    }

    @Override
    public void onPhoneCallResult(boolean succeeded) {
        onUserListUpdated();
    }

    @Override
    public void onHiddenAnimation() {
    }

    @Override
    public void onDesktopShareStarted() {
        if (desktopView != null) {
            desktopView.setVisibility(View.VISIBLE);
            TangSDKInstance.getInstance().desktopStartView(desktopView);
        }
    }

    @Override
    public void onDesktopShareStopped() {
        if (desktopView != null) {
            desktopView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDesktopViewerShowed() {
        if (desktopView != null) {
            desktopView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDesktopViewerStopped() {
        if (desktopView != null) {
            desktopView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isAnyVideoShowing() {
        return !videoViews.isEmpty();
    }

    @Override
    public boolean isVideoHasAnnotation() {
        for (TangVideoView view : videoViews.values()) {
            if (view.isVideoAnnotationEnable()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onVideoAnnotationEnable(String userId) {
        TangVideoView view = videoViews.get(userId);
        return view != null && view.isVideoAnnotationEnable();
    }

    @Override
    public void onVideoAnnotationItemDeleted(String userId, long confUserId) {
        TangVideoView view = videoViews.get(userId);
        if (view != null) {
            view.destroyAnnotation();
        }
    }

    @Override
    public void onRestoreAnnotationVideo(long confUserId) {
    }

    @Override
    public void onMinimizeVideo() {
    }

    @Override
    public void onVideoCallClosed() {
        refreshButtons();
    }

    @Override
    public void onVideoItemAdded(String userId, long confUserId) {
        TangSDKInstance sdk = TangSDKInstance.getInstance();
        if (sdk.isVideoCallOpened() && !videoViews.containsKey(userId)) {
            sdk.videoShowVideoItem(userId);
        }
    }

    @Override
    public void onVideoItemDeleted(String userId, long confUserId) {
        TangSDKInstance.getInstance().videoHideVideoItem(userId, false);
    }

    @Override
    public void onVideoItemShowed(String userId, long confUserId) {
        TangVideoView view = videoViews.get(userId);
        if (view != null) {
            view.onLoadComplete();
        }
    }

    @Override
    public void onVideoFaceChanged(String userId, long confUserId) {
    }

    @Override
    public Object onVideoItemAttachSurface(String userId, long confUserId) {
        if (videoContainer == null || getActivity() == null) {
            return null;
        }
        TangVideoView view = videoViews.get(userId);
        if (view == null) {
            view = new TangVideoView(getActivity(), userId, confUserId, this, false, null);
            videoContainer.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            videoViews.put(userId, view);
            view.onLoadStart();
        }
        return view.getSurfaceView();
    }

    @Override
    public void onVideoItemDetachSurface(String userId, long confUserId, Object surface) {
        TangVideoView view = videoViews.remove(userId);
        if (view != null) {
            view.onItemDetachSurface();
            videoContainer.removeView(view);
        }
    }

    @Override
    public void annotationCreated(String bindUserId, long confUserId) {
    }

    @Override
    public void annotationClosed(String bindUserId, long confUserId) {
    }

    @Override
    public void annotationEnterWriteMode(TangVideoView videoView, String bindUserId, long confUserId, View annotationView) {
    }

    @Override
    public void annotationEnterReadMode(TangVideoView videoView, String bindUserId, long confUserId, View annotationView) {
    }

    @Override
    public void annotationSnapshot(Bitmap bitmap, boolean successful) {
    }

    @Override
    public void annotationSwitchVideo(long confUserId) {
    }

    @Override
    public void annotationUpdateOwner(String cid, String bindUserId) {
    }
}
