/*
 * Feeds a RecyclerView with receipt result rows. Each row is inflated from a layout with two text
 * views, which ReceiptHolder looks up once. The row count follows dataList, which updateData
 * replaces wholesale before telling the view that every row changed.
 */
package cn.dranevex.mobileoa.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;

import java.util.ArrayList;
import java.util.List;

public class ReceiptAdapter extends RecyclerView.Adapter<ReceiptAdapter.ReceiptHolder>{
    private Context context;
    private LayoutInflater layoutInflater;
    private List<String> dataList = new ArrayList<>();

    public ReceiptAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }


    @NonNull
    @Override
    public ReceiptHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false lets the row take the parent's layout
        // params, while RecyclerView attaches the row itself.
        View view = layoutInflater.inflate(R.layout.receipt_result_item,parent,false);
        return new ReceiptHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReceiptHolder holder, int position) {
        holder.titleView.setText("sfas");
        holder.cardView.setText("dsff");
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * 更新数据
     * @param datas
     */
    public void updateData(List<String> datas){
        // Clearing and refilling the adapter's own list keeps it separate from the caller's list,
        // so later changes to that list do not reach the rows until the next update; a null
        // argument throws in addAll.
        dataList.clear();
        dataList.addAll(datas);
        notifyDataSetChanged();
    }

    class ReceiptHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView cardView;
        public ReceiptHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.item_result_title);
            cardView = (TextView) itemView.findViewById(R.id.item_result_card);
        }
    }
}
