/*
 * Shows a to-do list screen that hosts one of two fragments, a common approval list or a batch
 * approval list, inside R.id.container. onCreate reads the intent extras and the cached list JSON
 * first, then picks the fragment from the status name, so mStatus must be set before that choice.
 * showFragment, isFragmentShow and hideFragment share currentFlag, the tag of the fragment on
 * screen: the old fragment is hidden and the new one is added or re-shown in the same transaction.
 * Toolbar controls open KeySearchActivity with the same extras, toggle batch mode on the batch
 * fragment, or close the screen.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.dranevex.mobileoa.AppConfig;
import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.constant.ActSkipConstants;
import cn.dranevex.mobileoa.model.TodoListModel;
import cn.dranevex.mobileoa.protocol.enums.TodoStatus;
import cn.dranevex.mobileoa.ui.fragment.CommonApproveFragment;
import cn.dranevex.mobileoa.ui.fragment.TodoandBatchApproveFragment;
import cn.dranevex.mobileoa.util.MultiClickUtils;
import cn.dranevex.mobileoa.view.TabBarView;

import com.apkfuns.xprogressdialog.XProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 待办列表页，包括普通待办列表及批量审批列表
 */

public class TodoListActivity extends FragmentActivity{

    private static final String TAG = "TodoListActivity";

    /**
     * Tag values for the two fragments; the same strings are kept in currentFlag to remember which
     * one is shown.
     */
    public static final String COMMON_TYPE = "common";

    public static final String BATCH_APPROVE_TYPE = "batch_approve";

    /**
     * Intent extra keys read in loadDataAndShowUi; the search listener passes all but the batch
     * flag on to KeySearchActivity.
     */
    public static final String TODO_LIST_ORIGINAL = "original";

    public static final String TODO_TYPE_CODE = "todoTypeCode";

    public static final String TODO_TYPE_NAME = "todoTypeName";

    public static final String TODO_STATUS = "todoStatus";

    /**
     * Extra key for the batch flag; in getFragment only the value "1" turns on the batch-approve
     * control.
     */
    public static final String IF_BATCHAPPROVE_TYPE = "if_batch_approve";

    private TabBarView mTbvBar;

    private FrameLayout mContainer;

    private TextView mTvTittle;

    private TodoStatus mStatus;
    private String mOriginal;
    private List<TodoListModel> mModels = new ArrayList<>();
    private XProgressDialog mDialog;
    private boolean refresh = true;
    private boolean update = false;
    /**
     * True while batch selection mode is on; flipped by the approve button and passed to the batch
     * fragment.
     */
    public boolean ifApproved;

    public TabBarView getmTbvBar() {
        return mTbvBar;
    }

    private String mTodoTypeCode;    //待办类型代码
    private String mTodoTypeName;    //待办类型名称
    private String ifBatchApprovetype; //是否可以批量代办审核
    /**
     * Tag of the fragment currently shown; it starts empty, so the first showFragment call never
     * returns early.
     */
    private String currentFlag = "";
    private TodoandBatchApproveFragment batchApproveFragment;
    private CommonApproveFragment commonApproveFragment;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_todo_list);

        initView();

        loadDataAndShowUi();

        registerListener();


        // The status name is compared with a fixed literal; a match shows the batch approval list,
        // and any other status shows the common list.
        if (TextUtils.equals("待审批", mStatus.getName())) {

            showFragment(BATCH_APPROVE_TYPE);
            currentFlag = BATCH_APPROVE_TYPE;

        } else {
            showFragment(COMMON_TYPE);
            currentFlag = COMMON_TYPE;
        }
    }

    /**
     * Builds a fresh fragment for the tag and sets toolbar visibility to match; an unknown tag
     * returns null. For the batch tag, ifBatchApprovetype "1" shows the right-hand approve view
     * and hides common search, while null or any other value does the reverse.
     */
    private Fragment getFragment(String flag) {
        Fragment fragment = null;
        switch (flag) {
            case COMMON_TYPE:
                commonApproveFragment = new CommonApproveFragment();
                fragment = commonApproveFragment;
                mTbvBar.getCommonSearch().setVisibility(View.VISIBLE);
                break;
            case BATCH_APPROVE_TYPE:
                batchApproveFragment = new TodoandBatchApproveFragment();
                fragment = batchApproveFragment;
                if (ifBatchApprovetype == null) {
                    mTbvBar.getmRightView().setVisibility(View.GONE);
                    mTbvBar.getCommonSearch().setVisibility(View.VISIBLE);
                } else if (ifBatchApprovetype.equals("1")) {
                    mTbvBar.getmRightView().setVisibility(View.VISIBLE);
                    mTbvBar.getCommonSearch().setVisibility(View.GONE);
                } else {
                    mTbvBar.getmRightView().setVisibility(View.GONE);
                    mTbvBar.getCommonSearch().setVisibility(View.VISIBLE);
                }
                break;
        }
        return fragment;
    }

    private void showFragment(String flag) {

        // One transaction carries both the hide of the old fragment, queued inside isFragmentShow,
        // and the add or show of the new one, so they commit together.
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        //经过判断，是不是在同一个Fragment,是就直接返回
        if (isFragmentShow(transaction,flag)){
            return;
        }

        // A fragment already added under this tag is re-shown instead of created again; the batch
        // field is rebound so the approve button reaches the live instance.
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag(flag);
        if (fragment == null){
            transaction.add(R.id.container,getFragment(flag),flag);
        } else {
            if (fragment instanceof TodoandBatchApproveFragment) {
                batchApproveFragment = (TodoandBatchApproveFragment) fragment;
            }
            transaction.show(fragment);
        }
        transaction.commit();
    }

    /**
     * Returns true only when the requested tag is already current. Otherwise it queues a hide of
     * the current fragment and moves currentFlag to the new tag before the caller adds or shows
     * it. On the first call currentFlag is empty, no fragment has that tag, and hideFragment does
     * nothing.
     */
    private boolean isFragmentShow(FragmentTransaction transaction, String flag){
        //判断显示是否同一个，是的话，就直接返回
        if (TextUtils.equals(flag, currentFlag)){
            return true;
        } else if (TextUtils.isEmpty(flag)){
            currentFlag = flag;
            return false;
        } else {
            final Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentFlag);
            hideFragment(transaction,fragment);
            currentFlag = flag;
            return false;
        }
    }

    private void hideFragment(FragmentTransaction transaction, Fragment fragment){
        // Skips null and already hidden fragments so no redundant hide is queued.
        if (fragment == null || fragment.isHidden()){
            return;
        }
        transaction.hide(fragment);
    }



    public void initView() {
        mTbvBar = (TabBarView) findViewById(R.id.tbv_activity_todo_list_bar);
        mContainer = (FrameLayout) findViewById(R.id.container);
        mTvTittle = (TextView) findViewById(R.id.tv_titile);


    }

    public void loadDataAndShowUi(){
        mStatus = TodoStatus.values()[getIntent().getIntExtra(TODO_STATUS, 1)];
        mOriginal = getIntent().getStringExtra(TODO_LIST_ORIGINAL);
        mTodoTypeCode = getIntent().getStringExtra(TODO_TYPE_CODE);
        mTodoTypeName = getIntent().getStringExtra(TODO_TYPE_NAME);
        ifBatchApprovetype = getIntent().getStringExtra(IF_BATCHAPPROVE_TYPE);

        mTbvBar.setOrigin(mOriginal);
        mTbvBar.setTitle(mTodoTypeName);

        // Reads the cached list JSON for this status ordinal and type code; Gson returns null for
        // null or empty input, and that leaves mModels empty.
        String listStr = AppConfig.getInstance(this).todoListJson(mStatus.ordinal(),mTodoTypeCode);
        List<TodoListModel> models = new Gson().fromJson(listStr, new TypeToken<List<TodoListModel>>(){}.getType());

        if(models != null){
            mModels.addAll(models);
        }

        mTvTittle.setText(mTodoTypeName);


        mTbvBar.getmTvApprove().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap flips batch mode: entering it relabels the button as cancel and hides
                // the search icon, and leaving it restores both. The call below needs
                // batchApproveFragment to have been set by getFragment or showFragment before the
                // tap.
                if (ifApproved == false) {
                    ifApproved = true;
                    mTbvBar.getmTvApprove().setText("取消");
                    mTbvBar.getmIvSearch().setVisibility(View.GONE);

                } else {
                    ifApproved = false;
                    mTbvBar.getmTvApprove().setText("批量审批");
                    mTbvBar.getmIvSearch().setVisibility(View.VISIBLE);

                }
                batchApproveFragment.changeView(ifApproved);

            }
        });
        mTbvBar.getCommonSearch().setOnClickListener(onClickListener);
        mTbvBar.getmIvSearch().setOnClickListener(onClickListener);

    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Drops taps that MultiClickUtils reports as too quick, so one gesture cannot start
            // the search screen twice.
            if (MultiClickUtils.isFastClick()) {
                return;
            }

            Intent intent = new Intent(TodoListActivity.this,KeySearchActivity.class);

            intent.putExtra(TODO_LIST_ORIGINAL,mOriginal);
            intent.putExtra(TODO_TYPE_CODE,mTodoTypeCode);
            intent.putExtra(TODO_TYPE_NAME,mTodoTypeName);
            intent.putExtra(TODO_STATUS,mStatus.ordinal());

            startActivity(intent);
        }
    };

    public void registerListener() {
        mTbvBar.setBackListener(_close);
    }

    private View.OnClickListener _close = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The list result code is sent back only when update is true; otherwise the caller
            // gets the default result.
            if(update){
                setResult(ActSkipConstants.ACT_SKIP_TODO_LIST_RESULT_CODE);
            }
            finish();
        }
    };

    public String getIfBatchApprovetype() {
        return ifBatchApprovetype;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets the result before super handles the back key, so the activity already carries it
        // when it finishes.
        if(keyCode == KeyEvent.KEYCODE_BACK && update){
            setResult(ActSkipConstants.ACT_SKIP_TODO_LIST_RESULT_CODE);
        }
        return super.onKeyDown(keyCode, event);
    }
}
