package cn.dranevex.mobileoa.ui.acttivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.adapter.SelectAllPeopleAdapter;
import cn.dranevex.mobileoa.model.RootModel;
import cn.dranevex.mobileoa.model.TodoApprovingItemBPMModel;
import cn.dranevex.mobileoa.model.TodoDetailBPMUserDataModel;
import cn.dranevex.mobileoa.protocol.IProcotolCallback;
import cn.dranevex.mobileoa.protocol.MobileOAProtocol;
import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.view.MoaToast;
import cn.dranevex.mobileoa.view.TabBarView;

import com.apkfuns.xprogressdialog.XProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class TodoDetailSelectPeopleAllActivity extends BaseActivity {
    private TabBarView titleBar;
    private Button mSubmit;
    private String todoId;
    private String processId;
    private String action;
    private String commit;
    private TextView mTextAction;
    private TextView mTextCommit;
    private View mViewLine;
    private XProgressDialog mDialog;
    private ListView mContentList;
    /**
     * Kept in a field so onActivityResult can refresh the list after a search.
     */
    private SelectAllPeopleAdapter adapter;
    /**
     * Static, so it outlives any one screen and other classes can reach it; loadDataAndShowUi
     * clears it on each create, so earlier candidates and picks do not carry over.
     */
    public static List<TodoDetailBPMUserDataModel> mList = new ArrayList<TodoDetailBPMUserDataModel>();
    private RelativeLayout addPeople;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        todoId = getIntent().getStringExtra("todoId");
        processId = getIntent().getStringExtra("processId");
        action = getIntent().getStringExtra("action");
        commit = getIntent().getStringExtra("commit");
        setContentView(R.layout.act_todo_detail_select_people_all);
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
        addPeople = (RelativeLayout) findViewById(R.id.item_tv_aleart);
        addPeople.setOnClickListener(_addListener);
        mContentList = (ListView) findViewById(R.id.todo_select_lv_content);
        mSubmit = (Button)findViewById(R.id.act_todo_detail_submit);
        mSubmit.setOnClickListener(_submitListener);
        mTextAction.setText(action);
        if(TextUtils.isEmpty(commit)){
            mViewLine.setVisibility(View.GONE);
            mTextCommit.setVisibility(View.GONE);
        }
        mTextCommit.setText(commit);
    }


    @Override
    public void loadDataAndShowUi() {
        // Clearing before the adapter is built means each new instance of this screen starts with
        // an empty candidate list.
        mList.clear();
        adapter = new SelectAllPeopleAdapter(context, mList, false);
        mContentList.setAdapter(adapter);
        mContentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                ((SelectAllPeopleAdapter.ViewHolder)view.getTag()).check.toggle();
                boolean b = !mList.get(i).selected;
                mList.get(i).selected = b;
                Log.e("wolf", "TodoDetailSelectPeopleSearchActivity search adapter OnItemClickListener i:" + i + " b" + b);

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

    /**
     * Apart from the search result handled in onActivityResult, this screen has no other path by
     * which candidates get into the list.
     */
    private View.OnClickListener _addListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gotoSearchPeople();
        }
    };

    private View.OnClickListener _submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String people = getSelectPeople();
            Log.e("wolf", "TodoDetailSelectPeopleActivity people:" + people);
            // An empty string means no candidate is selected, so no request goes out.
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
            // open for another try.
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
     * Joins the selected userIds in list order. For example, if users "7" and "9" are selected the
     * loop gives "7,9,", and cutting the last character gives "7,9". With no selection it returns
     * "".
     */
    private String getSelectPeople() {
        String result = "";
        for (int i=0;i<mList.size();i++) {
            if(mList.get(i).selected) {
                result += mList.get(i).userId+ ",";
            }
        }
        if(!TextUtils.isEmpty(result)) return result.substring(0,result.length()-1);
        return result;
    }

    private void gotoSearchPeople() {
        Intent intent = new Intent();
        intent.setClass(context, TodoDetailSelectPeopleSearchActivity.class);
        // Request code 1 must match the check in onActivityResult, or the returned result is
        // ignored.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code, including a back press that sets none, leaves the list as already
        // drawn.
        if (requestCode == 1 && resultCode == 200) {

            // Only redraws the rows; their contents and selected flags come from mList as it
            // stands at this moment.
            adapter.notifyDataSetChanged();
        }
    }

}
