package com.sellelor.tasksdk.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.TaskRelevanceInfoEntity;

/**
 * 关联信息对话框：显示关联的主任务及其所在清单，点击可分别进入
 */
public class RelevanceDialog extends AlertDialog implements View.OnClickListener {

    public interface OnRelevanceClickListener {
        void onRelevanceClick(View v, String taskUid);

        void onMfClick(View v, Manifest manifest);
    }

    private final TaskRelevanceInfoEntity info;
    private final OnRelevanceClickListener listener;

    public RelevanceDialog(Context context, TaskRelevanceInfoEntity info, OnRelevanceClickListener listener) {
        super(context, R.style.UserConfirmDialog);
        this.info = info;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_relevance_dialog);
        setCanceledOnTouchOutside(true);
        TextView taskTV = (TextView) findViewById(R.id.ts_relevance_task_tv);
        TextView mfTV = (TextView) findViewById(R.id.ts_relevance_mf_tv);
        TextView hintTV = (TextView) findViewById(R.id.ts_relevance_hint_tv);
        if (info.getTask() != null) {
            taskTV.setText(getContext().getString(R.string.ts_relevance_task_label, info.getTask().taskName));
        }
        if (info.getManifest() != null) {
            mfTV.setText(getContext().getString(R.string.ts_relevance_mf_label, info.getManifest().mfName));
        }
        // 没有权限时只显示关联信息，不能进入
        if (info.isAllow()) {
            taskTV.setOnClickListener(this);
            mfTV.setOnClickListener(this);
            hintTV.setVisibility(View.GONE);
        } else {
            hintTV.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.ts_relevance_close_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.ts_relevance_task_tv) {
            listener.onRelevanceClick(v, info.getTask().uid);
        } else if (v.getId() == R.id.ts_relevance_mf_tv) {
            listener.onMfClick(v, info.getManifest());
        }
    }
}
