package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.biz.settings.AppInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Three-column app grid. The list is padded with blank entries to a multiple of three.
 */
public class AppListAdapter extends BaseAdapter {

    private Context mContext;
    private int mTextViewResourceID = 0;
    private List<AppInfo> appList;

    /**
     * 屏幕宽度，用于按每行3个计算item高度
     */
    private int width;

    public AppListAdapter(Context context, int textViewResourceID) {
        mContext = context;
        mTextViewResourceID = textViewResourceID;
        appList = new ArrayList<AppInfo>();
        width = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    /**
     * After this, getData returns a new empty list on every call, so later adds are not kept and
     * getCount is 0.
     */
    public void clear() {
        appList = null;
        mContext = null;
        mTextViewResourceID = 0;
    }

    @Override
    public int getCount() {
        return getData().size();
    }

    /**
     * The list must be non-null, because addAll throws on null.
     */
    public void setData(List<AppInfo> appList) {
        getData().clear();
        addData(appList);
    }

    public void addData(AppInfo app) {
        getData().add(app);
    }

    public void addData(List<AppInfo> appList) {
        getData().addAll(appList);
    }

    public void removeData(AppInfo app) {
        getData().remove(app);
    }

    public List<AppInfo> getData() {
        return appList == null ? new ArrayList<AppInfo>() : appList;
    }

 // 页面刷新
    @Override
    public void notifyDataSetChanged() {
         // getCount() > 0 implies appList is non-null here. The filter runs before the padding so
         // the padding is counted on what remains. Example: 7 apps give 7 % 3 = 1, so 2 blanks are
         // added, making 9.
         if (getCount() > 0) {
             // 过滤没有显示的空item
             Iterator<AppInfo> it = appList.iterator();
             while (it.hasNext()) {
                 AppInfo info = it.next();
                 if (info.imgId == 0 && info.txtId == 0 && "-1".equals(info.status)) {
                     it.remove();
                 }
             }
             // 特殊处理，保证无论应用个数，都是3个应用一行显示
             int count = getCount() % 3;
             if (count > 0) {
                 for (int i = 0; i < 3 - count; i++) {
                     AppInfo info = new AppInfo(0, 0);
                     appList.add(info);
                 }
             }
         }
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(mTextViewResourceID, null);
            holder = new ViewHolder();
            holder.appLogoIV = ((ImageView) view.findViewById(R.id.imageView)); // 公众号或应用图标
            holder.appNameTV = ((TextView) view.findViewById(R.id.textView)); // 公众号或应用名称
            holder.eventTv = (TextView) view.findViewById(R.id.eventTv); // 事件个数
            holder.tvDay = (TextView) view.findViewById(R.id.tv_day); // 如果为日历，显示当前日期
            holder.rootView = (LinearLayout) view.findViewById(R.id.rootView);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }
        AppInfo info = appList.get(position);

        // Integer math with 6:5 proportions, e.g. width 1080 gives w = 360 and height 300. The
        // division happens before the multiplication.
        int w = width / 3;
        // 根据宽度动态设置各item的高度使之适应，这里界面比例近似为6:5
        holder.rootView.getLayoutParams().height = w / 6 * 5;

        // 设置未读数目显示的布局宽度高度
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.eventTv.getLayoutParams();
        // Badge rules: above 99 shows "99+". 10 and up wraps content on the wide background. -1
        // shows a 10dp dot with no number. 1 to 9 is an 18dp circle. The height is always reset.
        String showText = info.eventCount > 99 ? "99+" : String.valueOf(info.eventCount);
        holder.eventTv.setText(showText);
        int newSize = (int) DeviceUtil.convertDipToPx(18.0F);
        if (info.eventCount >= 10) {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.eventTv.setBackgroundResource(R.drawable.unread_count_bg);
        }
        else {
            if (info.eventCount == -1) {
                newSize = (int) DeviceUtil.convertDipToPx(10.0F);
                params.width = newSize;
                holder.eventTv.setText(" ");
                holder.eventTv.setBackgroundResource(R.drawable.new_msg_not_show_num_bg);
            }
            else {
                if (info.eventCount > 0 && info.eventCount < 10) {
                    params.width = newSize;
                    holder.eventTv.setBackgroundResource(R.drawable.unread_count_bg_small);
                }
            }
        }
        params.height = newSize;

        // Local entries hide the badge whatever the count. Blank padding entries, with both ids 0,
        // hide every child.
        if (info.isLocal) {
            if (info.imgId != 0 && info.txtId != 0) {
                holder.tvDay.setVisibility(View.VISIBLE);
                holder.appLogoIV.setVisibility(View.VISIBLE);
                holder.appNameTV.setVisibility(View.VISIBLE);
                holder.eventTv.setVisibility(View.VISIBLE);
                holder.appNameTV.setText(info.txtId);
                holder.appLogoIV.setImageResource(info.imgId);
                // The calendar icon shows today's day of month without a leading zero, e.g. "05"
                // becomes "5".
                if (info.imgId == R.drawable.richeng_item_icon) {
                    SimpleDateFormat format = new SimpleDateFormat("dd");
                    String curDay = format.format(new Date());
                    if (curDay.startsWith("0")) {
                        curDay = curDay.substring(1);
                    }
                    holder.tvDay.setVisibility(View.VISIBLE);
                    holder.tvDay.setText(curDay);
                }
                else {
                    holder.tvDay.setText("");
                    holder.tvDay.setVisibility(View.GONE);
                }
                holder.eventTv.setVisibility(View.GONE);
            }
            else {
                holder.tvDay.setVisibility(View.GONE);
                holder.appLogoIV.setVisibility(View.GONE);
                holder.appNameTV.setVisibility(View.GONE);
                holder.eventTv.setVisibility(View.GONE);
            }

        }
        else {
            // For remote apps, displayCount false replaces the number with a generic new-message
            // label. A count of 0 or -1 hides the badge.
            if (info.eventCount > 0) {
                if (!info.displayCount) {
                    holder.eventTv.setBackgroundResource(R.drawable.unread_count_bg);
                    holder.eventTv.setText(mContext.getString(R.string.common_new_msg));
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                holder.eventTv.setVisibility(View.VISIBLE);
            }
            else {
                holder.eventTv.setVisibility(View.GONE);
            }
            // Logo
            holder.appLogoIV.setVisibility(View.VISIBLE);
            holder.appNameTV.setVisibility(View.VISIBLE);
            AvatarUtil.setAppAvatar(holder.appLogoIV, info.logoUrl);
            holder.appNameTV.setText(info.name);
            holder.tvDay.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public AppInfo getItem(int position) {
        // Returns null out of range, unlike getView, which indexes directly.
        return position < 0 || position >= getCount() ? null : appList.get(position);
    }

    /**
     * Returns the first match, or null if there is none or the list is empty.
     */
    public AppInfo getItemByAppId(int appId) {
        if (null != appList && appList.size() > 0) {
            for (AppInfo item : appList) {
                if (item.appId == appId) {
                    return item;
                }
            }
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 公共appViewHolder
     */
    public static class ViewHolder {

        public TextView appNameTV;
        public ImageView appLogoIV;
        public TextView eventTv;
        public TextView tvDay; // 日历
        public LinearLayout rootView; // item根布局
    }

}
