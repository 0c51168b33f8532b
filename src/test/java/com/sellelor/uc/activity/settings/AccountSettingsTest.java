package com.sellelor.uc.activity.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.util.DESEncryptUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInRunner;
import standin.im.ImServer;
import standin.im.ImState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The settings that change the account: password change (and its refusals), access type,
 * local number, message notice options and the conference alert.
 */
@RunWith(StandInRunner.class)
public class AccountSettingsTest {
    private static final String RESET = "/uccserver/uccapi/user/resetPassword";

    private static PwdModifyActivity fill(PwdModifyActivity pwd, String old, String neu, String again) {
        ((EditText) pwd.findViewById(R.id.old_pwd_ev)).setText(old);
        ((EditText) pwd.findViewById(R.id.new_pwd_ev)).setText(neu);
        ((EditText) pwd.findViewById(R.id.again_pwd_ev)).setText(again);
        pwd.findViewById(R.id.common_complete_btn).performClick();
        return pwd;
    }

    @Test
    public void passwordChangeIsKept() {
        SettingsActivity settings = SettingsScreensTest.openSettings();
        // the row is hidden in this build (setPwdModifyAvailable(false)); its click still opens the screen
        settings.findViewById(R.id.pwdupdate).performClick();
        PwdModifyActivity pwd = ImFlow.next(PwdModifyActivity.class);
        fill(pwd, "Pass1234", "Pass5678", "Pass5678");
        ImState.User zhang = ImServer.get().state().users.get(1001);
        ImFlow.waitFor(() -> "Pass5678".equals(zhang.password));
        // kept for the next sign-in, encrypted as the login screen reads it
        ImFlow.waitFor(() -> "Pass5678".equals(DESEncryptUtil.decrypt(pwd,
                PreferenceMgr.getInstance().getStringConfigValue("last_login_user_pwd"))));
    }

    @Test
    public void passwordChangeRefusals() {
        SettingsActivity settings = SettingsScreensTest.openSettings();
        settings.findViewById(R.id.pwdupdate).performClick();
        PwdModifyActivity pwd = ImFlow.next(PwdModifyActivity.class);
        // the new ones differ, or the new one is the old one: refused before anything is sent
        fill(pwd, "Pass1234", "Pass5678", "Pass5679");
        assertEquals(pwd.getString(R.string.login_initialpwdmodify_twice_different_msg), ShadowToast.getTextOfLatestToast());
        fill(pwd, "Pass1234", "Pass1234", "Pass1234");
        assertEquals(pwd.getString(R.string.login_initialpwdmodify_newpwd_notsameasold_msg), ShadowToast.getTextOfLatestToast());
        fill(pwd, "", "Pass5678", "Pass5678");
        assertEquals(pwd.getString(R.string.setting_oldpassword_empty_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ImServer.get().hits(RESET));

        // a wrong old password: the server refuses, the password stays and the screen stays open
        fill(pwd, "Wrong999", "Pass5678", "Pass5678");
        ImFlow.waitFor(() -> ImServer.get().hits(RESET) == 1);
        ImFlow.waitFor(() -> ShadowDialog.getLatestDialog() != null && ImFlow.text(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView()).contains(pwd.getString(R.string.setting_pwdmodify_oldpwd_error_msg)));
        assertEquals("Pass1234", ImServer.get().state().users.get(1001).password);
        assertFalse(pwd.isFinishing());
    }

    @Test
    public void accessTypeAndConferenceAlert() {
        SettingsActivity settings = SettingsScreensTest.openSettings();
        TextView access = (TextView) settings.findViewById(R.id.tv_access_type);
        ImFlow.waitFor(() -> settings.getString(R.string.common_call_out_title).contentEquals(access.getText()));
        settings.findViewById(R.id.access_type).performClick();
        AccessTypeOptionsActivity type = ImFlow.next(AccessTypeOptionsActivity.class);
        View callIn = type.findViewById(R.id.call_in);
        callIn.performClick();
        // the check mark moves to the row chosen
        assertEquals(View.VISIBLE, ((View) callIn.findViewById(R.id.common_right_imgtwo)).getVisibility());
        assertEquals(View.GONE, type.findViewById(R.id.common_right_imgone).getVisibility());
        type.findViewById(R.id.common_complete_btn).performClick();
        ImState.User zhang = ImServer.get().state().users.get(1001);
        ImFlow.waitFor(() -> "1".equals(zhang.settings.get("access_type")));
        ImFlow.waitFor(type::isFinishing);
        ImFlow.returnResult(settings, type);
        assertEquals(settings.getString(R.string.common_call_in_title), access.getText().toString());

        TextView alert = (TextView) settings.findViewById(R.id.conf_alert_time);
        ImFlow.waitFor(() -> "提前15分钟".contentEquals(alert.getText()));
        settings.findViewById(R.id.conf_alert).performClick();
        ConfAlertActivity confAlert = ImFlow.next(ConfAlertActivity.class);
        ImFlow.click(confAlert.findViewById(R.id.listview), "提前30分钟");
        ImFlow.waitFor(() -> "30".equals(zhang.settings.get("alert_interval_time")));
        ImFlow.waitFor(confAlert::isFinishing);
        ImFlow.returnResult(settings, confAlert);
        assertEquals("提前30分钟", alert.getText().toString());
    }

    @Test
    public void localNumberAndNoticeSound() {
        SettingsActivity settings = SettingsScreensTest.openSettings();
        settings.findViewById(R.id.local_number).performClick();
        LocalNumberComfirmActivity local = ImFlow.next(LocalNumberComfirmActivity.class);
        EditText number = (EditText) local.findViewById(R.id.local_num);
        assertEquals("13800000000", number.getText().toString());
        // a number that is no Chinese mobile number is refused
        number.setText("12345");
        local.findViewById(R.id.common_complete_btn).performClick();
        assertEquals(local.getString(R.string.tel_phone_format_error), ShadowToast.getTextOfLatestToast());
        assertFalse(local.isFinishing());
        number.setText("13911112222");
        local.findViewById(R.id.common_complete_btn).performClick();
        assertTrue(local.isFinishing());
        assertEquals("13911112222", AppFactory.getSettingDAO().getNumValue("local_number"));

        settings.findViewById(R.id.message).performClick();
        MsgNoticeOptionsActivity notice = ImFlow.next(MsgNoticeOptionsActivity.class);
        Switch sound = (Switch) notice.findViewById(R.id.switch_voice);
        View soundRow = notice.findViewById(R.id.prompt_voice_RL);
        assertTrue(sound.isChecked());
        sound.performClick();
        assertEquals(View.GONE, soundRow.getVisibility());
        assertFalse(AppFactory.getSettingDAO().getValue("msgnotice_sound_switch"));
        sound.performClick();
        assertEquals(View.VISIBLE, soundRow.getVisibility());
        soundRow.performClick();
        MsgNoticePromptActivity prompt = ImFlow.next(MsgNoticePromptActivity.class);
        ImFlow.click(prompt.findViewById(R.id.list), "提示音3");
        prompt.findViewById(R.id.common_complete_btn).performClick();
        assertTrue(prompt.isFinishing());
        ImFlow.returnResult(notice, prompt);
        assertEquals("提示音3", ((TextView) notice.findViewById(R.id.away_right)).getText().toString());
        assertEquals(Integer.valueOf(3), AppFactory.getSettingDAO().getVoiceValue("msgnotice_sound", true));
        assertEquals(Constants.getVoiceResId(2), Constants.CHATNOTICE_SOUND_RESID);
    }
}
