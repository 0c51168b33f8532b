package com.sellelor.uc.activity.appcenter;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.conf.ConfTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.StandInRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class BBSMyTaskListActivityTest {

    /** "My tasks" of a task board lists the board's task posts, and only them, with the count of those not yet answered. */
    @Test
    public void myTasksListTheBoardsTasks() {
        ConfTestSupport.imStart(1001);
        BBSMsgListActivity board = BoardTestSupport.board(2, "销售任务");
        board.findViewById(R.id.rl_my_task).performClick();
        Intent next = shadowOf(board).getNextStartedActivity();
        assertEquals(BBSMyTaskListActivity.class.getName(), next.getComponent().getClassName());
        BBSMyTaskListActivity tasks = Robolectric.buildActivity(BBSMyTaskListActivity.class, next).setup().get();
        ConfTestSupport.await("the tasks listed", () -> BoardTestSupport.pages(tasks).contains("请填写本周拜访的客户"),
                () -> ConfTestSupport.texts(tasks));
        assertTrue(ConfTestSupport.texts(tasks).contains(tasks.getString(R.string.uc_bbs_task_my_task)));
        assertFalse(BoardTestSupport.pages(tasks).contains("年会"));
        TextView todo = (TextView) tasks.findViewById(R.id.tv_num);
        ConfTestSupport.await("the count of tasks to do", () -> todo.getVisibility() == View.VISIBLE && "1".contentEquals(todo.getText()));
    }
}
