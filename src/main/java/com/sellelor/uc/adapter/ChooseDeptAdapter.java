package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.biz.contact.Department;

import java.util.List;

/**
 * 部门导航下拉列表：列出同级部门，当前所在的部门打勾。
 */
public class ChooseDeptAdapter extends ArrayAdapter<Department> {
    private final int resource;
    private final int currentDeptId;

    public ChooseDeptAdapter(Context context, int resource, List<Department> list, int currentDeptId) {
        super(context, resource, list);
        this.resource = resource;
        this.currentDeptId = currentDeptId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        Department dept = getItem(position);
        TextView nameTV = (TextView) view.findViewById(R.id.addressbook_org_dept_item_name_tv);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_ck);
        nameTV.setText(dept.deptName);
        boolean current = dept.deptID == currentDeptId;
        checkBox.setVisibility(current ? View.VISIBLE : View.INVISIBLE);
        checkBox.setChecked(current);
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        return view;
    }
}
