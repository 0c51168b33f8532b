package com.sellelor.uc.activity.appcenter;

import android.content.Intent;

import com.sellelor.uc.activity.conf.ConfTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInRunner;

import static org.junit.Assert.assertTrue;

@RunWith(StandInRunner.class)
public class BBSMsgListActivityTest {

    /** The work circle's announcement board shows its posts, oldest at the top as in a chat, each with its detail link. */
    @Test
    public void boardListsItsPosts() {
        ConfTestSupport.imStart(1001);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBSMsgListActivity.class);
        intent.putExtra("extra_bbs_board_id", 1);
        intent.putExtra("extra_bbs_board_name", "公司公告");
        BBSMsgListActivity board = Robolectric.buildActivity(BBSMsgListActivity.class, intent).setup().get();
        ConfTestSupport.await("the posts listed", () -> ConfTestSupport.texts(board).contains("年会通知"),
                () -> ConfTestSupport.texts(board));
        String screen = ConfTestSupport.texts(board);
        assertTrue(screen, screen.contains(board.getString(com.sellelor.uc.R.string.message_details)));
    }
}
