package com.sellelor.uc.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可加头部的网格：每个头部占满一整行（该行其余格子留空），其后是适配器的格子。
 */
public class HeaderGridView extends GridView {

    private static class FixedViewInfo {
        View view;
        Object data;
        boolean isSelectable;
        FrameLayout container;
    }

    private final List<FixedViewInfo> headers = new ArrayList<FixedViewInfo>();
    private HeaderAdapter headerAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View v, Object data, boolean isSelectable) {
        FixedViewInfo info = new FixedViewInfo();
        info.view = v;
        info.data = data;
        info.isSelectable = isSelectable;
        info.container = new FullWidthLayout(getContext());
        info.container.addView(v);
        headers.add(info);
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    public void addHeaderView(View v) {
        addHeaderView(v, null, true);
    }

    public int getHeaderViewCount() {
        return headers.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        headerAdapter = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(headerAdapter);
    }

    private int columns() {
        int n = getNumColumns();
        return n > 0 ? n : 1;
    }

    /** 宽度撑满整个网格的头部容器 */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int headerCells() {
            return headers.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            if (position < headerCells()) {
                return position % columns() == 0 ? headers.get(position / columns()).data : null;
            }
            return adapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            if (position < headerCells()) {
                return position % columns() == 0 && headers.get(position / columns()).isSelectable;
            }
            return adapter.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerCells()) {
                return position % columns() == 0 ? IGNORE_ITEM_VIEW_TYPE : adapter.getViewTypeCount();
            }
            return adapter.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerCells()) {
                if (position % columns() == 0) {
                    return headers.get(position / columns()).container;
                }
                // 头部所在行的其余格子：与头部同高的空白
                View spacer = convertView != null ? convertView : new View(parent.getContext());
                View header = headers.get(position / columns()).container;
                spacer.setMinimumHeight(header.getHeight());
                spacer.setVisibility(INVISIBLE);
                return spacer;
            }
            return adapter.getView(position - headerCells(), convertView, parent);
        }
    }
}
