/*
 * Shows a sub-task's options as a column of check boxes, each box's view id set to its option
 * value, with single-choice behaviour added when the intent asks for it. The initially checked set
 * comes from the saved option list, or in feedback mode from a snapshot taken on entering
 * approval-record mode. On finish, the current checks are compared with the saved options and
 * turned into a JSON array of update and delete actions that a background task submits. A
 * successful reply replaces the saved option list before the helper handles the result intent.
 */
package com.sellelor.uc.activity.appcenter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DimenUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.appcenter.BBSOption;
import com.sellelor.uc.biz.appcenter.BBSTaskHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聚合应用 选择类型子任务页面
 */
public class BBSChooseTaskActivity extends BBSBaseActivity {
    private LinearLayout llSelect;
    /**
     * Option values that start out checked when the boxes are built; packParam compares the
     * current checks against it to detect "no change".
     */
    private List<Integer> oldList; //记录
    /**
     * Read from the intent; when true, checking one box unchecks all the others.
     */
    private boolean isRadio;
    /**
     * Only genRadioBtns fills this group; the check-box path uses llSelect instead.
     */
    private RadioGroup radioGroup;
    /**
     * Snapshot of the checked values taken in enterApprovalRecordMode, used as the starting
     * selection in feedback mode.
     */
    private List<Integer> redoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_choose_task);
        logTag = BBSChooseTaskActivity.class.getSimpleName();
        LogUtil.i(logTag, "onCreate");
        // Views must exist and redoList and isRadio must be set before onModeChanged, which reads
        // them to build the boxes.
        initViews();
        bindClickListeners();
        initData();
        onModeChanged();
    }

    @Override
    protected void initViews() {
        super.initViews();
        llSelect = (LinearLayout) findViewById(R.id.ll_select);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
    }

    @Override
    protected void initData() {
        super.initData();
        redoList = new ArrayList<>();
        isRadio = getIntent().getBooleanExtra("extra_bbs_sub_task_is_radio", false);
    }


    @Override
    protected void onModeChanged() {
        // The list is reused rather than replaced, and emptied first so values from an earlier
        // mode do not carry over.
        if (oldList != null) {
            oldList.clear();
        } else {
            oldList = new ArrayList<>();
        }

        if (feedbackMode) {
            oldList.clear();
            oldList.addAll(redoList);
        } else {
            // Outside feedback mode the starting checks are the values already saved for this
            // sub-task.
            for (BBSOption option : subTask.optionList) {
                oldList.add(option.value);
            }
        }

        genCheckBoxs();
    }

    @Override
    protected void enterApprovalRecordMode() {
        // Captured before the base class switches mode, so the user's current ticks survive the
        // rebuild that onModeChanged performs from redoList.
        redoList.clear();
        List<Integer> finalCheckedList = getFinalCheckedList();
        redoList.addAll(finalCheckedList);
        super.enterApprovalRecordMode();
    }

    @Override
    protected void finishWithResult(final int mode) {
        // Ignores repeated finish requests while a save is in flight.
        if (loading) return;
        // A read-only view has nothing to submit, so it goes straight to the helper.
        if (!feedbackMode && !editable) {
            BBSTaskHelper.getInstance().handleIntent(activityContext, mode, subTask);
            return;
        }
        final JSONArray result = packParam();
        // A null result means the selection is unchanged, so no request is sent.
        if (result == null) {
            BBSTaskHelper.getInstance().handleIntent(activityContext, mode, subTask);
            return;
        }
        new DataLoadTask(mode).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, result);
    }

    @Nullable
    private JSONArray packParam() {
        JSONArray result = new JSONArray();

        try {

            List<Integer> finalCheckedList = getFinalCheckedList();
            // Only outside feedback mode can an unchanged selection skip the save; in feedback
            // mode the full action list is always built.
            if (!feedbackMode) {
                if (finalCheckedList.containsAll(oldList) && oldList.containsAll(finalCheckedList)) {
                    return null;
                }
            }

            // Walks every available option, not just the saved ones, so each option ends up either
            // updated or deleted. Example: options 1, 2, 3; saved 1 (id "a") and 2; checked {1, 3}
            // gives update{id a, value 1}, delete{value 2}, update{value 3}.
            for (int i = 0; i < subTask.options.length(); i++) {
                JSONObject jsonObject = subTask.options.getJSONObject(i);
                int value = jsonObject.getInt("value");
                if (finalCheckedList.contains(value)) {// 选中时
                    boolean find = false;
                    for (BBSOption option : subTask.optionList) {
                        // One update is emitted per saved entry with this value, carrying its
                        // server id when present.
                        if (option.value == value) {// 修改状态
                            find = true;

                            JSONObject update = new JSONObject();
                            if (!TextUtils.isEmpty(option.uid)) {
                                update.put("id", option.uid);
                            }
                            update.put("value", value);
                            update.put("action", "update");
                            result.put(update);
                        }
                    }
                    // A newly checked option has no saved entry, so it is sent as an update
                    // without an id.
                    if (!find) { // 增加该数据
                        JSONObject add = new JSONObject();
                        add.put("value", value);
                        add.put("action", "update");
                        result.put(add);
                    }
                } else { // 删除状态
                    // An unchecked option is deleted only if it was saved; unchecked options never
                    // saved produce nothing.
                    for (BBSOption option : subTask.optionList) {
                        if (option.value == value) {
                            JSONObject delete = new JSONObject();
                            if (!TextUtils.isEmpty(option.uid)) {
                                delete.put("id", option.uid);
                            }
                            delete.put("value", value);
                            delete.put("action", "delete");
                            result.put(delete);
                        }
                    }
                }

            }
        } catch (JSONException e) {
            // On a parse error the array built so far is still returned and submitted.
            e.printStackTrace();
        }
        return result;
    }

    @NonNull
    private List<Integer> getFinalCheckedList() {
        List<Integer> finalCheckedList = new ArrayList<>();
        int childCount = llSelect.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = llSelect.getChildAt(i);
            if (childAt instanceof CheckBox) {
                boolean checked = ((CheckBox) childAt).isChecked();
                if (checked) {
                    finalCheckedList.add(childAt.getId());
                }
            }
        }
        return finalCheckedList;
    }

    @Override
    protected void onDataSaved(ReturnMessage message, int mode) {
        if (message.isSuccessFul()) {
            BBSTaskHelper.getInstance().notifyRefreshWebView();
            // The saved list is rebuilt from the reply's "data" array, so later comparisons use
            // server ids and values; a missing array leaves it empty.
            subTask.optionList.clear();
            JSONObject json = (JSONObject) message.body;
            LogUtil.i(logTag, "handleResult-> success, json = ", json.toString());

            JSONArray data = json.optJSONArray("data");
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject dataJson = data.optJSONObject(i);
                    BBSOption bbsOption = new BBSOption();
                    bbsOption.uid = dataJson.optString("id");
                    bbsOption.value = dataJson.optInt("value");
                    bbsOption.name = dataJson.optString("name");
                    subTask.optionList.add(bbsOption);
                }
            }
            BBSTaskHelper.getInstance().handleIntent(activityContext, mode, subTask);
            LogUtil.i(logTag, "handleResult -> submit task success");
        } else {
            LogUtil.e(logTag, "handleResult -> failure, invalid resultCode= %d", message.errorCode);
            ErrorHandler.handleBBSTaskErrorCode(activityContext, message.errorCode, null);
            // Only mode 0 closes the page after a failed save; other modes keep the user on it.
            if(mode == 0) {
                finish();
            }
        }
    }

    private void genCheckBoxs() {
        // Rebuilds all boxes from scratch each time the mode changes.
        llSelect.removeAllViews();
        for (int i = 0; i < subTask.options.length(); i++) {
            try {
                final JSONObject jsonObject = (JSONObject) subTask.options.get(i);
                CheckBox checkBox = new CheckBox(activityContext);
                checkBox.setTextSize(15);
                checkBox.setTextColor(getResources().getColor(R.color.base_comments_text_color));
                checkBox.setText(jsonObject.getString("name"));
                // No listener is attached while the initial check state is set, so building the
                // boxes triggers no single-choice unchecking.
                checkBox.setOnCheckedChangeListener(null);
                if (isRadio) {
                    checkBox.setButtonDrawable(R.drawable.bbs_radio_selector);
                } else {
                    checkBox.setButtonDrawable(R.drawable.bbs_ckb_selector);
                }

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.bottomMargin = DimenUtil.dp2px(10);
                layoutParams.topMargin = DimenUtil.dp2px(10);
                checkBox.setLayoutParams(layoutParams);

                llSelect.addView(checkBox);

                // Boxes can be toggled only in feedback mode or when the task is editable.
                if (!feedbackMode && !editable) {
                    checkBox.setClickable(false);
                } else {
                    checkBox.setClickable(true);
                }

                final int value = jsonObject.getInt("value");
                // The option value doubles as the view id, which getFinalCheckedList and the
                // single-choice listener read back.
                checkBox.setId(value);
                if (oldList.contains(value)) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                if (isRadio) { //单选
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // When a box becomes checked, every other box is unchecked; unchecking
                            // a box changes nothing else, so the others' listeners fire with false
                            // and stop there.
                            for (int i = 0; i < llSelect.getChildCount(); i++) {
                                View childAt = llSelect.getChildAt(i);
                                if (childAt instanceof CheckBox && isChecked) {
                                    if (childAt.getId() != value) {
                                        ((CheckBox) childAt).setChecked(false);
                                    }
                                }
                            }

                        }
                    });
                } else {
                    checkBox.setOnCheckedChangeListener(null);
                }


            } catch (JSONException e) {
                // A malformed option is skipped and the loop carries on with the next one.
                e.printStackTrace();
            }
        }
    }

    private void genRadioBtns() {
        // Clears the selection before removing the buttons, then re-adds one button per option
        // with its value as id.
        radioGroup.clearCheck();
        radioGroup.removeAllViews();

        for (int i = 0; i < subTask.options.length(); i++) {
            try {
                JSONObject jsonObject = (JSONObject) subTask.options.get(i);
                RadioButton radioButton = new RadioButton(activityContext);
                radioButton.setButtonDrawable(R.drawable.bbs_radio_selector);
                radioButton.setTextSize(15);
                radioButton.setTextColor(getResources().getColor(R.color.base_comments_text_color));
                radioButton.setText(jsonObject.getString("name"));

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.bottomMargin = DimenUtil.dp2px(10);
                layoutParams.topMargin = DimenUtil.dp2px(10);
                radioButton.setLayoutParams(layoutParams);

                radioGroup.addView(radioButton);

                if (!feedbackMode && !editable) {
                    radioButton.setClickable(false);
                } else {
                    radioButton.setClickable(true);
                }

                int value = jsonObject.getInt("value");
                radioButton.setId(value);
                // Selects through the group so it tracks the single checked id; with several
                // matching values, the last one checked wins.
                if (oldList.contains(value)) {
                    radioGroup.check(value);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
