package com.sellelor.uc.activity;

import android.app.Dialog;
import android.widget.EditText;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.login.ForgotPwdActivity;
import com.sellelor.uc.activity.login.ForgotPwdFeedbackActivity;
import com.sellelor.uc.activity.login.InitialPwdModifyActivity;
import com.sellelor.uc.activity.login.LoginActivity;
import com.sellelor.uc.activity.settings.SettingsScreensTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInRunner;
import standin.im.ImServer;

import static org.junit.Assert.assertEquals;

/**
 * Forgotten password: from the login, reset by phone; the code the server sent is asked for (a
 * wrong one is refused), then the new password is set and the login opens again.
 */
@RunWith(StandInRunner.class)
public class ForgotPwdJobTest {

    @Test
    public void resetByPhone() {
        LoginActivity login = SettingsScreensTest.signOut();
        ((EditText) login.findViewById(R.id.init_loginaccount_tv)).setText("wangwu@example.com");
        login.findViewById(R.id.init_forgotpwd_linkbtn).performClick();
        ImFlow.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "通过手机重置密码");

        ForgotPwdActivity forgot = ImFlow.next(ForgotPwdActivity.class);
        forgot.findViewById(R.id.init_forgotpwd_submitbtn).performClick();
        ForgotPwdFeedbackActivity feedback = ImFlow.next(ForgotPwdFeedbackActivity.class);
        String code = ImServer.get().state().users.get(1003).settings.get("captcha");
        EditText codeEdit = (EditText) feedback.findViewById(R.id.init_forgotpwd_captcha_tv);
        codeEdit.setText("0" + code);
        Dialog before = ShadowDialog.getLatestDialog();
        feedback.findViewById(R.id.common_complete_btn).performClick();
        ImFlow.waitFor(() -> ShadowDialog.getLatestDialog() != before
                && ImFlow.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("验证码错误"));
        ShadowDialog.getLatestDialog().dismiss();

        codeEdit.setText(code);
        feedback.findViewById(R.id.common_complete_btn).performClick();
        InitialPwdModifyActivity modify = ImFlow.next(InitialPwdModifyActivity.class);
        ((EditText) modify.findViewById(R.id.init_initialpwd_newpwd_tv)).setText("Reset7777");
        ((EditText) modify.findViewById(R.id.init_initialpwd_pwdagain_tv)).setText("Reset7777");
        modify.findViewById(R.id.common_complete_btn).performClick();
        ImFlow.next(LoginActivity.class);
        assertEquals("Reset7777", ImServer.get().state().users.get(1003).password);
    }
}
