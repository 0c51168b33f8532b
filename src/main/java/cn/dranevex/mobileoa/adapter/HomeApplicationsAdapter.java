/*
 * Shows application categories in a RecyclerView, one row per AllApplicationList, with its type
 * name as the title and its applications in a nested grid. Each bind builds a fresh
 * AllAppGridAdapter for the row that shares this adapter's edit flag and often-used list. Grid
 * taps are forwarded to the OnItemClickListener: button taps to onButtonClick and cell taps to
 * onItemClick.
 */
package cn.dranevex.mobileoa.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.model.AllApplicationList;
import cn.dranevex.mobileoa.model.ApplicationModel;
import cn.dranevex.mobileoa.view.NestedGridView;

import java.util.List;

public class HomeApplicationsAdapter extends RecyclerView
        .Adapter<HomeApplicationsAdapter.MyHolder> {

    private List<AllApplicationList> allApplicationData;
    private Activity context;
    private boolean isEdit;
    private List<ApplicationModel> oftenList;

    public HomeApplicationsAdapter(Activity context, List<AllApplicationList>
            allApplicationData,
                                   boolean isEdit, List<ApplicationModel> oftenList) {
        this.allApplicationData = allApplicationData;
        this.context = context;
        this.isEdit = isEdit;
        this.oftenList = oftenList;
    }

    /**
     * Leaves the data null and edit mode off, so getItemCount returns 0 until
     * setAllApplicationData supplies a list.
     */
    public HomeApplicationsAdapter(Activity context) {
        this.context = context;
    }

    /**
     * Neither setter notifies the RecyclerView, so the new lists are used only by rows bound after
     * a notify call.
     */
    public void setAllApplicationData(List<AllApplicationList> allApplicationData) {
        this.allApplicationData = allApplicationData;
    }

    public void setOftenList(List<ApplicationModel> oftenList) {
        this.oftenList = oftenList;
    }

    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    @NonNull
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflated against parent so its layout params apply, but not attached, because
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_home_application,
                parent, false);

        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        final AllApplicationList list = allApplicationData.get(position);
        holder.title.setText(list.getApplicationTypeName());

        // The grid callbacks read listener at tap time, so a listener set after binding still gets
        // the taps; with none set, taps are dropped.
        AllAppGridAdapter gridAdapter = new AllAppGridAdapter(context, isEdit,
                oftenList, list.getApplicationDetailList(),
                new AllAppGridAdapter.SelectPicAdapterCallBack() {
                    @Override
                    public void buttonCallBack(View view, ApplicationModel model) {
                        if (listener != null) {
                            listener.onButtonClick(model);
                        }
                    }

                    @Override
                    public void ItemCallBack(View view, ApplicationModel model) {
                        if (listener != null) {
                            listener.onItemClick(model);
                        }
                    }
                });
        holder.gridView.setAdapter(gridAdapter);
    }

    @Override
    public int getItemCount() {
        return allApplicationData == null ? 0 : allApplicationData.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * ButterKnife.bind fills title and gridView from the row view in the constructor, before
     * onBindViewHolder uses them.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.grid_view)
        NestedGridView gridView;

        MyHolder(View convertView) {
            super(convertView);
            ButterKnife.bind(this, convertView);
        }
    }

    public interface OnItemClickListener {
        void onButtonClick(ApplicationModel model);

        void onItemClick(ApplicationModel model);
    }
}
