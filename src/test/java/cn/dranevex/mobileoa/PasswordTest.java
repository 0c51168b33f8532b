package cn.dranevex.mobileoa;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.dranevex.mobileoa.ui.acttivity.ChangeLoginPsdActivity;
import cn.dranevex.mobileoa.ui.acttivity.GetBackPasswordActivity;
import cn.dranevex.mobileoa.ui.acttivity.LoginActivity;
import cn.dranevex.mobileoa.ui.acttivity.NavigationActivity;
import cn.dranevex.mobileoa.ui.acttivity.PhoneNumLoginActivity;
import cn.dranevex.mobileoa.ui.fragment.LoginPsdFragment;
import cn.dranevex.mobileoa.util.DeviceUtil;
import standin.StandInRunner;
import standin.oa.OaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recover a password from the login, change it when signed in; both show the rule tips. */
@RunWith(StandInRunner.class)
public class PasswordTest {

    @Before
    public void setUp() {
        MoaTests.reset();
    }

    private static void ruleTips(android.app.Activity screen) {
        MoaTests.click(screen.findViewById(R.id.password_rule));
        TextView tips = screen.findViewById(R.id.tv_psd_rule_info);
        MoaTests.waitFor(() -> tips.getVisibility() == View.VISIBLE && tips.getText().toString().contains("8"));
    }

    @Test
    public void recoverWithSmsCode() {
        LoginActivity login = MoaTests.toLogin();
        MoaTests.click(login.findViewById(R.id.tv_phone_login));
        PhoneNumLoginActivity phone = MoaTests.next(PhoneNumLoginActivity.class);
        MoaTests.click(phone.findViewById(R.id.login_psd));
        View psd = phone.getSupportFragmentManager().findFragmentByTag(LoginPsdFragment.class.getName()).getView();
        MoaTests.click(psd.findViewById(R.id.to_forget_psd));

        GetBackPasswordActivity recover = MoaTests.next(GetBackPasswordActivity.class);
        ruleTips(recover);
        MoaTests.type(recover, R.id.phone_num, "13800000001");
        MoaTests.click(recover.findViewById(R.id.cdb_get_code));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String uuid = DeviceUtil.getUniqueId(recover);
        MoaTests.waitFor(() -> OaServer.picCaptcha(uuid) != null);
        MoaTests.type(popup.getContentView().findViewById(R.id.et_code), OaServer.picCaptcha(uuid));
        MoaTests.click(popup.getContentView().findViewById(R.id.btn_confirm));
        MoaTests.waitFor(() -> !popup.isShowing());

        MoaTests.type(recover, R.id.message_code, OaServer.lastSms("13800000001"));
        MoaTests.type(recover, R.id.new_psd, "Zs@2468new");
        MoaTests.type(recover, R.id.reset_psd, "Zs@2468neW");
        MoaTests.click(recover.findViewById(R.id.btn_confirm));
        assertEquals(recover.getString(R.string.two_password_must_same), MoaTests.toast());
        MoaTests.type(recover, R.id.reset_psd, "Zs@2468new");
        MoaTests.click(recover.findViewById(R.id.btn_confirm));
        MoaTests.waitFor(recover::isFinishing);
        assertEquals(recover.getString(R.string.change_psd_success), MoaTests.toast());
        assertEquals("Zs@2468new", OaServer.account("zhangsan@corp.example", "password"));
    }

    @Test
    public void changeWhenSignedIn() {
        NavigationActivity main = MoaTests.signIn("zhangsan", "Zs@2024pass");
        MoaTests.tap(MineTest.mine(main).findViewById(R.id.lv_fragment_mine_navigation_items), "修改登录密码");
        ChangeLoginPsdActivity change = MoaTests.next(ChangeLoginPsdActivity.class);
        ruleTips(change);
        MoaTests.type(change, R.id.old_psd, "Zs@2024");
        MoaTests.type(change, R.id.new_psd, "Zs@2468new");
        MoaTests.type(change, R.id.reset_psd, "Zs@2468new");
        MoaTests.click(change.findViewById(R.id.btn_confirm));
        MoaTests.waitFor(() -> "原密码错误".equals(MoaTests.toast()));
        MoaTests.type(change, R.id.old_psd, "Zs@2024pass");
        MoaTests.click(change.findViewById(R.id.btn_confirm));
        MoaTests.waitFor(change::isFinishing);
        assertEquals("Zs@2468new", OaServer.account("zhangsan@corp.example", "password"));
        assertTrue(AppConfig.getInstance(main).isLogin());
    }
}
