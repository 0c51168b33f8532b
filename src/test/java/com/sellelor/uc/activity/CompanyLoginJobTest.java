package com.sellelor.uc.activity;

import android.widget.EditText;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.login.AdvancedOptionsActivity;
import com.sellelor.uc.activity.login.CompanyAccountLoginActivity;
import com.sellelor.uc.activity.login.ConfirmPhoneNumberActivity;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the IM login to the company account login, with the server address of the advanced options:
 * an empty address is not taken, an address the server doesn't know is refused at sign-in, this
 * server's address signs the company account in; after signing out the account and its password
 * are offered again.
 */
@RunWith(StandInRunner.class)
public class CompanyLoginJobTest {

    @Test
    public void companyAccountWithServerAddress() {
        LoginActivity login = SettingsScreensTest.signOut();

        AdvancedOptionsActivity options = openOptions(login);
        options.findViewById(R.id.common_option_btn).performClick();
        assertEquals("请输入服务器地址", ShadowToast.getTextOfLatestToast());
        assertFalse(options.isFinishing());
        ((EditText) options.findViewById(R.id.init_domain_tv)).setText("im.nosuch.example");
        options.findViewById(R.id.common_option_btn).performClick();
        assertTrue(options.isFinishing());
        ImFlow.returnResult(login, options);

        CompanyAccountLoginActivity company = signIn(login);
        ImFlow.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ImFlow.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("站点地址无效"));
        assertNull(MyApplication.getInstance().getCurLoginUser());
        ShadowDialog.getLatestDialog().dismiss();
        company.findViewById(R.id.company_login_returnlogin).performClick();
        assertTrue(company.isFinishing());

        options = openOptions(login);
        EditText address = (EditText) options.findViewById(R.id.init_domain_tv);
        assertEquals("im.nosuch.example", address.getText().toString());
        address.setText(ImServer.get().baseUrl().substring("http://".length()));
        options.findViewById(R.id.common_option_btn).performClick();
        ImFlow.returnResult(login, options);

        signIn(login);
        ImFlow.next(OtherCompanyLogoActivity.class); // the company's welcome picture, then on
        ConfirmPhoneNumberActivity confirm = ImFlow.next(ConfirmPhoneNumberActivity.class);
        assertEquals(1004, MyApplication.getInstance().getAppUserId());

        // leaving the phone confirmation signs out; the company login offers the account and its password again
        confirm.findViewById(R.id.common_back_btn).performClick();
        LoginActivity again = ImFlow.next(LoginActivity.class);
        again.findViewById(R.id.login_othertype_ll).performClick();
        company = ImFlow.next(CompanyAccountLoginActivity.class);
        assertEquals("example", ((EditText) company.findViewById(R.id.company_login_company_account_edt)).getText().toString());
        assertEquals("zhaoliu", ((EditText) company.findViewById(R.id.company_login_user_account_edt)).getText().toString());
        assertEquals("Pass1234", ((EditText) company.findViewById(R.id.company_login_pwd_edt)).getText().toString());
    }

    private static AdvancedOptionsActivity openOptions(LoginActivity login) {
        login.findViewById(R.id.init_domain_btn).performClick();
        return ImFlow.next(AdvancedOptionsActivity.class);
    }

    private static CompanyAccountLoginActivity signIn(LoginActivity login) {
        login.findViewById(R.id.login_othertype_ll).performClick();
        CompanyAccountLoginActivity company = ImFlow.next(CompanyAccountLoginActivity.class);
        ((EditText) company.findViewById(R.id.company_login_company_account_edt)).setText("example");
        ((EditText) company.findViewById(R.id.company_login_user_account_edt)).setText("zhaoliu");
        ((EditText) company.findViewById(R.id.company_login_pwd_edt)).setText("Pass1234");
        company.findViewById(R.id.init_login_btn).performClick();
        return company;
    }
}
