package cn.dranevex.mobileoa.ui.acttivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.adapter.SelectPeopleAdapter;
import cn.dranevex.mobileoa.model.RootModel;
import cn.dranevex.mobileoa.model.TodoApprovingItemBPMModel;
import cn.dranevex.mobileoa.model.TodoDetailBPMActionModel;
import cn.dranevex.mobileoa.protocol.IProcotolCallback;
import cn.dranevex.mobileoa.protocol.MobileOAProtocol;
import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.view.MoaToast;
import cn.dranevex.mobileoa.view.TabBarView;

import com.apkfuns.xprogressdialog.XProgressDialog;

import java.util.List;

public class TodoDetailSelectPeopleActivity extends BaseActivity {
    private TabBarView titleBar;
    private Button mSubmit;
    private String todoId;
    private String processId;
    private List<TodoDetailBPMActionModel> approverList;
    private String action;
    private String commit;
    private TextView mTextAction;
    private TextView mTextCommit;
    private View mViewLine;
    private XProgressDialog mDialog;
    private ListView mContentList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_todo_detail_select_people);
        todoId = getIntent().getStringExtra("todoId");
        processId = getIntent().getStringExtra("processId");
        action = getIntent().getStringExtra("action");
        commit = getIntent().getStringExtra("commit");
        approverList = (List<TodoDetailBPMActionModel>) getIntent().getSerializableExtra("approverList");
        initView();
        loadDataAndShowUi();
        registerListener();

    }

    @Override
    public void initView() {
        mDialog = new XProgressDialog(context, getString(R.string.progress_query), XProgressDialog.THEME_SPOT);
        titleBar = (TabBarView) findViewById(R.id.act_todo_detail_title);
        mTextAction = (TextView) findViewById(R.id.item_title);
        mViewLine = findViewById(R.id.item_divide);
        mTextCommit = (TextView) findViewById(R.id.item_content);
        mContentList = (ListView) findViewById(R.id.todo_select_lv_content);
        mSubmit = (Button)findViewById(R.id.act_todo_detail_submit);
        mSubmit.setOnClickListener(_submitListener);
        mTextAction.setText(action);
        // With no comment text the divider and the comment view are hidden, so setting the text
        // afterwards shows nothing.
        if(TextUtils.isEmpty(commit)){
            mViewLine.setVisibility(View.GONE);
            mTextCommit.setVisibility(View.GONE);
        }
        mTextCommit.setText(commit);
    }


    @Override
    public void loadDataAndShowUi() {
        // The adapter and the click handler share approverList, so the selected flags set here are
        // what getSelectPeople later reads.
        SelectPeopleAdapter adapter = new SelectPeopleAdapter(context, approverList);
        mContentList.setAdapter(adapter);
        mContentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                ((SelectPeopleAdapter.ViewHolder)view.getTag()).check.toggle();
                boolean b = !approverList.get(i).selected;
                approverList.get(i).selected = b;
                Log.e("wolf", "TodoDetailSelectPeopleActivity OnItemClickListener i:"+i+" b"+b);

            }
        });
    }

    @Override
    public void registerListener(){
        titleBar.mTvTitle.setText("审批");
        titleBar.setBackListener(_backListener);
    }

    private View.OnClickListener _backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener _submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String people = getSelectPeople();
            Log.e("wolf", "TodoDetailSelectPeopleActivity people:" + people);
            // An empty string means nothing is selected, so no request goes out.
            if(TextUtils.isEmpty(people)) {
                MoaToast.makeText(context, "请选择审批人", Toast.LENGTH_SHORT).show();
                return;
            }
            MobileOAProtocol.getInstance().getTodoApproveMembersSubmit(todoId, processId, people, _submitCallback);
        }
    };

    private IProcotolCallback<RootModel<TodoApprovingItemBPMModel>> _submitCallback = new IProcotolCallback<RootModel<TodoApprovingItemBPMModel>>() {
        @Override
        public void onBegin() {
            mDialog.show();
        }

        @Override
        public void onResult(RootModel<TodoApprovingItemBPMModel> object) {
            // A nonzero code is a request-level failure: its message is shown and the screen stays
            // open.
            if ((object.getCode() != 0)) {
                MoaToast.makeText(context, object.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
            // The server's errmsg is shown on every code-0 reply; only status "200" counts as
            // accepted.
            MoaToast.makeText(context, object.getContent().errmsg, Toast.LENGTH_SHORT).show();
            if (!"200".equals(object.getContent().status)) {
                return;
            }
            // Result code 200 tells the calling screen that the approvers were submitted.
            setResult(200);
            finish();
        }

        @Override
        public void onEnd() {
            // Dismisses the dialog opened in onBegin.
            mDialog.dismiss();
        }
    };

    /**
     * Builds a comma-separated list of the selected keys in list order. For example, if keys "u1"
     * and "u3" are selected the loop gives "u1,u3,", and cutting the last character gives "u1,u3".
     * With no selection it returns "".
     */
    private String getSelectPeople() {
        String result = "";
        for (int i=0;i<approverList.size();i++) {
            if(approverList.get(i).selected) {
                result += approverList.get(i).key + ",";
            }
        }
        if(!TextUtils.isEmpty(result)) return result.substring(0,result.length()-1);
        return result;
    }

}
