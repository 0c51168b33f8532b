/*
 * Backs a RecyclerView with a mixed list of CallRecord and PhoneContacter search results, shown
 * through one row layout and ViewHolder, with the current keyword highlighted. setDataSet replaces
 * the rows, and setKeyword sets the highlight term. The keyword is read only when a row is bound,
 * so it should be set before the data change that rebinds the rows. Row clicks report the adapter
 * position to the SearchItemListener, and the caller resolves the object with getItem.
 */
package com.sellelor.uc.activity.call;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.TextUtil;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.contact.PhoneContacter;

import java.util.ArrayList;
import java.util.List;

public class DialpadSearchAdapter extends RecyclerView.Adapter {

    private static final String TAG = "DialpadSearchAdapter";

    public interface SearchItemListener {
        void onItemClick(View view, int position);
    }

    private Context context;

    /**
     * The adapter's own list. setDataSet copies the caller's items into it, so later changes to
     * the caller's list are not seen.
     */
    private List<Object> dataList; //包含CallRecord、PhoneContacter两种类型对象
    private String keyword;

    private SearchItemListener listener;

    /**
     * Returned by getItemViewType, but onCreateViewHolder ignores viewType and inflates the same
     * layout for both.
     */
    private static final int VIEW_TYPE_LOCALADDR = 1;
    private static final int VIEW_TYPE_CALLRECORD = 2;

    public DialpadSearchAdapter(Context context) {
        this.context = context;
        this.dataList = new ArrayList<Object>(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.call_dialpad_search_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Items of any other type are only logged, and the holder's text is left unchanged.
        Object item = getItem(position);

        if (item instanceof CallRecord) {
            setItemValue((ViewHolder) holder, (CallRecord) item);
        } else if (item instanceof PhoneContacter) {
            setItemValue((ViewHolder) holder, (PhoneContacter) item);
        } else {
            LogUtil.w(TAG, "onBindViewHolder->Unknown item type: %s", item);
        }
    }

    private void setItemValue(ViewHolder holder, CallRecord record) {
        // Title and number are both highlighted. The number line is hidden when
        // isUnknownNumberRecord reports true.
        TextUtil.setHighlightText(holder.titleTV, record.userName, keyword);

        if (record.isUnknownNumberRecord()) {
            holder.contentTV.setVisibility(View.GONE);
        } else {
            holder.contentTV.setVisibility(View.VISIBLE);
            TextUtil.setHighlightText(holder.contentTV, record.phoneNumber, keyword);
        }
    }

    private void setItemValue(ViewHolder holder, PhoneContacter pc) {
        // The contact name is shown without highlighting. The second line uses the search number
        // when one exists, otherwise the string of all mobile numbers.
        holder.titleTV.setText(pc.getDisplayName());
        holder.contentTV.setVisibility(View.VISIBLE);

        String searchkey = pc.getSearchNumber() != null ? pc.getSearchNumber() : pc.getAllMobileNumberStr();
        TextUtil.setHighlightText(holder.contentTV, searchkey, keyword);
    }

    public Object getItem(int position) {
        // Returns null outside the range instead of throwing, and getItemViewType then treats the
        // position as a local-address row.
        if (position < 0 || position >= getItemCount()) {
            return null;
        } else {
            return dataList.get(position);
        }
    }

    /**
     * 获取对象类型，CallRecord类型为VIEW_TYPE_CALLRECORD，PhoneContacter为VIEW_TYPE_LOCALADDR类型
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // Anything that is not a CallRecord, including null, counts as VIEW_TYPE_LOCALADDR.
        Object item = getItem(position);

        if (item instanceof CallRecord) {
            return VIEW_TYPE_CALLRECORD;
        } else {
            return VIEW_TYPE_LOCALADDR;
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setDataSet(List<Object> items) {
        // A null list is ignored and the old rows stay, while an empty list clears them. Every
        // call rebinds the whole list.
        if (items == null) {
            LogUtil.i(TAG, "setDataset->param of objects null");
            return;
        }

        dataList.clear();
        dataList.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        // Resets the highlight term as well as the rows.
        keyword = null;
        dataList.clear();
        notifyDataSetChanged();
    }

    public void recycle() {
        // Drops the context without notifying the view. onCreateViewHolder needs the context, so
        // no new rows may be created after this.
        dataList.clear();
        context = null;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setListener(SearchItemListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleTV;
        public TextView contentTV;

        public ViewHolder(View view) {
            super(view);
            titleTV = (TextView) view.findViewById(R.id.dialpad_item_title_tv);
            contentTV = (TextView) view.findViewById(R.id.dialpad_item_content_tv);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition can be NO_POSITION (-1) while a removal is pending layout,
                // and getItem returns null for it.
                listener.onItemClick(v, getAdapterPosition());
            } else {
                LogUtil.w(TAG, "onClick->unexpected listener null");
            }
        }
    }
}
