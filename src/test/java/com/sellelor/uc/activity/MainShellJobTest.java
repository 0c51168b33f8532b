package com.sellelor.uc.activity;

import android.content.Intent;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.login.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInRunner;
import standin.im.screens.Peer;

import static org.junit.Assert.assertEquals;

/** The IM main shell: from the splash to the tabs; messages from another user show as the unread count. */
@RunWith(StandInRunner.class)
@Config(shadows = {ShadowLocalActivityManager.class, ShadowLocalActivityManager.RealTabHost.class,
        ShadowLocalActivityManager.RealTabSpec.class, ShadowLocalActivityManager.RealTabActivity.class,
        ShadowLocalActivityManager.RealActivityGroup.class})
public class MainShellJobTest {

    @Test
    public void tabsAndUnreadCount() {
        ImFlow.fresh();
        ImFlow.signIn("zhangsan@example.com");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        ImFlow.start(SplashActivity.class, launch);
        MainActivity main = (MainActivity) ImFlow.next(MainActivity.class);
        Peer.sendText(1002, 1001, false, "你好");
        Peer.sendText(1002, 1001, false, "在吗");
        TextView num = (TextView) main.findViewById(R.id.home_message_num_tv);

        ImFlow.waitFor(() -> "2".contentEquals(num.getText()));
        main.findViewById(R.id.home_addressbook_radiobtn).performClick();
        assertEquals("addr_tab", main.getTabHost().getCurrentTabTag());
    }
}
