package cn.dranevex.mobileoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.model.TodoDetailBPMActionModel;

/**
 * The people a BPM step can go to, each with a check box that shows whether it is chosen.
 */
public class SelectPeopleAdapter extends BaseAdapter {

    private final Context context;
    private final List<TodoDetailBPMActionModel> mList;

    public static class ViewHolder {
        public CheckBox check;
        public TextView tvTitle;
        public View line;
    }

    public SelectPeopleAdapter(Context context, List<TodoDetailBPMActionModel> list) {
        this.context = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.approved_select_people_layout, parent, false);
            holder = new ViewHolder();
            holder.check = (CheckBox) convertView.findViewById(R.id.item_check);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.item_title);
            holder.line = convertView.findViewById(R.id.show_item_divide);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TodoDetailBPMActionModel model = mList.get(position);
        holder.tvTitle.setText(model.value);
        holder.check.setChecked(model.selected);
        holder.line.setVisibility(position == mList.size() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
