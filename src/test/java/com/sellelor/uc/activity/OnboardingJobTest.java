package com.sellelor.uc.activity;

import android.widget.EditText;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.login.CompleteUserInfoActivity;
import com.sellelor.uc.activity.login.ConfirmPhoneNumberActivity;
import com.sellelor.uc.activity.login.CountryCodeSelectActivity;
import com.sellelor.uc.activity.login.LoginActivity;
import com.sellelor.uc.activity.login.OtherCompanyLogoActivity;
import com.sellelor.uc.activity.settings.SettingsScreensTest;
import com.sellelor.uc.base.common.AppFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import standin.StandInRunner;
import standin.im.ImServer;

import static org.junit.Assert.assertEquals;

/**
 * Onboarding after the IM login of a user the server has no mobile number for: this phone's number
 * with a country code picked from the list (a number that isn't a Chinese one is refused under
 * +86), then the missing field filled in (left empty, it is refused) before the main screen.
 */
@RunWith(StandInRunner.class)
public class OnboardingJobTest {

    @Test
    public void countryCodeAndMissingField() {
        LoginActivity login = SettingsScreensTest.signOut();
        ImServer.get().state().users.get(1002).mobile = "";
        ((EditText) login.findViewById(R.id.init_loginaccount_tv)).setText("lisi@example.com");
        ((EditText) login.findViewById(R.id.init_loginpwd_tv)).setText("Pass1234");
        login.findViewById(R.id.init_login_btn).performClick();

        ImFlow.next(OtherCompanyLogoActivity.class); // the company's welcome picture, then on
        ConfirmPhoneNumberActivity confirm = ImFlow.next(ConfirmPhoneNumberActivity.class);
        EditText country = (EditText) confirm.findViewById(R.id.init_confirm_country_tv);
        assertEquals("+86", country.getText().toString());
        ((EditText) confirm.findViewById(R.id.init_confirm_phone_tv)).setText("51234567");
        confirm.findViewById(R.id.common_complete_btn).performClick();
        assertEquals("电话号码格式不正确", ShadowToast.getTextOfLatestToast());

        country.performClick();
        CountryCodeSelectActivity select = ImFlow.next(CountryCodeSelectActivity.class);
        ImFlow.click(select.findViewById(R.id.init_country_code_list_view), "+852");
        select.findViewById(R.id.common_complete_btn).performClick();
        ImFlow.returnResult(confirm, select);
        assertEquals("+852", country.getText().toString());
        confirm.findViewById(R.id.common_complete_btn).performClick();

        CompleteUserInfoActivity complete = ImFlow.next(CompleteUserInfoActivity.class);
        assertEquals("+852", AppFactory.getSettingDAO().getNumValue("local_countrycode"));
        EditText mobile = (EditText) complete.findViewById(R.id.init_complete_info_tv);
        complete.findViewById(R.id.common_complete_btn).performClick();
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        mobile.setText("13900000002");
        complete.findViewById(R.id.common_complete_btn).performClick();
        ImFlow.next(MainActivity.class);
        assertEquals(1002, MyApplication.getInstance().getAppUserId());
        assertEquals("13900000002", ImServer.get().state().users.get(1002).mobile);
    }
}
