package com.cydelix.call;

import com.cydelix.MeetingFlow;
import com.tang.gnettangsdkui.R;
import com.tang.gnettangsdkui.TangSDKInstance;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.activity.call.CallActivity;
import com.sellelor.uc.activity.call.CallActivityTest;
import com.tang.gnettangsdk.GNetTangPeer;
import com.tang.gnettangsdkui.entity.CallState;
import com.tang.gnettangsdkui.tangsdkwapper.WhiteboardManager;
import com.tang.gnettangsdkui.widget.TangVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

import standin.StandInRunner;
import standin.im.conf.CallPeer;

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
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        ShadowCameraManager shadowCameras = shadowOf(cameras);
        shadowCameras.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowCameras.addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics());

        // 张三 calls 李四 from his card; the peer accepts on its phone and joins the same conference
        CallActivity host = CallActivityTest.startCallTo(1002);
        String callId = CallActivityTest.invitationTo(1002);
        CallPeer.answer(1002, 1001, callId, true);
        GNetTangPeer other = GNetTangPeer.join(CallPeer.joinKey(callId, 1002), null);
        MeetingFlow.waitFor(() -> TangSDKInstance.getInstance().getCallState() == CallState.CallState_Calling);
        MeetingFlow.waitFor(() -> ((ListView) host.findViewById(R.id.tangsdk_call_users)).getAdapter().getCount() == 2);
        assertEquals("通话中", ((TextView) host.findViewById(R.id.tangsdk_call_state)).getText().toString());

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
