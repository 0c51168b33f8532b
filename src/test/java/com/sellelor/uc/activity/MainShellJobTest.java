package com.sellelor.uc.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.login.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.StandInRunner;
import standin.im.screens.Peer;

import static org.junit.Assert.assertEquals;

/**
 * The IM main shell: from the splash (the company's welcome picture) to the tabs; messages from another
 * user show as the unread count.
 * Started again from a link, the splash asks for the message tab and the shell opens on it (the
 * video-room reminder, which shows the 应用 tab on a first start, comes once).
 */
@RunWith(StandInRunner.class)
public class MainShellJobTest {

    @Test
    public void tabsAndUnreadCount() {
        ImFlow.fresh();
        ImFlow.signIn("zhangsan@example.com");
        SplashActivity splash = ImFlow.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        // the company's welcome picture nearest the screen's size (320x470: the seed's 480x800) shows first
        android.view.View picture = splash.findViewById(R.id.app_start_img);
        ImFlow.waitFor(() -> picture.getBackground() != null);
        assertEquals(480, ((android.graphics.drawable.BitmapDrawable) picture.getBackground()).getBitmap().getWidth());
        MainActivity main = ImFlow.next(MainActivity.class);
        Peer.sendText(1002, 1001, false, "你好");
        Peer.sendText(1002, 1001, false, "在吗");
        TextView num = (TextView) main.findViewById(R.id.home_message_num_tv);

        ImFlow.waitFor(() -> "2".contentEquals(num.getText()));
        main.findViewById(R.id.home_addressbook_radiobtn).performClick();
        assertEquals("addr_tab", main.getTabHost().getCurrentTabTag());
        ImFlow.controller(main).pause().stop().destroy();

        main = shell(new Intent(Intent.ACTION_VIEW, Uri.parse("ucmobile://launch")));
        assertEquals("msg_tab", main.getTabHost().getCurrentTabTag());
        ImFlow.lineWith(main.getCurrentActivity().getWindow().getDecorView(), "在吗");
    }

    private static MainActivity shell(Intent launch) {
        ImFlow.start(SplashActivity.class, launch.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        return ImFlow.next(MainActivity.class);
    }
}
