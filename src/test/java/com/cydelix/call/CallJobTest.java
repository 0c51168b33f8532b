package com.cydelix.call;

import com.cydelix.MeetingFlow;
import com.tang.gnettangsdkui.R;
import com.tang.gnettangsdkui.TangSDKInstance;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tang.gnettangsdk.GNetTangPeer;
import com.tang.gnettangsdkui.activitys.CallFragment;
import com.tang.gnettangsdkui.entity.CallState;
import com.tang.gnettangsdkui.entity.CallType;
import com.tang.gnettangsdkui.entity.MessageType;
import com.tang.gnettangsdkui.entity.UserEntity;
import com.tang.gnettangsdkui.entity.UserStatus;
import com.tang.gnettangsdkui.entity.UserType;
import com.tang.gnettangsdkui.interfaces.ICallDelegate;
import com.tang.gnettangsdkui.tangsdkwapper.WhiteboardManager;
import com.tang.gnettangsdkui.widget.TangVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import standin.StandInRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * A one-to-one audio call between 1001 (here) and 1002 (another phone, through the engine
 * stand-in), with video, the other side's desktop and an annotation on its video; then hang-up.
 */
@RunWith(StandInRunner.class)
public class CallJobTest {

    @Test
    public void peerCallWithVideoDesktopAndAnnotation() {
        Context app = RuntimeEnvironment.getApplication();
        MeetingFlow.runCallService();
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        ShadowCameraManager shadowCameras = shadowOf(cameras);
        shadowCameras.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowCameras.addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CallFragment call = CallFragment.newInstance(app, app.getFilesDir() + "/tanglogs/");
        call.setDelegate((ICallDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ICallDelegate.class}, (proxy, method, args) ->
                        method.getReturnType() == ArrayList.class ? new ArrayList<String>() : null));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, call).commitNow();

        UserEntity me = new UserEntity("1001", UserType.Originator, "张三", null, UserStatus.UserStatus_Joined);
        UserEntity peer = new UserEntity("1002", UserType.Recipient, "李四", null, UserStatus.UserStatus_NotJoined);
        call.initPeerCall(CallType.CallType_Audio.value(), me, peer);
        call.startCallByJoinkey("confId=call-7&userName=1001");
        // the peer accepts on its phone and joins the same conference
        TangSDKInstance.getInstance().HandleMessage(MessageType.MessageType_Accept, "1002", "");
        GNetTangPeer other = GNetTangPeer.join("confId=call-7&userName=1002", null);
        MeetingFlow.waitFor(() -> TangSDKInstance.getInstance().getCallState() == CallState.CallState_Calling);
        assertEquals("通话中", ((TextView) host.findViewById(R.id.tangsdk_call_state)).getText().toString());
        assertEquals(2, ((ListView) host.findViewById(R.id.tangsdk_call_users)).getAdapter().getCount());

        // video: both share their camera, both videos are shown
        host.findViewById(R.id.tangsdk_call_video).performClick();
        other.shareVideo(true);
        final ViewGroup videos = (ViewGroup) host.findViewById(R.id.tangsdk_call_videos);
        MeetingFlow.waitFor(() -> videos.getChildCount() == 2);

        // the other side shares its desktop: it is shown
        other.shareDesktop(true);
        MeetingFlow.waitFor(() -> host.findViewById(R.id.tangsdk_call_desktop).getVisibility() == View.VISIBLE);

        // annotate the other side's video: a whiteboard tied to its video starts
        TangVideoView otherVideo = null;
        for (int i = 0; i < videos.getChildCount(); i++) {
            TangVideoView v = (TangVideoView) videos.getChildAt(i);
            if ("1002".equals(v.getBindUserID())) {
                otherVideo = v;
            }
        }
        otherVideo.onVideoAnnotationClick();
        MeetingFlow.waitFor(() -> WhiteboardManager.getInstance().getAllSession().length == 1);
        WhiteboardManager.WhiteboardSession board = WhiteboardManager.getInstance()
                .getSession((Integer) WhiteboardManager.getInstance().getAllSession()[0]);
        assertEquals(otherVideo.getConfUserId(), board.getAssociateMagicNumber());
        MeetingFlow.waitFor(board::getCreateSuccess);

        host.findViewById(R.id.tangsdk_call_hangup).performClick();
        MeetingFlow.waitFor(() -> !TangSDKInstance.getInstance().isConferenceCreated());
        assertFalse(TangSDKInstance.getInstance().isConferenceCreated());
        other.leave();
    }
}
