/*
 * Fills one grid cell per ApplicationModel with its name, its remote icon, and either an add
 * button or a to-do count badge. Each cell looks up its child views once and keeps them in a
 * ViewHolder stored as the view's tag, so recycled cells skip the lookups. In edit mode the badge
 * is hidden, and the add button shows only for apps not in the often-used list. Otherwise only the
 * badge is updated, from the model's to-do count. Taps on a cell or its button go, with the bound
 * model, to the SelectPicAdapterCallBack given at construction.
 */
package cn.dranevex.mobileoa.adapter;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

public class AllAppGridAdapter extends BaseAdapter {

    private final Context context;
    private List<ApplicationModel> itemList = new ArrayList<>();
    private LayoutInflater inflater;
    private SelectPicAdapterCallBack callBack;
    private boolean isEdit = false;
    /**
     * Often-used apps. In edit mode a model found here gets no add button; the lookup uses
     * contains, so it relies on ApplicationModel.equals.
     */
    private List<ApplicationModel> oftenData;

    public AllAppGridAdapter(Context context, boolean isEdit, List<ApplicationModel>
            oftenData, List<ApplicationModel> itemList,
                             SelectPicAdapterCallBack callBack) {
        this.context = context;
        this.itemList = itemList;
        this.callBack = callBack;
        this.isEdit = isEdit;
        this.oftenData = oftenData;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the backing list without notifying the grid, so getCount and getView read the new
     * list only on the grid's next refresh.
     */
    public void setItemList(List<ApplicationModel> itemList) {
        this.itemList = itemList;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is nothing to recycle, so the cell is inflated and its
        // child views are cached in a tagged ViewHolder; otherwise that holder is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_all_application_grid, null);
            viewHolder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.image);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv);
            viewHolder.buttonIcon = (ImageView) convertView.findViewById(R.id.iv_button);
            viewHolder.itemLayout = (RelativeLayout) convertView.
                    findViewById(R.id.layout);
            viewHolder.todoCountLayout = (RelativeLayout) convertView.
                    findViewById(R.id.rl_todo_count);
            viewHolder.todoCountText = (TextView) convertView.findViewById(R.id
                    .tv_todo_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ApplicationModel model = itemList.get(position);
        viewHolder.nameText.setText(model.getApplicationName());
        // The image view's tag holds the address last loaded into it, so a recycled cell already
        // showing the same picture skips another Picasso request. A new address is tagged first
        // and then loaded.
        if (!model.getApplicationPicAddr().equals(viewHolder.imageView.getTag())) {
            viewHolder.imageView.setTag(model.getApplicationPicAddr());
            Picasso.with(context).load(model.getApplicationPicAddr()).into(viewHolder.imageView);
        }
        if (isEdit) {
            viewHolder.buttonIcon.setImageResource(R.mipmap.add_app_icon);
            if (oftenData.contains(model)) {
                viewHolder.buttonIcon.setVisibility(View.GONE);
            } else {
                viewHolder.buttonIcon.setVisibility(View.VISIBLE);
            }
            viewHolder.todoCountLayout.setVisibility(View.GONE);
        }
        else {
            // The count is a string. Null or exactly "0" hides the badge; any other value, such as
            // "3", is shown as it is.
            if (model.getTodoCount() != null) {
                if ("0".equals(model.getTodoCount())) {
                    viewHolder.todoCountLayout.setVisibility(View.GONE);
                }
                else {
                    viewHolder.todoCountLayout.setVisibility(View.VISIBLE);
                    viewHolder.todoCountText.setText(model.getTodoCount());
                }
            } else {
                viewHolder.todoCountLayout.setVisibility(View.GONE);
            }
        }
        // Listeners are set again on every bind so a recycled cell reports the model at its
        // current position, not the one it showed before. A null callback makes taps do nothing.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.ItemCallBack(v, model);
                }
            }
        });
        viewHolder.buttonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.buttonCallBack(v, model);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        /**
         * 图片
         */
        SimpleDraweeView imageView;
        TextView nameText;
        ImageView buttonIcon;
        RelativeLayout itemLayout;
        RelativeLayout todoCountLayout;
        TextView todoCountText;
    }

    /**
     * Receives taps from the cells: ItemCallBack for the whole cell and buttonCallBack for the add
     * button, each with the tapped view and its model.
     */
    public interface SelectPicAdapterCallBack {
        void ItemCallBack(View view, ApplicationModel model);

        void buttonCallBack(View view, ApplicationModel model);

    }
}
