/*
 * Binds a flat single-choice list. Each row shows its bean's title and a check mark only on the
 * row whose position equals the stored selection. Every row gets an inner separator except the
 * last, which gets a bottom line instead. The layout defaults to a standard item layout and may be
 * replaced by any positive resource id, which must contain the same view ids. setSelectedID only
 * stores the position, so callers must refresh the list themselves to move the check mark.
 */
package com.sellelor.sdk.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.bean.Setting.SettingCommonBean;

import java.util.List;

/**
 * 普通设置的listAdapter
 */
public class SettingCommonAdapter extends ArrayAdapter<SettingCommonBean>
{

    private Context mContext;

    private int mResource = R.layout.gsdk_control_setting_list_item;

    //选项被选中的位置，通常外部根据具体选项进行设置
    private int mSelectedID;

    public SettingCommonAdapter(Context context, List<SettingCommonBean> list)
    {
        // Passes 0 as the layout because getView inflates mResource itself.
        super(context, 0, list);
        this.mContext = context;
    }

    public SettingCommonAdapter(Context context, List<SettingCommonBean> list, int resource)
    {
        super(context, 0, list);
        this.mContext = context;
        // Zero or a negative id keeps the default layout.
        if (resource > 0)
        {
            mResource = resource;
        }
    }

    /**
     * The value is a row position, not an item id; its initial 0 checks the first row.
     */
    public int getSelectedID()
    {
        return mSelectedID;
    }

    public void setSelectedID(int selectedID)
    {
        this.mSelectedID = selectedID;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        ViewHolder holder;
        View convertView = view;
        if (convertView == null)
        {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(mResource, parent, false);
            holder.titleText = (TextView) convertView.findViewById(R.id.title);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.line = convertView.findViewById(R.id.line);
            holder.checkedImage = (ImageView) convertView.findViewById(R.id.checkedImageView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Resource 0 clears a check mark left on a recycled row.
        if (getSelectedID() == position)//默认选中第一个
        {
            holder.checkedImage.setImageResource(R.drawable.gsdk_control_checked);
        }
        else
        {
            holder.checkedImage.setImageResource(0);
        }

        // e.g. with 4 items, only position 3 swaps the separator for the bottom line.
        if (position + 1 == getCount())
        {
            holder.lineBottom.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.GONE);
        }
        else
        {
            holder.lineBottom.setVisibility(View.GONE);
            holder.line.setVisibility(View.VISIBLE);
        }
        SettingCommonBean item = getItem(position);
        // The item at each position is expected to be non-null.
        holder.titleText.setText(item.title);

        return convertView;
    }

    class ViewHolder
    {
        TextView titleText;//标题

        ImageView checkedImage;//点击是哪一个，哪一个显示勾叉

        View lineBottom = null;//底部线

        View line = null;//分割线
    }

}
