/*
 * Shows a member's task statistics and gold records. onCreate builds the toolbar and views,
 * attaches a GoldRecordAdapter, sends a stat query for the member id from the intent, and
 * registers with the user listener. The answer arrives later in onTaskStatQuery, which fills the
 * counters, the accuracy and the record list. The exchange area is shown only for the cached
 * user's own id, and onDestroy unregisters the listener before clearing the context.
 */
package com.sellelor.tasksdk.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.error.ErrHandler;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.TaskStatData;
import com.sellelor.tasksdk.core.event.UserEvent;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.ui.view.ListViewForScrollView;

import java.text.DecimalFormat;

/**
 * 个人成就页面
 */
public class AchieveActivity extends BaseActivity implements View.OnClickListener, UserEvent.IStatEvent {

    /**
     * Holds this activity until onDestroy nulls it. It is passed to the adapter and used for the
     * error toast.
     */
    private Context context;
    private TextView tvTasksCount;
    private TextView tvGoldCount;
    private TextView tvAccuracy;
    private TextView tvExchangedCount;
    private TextView tvLeftCount;
    private TextView tvTitleRight;
    private TextView tvTitle;
    private Button btnExchange;
    private ListViewForScrollView listView;
    private GoldRecordAdapter adapter;
    private Toolbar toolbar;

    private LinearLayout llExchange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_achieve);
        LogUtil.i(simpleClassName, "onCreate");
        context = this;
        initToolBar();
        initView();
        initListView();
        initData();
        registerEvent();
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
        tvTitle = (TextView) findViewById(R.id.ts_common_title_tv);
        tvTitle.setText(R.string.ts_achieve_title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        tvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        tvTasksCount = (TextView) findViewById(R.id.tv_tasks_count);
        tvGoldCount = (TextView) findViewById(R.id.tv_gold_count);
        tvAccuracy = (TextView) findViewById(R.id.tv_accuracy);
        listView = (ListViewForScrollView) findViewById(R.id.ts_common_list_view);

        llExchange = (LinearLayout) findViewById(R.id.ll_exchange);
        tvLeftCount = (TextView) findViewById(R.id.tv_left_count);
        tvExchangedCount = (TextView) findViewById(R.id.tv_exchanged_count);
        btnExchange = (Button) findViewById(R.id.btn_exchange);
        btnExchange.setOnClickListener(this);
    }

    private void initListView() {
        adapter = new GoldRecordAdapter(context);
        listView.setAdapter(adapter);
    }

    private void initData() {
        // -1 marks a missing extra.
        long userId = getIntent().getLongExtra("extra_member_id", -1);
        // The exchange area appears only when the id matches CacheManager's user id and is not -1.
        // A missing extra never shows it, even if the cached id is also -1.
        if (userId == CacheManager.instance().getUserId() && userId != -1L) {
            llExchange.setVisibility(View.VISIBLE);
        }
        // The query is still sent, with -1, when the extra is missing.
        ServiceFactory.instance().getUserService().queryTaskStat(userId);
    }

    private void registerEvent() {
        ServiceFactory.instance().getUserListener().registerEvent(this);
    }

    private void unregisterEvent() {
        ServiceFactory.instance().getUserListener().unregisterEvent(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_exchange) {

        }
    }

    @Override
    public void onTaskStatQuery(int callId, ReturnData<TaskStatData> result) {
        LogUtil.i(simpleClassName, "callId = %d, result = %s", callId, result);
        // On failure only a timeout toast is shown, and every view keeps its layout state.
        if (!result.isOK()) {
            LogUtil.i(simpleClassName, "failed callId = %d, result = %s", callId, result);
            ErrHandler.toastTimeout(context);
            return;
        }
        TaskStatData data = result.getData();
        tvTitleRight.setVisibility(View.VISIBLE);
        // The donatable gold count goes into the title's right-hand text, which is made visible
        // only on a successful result.
        tvTitleRight.setText(getString(R.string.ts_achieve_can_give_golds, data.toDonateGoldCount));
        tvTasksCount.setText(data.cmplTaskCount + "");
        tvGoldCount.setText(data.acquiredGoldCount + "");
        tvExchangedCount.setText(getString(R.string.ts_achieve_have_exchanged_gold, data.exchangedGoldCount));
        // Gold still available is acquired minus exchanged: 50 acquired and 20 exchanged leave 30.
        int left = data.acquiredGoldCount - data.exchangedGoldCount;
        tvLeftCount.setText(left + "");

        // With zero completed tasks the division below would divide by zero, so a fixed 0% is
        // shown instead.
        if (data.cmplTaskCount == 0) {
            tvAccuracy.setText("0%");
        } else {
            // Percentage of completed tasks that were on time, with one decimal: 7 of 8 gives 87.5
            // and "87.5%", and 2 of 3 gives "66.7%".
            float accuracy = (100.0f * data.cmplOnTimeTaskCount / data.cmplTaskCount);
            String text = new DecimalFormat("0.0").format(accuracy);
            tvAccuracy.setText(text + "%");
        }

        adapter.setDataSet(data.goldRecordList);
        // Visibility is only ever set to visible here, so an empty list leaves the view as the
        // layout declared it.
        if (!data.goldRecordList.isEmpty()) {
            listView.setVisibility(View.VISIBLE);
        }
        float alpha = 1.0f;
        // Only exactly zero dims and disables the button; any other value of left keeps it
        // enabled.
        if (left == 0) {
            alpha = 0.5f;
        }
        btnExchange.setAlpha(alpha);
        btnExchange.setEnabled(left == 0 ? false : true);
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(simpleClassName, "onDestroy");
        // Unregisters from the user listener that onCreate registered with, before the context is
        // cleared.
        unregisterEvent();
        context = null;
        super.onDestroy();
    }
}
