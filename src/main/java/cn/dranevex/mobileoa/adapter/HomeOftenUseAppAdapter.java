/*
 * Fills a grid of frequently used applications. Each cell shows the app's name, its icon loaded
 * from the picture address, and a background chosen from five drawables by position. getView
 * reuses recycled cells through a ViewHolder kept in the view's tag. Taps on a cell's content area
 * are reported through SelectPicAdapterCallBack with that cell's model.
 */
package cn.dranevex.mobileoa.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.model.ApplicationModel;

import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 常用应用列表适配器
 */

public class HomeOftenUseAppAdapter extends BaseAdapter {

    private Activity context;
    private List<ApplicationModel> mData;

    private SelectPicAdapterCallBack mCallBack;

    public HomeOftenUseAppAdapter(Activity activity, List<ApplicationModel> mData, SelectPicAdapterCallBack mCallBack) {
        this.mData = mData;
        this.context = activity;
        this.mCallBack = mCallBack;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * getItem and getItemId return null and 0 for every position; getView reads mData directly
     * instead.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Swaps the list without a notify call, so cells change only when getView runs again.
     */
    public void setmData(List<ApplicationModel> mData) {
        this.mData = mData;
    }

    /**
     * Cycled by position modulo 5: position 7 gets index 2, the third drawable.
     */
    private int[] bg_icon = new int[]{R.drawable.often_bg_1, R.drawable.often_bg_2, R.drawable.often_bg_3, R.drawable.often_bg_4, R.drawable.often_bg_5};

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.adapter_home_often_application_grid, null);
            holder.bgIcon = (ImageView) view.findViewById(R.id.adapter_home_often_application_iv_bg_icon);
            holder.icon = (SimpleDraweeView) view.findViewById(R.id.adapter_home_often_application_sdv_icon);
            holder.name = (TextView) view.findViewById(R.id.adapter_home_often_application_tv_name);
            holder.contentLayout = (RelativeLayout) view.findViewById(R.id.adapter_home_often_application_rl_content);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final ApplicationModel mAppModel = mData.get(i);
        holder.name.setText(mAppModel.getApplicationName());
        // The icon's tag remembers the last address loaded into it, so a cell rebound to the same
        // address skips the Picasso request. The address must be non-null because equals is called
        // on it. The background is set inside this branch, so it changes only when the address
        // changes.
        if (!mAppModel.getApplicationPicAddrF().equals(holder.icon.getTag())){
            holder.icon.setTag(mAppModel.getApplicationPicAddrF());
            Picasso.with(context).load(mAppModel.getApplicationPicAddrF()).into(holder.icon);
            holder.bgIcon.setBackground(context.getResources().getDrawable(bg_icon[i % 5]));//每五条数据重复循环不同颜色
        }
        // A new listener is set on each bind so that a recycled cell reports its current model,
        // not the one it showed before.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallBack != null) {
                    mCallBack.ItemCallBack(view, mAppModel);
                }
            }
        });
        return view;
    }

    public interface SelectPicAdapterCallBack {
        void ItemCallBack(View footView, ApplicationModel selected);
    }

    class ViewHolder {
        /**
         * 展示应用的背景
         */
        ImageView bgIcon;
        /**
         * 展示应用图标
         */
        SimpleDraweeView icon;
        /**
         * 展示应用名称
         */
        TextView name;
        /**
         * 内容块布局，用于添加点击监听
         */
        RelativeLayout contentLayout;
    }
}
