package cn.dranevex.mobileoa.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.model.TodoListModel;
import cn.dranevex.mobileoa.protocol.enums.TodoStatus;
import cn.dranevex.mobileoa.ui.fragment.TodoandBatchApproveFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BatchApproveListAdapter extends BaseAdapter {

    private Activity mContext;
    private TodoandBatchApproveFragment fragment;
    private List<TodoListModel> mModels;
    private TodoStatus mStatus;
    private List<String> mIds = new ArrayList<String>();
    /**
     * Maps row position to a selected flag; getView treats any key that is present as selected,
     * whatever its value.
     */
    private Map<Integer, Boolean> map = new HashMap<>();

    /**
     * When this is null, taps on rows change nothing.
     */
    private ItemCheckListener _onItemCheckListener;

    public BatchApproveListAdapter(Activity context, List<TodoListModel> models, TodoStatus status, TodoandBatchApproveFragment fragment, ItemCheckListener
            onItemCheckListener) {
        mContext = context;
        mModels = models;
        mStatus = status;
        this.fragment = fragment;
        this._onItemCheckListener = onItemCheckListener;
    }

    public void set_onItemCheckListener(ItemCheckListener _onItemCheckListener) {
        this._onItemCheckListener = _onItemCheckListener;
    }

    @Override
    public int getCount() {
        return null == mModels ? 0 : mModels.size();
    }

    @Override
    public Object getItem(int position) {
        return mModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_batch_approve_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TodoListModel model = mModels.get(position);
        // Called on every bind, before the model's fields are read for display.
        model.decryptSomeField();
        final ViewHolder holderRef = holder;
        // A recycled row may keep selected or pressed state from its last item, so both are reset.
        holder.mRlRoot.setSelected(false);
        holder.mRlRoot.setPressed(false);
        holder.mTvName.setText(TextUtils.isEmpty(model.getInitiatorName()) ? "" : model
                .getInitiatorName());
        holder.mTvSummary.setText(TextUtils.isEmpty(model.getSummary()) ? "" : model.getSummary());
        holder.mTvTime.setText(model.getInitTime());
        holder.mCheckIcon.setTag(Integer.valueOf(model.getTodoId()));
        boolean isCommentsEmpty = TextUtils.isEmpty(model.getComments());
        holder.mTvComments.setText(isCommentsEmpty ? "" : model.getComments());
        // Comments take space only when present; empty or null comments hide the view.
        holder.mTvComments.setVisibility(isCommentsEmpty ? View.GONE : View.VISIBLE);

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_onItemCheckListener != null) {
                    // Toggles the row. Unchecking sets the empty icon and drops the id from mIds
                    // and the position from map; checking does the reverse. Either way, the
                    // listener hears the position.
                    if (model.isChecked()) {
                        holderRef.mCheckIcon.setImageDrawable(mContext.getResources().getDrawable
                                (R.drawable.no_select));
                        model.setChecked(false);
                        if (mIds.size() > 0) {
                            mIds.remove(String.valueOf(model.getTodoId()));
                        }
                        map.remove(position);
                    } else {
                        model.setChecked(true);
                        holderRef.mCheckIcon.setImageDrawable(mContext.getResources().getDrawable
                                (R.drawable.selected));
                        mIds.add(String.valueOf(model.getTodoId()));
                        map.put(position, true);
                    }

                    _onItemCheckListener.OnItemCheck(position);
                }
            }
        });

        // Select-all checks every model and puts every position into map, but leaves mIds
        // unchanged, so getmIds still lists only the rows that were tapped.
        boolean state = TodoandBatchApproveFragment.ifAllChecked;
        if (state) {
            holder.mCheckIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable
                    .selected));
            for (int i = 0; i < mModels.size(); i++) {
                mModels.get(i).setChecked(true);
                map.put(i, true);
            }
        } else if (!TodoandBatchApproveFragment.ifAllChecked && getmIds().size() == 0) {
            // When select-all is off and no ids are selected, every model is unchecked and map is
            // emptied, so no row shows as selected.
            for (int i = 0; i < mModels.size(); i++) {
                mModels.get(i).setChecked(false);
                map.put(i, false);
            }
            map.clear();

        }
        // The icon follows map alone, so a row tapped earlier keeps its selected icon after
        // scrolling because its position stays in map.
        if (map != null && map.containsKey(position)) {
            holder.mCheckIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable
                    .selected));
        } else {
            holder.mCheckIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable
                    .no_select));
        }
        return convertView;
    }

    public List<String> getmIds() {
        return mIds;
    }

    /**
     * Replaces the selection list; the click handlers then add to and remove from whatever list is
     * set here.
     */
    public void setmIds(List<String> mIds) {
        this.mIds = mIds;
    }

    private class ViewHolder {
        public LinearLayout mRlRoot;
        public TextView mTvName;
        public TextView mTvSummary;
        public TextView mTvComments;
        private TextView mTvTime;
        private ImageView mCheckIcon;
        private View view;

        public ViewHolder(View view) {
            mRlRoot = ((LinearLayout) view.findViewById(R.id.rl_adapter_todo_list_item_root));
            mTvName = ((TextView) view.findViewById(R.id.tv_adapter_todo_list_item_name));
            mTvSummary = ((TextView) view.findViewById(R.id.tv_adapter_todo_list_item_summary));
            mTvComments = ((TextView) view.findViewById(R.id.tv_adapter_todo_list_item_comments));
            mTvTime = ((TextView) view.findViewById(R.id.tv_time));
            mCheckIcon = ((ImageView) view.findViewById(R.id.check_box));
            this.view = view;
        }
    }

    /**
     * Receives the position of a row after each tap toggles it.
     */
    public interface ItemCheckListener {
        public void OnItemCheck(int position);
    }
}
