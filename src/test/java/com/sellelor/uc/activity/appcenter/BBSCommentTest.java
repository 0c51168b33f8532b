package com.sellelor.uc.activity.appcenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.common.WebViewUi;
import com.sellelor.uc.activity.conf.ConfTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInRunner;
import standin.im.ImServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class BBSCommentTest {

    private static final String CREATE = "/bbsapp/bbs/comment/create.json";

    /** A post opened from the board's feed shows its comment count and comments; a new comment is kept by the server and listed. */
    @Test
    public void commentOnAPost() {
        BBSCommentListActivity comments = openComments();
        ((EditText) comments.findViewById(R.id.chat_text_tv)).setText("我们部门出两个节目");
        comments.findViewById(R.id.common_send_btn).performClick();
        ConfTestSupport.await("the new comment listed", () -> ConfTestSupport.texts(comments).contains("我们部门出两个节目"),
                () -> ConfTestSupport.texts(comments));
        assertEquals(1, ImServer.get().hits(CREATE));
        // the server keeps it: the list opened again shows both
        BBSCommentListActivity again = Robolectric.buildActivity(BBSCommentListActivity.class, comments.getIntent()).setup().get();
        ConfTestSupport.await("both comments listed", () -> ConfTestSupport.texts(again).contains("我们部门出两个节目")
                && ConfTestSupport.texts(again).contains("收到，已安排。"), () -> ConfTestSupport.texts(again));
    }

    /** Replying to a comment: blank text is not sent; a reply goes under the comment it answers. */
    @Test
    public void replyRefusesBlankText() {
        BBSCommentListActivity comments = openComments();
        clickGroup(comments, 0);
        ConfTestSupport.await("the comment menu", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View respond = menu.getContentView().findViewById(R.id.common_menu_btn1);
        respond.performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(comments).getNextStartedActivityForResult();
        BBSCommentRespondActivity reply = Robolectric.buildActivity(BBSCommentRespondActivity.class, forResult.intent).setup().get();
        EditText text = (EditText) reply.findViewById(R.id.uc_bbscmt_respond_content_tv);

        text.setText("   ");
        reply.findViewById(R.id.common_complete_btn).performClick();
        ConfTestSupport.settle(500);
        assertFalse(reply.isFinishing());
        assertEquals(0, ImServer.get().hits(CREATE));

        text.setText("谢谢");
        reply.findViewById(R.id.common_complete_btn).performClick();
        ConfTestSupport.await("the reply sent", reply::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        Intent result = shadowOf(reply).getResultIntent();
        shadowOf(comments).receiveResult(forResult.intent, Activity.RESULT_OK, result);
        ConfTestSupport.await("the reply listed", () -> ConfTestSupport.texts(comments).contains("谢谢"),
                () -> ConfTestSupport.texts(comments));
    }

    /** The board's feed, its first post's page, and the page's comment list. */
    private static BBSCommentListActivity openComments() {
        BBSMsgListActivity board = BoardTestSupport.board("公司公告");
        board.findViewById(R.id.bbs_msg_list_bbs_tv).performClick();
        FeedListActivity feed = ImFlow.next(FeedListActivity.class);
        ConfTestSupport.await("the feed listed", () -> BoardTestSupport.pages(feed).contains("年会定于"));
        BoardTestSupport.openRow((ListView) feed.findViewById(R.id.bbs_msg_listview), "年会定于");
        WebViewUi post = ImFlow.next(WebViewUi.class);
        View count = post.findViewById(R.id.uc_appinfo_viewcmt_btn);
        ConfTestSupport.await("the comment count", () -> "1\n".equals(ConfTestSupport.texts(count)),
                () -> ConfTestSupport.dump(post.getWindow().getDecorView()));
        count.performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(BBSCommentListActivity.class.getName(), forResult.intent.getComponent().getClassName());
        BBSCommentListActivity comments = Robolectric.buildActivity(BBSCommentListActivity.class, forResult.intent).setup().get();
        ConfTestSupport.await("the comments listed", () -> ConfTestSupport.texts(comments).contains("收到，已安排。"),
                () -> ConfTestSupport.dump(comments.getWindow().getDecorView()));
        return comments;
    }

    /** Taps a comment (a group of the list), which offers the comment menu. */
    private static void clickGroup(BBSCommentListActivity comments, int group) {
        ExpandableListView list = (ExpandableListView) comments.findViewById(R.id.uc_bbscmt_list_lv);
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        assertTrue(list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position)));
    }
}
