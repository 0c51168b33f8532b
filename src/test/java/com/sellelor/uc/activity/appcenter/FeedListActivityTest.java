package com.sellelor.uc.activity.appcenter;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.conf.ConfTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInRunner;
import standin.im.ImServer;

import static org.junit.Assert.assertTrue;

@RunWith(StandInRunner.class)
public class FeedListActivityTest {

    /**
     * The board's "work circle" button opens its feed: each post's content in a row, the board
     * marked read; the feed's back button closes it.
     */
    @Test
    public void boardFeedShowsItsPosts() {
        BBSMsgListActivity board = BoardTestSupport.board("公司公告");
        board.findViewById(R.id.bbs_msg_list_bbs_tv).performClick();
        FeedListActivity feed = ImFlow.next(FeedListActivity.class);
        ConfTestSupport.await("the feed listed", () -> BoardTestSupport.pages(feed).contains("系统升级"),
                () -> ConfTestSupport.texts(feed));
        String pages = BoardTestSupport.pages(feed);
        assertTrue(pages, pages.contains("年会定于下月举行"));
        assertTrue(ConfTestSupport.texts(feed), ConfTestSupport.texts(feed).contains(feed.getString(R.string.uc_bbs_title)));
        ConfTestSupport.await("the board marked read", () -> ImServer.get().hits("/bbsapp/bbs/bbs/ackread_batch.json") > 0);
        ConfTestSupport.tap(feed.findViewById(R.id.common_back_btn));
        ConfTestSupport.await("the feed closed", feed::isFinishing);
    }
}
