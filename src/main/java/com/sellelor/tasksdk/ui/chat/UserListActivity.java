package com.sellelor.tasksdk.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.error.ErrHandler;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.event.NotifyEvent;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.ui.contact.TaskMemListActivity;
import com.sellelor.tasksdk.ui.search.MemSearchAdapter;

import java.util.List;
import java.util.Map;

/**
 * 消息的未读人员列表
 */
public class UserListActivity extends BaseActivity implements NotifyEvent.INotifyUnreadEvent {

    private MemSearchAdapter adapter;
    private long seq;
    private int queryCallId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_task_common_listview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.ts_common_title_tv)).setText(getIntent().getStringExtra("extra_ui_title"));

        ListView listView = (ListView) findViewById(R.id.ts_common_list_view);
        adapter = new MemSearchAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Member member = adapter.getItem(position);
                if (member != null) {
                    Intent intent = new Intent(UserListActivity.this, TaskMemListActivity.class);
                    intent.putExtra("extra_member", member);
                    startActivity(intent);
                }
            }
        });

        ServiceFactory.instance().getNotifyListener().registerEvent(this);
        String taskUid = getIntent().getStringExtra("extra_task_uid");
        seq = getIntent().getLongExtra("extra_internal_id", 0);
        queryCallId = ServiceFactory.instance().getNotifyService().queryUnreadUserList(taskUid, new long[]{seq});
    }

    @Override
    public void onUnreadUserListQuery(int callId, ReturnData<Map<String, List<Member>>> result) {
        if (callId != queryCallId) {
            return;
        }
        if (!result.isOK()) {
            LogUtil.w(simpleClassName, "query unread user list failed: %d", result.getCode());
            ErrHandler.toastTimeout(this);
            return;
        }
        List<Member> members = result.getData().get(String.valueOf(seq));
        adapter.clear();
        if (members != null) {
            adapter.addDataSet(members);
        }
    }

    @Override
    public void onUnreadUserCountQuery(int callId, ReturnData<Map<String, Integer>> result) {
    }

    @Override
    protected void onDestroy() {
        ServiceFactory.instance().getNotifyListener().unregisterEvent(this);
        super.onDestroy();
    }
}
