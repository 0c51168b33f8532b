package com.sellelor.sdk.control;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserInfo;
import com.FenteFen.RemoteControllerModel.CModelCreator;
import com.sellelor.sdk.control.main.audio.SelectAreaCodeActivity;
import com.sellelor.sdk.control.main.audio.SortModel;
import com.sellelor.sdk.control.main.audio.dialing.DialingActivity;
import com.sellelor.sdk.control.ptz.PTZActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.nativehost.TVBoxHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import standin.StandInRunner;

/**
 * The box joins the conference audio. The audio chooser offers network voice (VoIP) and
 * phone; for the phone the box is called at a number dialed with an area code.
 */
@RunWith(StandInRunner.class)
public class AudioChooseTest extends BoxTestBase {

    CConfUserInfo self() {
        return CModelCreator.getRCModel().getConferenceUserInfo(CModelCreator.getRCModel().getSelfUserID());
    }

    PTZActivity openAudioChooser() {
        PTZActivity ptz = enterConferenceScreen().get();
        ptz.findViewById(R.id.switch_voice).performClick();
        settle();
        assertTrue(ptz.isShowAudioChoose());
        return ptz;
    }

    @Test
    public void joinsByPhoneDialedWithAnAreaCode() {
        PTZActivity ptz = openAudioChooser();
        ptz.findViewById(R.id.audio_choose_pstn).performClick();
        settle();
        Intent dialIntent = shadowOf(ptz).getNextStartedActivityForResult().intent;
        assertEquals(DialingActivity.class.getName(), dialIntent.getComponent().getClassName());
        ActivityController<DialingActivity> dialing = Robolectric.buildActivity(DialingActivity.class, dialIntent).setup();
        screens.add(dialing);
        settle();

        dialing.get().findViewById(R.id.title_tv).performClick();
        Intent pickIntent = shadowOf(dialing.get()).getNextStartedActivityForResult().intent;
        assertEquals(SelectAreaCodeActivity.class.getName(), pickIntent.getComponent().getClassName());
        ActivityController<SelectAreaCodeActivity> picker = Robolectric.buildActivity(SelectAreaCodeActivity.class, pickIntent).setup();
        screens.add(picker);
        settle();
        ListView codes = (ListView) picker.get().findViewById(R.id.id_area_code_lv);
        for (int i = 0; i < codes.getAdapter().getCount(); i++) {
            if ("+852".equals(((SortModel) codes.getAdapter().getItem(i)).getCode())) {
                codes.performItemClick(null, i, i);
            }
        }
        assertTrue(picker.get().isFinishing());
        dialing.get().getFragmentManager().findFragmentById(R.id.content_frame)
                .onActivityResult(1, Activity.RESULT_OK, shadowOf(picker.get()).getResultIntent());

        for (int key : new int[]{R.id.tv_num6, R.id.tv_num1, R.id.tv_num2, R.id.tv_num3, R.id.tv_num4, R.id.tv_num5, R.id.tv_num6, R.id.tv_num7}) {
            dialing.get().findViewById(key).performClick();
        }
        dialing.get().findViewById(R.id.image_dailing).performClick();
        assertTrue(dialing.get().isFinishing());
        shadowOf(ptz).receiveResult(dialIntent, Activity.RESULT_OK, shadowOf(dialing.get()).getResultIntent());
        settle();

        TVBoxHost.Box box = TVBoxHost.getBox(BOX);
        assertEquals(1, box.audioType);
        assertEquals("+85261234567", box.audioParam);
        assertTrue(self().isAudioPstn());
    }

    @Test
    public void joinsByNetworkVoice() {
        PTZActivity ptz = openAudioChooser();
        ptz.findViewById(R.id.audio_choose_voip).performClick();
        settle();

        assertEquals(0, TVBoxHost.getBox(BOX).audioType);
        assertTrue(self().isAudioVoip());
    }
}
