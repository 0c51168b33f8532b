package cn.dranevex.mobileoa;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import cn.dranevex.mobileoa.ui.acttivity.GetMsgCodeActivity;
import cn.dranevex.mobileoa.ui.acttivity.LoginActivity;
import cn.dranevex.mobileoa.ui.acttivity.NavigationActivity;
import cn.dranevex.mobileoa.ui.acttivity.PhoneNumLoginActivity;
import cn.dranevex.mobileoa.ui.acttivity.SetLoginPsdActivity;
import cn.dranevex.mobileoa.ui.fragment.LoginPsdFragment;
import cn.dranevex.mobileoa.util.DeviceUtil;
import standin.StandInRunner;
import standin.oa.OaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Phone and SMS code (with a first password for an account without one), phone and password. */
@RunWith(StandInRunner.class)
public class PhoneLoginTest {

    @Before
    public void setUp() {
        MoaTests.reset();
    }

    private PhoneNumLoginActivity toPhoneLogin() {
        LoginActivity login = MoaTests.toLogin();
        MoaTests.click(login.findViewById(R.id.tv_phone_login));
        return MoaTests.next(PhoneNumLoginActivity.class);
    }

    @Test
    public void smsCodeThenFirstPassword() {
        PhoneNumLoginActivity phone = toPhoneLogin();
        MoaTests.waitFor(() -> OaServer.picCaptcha(DeviceUtil.getUniqueId(phone)) != null);
        MoaTests.type(phone, R.id.phone_num, "13800000003");
        MoaTests.type(phone, R.id.idcard_num, "11010119930303345X");
        MoaTests.type(phone, R.id.et_code, OaServer.picCaptcha(DeviceUtil.getUniqueId(phone)));
        MoaTests.click(phone.findViewById(R.id.btn_activity_login_msg_privacy));
        MoaTests.click(phone.findViewById(R.id.btn_get_code));
        MoaTests.waitFor(() -> MoaTests.peek() != null);

        GetMsgCodeActivity code = MoaTests.next(GetMsgCodeActivity.class);
        assertEquals("13800000003", ((TextView) code.findViewById(R.id.phone_number)).getText().toString());
        MoaTests.type(code, R.id.et_msg_code, OaServer.lastSms("13800000003"));
        MoaTests.click(code.findViewById(R.id.btn_confirm));
        MoaTests.waitFor(() -> MoaTests.peek() != null);

        SetLoginPsdActivity first = MoaTests.next(SetLoginPsdActivity.class);
        MoaTests.click(first.findViewById(R.id.password_rule));
        View tips = first.findViewById(R.id.tv_psd_rule_info);
        MoaTests.waitFor(() -> tips.getVisibility() == View.VISIBLE && ((TextView) tips).length() > 0);
        MoaTests.type(first, R.id.et_psd, "abc123");
        MoaTests.type(first, R.id.et_reset_psd, "abc123");
        MoaTests.click(first.findViewById(R.id.btn_confirm));
        assertEquals(first.getString(R.string.password_rule_toast), MoaTests.toast());
        MoaTests.type(first, R.id.et_psd, "Ww@2468pass");
        MoaTests.type(first, R.id.et_reset_psd, "Ww@2468pass");
        MoaTests.click(first.findViewById(R.id.btn_confirm));
        MoaTests.waitFor(() -> MoaTests.peek() != null);
        MoaTests.next(NavigationActivity.class);
        assertEquals("Ww@2468pass", OaServer.account("wangwu@corp.example", "password"));
        assertEquals("王五", AppConfig.getInstance(first).name());
    }

    @Test
    public void phoneAndPassword() {
        PhoneNumLoginActivity phone = toPhoneLogin();
        MoaTests.click(phone.findViewById(R.id.login_psd));
        Fragment psd = phone.getSupportFragmentManager().findFragmentByTag(LoginPsdFragment.class.getName());
        View view = psd.getView();
        MoaTests.type(view.findViewById(R.id.phone_num), "13800000001");
        MoaTests.type(view.findViewById(R.id.password), "Zs@2024");
        MoaTests.click(view.findViewById(R.id.login));
        MoaTests.waitFor(() -> "手机号或密码错误".equals(MoaTests.toast()));
        MoaTests.type(view.findViewById(R.id.password), "Zs@2024pass");
        MoaTests.click(view.findViewById(R.id.login));
        MoaTests.waitFor(phone::isFinishing);
        MoaTests.next(NavigationActivity.class);
        assertTrue(AppConfig.getInstance(phone).isLogin());
        assertEquals("zhangsan@corp.example", AppConfig.getInstance(phone).email());
    }
}
