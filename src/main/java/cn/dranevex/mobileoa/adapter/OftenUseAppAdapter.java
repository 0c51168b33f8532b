/*
 * Backs a grid of frequently used applications, where each cell shows an ApplicationModel's name
 * and icon. Taps on the cell or on its corner button go to the SelectPicAdapterCallBack given at
 * construction. getView reuses inflated cells through ViewHolder tags. The model list can be
 * swapped with setmData, after which the caller must notify the adapter before the grid redraws.
 * In edit mode the corner button gets the delete icon.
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

public class OftenUseAppAdapter extends BaseAdapter {

    private List<ApplicationModel> mData;

    private boolean isEdit = false;
    private SelectPicAdapterCallBack mCallBack;

    /**
     * Callback for the two tap targets of a cell; despite the parameter names, both methods
     * receive the tapped view and the ApplicationModel bound to that cell.
     */
    public interface SelectPicAdapterCallBack {
        void buttonCallBack(View v, ApplicationModel integer);

        void ItemCallBack(View v, ApplicationModel position);
    }

    private Activity context;

    public OftenUseAppAdapter(Activity context, List<ApplicationModel> data, boolean isEdit, SelectPicAdapterCallBack callBack) {
        this.mData = data;
        this.context = context;
        this.isEdit = isEdit;
        mCallBack = callBack;
    }

    @Override
    public int getCount() {
        // A null list counts as an empty grid, so the adapter can be built before its data
        // arrives.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {

            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_often_application_grid, null);
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.image);
            holder.title = (TextView) convertView.findViewById(R.id.tv);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_button);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // mData is indexed directly, so while the grid is shown it must be non-null and hold at
        // least getCount() items.
        final ApplicationModel applicationModel = mData.get(position);
        holder.title.setText(applicationModel.getApplicationName());


        // The image view's tag remembers the address it last loaded, so a recycled cell already
        // showing the same icon skips a new Picasso request; the address must be non-null because
        // equals is called on it.
        if(!applicationModel.getApplicationPicAddr().equals(holder.image.getTag())
                ) {
            holder.image.setTag(applicationModel.getApplicationPicAddr());
            Picasso.with(context).load(applicationModel.getApplicationPicAddr()).into(holder.image);
        }


        if (isEdit) {
            holder.deleteButton.setImageResource(R.mipmap.delete_app_icon);
        }

        // Listeners are set again on every bind so they capture this position's model rather than
        // the model the recycled cell showed before.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mCallBack != null) {
                    mCallBack.ItemCallBack(v, applicationModel);
                }
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mCallBack != null) {
                    mCallBack.buttonCallBack(v, applicationModel);
                }
            }
        });

        return convertView;
    }


    class ViewHolder {
        SimpleDraweeView image;
        TextView title;
        ImageView deleteButton;
        RelativeLayout itemLayout;
    }

    /**
     * Only the list reference is replaced; the grid is not refreshed until the caller calls
     * notifyDataSetChanged.
     */
    public void setmData(List<ApplicationModel> datas) {
        this.mData = datas;
    }
}
