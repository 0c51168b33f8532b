/*
 * Loads one pending approval document, shows it as a form, and submits the user's decision.
 * onCreate reads the intent extras and starts the detail request, and _callback builds the form
 * section by section into rootLayout through showData. _callback also saves processId, which the
 * submit request, the attachment download and the progress screen all need. Submitting goes
 * through _submitListener and _submitCallback; depending on the returned status, the screen shows
 * an error, closes, or opens one of two people-selection screens, and a result of 200 from either
 * of those screens finishes this one. Tapping an attachment either opens a matching local copy or
 * downloads it through fjCallback, whose worker threads hand the result to mHandler on the main
 * thread.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.model.RootModel;
import cn.dranevex.mobileoa.model.TodoApprovingItemBPMModel;
import cn.dranevex.mobileoa.model.TodoDetailBPMActionModel;
import cn.dranevex.mobileoa.model.TodoDetailBPMAttributeTabModel;
import cn.dranevex.mobileoa.model.TodoDetailBPMDetailTabDataModel;
import cn.dranevex.mobileoa.model.TodoDetailBPMDetailTabModel;
import cn.dranevex.mobileoa.model.TodoDetailBPMFJModel;
import cn.dranevex.mobileoa.model.TodoDetailBPMMainTabModel;
import cn.dranevex.mobileoa.model.TodoDetailBPMMenuModel;
import cn.dranevex.mobileoa.model.TodoDetailBPMModel;
import cn.dranevex.mobileoa.protocol.IProcotolCallback;
import cn.dranevex.mobileoa.protocol.MobileOAProtocol;
import cn.dranevex.mobileoa.support.ActSkip;
import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.util.AppUtil;
import cn.dranevex.mobileoa.util.FileUtils;
import cn.dranevex.mobileoa.view.ApprovalCheckBtnNewView;
import cn.dranevex.mobileoa.view.ApprovalEditNewView;
import cn.dranevex.mobileoa.view.ApprovalTitleNewView;
import cn.dranevex.mobileoa.view.ApprovedAttachNewView;
import cn.dranevex.mobileoa.view.ApprovedShowItemNewView;
import cn.dranevex.mobileoa.view.ApprovedShowListNewView;
import cn.dranevex.mobileoa.view.MoaToast;
import cn.dranevex.mobileoa.view.TabBarView;

import com.apkfuns.xprogressdialog.XProgressDialog;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

/**
 * 审批详情
 */
public class TodoDetailInfoNewActivity extends BaseActivity {

    /**
     * Intent extra keys under which callers pass the document ID, the query flag and the type
     * name; initView reads all three.
     */
    public static final String DETAIL_TODOID = "detail_todoid";//单据ID
    public static final String DETAIL_FLAG = "detail_flag";//查询标识
    public static final String DETAIL_TYPE = "detail_type";


    private TabBarView titleBar;

    /**
     * Layout params shared by every dynamically added section; titleLayoutParams gets a 20-pixel
     * top margin, and both are built in loadDataAndShowUi.
     */
    private LinearLayout.LayoutParams titleLayoutParams;//动态加主标题布局params、、、、。
    private LinearLayout.LayoutParams secondContentLayoutParams;

    private LinearLayout rootLayout;
    private Button submitButton;
    //审批加载失败的时候，提供重连按钮
    private ScrollView mScrollView;
    private LinearLayout mErrorLayout;
    private TextView mErrorMessage;
    private TextView reloadBtn;

    /**
     * The same progress dialog is shown and dismissed by both the detail-load callback and the
     * submit callback.
     */
    private XProgressDialog mDialog;

    //获取数据需要的参数
    private String todoId;
    private String flag;
    /**
     * Empty until a detail load returns status "200". The submit request, the attachment download
     * and the progress screen all pass it on.
     */
    private String processId;
    private String typeName;//类型
    /**
     * The radio listener in showChoiceMenu fills the next three fields. commit is read from the
     * edit box only when Submit is pressed.
     */
    private String choiceAction;//当前选择的审批结论
    private String choiceActionCode;//当前选择的审批结论对应的ID
    private String commit;//当前添写的审批意见
    private String choiceRequired;//当前选择的结论类型(是否需要填写意见，true则需要填写意见，false不需要填写意见)

    /**
     * Set in getAppendixInfo before each download request. fjCallback reads it to choose between
     * the image and file branches and to name the saved file, so it always holds the most recently
     * tapped attachment.
     */
    private String downLoadFile;//下载的文件名
    /**
     * Created only in showBackup, the same method that makes the submit button visible.
     */
    private ApprovalEditNewView approvalEditNewView;
    private XProgressDialog mDownLoadDialog;//下载文件时显示的进度框

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because it reads the extras and finds the views that the other
        // two steps use.
        setContentView(R.layout.act_todo_detail_new_layout);
        initView();
        loadDataAndShowUi();
        registerListener();
    }

    @Override
    public void initView() {
        todoId = getIntent().getStringExtra(DETAIL_TODOID);
        flag = getIntent().getStringExtra(DETAIL_FLAG);
        typeName = getIntent().getStringExtra(DETAIL_TYPE);

        Log.d("TodoDetailInfoNewActivity", "debug todoId:" + todoId);
        Log.d("TodoDetailInfoNewActivity", "debug flag:" + flag);
        Log.d("TodoDetailInfoNewActivity", "debug typeName:" + typeName);

        // One dialog covers querying and submitting; a separate one is shown only while an
        // attachment downloads.
        mDialog = new XProgressDialog(context, getString(R.string.progress_query), XProgressDialog.THEME_SPOT);
        mDownLoadDialog = new XProgressDialog(context, "下载中...", XProgressDialog.THEME_SPOT);

        titleBar = (TabBarView) findViewById(R.id.act_todo_detail_title);
        rootLayout = (LinearLayout) findViewById(R.id.act_todo_detail_content_layout);
        mScrollView = (ScrollView) findViewById(R.id.act_todo_detail_content_scroll_layout);
        mErrorLayout = (LinearLayout) findViewById(R.id.act_todo_detail_error_layout);

        mErrorMessage = (TextView) findViewById(R.id.detail_reload_tv_error_message);
        reloadBtn = (TextView) findViewById(R.id.detail_reload_btn);
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeats the first detail request with the same ID, flag and callback. On
                // success, _callback hides the error layout again.
                MobileOAProtocol.getInstance().getTodoDetailInfoBPM(todoId, flag, _callback);
            }
        });

        submitButton = (Button) findViewById(R.id.act_todo_detail_submit);
        // Stays hidden until showBackup finds an approval menu. A document with no menu therefore
        // offers no way to submit.
        submitButton.setVisibility(View.GONE);
        submitButton.setOnClickListener(_submitListener);
    }

    @Override
    public void loadDataAndShowUi() {
        //所要查询的单据ID
        MobileOAProtocol.getInstance().getTodoDetailInfoBPM(todoId, flag, _callback);
        // The field params are created here and reused by addTitleView and showChoiceMenu, so
        // every section title gets the same 20-pixel top margin.
        titleLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.topMargin = 20;

        secondContentLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

    }

    @Override
    public void registerListener() {
        // Placeholder title, which showData replaces with the process name. The progress entry
        // starts INVISIBLE, keeping its space, and showData makes it visible only after a
        // successful load.
        titleBar.mTvTitle.setText("审批详情");
        titleBar.mLlLoadRoot.setVisibility(View.VISIBLE);
        titleBar.mIvLoadIcon.setVisibility(View.GONE);
        titleBar.mTvLoadTitle.setVisibility(View.INVISIBLE);


        titleBar.mTvLoadTitle.setText("审批进度");
        titleBar.mTvLoadTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!TextUtils.isEmpty(todoId)) {
                    ActSkip.toApprovedNewProgress(context, todoId, processId);

                }
            }
        });
        titleBar.setBackListener(_backListener);
    }

    //返回键监听
    private View.OnClickListener _backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    //提交审批的按钮
    private View.OnClickListener _submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks run in a fixed order: a conclusion must be chosen, and then an opinion is
            // required only when the chosen action's required flag is exactly "true". Any other
            // value, null included, skips the opinion check.
            if (TextUtils.isEmpty(choiceActionCode)) {
                MoaToast.makeText(context, "请选择审批结论", Toast.LENGTH_SHORT).show();
                return;
            }
            // approvalEditNewView exists here because the button only becomes visible after
            // showBackup has created it.
            commit = approvalEditNewView.editText.getText().toString();
            Log.d("debug", "========choiceRequired=========" + choiceRequired);
            //如果是需要填写审批意见的专题，判断审批意见框是否为空
            if ("true".equals(choiceRequired) && TextUtils.isEmpty(commit)) {
                MoaToast.makeText(context, "请填写审批意见", Toast.LENGTH_SHORT).show();
                return;
            }
            // The chosen action code and opinion go to the server with the document and process
            // IDs; _submitCallback decides what happens next.
            MobileOAProtocol.getInstance().getTodoApproveMembers(
                    todoId,
                    processId,
                    choiceActionCode,
                    commit,
                    _submitCallback);
        }
    };


    //网络请求返回
    private IProcotolCallback<RootModel<TodoApprovingItemBPMModel>> _submitCallback = new IProcotolCallback<RootModel<TodoApprovingItemBPMModel>>() {

        @Override
        public void onBegin() {
            mDialog.show();
        }

        @Override
        public void onResult(RootModel<TodoApprovingItemBPMModel> result) {
            // A non-zero code is a request failure. Otherwise the content status picks the path:
            // "500" shows errmsg; "200" opens approver selection with the returned list; "201"
            // shows errmsg and closes the screen; "202" opens selection from all staff. Any other
            // status does nothing.
            if (result.getCode() != 0) {
                MoaToast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
            if ("500".equals(result.getContent().status)) {
                MoaToast.makeText(context, result.getContent().errmsg, Toast.LENGTH_SHORT).show();
                return;
            }
            if ("200".equals(result.getContent().status)) {
                //选择人员
                gotoSelectPeople(result.getContent().approverList);
            }
            if ("201".equals(result.getContent().status)) {
                MoaToast.makeText(context, result.getContent().errmsg, Toast.LENGTH_SHORT).show();
                finish();
            }
            if ("202".equals(result.getContent().status)) {
                //全员人员选择
                gotoSelectPeopleAll(null);
            }

        }

        @Override
        public void onEnd() {
            mDialog.dismiss();
        }
    };


    private void showData(TodoDetailBPMModel todoDetail) {
        // Nothing is drawn unless mainTab is present. The call order fixes the order of sections
        // in rootLayout: main fields, detail lists, attachments, conclusion choices, then the
        // opinion box.
        if (todoDetail != null && todoDetail.mainTab != null) {
            showMainTab(todoDetail.mainTab);
            showDetailTab(todoDetail.detailTabs);
            showFj(todoDetail.fileList);
            showChoiceMenu(todoDetail.myMenu);
            showBackup(todoDetail);
            titleBar.mTvTitle.setText(todoDetail.processName);
            titleBar.mTvLoadTitle.setVisibility(View.VISIBLE);
        }
    }


    //网络请求返回
    private IProcotolCallback<RootModel<TodoDetailBPMModel>> _callback = new IProcotolCallback<RootModel<TodoDetailBPMModel>>() {

        @Override
        public void onBegin() {
            mDialog.show();
        }

        @Override
        public void onResult(RootModel<TodoDetailBPMModel> result) {
            Log.d("debug", "TodoDetailInfoNewActivity get data result code:" + result.getCode());
            // Both failure paths swap the content for the error layout so the reload button can be
            // used. The error text shows the top-level message, while the second toast shows the
            // content's errmsg.
            if (result.getCode() != 0) {
                mScrollView.setVisibility(View.GONE);
                mErrorLayout.setVisibility(View.VISIBLE);
                mErrorMessage.setText(result.getMessage());
                MoaToast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }

            if (!result.getContent().status.equals("200")) {
                mScrollView.setVisibility(View.GONE);
                mErrorLayout.setVisibility(View.VISIBLE);
                mErrorMessage.setText(result.getMessage());
                MoaToast.makeText(context, result.getContent().errmsg, Toast.LENGTH_SHORT).show();
                return;
            }

            Log.d("debug", "TodoDetailInfoNewActivity get data result code:" + result.getCode());
            //有数据的情况下
            mScrollView.setVisibility(View.VISIBLE);
            mErrorLayout.setVisibility(View.GONE);
            // Stored before any view is built, so click handlers created in showData always see
            // the ID from this response.
            processId = result.getContent().processId;
            showData(result.getContent());
        }

        @Override
        public void onEnd() {
            mDialog.dismiss();
        }
    };

    //显示主字段
    private void showMainTab(List<TodoDetailBPMMainTabModel> mainTabs) {
        // Each main tab becomes a collapsible section, with one key/value row per attribute. The
        // divider is hidden on the last row only; with three attributes that is the row where j is
        // 2.
        for (int i = 0; i < mainTabs.size(); i++) {
            TodoDetailBPMMainTabModel todoDetailBPMMainTabModel = mainTabs.get(i);
            LinearLayout contentLayout = addTitleView(todoDetailBPMMainTabModel.tabName);
            //主字段,只有一级
            for (int j = 0; j < todoDetailBPMMainTabModel.attributes.size(); j++) {
                TodoDetailBPMAttributeTabModel attribute = todoDetailBPMMainTabModel.attributes.get(j);
                ApprovedShowItemNewView showItemNewView = new ApprovedShowItemNewView(context);
                showItemNewView.setItemTitle(attribute.key);
                showItemNewView.setItemContent(attribute.value);
                if (j == todoDetailBPMMainTabModel.attributes.size() - 1) {
                    showItemNewView.hiddenDivide();
                }
                contentLayout.addView(showItemNewView);
            }
        }
    }

    //显示详情字段
    private void showDetailTab(final List<TodoDetailBPMDetailTabModel> detailTabs) {
        // An empty list adds no section at all.
        if (detailTabs.size() == 0) {
            return;
        }
        for (int i = 0; i < detailTabs.size(); i++) {
            final TodoDetailBPMDetailTabModel tabModel = detailTabs.get(i);
            LinearLayout contentLayout = addTitleView(tabModel.tabName);//添加标题View及布局View
            //详情字段,比主字段多一层(列表)
            for (int j = 0; j < tabModel.attributes.size(); j++) {
                final TodoDetailBPMDetailTabDataModel details = tabModel.attributes.get(j);
                ApprovedShowListNewView showListNewView = new ApprovedShowListNewView(context);
                showFourTitile(details.title, showListNewView);
                final List<TodoDetailBPMAttributeTabModel> attrs = details.data;
                showListNewView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoListShow(tabModel.tabName, attrs);
                    }
                });
                // As in showMainTab, only the last row in a section drops its divider.
                if (j == tabModel.attributes.size() - 1) {
                    showListNewView.hiddenDivide();
                }
                contentLayout.addView(showListNewView);
            }
        }
    }

    //显示附件字段
    private void showFj(List<TodoDetailBPMFJModel> fileList) {
        // The attachments section, titled "附件", is added only when there is at least one file.
        if (fileList.size() == 0) {
            return;
        }
        LinearLayout contentLayout = addTitleView("附件");//有小三角
        for (int i = 0; i < fileList.size(); i++) {
            final TodoDetailBPMFJModel fj = fileList.get(i);
            ApprovedAttachNewView apprNewView = new ApprovedAttachNewView(context);
            // Each row shows the file name; tapping it starts the local-or-download logic in
            // getAppendixInfo for that file.
            apprNewView.setItemTitle(fj.file_name);
            apprNewView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAppendixInfo(fj);
                }
            });
            contentLayout.addView(apprNewView);
        }
    }

    //显示可审批选项字段
    private void showChoiceMenu(final TodoDetailBPMMenuModel myMenu) {
        // A null menu means no choices are shown. showBackup also returns early in that case, so
        // the submit button stays hidden too.
        if (myMenu == null) {
            return;
        }
        ApprovalCheckBtnNewView approvalCheckBtnNewView = new ApprovalCheckBtnNewView(context);
        approvalCheckBtnNewView.setTitle(myMenu.tabName);
        final List<TodoDetailBPMActionModel> actions = myMenu.actions;

        // Adds one radio button per action, labelled with the action's key and given its value and
        // list index.
        for (int i = 0; i < actions.size(); i++) {
            TodoDetailBPMActionModel bpmActionModel = actions.get(i);
            approvalCheckBtnNewView.addRadioButton(bpmActionModel.key, false, bpmActionModel.value, i);
        }
        approvalCheckBtnNewView.setApproveRadioListener(new ApprovalCheckBtnNewView.ApproveRadioListener() {
            @Override
            public void onApprovedChecked(String str, int position, boolean isChecked) {
                Log.d("debug", "TodoDetailInfoNew onApprovedChecked:" + str + " isChecked:" + isChecked);
                // Only a checked event updates the selection. The label and required flag come
                // from actions at the reported position, and the code is the string the view
                // reports, so the three fields always describe the same action.
                if (isChecked) {
                    choiceAction = actions.get(position).key;
                    choiceActionCode = str;
                    choiceRequired = actions.get(position).required;
                }
            }
        });
        // Added straight to rootLayout with the shared title params, so it gets no collapsible
        // title of its own.
        rootLayout.addView(approvalCheckBtnNewView, titleLayoutParams);
    }

    //显示审批意见字段
    private void showBackup(TodoDetailBPMModel todoDetailInfoNew) {
        // The opinion box appears only when a menu exists and its tabName is non-empty.
        if (todoDetailInfoNew.myMenu == null || TextUtils.isEmpty(todoDetailInfoNew.myMenu.tabName)) {
            return;
        }
        // This local variable shadows the field. Unlike section titles, the opinion box gets 20
        // pixels of margin both above and below.
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.topMargin = 20;
        titleLayoutParams.bottomMargin = 20;
        approvalEditNewView = new ApprovalEditNewView(context);
        // The edit box is limited to a maximum size of 300.
        approvalEditNewView.setEditMaxSize(300, "code");
        rootLayout.addView(approvalEditNewView, titleLayoutParams);
        // Making the button visible here ensures approvalEditNewView is set before _submitListener
        // can read it.
        submitButton.setVisibility(View.VISIBLE);

    }

    //显示4个字段的
    private void showFourTitile(List<String> title, ApprovedShowListNewView words) {
        // Only the first four titles are used. With five, index 4 falls to the default branch and
        // is dropped; with two, the third and fourth slots are left untouched.
        for (int i = 0; i < title.size(); i++) {
            switch (i) {
                case 0:
                    words.setItemTitleOne(title.get(0));
                    break;
                case 1:
                    words.setItemTitleTwo(title.get(1));
                    break;
                case 2:
                    words.setItemTitleThree(title.get(2));
                    break;
                case 3:
                    words.setItemTitleFour(title.get(3));
                    break;
                default:
                    break;
            }

        }
    }


    //动态加主标题布局、、、、。
    private LinearLayout addTitleView(String title) {
        // The arrow callback toggles the content container between VISIBLE and GONE. The title is
        // added before the container, so each title sits directly above its own rows.
        ApprovalTitleNewView approvalTitleView = new ApprovalTitleNewView(context);
        approvalTitleView.setTitleView(title);
        approvalTitleView.setArrowViewClick();

        final LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(secondContentLayoutParams);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        approvalTitleView.setApprovalArrowCallback(new ApprovalTitleNewView.ApprovalArrowCallback() {
            @Override
            public void arrowCallback(boolean isShow) {
                if (isShow) {
                    contentLayout.setVisibility(View.VISIBLE);
                } else {
                    contentLayout.setVisibility(View.GONE);
                }
            }
        });
        rootLayout.addView(approvalTitleView, titleLayoutParams);
        rootLayout.addView(contentLayout);
        // The caller fills the returned container with rows.
        return contentLayout;
    }


    /**
     * 获取附件内容
     *
     * @param fileInfo
     */
    private void getAppendixInfo(final TodoDetailBPMFJModel fileInfo) {
        // The file name becomes a path under a "file" folder in external storage.
        downLoadFile = fileInfo.file_name;//要下载的文件名称
        final String dirFile = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "file" + File.separator + downLoadFile;
        File temp = new File(dirFile);
        File baseDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "file");
        // Nothing happens when the name resolves outside that folder, for example a name
        // containing "../".
        if (!isInDirectory(baseDir, temp)) {
            return;
        }
        if (temp.exists()) {
            Log.d("debug", "file size:" + temp.length());
            Log.d("debug", "model.file_size:" + fileInfo.file_size);
        }
        //如果该文件已存在，且文件大小一致
        if (temp.exists() && temp.length() == Integer.valueOf(fileInfo.file_size)) {
            Message message = mHandler.obtainMessage();
            message.what = 2;
            Bundle bundle = new Bundle();
            bundle.putString("path", dirFile);
            bundle.putString("fileName", downLoadFile);
            message.setData(bundle);
            mHandler.sendMessage(message);
        } else {
            //如果该文件不存在，则下载该文件并将其写入本地
            MobileOAProtocol.getInstance().getTodoAppendixNewInfo(processId, fileInfo.file_name, fileInfo.file_no, fjCallback);
        }
    }

    /**
     * Compares canonical paths, so "." and ".." segments are resolved before the check.
     */
    private static boolean isInDirectory(File dir, File file) {
        try {
            // Appending the separator means a sibling folder whose name merely starts with the
            // same text, such as "file2", does not count as inside "file".
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            // If a canonical path cannot be computed, the file is treated as outside, so callers
            // skip it.
            return false;
        }
    }

    //进入到图片显示界面
    private void gotoImageShow() {
        // The bitmap is not passed in the intent; mHandler sets it in the viewer's static field
        // just before this call.
        Intent intent = new Intent();
        intent.setClass(context, TodoDetailImageShowActivity.class);
        startActivity(intent);
    }

    //进入到多条数据显示的界面
    private void gotoListShow(String title, List<TodoDetailBPMAttributeTabModel> attributes) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        // The list is cast to Serializable to fit into the intent. If the runtime list does not
        // implement it, the cast throws ClassCastException.
        intent.putExtra("data", (Serializable) attributes);
        intent.setClass(context, TodoDetailListShowActivity.class);
        startActivity(intent);
    }

    //选人界面——非全员发起
    private void gotoSelectPeople(List<TodoDetailBPMActionModel> approverList) {
        // The people-selection screen gets the chosen action and opinion, so it can finish the
        // submission without returning to this screen.
        Intent intent = new Intent();
        intent.putExtra("todoId", todoId);
        intent.putExtra("processId", processId);
        intent.putExtra("action", choiceAction);
        intent.putExtra("commit", commit);
        intent.putExtra("approverList", (Serializable) approverList);

        intent.setClass(context, TodoDetailSelectPeopleActivity.class);
        // Request code 1 identifies the approver-list path in onActivityResult; the all-staff path
        // uses 2.
        startActivityForResult(intent, 1);
    }

    //选人界面——全员发起
    private void gotoSelectPeopleAll(List<TodoDetailBPMActionModel> approverList) {
        Intent intent = new Intent();
        intent.putExtra("todoId", todoId);
        intent.putExtra("processId", processId);
        intent.putExtra("action", choiceAction);
        intent.putExtra("commit", commit);

        intent.setClass(context, TodoDetailSelectPeopleAllActivity.class);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either selection screen returning 200 means the approval is done, so this screen closes.
        // Any other result keeps it open, so the user can choose again and resubmit.
        if (requestCode == 1 && resultCode == 200) {
            finish();
        }
        if (requestCode == 2 && resultCode == 200) {
            finish();
        }
    }

    /**
     * 使用hander实现在子线程中更新UI
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1 carries a decoded bitmap in obj, which goes into the viewer's
                    // static field before the viewer starts.
                    msg.getData();
                    Bitmap bit = (Bitmap) msg.obj;
                    TodoDetailImageShowActivity.mShowBitmap = bit;
                    gotoImageShow();
                    break;
                case 2:
                    //用第三方打开文件
                    Bundle fileName = msg.getData();
                    final String path = fileName.getString("path");
                    FileUtils.openFileByThirdApp(context, new File(path));
                    break;
            }
        }
    };

    //附件下载返回数据
    private IProcotolCallback<RootModel<String>> fjCallback = new IProcotolCallback<RootModel<String>>() {
        @Override
        public void onBegin() {
            mDownLoadDialog.show();
        }

        @Override
        public void onResult(RootModel<String> result) {
            // A failed download shows the server message and leaves the current screen unchanged.
            if (result.getCode() != 0) {
                MoaToast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }

            final String content = result.getContent();

            String suffix = "";
            // The suffix is the text after the last dot, or empty if there is none. "scan.JPG"
            // gives "JPG", and "report" gives "".
            int indexOf = downLoadFile.lastIndexOf(".");
            if (indexOf != -1) {
                suffix = downLoadFile.substring(indexOf + 1);
            }

            // Only these eight exact spellings count as images. A mixed-case suffix such as "Png"
            // goes to the file branch and is saved to disk instead.
            if (TextUtils.equals(suffix, "png")
                    || TextUtils.equals(suffix, "PNG")
                    || TextUtils.equals(suffix, "jpg")
                    || TextUtils.equals(suffix, "JPG")
                    || TextUtils.equals(suffix, "jpeg")
                    || TextUtils.equals(suffix, "JPEG")
                    || TextUtils.equals(suffix, "bmp")
                    || TextUtils.equals(suffix, "BMP")) {
                //字符串转成bitmap
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Decoding runs off the main thread. The bitmap is posted to mHandler,
                            // which opens the viewer on the main thread. On any exception an
                            // error toast is posted instead.
                            Bitmap bit = AppUtil.stringtoBitmap(content);
                            // 创建Message 并发送message
                            Message message = mHandler.obtainMessage();
                            message.what = 1;
                            message.obj = bit;
                            Bundle bundle = new Bundle();
                            bundle.putString("fileName", downLoadFile);
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                        } catch (Exception e) {
                            showAppendixError(e);
                        }

                    }
                }).start();


            } else {//将下载的内容存入本地
                // Non-image content is written to disk on a worker thread and then opened by path
                // through message 2.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //保存到本地
                            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "file" + File.separator;
                            Log.d("debug", "TodoDetailInfoNewActivity download path:" + filePath);
                            // The folder is created first so that creating the new file inside it
                            // does not fail.
                            FileUtils.createDirFile(filePath);
                            String file = filePath + downLoadFile;
                            // The same containment check as in getAppendixInfo, repeated because
                            // downLoadFile is read again here when the thread runs.
                            if (!isInDirectory(new File(filePath), new File(file))) {
                                return;
                            }
                            File excelFile = FileUtils.createNewFile(file);
                            // The downloaded string content is written into the new file before
                            // the open message is sent, so the external app receives a complete
                            // file.
                            AppUtil.toFile(content, excelFile);

                            // 创建Message 并发送message
                            Message message = mHandler.obtainMessage();
                            message.what = 2;
                            Bundle bundle = new Bundle();
                            bundle.putString("path", file);
                            bundle.putString("fileName", downLoadFile);
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                        } catch (Exception e) {
                            showAppendixError(e);
                        }
                    }

                }).start();
            }
        }

        @Override
        public void onEnd() {
            // Runs when the download request finishes. Decoding or saving is handed to the worker
            // threads started in onResult.
            mDownLoadDialog.dismiss();
        }
    };

    /**
     * Called from the worker threads, so the toast is posted to mHandler to show on the main
     * thread; the exception is logged first with its stack trace.
     */
    private void showAppendixError(Exception e) {
        Log.e("wolf", "TodoDetailInfoNewActivity open appendix failed", e);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "附件打开失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
