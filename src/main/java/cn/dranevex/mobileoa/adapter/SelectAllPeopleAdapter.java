package cn.dranevex.mobileoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.model.TodoDetailBPMUserDataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择人员列表
 */
public class SelectAllPeopleAdapter extends BaseAdapter {

    /**
     * Set from the constructor argument, so the adapter reads the caller's list directly and
     * changes to it appear after notifyDataSetChanged.
     */
    private List<TodoDetailBPMUserDataModel> mList = new ArrayList<>();

    private Context context;

    private ViewHolder viewHolder;

    private boolean showGroup = false;

    public static class ViewHolder {
        public CheckBox check;
        public TextView tvTitle;
        public TextView tvContent;
        public TextView tvState;
        public View line;
    }

    public SelectAllPeopleAdapter(Context context, List<TodoDetailBPMUserDataModel> mList, boolean group) {
        this.context = context;
        this.mList = mList;
        this.showGroup = group;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.approved_select_people_layout, null);
            viewHolder.check = (CheckBox) convertView.findViewById(R.id.item_check);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.item_title);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.item_content);
            viewHolder.tvState = (TextView) convertView.findViewById(R.id.item_content_state);
            viewHolder.line = convertView.findViewById(R.id.show_item_divide);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvTitle.setText(mList.get(position).userName);
        viewHolder.tvContent.setText(mList.get(position).userId);

        // showGroup is fixed at construction, so the department field is made visible and filled
        // only in group mode; in the other mode every row keeps the field as the layout inflates
        // it.
        if (showGroup) {
            viewHolder.tvState.setVisibility(View.VISIBLE);
            viewHolder.tvState.setText(mList.get(position).departmentName);
        }
        // Only the last row hides its divider; in a five-item list, position 4 has no line. Both
        // branches set visibility so a recycled row does not keep its old state.
        if (position == (mList.size() - 1)) {
            viewHolder.line.setVisibility(View.GONE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }

        // The checked state is reset from the model on every bind, since a recycled checkbox would
        // otherwise keep the previous row's state.
        if (mList.get(position).selected) {
            viewHolder.check.setChecked(true);
        } else {
            viewHolder.check.setChecked(false);
        }

        return convertView;
    }
}
