package com.cydelix.tangmeeting.widget.section;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A list in sections: each section is a header, its items and, where visible, a footer.
 */
public abstract class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected static final int TYPE_HEADER = -1;
    protected static final int TYPE_FOOTER = -2;
    protected static final int TYPE_ITEM = -3;

    protected abstract int getSectionCount();

    protected abstract int getSectionItemCount(int section);

    protected abstract boolean isFooterVisible(int section);

    protected abstract RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int section);

    protected abstract void bindFooterViewHolder(RecyclerView.ViewHolder holder, int section);

    protected abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int section, int item);

    /** {section, item}: item -1 for the header, the item count for the footer. */
    private int[] locate(int position) {
        int p = position;
        for (int s = 0; s < getSectionCount(); s++) {
            if (p == 0) {
                return new int[]{s, -1};
            }
            p--;
            int items = getSectionItemCount(s);
            if (p < items) {
                return new int[]{s, p};
            }
            p -= items;
            if (isFooterVisible(s)) {
                if (p == 0) {
                    return new int[]{s, items};
                }
                p--;
            }
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            count += 1 + getSectionItemCount(s) + (isFooterVisible(s) ? 1 : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        if (at[1] < 0) {
            return TYPE_HEADER;
        }
        return at[1] == getSectionItemCount(at[0]) ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return createHeaderViewHolder(parent, viewType);
        }
        if (viewType == TYPE_FOOTER) {
            return createFooterViewHolder(parent, viewType);
        }
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] < 0) {
            bindHeaderViewHolder(holder, at[0]);
        } else if (at[1] == getSectionItemCount(at[0])) {
            bindFooterViewHolder(holder, at[0]);
        } else {
            bindItemViewHolder(holder, at[0], at[1]);
        }
    }
}
