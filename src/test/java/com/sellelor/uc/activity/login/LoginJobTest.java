package com.sellelor.uc.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** IM login: a wrong password is refused, the right one leads through phone confirmation to the main screen. */
@RunWith(StandInRunner.class)
public class LoginJobTest {

    @Test
    public void accountLogin() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        LoginActivity login = ImFlow.start(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.init_loginaccount_tv)).setText("zhaoliu@example.com");
        ((EditText) login.findViewById(R.id.init_loginpwd_tv)).setText("wrong9999");
        login.findViewById(R.id.init_login_btn).performClick();
        ImFlow.waitFor(() -> login.findViewById(R.id.top_tips_layout).isShown() || ShadowDialog.getLatestDialog() != null);
        System.out.println("after wrong: " + ImFlow.text(login.getWindow().getDecorView()));
        if (ShadowDialog.getLatestDialog() != null) System.out.println("dialog: " + ImFlow.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        assertNull(MyApplication.getInstance().getCurLoginUser());

        ((EditText) login.findViewById(R.id.init_loginpwd_tv)).setText("Pass1234");
        login.findViewById(R.id.init_login_btn).performClick();
        ConfirmPhoneNumberActivity confirm = (ConfirmPhoneNumberActivity) ImFlow.next(ConfirmPhoneNumberActivity.class);
        System.out.println("confirm: " + ImFlow.text(confirm.getWindow().getDecorView()));
        ((EditText) confirm.findViewById(R.id.init_confirm_phone_tv)).setText("");
        confirm.findViewById(R.id.common_complete_btn).performClick();
        ImFlow.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        ((EditText) confirm.findViewById(R.id.init_confirm_phone_tv)).setText("13800000004");
        confirm.findViewById(R.id.common_complete_btn).performClick();
        InitialPwdModifyActivity modify = (InitialPwdModifyActivity) ImFlow.next(InitialPwdModifyActivity.class);
        System.out.println("modify: " + ImFlow.text(modify.getWindow().getDecorView()));
        ((EditText) modify.findViewById(R.id.init_initialpwd_newpwd_tv)).setText("NewPass5678");
        ((EditText) modify.findViewById(R.id.init_initialpwd_pwdagain_tv)).setText("NewPass5678");
        modify.findViewById(R.id.common_complete_btn).performClick();
        Intent after = ImFlow.nextIntent();
        System.out.println("after modify: " + after);
        Activity main = ImFlow.next(MainActivity.class);
        System.out.println("main: " + ImFlow.text(main.getWindow().getDecorView()));
        assertEquals(1004, MyApplication.getInstance().getAppUserId());
    }
}
