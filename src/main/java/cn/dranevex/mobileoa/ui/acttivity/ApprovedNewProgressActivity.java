package cn.dranevex.mobileoa.ui.acttivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.dranevex.mobileoa.AppConfig;
import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.model.RootModel;
import cn.dranevex.mobileoa.model.TodoApprovingItemBPMDataModel;
import cn.dranevex.mobileoa.model.TodoApprovingItemBPMModel;
import cn.dranevex.mobileoa.model.TodoDetailBPMActionModel;
import cn.dranevex.mobileoa.protocol.IProcotolCallback;
import cn.dranevex.mobileoa.protocol.MobileOAProtocol;
import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.view.ApprovalingNewItemView;
import cn.dranevex.mobileoa.view.ApprovedNewItemLayout;
import cn.dranevex.mobileoa.view.MoaToast;
import cn.dranevex.mobileoa.view.TabBarView;

import com.apkfuns.xprogressdialog.XProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class ApprovedNewProgressActivity extends BaseActivity {

    public static final String DETAIL_PROCESSID = "detail_processid";


    private TabBarView titleBar;
    private LinearLayout rootLayout;
    private String processId;
    private String username;
    private String todoId;
    private XProgressDialog mDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_todo_approving_layout);
        initView();
        loadDataAndShowUi();
        registerListener();
    }

    @Override
    public void initView() {
        // The dialog is built here, before loadDataAndShowUi runs, so the callback's onBegin has a
        // dialog to show.
        mDialog = new XProgressDialog(context, getString(R.string.progress_query), XProgressDialog.THEME_SPOT);
        titleBar=(TabBarView)findViewById(R.id.act_todo_detail_title);
        rootLayout=(LinearLayout)findViewById(R.id.act_todo_detail_content_layout);

        //设置title
        titleBar.setTitle("审批进度");
    }

    @Override
    public void loadDataAndShowUi() {
        todoId=getIntent().getStringExtra("detail_todoid");
        processId=getIntent().getStringExtra(DETAIL_PROCESSID);
        username= AppConfig.getInstance(context).name();
        MobileOAProtocol.getInstance().getTodoApprovingInfoBPM(todoId,processId,username, _callback);
    }

    @Override
    public void registerListener() {
        titleBar.setBackListener(_backListener);
    }

    private View.OnClickListener _backListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private IProcotolCallback<RootModel<TodoApprovingItemBPMModel>> _callback = new IProcotolCallback<RootModel<TodoApprovingItemBPMModel>>() {
        @Override
        public void onResult(RootModel<TodoApprovingItemBPMModel> m_result) {
            // There are two checks: the envelope code must be 0, and the content status must equal
            // the string "200". A failure of the first shows getMessage, and a failure of the
            // second shows errmsg.
            if(m_result.getCode()==0){
                if(m_result.getContent().status.equals("200")){
                    TodoApprovingItemBPMModel approvingList = m_result.getContent();

                    List<TodoApprovingItemBPMDataModel> list=m_result.getContent().data;

                    // A null or empty list adds no views, so the screen shows only the title.
                    if(list!=null && list.size()>0){

                        //待审批


                        String names="";
                        int count_dai=0;
                        // The first pass only counts and names pending entries, those whose 审批操作
                        // value is 待审批.
                        for(int i=0;i<list.size();i++) {
                            TodoApprovingItemBPMDataModel subList=list.get(i);
                            if(TextUtils.equals("待审批",getValue("审批操作",subList.value))){// 未审批
                                count_dai++;//计数
                                String temp_full_name=getValue("审批人",subList.value);
                                // Each pending approver adds "name<pinyin>、". For example,
                                // "A&nbsp;b" gives "A<b>、", and the separator is also appended
                                // after the last name.
                                names+=getName(temp_full_name)+"<"+getNamePinyin(temp_full_name)+">"+"、";

                            }
                        }
                        // names is non-empty exactly when count_dai is above zero, because every
                        // pending entry appends at least the separator. The header is added before
                        // any approved entry, so it sits on top.
                        if(!TextUtils.isEmpty(names)){

                            final ApprovalingNewItemView approvalingNewItemView = new ApprovalingNewItemView(context);
                            approvalingNewItemView.setTitleView(names,count_dai);
                            rootLayout.addView(approvalingNewItemView);

                        }



//已审批
                        //将已审批的   放进lsit集合
                        List<TodoApprovingItemBPMDataModel> list_yi=new ArrayList<TodoApprovingItemBPMDataModel>();
                        // The second pass keeps every other entry, including one with no 审批操作 key,
                        // because TextUtils.equals against null returns false.
                        for(int i=0;i<list.size();i++){
                            TodoApprovingItemBPMDataModel subList1=list.get(i);
                            if(!TextUtils.equals("待审批",getValue("审批操作",subList1.value))){// 其他情况
                                list_yi.add(subList1);
                            }
                        }

                        for(int j=0;j<list_yi.size();j++) {

                            TodoApprovingItemBPMDataModel subList1=list_yi.get(j);

                            ApprovedNewItemLayout approvedItemLayout = new ApprovedNewItemLayout(context);
                            String temp_full_name=getValue("审批人",subList1.value);
                            // Each field is set only when it is present and non-empty, so an entry
                            // that lacks a key keeps the layout's default for that part.
                            if(!TextUtils.isEmpty(temp_full_name)){
                                String name=getName(temp_full_name);
                                String pinyin=getNamePinyin(temp_full_name);
                                approvedItemLayout.setApprovedPersonText(name);
                                approvedItemLayout.setApprovedPersonEmailText(pinyin);
                            }

                            String submit=getValue("审批操作",subList1.value);
                            if(!TextUtils.isEmpty(submit)){
                                approvedItemLayout.setApprovedSubmitText(submit);
                            }

                            String date=getValue("审批时间",subList1.value);
                            if(!TextUtils.isEmpty(date)){
                                approvedItemLayout.setApprovedTimeText(date);
                            }

                            String node=getValue("流程节点",subList1.value);
                            if(!TextUtils.isEmpty(node)){
                                approvedItemLayout.setStateText(node);
                            }

                            String opinion=getValue("审批内容",subList1.value);
                            if(!TextUtils.isEmpty(opinion)){
                                approvedItemLayout.setApprovedContentText(opinion);
                            }


                            // The line above the first item and the line below the last are
                            // hidden. With three entries, j=0 hides the top, j=2 hides the bottom
                            // and j=1 keeps both. With a single entry both lines are hidden on the
                            // same layout.
                            if(  j==0  ){
                                approvedItemLayout.hideUpLine();
                            }
                            if(  j==list_yi.size()-1  ){
                                approvedItemLayout.hideDownLine();
                            }

                            rootLayout.addView(approvedItemLayout);
                        }
                    }
                }else{
                    MoaToast.makeText(context, m_result.getContent().errmsg, Toast.LENGTH_SHORT).show();
                }
            }else{
                MoaToast.makeText(context, m_result.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onBegin() {
            mDialog.show();
        }

        @Override
        public void onEnd() {
            mDialog.dismiss();
        }
    };

    /**
     * This is a linear search that returns the value for the first matching key, or null when none
     * matches. A duplicate key later in the list is never read.
     */
    private String getValue(String key, List<TodoDetailBPMActionModel> list){
        for(int i=0;i<list.size();i++){
            if(key.equals(list.get(i).key)){
                return list.get(i).value;
            }
        }
        return null;
    }

    /**
     * Splits on the literal "&nbsp;". "A&nbsp;b" gives "A". A string without it is returned whole.
     */
    private String getName(String string){
        String []temp=string.split("&nbsp;");
        // A string made only of separators, such as "&nbsp;", splits to an empty array, and this
        // guard then returns "".
        if(temp.length > 0){
            return temp[0];
        }
        return "";
    }
    /**
     * "A&nbsp;b" gives "b". "A" or "A&nbsp;" gives "", since split drops trailing empty pieces.
     */
    private String getNamePinyin(String string){
        String []temp=string.split("&nbsp;");
        // Only the second piece is used, so "A&nbsp;b&nbsp;c" gives "b" and "c" is dropped.
        if(temp.length > 1){
            return temp[1];
        }
        return "";
    }

}
