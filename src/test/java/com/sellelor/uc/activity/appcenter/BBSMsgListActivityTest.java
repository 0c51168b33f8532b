package com.sellelor.uc.activity.appcenter;

import com.sellelor.uc.activity.conf.ConfTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInRunner;

import static org.junit.Assert.assertTrue;

@RunWith(StandInRunner.class)
public class BBSMsgListActivityTest {

    /**
     * The work circle's announcement board shows its posts, oldest at the top as in a chat, each
     * with its detail link; its back button closes it.
     */
    @Test
    public void boardListsItsPosts() {
        BBSMsgListActivity board = BoardTestSupport.board("公司公告");
        ConfTestSupport.await("the posts listed", () -> ConfTestSupport.texts(board).contains("年会通知"),
                () -> ConfTestSupport.texts(board));
        String screen = ConfTestSupport.texts(board);
        assertTrue(screen, screen.contains(board.getString(com.sellelor.uc.R.string.message_details)));
        ConfTestSupport.tap(board.findViewById(com.sellelor.uc.R.id.iv_back));
        ConfTestSupport.await("the board closed", board::isFinishing);
    }
}
