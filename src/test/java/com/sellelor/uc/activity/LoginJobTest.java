package com.sellelor.uc.activity;

import android.app.Dialog;
import android.widget.EditText;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;

import com.sellelor.uc.activity.login.ConfirmPhoneNumberActivity;
import com.sellelor.uc.activity.login.InitialPwdModifyActivity;
import com.sellelor.uc.activity.login.LoginActivity;
import com.sellelor.uc.activity.login.OtherCompanyLogoActivity;
import com.sellelor.uc.activity.settings.SettingsScreensTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInRunner;
import standin.im.ImServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * IM login: a wrong password is refused; the right one, on a first sign-in, leads through the phone
 * confirmation (an empty number is refused) and the initial password change back to the login and
 * on to the main screen.
 */
@RunWith(StandInRunner.class)
public class LoginJobTest {

    @Test
    public void firstSignIn() {
        LoginActivity login = SettingsScreensTest.signOut();
        ImServer.get().state().users.get(1004).settings.put("first_login", "1");
        ((EditText) login.findViewById(R.id.init_loginaccount_tv)).setText("zhaoliu@example.com");
        ((EditText) login.findViewById(R.id.init_loginpwd_tv)).setText("wrong9999");
        Dialog before = ShadowDialog.getLatestDialog(); // the shell's, before the sign-out
        login.findViewById(R.id.init_login_btn).performClick();
        ImFlow.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        assertTrue(ImFlow.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("账号或密码错误"));
        assertNull(MyApplication.getInstance().getCurLoginUser());

        ((EditText) login.findViewById(R.id.init_loginpwd_tv)).setText("Pass1234");
        login.findViewById(R.id.init_login_btn).performClick();
        ImFlow.next(OtherCompanyLogoActivity.class); // the company's welcome picture, then on
        ConfirmPhoneNumberActivity confirm = ImFlow.next(ConfirmPhoneNumberActivity.class);
        ((EditText) confirm.findViewById(R.id.init_confirm_phone_tv)).setText("");
        confirm.findViewById(R.id.common_complete_btn).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) confirm.findViewById(R.id.init_confirm_phone_tv)).setText("13800000004");
        confirm.findViewById(R.id.common_complete_btn).performClick();

        InitialPwdModifyActivity modify = ImFlow.next(InitialPwdModifyActivity.class);
        ((EditText) modify.findViewById(R.id.init_initialpwd_newpwd_tv)).setText("NewPass5678");
        ((EditText) modify.findViewById(R.id.init_initialpwd_pwdagain_tv)).setText("NewPass5678");
        modify.findViewById(R.id.common_complete_btn).performClick();

        LoginActivity again = ImFlow.next(LoginActivity.class);
        ((EditText) again.findViewById(R.id.init_loginpwd_tv)).setText("NewPass5678");
        again.findViewById(R.id.init_login_btn).performClick();
        ImFlow.next(OtherCompanyLogoActivity.class);
        ImFlow.next(MainActivity.class);
        assertEquals(1004, MyApplication.getInstance().getAppUserId());
        assertEquals("NewPass5678", ImServer.get().state().users.get(1004).password);
    }
}
