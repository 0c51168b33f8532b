package cn.dranevex.mobileoa.ui.acttivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.List;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.model.RootModel;
import cn.dranevex.mobileoa.model.TodoApprovingItemModel;
import cn.dranevex.mobileoa.protocol.IProcotolCallback;
import cn.dranevex.mobileoa.protocol.MobileOAProtocol;
import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.view.ApprovedItemLayout;
import cn.dranevex.mobileoa.view.MoaToast;
import cn.dranevex.mobileoa.view.TabBarView;
import com.apkfuns.xprogressdialog.XProgressDialog;

/**
 * The progress of a classic todo's approval (ActSkip.toApprovedProgress): one timeline row per
 * step, in the server's order, each with who, when, the step's state and comment; the dot's
 * colour tells the state (status "1" agreed, "2" rejected, "0" waiting).
 */
public class ApprovedProgressActivity extends BaseActivity {

    private TabBarView titleBar;
    private LinearLayout rootLayout;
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
        mDialog = new XProgressDialog(context, getString(R.string.progress_query), XProgressDialog.THEME_SPOT);
        titleBar = (TabBarView) findViewById(R.id.act_todo_detail_title);
        rootLayout = (LinearLayout) findViewById(R.id.act_todo_detail_content_layout);
        titleBar.setTitle("审批进度");
        String backName = getIntent().getStringExtra("detail_back_name");
        titleBar.setOrigin(TextUtils.isEmpty(backName) ? "" : backName);
    }

    @Override
    public void loadDataAndShowUi() {
        MobileOAProtocol.getInstance().getTodoApprovingInfo(getIntent().getStringExtra("detail_todoid"), _callback);
    }

    @Override
    public void registerListener() {
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private IProcotolCallback<RootModel<List<TodoApprovingItemModel>>> _callback = new IProcotolCallback<RootModel<List<TodoApprovingItemModel>>>() {
        @Override
        public void onBegin() {
            mDialog.show();
        }

        @Override
        public void onResult(RootModel<List<TodoApprovingItemModel>> result) {
            if (result.getCode() != 0) {
                MoaToast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
            List<TodoApprovingItemModel> steps = result.getContent();
            if (steps == null) {
                return;
            }
            for (int i = 0; i < steps.size(); i++) {
                TodoApprovingItemModel step = steps.get(i);
                ApprovedItemLayout row = new ApprovedItemLayout(context);
                row.setApprovedPersonText(step.initiator_name);
                row.setStateText(stateText(step.status));
                row.setApprovedTimeText(step.init_time);
                row.setApprovedContentText(step.description);
                row.changeDotColor(state(step.status));
                if (i == 0) {
                    row.hideUpLine();
                }
                if (i == steps.size() - 1) {
                    row.hideDownLine();
                }
                rootLayout.addView(row);
            }
        }

        @Override
        public void onEnd() {
            mDialog.dismiss();
        }
    };

    private static int state(String status) {
        try {
            return Integer.parseInt(status);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String stateText(String status) {
        switch (state(status)) {
            case 0:
                return "待审批";
            case 1:
                return "同意";
            case 2:
                return "驳回";
            default:
                return "审批中";
        }
    }
}
