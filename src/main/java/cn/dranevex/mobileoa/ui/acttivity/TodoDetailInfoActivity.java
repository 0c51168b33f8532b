package cn.dranevex.mobileoa.ui.acttivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.constant.ActSkipConstants;
import cn.dranevex.mobileoa.model.FirstMenuItemModel;
import cn.dranevex.mobileoa.model.FirstMenuModel;
import cn.dranevex.mobileoa.model.FjInfoFieldModel;
import cn.dranevex.mobileoa.model.FjInfoItemModel;
import cn.dranevex.mobileoa.model.FjInfoMenuModel;
import cn.dranevex.mobileoa.model.RootModel;
import cn.dranevex.mobileoa.model.SpyjMenuItemModel;
import cn.dranevex.mobileoa.model.SpyjMenuKVItemModel;
import cn.dranevex.mobileoa.model.SpyjMenuModel;
import cn.dranevex.mobileoa.model.TodoApprovedModel;
import cn.dranevex.mobileoa.model.TodoDetailInfoModel;
import cn.dranevex.mobileoa.model.TodoDetailModel;
import cn.dranevex.mobileoa.model.TodoNoMenuModel;
import cn.dranevex.mobileoa.protocol.IProcotolCallback;
import cn.dranevex.mobileoa.protocol.MobileOAProtocol;
import cn.dranevex.mobileoa.support.ActSkip;
import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.ui.dialog.ApprovalMoreDialog;
import cn.dranevex.mobileoa.ui.dialog.MediaViewDialog;
import cn.dranevex.mobileoa.ui.dialog.PhotoViewDialog;
import cn.dranevex.mobileoa.util.AppUtil;
import cn.dranevex.mobileoa.util.DensityUtil;
import cn.dranevex.mobileoa.util.FileUtils;
import cn.dranevex.mobileoa.util.MultiClickUtils;
import cn.dranevex.mobileoa.view.AppendixItemLayout;
import cn.dranevex.mobileoa.view.AppendixItemValueLayout;
import cn.dranevex.mobileoa.view.ApprovalCheckBtnView;
import cn.dranevex.mobileoa.view.ApprovalEditView;
import cn.dranevex.mobileoa.view.ApprovalOperView;
import cn.dranevex.mobileoa.view.ApprovalSecondTitleView;
import cn.dranevex.mobileoa.view.ApprovalTitleView;
import cn.dranevex.mobileoa.view.ApprovedResultView;
import cn.dranevex.mobileoa.view.ApprovedTitleView;
import cn.dranevex.mobileoa.view.MoaToast;
import cn.dranevex.mobileoa.view.ShowItemView;
import cn.dranevex.mobileoa.view.TabBarView;

import com.apkfuns.xprogressdialog.XProgressDialog;
import com.dranevex.android.LogAgent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the listener interfaces of the operation bar, the radio group view and the edit view,
 * so the views built at run time call back into this activity and all write to the same
 * approvalParams map.
 */
public class TodoDetailInfoActivity extends BaseActivity implements ApprovalMoreDialog.ApprovalMoreDialogListener, ApprovalCheckBtnView.ApproveRadioListener, ApprovalEditView.ApproveEditListener {

    /**
     * These are the intent extra keys read in initView. The flag extra must be present, because
     * initView calls equals on it directly. A flag of "0" builds editable fields and operation
     * buttons, and any other value shows the same data read-only.
     */
    public static final String DETAIL_TODOID = "detail_todoid";
    public static final String DETAIL_FLAG = "detail_flag";
    public static final String DETAIL_TYPE = "detail_type";

    private LinearLayout mLlBotttomView;
    private TabBarView titleBar;
    /**
     * rootLayout sits inside mScrollView and receives every generated section. rootContentLayout
     * is the outer RelativeLayout, which holds the operation bar pinned below the scroll area.
     */
    private LinearLayout rootLayout;
    private RelativeLayout rootContentLayout;
    /**
     * The result code of the detail request switches between mErrorLayout (with reloadBtn) and
     * mScrollView, so only one of them is visible at a time.
     */
    private LinearLayout mErrorLayout;
    private TextView reloadBtn;
    private ScrollView mScrollView;

    private String todoId;
    private String typeName;
    private String flag;
    /**
     * Holds the title shown in the title bar, either from the model or from the fixed fallback. It
     * is passed on when the progress screen is opened.
     */
    private String titleStr;

    /**
     * Stays null unless a "button" item is built in editable mode. If several such items exist,
     * only the last one created is kept here, though each one is added to the layout.
     */
    private ApprovalOperView approvalOperView;
    /**
     * Copied from the loaded detail model and passed back unchanged with every submission. This
     * code never reads or changes it.
     */
    private Object paramMsg;
    /**
     * Set only by a successful detail load. onMoreClick reads its spyjMenu to find the required
     * fields.
     */
    private TodoDetailInfoModel infoModel;

    /**
     * One dialog field is shared by the detail, submit and attachment callbacks, so whichever
     * onEnd runs dismisses whatever dialog is showing at that moment.
     */
    private XProgressDialog mDialog;

    /**
     * Back and close both return ACT_SKIP_WEBVIEW_RESULT_CODE, which is the same code a successful
     * submission sets. The caller therefore cannot tell the two exits apart by the result code
     * alone.
     */
    private View.OnClickListener _backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setResult(ActSkipConstants.ACT_SKIP_WEBVIEW_RESULT_CODE);
            finish();
        }
    };

    /**
     * Created on the main thread while the activity is built, so the messages sent by the
     * attachment worker threads are handled on the UI thread. A what of 0 carries an audio file
     * path, 1 carries a decoded Bitmap in obj, and 2 carries a file path handed to another app.
     * Any other value is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    String videoPath = bundle.getString("path");
                    String fileName = bundle.getString("fileName");
                    MediaViewDialog mediaViewDialog = new MediaViewDialog(getContext(), videoPath, fileName);
                    mediaViewDialog.show();
                    break;
                case 1:
                    Bundle imageBundle = msg.getData();
                    // The bitmap travels in obj rather than in the bundle, so only the file name
                    // is read from the data bundle.
                    Bitmap bitmap = (Bitmap) msg.obj;
                    String imageName = imageBundle.getString("fileName");
                    PhotoViewDialog photoViewDialog = new PhotoViewDialog(getContext(), bitmap, imageName);
                    photoViewDialog.show();
                    break;
                case 2:
                    Bundle othersBundle = msg.getData();
                    String filePath = othersBundle.getString("path");
                    // By the time this message is sent, the file at this path has already been
                    // written or was found in the cache directory.
                    FileUtils.openFileByThirdApp(getContext(), new File(filePath));
                    break;
            }
        }
    };

    /**
     * Serves both the first request in initView and the reload button, so onResult can run more
     * than once over the life of the activity.
     */
    private IProcotolCallback<RootModel<TodoDetailModel>> _callback = new IProcotolCallback<RootModel<TodoDetailModel>>() {
        @Override
        public void onBegin() {
            // A new dialog is created unless mDialog already holds a showing one, and onEnd
            // dismisses it. The three callbacks share this one field.
            if (mDialog == null || !mDialog.isShowing()) {
                mDialog = new XProgressDialog(context, getString(R.string.progress_query), XProgressDialog.THEME_SPOT);
                mDialog.show();
            }
        }

        @Override
        public void onResult(RootModel<TodoDetailModel> data) {
            Log.d("wolf", "TodoDetailInfoActivity get data result code:" + data.getCode());
            // On a non-zero code, the scroll area is replaced by the error layout and its reload
            // button, and the server message is toasted. The method returns before any view is
            // added to rootLayout.
            if (data.getCode() != 0) {
                // error condition
                mScrollView.setVisibility(View.GONE);
                mErrorLayout.setVisibility(View.VISIBLE);

                MoaToast.makeText(context, data.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }

            // Both visibilities are reset here because a reload that succeeds has to undo the
            // error state left by an earlier failed attempt.
            mScrollView.setVisibility(View.VISIBLE);
            mErrorLayout.setVisibility(View.GONE);

            // The progress link is hidden in initView and shown only from this point. This
            // guarantees that titleStr and the loaded data exist when the link can be tapped.
            titleBar.mLlLoadRoot.setVisibility(View.VISIBLE);
            TodoDetailModel model = data.getContent();
            // If the content or its detailInfo is null, nothing is built: the scroll area stays
            // visible but empty, and infoModel keeps its old value.
            if (model != null && null != model.detailInfo) {
                infoModel = model.detailInfo;

                // A title from the server wins. Otherwise one of two fixed strings is chosen by
                // the flag, the first for "0" and the second for any other value.
                if (!TextUtils.isEmpty(infoModel.title)) {
                    titleBar.mTvTitle.setText(infoModel.title);
                    titleStr = infoModel.title;
                } else {
                    if (TextUtils.equals(flag, "0")) {
                        titleBar.mTvTitle.setText("审批详情");
                        titleStr = "审批详情";
                    } else {
                        titleBar.mTvTitle.setText("已办详情");
                        titleStr = "已办详情";
                    }
                }

                paramMsg = infoModel.paramMsg;

                //title info 详情信息公用模块
                ApprovedTitleView infoTitleView = new ApprovedTitleView(getContext());
                infoTitleView.setTitle("详情信息");
                infoTitleView.setIconLayout(32);
                infoTitleView.setIconView(R.drawable.approval_info_icon);
                rootLayout.addView(infoTitleView);

                // Each noMenu entry becomes a plain label row. An entry with an empty value still
                // gets its title row and simply shows no content.
                if (null != infoModel.noMenu && infoModel.noMenu.size() > 0) {
                    List<TodoNoMenuModel> noMenuList = infoModel.noMenu;
                    LinearLayout noMenuLayout = new LinearLayout(getContext());
                    LinearLayout.LayoutParams mParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                            .MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    noMenuLayout.setOrientation(LinearLayout.VERTICAL);
                    noMenuLayout.setLayoutParams(mParams1);
                    for (TodoNoMenuModel noMenuModel : noMenuList) {
                        ShowItemView noMenuItemView = new ShowItemView(getContext());
                        noMenuItemView.setItemTitle(noMenuModel.label);
                        if (!TextUtils.isEmpty(noMenuModel.value)) {
                            noMenuItemView.setItemContent(noMenuModel.value, noMenuModel.label);
                        }

                        noMenuLayout.addView(noMenuItemView);
                    }

                    rootLayout.addView(noMenuLayout);
                }

                // Each firstMenu entry becomes a collapsible group: a title bar with an arrow,
                // followed by a tinted block of label rows and nested sub-lists.
                if (null != infoModel.firstMenu && infoModel.firstMenu.size() > 0) {
                    List<FirstMenuModel> firstMenuList = infoModel.firstMenu;
                    LinearLayout firstMenuLayout = new LinearLayout(getContext());
                    LinearLayout.LayoutParams mParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                            .MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The 24 top margin is set only when no plain-row section comes before this
                    // one. LayoutParams margins are in pixels, so this value is not converted the
                    // way the 50dp heights are.
                    if ((null == infoModel.noMenu || infoModel.noMenu.size() == 0)) {
                        int margin = 24;
                        mParams2.topMargin = margin;
                    }

                    firstMenuLayout.setOrientation(LinearLayout.VERTICAL);
                    firstMenuLayout.setLayoutParams(mParams2);

                    if (firstMenuList != null && firstMenuList.size() > 0) {
                        for (FirstMenuModel menu : firstMenuList) {
                            ApprovalTitleView firstMenuTitleView = new ApprovalTitleView(getContext());
                            firstMenuTitleView.setIconLayout(32);
                            firstMenuTitleView.setTitleView(menu.title);
                            firstMenuTitleView.setIconView(getImageResource(menu.icon));
                            firstMenuTitleView.setArrowViewVisibility();

                            // The title bar height goes through dip2px, so 50 becomes 50dp at any
                            // screen density. The 8 top margin is left in raw pixels.
                            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    DensityUtil.dip2px(getContext(), 50));
                            int margin = 8;
                            layoutParams1.topMargin = margin;

                            firstMenuLayout.addView(firstMenuTitleView, layoutParams1);

                            List<FirstMenuItemModel> kvList = menu.kv;
                            // Declared final because the arrow callback below captures it to hide
                            // and show the whole block.
                            final LinearLayout kvLayout = new LinearLayout(getContext());
                            LinearLayout.LayoutParams kvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            kvLayout.setOrientation(LinearLayout.VERTICAL);
                            kvLayout.setLayoutParams(kvParams);
                            kvLayout.setBackgroundColor(getResources().getColor(R.color.color_EBF2F5));

                            if (kvList != null && kvList.size() > 0) {
                                for (int i = 0; i < kvList.size(); i++) {
                                    FirstMenuItemModel kvItemModel = kvList.get(i);
                                    // An item with an empty value gets no row of its own, but its
                                    // secondMenu below is still built. An item can therefore
                                    // appear only as a collapsible sub-title.
                                    if (!TextUtils.isEmpty(kvItemModel.value)) {
                                        ShowItemView itemView = new ShowItemView(getContext());
                                        itemView.setItemTitle(kvItemModel.label);
                                        itemView.setItemContent(kvItemModel.value, kvItemModel.label);
                                        kvLayout.addView(itemView);
                                    }

                                    // A non-empty secondMenu adds a second-level title bar, whose
                                    // label is the item's label, together with a hidden list of
                                    // label rows that the bar toggles.
                                    final List<TodoNoMenuModel> secondMenuList = kvItemModel.secondMenu;
                                    if (secondMenuList != null && secondMenuList.size() > 0) {
                                        final ApprovalSecondTitleView secondTitleView = new ApprovalSecondTitleView(getContext());
                                        secondTitleView.setIconLayout(28);
                                        secondTitleView.setTitleView(kvItemModel.label);
                                        secondTitleView.setIconView(R.drawable.right_triangle_icon);
                                        secondTitleView.setIconViewClick();

                                        LinearLayout.LayoutParams secondTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                DensityUtil.dip2px(getContext(), 50));
                                        kvLayout.addView(secondTitleView, secondTitleParams);

                                        final LinearLayout secondLayout = new LinearLayout(getContext());
                                        LinearLayout.LayoutParams secondLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT);
                                        secondLayout.setOrientation(LinearLayout.VERTICAL);
                                        secondLayout.setLayoutParams(secondLayoutParams);
                                        // The list starts hidden, which matches the right-pointing
                                        // triangle set on its title above.
                                        secondLayout.setVisibility(View.GONE);

                                        for (int j = 0; j < secondMenuList.size(); j++) {
                                            TodoNoMenuModel menuModel = secondMenuList.get(j);
                                            ShowItemView menuItemView = new ShowItemView(getContext());
                                            menuItemView.setItemTitle(menuModel.label);
                                            if (!TextUtils.isEmpty(menuModel.value)) {
                                                menuItemView.setItemContent(menuModel.value, menuModel.label);
                                            }
                                            // Only the last row hides its divider. For example,
                                            // with three rows, j == 2 is the one that calls
                                            // hiddenDivide.
                                            if (j == secondMenuList.size() - 1) {
                                                menuItemView.hiddenDivide();
                                            }
                                            secondLayout.addView(menuItemView);
                                        }

                                        kvLayout.addView(secondLayout);

                                        // A true isSelected collapses the list, restores the
                                        // right-pointing icon and hides the title's divider. False
                                        // expands the list, switches to the down icon and shows
                                        // the divider.
                                        secondTitleView.setApprovalTitleCallback(new ApprovalSecondTitleView.ApprovalTitleCallback() {
                                            @Override
                                            public void titleCallback(boolean isSelected) {
                                                if (isSelected) {
                                                    secondLayout.setVisibility(View.GONE);
                                                    secondTitleView.setIconView(R.drawable.right_triangle_icon);
                                                    secondTitleView.divideView.setVisibility(View.GONE);
                                                } else {
                                                    secondLayout.setVisibility(View.VISIBLE);
                                                    secondTitleView.setIconView(R.drawable.down_triangle_icon);
                                                    secondTitleView.divideView.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        });
                                    }
                                }
                                // The block is added only when kvList has entries. A group with no
                                // entries keeps its title bar but gets no content and no arrow
                                // callback.
                                firstMenuLayout.addView(kvLayout);

                                // The arrow collapses or expands the whole block of this group,
                                // including any sub-lists inside it, whatever their own state is.
                                firstMenuTitleView.setApprovalArrowCallback(new ApprovalTitleView.ApprovalArrowCallback() {
                                    @Override
                                    public void arrowCallback(boolean isSelected) {
                                        if (isSelected) {
                                            kvLayout.setVisibility(View.GONE);
                                        } else {
                                            kvLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }

                        }

                        rootLayout.addView(firstMenuLayout);
                    }
                }

                // Builds the attachments section. Each menu gives a title bar with an arrow, and
                // each labelled entry under it lists its files as clickable rows.
                List<FjInfoMenuModel> fjList = infoModel.fjInfoMenu;
                if (fjList != null && fjList.size() > 0) {
                    LinearLayout fjLayout = new LinearLayout(getContext());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                            .MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    // This is 8 raw pixels, the same unconverted spacing used above the
                    // first-level title bars.
                    layoutParams.topMargin = 8;

                    fjLayout.setOrientation(LinearLayout.VERTICAL);
                    fjLayout.setLayoutParams(layoutParams);

                    for (FjInfoMenuModel fjModel : fjList) {
                        // Null menus are skipped rather than rendered, so a list made only of
                        // nulls leaves an empty container with just the top margin.
                        if (null == fjModel) {
                            continue;
                        }

                        ApprovalTitleView fjTitleView = new ApprovalTitleView(getContext());
                        fjTitleView.setIconLayout(32);
                        fjTitleView.setTitleView(fjModel.title);
                        fjTitleView.setIconView(getImageResource(fjModel.icon));
                        fjTitleView.setArrowViewVisibility();

                        fjLayout.addView(fjTitleView);

                        // Unlike the second-level lists, this block is never set to GONE, so
                        // attachment groups start expanded.
                        final LinearLayout fjItemLayout = new LinearLayout(getContext());
                        LinearLayout.LayoutParams fjParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                        fjItemLayout.setOrientation(LinearLayout.VERTICAL);
                        fjItemLayout.setLayoutParams(fjParams);

                        List<FjInfoItemModel> fjItemList = fjModel.kv;
                        if (fjItemList != null && fjItemList.size() > 0) {
                            for (FjInfoItemModel itemModel : fjItemList) {
                                AppendixItemLayout appendixLayout = new AppendixItemLayout(getContext());
                                appendixLayout.setTitleText(itemModel.label);

                                List<FjInfoFieldModel> fieldList = itemModel.fieldList;
                                if (fieldList != null && fieldList.size() > 0) {
                                    // Every file row opens its attachment through getAppendixInfo
                                    // when tapped. As with the other lists, only the last row
                                    // hides its divider.
                                    for (int fie = 0; fie < fieldList.size(); fie++) {
                                        // Declared final so the click listener captures the model
                                        // of this row rather than the loop index.
                                        final FjInfoFieldModel fieldModel = fieldList.get(fie);
                                        AppendixItemValueLayout view = new AppendixItemValueLayout(getContext());
                                        view.setAppdendixContentText(fieldModel.fileName);
                                        appendixLayout.addItem(view);

                                        if (fie == fieldList.size() - 1) {
                                            view.hiddenDivide();
                                        }

                                        view.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                getAppendixInfo(fieldModel);
                                            }
                                        });
                                    }
                                }

                                fjItemLayout.addView(appendixLayout);
                            }
                        }

                        fjLayout.addView(fjItemLayout);

                        fjTitleView.setApprovalArrowCallback(new ApprovalTitleView.ApprovalArrowCallback() {
                            @Override
                            public void arrowCallback(boolean isSelected) {
                                if (isSelected) {
                                    fjItemLayout.setVisibility(View.GONE);
                                } else {
                                    fjItemLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }

                    rootLayout.addView(fjLayout);
                }

                // Builds the spyjMenu section. Each item is rendered by its type string: "radio",
                // "text" or "button". Items with any other type produce nothing.
                if (null != infoModel.spyjMenu && infoModel.spyjMenu.size() > 0) {
                    List<SpyjMenuModel> spyjList = infoModel.spyjMenu;
                    LinearLayout spyjLayout = new LinearLayout(getContext());
                    LinearLayout.LayoutParams mParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                            .MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // 32 raw pixels of top margin separate this section from whatever section
                    // comes before it.
                    mParams3.topMargin = 32;
                    spyjLayout.setOrientation(LinearLayout.VERTICAL);
                    spyjLayout.setLayoutParams(mParams3);

                    if (spyjList == null || spyjList.size() <= 0) {
                        return;
                    }

                    for (SpyjMenuModel spyjModel : spyjList) {
                        ApprovedTitleView spyjTitleView = new ApprovedTitleView(getContext());

                        spyjTitleView.setTitle(spyjModel.title);
                        spyjTitleView.setIconLayout(32);
                        spyjTitleView.setIconView(getImageResource(spyjModel.icon));

                        spyjLayout.addView(spyjTitleView);

                        List<SpyjMenuItemModel> kvList = spyjModel.kv;
                        if (kvList != null && kvList.size() > 0) {
                            for (int kv = 0; kv < kvList.size(); kv++) {
                                final SpyjMenuItemModel itemModel = kvList.get(kv);
                                // In editable mode the radio buttons carry the item code and the
                                // option code, so a selection reaches onApprovedChecked and is
                                // stored in approvalParams. In read-only mode addRadioedButton
                                // only shows which option was checked.
                                if (TextUtils.equals(itemModel.type, "radio")) {
                                    ApprovalCheckBtnView approvalCheckBtnView = new ApprovalCheckBtnView(getContext());
                                    approvalCheckBtnView.setApproveRadioListener(TodoDetailInfoActivity.this);

                                    // The label is used as is when the item is required. Otherwise
                                    // a fixed suffix is appended to mark it as optional.
                                    if (itemModel.required) {
                                        approvalCheckBtnView.setTitle(itemModel.label);
                                    } else {
                                        approvalCheckBtnView.setTitle(itemModel.label + "(选填)");
                                    }

                                    final List<SpyjMenuKVItemModel> cValueList = itemModel.kv;
                                    if (cValueList != null && cValueList.size() > 0) {
                                        for (SpyjMenuKVItemModel cItemModel : cValueList) {
                                            if (TextUtils.equals(flag, "0")) {
                                                approvalCheckBtnView.addRadioButton(cItemModel.label,
                                                        cItemModel.checked, itemModel.code, cItemModel.code);
                                            } else {
                                                approvalCheckBtnView.addRadioedButton(cItemModel.label, cItemModel.checked);
                                            }
                                        }
                                    }

                                    spyjLayout.addView(approvalCheckBtnView);
                                } else if (TextUtils.equals(itemModel.type, "text")) {
                                    if (TextUtils.equals(flag, "0")) {
                                        ApprovalEditView editView = new ApprovalEditView(getContext());
                                        editView.setApproveEditListener(TodoDetailInfoActivity.this);
                                        if (itemModel.required) {
                                            editView.setTitle(itemModel.label);
                                        } else {
                                            editView.setTitle(itemModel.label + "(选填)");
                                        }
                                        // A maxsize of 0 means no limit was sent and falls back to
                                        // 500. For example, maxsize 0 gives 500, and maxsize 200
                                        // gives 200.
                                        if (itemModel.maxsize == 0) {
                                            editView.setEditMaxSize(500, itemModel.code);
                                        } else {
                                            editView.setEditMaxSize(itemModel.maxsize, itemModel.code);
                                        }
                                        // A value that is empty or exactly one space counts as
                                        // blank and leaves the field empty. onMoreClick treats a
                                        // stored single space the same way.
                                        if (!TextUtils.isEmpty(itemModel.value) && !TextUtils.equals(itemModel.value, " ")) {
                                            editView.editText.setText(itemModel.value.trim());
                                        }
                                        spyjLayout.addView(editView);
                                    } else {
                                        ApprovedResultView approvedResultView = new ApprovedResultView(getContext());
                                        approvedResultView.titleView.setText(itemModel.label);
                                        if (!TextUtils.isEmpty(itemModel.value)) {
                                            approvedResultView.resultView.setText(itemModel.value);
                                        }

                                        if (kv == kvList.size() - 1) {
                                            // 最后一个item
                                            approvedResultView.resultView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                                        } else {
                                            approvedResultView.resultView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                                        }

                                        spyjLayout.addView(approvedResultView);
                                    }
                                } else if (TextUtils.equals(itemModel.type, "button")) {
                                    if (TextUtils.equals(flag, "0")) {
                                        List<SpyjMenuKVItemModel> operList = itemModel.kv;
                                        if (operList != null && operList.size() > 0) {
                                            approvalOperView = new ApprovalOperView(getContext());
                                            approvalOperView.setApprovalMoreDialogListener(TodoDetailInfoActivity.this);
                                            // The first three options become inline buttons, each
                                            // with its own fixed colour, and the rest go to the
                                            // "more" list. For example, with five options, i = 0,
                                            // 1 and 2 are added with a total of 5, and at i = 3
                                            // the sublist of options 4 and 5 is passed on and the
                                            // loop stops. With three or fewer options there is no
                                            // "more" list.
                                            for (int i = 0; i < operList.size(); i++) {
                                                SpyjMenuKVItemModel kvItemModel = operList.get(i);
                                                if (i >= 3) {
                                                    approvalOperView.setApprovalMoreVisibility(itemModel.code, operList.subList(3, operList.size()));
                                                    break;
                                                } else {
                                                    if (i == 0) {
                                                        approvalOperView.addItem(itemModel.code, kvItemModel, Color.parseColor("#00B377"), i, operList.size());
                                                    } else if (i == 1) {
                                                        approvalOperView.addItem(itemModel.code, kvItemModel, Color.parseColor("#2EA8E6"), i, operList.size());
                                                    } else if (i == 2) {
                                                        approvalOperView.addItem(itemModel.code, kvItemModel, Color.parseColor("#6BA6FF"), i, operList.size());
                                                    }
                                                }
                                            }

                                            // Called after every addItem call so the bar lays out
                                            // the final set of buttons in one pass.
                                            approvalOperView.showItems();

                                            // The 57dp bar is pinned to the bottom of
                                            // rootContentLayout, over the scroll view. initView
                                            // leaves room for it with a bottom margin of the same
                                            // 57dp.
                                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                                                    .MATCH_PARENT, DensityUtil.dip2px(getContext(), 57));
                                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                                            // Added to rootContentLayout rather than to
                                            // spyjLayout, so the bar stays fixed at the bottom
                                            // while the details scroll above it.
                                            rootContentLayout.addView(approvalOperView, params);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    rootLayout.addView(spyjLayout);
                }
            }
        }

        @Override
        public void onEnd() {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    };

    /**
     * Handles the reply to the submission sent from onMoreClick.
     */
    private IProcotolCallback<RootModel<TodoApprovedModel>> _approvedCallback = new IProcotolCallback<RootModel<TodoApprovedModel>>() {

        @Override
        public void onBegin() {
            // Unlike the detail callback, this one always creates a new dialog without checking
            // whether one is already showing.
            mDialog = new XProgressDialog(context, getString(R.string.progress_submit), XProgressDialog.THEME_SPOT);
            mDialog.show();
        }

        @Override
        public void onResult(RootModel<TodoApprovedModel> data) {
            // On a non-zero code, the page stays open and approvalParams keeps its entries, so the
            // user can try the same submission again.
            if (data.getCode() != 0) {
                // error condition
                MoaToast.makeText(context, data.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }

            final TodoApprovedModel approvedModel = data.getContent();
            if (approvedModel != null) {
                HashMap map = new HashMap();
                for (Map.Entry<String, String> entry : approvalParams.entrySet()) {
                    map.put(entry.getKey(), entry.getValue());
                }
                map.put("todoId", todoId);
                map.put("flag", flag);

                LogAgent.onEvent("提交审批意见", map);

                // The server's errorMessage is toasted whatever errorCode is. Only the check below
                // decides whether the page closes.
                Toast.makeText(getContext(), approvedModel.errorMessage, Toast.LENGTH_SHORT).show();

                // Only an errorCode of "0" closes the page, after first dismissing the operation
                // bar's own dialog. Any other code leaves the page and its inputs as they are.
                if (TextUtils.equals(approvedModel.errorCode, "0")) {
                    if (null != approvalOperView) {
                        approvalOperView.dismissDialog();
                    }
                    setResult(ActSkipConstants.ACT_SKIP_WEBVIEW_RESULT_CODE);
                    finish();
                }
            }
        }

        @Override
        public void onEnd() {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    };

    /**
     * initView reads the extras, finds the views and sends the detail request. loadDataAndShowUi
     * does nothing, and registerListener then attaches the back, close and reload handlers.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_todo_detail_layout);

        initView();//初始化视图

        loadDataAndShowUi();//加载数据并显示到UI

        registerListener();//注册监听器
    }

    @Override
    public void initView() {
        todoId = getIntent().getStringExtra(DETAIL_TODOID);
        flag = getIntent().getStringExtra(DETAIL_FLAG);
        typeName = getIntent().getStringExtra(DETAIL_TYPE);
        titleBar = (TabBarView) findViewById(R.id.act_todo_detail_title);
        rootLayout = (LinearLayout) findViewById(R.id.act_todo_detail_content_layout);
        rootContentLayout = (RelativeLayout) findViewById(R.id.act_todo_detail_reli_layout);

        mScrollView = (ScrollView) findViewById(R.id.act_todo_detail_content_scroll_layout);
        mErrorLayout = (LinearLayout) findViewById(R.id.act_todo_detail_error_layout);
        reloadBtn = (TextView) findViewById(R.id.detail_reload_btn);

        // The views used by _callback are looked up above, before this call. This keeps the result
        // handler from running against unset fields.
        MobileOAProtocol.getInstance().getTodoDetailInfo(todoId, flag, _callback);

        // In editable mode the scroll area gets a 57dp bottom margin, so its last rows are not
        // hidden under the operation bar pinned in the same space.
        if (flag.equals("0")) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mScrollView.getLayoutParams();
            params.bottomMargin = DensityUtil.dip2px(getContext(), 57);
            mScrollView.setLayoutParams(params);
        }

        // The progress link stays hidden until a detail load succeeds, and _callback then makes it
        // visible.
        titleBar.mLlLoadRoot.setVisibility(View.GONE);

        titleBar.mIvLoadIcon.setVisibility(View.GONE);
        titleBar.mTvLoadTitle.setText("审批进度");
        titleBar.setOrigin(typeName);

        titleBar.mTvLoadTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(todoId)) {
                    ActSkip.toApprovedProgress(getContext(), todoId, titleStr);
                }

                HashMap map = new HashMap();
                map.put("todoId", todoId);
                map.put("flag", flag);

                LogAgent.onEvent("查看审批进度", map);
            }
        });
    }

    @Override
    public void registerListener() {
        // Back and close share one listener, so both finish the activity with the same result
        // code.
        titleBar.setBackListener(_backListener);
        titleBar.setCloseListener(_backListener);

        // The reload button repeats the first request with the same callback. onBegin reuses the
        // progress dialog if one is still showing.
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobileOAProtocol.getInstance().getTodoDetailInfo(todoId, flag, _callback);
            }
        });
    }

    /**
     * Left empty: loading starts from initView, which sends the request.
     */
    @Override
    public void loadDataAndShowUi() {

    }

    /**
     * Attachments are cached under a "file" directory on external storage, named by fileName. A
     * non-empty cached file is opened directly, and otherwise the content is downloaded and
     * handled by file extension.
     */
    private void getAppendixInfo(final FjInfoFieldModel fieldModel) {
        String localPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "file" + File.separator;
        final String fileLocalPath = localPath + fieldModel.fileName;
        File file = new File(fileLocalPath);
        // A name that resolves outside the cache directory returns here with no download and no
        // message shown to the user.
        if (!isInsideDir(localPath, file)) {
            return;
        }
        // A zero-length file counts as missing, so an earlier write that produced an empty file
        // leads to a fresh download.
        if (!file.exists() || file.length() <= 0) {
            //文件不存在或为空

            MobileOAProtocol.getInstance().getTodoAppendixInfo(todoId, fieldModel.fileUrl, new IProcotolCallback<RootModel<String>>() {
                @Override
                public void onBegin() {
                    if (mDialog == null || !mDialog.isShowing()) {
                        mDialog = new XProgressDialog(context, getString(R.string.progress_query), XProgressDialog.THEME_SPOT);
                        mDialog.show();
                    }
                }

                @Override
                public void onResult(RootModel<String> data) {
                    if (data.getCode() != 0) {
                        MoaToast.makeText(context, data.getMessage(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The extension is the text after the last dot, compared against exact lower-
                    // and upper-case spellings. For example, "a.b.PDF" gives "PDF" and falls into
                    // the generic branch, "clip.Mp3" also falls there, and "README" gives "" and
                    // does the same.
                    String fileType = "";
                    int index = fieldModel.fileName.lastIndexOf(".");
                    if (index != -1) {
                        fileType = fieldModel.fileName.substring(index + 1);
                    }

                    final String content = data.getContent();
                    if (TextUtils.equals(fileType, "mp3") || TextUtils.equals(fileType, "MP3")) {
                        // Writing the file runs on a worker thread. The handler message with what
                        // 0 then shows the media dialog on the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String localPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                                        + "file" + File.separator;
                                try {
                                    FileUtils.createDirFile(localPath);
                                    String localPath1 = localPath + fieldModel.fileName;
                                    File file1 = FileUtils.createNewFile(localPath1);

                                    AppUtil.toFile(content, file1);

                                    Message message = mHandler.obtainMessage();
                                    message.what = 0;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("path", localPath1);
                                    bundle.putString("fileName", fieldModel.fileName);
                                    message.setData(bundle);

                                    mHandler.sendMessage(message);
                                } catch (Exception e) {
                                    showAppendixError(e);
                                }
                            }
                        }).start();
                    } else if (TextUtils.equals(fileType, "png") || TextUtils.equals(fileType, "PNG")
                            || TextUtils.equals(fileType, "jpg") || TextUtils.equals(fileType, "JPG")
                            || TextUtils.equals(fileType, "jpeg") || TextUtils.equals(fileType, "JPEG")
                            || TextUtils.equals(fileType, "bmp") || TextUtils.equals(fileType, "BMP")) {
                        // Images are decoded in memory and are never written to the cache
                        // directory, so every later open of an image downloads it again.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Bitmap bitmap = AppUtil.stringtoBitmap(content);
                                    Message message = mHandler.obtainMessage();
                                    message.what = 1;
                                    message.obj = bitmap;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("fileName", fieldModel.fileName);
                                    message.setData(bundle);
                                    mHandler.sendMessage(message);
                                } catch (Exception e) {
                                    showAppendixError(e);
                                }
                            }
                        }).start();
                    } else {
                        // All other types are written to the cache directory and then handed to
                        // another app through message 2. A later tap finds the file and skips the
                        // download.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String localPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                                        + "file" + File.separator;
                                try {
                                    FileUtils.createDirFile(localPath);
                                    String localPath1 = localPath + fieldModel.fileName;
                                    File file1 = FileUtils.createNewFile(localPath1);

                                    AppUtil.toFile(content, file1);

                                    Message message = mHandler.obtainMessage();
                                    message.what = 2;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("path", localPath1);
                                    bundle.putString("fileName", fieldModel.fileName);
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
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }
            });
        } else {
            //文件本地地址存在
            String fileType = "";
            int index = fieldModel.fileName.lastIndexOf(".");
            if (index != -1) {
                fileType = fieldModel.fileName.substring(index + 1);
            }

            if (TextUtils.equals(fileType, "mp3") || TextUtils.equals(fileType, "MP3")) {
                //音频格式
                Message message = mHandler.obtainMessage();
                message.what = 0;
                Bundle bundle = new Bundle();
                bundle.putString("path", fileLocalPath);
                bundle.putString("fileName", fieldModel.fileName);
                message.setData(bundle);

                mHandler.sendMessage(message);
            } else {
                Message message = mHandler.obtainMessage();
                message.what = 2;
                Bundle bundle = new Bundle();
                bundle.putString("path", fileLocalPath);
                bundle.putString("fileName", fieldModel.fileName);
                message.setData(bundle);

                mHandler.sendMessage(message);
            }
        }
    }

    /**
     * Canonical paths resolve "." and ".." segments and symbolic links before the prefix test. The
     * base ends with a separator, so a sibling directory such as "file2" does not pass for "file".
     * For example, the name "../x" resolves to a path beside "file" and returns false. An
     * IOException while resolving also returns false.
     */
    private static boolean isInsideDir(String dirPath, File file) {
        try {
            String base = new File(dirPath).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Called from the attachment worker threads. The toast is posted through the main-thread
     * handler, while the log call runs directly on the calling thread.
     */
    private void showAppendixError(Exception e) {
        Log.e("wolf", "TodoDetailInfoActivity open appendix failed", e);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), "附件打开失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns the activity itself, which the anonymous inner classes use as their Context.
     */
    public Context getContext() {
        return this;
    }

    /**
     * Called when an operation is chosen from the bar. A quick repeated tap is dropped by
     * MultiClickUtils before anything else runs.
     */
    @Override
    public void onMoreClick(String itemTitle, SpyjMenuKVItemModel optKV) {
        if (MultiClickUtils.isFastClick()) {
            return;
        }

        boolean isRequired = false;
        String requiredCode = "";
        String requiredType = "";

        // Scans every spyjMenu item for one that is required for this operation and not yet
        // filled. infoModel is set at this point, because the bar is built only after a successful
        // load.
        List<SpyjMenuModel> spyjMenu = infoModel.spyjMenu;
        if (spyjMenu != null && spyjMenu.size() > 0) {
            for (SpyjMenuModel model : spyjMenu) {
                List<SpyjMenuItemModel> kvList = model.kv;
                if (kvList != null && kvList.size() > 0) {
                    for (SpyjMenuItemModel itemModel : kvList) {
                        // The match is a substring test on the text form of the option code. For
                        // example, code 3 matches a requiredBtnCode of "3,4".
                        if (itemModel.required && (!TextUtils.isEmpty(itemModel.requiredBtnCode) && itemModel.requiredBtnCode.contains(String.valueOf(optKV.code)))) {
                            // A required item counts as unfilled if its code is missing from
                            // approvalParams, or if the stored value is empty or a single space.
                            if (!approvalParams.containsKey(itemModel.code)) {
                                isRequired = true;
                                requiredCode = itemModel.label;
                                requiredType = itemModel.type;
                                // The break leaves only the inner loop. A later group that also
                                // has a missing item therefore overwrites the label, and the
                                // message names the first missing item of the last such group.
                                break;
                            } else if (TextUtils.isEmpty(approvalParams.get(itemModel.code)) || TextUtils.equals(approvalParams.get(itemModel.code), " ")) {
                                isRequired = true;
                                requiredCode = itemModel.label;
                                requiredType = itemModel.type;
                                break;
                            }
                        }
                    }
                }
            }
        }

        if (isRequired) {
            // Missing text and missing radio items get different messages. A required item of any
            // other type blocks the submission without a toast.
            if (requiredType.equals("text")) {
                Toast.makeText(getContext(), "您尚未填写" + requiredCode, Toast.LENGTH_SHORT).show();
            } else if (requiredType.equals("radio")) {
                Toast.makeText(getContext(), "您尚未选择" + requiredCode, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // The chosen option's code is stored under itemTitle and the whole map is submitted. The
        // entry stays in the map, so a failed or repeated submission sends it again.
        approvalParams.put(itemTitle, String.valueOf(optKV.code));

        MobileOAProtocol.getInstance().submitApprovedInfo(todoId, approvalParams, paramMsg, _approvedCallback);
    }

    /**
     * Maps icon numbers 1 to 7 to their drawables, and any other value falls back to the first
     * one. For example, 4 gives first_menu_icon4, and 0 or 9 give first_menu_icon1.
     */
    public int getImageResource(int icon) {
        if (icon == 1) {
            return R.drawable.first_menu_icon1;
        } else if (icon == 2) {
            return R.drawable.first_menu_icon2;
        } else if (icon == 3) {
            return R.drawable.first_menu_icon3;
        } else if (icon == 4) {
            return R.drawable.first_menu_icon4;
        } else if (icon == 5) {
            return R.drawable.first_menu_icon5;
        } else if (icon == 6) {
            return R.drawable.first_menu_icon6;
        } else if (icon == 7) {
            return R.drawable.first_menu_icon7;
        } else {
            return R.drawable.first_menu_icon1;
        }
    }


    /**
     * Collects the inputs keyed by item code: radio selections from onApprovedChecked, text from
     * onTextChanged, and the chosen operation from onMoreClick. It is never cleared while the
     * activity lives.
     */
    HashMap<String, String> approvalParams = new HashMap<>();

    /**
     * Only checked events are stored. Unchecking removes nothing, and checking another option in
     * the same group overwrites the value under the same key.
     */
    @Override
    public void onApprovedChecked(String title, int position, boolean isChecked) {
        if (isChecked) {
            approvalParams.put(title, String.valueOf(position));
        }
    }

    @Override
    public void onTextChanged(String text, String title) {
        // ApprovalEditView passes the text first and the item code second. Every change
        // overwrites the previous text. Cleared text is stored as an empty string, which
        // onMoreClick treats as unfilled.
        approvalParams.put(title, text);
    }
}
