package cn.dranevex.mobileoa;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import cn.dranevex.mobileoa.ui.acttivity.LoginActivity;
import cn.dranevex.mobileoa.ui.acttivity.NavigationActivity;
import cn.dranevex.mobileoa.ui.acttivity.VerificationCodeActivity;
import cn.dranevex.mobileoa.util.DeviceUtil;
import standin.StandInRunner;
import standin.oa.OaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Mail name and password, with each success code the login screen handles. */
@RunWith(StandInRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        MoaTests.reset();
    }

    @Test
    public void wrongPasswordThenPictureCaptchaThenIn() {
        LoginActivity login = MoaTests.toLogin();
        Button button = login.findViewById(R.id.btn_activity_login_login);
        assertFalse(button.isEnabled());
        MoaTests.type(login, R.id.cet_activity_login_email, "zhangsan");
        assertFalse("an empty password is refused", button.isEnabled());
        MoaTests.type(login, R.id.cet_activity_login_password, "zs2024");
        MoaTests.click(button);
        assertEquals("请您勾选隐私条款", MoaTests.toast());
        MoaTests.click(login.findViewById(R.id.btn_activity_login_privacy));

        for (int i = 0; i < 2; i++) { // success 1, twice
            MoaTests.click(button);
            MoaTests.waitFor(() -> "用户名或密码错误".equals(MoaTests.toast()));
            org.robolectric.shadows.ShadowToast.reset();
        }
        View captcha = login.findViewById(R.id.cet_activity_login_img_captcha);
        MoaTests.click(button); // success 2: the picture captcha
        MoaTests.waitFor(() -> captcha.getVisibility() == View.VISIBLE);
        assertFalse(button.isEnabled());

        MoaTests.type(login, R.id.cet_activity_login_password, "Zs@2024pass");
        MoaTests.type(captcha, "0000");
        MoaTests.click(button); // success 4: wrong captcha
        MoaTests.waitFor(() -> "图形验证码错误".equals(MoaTests.toast()));

        MoaTests.type(captcha, OaServer.picCaptcha(DeviceUtil.getUniqueId(login)));
        MoaTests.click(button); // success 0
        MoaTests.waitFor(login::isFinishing);
        MoaTests.next(NavigationActivity.class);
        AppConfig config = AppConfig.getInstance(login);
        assertTrue(config.isLogin());
        assertEquals("zhangsan@corp.example", config.email());
        assertEquals("张三丰", config.name());
        assertFalse(config.userToken().isEmpty());
    }

    @Test
    public void smsStepOnAnUntrustedDevice() {
        LoginActivity login = MoaTests.toLogin();
        MoaTests.type(login, R.id.cet_activity_login_email, "lisi");
        MoaTests.type(login, R.id.cet_activity_login_password, "Ls#2024pass");
        MoaTests.click(login.findViewById(R.id.btn_activity_login_privacy));
        MoaTests.click(login.findViewById(R.id.btn_activity_login_login)); // success 3
        MoaTests.waitFor(() -> MoaTests.peek() != null);
        VerificationCodeActivity sms = MoaTests.next(VerificationCodeActivity.class);
        String hint = ((TextView) sms.findViewById(R.id.tv_activity_verification_code_hint)).getText().toString();
        assertTrue(hint, hint.contains("0002"));

        MoaTests.type(sms, R.id.et_activity_verification_code_behind, "000000");
        MoaTests.click(sms.findViewById(R.id.btn_activity_verification_code_confirm));
        MoaTests.waitFor(() -> "短信验证码错误".equals(MoaTests.toast()));

        MoaTests.type(sms, R.id.et_activity_verification_code_behind, OaServer.lastSms("13800000002"));
        MoaTests.click(sms.findViewById(R.id.btn_activity_verification_code_confirm));
        MoaTests.waitFor(sms::isFinishing);
        MoaTests.returnResult(sms, login);
        MoaTests.next(NavigationActivity.class);
        assertEquals("李四光", AppConfig.getInstance(login).name());
    }
}
