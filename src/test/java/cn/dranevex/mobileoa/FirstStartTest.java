package cn.dranevex.mobileoa;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import cn.dranevex.mobileoa.ui.acttivity.LaunchActivity;
import cn.dranevex.mobileoa.ui.acttivity.LoginActivity;
import cn.dranevex.mobileoa.ui.acttivity.NavigationActivity;
import cn.dranevex.mobileoa.ui.acttivity.NewOpenAdActivity;
import cn.dranevex.mobileoa.ui.acttivity.PrivacyExitActivity;
import standin.StandInRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The first start, from the launcher. */
@RunWith(StandInRunner.class)
public class FirstStartTest {

    @Before
    public void setUp() {
        MoaTests.reset();
    }

    @Test
    public void decliningThePrivacyPolicyLeadsToTheExitScreen() {
        assertTrue(MoaTests.launch() instanceof LaunchActivity);
        assertTrue(MoaTests.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("隐私政策"));
        MoaTests.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_cancel));
        MoaTests.next(PrivacyExitActivity.class);
    }

    @Test
    public void splashGuideLoginThenStraightToTheTabs() {
        // New user: privacy, the splash counting down from 5, the guide, the login.
        LoginActivity login = MoaTests.toLogin();
        assertTrue(LastingaConfig.getInstance(login).versionCode() > 0);

        // Started again (the guide was seen): the splash leads to the login at once.
        MoaTests.launch();
        MoaTests.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_confirm));
        NewOpenAdActivity ad = MoaTests.next(NewOpenAdActivity.class);
        TextView countdown = ad.findViewById(R.id.act_open_ad_desc);
        assertEquals("5 跳过", countdown.getText().toString());
        MoaTests.idle();
        MoaTests.waitFor(() -> !countdown.getText().toString().startsWith("5"));
        MoaTests.waitFor(ad::isFinishing);
        LoginActivity second = MoaTests.next(LoginActivity.class);

        // Signed in, the next start skips the privacy dialog and the login.
        MoaTests.signInOn(second, "zhangsan", "Zs@2024pass");
        ShadowDialog.reset();
        MoaTests.launch();
        assertEquals(null, ShadowDialog.getLatestDialog());
        NewOpenAdActivity again = MoaTests.next(NewOpenAdActivity.class);
        MoaTests.click(again.findViewById(R.id.act_open_ad_desc));
        MoaTests.next(NavigationActivity.class);
    }
}
