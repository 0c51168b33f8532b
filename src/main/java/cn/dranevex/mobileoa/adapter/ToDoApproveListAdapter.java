package cn.dranevex.mobileoa.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.model.TodoListModel;
import cn.dranevex.mobileoa.protocol.enums.QuickHandlableType;
import cn.dranevex.mobileoa.protocol.enums.TodoStatus;
import cn.dranevex.mobileoa.ui.fragment.TodoandBatchApproveFragment;

import java.util.ArrayList;
import java.util.List;

public class ToDoApproveListAdapter extends BaseAdapter {

    private Activity mContext;

    /**
     * Caller-owned list that is read directly; a null list shows as empty through getCount.
     */
    private List<TodoListModel> mModels;

    private TodoStatus mStatus;

    private TodoListAdapter.OnTodoButtonListener _listener;

    private List<String> mIds = new ArrayList<>();

    private TodoandBatchApproveFragment fragment;

    public ToDoApproveListAdapter(Activity context, List<TodoListModel> models, TodoStatus status, TodoandBatchApproveFragment fragment) {
        this.mContext = context;
        this.mModels = models;
        this.mStatus = status;

        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return (mModels == null ? 0 : mModels.size());
    }

    @Override
    public Object getItem(int position) {
        return mModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are inflated once and reused through the ViewHolder tag, so every view state below is
     * set again on each bind to keep nothing from the row's previous model.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_common_approve_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        Log.e("wolf", "ToDoApproveListAdapter mStatus:" + mStatus);
        final TodoListModel model = mModels.get(position);

        //设置未审批状态
        model.decryptSomeField();
        // The whole button area shows only in the UNAPPROVE list; in other lists the per-type
        // button settings below still run but stay hidden inside a gone parent.
        if (mStatus == TodoStatus.UNAPPROVE) {
            holder.mLlUnapprovedRoot.setVisibility(View.VISIBLE);
        } else {
            holder.mLlUnapprovedRoot.setVisibility(View.GONE);
        }

        // Selected and pressed are cleared so a recycled row does not keep a highlight from its
        // previous use.
        holder.mRlRoot.setSelected(false);
        holder.mRlRoot.setPressed(false);
        // Name and summary fall back to an empty string when missing.
        holder.mTvName.setText(TextUtils.isEmpty(model.getInitiatorName()) ? "" : model.getInitiatorName());
        holder.mTvSummary.setText(TextUtils.isEmpty(model.getSummary()) ? "" : model.getSummary());
        holder.mTvTime.setText(model.getInitTime());

        // The comments line collapses when there are no comments, so rows without comments take
        // less height.
        final boolean isEmptyComment = TextUtils.isEmpty(model.getComments());

        holder.mTvComments.setText(isEmptyComment ? "" : model.getComments());
        holder.mTvComments.setVisibility(isEmptyComment ? View.GONE : View.VISIBLE);

        // The quick-handling type picks the buttons: NO hides both, YES shows both, and ONLY_YES
        // shows agree only. For any other value no branch runs and both buttons keep their current
        // visibility.
        if (model.getQuickHandlable() == QuickHandlableType.NO) {
            holder.mTvUnapprovedReject.setVisibility(View.GONE);
            holder.mTvUnapprovedAgree.setVisibility(View.GONE);
        } else if (model.getQuickHandlable() == QuickHandlableType.YES) {
            holder.mTvUnapprovedReject.setVisibility(View.VISIBLE);
            holder.mTvUnapprovedAgree.setVisibility(View.VISIBLE);
        } else if (model.getQuickHandlable() == QuickHandlableType.ONLY_YES) {
            holder.mTvUnapprovedReject.setVisibility(View.GONE);
            holder.mTvUnapprovedAgree.setVisibility(View.VISIBLE);
        }

        // 有详情时显示箭头
        if (model.getFlag() == 1 || !TextUtils.isEmpty(model.getDetailUrl())) {
            holder.mIvApprovedArrow.setVisibility(View.VISIBLE);
        } else {
            holder.mIvApprovedArrow.setVisibility(View.INVISIBLE);
        }

        // The position goes into each button's tag so the single shared listeners can tell which
        // row was tapped; it is reset on every bind because recycled buttons move between rows.
        holder.mTvUnapprovedReject.setTag(position);
        holder.mTvUnapprovedReject.setOnClickListener(_reject);

        holder.mTvUnapprovedAgree.setTag(position);
        holder.mTvUnapprovedAgree.setOnClickListener(_agree);

        return view;
    }

    private View.OnClickListener _reject = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Clicks on views without an Integer position tag are ignored, and the view is passed
            // on as a TextView, matching the buttons this listener is attached to.
            if (null != v && null != v.getTag() && v.getTag() instanceof Integer) {
                final int position = (Integer) v.getTag();
                if (_listener != null) {
                    _listener.onRejectClick(position, (TextView) v);
                }
            }
        }
    };
    private View.OnClickListener _agree = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (null != v && null != v.getTag() && v.getTag() instanceof Integer) {
                final int position = (Integer) v.getTag();
                if (_listener != null) {
                    _listener.onAgreeClick(position, (TextView) v);
                }
            }
        }
    };

    /**
     * Holds a row's views, found once at inflation, so rebinding avoids repeated findViewById
     * calls.
     */
    private class ViewHolder {
        public RelativeLayout mRlRoot;
        public TextView mTvName;
        public TextView mTvSummary;

        public TextView mTvComments;
        public LinearLayout mLlUnapprovedRoot;
        public TextView mTvUnapprovedReject;    //退回
        public TextView mTvUnapprovedAgree;     //同意
        public TextView mTvApprovedResult;

        public ImageView mIvApprovedArrow;

        private View view;
        private TextView mTvTime;
        private LinearLayout ll_view;

        public ViewHolder(View view) {
            this.mRlRoot = (RelativeLayout) view.findViewById(R.id.rl_adapter_todo_list_item_root);
            this.mTvName = (TextView) view.findViewById(R.id.tv_adapter_todo_list_item_name);
            this.mTvSummary = (TextView) view.findViewById(R.id.tv_adapter_todo_list_item_summary);

            this.mTvComments = (TextView) view.findViewById(R.id.tv_adapter_todo_list_item_comments);
            this.mLlUnapprovedRoot = (LinearLayout) view.findViewById(R.id.ll_adapter_todo_list_item_unapproved_root);
            this.mTvUnapprovedReject = (TextView) view.findViewById(R.id.btn_adapter_todo_list_item_unapproved_reject);
            this.mTvUnapprovedAgree = (TextView) view.findViewById(R.id.btn_adapter_todo_list_item_unapproved_agree);
            this.ll_view = (LinearLayout) view.findViewById(R.id.ll_view);
            this.mIvApprovedArrow = (ImageView) view.findViewById(R.id.iv_adapter_todo_list_item_approved_arrow);
            this.mTvTime = (TextView) view.findViewById(R.id.tv_time);
            this.view = view;
        }
    }

    /**
     * Until a listener is set, taps on reject and agree are dropped.
     */
    public void setOnTodoButtonListener(TodoListAdapter.OnTodoButtonListener listener) {
        _listener = listener;
    }

    /**
     * Returns the held list itself, so a caller that changes it changes the adapter's list.
     */
    public List<String> getmIds() {
        return mIds;
    }

    public void setmIds(List<String> mIds) {
        this.mIds = mIds;
    }
}
