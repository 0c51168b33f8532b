/*
 * Feeds an expandable settings list whose groups are fixed at construction. Each title index gets
 * an empty child list in the map, and initData then appends each bean to the list keyed by its
 * groudId. getGroupCount and getChildrenCount read that map, while group titles come from the
 * parallel name list by the same position. Group rows show the title, a top line for every group
 * but the first, and a bottom padding. Child rows show a title, detail text with optional alert
 * and arrow drawables, an optional left icon, and separator lines chosen by position. Both row
 * types are recycled through holder objects stored as view tags, so every visual property is set
 * again on each bind.
 */
package com.sellelor.sdk.control.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.bean.Setting.SettingBaseBean;
import com.sellelor.sdk.control.util.ListUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class MeetingSettingAdapter extends BaseExpandableListAdapter
{
    private Context mContext = null;

    private int mLastGroup = 0;

    /**
     * Keys are group positions from 0 to the number of titles minus 1. The number of keys is the
     * group count, and each value holds that group's children in insertion order.
     */
    private WeakHashMap<Integer, ArrayList<SettingBaseBean>> setting = new WeakHashMap<Integer, ArrayList<SettingBaseBean>>();

    /**
     * Titles in the same order as the map keys, so position n names the group stored under key n.
     */
    private List<String> mGroupNameList = new ArrayList<String>();

    public MeetingSettingAdapter(Context context, List<SettingBaseBean> list, List<String> titls)
    {
        // Inflation, colors and drawables below all go through the application context rather than
        // the context passed in.
        mContext = context.getApplicationContext();

        //根据标题列表创建分组的子列表
        if (!ListUtils.isEmpty(titls))
        {
            int size = titls.size();
            // Creating key i for title i keeps group positions aligned with title positions, e.g.
            // titles ["A", "B"] give keys 0 and 1, each with an empty list.
            for (int i = 0; i < size; i++)
            {
                setting.put(i, new ArrayList<SettingBaseBean>());
            }
            mGroupNameList.addAll(titls);
        }

        //初始化数据
        if (!ListUtils.isEmpty(list))
        {
            // Runs after the groups exist because initData only adds to lists already in the map;
            // with no titles every bean is dropped.
            initData(list);
        }
    }

    /**
     * 初始化原始数据，按 groudId 放入对应分组
     */
    public void initData(List<SettingBaseBean> list)
    {
        // Appends instead of replacing, so calling it again with the same beans duplicates them,
        // and null beans are skipped. A bean whose groudId has no list is dropped, e.g. groudId 2
        // with only two titles finds no key 2. Observers are not notified here.
        if (!ListUtils.isEmpty(list))
        {
            int size = list.size();
            for (int i = 0; i < size; i++)
            {
                SettingBaseBean settingBaseBean = list.get(i);
                if (null != settingBaseBean)
                {
                    ArrayList<SettingBaseBean> arr = setting.get(settingBaseBean.groudId);
                    if (null != arr)
                    {
                        arr.add(settingBaseBean);
                    }

                }
            }
        }
    }

    @Override
    public int getGroupCount()
    {
        // Equals the number of titles passed to the constructor, since no other code adds keys.
        return setting.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // With no groups it returns 0; otherwise groupPosition must be an existing key.
        if (setting == null || setting.size() == 0)
        {
            return 0;
        }
        return setting.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition)
    {
        // Falls back to an empty title when no names were given.
        if (ListUtils.isEmpty(mGroupNameList))
        {
            return "";
        }
        return mGroupNameList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        // Group ids are positions, which stay stable because the groups never change after
        // construction.
        return groupPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        GroupHolder groupHolder = null;
        // Inflates the layout and caches its views only for a new row; a recycled row reuses the
        // holder kept in its tag.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gsdk_control_setting_group, parent, false);
            groupHolder = new GroupHolder();
            groupHolder.txt = (TextView) convertView.findViewById(R.id.txt);
            groupHolder.lineTop = convertView.findViewById(R.id.line_top);
            groupHolder.bottomPadding = (Space) convertView.findViewById(R.id.bottom_padding);
            convertView.setTag(groupHolder);
        }
        else
        {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        // Only the first group omits the top line, so lines appear between groups and never above
        // the list.
        if (groupPosition == 0)
        {
            groupHolder.lineTop.setVisibility(View.GONE);
        }
        else
        {
            groupHolder.lineTop.setVisibility(View.VISIBLE);
        }
        if (ListUtils.isEmpty(mGroupNameList))
        {
            groupHolder.txt.setText("");
        }
        else
        {
            groupHolder.txt.setVisibility(View.VISIBLE);
            String group = mGroupNameList.get(groupPosition);
            // A blank title hides the text view entirely instead of leaving an empty line.
            if (TextUtils.isEmpty(group))
            {
                groupHolder.txt.setVisibility(View.GONE);
                groupHolder.txt.setText("");
            }
            else
            {
                groupHolder.txt.setVisibility(View.VISIBLE);
                groupHolder.txt.setText(mGroupNameList.get(groupPosition));
            }
            // Bottom padding is hidden only for an untitled first group. For example, group 0 with
            // "" gets GONE, while group 1 with "" or group 0 with "General" gets VISIBLE.
            if (groupPosition != 0 || !TextUtils.isEmpty(group))
            {
                groupHolder.bottomPadding.setVisibility(View.VISIBLE);
            }
            else
            {
                groupHolder.bottomPadding.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * 分组标题类
     */
    class GroupHolder
    {
        public TextView txt;

        public View lineTop;

        public Space bottomPadding;
    }

    @Override
    public SettingBaseBean getChild(int groupPosition, int childPosition)
    {
        // Returns null for a missing or empty group; otherwise childPosition must be within the
        // list.
        List<SettingBaseBean> child = setting.get(groupPosition);
        if (child == null || child.size() <= 0)
        {
            return null;
        }
        return setting.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Child ids are only positions inside the group, so children of different groups share
        // ids.
        return childPosition;
    }

    /**
     * Holds one child row's views, looked up once when the row is inflated.
     */
    public class MeetingSettingItemHolder
    {
        /**
         * 标题
         */
        TextView titleText = null;

        /**
         * 详情
         */
        TextView detailText = null;

        /**
         * 左边图标
         */
        ImageView iconImage = null;

        /**
         * 右边向右箭头
         */
        ImageView arrowImage = null;

        /**
         * 分割线
         */
        View line = null;

        /**
         * 底部线分割线
         */
        View lineBottom = null;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
        ViewGroup parent)
    {
        MeetingSettingItemHolder meetingSettingItemHolder = null;

        if (convertView == null)
        {
            convertView =
                LayoutInflater.from(mContext).inflate(R.layout.gsdk_control_meeting_setting_item, parent, false);
            meetingSettingItemHolder = new MeetingSettingItemHolder();
            meetingSettingItemHolder.titleText = (TextView) convertView.findViewById(R.id.title);
            meetingSettingItemHolder.detailText = (TextView) convertView.findViewById(R.id.title_detail);
            meetingSettingItemHolder.iconImage = (ImageView) convertView.findViewById(R.id.icon);
            meetingSettingItemHolder.arrowImage = (ImageView) convertView.findViewById(R.id.arrow);
            meetingSettingItemHolder.line = convertView.findViewById(R.id.line);
            meetingSettingItemHolder.lineBottom = convertView.findViewById(R.id.line_bottom);
            convertView.setTag(meetingSettingItemHolder);
        }
        else
        {
            meetingSettingItemHolder = (MeetingSettingItemHolder) convertView.getTag();
        }
        // The list is read directly, so groupPosition must be an existing key.
        ArrayList<SettingBaseBean> settinglist = setting.get(groupPosition);

        SettingBaseBean soc = null;
        // An empty group leaves soc null, and the recycled row is returned without rebinding.
        if (settinglist.size() > 0)
        {
            soc = settinglist.get(childPosition);
        }
        if (null != soc)
        {
            //初始化界面
            meetingSettingItemHolder.titleText.setTextColor(Color.BLACK);//默认黑色字体
            // Color and text are set on every bind because a recycled row may still carry another
            // item's values.
            meetingSettingItemHolder.titleText.setText(soc.title);//菜单标题
            //详情
            if (groupPosition == 0 && childPosition == 1)//帐号即将过期提示
            {
                meetingSettingItemHolder.detailText.setText(R.string.gsdk_control_about_to_expire);
            }
            // Empty detail text is set explicitly so a recycled row does not show the previous
            // item's detail.
            if (!TextUtils.isEmpty(soc.detailTitle))
            {
                meetingSettingItemHolder.detailText.setText(soc.detailTitle);//菜单详情
            }
            else
            {
                meetingSettingItemHolder.detailText.setText("");//菜单详情
            }

            Drawable leftDrawable = null;
            // For an error the detail text turns red and gets the alert icon on its left.
            // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
            // icon's minimum size.
            if (soc.isDetailTitleHaveError)
            {
                meetingSettingItemHolder.detailText.setTextColor(ContextCompat.getColor(mContext, R.color.gsdk_control_red));
                //获取感叹号图标
                leftDrawable = ContextCompat.getDrawable(mContext, R.drawable.gsdk_control_alert_err);
                leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                meetingSettingItemHolder.detailText.setCompoundDrawablePadding(10);
                meetingSettingItemHolder.detailText.setCompoundDrawables(leftDrawable, null, null, null);
            }
            else
            {
                meetingSettingItemHolder.detailText.setTextColor(ContextCompat
                    .getColor(mContext, R.color.gsdk_control_dark_gray));
                meetingSettingItemHolder.detailText.setCompoundDrawables(null, null, null, null);
            }

            //右边是否有箭头
            if (soc.isRighArrow)
            {
                // This call replaces the drawables set above, so leftDrawable is passed again to
                // keep the alert icon; it is null when there is no error. The padding of 20
                // overrides the 10 set in the error case.
                Drawable rightDrawable = ContextCompat.getDrawable(mContext, R.drawable.gsdk_control_setting_arrow);
                rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                meetingSettingItemHolder.detailText.setCompoundDrawablePadding(20);
                meetingSettingItemHolder.detailText.setCompoundDrawables(leftDrawable, null, rightDrawable, null);
            }
            else
            {
                meetingSettingItemHolder.detailText.setCompoundDrawables(leftDrawable, null, null, null);
            }

            //左边图标
            if (soc.iconResourceId > 0)
            {
                // Only a positive resource id is shown; zero or a negative id hides the icon.
                meetingSettingItemHolder.iconImage.setImageResource(soc.iconResourceId);
                meetingSettingItemHolder.iconImage.setVisibility(View.VISIBLE);
            }
            else
            {
                meetingSettingItemHolder.iconImage.setVisibility(View.GONE);
            }

            //组内最后一项隐藏分割线
            if (getChildrenCount(groupPosition) == childPosition + 1)
            {
                // The last child of a group hides its inner separator, e.g. with 3 children,
                // position 2 gives 3 == 3 and GONE.
                meetingSettingItemHolder.line.setVisibility(View.GONE);
            }
            else
            {
                meetingSettingItemHolder.line.setVisibility(View.VISIBLE);
            }
            //只有最后一组的最后一项显示底部分割线
            if (getChildrenCount(groupPosition) == childPosition + 1 && groupPosition + 1 == getGroupCount())
            {
                // Only the last child of the last group shows the bottom line, e.g. with 2 groups
                // that is group 1's final child.
                meetingSettingItemHolder.lineBottom.setVisibility(View.VISIBLE);
            }
            else
            {
                meetingSettingItemHolder.lineBottom.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Every child row can be selected; no position is excluded.
        return true;
    }

}
