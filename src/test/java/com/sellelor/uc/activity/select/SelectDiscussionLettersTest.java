package com.sellelor.uc.activity.select;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.contact.AddressBookActivity;
import com.sellelor.uc.activity.contact.GroupSideBar;
import com.sellelor.uc.activity.login.SplashActivity;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.StandInRunner;
import standin.im.ImServer;
import standin.im.ImState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The discussions' letter bar (GroupSideBar): choosing among the user's discussions, a
 * finger on a letter moves the list to the first discussion under it; a letter without one leaves
 * the list where it is.
 */
@RunWith(StandInRunner.class)
public class SelectDiscussionLettersTest {

    private static void discussion(int id, String name, String pinyin) {
        ImState.Group g = new ImState.Group();
        g.id = id;
        g.type = 1;
        g.owner = 1001;
        g.name = name;
        g.pinyin = pinyin;
        g.members.addAll(Arrays.asList(1001, 1002, 1003));
        ImServer.get().state().groups.put(id, g);
    }

    private static void touch(GroupSideBar bar, String letter) {
        float y = bar.getHeight() * (Arrays.asList(bar.getLetter()).indexOf(letter) + 0.5f) / bar.getLetter().length;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, y, 0));
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof Discussion && name.equals(((Discussion) o).name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void letterJump() {
        ImFlow.fresh();
        discussion(5101, "阿波罗讨论组", "aboluotaolunzu");
        discussion(5102, "周报讨论组", "zhoubaotaolunzu");
        ImFlow.signIn("zhangsan@example.com");
        ImFlow.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        MainActivity main = ImFlow.next(MainActivity.class);
        AddressBookActivity book = ImFlow.tab(main, R.id.home_addressbook_radiobtn, AddressBookActivity.class);
        // the picker lists the discussions stored on the device: the start's sync has stored them
        ImFlow.waitFor(() -> {
            Object local = DiscussionMgr.getInstance().getDiscussionsFromLocal().body;
            return local instanceof java.util.List && ((java.util.List<?>) local).size() >= 3;
        });
        book.findViewById(R.id.common_option_btn).performClick();
        SelectContacterActivity select = ImFlow.next(SelectContacterActivity.class);
        ImFlow.waitFor(() -> select.findViewById(R.id.multi_chat_area) != null);
        select.findViewById(R.id.multi_chat_area).performClick();
        SelectDiscussionActivity discussions = ImFlow.next(SelectDiscussionActivity.class);

        ListView list = (ListView) discussions.findViewById(R.id.addressbook_select_discussion_list_view);
        GroupSideBar bar = (GroupSideBar) discussions.findViewById(R.id.common_sidebar);
        ImFlow.waitFor(() -> position(list, "周报讨论组") >= 0 && position(list, "阿波罗讨论组") >= 0
                && position(list, "项目讨论组") >= 0 && bar.getVisibility() == View.VISIBLE);
        touch(bar, "Z");
        assertEquals("Z", ((TextView) discussions.findViewById(R.id.common_sidebar_dialog)).getText().toString());
        assertEquals(position(list, "周报讨论组"), list.getSelectedItemPosition());
        touch(bar, "X");
        assertEquals(position(list, "项目讨论组"), list.getSelectedItemPosition());
        // no discussion under B: the list stays
        touch(bar, "B");
        assertEquals(position(list, "项目讨论组"), list.getSelectedItemPosition());
        assertTrue(position(list, "阿波罗讨论组") < position(list, "项目讨论组"));
    }
}
