package com.sellelor.uc.activity.appcenter;

import android.view.View;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.conf.ConfTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(StandInRunner.class)
public class BBSMyTaskListActivityTest {

    /**
     * A task board's row opens "my tasks": the board's task posts, and only them, with the count of
     * those not yet answered; its back button closes it.
     */
    @Test
    public void myTasksListTheBoardsTasks() {
        BBSMyTaskListActivity tasks = BoardTestSupport.boardRow("销售任务", BBSMyTaskListActivity.class);
        ConfTestSupport.await("the tasks listed", () -> BoardTestSupport.pages(tasks).contains("请填写本周拜访的客户"),
                () -> ConfTestSupport.texts(tasks));
        assertTrue(ConfTestSupport.texts(tasks).contains(tasks.getString(R.string.uc_bbs_task_my_task)));
        assertFalse(BoardTestSupport.pages(tasks).contains("年会"));
        TextView todo = (TextView) tasks.findViewById(R.id.tv_num);
        ConfTestSupport.await("the count of tasks to do", () -> todo.getVisibility() == View.VISIBLE && "1".contentEquals(todo.getText()));
        ConfTestSupport.tap(tasks.findViewById(R.id.iv_back));
        ConfTestSupport.await("the tasks closed", tasks::isFinishing);
    }
}
